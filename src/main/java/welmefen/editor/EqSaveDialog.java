/*
 * A modal "Save as..." dialog that lets the user pick one export format for the equation and hands
 * the choice to the owning editor window. The owner is cast once to EditTopWindow, and that window
 * supplies the background colour and performs the export. OK (by click or Enter) runs
 * okButtonClicked, which calls exactly one exporter and then disposes the dialog. Cancel, Enter on
 * Cancel and closing the window all dispose the dialog without exporting.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class EqSaveDialog extends Dialog implements ActionListener {

    /**
     * The owner, used for the scheme colour and, cast to the matching exporter type, for the save
     * itself.
     */
    private EditTopWindow editorWindow;
    private CheckboxGroup group;
    private Checkbox appletCheckbox, imageCheckbox, mathmlCheckbox;
    private Button ok, cancel;

    /**
     * The owner must be an EditTopWindow or the cast throws ClassCastException; the third super
     * argument makes the dialog modal.
     */
    public EqSaveDialog(Frame owner) {
        super(owner, "Save as...", true);
        this.editorWindow = (EditTopWindow) owner;
        initUI();
    }

    public EqSaveDialog(Dialog owner) {
        super(owner, "Save as...", true);
        this.editorWindow = (EditTopWindow) owner;
        initUI();
    }

    private void initUI() {
        setFont(new Font("Dialog", Font.PLAIN, 12));
        setBackground(editorWindow.getSchemeColor());
        setLayout(new BorderLayout());

        // The group makes the three boxes exclusive, and MathML starts selected, so exactly one
        // option is always on.
        group = new CheckboxGroup();
        appletCheckbox = new Checkbox("Save as HTML Applet", group, false);
        imageCheckbox = new Checkbox("Save as Image", group, false);
        mathmlCheckbox = new Checkbox("Save as MathML", group, true);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();

        Panel choicePanel = new Panel();
        choicePanel.setLayout(gbl);
        // GridBagLayout copies the constraints on each add, so gc can be changed between adds
        // without affecting components already placed.
        gc.insets = new Insets(3, 3, 3, 3);
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.anchor = GridBagConstraints.WEST;
        choicePanel.add(mathmlCheckbox, gc);
        choicePanel.add(appletCheckbox, gc);
        choicePanel.add(imageCheckbox, gc);

        Panel buttonPanel = new Panel();
        buttonPanel.setLayout(gbl);
        gc.insets = new Insets(10, 3, 3, 3);
        // RELATIVE makes OK next-to-last in its row, and REMAINDER below ends the row with Cancel.
        gc.gridwidth = GridBagConstraints.RELATIVE;
        gc.anchor = GridBagConstraints.CENTER;

        ok = new Button("OK");
        // Enter on the focused OK button takes the same path as a click.
        ok.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    okButtonClicked();
                }
            }
        });
        buttonPanel.add(ok, gc);
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.anchor = GridBagConstraints.CENTER;
        cancel = new Button("Cancel");
        buttonPanel.add(cancel, gc);
        // Enter on the focused Cancel button closes the dialog without saving, as a click does.
        cancel.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    dispose();
                }
            }
        });

        add(choicePanel, "Center");
        add(buttonPanel, "South");

        // Closing the window counts as Cancel: the dialog is disposed and nothing is exported.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        ok.addActionListener(this);
        cancel.addActionListener(this);
        setResizable(false);
        setSize(250, 150);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == ok) {
            okButtonClicked();
        } else if (e.getSource() == cancel) {
            dispose();
        }
    }

    /**
     * Checks the applet box first, then the image box, and falls through to MathML. The owner must
     * also implement the chosen exporter interface, or the cast throws ClassCastException. The
     * dialog is disposed only after the export call returns.
     */
    final void okButtonClicked() {
        if (appletCheckbox.getState()) {
            ((EditAppletExporter) editorWindow).eqSaveAsApplet();
        } else if (imageCheckbox.getState()) {
            ((EditImageExporter) editorWindow).eqSaveAsImage();
        } else {
            ((EditMathMLExporter) editorWindow).eqSaveAsMathML();
        }
        dispose();
    }
}
