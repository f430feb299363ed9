package welmefen.editor;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextArea;

/** This class creates a dialog box that displays the contents of the system
	clipboard.*/

public class ClipboardWindow extends Dialog
{
	/** The text area that displays the contents of the system clipboard */
	private TextArea clipboard_text;
	
	/** The button that closes the clipboard display */
	private Button close;
	
	
	/**
		* Creates the UI for the ClipboardWindow dialog
		* @param		parent			the parent AWT window
		*/
		
	public ClipboardWindow(Frame parent)
	{
		super(parent, "System Clipboard Contents");
		initUI();
	}
 
 
	/**
		* Creates the UI for the ClipboardWindow dialog, owned by a dialog
		* @param		parent			the parent AWT window
		*/
		
	public ClipboardWindow(Dialog parent)
	{
		super(parent, "System Clipboard Contents");
		initUI();
	}
 
 
	/**
	 * Shared by both constructors. The text area is read-only, so the dialog shows only what
	 * setContents puts in it. pack sizes the dialog around the 15-row, 50-column area.
	 */
	private void initUI()
	{
		clipboard_text = new TextArea(15, 50);
		clipboard_text.setBackground(Color.white);
		clipboard_text.setEditable(false);
		
		add(clipboard_text, "Center");
		setResizable(true);
		pack();
		
		// Closing only hides the dialog, so the same instance can be shown again.
		addWindowListener(new ClipboardWindowCloser(this));
 	}
 	
 	
 /**
	* Sets the contents of the ClipboardWindow dialogue to a body of text
	* @param		contents		the contents to display
	*/
	public void setContents(String contents)
	{
		clipboard_text.setText(contents);
	}
}
