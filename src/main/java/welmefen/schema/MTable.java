/*
 * Lays out a table whose children are rows (MTr, or MLabeledTr whose first child is a label)
 * holding MTd cells, all sharing one ArrayDims that gathers row and column metrics. size() resets
 * the linear-form flags, loads the table attributes into a fresh ArrayDims, lays out each row
 * against it and calls dims.process(). If line breaking is on and the table is too wide, it
 * switches to a bracketed, comma-separated MRow rewrite; otherwise cells are stretched to their
 * row and column sizes, with a second layout pass when any cell changes. position() and paint()
 * read dims, withLabel and lb_rewrite as size() left them, so they must follow it. The remaining
 * methods find cells by grid position and copy or remove column ranges for selection and editing.
 */
package welmefen.schema;

import java.awt.Graphics;
import java.util.StringTokenizer;

import welmefen.app.Equation;
import welmefen.array.ArrayDims;
import welmefen.constants.ArrayConstants;
import welmefen.constants.AttributeConstants;
import welmefen.util.BoxUtilities;

public class MTable extends LineBreakRewriter implements ArrayConstants, AttributeConstants
{
  /**
   * Rebuilt on each size() pass; rows receive it through setDims, so the cells of every row write
   * into this same object.
   */
  private ArrayDims dims =null;
  private int align = ALIGN_CENTER;
  private int xwidth = 0;
  private int em = 0;

  public int savedCursorLeft = -1;
  public int savedCursorTop  = -1;
  /**
   * Display width less the left margin counted on both sides; used as the table width when any row
   * carries a label.
   */
  private int totalWidth;
  /**
   * Horizontal offset given to every row in position(); paint() shifts the separator drawing by
   * it.
   */
  private int leftBorder;
  /**
   * Set in size() when at least one row is an MLabeledTr.
   */
  private boolean withLabel = false;
  
  /** create an empty node and initialise its type value */
  public MTable (Box b)
  {
    super (b);
    type = 80;
  }

  public MTable ()
  {
    type = 80;
  }

  public MTable (Equation view)
  {
    super (view);
    type = 80;
  }

  public void size ()
  {
    dims = new ArrayDims();
    useLinearForm = false;
    withLabel = false;
    MTr tempRow = null;
    // Clears the linear-form flags so that a table that went linear on an earlier pass is tried
    // again in grid form; in a labeled row the label at index 0 is skipped.
    for (int i = 0; i < children.size(); i++) {
      tempRow = (MTr) getChild(i);
      tempRow.useLinearForm = false;
      int start = 0;
      if(tempRow instanceof MLabeledTr) {
        withLabel = true;
        start = 1;
      }
      for (int j = start; j < tempRow.children.size(); j++)
        ((MTd) tempRow.getChild(j)).useLinearForm =false;
    }

    bgcolor = resolveColor((short) 17);
    fgcolor = resolveColor((short) 4);
    setFontDepth(depth);
    // The x and M widths are read after setFontDepth so they match this depth's font; the
    // attribute parsers below use them as the ex and em units, so this must come first.
    xwidth = fm.charWidth('x');
    em = fm.charWidth('M');
    dims.setXDims(xwidth, xheight);
    setUnparsedAttributes();
    storeParsedAttributes();

    for (int i =0; i<children.size(); i++){
      MTr row = (MTr) getChild(i);
      row.depth = depth;
      row.setDims(dims, i);
      row.layout ();
    }
    dims.process();

    int displayWidth = my_view.getDisplayWidth();
    totalWidth = displayWidth - 2 * my_view.leftMargin;

    // Example: with a display width of 1000 the limit is 850, so a table 900 wide switches to
    // linear form, but only when the view has line breaking on.
    if (my_view.linebreak && dims.getWidth() > .85 * displayWidth) {
      useLinearForm = true;
      tempRow = null;
      for (int i = 0; i < children.size(); i++) {
        tempRow = (MTr) getChild(i);
        tempRow.useLinearForm = true;
        for (int j = 0; j < tempRow.children.size(); j++)
          ((MTd) tempRow.getChild(j)).useLinearForm = true;
      }
      // The rewrite is built once and kept; later passes only lay it out again.
      if (lb_rewrite == null) lb_rewrite = rewriteTable();
      lb_rewrite.layout();
      width = lb_rewrite.getWidth();
      ascent = lb_rewrite.getAscent();
      descent = lb_rewrite.getDescent();
      height = ascent + descent;
    }else {
      boolean layoutAgain = false;
      for (int i=0; i< children.size(); i++){
        MTr row = (MTr) getChild(i);
        int start = 0;
        if(row instanceof MLabeledTr){
          start = 1;
        }
        for(int j = start; j<row.getNumChildren(); j++){
          Box cell = (MTd)row.getChild(j);
          // The results are ORed together, so a single cell reporting a change is enough to
          // trigger the second pass; j-start turns a child index into a column index, e.g. child 2
          // of a labeled row is column 1.
          layoutAgain |= cell.stretchTo(dims.getRowAscent(i), dims.getRowDescent(i));
          layoutAgain |= cell.widthTo(dims.getColWidth(j-start));
        }
      }
      // The second pass uses a new ArrayDims because the list attributes append to it and would
      // otherwise pile up on top of the first pass's values.
      if (layoutAgain) {
        dims = new ArrayDims();
        dims.setXDims(xwidth,xheight);
        setUnparsedAttributes();
        storeParsedAttributes();
        for (int i=0; i<children.size(); i++){
          MTr row = (MTr) getChild(i);
          row.setDims(dims, i);
          row.layout();
        }
        dims.process();
      }
      for(int i=0; i<children.size(); i++){
        MTr row = (MTr) getChild(i);
        if(row instanceof MLabeledTr){
          // A labeled row reaches from the table's left edge to the right end of the available
          // width: with totalWidth 600 and a table 400 wide the table starts at 100, so the row
          // width is 500.
          row.width = totalWidth - (totalWidth - dims.getWidth())/2;
        }else{
          row.width = dims.getWidth();
        }
        row.ascent = dims.getRowAscent(i);
        row.descent = dims.getRowDescent(i);
        row.height = dims.getRowHeight(i);
      }
      width = dims.getWidth();
      ascent = dims.getAscent();
      descent = dims.getDescent();
      height = ascent + descent;
    }
    // This also applies when the table is in linear form, since withLabel is set before the width
    // check.
    if (withLabel) {
      width = totalWidth;
    }
  }

  public void position (){
    // Rows are stacked downward starting below the frame height, each advanced by its own height
    // plus the separator height after it; with labels the grid is centred, e.g. (600 - 400) / 2 =
    // 100.
    if(useLinearForm){
      lb_rewrite.setTop(0);
      lb_rewrite.setLeft(0);
      lb_rewrite.position();
    }
    else {
      int currentx = 0;
      int currenty = dims.getFrameHeight();
      if(withLabel){
        currentx = (totalWidth - dims.getWidth())/2;
      }
      for (int i = 0; i < children.size(); i++) {
        Box row = getChild(i);
        row.setLeft(currentx);
        row.setTop(currenty);
        row.position ();
        currenty += dims.getRowHeight(i) + dims.getRowSepHeight(i);
      }
      leftBorder = currentx;
    }
  }

  public void paint (Graphics g, int baseleft, int basetop)
  {
    // In grid form the children are painted first, then the separators are drawn over them, in the
    // background colour when reverse video is set and otherwise in the foreground colour.
    if (useLinearForm)
    lb_rewrite.paint (g, baseleft+left, basetop+top);
    else {
      //Make sure children call paint() to set absleft and abstop
      super.paint (g, baseleft,basetop);
      if (reverse_video) 
        g.setColor(bgcolor);
      else
        g.setColor (fgcolor);
      dims.drawSeps (g, baseleft + left + my_view.offsetx + leftBorder,
                    basetop + top + my_view.offsety);
    }
    // Absolute position is recorded on both paths so that selection code can read absleft.
    absleft = baseleft+left;
    abstop = basetop+top;
  }

  /**
   * Turns the single-valued attributes into ArrayDims settings: alignment, frame, frame spacing,
   * equal rows and columns, table width, label side and minimum label spacing.
   */
  private void setUnparsedAttributes() {
    //process all unparsed (String value) attributes
    String value = getAttributeByKey((short) 29);
    int rowNumber = 0;
    //table align value may has a row number attached.
    //example: center 1 -> means center with the first row
    int k = value.indexOf(" ");
    // Only a space after the first character splits off a row number, e.g. "center 1" gives
    // "center" and row 1; if the tail is not an integer, rowNumber stays 0.
    if (k > 0) {
      try {
        rowNumber = Integer.parseInt(value.substring(k+1).trim());
        value = value.substring(0, k);
      } catch (NumberFormatException e) {
        value = value.substring(k);
      }
    }
    if (value.equals("top")) dims.setMatrixAlign(10, rowNumber);
    else if (value.equals("bottom"))
      dims.setMatrixAlign(11, rowNumber);
    else if (value.equals("center"))
      dims.setMatrixAlign(2, rowNumber);
    else if (value.equals("baseline"))
      dims.setMatrixAlign(12, rowNumber);
    else dims.setMatrixAlign(13, rowNumber);

    value = getAttributeByKey((short) 36);
    if (value.equals("solid")) dims.setFrame(LINE_SOLID);
    else if (value.equals("dashed")) dims.setFrame(LINE_DASHED);
    else dims.setFrame(LINE_NONE);

    // One spacing token sets the column spacing, and the row spacing defaults to 0.5; with no
    // tokens both defaults apply. A parse error leaves the spacing unset.
    if (!value.equals("none")) {
      //if no frame, then frame spacing does not matter.
      value = getAttributeByKey((short) 37);
      StringTokenizer st = new StringTokenizer(value.toLowerCase());
      try {
        float c, r;
        if (st.hasMoreTokens()){
          c = Float.valueOf(processUnits(st.nextToken(), (short) 0, (short) 37)).floatValue();

          if (st.hasMoreTokens())
            r = Float.valueOf(processUnits(st.nextToken(), (short) 1, (short) 37)).floatValue();
          else
            r = .5f; // default value is 0.5 ex (row direction)
        }else{
          c = 0.4f; //default value is 0.4 em (column direction)
          r = .5f; // default value is 0.5 ex (row direction)
        }
        // Converted to pixels, column spacing in em and row spacing in ex: with em 10 and xwidth 6
        // the defaults give 4 and 3.
        dims.setFrameSpacing((int)(c * em),(int)(r * xwidth));
      }catch (NumberFormatException e) {}
    }

    if (getAttributeByKey((short) 38).equals("false"))
      dims.setEqualRows(false);
    if (getAttributeByKey((short) 39).equals("false"))
      dims.setEqualCols(false);

    // Only an explicitly given width counts; "auto" or an unparsable value leaves the table width
    // unset. Otherwise the number is taken in em, e.g. 20 with em 10 gives 200.
    value = getExplicitAttribute((short) 14);
    String tableWidth = null;
    if (value != null && value.length() > 0) {
      tableWidth = processUnits(value.trim(), (short) 0, (short) 14);
    }
    if (tableWidth != null && !tableWidth.equals("auto")) {
      try {
        float w = Float.valueOf(tableWidth).floatValue();
        int tempWidth = (int) (w*em);
        dims.setTableWidth(tempWidth);
      } catch (NumberFormatException nfe) {}
    }
    value = getAttributeByKey((short) 77);
    if (value.equals("left")) dims.setLabelSide(ALIGN_LEFT);
    else if (value.equals("leftoverlap"))
      dims.setLabelSide(SIDE_LEFTOVERLAP);
    else if (value.equals("rightoverlap"))
      dims.setLabelSide(SIDE_RIGHTOVERLAP);
    else dims.setLabelSide(ALIGN_RIGHT);

    value = getAttributeByKey((short) 78);
    // The value is read as a multiple of em, e.g. 0.8 with em 10 gives 8.
    int mls = (int)(Float.valueOf(value).floatValue()*em);
    dims.setMinLabelSpacing(mls);
  }

  /**
   * Splits each list attribute on whitespace, lowercased, and appends the tokens to the matching
   * ArrayDims vector; because it appends, it needs a fresh ArrayDims each time.
   */
  private void storeParsedAttributes() {
    //store all parsed attributes into ArrayDims
    String tmp = null;
    String value = getAttributeByKey((short) 30);

    StringTokenizer st = new StringTokenizer(value.toLowerCase());
    while (st.hasMoreTokens()) {
      tmp = st.nextToken();
      dims.RowAlignValues.addElement(tmp);
    }

    value = getAttributeByKey((short) 31);
    st = new StringTokenizer(value.toLowerCase());
    while (st.hasMoreTokens()) {
      tmp = st.nextToken();
      dims.ColAlignValues.addElement(tmp);
    }

    value = getAttributeByKey((short) 32);
    st = new StringTokenizer(value.toLowerCase());
    while (st.hasMoreTokens()) {
      tmp = st.nextToken();
      // Row spacings are scaled by the ex width and column spacings by the em width, e.g. "1 0.5"
      // with xwidth 6 gives 6.0 and 3.0.
      Float number = new Float(Float.valueOf(tmp).floatValue() * xwidth);
      dims.RowSpacingValues.addElement(number);
    }

    value = getAttributeByKey((short) 33);
    st = new StringTokenizer(value.toLowerCase());
    while (st.hasMoreTokens()) {
      tmp = st.nextToken();
      Float number = new Float(Float.valueOf(tmp).floatValue() * em);
      dims.ColSpacingValues.addElement(number);
    }

    value = getAttributeByKey((short) 34);
    st = new StringTokenizer(value.toLowerCase());
    while (st.hasMoreTokens()) {
      tmp = st.nextToken();
      dims.RowLinesValues.addElement(tmp);
    }

    value = getAttributeByKey((short) 35);
    st = new StringTokenizer(value.toLowerCase());
    while (st.hasMoreTokens()) {
      tmp = st.nextToken();
      dims.ColLinesValues.addElement(tmp);
    }
  }

  /**
   * Builds "[" row "," row … "]" as a single MRow. Each row is added to the MRow but keeps this
   * table as its parent and is told to rewrite itself. At least one row is needed, because the
   * last row is fetched unconditionally.
   */
  private MRow rewriteTable() {
    MRow rwTable = new MRow(getParent());
    MO bracket = new MO(rwTable);
    bracket.addData("[");
    rwTable.addChild(bracket);
    for (int i = 0; i < children.size()-1; i++) {
      MTr row = (MTr) getChild(i);
      rwTable.addChild(row);
      row.setParent(this);
      row.rewrite();
      MO comma = new MO(rwTable);
      comma.addData(",");
      rwTable.addChild(comma);
    }
    // add the last row
    MTr row = (MTr) getChild(children.size()-1);
    rwTable.addChild(row);
    row.setParent(this);
    row.rewrite();
    bracket = new MO(rwTable);
    bracket.addData("]");
    rwTable.addChild(bracket);
    return rwTable;
  }

  public int getBorderWidth(){
    return leftBorder;
  }

  public boolean hasLabel(){
    return withLabel;
  }

  /**
   * Looks in the given row at index col. If that slot is null because a span covers it, the
   * nearest non-null cell to its left is used. That cell is accepted if its column range covers
   * col; otherwise the rows above are searched right to left for a cell covering col. Example: a
   * cell at column 1 with colspan 3 covers columns 1 to 3, so getCellAt(r, 3) resolves to it.
   * Returns null when no cell matches.
   */
  public MTd getCellAt(int row, int col) {
    MTd mtd = (MTd) getChild(row).getChild(col);
    if (mtd == null) {
      //check the first few elements in this row
      for(int j = col-1; j>=0; j--) {
        if (getChild(row).getChild(j) != null) {
          mtd = (MTd) getChild(row).getChild(j);
          break;
        }
      }
    }
    if (mtd.getColumnIndex() <= col && (mtd.getColumnIndex()+mtd.getCellCspan()-1>=col)) {
      if (mtd.getRowIndex() != row)
        System.out.println("row index doesn't match");
      return mtd;
    }
    else {
      for (int i = row; i>=0; i--) {
        for(int j = col; j>=0; j--) {
          mtd = (MTd) getChild(i).getChild(j);
          if (mtd != null && mtd.getColumnIndex() <= col && (mtd.getColumnIndex()+mtd.getCellCspan()-1>=col)) {
            return mtd;
          }
        }
      }
    }
    return null;
  }

  public void highlightRegion(int xstart,int xend, int ystart, int yend)
  {
    // The ranges are half-open, covering rows ystart to yend-1 and columns xstart to xend-1; cells
    // already in reverse video are skipped, so a spanning cell is handled once. The view's
    // leftmost and rightmost selection are widened by absolute edges.
    for(int i=ystart; i<yend;i++) {
      for(int j=xstart;j<xend;j++) {
        Box cell = getCellAt(i,j);
        if (cell != null && cell.isReverseVideo() == false) {
          cell.setReverseVideo(true);
          BoxUtilities.highlightChildren(cell);
          int lx = cell.absleft;
          int rx = lx + cell.getWidth();
          if (my_view.leftmostSelection == null ||
              lx <= my_view.leftmostSelection.absleft )
            my_view.leftmostSelection=cell;
          if(my_view.rightmostSelection == null ||
              rx >= my_view.rightmostSelection.absleft +
                  my_view.rightmostSelection.getWidth())
            my_view.rightmostSelection=cell;
        }
      }
    }
  }

  /**
   * Builds a new table with one row per existing row. Each row is scanned from index end-1 down,
   * and every cell whose column index lies in [start, end-1] is removed from this table and
   * inserted at the front, which keeps its order; the scan stops at the first cell left of start.
   * Removing by descending index leaves the lower indices valid.
   */
  public MTable deleteColumns(int start, int end) {
    MTable returnMatrix = new MTable(this);
    for (int i = 0; i < getNumChildren(); i++) {
      MTr row = new MTr(returnMatrix);
      returnMatrix.addChild(row);
      for (int j = end-1; j >= 0; j--) {
        MTd cell = (MTd) getChild(i).getChild(j);
        if (cell != null && cell.getColumnIndex() <= end-1) {
          if (cell.getColumnIndex() < start)
            break;
          else {
            row.insertChildAt(getChild(i).removeChildAt(j), 0);
          }
        }
      }
    }
    return returnMatrix;
  }

  /**
   * Selects cells in the same way as deleteColumns but inserts copies, so this table is left
   * unchanged.
   */
  public MTable copyColumns(int start, int end) {
    MTable returnMatrix = new MTable(this);
    for (int i = 0; i < getNumChildren(); i++) {
      MTr row = new MTr(returnMatrix);
      returnMatrix.addChild(row);
      for (int j = end-1; j >= 0; j--) {
        MTd cell = (MTd) getChild(i).getChild(j);
        if (cell != null && cell.getColumnIndex() <= end-1) {
          if (cell.getColumnIndex() < start)
            break;
          else {
            row.insertChildAt(cell.getCopy(), 0);
          }
        }
      }
    }
    return returnMatrix;
  }

  public int getNumColumns() {
    // Reads from dims, so the count is only meaningful after size().
    return dims.getCurNumCols();
  }
}
