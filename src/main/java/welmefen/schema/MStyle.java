/*
 * Lays out an mstyle row and paints it, optionally splitting it across display lines. layout()
 * zeroes the bounds, then size() resolves colours and the script depth, lays out every child at
 * that depth, and combines their extents side by side before position() runs. paint() either draws
 * the children in place or walks them while scoring each index as a break point. When a break
 * triggers, it paints the pending fragment through paintBreakingChildren and moves the shared
 * my_view offsets and break list to start a new line. Break decisions depend on each child's
 * atomic flag and on breakLookAhead, which parents and children adjust through setLookAhead.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.FontMapper;
import welmefen.util.AttributeLinkList;
import welmefen.util.BoxUtilities;

/**
 * Internal: MathML's <em>mstyle</em> represents a nested subexpression that 
 * uses different rendering properties such as script level.
 *
 * @see Equation
 *
 */
public class MStyle extends Box {

    /** when true, children are painted through the line-breaking path even if line breaking is off */
    public static boolean allowForcedBreaks = true;

    /** 
     * Construct an MStyle object from a Box. 
     */
    public MStyle(Box b) {
	// Only this constructor assigns kind; the other two leave it as the superclass sets it.
	super(b);
        type = 68;
	kind = 6;
    }

    /** 
     * Construct an MStyle object from an Equation. 
     */
    public MStyle(Equation e) {
	super(e);
        type = 68;
    }

    /**
     *
     * Empty constructor, just sets the type.
     */
    public MStyle() {
        type = 68;
    }

    /**
     * The extents are zeroed first because size() accumulates width with += and takes maxima
     * against the current ascent and descent.
     */
    public void layout() {
        left = 0;
        top = 0;
	width = 0;
	ascent = 0;
	descent = 0;
	is_spacelike = false;
        // The attribute environment is rebuilt only when the runtime class is exactly MStyle, so
        // subclasses that reuse this layout keep their own.
        if (getClass().getName().equals("welmefen.schema.MStyle")) 
           attributeEnvironment = new AttributeLinkList(attributeList);
        size();
        position(); 
    }

    /** Compute sizing information for an MStyle Box. */
    public void size() {
	int num_spacelike, num_embellished;
	int i;
     
        fgcolor = resolveColor((short) 4);
        bgcolor = resolveColor((short) 17);

        // Fonts follow this box's own depth; the children get the possibly changed depth below.
        setFontDepth(depth);

        // the top-level style sets the background of the whole view
        if (getParent() == my_view.root && !bgcolor.equals(my_view.getBackground()))
           my_view.setBackground(bgcolor);

        Box child;
	num_spacelike = num_embellished = 0;
	int num_children = children.size();
        // Starting descent at -1000 lets the first child's descent always win the max, even a
        // negative one; with no children descent stays 0. Ascent keeps its 0 from layout, so it
        // never goes negative.
        if (num_children > 0)
            descent = -1000; // Need to reset bounds

        String scriptLevel = attributeList.getAttribute((short) 20);
        int mydepth = depth;
        int adjAscent = 0;
        FontMapper.get((char)0x2212);

        // the scriptlevel attribute is either an absolute level or a signed
        // change relative to the current depth
        if (scriptLevel != null && scriptLevel.trim().length() > 0) {
                // The first non-blank character decides between the relative and absolute forms of
                // the level.
                char firstChar = scriptLevel.trim().charAt(0);
                try {
                     // For a relative level, the text after the sign is parsed and added with that
                     // sign. At depth 1, "+2" gives 3, and " - 1" gives 1 - 1 = 0, since trim
                     // drops the space after the sign. A plain "2" instead sets the depth to 2
                     // outright.
                     if (firstChar == '+' || firstChar == '-') {
                         // relative script level
                         int value = Integer.parseInt(scriptLevel.substring(scriptLevel.indexOf(firstChar) + 1).trim());
                         int sign = (firstChar == '-') ? -1 : 1;
                         mydepth = depth + (sign * value);
                     } else {
                         // otherwise, this is an absolute level
                         mydepth = Integer.parseInt(scriptLevel.substring(scriptLevel.indexOf(firstChar)).trim());
                     }
                } catch (Exception e) {
                    // On a parse failure, mydepth keeps the inherited depth, so the children lay
                    // out at this box's own level.
                    System.out.println("MStyle Error: SCRIPTLEVEL attribute not specified correctly.");
                }
        }

	// Each child's depth is set before its layout() so it sizes at the new level. The row grows
	// sideways: widths 10 and 20 give 30, and ascents 8 and 12 give 12.
	for (i = 0; i < num_children; i++) {
	    child = getChild(i);
            child.depth = mydepth;
	    child.layout();
	    if (ascent < child.getAscent())
		ascent = child.getAscent();
	    if (descent < child.getDescent())
		descent = child.getDescent();
	    width += child.getWidth();
	}

	height = ascent + descent;

        // Index 0 of the resolved row properties becomes the spacelike flag; isEmbellishedOp reads
        // index 1.
        boolean[] val = BoxUtilities.resolveRowProperties(this);
	is_spacelike = val[0];

	// An empty row counts as atomic, a single child passes on its italic and atomic flags, and any
	// longer row is non-atomic. paint uses these flags to decide how a break is taken.
	switch(num_children) {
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
	}
    }

    /** Paint a MStyle. */
    public void paint(Graphics g, int baseleft, int basetop) {
        // without a parent, or with forced breaks and line breaking both off,
        // paint the children in place
	if ((!allowForcedBreaks && !my_view.linebreak) || (getParent() == null)) {
           // This path draws everything on the current line with no offsets.
           paintBackground(g, baseleft, basetop);
	   for (int i = 0; i < children.size(); i++) {
	      Box child = getChild(i);

	      child.paint(g, baseleft + left, basetop + top);
           }
        } else  {
                 // breakWeights[i] scores breaking just before child i, and startpaint marks the
                 // first child of the fragment not yet painted. myLeft is this box's x on the
                 // current line and is recomputed whenever the view offset shifts.
                 Box child = null; 
                 Box pchild = null; // child at a fragment boundary
                 Box lchild = null; // previous child
                 Box tchild = null; // temp
                 int myLeft = baseleft + left + my_view.offsetx;
                 int displayWidth = my_view.getDisplayWidth();
                 int indent = my_view.indent;
                 int rvleft = 0;
                 int rvwidth = 0;
                 int goodbreak = 0; // best index to break on
                 int startpaint = 0; // start looking at first index
                 boolean breakHere = false;
                 int breakWeights[] = new int[children.size()];
                 boolean didBreak = false;
                 int marginTweak = 0;
                 int bgTop = basetop + top + my_view.offsety;
                 for (int i=0; i<children.size(); i++) {    
                     lchild = child;
                     child = getChild(i);      
                     breakHere = false; 
                     // Operator scores are added only when line breaking is on; forced break marks
                     // are still scored below even when it is off.
                     if (my_view.linebreak) {
                        if (child instanceof MO)  {                     
                            // An empty operator text gives 0, which falls to the default case.
                            char opchar = (child.udata.length()>0)?child.udata.charAt(0) : 0;
		            switch(opchar) {
		               case (char)0x002C:  // ,
		               case (char)0x005D:  // ]
		               case (char)0x0029:  // )
		               case (char)0x007D:  // }
		               case (char)0x003B:  // ;
		               case (char)0x0021:  // !
		               case (char)0x232A:  // right angle bracket
		               case (char)0x2309:  // right ceiling
		               case (char)0x230B:  // right floor
                               // breaking after these op's is likely
				if (i < children.size()-1) {
			           // A break right after a closing operator scores 1, and 3 after a comma or
			           // semicolon.
			           breakWeights[i+1]++;
			           // breaking is even better after comma and semicolon
			           if (opchar==(char)0x002C || opchar==(char)0x003B) {
			              breakWeights[i+1]+=2;
				   }
			        }
                                // An atomic child just before the closing operator makes a break
                                // in front of the closer less likely.
                                if (i>0 && getChild(i-1).isAtomic()) {
					breakWeights[i]-=2;
		                }				   
				break;
		               case (char)0x005B:  // [
		               case (char)0x0028:  // (
		               case (char)0x007B:  // {
		               case (char)0x2329:  // left angle bracket
		               case (char)0x2308:  // left ceiling
		               case (char)0x230A:  // left floor
                               // A break just before an opening operator scores 1; an atomic child
                               // right after the opener loses 2.
                               breakWeights[i]++;
                               if (i+1 < children.size() && getChild(i+1).isAtomic()) {
				       breakWeights[i+1]-=2; 
			        }
                               break;
                            default:
                               // An operator following another operator is marked down, so a line
                               // does not start in the middle of an operator run.
                               if (lchild instanceof MO) {
                                  breakWeights[i]--; // don't start with an operator after an operator
		               } else if (((MO)child).isBinary()) {
                                   breakWeights[i]--;
	                           if (i+1 < children.size()) {
                                      breakWeights[i+1]--;                   
                                   }
		               } else  {
				  switch (opchar) {
                                     // The child before the function application operator gains 3,
                                     // so a break tends to come before the function rather than
                                     // between it and its argument.
                                     case (char)0x2061: // function application
                                       if (i > 0) 
                                          breakWeights[i-1] += 3;
                                       break;
		                     default:
                                        // Any other operator gains 2 as a place to start a line.
                                        breakWeights[i] += 2;
                                  }
                               }
                         }
	           }
	           // non-atomic children are good break points
	           if (!child.isAtomic() && breakWeights[i]<=0)
                        breakWeights[i]++;
                   // juxtaposed identifiers
                   if ((child instanceof MI) && (lchild instanceof MI))
                        breakWeights[i]++;
                 }

                // an MI, MText or MSpace may carry a line break mark
		if ((child instanceof MI) || (child instanceof MText) || (child instanceof MSpace)) {
                   // The mark read from this child shifts scores forward (adj >= 0) or backward
                   // (adj < 0).
                   char opchar = BoxUtilities.getLinebreakChar(child);
		   int adj = 0;
		   // Forced break marks add 10 whether or not line breaking is on.
		   if (opchar==(char)0xF385 || opchar==(char)0xF386) { // forced breaks
                       adj = +10; // look ahead
		   } 
                   if (my_view.linebreak) {
		      if (opchar==(char)0xFEFF) {
			  adj = -10; // look behind
		      } 
		      if (opchar==(char)0xF388) {
			  adj = +3; // look ahead
		      } 
		      if (opchar==(char)0xF389) {
			  adj = -2; 
		      }
                   }
		   // A forward shift goes to the next child unless that child carries a forced break
		   // itself, in which case it lands here. For example, a forced mark followed by plain
		   // text gives breakWeights[i+1] = 10, which passes the > 7 test on the next pass.
		   if (adj >= 0 ) {
		     if (i<children.size()-1) {
		        Box next = getChild(i+1);
		        if (BoxUtilities.isForcedLinebreak(next))
				breakWeights[i] += adj;
		        else
		        	breakWeights[i+1] += adj; 		    
                     } else breakWeights[i] += adj; // at the end there is nothing after
                   } else {
		      // A negative shift lowers both this index and the next.
		      if (i<children.size()-1)
				breakWeights[i+1] += adj; // look behind
		      breakWeights[i] += adj;
                   }                   
		}
            
                // For example, a forced mark's +10 alone crosses this threshold.
                if (breakWeights[i]>7) {
                        breakHere = true;
		}
		if (my_view.linebreak) {
                    // The look ahead triggers a break only if the reserved space would pass both
                    // this row's width and the display edge.
                    if ((breakLookAhead > 0) &&
                           ((child.getLeft() + child.getWidth() + breakLookAhead) > width) && 
                           (myLeft + child.getLeft() + child.getWidth() + breakLookAhead) > displayWidth) {
		              breakHere = true;                    
                    }     
 		                      
		    if (myLeft + child.getLeft() + child.getWidth() > displayWidth ) {
			     // the child runs past the display width
			     breakHere = true;
		    }
                }
		if (breakHere) {                    
                        didBreak = true;

			// The search uses >=, so ties go to the latest index: weights 0,3,3,1 from startpaint
			// pick the third.
			int heaviest = 0;
                        for (int t=startpaint; t<=i; t++) {
			    if (breakWeights[t]>=heaviest) {
				heaviest = breakWeights[t]; goodbreak = t;
                            }
			}
                        // If nothing scores at least 3 and the current child is non-atomic, the
                        // break falls at the current child, and that child is left to break
                        // internally.
                        if (heaviest<3 && !child.isAtomic()) {
			   goodbreak = i;
			}
			// The chosen weight is cleared so the same index is not chosen again later.
			breakWeights[goodbreak] = 0;
			// child now refers to the chosen break child, so the isAtomic test further down checks
			// that child.
			if (goodbreak >= startpaint && goodbreak < i) {
			  child = getChild(goodbreak);
                        } else {
			  goodbreak = i;
                        }

			// check forced breaks at the found break point
			boolean clearIndent = false;
                        boolean forcedBreak = false;
			indent = my_view.indent;
			if (goodbreak > 0) {
				Box current = getChild(goodbreak);
				Box prev = getChild(goodbreak-1);
				// The code keeps this value only as a placeholder that matches neither forced
				// break mark.
				char opchar = (char)0xEFFE; // (anything else)
				if (BoxUtilities.isForcedLinebreak(current)) {
				   opchar = BoxUtilities.getLinebreakChar(current);
                                } else if (BoxUtilities.isForcedLinebreak(prev)) {
				   opchar = BoxUtilities.getLinebreakChar(prev);
                                }

				// The first forced mark breaks to column 0; the second keeps the view indent but
				// clears the indented area.
				if (opchar==(char)0xF385 || opchar==(char)0xF386) { // force breaks
				    forcedBreak = true;
				    if (opchar==(char)0xF385)
				       indent = 0;
				    else 
				       clearIndent = true;
				} else {					   
					// An unforced break clears the indent only when the break point lies right of
					// the indent.
					if ((baseleft+left+getChild(goodbreak).getLeft()) > my_view.indent) {
					    clearIndent = true;
					}
				}
			}
				
			// With an atomic break child, the fragment [startpaint, goodbreak) is painted and the
			// break child starts the next line.
			if (child.isAtomic()) {
                                
                                // The root look ahead is dropped once the rest of the row fits in
                                // 80% of the display: for example, width 500 with the break child
                                // at 200 leaves 300, under 0.8 × 400.
                                if ((breakLookAhead > 0) && 
                                    ((width - getChild(goodbreak).getLeft()) < 0.80*displayWidth)) {
                                    my_view.root.setLookAhead(0);
				}

                                // A leading operator's left space is shifted off the fragment
                                // start only when it was flagged and the fragment is not empty.
                                pchild = getChild(startpaint);
				if (pchild instanceof MO) {  
                                  if (((MO)pchild).marginTweak && startpaint<goodbreak)
				    marginTweak = ((MO)pchild).op.lspace;
				  else 
				    marginTweak = 0;
				} 
				rvleft = pchild.getLeft()+baseleft+left+my_view.offsetx+marginTweak;
				
				rvPaint(g,rvleft, basetop+top+my_view.offsety,
				       displayWidth-rvleft,height);
				// If offsety changes while the fragment is painted, a child already moved to a new
				// line.
				int old_ofy = my_view.offsety;
				paintBreakingChildren(g, baseleft, basetop, startpaint,
                                                      goodbreak, 
                                                      basetop+top+my_view.offsety);
				// new child...
                                pchild = getChild(goodbreak);
				marginTweak = 0;
				if (pchild instanceof MO) {
				  marginTweak = ((MO)pchild).op.lspace;
                                  ((MO)pchild).setMarginTweak(true);
                                }
				// clear the indent
				if (clearIndent) {
                                  // draw the background color
                                  g.setColor(my_view.root.bgcolor);
                                  g.fillRect(0,my_view.offsety+5+my_view.root.getHeight(), my_view.indent, my_view.root.getHeight());
                                }

                                // The new line is skipped only when the children already broke and
                                // no forced break applies.
                                if (old_ofy != my_view.offsety && !forcedBreak) {
                                   // the children already broke the line
                                   if (getChild(goodbreak) instanceof MO) 
                                        ((MO)getChild(goodbreak)).setMarginTweak(false);
                                } else {
				      pchild = getChild(goodbreak);
                                      // The offset puts the break child at the indent: with indent
                                      // 20 and a child x of 300, offsetx is -280. The x is stored
                                      // negated when the indent is 0.
                                      my_view.offsetx = indent-(baseleft+left+pchild.getLeft()+marginTweak);
				      my_view.offsety += 5+my_view.root.getHeight();
				      if (indent == 0) 
					 my_view.breaks.addElement(new Integer((-1)*(baseleft+left+pchild.getLeft()+marginTweak)));
				      else 
					 my_view.breaks.addElement(new Integer(baseleft+left+pchild.getLeft()+marginTweak));
				}
				// the next fragment starts at the break
                                startpaint = goodbreak;
				// myLeft is recomputed from the new offset, so the width tests on later children
				// measure from the new line.
				myLeft = baseleft + left + my_view.offsetx;
			} else {
			        // load up next fragment before rewriting myLeft so previous fragment will
				// know how wide the bg is.
                                pchild = getChild(startpaint);
				// With a non-atomic break child, the child breaks itself, so backgrounds must also
				// cover the lines it spills onto.
				rvleft = pchild.getLeft()+baseleft+left+my_view.offsetx;
				if (pchild instanceof MO) {  
                                  if (((MO)pchild).marginTweak) 
				    marginTweak = ((MO)pchild).op.lspace;
				  else 
				    marginTweak = 0;
				} 

				rvPaint(g,rvleft+marginTweak, basetop+top+my_view.offsety,
				       displayWidth-rvleft,height);
				// check the bounds on the next fragment
                                pchild = getChild(goodbreak);
				rvleft = pchild.getLeft()+baseleft+left+my_view.offsetx;
				int bgWidth = pchild.getWidth()-(displayWidth-rvleft);
				// The spill past the display edge sets the line count: with display 400, child
				// width 600 and child x 100, the spill is 300 and 300/400 + 1 gives 1 extra line.
				int bgBlocks = bgWidth/displayWidth+1; // how many lines to paint
				bgTop = basetop + top + my_view.offsety;
				bgWidth = displayWidth-my_view.indent;
				int t = 0;
				while (t < bgBlocks) {
				   bgTop += 5+my_view.root.getHeight();
                                   rvPaint(g, 0, bgTop, displayWidth, height);
				   t++;
				}
								   
				// The gap between the child's right edge and the display edge plus 2 is handed to
				// the child as its look ahead: a right edge of 390 on a 400 display gives 12.
				int gb_right = baseleft+left+my_view.offsetx+
				    (pchild.getLeft()+pchild.getWidth());  
				int bla_inc = displayWidth-gb_right+2;  
				if (bla_inc > 0) {
					    pchild.setLookAhead(bla_inc);
				}
                                // A forced break paints up to the child, starts a new line, then
                                // paints the break child alone; otherwise the child is painted
                                // with its fragment on the current line.
                                if (forcedBreak) {
				    paintBreakingChildren(g, baseleft, basetop, startpaint,
                                                      goodbreak, bgTop);
					tchild = getChild(goodbreak);
					my_view.offsetx = indent-(baseleft+left+tchild.getLeft()+marginTweak);
		        	        my_view.offsety += 5+my_view.root.getHeight();
					if (indent == 0)
					    my_view.breaks.addElement(new Integer((-1)*(baseleft+left+tchild.getLeft()+marginTweak))); 
					else
				            my_view.breaks.addElement(new Integer(baseleft+left+tchild.getLeft()+marginTweak)); 
					paintBreakingChildren(g, baseleft, basetop, goodbreak,
		                                              goodbreak+1, bgTop);
				} else {
					paintBreakingChildren(g, baseleft, basetop, startpaint,
		                                              goodbreak+1, bgTop);
				}

		        	// The next fragment starts after the break child, since it has already been
		        	// painted.
		        	startpaint = goodbreak+1;
                                rvleft = baseleft + left + pchild.getLeft() + pchild.getWidth() + my_view.offsetx;
			        bgWidth = displayWidth-rvleft;
                                paintCleanup(g,rvleft,
                                             basetop+top+my_view.offsety,
                                             bgWidth, height);
				
				myLeft = baseleft + left + my_view.offsetx;
			}
                 }
             }
          // Now paint the rest
          if (startpaint < children.size()) {
		  // The children from startpaint to the end form the final fragment, painted with the
		  // current offsets.
		  pchild = getChild(startpaint);
		  rvleft = pchild.getLeft()+baseleft+left+my_view.offsetx;
                  rvwidth = baseleft+left+my_view.offsetx+width-rvleft;
		  if (pchild instanceof MO) { 
                    if (((MO)pchild).marginTweak) 
                      marginTweak = ((MO)pchild).op.lspace;
		    else marginTweak = 0;
                 }
                 rvPaint(g, 
                         rvleft+marginTweak,
                         basetop+top+my_view.offsety,
                         rvwidth-marginTweak,
                         height);
		 bgTop = basetop+top+my_view.offsety;
		 // The OR keeps the flag set if either this method or the children broke a line.
		 didBreak = didBreak|paintBreakingChildren(g, baseleft, basetop, startpaint,
                                                           children.size(), bgTop);
		                 
		 // clear the background color to the edge
                 pchild = getChild(children.size()-1);
                 // The cleanup region starts at the right edge of the last child.
                 rvleft = baseleft+left+pchild.getLeft()+
                              pchild.getWidth()+my_view.offsetx;
		 int bgWidth = baseleft+left+my_view.offsetx+width-rvleft-marginTweak;
                 
		 bgTop = basetop+top+my_view.offsety;
		 paintCleanup(g, rvleft, bgTop, bgWidth, height);
             }
	     // After any break, the background is cleared from this box's end to the display edge on
	     // the final line.
	     if (didBreak) {
		// clear the background color to the edge
		int fclLeft = baseleft + left + width + my_view.offsetx;
		int fclTop = basetop + top + my_view.offsety;
		int fclWidth = displayWidth-fclLeft;

	        paintCleanup(g,fclLeft,fclTop,fclWidth,height);
             }
        }
        // The stored absolute position uses baseleft and basetop without the my_view offsets.
        absleft = baseleft + left;
        abstop = basetop + top;
    }

    /** Set and return the embellished operator flag. */
    public boolean isEmbellishedOp() {
        // The flag is recomputed on every call, and embellished_op is overwritten as a side
        // effect.
        boolean[] values = BoxUtilities.resolveRowProperties(this);
	embellished_op = values[1];

	return embellished_op;
    }
}
