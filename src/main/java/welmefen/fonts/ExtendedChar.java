package welmefen.fonts;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

/* A character is defined by its
 * char code, a font, its font block and its char info.
 */

public class ExtendedChar{

  // The character value.
  char char_code = 0;

  // actual font (e.g. Helvetica plain 18)
  Font fn = null;

  // Holds the gif image of this char
  Image charImage = null;

  // What block is this char in
  int font_block;

  // The char info for this character.
  // Includes heights, widths etc.
  CharInfo fi = new CharInfo();

  public boolean is_system = true;

    /**
     * Block 0 marks a system font character. Any other block, including -1, marks a symbol
     * character whose metrics come from a symbol font.
     */
    public ExtendedChar(char c, int fb) {
	char_code = c;

	font_block = fb;
	if(font_block == 0) {
	    is_system = true;
	} else {
	    is_system = false;
	}
    }
  // Once this is set up we can do the rest of the stuff
  public void setFont(Font f, Component com) {
    // The font must be set before register, because FontBroker builds its key from getFont().
    fn = f;

    // Let the FontBroker fill in the metrics of this char
    FontBroker.register(this, com);

    // set the point size
    fi.p = fn.getSize();

  }

  // Setters
  public final void setHeight(int h){ fi.h= h; }
  /**
   * These setters write into the current fi, so a later setFont discards them.
   */
  public final void setAscent(int a){ fi.ascent = a;}
  public final void setDescent(int d){ fi.descent = d;}
  public final void setWidth(int w){ fi.w = w; }
  final void setCharImage(Image i) { charImage = i; }

  // Getters
  public final char getChar(){ return char_code; }
  public final Font getFont(){ return fn; }
  public final Image getCharImage() { return charImage; }
  public final int getBlock() { return font_block; }

  public final int getSize(){return fi.p;}

  // These give direct access to the CharInfo
  public final CharInfo getCharInfo() { return fi; }
  public final int getWidth(){return fi.w;}
  public final int getAdvance(){return fi.aw;}
  public final int getLSB() { return fi.lsb; }
  public final int getHeight(){return fi.h;}
  public final int getAscent(){return fi.ascent;}
  public final int getDescent(){return fi.descent;}

  public String toString() {
    return char_code +" val = "+ (int)char_code+" fb = "+font_block;
  }

} // end of class ExtendedChar
