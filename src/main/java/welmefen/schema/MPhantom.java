package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;

/**
 Phantom formatting element used to create arbitrary height and width blocks
*/

public class MPhantom extends Box {
  int currentx = 0;
  int currenty = 0;
  int em = 0;
  boolean phantom = true;


  /**
   Clone constructor
   */
  public MPhantom(Box b) {
    super(b);
    type = 68;
  }

  /**
   Constructor
   */
  public MPhantom() {
    type = 68;
  }

  /**
   Constructor with view
   */
  public MPhantom(Equation view) {
    super(view);
    type = 68;
  }

  /**
   * Each extent given by an attribute replaces the measured one, with no relative '+'/'-' form.
   * Width counts in em, ascent and descent in x-height: with em 10, width "1.5" gives 15.
   */
  public void size() {
    width = 0;
    ascent = 0;
    descent = 0;
    setFontDepth(depth);
    em = fm.charWidth('M');
    atomic = false;
    super.size();
    boolean[] val = BoxUtilities.resolveRowProperties(this);
    is_spacelike = val[0];

    double wd_pt = 0.0;
    double as_pt = 0.0;
    double ds_pt = 0.0;

    String tmp = getAttributeByKey((short) 14);
    // An empty or unparsable value keeps the measured extent.
    if (!"".equals(tmp)) {
      try {
        wd_pt = Double.valueOf(tmp).doubleValue();
        width = (int) (wd_pt * em);
      }
      catch (NumberFormatException nfe) {
      }
    }
    tmp = getAttributeByKey((short) 15);
    if (!"".equals(tmp)) {
      try {
        as_pt = Double.valueOf(tmp).doubleValue();
        ascent = (int) (as_pt * xheight);
      }
      catch (NumberFormatException nfe) {
      }
    }
    tmp = getAttributeByKey((short) 16);
    if (!"".equals(tmp)) {
      try {
        ds_pt = Double.valueOf(getAttributeByKey((short) 16)).doubleValue();
        descent = (int) (ds_pt * xheight);
      }
      catch (NumberFormatException nfe) {
      }
    }

    height = ascent + descent;



   String lap_type = getAttributeByKey((short) 48);
   // check for right, left, up, down args in lap attribute
   if (lap_type != null && lap_type.length() == 1) {
    phantom = false;
    // assume the rect is below the element, and adjust current
    //  for width, ascent, descent
     currenty = ascent;
     switch (lap_type.charAt(0))  {
       case 'r': // occupy a rect located on the right side
         width=0;
         break;
       case 'l': // occupy a rect located on the left side
         // Children start one width to the left, so they end at this box's left edge.
         currentx = -width;
         width=0;
         break;
       case 'u': // occupy a rect located on the top of the element
         // A baseline at minus the descent lifts the children above the zero-height box.
         currenty = -descent;
         ascent=0;
         descent = 0;
         height = 0;
         break;
       case 'd': // occupy a rect located on the bottom of the element
         ascent=0;
         descent = 0;
         height = 0;
         break;
       default:
         break;
     }

     return;
   }
  }


  public void position() {
    int tmpx = currentx;

    int last = children.size();
    for (int i = 0; i < last; i++) {
      Box tmp = getChild(i);
      tmp.setLeft(tmpx);
      tmp.setTop(currenty - tmp.getAscent());
      tmpx += tmp.getWidth();
    }
  }

  /**
   * A true phantom paints only its background. With line breaking, a run past the display width is
   * split: each wrap is recorded in my_view.breaks, and offsetx/offsety move so that following
   * boxes continue on the new line.
   */
  public void paint(Graphics g, int baseleft, int basetop) {
    if (!phantom) {
      super.paint(g, baseleft, basetop);
    }
    else if (my_view.linebreak) {
      paintBackground(g, baseleft, basetop);
      int lx = baseleft + left + my_view.offsetx;
      int displayWidth = my_view.getDisplayWidth();
      displayWidth -= breakLookAhead;
      if (lx + width > displayWidth) {
        // Example: display width 500 after look-ahead, lx 400 and width 700 give 1100, so chunks
        // is 2 and remainder is 100. offsety then grows by 2 * (5 + root height).
        int chunks = (lx + width) / displayWidth;
        int remainder = lx + width - (chunks * displayWidth);

//        record the line break position
        Object o = new Integer(displayWidth - my_view.offsetx);
        my_view.breaks.addElement(o);

        for (int k = 1; k < chunks; k++) {
          o = new Integer( (displayWidth - my_view.offsetx) +
                          (k * (displayWidth - my_view.indent)));
          my_view.breaks.addElement(o);

          rvPaint(g,
                  my_view.indent,
                  basetop + top + my_view.offsety + (k * (5 + my_view.root.getHeight())),
                  width - (displayWidth - lx) - ( (k - 1) * (displayWidth - my_view.indent)), height);

        }

        my_view.offsetx = (my_view.indent - lx) - (width - remainder);
        my_view.offsety += chunks * (5 + my_view.root.getHeight());

        rvPaint(g, my_view.indent, basetop + top + my_view.offsety, remainder, height);

      }
    }

    absleft = baseleft + left;
    abstop = basetop + top;
  }

  public boolean isEmbellishedOp() {
    boolean[] values = BoxUtilities.resolveRowProperties(this);
    embellished_op = values[1];
    return embellished_op;
  }


}
