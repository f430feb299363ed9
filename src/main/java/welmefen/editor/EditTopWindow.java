package welmefen.editor;

import java.awt.Color;
import java.awt.Rectangle;

import welmefen.app.EditorPanel;

/**
 * An interface for Frame types that need to implement an "editor". In other
 * words, the EditTopWindow implementation must be able to define preferences
 * settings and methods to do these specific things:  get scheme color, get
 * bounds of the top-level frame, set configuration for the toolbar, get the 
 * EditorPanel object, set spacebar behavior, set autostretchy, and set 
 * autoitalics.  
 * 
 * @see EditImageExporter
 */
public interface EditTopWindow {

    /**
     * Sets preferences for toolbar configuration.
     * @param tbFileName The name of the config file.
     * @param tbName The name as it appears in the menu.
     */
    public void setToolbarPreferences(String tbFileName, String tbName);
    /**
     * Loads the designated toolbar configuration file.
     */
    public String loadToolbarConfigFile();  
    /**
     * Returns the name of the toolbar configuration file.
     * @param defaults Whether default settings are wanted
     */
    public String getToolbarConfigFile(boolean defaults);
    /**
     * Returns the text name of the toolbar configuration 
     * @param defaults Whether default settings are wanted
     */
    public String getToolbarName(boolean defaults);    
    /**
     * Sets preferences for equation editing.
     * @param behavior The spacebar behavior
     * @param autoStretchy Auto stretchy
     * @param autoItalics Auto italics 
     */
    public void setEditingPreferences(int behavior, boolean autoStretchy, 
        boolean autoItalics);   
    /**
     * Returns the preference for spacebar behavior.
     * @param defaults Whether default settings are wanted
     */
    public int getSpacebarBehavior(boolean defaults);    
    /**
     * Returns the preference for auto-stretchy.
     * @param defaults Whether default settings are wanted
     */
    public boolean getAutoStretchy(boolean defaults); 
    /**
     * Returns the preference for auto-italics.
     * @param defaults Whether default settings are wanted
     */
    public boolean getAutoItalics(boolean defaults); 
    /**
     * Returns the top level window's scheme color.
     */  
    public Color getSchemeColor();
    /**
     * Returns the top level window's scheme dark color.
     */  
    public Color getSchemeColorDark();
    /**
     * Returns the bounds of the top level window.
     */
    public Rectangle getBounds();
    /** 
     * Return the editor panel.
     */
    public EditorPanel getEditorPanel();

}
