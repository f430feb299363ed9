package welmefen.jpeg;

import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import welmefen.gif.GIFEncoder;

/**
 * Writes an Image as a JPEG file when constructed; javax.imageio does the encoding. A file name
 * may also be given as a file: URL. Failures are printed, not thrown.
 */
public class Jpeg {
    /** the quality used when none is given, 0 to 100 */
    private static final int DEFAULT_QUALITY = 75;

    public Jpeg(Image face, String file) {
        this(face, file, DEFAULT_QUALITY, 0);
    }

    public Jpeg(Image face, OutputStream out) {
        write(face, out, DEFAULT_QUALITY);
    }

    /** The last argument is not used by this encoder. */
    public Jpeg(Image face, String file, int quality, int unused) {
        try {
            File f = file.startsWith("file:") ? new File(new URL(file).toURI()) : new File(file);
            OutputStream out = new FileOutputStream(f);
            try {
                write(face, out, quality);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            System.out.println("Couldn't write JPEG file " + file + ": " + e);
        }
    }

    private void write(Image face, OutputStream out, int quality) {
        try {
            ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality / 100f);

            ImageOutputStream ios = ImageIO.createImageOutputStream(out);
            writer.setOutput(ios);
            writer.write(null, new IIOImage(GIFEncoder.toBufferedImage(face), null, null), param);
            ios.flush();
            writer.dispose();
        } catch (Exception e) {
            System.out.println("Couldn't write JPEG: " + e);
        }
    }
}
