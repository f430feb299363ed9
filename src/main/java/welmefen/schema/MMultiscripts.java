/*
 * Lays out a base with postscripts and prescripts. Child 0 is the base; after it come subscript
 * and superscript pairs, with the postscripts first and the prescripts from num_postscripts
 * onward. size() measures every child into shared fields such as the column widths, script heights
 * and prescript width. position() and position_scripts() then use those fields to place the
 * children, so size() must run before position(). paint() and printSelected() split the children
 * at num_postscripts in the same way.
 */
package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;

public class MMultiscripts extends Box {

  /**
   * Italic-correction factor: 0 for an upright base, 0.12 for an italic one, scaled by the base's
   * height, ascent or descent.
   */
  double itc = 0;
  boolean stretchy = false;
  /**
   * script is scratch, reassigned in each sizing and positioning loop.
   */
  Box base = null, script = null;

  /**
   * Index of the first prescript; children from 1 up to this index are postscripts.
   */
  int num_postscripts = 0;
  int truebasewidth = 0;
  int lspace = 0, rspace = 0;
  int sub_asc = 0, sub_desc = 0;
  int sup_asc = 0, sup_desc = 0;
  int sub_height = 0, sup_height = 0;
  int sub_bottom = 0, sup_top = 0;
  int pre_width = 0;
  int post_width = 0;
  int[] col_widths = null;

  public MMultiscripts(Box b) {
    super(b);
    type = 8;
  }
  public MMultiscripts() {
    type = 8;
  }
  public MMultiscripts(Equation view) {
    super(view);
    type = 8;
  }
  /**
   * Records the child count at call time, so it must be called after the base and postscripts are
   * added and before any prescript.
   */
  public void postscripts_done() {
    num_postscripts = children.size();
  }
  public int getNumPostscripts() {
    return num_postscripts;
  }

  public void size() {
    sub_asc = 0;
    sub_desc = 0;
    sup_asc = 0;
    sup_desc = 0;
    sub_height = 0;
    sup_height = 0;
    sub_bottom = 0;
    sup_top = 0;
    pre_width = 0;
    post_width = 0;
    truebasewidth = 0;
    lspace = 0;
    rspace = 0;
    // One column per sub/sup pair plus one spare; with 5 children the array holds 3.
    col_widths = new int[(children.size() - 1)/2 + 1];

    // Otherwise every child after the base is a postscript.
    if (num_postscripts == 0) // no prescripts marked: all scripts are postscripts
      num_postscripts = children.size();
    setFontDepth(depth);
    bgcolor = resolveColor((short) 17);
    fgcolor = resolveColor((short) 4);
    base = getChild(0);
    base.depth = depth;
    base.layout();
    truebasewidth = base.getWidth();
    // nominal italic correction ... For now just add a little space
    if (!MScripts.isBaseItalic(base)) {
      truebasewidth += (int)(0.2*xheight);
      itc = 0.0;
    } else itc = 0.12; // use italic correction if we can get it
    // An embellished operator's spacing is removed from the base width and added back at the outer
    // edges.
    if (base.isEmbellishedOp()) {
        MO core = (MO) BoxUtilities.getCoreOperator(base);
        lspace = core.op.lspace;
        rspace = core.op.rspace;
        truebasewidth = truebasewidth - lspace - rspace;
        if (core.op.stretchy)
        	stretchy = true;
    }
    // Scripts alternate subscript, superscript; each pair shares a column
    for (int i=1;i<children.size();i++) {
      script = getChild(i);
      script.depth = depth+1;
      script.layout();
      // Odd indices are subscripts and set the column width. The following superscript widens the
      // column if it is wider.
      if (i%2 != 0) {
        col_widths[(i-1)/2] = script.getWidth();
        if (sub_asc<script.getAscent()) sub_asc = script.getAscent();
        if (sub_desc<script.getDescent()) sub_desc = script.getDescent();
      } else {
        if (col_widths[((i-2)/2)] < script.getWidth())
          col_widths[((i-2)/2)] = script.getWidth();
        if (sup_asc<script.getAscent()) sup_asc = script.getAscent();
        if (sup_desc<script.getDescent()) sup_desc = script.getDescent();
      }
    }
    sup_height = sup_asc + sup_desc;
    sub_height = sub_asc + sub_desc;
    // Widths of the postscript and prescript columns
    for (int i=0;i<(num_postscripts-1)/2;i++) post_width += col_widths[i];
    for (int i=(num_postscripts-1)/2;i<(children.size()-1)/2;i++) pre_width += col_widths[i];
    // Put the glyph bound pieces together 
    width = lspace+pre_width+truebasewidth+(int)(itc*base.getHeight());
    width += post_width+rspace;
    // Marks the box breakable when a wide base is line-broken or the box exceeds the display width
    // minus 1.5 indents.
    if ((my_view.linebreak && truebasewidth>(8*fm.charWidth('M'))) || 
        (width>(my_view.getDisplayWidth()-1.5*my_view.indent))) atomic=false;
    // compute heights ... Good enough ...
    if (sub_height != 0) {
      // sub_bottom is the depth of the subscripts' bottom below the baseline. The checks keep the
      // subscripts near the base descent and limit how far their top rises above the baseline:
      // 0.65 x-height with superscripts, 0.8 without.
      sub_bottom = (int)(0.3*xheight) + sub_desc;
      if (sub_bottom < (base.getDescent()-(int)(0.2*xheight)))
        sub_bottom = base.getDescent() + (int)(0.1*xheight);
      if (sup_height != 0) {
        if ((sub_height-sub_bottom) > (int)(0.65*xheight))
          sub_bottom = sub_height - (int)(0.65*xheight);
      } else if ((sub_height-sub_bottom) > (int)(0.8*xheight))
        sub_bottom = sub_height - (int)(0.8*xheight);
    }
    // For example, with x-height 10, depth 0, sup ascent 8 and descent 2, sup_top is 8 + 8 = 16.
    // With subscripts present, the 0.8 x-height clearance raises it to 10 + 8 = 18.
    if (sup_height != 0) {
      double scale = (base.depth>=2)?0.55:0.8;
      sup_top = (int)(scale*xheight) + sup_asc;
      if (sup_top < (base.getAscent()+sup_asc-(int)(0.8*xheight)))
        sup_top = base.getAscent() + sup_asc - (int)(0.8*xheight);
      if (sub_height != 0)
        if ((sup_top - sup_height) < (int)(0.8*xheight))
          sup_top = sup_height + (int)(0.8*xheight);
        else {}
      else if ((sup_top - sup_height) < (int)(0.25*xheight))
        sup_top = sup_height + (int)(0.25*xheight);
    }
    // Each side takes whichever is larger, the base or its scripts.
    ascent = (base.getAscent()<sup_top)?sup_top:base.getAscent();
    descent = (base.getDescent()<sub_bottom)?sub_bottom:base.getDescent();
    height = ascent + descent;
  }

  public void position() {
    // Aligns the base's baseline with the box baseline at ascent.
    base.setTop(ascent - base.getAscent());
    // Compensate for base italic correction ... The 0.1 is some bearing ...
    int fudge = itc==0.0?(int)(0.1*xheight):(int)(itc*base.getDescent());
    base.setLeft(pre_width+fudge);
    // Prescripts start at the left edge and postscripts start just after the base.
    position_scripts(num_postscripts,children.size(),
                     lspace+(int)(itc*base.getDescent()));
    position_scripts(1,num_postscripts,
                     (pre_width+truebasewidth+lspace+(int)(itc*base.getDescent())));
  }

  /**
   * Subscripts are shifted left by the italic correction and superscripts right. Each is centred
   * in its column.
   */
  void position_scripts(int start,int end,int curx) {
    for (int i = start;i<end;i++) {
      script = getChild(i);
      if (i%2 != 0) {
        script.setTop(ascent+sub_bottom-sub_desc-script.getAscent());
        script.setLeft(curx+(col_widths[(i-1)/2]-script.getWidth())/2 - 
                       (int)(itc*base.getDescent()));
      } else {
        script.setTop(ascent-sup_top+sup_asc-script.getAscent());
        script.setLeft(curx+(col_widths[(i-1)/2]-script.getWidth())/2 + 
                       (int)(itc*base.getAscent()));
        // The x position advances only after a superscript, so each pair shares one column.
        curx += col_widths[(i-2)/2];
      }
    }
  }

  /**
   * Stretching the base changes its size, so the whole box is sized and positioned again.
   */
  public boolean stretchTo(int topaxis,int botaxis) {
    Box base = getChild(0);
    boolean didit = false;
    if (base.isEmbellishedOp()){
      didit |= base.stretchTo(topaxis,botaxis);
      size();position();
    }
    return didit;
  }

  public void printSelected(String indent,
                            OutputHandler ps,
                            boolean do_selection,
                            boolean namespace,
                            String prefix,
                            boolean doContent,
                            int unicode) {
    // output this element and open tag only if it isn't selected
    if ( do_selection && !reverse_video ) {
      // output all descendents
      for( int i = 0; i < children.size(); i++ ) {
          // When selecting and this box is not selected, only the children are printed, without
          // this element's tags.
          Box tmp = getChild( i );
          tmp.printSelected( indent , ps, do_selection, namespace, prefix, doContent, unicode );
      }
    } else if ( doContent && cpeer != null ) /* export content markup */ {
        cpeer.printSelected( indent , ps, do_selection, namespace, prefix, doContent, unicode );
    } else if ( children.size() == 0 ) {
        // no children ==> <tag></tag>
        ps.println(indent +
                   makeHead(false, prefix) +
                   "</" +
                   makeTag(prefix) +
                   ">");
     } else {
        // a start and end tag is required because there are children, which follow
        ps.println(indent + makeHead(false, prefix));
        for( int i = 0; i < children.size(); i++ ) {
            Box tmp = getChild( i );
            if (prefix != null && !prefix.equals("") && !prefix.endsWith(":")) {
                prefix = prefix+":";             
                      
            }
            // The prescript marker goes just before the first prescript; with no prescripts it is
            // never printed.
            if (i==num_postscripts)
            	 ps.println(indent + "  " +
                         "<" + prefix + "mprescripts/>");
            
           // Children whose class is exactly Box are written as empty none elements.
           if (tmp.getClass().getName().equals("welmefen.schema.Box"))
        	   ps.println(indent + "  " +
                       "<" + prefix + "none/>");
            else			
            tmp.printSelected( indent + "  ", ps, do_selection, namespace, prefix, doContent, unicode );
        }
        ps.println(indent + "</" + makeTag(prefix) + ">");
    }
}

  public void paint(java.awt.Graphics g,int baseleft,int basetop) {
    paintBackground(g,baseleft,basetop);
    // Breaks before the box when the base plus one M width and the look-ahead would cross the
    // display edge.
    if (my_view.linebreak) {

        int myLeft = baseleft + left + my_view.offsetx;
        int displayWidth = my_view.getDisplayWidth();

        Box base = getChild( 0 );
        // On such a break the box restarts at the indent, one root height plus 5 pixels lower, and
        // its left edge is recorded as a break.
        if ( ( displayWidth - ( myLeft + base.getLeft() + fm.charWidth('M') 
        			                                        + breakLookAhead) ) < 0 ) {

            my_view.offsetx = (my_view.indent) - (baseleft + left);
            my_view.offsety += 5 + my_view.root.getHeight();

            Object o = new Integer( baseleft + left );
            my_view.breaks.addElement( o );

        }
        // first the prescripts
        for (int i = num_postscripts;i<children.size();i++)
        	getChild(i).paint(g,baseleft+left,basetop+top);
        // then the base, looking ahead past the postscripts, then the postscripts
        int script_look_ahead = width - (base.getLeft()+base.getWidth());    
        
        // The postscripts to the right of the base are added to the look-ahead while the base
        // paints, so the base leaves room for them; the old value is then restored.
        base.setLookAhead( breakLookAhead + script_look_ahead);
        base.paint(g,baseleft+left,basetop+top);
        base.setLookAhead( breakLookAhead );
        for (int i=1;i<num_postscripts;i++)
        	getChild(i).paint(g,baseleft+left,basetop+top); 
    }
    else {
    // paint each child, each child's top is a relative offset
    for(int i = 0; i < children.size(); i++) {
        Box tmp = getChild(i);
        tmp.paint(g,baseleft+left,basetop+top);
    }
    }
    absleft = baseleft + left;
    abstop = basetop + top;
  }

  /**
   *  Determines whether this box is an embellished operator element.
   */
  public boolean isEmbellishedOp() {
      // When there is no child 0, the stored flag is returned unchanged.
      Box b = getChild( 0 );
      if ( b != null ) {
          embellished_op = b.isEmbellishedOp();
      }
      return embellished_op;
  }

}
