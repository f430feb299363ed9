package welmefen.editor;

import welmefen.app.Equation;

/**
 * An applet that shows an Equation in a page; the equation asks it to refresh after a change
 * through the DOM.
 */
public interface BrowserControl {
    /** Lays out and repaints the equation. */
    public void refresh();

    /** Returns the equation as a DOM document. */
    public Equation getMathMLDocument();
}
