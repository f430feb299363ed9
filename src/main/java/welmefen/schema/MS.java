package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.FontMapper;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;

/**
 * Paints a string as left quote characters, then the data characters, then right quote characters.
 * Its width is the sum of all their advances.
 */
public class MS extends Box{

  /**
   * Left quote characters
   */
  ExtendedChar lchars[] = null;

  /**
   * Right quote characters
   */
  ExtendedChar rchars[] = null;

  public MS(Box b) {super(b); type=2;}

  public MS() {type=2;}

  public MS(Equation view){super(view); type=2;}

  public void size(){
    // Quote arrays are rebuilt from the attributes on every size pass, so the old ones are dropped
    // first.
    lchars=null;
    rchars=null;

    int i;

    // First calculate width of non-math (data) section
    setData();

    // Handle the size attribute
    String tsize = getDeprecatedAttributePair((short) 0, (short) 82);

    // "small" is 80% and "big" is 135% of the standard point size at this depth. For example, a
    // standard size of 20 gives "16" or "27". Any other value goes to processUnits unchanged.
    if ("small".equals(tsize))
      tsize = ""+(int)(my_view.standardPointsize(depth)*.8);
    else if ("big".equals(tsize))
      tsize = ""+(int)(my_view.standardPointsize(depth)*1.35);

    // A size that fails to parse is ignored and leaves the font as it was. An empty size falls
    // back to the depth-based font.
    if (!"".equals(tsize)){
      try{
        tsize = processUnits(tsize, (short) 2, (short) 0);
        setRawFont(BoxUtilities.screenToInternalDPI(Integer.parseInt(tsize)));
      }catch (NumberFormatException e){}
    }else
      setFontDepth(depth);

    fgcolor=resolveColor((short) 4);
    bgcolor=resolveColor((short) 17);

    String lquote = getAttributeByKey((short) 18);
    String rquote = getAttributeByKey((short) 19);

    // An empty quote string gives a zero-length array, so later loops and size_helper skip it.
    lchars = new ExtendedChar[lquote.length()];
    rchars = new ExtendedChar[rquote.length()];
    
    for (i = 0; i < lquote.length(); i++) {
    	lchars[i] = FontMapper.get(lquote.charAt(i));
    }
    for (i = 0; i < rquote.length(); i++) {
    	rchars[i] = FontMapper.get(rquote.charAt(i));
    }
    
    // size_helper adds onto width and keeps the largest ascent and descent, so the three runs
    // together size the whole string. It also sets each character's font, which paint relies on
    // before calling getAdvance.
    size_helper(lchars);
    size_helper(data);
    size_helper(rchars);

    height=ascent+descent;
  }

  public void paint(Graphics g, int baseleft, int basetop){
    int lx=baseleft+left+my_view.offsetx;
    int displayWidth=my_view.getDisplayWidth();
    int i;
    int lxstart=lx;
    int cumWidth=0;

    // The backslash marks a break inside the string. It is not sized in size(), so its font is set
    // here.
    ExtendedChar bsl = FontMapper.get('\\');
    bsl.setFont(fn,my_view.getHandler().getComponent());

    // Set the box's background
    paintBackground(g,baseleft,basetop);

    // Widths of the quote characters are needed to:
    // a) decide if a line break is needed before the left quote characters and
    // b) keep room for the right quote characters when splitting across lines
    int lqWidth=0;
    int rqWidth=0;
    // Quote widths are only needed for line breaking. Otherwise rqWidth stays 0.
    if (my_view.linebreak){
      for (i=0; i < lchars.length; i++){
        ExtendedChar c1=lchars[i]; //c1 is a character
        lqWidth+=c1.getAdvance();
      }
      for (i=0; i < rchars.length; i++){
        ExtendedChar c2=rchars[i]; //c2 is a character
        rqWidth+=c2.getAdvance();
      }
      // Only strings longer than 10 characters break. Here the break comes before the left quotes
      // when they and the first data character would pass the display width.
      if ( my_view.linebreak && data.length>10  && lx+lqWidth+data[0].getAdvance() > displayWidth){
        my_view.breaks.addElement(new Integer(lx-my_view.offsetx));
        cumWidth+=lx-lxstart;
        // Chosen so that baseleft+left+offsetx+cumWidth equals indent, which puts the rest of the
        // box at the indent on the next line.
        my_view.offsetx=my_view.indent-cumWidth-baseleft-left;
        // Each new line starts one root height plus 5 pixels lower.
        my_view.offsety+=5+my_view.root.getHeight();
        lx=my_view.indent;
        lxstart=lx;
        rvPaint(g,baseleft+left+my_view.offsetx+cumWidth,basetop+top+my_view.offsety,width-cumWidth,height);
      }
    }

    // paint the left quote characters
    for (i=0; i < lchars.length; i++){
      ExtendedChar c3=lchars[i]; //c3 is a character
      // An overrunning character is still painted. With overflowMarkers set, a 3-pixel red bar at
      // the right edge flags the line.
      if (lx+c3.getAdvance() > displayWidth) // paint alert symbol !
        if (my_view.overflowMarkers){
          g.setColor(Color.red);
          g.fillRect(displayWidth-2,basetop+top+my_view.offsety+1,3,height+2);
        }
      // Reverse video swaps the foreground and background colours.
      if (reverse_video){
        // paint the reverse video background
        CharRender.paint(g,c3,lx,basetop+top+my_view.offsety+ascent,bgcolor,fgcolor,my_view.getHandler().getComponent());
      }else
        CharRender.paint(g,c3,lx,basetop+top+my_view.offsety+ascent,fgcolor,bgcolor,my_view.getHandler().getComponent());
      lx += c3.getAdvance();
    }

    // paint the characters of the string itself
    for (i=0; i < data.length; i++){
      ExtendedChar c4=data[i]; //c4 is a character
      // First do a line-break
      if (my_view.linebreak && data.length>10){
      // Breaks when the character, a backslash and room for the right quotes would pass the edge,
      // or would come within breakLookAhead of it near the end of the box. A last character that
      // still fits with lookahead stays on this line.
      if ((
            (breakLookAhead > 0 &&
             width - cumWidth - (lx-lxstart) < breakLookAhead &&
             lx+bsl.getWidth()+c4.getAdvance()+rqWidth+breakLookAhead>displayWidth
            ) || (lx+bsl.getWidth()+c4.getAdvance()+rqWidth>displayWidth) // near the end of the line
          ) &&
          ( (lx+rqWidth+c4.getAdvance()+breakLookAhead>displayWidth) || ((i!=data.length-1)) ) // don't break before a last character that still fits
          )
          {
           // The backslash is drawn at lx without advancing lx, so it sits at the end of the old
           // line.
           if (reverse_video){
             CharRender.paint(g,bsl,lx,basetop+top+my_view.offsety+ascent,bgcolor,fgcolor,my_view.getHandler().getComponent());
           }else
             CharRender.paint(g,bsl,lx,basetop+top+my_view.offsety+ascent,fgcolor,bgcolor,my_view.getHandler().getComponent());
           my_view.breaks.addElement(new Integer(lx-my_view.offsetx));
           cumWidth+=lx-lxstart;
           my_view.offsetx=my_view.indent-cumWidth-baseleft-left;
           my_view.offsety+=5+my_view.root.getHeight();
           lx=my_view.indent;
           lxstart=lx;
           rvPaint(g,baseleft+left+my_view.offsetx+cumWidth,basetop+top+my_view.offsety,width-cumWidth,height);
        }
      }
      // paint the alert character
      if (lx+c4.getAdvance() > displayWidth)
        if (my_view.overflowMarkers){
          g.setColor(Color.red);
          g.fillRect(displayWidth-2,basetop+top+my_view.offsety+1,3,height+2);
        }

      if (reverse_video){
        // paint the reverse video background
        CharRender.paint(g,c4,lx,basetop+top+my_view.offsety+ascent,bgcolor,fgcolor,my_view.getHandler().getComponent());
      }else
        CharRender.paint(g,c4,lx,basetop+top+my_view.offsety+ascent,fgcolor,bgcolor,my_view.getHandler().getComponent());
      lx += c4.getAdvance();
    }

    // paint the right quote characters
	for (i=0; i < rchars.length; i++){
	  ExtendedChar c5=rchars[i]; //c5 is a character
      if (lx+c5.getAdvance() > displayWidth){ // paint alert symbol !
        if (my_view.overflowMarkers){
          g.setColor(Color.red);
          g.fillRect(displayWidth-2,basetop+top+my_view.offsety+1,3,height+2);
        }
      }
      if (reverse_video){
        // paint the reverse video background
        CharRender.paint(g,c5,lx,basetop+top+my_view.offsety+ascent,bgcolor,fgcolor,my_view.getHandler().getComponent());

      }else
        CharRender.paint(g,c5,lx,basetop+top+my_view.offsety+ascent,fgcolor,bgcolor,my_view.getHandler().getComponent());
      lx += c5.getAdvance();
    }

    // Absolute positions leave out offsetx and offsety.
    absleft=baseleft+left;
    abstop=basetop+top;
  }

  /**
   * Helper method for getting width, ascent, and descent
   *
   * @param v char array
   */
  private void size_helper(ExtendedChar [] v) {
    int i;
    for (i=0;i<v.length;i++){
      ExtendedChar c = v[i]; //c is a character
      c.setFont(fn,my_view.getHandler().getComponent());
      int t_ascent =  c.getAscent();
      int t_descent = c.getDescent();
      if (t_ascent > ascent)   ascent = t_ascent;
      if (t_descent > descent) descent = t_descent;
      width += c.getAdvance();
    }
  }

  /**
   *  Traverses the Box tree in pre-order, printing the contents of each Box sequentially after a "fresh" line.
   *  Each child item is preceded by the indent characters.
   * @param indent String of leading blanks to set the indentation level by adding them in before the tag.
   * @param ps An OutputHandler class for packaging the standard print methods.
   * @param do_selection A boolean flag to print only the selection area of the equation.
   * @param namespace A boolean flag to print the tags with the current name space.
   * @param prefix A String of the name space prefix.
   * @param doContent A boolean flag for MathML data printing
   * @param unicode An int flag for unicode ordinal format.
   */
  public void printSelected(String indent, OutputHandler ps, boolean do_selection,
      boolean namespace, String prefix, boolean doContent, int unicode) {
    // In selection mode an unselected string prints nothing; it has no children to visit.
    if (do_selection && !reverse_video)
      return;
    // check to see if the content-based printing was requested
    if (doContent && this.cpeer != null) {
      this.cpeer.printSelected(indent, ps, do_selection, namespace, prefix, doContent, unicode);
    } else {
      ps.println(indent + makeHead(false,prefix) + unicodeData(unicode) + "</" + makeTag(prefix) + ">");
    }
  }


}
