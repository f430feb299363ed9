package welmefen.editor;

/**
 * An interface for Frame types that export the equation as an applet tag: they keep the applet
 * options and save or copy the tag with them.
 *
 * @see EditTopWindow
 */
public interface EditAppletExporter extends EditTopWindow {
    /** Sets the applet's point size, code base URL and colours. */
    public void setAppletOptions(int ptSize, String codebaseURL, String backgroundColor,
        String foregroundColor);
    /** @param defaults Whether default settings are wanted */
    public int getAppletPtSize(boolean defaults);
    public String getCodebaseURL(boolean defaults);
    public String getBackgroundColor(boolean defaults);
    public String getForegroundColor(boolean defaults);
    /** Saves the equation as an applet tag. */
    public void eqSaveAsApplet();
    /** Copies the equation to the clipboard as an applet tag. */
    public void eqCopyAsApplet();
}
