package welmefen.editor;

import java.awt.Component;
import java.awt.Font;

/**
 * These are the operations the editor uses to keep the popup menu's enabled states and labels in
 * step with the document and the current selection.
 */
public interface EditorPopupMenuInterface {

    // The following methods help to trigger changes in the save, undo, etc menus
    void disablePasteMenu();

    void enablePasteMenu();

    void disableSaveMenu();

    void enableSaveMenu();

    void updateSaveMenu(String type);

    void disableUndoMenu();

    void enableUndoMenu();

    void disableCutMenu();

    void enableCutMenu();

    void disableCopyMenu();

    void enableCopyMenu();

    void disableProperties();

    /**
     * Enables or disables each Properties entry according to what the current selection contains.
     */
    public void updateProperties(SelectionAttributes sAttribs);

    // Method for menu state updates
    void update(boolean is_empty, String current_parent, String prev_parent);

    // Method for Menu set up
    void initMenu(Font font);

    /**
     * Displays the popup menu at position x,y in the coordinate space of the
     * component origin.
     * @param origin the component in whose space the popup menu is to appear
     * @param x the x coordinate in the origin's coordinate space at which the
     * menu is to be displayed
     * @param y the y coordinate in the origin's coordinate space at which the
     * menu is to be displayed
     */
    void show(Component origin, int x, int y);

}
