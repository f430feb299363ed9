/*
 * Checks that a MathML fraction grows with point size, keeps its size and background through
 * cloneEquation and instantiateImage, and paints its background and foreground at the given
 * origin.
 */
package welmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import org.junit.Test;

import welmefen.Equations;

public class DEquationTest {
    @Test(timeout = 60000)
    public void sizesPaintsClonesAndTakesNewProperties() throws Exception {
        DEquation eq = Equations.mathml("<math><mfrac><mi>a</mi><mi>b</mi></mfrac></math>");
        Dimension small = eq.getEquationSize();
        eq.updateProperties(48, Color.red, Color.yellow);
        Dimension big = eq.getEquationSize();
        // Doubling the size from 24 to 48 must grow width and height by more than half, allowing
        // for parts that do not scale exactly.
        assertTrue(big.width > small.width * 3 / 2 && big.height > small.height * 3 / 2);
        // the fraction bar lies on the math axis, so the denominator reaches below the baseline
        assertTrue(eq.getEquationAscent() > 0 && eq.getEquationAscent() < big.height * 3 / 4);

        EquationProvider clone = eq.cloneEquation();
        assertEquals(big, clone.getEquationSize());
        assertEquals(Color.yellow, clone.getBackgroundColor());

        Image face = clone.instantiateImage();
        assertEquals(big.width, face.getWidth(null));

        // A 10-pixel margin is left black, the new image's initial colour, so (5,5) checks that
        // painting stays in the box and (12,12) that the yellow background fills it.
        BufferedImage img = new BufferedImage(big.width + 20, big.height + 20, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        eq.paintEquation(g, 10, 10 + eq.getEquationAscent(), true);
        assertEquals(0, img.getRGB(5, 5) & 0xffffff);
        assertEquals(0xffff00, img.getRGB(12, 12) & 0xffffff);
        boolean red = false;
        // The scan runs a quarter of the height above the baseline, where the red fraction bar is
        // expected to cross.
        for (int x = 10; x < 10 + big.width; x++)
            red |= (img.getRGB(x, 10 + eq.getEquationAscent() - big.height / 4) & 0xffffff) == 0xff0000;
        assertTrue(red);
    }
}
