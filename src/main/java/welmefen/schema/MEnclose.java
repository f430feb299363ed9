package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.util.OutputHandler;

/**
 * Draws a long-division arc, an actuarial corner or a radical sign around its content, plus a bar
 * along the top. The notation attribute picks the kind, and anything unrecognised draws as long
 * division.
 */
public final class MEnclose extends Box {
// =========================== static data ==================================
	// notation types
	private static final int LONGDIV = 1;
	private static final int ACTUARIAL = 2;
	private static final int RADICAL = 3;
	private static final int FONTMEASURE = 60;	// reference width of M
	private static final int WIDTH = 30;		// left symbol width at reference size
	private static final int LEFTSPACE = 2;
	private static final int RIGHTSPACE = 4;
  // ========================= instance data ==================================
	private int notation;				// basic rendering type
	private int pad;						// padding around the base
	private int fontSize;				// local, source font size
	private int leftWidth = 0;	// width of box for left symbol
	private int rightWidth = 0;
	private Box base = null;		// actually the inside stuff
  // ========================================================================
  /*
	 * MEnclose
	 */
	public MEnclose(Box b) {
		super(b);
		type = 4;
	}
	public MEnclose() {
		type = 4;
	}
	public MEnclose(Equation view) {
		super(view);
		type = 4;
	}
	//========================== size() =====================================
	// DESC: calculates width, ascent, descent, and height of box
	// RETN: none
	//========================================================================#
	public void size() {
    // After this step there is exactly one child, and position() and printSelected() read it as
    // getChild(0). Zero or several children are moved into a new MRow that becomes the only child.
    int numberChildren = children.size();
		if(numberChildren == 1) {
      base = getChild(0);
    } else {
      base = new MRow(this);
      while(children.size() > 0) base.addChild(removeChildAt(0));
      addChild(base);
    }
    
		fgcolor = resolveColor((short)4);				// do this here
		bgcolor = resolveColor((short)17);
    base.depth = depth;
		base.layout();

		// The font depth must be set before fn, fm and xheight are read below. resolveNotation()
		// must run before resolveSymbolWidth(), because the symbol width depends on the notation.
		setFontDepth(depth);
		fontSize = fn.getSize();
		resolveNotation();
    resolveSymbolWidth();		// special widths
		// Example: xheight 10 gives pad 5. The total width is then leftWidth + 5 + base width +
		// rightWidth + 4.
		pad = (int)(0.5*xheight);
		
		width = leftWidth + pad + base.getWidth() + rightWidth + RIGHTSPACE;
		ascent = (int)(base.getAscent() + 0.15*xheight);		// about a pixel for y position
		descent = (int)(base.getDescent() + 0.2*xheight);
		height = ascent + descent;
	}
	//========================== position() ==================================
	// DESC: adjusts position of children inside THIS coord system
	// RETN:  none
	//========================================================================#
	public void position() {
    base = getChild(0);
    // When the base would sit within a pixel of the top bar, it is pushed down 2 more pixels so
    // the bar does not touch it.
    if(ascent-base.getAscent() <= 1) base.setTop(ascent-base.getAscent()+2);
    else base.setTop(ascent-base.getAscent());
		// The base is right-aligned, leaving pad/5 on the right. Example: pad 5 leaves 1 pixel.
		base.setLeft(width-base.getWidth()-pad/5);
	}
	//========================== paint() =====================================
	// DESC: draw the enclosure, and the base elements
	// RETN:  none
	//========================================================================#
	public void paint(Graphics g, int baseleft, int basetop) {
	// bl, bt are the coords of the upper left
		int bl = left+baseleft+my_view.offsetx;		// left and top of enclosure bounds
		int bt = top+basetop+my_view.offsety;
		// Children are painted first so the enclosure lines are drawn over them.
		super.paint(g, baseleft, basetop);				// children painted in here
		if(reverse_video) g.setColor(bgcolor);
        else g.setColor(fgcolor);
		switch(notation) {
		case LONGDIV:
			// The arc's bounding box starts one height above the bar, so the ellipse centre lies
			// on the bar. The arc sweeps 80 degrees clockwise from three o'clock and starts at the
			// bar's left end.
			drawLongDiv(g, bl+LEFTSPACE-leftWidth, bt-height, fontSize);
			break;
		case ACTUARIAL:
			drawActuarial(g, bl+width-rightWidth+1, bt, fontSize);
			break;
		case RADICAL:
			drawRadical(g, bl+LEFTSPACE, bt, fontSize);
			break;
		}
		// The top bar runs between the left symbol and the right symbol. It is doubled to 2 pixels
		// above size 18.
		g.drawLine(bl+LEFTSPACE+leftWidth, bt, bl+width-rightWidth, bt);
		if(fontSize > 18) g.drawLine(bl+LEFTSPACE+leftWidth, bt+1, bl+width, bt+1);
    absleft = baseleft+left;
    abstop = basetop+top;
	}
  //=================== Box:printSelected() ===========================
  // DESC: handles output for partial expressions
  // ARGS: ps ... outputStream
  //       do_selection ... whether only the selection is output
  // RETNS:  none
  //===================================================================#
  public void printSelected(String indent, OutputHandler ps,
        boolean do_selection,
        boolean namespace, String prefix, boolean doContent, int unicode) {
    // When only the selection is written and this box is not highlighted, the children are written
    // without this element's tags.
    if(do_selection && !reverse_video) {
      for(int i=0; i<children.size(); i++) {
        getChild(i).printSelected(indent, ps, do_selection,
           namespace, prefix, doContent, unicode);
      }
    }
    else if(doContent && cpeer != null) {
      cpeer.printSelected(indent, ps, do_selection,
           namespace, prefix, doContent, unicode);
    }
    else if(children.size() == 0)
      ps.println(indent + makeHead(false, prefix) + "</" + makeTag(prefix) + ">");
    else  {
      ps.println(indent + makeHead(false, prefix));
      String child_indent = indent + "  ";
      // Only the first child is written, because size() leaves a single child.
      Box child = getChild(0);
      child.printSelected(child_indent, ps, do_selection,
          namespace, prefix, doContent, unicode);
      ps.println(indent + "</" + makeTag(prefix) + ">");
    }
  }
	/*
	 * resolveNotation 
	 *   "actuarial" and "radical" are recognized; anything else is longdiv.
	 */
	private void resolveNotation() {
		String notationString = getAttributeByKey((short)76);
		if(notationString.equals("actuarial")) notation = ACTUARIAL;
		else if(notationString.equals("radical")) notation = RADICAL;
		else notation = LONGDIV;		// default
	}
	/*
	 * resolveSymbolWidth
	 *   special widths for various symbols
	 */
	private void resolveSymbolWidth() {
		int em = fm.charWidth('M');
		// Scales the reference symbol width by the actual em. Example: em 30 gives scale 0.5 and
		// leftWidth round(30*0.5) = 15.
		double scale = em/(double)FONTMEASURE;		// reference size
		switch(notation) {
		case LONGDIV:
		case RADICAL:
			leftWidth = (int)Math.round(WIDTH*scale);
			break;
		case ACTUARIAL:
			rightWidth = 2;
			break;
		}
	}
	/*
	 * drawRadical
	 */
	private void drawRadical(Graphics g, int left, int top, int size) {
		int x1 = left+(int)(leftWidth*0.10);
		int x2 = left+(int)(leftWidth*0.40);
		// Widens the radical's hook at larger sizes: size 30 gives 2, size 20 gives 1, size 12
		// gives 0.
		int inc = (size > 24)? 2 : (size > 12)? 1 : 0;
		int[] xp = {x2, x1+inc, x1, x2-inc, x2};
		int[] yp = {top+height, (int)(top+height/2.0), (int)(top+height/2.0), top+height, top+height};
		g.drawLine(left+leftWidth, top, x2, top+height);		// right-side
		g.drawPolygon(xp, yp, xp.length); 
		g.fillPolygon(xp, yp, xp.length); 
		g.drawLine(x1, (int)(top+height/2.0), left, (int)(top+height/2.0+2.0));	// small line
	}
	/*
	 * drawLongDiv
	 */
	private void drawLongDiv(Graphics g, int left, int top, int size) {
		// Above sizes 18 and 30, a second arc one pixel over thickens the stroke.
		if(size <= 18) g.drawArc(left, top, 2*leftWidth, 2*height, 0,  -80);
		else if(size <= 30) {
			g.drawArc(left, top, 2*leftWidth, 2*height, 0,  -80);
			g.drawArc(left+1, top, 2*leftWidth, 2*height, 0,  -80);
		}
		else {
			g.drawArc(left-1, top+1, 2*leftWidth, 2*height, 0,  -80);
			g.drawArc(left, top+1, 2*leftWidth, 2*height, 0,  -80);
		}
	}	
	/*
	 * drawActuarial
	 */
	private void drawActuarial(Graphics g, int left, int top, int size) {
		// A short stub along the top, then a vertical line down the full height at the right.
		g.drawLine(left, top, left+RIGHTSPACE-1, top);
		g.drawLine(left+RIGHTSPACE, top, left+RIGHTSPACE, top+height);
		if(size > 18) {			// thicken
			g.drawLine(left, top+1, left+RIGHTSPACE-1, top+1);
			g.drawLine(left+RIGHTSPACE+1, top, left+RIGHTSPACE+1, top+height);
		}
	}
}
