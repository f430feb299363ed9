package welmefen.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

public class ToolbarSeparator extends Panel {
	private int side;

	private Color c;
	private int width = 4;
	private Component parent;

	public ToolbarSeparator(int s, Component par) {
		super();
		side = s;
		parent = par;
		// The colour is read once here; later changes to ConfigButton.mycolor are not picked up.
		c = ConfigButton.mycolor;
		setBackground(c);
	}

	// preferred size = width of separator, height of parent
	public Dimension getPreferredSize() {
		// The height follows the parent's current height, and the width is fixed at 4.
		int h = parent.getSize().height;
		return new Dimension(width, h);
	}


	// minimum size = preferred size
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
	// draws nothing; only the background shows
	public void paint(Graphics g) {
	}

	/**
	 * This overrides Component.getWidth, so it reports 4 even if layout gives the panel another
	 * width.
	 */
	public int getWidth() {
		return width;
	}
}
