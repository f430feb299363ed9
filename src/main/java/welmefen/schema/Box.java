package welmefen.schema;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

import welmefen.action.SyntaxInfo;
import welmefen.app.EEquation;
import welmefen.app.Equation;
import welmefen.constants.AttributeConstants;
import welmefen.constants.ColorDictionary;
import welmefen.constants.EntityNames;
import welmefen.constants.FontMapper;
import welmefen.constants.SemanticConstants;
import welmefen.dom.MathMLDOMAttribute;
import welmefen.dom.MathMLDOMNamedNodeMap;
import welmefen.dom.MathMLDOMNodeList;
import welmefen.editor.Template;
import welmefen.fonts.ExtendedChar;
import welmefen.fonts.FontBroker;
import welmefen.util.AttributeLinkList;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;
import welmefen.util.SystemInfo;

/**
 * The base class for the schema object tree - superclass of
 * all of the mathml elements.
 */

public class Box implements Element, AttributeConstants, SemanticConstants {
    /** link list of all the attributes and attribute values for this element */
    public AttributeLinkList attributeList;
    /** the list of inherited attrubutes which act as the environment */
    public AttributeLinkList attributeEnvironment; //the environment list
    /** the map for the NamedNodeMap for this element */
    public MathMLDOMNamedNodeMap attributeMap;

    String message = null;

    /**
     * The type of this object.
     */
    public int type = 1;

    /**
     * The kind of this object.
     */
    public int kind = 0;


    /**
     * Targets for processUnits and convertToUnit. em is the internal unit, ex uses the font
     * x-height, and pt gives whole points.
     */
    protected final static short TO_EM = 0;
    protected final static short TO_EX = 1;
    protected final static short TO_PT = 2;

    /**
     * Pixel width that MTable percentage widths are taken of.
     */
    protected final static int DEFAULT_TABLE_WIDTH = 600;

    Box parent;
    /**
     * Set by getCopy to the box this one was copied from.
     */
    Box backPtr;
    public java.util.Vector children;
    public Equation my_view;
    /** the peer object of a menu header over a content box element - only used in content boxes */
    public Box ppeer = null; //the peer object of a menu header over a content box element - only used in content boxes
    /**
     * The peer box object of a contentBox (not menu header)
     */
    public ContentBox cpeer = null;

    /**
     * Index of this box in its parent's children. insertChildAt, addChild, removeChildAt and
     * setChild keep it in step, and cutSelected, replaceChild and the DOM sibling methods rely on
     * it.
     */
    public int box_id = 0;
    /** string storing any character data from MI, MO, MN, MS excamples */
    public String udata = "";
    /**
     * udata as of the last setData call, used to skip rebuilding an unchanged glyph array.
     */
    private String udata_old = "";
    /** string storing orighnal character data before any conversions ,etc. */
    public String adata = "";

    /** ExtendedChar (an immuatatable object with essental font metrics to display the data string) array of data of the same length as the udata string */
    ExtendedChar[] data = new ExtendedChar[0];

    /**
     * The left coordinate of this Box relative to its parent.
     */
    public int left = 0;
    /**
     * The top coordinate of this Box relative to its parent.
     */
    public int top = 0;
    /**
     * The width of this Box.
     */
    public int width = 0;
    /** the full height of this Box, ascent + descent*/
    public int height = 0;
    /**
     * The ascent of this Box to its baseline.
     */
    public int ascent = 0;
    /**
     * The descent of this Box from its baseine.
     */
    public int descent = 0;
    /**
     * The resolved absolute x coordinate of this Box.
     */
    public int absleft = 0;
    /**
     * The resolved absolute y coordinate of this Box.
     */
    public int abstop = 0;

    int baseleft = 0;
    int basetop = 0;
    /** the depth of this element in the tree. The root box has depth 0 */
    protected int depth = 0;


    /**
     * The font of this Box.
     */
    protected Font fn = null;
    /**
     * The font metrics for thes Box's Font. An alias to avoid re-allocation
     * of same.
     */
    protected FontMetrics fm = null;
    /**
     * The Color to draw the content of this box.
     * This value should /not/ be null during layout or rendering.
     */
    protected Color fgcolor = null;
    /**
     * The Color to draw the background of this box.
     * This field may be null which means this box is transparent, in
     * which case the Color of this Box should be retrieved from an
     * ancestor box.
     */
    protected Color bgcolor = null;
    /**
     * The height of the current font's x-height in pixels. Guaranteed to be
     * set post size().
     */
    protected int xheight = 0;
    /**
     * True when this Box (via its font) renders text italicized, false if
     * not. Guaranteed to be set accurately after size().
     */
    protected boolean italic = false;
    /**
     * The reverse video state of this box. When this box's paint() method is
     * next called, it will render with foreground and background colors
     * swaped so long as this flag is true.
     */
    protected boolean reverse_video = false;
    protected boolean embellished_op = false;  //true if an MOx operartor or an MX operator that has on mo child

    protected boolean is_spacelike = false; //true if spacelike
    /** an integer concept of sematic type - naturally very MathML"d specfic, see SemanticContants*/
    protected int semantic_type = 0; //default is unknown
    protected int semantic_form = 0; //default is unknown
    protected int semantic_prec = 0;
    protected int semantic_fencetype = 0;

    protected SyntaxInfo syntax_info = null; //options for syntax highliting like color, font, size

    /** is this element only one MI, MO, MN or MS element in length */
    protected boolean atomic = true; //is the length one of the MI, MO, MN, MS element
    /** for positioning the break around a certian box and have that box remain intact and whole on the next line */
    public int breakLookAhead = 0;

    /** can be set by the setEscapeSpecial(boolean) method to override the use of some characters */
    protected boolean escapeSpecial = false;

    /**
     * When true the current element has no end tag or ones that we could not find
     */
    protected boolean emptyTag = false;

    //------------development aids------------------
    int debug = 0; // debug output level
    PrintStream o = System.out;
    //----------------------------------------------

    /**
     * constructor used when only the view object is known
     * @param view the Equation object that is managing this Box
     */
    public Box(Equation view){
        children = new java.util.Vector();
        my_view = view;
        parent = null;
        makeAttributeList();
        this.type = 68;
    }

    /**
     * constructor used in all in branch cases so that there the parent and view
     * is known
     * @param myparent Box parent of current Box being created
     */
    public Box(Box myparent) {
        // The new box takes its parent's view but is not added to the parent's children; callers
        // still call addChild or insertChildAt.
        children = new java.util.Vector();
        parent = myparent;
        my_view = myparent.my_view;
        makeAttributeList();
        this.type = 68;
     }

    /**
     * consturcor used only for the root element of the schema bject tree
     */
    public Box() {
        // my_view stays null until setOwnerDocument or setAllOwner sets it.
        children = new java.util.Vector();
        parent = null;
        makeAttributeList();
        this.type = 68;
    }

    /**
     * get the child at this position in the array
     * @param pos int position in the array
     * @return Box child at position requested or NULL if no child group or out of bounds
     */
    public final Box getChild(int pos) { //our children as an array(vector) of Boxes
        // An out-of-range position returns null instead of throwing.
        try {
            return (Box)children.elementAt(pos);
        }
        catch (Exception e) {
            return null;
        }
    }

    public Box getDisplayChild(int n) {
        return getChild(n);
    }

    /**
     * insert this box into the vector/array and update the id of all children
     * after this
     * @param child Box to insert in array
     * @param pos int position to insert Box at
     */
    public void insertChildAt(Box child, int pos) {
        // box_id must always equal the child's index in children, so every sibling after pos moves
        // up by one. Inserting at 1 in [a, b, c] gives b id 2 and c id 3.
        child.setParent(this);
        child.box_id = pos;

        children.insertElementAt(child, pos);

        for (int i=pos+1; i<children.size(); i++)
            getChild(i).box_id = i;
    }

    /**
     * add a box as a child at the next position in the array
     * @param child Box to append to array
     */
    public void addChild(Box child) {
        // The new id is the size before appending: 3 for a fourth child.
        child.setParent(this);
        child.box_id = children.size();

        children.addElement(child);
    }

    /**
     * remove the child at the given position and renumber the children after it
     * @param pos int position of the child to remove
     * @return Box the removed child or NULL if none
     */
    public Box removeChildAt(int pos) {
        // Returns null on an empty list. The ids after pos move down by one. An out-of-range pos
        // on a non-empty list prints the exception and returns null.
        Box child = null;

        try {
            if (children.size() <= 0)
                return null;

            child = getChild(pos);
            children.removeElementAt(pos);

            for (int i=pos; i<children.size(); i++)
                getChild(i).box_id = i;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return child;
    }

    /**
     * remove the child at the end of the children group
     * @return Box last child if any or NULL if none
     */
    public Box removeChild() {//from the end only
        // On an empty list this passes -1, which removeChildAt turns into null.
        return removeChildAt(children.size()-1);
    }

    /**
     * Puts b at index i and returns the box it replaced, or null on an empty list. The replaced
     * box keeps its parent reference.
     */
    public Box setChild(Box b, int i) {
        Box child = null;

        try {
            if (children.size() <= 0)
                return null;

            child = (Box)children.elementAt(i);
            children.setElementAt(b, i);
            b.setParent(this);
            b.box_id = i;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return child;
    }

    private void moveTail(Box source, int pos, Box target) {
        java.util.Vector bxs = new java.util.Vector(); //save for the reverse copy
        Box tmp = null;

        int source_size = source.getNumChildren();

        for (int i=pos; i<source_size; i++) {
            tmp = source.removeChild();
            tmp.setParent(target);
            bxs.addElement(tmp);
        }

        for (int i=bxs.size()-1; i>=0; i--) {
            target.addChild((Box)bxs.elementAt(i));
         }
    }

    public Box getBackPtr() {
        return backPtr;
    }

    /**
     * get a copy of this box element - used in row to row copying and cutting
     * @see Box#copySelected
     * @see Box#cutSelected
     * @return Box a copy from the request
     */
    public Box getCopy() {
        // Every subclass needs a public no-argument constructor, because the copy is made with
        // getClass().newInstance(). The copy keeps the same parent reference but is not in that
        // parent's children. backPtr points at the source so setReverseVideo can reach it.
        Box tmp = null;

        try {
            tmp = (Box)getClass().newInstance();
        }
        catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }

        tmp.parent = parent;
        tmp.backPtr = this;
        tmp.my_view = my_view;

        // The environment list is rebuilt and bound to the copy with setElement, as
        // setAttributeList does for the explicit list.
        tmp.attributeEnvironment = new AttributeLinkList(attributeEnvironment);
        tmp.attributeEnvironment.setElement(tmp);

        tmp.setAttributeList(attributeList);
        String tokenType = getTokenType();
        if(tokenType != null)
            tmp.setTokenType(tokenType);

        //check for editable mmultiscript or maction
        if (this instanceof MAction)
            ((MAction)tmp).setEditMode(((MAction)this).getEditMode());
        if (this instanceof MMultiscripts)
            ((MMultiscripts)tmp).num_postscripts  = ((MMultiscripts)this).num_postscripts;

        tmp.udata = udata;
        tmp.adata = adata;

        tmp.semantic_type = semantic_type;
        tmp.semantic_form = semantic_form;
        tmp.semantic_prec = semantic_prec;
        tmp.semantic_fencetype = semantic_fencetype;

        tmp.embellished_op = embellished_op;
        tmp.is_spacelike = is_spacelike;
        tmp.reverse_video = reverse_video;

        // Children are copied recursively. addChild makes the copy their parent and numbers them
        // from 0.
        for (int i=0; i<getNumChildren(); i++) {
            Box tt = getChild(i).getCopy();
            tmp.addChild(tt);
        }

        return tmp;
    }

    /**
     * add character data (normal or escaped) for an example like MI, MO, MN, MS
     * @param chars String of character data in utf-8 or escaped numerical or character keyword
     */
    public void addData(String chars) {
        // adata keeps the raw text and udata the decoded text. An entity "&name;" becomes whatever
        // EntityNames.get returns for "name", and scanning resumes after the ';'. With "a&name;b",
        // adata gains all eight characters while udata gains 'a', the lookup result and 'b'.
        StringBuffer pchars = new StringBuffer();

        adata += chars;

        for (int i=0; i<chars.length(); i++) {
            char c = chars.charAt(i);

            if (c == '&') {
                int j = chars.indexOf(';', i);

                if (j > -1) {
                    pchars.append(EntityNames.get(chars.substring(i+1, j)));
                    i = j;
                }
                else
                    pchars.append(c);
            }
            else
                pchars.append(c);
        }

        udata += pchars;
    }

    /**
     * try and insert character data at a position in that data
     * @param chars String
     * @param upos int
     * @return int
     */
    public int insertData(String chars, int upos) {
        // upos is compared against the decoded length. udata is changed last, so both range checks
        // see the old length. getDataLength returns 1 for a box with children. The return value
        // counts decoded characters, not raw input characters.
        StringBuffer pchars = new StringBuffer();

        if (upos <= 0)
            adata = chars + adata;
        else if (upos >= getDataLength())
            adata += chars;
        else
            adata = adata.substring(0,upos) + chars + adata.substring(upos);

        for (int i=0; i<chars.length(); i++) {
            char c = chars.charAt(i);

            if (c == '&') {
                int j = chars.indexOf(';', i);

                if (j > -1) {
                    pchars.append(EntityNames.get(chars.substring(i+1, j)));
                    i = j;
                }
                else
                    pchars.append(c);
            }
            else
                pchars.append(c);
        }

        if (upos <= 0)
            udata = pchars.toString() + udata;
        else if (upos >= getDataLength())
            udata += pchars.toString();
        else
            udata = udata.substring(0,upos) + pchars.toString() + udata.substring(upos);

        return pchars.length();
    }

    /**
     * sets the Alpha text from parsing this object in the source document - use only if you know what you do
     * @param chars String of the original utf-8 data like character or escape
     */
    public void setAData(String chars) {
        adata = chars;
    }

    /**
     * sets the Unicode text from parsing this object in the source document - use only if you know what you do
     * this method can be used to preset the non-white space data for this element and make
     * the conversion of data easier to catch and avoid
     * @param chars String of Unicode 8-bit values for characters
     */
    public void setUData(String chars) { //why don't we call setData() in here too?
        udata = chars;
    }

    /**
     * converts the udata string into ExtendedChars (immutatable form for easy caching of fonts)
     */
    public void setData() {
        // Rebuilds the glyph array only when udata has changed since the last call. Afterwards
        // data has one entry per udata character. More than 10 glyphs clears atomic; this method
        // never sets it back to true.
        if (udata.length() != data.length || !udata_old.equals(udata)) { //this is for all data elements
            data = new ExtendedChar[udata.length()];

            for (int i=0; i<udata.length(); i++)
                data[i] = FontMapper.get(udata.charAt(i));

            udata_old = udata;
        }

        if (data.length > 10)
            atomic = false;
    }

    /**
     * removes data at a certian position in the object
     * and keeps the udata and adata strings and the ExtendedChar array in step
     * @param upos int position of data to remove
     * @return boolean true is the data was removed
     */
    public boolean removeData(int upos) {
        // Keeps data, udata and adata in step. Requires data to be as long as udata (setData has
        // run) and upos >= 0. A upos past the end returns false and changes nothing.
        String stmp;
        int k, kn;

        if (udata.length() <= upos)
            return false;

        ExtendedChar[] tmpdata = new ExtendedChar[data.length-1];

        System.arraycopy(data, 0, tmpdata, 0, upos);
        System.arraycopy(data, upos+1, tmpdata, upos, data.length - 1 - upos);

        data = tmpdata;

        stmp = udata.substring(0, upos);
        stmp += udata.substring(upos+1);

        udata = stmp;

        //----- need to fix up adata azzoc. with this unicode data at upos
        k = kn = 0;
        // Each udata character maps to either one raw adata character or a whole "&...;" entity,
        // so k walks over upos logical characters. For adata "x&name;y", removing upos 1 gives k =
        // 1 and kn = 7, leaving "xy".
        for (int i=0; i<upos; i++) {
            char c = adata.charAt(k);

            if (c == '&')
                k = adata.indexOf(';', k);

            k++;
        }

        char c = adata.charAt(k);

        if (c == '&')
            kn = adata.indexOf(';', k);
        else
            kn = k;

        kn++;

        stmp = adata.substring(0, k);
        stmp += adata.substring(kn);

        adata = stmp;
        //----- end of adata fix up

        return true;
    }

    /**
     * called by copySelected/cutSelected to handle special table operations
     * like column/row selection
     * @param doCut boolean if true remove matrix selection else its a copy of some type
     * @return Box root of a new tree made of the matrix element copied
     */
    protected Box processMatrixSelection(boolean doCut)  {
        // Treats this box as a table whose children are rows of MTd cells. Returns whole selected
        // rows if there are any, else whole selected columns, else the bounding rectangle of the
        // selected cells, or null when nothing is selected.
        MTable returnMatrix = null;
        int xselBegin, xselEnd, yselBegin, yselEnd;

        // 1000 and -1 are sentinels, so the first selected cell sets both bounds. The end bounds
        // are exclusive (index plus span): a cell at column 2 with column span 2 gives xselEnd 4.
        xselBegin = 1000;
        yselBegin = 1000;
        xselEnd = -1;
        yselEnd = -1;

            // Rows are visited from the bottom, so cutting row i never shifts the rows still to be
            // visited. Inserting each row at 0 keeps the result in the original top-to-bottom
            // order.
            for (int i=getNumChildren()-1; i>=0; i--) { //bottom up seems to work
            Box row = getChild(i);
            // A row with no cells never counts as full unless the row itself is selected.
            boolean fullRow = row.getNumChildren() != 0;

            if (row.isReverseVideo())
                fullRow = true;
            else {
                for (int j=0; j<row.getNumChildren(); j++) {
                    MTd cell = ((MTd)row.getChild(j));

                    if (cell.isReverseVideo()) {
                        if (cell.getColumnIndex() <  xselBegin)
                            xselBegin = cell.getColumnIndex();

                        if ((cell.getColumnIndex() + cell.getCellCspan()) > xselEnd)
                            xselEnd = cell.getColumnIndex() + cell.getCellCspan();

                        if (cell.getRowIndex() < yselBegin)
                            yselBegin = cell.getRowIndex();

                        if ((cell.getRowIndex() + cell.getCellRspan()) > yselEnd)
                            yselEnd = cell.getRowIndex() + cell.getCellRspan();

                        fullRow &= true;
                    }
                    else
                        fullRow = false;
                }
            }

            //selection is not a whole row if there is only 1 child cell - so don't treat it so
            if (fullRow && !row.isReverseVideo()  && row.getNumChildren() == 1)
                fullRow = false;

            if (fullRow) {
                if (returnMatrix == null)
                    returnMatrix = new MTable(this);

                if (doCut)
                    returnMatrix.insertChildAt(removeChildAt(i), 0);
                else
                    returnMatrix.insertChildAt(getChild(i).getCopy(), 0);
            }
        }

        if (returnMatrix != null) {
            returnMatrix.savedCursorLeft = xselBegin;
            returnMatrix.savedCursorTop = yselBegin;

            return (Box)returnMatrix;
        }

        //what about column overlapping because of row spannings? - need inner loop?
        if (yselBegin == 0 && yselEnd == getNumChildren()) {
            // A column counts as whole only when the selection runs from row 0 to the row count,
            // that is, it covers every row.
            boolean fullCol = true;
            MTd cell;

            for (int j=(xselEnd-1); j>=xselBegin; j--) {
                for (int i=yselBegin; i<yselEnd; i++){
                    fullCol &= (cell = ((MTable)this).getCellAt(i, j)).isReverseVideo();
                    if (!fullCol)
                        break;

                    // A cell spanning several rows covers those rows, so they are not checked
                    // again.
                    if (cell.getCellRspan() > 1)
                        i += cell.getCellRspan()-1;
                }

                if (!fullCol)
                    break;
            }

            //an element that is 1x1 is not a whole column/row - so don't treat it so
            if (fullCol && (xselEnd-xselBegin) == 1 && (yselEnd-yselBegin) == 1)
                fullCol = false;

            if (fullCol) {
                if (doCut)
                    returnMatrix = ((MTable)this).deleteColumns(xselBegin, xselEnd);
                else
                    returnMatrix = ((MTable)this).copyColumns(xselBegin, xselEnd);
            }
        }

        if (returnMatrix != null) {
            returnMatrix.savedCursorLeft = xselBegin;
            returnMatrix.savedCursorTop = yselBegin;

            return (Box)returnMatrix;
        }

        //try a generic rectangle (may get small cells and/or large cells)
        if (xselBegin < 1000) {
            MTd tmp_mtd;
            Template tmpl;

            if (returnMatrix == null)
                returnMatrix = new MTable(this);

            for (int i=yselBegin; i<yselEnd; i++) {
                Box row = new MTr(returnMatrix);
                returnMatrix.addChild(row);

                // When cutting, each selected cell is swapped for an empty MTd holding a Template,
                // so the table keeps its shape. The original cell moves into the returned table.
                // When copying, the table is left untouched.
                for (int j=xselBegin; j<xselEnd; j++) {
                    MTd cell = (MTd)(getChild(i).getChild(j));

                    if (cell != null && cell.getColumnIndex() < xselEnd && cell.isReverseVideo()) {
                        if (doCut) {
                            tmp_mtd = new MTd(getChild(i)); //save empty cell with correct rspans() and cspans()
                            // Spans above 1 are copied onto the placeholder so it covers the same
                            // grid area as the cell it replaces.
                            if (cell.getCellRspan() > 1)
                                tmp_mtd.setAttributeByKey((short) 40, "" + cell.getCellRspan());
                            if (cell.getCellCspan() > 1)
                                tmp_mtd.setAttributeByKey((short) 41, "" + cell.getCellCspan());

                            tmpl = new Template(tmp_mtd);
                            tmp_mtd.addChild(tmpl);
                            ((EEquation)my_view).addTemplate(tmpl);

                            row.addChild(getChild(i).setChild(tmp_mtd, j));//save cell contents
                        }
                        else {
                            row.addChild(getChild(i).getChild(j).getCopy()); //just copy the selection
                        }
                    }
                }
            }
            // The top-left corner of the selection travels with the result.
            returnMatrix.savedCursorLeft = xselBegin;  //save the matrix mising parts
            returnMatrix.savedCursorTop = yselBegin;
            return (Box)returnMatrix;
        }

        return null;
    }

    /**
     * extract the smaller tree of the selected elements for transferable
     * to say the EClip object for cut/paste
     * @return Box
     */
    public Box cutSelected() {
        // A selected box is cut whole from its parent, found by box_id, so box_id must match its
        // index. The root has no parent, so for it the search continues into the children.
        if (isReverseVideo() && getParent() != null) {
            return getParent().removeChildAt(box_id);
        }

        if (this instanceof MTable) { //this is the MTable (Matrix)
            Box tmp = processMatrixSelection(true);

            if (tmp != null)
                return tmp;
        }

        //--- normal cutting case
        java.util.Vector selection_list = new java.util.Vector();
        Box tmp;
        Box inferred;
        int my_id = getNumChildren();

        // Children are visited last to first, so removing one does not shift the indices of
        // children not yet visited. my_id ends at the lowest index that yielded something.
        for (int i=getNumChildren()-1; i>=0; i--) {
            tmp = getChild(i).cutSelected();

            if (tmp != null) {
                selection_list.addElement(tmp);
                my_id = i;
            }
        }

        // Several pieces are wrapped in an MRow in document order (the list was filled in
        // reverse). A single piece is returned unwrapped. The row's box_id records where the first
        // piece came from.
        if (selection_list.size() > 0) {
            if (selection_list.size() > 1) {
                inferred = new MRow(this);

                for (int i=selection_list.size()-1; i>=0; i--)
                    inferred.addChild((Box)selection_list.elementAt(i));

                inferred.box_id = my_id;

                return inferred;
            }
            else {
                Box tt = (Box)selection_list.elementAt(0);

                return tt;
            }
        }

        return null;
    }

    /**
     * get a copy of the currently selected elements as a tree or sub-tree
     * other side of a "copy" action
     * @return Box
     */
    public Box copySelected() {
        if (isReverseVideo()) {
            return getCopy();
        }

        if (this instanceof MTable) { //this is the MTable (Matrix)
            Box tmp = processMatrixSelection(false);

            if (tmp != null) {
                return tmp;
            }
        }

        // The root has no parent, so the temporary row is created against this box. Everything
        // here goes through getCopy, so the tree itself is not changed.
        Box tmp_parent = getParent();
        tmp_parent = (tmp_parent == null) ? this : tmp_parent;

        Box tmp, inferred;
        inferred = new MRow(tmp_parent);

        for (int i=0; i<getNumChildren(); i++) {
            tmp = getChild(i).copySelected();

            if (tmp != null)
                inferred.addChild(tmp);
        }

        if (inferred.getNumChildren() > 0) {
            if (inferred.getNumChildren() > 1)
                return inferred;
            else
                return inferred.removeChild(); //just one thing, no reason for an inferred mrow
        }

        return null;
    }

    /**
     * Clear any reverse-video on this Box.
     */
    public void clearSelection() {
        // The view's selection markers are reset at every level of the recursion.
        setReverseVideo(false);

        for (int i=0; i<children.size(); i++)
            getChild(i).clearSelection();

        my_view.haveSelection = false;
        my_view.leftmostSelection = null;
        my_view.rightmostSelection = null;
    }

    /**
     * print formated version of mathml tree
     * @param indent String indent current indent for each line of output
     * @param ps OutputHandler to send printed output to
     */
    public void print(String indent, OutputHandler ps) {
        printSelected(indent, ps, false, false, "", true);
    }

    public void print(String indent, OutputHandler ps, boolean namespace, String prefix) {
        printSelected(indent, ps, false, namespace, prefix, true);
    }

    /**
     * print only the selected elements
     * @param indent String
     * @param ps OutputHandler
     */
    public void printSelected(String indent, OutputHandler ps) {
        printSelected(indent, ps, true, false, "", true);
    }

    /**
     * print with or with-out selected elements
     * @param indent String
     * @param ps OutputHandler
     * @param do_selection boolean do only the selected elements
     */
    public void printSelected(String indent, OutputHandler ps, boolean do_selection) {
        printSelected(indent, ps, do_selection, false, "", true);
    }

    /**
     * print with or with-out selected elements
     * @param indent String
     * @param ps OutputHandler
     * @param do_selection boolean if true then print only selected elements
     * @param namespace boolean if true then print namespace info
     * @param prefix String if namespace is true then printed elements use this name space prefix
     */
    public void printSelected(String indent, OutputHandler ps, boolean do_selection, boolean namespace, String prefix) {
        printSelected(indent, ps, do_selection, namespace, prefix, false);
    }

    /**
     * output to a OutputHandler a string of the selected elements
     * indent and ps are passed through all recursive calls
     * @param indent String
     * @param ps OutputHandler
     * @param do_selection boolean if true then print only selected elements
     * @param namespace boolean if true then print namespace info
     * @param prefix String if namespace is true then printed elements use this name space prefix
     * @param doContent boolean if true then print the content peer where there is one
     */
    public void printSelected(String indent, OutputHandler ps, boolean do_selection, boolean namespace, String prefix, boolean doContent) {
        printSelected(indent, ps, do_selection, namespace, prefix, doContent, 0);
    }
    /**
     * full implementation of printSelected() at the lowest levels all calls map to this one
     * @param indent String
     * @param ps OutputHandler
     * @param do_selection boolean if true then print only selected elements
     * @param namespace boolean if true then print namespace info
     * @param prefix String if namespace is true then printed elements use this name space prefix
     * @param doContent boolean if true then do content out
     * @param unicode int level of conversion for MathML TextNodes
     * --alphadata - 0
     * --unicode encoded and escaped(newer) - 1
     * --unicode encoded - 2
     */
    public void printSelected(String indent, OutputHandler ps, boolean do_selection, boolean namespace, String prefix, boolean doContent, int unicode) {
        // When printing only the selection, an unselected box writes no tags of its own and hands
        // the call to its display children. A content peer that has a parent or children is
        // printed in place of this box. A childless box is self-closing when emptyTag is set,
        // because makeHead then ends with "/>". Children are indented two more spaces.
        if (do_selection && !reverse_video)
            for (int i=0; i<getNumDisplayChildren(); i++)
                getDisplayChild(i).printSelected(indent, ps, do_selection, namespace, prefix, doContent, unicode);
        else if (doContent && cpeer != null && (cpeer.getParent() != null || cpeer.getNumChildren() > 0))
            cpeer.printSelected(indent, ps, do_selection, namespace, prefix, doContent, unicode);
        else if (children.size() == 0)
            if (emptyTag)
                ps.println(indent + makeHead(namespace, prefix));
            else
                ps.println(indent + makeHead(namespace, prefix) + "</" + makeTag(prefix) + ">");
        else {
            ps.println(indent + makeHead(namespace, prefix));

            String child_indent = indent + "  ";

            for (int i=0; i<getNumChildren(); i++)
                getChild(i).printSelected(child_indent, ps, do_selection, namespace, prefix, doContent, unicode);

            ps.println(indent + "</" + makeTag(prefix) + ">");
        }
    }

    /**
     * generate the element 'head' string ex. <mmultiscripts a='1' b='2'>
     * @return String the string
     */
    public String makeHead() {
        return makeHead(false, "");
    }

    /**
     * generate the element 'head' string ex. <mmultiscripts a='1' b='2'>
     * @param namespace boolean if true then print namespace info
     * @param prefix String if namespace is true then printed elements use this name space prefix
     * @return String
     */
    public String makeHead(boolean namespace, String prefix) {
        // The namespace declaration is written only on the root, whose class is exactly Box. A
        // trailing ':' is dropped from the prefix, so "m:" declares xmlns:m. Attributes with null
        // values are left out, and values are written between single quotes as stored.
        String tag = "<" + makeTag(prefix);
        String name = getClass().getName();

        if (name.equals("welmefen.schema.Box") && namespace) {
            if(!"".equals(prefix)){
                if(prefix.endsWith(":"))
                    prefix = prefix.substring(0, prefix.length()-1);

                tag += " xmlns:" + prefix + "='http://www.w3.org/1998/Math/MathML'";
        }
            else
            tag += " xmlns='http://www.w3.org/1998/Math/MathML'";
        }

        String[][] infos = attributeList.getAttributeInfos();

        for (int i=0; i<attributeList.size(); i++)
            if (infos[1][i]  != null)
                tag += " " + infos[0][i] + "='" + infos[1][i] + "'";
        if (emptyTag)
                tag += "/>";
        else
                tag += ">";
        return tag;
    }


    /**
     * if prefix is not null or empty then there is a name space prefix if this element
     * returns a string like prefix:mynode
     * @return String prefix:mynode or mynode if no prefix
     */
    public String makeTag() { //TODO optomize this
        return makeTag("");
    }

    /**
     * if prefix is not null or empty then there is a name space prefix if this element
     * returns a string like prefix:mynode
     * @param prefix String
     * @return String prefix:mynode or mynode if no prefix
     */
    public String makeTag(String prefix) { //TODO optomize this
        // The tag is the lower-cased class name after "welmefen.schema.", so every element class
        // must live in that package. MFrac gives "mfrac", and with prefix "m" it gives "m:mfrac".
        // A plain Box is "math".
        String name = getClass().getName();

        if (!"".equals(prefix) && prefix.charAt(prefix.length()-1) != ':')
            prefix += ":";

        if (name.equals("welmefen.schema.Box"))
            return prefix + "math";
        else
            return prefix + name.substring("welmefen.schema.".length()).toLowerCase();
    }

    /**
     * serialize the character data of this element
     * @param level int conversion level to use for the data
     *  --0 - the original data, single non-ASCII characters as &name_of_char;
     *  --1 - unicode data with all characters outside printable ASCII in &#x00F0; format
     *  --2 - the unicode data unchanged
     * @return String
     */
    public String unicodeData(int level) {
        String out = "";
        String tmp;
        int ic;
        char c;

        if (level == 2)
            return udata;

        // Level 1 keeps characters 33 to 127 as they are, except in an MO. All other characters
        // become four-digit lower-case hex references: 'é' becomes "&#x00e9;" and a space becomes
        // "&#x0020;".
        if (level == 1) {
            for (int i=0; i<udata.length(); i++) {
                c = udata.charAt(i);
                ic = (int)c;

                if (ic > 32 && ic < 128 && !(this instanceof MO))
                    out += c;
                else {
                    tmp = "0000" + Integer.toHexString(ic);
                    tmp = tmp.substring(tmp.length()-4);
                    out += "&#x" + tmp + ";";
                }
            }

            return out;
        }

        if (adata == null || "".equals(adata))
            for (int t=0; t<adata.length(); t++) {
                tmp = EntityNames.getEntityName(adata.charAt(t));

                if (tmp == null)
                    out += adata.charAt(t);
                else
                    out = tmp;
            }
        else if (adata.length()==1 && adata.charAt(0) >= 127)  {
            // A single non-ASCII character is written as its entity name when one exists.
            tmp = EntityNames.getEntityName(adata.charAt(0));

            if (tmp != null)
                out = "&" + tmp + ";";
            else
                out = adata;
        }
        else
            out = adata;

        // With escapeSpecial, the first "&amp;", the first "&lt;" and the first "&gt;" each get
        // "amp;" inserted after the '&', so "&lt;" becomes "&amp;lt;"; later repeats stay as they
        // are. escapeSpecial takes precedence over the view's escapeAll, which escapes every '&'.
        if (escapeSpecial) {
            int i = out.indexOf("&amp;");

            if (i > -1)
                out = out.substring(0, i+1) + "amp;" + out.substring(i+1);

            i = out.indexOf("&lt;");
            if (i > -1)
                out = out.substring(0, i+1) + "amp;" + out.substring(i+1);

            i = out.indexOf("&gt;");
            if (i > -1)
                out = out.substring(0, i+1) + "amp;" + out.substring(i+1);
        }
        else if (my_view.escapeAll) {
            StringBuffer sb = new StringBuffer();

            for (int i=0; i<out.length(); i++) {
                c = out.charAt(i);
                if (c == '&')
                    sb.append("&amp;");
                else
                    sb.append(c);
            }

            out = sb.toString();
        }

        return out;
    }

    //---- debug print stuff ----------

    /**
     * print optional infor and adata or udata if mi, mo, mn, ms
     * @param ps OutputHandler
     */
    public void printDebug(OutputHandler ps) {
        printDebug("", ps);
    }

    /**
     * see printDebug(OutputHandler ps)
     *
     * @param indent String null or "" or some other spaces or tab.
     * @param ps OutputHandler
     */
    public void printDebug(String indent, OutputHandler ps) {
        if (children.size() == 0) {
            if (this instanceof MI || this instanceof MN || this instanceof MO || this instanceof MS)
                ps.println(indent +  makeHead() + adata + "</" + makeTag() + "> " + getOtherInfo());
            else if (children.size() == 0)
                ps.println(indent + "</" + makeTag("") + "> " + getOtherInfo());
        }
        else {
            ps.println(indent + makeHead() + getOtherInfo());
            String child_indent = indent + "  ";
            for (int i=0; i<getNumChildren(); i++)
                getChild(i).printDebug(child_indent, ps);
            ps.println(indent + "</" + makeTag("") + ">");
        }
    }

    /**
     * print a debug dump of this tree to standard output
     */
    public void printDebug() {
        printDebug("");
    }

    /**
     * see printDebug()
     *
     * @param indent String
     */
    public void printDebug(String indent) {
        String thisname = getClass().getName().substring("welmefen.schema.".length());

        if (children.size() == 0) {
            System.out.print(indent + "<" + this);
            if(!"".equals(adata))
                System.out.print(" [" + adata + "]");
            if(this instanceof ContentBox)
                System.out.println(" " + ((ContentBox)this).name + "> " + getOtherInfo());
            else
                System.out.println("> " + getOtherInfo());
        }
        else {
            System.out.print(indent + "<" + this);
            if(!"".equals(adata))
                System.out.print(" [" + adata + "]");
            if (this instanceof ContentBox)
                System.out.println(" " + ((ContentBox)this).name + "> " + getOtherInfo());
            else
                System.out.println("> " + getOtherInfo());

            String child_indent = indent + "  ";

            for (int i=0; i<getNumDisplayChildren(); i++)
                getDisplayChild(i).printDebug(child_indent);

            System.out.println(indent + "</" + thisname + ">");
        }
    }

    /**
     * some useful info def acts as a place holder
     * @return String
     */
    protected String getOtherInfo() {
        String oi = "stype=";

        switch (semantic_type) {
            case 1 :
                    oi += "operator";
                    break;
            case 2 :
                    oi += "left fence";
                    break;
            case 3 :
                    oi += "right fence";
                    break;
            case 4 :
                    oi += "space";
                    break;
            case 5 :
                    oi += "operand";
                    break;
            case 6 :
                    oi += "ambiguous fence";
                    break;
            case 7 :
                    oi += "bvar";
                    break;
            default :
                    oi += "unknown";
                    break;
        }

        oi += " sform=" + semantic_form;

        if (!attributeList.isEmpty())
            oi += " attribute=" + attributeList;

        return oi;
    }

    /**
     * draws diagnostic boxes around this elements visibel rectagles
     * @param g Graphics
     * @param inbaseleft int
     * @param inbasetop int
     * @param color int index for color to use
     */
    public void diagnostic(Graphics g, int inbaseleft, int inbasetop, int color) {
        int baseleft =  inbaseleft + my_view.offsetx;
        int basetop = inbasetop + my_view.offsety;

        debug = 3;

        if (debug > 1) {
            switch (color) {
                case 1:     g.setColor(Color.red);
                            break;
                case 2:     g.setColor(Color.green);
                            break;
                case 3:     g.setColor(Color.blue);
                            break;
                case 4:     g.setColor(Color.white);
                            break;
                default:    g.setColor(Color.black);
                            break;
            }
            g.drawLine(baseleft+left, basetop+top, baseleft+left+width, basetop+top); //draw a rectangle around this box
            g.drawLine(baseleft+left+width, basetop+top, baseleft+left+width, basetop+top+height);
            g.drawLine(baseleft+left+width, basetop+top+height, baseleft+left, basetop+top+height);
            g.drawLine(baseleft+left, basetop+top+height, baseleft+left, basetop+top);

            if (debug > 2) {
                System.out.println("-----------------------------------------");
                System.out.print(getClass().getName());
                System.out.print(" nchld = " + children.size());
                System.out.print(" left = " + left);
                System.out.print(" baseleft = " + inbaseleft);
                System.out.println(" ofx = " + my_view.offsetx);
                System.out.print("width = " + width);
                System.out.print(" height = " + height);
                System.out.print(" ascent = " + ascent);
                System.out.println(" descent = " + descent);
                System.out.println("-----------------------------------------");
            }

            g.setColor(Color.black);
        }
    }

    /**
     * called to decide the layout(size and position) for this element and
     * its children - this value is in relation to the parent and this is why
     * it is int format, a parent adds its size offset to the childs position
     */
    public void layout() {
        // size() accumulates into width, ascent and descent, so they are zeroed first.
        // embellished_op and is_spacelike are cleared so size() can set them afresh. position()
        // reads the ascent that size() produced, so the order is fixed.
        left = 0;
        top = 0;
        width = 0;
        ascent = 0;
        descent = 0;

        embellished_op = false;
        is_spacelike = false;

        size();
        position();
    }

    /**
     * Calculates the required width and height for this Box and its contents,
     * applying attributes relevant to the MathML physical appearance.
     *
     * <p>This method is for use in collaboration with <tt>Box.position()</tt>
     * only. Code external to this operation is to call only
     * {@link #layout()} which will in turn call this method at the appropriate
     * time. Classes that override this method must call super.size(), for
     * the same reason {@link Box#layout()} is described.
     */
    public void size() {
        // Colors are resolved before children are laid out. bgcolor is also needed for the root
        // check below.
        bgcolor = resolveColor((short) 17);
        fgcolor = resolveColor((short) 4);

        setFontDepth(depth);

        // The root pushes its background to the view unless its only child is an MStyle.
        if (this == my_view.root && !bgcolor.equals(my_view.getBackground()) && (getNumChildren() != 1 || !getChild(0).getClass().getName().equals("welmefen.schema.MStyle"))) {
            my_view.setBackground(bgcolor);
        }

        int last = children.size();

        // -1000 is a floor, so the first child sets descent even when that descent is negative. A
        // box with no children keeps 0. Ascent starts at 0, so a negative child ascent never
        // lowers it.
        if (last > 0)
            descent = -1000;

        for (int i=0; i<last; i++) {
            Box child = getChild(i);

            // depth is copied before the child's layout so its font size comes from the same
            // depth.
            child.depth = this.depth;  //children share this box's depth
            child.layout();

            if (ascent < child.getAscent())
                ascent = child.getAscent();

            if (descent < child.getDescent())
                descent = child.getDescent();

            width += child.getWidth();
        }

        // Example: children with ascents 10 and 12, descents 3 and 5, and widths 7 and 8 give
        // ascent 12, descent 5, height 17 and width 15.
        height = ascent + descent;
    }

    /**
     * Relocates the <code>left</code> and <code>top</code>
     * of each of sub-Boxes of this Box to comply with its bounding rectangle
     * compaction. When overriding this method, consider the effects of overriding
     * {@link Box#size()} and adjust accordingly.
     *
     * @see Box#size()
     */
    public void position() {
        int currentx = 0;
        int currenty = 0;
        int last = children.size();

        for (int i=0; i<last; i++) {
            Box child = getChild(i);

            // Children sit left to right with no spacing, and their baselines are aligned: with
            // ascent 12, a child of ascent 10 gets top 2.
            child.setLeft(currentx);  //left
            child.setTop(ascent - child.getAscent());  //align baselines

            currentx += child.getWidth();
        }
    }

    /**
     * stretches the embellished operator children of this Box to the given
     * vertical extent and grows this Box to contain them.
     *
     * @param asc int - Ascent of thes Box's stretchy contents.
     * @param desc int - Descent of this Box's stretchy contents.
     * @return boolean true if any child stretched
     */
    public boolean stretchTo(int asc, int desc) {
        int last = children.size();
        boolean didit = false;

        // Only embellished children stretch, and this box's width is not changed. didit is
        // cumulative, so once any child has stretched, each later embellished child's core MO is
        // also marked noLayout.
        for (int i=0; i<last; i++) {
            Box tmp = getChild(i);

            if (tmp.isEmbellishedOp()) {
                didit |= tmp.stretchTo(asc, desc);

                if (ascent < tmp.getAscent())
                    ascent = tmp.getAscent();

                if (descent < tmp.getDescent())
                    descent = tmp.getDescent();

                if (didit && tmp.isEmbellishedOp()) {
                    Box core = BoxUtilities.getCoreOperator(tmp);
                    if (core instanceof MO)
                        ((MO)core).noLayout = true;
                }
            }
        }

        this.height = ascent + descent;

        return didit;
    }

    /**
     * stretch the embellished operator children of this element to a width
     * @param w int width
     * @return boolean if it resized
     */
    public boolean widthTo(int w) {
        boolean didit = false;

        int last = children.size();

        // Only embellished children are widened. An MO child is marked noLayout once any child has
        // widened.
        for (int i=0; i<last; i++) {
            Box tmp = getChild(i);

            if (tmp.isEmbellishedOp()) {
                didit |= tmp.widthTo(w);

                if (didit) {
                    if (tmp instanceof MO)
                        ((MO)tmp).noLayout = true;
                }
            }
        }

        return didit;
    }

    /**
     * The elements paint method yop it paints itself and its children
     * it also handles breaking this lines if set or the default of no change
     * @param g Graphics
     * @param baseleft int
     * @param basetop int
     */
    public void paint(Graphics g, int baseleft, int basetop) {
        int bgTop = 0;
        int displayWidth = 0;
        int remainingWidth = 0;
        boolean cleanup = false;

        // The background goes first so the children draw over it.
        paintBackground(g, baseleft, basetop);

        // Without line breaking, children paint directly. absleft and abstop are still updated at
        // the end.
        if (!MStyle.allowForcedBreaks && !my_view.linebreak) {
            for (int i=0; i<children.size(); i++)
                getChild(i).paint(g, baseleft+left, basetop+top);
        }
        else {
            //break painting
            if (needBGPaint()) {
                bgTop = basetop + top + my_view.offsety;
                displayWidth = my_view.getDisplayWidth();

                // remainingWidth is how far this box runs past the display width. Each extra line
                // absorbs the display width minus the indent. With display width 400, indent 20
                // and an overrun of 500, two extra rows are filled (500, then 120, then -260).
                remainingWidth = (baseleft + left + my_view.offsetx + this.width) - displayWidth;

                while (remainingWidth > 0 && !my_view.breaks.isEmpty()) {
                    // One line step is the root height plus 5 pixels.
                    bgTop += 5 + my_view.root.getHeight();

                    rvPaint(g, 0, bgTop, displayWidth, height);

                    remainingWidth -= (displayWidth - my_view.indent);
                    cleanup = true;
                }
            }

            cleanup |= paintBreakingChildren(g, baseleft, basetop, 0, children.size(), bgTop);

            if (cleanup)
                paintCleanup(g,baseleft + left + my_view.offsetx + this.width, basetop + top + my_view.offsety, my_view.getSize().width, height);
        } //else//break painting

        // The stored absolute position leaves out the view offsets.
        absleft = baseleft	+ left;
        abstop = basetop + top;
    }


    /**
     * loop over the child elements of this element and know how to handing
     * the breaking cases and bacagroung color for out of border places
     * @param g Graphics
     * @param baseleft int
     * @param basetop int
     * @param start_idx int
     * @param end_idx int
     * @param bgTop int
     * @return boolean if needs the clean up
     */
    boolean paintBreakingChildren(Graphics g, int baseleft, int basetop, int start_idx, int end_idx, int bgTop) {
        int old_ofy, old_ofx, old_break_lookahead, old_break_idx;
        int br_idx, tt;

        int displayWidth = my_view.getDisplayWidth();

        boolean cleanup = false;

        for (int i=start_idx; i<end_idx; i++) {
            // The view offsets, the break count and the child's look-ahead are saved so the child
            // can be painted a second time from the same state.
            old_ofy = my_view.offsety;
            old_ofx = my_view.offsetx;
            old_break_idx = my_view.breaks.size();
            old_break_lookahead  = getChild(i).breakLookAhead;

            Box child = getChild(i);
            // If painting moved offsety below bgTop, the child broke across lines. When this box
            // needs its own background, that background is filled on every line the child reached,
            // and then the child is painted again on top of the fill.
            child.paint(g, baseleft+left, basetop+top);

            //if break has occured in the child and this one has a non-standard bg
            if ((MStyle.allowForcedBreaks || my_view.linebreak) && bgTop < my_view.offsety && needBGPaint()) {
                //setup with color for rectangle paint
                if (bgcolor != null) {
                    if (reverse_video)
                        g.setColor(fgcolor);
                    else
                        g.setColor(bgcolor);
                }
                else {
                    if (reverse_video)
                        g.setColor(Color.black);
                }

                //finish this lines bg right side
                for(tt=(basetop + top + old_ofy); tt <= bgTop; tt += 5 + my_view.root.getHeight())
                    g.fillRect(baseleft + left + old_ofx + child.getLeft(), tt, displayWidth, height);

                while (bgTop < my_view.offsety) {
                    bgTop += 5 + my_view.root.getHeight();

                    br_idx = 0;

                    // Picks the last break whose position, by magnitude, lies past the child's
                    // left edge. A negative entry marks whitespace at the head of a line.
                    for (int t=0; t<my_view.breaks.size(); t++)
                         if (child.absleft < Math.abs(((Integer)my_view.breaks.elementAt(t)).intValue()))
                            br_idx = t;

                    if (((Integer)my_view.breaks.elementAt(br_idx)).intValue() < 0) //case of whiteSpace at head of paint
                        g.fillRect(0, bgTop, displayWidth, height);
                    else
                        g.fillRect(0, bgTop, displayWidth, height);

                    cleanup = true;
                }

                //restore to old
                my_view.offsetx = old_ofx;
                my_view.offsety = old_ofy;

                // Together with the offsets restored above, dropping the breaks added by the first
                // paint makes the second paint break at the same places.
                for (int t=my_view.breaks.size()-1; t>=old_break_idx; t--)
                    my_view.breaks.removeElementAt(t);

                child.setLookAhead(old_break_lookahead);

                child.paint(g, baseleft+left, basetop+top);
            }
        }

        return cleanup;
    }

    /**
     * reverse paint clean up if needed
     * @param g Graphics
     * @param ll int left
     * @param tt int top
     * @param ww int width
     * @param hh int heigthh
     */
    void paintCleanup(Graphics g, int ll, int tt, int ww, int hh) {
        // Where the colors differ, fills the strip to the right of this box with the parent's
        // background (its foreground under reverse video). Nothing is drawn when the parent has
        // the same background and reverse-video state. For the root a fill always happens, but its
        // color is set only in reverse video.
        Box par = getParent();

        Color par_bg = (par == null) ? bgcolor : par.bgcolor;
        Color par_fg = (par == null) ? fgcolor : par.fgcolor;
        boolean par_rv = (par == null) ? reverse_video : par.reverse_video;

        if(par_bg.equals(bgcolor) && par_rv == reverse_video && par != null)
            return;

        if(par != null) {
            if (par_rv)
                g.setColor(par_fg);
            else
                g.setColor(par_bg);
        }
        else {
            if (par_rv)
                g.setColor(par_bg);
        }

        g.fillRect(ll, tt, ww, hh);
    }

    /**
     * check if the paint call is needed
     * @return boolean
     */
    public boolean needBGPaint() {
        boolean parent_rv;
        Color parent_bgcolor;

        // The root compares against itself, so it needs a fill only in reverse video. A parent
        // without a background counts as matching this box. Children of an MAction always paint.
        // If neither box has a background color, nothing is painted.
        if (parent == null) {
            parent_bgcolor = bgcolor;
            parent_rv = false;
        }
        else {
            parent_bgcolor = (parent.bgcolor == null) ? bgcolor : parent.bgcolor;
            parent_rv = parent.reverse_video;
        }

        if (parent_bgcolor == null)
            return false;

        return !parent_bgcolor.equals(bgcolor) || (reverse_video != parent_rv) || (parent instanceof MAction) ;
    }

    /**
     * paint whatever background color is needed for this element
     * @param g Graphics
     * @param baseleft int
     * @param basetop int
     */
    public void paintBackground(Graphics g, int baseleft, int basetop) {
        // basetop is the parent's top here. Tokens, fractions and scripts directly inside an MRow
        // or the root fill the parent's full height from that top.
        int bgTop = basetop + top + my_view.offsety;
        int bgHeight = height;

        //token-like elements inside a row paint the full row height
        if ((this instanceof MI || this instanceof MO || this instanceof MN || this instanceof MS || this instanceof MFrac || this instanceof MScripts) && (getParent() instanceof MRow || getParent() == my_view.root)) {
            bgTop = basetop + my_view.offsety;
            bgHeight = getParent().height;
        }

        rvPaint(g, baseleft + left + my_view.offsetx, bgTop,  width, bgHeight);
    }

    /**
     * paint method does the real work after breaking issues is handled
     * @param g Graphics
     * @param ll int
     * @param tt int
     * @param ww int
     * @param hh int
     */
    protected void rvPaint(Graphics g, int ll, int tt, int ww, int hh) {
        // Reverse video draws with the foreground color, and a transparent box in reverse video
        // uses black. A transparent box not in reverse video keeps the Graphics' current color.
        if (needBGPaint()) {
            if (bgcolor != null) {
                if (reverse_video)
                    g.setColor(fgcolor);
                else
                    g.setColor(bgcolor);
            }
            else {
                if (reverse_video)
                    g.setColor(Color.black);

            }

             g.fillRect(ll, tt, ww, hh);
        }
    }

    /**
     * set the look ahead for breaking on this element and all its children
     * @param t int
     */
      public void setLookAhead(int t) {
        // The whole subtree gets the same value; paintBreakingChildren uses this to restore a
        // child before painting it again.
        breakLookAhead = t;

        for (int i=0; i<children.size(); i++)
            getChild(i).setLookAhead(t);
    }

    /**
     * Get the value of the specified attribute as a string. If the attribute
     * is not set explicitly in this element's attribute list, this method
     * returns the value, if any, set in the appropriate ancestor(s), through
     * the envinroment list. If no value is available from the environment, this
     * method returns the attribute's default value.
     *
     * @param key short - key for the attribute to return.
     * @return String - a valid MathML attribute value, or 'null' if key is
     * invalid or the value was not defined either locally or in any parent nor
     * does any default value exist.
     */
    public String getAttributeAsString(short key) {
        // The search stops at the first non-null value, so an explicit empty string is returned as
        // "" without consulting the environment. Any non-empty result is lower-cased and trimmed.
        String value = null;

        value = getExplicitAttribute(key);

        if (value == null)
            value = getInheritedAttributeAsString(key);

        if (value == null)
            value = getAttributeDefaultValue(key);

        if (value != null && value.length() > 0) {
            value = value.toLowerCase().trim();
        }

        return value;
    }

    /**
     * Retrieve the value for the specifed attribute by checking first if the
     * attribute is defined in any ancestor environment. If it isn't defined,
     * then return null.
     *
     * @param key short - Key for the attribute to return value for.
     * @return String - The inherited value of the attribute, or null if not defined.
     */
    protected String getInheritedAttributeAsString(short key) {
        // The walk starts with this box's own environment and returns the nearest non-empty value.
        // Empty values are skipped as if unset.
        Box current = this;

        while (current != null) {
            if (current.attributeEnvironment == null || current.attributeEnvironment.isEmpty()) {
                current = current.getParent();
                continue;
            }

            String value = current.attributeEnvironment.getAttribute(key);

            if (value != null && value.length() > 0) {
                return value.toLowerCase().trim();
            }

            current = current.getParent();
        }

        return null;
    }

    /**
     * Retrieve the value for the specifed attribute by checking first if the
     * attribute is defined in any ancestor environment. If it isn't defined,
     * then return null.
     *
     * @param name - String key name of the attribute to return value for.
     * @return String - The inherited value of the attribute, or null if not defined.
     */
    protected String getInheritedAttributeAsString(String name) {
        Box current = this;

        while (current != null) {
            if (current.attributeEnvironment == null || current.attributeEnvironment.isEmpty()) {
                current = current.getParent();
                continue;
            }

            String value = current.attributeEnvironment.getAttribute(name);

            if (value != null && value.length() > 0) {
                return value.toLowerCase().trim();
            }

            current = current.getParent();
        }

        return null;
    }

    /**
     * Retrieve the default value defined in AttributeConstants for the
     * specified attribute key.
     *
     * @param key - short key of the attribute possessing the default value.
     * @return String - The valud of the attribute's default.
     */
    protected String getAttributeDefaultValue(short key) {
        // key indexes the defaults table directly, so a key outside it throws
        // ArrayIndexOutOfBoundsException.
        return ATTRIBUTE_DEFAULT_VALUES[key];
    }


    /**
     * For the specified key, return the inherited value if it is explicitly
     * set, and if not, return the default attribute value.
     *
     * @param key short - Value of the attribute to fetch.
     * @return String - the value for the given attribute or null if no inherited or default specified.
     */
    protected String getInheritedOrDefaultAttribute(short key) {
        String value = getInheritedAttributeAsString(key);

        if (value == null) {
            value = getAttributeDefaultValue(key);
        }

        return value;
    }

    /**
     * Get the value of the specified attribute as a string, and do not consult
     * any inherited environment list. If the value has not been set for the
     * specified key in the explicit attribute list, then return null.
     *
     * @param key short - key for the attribute to return.
     * @return String - the explicit attribute value, or 'null' if it is not set.
     */
    public String getExplicitAttribute(short key) {
        return attributeList.getAttribute(key);
    }

    /**
     * Wrapper for <tt>getAttributeAsString()</tt> that returns values
     * converted to the internal coordinate system (em, ex or points,
     * depending on the attribute's unit type).
     *
     * @param key short
     * @return String see AttributeConstants for which values are suitable
     * for conversion.
     * @see AttributeConstants
     */
    public String getAttributeByKey(short key) {
        // Keys 32 and 33 hold space-separated lists. Each token is converted on its own (32 to ex,
        // 33 to em) and the results are rejoined with single spaces. Other keys follow
        // ATTRIBUTE_UNITS: 'v' to ex, 'h' to em, 'p' to whole points. Any other class returns the
        // string unchanged.
        String value = this.getAttributeAsString(key);
        String tmp;
        String result = "";

        if (key == 32) {
            StringTokenizer st = new StringTokenizer(value);

            while (st.hasMoreTokens()) {
                if (result.length() > 0)
                    result += " ";

                tmp = st.nextToken();
                result += processUnits(tmp, TO_EX, key);
            }

            return result;
        }
        else if (key == 33) {
            StringTokenizer st = new StringTokenizer(value);

            while (st.hasMoreTokens()) {
                if (result.length() > 0)
                    result += " ";

                tmp = st.nextToken();
                result += processUnits(tmp, TO_EM, key);
            }

            return result;
        }
        else if (ATTRIBUTE_UNITS[key] == 'v')
            value = processUnits(value, TO_EX, key);
        else if (ATTRIBUTE_UNITS[key] == 'h')
            value = processUnits(value, TO_EM, key);
        else if (ATTRIBUTE_UNITS[key] == 'p') {
            value = processUnits(value, TO_PT, key);
        }

        return value;
    }

    public void setFontDepth(int depth) {
        setInternalFont(this.my_view.standardPointsize(depth));
    }

    public void setRawFont(int size) {
        setInternalFont(size);
    }

    private void setInternalFont(int std_pt) {
        // Resolves family, weight and slant, then loads the font and its metrics through
        // FontBroker's cache. Precedence: an explicit variant, then an inherited variant, then the
        // inherited or default family, weight and style. Explicit family, weight and style
        // override the last two cases only.
        String family = null;
        String weight = null;
        String slant = null;

        String variant = attributeList.getAttribute((short) 83);

        if (variant == null || variant.length() == 0)
            variant = getInheritedAttributeAsString((short) 83);

        if (variant != null && variant.length() > 0) { //we are in one of the cases - make sure one case sets all of these
            if ("normal".equals(variant)) {
                family = "TimesRoman";
                weight = "";
                slant = "normal";
            }
            else if ("bold".equals(variant)) {
                family = "TimesRoman";
                weight = "bold";
                slant = "normal";
            }
            else if ("italic".equals(variant)) {
                family = "TimesRoman";
                weight = "normal";
                slant = "italic";
            }
            else if ("bold-italic".equals(variant)) {
                family = "TimesRoman";
                weight = "bold";
                slant = "italic";
            }
            else if ("sans-serif".equals(variant)) {
                family = "Helvetica";
                weight = "normal";
                slant = "normal";
            }
            else if ("sans-serif-bold".equals(variant)) {
                family = "Helvetica";
                weight = "bold";
                slant = "normal";
            }
            else if ("sans-serif-italic".equals(variant)) {
                family = "Helvetica";
                weight = "normal";
                slant = "italic";
            }
            else if ("sans-serif-bold-italic".equals(variant)) {
                family = "Helvetica";
                weight = "bold";
                slant = "italic";
            }
            else if ("monospace".equals(variant)) {
                family = "Courier";
                weight = "normal";
                slant = "normal";
            }
            else if ("script".equals(variant) || "bold-script".equals(variant)) {
                family = "script";
                slant = "normal";
                weight = "bold-script".equals(variant) ? "bold" : "normal";
            }
            else if ("fraktur".equals(variant) || "bold-fraktur".equals(variant)) {
                family = "fraktur";
                slant = "normal";
                weight = "bold-fraktur".equals(variant) ? "bold" : "normal";
            }
            else if ("double-struck".equals(variant)) {
                family = "double-struck";
                weight = "normal";
                slant = "normal";
            }
        }
        else {
            //variant wans't set ~ fetch the current environment or defaults
            family = getInheritedOrDefaultAttribute((short) 3);
            weight = getInheritedOrDefaultAttribute((short) 1);
            slant = getInheritedOrDefaultAttribute((short) 2);
        }

        //without an explicit mathvariant, the explicit fontfamily, fontweight and
        //fontstyle attributes override the values found above
        String value = attributeList.getAttribute((short) 83);

        if (value == null || value.length() == 0) {
            value = attributeList.getAttribute((short) 3);

            if (value != null && value.length() > 0)
                family = value;

            value = attributeList.getAttribute((short) 1);

            if (value != null && value.length() > 0)
                weight = value;

            value = attributeList.getAttribute((short) 2);

            if (value != null && value.length() > 0)
                slant = value;
        }

        // The three special families are drawn with TimesRoman after the letters in udata are
        // moved into their glyph ranges, so sizing changes udata as a side effect.
        if ("script".equals(family)) {
            convertFont(0);
            family = "TimesRoman";
        }
        else if ("fraktur".equals(family)) {
            convertFont(1);
            family = "TimesRoman";
        }
        else if ("double-struck".equals(family)) {
            convertFont(2);
            family = "TimesRoman";
        }

        int style = 0;

        // style is the AWT bitmask: 0 plain, 1 bold, 2 italic, 3 bold italic.
        if ("bold".equals(weight))
            style = Font.BOLD;

        if ("italic".equals(slant))
            style += Font.ITALIC;
        else if (!"normal".equals(slant) ) {
            // Any slant other than "normal", including a missing one, turns a one-character MI
            // italic: "x" is slanted, "sin" is not.
            if (data != null && this instanceof MI && data.length == 1) { //data can be null in some cases - like matrix end seq.
                    style += Font.ITALIC;
            }
        }

        // The first character decides which font is loaded. A box without data is treated as if it
        // held a letter.
        char tmp = (data != null && data.length > 0) ? data[0].getChar() : 'a';

        //Mac OS X needs the Times faces named explicitly
        if (SystemInfo.OS_NAME.startsWith("mac")  && (SystemInfo.OS_MAJOR_NUMERICAL_VERSION == 10) && (family.equals("TimesRoman"))) {
            if (style == 0) {
                family = "Times";
            }
            else if (style == 1) {
                family = "Times Bold";
            }
            else if (style == 2) {
                family = "Times Italic";
                style = 0;
                this.italic = true;
            }
            else if (style == 3) {
                family = "Times Bold Italic";
                style = 0;
                this.italic = true;
            }
        }


        // When the OS name starts with "sun", the logical AWT names serif and sansserif are used.
        if (SystemInfo.OS_NAME.startsWith("sun")) {
            if (family.equals("TimesRoman"))
                family = "serif";
            else if (family.equals("Helvetica"))
                family = "sansserif";
        }

        // Cache key, for example "TimesRoman-p12-s3" for bold italic at 12 points.
        String key = family + "-p" + std_pt + "-s" + style;

        //letters, digits in italic text and greek letters keep the full style
        if ((tmp >= 'A' && tmp <= 'Z') || (tmp >= 'a' && tmp <= 'z') || ("italic".equals(slant) && tmp >= '0' && tmp <= '9') || ((int) tmp >= 945 && (int) tmp <= 969))
            fn = FontBroker.getFont(key);
        else {
            // Other characters drop only the italic bit: a bold italic "+" uses the key ending
            // "-s1".
            int sstyle = style & ~Font.ITALIC; //other characters are never italic
            key = family + "-p" + std_pt + "-s" + sstyle;
            fn = FontBroker.getFont(key);
        }
        // italic follows the font actually loaded, which is why it is accurate after size().
        if (fn.isItalic()) italic = true;
        else this.italic = false;

        // Metrics are cached under the same key. The first request builds them from the view's
        // component and registers them for later boxes.
        fm = FontBroker.getFontMetrics(key);
        if (fm == null) {
            fm = my_view.getHandler().getComponent().getFontMetrics(this.fn);
            FontBroker.registerFontMetrics(key, fm);
        }

        // The x-height is estimated as 63% of the font ascent: an ascent of 20 gives 12.
        xheight = (int)(0.63 * (double)FontBroker.getAscent(this.fm)); //TODO Java get a better xheight
    }


    /**
     * shifts the letters of udata into the glyph ranges used for
     * script (0), fraktur (1) and double-struck (2) characters
     * @param type int
     */
    private void convertFont(int type) {
        // Only letters move: uppercase letters in all three modes, lowercase letters only for type
        // 1. Digits and other characters stay. setData then rebuilds the glyph array to match.
        int cap_offset = 0;
        int low_offset = 0;

        if (type == 1) { //fraktur
            cap_offset =  58563;
            low_offset = 58557;
        }
        else if (type == 2) { //double struck
            cap_offset = 58615;
        }
        else if (type == 0) { //script
            cap_offset = 58459;
        }

        StringBuffer sb = new StringBuffer();

        for (int i=0; i<udata.length(); i++) {
            if (Character.isUpperCase(udata.charAt(i)))
                sb.append((char)(udata.charAt(i) + cap_offset));
            else if (type == 1 && Character.isLowerCase(udata.charAt(i)))
                sb.append((char)(udata.charAt(i) + low_offset));
            else
                sb.append(udata.charAt(i));
        }

        setUData(sb.toString());
        setData();
    }

    /**
     * get a Color object for a settings and use syntaxInfo first
     * @param key short attribute for the color
     * @return Color
     */
    public Color resolveColor(short key) {
        // Syntax-highlighting colors take precedence over attributes for the foreground keys (4,
        // 80) and background keys (17, 81).
        Color c = null;
        //just do the syntax color, if there is any.
        if (syntax_info != null) {
            if ((key == 4 || key == 80) &&
                    (syntax_info.getForegroundColor() != null))
                return syntax_info.getForegroundColor();
            else if ((key == 17 || key == 81) && (syntax_info.getBackgroundColor() != null))
                return syntax_info.getBackgroundColor();
        }

        String s = null;
        if (key == 4 || key == 80)
            s = getDeprecatedAttributePair((short) 4, (short) 80);
        if (key == 17 || key == 81)
            s = getDeprecatedAttributePair((short) 17, (short) 81);

        try {
            // Parsed colors are cached in attribTable under the lower-cased string, so later
            // lookups skip parsing.
            if (ColorDictionary.attribTable.containsKey(s.toLowerCase()))
                c = (Color)ColorDictionary.attribTable.get(s.toLowerCase());
            else {
                if (s.length() == 7 && s.startsWith("#")) {
                    c = new Color(Integer.parseInt(s.substring(1), 16));
                    ColorDictionary.attribTable.put(s, c);
                }
                else if (s.length() == 4 && s.startsWith("#")) {
                    // Short hex doubles each digit: "#1a2" becomes "11aa22".
                    String s_tmp = "";
                    s_tmp += s.charAt(1);
                    s_tmp += s.charAt(1);
                    s_tmp += s.charAt(2);
                    s_tmp += s.charAt(2);
                    s_tmp += s.charAt(3);
                    s_tmp += s.charAt(3);
                    c = new Color(Integer.parseInt(s_tmp, 16));
                    ColorDictionary.attribTable.put(s, c);
                }
                else if (ColorDictionary.ColorTable.containsKey(s.toLowerCase())) {
                    c = new Color(Integer.parseInt((String)ColorDictionary.ColorTable.get(s.toLowerCase()), 16));
                    ColorDictionary.attribTable.put(s, c);
                }
                else if (ColorDictionary.AdditionalColorTable.containsKey(s.toLowerCase())) {
                    c = new Color(Integer.parseInt((String)ColorDictionary.AdditionalColorTable.get(s.toLowerCase()), 16));
                    ColorDictionary.attribTable.put(s, c);
                }
                else {
                    // An unknown name yields gray; the exception thrown here only jumps to the
                    // end. A malformed hex value or a missing value returns null instead.
                    c = Color.gray;
                    throw new Exception();
                }
            }
        }
        catch (NumberFormatException e) {
            System.out.println(e);
        }
        catch (Exception ex) {}

        return c;
    }

    /**
     * This method encapsulates MathML 2.0's rules for resolving deprecated
     * attributes such as <code>color</code> against their <code>math*</code>
     * variants, such as <code>mathcolor</code>.
     *
     * <p>The new style attribute is favored over the old style one, and
     * explicit values over inherited values, which are favored over defaults.</p>
     *
     * @param oldKey short - AttributeConstant value of the deprecated attribute.
     * @param newKey short - AttributeConstant value of the adopted MathML successor.
     * @return String - value to use for the resolved attribute.
     */
    public String getDeprecatedAttributePair(short oldKey, short newKey) {
        String value = attributeList.getAttribute(newKey);

        if (value == null || value.length() == 0)
            value = attributeList.getAttribute(oldKey);

        if (value == null || value.length() == 0)
            value = getInheritedAttributeAsString(newKey);

        if (value == null || value.length() == 0)
            value = getInheritedAttributeAsString(oldKey);

        if (value == null || value.length() == 0)
            value = getAttributeDefaultValue(newKey);

        if (value == null || value.length() == 0)
            value = getAttributeDefaultValue(oldKey);

        if (value != null && value.length() > 0)
            value = value.toLowerCase().trim();

        return value;
    }

    /**
     * convert to the internal coordinate system or lower pt
     * @param in String like 12px
     * @param convert_to short unit to convert to like 'ex'
     * @param key short attribue that called use to convert
     * @return String
     */
    public String processUnits(String in, short convert_to, short key) {
        // Empty input stays empty. "auto", and "infinity" for key 9, pass through unchanged
        // because they are not numbers.
        if ("".equals(in))
            return "";

        String unit = "";
        float num = 1.0f;

        // oh joy! Mathml now provides a value 'infinity' to key as identifier
        if (key == 9 && in.equals("infinity"))
            return in;

        if (in.equals("auto"))
            return in;

        // A named space is replaced by the value of its matching attribute. That value is itself
        // resolved through the environment and defaults, then parsed like any literal.
        if (in.equals("veryverythinmathspace"))
            in = getAttributeAsString((short) 93);
        else if (in.equals("verythinmathspace"))
            in = getAttributeAsString((short) 94);
        else if (in.equals("thinmathspace"))
            in = getAttributeAsString((short) 95);
        else if (in.equals("mediummathspace"))
            in = getAttributeAsString((short) 96);
        else if (in.equals("thickmathspace"))
            in = getAttributeAsString((short) 97);
        else if (in.equals("verythickmathspace"))
            in = getAttributeAsString((short) 98);
        else if (in.equals("veryverythickmathspace"))
            in = getAttributeAsString((short) 99);

        // Everything before the first letter or '%' is the number. "12px" splits into 12 and "px",
        // "-0.5em" into -0.5 and "em", "50%" into 50 and "%".
        int pos = 0;

        while (pos < in.length() && !Character.isLetter(in.charAt(pos)) && in.charAt(pos) != '%') {
            pos++;
        }

        // A value with no leading number, such as "em", keeps num at 1 and uses the whole string
        // as the unit.
        if (pos == 0)
            unit = String.valueOf(in.toString()); //no number, only a unit or name
        else if (pos == in.length()) {
            // A bare number gets the two-space unit, which convertToUnit returns unconverted and
            // whose second character can still be read.
            num = Float.valueOf(in.trim()).floatValue(); //unitless case in xx.xx format
            unit = "  ";
        }
        else {
            unit = in.substring(pos);
            num = Float.valueOf(in.substring(0, pos).trim()).floatValue(); //normal case
        }

        // Point results are truncated to whole numbers: 17.9 becomes "17".
        if (convert_to == TO_PT) {
            return Integer.toString((int)convertToUnit(num, unit, convert_to, key));
        }

        return Float.toString(convertToUnit(num, unit, convert_to, key));
    }


    /**
     * unit convert attribute value to the em or ex
     * @param num float
     * @param unit String
     * @param convert_to int switch
     * @param key short attribute unit calling
     * @return float
     */
    private float convertToUnit(float num, String unit, short convert_to, short key) {
        // The internal unit is the em, counted in widths of 'M' in this box's font. Absolute units
        // go through points, with one em equal to the point size at this depth. At 12 points,
        // "24pt" gives 2.0, "1in" gives 72/12 = 6.0 and "1pc" gives 1.0.
        float defaultVal = 0.0f;
        float outVal = num;

        int pointSize = my_view.standardPointsize(depth);

        // MW needs font metrics. A box that has not been sized yet gets the depth 0 font here, so
        // an 'M' width exists before any conversion.
        if (this.fm == null)
            setInternalFont(my_view.standardPointsize(0));

        // Pixel values and every box-relative value are divided by MW. With MW 10, "20px" becomes
        // 2.0 em.
        int MW = fm.charWidth('M'); //m-width

        switch (unit.charAt(0)) {
            case 'p' : {
                switch (unit.charAt(1)) {
                    case 'c' :
                        outVal = 12f*num/pointSize;
                        break;  //1 pc = 12 points
                    case 't' :
                        outVal = 1f*num/pointSize;
                        break;  //1 pt = 1 point
                    case 'x' :
                        outVal = num/MW;
                        break;
                }
                break;
            }
            case 'c' :
                outVal = 28.3f*num/pointSize;
                break; //1cm = 28.3 points
            case 'm' :
                outVal = 2.83f*num/pointSize;
                break; //1mm = 2.83 points
            case 'i' :
                outVal = 72f*num/pointSize;
                break; //1in = 72 points
            case 'e' : {
                switch (unit.charAt(1)) {
                    case 'x' :
                        // ex values use the font x-height. With xheight 6 and MW 10, "2ex" gives
                        // 1.2 em.
                        int XH = getXHeight();

                        outVal = (num * XH)/MW;

                        break;
                    case 'm' :
                        outVal = num;
                        break;
                }

                break;
            }
            // These read this box's current ascent, width or descent. layout() resets those to 0
            // before size() runs, so the result depends on how far sizing has got.
            case 'h' : //relative to the ascent
                outVal = (num * ascent)/MW;
                break;
            case 'w' : //relative to the width
                outVal = (num * width)/MW;
                break;
            case 'd' : //relative to the descent
                outVal = (num * descent)/MW;
                break;
            // A bare number carries the two-space unit from processUnits. It comes back
            // unconverted, even when convert_to asks for ex or points.
            case ' ' :
                return num;
            case '%' :
                //mpadded percentages are taken from this box's own dimensions
                if (this instanceof MPadded && (key == 15 || key == 14 || key == 16 || key == 5)) {
                    int un_idx = 1;

                    while (un_idx  < unit.length() && unit.charAt(un_idx) == ' ')
                        un_idx++;

                    // With "%" alone, un_idx 1 would be past the end. Index 0 is read instead,
                    // which falls to the default branch.
                    if (unit.length() == 1)
                        un_idx = 0;

                    if (this.fm == null)
                        setInternalFont(my_view.standardPointsize(0));

                    switch (unit.charAt(un_idx)) {
                        case 'l' : //lspace
                            outVal = 0;
                            break;
                        case 'w' :
                            outVal = (0.01f * num * width)/MW;
                            break;
                        case 'd' :
                            outVal = (0.01f * num * descent)/MW;
                            break;
                        case 'h' :
                            outVal = (0.01f * num * ascent)/MW;
                            break;
                        default : //percentage of the dimension named by the attribute
                            if (key == 5)
                                outVal = 0;
                            else if (key == 14)
                                outVal = (0.01f * num * width)/MW;
                            else if (key == 15)
                                outVal = (0.01f * num * ascent)/MW;
                            else if (key == 16)
                                outVal =  (0.01f * num * descent)/MW;

                            break;
                    }
                    break;
                }
                else if (this instanceof MTable && key == 14) { //table width as a percentage of the default table width
                    // Table percentages are taken of the fixed 600 pixel default. With MW 10,
                    // "50%" gives 0.5 × 600 / 10 = 30 em.
                    outVal = (0.01f * num * DEFAULT_TABLE_WIDTH)/MW;
                    break;
                }
                else {
                    //percentage of the inherited or default value of this attribute
                    String defstr = getInheritedAttributeAsString(key);

                    // Elsewhere a percentage scales the inherited or default value of the same
                    // attribute. If that base converts to 2.0, "50%" yields 1.0.
                    if (defstr == null || defstr.length() == 0)
                        defstr = getAttributeDefaultValue(key);

                    // An infinite base returns 10000 at once and skips the target conversion at
                    // the end.
                    if (defstr.equals("infinity"))
                        return 10000;

                    if (key != 0 && key != 82) {
                        // A base that is itself a percentage would send processUnits straight back
                        // into this branch for the same key, so such a base yields 0 instead.
                        if (!(defstr.indexOf('%') < 0)) //do we have a % sign
                            return 0;

                        // The base is converted by the attribute's own unit class, not by
                        // convert_to. The result returns early and skips the final conversion
                        // below.
                        if (ATTRIBUTE_UNITS[key] == 'v')
                            defstr = processUnits(defstr, TO_EX, key);
                        else if (ATTRIBUTE_UNITS[key] == 'h')
                            defstr = processUnits(defstr, TO_EM, key);
                        else if (ATTRIBUTE_UNITS[key] == 'p') {
                            defstr = processUnits(defstr, TO_PT, key);
                        }

                        if (defstr.equals(""))
                            outVal = 0;
                        else
                            outVal = (0.01f * num * Float.valueOf(defstr).floatValue());

                        return outVal;
                    }

                    // Keys 0 and 82 take the percentage of the point size: at 12 points, "150%"
                    // gives 18.
                    outVal = 0.01f * num * pointSize;
                    return outVal;
                }
            default :
                    // An unrecognised unit leaves the number as it is, so it is read as em.
                    outVal = num;
                    break; //not in one of there units case ^
        }

        // outVal is in em here. To ex: em × MW / xheight, so 3 em with MW 10 and xheight 6 gives 5
        // ex. To points: em × point size, truncated to a whole number by processUnits. This is
        // float division, so an xheight of 0 gives infinity rather than an exception.
        switch (convert_to) //what to convert to
        {
            case TO_EX: {
                //convert to the ex
                int ex = this.getXHeight();
                return (outVal * MW)/ex;
            }
            case TO_EM:
                return outVal;
            case TO_PT:
                return outVal * pointSize;
            default:
                return outVal;
        }
    }

    /**
     * sets an attribute for a valid key
     * @param key short valid key value
     * @param value String value associated with that key
     */
    public final void setAttributeByKey(short key, String value) {
        attributeList.setAttribute(key, value);
    }

    /**
     * remove a attrubute from the explicit attribute list
     * @param key short
     */
    public final void removeAttributeByKey(short key) {
        attributeList.removeAttribute(key);
    }

    /**
     * the result of calling this method is to creae any and all atribute list for this element
     */
    protected void makeAttributeList() {
        // Called from every constructor. A subclass overriding it must still create all three,
        // because the attribute lookups here use them without null checks.
        attributeList = new AttributeLinkList(this); //the explicitly defined attributes
        attributeEnvironment = new AttributeLinkList(this); //the environment list
        attributeMap = new MathMLDOMNamedNodeMap(this);  //for mapping the usage of the NamedNodeMap
    }

    /**
     * add childNode to the current selection at the end
     * @param newChild Node child to add to the list
     * @throws DOMException
     * @return Node the added child node
     */
    public Node appendChild(Node newChild) throws DOMException {
        // An ownerless node is adopted before the other checks. The ancestor walk keeps a node
        // from becoming its own descendant.
        if (newChild.getOwnerDocument() == null)
            ((Box)newChild).setOwnerDocument((Document)my_view);
        else if (newChild.getOwnerDocument() != (Document)my_view) {
            message = "Atempting to append a node "+
                                             "created from other document";
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,
                                   message);
        }

        if (! (newChild instanceof Box)) {
            message = "Appended node must be of type Box.";
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
                                   message);
        }

        if (newChild.getClass().getName().equals("welmefen.schema.Box")) {
            message = "Atempting to append a root node";
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
                                   message);
        }

        Box ancestor = this.parent;

        while (ancestor != null) {
           if (ancestor == newChild) {
               message = "Attempting to insert an ancestor of this node";
               throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
           }

           ancestor = ancestor.parent;
        }

        //trying to append a child already in the tree, remove it first
        if (BoxUtilities.hasChildInTree(this, (Box)newChild)) {
            // A node already under this box is detached first, with its templates, so the copy
            // added below is its only place in the tree.
            removeChildFromTree(this, (Box)newChild);

            if (my_view instanceof EEquation)
                ((EEquation)my_view).removeAllTemplates(((Box)newChild));
        }

        // The tree receives a copy, not newChild. The copy is what this method returns, and its
        // owner is set through the whole subtree.
        Box tmp = ((Box)newChild).getCopy();

        tmp.setAllOwner(my_view);
        addChild(tmp);
        if (my_view instanceof EEquation) {
            if (this.getClass().getName().equals("welmefen.schema.Box")) {
                // When the root's first child is an MRow, the new node is moved into that row.
                // this.removeChild(tmp) here is the DOM method, so it also moves the cursor and
                // drops templates; both are set again below.
                if ((getChild(0) != null) && (getChild(0).getClass().getName().equals("welmefen.schema.MRow"))) {
                    Normalizer.insertWrappers(tmp);
                    this.removeChild(tmp);
                    getChild(0).addChild(tmp);

                }
                else
                    Normalizer.insertWrappers(tmp.getParent());
            }
            else
                Normalizer.insertWrappers(tmp.getParent());

            ((EEquation)my_view).getECursor().setBox(tmp);
            if (tmp.getClass().getName().equals("welmefen.schema.MRow") && !tmp.hasChildNodes())
                 ((EEquation)my_view).setAtTop(true);
            else
                ((EEquation)my_view).setAtTop(false);

            ((EEquation)my_view).getECursor().tunnel();
            ((EEquation)my_view).addAllTemplates(tmp);
        }

        // Every DOM change refreshes the browser control, if there is one, and marks the view
        // tainted.
        if (my_view.getBrowserControl() != null)
            my_view.getBrowserControl().refresh();

        my_view.setTainted(true);

        return (tmp);
    }

    /**
     * clone the entire node
     * @param deep boolean
     * @return Node a copy of the Node tree
     */
    public Node cloneNode(boolean deep) {
        // Both depths copy through getCopy, and a shallow clone then drops the copied children.
        // The clone has no owner document but still holds the source's parent reference and a
        // backPtr to the source.
        Box b = getCopy();

        if (!deep)
            b.children.removeAllElements();

            b.setOwnerDocument(null);

        return b;
    }

    /**
     * get explicit attribute value string
     * @param name String
     * @return String value the attribute is set to
     */
    public String getAttribute(String name) {
        return attributeList.getAttribute(name);
    }

    /**
     * set the explicit attribute
     * @param name String
     * @param value String
     */
    public void setAttribute(String name, String value) {
        attributeList.setAttribute(name, value);

        if (my_view.getBrowserControl() != null)
            my_view.getBrowserControl().refresh();

        my_view.setTainted(true);
    }

    /**
     * remove the named explicit attribure
     * @param name String
     */
    public void removeAttribute(String name) {
        attributeList.removeAttribute(name);

        if (my_view.getBrowserControl() != null)
            my_view.getBrowserControl().refresh();

        my_view.setTainted(true);
    }

    /**
     * get the attribute map associated with this element
     * @return NamedNodeMap associated with this element
     */
    public NamedNodeMap getAttributes() {
        return attributeMap;
    }

    /**
     * Retrieves an attribute value by local name and namespace URI.
     * Namespaced attributes are not supported; always returns null.
     * @param namespaceURI String - The namespace URI of the attribute to retrieve.
     * @param localName String - The local name of the attribute to retrieve.
     * @return String - null
     */
    public String getAttributeNS(String namespaceURI, String localName) {
        String returnValue = null;

        return returnValue;
    }

    /**
     * Namespaced attributes are not supported; does nothing.
     * @param namespaceURI String - The namespace URI of the attribute to create or alter.
     * @param qualifiedName String - The qualified name of the attribute to create or alter.
     * @param value String - The value to set in string form.
     */
    public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {

    }

    /**
     * Namespaced attributes are not supported; does nothing.
     * @param namespaceURI String - The namespace URI of the attribute to remove.
     * @param localName String - The local name of the attribute to remove.
     */
    public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {

    }

    /**
     * returns an attribute as a DOM Node
     * @param name String - the name of the attribute of interest
     * @return Attr the requested attribute (Node) format
     */
    public Attr getAttributeNode(String name) {
        return (Attr)attributeList.getAttributeNode(name);
    }

    /**
     * Adds a new attribute.
     * @param newAttr Attr - The Attr node to add to the attribute list. When the Node has no oweDocument, the doc is automatically adjusted. When it does have an owner document, it must be the same parent document as the Element node.
     * @return Attr - If the newAttr attribute replaces an existing attribute with the same local name and namespace URI, the previously existing Attr node is returned, otherwise null is returned.
     */
    public Attr setAttributeNode(Attr newAttr) throws DOMException {
        if (newAttr != null) {
            if (newAttr.getOwnerDocument() == null)
                ((MathMLDOMAttribute)newAttr).setOwnerDocument((Document)my_view);

            if (newAttr.getOwnerElement() == null)
                ((MathMLDOMAttribute)newAttr).setOwnerElement((Element)this);

            if (newAttr.getOwnerDocument() != (Document)my_view) {
                message = "This attribute was created from a different document";
                throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, message);
            }

            if (newAttr.getOwnerElement() != (Element)this) {
                message = "This attribute is already is use by another element.\nTo re-use it, you must explicitly clone it first.";
                throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR, message);
            }

            // Adds the Attribute to the attribute list.  If an Attribute with
            // that name is already in the collection it is replaced by the
            // new Attribute.
            Attr returnNode = (Attr)attributeList.setAttributeNode(newAttr);

            if (my_view.getBrowserControl() != null)
                my_view.getBrowserControl().refresh();

            my_view.setTainted(true);
            return returnNode;
        }

        return null;
    }

    /**
     * Removes the specified attribute.
     * @param oldAttr Attr - The Attr node to remove from the attribute list.
     * @return Attr - The Attr node that was removed.
     */
    public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
        // Removes the Attribute with the give name from the Attribute list
        if (oldAttr.getOwnerElement() != (Element)this) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "no such attribute");
        }

        Attr returnNode = (Attr)attributeList.removeAttributeNode(oldAttr.getName());

        if (returnNode == null) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "no such attribute");
        }

        if (my_view.getBrowserControl() != null)
            my_view.getBrowserControl().refresh();

        my_view.setTainted(true);
        return returnNode;
    }

    /**
     * Namespaced attributes are not supported; always returns null.
     * @param namespaceURI String - The namespace URI of the attribute to retrieve.
     * @param localName String - The local name of the attribute to retrieve.
     */
    public Attr getAttributeNodeNS(String namespaceURI, String localName) {
        Attr returnAttr = null;

        return returnAttr;
    }

    /**
     * Namespaced attributes are not supported; always returns null.
     * @param newAttr Attr - The Attr node to add to the attribute list.
     * @return Attr - null
     */
    public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
        Attr returnAttr = null;

        return returnAttr;
    }

    /**
     * get the child nodes of this node, leaving out nested root boxes
     * @return NodeList
     */
    public NodeList getChildNodes() {
        MathMLDOMNodeList dom_children = new MathMLDOMNodeList();
        int num_children = children.size();

        // Nested plain Box children are left out of DOM child lists and skipped by the sibling and
        // first/last child methods.
        for (int i = 0; i < num_children; i++) {
            if (!children.elementAt(i).getClass().getName().equals("welmefen.schema.Box")) {
                dom_children.addNode((Node)children.elementAt(i));
            }
        }

        // Now return a dom
        return dom_children;
    }

    /**
     * get a list of all elements with this name
     * @param name String
     * @return NodeList
     */
    public NodeList getElementsByTagName(String name) {
        boolean all = false;

        if (name.equals("*"))
            all = true;

        MathMLDOMNodeList list = new MathMLDOMNodeList();
        makeElementList(this, list, name, all);

        return list;
    }

    /**
     * Namespaced lookup is not supported; always returns null.
     * @param namespaceURI String - The namespace URI of the elements to match on.
     * @param localName String - The local name of the elements to match on.
     * @return NodeList - null
     */
    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
        NodeList returnNodeList = null;

        return returnNodeList;
    }

    /**
     * The first child of this node. If there is no such node, this returns NULL.
     * @return Node
     */
    public final Node getFirstChild() {
        if (children.size() > 0) {
            Object tmp = children.elementAt(0);
            int i = 0;

            while (tmp.getClass().getName().equals("welmefen.schema.Box")) {
                tmp = children.elementAt(++i);
            }

            return (Node)tmp;
        }
        else
            return null;
    }

    /**
     * The last child of this node. If there is no such node, this returns NULL.
     * @return Node
     */
    public final Node getLastChild() {
        if (children.size() > 0) {
            int i = children.size() - 1;
            Object tmp = children.elementAt(i);

            while (tmp.getClass().getName().equals("welmefen.schema.Box")) {
                tmp = children.elementAt(--i);
            }

            return (Node)tmp;
        }
        else
            return null;
    }

    /**
     * Returns the local part of the qualified name of this node.
     * @return String - The local part of the qualified name of this node
     */
    public String getLocalName() {
        return makeTag("");
    }

    /**
     * The namespace URI of this node; not tracked, so always NULL.
     * @return String - NULL
     */
    public String getNamespaceURI() {
        String returnString = null;
        return returnString;
    }

    /**
     * The node immediately following this node. If there is no such node, this returns NULL.
     * @return Node
     */
    public final Node getNextSibling() {
        if (parent != null) {
            // Relies on box_id matching this box's index in the parent.
            if (box_id < (parent.getNumChildren() - 1)) {
                int index = box_id + 1;
                Box tmp = parent.getChild(index);

                while (tmp.getClass().getName().equals("welmefen.schema.Box")) {
                    tmp = parent.getChild(++index);
                }

                return (Node)tmp;
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * returns the nodes type name - the mathml element
     * @return String
     */
    public String getNodeName() {
        return makeTag("");
    }

    /**
     * this method will return the type number of this node
     * @return short
     */
    public final short getNodeType() {
        return (Node.ELEMENT_NODE);
    }

    /**
     * Returns the node value as a String, the original character data of this element.
     * @return String
     */
    public String getNodeValue() throws DOMException {
        String returnString = adata;
        return returnString;
    }

    /**
     * Sets the node value as a String, replacing the character data of this element.
     * @param nodeValue String - the new string
     */
    public void setNodeValue(String nodeValue) throws DOMException {
        // this makes a large assumption that nodesValues only matter for MI,MN,MO,MS
        // since that is all that is referred to in the spec

        this.setAData("");
        // Both strings are cleared so addData rebuilds them from nodeValue alone, decoding any
        // entities in it. The refresh and the tainted mark happen only when the box is in the
        // displayed tree and a browser control exists.
        this.setUData("");
        this.addData(nodeValue);

        if (BoxUtilities.hasChildInTree(my_view.root, this) && (my_view.getBrowserControl() != null)) {
            my_view.getBrowserControl().refresh();
            my_view.setTainted(true);
        }
    }

    /**
     * The Document object associated with this node.
     * @return Document
     */
    public final Document getOwnerDocument() {
        return my_view;
    }

    /**
     * this is needed so that copies and transportatiopns of DOM objects
     * from one equation to another work
     * @param owner Document
     */
    public void setOwnerDocument(Document owner) {
        // The owner must be an Equation, or the cast fails.
        if (owner != null)
            my_view = (Equation)owner;
        else
            my_view = null;
    }

    /**
     * Returns the parent of this node, clearing the current selection first.
     * @return Node
     */
    public final Node getParentNode() {
        // Reading the parent clears the selection of the whole equation as a side effect.
        // getPreviousSibling does the same; getNextSibling does not.
        my_view.root.clearSelection();
        return parent;
    }

    /**
     * The node immediately preceding this node. If there is no such node, this returns NULL.
     * @return Node
     */
    public final Node getPreviousSibling() {
        my_view.root.clearSelection();

        if (parent != null) {
            if (box_id > 0) {
                int index = box_id - 1;
                Box tmp = parent.getChild(index);

                while (tmp.getClass().getName().equals("welmefen.schema.Box")) {
                    tmp = parent.getChild(--index);
                }

                return (Node)tmp;
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * The namespace prefix of this node; not tracked, so always NULL.
     * @return String - This assumes that we have no namespace prefix
     */
    public String getPrefix() {
        String returnString = null;
        return returnString;
    }

    /**
     * Namespace prefixes are not supported; this method does nothing.
     * @param prefix String
     */
    public void setPrefix(String prefix) throws DOMException {

    }

    /**
     * returns the name of the tag
     * @return String
     */
    public String getTagName() {
        return makeTag("");
    }

    /**
     * Returns <code>true</code> when an attribute with a given name is
     * specified on this element, <code>false</code> otherwise.
     *
     * @param name String - The name of the attribute to look for.
     * @return boolean
     */
    public boolean hasAttribute(String name) {
        return attributeList.hasAttribute(name);
    }

    /**
     * Namespaced attributes are not supported; always returns false.
     * @param namespaceURI String - The namespace URI of the attribute to look for.
     * @param localName String - The local name of the attribute to look for.
     */
    public boolean hasAttributeNS(String namespaceURI, String localName) {
        boolean returnValue = false;
        return returnValue;
    }

    /**
     * This is a convenience method to allow easy determination of whether a node has any attributes.
     * @return boolean
     */
    public boolean hasAttributes() {
        if (attributeMap.getLength() != 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * This is a convenience method to allow easy determination of whether a node has any children or not.
     * @return boolean - Returns true if the node has any children, false if the node has no children.
     */
    public final boolean hasChildNodes() {
        return children.size() > 0;
    }

    /**
     * Inserts the node newChild before the existing child node refChild. If refChild is null, insert newChild at the end of the list of children.
     * @param newChild Node - The node to insert.
     * @param refChild Node - The reference node, i.e., the node before which the new node must be inserted.
     * @return Node - The node being inserted
     * @exception DOMException HIERARCHY_REQUEST_ERR
     * @exception DOMException WRONG_DOCUMENT_ERR
     * @exception DOMException NOT_FOUND_ERR
     */
    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        // Unlike appendChild, the type checks run before an ownerless node is adopted. A null
        // refChild is passed on to appendChild after all checks.
        if (! (newChild instanceof Box)) {
            message = "Inserted node must be of type Box or subtype of Box.";
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, message);
        }

        if (newChild.getClass().getName().equals("welmefen.schema.Box")) {
            message = "Atempting to insert a root node";
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, message);
        }

        if (newChild.getOwnerDocument() == null)
            ((Box)newChild).setOwnerDocument((Document)my_view);
        else if (newChild.getOwnerDocument() != (Document)my_view) {
            message = "Attemping to insert node created from other document";
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, message);
        }

        Box ancestor = this.parent;

        while (ancestor != null) {
           if (ancestor == newChild) {
               message = "Attempting to insert an ancestor of this node";
               throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
           }

           ancestor = ancestor.parent;
        }

        if (refChild != null) {
            boolean found = false;

            for (int i = 0; (i < children.size()) && (!found); i++) {
                if (children.elementAt(i) == refChild)
                    found = true;
            }

            if (!found) {
                message = "Reference node is not a child of this node";
                throw new DOMException(DOMException.NOT_FOUND_ERR, message);
            }
        }

        if (refChild == null) {
            return this.appendChild(newChild);
        }

        // If this child is already in the tree
        if (BoxUtilities.hasChildInTree(this, (Box)newChild)) {
            removeChildFromTree(this, (Box)newChild);

            if (my_view instanceof EEquation)
                ((EEquation)my_view).removeAllTemplates(((Box)newChild));
        }

        // The index is looked up only after any earlier copy of newChild has been removed, because
        // that removal can shift refChild.
        int index = children.indexOf(refChild);
        Box tmp = ((Box)newChild).getCopy();

        tmp.setAllOwner(my_view);
        insertChildAt(tmp, index);

        if (my_view instanceof EEquation) {
            if (this.getClass().getName().equals("welmefen.schema.Box")) {
                if ((getChild(0) != null) && (getChild(0).getClass().getName().equals("welmefen.schema.MRow"))) {
                    Normalizer.insertWrappers(tmp);
                    this.removeChild(tmp);
                    getChild(0).addChild(tmp);
                }
                else
                    Normalizer.insertWrappers(tmp.getParent());
            }
            else
                Normalizer.insertWrappers(tmp.getParent());

            ((EEquation)my_view).getECursor().setBox(tmp);

            if (tmp.getClass().getName().equals("welmefen.schema.MRow") && !tmp.hasChildNodes())
                ((EEquation)my_view).setAtTop(true);
            else
                ((EEquation)my_view).setAtTop(false);

            ((EEquation)my_view).getECursor().tunnel();
            ((EEquation)my_view).addAllTemplates(tmp);
        }

        if (my_view.getBrowserControl() != null)
            my_view.getBrowserControl().refresh();

        my_view.setTainted(true);
        // The tree holds the copy made above; newChild itself is returned.
        return newChild;
    }

    /**
     * Not supported; this method does nothing.
     */
    public void normalize() {
        return ;
    }

    /**
     * Removes a child node from the tree rooted at this node
     * @param oldChild Node - The node being removed.
     * @return Node - The node removed.
     * @exception DOMException NOT_FOUND_ERR
     */
    public Node removeChild(Node oldChild) throws DOMException {
        boolean found = false;

        for (int i = 0; (i < children.size()) && (!found); i++) {
            if (children.elementAt(i) == oldChild)
                found = true;
        }

        if (found) {
            // After the removal, the cursor goes to the previous sibling, or to this box at the
            // top position when the first child was removed. The removed node's parent is cleared
            // last.
            int index = children.indexOf(oldChild);
            removeChildAt(index);

            if (my_view instanceof EEquation) {
                if (index > 0) {
                    ((EEquation)my_view).getECursor().setBox(this.getChild(index-1));
                }
                else {
                    ((EEquation)my_view).getECursor().setBox(this);
                    ((EEquation)my_view).setAtTop(true);
                }

                ((EEquation)my_view).getECursor().tunnel();
                ((EEquation)my_view).removeAllTemplates(((Box)oldChild));
            }

            if (my_view.getBrowserControl() != null)
                my_view.getBrowserControl().refresh();

            my_view.setTainted(true);
            ((Box)oldChild).setParent(null);
            return oldChild;
        }
        else {
            message = "Child is not in the tree of this node";
            throw new DOMException(DOMException.NOT_FOUND_ERR, message);
        }
    }

    /**
     * this method removes one child node and replaces it with another
     * @param newChild Node - The new node to put in the child list.
     * @param oldChild Node - The node being replaced in the list.
     * @exception DOMException HIERARCHY_REQUEST_ERR
     * @exception DOMException WRONG_DOCUMENT_ERR
     * @exception DOMException NOT_FOUND_ERR
     */
    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        if (newChild == null) {
            message = "Attempting to replace with a null node.";
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, message);
        }

        if (! (newChild instanceof Box)) {
            message = "Attempting to replace with a node of the wrong type.\n" +
                    "The node must be of type Box or subtype of Box.";
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, message);
        }

        // A root node is recognised by its "math" tag and rejected.
        if (((Box)newChild).getTagName().equals("math")) {
            message = "Attempting to replace with a node of the wrong type.\n" +
                    "A equation can't have more than two <math> nodes";
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, message);
        }

        if (newChild.getOwnerDocument() == null)
            ((Box)newChild).setOwnerDocument((Document)my_view);
        else if (newChild.getOwnerDocument() != (Document)my_view) {
            message = "Atempting to replace with a node created from other document";
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, message);
        }

        Box ancestor = this.parent;

        while (ancestor != null) {
           if (ancestor == newChild) {
               message = "Attempting to replace with an ancestor of this node";
               throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
           }

           ancestor = ancestor.parent;
        }

        boolean found = false;

        for (int i = 0; (i < children.size()) && (!found); i++) {
            if (children.elementAt(i) == oldChild)
                found = true;
        }

        if (found) {

            // If this child is already in the tree
            if (BoxUtilities.hasChildInTree(this, (Box)newChild)) {
                removeChildFromTree(this, (Box)newChild);

                if (my_view instanceof EEquation)
                    ((EEquation)my_view).removeAllTemplates(((Box)newChild));
            }

            Box tmp = ((Box)newChild).getCopy();

            tmp.setAllOwner(my_view);
            // Relies on oldChild.box_id matching its index.
            setChild(tmp, ((Box)oldChild).box_id);

            if (my_view instanceof EEquation) {
                if (this.getClass().getName().equals("welmefen.schema.Box")) {
                    // At the root, the new node is moved into a leading MRow only when the root
                    // has other children too.
                    if ((getChild(0) != null) && (getChild(0).getClass().getName().equals("welmefen.schema.MRow")) && (this.getNumChildren() > 1)) {
                        Normalizer.insertWrappers(tmp);
                        this.removeChild(tmp);
                        getChild(0).addChild(tmp);
                    }
                    else
                        Normalizer.insertWrappers(tmp.getParent());
                }
                else
                    Normalizer.insertWrappers(tmp.getParent());

                ((EEquation)my_view).getECursor().setBox(tmp);

                if (tmp.getClass().getName().equals("welmefen.schema.MRow") && !tmp.hasChildNodes())
                    ((EEquation)my_view).setAtTop(true);
                else
                    ((EEquation)my_view).setAtTop(false);

                ((EEquation)my_view).getECursor().tunnel();
                ((EEquation)my_view).removeAllTemplates(((Box)oldChild));
                ((EEquation)my_view).addAllTemplates(tmp);
            }

            if (my_view.getBrowserControl() != null)
                my_view.getBrowserControl().refresh();

            my_view.setTainted(true);
            ((Box)oldChild).setParent(null);
            return oldChild;
        }
        else {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "Node to replace is not a child of this node");
        }
    }

    /**
     * no DOM features are reported as supported
     * @param feature String
     * @param version String
     * @return boolean
     */
    public boolean supports(String feature, String version) {
        return false;
    }

    /**
     * Tests whether the DOM implementation implements a specific feature; always false.
     * @param feature String - The package name of the feature to test.
     * @param version String - The version number of the package name to test.
     * @return boolean - false
     */
    public boolean isSupported(String feature, String version) {
        return false;
    }

    /**
     * Not in spec: set an attribute by name through the attribute map,
     * creating it if it does not exist yet
     * @param name String
     * @param value String
     * @throws DOMException
     */
    public final void setAttributeByName(String name, String value) throws DOMException {
        if (name != null) {
            // An existing attribute keeps its node and gets the new value; otherwise a new node is
            // added through the map. A null name does nothing.
            if (hasAttribute(name)) {
                MathMLDOMAttribute att = (MathMLDOMAttribute)attributeMap.getNamedItem(name);

                att.setValueOnly(value);
                attributeMap.setNamedItem(att);
            }
            else {
                MathMLDOMAttribute att = new MathMLDOMAttribute(this, name, value);

                attributeMap.setNamedItem(att);
            }
        }
    }

    private void makeElementList(Box rootnode, MathMLDOMNodeList list, String name, boolean all) {
        Box node;

        // Pre-order search that includes the start node itself when it matches, so "*" on an mrow
        // lists the mrow first.
        if (rootnode != null) {
            if (all || rootnode.makeTag("").equals(name)) {
                list.addNode(rootnode);
            }

            // If this node has children
            if (rootnode.children.size() > 0) {
                // For every child, spawn a new search
                for (int i = 0; i < rootnode.children.size(); i++) {
                    node = ((Box)rootnode.children.elementAt(i));
                    makeElementList(node, list, name, all);
                }
            }
        }
    }

    /**
     * this methdo permentaly changes the children array of this parent element!
     * @param rootnode Box
     * @param newChild Box
     */
    private void removeChildFromTree(Box rootnode, Box newChild) {
        Box node;

        // Searches the whole subtree. A match is detached through its parent's DOM removeChild,
        // with that method's cursor, template and refresh side effects.
        if (newChild == rootnode) {
            rootnode.parent.removeChild(newChild);
        }
        else {
            // For every child, spawn a new search
            for (int i = 0; i < rootnode.children.size(); i++) {
                node = ((Box)rootnode.children.elementAt(i));
                removeChildFromTree(node, newChild);
            }
        }
    }

    /**
     * sets the owner equation of this element and all its descendants
     * @param eq Equation
     */
    public void setAllOwner(Equation eq) {
        if (this.hasChildNodes()) {
            this.setOwnerDocument(eq);
            for (int i=0; i<this.getNumChildren(); i++)
                this.getChild(i).setAllOwner(eq);
        }
        else
            this.setOwnerDocument(eq);
    }


    /**
     * get the integer semantic type ~ see SemanticConstants
     * @return int
     */
    public int getSemanticType() {
        return semantic_type;
    }

    /**
     * get the integer semantic form ~ see SemanticConstants
     * @return int
     */
    public int getSemanticForm() {
        return semantic_form;
    }

    /**
     * get back the semantic precedence / lookup key if any or 0
     * @return int
     */
    public int getSemanticPrecedence() {
        return semantic_prec;
    }

    /**
     * get the semantic fence type of integer
     * @return int
     */
    public int getSemanticFenceType() {
        return semantic_fencetype;
    }

    /**
     * return the semantic type as a string
     * @return String
     */
    public String getSemanticString() {
        return "{" + semantic_type + "}";
    }

    /**
     * set the semantic type profiling for this element
     * @param type int
     */
    public void setSemanticType(int type) {
        semantic_type = type;
    }

    /**
     * set the form of this operator like infix
     * @param form int
     */
    public void setSemanticForm(int form) {
        semantic_form = form;
    }

    /**
     * set precedence or other lookup key for this operator
     * @param prec int
     */
    public void setSemanticPrecedence(int prec) {
        semantic_prec = prec;
    }

    /**
     * set the fence type integer lookup for type of fence perhaps for when an operator is more like a fence
     * @param fencetype int
     */
    public void setSemanticFenceType(int fencetype) {
        semantic_fencetype = fencetype;
    }

    /**
     * get the syntax info - really a style and format info that user have or some color stuff
     * @return SyntaxInfo
     */
    public SyntaxInfo getSyntaxInfo() {
        return syntax_info;
    }

    /**
     * sets the syntax in for this element
     * @param si SyntaxInfo
     */
    public void setSyntaxInfo(SyntaxInfo si) {
        syntax_info = si;
    }

    /**
     * Get the <i>left</i> coordinate, in pixels, of this Box.
     * @return int - The positive integer coordinate of this Box.
     */
    public final int getLeft() {
        return left;
    }

    /**
     * Set the position of the <i>left</i> side of this Box, in pixels.
     * @param left int - The positive integer to set the left coordinate in pixels.
     */
    public final void setLeft(int left) {
        this.left = left;
    }

    /**
     * Get the <i>top</i> coordinate, in pixels, of this Box.
     * @return int - The positive integer coordinate of this Box.
     */
    public final int getTop() {
        return top;
    }

    /**
     * Set the position of the <i>top</i> side of this Box, in pixels.
     * @param top int - The positive integer to set the top coordinate in pixels.
     */
    public final void setTop(int top) {
        this.top = top;
    }

    /**
     * Get the <i>width</i> coordinate, in pixels, of this Box.
     * @return int - The positive integer coordinate of this Box.
     */
    public final int getWidth() {
        return width;
    }

    /**
     * Get the <i>height</i> coordinate, in pixels, of this Box.
     * @return int - The positive integer coordinate of this Box.
     */
    public final int getHeight() {
        return height;
    }

    /**
     * Get the <i>ascent</i> coordinate, in pixels, of this Box.
     * @return int - The positive integer coordinate of this Box.
     */
    public final int getAscent() {
        return ascent;
    }

    /**
     * Get the <i>descent</i> coordinate, in pixels, of this Box.
     * @return int - The positive integer coordinate of this Box.
     */
    public final int getDescent() {
        return descent;
    }


  /**
     * Get the <i>xheight</i> coordinate (font x-height), in pixels, of this Box.
     * @return int - The positive integer coordinate of this Box.
     */
    public final int getXHeight() {
        return xheight;
    }


    public int getNumDisplayChildren() {
        return children.size();
    }

    /**
     * return the number of child element in this array if set
     * @return int children count
     */
    public final int getNumChildren() {
        if (this.children == null)
            return 0;

        return this.children.size();
    }

    /**
     * this points to ourself in our own container
     * @return int
     */
    public final int getBoxID() {
        return box_id;
    }

    /**
     * set the id of this element used when in a group of its siblings or for
     * locating this element in the parent tree policy group
     * @param id int
     */
    public final void setBoxID(int id) {
        box_id = id;
    }

    /**
     * return the length of the string in unicode of the data - not the
     * original parsed
     * @return int length of string data
     */
    public final int getDataLength() {
        // A box with children counts as length 1.
        if (children.size() > 0)
            return 1;

        return udata.length();
    }

    /**
     * return the length of the ExtendedChar rendering between the data so that
     * the index is at left edge
     * @param pos int length from start of string
     * @return int width of data in pixels
     */
    public final int getDataWidth(int pos) {
        // Pixel offset of the gap before glyph pos. The first glyph adds its advance plus left
        // side bearing (its full width when it is the only glyph), the last glyph its full width,
        // and the others their advance. For three glyphs and pos 2: advance0 + lsb0 + advance1. A
        // pos outside 0..data.length gives 0.
        int len = 0;

        if ((pos <= data.length) && (pos >= 0)) {
            for (int i = 0; i < pos; i++) {
                if (i == 0) {
                    if (data.length > 1) {
                        len += data[i].getAdvance() + data[i].getLSB();
                    }
                    else {
                        len += data[i].getWidth();
                    }
                }
                else if (i == (data.length - 1))
                    len += data[i].getWidth();
                else
                    len += data[i].getAdvance();
            }
        }

        return len;
    }

    /**
     * get the Color of the foreground type
     */
    public final Color getFG() {
        return fgcolor;
    }

    /**
     * get the Color of the background type
     */
    public final Color getBG() {
        return bgcolor;
    }

    /**
     * is this element rendered in an italic font
     */
    public boolean isItalic() {
        return italic;
    }

    /**
     * is this Element atomic in size of just 1 character - ie ldelimter number for embedelished Ops make it non-atomic type
     * @return boolean true if lenght is 1 element from start to end
     */
    public boolean isAtomic() {
        return atomic;
    }

    /**
     * return if this Element is an embellished operator
     * @return boolean
     */
    public boolean isEmbellishedOp() {
        return embellished_op;
    }

    /**
     * is this Element like space ~ is is arbitrary string of space-like elements and nothing else
     * @return boolean
     */
    public boolean isSpaceLike() {
        return is_spacelike;
    }

    /**
     * is this Element rendered in reverse video
     * @return boolean
     */
    public boolean isReverseVideo() {
        return reverse_video;
    }

    /**
     * set the state of reverse video, also on the box this one was copied from
     * when it carries syntax info
     * @param state boolean
     */
    public void setReverseVideo(boolean state) {
        reverse_video = state;

        // The box this one was copied from follows the change only when this box has syntax info.
        if (backPtr != null && syntax_info != null) {
            backPtr.setReverseVideo(state);
        }
    }

    /**
     * this element has no end tag and is atomic
     * @return Boolean
     */
    public boolean isEmptyElement() {
        return emptyTag;
    }

    /**
     * sets that this object is atomic
     * @param emptyTag Boolean
     */
    public void setEmptyElement(boolean emptyTag) {
        this.emptyTag = emptyTag;
    }

    /**
     * return if this element is an ambiguous fence
     */
    public boolean isAFence() {
        return semantic_type == 6;
    }

    /**
     * return if this element is a left fence as an MO or ancestor type operator
     */
    public boolean isLFence() {
        return semantic_type == 2;
    }

    /**
     * return if this element is a right fence as an MO or ancestor type operator
     */
    public boolean isRFence() {
        return semantic_type == 3;
    }

    /**
     * return if this element is an operand
     */
    public boolean isOperand() {
        return semantic_type == 5;
    }

    /**
     * return if this element is an operator
     */
    public boolean isOperator() {
        return semantic_type == 1;
    }

    /**
     * get the attribute list
     * @return AttributeLinkList
     */
    public final AttributeLinkList getAttributeList() {
        return attributeList;
    }

    /**
     * set the attribute list to a copy of the given list
     * @param list AttributeLinkList
     */
    public final void setAttributeList(AttributeLinkList list) {
        // A new AttributeLinkList is built from the given one and bound to this box, so the
        // caller's list object itself is not stored.
        attributeList = new AttributeLinkList(list);
        attributeList.setElement(this);
    }

    /**
     * return this elements parent - null for the root
     * @return Box
     */
    public Box getParent() {
        return parent;
    }

    /**
     * set this elements parrent
     * @param parent Box
     */
    public final void setParent(Box parent) {
        this.parent = parent;
    }


    /**
     * returns the depth - the entry box is depth 0
     * @return int
     */
    public int getDepth() {
        return depth;
    }

    /*
     * the token type of this box; null for a plain Box
     */
    public String getTokenType() {
        return null;
    }

    /*
     * a plain Box has no token type; does nothing
     */
    public void setTokenType(String type) {
    }

    /*
     * this method gets a key for a dictionary to evaluate expressions
     * from the core operator's data, using a zero width space when it is empty
     */
    public String opLookupString() {
        Box core = this;

        // An embellished operator uses its core operator's text as the lookup key.
        if (this.isEmbellishedOp())
            core = BoxUtilities.getCoreOperator(this);

        String lookupstr = core.udata;

        if ("".equals(core.udata)) {
            Character c = new Character((char)8203);

            lookupstr = c.toString();
        }

        return lookupstr;
    }

    public void destroy() {
        // After this the box cannot be reused. getNumChildren reports 0, but methods that read
        // children or the attribute lists directly will fail.
        attributeMap = null;
        attributeList = null;

        attributeEnvironment = null;
        if (children != null && !children.isEmpty()) {
            for(int i = 0; i < getNumChildren(); i++) {
                this.getChild(i).destroy();
            }

            if (children != null)
                children.removeAllElements();

            children = null;
        }

        data = null;
    }

    /**
     * set to true to  override handling of UTF-8 characters like &lt;
     * used to return internal HTML forms of the MathML
     * @param escape
     */
    public void setEscapeSpecial(boolean escape) {
        // Only leaves store the flag, since unicodeData reads it where character data lives. Inner
        // boxes keep their own value.
        if (hasChildNodes()) {
            for(int i=0; i<getNumChildren(); i++)
                getChild(i).setEscapeSpecial(escape);
        }
        else
            escapeSpecial = escape;
    }

    public void setReverseVideoRecursive(boolean b) {
        setReverseVideo(b);

        for(int i = 0; i < getNumChildren(); i++)
            getChild(i).setReverseVideoRecursive(b);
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

    // DOM Level 3 Element methods: not supported.

    public TypeInfo getSchemaTypeInfo() {
        return null;
    }

    public void setIdAttribute(String name, boolean isId) throws DOMException {
    }

    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
    }

    public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
    }
}
