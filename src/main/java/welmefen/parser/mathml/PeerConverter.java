/*
 * Converts a content MathML tree made of Box nodes into presentation boxes, one node at a time and
 * in place. makeEquiv switches on a node's type code. It either installs a token through
 * install_MO, install_MI or install_token, builds a small presentation structure itself, or passes
 * apply nodes to process_apply, which switches again on the type of the operator in child 0. Each
 * builder pairs its replacement with the content node through makePeerPair, which reparents the
 * original's children and links cpeer and ppeer both ways, then puts the replacement into the
 * parent at orig.box_id with setChild. Shared helpers rearrange child lists (copyChildren,
 * addParens, addFences, addBraces, distributeOp). needsFence and getOperatorPrecedence decide when
 * a nested apply is wrapped in parentheses.
 */
package welmefen.parser.mathml;

import welmefen.constants.AttributeConstants;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MSqrt;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;

/**
 * Only static helpers and no instance state, so the conversion routines share nothing except the
 * box trees passed to them.
 */
public class PeerConverter implements MathMLConstants, AttributeConstants {

	/**
	 * Turns the children of b into an angle-bracket list, each child raised to degree when one is
	 * given, and then makes that list b's only child. When momentabout is given, the list is
	 * subscripted with it. For example, children X, Y with degree 2 become ⟨X^2, Y^2⟩. The method
	 * reads child 0, so b must have at least one child.
	 */
	static final void install_moment(Box b, Box degree, Box momentabout) {
		MRow args = new MRow(b);
		MO op = null;
		// The count is taken before the loops because each step removes child 0 from b and the
		// count shrinks as the list is built.
		int nc = b.getNumChildren();

		// Left angled bracket
		op = new MO(args);
		// Attribute key 7 is set to "false" on both angle brackets; the conjugate bar in
		// process_apply sets the same key to "true".
		op.setAttributeByKey((short) 7, "false");
		op.addData("&langle;");
		args.addChild(op);

		if (degree == null) {
			//Get the first child
			args.addChild(b.removeChildAt(0));
			// Runs nc-1 times, each time taking the new child 0, so b is empty afterwards; for nc
			// = 3 the list grows to ⟨ a , b , c before the closing bracket.
			for (int i=1; i < nc; i++) {
				op = new MO(args);
				op.addData(",");
				args.addChild(op);
				args.addChild(b.removeChildAt(0));
			}
		}
		else {
			//Get the first child
			MSup tmp = new MSup(args);
			// Every MSup built here gets the same degree box as its exponent.
			tmp.addChild(b.removeChildAt(0));
			tmp.addChild(degree);
			args.addChild(tmp);
			for (int i=1; i < nc; i++) {
				op = new MO(args);
				op.addData(",");
				args.addChild(op);
				tmp = new MSup(args);
				tmp.addChild(b.removeChildAt(0));
				tmp.addChild(degree);
				args.addChild(tmp);
			}
		}

		//Right angled bracket
		op = new MO(args);
		op.setAttributeByKey((short) 7, "false");
		op.addData("&rangle;");
		args.addChild(op);

		//If present, add the momentabout
		if (momentabout != null) {
			// b has no children left at this point, so the subscripted list becomes its single
			// child.
			MSub tmp = new MSub(b);
			tmp.addChild(args);
			tmp.addChild(momentabout);
			b.addChild(tmp);
		}
		else
			b.addChild(args);
	}

	/**
	 * Builds the presentation of a derivative apply: the operator is child 0, followed by bvar and
	 * degree qualifiers and the expression. The result row replaces orig in its parent. There are
	 * three shapes: a prime on a lone function, a D with a subscript list for type 132, or a
	 * Leibniz fraction from getDSymbol followed by the expression.
	 */
	static final void install_diff(ContentBox orig, int type) {
		Box tmp = null;
		Box totalDegree = null;
		int n = orig.getNumChildren();
		// Pairs of slots: index 2k holds the variable of the k-th bvar and 2k+1 its degree or
		// null. Since there are at most n-1 bvars, 2n slots are always enough.
		Box qualifiers[] = new Box[2 * n];
		Box parent = orig.getParent();
		Box repl = new MRow(parent);
		PeerConverter.makePeerPair(orig, repl);

		/* Check if it's a functional diff */
		if (n==2) {
			// With exactly one argument after the operator, whatever the type, the result is that
			// argument with a prime superscript, e.g. apply(op, f) gives f′. The method returns
			// before any bvar scanning.
			tmp = new MSup(repl);
			tmp.addChild(orig.getChild(1));
			MO prime = new MO(tmp);
			prime.addData("&prime;");
			tmp.addChild(prime);
			repl.addChild(tmp);

			parent.setChild(repl,orig.box_id);
			return;
		}
		/* Partial diff over a list of variable indices */
		else if (type == 132 &&
				orig.getChild(1).cpeer.name.equals("list")) {
			// The subscript takes the list box's children from index 1 to count-2, skipping its
			// first and last children. A list already converted by makeEquiv has the shape
			// bracket, row, bracket, so only the inner row is taken.
			MSub symbol = new MSub(repl);
			MO base = new MO(symbol);
			base.addData("&CapitalDifferentialD;");
			symbol.addChild(base);

			MRow sub = new MRow(symbol);
			for (int i=1; i < orig.getChild(1).getNumChildren() - 1 ; i++) {
				sub.addChild( orig.getChild(1).getChild(i) );
			}
			symbol.addChild(sub);
			repl.addChild(symbol);
			MText space = new MText(repl);
			space.addData("&ThinSpace;");
			repl.addChild(space);
			repl.addChild(orig.getChild(n-1));
			parent.setChild(repl,orig.box_id);
			return;
		}

		/* Collect the bvar's with their degrees, and an optional total degree. */
		int j=1;
		int nbvar=0;
		// Scan trace for children [op, bvar(x, degree 2), bvar(y), f] with n = 4. In the first
		// pass x goes to slot 0 and its degree to slot 1. The second pass puts y in slot 2. The
		// third pass reads f, finds no bvar, and exits with nbvar = 2. A degree child that
		// directly follows a bvar becomes the total degree.
		while (j < n) {
			do {
				tmp = orig.getChild(j);
				j = j + 1;
			} while ( !tmp.cpeer.name.equals("bvar") && (j < n) );
			if (tmp.cpeer.name.equals("bvar")) {
				qualifiers[2*nbvar] = tmp.getChild(0);
				nbvar = nbvar + 1;
				if ((tmp.getNumChildren() > 1) &&
						(tmp.getChild(1).cpeer.name.equals("degree")) ) {
					// After the increment, 2*nbvar-1 equals the old 2*nbvar+1, which is the degree
					// slot of the bvar just stored.
					qualifiers[2*nbvar - 1] = tmp.getChild(1);
				}
			}
			// Only a degree standing on its own between bvars counts as the total degree; j skips
			// over it so the next pass does not take it for a bvar.
			if (j < n) {
				tmp = orig.getChild(j);
				if (tmp.cpeer.name.equals("degree")) {
					totalDegree = tmp;
					j = j + 1;
				}
			}
		}
		// getDSymbol builds the d^n over dx fraction from the collected pairs; the thin space that
		// follows separates it from the differentiated expression.
		repl.addChild(getDSymbol(repl,qualifiers,totalDegree,nbvar,type));
		MText tmp2 = new MText(repl);
		tmp2.addData("&ThinSpace;");
		repl.addChild(tmp2);

		// When child 1 is a qualifier the expression is taken to be the last child; otherwise
		// child 1 itself is the expression.
		if (orig.getChild(1).cpeer.name.equals("bvar") ||
				orig.getChild(1).cpeer.name.equals("list")) {
			repl.addChild( orig.getChild(n-1) );
			orig.getChild(n-1).setParent(repl);
		}
		else {
			repl.addChild( orig.getChild(1) );
			orig.getChild(1).setParent(repl);
		}

		parent.setChild(repl,orig.box_id);
	}

	/**
	 * Lays out a quantifier apply as a row [prefix, text, assertion]. The prefix holds the
	 * operator, the bound variables joined by commas, and an optional bar plus condition. The text
	 * is " , then " for forall and " , for which " for exists. For example, forall with bvar x,
	 * condition c and assertion P gives ∀ x ∣ c , then P. The whole row is fenced when fence_me is
	 * set.
	 */
	static final void install_forall_exists(Box parent, ContentBox orig, String op, boolean fence_me) throws PeerException {
		Box var;
		Box tmp;
		Box repl = new MRow(parent);
		PeerConverter.makePeerPair(orig, repl);
		// repl starts with all of orig's children, operator at index 0, so the scan below can work
		// on repl alone.
		PeerConverter.copyChildren(orig, repl, 0, -1);

		/* Go through repl, look for "bvar"'s and group them together into one
		 * MRow. */
		int i = 1;
		MRow bvarmrow = new MRow(repl);

		// Removing at index i lets the next child slide into i, so i never advances; the loop ends
		// at the first child that is not a bvar. A comma follows every variable except the last
		// bvar in the run.
		while ((i < repl.getNumChildren()) &&
				(repl.getChild(i).cpeer.name.equals("bvar")) ) {
			if ( (i < repl.getNumChildren() - 1) &&
					(repl.getChild(i+1).cpeer.name.equals("bvar")) ) {
				var = repl.removeChildAt(i);
				// A bvar that became an MRow contributes only its first child, so the variable
				// sits directly in the comma list.
				if (var instanceof MRow)
					var = var.getChild(0);
				bvarmrow.addChild(var);
				tmp = new MO(bvarmrow);
				tmp.addData(",");
				bvarmrow.addChild(tmp);
			}
			else {
				var = repl.removeChildAt(i);
				if (var instanceof MRow)
					var = var.getChild(0);
				bvarmrow.addChild(var);
			}
		}
		// The grouped variables go back right after the operator at index 1, even when no bvar was
		// found, in which case the group is empty.
		repl.insertChildAt(bvarmrow,1);

		/* Put in the "|" between the bvars and the predicates if the next
	     piece is a condition */
		ContentBox second_last_peer = repl.getChild(repl.getNumChildren() - 2).cpeer;
		// The bar is inserted just before the second-to-last child, so it separates the variables
		// from the condition and leaves the assertion last.
		if (second_last_peer != null &&
				second_last_peer.name.equals("condition")) {
			tmp = new MO(repl);
			tmp.addData("&mid;");
			repl.insertChildAt(tmp, repl.getNumChildren()-2);
		}

		/* Put in "for which" or "then" before the assertion */
		ContentBox last_peer = repl.getChild(repl.getNumChildren() - 1).cpeer;
		// The last child must be the assertion. A box with no content peer, a bvar or a condition
		// in that place raises PeerException naming the operator in upper case.
		if ((last_peer == null) ||
				last_peer.name.equals("bvar") ||
				last_peer.name.equals("condition")) {
			throw new PeerException("The assertion is missing in "+op.toUpperCase());
		}

		MRow row = new MRow(repl);
		// Everything but the last child moves into row. row is then put at index 0, so repl
		// becomes [row, assertion], and the keyword text is inserted at index 1 between them.
		while (repl.getNumChildren() > 1) {
			row.addChild(repl.removeChildAt(0));
		}
		repl.insertChildAt(row,0);
		tmp = new MText(repl);
		if (op.equals("exists"))
			tmp.addData(" , for which ");
		else
			tmp.addData(" , then ");
		repl.insertChildAt(tmp, repl.getNumChildren()-1 );
		if (fence_me) PeerConverter.addFences(repl);
		parent.setChild(repl,orig.box_id);
	}

	/**
	 * Lays out an operator with limits. For type 130 the limits become sub/superscripts followed
	 * by the integrand and d plus the variable. For the other types (134 and 135 from
	 * process_apply) they go under and over the operator. Qualifiers may come in any order after
	 * child 0, and a later qualifier of the same kind overwrites an earlier one.
	 */
	static final void install_integral(ContentBox orig, int type) {
		Box tmp = null;
		Box op = null;

		/* Start looking for lower and upper limit and condition and bvar */
		Box qualifiers[] = new Box[3];
		Box parent = orig.getParent();
		Box repl = new MRow(parent);

		PeerConverter.makePeerPair(orig, repl);
		// Slot 0 receives a lower limit, condition or domain of application, or an interval's
		// lower end; slot 1 the upper limit or upper end; slot 2 the bvar.
		for (int i=1; i < orig.getNumChildren(); i++) {
			tmp = orig.getChild(i);

			//An integral can have intervals too
			if (tmp.cpeer != null) {
				if (tmp.cpeer.name.equals("interval")) {
					// An interval with one child is only a lower bound. A five-child interval
					// matches the fence, a, comma, b, fence row made by makeEquiv, so children 1
					// and 3 are the two ends.
					if (tmp.getNumChildren() == 1)
						qualifiers[0] = tmp.getChild(0);
					else if (tmp.getNumChildren() == 5) {
						qualifiers[0] = tmp.getChild(1);
						qualifiers[1] = tmp.getChild(3);
					}
				}
				if (tmp.cpeer.name.equals("lowlimit"))
					qualifiers[0] = tmp;
				else if (tmp.cpeer.name.equals("condition"))
					qualifiers[0] = tmp;
				else if (tmp.cpeer.name.equals("domainofapplication"))
					qualifiers[0] = tmp;
				else if (tmp.cpeer.name.equals("uplimit"))
					qualifiers[1] = tmp;
				else if (tmp.cpeer.name.equals("bvar"))
					qualifiers[2] = tmp;
			}
		}

		// Unwrap single-child MROWs
		for (int i=0; i < qualifiers.length; i++) {
			// A qualifier that is an MRow with one child is replaced by that child, so a script
			// position holds the bare limit.
			if (qualifiers[i] instanceof MRow)
				if (qualifiers[i].getNumChildren() == 1)
					qualifiers[i] = qualifiers[i].getChild(0);
		}

		/* Add in the condition/lower/higher, as appropriate */
		if ((qualifiers[0] == null) &&
				(qualifiers[1] == null) &&
				((qualifiers[2] == null) || (type == 130) )) {
			// With no limits at all, or for type 130 with only a bvar, the operator stands alone
			// and the bvar appears only later as the trailing dv.
			tmp = orig.getChild(0);
			repl.addChild(tmp);
		}
		else {
			// Type 130 reaches this branch with at least one limit: only an upper limit gives
			// MSup, only a lower limit gives MSub, and both give MSubsup.
			if (type == 130) {
				if (qualifiers[0] == null ) op = new MSup(repl);
				else if (qualifiers[1] == null) op = new MSub(repl);
				else op = new MSubsup(repl);
			}
			else {
				// Other types use MOver when there is neither a lower limit nor a bvar, MUnder
				// when there is no upper limit, and MUnderover otherwise.
				if ((qualifiers[0] == null ) && (qualifiers[2] == null))
					op = new MOver(repl);
				else
					if (qualifiers[1] == null) op = new MUnder(repl);
					else op = new MUnderover(repl);
			}
			tmp = orig.getChild(0);
			op.addChild(tmp);

			if (qualifiers[0] != null) {
				// The lower limit goes in unchanged for type 130, without a bvar, or when it is a
				// condition or domain. Otherwise it is shown as bvar = limit, e.g. bvar i with
				// lowlimit 1 gives i=1 under the operator.
				if ((type == 130) ||
						(qualifiers[2] == null) ||
						(qualifiers[0].cpeer.name.equals("condition")) ||
						(qualifiers[0].cpeer.name.equals("domainofapplication"))) {
					op.addChild(qualifiers[0]);
				}
				else {
					MRow lowlimit = new MRow(op);
					lowlimit.addChild( qualifiers[2] );
					tmp = new MO(lowlimit);
					tmp.addData("=");
					lowlimit.addChild( tmp );
					lowlimit.addChild( qualifiers[0] );
					op.addChild( lowlimit );
				}
			}
			else {
				// Without a lower limit, non-130 types put the bare bvar underneath the operator.
				if ((qualifiers[2] != null) && (type != 130))
					op.addChild(qualifiers[2]);
			}

			if (qualifiers[1] != null) {
				op.addChild(qualifiers[1]);
			}

			repl.addChild(op);
		}

		//Get last argument and add &VeryThinSpace;
		Box arg = orig.getChild(orig.getNumChildren() -1);
		String cname = (arg.cpeer == null) ? "" : arg.cpeer.name;
		// The last child is treated as the body only if it is not itself a qualifier; a very thin
		// space separates it from the operator group.
		if ((orig.getNumChildren() > 1) &&
				!cname.equals("bvar") &&
				!cname.equals("lowlimit") &&
				!cname.equals("uplimit") &&
				!cname.equals("interval") &&
				!cname.equals("condition") &&
				!cname.equals("domainofapplication")) {
			tmp = new MText(repl);
			tmp.addData("&VeryThinSpace;");
			repl.addChild(tmp);
			repl.addChild(arg);
		}

		//Add the dv
		if ((qualifiers[2] != null) && (type == 130)){
			// Type 130 ends with d and the bvar after the integrand, e.g. ∫ f dx.
			tmp = new MO(repl);
			tmp.addData("&DifferentialD;");
			repl.addChild(tmp);
			repl.addChild(qualifiers[2]);
		}

		// Make sure we're wrapped in <MROW> when we're on the root
		if (parent == parent.my_view.root) {
			// When the parent is the root of its view, an extra MRow goes around the result before
			// it is installed.
			MRow wrapper = new MRow(parent);
			wrapper.addChild(repl);
			repl = wrapper;
		}

		parent.setChild(repl,orig.box_id);
	}

	/**
	 * Replaces a content leaf with an MI whose text is op, keeping the content peer link on the
	 * new box.
	 */
	static final void install_MI(ContentBox orig, String op) {
		Box parent = orig.getParent();
		Box repl = new MI(parent);
		PeerConverter.makePeerPair(orig, repl);
		repl.cpeer = orig.cpeer;
		repl.cpeer.ppeer = repl;
		repl.addData(op);
		parent.setChild(repl,orig.box_id);
	}

	/**
	 * Same as install_MI but produces an MO, which is what distributeOp and the prefix cases later
	 * move or copy as an operator.
	 */
	static final void install_MO(ContentBox orig, String op) {
		Box parent = orig.getParent();
		Box repl = new MO(parent);
		PeerConverter.makePeerPair(orig, repl);
		repl.cpeer = orig.cpeer;
		repl.cpeer.ppeer = repl;
		repl.addData(op);
		parent.setChild(repl,orig.box_id);
	}

	/**
	 * Converts a token node. A childless node becomes MN when its type is 170 and MI otherwise,
	 * taking the value of attribute key 50 as its token type and adata as its text. A node with
	 * children becomes an MRow that holds them.
	 */
	static final void install_token(ContentBox orig) {
		Box parent = orig.getParent();
		Box repl = null;

		if (orig.getNumChildren() == 0) {
			if (orig.type == 170)
				repl = new MN(parent);
			else
				repl = new MI(parent);
			String tokenType = orig.getAttributeByKey((short) 50);
			repl.setTokenType(tokenType);
			repl.addData(orig.adata);
		}
		else {
			repl = new MRow(parent);
			PeerConverter.copyChildren(orig, repl, 0, -1);
		}

		PeerConverter.makePeerPair(orig, repl);
		// This has to come after makePeerPair, because repl.cpeer is only set there.
		repl.cpeer.empty = false;
		parent.setChild(repl, orig.box_id);
	}

	/**
	 *
	 * This is the important content-to-presentation converter.
	 *
	 */

	static final void makeEquiv(ContentBox me) throws PeerException {
		// Converts the single content node me into presentation form, by its type code, and puts
		// the result in me's parent at me.box_id. The switch covers operator and constant tokens,
		// numbers, containers such as lists, sets, intervals and matrices, qualifiers, and
		// piecewise definitions. Apply nodes are handed to process_apply. Invalid child counts or
		// kinds raise PeerException. Unlisted types are left unchanged.
		Box repl = null, parent = null, tmp = null, tmp2 = null;

		//Switch on content MathML type
		switch (me.type) {

		//Binary operator
		case 101:
			install_MO(me, "=");
			break;

		case 102:
			install_MO(me, "&lt;");
			break;

		case 103:
			install_MO(me, "&leq;");
			break;

		case 104:
			install_MO(me, "&gt;");
			break;

		case 105:
			install_MO(me, "&geq;");
			break;

		case 106:
			install_MO(me, "&notin;");
			break;

		case 107:
			install_MO(me, "&nsubseteq;");
			break;

		case 108:
			install_MO(me, "&nsubset;");
			break;

		case 109:
			install_MO(me, "&in;");
			break;

		case 110:
			install_MO(me, "&subseteq;");
			break;

		case 111:
			install_MO(me, "&subset;");
			break;

		case 112:
			// The value of attribute key 50 picks the arrow glyph. It is lowercased without a null
			// check, so the attribute must resolve to a value for this type.
			String arrow_type = me.getAttributeByKey((short) 50);
			if (arrow_type.toLowerCase().equals("above"))
				install_MO(me, "&searrow;");
			else if (arrow_type.toLowerCase().equals("below"))
				install_MO(me, "&nearrow;");
			else
				install_MO(me, "&to;");
			break;

		case 117:
			install_MO(me, "&div;");
			break;

		case 119:
			install_MO(me, "-");
			break;
		case 121:
			install_MO(me, "mod"); 
			break;

		case 122:
			install_MO(me, "+");
			break;

		case 123:
			install_MO(me, "&InvisibleTimes;");
			break;

			// Functions shown by their element name
		case 124:
		case 125:
		case 126:
		case 128:
		case 129:
		case 137:
		case 138:
		case 139:
		case 140:
		case 141:
		case 142:
		case 143:
		case 144:
		case 145:
		case 146:
		case 147:
		case 148:
		case 149:
		case 150:
		case 151:
		case 156:
		case 157:
		case 273:
		case 274:
		case 290:
		case 291:
		case 292:
		case 293:
		case 294:
		case 295:
		case 296:
		case 297:
		case 298:
		case 333:
		case 334:
		case 335:
			// These types are shown by their element name as an MI, e.g. a node named sin becomes
			// the identifier text sin.
			parent = me.getParent();
			repl = new MI(parent);
			repl.addData(me.name);
			PeerConverter.makePeerPair(me, repl);
			parent.setChild(repl, me.box_id);
			break;

		case 130:
			PeerConverter.install_MO(me, "&int;");
			break;
		case 134:
			PeerConverter.install_MO(me, "&sum;");
			break;
		case 135:
			PeerConverter.install_MO(me, "&prod;");
			break;
		case 136:
			PeerConverter.install_MO(me, "lim");
			break;

			/* Statistics */
		case 154:
			PeerConverter.install_MO(me, "&sigma;");
			break;

		case 155:
			// σ² is built as an MSup of the σ operator and the number 2 before pairing. Any
			// children of me are reparented to the MSup by makePeerPair but not added to it.
			repl = new MSup(me.getParent());
			tmp = new MO(repl);
			tmp.addData("&sigma;");
			repl.addChild( tmp );
			tmp = new MN(repl);
			tmp.addData("2");
			repl.addChild( tmp );
			PeerConverter.makePeerPair(me, repl);
			me.getParent().setChild(repl, me.box_id);
			break;

		case 159:
			PeerConverter.install_MO(me, "det");
			break;

		case 161:
			PeerConverter.install_MO(me, "&neg;");
			break;

		case 162:
			PeerConverter.install_MO(me, "&implies;");
			break;

		case 163:
			PeerConverter.install_MO(me, "&and;");
			break;

		case 164:
			PeerConverter.install_MO(me, "&or;");
			break;

		case 165:
			PeerConverter.install_MO(me, "xor");
			break;

		case 166:
			PeerConverter.install_MO(me, "&setmn;");
			break;

		case 167:
			PeerConverter.install_MO(me, "&cup;");
			break;

		case 168:
			PeerConverter.install_MO(me, "&cap;");
			break;

			//Token Elements
		case 169:
		case 250:
			PeerConverter.install_token(me);
			break;

		case 170:
			// Explicit attributes are read here, so only values written on the element count. Key
			// 50 selects the number form and key 51 the base; a missing type is treated like real,
			// integer or constant.
			String num_type = me.getExplicitAttribute((short) 50);
			String base_value = me.getExplicitAttribute((short) 51);
			if ((num_type == null) ||
					num_type.equals("real") ||
					num_type.equals("integer") ||
					num_type.equals("constant")) {

				//No base given: plain token
				if ((base_value == null) || (base_value.equals(""))) {
					PeerConverter.install_token(me);
				}
				else {
					//Try to check the base_value
					int value = 0;
					try {
						// The base must parse as an integer from 2 to 36. The range PeerException
						// is thrown inside the try but is not a NumberFormatException, so it
						// passes the catch unchanged, while text like "x" is reported as an
						// invalid base.
						value = Integer.parseInt(base_value);
						if ((value < 2) || (value > 36)) {
							throw new PeerException("The base value for <cn> must be between 2 and 36");
						}
						//Place <msub> around it
						repl = new MSub(me.getParent());
						// A based number becomes MSub(number, base), e.g. adata FF with base 16
						// gives FF with subscript 16; the number keeps the type attribute as its
						// token type when one was given.
						PeerConverter.makePeerPair(me, repl);

						tmp = new MN(repl);
						tmp.addData(me.adata);
						if (num_type != null)
							tmp.setTokenType(num_type);

						repl.addChild(tmp);

						tmp = new MN(repl);
						tmp.addData(base_value);
						repl.addChild(tmp);
						me.getParent().setChild(repl, me.box_id);
					}
					catch (NumberFormatException nfe) {
						throw new PeerException("Invalid base value for <cn>: " + base_value);
					}
				}
				break;
			}
			//Rational
			else if (num_type.equals("rational")) {
				repl = new MFrac(me.getParent());
				PeerConverter.makePeerPair(me, repl);
				// getSeparatedData splits adata at the first "<sep/>"; anything other than exactly
				// two parts raises PeerException. For example, "3<sep/>4" becomes the fraction 3
				// over 4.
				String data_part[] = getSeparatedData(me.adata);
				if ( (data_part == null) || (data_part.length != 2) ) {
					throw new PeerException("A <CN> of type " + num_type + " must have exactly two children.");
				}
				tmp = new MN(repl);
				tmp.addData(data_part[0]);
				repl.addChild( tmp );
				tmp = new MN(repl);
				tmp.addData(data_part[1]);
				repl.addChild( tmp );
				me.getParent().setChild(repl, me.box_id);
			}
			else if (num_type.equals("complex-cartesian")) {
				// Cartesian form is real part, plus, imaginary part, then i: "2<sep/>5" becomes 2
				// + 5 i.
				repl = new MRow(me.getParent());
				PeerConverter.makePeerPair(me, repl);
				String data_part[] = getSeparatedData(me.adata);
				if ( (data_part == null) || (data_part.length != 2) ) {
					throw new PeerException("A <CN> of type " + num_type + " must have exactly two children.");
				}
				tmp = new MN(repl);
				tmp.addData(data_part[0]);
				repl.addChild( tmp );
				tmp = new MO(repl);
				tmp.addData("+");
				repl.addChild( tmp );
				tmp = new MN(repl);
				tmp.addData(data_part[1]);
				repl.addChild( tmp );
				tmp = new MI(repl);
				tmp.addData("i");
				repl.addChild( tmp );
				me.getParent().setChild(repl, me.box_id);
			}
			else if (num_type.equals("complex-polar")) {
				// Polar form is the magnitude followed by e raised to i times the angle:
				// "2<sep/>3" becomes 2 e^(i 3).
				repl = new MRow(me.getParent());
				PeerConverter.makePeerPair(me, repl);
				String data_part[] = getSeparatedData(me.adata);
				if ( (data_part == null) || (data_part.length != 2) ) {
					throw new PeerException("A <CN> of type " + num_type + " must have exactly two children.");
				}
				tmp = new MN(repl);
				tmp.addData(data_part[0]);
				repl.addChild( tmp );
				tmp2 = new MSup(repl);
				tmp = new MI(tmp2);
				tmp.addData("e");
				tmp2.addChild( tmp );
				MRow row = new MRow(tmp2);
				tmp = new MI(row);
				tmp.addData("i");
				row.addChild( tmp );
				tmp = new MN(row);
				tmp.addData(data_part[1]);
				row.addChild( tmp );
				tmp2.addChild( row );
				repl.addChild( tmp2 );
				me.getParent().setChild(repl, me.box_id);
			}
			else {
				// Reached only for a non-null type that matched none of the accepted values,
				// because a null type took the first branch.
				throw new PeerException("Invalid type value for <cn>: " + num_type);
			}

			break;

		case 171:
			PeerConverter.process_apply(me);
			break;

		case 172:
			if (me.getNumChildren() != 1) {
				throw new PeerException("An <FN> has exactly one child element.");
			}
			PeerConverter.install_token(me);
			break;

		case 173:
			/* The LAMBDA has many <BVAR> children, and one for the function */
			for (int i=0; i < me.getNumChildren() - 1; i++) {
				// Every child except the last must have a content peer named bvar; the last child
				// is the function body.
				if ( (me.getChild(i).cpeer == null) ||
						!me.getChild(i).cpeer.name.equals("bvar"))
					throw new PeerException("All but last child of <LAMBDA> must be <BVAR>'s.");
			}

			repl = new MRow(me.getParent());
			PeerConverter.makePeerPair(me, repl);

			MRow bvarrow = new MRow(repl);
			// The variable is child 0 of each bvar box. The variables are joined by commas,
			// followed by ↦ and the body, e.g. (x, y) ↦ body becomes x , y ↦ body.
			bvarrow.addChild( me.getChild(0).getChild(0) );

			int tmpnum = me.getNumChildren();
			for (int i=1; i < tmpnum - 1; i++) {
				tmp = new MO(repl);
				tmp.addData(",");
				bvarrow.addChild(tmp);
				bvarrow.addChild( me.getChild(i).getChild(0) );
			}
			repl.addChild(bvarrow);

			tmp = new MO(repl);
			tmp.addData("&mapsto;");
			repl.addChild(tmp);
			repl.addChild( me.getChild(tmpnum - 1) );
			me.getParent().setChild(repl, me.box_id);
			break;

		case 174:
			/* <INTERVAL> has exactly two children */
			if (me.getNumChildren() != 2) {
				throw new PeerException("An <INTERVAL> must have exactly two children.");
			}

			repl = new MRow(me.getParent());
			PeerConverter.makePeerPair(me, repl);

			// Attribute key 47 selects the brackets. With no value, or an unrecognized one, both
			// ends stay square; open gives ( ), open-closed gives ( ], and closed-open gives [ ).
			String closure = me.getAttributeByKey((short) 47);

			// The result is always the five-child row fence, a, comma, b, fence, which
			// install_integral relies on when it reads an interval's ends.
			String[] fence = new String[2];
			fence[0] = "[";
			fence[1] = "]";
			if (closure != null) {
				if (closure.toLowerCase().equals("open")) {
					fence[0] = "(";
					fence[1] = ")";
				}
				else if (closure.toLowerCase().equals("open-closed")) {
					fence[0] = "(";
				}
				else if (closure.toLowerCase().equals("closed-open")) {
					fence[1] = ")";
				}
			}

			tmp = new MO(repl);
			tmp.addData(fence[0]);
			repl.addChild(tmp);

			repl.addChild( me.getChild(0) );

			tmp = new MO(repl);
			tmp.addData(",");
			repl.addChild(tmp);

			repl.addChild( me.getChild(1) );

			tmp = new MO(repl);
			tmp.addData(fence[1]);
			repl.addChild(tmp);

			me.getParent().setChild(repl, me.box_id);
			break;

		case 175:
		case 178:
			// Type 178 gets braces and 175 square brackets. The contents go into one inner row, so
			// the result has three children: opening fence, row, closing fence.
			repl = new MRow(me.getParent());
			PeerConverter.makePeerPair(me, repl);

			tmp = new MO(repl);
			if (me.type == 178)
				tmp.addData("{");
			else
				tmp.addData("[");
			repl.addChild(tmp);

			MRow row = new MRow(repl);

			int num = me.getNumChildren();

			if (num > 0) {
				tmp = me.getChild(0);
				MO bar = new MO(row);
				bar.addData("&mid;");
				// A leading condition may be followed by at most one element, which is placed
				// before the bar: [condition c, e] gives e ∣ c. With the condition alone, only c
				// is shown.
				if (tmp.cpeer.name.toLowerCase().equals("condition")) {
					if (num == 1) row.addChild(tmp);
					else if (num ==2) {
						row.addChild( me.getChild(1) );
						row.addChild(bar);
						row.addChild(tmp);
					}
					else
						throw new PeerException("Within <SET> or <LIST>, a <CONDITION> can only be followed by either none or one element.");
				}
				else if (tmp.cpeer.name.toLowerCase().equals("bvar")) {
					// A leading bvar with a last child that is not a condition gives last ∣
					// second-to-last, e.g. [bvar x, condition c, e] gives e ∣ c.
					tmp = me.getChild(num - 1);
					if (!tmp.cpeer.name.toLowerCase().equals("condition")) {
						row.addChild( tmp );
						row.addChild( bar );
						tmp = me.getChild(num - 2);
						row.addChild( tmp );
					}
					else {
						// When the last child is a condition, all earlier children are joined by
						// commas and then barred from it: [bvar x, bvar y, condition c] gives x ,
						// y ∣ c.
						row.addChild( me.getChild(0) );
						for (int i=1; i < num - 1; i++) {
							tmp = new MO (row);
							tmp.addData(",");
							row.addChild (tmp);
							row.addChild( me.getChild(i) );
						}
						row.addChild(bar);
						row.addChild( me.getChild(num-1) );
					}
				}
				else {
					// Without qualifiers the elements are simply joined by commas.
					row.addChild( me.getChild(0) );
					for (int i=1; i < num; i++) {
						tmp = new MO (row);
						tmp.addData(",");
						row.addChild (tmp);
						row.addChild( me.getChild(i) );
					}
				}
			}
			repl.addChild(row);

			tmp = new MO(repl);
			if (me.type == 178)
				tmp.addData("}");
			else
				tmp.addData("]");
			repl.addChild(tmp);

			me.getParent().setChild(repl, me.box_id);
			break;

		case 176:
			// Each child must have a content peer named matrixrow. The rows, already turned into
			// MTr boxes by case 177, move into an MTable set between parentheses.
			for (int i=0; i < me.getNumChildren(); i++) {
				if ( (me.getChild(i).cpeer == null) ||
						!me.getChild(i).cpeer.name.equals("matrixrow")) {
					throw new PeerException("All children of <MATRIX> must be <MATRIXROW>'s.");
				}
			}

			repl = new MRow(me.getParent());
			PeerConverter.makePeerPair(me, repl);
			tmp = new MO(repl);
			tmp.addData("(");
			repl.addChild(tmp);

			tmp = new MTable(repl);
			PeerConverter.copyChildren(me, tmp, 0, -1);
			repl.addChild(tmp);

			tmp = new MO(repl);
			tmp.addData(")");
			repl.addChild(tmp);
			me.getParent().setChild(repl, me.box_id);
			break;

		case 177:
			repl = new MTr(me.getParent());
			PeerConverter.makePeerPair(me, repl);
			for (int i=0; i < me.getNumChildren(); i++) {
				tmp = new MTd(repl);
				// The range i to i+1 copies exactly one child, so each entry gets its own table
				// cell.
				PeerConverter.copyChildren(me, tmp, i, i+1);
				repl.addChild(tmp);
			}

			me.getParent().setChild(repl, me.box_id);
			break;

		case 179:
			repl = new MRow(me.getParent());
			PeerConverter.makePeerPair(me, repl);
			tmp = new MO(repl);
			tmp.addData("(");
			repl.addChild(tmp);
			// Child 0 is read without a count check, so this case needs at least one child; the
			// children are joined by commas inside parentheses.
			repl.addChild( me.getChild(0) );
			for (int i=1; i < me.getNumChildren(); i++) {
				tmp = new MO(repl);
				tmp.addData(",");
				repl.addChild(tmp);
				repl.addChild( me.getChild(i) );
			}
			tmp = new MO(repl);
			tmp.addData(")");
			repl.addChild(tmp);
			me.getParent().setChild(repl, me.box_id);
			break;

		case 180:
			repl = new MRow(me.getParent());
			PeerConverter.makePeerPair(me, repl);

			// The first child must be a reln, apply or ci; otherwise PeerException is raised,
			// including when there are no children at all.
			if ( (me.getNumChildren() == 0) ||
					(me.getChild(0).cpeer == null) ||
					(!me.getChild(0).cpeer.name.equals("reln") &&
							!me.getChild(0).cpeer.name.equals("apply") &&
							!me.getChild(0).cpeer.name.equals("ci") ) ) {
				throw new PeerException("<CONDITION> contains either a single <apply> or <reln> element.");
			}

			/* A single MROW child is flattened into the row */
			if ((me.getNumChildren() == 1) && (me.getChild(0).getClass().getName().equals("welmefen.schema.MRow"))) {
				// The class name is compared exactly, so only a plain MRow child is flattened into
				// the result; any other first child is added as it is.
				Box b = me.getChild(0);
				for (int i=0; i < b.getNumChildren(); i++)
					repl.addChild( b.getChild(i) );
			}
			else {
				repl.addChild( me.getChild(0) );
			}

			//If first child is a <CI> then <CI>'s are followed by <E>'s, separated by '|'
			if (me.getChild(0).cpeer.name.equals("ci")) {
				// After a leading ci, further ci children are joined by commas. The first e child
				// is preceded by a bar instead, and any later children by commas: [ci x, ci y, e
				// P] gives x , y ∣ P.
				boolean no_suchthat_yet = true;
				for (int i=1; i < me.getNumChildren(); i++) {
					if (no_suchthat_yet &&
							((me.getChild(i).cpeer == null) ||
									me.getChild(i).cpeer.name.equals("e"))) {
						tmp = new MO(repl);
						tmp.addData("&mid;");
						repl.addChild(tmp);
						no_suchthat_yet = false;
					}
					else {
						tmp = new MO(repl);
						tmp.addData(",");
						repl.addChild(tmp);
					}

					// Once the bar has been placed, only e children may follow; before it, only ci
					// children; anything else raises PeerException.
					if (( no_suchthat_yet &&
							!me.getChild(i).cpeer.name.equals("ci")) ||
							(!no_suchthat_yet &&
									!me.getChild(i).cpeer.name.equals("e")) ) {
						throw new PeerException("Children of <CONDITION> must be <CI>'s followed by <E>'s.");
					}

					repl.addChild(me.getChild(i));
				}
			}

			me.getParent().setChild(repl, me.box_id);
			break;

		case 181:
			// makePeerPair reparents me's children to the new row but nothing is added, so the
			// replacement row is empty.
			repl = new MRow(me.getParent());
			PeerConverter.makePeerPair(me, repl);
			me.getParent().setChild(repl, me.box_id);
			break;

			/* In MathML2, the RELN functions as a Box. */
		case 182:
			// The first child must carry a content peer whose content_type is 200 or 201. The
			// remaining children are then joined by copies of it, e.g. [=, a, b, c] gives a = b =
			// c.
			if ( (me.getChild(0).cpeer != null) &&
					((me.getChild(0).cpeer.content_type == 200) ||
							(me.getChild(0).cpeer.content_type == 201)) ) {
				repl = new MRow(me.getParent());
				PeerConverter.makePeerPair(me, repl);
				PeerConverter.copyChildren(me, repl, 1, -1);
				PeerConverter.distributeOp(repl, me.getChild(0));
				me.getParent().setChild(repl, me.box_id);
			}
			else {
				throw new PeerException("The first child of <RELN> must be a relation.");
			}
			break;

			/* These are all single argument wrappers... */
		case 183:
		case 184:
		case 186:
		case 194:
		case 337:
			// Each wrapper becomes an MRow holding its one child, marked as not empty through the
			// content peer.
			if (me.getNumChildren() != 1) {
				throw new PeerException("<"+me.name + "/> must have exactly one child.");
			}

			parent = me.getParent();
			repl = new MRow(parent);
			PeerConverter.makePeerPair(me, repl);
			repl.cpeer.empty = false;
			// Case 185 below does the same without the child-count check, and 187 without the
			// empty flag.
			PeerConverter.copyChildren(me, repl, 0, -1);
			parent.setChild(repl, me.box_id);
			break;

		case 185:
			parent = me.getParent();
			repl = new MRow(parent);
			PeerConverter.makePeerPair(me, repl);
			repl.cpeer.empty = false;
			PeerConverter.copyChildren(me, repl, 0, -1);
			parent.setChild(repl, me.box_id);
			break;

		case 187:
			repl = new MRow(me.getParent());
			PeerConverter.makePeerPair(me, repl);
			PeerConverter.copyChildren(me, repl, 0, -1);
			me.getParent().setChild(repl, me.box_id);
			break;

		case 188:
			// Annotations are dropped
			me.getParent().removeChildAt(me.box_id);
			// The node is removed from its parent, and its content peer's back link is cleared
			// because there is no presentation box to point to.
			me.cpeer.ppeer	= null;
			break;

		case 189:
			// Attribute key 55 is lowercased, so it must resolve to a value; only the presentation
			// encoding is kept, as an MRow of the node's children.
			String enc = me.getAttributeByKey((short) 55).toLowerCase();

			// Only the presentation MathML encoding is kept
			if("mathml-presentation".equals(enc)){
				repl = new MRow(me.getParent());
				PeerConverter.makePeerPair(me, repl);
				PeerConverter.copyChildren(me, repl, 0, -1);
				me.getParent().setChild(repl, me.box_id);
				me.getParent().removeChildAt(0);
			// All other encodings are removed
			}else{
				me.getParent().removeChildAt(me.box_id);
			}
			break;

		case 191:
			PeerConverter.install_MO(me, "&compfn;");
			break;

			//Functions that are MI tokens
		case 195:
			PeerConverter.install_MI(me, "id");
			break;

		case 196:
			PeerConverter.install_MO(me, "&forall;");
			break;

		case 197:
			PeerConverter.install_MO(me, "&exists;");
			break;

		case 198:
			PeerConverter.install_MO(me, "&neq;");
			break;

			// Double-struck number set chars
		case 251:
			PeerConverter.install_MI(me, "&Zopf;");
			break;

		case 252:
			PeerConverter.install_MI(me, "&Ropf;");
			break;

		case 253:
			PeerConverter.install_MI(me, "&Qopf;");
			break;

		case 254:
			PeerConverter.install_MI(me, "&Nopf;");
			break;

		case 255:
			PeerConverter.install_MI(me, "&Copf;");
			break;

		case 256:
			PeerConverter.install_MI(me, "&Popf;");
			break;

		case 257:
			PeerConverter.install_MI(me, "e");
			break;

		case 258:
			PeerConverter.install_MI(me, "i");
			break;

		case 259:
			PeerConverter.install_MI(me, "NaN");
			break;

		case 260:
			PeerConverter.install_MI(me, "true");
			break;

		case 261:
			PeerConverter.install_MI(me, "false");
			break;

		case 262:
			PeerConverter.install_MI(me, "&gamma;");
			break;

		case 263:
			PeerConverter.install_MI(me, "&pi;");
			break;

		case 264:
			PeerConverter.install_MI(me, "&empty;");
			break;

		case 265:
			PeerConverter.install_MI(me, "&infin;");
			break;

		case 266:
			PeerConverter.install_MO(me, "&equiv;");
			break;

		case 267:
			PeerConverter.install_MO(me, "&approx;");
			break;

			// vector operations
		case 268:
			PeerConverter.install_MO(me, "&nabla;&sdot;");
			break;

		case 269:
			PeerConverter.install_MO(me, "&nabla;");
			break;

		case 270:
			PeerConverter.install_MO(me, "&nabla;&times;");
			break;

		case 271:
			// ∇² is built as an MSup of ∇ and 2, the same way as the σ² case.
			repl = new MSup(me.getParent());
			tmp = new MO(repl);
			tmp.addData("&nabla;");
			repl.addChild( tmp );
			tmp = new MN(repl);
			tmp.addData("2");
			repl.addChild( tmp );
			PeerConverter.makePeerPair(me, repl);
			me.getParent().setChild(repl, me.box_id);
			break;

		case 275:
			PeerConverter.install_MO(me, "&Re;");
			break;

		case 276:
			PeerConverter.install_MO(me, "&Im;");
			break;

		case 277:
			PeerConverter.install_MO(me, "&Cross;");
			break;

		case 278:
			PeerConverter.install_MO(me, "&sdot;");
			break;

		case 279:
			PeerConverter.install_MO(me, "&otimes;");
			break;

		case 336:
			if ( me.getNumChildren() != 1 )
				throw new PeerException("<"+me.name + "/> must have exactly one child.");

			parent = me.getParent();
			repl = new MRow(parent);
			PeerConverter.makePeerPair(me, repl);
			repl.cpeer.empty = false;
			PeerConverter.copyChildren(me, repl, 0, -1);
			parent.setChild(repl, me.box_id);
			break;

		case 338:
			PeerConverter.install_MO(me, "&mid;");
			break;

		case 339:
			PeerConverter.install_MO(me, "&Cross;");
			break;

		case 340:
			if ( me.getNumChildren() == 0 )
				throw new PeerException("<PIECEWISE> must have at least one <PIECE>");

			// Every child must have a content peer named piece or otherwise. There must be at
			// least one child, but how many otherwise children appear is not checked.
			for (int i=0; i < me.getNumChildren(); i++) {
				if ( (me.getChild(i).cpeer == null) ||
						((!me.getChild(i).cpeer.name.equals("piece")) &&
								(!me.getChild(i).cpeer.name.equals("otherwise"))) ) {
					throw new PeerException("The children of <PIECEWISE> must be one or more <PIECE>'s and one optional <OTHERWISE>");
				}
			}

			repl = new MRow(me.getParent());
			PeerConverter.makePeerPair(me, repl);
			tmp = new MO(repl);
			tmp.addData("{");
			repl.addChild(tmp);

			// The rows go into a table with attribute key 31 set to "left", after an opening
			// brace; no closing brace is added.
			tmp = new MTable(repl);
			tmp.setAttributeByKey((short) 31, "left");
			PeerConverter.copyChildren(me, tmp, 0, -1);
			repl.addChild(tmp);

			me.getParent().setChild(repl, me.box_id);
			break;

		case 341:
			if ( me.getNumChildren() != 2 ) {
				throw new PeerException("The <PIECE> element contains exactly two children.");
			}
			// A piece becomes a table row: the value in the first cell and "if " followed by the
			// condition in the second cell.
			repl = new MTr(me.getParent());
			PeerConverter.makePeerPair(me, repl);
			tmp = new MTd(repl);
			tmp.addChild(me.getChild(0));
			repl.addChild(tmp);

			tmp = new MTd(repl);
			MRow condition = new MRow(tmp);
			MText keyword = new MText(condition);
			keyword.addData("if ");
			condition.addChild(keyword);
			condition.addChild( me.getChild(1) );
			tmp.addChild(condition);
			repl.addChild(tmp);

			me.getParent().setChild(repl, me.box_id);
			break;

		case 342:
			if ( me.getNumChildren() != 1 ) {
				throw new PeerException("The <OTHERWISE> element contains exactly one child.");
			}
			// An otherwise becomes a row with the value and the word otherwise.
			repl = new MTr(me.getParent());
			PeerConverter.makePeerPair(me, repl);
			tmp = new MTd(repl);
			tmp.addChild(me.getChild(0));
			repl.addChild(tmp);

			tmp = new MTd(repl);
			keyword = new MText(tmp);
			keyword.addData("otherwise");
			tmp.addChild(keyword);
			repl.addChild(tmp);
			me.getParent().setChild(repl, me.box_id);
			break;

		// Types not listed are left in the tree unchanged.
		default:
			break;
		}
	}

	//Converts an <APPLY> into its presentation form
	//Group with <MROW> when necessary
	final static void process_apply(ContentBox orig) throws PeerException {
		// Converts one apply node. The operator in child 0 decides the layout, and op.cpeer must
		// be set for the switch to read it. Binary operators break out of the switch to the shared
		// tail at the end, where copies of the operator are placed between the arguments. Every
		// other case builds its own replacement and returns. fence_me, computed only when the
		// parent is still an unconverted ContentBox named apply, tells several cases to add
		// parentheses.
		Box parent = orig.getParent();
		Box repl = null, tmp = null;
		boolean fence_me = false;

		//Does it need fence if we're part of an <APPLY>?
		if (parent.getClass().getName().equals("welmefen.schema.ContentBox") &&
				((ContentBox)parent).name.toLowerCase().equals("apply")) {
			//There is a chance to fence ourselves depending on the precedence of our parent
			fence_me = needsFence(parent, orig);
		}

		int num = orig.getNumChildren();

		// Handle cases where <APPLY/> is empty
		if (num == 0) {
			// An empty apply is replaced by an empty MRow paired with it.
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);
			parent.setChild(repl, orig.box_id);
			return;
		}

		// From here on child 0 is the operator and children 1 onward are its arguments.
		Box op = orig.getChild(0);
		switch (op.cpeer.type) {

		//Binary operators: handled after the switch
		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
		case 106:
		case 107:
		case 108:
		case 109:
		case 110:
		case 111:
		case 112:
		case 122:
		case 123:
		case 163:
		case 164:
		case 165:
		case 167:
		case 168:
		case 191:
		case 198:
		case 266:
		case 267:
		case 277:
		case 278:
		case 279:
		case 338:
		case 339:
			// These operators share the infix layout built after the switch.
			break;

		case 113:
			if (orig.getNumChildren() != 2) {
				throw new PeerException("In <APPLY>:  The function <INVERSE/> must be followed by exactly one child.");
			}
			// One argument x becomes x^-1.
			repl = new MSup(parent);
			PeerConverter.makePeerPair(orig, repl);
			tmp = orig.getChild(1);
			tmp.setParent(repl);
			repl.addChild(tmp);
			tmp = new MN(repl);
			tmp.addData("-1");
			repl.addChild(tmp);
			parent.setChild(repl, orig.box_id);
			return;

		case 115:
		case 160:
			if (orig.getNumChildren() > 2) {
				throw new PeerException("In <APPLY>:  The function <" + op.cpeer.name + "/> must be followed by one child.");
			}
			// With no argument only the operator word is shown, followed by parentheses from
			// addParens.
			if (orig.getNumChildren() == 1) {
				// There is just the operator
				repl = new MRow(parent);
				PeerConverter.makePeerPair(orig, repl);
				if (op.cpeer.type == 115) {
					tmp = new MO(repl);
					tmp.addData("exp");
					repl.addChild( tmp );
				}
				else {
					tmp = new MO(repl);
					tmp.addData("tr");
					repl.addChild( tmp );
				}
				PeerConverter.addParens(repl);
			}
			else {
				// With one argument, type 115 gives e^arg and type 160 gives arg^t.
				repl = new MSup(parent);
				PeerConverter.makePeerPair(orig, repl);
				if (op.cpeer.type == 115) {
					tmp = new MI(repl);
					tmp.addData("e");
					repl.addChild( tmp );
					tmp = orig.getChild(1);
					tmp.setParent(repl);
					repl.addChild(tmp);
				}
				else {
					tmp = orig.getChild(1);
					tmp.setParent(repl);
					repl.addChild( tmp );
					tmp = new MI(repl);
					tmp.addData("t");
					repl.addChild( tmp );
				}
			}
			parent.setChild(repl, orig.box_id);
			return;

		case 116:
			//The ! is a postfix operator
			if (orig.getNumChildren() != 2) {
				throw new PeerException("In <APPLY>:  The function <FACTORIAL/> must be followed by exactly one child.");
			}
			// Factorial puts the argument first and ! after it, e.g. n!.
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);

			tmp = orig.getChild(1);
			tmp.setParent(repl);
			repl.addChild(tmp);

			tmp = new MO(repl);
			tmp.addData("!");
			repl.addChild(tmp);
			parent.setChild(repl, orig.box_id);
			return;

		case 117:
		case 118:
			if (orig.getNumChildren() != 3) {
				throw new PeerException("In <APPLY>:  The operation <DIVIDE/> must be followed by exactly two children.");
			}

			//Add parentheses if we're part of an apply!
			if (fence_me) {
				// When fenced, the fraction sits inside an MRow between parentheses. The second
				// makePeerPair moves the peer link and the arguments to the inner MFrac, so the
				// content peer points at the fraction, not at the row.
				repl = new MRow(parent);
				PeerConverter.makePeerPair(orig, repl);
				//Now MFRAC
				tmp = new MFrac(repl);
				PeerConverter.makePeerPair(orig, tmp);
				PeerConverter.copyChildren(orig, tmp, 1, 3);
				repl.addChild(tmp);
				//Add those parentheses!
				PeerConverter.addFences(repl);
			}
			else {
				repl = new MFrac(parent);
				PeerConverter.makePeerPair(orig, repl);
				PeerConverter.copyChildren(orig, repl, 1, 3);
			}

			parent.setChild(repl,orig.box_id);
			return;

		case 119:
			//Unary or binary "-"?
			if (orig.getNumChildren() == 3) {
				// With two arguments the minus is placed between them like any binary operator: a
				// - b.
				repl = new MRow(parent);
				PeerConverter.makePeerPair(orig, repl);
				PeerConverter.copyChildren(orig, repl, 1, -1);
				PeerConverter.distributeOp(repl, op);
				parent.setChild(repl,orig.box_id);
				if (fence_me) PeerConverter.addFences(repl);
				return;
			}
			else if (orig.getNumChildren() == 2) {
				//Negation: the operator goes in front as a prefix MO
				repl = new MRow(parent);
				// With one argument the existing operator box moves to the front and gets
				// attribute key 13 set to "prefix", e.g. -x. Fencing is done after setChild, on
				// the row already installed.
				PeerConverter.makePeerPair(orig, repl);
				PeerConverter.copyChildren(orig, repl, 1, -1);
				repl.insertChildAt(op, 0);
				op.setAttributeByKey((short) 13, "prefix");
				parent.setChild(repl,orig.box_id);
				if (fence_me) PeerConverter.addFences(repl);
				return;
			}
			else
				throw new PeerException("In <APPLY>:  The function <MINUS/> must be followed by one or two children.");

		case 120:
			if (orig.getNumChildren() != 3) {
				throw new PeerException("In <APPLY>:  The function <" + op.cpeer.name + "/> must be followed by exactly two children.");
			}
			// Two arguments become an MSup in order, base then exponent: apply(op, a, b) gives
			// a^b.
			repl = new MSup(parent);
			PeerConverter.makePeerPair(orig, repl);
			PeerConverter.copyChildren(orig, repl, 1, -1);
			parent.setChild(repl,orig.box_id);
			return;

		case 121:
			if (orig.getNumChildren() != 3) {
				throw new PeerException("In <APPLY>:  The function <REM/> must be followed by exactly two children.");
			}
			// The operator is placed between its two arguments, e.g. a mod b.
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);
			repl.addChild( orig.getChild(1) );
			repl.addChild( orig.getChild(0) );
			repl.addChild( orig.getChild(2) );
			parent.setChild(repl, orig.box_id);
			return;

		case 124:
		case 125:
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);
			// Four children with a condition in child 2, as in [op, bvar x, condition c, e], give
			// op_x { e ∣ c }.
			if (orig.getNumChildren() == 4 && orig.getChild(2).cpeer.type == 180) {
				tmp = new MSub(repl);
				tmp.addChild(orig.getChild(0));
				tmp.addChild(orig.getChild(1));
				repl.addChild(tmp);
				Box mrow = new MRow(repl);
				tmp = new MO(mrow);
				tmp.addData("{");
				mrow.addChild(tmp);
				tmp = orig.getChild(3);
				mrow.addChild(tmp);
				tmp = new MO(mrow);
				tmp.addData("&mid;");
				mrow.addChild(tmp);
				tmp = orig.getChild(2);
				mrow.addChild(tmp);
				tmp = new MO(mrow);
				tmp.addData("}");
				mrow.addChild(tmp);
				repl.addChild(mrow);
			}
			else if (orig.getNumChildren() == 3 && orig.getChild(2).cpeer.type == 180) {
				// Three children with the condition last give op { child 1 ∣ condition }.
				tmp = orig.getChild(0);
				repl.addChild(tmp);
				Box mrow = new MRow(repl);
				tmp = new MO(mrow);
				tmp.addData("{");
				mrow.addChild(tmp);
				tmp = orig.getChild(1);
				mrow.addChild(tmp);
				tmp = new MO(mrow);
				tmp.addData("&mid;");
				mrow.addChild(tmp);
				tmp = orig.getChild(2);
				mrow.addChild(tmp);
				tmp = new MO(mrow);
				tmp.addData("}");
				mrow.addChild(tmp);
				repl.addChild(mrow);
			}
			else if (orig.getNumChildren() == 3 && orig.getChild(1).cpeer.type == 180) {
				// Three children with the condition in child 1 give op { child 2 ∣ condition }.
				tmp = orig.getChild(0);
				repl.addChild(tmp);
				Box mrow = new MRow(repl);
				tmp = new MO(mrow);
				tmp.addData("{");
				mrow.addChild(tmp);
				tmp = orig.getChild(2);
				mrow.addChild(tmp);
				tmp = new MO(mrow);
				tmp.addData("&mid;");
				mrow.addChild(tmp);
				tmp = orig.getChild(1);
				mrow.addChild(tmp);
				tmp = new MO(mrow);
				tmp.addData("}");
				mrow.addChild(tmp);
				repl.addChild(mrow);
			}
			else {
				// Otherwise the arguments are listed in braces after the operator, e.g. op { a , b
				// }.
				PeerConverter.copyChildren(orig, repl, 0, -1);
				PeerConverter.addBraces(repl);
			}
			tmp = new MO(repl);
			tmp.addData("&ApplyFunction;");
			// In every branch the function application operator goes at index 1, right after the
			// operator or its subscripted form.
			repl.insertChildAt(tmp, 1);
			parent.setChild(repl, orig.box_id);
			return;

		case 126:
		case 154:
		case 155:
		case 156:
		case 157:
		case 250:
		case 274:
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);
			PeerConverter.copyChildren(orig, repl, 0, -1);
			parent.setChild(repl, orig.box_id);
			//Now add parens
			PeerConverter.addParens(repl);
			// An embellished operator in front does not get the function application operator.
			if (!repl.getChild(0).isEmbellishedOp()) {
				/* Add the function application operator */
				tmp = new MO(repl);
				tmp.addData("&ApplyFunction;");
				repl.insertChildAt(tmp, 1);
			}
			return;

		case 127:
			if ((orig.getNumChildren() < 2) || (orig.getNumChildren() > 3))
				throw new PeerException("In <APPLY>:  The function <ROOT/> must be followed by one or two children.");

			// Without a degree the result is an MSqrt of child 1. With one it is an MRoot of base
			// then index, swapped into that order when the degree comes first, e.g. [root, degree
			// 3, x] gives MRoot(x, degree).
			tmp = PeerConverter.getDegree(orig);
			if (tmp == null) {
				repl = new MSqrt(parent);
				PeerConverter.makePeerPair(orig, repl);
				PeerConverter.copyChildren(orig, repl, 1, 2);
			}
			else {
				repl = new MRoot(parent);
				PeerConverter.makePeerPair(orig, repl);
				if (orig.getChild(1).cpeer.name.equals("degree")) {
					repl.addChild( orig.getChild(2) );
					repl.addChild( orig.getChild(1) );
				}
				else {
					PeerConverter.copyChildren(orig, repl, 1, 3);
				}
			}
			parent.setChild(repl, orig.box_id);
			return;

			//Unary Operators
		case 128:
		case 137:
		case 138:
		case 139:
		case 140:
		case 141:
		case 142:
		case 143:
		case 144:
		case 145:
		case 146:
		case 147:
		case 148:
		case 149:
		case 150:
		case 151:
		case 268:
		case 269:
		case 270:
		case 273:
		case 275:
		case 276:
		case 290:
		case 291:
		case 292:
		case 293:
		case 294:
		case 295:
		case 296:
		case 297:
		case 298:
			if (orig.getNumChildren() != 2) {
				throw new PeerException("In <APPLY>:  The unary operator  <" + op.cpeer.name + "/> must be followed by exactly one child.");
			}
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);
			PeerConverter.copyChildren(orig, repl, 0, -1);

			if (!(repl.getChild(0) instanceof MO)) {
				tmp = new MO(repl);
				tmp.addData("&ApplyFunction;");
				repl.insertChildAt(tmp, 1);
			}

			if (fence_me) PeerConverter.addFences(repl);
			parent.setChild(repl, orig.box_id);
			return;

		case 129:
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);

			tmp = PeerConverter.getDegree(orig);
			if (tmp == null) {
				PeerConverter.copyChildren(orig, repl, 0, 2);

				/* Add the function application operator */
				tmp = new MO(repl);
				tmp.addData("&ApplyFunction;");
				repl.insertChildAt(tmp, 1);
			}

			else {
				// The argument follows the logbase or degree element if that comes first
				int arg_idx = 1;
				// When child 1 is the logbase or degree, the argument is child 2. Any exception
				// while checking, such as child 1 having no content peer, leaves the index at 1.
				try {
					if ( (orig.getChild(1).cpeer.name.equals("logbase")) ||
							(orig.getChild(1).cpeer.name.equals("degree")) ) {
						arg_idx = 2;
					}
				}
				catch (Exception e) {/* Be quiet */ }

				MSub tmp2 = new MSub(repl);
				tmp2.addChild( orig.getChild(0) );
				orig.getChild(0).setParent(tmp2);
				tmp2.addChild(tmp);
				tmp.setParent(tmp2);
				repl.addChild(tmp2);

				/* Add the function application operator */
				tmp = new MO(repl);
				tmp.addData("&ApplyFunction;");
				repl.addChild(tmp);

				repl.addChild( orig.getChild(arg_idx) );
				orig.getChild(arg_idx).setParent(repl);
			}
			parent.setChild(repl, orig.box_id);
			return;

		case 130:
		case 134:
		case 135:
			// These types go to install_integral with the operator type, which selects scripts or
			// under/over limits.
			PeerConverter.install_integral(orig, op.cpeer.type);
			return;

		case 131:
		case 132:
			// These types go to install_diff, where type 132 additionally allows a list of
			// variable indices.
			PeerConverter.install_diff(orig, op.cpeer.type);
			return;

		case 133:
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);
			// The operator symbol is raised to the degree when one is present, and then child 1
			// follows it.
			tmp = PeerConverter.getDegree(orig);
			if (tmp == null) {
				PeerConverter.addDOperator(repl, op.cpeer.type);
			}
			else {
				MSup tmp2 = new MSup(repl);
				PeerConverter.addDOperator(tmp2, op.cpeer.type);
				tmp2.addChild(tmp);
				tmp.setParent(tmp2);
				repl.addChild(tmp2);
			}
			PeerConverter.copyChildren(orig, repl, 1, 2);
			parent.setChild(repl, orig.box_id);
			return;

		case 136:
			// Slot 0 holds the lower limit or condition and slot 1 the bvar.
			Box[] qualifiers = new Box[2];
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);

			for (int i=1; i < orig.getNumChildren(); i++) {
				tmp = orig.getChild(i);
				if (tmp.cpeer != null) {
					if (tmp.cpeer.name.equals("lowlimit"))
						qualifiers[0] = tmp;
					else if (tmp.cpeer.name.equals("condition"))
						qualifiers[0] = tmp;
					else if (tmp.cpeer.name.equals("bvar"))
						qualifiers[1] = tmp;
				}
			}

			// Just add things in a row
			if ((qualifiers[0] == null) && (qualifiers[1] == null)) {
				// Without qualifiers only the operator and its first argument are copied.
				PeerConverter.copyChildren(orig, repl, 0, 2);
			}
			else {
				//Place under
				MUnder lim = new MUnder(repl);
				// With qualifiers the operator is put over a row below it. A lower limit appears
				// as bvar → limit, e.g. [lim, bvar x, lowlimit 0, f] gives lim with x → 0 under
				// it; a condition appears alone.
				PeerConverter.copyChildren(orig, lim, 0, 1);
				MRow llim = new MRow(lim);

				// A lower limit is shown as "bvar -> lowlimit"
				if (qualifiers[0].cpeer.name.equals("lowlimit")) {
					llim.addChild(qualifiers[1]);
					qualifiers[1].setParent(llim);
					tmp = new MO(llim);
					tmp.addData("&rightarrow;");
					llim.addChild(tmp);
				}

				llim.addChild(qualifiers[0]);
				qualifiers[0].setParent(llim);
				lim.addChild(llim);
				repl.addChild(lim);

				// Copy in the last child
				PeerConverter.copyChildren(orig, repl, orig.getNumChildren() - 1, -1);
			}

			// Add a thin space
			tmp = new MText(repl);
			tmp.addData("&ThinSpace;");
			// The thin space goes before the last child, separating the body from the operator
			// group.
			repl.insertChildAt(tmp, repl.getNumChildren() - 1);
			parent.setChild(repl,orig.box_id);
			return;

			// Statistics
		case 152:
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);
			// The optional degree shifts where momentabout can appear: child 1 without a degree,
			// child 2 with one. The remaining children become the bracket list, e.g. [op, degree
			// 3, momentabout a, X] gives ⟨X^3⟩_a.
			tmp = PeerConverter.getDegree(orig);

			Box tmp2 = null;
			if (tmp == null) {
				if (orig.getChild(1).cpeer.name.equals("momentabout")) {
					tmp2 = orig.getChild(1);
					PeerConverter.copyChildren(orig, repl, 2, -1);
				}
				else {
					PeerConverter.copyChildren(orig, repl, 1, -1);
				}
			}
			else {
				if (orig.getChild(2).cpeer.name.equals("momentabout")) {
					tmp2 = orig.getChild(2);
					PeerConverter.copyChildren(orig, repl, 3, -1);
				}
				else {
					PeerConverter.copyChildren(orig, repl, 2, -1);
				}
			}
			PeerConverter.install_moment(repl, tmp, tmp2);
			parent.setChild(repl, orig.box_id);
			return;

		case 153:
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);
			// All arguments go into angle brackets without degree or subscript.
			PeerConverter.copyChildren(orig, repl, 1, -1);
			PeerConverter.install_moment(repl, null, null);
			parent.setChild(repl, orig.box_id);
			return;

		case 158:
			if ((orig.getNumChildren() < 2) || (orig.getNumChildren() > 4))
				throw new PeerException("In <APPLY>:  The function <SELECTOR/> must be followed by one, two or three arguments.");

			if (orig.getNumChildren() == 2) {
				// With only the base, the base box itself becomes the replacement; no new box is
				// built.
				repl = orig.getChild(1);
				PeerConverter.makePeerPair(orig, repl);
				parent.setChild(repl, orig.box_id);
			}
			else if (orig.getNumChildren() == 3) {
				// One index gives MSub(base, index).
				repl = new MSub(parent);
				PeerConverter.makePeerPair(orig, repl);
				repl.addChild( orig.getChild(1) );
				repl.addChild( orig.getChild(2) );
			}
			else {
				/* A matrix, or a ci of type matrix, gets both indices separated by a comma */
				repl = new MSub(parent);
				PeerConverter.makePeerPair(orig, repl);

				// Two indices on a matrix, or on a ci whose explicit attribute key 50 is "matrix",
				// are joined by a comma in the subscript: A_{i,j}. Other bases get MSub of the
				// base and the first index.
				tmp = orig.getChild(1);
				if ( tmp.cpeer.name.equals("matrix") ||
						(tmp.cpeer.name.equals("ci") &&
								"matrix".equals(tmp.cpeer.getExplicitAttribute((short) 50))) ) {

					repl.addChild( orig.getChild(1) );
					tmp = new MRow(repl);
					tmp.addChild(orig.getChild(2));
					MO comma = new MO(tmp);
					comma.addData(",");
					tmp.addChild(comma);
					tmp.addChild(orig.getChild(3));
					repl.addChild(tmp);
				}
				else {
					repl.addChild( orig.getChild(1) );
					repl.addChild( orig.getChild(2) );
				}
			}
			parent.setChild(repl, orig.box_id);
			return;

		case 159:
		case 161:
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);
			PeerConverter.copyChildren(orig, repl, 1, -1);
			// The operator box moves to the front of its arguments, e.g. det A.
			repl.insertChildAt(op, 0);
			parent.setChild(repl,orig.box_id);
			if (fence_me) PeerConverter.addFences(repl);
			return;

		case 162:
		case 166:
			if (orig.getNumChildren() != 3) {
				throw new PeerException("In <APPLY>:  The function <" + op.cpeer.name + "/> must be followed by exactly two children.");
			}
			// After the argument count is checked, these types join the binary tail.
			break;

		case 172:
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);
			PeerConverter.copyChildren(orig, repl, 0, -1);

			parent.setChild(repl,orig.box_id);

			/* Put parentheses */
			PeerConverter.addParens(repl);

			if (!repl.getChild(0).isEmbellishedOp()) {
				/* Add the function application operator */
				tmp = new MO(repl);
				tmp.addData("&ApplyFunction;");
				repl.insertChildAt(tmp, 1);
			}
			return;

		case 190:
			if (orig.getNumChildren() != 3) {
				throw new PeerException("In <APPLY>:  The function <QUOTIENT/> must be followed by exactly two children.");
			}
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);
			// Integer quotient is shown as floor brackets around a fraction of the two arguments.
			MO lfloor = new MO(repl);
			lfloor.addData("&lfloor;");
			repl.addChild(lfloor);
			MFrac frac = new MFrac(repl);
			frac.addChild(orig.getChild(1));
			frac.addChild(orig.getChild(2));
			repl.addChild(frac);
			MO rfloor = new MO(repl);
			rfloor.addData("&rfloor;");
			repl.addChild(rfloor);
			parent.setChild(repl, orig.box_id);
			return;

		case 192:
		case 272:
			if (orig.getNumChildren() != 2) {
				throw new PeerException("In <APPLY>:  The function <ABS/> must be followed by exactly one child.");
			}
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);
			tmp = new MO(repl);
			// Absolute value puts vertical bars around the single argument.
			tmp.addData("|");
			repl.addChild(tmp);
			tmp = orig.getChild(1);
			tmp.setParent(repl);
			repl.addChild(tmp);
			tmp = new MO(repl);
			tmp.addData("|");
			repl.addChild(tmp);
			parent.setChild(repl, orig.box_id);
			return;

		case 193:
			if (orig.getNumChildren() != 2) {
				throw new PeerException("In <APPLY>:  The function <CONJUGATE/> must be followed by exactly one child.");
			}
			repl = new MOver(parent);
			PeerConverter.makePeerPair(orig, repl);
			tmp = orig.getChild(1);
			tmp.setParent(repl);
			repl.addChild(tmp);
			tmp = new MO(repl);
			// Conjugate puts the argument under a bar operator with attribute key 7 set to "true".
			tmp.setAttributeByKey((short) 7, "true");
			tmp.addData("&bar;");
			repl.addChild(tmp);
			parent.setChild(repl, orig.box_id);
			return;

			// <exists/> and <forall/> have their own handlers
		case 196:
		case 197:
			// The quantifier handler receives the parent and fence_me, because it installs and
			// fences its own row.
			PeerConverter.install_forall_exists(parent, orig, (op.cpeer.type == 197) ? "exists" : "forall", fence_me);
			return;

		case 271:
			if (orig.getNumChildren() != 2) {
				throw new PeerException("In <APPLY>:  The unary operator  <" + op.cpeer.name + "/> must be followed by exactly one child.");
			}
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);
			// The operator and its argument are only placed side by side, without ApplyFunction.
			PeerConverter.copyChildren(orig, repl, 0, -1);
			if (fence_me) PeerConverter.addFences(repl);
			parent.setChild(repl, orig.box_id);
			return;

		case 299:
			if (orig.getNumChildren() != 2) {
				throw new PeerException("In <APPLY>:  The function <CEILING/> must be followed by exactly one child.");
			}
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);
			tmp = new MO(repl);
			tmp.addData("&lceil;");
			repl.addChild(tmp);
			tmp = orig.getChild(1);
			tmp.setParent(repl);
			repl.addChild(tmp);
			tmp = new MO(repl);
			tmp.addData("&rceil;");
			repl.addChild(tmp);
			parent.setChild(repl, orig.box_id);
			return;

		case 300:
			if (orig.getNumChildren() != 2) {
				throw new PeerException("In <APPLY>:  The function <FLOOR/> must be followed by exactly one child.");
			}
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);
			tmp = new MO(repl);
			tmp.addData("&lfloor;");
			repl.addChild(tmp);
			tmp = orig.getChild(1);
			tmp.setParent(repl);
			repl.addChild(tmp);
			tmp = new MO(repl);
			tmp.addData("&rfloor;");
			repl.addChild(tmp);
			parent.setChild(repl, orig.box_id);
			return;

		case 333:
		case 334:
		case 335:
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);
			PeerConverter.copyChildren(orig, repl, 0, -1);
			parent.setChild(repl, orig.box_id);
			// These types are given parentheses and ApplyFunction in every case, without checking
			// for an embellished operator.
			PeerConverter.addParens(repl);
			tmp = new MO(repl);
			tmp.addData("&ApplyFunction;");
			repl.insertChildAt(tmp, 1);
			return;

		default:
			repl = new MRow(parent);
			PeerConverter.makePeerPair(orig, repl);
			PeerConverter.copyChildren(orig, repl, 0, -1);
			// Generic function application, used when child 0's type is not matched above. It adds
			// parentheses around the arguments and ApplyFunction, unless the operator is
			// embellished.
			if (repl.getNumChildren() > 1) {
				//To see if we should fence
				Box function  = repl.getChild(0);
				Box firstArg = repl.getChild(1);
				// When the first argument is an MRow that already starts with "(", addParens is
				// skipped so the parentheses are not doubled.
				if ((firstArg instanceof MRow) && (firstArg.getNumChildren() > 0)) {
					firstArg = firstArg.getChild(0);
					if (!"(".equals(firstArg.udata)) {
						PeerConverter.addParens(repl);
					}
				} else {
					PeerConverter.addParens(repl);
				}
				
				if (function instanceof MRow) {
					if (function.getNumChildren() == 1) {
						repl.setChild(function.getChild(0), 0);
					} else if (function.getNumChildren() > 1){
						if (!"(".equals(function.getChild(0).udata)) {
							PeerConverter.addFences(function);
						}
					}
				}

				// This test uses the function box as it was before any unwrapping above.
				if (!function.isEmbellishedOp()) {
					/* Add the function application operator */
					tmp = new MO(repl);
					tmp.addData("&ApplyFunction;");
					repl.insertChildAt(tmp, 1);
				}
			}

			parent.setChild(repl, orig.box_id);
			return;
		}

		// Binary operators: the operator is placed between every pair of arguments
		repl = new MRow(parent);
		// Binary tail: the arguments are copied in, copies of the operator are inserted between
		// them, and the row is fenced when needed, e.g. a + b + c.
		PeerConverter.makePeerPair(orig, repl);
		PeerConverter.copyChildren(orig, repl, 1, -1);
		PeerConverter.distributeOp(repl, op);
		if (fence_me) PeerConverter.addFences(repl);
		parent.setChild(repl, orig.box_id);
	}

	/* Useful for integral, differentials, etc.*/
	final static void addDOperator(Box parent, int type) {
		// Type 133 gives the capital differential D, 132 the partial symbol, and any other type
		// the ordinary differential d, which is then appended to parent.
		MO tmp = new MO(parent);
		if (type == 133)
			tmp.addData("&CapitalDifferentialD;");
		else if (type == 132)
			tmp.addData("&PartialD;");
		else
			tmp.addData("&DifferentialD;");
		parent.addChild(tmp);
	}

	// Fences a Box with parenthesis in a MROW
	final static void addFences (Box b) {
		// Wraps b's existing children in parentheses in place: an opening MO at index 0 and a
		// closing one appended at the end.
		MO leftp = new MO(b);
		leftp.addData("(");
		b.insertChildAt(leftp, 0);
		MO rightp = new MO(b);
		rightp.addData(")");
		b.addChild(rightp);
	}

	// Wraps all children after the first in parentheses, separated by commas.
	final static void addParens(Box b) {
		// Keeps child 0 and moves all later children into one MRow of the form ( a , b ), appended
		// as child 1. For [f, x, y], x and y are moved, giving [f, (x , y)]. The final
		// removeChildAt(1) needs at least one argument.
		MO op;
		MRow args = new MRow(b);

		op = new MO(b);
		op.addData("(");
		args.addChild(op);

		// nc is the number of arguments. The loop moves all but the last with a trailing comma
		// each; the last is moved after the loop so no comma follows it.
		int nc = b.getNumChildren() - 1;
		for (int i=1; i < nc; i++) {
			args.addChild(b.removeChildAt(1));
			op = new MO(args);
			op.addData(",");
			args.addChild(op);
		}

		args.addChild(b.removeChildAt(1));

		// Right parens
		op = new MO(args);
		op.addData(")");
		args.addChild(op);
		b.addChild(args);

		/* A function given as an <fn> around an <apply> is fenced as well. */
		Box ch1 = b.getChild(0);
		// When the function is an fn whose first child is an apply, its children are moved into a
		// parenthesized row that replaces child 0.
		if ( (ch1.cpeer != null) &&
				(ch1.cpeer.name.equals("fn")) &&
				(ch1.getChild(0).cpeer.name.equals("apply")) ) {
			MRow func = new MRow(b);
			op = new MO(func);
			op.addData("(");
			func.addChild(op);
			PeerConverter.copyChildren(b.getChild(0), func, 0, -1);
			op = new MO(func);
			op.addData(")");
			func.addChild(op);
			b.setChild(func,0);
		}
	}

	// Wraps all children after the first in braces, separated by commas.
	final static void addBraces(Box b) {
		// Same shape as addParens but with braces, and without the fn check: [op, a, b] gives [op,
		// {a , b}].
		MO op;
		MRow args = new MRow(b);

		op = new MO(b);
		op.addData("{");
		args.addChild(op);

		int nc = b.getNumChildren() - 1;
		for (int i=1; i < nc; i++) {
			args.addChild(b.removeChildAt(1));
			op = new MO(args);
			op.addData(",");
			args.addChild(op);
		}

		args.addChild(b.removeChildAt(1));
		// Braces
		op = new MO(args);
		op.addData("}");
		args.addChild(op);
		b.addChild(args);
	}

	/**
	 * Unlike addParens, this starts at index 0: all of b's children go into one angle-bracket row
	 * that becomes b's only child, e.g. [a, b] gives [⟨a , b⟩]. b must have at least one child.
	 */
	final static void addBrackets(Box b) {
		MO op;
		MRow args = new MRow(b);

		op = new MO(b);
		op.addData("&langle;");			// Left Angle bracket
		args.addChild(op);

		int nc = b.getNumChildren() - 1;
		for (int i=0; i<nc; i++) {
			args.addChild(b.removeChildAt(0));
			op = new MO(args);
			op.addData(",");
			args.addChild(op);
		}

		args.addChild(b.removeChildAt(0));
		// Right angled bracket
		op = new MO(args);
		op.addData("&rangle;");
		args.addChild(op);
		b.addChild(args);
	}

	// Adds plus signs between children.
	final static void addPlus(Box b) {
		// Inserts from the last gap down to the first so positions not yet visited do not shift:
		// [a, b, c] gives a + b + c.
		MO plus;
		for (int i=b.getNumChildren() - 1; i>0; i--) {
			plus = new MO(b);
			plus.addData("+");
			b.insertChildAt(plus, i);
		}
	}

	/**
	 * Moves the half-open range start to end of from's children to the end of to, setting each
	 * child's parent first. An end of -1 means through the last child.
	 */
	final static void copyChildren(Box from, Box to, int start, int end) {
		Box tmp = null;

		int endloop = (end == -1) ? from.getNumChildren() : end;
		for (int i=start; i < endloop; i++) {
			tmp = from.getChild(i);
			tmp.setParent(to);
			to.addChild(tmp);
		}
	}

	/**
	 * Puts a copy of op between each pair of children of b. The first inserted copy carries op's
	 * content peer, and each later one is a fresh copy of the previous. Working from the last gap
	 * back to index 1 keeps the remaining indices valid, so [a, b, c] gives a op b op c.
	 */
	final static void distributeOp(Box b, Box op) {

		//Add operations in from the last child back to the first
		//With first op taken from the operator
		Box new_op = op.getCopy();
		new_op.cpeer = op.cpeer;
		new_op.cpeer.ppeer = new_op;

		for (int i=b.getNumChildren() - 1; i>0; i--) {
			b.insertChildAt(new_op,i);
			new_op = new_op.getCopy();
		}
	}

	/* getDegree()
	 *
	 * Returns the first <DEGREE> or <LOGBASE> child after the operator, or null.
	 */

	final static Box getDegree(Box parent) {
		// Returns the first child after index 0 whose content peer is named degree or logbase, or
		// null. Setting i to the child count ends the loop once a match is found, and each
		// non-match resets tmp so a miss on the last child still returns null.
		Box tmp = null;

		for (int i = 1; i < parent.getNumChildren(); i++) {
			tmp = parent.getChild(i);
			if (tmp.cpeer == null)
				tmp = null;
			else if ( !tmp.cpeer.name.equals("degree") &&
					!tmp.cpeer.name.equals("logbase"))
				tmp = null;
			else
				i = parent.getNumChildren();
		}
		return tmp;
	}

	/**
	 * getDSymbol()
	 * @param parent is the Box that we are a child of
	 * @param b contains the qualifiers (bvar and degree pairs) and does not have to be the right length.
	 * @param totalDegree is an explicit total degree, or null
	 * @param count tells how many valid <bvar/>'s we will provide in 'b'
	 * @param type is the differential operator type
	 *
	 * Makes an <MFRAC> with d or &PartialD; to represent a diff
	 */

	final static MFrac getDSymbol(Box parent, Box b[], Box totalDegree, int count, int type) {
		// Builds the Leibniz fraction. The denominator gets d and the variable, raised to its
		// degree when one is given, for each of the count bvars. The numerator is d, or d raised
		// to the total degree, to the summed integer degrees, or to the sum of the degree terms
		// when any of them is not an integer. Example: x without degree and y with degree 2 give
		// denominator d x d y^2 and numerator d^3.
		MFrac base = new MFrac(parent);
		MRow num = new MRow(base);
		MRow denom = new MRow(base);
		MSup num_sup = new MSup(num);
		MRow total = new MRow(num_sup);

		Box var = null;
		Box deg = null;
		int degree = 0;
		String degreeString = "";
		boolean isNotAllDigit = false;

		// A missing degree counts as 1 and adds the number 1 to the sum row, so the mixed form can
		// show 1 + n.
		for (int i=0; i < count; i++) {
			var = b[2*i];
			deg = b[2*i + 1];

			//Now filling in dx^2
			addDOperator(denom, type);
			if (deg == null) {
				denom.addChild(var);
				degree = degree + 1;

				MN oneDegree = new MN(total);
				oneDegree.addData("1");
				total.addChild(oneDegree);
			}
			else {
				MSup temp = new MSup(denom);
				temp.addChild(var);
				temp.addChild(deg.getCopy());
				denom.addChild(temp);
				if (!isNotAllDigit) {
					try {
						// The degree value is read from the text of the degree box's first child.
						// One non-integer degree stops all further summing for this symbol.
						degree += Integer.parseInt(deg.getChild(0).adata);
					}
					catch (NumberFormatException nfe) {
						isNotAllDigit = true;
					}
				}
				// The degree's first child itself moves into the sum row, while the denominator
				// uses a copy of the whole degree box.
				total.addChild(deg.getChild(0));
			}
		}

		// Only a plain first derivative (sum 1, all integer, no explicit total) gets a bare d as
		// numerator, e.g. d over d x.
		if ((degree == 1) && !isNotAllDigit && (totalDegree == null))
			addDOperator(num, type);
		else {
			addDOperator(num_sup, type);
			if (totalDegree != null)		// Given a <degree/> directly
				num_sup.addChild(totalDegree);

			else if (isNotAllDigit) {
				// Show the sum of the degrees
				addPlus(total);
				num_sup.addChild(total);
			}
			else {
				MN degree_mn = new MN(num_sup);
				degree_mn.addData(""+degree);
				num_sup.addChild(degree_mn);
			}
			num.addChild(num_sup);
		}
		base.addChild(num);
		base.addChild(denom);
		return base;
	}

	/**
	 * Single-variable form of the fraction. Without a degree it is d over d x. With one it is d^n
	 * over (d x)^n, where a very thin space separates d from the variable and the denominator
	 * carries a copy of the degree.
	 */
	final static MFrac getDSymbol(Box parent, Box var, Box deg, int type) {
		MFrac base = new MFrac(parent);
		Box num = null, den = null;

		if (deg == null) {
			addDOperator(base, type);
			den = new MRow(base);
			addDOperator(den, type);
			den.addChild(var);
			var.setParent(den);			//Set ourselves as the parent of our variable
		}
		else {
			num = new MSup(base);
			den = new MSup(base);
			addDOperator(num, type);
			num.addChild(deg);
			deg.setParent(num);
			base.addChild(num);

			MRow drow = new MRow(den);
			addDOperator(drow, type);
			MText tmp = new MText(drow);
			tmp.addData("&VeryThinSpace;");		/* Insert "d x" instead of dx */
			drow.addChild(tmp);
			drow.addChild(var);
			var.setParent(drow);
			den.addChild(drow);

			Box deg_copy = deg.getCopy();
			den.addChild(deg_copy);
			deg_copy.setParent(den);
		}
		base.addChild(den);
		return base;
	}


	/**
	 * getOperatorPrecedence() - returns an int representing the operator's precedence. This allows
	 * us to decide where parentheses are required around a child operand.
	 *
	 * @param op is an int representing the operator type.
	 * @return an integer representing the precedence of the operator with a higher value indicating
	 * a tighter binding.
	 */

	private final static int getOperatorPrecedence(int op) {
		// Types not listed default to 2. Type 101 binds loosest at 0, 119 and 122 are 1, 117, 118
		// and 123 are 3, and 120 binds tightest at 4.
		int p = 2;

		switch(op) {
			case 101:
				p = 0;
				break;

			case 117:
			case 118:
			case 123:
				p = 3;
				break;

			case 119:
			case 122:
				p = 1;
				break;

				//Binds more tightly than multiplication
			case 120:
				p = 4;
				break;

			default:
				break;
		}
		return p;
	}

	/**
	 * getSeparatedData() - takes adata of a <CN> with a <SEP/> within it and
	 * returns a small array of length 2 with the left and right data items,
	 * or null if there is no <SEP/>.
	 */

	private final static String[] getSeparatedData(String data) {
		// Splits at the first "<sep/>"; the 6 skips the marker's six characters, so "3<sep/>4"
		// gives ["3", "4"]. Any later marker stays inside the right part.
		String result[] = new String[2];
		int sepindex = data.indexOf("<sep/>");
		if (sepindex < 0)
			return null;
		result[0] = data.substring(0, sepindex);
		result[1] = data.substring(sepindex + 6);
		return result;
	}

	//Adds ppeer and cpeer pointers together
	//Reparents the children of 'orig' to 'repl'
	final static void makePeerPair(ContentBox orig, Box repl) {
		// Reparents every child of orig to repl and links repl and orig's content peer in both
		// directions. Builders call this before or after adding children; calling it again with
		// another box moves the link to that box.
		Box tmp = null;
		for (int i=0; i < orig.getNumChildren(); i++)
			orig.getChild(i).setParent(repl);
		repl.cpeer = orig.cpeer;
		repl.cpeer.ppeer = repl;
	}

	/**
	 * Decides whether the apply orig, sitting inside the apply parent, needs parentheses. It
	 * compares the parent's operator in child 0 with orig's operator. Each rule can set the flag,
	 * and a final pass clears it for any parent operator type listed in no_parens.
	 */
	private final static boolean needsFence(Box parent, Box orig) {
		boolean fence_me = false;
		// The list ends in 0, which stops the scan below; types before it never fence their
		// arguments.
		final int no_parens[] = { 159, 124, 125, 126, 153, 156, 157, 172, 154, 127, 115, 136, 160, 193, 155, 118,
				121, 192, 300, 299, 196, 197, 0};

		//Compare the parent's operator with our own operator

		Box tmp = parent.getChild(0);
		// An apply that is itself in the operator position, under an operator with no content
		// peer, is fenced.
		if ((tmp.cpeer == null) && (orig == parent.getChild(0)))
			fence_me = true;
		if ((tmp != null) && (tmp.cpeer != null)) {
			ContentBox parent_operator = tmp.cpeer;
			ContentBox child_operator = orig.getChild(0).cpeer;

			//Under a minus, fence anything that binds no tighter
			if (parent_operator.type == 119) {
				// Under a minus, a child that binds no tighter is fenced. Minus and plus both rank
				// 1, so a - (b + c) is fenced, while a product child, ranked 3, is not.
				if ( getOperatorPrecedence(parent_operator.type) >=
						getOperatorPrecedence(child_operator.type) )
					fence_me = true;
			}
			// Check for child unary minus
			else if ( (child_operator.type == 119) &&
					(orig.getNumChildren() == 2) ) {
				// A unary minus child is fenced unless it is the exponent (child 2) of a type 120
				// parent, so a^-b stays bare while a + (-b) is fenced.
				if ( (parent_operator.type != 120) ||
						(orig != parent.getChild(2)) )
					fence_me = true;
			}
			else if (parent_operator.content_type == 203) {
				// Parents whose operator content_type is 203 or 208 fence any apply child.
				fence_me = true;
			}
			else if (parent_operator.content_type == 208) {
				fence_me = true;
			}
			//Fence if the parent binds more tightly than we do
			else if (getOperatorPrecedence(parent_operator.type) >
			getOperatorPrecedence(child_operator.type)) {
				// Otherwise fencing depends on precedence alone: a product parent (3) over a sum
				// child (1) fences, giving a (b + c).
				fence_me = true;
			}

			// Operators in this list never fence their arguments
			if (fence_me) {
				// The loop stops at the 0 terminator or as soon as a listed parent type clears the
				// flag.
				for (int i=0; no_parens[i] != 0 && fence_me; i++) {
					if (parent_operator.type ==  no_parens[i])
						fence_me = false;
				}
			}
		}
		return fence_me;
	}
}
