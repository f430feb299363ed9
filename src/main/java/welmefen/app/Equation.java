package welmefen.app;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ScrollPane;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.util.Enumeration;
import java.util.Vector;

import netscape.security.PrivilegeManager;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

import welmefen.action.ActionHandler;
import welmefen.action.Message;
import welmefen.action.MessageHandler;
import welmefen.constants.AttributeConstants;
import welmefen.constants.ColorDictionary;
import welmefen.constants.TNormalizationException;
import welmefen.dom.MathMLDOMAttribute;
import welmefen.dom.MathMLDOMNodeList;
import welmefen.editor.BrowserControl;
import welmefen.editor.Cursor;
import welmefen.editor.Template;
import welmefen.fonts.FontBroker;
import welmefen.parser.mathml.MathMLDictionary;
import welmefen.parser.mathml.P2CConverter;
import welmefen.parser.mathml.P2CConverterException;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MAction;
import welmefen.schema.MEnclose;
import welmefen.schema.MError;
import welmefen.schema.MFenced;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MLabeledTr;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MPadded;
import welmefen.schema.MPhantom;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MS;
import welmefen.schema.MScripts;
import welmefen.schema.MSpace;
import welmefen.schema.MSqrt;
import welmefen.schema.MStyle;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;
import welmefen.schema.Normalizer;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;
import welmefen.util.SystemInfo;

/**
 * Equation is the primary class for the WebEQ Applet API;
 * this class provides the interface for the Javascript and
 * Java Beans applications. 
 */

public class Equation extends Canvas implements Document, AttributeConstants, ClipboardOwner {
    /** applet handle */
    public Applet applet;
    /** communication object between the Equation instance and the applet [or eDoc or text editor] */
    public BrowserControl browserControl;
    /** for error message editorial */
    private String message;	
    /** the root node of the current presentation markup expression trees */
    public Box root;   
    /** the root node of the current content markup expression tree */
    public ContentBox markupRoot;
    /** true iff changes have been made in an expression tree since last
    getMarkup operation */
    protected boolean tainted = false;
    /** font sizes */
    protected int[] pts = new int[3];
    /** properties management */
    public Handler handler;
    /** action management */
    public ActionHandler ah;
    /** framestatus (message) management */
    public MessageHandler mh;
    /** the complete pixel image of the expression */
    protected Image my_face = null;
    /** graphics context for rendering */
    protected Graphics my_graphics = null;
    /** true iff an offscreen image of this equation is currently being rendered
    (not just drawn in the screen)*/
    public boolean generatingImage = false;
    /** true iff a wizard or wysiwyg editing applet is running over this 
     * equation */
    public boolean wizardIsRunning = false;
    /** equation in the free breaking mode */
    public boolean linebreak = false;
    /** the user has allowed cutting of this applet's contents */
    public boolean allow_cut = false;
    /** horizontal alignment */
    public String align = "left";
    /** vertical alighment */
    public String valign = "baseline";
    /** x position of the left of the displayed expression */
    public int leftMargin = 0;
    /** minimum spacing between image edge and bounding box */
    public int padding = 0;
    /** fixed display size */
    public boolean fixed_size = false;
    /** used to determine display window size
    used only if fixed_size is set */
    public int preferredWidth = 0;
    /** vertical span of the expression */
    public int preferredHeight = 0;
    /** arrows at margins for continued selection */
    public boolean overflowMarkers = false;  
    /** the extra space required for text in line wrapping mode */
    public int indent = 0;	
    /** offset when editor is scrolled */
    public int offsetx = 0;
    /** offset when editor is scrolled */
    public int offsety = 0;
    /** pixel line widths for every line except the last one */
    public Vector breaks = new Vector();
    /** tracks progress in selecting region for highlighting */
    public boolean haveSelection = false;
    /** indicator variable for determining whether to redraw or repaint
    view */
    public boolean hilight_change = false;
    /** tracks progress in finding exchange buffer bounds */
    public Box leftmostSelection = null;
    /** tracks progress in finding exchange buffer bounds */
    public Box rightmostSelection = null;
    /** horizontal start of the drag */
    public int cutstartx = 0;
    /** vertical start of the drag */
    public int cutstarty = 0;
    /** horizontal end of the drag */
    public int cutendx = 0;
    /** vertical end of the drag */
    public int cutendy = 0;
    /** horizontal offset of expression image in canvas */
    public int canvas_xoff = 0;
    /** vertical offset of expression image in canvas */
    public int canvas_yoff = 0;
    /** valid bounds of selection rect; left hand edge */
    public int rectleft = 0;		
    /** valid bounds of selection rect; right hand edge */
    public int rectright = 0;	
    /** valid bounds of selection rect; top edge */
    public int recttop = 0;		
    /** valid bounds of selection rect; bottom edge */
    public int rectbottom = 0;	
    /** cross platform clipboard object */
    public Clipboard system_clipboard;
    /** numerical constant for easy vendor detection */
    public static final int VENDOR_NETSCAPE = 1;
    /** numerical constant for easy vendor detection */
    public static final int VENDOR_MICROSOFT = 2;
    /** numerical constant for easy vendor detection */
    public static final int VENDOR_OTHER = 0;
    /** identity of the browser in which the applet is running */
    private int vendor;	
    /** true iff non ASCII characters are to be escaped (entity for
     * web-sharability etc.) */
    public boolean escapeSpecial = false;
    /** true iff all characters are to be escaped (e.g. for post method) */
    public boolean escapeAll = false;
    /** markup type -- mixed presentation and content markup */
    public static final int MIXED_MARKUP = 0;
    /** markup type -- presentation markup */
    public static final int PRESENTATION = 1;
    /** markup type -- content markup */
    public static final int CONTENT = 2;
    /** markup type -- normalized presentation markup */
    public static final int NORMALIZED_PRESENTATION = 3;
    /** format -- pretty print (no changes) */
    public static final int PRETTY_PRINT = 0;
    /** format -- packed (no linebreaks) */
    public static final int PACKED = 1;
    /** format -- packed and escaped (used for post method) */
    public static final int PACKED_AND_ESCAPED = 2;
    /** format -- packed and wrapped (lines broken after about 70 chars) */
    public static final int PACKED_AND_WRAPPED = 3;
    /** entity code format **/
    public static final int ENTITY_NAMES = 0;
    /** numerical reference code format **/
    public static final int NUMERICAL_REFERENCES = 1;
    /** unicode character format **/
    public static final int UNICODE = 2;

    
    /** The default constructor */
    public Equation() {
    }

    /** The constructor with the handler specified */
    public Equation(Handler h) {
        handler = h;
    }

    /**
     * set the root and set up connections relating the content root to
     * other components of the model business logic
     */
    public void setRoot(Box b, ContentBox p) {
        // Both peer links are set in both directions. p must not be null. Old break data is
        // dropped because it describes the previous tree.
        root = b;
        markupRoot = p;
        markupRoot.empty = false;
        root.cpeer = markupRoot;
        markupRoot.ppeer = root;

        // invalidate previous layout
        breaks.removeAllElements();
        // The action handler is reset or created here, so registerActions can be called right
        // after.
        resetMessagesAndActions();
    }


    /** set the handler */
    public void setHandler(Handler h) {
	handler = h;
    }


    /** get the handler */
    public Handler getHandler() {
	return handler;
    }


    /** init font family to use for display, etc. */
    public void initFontFamily(String f) {
	// A null or empty family leaves the current font attribute unchanged.
	if (f != null && !"".equals(f))
	    root.attributeEnvironment.setAttribute((short) 3, f);
    }


    /** called to ensure that background color is in this object
     *call initBG(Color) first if you know what background color to use
     *if background not specified, defaults to Color.white
     */
    public void initBG() {
    	Color bg = getBackground();
        // A missing background defaults to white and is stored on the component before it is
        // passed to the boxes.
        if (bg == null) {
            bg = Color.white;
            setBackground(bg);
        }
        initBG(bg);
    }
    

    /** initializes the background of this object, and broadcasts the new background
     * attribute values to the contained Boxes
     */
    public void initBG(Color bg) {
	String bgs = ColorDictionary.getKeyword(bg);
	root.attributeEnvironment.setAttribute((short) 17, bgs);
    }
       
    
    /** called to ensure that foreground color is in this object
     *call initFG(Color) first if you know what foreground color to use
     *if foreground not specified, defaults to Color.black
     */
    public void initFG() {
    	Color fg = getForeground();
        if (fg == null) {
            fg = Color.black;
            setForeground(fg);
        }
        initFG(fg);
    }    


    /** initializes the foreground of this object, and broadcasts the new foreground
     * attribute values to the contained Boxes
     */
    public void initFG(Color fg) {
	String fgs = ColorDictionary.getKeyword(fg);
	root.attributeEnvironment.setAttribute((short) 4, fgs);
    }
            

	/**
	 * This is a required method for implementing the ClipboardOwner interface.
	 * It is called when this object loses ownership of a Clipboard.
	 */
	public void lostOwnership(Clipboard cb, Transferable contents) {
		system_clipboard = null;
	}  
	/**
	 * Utility method to see if it is OK to get the clipboard; handle security 
	 * problems.
	 * @return	true iff the clipboard is accessible
	 */
	protected boolean haveClipboard() {
		// The clipboard is cached. lostOwnership clears it, so the next call asks for it again.
		if (system_clipboard == null) {
			vendor = getVendor();
			
			// if this is Netscape, need to ask for permission for clipboard access
			switch (vendor) {
			case VENDOR_NETSCAPE:
						// if this fails, you get runtime privilege violation
						// in next statement, therefore getSystemClipboard
						// within try block
				try {
					// Under Netscape the privilege must be granted first, or the
					// getSystemClipboard call below fails. A refusal is only logged and the
					// attempt still goes ahead.
					PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
				} catch (Exception t) {
					System.out.println("User denied access to systemClipboard.");
				}
				
			}			// end switch
			try {
				system_clipboard = getToolkit().getSystemClipboard();
			} catch (Exception e) {
				// if user denied access, report the exception
				System.out.println("couldn't get system clipboard: " + e);
			}
		}
		// Returns false whenever the clipboard could not be obtained; the exception itself is not
		// passed on.
		return system_clipboard != null;
	} 
	
	
	/** return the vendor of this JVM */
	private int getVendor() {
		// The vendor match is case-sensitive.
		if (SystemInfo.JAVA_VENDOR.indexOf("netscape")!=-1) {
			vendor = VENDOR_NETSCAPE;
		} else if (SystemInfo.JAVA_VENDOR.indexOf("microsoft")!=-1) {
			vendor = VENDOR_MICROSOFT;
		} else {
			vendor = VENDOR_OTHER;
		}
		return vendor;
	}

	
    /**
     * highlight(Box) : a method to scan through an expression and highlight
     * the appropriate boxes to be exchanged in a cut. Called once on the root after
     * target rectangle is known; does a lot of recursive work and knows a lot
     * about how the boxes work
     */
    protected void highlight(Box b) {
	int w = b.getWidth();
	int h = b.getHeight();
    	int uy = b.abstop;
    	int ly = uy + h;
    	int lx = b.absleft;
    	int rx = lx + w;
	
			// b overlaps the rectangle; highlight it
			// unless b has children and the rectangle
			// lies entirely within b
	if (rx > rectleft   && lx < rectright &&
		uy < rectbottom && ly > recttop &&
	    (rectleft < lx || rectright > rx || 
		recttop < uy || rectbottom > ly || 
		b.getNumDisplayChildren() == 0)) {

	    // Reaching this point means b overlaps the drag rectangle and either the rectangle is not
	    // wholly inside b or b has no display children. A rectangle that lies entirely inside a
	    // parent is handled by the descent below instead, so a small drag inside a box does not
	    // select the whole box. An MTr is never highlighted itself; each of its cells is tested
	    // instead.
	    if (b instanceof MTr) {
		for (int i = 0; i < b.getNumDisplayChildren(); i++)
		    highlight(b.getDisplayChild(i));
	    }
	    else if (!b.isReverseVideo()) {
		b.setReverseVideo(true);
		hilight_change = true;
		BoxUtilities.highlightChildren(b);
	    }
			// microtrees to be transported have their
			// lowest-level highlighting set
			// keep track of them as they shape 
			// the cut region
	    if (b.isReverseVideo()) {
		haveSelection = true;

		// These two checks use strict comparisons, while the promoted parents below use <= and >=.
		// On an equal edge, the enclosing box therefore replaces the child as the extreme
		// selection.
		if (leftmostSelection == null || lx < leftmostSelection.absleft)
		    leftmostSelection = b;

		if (rightmostSelection == null || rx > rightmostSelection.absleft +
		    rightmostSelection.getWidth())
		    rightmostSelection = b;
	    }

	    // A box taken whole here is not descended into, so its children are not re-tested.
	    return;
	}

		// micro-tree not inserted in drag rectangle
		// turn off highlighting for this microtree and,
		// if necessary, access its children (which may be larger).
	if (b.isReverseVideo()) {
	    // Highlighting left over from an earlier drag is cleared once b no longer qualifies as a
	    // whole. The children are re-evaluated below and may turn it back on.
	    b.setReverseVideo(false);
	    hilight_change = true;
	}

			// if microtree is an MAction with
			// inactive child, treat as leaf
			// otherwise continue downward search
	if (b instanceof MAction && ((MAction)b).type == 2 &&
	    !((MAction)b).getEditMode()) {
	    // For this kind of MAction outside edit mode, only the active child is searched. Its other
	    // children keep whatever highlighting they already had.
	    highlight(((MAction)b).getActiveChild());
	}
	else {
	    for (int i = 0; i < b.getNumDisplayChildren(); i++)
		highlight(b.getDisplayChild(i));
	}

		// for some microtree, check to see how many 
		// of its immediate children were highlighted
	int full_house = 0;


		// if microtree is a table, conversion is especially
		// messy since cells can span multiple rows and columns
		// see the highlightRegion() method for algorithm
	if (b instanceof MTable) {
	    // Cells are counted across all rows, and the highlighted ones define a grid box in column
	    // and row units. The end values are exclusive, because each one is an index plus a span.
	    boolean spanningCellSelected = false;
	    int all = 0, numMissingCells = 0;
	    // These are start values that the first highlighted cell replaces. If no cell is
	    // highlighted they stay in place, and the check on numAllCells below skips the region
	    // logic.
	    int xselBegin = 1000, yselBegin = 1000,
		xselEnd = -1, yselEnd = -1;
		
	    for (int i = 0; i < b.getNumChildren(); i++) {
		Box row = b.getChild(i);
		all += row.getNumChildren();
		// Row highlighting is cleared on every pass, so only the cells decide whether the table is
		// selected.
		row.setReverseVideo(false);
		for (int j = 0; j < row.getNumChildren(); j++) {
		    MTd cell = (MTd)row.getChild(j);
		    if (cell.isReverseVideo()) {
			full_house++;
			
			if (cell.getColumnIndex() < xselBegin)
			    xselBegin = cell.getColumnIndex();

			if (cell.getColumnIndex() + cell.getCellCspan() > xselEnd)
			    xselEnd = cell.getColumnIndex() + cell.getCellCspan();

			if (cell.getRowIndex() < yselBegin)
			    yselBegin = cell.getRowIndex();

			if (cell.getRowIndex() + cell.getCellRspan() > yselEnd)
			    yselEnd = cell.getRowIndex() + cell.getCellRspan();

			if (cell.getCellRspan() > 1 || cell.getCellCspan() > 1) {
			    spanningCellSelected = true;
			    // A spanning cell covers span area minus 1 extra grid slots. A 2x2 cell adds 3
			    // here, so that numAllCells counts cells rather than grid slots.
			    numMissingCells += (cell.getCellRspan() * cell.getCellCspan() - 1);
			}
		    }
		}
	    }

			// if highlighted children == actual children
			// higlight the table itself so it can be
			// transported
	    if (full_house == all && full_house > 0) {
		// The table is taken whole only when every cell is highlighted. The check for a count
		// above 0 keeps an empty table from being taken.
		BoxUtilities.highlightChildren(b);
		b.setReverseVideo(true);
		hilight_change = true;

		if (leftmostSelection == null || lx <= leftmostSelection.absleft)
		    leftmostSelection = b;

		if (rightmostSelection == null || rx >= rightmostSelection.absleft +
		    rightmostSelection.getWidth())
		    rightmostSelection = b;
	    }
			// else if any spanning cells were highlighted
			// call region highlighter;
			// child cells that should be highlighted will be
	    else {
		int numAllCells = 0;
		if (xselEnd >= xselBegin && yselEnd >= yselBegin) {
		    // For example, when only one 2x2 spanning cell is highlighted, the grid box is 2 by 2
		    // with area 4, minus 3 missing slots, giving 1. That equals full_house, so no region
		    // fill is needed.
		    numAllCells = (xselEnd-xselBegin)*(yselEnd-yselBegin) - numMissingCells;
		}
		// The region fill runs only when a spanning cell widened the grid box beyond the cells
		// actually highlighted. Without spanning cells the cell flags are left as they are.
		if (spanningCellSelected && numAllCells != full_house) {
		    ((MTable)b).highlightRegion(xselBegin, xselEnd, yselBegin, yselEnd);
		    hilight_change = true;
		}
	    }
	} 

			// if microtree is a MAction with an active child
			// then higlight it only if its active child is
			// highlighted
	else if (b instanceof MAction && ((MAction)b).type == 2 && 
		!((MAction)b).getEditMode()) {
	    // The MAction follows its active child. Children that are not displayed never make it
	    // selected.
	    Box activeChild = ((MAction)b).getActiveChild();

			// active child is highlighted and therefore
			// microtree itself must be 
	    if (activeChild.isReverseVideo()) {
		b.setReverseVideo(true);
		hilight_change = true;

		if (leftmostSelection == null || lx <= leftmostSelection.absleft)
		    leftmostSelection = b;

		if (rightmostSelection == null || rx >= rightmostSelection.absleft +
		    rightmostSelection.getWidth())
		    rightmostSelection = b;
	    }

			// active child is not selected and therefore 
			// neither is microtree; turn off selection for
			// the microtree and all its descendants
	    else {
		// The whole subtree is cleared, including any children that are not displayed, so no
		// hidden highlighting is left to be cut.
		b.setReverseVideoRecursive(false);
	    }
	}
	
		// at this point the microtree is neither an MTable
		// nor an MAction
		// therefore it can be handled recursively by 
		// unioning the microtrees of its selected offspring
	else {
			// keep track of highlighted elements
	    int lastHighlighted = -1;	
			// set when an unhighlighted child follows
			// a highlighted one
	    boolean gapAlert = false;
	    // Children here are all children, not just displayed ones. A highlighted child followed by
	    // a gap and then another highlighted child sets gapAlert.
	    for (int i = 0; i < b.getNumChildren(); i++) {
	    	Box child = b.getChild(i);
		if (child.isReverseVideo()) {
		    // Only inside an MStyle is the gap filled. For example, with children 1 and 3
		    // highlighted, child 2 is turned on as well and counted when the loop reaches it is
		    // not the case, so full_house counts only 1 and 3. Elsewhere, gaps stay unselected.
		    if (gapAlert && b instanceof MStyle) {
				// inside an MStyle, fill the gap by
				// highlighting child[lastHighlighted+1]
				// up to child[i-1]
			for (int ii = lastHighlighted+1; ii < i; ii++) {
			    b.getChild(ii).setReverseVideo(true);
			    BoxUtilities.highlightChildren(b.getChild(ii));
			}
			gapAlert = false;
	    	}
		    lastHighlighted = i;
		    full_house++;
		}

			// mark that gap has appeared, but not evaluate now;
			// it only matters if more highlighted boxes follow
		else if (lastHighlighted >= 0) {
		    gapAlert = true;
		}
	    }		

			// for scripted boxes, more than one highlighted
			// child counts as all children being highlighted
	    if ((b instanceof MScripts || b instanceof MMultiscripts) &&
		full_house > 1) {
		// In MScripts and MMultiscripts, two or more highlighted children count as a full
		// selection, so the whole scripted box is taken.
		full_house = b.getNumChildren();
	    }
			// if number of highlighted children is number
			// of children for a non-MTr box,
			// highlight the parent so that it can be
			// transported all at once
			// same if all children but one are highlighted
			// in a sup, sub, under, or over
	    if (full_house == b.children.size() && full_house > 0
		&& !(b instanceof MTr)) {
		// The check for a count above 0 keeps a childless box from being promoted. An MTr is
		// excluded so that rows never carry highlighting.
		BoxUtilities.highlightChildren(b);
		b.setReverseVideo(true);
		hilight_change = true;

		if (leftmostSelection == null || lx <= leftmostSelection.absleft)
		    leftmostSelection = b;

		if (rightmostSelection == null || rx >= rightmostSelection.absleft +
		    rightmostSelection.getWidth())
		    rightmostSelection = b;
	    }
	    else if (full_house == b.children.size()-1 &&
		 (b instanceof MSub || b instanceof MSup || 
		b instanceof MUnder || b instanceof MOver)) {
		// With one child missing, a sub, sup, under or over is taken whole. For example, an msup
		// whose base alone is highlighted has full_house 1, which is 2 - 1. highlightChildren is
		// not applied here, so the unhighlighted child keeps its own flag.
		b.setReverseVideo(true);
		hilight_change = true;

		if (leftmostSelection == null || lx <= leftmostSelection.absleft)
		    leftmostSelection = b;

		if (rightmostSelection == null || rx >= rightmostSelection.absleft +
		    rightmostSelection.getWidth())
		    rightmostSelection = b;
	    }
	}
    }


    /**
     * highlightRect(int, int, int, int) - prepare to select the subtrees of the
     * layout structure enclosed by the rectangle
     * @param left left bound of selection
     * @param right right bound
     * @param top top bound
     * @param bottom bottom bound
     * this method controls the recursive selection of elements
     */
    public void highlightRect(int left, int right, int top, int bottom) {
	rectleft = left; rectright = right; recttop = top; rectbottom = bottom;

	// These fields are reset before each pass. highlight only sets them, so values from an earlier
	// drag would otherwise survive.
	hilight_change = false;	// start by announcing no redraw is necessary
	haveSelection = false;
	leftmostSelection = null;
	rightmostSelection = null;	// maintained during highlighting,
					// used to find redraw rectangle

	highlight(root);
    }

    
    /**
     * highlightAll() - prepare to select everything
     * this method controls the recursive selection of elements
     */
    public void highlightAll() {
		rectleft = 0; recttop = 0; 
		// With an unbounded rectangle, rectright > rx always holds, so root is taken whole at the
		// top level without any descent, unless root is an MTr.
		rectright = Integer.MAX_VALUE; rectbottom = Integer.MAX_VALUE;	// selection is infinite

		hilight_change = false;	// start by announcing no redraw is necessary
		haveSelection = false;
		leftmostSelection = null;
		rightmostSelection = null;	// maintained during highlighting,
						// used to find redraw rectangle
	
		highlight(root);
    }
    
    /**
     * map canvas coordinates to coordinates in the unbroken expression;
     * returns { x, y, line index }
     */
    public int[] normalVirtualCoords(int xin, int yin) {
		// Removes the centering offset and the padding first, so the remaining steps work in the
		// coordinates of the expression image itself.
		xin -= (canvas_xoff + padding);
		yin -= (canvas_yoff + padding);
	
		int cc = 0;
		// Without line breaking, or before any breaks are recorded, only the scroll offsets apply
		// and the line index stays 0.
		if ((!MStyle.allowForcedBreaks && !linebreak) || breaks.isEmpty()) {
		    xin -= offsetx;
		    yin -= offsety;
		}
		else {
		    // Each line takes the root height plus a 5 pixel gap, the same pitch
		    // getPreferredHeight uses. For example, with a root height of 20 the pitch is 25, so
		    // yin 60 gives line 2 and a y of 10 within that line.
		    int ht = 5+root.getHeight();
		    cc = yin / ht;
		    
		    // The y value is only made line-relative for a line that has a recorded break before
		    // it. A y below the last line is left as it is.
		    if (cc > 0 && cc <= breaks.size()) yin -= (cc * ht);

		    Integer ll = null;
		    if (cc > 0 && cc <= breaks.size()) ll = (Integer) breaks.elementAt(cc-1);
		    if (ll == null) ll = new Integer(0);
	
		    Integer rr = null;
		    if (cc >= 0 && cc < breaks.size()) rr = (Integer) breaks.elementAt(cc);
		    if (rr == null) rr = new Integer(root.getWidth());
	
		    // Break entries are signed. The absolute value is the x position of the break in the
		    // unbroken expression, and a positive entry means the line that follows it is
		    // indented.
		    int rightEdge = Math.abs(rr.intValue()) - Math.abs(ll.intValue());
		    if (ll.intValue() > 0) rightEdge += indent;
		    
		    int leftEdge = 0;
		    if (ll.intValue() > 0) leftEdge += indent;
			    
		    if (ll.intValue() == rr.intValue()) {
		    }
		    // A point right of the line's content is pushed past the full expression width, and a
		    // point left of it is pushed below zero, so neither one falls on any box.
		    if (xin > rightEdge) {
		    	xin += root.getWidth();
		    } else if (xin < leftEdge) {
		    	xin -= root.getWidth();
		    } else if (cc > 0) {
				// can't be before first line
		    	if (cc <= breaks.size()) {
				    // Inside the line, x is shifted back to the unbroken position. A negative
				    // break adds its absolute value; a positive one adds the break position minus
				    // the indent drawn in front of the line.
				    if (ll.intValue() < 0) {
				    	xin -= ll.intValue();
				    } else {
				    	xin += (ll.intValue() - indent);
				    }			    
				} else {
				    xin += root.getWidth();
				}
		    }
		}
	
		// The line index returned is always kept within 0..breaks.size().
		if (cc < 0) cc = 0;
		else if (cc > breaks.size()) cc = breaks.size();
		
		int [] out = { xin, yin, cc };
		return out;
    }


    /**
     * directRedraw - perform redraw actions immediately
	 * rather than waiting for the next paint event
     */
    public void directRedraw() {
		redraw();
    }


    /** paint the image of this equation */
    public void paint(Graphics g) {
	if (my_face != null) {
		checkCanvasOffsets();
		// The image is drawn inside the padding. postPaint runs even when there is no face yet.
		g.drawImage(my_face,padding + canvas_xoff,padding + canvas_yoff, handler.getImageObserver());
	}
	postPaint(g);
	
    	if (mh != null && mh.hasMessages()) {
    	    // Queued messages are started only after the expression is on screen.
    	    mh.startIfNecessary();
    	}
    }


    /** perform the actual re- rendering of this equation */
    public void redraw() {
		// do the layouts
		try { root.layout(); }catch(Exception e) { 
		    System.out.println("layout errors -- rendering failed");
		    // A failed layout is logged and painting still goes ahead with whatever sizes the
		    // boxes have.
		    e.printStackTrace();
		}
		
		verifyFaceSize();
		if (my_face == null) return;
		// paint on the image
		my_graphics = my_face.getGraphics();
		// Attribute key 17 is the one initBG writes. The face is cleared to that color before
		// painting.
		my_graphics.setColor(root.resolveColor((short) 17));
	
		my_graphics.fillRect(0,0,my_face.getWidth(handler.getComponent()),my_face.getHeight(handler.getComponent()));
		my_graphics.setColor(Color.black);
		
		if (generatingImage) {
		    // Only offscreen images are translated here. On screen, paint applies the offsets
		    // through checkCanvasOffsets instead.
		    checkGraphicsOffsets(my_graphics);
		}
	
		// clear break data
		offsetx = 0;
		offsety = 0;
		breaks.removeAllElements();
	
		// final paint
		try { root.paint(my_graphics,0,0); } 
		catch(Exception e) {
		    System.out.println("graphics error painting equation");
		}
	
		if (getParent() instanceof ScrollPane && !generatingImage) {
		    // Lets an enclosing ScrollPane pick up the new preferred size.
		    getParent().doLayout();
		}
	
		// A new face is blank, so the whole paint sequence is repeated on it.
		if (adjustBrokenFaceSize()) {
			// face was resized; paint again on the new image
			my_graphics.dispose();
			my_graphics = my_face.getGraphics();
			my_graphics.setColor(root.resolveColor((short) 17));
		
			my_graphics.fillRect(0,0,my_face.getWidth(handler.getComponent()),my_face.getHeight(handler.getComponent()));
			my_graphics.setColor(Color.black);
			
			if (generatingImage) {
			    checkGraphicsOffsets(my_graphics);
			}
		
			// clear break data
			offsetx = 0;
			offsety = 0;
			breaks.removeAllElements();
		
			// final paint
			try { root.paint(my_graphics,0,0); } 
			catch(Exception e) {
			    System.out.println("graphics error painting equation");
			}
		}
		my_graphics.dispose();
    }


    /** configure canvas offsets based on viewport size */
    private void checkCanvasOffsets() {
		if (align.equals("center") || align.equals("middle")) {
		    canvas_xoff = (getSize().width-2*padding-my_face.getWidth(handler.getComponent()))/2;
		    if (canvas_xoff < 0) canvas_xoff = 0;
		} else if (align.equals("right")) {
		    canvas_xoff = getSize().width-padding-my_face.getWidth(handler.getComponent());
		} else {
		    canvas_xoff = leftMargin;
		}
		
		if (valign.equals("baseline")) {
		    // Places the baseline at the vertical middle of the canvas.
		    canvas_yoff = getSize().height/2-root.getAscent();
		} else if (valign.equals("edit")) {
		    // baseline position derived from the point size, kept within 14..55
		    int bl = (int)(1.2*pts[0]);
		    if (bl < 14) bl = 14;
		    if (bl > 55) bl = 55;
		    canvas_yoff = (bl>root.getAscent())
		    ?(bl-root.getAscent()+1):1;
		} else if (valign.equals("center") || valign.equals("middle")) {
		    canvas_yoff = (getSize().height-2*padding-my_face.getHeight(handler.getComponent()))/2;
		} else if (valign.equals("top")) {
		    canvas_yoff = 0;
		} else if (valign.equals("bottom")) {
		    canvas_yoff = getSize().height-padding-my_face.getHeight(handler.getComponent());
		} else {
		    // Any other valign is read as a pixel offset, and text that is not a number gives 0.
		    int pixelAscent;
		    try {
		    	pixelAscent = Integer.parseInt(valign);
		    } catch (NumberFormatException nfe) {
		    	pixelAscent = 0;
		    }
		    canvas_yoff = pixelAscent;
		}
    }


    /** configure canvas offsets for drawing into an offscreen image */
    private void checkGraphicsOffsets(Graphics graphics) {
		// This only runs for offscreen images. Outside fixed size, the offset is just the padding
		// on both axes.
		int xo = padding, yo = padding;
	
		if (fixed_size) {
		    if (align.equals("center") || align.equals("middle")) {
			int t = (preferredWidth-getPreferredWidth())/2;
				if (t < 0) t = 0;
				xo += t;
		    } else if (align.equals("right")) {
		    	// Right and bottom alignment replace the padding start rather than add to it.
		    	xo = preferredWidth+padding-getPreferredWidth();
		    } else {
		    	xo += leftMargin;
		    }
	    
		    if (valign.equals("baseline")) {
		    	yo += preferredHeight/2-root.getAscent()-padding;
		    } else if (valign.equals("center") || valign.equals("middle")) {
		    	yo += (preferredHeight-getPreferredHeight())/2;
		    } else if (valign.equals("bottom")) {
		    	yo = preferredHeight+padding-getPreferredHeight();
		    } else {
		    	int pixelAscent;
		    	try {
					pixelAscent = Integer.parseInt(valign);
		    	} catch (NumberFormatException nfe) {
					pixelAscent = 0;
		    	}
		    	yo += pixelAscent;
		    }
		}
		graphics.translate(xo,yo);
    }


    /**
     * verifyFaceSize-- check to see if face size is the correct
     * size for the equation. If it is not, make a new image face
     * of the correct size
     */
    private void verifyFaceSize() {
	int ww = 0, hh = 0;

	    try {
	    // if equation is fixed size, then face must be that size
	    if (fixed_size) {
		ww = preferredWidth;
		hh = preferredHeight;

		// also, if not rendering an image, set display canvas to new size
		// (after subtracting out padding)
		// preferredWidth and Height are rendering window
		if (!generatingImage) {
		    // On screen, the canvas takes the full fixed size while the face leaves out the
		    // padding on both sides. An offscreen image keeps the full fixed size.
		    ww -= 2*padding;
		    hh -= 2*padding;
		    setSize(preferredWidth, preferredHeight);
		}
	    }
	    // if equation is not fixed size, default face to pertinent minimum size
	    else {
		ww = getPreferredWidth();
		hh = getPreferredHeight();
			}
	    // createImage needs positive dimensions, so an empty expression still gets a 1x1 face.
	    if (ww <= 0)
		ww = 1;
	    if (hh <= 0)
		hh = 1;
	    // An image is only created when the size changed, so repeated redraws reuse the same face.
	    if (my_face == null ||
			my_face.getWidth(handler.getComponent()) != ww || my_face.getHeight(handler.getComponent()) != hh) {
		my_face = handler.getComponent().createImage(ww,hh);
	    }
	}catch (Exception e){System.out.println("error verifying equation image size");}
    }


    /**
     * adjustBrokenFaceSize-- this method is used only where
     * the equation is not of fixed size. Then set face to preferred
     * size, even when that size is less than actual largest line length
     *
     * returns true iff face size was adjusted
     */
    private boolean adjustBrokenFaceSize() {
		// Called after painting, because the line breaks recorded by that pass change the
		// preferred size.
		int ww = 0, hh = 0, lineWidth=0;
		
		try {
		    // if equation is fixed size, face must already be of corrected
		    // size
		    if (fixed_size)
			return false;
		    
		    // default face to pertinent minimum size
		    ww = getPreferredWidth();
		    hh = getPreferredHeight();
		    
		    if (ww <= 0)
		    	ww = 1;
		    
		    if (hh <= 0)
		    	hh = 1;
		    
		    if (my_face == null ||
		    	my_face.getWidth(handler.getComponent()) != ww || my_face.getHeight(handler.getComponent()) != hh) {
		    	my_face = handler.getComponent().createImage(ww,hh);
		    	return true;
		    }
		}catch (Exception e) {
			System.out.println("error adjusting equation size for linewrapping");
		}
		return false;
    }


    /** override in extensions to draw on top of the expression image face */
    public void postPaint(Graphics my_graphics) {
	}


    /**
     * getFace() provides access to the rendered image of the equation
     */
    public Image getFace() {
	return my_face;
    }
 
  /**
  * render an offscreen image of the equation with the given settings;
  * the original settings are restored afterwards
  * @param	pointsize	desired pointsize
  * @param	dpi		desired DPI
  * @param	foregroundcolor	desired foreground
  * @param	backgroundcolor desired background
  * @param	leftmargin	desired offset in x direction
  * @param	overflowmarkers	true if left & right arrows are wanted
  * @param	halignment	left, middle, right	
  * @param	valignment	top, edit, middle, bottom, baseline
  * @param	border		border size
  * @param	breakwidth	max line width
  * @param	width		max image width
  * @param	height		max image height
  * @return			the image drawn to specs
  */
  public Image getEquationImage(int pointsize, int dpi, String foregroundcolor, String backgroundcolor,
      int leftmargin, boolean overflowmarkers, String halignment, String valignment, int border, int breakwidth,
			    int width, int height) {
		// copy original values from applet
		int origPtsize = pts[0];

		// set attribute values from passed parameters
		if (dpi == 0) 	setPointSize(BoxUtilities.screenToInternalDPI(pointsize));
		else 		setPointSize((int)(pointsize*dpi/72.0+.5));

		String origBackground = root.attributeEnvironment.getAttribute((short) 17);
		Color bgc = ColorDictionary.resolveColor(backgroundcolor);
		if (bgc == null) bgc = Color.white;
		initBG(bgc);

		String origForeground = root.attributeEnvironment.getAttribute((short) 4);
		Color fgc = ColorDictionary.resolveColor(foregroundcolor);
		if (fgc == null) fgc = Color.black;
		initFG(fgc);

	int origPadding = padding;
	// The padding must be set before the break width is applied below, because setSize uses it.
	setPadding(border);

	int origLeftMargin = leftMargin;
	setLeftMargin(leftmargin);
	
	boolean origOverflow = overflowMarkers;
	setOverflow(overflowmarkers);
	
	String origAlign = align;
	setAlign(halignment);
	
	String origValign = valign;
	setVAlign(valignment);
	
	boolean origFixsize = fixed_size;
	boolean origLinebreak = linebreak;
	
	int origWidth = handler.getSize().width;
	int origHeight = handler.getSize().height;
	
	// A 0 for width or height means the image follows the natural size of the expression.
	if (width == 0 || height == 0) fixed_size = false;
	else 			fixSize(width, height);
	
	if (breakwidth != 0) {
		// The canvas width is chosen so that getDisplayWidth, which is width minus twice the
		// padding, equals breakwidth.
		setSize(breakwidth+2*padding, 100);
		setLinebreak(true);
		setVAlign("top");
		setAlign("left");
	}
	else setLinebreak(false);

	// do rendering
	generatingImage = true;
	redraw();
	// This flag has to be on during redraw: it selects the offscreen translation, skips the
	// on-screen resize, and skips the ScrollPane relayout.
	generatingImage = false;
	Image face = getFace();
	
	// restore values from original markup
	setPointSize(origPtsize);
	// The saved attribute strings are written back directly rather than resolved to colors again.
	root.attributeEnvironment.setAttribute((short) 17, origBackground);
	root.attributeEnvironment.setAttribute((short) 4, origForeground);
	setPadding(origPadding);
	setLeftMargin(origLeftMargin);
	setOverflow(origOverflow);
	setAlign(origAlign);
	setVAlign(origValign);
	fixed_size = origFixsize;
	linebreak = origLinebreak;
	setSize(origWidth, origHeight);	
	// Dropping the face forces verifyFaceSize to create a new image, so the next redraw does not
	// paint over the image being returned.
	my_face = null;
	redraw();
	
	return face;
    }


    /** register all MAction elements of the expression */
    public void registerActions() {
        recursiveRegisterActions(root);
    }

    private void recursiveRegisterActions(Box b) {
        // Every MAction is registered, including those in children that are not displayed. The
        // handler is created on first use.
        int size = b.children.size();
        if (b instanceof MAction) {
            if (ah == null) {
                ah = new ActionHandler(this);
            }
            ah.registerAction((MAction)b);
        }
        for (int i=0; i<size; i++) {
            Box child = b.getChild(i);
            recursiveRegisterActions(child);
        }
    }


    /**
     * register messages for MActions
     */
    public void registerMessage(Message m) {
		// The message handler is created on first use.
		if (mh == null) {
		    mh = new MessageHandler(this);
		}
		mh.registerMessage(m);
    }


    /** remove all messages and actions */
    public void resetMessagesAndActions() {
        if (mh != null) {
            mh.dispose();
            mh = null;
        }
        if (ah != null) {
            ah.reset();
        } else {
            ah = new ActionHandler(this);
        }
    }


    /** alignment of displayed equation */
    public String getAlign() {
        return align;
    }
    public void setAlign(String str) {
        align = str;
    }


    /** vertical alignment of displayed equation */
    public String getVAlign() {
        return valign;
    }
    public void setVAlign(String str) {
        valign = str;
    }


    /** x position of the left of the displayed expression */
    public int getLeftMargin() {
        return leftMargin;
    }
    public void setLeftMargin(int lm) {
        leftMargin = lm;
    }


    /** minimum spacing between image edge and bounding box */
    public int getPadding() {
        return padding;
    }
    public void setPadding(int pd) {
        padding = pd;
    }


    /** equation in the free breaking mode */
    public void setLinebreak(boolean b) {
        linebreak = b;
    }


    /** the user has allowed cutting of this applet's contents */
    public void setAllowCut(boolean b) {
        allow_cut = b;
    }


    /** arrows at margins for continued selection */
    public void setOverflow(boolean b) {
        overflowMarkers = b;
    }

    
    /** font size (pointsize) */
    public int getPointSize() {
    	return pts[0];
    }
    public void setPointSize(int point) {
    	FontBroker.setPointSizes(point, pts);
    	// Metrics are cached under a key such as "TimesRoman-p12-s0" and only measured on a miss.
    	String key = "TimesRoman-p" + point + "-s" + 0;
    	FontMetrics fm = FontBroker.getFontMetrics(key);
    
    	if (fm == null) {
		    Font f = new Font("TimesRoman", Font.PLAIN, point);
		    fm = getHandler().getComponent().getFontMetrics(f);
		    FontBroker.registerFontMetrics(key, fm);
    	}
    	// For example, an M width of 10 gives an indent of 13.
    	indent = (int) (1.3*FontBroker.getMWidth(fm));
    }


    /** override Object.getPreferredSize to return minimum bounding box */
    public Dimension getPreferredSize() {
		Dimension d = getMinimumSize();
		// Outside fixed size, the left margin is reserved on both sides.
		if (fixed_size) return d;
		else return new Dimension(d.width+2*leftMargin, d.height);
    }


    /**
     * set the display size used when the equation is of fixed size
     */
    public void setPreferredSize(int ww, int hh) {
	preferredWidth = ww;
	preferredHeight = hh;
    }

	public int getDisplayWidth() {
		return getSize().width-2*padding;
    }

	/** override Object.getMinimumSize */
    public Dimension getMinimumSize() {
		if (fixed_size) 
			return new Dimension(preferredWidth, preferredHeight);
		else 
			return new Dimension(getPreferredWidth(), getPreferredHeight());
    }


    /** override Component.getPreferredAscent */
    public int getPreferredAscent() {
	    if (valign.equals("baseline")) {
			// return the larger of ascent and descent + padding
	    	int max = root.getAscent() > root.getDescent() ? root.getAscent() : root.getDescent();
			return ((int)(1.0*max)) + padding;
		}
		else return root.getAscent() + padding;
    }


    /** return the natural height */
    public int getPreferredHeight() {
	    if (breaks.size() == 0) {
			// single line
			if (valign.equals("baseline")) {
			    int max = root.getAscent() > root.getDescent() ? root.getAscent() : root.getDescent();
			    // In baseline mode the baseline sits at the vertical middle (see canvas_yoff), so
			    // the height is twice the larger of ascent and descent.
			    return 2*(max + padding);
			}
			else return root.getHeight() + 2*padding;
	    }
	    else {
			// multi line
			int h = root.getHeight();    
			// Lines are stacked with a 5 pixel gap between them, and there is no gap after the
			// last line. For example, a root height of 20 with 2 breaks gives 25 * 3 - 5 = 70.
			h = (h + 5)*(breaks.size()+1) - 5;
			// Inside a ScrollPane, the vertical canvas offset is added so that the scroll area
			// covers the shifted image.
			if (generatingImage || !(getParent() instanceof ScrollPane)) 
				return h + 2*padding;
			else return h + 2*padding + canvas_yoff;
	    }
	}


    /** return natural width (width of the widest line) */
    public int getPreferredWidth() {
		// Each entry ends a line. The width of a line is the distance from the previous break,
		// plus the indent when that previous break is positive.
		if (breaks.size() > 0) {
		    Integer ll = null, rr = null;     // left, right
		    int leftEdge = 0, rightEdge = 0;
		    int max = 0;
			int lineWidth = 0;

		    for (Enumeration e = breaks.elements(); e.hasMoreElements();) {
		    	rr = (Integer) e.nextElement();
		    	rightEdge = Math.abs(rr.intValue());
				
		    	leftEdge = ll == null ? 0 : Math.abs(ll.intValue());
		    	lineWidth = rightEdge - leftEdge;

		    	if (ll != null && ll.intValue() > 0) lineWidth += indent;
		
		    	if (lineWidth > max) max = lineWidth;
		    	ll = rr;
		    }
		    
			// The last line runs from the final break to the full root width. For example, with a
			// width of 300, breaks [120, -220] and an indent of 15, the lines are 120, 115 and 80,
			// so the result is 125 plus twice the padding.
			lineWidth = root.getWidth() - Math.abs(ll.intValue());
		    if (ll.intValue() > 0) lineWidth += indent;
		    
		    if (lineWidth > max) max = lineWidth;
	    
		    // A 5 pixel margin is added to the widest line.
		    max += 5;
		    
		    return max + 2*padding;
		}
		else {
		    return root.getWidth() + 2*padding;
		}
    }
    

    /** true iff changes have been made in an expression tree since last
    getMarkup operation */
    public boolean isTainted() {
	return tainted;
    }


    /** mutator for taint bit */
    public void setTainted(boolean t) {
        if (root == null) return;
	// The content tree is only discarded on the false-to-true transition. Setting taint again
	// while it is already on keeps the current tree. Without a root, the call does nothing.
	if (!tainted && t) {
	    // taint bit is being turned on, so tree must be recomputed
	    // therefore, delete any old content tree to avoid taking up space
	    BoxUtilities.resetContentPeers(root);
	    markupRoot = new ContentBox(this);
	    root.cpeer = markupRoot;
	    markupRoot.ppeer = root;
	}
	tainted = t;
    }


    /** generate MathML markup */
    public String getFormattedMathML(int markupType, int formatLevel, boolean namespaceAttr,
            String namespacePrefix, int characterType, boolean selectionOnly) {
        StringBuffer sb = new StringBuffer();
        OutputHandler oh = new OutputHandler(sb);
        
        Box top;
        // An EEquation keeps its content under a single first child of root, so output starts
        // there.
        if (this instanceof EEquation) {
            top = root.getChild(0);
        } else {
            top = root;
        }

        // an empty expression (no children, or only a template)
        // is written out as an empty <math> element
        if (top.getNumChildren() == 0 || (top.getNumChildren() == 1 && top.getChild(0) instanceof Template)) {
            // An empty expression, which includes one holding only a template, prints a bare math
            // element. With selectionOnly it prints nothing at all.
            if (!selectionOnly) {
                if (markupType == CONTENT) {
                    oh.println("<math>");
                    oh.println("</math>");
                } else {
                    oh.println("<math>");
                    oh.println("  <mrow>");
                    oh.println("  </mrow>");
                    oh.println("</math>");
                }
            }
        } else {
            if(markupType == CONTENT || markupType == NORMALIZED_PRESENTATION) {
                Box tmpSafeRoot = null, tmpTmpRoot = null; 
                Vector oldBreaks = new Vector();
                try {
				    // do this in a safe way by saving old root / breaks and restoring them
					// then copy the original instead and normalize the copy,
					// so the original is never touched
				    tmpSafeRoot = root;
				    tmpTmpRoot = root.getCopy();
				    oldBreaks = (Vector)breaks.clone();
				    // setRoot also resets messages and actions, so every content or normalized
				    // call clears them. Restoring attaches a new ContentBox rather than the
				    // previous one.
				    setRoot(tmpTmpRoot, new ContentBox(this));
				    initBG(Color.white);
				    initFG(Color.black);
				    root.layout();
				    Normalizer.normalize(root);
				    if (markupType == CONTENT) {
					P2CConverter pcc = new P2CConverter();
					P2CConverter.convert(root, markupRoot);
				    }
				    // don't ever call paint on the copy here
				
                } catch (TNormalizationException e) {
                    /* Set back the original in case of errors. */
                    setRoot(tmpSafeRoot, new ContentBox(this));
                    // For normalized presentation, a normalization failure falls through and
                    // prints the original, unnormalized tree. Only content markup returns the
                    // error text.
                    breaks = oldBreaks;
                    if (markupType == CONTENT) {
                        return "couldn't convert to content markup";
                    }
                } catch (P2CConverterException e) {
                    /* Set back the original in case of errors. */
		          setRoot(tmpSafeRoot, new ContentBox(this));
                    breaks = oldBreaks;
                    e.printStackTrace();
                    return "couldn't convert to content markup";
                }
			    if (markupType == CONTENT) {
		            	root.printSelected("", oh, selectionOnly,
		                               namespaceAttr, namespacePrefix, true, characterType);
			    } else {
					root.printSelected("", oh, selectionOnly,
		                               namespaceAttr, namespacePrefix, false, characterType);
			    }
				// reset the original root and breaks
				setRoot(tmpSafeRoot, new ContentBox(this));
				breaks = oldBreaks;
            } else if (markupType == PRESENTATION) {
                root.printSelected("", oh, selectionOnly,
		                               namespaceAttr, namespacePrefix, false, characterType);
            } else {
                // mixed markup
                root.printSelected("", oh, selectionOnly, namespaceAttr,
                                   namespacePrefix, true, characterType);
            }

        }

        // apply the requested output format
        if(formatLevel == PACKED) {
            // PRETTY_PRINT matches none of these branches and returns the buffer unchanged.
            sb = stripWhiteSpace(sb, false);
        } else if(formatLevel == PACKED_AND_ESCAPED) {
            sb = escapeHTML(sb);
        } else if(formatLevel == PACKED_AND_WRAPPED) {
            sb = stripWhiteSpace(sb, true);
        }

        return sb.toString();
    }

    /** url_encode a stringbuffer. */
    private StringBuffer escapeHTML(StringBuffer sb) {

        StringBuffer out = new StringBuffer();

        boolean stripws = false;
        boolean inMtext = false;

        for(int i=0; i<sb.length(); i++) {

            // An mtext opening or closing tag is tracked so that whitespace inside text is kept.
            if(sb.charAt(i) == '<') {
                stripws = false;
                // ignore this if in <mtext>
                if( sb.toString().substring(i, i+7).equals("<mtext>") ) {
                    inMtext = true;
                } else if( sb.toString().substring(i, i+8).equals("</mtext>") ) {
                    inMtext = false;
                }
            }

            if(sb.charAt(i) == '>') {
                if( inMtext == true ) {
                    // whitespace is handled normally within mtext's
                } else {
                    // Outside mtext, whitespace after a tag is dropped until the next '<'.
                    stripws = true;
                }
            }

            // Reserved characters are percent-encoded, inside mtext as well. For example, "<mi> x
            // </mi>" becomes "%3Cmi%3Ex%3C/mi%3E".
            if(sb.charAt(i) == '+') {
                out.append( "%2B" );
            } else if(sb.charAt(i) == '&') {
                out.append( "%26" );
            } else if(sb.charAt(i) == '?') {
                out.append( "%3F" );
            } else if(sb.charAt(i) == '=') {
                out.append( "%3D" );
            } else if(sb.charAt(i) == '<') {
                out.append( "%3C" );
            } else if(sb.charAt(i) == '>') {
                out.append( "%3E" );
            } else {
                if( (!Character.isWhitespace(sb.charAt(i))) || 
                    (!stripws) ) {
                    // Only the space character is encoded. Other kept whitespace is copied as it
                    // is.
                    if(sb.charAt(i) == ' ') {
                        out.append( "%20" );
                    } else {
                        out.append( sb.charAt(i) );
                    }
                }
            }

        }

        return out;

    }


    public static String unescapeMathML(String escapedMML) {
        // Only text starting with an escaped '<' is unescaped, so raw markup passes through
        // unchanged.
        if (escapedMML != null && escapedMML.startsWith("&lt;")) {
            return unescapeSpecialChars(escapedMML);
        }
        return escapedMML;
    }


    /** unescape a mathml markup expression. */
    public static String unescapeSpecialChars(String in) {
        StringBuffer sbout = new StringBuffer();
        int i;

        // The loop stops 4 characters short of the end, and the tail is handled after it. For
        // example, "&lt;mi&gt;" becomes "<mi>", with the final "&gt;" taken from the tail.
        for (i = 0; i < in.length() - 4; i++) {
            if (in.substring(i, i+4).equals("&lt;")) {
                sbout.append('<');
                // The index is advanced by the entity length minus 1, because the loop adds one
                // more.
                i += (4-1);
            } else if (in.substring(i, i+4).equals("&gt;")) {
                sbout.append('>');
                i += (4-1);
            } else if (i+4 < in.length() && in.substring(i, i+5).equals("&amp;")) {
                sbout.append('&');
                i += (5-1);
            } else if (i+5 < in.length() && in.substring(i, i+6).equals("&apos;")) {
                sbout.append('\'');
                i += (6-1);
            } else {
                sbout.append(in.charAt(i));
            }
        }

        // In the tail, only an exact "&lt;" or "&gt;" is converted; anything else is copied as it
        // is.
        String endst = in.substring(i);
        if (endst.equals("&lt;")) {
            sbout.append('<');
        } else if (endst.equals("&gt;")) {
            sbout.append('>');
        } else {
            sbout.append(endst);
        }

        return sbout.toString();
    }

    /** packs this stringbuffer in the following ways:
     * - removes whitespace after > and before < markers
     * - collapses other whitespace runs into a single space
     *
     * With linewrap, a line break is inserted after a > once
     * the line holds more than 70 characters */
    private StringBuffer stripWhiteSpace(StringBuffer sb, boolean linewrap) {

        StringBuffer out = new StringBuffer();
        boolean stripws = false;
        boolean intext = false;
        boolean insertBreak = false;
        int charsInLine = 0;

        for(int i=0; i<sb.length(); i++) {

            // A pending break is written before the next character, which places the newline right
            // after the '>' and the whitespace skipped behind it.
            if (insertBreak) {
                out.append('\n');
                charsInLine = 0;
                insertBreak = false;
            }

            if(sb.charAt(i) == '<') {
                stripws = false;
                // strip whitespace before the <
                // so there is no whitespace between
                // markers
                int k;
                // Trailing whitespace is trimmed back to the last non-space character, but a
                // newline stops the trim so that inserted line breaks survive.
                for (k=out.length(); k>0; k--) {
                    if (Character.isWhitespace(out.charAt(k-1)) &&
                            out.charAt(k-1) != '\n') continue;
                    else break;
                }
                out = new StringBuffer(out.toString().substring(0,k));
            }

            if(sb.charAt(i) == '>') {
                stripws = true;
                // The length check is made before the '>' is written. The '>' itself is not
                // counted in charsInLine.
                if (linewrap && charsInLine > 70) {   
                    // we could have a line break after wrapping
                    insertBreak = true;
                }

                out.append('>');

                // get rid of whitespace after any >
                for(int k=i+1; k<sb.length(); k++) {
                    if( Character.isWhitespace(sb.charAt(k)) ) {
                        i++;
			    } else {
				break;
			    }
                }

                continue;
            }

            // Between a '>' and the next '<', any whitespace run collapses to one space. Before
            // the first tag, whitespace is copied until a '<' trims it.
            if( (Character.isWhitespace(sb.charAt(i))) &&
                    (stripws) ) {
                out.append(" "); charsInLine++;
                // get rid of whitespace after a space character
                for(int k=i+1; k<sb.length(); k++) {
                    if( Character.isWhitespace(sb.charAt(k)) ) {
                        i++;
			    }
			    else {
				break;
			    }
                }
            } else {
                out.append( sb.charAt(i) );
                charsInLine++;
            }

        }	// end for i
        return out;
    }


    /*****************************************************************************************
     * Following are all methods for the Document interface that Equation implements 
     *****************************************************************************************/
    
    public Node appendChild(Node newChild) throws DOMException {
    	// The exact class name is compared, so subclasses of Box are rejected. Only a plain Box
    	// tagged math, such as createElement("math") makes, is accepted.
    	if ((newChild != null) && 
    			newChild.getClass().getName().equals("welmefen.schema.Box") &&
    			((Box)newChild).getTagName().equals("math")) {
			if (newChild.getOwnerDocument() == null) {
    			((Box)newChild).setOwnerDocument(this);
    		} else if (newChild.getOwnerDocument() != this) {
    		    // parameter and self not using same Document
    		    message = "Atempting to append a node created from another document";
    		    throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, message);
    		}
    		// A copy is stored and returned, so later changes to the node passed in do not reach
    		// this document.
    		Box newRoot = ((Box)newChild).getCopy();

	    	// set ownerDocument to this in all descendants of newRoot
	    	newRoot.setAllOwner(this);
	    	// use set method to properly connect newRoot and
	    	// its content counterpart with Equation
	    	setRoot(newRoot, new ContentBox(this));
	    	// restore coloring information
	    	initBG();
	    	initFG();	    	
	    	
	    	// An EEquation always ends up with exactly one mrow under root. Existing children are
	    	// moved into it in their original order, which is why the loop runs backwards and
	    	// inserts at 0.
	    	if (this instanceof EEquation) {
	    		if (root.getNumChildren() > 0) {
	    			if (root.getNumChildren() > 1 || 
	    					(root.getNumChildren() == 1 && 
	    					!root.getChild(0).getClass().getName().equals("welmefen.schema.MRow"))) {
		    			// if root has more than one child,
		    			// or if root has one child and that
		    			// child is not an mrow,
		    			// 
		    			// then an mrow should be inserted right 
		    			// under root and everything should
		    			// be moved under it
	    				Box mrowBox = new MRow(root);
	    				for (int i=root.children.size()-1; i>=0; i--) {
	    					mrowBox.insertChildAt(root.getChild(i), 0);
	    					root.removeChildAt(i);
	    				}
	    				root.addChild(mrowBox);
	    			}
	    			Normalizer.insertWrappers(root);
	    			// The cursor goes to the last child of that mrow, or to the mrow itself when
	    			// it is empty.
	    			if (root.getFirstChild().hasChildNodes()) {
	    				// first and only child of root has children
	    				((EEquation)this).getECursor().setBox((Box)root.getFirstChild().getLastChild());
	    				((EEquation)this).setAtTop(false);
	    			} else {
	    				// first and only child of root is empty
	    				((EEquation)this).getECursor().setBox((Box)root.getFirstChild());
	    				((EEquation)this).setAtTop(true);
	    			}
	    			((EEquation)this).getECursor().tunnel();
	    			((EEquation)this).removeAllTemplates();
	    			((EEquation)this).addAllTemplates(newRoot);
    			} else {
	    			// no children to the root
	    			// so insert an empty <mrow>
	    			MRow mrow = new MRow(root);
	    			// A root with no children gets an empty mrow and a fresh cursor.
	    			root.addChild(mrow);
    				Cursor cursor = new Cursor(mrow);
	    			cursor.setEEquation((EEquation)this);
	    			((EEquation)this).setECursor(cursor);
	    			((EEquation)this).setAtTop(true);
	    		}
	    	}
	    	if (browserControl != null)
	    		browserControl.refresh();
	    	return newRoot;
    	} else {
    		// parameter is null or parameter not a <math> 
    	    // node
    		message = "The child must not be null and must be a <math> node";
    		throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, message); 
    	}
    }


    public Node cloneNode(boolean deep) {
        return null;
    }


    public Attr createAttribute(String name) throws DOMException {
    	MathMLDOMAttribute att = new MathMLDOMAttribute(this, name);
    	return att;
    }


    public Attr createAttributeNS(String namespaceURI, String qualifiedName)
        throws DOMException {
    		return null;
    }


    public Comment createComment(String data) {return null;}


    public CDATASection createCDATASection(String data) throws DOMException {
    		return null;
    }


    public DocumentFragment createDocumentFragment() {return null;}


    public Element createElement(String tagName) throws DOMException {
    	Box new_element = null;

		// Tag names are matched without regard to case. "math" yields a plain Box, and any
		// unlisted tag throws NOT_SUPPORTED_ERR.
		tagName = tagName.toLowerCase();
		if (tagName.equals("math"))
		    new_element = new Box();
		else if (tagName.equals("mrow")) {
		    new_element = new MRow();
		} else if (tagName.equals("mi")) {
	    	new_element = new MI();
		} else if (tagName.equals("mn")) {
		    new_element = new MN();
		} else if (tagName.equals("mo")) {
		    new_element = new MO();
		} else if (tagName.equals("maction")) {
		    new_element = new MAction();
		} else if (tagName.equals("menclose")) {
		    new_element = new MEnclose();
		} else if (tagName.equals("merror")) {
		    new_element = new MError();
		} else if (tagName.equals("mfenced")) {
		    new_element = new MFenced();
		} else if (tagName.equals("mfrac")) {
		    new_element = new MFrac();
		} else if (tagName.equals("mmultiscripts")) {
		    new_element = new MMultiscripts();
		} else if (tagName.equals("mover")) {
		    new_element = new MOver();
		} else if (tagName.equals("mpadded")) {
		    new_element = new MPadded();
		} else if (tagName.equals("mphantom")) {
		    new_element = new MPhantom();
		} else if (tagName.equals("mroot")) {
		    new_element = new MRoot();
		} else if (tagName.equals("ms")) {
		    new_element = new MS();
		} else if (tagName.equals("mspace")) {
		    new_element = new MSpace();
		} else if (tagName.equals("msqrt")) {
		    new_element = new MSqrt();
		} else if (tagName.equals("mstyle")) {
		    new_element = new MStyle();
		} else if (tagName.equals("msub")) {
		    new_element = new MSub();
		} else if (tagName.equals("msubsup")) {
		    new_element = new MSubsup();
		} else if (tagName.equals("msup")) {
		    new_element = new MSup();
		} else if (tagName.equals("mtable")) {
		    new_element = new MTable();
		} else if (tagName.equals("mtd")) {
		    new_element = new MTd();
		} else if (tagName.equals("mtext")) {
		    new_element = new MText();
		} else if (tagName.equals("mtr")) {
		    new_element = new MTr();
		} else if (tagName.equals("mlabeledtr")) {
		    new_element = new MLabeledTr();
		} else if (tagName.equals("munder")) {
		    new_element = new MUnder();
		} else if (tagName.equals("munderover")) {
		    new_element = new MUnderover();
		} else {
		    throw new DOMException(DOMException.NOT_SUPPORTED_ERR,"Unknown MathML tag");
		}

		new_element.setOwnerDocument(this);
		return new_element;
    }


    public Element createElementNS(String namespaceURI, String qualifiedName)
        throws DOMException {
    		return null;
    }


    public EntityReference createEntityReference(String name) 
        throws DOMException {
    		return null;
    }


    public ProcessingInstruction createProcessingInstruction (
        String target, String data) throws DOMException {
    			return null;
    }


    public Text createTextNode(String data) {return null;}


    public NamedNodeMap getAttributes() {return null;}


    public NodeList getChildNodes() { 
    	MathMLDOMNodeList dom_children = new MathMLDOMNodeList();
    	// The document has the root as its only child, which is why getFirstChild and getLastChild
    	// both return it.
    	dom_children.addNode(root);
    	return dom_children;
    }


    public DocumentType getDoctype() {
    	return null;
    }


    public Element getDocumentElement() { 
    	return root;
    }


    public Element getElementById(String elementId) {
    	return null;
    }


    public NodeList getElementsByTagName(String tagname) { 	
    	return root.getElementsByTagName(tagname);
    }


    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
    	return null;
    }


    public Node getFirstChild() {
		return root;
    }


    public DOMImplementation getImplementation() { 
		return null;
    }


    public Node getLastChild() {
    	return root;
    }


    public String getLocalName() {
    	return getNodeName();
    }


    public String getNamespaceURI() {
    		return null;
    }


    public Node getNextSibling() {
    	return null;
    }


    public String getNodeName() {
		return "#mathml_document";
    }


    public short getNodeType() {
		return DOCUMENT_NODE;
    }


    public String getNodeValue() throws DOMException {
		return null; 
    }

    
    public void setNodeValue(String nodeValue) throws DOMException {
    	// Document doesn't have a value property
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR,"Document doesn't have a value property");
    }


    public Document getOwnerDocument() {
    	return null;
    }


    public Node getParentNode() {
		return null;
    }


    public String getPrefix() {
		return null;
    }
    public void setPrefix(String prefix) throws DOMException{}


    public Node getPreviousSibling() {
    	return null;
    }


    public boolean hasAttributes() {
    	return false;
    }

    
    public boolean hasChildNodes() {
    	return (root != null);
    }


    public Node importNode(Node importedNode, boolean deep) 
        throws DOMException {
    		return null;
    }


    public Node insertBefore(Node newChild, Node refChild) 
        throws DOMException {
			// A document holds exactly one root, so inserting always fails and only replaceChild
			// can change it.
			throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
			"Cannot insert an additional root node into the document");
    }


    public void normalize() {}


    public Node replaceChild(Node newChild, Node oldChild) 
        throws DOMException {
		if ((newChild != null) && 
				(newChild.getClass().getName().equals("welmefen.schema.Box")) && 
				(((Box)newChild).getTagName().equals("math"))) {
			if (newChild.getOwnerDocument() == null) {
	    		((Box)newChild).setOwnerDocument(this);
			} else if (newChild.getOwnerDocument() != this) {
		    	// parameter and self not using same Document
		    	message = "Atempting to replace with a node created from other document";
		    	throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, message);
				}
			// Only the current root can be replaced. The node returned is the old root, detached
			// from its parent.
			if (oldChild != root) {
				message = "Node to replace is not the root node of this document";
				throw new DOMException(DOMException.NOT_FOUND_ERR, message);
			}
			Box newRoot = ((Box)newChild).getCopy();
	
	    	// set ownerDocument to this in all descendants of newRoot
	    	newRoot.setAllOwner(this);
	    	// use set method to properly connect newRoot and
	    	// its content counterpart with Equation
	    	setRoot(newRoot, new ContentBox(this));
	    	// restore coloring information
	    	initBG();
	    	initFG();
	    	
	    	// This is the same EEquation setup as in appendChild.
	    	if (this instanceof EEquation) {
	    		if (root.getNumChildren() > 0) {
	    			if (root.getNumChildren() > 1 || 
	    					(root.getNumChildren() == 1 && 
	    					!root.getChild(0).getClass().getName().equals("welmefen.schema.MRow"))) {
		    			// if root has more than one child,
		    			// or if root has one child and that
		    			// child is not an mrow,
		    			// 
		    			// then an mrow should be inserted right 
		    			// under root and everything should
		    			// be moved under it
	    				Box mrowBox = new MRow(root);
	    				for (int i=root.children.size()-1; i>=0; i--) {
	    					mrowBox.insertChildAt(root.getChild(i), 0);
	    					root.removeChildAt(i);
	    				}
	    				root.addChild(mrowBox);
	    			}
	    			Normalizer.insertWrappers(root);
	    			if (root.getFirstChild().hasChildNodes()) {
	    				// first and only child of root has children
	    				((EEquation)this).getECursor().setBox((Box)root.getFirstChild().getLastChild());
			    	((EEquation)this).setAtTop(false);
	    			} else {
	    				// first and only child of root is empty
	    				((EEquation)this).getECursor().setBox((Box)root.getFirstChild());
	    				((EEquation)this).setAtTop(true);
	    			}
	    			((EEquation)this).getECursor().tunnel();
	    			((EEquation)this).removeAllTemplates();
	    			((EEquation)this).addAllTemplates(newRoot);
		    	} else {
	    			// no children to the root
	    			// so insert an empty <mrow>
	    			MRow mrow = new MRow(root);
	    			root.addChild(mrow);
    				Cursor cursor = new Cursor(mrow);
	    			cursor.setEEquation((EEquation)this);
	    			((EEquation)this).setECursor(cursor);
	    			((EEquation)this).setAtTop(true);
	    		}
	    	}
	    	if (browserControl != null)
	    		browserControl.refresh();
	    	((Box)oldChild).setParent(null);
	    	return oldChild;
	    } else {
	    	// parameter is null or parameter not a <math> 
	    	// node
	    	message = "Attempting to replace with a null node or the node of the wrong type.\nThe node must be a <math> node.";
	    	throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, message); 
	    }
    }


    public Node removeChild(Node oldChild)  throws DOMException {
    	// Always fails, for the same single-root rule.
    	throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
    			"Can't remove the root node");
    }


    public boolean supports(String feature, String version) {
     return false;
    }


    public boolean isSupported(String feature, String version) {
     return false;
    }


    /** hook for this equation's browser control */
    public void setBrowserControl(BrowserControl control) {
		browserControl = control;
		// control must also be an Applet, or this cast throws ClassCastException.
		applet = (Applet) control;
    }


    /** accessor */
    public BrowserControl getBrowserControl() {
        return browserControl;
    }


    /** allow applet for this equation to be associated with the equation */
    public void setApplet(Applet applet) {
    	this.applet = applet;
    }


    /** lookup an attribute by name */ 
    public static short lookupAttributeKey(String name) {
    	return MathMLDictionary.getAttribute(name);
    }


    /** force equation to fixed size, ww x hh */
    public void fixSize(int ww, int hh) {
		fixed_size = true;
		setPreferredSize(ww, hh);
    }


    /** set as full size */
    public void fullSize() {
    }


    /** obtain the point size for the given script depth */
    public int standardPointsize(int depth) {
		// Depths above 2 use the smallest size. A negative depth scales up by the inverse ratio:
		// with pts 12 and 9, depth -1 gives 12 / 0.75 = 16.
		if (depth > 2) depth = 2;
		if (depth < 0) return (int)(pts[0]*java.lang.Math.pow((pts[1]/(double)(pts[0])),depth));
		else return pts[depth];
    }


    /** two-digit hex string for 0-255 */
    private static String toHexString(int n) {

        String[] digits = { "0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9",
            "a", "b", "c", "d", "e", "f" };
        int d1, d2;

        if (n > 255) n = 255;
        if (n < 0) n = 0;

        // For example, 200 gives digits 12 and 8, which is "c8". Values are first clamped to
        // 0..255.
        d1 = n / 16;
        d2 = n - (d1 * 16);

        return digits[d1] + digits[d2];
    }

    
    public void dispose() {
    	// This only stops messages; the tree and the image are kept.
    	if (mh != null) {
	    	mh.dispose();
	    	mh = null;
    	}
    }
    
    
    public void destroy() {
    	if (root != null) {
	    	root.destroy();
    	}
	    if (markupRoot != null) {
	    	markupRoot.destroy();
    	}
    	// After destroy, root, breaks and pts are null, so any later call that uses them throws.
    	root = null;
    	markupRoot = null;
    	if (ah != null) {
	    	ah.destroy();
    	}
    	ah = null;
    	if (breaks != null && !breaks.isEmpty()) {
	    	breaks.removeAllElements();
    	}
    	breaks = null;
    	pts = null;
    	if (my_face != null) {
	    	my_face.flush();
	    	my_face = null;
    	}
    	if (my_graphics != null) {
	    	my_graphics.dispose();
	    	my_graphics = null;
    	}
    }

    // DOM Level 3 Node methods: not supported, following the unsupported DOM calls above.

    public String getBaseURI() {
        return null;
    }

    public short compareDocumentPosition(Node other) throws DOMException {
        return 0;
    }

    public String getTextContent() throws DOMException {
        return null;
    }

    public void setTextContent(String textContent) throws DOMException {
    }

    public boolean isSameNode(Node other) {
        return this == other;
    }

    public String lookupPrefix(String namespaceURI) {
        return null;
    }

    public boolean isDefaultNamespace(String namespaceURI) {
        return false;
    }

    public String lookupNamespaceURI(String prefix) {
        return null;
    }

    public boolean isEqualNode(Node arg) {
        return false;
    }

    public Object getFeature(String feature, String version) {
        return null;
    }

    public Object setUserData(String key, Object data, UserDataHandler handler) {
        return null;
    }

    public Object getUserData(String key) {
        return null;
    }

    // DOM Level 3 Document methods: not supported.

    public String getInputEncoding() {
        return null;
    }

    public String getXmlEncoding() {
        return null;
    }

    public boolean getXmlStandalone() {
        return false;
    }

    public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
    }

    public String getXmlVersion() {
        return null;
    }

    public void setXmlVersion(String xmlVersion) throws DOMException {
    }

    public boolean getStrictErrorChecking() {
        return false;
    }

    public void setStrictErrorChecking(boolean strictErrorChecking) {
    }

    public String getDocumentURI() {
        return null;
    }

    public void setDocumentURI(String documentURI) {
    }

    public Node adoptNode(Node source) throws DOMException {
        return null;
    }

    public DOMConfiguration getDomConfig() {
        return null;
    }

    public void normalizeDocument() {
    }

    public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException {
        return null;
    }
}
