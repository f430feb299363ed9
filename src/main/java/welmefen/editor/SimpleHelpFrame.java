/*
 * Opens a help window whose only content is a fixed, read-only text guide to templates, cursor
 * movement, cutting and pasting, and shortcut keys. The constructor does all the work: it sizes
 * and styles the frame, builds the whole guide as one string, puts it in a scrolling text area
 * that fills the frame, and registers a listener that disposes the window on close. The product
 * name from VersionInfo appears in both the title and the first heading.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.util.VersionInfo;

public class SimpleHelpFrame extends Frame {
	/**
	 * The given colour shows only around the edges, because the text area set below is forced to
	 * white and fills the centre.
	 */
	public SimpleHelpFrame(Color bgcolor) {
		super();
		setTitle(VersionInfo.getProduct() + " Help");
		setSize(500,450);
		setBackground(bgcolor);
		// A monospaced font is set on the frame, and the text area inherits it, so the shortcut
		// table below, padded with spaces, lines up in columns.
		setFont(new Font("Courier", Font.PLAIN, 12));
		setLayout(new BorderLayout());
		
		// The 4 rows by 30 columns only set a preferred size; BorderLayout.CENTER stretches the
		// area to the 500x450 frame. With no horizontal scrollbar, AWT wraps long lines, which is
		// why paragraphs are written as single unbroken lines.
		TextArea ta = new TextArea("",4,30,TextArea.SCROLLBARS_VERTICAL_ONLY);
		ta.setBackground(Color.white);
		// Each section heading is followed by a line of '=' or '-' characters, and "\n\n" leaves a
		// blank line between paragraphs.
		String msg = "";
		msg = msg +  VersionInfo.getProduct()+ " Help\n==========\n\n"; // NOI18N
		msg = msg + "Templates\n---------\n\n"; // NOI18N
		msg = msg + "Equations are built up out of templates.  Create a new "; // NOI18N
		msg = msg + "template by clicking on its icon in the toolbar.\n\n"; // NOI18N
		msg = msg + "Blank "; // NOI18N
		msg = msg + "templates have 'slots' represented by small squares that "; // NOI18N
		msg = msg + "can be filled in.  To select a slot, click on it with the "; // NOI18N
		msg = msg + "mouse, or use TAB to cycle between empty slots.\n\n"; // NOI18N
		msg = msg + "If you highlight an expression, and then click on a template, "; // NOI18N
		msg = msg + "the highlighted expression will automatically be placed in the "; // NOI18N
		msg = msg + "main template slot.  For example, selecting an 'x' and hitting the "; // NOI18N
		msg = msg + "superscript template will fill the x in as the base of the superscript.\n\n"; // NOI18N
		msg = msg + "When the cursor is in a slot, the parent template is faintly "; // NOI18N
		msg = msg + "outlined in gray.  Since many templates can be nested in a "; // NOI18N
		msg = msg + "single equation, this helps you keep track of where you are.\n\n"; // NOI18N
		msg = msg + "Cursor Movement\n---------------\n\n"; // NOI18N
		msg = msg + "Use the mouse or the arrow keys to move the cursor\n\n"; // NOI18N
		msg = msg + "The left and right arrows move the cursor between characters "; // NOI18N
		msg = msg + "in a template slot.  When you get to the end of a slot, the "; // NOI18N
		msg = msg + "cursor will try to automatically jump to the next reasonable "; // NOI18N
		msg = msg + "spot.\n\n"; // NOI18N
		msg = msg + "The up and down arrows move the cursor vertically in "; // NOI18N
		msg = msg + "templates where that is appropriate.\n\n"; // NOI18N
		msg = msg + "Characters are automatically grouped together as you type. "; // NOI18N
		msg = msg + "When the cursor is on a group, an underline appears beneath the whole group.  "; // NOI18N
		msg = msg + "Use the space bar to separate characters you don't want grouped together.\n\n"; // NOI18N
		msg = msg + "Cutting and Pasting\n-------------------\n\n"; // NOI18N
		msg = msg + "Use the mouse to highlight text.  Then use the Cut, Copy and Paste "; // NOI18N
		msg = msg + "buttons on the toolbar in the normal way.  The Undo is also useful.\n\n"; // NOI18N	
		msg = msg + "Selection respects "; // NOI18N
		msg = msg + "the nested structure of your templates.  In other words, you can't "; // NOI18N
		msg = msg + "select part of one template and a part of another. \n\n"; // NOI18N
		msg = msg + "Shortcut Keys\n-------------\n\n"; // NOI18N
		msg = msg + "If you use the editor much, you will want to learn a few shortcut keys.  "; // NOI18N
		msg = msg + "The '^' character is a shortcut for creating a superscript template and "; // NOI18N
		msg = msg + "putting the last thing you typed in for the base.  Thus 'x^2' enters x "; // NOI18N
		msg = msg + "with a superscript 2.\n\n"; // NOI18N	
		msg = msg + "Other useful shortcut keys are:\n\n"; // NOI18N
		// Key names are padded with spaces to a fixed column, which lines up only under the
		// monospaced font.
		msg = msg + "ctrl-,             decrease magnification\n"; // NOI18N
		msg = msg + "ctrl-.             increase magnification\n\n"; // NOI18N
		msg = msg + "ctrl-a             select all\n"; // NOI18N
		msg = msg + "ctrl-c             copy\n"; // NOI18N
		msg = msg + "ctrl-x             cut\n"; // NOI18N
		msg = msg + "ctrl-v             paste\n"; // NOI18N
		msg = msg + "ctrl-z             undo\n\n"; // NOI18N
		msg = msg + "ctrl-f             fraction template\n"; // NOI18N
		msg = msg + "ctrl-p             superscript template\n"; // NOI18N
		msg = msg + "ctrl-b             subscript template\n\n"; // NOI18N	
		msg = msg + "ctrl-Q             square root template\n"; // NOI18N
		msg = msg + "ctrl-R             general root template\n"; // NOI18N
		msg = msg + "ctrl-P             parenthesis template\n\n\n"; // NOI18N
		// The text goes in before editing is switched off, so the user can read, scroll and select
		// it but not change it.
		ta.append(msg);
		ta.setEditable(false);
		add(ta, BorderLayout.CENTER);

		// Closing disposes the frame and frees its native resources, so showing help again needs a
		// new instance.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
	}
}
