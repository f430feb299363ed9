/*
 * Builds its lookup tables once, when the class is loaded, from the attribute names of
 * AttributeConstants and from the name and id pairs below, then answers every lookup through
 * static methods. Element names map both ways. Operator texts and function names map only to ids,
 * and several texts can share one id. Operator and function ids use the same numbering as the
 * elements, so "=" gives 101 just as "eq" does, and "mod" gives 121 as "rem" does.
 */
package welmefen.parser.mathml;

import java.util.Hashtable;

import welmefen.constants.AttributeConstants;

/**
 * The MathML vocabulary: attribute names to their keys, element names to their ids and back, and
 * operator texts and function names to the ids of the content elements they stand for.
 *
 * @see MathMLConstants
 * @see AttributeConstants
 */
public class MathMLDictionary implements MathMLConstants {
    /** attribute name, lower case, to its key (a Short) */
    public static final Hashtable AttributeTypes = new Hashtable();

    /**
     * Element name to its id as a Short.
     */
    private static final Hashtable elementIds = new Hashtable();
    /**
     * Reverse of elementIds: Short id to element name. If two names in ELEMENTS shared an id, the
     * later pair would be the one kept.
     */
    private static final Hashtable elementNames = new Hashtable();
    /**
     * Operator text to id. Many texts may map to one id; five of them give 112.
     */
    private static final Hashtable operatorIds = new Hashtable();
    /**
     * Function name to id. Abbreviated names map to the full element's id, so "det" gives 159,
     * which is "determinant".
     */
    private static final Hashtable functionIds = new Hashtable();

    // element name, id
    private static final String[] ELEMENTS = {
        "math", "1", "mi", "2", "mn", "3", "mo", "4", "mtext", "6", "mspace", "7", "ms", "8",
        "mstyle", "9", "merror", "10", "mphantom", "11", "mrow", "12", "mfrac", "13", "msqrt", "14",
        "mroot", "15", "msub", "16", "msup", "17", "msubsup", "18", "munder", "19", "mover", "20",
        "munderover", "21", "mmultiscripts", "22", "mtable", "23", "mtr", "24", "mtd", "25",
        "maction", "26", "mfenced", "27", "mpadded", "28", "menclose", "29", "mglyph", "30",
        "mlabeledtr", "31", "none", "70", "mprescripts", "71", "maligngroup", "72", "malignmark",
        "73", "template", "343", "eq", "101", "lt", "102", "leq", "103", "gt", "104", "geq", "105",
        "notin", "106", "notsubset", "107", "notprsubset", "108", "in", "109", "subset", "110",
        "prsubset", "111", "tendsto", "112", "inverse", "113", "sep", "114", "exp", "115",
        "factorial", "116", "divide", "118", "minus", "119", "power", "120", "rem", "121", "plus",
        "122", "times", "123", "max", "124", "min", "125", "gcd", "126", "root", "127", "ln", "128",
        "log", "129", "int", "130", "diff", "131", "partialdiff", "132", "sum", "134", "product",
        "135", "limit", "136", "sin", "137", "cos", "138", "tan", "139", "sec", "140", "csc", "141",
        "cot", "142", "sinh", "143", "cosh", "144", "tanh", "145", "sech", "146", "csch", "147",
        "coth", "148", "arcsin", "149", "arccos", "150", "arctan", "151", "moment", "152", "mean",
        "153", "sdev", "154", "variance", "155", "median", "156", "mode", "157", "selector", "158",
        "determinant", "159", "transpose", "160", "not", "161", "implies", "162", "and", "163",
        "or", "164", "xor", "165", "setdiff", "166", "union", "167", "intersect", "168", "ci",
        "169", "cn", "170", "apply", "171", "fn", "172", "lambda", "173", "interval", "174", "list",
        "175", "matrix", "176", "matrixrow", "177", "set", "178", "vector", "179", "condition",
        "180", "declare", "181", "reln", "182", "lowlimit", "183", "uplimit", "184", "bvar", "185",
        "degree", "186", "semantics", "187", "annotation", "188", "annotation-xml", "189",
        "quotient", "190", "compose", "191", "abs", "192", "conjugate", "193", "logbase", "194",
        "ident", "195", "forall", "196", "exists", "197", "neq", "198", "csymbol", "250",
        "integers", "251", "reals", "252", "rationals", "253", "naturalnumbers", "254", "complexes",
        "255", "primes", "256", "exponentiale", "257", "imaginaryi", "258", "notanumber", "259",
        "true", "260", "false", "261", "eulergamma", "262", "pi", "263", "emptyset", "264",
        "infinity", "265", "equivalent", "266", "approx", "267", "divergence", "268", "grad", "269",
        "curl", "270", "laplacian", "271", "card", "272", "lcm", "273", "arg", "274", "real", "275",
        "imaginary", "276", "vectorproduct", "277", "scalarproduct", "278", "outerproduct", "279",
        "arcsec", "290", "arccsc", "291", "arccot", "292", "arcsinh", "293", "arccosh", "294",
        "arctanh", "295", "arcsech", "296", "arccsch", "297", "arccoth", "298", "ceiling", "299",
        "floor", "300", "domain", "333", "codomain", "334", "image", "335", "domainofapplication",
        "336", "momentabout", "337", "factorof", "338", "cartesianproduct", "339", "piecewise",
        "340", "piece", "341", "otherwise", "342"
    };

    // operator text, id
    private static final String[] OPERATORS = {
        "\u2061", "171", "=", "101", "<", "102", "\u2264", "103", ">", "104", "\u2265", "105",
        "\u2209", "106", "\u2288", "107", "\u2284", "108", "\u2208", "109", "\u2286", "110",
        "\u2282", "111", "\u2192", "112", "\u2198", "112", "\u2197", "112", "\u2193", "112",
        "\u2191", "112", "!", "116", "\u00F7", "117", "/", "118", "-", "119", "\u2212", "119",
        "mod", "121", "+", "122", "\u2062", "123", "\u00D7", "123", "*", "123", "\u222B", "130",
        "d", "131", "\u2146", "131", "\u2202", "132", "\u2145", "133", "\u2211", "134", "\u220F",
        "135", "\u03C3", "154", "T", "160", "\u00AC", "161", "\u21D2", "162", "\u2227", "163",
        "\u2228", "164", "xor", "165", "\u2216", "166", "\u222A", "167", "\u2229", "168", "\u2218",
        "191", "\u2200", "196", "\u2203", "197", "\u2260", "198", "\u2261", "266", "\u2248", "267",
        "\u2207", "269", "\u211C", "275", "\u2111", "276", "\u2A2F", "277", "\u22C5", "278",
        "\u2297", "279", "\u2223", "338", "\u2204", "329", "\u226A", "301", "\u226B", "302",
        "\u223C", "303", "\u2243", "304", "\u2245", "305", "\u221D", "306", "\u22A5", "307",
        "\u2225", "308", "\u227A", "309", "\u227B", "310", "\u2AAF", "311", "\u2AB0", "312",
        "\u2287", "313", "\u2283", "314", "\u21D0", "315", "\u2190", "316", "\u2194", "317",
        "\u21A6", "318", "\u220B", "319", "\u00B1", "320", "\u2213", "321", "\u2295", "322",
        "\u2296", "323", "\u2299", "324", "\u21D4", "325", "\u226E", "326", "\u226F", "327",
        "\u2270", "328", "\u2226", "330", "\u2224", "331", "\u2271", "332"
    };

    // function name, id
    private static final String[] FUNCTIONS = {
        "exp", "115", "ln", "128", "log", "129", "max", "124", "min", "125", "gcd", "126", "lcm",
        "273", "det", "159", "arg", "274", "lim", "136", "id", "195", "sin", "137", "cos", "138",
        "tan", "139", "sec", "140", "csc", "141", "cot", "142", "sinh", "143", "cosh", "144",
        "tanh", "145", "sech", "146", "csch", "147", "coth", "148", "arcsin", "149", "arccos",
        "150", "arctan", "151", "arcsec", "290", "arccsc", "291", "arccot", "292", "arcsinh", "293",
        "arccosh", "294", "arctanh", "295", "arcsech", "296", "arccsch", "297", "arccoth", "298"
    };

    static {
        // An attribute's key is its index in ATTRIBUTE_NAMES. A short counter makes k match the
        // Short keys stored.
        for (short k = 0; k < AttributeConstants.ATTRIBUTE_NAMES.length; k++) {
            // Null entries are gaps in the name array and get no key. Hashtable refuses null keys,
            // so putting one would throw while the class loads.
            if (AttributeConstants.ATTRIBUTE_NAMES[k] != null)
                AttributeTypes.put(AttributeConstants.ATTRIBUTE_NAMES[k], new Short(k));
        }
        // Static fields are set in textual order, so this block runs after the three arrays exist.
        // Moved above them, it would pass null arrays to fill.
        fill(ELEMENTS, elementIds, elementNames);
        // No reverse table is kept for operators, because several texts share an id and could not
        // all map back.
        fill(OPERATORS, operatorIds, null);
        fill(FUNCTIONS, functionIds, null);
    }

    /**
     * Pairs must have even length, with a name at each even index and its id as decimal text after
     * it. An odd length throws ArrayIndexOutOfBoundsException on the last name.
     */
    private static void fill(String[] pairs, Hashtable ids, Hashtable names) {
        for (int i = 0; i < pairs.length; i += 2) {
            // "101" parses to 101. Text that is not a number in the short range throws
            // NumberFormatException, and class loading fails.
            Short id = Short.valueOf(pairs[i + 1]);
            // A name listed twice keeps the id of its last pair.
            ids.put(pairs[i], id);
            if (names != null)
                names.put(id, pairs[i]);
        }
    }

    private static short lookUp(Hashtable table, String key) {
        // A null key short-circuits to not found, because Hashtable.get would throw on null.
        Short id = (key == null) ? null : (Short) table.get(key);
        // -1 can mean not found because every id in the tables and every attribute index is zero
        // or more.
        return (id == null) ? -1 : id.shortValue();
    }

    /** Returns the key of the named attribute, or -1. */
    public static short getAttribute(String name) {
        // The match is exact, so the name must have the same case as its entry in ATTRIBUTE_NAMES.
        return lookUp(AttributeTypes, name);
    }

    /** Returns the id of the named element, or -1. */
    public static short getKeyword(String name) {
        // Looks only at element names: getKeyword("eq") is 101, but getKeyword("=") is -1.
        return lookUp(elementIds, name);
    }

    /** Returns the name of the element with this id, or null. */
    public static String getElementName(short id) {
        // new Short(id) finds the entry because Short compares by value. Ids from the other tables
        // also resolve: getElementName(getFunctionKeyword("lim")) gives "limit".
        return (String) elementNames.get(new Short(id));
    }

    /** Returns the id that an operator's text or a function's name stands for, or -1. */
    public static short getAnyKeyword(String text) {
        // The operator table is searched first.
        short id = lookUp(operatorIds, text);
        // Falls back to the function table only when the operator lookup failed. "mod" gives 121
        // from operators, and "sin" gives 137 from functions.
        return (id != -1) ? id : lookUp(functionIds, text);
    }

    /** Returns the id of the named function, or -1 when the name is no function. */
    public static short getFunctionKeyword(String name) {
        // Searches only functions: getFunctionKeyword("mod") is -1, though getAnyKeyword("mod") is
        // 121.
        return lookUp(functionIds, name);
    }
}
