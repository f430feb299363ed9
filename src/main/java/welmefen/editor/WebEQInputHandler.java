package welmefen.editor;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import welmefen.app.EEquation;
import welmefen.constants.AttributeConstants;
import welmefen.schema.Box;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MStyle;
import welmefen.schema.MText;
import welmefen.util.AttributeLinkList;
import welmefen.util.BoxUtilities;

/**
 * The WebEQInputHandler interprets events from the keyboard
 */
public class WebEQInputHandler extends InputHandler implements AttributeConstants {

    private EditController editController;
    private EEquation equation;

    // fields to store the key events
    private int keyCode;
    private char keyChar;
    private boolean shiftDown;

    // coordinates of current selection
    private int left = -1;
    private int right = -1;
    private int top = -1;
    private int bottom = -1;


    // Auto-Italic spacebar constants
    public final static int ITAFTEROPERAND     = 0;
    public final static int ITALWAYS           = 1;
    public final static int SPACEALWAYS        = 2;
    public final static int NONE               = 3;

    // Auto-Italic spacebar state
    private int spacebarBehavior = ITAFTEROPERAND;

    // Whether to default to stretchy parens
    private boolean autoStretchy = true;

    /**
     * Constructor; set the editController and equation objects
     */
    public WebEQInputHandler(EditController ec, EEquation eq) {
        editController = ec;
        equation = eq;
    }

    /**
     * Save the state of the equation; enable the Undo menu item.
     */
    public void saveState() {
        editController.enableUndoMenu();
    }

    /**
     * Restore the state of the equation; disable the Undo menu item.
     */
    public void restoreState() {
        editController.disableUndoMenu();
    }

    /**
     * Process key events.  The key values are stored and then
     * dispatched to the matching handler.
     */
    public void processEvent(int keyCode, char keyChar, boolean shiftDown) {

        // The handlers read these fields rather than parameters, so they must be stored before
        // dispatching.
        this.keyCode = keyCode;
        this.keyChar = keyChar;
        this.shiftDown = shiftDown;

        // Order matters: movement keys are matched by key code before any character test, and '^'
        // also satisfies isMO, so it always reaches processMSubsup instead. A key matching no test
        // is silently dropped.
        if (isMovement())
            processMovement();

        else if (isMSubsup())
            processMSubsup();

        else if (isMI())
            processMI();

        else if (isMN())
            processMN();

        else if (isMO())
            processMO();
    }

    /**
     * Process key events.  The key values are stored and then
     * dispatched to the matching handler.
     */
    public void processEvent(InputEvent e) {

        // The event must be a KeyEvent, otherwise these casts throw ClassCastException.
        keyCode = ((KeyEvent)e).getKeyCode();
        keyChar = ((KeyEvent)e).getKeyChar();
        shiftDown = e.isShiftDown();

        if (isMovement())
            processMovement();

        else if (isMSubsup())
            processMSubsup();

        else if (isMI())
            processMI();

        else if (isMN())
            processMN();

        else if (isMO())
            processMO();
    }

    /**
     * Expected to be one of ITAFTEROPERAND, ITALWAYS, SPACEALWAYS or NONE; any other value makes
     * the spacebar only beep outside text.
     */
    public void setSpacebarBehavior(int spbb) {
        spacebarBehavior = spbb;
    }

    public int getSpacebarBehavior() {
        return spacebarBehavior;
    }

    /**
     * This only affects '(' and ')' typed as operators; brackets and braces are never marked.
     */
    public void setAutoStretchy(boolean b) {
        autoStretchy = b;
    }

    public boolean getAutoStretchy() {
        return autoStretchy;
    }


    /**
     * Refresh the editor after a state change
     */
    public void stateChanged() {
        editController.updateAll();
    }

    /**
     * Refresh the editor after a state change
     */
    public void setState(int state) {
        editController.updateAll();
    }

    /**
    * Process key events designed for traversing the equation
    */
    private void processMovement() {

        boolean isTemplate = false;

        if (equation.getECursor().getBox() instanceof Template)
            isTemplate = true;

        if (keyCode == KeyEvent.VK_LEFT) {

            // Shift+Left and Shift+Right extend the selection in the given direction instead of
            // moving.
            if (shiftDown)
                equation.getECursor().select(true);

            else
                equation.getECursor().moveLeft();
        }

        else if (keyCode == KeyEvent.VK_RIGHT) {

            if (shiftDown)
                equation.getECursor().select(false);

            else
                equation.getECursor().moveRight();
        }

        else if (keyCode == KeyEvent.VK_DOWN) {

            // TODO: select down
            if (!shiftDown) {
                equation.getECursor().moveDown();
            }
        }

        else if (keyCode == KeyEvent.VK_UP) {

            // TODO: select up
            if (!shiftDown) {
                equation.getECursor().moveUp();
            }
        }

        // Backspace
        else if (keyCode == KeyEvent.VK_BACK_SPACE) {
            // Undo info is stored before the edit so that undo restores the content as it was
            // before the deletion. Pure navigation keys record no undo and do not mark the
            // equation as modified.
            equation.storeUndoInfo();
            equation.getECursor().backSpace();
            equation.setTainted(true);
        }

        // Delete
        else if (keyCode == KeyEvent.VK_DELETE) {
            equation.storeUndoInfo();
            equation.getECursor().delete();
            equation.setTainted(true);
        }

        // Tab
        else if (keyCode == KeyEvent.VK_TAB) {

            if (shiftDown)
                equation.tabTemplateBoxes(true);

            else
                equation.tabTemplateBoxes(false);
        }

        // Home key
        else if (keyCode == KeyEvent.VK_HOME) {
            equation.getECursor().moveHome();
        }

        // End key
        else if (keyCode == KeyEvent.VK_END) {
            equation.getECursor().moveEnd();
        }

        // The repaint runs for every movement key, including Shift+Up and Shift+Down, which change
        // nothing.
        editController.repaintAll();
    }

    /**
    * Process key events designed for creating subscripts
    * and superscripts
    */
    private void processMSubsup() {

        // At the top level nothing is inserted.
        if (!equation.isAtTop()) {
            Box cbox = equation.getECursor().getBox();
            Box cboxpar = cbox.getParent();
            Box tt = null;

            // Only '^' builds a superscript; any other character reaching here, which in practice
            // is '_', builds a subscript.
            switch (keyChar) {
                case '^':
                    tt = Template.makeMSup(cboxpar, equation);
                    break;
                default:
                    tt = Template.makeMSub(cboxpar, equation);
            }

            // The current box is highlighted before the template is inserted, so the insertion
            // happens with that box selected. The editController must also implement
            // ConfigCallback, or the cast that follows throws.
            equation.getECursor().highlight(cbox);
            ((ConfigCallback)editController).insertBoxFromToolbar(tt, true);
        }
    }

    /**
     * Process key events designed for identifiers, such as letters.
     */
    private void processMI() {

        Cursor cursor = equation.getECursor();
        Box parent = cursor.getParent();

        // current box
        Box current = cursor.getBox();

        // new box
        Box newbox = null;

        // Verify child size against equation's maxChildren hash
        if (parent != null &&
            equation.getTextMode() != 2 &&
            parent.children.size() >= ((Integer)EEquation.maxChildren.get(parent.getClass().getName())).intValue())

            return;

        // Undo info is stored only after the child-limit check above, so a key rejected for a full
        // parent leaves no undo entry. That check is skipped when text mode is 2, and it needs a
        // maxChildren entry for the parent's class name, or unboxing the missing Integer throws.
        equation.storeUndoInfo();

        // Typing over a selection deletes it first; current is read again because backSpace moves
        // the cursor to another box.
        if (equation.haveSelection && (keyCode != KeyEvent.VK_ENTER || isValidNewlineLocation(parent))) {
            cursor.backSpace();
            current = cursor.getBox();
        }

        if (keyCode == KeyEvent.VK_ENTER) {

           /* make sure current location can support a newline
            * (i.e. don't allow newlines in any equations that are not the "rootmost")
            */
            if (!isValidNewlineLocation(parent)) {
                Toolkit.getDefaultToolkit().beep();
                System.out.println("This is not a valid location for NewLine");
                return;
            }

            // add the newline marker, an MText
            newbox = new MText(parent);
            newbox.addData("&NewLine;");

            // The attributes are captured before splitBox; when a split happens, the new box takes
            // over the split box's attributes.
            AttributeLinkList oldAttr = current.getAttributeList();

            if (equation.splitBox())
                newbox.setAttributeList(oldAttr);

            equation.insertBox(newbox);
            stateChanged();
        }

        // SPACEBAR key - unlike plain text the spacebar does more than the typical
        // width expansion in equations
        else if (keyCode == KeyEvent.VK_SPACE && (!(current instanceof MText) || !((MText) current).isTextMode())) {

            // apply spacebar autoitalic handling
            switch (spacebarBehavior) {
                // A space after an operand becomes invisible times, while a space after an
                // operator, at the start, or after a space-like box becomes a thin space.
                case ITAFTEROPERAND:
                    /* if the current box is not an operator (or any box that's "space-like"),
                     * the cursor is not at the beginning and the box is not of kind 4,
                     * a space becomes an MO with invisible times
                     */
                    if (!current.isEmbellishedOp() &&
                        !current.isSpaceLike() &&
                        !cursor.isAtBegin() &&
                        current.kind != 4) {

                        // translate to MO - invisibletimes
                        newbox = new MO(parent);
                        newbox.addData("&InvisibleTimes;");

                    } else {
                        // all other circumstances, spacebar becomes a thin space
                        newbox = new MText(parent);
                        newbox.addData("&ThinSpace;");
                    }

                    break;

                case ITALWAYS:
                    /*
                     * In all cases spacebar translated to MO invisibletimes
                     */
                    // but first, if the current box is MO-invisibletimes, then ignore this
                    if (! (current instanceof MO &&
                         current.udata.length() > 0 &&
                         current.udata.charAt(0) == '\u2062')) {

                        newbox = new MO(parent);
                        newbox.addData("&InvisibleTimes;");
                    }

                    break;

                case SPACEALWAYS:
                    newbox = new MText(parent);
                    newbox.addData("&ThinSpace;");
                    break;

                case NONE:
                    newbox = null;

            } // end switch

            // newbox is null for NONE, for a repeated invisible times, and for any
            // spacebarBehavior value outside the four constants; all of these beep instead of
            // inserting.
            if (newbox != null) {
                AttributeLinkList oldAttr = current.getAttributeList();

                if (equation.splitBox())
                    newbox.setAttributeList(oldAttr);

                equation.insertBox(newbox);
                stateChanged();

            } else
                Toolkit.getDefaultToolkit().beep();

        } // end if SPACEBAR

        // start a new box unless the current box can take the character directly
        else if ((current.kind != 1 && current.kind != 7) ||
            (current instanceof MText && current.getBoxID() == 0 && current.adata.length() > 0 && cursor.isAtBegin()) ||
            (current instanceof MText && !((MText) current).isTextMode())) {

            /* for edge cases: check for line breaks, which are kinds of operators that
             * can be between text area and math area
             */

            Box prev = (Box) current.getPreviousSibling();

            // Walk back past a run of forced line breaks. If the nearest earlier box is text-mode
            // MText, the character continues as text; otherwise, including when only line breaks
            // precede it, it starts an MI.
            if (BoxUtilities.isForcedLinebreak(current)) {
                while (prev != null && BoxUtilities.isForcedLinebreak(prev))
                    prev = (Box) prev.getPreviousSibling();

                if (prev != null && prev instanceof MText && ((MText) prev).isTextMode())
                    newbox = new MText(parent);

                else
                    newbox = new MI(parent);

            } else {

                // MI should be default
                newbox = new MI (parent);
            }

            newbox.addData(new Character(keyChar).toString());

            AttributeLinkList oldAttr = current.getAttributeList();

            if (equation.splitBox())
                newbox.setAttributeList(oldAttr);

            equation.insertBox(newbox);

            equation.mergeBoxes();

        } else {

            // This branch also receives spaces typed inside text-mode MText. A second consecutive
            // space is stored as the &nbsp; entity instead of a plain space.
            if (keyCode == KeyEvent.VK_SPACE &&              // if the key event is a space
                cursor.getPositionInBox() != 0 &&            // and not at the beginning of box
                (current.udata.charAt(                       // and preceding char is a space
                    cursor.getPositionInBox() - 1) == '\u00a0' ||
                 current.udata.charAt(
                    cursor.getPositionInBox() - 1) == ' ')) {

                // The cursor advances by whatever insertData returns, not by one, because an
                // entity may occupy a different length than the text passed in.
                cursor.setPositionInBox(cursor.getPositionInBox() +
                    current.insertData("&nbsp;", cursor.getPositionInBox()));
            }

            else {
                // Insert the character at the current position inside the node
                cursor.setPositionInBox(cursor.getPositionInBox() +
                    current.insertData(new Character(keyChar).toString(), cursor.getPositionInBox()));
            }
        }

        editController.repaintAll();

        equation.setTainted(true);
    }

    /**
     * Process key events designed for numbers.
     */
    private void processMN() {

        Cursor cursor = equation.getECursor();
        Box parent = cursor.getParent();

        // Verify child size against equation's maxChildren hash
        if (parent != null &&
            equation.getTextMode() != 2 &&
            parent.children.size() >= ((Integer)EEquation.maxChildren.get(parent.getClass().getName())).intValue())

            return;

        equation.storeUndoInfo();

        // Remove an existing selection before inserting
        if (equation.haveSelection) {
            equation.getECursor().backSpace();
        }

        // Read after any selection is removed, since backSpace may move the cursor to a different
        // box.
        Box current = cursor.getBox();

        // Insert the character at the current position inside the node
        if (current instanceof MText && ((MText) current).isTextMode()) {

            cursor.setPositionInBox(cursor.getPositionInBox() +
                current.insertData(new Character(
                    keyChar).toString(), cursor.getPositionInBox()));
        }

        else if (current.kind != 2) {
            Box newbox = new MN(parent);
            newbox.addData(new Character(keyChar).toString());

            AttributeLinkList oldAttr = current.getAttributeList();

            if (equation.splitBox())
                newbox.setAttributeList(oldAttr);

            equation.insertBox((MN)newbox);

            equation.mergeBoxes();
        }

        else {
            cursor.setPositionInBox(cursor.getPositionInBox() +
                current.insertData(new Character(
                    keyChar).toString(), cursor.getPositionInBox()));
        }

        editController.repaintAll();

        equation.setTainted(true);
    }

    /**
     * Process key events designed for operators.
     */
    private void processMO() {

        Cursor cursor = equation.getECursor();
        Box parent = cursor.getParent();

        // Verify child size against equation's maxChildren hash
        if (parent != null &&
            equation.getTextMode() != 2 &&
            parent.children.size() >= ((Integer)EEquation.maxChildren.get(parent.getClass().getName())).intValue())

            return;

        equation.storeUndoInfo();

        if (equation.haveSelection)
            equation.getECursor().backSpace();

        Box current = cursor.getBox();

        if (current instanceof MText && ((MText) current).isTextMode()) {

            cursor.setPositionInBox(cursor.getPositionInBox() +
                current.insertData(new Character(keyChar).toString(), cursor.getPositionInBox()));

        } else {

            Box newbox;

            // With no parent, the cursor is at the top, so the operator is created under the
            // equation root.
            if (parent == null)
                newbox = new MO(equation.root);

            else
                newbox = new MO (parent);

            // store markup characters as entities
            if (keyChar == '<')
                newbox.addData("&lt;");

            else if (keyChar == '>')
                newbox.addData("&gt;");

            else if (keyChar == '&')
                newbox.addData("&amp;");

            else if (keyChar == '\'')
                newbox.addData("&prime;");

            else
                newbox.addData(new Character(keyChar).toString());

            // parens are marked non-stretchy when auto-stretchy is off
            if (keyChar == '(' || keyChar == ')')
                if (!autoStretchy)
                    newbox.setAttributeByKey((short) 7, "false");

            // The attributes come from the cursor's box as it is after any selection was deleted.
            AttributeLinkList oldAttr = cursor.getBox().getAttributeList();

            if (equation.splitBox())
                newbox.setAttributeList(oldAttr);

            equation.insertBox(newbox);
        }

        editController.repaintAll();

        equation.setTainted(true);
    }

    /**
     * Check if the key in processEvent() is one designed for traversing the equation
     */
    private boolean isMovement() {

        return (keyCode == KeyEvent.VK_LEFT ||
                keyCode == KeyEvent.VK_RIGHT ||
                keyCode == KeyEvent.VK_UP ||
                keyCode == KeyEvent.VK_DOWN ||
                keyCode == KeyEvent.VK_TAB ||
                keyCode == KeyEvent.VK_BACK_SPACE ||
                keyCode == KeyEvent.VK_DELETE ||
                keyCode == KeyEvent.VK_HOME ||
                keyCode == KeyEvent.VK_END);
    }

    /**
     * Check if the key in processEvent() is one designed for processing subscripts
     * and superscripts
     */
    private boolean isMSubsup() {
        return keyChar == '^' || keyChar == '_';
    }

    /**
     * Check if the key in processEvent() is one designed for processing identifiers
     * such as letters
     */
    private boolean isMI() {
        // Character.isSpaceChar accepts any Unicode space separator, not only the ASCII space, so
        // all of them take the spacebar path in processMI. Enter is recognised by key code, since
        // its character varies by platform.
        return (Character.isLowerCase(keyChar) ||
                Character.isUpperCase(keyChar) ||
                Character.isSpaceChar(keyChar) ||
                keyCode == KeyEvent.VK_ENTER ||
                keyChar == '`' ||
                keyChar == '@' ||
                keyChar == '#' ||
                keyChar == '$');
    }

    /**
     * Check if the key in processEvent() is one designed for processing numbers
     */
    private boolean isMN() {
        // A decimal point is treated as part of a number, so "3.14" is typed into a single MN.
        return (Character.isDigit(keyChar) || keyChar == '.');
    }

    /**
     * Check if the key in processEvent() is one designed for processing operators
     */
    private boolean isMO() {
        return (keyChar == '+' ||
                keyChar == '-' ||
                keyChar == '*' ||
                keyChar == '/' ||
                keyChar == '(' ||
                keyChar == ')' ||
                keyChar == '[' ||
                keyChar == ']' ||
                keyChar == '{' ||
                keyChar == '}' ||
                keyChar == '=' ||
                keyChar == '>' ||
                keyChar == '<' ||
                keyChar == '!' ||
                keyChar == '~' ||
                keyChar == ':' ||
                keyChar == ';' ||
                keyChar == '^' ||
                keyChar == '|' ||
                keyChar == ',' ||
                keyChar == '?' ||
                keyChar == '%' ||
                keyChar == '&' ||
                keyChar == '\'' ||
                keyChar == '\\' ||
                keyChar == '"');
    }

    /**
     * An MStyle wrapper is transparent: the check walks up through nested MStyles. A null box, or
     * an MStyle without a parent, is not valid.
     */
    private boolean isValidNewlineLocation(Box b) {

        // make sure the location to put a newline is a valid one:
        // an MStyle defers to its parent
        if (b instanceof MStyle && b.getParent() != null)
            return isValidNewlineLocation(b.getParent());

        // only the root of a non-empty equation accepts a newline
        else if (b == equation.root && !editController.isEquationEmpty())
            return true;

        else
            return false;
    }
}
