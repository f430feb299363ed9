package welmefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.net.URL;

import org.junit.Test;

import welmefen.util.AlertBox;

public class ViewerControlTest {
    /** what the viewer shows when it has no equation to parse: the webtex "error" */
    private static final String ERROR =
        "<math><mrow><mi>e</mi><mi>r</mi><mi>r</mi><mi>o</mi><mi>r</mi></mrow></math>";

    private static ViewerControl viewer(String... params) throws Exception {
        return (ViewerControl) new AppletHost(params).start(new ViewerControl(), 400, 120);
    }

    /** Paints the applet into an image and counts its dark pixels. */
    private static int darkPixels(ViewerControl vc) {
        BufferedImage img = new BufferedImage(400, 120, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        vc.paint(g);
        int dark = 0;
        for (int y = 0; y < 120; y++)
            for (int x = 0; x < 400; x++)
                if ((img.getRGB(x, y) & 0xff) < 100)
                    dark++;
        return dark;
    }

    @Test(timeout = 60000)
    public void showsMathMLAndWebtex() throws Exception {
        ViewerControl mathml = viewer("eq", "<math><mfrac><mi>a</mi><mn>2</mn></mfrac><mo>+</mo>"
            + "<munderover><mo>&sum;</mo><mi>i</mi><mi>n</mi></munderover><mi>x</mi></math>");
        assertTrue(mathml.getPreferredWidth() > 40);
        assertTrue(darkPixels(mathml) > 100);

        ViewerControl webtex = viewer("eq", "\\frac{a}{2}+\\sum_i^n x");
        assertEquals(mathml.getPreferredHeight(), webtex.getPreferredHeight());
        assertTrue(darkPixels(webtex) > 100);
    }

    @Test(timeout = 60000)
    public void evaluationBuildRefusesACodeBaseOtherThanAFile() throws Exception {
        AppletHost host = new AppletHost("eq", "x");
        host.codeBase = new URL("http://localhost/");
        final ViewerControl vc = new ViewerControl();
        vc.setStub(host);
        host.frame.add(vc);
        Thread init = new Thread() {
            public void run() {
                vc.init();
            }
        };
        init.start();
        // init shows a modal alert and returns once it is closed
        Dialog alert = null;
        while (alert == null) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof AlertBox && w.isShowing())
                    alert = (Dialog) w;
        }
        assertEquals("Evaluation not running locally", alert.getTitle());
        alert.setVisible(false);
        init.join();
        assertNull(vc.eq);
    }

    @Test(timeout = 60000)
    public void breaksLongLinesBeforeOperators() throws Exception {
        ViewerControl vc = viewer("eq", "a+b+c+d+e+f+g+h+i+j+k+l+m+n+o+p+q+r+s+t+u+v+w+x+y+z",
                                  "linebreak", "true", "size", "24");
        darkPixels(vc);
        assertTrue(vc.eq.breaks.size() > 1);
        assertTrue(vc.eq.getFace().getWidth(null) < 450);
    }

    @Test(timeout = 60000)
    public void parameterFallbacksAndErrors() throws Exception {
        ViewerControl vc = viewer("eq", "x^2", "color", "yellow", "allow_cut", "true");
        assertEquals("yellow", vc.getBackgroundColor());
        assertEquals("black", vc.getForegroundColor());
        // a parser that does not match the markup shows "error"
        vc = viewer("eq", "x^2", "parser", "mathml");
        assertEquals(ERROR, Equations.compact(vc.getMathML()));
        // a parse error shows an error box, without the part parsed before it
        vc = viewer("eq", "<math><mi>a</mi><mfrac><mi>b</mi></math>");
        assertEquals("<math><merror><mtext>error</mtext></merror></math>",
                     vc.getMathML().replaceAll("\\s", ""));
        assertTrue(darkPixels(vc) > 10);
        vc = viewer();
        assertEquals(ERROR, Equations.compact(vc.getMathML()));
        // src and macrofile are read from beside the page
        vc = viewer("src", "src/test/resources/eq.mml", "macrofile", "src/test/resources/macros.txt");
        assertTrue(vc.getMathML().indexOf("<mi>e</mi>") > 0);
        vc = viewer("eq", "\\half", "macrofile", "src/test/resources/macros.txt");
        assertTrue(vc.getMathML().indexOf("<mfrac>") > 0);
    }

    @Test(timeout = 60000)
    public void scriptInterface() throws Exception {
        ViewerControl vc = viewer("eq", "x");
        vc.setMathML("<math><mi>a</mi><mo>+</mo><mi>b</mi></math>");
        assertEquals("<math><apply><plus/><ci>a</ci><ci>b</ci></apply></math>",
                     Equations.compact(vc.getFormattedMathML(2, 0, false, "", 0)));
        assertEquals("<m:math xmlns:m='http://www.w3.org/1998/Math/MathML'><m:mi>a</m:mi><m:mo>+</m:mo>"
                     + "<m:mi>b</m:mi></m:math>",
                     Equations.compact(vc.getFormattedMathML(0, 0, true, "m", 0)));
        vc.setEquation("\\alpha");
        assertEquals("<math><mrow><mi>&alpha;</mi></mrow></math>", Equations.compact(vc.getMathML()));
        assertEquals("<math><mrow><mi>&#x03b1;</mi></mrow></math>",
                     Equations.compact(vc.getFormattedMathML(0, 0, false, "", 1)));

        int width = vc.getPreferredWidth();
        vc.setSize(36);
        assertEquals(36, vc.getFontSize());
        assertTrue(vc.getPreferredWidth() > width);
        assertTrue(vc.getPreferredAscent() > 0 && vc.getPreferredHeight() >= vc.getPreferredAscent());

        vc.setBackgroundColor("#ff0000");
        assertEquals("red", vc.getBackgroundColor());
        vc.setForegroundColor("navy");
        assertEquals("navy", vc.getForegroundColor());
        vc.refresh();
        assertEquals("3.5", vc.getVersion());
    }
}
