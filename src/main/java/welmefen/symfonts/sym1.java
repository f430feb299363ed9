package welmefen.symfonts;

import java.util.Hashtable;

/**
* Symbol font block 1: the mathematical script, Fraktur and double-struck letters, which the
* program keeps at U+E000 plus their offset in Unicode plane 1 (U+1D49C to U+1D56B). Each is
* drawn from its plane-1 character in a system font.
* @see		SymFont
*/
public final class sym1 extends SymFont implements SymFontConstants
{
  public sym1()  {
    charHash = new Hashtable();
    int fntMeas = 60;

    // script 1D49C, Fraktur 1D504 and double-struck 1D538 capitals, each followed by the small
    // letters 26 places on
    int[] alphabets = {0x1D49C, 0x1D504, 0x1D538};
    // the letters Unicode keeps in the Letterlike Symbols block, leaving holes in plane 1
    String holes = "\u212C\u2130\u2131\u210B\u2110\u2112\u2133\u211B\u212F\u210A\u2134"
                 + "\u212D\u210C\u2111\u211C\u2128\u2102\u210D\u2115\u2119\u211A\u211D\u2124";
    int[] holeCodes = {0x1D49D, 0x1D4A0, 0x1D4A1, 0x1D4A3, 0x1D4A4, 0x1D4A7, 0x1D4A8, 0x1D4AD, 0x1D4BA,
                       0x1D4BC, 0x1D4C4, 0x1D506, 0x1D50B, 0x1D50C, 0x1D515, 0x1D51D, 0x1D53A, 0x1D53F,
                       0x1D545, 0x1D547, 0x1D548, 0x1D549, 0x1D551};
    for (int i = 0; i < alphabets.length; i++) {
      for (int k = 0; k < 52; k++) {
        int cp = alphabets[i] + k;
        String text = new String(Character.toChars(cp));
        for (int j = 0; j < holeCodes.length; j++)
          if (holeCodes[j] == cp)
            text = holes.substring(j, j + 1);
        charHash.put(new Character((char) (cp - 0x1D000 + 0xE000)),
                     new SymChar(44, 14, 44, 44, 0, text, fntMeas, fontIMAGE));
      }
    }
  }
}
