/*
 * Shows and edits table layout attributes for the current selection in an AWT dialog that switches
 * between a full table form and a two-field row/cell form. updateProperties unwraps single-child
 * MRow wrappers around the selected Box, loads its values into the fields, and rebuilds mainPanel
 * when the mode changes. apply fills empty fields with defaults, runs validateProperties, writes
 * the values back through checkUpdate and setAttributeByKey, then clears the selection and
 * repaints. The wholeTable flag, set only by makeMainPanel, tells apply and validateProperties
 * which fields count. The single GridBagConstraints c is reused by every layout method, so
 * settings left by one call carry into the next.
 */
package welmefen.editor;

import java.awt.Checkbox;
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
import java.util.StringTokenizer;

import welmefen.app.EditorPanel;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MTr;

/**
 * Holds the controls for both modes; the row/cell form reuses rowalign and columnalign and simply
 * leaves the other controls out of mainPanel, so their listeners and values survive a mode switch.
 */
public class MatrixPropDialog extends PropertiesDialog
{

  private Panel mainPanel = new Panel();
  private Label alignLabel = new Label("Alignment");
  private Choice align = new Choice();
  private Label rowalignLabel = new Label("Row Alignment");
  private TextField rowalign = new TextField(10);
  private Label columnalignLabel = new Label("Column Alignment");
  private TextField columnalign = new TextField(10);
  private Label rowspacingLabel = new Label("Row Spacing");
  private TextField rowspacing = new TextField(10);
  private Label columnspacingLabel = new Label("Column Spacing");
  private TextField columnspacing = new TextField(10);
  private Label rowlinesLabel = new Label("Row Lines");
  private Choice rowlines = new Choice();
  private Label columnlinesLabel = new Label("Column Lines");
  private Choice columnlines = new Choice();
  private Label frameLabel = new Label("Frame");
  private Choice frame = new Choice();
  private Label framespacingLabel = new Label("Frame Spacing");
  private TextField framespacing = new TextField(10);
  private Label sideLabel = new Label("Label Side");
  private Choice side = new Choice();
  private Label minspacingLabel = new Label("Minimum Label Spacing");
  private TextField minspacing = new TextField(10);
  private Checkbox equalrows = new Checkbox("Equal Rows");
  private Checkbox equalcolumns = new Checkbox("Equal Columns");
  /**
   * Shared by init, makeMainPanel and makeButtonPanel; nothing resets it between calls, so each
   * caller sets the fields it relies on and inherits the rest, such as gridwidth and fill.
   */
  private GridBagConstraints c = new GridBagConstraints();
  /**
   * True while mainPanel holds the full table form. It starts true to match the
   * makeMainPanel(true) call in init, and only makeMainPanel changes it.
   */
  private boolean wholeTable = true;

  /**
   * Both constructors differ only in owner type; pack runs after init, so the dialog is first
   * sized to the full table form.
   */
  public MatrixPropDialog(EditorPanel ep, Frame owner)
  {
    super(ep, owner);
    init(ep.myColor, ep.myColorDark);
    pack();
    setResizable(false);
  }

  public MatrixPropDialog(EditorPanel ep, Dialog owner)
  {
    super(ep, owner);
    init(ep.myColor, ep.myColorDark);
    pack();
    setResizable(false);
  }

  /**
   * Fills the choices, builds the full form, attaches listeners, then stacks mainPanel above
   * buttonPanel in the dialog's own GridBagLayout.
   */
  private void init(Color myColor, Color myColorDark)
  {
    setTitle("Table Properties");
    setBackground(myColorDark);
    setFont(UIConstants.DIALOG_FONT);

    try
    {
      align.addItem("axis");
      align.addItem("top");
      align.addItem("center");
      align.addItem("bottom");
      align.addItem("baseline");
      frame.addItem("none");
      frame.addItem("solid");
      frame.addItem("dashed");
      rowlines.addItem("none");
      rowlines.addItem("solid");
      rowlines.addItem("dashed");
      columnlines.addItem("none");
      columnlines.addItem("solid");
      columnlines.addItem("dashed");
      side.addItem("left");
      side.addItem("right");
      side.addItem("leftoverlap");
      side.addItem("rightoverlap");
    }
    catch (NullPointerException npe)
    {
    }

    // Overrides the dark background set above; buttonPanel gets myColorDark separately in
    // makeButtonPanel.
    setBackground(myColor);
    setLayout(new GridBagLayout());
    // Builds the full form first, which also sets wholeTable to true.
    makeMainPanel(true);
    // Every field gets its listeners once, including those not shown in row/cell mode.
    rowalign.addActionListener(this);
    columnalign.addActionListener(this);
    align.addItemListener(this);
    rowlines.addItemListener(this);
    columnlines.addItemListener(this);
    frame.addItemListener(this);
    side.addItemListener(this);
    equalrows.addItemListener(this);
    equalcolumns.addItemListener(this);
    rowalign.addKeyListener(this);
    columnalign.addKeyListener(this);
    rowspacing.addKeyListener(this);
    columnspacing.addKeyListener(this);
    framespacing.addKeyListener(this);
    minspacing.addKeyListener(this);
    rowspacing.addActionListener(this);
    columnspacing.addActionListener(this);
    framespacing.addActionListener(this);
    minspacing.addActionListener(this);
    makeButtonPanel(myColorDark);

    // gridwidth is still REMAINDER from makeButtonPanel, so mainPanel fills a whole row and
    // buttonPanel is placed on the row below it.
    c.insets = new Insets(0, 0, 0, 0);
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(mainPanel, c);

    // Zero weights give any extra space to mainPanel; fill stays HORIZONTAL from the step above.
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.WEST;
    add(buttonPanel, c);

  }

  ////////////////////////////////////////////////////////////////////////

  /**
   * Updates the MathML whenever the user selects Apply.
   * Empty fields are filled with defaults, the input is validated,
   * the attributes are written to the selected table, and then
   * the selection is cleared and the equation repainted.
   */
  protected void apply()
  {
    // Without selection data or a top box there is nothing to write, so Apply does nothing.
    if (sAttribs == null)
    {
      return;
    }
    if (sAttribs.top == null)
    {
      return;
    }

    // Empty fields get their defaults written back into the fields themselves, so the user sees
    // what will be stored and validateProperties gets a non-empty minimum spacing for its
    // first-character check; each caret goes after the inserted text, e.g. 8 is the length of
    // baseline.
    if (wholeTable)
    {
      if (rowalign.getText().length() == 0)
      {
        rowalign.setText("baseline");
        rowalign.setCaretPosition(8);
      }
      if (columnalign.getText().length() == 0)
      {
        columnalign.setText("center");
        columnalign.setCaretPosition(6);
      }
      if (rowspacing.getText().length() == 0)
      {
        rowspacing.setText("1.0ex");
        rowspacing.setCaretPosition(5);
      }
      if (columnspacing.getText().length() == 0)
      {
        columnspacing.setText("0.8em");
        columnspacing.setCaretPosition(5);
      }
      if (framespacing.getText().length() == 0)
      {
        framespacing.setText("0.4em 0.5ex");
        framespacing.setCaretPosition(11);
      }
      if (minspacing.getText().length() == 0)
      {
        minspacing.setText("0.8em");
        minspacing.setCaretPosition(5);
      }

    }
    else
    {
      // In row/cell mode only the two alignment fields are shown; an empty one becomes inherited,
      // which validateProperties accepts for both.
      if (rowalign.getText().length() == 0)
      {
        rowalign.setText("inherited");
        rowalign.setCaretPosition(9);
      }
      if (columnalign.getText().length() == 0)
      {
        columnalign.setText("inherited");
        columnalign.setCaretPosition(9);
      }
    }

    // On failure validateProperties has already selected the bad field and shown an alert, so
    // returning here writes nothing.
    valid = validateProperties();
    if (!valid)
    {
      return;
    }

    // Skip over wrappers if necessary
    Box top = sAttribs.top;
    // Matching the exact class name means a subclass of MRow is not unwrapped; MRow holding MRow
    // holding an MTable ends at the MTable.
    while ( (top.getClass().getName().equals("welmefen.schema.MRow")) &&
            (top.getNumChildren() == 1))
    {
      top = top.getChild(0);
    }

    // First process the row/cell elements outside any table ancestor,
    // then the table itself.
    Enumeration e = sAttribs.getMTr();
    while (e.hasMoreElements())
    {
      Box b = (Box) e.nextElement();
      // Tables are skipped here, as are boxes with a table ancestor in the selection; the rest
      // get only the two alignment values.
      if (!(b instanceof MTable))
      {
        if (!sAttribs.hasTableAncestor(b))
        {
          // These keys are the same ones the table pass below uses for row and column alignment;
          // only this row/cell pass adds the true argument.
          checkUpdate(b, (short) 30, rowalign.getText(), true);
          checkUpdate(b, (short) 31, columnalign.getText(), true);

        }
      }
    }

    // Only the matrix that is the unwrapped top receives the table values; every other box
    // returned by getMatrix is skipped.
    Enumeration e1 = sAttribs.getMatrix();
    while (e1.hasMoreElements())
    {
      Box b = (Box) e1.nextElement();
      if (b == top)
      {
        // Choices are written as the selected item, text fields as typed after validation.
        checkUpdate(b, (short) 29, align.getSelectedItem());
        checkUpdate(b, (short) 30, rowalign.getText());
        checkUpdate(b, (short) 31, columnalign.getText());
        checkUpdate(b, (short) 32, rowspacing.getText());
        checkUpdate(b, (short) 33, columnspacing.getText());
        checkUpdate(b, (short) 34, rowlines.getSelectedItem());
        checkUpdate(b, (short) 35, columnlines.getSelectedItem());
        checkUpdate(b, (short) 36, frame.getSelectedItem());
        checkUpdate(b, (short) 37, framespacing.getText());
        checkUpdate(b, (short) 77, side.getSelectedItem());
        checkUpdate(b, (short) 78, minspacing.getText());

        // Writes only when the checkbox differs from the stored flag; a missing attribute compares
        // as false, so an unchecked box on a table without it writes nothing.
        if (equalrows.getState() != "true".equals(b.getAttributeByKey((short) 38)))
        {
          if (equalrows.getState())
          {
            b.setAttributeByKey((short) 38, "true");
          }
          else
          {
            b.setAttributeByKey((short) 38, "false");
          }
        }
        if (equalcolumns.getState() != "true".equals(b.getAttributeByKey((short) 39)))
        {
          if (equalcolumns.getState())
          {
            b.setAttributeByKey((short) 39, "true");
          }
          else
          {
            b.setAttributeByKey((short) 39, "false");
          }
        }
      }
    }
    // Reached only after a valid write; Apply is disabled afterwards, as updateProperties also
    // does after loading values.
    editorPanel.clearSelection();
    editorPanel.repaintEquation();
    apply.setEnabled(false);
  }

  ////////////////////////////////////////////////////////////////////////

  /**
   * Re-loads the appropriate properties whenever the user selects
   * a new math Box.  Is also called whenever the user applies
   * the changes, to update the display.
   */
  public void updateProperties(SelectionAttributes sa)
  {
    // sAttribs is replaced before the null check, so a selection without a top box is still stored
    // even though no field is loaded.
    editorPanel.highlightAncestry();
    sAttribs = sa;

    // Skip over wrappers if necessary
    Box top = sAttribs.top;
    if (top == null)
    {
      return;
    }
    // Every level of single-child MRow is unwrapped here, as in apply.
    while ( (top.getClass().getName().equals("welmefen.schema.MRow")) &&
         (top.getNumChildren() == 1))
    {
      top = top.getChild(0);
    }

    // MTr and MTd share the reduced form; only the title differs.
    if ( (top instanceof MTr) ||
         (top instanceof MTd))
    {

      if (top instanceof MTr)
      {
        setTitle("Table Row Properties");
      }
      else
      {
        setTitle("Table Cell Properties");
      }
      // The panel is rebuilt only when switching between table mode and row/cell mode.
      if (wholeTable)
      {
        mainPanel.removeAll();
        makeMainPanel(false);
        pack();
        repaint();
      }
      // The explicit attribute decides the case: null or empty shows inherited, otherwise the text
      // is read through getAttributeAsString.
      if ( (top.getExplicitAttribute((short) 30) != null) &&
           (top.getExplicitAttribute((short) 30).length() > 0))
      {
        rowalign.setText(top.getAttributeAsString((short) 30));
      }
      else
      {
        rowalign.setText("inherited");
      }
      if ( (top.getExplicitAttribute((short) 31) != null) &&
           (top.getExplicitAttribute((short) 31).length() > 0))
      {
        columnalign.setText(top.getAttributeAsString((short) 31));
      }
      else
      {
        columnalign.setText("inherited");
      }
    }
    else
    {
      // A top that is none of MTr, MTd or MTable leaves every field as it was, but Apply is still
      // disabled below.
      if (top instanceof MTable)
      {
        setTitle("Table Properties");
        if (!wholeTable)
        {
          mainPanel.removeAll();
          makeMainPanel(true);
          pack();
          repaint();
        }

        // Choice.select(String) only selects an item that is in the list, so an unlisted stored
        // value leaves the previous selection showing.
        align.select(top.getAttributeAsString((short) 29));
        rowalign.setText(top.getAttributeAsString((short) 30));
        columnalign.setText(top.getAttributeAsString((short) 31));
        rowspacing.setText(top.getAttributeAsString((short) 32));
        columnspacing.setText(top.getAttributeAsString((short) 33));
        rowlines.select(top.getAttributeAsString((short) 34));
        columnlines.select(top.getAttributeAsString((short) 35));
        frame.select(top.getAttributeAsString((short) 36));
        framespacing.setText(top.getAttributeAsString((short) 37));
        side.select(top.getAttributeAsString((short) 77));
        minspacing.setText(top.getAttributeAsString((short) 78));
        // A checkbox is ticked only for the exact string true.
        equalrows.setState("true".equals(top.getAttributeAsString((short) 38)));
        equalcolumns.setState("true".equals(top.getAttributeAsString((short) 39)));

        // Side and minimum spacing are enabled only for a table that hasLabel; their values are
        // still loaded above and still written by apply either way.
        if ( ( (MTable) top).hasLabel())
        {
          sideLabel.setEnabled(true);
          side.setEnabled(true);
          minspacingLabel.setEnabled(true);
          minspacing.setEnabled(true);
        }
        else
        {
          sideLabel.setEnabled(false);
          side.setEnabled(false);
          minspacingLabel.setEnabled(false);
          minspacing.setEnabled(false);
        }
      }
    }
    apply.setEnabled(false);
  }

  ////////////////////////////////////////////////////////////////////////

  private void makeMainPanel(boolean isComplete)
  {
    // Callers empty mainPanel with removeAll before calling again, and a fresh GridBagLayout is
    // set each time. True lays out every control as label and field pairs; false lays out only the
    // two alignment pairs. Each branch sets wholeTable to match.
    mainPanel.setLayout(new GridBagLayout());

    if (isComplete)
    {
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.insets = new Insets(4, 4, 4, 4);

      c.anchor = c.WEST;
      // RELATIVE places the label next to last and REMAINDER ends the row with the field, giving
      // one label and field pair per row.
      c.gridwidth = GridBagConstraints.RELATIVE;
      mainPanel.add(alignLabel, c);
      c.anchor = c.EAST;
      c.gridwidth = GridBagConstraints.REMAINDER;
      mainPanel.add(align, c);

      // Only the first pair carries weight; GridBagLayout shares extra space by the largest weight
      // in each row and column, so later rows keep their preferred height.
      c.weightx = 0;
      c.weighty = 0;
      c.anchor = c.WEST;
      c.gridwidth = GridBagConstraints.RELATIVE;
      mainPanel.add(rowalignLabel, c);
      c.anchor = c.EAST;
      c.gridwidth = GridBagConstraints.REMAINDER;
      mainPanel.add(rowalign, c);
      c.anchor = c.WEST;
      c.gridwidth = GridBagConstraints.RELATIVE;
      mainPanel.add(columnalignLabel, c);
      c.anchor = c.EAST;
      c.gridwidth = GridBagConstraints.REMAINDER;
      mainPanel.add(columnalign, c);

      c.anchor = c.WEST;
      c.gridwidth = GridBagConstraints.RELATIVE;
      mainPanel.add(rowspacingLabel, c);
      c.anchor = c.EAST;
      c.gridwidth = GridBagConstraints.REMAINDER;
      mainPanel.add(rowspacing, c);
      c.anchor = c.WEST;
      c.gridwidth = GridBagConstraints.RELATIVE;
      mainPanel.add(columnspacingLabel, c);
      c.anchor = c.EAST;
      c.gridwidth = GridBagConstraints.REMAINDER;
      mainPanel.add(columnspacing, c);

      c.anchor = c.WEST;
      c.gridwidth = GridBagConstraints.RELATIVE;
      mainPanel.add(rowlinesLabel, c);
      c.anchor = c.EAST;
      c.gridwidth = GridBagConstraints.REMAINDER;
      mainPanel.add(rowlines, c);
      c.anchor = c.WEST;
      c.gridwidth = GridBagConstraints.RELATIVE;
      mainPanel.add(columnlinesLabel, c);
      c.anchor = c.EAST;
      c.gridwidth = GridBagConstraints.REMAINDER;
      mainPanel.add(columnlines, c);
      c.anchor = c.WEST;
      c.gridwidth = GridBagConstraints.RELATIVE;
      mainPanel.add(frameLabel, c);
      c.anchor = c.EAST;
      c.gridwidth = GridBagConstraints.REMAINDER;
      mainPanel.add(frame, c);

      c.anchor = c.WEST;
      c.gridwidth = GridBagConstraints.RELATIVE;
      mainPanel.add(framespacingLabel, c);
      c.anchor = c.EAST;
      c.gridwidth = GridBagConstraints.REMAINDER;
      mainPanel.add(framespacing, c);
      c.anchor = c.WEST;
      c.gridwidth = GridBagConstraints.RELATIVE;
      mainPanel.add(sideLabel, c);
      c.anchor = c.EAST;
      c.gridwidth = GridBagConstraints.REMAINDER;
      mainPanel.add(side, c);
      c.anchor = c.WEST;
      c.gridwidth = GridBagConstraints.RELATIVE;
      mainPanel.add(minspacingLabel, c);
      c.anchor = c.EAST;
      c.gridwidth = GridBagConstraints.REMAINDER;
      mainPanel.add(minspacing, c);
      c.anchor = c.WEST;
      c.gridwidth = GridBagConstraints.RELATIVE;
      // The two checkboxes share the last row.
      mainPanel.add(equalrows, c);
      c.gridwidth = GridBagConstraints.REMAINDER;
      mainPanel.add(equalcolumns, c);

      wholeTable = true;
    }
    else
    {
      c.insets = new Insets(4, 4, 4, 4);
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.anchor = c.WEST;
      c.gridwidth = GridBagConstraints.RELATIVE;
      mainPanel.add(rowalignLabel, c);
      c.anchor = c.EAST;
      c.gridwidth = GridBagConstraints.REMAINDER;
      mainPanel.add(rowalign, c);
      c.weightx = 0;
      c.weighty = 0;
      c.anchor = c.WEST;
      c.gridwidth = GridBagConstraints.RELATIVE;
      mainPanel.add(columnalignLabel, c);
      c.anchor = c.EAST;
      c.gridwidth = GridBagConstraints.REMAINDER;
      mainPanel.add(columnalign, c);
      wholeTable = false;
    }
  }

  /**
   * The three buttons take single cells without weight; help takes the rest of the row with weight
   * 1 and anchor EAST, so it sits at the right end.
   */
  private void makeButtonPanel(Color bg)
  {
    buttonPanel.setBackground(bg);
    buttonPanel.setLayout(new GridBagLayout());

    c.weightx = 0;
    c.weighty = 0;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.CENTER;
    buttonPanel.add(ok, c);
    buttonPanel.add(apply, c);
    buttonPanel.add(cancel, c);

    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = c.EAST;
    c.weightx = 1;
    c.weighty = 1;
    buttonPanel.add(help, c);
  }

  ////////////////////////////////////////////////////////////////////////

  protected boolean validateProperties()
  {
    // Check this dialog's input as appropriate and invoke
    // the showAlert method.
    StringTokenizer st;
    String temp;
    // Alignment values are space-separated lists, lower-cased before each token is matched, so TOP
    // passes; a field with no tokens passes too.
    String value = rowalign.getText().toLowerCase();
    st = new StringTokenizer(value);
    while (st.hasMoreTokens())
    {
      temp = st.nextToken();
      if ( (!temp.equals("top")) &&
           (!temp.equals("bottom")) &&
           (!temp.equals("center")) &&
           (!temp.equals("baseline")) &&
           (!temp.equals("axis")) &&
           (!temp.equals("inherited")))
      {
        rowalign.selectAll();
        invalidInput = rowalign;
        showAlert("row alignment");
        return false;
      }
    }

    // Column alignment uses its own word set; top, bottom, baseline and axis are rejected here.
    value = columnalign.getText().toLowerCase();
    st = new StringTokenizer(value);
    while (st.hasMoreTokens())
    {
      temp = st.nextToken();
      if ( (!temp.equals("left")) &&
           (!temp.equals("center")) &&
           (!temp.equals("right")) &&
           (!temp.equals("inherited")))
      {
        columnalign.selectAll();
        invalidInput = columnalign;
        showAlert("column alignment");
        return false;
      }
    }

    // In row/cell mode only the alignments are checked, since the other fields are not shown.
    if (!wholeTable)
    {
      return true;
    }

    value = rowspacing.getText().toLowerCase();
    st = new StringTokenizer(value);
    while (st.hasMoreTokens())
    {
      temp = st.nextToken();
      // A token needs only a leading digit, e.g. 1.0ex passes and .5ex fails; unlike the next two
      // fields, isNamedSpace tokens are not allowed.
      if (!Character.isDigit(temp.charAt(0)))
      {
        rowspacing.selectAll();
        invalidInput = rowspacing;
        showAlert("row spacing");
        return false;
      }
    }

    value = columnspacing.getText().toLowerCase();
    st = new StringTokenizer(value);
    while (st.hasMoreTokens())
    {
      temp = st.nextToken();
      if ( (!Character.isDigit(temp.charAt(0))) && (!isNamedSpace(temp)))
      {
        columnspacing.selectAll();
        invalidInput = columnspacing;
        showAlert("column spacing");
        return false;
      }
    }

    value = framespacing.getText().toLowerCase();
    st = new StringTokenizer(value);
    // Exactly two tokens are required, as in the default 0.4em 0.5ex; each then gets the same
    // digit or isNamedSpace test as column spacing.
    if (st.countTokens() != 2)
    {
      framespacing.selectAll();
      invalidInput = framespacing;
      showAlert("frame spacing");
      return false;
    }
    else
    {
      while (st.hasMoreTokens())
      {
        temp = st.nextToken();
        if ( (!Character.isDigit(temp.charAt(0))) && (!isNamedSpace(temp)))
        {
          framespacing.selectAll();
          invalidInput = framespacing;
          showAlert("frame spacing");
          return false;
        }
      }
    }

    value = minspacing.getText().toLowerCase();
    // The field is not tokenized, and charAt(0) needs it to be non-empty, which apply ensures by
    // filling the default before calling.
    if (!Character.isDigit(value.charAt(0)))
    { // Only the first character is checked
      minspacing.selectAll();
      invalidInput = minspacing;
      showAlert("minimum label spacing");
      return false;
    }

    return true;
  }

}
