/*
 * A font properties dialog that shows and edits variant, size, colour and background for the
 * current equation selection. updateProperties loads the values from a SelectionAttributes into
 * the fields, leaving a field blank when the selected boxes disagree. Edits enable Apply. apply
 * validates the fields and writes all four values, either onto a style wrapper around the
 * selection's top box ("defaults") or onto each token box. sAttribs, the two radio buttons and the
 * checkboxClicked flag are shared state, so a radio toggle can reload the fields without losing
 * the user's choice.
 */
package welmefen.editor;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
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
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import welmefen.app.EditorPanel;
import welmefen.constants.ColorDictionary;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.schema.MStyle;

public class FontPropDialog extends PropertiesDialog {

    private Panel choices = new Panel();
    private Label fontvariantLabel = new Label("Font Variant");
    Choice fontvariant = new Choice();
    private Label fontsizelabel = new Label("Font Size");
    private TextField fontsize = new TextField(8);
    private Label fontcolorlabel = new Label("Font Color");
    private TextField fontcolor = new TextField(8);
    private Label backgroundlabel = new Label("Font Background");
    private TextField background = new TextField(8);
    private CheckboxGroup cbg = new CheckboxGroup();
    /**
     * Radio pair choosing where apply writes; per-token is the initial choice.
     */
    private Checkbox usedefaults = new Checkbox("Set as defaults for selected "
            + "expression", cbg, false);
    private Checkbox eachtoken = new Checkbox("Apply to each token element in "
            + "selection", cbg, true);
    private Box topbox = null;
    /**
     * Set when a radio click triggers a reload, so updateProperties keeps the user's choice
     * instead of choosing the default from the top box.
     */
    private boolean checkboxClicked = false;

    /**
     * init must run before pack so the packed size fits the components it adds.
     */
    public FontPropDialog(EditorPanel ep, Frame owner) {
        super(ep, owner);
        init(ep.myColor, ep.myColorDark);
        pack();
        setResizable(false);
    }

    public FontPropDialog(EditorPanel ep, Dialog owner) {
        super(ep, owner);
        init(ep.myColor, ep.myColorDark);
        pack();
        setResizable(false);
    }

    private void init(Color color, Color colorDark) {
        setTitle("Font Properties");

        setBackground(colorDark);
        setFont(UIConstants.DIALOG_FONT);

        // Menu labels use spaces; apply and updateProperties convert between them and the
        // hyphenated stored values.
        try {
            fontvariant.addItem("automatic");
            fontvariant.addItem("normal");
            fontvariant.addItem("bold");
            fontvariant.addItem("italic");
            fontvariant.addItem("bold italic");
            fontvariant.addItem("fraktur");
            fontvariant.addItem("script");
            fontvariant.addItem("double struck");
            fontvariant.addItem("sans serif");
            fontvariant.addItem("sans serif bold");
            fontvariant.addItem("sans serif italic");
            fontvariant.addItem("sans serif bold italic");
            fontvariant.addItem("monospace");
        } catch (NullPointerException e) {
        }

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        choices.setLayout(new GridBagLayout());
        choices.setBackground(color);
        c.weightx = 1;
        c.weighty = 1;
        c.insets = new Insets(1, 2, 1, 2);
        c.anchor = GridBagConstraints.WEST;

        choices.add(fontvariantLabel, c);
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(fontvariant, c);
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choices.add(fontsizelabel, c);
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(fontsize, c);
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;

        choices.add(fontcolorlabel, c);
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(fontcolor, c);
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;

        choices.add(backgroundlabel, c);
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(background, c);
        // Both radio buttons take a full row (REMAINDER is still set); the insets add space above
        // the first and below the second.
        c.insets = new Insets(6, 2, 1, 2);
        c.anchor = GridBagConstraints.WEST;
        choices.add(eachtoken, c);
        c.insets = new Insets(1, 2, 4, 2);
        choices.add(usedefaults, c);

        buttonPanel.setBackground(colorDark);
        buttonPanel.setLayout(new GridBagLayout());
        c.insets = new Insets(1, 2, 1, 2);
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.CENTER;
        buttonPanel.add(ok, c);
        buttonPanel.add(apply, c);
        buttonPanel.add(cancel, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        buttonPanel.add(help, c);

        // HORIZONTAL fill stretches the choices panel to the dialog's width.
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 0, 0);
        add(choices, c);
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        add(buttonPanel, c);

        usedefaults.addItemListener(this);
        eachtoken.addItemListener(this);
        fontvariant.addItemListener(this);
        // The blank item that shows a mixed variant is dropped on the next press, so it cannot be
        // picked.
        fontvariant.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // The last item is blank only when updateProperties appended it to show a mixed
                // variant.
                if (fontvariant.getItem(fontvariant.getItemCount() - 1).length() == 0) {
                    fontvariant.remove("");
                }
            }
        });
        fontsize.addKeyListener(this);
        fontcolor.addKeyListener(this);
        background.addKeyListener(this);
        fontsize.addActionListener(this);
        fontcolor.addActionListener(this);
        background.addActionListener(this);
    }

    /**
     * Does nothing when there is no selection. Defaults mode applies only while usedefaults is
     * enabled, and updateProperties disables it unless the selection has a single top, so such
     * selections are always written per token.
     */
    protected void apply() {
        if (sAttribs.top == null) {
            return;
        }
        boolean useDefState = usedefaults.isEnabled() && usedefaults.getState();
        String vval = fontvariant.getSelectedItem();

        // Labels without a space, such as "bold" or "automatic", and the blank mixed item pass
        // through unchanged.
        if (vval.equals("bold italic")) {
            vval = "bold-italic";
        } else if (vval.equals("double struck")) {
            vval = "double-struck";
        } else if (vval.equals("sans serif")) {
            vval = "sans-serif";
        } else if (vval.equals("sans serif bold")) {
            vval = "sans-serif-bold";
        } else if (vval.equals("sans serif italic")) {
            vval = "sans-serif-italic";
        } else if (vval.equals("sans serif bold italic")) {
            vval = "sans-serif-bold-italic";
        }

        String sval = fontsize.getText();
        String cval = fontcolor.getText();
        String bval = background.getText();

        // An empty field is refilled with "inherited", which has 9 characters, so caret 9 puts the
        // cursor at its end. This also means validateProperties always reads non-empty text.
        if (sval.length() == 0) {
            fontsize.setText("inherited");
            fontsize.setCaretPosition(9);
        }
        if (cval.length() == 0) {
            fontcolor.setText("inherited");
            fontcolor.setCaretPosition(9);
        }
        if (bval.length() == 0) {
            background.setText("inherited");
            background.setCaretPosition(9);
        }

        // On invalid input the method returns before any box is touched.
        valid = validateProperties();
        if (!valid) {
            return;
        }

        // The wrapper is reused when the top box is itself an MStyle or is the only child of an
        // MStyle. Otherwise a new MStyle is created under the parent, top is moved into it, and
        // the wrapper takes top's former slot id. The class-name test matches MStyle exactly, not
        // subclasses.
        if (useDefState) {
            MStyle stylewrapper = null;
            Box top = sAttribs.top;
            if (top.getClass().getName().equals("welmefen.schema.MStyle")) {
                stylewrapper = (MStyle) top;

            } else if (top.getParent().getClass().getName()
                    .equals("welmefen.schema.MStyle")
                    && top.getParent().getNumChildren() == 1) {
                stylewrapper = (MStyle) top.getParent();
            } else {
                int id = top.getBoxID();
                Box parent = top.getParent();
                stylewrapper = new MStyle(parent);
                stylewrapper.addChild(top);
                parent.setChild(stylewrapper, id);
                editorPanel.updateStatusline();
            }
            if (stylewrapper != null) {
                // Clears user data on the wrapper and every descendant before the four values are
                // set on the wrapper alone.
                resetAllUdata(stylewrapper);
                checkUpdate(stylewrapper, (short) 83, vval);
                checkUpdate(stylewrapper, (short) 82, sval);
                checkUpdate(stylewrapper, (short) 80, cval);
                checkUpdate(stylewrapper, (short) 81, bval);
            }
            // Points the selection at the wrapper, so a later reload reads the values just
            // written.
            sAttribs.top = stylewrapper;
        } else {
            // Text boxes have their user data reset before updating; operator boxes below are
            // updated without a reset.
            Enumeration e = sAttribs.getText();
            while (e.hasMoreElements()) {
                Box b = (Box) e.nextElement();
                resetUdata(b);
                checkUpdate(b, (short) 83, vval);
                checkUpdate(b, (short) 82, sval);
                checkUpdate(b, (short) 80, cval);
                checkUpdate(b, (short) 81, bval);
            }
            Enumeration e1 = sAttribs.getOp();
            while (e1.hasMoreElements()) {
                Box b = (Box) e1.nextElement();
                checkUpdate(b, (short) 83, vval);
                checkUpdate(b, (short) 82, sval);
                checkUpdate(b, (short) 80, cval);
                checkUpdate(b, (short) 81, bval);
            }
        }

        // Apply stays disabled until the next edit marks the fields changed.
        editorPanel.clearSelection();
        editorPanel.repaintEquation();
        apply.setEnabled(false);
    }

    /**
     * Returns early with no top box. usedefaults is enabled only for a single-top selection.
     */
    public void updateProperties(SelectionAttributes sa) {
        sAttribs = sa;
        Box top = sAttribs.top;
        if (top == null) {
            return;
        }
        editorPanel.highlightAncestry();
        if (sAttribs.hasSingleTop()) {
            usedefaults.setEnabled(true);
        } else {
            usedefaults.setEnabled(false);
        }

        // A reload caused by a radio click keeps the current radio state and consumes the flag;
        // otherwise the default follows the top box's kind.
        if (checkboxClicked)
        {
            checkboxClicked = false;
        } else if (top.kind == 6) {
            usedefaults.setState(true);
        } else {
            eachtoken.setState(true);
        }

        // A style container set as defaults, or a single token: show its own attributes
        if (top.kind == 6 && usedefaults.getState()
                || top.type == 2 && sAttribs.getNumTokens() == 1) {
            // Only the top box's own explicit attributes are read; a missing variant shows as
            // "automatic" and other missing values as "inherited".
            String vval = top.getExplicitAttribute((short) 83);

            if (vval != null && !vval.equals("")) {
                if (vval.equals("bold-italic")) {
                    vval = "bold italic";
                } else if (vval.equals("double-struck")) {
                    vval = "double struck";
                } else if (vval.equals("sans-serif")) {
                    vval = "sans serif";
                } else if (vval.equals("sans-serif-bold")) {
                    vval = "sans serif bold";
                } else if (vval.equals("sans-serif-italic")) {
                    vval = "sans serif italic";
                } else if (vval.equals("sans-serif-bold-italic")) {
                    vval = "sans serif bold italic";
                }
            } else {
                vval = "automatic";
            }

            fontvariant.select(vval);
            String sval = top.getExplicitAttribute((short) 82);
            if (sval == null || "".equals(sval)) {
                sval = "inherited";
            }
            fontsize.setText(sval);
            sval = top.getExplicitAttribute((short) 80);
            if (sval == null || "".equals(sval)) {
                sval = "inherited";
            }
            fontcolor.setText(sval);
            sval = top.getExplicitAttribute((short) 81);
            if (sval == null || "".equals(sval)) {
                sval = "inherited";
            }
            background.setText(sval);

        } else {
            // Merges values over all operator boxes and then all text boxes. For each field, null
            // means nothing seen yet, a value means all boxes agree, and "" means mixed. Example:
            // sizes "12pt" then none gives "12pt", then "inherited" differs, so the field becomes
            // "".
            String variantValue = null, sizeValue = null, colorValue = null,
                    bgValue = null, value = null;

            Enumeration e = sAttribs.getOp();
            while (e.hasMoreElements()) {
                Box b = (Box) e.nextElement();

                if ((variantValue == null) || (variantValue.length() > 0)) {
                    value = b.getExplicitAttribute((short) 83);
                    if (value == null || value.length() == 0) {
                        value = "automatic";
                    }
                    if (variantValue == null) {
                        variantValue = value;
                    } else if (!variantValue.equals(value)) {
                        variantValue = "";
                    }
                }

                if ((sizeValue == null) || (sizeValue.length() > 0)) {
                    value = b.getExplicitAttribute((short) 82);
                    if (value == null || value.length() == 0) {
                        value = "inherited";
                    }
                    if (sizeValue == null) {
                        sizeValue = value;
                    } else if (!sizeValue.equals(value)) {
                        sizeValue = "";
                    }
                }
                if ((colorValue == null) || (colorValue.length() > 0)) {
                    value = b.getExplicitAttribute((short) 80);
                    if (value == null || value.length() == 0) {
                        value = "inherited";
                    }
                    if (colorValue == null) {
                        colorValue = value;
                    } else if (!colorValue.equals(value)) {
                        colorValue = "";
                    }
                }
                if ((bgValue == null) || (bgValue.length() > 0)) {
                    value = b.getExplicitAttribute((short) 81);
                    if (value == null || value.length() == 0) {
                        value = "inherited";
                    }
                    if (bgValue == null) {
                        bgValue = value;
                    } else if (!bgValue.equals(value)) {
                        bgValue = "";
                    }
                }
                // Once all four fields are mixed, reading further boxes cannot change the result.
                if (variantValue.length() == 0 && sizeValue.length() == 0
                        && colorValue.length() == 0 && bgValue.length() == 0) {
                    break;
                }
            }
            // Continues from the operator results, so agreement must hold across both lists.
            Enumeration e1 = sAttribs.getText();
            while (e1.hasMoreElements()) {
                Box b = (Box) e1.nextElement();

                if ((variantValue == null) || (variantValue.length() > 0)) {
                    value = b.getExplicitAttribute((short) 83);
                    if (value == null || value.length() == 0) {
                        value = "automatic";
                    }
                    if (variantValue == null) {
                        variantValue = value;
                    } else if (!variantValue.equals(value)) {
                        variantValue = "";
                    }
                }
                if ((sizeValue == null) || (sizeValue.length() > 0)) {
                    value = b.getExplicitAttribute((short) 82);
                    if (value == null || value.length() == 0) {
                        value = "inherited";
                    }
                    if (sizeValue == null) {
                        sizeValue = value;
                    } else if (!sizeValue.equals(value)) {
                        sizeValue = "";
                    }
                }
                if ((colorValue == null) || colorValue.length() > 0) {
                    value = b.getExplicitAttribute((short) 80);
                    if (value == null || value.length() == 0) {
                        value = "inherited";
                    }
                    if (colorValue == null) {
                        colorValue = value;
                    } else if (!colorValue.equals(value)) {
                        colorValue = "";
                    }
                }
                if ((bgValue == null) || (bgValue.length() > 0)) {
                    value = b.getExplicitAttribute((short) 81);
                    if (value == null || value.length() == 0) {
                        value = "inherited";
                    }
                    if (bgValue == null) {
                        bgValue = value;
                    } else if (!bgValue.equals(value)) {
                        bgValue = "";
                    }
                }
                if (variantValue.length() == 0 && sizeValue.length() == 0
                        && colorValue.length() == 0 && bgValue.length() == 0) {
                    break;
                }
            }

            // Appends the blank item only if it is not already last, so repeated reloads add it
            // once.
            if (variantValue.length() == 0
                    && fontvariant.getItem(fontvariant.getItemCount() - 1).length() > 0) {
                fontvariant.addItem(variantValue);
                fontvariant.select(variantValue);
            }
            // Stored values use hyphens where menu labels use spaces.
            variantValue = variantValue.replace('-', ' ');
            // For a mixed variant this selects the blank item.
            fontvariant.select(variantValue);
            fontsize.setText(sizeValue);
            fontcolor.setText(colorValue);
            background.setText(bgValue);
        }
        apply.setEnabled(false);
    }

    /**
     * The attribute data is saved before both strings are cleared and then handed back through
     * addData.
     */
    private void resetUdata(Box b) {

        // Clear the user data, keeping the attribute data
        String aaa = b.adata;
        b.adata = "";
        b.udata = "";
        b.addData(aaa);
    }

    /**
     * Depth-first over the whole subtree, including the starting box.
     */
    private void resetAllUdata(Box b) {
        resetUdata(b);
        for (int i = 0; i < b.getNumChildren(); i++) {
            resetAllUdata(b.getChild(i));
        }
    }

    /**
     * A radio toggle reloads the fields only while Apply is disabled, so pending edits are not
     * overwritten. Changing the variant menu enables Apply instead.
     */
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() instanceof Checkbox) {
            if (!apply.isEnabled())
            {
                checkboxClicked = true;
                updateProperties(sAttribs);
            }
        } else {
            apply.setEnabled(true);
            editorPanel.highlightAncestry();
        }
    }

    /**
     * Checks the fields in order and stops at the first failure: the text is selected, stored in
     * invalidInput and an alert is shown. Comparison is lowercase, so "Big" passes. A size passes
     * if it is a keyword or starts with a digit, so "12pt" passes and "x" fails. A colour passes
     * if it is "inherited" or resolveColor returns non-null.
     */
    protected boolean validateProperties() {
        String value = fontsize.getText().toLowerCase();

        if (value.equals("small") || value.equals("normal")
                || value.equals("big") || value.equals("inherited")
                || Character.isDigit(value.charAt(0))) {
        } else {
            fontsize.selectAll();
            invalidInput = fontsize;
            showAlert("font size");
            return false;
        }

        value = fontcolor.getText().toLowerCase();
        if (value.equals("inherited") || ColorDictionary.resolveColor(value) != null) {
        } else {
            fontcolor.selectAll();
            invalidInput = fontcolor;
            showAlert("font color");
            return false;
        }

        value = background.getText().toLowerCase();
        if (value.equals("inherited") || ColorDictionary.resolveColor(value) != null) {
        } else {
            background.selectAll();
            invalidInput = background;
            showAlert("font background");
            return false;
        }
        return true;
    }
}
