package welmefen.editor;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

import welmefen.app.EditorPanel;
import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.constants.ColorDictionary;
import welmefen.fonts.FontBroker;
import welmefen.jpeg.Jpeg;
import welmefen.util.AlertBox;
import welmefen.util.BoxUtilities;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

/**
* This is a browser control for WebEQ with a graphical user interface (GUI).
* The GUI includes an integrated toolbar and symbol palette, and supports
* drag-and-drop, cut, copy, and paste.
*
*<P>The InputControl class provides the following public methods:</P>
*
* <B>Editing</B> <BR>
* <CODE>refresh</CODE> &#151; Re-renders the equation container and returns focus to it
* <BR><CODE>highlightSyntax</CODE> &#151; Shows or hides the "highlight syntax" mode
* <BR><CODE>clearEquation</CODE> &#151; Clears the equation container and any undo information
* <BR><CODE>isEmpty</CODE> &#151; Returns <CODE>true</CODE> if the equation container is empty, <CODE>
false</CODE> otherwise
* <BR><CODE>setMathML</CODE> &#151; Parses a properly formatted MathML string and displays it in the
* equation container
* <BR><CODE>insertMathMLAtCursor</CODE> &#151; Parses a properly formatted MathML string and inserts it into
* the equation container at the current cursor location
* <BR><CODE>hideToolbar</CODE> &#151; Removes the integrated toolbar GUI and palette
* <BR><CODE>showToolbar</CODE> &#151; Shows the integrated toolbar GUI and palette
*
* <P><B>Main Retrieval</B> <BR>
* <CODE>getForegroundColor</CODE> &#151; Returns the foreground color as a hexadecimal string
* <BR><CODE>setForegroundColor</CODE> &#151; Sets the foreground color, as a hexadecimal string
* <BR><CODE>getBackgroundColor</CODE> &#151; Returns the background color as a hexadecimal string
* <BR><CODE>setBackgroundColor</CODE> &#151; Sets the background color, as a hexadecimal string
* <BR><CODE>getPointSize</CODE> &#151; Returns the current size of the equation in points
* <BR><CODE>setPointSize</CODE> &#151; Sets the current size of the equation in points
* <BR><CODE>getDisplayStyle</CODE> &#151; Returns <CODE>true</CODE> if the equation is displayed in display
* style, <CODE>false</CODE> otherwise
*	<BR><CODE>setDisplayStyle</CODE> &#151; If <CODE>true</CODE>, displays the equation in display style,
* otherwise displays the equation in inline style
*
*<P><B>Formatted Retrieval</B> <BR>
* <CODE>getEquationImage</CODE> &#151; Grabs the current equation state, returning a java.awt.Image object
* <CODE>getMathML</CODE> &#151; Returns a string containing MathML that describes the current equation
* <BR><CODE>getContentMathML</CODE> &#151; Returns a string containing MathML that describes the
* current equation, but with some attributes trimmed out
*<BR><CODE>getPackedMathML</CODE> &#151; Returns a MathML string with minimal white space, but the foreground and background colors are included
* <BR><CODE>getPackedContentMathML</CODE> &#151; Returns a MathML string with a minimum amount of included white space
* <BR><CODE>getEscapedMathML</CODE> &#151; Returns a string containing escaped MathML that describes the
* current equation
* <BR><CODE>getEscapedContentMathML</CODE> &#151; Returns a string containing escaped MathML that
* describes the current equation, but with some attributes trimmed out
* <BR><CODE>getDoubleEscapedMathML</CODE> &#151; Returns a string containing doubly escaped MathML that
* describes the current equation
* <BR><CODE>getDoubleEscapedContentMathML</CODE> &#151; Returns a string containing doubly escaped MathML that
* describes the current equation, but with some attributes trimmed out
*	<BR><CODE>getFormattedMathML</CODE> &#151; Returns a string containing MathML that describes the current equation,
* formatted according to the supplied formatting settings
* <BR><CODE>getSelection</CODE> &#151; Returns a string containing MathML that describes only the currently
* selected portion of the the current equation
* <BR><CODE>getContentSelection</CODE> &#151; Returns a string containing MathML that describes only the currently
* selected portion of the the current equation, but with some attributes trimmed out
*<BR><CODE>getFormattedMathMLSelection</CODE> &#151; Returns a string containing MathML that describes the current selection, formatted according to the supplied formatting settings
*<BR><CODE>getAutoItalics</CODE> &#151; Returns <CODE>true</CODE> if automatically italicize function is enabled, <CODE>
*				false</CODE> otherwise.
*	<BR><CODE>setAutoItalics</CODE> &#151;  Sets automatically italicize single-letter identifiers to on or off.
*
* <P><B>Other</B>
* <BR><CODE>getVersion</CODE> &#151; Returns the version number of the applet
* <BR><CODE>getAppletHeight</CODE> &#151; Returns the height of the applet in pixels
* <BR><CODE>getAppletHeightAt</CODE> &#151; Returns the height of the applet in pixels at the specified
* point size
* <BR><CODE>getPreferredHeight</CODE> &#151; Returns the height of the equation
* <BR><CODE>getPreferredHeightAt</CODE> &#151; Returns the height of the equation at the specified point size
* <BR><CODE>getPreferredWidth</CODE> &#151; Returns the width of the equation
* <BR><CODE>getPreferredWidthAt</CODE> &#151; Returns the width of the equation at the specified point size
* <BR><CODE>getPreferredAscent</CODE> &#151; Returns the ascent of the equation
* <BR><CODE>getPreferredAscentAt</CODE> &#151; Returns the ascent of the equation at the specified point size
*/
public class InputControl extends Applet implements BrowserControl {
	
	/* MEMBER VARIABLES */
    
    // The frame representing the browser that contains the control.
    private Component hostFrame;
	
    // Handles behavior of user interface and keeps track of emitted user actions. 
    private EditorPanel editorPanel;
    
    private TextField dummy;
    
    /**
     * The same handler instance is shared with the editor panel created in initUI.
     */
    private Handler handler;
    
    /**
     * This holds the document base captured once during init.
     */
    private URL documentBase;
    
    /**
     * This holds the code base captured once during init.
     */
    private URL codeBase;
    
    /**
     * This is created only on Mac systems and is read by MacButtonAdapter when building the title
     * parameter.
     */
    private TextField mac_text_field;
    
    /**
     * This is the status text handed to the handler during init, built from the product and
     * version string.
     */
    private String defaultStatus;

    
    /* BROWSER CONTROL ROUTINES */
    
    /**
     * Initialize the applet and perform all initializations needed for WebEQ to
     * function properly.
     */
    public void init() {
        // Evaluation builds run only when the code base is a local file URL. Otherwise an alert is
        // shown and init returns early. That return skips creating the handler and the editor
        // panel, so the rest of this class has no panel to delegate to.
        if (VersionInfo.getEvaluationFlag()) {
            if (!getCodeBase().toString().startsWith("file")) {
                // getFrame may return null when no Frame encloses the applet. The alert is then
                // built without an owner frame.
                AlertBox ab = new AlertBox(getFrame(this),
                        "Evaluation not running locally",
                        "This evaluation version of the browser controls can only be run locally.  The control will not work.");
                // The alert is placed 100 and 200 pixels right of and below the applet's own
                // origin, at a fixed 600 by 125 size.
                ab.setBounds(getBounds().x + 100, getBounds().y + 200, 600, 125);
                ab.show();
                stop();
                return;
            }
        }
        VersionInfo.setWebEQVersionInfo(0);
        defaultStatus = VersionInfo.getProductAndVersion()
                + " (c) 2003 Example Software, Inc.";
        documentBase = getDocumentBase();
        codeBase = getCodeBase();
        // The handler must exist and have the applet parameters before initUI runs, because the
        // editor panel is constructed with it.
        handler = new Handler();
        handler.setParameters(this);
        handler.setDefaultStatus(defaultStatus);
        FontBroker.initialize(true);
        // initUI must run before initEquation, since initEquation configures the editor panel that
        // initUI creates.
        initUI();
        initEquation();
        // Laying out the container before the first repaint gives the panel its real size before
        // it draws. Focus is requested only after that painting.
        validate();
        editorPanel.repaintAll();
        editorPanel.renewFocus();
    }

    /**
     * Close down the applet.
     */
    public void destroy() {
        // Under Java 1.4.1 in the AppletViewer, remove all components explicitly.
        if ((SystemInfo.JAVA_VERSION).startsWith("1.4.1") &&
                getAppletContext().getClass().getName().equals(
                        "sun.applet.AppletViewer")) {
            removeAll();
        }
        // The panel is told it is hidden before the reference is dropped. After destroy, every API
        // method that delegates to editorPanel has nothing to call, so none may be used.
        if (editorPanel != null) {
            editorPanel.notifyComponentHidden();
        }
        editorPanel = null;
    }

    
    /**
     * Return escaped MathML for the current equation in the editor-panel. This
     * method is part of the browser control API.
     * 
     * @return A string containing escaped MathML. If the equation container is
     *         empty, an empty string is returned.
     */
    public String getEscapedMathML() {
        return editorPanel.getEscapedMathML();
    }

    /**
     * Return escaped content MathML for the current equation in the
     * editor-panel. This method is part of the browser control API.
     * 
     * @return A string containing escaped MathML. If the equation container is
     *         empty, an empty string is returned.
     */
    public String getEscapedContentMathML() {
        return editorPanel.getEscapedContentMathML();
    }

    /**
     * Return escaped MathML for the current equation in the editor-panel. This
     * method is part of the browser control API.
     * 
     * @param doContent
     *            If true, returns an escaped content-mode MathML string;
     *            otherwise return a presentation-mode MathML.
     * @return A string containing escaped MathML. If the equation container is
     *         empty, an empty string is returned.
     */
    public String getEscapedMathML(boolean doContent) {
        return editorPanel.getEscapedMathML(doContent);
    }

    /**
     * Return double-escaped MathML for the current equation in the
     * editor-panel. This method is part of the browser control API.
     * 
     * @return A string containing double-escaped MathML. If the equation
     *         container is empty, an empty string is returned.
     */
    public String getDoubleEscapedMathML() {
        return editorPanel.getDoubleEscapedMathML();
    }
    /**
     * Return double-escaped content MathML for the current equation in the editor-panel. This method is part of the browser control API.
     *
     * @return A string containing double-escaped MathML. If the equation container is empty, an empty string is returned.
     */
    public String getDoubleEscapedContentMathML() {
        return editorPanel.getDoubleEscapedContentMathML();
    }

    /**
     * Return double-escaped MathML for the current equation in the
     * editor-panel. This method is part of the browser control API.
     * 
     * @param doContent
     *            True if content-mode double-escaped MathML is desired, false
     *            if presentation-mode double-escaped MathML is desired.
     * @return A string containing double-escaped MathML. If the equation
     *         container is empty, an empty string is returned.
     */
    public String getDoubleEscapedMathML(boolean doContent) {
        return editorPanel.getDoubleEscapedMathML(doContent);
    }

    /**
     * Return presentation-mode packed MathML, without line feed and white space,
     * for the current equation in the editor-panel. This method is part of the
     * browser control API.
     * 
     * @return A string containing packed MathML. If the equation container is
     *         empty, an empty string is returned.
     */
    public String getPackedMathML() {
        return editorPanel.getPackedMathML();
    }

    /**
     * Return content-mode packed MathML, without line feed and white space, for
     * the current equation in the editor-panel. This method is part of the
     * browser control API.
     * 
     * @return A string containing packed MathML. If the equation container is
     *         empty, an empty string is returned.
     */
    public String getPackedContentMathML() {
        return editorPanel.getPackedContentMathML();
    }

    /**
     * Return packed MathML, without line feed and white space, for the current
     * equation in the editor-panel. This method is part of the browser control
     * API.
     * 
     * @param doContent
     *            True if the packed mathml string to be returned is in
     *            content-mode, false if it is in presentation-mode.
     * @return A string containing packed MathML. If the equation container is
     *         empty, an empty string is returned.
     */
    public String getPackedMathML(boolean doContent) {
        return editorPanel.getPackedMathML(doContent);
    }

    /**
     * Return MathML for the current equation in the editor-panel with some
     * stylistic attributes beautified. This method is part of the browser
     * control API.
     *  
     * @return A string containing MathML. If the equation container is empty,
     *         an empty string is returned.
     */
    
    public String getMathML() {
        return editorPanel.getMathML();
    }

    /**
     * Return content-mode MathML for the current equation in the editor-panel.
     * This method is part of the browser control API.
     * 
     * @return A string containing MathML. If the equation container is empty,
     *         an empty string is returned.
     */
    public String getContentMathML() {
        return editorPanel.getContentMathML();
    }

    /**
     * Return MathML for the current equation in the editor-panel with some
     * stylistic attributes beautified. This method is part of the browser
     * control API.
     * 
     * @param doContent
     *            True if the mathml string to be returned is in content-mode,
     *            false if it is in presentation-mode.
     * @return A string containing MathML. If the equation container is empty,
     *         an empty string is returned.
     */
    public String getMathML(boolean doContent) {
        return editorPanel.getMathML(doContent);
    }

    /**
     * Returns the current equation as MathML, formatted according to the
     * supplied formatting settings. This method is part of the browser
     * control API.
     * 
     * @param markupType
     *            The markup type.
     * @param formatLevel
     *            The format level.
     * @param namespaceAttr
     *            If <CODE>true</CODE>, the XML namespace attribute is
     *            included in the returned MathML.
     * @param namespacePrefix
     *            The namespace prefix.
     * @param outputEntityType
     *            The character entity type.
     * @return Returns a formatted MathML string describing the current equation.
     */
    public String getFormattedMathML(int markupType,
            int formatLevel,
            boolean namespaceAttr,
            String namespacePrefix,
            int outputEntityType) {
        return editorPanel.getFormattedMathML(markupType, formatLevel,
                namespaceAttr, namespacePrefix, outputEntityType);
    }

    /**
     * Returns the current selection as formatted MathML.
     * 
     * @param markupType
     *            Use one of the following constants:<BR>
     *            (0) Raw MathML (no character entities)<BR>
     *            (1) SafeSave MathML (returns character entities)
     * @param formatLevel
     *            Use one of the following constants:<BR>
     *            (1) Plain format (strip out white space and carriage returns)<BR>
     *            (2) Tabbed format (same as plain, but with indentation)<BR>
     *            (3) Human-readable format (adds color, table information, and more
     *            white space)
     * @param namespaceAttr
     *            If <CODE>true</CODE>, the XML namespace attribute is
     *            included in the returned MathML.
     * @param namespacePrefix
     *            If non-<CODE>null</CODE> and non-empty, this will be used as
     *            the namespace prefix.
     * @param outputEntityType
     *            Use one of the following constants:<BR>
     *            (0) No character entities<BR>
     *            (1) Named entities ("&amp;omega;", for example)<BR>
     *            (2) Numeric entities ("&amp;#969", for example) <BR>
     *            (3) Hexadecimal entities ("&amp;#x3C9", for example) <BR>
     *            (4) International Organization for Standards (ISO)
     *            entities<BR>
     *            (5) MathML V2 entities<p>
     * @return Returns a formatted MathML string describing the current equation
     *         as selected by the user.
     */

    public String getFormattedMathMLSelection(int markupType,
            int formatLevel,
            boolean namespaceAttr,
            String namespacePrefix,
            int outputEntityType) {
        return editorPanel.getFormattedMathMLSelection(markupType, formatLevel,
                namespaceAttr, namespacePrefix, outputEntityType);
    }

    /**
     * Returns the current selection in the equation container as MathML. This
     * method is part of the browser control API.
     * 
     * @return Returns a string of MathML describing the current equation as
     *         selected by the user.
     */
    public String getSelection() {
        // This passes false to select presentation-mode MathML for the selection.
        return editorPanel.getSelection(false);
    }

    /**
     * This is the content-mode counterpart of getSelection().
     */
    public String getContentSelection() {
        return editorPanel.getSelection(true);
    }

    /**
     * Returns the current selection in the equation container as MathML. This
     * method is part of the browser control API.
     * 
     * @param doContent
     *            Returns the content-mode MathML selection if true; returns the
     *            presentation-mode MathML selection if false.
     * @return Returns a formatted MathML string describing the current equation
     *         as selected by the user.
     */
    public String getSelection(boolean doContent) {
        return editorPanel.getSelection(doContent);
    }

    /**
     * Returns the current point size of items in the equation container.
     * This method is part of the browser control API.
     * 
     * @return The current point size of items in the equation container.
     */
    public int getPointSize() {
        // The panel stores sizes in internal units, while callers see screen points. Every size
        // crossing this API is therefore converted through BoxUtilities, in both directions.
        return BoxUtilities.internalToScreenDPI(editorPanel.getPointSize());
    }

    /**
     * Sets the current point size of items in the equation container and
     * re-renders the equation. This method is part of the browser control API.
     * 
     * @param user_size
     *            The current point size of items in the equation container.
     */
    public void setPointSize(int user_size) {
        editorPanel.setPointSize(BoxUtilities.screenToInternalDPI(user_size));
    }

    /**
     * Returns the current point size of items in the equation container.
     * This method is part of the browser control API.
     * 
     * @return The current point size of items in the equation container.
     */
    public int getFontSize() {
        // This is an alias of getPointSize, returning the same converted value.
        return BoxUtilities.internalToScreenDPI(editorPanel.getPointSize());
    }

    /**
     * Sets the current point size of items in the equation container and
     * re-renders the equation. This method is part of the browser control API.
     * 
     * @param user_size
     *            The current point size of items in the equation container.
     */
    public void setFontSize(int user_size) {
        // This is an alias of setPointSize, applying the same conversion.
        editorPanel.setPointSize(BoxUtilities.screenToInternalDPI(user_size));
    }


    /**
     * 
     * Set The 'highlight syntax' mode.
     * 
     * @param turn_on
     *            <CODE>true</CODE> : turns on "highlight syntax" mode.
     */
    public void highlightSyntax(boolean turn_on) {
        editorPanel.highlightSyntax(turn_on);
    }

    public void setPromptString(String prompt) {
        editorPanel.setPromptString(prompt);
    }

    /**
     * Returns the current equation to be used for exporting as an image. This
     * method is part of the browser control API.
     * 
     * @return Returns a java.awt.Image object, or null if the editor
     *         components are not done loading.
     */
    public Image getEquationImage() {
        return editorPanel.getEquationImage();
    }

    /**
     * Returns the current equation to be used for exporting as an image. This
     * method is part of the browser control API.
     * 
     * @param sizePoints
     *            The size in points to render the exported equation.
     * @return Returns a java.awt.Image object, or null if the editor
     *         components are not done loading.
     */
    public Image getEquationImage(int sizePoints) {
        return editorPanel.getEquationImage(sizePoints);
    }

    /**
     * Returns the current equation to be used for exporting as an image. This
     * method is part of the browser control API.
     * 
     *@param sizePoints
     *            The size in points to render the exported equation.
     *@param color
     *            The color to render the exported equation in.
     * @return Returns a java.awt.Image object, or null if the editor
     *         components are not done loading.
     */
    public Image getEquationImage(int sizePoints, String color) {
        return editorPanel.getEquationImage(sizePoints, color);
    }

    /**
     * Clears the equation container, removing all equations and expressions
     * from view. In addition, the undo list is cleared as if the container was
     * empty upon loading. This method is part of the browser control API.
     */
    public void clearEquation() {
        // Clearing resets the clipboard and the editing state before emptying the equation. A
        // cleared control then keeps no copied content from before.
        editorPanel.resetClipboard();
        editorPanel.resetState();
        editorPanel.clearCurrentEquation();
    }

    /**
     * Checks to see if the current equation container is currently empty. This
     * method is part of the browser control API.
     * 
     * @return Returns true if the container is empty of all expressions.
     */
    public boolean isEmpty() {
        return editorPanel.isEquationEmpty();
    }

    /**
     * Sets the equation container to contain the equation represented by the
     * given MathML String. This method is part of the browser control API.
     * 
     * @param new_mml
     *            A string containing MathML.
     */
    public void setMathML(String new_mml) {
        editorPanel.setMathML(new_mml);
    }

    /**
     * Inserts the equation represented by the given MathML String at the cursor
     * location in the equation currently shown in the equation container.
     * 
     * @param new_mml
     *            A string containing MathML.
     */
    public void insertMathMLAtCursor(String new_mml) {
        editorPanel.insertMathMLAtCursor(new_mml);
    }

    /**
     * Returns the pixel height of the WebEQ applet. This method is part of the
     * browser control API.
     *  
     * @return Height in pixels
     */
    
    public int getAppletHeight() {
        return editorPanel.getAppletHeight();
    }

    /**
     * Returns the pixel height of the WebEQ applet. This method is part of the
     * browser control API.
     * 
     * @param ptsize
     *            String representing the point size
     * @return Height in pixels
     */
    
    public int getAppletHeightAt(String ptsize) {
        // A null or non-numeric ptsize does not fall back to a fixed size. It logs a message and
        // returns the height at the current point size, and the 18 is not used on that path.
        int pt = 18;
        try {
            // Integer.parseInt rejects surrounding spaces, so a value like " 12" also takes the
            // fallback path.
            pt = Integer.parseInt(ptsize);
        } catch (Exception e) {
            System.out.println("Number format is wrong, return applet height " +
                    "at current point size.");
            return editorPanel.getAppletHeight();
        }
        return editorPanel.getAppletHeight(
                BoxUtilities.screenToInternalDPI(pt));
    }

    /**
     * Returns the current height of the drawn equation when rendered with the
     * current font size. If you increase the size and call this method again,
     * this method will return a larger number. This method is part of the
     * browser control API.
     * 
     * @return Square approximation of the current drawn equation size
     */
    
    public int getPreferredHeight() {
        return editorPanel.getPreferredHeight();
    }

    /**
     * Returns the current height of the drawn equation when rendered with the
     * current font size. If you increase the size and call this method again,
     * this method will return a larger number. This method is part of the
     * browser control API.
     * 
     * @param ptsize
     *            String representing the point size
     * 
     * @return Square approximation of the current drawn equation size
     */
    
    public int getPreferredHeightAt(String ptsize) {
        // A null or non-numeric ptsize follows the same fallback as getAppletHeightAt, giving the
        // height at the current size.
        int pt = 18;
        try {
            pt = Integer.parseInt(ptsize);
        } catch (Exception e) {
            System.out.println("Number format is wrong, return equation height " +
                    "at current point size.");
            return editorPanel.getPreferredHeight();
        }
        return editorPanel.getPreferredHeight(
                BoxUtilities.screenToInternalDPI(pt));
    }

    /**
     * This method returns the current width of the drawn equation when rendered
     * with the current font size. If you increase the size and call this method
     * again, this method will return a larger number. This method is part of
     * the browser control API.
     * 
     * @return Square approximation of the current drawn equation size
     */
    
    public int getPreferredWidth() {
        return editorPanel.getPreferredWidth();
    }

    /**
     * This method returns the current width of the drawn equation when rendered
     * with the current font size. If you increase the size and call this method
     * again, this method will return a larger number. This method is part of
     * the browser control API.
     * 
     * @return Square approximation of the current drawn equation size
     */
    
    public int getPreferredWidthAt(String ptsize) {
        // A null or non-numeric ptsize falls back to the width at the current size.
        int pt = 18;
        try {
            pt = Integer.parseInt(ptsize);
        } catch (Exception e) {
            System.out.println("Number format is wrong, return equation width " +
                    "at current point size.");
            return editorPanel.getPreferredWidth();
        }
        return editorPanel.getPreferredWidth(
                BoxUtilities.screenToInternalDPI(pt));
    }

    /**
     *	This method returns the current ascent number of the drawn equation when rendered with the	
     *	current font size. If you increase the size and call this method again, this method will return	
     *	a larger number. This method is part of the browser control API.
     *
     * @return Ascent approximation of the current drawn equation size
     */

     
    public int getPreferredAscent() {
        return editorPanel.getPreferredAscent();
    }

    /**
     *	This method returns the current ascent number of the drawn equation when rendered with the	
     *	current font size. If you increase the size and call this method again, this method will return	
     *	a larger number. This method is part of the browser control API.
     *
     * @param ptsize
     * 				String representing the point size
     *
     * @return Ascent approximation of the current drawn equation size
     */

    public int getPreferredAscentAt(String ptsize) {
        // A null or non-numeric ptsize falls back to the ascent at the current size.
        int pt = 18;
        try {
            pt = Integer.parseInt(ptsize);
        } catch (Exception e) {
            System.out.println("Number format is wrong, return equation ascent " +
                    "at current point size.");
            return editorPanel.getPreferredAscent();
        }
        return editorPanel.getPreferredAscent(
                BoxUtilities.screenToInternalDPI(pt));
    }
	

    /**
     * This method returns the current width of the drawn equation when rendered
     * with the current font size. If you increase the size and call this method
     * again, this method will return a larger number. This method is part of
     * the browser control API.
     * 
     * @return Square approximation of the current drawn equation size
     */
    
    public int preferredWidth() {
        return getPreferredWidth();
    }

    /**
     * This method returns the current width of the drawn equation when rendered
     * with the current font size. If you increase the size and call this method
     * again, this method will return a larger number. This method is part of
     * the browser control API.
     * 
     * @return Square approximation of the current drawn equation size
     */
    
    public int preferredWidth(String ptsize) {
        return getPreferredWidthAt(ptsize);
    }

    /**
     * This method returns the current width of the drawn equation when rendered
     * with the current font size. If you increase the size and call this method
     * again, this method will return a larger number. This method is part of
     * the browser control API.
     * 
     * @return Square approximation of the current drawn equation size
     */
    
    public int preferredWidth(int mysize) {
        // The int overload skips string parsing and converts the screen size straight to internal
        // units.
        return editorPanel.getPreferredWidth(
                BoxUtilities.screenToInternalDPI(mysize));
    }

    /**
     *	This method returns the current ascent number of the drawn equation when rendered with the	
     *	current font size. If you increase the size and call this method again, this method will return	
     *	a larger number. This method is part of the browser control API.
     *
     * @return Ascent approximation of the current drawn equation size
     */

    public int preferredAscent() {
        return getPreferredAscent();
    }

    /**
     *	This method returns the current ascent number of the drawn equation when rendered with the	
     *	current font size. If you increase the size and call this method again, this method will return	
     *	a larger number. This method is part of the browser control API.
     *
     * @param ptsize
     * 				String representing the point size
     *
     * @return Ascent approximation of the current drawn equation size
     */

    public int preferredAscent(String ptsize) {
        return getPreferredAscentAt(ptsize);
    }

    /**
     *	This method returns the current ascent number of the drawn equation when rendered with the	
     *	current font size. If you increase the size and call this method again, this method will return	
     *	a larger number. This method is part of the browser control API.
     *
     * @param mysize
     * 				An int representing desired point size
     *
     * @return Ascent approximation of the current drawn equation size
     */

    public int preferredAscent(int mysize) {
        // The int overload takes a screen point size and has no fallback path.
        return editorPanel.getPreferredAscent(
                BoxUtilities.screenToInternalDPI(mysize));
    }
 
    /**
     * This method returns the pixel height of the WebEQ applet. This method is
     * part of the browser control API.
     * 
     * @return Height in pixels
     */
    
    
    public int appletHeight() {
        return getAppletHeight();
    }

    /**
     *	This method returns the pixel height of the WebEQ applet. This method is part of
     *	the browser control API.
     *
     * @param ptsize
     * 				String representing the point size
     *
     * @return	Height in pixels
     */
    
    public int appletHeight(String ptsize) {
        return getAppletHeightAt(ptsize);
    }

    /**
     *	This method returns the pixel height of the WebEQ applet. This method is part of
     *	the browser control API.
     *
     * @param mysize
     * 				An int representing desired point size
     *
     * @return	Height in pixels
     */
    
    public int appletHeight(int mysize) {
        // The int overload takes a screen point size and has no fallback path.
        return editorPanel.getAppletHeight(
                BoxUtilities.screenToInternalDPI(mysize));
    }

    /**
     * This method returns the current height of the drawn equation when rendered
     * with the current font size. If you increase the size and call this method
     * again, this method will return a larger number. This method is part of
     * the browser control API.
     * 
     * @return Square approximation of the current drawn equation size
     */
     
    public int preferredHeight() {
        return getPreferredHeight();
    }

    /**
     * This method returns the current height of the drawn equation when rendered
     * with the current font size. If you increase the size and call this method
     * again, this method will return a larger number. This method is part of
     * the browser control API.
     * 
     * @return Square approximation of the current drawn equation size
     */
     
    public int preferredHeight(String ptsize) {
        return getPreferredHeightAt(ptsize);
    }

    /**
     * This method returns the current height of the drawn equation when rendered
     * with the current font size. If you increase the size and call this method
     * again, this method will return a larger number. This method is part of
     * the browser control API.
     * 
     * @return Square approximation of the current drawn equation size
     */
    
    public int preferredHeight(int mysize) {
        // The int overload takes a screen point size and has no fallback path.
        return editorPanel.getPreferredHeight(
                BoxUtilities.screenToInternalDPI(mysize));
    }

    /**
     * Hides the toolbar into non-existence. This method is part of the browser
     * control API.
     */
    
    public void hideToolbar() {
        editorPanel.hideToolbar();
    }

    /**
     * Shows the toolbar. This method is part of the browser control API.
     */
    public void showToolbar() {
        editorPanel.showToolbar();
    }

    /**
     * Returns the current hexadecimal string specification of the foreground
     * color of the equation. This method is part of the browser control API.
     * 
     * @return Hexadecimal string (e.g. "#F00" representing the current color of
     *         equations in the equation container.
     */
    
    public String getForegroundColor() {
        return editorPanel.getEquationForeground();
    }

    /**
     * Sets the foreground color used to render equations in the equation
     * container. The input is set using the standard HTML color string format,
     * like "FF0000" denoting the color red. This method is part of the browser
     * control API.
     * 
     * @param fg
     *            Hexadecimal string specifying the color.
     */
    
    public void setForegroundColor(String fg) {
        editorPanel.setEquationForeground(fg);
    }

    /**
     * Returns the current hexadecimal string specification of the background
     * color of the equation container. This method is part of the browser
     * control API.
     * 
     * @return Hexadecimal string (e.g. "#F00" representing the current color of
     *         equations in the equation container.
     */
    
    public String getBackgroundColor() {
        return editorPanel.getEquationBackground();
    }

    /**
     * Sets the background color used to render equations in the equation
     * container. The input is set using the standard HTML color string format,
     * like "#FF0000" denoting the color red. This method is part of the browser
     * control API.
     * 
     * @param bg
     *            A valid hexadecimal string representation of an RGB color.
     */
    
    public void setBackgroundColor(String bg) {
        editorPanel.setEquationBackground(bg);
    }

    /*
     * Get methods
     */

    /**
     * Determines the display style attribute for the root item.
     * 
     * @return Returns true if the root item is displayed in display style,
     *         otherwise false if displayed in inline style.
     */
    
    public boolean getDisplayStyle() {
        return editorPanel.getDisplayStyle();
    }

    /**
     * Sets the display style attribute for the root item in the equation.
     * 
     * @param b
     *            If set to true, displays the root item in display style,
     *            otherwise displays the root item in inline style.
     */
    
    public void setDisplayStyle(boolean b) {
        editorPanel.setDisplayStyle(b);
    }

    /**
     * Determines the automatically italicize single-letter identifiers function for the root item.
     * 
     * @return Returns true if the function is turned on,
     *         otherwise false.
     */
    
    public boolean getAutoItalics() {
        return editorPanel.getAutoItalics();
    }

    /**
     * Sets the automatically italicize single-letter identifiers function for the root item in the equation.
     *
	 *	@param b	
	 *				If set to true, turns the  automatically italicize single-letter identifiers function 
	 *				for the root item on, otherwise turns it off.
     */
    
    public void setAutoItalics(boolean b) {
        editorPanel.setAutoItalics(b);
    }

    /**
     * Returns the current version number of the applet
     * 
     * @return A String containing the version of the applet
     */
    
    public String getVersion() {
        return VersionInfo.getVersion();
    }

    /**
     * Returns the documentElement of the underlying Mathematical Markup Language
     * (MathML) document. This method is part of the browser control API.
     * 
     * @return Document element of the underlying MathML document.
     */
    
    public Equation getMathMLDocument() {
        return editorPanel.getMathMLDocument();
    }

    /**
     * This method clears the current selection, repaints the WebEQ editor
     * panel and returns focus to it. The drawn equation does not change.
     * This method is part of the browser control API.
     */
    
    public void refresh() {
        // The selection is cleared first, so the repaint that follows draws no highlight. Focus is
        // returned last.
        editorPanel.clearSelection();
        editorPanel.repaintAll();
        editorPanel.renewFocus();
    }

    
    /* INITIALIZE THE APPLET UI */
    
    private void initUI() {
        // This font applies to the applet container itself. The equation's own point size is set
        // separately in initEquation.
        setFont(new Font("Courier", Font.PLAIN, 12));
        setLayout(new BorderLayout());

        // Draw panel.
        hostFrame = getParent();
        // find the enclosing window
        while (!(hostFrame instanceof Window) && hostFrame != null) {
            hostFrame = hostFrame.getParent();
        }

        editorPanel = new MyEditorPanel(this, handler);
        // This cast needs the enclosing window to be a Frame, or no window at all. A null value
        // passes through the cast unchanged.
        Component mainPanel = editorPanel.getContentPane((Frame) hostFrame);

        add(mainPanel, BorderLayout.CENTER);

        // The title field and submit button are built only on Mac systems. On other systems
        // mac_text_field stays null.
        if (SystemInfo.OS_NAME.startsWith("mac")) {
            Color mac_color = ColorDictionary.resolveColor(
                    getParameter("maccolor"));
            // The maccolor parameter is optional. When it is absent or cannot be resolved to a
            // color, the panel's dark theme color is used instead.
            if (mac_color == null) {
                mac_color = editorPanel.myColorDark;
            }
            Panel mac_panel = new Panel();
            FlowLayout mac_layout = new FlowLayout(FlowLayout.LEFT, 5, 5);
            mac_panel.setLayout(mac_layout);
            mac_panel.setBackground(mac_color);

            Label mac_label = new Label("Title: ");
            mac_panel.add(mac_label);

            mac_text_field = new TextField(30);

            // The title field starts with the title parameter when one is given. Otherwise it
            // starts empty.
            String defaultValue = getParameter("title");
            if (defaultValue != null) {
                mac_text_field.setText(defaultValue);
            }
            mac_panel.add(mac_text_field);

            // The submit action is bound to mouse clicks on this button.
            Button mac_button = new Button("submit");
            mac_panel.add(mac_button);
            mac_button.addMouseListener(new
                    MacButtonAdapter(this, this));
            // The Mac title row sits below the editor, which fills the center of the layout.
            add(mac_panel, BorderLayout.SOUTH);
        }

        String toolbar_config_string = getParameter("toolbar");
        if (toolbar_config_string != null) {
            // Handle a kludge on Mac to allow special characters to be
            // inserted into the HTML.
            if (SystemInfo.OS_NAME.startsWith("mac") &&
                    SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) {
                toolbar_config_string =
                        Equation.unescapeMathML(toolbar_config_string);
            }

            // The toolbar is replaced only when the parameter is present. Without it the panel
            // keeps its built-in toolbar.
            editorPanel.setToolbarString(toolbar_config_string);
        } // else, just use the default toolbar set

        setVisible(true);
        // The panel is told it is shown only after the applet has been made visible.
        editorPanel.notifyComponentShown();
    }

    
    /* - INITIALIZE THE EQUATION IN THE APPLET - */

    private void initEquation() {
        // /////////////////////////////////////
        // Get equation and load into panel.
        // ////////////////////////////////////
        String source = getParameter("eq");
        if (source == null) {
            // An empty math element is loaded when no eq parameter is given, so the panel always
            // starts with a document.
            source = "<math><mrow></mrow></math>";
        } else {
            // Handle a kludge on Mac to allow special characters to be
            // inserted into the HTML.
            if (SystemInfo.OS_NAME.startsWith("mac") &&
                    SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) {
                // This is the same Mac-before-10 unescaping that is applied to the toolbar string.
                source = Equation.unescapeMathML(source);
            }
        }
        editorPanel.setMathML(source);
        // Undo history is cleared right after the first load, so the initial equation can't be
        // undone into an empty panel.
        editorPanel.eqClearUndoInfo();

        // /////////////////////////////////////
        // Set the base font size.
        // ////////////////////////////////////
        String size = getParameter("size");
        // A size value that is blank or not an integer is silently ignored. The panel then keeps
        // its default point size. The value is read in screen points and converted to internal
        // units.
        if ((size != null) && (size.length() > 0)) {
            try {
                editorPanel.setPointSize(
                        BoxUtilities.screenToInternalDPI(Integer.parseInt(size)));
            } catch (NumberFormatException nfe) {}
        }

        // /////////////////////////////////////
        // Set foreground properties
        // ////////////////////////////////////
        String fgColor = getParameter("foreground");
        if (fgColor != null) {
            // The color string is passed to the panel as given, with no parsing in this class.
            editorPanel.setEquationForeground(fgColor);
        }
        // /////////////////////////////////////
        // Set background properties.
        // ////////////////////////////////////
        String bgColor = getParameter("background");
        if (bgColor != null) {
            // The background string is likewise passed to the panel unchanged.
            editorPanel.setEquationBackground(bgColor);
        }
        // /////////////////////////////////////
        // Set display style
        // ////////////////////////////////////
        String displaystyle = getParameter("displaystyle");
        if (displaystyle != null) {
            // Boolean.valueOf is true only for "true". Any other present value, such as "yes", is
            // still applied and switches display style off.
            editorPanel.setDisplayStyle(Boolean.valueOf(displaystyle.toLowerCase()).booleanValue());

        }

        // /////////////////////////////////////
        // Set automatically italicize single-letter identifiers.
        // ////////////////////////////////////
        String autoitalics = getParameter("autoitalics");
        if (autoitalics != null) {
            // This follows the same rule as displaystyle. A present value other than "true" turns
            // auto-italics off.
            editorPanel.setAutoItalics(Boolean.valueOf(autoitalics.toLowerCase()).booleanValue());
        }

        // /////////////////////////////////////
        // Set helpURL properties
        // ////////////////////////////////////
        String helpURL = getParameter("helpURL");
        // An absolute URL is tried first. A relative value such as "help.html" is then resolved
        // against the page's document base. If both attempts fail, the raw string is passed on
        // unchanged.
        if (helpURL != null) {
            // url stays null when neither the absolute nor the relative form parses. Only helpURL
            // is passed on afterwards.
            URL url = null;
            try {
                url = new URL(helpURL);
            } catch (MalformedURLException mue) {
                try {
                    url = new URL(getDocumentBase(), helpURL);
                    // Only the relative case rewrites helpURL. An absolute value that parses is
                    // passed on exactly as written.
                    helpURL = url.toString();
                } catch (MalformedURLException mue2) {}
            }

            editorPanel.setHelpURL(helpURL);
        }

        // /////////////////////////////////////
        // Set enableUnsignedClipboard properties
        // ////////////////////////////////////
        String uce = getParameter("enableUnsignedClipboard");
        if (uce != null) {
            // This follows the same rule as the other boolean parameters. Any present value other
            // than "true" disables the unsigned clipboard.
            editorPanel.setUnsignedClipboardEnabled(Boolean.valueOf(uce.toLowerCase()).booleanValue());
        }
    }

    
    /* NESTED CLASSES */
    
    // Editor panel that routes status and prompt messages to the browser status line.
    private static class MyEditorPanel extends EditorPanel {
        /**
         * This is the applet whose status line receives every status and prompt message from the
         * panel.
         */
        private final InputControl inputControl;
        
        public MyEditorPanel(InputControl inputControl, Handler handler) {
            super(handler);
            this.inputControl = inputControl;
        }

        /**
         * Status messages go to the browser's status line through the applet, not to a widget
         * inside the panel.
         */
        public void showStatusline(String status) {
            inputControl.showStatus(status);
        }

        /**
         * The prompt text replaces the browser status line instead of being drawn in the panel.
         * InputControl.setPromptString therefore ends up here.
         */
        public void setPromptString(String prompt) {
            inputControl.showStatus(prompt);
        }
    }
    
    private static class MacButtonAdapter extends MouseAdapter {

        Applet myApplet;

        String baseURL;

        boolean doubleEscape;

        URL u;
        
        private final InputControl inputControl;
        
        /**
         * The same applet is passed twice. It is used once for parameters and the editor state,
         * and once for the applet context that opens the result page.
         */
        public MacButtonAdapter(InputControl inputControl, Applet applet) {
            this.inputControl = inputControl;
            baseURL = null;
            doubleEscape = false;
            u = null;
            myApplet = applet;
            baseURL = inputControl.getParameter("url");
            // This adapter is created only inside the Mac branch of initUI. So this version test
            // alone limits the unescaping to Mac systems with a major version below 10.
            if (SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10 && baseURL != null) {
                baseURL = Equation.unescapeSpecialChars(baseURL);
            }
            // doubleEscape is on only when the parameter equals "true" in any letter case. Any
            // other value, or no parameter, leaves it off.
            if (inputControl.getParameter("doubleEscape") != null) {
                doubleEscape = inputControl.getParameter("doubleEscape").toLowerCase().equals("true");
            }
        }

        public void mouseClicked(MouseEvent e) {
            // A url parameter that is absent or empty turns every click into a no-op.
            if (baseURL != null && !("".equals(baseURL))) {
                try {
                    String sep = "?";
                    // The separator depends on whether the base URL already carries a query
                    // string. A '?' anywhere after the first character gives "&", so the equation
                    // is appended as an extra parameter. A base with no '?' gives "?", which
                    // starts a new query.
                    if (baseURL.indexOf("?") > 0) {
                        sep = "&";
                    }
                    // This document is the one whose escapeAll flag is toggled around the
                    // escaped-MathML call below.
                    Equation eq = inputControl.editorPanel.getMathMLDocument();
                    // The escapeAll flag is switched on only around the escaped-MathML call below
                    // and switched off right after it. It therefore affects only the eq value of
                    // this one request and no later call.
                    if (doubleEscape) {
                        eq.escapeAll = true;
                    }

                    // getEscapedMathML is called through inputControl, so the eq value reflects
                    // the equation at the moment of the click.
                    String eqn = sep + "eq=" + inputControl.getEscapedMathML();
                    if (doubleEscape) {
                        eq.escapeAll = false;
                    }

                    // The title is read when the button is clicked, not when the panel is built.
                    // Edits made after loading are therefore included.
                    StringBuffer sb = new StringBuffer(
                            inputControl.mac_text_field.getText());
                    StringBuffer out = new StringBuffer();
                    // Only the title is percent-encoded here, and only for + & ? = < > # % and space.
                    // All other characters pass through unchanged. For example, "a+b = c" becomes
                    // "a%2Bb%20%3D%20c". Without this, a '&' or '=' typed in the title would split
                    // it into extra query parameters.
                    for (int i = 0; i < sb.length(); i++) {
                        if (sb.charAt(i) == '+') {
                            out.append("%2B");
                        } else if (sb.charAt(i) == '%') {
                            out.append("%25");
                        } else if (sb.charAt(i) == '#') {
                            out.append("%23");
                        } else if (sb.charAt(i) == '&') {
                            out.append("%26");
                        } else if (sb.charAt(i) == '?') {
                            out.append("%3F");
                        } else if (sb.charAt(i) == '=') {
                            out.append("%3D");
                        } else if (sb.charAt(i) == '<') {
                            out.append("%3C");
                        } else if (sb.charAt(i) == '>') {
                            out.append("%3E");
                        } else if (sb.charAt(i) == ' ') {
                            out.append("%20");
                        } else {
                            out.append(sb.charAt(i));
                        }
                    }
                    // The title parameter is always sent, even when the field is empty, as
                    // "&title=" with nothing after it.
                    String title = "&title=" + out.toString();
                    // The width and height parameters are sent only in double-escape mode. They
                    // are the equation's preferred width and the applet height, both at the
                    // current point size.
                    if (doubleEscape) {
                        title = title + "&w=" + inputControl.getPreferredWidth() + "&h=" +
                                inputControl.getAppletHeight();
                    }
                    // The final URL is laid out as baseURL, then "?eq=" or "&eq=", then the
                    // escaped MathML, then "&title=" and the encoded title. When doubleEscape is
                    // on, "&w=" and "&h=" with the pixel sizes are added at the end.
                    u = new URL(baseURL + eqn + title);
                    myApplet.getAppletContext().showDocument(u);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    /**
     * The search starts at the applet itself and returns the first Frame found. It returns null
     * when there is none. Unlike the search in initUI, it skips over any Window that is not a
     * Frame.
     */
    private static Frame getFrame(Applet applet) {
        Frame result = null;

        // The loop stops at the first match, so the innermost enclosing Frame wins.
        for (Container container = applet;
        (result == null) && (container != null);
        container = container.getParent()) {
            if (container instanceof Frame) {
                result = (Frame) container;
            }
        }
        return result;
    }
    public void createEquationImage(String imgFile) {
    	try {
			Image eqImage = editorPanel.getEquationImage();
			new Jpeg(eqImage, imgFile,75,1);	
    	} catch (Exception e) {
    		
    	}
    }

}
