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
}
