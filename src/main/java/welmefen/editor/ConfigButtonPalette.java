package welmefen.editor;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import welmefen.util.SystemInfo;

// Subclass of Window that serves as the palette of "sub-buttons"
// (ConfigButton objects) that "hangs down" from the button of a toolbar.
//
// The buttons are laid out in a table whose number of columns is taken
// from the parent button (at most the number of buttons).  This is
// accomplished by an inner class deriving from GridLayout.
//

public class ConfigButtonPalette extends Window implements MouseListener
{
	private ConfigCallback callBack = null;
	private Window mainWindow = null;
	private ConfigToolbar parentBar = null;
	private ConfigButton parentButton = null;
	private Vector buttons;
	private int numButtons = 0;
	/**
	 * Index of the button the drag is currently over, or -1 when it is over none.
	 */
	private int now_in;
	private int last_in = -1;

	private boolean firstTime = true; // so that images are only made on the first show
    private boolean isMacOS9 = false;


	// Frame owner constructor
	public ConfigButtonPalette(ConfigCallback cb, Frame mf,
		ConfigToolbar t, ConfigButton s) {
		super(mf);
		init(cb, mf, t, s);
	}

	// Window owner constructor
	public ConfigButtonPalette(ConfigCallback cb, Window mf,
		ConfigToolbar t, ConfigButton s) {
		super(mf);
		init(cb, mf, t, s);
	}

	private void init(ConfigCallback cb, Window mf,
		ConfigToolbar t, ConfigButton s)
	{
	    // isMacOS9 is decided once here and is only used to call toFront() when the palette is
	    // shown again.
	    if (SystemInfo.OS_NAME.startsWith("mac") && SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10)
        {
            isMacOS9 = true;
        }

		mainWindow = mf;
		callBack = cb;
		parentBar = t;
		parentButton = s;

		buttons = new Vector();
		addMouseListener(this);
	}

	// Override of container method to make things work in a more Swing-like fashion
	public void setVisible(boolean b) {
		// The size is read before show() and the insets after it. Example: a 50 px high layout
		// with a top inset of 20 becomes 70 px high. Only one of the top or bottom inset is added,
		// never both.
		if (firstTime && b) {
			makeImages();
			// Save the size set when creating the layout manager
			Dimension d = getSize();
			show();
			// Set the size a little bigger to make room for the insets
			int adjHeight = d.height;
			if (getInsets().top > 0)
				adjHeight += getInsets().top;
			else if (getInsets().bottom > 0)
				adjHeight += getInsets().bottom;
			setSize(d.width, adjHeight);
			firstTime = false;
		} else if (b) {
			show();

            // On Mac OS 9 the palette is explicitly brought to the front.
            if (isMacOS9)
            {
            	toFront();
            }
		} else {
			hide();
		}
	}

	/**
	 * Draws a two-pixel bevel, light on the top and left and dark on the bottom and right.
	 */
	public void paint(Graphics g) {
		int width = getSize().width, height = getSize().height;
		g.setColor(ConfigButton.mycolorlight);
		g.drawLine(0, 0, width, 0);
		g.drawLine(1, 1, width-1, 1);
		g.drawLine(0, 0, 0, height);
		g.drawLine(1, 1, 1, height-1);
		g.setColor(ConfigButton.mycolordark);
		g.drawLine(0, height, width, height);
		g.drawLine(1, height-1, width-1, height-1);
		g.drawLine(width, 0, width, height);
		g.drawLine(width-1, 1, width-1, height-1);
	}

	// Override of container method for easier layout
	public void pack() {
		// Set the layout manager
		int nc = numButtons < parentButton.getNumberColumns() ? numButtons : parentButton.getNumberColumns();
		setLayout(new MyGridLayout(this, nc));
		ConfigButton b = (ConfigButton)buttons.elementAt(0);
		// This is a ceiling division. Example: 7 buttons in 3 columns need 3 rows.
		int nr = numButtons/nc;
		if (numButtons%nc != 0) {
			nr++;
		}
		// Every cell takes the first button's size. The +2 leaves a one-pixel border on each side,
		// matching the +1 offset in layoutContainer.
		setSize(nc*b.rtWidth+2, nr*b.rtHeight+2);
		for (int i=0; i<numButtons; i++) {
			((ConfigButton)buttons.elementAt(i)).pack();
		}
	}

	public void makeImages() {
		for (int i=0; i<numButtons; i++) {
			((ConfigButton)buttons.elementAt(i)).makeImages();
		}
	}

	// Called to add a button to the menu palette
	public ConfigButton addButton(String label) {
		numButtons++;
		ConfigButton cb = new ConfigButton(callBack, mainWindow, parentBar, parentButton, label);

		buttons.addElement(cb);
		add(cb);
		return cb;
	}

	//
	// =========================================
	// PUNCH-THRU SUBMENU DISPLAY SUPPORT METHODS
	// =========================================
	//

	// return the button that this palette belongs to
	public ConfigButton getParentButton() {
		return parentButton;
	}

	public void hideAllSubMenus() {
		hideOtherSubMenus(null);
	}

    // Special extension APIs for allowing mouse drag events to work properly going
    // across subpalettes.

    private ConfigButton dragEventDestination = null;
    /**
     * dragEventDestination is the button this palette forwards drags to. dragEventSource is the
     * palette that forwards into this one.
     */
    private ConfigButtonPalette dragEventSource = null;


	// return true if the specified button is one of the buttons of this
	// palette or of its subpalettes.  Also hides submenus not leading
	// to that button.
	public boolean hideOtherSubMenus(ConfigButton except) {
		boolean containsException = false;
		boolean test = false;

		// loop over the child buttons
		for (int i=0; i<numButtons; i++) {
			ConfigButton cb = (ConfigButton)buttons.elementAt(i);

			// should we display a submenu?
			if (cb != except) {
				// if the palette exists
				if (cb.getPalette() != null) {
					// prune!
					test = cb.getPalette().hideOtherSubMenus(except);
					// A match anywhere below marks this level as well, so the submenus along the
					// path stay open.
					containsException |= test;
					if (!test) {
						cb.hideSubMenu();
					}
				}
			} else {
				// The matched button keeps its own palette open but loses everything deeper.
				if (cb.getPalette() != null) {
					cb.getPalette().hideAllSubMenus();
				}
				containsException = true;
			}
		}
		return containsException;
	}

	//
	// =========================================
	//      SWING-LIKE DRAG SUPPORT METHODS
	// =========================================
	//

	// This method is crucial to having the palette look and feel like a Swing palette.
	// It must return true if the specified point is within this palette
	// or any of the sub palettes it forwards to, otherwise false.  The point is
	// relative to the origin of this palette.

	public boolean isInExtendedButtonArea(Point p) {

		// Are we dealing with a coordinate in this palette?
		if (this.contains(p)) {
			return true;
		}
		// Are we dealing with a coordinate from elsewhere, with a subpalette in turn?
		else if (dragEventDestination != null) {
			// Determine the offset of this palette from the destination button, and
			// apply it to the specified point before passing it along.

			Point sourceOrigin = this.getLocationOnScreen();
			Point destinationOrigin = dragEventDestination.getLocationOnScreen();

			int dx = sourceOrigin.x - destinationOrigin.x;
			int dy = sourceOrigin.y - destinationOrigin.y;

			// This changes the caller's Point in place. Example: this palette at screen (100,200)
			// and the destination at (40,180) give dx 60 and dy 20, so (5,5) becomes (65,25).
			p.translate(dx, dy);

			return dragEventDestination.isInExtendedButtonArea(p);
		}
		else {
            return false;
        }
	}

	// Sets the mouse event forwarding to the input button.  Depending on the
	// state of the dragEventSource field, the behavior of this method will vary.

	public void setDragEventForwarding(ConfigButton s) {

		// Never forward to the button this palette belongs to
		if (s != getParentButton()) {
			// If the dragEventSource field is null, the Destination is set to the
			// button being dragged onto.

			if (dragEventSource == null) {
				dragEventDestination = s;

				// We call setDragEventSource on the button passed in, but only
				// if it is associated with a palette.  This gathers the information
				// needed to do event redirects at lower levels in the hierarchy.

				if (s.getPalette() != null) {
					s.getPalette().setDragEventSource(this);
				}
			}
			// If dragEventSource is not null, then we need to call setDragEventForwarding
			// on the source, passing in the target button, and clear our own settings.

			else {
				// When this palette is itself a forwarding target, the request moves up to its
				// source. Only that palette then holds a destination.
				dragEventSource.setDragEventForwarding(s);
				dragEventSource = null;
				dragEventDestination = null;
			}
		}


	}

	// Nulls out the pointer to the button drag events are forwarded to.

	public void cancelDragEventForwarding() {
		dragEventDestination = null;
	}

	// Setter for the palette that forwards drag events to this one

	public void setDragEventSource(ConfigButtonPalette p) {
		dragEventSource = p;
	}

	// Method for "finalizing the menu item pick", based on the mouse release
	// being done on the forward target palette

	public void processDragRelease(MouseEvent e) {
		// If the dragEventDestination field is not null, the release is
		// forwarded to the destination.

		if (dragEventDestination != null) {
			// Get the source origin and destination origin on screen
			Point sourceOrigin = parentButton.getLocationOnScreen();
			Point destinationOrigin = dragEventDestination.getLocationOnScreen();

			// The event uses parentButton coordinates, so the offset is taken from parentButton
			// and not from this palette.
			int dx = sourceOrigin.x - destinationOrigin.x;
			int dy = sourceOrigin.y - destinationOrigin.y;

			// Create a forwarded event and pass it to the destination's palette
			// if it has one, otherwise to the destination button.
			MouseEvent fe = new MouseEvent(e.getComponent(), e.getID(), e.getWhen(),
								e.getModifiers(), e.getX() + dx, e.getY() + dy, e.getClickCount(),
								e.isPopupTrigger());

			if (dragEventDestination.getPalette() != null) {
				dragEventDestination.getPalette().processDragRelease(fe);
			}
			else {
                dragEventDestination.mouseReleased(fe);
            }

			// Forwarding lasts for a single release. The palette's own buttons are not checked in
			// this case.
			cancelDragEventForwarding();
			return;
		}

        Point p = new Point(e.getX(), e.getY());
		// The palette's buttons sit 2 px right of the parent button and one button height below
		// it. Example: with a height of 24, (10,40) becomes (8,16).
		p.translate(-2, -parentButton.getSize().height);

		// iterate over buttons in the palette
		Enumeration en = buttons.elements();
		while (en.hasMoreElements()) {
			// cast to a ConfigButton
			ConfigButton sb = (ConfigButton)en.nextElement();

			// contains() expects coordinates relative to sb, so the button's origin is subtracted.
			if (sb.contains(p.x-sb.getBounds().x, p.y-sb.getBounds().y) ) {
				callBack.processCommandID(sb.getCommandID(), sb.getEntityLabel());

				// leave the "mode" where submenus continue to operate
				parentBar.setMenuOpenMode(false);
			}
		}
		// Every submenu closes after a release, whether or not a button was hit.
		parentBar.hideAllSubMenus();
    }

	// Method for processing a mouse drag event on this palette, which is
	// either forwarded to a destination palette or used to highlight the
	// buttons of this palette.

	public void processDragEvent(MouseEvent e) {
		// If we have a drag event destination validated, we assume that this
		// is a case of "passing along" the drag event.
		if ((dragEventDestination != null) && (dragEventDestination.getPalette() != null)) {
			// Get the source origin and destination origin on screen
			Point sourceOrigin = parentButton.getLocationOnScreen();
			Point destinationOrigin = dragEventDestination.getLocationOnScreen();

			int dx = sourceOrigin.x - destinationOrigin.x;
			int dy = sourceOrigin.y - destinationOrigin.y;

			// Create a forwarded event and pass it on
			MouseEvent fe = new MouseEvent(e.getComponent(), e.getID(), e.getWhen(),
								e.getModifiers(), e.getX() + dx, e.getY() + dy, e.getClickCount(),
								e.isPopupTrigger());

			dragEventDestination.mouseDragged(fe);
			return;
		}

		Point ppar = new Point(e.getX(), e.getY());
		// ppar is in parentButton coordinates and p is in palette coordinates.
		Point p = new Point(e.getX()-2, e.getY()-parentButton.getSize().height);

		Vector topbuttons = new Vector();
        boolean onToolbar = false;

		if (parentButton.getParentButton() != null) {
			ConfigButtonPalette parPalette = parentButton.getParentButton().getPalette();

			if (parPalette != null) {
				// When a nested palette is dragged off its parent button's area, the parent
				// palette stops forwarding and the menus collapse back to the grandparent.
				if (!parentButton.isInExtendedButtonArea(ppar)) {
					// Not on a parent button, so clear any previously set drag events
					// and hide submenus leading to this one.
					parPalette.cancelDragEventForwarding();
					parentBar.hideOtherSubMenus(parentButton.getParentButton());
					return;
				}

				topbuttons = parPalette.buttons;
			}
		}
		else {
			topbuttons = parentBar.buttons;
            onToolbar = true;
		}

        // Determine where the mouse event occurred on the screen, so
        // that we do not trigger the highlighting of a toolbar button that the mouse
        // hit by passing directly over it if a long palette was opened that covers it.

        Point parentOrig = parentButton.getLocationOnScreen();

        int screenx = parentOrig.x + e.getX();
        int screeny = parentOrig.y + e.getY();

		for (int i = 0; i < topbuttons.size(); i++) {
			ConfigButton topb = (ConfigButton)topbuttons.elementAt(i);
			if (topb != parentButton) {
				// For a top level palette, constrain the search for drag buttons
				// to those that are not located below the toolbar.

				if (!onToolbar || (topb.getLocationOnScreen().y <= parentBar.getLocationOnScreen().y)) {
					Point topbOrigin = topb.getLocationOnScreen();

					// The drag point is converted to screen coordinates and then into topb's own
					// coordinates.
					if (topb.isInExtendedButtonArea(new Point(screenx - topbOrigin.x, screeny - topbOrigin.y))) {
						if (topb.getPalette() != null) {
							// Do not forward back to a palette that is already
							// forwarding to this palette's button.

							if (topb.getPalette().dragEventDestination != parentButton) {
								setDragEventForwarding(topb);
							}
							else {
                                topb.getPalette().cancelDragEventForwarding();
                            }
						}
						else {
                            setDragEventForwarding(topb);
                        }

						// Once a sibling button takes the drag, no button of this palette is
						// highlighted.
						return;
					}
				}
			}
		}

		// If several buttons contained the point, the last one would win.
		now_in = -1;
		for (int i = 0; i < numButtons; i++) {
			ConfigButton sb = (ConfigButton)buttons.elementAt(i);
			if (sb.contains(p.x-sb.getBounds().x, p.y-sb.getBounds().y) )
				now_in = i;
		}

		// Enter and exit are only sent when the index changes. last_in starts at -1, so the first
		// hit always fires.
		if (now_in != last_in) {
			for (int i = 0; i < numButtons; i++) {
				ConfigButton sb = (ConfigButton)buttons.elementAt(i);
				if (now_in == i) {
					sb.mouseEntered(e);
					// Hovering a button forwards to it, so the drag can continue down into that
					// button's subpalette.
					setDragEventForwarding(sb);   // Support Swing-like drag behavior
				}
				if (last_in == i) {
                    sb.mouseExited(e);
                }
			}
			last_in = now_in;
		}

	}

	// Bring the palette "to the front" when the mouse is pressed on it.
	public void mousePressed(MouseEvent evt) {
		toFront();
	}

	public void mouseReleased(MouseEvent evt)	 {
    }

	public void mouseClicked(MouseEvent evt)	 {
    }

	public void mouseEntered(MouseEvent evt)	 {
		// Entering the palette closes every submenu except those leading to this palette's parent
		// button.
		parentBar.hideOtherSubMenus(parentButton);
	}

	public void mouseExited(MouseEvent evt)
	{
        Point p = new Point(evt.getX(), evt.getY());

        // An exit reported at a point still inside the palette is ignored.
        if (this.contains(p))
        {
            return;
        }

        // This is the inverse of the shift in processDragRelease. Leaving upward onto the parent
        // button keeps the palette open.
        p.translate(2, parentButton.getSize().height);

        if (parentButton.contains(p))
        {
            return;
        }

		// In menu-open mode, leaving the palette closes nothing.
		if (!parentBar.getMenuOpenMode())
		{
			if (parentButton == null)
			{
				parentBar.hideOtherSubMenus(null);
			}
			else
			{
				parentButton.clearHighlight();
				parentBar.hideOtherSubMenus(parentButton.getParentButton());
			}
		}
	}

	//
	// ===============================================
	//                 INNER CLASSES
	// ===============================================
	//

	// Simple inner class (derives from GridLayout) that handles
	// multicolumn menu palettes

	static class MyGridLayout extends GridLayout
	{
		// the palette being laid out
		private final ConfigButtonPalette palette;
		private int nc;

		public MyGridLayout(ConfigButtonPalette palette, int numCols) {
			// Zero rows lets GridLayout take any number of rows, though the placement below
			// ignores GridLayout.
			super(0, numCols);
			this.palette = palette;
			nc = numCols;
		}

		public void layoutContainer(Container parent) {

		  int row_pos = 0;
		  int col_pos = 0;

		  int topInset = palette.getInsets().top;

		  for(int i = 0 ; i < palette.numButtons; i++) {
				ConfigButton b = (ConfigButton)palette.buttons.elementAt(i);
				// col_pos holds the vertical offset and row_pos the horizontal one. Example: i=5
				// with nc=3 gives x=2*rtWidth and y=topInset+rtHeight.
				col_pos = (topInset + (i / nc) * b.rtHeight);
				row_pos = (i - (i / nc) * nc) * b.rtWidth;

				// The +1 keeps buttons inside the border drawn by paint().
				b.setLocation(row_pos + 1, col_pos + 1);
		  }
		}

		public Dimension minimumLayoutSize(Container parent) {
			ConfigButton b = (ConfigButton)palette.buttons.elementAt(0);
			return new Dimension(nc * b.rtWidth + 2, (palette.numButtons / nc) * b.rtHeight + 2);

		}

		public Dimension preferredLayoutSize(Container parent) {
			return minimumLayoutSize(parent);
		}
	}

	public void clear() {
		Enumeration en = buttons.elements();
		while (en.hasMoreElements()) {
			ConfigButton cfb = (ConfigButton) en.nextElement();
			remove(cfb);
		}
		buttons.removeAllElements();
		numButtons = 0;
	}

}
