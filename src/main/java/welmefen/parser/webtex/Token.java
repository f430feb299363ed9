/*
 * Classifies a single token of the webtex math input by giving it a numeric type code, each a
 * distinct power of two from 1 to 16384. Backslash escapes lose their backslash and are then
 * looked up in a fixed order through the static keyword tables at the bottom. If none of those
 * tables holds the name, an entity-name and operator-dictionary lookup is tried last. Plain tokens
 * are typed by their first character alone, and a constructor kind of 2 skips both paths and
 * forces type 4. The static initializers fill the tables once, and nothing here writes to them
 * afterwards, so every Token instance shares them.
 */
package welmefen.parser.webtex;

import java.util.Hashtable;

import welmefen.constants.EntityNames;
import welmefen.constants.OperatorDictionary;

/**
 * Holds the token text and its type code; the type is set in a constructor and nothing in this
 * class changes it afterwards.
 */
public class Token implements TokenTypes {
    String name = null;
    /**
     * Stays 0 when an escape matches no table and the entity fallback sets nothing, so 0 marks an
     * unclassified escape.
     */
    int type = 0;


    /**
     * For any kind other than 2 the string is treated as an escape, so s must start with a
     * one-character prefix, normally the backslash, that set_esc_type strips. An empty s makes
     * substring(1) throw StringIndexOutOfBoundsException.
     */
    public Token(String s, int kind) {
        this.name = s;
        if (kind == 2)
            this.type = 4;
        else
            set_esc_type(s);
    }


    /**
     * Only the first character of the lexer token's name is used for typing, so an empty name
     * makes charAt(0) throw.
     */
    public Token(LexToken lex) {
        this.name = lex.name;
        set_ascii_type(lex.name);
    }


    /**
     * Debug form; for example an escape found in the symbol table prints as "\alpha  type=2".
     */
    public String toString() {
        return name + "  type=" + type;
    }


    private void set_esc_type(String escname) {
        // Drops the first character so that "\frac" is looked up as "frac".
        escname = escname.substring(1);
        char entityChar;

        if (font.containsKey(escname))
            this.type = 1;
        else if (symbol.containsKey(escname))
            this.type = 2;
        else if (op.containsKey(escname))
            this.type = 8;
        else if (space.containsKey(escname))
            this.type = 16;
        else if (accents.containsKey(escname))
            this.type = 32;
        else if (action.containsKey(escname))
            this.type = 64;
        else if (eg.containsKey(escname))
            this.type = 16384;
        else if (loglike.containsKey(escname))
            this.type = 128;
        else if (delim.containsKey(escname))
            this.type = 256;
        else if (schema.containsKey(escname))
            this.type = 1024;
        else if (array.containsKey(escname))
            this.type = 2048;
        else {
            // Fallback for names found in no table: the name is resolved through the entity table.
            // If the operator dictionary knows that character, the token is typed as an op (8). If
            // the lookup gives any char other than the one tested below, the token becomes a
            // symbol (2). In the remaining case type stays 0.
            entityChar = EntityNames.get(escname);
            if (OperatorDictionary.simpleLookUp(entityChar) != null)
                this.type = 8;
            else if (entityChar != '\ueffe')
                this.type = 2;
        }
    }


    /**
     * Only the first character is inspected, so a multi-character token is typed by its first
     * character. Any unlisted character, letters and digits included, becomes 2, the same code as
     * a named symbol.
     */
    private void set_ascii_type(String s) {
        switch (s.charAt(0)) {
        // '{' gets its own code 8192, while '}' shares 16384 with '$', '&' and the escapes in the
        // eg table such as "\right".
        case '{':
            this.type = 8192;
            break;
        // Subscript, superscript and quote marks share 512.
        case '_':
        case '^':
        case '\'':
        case '\"':
            this.type = 512;
            break;
        // Bracket characters share 256 with escape delimiters, so "(" and "\lfloor" end up with
        // the same type.
        case '[':
        case ']':
        case '|':
        case '(':
        case ')':
            this.type = 256;
            break;
        // A space token gets 4096, a code that no escape can receive.
        case ' ':
            this.type = 4096;
            break;
        // These ASCII operators share 8 with the op table and with entity fallbacks that the
        // operator dictionary recognises.
        case '+':
        case '-':
        case '=':
        case ',':
        case '/':
        case ';':
        case '<':
        case '>':
        case ':':
            this.type = 8;
            break;
        case '$':
        case '}':
        case '&':
            this.type = 16384;
            break;
        default:
            this.type = 2;
            break;
        }
    }

    /**
     * Each table is used only as a key set through containsKey, so the empty-string values are
     * never read. The constructor argument is only an initial capacity, and adding keys beyond it
     * is allowed. Keys here give type 1.
     */
    static Hashtable font = new Hashtable(20);


    static {
        font.put("mathrm", "");
        font.put("mathbf", "");
        font.put("mathfr", "");
        font.put("mathsf", "");
        font.put("mathit", "");
        font.put("mathbb", "");
        font.put("mathcal", "");
        font.put("mathtt", "");
        font.put("fontcolor", "");
        font.put("displaystyle", "");
        font.put("textstyle", "");
        font.put("textsize", "");
        font.put("scriptsize", "");
        font.put("scriptscriptsize", "");
    }

    /**
     * Keys here give type 2, the same code as unlisted ASCII characters and as entity names
     * outside the operator dictionary.
     */
    static Hashtable symbol = new Hashtable(65);


    static {
        symbol.put("alpha", "");
        symbol.put("beta", "");
        symbol.put("delta", "");
        symbol.put("gamma", "");
        symbol.put("epsilon", "");
        symbol.put("theta", "");
        symbol.put("lambda", "");
        symbol.put("pi", "");
        symbol.put("phi", "");
        symbol.put("psi", "");
        symbol.put("zeta", "");
        symbol.put("eta", "");
        symbol.put("kappa", "");
        symbol.put("mu", "");
        symbol.put("nu", "");
        symbol.put("xi", "");
        symbol.put("omicron", "");
        symbol.put("rho", "");
        symbol.put("sigma", "");
        symbol.put("tau", "");
        symbol.put("chi", "");
        symbol.put("omega", "");
        symbol.put("upsilon", "");
        symbol.put("iota", "");
        symbol.put("varepsilon", "");
        symbol.put("vartheta", "");
        symbol.put("varphi", "");
        symbol.put("varpi", "");
        symbol.put("varrho", "");

        symbol.put("Alpha", "");
        symbol.put("Beta", "");
        symbol.put("Delta", "");
        symbol.put("Gamma", "");
        symbol.put("Epsilon", "");
        symbol.put("Theta", "");
        symbol.put("Lambda", "");
        symbol.put("Pi", "");
        symbol.put("Phi", "");
        symbol.put("Psi", "");
        symbol.put("Zeta", "");
        symbol.put("Eta", "");
        symbol.put("Iota", "");
        symbol.put("Kappa", "");
        symbol.put("Mu", "");
        symbol.put("Nu", "");
        symbol.put("Xi", "");
        symbol.put("Omicron", "");
        symbol.put("Rho", "");
        symbol.put("Sigma", "");
        symbol.put("Tau", "");
        symbol.put("Chi", "");
        symbol.put("Omega", "");
        symbol.put("Upsilon", "");


        symbol.put("infty", "");
        symbol.put("emptyset", "");
        symbol.put("hbar", "");
        symbol.put("imath", "");
        symbol.put("jmath", "");
        symbol.put("aleph", "");

        symbol.put("wp", "");

    }

    /**
     * Keys here give type 8. "oint", "otimes" and "oplus" are put twice, and the second put
     * replaces the same entry, so the key set does not change.
     */
    static Hashtable op = new Hashtable(150);


    static {
        op.put("leftarrow", "");
        op.put("Leftarrow", "");
        op.put("rightarrow", "");
        op.put("to", "");
        op.put("Rightarrow", "");
        op.put("implies", "");
        op.put("Leftrightarrow", "");
        op.put("leftrightarrow", "");
        op.put("iff", "");
        op.put("Longleftrightarrow", "");
        op.put("mapsto", "");
        op.put("longleftarrow", "");
        op.put("llarrow", "");
        op.put("longrightarrow", "");
        op.put("lrarrow", "");
        op.put("hookrightarrow", "");
        op.put("hookleftarrow", "");
        op.put("hkarrow", "");
        op.put("uparrow", "");
        op.put("Uparrow", "");
        op.put("downarrow", "");
        op.put("Downarrow", "");
        op.put("updownarrow", "");
        op.put("Updownarrow", "");
        op.put("nearrow", "");
        op.put("searrow", "");
        op.put("nwarrow", "");
        op.put("swarrow", "");

        op.put("ngeq", "");
        op.put("nleq", "");
        op.put("nless", "");
        op.put("ngtr", "");
        op.put("nsupseteq", "");
        op.put("nsupset", "");
        op.put("nsubseteq", "");
        op.put("nsubset", "");
        op.put("nexists", "");
        op.put("nparallel", "");
        op.put("nmid", "");
        op.put("ni", "");
        op.put("neg", "");
        op.put("ncong", "");
        op.put("notin", "");
        op.put("gg", "");
        op.put("ll", "");
        op.put("gt", "");
        op.put("lt", "");
        op.put("leq", "");
        op.put("geq", "");
        op.put("subset", "");
        op.put("subseteq", "");
        op.put("in", "");
        op.put("supset", "");
        op.put("supseteq", "");

        op.put("cdot", "");
        op.put("centerdot", "");
        op.put("ldots", "");
        op.put("vdots", "");
        op.put("cdots", "");
        op.put("ddots", "");
        op.put("prime", "");
        op.put("ell", "");
        op.put("sharp", "");
        op.put("flat", "");
        op.put("natural", "");

        op.put("therefore", "");
        op.put("because", "");
        op.put("qed", "");
        op.put("spl", "");

        op.put("div", "");
        op.put("circ", "");
        op.put("backslash", "");
        op.put("setmn", "");
        op.put("smallsetminus", "");
        op.put("partial", "");
        op.put("equiv", "");
        op.put("parallel", "");
        op.put("sim", "");
        op.put("approx", "");
        op.put("cong", "");
        op.put("neq", "");
        op.put("perp", "");
        op.put("top", "");
        op.put("bot", "");
        op.put("mid", "");
        op.put("angle", "");
        op.put("nabla", "");
        op.put("pm", "");
        op.put("simeq", "");
        op.put("forall", "");
        op.put("exists", "");
        op.put("Im", "");
        op.put("Re", "");
        op.put("arg", "");
        op.put("propto", "");


        op.put("rtimes", "");
        op.put("ltimes", "");
        op.put("amalg", "");
        op.put("prec", "");
        op.put("preceq", "");
        op.put("nprec", "");
        op.put("npreceq", "");
        op.put("succ", "");
        op.put("succeq", "");
        op.put("nsucc", "");
        op.put("nsucceq", "");
        op.put("triangleleft", "");
        op.put("triangleright", "");
        op.put("coprod", "");
        op.put("prod", "");
        op.put("int", "");
        op.put("sum", "");
        op.put("oint", "");
        op.put("otimes", "");
        op.put("oplus", "");
        op.put("wedge", "");
        op.put("cup", "");
        op.put("cap", "");
        op.put("oint", "");
        op.put("otimes", "");
        op.put("oplus", "");
        op.put("times", "");
        op.put("iint", "");
        op.put("iiint", "");
        op.put("bigotimes", "");
        op.put("bigoplus", "");
        op.put("bigcup", "");
        op.put("bigcap", "");
        op.put("bigwedge", "");
        op.put("bigcoprod", "");
        op.put("bigprod", "");
        op.put("bigoint", "");
        op.put("bigtriangleup", "");
        op.put("bigtriangledown", "");
        op.put("vee", "");
        op.put("bullet", "");
        op.put("square", "");
        op.put("Box", "");
        op.put("VecLap", "");
    }

    /**
     * Keys give type 16. Besides word escapes it holds one-character escapes: because only the
     * first character is stripped, "\," "\!" "\:" and "\;" are matched by their bare punctuation.
     */
    static Hashtable space = new Hashtable(15);


    static {
        space.put("thinsp", "");
        space.put("medsp", "");
        space.put("thicksp", "");
        space.put("negsp", "");
        space.put(",", "");
        space.put("!", "");
        space.put(":", "");
        space.put(";", "");
        space.put("quad", "");
        space.put("llap", "");
        space.put("rlap", "");
        space.put("ulap", "");
        space.put("dlap", "");
        space.put("rule", "");
        space.put("space", "");
        space.put("mspace", "");
        space.put("phantom", "");
    }

    /**
     * Keys give type 32; like space, this table includes one-character escapes such as "\^" and
     * "\=".
     */
    static Hashtable accents = new Hashtable(15);


    static {
        accents.put("\"", "");
        accents.put("^", "");
        accents.put("~", "");
        accents.put("=", "");
        accents.put(".", "");
        accents.put("bar", "");
        accents.put("tilde", "");
        accents.put("hat", "");
        accents.put("check", "");
        accents.put("vec", "");
        accents.put("dot", "");
        accents.put("ddot", "");
        accents.put("widebar", "");
        accents.put("widetilde", "");
        accents.put("widehat", "");
        accents.put("widecheck", "");
        accents.put("widevec", "");
        accents.put("widedot", "");
        accents.put("wideddot", "");
    }

    /**
     * Keys give type 64.
     */
    static Hashtable action = new Hashtable(5);


    static {
        action.put("href", "");
        action.put("statusline", "");
        action.put("fghilight", "");
        action.put("bghilight", "");
        action.put("toggle", "");
    }

    /**
     * Keys give type 16384, shared with ASCII '$', '}' and '&'. The "\\" key is one backslash,
     * which a double-backslash escape leaves after stripping.
     */
    static Hashtable eg = new Hashtable(5);


    static {
        eg.put("\\", "");
        eg.put("right", "");
        eg.put("floatright", "");
    }

    /**
     * Keys give type 128, but "arg" never reaches this table because op is checked first.
     */
    static Hashtable loglike = new Hashtable(35);


    static {
        loglike.put("arccos", "");
        loglike.put("arcsin", "");
        loglike.put("arctan", "");
        loglike.put("arg", "");
        loglike.put("cos", "");
        loglike.put("cosh", "");
        loglike.put("cot", "");
        loglike.put("coth", "");
        loglike.put("csc", "");
        loglike.put("deg", "");
        loglike.put("det", "");
        loglike.put("dim", "");
        loglike.put("exp", "");
        loglike.put("gcd", "");
        loglike.put("hom", "");
        loglike.put("inf", "");
        loglike.put("ker", "");
        loglike.put("lg", "");
        loglike.put("lim", "");
        loglike.put("liminf", "");
        loglike.put("limsup", "");
        loglike.put("ln", "");
        loglike.put("log", "");
        loglike.put("max", "");
        loglike.put("min", "");
        loglike.put("Pr", "");
        loglike.put("sec", "");
        loglike.put("sin", "");
        loglike.put("sinh", "");
        loglike.put("sup", "");
        loglike.put("tan", "");
        loglike.put("tanh", "");
        loglike.put("mathop", "");
    }


    /**
     * Keys give type 256. "\{", "\}" and "\|" land here, matching the ASCII brackets that
     * set_ascii_type types the same way.
     */
    static Hashtable delim = new Hashtable(10);


    static {
        delim.put("lfloor", "");
        delim.put("rfloor", "");
        delim.put("lceil", "");
        delim.put("rceil", "");
        delim.put("{", "");
        delim.put("}", "");
        delim.put("langle", "");
        delim.put("rangle", "");
        delim.put("|", "");
    }

		/**
		 * Keys give type 1024; the "underline" entry here hides the one in array.
		 */
		static Hashtable schema = new Hashtable(15);

		static
		{
				schema.put("sqrt", "");
				schema.put("root", "");
				schema.put("frac", "");
				schema.put("binom", "");
				schema.put("overbrace", "");
				schema.put("underbrace", "");
				schema.put("underline", "");
				schema.put("overline", "");
				schema.put("overset", "");
				schema.put("underset", "");
				schema.put("floatleft", "");
				schema.put("left", "");
				schema.put("text", "");
				schema.put("tensor", "");
				schema.put("multiscripts", "");
		}

          /** legal tokens inside an array/mtable directive
           */
    static Hashtable array = new Hashtable(15);

    /**
     * Keys give type 2048. This table is checked last, just before the entity fallback.
     */
    static
    {
        array.put("array", "");
        array.put("mtable", "");
        array.put("arrayopts", "");
        array.put("rowopts", "");
        array.put("cellopts", "");
        array.put("collayout", "");
        array.put("align", "");
        array.put("padding", "");
        array.put("equalrows", "");
        array.put("equalcols", "");
        array.put("underline", "");
        array.put("rowspan", "");
        array.put("colspan", "");
        array.put("rowalign", "");
        array.put("colalign", "");
    }
}
