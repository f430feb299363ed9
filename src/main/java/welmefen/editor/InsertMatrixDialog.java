/*
 * A modal AWT dialog titled Insert Table that reads a row count and a column count, then inserts a
 * table box of that size into the editor's equation. Both constructors store the editor panel and
 * then call initUI. initUI builds a grid of two labelled fields over a button row, and sends both
 * clicks and Enter presses to the same handlers. OK parses the fields, has Template build the
 * table under the cursor's parent, passes it to the editor panel and hides. Cancel and the close
 * box only hide, Restore Defaults puts 2 back in both fields, and Help opens a help frame.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.app.EEquation;
import welmefen.app.EditorPanel;
import welmefen.constants.UIConstants;

public class InsertMatrixDialog extends Dialog
                                implements ActionListener
{
  private Panel               mainPanel   = new Panel();
  private Label               row_label   = new Label("Rows:");
  private TextField           row_size    = new TextField(2);
  private Label               col_label   = new Label("Columns:");
  private TextField           col_size    = new TextField(2);
  private Panel               buttonPanel = new Panel();
  private Button              ok          = new Button("OK");
  private Button              cancel      = new Button("Cancel");
  private Button              defaults    = new Button("Restore Defaults");
  private Button              help        = new Button("Help");

  /**
   * Must be set before initUI, which reads myColor and myColorDark from it straight away.
   */
  private EditorPanel         editorPanel = null;


  public InsertMatrixDialog(EditorPanel ep, Frame owner)
  {
	super(owner, "Insert Table", true);

	editorPanel = ep;
	initUI();
  } // end InsertMatrixDialog()


public InsertMatrixDialog(EditorPanel ep, Dialog owner)
{
super(owner, "Insert Table", true);
editorPanel = ep;
initUI();
} // end InsertMatrixDialog()


private void initUI()
{
this.setBackground( editorPanel.myColor );
this.setFont(UIConstants.DIALOG_FONT);

mainPanel.setLayout(new GridBagLayout());

mainPanel.setBackground( editorPanel.myColor );

// Reused for every add below, so settings such as insets carry over from one block to the next
// until they are reset.
GridBagConstraints c = new GridBagConstraints();
c.insets  = new Insets(3,3,3,3);
c.weightx = 1.0;
c.weighty = 1.0;
c.anchor  = GridBagConstraints.EAST;
// The label takes the next-to-last cell of its row and the field ends it, so each row holds a
// right-aligned label and a left-aligned field.
c.gridwidth = GridBagConstraints.RELATIVE;
mainPanel.add(row_label, c);
c.anchor  = GridBagConstraints.WEST;
c.gridwidth = GridBagConstraints.REMAINDER;
mainPanel.add(row_size, c);
row_size.setText("2");

c.weightx = 0.0;
c.weighty = 0.0;
c.anchor  = GridBagConstraints.EAST;
c.gridwidth = GridBagConstraints.RELATIVE;
mainPanel.add(col_label, c);
c.anchor  = GridBagConstraints.WEST;
c.gridwidth = GridBagConstraints.REMAINDER;
mainPanel.add(col_size, c);
// Both fields start at 2, the same value Restore Defaults and the parse fallback use.
col_size.setText("2");

buttonPanel.setBackground( editorPanel.myColorDark );
buttonPanel.setLayout(new GridBagLayout());
c.weightx = 0.0;
c.weighty = 0.0;
c.gridwidth = 1;
c.anchor    = GridBagConstraints.CENTER;
buttonPanel.add(ok, c);
buttonPanel.add(cancel, c);
buttonPanel.add(defaults, c);
// Only Help has a weight in the button row, so it takes the spare width and is pushed to the right
// edge.
c.gridwidth = GridBagConstraints.REMAINDER;
c.anchor  = GridBagConstraints.EAST;
c.weightx = 1.0;
c.weighty = 1.0;
buttonPanel.add(help, c);

// Pressing Enter while a button has focus does the same as clicking it.
ok.addKeyListener( new KeyAdapter()
{
public void keyPressed(KeyEvent e)
{
if(e.getKeyCode() == KeyEvent.VK_ENTER)
 okButtonClicked();
}
});

cancel.addKeyListener( new KeyAdapter()
{
public void keyPressed(KeyEvent e)
{
if(e.getKeyCode() == KeyEvent.VK_ENTER)
hide();
}
});

defaults.addKeyListener( new KeyAdapter()
{
public void keyPressed(KeyEvent e)
{
if(e.getKeyCode() == KeyEvent.VK_ENTER)
defaultsButtonClicked();
}
});

help.addKeyListener( new KeyAdapter()
{
public void keyPressed(KeyEvent e)
{
if(e.getKeyCode() == KeyEvent.VK_ENTER)
 helpButtonClicked();
}
});

// gridwidth is still REMAINDER here, so the field panel and the button panel stack vertically,
// each filling the width.
this.setLayout(new GridBagLayout());
c.insets = new Insets(0,0,0,0);
c.weightx = 1.0;
c.weighty = 1.0;
c.fill = GridBagConstraints.HORIZONTAL;
this.add(mainPanel, c);
c.weightx = 0.0;
c.weighty = 0.0;
c.anchor  = GridBagConstraints.WEST;
this.add(buttonPanel, c);
    // END main panel

  pack();
  this.setResizable(false);

  ok.addActionListener(this);
  cancel.addActionListener(this);
  defaults.addActionListener(this);
  help.addActionListener(this);

// The close box only hides the dialog, as Cancel does, without inserting anything.
this.addWindowListener( new WindowAdapter(){
    public void windowClosing(WindowEvent e)
    {
	    hide();
    }
  } );

  } // end initUI()


/**
 * Dispatches on the identity of the source button; any other source does nothing.
 */
public void actionPerformed(ActionEvent e)
{
	if(e.getSource() == ok)
	{
		okButtonClicked();
	}
	else if(e.getSource() == cancel)
	{
		hide();
	}
	else if(e.getSource() == defaults)
	{
		defaultsButtonClicked();
	}
	else if(e.getSource() == help)
	{
		helpButtonClicked();
	}
 }


 final void okButtonClicked()
 {
    // These are the fallbacks when parsing fails. For example, rows "3" with columns "abc" gives a
    // 3 by 2 table, while rows "abc" gives 2 by 2, because the column field is never parsed.
    int r = 2;
    int c = 2;
    try
                {
			r = Integer.parseInt(row_size.getText());
			c  = Integer.parseInt(col_size.getText());
		}
    // invalid input keeps the values read so far
    catch(NumberFormatException nfe){}
	// The document must be an EEquation, and the table is built under the parent of its cursor
	// with r rows and c columns.
	EEquation eq = (EEquation)editorPanel.getMathMLDocument();
	editorPanel.insertBoxFromToolbar(Template.makeMTable(
	    eq.getECursor().getParent(),
	    eq,
	    r,
	    c));
	    hide();
  } // end okButtonClicked()



/**
 * Resets only the text; no table is inserted and the dialog stays open.
 */
final void defaultsButtonClicked()
{
	row_size.setText("2");
	col_size.setText("2");
}

final void helpButtonClicked()
{
	// The key string selects the matrix help page, shown over the host window and this dialog.
	new welmefen.util.HelpFrame(editorPanel.getHostWindow(), this, "InsertMatrix");
}

} // end InsertMatrixDialog

// end file InsertMatrixDialog.java
