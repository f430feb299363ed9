/*
 * Checks round trips through Equations.mathml and Equations.print. Presentation markup must print
 * back as given, unknown attributes and elements must be rejected as parse errors, presentation
 * must convert to content markup, and entities must print either as names or as numeric
 * references. The two int arguments of print select the output: these tests use 0, 0 for
 * presentation, 2, 0 for content and 0, 1 for numeric references.
 */
package welmefen.parser.mathml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import welmefen.Equations;
import welmefen.app.EquationException;

public class MathMLParserTest {
    @Test
    public void parsesAndPrintsBackElementsAndAttributes() throws Exception {
        String in = "<math><mstyle mathcolor='red'><mfrac><mi>a</mi><mn>2</mn></mfrac><mo>+</mo>"
                  + "<msqrt><mi>x</mi></msqrt></mstyle></math>";
        // Nesting and single-quoted attributes come back unchanged; the second input checks that %
        // survives as an operator.
        assertEquals(in, Equations.print(Equations.mathml(in), 0, 0));
        in = "<math><mo>%</mo><mn>5</mn></math>";
        assertEquals(in, Equations.print(Equations.mathml(in), 0, 0));
    }

    @Test
    public void unknownAttributeAndElementAreParseErrors() throws Exception {
        assertParseError("<math><mi colour='red'>a</mi></math>", "colour is an invalid parameter name");
        assertParseError("<math><mfoo>a</mfoo></math>", "mfoo is not a valid MathML element");
    }

    private void assertParseError(String in, String message) throws Exception {
        // fail() throws an AssertionError, which the catch below does not catch, so a parse that
        // succeeds fails the test.
        try {
            Equations.mathml(in);
            fail(in);
        } catch (EquationException e) {
            // The parse error arrives wrapped in an EquationException whose cause is a
            // ParseException, and whose message must contain the given text.
            assertTrue(e.getCause() instanceof ParseException);
            assertTrue(e.getMessage(), e.getMessage().indexOf(message) >= 0);
        }
    }

    @Test
    public void contentMarkupOfPresentation() throws Exception {
        // + groups before =, so the sum becomes the first operand of eq.
        assertEquals("<math><apply><eq/><apply><plus/><ci>a</ci><ci>b</ci></apply><ci>c</ci></apply></math>",
            Equations.print(Equations.mathml(
                "<math><mi>a</mi><mo>+</mo><mi>b</mi><mo>=</mo><mi>c</mi></math>"), 2, 0));
        // sin followed by a bracketed row becomes an apply of sin to x.
        assertEquals("<math><apply><sin/><ci>x</ci></apply></math>",
            Equations.print(Equations.mathml(
                "<math><mi>sin</mi><mrow><mo>(</mo><mi>x</mi><mo>)</mo></mrow></math>"), 2, 0));
        // 2 next to x becomes times, nested inside leq.
        assertEquals("<math><apply><leq/><apply><times/><cn>2</cn><ci>x</ci></apply><cn>1</cn></apply></math>",
            Equations.print(Equations.mathml(
                "<math><mn>2</mn><mi>x</mi><mo>&le;</mo><mn>1</mn></math>"), 2, 0));
        // The integral with limits under and over becomes int, with the variable after dd as its
        // bvar and the limits as lowlimit and uplimit.
        assertEquals("<math><apply><int/><bvar><ci>x</ci></bvar><lowlimit><cn>0</cn></lowlimit><uplimit><cn>1</cn>"
            + "</uplimit><ci>x</ci></apply></math>", Equations.print(Equations.mathml("<math><munderover><mo>&int;</mo>"
            + "<mn>0</mn><mn>1</mn></munderover><mi>x</mi><mo>&dd;</mo><mi>x</mi></math>"), 2, 0));
    }

    @Test
    public void entitiesPrintAsNamesOrNumericReferences() throws Exception {
        String in = "<math><mi>&alpha;</mi><mo>&le;</mo><mn>2</mn></math>";
        assertEquals(in, Equations.print(Equations.mathml(in), 0, 0));
        // The same input with 1 as the last argument prints each entity as a four-digit hex
        // reference.
        assertEquals("<math><mi>&#x03b1;</mi><mo>&#x2264;</mo><mn>2</mn></math>",
                     Equations.print(Equations.mathml(in), 0, 1));
    }
}
