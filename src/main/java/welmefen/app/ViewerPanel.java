package welmefen.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import welmefen.constants.ColorDictionary;
import welmefen.editor.BrowserControl;
import welmefen.fonts.FontBroker;
import welmefen.parser.Parser;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;

/**
 * This class implements an equation viewer (in panel). Users can input both  
 * MathML and WebTeX markup into this panel. This class is used to process
 * the source input (given directly, or by a file or URL) and create a root
 * box used to render an equation by the user interface. 
 *
 * <p>In addition to the input of MathML and WebTeX markups, the user can
 * also set & get a number of rendering attributes for the equation panel
 * using the setter and getter functions provided by this class.
 * </p>
 */

public class ViewerPanel extends Panel implements Serializable {
    /** A handler object passed in upon initilization or 
        instantiated by the default constructor */
    protected Handler handler;
    /** An error handler instantiated to report errors */
    protected ErrorHandler err;
    /** The equation renderer */
    protected PEquation eq;  //Note the return of MathML is done in the renderer
    /** The parser to handle new input and parser type switching*/ 
    protected Parser parser;

    /** Name of the parser in current use */
    protected String parserName = null;

    /** Storage of the current equation markup */
    protected String markup = "<math></math>";
    /** Name of the loaded source file */
    protected String sourceFile = null;

    /** Storage of the macros for the current equation */
    protected String macros = ""; //by default
    /** Name of the macro file */
    protected String macroFile = null; //by default

    //Rendering attributes for the equation        
    /** String representation of the current background color */
    protected String bgColor = null;
    /** String representation of the current foreground color */
    protected String fgColor = null;
    /** Font family for the equation renderer */
    protected String fontFamily = null;

    //Alignments  
    /** Horizontal alignment; default value is 'center' */
    protected String align = "center";
    /** Vertical alignment; default value is 'baseline' */
    protected String valign = "baseline"; 

    //Viewer interaction and display
    /** Contextual menu control */
    protected boolean controls = false;
    /** Equation line breaking */
    protected boolean linebreak = false; //NO line breaking
    /** Dynamic expression and delete: 'true' (yes) or 'false' (no) */
    protected boolean allowCut = false;
    /** Equation overflow: 'true' (scrolling) or 'false' (resize) */
    protected boolean overflow = false;

    //Loose ends
    /** Equation font point size; default is 18 */
    protected int pointsize = 18;
    /** Amount of padding surrounding the equation */
    protected int padding = 0;
    
    /** Flag to indicate whether the equation panel is initialized or not*/
    protected boolean isInitialized = false;

    /**
      * The viewer constructor.
      */
    public ViewerPanel() {
	// The default handler is given this panel only after construction, so it is not yet bound
	// while the other constructor runs.
	this(new Handler()); 
        //use a default handler
	handler.setParameters(this, null);
    }
    
    /**
      * The viewer constructor with a handler (object).
      */
    public ViewerPanel(Handler handler) {
	this.handler = handler;
	this.err = new ErrorHandler(new StringBuffer());

	this.eq = new PEquation(handler);
        FontBroker.initialize(true);

        //If we are inside Browser we should set up browser control to PEquation
        //Check the class type of handler.getComponent()
        if(handler.getComponent() instanceof BrowserControl){
            // Inside a browser the renderer gets the browser control when the handler's component
            // provides it.
            eq.setBrowserControl((BrowserControl)handler.getComponent());
        }
        // The equation renderer receives the panel's key and mouse events directly.
        addKeyListener(eq);
        addMouseListener(eq);
        addMouseMotionListener(eq);
    }

    public void paint(Graphics g) {     
        // The equation is resized to the handler's size on every paint, not just the first.
        eq.setSize(handler.getSize().width, handler.getSize().height);
        //Parse and lay out the equation on first paint
        if(!isInitialized) {
            initEquation();
            eq.redraw();
            // The flag is set only after initEquation and redraw, so setters called during that
            // first pass still take the store-only path.
            isInitialized = true;
        }
        eq.paint(g);
    }

    private void initEquation() {     
        eq.setPadding(padding);
        eq.setPointSize(pointsize);
        eq.setLinebreak(linebreak);
        eq.setOverflow(overflow);
        eq.setControls(controls);
        eq.setAllowCut(allowCut);

        eq.setAlign(align);
        eq.setVAlign(valign);
        eq.setBackground(getBackground());
        eq.setForeground(getForeground());
        eq.initBG();   
        eq.initFG();     
        eq.initFontFamily(fontFamily); //This should be called after eq.setBackground()
 
        //Set other default color var to match
        if (bgColor == null && getBackground() != null)
            bgColor = ColorDictionary.getKeyword(getBackground());
        if (fgColor == null && getForeground() != null) 
            fgColor = ColorDictionary.getKeyword(getForeground());

	//initialize the parser with the input type/name
		String name = parserName;
		if(name == null || name.equals("")) {
                    name = detectMarkupType(markup);
                }
	try {
	    // The parser class is found by reflection as welmefen.parser.<name>.<name>, so a parser name
	    // must be both the package and the class name, e.g. "mathml" loads
	    // welmefen.parser.mathml.mathml.
	    parser = (Parser) Class.forName("welmefen.parser."+name+"."+name).newInstance();     
	    parser.init(handler);		
	} 
	catch (Exception e) {

            final Frame error = new Frame("Error");
            Label l = new Label("Invalid parser name: "+name, Label.CENTER);
            l.setBackground(Color.red);
            error.add(l);
            error.addWindowListener( new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    error.dispose();
                }
            });
            error.setSize(200, 100);
            error.setLocation(700, 100);
            error.setResizable(false);
            error.setVisible(true);
            System.out.println("Invalid parser name: "+name);
        }

        try {
            parser.parse(markup, macros, eq.markupRoot, err);
        }
        catch (Exception e) {
           System.out.println(e);
           e.printStackTrace();
        }

        
        //register event listeners with the parsed elements
	eq.registerActions();
        //Register the eq and all its child elements as the action box
        eq.registerControls(true);
    }
    
    /** 
     * Return minimum size of the equation panel.
     */ 
    public Dimension getPreferredSize() {
         // The preferred size is the renderer's minimum size, so layout managers give the panel no
         // extra room.
         return eq.getMinimumSize();
    }

     /** 
     * Return minimum size of the equation panel.
     */
    public Dimension getMinimumSize() {
         return eq.getMinimumSize();
    }

    public int getPreferredAscent() {
        return eq.getPreferredAscent();
    }

    public int getPreferredHeight() {
        return eq.getPreferredHeight();
    }

    public int getPreferredWidth() {
        return eq.getPreferredWidth();
    }

    /*************** Setters and getters ************************/
    
    /**
    * Get the name of the parser in use
    */
    public String getParserName() {
	return parserName;
    }

    /**
    * Set the name of the parser to the requested parser.
    */
    public void setParserName(String pname) {	
        if(!isInitialized) {
           parserName = pname;
           return;
        }
        //if the old parser and new one is the same there is nothing to do
	if((parserName != null) && !parserName.equals("")) {
           if(parserName.equals(pname)) return;
        }
        else {
             // With no explicit parser name, a request for the type the markup already
             // auto-detects as is only recorded, without reloading the parser.
             String temp = detectMarkupType(markup);
             if(temp.equals(pname)) {
                parserName = pname;
                return;
             }

        }

	try {
	    parser = (Parser) Class.forName("welmefen.parser."+pname+"."+pname).newInstance();     
	    parser.init(handler);	
	    // The name is updated only after the parser is created and initialized, so a failed load
	    // keeps the previous name.
	    parserName = pname;
	} 
	catch (Exception e) {

            final Frame error = new Frame("Error");
            Label l = new Label("Invalid parser name: "+pname, Label.CENTER);
            l.setBackground(Color.red);
            error.add(l);
            error.addWindowListener( new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    error.dispose();
                }
            });
            error.setSize(200, 100);
            error.setLocation(700, 100);
            error.setResizable(false);
            error.setVisible(true);
            System.out.println("Invalid parser name: "+pname);
        }

        //Reparse the current markup so PEquation updates display to match the new parser 
        parseMarkup();
    }
    
    /**
    * Return the Presentation MathML markup of the current equation 
    */
    public String getMathML() { 
       return eq.getFormattedMathML(0, 0, false, "", 0, false);    
    }

    /**
    * Return the Presentation MathML markup of the current equation, 
    * formatted with specificed renderering attributes.
    */
    public String getFormattedMathML(int markupType, int formatLevel, 
                   boolean namespaceAttr, String namespacePrefix, 
                   int characterType) {
        return eq.getFormattedMathML(markupType, formatLevel, namespaceAttr,
                                      namespacePrefix, characterType, false);
    }

    /**
    * Return the Presentation MathML markup of the current equation selection, 
    * formatted with specificed renderering attributes.
    */
    public String getFormattedMathMLSelection(int markupType, int formatLevel,
                   boolean namespaceAttr, String namespacePrefix,
                   int characterType) {
       return eq.getFormattedMathML(markupType, formatLevel, namespaceAttr,
                                      namespacePrefix, characterType, true);
    } 

    /**
    * Set a MathML markup as input to the current equation panel; this 
    * method will create a new copy of the root box to update the equation
    * display.
    */
    public void setMathML(String neweq) {
        //Trim the surrounding whitespace
        neweq = neweq.trim();

        //Before initialization only store the value
        if(!isInitialized) {
            this.markup = neweq;
            return;
        }

        //If the new markup is the same as the current one,  
        //do nothing and return;
	if(this.markup.equals(neweq))
	    return;

        // without an explicit parser name, switch the parser if the markup type changed
		if(parserName == null || parserName.equals("")) {
            String oldParserName = detectMarkupType(this.markup);
            String newParserName = detectMarkupType(neweq);
            if(!newParserName.equals(oldParserName)) {
                // different markups means different parser name 
		try {
                    parser = (Parser) Class.forName("welmefen.parser."+newParserName+"."+newParserName).newInstance();     
                    parser.init(handler);	
                } 
                catch (Exception e) {} // do nothing
            }
        }

        // The markup is stored before parsing, so it holds the new text even if the parse throws.
        this.markup = neweq;
        parseMarkup();
    }

    /**
    * Parses the stored markup into a fresh equation and redraws it.
    */
    private void parseMarkup() {
        // A fresh root is installed before parsing so the parser fills an empty tree rather than
        // adding to the old equation. initFG and initBG come after setRoot so the new root gets
        // the current colors.
        eq.setRoot(new Box(eq), new ContentBox(eq));
        eq.initFG();
        eq.initBG();
        try {
           parser.parse(markup, macros, eq.markupRoot, err);
        }
        catch (Exception e) {
           e.printStackTrace();
        }
        eq.registerActions();
        eq.redraw();
        repaint();
    }

    /**
    * Return the macros associated with the current equation panel.
    */
    public String getMacros() {
	return macros;
    }
    
    /**
    * Set the input macro information to the current equation panel; this 
    * method will create a new copy of the root box to update the equation
    * display.
    */
    public void setMacros(String newMacros) {
        //Before initialization only store the value
        if(!isInitialized) {
           macros = newMacros;
           return;
        }

        //If the new macro is the same as the current one,
        //do nothing and return;
        if(macros.equals(newMacros))
            return;

        // The root is rebuilt as in setMathML, so the current markup is reparsed against the new
        // macros.
        eq.setRoot(new Box(eq), new ContentBox(eq));
        eq.initFG();
        eq.initBG();
        try {
            macros = newMacros;
            parser.parse(markup, macros, eq.markupRoot, err);
        }
        catch (Exception e) {
           System.out.println(e);
           e.printStackTrace();
        }
        eq.registerActions();
        eq.redraw();
        repaint();
    }

    /**
    * Get the name of the macro file associated with this equation 
    */
    public String getMacroFile() {
 	return macroFile;
    }

    /**
    * Set the name of the macro file to create macros for the equation.
    */
    public void setMacroFile(String fname) {
        setMacroFile(fname, false);
    }
    
    public void setMacroFile(String fname, boolean isURL) {
        //Before initialization only load the macros
        if(!isInitialized) {
           macroFile = fname;
           try {
               String loaded = convertToString(isURL ? (Object) new URL(fname) : new File(fname));
               if (loaded != null)
                   macros += loaded;
           }
           catch (MalformedURLException mue) {
               System.out.println("Malformed URL:"+mue);
           }
           return;
        }

        //If the new file is same as the old one, do nothing and return
        if(macroFile != null && macroFile.equals(fname))
            return;

        eq.setRoot(new Box(eq), new ContentBox(eq));
        eq.initFG();
        eq.initBG();
        try {
	    // The file name is recorded before loading, so a later call with the same name returns
	    // early even if this load failed.
	    macroFile = fname;	
	    // The cast to Object gives both branches of the conditional one common type for
	    // convertToString.
	    String loaded = convertToString(isURL ? (Object) new URL(fname) : new File(fname));
	    if (loaded != null)
	        macros += loaded;
	    parser.parse(markup, macros, eq.markupRoot, err);
	} 
	catch (Exception e) {
	    System.out.println(e);
	    e.printStackTrace();
	}        
        eq.registerActions();
        eq.redraw();
        repaint();
    }
    
    /**
    * Get the name of the source file for the equation panel.
    */
    public String getSourceFile() {
	return sourceFile;
    }
    
    /**
    * Set a equation source file; this method will 
    * take the content of the file and create a new equation with the
    * source mark up.
    */
    public void setSourceFile(String name) {
	setSourceFile(name, false);
    }
    
    public void setSourceFile(String name, boolean isURL) {
	File srcFile = null;
	URL srcURL = null;
	String src = null;

	if (!isURL) { //Set from a file
            srcFile = new File(name);
	    if (srcFile != null && srcFile.exists()) {
		// In the file branch the name is recorded only when the file exists. In the URL branch it
		// is recorded as soon as the URL parses.
		sourceFile = name;
                src = convertToString(srcFile);
                if (src == null || src.equals(""))
                    System.out.println("Can't load the source from the file: "+name);
                else {
                   // Comparing against the trimmed text matches how setMathML stores markup, so an
                   // unchanged file causes no reparse.
                   if (!markup.equals(src.trim())) //compare the two and reset only if they are different
                       setMathML(src);  //Use the existing interface to reset the markup
                }
            }
        }
        else {
            try {
            srcURL = new URL(name);
            sourceFile = name;
            src = convertToString(srcURL);
            if (src == null || src.equals(""))
                System.out.println("Can't load the source from the URL: "+name);
            else
                if (!markup.equals(src.trim())) //compare the two and reset only if they are different
                    setMathML(src);  //Use the existing interface to reset the markup
            }
            catch (MalformedURLException mue) {
                System.out.println("Malformed URL:"+mue);
            }
	}     
    }
    
    /**
     * Get the current alignment of the equation.
     */
    public String getAlign() {
        return align;
    }

    /**
     * Set the horizontal alignment of the equation.
     */
    public void setAlign(String align) {
        this.align = align;
        if (isInitialized) {
            eq.setAlign(align);
            eq.redraw();
            repaint();
        }
    }

    /**
     * Get the current vertical alignment of the equation.
     */
    public String getVAlign() {
        return valign;
    }

    /**
     * Set the vertical alignment of the equation.
     */
    public void setVAlign(String valign) {
        this.valign = valign;
        if (isInitialized) {
            eq.setVAlign(valign);
            eq.redraw();
            repaint();
        }
   }

    /**
     * Get the current background color of the equation panel.
     */
    public String getBackgroundColor() {
	return bgColor;
    }

    /**
     * Set the background color of the equation panel; the input parameter
     * is resolved to a color by the color dictionary.
     */
    public void setBackgroundColor(String bg) {
	// super.setBackground is called directly so the overriding setBackground does not replace the
	// given string with a dictionary keyword.
	this.bgColor = bg;

        //Set the display
        super.setBackground(ColorDictionary.resolveColor(bg));
        //Update the display if necessary
        if (isInitialized) {
            eq.initBG();
            eq.redraw();
            repaint();
        }
    }

    /**
     * Get the current foreground color of the equation panel.
     */
    public String getForegroundColor() {
	return fgColor;
    }

    /**
     *  Set the foreground color of the equation panel; the input parameter
     *  is resolved to a color by the color dictionary.
     */
    public void setForegroundColor(String fg) {
        // As with the background, super is used so the caller's color string is kept as given.
        this.fgColor = fg;

        //Set the display
        super.setForeground(ColorDictionary.resolveColor(fg));
       //Update the display if necessary
        if (isInitialized) {
            eq.initFG();
            eq.redraw();
            repaint();
        }
    }

    //Also updates the rendering color
    public void setBackground(Color bg) {
        // Keeping bgColor in step means getBackgroundColor reports a keyword for colors set
        // through the AWT method.
        this.bgColor = ColorDictionary.getKeyword(bg);

        super.setBackground(bg);
        //Update the display if necessary
        if (isInitialized) {
            eq.initBG();
            eq.redraw();
            repaint();
        }
    }

    public void setForeground(Color fg) {
        this.fgColor = ColorDictionary.getKeyword(fg);
        super.setForeground(fg);
       //Update the display if necessary
        if (isInitialized) {
            eq.initFG();
            eq.redraw();
            repaint();
        }
    }
    
    /** 
     * Get the padding attributes of the equation panel.
     */
    public int getPadding() {
	return padding;
    }

    /** 
     * Set the padding attribtes of the equation panel, the extra space around
     * the equation.
     */
    public void setPadding(int padding) {
	this.padding = padding;    
        if (isInitialized) {
            eq.setPadding(padding);
            eq.redraw();
            repaint();
        }
    }

    /**
     *  Get the font point size used by the equation panel.
     */
    public int getPointsize() {
	return pointsize;
    }

    /**
     *  Set the point size of the font used by the equation panel.
     */
    public void setPointsize(int ptsize) {
	this.pointsize = ptsize;
        if (isInitialized) {
            eq.setPointSize(pointsize);
            eq.redraw();
            repaint();
        }
    }

    /**
     * return "true" if line breaking is allowed
     */
    public boolean getLinebreak() {
	return linebreak;
    }
    
    /**
     * "true" allow line breaking in the equation. "false" is default.
     */
    public void setLinebreak(boolean linebreak) {
	this.linebreak = linebreak;	
        if (isInitialized) {
            eq.setLinebreak(linebreak);
            eq.redraw();
            repaint();
        }
    }

    /**
     * return the status of the contedxual menu control
     */
    public boolean getControls() {
	return controls;
    }

    /**
     * Allow/disallow the contextual menu associated with this panel. "false" is
     * default.
     */
    public void setControls(boolean controls_activited) {
	this.controls = controls_activited;

        if (isInitialized) {
            eq.setControls(controls);
            // Controls are re-registered without a redraw, since the contextual menu does not
            // change the layout.
            eq.registerControls(false);
        }
    }

    /**
     * return allowed cut
     */
    public boolean getAllowCut() {
	return allowCut;
    }
    
    /**
     * Allow/deny dynamic editing in the equation panel. "false" is default.
     */
    public void setAllowCut(boolean allow_cut) {
	this.allowCut = allow_cut;
        if (isInitialized) {
            eq.setAllowCut(allowCut);
            eq.redraw();
            repaint();
        }
    }

    /**
     * Return the overflow attribute for the equation panel.
     */
    public boolean getOverflow() {
	return overflow;
    }
    
    /**
     * "true" allow scrolling of the equation. Default value is "false".
     */
    public void setOverflow(boolean overflow) {
	this.overflow = overflow;
        if (isInitialized) {
            eq.setOverflow(overflow);
            eq.redraw();
            repaint();
        }
    }

    /**
     * Get the current font family in use.
     */
    public String getFontFamily() {
	return fontFamily;
    }
    
    /**
     * Set the font family in use.
     */
    public void setFontFamily(String ff) {
	this.fontFamily = ff;
        if (isInitialized) {
            eq.initFontFamily(ff);
            eq.redraw();
            repaint();
        }
    }

    /**
     * Return the MathMLDocument associated with this Equation.
     */
    public Equation getMathMLDocument() {
       return eq;
    }

    /**
     * Utilities : convert an object (file or url) to a string.
     */
    private String convertToString(Object obj) {
        StringBuffer sb = new StringBuffer();
        
        InputStream is = null;            
        if (obj instanceof File) {
            try {
                is = new FileInputStream((File)obj);
            } 
            catch (FileNotFoundException fnfe) {
                System.out.println("Can't find or open file: "+(File) obj);
                return null;
            } 
	    catch (SecurityException se) {
		System.out.println("Security manager denied the access to this file");
		return null;
	    }
        }
        else if (obj instanceof URL) {
            try {          
                is = ((URL)obj).openStream();
            } 
            catch (IOException ioe) {
                System.out.println("Can't open the input stream from this URL: "+(URL) obj);
                return null;
            }
        }
        else {
            System.out.println("You can only load source from a File or a URL");
            return null;
        }
        //Read from the file or URL
        if (is != null) {
            // InputStreamReader without a charset decodes with the platform default encoding.
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line = null;
            try {
                while ((line = in.readLine()) != null) {
                    // Each line is stored with OutputHandler.NEWLINE, so the result ends with a
                    // newline and is "" for an empty source.
                    sb.append(line+OutputHandler.NEWLINE);
                }
            }
            catch (IOException ioe) {
                // A read error keeps the lines read so far; null is returned only when the source
                // cannot be opened or is neither a File nor a URL.
                System.out.println("Can't read from the input stream");
            }
            finally {
                try {
                    in.close();
                }
                catch (IOException ioe) {}
            }
        }
        
        return sb.toString();
    }

    /** Simple markup detection */
    private String detectMarkupType(String input) {
	//normalize input so the test will always work
	String testIn = input + "                    ";
	// Appending 20 spaces first means substring(0,20) cannot throw on short input. Only those
	// first 20 characters are examined, and whitespace, including the non-breaking space, is
	// dropped from them.
	StringBuffer inHead = new StringBuffer(testIn.substring(0,20));
	StringBuffer testOut = new StringBuffer();
	for(int sbi=0; sbi<inHead.length(); sbi++){
	    char ch = inHead.charAt(sbi);
	    if((ch !='\n') && (ch !='\r') && (ch !=' ') &&
	       (ch !='\t') && (ch !='\u00a0'))
		testOut.append(ch);
	}

	testIn = testOut.toString();
  	//simple check of '<' and ':'
	if(testIn.startsWith("<math"))
	    return "mathml";

	if(testIn.startsWith("<")) {
	    int c = testIn.indexOf(":");
	    int gt = testIn.indexOf(">");
	    int m = testIn.indexOf("math");
	    // The input counts as MathML when "math" appears before the first '>' and any ':' comes
	    // before that "math". For "<m:math>", c=2, m=3 and gt=7, so the result is mathml. With no
	    // ':' at all c is -1, so "<xmath>" passes too. A '>' beyond the 20 examined characters
	    // makes gt -1, and the result is then webtex.
	    if((c < m) && (m < gt)) 
		return "mathml";
	}

	// Anything that does not start with '<' after whitespace removal, including empty input, is
	// treated as WebTeX.
	return "webtex";
    }

}
