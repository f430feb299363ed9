/*
 * Shows MathML export preferences in an AWT dialog and writes the choices back to the owning
 * window, which must be an EditMathMLExporter because both constructors cast it. When the dialog
 * is built, its controls are laid out and filled from the owner's current settings, fetched by
 * calling its getters with false; calling the same getters with true supplies the values for
 * Restore Defaults. OK turns the selections into the owner's codes and passes them to
 * setMathMLOptions. Cancel and closing the window reload the stored settings before hiding, so
 * abandoned edits do not reappear. The owner's markup-type codes are ordered differently from the
 * Choice items, so setValues and okButtonClicked translate between them in opposite directions.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.constants.UIConstants;
import welmefen.util.HelpFrame;

public class MathMLExportOptionDialog extends Dialog implements ActionListener {
	
    private Panel main_panel = new Panel();
    
    private Label type_label = new Label("Markup type: ");
    private Choice type_choice = new Choice();
    
    private Label encoding_label = new Label("Character encoding: ");
    private Choice encoding_choice = new Choice();
    
    private Checkbox stripWS_box = new Checkbox("Strip extra whitespace");
    private Checkbox declaration_box = new Checkbox("Include namespace declaration");
    
    private Checkbox prefix_box = new Checkbox("Use namespace prefix");
    private Panel prefix_panel = new Panel();
    private Label prefix_label = new Label("prefix:");
    private TextField prefix_field = new TextField(10);
    
    private Checkbox setdefault_box = new Checkbox("Set as default clipboard format");
    
    private Panel button_panel = new Panel();
    private Button ok = new Button("OK");
    private Button cancel = new Button("Cancel");
    private Button defaults = new Button("Restore Defaults");
    private Button help = new Button("Help");
    
    /**
     * The owner window is both where every option value is read from and where it is written to;
     * it is set once in the constructor.
     */
    private EditMathMLExporter editorWindow = null;

   
	/**
	 * The cast throws ClassCastException if the frame is not an EditMathMLExporter; initUI runs
	 * only after the field is assigned, because it reads colors and settings from the owner.
	 */
	public MathMLExportOptionDialog(Frame w) {
		super(w, "MathML Export Preferences");
		
		editorWindow = (EditMathMLExporter)w;
		initUI();
	}
	
    public MathMLExportOptionDialog(Dialog w) {
		super(w, "MathML Export Preferences");
		
		editorWindow = (EditMathMLExporter)w;
		initUI();
	}
	
    private void initUI () {
    	
    	setBackground(editorWindow.getSchemeColor());
    	setFont(UIConstants.DIALOG_FONT);
    	
    	/* labels */
    	main_panel.setLayout(new GridBagLayout());
    	// One constraints object is reused for every add, and GridBagLayout keeps its own copy on
    	// each add, so later edits never change components already placed; earlier settings carry
    	// forward until they are reset.
    	GridBagConstraints c = new GridBagConstraints();
    	c.insets = new Insets(2, 2, 2, 2);
    	c.weightx = 1.0;
    	c.weighty = 1.0;
    	c.anchor = GridBagConstraints.WEST;
    	// RELATIVE makes the label the next-to-last cell and REMAINDER on the following control
    	// ends the row, which pairs each label with its control.
    	c.gridwidth = GridBagConstraints.RELATIVE;
    	main_panel.add(type_label, c); // add label
    	c.anchor = GridBagConstraints.EAST;
    	c.gridwidth = GridBagConstraints.REMAINDER;
    	type_choice.addItem("Content markup");
    	type_choice.addItem("Presentation markup");
    	type_choice.addItem("Normalized presentation markup");
    	main_panel.add(type_choice, c); // add choice
    	
    	// Only the first row keeps weight 1.0, so any spare space goes to the markup-type row.
    	c.weightx = 0.0;
    	c.weighty = 0.0;
    	c.anchor = GridBagConstraints.WEST;
    	c.gridwidth = GridBagConstraints.RELATIVE;
    	main_panel.add(encoding_label, c);
    	c.anchor = GridBagConstraints.EAST;
    	c.gridwidth = GridBagConstraints.REMAINDER;
    	encoding_choice.addItem("Entity names");
    	encoding_choice.addItem("Numerical references");
    	encoding_choice.addItem("UTF-8");
    	main_panel.add(encoding_choice, c);
    	
    	c.anchor = GridBagConstraints.WEST;
    	c.gridwidth = GridBagConstraints.REMAINDER;
    	main_panel.add(stripWS_box, c);
    	
    	c.anchor = GridBagConstraints.WEST;
    	c.gridwidth = GridBagConstraints.REMAINDER;
    	main_panel.add(declaration_box, c);
    	
    	c.anchor = GridBagConstraints.WEST;
    	c.gridwidth = GridBagConstraints.RELATIVE;
    	main_panel.add(prefix_box, c);
    	// Programmatic setState does not fire an ItemEvent, so this listener only covers user
    	// clicks; setValues calls enablePrefix itself.
    	prefix_box.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    enablePrefix(prefix_box.getState());
                }
            });
    	c.anchor = GridBagConstraints.EAST;
    	c.gridwidth = GridBagConstraints.REMAINDER;
    	prefix_panel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
    	prefix_panel.add(prefix_label);
    	prefix_panel.add(prefix_field);
    	main_panel.add(prefix_panel, c);
    	
    	c.anchor = GridBagConstraints.WEST;
    	c.gridwidth = GridBagConstraints.REMAINDER;
    	main_panel.add(setdefault_box, c);
    	
    	/* button panel */
    	button_panel.setBackground(editorWindow.getSchemeColorDark());

    	
    	
    	button_panel.setLayout(new GridBagLayout());
    	c.weightx = 0.0;
    	c.weighty = 0.0;
    	// With gridwidth 1, OK, Cancel and Restore Defaults take consecutive cells; Help ends the
    	// row with weight and EAST anchor, which pushes it to the right.
    	c.gridwidth = 1;
    	c.anchor = GridBagConstraints.CENTER;
    	
    	button_panel.add(ok, c);
    	button_panel.add(cancel, c);
    	button_panel.add(defaults, c);
    	
    	c.gridwidth = GridBagConstraints.REMAINDER;
    	c.anchor = GridBagConstraints.EAST;
    	c.weightx = 1.0;
    	c.weighty = 1.0;
    	button_panel.add(help, c);
    	
    	// These key listeners let Enter on a focused button run the same handler as a click
    	// through actionPerformed.
    	ok.addKeyListener(new KeyAdapter() {
    		public void keyPressed(KeyEvent ke) {
    			if(ke.getKeyCode() == KeyEvent.VK_ENTER)
    				okButtonClicked();
    		}
    	});
    	cancel.addKeyListener(new KeyAdapter() {
    		public void keyPressed(KeyEvent ke) {
    			if(ke.getKeyCode() == KeyEvent.VK_ENTER)
    				cancelButtonClicked();
    		}
    	});
    	defaults.addKeyListener(new KeyAdapter() {
    		public void keyPressed(KeyEvent ke) {
    			if(ke.getKeyCode() == KeyEvent.VK_ENTER)
    				defaultsButtonClicked();
    		}
    	});
    	help.addKeyListener(new KeyAdapter() {
    		public void keyPressed(KeyEvent ke) {
    			if(ke.getKeyCode() == KeyEvent.VK_ENTER)
    				helpButtonClicked();
    		}
    	});
    	
    	ok.addActionListener(this);
    	cancel.addActionListener(this);
    	defaults.addActionListener(this);
    	help.addActionListener(this);
    	
    	// gridwidth is still REMAINDER from the Help button, so the main panel fills a row of its
    	// own and the button panel lands below it, stretched by the HORIZONTAL fill still in
    	// effect.
    	c.insets = new Insets(5,3,5,3);
    	setLayout(new GridBagLayout());
    	c.weightx = 1.0;
    	c.weighty = 1.0;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	add(main_panel, c);
    	
    	c.insets = new Insets(0,0,0,0);
    	c.weightx = 0.0;
    	c.weighty = 0.0;
    	c.anchor = GridBagConstraints.WEST;
    	add(button_panel, c);
    	
    	// pack sizes the dialog to its components' preferred sizes before resizing is turned off.
    	pack();
    	setResizable(false);
    	
    	// Closing the window is treated exactly like Cancel, so edits are discarded.
    	addWindowListener(new WindowAdapter() {
    		public void windowClosing(WindowEvent we) {
    			cancelButtonClicked();
    		}
    	});
    	setValues(editorWindow.getMarkupType(false), editorWindow.getCharEncoding(false), 
    			editorWindow.getStripWhitespace(false), editorWindow.getUseNSDeclaration(false),
    			editorWindow.getUseNSPrefix(false), editorWindow.getNamespacePrefix(false),
    			editorWindow.getSetClipboardFormat(false));
	}
    /**
	  * ActionListener for button pushes.
	  */
	
	public void actionPerformed(ActionEvent ae) {
		// Handlers are chosen by the identity of the source button; events from any other source
		// are ignored.
		if(ae.getSource() == ok)
			okButtonClicked();
		else if (ae.getSource() == cancel)
			cancelButtonClicked();
		else if (ae.getSource() == help)
			helpButtonClicked();
		else if (ae.getSource() == defaults)
			defaultsButtonClicked();
            
	} 
        private void enablePrefix (boolean _x) {
            prefix_label.setEnabled(_x);
            prefix_field.setEnabled(_x);
        }
    /**
     * Fills every control from owner-style codes. Example: markup_type 2 selects index 0, "Content
     * markup". A markup or encoding code outside the listed cases leaves that Choice's selection
     * unchanged.
     */
    private void setValues (int markup_type, int char_encoding, boolean strip_whitespace, boolean use_declaration, boolean use_prefix, String prefix, boolean setclipboardformat) {
    		// markup type codes: 1 = presentation, 2 = content, 3 = normalized presentation
    		switch (markup_type) {
    			case 1:
    				type_choice.select(1);
    				break;
    			case 2:
    				type_choice.select(0);
    				break;
    			case 3:
    				type_choice.select(2);
    				break;
    		}
    		
    		// Encoding codes match the Choice indices one to one: 0 entity names, 1 numerical
    		// references, 2 UTF-8.
    		switch (char_encoding) {
    			case 0:
    				encoding_choice.select(0);
    				break;
    			case 1:
    				encoding_choice.select(1);
    				break;
    			case 2:
    				encoding_choice.select(2);
    				break;
    		}
    		
    		stripWS_box.setState(strip_whitespace);
    		declaration_box.setState (use_declaration);
    		prefix_box.setState (use_prefix);
                // The prefix text is restored even when the prefix is off, so it is kept while the
                // field is disabled.
                prefix_field.setText(prefix);
                enablePrefix (use_prefix);
    		setdefault_box.setState(setclipboardformat);
    }
    
    final void okButtonClicked() {
    		// get values from controls
            int markup_type = 0, char_encoding = 0;
            // Translates the index back to the owner's code. Example: "Presentation markup" at
            // index 1 becomes 1, and "Content markup" at index 0 becomes 2.
            int index = type_choice.getSelectedIndex();
            switch(index) {
                case 0: markup_type = 2;
            	break;
                case 1: markup_type = 1;
            	break;
                case 2: markup_type = 3;
            	break;
            }
            index = encoding_choice.getSelectedIndex();
            switch(index) {
                case 0: char_encoding = 0;
            	break;
                case 1: char_encoding = 1;
            	break;
                case 2: char_encoding = 2;
            	break;
            }
            
            boolean strip_whitespace = stripWS_box.getState();
            boolean use_declaration = declaration_box.getState();
            boolean use_prefix = prefix_box.getState();
            // The prefix text is read whether or not the prefix box is checked, so the owner
            // receives it either way.
            String prefix = prefix_field.getText();
            
            boolean setclipboardformat = setdefault_box.getState();
            
            // The values are passed in the same order as setValues takes them.
            editorWindow.setMathMLOptions(markup_type, char_encoding, strip_whitespace, use_declaration, use_prefix, prefix, setclipboardformat);

            // The dialog is hidden, not disposed, so the same instance keeps its controls and can
            // be shown again.
            hide();
    }
    
    final void cancelButtonClicked() {
    		// Reverts the controls to the owner's current settings, so the next showing does not
    		// display the cancelled edits.
    		setValues(editorWindow.getMarkupType(false), editorWindow.getCharEncoding(false), 
					editorWindow.getStripWhitespace(false), editorWindow.getUseNSDeclaration(false),
					editorWindow.getUseNSPrefix(false), editorWindow.getNamespacePrefix(false),
					editorWindow.getSetClipboardFormat(false));
    		hide();
    }
    
    final void defaultsButtonClicked() {
    		// Only the controls are reset here; the owner's settings do not change until OK is
    		// pressed.
    		setValues(editorWindow.getMarkupType(true), editorWindow.getCharEncoding(true), 
					editorWindow.getStripWhitespace(true), editorWindow.getUseNSDeclaration(true),
                    editorWindow.getUseNSPrefix(true), editorWindow.getNamespacePrefix(true),
    				editorWindow.getSetClipboardFormat(true));
    }
    
    final void helpButtonClicked() {
    		// Opens help for the "MathMLExportOption" topic, passing the owner as a Window along
    		// with this dialog.
    		new HelpFrame((Window)editorWindow, this, "MathMLExportOption");
    }
}
