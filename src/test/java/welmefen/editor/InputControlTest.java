/*
 * Tests the embeddable input control hosted by AppletHost: setting and reading markup in several
 * escapings, typing and key handling, template commands, clipboard and table paste, the syntax
 * check, sizing and images, and the help, palette and toolbar. Each test starts a control with
 * name/value parameters, reaches its EditorPanel through the control's document, and sends key
 * presses or command ids straight to the panel. Results are read back as compacted packed markup,
 * as the selection, from the host's status and documents, or from the windows that are showing.
 */
package welmefen.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Enumeration;

import javax.imageio.ImageIO;

import org.junit.Test;

import welmefen.AppletHost;
import welmefen.Equations;
import welmefen.app.EEquation;
import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDDictionary;
import welmefen.schema.Box;

public class InputControlTest {
    private static InputControl editor(String... params) throws Exception {
        // Parameters are passed as name, value pairs, such as "eq" with the markup or "size" with
        // "12"; the control is started at 760 by 320.
        return (InputControl) new AppletHost(params).start(new InputControl(), 760, 320);
    }

    private static EditorPanel panel(InputControl ic) {
        // Casts the control's document to EEquation to reach the panel; all key presses and
        // commands in these tests go to that panel directly.
        return ((EEquation) ic.getMathMLDocument()).getHandler().getEditorPanel();
    }

    /** Types as the keyboard does: each character is a key press with its key code. */
    static void type(EditorPanel p, String s) {
        for (char c : s.toCharArray()) {
            // Shift is set for uppercase letters and for + ^ _ ( ) ! *; every other character goes
            // unshifted. For example '^' is sent as its extended key code with shift true.
            boolean shift = Character.isUpperCase(c) || "+^_()!*".indexOf(c) >= 0;
            p.processKeyPress(KeyEvent.getExtendedKeyCodeForChar(c), c, shift, false, false, false);
        }
    }

    static void key(EditorPanel p, int code, boolean shift, boolean ctrl) {
        // Sends no character, so only the code and the shift and ctrl flags matter; the two
        // remaining flags stay false.
        p.processKeyPress(code, KeyEvent.CHAR_UNDEFINED, shift, false, ctrl, false);
    }

    private static String mathml(InputControl ic) {
        // Unlike the tests that strip mrow tags after this call, the result keeps them, so some
        // expectations below spell out every mrow.
        return Equations.compact(ic.getPackedMathML());
    }

    @Test(timeout = 60000)
    public void setsAndGetsMarkup() throws Exception {
        InputControl ic = editor("eq", "<math><mi>x</mi><mo>+</mo><mn>1</mn></math>");
        assertEquals("<math><mi>x</mi><mo>+</mo><mn>1</mn></math>", mathml(ic));
        // The content form of x + 1 is an apply of plus to the identifier x and the number 1.
        assertEquals("<math><apply><plus/><ci>x</ci><cn>1</cn></apply></math>",
                     Equations.compact(ic.getContentMathML()));
        // The escaped form is the percent-encoded presentation markup; mrow tags are removed in
        // their encoded form before the comparison.
        assertEquals("%3Cmath%3E%3Cmi%3Ex%3C/mi%3E%3Cmo%3E%2B%3C/mo%3E%3Cmn%3E1%3C/mn%3E%3C/math%3E",
                     ic.getEscapedMathML().replaceAll("%3Cmrow%3E|%3C/mrow%3E", ""));
        ic.setMathML("<math><mi>&alpha;</mi></math>");
        // Double escaping turns the & of the entity into &amp; while the tags stay as they are.
        assertEquals("<math><mi>&amp;alpha;</mi></math>",
                     Equations.compact(ic.getDoubleEscapedMathML()));
        assertFalse(ic.isEmpty());
        ic.clearEquation();
        assertTrue(ic.isEmpty());
        ic.setMathML("<math><mi>a</mi></math>");
        // End puts the cursor after a, so the inserted + b follows it, and the three items end up
        // in one mrow.
        key(panel(ic), KeyEvent.VK_END, false, false);
        ic.insertMathMLAtCursor("<math><mo>+</mo><mi>b</mi></math>");
        assertEquals("<math><mrow><mi>a</mi><mo>+</mo><mi>b</mi></mrow></math>", mathml(ic));
    }

    @Test(timeout = 60000)
    public void typing() throws Exception {
        InputControl ic = editor();
        EditorPanel p = panel(ic);
        type(p, "x^2");
        // After x^2 the cursor sits in the superscript; Right leaves it, so + starts a new item on
        // the base row. The same happens after y_1.
        key(p, KeyEvent.VK_RIGHT, false, false);
        type(p, "+y_1");
        key(p, KeyEvent.VK_RIGHT, false, false);
        type(p, "=3.5");
        assertEquals("<math><mrow><msup><mrow><mi>x</mi></mrow><mrow><mn>2</mn></mrow></msup><mo>+</mo>"
            + "<msub><mrow><mi>y</mi></mrow><mrow><mn>1</mn></mrow></msub><mo>=</mo><mn>3.5</mn></mrow></math>",
            mathml(ic));
    }

    @Test(timeout = 60000)
    public void templatesTabAndUndo() throws Exception {
        InputControl ic = editor();
        EditorPanel p = panel(ic);
        // The expected markup shows that command 7 yields an mfrac whose first slot takes the a
        // typed next; Tab moves the cursor to the second slot for b.
        p.processCommandID(7);
        type(p, "a");
        key(p, KeyEvent.VK_TAB, false, false);
        type(p, "b");
        assertEquals("<math><mrow><mfrac><mrow><mi>a</mi></mrow><mrow><mi>b</mi></mrow></mfrac></mrow></math>",
                     mathml(ic));
        // Ctrl+Z undoes only the typing of b, leaving its slot as an empty template.
        key(p, KeyEvent.VK_Z, false, true);
        assertEquals("<math><mrow><mfrac><mrow><mi>a</mi></mrow><mrow><template></template></mrow></mfrac>"
                     + "</mrow></math>", mathml(ic));
    }

    @Test(timeout = 60000)
    public void spacebarAndEnter() throws Exception {
        InputControl ic = editor();
        EditorPanel p = panel(ic);
        // A space between two identifiers becomes an invisible-times operator, and a space after +
        // becomes a thin-space mtext.
        type(p, "a b+ c");
        // Enter is sent with a newline character and shows up as a newline mtext before d.
        p.processKeyPress(KeyEvent.VK_ENTER, '\n', false, false, false, false);
        type(p, "d");
        assertEquals("<math><mi>a</mi><mo>&InvisibleTimes;</mo><mi>b</mi><mo>+</mo><mtext>&ThinSpace;</mtext>"
            + "<mi>c</mi><mtext>&NewLine;</mtext><mi>d</mi></math>", mathml(ic).replaceAll("</?mrow>", ""));
    }

    @Test(timeout = 120000)
    public void everyTemplateCommandInsertsMathMLTheParserReads() throws Exception {
        InputControl ic = editor();
        EditorPanel p = panel(ic);
        for (Enumeration e = CommandIDDictionary.CommandIDTable.keys(); e.hasMoreElements();) {
            String label = (String) e.nextElement();
            int id = CommandIDDictionary.getCommandID(label);
            // Only ids below 91 and id 208 run, each on a freshly cleared equation;
            // Equations.mathml re-parses the result, so a command that writes unreadable markup
            // fails the test by exception.
            if (id < 91 || id == 208) {
                ic.clearEquation();
                p.processCommandID(id);
                Equations.mathml(ic.getPackedMathML());
            }
        }
        ic.clearEquation();
        p.processCommandID(45);
        // Command 45 on an empty equation must leave exactly four template elements in the
        // document.
        assertEquals(4, ic.getMathMLDocument().getElementsByTagName("template").getLength());
    }

    @Test(timeout = 60000)
    public void navigationAndShiftSelection() throws Exception {
        InputControl ic = editor("eq", "<math><mi>a</mi><mo>+</mo><mi>b</mi></math>");
        EditorPanel p = panel(ic);
        key(p, KeyEvent.VK_HOME, false, false);
        // Home then c joins c to the front of a, giving ca; End then d gives bd.
        type(p, "c");
        key(p, KeyEvent.VK_END, false, false);
        type(p, "d");
        assertEquals("<math><mi>ca</mi><mo>+</mo><mi>bd</mi></math>", mathml(ic).replaceAll("</?mrow>", ""));
        // Two shift-Left presses from the end extend the selection first over bd and then over +,
        // in document order.
        key(p, KeyEvent.VK_LEFT, true, false);
        key(p, KeyEvent.VK_LEFT, true, false);
        assertEquals("<mo>+</mo><mi>bd</mi>", Equations.compact(ic.getSelection()));
    }

    @Test(timeout = 60000)
    public void selectAll() throws Exception {
        InputControl ic = editor("eq", "<math><mi>x</mi><mo>=</mo><mn>1</mn></math>");
        key(panel(ic), KeyEvent.VK_A, false, true);
        // Ctrl+A selects the whole equation, so the selection comes back with its math root.
        assertEquals("<math><mi>x</mi><mo>=</mo><mn>1</mn></math>", Equations.compact(ic.getSelection()));
    }

    @Test(timeout = 60000)
    public void clipboardAndTables() throws Exception {
        InputControl ic = editor("eq", "<math><mi>x</mi><mo>+</mo><mn>1</mn></math>");
        EditorPanel p = panel(ic);
        key(p, KeyEvent.VK_A, false, true);
        key(p, KeyEvent.VK_C, false, true);
        // Ctrl+A then Ctrl+C put the markup on the system clipboard as a string; the check looks
        // only for the three items, whatever wraps them.
        Object copied = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertTrue(Equations.compact((String) copied).indexOf("<mi>x</mi><mo>+</mo><mn>1</mn>") >= 0);
        key(p, KeyEvent.VK_END, false, false);
        // End then Ctrl+V appends a second copy of x + 1.
        key(p, KeyEvent.VK_V, false, true);
        assertEquals("<math><mi>x</mi><mo>+</mo><mn>1</mn><mi>x</mi><mo>+</mo><mn>1</mn></math>",
                     mathml(ic).replaceAll("</?mrow>", ""));
        // an edit of the pasted copy leaves the clipboard as it was copied
        type(p, "2");
        // The 2 typed into the pasted 1 gives 12, yet this paste adds x + 1 again, unchanged.
        key(p, KeyEvent.VK_V, false, true);
        assertEquals("<math><mi>x</mi><mo>+</mo><mn>1</mn><mi>x</mi><mo>+</mo><mn>12</mn><mi>x</mi><mo>+</mo><mn>1</mn>"
                     + "</math>", mathml(ic).replaceAll("</?mrow>", ""));
        key(p, KeyEvent.VK_A, false, true);
        // Ctrl+A then Ctrl+X cut the whole equation, leaving it empty.
        key(p, KeyEvent.VK_X, false, true);
        assertTrue(ic.isEmpty());

        // a one-column table pasted into a two-row table adds a column at the cursor
        ic.setMathML("<math><mtable><mtr><mtd><mn>1</mn></mtd></mtr><mtr><mtd><mn>2</mn></mtd></mtr></mtable>"
            + "<mtable><mtr><mtd><mi>a</mi></mtd><mtd><mi>b</mi></mtd></mtr>"
            + "<mtr><mtd><mi>c</mi></mtd><mtd><mi>d</mi></mtd></mtr></mtable></math>");
        EEquation eq = (EEquation) ic.getMathMLDocument();
        // Selects the first table, the one-column table of 1 and 2, and copies it through the
        // panel's own methods rather than through keys.
        p.highlight((Box) eq.getElementsByTagName("mtable").item(0));
        p.eqCopy();
        // a click in the cell of b clears the selection and puts the cursor there
        eq.root.clearSelection();
        // mi item 1 is b, since a is item 0 in document order.
        eq.getECursor().setBox((Box) eq.getElementsByTagName("mi").item(1));
        p.eqPaste();
        // The regex drops everything up to the end of the first table and the closing math tag, so
        // only the second table is compared, now with 1 and 2 in a new middle column.
        assertEquals("<mtable><mtr><mtd><mi>a</mi></mtd><mtd><mn>1</mn></mtd><mtd><mi>b</mi></mtd></mtr>"
            + "<mtr><mtd><mi>c</mi></mtd><mtd><mn>2</mn></mtd><mtd><mi>d</mi></mtd></mtr></mtable>",
            mathml(ic).replaceAll("</?mrow>", "").replaceAll("^.*</mtable><mtable>", "<mtable>")
                      .replace("</math>", ""));
    }

    @Test(timeout = 60000)
    public void checksSyntax() throws Exception {
        AppletHost host = new AppletHost("eq", "<math><mi>x</mi><mo>+</mo><mn>1</mn></math>");
        InputControl ic = (InputControl) host.start(new InputControl(), 760, 320);
        // Command 98 writes its verdict to host.status; on x + 1 it reads Syntax OK.
        panel(ic).processCommandID(98);
        assertEquals("Syntax OK", host.status);
        panel(ic).processCommandID(98);

        ic.setMathML("<math><mi>x</mi><mo>+</mo></math>");
        panel(ic).processCommandID(98);
        // On x followed by a bare +, the status names the missing right operand, and at least one
        // box in the tree is set to blink.
        assertEquals("infix operator seems to be missing its right operand", host.status);
        assertTrue(blinking((Box) ic.getMathMLDocument().getDocumentElement()));
    }

    @Test(timeout = 60000)
    public void sizesAppearanceAndImages() throws Exception {
        AppletHost host = new AppletHost("eq", "<math><mfrac><mi>a</mi><mi>b</mi></mfrac></math>", "size", "24",
                                         "foreground", "blue", "background", "yellow", "displaystyle", "true",
                                         "autoitalics", "false");
        File folder = new File(System.getProperty("java.io.tmpdir"), "inputcontrol");
        folder.mkdirs();
        // The code base is set before start and points at a temporary folder.
        host.codeBase = folder.toURI().toURL();
        InputControl ic = (InputControl) host.start(new InputControl(), 760, 320);
        EditorPanel p = panel(ic);
        // Size 24 must give a larger point size than a second control started with size 12.
        assertTrue(ic.getPointSize() > editor("size", "12").getPointSize());
        assertEquals("blue", ic.getForegroundColor());
        assertEquals("yellow", ic.getBackgroundColor());
        assertTrue(ic.getDisplayStyle());
        assertFalse(ic.getAutoItalics());
        type(p, "x");
        // With autoitalics false, the typed x carries mathvariant normal; the index must be above
        // 0 because the tag follows the opening of the markup.
        assertTrue(mathml(ic).indexOf("<mi mathvariant='normal'>x</mi>") > 0);

        int height = ic.getPreferredHeight();
        // Asking for the height at size 48 must not change the control itself, as the following
        // equality checks.
        assertTrue(ic.getPreferredHeightAt("48") > height);
        assertEquals(height, ic.getPreferredHeight());
        assertTrue(ic.getPreferredWidthAt("48") > ic.getPreferredWidth());
        assertTrue(ic.getAppletHeightAt("48") > ic.getAppletHeight());
        // Command 96 raises the preferred height above its starting value, and two runs of command
        // 97 then bring it below that value.
        p.processCommandID(96);
        assertTrue(ic.getPreferredHeight() > height);
        p.processCommandID(97);
        p.processCommandID(97);
        assertTrue(ic.getPreferredHeight() < height);

        Image img = ic.getEquationImage();
        assertTrue(img.getWidth(null) > 10);
        File jpeg = new File(folder, "equation.jpg");
        // The old file is deleted first so that a stale image cannot pass the width check.
        jpeg.delete();
        ic.createEquationImage(jpeg.getPath());
        assertEquals(img.getWidth(null), ImageIO.read(jpeg).getWidth());
    }

    @Test(timeout = 60000)
    public void helpPaletteAndToolbar() throws Exception {
        AppletHost host = new AppletHost();
        InputControl ic = (InputControl) host.start(new InputControl(), 760, 320);
        EditorPanel p = panel(ic);
        // With no help address set, command 99 shows a SimpleHelpFrame; once setHelpURL is called,
        // the same command hands the address to the host, where it is the last document.
        p.processCommandID(99);
        assertTrue(showing(SimpleHelpFrame.class));
        p.setHelpURL("http://localhost/help.html");
        p.processCommandID(99);
        assertEquals(new URL("http://localhost/help.html"), host.documents.lastElement());

        p.processCommandID(65);
        // Command 65 shows the symbol palette dialog.
        assertTrue(showing(SymbolPaletteDialog.class));

        int standard = p.getPreferredToolbarWidth();
        // The standard toolbar is wider than 600, and the #basic one is narrower; rebuildToolbar
        // with the name just set returns false.
        assertTrue(standard > 600);
        p.setToolbarNameAndConfig("#basic", null);
        assertTrue(p.getPreferredToolbarWidth() < standard);
        assertFalse(p.rebuildToolbar("#basic", null));
        File custom = File.createTempFile("toolbar", ".txt");
        FileWriter w = new FileWriter(custom);
        w.write("<tb><btn>FRAC</btn><btn>SQRT</btn></tb>");
        w.close();
        p.setToolbarNameAndConfig("custom", custom.getPath());
        // A toolbar read from a file listing two buttons has a fixed width that this assertion
        // pins.
        assertEquals(82, p.getPreferredToolbarWidth());
        p.setToolbarEnabled(false);
        assertFalse(p.isToolbarEnabled());
    }

    /** Whether a box of the tree blinks to show where a syntax error is. */
    private static boolean blinking(Box b) {
        // Searches the box tree depth first and returns true at the first box whose syntax info
        // has blink set; a box with no syntax info is passed over but its children are still
        // searched.
        if (b.getSyntaxInfo() != null && b.getSyntaxInfo().blink)
            return true;
        for (int i = 0; i < b.getNumChildren(); i++)
            if (blinking(b.getChild(i)))
                return true;
        return false;
    }

    private static boolean showing(Class type) {
        // Hides the first showing window of the type among all of the application's windows, so a
        // later check cannot find that same window again; returns false when none is showing.
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing()) {
                w.setVisible(false);
                return true;
            }
        return false;
    }
}
