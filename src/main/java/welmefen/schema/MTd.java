/*
 * Represents a table cell that sizes, positions and paints itself either in grid form or, when
 * useLinearForm is set, through lb_rewrite, an MRow holding its children that rewrite() builds. In
 * grid form it takes the ArrayDims from its parent MTr and records its span there before normal
 * sizing. The row and column set through setIndex key the span and alignment entries. A label
 * cell, the first child of an MLabeledTr, skips ArrayDims.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.array.ArrayDims;
import welmefen.constants.ArrayConstants;

public class MTd extends LineBreakRewriter implements ArrayConstants
{
  /**
   * Zero-based grid position, set through setIndex.
   */
  int row = 0;
  int col = 0;
  int rowspan = 1;
  int colspan = 1;
  ArrayDims dims = null;

  /** create an empty node and initialise its type value */
  public MTd (Box b)
  {
    super (b);
    type = 68;
  }

  public MTd ()
  {
    type = 68;
  }

  public MTd (Equation view)
  {
    super (view);
    type = 68;
  }

  public void size ()
  {
    bgcolor = resolveColor((short) 17);
    fgcolor = resolveColor((short) 4);
    // The rewrite's geometry and flags are cleared before sizing so that values from an earlier
    // pass do not carry over.
    if (useLinearForm) {
      lb_rewrite.left = 0;
      lb_rewrite.top = 0;
      lb_rewrite.width = 0;
      lb_rewrite.ascent = 0;
      lb_rewrite.descent = 0;
      lb_rewrite.embellished_op = false;
      lb_rewrite.is_spacelike = false;
      lb_rewrite.size();
      width = lb_rewrite.getWidth();
      ascent = lb_rewrite.getAscent();
      descent = lb_rewrite.getDescent();
      height = ascent + descent;
    }else {
      // A label cell has no grid slot, so no span is recorded for it.
      if (parent instanceof MLabeledTr && this == parent.getChild(0)) {
        super.size();
      }else if(parent instanceof MTr){
        // dims must be set before setSpanInfo, which writes into it.
        dims = ((MTr)parent).dims;
        setSpanInfo();//store the values of rowspan and colspan
        super.size();
      }else{
        System.out.println("Wrong syntax: MTd element should be included in a MTr element");
      }
    }
  }

  public void position (){
    if(useLinearForm){
      lb_rewrite.setTop(0);
      lb_rewrite.setLeft(0);
      lb_rewrite.position();
    }
    else {
      super.position();
    }
  }

  public void setIndex(int i, int j){
    row = i;
    col = j;
  }

  /**
   * Example: "3" gives 3, while a value that is not an integer or is 0 gives 1.
   */
  public int getCellRspan(){
    int rspan = 1;
    int tr = 0;
    String rsp = getAttributeByKey((short) 40);
    try {
      tr = Integer.parseInt(rsp);
    }catch (NumberFormatException e){}
    return (tr != 0) ? tr : rspan;
  }

  public int getCellCspan(){
    int cspan = 1;
    int tc =0;
    String csp = getAttributeByKey((short) 41);
    try{
      tc = Integer.parseInt(csp);
    }catch (NumberFormatException e){}
    return (tc != 0) ? tc : cspan;
  }

  private void setSpanInfo(){
    int rspan = 1;
    int cspan = 1;
    rspan = getCellRspan();
    cspan = getCellCspan();
    dims.setCellSpan(row, col, rspan, cspan);
  }

  /**
   * The cell's own row alignment wins; otherwise the row's alignment comes from dims. For columns,
   * an explicit left, right or center wins; otherwise the row-level list is used by column,
   * repeating its last entry past the end (list "left right" at column 3 gives right), and the
   * table's column alignment is used when that list is empty.
   */
  public void setCellAlign() {
    int tr = 0;
    int tc = 0;

    String ral = attributeList.getAttribute((short) 30);
    if (ral == null) ral = "";
    else ral = ral.trim();
    if (ral.equals("top")) tr = ALIGN_TOP;
    else if (ral.equals("bottom")) tr = ALIGN_BOTTOM;
    else if (ral.equals("center")) tr = ALIGN_CENTER;
    else if (ral.equals("baseline")) tr = ALIGN_BASELINE;
    else if (ral.equals("axis")) tr = ALIGN_AXIS;
    else tr = dims.getRowAlign(row);

    String cal = attributeList.getAttribute((short) 31);
    if (cal == null) cal = "";
    else cal = cal.trim();
    if (cal.equals("left")) tc = ALIGN_LEFT;
    else if (cal.equals("right")) tc = ALIGN_RIGHT;
    else if (cal.equals("center")) tc = ALIGN_CENTER;
    else {
      if (dims.MTrColAlignValues.size() == 0) {
        tc = dims.getColAlign(col);
      }else {
        if(col < dims.MTrColAlignValues.size()) {
          tc = dims.colValueToType((String) dims.MTrColAlignValues.elementAt(col));
        }else {
          tc = dims.colValueToType((String) dims.MTrColAlignValues.lastElement());
        }
      }
    }
    dims.setCellAlign(row, col, tr, tc);
  }

  /**
   * Children are added to the MRow but keep this cell as their parent.
   */
  protected void rewrite() {
    lb_rewrite = new MRow(getParent());
    for(int i=0;i<children.size();i++) {
      lb_rewrite.addChild(getChild(i));
      getChild(i).setParent(this);
    }
  }

  public int getRowIndex(){
    return row;
  }

  public int getColumnIndex() {
    return col;
  }

  public void paint(Graphics g, int baseleft, int basetop)
  {
    if (useLinearForm)
    lb_rewrite.paint (g,baseleft+left,basetop+top);
    else
    //Make sure children call paint() to set absleft and abstop
    super.paint (g, baseleft, basetop);
    absleft = baseleft + left;
    abstop = basetop +  top;
  }
}
