/*
 * Tracks registered action boxes and message boxes, and on each mouse event hit-tests the pointer
 * against every one of them in its view's virtual coordinates. For each action type it keeps one
 * hit box, then shows status text, follows links, toggles expressions and applies highlight
 * colours. Highlights are applied by pushing box attributes and are recorded in two vectors, so
 * that a later event that misses the box pops each push exactly once. The found_* fields are
 * per-event scratch state that handleAction clears before returning; reset drops all
 * registrations, and after destroy no other method may be called.
 */
package welmefen.action;

import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import welmefen.app.Equation;
import welmefen.app.PEquation;
import welmefen.constants.ActionConstants;
import welmefen.constants.AttributeConstants;
import welmefen.schema.Box;
import welmefen.schema.MAction;

public class ActionHandler implements ActionConstants, AttributeConstants {

  /**
   * Used for every status, redraw and navigation call in handleAction, so that method needs the
   * one-argument constructor.
   */
  private Equation eq = null;

  /**
   * Registered action boxes; only the first numActions slots are in use.
   */
  private MAction [] boxes = new MAction[4];

  /**
   * Per-event scratch indexed by MAction.type, holding the hit box chosen for each action type.
   */
  private MAction [] found_boxes = new MAction[NUM_ACTION_TYPES];

  /**
   * Registered messages; only the first numMsgs slots are in use.
   */
  private Message [] messages = new Message[4];

  /**
   * Box and message chosen by the current handleAction call; both are cleared at its end.
   */
  private Box found_msg_box = null;

  private Message found_msg = null;
  
  private int numActions = 0;
  
  private int numMsgs = 0;

  /** 
   * Boxes whose foreground/background highlight attribute has been
   * pushed, so that it can be popped again when the mouse moves away.
   */
  private Vector extraFGhighlights = new Vector();
  private Vector extraBGhighlights = new Vector();

  public ActionHandler() { }

  public ActionHandler(Equation e) {

    eq = e;
  
  }
  
  /**
   * Appends to boxes, doubling the array when it is full: the fifth registration grows it from 4
   * to 8 slots and copies the old four across.
   */
  public void registerAction(MAction ma) {
  
    if(numActions >= boxes.length) {
    
      MAction [] newboxes = new MAction[boxes.length*2];
    
      for(int i=0; i<boxes.length; i++) {
      
        newboxes[i] = boxes[i];
      
      }
      
      boxes = newboxes;
    
    } 
    
    boxes[numActions] = ma;
    
    numActions++;
  
  }

  /**
   * Same doubling growth as registerAction, applied to messages.
   */
  public void registerMessage(Message msg) {
  
    if(numMsgs >= messages.length) {
    
      Message [] newmsgs = new Message[messages.length*2];
      
      for(int i=0; i<messages.length; i++) {
      
        newmsgs[i] = messages[i];
      
      }
      
      messages = newmsgs;
    
    }
  
    messages[numMsgs] = msg;
  
    numMsgs++;
  
  }
  
  /**
   * Nulls only the used slots and zeroes both counts; the arrays keep any capacity they gained.
   * Highlight pushes already recorded are not popped here.
   */
  public void reset() {
  
    for(int tt=0; tt<numActions; tt++) {
    
      boxes[tt] = null;

    }
    
    for(int tt=0; tt<numMsgs; tt++) {
    
      messages[tt] = null;

    }

    numMsgs = 0;
    numActions = 0;
  
  }
  
  
  /**
   * Runs the hit-test loops for actions and then for messages, then applies each action type in a
   * fixed order (link, toggle, status line, highlight, foreground, background), then the message
   * text, so the message status is set last in the event.
   */
  public void handleAction(MouseEvent e) {

    MAction fb = null;
    
    for(int i=0; i<numActions; i++) {
    
      MAction ma = boxes[i];

      // The bounds are inclusive on both ends: a box at absleft 10 with width 20 matches x from 10
      // through 30.
      int uy = ma.abstop;
      int ly = uy + ma.getHeight();
      int lx = ma.absleft;
      int rx = lx + ma.getWidth();

      // Mouse pixels are converted through the box's own view, so the comparison happens in the
      // same space as absleft and abstop.
      int [] coords = ma.my_view.normalVirtualCoords(e.getX(), e.getY());

      if (coords[0] >= lx && coords[0] <= rx &&
          coords[1] >= uy && coords[1] <= ly) {

        /**
         * If this is null, then this is the first action box found, so
         * make it active.
         */
     
        if (found_boxes[ma.type] == null) {

          found_boxes[ma.type] = ma;

        } else if (ma.absleft >= found_boxes[ma.type].absleft && ma.abstop >= found_boxes[ma.type].abstop) {

          // Before being replaced, the displaced box of the same type gets its highlight pushes. A
          // push happens only if the box is not already recorded, so repeated events never stack
          // pushes.
          fb = found_boxes[ma.type];

          if (ma.type == ACTION_HIGHLIGHT || ma.type == ACTION_LINK) {

            if (!extraFGhighlights.contains(fb)) {

              /**
               *  Foreground highlight color
               */

              if (fb.getAttributeByKey((short) 68).length() > 0) {

                fb.pushAttribute((short) 4, fb.getAttributeByKey((short) 68));

                extraFGhighlights.addElement(fb);

              }
            }
 
            if (!extraBGhighlights.contains(fb)) {

              /** 
               *  Background highlight color
               */
 
              if (fb.getAttributeByKey((short) 69).length() > 0) {
 
                fb.pushAttribute((short) 17, fb.getAttributeByKey((short) 69));
 
                extraBGhighlights.addElement(fb);
 
              }
            }
          }

          // For FGHILIGHT hits this slot is the displaced box itself, since ma.type selected it
          // above.
          fb = found_boxes[ACTION_FGHILIGHT];
 
          if (ma.type == ACTION_FGHILIGHT) {

            if (!extraFGhighlights.contains(fb)) {

              fb.pushAttribute((short) 4, fb.getAttributeByKey((short) 45));

              extraFGhighlights.addElement(found_boxes[ACTION_FGHILIGHT]);

            }
 	  } 

          fb = found_boxes[ACTION_BGHILIGHT];
 
          if(ma.type == ACTION_BGHILIGHT) {
  
            if (!extraBGhighlights.contains(fb)) {
 
              fb.pushAttribute((short) 17, fb.getAttributeByKey((short) 45));
 
              extraBGhighlights.addElement(fb);
 
            }
          }

          found_boxes[ma.type] = ma;

        }

      } else {

        /**
         *  Otherwise this box should be not highlighted
         */

        if (ma.type == ACTION_HIGHLIGHT || ma.type == ACTION_LINK) {

          // Pops only boxes recorded in the vectors, so each pop pairs with an earlier push, and
          // boxes never highlighted are left alone.
          if (extraFGhighlights.contains(ma)) {

            ma.popAttribute((short) 4);

            extraFGhighlights.removeElement(ma);

          }

          if (extraBGhighlights.contains(ma)) {

            ma.popAttribute((short) 17);

            extraBGhighlights.removeElement(ma);

          }
        }

        if (ma.type == ACTION_FGHILIGHT) {

          if(extraFGhighlights.contains(ma)) {

            ma.popAttribute((short) 4);

            extraFGhighlights.removeElement(ma);

          }

        }

        if(ma.type == ACTION_BGHILIGHT) {

          if(extraBGhighlights.contains(ma)) {

            ma.popAttribute((short) 17);

            extraBGhighlights.removeElement(ma);

          }
        }
      }
    }


    /** 
     *  Do the same kind of thing for messages
     */

    for(int i=0; i<numMsgs; i++) {

      Box msg = messages[i].box;

      int uy = msg.abstop;
      int ly = uy + msg.getHeight();
      int lx = msg.absleft;
      int rx = lx + msg.getWidth();

      int [] coords = msg.my_view.normalVirtualCoords(e.getX(), e.getY());

      if (coords[0] >= lx && coords[0] <= rx &&
          coords[1] >= uy && coords[1] <= ly) {

        if (found_msg == null) {

          found_msg = messages[i];
          found_msg_box = msg;

        } else if (msg.absleft >= found_msg_box.absleft && msg.abstop >= found_msg_box.abstop) {

          found_msg = messages[i];
          found_msg_box = msg;

        }
      }
    }

    // With no message under the pointer, the last registered message is used. found_msg_box is
    // therefore set whenever any message exists, and the default status below appears only when
    // there are no messages and no action hits.
    if(found_msg == null && numMsgs > 0) {

      found_msg = messages[numMsgs-1];
      found_msg_box = messages[numMsgs-1].box;

    }

    // Slots 0 through 6 are checked.
    if (found_boxes[0] == null &&
        found_boxes[1] == null &&
        found_boxes[2] == null &&
        found_boxes[3] == null &&
        found_boxes[4] == null &&
        found_boxes[5] == null &&
        found_boxes[6] == null &&
        found_msg_box == null) {

      eq.getHandler().showDefaultStatus();

    }

    fb = found_boxes[ACTION_LINK];

    if (fb != null) {

      // The status text comes from key 70 when it is non-empty, otherwise from key 45.
      if (fb.getAttributeByKey((short) 70).length() > 0) {

        eq.getHandler().showStatus(fb.getAttributeByKey((short) 70));

      } else {

        eq.getHandler().showStatus(fb.getAttributeByKey((short) 45));

      }

      // The chosen link box is highlighted here, on top of any pushes made while scanning, and
      // guarded by the same membership checks.
      if (!extraFGhighlights.contains(fb) && fb.getAttributeByKey((short) 68).length() > 0) {

        fb.pushAttribute((short) 4, fb.getAttributeByKey((short) 68));

        extraFGhighlights.addElement(fb);

      }

      if (!extraBGhighlights.contains(fb) && fb.getAttributeByKey((short) 69).length() > 0) {

        fb.pushAttribute((short) 17, fb.getAttributeByKey((short) 69));

        extraBGhighlights.addElement(fb);

      }

      if (e.getID() == MouseEvent.MOUSE_CLICKED) {

        /**
         *  Redirect to the given url on a mouse click
         */

        try {

          String tail = "";

          // The link target is taken from key 72 when it is non-empty, otherwise from key 45, and
          // is resolved relative to the handler's document base. A malformed result is only
          // printed.
          if (fb.getAttributeByKey((short) 72).length() > 0) {

            tail = fb.getAttributeByKey((short) 72);

          } else {

            tail = fb.getAttributeByKey((short) 45);

          }

          URL u = new URL(eq.getHandler().getDocumentBase(), tail);
          eq.getHandler().showDocument(u);

        } catch (MalformedURLException x) {

          System.out.println("invalid URL" + x);

        }
      }
    }

    fb = found_boxes[ACTION_TOGGLE];

    if (fb != null) {

      eq.getHandler().showStatus("Click to toggle expression");
      // This follows the fixed prompt in the same event, so both reach showStatus one after the
      // other.
      eq.getHandler().showStatus(fb.active_text);

      if (e.getID() == MouseEvent.MOUSE_CLICKED) {

        /**
         *  Toggle the expression on a mouse click
         */

        fb.toggle();
        ((PEquation)eq).redraw();
        eq.getHandler().repaint();

      }
    }

    fb = found_boxes[ACTION_STATUSLINE];

    if (fb != null) {

      String hint = ((fb.getAttributeByKey((short) 70).length() > 0) ? fb.getAttributeByKey((short) 70) : fb.getAttributeByKey((short) 45));

      eq.getHandler().showStatus(hint);

    }

    fb = found_boxes[ACTION_HIGHLIGHT];

    if (fb != null) {

      if (!extraFGhighlights.contains(fb) && fb.getAttributeByKey((short) 68).length() > 0) {

        fb.pushAttribute((short) 4, fb.getAttributeByKey((short) 68));

        extraFGhighlights.addElement(fb);

      }

      if (!extraBGhighlights.contains(fb) && fb.getAttributeByKey((short) 69).length() > 0) {

        fb.pushAttribute((short) 17, fb.getAttributeByKey((short) 69));

        extraBGhighlights.addElement(fb);

      }

      if (fb.getAttributeByKey((short) 70).length() > 0) {

        eq.getHandler().showStatus(fb.getAttributeByKey((short) 70));

      }
    }

    // Unlike the highlight and link types, this pushes key 45's value under key 4 with no
    // emptiness check. The background case below does the same under key 17.
    fb = found_boxes[ACTION_FGHILIGHT];
    
    if (fb != null) {

      if (!extraFGhighlights.contains(fb)) {

        fb.pushAttribute((short) 4, fb.getAttributeByKey((short) 45));
  
        extraFGhighlights.addElement(fb);
  
      }
    }

    fb = found_boxes[ACTION_BGHILIGHT];
    
    if (fb != null) {

      if (!extraBGhighlights.contains(fb)) {

        fb.pushAttribute((short) 17, fb.getAttributeByKey((short) 45));
  
        extraBGhighlights.addElement(fb);
  
      }
    }

    if (found_msg_box != null) {

       eq.getHandler().showStatus(found_msg.msgText);

    }

    /**
     *  Clear the found boxes and message for the next mouse event
     */

    found_boxes[0] = null;
    found_boxes[1] = null;
    found_boxes[2] = null;
    found_boxes[3] = null;
    found_boxes[4] = null;
    found_boxes[5] = null;
    found_boxes[6] = null;
    found_msg_box = null;
    found_msg = null;

  }
  

  /**
   * Drops the arrays and vectors. Any later registerAction, registerMessage, reset or handleAction
   * call would dereference null.
   */
  public void destroy() {
  
  	boxes = null;
  	found_boxes = null;
  	messages = null;
  	
  	if(!extraFGhighlights.isEmpty()) {
  
  	  extraFGhighlights.removeAllElements();
  	
  	}
  	
  	if(!extraBGhighlights.isEmpty()) {
  	
  	  extraBGhighlights.removeAllElements();
  	
  	}
  	
  	extraFGhighlights = null;
  	extraBGhighlights = null;
  	
  }

}
