package welmefen.grapher;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import welmefen.parser.mathml.MathMLDictionary;

/**
 * Graphs a relation's boundary curve, dashed for types 102 and 104 and solid otherwise, and
 * hatches from the top of the drawing rectangle for 104 and 105 or from its bottom otherwise.
 */
public class GrapherInequality extends GrapherMathMLObject
    {

    /**
     *  Number of dashes drawn for horizontal
     * dashed line.
     */
    private static final int NDASHES = 50;

    /**
     * Number of filled boxes drawn below
     * graph.
     */
    private static final int NFILLS = 20;

    /**
     * Angle 90 degrees in radians
     */
    private static final double RIGHTANGLE = 1.57079632679;

    /**
     * Angle 45 degrees in radians
     */
    private static final double FORTYFIVEANGLE = 0.7853981634;

    /** Distance between successive hatched lines
     */
    private static final double DX = (double)NFILLS;

    /** This variable is used to shift the hatching through
     * space. The numerator should be smaller than the
     * denominator.
     */
    private static int SFILLDEN = 1;
    private static int SFILLNUM = 0;

    /**
     * The x-coordinates of lower boundary of filled region;
     * doesn't include the ends of the filled region
     */
    double[] x;

    /**
     * The y-coordinates of lower boundary of filled region;
     * doesn't include the ends of the filled region
     */
    double[] y;

    /** The type code of this relation. */
    int type;

    /**
     * The x-coords of end points to the small lines
     */
    int[] ehx;

    /**
     * The y-coords of end points to the small lines
     */
    int[] ehy;

    /**
     * The y index of start of hatch marks
     */
    int ystart;

    /**
     * The x-coords of starts to the small lines
     */
    int[] hx;

    /**
     * The length of a single drawn dash
     */
    double dashlength;

    /**
     * Field initializers run before the constructor body, so each instance takes the fraction left
     * by the previous one. Successive instances get 0, 1/2, 1/4, 3/4, 1/8, 3/8, ... of DX.
     */
    double shiftfills = (double)SFILLNUM/(double)SFILLDEN;

    /** shall we draw angled hatching ?
     */
    boolean doAngledHatching = false;

    /** Create an inequality with the default type. This constructor
     * advances the 'distance from left boundary'; this is used to guarantee
     * that successive instances of GrapherInequality are
     * hatched in different locations.
     */
    public GrapherInequality()
	{
	type = 102;
	// Step to the next odd numerator; once it passes the denominator, the denominator doubles and
	// the count restarts at 1. These counters are static, so every instance advances them.
	SFILLNUM += 2;
	if (SFILLNUM > SFILLDEN)
	    {
	    SFILLDEN *= 2;
	    SFILLNUM = 1;
	    }
	}


    /** Paints the {@link GrapherInequality} on <code>g</code>.
     * @param g The graphics context on which to paint this object.
     * @exception Exception Problem painting object.
     */
    public void paint(Graphics g) throws Exception
	{ // GrapherInequality.paint
	// The hatch arrays are rebuilt when they are missing as well, since the hatch loop at the end
	// of paint reads all three.
	if (
	needsUpdate() || hx == null || ehx == null ||
	ehy == null
	)
	    { // needsUpdate

	    if (needsDataUpdate)
		recompute();

	    Rectangle draw_rect = parentgc.getDrawRectangle();

	    // Calculate the lower boundaries of the graph to
	    // draw the hatched region.
	    //

	    // First, compute the length of each dash, based
	    // on how wide the drawing rectangle is and the
	    // number of dashes.
	    //
	    dashlength = ((double)(draw_rect.width))/((double)NDASHES);

	    // Types 104 and 105 hatch from the top of the drawing rectangle
	    if (type == 104 ||
		type == 105)
		ystart = draw_rect.y; // in coordinates of drawRectangle
				      // top of drawRectangle
	    else
		ystart = draw_rect.y + draw_rect.height;

	    // compute first and last screen points of the functions
	    //
	    double[] dscr0 = parentgc.getDoubleScreenCoords(x[0], y[0]);
	    double[] dscr1 = parentgc.getDoubleScreenCoords(x[x.length-1],
						  y[y.length-1]);

	    if (!doAngledHatching)
		{ // perpendicular hatching
		double xstart = dscr0[0];
		double xend = dscr1[0];

		// For each x, we make a pair of y values;
		// the original one and a deeper one.
		// That way each pair defines a line.
		//
		int vnfills = (int)Math.round(
		    Math.min(Math.abs((xend-xstart)/DX), 1000.0)
		    );
		// One hatch line per DX (20) screen pixels of span, capped at 1000; a 300-pixel span gives
		// 15 lines.
		hx = new int[vnfills];
		ehx = new int[vnfills];
		ehy = new int[vnfills];

		// The first line is offset by this instance's share of DX; later lines step from its
		// rounded x.
		double tmpx = xstart + DX*shiftfills;
		ehx[0] = (int)Math.round(tmpx);
		ehy[0] = (int)Math.round(screenEval(tmpx));
		hx[0] = ehx[0];

		for (int i=1; i<ehx.length; ++i)
		    {
		    tmpx = ehx[0]+i*DX;
		    ehx[i] = (int)Math.round(tmpx);
		    ehy[i] = (int)Math.round(screenEval(tmpx));
		    hx[i] = ehx[i];
		    }
		}

	    else
		{ // angled hatching
		double tanAngle, sinAngle;
		double angle;
		double xstart, xend;
		double Dx; // the distance that the hatched region protrudes.
		// Screen y grows downward, so subtracting the end y from the start y gives the chord's
		// slope in the usual upward sense.
		double tanOrigAngle = (dscr0[1]-dscr1[1]) /
		    (dscr1[0] - dscr0[0]);
		// this is the coef to magnify
		// the dx to be perp to the
		// native boundary.
		double cosOrigAngle = Math.cos(Math.atan(tanOrigAngle));
		double xtraCos = Math.sqrt(2.);
		double dx, dfx; // the dx of the angled boundaries

		// angle gets the angle of our hatch lines, derived
		// from the angle of the line through the end points.
		//
		angle = Math.atan(tanOrigAngle);
		// For a chord within 45 degrees of horizontal, the hatch is perpendicular to it and
		// xtraCos becomes 1. Steeper chords turn by a fixed offset chosen by the sign of the angle
		// and keep the sqrt(2) factor.
		if (Math.abs(angle)<=FORTYFIVEANGLE)
		    {
		    angle -= RIGHTANGLE;
		    xtraCos = 1.;
		    }
		else if (angle>0)
		    angle -= 2.35619449019;
		else // if angle < 0
		    angle -= FORTYFIVEANGLE;


		tanAngle = Math.tan(angle);
		sinAngle = Math.abs(Math.sin(angle));
		// Dx is the horizontal run of one hatch line over the full rectangle height. The range is
		// widened by Dx at both ends so slanted lines still reach the region's edges.
		Dx = Math.abs(((double)(draw_rect.height))/tanAngle);

		xstart = dscr0[0] - Dx;
		xend   = dscr1[0] + Dx;
		// Spacing along x keeps the perpendicular gap near DX and is never below 5 pixels.
		dx = Math.max(DX/sinAngle, 5.);
		dfx = dx*xtraCos*sinAngle*cosOrigAngle;
		int vnfills = (int)Math.round(
		    Math.min(Math.abs((xend-xstart)/dx), 1000.0)
		    );
		hx = new int[vnfills];
		ehx = new int[vnfills];
		ehy = new int[vnfills];

		double tanf = tanOrigAngle - tanAngle;

		double tmpx;

		// A linear estimate of where the hatch line from (xstart, ystart) meets the curve, using
		// the slope difference tanf.
		tmpx = xstart + (screenEval(xstart)-ystart)/tanf;
		ehx[0] = (int)Math.round(tmpx);
		ehy[0] = (int)Math.round(screenEval(tmpx));
		hx[0]  = (int)Math.round(xstart);

		for (int i=1; i<ehx.length; ++i)
		    {
		    tmpx = ehx[0]+i*dfx;
		    ehx[i] = (int)Math.round(tmpx);
		    ehy[i] = (int)Math.round(screenEval(tmpx));
		    hx[i] = (int)Math.round(xstart+i*dx);// this gets
			  // used to get the initial spacings right when
			  // we print hatch marks.
		    }
		}

	    needsUpdate = false;
	    }
	// below this is about painting


	Color oldColor = g.getColor();
	g.setColor(color);


	int scr0[] = parentgc.getScreenCoords(x[0], y[0]);

	boolean do_dash = true;
	// covered adds up segment lengths in the max metric. Each time it reaches dashlength the pen
	// toggles, so dashes and gaps each span about one dashlength.
	for (double covered = 0, i=1; i< x.length; i++)
	    {
	    int  scr1[] = parentgc.getScreenCoords(x[(int)i],y[(int)i]);

	    // Choose how to draw this dash; types 102 and 104 are dashed.
	    //
	    if ((type != 102) &&
		(type != 104))
		{
		parentgc.drawLine(scr0[0],scr0[1],scr1[0],scr1[1],g);
		}
	    else
		{ // dashed
		//
		if ((covered += dist(scr0,scr1)) >= dashlength)
		    {
		    covered = 0;
		    do_dash = !do_dash;
		    }

		if (do_dash)
		    parentgc.drawLine(scr0[0],scr0[1],scr1[0],scr1[1],g);
		}



	    scr0[0] = scr1[0]; scr0[1] = scr1[1];
	    }

	// Each hatch mark runs from the start row ystart to its point on the curve.
	for (int i=0; i<hx.length; i++)
	    parentgc.drawLine(hx[i],ystart,ehx[i],ehy[i],g);

	g.setColor(oldColor);
	} // GrapherInequality.paint




    /** Sets the type of this relation.
     * @param typecode The type code.
     */
    public void setType(int typecode)
	{
	type = typecode;
	// The type decides the start row of the hatching and the dash style, so the hatch geometry has
	// to be rebuilt.
	needsUpdate = true;
	}


    /** Sets the type of this relation from its keyword.
     * @param typestr The keyword naming the type.
     */
    public void setType(String typestr)
	{
	type = MathMLDictionary.getKeyword(typestr);
	needsUpdate = true;
	}


    /** Gets a representation of the type of this relation.
     * @return The integer code representing the type
     * of this relation.
     */
    public int getType()
	{
	return type;
	} // getType


    /** Sets whether or not the hatched region is drawn at an
     * angle.
     * @param doit Set to <code>true</code> iff the hatch marks
     * should be drawn at an angle.
     */
    public void setAngledHatching(boolean doit)
	{
	doAngledHatching = doit;
	// The hatch endpoints depend on this flag, so they are recomputed on the next paint.
	needsUpdate = true;
	}

    /** Returns whether or not we are drawing hatch
     * marks at an angle.
     * @return <code>true</code> iff the hatch
     * marks drawn for this object are angled.
     */
    public boolean getAngledHatching()
	{
	return doAngledHatching;
	}

    /** Recomputes the values used in painting this object. Called when and only
     * when the object determines itself that it needs updating.
     * @exception Exception Problem evaluating the function.
     */
    void recompute() throws Exception
	{
	maxval = -Double.MAX_VALUE;
	minval = Double.MAX_VALUE;

	// Set up an array of y values to be filled.
	// We compute the range of y values by evaluating
	// the function at the x points and let
	// fixValueInterval() do the rest of that work.
	//

	x = parentgc.getXpts();
	y = new double[x.length];

	// Evaluate function at x points set by parent
	//
	for (int i=0; i< x.length; i++)
	    {
	    try
		{
		y[i] = eval.evalAtJ(x[i]);
		}
	    catch (Exception e)
		{
		if (e.getMessage() != null && e.getMessage().startsWith("NaN"))
		    {
		    y[i] = Double.NaN;
		    parentgc.setError(e.getMessage());
		    }
		else
		    throw e;
		}

	    // These methods should err somehow if we hit NaNs
	    //
	    if (y[i] > maxval)
		maxval = y[i];
	    if (y[i] < minval)
		minval = y[i];
	    } // for i

	needsDataUpdate = false;
	fixValueInterval();
	} // GrapherInequality.recompute



    /**
     * Evaluate the function from x-coordinate sx on the screen (converted
     * into user coordinates). This method is
     * usually called when attempting place in hatch marks.
     * @param sx x-coordinate on screen
     * @return y-value on screen corresponding to sx.
     * @exception Exception Problem evaluating the function.
     */
    private double screenEval(double sx) throws Exception
	{ // screenEval
	// Map screen x to user x, evaluate there, and map back; only the screen y of the result is
	// used.
	double tmp = parentgc.getUserCoords(sx, 0)[0];
	return parentgc.getDoubleScreenCoords(tmp, eval.evalAtJ(tmp))[1];
	} // screenEval

    /**
     * Uses the <code>max</code> metric
     * @param x The x-y integral coordinates
     * @param y The x-y integral coordinates
     * @return Max of |delx|, |dely|
     */
    private double dist(int[] x, int[] y)
	{ // dist
	// Example: from (0,0) to (3,4) the distance is 4.
	return Math.max(Math.abs(x[0]-y[0]), Math.abs(x[1]-y[1]));
	} // dist

    } // end class GrapherInequality
