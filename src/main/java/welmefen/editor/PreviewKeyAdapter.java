/*
 * Lets Enter on the focused Preview button render the typed symbol's preview, as a click does;
 * other keys are ignored.
 */
package welmefen.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PreviewKeyAdapter extends KeyAdapter {

    private final InsertSymbolDialog dialog;

    PreviewKeyAdapter(InsertSymbolDialog dialog) {
        this.dialog = dialog;
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == e.VK_ENTER)
	    dialog.previewButtonClicked();
    }
}
