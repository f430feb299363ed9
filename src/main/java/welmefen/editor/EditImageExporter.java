package welmefen.editor;

/**
 * An interface for Frame types that need to implement an image exporter.
 * An EditImageExporter implementation must be able to define preferences
 * settings and methods to do these specific things:  copy as image, and
 * save as image.
 * 
 * @see EditTopWindow
 */
public interface EditImageExporter extends EditTopWindow {
    /**
     * Sets preferences for the imager.
     * @param type The saved image type.
     * @param base The base directory for exported images.
     */
    public void setImageOptions(String type, String base);
    /**
     * Sets image options for the tag associated with image export.
     * @param base The base directory for exported images.
     * @param width The image width to be displayed (may or may not match real width).
     * @param height The image height to be displayed (may or may not match real height).
     */
    public void setImageTagOptions(String base, String width, String height);
    /**
     * Returns the image preference type.
     * @param defaults Whether default settings are wanted
     */
    public String getImageType(boolean defaults);
    /**
     * Returns the image preference base directory.
     * @param defaults Whether default settings are wanted
     */
    public String getImageBase(boolean defaults);
    /**
     * Returns the image preference width string.
     * @param defaults Whether default settings are wanted
     */    
    public String getImageWidth(boolean defaults);
    /**
     * Returns the image preference height string.
     * @param defaults Whether default settings are wanted
     */    
    public String getImageHeight(boolean defaults);
    /**
     * Returns the image preference URL in the tag.
     * @param defaults Whether default settings are wanted
     */    
    public String getImageURL(boolean defaults);
    /**
     * Returns the image preference name (with extension) in the tag.
     */
    public String getImageName();
    /** Copys equation to the clipboard as an image. */
    public void eqCopyAsImage();
    /** Saves the equation as an image. */
    public void eqSaveAsImage();
}
