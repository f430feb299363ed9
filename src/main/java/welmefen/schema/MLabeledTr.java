package welmefen.schema;

import java.util.StringTokenizer;

import welmefen.app.Equation;

/**
 * A table row whose first child is the row's label.
 */
public class MLabeledTr extends MTr {

    private String labelColAlign;
    private String labelRowAlign;
    private int labelRowSpan = 1;
    private int labelPadding = 5;
    private Box label;

    public MLabeledTr() {
        type = 68;
        kind = 5;
    }


    public MLabeledTr(Box b) {
        super(b);
    }


    public MLabeledTr(Equation view) {
        super(view);
    }


    /**
     * Lays out the label first, then the cells from child 1 on, placing each cell in the next free
     * columns.
     */
    public void size() {

        bgcolor = resolveColor((short) 17);
        fgcolor = resolveColor((short) 4);

		useLinearForm = false;
        int cur_col = 0;

        // get the column alignments for setting in each mtd child
        storeColAlign();

        if (children.size() == 0) {
            dims.setCellSpan(row, fitCol(row, 0, 1), 1, 1);
        }
        else {
            label = getChild(0);
            label.depth = depth;
            label.layout();

            // COL has one entry per cell. The label occupies no table column.
            COL = new int[children.size() - 1];

            for (int j = 1; j < children.size(); j++) {
                MTd cell = (MTd) getChild(j);
                COL[j - 1] = fitCol(row, cur_col, cell.getCellCspan());

                // The next cell is searched from just past this cell's column span. For example, a
                // cell spanning 2 from column 0 makes the next search start at column 2.
                cur_col = COL[j - 1] + cell.getCellCspan();

                cell.setIndex(row, COL[j - 1]);
                cell.depth = depth;
                cell.layout();
                dims.setCellDims(row, COL[j - 1], cell);
                updateColAlign(row, COL[j - 1], cell);
            }
        }
 
        int type = fetchRowAlign();
        updateRowAlign(type);

        // set the horizontal and vertical alignments in each mtd
        for (int j = 1; j < children.size(); j++) {

            MTd cell = (MTd) getChild(j);
            cell.setCellAlign();

        }

        if (children.size() == 0)
            return;

        // Row alignment of the label: its own, else the inherited value
        labelRowAlign = label.getExplicitAttribute((short) 30);
        if (labelRowAlign == null)
            labelRowAlign = getAttributeByKey((short) 30);

        // labelColAlign keeps the first token of the row's columnalign unless the label sets its
        // own.
        if ( label.getExplicitAttribute((short) 31) != null)
            labelColAlign = label.getExplicitAttribute((short) 31);
    }


    public void position() {

        int border = 0;

        // label is on an incoming edge, so the child's left edge has to
        // start a certain number of pixels out
        if (dims.getLabelSide() == ALIGN_LEFT ||
              dims.getLabelSide() == SIDE_LEFTOVERLAP) {
            setLeft(0);
            border = ((MTable) getParent()).getBorderWidth();
        }
        setLabelPosition();

        for (int i = 1; i < children.size(); i++) {

            MTd cell = (MTd) getChild(i);
            cell.setTop(dims.getCellTop(row, COL[i - 1]));
            cell.setLeft(border + dims.getCellLeft(row, COL[i - 1]));
        }

    }


    // Splits the row's column alignments: the first token is the label's,
    // the rest are stored for the cells (a single token is used for both).
    protected void storeColAlign() {
        dims.MTrColAlignValues.removeAllElements();

        String as = attributeList.getAttribute((short) 31);
      
        if (as == null || as.length() == 0) {
        	labelColAlign = null;
        	return;
        }
        String tmp = null;

        StringTokenizer st = new StringTokenizer(as.toLowerCase());
        labelColAlign = st.nextToken();
        if (st.countTokens() == 0)  {
              dims.MTrColAlignValues.addElement(labelColAlign);
              return;    
        }
                   
        while (st.hasMoreTokens()) {

            tmp = st.nextToken();
            dims.MTrColAlignValues.addElement(tmp);
        }
    }

    private void setLabelPosition() {
        // The table's border width is used as the width of the label column.
        int virtualColWidth = ((MTable) getParent()).getBorderWidth();
        int side = dims.getLabelSide(),
            minSpacing = dims.getMinLabelSpacing(),
            labelLeft = 0,
            labelTop = 0;

                
        switch ( side ) {
          case ALIGN_LEFT:
          case SIDE_LEFTOVERLAP: {
            // Left labels default to the padding of 5. The result is then clamped so the label
            // ends at least minSpacing before the first column. For example, with a width of 60, a
            // label of 20 and spacing of 8, the left edge is at most 32.
            if ( labelColAlign == null || labelColAlign.equals("left")) {
                labelLeft = labelPadding;
            } else if (labelColAlign.equals("right")) {
                labelLeft = virtualColWidth - label.getWidth() - minSpacing;
            } else if (labelColAlign.equals("center")) {
                labelLeft = (virtualColWidth - label.getWidth()) / 2;
            }
            // But check position and move if necessary so the label
            // doesn't get too close to the first column.
            if (labelLeft > virtualColWidth - label.getWidth() - minSpacing)
                labelLeft = virtualColWidth - label.getWidth() - minSpacing;
          } break;
          case ALIGN_RIGHT:
          case SIDE_RIGHTOVERLAP: {
              // default alignment is right
            if ( labelColAlign == null
                 || labelColAlign.equals( "right" ) ) {
                // Right labels default to flush right within the column, minus the padding. The
                // clamp keeps them at least minSpacing past the table width.
                labelLeft = dims.getWidth() + virtualColWidth
                               - label.getWidth() - labelPadding;
            } else if ( labelColAlign.equals( "left" ) ) {
                labelLeft = dims.getWidth() + minSpacing;
            } else if ( labelColAlign.equals( "center" ) ) {
                labelLeft = dims.getWidth()
                               + (virtualColWidth - label.getWidth()) / 2;
            }
            // But check position and move if necessary so the label
            // doesn't get too close to the last column.
            if (labelLeft < dims.getWidth() + minSpacing)
                labelLeft = dims.getWidth() + minSpacing;
          } break;
          // other values of side leave the label at the left edge
        }
        label.setLeft(labelLeft);


        // Axis alignment puts the label's baseline 0.6 x-height above the row's baseline.
        int axis = (int)( 0.6 * xheight ), rsh=0;
        if (labelRowAlign.equals("top")) {
            labelTop += 0;
        } else if (labelRowAlign.equals("center")) {
            // rsh is the height of all spanned rows plus the separators between them.
            for (int k=0; k<labelRowSpan; k++) {
                rsh += dims.getRowHeight(row+k);
                if (k>0) rsh += dims.getRowSepHeight(row + k - 1);
            }
            labelTop += (rsh - label.getHeight()) / 2;
        } else if (labelRowAlign.equals("bottom")) {
            for (int k=0; k<labelRowSpan; k++) {
                rsh += dims.getRowHeight(row+k);
                if (k>0) rsh += dims.getRowSepHeight(row + k - 1);
            }
            labelTop += rsh - label.getHeight();
        } else if (labelRowAlign.equals("axis")) {
            if (labelRowSpan == 1) {
                labelTop += dims.getRowAscent(row) - label.getAscent()
                                                   - axis;
            } else { // rowspan
                for (int k=0; k<labelRowSpan; k++) {
                    rsh += dims.getRowHeight(row+k);
                    if (k>0) rsh += dims.getRowSepHeight(row + k - 1);
                }
                labelTop += (rsh - label.getHeight()) / 2;
            }
    	} else if (labelRowAlign.equals("baseline")) {
            if (labelRowSpan == 1) {
                labelTop += dims.getRowAscent(row) - label.getAscent();
            } else {// rowspan
                for (int k=0; k<labelRowSpan; k++) {
                    rsh += dims.getRowHeight(row+k);
                    if (k>0) rsh += dims.getRowSepHeight(row + k - 1);
                }
                labelTop += (rsh - label.getHeight()) / 2;
            }
    	}
        label.setTop(labelTop);

    }
}
