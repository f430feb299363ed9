/*
 * Lays out, paints and serializes a run of number characters. size() picks the font from a
 * deprecated size attribute or from the nesting depth, resolves the colors, then sums glyph
 * metrics into width, ascent, descent and height. It must run before paint(), which reads those
 * fields along with the font and colors. When the view allows line breaks, paint() may wrap long
 * numbers, drawing a backslash at each break and moving the view's offsets to the next line.
 */
package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.FontMapper;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;

public class MN extends Box {
    private String numberType;


    public MN( Box box ) {
	super( box );
	type = 2;
	kind = 2;
    }


    public MN() {
	type = 2;
	kind = 2;
    }


    public MN(Equation view ) {
	super(view);
	type = 2;
	kind = 2;
    }


    // compute the width and ascent/descent of the characters that make up
    // this number
    //
    public void size()
    {
	setData();
	String tsize = getDeprecatedAttributePair((short)0,(short)82);
	// treat deprecated attributes
	if ("small".equals(tsize))
	    tsize = ""+ (int) (my_view.standardPointsize( depth )*0.8);
	else if ("big".equals(tsize))
	    tsize = ""+ (int) (my_view.standardPointsize( depth )*1.35);
	// An empty size means no attribute was given, so the font follows the depth. As a worked case,
	// a standard size of 10 gives 8 for "small" and 13 for "big", since the int cast truncates
	// 13.5. A value that fails to parse after unit processing calls neither font setter.
	if ( !"".equals( tsize ) ) {
	    try {
		tsize = processUnits( tsize, (short)2,(short)0 );
		setRawFont( BoxUtilities.screenToInternalDPI(Integer.parseInt(tsize)) );
	    }
	    catch( NumberFormatException e ) {
	    }
	}
	else setFontDepth( depth );
	fgcolor = resolveColor( (short)4 );
	bgcolor = resolveColor( (short)17 );

	for (int i=0; i<data.length; i++) {
	    ExtendedChar c = data[i];
	    // The font must be set before the glyph metrics are read.
	    c.setFont(fn,my_view.getHandler().getComponent());// obtain the font
	    int t_ascent = c.getAscent();
	    int t_descent = c.getDescent();
	    if (t_ascent>ascent) ascent = t_ascent;
	    if (t_descent>descent) descent = t_descent;
	    //
	    // sum up the widths: the first char adds its LSB and advance, the
	    // last char adds its full width, all others their advance
	    //
	    if (i==0) {
		// With three characters the width is LSB plus advance of the first, the advance of the
		// second, and the full width of the last. A lone character adds only its width.
		if (data.length>1) {
		    width += c.getLSB() + c.getAdvance();
		} else {
		    width += c.getWidth();
		}
	    } else if (i==data.length-1) {
		width += c.getWidth();
	    } else {
		width += c.getAdvance();
	    }
	}
	height = ascent + descent;
    }



    // paint the characters making up this number
    //
    public void paint(Graphics g, int baseleft, int basetop)
    {
	paintBackground( g, baseleft, basetop );


	// The position includes the view's offsetx, which a break rewrites so that later characters
	// continue on the new line.
	int lx = baseleft + left + my_view.offsetx;     // character position

	int displayWidth = my_view.getDisplayWidth();
	int lxstart = lx;

	ExtendedChar bsl = null;
	// The backslash is prepared only when breaking is enabled, and its width is reserved in each
	// break test.
	if (my_view.linebreak) {
	    bsl = FontMapper.get('\\');
	    bsl.setFont(fn,my_view.getHandler().getComponent());// obtain the font
	}
	int cumWidth = 0;

	for(int i=0; i<data.length; i++)
	{
	    ExtendedChar c = data[i];
	    // Breaking applies only to numbers longer than 10 characters. It triggers when the
	    // backslash plus the next glyph would pass the display width, or when a positive
	    // look-ahead no longer fits near the end.
	    if (my_view.linebreak
		&& data.length > 10
		&& ((breakLookAhead>0 && (width - cumWidth) - (lx-lxstart) < breakLookAhead && lx + bsl.getWidth() + c.getAdvance() + breakLookAhead > displayWidth)
		    || lx + bsl.getWidth() + c.getAdvance()> displayWidth)) { // don't break on the last char
		// if it still fits
		if (lx+c.getAdvance()+breakLookAhead <= displayWidth && i == data.length -1) {
		    ;
		} else {
		    if (reverse_video) {
			CharRender.paint( g, bsl, lx, basetop+top+my_view.offsety+ascent, bgcolor, fgcolor, my_view.getHandler().getComponent() );
		    }
		    else {
			CharRender.paint( g, bsl, lx, basetop+top+my_view.offsety+ascent, fgcolor, bgcolor, my_view.getHandler().getComponent() );
		    }
		    // The break is recorded relative to offsetx in the view's shared break list.
		    Object brk = new Integer(lx-my_view.offsetx);
		    my_view.breaks.addElement(brk);
		    cumWidth += lx-lxstart;
		    // New offsets send the rest to the indent, one root height plus 5 lower.
		    my_view.offsetx =   my_view.indent - cumWidth - baseleft - left;
		    my_view.offsety += 5 + my_view.root.getHeight();
		    lx = my_view.indent;
		    lxstart = lx;
		    rvPaint(g, baseleft + left + my_view.offsetx + cumWidth, basetop + top + my_view.offsety, width - cumWidth, height);
		}
	    }
	    if (lx + c.getAdvance()>displayWidth && my_view.overflowMarkers) {
		g.setColor(Color.red);
		g.fillRect(displayWidth-2,basetop+top+my_view.offsety +1 ,3,height+2);
	    }
	    // Reverse video swaps the foreground and background colors.
	    if (reverse_video) {
		CharRender.paint( g, c, lx, basetop+top+my_view.offsety+ascent, bgcolor, fgcolor, my_view.getHandler().getComponent() );
	    }
	    else {
		CharRender.paint( g, c, lx, basetop+top+my_view.offsety+ascent, fgcolor, bgcolor, my_view.getHandler().getComponent() );
	    }
	    lx = lx + c.getAdvance();
	}
	absleft  = baseleft + left;
	abstop   = basetop  + top;
    }

    public void printSelected( String indent, OutputHandler ps, boolean do_selection, boolean namespace, String prefix, boolean doContent, int unicode) {
	// Output happens when not restricted to the selection, or when this box is shown in reverse
	// video.
	if (!do_selection || reverse_video) {
	    if (doContent && cpeer != null) {
		cpeer.printSelected( indent, ps, do_selection, namespace, prefix, doContent, unicode );
	    }
	    else ps.println( indent + makeHead( false, prefix ) + unicodeData(unicode) + "</"+ makeTag(prefix) +">");
	}
    }
    

    /**
     * Stored only, and not read by size or paint.
     */
    public void setTokenType( String type ) {
	numberType = type;
    }

    public String getTokenType() {
	return numberType;
    }

}
