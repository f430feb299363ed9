/*
 * Shows the current export settings for one of three formats (applet, MathML or image) and lets
 * the user save or copy the equation in that format, or open the preferences editor. initUI picks
 * the format from the prefix of the type string, builds the button row and asks makeOptions for
 * the settings panel. makeOptions and the button handlers cast the owner window to the exporter
 * interface for that format. A failed cast raises ClassCastException, which is caught and reported
 * with an alert. refresh() rebuilds the settings labels after the preferences may have changed.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.app.EditorPanel;
import welmefen.constants.UIConstants;
import welmefen.util.AlertBox;

/**
 * A "Save As" / "Copy As" dialog for exporting an equation as an applet,
 * MathML, or an image.
 */
public class SaveAs extends Dialog implements ActionListener {
    /**
     * The owner window, cast to EditTopWindow and, per format, to the matching exporter interface.
     */
    private EditTopWindow editorWindow;

    private Panel options;

    private Button save;

    private Button cancel;

    private Button edit;

    /**
     * Set once in initUI to APPLET, MATHML or IMAGE. It drives which settings are listed and which
     * save, copy or edit action runs.
     */
    private int file_type;

    /**
     * Selects the title, the button label and copy versus save. For images it also selects which
     * settings are listed.
     */
    private boolean isCopy;

    private static final int APPLET = 0;

    private static final int MATHML = 1;

    private static final int IMAGE = 2;

    /**
     * The label fields are rebuilt on every makeOptions call, so refresh() replaces them with
     * fresh values.
     */
    private Label app_pt_size_label;

    private Label codebase_url_label;

    private Label backcolor_label;

    private Label forecolor_label;

    private Label markup_type_label;

    private Label char_encoding_label;

    private Label strip_whitespace_label;

    private Label use_declaration_label;

    private Label use_prefix_label;

    private Label namespace_label;

    private Label image_type_label;

    private Label image_base_label;

    private Label image_width_label;

    private Label image_height_label;

    private Label image_url_label;

    private Label image_name_label;

    /**
     * Creates the dialog.
     * 
     * @param owner
     *            the Frame from which this dialog is opened.
     * @param type
     *            the type of the saving file.
     * @param isCopy
     *            indicates whether this dialog is for the copy operation or
     *            not.
     */
    public SaveAs(Frame owner, String type, boolean isCopy) {
        // Dialog(Frame) creates a modeless dialog with no title; initUI sets the title.
        super(owner);
        editorWindow = (EditTopWindow) owner;
        this.isCopy = isCopy;
        initUI(type);
    }

    /**
     * Creates the dialog.
     * 
     * @param owner
     *            the Dialog from which this dialog is opened.
     * @param type
     *            the type of the saving file.
     * @param isCopy
     *            indicates whether this dialog is for the copy operation or
     *            not.
     */
    public SaveAs(Dialog owner, String type, boolean isCopy) {
        super(owner);
        editorWindow = (EditTopWindow) owner;
        this.isCopy = isCopy;
        initUI(type);
    }

    private void initUI(String type) {
        setBackground(editorWindow.getSchemeColor());
        setFont(UIConstants.DIALOG_FONT);

        if (isCopy) {
            setTitle("Copy As " + type);
        } else {
            setTitle("Save As " + type);
        }

        // Matches on the prefix only. "Applet" gives APPLET and "MathML" gives MATHML, while
        // anything else, including an empty string, gives IMAGE.
        if (type.startsWith("Applet")) {
            file_type = APPLET;
        } else if (type.startsWith("MathML")) {
            file_type = MATHML;
        } else {
            file_type = IMAGE;
        }

        Panel p = new Panel();
        p.setBackground(editorWindow.getSchemeColorDark());
        p.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        if (isCopy) {
            save = new Button("Copy");
        } else {
            save = new Button("Save...");
        }
        // Enter on each button mirrors its click. Enter on Cancel disposes the dialog without
        // saving.
        save.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    saveButtonClicked();
                }
            }
        });
        cancel = new Button("Cancel");
        cancel.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    dispose();
                }
            }
        });
        edit = new Button("Edit Export Preferences...");
        edit.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    editButtonClicked();
                }
            }
        });
        // All three buttons sit in one centred row with 3-pixel insets and no extra weight, so
        // they keep their natural size.
        c.insets = new Insets(3, 3, 3, 3);
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.CENTER;
        p.add(save, c);
        p.add(cancel, c);
        p.add(edit, c);

        options = makeOptions(file_type);
        // Dialog uses BorderLayout by default: settings in the centre, buttons at the bottom. The
        // dialog is fixed-size and packed to its content.
        add(options, BorderLayout.CENTER);
        add(p, BorderLayout.SOUTH);
        setResizable(false);
        pack();

        addWindowListener(new WindowAdapter() {
            // Closing from the window frame simply disposes the dialog without exporting.
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });

        save.addActionListener(this);
        cancel.addActionListener(this);
        edit.addActionListener(this);
    }

    // ***************************************************************
    // Implementation of ActionListener
    // ***************************************************************
    public void actionPerformed(ActionEvent e) {
        // A ClassCastException from a cast in saveButtonClicked or editButtonClicked is reported
        // here, and the dialog stays open.
        try {
            if (e.getSource() == cancel) {
                dispose();
            } else if (e.getSource() == save) {
                saveButtonClicked();
            } else if (e.getSource() == edit) {
                editButtonClicked();
            }
        } catch (ClassCastException cce) {
            System.err.println("Operation not supported: " + cce.toString());
            AlertBox alert = new AlertBox(this, "Operation not performed",
                    "The operation requested is not supported");
            alert.show();
        }
    }

    /** Rebuilds the options panel from the current export preferences. */
    public void refresh() {
        // The old panel is removed before the new one is added at CENTER, and validate() lays the
        // dialog out again for the new labels.
        remove(options);
        options = makeOptions(file_type);
        add(options, BorderLayout.CENTER);
        validate();
        repaint();
    }

    /** Constructs a list of options with labels. */
    private Panel makeOptions(int file_type) {
        Panel p = new Panel();
        // Zero rows and one column: a single column with one row per label added.
        p.setLayout(new GridLayout(0, 1));

        try {
            switch (file_type) {
            case APPLET:
                // A ClassCastException if the owner does not implement this interface is caught
                // below, and the panel is returned with whatever labels were added.
                EditAppletExporter applet_exporter = (EditAppletExporter) editorWindow;
                // The runs of spaces pad the captions so the values line up visually.
                app_pt_size_label = new Label("Default point size:"
                        + "           "
                        + applet_exporter.getAppletPtSize(false));
                codebase_url_label = new Label("Codebase URL:"
                        + "                 "
                        + applet_exporter.getCodebaseURL(false));
                backcolor_label = new Label("Background color:"
                        + "             "
                        + applet_exporter.getBackgroundColor(false));
                forecolor_label = new Label("Foreground color:"
                        + "             "
                        + applet_exporter.getForegroundColor(false));
                p.add(app_pt_size_label);
                p.add(codebase_url_label);
                p.add(backcolor_label);
                p.add(forecolor_label);
                break;
            case MATHML:
                EditMathMLExporter mathml_exporter = (EditMathMLExporter) editorWindow;
                // Markup codes map as 1 to presentation, 3 to normalized presentation and 2 to
                // content; any other code creates no new label.
                switch (mathml_exporter.getMarkupType(false)) {
                case 1:
                    markup_type_label = new Label("Markup type: presentation");
                    break;
                case 3:
                    markup_type_label = new Label(
                            "Markup type: normalized presentation");
                    break;
                case 2:
                    markup_type_label = new Label("Markup type: content");
                    break;
                default:
                    break;
                }
                // Encoding codes map as 0 to entity names, 1 to numerical references and 2 to
                // UTF8; any other code creates no new label.
                switch (mathml_exporter.getCharEncoding(false)) {
                case 0:
                    char_encoding_label = new Label(
                            "Character encoding:  entity names");
                    break;
                case 1:
                    char_encoding_label = new Label(
                            "Character encoding:  numerical references");
                    break;
                case 2:
                    char_encoding_label = new Label("Character encoding:  UTF8");
                    break;
                default:
                    break;
                }
                if (mathml_exporter.getStripWhitespace(false)) {
                    strip_whitespace_label = new Label(
                            "Strip extra whitespace:  true");
                } else {
                    strip_whitespace_label = new Label(
                            "Strip extra whitespace:  false");
                }
                if (mathml_exporter.getUseNSDeclaration(false)) {
                    use_declaration_label = new Label(
                            "Include namespace declaration:  true");
                } else {
                    use_declaration_label = new Label(
                            "Include namespace declaration:  false");
                }
                // The prefix row is filled only when prefix use is on. Otherwise an empty label
                // takes its place, so the MathML list always has six rows.
                if (mathml_exporter.getUseNSPrefix(false)) {
                    use_prefix_label = new Label("Use namespace prefix:  true");
                    namespace_label = new Label("Namespace prefix:  "
                            + mathml_exporter.getNamespacePrefix(false));
                } else {
                    use_prefix_label = new Label(
                            "Use namespace prefix:  false");
                    namespace_label = new Label("");
                }
                p.add(markup_type_label);
                p.add(char_encoding_label);
                p.add(strip_whitespace_label);
                p.add(use_declaration_label);
                p.add(use_prefix_label);
                p.add(namespace_label);
                break;
            case IMAGE:
                EditImageExporter image_exporter = (EditImageExporter) editorWindow;
                // Copy lists width, height, URL and name; save lists only the image type and base
                // name.
                if (isCopy) {
                    image_width_label = new Label("Image width:    "
                            + image_exporter.getImageWidth(false));
                    image_height_label = new Label("Image height:    "
                            + image_exporter.getImageHeight(false));
                    image_url_label = new Label("Image URL:    "
                            + image_exporter.getImageURL(false));
                    image_name_label = new Label("Image name:    "
                            + image_exporter.getImageName());
                    p.add(image_width_label);
                    p.add(image_height_label);
                    p.add(image_url_label);
                    p.add(image_name_label);
                } else {
                    image_type_label = new Label("Type of image:        "
                            + image_exporter.getImageType(false));
                    image_base_label = new Label("Image base name:      "
                            + image_exporter.getImageBase(false));
                    p.add(image_type_label);
                    p.add(image_base_label);
                }
                break;
            default:
                break;
            }
        } catch (ClassCastException cce) {
            System.err.println("Operation not supported: " + cce.toString());
            AlertBox alert = new AlertBox(this, "Operation not performed",
                    "The operation requested is not supported");
            alert.show();
        }

        return p;
    }

    final void saveButtonClicked() {
        // Dispatches first on copy versus save and then on format, calling the matching exporter
        // method. If the cast fails, the exception skips dispose(), so the dialog stays open.
        if (isCopy) {
            switch (file_type) {
            case APPLET:
                ((EditAppletExporter) editorWindow).eqCopyAsApplet();
                break;
            case MATHML:
                ((EditMathMLExporter) editorWindow).eqCopyAsMathML();
                break;
            case IMAGE:
                ((EditImageExporter) editorWindow).eqCopyAsImage();
                break;
            default:
                break;
            }
        } else {
            switch (file_type) {
            case APPLET:
                ((EditAppletExporter) editorWindow).eqSaveAsApplet();
                break;
            case MATHML:
                ((EditMathMLExporter) editorWindow).eqSaveAsMathML();
                break;
            case IMAGE:
                ((EditImageExporter) editorWindow).eqSaveAsImage();
                break;
            default:
                break;
            }
        }
        // Reached only after the export call returns normally.
        this.dispose();
    }

    final void editButtonClicked() {
        editorWindow.getBounds();
        // Sends a numeric command to the editor panel for the format. Images use a different
        // command for copy than for save. This dialog stays open, and refresh() can rebuild its
        // labels afterwards.
        EditorPanel editorPanel = editorWindow.getEditorPanel();
        switch (file_type) {
        case APPLET:
            editorPanel.processCommandID(121);
            break;
        case MATHML:
            editorPanel.processCommandID(124);
            break;
        case IMAGE:
            if (isCopy) {
                editorPanel.processCommandID(139);
            } else {
                editorPanel.processCommandID(123);
            }
            break;
        default:
            break;
        }
    }
}
