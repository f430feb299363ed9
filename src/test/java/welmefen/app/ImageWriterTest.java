/*
 * Writes a square root in red on blue through ImageWriter as png, gif and jpeg, reads each file
 * back with ImageIO, and checks that its size matches the writer's reported equation size and that
 * both colours appear. The writer's settings are made once and reused for every type, for
 * in-memory output, and for the failure cases at the end.
 */
package welmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageWriterTest {
    private static final String MATHML = "<math><msqrt><mi>x</mi></msqrt></math>";

    /** Whether the image has a pixel of about the colour given. */
    private static boolean has(BufferedImage img, int rgb) {
        // d sums the absolute differences over the three 8-bit channels, so 0xf00000 against
        // 0xff0000 gives 15; under 60 counts as a match, allowing for lossy jpeg and gif colour
        // reduction.
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++) {
                int p = img.getRGB(x, y), d = 0;
                for (int shift = 0; shift < 24; shift += 8)
                    d += Math.abs(((p >> shift) & 0xff) - ((rgb >> shift) & 0xff));
                if (d < 60)
                    return true;
            }
        return false;
    }

    @Test(timeout = 60000)
    public void writesEachImageTypeInTheEquationsSizeAndColours() throws Exception {
        ImageWriter writer = new ImageWriter();
        writer.setPointsize(36);
        writer.setFGColor(255, 0, 0);
        writer.setBGColor(0, 0, 255);
        for (String type : new String[] {"png", "gif", "jpeg"}) {
            File file = File.createTempFile("equation", "." + type);
            file.deleteOnExit();
            assertTrue(type, writer.makeImage(MATHML, file.getPath(), type));
            BufferedImage img = ImageIO.read(file);
            assertEquals(writer.getEquationWidth(), img.getWidth());
            assertEquals(writer.getEquationHeight(), img.getHeight());
            assertTrue(type, has(img, 0xff0000) && has(img, 0x0000ff));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(writer.makeImageBytes(MATHML, "png", out));
        assertEquals(writer.getEquationWidth(), ImageIO.read(new ByteArrayInputStream(out.toByteArray())).getWidth());
        // A type name in upper case is refused with false, as is markup that does not parse.
        assertFalse(writer.makeImage(MATHML, "unused", "GIF"));
        assertFalse(writer.makeImage("<math><mi>x</math>", "unused", "png"));
        try {
            // A jpeg that cannot be written throws a RuntimeException naming the path instead of
            // returning false.
            writer.makeImage(MATHML, "/no/such/folder/x.jpeg", "jpeg");
            fail("a jpeg that could not be written reported success");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("/no/such/folder/x.jpeg"));
        }
    }
}
