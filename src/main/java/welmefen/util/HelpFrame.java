/*
 * Opens the help page for a topic key in a browser, or asks the user for the install directory
 * when no help URL is known. The constructor picks the path: with a non-empty URL it calls
 * showHelp, otherwise showDialog builds a window with a path field, a Browse button and an OK
 * button. actionPerformed either fills the field from a file chooser or calls okButtonClicked,
 * which passes the directory to HelpInfo and then calls showHelp. The key, the windows and the
 * dialog are kept in fields so these later event callbacks can reach them.
 */
package welmefen.util;

import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import welmefen.constants.UIConstants;

/* open the help for a topic, or, if no help URL is known, show a dialog box
 * to query the user for a path to look for help files
 */
public class HelpFrame implements ActionListener
{
	/**
	 * Topic key that HelpInfo.getAbsoluteTopicURL turns into the page to open.
	 */
	private String key;
	private Window topWindow;
	/**
	 * Optional second window that also shows the wait cursor; null with the two-argument
	 * constructor.
	 */
	private Window directParent;
	private TextField input;
	private Button browse_input;
	private Button ok;
	Dialog dialog;

	public HelpFrame(Window w, String k)
	{
		this(w, null, k);
	}

	/**
	 * All the work happens during construction; an empty URL string is treated like null and leads
	 * to the dialog.
	 */
	public HelpFrame(Window w, Window d, String k)
	{
		topWindow = w;
		directParent = d;
		key = k;

		if (HelpInfo.getHelpURL() == null || "".equals(HelpInfo.getHelpURL()))
			showDialog();
		else
			showHelp();
	}

	/**
	 * topWindow must be a Frame or a Dialog, because dialog is created only in those two cases and
	 * is used right after.
	 */
	private void showDialog()
	{
		// we couldn't find the help URL, so ask the user where it could be
		if (topWindow instanceof Frame)
		{
			dialog = new Dialog((Frame) topWindow, VersionInfo.getProductAndVersion());
		}
		else if (topWindow instanceof Dialog)
		{
			dialog = new Dialog((Dialog) topWindow, VersionInfo.getProductAndVersion());
		}
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		dialog.setLayout(gb);
		dialog.setBackground(Color.lightGray);
		dialog.setFont(UIConstants.DIALOG_FONT);
		gbc.insets = new Insets(3,3,3,3);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		Label label = new Label("Can't find " + VersionInfo.getProductAndVersion() + " documentation!");
		label.setFont(new Font("Times Roman", Font.BOLD, 12));
		dialog.add(label, gbc);
		Label path_label = new Label ("Please enter the " + VersionInfo.getProductAndVersion()
		                              + HelpInfo.getInstallDirPrompt() + " directory:");
		dialog.add(path_label, gbc);
		Panel input_panel = new Panel();
		input_panel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		input = new TextField(40);
		browse_input = new Button("Browse");
		input_panel.add(input);
		input_panel.add(browse_input);
		dialog.add(input_panel, gbc);
		Label path_label2 = new Label ("To do this, use Browse to select any file in the "
		                               + HelpInfo.getInstallDirPrompt() + " directory.");
		dialog.add(path_label2, gbc);
		gbc.insets = new Insets(15,3,3,3);
		gbc.anchor = GridBagConstraints.CENTER;
		ok = new Button("OK");
		dialog.add(ok ,gbc);

		// Add listeners + show & size dialog
		input.addActionListener(this);
		browse_input.addActionListener(this);
		ok.addActionListener(this);
		// Enter pressed on the focused OK button acts like a click; Enter in the text field
		// already arrives as an action event.
		ok.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER) okButtonClicked();
			}
		}
		);
		// Closing the window only disposes it and leaves the help URL unchanged.
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				dialog.dispose();
			}
		}
		);

		dialog.pack();
		dialog.setResizable(false);
		Rectangle r1 = topWindow.getBounds();
		Rectangle r2 = dialog.getBounds();
		// Centers the dialog over topWindow: an 800x600 window at (100,100) with a 400x200 dialog
		// gives (100+200, 100+200) = (300,300).
		dialog.setLocation(r1.x + (r1.width - r2.width)/2,r1.y + (r1.height - r2.height)/2);
		dialog.show();
	}	

	/**
	 * Sets a wait cursor on both windows while the browser is launched and for 900 ms afterwards,
	 * then restores the default cursor. A launch failure is shown in a new ErrorHandler window,
	 * and nothing opens when no URL exists for the key.
	 */
	private void showHelp()
	{
		if (HelpInfo.getHelpURL() != null)
		{
			String fileName = HelpInfo.getAbsoluteTopicURL(key);
			if (fileName != null)
			{
				topWindow.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				if (directParent != null) directParent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				try
				{
					BrowserLauncher.openURL(fileName);
				}

				catch (IOException ioe)
				{
					ErrorHandler eh = new ErrorHandler(Color.lightGray);
					eh.print("An error occured: " + ioe.toString());
				}
				try
				{
					Thread.sleep(900);
				}
				catch (InterruptedException e) {}
				topWindow.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				if (directParent != null) directParent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
		else  // make sure to pop up dialog if there isn't a valid helpURL
		{
			// Reached from okButtonClicked when the entered directory still left no help URL, so
			// the same dialog reappears for another try.
			dialog.show();
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		if  (e.getSource() == ok || e.getSource() == input)
		{
			okButtonClicked();
		}
		else if (e.getSource() == browse_input)
		{
			// The FileDialog blocks until it closes. Only its directory is kept, so picking any
			// file in the install directory works, and cancelling clears the field.
			String result = "";
			Frame frame = null;
			if (topWindow instanceof Frame)
			{
				frame = (Frame) topWindow;
			}
			else
			{
				// A temporary owner frame is made when topWindow isn't a Frame, and it is disposed
				// once the chooser closes.
				frame = new Frame();
			}

			FileDialog fd = new FileDialog(frame, "Input " + VersionInfo.getProductAndVersion() + HelpInfo.getInstallDirPrompt() + " directory", FileDialog.LOAD);
			fd.setVisible(true);
			if (fd.getDirectory() != null)
			{
				result = fd.getDirectory();
			}
			input.setText(result);
			if (frame != topWindow) frame.dispose();
		}
	}

	/**
	 * An empty field only closes the dialog; otherwise the directory goes to HelpInfo, the dialog
	 * is disposed, and showHelp runs again.
	 */
	final void okButtonClicked()
	{
		String s = input.getText();
		if (s == null || s.equals(""))
		{
			dialog.dispose();
		}
		else
		{
			HelpInfo.setHelpURLFromInstallDir(s);
			dialog.dispose();
			showHelp();
		}
	}
}
