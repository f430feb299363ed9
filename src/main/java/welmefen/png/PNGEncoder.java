/*
 * Encodes an array of packed RGB ints as a PNG stream. The constructors fill the pixel array,
 * either directly or by grabbing an AWT Image, and can record a transparent color and a
 * resolution. write then emits the signature and the IHDR, optional tRNS and pHYs, IDAT and IEND
 * chunks in that order. Image data is always written as non-interlaced 8-bit truecolor without
 * alpha, whatever the DEPTH_ and TYPE_ constants offer. Call the setters before write, because
 * write reads the flags and fields they set.
 */
package welmefen.png;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

public class PNGEncoder {

   public static final byte DEPTH_1 = 1;
   public static final byte DEPTH_2 = 2;
   public static final byte DEPTH_4 = 4;
   public static final byte DEPTH_8 = 8;
   public static final byte DEPTH_16 = 16;

   public static final byte TYPE_PLTE = 1;
   public static final byte TYPE_COLOR = 2;
   public static final byte TYPE_ALPHA = 4;

   public static final byte COMPRESSION_BASIC = 0;

   public static final byte FILTER_BASIC = 0;

   public static final byte INTERLACING_NONE = 0;
   public static final byte INTERLACING_ADAM7 = 1;

   /**
    * Upper bound on the filtered bytes fed to the deflater for one IDAT chunk; it is the largest
    * positive int.
    */
   private static final int MAX_SIZE = 0x7fffffff;
   
   private static final byte IHDR[] = {(byte)73, (byte)72, (byte)68, (byte)82};
   private static final byte IDAT[] = {(byte)73, (byte)68, (byte)65, (byte)84};
   private static final byte IEND[] = {(byte)73, (byte)69, (byte)78, (byte)68};
   private static final byte tRNS[] = {(byte)116, (byte)82, (byte)78, (byte)83};
   private static final byte pHYs[] = {(byte)112, (byte)72, (byte)89, (byte)115};

   /**
    * Image size in pixels; pixs holds h*w values row by row, with red in bits 16-23, green in bits
    * 8-15 and blue in bits 0-7.
    */
   private int h, w;
   private int pixs[];
   private boolean hasTransparency = false;
   /**
    * Six bytes for the tRNS chunk, filled only by setTransparentColor.
    */
   private byte tRNSRGB[];
   private boolean hasResolution = false;
   private int ppux, ppuy;

   /**
    * Keeps a reference to the caller's array, so changes to it before write appear in the output;
    * res is in dots per inch.
    */
   public PNGEncoder(int pixels[], int iw, int ih, int res) {
      pixs = pixels;
      w = iw;
      h = ih;
      setResolution(res);
   }
   
   public PNGEncoder(Image image) {
      h = image.getHeight(null);
      w = image.getWidth(null);
      pixs = new int[h*w];

      // Grabs into pixs with a scan width of w, so row i starts at index i*w, the layout writeIDAT
      // reads.
      PixelGrabber pg = new PixelGrabber(image, 0, 0, w, h, pixs, 0, w);

      try {
	 pg.grabPixels();
      } catch (InterruptedException e) {
	 System.out.println("InterruptedException " + e);
	 System.out.println("Cannot continue");
	 Thread.currentThread().interrupt();
	 // On interruption pixs stays as allocated, and the thread's interrupt flag is set again for
	 // the caller.
	 return;
      }
   }
   
   public PNGEncoder(Image image, byte R, byte G, byte B) { 
      this(image);
      setTransparentColor(R,G,B);
   }

   public PNGEncoder(Image image, int res) {
      this(image);
      setResolution(res);
   }

   public PNGEncoder(Image image, byte R, byte G, byte B, int res) {
      this(image, R, G, B);
      setResolution(res);
   }

   public void write(String filename) {
      FileOutputStream imgout;

      try {
	 imgout = new FileOutputStream(filename);
      } catch (IOException e) {
	 System.out.println("Couldn't open PNG file for output: skipping");
	 System.out.println(e);
	 return;
      }

      write(imgout);
   }
   public void write(File file) {
      FileOutputStream imgout;

      try {
	 imgout = new FileOutputStream(file);
      } catch (IOException e) {
	 System.out.println("Couldn't open PNG file for output: skipping");
	 System.out.println(e);
	 return;
      }

      write(imgout);
   }

   /**
    * Writes the chunks in the order PNG requires: IHDR first, tRNS and pHYs before IDAT, and IEND
    * last. The stream is closed on both success and failure, and errors are printed rather than
    * thrown.
    */
   public void write(OutputStream imgout)  {

      try {
	 writeSIG(imgout);
	 writeIHDR(imgout);
	 if (hasTransparency) writetRNS(imgout);
	 if (hasResolution) writepHYs(imgout);
	 writeIDAT(imgout);
	 writeIEND(imgout);
      } catch (IOException e) {
	 System.out.println("Problems writing the PNG file");
	 System.out.println(e);
	 try {
	    imgout.close();
	 } catch (IOException ce) {
	    System.out.println(ce);
	 }
	 return;
      }

      try {
	 imgout.close();
      } catch (IOException e) {
	 System.out.println("Problems closing the PNG file!");
	 System.out.println(e);
	 return;
      }

   }

   /**
    * PNG stores each truecolor tRNS sample in two bytes; at bit depth 8 the high byte is zero and
    * the low byte holds the sample.
    */
   public void setTransparentColor(byte R, byte G, byte B) {
      hasTransparency = true;
      tRNSRGB = new byte[6];
      tRNSRGB[0] = 0;
      tRNSRGB[1] = R;
      tRNSRGB[2] = 0;
      tRNSRGB[3] = G;
      tRNSRGB[4] = 0;
      tRNSRGB[5] = B;
   }

   public void setResolution(int res) {
      hasResolution = true;
      // Converts dots per inch to dots per meter, truncating: 72 gives 72/0.0254 = 2834.6, which
      // is stored as 2834.
      ppux = (int)(res/.0254); // 0.0254 meter = 1 inch
      ppuy = ppux;
   }

   private void writeSIG(OutputStream imgout) throws IOException {
      // The fixed eight-byte PNG signature, which must come before the first chunk.
      byte sig[] = {(byte)137, (byte)80, (byte)78, (byte)71, (byte)13, (byte)10,
		    (byte)26, (byte)10};
      imgout.write(sig);
   }

   private void writeIHDR(OutputStream imgout) throws IOException {
      Chunk ihdr= new Chunk(IHDR);
      ihdr.add(w);
      ihdr.add(h);
      ihdr.add(DEPTH_8);
      ihdr.add(TYPE_COLOR);
      ihdr.add(COMPRESSION_BASIC);
      ihdr.add(FILTER_BASIC);
      ihdr.add(INTERLACING_NONE);
      ihdr.write(imgout);
   }

   private void writetRNS(OutputStream imgout) throws IOException {
      Chunk trns = new Chunk(tRNS);
      trns.add(tRNSRGB);
      trns.write(imgout);
   }

   private void writepHYs(OutputStream imgout) throws IOException {
      Chunk phys = new Chunk(pHYs);
      phys.add(ppux);
      phys.add(ppuy);
      phys.add((byte)1);  // units = meters
      phys.write(imgout);
   }

   private void writeIEND(OutputStream imgout) throws IOException {
      Chunk iend = new Chunk(IEND);
      iend.write(imgout);
   }

   private void writeIDAT(OutputStream imgout) throws IOException {
      int startrow = 0;
      int colix = 0;

      // Each row is one filter-type byte followed by three bytes per pixel; for w=2 and h=2 that
      // is 4*3+2 = 14 bytes, with rows starting at 0 and 7.
      byte filtData[] = new byte[pixs.length*3+h];

      for (int i=0;i<h;i++) { 
	 // Filter type 0 stores the row bytes unchanged, so no prediction step is needed.
	 filtData[startrow] = FILTER_BASIC;
	 for (int j=0;j<w;j++) { 
	    // The top byte of each int is dropped, which matches the RGB color type declared in IHDR.
	    filtData[startrow+3*j+1] = (byte)((pixs[colix] >> 16) & 0xff);
	    filtData[startrow+3*j+2] = (byte)((pixs[colix] >> 8) & 0xff);
	    filtData[startrow+3*j+3] = (byte)(pixs[colix] & 0xff);
	    colix++;
	 }
	 startrow += 3*w+1;
      }

      Deflater zipper = new Deflater(Deflater.BEST_COMPRESSION);

      // Counts the full MAX_SIZE slices; the loop below runs nidats+1 times and resets the
      // deflater for each slice.
      int nidats = filtData.length / MAX_SIZE;
      try {
      for (int i=0;i<=nidats;i++) {
	 Chunk idat = new Chunk(IDAT);

	 int l = Math.min(MAX_SIZE, filtData.length-i*MAX_SIZE);
	 zipper.reset();
	 zipper.setInput(filtData, i*MAX_SIZE, l);
	 // compressed output can be larger than the input for small or noisy data
	 byte compData[] = new byte[l + (l >> 12) + (l >> 14) + 64];
	 zipper.finish();
	 // compL is the number of bytes deflate placed in compData, and only that prefix goes into the
	 // chunk. For l = 1000 the buffer holds 1000 + 0 + 0 + 64 = 1064 bytes.
	 int compL = zipper.deflate(compData);
	 idat.add(compData, 0, compL);
	 idat.write(imgout);
      }
      } finally {
	 // end frees the deflater's native memory, and the finally block runs it even when a write
	 // throws.
	 zipper.end();
      }
   }
}
