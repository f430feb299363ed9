package welmefen.fonts;

/**
* Contains all relevant information for chars (width of symbol,
* baseline, start points, etc).
*/

public class CharInfo{
  /**
  * Character width. Width to render char.
  */
  public int w;

  /**
  * Character advance width. How far to move point after render
  * char. (defaults to w);
  */
  public int aw;

  /**
  * Left side bearing. Negative kerning on left side.
  */
  public int lsb;

  /** character height. */
  public int h;

  /** ascent amount. */
  public int ascent;

  /** descent amount. */
  public int descent;

  /** starting point on gif image. */
  public int x;

  /** starting point on gif image. */
  public int y;

  /** point size. */
  public int p;

  /**
  * Returns a copy of this info, so changes to it don't affect
  * the original.
  */
  public CharInfo copy(){
    // Every field is copied by hand, so a field added to this class must also be added here or
    // copies will silently drop it.
    CharInfo tmp = new CharInfo();
    tmp.w = w;
    tmp.aw = aw;
    tmp.lsb = lsb;
    tmp.h = h;
    tmp.ascent = ascent;
    tmp.descent = descent;
    tmp.x = x;
    tmp.y = y;
    tmp.p = p;
    return tmp;
  }

  /**
   * In the output, a is ascent and d is descent.
   */
  public String toString(){
    String tmp = "CharInfo[";
    tmp =  tmp+"x="+x+", y="+y+", a="+ascent+", d="+descent;
    tmp = tmp+", h="+h+", w="+w+", aw="+aw+", lsb="+lsb+", p="+p+"]";
    return tmp;
  }
} //end class
