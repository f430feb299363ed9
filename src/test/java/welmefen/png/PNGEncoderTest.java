/*
 * Encodes a small 3 by 2 RGB image with PNGEncoder into memory and reads it back with ImageIO. It
 * checks the size, that two pixels that were set keep their colours, and that one untouched pixel
 * stays black.
 */
package welmefen.png;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class PNGEncoderTest {
    @Test
    public void writtenPixelsReadBack() throws Exception {
        BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 0xff0000);
        img.setRGB(2, 1, 0x00ff80);
        PNGEncoder pe = new PNGEncoder(img, (byte) 1, (byte) 2, (byte) 3, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pe.write(out);

        BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(3, back.getWidth());
        assertEquals(2, back.getHeight());
        // getRGB puts the alpha in the top byte, so the mask keeps only the 24 colour bits.
        assertEquals(0xff0000, back.getRGB(0, 0) & 0xffffff);
        assertEquals(0x00ff80, back.getRGB(2, 1) & 0xffffff);
        // A pixel that was never set stays 0, which is black, in a new TYPE_INT_RGB image.
        assertEquals(0, back.getRGB(1, 1) & 0xffffff);
    }
}
