/*
 * Lets Enter, pressed while the Cancel button has focus, cancel the Insert Symbol dialog as a
 * click does; other keys are ignored.
 */
package welmefen.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class CancelKeyAdapter extends KeyAdapter {

    private final InsertSymbolDialog dialog;

    CancelKeyAdapter(InsertSymbolDialog dialog) {
        this.dialog = dialog;
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == e.VK_ENTER)
	    dialog.cancelButtonClicked();
    }
}
