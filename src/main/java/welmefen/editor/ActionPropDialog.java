/*
 * Edits the properties of an MAction element in one non-modal dialog whose CardLayout switches
 * among three panes: a toggle pane, a mouseover pane, and a shared pane used for link, statusline
 * and highlight actions. updateProperties picks the element, maps its attribute read with key 46
 * to a type, and calls refreshData. refreshData fills the visible pane from the element and, for
 * the shared pane, from up to two nested MAction children kept in level1 and level2, recording the
 * nesting shape in kind; updateLink then enables only the fields that shape can store. OK or Enter
 * writes the fields back through the apply methods, which hide the dialog and end any preview.
 * Simulate buttons preview by setting or removing attributes 80 and 81 on the element's attribute
 * environment, or by flipping the toggle.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import welmefen.app.EEquation;
import welmefen.app.EditorPanel;
import welmefen.constants.UIConstants;
import welmefen.schema.MAction;
import welmefen.util.HelpFrame;

/**
 * Consists of a panel with different kinds of information and ways
 * to set action properties (toggle/mouseover/link/statusline/highlight).
 */
public class ActionPropDialog extends PropertiesDialog
  implements TextListener {

  /**
   * Action family being edited, set by updateProperties from the element's key-46 attribute
   * string. The value -1 means unrecognised; the switches in refreshData, actionPerformed, apply
   * and returnToNormalView then fall to their empty default branch, although the Help button still
   * works.
   */
  private int type = -1;
  private final static int TOGGLE = 0,
                         MOUSEOVER = 1,
                              LINK = 2,
                        STATUSLINE = 3,
                         HIGHLIGHT = 4;

  /**
   * Nesting shape for the shared pane, named from outer to inner element. For example,
   * LINK_STATUSLINE_HIGHLIGHT means a link whose first child is a statusline action whose own
   * first child is a highlight action. refreshData resets it to -1, and it stays -1 for toggle and
   * mouseover elements and for child combinations it does not list; with -1 the apply methods
   * write nothing but still hide the dialog.
   */
  private int kind = -1;
  private final static int STATUSLINE_HIGHLIGHT_LINK = 0,
                           STATUSLINE_LINK_HIGHLIGHT = 1,
                           STATUSLINE_HIGHLIGHT = 2,
                           STATUSLINE_LINK = 3,
                           STATUSLINE_ONLY = 4,
                           HIGHLIGHT_LINK_STATUSLINE = 5,
                           HIGHLIGHT_STATUSLINE_LINK = 6,
                           HIGHLIGHT_STATUSLINE = 7,
                           HIGHLIGHT_LINK = 8,
                           HIGHLIGHT_ONLY = 9,
                           LINK_HIGHLIGHT_STATUSLINE = 10,
                           LINK_STATUSLINE_HIGHLIGHT = 11,
                           LINK_STATUSLINE = 12,
                           LINK_HIGHLIGHT = 13,
                           LINK_ONLY = 14;

  /**
   * Layout of the dialog itself. The three panes are added under the card names "toggle",
   * "mouseover" and "link", and refreshData shows one of them by the same name, so the names must
   * match in both places.
   */
  private CardLayout cl = new CardLayout();

  /**
   * myAction is the element being edited; it is null until updateProperties supplies one, and most
   * handlers return early while it is null. level1 and level2 are its first child and grandchild
   * when those are MActions. The apply methods write into them according to kind, so both must
   * come from the same refreshData call that set kind.
   */
  private MAction myAction = null, level1 = null, level2 = null;

  // toggle
  private Panel toggle_pane = new Panel();
  /**
   * Markers beside the two cue fields. The one next to the active expression reads ">>>" and the
   * other three spaces; refreshData and simulateToggle switch them whenever active_toggle is read.
   */
  private Label t_active_label1 = new Label("   "),
                t_active_label2 = new Label("   "),
                t_cue_label1 = new Label("Statusline cue for first expression:  "),
                t_cue_label2 = new Label("Statusline cue for second expression:");
  /**
   * Cues for the first and second expression. refreshData fills them from keys 70 and 71.
   * applyToggle stores them under the same keys and removes a key when its field is empty.
   */
  private TextField t_cue_text1 = new TextField(12),
                    t_cue_text2 = new TextField(12);
  private Panel t_button_panel = new Panel();
  private Button t_toggle_button = new Button("Toggle active expression"),
                 t_ok_button = new Button("OK"),
                 t_help_button = new Button("Help");
  /**
   * Makes the two checkboxes mutually exclusive, with the first one selected at start.
   * itemStateChanged passes only t_checkbox1's state to setEditMode, so selecting the second
   * checkbox sends false.
   */
  private CheckboxGroup cg = new CheckboxGroup();
  private Checkbox t_checkbox1 = new Checkbox("show both expressions", true, cg),
                   t_checkbox2 = new Checkbox("show active expression only", false, cg);

  // mouseover
  private Panel mouseover_pane = new Panel();
  /**
   * The three mouseover fields map to keys 70, 68 and 69 in both refreshData and applyMouseover;
   * the two color fields also feed the preview in simulateMouseover.
   */
  private Label m_cue_label = new Label("Statusline cue:");
  private TextField m_cue_text = new TextField(12);
  private Panel m_cue_panel = new Panel();
  private Label m_color_label = new Label("Mouseover foreground highlight color:");
  private TextField m_color_text = new TextField(12);
  private Panel m_color_panel = new Panel();
  private Label m_background_label = new Label("Mouseover background highlight color:");
  private TextField m_background_text = new TextField(12);
  private Panel m_background_panel = new Panel();
  private Button m_ok_button = new Button("OK"),
                 m_simulate_button = new Button("Simulate mouseover"),
                 m_help_button = new Button("Help");
  private Panel m_button_panel = new Panel();


  // link
  private Panel link_pane = new Panel();
  /**
   * Fields of the shared pane: the URL maps to key 72, the cue to 70, and the two colors to 68 and
   * 69. Which of myAction, level1 or level2 each value is read from and written to depends on
   * kind.
   */
  private Label l_url_label = new Label("URL:");
  private TextField l_url_text = new TextField(12);
  private Panel l_url_panel = new Panel();
  private Label l_cue_label = new Label("Statusline cue:");
  private TextField l_cue_text = new TextField(12);
  private Panel l_cue_panel = new Panel();
  private Label l_color_label = new Label("Mouseover foreground highlight color:");
  private TextField l_color_text = new TextField(12);
  private Panel l_color_panel = new Panel();
  private Label l_background_label = new Label("Mouseover background highlight color:");
  private TextField l_background_text = new TextField(12);
  private Panel l_background_panel = new Panel();
  private Button l_ok_button = new Button("OK"),
                 l_simulate_button = new Button("Simulate mouseover"),
                 l_help_button = new Button("Help");
  private Panel l_button_panel = new Panel();

  /**
   * Whether a preview is active on the mouseover pane or on the shared pane. The simulate methods
   * flip these flags and returnToNormalView clears them; the flags tell those methods whether
   * attributes 80 and 81 are currently set on myAction's environment.
   */
  private boolean mouseoverSimOn = false, linkSimOn = false;

  /**
   * True only for a plain link with no nested MAction that carries an explicit key 70, 68 or 69
   * attribute itself. In that case updateLink enables every field and applyLink writes all four
   * values onto the link element.
   */
  private boolean oldStyle = false;


  /**
   * Constructor: creates dialog within a frame.
   */
  public ActionPropDialog (EditorPanel ep, Frame owner) {
    super (ep, owner);
    initUI();
  }


  /**
   * Constructor: creates dialog within a dialog.
   */
  public ActionPropDialog (EditorPanel ep, Dialog owner) {
    // Same setup as the Frame-owned constructor; only the owner type differs.
    super (ep, owner);
    initUI();
  }

  /**
   * Initializes UI.
   */
  private void initUI() {
    // A non-modal dialog does not block input to its owner, so the editor stays usable and
    // repaints from a preview can be seen while the dialog is open.
    setModal (false);
    setFont (UIConstants.DIALOG_FONT);
    setBackground(editorPanel.myColor);
    // The dialog itself uses the CardLayout, so each init method adds its pane straight to the
    // dialog. Because pack sizes the dialog to the largest card, pack must run after all three
    // panes are added.
    setLayout (cl);
    initToggle();
    initMouseover();
    initLink();
    pack();
    // Called after pack so the computed size is kept for every card.
    setResizable (false);
  }


  /**
   * Builds up the UI for the toggle panel.
   */
  private void initToggle() {
    // Rows 0 to 3 alternate a full-width cue label with a marker plus its text field. Row 4 holds
    // the two checkboxes and row 5 the button strip. One constraints object is reused, so every
    // field changed for one component carries over to the next.
    toggle_pane.setLayout (new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets (1,2,1,2);
    c.weightx = 0;
    c.weighty = 0;
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 3;
    c.anchor = GridBagConstraints.WEST;
    toggle_pane.add (t_cue_label1, c);
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 1;
    toggle_pane.add (t_active_label1, c);
    c.gridx = 1;
    c.gridy = 1;
    c.gridwidth = 3;
    // Only the text fields stretch horizontally; fill is reset to NONE right after each one so the
    // following labels keep their natural width.
    c.fill = GridBagConstraints.HORIZONTAL;
    toggle_pane.add (t_cue_text1, c);
    c.fill = GridBagConstraints.NONE;
    c.gridx = 0;
    c.gridy = 2;
    c.gridwidth = 3;
    toggle_pane.add (t_cue_label2, c);
    c.gridx = 0;
    c.gridy = 3;
    c.gridwidth = 1;
    toggle_pane.add (t_active_label2, c);
    c.gridx = 1;
    c.gridy = 3;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    toggle_pane.add (t_cue_text2, c);
    c.fill = GridBagConstraints.NONE;

    // The larger top inset sets the checkbox row apart from the cue rows above it.
    c.insets = new Insets (5,2,1,2);
    c.gridx = 0;
    c.gridy = 4;
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = GridBagConstraints.RELATIVE;
    c.fill = GridBagConstraints.NONE;
    // The initial checkbox state is overwritten by refreshData from getEditMode. Because setState
    // does not fire item events, that refresh does not call itemStateChanged.
    toggle_pane.add (t_checkbox1, c);
    c.gridx = 0;
    c.gridy = 4;
    c.anchor = GridBagConstraints.EAST;
    c.gridwidth = GridBagConstraints.REMAINDER;
    toggle_pane.add (t_checkbox2, c);

    // The buttons sit in their own GridBagLayout panel that reuses c. The gridy value left over
    // from the checkbox row is never changed, so all three buttons share one row, placed by gridx
    // 0, 1 and 2.
    t_button_panel.setLayout (new GridBagLayout());
    c.insets = new Insets (1,3,3,3);
    c.gridx = 0;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.NONE;
    t_button_panel.add (t_ok_button, c);
    // Pressing Enter on the focused OK button calls apply(), which dispatches on type; a mouse
    // click reaches the same applyToggle through actionPerformed instead.
    t_ok_button.addKeyListener (new KeyAdapter ()
      {
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_ENTER)
            apply();
        }
      }
    );
    c.gridx = 1;
    c.gridwidth = GridBagConstraints.RELATIVE;
    t_button_panel.add (t_toggle_button, c);
    // Enter on the toggle button flips the active expression directly, the same as a click routed
    // through actionPerformed.
    t_toggle_button.addKeyListener (new KeyAdapter ()
      {
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_ENTER)
            simulateToggle();
        }
      }
    );
    c.gridx = 2;
    c.gridwidth = GridBagConstraints.REMAINDER;
    t_button_panel.add (t_help_button, c);
    t_help_button.addKeyListener (new KeyAdapter ()
      {
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_ENTER)
            helpButtonClicked();
        }
      }
    );

    // The button strip row gets all the weight and is anchored to the south, so any extra height
    // goes above the strip and the buttons stay at the bottom of the pane.
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTH;
    c.insets = new Insets (10,2,0,2);
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridx = 0;
    c.gridy = 5;
    c.gridwidth = 4;
    toggle_pane.add (t_button_panel, c);

    // Card name used by refreshData when the element is a toggle.
    add (toggle_pane, "toggle");
    // The dialog handles its own item, text and action events. actionPerformed recognises Help by
    // its command and tells the other buttons apart by their source.
    t_checkbox1.addItemListener (this);
    t_checkbox2.addItemListener (this);
    t_cue_text1.addTextListener (this);
    t_cue_text2.addTextListener (this);
    t_ok_button.addActionListener (this);
    t_toggle_button.addActionListener (this);
    t_help_button.addActionListener (this);
  }


  /**
   * Builds up the UI for the mouseover panel.
   */
  private void initMouseover() {
    // Rows hold the cue label and field, then the foreground color, then the background color,
    // with the button strip in row 3.
    mouseover_pane.setLayout (new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    // The 15-pixel top inset applies only to the first row and is reduced to 3 before the color
    // rows are added.
    c.insets = new Insets (15,2,3,2);
    c.weightx = 0;
    c.weighty = 0;
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.WEST;
    mouseover_pane.add (m_cue_label, c);
    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    mouseover_pane.add (m_cue_text, c);
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets (3,2,3,2);
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.WEST;
    mouseover_pane.add (m_color_label, c);
    // Color fields sit in column 2 after labels that span two columns. Fill is NONE here, so these
    // fields keep their 12-column preferred width instead of stretching.
    c.gridx = 2;
    c.gridy = 1;
    c.gridwidth = 1;
    mouseover_pane.add (m_color_text, c);
    c.gridx = 0;
    c.gridy = 2;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.WEST;
    mouseover_pane.add (m_background_label, c);
    c.gridx = 2;
    c.gridy = 2;
    c.gridwidth = 1;
    mouseover_pane.add (m_background_text, c);

    m_button_panel.setLayout (new GridBagLayout());
    c.insets = new Insets (1,3,5,3);
    c.gridx = 0;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.NONE;
    m_button_panel.add (m_ok_button, c);
    m_ok_button.addKeyListener (new KeyAdapter ()
      {
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_ENTER)
            apply();
        }
      }
    );
    c.gridx = 1;
    c.gridwidth = GridBagConstraints.RELATIVE;
    m_button_panel.add (m_simulate_button, c);
    m_simulate_button.addKeyListener (new KeyAdapter ()
      {
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_ENTER)
            simulateMouseover();
        }
      }
    );
    c.gridx = 2;
    c.gridwidth = GridBagConstraints.REMAINDER;
    m_button_panel.add (m_help_button, c);
    m_help_button.addKeyListener (new KeyAdapter ()
      {
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_ENTER)
            helpButtonClicked();
        }
      }
    );

    // As in the toggle pane, the bottom row takes all the extra space, keeping the fields at the
    // top.
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridx = 0;
    c.gridy = 3;
    c.gridwidth = 3;
    c.anchor = GridBagConstraints.SOUTH;
    mouseover_pane.add (m_button_panel, c);
    // Card name used by refreshData for mouseover elements.
    add (mouseover_pane, "mouseover");
    // Only the cue field has a text listener, so typing a cue updates the status line during a
    // preview. Color edits take effect only when simulate or OK is pressed.
    m_cue_text.addTextListener (this);
    m_ok_button.addActionListener (this);
    m_simulate_button.addActionListener (this);
    m_help_button.addActionListener (this);
  }


  /**
   * Builds up the UI for the link panel.
   */
  private void initLink() {
    // Rows hold the URL, cue, foreground color and background color, with the button strip in row
    // 4. The same layout pattern as the mouseover pane is used, plus the URL row.
    link_pane.setLayout (new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets (10,2,2,2);
    c.weightx = 0;
    c.weighty = 0;
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.WEST;
    link_pane.add (l_url_label, c);
    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    link_pane.add (l_url_text, c);
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets (2,2,2,2);
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.WEST;
    link_pane.add (l_cue_label, c);
    c.gridx = 1;
    c.gridy = 1;
    c.gridwidth = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    link_pane.add (l_cue_text, c);
    c.fill = GridBagConstraints.NONE;
    c.gridx = 0;
    c.gridy = 2;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.WEST;
    link_pane.add (l_color_label, c);
    c.gridx = 2;
    c.gridy = 2;
    c.gridwidth = 1;
    link_pane.add (l_color_text, c);
    c.gridx = 0;
    c.gridy = 3;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.WEST;
    link_pane.add (l_background_label, c);
    c.gridx = 2;
    c.gridy = 3;
    c.gridwidth = 1;
    link_pane.add (l_background_text, c);

    l_button_panel.setLayout (new GridBagLayout());
    c.insets = new Insets (1,3,5,3);
    c.gridx = 0;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.NONE;
    l_button_panel.add (l_ok_button, c);
    l_ok_button.addKeyListener (new KeyAdapter ()
      {
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_ENTER)
            apply();
        }
      }
    );
    c.gridx = 1;
    c.gridwidth = GridBagConstraints.RELATIVE;
    l_button_panel.add (l_simulate_button, c);
    l_simulate_button.addKeyListener (new KeyAdapter ()
      {
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_ENTER)
            simulateLink();
        }
      }
    );
    c.gridx = 2;
    c.gridwidth = GridBagConstraints.REMAINDER;
    l_button_panel.add (l_help_button, c);
    l_help_button.addKeyListener (new KeyAdapter ()
      {
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_ENTER)
            helpButtonClicked();
        }
      }
    );

    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridx = 0;
    c.gridy = 4;
    c.gridwidth = 3;
    c.anchor = GridBagConstraints.SOUTH;
    link_pane.add (l_button_panel, c);
    // This single card is shown for link, statusline and highlight elements alike; updateLink
    // disables whatever the current kind cannot store.
    add (link_pane, "link");

    // As in the mouseover pane, only the cue field reports text changes.
    l_cue_text.addTextListener (this);
    l_ok_button.addActionListener (this);
    l_simulate_button.addActionListener (this);
    l_help_button.addActionListener (this);
  }


  /**
   * Refreshes the UI based on properties of the selected MathML
   * element (an MAction).
   */
  @Override
  public void refreshData() {
    // Without an element there is nothing to show, and the panes keep their previous contents.
    if (myAction == null)
      return;
    // Resetting here keeps the previous element's shape from carrying over when this element is a
    // toggle, a mouseover or an unlisted nesting.
    kind = -1;

    switch (type) {
      case TOGGLE:
        cl.show (this, "toggle");
        setTitle ("Toggle Action Properties");
        // Each cue field is overwritten only when the attribute exists and differs from the
        // current text; a missing attribute leaves the old text in place.
        String ctext = myAction.getAttributeByKey (
          (short) 70);
        if ( (ctext != null) && !ctext.equals (t_cue_text1.getText()))
          t_cue_text1.setText (ctext);
        ctext = myAction.getAttributeByKey ((short) 71);
        if ( (ctext != null) && !ctext.equals (t_cue_text2.getText()))
          t_cue_text2.setText (ctext);
        // An active_toggle of 0 marks the first expression as active; the status line then echoes
        // that expression's cue, otherwise the second one.
        if (myAction.active_toggle == 0) {
          t_active_label1.setText (">>>");
          t_active_label2.setText ("   ");
          editorPanel.setPromptString ("toggle statusline cue: " +
            t_cue_text1.getText());
        } else {
          t_active_label1.setText ("   ");
          t_active_label2.setText (">>>");
          editorPanel.setPromptString ("toggle statusline cue: " +
            t_cue_text2.getText());
        }
        // Selecting one checkbox of the group deselects the other, so this single call sets both.
        if (myAction.getEditMode())
          t_checkbox1.setState (true);
        else
          t_checkbox2.setState (true);
        break;

      case MOUSEOVER:
        cl.show (this, "mouseover");
        setTitle ("Mouseover Action Properties");
        // The mouseover fields are overwritten on every refresh, and the prompt is cleared because
        // no preview is running yet.
        m_cue_text.setText (myAction.getAttributeByKey (
          (short) 70));
        m_color_text.setText (myAction.getAttributeByKey (
          (short) 68));
        m_background_text.setText (myAction.getAttributeByKey (
          (short) 69));
        editorPanel.setPromptString ("");
        break;

      case LINK:
        cl.show (this, "link");
        editorPanel.setPromptString ("");
        // Recomputed on every refresh; only the plain-link branch below can set it back to true.
        oldStyle = false;
        // The link wraps another action. That child's key-46 string decides which element the cue
        // and color fields come from.
        if (myAction.getChild (0) instanceof MAction) {
          setTitle ("Nested Action Properties");
          level1 = (MAction)myAction.getChild (0);
          String actionType = level1.getAttributeByKey (
            (short) 46);
          // Two nested levels. For example, link > statusline > highlight gives
          // LINK_STATUSLINE_HIGHLIGHT: the URL comes from myAction, the cue from level1, and both
          // colors from level2.
          if (level1.getChild (0) instanceof MAction) {
            level2 = (MAction)level1.getChild (0);
            String actionType2 = level2.getAttributeByKey (
              (short) 46);
            if (actionType.equals ("statusline") && actionType2.equals ("highlight")) {
              kind = LINK_STATUSLINE_HIGHLIGHT;
              l_url_text.setText (myAction.getAttributeByKey (
                (short) 72));
              l_cue_text.setText (level1.getAttributeByKey (
          (short) 70));
              l_color_text.setText (level2.getAttributeByKey (
          (short) 68));
              l_background_text.setText (level2.getAttributeByKey (
          (short) 69));
            } else if (actionType.equals ("highlight") && actionType2.equals ("statusline")) {
              kind = LINK_HIGHLIGHT_STATUSLINE;
              l_url_text.setText (myAction.getAttributeByKey (
          (short) 72));
              l_color_text.setText (level1.getAttributeByKey (
          (short) 68));
              l_background_text.setText (level1.getAttributeByKey (
          (short) 69));
              l_cue_text.setText (level2.getAttributeByKey (
          (short) 70));
            }
          } else {
            if (actionType.equals ("highlight")) {
              kind = LINK_HIGHLIGHT;
              l_url_text.setText (myAction.getAttributeByKey (
                (short) 72));
              l_color_text.setText (level1.getAttributeByKey (
          (short) 68));
              l_background_text.setText (level1.getAttributeByKey (
          (short) 69));
              l_cue_text.setText ("");
            } else if (actionType.equals ("statusline")) {
              kind = LINK_STATUSLINE;
              l_url_text.setText (myAction.getAttributeByKey (
                (short) 72));
              l_cue_text.setText (level1.getAttributeByKey (
          (short) 70));
              l_color_text.setText ("");
              l_background_text.setText ("");
            }
          }
        } else {
          // old style link: cue and colors set directly on the link
          kind = LINK_ONLY;
          setTitle ("Link Action Properties");
          l_url_text.setText (myAction.getAttributeByKey (
            (short) 72));
          // Uses getExplicitAttribute, unlike the other reads. A non-null result for any of keys
          // 70, 68 or 69 sets oldStyle and shows the value; absent keys clear their field.
          if (myAction.getExplicitAttribute ((short) 70)
              != null) {
            oldStyle = true;
            l_cue_text.setText (myAction.getExplicitAttribute (
              (short) 70));
          } else
            l_cue_text.setText ("");

          if (myAction.getExplicitAttribute ((short) 68)
              != null) {
            oldStyle = true;
            l_color_text.setText (myAction.getExplicitAttribute (
              (short) 68));
          } else
            l_color_text.setText ("");

          if (myAction.getExplicitAttribute ((short) 69)
              != null) {
            oldStyle = true;
            l_background_text.setText (myAction.getExplicitAttribute (
              (short) 69));
          } else
            l_background_text.setText ("");
        }
        // Runs after kind and oldStyle are final, because both decide which fields are enabled.
        updateLink();
        break;

      // For a statusline element the cue always comes from myAction itself. For example,
      // statusline > link > highlight gives STATUSLINE_LINK_HIGHLIGHT: the URL comes from level1
      // and the colors from level2.
      case STATUSLINE:
        cl.show (this, "link");
        editorPanel.setPromptString ("");

        if (myAction.getChild (0) instanceof MAction) {
          setTitle ("Nested Action Properties");
          level1 = (MAction)myAction.getChild (0);

          String actionType = level1.getAttributeByKey (
            (short) 46);
          if (level1.getChild (0) instanceof MAction) {
            level2 = (MAction)level1.getChild (0);
            String actionType2 = level2.getAttributeByKey (
              (short) 46);
            if (actionType.equals ("highlight") && actionType2.equals ("link")) {
              kind = STATUSLINE_HIGHLIGHT_LINK;
              l_cue_text.setText (myAction.getAttributeByKey (
                (short) 70));
              l_color_text.setText (level1.getAttributeByKey (
          (short) 68));
              l_background_text.setText (level1.getAttributeByKey (
          (short) 69));
              l_url_text.setText (level2.getAttributeByKey (
          (short) 72));
            } else if (actionType.equals ("link") && actionType2.equals ("highlight")) {
              kind = STATUSLINE_LINK_HIGHLIGHT;
              l_cue_text.setText (myAction.getAttributeByKey (
          (short) 70));
              l_url_text.setText (level1.getAttributeByKey (
          (short) 72));
              l_color_text.setText (level2.getAttributeByKey (
          (short) 68));
              l_background_text.setText (level2.getAttributeByKey (
          (short) 69));
            }
          } else {
            if (actionType.equals ("link")) {
              kind = STATUSLINE_LINK;
              l_cue_text.setText (myAction.getAttributeByKey (
                (short) 70));
              l_url_text.setText (level1.getAttributeByKey (
          (short) 72));
              l_color_text.setText ("");
              l_background_text.setText ("");
            } else if (actionType.equals ("highlight")) {
              kind = STATUSLINE_HIGHLIGHT;
              l_cue_text.setText (myAction.getAttributeByKey (
                (short) 70));
              l_color_text.setText (level1.getAttributeByKey (
          (short) 68));
              l_background_text.setText (level1.getAttributeByKey (
          (short) 69));
              l_url_text.setText ("");
            }
          }
        } else {
          // A plain statusline action: only the cue is shown, and the other three fields are
          // blanked so nothing remains from a previous element.
          kind = STATUSLINE_ONLY;
          setTitle ("Statusline Action Properties");
          l_cue_text.setText (myAction.getAttributeByKey (
            (short) 70));
          l_url_text.setText ("");
          l_color_text.setText ("");
          l_background_text.setText ("");
        }
        updateLink();
        break;

      // For a highlight element both colors always come from myAction. For example, highlight >
      // statusline > link gives HIGHLIGHT_STATUSLINE_LINK: the cue comes from level1 and the URL
      // from level2.
      case HIGHLIGHT:
        cl.show (this, "link");
        editorPanel.setPromptString ("");

        if (myAction.getChild (0) instanceof MAction) {
          setTitle ("Nested Action Properties");
          level1 = (MAction)myAction.getChild (0);

          String actionType = level1.getAttributeByKey (
            (short) 46);
          if (level1.getChild (0) instanceof MAction) {
            level2 = (MAction)level1.getChild (0);
            String actionType2 = level2.getAttributeByKey (
              (short) 46);
            if (actionType.equals ("statusline") && actionType2.equals ("link")) {
              kind = HIGHLIGHT_STATUSLINE_LINK;
              l_color_text.setText (myAction.getAttributeByKey (
                (short) 68));
              l_background_text.setText (myAction.getAttributeByKey (
                (short) 69));
              l_cue_text.setText (level1.getAttributeByKey (
          (short) 70));
              l_url_text.setText (level2.getAttributeByKey (
          (short) 72));
            } else if (actionType.equals ("link") && actionType2.equals ("statusline")) {
              kind = HIGHLIGHT_LINK_STATUSLINE;
              l_color_text.setText (myAction.getAttributeByKey (
                (short) 68));
              l_background_text.setText (myAction.getAttributeByKey (
                (short) 69));
              l_url_text.setText (level1.getAttributeByKey (
          (short) 72));
              l_cue_text.setText (level2.getAttributeByKey (
          (short) 70));
            }
          } else {
            if (actionType.equals ("link")) {
              kind = HIGHLIGHT_LINK;
              l_color_text.setText (myAction.getAttributeByKey (
                (short) 68));
              l_background_text.setText (myAction.getAttributeByKey (
                (short) 69));
              l_url_text.setText (level1.getAttributeByKey (
          (short) 72));
              l_cue_text.setText ("");
            } else if (actionType.equals ("statusline")) {
              kind = HIGHLIGHT_STATUSLINE;
              l_color_text.setText (myAction.getAttributeByKey (
                (short) 68));
              l_background_text.setText (myAction.getAttributeByKey (
                (short) 69));
              l_cue_text.setText (level1.getAttributeByKey (
          (short) 70));
              l_url_text.setText ("");
            }
          }
        } else {
          // A plain highlight action: only the two colors are shown, and the cue and URL fields
          // are blanked.
          kind = HIGHLIGHT_ONLY;
          setTitle ("Highlight Action Properties");
          l_color_text.setText (myAction.getAttributeByKey (
            (short) 68));
          l_background_text.setText (myAction.getAttributeByKey (
            (short) 69));
          l_cue_text.setText ("");
          l_url_text.setText ("");
        }
        updateLink();
        break;

      default:
    }
  }


  /**
   * Called when text is changed in one of the text fields.
   * The statusline cue must be displayed in the statusline.
   */
  @Override
  public void textValueChanged (TextEvent e) {
    // Echoes a typed cue to the editor's status line, but only where it is currently visible.
    if (myAction == null)
      return;

    // A toggle cue is echoed only while its expression is the active one, so editing the inactive
    // cue leaves the prompt unchanged.
    if (e.getSource() == t_cue_text1) {
      if (myAction.active_toggle == 0)
        editorPanel.setPromptString ("toggle statusline cue: " + t_cue_text1.getText());
    } else if (e.getSource() == t_cue_text2) {
      if (myAction.active_toggle == 1)
        editorPanel.setPromptString ("toggle statusline cue: " + t_cue_text2.getText());
    } else if (e.getSource() == m_cue_text) {
      // Mouseover and link cues are echoed only while their preview runs, matching what the
      // simulate methods show.
      if (mouseoverSimOn)
        editorPanel.setPromptString ("mouseover statusline cue: " + m_cue_text.getText());
    } else {
      if (e.getSource() == l_cue_text) {
        if (linkSimOn)
          editorPanel.setPromptString ("link statusline cue: " + l_cue_text.getText());
      }
    }
  }


  /**
   *  Called when one of the buttons is clicked.
   */
  @Override
  public void actionPerformed (ActionEvent e) {
    if (myAction == null)
      return;

    // An AWT Button's action command defaults to its label, so this one check covers the Help
    // buttons of all three panes.
    if (e.getActionCommand().equals ("Help")) {
      helpButtonClicked();
      return;
    }

    // process buttons
    switch (type) {
      // Each pane has only OK, simulate and Help buttons. Once Help is excluded, any source other
      // than OK is that pane's simulate button.
      case TOGGLE:
        if (e.getSource() == t_ok_button) // apply & hide
          applyToggle();
        else // simulate
          simulateToggle();
        break;

      case MOUSEOVER:
        if (e.getSource() == m_ok_button) // apply & hide
          applyMouseover();
        else // simulate
          simulateMouseover();
        break;

      case LINK:
        if (e.getSource() == l_ok_button) // apply & hide
          applyLink();
        else // simulate
          simulateLink();
        break;

      // Statusline and highlight elements use the shared pane's buttons, so they preview through
      // simulateLink as well.
      case STATUSLINE:
        if (e.getSource() == l_ok_button) // apply & hide
          applyStatusline();
        else // simulate
          simulateLink();
        break;

      case HIGHLIGHT:
        if (e.getSource() == l_ok_button) // apply & hide
          applyHighlight();
        else // simulate
          simulateLink();
        break;

      default:
    }
  }


  /**
   * Called when check box state is changed (edit mode<->normal mode).
   */
  @Override
  public void itemStateChanged (ItemEvent e) {
    // True keeps both expressions shown in edit mode. The cursor is then placed on the action's
    // active child, the selection is cleared, and the editor is repainted and given focus back.
    myAction.setEditMode (t_checkbox1.getState());
    EEquation eq = (EEquation)editorPanel.getMathMLDocument();
    eq.getECursor().setBox (myAction.getActiveChild());
    eq.getECursor().tunnel();
    editorPanel.clearSelection();
    editorPanel.repaintAll();
    editorPanel.renewFocus();
  }


  /**
   * Should be called before the dialog is shown or refreshed. The properties
   * of the parameter element will be assigned to the UI elements.
   */
  @Override
  public void updateProperties (SelectionAttributes sa) {
    // The stored attributes are kept in the inherited sAttribs. The element is picked from
    // actionContainer first, then from top if that is an MAction; otherwise the currently edited
    // element is kept.
    sAttribs = sa;
    MAction action = myAction;
    if (sAttribs.actionContainer != null)
      action = (MAction)sAttribs.actionContainer;
    else if (sAttribs.top instanceof MAction)
      action = (MAction)sAttribs.top;

    updateProperties (action);
  }


  /**
   * Should be called before the dialog is shown or refreshed. The properties
   * of the parameter element will be assigned to the UI elements.
   */
  public void updateProperties (MAction action) {
    // The preview must end before myAction and type change, so that returnToNormalView removes
    // attributes 80 and 81 from the element that received them, using that element's type.
    if (action != myAction)
      returnToNormalView();
    myAction = action;
    if (myAction != null) {
      // Calling equals on the literal makes a null attribute fall through to -1, just like any
      // unknown string.
      String s = myAction.getAttributeByKey ((short) 46);
      if ("toggle".equals (s)) {
        type = TOGGLE;
      }
      else if ("highlight".equals (s)) {
        type = HIGHLIGHT;
      }
      else if ("statusline".equals (s)) {
        type = STATUSLINE;
      }
      else if ("mouseover".equals (s)) {
        type = MOUSEOVER;
      }
      else if ("link".equals (s)) {
        type = LINK;
      }
      else {
        type = -1;
      }
      // Runs only for a non-null element; a null action leaves myAction null and the fields
      // showing their old values.
      refreshData();
    }
  }


  //
  // apply & co
  //


  /**
   * Applies the element properties of the selected MathML element.
   */
  protected void apply() {
    // Entry point for the Enter key on any OK button; it dispatches on type the same way
    // actionPerformed does for clicks.
    switch (type) {
      case TOGGLE:
        applyToggle();
        break;

      case MOUSEOVER:
        applyMouseover();
        break;

      case LINK:
        applyLink();
        break;

      case STATUSLINE:
        applyStatusline();
        break;

      case HIGHLIGHT:
        applyHighlight();
        break;

      default:
    }
  }

  /**
   * Ends a running mouseover simulation and restores the normal view.
   */
  protected void returnToNormalView() {
    // Stops only a preview that is actually running. Link, statusline and highlight share
    // linkSimOn, because they share one pane and one simulate button.
    if (myAction == null)
      return;

    switch (type) {
      case MOUSEOVER:
        if (mouseoverSimOn) {
          myAction.attributeEnvironment.removeAttribute ((short) 80);
          myAction.attributeEnvironment.removeAttribute ((short) 81);
          editorPanel.repaintEquation();
          editorPanel.setPromptString ("");
          mouseoverSimOn = false;
          m_simulate_button.setLabel ("Simulate mouseover");
        }
        break;

      case LINK:
      case STATUSLINE:
      case HIGHLIGHT:
        if (linkSimOn) {
          myAction.attributeEnvironment.removeAttribute ((short) 80);
          myAction.attributeEnvironment.removeAttribute ((short) 81);
          editorPanel.repaintEquation();
          editorPanel.setPromptString ("");
          linkSimOn = false;
          l_simulate_button.setLabel ("Simulate mouseover");
        }
        break;

      default:
    }
  }


  /**
   * Enables/disables UI-elements of the link dialog.
   */
  private void updateLink() {
    // Enables exactly the fields for which the current kind has an element to write into, which
    // matches what the apply methods store. The simulate button is enabled exactly when the color
    // fields are, since a preview applies only the two colors. For kind -1 the previous enabled
    // states stay as they were.
    switch (kind) {
      case LINK_ONLY:
        // An old-style link holds every value itself, so all fields are editable. A plain link
        // without them stores only the URL.
        if (oldStyle) {
          l_cue_label.setEnabled (true);
          l_cue_text.setEnabled (true);
          l_url_label.setEnabled (true);
          l_url_text.setEnabled (true);
          l_color_label.setEnabled (true);
          l_color_text.setEnabled (true);
          l_background_label.setEnabled (true);
          l_background_text.setEnabled (true);
          l_simulate_button.setEnabled (true);
        } else {
          l_cue_label.setEnabled (false);
          l_cue_text.setEnabled (false);
          l_url_label.setEnabled (true);
          l_url_text.setEnabled (true);
          l_color_label.setEnabled (false);
          l_color_text.setEnabled (false);
          l_background_label.setEnabled (false);
          l_background_text.setEnabled (false);
          l_simulate_button.setEnabled (false);
        }
        break;

      case LINK_STATUSLINE:
        l_cue_label.setEnabled (true);
        l_cue_text.setEnabled (true);
        l_url_label.setEnabled (true);
        l_url_text.setEnabled (true);
        l_color_label.setEnabled (false);
        l_color_text.setEnabled (false);
        l_background_label.setEnabled (false);
        l_background_text.setEnabled (false);
        l_simulate_button.setEnabled (false);
        break;

      case LINK_HIGHLIGHT:
        l_cue_label.setEnabled (false);
        l_cue_text.setEnabled (false);
        l_url_label.setEnabled (true);
        l_url_text.setEnabled (true);
        l_color_label.setEnabled (true);
        l_color_text.setEnabled (true);
        l_background_label.setEnabled (true);
        l_background_text.setEnabled (true);
        l_simulate_button.setEnabled (true);
        break;

      case LINK_HIGHLIGHT_STATUSLINE:
      case LINK_STATUSLINE_HIGHLIGHT:
      case HIGHLIGHT_LINK_STATUSLINE:
      case HIGHLIGHT_STATUSLINE_LINK:
      case STATUSLINE_HIGHLIGHT_LINK:
      case STATUSLINE_LINK_HIGHLIGHT:
        l_cue_label.setEnabled (true);
        l_cue_text.setEnabled (true);
        l_url_label.setEnabled (true);
        l_url_text.setEnabled (true);
        l_color_label.setEnabled (true);
        l_color_text.setEnabled (true);
        l_background_label.setEnabled (true);
        l_background_text.setEnabled (true);
        l_simulate_button.setEnabled (true);
        break;

      case STATUSLINE_ONLY:
        l_cue_label.setEnabled (true);
        l_cue_text.setEnabled (true);
        l_url_label.setEnabled (false);
        l_url_text.setEnabled (false);
        l_color_label.setEnabled (false);
        l_color_text.setEnabled (false);
        l_background_label.setEnabled (false);
        l_background_text.setEnabled (false);
        l_simulate_button.setEnabled (false);
        break;

      case STATUSLINE_LINK:
        l_cue_label.setEnabled (true);
        l_cue_text.setEnabled (true);
        l_url_label.setEnabled (true);
        l_url_text.setEnabled (true);
        l_color_label.setEnabled (false);
        l_color_text.setEnabled (false);
        l_background_label.setEnabled (false);
        l_background_text.setEnabled (false);
        l_simulate_button.setEnabled (false);
        break;

      case STATUSLINE_HIGHLIGHT:
      case HIGHLIGHT_STATUSLINE:
        l_cue_label.setEnabled (true);
        l_cue_text.setEnabled (true);
        l_url_label.setEnabled (false);
        l_url_text.setEnabled (false);
        l_color_label.setEnabled (true);
        l_color_text.setEnabled (true);
        l_background_label.setEnabled (true);
        l_background_text.setEnabled (true);
        l_simulate_button.setEnabled (true);
        break;

      case HIGHLIGHT_ONLY:
        l_cue_label.setEnabled (false);
        l_cue_text.setEnabled (false);
        l_url_label.setEnabled (false);
        l_url_text.setEnabled (false);
        l_color_label.setEnabled (true);
        l_color_text.setEnabled (true);
        l_background_label.setEnabled (true);
        l_background_text.setEnabled (true);
        l_simulate_button.setEnabled (true);
        break;

      case HIGHLIGHT_LINK:
        l_cue_label.setEnabled (false);
        l_cue_text.setEnabled (false);
        l_url_label.setEnabled (true);
        l_url_text.setEnabled (true);
        l_color_label.setEnabled (true);
        l_color_text.setEnabled (true);
        l_background_label.setEnabled (true);
        l_background_text.setEnabled (true);
        l_simulate_button.setEnabled (true);
        break;

      default:
    }
  }


  /**
   * Called when the apply button is pressed in the toggle-dialog.
   */
  private void applyToggle() {
    // An empty field removes the key instead of storing an empty string; this is the only apply
    // method that removes attributes.
    String value = t_cue_text1.getText();
    if (value == null || value.length() == 0)
      myAction.removeAttributeByKey ((short) 70);
    else
      myAction.setAttributeByKey ((short) 70, t_cue_text1.getText());

    value = t_cue_text2.getText();
    if (value == null || value.length() == 0)
      myAction.removeAttributeByKey ((short) 71);
    else
      myAction.setAttributeByKey ((short) 71, t_cue_text2.getText());
    // The toggle pane has no color preview, so no returnToNormalView call is needed here.
    hide();
  }


  /**
   * Called when the simulate button is pressed in the toggle-dialog.
   */
  final void simulateToggle() {
    // The selection is cleared before toggling. The markers and prompt then follow the
    // active_toggle value read after toggle(), and the cursor moves to the child at that index.
    editorPanel.clearSelection();
    myAction.toggle();
    if (myAction.active_toggle == 0) {
      t_active_label1.setText (">>>");
      t_active_label2.setText ("   ");
      editorPanel.setPromptString ("toggle statusline cue: " + t_cue_text1.getText());
    } else {
      t_active_label1.setText ("   ");
      t_active_label2.setText (">>>");
      editorPanel.setPromptString ("toggle statusline cue: " + t_cue_text2.getText());
    }
    EEquation eq = (EEquation)editorPanel.getMathMLDocument();
    eq.getECursor().setBox (myAction.getChild (myAction.active_toggle));
    eq.getECursor().tunnel();
    editorPanel.repaintAll();
  }


  /**
   * Called when the apply button is pressed in the mouseover-dialog.
   */
  private void applyMouseover() {
    // All three values are written even when a field is empty, so an empty field stores an empty
    // string rather than removing the key.
    myAction.setAttributeByKey ((short) 70, m_cue_text.getText());
    myAction.setAttributeByKey ((short) 68, m_color_text.getText());
    myAction.setAttributeByKey ((short) 69, m_background_text.getText());
    // hide comes before returnToNormalView; type is still MOUSEOVER at this point, so the running
    // preview is removed from the same element that was just updated.
    hide();
    returnToNormalView();
  }


  /**
   * Called when the simulate button is pressed in the mouseover-dialog.
   */
  final void simulateMouseover() {
    editorPanel.clearSelection();
    // Works as an on/off switch. Turning it on copies the current color texts into environment
    // keys 80 and 81 and changes the button label. Later edits to the color fields are not shown
    // until the preview is turned off and on again.
    if (!mouseoverSimOn) {
      myAction.attributeEnvironment.setAttribute ((short) 80,
        m_color_text.getText());
      myAction.attributeEnvironment.setAttribute ((short) 81,
        m_background_text.getText());
      editorPanel.repaintEquation();
      editorPanel.setPromptString ("mouseover statusline cue: " + m_cue_text.getText());
      mouseoverSimOn = true;
      m_simulate_button.setLabel ("Return to normal view");
    } else {
      // Mirrors the mouseover branch of returnToNormalView.
      myAction.attributeEnvironment.removeAttribute ((short) 80);
      myAction.attributeEnvironment.removeAttribute ((short) 81);
      editorPanel.repaintEquation();
      editorPanel.setPromptString ("");
      mouseoverSimOn = false;
      m_simulate_button.setLabel ("Simulate mouseover");
    }
  }


  /**
   * Called when the apply button is pressed in the link-dialog.
   */
  private void applyLink() {
    // old style link: all attributes go to the link itself
    if (oldStyle) {
      // For an old-style link all four values go onto the link element itself, regardless of kind.
      myAction.setAttributeByKey ((short) 70, l_cue_text.getText());
      myAction.setAttributeByKey ((short) 72, l_url_text.getText());
      myAction.setAttributeByKey ((short) 68, l_color_text.getText());
      myAction.setAttributeByKey ((short) 69, l_background_text.getText());
    } else {
      // Only the LINK_* shapes are handled here. For example, LINK_HIGHLIGHT_STATUSLINE writes the
      // URL to myAction, the colors to level1, and the cue to level2 through setStatuslineCue.
      switch (kind) {
        case LINK_ONLY:
          myAction.setAttributeByKey ((short) 72, l_url_text.getText());
          break;

        case LINK_STATUSLINE:
          myAction.setAttributeByKey ((short) 72, l_url_text.getText());
          level1.setStatuslineCue (l_cue_text.getText());
          break;

        case LINK_HIGHLIGHT:
          myAction.setAttributeByKey ((short) 72, l_url_text.getText());
          level1.setAttributeByKey ((short) 68, l_color_text.getText());
          level1.setAttributeByKey ((short) 69, l_background_text.getText());
          break;

        case LINK_HIGHLIGHT_STATUSLINE:
          myAction.setAttributeByKey ((short) 72, l_url_text.getText());
          level1.setAttributeByKey ((short) 68, l_color_text.getText());
          level1.setAttributeByKey ((short) 69, l_background_text.getText());
          level2.setStatuslineCue (l_cue_text.getText());
          break;

        case LINK_STATUSLINE_HIGHLIGHT:
          myAction.setAttributeByKey ((short) 72, l_url_text.getText());
          level1.setStatuslineCue (l_cue_text.getText());
          level2.setAttributeByKey ((short) 68, l_color_text.getText());
          level2.setAttributeByKey ((short) 69, l_background_text.getText());
          break;

        default:
      }
    }
    hide();
    returnToNormalView();
  }


  /**
   * Called when the simulate button is pressed in the link-dialog.
   */
  final void simulateLink() {
    editorPanel.clearSelection();
    // Same switch as simulateMouseover, but the cue is echoed only when its field is enabled. For
    // HIGHLIGHT_ONLY, for example, the cue field is disabled and the prompt is left unchanged.
    if (!linkSimOn) {
      myAction.attributeEnvironment.setAttribute ((short) 80,
        l_color_text.getText());
      myAction.attributeEnvironment.setAttribute ((short) 81,
        l_background_text.getText());
      editorPanel.repaintEquation();
      if (l_cue_text.isEnabled())
        editorPanel.setPromptString ("link statusline cue: " + l_cue_text.getText());
      linkSimOn = true;
      l_simulate_button.setLabel ("Return to normal view");
    } else {
      myAction.attributeEnvironment.removeAttribute ((short) 80);
      myAction.attributeEnvironment.removeAttribute ((short) 81);
      editorPanel.repaintEquation();
      editorPanel.setPromptString ("");
      linkSimOn = false;
      l_simulate_button.setLabel ("Simulate mouseover");
    }
  }


  /**
   * Called when the apply button is pressed in the statusline-dialog.
   */
  private void applyStatusline() {
    // The cue always goes onto myAction; URL and colors go to level1 or level2 depending on
    // nesting order. STATUSLINE_LINK, for example, writes the cue to myAction and the URL to
    // level1.
    switch (kind) {
      case STATUSLINE_HIGHLIGHT_LINK:
        myAction.setStatuslineCue (l_cue_text.getText());
        level1.setAttributeByKey ((short) 68, l_color_text.getText());
        level1.setAttributeByKey ((short) 69, l_background_text.getText());
        level2.setAttributeByKey ((short) 72, l_url_text.getText());
        break;

      case STATUSLINE_LINK_HIGHLIGHT:
        myAction.setStatuslineCue (l_cue_text.getText());
        level1.setAttributeByKey ((short) 72, l_url_text.getText());
        level2.setAttributeByKey ((short) 68, l_color_text.getText());
        level2.setAttributeByKey ((short) 69, l_background_text.getText());
        break;

      case STATUSLINE_LINK:
        myAction.setStatuslineCue (l_cue_text.getText());
        level1.setAttributeByKey ((short) 72, l_url_text.getText());
        break;

      case STATUSLINE_HIGHLIGHT:
        myAction.setStatuslineCue (l_cue_text.getText());
        level1.setAttributeByKey ((short) 68, l_color_text.getText());
        level1.setAttributeByKey ((short) 69, l_background_text.getText());
        break;

      case STATUSLINE_ONLY:
        myAction.setStatuslineCue (l_cue_text.getText());
        break;

      default:
    }
    hide();
    returnToNormalView();
  }


  /**
   * Called when the apply button is pressed in the highlight-dialog.
   */
  private void applyHighlight() {
    // The colors always go onto myAction; the URL and cue go to level1 or level2.
    // HIGHLIGHT_LINK_STATUSLINE, for example, sends the URL to level1 and the cue to level2.
    switch (kind) {
      case HIGHLIGHT_LINK_STATUSLINE:
        myAction.setAttributeByKey ((short) 68, l_color_text.getText());
        myAction.setAttributeByKey ((short) 69, l_background_text.getText());
        level1.setAttributeByKey ((short) 72, l_url_text.getText());
        level2.setStatuslineCue (l_cue_text.getText());
        break;

      case HIGHLIGHT_STATUSLINE_LINK:
        myAction.setAttributeByKey ((short) 68, l_color_text.getText());
        myAction.setAttributeByKey ((short) 69, l_background_text.getText());
        level1.setStatuslineCue (l_cue_text.getText());
        level2.setAttributeByKey ((short) 72, l_url_text.getText());
        break;

      case HIGHLIGHT_STATUSLINE:
        myAction.setAttributeByKey ((short) 68, l_color_text.getText());
        myAction.setAttributeByKey ((short) 69, l_background_text.getText());
        level1.setStatuslineCue (l_cue_text.getText());
        break;

      case HIGHLIGHT_LINK:
        myAction.setAttributeByKey ((short) 68, l_color_text.getText());
        myAction.setAttributeByKey ((short) 69, l_background_text.getText());
        level1.setAttributeByKey ((short) 72, l_url_text.getText());
        break;

      case HIGHLIGHT_ONLY:
        myAction.setAttributeByKey ((short) 68, l_color_text.getText());
        myAction.setAttributeByKey ((short) 69, l_background_text.getText());
        break;

      default:
    }
    hide();
    returnToNormalView();
  }

  /**
   * Each call constructs a new HelpFrame for the "ActionProp" topic, using the window field
   * inherited from the superclass.
   */
  protected void helpButtonClicked() {
    new HelpFrame (window, this, "ActionProp");
  }
}
