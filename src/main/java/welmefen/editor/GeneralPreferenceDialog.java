/*
 * Lets the user edit the toolbar choice, the spacebar insertion, stretchy parentheses and
 * auto-italics, all of which are stored by the owning EditTopWindow. The constructor casts its
 * owner to EditTopWindow and builds the form in initUI, which ends by loading the stored values
 * through setValues. OK checks the fields, writes them back through setToolbarPreferences and
 * setEditingPreferences, and hides the dialog. Cancel reloads the stored values and hides it, and
 * Restore Defaults only fills the fields with default values. Choice indexes are turned into
 * toolbar names in both setValues and okButtonClicked, so both must match the item order added in
 * initUI.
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
import welmefen.util.AlertBox;
import welmefen.util.HelpFrame;

public class GeneralPreferenceDialog extends Dialog implements ActionListener {

  private Panel main_panel = new Panel();
  private Label spacebar_label = new Label("Pressing Spacebar will insert: ");
  private Choice spacebar_choice = new Choice();
  private Checkbox paren_checkbox = 
                       new Checkbox("Make parentheses stretchy by default");
  private Checkbox autoitalic_checkbox = 
     new Checkbox("Make single-character variables italic by default");
  private Label toolbar_label = new Label("Toolbar:");
  private Choice toolbar_choice = new Choice();
  private Panel config_panel = new Panel();
  private Label configfile_label = new Label("Config file:");
  private TextField toolbar_configfile = new TextField(32);
  private Button browse_input = new Button("...");
  private Panel button_panel = new Panel();
  private Button ok = new Button("OK");  
  private Button cancel = new Button("Cancel");
  private Button defaults = new Button("Restore Defaults");
  private Button help = new Button("Help");
  private EditTopWindow editorWindow;

  public GeneralPreferenceDialog(Frame owner) {
    super(owner, "General Editing Preferences");
    // The cast throws ClassCastException unless the owner is an EditTopWindow. It must run before
    // initUI, which reads colours and preferences from editorWindow.
    editorWindow = (EditTopWindow) owner;
    initUI();
  }

  public GeneralPreferenceDialog(Dialog owner) {
    super(owner, "General Editing Preferences");
    editorWindow = (EditTopWindow) owner;
    initUI();
  }

  private void initUI() {
    setBackground(editorWindow.getSchemeColor());
    setFont(UIConstants.DIALOG_FONT);
    main_panel.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    // The order of these items fixes indexes 0 to 4, which setValues and okButtonClicked map to
    // "#standard", "#extrasymbols", "#basic", "#websafe" and "custom".
    toolbar_choice.addItem("standard");
    toolbar_choice.addItem("extra symbols");
    toolbar_choice.addItem("basic");
    toolbar_choice.addItem("web safe");
    toolbar_choice.addItem("custom");

    c.insets = new Insets(3,3,3,3);
    c.weightx = 1.0; // this is the width expansion
    c.weighty = 1.0; // this is the height expansion
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = 1;
    main_panel.add(toolbar_label, c);
    // RELATIVE makes the choice next-to-last in its row, so config_panel, added with REMAINDER,
    // ends the first row.
    c.gridwidth = c.RELATIVE;
    main_panel.add(toolbar_choice, c);

    // The config-file field, its label and the browse button can be used only while "custom" is
    // selected.
    toolbar_choice.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        String toolbar_name = toolbar_choice.getSelectedItem();
        if (toolbar_name != null && 
            toolbar_name.equals("custom")) {
          toolbar_configfile.setEnabled(true);
          configfile_label.setEnabled(true);
          browse_input.setEnabled(true);
        } else {
          toolbar_configfile.setEnabled(false);
          configfile_label.setEnabled(false);
          browse_input.setEnabled(false);
        }
      }
    });

    config_panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    config_panel.add(configfile_label);
    config_panel.add(toolbar_configfile);
    config_panel.add(browse_input);
    // The browse button reports through actionPerformed like the dialog buttons, which tells them
    // apart by event source.
    browse_input.addActionListener(this);
    c.anchor = GridBagConstraints.EAST;
    c.gridwidth = c.REMAINDER;
    main_panel.add(config_panel, c);

    spacebar_choice.addItem("Invisible times after an operand, space otherwise");
    spacebar_choice.addItem("Invisible times always");
    spacebar_choice.addItem("Space always");
    spacebar_choice.addItem("Nothing");
    // The spacebar label and choice share one row, and each checkbox then takes a full row of its
    // own through REMAINDER.
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = c.RELATIVE;
    main_panel.add(spacebar_label, c);
    c.anchor = GridBagConstraints.EAST;
    c.gridwidth = c.REMAINDER;
    main_panel.add(spacebar_choice, c);
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = c.REMAINDER;
    main_panel.add(paren_checkbox, c);
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = c.REMAINDER;
    main_panel.add(autoitalic_checkbox, c);

    // In the button row, OK, Cancel and Restore Defaults get zero weight, while Help gets weight 1
    // and the EAST anchor, so it takes the leftover width and sits at the right edge.
    button_panel.setBackground(editorWindow.getSchemeColorDark());
    button_panel.setLayout(new GridBagLayout());
    c.weightx = 0.0; // this is the width expansion
    c.weighty = 0.0; // this is the height expansion
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.CENTER;
    button_panel.add(ok, c);
    button_panel.add(cancel, c);
    button_panel.add(defaults, c);
    c.gridwidth = c.REMAINDER;
    c.anchor = GridBagConstraints.EAST;
    c.weightx = 1.0; // this is the width expansion
    c.weighty = 1.0; // this is the height expansion
    button_panel.add(help, c);

    // Pressing Enter while a button has key focus runs the same handler as clicking that button.
    ok.addKeyListener(new KeyAdapter() {
     public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER)
        okButtonClicked();
     }
    });
    cancel.addKeyListener(new KeyAdapter() {
     public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER)
        cancelButtonClicked();
     }
    });
    defaults.addKeyListener(new KeyAdapter() {
     public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER)
        defaultsButtonClicked();
     }
    });
    help.addKeyListener(new KeyAdapter() {
     public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER)
        helpButtonClicked();
     }
    });

    ok.addActionListener(this);
    cancel.addActionListener(this);
    defaults.addActionListener(this);
    help.addActionListener(this);

    // The constraints object is reused here, and its gridwidth is still REMAINDER from the Help
    // button. So main_panel fills a whole row, and button_panel goes below it with fill still set
    // to HORIZONTAL.
    setLayout(new GridBagLayout());
    c.insets = new Insets(0,0,0,0);
    c.weightx = 1.0; // this is the width expansion
    c.weighty = 1.0; // this is the height expansion
    c.fill = c.HORIZONTAL;
    add(main_panel, c);
    c.weightx = 0.0; // this is the width expansion
    c.weighty = 0.0; // this is the height expansion
    c.anchor = GridBagConstraints.WEST;
    add(button_panel, c);
    pack();
    setResizable(false);
    // Closing the window counts as Cancel, so unsaved edits are thrown away.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { cancelButtonClicked(); }
    });
    // Passing false asks for the stored preferences, not the defaults.
    setValues(editorWindow.getToolbarName(false),
              editorWindow.getToolbarConfigFile(false),
              editorWindow.getSpacebarBehavior(false),
              editorWindow.getAutoStretchy(false),
              editorWindow.getAutoItalics(false));
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == ok) okButtonClicked();
    else if (e.getSource() == cancel) cancelButtonClicked();
    else if (e.getSource() == help) helpButtonClicked();
    else if (e.getSource() == defaults) defaultsButtonClicked();
    else if (e.getSource() == browse_input) {
      // A null result leaves the current text as it is.
      String file = editorWindow.loadToolbarConfigFile();
      if (file != null)
        toolbar_configfile.setText(file);
    }
  }

  /**
   * Reloads the fields from the stored preferences, so a dialog that was hidden with unsaved edits
   * shows the current settings when it is shown again.
   */
  public void updateValues() {
    setValues(editorWindow.getToolbarName(false),
              editorWindow.getToolbarConfigFile(false),
              editorWindow.getSpacebarBehavior(false),
              editorWindow.getAutoStretchy(false),
              editorWindow.getAutoItalics(false));
  }

  private void setValues(String toolbar_name, String config_file, 
                         int spacebar, boolean autoStretchy, 
                         boolean autoItalics) {
    int index;
    // Names map to choice indexes; for example "#basic" gives 2, and any name outside the four
    // listed, "custom" included, gives 4.
    if (toolbar_name.equals("#standard"))
      index = 0;
    else if (toolbar_name.equals("#extrasymbols"))
      index = 1;
    else if (toolbar_name.equals("#basic"))
      index = 2;
    else if (toolbar_name.equals("#websafe"))
      index = 3;
    else
      index = 4;
    toolbar_choice.select(index);
    toolbar_configfile.setText(config_file);
    // Whether the field is enabled depends on the stored name being the literal "custom", not on
    // the index picked above.
    if (toolbar_name != null && 
            toolbar_name.equals("custom")) {
      toolbar_configfile.setEnabled(true);
      configfile_label.setEnabled(true);
      browse_input.setEnabled(true);
    } else {
      toolbar_configfile.setEnabled(false);
      configfile_label.setEnabled(false);
      browse_input.setEnabled(false);
    }
    // The stored spacebar number is used as the choice index directly, so it must be 0 to 3 in the
    // order the items were added.
    spacebar_choice.select(spacebar);
    paren_checkbox.setState(autoStretchy);
    autoitalic_checkbox.setState(autoItalics);
  }

  final void okButtonClicked() {
    boolean use_standard_toolbar = false;
    boolean miss_config = false;
    String toolbar_name="";
    int spacebar = 0;

    int toolbar_index = toolbar_choice.getSelectedIndex();
    String config_file = toolbar_configfile.getText();
    // A custom toolbar with an empty file name shows an alert and returns, so nothing is saved and
    // the dialog stays open.
    if (toolbar_index == 4 && config_file.length() == 0) {
      miss_config = true;
      AlertBox warning = new AlertBox(this, "Alert", "Configuration file missing");
      warning.setVisible(true);
      return;
    }
    switch (toolbar_index) {
    case 0: toolbar_name = "#standard"; break;
    case 1: toolbar_name = "#extrasymbols"; break;
    case 2: toolbar_name = "#basic"; break;
    case 3: toolbar_name = "#websafe"; break;
    case 4: toolbar_name = "custom"; break;
    }
    int spacebar_index = spacebar_choice.getSelectedIndex();
    // The index is copied one to one. If nothing is selected, the index is -1, no case matches,
    // and spacebar stays 0.
    switch(spacebar_index) {
     case 0: spacebar = 0; break;
     case 1: spacebar = 1; break;
     case 2: spacebar = 2; break;
     case 3: spacebar = 3; break;
    }
    boolean autoStretchy = paren_checkbox.getState();
    boolean autoItalics = autoitalic_checkbox.getState();
    
    // Toolbar preferences are written before editing preferences, and the dialog is hidden only
    // after both calls return.
    editorWindow.setToolbarPreferences(toolbar_name, config_file);
    editorWindow.setEditingPreferences(spacebar, autoStretchy, autoItalics);
    this.hide();
  }

  final void cancelButtonClicked() {
    setValues(editorWindow.getToolbarName(false),
              editorWindow.getToolbarConfigFile(false),
              editorWindow.getSpacebarBehavior(false),
              editorWindow.getAutoStretchy(false),
              editorWindow.getAutoItalics(false));
    this.hide();
  }

  final void defaultsButtonClicked() {
    // Passing true gets the defaults. Only the fields change, and nothing is stored until OK is
    // pressed.
    setValues(editorWindow.getToolbarName(true),
              editorWindow.getToolbarConfigFile(true),
              editorWindow.getSpacebarBehavior(true),
              editorWindow.getAutoStretchy(true),
              editorWindow.getAutoItalics(true));
  }

  final void helpButtonClicked() {
    // Opens a help window with this dialog and the topic key "GeneralPreference".
    new HelpFrame((Window) editorWindow, this, "GeneralPreference");
  }

}
