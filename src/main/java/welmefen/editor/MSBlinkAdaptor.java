package welmefen.editor;

import welmefen.app.EditorPanel;

/**
* class MSBlinkAdaptor blinks the cursor of its owning editor panel
* from a separate thread.
* @see welmefen.editor.BlinkAdaptor
*/

public class MSBlinkAdaptor implements BlinkAdaptor {
    private volatile EditorPanel editorPanel;
    private volatile CursorBlinker cursorBlinker = new CursorBlinker(this);

    /**
     * CursorBlinker class handles the actual toggling of the cursor on and off,
     * on its own thread.
     */
    private static class CursorBlinker extends Thread {
        private final MSBlinkAdaptor adaptor;

        private CursorBlinker(MSBlinkAdaptor adaptor) {
            this.adaptor = adaptor;
        }

        public void run() {
            boolean shouldDraw = false;
            boolean hadOwner = false;
            // The loop runs only while this thread is still the adaptor's blinker. After destroy()
            // clears the field, it ends within one 600 ms sleep.
            while (adaptor.cursorBlinker == Thread.currentThread()) {
                EditorPanel panel = adaptor.editorPanel;
                // With no owner yet the thread waits; once its owner is cleared it clears the field
                // and stops for good.
                if (panel == null) {
                    if (hadOwner) { // no owner any more, so stop blinking
                        adaptor.cursorBlinker = null;
                        return;
                    }
                } else {
                    hadOwner = true;
                    // The assignment flips the flag, so passes alternate between draw and erase,
                    // starting with draw. A full on-off cycle takes 1.2 s.
                    if (shouldDraw = !shouldDraw)
                        panel.drawCursor();
                    else
                        panel.eraseCursor();
                }
                // An interrupted sleep just starts the next pass early.
                try { sleep(600); } catch(Exception e) { }
            }
        }
    }

    /**
    * constructor for MSBlinkAdaptor object.
    */
    public MSBlinkAdaptor() {
        cursorBlinker.start();
    }
    /**
    * sets the current editor panel owner for this adaptor
    * @param ep the current editor panel
    */
    public void setOwner(EditorPanel ep) {
        editorPanel = ep;
    }
    /**
    * destroys the blinker by setting its reference to null
    */
    public void destroy() {
        cursorBlinker = null;
    }
}
