/*
 * Maps a toolbar command ID to a Template factory call and hands the resulting box to the frame
 * for insertion. Each case reads the cursor's parent from eq at the moment of the call and passes
 * it, together with eq, to the factory. The cases differ only in the factory, its extra arguments,
 * and which insertBoxFromToolbar overload receives the box. The text argument reaches a factory
 * only for MAKEMI, MAKEMN and MAKEMO, and IDs with no case fall to the empty default and insert
 * nothing.
 */
package welmefen.editor;

import welmefen.app.EEquation;
import welmefen.constants.CommandIDConstants;

/**
 * Processes insertion commands.
 */
public class ProcessCommand implements CommandIDConstants {

  /**
   * Static and stateless: all context arrives through eq and frame, so any caller that holds both
   * can use it.
   */
  public static void process(int action, String text,
                              EEquation eq, ConfigCallback frame) {
    switch (action) {
    // Script, layout, bracket, accent, function and table templates use the two-argument insert
    // with true. The MText, space, invisible-operator, prescript and token cases use the
    // one-argument form.
    case SUB:
      frame.insertBoxFromToolbar(Template.makeMSub(eq.getECursor().getParent(),eq),true);
      break;
    case SUP:
      frame.insertBoxFromToolbar(Template.makeMSup(eq.getECursor().getParent(),eq),true);
      break;
    case SUBSUP:
      frame.insertBoxFromToolbar(Template.makeMSubsup(eq.getECursor().getParent(),eq),true);
      break;
    case UNDER:
      frame.insertBoxFromToolbar(Template.makeMUnder(eq.getECursor().getParent(),eq),true);
      break;
    case OVER:
      frame.insertBoxFromToolbar(Template.makeMOver(eq.getECursor().getParent(),eq),true);
      break;
    case UNDEROVER:
      frame.insertBoxFromToolbar(Template.makeMUnderover(eq.getECursor().getParent(),eq),true);
      break;
    case FRAC:
      frame.insertBoxFromToolbar(Template.makeMFrac(eq.getECursor().getParent(),eq),true);
      break;
    case SQRT:
      frame.insertBoxFromToolbar(Template.makeMSqrt(eq.getECursor().getParent(),eq),true);
      break;
    case ROOT:
      frame.insertBoxFromToolbar(Template.makeMRoot(eq.getECursor().getParent(),eq),true);
      break;
    case MAKEMROW:
      frame.insertBoxFromToolbar(Template.makeMRow(eq.getECursor().getParent(),eq),true);
      break;
    case MAKEMSTYLE:
      frame.insertBoxFromToolbar(Template.makeMStyle(eq.getECursor().getParent(),eq),true);
      break;
    case MAKEMTEXT:
      frame.insertBoxFromToolbar(Template.makeMText(eq.getECursor().getParent(),eq));
      break;
    case PARENS:
      // PARENS calls makeParen without delimiters. The bracket cases below pass their opening and
      // closing strings, either as literals or as character entity references.
      frame.insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(),eq),true);
      break;
    case BRACKETS:
      frame.insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(),eq,"[","]"),true);
      break;
    case BRACES:
      frame.insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(),eq,"{","}"),true);
      break;
    case ANGLES:
      frame.insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(),eq,"&langle;","&rangle;"),true);
      break;
    case ABSBARS:
      frame.insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(),eq,"|","|"),true);
      break;
    case CEILS:
      frame.insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(),eq,"&lceil;","&rceil;"),true);
      break;
    case FLOORS:
      frame.insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(),eq,"&lfloor;","&rfloor;"),true);
      break;
    case NORMBARS:
      frame.insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(),eq,"&Verbar;","&Verbar;"),true);
      break;
    case BAR:
      // The last makeAccent argument is true for every accent case except PRIME, which passes
      // false.
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&macr;",true),true);
      break;
    case RAY:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&rarr;",true),true);
      break;
    case VEC:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&rharu;",true),true);
      break;
    case PRIME:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&prime;",false),true);
      break;
    case DOT:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&dot;",true),true);
      break;
    case DDOT:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&ddot;",true),true);
      break;
    case TILDE:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&tilde;",true),true);
      break;
    case HAT:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&hat;",true),true);
      break;
    case LINE:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&harr;",true),true);
      break;
    case SIN:
      // makeTrig receives the function name as text. The inverse cases pass the base name ("cos",
      // "sin", "tan") to makeInverseTrig rather than an "arc" form.
      frame.insertBoxFromToolbar(Template.makeTrig(eq.getECursor().getParent(),eq,"sin"),true);
      break;
    case COS:
      frame.insertBoxFromToolbar(Template.makeTrig(eq.getECursor().getParent(),eq,"cos"),true);
      break;
    case TAN:
      frame.insertBoxFromToolbar(Template.makeTrig(eq.getECursor().getParent(),eq,"tan"),true);
      break;
    case SEC:
      frame.insertBoxFromToolbar(Template.makeTrig(eq.getECursor().getParent(),eq,"sec"),true);
      break;
    case CSC:
      frame.insertBoxFromToolbar(Template.makeTrig(eq.getECursor().getParent(),eq,"csc"),true);
      break;
    case COT:
      frame.insertBoxFromToolbar(Template.makeTrig(eq.getECursor().getParent(),eq,"cot"),true);
      break;
    case ARCCOS:
      frame.insertBoxFromToolbar(Template.makeInverseTrig(eq.getECursor().getParent(),eq,"cos"),true);
      break;
    case ARCSIN:
      frame.insertBoxFromToolbar(Template.makeInverseTrig(eq.getECursor().getParent(),eq,"sin"),true);
      break;
    case ARCTAN:
      frame.insertBoxFromToolbar(Template.makeInverseTrig(eq.getECursor().getParent(),eq,"tan"),true);
      break;
    case MATRIX1X2:
      // makeMTable gets the two numbers in the order they appear in the command name: MATRIX1X2
      // passes 1 then 2, and MATRIX2X1 passes 2 then 1.
      frame.insertBoxFromToolbar(Template.makeMTable(eq.getECursor().getParent(),eq,1,2),true);
      break;
    case MATRIX2X1:
      frame.insertBoxFromToolbar(Template.makeMTable(eq.getECursor().getParent(),eq,2,1),true);
      break;
    case MATRIX2X2:
      frame.insertBoxFromToolbar(Template.makeMTable(eq.getECursor().getParent(),eq,2,2),true);
      break;
    case MATRIX3X3:
      frame.insertBoxFromToolbar(Template.makeMTable(eq.getECursor().getParent(),eq,3,3),true);
      break;
    case DDX:
      // DDX and DELDELX share makeDerivative. DELDELX calls the overload that takes an extra true
      // argument.
      frame.insertBoxFromToolbar(Template.makeDerivative(eq.getECursor().getParent(),eq),true);
      break;
    case DELDELX:
      frame.insertBoxFromToolbar(Template.makeDerivative(eq.getECursor().getParent(),eq,true),true);
      break;
    case INDEFINT:
      frame.insertBoxFromToolbar(Template.makeIndefiniteIntegral(eq.getECursor().getParent(),eq),true);
      break;
    case DEFINT:
      frame.insertBoxFromToolbar(Template.makeDefiniteIntegral(eq.getECursor().getParent(),eq),true);
      break;
    case SUM:
      // SUM uses makeSummation, while LOWSUM and SHORTSUM both use makeShortSum and differ only in
      // the flag (false and true).
      frame.insertBoxFromToolbar(Template.makeSummation(eq.getECursor().getParent(),eq),true);
      break;
    case LOWSUM:
      frame.insertBoxFromToolbar(Template.makeShortSum(eq.getECursor().getParent(),eq,false),true);
      break;
    case PROD:
      // PROD calls makeShortProduct with no flag, and LOWPROD calls it with false.
      frame.insertBoxFromToolbar(Template.makeShortProduct(eq.getECursor().getParent(),eq),true);
      break;
    case LOWPROD:
      frame.insertBoxFromToolbar(Template.makeShortProduct(eq.getECursor().getParent(),eq,false),true);
      break;
    case LIMIT:
      frame.insertBoxFromToolbar(Template.makeLimit(eq.getECursor().getParent(),eq),true);
      break;
    case DIV:
      // The vector-derivative cases pass a selector to makeVecDer: 1 for DIV, 0 for GRAD and 2 for
      // CURL. The numbers are not in case order, so keep each one paired with its case name when
      // editing.
      frame.insertBoxFromToolbar(Template.makeVecDer(eq.getECursor().getParent(),eq,1),true);
      break;
    case GRAD:
      frame.insertBoxFromToolbar(Template.makeVecDer(eq.getECursor().getParent(),eq,0),true);
      break;
    case CURL:
      frame.insertBoxFromToolbar(Template.makeVecDer(eq.getECursor().getParent(),eq,2),true);
      break;
    case CUB:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&cub;",true),true);
      break;
    case THINSPACE:
      // Spaces are inserted as MText holding an entity name, while INVISIBLETIMES and
      // APPLYFUNCTION become MO boxes.
      frame.insertBoxFromToolbar(Template.makeMText(eq.getECursor().getParent(),eq,"&ThinSpace;"));
      break;
    case THINNEGSPACE:
      frame.insertBoxFromToolbar(Template.makeMText(eq.getECursor().getParent(),eq,"&NegativeThinSpace;"));
      break;
    case INVISIBLETIMES:
      frame.insertBoxFromToolbar(Template.makeMO(eq.getECursor().getParent(),eq,"&InvisibleTimes;"));
      break;
    case APPLYFUNCTION:
      frame.insertBoxFromToolbar(Template.makeMO(eq.getECursor().getParent(),eq,"&ApplyFunction;"));
      break;
    case PRESUP:
      frame.insertBoxFromToolbar(Template.makePreSup(eq.getECursor().getParent(),eq));
      break;
    case PRESUB:
      frame.insertBoxFromToolbar(Template.makePreSub(eq.getECursor().getParent(),eq));
      break;
    case PRESUBSUP:
      frame.insertBoxFromToolbar(Template.makePreSubSup(eq.getECursor().getParent(),eq));
      break;
    case LOGBASE:
      frame.insertBoxFromToolbar(Template.makeLog(eq.getECursor().getParent(),eq,true),true);
      break;
    case MAKEMI:
      // These three token commands are the only users of text, which is passed to the factory
      // unchanged.
      frame.insertBoxFromToolbar(Template.makeMI(eq.getECursor().getParent(),eq,text));
      break;
    case MAKEMN:
      frame.insertBoxFromToolbar(Template.makeMN(eq.getECursor().getParent(),eq,text));
      break;
    case MAKEMO:
      frame.insertBoxFromToolbar(Template.makeMO(eq.getECursor().getParent(),eq,text));
      break;
    case SHORTSUM:
      frame.insertBoxFromToolbar(Template.makeShortSum(eq.getECursor().getParent(),eq,true),true);
      break;
    // Unknown IDs are ignored without any message. A new command needs both a constant in
    // CommandIDConstants and a case here.
    default:
    }
  }
}
