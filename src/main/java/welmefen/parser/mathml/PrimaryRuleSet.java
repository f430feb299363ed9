/*
 * Turns one presentation MathML box into content boxes attached to a parent ContentBox.
 * getRuleMatch runs an ordered cascade of shape tests and returns an integer rule code, or -1 when
 * nothing fits; applyRule takes that code and calls the matching process method. Each process
 * method assumes the shape its test accepted. It builds apply, operator, bvar, condition, limit
 * and similar boxes and hands every sub-expression back to P2CConverter.processExpression, so
 * conversion recurses through this class. Many process methods link presentation and content boxes
 * both ways through the cpeer and ppeer fields, and problems are reported through convertError.
 */
package welmefen.parser.mathml;

import java.util.Enumeration;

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
import welmefen.schema.MText;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;
import welmefen.schema.Normalizer;

/**
 * Rules that convert primary presentation MathML expressions into
 * content boxes, among them:
 * <p>
 * <ol>
 * <li>Absolute value like expressions |ax+b|
 * <li>Identifiers
 * <li>Numbers
 * <li>Fractions m/n
 * <li>Square and general roots
 * <li>Power expressions a^b
 * <li>Functions
 * <li>Binary and repeating infix operators a + b
 * <li>Unary postfix operators a!
 * <li>Sums and products
 * <li>Integrals
 * <li>Limits
 * <li>Lists, sets, vectors and matrices
 * <li>Mean structures
 * </ol>
 *
 **/

public class PrimaryRuleSet extends P2CRuleSet {

    /**
     * This is the main cascading if-else constituting the flow
     * for primary expressions conversion.
     */
    public static int getRuleMatch(Box subtree) throws P2CConverterException {
        // The cascade is first-match-wins: once a test succeeds no later test is tried, so the
        // order below decides how ambiguous rows convert. The value stays -1 when no test
        // succeeds, and applyRule has no case for -1, so such a box yields no content from this
        // rule set.
        int rule = -1;

        // Rows are recognized by exact class name, so a subclass of MRow skips this branch and is
        // tried against the non-row checks instead. The order decides shapes that fit several
        // tests. A row ( a , b ) or [ a , b ] is taken by isInterval before isVector or isList see
        // it, so a vector or list needs three or more comma separated elements, such as ( a , b ,
        // c ) with a five-child middle row. A row | table | is refused by isAbslike, and isVector
        // runs before isMatrix, so a single-row or single-column table between bars converts as a
        // vector, not a determinant.
        if (subtree.getClass().getName().equals("welmefen.schema.MRow")) {
            // rows may indicate absolute value or other such MathML idioms
            if (isAbslike(subtree))         // checked first
                rule = 1;
            else if (isInterval(subtree))
                rule = 28;   // intervals
            else if (isPiecewise(subtree))
                rule = 27;    // piecewise (cases)
            else if (isLambdaConstruct(subtree))
                rule = 29;   // lambda
            else if (isSumProduct(subtree))
                rule = 12;  // n-ary summation or product
            else if (isIntegral(subtree))
                rule = 14; // integral
            else if (isDerivative(subtree))       // derivative
                rule = 19;
            else if (isLimit(subtree))
                rule = 13; // limit
            else if (isLogicConstruct(subtree))
                rule = 21;  // logic qualifier
            else if (isList(subtree))
                rule = 22;  // list
            else if (isSet(subtree))
                rule = 23;   // set
            else if (isMeanStruct(subtree))
                rule = 24;  // mean like structure
            else if (isVector(subtree))
                rule = 16;  // vector
            else if (isMatrix(subtree))
                rule = 17;  // matrix
            else if (isFactorOf(subtree))
                rule = 31;  // factorof operator
            else if (isOperator(subtree)) {
                // Entered only when isOperator finds, among the children, an embellished operator
                // that has a dictionary keyword. If none of the tests inside succeeds the row
                // keeps -1, because no other row test follows this block. Code 8 is shared by
                // three tests, and all three go to processFunction.
                if (isComplexPolar(subtree))
                    rule = 6;   // complex polar discovery
                else if (isTrigPower(subtree))
                    rule = 26; // trig power expressions (sin^3)
                else if (isPreMinus(subtree))
                    rule = 8;  // for something like -|x|
                else if (isLog(subtree))
                    rule = 8;  // for something like log||x||
                else if (isPrefixFunction(subtree))
                    rule = 8;  //functions such as arcsin or inverse
                else if (isRepeatingInfixOp(subtree))
                    rule = 10;  // a = b = c = d
                else if (isBinaryOrMixedInfixOp(subtree))
                    rule = 9;  // a + b
                else if (isUnaryPostfixOp(subtree))
                    rule = 11;  // a!
            }
        }
        else if (subtree instanceof MI && MathMLDictionary.getFunctionKeyword(subtree.adata) != -1)
            rule = 25;
        else if (subtree instanceof MI)
            rule = 2;
        else if (subtree instanceof MO)
            rule = 25;
        else if (subtree.getClass().getName().equals("welmefen.schema.MN"))
            rule = 3;  // numeric literal
        else if (subtree instanceof MFrac) {
            // An mfrac is first tried as a derivative of the d over d form; any other fraction,
            // including one whose parts do not start with matching diff operators, becomes a plain
            // division.
            if (isDerivative(subtree))
                rule = 19;
            else
                rule = 4;  // fractions expressions M/N
        }
        else if (subtree instanceof MSqrt || subtree instanceof MRoot)
            rule = 5;
        else if (isHatted(subtree))     // conjugate, atomic vectors, primes
            rule = 20;
        else if (subtree instanceof MSup && isTrigPower(subtree))
            rule = 26; // trig power expressions (sin^3)
        else if (subtree instanceof MSub && isMomentAbout(subtree))
            rule = 30; // detect moments
        else if (subtree instanceof MSub && isSelector(subtree))
            rule = 32;
        else if (isTranspose(subtree))
            rule = 18; // for a transpose
        else if (isPower(subtree))
            rule = 7;  // other power expressions
        else if (isVector(subtree))
            rule = 16;  // vector
        else if (isList(subtree))
            rule = 22;  // list
        else if (isMatrix(subtree))
            rule = 17;  // matrix
        // Order matters for non-row boxes as well. A mover with two children is always code 20
        // before transpose or power are tried. An msup is tried as trig power, then transpose,
        // then generic power. An msub is tried as a moment, then as a selector, then as a power.
        // The closing vector, list and matrix tests are reached by boxes such as a subclass of
        // MRow, which the exact class-name test above sends down this branch.
        return rule;
    }

    /**
     * Each code from getRuleMatch maps to one process method. Code 8 covers pre-minus, log and
     * prefix function rows alike, and code 25 covers both a bare mo and an mi naming a function.
     * Codes without a case, such as -1 or 15, fall through the switch and add nothing to parent.
     */
    public static void applyRule(int rule, Box subtree, ContentBox parent) throws P2CConverterException {
        switch (rule) {
            case 1:
                processAbslike(subtree, parent);
                break;
            case 2:
                processIdentifier(subtree, parent);
                break;
            case 3:
                processNumber(subtree, parent);
                break;
            case 4:
                processFraction(subtree, parent);
                break;
            case 5:
                processRoot(subtree, parent);
                break;
            case 6:
                processComplexPolar(subtree, parent);
                break;
            case 7:
                processPower(subtree, parent);
                break;
            case 8:
                processFunction(subtree, parent);
                break;
            case 9:
                processBinaryOrMixedInfixOp(subtree, parent);
                break;
            case 10:
                processRepeatingInfixOp(subtree, parent);
                break;
            case 11:
                processUnaryPostfixOp(subtree, parent);
                break;
            case 12:
                processSumProduct(subtree, parent);
                break;
            case 13:
                processLimit(subtree, parent);
                break;
            case 14:
                processIntegral(subtree, parent);
                break;
            case 16:
                processVector(subtree, parent);
                break;
            case 17:
                processMatrix(subtree, parent);
                break;
            case 18:
                processTranspose(subtree, parent);
                break;
            case 19:
                processDerivative(subtree, parent);
                break;
            case 20:
                processHatted(subtree, parent);
                break;
            case 21:
                processLogicConstruct(subtree, parent);
                break;
            case 22:
                processList(subtree, parent);
                break;
            case 23:
                processSet(subtree, parent);
                break;
            case 24:
                processMeanStruct(subtree, parent);
                break;
            case 25:
                processOperator(subtree, parent);
                break;
            case 26:
                processTrigPower(subtree, parent);
                break;
            case 27:
                processPiecewise(subtree, parent);
                break;
            case 28:
                processInterval(subtree, parent);
                break;
            case 29:
                processLambda(subtree, parent);
                break;
            case 30:
                processMomentAbout(subtree, parent);
                break;
            case 31:
                processFactorOf(subtree, parent);
                break;
            case 32:
                processSelector(subtree, parent);
                break;
        }
    }

    /**
     * Returns the dictionary keyword of the first operator in a row, but only when that operator
     * is binary (type 2) or repeating infix (type 3). The scan stops at the first mo that
     * getOperatorType reports, even an unknown one of type 0. With children a ! + b the first mo
     * is postfix, so the result is -1 although a later operator is binary. A row of one child, or
     * a box that is neither such a row nor an mo of type 2, also gives -1.
     */
    private static int getBinaryOrInfixOp(Box subtree) {
        int opValue = -1;

        if ((subtree instanceof MO) && (getOperatorType(subtree) == 2)) {
            opValue = MathMLDictionary.getAnyKeyword(subtree.udata);
        } else if (subtree.getNumChildren() > 1) {// look for embedded operator
            Box child;
            int childOpType;

            for (int i = 0; i < subtree.getNumChildren(); i++) {
                child = subtree.getChild(i);
                childOpType = getOperatorType(child);
                if (childOpType != -1) {
                    // first operator
                    if ((childOpType == 2) || (childOpType == 3)) {
                        if (opValue == -1) // first one
                            opValue = MathMLDictionary.getAnyKeyword(child.udata);
                    } else
                        opValue = -1;
                    break;
                }
            }
        }
        return opValue;
    }

    /**
     * Looks for a run of repeating infix operators (type 3) from the left. Each type 3 mo updates
     * candidate and is compared with the previous one, and the first mo of any other type, unknown
     * ones included, ends the scan. With a r b r c, where r is a type 3 mo, the result is r's
     * keyword. With a r b q c, where q is a different type 3 mo, allMatch turns false and the
     * result is -1. A row with no type 3 mo leaves candidate at -1.
     */
    private static int getRepeatingInfixOp(Box subtree) {
        int opValue = -1;

        if ((subtree instanceof MO) && (getOperatorType(subtree) == 3)) {
            opValue = MathMLDictionary.getAnyKeyword(subtree.udata);
        } else {
            Box child;
            int childOpType;
            int candidate = -1;
            int lastCandidate = -1;
            boolean allMatch = true;

            if (subtree.getNumChildren() > 1) {
                for (int i = 0; i < subtree.getNumChildren(); i++) {
                    child = subtree.getChild(i);
                    childOpType = getOperatorType(child);
                    if (childOpType != -1) {
                        if (childOpType == 3) {
                            lastCandidate = candidate;
                            candidate = MathMLDictionary.getAnyKeyword(child.udata);
                            // Does new candidate match old candidate?
                            if (candidate != lastCandidate && lastCandidate != -1) {
                                allMatch = false;
                            }
                        } else
                            break;
                    }
                }
            }
            if (allMatch)
                opValue = candidate;
        }
        return opValue;
    }

    /**
     * Only mo and mi boxes can name a function or operator. Their udata is looked up in the
     * dictionary, and a missing udata or any other box type gives -1. The short result is used
     * directly as a ContentBox keyword by processFunction, processOperator, processTrigPower and
     * processLogicConstruct.
     */
    private static short getFunction(Box functionExpression) {
        short function = -1;

        if (!(functionExpression instanceof MO) && !(functionExpression instanceof MI))
            return -1;

        if (functionExpression.udata != null) {
            return MathMLDictionary.getAnyKeyword(functionExpression.udata);
        }
        return function;
    }

    /**
     * This function is used by all processing routines, as well
     * as routines within called modules, to discover what kind
     * of mathematical operator is involved.
     * Returns -1 for a box that is not an mo, 0 for an mo that is no
     * known operator, 1 for prefix operators and functions, 2 for binary
     * infix operators, 3 for repeating infix operators and 4 for postfix
     * operators.
     **/
    public static int getOperatorType(Box box) {
        // Starts at 0, so an mo whose keyword is in none of the lists, including one the
        // dictionary does not know, reports 0 rather than -1. Scans in addMixedTerms and
        // getBinaryOrInfixOp rely on -1 meaning only "not an mo". These lists must stay in step
        // with makeOpBox, which keeps a box of their own for every type 3 keyword and some type 2
        // keywords and wraps the rest in a csymbol. They must also match the trig keyword lists in
        // isTrigPower and processTrigPower.
        int opType = 0;

        if (box instanceof MO) {
            int opValue = MathMLDictionary.getAnyKeyword(box.udata);
            switch (opValue) {
                // repeating infix operators
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                case 110:
                case 111:
                case 122:
                case 123:
                case 163:
                case 164:
                case 165:
                case 167:
                case 168:
                case 191:
                case 339:
                    opType = 3;
                    break;
                // binary infix operators
                case 106:
                case 107:
                case 108:
                case 109:
                case 112:
                case 118:
                case 119:
                case 121:
                case 162:
                case 166:
                case 198:
                case 199:
                case 266:
                case 267:
                case 277:
                case 278:
                case 279:
                case 301:
                case 302:
                case 303:
                case 304:
                case 305:
                case 306:
                case 307:
                case 308:
                case 309:
                case 310:
                case 311:
                case 312:
                case 313:
                case 314:
                case 320:
                case 321:
                case 322:
                case 323:
                case 324:
                case 325:
                case 326:
                case 327:
                case 328:
                case 330:
                case 331:
                case 332:
                    opType = 2;
                    break;
                // postfix operators
                case 116:
                    opType = 4;
                    break;
                // prefix operators and functions
                case 124:
                case 125:
                case 126:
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
                case 161:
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
                    opType = 1;
                    break;
                // no operator
                default:
                    break;
            }
        } else
            opType = -1;

        return opType;
    }

    /**
     * The TrigPower matcher was conceived as a method of distinguishing
     * expressions such as sin^3x from sin(x^3).
     **/
    public static boolean isTrigPower(Box subtree) {
        // For an msup the box itself is the scripted function; for a row it is the first child,
        // and a row whose second child is an mo is refused. The scripted box must not be
        // subscript-only. Its leftmost terminal, the function name, must carry one of the listed
        // keywords, which are exactly the keywords processTrigPower swaps with their inverses on a
        // negative power. Example: a row of msup(name, 3) followed by x matches when name has a
        // listed keyword. A row name, ApplyFunction mo, x does not match, because its second child
        // is an mo.
        Box firstChild = subtree.getChild(0);
        if (subtree instanceof MSup)
            firstChild = subtree;
        Box secondChild = subtree.getChild(1);

        if (subtree instanceof MRow && (secondChild instanceof MO))
            return false;

        if (firstChild instanceof MSubsup && !(firstChild instanceof MSub)) {
            Box lmt = findLeftMostTerminal(firstChild);
            if ((lmt instanceof MI) || (lmt instanceof MO)) {
                int function = MathMLDictionary.getAnyKeyword(lmt.udata);
                if (function == 137 ||
                        function == 138 ||
                        function == 139 ||
                        function == 140 ||
                        function == 141 ||
                        function == 142 ||
                        function == 143 ||
                        function == 144 ||
                        function == 145 ||
                        function == 146 ||
                        function == 147 ||
                        function == 148 ||
                        function == 149 ||
                        function == 150 ||
                        function == 151 ||
                        function == 290 ||
                        function == 291 ||
                        function == 292 ||
                        function == 293 ||
                        function == 294 ||
                        function == 295 ||
                        function == 296 ||
                        function == 297 ||
                        function == 298
                        )
                    return true;
            }
        }
        return false;
    }

    /**
     * The complex polar matcher looks for a number times e raised to
     * an imaginary number.
     **/
    public static boolean isComplexPolar(Box subtree) {
        // here we look specifically for the following structure
        //    mn InvisibleTimes msup(mi -> "e" ... mrow(mn InvisibleTimes mi -> "i"))

        if (subtree instanceof MRow && subtree.getNumChildren() == 3) {
            // The exponent is read from child 2 of the msup, the same slot processPower and
            // processDefiniteIntegral use for a superscript, and the base may be a one-child row
            // around the mi e. The exponent row must have three children in one of two orders. One
            // is mi i, InvisibleTimes, mn. The other has an mn first and mi i last, and its middle
            // child is not checked. processComplexPolar picks the mn from whichever end holds it.
            Box real = subtree.getChild(0);
            Box times = subtree.getChild(1);
            Box sup = subtree.getChild(2);
            if (real instanceof MN &&
                    times instanceof MO && times.adata.equals("&InvisibleTimes;") &&
                    sup instanceof MSup) {

                Box temp = sup.getChild(0);
                if (temp instanceof MRow && temp.getNumChildren() == 1)
                    temp = temp.getChild(0);
                if (temp instanceof MI && temp.adata.equals("e")) {

                    temp = sup.getChild(2);
                    if (temp instanceof MRow && temp.getNumChildren() == 3) {
                        Box b1 = temp.getChild(0);
                        Box b2 = temp.getChild(1);
                        Box b3 = temp.getChild(2);

                        // mi -> "i" InvisibleTimes mn
                        if ((b2 instanceof MO && b2.adata.equals("&InvisibleTimes;") &&
                                (b1 instanceof MI && b1.adata.equals("i")) &&
                                b3 instanceof MN)
                                ||
                                // ... mi -> "i" preceded by mn
                                ((b3 instanceof MI && b3.adata.equals("i")) &&
                                        b1 instanceof MN)
                                )
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * An Abslike expression is a three-child mrow fenced by bars,
     * ceiling brackets or floor brackets.
     **/
    public static boolean isAbslike(Box subtree) {
        // The core is unwrapped from a one-child row before the table test, so | mrow(mtable) | is
        // refused here and left to the vector and matrix tests. Only the first character of each
        // fence's udata is compared: a pair of |, a U+2308 with U+2309, or a U+230A with U+230B
        // matches, while mixed fences such as | with U+2309 do not. processAbslike later picks the
        // operator from the left fence alone.
        if (subtree instanceof MRow && subtree.getNumChildren() == 3) {
            Box first = subtree.getChild(0);
            Box last = subtree.getChild(2);
            Box core = subtree.getChild(1);
            if (core instanceof MRow && core.getNumChildren() == 1)
                core = core.getChild(0);
            if (core instanceof MTable)             // no tables
                return false;
            if ((first instanceof MO) && (last instanceof MO)) {
                if (core instanceof MTable)         // no matrix
                    return false;
                char lud = first.udata.charAt(0);
                char rud = last.udata.charAt(0);
                if ((lud == '|' && rud == lud) ||
                        (lud == (char) 0x2308 && rud == (char) 0x2309) ||
                        (lud == (char) 0x230A && rud == (char) 0x230B))
                    return true;
            }
        }
        return false;
    }

    /**
     * Finds the rightmost terminal and returns the unary postfix
     * operator as its value if there is one - otherwise returns -1.
     **/
    private static short getUnaryPostfixOp(Box subtree) {
        short opValue = -1;
        // Only the terminal returned by findRightMostTerminal is examined. In a row n followed by
        // a trailing mo, the result is that mo's keyword when getOperatorType reports it as
        // postfix (type 4); any other terminal gives -1.
        Box box = findRightMostTerminal(subtree);

        if (getOperatorType(box) == 4) {
            opValue = MathMLDictionary.getAnyKeyword(box.udata);
        }
        return opValue;
    }

    /**
     * This operator detects negation of an operand - rather cheap at
     * the moment in that it only checks the first child for
     * MO with string value "-"
     **/
    public static boolean isPreMinus(Box subtree) {
        boolean ispreminus = false;

        // adata is compared with the plain string "-", so an mo holding any other form of minus,
        // such as an entity reference, does not count. Because getRuleMatch tries this test before
        // the infix tests, a row - a + b is handled as a prefix function (code 8) rather than as
        // an infix expression.
        if (subtree instanceof MRow) {
            Box first = subtree.getChild(0);
            if (first != null && first instanceof MO
                    && first.adata.equals("-")) {
                ispreminus = true;
            }
        }

        return ispreminus;
    }

    /**
     * True when the first operator found among the children is a binary
     * or repeating infix operator.
     **/
    public static boolean isBinaryOrMixedInfixOp(Box subtree) {
        return (getBinaryOrInfixOp(subtree) != -1);
    }

    /**
     * Matches an mover with a base and an accent, as used for conjugates,
     * vectors and dotted derivatives.
     **/
    public static boolean isHatted(Box subtree) {
        boolean isConjugate = false;
        // Any mover with a base and an accent matches, whatever the accent is. processHatted sorts
        // the accents later and turns unknown ones into an identifier. Since getRuleMatch runs
        // this test before isTranspose and isPower, a two-child mover never reaches those rules.
        if (subtree instanceof MOver && subtree.getNumChildren() > 1) {
            isConjugate = true;
        }
        return isConjugate;
    }

    /**
     * A limit expression has:
     * <ol>
     * <li>munder firstchild
     * <li>the munder is built with the lim operator
     * </ol>
     **/
    public static boolean isLimit(Box subtree) {
        boolean isLimit = false;

        // The keyword is read from the leftmost terminal of the munder, so an operator wrapped in
        // rows still matches. It must be 136, the keyword processLimit gives its operator box. The
        // munder's script is not examined here; processLimit decides between a bvar with a
        // lowlimit and a general condition.
        Box first = subtree.getChild(0);
        if (first != null && first instanceof MUnder) {
            Box op = findLeftMostTerminal(first);
            int opValue = MathMLDictionary.getAnyKeyword(op.udata);
            if (opValue == 136)
                isLimit = true;
        }

        return isLimit;
    }

    /**
     * LogicConstruct matches a first child mrow that starts with a
     * quantifier operator.
     **/
    public static boolean isLogicConstruct(Box subtree) {
        boolean isLc = false;

        // Expects the quantifier and its variables to share a leading row, as in mrow(mrow(op, x),
        // body). processLogicConstruct reads the bound variables from child 1 of that row and the
        // body from the last child of subtree. Keyword 329 is accepted along with 197 and 196, and
        // is later converted as a renamed 197 box inside an apply of 161.
        Box mrow1 = subtree.getChild(0);
        if (mrow1 != null && mrow1 instanceof MRow) {
            Box op = mrow1.getChild(0);
            if (op instanceof MO) {
                int opValue = MathMLDictionary.getAnyKeyword(op.udata);
                if (opValue == 197 ||
                        opValue == 196 ||
                        opValue == 329) {
                    isLc = true;
                }
            }
        }
        return isLc;
    }

    /**
     * The Log matcher detects a first child that is the log operator,
     * possibly scripted.
     **/
    public static boolean isLog(Box subtree) {
        // For a scripted first child, such as an msub carrying the base, the keyword is read from
        // its leftmost terminal; any other first child gives -1 and no match. processFunction
        // later turns the msub form into a logbase through processLogBase.
        Box op = subtree.getChild(0);
        int opValue = -1;
        if (op instanceof MO)
            opValue = MathMLDictionary.getAnyKeyword(op.udata);
        else if (op instanceof MSubsup)
            opValue = MathMLDictionary.getAnyKeyword(findLeftMostTerminal(op).udata);
        if (opValue == 129)
            return true;
        return false;
    }

    /**
     * Matches if any child is an embellished operator whose core mo
     * is in the dictionary.
     **/
    public static boolean isOperator(Box subtree) {
        boolean isOperator = false;
        Box child;
        // Walks the children Vector directly and stops at the first embellished operator whose
        // core mo has a dictionary keyword. An embellished operator with an unknown core does not
        // count, and the scan goes on to later children. A row with no children yields false.
        Enumeration e = subtree.children.elements();
        while (e.hasMoreElements() && !isOperator) {
            child = (Box) e.nextElement();
            if (child.isEmbellishedOp()) {
                child = findLeftMostTerminal(child);
                if (child instanceof MO)
                    isOperator =
                            (MathMLDictionary.getAnyKeyword(child.udata) != -1);
            }
        }
        return isOperator;
    }

    /**
     * The transpose matcher looks for an msup whose script is the
     * transpose symbol and whose base is a vector or a matrix.
     **/
    public static boolean isTranspose(Box subtree)
            throws P2CConverterException {
        boolean isTransp = false;
        if (subtree instanceof MSup) {
            // The script is found as the rightmost terminal of the msup, so the transpose mark
            // still matches inside a row when its keyword is 160. The base must pass isVector or
            // isMatrix. The throws clause is there because isMatrix reports rows of different
            // lengths through convertError.
            Box last = findRightMostTerminal(subtree);
            String expData = last.udata;
            if (MathMLDictionary.getAnyKeyword(expData) == 160) {
                Box first = subtree.getChild(0);
                boolean isvector = isVector(first);
                boolean ismatrix = isMatrix(first);
                if (isvector || ismatrix)
                    isTransp = true;
            }
        }
        return isTransp;
    }

    /**
     * The Power matcher accepts any msub, msup or msubsup.
     **/
    public static boolean isPower(Box subtree) {
        boolean isPower = false;
        // makeDifBvar also uses this test to spot a powered variable in a derivative denominator,
        // and then reads the exponent from child 2.
        if (subtree instanceof MSubsup) {
            isPower = true;
        }
        return isPower;
    }

    /**
     * A function is considered to be a prefix form if its first child
     * is an operator or is followed by a function application.
     **/
    public static boolean isPrefixFunction(Box subtree) {
        // An empty row is refused before child 0 is read. The sibling lookup goes through the
        // parent and getBoxID()+1 rather than subtree.getChild(1), which gives the same box as
        // long as box IDs equal child positions; isVector and makeDifBvar rely on the same
        // relation. The udata comparison is with U+2061, so a name followed by that mo counts even
        // when the name itself is not an operator.
        int nchildren = subtree.getNumChildren();
        if (nchildren == 0)
            return false;

        Box testbox = subtree.getChild(0);

        if (testbox.isOperator())
            return true;

        Box sibling = testbox.getParent().getChild(testbox.getBoxID() + 1);
        if (sibling.udata.equals(String.valueOf('\u2061')))
            return true;

        return false;
    }

    /**
     * True when all infix operators of the row are the same repeating
     * operator.
     **/
    public static boolean isRepeatingInfixOp(Box subtree) {
        // A run of one repeating operator followed by a different kind of operator, as in a r b s
        // c with r of type 3, still qualifies, because getRepeatingInfixOp stops at the first
        // non-repeating mo. getRuleMatch therefore sends such rows to code 10 before the mixed
        // infix test.
        return (getRepeatingInfixOp(subtree) != -1);

    }

    /**
     * The SumProduct matcher detects sum and product operators.
     **/
    public static boolean isSumProduct(Box subtree) {
        // Accepts the operator bare, or reduced to its leftmost terminal when it is an MSubsup or
        // MUnderover box. Only keywords 134 and 135 are accepted, and processSumProduct reuses the
        // keyword for the operator box it creates.
        boolean isSumProduct = false;
        Box op = subtree.getChild(0);
        int opValue = -1;
        if (op instanceof MO)
            opValue = MathMLDictionary.getAnyKeyword(op.udata);
        else if (op instanceof MSubsup || op instanceof MUnderover)
            opValue = MathMLDictionary.getAnyKeyword(findLeftMostTerminal(op).udata);

        if (opValue == 134 || opValue == 135)
            isSumProduct = true;
        return isSumProduct;
    }

    /**
     * The Integral matcher detects the int operator at the left.
     **/
    public static boolean isIntegral(Box subtree) {
        // The same shape test as isSumProduct, for keyword 130. Only the first child is checked
        // here; processIntegral later looks for the differential at child 2.
        boolean isIntegral = false;
        Box first = subtree.getChild(0);
        int firstValue = -1;
        if (first instanceof MO)
            firstValue = MathMLDictionary.getAnyKeyword(first.udata);
        else if (first instanceof MSubsup || first instanceof MUnderover)
            firstValue = MathMLDictionary.getAnyKeyword(findLeftMostTerminal(first).udata);

        if (firstValue == 130)
            isIntegral = true;
        return isIntegral;
    }

    /**
     * The Derivative matcher detects d subscripted with a comma separated
     * list of variables followed by the operand, or a fraction whose
     * numerator and denominator both start with the same diff or
     * partial diff operator.
     **/
    public static boolean isDerivative(Box subtree) {
        boolean isDerivative = false;

        // First form: a two-child box whose child 0 is an msub with a base udata of U+2145. The
        // subscript must be a row with an mi or mn at even positions and a "," mo at odd
        // positions. For d_{x,y} f the row x , y passes, while a subscript that is a single mi,
        // not a row, is refused.
        if (subtree.getNumChildren() == 2 && (subtree.getChild(0) instanceof MSub)) {
            Box base = subtree.getChild(0).getChild(0);
            if (!base.udata.equals(String.valueOf('\u2145')))
                return false;
            Box list = subtree.getChild(0).getChild(1);
            if (!(list instanceof MRow))
                return false;
            for (int i = 0; i < list.getNumChildren(); i++) {
                Box temp = list.getChild(i);
                if (i % 2 == 0) {
                    if (!(temp instanceof MI) && !(temp instanceof MN))
                        return false;
                } else {
                    if (!(temp instanceof MO) || !temp.udata.equals(","))
                        return false;
                }
            }
            return true;
        }


        // Second form: the box is an mfrac or starts with one. The leftmost terminal must have
        // keyword 131 or 132, and the mfrac is sought among its first three ancestors. Example:
        // mfrac(mrow(p, f), mrow(p, x)), where p is an mo with keyword 131. The terminal is the
        // first p, its parent is the numerator row and its grandparent the mfrac. The
        // denominator's leftmost terminal has the same keyword, so the box is a derivative. A
        // different keyword at the start of the denominator gives false.
        if (subtree instanceof MFrac || (subtree.getChild(0) instanceof MFrac)) {
            Box first = findLeftMostTerminal(subtree);
            int firsttype = MathMLDictionary.getAnyKeyword(first.udata);
            if (firsttype == 131 || firsttype == 132) {
                // verify that first thing in denominator is also a diff op
                Box frac = first.getParent();
                if (!(frac instanceof MFrac) && frac != null) {
                    frac = frac.getParent();
                    if (!(frac instanceof MFrac) && frac != null)
                        frac = frac.getParent();
                }
                if (frac instanceof MFrac) { // check beginning of denominator for diff op
                    Box den = frac.getChild(1);
                    Box denfirst = findLeftMostTerminal(den);
                    int denfirsttype = MathMLDictionary.getAnyKeyword(denfirst.udata);
                    if (denfirsttype == firsttype)
                        isDerivative = true;
                }
            }
        }
        return isDerivative;
    }

    public static boolean isUnaryPostfixOp(Box subtree) {
        return (getUnaryPostfixOp(subtree) != -1);

    }

    /**
     * The interval matcher looks for
     * <mrow> <mo>(</mo><mrow>Any , Any</mrow><mo>)</mo> </mrow>
     * It is basically isList with more fences
     **/
    public static boolean isInterval(Box subtree)
            throws P2CConverterException {
        // Requires an opening ( or [ first, a closing ) or ] last, exactly three children, and a
        // middle row of exactly three children with "," at position 1. Every pairing of these
        // fences is accepted, including [ ] and ( ]. processInterval sets a closure attribute for
        // three of the four pairings and leaves [ ] without one. Example: ( 0 , 1 ] matches and
        // converts with closure open-closed.
        int num = subtree.getNumChildren();
        Box testChild = subtree.getChild(0);

        if (testChild instanceof MO && (testChild.adata.equals("(") || testChild.adata.equals("["))) {
            testChild = subtree.getChild(num - 1);
            if (testChild instanceof MO && (testChild.adata.equals(")") || testChild.adata.equals("]"))) {
                if (num != 3)
                    return false;
                testChild = subtree.getChild(1);
                if (!(testChild instanceof MRow))
                    return false;
                if (testChild.getNumChildren() == 3 &&
                        testChild.getChild(1) instanceof MO &&
                        testChild.getChild(1).adata.equals(","))
                    return true;
                return false;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Matches lists in square brackets: empty lists, comma separated
     * elements and [x | condition] forms. A bracketed table is a matrix,
     * not a list.
     **/
    public static boolean isList(Box subtree)
            throws P2CConverterException {
        // Tried after isInterval, so a two-element [ a , b ] never reaches this test through
        // getRuleMatch. Example [ a , b , c ]: the middle row has five children, an odd count,
        // with "," at positions 1 and 3, so it matches. The bar form [ x | x < n ] needs exactly
        // three middle children, a | or U+2223 mo in the middle, and a row as the condition. A
        // middle that is not a row, such as a bare mi, is refused.
        int num = subtree.getNumChildren();
        Box testChild = subtree.getChild(0);
        if (testChild instanceof MO && testChild.adata.equals("[")) {
            testChild = subtree.getChild(num - 1);
            if (testChild instanceof MO && testChild.adata.equals("]")) {
                if (num == 2)
                    return true;       // empty list
                if (num != 3)
                    return false;
                testChild = subtree.getChild(1);
                if (!(testChild instanceof MRow))
                    return false;

                if (testChild.getNumChildren() == 1 && testChild.getChild(0) instanceof MTable)
                    return false;     // matrix is not a list
                int nelem = testChild.getNumChildren();
                if (nelem == 0)
                    return true;       // empty list
                if ((nelem % 2) != 1)
                    return false;
                // check for [i | i <= n]
                if (nelem == 3 && (testChild.getChild(1) instanceof MO) &&
                        (testChild.getChild(1).udata.equals(String.valueOf('\u2223'))
                                || testChild.getChild(1).udata.equals("|")) &&
                        (testChild.getChild(2) instanceof MRow))
                    return true;
                for (int i = 1; i < nelem; i += 2) { // check commas in odd places
                    if (!testChild.getChild(i).adata.equals(","))
                        return false;
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * This was designed in imitation of isList() and matches sets in
     * braces: empty sets, comma separated elements and {x | condition}
     * forms.
     **/
    public static boolean isSet(Box subtree)
            throws P2CConverterException {
        // Same structure as isList with braces, but tables are not set apart: { mrow(mtable) } has
        // a middle row with one child, an odd count, and is accepted as a one-element set. The
        // two-child form { mtable } is taken earlier by isPiecewise when
        // Normalizer.isPiecewiseLike agrees.
        int num = subtree.getNumChildren();
        Box testChild = subtree.getChild(0);
        if (testChild instanceof MO && testChild.adata.equals("{")) {
            testChild = subtree.getChild(num - 1);
            if (testChild instanceof MO && testChild.adata.equals("}")) {
                if (num == 2)
                    return true;       // empty set
                if (num != 3)
                    return false;
                testChild = subtree.getChild(1);
                if (!(testChild instanceof MRow))
                    return false;
                int nelem = testChild.getNumChildren();
                if (nelem == 0)
                    return true;       // empty set
                if ((nelem % 2) != 1)
                    return false;
                // checked for {i | i <= n}
                if (nelem == 3 && (testChild.getChild(1) instanceof MO) &&
                        (testChild.getChild(1).udata.equals(String.valueOf('\u2223'))
                                || testChild.getChild(1).udata.equals("|")) &&
                        (testChild.getChild(2) instanceof MRow))
                    return true;

                for (int i = 1; i < nelem; i += 2) { // check commas in odd places
                    if (!testChild.getChild(i).adata.equals(","))
                        return false;
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * This was designed as an imitation of isList() and matches comma
     * separated elements enclosed in &amp;langle; and &amp;rangle;.
     *
     * @param subtree mrow tree
     * @return boolean
     */
    public static boolean isMeanStruct(Box subtree)
            throws P2CConverterException {
        // Needs exactly three children. There is no two-child empty form and no bar form, but an
        // empty middle row counts as an empty mean. Elements sit at even positions of the middle
        // row and commas at odd ones, the layout processMeanStruct reads.
        int num = subtree.getNumChildren();
        Box testChild = subtree.getChild(0);
        if (testChild instanceof MO && testChild.adata.equals("&langle;")) {
            testChild = subtree.getChild(num - 1);
            if (testChild instanceof MO && testChild.adata.equals("&rangle;")) {
                if (num != 3)
                    return false;
                testChild = subtree.getChild(1);
                if (!(testChild instanceof MRow))
                    return false;
                int nelem = testChild.getNumChildren();
                if (nelem == 0)
                    return true;
                if ((nelem % 2) != 1)
                    return false;
                for (int i = 1; i < nelem; i += 2) { // check commas in odd places
                    if (!testChild.getChild(i).adata.equals(","))
                        return false;
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * This is written to imitate isList() as well. Matrices with a single
     * row or a single column are taken as vectors, as are comma separated
     * elements in parentheses that do not follow a function application.
     **/
    public static boolean isVector(Box subtree)
            throws P2CConverterException {

        // The table path accepts any shape isMatrix accepts, so the fences may be (, [ or |. A
        // 3-by-1 table has one cell in its first row and is a vector. A 1-by-3 table has a single
        // row and is a vector. A 2-by-2 table is refused here and left to isMatrix. The throws
        // clause comes from isMatrix's report on rows of different lengths.
        if (isMatrix(subtree)) {
            Box table = subtree.getChild(1).getChild(0); // mrow mtable
            if (table.getChild(0).getNumChildren() == 1) { // single column
                return true;
            }

            if (table.getNumChildren() == 1) { // single row
                return true;
            } else {
                return false;
            }
        }

        // parentheses after a function application hold arguments
        if (subtree.box_id != 0) {
            // Parentheses right after an &ApplyFunction; mo hold function arguments, not a vector.
            // A null left sibling also rules out a vector.
            Box pre = subtree.getParent().getChild(subtree.box_id - 1);

            // The lookup takes box_id as the row's position in its parent. A row that follows an
            // ApplyFunction mo, as in f ( a , b , c ), is refused here so that
            // processFunctionParameters can take it as an argument list.
            if (pre == null ||
                    ((pre instanceof MO) && (pre.adata.equals("&ApplyFunction;"))))
                return false;
        }

        // Example ( a , b , c ): the middle row has five children, an odd count, with commas at 1
        // and 3, so it matches. ( a ) has a one-child middle and is refused, and ( a , b ) is
        // taken by isInterval before getRuleMatch reaches this test.
        if (subtree.getNumChildren() != 3)
            return false;
        Box testChild = subtree.getChild(0);
        if (testChild instanceof MO && testChild.adata.equals("(")) {
            testChild = subtree.getChild(2);
            if (testChild instanceof MO && testChild.adata.equals(")")) {
                testChild = subtree.getChild(1);
                if (!(testChild instanceof MRow))
                    return false;
                int nelem = testChild.getNumChildren();
                if ((nelem <= 1) || ((nelem % 2) != 1)) // must represent a list.
                    return false;
                for (int i = 1; i < nelem; i += 2) { // check commas in odd places
                    if (!testChild.getChild(i).adata.equals(","))
                        return false;
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


    /**
     * This is written to imitate isList() somewhat - except for the parameters = three
     * The expression imitated is like:
     * <pre>
     * <mrow>
     * <mo>(</mo>
     * <mrow>
     * <mtable columnalign="center" ... >
     * ...
     * </mtable>
     * </mrow>
     * <mo>)</mo>
     * (or [ or | for both opening and closing symbols)
     * </pre>
     * Rows of different lengths are reported as an error.
     **/
    public static boolean isMatrix(Box subtree)
            throws P2CConverterException {
        // Opening and closing fences are checked separately, so mixed pairs such as ( ] or | ) are
        // accepted; processMatrix treats only a | pair as a determinant. The table must have at
        // least one row, and its first row sets the required length; an empty first row gives
        // false. Every row is compared with that length, so a table with rows of two and three
        // cells is reported through convertError.
        if (subtree.getNumChildren() != 3)
            return false;
        Box testChild = subtree.getChild(0);
        if (testChild instanceof MO && (testChild.adata.equals("(") ||
                testChild.adata.equals("[") || testChild.adata.equals("|"))) {
            testChild = subtree.getChild(2);
            if (testChild instanceof MO && (testChild.adata.equals(")") ||
                    testChild.adata.equals("]") || testChild.adata.equals("|"))) {
                testChild = subtree.getChild(1);
                if (testChild instanceof MRow && testChild.getNumChildren() == 1) {
                    testChild = testChild.getChild(0);
                    if (testChild instanceof MTable && testChild.getNumChildren() != 0) {
                        Box testRow = testChild.getChild(0);
                        int rowlen = testRow.getNumChildren();
                        if (rowlen == 0)
                            return false;
                        for (int i = 0; i < testChild.getNumChildren(); i++) {
                            testRow = testChild.getChild(i);
                            if (testRow.getNumChildren() != rowlen)
                                convertError("Matrix with different sized rows",
                                        testChild);
                        }
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }


    /**
     * Matches an mrow made of an opening brace followed by a
     * piecewise-like table.
     **/
    public static boolean isPiecewise(Box subtree) {
        // Two children only: an opening brace with no closing fence, then the table.
        // Normalizer.isPiecewiseLike decides whether the table has the right form.
        // processPiecewise reads cell 0 of each row as the value and cell 1 as the condition.
        if (subtree instanceof MRow && subtree.getNumChildren() == 2) {
            Box first = subtree.getChild(0);
            Box second = subtree.getChild(1);
            if (first instanceof MO && first.adata.equals("{")) {
                return Normalizer.isPiecewiseLike(second);
            }
            return false;
        }
        return false;
    }

    /**
     * The test returns true for:
     * <pre>
     * <mrow>
     * <mi>x</mi> or <mrow> <mi>x</mi> <mo>,</mo> <mi>y</mi> ... </mrow>
     * <mo>&#x21a6;</mo>
     * expr
     * </mrow>
     * </pre>
     **/
    public static boolean isLambdaConstruct(Box subtree) {
        // Child 0 is either a single mi or a row with an mi at each even position and a "," mo at
        // each odd one, so x , y passes and x , 1 does not. An even child count is refused, while
        // a count of zero skips the element checks. The arrow test compares udata with U+21A6.
        // Child 2, the body, is not examined here; processLambda converts it whole.
        if (subtree.getNumChildren() != 3)
            return false;
        Box testChild = subtree.getChild(0);
        if (!(testChild instanceof MRow) && !(testChild instanceof MI))
            return false;
        int nelem = testChild.getNumChildren();
        if (nelem != 0 && (nelem % 2) != 1)
            return false;
        for (int i = 0; i < nelem; i++) {
            if ((i % 2) == 0) {
                if (!(testChild.getChild(i) instanceof MI))
                    return false;
            } else if (!testChild.getChild(i).adata.equals(","))
                return false;
        }

        testChild = subtree.getChild(1);
        if (testChild instanceof MO && testChild.udata.equals(
                String.valueOf('\u21a6')))
            return true;
        return false;
    }

    /**
     * Matches the base of a moment:
     * <pre>
     * <msub>
     * <mrow>
     * <mo>&langle;</mo>
     * <mrow> Any <mo>,</mo> Any ... </mrow>
     * <mo>&rangle;</mo>
     * </mrow>
     * <Any>
     * </msub>
     * </pre>
     **/
    public static boolean isMomentAbout(Box subtree) {

        // Only the base of the msub is checked. The subscript, which processMomentAbout turns into
        // the momentabout part, can be anything. The middle child must have class MRow exactly,
        // and its odd positions must hold "," mo. Even positions are free, so an msup such as x
        // cubed may sit there and later gives the moment degree.
        Box base = subtree.getChild(0);

        if (base instanceof MRow && base.getNumChildren() == 3) {
            if (base.getChild(0) instanceof MO &&
                    base.getChild(0).adata.equals("&langle;")) {
                if (base.getChild(2) instanceof MO &&
                        base.getChild(2).adata.equals("&rangle;")) {

                    if (!base.getChild(1).getClass().getName().equals("welmefen.schema.MRow"))
                        return false;

                    base = base.getChild(1);
                    for (int i = 1; i < base.getNumChildren(); i += 2)
                        if (
                                !(base.getChild(i) instanceof MO) ||
                                        !base.getChild(i).udata.equals(",")
                                )
                            return false;
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Matches a list, vector or matrix subscripted with comma
     * separated indices.
     **/
    public static boolean isSelector(Box subtree) {

        // The base must pass isList, isVector or isMatrix. Any exception from those tests, such as
        // isMatrix's report on rows of different lengths, is caught and turned into false, so this
        // test declares no checked exception. processSelector repeats the same three tests in the
        // same order to pick the converter.
        Box temp = subtree.getChild(0);
        try {
            if (!isList(temp))
                if (!isVector(temp))
                    if (!isMatrix(temp)) {
                        return false;
                    }
        } catch (Exception e) {
            return false;
        }

        // A one-child row around the subscript is unwrapped, and then every odd position must hold
        // a "," mo. For A_{i,j} the row i , j passes. A subscript with no children, such as a
        // single mi, also passes, because the loop never runs.
        temp = subtree.getChild(1);
        if (temp instanceof MRow && temp.getNumChildren() == 1) {
            temp = temp.getChild(0);                // may be optional
        }

        for (int i = 1; i < temp.getNumChildren(); i += 2) {
            if (!(temp.getChild(i) instanceof MO) ||
                    !temp.getChild(i).udata.equals(",")) {
                return false;
            }
        }
        return true;
    }

    /**
     * The factor of test is as simple as it can be made
     * <pre>
     * <mrow>
     * Any
     * <mo>&#x2223;</mo>
     * Any
     * </mrow>
     * </pre>
     **/
    public static boolean isFactorOf(Box subtree) {
        // Any three-child box with a U+2223 mo in the middle qualifies, whatever its operands are.
        // getRuleMatch tries this test before the operator tests, so a row a, U+2223, b converts
        // as factorof even when the dictionary also lists that mo as an operator.
        if (subtree.getNumChildren() == 3 && subtree.getChild(1) instanceof MO && subtree.getChild(1).udata.equals(
                String.valueOf('\u2223')))
            return true;
        return false;
    }

    /**
     * Makes a complex-polar number from the modulus and the argument.
     *
     * @param subtree mrow of polar expression
     * @param parent  parent content box
     **/
    private static void processComplexPolar(Box subtree, ContentBox parent) {
        // Relies on the shape isComplexPolar accepted: child 0 is the modulus mn, and child 2 is
        // the msup whose child 2 holds the exponent row. The imaginary mn sits at the start or the
        // end of that row. The result is one number box (keyword 170) whose adata joins both texts
        // around a <sep/> marker. For modulus 2 and exponent i 3 the adata becomes "2 <sep/> 3",
        // and attribute key 50 is set to complex-polar.
        Box real = subtree.getChild(0);
        Box img = null;
        Box mrow = subtree.getChild(2).getChild(2);

        if (mrow.getChild(0) instanceof MN) {
            img = mrow.getChild(0);
        } else
            img = mrow.getChild(2);

        ContentBox number = new ContentBox(parent, (short) 170, 0);
        subtree.cpeer = number; // reciprocal links for attributes
        number.ppeer = subtree;
        number.empty = false;
        number.adata = real.adata + " <sep/> " + img.adata;
        number.setAttributeByKey((short) 50, "complex-polar");

        parent.addChild(number);
    }

    /**
     * Creates an operator box that depends on the fence type
     * (abs, ceiling or floor) and applies it to the fenced operand.
     **/
    private static void processAbslike(Box subtree, ContentBox parent)
            throws P2CConverterException {
        // The operator keyword comes from the first udata character of the left fence only: |
        // gives 192, U+2308 gives 299 and U+230A gives 300. Example | x + 1 |: the 192 box is
        // added to the apply first, and the core row is then converted into it, giving apply(192,
        // x + 1). The fence mo and the operator box are linked through cpeer and ppeer.
        ContentBox applybox;
        ContentBox opbox;
        Box leftbar = findLeftMostTerminal(subtree);
        applybox = makeApplyBox(parent, subtree);

        opbox = null;
        switch (leftbar.udata.charAt(0)) {
            case '|':
                opbox = new ContentBox(applybox,
                        (short) 192, -1);
                break;
            case (char) 0x2308:
                opbox = new ContentBox(applybox,
                        (short) 299, -1);
                break;
            case (char) 0x230A:
                opbox = new ContentBox(applybox,
                        (short) 300, -1);
                break;
            default:
                convertError("Fences in abslike expression are not | nor ceil nor floor", subtree);
        }
        leftbar.cpeer = opbox;
        opbox.ppeer = leftbar;

        applybox.addChild(opbox);

        // Every mo child is skipped, so the two fences produce nothing and only the core becomes
        // the operand.
        for (int i = 0; i < subtree.getNumChildren(); i++) {
            Box child = subtree.getChild(i);
            if (!(child instanceof MO)) {
                P2CConverter.processExpression(child, applybox);
            }
        }
    }

    /**
     * Builds the apply tree for a row of mixed infix operators.
     **/
    private static void processBinaryOrMixedInfixOp(Box subtree,
                                                    ContentBox parent)
            throws P2CConverterException {
        // The recursion starts at the last child, so the rightmost operator of the row becomes the
        // outermost apply.
        ContentBox applybox = makeApplyBox(parent, subtree);
        addMixedTerms(subtree, subtree.getNumChildren() - 1, applybox);
    }

    /**
     * Creates a binary operator tree from right to left. A run of the
     * same repeating operator is collapsed into a single apply.
     *
     * @param subtree       Tree to be converted
     * @param rightMostTerm index of rightmost operand
     * @param applybox      ContentBox representing the parent apply
     * @throws P2CConverterException
     */
    private static void addMixedTerms(Box subtree,
                                      int rightMostTerm,
                                      ContentBox applybox)
            throws P2CConverterException {

        // Scans right to left from just before rightMostTerm for the operator that heads this
        // apply. A non-repeating operator is taken at once and ends the search. A repeating
        // operator (type 3) starts a run that extends left over further mo with the same keyword,
        // skipping the operands between them. The first different mo ends the run, and
        // currentOpIndex is left on the leftmost operator of it. Setting i to 0 ends the loop at
        // its next decrement. Index 0 is never examined as an operator; it is only converted as
        // the last operand.
        int currentOpIndex = -1;
        boolean inRun = false;
        // Set to false once a non-repeating operator ends the search
        boolean repeatingPossible = true;
        int repeatingOpValue = -1;

        for (int i = rightMostTerm - 1; i > 0; i--) {
            Box child = subtree.getChild(i);
            int childOpType = getOperatorType(child);

            if (childOpType != -1) {
                if (inRun) {
                    int childOpValue = MathMLDictionary.getAnyKeyword(child.udata);
                    if (childOpValue == repeatingOpValue) {
                        currentOpIndex = i;
                    } else {
                        inRun = false;
                        repeatingPossible = false;
                        i = 0;    // finished
                    }
                } else if (repeatingPossible) {
                    if (childOpType == 3) {
                        inRun = true;
                        currentOpIndex = i;
                        repeatingOpValue = MathMLDictionary.getAnyKeyword(child.udata);
                    } else {
                        repeatingPossible = false;
                        currentOpIndex = i;
                        i = 0;
                    }
                }
            }
        }

        // currentOpIndex stays -1 when no mo lies between the first child and rightMostTerm, and
        // convertError reports that case.
        if (currentOpIndex < 0)
            convertError("Infix operator missing", subtree);
        else if (currentOpIndex >= rightMostTerm)
            convertError("Infix operator appears to be missing an operand on the right", subtree);

        // The operator box is added first, so every operand follows it in the apply.
        ContentBox opbox = makeOpBox(subtree.getChild(currentOpIndex), applybox);
        applybox.addChild(opbox);

        // From the operator through rightMostTerm, only non-mo children (type -1) are converted.
        // Mo children, whether run operators or mo of type 0, are left out. Example with r of type
        // 3: in a r b r c the run starts at index 1, this loop adds b and c, and a is added below,
        // giving apply(r, a, b, c).
        for (int i = currentOpIndex; i <= rightMostTerm; i++) {
            Box child = subtree.getChild(i);
            if (getOperatorType(child) == -1) { // not an operator
                P2CConverter.processExpression(child, applybox);
            }
        }

        // Whatever lies left of the operator is converted next. Example with binary p and q: in a
        // p b q c, q heads the apply with operand c. The remaining a p b, ending at index 2, fills
        // a new apply inserted at position 1, right after q. The result is apply(q, apply(p, a,
        // b), c), so operators group by position from left to right; no precedence is consulted.
        rightMostTerm = currentOpIndex - 1;
        if (rightMostTerm > 0) {                        // nested mixed operator
            ContentBox newApplyBox = new ContentBox(applybox, (short) 171, 0);
            applybox.insertChildAt(newApplyBox, 1);

            addMixedTerms(subtree, rightMostTerm, newApplyBox);
        } else if (rightMostTerm < 0) {
            convertError("Infix operator appears to be missing an operand on the right", subtree);
        } else {                                        // the leftmost operand
            // Child 0 is appended after the right operands and then moved to position 1, directly
            // after the operator box, so the operands keep their left-to-right order.
            P2CConverter.processExpression(subtree.getChild(0), applybox);
            applybox.insertChildAt(applybox.removeChild(), 1);    // switch order
        }
    }


    /**
     * Creates the content box of an infix operator; operators without
     * a content element of their own are wrapped in a csymbol.
     **/
    private static ContentBox makeOpBox(Box op, ContentBox parent) {
        // The box first takes the operator's own keyword and is linked to the mo, and listed
        // keywords keep it as it is. Keyword 112 also sets attribute key 50 from the first udata
        // character: U+2198 or U+2193 give above, U+2197 or U+2191 give below, and other
        // characters set nothing. Every other keyword, including type 2 keywords such as 199 and
        // 301, replaces the box with a csymbol around a copy of the mo and moves the cpeer and
        // ppeer links to it.
        short opValue = MathMLDictionary.getAnyKeyword(op.udata);
        ContentBox opbox = new ContentBox(parent, opValue, 0);
        op.cpeer = opbox; // reciprocal links for attributes
        opbox.ppeer = op;
        switch (opValue) {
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
            case 118:
            case 119:
            case 121:
            case 122:
            case 123:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 167:
            case 168:
            case 191:
            case 198:
            case 266:
            case 267:
            case 277:
            case 278:
            case 279:
            case 339:
                break;

            case 112:
                // arrow direction gives the type attribute
                char arr = op.udata.charAt(0);
                if (arr == (char) (0x2198) || arr == (char) (0x2193))
                    opbox.setAttributeByKey((short) 50, "above");
                else if (arr == (char) (0x2197) || arr == (char) (0x2191))
                    opbox.setAttributeByKey((short) 50, "below");
                break;

            default:
                opbox = wrapInCsymbol(op.getCopy(), parent);
                op.cpeer = opbox;
                opbox.ppeer = op;
                break;
        }

        return opbox;
    }

    /**
     * Wraps an expression in a bvar element, as used by sums, limits,
     * quantifiers and lambdas.
     **/
    private static void processBVar(Box subtree, ContentBox parent)
            throws P2CConverterException {
        ContentBox bvarbox;

        // The bvar (keyword 185) is added to parent before the expression is converted into it, so
        // bvars appear in call order ahead of the limits or conditions that callers add
        // afterwards.
        bvarbox = new ContentBox(parent, (short) 185, -1);
        bvarbox.empty = false;
        bvarbox.ppeer = subtree;
        subtree.cpeer = bvarbox; // reciprocal links for attributes
        parent.addChild(bvarbox);

        P2CConverter.processExpression(subtree, bvarbox);
    }

    /**
     * Wraps an expression in a condition element.
     **/
    private static void processCondition(Box subtree, ContentBox parent)
            throws P2CConverterException {
        ContentBox conditionbox;
        // Keyword 180. Callers add the condition after any bvar and before the body, as
        // processList, processSet, processMaxMin and processLogicConstruct do.
        conditionbox = new ContentBox(parent, (short) 180, -1);
        conditionbox.empty = false;
        conditionbox.ppeer = subtree;
        subtree.cpeer = conditionbox; // reciprocal links for attributes
        parent.addChild(conditionbox);

        P2CConverter.processExpression(subtree, conditionbox);
    }

    /**
     * Dispatches on the accent: bars give conjugates, dots give
     * derivatives, arrows give vectors, anything else an identifier.
     **/
    private static void processHatted(Box subtree, ContentBox parent)
            throws P2CConverterException {

        String oversymbol = null;

        // The accent is the rightmost terminal of the mover. U+00AF goes to processConjugate,
        // U+22C5 or U+00B7 to processPrimeDotDiff, and U+E1C0, U+2192, U+E192 or U+21C0 to
        // processVectorHat. Any other accent makes an identifier (keyword 169) holding a copy of
        // the base only, so the accent does not appear in the content box.
        oversymbol = findRightMostTerminal(subtree).udata;
        if (oversymbol.equals(String.valueOf((char) (0x00af)))) {               // conjugate
            processConjugate(subtree, parent);
        } else if (oversymbol.equals(String.valueOf((char) 0x22C5)) ||
                oversymbol.equals(String.valueOf((char) 0x00B7)))     // primes and dots
            processPrimeDotDiff(subtree, parent);
        else if (oversymbol.equals(String.valueOf((char) (0xE1C0))) ||
                oversymbol.equals(String.valueOf((char) (0x2192))) ||
                oversymbol.equals(String.valueOf((char) (0xE192))) ||
                oversymbol.equals(String.valueOf((char) (0x21C0))))  // vector
            processVectorHat(subtree, parent);
        else {

            ContentBox identifier =
                    new ContentBox(parent, (short) 169, 0);
            subtree.cpeer = identifier;
            identifier.ppeer = subtree;
            identifier.empty = false;
            identifier.addChild(subtree.getChild(0).getCopy());
            parent.addChild(identifier);
        }
    }

    /**
     * Makes conjugate applied to the base of the accented expression.
     **/
    private static void processConjugate(Box subtree, ContentBox parent)
            throws P2CConverterException {
        ContentBox applybox;

        // Gives apply(193, base); the accent itself is not converted.
        applybox = makeApplyBox(parent, subtree);

        ContentBox opbox;
        opbox = new ContentBox(applybox, (short) 193, -1);
        applybox.addChild(opbox);

        P2CConverter.processExpression(subtree.getChild(0), applybox);
    }


    /**
     * Makes an identifier of type vector holding a copy of the base.
     **/
    private static void processVectorHat(Box subtree, ContentBox parent)
            throws P2CConverterException {
        ContentBox identifier;
        // Unlike the generic fallback identifier, this one carries attribute key 50 set to vector.
        // It holds a copy of the base box rather than converted content.
        identifier =
                new ContentBox(parent, (short) 169, 0);
        subtree.cpeer = identifier;
        identifier.ppeer = subtree;
        identifier.setAttributeByKey((short) 50, "vector");

        identifier.addChild(subtree.getChild(0).getCopy());
        parent.addChild(identifier);
    }


    /**
     * Makes diff applied to the base, for primes and dots.
     **/
    private static void processPrimeDotDiff(Box subtree, ContentBox parent)
            throws P2CConverterException {
        ContentBox applybox;

        // Gives apply(131, base). Besides dotted movers, processPower sends an msup whose script
        // is a prime here, so a primed name becomes apply(131, name).
        applybox = makeApplyBox(parent, subtree);

        ContentBox opbox;
        opbox = new ContentBox(applybox, (short) 131, 206);
        applybox.addChild(opbox);

        P2CConverter.processExpression(subtree.getChild(0), applybox);
    }

    /**
     * Makes divide applied to numerator and denominator.
     **/
    private static void processFraction(Box subtree, ContentBox parent)
            throws P2CConverterException {
        ContentBox applybox;

        // Child order matters: firstElement is the numerator and lastElement the denominator,
        // giving apply(118, numerator, denominator).
        if (subtree.getNumChildren() != 2)
            convertError("Fraction needs two operands", subtree);
        applybox = makeApplyBox(parent, subtree);

        ContentBox opbox;
        opbox = new ContentBox(applybox, (short) 118, -1);
        applybox.addChild(opbox);

        P2CConverter.processExpression(
                (Box) subtree.children.firstElement(), applybox);
        P2CConverter.processExpression(
                (Box) subtree.children.lastElement(), applybox);
    }

    /**
     * Converts powers of trigonometric functions. A power of -1 gives
     * the inverse function, a power of 0 the identity.
     **/
    private static void processTrigPower(Box subtree, ContentBox parent)
            throws P2CConverterException {

        ContentBox applybox;

        // The apply is created first. The msup branches for power 0 and ±1 replace it inside
        // parent at its own position through setChild(..., applybox.getBoxID()).
        // FunctionRuleSet.getPower reads the exponent, and a NumberFormatException marks a
        // non-numeric exponent, which the with-arguments branch then converts as an expression.
        applybox = makeApplyBox(parent, subtree);

        Box core = subtree.getChild(0);
        if (subtree instanceof MSup)
            core = subtree;
        int pow = 0;
        boolean haveNumericPower = true;
        try {
            pow = FunctionRuleSet.getPower(core);
        }
        catch (NumberFormatException infe) {
            haveNumericPower = false;
        }

        // The keyword of the function name drives the inverse swap below.
        short function = getFunction(findLeftMostTerminal(core));

        // negative powers switch between a function and its inverse
        if (haveNumericPower && pow < 0) {
            // A negative numeric power swaps the keyword with its partner in both directions: 137,
            // 138 and 139 pair with 149, 150 and 151, and 140 to 148 pair with 290 to 298. Example
            // with arguments: an exponent of -1 on keyword 137 gives apply(149, args). An exponent
            // of -2 gives apply(120, apply(149, args), 2), because the sign is dropped from the
            // exponent written out below.
            switch (function) {
                case 137:
                    function = 149;
                    break;
                case 138:
                    function = 150;
                    break;
                case 139:
                    function = 151;
                    break;
                case 140:
                    function = 290;
                    break;
                case 141:
                    function = 291;
                    break;
                case 142:
                    function = 292;
                    break;
                case 143:
                    function = 293;
                    break;
                case 144:
                    function = 294;
                    break;
                case 145:
                    function = 295;
                    break;
                case 146:
                    function = 296;
                    break;
                case 147:
                    function = 297;
                    break;
                case 148:
                    function = 298;
                    break;
                case 149:
                    function = 137;
                    break;
                case 150:
                    function = 138;
                    break;
                case 151:
                    function = 139;
                    break;
                case 290:
                    function = 140;
                    break;
                case 291:
                    function = 141;
                    break;
                case 292:
                    function = 142;
                    break;
                case 293:
                    function = 143;
                    break;
                case 294:
                    function = 144;
                    break;
                case 295:
                    function = 145;
                    break;
                case 296:
                    function = 146;
                    break;
                case 297:
                    function = 147;
                    break;
                case 298:
                    function = 148;
                    break;
            }
        } else if (haveNumericPower && pow == 0) {
            // A zero power makes the identity keyword 195. An msup on its own is replaced in
            // parent by a bare 195 box, while a row gives apply(195, args).
            if (subtree instanceof MSup) {
                ContentBox op0 = new ContentBox(parent, (short) 195, 0);
                parent.setChild(op0, applybox.getBoxID());
            } else {
                ContentBox op0 = new ContentBox(applybox, (short) 195, 0);
                applybox.addChild(op0);
                processFunctionParameters(subtree, applybox);
            }
            return;
        }
        // Without arguments, the subtree is the msup itself. A power of ±1 replaces the apply with
        // the function box alone. Any other numeric power gives apply(120 marked empty, function,
        // |pow|).
        if (subtree instanceof MSup) { // function without argument
            if (haveNumericPower) {
                if (pow == 1 || pow == -1) {
                    parent.setChild
                            (new ContentBox(parent, function, 0),
                                    applybox.getBoxID());
                    return;

                } else {
                    if (pow < 0) {
                        pow = -pow;
                    }
                    ContentBox power = new ContentBox(applybox,
                            (short) 120, 0);
                    power.empty = true;
                    applybox.addChild(power);
                    ContentBox op = new ContentBox(applybox, function, 0);
                    applybox.addChild(op);
                    ContentBox exponent = new ContentBox(applybox, (short) 170, 0);
                    exponent.empty = false;
                    exponent.addData("" + pow);
                    applybox.addChild(exponent);
                    return;
                }
            } else {
                return;
            }
        } else {              // function with arguments
            // With arguments, trigapply holds the function and its parameters. For ±1 its children
            // are moved one at a time into applybox, always taking index 0 so the order is kept,
            // which gives apply(function, args). Otherwise the result is apply(120, trigapply,
            // exponent), where the exponent is |pow| or the converted script from child 2 of core.
            // Example: msup(f, 3) followed by x gives apply(120, apply(f, x), 3).
            ContentBox trigapply = new ContentBox(applybox,
                    (short) 171, 0);
            ContentBox op = new ContentBox(trigapply, function, 0);
            trigapply.addChild(op);
            processFunctionParameters(subtree, trigapply);

            if (haveNumericPower && (pow == 1 || pow == -1)) {
                int nchildren = trigapply.getNumChildren();
                for (int i = 0; i < nchildren; i++) {
                    applybox.addChild(trigapply.removeChildAt(0));
                }
            } else {
                ContentBox powtag = new ContentBox(applybox, (short) 120, 0);
                applybox.addChild(powtag);
                applybox.addChild(trigapply);
                if (haveNumericPower) {
                    if (pow < 0) {
                        pow = -pow;
                    }
                    ContentBox exponent = new ContentBox(applybox, (short) 170, 0);
                    exponent.empty = false;
                    exponent.addData("" + pow);
                    applybox.addChild(exponent);
                } else {                         // the exponent is an expression
                    Box script = core.getChild(2);
                    P2CConverter.processExpression(script, applybox);
                }
            }
        }
    }

    /**
     * Makes nested applys and parameters of "standard" functions.
     **/
    private static void processFunction(Box subtree, ContentBox parent)
            throws P2CConverterException {

        // A one-child row is only a wrapper, and its child is converted straight into parent. When
        // the first child has keyword 122, the other children are converted into parent one by one
        // with no apply, and the first child itself is dropped.
        if (subtree.getNumChildren() == 1) {

            P2CConverter.processExpression(subtree.getChild(0), parent);
            return;
        }

        short function = getFunction(subtree.getChild(0));
        if (function == 122) {
            int i;
            for (i = 1; i < subtree.getNumChildren(); i++) {
                P2CConverter.processExpression(subtree.getChild(i), parent);
            }
            return;
        }
        ContentBox fnbox = null;
        ContentBox applybox = makeApplyBox(parent, subtree);

        // A first child with a known keyword becomes the function box. Listed keywords take their
        // parameters through processFunctionParameters. Keywords 124 and 125 take a braced operand
        // through processMaxMin and return early. Any other keyword is reported as an unknown
        // prefix operator.
        if (function != -1) {
            fnbox = new ContentBox(applybox, function, 0);
            switch (function) {
                case 119:
                case 126:
                case 128:
                case 129:
                case 131:
                case 136:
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
                case 154:
                case 156:
                case 157:
                case 159:
                case 161:
                case 192:
                case 268:
                case 269:
                case 270:
                case 273:
                case 274:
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
                case 333:
                case 334:
                case 335:
                    applybox.addChild(fnbox);
                    break;
                case 124:
                case 125:
                    applybox.addChild(fnbox);
                    processMaxMin(subtree, applybox);
                    return;
                default:
                    convertError("Unknown prefix operator", subtree);
            }
        } else {
            // Otherwise the first child is an expression or a scripted name. An msup of keyword
            // 269 becomes a box named laplacian with type 271, and an msup of keyword 154 becomes
            // one named variance with type 155, but only when the exponent is an mn whose udata is
            // exactly 2. Other scripted names go through the three-argument processExpression, and
            // anything else is converted as the function expression.
            if (subtree.getNumChildren() < 2) {
                convertError("Function needs at least a function name and argument list", subtree);
            }

            Box fn = subtree.getChild(0);
            if (fn instanceof MSup) {
                Box core = findLeftMostTerminal(fn);
                function = getFunction(core);
                Box exp = fn.getChild(2);
                if (function == 269 && exp instanceof MN && exp.udata.equals("2")) {
                    fnbox = new ContentBox(applybox, function, 0);
                    fnbox.name = "laplacian";
                    fnbox.type = 271;
                    applybox.addChild(fnbox);
                } else if (function == 154 && exp instanceof MN && exp.udata.equals("2")) {
                    fnbox = new ContentBox(applybox, function, 0);
                    fnbox.name = "variance";
                    fnbox.type = 155;
                    applybox.addChild(fnbox);
                } else
                    P2CConverter.processExpression(subtree.getChild(0), applybox, 1); // generic
            } else if (fn instanceof MSub) {
                Box core = findLeftMostTerminal(fn);
                function = getFunction(core);
                // For an msub with keyword 129, the subscript becomes a logbase (keyword 194)
                // through processLogBase, placed after the function box and before the parameters,
                // as in apply(129, logbase(b), x). An msub of 124 or 125 needs an mi subscript,
                // which processMaxMin turns into the bound variable.
                if (function == 129) {
                    fnbox = new ContentBox(applybox, function, 0);
                    applybox.addChild(fnbox);

                    processLogBase((Box) subtree.children.firstElement(), applybox);
                } else if (function == 124 || function == 125) {
                    if (!(fn.getChild(1) instanceof MI)) {
                        convertError("Wrong format for MAX|MIN prefix operator", fn);
                    }
                    fnbox = new ContentBox(applybox, function, 0);
                    applybox.addChild(fnbox);
                    processMaxMin(subtree, applybox);
                    return;
                } else
                    P2CConverter.processExpression(subtree.getChild(0), applybox, 1);
            } else
                P2CConverter.processExpression(subtree.getChild(0), applybox);
        }
        // Parameters come last in the apply, after the function box and any logbase.
        processFunctionParameters(subtree, applybox);
    }

    private static void processFunctionParameters(Box subtree, ContentBox parent)
            throws P2CConverterException {
        // Each remaining child becomes an argument of its own, so f ( a ) ( b ) gives two. A
        // parenthesized middle such as a , b is passed on as one expression and is not split at
        // its commas.
        int nchildren = subtree.getNumChildren();

        // Child 0 is the function name and is skipped. A row fenced by ( and ) passes only its
        // middle, so (x) converts as x, while other rows, including [x], convert whole. A bare
        // &ApplyFunction; mo is dropped.
        for (int i = 1; i < nchildren; i++) {
            Box child = subtree.getChild(i);
            if (child instanceof MRow) {
                if (child.getChild(0).isLFence() && "(".equals(child.getChild(0).udata) &&
                        child.getChild(2).isRFence() && ")".equals(child.getChild(2).udata)) {
                    P2CConverter.processExpression(child.getChild(1), parent);
                } else {
                    P2CConverter.processExpression(child, parent);
                }
            } else if (!(child instanceof MO && child.adata.equals("&ApplyFunction;")))
                P2CConverter.processExpression(child, parent);

        }
    }

    /**
     * Makes a MAX|MIN expression under a prefix operator
     *
     * @param subtree mrow of prefix operator
     * @param parent  applybox of parent
     **/
    private static void processMaxMin(Box subtree, ContentBox parent)
            throws P2CConverterException {
        // Child 0 is the operator, possibly an msub carrying the bound variable. The operand must
        // have class MRow exactly and the shape { row }, otherwise convertError is called. Inside
        // the braces, a three-child row with | or U+2223 in the middle adds a bvar (only when the
        // operator is an msub), then the condition, then the expression. So op_x { f | x > 0 }
        // gives apply(op, bvar x, condition x > 0, f); any other content becomes one expression.
        Box opbox = subtree.getChild(0);

        // skip a function application
        Box operand = subtree.getChild(1);
        // The operand may follow an &ApplyFunction; mo.
        if ((operand instanceof MO) && (operand.adata.equals("&ApplyFunction;")))
            operand = subtree.getChild(2);

        if (operand == null || !operand.getClass().getName().equals("welmefen.schema.MRow")) {
            convertError("Missing operand for the prefix operator", subtree);
        }

        if (operand.getNumChildren() == 3 && operand.getChild(0) instanceof MO
                && operand.getChild(0).udata.equals("{")
                && operand.getChild(2) instanceof MO
                && operand.getChild(2).udata.equals("}")
                && operand.getChild(1).getClass().getName().equals("welmefen.schema.MRow")) {
            operand = operand.getChild(1);

            if (operand.getNumChildren() == 3 && operand.getChild(1) instanceof MO
                    && (operand.getChild(1).udata.equals("|") ||
                    operand.getChild(1).udata.equals("\u2223"))) {
                if (opbox instanceof MSub) {
                    processBVar(opbox.getChild(1), parent);
                }
                processCondition(operand.getChild(2), parent);
                P2CConverter.processExpression(operand.getChild(0), parent);
            } else
                P2CConverter.processExpression(operand, parent);

        } else {
            convertError("MAX|MIN prefix operator should use {} around the operand", subtree);
        }
    }

    /**
     * Makes an identifier from an mi, or an empty constant element for
     * known symbols such as number sets, pi and infinity.
     **/
    private static void processIdentifier(Box subtree, ContentBox parent) {
        ContentBox identifier;
        // Symbol entity strings in adata map to dedicated constant keywords and produce an empty
        // box with no data; only the fallback 169 copies adata and udata. Infinity is the one case
        // tested on udata, as U+221E. The mi id maps to 195, the same keyword processTrigPower
        // uses for a zero power. A non-empty token type is kept in attribute key 50, the key
        // makeOpBox uses for its type attribute.
        short type = -1;
        if (subtree.adata.equals("&Zopf;"))
            type = 251;
        else if (subtree.adata.equals("&Ropf;"))
            type = 252;
        else if (subtree.adata.equals("&Qopf;"))
            type = 253;
        else if (subtree.adata.equals("&Nopf;"))
            type = 254;
        else if (subtree.adata.equals("&Copf;"))
            type = 255;
        else if (subtree.adata.equals("&Popf;"))
            type = 256;
        else if (subtree.adata.equals("NaN"))
            type = 259;
        else if (subtree.adata.equals("true"))
            type = 260;
        else if (subtree.adata.equals("false"))
            type = 261;
        else if (subtree.adata.equals("&empty;"))
            type = 264;
        else if (subtree.adata.equals("&pi;"))
            type = 263;
        else if (subtree.udata.equals(String.valueOf('\u221e')))
            type = 265;
        else if (subtree.adata.equals("id"))
            type = 195;
        else
            type = 169;

        identifier =
                new ContentBox(parent, type, 0);

        subtree.cpeer = identifier;
        identifier.ppeer = subtree;

        if (type != 169)
            identifier.empty = true;
        else {

            identifier.adata = subtree.adata;
            identifier.udata = subtree.udata;
            identifier.empty = false;
        }

        String tokenType = subtree.getTokenType();
        if (tokenType != null && !tokenType.equals(""))
            identifier.setAttributeByKey((short) 50, tokenType);


        parent.addChild(identifier);
    }

    /**
     * Converts a function or operator that appears on its own.
     **/
    private static void processOperator(Box subtree, ContentBox parent)
            throws P2CConverterException {
        // Handles an mo, or an mi naming a function, that stands alone. A box with no keyword
        // produces nothing. A listed keyword becomes a bare operator box. Any other known keyword,
        // such as an infix operator, is reported as out of context.
        short function = getFunction(subtree);

        if (function != -1) {
            ContentBox fnbox = new ContentBox(parent, function, 0);
            switch (function) {
                case 115:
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
                case 154:
                case 156:
                case 157:
                case 159:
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
                    parent.addChild(fnbox);
                    break;
                default:
                    convertError("Operator appears to be out of context", subtree);
            }
        }
    }

    /**
     * The limit rule converts a limit operation with or without a lower
     * limit tree. The first child is an munder of the lim operator,
     * e.g.
     * <pre>
     * munder(mi(lim) mrow(x -> mn(0)))
     * </pre>
     * A lower limit of the form var -> value gives bvar and lowlimit,
     * anything else a condition. The last child is the expression.
     **/
    private static void processLimit(Box subtree,
                                     ContentBox parent)
            throws P2CConverterException {
        ContentBox applybox;
        ContentBox limitbox;

        if (subtree.getNumChildren() < 2) {
            convertError("Limit needs a low limit and an expression", subtree);
        }
        applybox = makeApplyBox(parent, subtree);

        limitbox = new ContentBox(applybox, (short) 136, 0);

        applybox.addChild(limitbox);

        // Child 0 must be the munder, and its child 1 is the lower script, tested for the shape
        // variable, U+2192, value. Example: lim with x U+2192 0 over f gives apply(136, bvar x,
        // lowlimit 0, f). Only the last child of the row is converted as the limited expression,
        // so children between the munder and it, such as an ApplyFunction mo, produce nothing.
        Box embellishedOp = subtree.getChild(0);  // lim -> munder
        Box lowlimitTree = embellishedOp.getChild(1);
        if (lowlimitTree != null) {
            if (lowlimitTree.getNumChildren() == 3 &&
                    lowlimitTree.getChild(1) instanceof MO &&
                    lowlimitTree.getChild(1).udata.equals(
                            String.valueOf('\u2192'))) {
                // Define the bvar & lo-cond
                processBVar(lowlimitTree.getChild(0), applybox);
                processLowLimit(lowlimitTree.getChild(2), applybox);
            } else {
                processCondition(lowlimitTree, applybox); // more general: expression
            }
        }

        P2CConverter.processExpression(
                subtree.getChild(subtree.getNumChildren() - 1), applybox);
    }

    private static void processLogBase(Box subtree, ContentBox parent)
            throws P2CConverterException {
        ContentBox logbase = null;
        // Only an msub that has a subscript yields a logbase. The subscript is converted into the
        // logbase box before that box is appended after the function box.
        if (subtree instanceof MSub && subtree.getNumChildren() > 1) {
            logbase = new ContentBox(parent, (short) 194, 0);
            P2CConverter.processExpression(subtree.getChild(1), logbase);
            parent.addChild(logbase);
        }
    }

    /**
     * Wraps an expression in a lowlimit element.
     **/
    private static void processLowLimit(Box subtree, ContentBox parent)
            throws P2CConverterException {
        ContentBox limitbox;
        // Keyword 183. The box is added to parent before its expression is converted into it;
        // processUpLimit and processRootDegree follow the same pattern with 184 and 186.
        limitbox =
                new ContentBox(parent, (short) 183, -1);
        limitbox.empty = false; // it's not really empty
        parent.addChild(limitbox);

        P2CConverter.processExpression(subtree, limitbox);
    }

    /**
     * Makes a number from an mn, keeping its data and token type.
     **/
    private static void processNumber(Box subtree, Box parent) {
        // Builds a keyword 170 box with the mn's adata and udata copied and a non-empty token type
        // in attribute key 50. processPower builds the same kind of box for a number with a base
        // and adds attribute key 51.
        ContentBox number;

        number =
                new ContentBox(parent, (short) 170, 0);

        number.empty = false;

        subtree.cpeer = number;
        number.ppeer = subtree;

        number.adata = subtree.adata;
        number.udata = subtree.udata;

        String tokenType = subtree.getTokenType();
        if (tokenType != null && !tokenType.equals(""))
            number.setAttributeByKey((short) 50, tokenType);

        parent.addChild(number);

    }

    private static void processPower(Box subtree, ContentBox parent)
            throws P2CConverterException {
        ContentBox applybox;
        Box script;

        // The script is read from child 2 and unwrapped through any nesting of rows. A prime
        // (U+2032) there turns the whole box into a derivative through processPrimeDotDiff.
        if (subtree.getNumChildren() < 2) {
            convertError("Power expression needs a root and a power", subtree);
        }
        // a prime as exponent means a derivative
        script = subtree.getChild(2);
        while(script.getClass().getName().equals("welmefen.schema.MRow"))
            script = script.getChild(0);
        if (script instanceof MO && script.udata.equals(String.valueOf('\u2032'))) {
            processPrimeDotDiff(subtree, parent);
            return;
        }

        // An msub has no power operator and writes straight into parent. An msup or msubsup first
        // gets apply(120, ...), and its exponent is added last.
        if (!(subtree instanceof MSub)) {
            applybox = makeApplyBox(parent, subtree);

            ContentBox opbox = new ContentBox
                    (applybox, (short) 120, -1);
            applybox.addChild(opbox);
        } else   // MSUB
            applybox = parent;

        // Example: an mn 101 with the mn 2 as subscript gives a number 101 with attribute key 51
        // set to 2. A subscript that does not parse leaves n at 0, and any integer outside 2 to 36
        // is out of range too. The msub then becomes an identifier holding a fresh msub of copies
        // of base and subscript, so x_1 stays a single identifier.
        if (!(subtree instanceof MSup)) {
            // an mn subscripted with an integer from 2 to 36 is a
            // number in that base; other subscripts make an identifier
            Box core = subtree.getChild(0);
            if (core instanceof MRow && core.getNumChildren() == 1)
                core = core.getChild(0);
            Box script2 = subtree.getChild(1);
            if (script2 instanceof MRow && script2.getNumChildren() == 1)
                script2 = script2.getChild(0);
            if (core instanceof MN && script2 instanceof MN) {
                int n = 0;
                try {
                    n = Integer.parseInt(script2.adata);
                } catch (Exception e) {
                }
                if (n >= 2 && n <= 36) {
                    ContentBox number =
                            new ContentBox(parent, (short) 170, 0);
                    subtree.cpeer = number; // reciprocal links for attributes
                    number.ppeer = subtree;
                    number.empty = false;
                    number.adata = core.adata;
                    number.udata = core.udata;
                    number.setAttributeByKey((short) 51, script2.adata);
                    String tokenType = core.getTokenType();
                    if (tokenType != null && !tokenType.equals(""))
                        number.setAttributeByKey((short) 50, tokenType);
                    applybox.addChild(number);
                    return;
                }
            }

            ContentBox identifier = new ContentBox
                    (parent, (short) 169, 0);
            subtree.cpeer = identifier;
            identifier.ppeer = subtree;
            identifier.empty = false;

            MSub nmsub = new MSub(subtree.getParent());
            nmsub.addChild(core.getCopy());
            nmsub.addChild(script2.getCopy());
            identifier.addChild(nmsub);

            applybox.addChild(identifier);

        } else
            P2CConverter.processExpression(
                    (Box) subtree.children.firstElement(), applybox);
        // Only msup and msubsup add the exponent, which is lastElement. For an msubsup the base
        // and subscript were wrapped above as one identifier, so x_1 squared becomes apply(120,
        // identifier(x_1), 2).
        if (!(subtree instanceof MSub)) {      // the exponent
            P2CConverter.processExpression(
                    (Box) subtree.children.lastElement(), applybox);
        }
    }

    /**
     * Makes transpose applied to the base.
     **/
    private static void processTranspose(Box subtree,
                                         ContentBox parent)
            throws P2CConverterException {
        // Gives apply(160, base); the transpose script itself is not converted.
        ContentBox applybox = makeApplyBox(parent, subtree);
        ContentBox opbox = new ContentBox(applybox, (short) 160, -1);
        applybox.addChild(opbox);

        P2CConverter.processExpression(
                (Box) subtree.children.firstElement(), applybox);
    }

    /**
     * Builds nested applies for chains of repeating infix operators;
     * each apply becomes the first argument of the next one.
     **/
    private static void processRepeatingInfixOp(Box subtree,
                                                ContentBox parent)
            throws P2CConverterException {
        ContentBox applybox = null;
        ContentBox childApply = null;

        // Works operand by operand: opI is the next child after i that isOperator reports, or the
        // last child if there is none. Each apply takes the previous apply as its first argument,
        // or the first operand on the first pass. It then collects following operands as long as
        // the same keyword joins them. Example a r b r c s d gives apply(r, a, b, c) first, then
        // apply(s, apply(r, a, b, c), d). Only the outermost apply is added to parent, at the end.
        int childCount = subtree.getNumChildren();
        short opType;

        int opI; // index of next operator
        Box child; // child at next operator position
        for (int i = 0; i < childCount - 1; ) { //i iterates over operands
            // advance to the next operator
            for (opI = i + 1; opI < childCount - 1; opI++) {
                if (subtree.getChild(opI).isOperator())
                    break;
            }

            child = subtree.getChild(opI); // an operator
            // opType holds the operator's dictionary keyword, which becomes the keyword of the op
            // box.
            opType = MathMLDictionary.getAnyKeyword(
                    child.udata);
            applybox = new ContentBox(parent, (short) 171, 0);
            applybox.ppeer = subtree;
            subtree.cpeer = applybox;
            ContentBox op = new ContentBox(applybox, opType, 0);

            switch (opType) {
                // Operands are checked at i, i+2 and so on while the same keyword keeps following;
                // the rename to vectorproduct with type 277 happens only if every one passes
                // isVector.
                case 123:  // vector product when all operands are vectors
                    int j = i;
                    boolean allvectors = true;
                    do {
                        allvectors = isVector(subtree.getChild(j));
                        j = j + 2;
                    } while (allvectors &&
                            (j < childCount - 1) &&
                            MathMLDictionary.getAnyKeyword(subtree.getChild(j + 1).udata) == opType);
                    if (allvectors) {
                        op.name = "vectorproduct";
                        op.type = 277;
                    }
                    break;
            }
            applybox.addChild(op);

            // The previous apply was created with the outer parent. setParent moves it under the
            // new apply before it is added as the first argument.
            if (childApply != null) {
                childApply.setParent(applybox);
                applybox.addChild(childApply);
            } else {
                P2CConverter.processExpression(subtree.getChild(i), applybox);
            }

            // Advances i to the next child that isOperand reports and converts it. Keyword 119
            // takes only one right operand per apply, so a t b t c, with t of keyword 119, groups
            // as apply(t, apply(t, a, b), c). Other keywords keep collecting, so the same row with
            // r gives apply(r, a, b, c).
            do {          // operands joined by the same operator
                i++;
                while (i < childCount - 1) {
                    if (subtree.getChild(i).isOperand())
                        break;
                    i++;
                }
                P2CConverter.processExpression(subtree.getChild(i), applybox);
            } while (opType != 119 &&
                    (i < childCount - 1) &&
                    MathMLDictionary.getAnyKeyword(subtree.getChild(i + 1).udata) == opType);

            if (i < childCount)
                childApply = applybox;    // a nested apply
        }

        applybox.setParent(parent);
        parent.addChild(applybox);
    }

    private static void processRoot(Box subtree, ContentBox parent)
            throws P2CConverterException {
        ContentBox applybox;

        // An msqrt may have one or two children and an mroot needs exactly two; more than two
        // children always fails.
        if (subtree.getNumChildren() > 2
                || !(subtree instanceof MSqrt)
                && subtree.getNumChildren() < 2) {
            convertError("Root needs a degree and an expression (and nothing else)", subtree);
        }

        applybox = makeApplyBox(parent, subtree);

        ContentBox opbox;
        opbox = new ContentBox(applybox, (short) 127, -1);
        applybox.addChild(opbox);

        // Every msqrt child becomes an argument of apply(127, ...). For an mroot the degree (child
        // 1) is added first, wrapped by processRootDegree, and then the radicand (child 0),
        // reversing the presentation order.
        if (subtree instanceof MSqrt) {
            for (int i = 0; i < subtree.getNumChildren(); i++) {
                Box child = subtree.getChild(i);
                P2CConverter.processExpression(child, applybox);
            }
        } else {
            processRootDegree(subtree.getChild(1), applybox);
            P2CConverter.processExpression(subtree.getChild(0), applybox);
        }
    }

    /**
     * Wraps an expression in a degree element.
     **/
    private static void processRootDegree(Box subtree, ContentBox parent)
            throws P2CConverterException {
        ContentBox degreebox;
        degreebox =
                new ContentBox(parent, (short) 186, -1);
        degreebox.empty = false; // it's not really empty
        parent.addChild(degreebox);

        P2CConverter.processExpression(subtree, degreebox);
    }

    /**
     * Makes a sum or product with its bound variable, limits or
     * condition, and the term.
     **/
    private static void processSumProduct(Box subtree,
                                          ContentBox parent)
            throws P2CConverterException {
        // The operator keyword comes from the leftmost terminal of the whole row. The loop then
        // descends along first children until it meets a row whose first child is an munderover or
        // a bare mo, so the row holding both the operator and the summand is found even inside
        // extra rows.
        short opValue = MathMLDictionary.getAnyKeyword(
                findLeftMostTerminal(subtree).udata);
        ContentBox applybox = makeApplyBox(parent, subtree);
        ContentBox opbox = new ContentBox(applybox, opValue, -1);
        applybox.addChild(opbox);

        Box sumProductTree = subtree;
        while (sumProductTree.getNumChildren() > 0 &&
                !(sumProductTree.getChild(0) instanceof MUnderover)
                && !(sumProductTree.getChild(0) instanceof MO))
            sumProductTree = sumProductTree.getChild(0);

        Box embellishedOp = sumProductTree.getChild(0);
        // The lower script is sorted three ways: mi = expression gives a bvar and a lowlimit, a
        // lone mi gives a bvar, and anything else a condition. The upper script is read from child
        // 2 unless the operator is an munder. Example: munderover(op, i = 1, n) followed by a_i
        // gives apply(op, bvar i, lowlimit 1, uplimit n, a_i).
        Box lowlimitTree = embellishedOp.getChild(1);
        if (lowlimitTree != null) {
            if ((lowlimitTree.getNumChildren() == 3) &&
                    (lowlimitTree.getChild(0) instanceof MI) &&
                    (lowlimitTree.getChild(1) instanceof MO) &&
                    (lowlimitTree.getChild(1).adata.equals("="))) {
                processBVar(lowlimitTree.getChild(0), applybox);
                processLowLimit(lowlimitTree.getChild(2), applybox);
            } else if (lowlimitTree instanceof MI)
                processBVar(lowlimitTree, applybox);
            else
                processCondition(lowlimitTree, applybox);
        }

        if (!(embellishedOp instanceof MUnder))
            if (embellishedOp.getChild(2) != null) {
                Box uplimitTree = embellishedOp.getChild(2);
                processUpLimit(uplimitTree, applybox);
            }

        // The summand is the child right after the operator; any further children of that row are
        // not converted here.
        if (sumProductTree.getChild(1) != null)
            P2CConverter.processExpression(sumProductTree.getChild(1), applybox);
    }

    /**
     * Converts d subscripted with a list of variables, or a fraction
     * of diff or partial diff operators followed by the operand.
     **/
    private static void processDerivative(Box subtree,
                                          ContentBox parent)
            throws P2CConverterException {
        // d_{x,y,...} f case

        if (subtree.getChild(0) instanceof MSub) {
            // Gives apply(132, list, operand). Only the even positions of the subscript row go
            // into the list (keyword 175), so the commas are skipped, and d_{x,y} f yields list(x,
            // y) followed by f.
            ContentBox applybox = makeApplyBox(parent, subtree);
            ContentBox opbox = new ContentBox(applybox, (short) 132, 0);
            applybox.addChild(opbox);
            ContentBox list = new ContentBox(applybox, (short) 175, 0);
            Box listRow = subtree.getChild(0).getChild(1);
            for (int i = 0; i < listRow.getNumChildren(); i += 2) {
                P2CConverter.processExpression(listRow.getChild(i), list);
            }
            applybox.addChild(list);
            P2CConverter.processExpression(subtree.getChild(1), applybox);
            return;
        }

        // fraction case
        Box frac = subtree;
        if (!(frac instanceof MFrac))
            frac = subtree.getChild(0);

        if (!(frac instanceof MFrac))
            convertError("Derivative operator is missing", subtree);

        // The diff type is read from the denominator, and 131 or 132 selects the operator box. Any
        // other keyword is reported through convertError and the method returns.
        Box num = frac.getChild(0);
        Box den = frac.getChild(1);
        Box dif = findLeftMostTerminal(den);
        int diftype = MathMLDictionary.getAnyKeyword(dif.udata);

        ContentBox applybox = makeApplyBox(parent, subtree);
        ContentBox box;
        if (diftype == 131) {
            box = new ContentBox(applybox,
                    (short) 131, 206);
        } else if (diftype == 132) { // partial diff
            box = new ContentBox(applybox,
                    (short) 132, 206);
        } else {
            convertError("Denominator does not start with diff or partialdiff", subtree);
            return;
        }

        applybox.addChild(box);

        // The bound variables come from the denominator terms after the diff operator; see
        // makeDifBvar.
        makeDifBvar(dif, applybox, diftype);

        // A numerator msup, such as a squared d, gives the order of the derivative. It is read
        // from the script at child 2 and wrapped as a degree (keyword 186) through
        // processRootDegree.
        if (num instanceof MSup)
            processRootDegree(num.getChild(2), applybox); // order of the derivative

        // The operand is the numerator's child 1 when the numerator is a row such as d f. For a
        // bare or powered d, the operand is the sibling after the fraction, as in d over dx
        // followed by f. A fraction at the end of its row is reported as missing its operand.
        Box func = null;
        if (!(num instanceof MSup) && num.getNumChildren() > 1) {
            func = num.getChild(1);
        } else { // operand follows the fraction
            Box fracpar = frac.getParent();
            if (frac.box_id + 1 < fracpar.getNumChildren())
                func = fracpar.getChild(frac.box_id + 1);
            else
                convertError("Missing operand for derivative", subtree);

        }
        if (func != null)
            P2CConverter.processExpression(func, applybox);
    }

    /**
     * Finds the bound variable after the differential d and converts
     * the integral as definite when the integral sign is scripted,
     * otherwise as indefinite.
     *
     * @param subtree integral expression
     * @param parent parent content box
     */
    private static void processIntegral(Box subtree, ContentBox parent)
            throws P2CConverterException {
        // The nested rows are stripped only to find the integral sign, and child positions are
        // read from subtree itself. Child 1 is the integrand and child 2 the differential. The
        // differential is either an mo of keyword 131, with the variable at child 3, or a row d x,
        // whose child 1 is the variable.
        Box stree = removeNestedMRows(subtree);

        if (subtree.getNumChildren() < 2)
            convertError("Wrong number of children in integral", subtree);

        Box bvar = null;
        Box dxrow = subtree.getChild(2);
        if (dxrow != null) {
            if (MathMLDictionary.getAnyKeyword(dxrow.udata)
                    == 131) {
                if (subtree.getNumChildren() < 4)
                    convertError("Did not find bound variable after d",
                            subtree);
                else
                    bvar = subtree.getChild(3);
            } else {
                if (dxrow.getNumChildren() != 2)
                    convertError("Wrong number of children in dx", subtree);
                Box dd = dxrow.getChild(0);
                int ddValue = MathMLDictionary.getAnyKeyword(dd.udata);
                if (ddValue != 131)
                    convertError("Could not find <mo>&DifferentialD;</mo>", subtree);

                bvar = dxrow.getChild(1);
            }
        }

        Box integrand = subtree.getChild(1);  // second argument after int operator

        // discover if indefinite or definite integral based on integral operator
        Box intsign = findLeftMostTerminal(stree);
        // A scripted sign, one whose parent is an MSubsup or MUnderover box, makes a definite
        // integral, and an unscripted mo sign an indefinite one. Example: msubsup(sign, 0, 1) f(x)
        // dx gives apply(130, bvar x, lowlimit 0, uplimit 1, f(x)).
        Box intsignpar = intsign.getParent();
        if (intsignpar instanceof MSubsup ||
                intsignpar instanceof MUnderover) {

            processDefiniteIntegral(subtree, parent, bvar, integrand);
        } else
            if (intsign instanceof MO) {
            processIndefiniteIntegral(subtree, parent, bvar, integrand);
        } else
            convertError("Integral missed the integral operator", subtree);
    }

    private static void processIndefiniteIntegral(Box subtree,
                                                  ContentBox parent,
                                                  Box bvar,
                                                  Box integrand)
            throws P2CConverterException {

        // Children in order: the operator (keyword 130), the bvar and the integrand. The bvar box
        // is filled before it is added.
        ContentBox applybox = makeApplyBox(parent, subtree);
        ContentBox opbox = new ContentBox(applybox, (short) 130,
                207);
        applybox.addChild(opbox);

        ContentBox cbvar =
                new ContentBox(applybox, (short) 185, 0);
        P2CConverter.processExpression(bvar, cbvar);
        applybox.addChild(cbvar);
        P2CConverter.processExpression(integrand, applybox);
    }

    /**
     * The integral sign is an msup (upper limit), an msub (condition,
     * lower limit or domain) or an msubsup (both limits).
     *
     * @param subtree
     * @param parent
     * @param bvar
     * @param integrand
     * @throws P2CConverterException
     */
    private static void processDefiniteIntegral(Box subtree,
                                                ContentBox parent,
                                                Box bvar,
                                                Box integrand)
            throws P2CConverterException {

        ContentBox applybox = makeApplyBox(parent, subtree);
        ContentBox opbox = new ContentBox(applybox, (short) 130,
                207);
        applybox.addChild(opbox);

        if (bvar != null) {
            ContentBox cbvar =
                    new ContentBox(applybox, (short) 185, 0);
            P2CConverter.processExpression(bvar, cbvar);
            applybox.addChild(cbvar);
        }

        // Children in order: the operator, the bvar if there is one, the limits or domain, and the
        // integrand. An msup sign gives only an uplimit. An msub sign gives a condition for a
        // non-empty row, a lowlimit for an mn, and otherwise a domain box (keyword 336) holding an
        // identifier. Any other scripted sign gives a lowlimit from child 1 and an uplimit from
        // child 2.
        Box intsymbol = subtree.getChild(0);

        if (intsymbol.getNumChildren() > 1) {
            if (intsymbol instanceof MSup) {
                processUpLimit(intsymbol.getChild(2), applybox);
            } else if (intsymbol instanceof MSub) {
                Box lowlimit = intsymbol.getChild(1);
                if (lowlimit instanceof MRow && lowlimit.getNumChildren() > 0) {
                    processCondition(lowlimit, applybox);  // conditionbox
                } else if (lowlimit instanceof MN) {
                    processLowLimit(lowlimit, applybox);
                } else {
                    ContentBox domain =
                            new ContentBox(applybox, (short) 336, -1);

                    if (lowlimit instanceof MI) {
                        processIdentifier(lowlimit, domain);
                    } else {
                        ContentBox identifier =
                                new ContentBox(domain, (short) 169, 0);
                        lowlimit.cpeer = identifier;
                        identifier.ppeer = lowlimit;
                        identifier.empty = false;
                        identifier.addChild(lowlimit.getCopy());
                        domain.addChild(identifier);
                    }
                    applybox.addChild(domain);
                }
            } else {
                processLowLimit(intsymbol.getChild(1), applybox);
                processUpLimit(intsymbol.getChild(2), applybox);
            }
        }
        P2CConverter.processExpression(integrand, applybox);
    }

    /**
     * Makes the postfix operator applied to the first child.
     **/
    private static void processUnaryPostfixOp(Box subtree, ContentBox parent)
            throws P2CConverterException {

        // The operator keyword comes again from the rightmost terminal, and only the first child
        // is converted, so n followed by the operator gives apply(op, n). The presentation row is
        // linked to the operator box, not to the apply.
        ContentBox applybox = makeApplyBox(parent, subtree);
        short opValue = getUnaryPostfixOp(subtree);
        ContentBox opbox = new ContentBox(applybox, opValue, -1);
        subtree.cpeer = opbox; // reciprocal links for attributes
        opbox.ppeer = subtree;
        applybox.addChild(opbox);

        P2CConverter.processExpression(
                (Box) subtree.children.firstElement(), applybox);
    }

    private static void processLogicConstruct(Box subtree, ContentBox parent)
            throws P2CConverterException {

        Box logicOp = findLeftMostTerminal(subtree);
        short opValue = getFunction(logicOp);
        ContentBox applybox = null;
        // Keyword 329 is converted into apply(161, apply(op, ...)). The inner operator box keeps
        // keyword 329 as created but is renamed exists with type 197. Other quantifiers get a
        // single apply.
        if (opValue == 329) { // wrap exists with additional not
            ContentBox applybox0 = makeApplyBox(parent, subtree);
            ContentBox no = new ContentBox(applybox0, (short) 161, -1);
            applybox0.addChild(no);
            applybox = makeApplyBox(applybox0, subtree);
        } else
            applybox = makeApplyBox(parent, subtree);
        ContentBox opbox = new ContentBox(applybox, opValue, -1);
        logicOp.cpeer = opbox;
        opbox.ppeer = logicOp;
        if (opValue == 329) {
            opbox.name = "exists";
            opbox.type = 197;
        }

        applybox.addChild(opbox);

        // Child 1 of the leading row follows the quantifier and holds the bound variables,
        // optionally followed by &mid; and a condition. Example: x , y &mid; c gives the bvars x
        // and y, then the condition c.
        Box bvarmrow = subtree.getChild(0).getChild(1);
        Box conditionmrow = null;
        if (bvarmrow.getNumChildren() == 3 && bvarmrow.getChild(1) instanceof MO
                && bvarmrow.getChild(1).adata.equals("&mid;")) {
            conditionmrow = bvarmrow.getChild(2);
            bvarmrow = bvarmrow.getChild(0);
        }

        // A lone mi is one bvar; otherwise every even child of the row is a bvar, and the commas
        // at odd positions are skipped. The body, the last child of subtree, comes after the bvars
        // and the optional condition.
        if (bvarmrow instanceof MI) {
            processBVar(bvarmrow, applybox);
        } else {
            for (int i = 0; i < bvarmrow.getNumChildren(); i += 2) { // skip commas in odd places
                processBVar(bvarmrow.getChild(i), applybox);
            }
        }
        if (conditionmrow != null)
            processCondition(conditionmrow, applybox);
        P2CConverter.processExpression(
                (Box) subtree.children.lastElement(), applybox);
    }

    private static void processUpLimit(Box subtree, ContentBox parent)
            throws P2CConverterException {
        ContentBox limitbox;
        limitbox =
                new ContentBox(parent, (short) 184, -1);
        limitbox.empty = false; // it's not really empty
        parent.addChild(limitbox);

        P2CConverter.processExpression(subtree, limitbox);
    }

    /**
     * Makes an interval whose closure follows the fences.
     *
     * @param subtree
     * @param parent
     * @throws P2CConverterException
     */
    public static void processInterval(Box subtree, ContentBox parent)
            throws P2CConverterException {
        // The endpoints are the two outer children of the middle row, with the comma skipped.
        // Closure attribute key 47 is set as follows: ( ) gives open, ( ] gives open-closed, [ )
        // gives closed-open, and [ ] sets nothing.
        Box lfence = subtree.getChild(0);
        Box mrow = subtree.getChild(1);
        Box rfence = subtree.getChild(2);

        ContentBox interval = new ContentBox(parent, (short) 174, -1);
        interval.empty = false;
        parent.addChild(interval);

        P2CConverter.processExpression(mrow.getChild(0), interval);
        P2CConverter.processExpression(mrow.getChild(2), interval);

        if (lfence.adata.equals("(") && rfence.adata.equals(")")) {
            interval.setAttributeByKey((short) 47, "open");
        } else if (lfence.adata.equals("(") && rfence.adata.equals("]")) {
            interval.setAttributeByKey((short) 47, "open-closed");
        } else if (lfence.adata.equals("[") && rfence.adata.equals(")")) {
            interval.setAttributeByKey((short) 47, "closed-open");
        }
    }

    public static void processList(Box subtree, ContentBox parent)
            throws P2CConverterException {

        ContentBox list = new ContentBox(parent, (short) 175, -1);
        list.empty = false;
        parent.addChild(list);

        // The bar form is chosen when the middle row has three children and its middle child is
        // not a comma, and a bvar is added only when the first element is an mi. Example: [ x | x
        // < 5 ] gives list(bvar x, condition x < 5, x). Otherwise every even child becomes an
        // element.
        Box mrow = subtree.getChild(1);

        // x | condition form
        if (mrow.getNumChildren() == 3 && !(mrow.getChild(1).udata.equals(","))) {
            if (mrow.getChild(0) instanceof MI) {
                processBVar(mrow.getChild(0), list);
            }
            processCondition(mrow.getChild(2), list); // more general: expression
            P2CConverter.processExpression(mrow.getChild(0), list);
        } else {
            for (int i = 0; i < mrow.getNumChildren(); i += 2) {
                Box elem = mrow.getChild(i);
                P2CConverter.processExpression(elem, list);
            }
        }
    }

    /**
     * Same as processList, but builds a set box (keyword 178).
     */
    public static void processSet(Box subtree, ContentBox parent)
            throws P2CConverterException {
        ContentBox set = new ContentBox(parent, (short) 178, -1);
        set.empty = false;

        parent.addChild(set);

        Box mrow = subtree.getChild(1);
        if (mrow.getNumChildren() == 3 && !(mrow.getChild(1).udata.equals(","))) { // x | condition form
            if (mrow.getChild(0) instanceof MI) {
                processBVar(mrow.getChild(0), set);
            }
            processCondition(mrow.getChild(2), set); // more general: expression
            P2CConverter.processExpression(mrow.getChild(0), set);
        } else {
            for (int i = 0; i < mrow.getNumChildren(); i += 2) {
                Box elem = mrow.getChild(i);
                P2CConverter.processExpression(elem, set);
            }
        }
    }

    public static void processMeanStruct(Box subtree, ContentBox parent)
            throws P2CConverterException {
        // Gives apply(153, elements), with the operator box marked empty and the elements taken
        // from the even positions of the middle row.
        ContentBox applybox = makeApplyBox(parent, subtree);
        ContentBox op = new ContentBox(applybox, (short) 153, -1);
        op.empty = true;
        applybox.addChild(op);

        Box mrow = subtree.getChild(1);
        for (int i = 0; i < mrow.getNumChildren(); i += 2) {
            Box elem = mrow.getChild(i);
            P2CConverter.processExpression(elem, applybox);
        }
    }

    /**
     * Converts vectors to the vector node; a single row or column table
     * gives one element per table row.
     **/
    private static void processVector(Box subtree, ContentBox parent)
            throws P2CConverterException {
        ContentBox vector = new ContentBox(parent, (short) 179, -1);
        parent.addChild(vector);

        Box mrow = subtree.getChild(1);
        // A table child means isVector accepted a single-row or single-column table. Each table
        // row is converted as one element, so a 3-by-1 table gives three elements and a 1-by-3
        // table gives one. Otherwise every even child of the comma row is an element.
        if (mrow.getNumChildren() == 1 && mrow.getChild(0) instanceof MTable) {           // row or column vector
            Box table = mrow.getChild(0);
            for (int i = 0; i < table.getNumChildren(); i++)
                P2CConverter.processExpression(table.getChild(i), vector);
        } else { // comma separated elements
            for (int i = 0; i < mrow.getNumChildren(); i += 2) {
                Box elem = mrow.getChild(i);
                P2CConverter.processExpression(elem, vector);
            }
        }
    }

    /**
     * Determinants are matrices with vertical bars at either side.
     * Instead of having a special source tag, they are handled with
     * the intent of making (det (matrix()()))
     **/
    private static void processMatrix(Box subtree, ContentBox parent)
            throws P2CConverterException {
        Box first = subtree.getChild(0);
        Box last = subtree.getChild(2);
        Box rows = subtree.getChild(1).getChild(0); // <mrow mtable ...

        // A determinant needs both fences to be exactly the single character |. It becomes
        // apply(159 marked empty, matrix), which is added to parent once filled; other fences give
        // the matrix (keyword 176) directly.
        if (first.udata.length() == 1 &&
                first.udata.charAt(0) == '|' &&
                last.udata.length() == 1 &&
                last.udata.charAt(0) == '|') {
            ContentBox applybox = new ContentBox(parent, (short) 171, 0);
            ContentBox det = new ContentBox(applybox, (short) 159, 0);
            det.empty = true;
            applybox.addChild(det);

            ContentBox matrix = new ContentBox(applybox, (short) 176, -1);
            applybox.addChild(matrix);
            for (int i = 0; i < rows.getNumChildren(); i++) {
                Box row = rows.getChild(i);
                processRow(row, matrix);
            }
            parent.addChild(applybox);
        } else {
            ContentBox matrix = new ContentBox(parent, (short) 176, -1);
            parent.addChild(matrix);
            for (int i = 0; i < rows.getNumChildren(); i++) {
                Box row = rows.getChild(i);
                processRow(row, matrix);
            }
        }
    }

    /**
     * Makes a matrix row from a table row, one element per cell.
     **/
    private static void processRow(Box row, ContentBox matrix)
            throws P2CConverterException {
        ContentBox rowBox = new ContentBox(matrix, (short) 177, -1);
        matrix.addChild(rowBox);

        for (int i = 0; i < row.getNumChildren(); i++) {
            // Each cell is reached as a row child and then its child 0, so only the first child of
            // each mtd is converted.
            Box elem = row.getChild(i).getChild(0);   // content of the mtd
            P2CConverter.processExpression(elem, rowBox);
        }
    }

    /**
     * The piecewise case looks like:
     * <pre>
     * <mrow>
     * <mo>{</mo>
     * <mtable>
     * <mtr><mtd>value</mtd><mtd>condition</mtd></mtr>
     * ...
     * <mtr><mtd>value</mtd><mtd><mtext>otherwise</mtext></mtd></mtr>
     * </mtable>
     * </mrow>
     * </pre>
     * The otherwise piece is added last.
     **/
    private static void processPiecewise(Box subtree, ContentBox parent)
            throws P2CConverterException {
        ContentBox piecewise = new ContentBox
                (parent, (short) 340, -1);
        parent.addChild(piecewise);

        Box table = subtree.getChild(1);
        ContentBox piece = null;
        ContentBox otherwise = null;
        // Each table row gives cell 0 as the value and cell 1 as the condition. A condition whose
        // single child is an mtext beginning with otherwise marks the default piece (keyword 342).
        // That piece is held back and added after the loop, so it ends the piecewise box. If
        // several rows say otherwise, only the last one is kept. Other rows become pieces (keyword
        // 341) in table order.
        for (int i = 0; i < table.getNumChildren(); i++) {
            Box value = table.getChild(i).getChild(0);
            Box condition = table.getChild(i).getChild(1);

            if (condition.getNumChildren() == 1 &&
                    condition instanceof MRow)
                condition = condition.getChild(0);
            if (condition.getNumChildren() == 1 &&
                    condition.getChild(0) instanceof MText &&
                    condition.getChild(0).adata.startsWith("otherwise")) {
                otherwise = new ContentBox(piecewise, (short) 342, -1);
                P2CConverter.processExpression(value, otherwise);
            } else {
                piece = new ContentBox(piecewise, (short) 341, -1);
                P2CConverter.processExpression(value, piece);
                P2CConverter.processExpression(condition, piece);
                piecewise.addChild(piece);
            }
        }
        if (otherwise != null)
            piecewise.addChild(otherwise);
    }

    private static void processLambda(Box subtree, ContentBox parent)
            throws P2CConverterException {

        ContentBox lambda =
                new ContentBox(parent, (short) 173, 0);
        lambda.empty = false;
        parent.addChild(lambda);

        // The bound variables are a lone mi, or every even child of the row. The body is child 2,
        // after the U+21A6 mo.
        Box bvarrow = subtree.getChild(0);
        if (bvarrow instanceof MI) {
            processBVar(bvarrow, lambda);
        } else {
            for (int i = 0; i < bvarrow.getNumChildren(); i += 2) { // skip commas in odd places
                processBVar(bvarrow.getChild(i), lambda);
            }
        }
        P2CConverter.processExpression(subtree.getChild(2), lambda);
    }

    /**
     * This rule renders a moment about with or without degree.
     * @param subtree
     * @param parent
     * @throws P2CConverterException
     */
    private static void processMomentAbout(Box subtree, ContentBox parent)
            throws P2CConverterException {
        // Children in order: the operator (keyword 152, marked empty); a degree when the first
        // base element is an msup; momentabout (keyword 337) from the subscript; then the
        // elements. Example: angle brackets around x cubed with subscript c give apply(152, degree
        // 3, momentabout c, x). An msup element contributes only its base.
        Box base = subtree.getChild(0);
        Box about = subtree.getChild(1);

        ContentBox applybox = makeApplyBox(parent, subtree);

        ContentBox moment = new ContentBox(applybox, (short) 152, 0);
        moment.empty = true;
        applybox.addChild(moment);
        Box baserow = base.getChild(1);
        if (baserow.getChild(0) instanceof MSup) { // moment degree
            ContentBox degree = new ContentBox(applybox, (short) 186, 0);
            applybox.addChild(degree);
            P2CConverter.processExpression(baserow.getChild(0).getChild(2), degree);
        }
        ContentBox momentabout = new ContentBox(applybox, (short) 337, 0);
        applybox.addChild(momentabout);
        P2CConverter.processExpression(about, momentabout);

        for (int i = 0; i < baserow.getNumChildren(); i += 2) {
            Box temp = baserow.getChild(i);
            if (temp instanceof MSup) {
                P2CConverter.processExpression(temp.getChild(0), applybox);
            } else {
                P2CConverter.processExpression(temp, applybox);
            }
        }
    }

    private static void processSelector(Box subtree, ContentBox parent)
            throws P2CConverterException {
        ContentBox applybox = makeApplyBox(parent, subtree);
        ContentBox selector = new ContentBox(applybox, (short) 158, 0);
        selector.empty = true;
        applybox.addChild(selector);
        Box expr = subtree.getChild(0);
        // Uses the same test order as isSelector, so the container is converted the way isSelector
        // accepted it: list first, then vector, then matrix.
        if (isList(expr)) {
            processList(expr, applybox);
        } else if (isVector(expr)) {
            processVector(expr, applybox);
        } else {
            processMatrix(expr, applybox);
        }

        Box indexrow = subtree.getChild(1);
        if (indexrow instanceof MRow && indexrow.getNumChildren() == 1) {
            indexrow = indexrow.getChild(0);
        }

        // A subscript with no children is a single index; otherwise the even children are the
        // indices, so A_{i,j} adds i and then j after the container.
        if (indexrow.getNumChildren() == 0) { // single index
            P2CConverter.processExpression(indexrow, applybox);
        } else {
            for (int i = 0; i < indexrow.getNumChildren(); i += 2) {
                P2CConverter.processExpression(indexrow.getChild(i), applybox);

            }
        }
    }

    private static void processFactorOf(Box subtree, ContentBox parent)
            throws P2CConverterException {
        // Gives apply(338, left, right); the U+2223 mo itself is not converted.
        ContentBox applybox = makeApplyBox(parent, subtree);
        ContentBox factorof = new ContentBox(applybox, (short) 338, 0);
        applybox.addChild(factorof);
        P2CConverter.processExpression(subtree.getChild(0), applybox);
        P2CConverter.processExpression(subtree.getChild(2), applybox);
    }

    /**
     * Keyword 250. The box holds the given presentation box as its child rather than converted
     * content; makeOpBox passes it a copy of the mo.
     */
    private static ContentBox wrapInCsymbol(Box subtree, Box applybox) {
        ContentBox csymbolbox =
                new ContentBox(applybox, (short) 250, 0);
        csymbolbox.empty = false;
        csymbolbox.addChild(subtree);
        return csymbolbox;
    }

    /**
     * Makes the bvar of the variable next to a diff symbol, with its
     * degree when the variable is raised to a power; further partial
     * diff symbols are handled recursively.
     **/
    private static void makeDifBvar(Box dif, Box applybox, int diftype)
            throws P2CConverterException {
        // The variable is the sibling right after the diff symbol in the same row. A powered
        // variable adds its base and a degree from child 2, so a denominator d x squared gives
        // bvar(x, degree 2). For partial diff (132) with at least three more siblings, the child
        // two places after is tested, and another 132 there recurses. Example: a denominator with
        // diff symbols before x and before y has four children. The second symbol sits at index 2,
        // so bvars x and y are both added.
        Box difpar = dif.getParent();
        if (difpar.getNumChildren() > dif.box_id + 1) {
            Box bvar = difpar.getChild(dif.box_id + 1);
            ContentBox cbvar = new ContentBox(applybox, (short) 185, 0);
            if (isPower(bvar)) {
                P2CConverter.processExpression(bvar.getChild(0), cbvar);
                processRootDegree(bvar.getChild(2), cbvar);
            } else
                P2CConverter.processExpression(bvar, cbvar);
            applybox.addChild(cbvar);
            if (diftype == 132 &&
                    difpar.getNumChildren() > dif.box_id + 3) {
                Box nextdif = difpar.getChild(dif.box_id + 2);
                int nextdiftype = MathMLDictionary.getAnyKeyword(nextdif.udata);
                if (nextdiftype == 132) {
                    makeDifBvar(nextdif, applybox, nextdiftype);
                }
            }
        } else {
            convertError("Nothing next to the Diff symbol", dif);
        }
    }
}
