package welmefen.constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The operator dictionary: for each operator text and form, its spacing, stretching, fence and
 * limit properties and its precedence. Entries are keyed by the text for the infix form and by
 * "_pre_" or "_post_" plus the text for the prefix and postfix forms. The data is read from
 * operators.txt, a line per entry: the text as hex code points joined by '+', the form, the
 * precedence, lspace and rspace in eighteenths of an em, the fence type and the properties.
 * Spacing is kept in tenths of an em, as MO uses it.
 */
public class OperatorDictionary implements PropertyConstants, SemanticConstants {
    private static final Hashtable entries = new Hashtable(2200);

    /** the number of forms of each operator text */
    private static final Hashtable formCounts = new Hashtable(1100);

    static {
        InputStream in = OperatorDictionary.class.getResourceAsStream("operators.txt");
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line = r.readLine(); line != null; line = r.readLine())
                addEntry(line);
            r.close();
        } catch (IOException e) {
            System.out.println("Couldn't read the operator dictionary: " + e);
        }
    }

    private static void addEntry(String line) {
        StringTokenizer st = new StringTokenizer(line);
        StringBuffer text = new StringBuffer();
        StringTokenizer codes = new StringTokenizer(st.nextToken(), "+");
        while (codes.hasMoreTokens())
            text.append((char) Integer.parseInt(codes.nextToken(), 16));
        String form = st.nextToken();
        int precedence = Integer.parseInt(st.nextToken());
        int lspace18 = Integer.parseInt(st.nextToken());
        int rspace18 = Integer.parseInt(st.nextToken());
        int fencetype = Integer.parseInt(st.nextToken());
        String props = "," + st.nextToken() + ",";

        int flag = 0;
        if (props.indexOf(",largeop,") >= 0) flag |= FLAG_LARGE;
        if (props.indexOf(",stretchy,") >= 0) flag |= FLAG_STRETCHY;
        if (props.indexOf(",movablelimits,") >= 0) flag |= FLAG_MOVESCRIPTS;
        if (props.indexOf(",symmetric,") >= 0) flag |= FLAG_SYMMETRIC;
        if (props.indexOf(",accent,") >= 0) flag |= FLAG_ACCENT;
        boolean fence = props.indexOf(",fence,") >= 0;
        if (fence && !form.equals("postfix")) flag |= FLAG_L_FENCE;
        if (fence && !form.equals("prefix")) flag |= FLAG_R_FENCE;
        // Tight binary operators, such as '/', hold their operands close: MStyle avoids breaking
        // a line on either side of them.
        boolean binary = form.equals("infix") && !fence && props.indexOf(",separator,") < 0
                         && lspace18 + rspace18 > 0 && lspace18 + rspace18 <= 2;

        OperatorProperty op = new OperatorProperty(flag, toTenths(lspace18), toTenths(rspace18),
                                                   binary, precedence);
        op.fencetype = fencetype;

        String key = text.toString();
        Integer count = (Integer) formCounts.get(key);
        formCounts.put(key, new Integer(count == null ? 1 : count.intValue() + 1));
        if (form.equals("prefix"))
            key = "_pre_" + key;
        else if (form.equals("postfix"))
            key = "_post_" + key;
        entries.put(key, op);
    }

    /** Eighteenths of an em to the nearest tenth. */
    private static int toTenths(int eighteenths) {
        return (eighteenths * 10 + 9) / 18;
    }

    /**
     * Returns a copy of the properties for a key, falling back from a missing prefix or postfix
     * form to the infix, postfix and prefix forms of the same text, and to plain spacing for an
     * operator the dictionary does not hold. Never null.
     */
    public static OperatorProperty lookUp(String key) {
        OperatorProperty op = simpleLookUp(key);
        if (op == null) {
            String text = key;
            if (key.startsWith("_pre_"))
                text = key.substring(5);
            else if (key.startsWith("_post_"))
                text = key.substring(6);
            op = simpleLookUp(text);
            if (op == null)
                op = simpleLookUp("_post_" + text);
            if (op == null)
                op = simpleLookUp("_pre_" + text);
        }
        return (op == null) ? new OperatorProperty(0, 3, 3) : op.copy();
    }

    /** Returns the dictionary entry for exactly this key, or null. */
    public static OperatorProperty simpleLookUp(String key) {
        return (OperatorProperty) entries.get(key);
    }

    /** Returns the infix entry for a one-character operator, or null. */
    public static OperatorProperty simpleLookUp(char c) {
        return simpleLookUp(String.valueOf(c));
    }

    /**
     * Returns the forms of an operator text, or null when it is no operator. The property is a
     * copy that keeps the fence type.
     */
    public static OperatorFormInfo formLookUp(String text) {
        Integer count = (Integer) formCounts.get(text);
        if (count == null)
            return null;
        int form = FORM_INFIX;
        OperatorProperty op = simpleLookUp(text);
        if (op == null) {
            form = FORM_PREFIX;
            op = simpleLookUp("_pre_" + text);
        }
        if (op == null) {
            form = FORM_POSTFIX;
            op = simpleLookUp("_post_" + text);
        }
        OperatorProperty copy = op.copy();
        copy.fencetype = op.fencetype;
        return new OperatorFormInfo(count.intValue(), count.intValue() == 1 ? form : FORM_UNKNOWN, copy);
    }

    public static boolean isMultiForm(String text) {
        Integer count = (Integer) formCounts.get(text);
        return count != null && count.intValue() > 1;
    }

    public static boolean isOperator(String text) {
        return formCounts.containsKey(text);
    }
}
