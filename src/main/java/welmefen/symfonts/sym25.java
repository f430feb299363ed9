package welmefen.symfonts;

import java.util.Hashtable;

/**
* Symbol font block 25: the logical or.
* Each character is drawn from the text given with it, in a system font, scaled to its box.
* @see		SymFont
*/
public final class sym25 extends SymFont implements SymFontConstants
{
  public sym25()  {
    charHash = new Hashtable();
    int fntMeas = 60;

    charHash.put(new Character('\u2228'), new SymChar(36, 0, 44, 44, 0, "\u2228", fntMeas, fontIMAGE));	//	or
  }
}
