package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.FontMapper;
import welmefen.fonts.ExtendedChar;

//=================== class MFrac ===========================================
/**
* MathML unifies both fractions and binomial coeffs in MFrac.  This has
* 2 children, the numerator and the denominator, each of which is an Expression.
* <P>
* Attributes:
*	numalign:  {left|center|right}
*	denomalign:  {left|center|right}
*	linethickness:  {"thin"|"medium"|"thick"|number|length}
*                   'thin' is half medium, 'thick' is 2X medium
* 	bevelled:  {true|false}
*/
//=====================================================================#
public class MFrac extends LineBreakRewriter {
// ==================== instance data ====================================
  int mid = 0;					// displacement for fraction line to hit center
  int dxheight = 0;			// xheight of denominator font
  int linethickness = 1;		// default
  int defaultThickness = 1;
  int spacing = 0;
  boolean bevelled = false;
  int bevelledLinewidth = 0;
  String numalign = "center";
  String denomalign = "center";
  // ===========================================================================
  /**
  * MFrac
  */
  public MFrac () {
    type = 4;
  }
  public MFrac (Box b) {
    super(b);
    type = 4;
  }
  public MFrac (Equation view) {
    super(view);
    type = 4;
  }
  //=================== MFrac:stretchTo() ===========================
  // DESC: fractions do not stretch
  // ARGS:  asc, dsc, the requested ascent and descent of frac box
  // RETNS:  false
  //===================================================================#
  public boolean stretchTo(int asc, int dsc) {
    return false;
  }
  //====== MFrac:size() ===============================
  // DESC: calculates position adjustments required during layout
  // RETN: none
  //===================================================#
  public void size() {
    // This is reset on every sizing, so the linear form is used only while the width test below
    // holds.
    useLinearForm = false;
    Box num = getChild(0);
    Box denom = getChild(1);
    bevelled = Boolean.valueOf(getAttributeByKey((short)86)).booleanValue();
    numalign = getAttributeByKey((short)84);
    denomalign = getAttributeByKey((short)85);
    // Above 18 points the default rule is 2 pixels.
    defaultThickness = (my_view.standardPointsize(depth) > 18)? 2 : 1;
    // { medium (default) | thin | thick | <length> }
    String ltck = getAttributeAsString((short)24);
    try {			// defaults ....
      // A plain integer multiplies the default. Example: "2" with default 2 gives 4.
      linethickness = Integer.parseInt(ltck)*defaultThickness;
    }
    catch (NumberFormatException e) {
      if("thick".equals(ltck)) linethickness = 2*defaultThickness;
      else if("medium".equals(ltck)) linethickness = defaultThickness;
      else if("thin".equals(ltck)) linethickness = Math.max(1, defaultThickness/2);
      else {					// try length format (number [unit] [%]
        String value = getAttributeByKey((short)24);
        float lt = 1.0f;
        try {
          if(value.equals(ltck)) lt = Float.valueOf(value).floatValue()*defaultThickness;
          else lt = Float.valueOf(value).floatValue()*getXHeight();
          linethickness = (int)lt;
          // Any positive thickness that truncates to 0 is raised to 1 pixel. Example: 0.4 becomes
          // 1.
          if(lt > 0.001 && linethickness==0) linethickness = 1;
        }
        catch (NumberFormatException nfe) {}
      }
    }
    fgcolor = resolveColor((short)4);
    bgcolor = resolveColor((short)17);
    setFontDepth(depth);
    // At depth 0 with the attribute "true", the parts keep this depth. Otherwise they go one level
    // deeper.
    int mode_inc = (depth==0 && "true".equals(getAttributeByKey((short)21)))? 0 : 1;
    num.depth = depth+mode_inc;		// recursive sizing
    denom.depth = depth+mode_inc;
    // The parts are laid out with the attribute forced to "false", then the override is removed.
    attributeEnvironment.setAttribute((short)21, "false");	// MathML default
    num.layout();		// layout numerator
    denom.layout();
    attributeEnvironment.removeAttribute((short)21);
    int nw = num.getWidth();
    int dw = denom.getWidth();
    width = (nw > dw)? nw : dw;
    // The rule is 1.2 times the wider part, clamped to 2 to 10 pixels extra. Example: width 30
    // gives 36, 100 gives 110, and 5 gives 7.
    int linewidth = (int)(1.2*width);
    if(linewidth - width > 10) linewidth = width+10;
    if(linewidth - width < 2) linewidth = width+2;
    // Example: 24 points gives spacing (int)1.92 = 1 pixel on each side.
    spacing = (int)(0.08*my_view.standardPointsize(depth));
    width = linewidth+2*spacing;
    int displayWidth = my_view.getDisplayWidth();
    // With line breaking on, a fraction wider than 85% of the usable width is rewritten as
    // (num)/(denom).
    if(my_view.linebreak &&
		 (width > 0.85*(displayWidth-my_view.indent))) {
    // do (a)/(b) rewrite, only once
      useLinearForm = true;
      // The rewrite row is built once and reused. The parent of num and denom is set back to this
      // fraction after they are added to it.
      if(lb_rewrite == null) {
        lb_rewrite = new MRow(parent);
        MRow nn = new MRow(lb_rewrite);
        lb_rewrite.addChild(nn);
        MO paren = new MO(nn);
        paren.addData("(");
        nn.addChild(paren);
        nn.addChild(num);
        num.setParent(this);
        paren = new MO(nn);
        paren.addData(")");
        nn.addChild(paren);
        MO divide = new MO(lb_rewrite);
        divide.addData("/");
        lb_rewrite.addChild(divide);
        nn = new MRow(lb_rewrite);
        lb_rewrite.addChild(nn);
        paren = new MO(nn);
        paren.addData("(");
        nn.addChild(paren);
        nn.addChild(denom);
        denom.setParent(this);
        paren = new MO(nn);
        paren.addData(")");
        nn.addChild(paren);
      }
      lb_rewrite.layout();
      width = lb_rewrite.getWidth();
      ascent = lb_rewrite.getAscent();
      descent = lb_rewrite.getDescent();
      height = ascent+descent;
    }
    else {
// 1st calc relative offsets between num and denom, check fontsizes
      setFontDepth(denom.depth);
      dxheight = xheight;
      setFontDepth(depth);
      ExtendedChar minus = FontMapper.get((char)0x2212);		// minus
      minus.setFont(fn, my_view.getHandler().getComponent());
      // The fraction line is centred at 90% of the minus sign's ascent.
      double xp = 0.90*minus.getAscent();				// center line of fraction.
      if(bevelled) {		// look like an up stroke bevelled fraction ....
        ascent = num.getAscent() + (int)(xp+0.15*dxheight);		// over the line
        descent = denom.getDescent() + (int)(1.2*dxheight - xp);		// under the line
        height = ascent+descent;
        // The up-stroke is half as wide as the box is tall. Example: height 40 gives 20.
        bevelledLinewidth = (int)(0.5*height);				// slope of up-stroke
        width = num.getWidth()+denom.getWidth()+bevelledLinewidth;
      }
      else {
      // if using xheight of denom font, can get confused if fonts different.
      // if using xheight of num font, can get confused if lineheight > 1.0
        ascent = num.getAscent() + (int)(xp+0.35*dxheight+linethickness/2);
        // Raises the ascent so the numerator's descent clears the line by at least 2 pixels.
        if((0.35*dxheight-linethickness/2) < (num.getDescent()+2))
          ascent += (int)(num.getDescent()-0.35*dxheight+linethickness/2+2);
        descent = denom.getDescent() + (int)(1.40*dxheight - xp);
        // Grows the descent so a tall denominator fits below the line.
        if(denom.getHeight() > (descent+(int)(xp-0.25*dxheight-linethickness/2)))
          descent = denom.getHeight()-(int)(xp-0.25*dxheight-linethickness/2);
        height = ascent+descent;
        // mid is the rule's top offset within the box.
        mid = ascent-(int)(xp+linethickness/2+0.5);
      }
    }
  }
  //====== MFrac:position()============================================
  // DESC: set left and top for each child using information
  // from size().  Centering & left/right align come from the
  // numalign and denomalign attributes.
  // RETN: none
  //===================================================================#
  public void position() {
    Box num = getChild(0);
    Box denom = getChild(1);
    if(useLinearForm) {
      lb_rewrite.setLeft(0);
      lb_rewrite.setTop(0);
    }
    else if(bevelled) {
      num.setLeft(0);
      // Bevelled layout puts the denominator after the numerator and the stroke, with the
      // numerator at the top and the denominator at the bottom.
      denom.setLeft(num.getWidth()+bevelledLinewidth);
      num.setTop(top);
      denom.setTop(top+height-denom.getHeight());
    }
    else {
      // Left and right alignment keep the spacing margin. Centring needs none because it is
      // symmetric.
      if(numalign.equals("left")) num.setLeft(spacing);
      else if(numalign.equals("right")) num.setLeft(width-num.getWidth()-spacing);
      else num.setLeft((width-num.getWidth())/2);
	  if(denomalign.equals("left")) denom.setLeft(spacing);
	  else if(denomalign.equals("right")) denom.setLeft(width-denom.getWidth()-spacing);
	  else denom.setLeft((width-denom.getWidth())/2);
      num.setTop(top);
      denom.setTop(top+height-denom.getHeight());
    }
  }
  //==== MFrac:paint() ==============================================
  // DESC: draws the box on the display
  // RETN: none
  //===================================================================#
  public void paint(Graphics g, int baseleft, int basetop){
    // In linear form only the rewrite row is painted, because it contains both parts.
    if(useLinearForm) lb_rewrite.paint(g, baseleft+left, basetop+top);
    else if(bevelled) {
    // paint itself and kids
      paintBackground(g, baseleft, basetop);
      // Children are painted before the stroke so it is drawn over them.
      getChild(0).paint(g, baseleft+left, basetop+top);		// kids use parent's coords
      getChild(1).paint(g, baseleft+left, basetop+top);
      int nw = getChild(0).getWidth();
      if(reverse_video) g.setColor(bgcolor);
      else g.setColor(fgcolor);
      g.drawLine(baseleft+left+my_view.offsetx+nw,
			basetop+top+my_view.offsety+height,
			baseleft+left+my_view.offsetx+nw+bevelledLinewidth,
			basetop+top+my_view.offsety);
      if(my_view.standardPointsize(depth) > 18)		// thicken
        g.drawLine(baseleft+left+my_view.offsetx+nw+1,
			basetop+top+my_view.offsety+height,
			baseleft+left+my_view.offsetx+nw+bevelledLinewidth+1,
			basetop+top+my_view.offsety);
      // The colour is reset to black after drawing.
      g.setColor(Color.black);
    }
    else {
    // paint itself and kids
      paintBackground(g, baseleft, basetop);
      getChild(0).paint(g, baseleft+left, basetop+top);		// kids use parent's coords
      getChild(1).paint(g, baseleft+left, basetop+top);
	// draw dividing line
      if(reverse_video) g.setColor(bgcolor);
      else g.setColor(fgcolor);
      g.fillRect(baseleft+left+my_view.offsetx+spacing, basetop+top+my_view.offsety+mid,
			 width-2*spacing, linethickness);  
      g.setColor(Color.black);
    }
    absleft = baseleft + left;
    abstop = basetop + top;
  }
  //===== isBevelled() ===============================================
  // DESC: is this fraction bevelled?
  // RETN: bevelled value
  //===================================================================#
  public boolean isBevelled() {
    return bevelled;
  }
  //===== setBevelled(b) ===============================================
  // DESC: set bevelled style for this fraction. 
  // RETN: none
  //===================================================================#
  public void setBevelled(boolean b) {
    bevelled = b;
  }
  //=================== MFrac:isEmbellishedOp() ===========================
  /**
  * Returns true if child(0) is an embellished operator.
  * @return the embellished operator flag
  */
  //===================================================================#
  public boolean isEmbellishedOp() {
    // A fraction counts as an embellished operator when its numerator does.
    Box b = getChild(0);
    if(b != null) embellished_op = b.isEmbellishedOp();
    return embellished_op;
  }
}
