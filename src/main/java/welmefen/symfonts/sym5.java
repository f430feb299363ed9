package welmefen.symfonts;

import java.util.Hashtable;

/**
* Symbol font block 5: the operators drawn in text size.
* Each character is drawn from the text given with it, in a system font, scaled to its box.
* @see		SymFont
*/
public final class sym5 extends SymFont implements SymFontConstants
{
  public sym5()  {
    charHash = new Hashtable();
    int fntMeas = 60;

    charHash.put(new Character('\u002B'), new SymChar(38, 0, 50, 50, 0, "\u002B", fntMeas, fontIMAGE));	//	plus
    charHash.put(new Character('\u2212'), new SymChar(22, 0, 50, 50, 0, "\u2212", fntMeas, fontIMAGE));	//	minus
    charHash.put(new Character('\u003D'), new SymChar(28, 0, 50, 50, 0, "\u003D", fntMeas, fontIMAGE));	//	equals
    charHash.put(new Character('\u2227'), new SymChar(36, 0, 44, 44, 0, "\u2227", fntMeas, fontIMAGE));	//	and
    charHash.put(new Character('\u220F'), new SymChar(44, 12, 48, 48, 0, "\u220F", fntMeas, fontIMAGE));	//	prod
    charHash.put(new Character('\u2211'), new SymChar(44, 12, 43, 43, 0, "\u2211", fntMeas, fontIMAGE));	//	sum
    charHash.put(new Character('\u222B'), new SymChar(46, 11, 31, 31, 0, "\u222B", fntMeas, fontIMAGE));	//	int
    charHash.put(new Character('\u222C'), new SymChar(46, 11, 51, 51, 0, "\u222C", fntMeas, fontIMAGE));	//	Int
    charHash.put(new Character('\u222D'), new SymChar(46, 11, 71, 71, 0, "\u222D", fntMeas, fontIMAGE));	//	tint
    charHash.put(new Character('\u222E'), new SymChar(51, 9, 60, 60, 0, "\u222E", fntMeas, fontIMAGE));	//	conint
    charHash.put(new Character('\u2295'), new SymChar(38, 0, 50, 50, 0, "\u2295", fntMeas, fontIMAGE));	//	oplus
    charHash.put(new Character('\u2297'), new SymChar(38, 0, 50, 50, 0, "\u2297", fntMeas, fontIMAGE));	//	otimes
  }
}
