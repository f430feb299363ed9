package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;

/**
 * Internal: MathML's <em>msubsup</em> represents a base to which a subscript 
 * and a superscript are attached, in that order.
 *
 * @see Equation
 * @see MScripts
 * @see MSub
 *
 */
public class MSubsup extends MScripts {

    /** 
     * Constructor using a Box to initialize. 
     */
    public MSubsup(Box b) {
	super(b);
        type = 8;
    }

    /**
     * Empty constructor.
     */
    public MSubsup() {
        type = 8;
    }

    /**
     * Constructor using a Equation to initialize.
     */
    public MSubsup(Equation e) {
      super(e);
      type = 8;
    }

    /**
     * Both scripts sit one script level deeper than the base.
     */
    public void setChildDepths() {
      base.depth = this.depth;
      low.depth = this.depth + 1;
      high.depth = this.depth + 1;

      return;
    }

    /**
     * Compute sizing information for an <strong>msubsup</strong> element.
     * <p>
     * When line breaking is on and the element is too wide for the display,
     * it is laid out in a linear form as an msup of an msub.
     */
    public void size() {
        // The flag is reset on each pass, so an element shown in linear form earlier is measured
        // again in its normal form first.
        useLinearForm = false;

        super.size();

        // The linear form is only considered when line breaking is on, the element is wider than
        // three 'M' widths, some part can break internally, and both scripts are wider than one
        // 'M'.
        if (my_view.linebreak && (width > (3 * fm.charWidth('M')))) {
           Box base = getChild(0);
           Box sub = getChild(1);
           Box sup = getChild(2);
		 
	   if (!base.isAtomic() || !sub.isAtomic() || !sup.isAtomic()) {
	      atomic = false;
	      int look_ahead = fm.charWidth('M');
	      if (sub.getWidth() > look_ahead && sup.getWidth() > look_ahead) {
		 // Example: display 600, indent 40. An element narrower than 504 stays whole and atomic.
		 if (width < 0.90*(my_view.getDisplayWidth() - my_view.indent)) {
		    atomic = true;
                 } else {
		    // too wide: lay out as an msup of an msub
		    useLinearForm = true;
                    // The rewrite is built once and reused on later passes.
                    if (lb_rewrite == null) {
		       lb_rewrite = new MSup(parent);
   		       MSub inner = new MSub(lb_rewrite);
		       lb_rewrite.addChild(inner);
		       inner.addChild(base);
                       inner.addChild(sub);
		       lb_rewrite.addChild(sup);
		    }
                    lb_rewrite.layout();
		    // Parents are set back to this element after the rewrite's layout, so the children
		    // stay owned by this msubsup.
		    base.setParent(this);
                    sub.setParent(this);
                    sup.setParent(this);
                    width = lb_rewrite.getWidth();
                    ascent = lb_rewrite.getAscent();
		    descent = lb_rewrite.getDescent();
		    height = ascent+descent;
  		} 
	      }
	   } 	    
	} 
    }

    /**
     * Compute sizing information for the scripts.
     */
    public void sizeScripts() {
      sizeSubSup();
    }

    /**
     * Position the sub and superscripts for an <strong>msubsup</strong> element.
     */
    public void position() {
        // In linear form only the rewrite is placed; the scripts are left where the rewrite's
        // layout put them.
        if (useLinearForm)  {
           lb_rewrite.setTop(0);
           lb_rewrite.setLeft(0);
        } else 
           positionSubSup();
    }

    /** 
     * Stretch the base to the given dimensions
     *
     * @param ascent Desired ascent of the stretched base
     * @param descent Desired descent of the stretched base
     * @return True if the stretching succeeds; otherwise, false.
     */
    public boolean stretchTo(int ascent, int descent) {
	if (useLinearForm)  {
           return lb_rewrite.stretchTo(ascent, descent);
        } else {

   	  // Handle this operation by delegation to the child
  	  Box base = getChild(0);
	  boolean didit = false;

	  // Only an embellished-operator base stretches. Otherwise nothing changes and false is
	  // returned.
	  if (base.isEmbellishedOp()) {
            didit = base.stretchTo(ascent, descent);
	    // the scripts have to follow the stretched base
	    sizeSubSup();
	    positionSubSup();
          }

	  return didit;
        }
    }

    /**
     * Paint an <strong>msubsup</strong> element.
     * <p>
     * With line breaking on, the element may be moved to the next line or
     * the base given a look ahead so that a script does not run past the
     * display width.
     */
    public void paint(Graphics g, int baseleft, int basetop) {
        paintBackground(g, baseleft, basetop);
        if (useLinearForm) {
	   lb_rewrite.paint(g, baseleft+left, basetop+top);
        } else if (my_view.linebreak) {
              int myLeft = baseleft + left + my_view.offsetx;
              int displayWidth= my_view.getDisplayWidth();
              int bgTop = 0;
	      int remainingWidth = 0;
	      boolean cleanup = false;

   	      bgTop = basetop+top+my_view.offsety;
	      // paint the background of lines the element overflows onto
	      remainingWidth = (baseleft+left+my_view.offsetx+width)-displayWidth;
    	      while (remainingWidth > 0) { 			 
			 bgTop += 5+my_view.root.getHeight();
			 rvPaint(g, my_view.indent, bgTop,
				 displayWidth, height);
			 remainingWidth -= displayWidth-my_view.indent;
			 cleanup = true;
	      }
                 
              Box base = getChild(0);
              Box sub = getChild(1);
              Box sup = getChild(2);

	      int look_ahead = fm.charWidth('M');
	      boolean lookAheadReset = false;

              // A break is taken when the whole element overruns the display and either the base
              // ends within one 'M' of the edge, or an atomic script starts before the edge but
              // runs past it.
              if (((Math.abs(displayWidth-(myLeft+base.getLeft()+base.getWidth()+breakLookAhead)) < look_ahead) ||  
                   ((0 < displayWidth-(myLeft+sup.getLeft()+breakLookAhead)) &&
                     (displayWidth-(myLeft+sup.getLeft()+breakLookAhead) < sup.getWidth()) && 
                     sup.isAtomic()) ||
                   ((0 < displayWidth-(myLeft+sub.getLeft()+breakLookAhead)) &&
                    (displayWidth-(myLeft+sub.getLeft()+breakLookAhead) < sub.getWidth()) && 
                    sub.isAtomic())) && (myLeft+width+breakLookAhead) > displayWidth ) { 				      
		   // something does not fit, so break
		   if (base.isAtomic()) {
	           	// An atomic base moves with its scripts to the next line, with the base placed at
	           	// the indent.
	           	my_view.offsetx = (my_view.indent-(baseleft+left+base.getLeft()));
                    	my_view.offsety += 5+my_view.root.getHeight();
	    		Object o = new Integer(baseleft+left+base.getLeft());
                    	my_view.breaks.addElement(o);
	  	   } else {
		      if (((displayWidth-(myLeft+base.getLeft()+base.getWidth()+breakLookAhead))+2 > 0) && 
                          ((displayWidth-(myLeft+sup.getLeft()+breakLookAhead) < sup.getWidth()) && sup.isAtomic() ||
                          (displayWidth-(myLeft+sub.getLeft()+breakLookAhead) < sub.getWidth()) && sub.isAtomic())) {
		          // A base that can break is given a larger look-ahead so it breaks internally
		          // first. One extra 'M' width is added when the base does not end at least 2
		          // pixels before the edge.
		          int bla_inc = (displayWidth-(myLeft+base.getLeft()+base.getWidth()))-breakLookAhead+2;
		          base.setLookAhead(breakLookAhead+bla_inc);
			  lookAheadReset = true;
                      } else {
			  int bla_inc = (displayWidth-(myLeft+base.getLeft()+base.getWidth()))-breakLookAhead+look_ahead+2;
		          base.setLookAhead(breakLookAhead+bla_inc);
			  lookAheadReset = true;
			  
		      }
                   }
              }
	      
	      cleanup |= paintBreakingChildren(g, baseleft, basetop, 0, 
					     children.size(), bgTop);
							   
	      if (cleanup) {
		  paintCleanup(g,
			     baseleft + left + my_view.offsetx + width,
			     basetop + top + my_view.offsety,
			     my_view.getSize().width,
			     height);
	      }
	      // The base's look-ahead is cleared after painting so later layouts start without it.
	      if (lookAheadReset)
		 base.setLookAhead(0); // clear at end
        } else {	   
	   for (int i=0; i<children.size(); i++) {
                Box child = getChild(i);
               	       		      	   	       
                child.paint(g, baseleft + left, basetop + top);
           }
        }
        absleft = baseleft+left;
        abstop = basetop+top;
    }
}
