/*
 * Drives ViewerControl as an applet inside AppletHost, a frame whose stub records status lines and
 * shown documents. Most tests build a fresh viewer from name/value parameters, paint it into an
 * off-screen image, and then check its MathML output, geometry or pixels. Input is simulated by
 * dispatching AWT mouse events to the applet and by handing key events straight to the equation.
 * The helpers after the tests search component trees, fire Choice selections and build those
 * events.
 */
package welmefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Vector;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import welmefen.app.Controls;
import welmefen.schema.Box;
import welmefen.util.AlertBox;

public class ViewerControlTest {
    /** what the viewer shows when it has no equation to parse: the webtex "error" */
    private static final String ERROR =
        "<math><mrow><mi>e</mi><mi>r</mi><mi>r</mi><mi>o</mi><mi>r</mi></mrow></math>";

    /**
     * Each call builds a new host from alternating name/value pairs, so no parameter carries over
     * between viewers, and start has run init and start before the viewer is returned.
     */
    private static ViewerControl viewer(String... params) throws Exception {
        return (ViewerControl) new AppletHost(params).start(new ViewerControl(), 400, 120);
    }

    /** Paints the applet into an image and counts its dark pixels. */
    private static int darkPixels(ViewerControl vc) {
        BufferedImage img = new BufferedImage(400, 120, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        vc.paint(g);
        int dark = 0;
        // Only the low byte, the blue channel, is tested: a pixel counts as dark when its blue
        // value is under 100, so black glyphs count and a white background does not. Tests that
        // discard the count call this just so the applet has painted before its breaks or box
        // positions are read.
        for (int y = 0; y < 120; y++)
            for (int x = 0; x < 400; x++)
                if ((img.getRGB(x, y) & 0xff) < 100)
                    dark++;
        return dark;
    }

    @Test(timeout = 60000)
    public void showsMathMLAndWebtex() throws Exception {
        // The MathML here and the webtex below describe the same fraction plus sum, so the two
        // parsers can be compared on one layout.
        ViewerControl mathml = viewer("eq", "<math><mfrac><mi>a</mi><mn>2</mn></mfrac><mo>+</mo>"
            + "<munderover><mo>&sum;</mo><mi>i</mi><mi>n</mi></munderover><mi>x</mi></math>");
        // The width and pixel thresholds are loose: they show only that something was laid out and
        // drawn.
        assertTrue(mathml.getPreferredWidth() > 40);
        assertTrue(darkPixels(mathml) > 100);

        ViewerControl webtex = viewer("eq", "\\frac{a}{2}+\\sum_i^n x");
        // Equal preferred heights show that both markups produce the same vertical layout.
        assertEquals(mathml.getPreferredHeight(), webtex.getPreferredHeight());
        assertTrue(darkPixels(webtex) > 100);
    }

    @Test(timeout = 60000)
    public void evaluationBuildRefusesACodeBaseOtherThanAFile() throws Exception {
        // The host is built first so its code base can be replaced with a non-file URL before init
        // reads it.
        AppletHost host = new AppletHost("eq", "x");
        host.codeBase = new URL("http://localhost/");
        final ViewerControl vc = new ViewerControl();
        vc.setStub(host);
        host.frame.add(vc);
        // Running init off the test thread lets this thread find and close the alert; calling init
        // directly would block here until the timeout.
        Thread init = new Thread() {
            public void run() {
                vc.init();
            }
        };
        init.start();
        // init shows a modal alert and returns once it is closed
        Dialog alert = null;
        // Polls every 100 ms over all windows for a showing AlertBox; if none ever appears, the 60
        // second timeout fails the test.
        while (alert == null) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof AlertBox && w.isShowing())
                    alert = (Dialog) w;
        }
        assertEquals("Evaluation not running locally", alert.getTitle());
        // Hiding the alert lets init return, and the join makes the check on vc.eq wait until init
        // has finished.
        alert.setVisible(false);
        init.join();
        // A refused code base leaves the viewer without an equation.
        assertNull(vc.eq);
    }

    @Test(timeout = 60000)
    public void breaksLongLinesBeforeOperators() throws Exception {
        // Twenty-six letters joined by pluses at size 24 are meant to overrun the 400-pixel
        // applet, so the linebreak parameter has something to break.
        ViewerControl vc = viewer("eq", "a+b+c+d+e+f+g+h+i+j+k+l+m+n+o+p+q+r+s+t+u+v+w+x+y+z",
                                  "linebreak", "true", "size", "24");
        darkPixels(vc);
        // More than one entry in breaks shows the line was split.
        assertTrue(vc.eq.breaks.size() > 1);
        // An equation image under 450 pixels wide shows the run was wrapped near the applet's
        // width instead of set on one line.
        assertTrue(vc.eq.getFace().getWidth(null) < 450);
    }

    @Test(timeout = 60000)
    public void parameterFallbacksAndErrors() throws Exception {
        ViewerControl vc = viewer("eq", "x^2", "color", "yellow", "allow_cut", "true");
        // The color parameter sets the background, and with no foreground given the text colour
        // reads back as black.
        assertEquals("yellow", vc.getBackgroundColor());
        assertEquals("black", vc.getForegroundColor());
        // a parser that does not match the markup shows "error"
        vc = viewer("eq", "x^2", "parser", "mathml");
        assertEquals(ERROR, Equations.compact(vc.getMathML()));
        // a parse error shows an error box, without the part parsed before it
        vc = viewer("eq", "<math><mi>a</mi><mfrac><mi>b</mi></math>");
        assertEquals("<math><merror><mtext>error</mtext></merror></math>",
                     vc.getMathML().replaceAll("\\s", ""));
        // The error box is still drawn, so the viewer paints more than a blank area.
        assertTrue(darkPixels(vc) > 10);
        // With no parameters at all the viewer falls back to the same webtex error as a mismatched
        // parser.
        vc = viewer();
        assertEquals(ERROR, Equations.compact(vc.getMathML()));
        // src and macrofile are read from beside the page
        vc = viewer("src", "src/test/resources/eq.mml", "macrofile", "src/test/resources/macros.txt");
        assertTrue(vc.getMathML().indexOf("<mi>e</mi>") > 0);
        // The macro \half has meaning only through the macro file, so an mfrac in the output shows
        // the file's definitions were applied to the eq parameter.
        vc = viewer("eq", "\\half", "macrofile", "src/test/resources/macros.txt");
        assertTrue(vc.getMathML().indexOf("<mfrac>") > 0);
    }

    @Test(timeout = 60000)
    public void scriptInterface() throws Exception {
        ViewerControl vc = viewer("eq", "x");
        // getFormattedMathML takes the markup type first: 2 gives content markup (apply, plus, ci)
        // and 0 gives presentation markup.
        vc.setMathML("<math><mi>a</mi><mo>+</mo><mi>b</mi></math>");
        assertEquals("<math><apply><plus/><ci>a</ci><ci>b</ci></apply></math>",
                     Equations.compact(vc.getFormattedMathML(2, 0, false, "", 0)));
        // With the third argument true, the fourth is used as a namespace prefix on every tag and
        // the namespace is declared on the root.
        assertEquals("<m:math xmlns:m='http://www.w3.org/1998/Math/MathML'><m:mi>a</m:mi><m:mo>+</m:mo>"
                     + "<m:mi>b</m:mi></m:math>",
                     Equations.compact(vc.getFormattedMathML(0, 0, true, "m", 0)));
        // setEquation takes webtex, whose output is wrapped in an mrow.
        vc.setEquation("\\alpha");
        assertEquals("<math><mrow><mi>&alpha;</mi></mrow></math>", Equations.compact(vc.getMathML()));
        // The last argument picks how characters are written: 0 gives the entity name, 1 gives a
        // hexadecimal character reference.
        assertEquals("<math><mrow><mi>&#x03b1;</mi></mrow></math>",
                     Equations.compact(vc.getFormattedMathML(0, 0, false, "", 1)));

        int width = vc.getPreferredWidth();
        // Raising the size from the default to 36 must widen the equation, and the new size reads
        // back from getFontSize.
        vc.setSize(36);
        assertEquals(36, vc.getFontSize());
        assertTrue(vc.getPreferredWidth() > width);
        // The ascent lies inside the height: positive and no greater than it.
        assertTrue(vc.getPreferredAscent() > 0 && vc.getPreferredHeight() >= vc.getPreferredAscent());

        // Colours are read back by name, so the hex value for pure red returns as "red".
        vc.setBackgroundColor("#ff0000");
        assertEquals("red", vc.getBackgroundColor());
        vc.setForegroundColor("navy");
        assertEquals("navy", vc.getForegroundColor());
        vc.refresh();
        assertEquals("3.5", vc.getVersion());
    }

    @Test(timeout = 60000)
    public void firesResizeEventsToScriptListeners() throws Exception {
        // FiresScriptEvents turns on script events, and the id parameter is the name passed to
        // listeners.
        ViewerControl vc = viewer("eq", "x", "FiresScriptEvents", "true", "id", "eq1");
        final Vector ids = new Vector();
        MainListener listener = new MainListener() {
            public void webeqResize(String id) {
                ids.addElement(id);
            }
        };
        // Adding a listener fires a resize at once with the viewer's id, which is why ids already
        // holds eq1.
        vc.addMainListener(listener);
        assertEquals("[eq1]", ids.toString());
        // After removal, adding another listener fires only to the new one, so the count stays at
        // 1.
        vc.removeMainListener(listener);
        vc.addMainListener(new MainListener() {
            public void webeqResize(String id) {
            }
        });
        assertEquals(1, ids.size());
    }

    @Test(timeout = 60000)
    public void domDocument() throws Exception {
        ViewerControl vc = viewer("eq", "<math><mi>x</mi><mo>+</mo><mi>y</mi></math>");
        // The document reflects the current equation: two mi elements for x and y.
        Document doc = vc.getMathMLDocument();
        assertEquals(2, doc.getElementsByTagName("mi").getLength());

        Element math = doc.createElement("math");
        Element mi = doc.createElement("mi");
        mi.setAttribute("mathcolor", "red");
        mi.setNodeValue("z");
        math.appendChild(mi);
        // Replacing the document's root element changes getMathML, so edits to the returned
        // document reach the viewer.
        doc.replaceChild(math, doc.getDocumentElement());
        assertEquals("<math><mi mathcolor='red'>z</mi></math>", Equations.compact(vc.getMathML()));
        assertEquals("red", doc.getElementsByTagName("mi").item(0).getAttributes()
                               .getNamedItem("mathcolor").getNodeValue());
    }

    @Test(timeout = 60000)
    public void selectionIsCopiedAsMathML() throws Exception {
        // The selection parameter enables selecting parts of the equation with keys and mouse.
        ViewerControl vc = viewer("eq", "<math><mi>x</mi><mo>=</mo><mn>1</mn></math>", "selection", "true",
                                  "align", "left", "valign", "top");
        darkPixels(vc);
        // Ctrl+A selects the whole equation, which then prints as the full math element.
        key(vc, KeyEvent.VK_A);
        assertEquals("<math><mi>x</mi><mo>=</mo><mn>1</mn></math>",
                     Equations.compact(vc.getFormattedMathMLSelection(0, 0, false, "", 0)));
        // Ctrl+C puts the selection on the system clipboard as MathML text.
        key(vc, KeyEvent.VK_C);
        Object copied = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertEquals("<math><mi>x</mi><mo>=</mo><mn>1</mn></math>", Equations.compact((String) copied));

        // dragging within the first box selects it alone
        vc.refresh();
        // absleft and abstop are the box's position in the applet's coordinates, which the mouse
        // helper uses.
        Box x = (Box) vc.eq.getElementsByTagName("mi").item(0);
        // Pressing one pixel inside the top-left corner and dragging to one pixel inside the
        // bottom-right keeps both points within the box.
        mouse(vc, MouseEvent.MOUSE_PRESSED, 0, x.absleft + 1, x.abstop + 1);
        mouse(vc, MouseEvent.MOUSE_DRAGGED, 0, x.absleft + x.getWidth() - 1, x.abstop + x.getHeight() - 1);
        assertEquals("<mi>x</mi>", Equations.compact(vc.getFormattedMathMLSelection(0, 0, false, "", 0)));
    }

    @Test(timeout = 60000)
    public void actions() throws Exception {
        // One maction of each type (toggle, statusline, link) in a single equation, each found
        // below by its order in the document.
        AppletHost host = new AppletHost("align", "left", "valign", "top", "eq",
            "<math><maction actiontype='toggle' selection='1'><mi>a</mi><mi>b</mi></maction><mo>+</mo>"
            + "<maction actiontype='statusline'><mi>s</mi><mtext>the s</mtext></maction><mo>+</mo>"
            + "<maction actiontype='link' dsi:href='page.html'><mi>l</mi></maction></math>");
        ViewerControl vc = (ViewerControl) host.start(new ViewerControl(), 400, 120);
        darkPixels(vc);
        NodeList actions = vc.eq.getElementsByTagName("maction");

        Box toggle = (Box) actions.item(0);
        // Each click on the toggle advances its selection: 1 becomes 2, and with two children a
        // second click wraps back to 1.
        mouse(vc, MouseEvent.MOUSE_CLICKED, 0, toggle.absleft + 1, toggle.abstop + 1);
        assertEquals("2", toggle.getAttribute("selection"));
        mouse(vc, MouseEvent.MOUSE_CLICKED, 0, toggle.absleft + 1, toggle.abstop + 1);
        assertEquals("1", toggle.getAttribute("selection"));

        Box status = (Box) actions.item(1);
        // Moving over a statusline action sends its second child's text to the host's showStatus.
        mouse(vc, MouseEvent.MOUSE_MOVED, 0, status.absleft + 1, status.abstop + 1);
        assertEquals("the s", host.status);

        Box link = (Box) actions.item(2);
        // A link click resolves the href against the code base and passes the result to
        // showDocument.
        mouse(vc, MouseEvent.MOUSE_CLICKED, 0, link.absleft + 1, link.abstop + 1);
        assertEquals(new URL(host.codeBase, "page.html"), host.documents.lastElement());
    }

    @Test(timeout = 60000)
    public void pointSizeControls() throws Exception {
        // Two viewers with controls enabled, both at size 18, show whether a size change reaches
        // only one or all of them.
        ViewerControl one = viewer("eq", "x", "controls", "true", "size", "18");
        ViewerControl two = viewer("eq", "y", "controls", "true", "size", "18");
        // A press with the third mouse button opens the point-size controls.
        mouse(one, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, 10, 10);
        Controls controls = one.eq.controls;
        assertTrue(controls.isVisible());

        Choice size = (Choice) find(controls, Choice.class);
        Checkbox all = (Checkbox) find(controls, Checkbox.class);
        // With the checkbox clear, choosing 36 changes only the viewer whose controls were used.
        choose(size, "36");
        assertEquals(36, one.getFontSize());
        assertEquals(18, two.getFontSize());
        // With the checkbox set, the next choice applies to every viewer, so both become 24.
        all.setState(true);
        choose(size, "24");
        assertEquals(24, one.getFontSize());
        assertEquals(24, two.getFontSize());

        // setAllSizes reaches the other viewer as well.
        one.setAllSizes(30);
        assertEquals(30, two.getFontSize());
        controls.setVisible(false);
    }

    /**
     * Searches depth first for the first component of the given type, returning null when the tree
     * has none.
     */
    private static Component find(Container c, Class type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return child;
            if (child instanceof Container && find((Container) child, type) != null)
                return find((Container) child, type);
        }
        return null;
    }

    /**
     * Choice.select alone does not notify item listeners, so the ItemEvent is dispatched by hand
     * for the controls to react.
     */
    private static void choose(Choice choice, String item) {
        choice.select(item);
        choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
    }

    /**
     * Ctrl is held in every event built here, so VK_A and VK_C act as select-all and copy.
     */
    private static void key(ViewerControl vc, int code) {
        // the applet passes its key events to the equation, whichever component has the focus
        vc.eq.keyPressed(new KeyEvent(vc, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, code,
                                      KeyEvent.CHAR_UNDEFINED));
    }

    /**
     * Dispatches a single-click event at applet coordinates, not a popup trigger; the button is
     * given only through the modifiers.
     */
    private static void mouse(ViewerControl vc, int id, int modifiers, int x, int y) {
        vc.dispatchEvent(new MouseEvent(vc, id, 0, modifiers, x, y, 1, false));
    }
}
