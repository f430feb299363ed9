package welmefen.editor;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import netscape.security.PrivilegeManager;

import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.CommandIDDictionary;
import welmefen.constants.EntityNames;
import welmefen.constants.FontMapper;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.UIConstants;
import welmefen.fonts.ExtendedChar;
import welmefen.util.SystemInfo;

/**
 * This class defines a single toolbar button.  A button may own child
 * buttons, which are displayed in a <code>ConfigButtonPalette</code>
 * that pops up below it.  Only the parent button is listed on the toolbar.
 *
 * Buttons ignore mouse input while their parent toolbar is disabled.
 */
public class ConfigButton
	extends Canvas
	implements CommandIDConstants,MouseListener,MouseMotionListener
{
	private Window mainWindow;
	private ConfigCallback callBack;
	private ConfigToolbar parentBar;
	private ConfigButton parentButton;

	/** Its child menu button palette */
	private ConfigButtonPalette buttonPalette;
	
	/** Shortcut for passing around handy information */
	public String label = "";
	
	/** Shortcut for passing around handy information */
	private ExtendedChar c = null;
	
	/** Used to help keep track of what is represented by this button */
	private int commandID = -1;
	
	/** Used to help keep track of what is represented by this button */
	private int imageID = -1;
	
	/** Prompt text shown while the mouse is over the button */
	private String cue = null;

	/** Number of columns in the button palette */
	private int numColumns = 4;

	/** Holds the button face image */
	private Image image = null;

	/** Width of a button */
	static int width  = 40;
	
	/** Height of a button */
	static int height = 35;
	
	/** Inset size of a button */
	int inset = 2;  

	/** Width and height of the images on the buttons */
	private int adjWidth, adjHeight;
	
	/** Rescaling variables for images on the button */
	private static final float UPPER_LIMIT=0.80F, LOWER_LIMIT=0.4F;  

	/** Max ascent, descent, and width for all the button images --- used for scaling and positioning */
	private int maxAscent,maxDescent,maxWidth;

	/** Width of this button */
	int rtWidth	 = width;
	
	/** Height of this button */
	int rtHeight = height;
	
	/** Scale factor for images on the button */
	float factor = 1.0F;
	
	/** Scale factor for images on the button */
	float tolFactor = 0.2F;

	/** Horizontal offset at which the image is drawn */
	private int xoffset = 0;
	
	/** Vertical offset at which the image is drawn */
	private int yoffset = 0;
	
	/** The basic color for the button */
	public static Color mycolor = UIConstants.MAIN_PANEL_BACKGROUND;
	
	/** Darker color for button edges (highlights) */
	public static Color mycolordark = mycolor.darker();
	
	/** Lighter color for button edges (highlights) */
	public static Color mycolorlight = mycolor.brighter();
	
	/** The color for the palette */
	private Color paletteBackgroundColor = mycolor;

	/** Time at which a button was last pressed */
	private static long buttonPressedTime = 0;
	
	/** Is the button currently selected? */
	private boolean 	isDown = false;
	
	/** Is the mouse passing over the button? */
	private boolean	isHighlighted = false;

	private ConfigButton dragEventDestination = null;

	/**
	 * Creates a toolbar button
	 */
	public ConfigButton(ConfigCallback cb, Window window, ConfigToolbar pb, String lbl)
	{
		// Toolbar button: parentButton stays null, which every later branch uses to tell toolbar
		// buttons from palette buttons.
		parentBar	= pb;
		callBack	= cb;
		mainWindow = window;
		label		= lbl;

		addMouseListener (this);
		addMouseMotionListener(this);
	}

	/**
	 * Creates a subordinate button for a palette
	 */
	public ConfigButton (ConfigCallback cb, Window window, ConfigToolbar pb, ConfigButton ps, String lbl)
	{
		// Palette button: alignment maxima, prompt handling and highlight style follow ps rather
		// than the toolbar.
		parentButton = ps;
		parentBar = pb;
		callBack	 = cb;
		mainWindow = window;
		label		 = lbl;

		addMouseListener (this);
		addMouseMotionListener (this);
	}

	/**
	*	Makes the button's interior images (if there are any)
	*/	
	public void makeImages()
	{
		// Run after determineCommandID on every sibling. The scale depends on maxima that only
		// grow as siblings are added, and on the imageID set there.
		setSize (rtWidth, rtHeight);

		int finalw = rtWidth - 2 * inset;
		int finalh = rtHeight - 2 * inset;
		float xfactor;
		float yfactor;

		// Scale so the widest and tallest sibling fits the inner area. At 40 by 35 with inset 2
		// the inner area is 36 by 31. A max width of 30 and ascent plus descent of 20 give ratios
		// of 1.2 and 1.55, so factor is 1.2 before the cap. A zero maximum makes its ratio
		// infinite, so the other ratio or the cap decides.
		if (parentButton == null)
		{
			xfactor = (float) finalw/ (float) parentBar.getMaxWidth();
			yfactor = (float) finalh/ (float) (parentBar.getMaxAscent() + parentBar.getMaxDescent());
		}
		else
		{
			xfactor = (float) finalw / (float) parentButton.getMaxWidth();
			yfactor = (float) finalh/ (float) (parentButton.getMaxAscent() + parentButton.getMaxDescent());
		}

		// determine scale factor for the text
		factor = (xfactor < yfactor) ? xfactor : yfactor;
		
		// The scale never exceeds 0.8, even when there is room to spare.
		if (factor > UPPER_LIMIT)
		{
			factor = UPPER_LIMIT;
		}
		
		// draw the image button and compute image reference point
		TemplateImage label_ti = TemplateImageFactory.doButtonImage(this);
		image = label_ti.image;

		if (label_ti.cue != null) // convenience functionality
		{
			cue = label_ti.cue;
		}

		int parh;

		if (parentButton == null)
		{
			parh = parentBar.getMaxAscent()+parentBar.getMaxDescent();
		}
		else
		{
			parh = parentButton.getMaxAscent() + parentButton.getMaxDescent();
		}

		// Centers the scaled sibling height vertically. With inner height 31, parh 20 and factor
		// 0.8 the scaled height is 16, so vadj is (31 - 16) / 2 = 7 after truncation.
		int vadj = ((parh * factor) < (rtHeight - 2 * inset)) ?
			(int) ((rtHeight - 2 * inset - parh * factor) / 2) : 0;

		// No vertical centering for an image that already fills the inner height, or for image IDs
		// 91 and up. Those IDs also never contribute to the alignment maxima.
		if (label_ti.height == rtHeight - 2 * inset || imageID >= 91)
		{
			vadj = 0;
		}

		// Places the image so its baseline sits at the shared scaled ascent, which keeps baselines
		// level across siblings.
		if (parentButton == null)
		{
			yoffset = inset + vadj + (int)(parentBar.getMaxAscent()*factor)-label_ti.ascent;
		}
		else
		{
			yoffset = inset + vadj + (int)(parentButton.getMaxAscent()*factor)-label_ti.ascent;
		}

		// Centered horizontally; this is negative when the image is wider than the button.
		xoffset = (rtWidth - label_ti.width) / 2;

		try
		{
			// make sure everything is drawn
			int trackerid = parentBar.getTrackerID();
			// Blocks until the image is loaded so paint has it complete. An interrupt is ignored,
			// and the wait then ends early.
			parentBar.getMediaTracker().addImage(image, trackerid);
			parentBar.getMediaTracker().waitForID(trackerid);
		}
		catch(InterruptedException err){};

		if (buttonPalette != null)
		{
			commandID = -1; // a button that opens a palette issues no command of its own
		}
	}

/* determine what this button is supposed to do */
	/**
	 * Find the command that is assigned to this button. 
	 * 
	 * Try to assign the button a command by searching for its name in the commandDictionary. If this fails,
	 * try to interpret its name as a number or operator. If that fails to, assign it a command for a "text 
	 * menu item."
	 * 
	 * <p>
	 * Define the command ID for the Button and set up its dimensions.
	 * For Button labels that have more than 1 character, determine
	 * which entity is being referenced. Then adjust the alignment of
	 * this new Button with respect to other Buttons in the Menu and
	 * determine this Button's command id. If this could not be
	 * determined it may be a Operator or a number. If an exception
	 * occurs set the command id to MI.
	 * @param type the type of entity this button represents
	 */
	public void determineCommandID(String type)
	{	
		// simply look for a command having the label as it name
		int comm = CommandIDDictionary.getCommandID(label);
		// A named command takes its image metrics from TemplateImageFactory. Only image IDs below
		// 91 count toward sibling alignment.
		if (comm != -1)
		{
			commandID = comm;
			imageID = TemplateImageFactory.imgID(comm);
			adjWidth = TemplateImageFactory.w[imageID];
			adjHeight = TemplateImageFactory.a[imageID] + TemplateImageFactory.h[imageID];
			if (imageID < 91)
			{
				if (parentButton == null)
				{
					parentBar.adjustButtonAlignment(
						TemplateImageFactory.a[imageID]
					,	TemplateImageFactory.h[imageID]
					,	adjWidth);
				}
				else
				{
					parentButton.adjustButtonAlignment(
						TemplateImageFactory.a[imageID]
					,	TemplateImageFactory.h[imageID]
					,	adjWidth);
				}
			}
			return;
		}
		
		// otherwise map the label to a quoted text or an entity character
		char enc = '\ueffe';

		// A quoted label needs at least one character between the quotes. The inner text becomes
		// the cue and is measured for alignment.
		if (label.length () > 2 && label.charAt(0) == '"'
			&& label.charAt (label.length() - 1) == '"')
		{
			cue = (label.substring (1, label.length () - 1)); // for a quoted string of text
			c = null;
			if (parentButton == null)
			{
				// adjust the alignment and size for multiple Buttons in the Toolbar
				parentBar.adjustButtonAlignment(cue);
			}
			else
			{
				parentButton.adjustButtonAlignment(cue);
			}
		}
		else
		{
			enc = EntityNames.get(label);
			if (enc == '\ueffe')
			{
				commandID = -1;
				return;
			}
			
			c = FontMapper.get(enc);

			if (c.getBlock() == 0)
			{
				cue = label; // for a pithy entity
			}
	
			if (parentButton == null)
			{
				// adjust the alignment and size for multiple Buttons in the Toolbar
				parentBar.adjustButtonAlignment(c);
			}
			else
			{
				parentButton.adjustButtonAlignment(c);
			}
		}

		// type is compared case-insensitively and must not be null. MI, MN and MO force 205, 206
		// and 207. Otherwise quoted text gives 205, an operator 207, an int 206, and anything else
		// 205.
		if (type.toUpperCase().equals("MI"))
		{
			commandID = 205;
		}
		else if (type.toUpperCase().equals("MN"))
		{
			commandID = 206;
		}
		else if (type.toUpperCase().equals("MO"))
		{
			commandID = 207;
		}
		// check for symbols and indentifers
		else if (label.length() > 1 && label.charAt (0) == '"'
			&& label.charAt (label.length () - 1) == '"')
		{
			commandID = 205;
		}
		else if (OperatorDictionary.isOperator(""+enc))
		{
			commandID = 207;
		}
		else
		{
			// Only labels that parse as int count as numbers: "12" and "-3" give 206. "1.5", or a
			// value beyond the int range, throws and gives 205.
			try
			{
				Integer.parseInt(label);
			}
			catch (NumberFormatException ne)
			{
				commandID = 205;
				return;
			}

			commandID = 206;
		}
	}

	/**
	* Adds a button with the specified label to this button's palette,
	* creating the palette first if there is none yet.
	* @param	label		 the name of the button to be added
	*/
	public ConfigButton addButton(String label)
	{
		// The palette is created lazily, on the first child.
		if (buttonPalette == null)
		{
			addPalette();
		}

		return buttonPalette.addButton(label);
	}

	/**
	* Adds a button next to this one, i.e. to the parent button's
	* palette, or to the toolbar if this button has no parent button.
	* @param	label		 the label of the button to be added
	*/
	public ConfigButton addSibling(String label)
	{
		if (parentButton != null)
		{
			return parentButton.addButton(label);
		}

		return parentBar.addButton(label);
	}

	/**
	* Adds a ButtonPalette here for displaying buttons.
	*/
	public ConfigButtonPalette addPalette()
	{
		// Browser VMs are asked for the right to open top-level windows without warnings. A
		// refusal is only logged, and the palette is still created.
		if (SystemInfo.JAVA_VENDOR.indexOf("netscape") != -1)
		{
			try
			{
				PrivilegeManager.enablePrivilege("UniversalTopLevelWindow");
			}
			catch (Exception nse)
			{
				System.out.println ("couldn't get permission to open top level windows w/o warnings");
			}
		}
		else if (SystemInfo.JAVA_VENDOR.indexOf("microsoft") != -1)
		{
			try
			{
				PolicyEngine.assertPermission (PermissionID.SYSTEM);
			}
			catch (Exception mse)
			{
				System.out.println ("couldn't get permission to open top level windows w/o warnings");
			}
		}

		// don't forget to pass along the color of the toolbar...
		if (mainWindow instanceof Frame)
		{
			buttonPalette = new ConfigButtonPalette(callBack, (Frame) mainWindow, parentBar, this);
		}
		else
		{
			buttonPalette = new ConfigButtonPalette(callBack, mainWindow, parentBar, this);
		}

		buttonPalette.setBackground(paletteBackgroundColor);			

		return buttonPalette;
	}

	/**
	* Gets's this button's ConfigButtonPalette.
	*/
	public ConfigButtonPalette getPalette()
	{
		return buttonPalette;
	}

	/**
	* Gets this button's parent button.
	*/
	public ConfigButton getParentButton()
	{
		return parentButton;
	}
	
	/**
	* Gets's this button's ConfigToolbar.
	*/
	public ConfigToolbar getToolbar()
	{
		return parentBar;
	}

	/**
	* Gets this button's ConfigCallback.
	*/
	public ConfigCallback getConfigCallback()
	{
		return callBack;
	}

/* set/get methods */

	/** 
	 * Return the prefferred size of this ConfigButton as an AWT Dimension object, i.e. its current
	 * width and height.
	 */	 	
	public Dimension getPreferredSize()
	{
		return new Dimension(rtWidth, rtHeight);
	}
	
	/**
	 * Return the minimum size needed for this ConfigButton. This will be the same as the preferred size for this class.
	 */
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}
	
	/**
	 * Set the height of this button
	 * @param h the height in pixels
	 */
	public void setHeight (int h)
	{
		rtHeight = h;
	}

	/**
	 * Set the width of this button
	 * @param w the width in pixels
	 */
	public void setWidth (int w)
	{
		rtWidth = w;
	}

	/**
	 * Set the inset between the button border and its image
	 * @param inset the inset in pixels
	 */
	public void setInset (int inset)
	{
		this.inset = inset;
	}

	/** 
	* Return a word used to describe the entity this button represents
	*/
	public String getCue()
	{
		return cue;
	}
	
	/** 
	 * Set the prompt text shown while the mouse is over this button
	 */
	public void setCue(String cue)
	{
		this.cue = cue;
	}

	/** 
	 * Determine the number of columns in a discrete selection button palette.
	 * @param nc number of columns
	 */
	public void setNumberColumns (int nc)
	{
		numColumns = nc;
	}
	
	/**
	 * Return the number of columns allowed in this button palette.
	 */
	public int getNumberColumns ()
	{
		return numColumns;
	}

	/**
	 * Return the command ID for this button
	 */
	public int getCommandID ()
	{
		return commandID;
	}
	
	/**
	 * Return the name of entity associated with this button.
	 */
	public String getEntityLabel()
	{
		// Quoted text yields what is inside the quotes, a longer name yields an entity reference,
		// and a single character yields itself. A quoted sin gives sin, alpha gives &alpha;, and x
		// gives x.
		if (label.length () > 2 && label.charAt(0) == '"'
		 	&& label.charAt (label.length() - 1) == '"')
		{
			return(label.substring (1, label.length () - 1));
		}

		if (label.length () > 1)
		{
			return ("&" + label + ";");
		}

		return label;
	}

	/**
	* Return the character associated with this button
	*/
	public ExtendedChar getExtendedChar()
	{
		return c;
	}

/* highlighting methods */

	/**
	 * Show that mouse is over the button.
	 */
	public void setHighlight()
	{
		// getGraphics is null until the button has a native peer, so highlight calls before then
		// do nothing.
		Graphics g = getGraphics();

		// in case the app is still initializing...
		if (g == null) 
		{
			return;
		}

		// Down draws a sunken edge (dark top-left, light bottom-right), and highlighted draws a
		// raised one. Idle toolbar buttons keep a raised edge, while idle palette buttons stay
		// flat.
		if (isDown)
		{
			g.setColor (mycolordark);
			drawTopLeft (g);
			g.drawLine (1, 1, rtWidth-1, 1);
			g.setColor (mycolorlight); // light
			drawBottomRight (g);
			g.drawLine (rtWidth - 2, 2, rtWidth-2, rtHeight-2);
		}
		else if (isHighlighted) // mouse is over but button not pushed
		{
			g.setColor (mycolorlight); 
			drawTopLeft (g);

			if (parentButton == null)
			{
				g.drawLine (1, 1, rtWidth-1, 1);
				g.drawLine (1, 1, 1, rtHeight-1);
			}

			g.setColor (mycolordark); // dark
			drawBottomRight (g);
		}
		else if (parentButton == null)
		{
			g.setColor (mycolorlight); 
			drawTopLeft (g);
			g.setColor (mycolordark); // dark
			drawBottomRight (g);
		}

		// show that a popup is attached to the button, if it has one
		if (buttonPalette != null && buttonPalette.isVisible())
		{ // cancel other effects
			// An open palette keeps the button looking pressed, overriding the states above.
			g.setColor (mycolordark);
			drawTopLeft (g);
			g.drawLine (1, 1, rtWidth - 1, 1);
			g.setColor (mycolorlight);
			drawBottomRight (g);
		}

		g.dispose();
	}

	/**
	 * The mouse is not over the button, so clear any highlight effect.
	 */
	public void clearHighlight()
	{
		Graphics g = getGraphics();

		if (g == null) 
		{
			return;
		}

		// Erases every border line in the background color, then restores the raised edge on
		// toolbar buttons only.
		g.setColor (mycolor); // blank
		drawTopLeft (g);
		g.drawLine (1, 1, 1, rtHeight - 1);
		g.drawLine (1, 1, rtWidth - 1, 1);
		drawBottomRight (g);

		if (parentButton == null)
		{
			g.setColor (mycolorlight); // light dark
			drawTopLeft (g);
			g.setColor (mycolordark); // darker dark
			drawBottomRight (g);
		}

		g.dispose();
	}

	/**
	* Draw bottom right highlighting border using the current color
	*/
	private void drawBottomRight (Graphics g)
	{
		g.drawLine (0, rtHeight, rtWidth, rtHeight);
		g.drawLine (1, rtHeight-1, rtWidth-1, rtHeight-1);
		g.drawLine (rtWidth, 0, rtWidth, rtHeight);
		g.drawLine (rtWidth-1, 1, rtWidth-1, rtHeight-1);
	}

	/**
	* Draw top left highlighting line using the current color
	*/
	private void drawTopLeft (Graphics g)
	{
		g.drawLine (0, 0, rtWidth, 0);
		g.drawLine (0, 0, 0, rtHeight);
	}

/* methods handling discrete menu visibility */

	/**
	* Show the SubMenu of this Button in 2 steps. First reset the
	* SubMenu location on the screen. Then set submenu visible.
	*/
	public void showSubMenu()
	{
		if (buttonPalette == null)
		{
			return;
		}

		updateSubMenuLocation();

		if (buttonPalette.isVisible() == false)
		{
			setHighlight();
			buttonPalette.setVisible(true);
		}
	}

	/**
	* Update location of the SubMenu.
	*/
	public void updateSubMenuLocation()
	{
		if (buttonPalette != null && isVisible() == true)
		{
			Point pt = getLocationOnScreen();
			getBounds();
			// The palette opens 2 pixels right of the button's left edge, just below the button.
			// mouseExited relies on this same offset.
			buttonPalette.setLocation(pt.x + 2, pt.y + rtHeight);
		}
	}

	/**
	* Hide the SubMenu of the Button and the overall background of the
	* button.
	*/
	public void hideSubMenu()
	{
		if (buttonPalette == null)
		{
			return;
		}

		if (buttonPalette.isVisible() == true)
		{
			// Nested palettes are closed before this one.
			buttonPalette.hideAllSubMenus();
			buttonPalette.setVisible(false);
			buttonPalette.cancelDragEventForwarding();
			clearHighlight();
		}
	}

	/**
	 * p is in this button's coordinates. It is translated in place by the difference of screen
	 * origins, so the caller's Point changes when the check descends into the open palette and any
	 * nested palettes.
	 */
	public boolean isInExtendedButtonArea(Point p)
	{
		if (contains(p))
		{
			return true;
		}

		if (buttonPalette != null && buttonPalette.isVisible())
		{
			Point sourceOrigin = getLocationOnScreen();
			Point destinationOrigin = buttonPalette.getLocationOnScreen();
			int dx = sourceOrigin.x - destinationOrigin.x;
			int dy = sourceOrigin.y - destinationOrigin.y;
			p.translate(dx, dy);
			return buttonPalette.isInExtendedButtonArea(p);
		}

		return false;
	}

/* Event handling methods */

	/**
	 * Draw the button face, also drawing a special highlight if mouse is over the button.
	 */
	public void paint(Graphics g)
	{
		// Before makeImages there is no image, and nothing is painted, not even the background.
		if (image == null)
		{
			return;
		}

		g.setColor (mycolor);
		g.fillRect (0, 0, rtWidth, rtHeight);
		
		// draw the image button
		g.drawImage (image, xoffset, yoffset, this);

		if (buttonPalette != null)
		{
			// The drop-down marker is placed from the default 40 by 35 size, not from rtWidth and
			// rtHeight. It draws rows of 5, 3 and 1 pixels starting at x 32, 33 and 34, on y 28 to
			// 30.
			g.setColor (new Color (100, 100, 100));
			g.drawLine (width - 8, height - 7, width - 4, height - 7);
			g.drawLine (width - 7, height - 6, width - 5, height - 6);
			g.drawLine (width - 6, height - 5, width - 6, height - 5);
		}

		// Borders are redrawn after the fill, which covered them.
		setHighlight();
	}

	/**
	* Pack a button
	*/
	public void pack()
	{
		if (buttonPalette != null)
		{
			buttonPalette.pack();
		}
	}

	/**
	 * Handle a mouse button press.
	 */
	public void mousePressed (MouseEvent evt)
	{
		// If this button's toolbar is disabled, do nothing.
		//
		if (parentBar.isEnabled() == false)
		{
			return;
		}

		isDown = true;
		isHighlighted = false;

		// Make the button become visually 'DOWN'.
		// Clear the highlight first in case it is still on.
		//
		clearHighlight();
		parentBar.clearHighlights();
		paint(this.getGraphics());

		// Consume the event.
		//
		evt.consume ();
		
		// Remember when we the button pressed.
		//
		buttonPressedTime = evt.getWhen();

		// If this button has a submenu, and that submenu is not visible, show the submenu.
		// Otherwise hide the submenu.
		//
		if (buttonPalette != null)
		{
			// A press on a button whose palette is open closes the palette and leaves menu mode.
			if (buttonPalette.isVisible()) 
			{
				// Show that we are NOT in the submenu mode.
				//
				parentBar.setMenuOpenMode(false);				
				buttonPalette.setVisible(false);
			}
			else
			{
				// Show that we ARE in the submenu mode.
				//
				parentBar.setMenuOpenMode(true);
				showSubMenu();
			}
		}
	}

	/**
	 * Release the mouse button.
	 */
	public void mouseReleased( MouseEvent evt )
	{
		// If this button's toolbar is disabled, do nothing.
		//
		if (parentBar.isEnabled() == false)
		{
			return;
		}

		boolean dragRelease;
		// buttonPressedTime is static and shared by all buttons. A hold longer than 300 ms counts
		// as a drag-release, e.g. pressed at 1000 and released at 1301.
		long buttonReleasedTime = evt.getWhen ();

		// Determine if button is down longer than 300 milliseconds (i.e. not just a quick tap).
		//
		dragRelease = (buttonReleasedTime - buttonPressedTime) > 300; 

		isDown = false;
		isHighlighted = false;

		// Make the button visually 'UP'.
		//
		paint (this.getGraphics());

		// The release point is relative to this button, and the command fires only if the release
		// is still inside it. A button with a palette has commandID -1 by then.
		Point p = new Point (evt.getX(),evt.getY ());

		// If button's face contains this point.
		//
		if (contains (p))
		{
			// This is where a command, edit, or action is preformed!
			//
			callBack.processCommandID (commandID, getEntityLabel ());
		}

		if (dragRelease)
		{
			if (buttonPalette != null) 
			{
				// Buttons with submenus.
				//
				buttonPalette.processDragRelease (evt);
			}
			else
			{
				// Buttons without submenus.
				//
				parentBar.hideAllSubMenus();
				parentBar.setMenuOpenMode(false);
			}

			// Show the toolbar is no longer in submenu mode.
			//	
			parentBar.setMenuOpenMode (false); // leave submenu mode
		}
		// Quick click.
		else
		{
			// Buttons without submenus.
			//
			if (buttonPalette == null && !label.equals("BIGGER") && !label.equals("SMALLER"))
			{
				// Quick clicks on BIGGER and SMALLER leave menu mode and open palettes as they
				// are.
				parentBar.setMenuOpenMode (false); // leave submenu mode
				parentBar.hideAllSubMenus();
			}
		}
	}

	/**
	 * Mouse entered the button face. Show the button cue in the prompt area and highlight the button,
	 * showing its submenu only when in menu open mode.
	 */
	public void mouseEntered(MouseEvent evt)
	{
		// If this button's toolbar is disabled, do nothing.
		//
		if (parentBar.isEnabled() == false)
		{
			return;
		}

		// Hide other submenus visible.
		//
		if (parentButton == null)
		{
			parentBar.hideOtherSubMenus (this);
		}
		else
		{
			parentButton.getPalette().hideOtherSubMenus (this);
		}

		// If button has a cue, then put it in the prompt area.
		//
		if (cue != null)
		{
			// The cue wins over the entity reference. A label with neither leaves the previous
			// prompt in place.
			callBack.setPromptString(cue);
		}
		else if (c != null)
		{
			callBack.setPromptString("&" + label + ";");
		}

		// If button is in 'open button with menu' mode, draw.
		//
		if (parentBar.getMenuOpenMode()) 
		{ 
			// Show the button's submenu only if in menu open mode.
			//
			showSubMenu();
		}
	
		// Show mouse is over button, but not down.
		//
		isHighlighted = true;
		isDown = false;
		setHighlight();
	}

	/**
	 * Mouse exited the button face, clear the button cue and the highlight.
	 */
	public void mouseExited(MouseEvent evt)
	{
		// If this button's toolbar is disabled, do nothing.
		//
		if (parentBar.isEnabled() == false)
		{
			return;
		}

		isHighlighted = false;
		isDown = false;
		Point p = new Point (evt.getX(), evt.getY ());
		// Translates into palette coordinates using the same 2-pixel and button-height offset as
		// updateSubMenuLocation. Leaving into the open palette keeps the highlight and prompt.
		p.translate(-2, -getSize().height);

		if (buttonPalette != null && buttonPalette.isVisible()
		    && buttonPalette.contains(p))
		    return;

		// Clear the highlight unless the button's submenu is visible.
		//
		if (buttonPalette == null || !buttonPalette.isVisible())
		{
			// Clear out the cue and feedback aid.
			//
			clearHighlight();
			callBack.setPromptString("");
		}

		if (!parentBar.getMenuOpenMode())
		{
			// For a toolbar button parentButton is null here.
			parentBar.hideOtherSubMenus(parentButton);
		}
		else
		{
			// callBack must be an EditorPanel here, or the cast throws ClassCastException.
			boolean isMacOS9Applet = false;
	
			// Detect an applet running on Mac OS 9 or earlier.
			if ((((EditorPanel) callBack).getHandler().getComponent() instanceof Applet)
				&& SystemInfo.OS_NAME.startsWith("mac") && 
				 SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10)
			{
				isMacOS9Applet = true;
			}	
							
			// Cancel menu open mode.
			//	
			if (isMacOS9Applet)
			{
				// Menu mode ends only when a toolbar button is left upward. Since p.y is y minus
				// height, the test means y <= 0, or on Mac OS 9 applets y <= -height, e.g. -35 for
				// a 35-pixel button.
				if (parentButton == null && p.y + 2 * getSize().height <= 0)
				{
					parentBar.hideAllSubMenus();
					parentBar.setMenuOpenMode(false);
				}
			}
			else
			{
				if (parentButton == null && p.y + getSize().height <= 0)
				{	
					parentBar.hideAllSubMenus();
					parentBar.setMenuOpenMode(false);
				}
			}
		}			
	}

	/**
	 * Unused event handler for mouse button single clicks.
	 */
	public void mouseClicked(MouseEvent evt)
	{
	}
	
	/**
	 * Mouse has been clicked & dragged. Handle this by calling the sub-menu's drag event processor.
	 */
	public void mouseDragged(MouseEvent evt)
	{
		// If this button's toolbar is disabled, do nothing.
		//
		if (parentBar.isEnabled() == false)
		{
			return;
		}

		if (buttonPalette != null)
		{
			buttonPalette.processDragEvent(evt);
		}
	}

	/**
	 * Unused event handler for mouse button movements.
	 */
	public void mouseMoved(MouseEvent evt)
	{
	}

/* Alignment methods */

	/**
	* Get this button's maximum ascent.
	*/
	public int getMaxAscent()
	{
		return(maxAscent);
	}

	/**
	* Get this button's maximum descent.
	*/
	public int getMaxDescent()
	{
		return(maxDescent);
	}

	/**
	* Get this button's maximum width.
	*/
	public int getMaxWidth()
	{
		return (maxWidth);
	}

	/**
	* Keep track of the maximum ascent, descent, and width values for all
	* Buttons in the ButtonPalette.
	* @param a The ascent.
	* @param h The height.
	* @param w The width.
	*/
	public void adjustButtonAlignment(int a, int h, int w)
	{
		//Character Info: a=ascent, d=descent
		int d=h-a;
		// h is the full height, so descent is h - a: a of 10 and h of 14 give descent 4. Maxima
		// only grow and are never reset.
		if (maxAscent < a)
			maxAscent = a;
		if (maxDescent < d)
			maxDescent = d;
		if (maxWidth < w)
			maxWidth = w;
	}

	/**
	* Take an ExtendedChar into account for the maximum ascent, descent and width
	* @param	c		The ExtendedChar to take into account
	*/
	public void adjustButtonAlignment(ExtendedChar c)
	{
		// Sets the toolbar font on the character before measuring it, so toolbarFont must be set
		// by then.
		c.setFont(parentBar.toolbarFont, this);

		if (maxAscent < c.getAscent())
			maxAscent = c.getAscent();
		if (maxDescent < c.getDescent())
			maxDescent = c.getDescent();
		if (maxWidth < c.getWidth())
			maxWidth = c.getWidth();
	}

	/**
	* Take a string into account for the maximum ascent, descent and width
	* @param	s		The string to take into account
	*/
	public void adjustButtonAlignment(String s)
	{
		// Ascent and descent are maxima over the characters, and width is their sum: widths 6 and
		// 7 give 13. An empty string changes nothing.
		int sWidth=0;
		for (int i=0; i<s.length();++i)
		{
			ExtendedChar c = FontMapper.get(s.charAt(i));
			c.setFont(parentBar.toolbarFont, this);

			if (maxAscent < c.getAscent())
				maxAscent = c.getAscent();
			if (maxDescent < c.getDescent())
				maxDescent = c.getDescent();
			sWidth += c.getWidth();
		}

		if (maxWidth < sWidth)
			maxWidth = sWidth;
	}
}
