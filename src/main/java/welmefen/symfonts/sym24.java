package welmefen.symfonts;

import java.util.Hashtable;

/**
* Symbol font block 24: the coproduct.
* Each character is drawn from the text given with it, in a system font, scaled to its box.
* @see		SymFont
*/
public final class sym24 extends SymFont implements SymFontConstants
{
  public sym24()  {
    charHash = new Hashtable();
    int fntMeas = 60;

    charHash.put(new Character('\u2210'), new SymChar(44, 12, 48, 48, 0, "\u2210", fntMeas, fontIMAGE));	//	coprod
  }
}
