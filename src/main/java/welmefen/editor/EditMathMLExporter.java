package welmefen.editor;

/**
 * An interface for Frame types that export the equation as MathML: they keep the MathML options
 * and save or copy the equation with them.
 *
 * @see EditTopWindow
 */
public interface EditMathMLExporter extends EditTopWindow {
    /**
     * Sets the MathML options.
     * @param markupType 1 presentation, 2 content, 3 normalized presentation
     * @param charEncoding 0 entity names, 1 numerical references, 2 UTF8
     */
    public void setMathMLOptions(int markupType, int charEncoding, boolean stripWhitespace,
        boolean useNSDeclaration, boolean useNSPrefix, String namespacePrefix,
        boolean setClipboardFormat);
    /** @param defaults Whether default settings are wanted */
    public int getMarkupType(boolean defaults);
    public int getCharEncoding(boolean defaults);
    public boolean getStripWhitespace(boolean defaults);
    public boolean getUseNSDeclaration(boolean defaults);
    public boolean getUseNSPrefix(boolean defaults);
    public String getNamespacePrefix(boolean defaults);
    /** Whether copies go to the clipboard in this format by default. */
    public boolean getSetClipboardFormat(boolean defaults);
    /** Saves the equation as MathML. */
    public void eqSaveAsMathML();
    /** Copies the equation to the clipboard as MathML. */
    public void eqCopyAsMathML();
}
