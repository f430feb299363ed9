package welmefen.editor;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import welmefen.app.EditorPanel;
import welmefen.constants.FontMapper;
import welmefen.fonts.ExtendedChar;
import welmefen.fonts.FontBroker;

//
// Extends Panel to produce a simple toolbar,
// which also contains the point of entry for buttons that
// open menu "palettes".  These are
// Windows that appear when the mouse is over the button.
//
// It accepts a variable number of buttons and separators through use
// of a custom FlowLayout.
//

public class ConfigToolbar extends Panel implements MouseListener
{
	Vector buttons;
	private int numButtons = 0;
	private int numSeparators = 0;
	public ConfigCallback callBack;
	public Window mainFrame;
	private boolean menuOpenMode = false;

	private int maxAscent;
	private int maxDescent;
	private int maxWidth;
	/**
	 * This must stay declared above toolbarFont. Field initializers run in order, and moved below
	 * it the font would be built at size 0.
	 */
	private int fontsize = 36;

	private MediaTracker tracker = null;
	private int trackerid = -1;

	/* font for button images */
	Font toolbarFont = new Font("TimesRoman", Font.PLAIN, fontsize);

	// background color of the toolbar
	private Color myColor = null;

	// No border is drawn when the editor is hosted in an applet.
	private boolean doBorder = true;

	public ConfigToolbar(ConfigCallback cb, Window mf, Color mycol) {
		callBack = cb;
		mainFrame = mf;
		// mainFrame must be assigned first because the MediaTracker is built on it.
		tracker = new MediaTracker(mainFrame);
		buttons = new Vector();
		// save this so that changing the
		// the toolbar's color won't destroy it.
		myColor = mycol;
		setBackground(myColor);

		// The maxima start at 1 and only ever grow through adjustButtonAlignment.
		maxAscent = 1;
		maxDescent = 1;
		maxWidth = 1;

		FontBroker.initialize(true);

		try {
			// A callBack that is not an EditorPanel, or any failure in this chain, leaves the
			// border on.
			if ((((EditorPanel)callBack).getHandler().getComponent()) instanceof Applet) {
				doBorder = false;
			}
		} catch (Exception e) {
			// keep the border
		}

		// This is created after doBorder is settled, because MyFlowLayout reads doBorder once for
		// its vertical padding.
		setLayout(new MyFlowLayout(this, FlowLayout.LEFT, 0, 0));
		addMouseListener(this);
	}

	// Called to add a button to the configurable toolbar.
	public ConfigButton addButton(String label) {
		numButtons++;
		ConfigButton cb = new ConfigButton(callBack,mainFrame, this, label);
		buttons.addElement(cb);
		add(cb);
		return cb;
	}

	// Called to add a single vertical separator line to
	// the toolbar.
	public void addSeparator() {
		add(new ToolbarSeparator(1, this));
		numSeparators++;
	}

	public int getMaxAscent() {
		return maxAscent;
	}

	public int getMaxDescent() {
		return maxDescent;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void adjustButtonAlignment(int a, int h, int w)
	{
		// h is the full height, so the descent is what lies below the ascent. Example: a=20 and
		// h=26 give d=6.
		int d = h - a;

		if (maxAscent < a)
		{
			maxAscent = a;
		}
		if (maxDescent < d)
		{
			maxDescent = d;
		}
		if (maxWidth < w)
		{
			maxWidth = w;
		}
	}

	public void adjustButtonAlignment(ExtendedChar c) {
		c.setFont(toolbarFont,this);
		if (maxAscent < c.getAscent()) {
			maxAscent = c.getAscent();
		}
		if (maxDescent < c.getDescent()) {
			maxDescent = c.getDescent();
		}
		if (maxWidth < c.getWidth()) {
			maxWidth = c.getWidth();
		}
	}

	public void adjustButtonAlignment(String s)
	{
		int sWidth = 0;

		// Ascent and descent are per-character maxima, but the width is the sum over the string.
		// An empty string changes nothing.
		for (int i = 0; i < s.length(); i++)
		{
			ExtendedChar c = FontMapper.get(s.charAt(i));
			c.setFont(toolbarFont, this);
			if (maxAscent < c.getAscent())
			{
				maxAscent = c.getAscent();
			}
			if (maxDescent < c.getDescent())
			{
				maxDescent = c.getDescent();
			}
			sWidth += c.getWidth();
		}

		if (maxWidth < sWidth)
		{
			maxWidth = sWidth;
		}
	}

	/**
	 * Synchronized so that concurrent callers get distinct ids. The first id returned is 0.
	 */
	public synchronized int getTrackerID() {
		return ++trackerid;
	}

	public boolean getMenuOpenMode() {
		return menuOpenMode;
	}

	public void setMenuOpenMode(boolean b) {
		menuOpenMode = b;
	}

	public void clearHighlights()
	{
		for (int i=0; i<numButtons; i++)
		{
			((ConfigButton)buttons.elementAt(i)).clearHighlight();
		}
	}

	public void hideAllSubMenus()
	{
		hideOtherSubMenus(null);
	}

	// Hides all submenus that do not lead to the specified button.
	public void hideOtherSubMenus(ConfigButton except)
	{
		try
		{
			// loop over the child buttons
			for (int i=0; i<numButtons; i++)
			{
				ConfigButton cb = (ConfigButton) buttons.elementAt(i);
				// if the palette exists
				if (cb.getPalette() != null)
				{
					// Use prune!
					boolean containsException =
						cb.getPalette().hideOtherSubMenus(except);

					// A button is hidden only if it is not the exception and its palette does not
					// lead to it.
					if (!containsException && cb != except)
					{
						cb.hideSubMenu();
					}
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException aiobe)
		{
		}
	}

	public void makeImages() {
		for (int i = 0; i < numButtons; i++)
		{
			((ConfigButton)buttons.elementAt(i)).makeImages();
		}

		// Now that images have been made, we can force repaints that
		// might refer to them
		for (int i = 0; i < numButtons; i++)
		{
			((ConfigButton)buttons.elementAt(i)).repaint();
		}
	}

	public void pack() {
		for (int i = 0; i < numButtons; i++)
		{
			((ConfigButton)buttons.elementAt(i)).pack();
		}
	}


	public int getPreferredWidth() {
		int pw = 0;
		for (int i = 0; i < numButtons; i++) {
			pw += ((ConfigButton)buttons.elementAt(i)).rtWidth;
		}
		// Each separator counts as 4 px, plus 2 in all. Example: three 30 px buttons and two
		// separators give 100.
		return pw + 4 * numSeparators + 2;
	}

	public void paint(Graphics g) {
		if (doBorder)
		{
			g.setColor(this.getBackground().brighter());
			// Draws a brighter bottom line and a darker top line.
			g.drawLine(0,this.getSize().height - 1,this.getSize().width,this.getSize().height - 1);
			g.setColor(this.getBackground().darker());
			g.drawLine(0,0,this.getSize().width,0);
		}
	}

	public void mousePressed(MouseEvent evt) {
		// A press on the bare toolbar leaves menu-open mode and closes every submenu.
		menuOpenMode = false;
		hideAllSubMenus();
	}

	public void mouseReleased(MouseEvent evt)	 {}

	public void mouseEntered(MouseEvent evt)	 {}

	public void mouseExited(MouseEvent evt)
	{
		// Only leaving through the top edge closes menus. Moving down into a palette leaves them
		// open.
		if (evt.getY() <= 0)
		{
			hideAllSubMenus();
			setMenuOpenMode(false);
		}
	}

	public void mouseClicked(MouseEvent evt)	 {}

	public void clear() {
		tracker = null;
		Enumeration en = buttons.elements();
		while (en.hasMoreElements()) {
			ConfigButton cfb = (ConfigButton) en.nextElement();
			if (cfb.getPalette() != null)
				cfb.getPalette().clear();
			remove(cfb);
		}
		buttons.removeAllElements();
		numButtons = 0;
	}

	public MediaTracker getMediaTracker() {
		return tracker;
	}

	//
	// * ===============================================
	// *              INNER CLASSES
	// * ===============================================
	//

	// simple inner class (derived from FlowLayout) that handles
	// a variable number of buttons and separators

	static class MyFlowLayout extends FlowLayout
	{
		// the toolbar being laid out
		private final ConfigToolbar toolbar;

		private int hPadding, vPadding;

		public MyFlowLayout(ConfigToolbar toolbar, int align, int hgap, int vgap) {
			super(align, hgap, vgap);
			this.toolbar = toolbar;
			hPadding = 1; vPadding = 0;
			// The vertical padding depends on whether a border is drawn
			vPadding = toolbar.doBorder ? 2 : 1;
		}

		//
		// * =========================================================
		// * LAYOUT OVERRIDES
		// * =========================================================
		//

		public void layoutContainer(Container parent) {

			synchronized (parent.getTreeLock()) {
				Insets insets = parent.getInsets();
				int leftInset = insets.left + hPadding;
				int topInset = insets.top + vPadding;
				ConfigButton b;

				// Components are placed left to right in the order they were added. Components of
				// any other type get no position and take no width.
				Component[] components = toolbar.getComponents();
				for (int i=0; i < components.length; i++)
				{
					if (components[i] instanceof ConfigButton)
					{
						b = (ConfigButton) components[i];

						b.setLocation(leftInset, topInset);
						leftInset += b.rtWidth;
					}
					else if (components[i] instanceof ToolbarSeparator)
					{
						ToolbarSeparator b2 = (ToolbarSeparator) components[i];

						b2.setLocation(leftInset, topInset);
						leftInset += b2.getWidth();
					}
				}
			}
		}

		public Dimension minimumLayoutSize(Container parent) {
			Dimension dimension;
			synchronized (parent.getTreeLock())
			{
				Insets insets = parent.getInsets();

				int width = 0, height = 0;

				Component[] components = toolbar.getComponents();
				for (int i=0; i < components.length; i++)
				{
					if (components[i] instanceof ConfigButton)
					{
						ConfigButton b = (ConfigButton) components[i];
						width += b.rtWidth;
						// The height is the tallest button. Separators add width only.
						if (b.rtHeight > height)
							height = b.rtHeight;
					}
					else if (components[i] instanceof ToolbarSeparator)
					{
						ToolbarSeparator b2 = (ToolbarSeparator) components[i];
						width += b2.getWidth();
					}
				}

				// Example: 100 px of components with zero insets gives a width of 102, and a
				// height of tallest+4 when a border is drawn.
				width += insets.left + insets.right + 2 * hPadding;
				height += insets.top + insets.bottom + 2 * vPadding;
				dimension = new Dimension(width, height);
			}
			return dimension;
		}

		public Dimension preferredLayoutSize(Container parent) {
			return minimumLayoutSize(parent);
		}
	}


}
