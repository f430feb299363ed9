package welmefen.editor;

import welmefen.app.EditorPanel;

/**
 * Blinks the cursor of an editor panel; the implementation suited to the running JVM is loaded by
 * name.
 *
 * @see MSBlinkAdaptor
 * @see SunBlinkAdaptor
 */
public interface BlinkAdaptor {
    /** Sets the editor panel whose cursor blinks. */
    public void setOwner(EditorPanel ep);

    /** Stops blinking for good. */
    public void destroy();
}
