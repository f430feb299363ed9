/*
 * Shows an AWT dialog for choosing the exported image format (PNG or JPEG) and an image base name,
 * reading and writing both through the owning window, which must be an EditImageExporter. The
 * fields are filled from the owner's current values when the dialog is built and again on Cancel
 * or window close, and from its default values on Restore Defaults. Values go back to the owner
 * only on OK, through setImageOptions. Button clicks and Enter on a focused button reach the same
 * four handlers.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.Choice;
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

/**
 * Serves as the ActionListener for its own four buttons; actionPerformed tells them apart by
 * comparing the event source.
 */
public class ImageOptionDialog extends Dialog implements ActionListener {

	private Panel choices = new Panel();
	private Label image_type_label = new Label("Type of image:      ");
	private Choice image_type_choice = new Choice();
	private Label image_base_label = new Label("Image base name:    ");
	private TextField image_base_field = new TextField(20);
	private Panel button_panel = new Panel();
	private Button ok = new Button("OK");
	private Button cancel = new Button("Cancel");
	private Button defaults = new Button("Restore Defaults");
	private Button help = new Button("Help");
	/**
	 * Every value the dialog shows is read from this window, and OK writes the result back to it.
	 */
	private EditImageExporter editorWindow;
		
	/**
	 * The owner must be an EditImageExporter, or the cast throws ClassCastException before any
	 * component is laid out.
	 */
	public ImageOptionDialog(Frame owner) {
		super(owner, "Image Export Preferences");
		editorWindow = (EditImageExporter)owner;
		initUI();
	}

	public ImageOptionDialog(Dialog owner) {
		super(owner, "Image Export Preferences");
		editorWindow = (EditImageExporter)owner;
		initUI();
	}

	private void initUI() {
		setBackground(editorWindow.getSchemeColor());
		setFont(UIConstants.DIALOG_FONT);

		choices.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.insets = new Insets(3,3,3,3);
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.anchor = GridBagConstraints.WEST;
		// RELATIVE makes the label next-to-last in its row and REMAINDER on the control ends the
		// row, giving a two-column grid of label and control.
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(image_type_label, constraints);
		image_type_choice.addItem("PNG");
		image_type_choice.addItem("JPEG");
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(image_type_choice, constraints);
		// Rows after the first add no weight, so the first row's weights alone decide how spare
		// space is shared.
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(image_base_label, constraints);
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(image_base_field, constraints);

		button_panel.setBackground(editorWindow.getSchemeColorDark());
		button_panel.setLayout(new GridBagLayout());
		constraints.weightx = 0;
		constraints.weighty = 0;
		// Constraints carry over from the rows above; gridwidth 1 puts OK, Cancel and Restore
		// Defaults side by side, and REMAINDER then ends the row at Help.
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

		// Gridwidth is still REMAINDER from the Help button, so each panel takes a full row and
		// they stack, choices above buttons, both stretched horizontally.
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

		// Closing the window counts as Cancel, so any unsaved edits are dropped.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancelButtonClicked();
			}
		});

		setValues(editorWindow.getImageType(false), editorWindow.getImageBase(false));
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == ok) {
			okButtonClicked();
		} else if (e.getSource() == cancel) {
			cancelButtonClicked();
		} else if (e.getSource() == help) {
			helpButtonClicked();
		} else if (e.getSource() == defaults) {
			defaultsButtonClicked();
		}
	}

	/**
	 * Any type other than exactly "PNG" selects index 1, JPEG: "JPEG" and "png" both land there. A
	 * null type throws NullPointerException.
	 */
	private void setValues(String type, String name) {
		if (type.equals("PNG")) image_type_choice.select(0);
		else image_type_choice.select(1);

		image_base_field.setText(name);
	}

	/**
	 * Sends the selected item text and the raw, unchecked base name (possibly empty) to the owner,
	 * then hides the dialog so it can be shown again.
	 */
	final void okButtonClicked() {
		String image_type = image_type_choice.getSelectedItem();
		String image_base = image_base_field.getText();
		editorWindow.setImageOptions(image_type, image_base);
		hide();
	}

	/**
	 * Refilling from the current settings before hiding makes the next showing display saved
	 * values rather than abandoned edits.
	 */
	final void cancelButtonClicked() {
		setValues(editorWindow.getImageType(false), editorWindow.getImageBase(false));
		hide();
	}

	/**
	 * Only fills the fields; nothing reaches the owner until OK, and Cancel puts the current
	 * settings back.
	 */
	final void defaultsButtonClicked() {
		setValues(editorWindow.getImageType(true), editorWindow.getImageBase(true));
	}

	/**
	 * Opens help with the owner window, this dialog and the key "ImageOption"; the dialog itself
	 * stays open.
	 */
	final void helpButtonClicked() {
		new HelpFrame((Window)editorWindow, this, "ImageOption");
	}

}
