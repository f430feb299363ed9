package welmefen.symfonts;

import java.util.Hashtable;

/**
* Symbol font block 13: the large or and circled dot.
* Each character is drawn from the text given with it, in a system font, scaled to its box.
* @see		SymFont
*/
public final class sym13 extends SymFont implements SymFontConstants
{
  public sym13()  {
    charHash = new Hashtable();
    int fntMeas = 60;

    charHash.put(new Character('\u22C1'), new SymChar(65, 18, 74, 74, 0, "\u22C1", fntMeas, fontIMAGE));	//	xvee
    charHash.put(new Character('\uE299'), new SymChar(57, 0, 75, 75, 0, "\u2299", fntMeas, fontIMAGE));	//	large odot
    charHash.put(new Character('\u2299'), new SymChar(38, 0, 50, 50, 0, "\u2299", fntMeas, fontIMAGE));	//	odot
  }
}
