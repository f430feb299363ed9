/*
 * Shows an AWT dialog for the width, height and directory URL used when exporting image tags,
 * reading and writing them through the owning window, which must be an EditImageExporter. All
 * three values are kept as text: the fields are filled from the owner's current settings when
 * built and again on Cancel or window close, and from its defaults on Restore Defaults. OK alone
 * passes them back, through setImageTagOptions, after making sure a non-empty URL ends in a slash.
 * Button clicks and Enter on a focused button reach the same four handlers.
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
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.constants.UIConstants;
import welmefen.util.HelpFrame;

public class ImageTagOptionDialog extends Dialog implements ActionListener {

	private Panel choices = new Panel();
	private Label image_width_label = new Label("Image width:  ");
	private TextField image_width_field = new TextField(8);
	private Label image_height_label = new Label("Image height:  ");
	private TextField image_height_field = new TextField(8);
	private Label image_url_label = new Label("Image directory URL:  ");
	private TextField image_url_field = new TextField(20);
	private Panel button_panel = new Panel();
	private Button ok = new Button("OK");
	private Button cancel = new Button("Cancel");
	private Button defaults = new Button("Restore Defaults");
	private Button help = new Button("Help");
	/**
	 * Source and destination of all three values; getters called with false are used for current
	 * settings and with true for defaults.
	 */
	private EditImageExporter editorWindow;
		
	/**
	 * The owner must be an EditImageExporter, or the cast throws ClassCastException before any
	 * component is laid out.
	 */
	public ImageTagOptionDialog(Frame owner) {
		super(owner, "Image Tag Export Options");
		editorWindow = (EditImageExporter)owner;
		initUI();
	}

	public ImageTagOptionDialog(Dialog owner) {
		super(owner, "Image Tag Export Options");
		editorWindow = (EditImageExporter)owner;
		initUI();
	}

	private void initUI() {
		setBackground(editorWindow.getSchemeColor());
		setFont(UIConstants.DIALOG_FONT);

		choices.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		// Each of the three rows is a label whose RELATIVE gridwidth makes it next-to-last,
		// followed by a field whose REMAINDER gridwidth ends the row.
		constraints.insets = new Insets(3,3,3,3);
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(image_width_label, constraints);
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(image_width_field, constraints);

		// Only the width row carries weight, so it alone decides how spare space is shared among
		// the rows.
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(image_height_label, constraints);
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(image_height_field, constraints);

		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(image_url_label, constraints);
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(image_url_field, constraints);

		// Constraints carry over; gridwidth 1 lines up OK, Cancel and Restore Defaults, and
		// REMAINDER on Help ends the row with Help anchored east.
		button_panel.setBackground(editorWindow.getSchemeColorDark());
		button_panel.setLayout(new GridBagLayout());
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.CENTER;

		button_panel.add(ok, constraints);
		button_panel.add(cancel, constraints);
		button_panel.add(defaults, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 1;
		constraints.weighty = 1;
		button_panel.add(help, constraints);
		// Enter on a focused button runs the same handler as clicking it.
		ok.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) okButtonClicked();
			}
		});
		cancel.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) cancelButtonClicked();
			}
		});
		defaults.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) defaultsButtonClicked();
			}
		});
		help.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) helpButtonClicked();
			}
		});
		ok.addActionListener(this);
		cancel.addActionListener(this);
		defaults.addActionListener(this);
		help.addActionListener(this);

		// Gridwidth is still REMAINDER from the Help button, so the field panel and button panel
		// each fill a row and stack vertically, stretched horizontally.
		setLayout(new GridBagLayout());
		constraints.insets = new Insets(0,0,0,0);
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(choices, constraints);

		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.WEST;
		add(button_panel, constraints);
		// pack sizes the dialog to its contents before resizing is turned off, which fixes that
		// size.
		pack();
		setResizable(false);

		// Closing the window counts as Cancel, so unsaved edits are dropped.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancelButtonClicked();
			}
		});

		// Start with the owner's current settings.
		setValues(editorWindow.getImageWidth(false), editorWindow.getImageHeight(false), editorWindow.getImageURL(false));
	}

	/**
	 * Compares the source against each button in turn; an event from any other source does
	 * nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == ok)
			okButtonClicked();
		else
		if(e.getSource() == cancel)
			cancelButtonClicked();
		else
		if(e.getSource() == help)
			helpButtonClicked();
		else
		if(e.getSource() == defaults)
			defaultsButtonClicked();
	}

	/**
	 * Copies the three strings into the fields unchanged, with no parsing of width or height.
	 */
	private void setValues(String iw, String ih, String iu) {
		image_width_field.setText(iw);
		image_height_field.setText(ih);
		image_url_field.setText(iu);
	}

	/**
	 * Width and height are passed on as typed, so they may be empty or not numeric.
	 */
	final void okButtonClicked() {
		String image_width = image_width_field.getText();
		String image_height = image_height_field.getText();
		String image_url = image_url_field.getText();

		// Appends a slash only to a non-empty URL without one: "images" becomes "images/",
		// "images/" stays as it is, and an empty URL stays empty.
		if (image_url.length() > 0 && !image_url.endsWith("/")) {
			image_url = image_url + "/";
		}

		// The owner receives the normalized URL, and the dialog hides so it can be shown again.
		editorWindow.setImageTagOptions(image_width, image_height, image_url);
		hide();
	}

	/**
	 * Refilling from the current settings before hiding makes the next showing display saved
	 * values, not abandoned edits.
	 */
	final void cancelButtonClicked() {
		setValues(editorWindow.getImageWidth(false), editorWindow.getImageHeight(false), editorWindow.getImageURL(false));
		hide();
	}

	/**
	 * Only fills the fields with defaults; they reach the owner on OK, and Cancel reverts them.
	 */
	final void defaultsButtonClicked() {
		setValues(editorWindow.getImageWidth(true), editorWindow.getImageHeight(true), editorWindow.getImageURL(true));
	}

	/**
	 * Opens help with the owner window, this dialog and the key "ImageTagOption"; the dialog
	 * itself stays open.
	 */
	final void helpButtonClicked() {
		new HelpFrame((Window)editorWindow, this, "ImageTagOption");
	}

}
