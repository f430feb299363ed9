/*
 * Checks EntityNames lookups by name, by hex and decimal references and by single characters, the
 * private-use characters the fonts use, and that every name getEntityName gives maps back to its
 * character.
 */
package welmefen.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EntityNamesTest {
    @Test
    public void namesNumericReferencesAndSingleCharacters() {
        assertEquals('\u03B1', EntityNames.get("alpha"));
        assertEquals('\u2264', EntityNames.get("leq"));
        assertEquals('\u221E', EntityNames.get("infty"));
        assertEquals('\u2061', EntityNames.get("ApplyFunction"));
        assertEquals('\u03B1', EntityNames.get("#x3B1"));
        assertEquals('\u03B1', EntityNames.get("#945"));
        assertEquals('x', EntityNames.get("x"));
        // An unknown name and a malformed hex reference both give the same fallback character
        // rather than throwing.
        assertEquals('\ueffe', EntityNames.get("nosuchname"));
        assertEquals('\ueffe', EntityNames.get("#xZZ"));
    }

    @Test
    public void privateUseCharactersMatchTheFontsAndConvertFont() {
        assertEquals('\uFE37', EntityNames.get("cub"));
        assertEquals('\uF385', EntityNames.get("NewLine"));
        assertEquals('\uFEFF', EntityNames.get("ZeroWidthSpace"));
        // webtex's convertFont moves 'R' to U+E000 + (1D549 - 1D000), a letter Unicode keeps at U+211D
        assertEquals((char) ('R' + 58615), EntityNames.get("Ropf"));
        assertEquals((char) ('g' + 58557), EntityNames.get("gfr"));
    }

    @Test
    public void entityNameRoundTrips() {
        // The strict bound stops before U+FFFF because incrementing a char there would wrap to 0
        // and never end; characters with no name are skipped, and plain ASCII such as 'a' has
        // none.
        for (char c = 127; c < 0xFFFF; c++) {
            String name = EntityNames.getEntityName(c);
            if (name != null)
                assertEquals(name, c, EntityNames.get(name));
        }
        assertNull(EntityNames.getEntityName('a'));
    }
}
