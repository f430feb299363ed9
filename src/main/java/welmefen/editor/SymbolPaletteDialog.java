/*
 * Palette window of symbol buttons for the editor: 16 buttons of type "MI", then 12 of type "MO",
 * each a FrameButton bound to the editor panel. The two constructors differ only in owner type and
 * both finish in initUI. Built with only an owner and a title, the dialog is modeless, so the
 * editor stays usable while it is open.
 */
package welmefen.editor;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.app.EditorPanel;
import welmefen.util.VersionInfo;

public class SymbolPaletteDialog extends Dialog {
    private EditorPanel editorPanel;
    private Panel palette_panel;
    
    public SymbolPaletteDialog(EditorPanel ep, Frame owner) {
	super(owner,
              VersionInfo.getProduct() + " Symbol Palette"); // NOI18N
	editorPanel = ep;
	initUI();
    }

    public SymbolPaletteDialog(EditorPanel ep, Dialog owner) {
	super(owner,
              VersionInfo.getProduct() + " Symbol Palette"); // NOI18N
	editorPanel = ep;
	initUI();
    }

    private void initUI()
    {
	palette_panel = new Panel();
	// Zero rows lets the grid add rows as needed: 28 buttons over 7 columns give 4 full rows. The
	// operators therefore begin at the third column of the third row, not on a fresh row.
	palette_panel.setLayout(new GridLayout(0, 7));
	addButton("alpha", "MI"); // NOI18N
	addButton("beta", "MI"); // NOI18N
	addButton("gamma", "MI"); // NOI18N
	addButton("delta", "MI"); // NOI18N
	addButton("epsi", "MI"); // NOI18N
	addButton("eta", "MI"); // NOI18N
	addButton("lambda", "MI"); // NOI18N
	addButton("rho", "MI"); // NOI18N
	addButton("theta", "MI"); // NOI18N
	addButton("phi", "MI"); // NOI18N
	addButton("psi", "MI"); // NOI18N
	addButton("omega", "MI"); // NOI18N
	addButton("Omega", "MI"); // NOI18N
	addButton("pi", "MI"); // NOI18N
	addButton("empty", "MI"); // NOI18N
	addButton("infin", "MI"); // NOI18N

	addButton("plus", "MO"); // NOI18N
	addButton("minus", "MO"); // NOI18N
	addButton("times", "MO"); // NOI18N
	addButton("divide", "MO"); // NOI18N
	addButton("lt", "MO"); // NOI18N
	addButton("gt", "MO"); // NOI18N
	addButton("le", "MO"); // NOI18N
	addButton("ge", "MO"); // NOI18N
	addButton("cup", "MO"); // NOI18N
	addButton("cap", "MO"); // NOI18N
	addButton("sub", "MO"); // NOI18N
	addButton("sube", "MO"); // NOI18N

	// Dialog uses BorderLayout by default, so the grid fills the whole dialog.
	add(palette_panel, "Center"); // NOI18N
	setResizable(false);
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    // Hiding rather than disposing keeps the built buttons, so the same dialog can be
		    // shown again.
		    hide();
		}
	    });
    }

    /**
     * The call order in initUI sets each button's place in the grid, left to right and then down.
     */
    private void addButton(String label, String type) {
	FrameButton b = new FrameButton(editorPanel, label, type);
	palette_panel.add(b);
    }

}
