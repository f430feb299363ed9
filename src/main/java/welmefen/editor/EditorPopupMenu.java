/*
 * Builds and drives the editor's AWT right-click menu, translating each chosen item into a call on
 * an EditorPanel. The constructor creates six empty top-level menus, and initMenu fills them,
 * attaches this object as the listener and font to every item, and records the positions of key
 * items in int fields. Those positions are used later to enable, disable or relabel items: the
 * edit-state methods act through them, update toggles the layout and script items gathered in
 * updatableMenus, and updateProperties toggles the Properties items from the selection's
 * attributes. actionPerformed dispatches on the item's action command by ordered string tests, so
 * labels and tests must stay in step.
 */
package welmefen.editor;

import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.schema.MAction;
import welmefen.schema.MO;

/**
 * Implementing CommandIDConstants is what lets actionPerformed pass constants such as SELECTALL
 * and FRAC unqualified to processCommandID.
 */
public class EditorPopupMenu extends PopupMenu implements ActionListener,CommandIDConstants, EditorPopupMenuInterface {
   
   /**
    * Receiver of every command this menu issues; it is set once in the constructor and never
    * checked for null, so a null panel fails only when an item is chosen.
    */
   protected EditorPanel editorPanel;
   
   
   //These are IDs to direct access to different menus
   protected int UNDO_MENU = -1;
   /**
    * Each index starts at -1, meaning not recorded, and is set right after an add as
    * getItemCount() - 1, the slot just filled. In the edit menu this gives Undo 0, a separator at
    * 1, Cut 2, Copy 3 and Paste 4.
    */
   protected int CUT_MENU = -1;
   protected int COPY_MENU = -1;
   protected int PASTE_MENU = -1;
   protected int SAVE_MENU = -1;
   
   //level II submenus
   protected int LAYOUTS_MENU = -1;
   /**
    * Positions of the Layouts and Scripts submenus inside insert; makeUpdatableMenusList casts the
    * item at these slots back to Menu to reach their children.
    */
   protected int SCRIPTS_MENU = -1;   
   //level III submenus
   protected int MROW_MENU = -1;
   /**
    * These indices count inside the Layouts or Scripts submenu, not inside insert, except
    * SYMBOL_MENU and MTABLE_MENU, which are direct slots of insert. With the build order here,
    * Fraction is 0, Square Root 1, Radical 2, Style Change 3, Text 4, Expression Group 5 and
    * Parenthesized Expression 6.
    */
   protected int MFRAC_MENU = -1;
   protected int MSQRT_MENU = -1;
   protected int MROOT_MENU = -1;
   protected int MSUB_MENU = -1;
   protected int MSUP_MENU = -1;
   protected int MSUBSUP_MENU = -1;
   protected int MMULTI_MENU = -1;
   protected int MUNDER_MENU = -1;
   protected int MOVER_MENU = -1;
   protected int MUNDEROVER_MENU = -1;
   protected int MTABLE_MENU = -1;
   protected int SYMBOL_MENU = -1;
   protected int MSTYLE_MENU = -1;
   protected int MTEXT_MENU = -1;
   protected int PAREN_MENU = -1;
   protected int SUM_MENU = -1;
   protected int PRODUCT_MENU = -1;
   protected int INTEGRAL_MENU = -1;
   protected int DEF_INTEGRAL_MENU = -1;
   protected int ACTION_MENU = -1;
   
   
   /**
    * Created empty in the constructor and filled and attached only by initMenu, so item lookups on
    * them before that point find nothing.
    */
   protected Menu file;
   protected Menu edit;
   protected Menu insert;
   protected Menu properties;
   protected Menu preferences;
   protected Menu help;
      
   /**
    * Holds the MenuItem objects that update enables or disables together; it is filled once by
    * makeUpdatableMenusList.
    */
   protected Vector updatableMenus;
   
   
   /**
    * Only allocates the menus and the list; no item exists and every index stays -1 until initMenu
    * runs.
    */
   public EditorPopupMenu(EditorPanel ep) {
      super();
      
      this.editorPanel = ep;
      
      file = new Menu("File");
      edit = new Menu("Edit");
      insert = new Menu("Insert");
      properties = new Menu("Properties");
      preferences = new Menu("Preferences");
      help = new Menu("Help");
      updatableMenus = new Vector();
   }
    
      
   /**
    * The first test that matches wins, so the order of the branches decides the routing of labels
    * that share a prefix.
    */
   public void actionPerformed(ActionEvent e) {
      
      // A MenuItem's action command defaults to its label, so these tests compare against the
      // labels built in the make methods.
      String arg = e.getActionCommand();
      
      if (arg.startsWith("New")) {
         editorPanel.eqNew();
      }
      
      else if (arg.startsWith("Open MathML")) {
         editorPanel.eqOpen();
      }
      
      else if (arg.equals("Quit")) {
         editorPanel.eqQuit();
      }
      
      else if (arg.startsWith("Undo")) {
        editorPanel.eqUndo();
     }
      
      else if (arg.startsWith("Cut")) {
         editorPanel.eqCut();
      }
      
      else if (arg.equals("Copy")) {
         editorPanel.eqCopy();
      }
      
      else if (arg.startsWith("Paste")) {
         editorPanel.eqPaste();
      }
      
      else if (arg.startsWith("Select")) {
         editorPanel.processCommandID(SELECTALL);
      }
      else if (arg.startsWith("Save As HTML Applet")) {
         editorPanel.processCommandID(SAVEASAPPLET);
      }
      else if (arg.startsWith("Save As Image")) {
         editorPanel.processCommandID(SAVEASIMAGE);            
      }
      else if (arg.startsWith("Save As MathML")) {
         editorPanel.processCommandID(SAVEASMATHML);
      }
      else if (arg.startsWith("Save")) {
         editorPanel.eqSave();
      }
      else if (arg.startsWith("Font Properties")) {
         editorPanel.processCommandID(SHOWFONTPROPS);
      }
      else if (arg.startsWith("Operator Properties")) {
         editorPanel.processCommandID(SHOWOPPROPS);
      }
      else if (arg.startsWith("Table Properties")) {
         editorPanel.processCommandID(SHOWMATRIXPROPS);
      }
      else if (arg.startsWith("Layout Properties")) {
         editorPanel.processCommandID(SHOWLAYOUTPROPS);
      }
      else if (arg.startsWith("Action Properties")) {
         editorPanel.processCommandID(SHOWACTIONPROPS);

      }
      else if (arg.startsWith("Copy As MathML")) {
         editorPanel.processCommandID(COPYASMATHML);
      }
      else if (arg.startsWith("Copy As HTML Image")) {
         editorPanel.processCommandID(COPYIMAGETAG);
      }
      else if (arg.startsWith("Copy As HTML Applet")) {
          editorPanel.processCommandID(COPYAPPLETTAG);
      }
      else if (arg.startsWith("Copy MathPlayer Declaration")) {
          editorPanel.processCommandID(COPYOBJECTDECL);
      }
      else if (arg.startsWith("Copy Math Stylesheet Declaration")) {
          editorPanel.processCommandID(COPYSTYLESHEETDECL);
      }
      else if (arg.startsWith("Copy Mozilla Declaration")) {
          editorPanel.processCommandID(COPYNAMESPACEDECL);
      }
      else if (arg.startsWith("Show System Clipboard")) {
         editorPanel.processCommandID(SHOWCLIPBOARD);
      }
      
      else if (arg.startsWith("Image Export")) {
         editorPanel.processCommandID(SHOWIMAGEOPTIONS);
      }
      else if (arg.startsWith("MathML Export")) {
         editorPanel.processCommandID(SHOWMATHMLOPTIONS);
      }
      else if (arg.startsWith("Applet Export")) {
         editorPanel.processCommandID(SHOWAPPLETOPTIONS);
      }
      else if (arg.startsWith("General")) {
         editorPanel.processCommandID(SHOWGENERALPREFS);
      }
      else if (arg.startsWith("About")) {
         editorPanel.processCommandID(SHOWABOUT);
      }
      else if (arg.endsWith("Help")) {
         editorPanel.processCommandID(SHOWEDITORHELP);
      }
      else if (arg.startsWith("Expression Group")) {
         editorPanel.processCommandID(MAKEMROW);
      }
      else if (arg.startsWith("Fraction")) {
         editorPanel.processCommandID(FRAC);
      }
      else if (arg.startsWith("Square Root")) {
         editorPanel.processCommandID(SQRT);
      }
      else if (arg.startsWith("Radical")) {
         editorPanel.processCommandID(ROOT);
      }
      else if (arg.startsWith("Subscript")) {
         editorPanel.processCommandID(SUB);
      }
      else if (arg.startsWith("Superscript")) {
         editorPanel.processCommandID(SUP);
      }
      else if (arg.startsWith("Sub- and Superscript")) {
         editorPanel.processCommandID(SUBSUP);
      }
      else if (arg.startsWith("Underscript")) {
         editorPanel.processCommandID(UNDER);
      }
      else if (arg.startsWith("Overscript")) {
         editorPanel.processCommandID(OVER);
      }
      else if (arg.startsWith("Under- and Overscript")) {
         editorPanel.processCommandID(UNDEROVER);
      }
      else if (arg.startsWith("Multiscript")) {
         editorPanel.processCommandID(SHOWINSERTMMULTI);
      }
      else if (arg.startsWith("Table")) {
         editorPanel.processCommandID(MATRIXNXM);
      }
      else if (arg.startsWith("Style Change")) {
         editorPanel.processCommandID(MAKEMSTYLE);
      }
      else if (arg.startsWith("Text")) {
         editorPanel.processCommandID(MAKEMTEXT);
      }
      else if (arg.startsWith("Parenthesized Expression")) {
         editorPanel.processCommandID(PARENS);
      }
      else if (arg.startsWith("Toggle")) {
          editorPanel.processCommandID(MAKETOGGLE);
      }
      else if (arg.startsWith("Statusline")) { 
          editorPanel.processCommandID(MAKESTATUSLINE);
      }
      else if (arg.startsWith("Highlight")) {  
          editorPanel.processCommandID(MAKEHIGHLIGHT);
      }
      else if (arg.startsWith("Link")) {
          editorPanel.processCommandID(MAKELINK);

      }
      else if (arg.startsWith("Mouseover")) {
          editorPanel.processCommandID(MAKEMOUSEOVER);

      }
      else if (arg.startsWith("Nested")) {
          editorPanel.processCommandID(MAKENESTEDACTION);

      }
      else if (arg.startsWith("Symbol")) {
         editorPanel.processCommandID(SHOWINSERTSYMBOL);
      }
   }
   
   
   /**
    * The enable and disable methods act only when the recorded index is above zero, or for Undo
    * zero or above. With the default -1 the call does nothing, so calling it before initMenu is
    * harmless.
    */
   public void disablePasteMenu() {
      if (PASTE_MENU > 0)
         edit.getItem(PASTE_MENU).setEnabled(false);
   }
   
   
   public void enablePasteMenu() {
      if (PASTE_MENU > 0)
         edit.getItem(PASTE_MENU).setEnabled(true);
   }
   
   
   public void disableSaveMenu() {
      if (SAVE_MENU > 0) {
         file.getItem(SAVE_MENU).setEnabled(false);
      }
      
   }
   
   
   public void enableSaveMenu() {
      if (SAVE_MENU > 0) {
         file.getItem(SAVE_MENU).setEnabled(true);
      } 
   }
   
   
   /**
    * The label becomes "Save " plus type; for example, type "MathML" gives "Save MathML", which
    * actionPerformed still sends to eqSave because it matches none of the "Save As" prefixes.
    */
   public void updateSaveMenu(String type) {
      if (SAVE_MENU > 0) {
         file.getItem(SAVE_MENU).setLabel("Save " + type);
      }
   }
   
   
   public void disableUndoMenu() {
      // Undo sits at slot 0 of the edit menu, so this check accepts 0, where the Cut, Copy and
      // Paste checks require a slot above 0.
      if (UNDO_MENU >= 0) {
         edit.getItem(UNDO_MENU).setEnabled(false); 
      }
   }
   
   
   public void enableUndoMenu() {
      if (UNDO_MENU >= 0) {
         edit.getItem(UNDO_MENU).setEnabled(true); 
      }
   }
   
   
   public void disableCutMenu() {
      if (CUT_MENU > 0) {
         edit.getItem(CUT_MENU).setEnabled(false); 
      }
   }
   
   
   public void enableCutMenu() {
      if (CUT_MENU > 0) {
         edit.getItem(CUT_MENU).setEnabled(true); 
      }
   }
   
   
   public void disableCopyMenu() {
      if (COPY_MENU > 0) {
         edit.getItem(COPY_MENU).setEnabled(false); 
      }
   }
   
   
   public void enableCopyMenu() {
      if (COPY_MENU > 0) {
         edit.getItem(COPY_MENU).setEnabled(true); 
      }
   }
   
   
   /**
    * Each make method fills its own menu before that menu is added here, and the list of updatable
    * items is built last because it reads the indices the insert step records.
    */
   public void initMenu(Font font) {
      
      this.makeFileMenu(font);
      this.makeEditMenu(font);
      this.makeInsertMenu(font);
      this.makePropertyMenu(font);
      this.makePreferenceMenu(font);
      this.makeHelpMenu(font);
      
      add(file);
      add(edit);
      add(insert);
      add(properties);
      add(preferences);
      add(help);
      
      makeUpdatableMenusList();
   }
   
   
   protected void makeFileMenu(Font font) {
      
      file.setFont(font);
      
      // Plain MenuShortcut keys; in the insert menu the two-argument form with true adds the Shift
      // modifier.
      MenuShortcut s = new MenuShortcut(KeyEvent.VK_N);
      MenuItem m = new MenuItem("New", s);
      file.add(m);
      
      file.addSeparator();
      
      s = new MenuShortcut(KeyEvent.VK_Q);
      m = new MenuItem("Quit", s);
      file.add(m);
      
      //These specific actions are initialized in a disabled state when the program starts
      disableSaveMenu();

      // Called after every add so that count covers all items, separators included; items added
      // after this call would get neither the font nor this listener.
      setupMenu(file, font, file.getItemCount());
   }
   
   
   protected void makeEditMenu(Font font) {
      
      edit.setFont(font);
      
      MenuShortcut s = new MenuShortcut(KeyEvent.VK_U);
      MenuItem m = new MenuItem("Undo", s);
      edit.add(m);
      // Recorded at once, while the item count still equals the new item's position plus one.
      UNDO_MENU = edit.getItemCount() - 1;
      
      edit.addSeparator();
      
      s = new MenuShortcut(KeyEvent.VK_X);
      m = new MenuItem("Cut", s);
      edit.add(m);
      CUT_MENU = edit.getItemCount() - 1;

      s = new MenuShortcut(KeyEvent.VK_C);
      m = new MenuItem("Copy", s);
      edit.add(m);
      COPY_MENU = edit.getItemCount() - 1;
      
      s = new MenuShortcut(KeyEvent.VK_V);
      m = new MenuItem("Paste", s);
      edit.add(m);
      PASTE_MENU = edit.getItemCount() - 1;
      
      s = new MenuShortcut(KeyEvent.VK_A);
      m = new MenuItem("Select All", s);
      edit.add(m);
      
      // Its items receive the font and listener through their own setupMenu call before the
      // submenu is attached. They route by prefix, so "Copy As HTML Applet Tag" matches the "Copy
      // As HTML Applet" branch.
      Menu clipboard = new Menu("Copy Special");
      clipboard.add(new MenuItem("Copy As HTML Applet Tag"));
      clipboard.add(new MenuItem("Copy As MathML"));
      clipboard.addSeparator();
      clipboard.add(new MenuItem("Copy MathPlayer Declaration"));
      clipboard.add(new MenuItem("Copy Math Stylesheet Declaration"));
      clipboard.add(new MenuItem("Copy Mozilla Declaration"));
      setupMenu(clipboard, font, clipboard.getItemCount());
      edit.add(clipboard);

      edit.addSeparator();
      
      edit.add(new MenuItem("Show System Clipboard"));
      
      // Undo, Cut and Copy start disabled, while Paste is left enabled; the matching enable
      // methods turn them on later through the recorded indices.
      disableUndoMenu();
      disableCutMenu();
      disableCopyMenu();

      setupMenu(edit, font, edit.getItemCount());
   }
   
   
   protected void makeInsertMenu(Font font) {
      
      insert.setFont(font);
      
      Menu layouts = new Menu("Layouts");
      MenuShortcut s = new MenuShortcut(KeyEvent.VK_F);
      MenuItem m = new MenuItem("Fraction", s);
      layouts.add(m);
      MFRAC_MENU = layouts.getItemCount() - 1;
      
      // Shift+Q; in the same way Radical uses Shift+R while Expression Group uses plain R, and
      // Parenthesized Expression uses Shift+P while Superscript uses plain P.
      s = new MenuShortcut(KeyEvent.VK_Q, true);
      m = new MenuItem("Square Root", s);
      layouts.add(m);
      MSQRT_MENU = layouts.getItemCount() - 1;
      
      s = new MenuShortcut(KeyEvent.VK_R, true);
      m = new MenuItem("Radical", s);
      layouts.add(m);
      MROOT_MENU = layouts.getItemCount() - 1;
   
      s = new MenuShortcut(KeyEvent.VK_Y);
      m = new MenuItem("Style Change", s);
      layouts.add(m);
      MSTYLE_MENU = layouts.getItemCount() - 1;
      
      s = new MenuShortcut(KeyEvent.VK_T);
      m = new MenuItem("Text", s);
      layouts.add(m);
      MTEXT_MENU = layouts.getItemCount() - 1;
      
      s = new MenuShortcut(KeyEvent.VK_R);
      m = new MenuItem("Expression Group", s);
      layouts.add(m);
      MROW_MENU = layouts.getItemCount() - 1;
      
      s = new MenuShortcut(KeyEvent.VK_P, true);
      // The label has a trailing space, and the action command is set separately to the text
      // without it.
      m = new MenuItem("Parenthesized Expression ", s);
      m.setActionCommand("Parenthesized Expression");
      layouts.add(m);
      PAREN_MENU = layouts.getItemCount() - 1;
      
      setupMenu(layouts, font, layouts.getItemCount());
      
      insert.add(layouts);
      // Read right after the add, so it is the Layouts submenu's slot in insert, 0 with this build
      // order.
      LAYOUTS_MENU = insert.getItemCount() - 1;
        
      Menu scripts = new Menu("Scripts");
      s = new MenuShortcut(KeyEvent.VK_B);
      m = new MenuItem("Subscript", s);
      scripts.add(m);
      MSUB_MENU = scripts.getItemCount() - 1;
      
      s = new MenuShortcut(KeyEvent.VK_P);
      m = new MenuItem("Superscript", s);
      scripts.add(m);
      MSUP_MENU = scripts.getItemCount() - 1;
      
      // Scripts items from here on have no shortcut and are reached only through the menu.
      scripts.add(new MenuItem("Sub- and Superscript"));
      MSUBSUP_MENU = scripts.getItemCount() - 1;
      
      scripts.add(new MenuItem("Multiscripts"));
      MMULTI_MENU = scripts.getItemCount() - 1;
      
      scripts.add(new MenuItem("Underscript"));
      MUNDER_MENU = scripts.getItemCount() - 1;
      
      scripts.add(new MenuItem("Overscript"));
      MOVER_MENU = scripts.getItemCount() - 1;
      
      scripts.add(new MenuItem("Under- and Overscript"));
      MUNDEROVER_MENU = scripts.getItemCount() - 1;
      
      setupMenu(scripts, font, scripts.getItemCount());
      
      insert.add(scripts);
      SCRIPTS_MENU = insert.getItemCount() - 1;
     
      
      insert.add(new MenuItem("Symbol"));
      SYMBOL_MENU = insert.getItemCount() - 1;
      
      // Symbol and Table are direct items of insert, at slots 2 and 3 with this build order, and
      // makeUpdatableMenusList reads them from insert itself.
      insert.add(new MenuItem("Table"));
      MTABLE_MENU = insert.getItemCount() - 1;

      
      insert.addSeparator();
      
      Menu actions = new Menu("Actions");
      
      ACTION_MENU = insert.getItemCount() - 1;
      
      actions.add(new MenuItem("Toggle"));
      actions.add(new MenuItem("Statusline"));
      actions.add(new MenuItem("Highlight"));
      actions.add(new MenuItem("Link"));
            
      actions.addSeparator();
      
      actions.add(new MenuItem("Mouseover"));
      actions.add(new MenuItem("Nested Actions"));

      setupMenu(actions, font, actions.getItemCount());
      
      insert.add(actions);
      // Menu extends MenuItem, so this pass also sets the font on the Layouts, Scripts and Actions
      // submenu entries and registers this listener on them; their inner items were handled by the
      // earlier calls.
      setupMenu(insert, font, insert.getItemCount());
   }
   
   
   protected void makePropertyMenu(Font font) {
      
      properties.setFont(font);
      // updateProperties addresses these items by position 0 to 4, so this order (Font, Operator,
      // Layout, Table, Action) must stay in step with it.
      properties.add(new MenuItem("Font Properties"));
      properties.add(new MenuItem("Operator Properties"));
      properties.add(new MenuItem("Layout Properties"));
      properties.add(new MenuItem("Table Properties"));
      properties.add(new MenuItem("Action Properties"));
      
      setupMenu(properties, font, properties.getItemCount());
   }
   
   
   protected void makePreferenceMenu(Font font) {
      
      preferences.setFont(font);
      // actionPerformed matches these labels by prefix, as in "Applet Export" and "General", so
      // the trailing "Preferences..." text can change freely.
      preferences.add(new MenuItem("Applet Export Preferences..."));
      preferences.add(new MenuItem("Image Export Preferences..."));
      preferences.add(new MenuItem("MathML Export Preferences..."));
      
      preferences.addSeparator();
      
      preferences.add(new MenuItem("General Editing Preferences..."));
      
      setupMenu(preferences, font, preferences.getItemCount());
   }
   
   
   protected void makeHelpMenu(Font font) {
      
      help.setFont(font);
      help.add(new MenuItem("Help"));
      help.addSeparator();
      help.add(new MenuItem("About"));
      
      setupMenu(help, font, help.getItemCount());
   }
   
   
   /**
    * Walks slots 0 to count - 1; AWT stores separators as MenuItem entries, so they are styled and
    * listened to as well. A count above getItemCount() would fail on the missing slot.
    */
   public void setupMenu(Menu menu, Font font, int count) {
      
      for (int i=0; i<count; i++) {
         
         menu.getItem(i).setFont(font);
         menu.getItem(i).addActionListener(this);
      }
   }
   
   
   /**
    * Collects item references by the indices recorded in makeInsertMenu, so it must run after that
    * method; the -1 guards skip any index left unrecorded.
    */
   protected void makeUpdatableMenusList() {
      
      if (insert == null) {
         System.out.println("Can't be!");
         return;
      }
      
      Menu parent;
      
      if (LAYOUTS_MENU > -1) {
         
         // The item stored at LAYOUTS_MENU is the Layouts submenu itself, which is why the cast to
         // Menu holds.
         parent = (Menu) insert.getItem(LAYOUTS_MENU);
         
        
         if (MROW_MENU > -1) {
            updatableMenus.addElement(parent.getItem(MROW_MENU));
         }
      
         if (MFRAC_MENU > -1) {
            updatableMenus.addElement(parent.getItem(MFRAC_MENU));
         }
         if (MSQRT_MENU > -1) {
            updatableMenus.addElement(parent.getItem(MSQRT_MENU));
         }
         if (MROOT_MENU > -1) {
            updatableMenus.addElement(parent.getItem(MROOT_MENU));
         }
         if (MSTYLE_MENU > -1) {
            updatableMenus.addElement(parent.getItem(MSTYLE_MENU));
         }
         if (MTEXT_MENU > -1) {
            updatableMenus.addElement(parent.getItem(MTEXT_MENU));
         }
         if (PAREN_MENU > -1) {
            updatableMenus.addElement(parent.getItem(PAREN_MENU));
         }
         // These four indices stay at -1 in this class, so their guards leave them out of the list
         // unless a subclass records them.
         if (SUM_MENU > -1) {
            updatableMenus.addElement(parent.getItem(SUM_MENU));
         }
         if (PRODUCT_MENU > -1) {
            updatableMenus.addElement(parent.getItem(PRODUCT_MENU));
         }
         if (INTEGRAL_MENU > -1) {
            updatableMenus.addElement(parent.getItem(INTEGRAL_MENU));
         }
         if (DEF_INTEGRAL_MENU > -1) {
            updatableMenus.addElement(parent.getItem(DEF_INTEGRAL_MENU));
         }
      
      }
      
      if (SCRIPTS_MENU > -1) {
         
         // As with Layouts, the slot holds the Scripts submenu, and the indices below count inside
         // it.
         parent = (Menu) insert.getItem(SCRIPTS_MENU);
      
         if (MSUB_MENU > -1) {
            updatableMenus.addElement(parent.getItem(MSUB_MENU));
         }
         if (MSUP_MENU > -1) {
            updatableMenus.addElement(parent.getItem(MSUP_MENU));
         }
         if (MSUBSUP_MENU > -1) {
            updatableMenus.addElement(parent.getItem(MSUBSUP_MENU));
         }
         if (MMULTI_MENU > -1) {
            updatableMenus.addElement(parent.getItem(MMULTI_MENU));
         }
         if (MOVER_MENU > -1) {
            updatableMenus.addElement(parent.getItem(MOVER_MENU));
         }
         if (MUNDER_MENU > -1) {
            updatableMenus.addElement(parent.getItem(MUNDER_MENU));
         }
         if (MUNDEROVER_MENU > -1) {
            updatableMenus.addElement(parent.getItem(MUNDEROVER_MENU));
         }
      }
    
      // Read from insert directly, with no submenu step.
      if (MTABLE_MENU > -1) {
         updatableMenus.addElement(insert.getItem(MTABLE_MENU));
      }
      if (SYMBOL_MENU > -1) {
         updatableMenus.addElement(insert.getItem(SYMBOL_MENU));
      }
   }
         

   
   /**
    * The disable pass on the old parent runs first and the enable pass on the new parent second,
    * so the new parent's state wins. For example, prev "welmefen.schema.MRow" and current
    * "welmefen.schema.MTd" first disable every item and then enable them again. Prev MRow and a
    * current parent outside the four classes leaves them all disabled. A move between two parents
    * both outside the four leaves them unchanged.
    */
   public void update(boolean is_empty, String current_parent, String prev_parent) {
      if (prev_parent.equals("welmefen.schema.MRow") || prev_parent.equals("welmefen.schema.MStyle") || prev_parent.equals("welmefen.schema.Box") || prev_parent.equals("welmefen.schema.MTd")) {
         for (int i=0; i<updatableMenus.size(); i++) {
            ((MenuItem) updatableMenus.elementAt(i)).setEnabled(false);
         }
      }
      
      // The same four fully qualified class names are tested as for prev_parent, so both checks
      // must be edited together.
      if (current_parent.equals("welmefen.schema.MRow") || current_parent.equals("welmefen.schema.MStyle") || current_parent.equals("welmefen.schema.Box") || current_parent.equals("welmefen.schema.MTd")) {
         
         for (int i=0; i<updatableMenus.size(); i++)
            ((MenuItem) updatableMenus.elementAt(i)).setEnabled(true);
         }   
   }

   /**
    * Every branch sets its item either way, so each call fully replaces the previous enabled state
    * of all five Properties items.
    */
   public void updateProperties(SelectionAttributes sAttribs) {
      
      if (sAttribs.hasText || sAttribs.hasOp) {
         properties.getItem(0).setEnabled(true);
      }
      else {
         properties.getItem(0).setEnabled(false);
      }
      
      // Operator Properties also needs the top element to be an MO instance; hasOp alone is not
      // enough.
      if (sAttribs.hasOp && (sAttribs.top instanceof MO)) {
         properties.getItem(1).setEnabled(true);
      }
      else {
         properties.getItem(1).setEnabled(false);
      }
      
      if (sAttribs.hasRow || sAttribs.hasFrac || sAttribs.hasUnder || sAttribs.hasOver) {
         properties.getItem(2).setEnabled(true);
      }
      else {
         properties.getItem(2).setEnabled(false);
      }      
      
      if (sAttribs.hasMatrix || sAttribs.hasMTr) {
         properties.getItem(3).setEnabled(true);
      }
      else {
         properties.getItem(3).setEnabled(false);
      }
      //add for actions
      if (sAttribs.top instanceof MAction || sAttribs.actionContainer != null) {
         properties.getItem(4).setEnabled(true);
      }
      else {
         properties.getItem(4).setEnabled(false);
      }      
   }
   
   /**
    * Unlike updateProperties, this loops over getItemCount(), so it also covers any items a
    * subclass adds to the Properties menu.
    */
   public void disableProperties() {
      for (int i=0; i<properties.getItemCount(); i++) {
         properties.getItem(i).setEnabled(false);
      }
   }
}
