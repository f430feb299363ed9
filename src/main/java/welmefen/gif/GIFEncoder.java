package welmefen.gif;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** Writes an Image as a GIF file; javax.imageio does the encoding. */
public class GIFEncoder {
    private BufferedImage image;

    public GIFEncoder(Image face) throws InterruptedException {
        image = toBufferedImage(face);
    }

    public void Write(OutputStream output) throws IOException {
        if (!ImageIO.write(image, "gif", output))
            throw new IOException("no GIF writer");
        output.flush();
    }

    /** Copies a loaded Image into an RGB BufferedImage, as the image encoders need. */
    public static BufferedImage toBufferedImage(Image face) throws InterruptedException {
        int w = face.getWidth(null);
        int h = face.getHeight(null);
        int pixels[] = new int[w * h];
        PixelGrabber pg = new PixelGrabber(face, 0, 0, w, h, pixels, 0, w);
        pg.grabPixels();

        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        bi.setRGB(0, 0, w, h, pixels, 0, w);
        return bi;
    }
}
