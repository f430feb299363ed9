/*
 * Maps command label strings to integer command IDs through one static Hashtable, filled once by
 * the static initializer; getCommandID answers lookups against it. Labels are grouped as toolbar
 * commands, template accelerators and palettes, with each palette label followed by its item
 * labels. The IDs are not in sequence, and the grouping has no effect on lookup. Lookup is by
 * exact, case-sensitive label, and absent labels yield -1; two labels may share an ID, as
 * SHOWEDITORHELP and HELP do with 99.
 */
package welmefen.constants;

import java.util.Hashtable;

public class CommandIDDictionary implements CommandIDConstants {
    /**
     * Keys are String labels and values are Integer IDs; getCommandID casts each value to Integer,
     * so any entry added here must be an Integer. A second put with an existing label replaces its
     * earlier ID, while distinct labels may share an ID. 81 is only the initial capacity.
     */
    public static final Hashtable CommandIDTable = new Hashtable(81);
    
    // Initialize the Hashtable
    static {        
        /*** TOOLBAR ***/        
        CommandIDTable.put("CUT", new Integer(92));
        CommandIDTable.put("COPY", new Integer(93));
        CommandIDTable.put("PASTE", new Integer(94));
        CommandIDTable.put("UNDO", new Integer(95));
        CommandIDTable.put("BIGGER", new Integer(96));
        CommandIDTable.put("SMALLER", new Integer(97));
        CommandIDTable.put("SHOWSYMBOLPALETTE", new Integer(666));
        // This ID equals the one given to HELP at the end of the block, so code dispatching on the
        // number cannot tell the two labels apart.
        CommandIDTable.put("SHOWEDITORHELP", new Integer(99));
        CommandIDTable.put("SHOWABOUT", new Integer(120));
        CommandIDTable.put("SHOWAPPLETOPTIONS", new Integer(121));
        CommandIDTable.put("SHOWADVANCEDPROPS", new Integer(122));
        CommandIDTable.put("SHOWIMAGEOPTIONS", new Integer(123));
        CommandIDTable.put("SHOWMATHMLOPTIONS", new Integer(124));
        CommandIDTable.put("COPYAPPLETTAG", new Integer(125));
        CommandIDTable.put("COPYASMATHML", new Integer(126));
        CommandIDTable.put("COPYIMAGETAG", new Integer(127));
        CommandIDTable.put("SHOWCLIPBOARD", new Integer(128));
        CommandIDTable.put("SAVEASAPPLET", new Integer(129));
        CommandIDTable.put("SAVEASIMAGE", new Integer(130));
        CommandIDTable.put("SAVEASMATHML", new Integer(131));
        CommandIDTable.put("SHOWFONTPROPS", new Integer(132));
        CommandIDTable.put("SHOWOPPROPS", new Integer(133));
        CommandIDTable.put("SHOWMATRIXPROPS", new Integer(134));
        CommandIDTable.put("SHOWLAYOUTPROPS",new Integer(135));
        CommandIDTable.put("SHOWACTIONPROPS",new Integer(136));
        CommandIDTable.put("SHOWGENERALPREFS", new Integer(137));
        CommandIDTable.put("SHOWINSERTSYMBOL",new Integer(138));
        CommandIDTable.put("SHOWINSERTMMULTI", new Integer(140));
        // CHECKSYNTAX is listed last in the toolbar group, but its ID, 98, falls inside the 92 to
        // 99 run at the start of the group.
        CommandIDTable.put("CHECKSYNTAX", new Integer(98));
        
        /*** TEMPLATE Accelerators Menu items ***/
        
        //Layout Palette
        CommandIDTable.put("LAYOUTPALETTE", new Integer(0)); 
      
        // Items under LAYOUTPALETTE (0) take 1 to 11 here and continue with MAKEMTEXT at 12; the
        // pre-script items take 87 to 89, and the interface tags between them take 202 to 207.
        // Order in this block therefore does not follow ID order.
        CommandIDTable.put("FRAC", new Integer(7));
        CommandIDTable.put("SQRT", new Integer(8));
        CommandIDTable.put("ROOT", new Integer(9));
        CommandIDTable.put("SUB", new Integer(1));
        CommandIDTable.put("SUP", new Integer(2));
        CommandIDTable.put("SUBSUP", new Integer(3));
        CommandIDTable.put("UNDER", new Integer(4));
        CommandIDTable.put("OVER", new Integer(5));
        CommandIDTable.put("UNDEROVER", new Integer(6));
        CommandIDTable.put("MAKEMSTYLE", new Integer(11));
        CommandIDTable.put("MAKEMROW", new Integer(10));
        
        //user interface tags
        CommandIDTable.put("MAKETOGGLE",new Integer(202));
        CommandIDTable.put("MAKELINK",new Integer(203));
        CommandIDTable.put("MAKEMOUSEOVER", new Integer(204));
        
        // new user interface tags
        CommandIDTable.put("MAKEMI", new Integer(205));
        CommandIDTable.put("MAKEMN", new Integer(206));
        CommandIDTable.put("MAKEMO", new Integer(207));
        
        
        // MAKEMTEXT continues the 1 to 11 run of the layout items, although it is listed after the
        // 202 to 207 tags.
        CommandIDTable.put("MAKEMTEXT", new Integer(12));
        CommandIDTable.put("PRESUP", new Integer(87));
        CommandIDTable.put("PRESUB", new Integer(88));
        CommandIDTable.put("PRESUBSUP", new Integer(89));
        
        //Fence/Delimiter Palette
        CommandIDTable.put("FENCEPALETTE", new Integer(13));
        
        // Fence items run 14 to 21, right after FENCEPALETTE at 13. The accent (22, then 23 to
        // 31), trig (32, then 33 to 41) and matrix (42, then 43 to 47) groups below follow the
        // same pattern of palette label first, then items.
        CommandIDTable.put("PARENS", new Integer(14));
        CommandIDTable.put("BRACKETS", new Integer(15));
        CommandIDTable.put("BRACES", new Integer(16));
        CommandIDTable.put("ANGLES", new Integer(17));
        CommandIDTable.put("ABSBARS", new Integer(18));
        CommandIDTable.put("CEILS", new Integer(19));
        CommandIDTable.put("FLOORS", new Integer(20));
        CommandIDTable.put("NORMBARS", new Integer(21));
        
        //Accent Palette
        CommandIDTable.put("ACCENTPALETTE", new Integer(22));
        
        CommandIDTable.put("BAR", new Integer(23));
        CommandIDTable.put("RAY", new Integer(24));
        CommandIDTable.put("VEC", new Integer(25));
        CommandIDTable.put("PRIME", new Integer(26));
        CommandIDTable.put("DOT", new Integer(27));
        CommandIDTable.put("DDOT", new Integer(28));
        CommandIDTable.put("TILDE", new Integer(29));
        CommandIDTable.put("HAT", new Integer(30));
        CommandIDTable.put("LINE", new Integer(31));
        // CUB sits with the accents but takes 72, outside their 23 to 31 run.
        CommandIDTable.put("CUB", new Integer(72));
        
        //Trig Palette
        CommandIDTable.put("TRIGPALETTE", new Integer(32));
        
        CommandIDTable.put("SIN", new Integer(33));
        CommandIDTable.put("COS", new Integer(34));
        CommandIDTable.put("TAN", new Integer(35));
        CommandIDTable.put("SEC", new Integer(36));
        CommandIDTable.put("CSC", new Integer(37));
        CommandIDTable.put("COT", new Integer(38));
        CommandIDTable.put("ARCCOS", new Integer(39));
        CommandIDTable.put("ARCSIN", new Integer(40));
        CommandIDTable.put("ARCTAN", new Integer(41));
        
        //Matrix Palette
        CommandIDTable.put("MATRIXPALETTE", new Integer(42));
        
        CommandIDTable.put("MATRIX1X2", new Integer(43));
        CommandIDTable.put("MATRIX2X1", new Integer(44));
        CommandIDTable.put("MATRIX2X2", new Integer(45));
        CommandIDTable.put("MATRIX3X3", new Integer(46));
        CommandIDTable.put("MATRIXNXM", new Integer(47));
        
        //Calculus Palette
        CommandIDTable.put("CALCPALETTE", new Integer(48));
        //Derivative PALETTE
        CommandIDTable.put("DERIVATIVEPALETTE", new Integer(70));
        //INTEGRAL PALETTE
        CommandIDTable.put("INTEGRALPALETTE", new Integer(69));
        //VECTOR PALETTE
        CommandIDTable.put("VECTORCALCPALETTE", new Integer(71));
        
        // The three calculus sub-palettes above take 69 to 71, ahead of the items. The items run
        // 49 to 60, except SHORTSUM at 208 and LOGBASE at 90.
        CommandIDTable.put("DDX", new Integer(49));
        CommandIDTable.put("DELDELX", new Integer(50));
        CommandIDTable.put("INDEFINT", new Integer(51));
        CommandIDTable.put("DEFINT", new Integer(52));
        CommandIDTable.put("SUM", new Integer(53));
        CommandIDTable.put("SHORTSUM", new Integer(208));
        CommandIDTable.put("LOWSUM", new Integer(54));
        CommandIDTable.put("PROD", new Integer(55));
        CommandIDTable.put("LOWPROD", new Integer(56));
        CommandIDTable.put("LIMIT", new Integer(57));
        CommandIDTable.put("DIV", new Integer(58));
        CommandIDTable.put("GRAD", new Integer(59));
        CommandIDTable.put("CURL", new Integer(60));
        CommandIDTable.put("LOGBASE", new Integer(90));
        
        // The spacing and invisible-operator labels take 83 to 86. The palette labels that follow
        // take 61 to 68 and 73 to 82, then TOOLBOX takes 91.
        CommandIDTable.put("THINSPACE" , new Integer(83));
        CommandIDTable.put("THINNEGSPACE" , new Integer(84));
        CommandIDTable.put("INVISIBLETIMES" , new Integer(85));
        CommandIDTable.put("APPLYFUNCTION" , new Integer(86));
        
        //Logic Palette
        CommandIDTable.put("LOGICPALETTE", new Integer(61));   
        //Relation PALETTE
        CommandIDTable.put("RELATIONPALETTE", new Integer(62));   
        //OPERATOR PALETTE
        CommandIDTable.put("OPERATORPALETTE", new Integer(63));
        //SYMBOL PALETTE
        CommandIDTable.put("SYMBOLPALETTE", new Integer(64));
        //Lowercase Greek PALETTE
        CommandIDTable.put("LCGREEKPALETTE", new Integer(65));
        //Uppercase Greek PALETTE
        CommandIDTable.put("UCGREEKPALETTE", new Integer(66));
        //Arrow PALETTE
        CommandIDTable.put("ARROWPALETTE", new Integer(67));
        //Set Theory PALETTE
        CommandIDTable.put("SETTHEORYPALETTE", new Integer(68));
        //Dot PALETTE
        CommandIDTable.put("DOTPALETTE", new Integer(73));
        //Variant PALETTE
        CommandIDTable.put("VARIANTPALETTE", new Integer(74));
        //Extension Arrow PALETTE
        CommandIDTable.put("EXARRPALETTE", new Integer(75));
        //Equivalence PALETTE
        CommandIDTable.put("EQUIVPALETTE", new Integer(76));
        //Extended Relation PALETTE
        CommandIDTable.put("EXRELPALETTE", new Integer(77));
        //ExtendedOperator PALETTE
        CommandIDTable.put("EXOPPALETTE", new Integer(78));
        //Triangle PALETTE
        CommandIDTable.put("TRIANGLEPALETTE", new Integer(79));
        //Box PALETTE
        CommandIDTable.put("BOXPALETTE", new Integer(80));
        //Dash PALETTE
        CommandIDTable.put("DASHPALETTE", new Integer(81));
        //Invisible Chars PALETTE
        CommandIDTable.put("INVISIBLECHARSPALETTE", new Integer(82));
                        
        // Show toolbox
	CommandIDTable.put("TOOLBOX", new Integer(91));
 
 	// Show help
        CommandIDTable.put("HELP", new Integer(99));
    }
    
    /**
     * Looks up the exact label, so "FRAC" gives 7, while "frac" or an unlisted label gives -1.
     * Every stored ID is zero or positive, so -1 cannot be confused with a real ID, though 0 is a
     * valid one (LAYOUTPALETTE). A null label makes Hashtable.get throw NullPointerException.
     */
    public static int getCommandID(String label){
        Object got = CommandIDTable.get(label);
        if (got == null){
            return -1;
        } else {
            // The cast holds because every value put in the static block is an Integer.
            return ((Integer)got).intValue();
        }
    }
}
