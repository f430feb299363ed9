package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;

public class MSpace extends Box{
  //The following two variables in combination form an (x, y) offset
  //of this box relative to its parent

  /** Offset relative to parent currentx*/
  int currentx=0;
  /** Offset relative to parent currenty*/
  int currenty=0;

  /** Represents 1 em width*/
  int em=0;

  /** True if solid background */
  boolean filled=false;

  /** color of fill */
  Color filled_color=null;

  public MSpace(Box b) {super(b); type=2; kind=8;}
  public MSpace()      {type=2; kind=8;}
  public MSpace(Equation view){super(view); type=2; kind=8;}

  /**
   *  Sizes this Box. Calculates the height, width, ascent, descent and baseline for this box
   *  based on child boxes if any. Updates the box's layout after the enclosing equation has been resized.
   */
  public void size(){
    // Sizes come from attribute fractions of em (width) and x-height (ascent, descent).
    is_spacelike = true;

    bgcolor=resolveColor((short) 17);

    // Handle the size attribute
    String tsize = getDeprecatedAttributePair((short) 0, (short) 82);

    if ("small".equals(tsize))
      tsize = ""+(int)(my_view.standardPointsize(depth)*.8);
    else if ("big".equals(tsize))
      tsize = ""+(int)(my_view.standardPointsize(depth)*1.35);

    if (!"".equals(tsize)){
      try{
        tsize = processUnits(tsize, (short) 2, (short) 0);
        setRawFont(BoxUtilities.screenToInternalDPI(Integer.parseInt(tsize)));
      }catch (NumberFormatException e){setFontDepth(depth);}
    }else
      setFontDepth(depth);
    // Measured after the font is set, so em follows the size attribute.
    em = fm.charWidth('M');

    double wd_pt = 0.0;       //Specifies the final space width relative to the font em
    double as_pt = 0.0;       //Specifies the final space height above the baseline relative to the x-height
    double ds_pt = 0.0;       //Specifies the final space depth relative to the x-height


    // An empty or unparsable value stays 0.0, giving a zero dimension. A width of 2.0 with an em
    // of 12 gives 24 pixels.
    try{
      wd_pt = Double.valueOf(getAttributeByKey((short) 14)).doubleValue();
    }catch(NumberFormatException e){}

    try{
      as_pt= Double.valueOf(getAttributeByKey((short) 15)).doubleValue();
    }catch(NumberFormatException e){}

    try{
      ds_pt= Double.valueOf(getAttributeByKey((short) 16)).doubleValue();
    }catch(NumberFormatException e){}


    ascent= (int)(as_pt*xheight);
    descent=(int)(ds_pt*xheight);
    width=(int)(wd_pt*em);
    height=ascent+descent;

    // Determine fill characteristics
    filled=getAttributeByKey((short) 49).equals("true");
    filled_color=resolveColor((short) 4);
    atomic=false;
  }

  /**
   *  Paints this Box. Uses actual page positions and sizes.
   *  Override default method in subclass.
   *  @param g Graphics object.
   *  @param baseleft int base coordinate of left edge of this Box.  Must not include any relative offset.
   *  @param basetop  int base coordinate of top edge of this Box.  Must not include any relative offset.
   */

  public void paint(Graphics g, int baseleft, int basetop){
    if (filled){
      g.setColor(filled_color);
      g.fillRect(baseleft+left+my_view.offsetx, basetop+top+my_view.offsety, width, height);
    }
    paintBackground(g,baseleft,basetop);

    if (my_view.linebreak){

      int lx=baseleft+left+my_view.offsetx;
      int displayWidth=my_view.getDisplayWidth();

      // A space wider than the rest of the line is split. The first line runs to displayWidth
      // minus breakLookAhead, then come full chunks of displayWidth-indent each, then the
      // remainder. For example, lx 400, width 1200, displayWidth 500, indent 20 and lookahead 0
      // give rwidth 1100, 2 chunks of 480 and a remainder of 140.
      if (lx+width+breakLookAhead>displayWidth){
        // There has to be a break in the space.  Let first line
        // go up to the fill-length.
        Object o= (Object) new Integer(displayWidth-my_view.offsetx-breakLookAhead);
        my_view.breaks.addElement(o);

        int rwidth=lx+width+breakLookAhead-displayWidth;
        int chunks=rwidth/(displayWidth-my_view.indent);
        int remainder=rwidth-chunks*(displayWidth-my_view.indent);

        for (int k=1;k<=chunks;k++){
          o= (Object) new Integer(displayWidth-my_view.offsetx+k*(displayWidth-my_view.indent));
          my_view.breaks.addElement(o);
          if (filled){
             g.setColor(filled_color);
            g.fillRect(my_view.indent,basetop+top+my_view.offsety+k*(5+my_view.root.getHeight()),
                     width-(displayWidth-lx)-(k-1)*(displayWidth-my_view.indent), height);
          }
          rvPaint(g,my_view.indent,basetop+top+my_view.offsety+k*(5+my_view.root.getHeight()),displayWidth, height);
        }
        my_view.offsetx=my_view.indent-lx-(width-remainder);
        // Moves down past every chunk line plus the remainder line, each root height plus 5
        // pixels.
        my_view.offsety+=(chunks+1)*(5+my_view.root.getHeight());
        if (filled){
           g.setColor(filled_color);
          g.fillRect(my_view.indent,basetop+top+my_view.offsety,remainder, height);
        }
        rvPaint(g,my_view.indent,basetop+top+my_view.offsety,remainder, height);

      }
    }

    // Set the absolute logical positions.
    absleft=baseleft+left;
    abstop=basetop+top;
  }



}
