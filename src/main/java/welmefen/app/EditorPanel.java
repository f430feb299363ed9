package welmefen.app;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import netscape.security.PrivilegeManager;

import welmefen.action.Message;
import welmefen.constants.AttributeConstants;
import welmefen.constants.ColorDictionary;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.TNormalizationException;
import welmefen.constants.UIConstants;
import welmefen.editor.BlinkAdaptor;
import welmefen.editor.BrowserControl;
import welmefen.editor.ConfigCallback;
import welmefen.editor.ConfigToolbar;
import welmefen.editor.ConfigToolbarParser;
import welmefen.editor.Cursor;
import welmefen.editor.CursorLocationEvent;
import welmefen.editor.CursorLocationListener;
import welmefen.editor.EditController;
import welmefen.editor.EditorPopupMenuInterface;
import welmefen.editor.ProcessCommand;
import welmefen.editor.PromptLine;
import welmefen.editor.SelectionAttributes;
import welmefen.editor.SimpleHelpFrame;
import welmefen.editor.StatuslinePanel;
import welmefen.editor.SymbolPaletteDialog;
import welmefen.editor.Template;
import welmefen.editor.WebEQInputHandler;
import welmefen.fonts.FontBroker;
import welmefen.parser.Parser;
import welmefen.parser.mathml.P2CConverter;
import welmefen.parser.mathml.P2CConverterException;
import welmefen.parser.mathml.ParseException;
import welmefen.parser.mathml.mathml;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MRow;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MTr;
import welmefen.schema.Normalizer;
import welmefen.util.AlertBox;
import welmefen.util.AttributeLinkList;
import welmefen.util.BoxUtilities;
import welmefen.util.BrowserLauncher;
import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

/**
 * <code>EditorPanel</code> is an equation editing panel meant for
 * embedding in a larger GUI. It holds the equation in a scroll pane and,
 * depending on the mode, a toolbar, a statusline and a prompt line.
 * Editing functions such as cut and paste and font size handling are
 * implemented in this panel.
 */
public class EditorPanel extends Panel implements EditController,
                ClipboardOwner, AttributeConstants, CommandIDConstants,
                ConfigCallback, EditorComponent, Serializable {

    protected Handler handler;
    private WebEQInputHandler ih;
    protected EEquation eq;
    private Parser parser;

    private Cursor cursor;
    private BlinkAdaptor blinker;
    /**
     * Index into SIZES, not a point size; 4 selects 24pt. Kept in step with eq's size by
     * convertPointSize and the size commands.
     */
    protected int ptsize = 4;

    /** Array for setting font size, which is defaulted to 24pt (SIZES[4]) */
    public static final int[] SIZES = {72, 48, 36, 30, 24, 18, 16, 14, 12,
                                        10, 8};

    /** The default point size, 24pt */
    public static final int DEFAULT_POINTSIZE = 24;

    /** For cut, copy, and paste */
    protected Box clipboard;

    /** For cut, copy, and paste; for communicating with the system clipboard */
    protected Clipboard systemClipboard;

    private static final int VENDOR_NETSCAPE = 1;
    private static final int VENDOR_MICROSOFT = 2;
    private static final int VENDOR_OTHER = 0;
    /**
     * One of the VENDOR_ constants, set once in the constructor.
     */
    private int vendor;

    /**
     * signals if the equation is checked for syntax error
     */
    private boolean syntaxFlag = false;
    /**
     * signals that there is no syntax error
     */
    private boolean syntaxOK = false;
    /**
     * safe equation root to store while the equation is checked for
     * syntax
     */
    private Box safeRoot;

    /**
     * The toolbar as edit control for the editor's equation in this panel.
     *
     */
    protected ConfigToolbar toolbar;
    /**
     * The parser that can analyze the toolbar configuration string
     *
     */
    protected ConfigToolbarParser tbp;
    /**
     * The scroll pane containing the equation.
     *
     */
    protected ScrollPane scrollpane;
    /**
     * The statusline for the editor's equation
     *
     */
    protected StatuslinePanel statusline;
    /**
     * The "command line" on the bottom for each equation
     *
     */
    protected PromptLine promptline;

    private SymbolPaletteDialog symbolPaletteDialog;
    private SimpleHelpFrame helpFrame;
    /**
     * Store the information on the currently selected with its position in the
     * equation
     */
    protected SelectionAttributes sAttribs = new SelectionAttributes();
    private String toolbarConfigString =
                            "<tb><incl name=#standard/></tb>";
    private String helpURL = "";
    /**
     * Markup received before the equation exists; applied in startEditing.
     */
    private String mathmlString = null;
    protected Window window;
    private boolean isAdvanced;
    /**
     * Created by initUI only in the GridBag modes and reused by addToolbar.
     */
    private GridBagConstraints gbc;
    /**
     * The back ground color of the panel.
     *
     */
    public Color myColor =  UIConstants.MAIN_PANEL_BACKGROUND;
    /**
     * The back ground color of the tool bar's button region.
     *
     */
    public Color myColorDark = UIConstants.BUTTON_PANEL_BACKGROUND;

    public static final Color DEFAULT_FOREGROUND = Color.black;
    public static final Color DEFAULT_BACKGROUND = Color.white;

    /**
     * key code for the comma key on microsoft - 188
     */
    private static final int MS_COMMA = 188;
    /**
     * keycode for underscore key on microsoft - 189
     */
    private static final int MS_UNDERSCORE = 189;
    /**
     * keycode for period key on microsoft - 190
     */
    private static final int MS_PERIOD = 190;

    /**
     * Determines the appearance of the EquationEditor.
     */
    private int mode = 0;
    /**
     * display toolbar only
     */
    public static final int TOOLBAR_ONLY = 0;
    /**
     * display toolbar and prompt line
     */
    public static final int TOOLBAR_AND_STATUSLINE = 1;
    /**
     * display toolbar, statusline and prompt line
     */
    public static final int ALL_MODE = 2;

    /**
     * A flag for disabling the toolbar.
     *
     */
    private boolean hideToolbar = false;

    /**
     * A flag for auto-italics.
     *
     */
    private boolean autoItalics = true;
  
    /**
     * A flag for auto-stretchy.
     *
     */
    private boolean autoStretchy = true;

    /**
     * The spacebar behavior.
     *
     */
    private int spacebarBehavior = 0;

    /**
     * The point size. Default is 24pt.
     *
     */
    private int pointSize = DEFAULT_POINTSIZE;

    /**
     * The equation background color.
     *
     */
    private Color eqBackground = null;

     /**
     * The equation foreground color.
     *
     */
    private Color eqForeground = null;

    /**
     * If true and the system clipboard is not available, cut and copy
     * show the MathML output in a separate window.
     *
     */
    private boolean unsignedClipboardEnabled = false;

    /**
     * Indicates that the scrollbar is disabled.
     *
     */
    private boolean scrollbarDisabled = false;

    /**
     * Creates a basic equation editor without Statusline.
     */
    public EditorPanel() {
        // A handler created here still needs its parameters, which are set once the panel exists.
        this(new Handler(), TOOLBAR_ONLY, null, null);
        handler.setParameters(this,null);
    }

    /**
     * Creates a basic equation editor without Statusline with a specified
     * Handler.
     * @param hl  handler to use
     */
    public EditorPanel(Handler hl) {
        this(hl, TOOLBAR_ONLY, null, null);
    }

    /**
     * Creates a basic equation editor with specific mode
     * TOOLBAR_ONLY mode will include only toolbar
     * TOOLBAR_AND_STATUSLINE mode will include the prompt line
     * ALL_MODE mode will include the statusline and the prompt line
     * @param mode  mode to use
     */
    public EditorPanel(int mode) {
        this(new Handler(), mode, null, null);
        handler.setParameters(this,null);
    }

    /**
     * Creates a basic equation editor with specific mode and a specified
     * Handler.
     * @param hl  Handler to use
     * @param mode  mode to use
     */
    public EditorPanel(Handler hl, int mode) {
        this(hl, mode, null, null);
    }

    /**
     * Creates a basic equation editor with specific mode  and
     * foreground and background color, and a specified
     * Handler.
     * @param hl  Handler to use
     * @param mode  mode to use
     * @param myC main window color
     * @param myCD color for button panel
     */
    public EditorPanel(Handler hl, int mode, Color myC, Color myCD) {
        // The handler is linked to the panel before the parser is initialised with it.
        handler = hl;
        hl.setEditorPanel(this);
        this.mode = mode;
        FontBroker.initialize(true);
        parser = new mathml();
        parser.init(handler);

        // determine vendor of underlying jvm, necessary for
        // deciding how to perform privileged functions
        // such as accessing the clip board
        if (SystemInfo.JAVA_VENDOR.indexOf("netscape")!= -1) {
            vendor = VENDOR_NETSCAPE;
        } else if (SystemInfo.JAVA_VENDOR.indexOf("microsoft")!= -1) {
            vendor = VENDOR_MICROSOFT;
        } else {
            vendor = VENDOR_OTHER;
        }

        // make the default background not "white"
        if (myColor.getRGB() == Color.white.getRGB()) {
            myColor = new Color(212,208,200);
        }

        if (myC != null) {
            myColor = myC;
        }

        if (myCD != null) {
            myColorDark = myCD;
        }

        initUI();
    }

    /**
     * Get the content pane and attach the EditorPanel to the
     * <code>Frame</code>.
     * @return a reference to the Component for this EditorPanel
     */
    public Component getContentPane(Frame frame) {
        window = frame;
        return this;
    }

    /**
     * Get the content pane and attach the EditorPanel to the
     * <code>Window</code>.
     */
    public Component getContentPane(Window window) {
        this.window = window;
        return this;
    }

    /**
     * A subclass may override the method to perform custom initialization.
     */
    public void notifyComponentShown() {
        // The toolbar is built only when shown, because it needs the host window. hideToolbar
        // called earlier suppresses it.
        if (!hideToolbar) {
            addToolbar(window);
        }

        startEditing();
        startCursorBlinker();

    }

    /**
     * <em>This method should ONLY be called when the host window is disposed
     * or the EditController's reference to the equation is no longer needed.</em>
     */
    public void notifyComponentHidden() {
        // After this call eq is null. Methods that use eq without a null check must not be called
        // again until notifyComponentShown runs.
        if (symbolPaletteDialog != null) {
            symbolPaletteDialog.dispose();
            symbolPaletteDialog = null;
        }
        if (helpFrame != null) {
            helpFrame.dispose();
            helpFrame = null;
        }

        // delete toolbar and all subcomponents
        if (toolbar != null) {
            toolbar.clear();
            toolbar = null;
        }

        if (eq != null) {
            eq.destroy();
            eq = null;
        }

        if (blinker != null) {
            blinker.destroy();
        }
        ih = null;

    }

    /**
     * Get a reference to the current equation being edited.
     *
     */
    public EquationProvider getCurrentEquation() {
        // Builds a new provider from the current markup, size and colours. Returns null if
        // construction fails.
        String markup = getMathML(false);
        int size = getPointSize();
        Color fg = ColorDictionary.resolveColor(getEquationForeground());
        Color bg = ColorDictionary.resolveColor(getEquationBackground());

        EquationProvider currentEq = null;
        try {
            currentEq =
                DEquationFactory.instantiateEquationProvider(markup,
                            size, fg, bg, handler.getComponent());
        } catch (EquationException ee) {
            System.out.println("can't get the current equation");
            ee.printStackTrace();
        }

        return currentEq;
    }

    /**
     * Set the current equation being edited.
     *
     */
    public void setCurrentEquation(EquationProvider equation) {

        // Make sure EditorPanel has made a connection with the editor
        // before setting the current equation.
        if (eq == null) {
            System.out.println("setCurrentEquation() must be called after EditorPanel being visible");
            return;
        }

        if (equation == null) {
            System.out.println("can't set equation to null");
            return;
        }

        // The equation is cloned and its root deep-copied, so the caller's equation is never part
        // of the edited tree. An undo step is stored first.
        DEquation de = (DEquation) (equation.cloneEquation());
        if (de != null) {
            eq.storeUndoInfo();
            eq.appendChild(de.root.cloneNode(true));
            updateEquationProperties(equation.getFontPointSize(),
                equation.getForegroundColor(), equation.getBackgroundColor());
            if (eq.getNumTemplates() > 0) {
                eq.setCurrentTemplateIndex(0);
                eq.gotoCurrentTemplate();
            }
        }
    }

    /**
     * Clear the current equation, including its attributes.
     *
     */
    public void clearCurrentEquation() {

        // Requires eq to exist. Replaces the content with one empty row and default colours, and
        // marks the result unmodified.
        Box newRoot = new Box(eq);
        MRow newRow = new MRow(newRoot);
        newRoot.addChild(newRow);

        eq.appendChild(newRoot);
        updateColors(DEFAULT_FOREGROUND, DEFAULT_BACKGROUND);
        repaintAll();
        eq.requestFocus();
        eq.setTainted(false);
    }

    /**
     * Update the size and colors of the current equation.
     *
     */
    public void updateEquationProperties(int fontPointSize,  Color fgColor,
                                         Color bgColor) {
        eq.setPointSize(convertPointSize(fontPointSize));
        updateColors(fgColor, bgColor);
        repaintAll();
    }

    /**
     * Update the foreground and background colors of the equation
     *
     */
    private void updateColors(Color fgc, Color bgc) {
        // Sets both the component colours and the equation's own colour attributes.
        eq.setForeground(fgc);
        eq.setBackground(bgc);

        eq.initFG(fgc);
        eq.initBG(bgc);
    }

    /**
     * Prepares the EditorPanel needed for editing to begin. The ECursor is set
     * up, EEquation's appearance is adjusted, and InputHandler is set-up.
     */
    protected void startEditing() {
        // Must run after the panel has a parent, since getParent() is repainted below.
        eq = new EEquation(handler);
        ih = new WebEQInputHandler(this, eq);
        eq.setInputHandler(ih);

        if (handler.getComponent() instanceof BrowserControl) {
            eq.setBrowserControl((BrowserControl) handler.getComponent());
        }
        scrollpane.add(eq);

        // Inside a Dialog the scroll pane starts at a small fixed size of 60 by 40.
        Component gp = getParent();
        while ((gp != null) && (! (gp instanceof Dialog))) {
            gp = gp.getParent();
        }
        if (gp != null && gp instanceof Dialog) {
            scrollpane.setSize(60, 40);
        }

        // The cursor needs a row to live in, so the root always gets an MRow before the cursor is
        // created.
        MRow mrow = new MRow(eq.root);
        eq.root.addChild(mrow);
        // All Web Eq equations have at least one MROW
        cursor = new Cursor(mrow);
        cursor.setEEquation(eq);
        eq.setECursor(cursor);
        registerCursorListener();
        eq.setLeftMargin(10);
        eq.setPadding(3);

        eq.setAllowCut(true);
        eq.setVAlign("edit");
        eq.setLinebreak(false);
        eq.setPointSize(pointSize);

        // check auto-italics flag for the new eq
        eq.setAutoItalics(autoItalics);
        ih.setAutoStretchy(autoStretchy);
        ih.setSpacebarBehavior(spacebarBehavior);

        // check for interim foreground and background changes
        if (eqBackground != null) {
            eq.setBackground(eqBackground);
        } else {
            eq.setBackground(DEFAULT_BACKGROUND);
        }
        if (eqForeground != null) {
            eq.setForeground(eqForeground);
        } else {
            eq.setForeground(DEFAULT_FOREGROUND);
        }

        // set MathML string if it was set before the Equation was ready
        if (mathmlString == null) {
            eq.initFG();
            eq.initBG();
            eq.redraw();
            getParent().repaint();
        } else {
            setMathML(mathmlString);
        }
    }

    /**
     * To support automatic positioning of the scroll pane to ensure the
     * visibility of the cursor, we add a CursorLocationListener. Called
     * by startEditing().
     *
     **/
    private void registerCursorListener() {
        eq.getECursor().addCursorLocationListener
        (new CursorLocationListener() {
            public void cursorLocationChanged(CursorLocationEvent e) {
                // don't jump around for an empty equation
                if (isEquationEmpty()) {
                    return;
                }

                // Scrolls so the cursor stays visible. If the cursor passes the right or bottom
                // edge, the view moves so it sits half a viewport in. For example, with a 200-wide
                // view at x=0 and a 2-wide cursor at x=250, the scroll value becomes 252-100=152.
                // Past the left or top edge, the view snaps to 0 when the cursor is within half a
                // viewport of the origin.
                Rectangle r1 = e.getCursorLocation();
                Rectangle r2 = new Rectangle(scrollpane.getScrollPosition(),
                        scrollpane.getViewportSize());

                // Don't change the scroll values if the viewport dimensions are
                // negative.
                if (r2.height < 0 || r2.width < 0) {
                    return;
                }

                Adjustable hbar = scrollpane.getHAdjustable();
                Adjustable vbar = scrollpane.getVAdjustable();

                boolean adjusted = false;
                if ((r1.x + r1.width) >= (r2.x + r2.width)) {
                    hbar.setValue(r1.x + r1.width - r2.width / 2);
                    adjusted = true;
                } else if (r1.x <= r2.x) {
                    if (r1.x < r2.width / 2) {
                        hbar.setValue(0);
                    } else {
                        hbar.setValue(r1.x - r2.width / 2);
                    }
                    adjusted = true;
                }
                if ((r1.y + r1.height) >= (r2.y + r2.height)) {
                    vbar.setValue(r1.y + r1.height - r2.height / 2);
                    adjusted = true;
                } else if (r1.y <= r2.y) {
                    if (r1.y < r2.height / 2) {
                        vbar.setValue(0);
                    } else {
                        vbar.setValue(r1.y - r2.height / 2);
                    }
                    adjusted = true;
                }

                // Layout and repaint happen only when a scrollbar value actually changed.
                if (adjusted) {
                    scrollpane.doLayout();
                    scrollpane.repaint();
                }
            }
        });
    }

    /**
     * Starts the cursor blinker that fits the running JVM.
     */
    private void startCursorBlinker() {
        // Netscape 1.1 JVMs get no blinker. Versions 1.1 and 1.2 use the MS adaptor, all others
        // the Sun adaptor. Classes are loaded by name, so a missing or failing class just leaves
        // no blinker.
        if (SystemInfo.JAVA_VENDOR.startsWith("netscape") &&
            SystemInfo.JAVA_VERSION.startsWith("1.1")) {
                return;
        }

        if (SystemInfo.JAVA_VERSION.startsWith("1.1") ||
                  SystemInfo.JAVA_VERSION.startsWith("1.2")) {
            try {
                blinker = (BlinkAdaptor) Class.forName(
                                "welmefen.editor.MSBlinkAdaptor").
                                newInstance();
                blinker.setOwner(this);
            } catch (Exception e) {
            } // no blinker will be used
        } else {
            try {
                blinker = (BlinkAdaptor) Class.forName(
                                "welmefen.editor.SunBlinkAdaptor").
                                newInstance();
                blinker.setOwner(this);
            } catch (Exception e) {
            } // no blinker will be used
        }
    }
    /**
        * Draws the cursor.
    */
    public void drawCursor() {
        // Called by the blinker, which can still fire after notifyComponentHidden has cleared eq.
        if (eq == null) {
            return;
        }
        eq.getECursor().repaint(true);
        repaint();
    }

    /**
        * Directly erases a cursor.
    */
    public void eraseCursor() {
        if (eq == null) {
            return;
        }
        eq.getECursor().repaint(false);
        repaint();
    }

    /**
     * Get the String representing the toolbar button configuration.
     *
     */
    public String getToolbarString() {
        return toolbarConfigString;
    }

    /**
     * Set the String representing the toolbar button configuration.
     *
     */
    public void setToolbarString(String tbs) {
        toolbarConfigString = tbs;
    }

    /**
     * Sets the toolbar String from a name of the built-in dictionary in
     * ConfigToolbarParser, or from a configuration file for "custom".
     *
     */
    public void setToolbarNameAndConfig(String name, String config) {
        // For "custom", config names a file whose lines are joined without separators. If it
        // cannot be read, an alert is shown and the toolbar string stays unchanged. Other names
        // are looked up in the parser's dictionary, and "#websafe" gets the small size.
        String sc = "";
        if (name == null || name.length() == 0) {
            return;
        }
        if (name.equals("custom") && (config == null || config.length() == 0)) {
            return;
        }

        if (name.equals("custom")) {
            try {

                BufferedReader in = new BufferedReader(new FileReader(config));

                String s;
                while ((s = in.readLine()) != null) {
                    sc = sc + s;
                }
                in.close();

            } catch (Exception e) {
                // read configuration file
                String message =
                        "Can't read configuration file: " + config +
                        "\nRevert to standard toolbar";
                AlertBox warning = new AlertBox(
                window, "Error", message);
                warning.setVisible(true);
                return;

            }
        }

        else if (name.equals("#websafe")) {
            sc = "<tb size=s>" +
                    ((String) (ConfigToolbarParser.dictionary.get(name))) +
                    "</tb>";
        } else {
            sc = "<tb>" +
                    ((String) (ConfigToolbarParser.dictionary.get(name))) +
                    "</tb>";
        }
        setToolbarString(sc);
    }

    /**
     * Rebuilds the toolbar; returns true if the configuration could not be
     * used as given.
     *
     */
    public boolean rebuildToolbar(String name, String configFile) {
        // Requires a toolbar that has already been added. Returns true when the custom file could
        // not be read or the parser rejected the configuration.
        remove(toolbar);
        toolbar.clear();

        toolbar = new ConfigToolbar(this, window, myColor);

        boolean isWrong =
                configureToolbar(name, configFile);

        // In the GridBag modes the toolbar takes row 0 across the full width, above the rows
        // initUI fills.
        if (mode == TOOLBAR_ONLY) {
            add(toolbar, BorderLayout.NORTH);
        } else {
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1;
            c.weighty = 0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridwidth = GridBagConstraints.REMAINDER;
            add(toolbar, c);
        }

        doLayout();
        toolbar.doLayout();
        toolbar.repaint();

        scrollpane.doLayout();
        scrollpane.repaint();

        return isWrong;
    }

    /**
     * Hides all submenus of the toolbar.
     */
    public void hideToolbarSubMenus() {
        if (toolbar != null) {
            toolbar.hideAllSubMenus();
            toolbar.setMenuOpenMode(false);
        }
    }

    /**
     * Computes the preferred width of the toolbar for the current
     * configuration string.
     *
     **/
    public int getPreferredToolbarWidth() {
        if (tbp == null) {
            tbp = new ConfigToolbarParser();
        }
        return tbp.computeToolbarWidth(toolbarConfigString);
    }

    /**
     * Adds the toolbar at the top of the panel, in the layout of the panel's mode.
     */
    private void placeToolbar() {
        if (mode == TOOLBAR_ONLY) {
            add(toolbar, BorderLayout.NORTH);
        } else {
            // Reuses the constraints object from initUI, placing the toolbar in the empty row 0.
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1;
            gbc.weighty = 0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = GridBagConstraints.REMAINDER;

            add(toolbar, gbc);
        }
    }

    /**
     * Instantiates the toolbar and builds it from the configuration string.
     */
    private void addToolbar(Window hostWindow) {
        toolbar = new ConfigToolbar(this, hostWindow, myColor);
        placeToolbar();

        // do some error recovery - the configString usually comes from a
        // parameter string
        if (toolbarConfigString == null) {
            toolbarConfigString = "<tb><incl name=#standard/></tb>";
        }

        if (tbp == null) {
            tbp = new ConfigToolbarParser();
        }
        // A configuration the parser cannot build falls back to the standard toolbar, and the
        // stored string is replaced with it.
        try {
            tbp.buildToolbar(toolbarConfigString, toolbar);
        } catch (Exception e) {
             // in case the toolbar string is bogus
             toolbarConfigString = "<tb><incl name=#standard/></tb>";
             tbp.buildToolbar(toolbarConfigString, toolbar);
        }

        doLayout();
        toolbar.doLayout();
        toolbar.repaint();
    }

    private boolean configureToolbar(String name, String configFile) {
        String sc = "";
        boolean configWrong = false;

        if (name.equals("custom") &&
                configFile != null &&
                configFile.length() > 0) {
                   try {

                        BufferedReader in = new BufferedReader(new FileReader(configFile));

                        String s;
                        while ((s = in.readLine()) != null) {
                           sc = sc + s;
                       }
                        in.close();

                   } catch (Exception e) {
                       // read configuration file
                       String message =
                       "Can't read configuration file: " + configFile +
                            "\nRevert to standard toolbar";
                        AlertBox warning = new AlertBox(
                           window, "Error", message);
                        warning.setVisible(true);
                        // An unreadable custom file falls back to the standard dictionary entry
                        // and is reported as a wrong configuration.
                        sc = (String) (ConfigToolbarParser.dictionary.
                                                    get("#standard"));
                        configWrong = true;
                   }
        } else if (name.equals("#websafe")) {
            sc = "<tb size=s>" +
                    ((String) (ConfigToolbarParser.dictionary.get(name))) +
                    "</tb>";
        } else {
            sc = "<tb>" + ((String) (ConfigToolbarParser.dictionary.
                                       get(name))) +
                            "</tb>";
        }

        if (tbp == null) {
            tbp = new ConfigToolbarParser();
        }
        boolean tbrOkay = tbp.buildToolbar(sc, toolbar);
        configWrong |= !tbrOkay;
        return configWrong;
    }

    /**
     * Removes the toolbar from the panel; if the toolbar does not exist yet,
     * it will not be added when the panel is shown.
     */
    public void hideToolbar() {
        // Called before the toolbar exists, this only sets a flag so notifyComponentShown skips
        // building the toolbar.
        if (toolbar == null) { // toolbar may get hidden right after the panel
                               // is created
            hideToolbar = true;

            return;
        }
        remove(toolbar);
        this.validate();
        this.repaint();
    }

    /**
     * Adds the toolbar back to the panel.
     */
    public void showToolbar() {
        if (toolbar != null) {
            placeToolbar();
            this.validate();
            this.repaint();
        }
    }

    /**
     * Flag for enabling the toolbar for editing
     *
    **/
    public void setToolbarEnabled(boolean b) {
        if (toolbar != null) {
            toolbar.setEnabled(b);
        }
    }

    /**
     * @return the flag for whether toolbar is enabled.
     *
     **/
    public boolean isToolbarEnabled() {
        // Without a toolbar this reports enabled.
        if (toolbar != null) {
            return toolbar.isEnabled();
        }
        return true;
    }

    /**
     * Starts a new equation. Not implemented here.
     */
    public void eqNew() {

    }

    /**
     * Opens an equation file. Not implemented here.
     */
    public void eqOpen() {

    }

    /**
     * Saves the current equation to file. Not implemented here.
     */
    public void eqSave() {

    }

    /**
     * Quits the application. Not implemented here.
     */
    public void eqQuit() {

    }

    /**
     * Invokes EEquation's method to undo the last action done by the EditController.
     */
    public void eqUndo() {
        eq.undo();
        registerCursorListener();
        repaintAll();

    }

    /**
     * Cuts the current selection. The removed <CODE>Box</CODE> is stored in
     * a local clipboard, and its markup in the system clipboard if available.
     */
    public void eqCut() {
        // Nothing happens without a non-empty selection, and this is checked before undo info is
        // stored, so an empty cut leaves no undo step.
        String tagstr = getMathMLTags(true);
        if (tagstr == null || tagstr.length() == 0) {
            return;
        }

        Box tmp;
        eq.storeUndoInfo();
        tmp = eq.root.cutSelected();

        if (tmp == null) {
            return;
        }

        if (haveClipboard()) {
            // The system clipboard receives the markup with newlines normalised to "\n". Without
            // clipboard access, and only when unsignedClipboardEnabled is set, the markup is shown
            // in a window instead.
            tagstr = OutputHandler.convertNewline(tagstr, "\n");
            StringSelection ss = new StringSelection(tagstr);
            systemClipboard.setContents(ss, this);
        } else if (unsignedClipboardEnabled) {
            OutputHandler oh = new OutputHandler(myColor,
                    VersionInfo.getProduct() + " MathML Output");
            oh.print(tagstr);
            oh.setSize(400, 400);
            oh.setLocation(200, 150);
            oh.setVisible(true);
        }

        eq.root.clearSelection();
        tmp.clearSelection();
        clipboard = tmp;
        enablePasteMenu();

        // Templates inside the cut material are deregistered. Any templates needed to keep the
        // remaining structure valid are then inserted, and one of them becomes the new cursor box.
        eq.removeAllTemplates(tmp);
        Box newbox = eq.insertNecessaryTemplates(tmp);
        // Fallback cursor box order: the previous sibling of the cut box, then the box now at its
        // old index, then the parent.
        if (newbox == null) {
            newbox = tmp.getParent().getChild(tmp.box_id - 1);
        }
        if (newbox == null) {
            newbox = tmp.getParent().getChild(tmp.box_id);
        }
        if (newbox == null) {
            newbox = tmp.getParent();
        }
        eq.getECursor().setBox(newbox);
        // A table row cannot hold the cursor directly, so the cursor tunnels into it.
        if (newbox instanceof MTr) {
            eq.getECursor().tunnel();
        }
        eq.mergeBoxes();


        // A cut at index 0 puts the cursor at the start of its box; otherwise it tunnels into the
        // box.
        if (tmp.box_id == 0) {
            eq.getECursor().setPositionInBox(0);
        } else
        {
        eq.getECursor().tunnel();
        }
        repaintAll();

        eq.setTainted(true);

    }

    /**
     * Stores a copy of the current selection.  Does not change the current selection.
     *
     */
    public void eqCopy() {
        // The markup is taken before copying. The system clipboard is written even when nothing is
        // selected, while the local clipboard is only replaced when copySelected returns a box.
        String tagstr = getMathMLTags(true);
        Box tmp;

        tmp = eq.root.copySelected();
        if (tmp != null) {
            clipboard = tmp;
            enablePasteMenu();
        }

        if (haveClipboard()) {
            tagstr = OutputHandler.convertNewline(tagstr, "\n");
            StringSelection ss = new StringSelection(tagstr);
            systemClipboard.setContents(ss, this);
        } else if (unsignedClipboardEnabled) {
            OutputHandler oh = new OutputHandler(myColor,
                    VersionInfo.getProduct() + " MathML Output");
            oh.print(tagstr);
            oh.setSize(400, 400);
            oh.setLocation(200, 150);
            oh.setVisible(true);
        }
    }

    /**
     * Pastes the last cut/copied Box (the cut/copied Box is inserted to the left
     * of the cursor).
     */
    public void eqPaste() {

        if (clipboard != null) {
            // make a copy, for as the user could possibly paste multiple
            // times!
            Box savedClipboard = clipboard;
            clipboard = clipboard.getCopy();

            eq.storeUndoInfo();
            boolean ignoreLastCuts = true;
            if (eq.haveSelection) {
                eq.getECursor().backSpace();
                ignoreLastCuts = false;
            }

        // preserve the old attributes in case the box gets split
        AttributeLinkList oldAttr = eq.getECursor().getBox().getAttributeList();
        boolean boxSplit = eq.splitBox();

            if (clipboard instanceof MTable) {
                pasteMatrix(ignoreLastCuts);
            } else {
                Vector clipped;

            // box wrapping of a pseudo-MRow should be a sure indication that
            // we should copy a row
            if (clipboard.getClass().getName().equals("welmefen.schema.Box") &&
                clipboard.getNumChildren() == 1) {
                    clipped = clipboard.getChild(0).children;
                } else if (clipboard.kind == 3) {
                    clipped = clipboard.children;
                } else {
                    clipped = new Vector();
                    clipped.addElement(clipboard);

                    // catch corner case when spliting box is performed.
                    if (boxSplit &&
                    clipboard.type == 2 &&
                        clipboard.kind != 8) {
                            clipboard.setAttributeList(oldAttr);
                        }
                }

                for (int i = 0; i < clipped.size(); i++) {

                    eq.insertBox((Box) clipped.elementAt(i));

                    // Only the first and last inserted boxes can touch existing neighbours, so
                    // merging is done just for those two.
                    if (i == 0 || i == clipped.size() - 1) {
                        eq.mergeBoxes();
                    }

                }

            }

            eq.addAllTemplates(clipboard);
            clipboard = savedClipboard;
            eq.root.clearSelection();
            repaintAll();
            eq.setTainted(true);
            return;
        }
        // With no local clipboard, paste falls back to text on the system clipboard. Any failure
        // to read it leaves string_contents null and nothing is pasted.
        String string_contents = null;
        if (haveClipboard()) {
            try {
                Transferable contents = systemClipboard.getContents(this);
                string_contents = (String) contents.
                    getTransferData(DataFlavor.stringFlavor);
            } catch (Exception e) {
            }
        }
        if ((string_contents != null) && (string_contents.length() > 0)) {
            Box b = null;
            ContentBox c = null;
            int oldNumTemplates = eq.getNumTemplates();
            try {
                String mathmlstring = extractMathML(string_contents);
                if (mathmlstring == null || mathmlstring.length() <= 0) {
                  return;
                }

                // If the equation is empty or fully selected, parse the
                // markup and make it the new equation
                if (isEquationEmpty() || eq.leftmostSelection == eq.root) {
                    setMathML(mathmlstring);
                    eq.setTainted(true);
                } else {
                    // Builds a temporary Box/ContentBox pair, linked through ppeer and cpeer, as
                    // the parse target. The parser fills the content tree and the presentation
                    // peers are re-linked afterwards.
                    b = new Box(eq.getECursor().getParent());

                    c = new ContentBox(eq.getECursor().getParent(),
                    (short) 0, 0);
                    c.empty = false;
                    c.ppeer = b;
                    b.cpeer = c;

                    parser.parse(mathmlstring, null, c,
                                new ErrorHandler(myColor));
                    BoxUtilities.resetContentPeers(b);

                    eq.storeUndoInfo();
                    if (eq.haveSelection) {
                        eq.getECursor().backSpace();
                     }

                    // preserve the old attributes in case the box gets split
                    AttributeLinkList oldAttr = eq.getECursor().getBox().
                                    getAttributeList();

                    boolean boxSplit = eq.splitBox();
                    Vector clipped = new Vector();
                    AttributeLinkList mathAttr = null;
                    AttributeLinkList mrowAttr = null;

            // box wrapping of a pseudo-MRow should be a sure indication that
            // we should copy a row
            if (b.getClass().getName().equals("welmefen.schema.Box")) {
                mathAttr = b.getAttributeList();
                if (b.getNumChildren() == 1 && b.getChild(0).kind == 3
                    && b.getChild(0).getNumChildren() == 1 ){
                        mrowAttr = b.getChild(0).getAttributeList();
                        clipped = b.getChild(0).children;
                    } else {
                        clipped = b.children;
                    }
                } else {
                    clipped.addElement(b);
                }

                    // catch corner case when spliting box is performed.
                    if (clipped.size() == 1) {
                        Box box = (Box) (clipped.elementAt(0));
                        if (boxSplit &&
                                            box.type == 2 &&
                                            box.kind != 8) {
                            box.setAttributeList(oldAttr);
                        }
                    }
                    for (int i = 0; i < clipped.size(); i++) {
                        eq.insertBox((Box) clipped.elementAt(i));

                        if (i == 0 || i == clipped.size() - 1) {
                            eq.mergeBoxes();
                        }

                    }

                    Normalizer.insertWrappers(eq.root);
                    // If the paste brought new templates, the cursor tabs to the next template.
                    if (eq.getNumTemplates() - oldNumTemplates > 0) {
                        eq.tabTemplateBoxes();
                    }
                    repaintAll();
                    eq.setTainted(true);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Helper method for inserting mathML
     */
    private void eqInsert(String equation) {

        if (isEquationEmpty()) {
            setMathML(equation);
            this.eq.setTainted(true);
            return;
        }

        ContentBox c = null;
        Box b = null;
        Vector clipped;
        try {
            // When the cursor box has no parent, the temporary parse target is attached to the
            // cursor box itself.
            if (eq.getECursor().getBox().getParent() == null) {
                b = new Box(eq.getECursor().getBox());
                c = new ContentBox(eq.getECursor().getBox(),
                    (short) 0, 0);
            } else {
                b = new Box(eq.getECursor().getParent());
                c = new ContentBox(eq.getECursor().getParent(),
                    (short) 0, 0);
            }

            c.empty = false;
            c.ppeer = b;
            b.cpeer = c;
            parser.parse(equation, null, c, new ErrorHandler(myColor));
        } catch (ParseException e) {
            System.out.println("Parse Exception");
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        BoxUtilities.resetContentPeers(b);
        eq.storeUndoInfo();
        AttributeLinkList oldAttr = eq.getECursor().getBox().getAttributeList();
        boolean boxSplit = eq.splitBox();
        clipped = new Vector();
        AttributeLinkList mathAttr = null;
        AttributeLinkList mrowAttr = null;

        if (b.getClass().getName().equals("welmefen.schema.Box")) {
            mathAttr = b.getAttributeList();
            if (b.getNumChildren() == 1 && b.getChild(0).kind == 3) {
                mrowAttr = b.getChild(0).getAttributeList();
                clipped = b.getChild(0).children;
            } else {
                clipped = b.children;
            }
        } else {
            clipped.addElement(b);
        }

        if (clipped.size() == 1) {
            Box box = (Box) (clipped.elementAt(0));
            if (boxSplit &&
                                box.type == 2 &&
                                box.kind != 8) {
                box.setAttributeList(oldAttr);
            }
        }

        for (int i = 0; i < clipped.size(); i++) {
            eq.insertBox((Box) clipped.elementAt(i));
            // Each inserted box is followed by switching the equation's text mode to 1.
            eq.setTextMode(1);
            if (i == 0 || i == clipped.size() - 1) {
                eq.mergeBoxes();
            }
        }

        Normalizer.insertWrappers(eq.root);
        eq.tabTemplateBoxes();
        eq.setTainted(true);
        // An equation reduced to one empty row puts the cursor back at the top level.
        if ((eq.root.getNumChildren() == 1) &&
            (eq.root.getChild(0) instanceof MRow) &&
            (eq.root.getChild(0).getNumChildren() == 0)) {
            eq.setAtTop(true);
        }
    }

    /**
     * Clears the undo information of the equation.
     */
    public void eqClearUndoInfo() {
        eq.clearUndoInfo();
    }


    /**
     * Pastes a table from the local clipboard, merging it into an enclosing table if the cursor is
     * inside one.
     */
    private void pasteMatrix(boolean ignoreLastCuts) {
       Object [] imVal = inMatrix(eq.getECursor().getBox());
      if (imVal != null) {
        int rowsToPaste = clipboard.getNumChildren();
        int colsToPaste = clipboard.getChild(0).getNumChildren();

        int cursorRow = ((Integer) imVal[0]).intValue();
        int cursorCol = ((Integer) imVal[1]).intValue();

        int intoMatrixRows = ((Integer) imVal[2]).intValue();
        int intoMatrixCols = ((Integer) imVal[3]).intValue();

        Box intoMatrix     = (Box) imVal[4];


        // Three paste strategies. If the row counts match, the clipboard's columns are inserted at
        // the cursor column. Otherwise, if the column counts match, its rows are inserted at the
        // cursor row. Otherwise each clipboard cell fills an empty template cell starting at the
        // cursor. A one-row clipboard only takes the column path when nothing was cut just before.
        if ((rowsToPaste == intoMatrixRows) && (ignoreLastCuts ||
            (rowsToPaste != 1))) {

            // A cut of the last column leaves the cursor one column short, so the insertion point
            // moves right by one.
            if (eq.getECursor().cutLastCol() && !ignoreLastCuts) {
                cursorCol ++;
            }
            for (int i = 0; i < rowsToPaste; i++) {
                // Columns are inserted from last to first at the same index, so they end up in
                // their original left-to-right order.
                for (int j = colsToPaste - 1; j >= 0; j--) {
                    intoMatrix.getChild(i).insertChildAt(clipboard.getChild(i).getChild(j), cursorCol);
                }
            }
        } else if (colsToPaste == intoMatrixCols) {

            // A cut of the last row leaves the cursor one row short, so the insertion point moves
            // down by one.
            if (eq.getECursor().cutLastRow() && !ignoreLastCuts) {
                cursorRow ++;
            }

            // Rows are inserted from last to first at the same index, which keeps their original
            // top-to-bottom order.
            for (int i = rowsToPaste - 1; i >= 0; i--) {
                intoMatrix.insertChildAt(clipboard.getChild(i), cursorRow);
            }
        } else {
            boolean enoughSlots = true;
            // The target cells must all exist and each must hold exactly one Template; any other
            // cell in the block rejects the whole paste.
            if ( (rowsToPaste <= intoMatrixRows - cursorRow) &&
                 (colsToPaste <= intoMatrixCols - cursorCol)) {
                for (int i = 0; i < rowsToPaste; i++) {
                     for (int j = 0; j < colsToPaste; j++) {
                          Box tmp_mtd = intoMatrix.getChild(cursorRow+i).getChild(cursorCol+j);
                          if (tmp_mtd.getNumChildren() != 1 ||
                              !(tmp_mtd.getChild(0) instanceof Template)) {
                            enoughSlots = false;
                          }
                     }
                 }
            } else {
                enoughSlots = false;
            }

            if (enoughSlots) {
                // fill the empty template slots with the clipboard cells
                for (int i = 0; i < rowsToPaste; i++) {
                     for (int j = 0; j < colsToPaste; j++) {
                          Box tmp_mtd = intoMatrix.getChild(cursorRow+i).getChild(cursorCol+j);
                          Box tmp_cell = clipboard.getChild(i).getChild(j);
                          // Removes the placeholder template and deregisters it from the equation
                          // before the clipboard cell's children take its place.
                          Box tmp_tem = tmp_mtd.removeChildAt(0);
                          eq.removeTemplate((Template) tmp_tem);
                          for (int k = 0; k < tmp_cell.getNumChildren(); k++) {
                               tmp_mtd.addChild(tmp_cell.getChild(k));
                          }
                     }
                }
            } else {
                AlertBox warning = new AlertBox(
                        window, "Error",
                        "Can't paste: rows and columns don't fit availabe space.");
                warning.setVisible(true);
            }
        }
        // After any matrix paste the cursor moves into the cell at the original row and column.
        eq.getECursor().setBox(intoMatrix.getChild(cursorRow).getChild(cursorCol));
        eq.getECursor().tunnel();
      } else {
         // Outside a table, a table on the clipboard is inserted as an ordinary box.
         eq.insertBox(clipboard);
       }
    }

    /**
     * Walks up from b to the nearest table cell. Returns {row index, column index, row count,
     * column count, table}, or null if no ancestor is a cell.
     */
    Object [] inMatrix(Box b) {
      if (b == null) {return null;}
      if (b instanceof MTd) {
         Object [] val = new Object[5];
         val[1] = new Integer(b.box_id);
         val[0] = new Integer(b.getParent().box_id);
         val[2] = new Integer(b.getParent().getParent().getNumChildren());
         val[3] = new Integer(b.getParent().getNumChildren());
         val[4] = b.getParent().getParent();
         return val;
      }
      return inMatrix(b.getParent());
    }

    /**
     * Losing system clipboard ownership drops both clipboards. The next paste then reads the
     * system clipboard text, and haveClipboard acquires it again.
     */
    public void lostOwnership(Clipboard cb, Transferable contents) {
        systemClipboard = null;
        clipboard = null;
    }

    /**
     * Explicitly cleans up the local clipboard.
     *
      */
    public void resetClipboard() {
        clipboard = null;
        disableUndoMenu();
    }

    /**
     * Returns the System Clipboard.
     *
     */
    public Clipboard getSystemClipboard() {
        if (haveClipboard()) {
            return systemClipboard;
        }

        return null;
    }

    /**
     * A preliminary test for whether we have some sort of clipboard capability
     *
     */
    protected boolean haveClipboard() {
        // The system clipboard is fetched once and cached. Browser JVMs first need a
        // vendor-specific privilege. A denied Netscape privilege is reported but the fetch is
        // still tried, and a SecurityException reports no clipboard.
        if (systemClipboard == null) {
            // request clipboard access from browser JVMs
            switch (vendor) {
                case VENDOR_NETSCAPE:
                    try {
                        PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
                    } catch (Exception e) {
                        ErrorHandler eh = new ErrorHandler(myColor);
                        eh.print("User denied access to system clipboard.");
                    }
                    break;
                case VENDOR_MICROSOFT:
                    PolicyEngine.assertPermission(PermissionID.UI);
                    break;
                default:
                    break;
            }

            try {
                systemClipboard = getToolkit().getSystemClipboard();
            } catch (SecurityException e) {
                return false;
            }
        }
        return systemClipboard != null;
    }

    public void enableUndoMenu() {

    }

    public void disableUndoMenu() {

    }

    public void enablePasteMenu() {

    }

    public void disablePasteMenu() {

    }

    public void disableAllMenus() {

    }

    public void enableAllMenus() {

    }

    public void updateMenu() {

    }

    public void updateAll() {

    }

    public void updateProperties() {

    }

    public void updateStatusline() {

    }

    public void showStatusline(String s) {

    }

    /**
     * Redraws the equation, calls updateAll() and repaints the panel.
     */
    public void repaintAll() {
        if (eq != null) {
            repaintEquation();
            updateAll();
            repaint();
        }

    }

    /**
        * Redraws and repaints the EEquation.
    */
    public void repaintEquation() {
        if (eq != null) {
            eq.redraw();
            eq.repaint();
        }

    }

    /**
        * Gives the EEquation focus so that keystrokes are read by it.
    */
    public void renewFocus() {
        if (eq != null) {

            eq.requestFocus();
        }
    }

    /**
     * Determines whether the equation is empty. It accounts for the case in
     * which the equation is invisibly empty (i.e. the top row holds only a
     * template). For instance:
     * <P>
     * <UL>
     * <PRE>
     * <code>
     * <math><mrow></mrow></math>
     * </code>
     * </PRE>
     * </UL>
     * <P>
     *
     * @return  true if the equation is visibly empty or invisibly empty;<br>
     *          false otherwise
     */
    public boolean isEquationEmpty() {
        // Requires the root to have a child. An equation whose top child is not an MRow is never
        // considered empty.
        Box row = eq.root.getChild(0);

        if (!(row instanceof MRow)) {
            return false;
        }

        if (row.getNumChildren() == 0) {
            return true;
        }

        // A row holding only a template is still empty, because the template is a placeholder.
        if (row.getNumChildren() == 1 && row.getChild(0) instanceof Template) {
            return true;
        }

        return false;
    }

    public void processCommandID(int id) {
        processCommandID(id, "");
    }

    public void processCommandID(int id, char c) {
        processCommandID(id, c + "");
    }

    public void processCommandID(int id, String c) {
        // Every command first goes through ProcessCommand; the switch below only adds panel-level
        // handling for some ids.
        ProcessCommand.process(id, c, eq, this);

        Window parent;
        switch (id) {
            case LCGREEKPALETTE: // symbol palette
                // The symbol palette is created once, owned by the host Frame or Dialog, and
                // reused afterwards.
                if (symbolPaletteDialog == null) {
                    parent = getHostWindow();
                    if (parent instanceof Frame) {
                        symbolPaletteDialog = new SymbolPaletteDialog(this,
                                (Frame) parent);
                    } else if (parent instanceof Dialog) {
                        symbolPaletteDialog = new SymbolPaletteDialog(
                                this, (Dialog) parent);
                    }

                    symbolPaletteDialog.pack();
                }
                symbolPaletteDialog.show();
                break;

            case CUT:
                eqCut();
                break;
            case COPY:
                eqCopy();
                break;

            case PASTE:
                eqPaste();
                break;

            case UNDO:
                eqUndo();
                break;

            case BIGGER:
                // SIZES is in descending order, so a lower index means a larger font. This command
                // grows the font up to index 0 (72pt).
                ptsize = --ptsize < 0 ? 0 : ptsize;
                eq.setPointSize(SIZES[ptsize]);
                repaintEquation();
                break;

            case SMALLER:
                // This command shrinks the font, but stops at index 8 (12pt).
                ptsize = ++ptsize > 8 ? 8 : ptsize;
                eq.setPointSize(SIZES[ptsize]);
                repaintEquation();
                break;

            case CHECKSYNTAX:
                if (syntaxFlag) {
                    highlightSyntax(false);
                }
                else {
                    highlightSyntax(true);
                }
                break;
            case SHOWEDITORHELP:
                // An empty help URL, or one that URL rejects as malformed, opens the internal help
                // frame.
                if ("".equals(helpURL)) {

                    // if there is no help URL use the internal help frame
                    if (helpFrame == null) {
                        helpFrame = new SimpleHelpFrame(myColor);
                        helpFrame.setLocation(new Point(150, 100));
                    }

                    helpFrame.setVisible(true);
                }
                else {

                    try {
                        URL url = new URL(helpURL);
                        // Inside an applet the help page opens in a new browser window through the
                        // applet context, after asking Netscape JVMs for connect privilege.
                        // Outside an applet it goes through BrowserLauncher.
                        Component appletCandidate = this;
                        while ((! (appletCandidate instanceof Applet)) &&
                                      (appletCandidate != null)) {
                            appletCandidate = appletCandidate.getParent();
                        }
                        if (appletCandidate != null) {
                            AppletContext appletContext = ((Applet)
                                appletCandidate).getAppletContext();
                            if (vendor == VENDOR_NETSCAPE) {
                                try {
                                    PrivilegeManager.enablePrivilege(
                                        "UniversalConnect");
                                }
                                catch (Exception e) {
                                    System.out.println(
                                            "couldn't get permission for URL connect");
                                }
                            }
                            appletContext.showDocument(url, "_blank");
                        } else {

                            try {
                                BrowserLauncher.openURL(helpURL);

                            } catch (IOException ioe) {
                                ErrorHandler eh = new ErrorHandler(Color.lightGray);
                                eh.print("Couldn't find help file");
                            }
                        }

                    }
                    catch (MalformedURLException e) {

                        // if the help URL is invalid use the internal help frame
                        if (helpFrame == null) {
                            helpFrame = new SimpleHelpFrame(myColor);
                            helpFrame.setLocation(new Point(150, 100));
                        }

                        helpFrame.setVisible(true);
                    }
                }
                break;

            case SELECTALL:
                highlight(eq.root);
                repaintAll();
                break;
        }
    }

    public void insertBoxFromToolbar(Box b) {
        insertBoxFromToolbar(b, false);
    }

    public void insertBoxFromToolbar(Box b, boolean wrap) {
        // Leaving syntax view: the saved root is restored. The cursor's box in the checked copy is
        // mapped back to its counterpart through getBackPtr, and the position in the box is kept.
        if (syntaxFlag) {
            // undo syntax highlighting
            eq.setRoot(safeRoot, new ContentBox(eq));
            Box restoreCursor  = eq.getECursor().getBox().getBackPtr();
            eq.getECursor().setBox(restoreCursor, eq.getECursor().getPositionInBox());
            syntaxFlag = false;
        }


        eq.storeUndoInfo();


        Box to_wrap = null;
        Template wrapper = null;
        // With wrap set, the selection is cut and later placed into the new box's current
        // template. Without wrap, the selection is simply deleted.
        if (eq.haveSelection) {
            if (wrap) {
                wrapper = eq.getCurrentTemplate();
                to_wrap = eq.root.cutSelected();
                eq.getECursor().deleteBox(to_wrap);
            }
            else {
           eq.getECursor().backSpace();
            }
        }

        // if the box gets split, the new box keeps the old attributes
        AttributeLinkList oldAttr = eq.getECursor().getBox().getAttributeList();

        // When the cursor box is split, the new box takes over the attributes of the box it was
        // inserted into.
        if (eq.splitBox()) {
            b.setAttributeList(oldAttr);
        }

        eq.insertBox(b);
        eq.mergeBoxes();

        if (wrap &&  to_wrap != null) {
            eq.setCurrentTemplate(wrapper);
            eq.replaceCurrentTemplate(to_wrap);
            eq.root.clearSelection();
        }

        // A box with a template slot moves the cursor into that slot.
        if (BoxUtilities.hasTemplate(b)) {
            eq.gotoCurrentTemplate();
        }

        repaintAll();

        renewFocus();
    }


    /**
     * goto the current template.
     **/
    public void gotoTemplate() {
        eq.gotoCurrentTemplate();
        repaintAll();

        renewFocus();
    }

    /**
        * Sets the prompt string; does nothing here.
    */
    public void setPromptString(String cue) {

    }

    /**
        * Used to processKeyPress for normal, non-shortcut keys.
    */
    public void processKeyPress(int keyCode, char keyChar,
            boolean shiftDown, boolean altDown,
            boolean ctrlDown, boolean metaDown) {
        // navigation keys keep the syntax highlighting; any other key
        // restores the saved equation root
        if (syntaxFlag && keyCode != KeyEvent.VK_UP &&
            keyCode != KeyEvent.VK_DOWN &&
            keyCode != KeyEvent.VK_LEFT &&
            keyCode != KeyEvent.VK_RIGHT &&
            keyCode != KeyEvent.VK_HOME &&
            keyCode != KeyEvent.VK_END &&
            keyCode != KeyEvent.VK_TAB) {

            // undo syntax highlighting
            eq.setRoot(safeRoot, new ContentBox(eq));
            Box restoreCursor  = eq.getECursor().getBox().getBackPtr();
            eq.getECursor().
			                setBox(restoreCursor, eq.getECursor().getPositionInBox());
            syntaxFlag = false;
        }

        if (ctrlDown) {
            processControlShortcut(keyCode, shiftDown);
        } else if (metaDown) {
            processMetaShortcut(keyCode);
        } else if (keyCode == KeyEvent.VK_F1) {
            processCommandID(99);
        } else if ((keyCode == KeyEvent.VK_F4) && (altDown) && SystemInfo.OS_NAME.startsWith("windows")) {
            System.exit(0);
        } else {
            ih.processEvent(keyCode, keyChar, shiftDown);
        }

    }

    /**
     * Processes a key event.
     */
    public void processKeyPress(KeyEvent e) {
        int keyCode = e.getKeyCode();
        // Same restore logic as the keyCode overload; the two overloads must be changed together.
        if (syntaxFlag && keyCode != KeyEvent.VK_UP &&
            keyCode != KeyEvent.VK_DOWN &&
            keyCode != KeyEvent.VK_LEFT &&
            keyCode != KeyEvent.VK_RIGHT &&
            keyCode != KeyEvent.VK_HOME &&
            keyCode != KeyEvent.VK_END &&
            keyCode != KeyEvent.VK_TAB) {

            // undo syntax highlighting
            eq.setRoot(safeRoot, new ContentBox(eq));
            Box restoreCursor  = eq.getECursor().getBox().getBackPtr();
            eq.getECursor().
                            setBox(restoreCursor, eq.getECursor().getPositionInBox());
            syntaxFlag = false;
        }

        if (e.isControlDown()) {
            processControlShortcut(e);
        } else if (e.isMetaDown()) {
            processMetaShortcut(e);
        } else if (keyCode == KeyEvent.VK_F1) {
            processCommandID(99);
        } else if ((keyCode == KeyEvent.VK_F4) && (e.isAltDown()) && SystemInfo.OS_NAME.startsWith("windows")) {
            System.exit(0);
        } else {
            ih.processEvent(e);
        }

        // the event is fully handled here
        e.consume();
    }

    /**
        * Processes the control key shortcuts of the editor.
    */
    protected void processControlShortcut(int keyCode, boolean shiftDown) {
        switch (keyCode) {
        case KeyEvent.VK_HOME:
            eq.getECursor().moveEquationHome();
            repaintAll();
            break;
        case KeyEvent.VK_END:
            eq.getECursor().moveEquationEnd();
            repaintAll();
            break;
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_COMMA:
        case MS_COMMA:
            // Ctrl+Left or comma moves to a higher index, i.e. a smaller font, down to index 10
            // (8pt). Ctrl+Right or period goes the other way, up to index 0 (72pt).
            ptsize = ++ptsize > 10 ? 10 : ptsize;
            eq.setPointSize(SIZES[ptsize]);
            repaintAll();
            break;
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_PERIOD:
        case MS_PERIOD:
            ptsize = --ptsize < 0 ? 0 : ptsize;
            eq.setPointSize(SIZES[ptsize]);
            repaintAll();
            break;
        case KeyEvent.VK_6:
            if (shiftDown) {
                insertBoxFromToolbar(Template.makeMSup(
                        eq.getECursor().getParent(), eq), true);
            }
            break;

        case KeyEvent.VK_MINUS: //for MS
        case MS_UNDERSCORE:
            if (shiftDown) {
                insertBoxFromToolbar(Template.makeMSub(
                        eq.getECursor().getParent(), eq), true);
            }
            break;
        case KeyEvent.VK_Z:
            eqUndo();
            break;
        case KeyEvent.VK_X:
            eqCut();
            break;
        case KeyEvent.VK_C:
            eqCopy();
            break;
        case KeyEvent.VK_A:
            highlight(eq.root);
            repaintAll();
            break;
        case KeyEvent.VK_V:
            eqPaste();
            break;
        case KeyEvent.VK_O:
            eqOpen();
            break;
        case KeyEvent.VK_S:
            eqSave();
            break;
        case KeyEvent.VK_N:
            eqNew();
            break;
        case KeyEvent.VK_Q:
            if (shiftDown) {
                insertBoxFromToolbar(Template.makeMSqrt(
                        eq.getECursor().getParent(), eq), true);
            } else {
                eqQuit();
            }
            break;
        case KeyEvent.VK_R:
            if (shiftDown) { // nth order root
                insertBoxFromToolbar(Template.makeMRoot(
                        eq.getECursor().getParent(), eq), true);
            } else {
                insertBoxFromToolbar(Template.makeMRow(
                        eq.getECursor().getParent(), eq), true);
            }
            break;
        case KeyEvent.VK_I:
            insertBoxFromToolbar(Template.makeDefiniteIntegral(
                    eq.getECursor().getParent(), eq), true);
            break;

        case KeyEvent.VK_H:
        case KeyEvent.VK_J:
        case KeyEvent.VK_L: {
            // The current box is selected and then wrapped as the base of a superscript (H),
            // subscript (L) or both (J). This does nothing at the top level.
            if (!eq.isAtTop()) {
                Box cbox = eq.getECursor().getBox();
                Box parent = cbox.getParent();
                int slot = cbox.box_id;
                Box tt = null;

                if (keyCode == KeyEvent.VK_H) {
                    tt = Template.makeMSup(
                             eq.getECursor().getParent(), eq);
                } else if (keyCode == KeyEvent.VK_L) {
                    tt = Template.makeMSub(
                             eq.getECursor().getParent(), eq);
                } else {
                    tt = Template.makeMSubsup(
                             eq.getECursor().getParent(), eq);
                }
                eq.getECursor().highlight(cbox);
                insertBoxFromToolbar(tt, true);
            }
            break;
        }
        case KeyEvent.VK_U:
            eqUndo();
            break;
        case KeyEvent.VK_T:
            insertBoxFromToolbar(Template.makeMText(
                    eq.getECursor().getParent(), eq));
            break;
        case KeyEvent.VK_0:
        case KeyEvent.VK_9:
            insertBoxFromToolbar(Template.makeParen(
                    eq.getECursor().getParent(), eq), true);
            break;
        case KeyEvent.VK_B: // generic subscript
            insertBoxFromToolbar(Template.makeMSub(
                    eq.getECursor().getParent(), eq), true);
            break;
        case KeyEvent.VK_P: // paren or superscript
            if (shiftDown) {
                insertBoxFromToolbar(Template.makeParen(
                        eq.getECursor().getParent(), eq), true);
            } else {
                insertBoxFromToolbar(Template.makeMSup(
                        eq.getECursor().getParent(), eq), true);
            }
            break;

        case KeyEvent.VK_F: // fraction
        case KeyEvent.VK_SLASH:
            insertBoxFromToolbar(Template.makeMFrac(
                    eq.getECursor().getParent(), eq), true);
            break;
        case KeyEvent.VK_Y:
            insertBoxFromToolbar(
                Template.makeMStyle(
                    eq.getECursor().getParent(), eq), true);
            break;
        default:
            break;
        }
    }

    protected void processMetaShortcut(int keyCode) {
        // Command-key shortcuts apply only on Mac systems; elsewhere meta keys are ignored.
        if (SystemInfo.OS_NAME.startsWith("mac")) {
            switch (keyCode) {
            case KeyEvent.VK_A:
                highlight(eq.root);
                repaintAll();
                break;

            case KeyEvent.VK_C:
                eqCopy();
                break;
            case KeyEvent.VK_V:
                eqPaste();
                break;
            case KeyEvent.VK_O:
                eqOpen();
                break;
            case KeyEvent.VK_S:
                eqSave();
                break;
            case KeyEvent.VK_N:
                eqNew();
                break;
            case KeyEvent.VK_Q:
            case KeyEvent.VK_W:
                eqQuit();
                break;
            case KeyEvent.VK_X:
                eqCut();
                break;
            case KeyEvent.VK_Z:
                eqUndo();
                break;
            }
        }
    }

    protected void processControlShortcut(KeyEvent e) {
        int keyCode = e.getKeyCode();

        switch (keyCode) {
        case KeyEvent.VK_HOME:
            eq.getECursor().moveEquationHome();
            repaintAll();
            break;
        case KeyEvent.VK_END:
            eq.getECursor().moveEquationEnd();
            repaintAll();
            break;
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_COMMA:
        case MS_COMMA:
            // Same bounds as the other overload: index 10 (8pt) going smaller, index 0 (72pt)
            // going larger.
            ptsize = ++ptsize > 10 ? 10 : ptsize;
            eq.setPointSize(SIZES[ptsize]);
            repaintAll();
            break;
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_PERIOD:
        case MS_PERIOD:
            ptsize = --ptsize < 0 ? 0 : ptsize;
            eq.setPointSize(SIZES[ptsize]);
            repaintAll();
            break;
        case KeyEvent.VK_6:
            if (e.isShiftDown()) {
                insertBoxFromToolbar(Template.makeMSup(
                        eq.getECursor().getParent(), eq), true);
            }
            break;

        case KeyEvent.VK_MINUS: //for MS
        case MS_UNDERSCORE:
            if (e.isShiftDown()) {
                insertBoxFromToolbar(Template.makeMSub(
                        eq.getECursor().getParent(), eq), true);
            }
            break;
        case KeyEvent.VK_Z:
            eqUndo();
            break;
        case KeyEvent.VK_X:
            eqCut();
            break;
        case KeyEvent.VK_C:
            eqCopy();
            break;
        case KeyEvent.VK_A:
            highlight(eq.root);
            repaintAll();
            break;
        case KeyEvent.VK_V:
            eqPaste();
            break;
        case KeyEvent.VK_O:
            eqOpen();
            break;
        case KeyEvent.VK_S:
            eqSave();
            break;
        case KeyEvent.VK_N:
            eqNew();
            break;
        case KeyEvent.VK_Q:
            if (e.isShiftDown()) {
                insertBoxFromToolbar(Template.makeMSqrt(
                        eq.getECursor().getParent(), eq), true);
            } else {
                eqQuit();
            }
            break;
        case KeyEvent.VK_R:
            if (e.isShiftDown()) { // nth order root
                insertBoxFromToolbar(Template.makeMRoot(
                        eq.getECursor().getParent(), eq), true);
            } else {
                insertBoxFromToolbar(Template.makeMRow(
                        eq.getECursor().getParent(), eq), true);
            }
            break;
        case KeyEvent.VK_I:
            insertBoxFromToolbar(Template.makeDefiniteIntegral(
                    eq.getECursor().getParent(), eq), true);
            break;

        case KeyEvent.VK_H:
        case KeyEvent.VK_J:
        case KeyEvent.VK_L: {
            // Wraps the current box as a script base; must stay in step with the keyCode overload.
            if (!eq.isAtTop()) {
                Box cbox = eq.getECursor().getBox();
                Box parent = cbox.getParent();
                int slot = cbox.box_id;
                Box tt = null;

                if (keyCode == KeyEvent.VK_H) {
                    tt = Template.makeMSup(
                             eq.getECursor().getParent(), eq);
                } else if (keyCode == KeyEvent.VK_L) {
                    tt = Template.makeMSub(
                             eq.getECursor().getParent(), eq);
                } else {
                    tt = Template.makeMSubsup(
                             eq.getECursor().getParent(), eq);
                }
                eq.getECursor().highlight(cbox);
                insertBoxFromToolbar(tt, true);
            }
            break;
        }
        case KeyEvent.VK_U:
            eqUndo();
            break;
        case KeyEvent.VK_T:
            insertBoxFromToolbar(Template.makeMText(
                    eq.getECursor().getParent(), eq));
            break;
        case KeyEvent.VK_0:
        case KeyEvent.VK_9:
            insertBoxFromToolbar(Template.makeParen(
                    eq.getECursor().getParent(), eq), true);
            break;
        case KeyEvent.VK_B: // generic subscript
            insertBoxFromToolbar(Template.makeMSub(
                    eq.getECursor().getParent(), eq), true);
            break;
        case KeyEvent.VK_P: // paren or superscript
            if (e.isShiftDown()) {
                insertBoxFromToolbar(Template.makeParen(
                        eq.getECursor().getParent(), eq), true);
            } else {
                insertBoxFromToolbar(Template.makeMSup(
                        eq.getECursor().getParent(), eq), true);
            }
            break;

        case KeyEvent.VK_F: // fraction
        case KeyEvent.VK_SLASH:
            insertBoxFromToolbar(Template.makeMFrac(
                    eq.getECursor().getParent(), eq), true);
            break;
        case KeyEvent.VK_Y:
            insertBoxFromToolbar(
                Template.makeMStyle(
                    eq.getECursor().getParent(), eq), true);
            break;
        default:
            break;
        }
    }

    /**
        * Picks up command modifier (MacOS) keypresses.
    */
    protected void processMetaShortcut(KeyEvent e) {
        if (SystemInfo.OS_NAME.startsWith("mac")) {
            int keyCode = e.getKeyCode();

            switch (keyCode) {
                case KeyEvent.VK_A:
                    highlight(eq.root);
                    repaintAll();
                    break;
                case KeyEvent.VK_C:
                    eqCopy();
                    break;
                case KeyEvent.VK_V:
                    eqPaste();
                    break;
                case KeyEvent.VK_O:
                    eqOpen();
                    break;
                case KeyEvent.VK_S:
                    eqSave();
                    break;
                case KeyEvent.VK_N:
                    eqNew();
                    break;
                case KeyEvent.VK_W:
                case KeyEvent.VK_Q:
                    eqQuit();
                    break;
                case KeyEvent.VK_X:
                    eqCut();
                    break;
                case KeyEvent.VK_Z:
                    eqUndo();
                    break;
            }
        }
    }

    /**
        * Provides the MathML markup for the current equation in a specific
        * format.
        * @param markupType Presentation, Content, Mixed,
        * @param formatLevel prettyprinted, whitespace, packed
        * @param namespaceAttr set to true if xmlns attribute is added to math tags
        * @param namespacePrefix prefix used for namespace, or "" for default namespace
        * @param characterType entity, numeric, Unicode, XML
        * @return  the string representing the MathML markup for the current equation
    */
    public String getFormattedMathML(int markupType, int formatLevel,
                                boolean namespaceAttr, String namespacePrefix,
                                int characterType) {
        return eq.getFormattedMathML(markupType, formatLevel,
                                namespaceAttr, namespacePrefix, characterType,
                                false);
    }

    /**
     * Provides the MathML markup for the current selection in a specific
     * format.
     */
    public String getFormattedMathMLSelection(int markupType, int formatLevel,
                                boolean namespaceAttr, String namespacePrefix,
                                int characterType) {
        return eq.getFormattedMathML(markupType, formatLevel,
                                namespaceAttr, namespacePrefix, characterType,
                                true);
    }

    /**
     * Convenience method for the escaped markup.
     */
    public String getEscapedMathML() {
        return getEscapedMathML(false);
    }

    /**
     * Convenience method for the escaped content markup.
     */
    public String getEscapedContentMathML() {
        return getEscapedMathML(true);
    }

    /**
     * Convenience method for the escaped markup.
     */
    public String getEscapedMathML(boolean doContent) {
        if (doContent) {
            // Escaped output differs from the packed and plain variants only in the format level
            // passed (2 here, 1 for packed, 0 for plain).
            return getFormattedMathML(2,
                    2, false, "",
                    0);
        } else {
            return getFormattedMathML(0,
                    2, false, "",
                    0);
        }
    }

    /**
     * Convenience method for the double escaped markup.
     */
    public String getDoubleEscapedMathML() {
        return getDoubleEscapedMathML(false);
    }

    /**
     * Convenience method for the double escaped content markup.
     */
    public String getDoubleEscapedContentMathML() {
        return getDoubleEscapedMathML(true);
    }

    /**
     * Convenience method for the double escaped markup; sets eq.escapeAll
     * while generating.
     */
    public String getDoubleEscapedMathML(boolean doContent) {
        // escapeAll is turned on only while this markup is generated and cleared before returning,
        // so later output is unaffected.
        eq.escapeAll = true;
        String result;
        if (doContent) {
            result = getFormattedMathML(2,
            1, false, "", 0);
        } else {
            result = getFormattedMathML(0,
                    1, false,
                    "", 0);
        }
        eq.escapeAll = false;
        return result;
    }

    /**
     * Convenience method for the packed markup.
     */
    public String getPackedMathML() {
        return getPackedMathML(false);
    }

    /**
     * Convenience method for the packed content markup.
     */
    public String getPackedContentMathML() {
        return getPackedMathML(true);
    }

    /**
     * Convenience method for the packed markup.
     */
    public String getPackedMathML(boolean doContent) {
        if (doContent) {
            return getFormattedMathML(2,
                    1, false, "",
                    0);
        } else {
            return getFormattedMathML(0,
                    1, false,
                    "", 0);
        }
    }

    /**
     * Shorthand convenience method for the markup of the equation.
     */
    public String getMathML() {
        return getMathML(false);
    }

    /**
     * Shorthand convenience method for the content markup of the equation.
     */
    public String getContentMathML() {
        return getMathML(true);
    }

    /**
     * Shorthand convenience method for the markup of the equation.
     */
    public String getMathML(boolean doContent) {
        if (doContent) {
            return getFormattedMathML(2,
            0, false, "",
            0);
        } else {
            return getFormattedMathML(0,
                    0, false,
                    "", 0);
        }
    }

    /**
     * Shorthand convenience method for the markup of the selection.
     */
    public String getSelection() {
        return getSelection(false);
    }

    /**
     * Shorthand convenience method for the content markup of the selection.
     */
    public String getContentSelection() {
        return getSelection(true);
    }

    public String getSelection(boolean doContent) {
        if (doContent) {
            return getFormattedMathMLSelection(2,
                    0, false, "", 0);
        } else {
            return getFormattedMathMLSelection(0,
                    0, false, "", 0);
        }
    }

    /**
     * Returns the point size currently used by the EEquation to display the
     * equation.
     *
     * @return  point size currently used
     */
    public int getPointSize() {
        return SIZES[ptsize];
    }

    /**
        * Sets the point size in which the EEquation will display the equation.
        * @param   user_size   new pointsize to use
    */
    public void setPointSize(int user_size) {
        pointSize = convertPointSize(user_size);
        // Before the panel is shown only the stored size changes; startEditing applies it.
        if (eq != null) {
            eq.setPointSize(pointSize);
        }
    }

    /**
     * Gives visual feedback to the syntax of the equation, or restores the
     * equation when turned off.
     *
    */
    public void highlightSyntax(boolean turn_on) {
        if (!turn_on) {
            if (syntaxFlag) {
                eq.setRoot(safeRoot, new ContentBox(eq));
                Box restoreCursor  = eq.getECursor().getBox().getBackPtr();
                eq.getECursor().setBox(restoreCursor, eq.getECursor().getPositionInBox());
                setPromptString("Check syntax for conversion to content markup");
                repaintAll();
                renewFocus();
                syntaxFlag = false;
            }
            return;
        } else { // syntax message should only appear once
            if (syntaxFlag) {
                return;
            }
        }
        // The check runs on a copy: eq.root is saved in safeRoot and replaced by getCopy(). The
        // white background and error marks therefore go onto the copy only, and restoring safeRoot
        // discards them.
        eq.root.clearSelection(); // can't have selected state show up
                                  // as attribute
        safeRoot = eq.root;
        eq.setRoot(eq.root.getCopy(), new ContentBox(eq));
        if (eq.root.getChild(0).getClass().getName().equals("welmefen.schema.MStyle")) {
            eq.root.getChild(0).setAttributeByKey((short) 81,
                    "white");
        } else {
           eq.initBG(Color.white);
        }
        // The cursor is moved to the box in the copy that corresponds to its box in the saved
        // tree.
        Box newCursorLoc = BoxUtilities.findPeerInTree(safeRoot, eq.root, eq.getECursor().getBox());
        eq.getECursor().setBox(newCursorLoc, eq.getECursor().getPositionInBox());

        String message;
        try {
            P2CConverter p2c = new P2CConverter();
            p2c.validateSyntax(eq);
            syntaxOK = true;
            message = "Syntax OK";
        } catch (TNormalizationException tne) {
            eq.registerMessage(new Message(tne.getBox(), tne.getString()));
            syntaxOK = false;
            message = tne.getString();
        } catch (P2CConverterException pce) {
            eq.registerMessage(new Message(pce.getBox(), pce.getString()));
            syntaxOK = false;
            message = pce.getString();
        }
        // A failed check beeps and shows the converter's message; success shows "Syntax OK". In
        // both cases syntaxFlag stays set until a non-navigation key, a toolbar insert or a second
        // check command restores the saved root.
        if (syntaxOK == false) {
            Toolkit.getDefaultToolkit().beep();
        }
        setPromptString(message);
        repaintAll();
        renewFocus();
        syntaxFlag = true;
    }

    /**
     * Returns an image of the equation.
     */
    public Image getEquationImage() {
        // The current size is converted with internalToScreenDPI before rendering, on a white
        // background.
        return getEquationImage(
                BoxUtilities.internalToScreenDPI(SIZES[ptsize]), "#ffffff");
    }

    /**
     * Returns an image of the equation with default color "#ffffff" (white).
     *
     * @param pointsize the font's size in points
     */
    public Image getEquationImage(int pointsize) {
        return getEquationImage(pointsize, "#ffffff");
    }

    /**
     * Returns an image of the equation.
     */
    public Image getEquationImage(int pointsize, String color) {
        return getEquationImage(pointsize, 0, "black", color, "left", "top",
                                0, 0, 0, 0);
    }

    /**
     * Returns an image of the equation based on the settings.
     *
     */
    public Image getEquationImage(int pointsize, int dpi,
                                    String foreground, String background,
                                    String halignment, String valignment,
                                    int border, int breakwidth,
                                    int width, int height) {
        return eq.getEquationImage(pointsize, dpi, foreground, background,
                                0,
                                false,
                                halignment, valignment, border, breakwidth,
                                width, height);
    }

    /**
     * Parses the MathML markup in the String and displays the visual
     * representation of the markup in the EEquation.
     *
     * @param   new_mml   the MathML markup string
     */
    public void setMathML(String new_mml) {
        // Before the panel is shown there is no equation; the markup is stored and applied at the
        // end of startEditing.
        if (eq == null) {
            mathmlString = new_mml;
            return;
        }

        try {
            // The markup is parsed before undo info is stored and before the root is swapped. A
            // ParseException therefore leaves the current equation and its undo history untouched.
            Box newRoot = new Box(eq);
            ContentBox newMarkupRoot = new ContentBox(eq);

            newRoot.cpeer = newMarkupRoot;
            newMarkupRoot.ppeer = newRoot;

            parser.parse(new_mml, null, newMarkupRoot, new ErrorHandler(myColor));
            eq.root.clearSelection();
            eq.storeUndoInfo();
            eq.setRoot(newRoot, newMarkupRoot);
            eq.initBG();
            eq.initFG();


            // Normalises the root to exactly one MRow child. An empty root gets an empty row, and
            // several children or a non-row child are moved into a new row.
            if (eq.root.getNumChildren() == 0) {
                MRow mrow = new MRow(eq.root);
                eq.root.addChild(mrow);
            } else if ((eq.root.getNumChildren() > 1) ||
                         (!(eq.root.getChild(0) instanceof MRow))) {
                MRow mrow = new MRow(eq.root);
                while (eq.root.getNumChildren() > 0) {
                    mrow.addChild(eq.root.removeChildAt(0));
                }
                eq.root.addChild(mrow);
            }
            Normalizer.insertWrappers(eq.root);

            // The template list is rebuilt from the new tree, and the cursor goes to the first
            // template if there is one.
            eq.removeAllTemplates();
            eq.addAllTemplates(eq.root);


            if (eq.getNumTemplates() > 0) {
                eq.setCurrentTemplateIndex(0);
                eq.gotoCurrentTemplate();
                eq.setAtTop(false);
            }
            else {
                // Without templates the cursor goes to the start of the top row's first child, or
                // onto the empty row itself, in which case the cursor is at the top level.
                Box topMrow = eq.root.getChild(0);
                if (topMrow.getNumChildren() > 0) {
                   eq.getECursor().setBox(topMrow.getChild(0), 0);
                   eq.setAtTop(false);
                }
                else {
                   eq.getECursor().setBox(topMrow);
                   eq.setAtTop(true);
                }
            }

            repaintAll();

            renewFocus();
            // A freshly loaded equation counts as unmodified.
            eq.setTainted(false);

        } catch (ParseException pe) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void insertMathMLAtCursor(String new_mml) {
        try {
            eqInsert(new_mml);
            repaintAll();

            renewFocus();
        } catch (Exception e) {
            System.out.println("Problem with JavaScript insertMathMLAtCursor call:" + e);
            e.printStackTrace();
        }
    }

    /** Returns the preferred EEquation height with baseline alignment and
     * a padding of 1.
     *
     * @return   the preferred EEquation height in pixels
    */
    public int getAppletHeight() {

        // Temporarily switches to padding 1 and baseline alignment to measure, then restores both
        // and clears generatingImage.
        int oldPadding = eq.getPadding();
        String oldValign = eq.getVAlign();
        eq.setPadding(1);
        eq.setVAlign("baseline");
        eq.generatingImage = true;

        int val = eq.getPreferredHeight();

        eq.setPadding(oldPadding);
        eq.setVAlign(oldValign);
        eq.generatingImage = false;

        return val;

    }

    public int getAppletHeight(int mysize) {
        // The restore size is read from SIZES[ptsize], because eq.setPointSize does not change
        // ptsize. The tree is laid out at the requested size and then again at the old one.
        int oldPtsize = SIZES[ptsize];
        int oldPadding = eq.getPadding();
        String oldValign = eq.getVAlign();
        eq.setPointSize(mysize);
        eq.setPadding(1);
        eq.setVAlign("baseline");
        eq.generatingImage = true;

        eq.root.layout();
        int val = eq.getPreferredHeight();

        eq.setPointSize(oldPtsize);
        eq.setPadding(oldPadding);
        eq.setVAlign(oldValign);
        eq.generatingImage = false;
        eq.root.layout();
        return val;
    }

    public int getPreferredHeight() {
        int oldPadding = eq.getPadding();
        eq.setPadding(0);
        eq.generatingImage = true;
        int val = eq.getPreferredHeight();
        eq.setPadding(oldPadding);
        eq.generatingImage = false;

        return val;

    }

    public int getPreferredHeight(int mysize) {
        int oldPtsize = SIZES[ptsize];
        int oldPadding = eq.getPadding();
        eq.setPointSize(mysize);
        eq.setPadding(0);
        eq.generatingImage = true;
        eq.root.layout();
        int val = eq.getPreferredHeight();
        eq.setPointSize(oldPtsize);
        eq.setPadding(oldPadding);
        eq.generatingImage = false;

        eq.root.layout();
        return val;
    }

    /**
     * Returns the preferred width of the equation without padding.
     */
    public int getPreferredWidth() {
        int oldPadding = eq.getPadding();
        eq.setPadding(0);
        int val = eq.getPreferredWidth();
        eq.setPadding(oldPadding);
        return val;
    }

    public int getPreferredWidth(int mysize) {
        int oldPtsize = SIZES[ptsize];
        int oldPadding = eq.getPadding();
        eq.setPointSize(mysize);
        eq.setPadding(0);
        // Equations with line breaks need a full redraw to measure; otherwise a layout is enough.
        // The same choice is made when restoring the old size.
        if (eq.breaks.size() == 0) {
            eq.root.layout();
        }
        else {
            eq.redraw();
        }
        int val = eq.getPreferredWidth();
        eq.setPointSize(oldPtsize);
        eq.setPadding(oldPadding);
        if (eq.breaks.size() == 0) {
            eq.root.layout();
        }
        else {
            eq.redraw();
        }
        return val;
    }

    public int getPreferredAscent() {
        return eq.root.getAscent();
    }

    public int getPreferredAscent(int mysize) {
        // Measures the ascent at a given size, then lays out again at the size from SIZES[ptsize].
        int orig_ptsize = SIZES[ptsize];
        eq.setPointSize(mysize);
        eq.root.layout();
        int val = eq.root.getAscent();
        eq.setPointSize(orig_ptsize);
        eq.root.layout();
        return val;
    }

    /** Returns the edited equation.
     *
     */
    public Equation getMathMLDocument() {
        return eq;
    }

    protected String getMathMLTags(boolean useDefaultFormat) {
        // Always returns the selection's markup with markup type 1, whatever useDefaultFormat is.
        return getFormattedMathMLSelection(1,
            0, false, "", 0);
    }

    /**
     * Extracts MathML string from within a containing markup.  This method
     * simply observes the "<" and ">" delimiters rather than fully parsing
     * the markup.
     *
     * @param s  string to be searched
     * @return  extracted MathML
     */
    private String extractMathML(String s) {
        String mathmlstring = null;
        String prefix = "";

        int tagStart = s.indexOf("<");
        int mathStart = s.indexOf("math", tagStart);

        // Takes the first "<" and the first "math" after it. The text before "math" counts as a
        // namespace prefix only if it is all letters and directly followed by ':'. In "x<m:math>"
        // the prefix is "m:". In "<math>" there is none, because the character before "math" is
        // '<'.
        if (mathStart > tagStart) {
            boolean hasPrefix = true;
            if (s.charAt(mathStart - 1) != ':') {
                hasPrefix = false;
            }
            for (int i = tagStart + 1; i < mathStart - 1; i++) {
                if (!Character.isLetter(s.charAt(i))) {
                    hasPrefix = false;
                }
            }
            if (hasPrefix) {
                prefix = s.substring(tagStart + 1, mathStart);
            }
            mathmlstring = s.substring(tagStart);
            // Keeps the text through the closing tag, including any prefix. "</math>" is 7
            // characters, so for "<m:math>a</m:math>y" the end is 9 and 9 + 7 + 2 = 18 cuts the
            // string to "<m:math>a</m:math>". With no closing tag the result is null and paste
            // does nothing.
            int end = mathmlstring.indexOf("</" + prefix + "math>");
            if (end > 0) {
                mathmlstring = mathmlstring.substring(0, end + 7 + prefix.length());
            } else {
                mathmlstring = null;
            }
        }
        return mathmlstring;
    }

    /**
     * Given an arbitrary point size, convert it to a point size that is
     * represented on the SIZES array.
     *
     * @param  size  the point size to convert
     * @return  the converted point size
     */
    private int convertPointSize(int size) {
        // Snaps an arbitrary size to the nearest SIZES entry. Ties and near values round down
        // within each band: 60 gives 48 (60-48=12) but 61 gives 72, 42 gives 36 but 43 gives 48,
        // 33 gives 30, 34 gives 36, 27 gives 24, 28 gives 30, 21 gives 18, 22 gives 24. Below 18
        // it always rounds down, so 17 gives 16 and 9 gives 8. As a side effect it sets the ptsize
        // index that getPointSize and the size shortcuts use.
        if (size >= 72) {
            ptsize = 0;
        } else if (size >= 48) {
            if ((size - 48) <= 12) {
                ptsize = 1;
            } else {
                ptsize = 0;
            }
        } else if (size >= 36) {
            if ((size - 36) <= 6) {
                ptsize = 2;
            } else {
                ptsize = 1;
            }
        } else if (size >= 30) {
            if ((size - 30) <= 3) {
                ptsize = 3;
            } else {
                ptsize = 2;
            }
        } else if (size >= 24) {
            if ((size - 24) <= 3) {
                ptsize = 4;
            } else {
                ptsize = 3;
            }
        } else if (size >= 18) {
            if ((size - 18) <= 3) {
                ptsize = 5;
            } else {
                ptsize = 4;
            }
        } else if (size >= 16) {
            ptsize = 6;
        } else if (size >= 14) {
            ptsize = 7;
        } else if (size >= 12) {
            ptsize = 8;
        } else if (size >= 10) {
            ptsize = 9;
        } else {
            ptsize = 10;
        }

        return SIZES[ptsize];
    }

    /**
     * Clears the selection.
     *
     */
    public void clearSelection() {
        eq.root.clearSelection();
    }


    /**
     * Highlights the given box in the statusline's ancestry display.
     *
     */
    public void highlightAncestor(Box b) {
        if (statusline != null) {
            statusline.getAncestry().highlightAncestor(b);
        }
    }

    public void highlightAncestry() {
        if (statusline != null) {
            statusline.getAncestry().highlightAncestor(sAttribs.top);
        }
    }

    /**
      * Highlights the passed box's content and moves the cursor to the
      * end of the selection.
      *
      */
    public void highlight(Box b) {
        if (b == eq.root) {
            eq.highlightAll();
        } else {
            eq.root.clearSelection();
            eq.getECursor().highlight(b);
        }
        // When the whole equation or its top row is selected, the cursor goes to the last child of
        // the top row; otherwise it goes to the rightmost selected box.
        if (eq.rightmostSelection == eq.root || eq.rightmostSelection == eq.root.getChild(0)) {
            eq.getECursor().setBox((Box) eq.root.getChild(0).getLastChild());
        }
        else {
            eq.getECursor().setBox(eq.rightmostSelection);
        }
    }


    /**
     * Get foreground of a host context.
     *
     */
    public String getEquationForeground() {
        try {
            // Any failure to read the attribute reports "black".
            return eq.root.getDeprecatedAttributePair((short) 4,
                     (short) 80);
        }
        catch (Exception e) {
            return "black";
        }


    }

    /**
     * Set foreground of a host context.
     *
     */
    public void setEquationForeground(String color) {
        Color fgc = ColorDictionary.resolveColor(color);

        if (fgc == null) {
            return;
        }

        // Colour names that ColorDictionary cannot resolve are ignored.
        eqForeground = fgc; // kept for an equation created later
        if (eq != null) {
            eq.setForeground(fgc);
            eq.initFG();
        }

    }

    /**
     * Get background of a host context.
     *
     */
    public String getEquationBackground() {
        try {
            // Any failure to read the attribute reports "white".
            return eq.root.getDeprecatedAttributePair((short) 17,
                     (short) 81);
        }
        catch (Exception e) {
            return "white";
        }

    }

    /**
     * Set background of a host context.
     *
     */
    public void setEquationBackground(String color) {
        Color bgc = ColorDictionary.resolveColor(color);

        if (bgc == null) {
            return;
        }

        eqBackground = bgc; // kept for an equation created later
        if (eq != null) {
            eq.setBackground(bgc);
            eq.initBG();
        }

    }

    /**
     * Get display style of a host context.
     *
     */
    public boolean getDisplayStyle() {
        String ds = eq.root.getAttributeAsString((short) 21);

        // Only the exact string "true" counts as display style.
        if (ds.equals("true")) {
            return true;
        }
        return false;
    }

    /**
     * Set display style of a host context.
     *
     */
    public void setDisplayStyle(boolean b) {
        String ds = "";
        if (b == true) {
            ds = "true";
        } else {
            ds = "false";
        }

        eq.root.attributeEnvironment.setAttribute((short) 21, ds);
    }

    /**
     * Gets current auto italics state. Default is true.
     *
     */
    public boolean getAutoItalics() {
        return autoItalics;
    }

    /**
     * If set true, individual letters will by default be set
     * math italics.  Default is true.
     *
     */
    public void setAutoItalics(boolean b) {
        autoItalics = b;
        if (eq != null) {
            eq.setAutoItalics(b);
        }
    }

    /**
     * Get auto stretchy value.
     *
     */
    public boolean getAutoStretchy() {
        return autoStretchy;
      }

      /**
     * If set true, most operators are assumed to be stretchy
     * and will grow in height and width when adjacent to
     * material that is taller and wider than it.  Default is true.
     *
     */
    public void setAutoStretchy(boolean b) {
        autoStretchy = b;
        if (ih != null) {
            ih.setAutoStretchy(b);
        }
    }

    /**
     * Get spacebar behavior value.
     *
     */
    public int getSpacebarBehavior() {
        return spacebarBehavior;
    }

    /**
     * Sets the spacebar behavior passed to the input handler.
     *
     */
    public void setSpacebarBehavior(int sbb) {
        spacebarBehavior = sbb;
        if (ih != null) {
            ih.setSpacebarBehavior(sbb);
        }
    }

    /**
     * Gets the help page's URL, or empty String if there is none.
     *
     */
    public String getHelpURL() {
        return helpURL;
    }

    /**
     * Set's the help page's URL, or to empty String if there is none.
     *
     */
    public void setHelpURL(String hp) {
        helpURL = hp;
    }

    /**
     * Sets up the underlying equation's popup menu.
     *
     */
    public void setPopupMenu(EditorPopupMenuInterface pop) {
        eq.setPopupMenu(pop);
    }

    /**
     * Load an equation from a file.
     *
     */
    public void loadEquation(String fileName) {
        String equation = "";
        try {
            BufferedReader in = new BufferedReader(
                new InputStreamReader(
                    new FileInputStream(fileName)));
            String line = "";

            do {
                line = in.readLine();
                if (line != null) {
                    equation += line;
                }
            } while (line != null);
            in.close();

        } catch (IOException e) {
            // A file that cannot be read loads an empty equation and shows an alert. Lines are
            // joined without separators.
            equation = "<math><mrow></mrow></math>";
            AlertBox warning = new AlertBox(window, "Error",
                   "Can't load file: " + fileName);
            warning.setVisible(true);
        }
        setMathML(equation);
    }

    /**
     * Provides accessor to the eq.isTainted flag; used by the EditorPanel
     * hosting class.
     *
     */
    public boolean isTainted() {
        return eq.isTainted();
    }

    /**
     * If set, cut and copy show the MathML output in a separate window
     * when the system clipboard is not available.
     *
     */
    public void setUnsignedClipboardEnabled(boolean b) {
        unsignedClipboardEnabled = b;
    }

	public Window getHostWindow() {
		return window;
	}

  /**
     * Initializes values of margins in equation to default.
     */
    public void resetState() {
        eq.setLeftMargin(10);
        eq.setPadding(3);

        eq.setAllowCut(true);
        eq.setVAlign("edit");
        eq.setLinebreak(false);
    }

    /**
     * Initialize the GUI components
     *
     */
    protected void initUI() {
        this.setBackground(myColor);

        // Applets on Mac systems up to major version 10 get a scroll pane that never shows
        // scrollbars.
        if ((handler.getComponent() instanceof Applet) &&
            SystemInfo.OS_NAME.startsWith("mac") &&
            SystemInfo.OS_MAJOR_NUMERICAL_VERSION <= 10) {
            // applets on older Mac systems use a scroll pane without
            // scrollbars
            scrollpane = new ScrollPane(ScrollPane.SCROLLBARS_NEVER);
            scrollbarDisabled = true;
        } else {
            scrollpane = new ScrollPane();
        }


        // Rows used by the GridBag modes: 0 for the toolbar (added later), 1 for the statusline, 2
        // for the equation, 3 for the prompt line. TOOLBAR_AND_STATUSLINE puts the equation in row
        // 1 and the prompt line in row 2, with no statusline.
        switch (mode) {
        case TOOLBAR_ONLY:
            {
                setLayout(new BorderLayout());
                add(scrollpane, BorderLayout.CENTER);
                break;
            }
        case TOOLBAR_AND_STATUSLINE:
            {
                setLayout(new GridBagLayout());
                gbc = new GridBagConstraints();

                gbc.gridx = 0;
                gbc.gridy = 1;
                gbc.weightx = 10;
                gbc.weighty = 10;
                gbc.fill = GridBagConstraints.BOTH;
                add(scrollpane, gbc);

                gbc.gridx = 0;
                gbc.gridy = 2;
                gbc.weightx = 1;
                gbc.weighty = 0;
                gbc.anchor = GridBagConstraints.SOUTH;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                promptline = new PromptLine(myColor);
                add(promptline, gbc);
                break;
            }
        case ALL_MODE:
            {

                setLayout(new GridBagLayout());
                gbc = new GridBagConstraints();

                gbc.gridx = 0;
                gbc.gridy = 1;
                gbc.weightx = 1;
                gbc.weighty = 0;
                gbc.anchor = GridBagConstraints.NORTHWEST;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                statusline = new StatuslinePanel(this, myColor);
                add(statusline, gbc);

                gbc.gridx = 0;
                gbc.gridy = 2;
                gbc.weightx = 1;
                gbc.weighty = 1;
                gbc.fill = GridBagConstraints.BOTH;

                add(scrollpane, gbc);

                gbc.gridx = 0;
                gbc.gridy = 3;
                gbc.weightx = 1;
                gbc.weighty = 0;
                gbc.anchor = GridBagConstraints.SOUTH;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                promptline = new PromptLine(myColor);
                add(promptline, gbc);
                break;
            }
        }
    }

    /**
     * Returns the height needed to show the whole equation, including the
     * insets of the scroll pane and the panel.
     *
      */
     public int getCompactHeight() {
        int h = eq.getPreferredSize().height;
        Insets inset = scrollpane.getInsets();
        h += inset.top + inset.bottom;
        inset = getInsets();
        h += inset.top + inset.bottom;
        // Adds both sets of insets, plus the canvas's vertical offset and 2 extra pixels.
        return h + eq.canvas_yoff + 2;
     }

     /**
     * Returns the width needed to show the whole equation, including the
     * insets of the scroll pane and the panel.
     *
      */
     public int getCompactWidth() {
        int w = eq.getPreferredSize().width;
        Insets inset = scrollpane.getInsets();
        w += inset.left + inset.right;
        inset = getInsets();
        w += inset.left + inset.right;
        return w;
     }

     /**
     * Returns the compact width and height as a Dimension.
     *
      */
      public Dimension getCompactSize() {
        return new Dimension(getCompactWidth(),
                        getCompactHeight());
     }

     public Handler getHandler(){
       return handler;
     }
}
