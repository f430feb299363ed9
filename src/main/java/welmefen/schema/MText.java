package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.FontMapper;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;

/**
 * Text leaf drawn in the equation font. With my_view.linebreak set, paint() can split its
 * characters across display lines; otherwise it paints them in a single run.
 */
public class MText extends MN {

    /**
     * Starts true. setTextMode() and updateTextMode() force it to false while the data is a single
     * spacing character.
     */
    private boolean textMode = true;
    
/********************************************************************
//class constructors
********************************************************************/
    public  MText(Box myParent) 
    { 
        super(myParent);
        type = 2;
        kind = 7;
        is_spacelike = true;
    }

    public MText() { 
        type = 2;
        kind = 7;
        is_spacelike = true;
    }

    public MText(Equation view)
    {
        super(view); 
        type = 2;
        kind = 0;
        is_spacelike = true;
    }
    
/********************************************************************
*size() - sets the box's ascent, descent, and width
*
*<p>FILES: MText.java
*
*@return void
********************************************************************/
    public void size() 
    { 
        super.size();
        // Set again after super.size() so the box stays space-like whatever the inherited sizing
        // assigns.
        is_spacelike = true;
    }

/********************************************************************
*paint() - paints the equation text at the given location, and breaks 
    text to the next line according to the width preference
*
*<p>FILES: MText.java
*
*@param g graphics in which drawing
*@param baseleft left boundary for painting
*@param basetop top position for painting
*
*@return void
********************************************************************/
    public void paint(Graphics g, int baseleft, int basetop) 
    { 
        paintBackground(g, baseleft, basetop);
        int displayWidth = my_view.getDisplayWidth();
        //qq for rtl treat just like ltr
        int lsb=0;
        if(my_view.linebreak)
        {
            //allow for shifting in lines after the first in this box
            int scanx = baseleft + left + my_view.offsetx;
            // scanx tracks where the next character would land and drives the fit tests. px is
            // where painting has actually reached. pxstart is the start of the current line, used
            // to total the width already painted.
            int px = scanx, pxstart = px;
            // A backslash is drawn as a continuation mark when a line must be split inside a word.
            // Its width is reserved in every fit test.
            ExtendedChar bsl = FontMapper.get('\\');
            bsl.setFont(fn, my_view.getHandler().getComponent());
            //avoid splitting at a space character...
            int goodbreak=0, startpaint=0;
            boolean firstbreak = true;
            int cumShift=0;
            for(int i = 0; i<data.length; i++)
            {
                ExtendedChar c = data[i];
                // The left side bearing applies only to the first character of the box.
                lsb= (i==0? c.getLSB():0);
                //on whitespace, always break after...
                if(isWhiteSpace(c)&&i<data.length-1)
                    goodbreak=i+1;

                //look ahead for breaks if needed
                if((breakLookAhead >0&&
                    width + baseleft + left + my_view.offsetx - (scanx+lsb)< breakLookAhead)&&
                   scanx+lsb + bsl.getWidth() + c.getAdvance() + breakLookAhead >displayWidth ||
                   scanx+lsb + bsl.getWidth() + c.getAdvance() >displayWidth)
                {
                    //the last char is not split off if it fits without the break char
                    if(scanx+lsb + c.getAdvance()<=displayWidth && i==data.length-1)
                        continue;
                    boolean noGoodBreak=false;
                    // No whitespace since the line began. For i > 1 the word is cut before
                    // character i and marked with a backslash. Otherwise goodbreak becomes 0,
                    // nothing is painted on this line, and the text starts on the next line.
                    if(goodbreak<=startpaint)
                    {
                        if(i>1)
                        {
                            goodbreak=i;//back the break one
                            noGoodBreak=true;
                        }
                        else
                        {        
                            //didn't find a good break
                            goodbreak=0;
                            noGoodBreak=false;
                        }
                    }
                    for(int j = startpaint; j<goodbreak; j++)
                    {
                        ExtendedChar cc = data[j];
                        lsb= j==0? cc.getLSB():0;
                        if(reverse_video)
                            CharRender.paint(g, cc, px + lsb, basetop+top+my_view.offsety+ascent,
                                             bgcolor, fgcolor,
                                             my_view.getHandler().getComponent());
                        else
                            CharRender.paint(g, cc, px + lsb, basetop+top+my_view.offsety+ascent,
                                             fgcolor, bgcolor,
                                             my_view.getHandler().getComponent());
                        px += cc.getAdvance() + lsb; 
                    }
                    //if noGoodBreak, add a break char at the end of the painted part
                    if(noGoodBreak)
                    {
                        if(reverse_video)
                            CharRender.paint(g, bsl, px, basetop+top+my_view.offsety+ascent,
                                             bgcolor, fgcolor,
                                             my_view.getHandler().getComponent());
                        else
                            CharRender.paint(g, bsl, px, basetop+top+my_view.offsety+ascent,
                                             fgcolor, bgcolor,
                                             my_view.getHandler().getComponent());        
                    }
                    // Total width painted on earlier lines. It shrinks the rvPaint rectangle for
                    // what is left.
                    cumShift += px-pxstart;
                    //record the break position
                    Object breakPos = new Integer(px-my_view.offsetx);
                    my_view.breaks.addElement(breakPos);
                    //relative to parents layout
                    int shiftx = px - my_view.indent;
                    //left align the line breaks
                    my_view.offsetx -= shiftx;
                    // Each new line starts 5 pixels plus the root's height lower. For example, a
                    // root height of 30 gives 35.
                    my_view.offsety += 5+my_view.root.getHeight();
                    // Applying the same shift keeps scanx in the new line's coordinates. It then
                    // equals indent plus the width of the characters from goodbreak up to i.
                    scanx -= shiftx;
                    px = my_view.indent;
                    pxstart = px;
                    startpaint=goodbreak;
                    // Repaints the background highlight for the unpainted remainder on the new
                    // line.
                    rvPaint(g,
                            baseleft + left + my_view.offsetx + cumShift,
                            basetop + top + my_view.offsety,
                            width-cumShift, height);
                }
                // Advances even after a break, so the character that triggered the break is
                // counted on the new line.
                scanx += c.getAdvance() + lsb;
            }
            // Paints whatever follows the last break, or the whole text if no break happened.
            for(int j = startpaint; j<data.length; j++)
            {
                ExtendedChar c = data[j];
                lsb= j==0? c.getLSB():0;
                // When overflowMarkers is set, a 3-pixel red bar at the right display edge marks a
                // character that runs past displayWidth.
                if(px + c.getAdvance()> displayWidth && my_view.overflowMarkers)
                {
                    g.setColor(Color.red);
                    g.fillRect(displayWidth-2,basetop+top+my_view.offsety+1, 3, height+2);
                }
                if(reverse_video)
                    CharRender.paint(g, c, px + lsb, basetop+top+my_view.offsety+ascent,
                                     bgcolor,
                                     fgcolor, my_view.getHandler().getComponent());
                else
                    CharRender.paint(g, c, px + lsb, basetop+top+my_view.offsety+ascent,
                                     fgcolor,
                                     bgcolor, my_view.getHandler().getComponent());
                px += c.getAdvance() + lsb; 
            }
        }
        else
        {
            int lx = baseleft + left + my_view.offsetx;
            for(int i = 0; i<data.length; i++)
            {
                ExtendedChar c = data[i];
                lsb= (i==0? c.getLSB():0);
                if(lx + c.getAdvance()> displayWidth && my_view.overflowMarkers)
                {
                    g.setColor(Color.red);
                    g.fillRect(displayWidth-2,basetop+top+my_view.offsety+1, 3, height+2);
                }
                if(reverse_video)
                    CharRender.paint(g, c, lx + lsb, basetop+top+my_view.offsety+ascent,
                                     bgcolor,
                                     fgcolor, my_view.getHandler().getComponent());
                else
                    CharRender.paint(g, c, lx + lsb, basetop+top+my_view.offsety+ascent,
                                     fgcolor,
                                     bgcolor, my_view.getHandler().getComponent());
                lx += c.getAdvance() + lsb; 
            }
        }
        // Recorded as baseleft/basetop plus this box's offsets. The view's line-break offsets are
        // not included.
        absleft =  baseleft + left; //abs pos from base of document
        abstop =  basetop + top;//abs pos from base of document
    }

/********************************************************************
*isWhiteSpace() - determines if a letter is whitespace or not
*
*<p>FILES: MText.java
*
*@param c  letter to be determined
*
*@return  true or false for whitespace or not
********************************************************************/
    private boolean isWhiteSpace(ExtendedChar c)
    {    
        char cc = c.getChar();
        // Character.isWhitespace returns false for U+00A0, so it and the listed code points are
        // tested explicitly. A break is allowed after any of them.
        return (cc=='\u2009' ||
                cc=='\u00a0'||
                cc=='\u2003'||
                cc=='\uf365'||
                cc=='\uf380'||
                cc=='\uf382'||    
                cc=='\uf383'||
                cc=='\uf384'||
                Character.isWhitespace(cc));
    }

    public void setData() 
    { 
        super.setData();
        // Text mode is recomputed whenever the data is replaced.
        updateTextMode();
    }

    public boolean isTextMode() {
        return textMode;
    }
    
    public void setTextMode( boolean tmode ) {
        // A spacing character is never in text mode, whatever tmode is.
        if( isSpacingChar() ) 
            textMode = false;
        else
            textMode = tmode;
    }    
    
    /**
     * This only ever turns text mode off. It does not restore true once the data stops being a
     * spacing character.
     */
    public void updateTextMode() {
        if( isSpacingChar() ) 
            setTextMode( false );
    }
    

    public boolean isSpacingChar() {
        // Only single-character data counts. Empty or longer data returns false.
        if( udata.length() == 1 ) {
            char c = udata.charAt(0);
            if( c == '\u200a' ||
                c == '\u2009' ||
                c == '\u205f' ||
                c == '\uf365' ||
                c == '\u2003' ||
                c == '\u00a0' ||
                c == '\uf380' ||
                c == '\uf385' ||
                c == '\uf386' ||
                c == '\ufeff' ||//zero width non-breaking space is invisible...
                c == '\uf388' ||
                c == '\uf389' ||
                c == '\u200b' )//zero width space should be invisible
                return true;
        }
        return false;
    }
    
    public boolean isConditionKeyword() {
        // Returns true when adata is null. The match is by prefix, so any text starting with "if"
        // counts.
        if( adata != null && 
            ( !adata.startsWith( "if" ) && !adata.startsWith( "otherwise" ) ) )
            return false;
        else
            return true;
    }

    /*
      return character data
    */
    public String unicodeData( int level ) {
        String value = super.unicodeData( level );
	// At level 0, one space at each end becomes "&nbsp;". " a " gives "&nbsp;a&nbsp;". A lone " "
	// gives "&nbsp;", because the new value no longer ends with a space.
	if( level == 0 ) {
	    if( value.startsWith( " " ) ) {
		value = "&nbsp;" + value.substring( 1 );
	    }
	    if( value.endsWith( " " ) ) {
		value = value.substring( 0, value.length()-1 ) + "&nbsp;";
	    }
	}
        return value;
    }
}
