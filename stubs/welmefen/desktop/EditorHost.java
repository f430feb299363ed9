// Stand-in for the desktop editor program that EditorPanel is made to be embedded in ("meant for
// embedding in a larger GUI"). That program is not part of this project: this plain window
// hosts an EditorPanel, keeps the preferences and export options its dialogs read and set, opens
// the dialogs for the commands EditorPanel leaves to its host, and writes what the exporters are
// asked for. The work itself is done by the project's classes.
//
// Start: java -cp welmefen.jar welmefen.desktop.EditorHost [-awt] [equation.mml]
// The equation's popup menu is the Swing EditorJPopupMenu, or the AWT EditorPopupMenu with -awt.
package welmefen.desktop;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;

import welmefen.app.EEquation;
import welmefen.app.EditorPanel;
import welmefen.app.ImageWriter;
import welmefen.constants.ColorDictionary;
import welmefen.editor.ActionPropDialog;
import welmefen.editor.AppletOptionDialog;
import welmefen.editor.ClipboardWindow;
import welmefen.editor.ConfirmDialog;
import welmefen.editor.EditAppletExporter;
import welmefen.editor.EditImageExporter;
import welmefen.editor.EditMathMLExporter;
import welmefen.editor.EditorJPopupMenu;
import welmefen.editor.EditorPopupMenu;
import welmefen.editor.EditorPopupMenuInterface;
import welmefen.editor.EqSaveDialog;
import welmefen.editor.FontPropDialog;
import welmefen.editor.GeneralPreferenceDialog;
import welmefen.editor.ImageOptionDialog;
import welmefen.editor.ImageTagOptionDialog;
import welmefen.editor.InsertMMultiscriptsDialog;
import welmefen.editor.InsertMatrixDialog;
import welmefen.editor.InsertSymbolDialog;
import welmefen.editor.LayoutPropDialog;
import welmefen.editor.MathMLExportOptionDialog;
import welmefen.editor.MatrixPropDialog;
import welmefen.editor.OpPropDialog;
import welmefen.editor.PropertiesDialog;
import welmefen.editor.SaveAs;
import welmefen.editor.SelectionAttributes;
import welmefen.editor.Template;
import welmefen.gif.GIFEncoder;
import welmefen.util.AboutBox;
import welmefen.util.VersionInfo;

public class EditorHost extends Frame implements EditImageExporter, EditAppletExporter,
        EditMathMLExporter {

    // the declarations copied by the commands 209 to 211
    private static final String[] DECLARATIONS = {
        "<object id=\"mmlFactory\" classid=\"clsid:32F66A20-7614-11D4-BD11-00104BD3F987\"></object>\n"
            + "<?import namespace=\"m\" implementation=\"#mmlFactory\"?>",
        "<?xml-stylesheet type=\"text/xsl\" href=\"http://www.w3.org/Math/XSL/mathml.xsl\"?>",
        "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:m=\"http://www.w3.org/1998/Math/MathML\">"};

    final HostPanel panel = new HostPanel();
    private EditorPopupMenuInterface popup;
    private boolean awtPopup = false;

    // preferences, each with its default
    private String toolbarName = "#standard", toolbarFile = "";
    private int spacebar = 0;
    private boolean autoStretchy = true, autoItalics = true;
    private int markupType = 1, charEncoding = 0;
    private boolean stripWhitespace = false, useNSDeclaration = false, useNSPrefix = false;
    private String nsPrefix = "m";
    private boolean setClipboardFormat = false;
    private String imageType = "PNG", imageBase = "equation";
    private String imageWidth = "", imageHeight = "", imageURL = "";
    private int appletPtSize = 18;
    private String codebaseURL = ".", appletBackground = "white", appletForeground = "black";

    public static void main(String[] args) {
        VersionInfo.setWebEQVersionInfo(0);
        EditorHost host = new EditorHost();
        int files = 0;
        if (args.length > 0 && args[0].equals("-awt")) {
            host.awtPopup = true;
            files = 1;
        }
        host.setVisible(true);
        host.start();
        if (args.length > files)
            host.panel.loadEquation(args[files]);
    }

    public EditorHost() {
        super("welmefen editor");
        setLayout(new BorderLayout());
        add(panel.getContentPane(this), BorderLayout.CENTER);
        setSize(800, 420);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                panel.eqQuit();
            }
        });
    }

    /** Starts editing once the window is shown, with the popup menu of the equation. */
    void start() {
        panel.notifyComponentShown();
        popup = awtPopup ? (EditorPopupMenuInterface) new EditorPopupMenu(panel) : new EditorJPopupMenu(panel);
        popup.initMenu(new Font("Dialog", Font.PLAIN, 12));
        panel.setPopupMenu(popup);
        validate();
    }

    /** The EditorPanel with the hooks that its host fills in. */
    class HostPanel extends EditorPanel {
        HostPanel() {
            super(ALL_MODE);
        }

        public void processCommandID(int id, String c) {
            super.processCommandID(id, c);
            command(id);
        }

        public void updateProperties() {
            sAttribs.reset();
            sAttribs.scan(eq.root);
            if (!sAttribs.hasSelection)
                sAttribs.setBox(eq.getECursor().getBox());
            if (popup == null)
                return;
            popup.updateProperties(sAttribs);
            if (sAttribs.hasSelection) {
                popup.enableCutMenu();
                popup.enableCopyMenu();
            } else {
                popup.disableCutMenu();
                popup.disableCopyMenu();
            }
            if (isTainted())
                popup.enableSaveMenu();
            else
                popup.disableSaveMenu();
        }

        public void updateAll() {
            updateProperties();
        }

        public void enablePasteMenu() {
            if (popup != null)
                popup.enablePasteMenu();
        }

        public void enableUndoMenu() {
            if (popup != null)
                popup.enableUndoMenu();
        }

        public void disableUndoMenu() {
            if (popup != null)
                popup.disableUndoMenu();
        }

        public void showStatusline(String s) {
            setPromptString(s);
        }

        public void eqNew() {
            if (saveChanges())
                clearCurrentEquation();
        }

        public void eqOpen() {
            String file = chooseFile("Open", FileDialog.LOAD, "*.mml");
            if (file != null && saveChanges())
                loadEquation(file);
        }

        public void eqSave() {
            new EqSaveDialog(EditorHost.this).setVisible(true);
        }

        public void eqQuit() {
            if (saveChanges()) {
                notifyComponentHidden();
                dispose();
                // the blink timer and the parse-error windows would keep the program running
                System.exit(0);
            }
        }

        EEquation equation() {
            return eq;
        }

        SelectionAttributes attributes() {
            return sAttribs;
        }
    }

    /** Asks whether to save a changed equation; false when the user cancels. */
    private boolean saveChanges() {
        if (!panel.isTainted())
            return true;
        ConfirmDialog confirm = new ConfirmDialog(this);
        confirm.pack();
        confirm.setVisible(true);
        if (confirm.getAnswer() == ConfirmDialog.OK)
            panel.eqSave();
        return confirm.getAnswer() != ConfirmDialog.CANCEL;
    }

    /** Carries out the commands that EditorPanel leaves to its host. */
    void command(int id) {
        EEquation eq = panel.equation();
        switch (id) {
        case 47: show(new InsertMatrixDialog(panel, this)); break;
        case 120: new About(this).setVisible(true); break;
        case 121: show(new AppletOptionDialog(this)); break;
        case 123: show(new ImageOptionDialog(this)); break;
        case 124: show(new MathMLExportOptionDialog(this)); break;
        case 125: show(new SaveAs(this, "Applet", true)); break;
        case 126: show(new SaveAs(this, "MathML", true)); break;
        case 127: show(new SaveAs(this, "Image", true)); break;
        case 128:
            ClipboardWindow window = new ClipboardWindow(this);
            window.setContents(clipboardText());
            show(window);
            break;
        case 129: show(new SaveAs(this, "Applet", false)); break;
        case 130: show(new SaveAs(this, "Image", false)); break;
        case 131: show(new SaveAs(this, "MathML", false)); break;
        case 132: properties(new FontPropDialog(panel, this)); break;
        case 133: properties(new OpPropDialog(panel, this)); break;
        case 134: properties(new MatrixPropDialog(panel, this)); break;
        case 135: properties(new LayoutPropDialog(panel, this)); break;
        case 136: properties(new ActionPropDialog(panel, this)); break;
        case 137: show(new GeneralPreferenceDialog(this)); break;
        case 138: show(new InsertSymbolDialog(panel, this)); break;
        case 139: show(new ImageTagOptionDialog(this)); break;
        case 140: show(new InsertMMultiscriptsDialog(panel, this)); break;
        case 202: panel.insertBoxFromToolbar(Template.makeToggle(eq.getECursor().getParent(), eq), true); break;
        case 203: panel.insertBoxFromToolbar(Template.makeLink(eq.getECursor().getParent(), eq), true); break;
        case 204: panel.insertBoxFromToolbar(Template.makeMouseover(eq.getECursor().getParent(), eq), true); break;
        case 209:
        case 210:
        case 211: copy(DECLARATIONS[id - 209]); break;
        case 213: panel.insertBoxFromToolbar(Template.makeStatusline(eq.getECursor().getParent(), eq), true); break;
        case 214: panel.insertBoxFromToolbar(Template.makeHighlight(eq.getECursor().getParent(), eq), true); break;
        case 215: panel.insertBoxFromToolbar(Template.makeNestedAction(eq.getECursor().getParent(), eq), true); break;
        case 666: panel.processCommandID(65); break;
        }
    }

    private void show(Dialog d) {
        d.pack();
        d.setVisible(true);
    }

    /** An open SaveAs dialog shows the export options just set by its Edit Export Preferences. */
    private void refreshSaveAs() {
        for (Window w : getOwnedWindows())
            if (w instanceof SaveAs && w.isShowing())
                ((SaveAs) w).refresh();
    }

    private void properties(PropertiesDialog d) {
        panel.updateProperties();
        d.updateProperties(panel.attributes());
        show(d);
    }

    // ---- preferences ----

    /** The toolbar preferences, in the order GeneralPreferenceDialog gives them. */
    public void setToolbarPreferences(String tbName, String tbFileName) {
        toolbarFile = tbFileName;
        toolbarName = tbName;
        panel.rebuildToolbar(tbName, tbFileName);
        validate();
    }

    public String loadToolbarConfigFile() {
        return chooseFile("Toolbar configuration", FileDialog.LOAD, "*");
    }

    public String getToolbarConfigFile(boolean defaults) {
        return defaults ? "" : toolbarFile;
    }

    public String getToolbarName(boolean defaults) {
        return defaults ? "#standard" : toolbarName;
    }

    public void setEditingPreferences(int behavior, boolean autoStretchy, boolean autoItalics) {
        spacebar = behavior;
        this.autoStretchy = autoStretchy;
        this.autoItalics = autoItalics;
        panel.setSpacebarBehavior(behavior);
        panel.setAutoStretchy(autoStretchy);
        panel.setAutoItalics(autoItalics);
    }

    public int getSpacebarBehavior(boolean defaults) {
        return defaults ? 0 : spacebar;
    }

    public boolean getAutoStretchy(boolean defaults) {
        return defaults || autoStretchy;
    }

    public boolean getAutoItalics(boolean defaults) {
        return defaults || autoItalics;
    }

    public Color getSchemeColor() {
        return panel.myColor;
    }

    public Color getSchemeColorDark() {
        return panel.myColorDark;
    }

    public EditorPanel getEditorPanel() {
        return panel;
    }

    // ---- MathML export ----

    public void setMathMLOptions(int markupType, int charEncoding, boolean stripWhitespace,
            boolean useNSDeclaration, boolean useNSPrefix, String namespacePrefix,
            boolean setClipboardFormat) {
        this.markupType = markupType;
        this.charEncoding = charEncoding;
        this.stripWhitespace = stripWhitespace;
        this.useNSDeclaration = useNSDeclaration;
        this.useNSPrefix = useNSPrefix;
        nsPrefix = namespacePrefix;
        this.setClipboardFormat = setClipboardFormat;
        refreshSaveAs();
    }

    public int getMarkupType(boolean defaults) { return defaults ? 1 : markupType; }
    public int getCharEncoding(boolean defaults) { return defaults ? 0 : charEncoding; }
    public boolean getStripWhitespace(boolean defaults) { return !defaults && stripWhitespace; }
    public boolean getUseNSDeclaration(boolean defaults) { return !defaults && useNSDeclaration; }
    public boolean getUseNSPrefix(boolean defaults) { return !defaults && useNSPrefix; }
    public String getNamespacePrefix(boolean defaults) { return defaults ? "m" : nsPrefix; }
    public boolean getSetClipboardFormat(boolean defaults) { return !defaults && setClipboardFormat; }

    /** The equation as MathML with the export options (markup type 1, presentation, is 0 here). */
    String exportedMathML() {
        return panel.getFormattedMathML(markupType == 1 ? 0 : markupType, stripWhitespace ? 1 : 0,
                                        useNSDeclaration, useNSPrefix ? nsPrefix : "", charEncoding);
    }

    public void eqSaveAsMathML() {
        save("Save As MathML", "equation.mml", exportedMathML());
    }

    public void eqCopyAsMathML() {
        copy(exportedMathML());
    }

    // ---- applet export ----

    public void setAppletOptions(int ptSize, String codebaseURL, String backgroundColor,
            String foregroundColor) {
        appletPtSize = ptSize;
        this.codebaseURL = codebaseURL;
        appletBackground = backgroundColor;
        appletForeground = foregroundColor;
        refreshSaveAs();
    }

    public int getAppletPtSize(boolean defaults) { return defaults ? 18 : appletPtSize; }
    public String getCodebaseURL(boolean defaults) { return defaults ? "." : codebaseURL; }
    public String getBackgroundColor(boolean defaults) { return defaults ? "white" : appletBackground; }
    public String getForegroundColor(boolean defaults) { return defaults ? "black" : appletForeground; }

    /** An applet tag showing the equation in the viewer, with the applet options. */
    String appletTag() {
        String mathml = panel.getFormattedMathML(0, 1, false, "", 1);
        return "<applet code=\"welmefen.ViewerControl\" archive=\"welmefen.jar\" codebase=\""
            + codebaseURL + "\" width=\"" + (panel.getPreferredWidth() + 10) + "\" height=\""
            + (panel.getAppletHeight() + 10) + "\">\n  <param name=\"size\" value=\"" + appletPtSize
            + "\">\n  <param name=\"background\" value=\"" + appletBackground
            + "\">\n  <param name=\"foreground\" value=\"" + appletForeground
            + "\">\n  <param name=\"eq\" value=\"" + mathml.replaceAll("&", "&amp;").replaceAll("\"", "&quot;")
                .replaceAll("<", "&lt;").replaceAll(">", "&gt;") + "\">\n</applet>";
    }

    public void eqSaveAsApplet() {
        save("Save As Applet", "equation.html", "<html><body>\n" + appletTag() + "\n</body></html>");
    }

    public void eqCopyAsApplet() {
        copy(appletTag());
    }

    // ---- image export ----

    public void setImageOptions(String type, String base) {
        imageType = type;
        imageBase = base;
        refreshSaveAs();
    }

    /** The image tag options, in the order ImageTagOptionDialog gives them. */
    public void setImageTagOptions(String width, String height, String url) {
        imageWidth = width;
        imageHeight = height;
        imageURL = url;
        refreshSaveAs();
    }

    public String getImageType(boolean defaults) { return defaults ? "PNG" : imageType; }
    public String getImageBase(boolean defaults) { return defaults ? "equation" : imageBase; }
    public String getImageWidth(boolean defaults) { return defaults ? "" : imageWidth; }
    public String getImageHeight(boolean defaults) { return defaults ? "" : imageHeight; }
    public String getImageURL(boolean defaults) { return defaults ? "" : imageURL; }
    public String getImageName() { return imageBase + "." + imageType.toLowerCase(); }

    /** Writes the equation as an image through ImageWriter, in the editor's size and colours. */
    boolean writeImage(String file) {
        ImageWriter writer = new ImageWriter();
        writer.setPointsize(panel.getPointSize());
        Color fg = ColorDictionary.resolveColor(panel.getEquationForeground());
        Color bg = ColorDictionary.resolveColor(panel.getEquationBackground());
        writer.setFGColor(fg.getRed(), fg.getGreen(), fg.getBlue());
        writer.setBGColor(bg.getRed(), bg.getGreen(), bg.getBlue());
        return writer.makeImage(panel.getMathML(), file, imageType.toLowerCase());
    }

    public void eqSaveAsImage() {
        String file = chooseFile("Save As Image", FileDialog.SAVE, getImageName());
        if (file != null && writeImage(file))
            saved();
    }

    /** Writes the image beside the working folder and copies an image tag for it. */
    public void eqCopyAsImage() {
        if (!writeImage(getImageName()))
            return;
        String url = imageURL.length() == 0 || imageURL.endsWith("/") ? imageURL + getImageName() : imageURL;
        copy("<img src=\"" + url + "\"" + (imageWidth.length() > 0 ? " width=\"" + imageWidth + "\"" : "")
             + (imageHeight.length() > 0 ? " height=\"" + imageHeight + "\"" : "") + " alt=\"equation\">");
    }

    // ---- files and clipboard ----

    private String chooseFile(String title, int mode, String name) {
        FileDialog d = new FileDialog(this, title, mode);
        d.setFile(name);
        d.setVisible(true);
        return d.getFile() == null ? null : new File(d.getDirectory(), d.getFile()).getPath();
    }

    private void save(String title, String name, String text) {
        String file = chooseFile(title, FileDialog.SAVE, name);
        if (file == null)
            return;
        try {
            FileWriter w = new FileWriter(file);
            w.write(text);
            w.close();
            saved();
        } catch (IOException e) {
            panel.setPromptString("Couldn't write " + file + ": " + e.getMessage());
        }
    }

    /** A saved equation counts as unchanged until the next edit. */
    private void saved() {
        panel.equation().setTainted(false);
        panel.updateProperties();
    }

    /** Puts text on the system clipboard, or shows it when there is none. */
    private void copy(String text) {
        if (panel.getSystemClipboard() != null) {
            panel.getSystemClipboard().setContents(new StringSelection(text), panel);
        } else {
            ClipboardWindow window = new ClipboardWindow(this);
            window.setContents(text);
            show(window);
        }
    }

    private String clipboardText() {
        try {
            return (String) panel.getSystemClipboard().getContents(this).getTransferData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return "";
        }
    }

    /** The about box, with a blank placeholder for the logo and the product's name over it. */
    static class About extends AboutBox {
        About(Frame parent) {
            super(parent);
            setLocation(parent.getX() + 100, parent.getY() + 100);
        }

        protected void loadImage() {
            try {
                BufferedImage blank = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
                Graphics g = blank.getGraphics();
                g.setColor(Color.white);
                g.fillRect(0, 0, 320, 120);
                ByteArrayOutputStream gif = new ByteArrayOutputStream();
                new GIFEncoder(blank).Write(gif);
                byte[] bytes = gif.toByteArray();
                numBytes = bytes.length;
                imgDataArray = new int[(numBytes + 3) / 4];
                for (int i = 0; i < numBytes; i++)
                    imgDataArray[i / 4] |= (bytes[i] & 0xff) << (24 - 8 * (i % 4));
            } catch (Exception e) {
                numBytes = 0;
                imgDataArray = new int[0];
            }
            loadImageFromData();
        }

        protected void paintCustomText(Graphics g) {
            g.setColor(Color.black);
            g.drawString(VersionInfo.getProductAndVersion(), 20, 60);
        }
    }
}
