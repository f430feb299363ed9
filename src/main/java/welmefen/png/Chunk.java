package welmefen.png;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * One PNG chunk: its data is gathered with add and written as length, type, data and the CRC of
 * type and data.
 */
class Chunk {
   private byte type[];
   private ByteArrayOutputStream data = new ByteArrayOutputStream();

   Chunk(byte chunkType[]) {
      type = chunkType;
   }

   /** Adds an int as four bytes, most significant first. */
   void add(int i) {
      data.write(i >>> 24);
      data.write(i >>> 16);
      data.write(i >>> 8);
      data.write(i);
   }

   void add(byte b) {
      data.write(b);
   }

   void add(byte b[]) {
      data.write(b, 0, b.length);
   }

   void add(byte b[], int off, int len) {
      data.write(b, off, len);
   }

   void write(OutputStream out) throws IOException {
      byte bytes[] = data.toByteArray();
      CRC32 crc = new CRC32();
      crc.update(type);
      crc.update(bytes);

      int len = bytes.length;
      out.write(new byte[] {(byte)(len >>> 24), (byte)(len >>> 16), (byte)(len >>> 8), (byte)len});
      out.write(type);
      out.write(bytes);
      long c = crc.getValue();
      out.write(new byte[] {(byte)(c >>> 24), (byte)(c >>> 16), (byte)(c >>> 8), (byte)c});
   }
}
