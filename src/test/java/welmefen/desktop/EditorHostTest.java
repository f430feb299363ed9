/*
 * Drives the desktop editor host through its commands the way a user would. Each test builds a
 * visible host holding an equation, runs a command id, finds the dialog it opens among the host's
 * owned windows, fills fields and choices by calling their listeners directly, and presses a
 * labelled button. It then checks the compacted markup, the clipboard text or a host setting. The
 * helpers share the host field: host() sets it and close() disposes it after every test. Commands
 * that may show a modal dialog run on their own thread, so the test thread stays free to poll for
 * the dialog and answer it.
 */
package welmefen.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import welmefen.Equations;
import welmefen.app.EditorPanel;
import welmefen.editor.ConfigToolbar;
import welmefen.util.AlertBox;

/** Each dialog that the editor's host opens, from its command to what its OK gives. */
public class EditorHostTest {
    /**
     * The host under test; close() disposes it after every test, so each test must assign it,
     * either through host() or directly.
     */
    private EditorHost host;

    @After
    public void close() {
        // Runs after each test, so the windows of one test are gone before the next test opens its
        // own.
        host.dispose();
    }

    /**
     * Builds, shows and starts a host, then loads the markup into its panel and records the host
     * in the field that close() disposes.
     */
    private EditorHost host(String mathml) {
        host = new EditorHost();
        host.setVisible(true);
        host.start();
        host.panel.setMathML(mathml);
        return host;
    }

    private static String mathml(EditorHost host) {
        // Strips every opening and closing mrow tag after compacting, so expectations need not
        // spell out grouping rows; for example <math><mrow><mi>a</mi></mrow></math> compares as
        // <math><mi>a</mi></math>.
        return Equations.compact(host.panel.getMathML()).replaceAll("</?mrow>", "");
    }

    /** Selects n items after the first skip ones, as the arrows with and without shift do. */
    private static void select(EditorHost host, int skip, int n) {
        // Home first puts the cursor before the first item, so skip is counted from the start of
        // the equation.
        host.panel.processKeyPress(KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED, false, false, false, false);
        // Right is pressed skip + n times and only the last n presses carry shift; with skip 1 and
        // n 1 the cursor passes the first item and selects the second.
        for (int i = 0; i < skip + n; i++)
            host.panel.processKeyPress(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, i >= skip, false, false, false);
    }

    /** Runs a command on its own thread, as a menu does, and returns the dialog it shows. */
    private static Dialog open(final EditorHost host, final int id) throws Exception {
        // The command may block while its modal dialog is open, so it runs off the test thread,
        // which is left free to find and answer the dialog.
        new Thread() {
            public void run() {
                host.command(id);
            }
        }.start();
        // Polls every 50 ms and returns the first showing dialog owned by the host; the loop has
        // no bound of its own, so the test timeout ends the wait if no dialog ever appears.
        for (;;) {
            for (Window w : host.getOwnedWindows())
                if (w instanceof Dialog && w.isShowing())
                    return (Dialog) w;
            Thread.sleep(50);
        }
    }

    /**
     * Walks the tree depth first and adds visible components of the type in the order
     * getComponents gives them; an index n passed to get() counts in that order. A hidden
     * component is skipped together with everything inside it, so fields on hidden panels never
     * shift the count.
     */
    private static <T extends Component> List<T> all(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (!child.isVisible())
                continue;
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                all((Container) child, type, found);
        }
        return found;
    }

    private static <T extends Component> T get(Container c, Class<T> type, int n) {
        // Throws IndexOutOfBoundsException when fewer than n + 1 visible matches exist.
        return all(c, type, new ArrayList<T>()).get(n);
    }

    /** Clicks the button with the label, or presses Enter in the text field given. */
    private static void fire(Component source, String command) {
        // Any source that is not a Button is cast to TextField, so other components throw
        // ClassCastException. The listeners are called directly on the calling thread rather than
        // through the event queue.
        ActionListener[] listeners = source instanceof Button ? ((Button) source).getActionListeners()
            : ((TextField) source).getActionListeners();
        for (ActionListener l : listeners)
            l.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command));
    }

    private static void press(Container d, String label) {
        // Clicks the first visible button, in tree order, whose label equals the text exactly; the
        // test fails with an AssertionError when no such button exists.
        for (Button b : all(d, Button.class, new ArrayList<Button>()))
            if (b.getLabel().equals(label)) {
                fire(b, label);
                return;
            }
        throw new AssertionError("no button " + label);
    }

    /** Types text into the n-th text field. */
    private static TextField type(Container d, int n, String text) {
        TextField f = get(d, TextField.class, n);
        // Only sets the text and calls no action listener; the dialog sees the value when it reads
        // the field, for example when OK is pressed or fire() sends Enter.
        f.setText(text);
        return f;
    }

    private static void choose(Container d, int n, String item) {
        Choice c = get(d, Choice.class, n);
        // Choice.select posts no item event, so the listeners are called by hand, letting the
        // dialog react as if the user had picked the item.
        c.select(item);
        for (ItemListener l : c.getItemListeners())
            l.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
    }

    /** Opens a properties dialog on the selection, enters a value in its n-th field and is done. */
    private String properties(String mathml, int skip, int id, int field, String value) throws Exception {
        EditorHost host = host(mathml);
        select(host, skip, 1);
        Dialog d = open(host, id);
        // Sends Enter from the field, with the value as the command string, before Done closes the
        // dialog; the new attribute is then read back from the panel.
        fire(type(d, field, value), value);
        press(d, "Done");
        return mathml(host);
    }

    private static String clipboard(EditorHost host) throws Exception {
        // Reads the panel's clipboard as plain text; content that is not a string fails either the
        // flavor lookup or the cast.
        return (String) host.panel.getSystemClipboard().getContents(null).getTransferData(DataFlavor.stringFlavor);
    }

    /** Opens an insert dialog on the equation, types a value in each field in turn and presses OK. */
    private String insert(String mathml, int id, String... values) throws Exception {
        EditorHost host = host(mathml);
        Dialog d = open(host, id);
        // Field i receives values[i], counting visible text fields in tree order.
        for (int i = 0; i < values.length; i++)
            type(d, i, values[i]);
        press(d, "OK");
        return mathml(host);
    }

    @Test(timeout = 60000)
    public void insertTable() throws Exception {
        // With the fields set to "3" and "1", the expected table has three rows of one cell, each
        // cell an empty template, placed before the existing a.
        assertEquals("<math><mtable><mtr><mtd><template></template></mtd></mtr><mtr><mtd><template></template>"
            + "</mtd></mtr><mtr><mtd><template></template></mtd></mtr></mtable><mi>a</mi></math>",
            insert("<math><mi>a</mi></math>", 47, "3", "1"));
    }

    @Test(timeout = 60000)
    public void insertMultiscripts() throws Exception {
        // The expected element holds a base template, one template pair after it, and one pair
        // after mprescripts, all of them empty.
        assertEquals("<math><mmultiscripts><template></template><template></template><template></template>"
            + "<mprescripts/><template></template><template></template></mmultiscripts><mi>a</mi></math>",
            insert("<math><mi>a</mi></math>", 140, "1", "1"));
    }

    @Test(timeout = 60000)
    public void insertSymbol() throws Exception {
        // The name alpha typed into the single field becomes the entity inside an mi of the empty
        // equation.
        assertEquals("<math><mi>&alpha;</mi></math>", insert("<math></math>", 138, "alpha"));
    }

    @Test(timeout = 60000)
    public void fontProperties() throws Exception {
        // skip 0 selects a, and red entered in the second field becomes mathcolor on a alone; the
        // + and b are left untouched.
        assertEquals("<math><mi mathcolor='red'>a</mi><mo>+</mo><mi>b</mi></math>",
                     properties("<math><mi>a</mi><mo>+</mo><mi>b</mi></math>", 0, 132, 1, "red"));
    }

    @Test(timeout = 60000)
    public void operatorProperties() throws Exception {
        // skip 1 passes a and selects the operator, so lspace lands on the mo.
        assertEquals("<math><mi>a</mi><mo lspace='1em'>+</mo><mi>b</mi></math>",
                     properties("<math><mi>a</mi><mo>+</mo><mi>b</mi></math>", 1, 133, 0, "1em"));
    }

    @Test(timeout = 60000)
    public void tableProperties() throws Exception {
        // The table is the first item, so skip 0 selects all of it, and the text in the second
        // field becomes columnalign on mtable.
        assertEquals("<math><mtable columnalign='left right'><mtr><mtd><mi>a</mi></mtd><mtd><mi>b</mi></mtd></mtr>"
                     + "</mtable></math>", properties("<math><mtable><mtr><mtd><mi>a</mi></mtd><mtd><mi>b</mi></mtd>"
                     + "</mtr></mtable></math>", 0, 134, 1, "left right"));
    }

    @Test(timeout = 60000)
    public void layoutProperties() throws Exception {
        // The value in the third field becomes linethickness on the selected mfrac.
        assertEquals("<math><mfrac linethickness='3'><mi>a</mi><mi>b</mi></mfrac></math>",
                     properties("<math><mfrac><mi>a</mi><mi>b</mi></mfrac></math>", 0, 135, 2, "3"));
    }

    @Test(timeout = 60000)
    public void actionProperties() throws Exception {
        // The input uses double quotes while the expected output uses single quotes, which is how
        // the compacted markup prints attributes.
        EditorHost host = host("<math><maction actiontype=\"statusline\"><mi>a</mi><mtext>cue</mtext></maction></math>");
        select(host, 0, 1);
        Dialog d = open(host, 136);
        type(d, 1, "new cue");
        // This dialog is closed with OK rather than Done; the text typed in its second field
        // replaces the text of the mtext child.
        press(d, "OK");
        assertEquals("<math><maction actiontype='statusline'><mi>a</mi><mtext>new cue</mtext></maction></math>",
                     mathml(host));
    }

    @Test(timeout = 60000)
    public void actionTemplates() throws Exception {
        EditorHost host = host("<math></math>");
        // ids and types are parallel arrays; ids[i] must produce types[i], so the arrays must stay
        // the same length and in the same order.
        int[] ids = {202, 203, 204, 213, 214, 215};
        String[] types = {"toggle", "link", "mouseover", "statusline", "highlight", "statusline"};
        for (int i = 0; i < ids.length; i++) {
            // Each pass resets the markup and the selection, so every command acts on the same
            // single selected a rather than on the previous result.
            host.panel.setMathML("<math><mi>a</mi></math>");
            select(host, 0, 1);
            // Runs on the test thread because no dialog is awaited here.
            host.command(ids[i]);
            // The pattern requires actiontype to be the last attribute before '>'; the markup is
            // passed as the failure message so that a mismatch shows what was produced.
            assertTrue(mathml(host), mathml(host).matches("<math><maction[^>]* actiontype='" + types[i] + "'>.*"));
        }
    }

    @Test(timeout = 60000)
    public void appletOptionsAndCopyAsApplet() throws Exception {
        EditorHost host = host("<math><mi>a</mi></math>");
        Dialog d = open(host, 121);
        // The first field takes the point size, which getAppletPtSize(false) then reports as 24
        // and the copy dialog writes as the size param.
        type(d, 0, "24");
        press(d, "OK");
        assertEquals(24, host.getAppletPtSize(false));
        press(open(host, 125), "Copy");
        assertTrue(clipboard(host).contains("<param name=\"size\" value=\"24\">"));
    }

    @Test(timeout = 60000)
    public void mathMLOptionsAndCopyAsMathML() throws Exception {
        EditorHost host = host("<math><mi>a</mi></math>");
        // Checks the third visible checkbox and types mml into the first field; the copied markup
        // must then open with an mml-prefixed root.
        Dialog d = open(host, 124);
        get(d, Checkbox.class, 2).setState(true);
        type(d, 0, "mml");
        press(d, "OK");
        press(open(host, 126), "Copy");
        assertTrue(clipboard(host).startsWith("<mml:math>"));
    }

    @Test(timeout = 60000)
    public void imageOptionsAndCopyAsImage() throws Exception {
        EditorHost host = host("<math><mi>a</mi></math>");
        Dialog d = open(host, 123);
        // The choice picks JPEG, and the path typed in the first field is given without an
        // extension; the image file gets .jpeg appended.
        choose(d, 0, "JPEG");
        type(d, 0, "target/host-image");
        press(d, "OK");
        d = open(host, 139);
        // In the second dialog, the first field sets the width to 40 and the third sets the base
        // address, which is joined to the path in the copied img tag.
        type(d, 0, "40");
        type(d, 2, "http://example.org/");
        press(d, "OK");
        press(open(host, 127), "Copy");
        assertEquals("<img src=\"http://example.org/target/host-image.jpeg\" width=\"40\" alt=\"equation\">",
                     clipboard(host));
        // The image file must exist and be non-empty, not just named in the copied text.
        assertTrue(new java.io.File("target/host-image.jpeg").length() > 0);
    }

    @Test(timeout = 60000)
    public void generalPreferences() throws Exception {
        EditorHost host = host("<math></math>");
        Dialog d = open(host, 137);
        // With basic chosen in the first choice, the toolbar has 12 components; with Space always
        // in the second, a typed space between a and b becomes a thin-space mtext.
        choose(d, 0, "basic");
        choose(d, 1, "Space always");
        press(d, "OK");
        assertEquals(12, get(host.panel, ConfigToolbar.class, 0).getComponentCount());
        host.panel.processKeyPress(KeyEvent.VK_A, 'a', false, false, false, false);
        host.panel.processKeyPress(KeyEvent.VK_SPACE, ' ', false, false, false, false);
        host.panel.processKeyPress(KeyEvent.VK_B, 'b', false, false, false, false);
        assertEquals("<math><mi>a</mi><mtext>&ThinSpace;</mtext><mi>b</mi></math>", mathml(host));
    }

    @Test(timeout = 60000)
    public void clipboardWindow() throws Exception {
        EditorHost host = host("<math><mi>a</mi></math>");
        // Command 209 runs first, with no dialog awaited; the window opened afterwards must then
        // show text starting with an object element.
        host.command(209);
        Dialog d = open(host, 128);
        assertTrue(get(d, TextComponent.class, 0).getText().startsWith("<object id=\"mmlFactory\""));
    }

    /** A panel hosted in a dialog shows a file it cannot read in an alert and loads an empty equation. */
    @Test(timeout = 60000)
    public void unreadableFileInDialog() throws Exception {
        host = new EditorHost();
        // The panel lives in a plain Dialog owned by the host instead of in the host itself, so
        // the alert is looked for among that dialog's owned windows.
        Dialog owner = new Dialog(host);
        final EditorPanel panel = new EditorPanel(EditorPanel.ALL_MODE);
        owner.add(panel.getContentPane((Window) owner));
        owner.setSize(800, 420);
        owner.setVisible(true);
        // Called by hand after the dialog is shown, before any load begins.
        panel.notifyComponentShown();
        // A one-slot array lets the anonymous thread hand back whatever it throws, since it cannot
        // assign a local variable.
        final Throwable[] failure = new Throwable[1];
        Thread load = new Thread() {
            public void run() {
                try {
                    // Runs off the test thread because the alert for the unreadable file may block
                    // the load until it is dismissed.
                    panel.loadEquation("no-such-file.mml");
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        };
        load.start();
        // Disposes every showing AlertBox owned by the dialog until the load thread ends, so the
        // load can go on past the alert.
        while (load.isAlive()) {
            for (Window w : owner.getOwnedWindows())
                if (w instanceof AlertBox && w.isShowing())
                    w.dispose();
            Thread.sleep(50);
        }
        // A null slot means loadEquation threw nothing, even for a missing file, and the panel was
        // left holding an empty equation.
        assertEquals(null, failure[0]);
        assertEquals("<math></math>", Equations.compact(panel.getMathML()).replaceAll("</?mrow>", ""));
    }
}
