package welmefen.jpeg;

import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import welmefen.gif.GIFEncoder;

/**
 * Writes an Image as a JPEG file when constructed; javax.imageio does the encoding. A file name
 * may also be given as a file: URL. A failure to write is thrown as a RuntimeException, which
 * ImageWriter.makeImage passes on to its caller and InputControl.createEquationImage catches.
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
        } catch (IOException | URISyntaxException e) {
            throw new RuntimeException("Couldn't write JPEG file " + file + ": " + e, e);
        }
    }

    private void write(Image face, OutputStream out, int quality) {
        try {
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality / 100f);

            ImageOutputStream ios = ImageIO.createImageOutputStream(out);
            try {
                writer.setOutput(ios);
                writer.write(null, new IIOImage(GIFEncoder.toBufferedImage(face), null, null), param);
                ios.flush();
            } finally {
                writer.dispose();
                ios.close();
            }
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException("Couldn't write JPEG: " + e, e);
        }
    }
}
