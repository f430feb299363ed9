package welmefen.symfonts;

import java.util.Hashtable;

/**
* Symbol font block 6: the centred dot.
* Each character is drawn from the text given with it, in a system font, scaled to its box.
* @see		SymFont
*/
public final class sym6 extends SymFont implements SymFontConstants
{
  public sym6()  {
    charHash = new Hashtable();
    int fntMeas = 60;

    charHash.put(new Character('\u22C5'), new SymChar(25, 0, 21, 21, 0, "\u22C5", fntMeas, fontIMAGE));	//	sdot
  }
}
