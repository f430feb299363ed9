/*
 * Lays out one table row. In grid mode, size places each MTd child into the shared ArrayDims grid
 * at the first free column run that fits its column span, lays the cell out, and records its size,
 * column alignment and row alignment in the grid. position then reads each cell's top and left
 * back from the grid. When useLinearForm is set, the row is instead rewritten as an MRow of the
 * form "[cell, cell, ...]", and sizing, positioning and painting all go through that rewrite.
 * setDims must run before size, and size before position, because the grid steps read dims, row
 * and COL.
 */
package welmefen.schema;

import java.awt.Graphics;
import java.util.StringTokenizer;

import welmefen.app.Equation;
import welmefen.array.ArrayDims;
import welmefen.constants.ArrayConstants;
import welmefen.constants.AttributeConstants;

public class MTr extends LineBreakRewriter implements ArrayConstants,
                                                      AttributeConstants
{
    /**
     * Grid shared with the enclosing table; it stays null until setDims is called.
     */
    ArrayDims dims = null;
    int row = 0; //refers to the dims row num (0 to row-1)
    /**
     * Filled by size in grid mode, holding the grid column chosen for each child; position indexes
     * it by child, so it is only valid after size.
     */
    int[] COL;   //refers to the dims col num (0 to (dims.getCurNumCols()-1)

    public MTr(Box myParent)
    {
        super(myParent);
        type = 68;
        kind = 5;
    }
    public MTr()
    {
        type = 68;
        kind = 5;
    }

    public MTr(Equation view)
    {
        super(view);
        type = 68;
        kind = 5;
    }

    /***************************
    *layout function is used on MTable's row elements, because
    *they change the structure
    *@return void 
    ***************************/    
    public void layout() 
    {
        // Clearing the geometry first stops values from an earlier pass from leaking into this
        // one. In grid mode, layout does not call position; cell places are set later by position
        // from the grid.
        left = top = width = ascent = descent = 0;

        embellished_op = false;
        is_spacelike     = false;

        size();

        if (useLinearForm) {
            position();
        }
    }

    /***************************
    *size() 
    *@return void 
    ***************************/    
    public void size() 
    { 
        bgcolor = resolveColor((short) 17);
        fgcolor = resolveColor((short) 4);

        if (useLinearForm) {
            // The rewrite's geometry is cleared and resized, then its extents become this row's
            // own.
            lb_rewrite.left = lb_rewrite.top = lb_rewrite.width 
                = lb_rewrite.ascent = lb_rewrite.descent = 0;
            lb_rewrite.embellished_op = false;
            lb_rewrite.is_spacelike    = false;

            lb_rewrite.size();

            width   = lb_rewrite.getWidth();
            ascent  = lb_rewrite.getAscent();
            descent = lb_rewrite.getDescent();
            height  = ascent+descent;
        }
        else {
            int type=0, cur_col=0;
            // This must come before the cell loop, because updateColAlign reads the values it
            // stores.
            storeColAlign();
    
            //set row align and ra for the cells in this row
            type = fetchRowAlign();

            //do children + fit alg
            if(children.size() == 0) {
                //an empty row still takes up one cell
                dims.setCellSpan(row,fitCol(row, 0, 1), 1, 1);
            } else { 
                COL = new int[children.size()];
                for(int j=0;j<children.size();j++) {
                    MTd cells = (MTd)getChild(j);
                    //find the first empty col and cells's align
                    COL[j] = fitCol(row, cur_col, cells.getCellCspan());
                    // The next search starts just past this cell's span. For example, a cell
                    // placed at column 1 with span 2 makes the next cell's search start at column
                    // 3.
                    cur_col = COL[j] + cells.getCellCspan();
                    cells.setIndex(row, COL[j]);
                    cells.depth = depth;
                    // The cell is laid out before setCellDims so that the grid records its
                    // measured size.
                    cells.layout();        //need to calc width, etc... of this cell
                    dims.setCellDims(row,COL[j],cells);
                    ////////////// assignColumnAlign ///////////////
		    updateColAlign(row,COL[j],cells);
                }
            }
            // This runs after all cells are placed because it writes the row alignment into every
            // current column of the row.
            updateRowAlign(type);
	
            //assignCellAlign
            for(int j=0;j<children.size();j++) {
                // Cell alignment is applied only after the row and column alignment values are in
                // the grid.
                MTd cells = (MTd)getChild(j);
                cells.setCellAlign();
            }
        }
    }

    /***************************
    *position() 
    *@return void 
    ***************************/    
    public void position() 
    {
        if (useLinearForm) {
            lb_rewrite.setTop(0);
            lb_rewrite.setLeft(0);
            lb_rewrite.position();        }
        else {
            for(int i=0; i< children.size(); i++) 
            {
                MTd cells = (MTd)getChild(i);
                // This uses COL from the last size call, so a child added since then would index
                // past the array.
                cells.setTop(dims.getCellTop(row,COL[i]));
                cells.setLeft(dims.getCellLeft(row,COL[i]));
            }
        }
    }

    public void setDims(ArrayDims parents_dims, int rowNum) {
        dims = parents_dims;
        row = rowNum;
    }

    /***************************
    *
    *@return int 
    ***************************/    
    protected int fitCol(int row,int cur_col,int cellsCspan) {
        // Checks each column of the span, starting at cur_col. If any of them is occupied, the
        // search restarts just after it by recursion. For example, with cur_col 0 and span 2 where
        // column 1 is occupied, the call recurses with cur_col 2. Columns past the grid's current
        // count, or ones whose lookup throws, are treated as free.
        int k = 0;
        for(int i=0;i < cellsCspan;i++) {
            k = cur_col + i;
            if( k <= dims.getCurNumCols()-1) {
                try {
                    dims.getCell(row,k);//catch out of bounds exception
                    if( dims.getCell(row,k).occupied) {
                        cur_col = k+1; 
                        return fitCol(row, cur_col, cellsCspan);
                    }
                } catch(ArrayIndexOutOfBoundsException ae) {} 
            }
            // Once the span reaches beyond the existing columns, the remaining columns cannot be
            // occupied, so cur_col is returned early.
            if( i > dims.getCurNumCols()-1) return cur_col;
        }
        return cur_col;
    }

    protected int fetchRowAlign() {
        int type = 0;
        // The attribute is trimmed and mapped to an alignment code, so "center" gives 2. A missing
        // or unrecognised value falls back to the table-level value for this row.
        String ra = attributeList.getAttribute((short) 30);
        if( ra == null) ra = ""; 
        else            ra = ra.trim();

        if( ra.equals("top") )          return 10;
        else if(ra.equals("bottom") )   return 11;
        else if(ra.equals("center") )   return 2;
        else if(ra.equals("baseline") ) return 12;
        else if(ra.equals("axis"))      return 13;
        else                            return dims.getRAfromMtable(row);
    }
    protected void updateRowAlign(int type) {
        // The row's alignment is stored both for the row and on every cell across the grid's
        // current columns, including cells this row does not fill.
        dims.setRowAlign(row,type);
        //assign the cell in this row the type too..
        for(int j=0; j < dims.getCurNumCols(); j++) 
            dims.getCell(row,j).ra = type;
    }
    protected void storeColAlign() {
        String tmp=null;
        // The list is shared through dims, so it is cleared here to keep one row's values from
        // carrying over to the next.
        dims.MTrColAlignValues.removeAllElements();//each mtr has single MTrColAlignValues..
        String as = attributeList.getAttribute((short) 31);
        if( as == null) as = "";
        else            as = as.trim();
        // Values are lower-cased and split on whitespace, so " Left  RIGHT " gives ["left",
        // "right"].
        StringTokenizer st = new StringTokenizer(as.toLowerCase());
        while (st.hasMoreTokens()) {
            tmp = st.nextToken();
            dims.MTrColAlignValues.addElement(tmp);
        }
    }
    protected void updateColAlign(int row,int col,MTd cells) {
        // With no row-level values, a cell keeps whatever column alignment it already had.
        if(  dims.MTrColAlignValues.size() == 0)
            return;

        //  column col of this row is the "current col"
        dims.getCell(row,col).ca = (col<dims.MTrColAlignValues.size()?
                                    dims.colValueToType((String)dims.MTrColAlignValues.elementAt(col)) :
                                    dims.colValueToType((String)dims.MTrColAlignValues.lastElement()));
    }
    protected void rewrite() {
	    // Builds "[c1, c2, c3]", with commas only between cells; an empty row gives "[]". Calling
	    // setParent(this) after addChild keeps each cell's parent pointing at this row.
	    lb_rewrite = new MRow(getParent());

	    MO bracket = new MO(lb_rewrite);
	    bracket.addData("[");
	    lb_rewrite.addChild(bracket);

        for (int i=0; i < children.size()-1; i++) {
	        MTd cell = (MTd)getChild(i);
            lb_rewrite.addChild(cell);
            cell.setParent(this);
            cell.rewrite();
        
            MO comma = new MO(lb_rewrite);
            comma.addData(",");
            lb_rewrite.addChild(comma);
        }
        if (children.size() > 0) {
	        MTd cell = (MTd)getChild(children.size()-1);
            lb_rewrite.addChild(cell);
            cell.setParent(this);
            cell.rewrite();
        }

	    bracket = new MO(lb_rewrite);
	    bracket.addData("]");
	    lb_rewrite.addChild(bracket);
    }

    /***************************
    *paint() 
    *@return void 
    ***************************/    
    public void paint(Graphics g,int baseleft,int basetop) 
    { 
        if (useLinearForm) {
            // The rewrite is painted offset by this row's own left and top.
            lb_rewrite.paint   (g,baseleft+left,basetop+top);
        }
        else {
            super.paint(g,baseleft,basetop);
        }
        absleft =  baseleft + left; //abs pos from base of document
        abstop =  basetop + top;    //abs pos from base of document
    }
}
