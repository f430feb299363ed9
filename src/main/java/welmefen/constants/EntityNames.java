package welmefen.constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The named characters: the MathML entity names, the TeX-style names webtex writes as entities
 * and the names of this program's own private-use characters (line breaking marks, negative
 * spaces, stretchy accents). The table is read from entities.txt, one "name hex" pair a line;
 * the first name listed for a character is the one getEntityName gives. Mathematical Fraktur,
 * script and double-struck letters are kept at U+E000 plus their offset in plane 1, as the fonts
 * code expects.
 */
public class EntityNames {
    /** what get returns for a name it does not know */
    public static final char UNKNOWN = '\ueffe';

    private static final Hashtable chars = new Hashtable(2400);
    private static final Hashtable names = new Hashtable(2400);

    static {
        InputStream in = EntityNames.class.getResourceAsStream("entities.txt");
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                StringTokenizer st = new StringTokenizer(line);
                String name = st.nextToken();
                Character c = new Character((char) Integer.parseInt(st.nextToken(), 16));
                chars.put(name, c);
                if (!names.containsKey(c))
                    names.put(c, name);
            }
            r.close();
        } catch (IOException e) {
            System.out.println("Couldn't read the entity names: " + e);
        }
    }

    /**
     * Returns the character of an entity, given without '&' and ';': a name, "#xHHHH" or "#NNN";
     * a single character stands for itself. Unknown names give UNKNOWN.
     */
    public static char get(String name) {
        if (name.length() == 1)
            return name.charAt(0);
        try {
            if (name.startsWith("#x") || name.startsWith("#X"))
                return (char) Integer.parseInt(name.substring(2), 16);
            if (name.startsWith("#"))
                return (char) Integer.parseInt(name.substring(1));
        } catch (NumberFormatException e) {
            return UNKNOWN;
        }
        Character c = (Character) chars.get(name);
        return (c == null) ? UNKNOWN : c.charValue();
    }

    /** Returns the entity name of a character, or null if it has none. */
    public static String getEntityName(char c) {
        return (String) names.get(new Character(c));
    }
}
