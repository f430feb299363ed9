/*
 * Edits the layout attributes of the current selection: updateProperties loads the form from a
 * SelectionAttributes object, and apply writes the form back to the selected boxes. apply first
 * fills blank fields with defaults and validates them. It then either climbs to an existing
 * single-child MStyle (directly above top or above a lone MRow), wraps top in a new MStyle when
 * any style value is non-default, or removes the MStyle it made earlier once every style value is
 * back at its default. Style values go to the MStyle boxes that isStyleWrapper picks from the row
 * set, accent values to the under and over sets, and thickness to the fraction set. The wrapper
 * fields carry state between apply calls, so unwrapping only undoes a wrapper that this dialog
 * instance created.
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

import welmefen.app.EEquation;
import welmefen.app.EditorPanel;
import welmefen.constants.ColorDictionary;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.schema.MRow;
import welmefen.schema.MStyle;

/**
* This is the dialog in which the user edits layout properties.
*/

public class LayoutPropDialog extends PropertiesDialog {

    // data members
    private Panel choices = new Panel();

    private Label displaystylelabel = new Label("Layout in Display Style");
    /**
     * Offers automatic, true and false; on apply, automatic removes the attribute and the other
     * two are stored as text.
     */
    private Choice displaystyle = new Choice();

    private Label foregroundlabel = new Label("Foreground Color");
    /**
     * A blank field means default: apply turns blank into black, and black in any case stores no
     * attribute.
     */
    private TextField foreground = new TextField(8);

    private Label backgroundlabel = new Label("Background Color");
    /**
     * Handled like the foreground field, with white as the default that stores no attribute.
     */
    private TextField background = new TextField(8);

    private Label scriptlevellabel = new Label("Script Level");
    /**
     * Offers automatic, 0, 1 and 2; the selected string is stored exactly as shown.
     */
    private Choice scriptlevel = new Choice();

    private Label linethicknesslabel = new Label("Fraction Line Thickness");
    /**
     * Blank becomes 1 on apply, and 1 removes the attribute; validation accepts thin, medium,
     * thick or any text starting with a digit.
     */
    private TextField linethickness = new TextField(8);

    /**
     * Same three options as displaystyle; only enabled when the selection contains underscript
     * boxes.
     */
    private Choice accentunder = new Choice();
    private Label accentunderlabel = new Label("Treat Underscript as Accent");

    /**
     * Same three options as displaystyle; only enabled when the selection contains overscript
     * boxes.
     */
    private Choice accent = new Choice();
    private Label accentlabel = new Label("Treat Overscript as Accent");

    /**
     * Set when apply creates a new MStyle around the top box, and kept across calls so that a
     * later apply with all-default style values can find and remove that same wrapper.
     */
    private MStyle wrapper; // possibly added to keep track of new wrapping parent
    /**
     * Non-null only when the wrapped box was not an MRow; the MStyle then holds this MRow, which
     * holds the box, and unwrapping takes the core from this MRow instead of from the MStyle.
     */
    private MRow innerWrapper; // possibly added to keep track of new wrapping parent

    /** 
    * LayoutPropDialog constructor 
    * @param ep the graphical layout editor panel
    * @param f the frame for this dialog
    */
    public LayoutPropDialog(EditorPanel ep, Frame f) {
        // The superclass gets the panel and owner first, because init uses buttonPanel and the ok,
        // apply, cancel and help buttons, which are not declared in this class.
        super(ep, f);
        init(ep.myColor, ep.myColorDark);
        // pack sizes the dialog to the grid built in init, and resizing is then turned off so that
        // size stays fixed.
        pack();
        setResizable(false);
    }
    /** 
    * LayoutPropDialog constructor 
    * @param ep the graphical layout editor panel
    * @param d the dialog from which it was called
    */
    public LayoutPropDialog(EditorPanel ep, Dialog d) {
        // Same setup as the Frame constructor, but the dialog is owned by another dialog.
        super(ep, d);
        init(ep.myColor, ep.myColorDark);
        pack();
        setResizable(false);
    }
    /**
    * The init method sets up the layout of the dialog.
    */
    private void init(Color myColor, Color myColorDark) {
        setTitle("Layout Properties");

        // The main colour fills the dialog, and the darker one is used only for the button strip.
        setBackground(myColor);
        setFont(UIConstants.DIALOG_FONT);

        // The first item of every Choice is the default, so each one shows it until
        // updateProperties selects a stored value.
        try {
            //___ add appropriate Strings to choice objects
            displaystyle.addItem("automatic");
            displaystyle.addItem("true");
            displaystyle.addItem("false");
        
            accent.addItem("automatic");
            accent.addItem("true");
            accent.addItem("false");

            accentunder.addItem("automatic");
            accentunder.addItem("true");
            accentunder.addItem("false");

            scriptlevel.addItem("automatic");
            scriptlevel.addItem("0");
            scriptlevel.addItem("1");
            scriptlevel.addItem("2");
        } catch(NullPointerException eNullPointerException) {};

        // The dialog has two stacked panels, both using GridBagLayout and one shared constraints
        // object c, which is changed between adds.
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        choices.setLayout(new GridBagLayout());

        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(4,4,4,4);

        c.anchor = GridBagConstraints.WEST;
        // RELATIVE makes the label next-to-last in its row and REMAINDER ends the row with the
        // control, so each label and control pair forms one line, with the label on the left and
        // the control on the right.
        c.gridwidth = GridBagConstraints.RELATIVE;
        choices.add(displaystylelabel, c);

        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(displaystyle, c);

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choices.add(scriptlevellabel, c);

        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(scriptlevel, c);

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choices.add(foregroundlabel, c);

        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(foreground, c);

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choices.add(backgroundlabel, c);

        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(background, c);

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choices.add(linethicknesslabel, c);

        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(linethickness, c);

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choices.add(accentunderlabel, c);

        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(accentunder, c);

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choices.add(accentlabel, c);

        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(accent, c);

        buttonPanel.setBackground(myColorDark);
        buttonPanel.setLayout(new GridBagLayout());
        c.weightx = 0.0;
        c.weighty = 0.0;
        // ok, apply and cancel each take one cell with no weight, while help ends the row with
        // weight 1 and an EAST anchor, which pushes it to the far right.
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

        // Insets are reset and fill is set to HORIZONTAL so both panels stretch across the dialog;
        // gridwidth is still REMAINDER from the help button, so choices sits above buttonPanel.
        c.insets = new Insets(0,0,0,0);
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(choices, c);
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        add(buttonPanel, c);

        // Registering the dialog as listener routes choice changes, keystrokes and Enter presses
        // in the form to the dialog's listener methods.
        displaystyle.addItemListener(this);

        scriptlevel.addItemListener(this);

        accentunder.addItemListener(this);
        accent.addItemListener(this);

        foreground.addKeyListener(this);
        background.addKeyListener(this);
        linethickness.addKeyListener(this);

        foreground.addActionListener(this);
        background.addActionListener(this);
        linethickness.addActionListener(this);

    }

    /**
    * Applies updates.
    * Additionally wraps an mstyle around the object if foreground color, 
    * background color, script level or display style are set.
    * @see welmefen.schema.MStyle
    */
    protected void apply() {
    
        // With no top box there is nothing to wrap or style, so apply returns before even filling
        // defaults.
        if (sAttribs.top == null)
            return;
    
        // Blank fields get the value that the later checks treat as no attribute, so
        // validateProperties always sees resolvable text; the caret moves to the end of the
        // inserted word (5 characters for white and black, 1 for the thickness).
        if (background.getText().length() == 0) {
            background.setText("white");
            background.setCaretPosition(5);
        }
        if (foreground.getText().length() == 0) {
            foreground.setText("black");
            foreground.setCaretPosition(5);
        }
        if (linethickness.getText().length() == 0) {
            linethickness.setText("1");
            linethickness.setCaretPosition(1);
        }
    
        // will invalidate the dialog and supply the alert
        valid = validateProperties();
        // On failure validateProperties has already selected the bad field and shown an alert, so
        // no box is changed.
        if (!valid)
            return;

        // top and parent are captured before the climb below, so the wrapping code still works on
        // the original box even after sAttribs.top moves up.
        Box top = sAttribs.top;
        Box parent = top.getParent();
        // Climbing reuses an enclosing MStyle instead of adding another; for example, with top
        // inside MStyle(MRow(top)) and each box having one child, the MStyle becomes the new top
        // and joins the row set.
        if ((parent != null) && (parent.getNumChildren() == 1)) {
            String parentClassName = parent.getClass().getName();
            if (parentClassName.equals("welmefen.schema.MStyle")) {
                // The reused MStyle takes top's reverse-video state and joins the row set so the
                // style loop below can reach it.
                parent.setReverseVideo(top.isReverseVideo());
                sAttribs.addRow(parent);
                sAttribs.top = parent;
            } else if (parentClassName.equals("welmefen.schema.MRow")) {
                Box gparent = parent.getParent();
                // An MRow only counts if its own parent is a single-child MStyle; any other
                // grandparent leaves top unchanged.
                if ((gparent != null) && (gparent.getNumChildren() == 1) && (gparent.getClass().getName().equals("welmefen.schema.MStyle"))) {
                    gparent.setReverseVideo(top.isReverseVideo());
                    sAttribs.addRow(gparent);
                    sAttribs.top = gparent;
                }
            }
    
        }
                                    
        // if user made it non-black/white/automatic... 
        if ((background.getText().length() > 0 && !background.getText().toLowerCase().equals("white")) 
        || (foreground.getText().length() > 0 && !foreground.getText().toLowerCase().equals("black")) 
        || (!scriptlevel.getSelectedItem().equals("automatic")) 
        || (!displaystyle.getSelectedItem().equals("automatic"))) {

            // is there already an mstyle on top? If not, make a wrapper
            if ((sAttribs.top != null) && (!sAttribs.top.getClass().getName().equals("welmefen.schema.MStyle"))) { // wrap with mstyle
                // Reached only when style values are non-default and no MStyle is on top, whether
                // reused or created; the fresh wrapper takes top's place in the parent slot given
                // by top.box_id.
                wrapper = new MStyle(parent);
                innerWrapper = null;
                // An MRow goes straight under the MStyle, and any other box is first put inside a
                // new MRow, so in both cases the MStyle's single child is an MRow.
                if (top.getClass().getName().equals("welmefen.schema.MRow")) {
                    // a row is wrapped directly
                    parent.setChild(wrapper, top.box_id);
                    wrapper.addChild(top);
                } else {
                    // wrapping anything else needs this extra mrow
                    innerWrapper = new MRow(wrapper);
                    // The MRow is attached to the wrapper before the wrapper is linked into the
                    // parent, and top is moved into the MRow last.
                    wrapper.addChild(innerWrapper);
                    parent.setChild(wrapper, top.box_id);
                    innerWrapper.addChild(top);
                }
                // The new boxes take top's reverse-video state, and only the outer MStyle is added
                // to the row set, so it is the box that receives the style attributes.
                wrapper.setReverseVideo(top.isReverseVideo());
                if (innerWrapper != null)
                    innerWrapper.setReverseVideo(top.isReverseVideo());
                sAttribs.addRow(wrapper);
                // The status line is refreshed because the tree above the selection now has an
                // extra level.
                editorPanel.updateStatusline();
            }

        // if user made it white/black/automatic... 
        } else { 
            // if we set it on a wrapper, get rid of it
            if ((wrapper != null) && (sAttribs.top == wrapper)) {
                // Unwrapping happens only when the current top is the exact MStyle this dialog
                // created; an MStyle that existed before stays in place and just has its
                // attributes removed below.
                int boxID = wrapper.getBoxID();
                // The core is the original box: the wrapper's child when top was an MRow,
                // otherwise the inner MRow's child; it goes back into the wrapper's slot in the
                // wrapper's parent.
                Box core = wrapper.getChild(0);
                if (innerWrapper != null)
                    core = innerWrapper.getChild(0);
                wrapper.getParent().setChild(core, boxID);
                sAttribs.top = core;
                // The editor cursor is set to the core, which replaces the detached wrapper as the
                // selection top.
                EEquation eq = (EEquation) editorPanel.getMathMLDocument();
                eq.getECursor().setBox(core);
                editorPanel.updateStatusline();
            }
        }

        // Style attributes are written only to MStyle boxes that isStyleWrapper accepts, so when
        // the row set holds nested MStyles, only those with no ancestor in the set receive them.
        Enumeration e = sAttribs.getRow();
        while (e.hasMoreElements()) {
            Box b = (Box)e.nextElement();
            if (isStyleWrapper(b)) {
        
                // Only a colour other than white, ignoring case, is stored under key 81; white
                // removes that key.
                if (background.getText().length() > 0 && !background.getText().toLowerCase().equals("white")) {
                    b.setAttributeByKey((short) 81, background.getText());
                    // When b is the first child of its view's root, the view's background is
                    // changed too; if resolveColor returns null, the view colour stays as it was.
                    if (b == b.my_view.root.getChild(0)) {             
                        // Dynamically update BG color if applied directly to the entire equation
                        Color tmp_c = ColorDictionary.resolveColor(background.getText());
                        if (tmp_c != null)
                            b.my_view.initBG(tmp_c);
                    }
                } else {
                    b.removeAttributeByKey((short) 81);
                    if (b == b.my_view.root.getChild(0)) {
                        // Dynamically update BG color if applied directly to the entire equation
                        b.my_view.initBG(Color.white);
                    }
                }
        
                // Uses the same rule as the background, with black as the colour that removes key
                // 80 and resets the view's foreground.
                if (foreground.getText().length() > 0 && !foreground.getText().toLowerCase().equals("black")) {
                    b.setAttributeByKey((short) 80, foreground.getText());
                    if (b == b.my_view.root.getChild(0)) {             
                        // Dynamically update FG color if applied directly to the entire equation
                        Color tmp_c = ColorDictionary.resolveColor(foreground.getText());
                        if (tmp_c != null)
                            b.my_view.initFG(tmp_c);
                    }
                } else {
                    b.removeAttributeByKey((short) 80);
                    if (b == b.my_view.root.getChild(0)) {
                        // Dynamically update FG color if applied directly to the entire equation
                        b.my_view.initFG(Color.black);
                    }
                }
                
                // automatic removes the key; any other choice stores its text, for example 2 under
                // key 20 or false under key 21.
                if (!scriptlevel.getSelectedItem().equals("automatic")) {
                    b.setAttributeByKey((short) 20, scriptlevel.getSelectedItem());
                } else {
                    b.removeAttributeByKey((short) 20);
                }
                
                if (!displaystyle.getSelectedItem().equals("automatic")) {
                    b.setAttributeByKey((short) 21, displaystyle.getSelectedItem());
                } else {
                    b.removeAttributeByKey((short) 21);
                }
            }
        }

        // Accent values go to every box in the under and over sets, whatever its kind; automatic
        // removes the key.
        Enumeration e1 = sAttribs.getUnder();
        while (e1.hasMoreElements()) {
            Box b = (Box)e1.nextElement();
            
            if (!accentunder.getSelectedItem().equals("automatic")) {
                b.setAttributeByKey((short) 27, accentunder.getSelectedItem());  
            } else {
                b.removeAttributeByKey((short) 27);  
            }
        }
        
        Enumeration e2 = sAttribs.getOver();
        while (e2.hasMoreElements()) {
            Box b = (Box)e2.nextElement();
            
            if (!accent.getSelectedItem().equals("automatic")) {
                b.setAttributeByKey((short) 28, accent.getSelectedItem());
            } else {
                b.removeAttributeByKey((short) 28);
            }       
        }
        
        Enumeration e3 = sAttribs.getFrac();
        while (e3.hasMoreElements()) {
            Box b = (Box)e3.nextElement();
            
            // A thickness of 1 or a blank field removes key 24, and anything else is stored as
            // typed; this check is case-sensitive, while validation was not, so THIN is stored in
            // capitals.
            if (linethickness.getText().length() > 0 && !linethickness.getText().equals("1")) {
                b.setAttributeByKey((short) 24, linethickness.getText());
            } else {
                b.removeAttributeByKey((short) 24);
            }
        }
        
        // Selection is cleared and the equation repainted only after all the edits; apply is left
        // disabled, which matches the state updateProperties leaves.
        editorPanel.clearSelection();
        editorPanel.repaintEquation();
        apply.setEnabled(false);
    }

    /**
    * Installs properties of selection attributes.
    * @param sa the selection attributes object
    */
    public void updateProperties(SelectionAttributes sa) {
        // Ancestry is highlighted before the form is filled, from the panel's current selection.
        editorPanel.highlightAncestry();

        // sa becomes the shared selection state that apply reads later, so apply must follow at
        // least one call to this method.
        sAttribs = sa;
        String value = null;
        
        Box top = sAttribs.top;
        Box initializer = null;
        if ((top != null) && (top.kind == 6)) {
            initializer = top;
        }

        if (top != null) {

            // A missing or empty colour is shown as a blank field.
            value = top.getDeprecatedAttributePair((short) 17, (short) 81);
    
            if (value == null || value.length() == 0)
                value = "";
            background.setText(value);
    
            value = top.getDeprecatedAttributePair((short) 4, (short) 80);
            
            if (value == null || value.length() == 0)
                value = "";
            foreground.setText(value);
    
            // Script level and display style show automatic when top has no value; Choice.select
            // with a string that is not one of the items leaves the current selection as it was.
            value = top.getAttributeByKey((short) 20);
            if (value == null || value.length() == 0)
                value = "automatic";
            scriptlevel.select(value);
            
            value = top.getAttributeByKey((short) 21);
            if (value == null || value.length() == 0)
                value = "automatic";
            displaystyle.select(value);
            
        } //if

        // Each optional section is enabled only when the selection contains that kind of box; a
        // box's stored value is shown only when exactly one such box is selected, and a neutral
        // value otherwise.
        if (sAttribs.hasFrac) {
            linethickness.setEnabled(true);
            linethicknesslabel.setEnabled(true);
            initializer = null;
            int count = 0;
            
            Enumeration e = sAttribs.getFrac();
            while (e.hasMoreElements()) {
                Box b = (Box)e.nextElement();
                initializer = b; 
                count++;
            }

            // With one fraction its stored thickness is shown; with several the field is blank,
            // which apply would turn into 1 and so remove key 24 from every fraction.
            if (count == 1 && initializer != null) {
                linethickness.setText(initializer.getAttributeAsString((short) 24));
            }
            else {
                linethickness.setText("");
            }
        } else {
            // The field is disabled and set to 1 so that validation, which runs on every apply,
            // accepts it; the fraction set is empty, so nothing is written.
            linethickness.setEnabled(false);
            linethicknesslabel.setEnabled(false);
            linethickness.setText("1");
        }
        
        if (sAttribs.hasUnder) {
            accentunder.setEnabled(true);
            accentunderlabel.setEnabled(true);
            initializer = null;
            int count = 0;
            
            Enumeration e = sAttribs.getUnder();
            while (e.hasMoreElements()) {
                Box b = (Box)e.nextElement();
                initializer = b; 
                count++;
            }

            if (count == 1 && initializer != null) {
                String vval = initializer.getAttributeByKey((short) 27);
                // A single underscript box shows its stored value, or automatic when it has none.
                accentunder.select((vval==null) ? "automatic" : vval);
            } else {
                accentunder.select("automatic");
            }
        } else {
            // Without underscript boxes the control is disabled and reset, so apply's loop over
            // the empty under set writes nothing.
            accentunder.setEnabled(false);
            accentunderlabel.setEnabled(false);
            accentunder.select("automatic");
        }
        
        if (sAttribs.hasOver) {
            accent.setEnabled(true);
            accentlabel.setEnabled(true);
            initializer = null;
            int count = 0;
            
            Enumeration e = sAttribs.getOver();
            while (e.hasMoreElements()) {
                Box b = (Box)e.nextElement();
                initializer = b; 
                count++;
            }

            if (count == 1 && initializer != null) {
                String vval = initializer.getAttributeByKey((short) 28);
                // A single overscript box shows its stored value, or automatic when it has none.
                accent.select((vval==null) ? "automatic" : vval);
            } else {
                accent.select("automatic");
            }
        } else {
            accent.setEnabled(false);
            accentlabel.setEnabled(false);
            accent.select("automatic");
        }
        // Freshly loaded values match the boxes, so apply starts disabled.
        apply.setEnabled(false);
    }

    /**
    * Tests whether a box is a choice for wrapping 
    * that will result from a possible apply operation.
    * @param b the box to be tested
    * @return whether the box is a choice for wrapping or not
    */
    private boolean isStyleWrapper(Box b) {
        // Returns true for an MStyle that has no ancestor among the other row boxes; for example,
        // if row boxes S1 and S2 are MStyles and S2 sits inside S1, then S2 gets false and S1 gets
        // true.
        if (b instanceof MStyle) {
            Enumeration e = sAttribs.getRow();
            while (e.hasMoreElements()) {
                Box testBox = (Box)e.nextElement();
                if (testBox == b) // you are valid unless...
                    continue;
                if (isAncestorOf(testBox, b)) // ...another box that will be visited needs you instead
                    return false;
            }
            return true;
        } else
            return false;
    }

    /**
    * Tests whether the one box is an ancestor of the candidate.
    * @param potentialAncestor the box to be compared
    * @param candidate the box to be compared
    * @return whether the one box is an an ancestor of the candidate 
    */
    private boolean isAncestorOf(Box potentialAncestor, Box candidate) {
        // Walks up parent links from candidate; a box counts as its own ancestor, and a null
        // parent at the root ends the search with false.
        if (candidate == potentialAncestor) { // you are indeed an ancestor
            return true;
        }
            
        if (candidate.getParent() != null) // have parent, search parent
            return isAncestorOf(potentialAncestor, candidate.getParent());
        else
            return false;           // have no parent, so nobody above you will be an ancestor anyway
    }

    /**
    * Validates all properties.
    * @return whether the properties are valid or not
    */
    protected boolean validateProperties() {
    
        // Fields are checked in order and the first failure stops the check, so only one alert
        // shows at a time; invalidInput records which field failed.
        String value = background.getText().toLowerCase();
    
        if (ColorDictionary.resolveColor(value) == null) {
            background.selectAll();
            invalidInput = background;
            showAlert("background color");
            return false;
        }
    
        value = foreground.getText().toLowerCase();
    
        if (ColorDictionary.resolveColor(value) == null) {
            foreground.selectAll();
            invalidInput = foreground;
            showAlert("foreground color");
            return false;
        }
    
        value = linethickness.getText().toLowerCase();
    
        // When called from apply the value is never empty, because a blank field was set to 1, so
        // charAt(0) has a character; only the first character is checked, so text like 2px passes.
        if (!value.equals("thin") &&
            !value.equals("medium") &&
            !value.equals("thick") &&
            !Character.isDigit(value.charAt(0))) {
    
            linethickness.selectAll();
            invalidInput = linethickness;
            showAlert("fraction line thickness");
            return false;
        }
    
        return true;
    }
}
