/*
 * Turns AWT focus, key and mouse input into edits of a tree of Box nodes under root, with a Cursor
 * marking where edits happen. Mouse presses place the cursor. Drags build a highlight rectangle
 * and move the cursor to the selection's end. Key presses go to the editor panel's
 * processKeyPress. Template boxes are kept in an ordered list with a current index: tab navigation
 * steps through it, and insertNecessaryTemplates fills parents left below their minimum child
 * count. storeUndoInfo snapshots tree, cursor, selection and template state into a three-slot
 * history that undo pops, and handleEvent feeds old-model AWT events to the same listener objects.
 */
package welmefen.app;

import java.applet.Applet;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.PopupMenu;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Vector;

import welmefen.editor.Cursor;
import welmefen.editor.EditorPopupMenuInterface;
import welmefen.editor.InputHandler;
import welmefen.editor.Template;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MSubsup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnderover;
import welmefen.util.BoxUtilities;
import welmefen.util.SystemInfo;

public class EEquation extends Equation {
    /** public table hashtable **/
    public static Hashtable minChildren = new Hashtable();
    /**
     * Upper bound on children per Box class, keyed by fully qualified class name like minChildren;
     * list-like types such as MRow, MTable and MTd get 256.
     */
    public static Hashtable maxChildren = new Hashtable();

    /** Constants. **/
    public static final int INSERT_MODE = 1;
    /**
     * Values held in text_mode: in INSERT_MODE insertBox puts the new box beside the cursor box,
     * and in OVERWRITE_MODE it replaces the cursor box.
     */
    public static final int OVERWRITE_MODE = 2;

    /** private members. **/

    private Cursor cursor;
    /**
     * Set together with cursor by setECursor, so both fields name the same object after that call;
     * it gets the focus gained and lost notices and is drawn by postPaint.
     */
    private Cursor post_paint_box;
    private int text_mode = INSERT_MODE;
    /**
     * While true, insertBox uses the cursor box itself as the parent and inserts at its box_id;
     * the first insertion clears it.
     */
    private boolean atTop = false;
    /**
     * When false, every MI box passed to insertBox first gets attribute 83 set to "normal".
     */
    private boolean autoItalics = true;
    /**
     * Set and cleared by the focus listener; mouseMoved forwards to ah only while it is true.
     */
    private boolean hasFocus = false;
    private InputHandler ih = null;
    /**
     * Template boxes in navigation order; tabTemplateBoxes rebuilds it in tree order whenever
     * templateReordered is false.
     */
    private Vector templates = new Vector();
    /**
     * Besides real positions it takes -1 and templates.size() as before-first and after-last
     * places for forward and backward tabbing; getCurrentTemplate returns null for both.
     */
    private int currentTemplateIndex = -1;
    /**
     * First template reached by findAllTemplates, which visits children before their parent;
     * addAllTemplates resets it and moves the cursor there.
     */
    private Template leftmostTemplate;
    /**
     * Cleared by every addTemplate, so the next tab rebuilds the list from the tree in document
     * order and sets it again.
     */
    private boolean templateReordered = false;

    // UNDO
    private Box lastRoot[] = new Box[3];
    /**
     * Undo history in parallel arrays of three slots; slot 0 holds the newest snapshot, and
     * storeUndoInfo and undo shift every array together so a slot index always refers to one
     * snapshot.
     */
    private Box lastCursor[] = new Box[3];
    private Box lastLeftmostSelection[] = new Box[3];
    private Box lastRightmostSelection[] = new Box[3];
    private boolean lastTainted[] = new boolean[3];
    private int lastTextMode[] = new int[3];
    private Vector lastTemplates[] = new Vector[3];
    private boolean lastAtTop[] = new boolean[3];
    private int lastCurrentTemplateIndex[] = new int[3];
    private boolean lastCursorAtBegin[] = new boolean[3];
    private int lastInBox[] = new int[3];
    private boolean lastHaveSelection[] = new boolean[3];
    /**
     * True once a snapshot exists; undo does nothing while false, and it is cleared when the
     * history runs out or by clearUndoInfo.
     */
    private boolean safeToRestore;

    /** Time of the last handled key press; presses within 8 milliseconds are ignored. **/
    private long lastKeyPressTime = 0;

    /** Popup menu. **/
    private EditorPopupMenuInterface popup;
    private static boolean isplainpopup = true;

    /**
     * The listener objects are built even when not registered, so handleEvent can call them
     * directly under the old event model.
     */
    private FocusListener focusListener;
    private KeyListener keyListener;
    private MouseListener mouseListener;
    private MouseMotionListener mouseMotionListener;

    // Define the mininum structure of each Box
    static {
        // Lower bound on children per Box class, keyed by the fully qualified class name because
        // insertNecessaryTemplates looks it up with getClass().getName(); a class not listed here
        // gives a null lookup and a NullPointerException there.
        minChildren.put("welmefen.schema.MI", new Integer(1));
        minChildren.put("welmefen.schema.MN", new Integer(1));
        minChildren.put("welmefen.schema.MO", new Integer(1));
        minChildren.put("welmefen.schema.MText", new Integer(1));
        minChildren.put("welmefen.schema.MS", new Integer(1));
        minChildren.put("welmefen.schema.MFrac", new Integer(2));
        minChildren.put("welmefen.schema.MSqrt", new Integer(2));
        minChildren.put("welmefen.schema.MRoot", new Integer(2));
        minChildren.put("welmefen.schema.MRow", new Integer(1));
        minChildren.put("welmefen.schema.MStyle", new Integer(1));
        minChildren.put("welmefen.schema.MError", new Integer(1));
        minChildren.put("welmefen.schema.MPhantom", new Integer(1));
        minChildren.put("welmefen.schema.MFenced", new Integer(1));
        minChildren.put("welmefen.schema.MSub", new Integer(3));
        minChildren.put("welmefen.schema.MSup", new Integer(3));
        minChildren.put("welmefen.schema.MSubsup", new Integer(3));
        minChildren.put("welmefen.schema.MUnder", new Integer(3));
        minChildren.put("welmefen.schema.MOver", new Integer(3));
        minChildren.put("welmefen.schema.MUnderover", new Integer(3));
        minChildren.put("welmefen.schema.MMultiscripts", new Integer(1));
        minChildren.put("welmefen.schema.Box", new Integer(1));
        minChildren.put("welmefen.schema.MTable", new Integer(0));
        minChildren.put("welmefen.schema.MTr", new Integer(1));
        minChildren.put("welmefen.schema.MTd", new Integer(1));
        minChildren.put("welmefen.schema.MAction", new Integer(1));
    }

    // Define the maximum structure of each Box
    static {
        maxChildren.put("welmefen.schema.MI", new Integer(1));
        maxChildren.put("welmefen.schema.MN", new Integer(1));
        maxChildren.put("welmefen.schema.MO", new Integer(1));
        maxChildren.put("welmefen.schema.MText", new Integer(1));
        maxChildren.put("welmefen.schema.MS", new Integer(1));
        maxChildren.put("welmefen.schema.MFrac", new Integer(2));
        maxChildren.put("welmefen.schema.MSqrt", new Integer(1));
        maxChildren.put("welmefen.schema.MRoot", new Integer(2));
        maxChildren.put("welmefen.schema.MRow", new Integer(256));
        maxChildren.put("welmefen.schema.MStyle", new Integer(256));
        maxChildren.put("welmefen.schema.MError", new Integer(256));
        maxChildren.put("welmefen.schema.MPhantom", new Integer(256));
        maxChildren.put("welmefen.schema.MFenced", new Integer(256));
        maxChildren.put("welmefen.schema.MSub", new Integer(2));
        maxChildren.put("welmefen.schema.MSup", new Integer(2));
        maxChildren.put("welmefen.schema.MSubsup", new Integer(3));
        maxChildren.put("welmefen.schema.MUnder", new Integer(2));
        maxChildren.put("welmefen.schema.MOver", new Integer(2));
        maxChildren.put("welmefen.schema.MUnderover", new Integer(3));
        maxChildren.put("welmefen.schema.MMultiscripts", new Integer(256));
        maxChildren.put("welmefen.schema.Box", new Integer(256));
        maxChildren.put("welmefen.schema.MTable", new Integer(256));
        maxChildren.put("welmefen.schema.MTr", new Integer(256));
        maxChildren.put("welmefen.schema.MTd", new Integer(256));
        maxChildren.put("welmefen.schema.MAction", new Integer(256));
    }

    /**
     * Leaves handler, root, cursor and all listeners unset; only the constructors taking a Handler
     * wire up input.
     */
    public EEquation() {
        super();
    }

    public EEquation(Handler h) {
        // Defaults atTop to true, so the first insertBox goes into the cursor box itself.
        this(h, true);
    }

    public EEquation(Handler h, boolean atTop) {
        super();
        handler = h;
        setRoot(new Box(this), new ContentBox(this));
        // Starts untainted after the fresh root is set; insertBox marks it tainted.
        tainted = false;
        this.atTop = atTop;
        padding = 3;

        boolean useOldEventModel = false;
        // && binds tighter than ||, so the old model is chosen for an applet on an OS named
        // "mac..." with major version 10, or on any OS named "sun..." running Java 1.3.
        if (handler.getComponent() instanceof Applet && SystemInfo.OS_NAME.startsWith("mac") &&
            SystemInfo.OS_MAJOR_NUMERICAL_VERSION == 10 ||
            SystemInfo.OS_NAME.startsWith("sun") && SystemInfo.JAVA_USUAL_VERSION.equals("1.3")) {

            useOldEventModel = true;
        }

        focusListener = new MyFocusListener(this);
        keyListener = new MyKeyListener(this);
        mouseListener = new MyMouseListener(this);
        mouseMotionListener = new MyMouseMotionListener(this);

        // Under the old model nothing is registered, and input reaches the listeners only through
        // handleEvent.
        if (!useOldEventModel) {
            addFocusListener(focusListener);
            addKeyListener(keyListener);
            addMouseListener(mouseListener);
            addMouseMotionListener(mouseMotionListener);
        }
    }

    /**
     * Tracks hasFocus and passes focus changes to the cursor box, switching focus traversal keys
     * off while the equation holds focus.
     */
    private static class MyFocusListener extends FocusAdapter  {
        FocusAdaptor focusAdaptor;

        private final EEquation equation;

        public MyFocusListener(EEquation equation) {
            this.equation = equation;

            // FocusAdaptor is loaded by name, and only on Java 1.4 and later, whose focus system
            // takes the Tab key. A load failure leaves it null, and focus changes then leave
            // traversal keys alone.
            if (SystemInfo.JAVA_NUMERICAL_VERSION >= 1.4) {
                try {
                    focusAdaptor = (FocusAdaptor)Class.forName("welmefen.app.FocusAdaptor").newInstance();
                }
                catch (Exception e){}
            }
        }

        public void focusGained(FocusEvent e) {
            // hasFocus changes even before any cursor exists; the cursor notice, the repaint and
            // the traversal-key change happen only once setECursor has set post_paint_box.
            equation.hasFocus = true;
            if (equation.post_paint_box != null) {
                equation.post_paint_box.gotFocus();
                equation.repaint();
                if (focusAdaptor != null)
                   focusAdaptor.disableTraversalKeys();
            }
        }

        public void focusLost(FocusEvent e) {
            // Mirror of focusGained: traversal keys are turned back on, so they work outside the
            // equation.
            equation.hasFocus = false;
            if (equation.post_paint_box != null) {
                equation.post_paint_box.lostFocus();
                equation.repaint();
                if (focusAdaptor != null)
                    focusAdaptor.enableTraversalKeys();
            }
        }

    }

    /**
     * Hands key presses to the editor panel and drops presses that repeat too quickly.
     */
    private static class MyKeyListener extends KeyAdapter {

        private final EEquation equation;

        private MyKeyListener(EEquation equation) {
            this.equation = equation;
        }

        public void keyPressed(KeyEvent e) {
            // lastKeyPressTime moves only when a press is handled, so presses at 0, 5 and 10 ms
            // handle the ones at 0 and 10, because 10 - 0 is more than 8.
            if (e.getWhen() - equation.lastKeyPressTime > 8) {
                equation.handler.getEditorPanel().processKeyPress(e.getKeyCode(),
                                              e.getKeyChar(),
                                              e.isShiftDown(),
                                              e.isAltDown(),
                                              e.isControlDown(),
                                              e.isMetaDown());
                equation.lastKeyPressTime = e.getWhen();
            }
            // Every press is consumed, whether handled or dropped.
            e.consume();
        }
    }

    /**
     * Places the cursor on a press and routes clicks to the popup menu or to ah.
     */
    private static class MyMouseListener extends MouseAdapter {

        private final EEquation equation;

        private MyMouseListener(EEquation equation) {
            this.equation = equation;
        }

        public void mousePressed(MouseEvent e) {
            // Popup triggers and events whose only modifier is META_MASK, which AWT also reports
            // for the right button, are left to mouseClicked.
            if (e.isPopupTrigger() || e.getModifiers() == InputEvent.META_MASK)
                return;
            equation.requestFocus();
            // Any old selection is cleared before the cursor moves.
            equation.root.clearSelection();
            // The drag origin is stored only when cutting is allowed; mouseDragged reads it as the
            // first corner of the rectangle.
            if (equation.allow_cut) {
                equation.cutstartx = e.getX();
                equation.cutstarty = e.getY();
            }
            // coords[0] and coords[1] are compared with the root's extent and passed to
            // cursor.move, and coords[2] is used as an index into breaks.
            int[] coords = equation.normalVirtualCoords(e.getX(), e.getY());
            // Right of the root's width: with coords[2] 0 the cursor goes to equation home and
            // then to the end; with an index that has a breaks entry on both sides, those entries
            // decide; past that the cursor goes to the equation end.
            if (coords[0] > equation.root.getWidth()) {
                if (coords[2] == 0) {
                    equation.cursor.moveEquationHome();
                    equation.cursor.moveEnd();
                }
                else
                    if (coords[2] < equation.breaks.size()) {
                    try {
                        // Entries are compared by absolute value, so signed entries still match.
                        // Equal neighbours set the line index only; different ones also move to
                        // the end, so coords[2] 2 with 40 and 40 at indices 1 and 2 gives
                        // setNewlineIndex(1) alone.
                        int leftEdge = Math.abs(((Integer)equation.breaks.elementAt(coords[2]-1)).intValue());
                        int rightEdge = Math.abs(((Integer)equation.breaks.elementAt(coords[2])).intValue());
                        if (rightEdge == leftEdge) {
                            equation.cursor.setNewlineIndex(coords[2]-1);
                        } else {
                            equation.cursor.setNewlineIndex(coords[2]-1);
                            equation.cursor.moveEnd();
                        }
                    } catch (Exception breaksProblem) {
                        // Any exception while reading breaks, such as a failed Integer cast, falls
                        // back to the equation end.
                        equation.cursor.moveEquationEnd();
                    }
                }
                else
                    equation.cursor.moveEquationEnd();
            }
            else if (coords[0] < 0) {
                if (coords[2] == 0)
                    equation.cursor.moveEquationHome();
                else if (coords[2] <= equation.breaks.size())
                    equation.cursor.setNewlineIndex(coords[2]-1);
            }
            else {
                // Inside the content the cursor hit-tests the root at the converted point.
                equation.cursor.move(coords[0], coords[1], equation.root);
            }
            // The whole panel repaints because the cursor may have left this line or box.
            equation.handler.getEditorPanel().repaintAll();
        }

        public void mouseClicked(MouseEvent e) {
            // The popup appears only when one has been set; the return keeps popup clicks away
            // from ah, and every other click goes to ah when it is set.
            if ( e.isPopupTrigger() || e.getModifiers() == InputEvent.META_MASK ) {
                if(equation.popup!=null)
                    equation.popup.show( equation, e.getX(), e.getY() );
                return;
            }

          if (equation.ah != null)
             equation.ah.handleAction(e);
        }
    }

    /**
     * Turns drags into a highlight rectangle and cursor placement, and passes plain motion to ah.
     */
    private static class MyMouseMotionListener extends MouseMotionAdapter {

        private final EEquation equation;

        private MyMouseMotionListener(EEquation equation) {
            this.equation = equation;
        }

        public void mouseDragged(MouseEvent e) {
            // The same filter as mousePressed, so right-button drags never select.
            if ( e.isPopupTrigger() || e.getModifiers() == InputEvent.META_MASK )
                return;

            // Drag selection runs only when cutting is allowed, which is also when mousePressed
            // records the start point.
            if (equation.allow_cut) {
                equation.cutendx = e.getX();
                equation.cutendy = e.getY();
                // Both corners are converted and then ordered so that rectleft <= rectright and
                // recttop <= rectbottom. goingLeft records a right-to-left drag, so a drag from x
                // 80 to x 30 gives rectleft 30, rectright 80 and goingLeft true.
                int[] coords = equation.normalVirtualCoords(equation.cutstartx, equation.cutstarty);
                equation.rectleft = coords[0];
                equation.recttop = coords[1];
                coords = equation.normalVirtualCoords(equation.cutendx, equation.cutendy);
                equation.rectright = coords[0];
                equation.rectbottom = coords[1];
                boolean goingLeft=false;
                if (equation.rectright < equation.rectleft) {
                    int tmp = equation.rectleft;
                    equation.rectleft = equation.rectright;
                    equation.rectright = tmp;
                    goingLeft=true;
                }
                if (equation.rectbottom < equation.recttop) {
                    int tmp = equation.rectbottom;
                    equation.rectbottom = equation.recttop;
                    equation.recttop = tmp;
                }
                // Selection state is reset before highlight(root) fills it again; hilight_change
                // tells whether anything changed, and only then does the cursor move and the panel
                // repaint.
                equation.hilight_change = false;
                equation.haveSelection=false;
                equation.leftmostSelection=null;
                equation.rightmostSelection=null;
                equation.highlight(equation.root);
                if(equation.hilight_change) {
                    // A rightward drag puts the cursor on the rightmost selected box and a
                    // leftward one on the leftmost at position 0. When that box is root or root's
                    // first child, the cursor instead goes to the last or first child of
                    // root.getChild(0).
                    if(!goingLeft && equation.rightmostSelection!=null) {
                        if(equation.rightmostSelection!=equation.root &&
                           equation.rightmostSelection!=equation.root.getChild(0))
                            equation.cursor.setBox(equation.rightmostSelection);
                        else
                            equation.cursor.setBox((Box)equation.root.getChild(0).getLastChild());
                    }
                    else if(goingLeft && equation.leftmostSelection!=null) {
                        if(equation.leftmostSelection!=equation.root &&
                           equation.leftmostSelection!=equation.root.getChild(0))
                            equation.cursor.setBox(equation.leftmostSelection, 0);
                        else
                            equation.cursor.setBox((Box)equation.root.getChild(0).getFirstChild());
                    }
                    equation.handler.getEditorPanel().repaintAll();
                }
            }
        }

        public void mouseMoved(MouseEvent e) {
            // ah receives moves only while the equation has focus, but toolbar submenus are hidden
            // on every move.
            if (equation.ah != null) {
                if (equation.hasFocus)
                   equation.ah.handleAction(e);
            }
            equation.handler.getEditorPanel().hideToolbarSubMenus();
        }

    }

    /**
     * This method inserts the give box at the current position. The position
     * is changed.
     **/
    public void insertBox(Box b) {
        // Inserts b next to or in place of the cursor box, depending on text_mode, and leaves the
        // cursor on the inserted content; the equation is then marked tainted.
        if (!autoItalics)
            if (b instanceof MI) {
                b.setAttributeByKey((short) 83, "normal");
            }
        // With atTop set, or when the cursor has no parent, the cursor box itself is the parent;
        // otherwise b becomes a sibling of the cursor box.
        Box parent;
        if (atTop)
            parent = cursor.getBox();
        else if (cursor.getParent() == null)
            parent = cursor.getBox();
        else
            parent = cursor.getParent();

        // A table parent receives only rows and a row parent only cells. Into an MTable, a non-row
        // b is wrapped in an MTr, with an MTd between them unless b is already a cell; into an
        // MTr, a non-cell b gets an MTd.
        if (parent instanceof MTable && !(b instanceof MTr)) {
            MTr row = new MTr(parent);
            if (!(b instanceof MTd)) {
                MTd cell = new MTd(parent);
                cell.insertChildAt(b, 0);
                row.insertChildAt(cell, 0);
                b = row;
            }
            else {
                row.insertChildAt(b, 0);
                b = row;
            }
        }
        if (parent instanceof MTr && !(b instanceof MTd)) {
            MTd cell = new MTd(parent);
            cell.insertChildAt(b, 0);
            b = cell;
        }

        if (text_mode == INSERT_MODE) {
            // At begin, or with atTop, b takes the cursor box's own index and pushes it right;
            // otherwise b goes right after it. A b with children then gets the cursor on its last
            // child followed by leave(false), while a childless b takes the cursor itself.
            if (atTop || cursor.isAtBegin()) {
                parent.insertChildAt(b, cursor.getBox().box_id);
                cursor.setBox(b);
            } else {
                parent.insertChildAt(b, cursor.getBox().box_id + 1);
                if (b.getNumChildren() == 0)
                    cursor.setBox(b);
                else {
                    cursor.setBox(b.getChild(b.getNumChildren() - 1));
                    cursor.leave(false);
                }
            }
        }
        else if (text_mode == OVERWRITE_MODE) {
            Box removed = null;

            // Overwrite removes the box at the cursor's index and puts b in the same slot; the
            // begin flag is cleared so the cursor sits after b.
            int id = cursor.getBox().box_id;
            removed = parent.removeChildAt(id);
            parent.insertChildAt(b, id);
            cursor.setBox(b);
            if (cursor.isAtBegin())
                cursor.setAtBegin(false);
            // If the overwritten box was a template it leaves the list, and when its index was at
            // or before currentTemplateIndex the index drops by one to follow the shift.
            if (removed != null && removed instanceof Template) {
                if (templates.indexOf(removed) <= currentTemplateIndex)
                    currentTemplateIndex--;
                templates.removeElement(removed);
            }
        }
        if (atTop) atTop = false;
        setTainted(true);
    }

    public boolean splitBox() {
        // Splits the cursor's box at the cursor position into two copies. By operator precedence
        // it returns false, with nothing changed, when kind is not 1, 2 or 7, or when the position
        // is not strictly inside the data (0 < pos < length).
        Box box = cursor.getBox();
        int pos = cursor.getPositionInBox();
        if (box.kind != 1 && box.kind != 2 &&
            box.kind != 7 || !(box.getDataLength() > pos && pos > 0))
            return false;
        Box left, right;
        // Both halves start as copies of box, and their data is then replaced.
        left = box.getCopy();
        right = box.getCopy();

        int k = 0;
        String adata = box.adata;
        String udata = box.udata;

        // Converts the character position into an offset in adata, where an entity reference from
        // '&' through ';' counts as one character. For adata "a&alpha;b" and pos 2, k ends at 8,
        // so the left half gets "a&alpha;" and the right half "b". udata is split at pos directly
        // below.
        for (int i = 0; i < pos; i++) {
            char c = adata.charAt(k);
            if (c == '&')
                k = adata.indexOf(';', k);
            k++;
        }

        left.setAData(adata.substring(0, k));
        right.setAData(adata.substring(k));

        left.setUData(udata.substring(0, pos));
        right.setUData(udata.substring(pos));

        left.setData();
        right.setData();

        Box parent = box.getParent();
        int id = box.box_id;

        // Removing at id and inserting the halves at id and id+1 keeps them in the old box's
        // place; the cursor ends on the left half.
        parent.removeChildAt(id);
        parent.insertChildAt(left, id);
        parent.insertChildAt(right, id + 1);

        cursor.setBox(left);
        return true;
    }

    public boolean mergeBoxes() {
        // Joins the cursor box with its next and then its previous sibling when kinds match, keeps
        // the cursor on the same character, and returns whether any merge happened.
        Box current = cursor.getBox();

        Box parent = current.getParent();
        int boxid = current.getBoxID();
        // A null neighbour skips that side's merge.
        Box nextbox = parent.getChild(boxid + 1);
        Box prevbox = parent.getChild(boxid - 1);
        Box newbox = null;

        if (nextbox != null) {
            if (current.kind == nextbox.kind &&
                (current.kind == 1 ||
                 current.kind == 2 ||
                 (current instanceof MText &&
                  (current.udata.length() > 0) &&
                  current.udata.charAt(0) != '\uf385' &&
                  (nextbox.udata.length() > 0) &&
                  nextbox.udata.charAt(0) != '\uf385'))) {

                // The merged box copies current but takes nextbox's attribute list and appends
                // nextbox's adata. After the first removeChildAt(boxid), the next box shifts into
                // boxid, so the second call removes it.
                newbox = current.getCopy();
                newbox.setAttributeList(nextbox.getAttributeList());
                newbox.addData(nextbox.adata);
                newbox.setData();
                parent.removeChildAt(boxid);
                parent.removeChildAt(boxid);
                parent.insertChildAt(newbox, boxid);
                // The cursor offset stays the same because current's text comes first in the
                // merged box.
                int inbox = cursor.getPositionInBox();
                cursor.setBox(newbox);
                cursor.setPositionInBox(inbox);
                current = newbox;

            }
        }

        // The backward check uses current, which is the forward-merged box if that merge happened;
        // only kinds 1 and 2 merge backward.
        if (prevbox != null) {
            if (current.kind == prevbox.kind &&
                (current.kind == 1 ||
                 current.kind == 2)) {
                newbox = prevbox.getCopy();
                newbox.addData(current.adata);
                newbox.setData();
                // Both removals at boxid-1 take prevbox and then current. The offset grows by
                // prevbox's length, so with prevbox "ab" and the cursor at 1 in "cd" it lands at 3
                // in "abcd".
                parent.removeChildAt(boxid - 1);
                parent.removeChildAt(boxid - 1);
                parent.insertChildAt(newbox, boxid - 1);
                int inbox = cursor.getPositionInBox();
                cursor.setBox(newbox);
                cursor.setPositionInBox(inbox + prevbox.getDataLength());
            }
        }

        // Layout runs only on the final merged box.
        if (newbox == null) return false;

        newbox.layout();
        return true;
    }

    public void gotoCurrentTemplate() {
        // Does nothing without templates. A negative index becomes 0, while an index past the end
        // is clamped to the last entry and the method returns without moving the cursor.
        if (templates.size() == 0) {
            return;
        }
        if (currentTemplateIndex < 0)
            currentTemplateIndex = 0;
        else if (currentTemplateIndex >= templates.size()) {
            currentTemplateIndex = templates.size() - 1;
            return;
        }
        cursor.setBox((Box) templates.elementAt(currentTemplateIndex));
        // tunnel runs after setBox, and if the cursor still rests on a Template it is put at that
        // template's start.
        cursor.tunnel();
        if (cursor.getBox() instanceof Template) cursor.setAtBegin(true);
    }

    public void replaceCurrentTemplate(Box b) {
        // The index is clamped at both ends, unlike gotoCurrentTemplate, so the last template is
        // replaced when the index is past the end.
        if (templates.size() == 0) {
            return;
        }
        if (currentTemplateIndex < 0)
            currentTemplateIndex = 0;
        if (currentTemplateIndex >= templates.size())
            currentTemplateIndex = templates.size() - 1;

        Box ct = (Box) templates.elementAt(currentTemplateIndex);

        Box ctp = ct.getParent();
        int id = ct.getBoxID();
        // A template without a parent is left untouched and stays in the list.
        if (ctp != null) {
            ctp.removeChildAt(id);
            // Single-child MRows are unwrapped repeatedly, so MRow(MRow(x)) inserts x alone. A
            // remaining MRow is spliced, its children going in order at id, id+1 and so on.
            while (b.getClass().getName().equals(
                    "welmefen.schema.MRow") &&
                    b.getNumChildren() == 1) {
                b = b.getChild(0);
            }
            if (b.getClass().getName().equals(
                    "welmefen.schema.MRow")) {
                for (int i = 0; i < b.getNumChildren(); i++) {
                    ctp.insertChildAt(b.getChild(i), id + i);
                }
            }
            else ctp.insertChildAt(b, id);
            // removeTemplate first sets the current index to this template's position, so
            // afterwards that index names the template that followed it.
            removeTemplate((Template) ct);
        }
    }

    public void tabTemplateBoxes() {
        tabTemplateBoxes(false);
    }

    /**
     * Moves the cursor to the next template, or with backward to the previous one, starting from
     * the cursor's place in the tree; past either end the cursor goes to the equation's end or
     * home.
     */
    public void tabTemplateBoxes(boolean backward) {
        // The list is rebuilt from the tree only after templates were added; the current template
        // keeps its selection by identity, and otherwise a sentinel is chosen so the first step
        // lands on the first or last entry.
        if (!templateReordered) {
            Template current = null;
            if (currentTemplateIndex > -1 &&
                currentTemplateIndex < templates.size())
                current = getCurrentTemplate();
            templates.removeAllElements();
            findAllTemplates(root);
            if (current != null)
                setCurrentTemplate(current);
            else if (backward)
                setCurrentTemplateIndex(templates.size());
            else
                setCurrentTemplateIndex(-1);
            // Set after findAllTemplates, because each addTemplate inside it clears the flag.
            templateReordered = true;
        }

        // With no templates, tabbing just jumps to the equation end, or home when going backward.
        if (templates.size() == 0) {
            if (backward)
                cursor.moveEquationHome();
            else
                cursor.moveEquationEnd();
            return;
        }

        Box currentBox = cursor.getBox();
        // Requires the cursor box to have a parent and a grandparent.
        Box gp = currentBox.getParent().getParent();
        int index = -1;

        if (!backward) {
            // Off a template, the index is set one short of the target so the increment below
            // lands on it. A leftmost template at 4 in the fraction-like grandparent gives 3 and
            // then 4, and findNextTemplate gives the nearest template before the cursor, so the
            // increment reaches the one after it.
            if (!(currentBox instanceof Template)) {
                if ( gp instanceof MFrac ||
                     gp instanceof MRoot ||
                     gp instanceof MSubsup ||
                     gp instanceof MUnderover )
                    index = findLeftmostTemplate(currentBox.getParent().getParent());
                if (cursor.isAtEnd() || cursor.isAtHome()) {
                    currentTemplateIndex = -1;
                }
                else if (index > -1) {
                    currentTemplateIndex = index - 1;
                }
                else {
                    currentTemplateIndex = findNextTemplate(currentBox);
                }
            }
            // Stepping past the last template moves to the equation end and resets to -1, so the
            // next forward tab starts at the first template.
            if (currentTemplateIndex < templates.size() - 1) {
                currentTemplateIndex++;
            }
            else {
                cursor.moveEquationEnd();
                currentTemplateIndex = -1;
                return;
            }
        }
        else {
            // Mirror of the forward case, aiming one past the target so the decrement below lands
            // on it; home or end restarts from templates.size().
            if (!(currentBox instanceof Template)) {
                if ( gp instanceof MFrac ||
                     gp instanceof MRoot ||
                     gp instanceof MSubsup ||
                     gp instanceof MUnderover )
                    index = findRightmostTemplate(currentBox.getParent().getParent());
                if (cursor.isAtEnd() || cursor.isAtHome()) {
                    currentTemplateIndex = templates.size();
                }
                else if (index > -1) {
                    currentTemplateIndex = index + 1;
                }
                else {
                    currentTemplateIndex = findNextTemplate(currentBox) + 1;
                }
            }
            // Stepping before the first template moves home and resets to templates.size(), so the
            // next backward tab starts at the last template.
            if (currentTemplateIndex > 0) {
                currentTemplateIndex--;
            }
            else {
                cursor.moveEquationHome();
                currentTemplateIndex = templates.size();
                return;
            }
        }

        cursor.setBox((Box) templates.elementAt(currentTemplateIndex));
        cursor.tunnel();
        if (cursor.getBox() instanceof Template) cursor.setAtBegin(true);
    }

    public Template getCurrentTemplate() {
        if (currentTemplateIndex < 0)
            return null;
        if (currentTemplateIndex >= templates.size())
            return null;
        return (Template) templates.elementAt(currentTemplateIndex);
    }

    public void setCurrentTemplate(Template t) {
        // indexOf returns -1 for a template not in the list, which getCurrentTemplate then treats
        // as none.
        currentTemplateIndex = templates.indexOf(t);
    }

    public int getCurrentTemplateIndex() {
        return currentTemplateIndex;
    }

    public void setCurrentTemplateIndex(int idx) {
        currentTemplateIndex = idx;
    }

    public void removeTemplate(Template t) {
        setCurrentTemplate(t);
        templates.removeElement(t);
    }

    /**
     * Adds Template boxes to lameduck's parent until it has its minimum child count, and returns
     * the last template added or null when none was needed.
     */
    public Template insertNecessaryTemplates(Box lameduck) {
        int num_to_add;
        int min_child_num;
        Template inserted = null;
        Box tpar = lameduck.getParent();
        String ptmp = tpar.getClass().getName();
        min_child_num = ((Integer) minChildren.get(ptmp)).intValue();
        // exception for toggle case
        if ("welmefen.schema.MAction".equals(ptmp) &&
            "toggle".equals(tpar.getExplicitAttribute((short) 46)))
            min_child_num = 2;
        // Applies to a parent of any class whose attribute 46 is "statusline" and that lacks
        // attribute 70.
        if ("statusline".equals(tpar.getExplicitAttribute((short) 46)) &&
            (tpar.getExplicitAttribute((short) 70) == null))
            min_child_num = 2;
        // A zero or negative shortfall adds nothing. An MMultiscripts parent always gets exactly
        // one, whatever its child count.
        num_to_add = min_child_num - tpar.getNumChildren();
        if ("welmefen.schema.MMultiscripts".equals(ptmp))
            num_to_add = 1; // should only need to add one sub and one sup
        if (num_to_add > 0) {
            // These types get each missing slot as an MRow holding a Template, placed at
            // lameduck.box_id + j. An empty MFrac, which needs 2, gets rows at lameduck's index
            // and the next one.
            if ("welmefen.schema.Box".equals(ptmp) ||
                "welmefen.schema.MFrac".equals(ptmp) ||
                "welmefen.schema.MSqrt".equals(ptmp) ||
                "welmefen.schema.MRoot".equals(ptmp) ||
                "welmefen.schema.MSub".equals(ptmp) ||
                "welmefen.schema.MSup".equals(ptmp) ||
                "welmefen.schema.MSubsup".equals(ptmp) ||
                "welmefen.schema.MMultiscripts".equals(ptmp) ||
                "welmefen.schema.MUnder".equals(ptmp) ||
                "welmefen.schema.MOver".equals(ptmp) ||
                "welmefen.schema.MUnderover".equals(ptmp) ||
                "welmefen.schema.MAction".equals(ptmp)) {

                for (int j = 0; j < num_to_add; j++) {
                    Box tmp_mrow = new MRow(tpar);
                    tpar.insertChildAt(tmp_mrow, lameduck.box_id + j);
                    inserted = new Template(tmp_mrow);
                    tmp_mrow.addChild(inserted);
                    addTemplate(inserted);
                }
            }
            else {
                // Any other parent gets one bare Template at lameduck's index, even when more than
                // one child is missing.
                inserted = new Template(tpar);
                tpar.insertChildAt(inserted, lameduck.box_id);
                addTemplate(inserted);
            }
        }

        return inserted;
    }

    public int getNumTemplates() {
        return templates.size();
    }

    public void addTemplate(Template t) {
        // The new template becomes current, and clearing templateReordered makes the next tab
        // rebuild the list in tree order.
        templates.addElement(t);
        setCurrentTemplate(t);
        templateReordered = false;
    }

    public void removeAllTemplates() {
        templates.removeAllElements();
    }

    public void removeAllTemplates(Box b) {
        // Reaching root clears the whole list at once; otherwise templates in b's subtree are
        // removed one by one.
        if (b == root) {
            templates.removeAllElements();
            return;
        }

        if (b instanceof Template) {
            templates.removeElement(b);
            return;
        }

        for (int i = 0; i < b.getNumChildren(); i++) {
            Box child = b.getChild(i);
            if (child instanceof Template)
                templates.removeElement(child);
            removeAllTemplates(child);
        }
    }

    /**
     * Selects and moves to the first template found under b; templates elsewhere in the list are
     * left in place.
     */
    public synchronized void addAllTemplates(Box b) {
        leftmostTemplate = null;
        findAllTemplates(b);
        if (leftmostTemplate != null) {
            setCurrentTemplate(leftmostTemplate);
            gotoCurrentTemplate();
        }
    }

    private void findAllTemplates(Box b) {
        // for MMultiscripts, visit the prescripts before the base and postscripts
        if( b instanceof MMultiscripts ) {
            // Children from numPost onward are visited before children 0 to numPost-1, so with
            // numPost 3 and six children the order is 3, 4, 5, 0, 1, 2.
            int numPost = ((MMultiscripts)b).getNumPostscripts();
            for( int i=numPost; i<b.getNumChildren(); i++ )
                findAllTemplates( b.getChild(i) );
            for( int i=0; i<numPost; i++ )
                findAllTemplates( b.getChild(i) );
        }
        else {
            for (int i = 0; i < b.getNumChildren(); i++)
                findAllTemplates(b.getChild(i));
        }

        // Children are visited before the box itself, and each template found goes through
        // addTemplate, so the current index ends on the last template found.
        if (b instanceof Template) {
            addTemplate((Template) b);
            if (leftmostTemplate == null)
                leftmostTemplate = (Template) b;
        }
    }

    private int findLeftmostTemplate(Box box) {
        // Depth-first, left to right: returns the list index of the first template under box, box
        // itself included, or -1 when there is none or the template is not in the list.
        int index = -1;
        for (int i = 0; i < box.getNumChildren(); i++) {
            index = findLeftmostTemplate(box.getChild(i));
            if (index > -1)
                return index;
        }
        if (box instanceof Template)
            index = templates.indexOf(box);
        return index;
    }

    private int findRightmostTemplate(Box box) {
        // Same as findLeftmostTemplate, but scans children from right to left.
        int index = -1;
        for (int i = box.getNumChildren() - 1; i >= 0; i--) {
            index = findRightmostTemplate(box.getChild(i));
            if (index > -1)
                return index;
        }
        if (box instanceof Template)
            index = templates.indexOf(box);
        return index;
    }

    private int findNextTemplate(Box box) {
        // Finds the nearest template at or before box in document order: first inside box, then in
        // each earlier sibling scanned right to left at every level up to root.getChild(0). It
        // returns -1 when none is found.
        int index = findRightmostTemplate(box);
        if (index > -1)
            return index;
        while (box != root.getChild(0)) {
            for (int i = (box.box_id - 1); i >= 0; i--) {
                index = findRightmostTemplate(box.getParent().getChild(i));
                if (index > -1)
                    return index;
            }
            box = box.getParent();
        }
        return -1;
    }

    public void storeUndoInfo() {
        // The loop runs from slot 1 down so slot 2 is overwritten before slot 1 changes; the
        // oldest snapshot is dropped.
        for (int i = 1; i >= 0; i--) {
            lastRoot[i + 1] = lastRoot[i];
            lastCursor[i + 1] = lastCursor[i];
            lastTainted[i + 1] = lastTainted[i];
            lastTextMode[i + 1] = lastTextMode[i];
            lastAtTop[i + 1] = lastAtTop[i];
            lastHaveSelection[i + 1] = lastHaveSelection[i];
            lastCursorAtBegin[i + 1] = lastCursorAtBegin[i];
            lastInBox[i + 1] = lastInBox[i];
            lastLeftmostSelection[i + 1] = lastLeftmostSelection[i];
            lastRightmostSelection[i + 1] = lastRightmostSelection[i];

            lastTemplates[i + 1] = lastTemplates[i];
            lastCurrentTemplateIndex[i + 1] =
                lastCurrentTemplateIndex[i];
        }

        // The live tree is copied, and the cursor box, selection ends and templates are mapped to
        // their peers in the copy, so the snapshot does not share nodes with the tree that keeps
        // being edited.
        lastRoot[0] = root.getCopy();

        lastCursor[0] = BoxUtilities.findPeerInTree(root, lastRoot[0], cursor.getBox());
        lastTainted[0] = tainted;
        lastTextMode[0] = text_mode;
        lastAtTop[0] = atTop;
        lastHaveSelection[0] = haveSelection;
        lastCursorAtBegin[0] = cursor.isAtBegin();
        lastInBox[0] = cursor.getPositionInBox();
        lastLeftmostSelection[0] = lastRightmostSelection[0] = null;
        if (leftmostSelection != null) {
            lastLeftmostSelection[0] = BoxUtilities.findPeerInTree(root, lastRoot[0],
                                                                leftmostSelection);
        }
        if (rightmostSelection != null) {
            lastRightmostSelection[0] = BoxUtilities.findPeerInTree(root,
                                                                lastRoot[0],
                                                                rightmostSelection);
        }
        lastTemplates[0] = new Vector();
        for (int i = 0; i < templates.size(); i++) {
            // Templates with no peer in the copy are left out of the snapshot.
            Box tt = BoxUtilities.findPeerInTree(root, lastRoot[0],
                                      (Box) templates.elementAt(i));
            if (tt != null)
                lastTemplates[0].addElement(tt);
        }
        lastCurrentTemplateIndex[0] = currentTemplateIndex;

        // ih must be set through setInputHandler before this is called, or the call throws
        // NullPointerException.
        ih.saveState();
        safeToRestore = true;
    }

    // Resets the undo history.
    public void clearUndoInfo() {
        // Fresh arrays drop every snapshot, and undo stays inert until the next storeUndoInfo.
        lastRoot = new Box[3];
        lastCursor = new Box[3];
        lastLeftmostSelection = new Box[3];
        lastRightmostSelection = new Box[3];
        lastTainted = new boolean[3];
        lastTextMode = new int[3];
        lastTemplates = new Vector[3];
        lastAtTop = new boolean[3];
        lastCurrentTemplateIndex = new int[3];
        lastCursorAtBegin = new boolean[3];
        lastInBox = new int[3];
        lastHaveSelection = new boolean[3];
        safeToRestore = false;
    }

    public void undo() {
        // Restores slot 0. The stored copy itself becomes the live root, and its slot is then
        // shifted away, so each snapshot is used once.
        if (!safeToRestore) return;
        root = lastRoot[0];

        // The old cursor is destroyed and a new one is built on the peer box saved with this
        // snapshot.
        cursor.destroy();
        cursor = new Cursor(lastCursor[0]);

        haveSelection = lastHaveSelection[0];
        leftmostSelection = lastLeftmostSelection[0];
        rightmostSelection = lastRightmostSelection[0];

        cursor.setEEquation(this);
        setECursor(cursor); // do this to set post_paint_box

        // The begin flag and offset are restored after setECursor, on the new cursor.
        cursor.setAtBegin(lastCursorAtBegin[0]);
        cursor.setPositionInBox(lastInBox[0]);
        tainted = lastTainted[0];
        text_mode = lastTextMode[0];
        templates = lastTemplates[0];
        currentTemplateIndex = lastCurrentTemplateIndex[0];
        atTop = lastAtTop[0];
        cursor.gotFocus();
        ih.stateChanged();

        // Slots shift toward 0 and slot 2 is cleared, so up to three undos follow three stores.
        for (int i = 0; i < 2; i++) {
            lastRoot[i] = lastRoot[i + 1];
            lastCursor[i] = lastCursor[i + 1];
            lastTainted[i] = lastTainted[i + 1];
            lastTextMode[i] = lastTextMode[i + 1];
            lastAtTop[i] = lastAtTop[i + 1];
            lastHaveSelection[i] = lastHaveSelection[i + 1];
            lastCursorAtBegin[i] = lastCursorAtBegin[i + 1];
            lastInBox[i] = lastInBox[i + 1];
            lastLeftmostSelection[i] = lastLeftmostSelection[i + 1];
            lastRightmostSelection[i] = lastRightmostSelection[i + 1];
            lastTemplates[i] = lastTemplates[i + 1];
            lastCurrentTemplateIndex[i] = lastCurrentTemplateIndex[i + 1];
        }

        lastRoot[2] = null;
        lastCursor[2] = null;
        lastLeftmostSelection[2] = null;
        lastRightmostSelection[2] = null;
        lastTemplates[2] = null;

        // Once slot 0 is empty, further undo is blocked and ih.restoreState() is called.
        if (lastRoot[0] == null) {
            safeToRestore = false;
            ih.restoreState();
        }
    }

    public boolean isAtTop() {
        return atTop;
    }

    public void setAtTop(boolean t) {
        atTop = t;
    }

    public Cursor getECursor() {
        return cursor;
    }

    public void setECursor(Cursor c) {
        // Both fields must be set together, because focus notices and postPaint go through
        // post_paint_box.
        cursor = c;
        post_paint_box = c;
    }

    public int getTextMode() {
        return text_mode;
    }

    public void setTextMode(int t) {
        text_mode = t;
    }

    public boolean getAutoItalics() {
        return autoItalics;
    }

    public void setAutoItalics(boolean b) {
        autoItalics = b;
    }

    public void setInputHandler(InputHandler i) {
        ih = i;
    }



    public void setPopupMenu(EditorPopupMenuInterface pop) {
        // An AWT PopupMenu is added as a child of this component so it can be shown here; passing
        // null removes it and clears popup.
        if (pop != null) {
            popup = pop;
            if (popup instanceof PopupMenu)
                add((PopupMenu) pop);
        }
        else {
            if (popup != null) {
                if (popup instanceof PopupMenu)
                    remove((PopupMenu) popup);
                popup = null;
            }
        }
    }

    public void postPaint(Graphics my_graphics) {
        // The cursor is drawn only when nothing is selected.
        if (!haveSelection && post_paint_box != null)
            post_paint_box.paint(my_graphics);
    }

    public void destroy() {
        // Releases the cursor, the template lists and post_paint_box before the superclass
        // cleanup; the list fields are null afterwards.
        if (cursor != null) {
            cursor.destroy();
            cursor = null;
        }
        if (templates != null) {
            if(!templates.isEmpty())
                templates.removeAllElements();
            templates = null;
        }
        for (int i = 0; i < 2; i++) {
            if (lastTemplates[i] != null) {
                if(!lastTemplates[i].isEmpty()) lastTemplates[i].removeAllElements();
                lastTemplates[i] = null;
            }
        }
        if (post_paint_box != null) {
            post_paint_box.destroy();
            post_paint_box = null;
        }
        super.destroy();
    }

    // Routes events of the old AWT event model to the listeners
    public boolean handleEvent(Event e) {
        // Each recognised id is rebuilt as the matching new-model event and true is returned;
        // other ids return false. MOUSE_UP is delivered as mouseClicked with click count 1, so
        // every release counts as a click, and both KEY_PRESS and KEY_ACTION go to keyPressed.
        if (e.id == Event.LOST_FOCUS) {
            FocusEvent newEvent = new FocusEvent(this, FocusEvent.FOCUS_LOST);
            focusListener.focusLost(newEvent);
            return true;
        } else
        if (e.id == Event.GOT_FOCUS) {
            FocusEvent newEvent = new FocusEvent(this, FocusEvent.FOCUS_GAINED);
            focusListener.focusGained(newEvent);
            return true;
        } else
        if (e.id == Event.MOUSE_DOWN) {
            MouseEvent newEvent = new MouseEvent(this, MouseEvent.MOUSE_PRESSED, e.when, e.modifiers, e.x, e.y, e.clickCount, false);
            mouseListener.mousePressed(newEvent);
            return true;
        } else
        if (e.id == Event.MOUSE_UP) {
            MouseEvent newEvent = new MouseEvent(this, MouseEvent.MOUSE_CLICKED, e.when, e.modifiers, e.x, e.y, 1, false);
            mouseListener.mouseClicked(newEvent);
            return true;
        } else
        if (e.id == Event.MOUSE_DRAG) {
            MouseEvent newEvent = new MouseEvent(this, MouseEvent.MOUSE_DRAGGED, e.when, e.modifiers, e.x, e.y, 0, false);
            mouseMotionListener.mouseDragged(newEvent);
            return true;
        } else
        if (e.id == Event.MOUSE_MOVE) {
            MouseEvent newEvent = new MouseEvent(this, MouseEvent.MOUSE_MOVED, e.when, e.modifiers, e.x, e.y, 0, false);
            mouseMotionListener.mouseMoved(newEvent);
            return true;
        } else
        if (e.id == Event.KEY_PRESS || e.id == Event.KEY_ACTION) {
            KeyEvent newEvent = convertKeyEvent(e);
            keyListener.keyPressed(newEvent);
            return true;
        }
        return false;
    }

    private KeyEvent convertKeyEvent(Event e) {
        // Builds a KeyEvent from an old-model key event, mapping its key to a KeyEvent virtual-key
        // code and its modifier bits to KeyEvent masks.
        int keyCode = e.key;
        char keyChar = (char)keyCode;
        int modifiers = 0;
        if ((e.modifiers & Event.SHIFT_MASK) != 0)
            modifiers |= KeyEvent.SHIFT_MASK;
        if ((e.modifiers & Event.CTRL_MASK) != 0)
            modifiers |= KeyEvent.CTRL_MASK;
        if ((e.modifiers & Event.META_MASK) != 0)
            modifiers |= KeyEvent.META_MASK;
        if ((e.modifiers & Event.ALT_MASK) != 0)
            modifiers |= KeyEvent.ALT_MASK;
        // Letter virtual-key codes equal uppercase ASCII, so 'q' (113) becomes 81 while keyChar
        // stays 'q'. A control-letter arrives as 1 to 26 and gets 64 added, so ctrl-C (3) becomes
        // 67, VK_C, with an undefined char.
        if (keyCode >= 'a' && keyCode <= 'z') {
            keyCode -= 32;
        } else if (keyCode >= 1 && keyCode <= 26 && (e.controlDown())) {
            keyCode += 64;
            keyChar = KeyEvent.CHAR_UNDEFINED;
        }


        // Shifted punctuation takes the code of the key that types it on a US layout while keyChar
        // keeps the typed character, so '!' 33 becomes 49 and '+' 43 becomes 61.
        switch (keyCode) {
            // Codes 30 and 31 lie outside the 1 to 26 range above, so they are handled here and
            // change only when control is held.
            case 30:  //ctrl-^
                if (e.controlDown()) {
                    keyCode = KeyEvent.VK_6;
                    keyChar = KeyEvent.CHAR_UNDEFINED;
                }
                break;
            case 31:  //ctrl-_
                if (e.controlDown()) {
                    keyCode = 45;
                    keyChar = KeyEvent.CHAR_UNDEFINED;
                }
                break;
            // Both quote characters share VK_QUOTE, 222.
            case '"':
            case '\'':
                keyCode = 222;
                break;
            case 33: //!
                keyCode = 49;
                break;
            case 35: //#
                keyCode = 51;
                break;
            case 36: //$
                keyCode = 52;
                break;
            case 37: //%
                keyCode = 53;
                break;
            case 38: //&
                keyCode = 55;
                break;
            case 40: //(
                keyCode = 57;
                break;
            case 41: //)
                keyCode = 48;
                break;
            case 42: //*
                keyCode = 56;
                break;
            case 60: //<
                keyCode = 44;
                break;
            case 62: //>
                keyCode = 46;
                break;
            case 63: //?
                keyCode = 47;
                break;
            case 64: //@
                keyCode = 50;
                break;
            case 58:  //:
                keyCode = 59;
                break;
            case 43:  //+
                keyCode = 61;
                break;
            case 94:  //^
                keyCode = 54;
                break;
            case 95: // _
                keyCode = 45;
                break;
            case 123: //{
                keyCode = 91;
                break;
            case 124:  //|
                keyCode = 92;
                break;
            case 125: //}
                keyCode = 93;
                break;
            case 126: //~
            case 96:  //`
                keyCode = 192;
                break;
            // Codes 1000 to 1025 are the old Event action-key constants; each becomes its KeyEvent
            // virtual-key counterpart with an undefined char, so Event.HOME 1000 becomes VK_HOME
            // 36 and Event.F1 1008 becomes VK_F1 112.
            case 1000:
                keyCode = 36;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1001:
                keyCode = 35;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1002:
                keyCode = 33;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1003:
                keyCode = 34;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1004:
                keyCode = 38;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1005:
                keyCode = 40;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1006:
                keyCode = 37;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1007:
                keyCode = 39;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1008:
                keyCode = 112;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1009:
                keyCode = 113;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1010:
                keyCode = 114;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1011:
                keyCode = 115;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1012:
                keyCode = 116;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1013:
                keyCode = 117;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1014:
                keyCode = 118;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1015:
                keyCode = 119;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1016:
                keyCode = 120;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1017:
                keyCode = 121;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1018:
                keyCode = 122;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1019:
                keyCode = 123;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1020:
                keyCode = 154;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1021:
                keyCode = 145;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1022:
                keyCode = 20;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1023:
                keyCode = 144;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1024:
                keyCode = 19;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case 1025:
                keyCode = 155;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
        }


        // e.KEY_PRESS is Event.KEY_PRESS, 401, the same value as KeyEvent.KEY_PRESSED, so the
        // result is a key-pressed event.
        return new KeyEvent(this, e.KEY_PRESS, e.when, modifiers, keyCode, keyChar);
    }

}
