package welmefen.constants;

import welmefen.fonts.ExtendedChar;
import welmefen.symfonts.symm1;

/**
 * Chooses the font block a character is drawn from: -1 for the characters that symm1 draws with
 * line graphics (fences, accents, radicals, spaces and the program's private-use marks), 1 for
 * the mathematical Fraktur, script and double-struck letters kept at U+E400 to U+E7FF (symfonts
 * sym1), 5 for the minus sign, drawn from sym5 as MO draws it (MFrac and MStyle take the math
 * axis from its ascent), and 0, the system font, for everything else.
 */
public class FontMapper {
    private static final symm1 graphics = new symm1();

    /** Returns a new ExtendedChar for c; callers may change it. */
    public static ExtendedChar get(char c) {
        if (graphics.hasChar(c))
            return new ExtendedChar(c, -1);
        if (c >= '\uE400' && c <= '\uE7FF')
            return new ExtendedChar(c, 1);
        if (c == '\u2212')
            return new ExtendedChar(c, 5);
        return new ExtendedChar(c, 0);
    }
}
