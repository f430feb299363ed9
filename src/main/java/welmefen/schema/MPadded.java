/*
 * Lays out a padded container. The superclass size() runs first, then the measured width, ascent
 * and descent are replaced or offset by numeric attributes 14, 15 and 16, and the width grows by a
 * left space taken from attribute 5. Horizontal values are multiplied by the font's 'M' width, and
 * vertical values by xheight. position() then places the children left to right, starting after
 * that left space, on the container's baseline.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;

/**
 Padded container element with settable size and ascent
*/

public class MPadded
    extends Box {
  int currentx = 0;
  int currenty = 0;
  /**
   * Pixel width of 'M' in the current font. It is recomputed on each size() call and is the unit
   * for the width and left-space attributes.
   */
  int em = 0;

  boolean phantom = false;

  /**
   * Left space in pixels from attribute 5, which position() uses as the first child's x. It is not
   * reset in size(), so an empty or unparsable attribute keeps the previous value.
   */
  int lspace_width = 0;

  /**
   Clone constructor
   */
  public MPadded(Box b) {
    super(b);
    type = 68;
  }

  /**
   Constructor
   */
  public MPadded() {
    type = 68;
  }

  /**
   Constructor with view
   */
  public MPadded(Equation view) {
    super(view);
    type = 68;
  }

  public void size() {
    width = 0;
    ascent = 0;
    descent = 0;
    setFontDepth(depth);
    em = fm.charWidth('M');
    super.size();
    boolean[] val = BoxUtilities.resolveRowProperties(this);
    is_spacelike = val[0];

    // These start from the measured size, so an attribute that is empty or fails to parse leaves
    // its dimension unchanged.
    int new_width = width;
    int new_ascent = ascent;
    int new_descent = descent;

    double wd_pt = 0.0;
    double as_pt = 0.0;
    double ds_pt = 0.0;
    double ls_pt = 0.0;

    char incr_ch = 0;
    String tmp = getAttributeByKey((short) 14);
    // The raw string is read only for its first character: a leading '+' or '-' makes the parsed
    // value an offset from the measured size instead of a replacement.
    String raw = getAttributeAsString((short) 14);

    if ( (raw != null) && (raw.length() > 0)) {
      incr_ch = raw.charAt(0);
    }
    // With width 30, em 10 and a parsed 0.5, a '+' prefix gives 30 + 5 = 35, while no prefix gives
    // 5. In both offset cases the value is added, so its sign comes from the parsed number.
    if (!"".equals(tmp)) {
      try {
        wd_pt = Double.valueOf(tmp).doubleValue();
        switch (incr_ch) {
          case '+':
          case '-':
            new_width = width + (int) (wd_pt * em);
            break;
          default:
            new_width = (int) (wd_pt * em);
            break;
        }
      }
      catch (NumberFormatException nfe) {
      }
    }

    tmp = getAttributeByKey((short) 15);
    raw = getAttributeAsString((short) 15);
    if ( (raw != null) && (raw.length() > 0)) {
      incr_ch = raw.charAt(0);
    }
    else {
      // This reset is needed because incr_ch still holds the width attribute's prefix.
      incr_ch = 0;
    }
    if (!"".equals(tmp)) {
      try {
        as_pt = Double.valueOf(tmp).doubleValue();
        switch (incr_ch) {
          case '+':
          case '-':
            // Vertical values scale by xheight: with ascent 12, xheight 6 and a parsed 0.5, an
            // offset gives 15 and a plain value gives 3.
            new_ascent = ascent + (int) (as_pt * xheight);
            break;
          default:
            new_ascent = (int) (as_pt * xheight);
            break;
        }
      }
      catch (NumberFormatException nfe) {
      }
    }
    tmp = getAttributeByKey((short) 16);
    raw = getAttributeAsString((short) 16);
    if ( (raw != null) && (raw.length() > 0)) {
      incr_ch = raw.charAt(0);
    }
    else {
      incr_ch = 0;
    }
    if (!"".equals(tmp)) {
      try {
        ds_pt = Double.valueOf(getAttributeByKey((short) 16)).doubleValue();
        switch (incr_ch) {
          case '+':
          case '-':
            new_descent = descent + (int) (ds_pt * xheight);
            break;
          default:
            new_descent = (int) (ds_pt * xheight);
            break;
        }
      }
      catch (NumberFormatException nfe) {
      }
    }
    tmp = getAttributeByKey((short) 5);
    if (!"".equals(tmp)) {
      try {
        ls_pt = Double.valueOf(getAttributeByKey((short) 5)).doubleValue();
        // Added after the width mode is applied, so the left space widens the box in both absolute
        // and offset modes; 0.2 at em 10 adds 2 px.
        lspace_width = (int) (ls_pt * em);
        new_width += lspace_width;
      }
      catch (NumberFormatException nfe) {
      }

    }

    // A negative result is clamped to zero only when the measured value was positive; width 20
    // with a parsed -3 at em 10 gives -10, which becomes 0.
    if (width > 0 && new_width < 0) {
      new_width = 0;
    }
    if (ascent > 0 && new_ascent < 0) {
      new_ascent = 0;
    }
    if (descent > 0 && new_descent < 0) {
      new_descent = 0;
    }

    width = new_width;
    ascent = new_ascent;
    descent = new_descent;
    height = ascent + descent;

  }

  public void position() {
    // This local shadows the field of the same name.
    int currentx = lspace_width;
    int currenty = 0;

    int last = children.size();
    for (int i = 0; i < last; i++) {
      Box child = getChild(i);
      child.setLeft(currentx);
      // Setting top to ascent minus the child's ascent puts every child's baseline on this box's
      // baseline.
      child.setTop(ascent - child.getAscent()); // baseline alignment
      currentx += child.getWidth();
    }
  }

  public void paint(Graphics g, int baseleft, int basetop) {
    super.paint(g, baseleft, basetop);
    my_view.root.absleft = baseleft + left + my_view.offsetx;
    my_view.root.abstop = basetop + top + my_view.offsety;

    // Unlike the root's coordinates set just above, these exclude the view offsets.
    absleft = baseleft + left;
    abstop = basetop + top;
  }

  public boolean isEmbellishedOp() {
    // Recomputed on every call; element 1 of the row properties is the embellished-operator flag,
    // and element 0 is used by size() as the spacelike flag.
    boolean[] values = BoxUtilities.resolveRowProperties(this);
    embellished_op = values[1];
    return embellished_op;
  }
}
