/*
 * Lays out and draws a radical, where child 0 is the base under the sign and bar and child 1 is
 * the index at the upper left. size() lays out both children, measures the √ glyph and derives the
 * box extents. When line breaking is on and the result is wider than 85% of the display, size()
 * instead builds a superscript rewrite (base)^(1/index) once and copies its size. position() and
 * paint() branch on the useLinearForm flag that size() sets, so size() must run before them.
 * paint() draws the children through the superclass, then the stretched glyph and a top bar that
 * is doubled for larger glyph sizes.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;

/**
 A line-break rewritable root element
 */

public class MRoot
    extends LineBreakRewriter {

  // helper geometry factors
  int pad = 0;
  /**
   * Ascent of the sign itself, before the box is raised to fit the index; paint() uses it for the
   * glyph height and the bar's y.
   */
  int rad_ascent = 0;
  /**
   * Index x offset, used when the index is narrower than 70% of the glyph; otherwise sqr_left
   * shifts the glyph right to make room.
   */
  int rad_left = 0;
  int sqr_left = 2;
  ExtendedChar sqr = new ExtendedChar('\u221A', -1); // &Sqrt;

  public MRoot(Box b) {
    super(b);
    type = 4;
  }

  public MRoot() {
    super();
    type = 4;
  }

  public MRoot(Equation view) {
    super(view);
    type = 4;
  }

  /**
   Compute size
   */
  public void size() {

    Box child = getChild(0);
    Box radix = getChild(1);

    fgcolor = resolveColor((short) 4);
    bgcolor = resolveColor((short) 17);

    child.depth = depth;
    child.layout();
    // The index is laid out two depth levels deeper than the base.
    radix.depth = depth + 2;
    radix.layout();

    setFontDepth(depth);
    sqr.setFont(fn, my_view.getHandler().getComponent());

    // Half an xheight of gap between the glyph and the base; position() also uses a fifth of it as
    // the right margin.
    pad = (int) (.5 * xheight);

    // With glyph 10, pad 4 and base 30, width is 44. An index of width 12 exceeds 7 (70% of 10),
    // so sqr_left becomes 5 and the width becomes 49.
    width = sqr.getWidth() + pad + child.getWidth();
    // position radix accordingly
    if (radix.getWidth() > (int) (.7 * sqr.getWidth())) {
      sqr_left = radix.getWidth() - (int) (.7 * sqr.getWidth());
      width += sqr_left;
    }
    else {
      rad_left = ( (int) (.7 * sqr.getWidth())) - radix.getWidth();
    }

    useLinearForm = false;
    // if too wide, write as fractional exponent
    if (my_view.linebreak && width > .85 * my_view.getDisplayWidth()) {
      useLinearForm = true;
      // The rewrite is built only on the first overflow and then reused from lb_rewrite on later
      // calls.
      if (lb_rewrite == null) {
        lb_rewrite = new MSup(parent);
        MRow rr = new MRow(lb_rewrite);
        lb_rewrite.addChild(rr);
        MO pp = new MO(rr);
        pp.addData("("); // lparen
        rr.addChild(pp);
        rr.addChild(child);
        pp = new MO(rr);
        pp.addData(")"); // rparen
        rr.addChild(pp);
        MFrac exp = new MFrac(lb_rewrite);
        lb_rewrite.addChild(exp);
        MN nn = new MN(exp);
        nn.addData("1");
        exp.addChild(nn);
        Box dd;
        // An index whose exact class is Box gives the exponent 1/2; any other index becomes the
        // denominator as is.
        if (radix.getClass().getName().equals(
            "welmefen.schema.Box")) {
          dd = new MN(exp);
          dd.addData("2");
        }
        else {
          dd = radix;
        }
        exp.addChild(dd);

      }
      // use rewrite for rendering
      lb_rewrite.layout();
      width = lb_rewrite.width;
      ascent = lb_rewrite.ascent;
      descent = lb_rewrite.descent;
      height = ascent + descent;

    }
    else {
      // compute actual size
      // the radical ascent is below the child in radical box
      ascent = (int) (child.getAscent() + .15 * xheight);
      if (ascent < sqr.getAscent()) {
        ascent = sqr.getAscent();
      }
      rad_ascent = ascent;
      // radical extends above radix, if necessary
      if (radix.getHeight() + (int) (1.0 * xheight) > ascent) {
        ascent += (radix.getHeight() + (int) (1.0 * xheight)) - ascent;
      }
      descent = (int) (child.getDescent() + .2 * xheight);
      // Descent is at least 0.6 xheight, even for a shallow base.
      if (descent < .6 * xheight) {
        descent = (int) (.6 * xheight);
      }
      height = ascent + descent;
    }
  }

  /**
   Position children on line
   */
  public void position() {
    if (useLinearForm) {
      lb_rewrite.setTop(0);
      lb_rewrite.setLeft(0);
    }
    else {
      Box child = getChild(0);
      Box radix = getChild(1);
      // position radix
      radix.setTop(ascent - radix.getHeight() - (int) (1.0 * xheight));
      radix.setLeft(rad_left);
      // position main argument under radical
      if (ascent - child.getAscent() <= 1) {
        child.setTop(ascent - child.getAscent() + 2);
      }
      else {
        child.setTop(ascent - child.getAscent());
      }
      // The base is right-aligned, leaving pad/5 at the right edge.
      child.setLeft(width - child.getWidth() - (pad / 5));
    }
  }

  /**
   Paint radical sign and children
   */
  public void paint(Graphics g, int baseleft, int basetop) {
    if (useLinearForm) {
      lb_rewrite.paint(g, baseleft + left,
                       basetop + top);
    }
    else {
      // These include the view offsets, unlike the coordinates passed to super.paint.
      int bl = left + baseleft + my_view.offsetx;
      int bt = top + basetop + my_view.offsety;

      // draw children
      super.paint(g, baseleft, basetop);
      // set radical height
      sqr.setHeight(descent + rad_ascent);
      // position sign character at left
      if (reverse_video) {
        CharRender.paint(g, sqr,
                         bl + sqr_left,
                         bt + height,
                         bgcolor, fgcolor, my_view.getHandler().getComponent());
      }
      else {
        CharRender.paint(g, sqr,
                         bl + sqr_left,
                         bt + height,
                         fgcolor, bgcolor, my_view.getHandler().getComponent());
      }
      // draw top bar
      if (reverse_video) {
        g.setColor(bgcolor);
      }
      else {
        g.setColor(fgcolor);
      }
      // The bar starts where the glyph ends and runs to the box's right edge, ascent - rad_ascent
      // below the box top.
      int top_bar_y = bt + ascent - rad_ascent;
      g.drawLine(bl + sqr_left + sqr.getWidth(), top_bar_y,
                 bl + width, top_bar_y);
      if (sqr.getSize() > 18) {
        g.drawLine(bl + sqr_left + sqr.getWidth(), top_bar_y + 1,
                   bl + width, top_bar_y + 1);
      }
    }
    absleft = baseleft + left;
    abstop = basetop + top;
  }

} // end class MRoot
