/*
 * Gives every editor command a fixed int id: clipboard and size edits, dialogs and copy or save
 * actions, the layout, fence, accent, function, matrix, calculus and symbol palettes with their
 * templates, and the maction templates. The values are grouped by command kind in numeric blocks
 * rather than in declaration order. Before adding an id, check it against every block, because two
 * names can share a value. NO_COMMAND, -1, lies below all of them and marks the absence of a
 * command.
 */
package welmefen.constants;

/**
 * The command ids of toolbar buttons, palettes, menus and keys; the names are the labels of
 * CommandIDDictionary, which maps them to the same values.
 */
public interface CommandIDConstants {
    /**
     * Editing commands hold 92 to 98; CHECKSYNTAX, declared further down, takes 98.
     */
    public static final int CUT = 92;
    public static final int COPY = 93;
    public static final int PASTE = 94;
    public static final int UNDO = 95;
    public static final int BIGGER = 96;
    public static final int SMALLER = 97;
    /**
     * At 666 this id lies apart from all the blocks, which otherwise top out at 215.
     */
    public static final int SHOWSYMBOLPALETTE = 666;
    /**
     * Shares 99 with HELP below, so code comparing ids treats the two as one command.
     */
    public static final int SHOWEDITORHELP = 99;
    /**
     * Dialog and output commands run from 120 to 140, with 139 given below as SHOWIMAGETAGOPTIONS.
     */
    public static final int SHOWABOUT = 120;
    public static final int SHOWAPPLETOPTIONS = 121;
    public static final int SHOWADVANCEDPROPS = 122;
    public static final int SHOWIMAGEOPTIONS = 123;
    public static final int SHOWMATHMLOPTIONS = 124;
    public static final int COPYAPPLETTAG = 125;
    public static final int COPYASMATHML = 126;
    public static final int COPYIMAGETAG = 127;
    public static final int SHOWCLIPBOARD = 128;
    public static final int SAVEASAPPLET = 129;
    public static final int SAVEASIMAGE = 130;
    public static final int SAVEASMATHML = 131;
    public static final int SHOWFONTPROPS = 132;
    public static final int SHOWOPPROPS = 133;
    public static final int SHOWMATRIXPROPS = 134;
    public static final int SHOWLAYOUTPROPS = 135;
    public static final int SHOWACTIONPROPS = 136;
    public static final int SHOWGENERALPREFS = 137;
    public static final int SHOWINSERTSYMBOL = 138;
    public static final int SHOWINSERTMMULTI = 140;
    public static final int CHECKSYNTAX = 98;
    /**
     * Layout templates use 0 to 12: the palette itself is at 0, the script forms at 1 to 6, and
     * the prescript forms apart at 87 to 89.
     */
    public static final int LAYOUTPALETTE = 0;
    public static final int FRAC = 7;
    public static final int SQRT = 8;
    public static final int ROOT = 9;
    public static final int SUB = 1;
    public static final int SUP = 2;
    public static final int SUBSUP = 3;
    public static final int UNDER = 4;
    public static final int OVER = 5;
    public static final int UNDEROVER = 6;
    public static final int MAKEMSTYLE = 11;
    public static final int MAKEMROW = 10;
    /**
     * The maction and token templates 202 to 207 sit in a high block that SHORTSUM (208) and the
     * ids 209 to 215 continue.
     */
    public static final int MAKETOGGLE = 202;
    public static final int MAKELINK = 203;
    public static final int MAKEMOUSEOVER = 204;
    public static final int MAKEMI = 205;
    public static final int MAKEMN = 206;
    public static final int MAKEMO = 207;
    public static final int MAKEMTEXT = 12;
    public static final int PRESUP = 87;
    public static final int PRESUB = 88;
    public static final int PRESUBSUP = 89;
    /**
     * The fence palette and its entries take 13 to 21 in a row.
     */
    public static final int FENCEPALETTE = 13;
    public static final int PARENS = 14;
    public static final int BRACKETS = 15;
    public static final int BRACES = 16;
    public static final int ANGLES = 17;
    public static final int ABSBARS = 18;
    public static final int CEILS = 19;
    public static final int FLOORS = 20;
    public static final int NORMBARS = 21;
    /**
     * Accents take 22 to 31, and CUB sits apart at 72, between the calculus and dot-palette ids.
     */
    public static final int ACCENTPALETTE = 22;
    public static final int BAR = 23;
    public static final int RAY = 24;
    public static final int VEC = 25;
    public static final int PRIME = 26;
    public static final int DOT = 27;
    public static final int DDOT = 28;
    public static final int TILDE = 29;
    public static final int HAT = 30;
    public static final int LINE = 31;
    public static final int CUB = 72;
    /**
     * The function palette takes 32 to 41, with each palette id one below its first entry, as with
     * the matrices at 42 to 47.
     */
    public static final int TRIGPALETTE = 32;
    public static final int SIN = 33;
    public static final int COS = 34;
    public static final int TAN = 35;
    public static final int SEC = 36;
    public static final int CSC = 37;
    public static final int COT = 38;
    public static final int ARCCOS = 39;
    public static final int ARCSIN = 40;
    public static final int ARCTAN = 41;
    public static final int MATRIXPALETTE = 42;
    public static final int MATRIX1X2 = 43;
    public static final int MATRIX2X1 = 44;
    public static final int MATRIX2X2 = 45;
    public static final int MATRIX3X3 = 46;
    public static final int MATRIXNXM = 47;
    /**
     * Calculus ids are spread out: the palette is at 48 and its templates at 49 to 60. The
     * integral, derivative and vector-calculus sub-palettes are at 69 to 71, LOGBASE at 90 and
     * SHORTSUM at 208.
     */
    public static final int CALCPALETTE = 48;
    public static final int DERIVATIVEPALETTE = 70;
    public static final int INTEGRALPALETTE = 69;
    public static final int VECTORCALCPALETTE = 71;
    public static final int DDX = 49;
    public static final int DELDELX = 50;
    public static final int INDEFINT = 51;
    public static final int DEFINT = 52;
    public static final int SUM = 53;
    public static final int SHORTSUM = 208;
    public static final int LOWSUM = 54;
    public static final int PROD = 55;
    public static final int LOWPROD = 56;
    public static final int LIMIT = 57;
    public static final int DIV = 58;
    public static final int GRAD = 59;
    public static final int CURL = 60;
    public static final int LOGBASE = 90;
    /**
     * Invisible and spacing characters take 83 to 86.
     */
    public static final int THINSPACE = 83;
    public static final int THINNEGSPACE = 84;
    public static final int INVISIBLETIMES = 85;
    public static final int APPLYFUNCTION = 86;
    /**
     * Symbol palettes fill 61 to 68 and 73 to 82, around CUB at 72.
     */
    public static final int LOGICPALETTE = 61;
    public static final int RELATIONPALETTE = 62;
    public static final int OPERATORPALETTE = 63;
    public static final int SYMBOLPALETTE = 64;
    public static final int LCGREEKPALETTE = 65;
    public static final int UCGREEKPALETTE = 66;
    public static final int ARROWPALETTE = 67;
    public static final int SETTHEORYPALETTE = 68;
    public static final int DOTPALETTE = 73;
    public static final int VARIANTPALETTE = 74;
    public static final int EXARRPALETTE = 75;
    public static final int EQUIVPALETTE = 76;
    public static final int EXRELPALETTE = 77;
    public static final int EXOPPALETTE = 78;
    public static final int TRIANGLEPALETTE = 79;
    public static final int BOXPALETTE = 80;
    public static final int DASHPALETTE = 81;
    public static final int INVISIBLECHARSPALETTE = 82;
    /**
     * TOOLBOX's 91 falls between LOGBASE at 90 and CUT at 92.
     */
    public static final int TOOLBOX = 91;
    public static final int HELP = 99;

    // ids used by the menus and dialogs that have no label in the dictionary
    /** no command */
    public static final int NO_COMMAND = -1;
    /** the image tag options dialog */
    public static final int SHOWIMAGETAGOPTIONS = 139;
    /** copy the object declaration for a MathML plug-in */
    public static final int COPYOBJECTDECL = 209;
    /** copy the math stylesheet declaration */
    public static final int COPYSTYLESHEETDECL = 210;
    /** copy the namespace declaration */
    public static final int COPYNAMESPACEDECL = 211;
    /** select all */
    public static final int SELECTALL = 212;
    /** statusline action template */
    public static final int MAKESTATUSLINE = 213;
    /** highlight action template */
    public static final int MAKEHIGHLIGHT = 214;
    /** nested action template */
    public static final int MAKENESTEDACTION = 215;
}
