package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.util.VersionInfo;

/**
 * Modal save prompt. The caller reads getAnswer() once show() returns; state starts at 0, which
 * equals OK, and keeps the last answer if the dialog is reused.
 */
public class ConfirmDialog extends Dialog implements ActionListener {
    public static final int OK = 0;
    public static final int NO = 1;
    public static final int CANCEL = 2;
    
    int state;

    private Button okButton;

    private Button cancelButton;

    private Button noButton;

    private Label label;

    private Panel panel;

    /**
     * Constructor; builds dialog with a frame as its parent.
     * @param parent	The frame to be given as the parent.
     */
    public ConfirmDialog(Frame parent) {
        // The true flag makes the dialog modal, so show() blocks until one of the handlers below
        // calls hide().
        super(parent, VersionInfo.getProduct() + ": Are you sure?", true);
        initUI();
    }

    /**
     * Constructor; builds dialog with another dialog as its parent.
     * @param parent	The dialog to be given as the parent.
     */
    public ConfirmDialog(Dialog parent) {
        super(parent, VersionInfo.getProduct() + ": Are you sure?", true);
        initUI();
    }

    /**
     * The common part of the two constructors. Sets up the UI.
     */
    private void initUI() {
        setFont(new Font("Dialog", Font.PLAIN, 12));
        setLayout(new BorderLayout());
        label = new Label(" Equation has changed. " +
        		"Do you want to save the changes?");
        add(label, "North");
        
        panel = new Panel();
        FlowLayout fl = new FlowLayout();
        fl.setHgap(10);
        panel.setLayout(fl);
        add(panel, "South");
        
        okButton = new Button("Save");
        // Enter on a focused button gives that button's answer, the same as clicking it.
        okButton.addKeyListener(new KeyAdapter() {
        	public void keyPressed(KeyEvent e) {
        		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        			state = OK;
        			hide();
        		}
        	}
        });
        
        noButton = new Button("Don't Save");
        noButton.addKeyListener(new KeyAdapter() {
        	public void keyPressed(KeyEvent e) {
        		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        			state = NO;
        			hide();
        		}    		
        	}
        });
        
        cancelButton = new Button("Cancel");
        cancelButton.addKeyListener(new KeyAdapter() {
        	public void keyPressed(KeyEvent e) {
        		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        			state = CANCEL;
        			hide();
        		}  
        	}
        });
        
        panel.add(okButton);
        panel.add(noButton);
        panel.add(cancelButton);
        // Pack only after every component is added, so the size fits the label and all three
        // buttons.
        pack();
        setResizable(false);

        addWindowListener(new WindowAdapter() {
            /*
             * The state is changed to CANCEL so that this is equivalent to
             * clicking the Cancel button in a dialog box.
             */
            public void windowClosing(WindowEvent e) {
                state = CANCEL;
                hide();
            }
        });
        // Clicks from all three buttons go to actionPerformed, which maps the source to an answer.
        okButton.addActionListener(this);
        noButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }

    /**
     * Handles the action if predefined buttons of this dialog are pressed.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            state = OK;
        } else if (e.getSource() == noButton) {
        	state = NO;
        } else {
        	state = CANCEL;
        }
        hide();
    }

    /**
     * Returns the state of this dialog (OK, NO, or CANCEL)
     */
    public int getAnswer() {
        return state;
    }
}
