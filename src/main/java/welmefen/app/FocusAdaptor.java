package welmefen.app;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

/**
 * Turns focus traversal keys off for the focused equation, so that Tab reaches its key
 * listener, and back on when it loses focus.
 */
public class FocusAdaptor {
    private Component owner;

    public FocusAdaptor() {
    }

    public void disableTraversalKeys() {
        owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (owner != null)
            owner.setFocusTraversalKeysEnabled(false);
    }

    public void enableTraversalKeys() {
        if (owner != null)
            owner.setFocusTraversalKeysEnabled(true);
        owner = null;
    }
}
