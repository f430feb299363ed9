package welmefen.schema;

import welmefen.action.SyntaxInfo;
import welmefen.constants.ActionConstants;
import welmefen.constants.AttributeConstants;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.OperatorFormInfo;
import welmefen.constants.OperatorProperty;
import welmefen.constants.SemanticConstants;
import welmefen.constants.TNormalizationException;
import welmefen.parser.mathml.PrimaryRuleSet;
import welmefen.util.BoxUtilities;
import welmefen.util.IntSet;

/**
 * Contains the methods for normalizing a schema tree. Rows are wrapped
 * and unwrapped, fences are matched and grouped, invisible operators
 * (&amp;ApplyFunction; and &amp;InvisibleTimes;) are inserted and the
 * operators of each row are grouped into subrows by precedence.
 * Errors are reported by throwing a TNormalizationException.
 */
public class Normalizer
    implements ActionConstants, AttributeConstants, SemanticConstants {

  /**
   * Counts the subrows created by precedence parsing; used to bail out
   * after too many of them.
   */
  private static int recursionDepth = 0;

  /**
   * Returns true if the siblings fit a postfix operator: the left one
   * can be a left operand and the right one can't be a right operand.
   *
   * @param l_sibling Left sibling to potential operator.
   * @param r_sibling Right sibling to potential operator.
   */
  private static boolean arePostfixOperatorSiblings(Box l_sibling,
                                                    Box r_sibling) {
    return isLeftOperand(l_sibling) && !isRightOperand(r_sibling);
  }

  /**
   * Returns true if the siblings fit a prefix operator: the right one
   * can be a right operand and the left one can't be a left operand.
   *
   * @param l_sibling Left sibling to potential operator.
   * @param r_sibling Right sibling to potential operator.
   */
  private static boolean arePrefixOperatorSiblings(Box l_sibling,
                                                   Box r_sibling) {
    return isRightOperand(r_sibling) && !isLeftOperand(l_sibling);
  }

  /**
   * Wraps the children of the box into a single subrow if there is
   * more than one.
   */
  private static void checkMRowEmbedding(Box root) throws TNormalizationException {
    int nchildren = root.getNumChildren();
    // A single child is left unwrapped, so MStyle, MTd, MPadded and MPhantom end with at most one
    // child.
    if (nchildren > 1) {
      encapsulateChildrenIntoSubrow(root, 0, nchildren - 1);
    }
  }

  /**
   * Look for bad operator syntax.
   *
   * Checks the given row and all its descendants for operators that
   * are missing operands, throwing on the first error found.<br>
   *<br>
   * The following errors are recognized:
   *<ul>
   *   <li> missing operand for an infix form operator. 
   *   <li> missing operand for a postfix form operator. 
   *   <li> missing operand for a prefix form operator. 
   *   <li> unrecognized operator
   *</ul>
   *
   * @param root The row to be scanned for bad syntax.
   */
  private static void checkOperatorSyntax(Box root) throws TNormalizationException {
    int nchildren = root.getNumChildren();
    for (int i = 0; i < nchildren; i++) {
      Box child = root.getChild(i);

      // check the operands of each operator
      if (child.getSemanticType() == SEMANTIC_OPERATOR) {
        Box l_sibling = null;
        int j;
        // Space-like children are passed over to find the nearest real neighbour on each side.
        for (j = i - 1; l_sibling == null && j >= 0; j--) {
          if (!root.getChild(j).isSpaceLike()) {
            l_sibling = root.getChild(j);
          }
        }

        Box r_sibling = null;
        for (j = i + 1; r_sibling == null && j < nchildren; j++) {
          if (!root.getChild(j).isSpaceLike()) {
            r_sibling = root.getChild(j);
          }
        }

        // 1 = infix, 2 = prefix, 3 = postfix
        switch (child.getSemanticForm()) {
          case FORM_INFIX:

            boolean l_bad =
                (l_sibling == null) || (l_sibling.getSemanticType() != SEMANTIC_OPERAND);
            boolean r_bad =
                (r_sibling == null) || (r_sibling.getSemanticType() != SEMANTIC_OPERAND);
            if (l_bad || r_bad) {
              String s = "an operand";
              if (l_bad && !r_bad) {
                s = "its left operand";
              }

              if (r_bad && !l_bad) {
                s = "its right operand";
              }

              if (r_bad && l_bad) {
                s = "both its operands";
              }

              tNormalizeError("infix operator seems to be missing " + s,
                              child);
            }
            break;
          case FORM_PREFIX:
            if ((r_sibling == null) || (r_sibling.getSemanticType() != SEMANTIC_OPERAND)) {
              tNormalizeError("prefix operator seems to be missing its operand",
                              child);
            }
            break;
          case FORM_POSTFIX:
            if ((l_sibling == null) || (l_sibling.getSemanticType() != SEMANTIC_OPERAND)) {
              tNormalizeError("postfix operator seems to be missing its operand",
                              child);
            }
            break;
          default:
            tNormalizeError("unrecognized operator", child);
        }
      }

      checkOperatorSyntax(child);
    }
  }

  /**
   * Disambiguate fences that can be either left or right fences.
   *
   * Fences such as <tt>|</tt> are tried pairwise as left and right
   * fences around a valid atom (a span holding an operand and no
   * ambiguous fence), backtracking when the rest of the row can't be
   * resolved. Pairs that don't work are set back to ambiguous.
   *
   * @return Whether a valid disambiguation was found.
   */
  private static boolean disambiguateFences(Box root) {
    int nchildren = root.getNumChildren();
    int i0;
    for (i0 = 0; (i0 < nchildren)
         && (root.getChild(i0).getSemanticType() != SEMANTIC_AMBIGUOUS_FENCE);
         i0++) {}

    if (i0 >= nchildren) {
      return true; // no ambiguity found
    }

    while (true) {
      int i1 = i0 + 1;
      while ((i1 < nchildren)
             && (root.getChild(i1).getSemanticType() != SEMANTIC_AMBIGUOUS_FENCE)) {
        i1++;
      }

      if (i1 >= nchildren) {
        // A leftover fence with no partner fails this attempt, so the caller either backtracks or
        // normalizeNodes reports the row.
        return false; // no match found
      }

      // found next match pair -- try configuration
      if (
          isValidAtom(root, i0 + 1, i1 - 1)) {

        // The pair is tried as a left (2) and right (3) fence. The recursive call rescans from the
        // start, so it takes the next fence still at type 6.
        root.getChild(i0).setSemanticType(SEMANTIC_LEFT_FENCE);
        root.getChild(i1).setSemanticType(SEMANTIC_RIGHT_FENCE);

        // recursively resolve the remaining fences
        if (disambiguateFences(root)) {
          return true;
        }
      }

      // This is reached when the span isn't a valid atom or the rest can't be resolved. Both
      // fences revert to ambiguous and i1 is next tried as a left fence. For |x|+|y| the pairs
      // (0,2) and (4,6) are accepted in turn.
      root.getChild(i0).setSemanticType(SEMANTIC_AMBIGUOUS_FENCE);
      root.getChild(i1).setSemanticType(SEMANTIC_AMBIGUOUS_FENCE);

      i0 = i1; // continue from the right end of this pair
    }
  }

  /**
   * Encapsulates the children of the given row in the range
   * <tt>i1</tt>-<tt>i2</tt> in a new row and inserts the new row back
   * at the <i>i1</i>'th position. The new row is marked as an operand.
   * If all of the encapsulated children are selected then the subrow
   * is reverse videoed as well.
   *
   * @param root The row of interest
   * @param i1 Starting index (inclusive)
   * @param i2 Ending index (inclusive)
   */
  private static void encapsulateChildrenIntoSubrow(Box root,
                                                    int i1, int i2) {
    MRow subrow = new MRow(root);

    // take the backPtr of the last encapsulated child
    subrow.backPtr = root.getChild(i2).backPtr;

    boolean allSelected = true;
    for (int i = i1; i <= i2; i++) {
      // Always index i1: each removal shifts the rest left, so i2 - i1 + 1 passes take the span in
      // order. For i1 = 1 and i2 = 3, children 1, 2 and 3 move and the subrow lands at index 1.
      Box child = root.getChild(i1);
      root.removeChildAt(i1);
      child.setParent(subrow);
      subrow.addChild(child);
      allSelected = child.isReverseVideo() && allSelected;
    }

    root.insertChildAt(subrow, i1);
    // The subrow counts as an operand, so precedence parsing and invisible-times insertion treat
    // the whole group as one term.
    subrow.setSemanticType(SEMANTIC_OPERAND);
    subrow.setSyntaxInfo(new SyntaxInfo(2));

    if (allSelected) {
      subrow.setReverseVideo(true);
    }
  }

  /**
   * For a fenced row whose right fence is the base of an MSubsup,
   * moves the fences and their contents into a new row that becomes
   * the base of the MSubsup, which then replaces the row's children.
   */
  private static void subSupFenced(Box root) {
    // only applies when the third child is a sub/sup script
    if (!(root.getChild(2) instanceof MSubsup)) {
      return;
    }

    MSubsup newmss = (MSubsup) root.removeChildAt(2);
    Box inparen = root.removeChildAt(1);
    Box lfence = root.removeChildAt(0);

    Box rfence = newmss.removeChildAt(0);
    // The MSubsup base may be the right fence wrapped in rows, so copies of first children are
    // taken down to the MO itself.
    while (!(rfence instanceof MO)) {
      rfence = rfence.getChild(0).getCopy();
    }

    // The new base keeps left fence, contents and right fence in order, so the script now applies
    // to the whole fenced group.
    MRow base = new MRow(newmss);
    base.setReverseVideo(inparen.isReverseVideo());
    base.addChild(lfence);
    base.addChild(inparen);
    base.addChild(rfence);
    newmss.insertChildAt(base, 0);

    root.insertChildAt(newmss, 0);
    // The MSubsup replaces the three children and stands for the group, so it becomes an operand
    // with form 0.
    newmss.setSemanticType(SEMANTIC_OPERAND);
    base.setSemanticType(SEMANTIC_OPERAND);

    newmss.setSemanticForm(FORM_UNKNOWN);
  }

  /**
   * Recursively sets the syntax info of function names that are
   * followed by an &amp;ApplyFunction; operator.
   */
  private static void flagFunctions(Box root) {
    int nchildren = root.getNumChildren();
    for (int i = 0; i < nchildren; i++) {
      Box a = root.getChild(i);
      Box b = root.getChild(i + 1);
      if (isFunctionName(a) && (b instanceof MO) && b != null
          && (b.udata.equals(String.valueOf('\u2061')))) {
        a.setSyntaxInfo(new SyntaxInfo(3));
      }
      flagFunctions(a);
    }
  }

  /**
   * Replaces identifiers in function form that are not followed by an
   * &amp;ApplyFunction;, a ")" or an infix operator with equivalent
   * operator boxes, and removes &amp;ApplyFunction; operators that
   * follow embellished operators.
   */
  private static void functionCheck(Box root) {
    for (int i = 0; i < root.getNumChildren(); i++) {
      Box child = root.getChild(i);
      if (child instanceof MI) {
        if ((child.getSemanticForm()) == FORM_PREFIX) {
          // The last child has no follower, so the test below fails and the child is converted.
          Box b = i + 1 < root.getNumChildren() ? root.getChild(i + 1) : null;
          if (((b != null)
               && (b instanceof MO)
               && (b.udata.equals(String.valueOf('\u2061'))))
              || ((b != null)
                  && ((b.udata.equals(")"))
                      || (b.getSemanticForm()) == FORM_INFIX))) {
            continue;
          } else {
            MO opbox = new MO(root);
            opbox.backPtr = root;
            opbox.setReverseVideo(child.isReverseVideo());
            opbox.my_view = child.my_view;
            opbox.setAttributeList(child.attributeList);

            opbox.udata = child.udata;
            opbox.adata = child.adata;
            opbox.semantic_type = child.semantic_type;
            opbox.semantic_form = child.semantic_form;
            opbox.semantic_prec = child.semantic_prec;

            // lim gets operator syntax info 1; other names get function syntax info 3.
            if ("lim".equals(opbox.adata)) {
              opbox.setSyntaxInfo(new SyntaxInfo(1));
            } else {
              opbox.setSyntaxInfo(new SyntaxInfo(3));
            }

            root.setChild(opbox, i);
            propagateEmbellishedOpStatus(opbox);
          }
        }
      } else if ((child).isEmbellishedOp()) {
        Box b =
            i + 1 < root.getNumChildren()
            ? root.getChild(i + 1)
            : null;
        if (((b != null)
             && (b instanceof MO)
             && (b.udata.equals(String.valueOf('\u2061'))))) {
          // An ApplyFunction after an embellished operator is dropped; the loop goes on with the
          // child that followed it.
          root.removeChildAt(i + 1);
        }
      } else if ((child.children != null) && (child.children.size() > 0)) {
        functionCheck(child);
      }
    }
  }

  /** Propagate the operator status of a box up through its parents,
   * removing &amp;ApplyFunction; operators that follow them.
   * @param b The MO box whose status is propagated.
   */
  private static void propagateEmbellishedOpStatus(Box b) {
    Box temp = b;
    Box par;
    while (BoxUtilities.parentCheck(temp, true)) {
      par = temp.getParent();
      par.embellished_op = true;
      // Ancestors take the type, form and precedence of the original operator, not of the box
      // below them.
      par.semantic_type = b.semantic_type;
      par.semantic_form = b.semantic_form;
      par.semantic_prec = b.semantic_prec;

      // At each ancestor level, an ApplyFunction that directly follows the ancestor is removed.
      Box next = ((Box) par.getNextSibling());
      if (((next != null)
           && (next instanceof MO)
           && (next.udata.equals(String.valueOf('\u2061'))))) {
        (next.getParent()).removeChildAt(next.getBoxID());
      }

      temp = par;
    }
  }

  /**
   * Inserts &amp;ApplyFunction; operators after function names that
   * are followed by a left parenthesis, and after complex prefix
   * functions that are followed by an operand.
   */
  private static void insertApplyFunction(Box root) {
    int nchildren = root.getNumChildren();
    for (int i = 0; i < nchildren - 1; i++) {
      Box a = root.getChild(i);
      int j = 1;

      // skip whitespace
      while ((a.isSpaceLike()) && (i < nchildren - 2)) {
        a = root.getChild(++i);
      }

      // b is the next non-space child after a; if all remaining children are space, b stops at the
      // last child.
      Box b = root.getChild(i + j);
      while ((b.isSpaceLike()) && (i + j < nchildren - 1)) {
        b = root.getChild(i + (++j));
      }

      // mark the function and insert an ApplyFunction operator after it
      if ((isFunctionName(a) && isMetaLParen(b))
          || (isComplexPrefixFunction(a) && (b.getSemanticType() == SEMANTIC_OPERAND))) {
        a.setSemanticForm(FORM_PREFIX);
        a.setSyntaxInfo(new SyntaxInfo(3));

        MO mo = new MO(root);
        mo.setReverseVideo(a.isReverseVideo());
        mo.setSemanticType(SEMANTIC_OPERATOR);
        mo.setSemanticForm(FORM_INFIX);

        OperatorProperty op = OperatorDictionary.simpleLookUp('\u2061');
        mo.setSemanticPrecedence(op.precedence);
        mo.setUData(String.valueOf('\u2061'));
        mo.setAData("&ApplyFunction;");

        // The operator goes right after a, ahead of any space before b: [sin, (, x, )] becomes
        // [sin, ApplyFunction, (, x, )]. The count and the index move past the new operator.
        root.insertChildAt(mo, i + 1);
        nchildren++;
        i++;
      }
    }
  }

  /**
   * Inserts &amp;InvisibleTimes; operators between adjacent operands
   * of the row, skipping whitespace.
   */
  private static void insertInvisibleTimes(Box root) {
    int nchildren = root.getNumChildren();
    for (int i = 0; i < nchildren - 1; i++) {
      Box a = root.getChild(i);
      int j = 1;

      // skip whitespace
      while ((a.isSpaceLike()) && (i < nchildren - 2)) {
        a = root.getChild(++i);
      }

      Box b = root.getChild(i + j);
      while ((b.isSpaceLike()) && (i + j < nchildren - 1)) {
        b = root.getChild(i + (++j));
      }

      // insert an &InvisibleTimes; operator between two operands
      if ((a.getSemanticType() == SEMANTIC_OPERAND)
          && (b.getSemanticType() == SEMANTIC_OPERAND)) {
        MO mo = new MO(root);
        // The new operator is selected only when both operands are.
        mo.setReverseVideo(a.isReverseVideo() && b.isReverseVideo());
        mo.setSemanticType(SEMANTIC_OPERATOR);
        mo.setSemanticForm(FORM_INFIX);
        OperatorProperty op =
            OperatorDictionary.simpleLookUp('\u2062');
        mo.setSemanticPrecedence(op.precedence);
        mo.setUData(String.valueOf('\u2062'));
        mo.setAData("&InvisibleTimes;");
        mo.setSyntaxInfo(new SyntaxInfo(1));
        // [2, x] becomes [2, InvisibleTimes, x]; i moves past the new operator, so b is next
        // compared with what follows it.
        root.insertChildAt(mo, i + 1);
        nchildren++;
        i++;
      }
    }
  }

  /**
   * Throws if the siblings can't be the operands of an infix operator;
   * otherwise returns true.
   */
  private static boolean insureAreInfixOperatorSiblings(Box l_sibling,
                                                        Box child,
                                                        Box r_sibling) throws 
      TNormalizationException {
    // make sure that these siblings are allowed operands
    boolean l_bad = !isLeftOperand(l_sibling);
    boolean r_bad = !isRightOperand(r_sibling);
    if (l_bad || r_bad) {
      String s = "an operand";
      if (l_bad && !r_bad) {
        s = "its left operand";
      }

      if (r_bad && !l_bad) {
        s = "its right operand";
      }

      if (r_bad && l_bad) {
        s = "both its operands";
      }

      tNormalizeError("infix operator seems to be missing " + s,
                      child);
    }

    return true;
  }

  /** Determine if the box represents a function name. 
   * @param b A token element.
   */
  private static boolean isFunctionName(Box b) {
    if (b instanceof MI) {
      return true;
    } else if ((b instanceof MSubsup) || (b instanceof MUnderover)) {
      b = b.getChild(0);
      // The base of a scripted box is followed through single-child rows, so a subscripted
      // identifier counts as a function name.
      while ((b != null) && (b instanceof MRow) && (b.getNumChildren() == 1)) {
        b = b.getChild(0);
      }
      if ((b != null) && (b instanceof MI)) {
        return true;
      }
    }
    return false;
  }
 
  /** Determine if the box is a parenthesized row of function names
   * and operators. 
   * @param b The token of interest. 
   * @return True or false.
   */  
   private static boolean isComplexPrefixFunction(Box b) {
    if (!(b instanceof MRow)) {
      return false;
    }

    if ((b.getChild(0) instanceof MO) && (b.getChild(0)).udata.equals("(")
        && (b.getChild(b.getNumChildren() - 1) instanceof MO)
        && (b.getChild(b.getNumChildren() - 1)).udata.equals(")")) {

      // With only the two parentheses the loop doesn't run, and the row counts.
      for (int i = 1; i < b.getNumChildren() - 1; i++) {
        Box temp = b.getChild(i);

        // inner items must be such rows, function names or
        // operators of type 2 or 3
        if (temp instanceof MRow) {
          if (!isComplexPrefixFunction(temp)) {
            return false;
          }
        } else if ((temp instanceof MSubsup) || (temp instanceof MUnderover)) {
          temp = temp.getChild(0);
          while ((temp instanceof MRow) && (temp.getNumChildren() == 1)) {
            temp = temp.getChild(0);
          }
          if (!(temp instanceof MI)
              || (temp.getSyntaxInfo().type != 3)) {
            return false;
          }
        } else
        if ((temp instanceof MI)
            && (temp.getSyntaxInfo().type == 3)) {
          ;
        } else if (temp instanceof MO) {
          int optype = PrimaryRuleSet.getOperatorType(temp);
          if ((optype != 2)
              && (optype != 3)) {
            return false;
          }
        } else {
          return false;
        }
      }
      return true;
    }

    return false;
  }

   /**
    * Returns whether a sibling to a potential operator is allowed
    * to be the left operand of an operator.
    */
   private static boolean isLeftOperand(Box b) {
     if (b == null) {
       return false;
     }

     // A left operand may end in a postfix operator, a right fence, an operand or an ambiguous
     // fence, as with n! in n! + 1.
     switch (b.getSemanticType()) {
       case SEMANTIC_OPERATOR:
         return b.getSemanticForm() == FORM_POSTFIX;
       case SEMANTIC_RIGHT_FENCE:
       case SEMANTIC_OPERAND:
       case SEMANTIC_AMBIGUOUS_FENCE:
         return true;
       default:
         return false;
     }
   }

   /** Checks whether B is an MO "(" or a row that starts with one,
    * following first children down.
    * @param b The box of interest to be checked.
    * @return True if this is a left paren.
    */
   private static boolean isMetaLParen(Box b) {
     if (b == null) {
       return false;
     }
     if ((b instanceof MO) && ((b).udata.equals("("))) {
       return true;
     }
     if (!((b) instanceof MRow)) {
       return false;
     }
     return isMetaLParen(b.getChild(0));
   }

   /**
    * Returns whether a sibling to a potential operator is allowed
    * to be the right operand of an operator.
    */
   private static boolean isRightOperand(Box b) {
     if (b == null) {
       return false;
     }
     // This mirrors isLeftOperand: a right operand may start with a prefix operator, a left fence,
     // an operand or an ambiguous fence.
     switch (b.getSemanticType()) {
       case SEMANTIC_OPERATOR:
         return b.getSemanticForm() == FORM_PREFIX;
       case SEMANTIC_LEFT_FENCE:
       case SEMANTIC_OPERAND:
       case SEMANTIC_AMBIGUOUS_FENCE:
         return true;
       default:
         return false;
     }
   }

   /**
    * Returns true if the span of children from i0 to i1 contains an
    * operand and no ambiguous fence.
    */
   private static boolean isValidAtom(Box root, int i0, int i1) {
     boolean contains_operand = false;
     boolean contains_a_fence = false;

     for (int i = i0; i <= i1; i++) {
       switch (root.getChild(i).getSemanticType()) {
         case SEMANTIC_OPERAND:
           contains_operand = true;
           break;
         case SEMANTIC_AMBIGUOUS_FENCE:
           contains_a_fence = true;
           break;
         default:
           break;
       }
     }

     // An empty span has no operand, so two adjacent ambiguous fences never pair.
     return !contains_a_fence && contains_operand;
   }

   /** Normalize the node.
    * @param normalized_tree The equation tree node.
    */
   public static void normalize(Box normalized_tree) throws 
       TNormalizationException {
     int nchildren = normalized_tree.getNumChildren();

     // The class name must match exactly, so subclasses of Box are never wrapped here; a single
     // MRow child is left alone.
     if (normalized_tree.getClass().getName()
         .equals("welmefen.schema.Box")
         && (nchildren > 1
             || (nchildren == 1
                 && !(normalized_tree.getChild(0) instanceof MRow)))) {

       // wrap the top-level children in a single row
       encapsulateChildrenIntoSubrow(normalized_tree, 0, nchildren - 1);
     }

     // Order matters. Whitespace becomes space-like before types are set, so it is tagged 4;
     // functionCheck and flagFunctions read the forms that setChildSemantics leaves.
     stripWrappers(normalized_tree);
     processWhitespace(normalized_tree);
     setChildSemantics(normalized_tree);
     functionCheck(normalized_tree);
     flagFunctions(normalized_tree);

     // The counter is static, so it is reset on every call.
     recursionDepth = 0;
     normalizeNodes(normalized_tree);
   }

   /**
    * Recursively normalizes the tree. Rows get their fences resolved
    * and grouped, invisible operators inserted and their operators
    * grouped by precedence; square roots, styles, table cells, padded
    * and phantom boxes get their contents wrapped in a single row.
    */
   private static void normalizeNodes(Box root) throws TNormalizationException {

       // semantic types, forms and precedences were set by setChildSemantics
       if (root instanceof MRow) {
         // Ambiguous fences must become left or right fences first, because processFences only
         // matches types 2 and 3.
         if (!disambiguateFences(root)) {
           tNormalizeError("can't make sense of absolute values",
                           root);
         }
         processFences(root);
         insertApplyFunction(root);
         // This runs after fences are grouped and ApplyFunction is inserted. So 2(x+1) gets an
         // invisible times before the group, while f(x) already has an operator between f and the
         // group.
         insertInvisibleTimes(root);
         precedenceParse(root);
       } else if (root instanceof MSqrt) {
          normalizeSqrt(root);
       } else if ((root instanceof MStyle)
                  || (root instanceof MTd)
                  || (root instanceof MPadded)
                  || (root instanceof MPhantom)) {
          checkMRowEmbedding(root);
       }

       // The count is read after the steps above, so the subrows they created are normalized as
       // well.
       int nchildren = root.getNumChildren();
       for (int i = 0; i < nchildren; i++) {
          Box child = root.getChild(i);
          normalizeNodes(child);
       }
   }

   /**
    * Wraps the contents of a square root into a single subrow unless it
    * already is one. A trailing plain Box is left out of the subrow.
    */
   private static void normalizeSqrt(Box root) throws TNormalizationException {
      int nchildren = root.getNumChildren();
      if (nchildren == 0) {
        return;
      }

      // a plain Box as the last child is not wrapped
      int empty_boxes = 0;
      // Only the exact class Box counts. For [a, +, b, Box] children 0 to 2 are wrapped, giving
      // [row, Box]; a [row, Box] pair is left as is.
      if ((root.getChild(nchildren - 1).getClass().getName()
           .equals("welmefen.schema.Box"))) {
        empty_boxes = 1;
      }

      if ((nchildren != 1 + empty_boxes)
          || !(root.getChild(0) instanceof MRow)) {
        encapsulateChildrenIntoSubrow(root, 0, nchildren - 1 - empty_boxes);
      }
   }

   /**
    * Repeatedly groups the operators of highest precedence with their
    * operands into subrows, until the row holds operators of a single
    * precedence only.
    *
    * @param root The row to be parsed.
    */
   private static void precedenceParse(Box root) throws TNormalizationException {

       IntSet precedences =
           new IntSet();
       do {
           int last_p = -2;
           int max_p = -2;
           int i0 = -2;
           int i1 = -2;
           int max_precedence = -1;

           precedences.clear();
           int nchildren = root.getNumChildren();
           for (int i = 0; i < nchildren; i++) {
               Box child = root.getChild(i);
               // Only embellished operators count, using the precedence of their core operator;
               // non-positive precedences still enter the set but never start a group.
               Box terminal_op = child.isEmbellishedOp() ? BoxUtilities.getCoreOperator(child) : null;
               if (terminal_op != null) {
                 int p = terminal_op.getSemanticPrecedence();
                 if (p > 0) {
                     if (p >= max_p) {
                         max_p = p;

                         // encapsulate same precedence levels
                         if (p != last_p) {
                             // i0 and i1 span the rightmost run of operators at the highest
                             // positive precedence. Operands and non-positive precedences leave
                             // last_p alone, so in a + b*c*d - e both "*" fall in one run, with i0
                             // at the first and i1 at the second. In a*b + c*d the "+" changes
                             // last_p, so the second "*" restarts the span and the right product
                             // is grouped first.
                             i1 = i0 = i; // (re-) start encapsulation
                         } else {
                             i1 = i; // extend encapsulation
                         }

                    }
                    last_p = p;
                 }
                 precedences.addElement(p);
               }
           }

           // Each pass wraps one group into an operand subrow, which shrinks the row for the next
           // pass.
           if (precedences.size() > 1) {
               int i0_form = root.getChild(i0).getSemanticForm();
               int i1_form = root.getChild(i1).getSemanticForm();

               // determine subrow left end
               int j0;
               if ((i0_form == FORM_POSTFIX) || (i0_form == FORM_INFIX)) {
                   // search left for an operand or operator
                   for (j0 = i0 - 1; (j0 >= 0) && (root.getChild(j0).getSemanticType() != SEMANTIC_OPERAND) && (root.getChild(j0).getSemanticType() != SEMANTIC_OPERATOR); j0--) {
                 }
                 // The leftward search stops at the first operand or operator and passes over
                 // space and fences; finding neither means nothing precedes the operator.
                 if (j0 < 0) {
                   tNormalizeError("infix or postfix operator seems to be at beginning of row", root);
                 }
               } else {
                 // A prefix operator starts its own subrow.
                 j0 = i0;
               }

               // determine subrow right end
               int j1;
               if ((i1_form == FORM_PREFIX) || (i1_form == FORM_INFIX)) {
                 // The count is taken from the operator's own position before i1 moves. For a
                 // prefix integral whose child two places on is an operand, the subrow takes one
                 // more child: an operand found at k gives j1 = k + 1.
                 int numTrailingArgs = identifyTrailingArgsAndBvars(root, i1);
                  // search right for an operand; an operator first is an error
                   for (i1++; (i1 < nchildren) && ((root.getChild(i1).getSemanticType() != SEMANTIC_OPERAND)); i1++) {
                        if (root.getChild(i1).getSemanticType() != SEMANTIC_OPERATOR) {
                            continue;
                        } else {
                            tNormalizeError("infix or prefix operator is missing right operand", root);
                        }
                    }
                  // An infix or prefix operator last in the row leaves i1 at nchildren, which
                  // fails here; so does a second argument that would run past the end.
                  if ((i1 + numTrailingArgs - 1) >= nchildren) {
                    tNormalizeError("infix or prefix operator is missing right operand", root);
                  }
                    j1 = i1 + numTrailingArgs - 1;
               } else {
                   // A postfix operator ends its own subrow.
                   j1 = i1;
               }

               // For a + b*c*d - e, j0 lands on b and j1 on d, so b*c*d becomes one operand subrow
               // and the next pass sees only the "+" and the "-".
               encapsulateChildrenIntoSubrow(root, j0, j1);

               // bail out after too many encapsulations
               if ((++recursionDepth) > 8) {
                 // recursionDepth is only reset in normalize, so it counts subrows across every
                 // row of the tree: the ninth one built anywhere ends normalization.
                 tNormalizeError("recursion depth exceeded -- couldn't normalize expression", root);
               }
           }
       } while (precedences.size() > 1);
   }

   /**
    * Groups matching fence pairs and their contents into subrows,
    * throwing on fences that can't be matched.
    * @param root The row to be processed.
    */
   private static void processFences(Box root) throws TNormalizationException {

       int nchildren = root.getNumChildren();
       if (nchildren == 0) {
         return;
       }
       // A lone right fence is accepted as a row of its own; one followed by anything else can't
       // close a fence.
       if (root.getChild(0).getSemanticType() == SEMANTIC_RIGHT_FENCE) {
           if (root.getNumChildren() <= 1) {
             return;
           }
           tNormalizeError("right fence can't be the first thing in a row", root.getChild(0));
       }

       // Check for the simplest case where the first and last children
       // are matching fences.
       Box firstChild = root.getChild(0);
       Box lastChild = root.getChild(nchildren - 1);
       boolean delimited_by_fence_pair = false;

       if (firstChild.getSemanticType() == SEMANTIC_LEFT_FENCE
           && lastChild.getSemanticType() == SEMANTIC_RIGHT_FENCE
           && firstChild.getSemanticFenceType() == lastChild.getSemanticFenceType()) {

           int level = 1;    // stays at one if the first fence closes at the end
           delimited_by_fence_pair = true;
           int fencetype = firstChild.getSemanticFenceType();
           for (int i = 1; i < nchildren - 1; i++) {
               Box child = root.getChild(i);

               if (child.getSemanticType() == SEMANTIC_LEFT_FENCE
                   && child.getSemanticFenceType() == fencetype) {
                 level++;
               }
               if (child.getSemanticType() == SEMANTIC_RIGHT_FENCE
                   && child.getSemanticFenceType() == fencetype) {
                 level--;
               }
               // Only fences of the outer type are counted. Reaching zero before the last child
               // means the first fence closes early, as in (a)+(b), so the row is not one fenced
               // group.
               if (level == 0) {
                   // the first fence is closed before the end of the row
                   delimited_by_fence_pair = false;
               }
           }
           // Ending above one, as in "(", "(", "a", ")", leaves an opening fence unclosed.
           if (delimited_by_fence_pair && level != 1) {
             tNormalizeError("Fence nesting level mismatch [1]", root);
           }
       }
       if (delimited_by_fence_pair) {
           if (nchildren > 2) {
               // A single MRow between the fences is already the group; otherwise the middle
               // children are wrapped, so the row becomes fence, operand, fence.
               if (nchildren != 3 || !(root.getChild(1) instanceof MRow)) {
                encapsulateChildrenIntoSubrow(root, 1, nchildren - 2);
              }
              // At this point the row has exactly three children, so child 2 is the right fence or
              // the MSubsup holding it.
              subSupFenced(root);
           }
       }
       else {
           /* The row is not delimited by a single fence pair so start the greedy decomposition */

           Box piecewiseBrace = null;
           boolean found_left;
           do {
               nchildren = root.getNumChildren();
               found_left = false;

               boolean found_right = false;
               int rfencetype, lfencetype = -1;
               int i0;

               /* locate the first left fence */
               for (i0 = 0; i0 < nchildren; i0++) {
                   // The brace kept for a piecewise table is skipped; otherwise a row of just that
                   // brace and table would find it again on every pass.
                   if (root.getChild(i0).getSemanticType() == SEMANTIC_LEFT_FENCE && (piecewiseBrace == null || root.getChild(i0) != piecewiseBrace)) {

                       found_left = true;
                       lfencetype = root.getChild(i0).getSemanticFenceType();
                       break;
                   }
               }

               // match it with a right fence
               int level = 0;  // nesting level of fences
               int i1;
               for (i1 = i0 + 1; i1 < nchildren; i1++) {
                   int type = root.getChild(i1).getSemanticType();
                   // level counts every left and right fence, of any fence type; only the right
                   // fence at level zero is the match, and its type is checked next.
                   if (type == SEMANTIC_LEFT_FENCE) {
                     level++;
                   }
                   if (type == SEMANTIC_RIGHT_FENCE) {
                       if (level == 0) {
                         rfencetype = root.getChild(i1).getSemanticFenceType();
                           // only matching fences are allowed
                           if (rfencetype != lfencetype) {
                               // allowed exception: mismatched fence types 1 and 2
                               // around a single comma, as in an interval
                               if (i0 == 0
                                   && i1 == 4
                                   && (root.getChild(i0 + 2).adata.equals(","))
                                   && ((lfencetype == 1 && rfencetype == 2)
                                       || (lfencetype == 2 && rfencetype == 1))) {
                                 // A five-child row of fence, operand, comma, operand, fence with
                                 // fence types 1 and 2 mixed is left ungrouped, and the unmatched
                                 // right fence check below is skipped.
                                 return;
                               }
                               tNormalizeError("Fence nesting error (overlap?)", root.getChild(i1));
                           }
                           found_right = true;
                           break;
                       } else {
                           level--;
                       }
                   }
               }

               if (found_left) {
                   if (found_right) {
                       // properly nested, so encapsulate
                       if (i0 >= i1) {
                           tNormalizeError("Unable to match fences here", root);
                       }
                       // The fenced span becomes one operand, so the next pass finds the next left
                       // fence still at this level.
                       encapsulateChildrenIntoSubrow(root, i0, i1);
                   }
                   // no right fence: allow a left brace before a piecewise table
                   else if (root.getChild(i0).adata.equals("{") && isPiecewiseLike(root.getChild(i0 + 1))) {
                       piecewiseBrace = root.getChild(i0);
                       // A row holding just the brace and the table is left as is; the brace stays
                       // and the search above skips it.
                       if (root.getNumChildren() != 2) {
                           encapsulateChildrenIntoSubrow(root, i0, i0 + 1);
                       }
                   } else {
                       tNormalizeError("left fence has no matching right one", root.getChild(i0));
                   }
               }

           } while (found_left); // do while a left fence was found

           nchildren = root.getNumChildren();
           // Any right fence still at this level had no left fence before it.
           for (int i = 0; i < nchildren; i++) {
             if (root.getChild(i).getSemanticType() == SEMANTIC_RIGHT_FENCE) {
               tNormalizeError("right fence has no matching left one", root.getChild(i));
             }
           }
       }
  }

  /**
   * Replace MI boxes holding whitespace characters with space-like MText boxes.
   */
  private static void processWhitespace(Box root) {
    int nchildren = root.getNumChildren();
    for (int i = 0; i < nchildren; i++) {
      Box child = root.getChild(i);

      // Only MI boxes are replaced; other boxes are searched below.
      if (child instanceof MI) {
        if ((child.udata.equals(String.valueOf('\u2009')))
            || (child.udata.equals(String.valueOf('\u00a0')))
            || (child.udata.equals(String.valueOf('\u2003')))
            || (child.udata.equals(String.valueOf('\uf365')))
            || (child.udata.equals(String.valueOf('\uf380')))
            || (child.udata.equals(String.valueOf('\uf382')))
            || (child.udata.equals(String.valueOf('\uf383')))
            || (child.udata.equals(String.valueOf('\uf384')))
            || (child.udata.equals(String.valueOf('\uf385')))
            || (child.udata.equals(String.valueOf('\uf386')))
            || (child.udata.equals(String.valueOf('\ufeff')))
            || (child.udata.equals(String.valueOf('\uf388')))
            || (child.udata.equals(String.valueOf('\uf389')))
            || (child.udata.equals(String.valueOf('\u200b')))) {
          MText spacebox = new MText(root);
          spacebox.setReverseVideo(child.isReverseVideo());
          spacebox.is_spacelike = true;
          spacebox.backPtr = root;
          spacebox.my_view = child.my_view;
          spacebox.setAttributeList(child.attributeList);
          spacebox.udata = child.udata;
          spacebox.adata = child.adata;
          root.setChild(spacebox, i);
        }
      } else {
        if (child.getNumChildren() > 0) {
          processWhitespace(child);
        }
      }
    }
  }

  /**
   * Sets the semantic types, then the semantic forms and precedences,
   * of all descendants of the box.
   */
  private static void setChildSemantics(Box root) throws TNormalizationException {
    setChildTypes(root);
    setChildFormAndPrecedences(root);

  }

  /** For a fenced row whose inner children alternate between operator
   * type 1 and operator types 2 or 3, marks the odd positioned children
   * as operands and turns prefix forms at even positions into infix.
   * @param root The row to be corrected, along with its descendants.
   */
  private static void correctChildSemantics(Box root) {
    int nchildren = root.getNumChildren();
    if (nchildren > 4 &&
        (nchildren % 2) == 1 &&
        (root.getChild(0)).isLFence() &&
        (root.getChild(nchildren - 1)).isRFence()) {

     int i;
     for (i = 1; i < nchildren - 1; i++) {
        Box temp = root.getChild(i);
        int optype = PrimaryRuleSet.getOperatorType(temp);
        if (((i + 1) % 2) == 0) {
          if (optype != 1) {
            break;
          }
        } else {
          if ((optype != 2) && (optype != 3)) {
            break;
          }
        }
      }

      if (i == nchildren - 1) {
        System.out.println("correct semantics");

        for (int j = 1; j < nchildren - 1; j++) {
          Box temp = root.getChild(j);
          if ((j % 2) == 1) {
            if (temp.getSemanticType() == SEMANTIC_OPERATOR) {
              temp.setSemanticType(SEMANTIC_OPERAND);
              temp.setSemanticForm(FORM_UNKNOWN);
              temp.setSyntaxInfo(new SyntaxInfo(3));
            }
          } else {
            if (temp.getSemanticForm() == FORM_PREFIX) {
              temp.setSemanticForm(FORM_INFIX);
            }
          }
        }
      }
    }

    for (int j = 0; j < nchildren; j++) {
          Box temp = root.getChild(j);
          correctChildSemantics(temp);
    }
  }

  /**
   * Recursively sets the semantic types and default syntax info of all
   * the children: operators, fences, space and operands.
   */
  private static void setChildTypes(Box root) throws TNormalizationException {
    int nchildren = root.getNumChildren();
    for (int i = 0; i < nchildren; i++) {
      Box child = root.getChild(i);
      String lookupstr = child.opLookupString();
      OperatorFormInfo ofi = OperatorDictionary.formLookUp(lookupstr);

      if (((child instanceof MI) && ofi != null) || (child.isEmbellishedOp())) {

        if (ofi == null) {
          // This is reached only for an embellished operator, since an MI enters the branch only
          // with a dictionary entry.
          tNormalizeError("Unknown operator", child);
        } else {

          if (ofi.nforms == 1) {

            /* operator has a single form -- check for fences */
            if (ofi.op.isLFence() && ofi.op.isRFence()) {
              // A box that is both a left and a right fence gets type 6, and disambiguateFences
              // resolves it later.
              child.setSemanticType(SEMANTIC_AMBIGUOUS_FENCE);
              child.setSemanticFenceType(ofi.op.fencetype);
            } else if (ofi.op.isLFence()) {
             child.setSemanticType(SEMANTIC_LEFT_FENCE);
             child.setSemanticFenceType(ofi.op.fencetype);
            } else if (ofi.op.isRFence()) {
              child.setSemanticType(SEMANTIC_RIGHT_FENCE);
              child.setSemanticFenceType(ofi.op.fencetype);
            }

            else { // (not a fence)
              if (child instanceof MI) {
                if (ofi.form == 2) {
                  // a function name next to an operator of type 2 or 3
                  // (or before ")") is treated as a plain operand

                  Box func = child;
                  // This climbs out of scripted boxes whose base is this name, so the neighbours
                  // tested are those of the outermost function box, such as a subscripted
                  // identifier.
                  while (isFunctionName(func.getParent())) {
                    func = func.getParent();
                  }

                  Box next = ((Box)func.getNextSibling());
                  if (next != null) {
                    int optype = PrimaryRuleSet.getOperatorType(next);
                    if ((optype == 2)
                        || (optype == 3)
                        || next.udata.equals(")")) {

                      child.setSemanticType(SEMANTIC_OPERAND);
                      child.setSemanticForm(FORM_UNKNOWN);
                      child.setSyntaxInfo(new SyntaxInfo(3));
                      // continue also skips the default SyntaxInfo below, which would turn the 3
                      // just set into 2 for an operand, and it skips descending into this child.
                      continue;
                    }
                  } else {
                    // The previous sibling is only tested when there is no next one.
                    Box prev = ((Box)func.getPreviousSibling());
                    if (prev != null) {
                      int optype = PrimaryRuleSet.getOperatorType(prev);
                      if ((optype == 2)
                          || (optype == 3)) {
                        child.setSemanticType(SEMANTIC_OPERAND);
                        child.setSemanticForm(FORM_UNKNOWN);
                        child.setSyntaxInfo(new SyntaxInfo(3));
                        continue;
                      }
                    }
                  }
                }
              }

              child.setSemanticType(SEMANTIC_OPERATOR);
            }

            child.setSemanticForm(ofi.form);
            child.setSemanticPrecedence(ofi.op.precedence);

          /* operator has several forms */
          } else {
            // Multi-form operators wait for setChildFormAndPrecedences to pick prefix, postfix or
            // infix from their neighbours.
            child.setSemanticType(SEMANTIC_OPERATOR);
            child.setSemanticForm(FORM_UNKNOWN);
          }
       }

      /* tag all non-operators as space or operands */
      } else if (child.isSpaceLike()) {
        // Non-operators that are space-like get type 4; everything else gets 5, the operand type.
        child.setSemanticType(SEMANTIC_SPACE);
      } else {
        child.setSemanticType(SEMANTIC_OPERAND);
      }

      // Finish off by setting the default SyntaxInfo based on tagged properties
       switch (child.getSemanticType()) {
         case SEMANTIC_LEFT_FENCE:
         case SEMANTIC_RIGHT_FENCE:
         case SEMANTIC_AMBIGUOUS_FENCE:
           child.setSyntaxInfo(new SyntaxInfo(5));
           break;
         case SEMANTIC_OPERAND:
           child.setSyntaxInfo(new SyntaxInfo(2));
           break;
         case SEMANTIC_OPERATOR:
           child.setSyntaxInfo(new SyntaxInfo(1));
           break;
         default:
           child.setSyntaxInfo(new SyntaxInfo(4));
           break;
       }

       setChildTypes(child);
    }
  }

  /**
   * Recursively sets the semantic form and precedence of the children.
   * Non-operators inherit them from their parent; multi-form operators
   * get a prefix, postfix or infix form chosen from their siblings.
   */
  private static void setChildFormAndPrecedences(Box root)
      throws TNormalizationException {
    int nchildren = root.getNumChildren();
    for (int i = 0; i < nchildren; i++) {
      Box child = root.getChild(i);

      /* if not an operator, inherit form and precedence then recurse */
      if (!BoxUtilities.isTopLevelEmbellishedOp(child)) {
        child.setSemanticForm(root.getSemanticForm());
        child.setSemanticPrecedence(root.getSemanticPrecedence());
        setChildFormAndPrecedences(child);
      } else {

        /* choose the form of multi-form operators from their siblings */
        if (child.getSemanticType() == SEMANTIC_OPERATOR) {
          if (OperatorDictionary.isMultiForm(child.opLookupString())) {

            // extract sibling boxes to potential operator
            Box l_sibling = null;
            int j;
            // Neighbours skip space-like boxes; null means there is none on that side, which
            // isLeftOperand and isRightOperand treat as no operand.
            for (j = i - 1; l_sibling == null && j >= 0; j--) {
              if (!root.getChild(j).isSpaceLike()) {
                l_sibling = root.getChild(j);
              }
            }

            Box r_sibling = null;
            for (j = i + 1; r_sibling == null && j < nchildren; j++) {
              if (!root.getChild(j).isSpaceLike()) {
                r_sibling = root.getChild(j);
              }
            }

            OperatorProperty op;
            // Prefix is tried first, then postfix, then infix. For -y at the start of a row, the
            // missing left neighbour makes "-" prefix; in x - y both neighbours are operands, so
            // it falls through to infix.
            if ((op =
                 OperatorDictionary.simpleLookUp("_pre_" +
                                                 child.opLookupString())) !=
                null &&
                arePrefixOperatorSiblings(l_sibling, r_sibling)) {

              child.setSemanticForm(FORM_PREFIX);
              child.setSemanticPrecedence(op.precedence);
              continue;
            }

            // set semantic form for a postfix operator
            else if ((op =
                      OperatorDictionary.simpleLookUp("_post_" +
                       child.opLookupString())) != null
                     && arePostfixOperatorSiblings(l_sibling, r_sibling)) {

              child.setSemanticForm(FORM_POSTFIX);
              child.setSemanticPrecedence(op.precedence);
              continue;
            }

            // set semantic form and check syntax for a standard infix op
            else {

              op = OperatorDictionary.simpleLookUp(child.opLookupString());
              if (op == null) {
                tNormalizeError("this operator does not have an infix form",
                                child);
              } else {

                // The check throws rather than returning false, so an infix operator without both
                // operands stops normalization here.
                if (insureAreInfixOperatorSiblings(l_sibling, child, r_sibling)) {
                  child.setSemanticForm(FORM_INFIX);
                  child.setSemanticPrecedence(op.precedence);
                }
              }
            }
          }
        }

        /* recurse to set children and children's children .... */
        setChildFormAndPrecedences(child);
      }
    }
  }

  /**
   * Returns the number of trailing arguments of the operator at opnum:
   * 2 for a non-infix integral whose second following child is an
   * operand (that child gets semantic type 7), otherwise 1.
   */
  private static int identifyTrailingArgsAndBvars(Box root, int opnum) {
    Box op = root.getChild(opnum);

    if (op.getSemanticForm() == FORM_INFIX) {
        return 1;
    }

    char opchar;
    // An embellished operator is read through its first child.
    if (op.children.size() != 0) {
        opchar = op.getChild(0).udata.charAt(0);
    } else {
        opchar = op.udata.charAt(0);
    }

    // only integrals take a second trailing argument
    if (opchar != '\u222b') {
      return 1;
    }

    if (opnum + 2 >= root.getNumChildren()) {
      return 1;
    }
    Box arg2 = root.getChild(opnum + 2);
    if (arg2.getSemanticType() != SEMANTIC_OPERAND) {
      return 1;
    }
    // Type 7 marks the second argument, which precedenceParse then includes in the subrow.
    arg2.semantic_type = SEMANTIC_BVAR;
    return 2;
  }

  /**
   * Normalization error handler. Throws a TNormalizationException with
   * the message and the offending box.
   */

  public static void tNormalizeError(String s, Box b)
      throws TNormalizationException {
    throw new TNormalizationException(s, b);
  }

  /**
   * Replaces each MRow that has exactly one child by that child,
   * working bottom up.
   */
  public static void stripWrappers(Box b) {
    // Children are handled first, so nested single-child rows collapse fully: row(row(x)) becomes
    // x.
    for (int i = 0; i < b.children.size(); i++) {
      stripWrappers(b.getChild(i));
    }
    // The box must be of the exact MRow class and have a parent, so the root is never replaced.
    if (b.children.size() == 1 && b.getParent() != null
        && b.getClass().getName().equals("welmefen.schema.MRow")) {
      // The index is saved before removal so the child goes back into the same place.
      int id = b.box_id;
      (b.getParent()).removeChildAt(b.box_id);
      Box child = b.removeChildAt(0);
      (b.getParent()).insertChildAt(child, id);
    }
  }

  /**
   * Wraps children in MRows, except for children that already are rows
   * or plain boxes and for the children of rows, fenced, table, table
   * row and table cell boxes. For actions other than type 2 only the
   * active child is wrapped and descended into.
   */
  public static void insertWrappers(Box b) {
    if (b instanceof MAction && ((MAction) b).type != 2) {
      Box core = ((MAction) b).getActiveChild();
      if (!(core.getClass().getName().equals("welmefen.schema.MRow")) &&
          !(core instanceof MAction)) {
        MRow mrow = new MRow(b);
        mrow.addChild(core);
        b.setChild(mrow, 0);
      }
      if (core.getNumChildren() > 0) {
        insertWrappers(core);
      }
      return;
    }

    // Class names are compared exactly, so subclasses of MRow and MFenced have their children
    // wrapped.
    if (!b.getClass().getName().equals("welmefen.schema.MRow")
        && !b.getClass().getName().equals("welmefen.schema.MFenced")
        && !(b instanceof MTable) && !(b instanceof MTr)
        && !(b instanceof MTd)) {

      for (int i = 0; i < b.getNumChildren(); i++) {
        // Rows and plain Boxes are not wrapped again.
        if (!((b.getChild(i)).getClass().getName().equals("welmefen.schema.MRow")) &&
            !((b.getChild(i)).getClass().getName().equals("welmefen.schema.Box"))) {
          MRow mrow = new MRow(b);
          mrow.addChild(b.getChild(i));
          b.setChild(mrow, i);
        }
      }
    }

    // This runs over the new wrappers too, so each one is descended into.
    for (int i = 0; i < b.getNumChildren(); i++) {
      if (b.getChild(i).getNumChildren() > 0) {
        insertWrappers(b.getChild(i));
      }
    }
  }

   /**
    * Returns true for a non-empty table whose rows all have two cells,
    * the second one starting with text that begins with "if" or
    * "otherwise".
    */
   public static boolean isPiecewiseLike(Box b) {
     if (!(b instanceof MTable) || (b.getNumChildren() == 0)) {
       return false;
     }

     for (int i = 0; i < b.getNumChildren(); i++) {
        Box mtr = b.getChild(i);

        if (mtr.getNumChildren() != 2) {
            return false;
        }

        Box mtd = mtr.getChild(1);
        // The second cell may hold its content inside one MRow; the test then looks at that row's
        // first child.
        if (mtd.getNumChildren() == 1 && (mtd.getChild(0) instanceof MRow)) {
            mtd = mtd.getChild(0);
        }

        if (!(mtd.getChild(0) instanceof MText)  ||
               !(mtd.getChild(0).adata.startsWith("if")
                 || mtd.getChild(0).adata.startsWith("otherwise"))) {
            return false;
        }
     }

     return true;
   }
}
