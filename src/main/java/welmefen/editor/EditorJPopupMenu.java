/*
 * Builds a Swing popup menu for the equation editor and turns each menu pick into a call on the
 * EditorPanel. initMenu fills six submenus (File, Edit, Insert, Properties, Preferences, Help).
 * While it does so it stores the positions of chosen items in the int index fields. The
 * enable/disable methods, update and updateProperties then use those positions, or fixed
 * positions, to grey items in or out. setupMenu registers this object as the listener on each
 * item, so actionPerformed receives every pick and matches the action command text against a chain
 * of prefixes to pick an editor call or numeric command ID. The constructor builds no items, and
 * every index field stays -1 until initMenu has run.
 */
package welmefen.editor;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.schema.MAction;
import welmefen.schema.MO;
import welmefen.util.VersionInfo;

//=============================================================================
//   CLASS
//      EditorJPopupMenu
//
//   DESCRIPTION
//      The menu handler for the editor
//
//   NOTES
//      The actions are mapped using the text in menu items.
//
//=============================================================================
public class EditorJPopupMenu extends JPopupMenu
   implements 	ActionListener,
                CommandIDConstants,
                EditorPopupMenuInterface
{
   // Instance Data
   protected EditorPanel editorPanel;

   // --- IDs for particular GUI items ---

   // "Edit" and "File" menu items
   protected int UNDO_MENU        = -1;
   /**
    * Each index is the item's position in its parent menu, with separators counted, taken right
    * after the item is added. The value -1 means the item has not been built.
    */
   protected int CUT_MENU         = -1;
   protected int COPY_MENU        = -1;
   protected int PASTE_MENU       = -1;
   protected int SAVE_MENU        = -1;

   //Menus of layouts & scripts
   protected int LAYOUTS_MENU = -1;
   /**
    * LAYOUTS_MENU and SCRIPTS_MENU are positions inside insert. SYMBOL_MENU and MTABLE_MENU also
    * index insert directly. The other M* fields index inside the Layouts or Scripts submenu.
    */
   protected int SCRIPTS_MENU = -1;
   protected int MROW_MENU = -1;
   protected int MFRAC_MENU = -1;
   protected int MSQRT_MENU = -1;
   protected int MROOT_MENU = -1;
   protected int MSUB_MENU = -1;
   protected int MSUP_MENU = -1;
   protected int MSUBSUP_MENU = -1;
   protected int MUNDER_MENU = -1;
   protected int MOVER_MENU = -1;
   protected int MUNDEROVER_MENU = -1;
   protected int MMULTI_MENU = -1;
   protected int MTABLE_MENU = -1;
   protected int SYMBOL_MENU = -1;
   protected int MSTYLE_MENU = -1;
   protected int MTEXT_MENU = -1;
   protected int PAREN_MENU = -1;
   /**
    * This class never assigns SUM_MENU, PRODUCT_MENU, INTEGRAL_MENU or DEF_INTEGRAL_MENU, so they
    * stay -1 and makeUpdatableMenusList skips them.
    */
   protected int SUM_MENU = -1;
   protected int PRODUCT_MENU = -1;
   protected int INTEGRAL_MENU = -1;
   protected int DEF_INTEGRAL_MENU = -1;
   protected int ACTION_MENU = -1;

   // --- Top-level menus ---
   protected JMenu file = new JMenu("File");
   protected JMenu edit = new JMenu("Edit");
   protected JMenu insert = new JMenu("Insert");
   protected JMenu properties = new JMenu("Properties");
   protected JMenu preferences = new JMenu("Preferences");
   protected JMenu help = new JMenu("Help");

   /**
    * Holds the JMenuItems that update switches on and off together. It starts empty and is filled
    * only by makeUpdatableMenusList.
    */
   protected Vector updatableMenus = new Vector();

   //=============================================================================
   // Constructors
   //=============================================================================
    public EditorJPopupMenu(EditorPanel ep)
    {
      // Makes the popup use a heavyweight window instead of a lightweight component, so it can
      // show above heavyweight AWT components.
      this.setLightWeightPopupEnabled(false);
        
      // Every dispatched menu command goes to this panel. The menu contents still need initMenu.
      editorPanel = ep;
    }

   //=============================================================================
   // METHOD
   //    actionPerformed
   //
   // DESCRIPTION
   //   Dispatches a menu selection to the editor panel by the item's text
   //=============================================================================
    public void actionPerformed(ActionEvent e)
    {
        // Unless setActionCommand was called, the command is the item's label text. Branch order
        // matters, because several labels share prefixes. A command that matches no branch is
        // ignored.
        String arg = e.getActionCommand();

        // File Menu Items
        if ( arg.startsWith("New") )              //File Menu
            editorPanel.eqNew();
        else if ( arg.startsWith("Open MathML") )    //File Menu
            editorPanel.eqOpen();
        else if ( arg.equals("Quit") )            //File Menu
            editorPanel.eqQuit() ;
            
        // Edit Menu Items
        else if ( arg.startsWith("Undo") )           //Edit Menu
            editorPanel.eqUndo();
        else if ( arg.startsWith("Cut") )          //Edit Menu
            editorPanel.eqCut();
        else if ( arg.equals("Copy") )         //Edit Menu
            editorPanel.eqCopy();
        else if ( arg.startsWith("Paste") )        //Edit Menu
            editorPanel.eqPaste();
        else if ( arg.startsWith("Select") )       //Edit Menu
            editorPanel.processCommandID( 212 );

        // --- file/save menu items ---
        else if ( arg.startsWith("Save As HTML Applet") )
            editorPanel.processCommandID( 129 );
        else if ( arg.startsWith("Save As Image") )
            editorPanel.processCommandID( 130 );
        else if ( arg.startsWith("Save As MathML") )
            editorPanel.processCommandID( 131 );
        else if ( arg.startsWith("Save") )
            editorPanel.eqSave();

         // --- Property lists ---
        else if ( arg.startsWith("Font Properties") )
            editorPanel.processCommandID( 132 );
        else if ( arg.startsWith("Operator Properties") )
            editorPanel.processCommandID( 133 );
        else if ( arg.startsWith("Table Properties") )
            editorPanel.processCommandID( 134 );
        else if ( arg.startsWith("Layout Properties") )
            editorPanel.processCommandID( 135 );
        else if ( arg.startsWith("Action Properties") )
            editorPanel.processCommandID( 136 );

        // --- Copy Special and clipboard ---
        else if ( arg.startsWith("Copy As MathML") )
            editorPanel.processCommandID( 126 );
        else if ( arg.startsWith("Copy As HTML Image") )
            editorPanel.processCommandID( 127 );
        else if ( arg.startsWith("Copy As HTML Applet") )
            editorPanel.processCommandID( 125 );
        else if ( arg.startsWith("Copy MathPlayer Declaration") )
            editorPanel.processCommandID( 209 );
        else if ( arg.startsWith("Copy Math Stylesheet Declaration") )
            editorPanel.processCommandID( 210 );            
        else if ( arg.startsWith("Copy Mozilla Declaration") )
            editorPanel.processCommandID( 211 );            
        else if ( arg.startsWith("Show System Clipboard") )
            editorPanel.processCommandID( 128 ) ;

        // --- Preferences ---
        else if ( arg.startsWith("Image Export") )
            editorPanel.processCommandID( 123 );
        else if ( arg.startsWith("MathML Export") )
            editorPanel.processCommandID( 124 );
        else if ( arg.startsWith("Applet Export") )
            editorPanel.processCommandID( 121 );
        else if ( arg.startsWith("General") )
            editorPanel.processCommandID( 137 );

        // --- Help Menu Items ---
        else if ( arg.startsWith("About") )
            editorPanel.processCommandID( 120 );
        else if (arg.endsWith("Help") )
           editorPanel.processCommandID(SHOWEDITORHELP);

        // --- Layouts Menu Items ---
        else if ( arg.startsWith("Expression Group") )
            editorPanel.processCommandID( 10 );
        else if ( arg.startsWith("Fraction") )
            editorPanel.processCommandID( 7 );
        else if ( arg.startsWith("Square Root") )
            editorPanel.processCommandID( 8 );
        else if ( arg.startsWith("Radical") )
            editorPanel.processCommandID( 9 );
        else if ( arg.startsWith("Subscript") )
            editorPanel.processCommandID( 1 );
        else if ( arg.startsWith("Superscript") )
            editorPanel.processCommandID( 2 );
        else if ( arg.startsWith("Sub- and Superscript") )
            editorPanel.processCommandID( 3 );
        else if ( arg.startsWith("Multiscripts") )
            editorPanel.processCommandID( 140 );            
        else if ( arg.startsWith("Underscript") )
            editorPanel.processCommandID( 4 );
        else if ( arg.startsWith("Overscript") )
            editorPanel.processCommandID( 5 );
        else if ( arg.startsWith("Under- and Overscript") )
            editorPanel.processCommandID( 6 );
        else if ( arg.startsWith("Table") )
            editorPanel.processCommandID( 47 );
        else if ( arg.startsWith("Style Change") )
            editorPanel.processCommandID(MAKEMSTYLE);
        else if ( arg.startsWith("Text") )
            editorPanel.processCommandID(MAKEMTEXT);
        else if ( arg.startsWith("Parenthesized Expression") )
            editorPanel.processCommandID( 14);

        // --- Actions Menu Items ---
        else if ( arg.startsWith("Toggle") )
            editorPanel.processCommandID( 202 );
        else if ( arg.startsWith("Statusline") )
            editorPanel.processCommandID( 213 );
        else if ( arg.startsWith("Highlight") )
            editorPanel.processCommandID( 214 );
        else if ( arg.startsWith("Link") )
            editorPanel.processCommandID( 203 );            
        else if ( arg.startsWith("Mouseover") )
            editorPanel.processCommandID( 204 );
        else if ( arg.startsWith("Nested") )
           editorPanel.processCommandID(MAKENESTEDACTION);
            

        // --- Symbol ---
        else if ( arg.startsWith("Symbol") )
            editorPanel.processCommandID(SHOWINSERTSYMBOL);

    }

   //=============================================================================
   // METHOD
   //    disablePasteMenu
   //
   // DESCRIPTION
   //   Disables the "Paste" menu
   //=============================================================================
    public void disablePasteMenu() {
       // PASTE_MENU is 4 after makeEditMenu (Undo 0, separator 1, Cut 2, Copy 3, Paste 4). While
       // it is still -1, JMenu.getItem rejects the negative index with an
       // IllegalArgumentException, so call this only after initMenu.
       edit.getItem(PASTE_MENU).setEnabled(false);     
    }

   //=============================================================================
   // METHOD
   //    enablePasteMenu
   //
   // DESCRIPTION
   //   Enables the "Paste" menu
   //=============================================================================
    public void enablePasteMenu() {
       // Uses the same PASTE_MENU position as disablePasteMenu and so needs initMenu first. Paste
       // is never disabled during construction, so it starts enabled.
       edit.getItem(PASTE_MENU).setEnabled(true);     
    }

   //=============================================================================
   // METHOD
   //    disableSaveMenu
   //
   // DESCRIPTION
   //   Disables the "Save" menu
   //=============================================================================
    public void disableSaveMenu() {
       // SAVE_MENU is 3 (New 0, separator 1, Open MathML 2, Save 3), and it is set only by
       // makeFileMenu.
       file.getItem(SAVE_MENU).setEnabled(false);     
    }

   //=============================================================================
   // METHOD
   //    enableSaveMenu
   //
   // DESCRIPTION
   //   Enables the "Save" menu
   //=============================================================================
    public void enableSaveMenu() {
       // Save is disabled at the end of makeFileMenu, so this call is what makes Save usable.
       file.getItem(SAVE_MENU).setEnabled(true);              
    }

    /**
     * Relabels the Save item, for example type "MathML" gives "Save MathML". The new text still
     * starts with "Save", so actionPerformed still routes it to eqSave, unless the label begins
     * with one of the "Save As ..." prefixes that are checked first.
     */
    public void updateSaveMenu(String type) {
       file.getItem(SAVE_MENU).setLabel("Save " + type);
    }

   //=============================================================================
   // METHOD
   //    disableUndoMenu
   //
   // DESCRIPTION
   //   Disables the "Undo" menu
   //=============================================================================
    public void disableUndoMenu() {
       // UNDO_MENU is 0, the first item in edit.
       edit.getItem(UNDO_MENU).setEnabled(false);           
    }

   //=============================================================================
   // METHOD
   //    enableUndoMenu
   //
   // DESCRIPTION
   //   Enables the "Undo" menu
   //=============================================================================
    public void enableUndoMenu() {
       // Undo starts disabled in makeEditMenu, so it stays grey until this is called.
       edit.getItem(UNDO_MENU).setEnabled(true);              
    }




   //=============================================================================
   // METHOD
   //    disableCutMenu
   //
   // DESCRIPTION
   //   Disables the "Cut" menu
   //=============================================================================
    public void disableCutMenu() {
       // CUT_MENU is 2 because the separator after Undo takes position 1.
       edit.getItem(CUT_MENU).setEnabled(false);              
    }

   //=============================================================================
   // METHOD
   //    enableCutMenu
   //
   // DESCRIPTION
   //   Enables the "Cut" menu
   //=============================================================================
    public void enableCutMenu() {
       // Cut starts disabled in makeEditMenu.
       edit.getItem(CUT_MENU).setEnabled(true);              
    }




   //=============================================================================
   // METHOD
   //    disableCopyMenu
   //
   // DESCRIPTION
   //   Disables the "Copy" menu
   //=============================================================================
    public void disableCopyMenu() {
       // COPY_MENU is 3. Its label matches the exact "Copy" test in actionPerformed and not the
       // "Copy As ..." branches.
       edit.getItem(COPY_MENU).setEnabled(false);              
    }

   //=============================================================================
   // METHOD
   //    enableCopyMenu
   //
   // DESCRIPTION
   //   Enables the "Copy" menu
   //=============================================================================
    public void enableCopyMenu() {
       // Copy starts disabled in makeEditMenu.
       edit.getItem(COPY_MENU).setEnabled(true);              
    }



   //=============================================================================
   // METHOD
   //    initMenu
   //
   // DESCRIPTION
   //   Initializes the menu
   //=============================================================================
    public void initMenu(Font font) {
        // Each builder fills its menu and registers listeners before the menu is attached.
        // makeInsertMenu must run before makeUpdatableMenusList because it sets the indices that
        // method reads.
        makeFileMenu( font );
        makeEditMenu( font );
        makeInsertMenu( font );
        makePropertyMenu( font );
        makePreferenceMenu( font );
        makeHelpMenu( font );

        // The submenus appear in the popup in this order.
        add(file);
        add(edit);
        add(insert);
        add(properties);
        add(preferences);
        add(help);

        // Runs last so that LAYOUTS_MENU, SCRIPTS_MENU and the item indices all hold their final
        // values.
        makeUpdatableMenusList();

    }

    protected void makeFileMenu(Font font) {
        // -------------------------------
        // ---------- File menu ----------
        // -------------------------------

        file.setFont(font);

        // New
        JMenuItem m = new JMenuItem("New", KeyEvent.VK_N);
        // The label "New" reaches eqNew through the first prefix test in actionPerformed.
        file.add(m);
        // Separators count in getItemCount, which shifts every later index by one.
        file.addSeparator();

        // Open MathML
        m = new JMenuItem("Open MathML", KeyEvent.VK_O);
        file.add(m);

        // Save
        m = new JMenuItem("Save", KeyEvent.VK_S);
        // Save lands at position 3, which is recorded in SAVE_MENU on the next line.
        file.add(m);

        // Remember index of "Save" menu for enabled/disabled
        SAVE_MENU = file.getItemCount() - 1;
        file.addSeparator();

        // These labels are caught by the "Save As ..." prefixes, which actionPerformed tests
        // before the plain "Save" prefix, giving commands 129, 130 and 131.
        file.add(new JMenuItem("Save As HTML Applet"));
        file.add(new JMenuItem("Save As Image"));
        file.add(new JMenuItem("Save As MathML"));
        file.addSeparator();

        // Quit
        m = new JMenuItem("Quit", KeyEvent.VK_Q);
        // Quit is matched with equals rather than a prefix, so a relabelled Quit item would no
        // longer dispatch.
        file.add(m);

        // Save starts disabled until enableSaveMenu is called.
        disableSaveMenu();
        // Runs after every item is added, so the count covers them all. Separators are skipped
        // inside setupMenu.
        setupMenu(file, font, file.getItemCount());
    }

    protected void makeEditMenu(Font font) {
        // -------------------------------
        // ---------- Edit menu ----------
        // -------------------------------
        edit.setFont(font);

        // Undo
        JMenuItem m = new JMenuItem("Undo", KeyEvent.VK_U);
        edit.add(m);
        // Undo is index 0.
        UNDO_MENU = edit.getItemCount() - 1;

        edit.addSeparator();

        // Cut
        m = new JMenuItem("Cut", KeyEvent.VK_X);
        edit.add(m);
        // Cut is index 2.
        CUT_MENU = edit.getItemCount() - 1;

        // Copy
        m = new JMenuItem("Copy", KeyEvent.VK_C);
        edit.add(m);
        // Copy is index 3.
        COPY_MENU = edit.getItemCount() - 1;

        // Paste
        m = new JMenuItem("Paste", KeyEvent.VK_V);
        edit.add(m);
        // Paste is index 4.
        PASTE_MENU = edit.getItemCount() - 1;

        // Select all
        m = new JMenuItem("Select All", KeyEvent.VK_A);
        // "Select All" matches the "Select" prefix and sends command 212.
        edit.add(m);

        // The item labels in this submenu end in " Tag", but actionPerformed matches only their
        // leading words. For example "Copy As HTML Applet Tag" hits "Copy As HTML Applet" and
        // sends 125.
        JMenu clipboard = new JMenu("Copy Special");

        clipboard.add(new JMenuItem("Copy As HTML Applet Tag"));
        clipboard.add(new JMenuItem("Copy As HTML Image Tag"));
        clipboard.add(new JMenuItem("Copy As MathML"));

        clipboard.addSeparator();

        clipboard.add(new JMenuItem("Copy MathPlayer Declaration"));
        clipboard.add(new JMenuItem("Copy Math Stylesheet Declaration"));
        clipboard.add(new JMenuItem("Copy Mozilla Declaration"));

        // Registers the submenu's own items. The later setupMenu on edit touches only the Copy
        // Special entry itself, not its children.
        setupMenu(clipboard, font, clipboard.getItemCount());

        edit.add(clipboard);
        edit.addSeparator();

        // This item sends command 128.
        edit.add(new JMenuItem("Show System Clipboard"));

        // Paste is not in this list, so it starts enabled while Undo, Cut and Copy start greyed
        // out.
        disableUndoMenu();
        disableCutMenu();
        disableCopyMenu();

        // The count here is 9 positions, including two separators, which setupMenu skips.
        setupMenu(edit, font, edit.getItemCount());
    }

    protected void makeInsertMenu(Font font) {
        // --------------------------------    
        // ---------- Insert menu -----------
        // --------------------------------    
        insert.setFont(font);

        // Layouts item positions: Fraction 0, Square Root 1, Radical 2, Style Change 3, Text 4,
        // Expression Group 5, Parenthesized Expression 6.
        JMenu layouts = new JMenu("Layouts");

        // Fraction
        JMenuItem m = new JMenuItem("Fraction", KeyEvent.VK_F);
        layouts.add(m);
        MFRAC_MENU = layouts.getItemCount() - 1;

        // Square root
        m = new JMenuItem("Square Root", KeyEvent.VK_Q);
        layouts.add(m);
        MSQRT_MENU = layouts.getItemCount() - 1;

        // Radical
        m = new JMenuItem("Radical", KeyEvent.VK_R);
        layouts.add(m);
        MROOT_MENU = layouts.getItemCount() - 1;

        // Style change
        m = new JMenuItem("Style Change", KeyEvent.VK_Y);
        layouts.add(m);
        MSTYLE_MENU = layouts.getItemCount() - 1;	

        // Text
        m = new JMenuItem("Text", KeyEvent.VK_T);
        layouts.add(m);
        MTEXT_MENU = layouts.getItemCount() - 1;

        // Expression group
        m = new JMenuItem("Expression Group", KeyEvent.VK_R);
        layouts.add(m);
        MROW_MENU = layouts.getItemCount() - 1;

        // Parenthesized expression
        m = new JMenuItem("Parenthesized Expression ", KeyEvent.VK_P);
        // The label has a trailing space, and the action command is set to the trimmed text that
        // actionPerformed tests, which sends command 14.
        m.setActionCommand("Parenthesized Expression");
        layouts.add(m);
        PAREN_MENU = layouts.getItemCount() - 1;

        // Registers the Layouts items before the submenu joins insert.
        setupMenu(layouts, font, layouts.getItemCount());

        insert.add(layouts);

        // Layouts is the first entry in insert, so LAYOUTS_MENU is 0.
        LAYOUTS_MENU = insert.getItemCount() - 1;

        // Scripts
        JMenu scripts = new JMenu("Scripts");

        // Subscript
        m = new JMenuItem("Subscript", KeyEvent.VK_B);
        scripts.add(m);
        MSUB_MENU = scripts.getItemCount() - 1;

        // Superscript
        m = new JMenuItem("Superscript", KeyEvent.VK_P);
        scripts.add(m);	
        MSUP_MENU = scripts.getItemCount() - 1;

        // Sub- and superscript
        scripts.add(new JMenuItem("Sub- and Superscript"));
        // Scripts positions run Subscript 0 to Under- and Overscript 6. "Sub- and Superscript"
        // does not start with "Subscript", so it reaches its own branch (command 3).
        MSUBSUP_MENU = scripts.getItemCount() - 1;

        // Multiscripts
        scripts.add(new JMenuItem("Multiscripts"));
        MMULTI_MENU = scripts.getItemCount() - 1;

        scripts.add(new JMenuItem("Underscript"));
        MUNDER_MENU = scripts.getItemCount() - 1;

        scripts.add(new JMenuItem("Overscript"));
        MOVER_MENU = scripts.getItemCount() - 1;

        scripts.add(new JMenuItem("Under- and Overscript"));
        MUNDEROVER_MENU = scripts.getItemCount() - 1;

        setupMenu(scripts, font, scripts.getItemCount());

        // Scripts becomes insert position 1.
        insert.add(scripts);

        SCRIPTS_MENU = insert.getItemCount() - 1;

        // Symbol is insert position 2 and dispatches SHOWINSERTSYMBOL.
        insert.add(new JMenuItem("Symbol"));
        SYMBOL_MENU = insert.getItemCount() - 1;

        // Table
        insert.add(new JMenuItem("Table"));
        // Table is insert position 3. The "Table Properties" branch must stay ahead of the "Table"
        // branch in actionPerformed, or property picks would insert a table.
        MTABLE_MENU = insert.getItemCount() - 1;

        insert.addSeparator();

        // Actions
        JMenu actions = new JMenu("Actions");

        ACTION_MENU = insert.getItemCount() - 1;

        // Labels map to commands 202, 213, 214 and 203 through their prefixes.
        actions.add(new JMenuItem("Toggle"));
        actions.add(new JMenuItem("Statusline"));
        actions.add(new JMenuItem("Highlight"));
        actions.add(new JMenuItem("Link"));
        actions.addSeparator();
        actions.add(new JMenuItem("Mouseover"));
        // Matched by the "Nested" prefix, which sends MAKENESTEDACTION.
        actions.add(new JMenuItem("Nested Actions"));

        // Registers the Actions items before the submenu is added to insert.
        setupMenu(actions, font, actions.getItemCount());
        insert.add(actions);

        // Registers the direct Insert entries. The submenus receive a listener too, since JMenu is
        // a JMenuItem.
        setupMenu(insert, font, insert.getItemCount());

    }

    protected void makePropertyMenu(Font font) {
        // -------------------------------
        // ---------- Properties ---------
        // -------------------------------
        properties.setFont(font);

        // updateProperties toggles these items by fixed position (Font 0, Operator 1, Layout 2,
        // Table 3, Action 4), so reordering them here breaks that mapping.
        properties.add(new JMenuItem("Font Properties"));
        properties.add(new JMenuItem("Operator Properties"));
        properties.add(new JMenuItem("Layout Properties"));
        properties.add(new JMenuItem("Table Properties"));
        properties.add(new JMenuItem("Action Properties"));

        setupMenu(properties, font, properties.getItemCount());

    }

    protected void makePreferenceMenu(Font font) {
        // --------------------------------    
        // ---------- Preferences -----------
        // --------------------------------    
        preferences.setFont(font);

        // actionPerformed matches only the leading words. For example "Applet Export" sends 121,
        // "Image Export" 123 and "MathML Export" 124.
        preferences.add(new JMenuItem("Applet Export Preferences..."));
        preferences.add(new JMenuItem("Image Export Preferences..."));
        preferences.add(new JMenuItem("MathML Export Preferences..."));
        preferences.addSeparator();
        // Caught by the "General" prefix, which sends command 137.
        preferences.add(new JMenuItem("General Editing Preferences..."));

        setupMenu(preferences, font, preferences.getItemCount());
    }

    protected void makeHelpMenu(Font font) {
        // -------------------------------
        // ---------- Help menu ----------
        // -------------------------------
        help.setFont(font);

        // Routed by the endsWith("Help") test to SHOWEDITORHELP, whatever product name starts the
        // label.
        help.add(new JMenuItem(VersionInfo.getProduct() + " Editor Help") );
        help.addSeparator();
        // Caught by the "About" prefix, which sends command 120.
        help.add(new JMenuItem("About " + VersionInfo.getProduct() + " Editor"));

        setupMenu(help, font, help.getItemCount());

    }


    /**
     * The count is normally the menu's getItemCount(), so every position, separators included, is
     * visited once.
     */
    public void setupMenu(JMenu menu, Font font, int count) {
        for (int i = 0; i < count; i++) {

            // JMenu.getItem returns null for a position holding a separator, which the null test
            // below skips.
            JComponent jmi = (JComponent) menu.getItem(i);
            
            // Separators come back as null
            if ( jmi != null ) {
                // Submenus pass this test too, so a nested JMenu gets the font and the listener on
                // itself.
                menu.getItem(i).setFont(font);
                // Registering this object is what makes picks reach actionPerformed. Calling
                // setupMenu twice on the same menu would add the listener twice, so each pick
                // would dispatch twice.
                menu.getItem(i).addActionListener(this);    
            }
            
            
        }
    
    }
    
    /**
     * Gathers the insertion items that update enables and disables as a group. With the menus
     * built here that is 16 items: 7 layouts, 7 scripts, Table and Symbol.
     */
    protected void makeUpdatableMenusList () {
        if (insert == null) {
            System.out.println("Can't be!");
            return;
        }
        // Each guard skips an item whose index is still -1, so missing entries are left out
        // instead of being looked up.
        if (LAYOUTS_MENU > -1) {
            // The cast holds because position LAYOUTS_MENU (0) holds the Layouts JMenu.
            JMenu parent = (JMenu) insert.getItem(LAYOUTS_MENU);
            // Expression group
            if (MROW_MENU > -1)
              updatableMenus.add(parent.getItem(MROW_MENU));
            // Fraction
            if (MFRAC_MENU > -1)
              updatableMenus.add(parent.getItem(MFRAC_MENU));
            // Square root
            if (MSQRT_MENU > -1)
              updatableMenus.add(parent.getItem(MSQRT_MENU));
            // Radical
            if (MROOT_MENU > -1)
              updatableMenus.add(parent.getItem(MROOT_MENU));
            // Style change
            if (MSTYLE_MENU > -1)
              updatableMenus.add(parent.getItem(MSTYLE_MENU));
            // Text
            if (MTEXT_MENU > -1)
              updatableMenus.add(parent.getItem(MTEXT_MENU));
            // Parenthesized expression
            if (PAREN_MENU > -1)
              updatableMenus.add(parent.getItem(PAREN_MENU));

            //Sum
            if (SUM_MENU > -1)
            updatableMenus.add(parent.getItem(SUM_MENU));
            //Product
            if (PRODUCT_MENU > -1)
            updatableMenus.add(parent.getItem(PRODUCT_MENU));
            //Integral
            if (INTEGRAL_MENU > -1)
            updatableMenus.add(parent.getItem(INTEGRAL_MENU));
            //Definite integral
            if (DEF_INTEGRAL_MENU > -1)
            updatableMenus.add(parent.getItem(DEF_INTEGRAL_MENU)); 
        }
        // Position SCRIPTS_MENU (1) holds the Scripts JMenu, found the same way as Layouts.
        if (SCRIPTS_MENU > -1) {
            JMenu parent = (JMenu) insert.getItem(SCRIPTS_MENU);
            // Subscript
            if (MSUB_MENU > -1)
              updatableMenus.add(parent.getItem(MSUB_MENU));
            // Superscript
            if (MSUP_MENU > -1)
              updatableMenus.add(parent.getItem(MSUP_MENU));
            // Sub- and superscript
            if (MSUBSUP_MENU > -1)
              updatableMenus.add(parent.getItem(MSUBSUP_MENU));
            // Multiscripts
            if (MMULTI_MENU > -1)
              updatableMenus.add(parent.getItem(MMULTI_MENU));

              //Overscript
              if (MOVER_MENU > -1)
              updatableMenus.add(parent.getItem(MOVER_MENU));
              //Underscript
              if (MUNDER_MENU > -1)
              updatableMenus.add(parent.getItem(MUNDER_MENU));
              //Under- and overscript
              if (MUNDEROVER_MENU > -1)
              updatableMenus.add(parent.getItem(MUNDEROVER_MENU));
        }
        // Table
        if (MTABLE_MENU > -1)
          updatableMenus.add(insert.getItem(MTABLE_MENU)); 

        // Symbol and Table sit directly in insert, so they are read from insert rather than a
        // submenu.
        if (SYMBOL_MENU > -1)
        updatableMenus.add(insert.getItem(SYMBOL_MENU)); 
    }

    /**
     * Takes fully qualified class names of the selection's old and new parent. A null argument
     * throws NullPointerException from equals.
     */
    public void update(boolean is_empty, String current_parent, String prev_parent) {
        // Disabling runs first and enabling second. Moving from MRow to MTd ends with the items
        // enabled, moving from MRow to any other class ends disabled, and a move between two
        // unlisted classes leaves them as they were.
        if (prev_parent.equals("welmefen.schema.MRow") ||
            prev_parent.equals("welmefen.schema.MStyle") ||
            prev_parent.equals("welmefen.schema.Box") ||
            prev_parent.equals("welmefen.schema.MTd")) {
            // Disable updatable menus
            for (int i = 0; i < updatableMenus.size(); i++)
                ((JMenuItem) updatableMenus.elementAt(i)).setEnabled(false);
        }
        // The enable test uses the same four class names as the disable test, so both lists must
        // change together.
        if (current_parent.equals("welmefen.schema.MRow") || 
            current_parent.equals("welmefen.schema.MStyle") || 
            current_parent.equals("welmefen.schema.Box") ||
            current_parent.equals("welmefen.schema.MTd")) {
            // Enable updatable menus
            for (int i = 0; i < updatableMenus.size(); i++)
                ((JMenuItem) updatableMenus.elementAt(i)).setEnabled(true);
        }
    }
    
    /**
     * Each of the five properties items is set on every call, so no state remains from the
     * previous selection.
     */
    public void updateProperties(SelectionAttributes sAttribs) {

        // Text Properties
        if ( sAttribs.hasText || sAttribs.hasOp  ) {
            // Font Properties is enabled when the selection holds text or an operator.
            properties.getItem(0).setEnabled(true);
        }    
        else {
            properties.getItem(0).setEnabled(false);
        }
        
        // Operator properties
        if ( sAttribs.hasOp && sAttribs.top instanceof MO ) {
            // Needs both an operator flag and a top element that is an MO.
            properties.getItem(1).setEnabled(true);
        }    
        else {
            properties.getItem(1).setEnabled(false);
        }
        
        // Layout Properties
        if ( sAttribs.hasRow || sAttribs.hasFrac
                                || sAttribs.hasUnder || sAttribs.hasOver ) {
            // Any of the row, fraction, under or over flags enables Layout Properties.
            properties.getItem(2).setEnabled(true);
        }    
        else {
            properties.getItem(2).setEnabled(false);
        }
        
        // Table Properties
        if ( sAttribs.hasMatrix || sAttribs.hasMTr ) {
            // A matrix or a table row enables Table Properties.
            properties.getItem(3).setEnabled(true);
        }    
        else {
            properties.getItem(3).setEnabled(false);
        }
        
        // Action Properties
        if ( sAttribs.top instanceof MAction  
                || sAttribs.actionContainer != null ) {
            // Enabled when the top element is an MAction or when an enclosing action container is
            // recorded.
            properties.getItem(4).setEnabled(true);
        }    
        else {
            properties.getItem(4).setEnabled(false);
        }
        
    
    }    
    
    /**
     * Greys out every properties item. updateProperties turns them back on one by one.
     */
    public void disableProperties() {
        
        // The properties menu has no separators, so getItem never returns null here.
        for ( int i = 0; i< properties.getItemCount(); i++ ){
           properties.getItem(i).setEnabled(false);
        }
    }
    
}
