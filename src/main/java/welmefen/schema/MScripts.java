package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;

/**
 * Children are base (0), low (1) and high (2). Subclasses choose the script depths and which
 * sizing and positioning to use.
 */
public abstract class MScripts extends LineBreakRewriter{

  /** Base child box */
  Box base = null;
  /** Lower child box */
  Box low = null;
  /** Upper child box */
  Box high = null;

  /** Italic correction */
  double itc = 0.0;

  /** Base width */
  int truebasewidth = 0;
  int lspace = 0;
  int rspace = 0;

  /** High ascent */
  int high_ascent = 0;
  /** Low descent */
  int low_descent = 0;

  /** Scripts move flag */
  boolean move_scripts = false;
  boolean stretchy = false;

  public MScripts(Box b) { super(b); }

  public MScripts(){}

  public MScripts(Equation view) { super(view); }

  /**
   * Lays out the base and the scripts, then sizes the scripts.
   */
  public void size() {

    setFontDepth(depth);
    // Set colors
    bgcolor = resolveColor((short) 17);
    fgcolor = resolveColor((short) 4);

    // Requires three children; none of them is checked for null.
    base=getChild(0);
    low=getChild(1);
    high=getChild(2);

    setChildDepths(); // sets the depth attribute as well as the style attribute

    // do recursion to get the child nodes to size themselves
    base.layout();
    low.layout();
    high.layout();


    Box core = BoxUtilities.getCoreOperator(base);
    //---------------------------------------------------
    // msub, msup, etc. have movablelimit behaviour:
    //  For displaystyle (depth<3) it depends on core:movablelimit
    //   If scriptsize (depth>=3), this is irrelevant)
    // This always assumes mo
    if (isEmbellishedOp()){   //need this in order to get the operator
      if (core!= null && ((MO)core).op.stretchy)
        stretchy=true;
      if (core!= null && ((MO)core).op.movescripts)
        move_scripts=true;
      if ("true".equals(getAttributeByKey((short) 21)))
        move_scripts=false;

      // Scripts move only when the base is at depth 0, whatever the operator or attribute say.
      if (base.depth>0){
        move_scripts=false;
      }
    }

    if (isBaseItalic(base)){
        // The correction is a fraction of base ascent or descent. For example, an ascent of 20
        // shifts the superscript right by int(1.2+0.5)=1.
        itc=.06;    //if base is italic, add an italic correction
    }else
      itc=0.0;

    truebasewidth=base.getWidth();
    // Operator spacing is kept out of truebasewidth and added back around the whole box as lspace
    // and rspace.
    if (base instanceof MO){
      lspace = ((MO)base).op.lspace;
      rspace = ((MO)base).op.rspace;
      truebasewidth=truebasewidth-lspace-rspace;
    }
    if (!isBaseItalic(base) && (high.isItalic() || low.isItalic())){  //if base is not italic, and
      // For example, an x-height of 10 adds 2.
      truebasewidth+=(int)(.2*xheight);                               // scripts are italic, add a bit
    }

    sizeScripts();
  }

  abstract void setChildDepths();

  abstract void sizeScripts();

  public void sizeSubSup(){
    Box sub = low;
    Box sup = high;
    double subscriptshift = 0.0;
    double superscriptshift = 0.0;

    // Takes the wider script after the italic correction: the subscript pulls left by itc*descent,
    // the superscript pushes right by itc*ascent.
    int tempWidth=sub.getWidth() - (int)(itc*base.getDescent()+0.5);
    if (sup.getWidth() + (int)(itc*base.getAscent()+0.5)> tempWidth)
        tempWidth= sup.getWidth() + (int)(itc*base.getAscent()+0.5);

    width=lspace+truebasewidth+tempWidth+rspace+1;

    if (sub.getHeight() != 0) {
      try{
        subscriptshift = Double.valueOf(getAttributeByKey((short) 25)).doubleValue();
      }catch(NumberFormatException e){}

      // An empty or unparsable shift stays 0.0 and is raised to 0.35. With an x-height of 10 and a
      // subscript descent of 3, low_descent = 3+3 = 6.
      if (subscriptshift < 0.35) subscriptshift = 0.35;       //set the min offset value

      low_descent = (int)(subscriptshift*xheight)+ sub.getDescent();

      // For MI bases the subscript only drops when its bottom sits more than 0.2 x-height above
      // the base descent. Other bases keep it at least 0.1 x-height below.
      if (base instanceof MI){
        if (low_descent < (base.getDescent() - (int)(0.2*xheight)))
          low_descent = base.getDescent()+(int)(0.1*xheight);
      }else if (low_descent < (base.getDescent() + (int)(0.1*xheight)))
        low_descent= base.getDescent() + (int)(0.1*xheight);

      // low.getHeight()-low_descent is how far the subscript rises above the baseline. It is
      // capped at 0.6 x-height with a superscript and 0.8 without.
      if (high.getHeight() != 0){
        if (low.getHeight() - low_descent > (int)(0.6*xheight))
          low_descent = low.getHeight()-(int)(0.6*xheight);
      }else{
        if (low.getHeight() - low_descent > (int)(0.8*xheight))
          low_descent = low.getHeight()-(int)(0.8*xheight);
      }
    }
    if (sup.getHeight() != 0){
      try{
        superscriptshift = Double.valueOf(getAttributeByKey((short) 26)).doubleValue();
      }catch(NumberFormatException e){}

      // The default raise is 0.55 x-height for depth 3 and deeper and 0.8 otherwise. The attribute
      // can only raise it further.
      double scale = (sup.depth>=3)? .55:.8;

      scale= (scale>superscriptshift)? scale:superscriptshift;

      high_ascent = (int)(scale*xheight) + sup.getAscent();

      if (high_ascent < base.getAscent()+sup.getAscent()-(int)(.65*xheight))
        high_ascent= base.getAscent() + sup.getAscent() - (int)(.65*xheight);

      // Keeps the superscript's bottom at least 0.8 x-height above the baseline beside a
      // subscript, and 0.25 x-height when alone.
      if (sub.getHeight() != 0){
        if (high_ascent - sup.getHeight() < (int)(0.8*xheight))
          high_ascent= sup.getHeight()+(int)(0.8*xheight);
      }else{
        if (high_ascent  - sup.getHeight() < (int)(0.25*xheight))
          high_ascent= sup.getHeight()+(int)(0.25*xheight);
      }
    }

    ascent = (base.getAscent()<high_ascent)? high_ascent:base.getAscent();
    descent = (base.getDescent()<low_descent)? low_descent:base.getDescent();

    height=ascent+descent;
  }

  public void sizeUnderOver(int under_padding, int over_padding){
	// Half-widths start from the base: 11 gives left 5 and right 6. Each centred script, shifted
	// by the italic correction, may widen either side.
	int left = truebasewidth/2;
	int right = truebasewidth-left;

	if ((int) (low.getWidth()/2+itc*base.getDescent()+0.5) > left)
		left = (int)(low.getWidth()/2+itc*base.getDescent()+0.5);
	if ((int) (low.getWidth()/2-itc*base.getDescent()+0.5) > right)
		right = (int)(low.getWidth()/2-itc*base.getDescent()+0.5);
	if ((int) (high.getWidth()/2-itc*base.getAscent()+0.5) > left)
		left = (int)(high.getWidth()/2-itc*base.getAscent()+0.5);
	if ((int) (high.getWidth()/2+itc*base.getAscent()+0.5) > right)
		right = (int)(high.getWidth()/2+itc*base.getAscent()+0.5);

	width=left + right + lspace + rspace;
	descent = base.getDescent()+low.getHeight()+under_padding;
	ascent = base.getAscent()+high.getHeight()+over_padding;
	height=ascent+descent;
  }

  public void positionUnderOver(){
	int tw=width-lspace-rspace;
	base.setTop(ascent-base.getAscent());
	base.setLeft((tw-truebasewidth)/2);

	low.setTop(height-low.getHeight());
	low.setLeft((int)((tw-low.getWidth())/2 - itc*base.getDescent()) + lspace);
	high.setTop(0);
	high.setLeft((int)((tw-high.getWidth())/2 + itc*base.getAscent()) + lspace);
  }

  public void positionSubSup(){
	base.setTop(ascent-base.getAscent());
	base.setLeft(0);

	low.setTop(ascent+low_descent-low.getHeight());
	// The subscript sits after the base, pulled left by the italic correction. It is right-aligned
	// when it would overrun or when there is no superscript.
	int lowLeft =lspace+ truebasewidth - (int)(itc*low_descent+0.5);
	if ((lowLeft >width - low.getWidth() - rspace) || high.getWidth()==0)
	  lowLeft=width-low.getWidth()-rspace;

  	// Pull the subscript in under certain single-character operators.
  	Box op = BoxUtilities.getCoreOperator(base);
  	if (op!=null && op.data!=null && op.data.length==1){
  	  char opchar = op.data[0].getChar();
  	  // Moves the subscript 40% toward the base, so a lowLeft of 20 becomes 12.
  	  if (opchar=='\ue22b' || opchar=='\ue22c' || opchar=='\ue22d')
  	    lowLeft -= (int)(lowLeft*.4);
  	}
    low.setLeft(lowLeft);

	high.setTop(ascent-high_ascent);

	int highLeft =lspace+ truebasewidth + (int)(itc*high_ascent+0.5);
	if ((highLeft >width - high.getWidth() -rspace) || low.getWidth()==0)
	  highLeft=width-high.getWidth()-rspace;
	high.setLeft(highLeft);
  }

  /**
   *  Method will return whether the Box can have a line break in it.
   * @return boolean false for atomic expressions and true otherwise
   */

  public boolean isAtomic(){
    if (useLinearForm)
      return lb_rewrite.isAtomic();
    return atomic;
  }


  /**
   * Method to return the base child Box.
   * @return Returns the Box base child.
   */
  public Box getBase() {return base;}

  /**
   * Method to return the low subscript child Box.
   * @return Returns the low script Box.
   */
  public Box getLow() {return low;}

  /**
   * Method to return the high subscript child Box.
   * @return Returns the high script Box.
   */
  public Box getHigh() {return high;}


  public boolean isEmbellishedOp() {
    // With no child 0, the value from the last call is returned.
    Box b = getChild(0);
    if (b!=null)
        embellished_op = b.isEmbellishedOp();
    return embellished_op;
  }

  public static boolean isBaseItalic(Box base){
      // Base can be composite.
      // Dig through embellished operators, looking for an eventual
      // answer:
      Box core=base;
      // Descends through script boxes, the active MAction branch and single-child MStyle, MPadded
      // and MPhantom until a leaf decides.
      while (checkBase(core)) {
        if (core instanceof MAction) {
          core = core.getChild(((MAction)core).active_toggle);
        } else
          core = core.getChild(0);
      }
      if (!(core instanceof MI 	 || core instanceof MO 	 || core instanceof MN)) {
        return false;
      }
      return core.isItalic();
  }

  private static boolean checkBase(Box b) {
    if (b == null) return false;
    if (b instanceof MScripts || b instanceof MMultiscripts || b instanceof MAction) {
      return true;
    }
    if (b instanceof MStyle || b instanceof MPadded || b instanceof MPhantom) {
      return b.getNumChildren() == 1;
    }
    return false;
  }


}
