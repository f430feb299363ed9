/*
 * Lets Enter on the focused OK button insert the typed symbol, as a click on OK does; other keys
 * are ignored.
 */
package welmefen.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class OkKeyAdapter extends KeyAdapter {

    private final InsertSymbolDialog dialog;

    OkKeyAdapter(InsertSymbolDialog dialog) {
        this.dialog = dialog;
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == e.VK_ENTER)
	    dialog.okButtonClicked();
    }
}
