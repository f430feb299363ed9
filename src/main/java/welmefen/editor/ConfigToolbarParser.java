/*
 * Turns a tag-based toolbar spec into a tree of ConfigButton objects on a ConfigToolbar, and
 * estimates the toolbar's pixel width from the same spec. The static dictionary maps
 * case-sensitive "#name" keys to spec fragments, and expandAllIncludes replaces each <incl
 * name=#key/> with its fragment before any parsing. The spec is then split on '<' and '>', so tag
 * contents and the text between tags arrive as separate tokens. buildToolbar walks those tokens,
 * calling parseBtn for each button and parseSub for each sub or tb level. All three share
 * infoStack, whose top LevelInfo holds the size, inset and column settings for the level being
 * filled.
 */
package welmefen.editor;

import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;

public class ConfigToolbarParser {

    /**
     * Fallback column count used when a cols attribute does not parse as an integer.
     */
    private static int DEFAULT_NUM_COLUMNS = 4;
    /**
     * Holds one LevelInfo per open nesting level. buildToolbar pushes the top level, parseSub
     * pushes one per sub or tb tag, and each closing /sub or /tb pops one, so the top entry always
     * describes the level of the next button.
     */
    private Stack infoStack = new Stack();

    /**
     * Keys are looked up exactly as written, so "#greek" and "#Greek" are different entries.
     * Values may contain further incl tags, which later expansion passes resolve.
     */
    public static Hashtable dictionary = new Hashtable(180);

    static {

        // Each palette button is followed by a sub whose buttons come from another entry. The
        // sub's size, cols and inset attributes become that level's LevelInfo in parseSub.
        dictionary.put("#standard", "<btn>LAYOUTPALETTE</btn><sub cols=3><incl name=#layout/></sub>" +
                "<btn>ACCENTPALETTE</btn><sub cols=5><incl name=#accents/></sub>" +
                "<btn>FENCEPALETTE</btn><sub><incl name=#fences/></sub>" +
                "<btn>TRIGPALETTE</btn><sub size=w cols=3><incl name=#trig/></sub>" +
                "<btn>CALCPALETTE</btn><sub cols=3><incl name=#calculus/></sub>" +
                "<btn>MATRIXPALETTE</btn><sub><incl name=#matrix/></sub><sep/>" +
                "<btn>ARROWPALETTE</btn><sub size=s cols=3><incl name=#arrows/></sub>" +
                "<btn>OPERATORPALETTE</btn><sub size=s><incl name=#operators/></sub>" +
                "<btn>RELATIONPALETTE</btn><sub size=s><incl name=#relations/></sub>" +
                "<btn>SETTHEORYPALETTE</btn><sub size=s><incl name=#settheory/></sub>" +
                "<btn>LOGICPALETTE</btn><sub size=s cols=3><incl name=#logic/></sub>" +
                "<btn>LCGREEKPALETTE</btn><sub size=s><incl name=#greek/></sub>" +
                "<btn>UCGREEKPALETTE</btn><sub size=s inset=6><incl name=#Greek/></sub>" +
                "<btn>INVISIBLECHARSPALETTE</btn><sub size=ws cols=2><incl name=#invisiblechars/></sub><sep/>" +
                "<btn>TOOLBOX</btn><sub cols=3><incl name=#toolbox/></sub>" +
                "<btn>CHECKSYNTAX</btn><btn>HELP</btn>");

        dictionary.put("#basic", "<btn>FRAC</btn><btn>SQRT</btn><btn>SUB</btn><btn>SUP</btn>" +
                "<btn>SUBSUP</btn><sep/>" +
                "<btn>SYMBOLPALETTE</btn><sub size=s><incl name=#mixedsym/></sub>" +
                "<btn>RELATIONPALETTE</btn><sub cols=2 size=s><incl name=#basicrelns/></sub>" +
                "<btn>OPERATORPALETTE</btn><sub cols=3 size=s><incl name=#basicops/></sub><sep/>" +
                "<btn>TOOLBOX</btn><sub cols=3 size=s><incl name=#toolbox/></sub><btn>HELP</btn>");

        dictionary.put("#extrasymbols", "<btn>LAYOUTPALETTE</btn><sub cols=3><incl name=#layout/></sub>" +
                "<btn>ACCENTPALETTE</btn><sub cols=5><incl name=#accents/></sub>" +
                "<btn>FENCEPALETTE</btn><sub><incl name=#fences/></sub><sep/>" +
                "<btn>DOTPALETTE</btn><sub><incl name=#dots/></sub>" +
                "<btn>VARIANTPALETTE</btn><sub><incl name=#variants/></sub>" +
                "<btn>EXARRPALETTE</btn><sub><incl name=#exarr/></sub>" +
                "<btn>EQUIVPALETTE</btn><sub cols=5><incl name=#equiv/></sub>" +
                "<btn>EXRELPALETTE</btn><sub><incl name=#exrel/></sub>" +
                "<btn>EXOPPALETTE</btn><sub cols=3><incl name=#exop/></sub>" +
                "<btn>TRIANGLEPALETTE</btn><sub><incl name=#triangles/></sub>" +
                "<btn>BOXPALETTE</btn><sub><incl name=#boxes/></sub>" +
                "<btn>DASHPALETTE</btn><sub><incl name=#dashes/></sub><sep/>" +
                "<btn>TOOLBOX</btn><sub cols=3><incl name=#toolbox/></sub>" +
                "<btn>CHECKSYNTAX</btn><btn>HELP</btn>");

        // Contains no sub tags, so every button it produces sits at the top level.
        dictionary.put("#websafe", "<btn>FRAC</btn><btn>SQRT</btn><btn>ROOT</btn><btn>SUB</btn>" +
                "<btn>SUP</btn><btn>SUM</btn><btn>PROD</btn><btn>DEFINT</btn><btn>MATRIX2X2</btn>" +
                "<btn>PARENS</btn><sep/>" +
                "<btn>CUT</btn><btn>COPY</btn><btn>PASTE</btn><btn>UNDO</btn><btn>BIGGER</btn><btn>SMALLER</btn>" +
                "<sep/>" +
                "<btn>LCGREEKPALETTE</btn><btn>HELP</btn>");

        // Entries like this hold only btn tags and no includes, so expansion stops once they are
        // inserted.
        dictionary.put("#dots", "<btn>hellip</btn><btn>vellip</btn><btn>ctdot</btn><btn>dtdot</btn><btn>bull</btn>" +
                "<btn>there4</btn><btn>becaus</btn><btn>sdot</btn>");

        dictionary.put("#variants", "<btn>imath</btn><btn>jmath</btn><btn>epsiv</btn>" +
                "<btn>sigmav</btn><btn>thetav</btn><btn>phiv</btn><btn>piv</btn><btn>Gammad</btn>" +
                "<btn>kappav</btn><btn>rhov</btn><btn>plankv</btn>" +
                "<btn>image</btn><btn>real</btn><btn>ell</btn><btn>weierp</btn><btn>aleph</btn>");

        dictionary.put("#exarr", "<btn>harrw</btn><btn>zigrarr</btn><btn>nlArr</btn><btn>nhArr</btn><btn>nrArr</btn><btn>uArr</btn><btn>dArr</btn><btn>vArr</btn>");


        dictionary.put("#equiv", "<btn>simeq</btn><btn>nsimeq</btn><btn>simne</btn><btn>asymp</btn>" +
                "<btn>NotCupCap</btn>" +
                "<btn>cire</btn><btn>wedgeq</btn><btn>veeeq</btn><btn>trie</btn><btn>equest</btn>");


        dictionary.put("#exrel", "<btn>nlE</btn><btn>ngE</btn><btn>ltdot</btn><btn>gtdot</btn>" +
                "<btn>Lt</btn><btn>Gt</btn><btn>Ll</btn><btn>Gg</btn><btn>pr</btn><btn>sc</btn>" +
                "<btn>npr</btn><btn>nsc</btn><btn>npre</btn><btn>nsce</btn><btn>prE</btn><btn>sccue</btn>");

        dictionary.put("#exop", "<btn>prop</btn><btn>nmid</btn><btn>wreath</btn><btn>fork</btn><btn>mumap</btn><btn>plusdo</btn>" +
                "<btn>flat</btn><btn>natur</btn><btn>sharp</btn>");

        dictionary.put("#triangles",
                "<btn>ltrie</btn><btn>rtrie</btn><btn>ltimes</btn><btn>rtimes</btn><btn>nltri</btn><btn>nrtri</btn><btn>nltrie</btn><btn>nrtrie</btn>" +
                        "<btn>utrif</btn><btn>utri</btn><btn>rtrif</btn><btn>rtri</btn><btn>dtrif</btn><btn>dtri</btn><btn>ltrif</btn>" +
                        "<btn>ltri</btn>");

        dictionary.put("#boxes", "<btn>squ</btn><btn>squf</btn><btn>plusb</btn><btn>minusb</btn><btn>timesb</btn><btn>sdotb</btn>" +
                "<btn>oplus</btn><btn>ominus</btn><btn>otimes</btn><btn>osol</btn><btn>odot</btn><btn>bull</btn>");

        dictionary.put("#dashes", "<btn>vdash</btn><btn>dashv</btn><btn>top</btn><btn>bottom</btn><btn>nvdash</btn><btn>lthree</btn>" +
                "<btn>rthree</btn><btn>vDash</btn><btn>Vdash</btn><btn>nvDash</btn><btn>nVdash</btn><btn>nVDash</btn>" +
                "<btn>ulcorn</btn><btn>urcorn</btn><btn>dlcorn</btn><btn>drcorn</btn>");

        dictionary.put("#greek", "<btn>alpha</btn><btn>beta</btn><btn>gamma</btn><btn>delta</btn>" +
                "<btn>epsi</btn><btn>zeta</btn><btn>eta</btn><btn>theta</btn><btn>iota</btn>" +
                "<btn>kappa</btn><btn>lambda</btn><btn>mu</btn><btn>nu</btn><btn>xi</btn><btn>omicron</btn>" +
                "<btn>pi</btn><btn>rho</btn><btn>sigma</btn><btn>tau</btn><btn>upsilon</btn>" +
                "<btn>phi</btn><btn>chi</btn><btn>psi</btn><btn>omega</btn>");

        dictionary.put("#Greek", "<btn>Gamma</btn><btn>Delta</btn><btn>Theta</btn><btn>Lambda</btn><btn>Xi</btn><btn>Pi</btn>" +
                "<btn>amalg</btn><btn>Sigma</btn><btn>Upsilon</btn><btn>Phi</btn><btn>Psi</btn><btn>Omega</btn>");

        dictionary.put("#arrows", "<btn>rarr</btn><btn>larr</btn><btn>rArr</btn><btn>lArr</btn><btn>uarr</btn>" +
                "<btn>darr</btn><btn>harr</btn>" +
                "<btn>hArr</btn><btn>varr</btn><btn>searr</btn>" +
                "<btn>swarr</btn><btn>nwarr</btn><btn>nearr</btn><btn>rarrhk</btn>" +
                "<btn>larrhk</btn><btn>map</btn><btn>rharu</btn><btn>lharu</btn>");

        dictionary.put("#mixedsym", "<btn>alpha</btn><btn>gamma</btn><btn>epsi</btn>" +
                "<btn>pi</btn><btn>phi</btn><btn>theta</btn><btn>emptyset</btn><btn>infin</btn>");

        dictionary.put("#operators", "<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn>" +
                "<btn>sdot</btn><btn>plusmn</btn><btn>oplus</btn><btn>otimes</btn><btn>par</btn><btn>npar</btn><btn>compfn</btn><btn>perp</btn>");

        dictionary.put("#basicops", "<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn>" +
                "<btn>plusmn</btn><btn>compfn</btn>");

        dictionary.put("#relations", "<btn>lt</btn><btn>gt</btn><btn>le</btn><btn>ge</btn>" +
                "<btn>nlt</btn><btn>ngt</btn><btn>nle</btn><btn>nge</btn><btn>lne</btn><btn>gne</btn>" +
                "<btn>equals</btn><btn>equiv</btn><btn>cong</btn><btn>ap</btn><btn>sim</btn>" +
                "<btn>neq</btn><btn>nequiv</btn><btn>ncong</btn><btn>nap</btn><btn>nsim</btn>");

        dictionary.put("#basicrelns", "<btn>lt</btn><btn>gt</btn><btn>le</btn><btn>ge</btn>" +
                "<btn>nlt</btn><btn>ngt</btn>");

        dictionary.put("#mixedops", "<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn>" +
                "<btn>lt</btn><btn>gt</btn><btn>leq</btn><btn>geq</btn><btn>cup</btn><btn>cap</btn>" +
                "<btn>in</btn><btn>subset</btn><btn>compfn</btn><btn>plusmn</btn><btn>perp</btn><btn>ABSBARS</btn>");

        dictionary.put("#settheory", "<btn>cup</btn><btn>cap</btn><btn>sub</btn><btn>sube</btn><btn>nsub</btn>" +
                "<btn>nsube</btn><btn>isin</btn><btn>notin</btn><btn>nsupe</btn><btn>nsup</btn>" +
                "<btn>setmn</btn><btn>ssetmn</btn><btn>empty</btn>" +
                "<btn>Zopf</btn><btn>Ropf</btn><btn>Copf</btn>");

        dictionary.put("#logic", "<btn>forall</btn><btn>exists</btn><btn>nexists</btn>" +
                "<btn>not</btn><btn>or</btn><btn>and</btn>");

        dictionary.put("#toolbox", "<btn>CUT</btn><btn>COPY</btn><btn>PASTE</btn>" +
                "<btn>UNDO</btn><btn>BIGGER</btn><btn>SMALLER</btn>");
        dictionary.put("#fences", "<btn>PARENS</btn><btn>BRACKETS</btn><btn>BRACES</btn>" +
                "<btn>ANGLES</btn><btn>ABSBARS</btn><btn>CEILS</btn><btn>FLOORS</btn><btn>NORMBARS</btn>");

        dictionary.put("#accents", "<btn>BAR</btn><btn>RAY</btn><btn>VEC</btn><btn>LINE</btn><btn>CUB</btn>" +
                "<btn>PRIME</btn><btn>DOT</btn><btn>DDOT</btn><btn>TILDE</btn><btn>HAT</btn>");

        dictionary.put("#trig", "<btn>SIN</btn><btn>COS</btn><btn>TAN</btn>" +
                "<btn>SEC</btn><btn>CSC</btn><btn>COT</btn><btn>ARCSIN</btn>" +
                "<btn>ARCCOS</btn><btn>ARCTAN</btn>" +
                "<btn>ang</btn><btn>angmsd</btn><btn>angsph</btn>");


        dictionary.put("#matrix", "<btn>MATRIX1X2</btn><btn>MATRIX2X1</btn>" +
                "<btn>MATRIX2X2</btn><btn>MATRIX3X3</btn>");

        dictionary.put("#calculus", "<btn>LIMIT</btn><btn>DDX</btn><btn>DELDELX</btn>" +
                "<btn>INDEFINT</btn><btn>DEFINT</btn>" +
                "<btn>SUM</btn><btn>LOWSUM</btn><btn>PROD</btn><btn>LOWPROD</btn>" +
                "<btn>DIV</btn><btn>GRAD</btn><btn>CURL</btn>" +
                "<btn>conint</btn><btn>Int</btn><btn>tint</btn>" +
                "<btn>DifferentialD</btn><btn>partial</btn><btn>infin</btn>");

        dictionary.put("#intcalc", "<btn>INDEFINT</btn><btn>DEFINT</btn>" +
                "<btn>SUM</btn><btn>LOWSUM</btn><btn>PROD</btn><btn>LOWPROD</btn>");

        dictionary.put("#diffcalc", "<btn>DDX</btn><btn>DELDELX</btn>" +
                "<btn>LIMIT</btn><btn>PRIME</btn><btn>DOT</btn><btn>DDOT</btn>");

        dictionary.put("#veccalc", "<btn>VEC</btn><btn>times</btn><btn>sdot</btn>" +
                "<btn>DIV</btn><btn>GRAD</btn><btn>CURL</btn>");

        dictionary.put("#layout", "<btn>SUB</btn><btn>SUP</btn><btn>SUBSUP</btn>" +
                "<btn>UNDER</btn><btn>OVER</btn><btn>UNDEROVER</btn><btn>FRAC</btn><btn>SQRT</btn>" +
                "<btn>ROOT</btn>" +
                "<btn>MAKEMROW</btn><btn>MAKEMSTYLE</btn><btn>MAKEMTEXT</btn>");

        dictionary.put("#invisiblechars", "<btn>THINSPACE</btn><btn>THINNEGSPACE</btn>" +
                "<btn>INVISIBLETIMES</btn><btn>APPLYFUNCTION</btn>");
    }

    /**
     * Returns null for an unknown key, unlike getLabelString, which turns a missing key into an
     * empty string.
     */
    public static String getDictionaryEntry(String lookupStr) {
        return (String) dictionary.get(lookupStr);
    }


    /**
     * Sums a fixed pixel width for each top-level button, adds 4 for each separator and adds 2 at
     * the end. For the expanded "#basic" entry: 10 top-level buttons at 40 gives 400, plus 2
     * separators gives 8, plus 2, for 410.
     */
    public int computeToolbarWidth(String tbcfg) {
        int width;
        // Includes must be expanded first, or buttons supplied by an incl would not be counted.
        tbcfg = expandAllIncludes(tbcfg);
        StringTokenizer tok = new StringTokenizer(tbcfg, "<>");
        width = 0;
        String attribName, attval;
        // Default button width. A tb size attribute can change it to 28, 60 or 45, the same widths
        // parseBtn gives those sizes.
        int btnWidth = 40;
        boolean ignore = false;
        int index;
        try {
            while (tok.hasMoreTokens()) {
                String tt = tok.nextToken();
                if (tt.startsWith("tb") && !ignore) {
                    // look for size attribute
                    index = tt.indexOf("=");
                    // Only the text before the first '=' is checked. The tag text starts with
                    // "tb", so "tb size=s" yields "tb size", which ends with "size". If another
                    // attribute comes first, the size is not seen and the width stays at 40.
                    if (index >= 0) {
                        attribName = tt.substring(0, index);
                        attribName = attribName.trim();
                        if (attribName.endsWith("size")) {
                            attval = stripQuotes(tt.substring(index + 1));
                            if (attval.trim().length() > 0) {
                                if (attval.equals("s")) {
                                    btnWidth = 28;
                                } else if (attval.equals("w")) {
                                    btnWidth = 60;
                                } else if (attval.equals("ws")) {
                                    btnWidth = 45;
                                }
                            }
                        }
                    }
                } else if (tt.startsWith("btn") && !ignore) {
                    // Buttons inside a sub are skipped because they live in a drop-down palette
                    // and take no toolbar width.
                    width += btnWidth;
                } else if (tt.startsWith("sub")) {
                    // Set by the opening sub tag and cleared by the first /sub, so the skipping is
                    // not tracked per nesting depth.
                    ignore = true;
                } else if (tt.equals("/sub")) {
                    ignore = false;
                } else if (tt.equals("sep/")) {
                    // Separators are counted whether or not they appear inside a sub.
                    width += 4;
                }
            }
            // Any exception while scanning drops the whole result to 0 rather than returning a
            // partial width.
            width = width + 2;
        } catch (Exception e) {
            // some problem with computation, return width of zero
            width = 0;
        }

        return width;

    }


    /**
     * Returns false when the spec held a token that was not a known tag, label or whitespace. The
     * toolbar is still built from the tokens that were understood.
     */
    public boolean buildToolbar(String spec, ConfigToolbar root) {
        boolean hasError = false;
        spec = expandAllIncludes(spec);
        StringTokenizer tok = new StringTokenizer(spec, "<>");
        ConfigButton prevButton = null;

        LevelInfo lvlInfo;
        // root always goes with level one (ie - top level)
        lvlInfo = new LevelInfo();
        // The top level starts with newlevel false, so before any tb tag the first button is
        // placed through the prevButton == null branch of parseBtn.
        infoStack.push(lvlInfo);

        while (tok.hasMoreTokens()) {
            String tt = tok.nextToken();
            if (tt.startsWith("btn")) {
                // parseBtn also reads the label token and the closing /btn from the same
                // tokenizer. Because of this, label text never reaches the error branch below.
                prevButton = parseBtn(tok, tt, prevButton, root);
            } else if (tt.startsWith("sub") || tt.startsWith("tb")) {
                // A tb tag is handled like a sub, so its size and inset settings apply to the
                // buttons that follow it.
                parseSub(tt);
            } else if (tt.equals("/sub") || tt.equals("/tb")) {
                if (prevButton != null) {
                    // Moves back up through getParentButton so the next btn is attached relative
                    // to the enclosing level rather than inside the closed palette.
                    prevButton = prevButton.getParentButton();
                }
                infoStack.pop();
            } else if (tt.equals("sep/")) {
                root.addSeparator();
            } else {
                // Whitespace between tags comes through as a token of its own and is not treated
                // as an error.
                if (tt.trim().length() > 0) {
                    hasError = true;
                }
            }
        }
        // generate the images now that full set of options have been collected
        root.makeImages();
        // Packing after makeImages lets the layout use the generated images.
        root.pack();
        return !hasError;
    }

    /**
     * Returns the button just created, which the caller passes back in as prevButton for the next
     * btn tag. The tag argument holds only the inside of the opening tag, for example "btn
     * type=x".
     */
    public ConfigButton parseBtn(StringTokenizer parentTok, String tag, ConfigButton prevButton, ConfigToolbar root) {
        StringTokenizer tok = new StringTokenizer(tag);
        String type = "", cue = "";
        tok.nextToken();  // first token is the tag name, ignore
        String attrib = "";
        String attribName = "";
        String attval = "";
        while (tok.hasMoreTokens()) {
            // Tokens are joined until one contains '=' with a non-blank value. So "type", "=", "x"
            // builds up "type=x", and spaces around '=' are tolerated.
            attrib += tok.nextToken();
            int index = attrib.indexOf("=");
            if (index >= 0) {
                attribName = attrib.substring(0, index);
                attribName.trim();
                attval = stripQuotes(attrib.substring(index + 1));
                if (attval.trim().length() > 0) {
                    if (attribName.equals("type")) {
                        type = stripQuotes(attrib.substring(index + 1));
                    } else if (attribName.equals("cue")) {
                        cue = stripQuotes(attrib.substring(index + 1));
                    }
                    attrib = "";
                }
            }
        }
        // The text between <btn> and </btn> becomes the button label.
        String label = parentTok.nextToken();
        LevelInfo lvlInfo = (LevelInfo) infoStack.peek();

        if (prevButton == null) {
            // create a new button at level of root
            prevButton = root.addButton(label);
        } else if (lvlInfo.newlevel) { // must be at child level - use current info
            // Only the first button of a new level gets here. It sets the parent's column count
            // and becomes the parent's first child. Later buttons on the same level take the
            // addSibling branch.
            prevButton.setNumberColumns(lvlInfo.cols);
            prevButton = prevButton.addButton(label);
        } else {
            prevButton = prevButton.addSibling(label);
        }
        // after the button added, use info in levelInfo
        if (lvlInfo.size.equals("s")) {
            prevButton.setHeight(25);
            prevButton.setWidth(28);
        } else if (lvlInfo.size.equals("w")) {
            prevButton.setWidth(60);
        } else if (lvlInfo.size.equals("ws")) {
            prevButton.setHeight(25);
            prevButton.setWidth(45);
        }
        if (!lvlInfo.inset.equals("")) {
            int inset = 2; // default inset value of 2
            // setInset is only reached after a successful parse, so a non-numeric inset leaves the
            // button's inset unchanged.
            try {
                inset = Integer.parseInt(lvlInfo.inset);
                prevButton.setInset(inset);
            } catch (NumberFormatException nfe) {
                // string does not represent a number, just take default
            }
        }
        // Called even when no type attribute was given, in which case type is "".
        prevButton.determineCommandID(type);
        if (cue != null && !cue.equals("")) {
            prevButton.setCue(cue);
        }
        // turn off new level flag - only the command that requested a new
        // level will get that indicator.
        lvlInfo.newlevel = false;

        // Consumes the closing tag. A mismatch is only printed, and the button is still returned.
        label = parentTok.nextToken();  // end label
        if (!label.equals("/btn")) {
            System.out.println("error parsing btn");
        }
        return prevButton;
    }

    /**
     * The tag argument is the inside of the opening tag, for example "sub size=s cols=3".
     * Attributes may appear in any order and are joined across whitespace the same way parseBtn
     * does it.
     */
    public void parseSub(String tag) {
        String attribName, attval;
        StringTokenizer tok = new StringTokenizer(tag);
        tok.nextToken();// First token is type of tag, ignore

        LevelInfo lvlInfo = new LevelInfo();
        // Makes the next button start a child list under the current prevButton instead of
        // becoming its sibling.
        lvlInfo.newlevel = true;
        String attrib = "";
        attribName = "";
        attval = "";
        while (tok.hasMoreTokens()) {
            attrib += tok.nextToken();
            int index = attrib.indexOf("=");
            if (index >= 0) {
                attribName = attrib.substring(0, index);
                attribName.trim();
                attval = stripQuotes(attrib.substring(index + 1));
                if (attval.trim().length() > 0) {
                    if (attribName.equals("size")) {
                        lvlInfo.size = attval;
                    } else if (attribName.equals("inset")) {
                        lvlInfo.inset = attval;
                    } else if (attribName.equals("cols")) {
                        // For example "cols=3" gives 3, while "cols=x" falls back to 4.
                        lvlInfo.cols = getNumberColumnsOption(attval);
                    }
                    attrib = "";
                }
            }
        }
        // Stays on the stack until the matching /sub or /tb pops it in buildToolbar.
        infoStack.push(lvlInfo);
    }

    private int getNumberColumnsOption(String option) {
        try {
            int ncols = Integer.valueOf(option).intValue();
            return ncols;
        } catch (NumberFormatException e) {
            return DEFAULT_NUM_COLUMNS;
        }
    }

    /**
     * Repeats single expansion passes until a pass changes nothing. A spec "<incl
     * name=#standard/>" needs one pass to insert #standard, a second to expand the palettes it
     * includes, and a third that finds nothing left. The limit of 10 passes stops an entry that
     * includes itself from looping forever.
     */
    private String expandAllIncludes(String in) {
        String old = "";
        int runaway_count = 0;
        while (!old.equals(in) && runaway_count < 10) {
            old = in;
            in = expandIncludes(in);
            runaway_count++;
        }
        return in;
    }

    /**
     * Each pass copies the text between include tags and replaces each tag with its dictionary
     * entry. Unknown keys are replaced by nothing.
     */
    private String expandIncludes(String in) {
        // look for instances of <incl name=#label> where name is case sensitive,
        // and #label is the properties label for the incl tag (i.e, the substitution
        // string)
        String out = "", name = "";
        int from, to;
        from = 0;
        to = in.indexOf("<incl");
        if (to != -1) {
            out = in.substring(from, to);
            try {
                int idx1 = in.indexOf("=", to + 1);
                int idx2 = in.indexOf(">", idx1 + 1);
                // The end index idx2 - 1 drops the character just before '>', which is the '/' of
                // a self-closing tag. So "<incl name=#layout/>" yields "#layout".
                name = in.substring(idx1 + 1, idx2 - 1);
                name = stripQuotes(name);
                out += getLabelString(name);
                // Resuming after the '>' leaves the whole include tag out of the output. On a
                // malformed tag, from = to instead copies the tag text through unchanged.
                from = idx2 + 1;
            } catch (StringIndexOutOfBoundsException siob) {
                // There is an error, no substitutions made
                from = to;
            }
            // Searching from from + 1 skips an include that begins exactly at from. That tag is
            // copied by the final append below and expanded on a later pass of expandAllIncludes.
            to = in.indexOf("<incl", from + 1);
        } else {
            return in;
        }

        // Search for another instance of <incl
        while (to != -1) {
            out += in.substring(from, to);
            try {
                int idx1 = in.indexOf("=", to + 1);
                int idx2 = in.indexOf(">", idx1 + 1);
                name = in.substring(idx1 + 1, idx2 - 1);
                name = stripQuotes(name);
                // label in dictionary corresponds to label string
                out += getLabelString(name);
                from = idx2 + 1;
            } catch (StringIndexOutOfBoundsException siob) {
                // There is an error, no substitutions made
                from = to;
            }
            to = in.indexOf("<incl", from + 1);
        }
        // Appends whatever follows the last include handled, or everything from the failing tag
        // onward.
        out += in.substring(from);
        return out;
    }

    /**
     * Returns an empty string for a missing key, so an unknown include simply disappears from the
     * spec.
     */
    private String getLabelString(String label) {
        String out = (String) dictionary.get(label);
        return (out == null) ? "" : out;
    }

    /**
     * Trims the value, then removes at most one leading and one trailing quote, single or double,
     * each checked on its own. For example "\"s\"" becomes s. Null is returned as null.
     */
    private String stripQuotes(String s) {
        if (s == null) return s;
        s = s.trim();
        // might be enclosed in quotes, so strip them off
        char c;
        if (s.length() > 0) {
            c = s.charAt(0);
            if (c == '"' || c == '\'') {
                s = s.substring(1);
            }
            if (s.length() > 0) {
                c = s.charAt(s.length() - 1);
                if (c == '"' || c == '\'') {
                    s = s.substring(0, s.length() - 1);
                }
            }
        }
        return s;
    }

    /**
     * Settings for one nesting level. An empty size keeps default button dimensions, an empty
     * inset leaves the inset alone, and newlevel stays true only until the level's first button is
     * placed.
     */
    class LevelInfo {
        String size = "", inset = "";
        int cols = 4; // default number of columns is 4
        boolean newlevel = false;
    }
}
