/*
 * Checks ViewerPanel inside a real window: a source file and macro file set before display are
 * read when it is shown, and setters called afterwards change the laid-out equation. Outputs are
 * compared as compacted MathML.
 */
package welmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import welmefen.Equations;

public class ViewerPanelTest {
    /** Shows the panel in a window and waits for its first paint, which lays the equation out. */
    private static ViewerPanel show(ViewerPanel viewer) throws Exception {
        Frame frame = new Frame();
        frame.add(viewer);
        frame.setSize(400, 200);
        frame.setVisible(true);
        // isInitialized is polled every 20 ms; the test timeout ends the wait if the panel never
        // paints.
        while (!viewer.isInitialized)
            Thread.sleep(20);
        return viewer;
    }

    private static File file(String text) throws Exception {
        File f = File.createTempFile("viewer", ".txt");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    @Test(timeout = 60000)
    public void showsTheSourceFileAndMacroFileSetBeforeItIsShown() throws Exception {
        ViewerPanel viewer = new ViewerPanel();
        viewer.setSourceFile(file("\\half x").getPath());
        // Setting the macro file after the source file still expands \half, so the order of the
        // two setters does not matter before the panel is shown.
        viewer.setMacroFile(file("\\define{\\half}{\\frac{1}{2}}").getPath());
        show(viewer);
        assertEquals("<math><mrow><mfrac><mrow><mn>1</mn></mrow><mrow><mn>2</mn></mrow></mfrac><mi>x</mi></mrow></math>",
                     Equations.compact(viewer.getMathML()));
    }

    @Test(timeout = 60000)
    public void settersAfterItIsShownChangeTheEquation() throws Exception {
        ViewerPanel viewer = show(new ViewerPanel());
        viewer.setMathML("<math><mi>a</mi><mo>+</mo><mi>b</mi></math>");
        int width = viewer.getPreferredWidth();
        viewer.setPointsize(36);
        assertTrue(viewer.getPreferredWidth() > width);
        // Macros from setMacros apply to later setMathML calls, which here take webtex; the
        // superscript prints as msubsup with an empty subscript row.
        viewer.setMacros("\\define{\\two}{2}");
        viewer.setMathML("\\two^x");
        assertEquals("<math><mrow><msubsup><mn>2</mn><mrow></mrow><mi>x</mi></msubsup></mrow></math>",
                     Equations.compact(viewer.getMathML()));
    }
}
