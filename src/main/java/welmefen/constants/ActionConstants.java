package welmefen.constants;

/**
 * The maction types, from the actiontype attribute; they index ActionHandler's table of the
 * action boxes under the mouse.
 */
public interface ActionConstants {
    public static final int ACTION_UNINITIALISED = -1;
    public static final int ACTION_LINK = 0;
    public static final int ACTION_STATUSLINE = 1;
    public static final int ACTION_TOGGLE = 2;
    public static final int ACTION_FGHILIGHT = 4;
    public static final int ACTION_BGHILIGHT = 5;
    /** highlight or mouseover */
    public static final int ACTION_HIGHLIGHT = 6;
    /** the number of action types, the size of ActionHandler's table */
    public static final int NUM_ACTION_TYPES = 7;
}
