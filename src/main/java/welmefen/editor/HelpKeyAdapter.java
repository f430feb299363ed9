/*
 * Lets Enter on the focused Help button open the Insert Symbol help, as a click does; other keys
 * do nothing.
 */
package welmefen.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class HelpKeyAdapter extends KeyAdapter {

    private final InsertSymbolDialog dialog;

    HelpKeyAdapter(InsertSymbolDialog dialog) {
        this.dialog = dialog;
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == e.VK_ENTER) {
	    dialog.helpButtonClicked();
	}
    }
}
