package welmefen.editor;

import java.awt.AWTEvent;
import java.awt.Rectangle;

public class CursorLocationEvent extends AWTEvent {
    /**
     * One above AWT's reserved range, so this ID never clashes with built-in event IDs.
     */
    private static final int ID = AWTEvent.RESERVED_ID_MAX + 1;

    private Rectangle loc;
    
    /**
     * Constructor; builds a cursor location event.
     * @param source  	The source of this event.
     * @param cursorLocation	The location of the cursor.
     */
    public CursorLocationEvent(Cursor source, Rectangle cursorLocation) {
        super(source, ID);
        // The rectangle is kept as passed, not copied.
        this.loc = cursorLocation;
    }
    /**
     * Returns the location of the cursor.
     */
    public Rectangle getCursorLocation() {
        return loc;
    }    
}
