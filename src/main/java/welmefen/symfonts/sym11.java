package welmefen.symfonts;

import java.util.Hashtable;

/**
* Symbol font block 11: the large operators of display style.
* Each character is drawn from the text given with it, in a system font, scaled to its box.
* @see		SymFont
*/
public final class sym11 extends SymFont implements SymFontConstants
{
  public sym11()  {
    charHash = new Hashtable();
    int fntMeas = 60;

    charHash.put(new Character('\uE20F'), new SymChar(65, 18, 72, 72, 0, "\u220F", fntMeas, fontIMAGE));	//	large prod
    charHash.put(new Character('\uE210'), new SymChar(65, 18, 72, 72, 0, "\u2210", fntMeas, fontIMAGE));	//	large coprod
    charHash.put(new Character('\uE211'), new SymChar(65, 18, 65, 65, 0, "\u2211", fntMeas, fontIMAGE));	//	large sum
    charHash.put(new Character('\u22C0'), new SymChar(65, 18, 74, 74, 0, "\u22C0", fntMeas, fontIMAGE));	//	xwedge
    charHash.put(new Character('\u22C2'), new SymChar(65, 18, 74, 74, 0, "\u22C2", fntMeas, fontIMAGE));	//	xcap
    charHash.put(new Character('\u22C3'), new SymChar(65, 18, 74, 74, 0, "\u22C3", fntMeas, fontIMAGE));	//	xcup
    charHash.put(new Character('\uE22B'), new SymChar(91, 22, 62, 62, 0, "\u222B", fntMeas, fontIMAGE));	//	large int
    charHash.put(new Character('\uE22C'), new SymChar(91, 22, 102, 102, 0, "\u222C", fntMeas, fontIMAGE));	//	large Int
    charHash.put(new Character('\uE22D'), new SymChar(91, 22, 142, 142, 0, "\u222D", fntMeas, fontIMAGE));	//	large tint
    charHash.put(new Character('\uE22E'), new SymChar(101, 17, 120, 120, 0, "\u222E", fntMeas, fontIMAGE));	//	large conint
    charHash.put(new Character('\uE295'), new SymChar(57, 0, 75, 75, 0, "\u2295", fntMeas, fontIMAGE));	//	large oplus
    charHash.put(new Character('\uE997'), new SymChar(57, 0, 75, 75, 0, "\u2297", fntMeas, fontIMAGE));	//	large otimes
  }
}
