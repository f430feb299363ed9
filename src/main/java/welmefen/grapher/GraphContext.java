package welmefen.grapher;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The graph a GrapherMathMLObject is drawn in, handed in by the program that shows it: the
 * sample points, the mapping between user and screen coordinates, and the drawing area.
 */
public interface GraphContext {
    /** the x values, in user coordinates, at which objects are evaluated */
    public double[] getXpts();

    public int[] getScreenCoords(double x, double y);

    public double[] getDoubleScreenCoords(double x, double y);

    public double[] getUserCoords(double sx, double sy);

    public Rectangle getDrawRectangle();

    public void drawLine(int x0, int y0, int x1, int y1, Graphics g);

    /** Reports a point where the object is undefined. */
    public void setError(String message);
}
