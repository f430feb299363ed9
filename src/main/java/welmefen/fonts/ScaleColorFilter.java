/*
 * Works as an ImageFilter between an image producer and its consumer. setDimensions records the
 * source size, allocates the grey buffer and tells the consumer the target size. setPixels, in
 * byte or int form, only fills the buffer, so setDimensions must come first. imageComplete then
 * box-averages the buffer to w by h and delivers a single frame in default RGB, which is what the
 * hints and colour model passed on describe.
 */
package welmefen.fonts;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageFilter;

/**
 * Scales a black-on-white glyph image to w x h, averaging the source pixels each target pixel
 * covers, and colours it: black becomes the foreground, white the background, greys lie between.
 */
public class ScaleColorFilter extends ImageFilter {
    private int w, h;
    private Color fg, bg;
    private int srcW, srcH;
    /** grey level of each source pixel, 0 black to 255 white */
    private int grey[];

    public ScaleColorFilter(int w, int h, Color fg, Color bg) {
        this.w = w;
        this.h = h;
        this.fg = fg;
        this.bg = bg;
    }

    public void setDimensions(int width, int height) {
        srcW = width;
        srcH = height;
        grey = new int[width * height];
        consumer.setDimensions(w, h);
    }

    public void setColorModel(ColorModel model) {
        consumer.setColorModel(ColorModel.getRGBdefault());
    }

    public void setHints(int hints) {
        consumer.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES
                          | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
    }

    public void setPixels(int x, int y, int pw, int ph, ColorModel model, byte pixels[], int off, int scansize) {
        for (int j = 0; j < ph; j++)
            for (int i = 0; i < pw; i++)
                store(x + i, y + j, model.getRGB(pixels[off + j * scansize + i] & 0xff));
    }

    public void setPixels(int x, int y, int pw, int ph, ColorModel model, int pixels[], int off, int scansize) {
        for (int j = 0; j < ph; j++)
            for (int i = 0; i < pw; i++)
                store(x + i, y + j, model.getRGB(pixels[off + j * scansize + i]));
    }

    private void store(int x, int y, int rgb) {
        // The grey level is the plain mean of red, green and blue, so alpha is ignored: rgb
        // 0x336699 gives (51 + 102 + 153) / 3 = 102.
        grey[y * srcW + x] = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
    }

    public void imageComplete(int status) {
        // On error or abort, or if setDimensions never came, no pixels are sent, but the consumer
        // still gets the status.
        if (status != IMAGEERROR && status != IMAGEABORTED && grey != null) {
            int out[] = new int[w * h];
            for (int y = 0; y < h; y++) {
                // Each target row covers source rows y0 to y1 - 1, and the max keeps at least one
                // row when scaling up. With srcH 10 and h 4, row 1 takes rows 2 to 4; with srcH 2
                // and h 4, row 1 takes row 0 alone.
                int y0 = y * srcH / h, y1 = Math.max(y0 + 1, (y + 1) * srcH / h);
                for (int x = 0; x < w; x++) {
                    int x0 = x * srcW / w, x1 = Math.max(x0 + 1, (x + 1) * srcW / w);
                    int sum = 0;
                    for (int j = y0; j < y1; j++)
                        for (int i = x0; i < x1; i++)
                            sum += grey[j * srcW + i];
                    // Dividing by the number of covered pixels gives the mean grey, which blend
                    // turns into a colour.
                    out[y * w + x] = blend(sum / ((y1 - y0) * (x1 - x0)));
                }
            }
            consumer.setPixels(0, 0, w, h, ColorModel.getRGBdefault(), out, 0, w);
        }
        consumer.imageComplete(status);
    }

    /** The colour for a grey level: fg at 0, bg at 255. */
    private int blend(int level) {
        // A linear mix per channel: level 128 between a black fg and a white bg gives (0 * 127 +
        // 255 * 128) / 255 = 128.
        int r = (fg.getRed() * (255 - level) + bg.getRed() * level) / 255;
        int g = (fg.getGreen() * (255 - level) + bg.getGreen() * level) / 255;
        int b = (fg.getBlue() * (255 - level) + bg.getBlue() * level) / 255;
        // Alpha is set fully opaque.
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }
}
