package welmefen.symfonts;

import java.util.Hashtable;

/**
* Symbol font block 4: the set operators.
* Each character is drawn from the text given with it, in a system font, scaled to its box.
* @see		SymFont
*/
public final class sym4 extends SymFont implements SymFontConstants
{
  public sym4()  {
    charHash = new Hashtable();
    int fntMeas = 60;

    charHash.put(new Character('\u2229'), new SymChar(38, 0, 50, 50, 0, "\u2229", fntMeas, fontIMAGE));	//	cap
    charHash.put(new Character('\u222A'), new SymChar(37, 1, 50, 50, 0, "\u222A", fntMeas, fontIMAGE));	//	cup
  }
}
