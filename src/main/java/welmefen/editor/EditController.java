package welmefen.editor;

/** The editor that an input handler keeps up to date. */
public interface EditController {
    public void enableUndoMenu();

    public void disableUndoMenu();

    /** Refreshes everything that shows the editor's state. */
    public void updateAll();

    public void repaintAll();

    public boolean isEquationEmpty();
}
