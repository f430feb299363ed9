package welmefen.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import welmefen.gif.GIFEncoder;
import welmefen.jpeg.Jpeg;
import welmefen.png.PNGEncoder;

/**
 * ImageWriter
 * provides functionality for writing equation images to a file or stream; this is an interface
 * between the rendering engine and the PNG, JPEG, and GIF encoders
 *
 * A single ImageWriter instance may be reused to create multiple images.  However only
 * the most recently dealt with image's attributes will be available.  EquationOptions
 * affect image creation only when their values are changed; e.g. if the first image's
 * fgColor is set to green and an image with the same green fgcolor is created shortly
 * thereafter, then the fgcolor will remain green for the second image.
 */
public class ImageWriter {

  /**
   * One options object is reused for every image, so a setter's value holds for all later images
   * until set again.
   */
  private EquationOptions opts = null;
  /**
   * The hidden Frame acts as the rendering component and image observer. addNotify gives it a
   * native peer without showing it, which AWT needs before it can create images.
   */
  private Frame imgobserver = null;

  /**
   * These stay -1 until the first equation is built. Afterwards they hold the latest equation's
   * size, even if encoding then failed.
   */
  private int pheight = -1;
  private int pwidth = -1;
  private int pascent = -1;

  /**
   * default constructor
   */
  public ImageWriter() {
    imgobserver = new Frame();
    imgobserver.addNotify();
    opts = new EquationOptions();
  }

/**
 * generate a gif, jpeg or png and write it to disk
 * @param mml            holds the MathML source to be rendered
 * @param filename       holds the filename for the image to be written out
 * @param imageType      "gif", "jpeg" or "png"
 * @return               "true" if image was created successfully, "false" if not
 */
  public boolean makeImage(String mml, String filename, String imageType) {

    EquationProvider eq = null;
    try {
      // If the equation cannot be built, the method returns false and the previous size values are
      // kept.
      eq = DEquationFactory.instantiateEquationProvider(mml, opts, imgobserver);
    } catch (Exception e) {
      System.out.println("failed to create EquationProvider");
      return false;
    }

    Image face = eq.instantiateImage();
    Dimension d = eq.getEquationSize();
    pwidth  = d.width;
    pheight = d.height;
    pascent = eq.getEquationAscent();

    // create a GIF, JPEG, or PNG
    if ("gif".equals(imageType)) {
      return makeGif(face, filename);
    } else if ("jpeg".equals(imageType)) {
      return makeJpeg(face, filename);
    } else if ("png".equals(imageType)) {
      return makePng(face, filename);
    } else {
      // An unknown type returns false after rendering. Matching is case-sensitive, so "GIF" or
      // "jpg" fail.
      return false;
    }
  }

/**
 * makeImageBytes - render equation and write graphics data to stream
 * @param mml            holds the MathML source to be rendered
 * @param imageType      "gif", "jpeg" or "png"
 * @param outStream      stream to which encoded data is written
 * @return               "true" if image was created successfully, "false" if not
 */
  public boolean makeImageBytes(String mml, String imageType, ByteArrayOutputStream outStream) {

    EquationProvider eq = null;
    try {
      eq = DEquationFactory.instantiateEquationProvider(mml, opts, imgobserver);
    } catch (Exception e) {
      System.out.println("failed to create EquationProvider");
      return false;
    }

    Dimension d = eq.getEquationSize();
    pwidth  = d.width;
    pheight = d.height;
    pascent = eq.getEquationAscent();

    Image face = eq.instantiateImage();

    // create a GIF, JPEG, or PNG
    if ("gif".equals(imageType)) {
      return makeGifBytes(face, outStream);
    } else if ("jpeg".equals(imageType)) {
      return makeJpegBytes(face, outStream);
    } else if ("png".equals(imageType)) {
      return makePngBytes(face, outStream);
    } else {
      return false;
    }
  }

  public void setPadding (int pad) {
    opts.setPadding(pad);
  }

  public void setPointsize (int size) {
    opts.setPointsize(size);
  }

  public void setBreakWidth (int width) {
    opts.setBreakWidth(width);
  }

/**
 * setFGColor - set rgb values for foreground color
 * @param r, g, b    each is an int in the range [0, 255]
 */
  public void setFGColor (int r, int g, int b) {
    // Color throws IllegalArgumentException for any component outside 0 to 255.
    opts.setFGColor(new Color(r, g, b));
  }

/**
 * setBGColor - set rgb values for background color
 * @param r, g, b    each is an int in the range [0, 255]
 */
  public void setBGColor (int r, int g, int b) {
    opts.setBGColor(new Color(r, g, b));
  }

/**
 * getEquationHeight - returns the height of an equation after it has been rendered
 * getEquationWidth - ditto for width
 * getEquationAscent - ditto for ascent
 */
  public int getEquationWidth() {
    return pwidth;
  }

  public int getEquationHeight() {
    return pheight;
  }

  public int getEquationAscent() {
    return pascent;
  }

/**
 * workman-like methods, that shield us from the differences between the GIF, JPEG, and
 * PNG classes
 */
  private boolean makeGif (Image face, String filename) {
    try {
      GIFEncoder ge = new GIFEncoder(face);
      OutputStream output = new BufferedOutputStream(new FileOutputStream(filename));
      try {
        ge.Write(output);
      } finally {
        // The file is closed even if encoding throws. Any failure, including failure to open the
        // file, yields false.
        output.close();
      }
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  private boolean makeGifBytes (Image face, ByteArrayOutputStream os) {
    try {
      GIFEncoder ge = new GIFEncoder(face);
      // The caller's stream is written to but never reset or closed, so repeated calls append to
      // it.
      ge.Write(os);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  private boolean makeJpeg(Image face, String filename) {
    // Unlike the GIF path, nothing is caught here, so an encoder exception propagates to the
    // caller of makeImage.
    new Jpeg(face, filename);
    return true;
  }

  private boolean makeJpegBytes(Image face, ByteArrayOutputStream os) {
    new Jpeg(face, os);
    return true;
  }

  private boolean makePng(Image face, String filename) {
    PNGEncoder pe = new PNGEncoder(face);
    pe.write(filename);
    return true;
  }

  private boolean makePngBytes(Image face, ByteArrayOutputStream os) {
    PNGEncoder pe = new PNGEncoder(face);
    pe.write(os);
    return true;
  }

}
