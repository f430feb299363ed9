package welmefen.editor;

/** Turns input into edits of an equation, and is told when the undo state changes. */
public abstract class InputHandler {
    /** An undo step was stored. */
    public abstract void saveState();

    /** The last undo step was used up. */
    public abstract void restoreState();

    /** The equation was restored from an undo step. */
    public abstract void stateChanged();
}
