/*
 * A modal AWT dialog that asks for a postscript count and a prescript count, then inserts a
 * multiscripts box of that shape into the editor's equation. Both constructors store the editor
 * panel first and then call initUI. initUI lays out the two number fields and four buttons, and
 * sends both clicks and Enter presses to the same handlers. OK parses the fields, has Template
 * build the box under the cursor's parent, passes it to the editor panel and hides. Cancel and the
 * window's close box only hide, Restore Defaults resets the fields to 2 and 0, and Help opens a
 * help frame.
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

public class InsertMMultiscriptsDialog extends Dialog
                                  implements ActionListener
{
  private Panel               mainPanel   = new Panel();
  private Label               post_label  = new Label("Postscripts:");
  private TextField           post_size   = new TextField(2);
  private Label               pre_label   = new Label("Prescripts:");
  private TextField           pre_size    = new TextField(2);
  private Panel               buttonPanel = new Panel();
  private Button              ok          = new Button("OK");
  private Button              cancel      = new Button("Cancel");
  private Button              defaults    = new Button("Restore Defaults");
  private Button              help        = new Button("Help");

  /**
   * Set by both constructors before initUI runs, because initUI reads its colors at once; later it
   * supplies the equation, the cursor and the host window.
   */
  private EditorPanel         editorPanel = null;


  public InsertMMultiscriptsDialog(EditorPanel ep, Frame owner)
  {
	super(owner, "Insert Multiscripts", true);

	editorPanel = ep;
	initUI();
  } // end InsertMMultiscriptsDialog()


  public InsertMMultiscriptsDialog(EditorPanel ep, Dialog owner)
  {
	  super(owner, "Insert Multiscripts", true);
	  editorPanel = ep;
	  initUI();
  } // end InsertMMultiscriptsDialog()


  private void initUI()
  {
	setBackground( editorPanel.myColor );
	setFont(UIConstants.DIALOG_FONT);

    mainPanel.setLayout(new GridBagLayout());
    mainPanel.setBackground( editorPanel.myColor );

    // One constraints object is reused for every add, so each block resets only the fields it
    // changes and inherits the rest from earlier blocks.
    GridBagConstraints c = new GridBagConstraints();

    c.insets  = new Insets(3,3,3,3);
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.anchor  = GridBagConstraints.EAST;
    // RELATIVE makes the label the next-to-last cell of its row and REMAINDER ends the row with
    // the field, giving a right-aligned label beside a left-aligned field.
    c.gridwidth = GridBagConstraints.RELATIVE;
    mainPanel.add(post_label, c);
    c.anchor  = GridBagConstraints.WEST;
    c.gridwidth = GridBagConstraints.REMAINDER;
    mainPanel.add(post_size, c);
    // Matches the value that defaultsButtonClicked restores and that okButtonClicked falls back
    // to.
    post_size.setText("2");

    c.weightx = 0.0;
    c.weighty = 0.0;
    c.anchor  = GridBagConstraints.EAST;
    c.gridwidth = GridBagConstraints.RELATIVE;
    mainPanel.add(pre_label, c);
    c.anchor  = GridBagConstraints.WEST;
    c.gridwidth = GridBagConstraints.REMAINDER;
    mainPanel.add(pre_size, c);
    pre_size.setText("0");

    buttonPanel.setBackground( editorPanel.myColorDark );
    buttonPanel.setLayout(new GridBagLayout());
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridwidth = 1;
    c.anchor    = GridBagConstraints.CENTER;
    buttonPanel.add(ok, c);
    buttonPanel.add(cancel, c);
    buttonPanel.add(defaults, c);
    // Help ends the button row and is the only button there with a nonzero weight, so it takes the
    // spare width and sits at the right edge.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor  = GridBagConstraints.EAST;
    c.weightx = 1.0;
    c.weighty = 1.0;
    buttonPanel.add(help, c);

    // Enter on a focused button runs the same handler as a click on it.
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


// gridwidth is still REMAINDER from the help button, so the field panel and the button panel each
// fill a whole row, one above the other, both stretched across.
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

// The close box only hides the dialog, as Cancel does, so the same object and its field contents
// stay available to be shown again.
this.addWindowListener( new WindowAdapter(){
    public void windowClosing(WindowEvent e)
    {
	    hide();
    }
  } );

  } // end initUI()


/**
 * The source button is matched by identity, and events from any other source are ignored.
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
    // These are the fallbacks when parsing fails. For example, post "3" with pre "x" inserts 3
    // postscripts and 0 prescripts, while post "x" leaves 2 and 0, because the first failure skips
    // the second parse.
    int post = 2;
    int pre = 0;
    try
                {
			post = Integer.parseInt(post_size.getText());
			pre  = Integer.parseInt(pre_size.getText());
		}
    // invalid input keeps the values read so far
    catch(NumberFormatException nfe){}
	// The cast requires the editor's document to be an EEquation, and the new box is created under
	// the parent of its current cursor.
	EEquation eq = (EEquation)editorPanel.getMathMLDocument();
	editorPanel.insertBoxFromToolbar(Template.makeMMultiscripts(
	    eq.getECursor().getParent(),
	    eq,
	    post,
	    pre), true);
	    hide();
  } // end okButtonClicked()



/**
 * Only the field text changes; nothing is inserted and the dialog stays open.
 */
final void defaultsButtonClicked()
{
	post_size.setText("2");
	pre_size.setText("0");
}

final void helpButtonClicked()
{
	// The help frame is owned by the editor's host window and this dialog, and the key string
	// picks the multiscripts help page.
	new welmefen.util.HelpFrame(editorPanel.getHostWindow(), this, "InsertMMultiscripts");
}

} // end InsertMMultiscriptsDialog

// end file InsertMMultiscriptsDialog.java
