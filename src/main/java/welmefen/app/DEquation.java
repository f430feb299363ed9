package welmefen.app;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;

/**
 * Equation laid out lazily: size, ascent and painting trigger layoutEquation on first use.
 */
public class DEquation extends Equation implements EquationProvider {

  /** Equation point size */
  private int ptSize    = 24;

  /** Equation background color (AWT) */
  private Color bgcolor = Color.white;

  /** Equation foreground color (AWT) */
  private Color fgcolor = Color.black;

  /** Has this equation been laid out yet? */
  private boolean isInitialized = false;

  /** Equation global width */
  private int pwidth    = 0;
  
  /** Equation global height */
  private int pheight   = 0;
  
  /** Equation ascent */
  private int pascent   = 0;

  /** Original MathML source used to build this equation */
  private String mathml = null;

  /** Equation layout/rendering options */
  private EquationOptions options = null;

  /**
   *  Construct equation from MathML source code
   *  @param h WebEQ Handler Object
   *  @param mml MathML source code
   */

  public DEquation(Handler h, String mml) {

    handler = h;
    mathml  = mml;

  }

  /**
   *  Get MathML source code used to make this equation.
   *  @return the MathML source code of this equation
   */

  public String getMathML() {
  
     return mathml;
  
  }
  
  /**
   * Get formatted markup for this equation, without pretty printing.
   * @param markupType What type of markup source code output to generate
   * @param formatLevel Output formatting level
   * @param namespaceAttr Include namespace declarations in root Math tag
   * @param namespacePrefix Namespace prefix to use (ex: "mml" for "mml:math")
   * @param characterType How characters are written out
   * @return formatted markup of the equation
   */

  public String getFormattedMathML(int markupType, int formatLevel, boolean namespaceAttr, String namespacePrefix, int characterType) {

    return getFormattedMathML(markupType, formatLevel, namespaceAttr, namespacePrefix, characterType, false);

  }
 
  /**
   * Get the width and height of this equation object.
   * @return displayed dimensions of equation
   */

  public Dimension getEquationSize() {

    if (!isInitialized) {

      layoutEquation();

    }

    return new Dimension(pwidth, pheight);

  }

  /** 
   * Get the vertical ascent offset for the displayed equation baseline.
   * @return vertical distance between baseline and equation top
   */

  public int getEquationAscent() {

    if (!isInitialized) {

      layoutEquation();

    }

    return pascent;

  }
  
  /**
   * Construct a copy of this equation using the same component.
   * @return equation copy, or null if it could not be created
   */

  public EquationProvider cloneEquation() {
  
    // Returns null when the factory throws. Stored options take priority over the individual size
    // and colors.
    EquationProvider clone = null;
    
    try {
    
      if(options != null) {
    
        clone = DEquationFactory.instantiateEquationProvider(mathml, options, handler.getComponent());
      
      } else {
    
        clone = DEquationFactory.instantiateEquationProvider(mathml, ptSize, fgcolor, bgcolor, handler.getComponent());
      
      }
    
    } catch (EquationException ee) {
    
      System.out.println("Equation cloning problem: " + ee);
      ee.printStackTrace();
      
    }
    
    return clone;
  
  }

  /**
   * Create a static image of this equation, for print and off-screen rendering.
   * @return equation image
   */
  
  public Image instantiateImage() {
  
    if (!isInitialized) {

      initialize();

    }
    
    /**
     * Redraw in image-generating mode, then detach the resulting face
     */
    generatingImage = true;
    redraw();
    generatingImage = false;
    
    Image face = getFace();
    // The equation drops its my_face reference, and the caller keeps the image returned.
    my_face = null;

    return face;
  
  }

  /** 
   * Render this equation on an external Graphics context.
   * @param g Graphics context to render on
   * @param x Horizontal starting position (left edge)
   * @param y Vertical starting position
   * @param paintBackground Fill background color
   */

  public void paintEquation(Graphics g, int x, int y, boolean paintBackground) {
  
    if (!isInitialized) {

      layoutEquation();

    }

    Shape clip = g.getClip();

    g.translate(x, y);
    // y is treated as the baseline. With pascent 20 and y 100, drawing starts at 81. The clip
    // covers exactly pwidth by pheight.
    g.setClip(0, -pascent+1, pwidth, pheight);

    if (paintBackground) {

      g.setColor(root.resolveColor((short) 17));
      g.fillRect(0, -pascent + 1, pwidth, pheight);

    }

    g.setColor(Color.black);

    offsetx = 0;
    offsety = 0;

    // Offsets and breaks are reset on every paint so the tree is drawn from the origin.
    breaks.removeAllElements();

    try {

      root.paint(g, 0, -pascent+1);

    } catch (Exception e) {

      System.out.println("Equation rendering error:" + e);
      e.printStackTrace();

    }

    // Runs even if rendering failed, because the exception is caught. The caller's Graphics gets
    // its origin and clip back.
    g.translate(-x,-y);
    g.setClip(clip);
    
  }

  /**
   * Update this equation display properties and lay it out again.
   * Any previously set equation options are dropped.
   * @param fontPointSize the point size of the primary font used
   * @param fgColor the foreground (character) color
   * @param bgColor the background color of the equation, used when rendering
   */

  public void updateProperties(int fontPointSize, Color fgColor, Color bgColor) {
  
    ptSize = fontPointSize;
    fgcolor = fgColor;
    bgcolor = bgColor;

    // Dropping the options makes initialize use its default branch.
    options = null;
    
    layoutEquation();
  
  }

  /**
   * Update this equation display properties to the provided equation
   * options and lay it out again.
   * @param opts equation options object
   */

  public void updateProperties(EquationOptions opts) {
  
    // opts must not be null. Colors and size are copied from it, and the object is kept for later
    // layouts and clones.
    options = opts;
    fgcolor = options.getForegroundColor();
    bgcolor = options.getBackgroundColor();
    ptSize = options.getPointsize();

    layoutEquation();
  
  }

  /**
   * Get the point size used for the primary internal font.
   * @return point size
   */

  public int getFontPointSize() {
  
    return ptSize;
  
  }

  /**
   * Get the foreground (character entity) color of this equation.
   * @return AWT color
   */

  public Color getForegroundColor() {
  
    return fgcolor;
  
  }
  
  /**
   * Get the background color of this equation.
   * @return AWT color
   */

  public Color getBackgroundColor() {
  
    return bgcolor;
  
  }
  
  /**
   * Apply size, colors and the layout options (or their defaults)
   * to this equation.
   */

  private void initialize() {
  
    setPointSize(ptSize);
    initBG(bgcolor);
    initFG(fgcolor);

    if(options != null) {

      setPadding(options.getPadding());
      setLeftMargin(options.getLeftMargin());
      setOverflow(options.getOverflow());
      setAllowCut(options.getAllowCut());
      setAlign(options.getAlign());
      setVAlign(options.getVAlign());
      
      // A fixed size needs both dimensions. Otherwise a break width sets the width with a height
      // of 100.
      if(options.getWidth() != 0 && options.getHeight() != 0) {
      
        fixSize(options.getWidth(), options.getHeight()); 
      
      } else if(options.getBreakWidth() != 0) {
      
        setSize(options.getBreakWidth(), 100);
      
      }

      if(options.getBreakWidth() != 0) {
      
        // A break width always turns on line breaking and top alignment, replacing the align value
        // set above.
        setLinebreak(true);
        setAlign("top");
      
      }

    } else {
  
      setPadding(0);
      setLinebreak(false);
      setOverflow(false);
      setAllowCut(false);
      setAlign("center");
      setVAlign("middle");
      
    }
    
    // A size of 0 by 0 is never kept. It becomes 1 by 1.
    if(getSize().width == 0  && getSize().height == 0) {
    
      setSize(1,1);
      
    }
    
  }

  /**
   * Lay out the equation tree and store the resulting size
   */

  private synchronized void layoutEquation() {
 
    // Synchronized so concurrent size queries and paints do not lay out the tree at the same time.
    initialize();
    
    try {

      // A layout error is printed and the method continues, so isInitialized still becomes true.
      root.layout();

    } catch (Exception e) {

      System.out.println("Equation layout error:"+e);
      e.printStackTrace();

    }

    /**
     *  Paint once on a scratch image from the handler's component
     */

    Component com = handler.getComponent();

    // AWT's createImage returns null on a component that is not displayable. addNotify is
    // therefore needed before the scratch image is created.
    com.addNotify();

    Image i = com.createImage(1, 1);
    Graphics g = i.getGraphics();

    root.paint(g, 0, 0);

    g.dispose();
    g = null;
    i = null;

    /**
     *  Update global dimensional values
     */

    pwidth  = getPreferredWidth();
    pheight = getPreferredHeight();
    pascent = getPreferredAscent();

    // One pixel of slack on each side, so 120 by 40 becomes 121 by 41.
    setSize(pwidth+1, pheight+1);

    isInitialized = true;
    
  }
}
