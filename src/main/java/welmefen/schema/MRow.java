/*
 * Lays out a horizontal row. size() lays out each child at the row's depth, sums the widths, takes
 * the largest ascent and descent, and passes the largest core-operator extents to stretchTo.
 * position() places the children left to right on a shared baseline. paint() draws the children,
 * then a gray outline for rows with syntax info. The outline is skipped when the row has fewer
 * than two children, is a parenthesised triple, or straddles a recorded line break.
 */
package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;

public class MRow
    extends MStyle {
  /**
   * These are the largest extents among the children, using the core operator in place of any
   * embellished operator; size() sends them to stretchTo.
   */
  private int stretch_ascent = 0, stretch_descent = 0;

  public MRow() {
    super();
    type = 68;
    kind = 3;
  }

  public MRow(Box b) {
    super(b);
    type = 68;
    kind = 3;
  }

  public MRow(Equation view) {
    super(view);
    type = 68;
    kind = 3;
  }

  /**
   Paint children and highlight rect
   */
  public void paint(Graphics g, int baseleft, int basetop) {
    super.paint(g, baseleft, basetop);

    int ofx = my_view.offsetx;
    int ofy = my_view.offsety;

    // hilight container row with gray rect.
    if (syntax_info != null) {
      // The outline needs syntax info and at least two children.
      if (getNumChildren() <= 1) {
        return;
      }
    }
    else {
      return;
    }
    // no rect for a parenthesized row
    if (getNumChildren() == 3) {
      // The parenthesis test compares the udata of the first and third MO children with "(" and
      // ")".
      if (getChild(0) instanceof MO &&
          "(".equals( ( (MO) getChild(0)).udata) &&
          getChild(2) instanceof MO &&
          ")".equals( ( (MO) getChild(2)).udata)) {
        return;
      }
    }

    if (my_view.breaks.size() > 0) {
      boolean multiLine = false;
      for (int i = 0; i < my_view.breaks.size(); i++) {
        // A row straddles a break at x = wi when absleft < wi <= absleft + width; absleft 100,
        // width 50 and a break at 120 suppress the outline.
        int wi = Math.abs( ((Integer) my_view.breaks.elementAt(i)).intValue());
        if (absleft < wi && (absleft + width) >= wi) {
          multiLine = true;
          break;
        }
      }
      if (multiLine) {
        return;
      }
    }
    g.setColor(Color.lightGray.darker());
    // Width and height are reduced by 1 so the rectangle's far edges fall inside the box.
    g.drawRect(absleft + ofx, abstop + ofy, width - 1, height - 1);
  }

  public void position() {
    int currentx = 0;
    int currenty = 0;
    int last = children.size();
    Box child;
    int indent;

    // compute additional border
    setFontDepth(depth);
    indent = 2 * fm.charWidth('x');

    for (int i = 0; i < last; i++) {
      child = getChild(i);
      child.setLeft(currentx);
      child.setTop(ascent - child.getAscent() + currenty);
      currentx += child.getWidth();
    }
  }

  public void size() {
    fgcolor = resolveColor((short) 4);
    bgcolor = resolveColor((short) 17);

    Box child;
    int num_children = children.size();

    // compute min ascent and descent requirements
    stretch_ascent = 0;
    // The -10000 start lets the first child's descent replace it, even if negative; an empty row
    // keeps descent 0.
    stretch_descent = (num_children > 0) ? ( -10000) : 0;

    if (num_children > 0) {
      descent = ( -10000);
    }
    for (int i = 0; i < num_children; i++) {
      child = getChild(i);
      child.depth = depth;
      child.layout();
      Box core = child;
      // use the core operator extents for embellished operators
      if (child.isEmbellishedOp()) {
        // Core operator extents are used so the parts around an embellished operator do not
        // inflate the stretch target.
        core = BoxUtilities.getCoreOperator(child);
      }
      if (stretch_ascent < core.getAscent()) {
        stretch_ascent = core.getAscent();
      }
      if (stretch_descent < core.getDescent()) {
        stretch_descent = core.getDescent();
      }
      if (ascent < child.getAscent()) {
        ascent = child.getAscent();
      }

      if (descent < child.getDescent()) {
        descent = child.getDescent();
      }
      width += child.getWidth();
    }
    // add modicum space if syntax info present
    if (syntax_info != null) {
      // One extra pixel of width and descent makes room for the outline drawn in paint().
      descent += 1;
      width += 1;
    }
    height = ascent + descent;
    boolean[] val = BoxUtilities.resolveRowProperties(this);
    is_spacelike = val[0];

    // Stretching happens only after every child is measured, so all stretchy children share one
    // target.
    stretchTo(stretch_ascent, stretch_descent);

    // An empty row is atomic, a single child passes on its italic and atomic flags, and two or
    // more children make the row non-atomic.
    switch (num_children) {
      case 0:
        atomic = true;
        break;
      case 1:
        child = getChild(0);
        italic = child.isItalic();
        atomic = child.isAtomic();
        break;
      default:
        atomic = false;
        break;
    }

  }

  /**
   Similar method to determine if row parent is pure "Op" object
   */
  public boolean isEmbellishedOp() {
    boolean[] values = BoxUtilities.resolveRowProperties(this);
    embellished_op = values[1];
    return embellished_op;
  }

} // end MRow
