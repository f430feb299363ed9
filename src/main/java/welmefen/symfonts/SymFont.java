package welmefen.symfonts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;

import welmefen.fonts.CharInfo;
import welmefen.fonts.ExtendedChar;
import welmefen.fonts.ExtendedFontMetrics;

/**
 * A symbol font: the characters of one font block with their metrics at the design size. The
 * FontBroker loads a subclass by name (symfonts.symN for block N, symm1 for block -1) and asks it
 * for metrics at a point size and for the image of a character, which CharRender then scales and
 * colours.
 */
public abstract class SymFont implements SymFontConstants {
    /** Character to SymChar */
    protected Hashtable charHash;

    /** the system font the image characters are drawn with */
    protected String imageFontName = "Serif";

    /** Whether this font holds the character. */
    public boolean hasChar(char c) {
        return charHash.containsKey(new Character(c));
    }

    /** Returns the metrics of every character, scaled from the design size to pointSize. */
    public ExtendedFontMetrics getFontMetric(int pointSize) {
        Hashtable info = new Hashtable();
        for (Enumeration e = charHash.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            SymChar sc = (SymChar) charHash.get(key);
            double scale = (double) pointSize / sc.designSize;
            CharInfo ci = new CharInfo();
            ci.ascent = (int) Math.round(sc.ascent * scale);
            ci.descent = (int) Math.round(sc.descent * scale);
            ci.h = ci.ascent + ci.descent;
            ci.w = (int) Math.round(sc.w * scale);
            ci.aw = (int) Math.round(sc.aw * scale);
            ci.lsb = (int) Math.round(sc.lsb * scale);
            ci.p = pointSize;
            info.put(key, ci);
        }
        return new ExtendedFontMetrics(info);
    }

    /**
     * Returns the character drawn black on white at the design size, or null for a character
     * drawn with line graphics. The text is drawn in the image font at the size that makes its
     * extent above and below the baseline fill the character's box.
     */
    public Image getCharImage(ExtendedChar c, Component com) {
        SymChar sc = (SymChar) charHash.get(new Character(c.getChar()));
        if (sc == null || sc.text == null)
            return null;
        BufferedImage img = new BufferedImage(Math.max(1, sc.w), Math.max(1, sc.ascent + sc.descent),
                                              BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.black);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Font font = new Font(imageFontName, Font.PLAIN, sc.designSize);
        Rectangle2D bounds = font.createGlyphVector(g.getFontRenderContext(), sc.text).getVisualBounds();
        double extent = Math.max(0, -bounds.getY()) + Math.max(0, bounds.getMaxY());
        if (extent > 0)
            font = font.deriveFont((float) (sc.designSize * (sc.ascent + sc.descent) / extent));
        g.setFont(font);
        g.drawString(sc.text, -sc.lsb, sc.ascent);
        g.dispose();
        return img;
    }
}
