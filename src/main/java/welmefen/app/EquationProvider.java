package welmefen.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;

/**
 * An equation that can be drawn by a program that only needs its size and image.
 *
 * @see DEquationFactory
 */
public interface EquationProvider {
    public EquationProvider cloneEquation();
    public int getFontPointSize();
    public Color getForegroundColor();
    public Color getBackgroundColor();
    /** Returns an image of the equation at its own size. */
    public Image instantiateImage();
    public Dimension getEquationSize();
    public int getEquationAscent();
}
