package welmefen.editor;

import welmefen.app.EEquation;
import welmefen.constants.CommandIDConstants;

/**
 * Processes insertion commands.
 */
public class ProcessCommand implements CommandIDConstants {

  /**
   * Maps a toolbar action id to a template built under the cursor's parent and inserts it. Ids
   * with no case (13, 22, 32, 42, 47, 48, 61 to 71, 73 to 82, 91 to 204 and any other) do nothing
   * and touch neither eq nor frame.
   */
  public static void process(int action, String text,
                              EEquation eq, ConfigCallback frame) {
    switch (action) {
    case 1:
      frame.insertBoxFromToolbar(Template.makeMSub(eq.getECursor().getParent(),eq),true);
      break;
    case 2:
      frame.insertBoxFromToolbar(Template.makeMSup(eq.getECursor().getParent(),eq),true);
      break;
    case 3:
      frame.insertBoxFromToolbar(Template.makeMSubsup(eq.getECursor().getParent(),eq),true);
      break;
    case 4:
      frame.insertBoxFromToolbar(Template.makeMUnder(eq.getECursor().getParent(),eq),true);
      break;
    case 5:
      frame.insertBoxFromToolbar(Template.makeMOver(eq.getECursor().getParent(),eq),true);
      break;
    case 6:
      frame.insertBoxFromToolbar(Template.makeMUnderover(eq.getECursor().getParent(),eq),true);
      break;
    case 7:
      frame.insertBoxFromToolbar(Template.makeMFrac(eq.getECursor().getParent(),eq),true);
      break;
    case 8:
      frame.insertBoxFromToolbar(Template.makeMSqrt(eq.getECursor().getParent(),eq),true);
      break;
    case 9:
      frame.insertBoxFromToolbar(Template.makeMRoot(eq.getECursor().getParent(),eq),true);
      break;
    case 10:
      frame.insertBoxFromToolbar(Template.makeMRow(eq.getECursor().getParent(),eq),true);
      break;
    case 11:
      // Case 12, 83 to 89 and 205 to 207 call the one-argument insertBoxFromToolbar, while every
      // other case passes true.
      frame.insertBoxFromToolbar(Template.makeMStyle(eq.getECursor().getParent(),eq),true);
      break;
    case 12:
      frame.insertBoxFromToolbar(Template.makeMText(eq.getECursor().getParent(),eq));
      break;
    // Case 14 uses makeParen without delimiters; cases 15 to 21 pass the opening and closing
    // strings.
    case 14:
      frame.insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(),eq),true);
      break;
    case 15:
      frame.insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(),eq,"[","]"),true);
      break;
    case 16:
      frame.insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(),eq,"{","}"),true);
      break;
    case 17:
      frame.insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(),eq,"&langle;","&rangle;"),true);
      break;
    case 18:
      frame.insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(),eq,"|","|"),true);
      break;
    case 19:
      frame.insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(),eq,"&lceil;","&rceil;"),true);
      break;
    case 20:
      frame.insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(),eq,"&lfloor;","&rfloor;"),true);
      break;
    case 21:
      frame.insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(),eq,"&Verbar;","&Verbar;"),true);
      break;
    // Every accent passes true except the prime in case 26, which passes false.
    case 23:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&macr;",true),true);
      break;
    case 24:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&rarr;",true),true);
      break;
    case 25:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&rharu;",true),true);
      break;
    case 26:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&prime;",false),true);
      break;
    case 27:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&dot;",true),true);
      break;
    case 28:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&ddot;",true),true);
      break;
    case 29:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&tilde;",true),true);
      break;
    case 30:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&hat;",true),true);
      break;
    case 31:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&harr;",true),true);
      break;
    case 33:
      frame.insertBoxFromToolbar(Template.makeTrig(eq.getECursor().getParent(),eq,"sin"),true);
      break;
    case 34:
      frame.insertBoxFromToolbar(Template.makeTrig(eq.getECursor().getParent(),eq,"cos"),true);
      break;
    case 35:
      frame.insertBoxFromToolbar(Template.makeTrig(eq.getECursor().getParent(),eq,"tan"),true);
      break;
    case 36:
      frame.insertBoxFromToolbar(Template.makeTrig(eq.getECursor().getParent(),eq,"sec"),true);
      break;
    case 37:
      frame.insertBoxFromToolbar(Template.makeTrig(eq.getECursor().getParent(),eq,"csc"),true);
      break;
    case 38:
      frame.insertBoxFromToolbar(Template.makeTrig(eq.getECursor().getParent(),eq,"cot"),true);
      break;
    // Case 39 builds the inverse cosine and case 40 the inverse sine, the reverse of the
    // sine-first order used in cases 33 and 34.
    case 39:
      frame.insertBoxFromToolbar(Template.makeInverseTrig(eq.getECursor().getParent(),eq,"cos"),true);
      break;
    case 40:
      frame.insertBoxFromToolbar(Template.makeInverseTrig(eq.getECursor().getParent(),eq,"sin"),true);
      break;
    case 41:
      frame.insertBoxFromToolbar(Template.makeInverseTrig(eq.getECursor().getParent(),eq,"tan"),true);
      break;
    // The two counts differ only in order between cases 43 and 44; cases 45 and 46 give square
    // tables.
    case 43:
      frame.insertBoxFromToolbar(Template.makeMTable(eq.getECursor().getParent(),eq,1,2),true);
      break;
    case 44:
      frame.insertBoxFromToolbar(Template.makeMTable(eq.getECursor().getParent(),eq,2,1),true);
      break;
    case 45:
      frame.insertBoxFromToolbar(Template.makeMTable(eq.getECursor().getParent(),eq,2,2),true);
      break;
    case 46:
      frame.insertBoxFromToolbar(Template.makeMTable(eq.getECursor().getParent(),eq,3,3),true);
      break;
    case 49:
      frame.insertBoxFromToolbar(Template.makeDerivative(eq.getECursor().getParent(),eq),true);
      break;
    case 50:
      frame.insertBoxFromToolbar(Template.makeDerivative(eq.getECursor().getParent(),eq,true),true);
      break;
    case 51:
      frame.insertBoxFromToolbar(Template.makeIndefiniteIntegral(eq.getECursor().getParent(),eq),true);
      break;
    case 52:
      frame.insertBoxFromToolbar(Template.makeDefiniteIntegral(eq.getECursor().getParent(),eq),true);
      break;
    case 53:
      frame.insertBoxFromToolbar(Template.makeSummation(eq.getECursor().getParent(),eq),true);
      break;
    // Case 54 passes false to makeShortSum and case 208 passes true. Case 55 uses the
    // makeShortProduct overload without a flag and case 56 passes false.
    case 54:
      frame.insertBoxFromToolbar(Template.makeShortSum(eq.getECursor().getParent(),eq,false),true);
      break;
    case 55:
      frame.insertBoxFromToolbar(Template.makeShortProduct(eq.getECursor().getParent(),eq),true);
      break;
    case 56:
      frame.insertBoxFromToolbar(Template.makeShortProduct(eq.getECursor().getParent(),eq,false),true);
      break;
    case 57:
      frame.insertBoxFromToolbar(Template.makeLimit(eq.getECursor().getParent(),eq),true);
      break;
    // Cases 58, 59 and 60 pass 1, 0 and 2 in that order.
    case 58:
      frame.insertBoxFromToolbar(Template.makeVecDer(eq.getECursor().getParent(),eq,1),true);
      break;
    case 59:
      frame.insertBoxFromToolbar(Template.makeVecDer(eq.getECursor().getParent(),eq,0),true);
      break;
    case 60:
      frame.insertBoxFromToolbar(Template.makeVecDer(eq.getECursor().getParent(),eq,2),true);
      break;
    case 72:
      frame.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().getParent(),eq,"&cub;",true),true);
      break;
    case 83:
      frame.insertBoxFromToolbar(Template.makeMText(eq.getECursor().getParent(),eq,"&ThinSpace;"));
      break;
    case 84:
      frame.insertBoxFromToolbar(Template.makeMText(eq.getECursor().getParent(),eq,"&NegativeThinSpace;"));
      break;
    case 85:
      frame.insertBoxFromToolbar(Template.makeMO(eq.getECursor().getParent(),eq,"&InvisibleTimes;"));
      break;
    case 86:
      frame.insertBoxFromToolbar(Template.makeMO(eq.getECursor().getParent(),eq,"&ApplyFunction;"));
      break;
    case 87:
      frame.insertBoxFromToolbar(Template.makePreSup(eq.getECursor().getParent(),eq));
      break;
    case 88:
      frame.insertBoxFromToolbar(Template.makePreSub(eq.getECursor().getParent(),eq));
      break;
    case 89:
      frame.insertBoxFromToolbar(Template.makePreSubSup(eq.getECursor().getParent(),eq));
      break;
    case 90:
      frame.insertBoxFromToolbar(Template.makeLog(eq.getECursor().getParent(),eq,true),true);
      break;
    // Only cases 205, 206 and 207 use text, which is passed through unchanged.
    case 205:
      frame.insertBoxFromToolbar(Template.makeMI(eq.getECursor().getParent(),eq,text));
      break;
    case 206:
      frame.insertBoxFromToolbar(Template.makeMN(eq.getECursor().getParent(),eq,text));
      break;
    case 207:
      frame.insertBoxFromToolbar(Template.makeMO(eq.getECursor().getParent(),eq,text));
      break;
    case 208:
      frame.insertBoxFromToolbar(Template.makeShortSum(eq.getECursor().getParent(),eq,true),true);
      break;
    default:
    }
  }
}
