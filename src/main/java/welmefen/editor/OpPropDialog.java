/*
 * Lets the user view and change the attributes of the operator boxes in the current selection.
 * updateProperties loads the controls from the selection's top box and shows a missing attribute
 * as "automatic", or as "infinity" and "1" in the two size fields. apply() validates the fields,
 * then writes every control to each box from getOp(), removing an attribute whenever its control
 * shows that default word. sAttribs, editorPanel, the buttons, valid and invalidInput are
 * inherited and are not declared here.
 */
package welmefen.editor;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Enumeration;

import welmefen.app.EditorPanel;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.schema.MO;

/**
 * Dialog for editing the attributes of operators.
 */


public class OpPropDialog extends PropertiesDialog {
  /**
   * Inner grid of label and control rows. It is added to the dialog above the button panel.
   */
  private Panel choices = new Panel();
  private Label formlabel = new Label("Form");
  /**
   * Every Choice here lists "automatic" first. Both apply() and updateProperties use that word to
   * mean the attribute is absent.
   */
  private Choice form = new Choice();
  private Label lspacelabel = new Label("Space to left of operator");
  private TextField lspace = new TextField(8);
  private Label rspacelabel = new Label("Space to right of operator");
  private TextField rspace = new TextField(8);
  private Label stretchylabel = new Label("Allow stretching");
  private Choice stretchy = new Choice();
  private Label symmetriclabel = new Label("Stretch symmetrically");
  private Choice symmetric = new Choice();
  private Label maxsizelabel = new Label("Max Size");
  /**
   * Free-text size fields. In apply() an empty max size becomes "infinity" and an empty min size
   * becomes "1".
   */
  private TextField maxsize = new TextField(8);
  private Label minsizelabel = new Label("Min Size");
  private TextField minsize = new TextField(8);
  private Label largeoplabel = new Label("Enlarge in display style");
  private Choice largeop = new Choice();
  private Label moveablelabel = new Label("Move limits to script positions in inline style");
  private Choice moveablelimits = new Choice();
  private Label accentlabel = new Label("Treat as an accent for positioning");
  private Choice accent = new Choice();


  /**
   * The Frame-owned and Dialog-owned constructors build the same layout. pack() runs after init so
   * the fixed, non-resizable size fits every row.
   */
  public OpPropDialog(EditorPanel ep, Frame owner) {
    super(ep,owner);
    init(ep.myColor, ep.myColorDark);
    pack();
    setResizable(false);
  }

  public OpPropDialog(EditorPanel ep, Dialog owner) {
    super(ep,owner);
    init(ep.myColor, ep.myColorDark);
    pack();
    setResizable(false);
  }

  private void init(Color myColor, Color myColorDark) {

    setTitle("Operator Properties");
    setBackground(myColorDark);
    setFont(UIConstants.DIALOG_FONT);

    // The item text must match the literal strings that apply() compares and updateProperties
    // selects, including "automatic".
    try {
      form.addItem("automatic");
      form.addItem("prefix");
      form.addItem("infix");
      form.addItem("postfix");
      stretchy.addItem("automatic");
      stretchy.addItem("true");
      stretchy.addItem("false");
      symmetric.addItem("automatic");
      symmetric.addItem("true");
      symmetric.addItem("false");
      largeop.addItem("automatic");
      largeop.addItem("true");
      largeop.addItem("false");
      moveablelimits.addItem("automatic");
      moveablelimits.addItem("true");
      moveablelimits.addItem("false");
      accent.addItem("automatic");
      accent.addItem("true");
      accent.addItem("false");
    }
    catch (NullPointerException npe) {
    }

    // This call replaces the dark background set above. Only buttonPanel keeps myColorDark.
    setBackground(myColor);
    setLayout(new GridBagLayout());

    // One constraints object is reused for every add, so each setting stays in force until it is
    // changed. That carries settings from the rows into the button panel and into the final dialog
    // layout.
    GridBagConstraints constraints = new GridBagConstraints();

    choices.setLayout(new GridBagLayout());
    // Each row pairs a WEST-anchored label (RELATIVE, next to last) with an EAST-anchored control
    // (REMAINDER, which ends the row). Only the first row has weight 1.0, so any extra space goes
    // to it and the later rows get weight 0.
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.insets = new Insets(4, 4, 4, 4);
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(formlabel, constraints);
    constraints.anchor = GridBagConstraints.EAST;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(form, constraints);
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(lspacelabel, constraints);
    constraints.anchor = GridBagConstraints.EAST;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(lspace, constraints);
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(rspacelabel, constraints);
    constraints.anchor = GridBagConstraints.EAST;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(rspace, constraints);
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(maxsizelabel, constraints);
    constraints.anchor = GridBagConstraints.EAST;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(maxsize, constraints);
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(minsizelabel, constraints);
    constraints.anchor = GridBagConstraints.EAST;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(minsize, constraints);
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(stretchylabel, constraints);
    constraints.anchor = GridBagConstraints.EAST;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(stretchy, constraints);
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(symmetriclabel, constraints);
    constraints.anchor = GridBagConstraints.EAST;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(symmetric, constraints);
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(largeoplabel, constraints);
    constraints.anchor = GridBagConstraints.EAST;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(largeop, constraints);
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(moveablelabel, constraints);
    constraints.anchor = GridBagConstraints.EAST;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(moveablelimits, constraints);
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(accentlabel, constraints);
    constraints.anchor = GridBagConstraints.EAST;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(accent, constraints);

    buttonPanel.setBackground(myColorDark);
    buttonPanel.setLayout(new GridBagLayout());
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    // The ok, apply and cancel buttons sit side by side with width 1. help ends the row, and its
    // weight of 1.0 and EAST anchor push it to the right edge.
    constraints.gridwidth = 1;
    constraints.anchor = GridBagConstraints.CENTER;
    buttonPanel.add(ok, constraints);
    buttonPanel.add(apply, constraints);
    buttonPanel.add(cancel, constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    buttonPanel.add(help, constraints);

    // gridwidth is still REMAINDER from the help button, so choices and buttonPanel each take a
    // full row and stack vertically, both filling horizontally.
    constraints.insets = new Insets(0, 0, 0, 0);
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    add(choices, constraints);
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.anchor = GridBagConstraints.WEST;
    add(buttonPanel, constraints);

    //Add listeners
    form.addItemListener(this);
    stretchy.addItemListener(this);
    symmetric.addItemListener(this);
    largeop.addItemListener(this);
    moveablelimits.addItemListener(this);
    accent.addItemListener(this);

    // Text fields get both key and action (Enter) listeners, while the choices only need item
    // events. The dialog itself is the listener throughout.
    lspace.addKeyListener(this);
    rspace.addKeyListener(this);
    maxsize.addKeyListener(this);
    minsize.addKeyListener(this);

    lspace.addActionListener(this);
    rspace.addActionListener(this);
    maxsize.addActionListener(this);
    minsize.addActionListener(this);
  }

  /**
   * Returns at once when no selection has been loaded. Empty fields are first filled with their
   * display word so that validateProperties, which reads charAt(0), always sees at least one
   * character. Each caret position equals the inserted word's length (9 for "automatic", 8 for
   * "infinity", 1 for "1"), which leaves the caret after the text.
   */
  protected void apply() {
    if (sAttribs == null) return;

    if (lspace.getText().length() == 0) {
      lspace.setText("automatic");
      lspace.setCaretPosition(9);
    }
    if (rspace.getText().length() == 0) {
      rspace.setText("automatic");
      rspace.setCaretPosition(9);
    }
    if (maxsize.getText().length() == 0) {
      maxsize.setText("infinity");
      maxsize.setCaretPosition(8);
    }
    if (minsize.getText().length() == 0) {
      minsize.setText("1");
      minsize.setCaretPosition(1);
    }

    // If validation fails, nothing is written to any box.
    valid = validateProperties();
    if (!valid) return;
    // Every box in the operator list receives the same values, not just the top box that
    // updateProperties reads. Each control maps to one fixed attribute key, and these are the same
    // keys that updateProperties reads back.
    Enumeration e = sAttribs.getOp();
    while (e.hasMoreElements()) {
      Box b = (Box)e.nextElement();

      if (!(form.getSelectedItem()).equals("automatic"))
        b.setAttributeByKey((short) 13,form.getSelectedItem());
      else
        b.removeAttributeByKey((short) 13);
      // The space fields are compared as raw text, so only an exact lowercase "automatic" removes
      // the attribute.
      if (!(lspace.getText()).equals("automatic"))
        b.setAttributeByKey((short) 5,lspace.getText());
      else
        b.removeAttributeByKey((short) 5);
      if (!(rspace.getText()).equals("automatic"))
        b.setAttributeByKey((short) 6,rspace.getText());
      else
        b.removeAttributeByKey((short) 6);
      if (!(stretchy.getSelectedItem()).equals("automatic"))
        b.setAttributeByKey((short) 7,stretchy.getSelectedItem());
      else
        b.removeAttributeByKey((short) 7);
      if (!(symmetric.getSelectedItem()).equals("automatic"))
        b.setAttributeByKey((short) 8,symmetric.getSelectedItem());
      else
        b.removeAttributeByKey((short) 8);
      // For max size, both "automatic" and "infinity" remove key 9. Typing "infinity" therefore
      // stores nothing, and a later load shows the missing value as "infinity" again.
      if ((!(maxsize.getText()).equals("automatic"))&&(!(maxsize.getText()).equals("infinity"))) {
        b.setAttributeByKey((short) 9,maxsize.getText());
      }
      else
        b.removeAttributeByKey((short) 9);
      // Min size works the same way: entering "1" removes key 10, and reloading shows "1".
      if ((!(minsize.getText()).equals("automatic"))&&(!(minsize.getText()).equals("1"))) {
        b.setAttributeByKey((short) 10,minsize.getText());
      }
      else
        b.removeAttributeByKey((short) 10);
      if (!(largeop.getSelectedItem()).equals("automatic"))
        b.setAttributeByKey((short) 11,largeop.getSelectedItem());
      else
        b.removeAttributeByKey((short) 11);
      if (!(moveablelimits.getSelectedItem()).equals("automatic"))
        b.setAttributeByKey((short) 12,moveablelimits.getSelectedItem());
      else
        b.removeAttributeByKey((short) 12);
      if (!(accent.getSelectedItem()).equals("automatic"))
        b.setAttributeByKey((short) 28,accent.getSelectedItem());
      else
        b.removeAttributeByKey((short) 28);
    }

    // Clears the selection and repaints so the edits show, then leaves Apply disabled.
    editorPanel.clearSelection();
    editorPanel.repaintEquation();
    apply.setEnabled(false);
  }

  /**
   * Reads only sa.top. When the top box is not an MO, every control shows "automatic", including
   * both size fields. Applying that unchanged would remove all of these attributes from every box
   * in getOp().
   */
  public void updateProperties(SelectionAttributes sa) {
    editorPanel.highlightAncestry();
    sAttribs = sa;
    Box b = sAttribs.top;

    if (b instanceof MO) {
      // Choice attributes are read with getAttributeByKey and the four text fields with
      // getAttributeAsString. An empty result counts as absent and is shown as the default word.
      String ss = b.getAttributeByKey((short) 13);
      form.select((ss.equals("")?"automatic":ss));
      ss = b.getAttributeAsString((short) 5);
      lspace.setText((ss.equals("")?"automatic":ss));
      ss = b.getAttributeAsString((short) 6);
      rspace.setText((ss.equals("")?"automatic":ss));
      ss = b.getAttributeByKey((short) 7);
      stretchy.select((ss.equals("")?"automatic":ss));
      ss = b.getAttributeByKey((short) 8);
      symmetric.select((ss.equals("")?"automatic":ss));
      ss = b.getAttributeAsString((short) 9);
      maxsize.setText((ss.equals("")?"infinity":ss));
      ss = b.getAttributeAsString((short) 10);
      minsize.setText((ss.equals("")?"1":ss));
      ss= b.getAttributeByKey((short) 11);
      largeop.select((ss.equals("")?"automatic":ss));
      ss = b.getAttributeByKey((short) 12);
      moveablelimits.select((ss.equals("")?"automatic":ss));
      ss = b.getAttributeByKey((short) 28);
      accent.select((ss.equals("")?"automatic":ss));
    }
    else {
      form.select("automatic");
      lspace.setText("automatic");
      rspace.setText("automatic");
      stretchy.select("automatic");
      symmetric.select("automatic");
      maxsize.setText("automatic");
      minsize.setText("automatic");
      largeop.select("automatic");
      moveablelimits.select("automatic");
      accent.select("automatic");
    }
    // Freshly loaded values leave Apply disabled.
    apply.setEnabled(false);
  }

  /**
   * The checks use a lowercased copy, but apply() stores the text as typed. A value passes if it
   * is the allowed keyword, a named space, or starts with a digit: "2em" passes, "x2" fails. Max
   * and min size also accept "automatic". On failure, the offending field is selected and recorded in
   * invalidInput, and later fields are not checked.
   */
  protected boolean validateProperties() {
    // This check relies on apply() having replaced empty text first, because charAt(0) needs a
    // character.
    String value = lspace.getText().toLowerCase();
    if ((!value.equals("automatic")) &&
        (!isNamedSpace(value)) &&
        (!Character.isDigit(value.charAt(0)))) {
      lspace.selectAll();
      invalidInput = lspace;
      showAlert("operator left space");
      return false;
    }
    value = rspace.getText().toLowerCase();
    if ((!value.equals("automatic")) &&
        (!isNamedSpace(value)) &&
        (!Character.isDigit(value.charAt(0)))) {
      rspace.selectAll();
      invalidInput = rspace;
      showAlert("operator right space");
      return false;
    }
    value = maxsize.getText().toLowerCase();
    // "infinity" is an extra allowed keyword for max size only.
    if ((!value.equals("infinity")) &&
        (!value.equals("automatic")) &&
        (!isNamedSpace(value)) &&
        (!Character.isDigit(value.charAt(0)))) {
      maxsize.selectAll();
      invalidInput = maxsize;
      showAlert("max size");
      return false;
    }
    value = minsize.getText().toLowerCase();
    if ((!value.equals("automatic")) &&
        (!isNamedSpace(value)) &&
        (!Character.isDigit(value.charAt(0)))) {
      minsize.selectAll();
      invalidInput = minsize;
      showAlert("min size");
      return false;
    }
    return true;
  }

}
