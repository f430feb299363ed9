/*
 * Lays out and paints a run of identifier characters, one glyph at a time. size() picks the font,
 * from an explicit size value or from the nesting depth, then takes the largest ascent and descent
 * of the glyphs and sums their widths. paint() draws the glyphs left to right and may wrap long
 * runs onto a new line when the view breaks lines. primeCheck() treats a leading prime that is not
 * already in a script position as raised, which changes both the font depth and the vertical
 * placement.
 */
package welmefen.schema;

import welmefen.app.Equation;
import welmefen.constants.FontMapper;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;

public class MI extends Box {

    /**
     * Only setTokenType assigns this; it stays null until that is called.
     */
    private String identifierType;

    /**
     * Each constructor sets the same type and kind codes, so how the box was built never changes
     * how it is classified.
     */
    public MI(Box b) {
        super(b);
        type = 2;
        kind = 1;
    }


    public MI() {
        type = 2;
        kind = 1;
    }


    public MI(Equation view) {
        super(view);
        type = 2;
        kind = 1;
    }


    /**
     * Must run before paint(), because paint reads fn, the colours, ascent and width that are set
     * here.
     */
    public void size() {

        width = 0;
        ascent = 0;
        descent = 0;
        setData();
        // "small" and "big" become point sizes of 0.8 and 1.35 times the standard size at this
        // depth; for example, 20 gives "16" or "27".
        String tsize = getDeprecatedAttributePair((short) 0, (short) 82);
        if("small".equals(tsize))
        	{tsize = ""+((int)(my_view.standardPointsize(depth)*.8));}
        else if("big".equals(tsize))
        	{tsize = ""+((int)(my_view.standardPointsize(depth)*1.35));}
        // A value that does not parse as an integer after unit processing is ignored, and the font
        // is then left as this branch found it.
        if (!"".equals(tsize)){   
        		try{
        			tsize = processUnits(tsize,(short) 2,(short) 0);
        			
        		setRawFont(BoxUtilities.screenToInternalDPI(Integer.parseInt(tsize)));
        		}
        		catch (NumberFormatException nfe){};//do nothing, it was bad input
        		}
        else
        	{
        	// A raised prime is set one depth smaller, like a script.
        	if (primeCheck())	                        	
        		setFontDepth(depth+1);
        	else
        		setFontDepth(depth);
        	}
        fgcolor = resolveColor((short) 4);
        bgcolor = resolveColor((short) 17);
        // The first glyph adds its left side bearing plus its advance, middle glyphs add their
        // advance, and the last adds its full width; a single glyph adds only its width. For three
        // glyphs with bearing 1, advance 10 and width 9: 11 + 10 + 9 = 30.
        for (int i = 0; i < data.length; i++) {
            ExtendedChar c = data[i];

            c.setFont( fn,my_view.getHandler().getComponent() );
            int t_ascent ;
 
            // A raised prime reaches an x-height higher, so the box ascent grows to match.
            if ( primeCheck() ) 
            	t_ascent = c.getAscent() + getXHeight()  ; 
            else
            	t_ascent = c.getAscent();
            
            int t_descent = c.getDescent();

            if (t_ascent > ascent)
                ascent = t_ascent;
            if (t_descent > descent)
                descent = t_descent;
            if (i == 0)
                if (data.length > 1)
                    width += c.getLSB() + c.getAdvance();
                else
                    width += c.getWidth();
            else if (i == data.length - 1)
                width += c.getWidth();
            else
                width += c.getAdvance();
        }
        height = ascent + descent;
    }


    /**
     * The glyph x starts from the view's offsetx, which earlier line breaks may already have
     * shifted.
     */
    public void paint(java.awt.Graphics g, int baseleft, int basetop) {
        paintBackground(g, baseleft, basetop);

        int lx = baseleft + left + my_view.offsetx;
        int displayWidth = my_view.getDisplayWidth();

        int lxstart = lx;

        int lsb=0;
        ExtendedChar bsl = null;
        // A backslash glyph in the current font marks where a broken line continues.
        if (my_view.linebreak) {
        	bsl = FontMapper.get('\\');
            bsl.setFont( fn,my_view.getHandler().getComponent() );
        }
        int cumWidth = 0;

        for (int i = 0; i < data.length; i++) {
            ExtendedChar c = data[i];
            lsb = i == 0 ? c.getLSB() : 0;

            // Only runs longer than ten glyphs break. A break happens when the marker plus this
            // glyph would cross the display edge, or when the look-ahead space also would not fit
            // near the end of the run. The last glyph breaks only if it plus the look-ahead
            // overflows.
            if (my_view.linebreak && data.length > 10
        		&& (    (breakLookAhead>0
        				&& width - cumWidth - (lx - lxstart) < breakLookAhead
        				&& (lx + bsl.getWidth() + c.getAdvance() + breakLookAhead > displayWidth))
					|| (lx + bsl.getWidth() + c.getAdvance() > displayWidth)
        			)
        		&& (lx + c.getAdvance() + breakLookAhead > displayWidth
                   || i != data.length-1)
            	) {
         if (reverse_video) {
        	CharRender.paint(g, bsl, lx,
                (basetop + top + my_view.offsety + ascent),
                 bgcolor,fgcolor, my_view.getHandler().getComponent());
        	 } else {
             CharRender.paint(g, bsl, lx,
                     (basetop + top + my_view.offsety + ascent),
                      fgcolor, bgcolor, my_view.getHandler().getComponent());
             } 
                
                
                // Breaks are recorded in the view's own coordinates, without the current offset.
                Object o = new Integer(lx-my_view.offsetx);
                my_view.breaks.addElement(o);
                cumWidth += (lx - lxstart);

                // Shifts offsetx so the next glyph lands at the indent, then moves down one root
                // height plus 5 pixels.
                my_view.offsetx = my_view.indent - cumWidth - baseleft
                    - left;
                my_view.offsety += 5 + my_view.root.getHeight();
                lx = my_view.indent;
                lxstart = lx;

                // draw this line again, but in the reverse video
                rvPaint(g,
                        baseleft + left + my_view.offsetx + cumWidth,
                        basetop + top + my_view.offsety,
                        width - cumWidth,
                        height);
            }


            // A 3-pixel red bar at the right edge shows a glyph that still overflows.
            if (lx + c.getAdvance() > displayWidth &&
                my_view.overflowMarkers) {
                g.setColor(java.awt.Color.red);

                g.fillRect(displayWidth - 2,
                           (basetop + top + my_view.offsety + 1),
                           3,
                           height + 2
                );
            }

             // Taking the x-height back off the box ascent draws a raised prime an x-height above
             // the shared baseline.
             int t_ascent ;
             if(primeCheck())
     				t_ascent=ascent - getXHeight();
             	else t_ascent=ascent;	

             
            if (reverse_video) {
            	CharRender.paint(g, c, lx+lsb, (basetop + top + my_view.offsety + t_ascent),bgcolor,fgcolor, my_view.getHandler().getComponent());
            		} else {
            			CharRender.paint(g, c, lx+lsb, (basetop + top + my_view.offsety + t_ascent),fgcolor,bgcolor, my_view.getHandler().getComponent());
             } 

            // The bearing is non-zero only for the first glyph, matching the width rule in size().
            lx += c.getAdvance() + lsb;
        }
        absleft = baseleft + left;
        abstop = basetop + top;
    }


    /**
     * Prints when selection output is off or when this box is reverse video. A content peer
     * replaces the presentation tag when doContent is set.
     */
    public void printSelected(String indent,
                              OutputHandler ps,
                              boolean do_selection,
                              boolean namespace,
                              String prefix,
                              boolean doContent,
                              int unicode) {
        // output this element only if it isn't selected
        if (! (do_selection) || reverse_video) {
            if (doContent && cpeer != null) {
                cpeer.printSelected(indent,
                                    ps,
                                    do_selection,
                                    namespace,
                                    prefix,
                                    doContent,
                                    unicode);
            } else {
                ps.println(indent +
                           makeHead(false, prefix) +
                           unicodeData(unicode) +
                           "</" +
                           makeTag(prefix) +
                           ">");
            }
        }
    }


    // A leading prime is raised unless it already sits in a script
    // position (reached through single-child mstyles only).
    private boolean primeCheck() {
    	// Missing or empty data is caught here and counts as no prime.
    	try{
    		if (data[0].getChar()!='\u2032'){
    			return false;}
    		}
    	catch (Exception e){return false;}
    	
    	// Walks up through single-child mstyle boxes only; any other ancestor before an msup or
    	// msubsup means the prime is raised.
    	Box parent = getParent();
    	
    	while ( parent!=null&& !(parent instanceof MSup)&&!(parent instanceof MSubsup)){
    		if (!(parent instanceof MStyle))
    			{return true;}
    		else if (parent.getNumChildren()!=1)
    			         {return true;}
    		parent = parent.getParent();
    		}
    	
    	if (parent!=null){
    		return false;
    		}
    	
    	return true;	
    	
    }


	/**
	 * The value is stored as given, without any checks.
	 */
	public void setTokenType(String value) {
		identifierType = value;
	}
	 
	/** Returns the identifier's type as a string, if present. */
	public String getTokenType() {
		return identifierType;
	}

}
