package welmefen.editor;

/** Told where the editing cursor is after it moves. */
public interface CursorLocationListener {
    public void cursorLocationChanged(CursorLocationEvent e);
}
