package welmefen.parser.mathml;

import welmefen.constants.AttributeConstants;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MRow;

/**
 * This class is P2C rule set.
 */

public abstract class P2CRuleSet implements AttributeConstants, MathMLConstants, P2CRuleConstants
{
	/**
	 * Follows the first child down to a box
	 * without children.
	 */
	protected static Box findLeftMostTerminal (Box startbox)
	{
		Box terminal = startbox;

		while (terminal.getNumChildren() > 0)
		// Note that MSubsups go through this spot too
		{ // while
			terminal = terminal.getChild(0);
		} // while

		return terminal;
	} // findLeftMostTerminal


	/**
	 * Follows the last child down to a box
	 * without children.
	 */
	protected static Box findRightMostTerminal (Box startbox)
	{
		Box terminal = startbox;

		// Operate with the assumption that if
		// a Box has any children then it has
		// a 'children' vector.
		//
		while (terminal.children != null &&
			terminal.children.size() > 0)
		{ // while
			// children is a Vector of Boxes; the last one is the rightmost.
			terminal = (Box)(terminal.children.lastElement());
		} // while

		return terminal;
	}


	/**
	 * Input is a MathML box.  If it is an MRow, it
	 * recurses to delete any level of nested MRows.
	 * If it isn't an MRow, or this MRow contains
	 * something other than another MRow, we return
	 * the input MRow.
	 * If the box consists of nested MRows, they will
	 * be removed and the contained box will be returned.
	 *
	 * @param startbox a Box in PresentationML
	 */
	protected static Box removeNestedMRows (Box startbox)
	{
		// Example: MRow(MRow(MRow(mi))) returns the innermost MRow, not mi; a row with zero or
		// several children is returned as is.
		if (!(startbox instanceof MRow))
			return startbox;

		int nchildren = startbox.getNumChildren();

		// Cases where ok to remove
		//
		if (nchildren != 1)
			return startbox;

		if (startbox.getChild(0) instanceof MRow)
		{
			return removeNestedMRows(startbox.getChild(0));
		}

		return startbox;
	}


	/**
	 * If the subtree is f(a,b), p_subtree=f, then subtree f
	 * will be the function, and (a,b) will be the arguments
	 * needed to evaluate.
	 *
	 * @return ContentBox
	 */
	protected static ContentBox makeApplyBox (ContentBox parent, Box p_peer)
	{
		// The apply box is attached to parent before it is returned, and its peer links are set in
		// both directions.
		ContentBox applybox = new ContentBox(parent, (short) 171, 0);

		parent.addChild(applybox);
		applybox.ppeer = p_peer;
		p_peer.cpeer = applybox;
		return applybox;
	}


	/**
	 * @param s error message
	 * @param b referred Box
	 */
	public static void convertError (String s, Box b)
		throws P2CConverterException
	{
		// Always throws; it never returns normally.
		throw new P2CConverterException(s, b);
	}
}
