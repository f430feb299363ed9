package welmefen.editor;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import welmefen.app.DEquation;
import welmefen.app.DEquationFactory;
import welmefen.app.EEquation;
import welmefen.app.EditorPanel;
import welmefen.app.EquationException;
import welmefen.constants.EntityNames;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.schema.MI;
import welmefen.schema.MO;
import welmefen.util.HelpFrame;

public class InsertSymbolDialog extends Dialog implements ActionListener{
// MEMBERS

    private Panel main_panel = new Panel();
    private Panel insert_panel = new Panel();
    private Label insert_label1 = new Label("Name, #xNNNN (hex) or #NNNN (dec)");
    private TextField insert_text = new TextField(6);
    private Panel preview_panel = new Panel();
    /**
     * The canvas gets this dialog so that its paint method can read deq directly.
     */
    private myCanvas preview_canvas = new myCanvas(this);
    /**
     * Holds the rendered preview equation. paintSymbol sets it, and cleanup or a failed render
     * clears it; while it is null the canvas paints blank.
     */
    private DEquation deq;
    private Panel button_panel = new Panel();
    private Button ok = new Button("OK");
    private Button cancel = new Button("Cancel");
    private Button preview = new Button("Preview");
    private Button help = new Button("Help");
    /**
     * This is the owner cast to EditTopWindow; it supplies the scheme colours and is the parent of
     * the help frame.
     */
    private EditTopWindow editorWindow;
    private EditorPanel editorPanel;

// CONSTRUCTOR
    public InsertSymbolDialog(EditorPanel ep, Frame owner) {
        super(owner, "Insert Symbol", true);
        editorPanel = ep;
        editorWindow = (EditTopWindow) owner;
        initUI();
    }

    /**
     * As with the Frame constructor, the Dialog owner must be an EditTopWindow for the cast to
     * succeed.
     */
    public InsertSymbolDialog(EditorPanel ep, Dialog owner) {
        super(owner, "Insert Symbol", true);
        editorPanel = ep;
        editorWindow = (EditTopWindow) owner;
        initUI();
    }

    /**
     * One GridBagConstraints object is reused for every add, so each field set for one component
     * stays in force for the next until it is overwritten; the order of the assignments below
     * therefore matters.
     */
    private void initUI () {
        setBackground(editorWindow.getSchemeColor());
        setFont(UIConstants.DIALOG_FONT);
        main_panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        insert_panel.setLayout(new GridBagLayout());
        c.anchor = GridBagConstraints.CENTER;
        // This 10-pixel top inset applies to both the text field and its label; it is reset to
        // zero before insert_panel itself is added.
        c.insets = new Insets(10, 0, 0, 0);
        insert_panel.add(insert_text, c);
        insert_text.setFont(new Font("Monospaced", Font.PLAIN, 12));
        insert_text.addTextListener(new TextListener() {
            public void textValueChanged(TextEvent e) {
            }
        });
        // Pressing Enter in the field fires an action event, which actionPerformed treats as
        // Preview, not OK.
        insert_text.addActionListener(this);

        c.anchor = GridBagConstraints.SOUTHWEST;
        c.gridy = 1;
    	insert_label1.setFont(UIConstants.DIALOG_FONT);
        insert_panel.add(insert_label1, c);
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);
        c.gridx = 0;
        c.gridy = 0;
        main_panel.add(insert_panel, c);

        preview_panel.add(preview_canvas);
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 1;
	c.fill = GridBagConstraints.NONE;
        main_panel.add(preview_panel, c);

        button_panel.setBackground(editorWindow.getSchemeColorDark());
        button_panel.setLayout(new GridBagLayout());
        c.insets = new Insets(3, 3, 3, 3);
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 0;
        button_panel.add(ok, c);
        c.gridx = 1;
        button_panel.add(cancel, c);
        c.gridx = 2;
        button_panel.add(preview, c);
        // Help takes the remaining columns with weight 1 and an EAST anchor, so the extra width
        // goes to its cell and the button sits at the right edge.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridx = 3;
        button_panel.add(help, c);

        // The key listeners let Enter on a focused button run that button's handler, alongside the
        // normal click listeners.
        ok.addKeyListener(new OkKeyAdapter(this));
        cancel.addKeyListener(new CancelKeyAdapter(this));
        preview.addKeyListener(new PreviewKeyAdapter(this));
        help.addKeyListener(new HelpKeyAdapter(this));
        ok.addActionListener(this);
        cancel.addActionListener(this);
        preview.addActionListener(this);
        help.addActionListener(this);

        setLayout(new GridBagLayout());
        c.insets = new Insets(0,0,0,0);
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        this.add(main_panel, c);

        // fill is still HORIZONTAL and gridwidth still REMAINDER here, so the button strip
        // stretches across the dialog below the main panel.
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 1;
        this.add(button_panel, c);

        // pack sizes the dialog to the preferred sizes of its laid-out components before the size
        // is locked.
        pack();
        setResizable(false);

        // Closing the window from its frame is handled as Cancel.
        addWindowListener(new DialogCloseAdapter(this));
    }

    //EVENT HANDLING
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source == ok) {
            okButtonClicked();
        }
        else if (source == cancel) {
            cancelButtonClicked();
        }
        else if (source == help) {
            helpButtonClicked();
        }
	else if (source == preview || source == insert_text)
	    previewButtonClicked();
    }

    final void okButtonClicked() {
        String code = insert_text.getText();
        char symbol = EntityNames.get(code);

        if (symbol == '\ueffe') {
            insert_text.setText("");
	    preview_canvas.dounknown = true;
	    preview_canvas.repaint();
            return;
        }
        // Longer input is stored as an entity reference, e.g. "alpha" becomes "&alpha;".
        // Single-character input is stored as typed.
        if (code.length() > 1)
            code = "&" + code + ";";
        EEquation eq = (EEquation)editorPanel.getMathMLDocument();
        // The check uses the resolved character, not the typed text. If the dictionary lists that
        // character the box is an MO, otherwise an MI, and either one stores the possibly wrapped
        // text as its data.
        boolean isop = OperatorDictionary.isOperator(symbol+"");
        Box box = null;
        if (isop) box = new MO(eq);
        else box = new MI(eq);
        box.addData(code);
        // we need to tell EditorPanel that a new box is being inserted
        // and what box it is
        editorPanel.insertBoxFromToolbar(box);

        // The box is handed over before cleanup, so the dialog hides only after the insertion call
        // returns.
        cleanup();
    }

    /**
     * Resets the input and the preview equation, then hides the dialog instead of disposing it, so
     * this instance keeps its components.
     */
    private void cleanup() {
        insert_text.setText("");
        deq = null;
        hide();
    }

    final void cancelButtonClicked() {
        cleanup();
    }

    final void previewButtonClicked() {
	// if given input that maps to entity then display
	//   char, otherwise mark the input as unknown
	String code = insert_text.getText();
        char symbol = EntityNames.get(code);
        if (symbol == '\ueffe') {
            insert_text.setText("");
	    preview_canvas.dounknown = true;
	    preview_canvas.repaint();
            return;
        }
	// Focus goes back to the field so the user can keep editing; the unresolved path returns
	// before reaching this line.
	paintSymbol(symbol);
	insert_text.requestFocus();
    }
    final void helpButtonClicked() {
        new HelpFrame((Window)editorWindow, this, "InsertSymbol");
    }

    private void paintSymbol(char symbol) {
	// '<' and '&' are escaped so the wrapped character stays well-formed MathML; for example, '<'
	// gives "<math><mi>&lt;</mi></math>".
	String text = symbol == '<' ? "&lt;" : symbol == '&' ? "&amp;" : String.valueOf(symbol);
	String mml = "<math><mi>" + text + "</mi></math>";
	try {
	    // On failure deq is cleared and the canvas shows the unknown-symbol box.
	    deq = (DEquation)DEquationFactory.instantiateEquationProvider(mml, "24", "white", "black", preview_canvas);
	}
	catch (EquationException ee) {
	    System.out.println("Exception: " + ee.toString());
	    deq = null;
	    preview_canvas.dounknown = true;
	}
        preview_canvas.repaint();
    }

    /**
     * A fixed 50×50 white canvas that draws the dialog's deq image, a blank area, or a red crossed
     * box when dounknown is set.
     */
    private static class myCanvas extends Canvas {
        static final int INSET = 5;
        static final int WIDTH = 50;
        static final int HEIGHT = 50;
        private final InsertSymbolDialog dialog;

        /**
         * The dialog sets this flag, and the next paint consumes it.
         */
        public boolean dounknown;

        public myCanvas(InsertSymbolDialog dialog) {
            this.dialog = dialog;
	    dounknown = false;
	    setBackground(Color.white);
	    setSize (WIDTH, HEIGHT);
	}
	public void paint(Graphics g) {
	    if (!dounknown) {
                if (dialog.deq != null) {
                    Image eqimg = dialog.deq.getEquationImage(32, 0, "black", "white", 0, false, "center", "center", 0, 0, 0, 0);
                    float width = eqimg.getWidth(this);
                    float height = eqimg.getHeight(this);
                    // Scales the image to fit inside the canvas less INSET on each side, keeping
                    // its aspect ratio. For example, an 80×20 image gives min(40/80, 40/20) = 0.5
                    // and is drawn at 40×10.
                    float scale = Math.min (
                               ((WIDTH - 2 * INSET)
                                / width),
                               ((HEIGHT - 2 * INSET)
                                / height));
                    // Capping the scale at 1 means small images are never enlarged; a 20×20 image
                    // has a fit scale of 2 but is still drawn at 20×20.
                    scale = Math.min(scale, 1);
                    int finalw = java.lang.Math.round(width * scale);
                    int finalh = java.lang.Math.round(height * scale);
                    // Centres the image: for the 40×10 case, x = round((50 − 40) / 2) = 5 and y =
                    // round(40 / 2) = 20.
                    g.drawImage(eqimg,
                              (int) java.lang.Math.round((WIDTH - finalw) / 2.0),
                              (int) java.lang.Math.round((HEIGHT - finalh) / 2.0),
                              finalw, finalh, this);
                }
                else
                     g.clearRect(0, 0, WIDTH, HEIGHT);
            } else {
                // unknown symbol: draw a crossed-out box
                Color oldcolor = g.getColor();

                g.setColor(Color.red);
                // Four lines form a square inset by INSET from each edge and the last two are its
                // diagonals; the previous colour is restored afterwards.
                g.drawLine(INSET, INSET, WIDTH - INSET, INSET);
                g.drawLine(INSET, HEIGHT - INSET,
                           WIDTH - INSET, HEIGHT - INSET);
                g.drawLine(WIDTH - INSET, HEIGHT - INSET,
                           WIDTH - INSET, INSET);
                g.drawLine(INSET, HEIGHT - INSET, INSET, INSET);
                g.drawLine(INSET, INSET,
                           WIDTH - INSET, HEIGHT - INSET);
                g.drawLine(INSET, HEIGHT - INSET,
                           WIDTH - INSET, INSET);
                g.setColor(oldcolor);

                // Clearing the flag here means only the paint right after a failed lookup or
                // render shows the cross; later repaints fall back to deq.
                dounknown = false;
            }
    	}

    }
}
