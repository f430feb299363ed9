/*
 * Treats closing the Insert Symbol dialog's window as pressing Cancel, so its text and preview are
 * cleared before it hides.
 */
package welmefen.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseAdapter extends WindowAdapter {

    private final InsertSymbolDialog dialog;

    DialogCloseAdapter(InsertSymbolDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
        dialog.cancelButtonClicked();
    }
}
