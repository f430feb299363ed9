package welmefen.grapher;

import java.awt.Color;
import java.awt.Graphics;

public class GrapherFunction extends GrapherMathMLObject
    {

    /** The x-coordinates of the sampled points. */
    double[] x;

    /** The function values at the sampled points. */
    double[] y;

    /** Paints the {@link GrapherFunction} on <code>g</code>.
     * @param g The graphics context on which to paint this object.
     * @exception Exception Problem painting object.
     */
    public void paint(Graphics g) throws Exception
	{
	// Only needsDataUpdate forces the function to be re-evaluated; needsUpdate is cleared either
	// way, so the next paint skips this block until something marks it stale again.
	if (needsUpdate())
	    {
	    if (needsDataUpdate)
		recompute();
	    needsUpdate = false;
	    }

	Color oldColor = g.getColor();
	g.setColor(color);

	// x must hold at least one sample here; x.length points give x.length-1 segments.
	int scr0[] = parentgc.getScreenCoords(x[0], y[0]);
	for (int i=1; i< x.length; i++)
	    {
	    int  scr1[] = parentgc.getScreenCoords(x[i],y[i]);
	    parentgc.drawLine(scr0[0],scr0[1],scr1[0],scr1[1],g);
	    // Carry the end point over so each segment starts where the previous one ended.
	    scr0[0] = scr1[0]; scr0[1] = scr1[1];
	    }
	g.setColor(oldColor);
	}

    /** Recomputes the values used in painting this object. Called when and only
     * when the object determines itself that it needs updating.
     * @exception Exception Problem recomputing for painting.
     */
    void recompute() throws Exception
	{ // GrapherFunction.recompute
	// The range starts inverted so the first finite sample sets both bounds; NaN samples fail both
	// comparisons and leave the bounds alone.
	maxval = -Double.MAX_VALUE;
	minval = Double.MAX_VALUE;

	// Evaluate function at x points set by parent
	//
	x = parentgc.getXpts();
	y = new double[x.length];

	for (int i=0; i< x.length; i++)
	    { // for i
	    try
		{ // try
		y[i] = eval.evalAtJ(x[i]);
		} // try
	    catch (Exception e)
		{ // catch
		String emsg = e.getMessage();
		// A null message, or one starting with "NaN", marks this point as undefined and records
		// the error; any other failure aborts the whole recompute.
		if (emsg == null || emsg.startsWith("NaN"))
		    {
		    y[i] = Double.NaN;
		    parentgc.setError(emsg);
		    }
		else
		    throw e;
		} // catch

	    // These methods should err somehow if we hit NaNs
	    //
	    if (y[i] > maxval)
		maxval = y[i];
	    if (y[i] < minval)
		minval = y[i];

	    } // for i

	needsDataUpdate = false;
	fixValueInterval();
	} // GrapherFunction.recompute
    } // end class GrapherFunction
