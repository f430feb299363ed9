package welmefen.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

import welmefen.AppletHost;
import welmefen.Equations;
import welmefen.app.EEquation;
import welmefen.app.EditorPanel;

public class InputControlTest {
    private static InputControl editor(String... params) throws Exception {
        return (InputControl) new AppletHost(params).start(new InputControl(), 760, 320);
    }

    private static EditorPanel panel(InputControl ic) {
        return ((EEquation) ic.getMathMLDocument()).getHandler().getEditorPanel();
    }

    /** Types as the keyboard does: each character is a key press with its key code. */
    static void type(EditorPanel p, String s) {
        for (char c : s.toCharArray()) {
            boolean shift = Character.isUpperCase(c) || "+^_()!*".indexOf(c) >= 0;
            p.processKeyPress(KeyEvent.getExtendedKeyCodeForChar(c), c, shift, false, false, false);
        }
    }

    static void key(EditorPanel p, int code, boolean shift, boolean ctrl) {
        p.processKeyPress(code, KeyEvent.CHAR_UNDEFINED, shift, false, ctrl, false);
    }

    private static String mathml(InputControl ic) {
        return Equations.compact(ic.getPackedMathML());
    }

    @Test(timeout = 60000)
    public void setsAndGetsMarkup() throws Exception {
        InputControl ic = editor("eq", "<math><mi>x</mi><mo>+</mo><mn>1</mn></math>");
        assertEquals("<math><mi>x</mi><mo>+</mo><mn>1</mn></math>", mathml(ic));
        assertEquals("<math><apply><plus/><ci>x</ci><cn>1</cn></apply></math>",
                     Equations.compact(ic.getContentMathML()));
        assertEquals("%3Cmath%3E%3Cmi%3Ex%3C/mi%3E%3Cmo%3E%2B%3C/mo%3E%3Cmn%3E1%3C/mn%3E%3C/math%3E",
                     ic.getEscapedMathML().replaceAll("%3Cmrow%3E|%3C/mrow%3E", ""));
        ic.setMathML("<math><mi>&alpha;</mi></math>");
        assertEquals("<math><mi>&amp;alpha;</mi></math>",
                     Equations.compact(ic.getDoubleEscapedMathML()));
        assertFalse(ic.isEmpty());
        ic.clearEquation();
        assertTrue(ic.isEmpty());
        ic.setMathML("<math><mi>a</mi></math>");
        key(panel(ic), KeyEvent.VK_END, false, false);
        ic.insertMathMLAtCursor("<math><mo>+</mo><mi>b</mi></math>");
        assertEquals("<math><mrow><mi>a</mi><mo>+</mo><mi>b</mi></mrow></math>", mathml(ic));
    }

    @Test(timeout = 60000)
    public void typing() throws Exception {
        InputControl ic = editor();
        EditorPanel p = panel(ic);
        type(p, "x^2");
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
        p.processCommandID(7);
        type(p, "a");
        key(p, KeyEvent.VK_TAB, false, false);
        type(p, "b");
        assertEquals("<math><mrow><mfrac><mrow><mi>a</mi></mrow><mrow><mi>b</mi></mrow></mfrac></mrow></math>",
                     mathml(ic));
        key(p, KeyEvent.VK_Z, false, true);
        assertEquals("<math><mrow><mfrac><mrow><mi>a</mi></mrow><mrow><template></template></mrow></mfrac>"
                     + "</mrow></math>", mathml(ic));
    }

    @Test(timeout = 60000)
    public void selectAll() throws Exception {
        InputControl ic = editor("eq", "<math><mi>x</mi><mo>=</mo><mn>1</mn></math>");
        key(panel(ic), KeyEvent.VK_A, false, true);
        assertEquals("<math><mi>x</mi><mo>=</mo><mn>1</mn></math>", Equations.compact(ic.getSelection()));
    }
}
