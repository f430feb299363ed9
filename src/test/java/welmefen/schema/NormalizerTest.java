/*
 * Checks that a flat MathML row, read by Equations.mathml and printed by Equations.print with 3 as
 * its first option, is grouped into mrow elements by operator precedence.
 */
package welmefen.schema;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import welmefen.Equations;

public class NormalizerTest {
    @Test
    public void groupsByPrecedence() throws Exception {
        // a row of one precedence stays flat; the product is grouped before the sum
        assertEquals("<math><mrow><mi>a</mi><mo>+</mo><mi>b</mi><mo>+</mo><mi>c</mi></mrow></math>",
            Equations.print(Equations.mathml(
                "<math><mi>a</mi><mo>+</mo><mi>b</mi><mo>+</mo><mi>c</mi></math>"), 3, 0));
        // Here b &times; c gets its own inner mrow, so the outer row reads a + (b times c).
        assertEquals("<math><mrow><mi>a</mi><mo>+</mo><mrow><mi>b</mi><mo>&times;</mo><mi>c</mi></mrow>"
            + "</mrow></math>",
            Equations.print(Equations.mathml(
                "<math><mi>a</mi><mo>+</mo><mi>b</mi><mo>&times;</mo><mi>c</mi></math>"), 3, 0));
    }
}
