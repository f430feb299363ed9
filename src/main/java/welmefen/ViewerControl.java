package welmefen;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.app.PEquation;
import welmefen.constants.ColorDictionary;
import welmefen.editor.BrowserControl;
import welmefen.fonts.FontBroker;
import welmefen.parser.Parser;
import welmefen.parser.mathml.ParseException;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MError;
import welmefen.schema.MText;
import welmefen.util.AlertBox;
import welmefen.util.BoxUtilities;
import welmefen.util.ErrorHandler;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

/**
 * A WebEQ2 component used to render Equations.
 */
public class ViewerControl extends Applet implements BrowserControl
{
  /**
   * The root Equation box
   */
  public PEquation eq = null;

  /**
   * The error handler
   */
  private ErrorHandler err = new ErrorHandler();

  /**
   * the handler.
   */
  private Handler handler = new Handler();


  // Private renderer variables
  private String equation = null,
                 srcfile = null,
                 in = null,
                 macros = null,
                 macrofile = null,
                 use_parser = "webtex";
  private URL src_URL = null;
  private int pointsize = BoxUtilities.screenToInternalDPI(18);
  private boolean controls = false,
                  linebreak = false,
                  allow_cut = false,
                  overflow = false;
  private String align = "center",
                 valign = "baseline";
  private int padding = 0;


  // The event notification stuff
  public boolean isBehavior = false;
  public boolean readyToFire = false;
  public boolean sizingDone = false;


  private Vector m_listeners;


  // Set when a size parameter is given; passed to registerControls on start()
  private boolean firstTime = false;

  private String defaultStatus;

  // Default constructor
  /**
   * Constructor for the ViewerControl does nothing
   */
  public ViewerControl() {
    // do nothing, just call super class constructor
  }

  // Applet methods
  public void init()
  {
    super.init();

    // The evaluation build only runs from a file: codebase; elsewhere it shows an alert and stops.
    if(VersionInfo.getEvaluationFlag() &&
        getCodeBase().toString().startsWith("file")==false)
    {
      AlertBox ab = new AlertBox
                    (
                      getFrame(this),
                      "Evaluation not running locally",
                      "This evaluation version of the browser controls can "+
                      "only be run locally.  The control will not work."
                    );
      ab.setBounds(getBounds().x+100, getBounds().y+200, 600, 125);
      ab.show();
      stop();
      return;
    }

    // set the WebEQ version info
    VersionInfo.setWebEQVersionInfo(0);
    defaultStatus = VersionInfo.getProductAndVersion() +
                    " (c) 2003 Example Software, Inc.";

    setCursor( new Cursor(Cursor.HAND_CURSOR) );

    m_listeners = new Vector();

    // Fire script events only when the page asks for them.
    isBehavior = "true".equals(getParameter("FiresScriptEvents"));

    // processParameters fills the fields read by the eq setters below, so it must run before the
    // PEquation is built.
    handler.setDefaultStatus(defaultStatus);
    handler.setParameters(this);
    processParameters();

    eq = new PEquation(handler);
    eq.setSize( getSize().width, getSize().height );

    eq.setPadding(padding);
    eq.setPointSize(pointsize);
    eq.setLinebreak(linebreak);
    eq.setOverflow(overflow);
    eq.setControls(controls);
    eq.setAllowCut(allow_cut);
    eq.setAlign(align);
    eq.setVAlign(valign);

    eq.setBackground(getBackground());
    eq.setForeground(getForeground());
    eq.initBG();
    eq.initFG();

    FontBroker.initialize(true);

    try
    {
      // load the parser class by name.
      Parser p = (Parser)Class.forName("welmefen.parser." + use_parser +
                                       "." + use_parser).newInstance();
      p.init(handler);
      try
      {
        // Parse the input data.
        p.parse(in, macros, eq.markupRoot, err);
      }
      catch(ParseException pe)
      {
        // Ok, nothing parsed.  Show an error box instead.
        showParseError();
      }
      catch(welmefen.parser.webtex.ParseException pe)
      {
        // Ok, nothing parsed.  Show an error box instead.
        showParseError();
      }
      catch(Exception e)
      {
        // do nothing
      }

      // Register the equation's actions.
      eq.registerActions();
    }
    catch(InstantiationException instex)
    {
      System.out.println(instex);
    }
    catch(IllegalAccessException illaccex)
    {
      System.out.println(illaccex);
    }
    catch(ClassNotFoundException classnotfound)
    {
      // the parser isn't installed.
      System.out.println(classnotfound);
      // Returning here skips setBrowserControl, layout and the key and mouse listeners, so the
      // control stays inert.
      return;
    }

    eq.setBrowserControl(this);

    if(isBehavior == true)
    {
      /* do layout and sizing before we do anything else. */
      // we need to fire the event here.
      try
      {
        // In script-event mode the root is laid out directly and listeners are told at once. If
        // layout throws, readyToFire stays false, so later listeners get no immediate event.
        eq.root.layout();

        // The event handling stuff
        readyToFire = true;
        fireEvent();
      }
      catch(Exception e)
      {
        System.out.println("layout errors -- rendering failed\n" + e);
      }
    }
    else
    {
      eq.redraw();
    }

    // This runs after layout or redraw. An explicit valign parameter always takes precedence over
    // the switch to center.
    if(eq.breaks.size() > 0 && getParameter("valign") == null)
      eq.setVAlign("center");

    addKeyListener(eq);
    addMouseListener(eq);
    addMouseMotionListener(eq);
  }

  public void paint(Graphics g)
  {
    // Paint can arrive before init has built eq or after destroy has cleared it.
    if( eq == null ) return;
    // Sizing comes from the handler rather than the applet's own size.
    eq.setSize( handler.getSize().width, handler.getSize().height );
    eq.paint(g);
  }

  /**
   * Start or resume execution.
   */
  public void start()
  {
    // A refused or failed init leaves no equation to start.
    if( eq == null ) return;
    eq.registerControls(firstTime);
    firstTime = false;
    requestFocus();
  }

  public void stop()
  {
    // init's evaluation check stops the applet before eq exists.
    if( eq == null ) return;
    eq.unregisterControls();
  }

  public void destroy()
  {
    if( eq != null ) {
      // After this, eq is null and paint does nothing.
      eq.destroy();
      eq = null;
    }
  }


  // The event registration and notification methods.
  /**
   * Removes an <CODE>MainListener</CODE> from this <CODE>WebEQ</CODE>.
   * The listener will receive no further event notifications.
   *
   * @param listener  the <CODE>MainListener</CODE> to remove
   *
   * @see #addMainListener
   */
  public void removeMainListener( MainListener listener )
  {
    m_listeners.removeElement(listener);
  }


  /**
   * Adds an <CODE>MainListener</CODE> to this <CODE>WebEQ</CODE>.
   * The listener will receive event notifications when events occur.
   *
   * @param listener  the <CODE>MainListener</CODE> to add
   *
   * @see #removeMainListener
   * @see MainListener
   */
  public void addMainListener( MainListener listener )
  {

    // Covers a listener being added before init has created the list.
    if( m_listeners == null )
    {
        m_listeners = new Vector();
    }

    m_listeners.addElement(listener);

    // A listener added after init has fired is notified at once. fireEvent notifies every
    // registered listener, so earlier ones hear the event again.
    if ( readyToFire == true )
    {
        // Only fire the event if it's an event model execution.
        fireEvent();
    }
  }

  /**
   * Notifies the registered listeners of a resize, passing the
   * "id" parameter of this control.
   */
  private void fireEvent()
  {
    MainListener[] listener;
    // Listeners are copied under the Vector's lock and called outside it, so a callback may add or
    // remove listeners without disturbing this round.
    synchronized( m_listeners )
    {
        listener = new MainListener[m_listeners.size()];
        m_listeners.copyInto(listener);
    }

    for( int i = 0; i < listener.length; i++ )
    {
        listener[i].webeqResize(getParameter("id"));
    }
  }

  /**
   * Markup detection routine.  It returns either "mathml" or "webtex".
   * @param input the markup input
   * @return the markup type
   */
  private String detectMarkupType(String input)
  {
    String testIn = input;
    int start = -1;
    int end = -1;
    StringBuffer inHead, testOut;
    char ch;

    // find the first tag.
    start = testIn.indexOf("<");
    end = testIn.indexOf(">");
    // Only the text between the first '<' and the first '>' is examined. With no '<', no '>', or a
    // '>' before the first '<' (as in "a > b <math>"), the input is treated as webtex.
    if ( start < 0 || end < 0 || start > end )
    {
    	// We only look between the first two angle brackets.  Return
    	// since there's no angle brackets.
        return "webtex";
    }
    // get the preface of the equation.
    inHead = new StringBuffer(testIn.substring(start, end+1));
    testOut = new StringBuffer();
    // compress string to remove any whitespace.
    for(int sbi=0; sbi<inHead.length(); sbi++)
    {
      ch = inHead.charAt(sbi);
      // Whitespace, including the non-breaking space, is dropped so that "< math" and "<math"
      // classify alike.
      if(    ch != '\n'
          && ch != '\r'
          && ch != ' '
          && ch != '\t'
          && ch != '\u00a0'
        )
      {
        testOut.append(ch);
      }
    }
    testIn = testOut.toString();
    if(testIn.startsWith("<math"))
    {
      return "mathml";
    }
    else
    {
		// A namespaced root such as "<m:math>" contains ":math" after compaction and is also
		// routed to the MathML parser.
		if ( testIn.indexOf(":math") > -1 )
		{
            return "mathml";
		}
		return "webtex";
    }
  }

  private String convertToString(URL u) throws IOException
  {
  	// Reads the whole stream in 1024-byte chunks and decodes it once with the platform default charset.
  	// IOExceptions propagate to the caller.
  	String result = "";

    byte [] ba = new byte[1024];
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    InputStream is = null;
    int bytesRead;

    try
    {
      is = u.openStream();
    }
    catch(IOException e)
    {
      throw e;
    }

    try
    {
      while((bytesRead = is.read(ba)) != -1)
        bytes.write(ba, 0, bytesRead);
    }
    catch(IOException e)
    {
      throw e;
    }
    finally
    {
      is.close();
    }
    result = new String(bytes.toByteArray());

    return result;
  }

  public Equation getMathMLDocument()
  {
  	return eq;
  }

  public void refresh()
  {

    eq.root.clearSelection();
    eq.redraw();
    repaint();
    eq.requestFocus();
  }

  public int getPreferredAscent()
  { return eq.root.getAscent(); }

  public int getPreferredHeight()
  { return eq.root.getHeight(); }

  public int getPreferredWidth()
  { return eq.root.getWidth(); }

  // older names for the getPreferred* methods
  public int preferredAscent()
  { return eq.root.getAscent(); }
  public int preferredHeight()
  { return eq.root.getHeight(); }
  public int preferredWidth()
  { return eq.root.getWidth(); }

  public void setAllSizes(int size)
  { eq.controls.setAllSizes(BoxUtilities.screenToInternalDPI(size)); }

  // same as setBackgroundColor
  public void setColor(String newcolor)
  {
    setBackgroundColor( newcolor );
  }

  public void setBackgroundColor( String newcolor )
  {
    Color bg;

    bg = ColorDictionary.resolveColor( newcolor );
    setBackground(bg);
    updateEquationBackground();
  }

  public String getBackgroundColor()
  {
    Color bg = getBackground();

    return ColorDictionary.getKeyword(bg);
  }

  public void setForegroundColor( String newcolor )
  {
    Color fg;

    fg = ColorDictionary.resolveColor(newcolor);
    setForeground(fg);
    updateEquationForeground();
  }

  public String getForegroundColor()
  {
    Color fg = getForeground();

    return ColorDictionary.getKeyword(fg);
  }

  // same as setMathML
  public void setEquation(String neweq)
  { setMathML( neweq ); }

  public void setMathML( String neweq )
  {

    // The old tree is discarded before parsing. The markup type is re-detected from the new
    // string, and the "parser" parameter is not consulted.
    eq.setRoot( new Box(eq), new ContentBox(eq) );
    eq.initFG();
    eq.initBG();

    try
    {
      // load the parser class by name.
      use_parser = detectMarkupType(neweq);
      Parser p = (Parser)Class.forName("welmefen.parser."+use_parser+"."+use_parser).newInstance();
      p.init(handler);
      try
      {
        // Parse the input data.
        p.parse(neweq, macros, eq.markupRoot, err);
      }
      catch(ParseException pe)
      {
        showParseError();
      }
      catch(welmefen.parser.webtex.ParseException pe)
      {
        showParseError();
      }
      catch(Exception e)
      {
      }

      // Register the equation's actions.
      eq.registerActions();
    }
    catch(InstantiationException instex)
    {
      System.out.println(instex);
    }
    catch(IllegalAccessException illaccex)
    {
      System.out.println(illaccex);
    }
    catch(ClassNotFoundException classnotfound)
    {
      // the parser isn't installed.
      System.out.println(classnotfound);
      // On a missing parser class the redraw and the clearing of the tainted flag are both
      // skipped.
      return;
    }


    eq.redraw();
    repaint();
    // A freshly loaded equation counts as unmodified.
    eq.setTainted(false);
  }

  /**
   * Returns the MathML data that represents this equation, using the
   * default formatting options.
   *
   * @see #getFormattedMathML
   */
  public String getMathML()
  {
    // The final false requests the whole equation; getFormattedMathMLSelection passes true to
    // export only the selection.
    return eq.getFormattedMathML(0, 0, false, "", 0, false);
  }

   /**
   * Accesses the MathML data that represents this equation and allows
   * the caller to specify various formatting options.
   *
   * @param markupType      the markup type
   * @param formatLevel     the formatting level
   * @param namespaceAttr   whether to include namespace information
   * @param namespacePrefix the namespace prefix
   * @param characterType   the character encoding type
   *
   * @see #getFormattedMathMLSelection
   */
  public String getFormattedMathML(int markupType, int formatLevel,
                                   boolean namespaceAttr, String namespacePrefix,
                                   int characterType)

  {
    return eq.getFormattedMathML(markupType, formatLevel, namespaceAttr,
                                 namespacePrefix, characterType, false);
  }

   /**
   * Accesses the MathML data that represents the currently selected part
   * of this equation and allows the caller to specify various formatting
   * options.
   *
   * @param markupType      the markup type
   * @param formatLevel     the formatting level
   * @param namespaceAttr   whether to include namespace information
   * @param namespacePrefix the namespace prefix
   * @param characterType   the character encoding type
   *
   * @see #getFormattedMathML
   */
  public String getFormattedMathMLSelection(int markupType, int formatLevel,
                                            boolean namespaceAttr,
                                            String namespacePrefix,
                                            int characterType)
  {
    return eq.getFormattedMathML(markupType, formatLevel, namespaceAttr,
                                 namespacePrefix, characterType, true);
  }


  public void setSize(int size)
  {
    // Sizes are given in screen points and stored in internal DPI. getFontSize converts back.
    eq.setPointSize(BoxUtilities.screenToInternalDPI(size));
    eq.redraw();
    repaint();
  }
  public void setFontSize(int size)
  {
    eq.setPointSize(BoxUtilities.screenToInternalDPI(size));
    eq.redraw();
    repaint();
  }
  public int getFontSize()
  {
    return BoxUtilities.internalToScreenDPI(eq.getPointSize());
  }

  public String getVersion()
  { return welmefen.util.VersionInfo.getVersion(); }

  private void processParameters()
  {
    String tmp_param;
    Color tmp_c;

    equation = getParameter("eq");

    // unescape the eq parameter on Mac OS before 10
    if( equation!=null && SystemInfo.OS_NAME.startsWith("mac") &&
        SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10 )
    {
      equation = Equation.unescapeMathML(equation);
    }

    // Now read the macros
    macros = getParameter("macros");
    macrofile = getParameter("macrofile");

    srcfile = getParameter("src");

    // alignment parameters
    if((tmp_param = getParameter("align")) != null)
      align = tmp_param.toLowerCase();

    if((tmp_param = getParameter("valign")) != null)
      valign = tmp_param.toLowerCase();

    if((tmp_param = getParameter("padding")) != null)
    {
      // get the minimum dimension of the applet and ensure that the applet
      // doesn't pad too much for any one edge to have any canvas left
      padding = Integer.parseInt(tmp_param);

      // getSize is read here, so the applet must already be sized. Example: 100x60 gives max 60
      // and a cap of 28, so a padding of 40 becomes 28 and leaves 4 pixels of canvas height.
      int max = Math.min(getSize().width, getSize().height);

      if(padding > max/2-2)
        padding = max/2-2;
    }


    if((tmp_param = getParameter("controls")) != null)
      controls = Boolean.valueOf(tmp_param.toLowerCase()).booleanValue();

    if((tmp_param = getParameter("linebreak")) != null)
      linebreak = Boolean.valueOf(tmp_param.toLowerCase()).booleanValue();

    if((tmp_param = getParameter("overflow_markers")) != null)
      overflow = Boolean.valueOf(tmp_param.toLowerCase()).booleanValue();


    // The "selection" parameter, with "allow_cut" as the fallback keyword.
    tmp_param = getParameter("selection");
    if(tmp_param == null)
    {
      tmp_param = getParameter("allow_cut");
    }
    if(tmp_param != null)
    {
      allow_cut = Boolean.valueOf(tmp_param.toLowerCase()).booleanValue();
    }


    if((tmp_param = getParameter("size")) != null)
    {
      // Passed once to registerControls by the next start(), which then clears it.
      firstTime = true;
      pointsize = BoxUtilities.screenToInternalDPI(Integer.parseInt(tmp_param));
    }

    // Background falls back from "background" to "color" to white. If resolveColor returns null,
    // the applet keeps its current background.
    if((tmp_param = getParameter("background")) == null)
      tmp_param = getParameter("color");
    if(tmp_param == null)
      tmp_param = "white";

    if((tmp_c = ColorDictionary.resolveColor(tmp_param)) != null)
      setBackground(tmp_c);

    if((tmp_param = getParameter("foreground")) == null)
      tmp_param = "black";

    if((tmp_c = ColorDictionary.resolveColor(tmp_param)) != null)
      setForeground(tmp_c);


    // now get the equation from either the eq or the src tag

    // get explicit parser parameter.
    tmp_param = getParameter("parser");

    // A non-empty eq parameter takes precedence over src. On every error path the input becomes
    // "error", and the return skips parser checking and the macrofile, so use_parser keeps its
    // current value.
    if(equation != null && !equation.equals(""))
    {
      in = equation;
    }
    else if(srcfile != null && srcfile.length() != 0)
    {
      try
      {
        src_URL = new URL(getDocumentBase(), srcfile);
        in = convertToString(src_URL);
      }
      catch(MalformedURLException mue)
      {
        System.out.println("Malformed URL for equation source: " + mue);
        in = "error";
        tmp_param = "webtex";
        return;
      }
      catch(IOException ioe)
      {
        System.out.println("Error opening source file: " + src_URL);
        in = "error";
        tmp_param = "webtex";
        return;
      }
    }
    else
    {
      System.out.println
      (
        "WebEQ Error: You must include either an EQ or an SRC parameter."
      );
      in = "error";
      tmp_param = "webtex";
      return;
    }

    // If there was a "parser" parameter, cool, use it and check for
    // consistency and error handling.
    if( tmp_param != null )
    {
      tmp_param = tmp_param.toLowerCase();
      // An explicit parser must agree with the detected markup. A mismatch replaces the input with
      // "error" and forces webtex.
      if(!tmp_param.equals(detectMarkupType(in)))
      {
        System.out.println("WebEQ Error: wrong parser type");
        in = "error";
        use_parser = "webtex";
        return;
      }
      use_parser = tmp_param;
    }
    else
    {
      // detect the markup of the incoming data.
      use_parser = detectMarkupType(in);
    }

    if(macrofile != null && !macrofile.equals(""))
    {
      URL src_URL = null;

      try
      {
        src_URL = new URL(getDocumentBase(), macrofile);
        // Macro file text is appended after any inline macros. Read failures are only logged,
        // leaving the inline macros alone.
        macros = (macros == null ? "" : macros) + convertToString(src_URL);
      }
      catch(MalformedURLException mue)
      {
        System.out.println("Error reading macro data: " + mue);
      }
      catch(IOException ioe)
      {
        System.out.println("Error opening macro file: " + src_URL);
      }
    }
  }

  // Nothing parsed: replace the equation with an error box.
  private void showParseError()
  {
    while (eq.root.getNumChildren() > 0) eq.root.removeChildAt(0);
    MError error = new MError(eq.root);
    MText message = new MText(error);
    message.addData("error");
    error.addChild(message);
    eq.root.appendChild(error);
  }

  // Immediately update the applet after a color change
  private void updateEquationBackground()
  {
    eq.setBackground(getBackground());
    eq.initBG();
    eq.redraw();
    repaint();
  }

  // Immediately update the applet after a color change
  private void updateEquationForeground()
  {
    eq.setForeground(getForeground());
    eq.initFG();
    eq.redraw();
    repaint();
  }

  private static java.awt.Frame getFrame(Applet a)
  {
    java.awt.Frame result = null;

    // Walks up the parent chain to the first Frame and returns null if there is none.
    for(java.awt.Container c = a;
        result==null && c!=null;
        c=c.getParent()
       )
    {
      if(c instanceof java.awt.Frame)
      {
        result = (java.awt.Frame)c;
      }
    }

    return result;
  }
}
