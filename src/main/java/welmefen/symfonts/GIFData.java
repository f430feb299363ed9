package welmefen.symfonts;

import java.awt.Image;
import java.awt.Toolkit;

/**
 * GIF file data kept in a class as ints, four bytes to an int with the first byte in the high
 * bits; getImage decodes it.
 */
public class GIFData {
    private byte bytes[] = new byte[0];

    public void setInts(int data[], int numBytes) {
        bytes = new byte[numBytes];
        for (int i = 0; i < numBytes; i++)
            bytes[i] = (byte) (data[i / 4] >>> (24 - 8 * (i % 4)));
    }

    public Image getImage() {
        return Toolkit.getDefaultToolkit().createImage(bytes);
    }
}
