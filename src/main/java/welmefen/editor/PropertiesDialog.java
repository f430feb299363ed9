/*
 * Provides an abstract modal base dialog for editing the attributes of the selected box in the
 * equation editor. The base class handles the Done, Apply, Cancel and Help buttons, window
 * closing, and key and item events, while each subclass supplies apply() and updateProperties().
 * The shared valid flag is set by a subclass's apply() and read afterwards to decide whether the
 * document is marked tainted, whether Done closes the dialog, and where focus goes. Typing or
 * changing a choice enables Apply, and Done treats an enabled Apply as a sign that edits are still
 * pending. Undo information is stored before every apply().
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import welmefen.app.EEquation;
import welmefen.app.EditorPanel;
import welmefen.constants.AttributeConstants;
import welmefen.schema.Box;
import welmefen.util.AlertBox;
import welmefen.util.HelpFrame;

public abstract class PropertiesDialog extends Dialog implements AttributeConstants, WindowListener,
        ActionListener, ItemListener, KeyListener {
    protected SelectionAttributes sAttribs = null;

    /**
     * Host window of the editor panel, passed to HelpFrame as its parent.
     */
    protected Window window = null;

    protected EditorPanel editorPanel = null;

    /**
     * Only one of ownerFrame and ownerDialog is set, depending on which constructor ran, and
     * showAlert parents its alert to whichever one is non-null.
     */
    protected Frame ownerFrame = null;

    protected Dialog ownerDialog = null;

    protected Panel buttonPanel = new Panel();

    protected Button ok = new Button("Done");

    protected Button apply = new Button("Apply");

    protected Button cancel = new Button("Cancel");

    protected Button help = new Button("Help");

    /**
     * Starts true and is meant to be reset by the subclass's apply(). A false value keeps Done
     * from closing the dialog, stops the document being marked tainted, and sends focus to
     * invalidInput.
     */
    protected boolean valid = true;

    /**
     * Receives focus after a failed Apply, so a subclass's apply() should assign it before
     * clearing valid.
     */
    protected TextField invalidInput;

    public PropertiesDialog(EditorPanel ep, Dialog owner) {
        // Builds a modal dialog with an empty title. Listeners are registered here, so the four
        // buttons work without any wiring in the subclass.
        super(owner, "", true);
        ownerDialog = owner;
        editorPanel = ep;
        window = ep.getHostWindow();
        addWindowListener(this);
        registerButtonListeners();
    }

    public PropertiesDialog(EditorPanel ep, Frame owner) {
        super(owner, "", true);
        ownerFrame = owner;
        editorPanel = ep;
        window = ep.getHostWindow();
        addWindowListener(this);
        registerButtonListeners();
    }

    protected void checkUpdate(Box b, short attKey, String attValue) {
        // The non-explicit form writes the attribute only when the new value differs from the
        // current one.
        checkUpdate(b, attKey, attValue, false);
    }

    protected void checkUpdate(Box b, short attKey, String attValue,
            boolean explicit) {
        // Empty, "inherited" and "automatic" all remove the attribute instead of storing it. For
        // example, with an old value of "2em", a new "2em" changes nothing unless explicit is set,
        // while "" removes the attribute.
        if (attValue.equals("") || attValue.equals("inherited")
                || attValue.equals("automatic")) {
            b.removeAttributeByKey(attKey);
        } else if (explicit) {
            b.setAttributeByKey(attKey, attValue);
        } else {
            String oldValue = b.getAttributeAsString(attKey);
            if (!attValue.equals(oldValue))
                b.setAttributeByKey(attKey, attValue);
        }
    }

    protected boolean validateProperties() {
        // Always reports false unless a subclass overrides it.
        return false;
    }

    protected boolean isNamedSpace(String value) {
        // Matches the seven named math-space keywords exactly and case-sensitively, so
        // "ThinMathSpace" returns false.
        if (value.equals("veryverythinmathspace")
                || value.equals("verythinmathspace")
                || value.equals("thinmathspace")
                || value.equals("mediummathspace")
                || value.equals("thickmathspace")
                || value.equals("verythickmathspace")
                || value.equals("veryverythickmathspace"))
            return true;
        return false;
    }

    protected void showAlert(String name) {
        String msg = "The attribute value for " + name
                + " is invalid, please check again.";
        // If neither owner is set, no alert is shown.
        if (ownerFrame != null) {
            AlertBox alert = new AlertBox(ownerFrame, "Error", msg);
            alert.show();
        } else if (ownerDialog != null) {
            AlertBox alert = new AlertBox(ownerDialog, "Error", msg);
            alert.show();
        }
    }

    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        // The document is fetched before dispatch, even for Cancel and Help.
        EEquation eq = (EEquation) editorPanel.getMathMLDocument();
        if ("Cancel".equals(cmd)) {
            cancelButtonClicked();
        } else if ("Help".equals(cmd)) {
            helpButtonClicked();
        } else {
            // Pressing Enter in a text field applies the edit right away, without checking whether
            // Apply is enabled and without moving focus.
            if (evt.getSource() instanceof TextField) {
                eq.storeUndoInfo();
                apply();
            } else if (evt.getSource() == apply) {
                applyButtonClicked();
            } else if (evt.getSource() == ok) {
                okButtonClicked();
            }
            // Reached after a text field, Apply or Done event, and marks the document modified
            // only when the last apply() left valid true.
            if (valid)
                eq.setTainted(true);
        }
    }

    protected abstract void apply();

    /**
     * Fills the dialog from the selection before it is shown or refreshed.
     */
    public abstract void updateProperties(SelectionAttributes sa);

    /**
     * Refreshes the controls from the element being edited; a subclass that keeps one overrides
     * this.
     */
    public void refreshData() {
    }

    /**
     * Hook run when the window is closed from its frame; it does nothing by default.
     */
    protected void returnToNormalView() {
    }

    // ***************************************************************
    // WindowListener
    // ***************************************************************
    public void windowOpened(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        // Closing from the window frame acts like Cancel without renewFocus: pending edits are
        // discarded, and the panel's properties and highlighting are refreshed.
        hide();
        returnToNormalView();
        editorPanel.updateProperties();
        editorPanel.highlightAncestry();
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    // ***************************************************************
    // ItemListener
    // ***************************************************************
    public void itemStateChanged(ItemEvent evt) {
        // Any choice change enables Apply, which okButtonClicked reads as a flag for pending
        // edits.
        apply.setEnabled(true);
        editorPanel.highlightAncestry();
    }

    // ***************************************************************
    // KeyListener
    // ***************************************************************
    public void keyPressed(KeyEvent e) {
        // Enter on one of the four buttons runs the same handler as a click, so the dialog can be
        // driven from the keyboard.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            if (e.getSource() == ok)
                okButtonClicked();
            else if (e.getSource() == apply)
                applyButtonClicked();
            else if (e.getSource() == cancel)
                cancelButtonClicked();
            else if (e.getSource() == help)
                helpButtonClicked();
            // Only Done and Apply can change the document, so only those two sources mark it
            // tainted, and only after a valid apply.
            if (valid && (e.getSource() == ok || e.getSource() == apply))
                ((EEquation) editorPanel.getMathMLDocument()).setTainted(true);
        } else if (e.getKeyCode() == KeyEvent.VK_DELETE
                && (e.getSource() instanceof TextField)) {
            // Delete in a text field enables Apply only when some text is selected.
            String s = ((TextField) e.getSource()).getSelectedText();
            if (s != null && s.length() > 0)
                apply.setEnabled(true);
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
        // Every typed key counts as an edit and enables Apply.
        apply.setEnabled(true);
        editorPanel.highlightAncestry();
    }

    // ***************************************************************
    // Button handlers
    // ***************************************************************
    protected void okButtonClicked() {
        // Applies only when Apply is enabled. If validation fails, the method returns early and
        // the dialog stays open for correction.
        if (apply.isEnabled()) {
            EEquation eq = (EEquation) editorPanel.getMathMLDocument();
            eq.storeUndoInfo();
            apply();
            if (!valid)
                return;
        }
        // On success, the dialog hides, the selection and ancestor highlight are cleared, the
        // equation is repainted, and focus goes back to the editor.
        hide();
        editorPanel.clearSelection();
        editorPanel.repaintEquation();
        editorPanel.highlightAncestor(null);
        editorPanel.renewFocus();
    }

    protected void applyButtonClicked() {
        // Applies whether or not the Apply button is enabled. Focus then moves to Done after a
        // valid apply, or to the offending field otherwise.
        EEquation eq = (EEquation) editorPanel.getMathMLDocument();
        eq.storeUndoInfo();
        apply();
        if (valid)
            ok.requestFocus();
        else
            invalidInput.requestFocus();
    }

    protected void cancelButtonClicked() {
        // Nothing is applied; refreshing the panel's properties makes it show the unchanged state
        // again.
        hide();
        editorPanel.updateProperties();
        editorPanel.highlightAncestry();
        editorPanel.renewFocus();
    }

    protected void helpButtonClicked() {
        // The help topic is chosen from the runtime subclass. Any other subclass opens no help
        // window.
        if (this instanceof ActionPropDialog) {
            new HelpFrame(window, this, "ActionProp");
        } else if (this instanceof FontPropDialog) {
            new HelpFrame(window, this, "FontProp");
        } else if (this instanceof OpPropDialog) {
            new HelpFrame(window, this, "OpProp");
        } else if (this instanceof LayoutPropDialog) {
            new HelpFrame(window, this, "LayoutProp");
        } else if (this instanceof MatrixPropDialog) {
            new HelpFrame(window, this, "MatrixProp");
        }
    }

    protected void registerButtonListeners() {
        // Buttons get both action and key listeners, so a mouse click and the Enter key both reach
        // the handlers.
        ok.addActionListener(this);
        apply.addActionListener(this);
        cancel.addActionListener(this);
        help.addActionListener(this);
        ok.addKeyListener(this);
        apply.addKeyListener(this);
        cancel.addKeyListener(this);
        help.addKeyListener(this);
    }
}
