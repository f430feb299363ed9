package welmefen.array;

import java.awt.Graphics;
import java.util.Vector;

import welmefen.constants.ArrayConstants;
import welmefen.schema.MTd;

/** Stores information about spacing and alignment of rows, columns.<br>
* Calculates the dimensions and formatting (top,left) of cells.
*/

public class ArrayDims implements ArrayConstants
{ private int xwidth = 0;
  private int xheight = 0;
  private int height = 0;
  private int width = 0;
  private int ascent = 0;
  private int descent = 0;
  private int num_rows = 0;
  private int num_cols = 0;

  private Vector col_info = new Vector();
  private Vector row_info = new Vector(); 
  private Vector row_list = new Vector(); 
  private Vector cSep_info = new Vector(); 
  private Vector rSep_info = new Vector(); 
  private int matrix_align = 0;
  private int align_row = 0;
  private int frame = 0;
  private int frame_x_spacing = 0;
  private int frame_y_spacing = 0;
  private boolean equal_rows = true;
  private boolean equal_cols = true;
  private int frame_sepSize = 1;
  private int tableWidth = 0;
  private int side = 0;
  private int min_label_spacing = 0;

  public Vector RowAlignValues = new Vector();
  public Vector ColAlignValues = new Vector();
  public Vector RowSpacingValues = new Vector();
  public Vector ColSpacingValues = new Vector();
  public Vector RowLinesValues = new Vector();
  public Vector ColLinesValues = new Vector();
  public Vector MTrColAlignValues = new Vector();


  /** Default Constructor
   * <ul>
   * <li><col_info> keeps information for each column
   * <li><row_info> keeps information for each row
   * <li><row_list> list of row lists, one row list for each row
   * <li>each row list contains a list of <cell_info>s, one for each cell in the row
   * <li><cSep_info> keeps info on the vertical lines separating the columns
   * <li><rSep_info> keeps info on the horizontal lines separating the rows
   * </ul>
   */
  public ArrayDims()
  { }

  public void setLabelSide(int style)
  { side = style;
  }

  public void setMinLabelSpacing(int mls)
  { min_label_spacing = mls;
  }


  /** Set the <hi>vertical</hi> alignment of the array.
   * <dl><dt>Values for <var>style</var>:
   *   <dd>default, baseline (uses <var>row</var>),
   *       top, bottom, center, axis
   * </dl>
   * @param row row number to align on (-1 is last row)
   */
  public void setMatrixAlign(int style,int row)
  { matrix_align = style;
    align_row = row;
  }

  public void setFrame(int style)
  { frame = style;
  }

  public void setFrameSpacing(int c,int r)
  { frame_x_spacing = c;
    frame_y_spacing = r;
  }

  public void setTableWidth(int w)
  { tableWidth = w;
  }

  public void setEqualRows(boolean b)
  { equal_rows = b;
  }

  public void setEqualCols(boolean b)
  { equal_cols = b;
  }


  public void setXDims(int xw,int xh)
  { xwidth = xw;
    xheight = xh;
  }


  /** Dimension the column number <var>col</var>, giving
   * its (column) horizontal alignment value.
   * <dl><dt>Values for <var>style</var>:
   *   <dd>left, center, right 
   * </dl>
   */
  public void setColLayout(int col,int style)
  { if(col >= col_info.size())
    { ColumnInfo ci = new ColumnInfo();
      ci.layout = style;
      col_info.addElement(ci);
    }
    else
    { ColumnInfo ci = (ColumnInfo)col_info.elementAt(col);
      // A layout of 0 means not yet set, so an earlier explicit layout is never overwritten.
      if(ci.layout == 0) // if not yet set
        ci.layout = style;
    }
  }


  /** Sets the width of a column 
   */
  public void setColWidth(int col,int width)
  { ColumnInfo ci = (ColumnInfo)col_info.elementAt(col);
    ci.width = width;
  }



  /** Sets the <b>column separator</b> style
   * for the separator to the right of column number <var>col</var>
   */
  public void setColSepStyle(int col,int style)
  { SepInfo csi = null;
    if(col >= cSep_info.size())
    { csi = new SepInfo(); 
      cSep_info.addElement(csi);
    }
    else
      csi = (SepInfo)cSep_info.elementAt(col);
    csi.sep_style = style;
  }


  /** Sets the <b>column spacing</b> between the cell 
   * and the column separator to the right of column number <var>col</var> 
   */
  public void setColSpacing(int col,int size)
  { SepInfo csi = (SepInfo)cSep_info.elementAt(col);
    csi.size = size;
  }


  /** Sets the vertical alignment of row number <var>row</var>,
   * creating the row's info if it does not exist yet.
   */
  public void setRowAlign(int row,int style)
  { RowInfo ri = null;
    if(row >= row_info.size())
    { ri = new RowInfo();
      row_info.addElement(ri);
    }
    else
      ri = (RowInfo)row_info.elementAt(row);
    ri.align = style;
  }


  /** Sets the <b>row separator</b> style
   * for the separator below row number <var>row</var>.
   */
  public void setRowSepStyle(int row,int style)
  { SepInfo rsi = null;
    if(row >= rSep_info.size())
    { rsi = new SepInfo();
      rSep_info.addElement(rsi);
    }
    else
      rsi = (SepInfo)rSep_info.elementAt(row);
    rsi.sep_style = style;
  }

  /** Sets the <b>row spacing</b>
   * between the cell 
   * and the row separator below row number <var>row</var>
   */
  public void setRowSpacing(int row,int size)
  { SepInfo rsi = (SepInfo)rSep_info.elementAt(row);
    rsi.size = size;
  }

  /** Adds new rows and columns if necessary, then assigns the spans
   * to the cell at (<var>row</var>,<var>col</var>)
   */
  public void setCellSpan(int row,int col,int rspan,int cspan)
  { 
    if(row + rspan - 1 >= row_list.size()) // if new rows are needed
    { for(int i = row_list.size() ; i < row + rspan ; i++) // for each row
      { row_list.addElement(new Vector()); // add the vector
        setRowAlign(i,getRAfromMtable(i)); // align from attr
		if (i > 0) {
			if (i <= RowLinesValues.size()) {
				// Row i's separator sits above it, at index i-1. When fewer line values than
				// separators are given, the last one repeats for the rest.
				setRowSepStyle(i-1,sepValueToType((String)RowLinesValues.elementAt(i - 1)));
			}
			else {
				setRowSepStyle(i-1,sepValueToType((String)RowLinesValues.lastElement()));
			}
			if (i <= RowSpacingValues.size()) {
				// setRowSpacing reads the entry at i-1 without creating it, so setRowSepStyle must
				// run first.
				setRowSpacing(i-1,(int)((Float)RowSpacingValues.elementAt(i - 1)).floatValue());
			}
			else {
				setRowSpacing(i-1,(int)((Float)RowSpacingValues.lastElement()).floatValue());
			}
		}
       // num_cols is still the count from before this call, so the new row matches the existing
       // width.
       for(int j = 0 ; j < num_cols ; j++) // for each column
          ((Vector)row_list.elementAt(i)).addElement(new CellInfo()); // add a CellInfo object to row i
      }
      num_rows = row + rspan;
    }
    if(col + cspan - 1 >= num_cols) // if new columns are needed
    { for(int i = num_cols ; i < col + cspan ; i++) // i is column
      { 
		if (i < ColAlignValues.size()) {
	        setColLayout(i,colValueToType((String)ColAlignValues.elementAt(i)));
		}
		else {
	        setColLayout(i,colValueToType((String)ColAlignValues.lastElement()));
		}
		if (i > 0) {
			if (i <= ColLinesValues.size()) {
				// setColSpacing needs the separator entry that setColSepStyle creates here, so the
				// order matters.
				setColSepStyle(i-1,sepValueToType((String)ColLinesValues.elementAt(i - 1)));
			}
			else {
				setColSepStyle(i-1,sepValueToType((String)ColLinesValues.lastElement()));
			}
			if (i <= ColSpacingValues.size()) {
				setColSpacing(i-1,(int)((Float)ColSpacingValues.elementAt(i - 1)).floatValue());
			}
			else {
				setColSpacing(i-1,(int)((Float)ColSpacingValues.lastElement()).floatValue());
			}
	}
        for(int j = 0 ; j < row_list.size() ; j++) // add a CellInfo object to each row
          ((Vector)row_list.elementAt(j)).addElement(new CellInfo());
      }
      num_cols = col + cspan;
    }
    // Only the anchor cell records the spans. The cells it covers are only marked occupied.
    getCell(row,col).rspan = rspan;
    getCell(row,col).cspan = cspan;
    for(int i = row ; i < row + rspan ; i++) // for each row spanned
      for(int j = col ; j < col + cspan ; j++) // for each column spanned
      { 
		if (i < RowAlignValues.size()) {
		  getCell(i,j).ra = rowValueToType((String)RowAlignValues.elementAt(i));
		}
		else {
		  getCell(i,j).ra = rowValueToType((String)RowAlignValues.lastElement());
		}
		if (j < ColAlignValues.size()) {
	      getCell(i,j).ca = colValueToType((String)ColAlignValues.elementAt(j));
		}
	    else {
		  getCell(i,j).ca = colValueToType((String)ColAlignValues.lastElement());
		}
        getCell(i,j).occupied = true;
        // no separators inside a spanned cell or along the outer edges
        if(i == 0)
          getCell(i,j).draw_rSep = false;
        if(j == 0)
          getCell(i,j).draw_cSep = false;
        if(i > row)
          getCell(i,j).draw_rSep = false;
        if(j > col)
          getCell(i,j).draw_cSep = false;
      }
  }


  /** Sets the cell at (<var>row</var>,<var>col</var>) to be applied with <i>override</i> 
   * formatting: (ala MTR & MTD).<br>
   * Settings are retrieved later, in <fine>process</fine>.<br>
   * Default values for <var>ra</var> & <var>ca</var> become row & column settings.
   * <dl><dt>Values for <var>ra</var>:
   *   <dd>none, top, bottom, center, baseline, axis
   * <dt>Values for <var>ca</var>:
   *   <dd>none, left, center, right 
   * </dl>
   */
  public void setCellAlign(int row,int col,int ra,int ca)
  { CellInfo info = getCell(row,col);
    // A value of 0 means no override, so the row's alignment or the column's layout is used
    // instead.
    info.ra = (ra!=0 ? ra : ((RowInfo)row_info.elementAt(row)).align);
    info.ca = (ca!=0 ? ca : ((ColumnInfo)col_info.elementAt(col)).layout);
  }


  /** Set the dimensions for the cell 
   * at (<var>row</var>,<var>col</var>).
   * <div class=terse>[Cell width & height divided equally among (spanned) cells]</div>
   */
  public void setCellDims(int row,int col,MTd cell)
  { CellInfo info = getCell(row,col);
    // The cell's size is split among the spanned rows and columns, with the remainder going 1
    // pixel at a time to the first ones. For example, height 10 over rspan 3 gives 4, 3, 3. rspan
    // and cspan must be at least 1.
    int lostHeight = cell.getHeight() % info.rspan;
    int lostWidth = cell.getWidth() % info.cspan;
    int aveHeight = cell.getHeight() / info.rspan;
    int aveWidth = cell.getWidth() / info.cspan;
    CellInfo tmp = null;

    for(int i = row ; i < row + info.rspan ; i++)
      for(int j = col ; j < col + info.cspan ; j++)
      { // allocate extra heights top down to cover lost data
        tmp = getCell(i,j);
        if(i - row < lostHeight) // ($lostHeight) of cells are 1 pixel bigger than $aveHeight
          tmp.height = aveHeight + 1;
        else
          tmp.height = aveHeight;
        // allocate extra widths left right to cover lost data
        if(j - col < lostWidth) // ($lostWidth) of cols' cells are 1 pixel bigger than $aveWidth
          tmp.width = aveWidth + 1;
        else
          tmp.width = aveWidth;
        // copy ascent and descent only for cells not spanning rows
        if (info.rspan == 1) {
     	  tmp.ascent = cell.getAscent();
    	  tmp.descent = cell.getDescent();
        }
      }
  }


  /** Returns this row's (vertical) separator height <i>plus</i> 
   * its vertical spacing from the row.
   */
  public int getRowSepHeight(int row)
  { if(row >= rSep_info.size())
      return 0;
    else
      return	((SepInfo)rSep_info.elementAt(row)).sep_size 	// line thickness
    			+ ((SepInfo)rSep_info.elementAt(row)).size; // vertical spacing from row
  }


  /** Returns this column's (horizontal) separator width <i>plus</i>
   * its horizontal spacing from the column.
   */
  public int getColSepWidth(int col)
  { if(col >= cSep_info.size())
      return 0;
    else
      return	((SepInfo)cSep_info.elementAt(col)).sep_size  // line thickness
    			+ ((SepInfo)cSep_info.elementAt(col)).size; // horizontal spacing from column
  }


  public int getRowAscent(int row)
  { return ((RowInfo)row_info.elementAt(row)).ascent;
  }


  public int getRowDescent(int row)
  { return ((RowInfo)row_info.elementAt(row)).descent;
  }


  public int getRowHeight(int row)
  { return ((RowInfo)row_info.elementAt(row)).height;
  } 

  public int getRowAlign(int row)
  { return ((RowInfo)row_info.elementAt(row)).align;
  }

  /**
   * Rows beyond the given values reuse the last one. RowAlignValues must not be empty.
   */
  public int getRAfromMtable(int row)
  { return (row < RowAlignValues.size() ? rowValueToType((String)RowAlignValues.elementAt(row)) 
	  								: rowValueToType((String)RowAlignValues.lastElement()));
  }

  public int getColWidth(int col)
  { return ((ColumnInfo)col_info.elementAt(col)).width;
  }


  public int getColAlign(int col)
  { return ((ColumnInfo)col_info.elementAt(col)).layout;
  }


  public int getCellTop(int row,int col)
  { return getCell(row,col).top;
  }


  public int getCellLeft(int row,int col)
  { return getCell(row,col).left;
  }

  public int getCellWidth(int row,int col)
  { return getCell(row,col).width;
  }

  public int getCellAscent(int row,int col)
  { return getCell(row,col).ascent;
  }

  public int getCellDescent(int row,int col)
  { return getCell(row,col).descent;
  }

  public int getCellLayout(int row,int col)
  { return getCell(row,col).ca;
  }


  public int getCellAlign(int row,int col)
  { return getCell(row,col).ra;
  }


  /**
   * Frame spacing plus line thickness, which is the inset used at the top and bottom.
   */
  public int getFrameHeight()
  { return frame_y_spacing + frame_sepSize;
  }


  public int getLabelSide()
  { return side;
  }

  public int getMinLabelSpacing()
  { return min_label_spacing;
  }


  /** Return total array width <i>inc</i> frame spacing and separator thickness. */
  public int getWidth()
  { return width;
  }


  /** Return array above-baseline height <i>inc</i> frame spacing and separator thickness. */
  public int getAscent()
  { return ascent;
  }
  public int getDescent()
  { return descent;
  }


  /** Finds the <b>width</b> of each row and the <b>maximum column widths</b>,
   * and <b>height</b> of each column and the <b>maximum row heights</b>.<br>
   * Assigns these sizes to each cell in the table.<br>
   * Assigns cells' top, left coords<br>
   * Assigns the array's alignment (top, center, bottom, axis, baseline).<br>
   * Calculates the array's total <b>height & width</b>.
   */
  public void process()
  { int cwidth = 0,temp_w = 0;
    width = 0;
    height = 0;
    ascent = 0;
    descent = 0;
    // The axis sits at 0.6 of xheight. For example, xheight 10 gives 6.
    int axis = (int)(.6 * xheight);
    int largest_width = 0;
    SepInfo rsi = new SepInfo();
    SepInfo csi = new SepInfo();

    try
    {
	    // go thru each column to set widths (col_info) to widest cell in col 
      for(int i = 0 ; i < num_cols ; i++)
      { cwidth = 0;
    	  
    	// find width of largest cell in current col   
        for(int j = 0 ; j < num_rows ; j++)
        { temp_w = getCell(j,i).width;
          cwidth = (temp_w > cwidth ? temp_w : cwidth);
        }

        // set current col width to largest of: current col width or width of largest cell in col   
        ColumnInfo ci = (ColumnInfo)col_info.elementAt(i);
        if(cwidth > ci.width)
          ci.width = cwidth;
		// track the widest column
        if(ci.width > largest_width)
          largest_width = ci.width;
        width += ci.width;

        // adjust array width even further before exiting col loop to include separators 
        if(i > 0)
        { csi = (SepInfo)cSep_info.elementAt(i - 1);
        	
        	// line thickness is a fifth of xwidth, at least 1
          csi.sep_size = ((1.0 > 0.2 * xwidth) ? 1 : (int)(0.2 * xwidth)); 
          width += csi.size + csi.sep_size; // add line thickness (not user set) and horiz spacing to width
        } 
      } // end col loop

		//If all columns set to equal width
      if(equal_cols)
      { for(int i = 0 ; i < num_cols ; i++)
        { ColumnInfo ci = (ColumnInfo)col_info.elementAt(i);
        	
          // Empty columns stay at width 0 and do not count toward the equalized total.
          if(ci.width != 0) // if this column has data
          { width += largest_width -  ci.width;
            ci.width = largest_width;   // change all cols to have the same width = $largest_width
          }
        }
      }
      width += 2 * (frame_x_spacing + frame_sepSize); // add frame info to array width

	  // Add extra space to array width and columns width if needed 
      if(width < tableWidth)  // compare fixed table width with calc'd array width
      { int extraColWidth = (tableWidth - width) / num_cols; // equal add to each col (int)
        int extraSpace = tableWidth - width - extraColWidth * num_cols; // leftover amt (int)
        for(int i = 0; i < num_cols ; i++) // for each col
        { ColumnInfo ci = (ColumnInfo)col_info.elementAt(i);
        	
          // Columns of width 0 get no extra, yet the total width is still set to tableWidth below.
          if(ci.width != 0) // if this column has data
            ci.width += extraColWidth;
		
		  // add leftover amt 1px at a time to cell horizontal spacing at each successive col left side
		  // (so no more than 1 px added to any cell's horiz spaces) 
          if(i > 0 && extraSpace > 0) 
          { csi = (SepInfo)cSep_info.elementAt(i - 1);
            csi.size++;
            extraSpace--;
          }
        }
        width = tableWidth;
      }	

      int largest_ascent = 0;
      int largest_descent = 0;

		// Set each row's dims from its cells, adjusting for row spanning cells
      for(int i = 0 ; i < num_rows ; i++)
      { int tmp_ra = 0,tmp_rd = 0,tmp_rh = 0; // row source ascent, row source  descent, row source height

        RowInfo ri = (RowInfo)row_info.elementAt(i);

        if (0<i)
        { rsi = (SepInfo)rSep_info.elementAt(i - 1);
          rsi.sep_size = ((1.0 > 0.2 * xwidth) ? 1 : (int)(0.2 * xwidth));
        }

        int largest_height = 0;
        int column = 0;
        int span = 0;
        
        // go thru cells in current row to find largest
        for(int j = 0 ; j < num_cols ; j++)
        { CellInfo cell = getCell(i,j);

          // Only a span's top row holds rspan > 1, so a spanning cell is found at its first row.
          // Its column and span are kept for adjustRowHeight.
          if(cell.rspan > 1 && cell.height > largest_height) // if its a row spanning cell that's taller than current largest
          { largest_height = cell.height;
            column = j;
            span = cell.rspan;
          }

          int tmp_ca = cell.ascent,tmp_cd = cell.descent,
            tmp_ch = tmp_ca + tmp_cd;
          int type = ri.align;
          if(cell.ra != 0) // if this cell (not row) has been applied with an override (e.g., 'top')
            type = cell.ra; // set its type to override value

          switch(type)
          { case ALIGN_BASELINE:
              if(tmp_ca > tmp_ra)
                tmp_ra = tmp_ca;
              if(tmp_cd > tmp_rd)
                tmp_rd = tmp_cd;
              break;
            case ALIGN_AXIS:
              // For axis, the cell's extent is measured around the axis, and the larger side is
              // used for both halves. For example, ascent 10, descent 4 and axis 3 give 7 and 7.
              tmp_ra = tmp_ca - axis;
              tmp_rd = tmp_cd + axis;
              tmp_rd = tmp_ra = tmp_ra > tmp_rd ? tmp_ra : tmp_rd;
              break;
            case ALIGN_CENTER:
            case ALIGN_TOP:
            case ALIGN_BOTTOM:
              // Top, center and bottom only need the tallest cell, and the row takes that cell's
              // ascent and descent.
              if(tmp_ch > tmp_rh) // use the larger of: tmp_rh or tmp_ch
                tmp_rh = tmp_ch;
              break;
            default: break;
          }
          
          if(type == ALIGN_BASELINE)
          { ri.ascent = (ri.ascent>tmp_ra)?ri.ascent:tmp_ra;
            ri.descent = (ri.descent>tmp_rd)?ri.descent:tmp_rd;
            ri.height = ri.ascent + ri.descent;
          }

          else if (type == ALIGN_AXIS) // set ascent and descent to the larger tmp_r's
          { ri.ascent = ri.descent = (ri.descent>tmp_rd)?ri.descent:tmp_rd;
            ri.height = ri.ascent + ri.descent;
          }

          else if(tmp_rh > ri.height) // if total height of current cell is greater than current row height
          { ri.height = tmp_rh; // set current row ht to this cell's height
            ri.ascent = tmp_ca;
            ri.descent = tmp_cd;
          }			
        }

        // Each spanned row grows to its own share of the spanning cell, as stored by setCellDims.
        if (largest_height > ri.height) // adjust current row height to 1/rspan of largest cell in spanned set of rows
        { adjustRowHeight(i,column,span);
        }

        if(ri.ascent > largest_ascent) // update table ascent and descent with tallest row's values
          largest_ascent = ri.ascent;
        if(ri.descent > largest_descent)
          largest_descent = ri.descent;

        height += ri.height; // incr table height
        // rsi still holds the separator above row i, set at the top of this loop.
        if(i > 0) // don't do for 1st row (since separators are between rows)
          height += rsi.size + rsi.sep_size;
      }

      if(equal_rows) // if user setting
      { for(int i = 0 ; i < num_rows ; i++) // add equalizing row height to each row so they're all equal
        { RowInfo ri = (RowInfo)row_info.elementAt(i);

          if(i > 0)
            rsi = (SepInfo)rSep_info.elementAt(i - 1);
          // With equal rows, every row takes the largest ascent and largest descent from any row.
          // The table height is corrected by each row's difference.
          ri.ascent = largest_ascent;
          ri.descent = largest_descent;
          height += largest_ascent + largest_descent - ri.height;
          ri.height = largest_ascent + largest_descent;
        }
      }

      height += 2 * (frame_y_spacing + frame_sepSize); // adjust array height to include frame size/spacing

		// Go through each cell and adjust top and left now that rows and columns
		// have been equalized	
      boolean rowHeightAdjusted = false;

      for(int i = 0 ; i < num_rows ; i++)
      { int current_x = frame_x_spacing + frame_sepSize;

        for(int j = 0 ; j < num_cols ; j++) 
        { CellInfo info = getCell(i,j); // get spanned cell_info
          int rsh = 0;

          switch(info.ra)
          { case ALIGN_TOP:
              info.top += 0;
              break;
            case ALIGN_CENTER:
              for(int k = 0 ; k < info.rspan ; k++) // for each row spanned (add their heights)
              { rsh += ((RowInfo)row_info.elementAt(i + k)).height;
                if(k > 0)
                  rsh += getRowSepHeight(i + k - 1); // add separator heights between spanned rows
              }
              // Integer halving rounds down. For example, an allotment of 20 and a cell of 15 move
              // the cell down 2.
              info.top += (rsh - getSpanCellHeight(i,j,info)) / 2; //  allotment - height of spanned cell  
              break;
            case ALIGN_BOTTOM:
              for(int k = 0 ; k < info.rspan ; k++)
              { rsh += ((RowInfo)row_info.elementAt(i + k)).height;
                if(k > 0)
                  rsh += getRowSepHeight(i + k - 1);
              }
              info.top += rsh - getSpanCellHeight(i,j,info); // bottom of allotment - bottom of cell
              break;
            case ALIGN_BASELINE:
              if(info.rspan == 1) // if not row spanning 
                info.top += ((RowInfo)row_info.elementAt(i)).ascent - info.ascent;
              else
              { for(int k = 0 ; k < info.rspan ; k++)
                { rsh += ((RowInfo)row_info.elementAt(i + k)).height;
                  if(k > 0)
                    rsh += getRowSepHeight(i + k - 1);
                }
                info.top += (rsh - getSpanCellHeight(i,j,info)) / 2; // row spanned allotment - height of spanned cell
              }
              break;
            case ALIGN_AXIS:
              if(info.rspan == 1) // if not row spanning 
                info.top += ((RowInfo)row_info.elementAt(i)).ascent - (info.ascent - axis);
              else
              { for(int k = 0 ; k < info.rspan ; k++)
                { rsh += ((RowInfo)row_info.elementAt(i + k)).height;
                  if(k > 0)
                    rsh += getRowSepHeight(i + k - 1);
                }
                info.top += (rsh - getSpanCellHeight(i,j,info)) / 2; // row spanned allotment - height of spanned cell
              }
              break;
            default: break;
          }

          if(j > 0)
            current_x += ((SepInfo)cSep_info.elementAt(j - 1)).sep_size
                + ((SepInfo)cSep_info.elementAt(j - 1)).size;
          int csw = 0;
          for(int k = 0 ; k < info.cspan ; k++) // add col widths of spanned cols to get spanned allotment width
          { csw += ((ColumnInfo)col_info.elementAt(j + k)).width;
            if(k > 0)
              csw += ((SepInfo)cSep_info.elementAt(j + k - 1)).sep_size
                  + ((SepInfo)cSep_info.elementAt(j + k - 1)).size; // that's width of separator + its spacing
          }
          switch(info.ca)
          { case ALIGN_CENTER:
              info.left = current_x + (csw - getSpanCellWidth(i,j,info)) / 2;
              break;
            case ALIGN_RIGHT:
              // top is an offset inside the row's allotment, while left is an absolute x measured
              // from the array's left edge, frame included.
              info.left = current_x + csw - getSpanCellWidth(i,j,info);
              break;
            case ALIGN_LEFT:
              info.left = current_x;
              break;
            default: break;
           }
          current_x += ((ColumnInfo)col_info.elementAt(j)).width;
        }

      }


      // A negative row counts from the end. For example, -1 with 5 rows gives row 5.
      if(align_row < 0) // if a negative value is set for the align row
        align_row = num_rows + align_row + 1; // translate to a real row number


      if(align_row < 1 || align_row > num_rows) // if align row is out of range
        align_row = 0;


      // Row 0 means the whole array is aligned, not one of its rows.
      if(align_row == 0)
      { switch(matrix_align)
        { case ALIGN_CENTER:
          case ALIGN_BASELINE:
            // Center and baseline both put the baseline at half the array height. Axis moves it
            // down by axis from there.
            ascent = height / 2;
            break;
          case ALIGN_TOP:
            ascent = frame_y_spacing + frame_sepSize;
            break;
          case ALIGN_BOTTOM:
            ascent = height - frame_y_spacing - frame_sepSize;
            break;
          case ALIGN_AXIS:
            ascent = height / 2 + axis;
            break;
          default: break;
        }
      }
      else
      { ascent = frame_y_spacing + frame_sepSize;

        RowInfo ri = null;

        for(int i = 1 ; i < align_row ; i++)
        { ri = (RowInfo)row_info.elementAt(i - 1);
          ascent += ri.height;
          if(i < num_rows)
            ascent += getRowSepHeight(i - 1);
        }

        ri = (RowInfo)row_info.elementAt(align_row - 1);

        // Top has no case because the ascent already ends at the top of that row.
        switch(matrix_align)
        { case ALIGN_CENTER:
            ascent += ri.height / 2;
            break;
          case ALIGN_BOTTOM:
            ascent += ri.height;
            break;
          case ALIGN_BASELINE:
            ascent += ri.ascent;
            break;
          case ALIGN_AXIS:
            ascent += ri.height / 2 + axis;
            break;
          default: break;
        }
      }
      // Any exception in the block above, such as an index past the built rows or columns, stops
      // the layout early. width, height, ascent and descent then keep whatever was reached.
      descent = height - ascent;
    }
    catch(Exception e)
    { System.out.println("Error processing array; check for indices out of range");
    }
  }


  /**	Calculates the <b>horizontal & vertical line positions</b> for the widths & heights
  * of this table's column & row separators.<br>
  * Calculates the <b>frame</b>'s <b>horizontal & vertical line positions</b>.<br>
  * Renders the separators, and the frame according to the frame setting.
  * @param basetop top of the array
  */	
  public void drawSeps(Graphics g,int baseleft,int basetop)
  {
    RowInfo ri = new RowInfo();
    ColumnInfo cj = new ColumnInfo();

    int current_y = basetop + frame_y_spacing + frame_sepSize; // top of first row, inside the frame
    int temp_y = 0;

    int [] node_x = new int[num_cols + 1]; // row of x coords across table's total width

    node_x[0] = baseleft + frame_x_spacing + frame_sepSize; 
    
		// x coords of the separator lines, halfway through each separator's width
    for(int j = 1 ; j < num_cols + 1 ; j++)
    { cj = (ColumnInfo)col_info.elementAt(j-1);
      if(j == 1)
      { if(1 < num_cols)
          node_x[1] = node_x[0] + cj.width + getColSepWidth(j-1)/2;
        else
          node_x[1] = node_x[0] + cj.width;
      }  

		// col n = col (n-1) + its width + its separator width - 1/2 separator spacing  + n-1th separator space
      if(j > 1 && j < num_cols)
        node_x[j] = node_x[j-1] + cj.width + getColSepWidth(j-2) - getColSepWidth(j-2)/2 + getColSepWidth(j-1)/2;

	// last col = n-1 col + its width + its separator width - 1/2 separator spacing  
      if(j > 1 && j == num_cols)
        node_x[j] = node_x[j-1] + cj.width + getColSepWidth(j-2) - getColSepWidth(j-2)/2;
    }

		// now go thru each row
    for(int i = 0; i < num_rows; i++) // for each row
    { ri = (RowInfo)row_info.elementAt(i); // get row info (i.e., computed dims)
      // current_y is the previous separator's line, or the frame's inner top for row 0. temp_y
      // becomes this row's lower separator line, so vertical lines run from line to line.
      if(i == 0) // if this is the first row
      { if(1 < num_rows)
          temp_y = current_y + ri.height + getRowSepHeight(i) / 2; // row top plus row ht and 1/2 sepspace
        else
          temp_y = current_y + ri.height;
      } 
		// Y pos = this row's topY + row height + separator space 
		//		 	- top half sep space + bottom half sep space 
      if(i > 0 && i < num_rows - 1) // if this is not 1st row nor last row 
        temp_y = current_y + ri.height + getRowSepHeight(i-1) - getRowSepHeight(i-1)/2 + getRowSepHeight(i)/2;
      else if(i > 0 && i == num_rows - 1)
        temp_y = current_y + ri.height + getRowSepHeight(i-1) - getRowSepHeight(i-1)/2;
      for(int j = 0 ; j < num_cols ; j++)
      { if(j > 0 && getCell(i,j).draw_cSep) // vertical line on the left of this cell
        {
          switch(((SepInfo)cSep_info.elementAt(j-1)).sep_style)
          { case LINE_SOLID:
              g.drawLine(node_x[j],current_y,node_x[j],temp_y);
              break;
            case LINE_DASHED:
              drawVdash(g,node_x[j],current_y,temp_y - current_y);
              break;
            default:
              break;
          }
        }

        if(i>0 &&  getCell(i,j).draw_rSep) // horizontal line above this cell
        {
          switch(((SepInfo)rSep_info.elementAt(i-1)).sep_style) 
          { case LINE_SOLID:
              g.drawLine(node_x[j],current_y,node_x[j+1],current_y);
              break;
            case LINE_DASHED:
              drawHdash(g,node_x[j],current_y,node_x[j+1] - node_x[j]);
              break;
            default:
              break;
          }
        }
      }
      current_y = temp_y;
    }
    
	  // draw the frame lines
    int frame_xp = frame_x_spacing < 3 ? 0 : 1;
    int frame_yp = frame_y_spacing < 3 ? 0 : 1;
    switch(frame) 
    { case LINE_SOLID:
        g.drawRect(baseleft + frame_xp,basetop + frame_yp,
            width - 1 - 2 * frame_xp,height - 1 - 2 * frame_yp); 
      break;			
      case LINE_DASHED:
	  drawHdash(g,baseleft + frame_xp,basetop + frame_yp,width - 1 - 2 * frame_xp);
	  drawHdash(g,baseleft + frame_xp,basetop + height - frame_yp,width - 1 - 2 * frame_xp); 
	  drawVdash(g,baseleft + frame_xp,basetop + frame_yp,height - 1 - 2 * frame_yp);
	  drawVdash(g,baseleft + width - frame_xp,basetop + frame_yp,height - 1 - 2 * frame_yp);
	  break;
	  default:
	  
	  break;
     }
  } // end drawSeps()

  public CellInfo getCell(int row,int col) 
  { return (CellInfo)((Vector)row_list.elementAt(row)).elementAt(col);
  }

  public int getSpanCellHeight(int row,int col,CellInfo info)
  { int h = 0;
    for(int i = row ; i < row + info.rspan ; i++)
      h += getCell(i,col).height;
    return h;
  }

  public int getSpanCellWidth(int row,int col,CellInfo info)
  { int w= 0;
    for(int j = col ; j < col + info.cspan ; j++)
      w += getCell(row,j).width;
    return w;
  }

  public void drawVdash(Graphics g,int x,int y,int length)
  { double scale = (width <= 30 && height <= 30) ? 0.25 : 0.5;
    int numd = (int)(length/(scale*xheight)); // number of dash and gap segments
    // An odd segment count makes the line both start and end with a dash. For example, length 50,
    // xheight 10 and scale 0.5 give 11 segments of about 4.55 pixels each, 6 of them drawn.
    if(numd%2 == 0) // if there are an even number (of segments)
      numd++; // make 'em odd
    double dw = (double)length/numd; // length of one segment
    for(int k=0;k<numd;k++)
    { if(k%2 == 0)
        g.drawLine(x,(int)(y+k*dw),x,(int)(y+(k+1)*dw));
    }
  }

  public void drawHdash(Graphics g,int x,int y,int width)
  { double scale = (width <= 30 && height <= 30) ? 0.25 : 0.5;
    int numd = (int)(width/(scale*xheight)); // number of dash and gap segments
    if(numd%2 == 0) // if there are an even number (of segments)
      numd++; // make 'em odd
    double dw = (double)width/numd; // length of one segment
    for(int k=0;k<numd;k++)
    { if(k%2 == 0)
        g.drawLine((int)(x+k*dw),y,(int)(x+(k+1)*dw),y);
    }
  }

  public int getCurNumCols() {
	  return num_cols;
  }
	
  public int rowValueToType(String value) {
	  // Unknown values fall back to baseline. A null value throws.
	  int type=ALIGN_BASELINE;
	  
	  	if (value.equals("top"))
	  		type = ALIGN_TOP;
	  	if (value.equals("bottom"))
	  		type = ALIGN_BOTTOM;
	  	if (value.equals("center"))
	  		type = ALIGN_CENTER;
	  	if (value.equals("baseline"))
	  		type = ALIGN_BASELINE;
	  	if (value.equals("axis"))
	  		type = ALIGN_AXIS;
	  	
	  return type;
	}
	
  public int colValueToType(String value) {
	  // Unknown values fall back to center.
	  int type=ALIGN_CENTER;

	  	if (value.equals("left"))
	  		type = ALIGN_LEFT;
	  	if (value.equals("center"))
	  		type = ALIGN_CENTER;
	  	if (value.equals("right"))
	  		type = ALIGN_RIGHT;
	  	
	  return type;
	}

  public int sepValueToType(String value) {
	  // Unknown values fall back to none.
	  int type=LINE_NONE;

	  	if (value.equals("none"))
	  		type = LINE_NONE;
	  	if (value.equals("solid"))
	  		type = LINE_SOLID;
	  	if (value.equals("dashed"))
	  		type = LINE_DASHED;
	  	
	  return type;
	}
	
  /**
   * Top, center, bottom and axis split the new height evenly. Baseline instead moves the baseline
   * down by half the growth. For example, height 10 with ascent 6 grown to 16 gives ascent 9 and
   * descent 7.
   */
  private void adjustRowHeight(int row,int column, int span) {
	  for(int i=row;i< (row + span); i++) {
	       RowInfo ri = (RowInfo)row_info.elementAt(i); // get row info (i.e., computed dims)
	       CellInfo ci = getCell(i,column);
	       
	       switch(ci.ra)
	       {	case ALIGN_TOP:
	       		case ALIGN_CENTER:
	       		case ALIGN_BOTTOM:
	       		case ALIGN_AXIS:
						ri.height = ci.height;
						ri.ascent = ri.height/2;
						ri.descent = ri.height - ri.ascent;
						break;
	       	    case ALIGN_BASELINE: // grow ascent by half the extra height
		       		ri.ascent += (ci.height - ri.height)/2;
		       		ri.height = ci.height;
		       		ri.descent = ri.height - ri.ascent;
		       		break;
	       	    default:	
	       	    break;
	       }
	   }
  }
}
