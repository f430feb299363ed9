/*
 * Draws a one-line breadcrumb of the selected Box and up to four of its ancestors, and lets the
 * user click a tag to select that Box in the editor. setAncestry fills the parallel ancestor,
 * label and color arrays. paint lays the labels out right to left and caches each label's start
 * and end x, which the mouse handlers then hit-test. Clicking the left dots shifts the view one
 * level up and pushes the old bottom Box on rightEnd; clicking the right dots pops it back. A
 * double click also sends the editor a command id chosen by the Box type.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import welmefen.app.EditorPanel;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MRoot;
import welmefen.schema.MStyle;
import welmefen.schema.MSubsup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MTr;
import welmefen.schema.MUnderover;
import welmefen.util.SystemInfo;

public class AncestorLabel extends Component implements MouseListener, MouseMotionListener {

	private EditorPanel editorPanel = null;
	private FontMetrics fm = null;

	private final int max_anscestors = 5;
	/**
	 * Index 0 holds the Box passed to setAncestry, and higher indexes hold its ancestors; a null
	 * entry marks the end of the filled slots.
	 */
	private Box[] ancestor = new Box[max_anscestors];
	private String[] label = new String[max_anscestors];
	private int[] start = new int[max_anscestors];
	private int[] end = new int[max_anscestors];
	private String leftDots = null;
	private String rightDots = null;
	/**
	 * Stack of Boxes that sat at index 0 before each upward shift; while it is non-empty, the
	 * right dots are drawn.
	 */
	private Vector rightEnd = new Vector ();

	private Color[] color = new Color[max_anscestors];
	private Color hilight = Color.red;

	private long lastClickTime = 0;
	private boolean isLinux = false;

	public AncestorLabel (EditorPanel p) {

		editorPanel = p;

		if (SystemInfo.OS_NAME.startsWith ("linux")) {
			isLinux = true;
		}

		this.addMouseListener (this);
		this.addMouseMotionListener (this);
	}

	public void setHighlight (Color c) {
		hilight = c;
	}

	/**
	 * Walks getParent up to five levels, so b must not be null. Unused slots are set to null so
	 * that every loop stops there. For example, a Box with two ancestors fills slots 0–2 and
	 * clears slots 3 and 4.
	 */
	public void setAncestry (Box b) {

		int count = 0;
		Box par = b.getParent ();
		while (count<max_anscestors && b!=null) {
			ancestor[count] = b;
			label[count] = "<"+b.makeTag ()+">";
			color[count] = getForeground ();
			count++;
			b = par;
			if (b!=null) {
				par = b.getParent ();
			}
		}
		if (count < max_anscestors) {
			for (int i=count; i<max_anscestors; i++) {
				ancestor[i] = null;
			}
		}
		
		repaint ();
	}

	public Dimension getMinimumSize () {
		return new Dimension (200,30);
	}

	public Dimension getPreferredSize () {
		return new Dimension (200,30);
	}

	public void paint (Graphics g) {

		g.setFont (this.getFont ());
		// The metrics are taken from the font at the first paint and then reused for all later
		// layout and hit-testing.
		if (fm == null) {
			fm = this.getFontMetrics (this.getFont ());
		}

		int startx = 5;
		int vertical_offset = 2;
		if (SystemInfo.OS_NAME.startsWith ("sun") || SystemInfo.OS_NAME.startsWith ("mac")) {
			vertical_offset = 6; 
		}

		// Labels begin 12 px after the "MathML ancestry" caption.
		startx = startx + fm.stringWidth ("MathML ancestry") + 12;
		int height = fm.getHeight ();
		int colon = fm.stringWidth (" : ");

		// total width: labels are laid out right to left from here
		int x = startx;
		int i;
		for (i=0; i<max_anscestors && ancestor[i]!=null; i++) {
			// The slot at index 4 reserves room for "... " instead of a separator. With five
			// labels, start[4] works out to startx plus the width of "... ", which is exactly
			// where the left dots are drawn.
			if (i == max_anscestors-1) {
				x = x + fm.stringWidth (label[i]) 
					  + fm.stringWidth ("... ");
			} else {
				x = x + fm.stringWidth (label[i]) + colon;
			}
		}

		// set cache
		for (i=0; i<max_anscestors && ancestor[i]!=null; i++) {
			// Filling from index 0 at the right edge puts the selected Box rightmost and each
			// ancestor further left.
			end[i] = x;
			start[i] = x - fm.stringWidth (label[i]);
			x = start[i] - colon;
		}

		g.setColor (this.getBackground ());
		g.fillRect (0,0, getBounds ().width, getBounds ().height);

		g.setColor (Color.black);
		g.drawString ("MathML ancestry", 5, height+vertical_offset);
		for (i=0; i<max_anscestors && ancestor[i]!=null; i++) {
			g.setColor (color[i]);
			g.drawString (label[i], start[i], height+vertical_offset);
			g.setColor (this.getForeground ());
			if (i<max_anscestors-1 && ancestor[i+1]!=null) {
				// The separator is drawn at end[i+1], between the higher ancestor's label and this
				// one.
				g.drawString (" : ", end[i+1], height+vertical_offset);
			}
		}

		// The left dots appear only when all five slots are filled and the fifth Box still has a
		// parent. leftDots also serves mouseClicked as the flag that the dots are present.
		if (i==max_anscestors && ancestor[max_anscestors-1].getParent () != null) {
			leftDots = "... ";
			g.setColor (this.getForeground ());
			g.drawString (leftDots, start[max_anscestors-1]-fm.stringWidth (leftDots), height+vertical_offset);
		} else {
			leftDots = null;
		}

		if (rightEnd.size () != 0) {
			rightDots = " ...";
			g.setColor (this.getForeground ());
			g.drawString (rightDots, end[0], height+vertical_offset);
		} else {
			rightDots = null;
		}
	}

	public void mousePressed (MouseEvent e) {
	}
	
	public void mouseReleased (MouseEvent e) {
	}

	public void mouseEntered (MouseEvent e) {

		if (!editorPanel.isToolbarEnabled ()) {
			return;
		}

		editorPanel.setPromptString ("MathML Ancestry: click to highlight parts of equation.");
	}

	public void mouseExited (MouseEvent e) {

		if (!editorPanel.isToolbarEnabled ()) {
			return;
		}

		for (int i=0; i<max_anscestors; i++) {
			color[i] = getForeground ();
		}
		editorPanel.setPromptString  ("");
		repaint ();
	}


	public void mouseClicked (MouseEvent e) {

		if (!editorPanel.isToolbarEnabled ()) {
			return;
		}

		// Clicking the left dots pushes ancestor[0] and redraws from ancestor[1]. For example, if
		// the view shows A..E and E has parent F, a click shows B..F and stores A.
		if (leftDots != null && e.getX ()>start[max_anscestors-1]-fm.stringWidth (leftDots) && e.getX ()<start[max_anscestors-1]) {
			rightEnd.addElement (ancestor[0]);
			setAncestry (ancestor[1]);
			return;
		}

		// Clicking the right dots pops the most recently stored Box and redraws from it, undoing
		// one upward shift.
		if (rightDots != null && e.getX ()>end[0] && e.getX ()<end[0]+fm.stringWidth (rightDots)) {
			Box x = (Box) rightEnd.lastElement ();
			rightEnd.removeElementAt (rightEnd.size ()-1);
			setAncestry (x);
			return;
		}

		boolean doubleClick = false;

		for (int i=0; i<max_anscestors && ancestor[i]!=null; i++) {

			// The comparisons are strict, so a click exactly on a label's start or end x misses
			// it.
			if (e.getX ()>start[i] && e.getX ()<end[i]) {

				// detect double clicks by timing on linux
				if (isLinux) {
					// On Linux, a click within 400 ms of the last recorded one counts as a double
					// click whatever getClickCount says. The time is not updated on a double
					// click, so a third quick click also measures from the first.
					if (e.getWhen () - lastClickTime > 400) {
						lastClickTime = e.getWhen ();
					} else {
						doubleClick = true;
					}
				}

				// A single click also updates the menu. A double click skips that and issues a
				// type-specific command; types not listed below send none.
				if (e.getClickCount () <= 1 && !doubleClick) {
					editorPanel.highlight (ancestor[i]);
					editorPanel.repaintEquation ();
					editorPanel.updateProperties ();
					editorPanel.updateMenu ();
				} else {
					editorPanel.highlight (ancestor[i]);
					editorPanel.repaintEquation ();
					editorPanel.updateProperties ();
					Box b = ancestor[i];
					if (b instanceof MI || b instanceof MN) {
						editorPanel.processCommandID (132);
					} else if (b instanceof MO) {
						editorPanel.processCommandID (133);
					} else if (b instanceof MAction) {
						editorPanel.processCommandID (136);
					} else if (b instanceof MTable 
							|| b instanceof MTr 
							|| b instanceof MTd) {
						editorPanel.processCommandID (134);
					} else if (b instanceof MUnderover 
							|| b instanceof MFrac 
							|| b instanceof MStyle
							|| b instanceof MSubsup
							|| b instanceof MRoot) {
						editorPanel.processCommandID (135);
					}
				}
				// Only the first label containing the x position is handled.
				break;
			}
		}
	}



	public void mouseDragged (MouseEvent e) {
	}


	public void mouseMoved (MouseEvent e) {

		if (!editorPanel.isToolbarEnabled ()) {
			return;
		}

		// Colours are compared by reference, and repaint runs only when at least one entry
		// changed.
		Color _fg = this.getForeground ();
		boolean repaintMe = false;
		for (int i=0; i<max_anscestors && ancestor[i]!=null; i++) {
			if (e.getX ()>start[i] && e.getX ()<end[i]) {
				if (color[i] != hilight) {
					color[i] = hilight;
					repaintMe = true;
				}
			} else {
				if (color[i] != _fg) {
					color[i] = _fg;
					repaintMe = true;
				}
			}
		}
		if (repaintMe) {
			repaint ();
		}
	}

	public void highlightAncestor (Box b) {
		// Matches by identity; every other slot, including empty ones, is reset to the foreground
		// colour.
		for (int i=0; i<max_anscestors; i++) {
			if (ancestor[i] == b) {
				color[i] = hilight;
			} else {
				color[i] = getForeground ();
			}
		}
		repaint ();
	}

	public void clearRightDots () {
		// The right dots vanish at the next paint, which this method does not request.
		rightEnd.removeAllElements ();
	}

}
