/*
 * Builds the character table for a mathematical symbol font: the constructor fills charHash with
 * one SymChar per Character key, covering delimiters, modifiers, spaces, extension pieces and a
 * few other symbols. Every entry passes 0, a null String, the shared fntMeas value and
 * fontGRAPHICS as its last four arguments, so entries differ only in their first four numbers. All
 * 56 keys are distinct, so no put replaces an earlier one.
 */
package welmefen.symfonts;

import java.util.Hashtable;

/**
* Mathematical symbol font.  Define character mappings to MathML entities and some
* atypical attributes
* @see		SymFont
*/
public final class symm1 extends SymFont implements SymFontConstants
  // -----------------------------------------------------
{
  /**
   * Assigns a fresh table before any put, so after construction charHash holds exactly the entries
   * added here, whatever the superclass constructor left in it.
   */
  public symm1()  {
    charHash = new Hashtable();
	// Passed unchanged to every SymChar below; changing it changes all 56 entries at once.
	int fntMeas = 60;
    
    // Delimiters
    charHash.put(new Character('('), new SymChar(49, 11, 15, 16, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character(')'), new SymChar(49, 11, 15, 18, 0, (String)null, fntMeas, fontGRAPHICS));
    // '[' is the only delimiter whose first argument is 60; ']' and the floor and ceiling pairs
    // use 49.
    charHash.put(new Character('['), new SymChar(60, 11, 10, 11, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character(']'), new SymChar(49, 11, 10, 13, 0, (String)null, fntMeas, fontGRAPHICS));
    // The floor and ceiling pairs copy the values of ']' for the right-hand character (49, 11, 10,
    // 13) and use 49, 11, 10, 11 for the left-hand one.
    charHash.put(new Character('\u230a'), new SymChar(49, 11, 10, 11, 0, (String)null, fntMeas, fontGRAPHICS)); // lfloor -- 8970 &mathml.delim.lfloor;
    charHash.put(new Character('\u230b'), new SymChar(49, 11, 10, 13, 0, (String)null, fntMeas, fontGRAPHICS)); // rfloor -- 8971 &mathml.delim.rfloor;
    charHash.put(new Character('\u2308'), new SymChar(49, 11, 10, 11, 0, (String)null, fntMeas, fontGRAPHICS)); // lceil -- 8968 &mathml.delim.lceil;
    charHash.put(new Character('\u2309'), new SymChar(49, 11, 10, 13, 0, (String)null, fntMeas, fontGRAPHICS)); // rceil -- 8969 &mathml.delim.rceil;
    charHash.put(new Character('|'), new SymChar(50, 4, 8, 12, 0, (String)null, fntMeas, fontGRAPHICS));        // &mathml.delim.VerticalLine;
    // Shares its first two values with '|' but takes 16 and 21 instead of 8 and 12 for the next
    // two.
    charHash.put(new Character('\u2016'), new SymChar(50, 4, 16, 21, 0, (String)null, fntMeas, fontGRAPHICS));
    // Both braces get identical values, unlike the parentheses, which differ only in the fourth
    // argument (16 against 18).
    charHash.put(new Character('{'), new SymChar(24, 3, 6, 6, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('}'), new SymChar(24, 3, 6, 6, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\u2329'), new SymChar(49, 11, 13, 14, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\u232a'), new SymChar(49, 11, 13, 15, 0, (String)null, fntMeas, fontGRAPHICS));

    // Modifiers
    charHash.put(new Character('\uE1C0'), new SymChar(9, 13, 32, 36, 0, (String)null, fntMeas, fontGRAPHICS));    // Some modifiers
    charHash.put(new Character('\u00a8'), new SymChar(10, 10, 24, 27, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\u02d9'), new SymChar(10, 10, 10, 14, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('^'), new SymChar(14, 6, 26, 30, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\u00af'), new SymChar(4, 6, 32, 38, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\u2713'), new SymChar(9, 5, 32, 38, 0, (String)null, fntMeas, fontGRAPHICS));
    // The only entry outside the space group whose fourth argument (20) is smaller than its third
    // (30).
    charHash.put(new Character('\u221a'), new SymChar(75, 10, 30, 20, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\u02dc'), new SymChar(5, 8, 32, 38, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\uFE37'), new SymChar(10, 3, 40, 46, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\uFE38'), new SymChar(10, 3, 40, 46, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\u23B4'), new SymChar(11, 8, 40, 46, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\u23B5'), new SymChar(11, 8, 40, 46, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\uF001'), new SymChar(11, 8, 20, 24, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\uF000'), new SymChar(11, 8, 20, 24, 0, (String)null, fntMeas, fontGRAPHICS));
    
    // Spaces
    charHash.put(new Character('\u200A'), new SymChar(3, 0, 3, 3, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\u2009'), new SymChar(5, 0, 6, 6, 0, (String)null, fntMeas, fontGRAPHICS));	//	THINSPACE
    charHash.put(new Character('\u205F'), new SymChar(5, 0, 10, 10, 0, (String)null, fntMeas, fontGRAPHICS));	//	MEDIUMSPACE
    charHash.put(new Character('\uF365'), new SymChar(5, 0, 15, 15, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\u00A0'), new SymChar(5, 0, 20, 20, 0, (String)null, fntMeas, fontGRAPHICS));	//	&nbsp;
    charHash.put(new Character('\u2003'), new SymChar(5, 0, 20, 20, 0, (String)null, fntMeas, fontGRAPHICS));	//	&emsp;
    charHash.put(new Character('\uF380'), new SymChar(0, 0, -3, -3, 0, (String)null, fntMeas, fontGRAPHICS));	//	&negthinspace;
    charHash.put(new Character('\uF382'), new SymChar(0, 0, -6, -6, 0, (String)null, fntMeas, fontGRAPHICS));	//	&negnbsp;
    charHash.put(new Character('\uF383'), new SymChar(0, 0, -15, -15, 0, (String)null, fntMeas, fontGRAPHICS));	//	&negmedspace;
    charHash.put(new Character('\uF384'), new SymChar(0, 0, -30, -30, 0, (String)null, fntMeas, fontGRAPHICS));	//	&negemsp;
    charHash.put(new Character('\uF385'), new SymChar(0, 0, 0, 0, 0, (String)null, fntMeas, fontGRAPHICS));	//	&LineBreakingSpace;
    charHash.put(new Character('\uF386'), new SymChar(0, 0, 0, 0, 0, (String)null, fntMeas, fontGRAPHICS));	//	&LineBreakingHyphen;
    charHash.put(new Character('\uFEFF'), new SymChar(0, 0, 0, 0, 0, (String)null, fntMeas, fontGRAPHICS));	//	&ZeroWidthSpace;
    charHash.put(new Character('\uF388'), new SymChar(0, 0, 0, 0, 0, (String)null, fntMeas, fontGRAPHICS));	//	&new_line;
    charHash.put(new Character('\uF389'), new SymChar(0, 0, 0, 0, 0, (String)null, fntMeas, fontGRAPHICS));	//	&CancelKey;
    charHash.put(new Character('\u200B'), new SymChar(0, 0, 0, 0, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\u2062'), new SymChar(5, 0, 0, 0, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\u2061'), new SymChar(0, 0, 0, 0, 0, (String)null, fntMeas, fontGRAPHICS));

    // Extensions
    charHash.put(new Character('\uEFFE'), new SymChar(52, 0, 40, 45, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\uEFFA'), new SymChar(36, 8, 38, 38, 0, (String)null, fntMeas, fontGRAPHICS));
    // These three are the only entries in the table with a negative second argument (-10); they
    // share identical values.
    charHash.put(new Character('\uE190'), new SymChar(28, -10, 100, 105, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\uE192'), new SymChar(28, -10, 100, 105, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\uE194'), new SymChar(28, -10, 100, 105, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\uE191'), new SymChar(50, 20, 25, 30, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\uE193'), new SymChar(50, 20, 25, 30, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\uE195'), new SymChar(50, 20, 25, 30, 0, (String)null, fntMeas, fontGRAPHICS));
    
    // Other symbols
    charHash.put(new Character('\u2146'), new SymChar(0, 0, 1, 1, 0, (String)null, fntMeas, fontGRAPHICS));
    charHash.put(new Character('\u2145'), new SymChar(0, 0, 1, 1, 0, (String)null, fntMeas, fontGRAPHICS));    
  }//symm1
}//symm1
