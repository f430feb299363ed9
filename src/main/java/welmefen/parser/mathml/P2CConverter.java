package welmefen.parser.mathml;

import welmefen.app.Equation;
import welmefen.constants.TNormalizationException;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MStyle;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.Normalizer;

/**
 * This class does P2C recognition, then gives it to abstract trees.
 */

public class P2CConverter implements P2CRuleConstants
{
	/**
	 * The order matters: layout builds the box tree, Normalizer reshapes it, and only then is it
	 * converted.
	 */
	public static void validateSyntax (Equation eq)
		throws TNormalizationException, P2CConverterException
	{
		eq.root.layout(); //box tree

		Normalizer.normalize(eq.root); //normalize

		convert(eq.root, eq.markupRoot); //do the conversion
	}


	/**
	 * Converts MathML tree one box node at a time.
	 */
	public static void convert (Box p_tree, ContentBox c_tree)
		throws P2CConverterException
	{
		// Clearing c_tree keeps repeated conversions from stacking up; working on a copy means the
		// removal below never changes p_tree.
		while (c_tree.children.size() > 0)
		{
			c_tree.removeChild();
		}
		Box p_tree_new = p_tree.getCopy();

		removeSpacelikeElement(p_tree_new);
		processExpression(p_tree_new, c_tree);
	}


	/**
	 * Can set context to 0 (unknown).
	 */
	public static void processExpression (Box p_subtree, ContentBox c_parent)
		throws P2CConverterException //convertError
	{
		processExpression(p_subtree, c_parent, 0);
	}


	/**
	 * @param p_subtree is presentation subtree of MathML
	 * @param c_parent is content parent of MathML
	 * @param context 1 to try the function rules first
	 */
	public static void processExpression (Box p_subtree, ContentBox c_parent, int context)
		throws P2CConverterException //convertError
	{
		int rule = -1;
		P2CRuleSet contextRuleSet = null;

		if (p_subtree.isSpaceLike())
		{
			return;
		}

		// Function rules are tried only in context 1; when none matches, rule stays -1 and the
		// primary rules get a turn.
		if (context == 1)
		{
			rule = FunctionRuleSet.getRuleMatch(p_subtree);
			if (rule != -1)
			{
				FunctionRuleSet.applyRule(rule, p_subtree, c_parent);
			}
		}

		if (rule == -1)
		{
			// Do PrimaryRuleSet.
			rule = PrimaryRuleSet.getRuleMatch(p_subtree);
			if (rule != -1)
			{
				PrimaryRuleSet.applyRule(rule, p_subtree, c_parent);
			}
		}

		if (rule == -1)
		{
			// The exact class name is checked, so only a plain Box (not a subclass), MStyle, MTr
			// or MTd acts as a transparent row. Its children convert in order into the same
			// parent, skipping spaces, fences and commas.
			if (p_subtree.getClass().getName().equals("welmefen.schema.Box") ||
				p_subtree instanceof MStyle || p_subtree instanceof MTr ||
				p_subtree instanceof MTd)
			{
				for (int i = 0; i < p_subtree.getNumChildren(); i++)
				{
					Box child = p_subtree.getChild(i);
					if (child.isSpaceLike()
						|| child.isLFence()
						|| child.isRFence()
						|| child.isAFence()
					)
						continue;
					if (child.adata.equals(","))
						continue;
					processExpression(child, c_parent);
				}
			}
			else if (p_subtree instanceof MTable)
			{
				throw new P2CConverterException("Ambiguous matrix", p_subtree);
			}
			else
			{
				throw new P2CConverterException("Malformed expression", p_subtree);
			}
		}
	}


	/**
	 * Removes space-like elements and non-condition <mtext> elements.
	 */
	public static void removeSpacelikeElement (Box p_tree)
	{
		if (p_tree instanceof MText)
		{
			if (!((MText)p_tree).isConditionKeyword())
			{
				p_tree.getParent().removeChildAt(p_tree.getBoxID());
			}
		}
		else if (p_tree.isSpaceLike())
		{
			p_tree.getParent().removeChildAt(p_tree.getBoxID());
		}

		// Children are visited from last to first so that removing one does not shift the ones
		// still to be visited.
		for (int i = p_tree.getNumChildren() - 1; i >= 0; i--)
		{
			removeSpacelikeElement(p_tree.getChild(i));
		}
	}
}
