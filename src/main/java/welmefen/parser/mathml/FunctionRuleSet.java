/*
 * Turns presentation-MathML boxes for a function with a power or script into content boxes under
 * c_parent. getRuleMatch reads the integer power through getPower and picks a rule, and applyRule
 * sends it to one process method. Powers 0 to 4 become plain or composed copies of the function,
 * -1 an inverse, and -2 to -4 a composition of inverses. Any other MSubsup that is not an MSub is
 * kept whole as a scripted identifier. Each process method links the new content box and p_subtree
 * through cpeer and ppeer.
 */
package welmefen.parser.mathml;

import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;

/**
 * @see PrimaryRuleSet
 */
public class FunctionRuleSet extends P2CRuleSet
{
	public static void applyRule (int rule, Box p_subtree, ContentBox c_parent)
		throws P2CConverterException
	{
		// The rule numbers are the ones getRuleMatch hands out; any other value adds nothing to
		// c_parent.
		switch (rule)
		{
			case 1:
				processPower(p_subtree, c_parent);
				break;
			case 2:
				processInverse(p_subtree, c_parent);
				break;
			case 3:
				processInversePower(p_subtree, c_parent);
				break;
			case 4:
				processSymbolicPower(p_subtree, c_parent);
				break;
		}
	}

	public static int getRuleMatch (Box p_subtree)
		throws P2CConverterException
	{
		int rule = -1;

		// The three power ranges do not overlap, so at most one of the first three checks holds.
		// isSymbolicFunctionPower is reached only when the power is not an integer from -4 to 4,
		// for example a power of 5 or a symbol.
		if (isFunctionPower(p_subtree))
			rule = 1;
		else if (isInverseFunction(p_subtree))
			rule = 2;
		else if (isInverseFunctionPower(p_subtree))
			rule = 3;
		else if (isSymbolicFunctionPower(p_subtree))
			rule = 4;

		// A value of -1 makes processExpression fall back to PrimaryRuleSet.
		return rule;
	}


	/**
	 * Check if rule applies
	 * Check if a piece of MathML tree is supported power functions
	 */
	public static boolean isFunctionPower (Box p_subtree)
	{
		int pow;
		try
		{
			pow = getPower(p_subtree);
		}
		catch (NumberFormatException infe)
		{
			return false;
		}

		// Accepts powers 0, 1, 2, 3 and 4; a failed parse has already returned false above.
		if (pow >= 0 && pow < 5)
			return true;
		else
			return false;
	}


	/**
	 * @return boolean
	 */
	public static boolean isInverseFunction (Box p_subtree)
	{
		int pow;
		try
		{
			pow = getPower(p_subtree);
		}
		catch (NumberFormatException infe)
		{
			return false;
		}

		if (pow == -1)
			return true;
		else
			return false;
	}


	/**
	 * @return boolean
	 */
	public static boolean isInverseFunctionPower (Box p_subtree)
	{
		int pow;
		try
		{
			pow = getPower(p_subtree);
		}
		catch (NumberFormatException infe)
		{
			return false;
		}

		// Accepts only -2, -3 and -4; -1 is taken by isInverseFunction.
		if (pow < -1 && pow > -5)
			return true;
		else
			return false;
	}


	/**
	 * @return boolean
	 */
	public static boolean isSymbolicFunctionPower (Box p_subtree)
	{
		if (p_subtree instanceof MSubsup && !(p_subtree instanceof MSub))
			return true;
		else
			return false;
	}


	/**
	 * Process piece of MathML tree of supported power function
	 */
	private static void processPower (Box p_subtree, ContentBox c_parent)
		throws P2CConverterException
	{
		// use num to process power as composition
		int num = 0;
		try
		{
			// num stays 0 if getPower fails, which leads to the power-0 branch below.
			num = getPower(p_subtree);
		}
		catch (NumberFormatException infe)
		{}

		// For example, an MSup with num 3 gives apply(compose, f, f, f), with the base converted
		// three times in context 1.
		if (num > 1) // C^3==>apply/compose/C/C/C
		{
			ContentBox applybox = makeApplyBox(c_parent, p_subtree);

			ContentBox composebox = new ContentBox(applybox, (short) 191, 205);
			applybox.addChild(composebox);

			if (p_subtree instanceof MSup)
			{
				for (int i = 0; i < num; i++)
				{
					P2CConverter.processExpression(p_subtree.getChild(0), applybox, 1);
				}
			}

			else //p_subtree instance of MSub
			{
				// The identifier is built once and copied num times, so the peer link set on it
				// does not reach the copies that are added.
				ContentBox identifier = makeSubscriptedIdentifier(p_subtree, c_parent);
				for (int i = 0; i < num; i++)
				{
					applybox.addChild(identifier.getCopy());
				}
			}
		}
		else if (num == 1)
		{
			if (p_subtree instanceof MSup)
			{
				P2CConverter.processExpression(p_subtree.getChild(0), c_parent, 1);
			}
			else //p_subtree instance of MSub
			{
				c_parent.addChild(makeSubscriptedIdentifier(p_subtree, c_parent));
			}
		}
		else //num < 1 for restriction on processPower
		//always assume x^0 ==> 1
		{
			// Power 0 adds a single box of code 195 and sets no peer link.
			ContentBox id = new ContentBox(c_parent, (short) 195, 0);
			c_parent.addChild(id);
		}
	}


	/**
	 * Makes the identifier for a subscripted function: an MSub of copies of the base and the
	 * subscript, peered with p_subtree. The caller adds it where it belongs.
	 */
	private static ContentBox makeSubscriptedIdentifier (Box p_subtree, ContentBox c_parent)
	{
		ContentBox identifier = new ContentBox(c_parent, (short) 169, 0);
		p_subtree.cpeer = identifier;
		identifier.ppeer = p_subtree;
		identifier.empty = false;

		MSub fnbox = new MSub(identifier);
		fnbox.addChild(p_subtree.getChild(0).getCopy());
		fnbox.addChild(p_subtree.getChild(1).getCopy());
		identifier.addChild(fnbox);
		return identifier;
	}


	/**
	 * Process piece of MathML tree of inverse function
	 */
	private static void processInverse (Box p_subtree, ContentBox c_parent)
		throws P2CConverterException
	{
		ContentBox applybox = makeApplyBox(c_parent, p_subtree);

		ContentBox inversebox = new ContentBox(applybox, (short) 113, 203);
		applybox.addChild(inversebox);

		if (p_subtree instanceof MSup)
		{
			P2CConverter.processExpression(p_subtree.getChild(0), applybox, 1);
		}
		else //p_subtree instance of MSub
		{
			ContentBox identifier = makeSubscriptedIdentifier(p_subtree, c_parent);
			// Only a copy is added, so the cpeer link stays on the identifier that is not placed
			// in the tree.
			applybox.addChild(identifier.getCopy());
		}
	}


	/**
	 * Process piece of MathML tree of inverse power function
	 */
	private static void processInversePower (Box p_subtree, ContentBox c_parent)
		throws P2CConverterException
	{
		//use num to process power as the composition of inverse functions
		int num = 0;
		try
		{
			num = getPower(p_subtree);
		}
		catch (NumberFormatException infe)
		{}

		ContentBox inverseExpr = new ContentBox(c_parent, (short) 171, 0);

		ContentBox inverse = new ContentBox(inverseExpr, (short) 113, 203);
		inverseExpr.addChild(inverse);

		if (p_subtree instanceof MSup)
		{
			// No context is passed here, so the base is tried against PrimaryRuleSet only.
			P2CConverter.processExpression(p_subtree.getChild(0), inverseExpr);
		}
		else //p_subtree instance of MSub
		{
			ContentBox identifier = new ContentBox(inverseExpr, (short) 169, 0);
			identifier.empty = false;

			MSub fnbox = new MSub(identifier);
			fnbox.addChild(p_subtree.getChild(0).getCopy());
			fnbox.addChild(p_subtree.getChild(1).getCopy());
			identifier.addChild(fnbox);
			inverseExpr.addChild(identifier);
		}

		// For example, num -3 gives apply(compose, X, X, X), where X is a copy of the inverse
		// expression; only the apply box gets the peer link.
		if (num < -1)
		{
			ContentBox applybox = makeApplyBox(c_parent, p_subtree);

			ContentBox composebox = new ContentBox(applybox, (short) 191, 205);
			applybox.addChild(composebox);

			for (int i = 0; i < -num; i++)
			{
				applybox.addChild(inverseExpr.getCopy());
			}
		}
		else
		//c_parent is another content box
		{
			inverseExpr.ppeer = p_subtree;
			p_subtree.cpeer = inverseExpr;
			c_parent.addChild(inverseExpr);
		}
	}


	/**
	 * Process piece of MathML tree of symbolic power function
	 */
	private static void processSymbolicPower (Box p_subtree, ContentBox c_parent)
		throws P2CConverterException
	{
		ContentBox identifier = new ContentBox(c_parent, (short) 169, 0);
		p_subtree.cpeer = identifier;
		identifier.ppeer = p_subtree;
		identifier.empty = false;

		Box fnbox;
		if (p_subtree instanceof MSup)
		{
			fnbox = new MSup(identifier);
		}
		else if (p_subtree instanceof MSub)
		{
			fnbox = new MSub(identifier);
		}
		else
		{
			fnbox = new MSubsup(identifier);
		}
		// Copies three children, so p_subtree must have at least three children here.
		fnbox.addChild(p_subtree.getChild(0).getCopy());
		fnbox.addChild(p_subtree.getChild(1).getCopy());
		fnbox.addChild(p_subtree.getChild(2).getCopy());
		identifier.addChild(fnbox);

		c_parent.addChild(identifier);
	}


	/**
	 * @return int
	 *
	 * Returns number 'n' in a function raised to the power 'n'.
	 */
	static int getPower (Box p_subtree)
		throws NumberFormatException
	{
		if (p_subtree instanceof MSubsup)
		{
			Box script = p_subtree.getChild(2);

			// holder is scratch space: the script is converted into it only so that the result can
			// be read back.
			ContentBox holder = new ContentBox(p_subtree, (short) 171, 0);

			try
			{
				P2CConverter.processExpression(script.getCopy(), holder);
			}
			catch (P2CConverterException pce)
			{
				throw new NumberFormatException();
			}

			String digits = "";
			// Only one converted child is allowed. A cn gives its udata directly. An apply of
			// minus or plus on a cn gives a signed string, so a script of -2 yields "-2" and +3
			// yields "3". Any other child leaves digits empty, and parseInt then throws
			// NumberFormatException.
			if (holder.getNumChildren() != 1)
			{
				throw new NumberFormatException();
			}
			else
			{
				Box child = holder.getChild(0);
				if (child != null && child instanceof ContentBox && ((ContentBox)child).name.equals("cn"))
				{
					digits = child.udata;
				}
				else if (child != null && child instanceof ContentBox && ((ContentBox)child).name.equals("apply") && child.getNumChildren() == 2)
				{
					Box op = child.getChild(0);
					if ((op instanceof ContentBox) && ((((ContentBox)op).name.equals("minus")) || (((ContentBox)op).name.equals("plus"))))
					{
						if (((ContentBox)op).name.equals("minus"))
							digits += "-";
						Box number = child.getChild(1);
						if (number != null && number instanceof ContentBox && ((ContentBox)number).name.equals("cn"))
						{
							digits += number.udata;
						}
						else
						{
							throw new NumberFormatException();
						}
					}
					else
					{
						throw new NumberFormatException();
					}
				}
			}
			int num = Integer.parseInt(digits);
			return num;
		}
		// Boxes that are not MSubsup always throw, so every power check returns false for them.
		throw new NumberFormatException();
	}
}
