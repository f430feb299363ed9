package welmefen.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClipboardWindowCloser extends WindowAdapter
{
	private final ClipboardWindow owner;


	/**
	 * A window event adapter that hides a clipboard window when it is closed.
	 * @param		owner		the clipboard window
	 */
	ClipboardWindowCloser(ClipboardWindow owner)
	{
		this.owner = owner;
	}
	
	/**
	 * Called when the window is closing. Hide the window.
	 */
	public void windowClosing (WindowEvent we)
	{
		// Hides rather than disposes, so the owner and its text stay available to show again.
		owner.hide();
	}

}
