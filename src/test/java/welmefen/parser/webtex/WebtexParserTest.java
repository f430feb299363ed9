/*
 * Checks the webtex route into equations. Equations.webtex parses TeX-like input, Equations.print
 * writes it as MathML, and Equations.mathml must read that MathML back to the same text. The tests
 * also check that an undefined command raises ParseException, and that Lexer splits input into
 * numbers, control words, spaces and letters while dropping % comments.
 */
package welmefen.parser.webtex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import welmefen.Equations;
import welmefen.app.DEquation;

public class WebtexParserTest {
    @Test
    public void writesMathMLThatTheMathMLParserReads() throws Exception {
        String[] in = {"\\alpha \\leq 2", "x^2+\\frac{1}{2}", "\\mathbb{R}", "\\frac{}{x}"};
        // In x^2 the superscript is written as an msubsup, with an empty mrow standing for the
        // absent subscript. The empty numerator of \frac{}{x} is likewise an empty mrow.
        String[] out = {
            "<math><mrow><mi>&alpha;</mi><mo>&leq;</mo><mn>2</mn></mrow></math>",
            "<math><mrow><msubsup><mi>x</mi><mrow></mrow><mn>2</mn></msubsup><mo>+</mo>"
                + "<mfrac><mrow><mn>1</mn></mrow><mrow><mn>2</mn></mrow></mfrac></mrow></math>",
            "<math><mrow><mrow><mi>&Ropf;</mi></mrow></mrow></math>",
            "<math><mrow><mfrac><mrow></mrow><mrow><mi>x</mi></mrow></mfrac></mrow></math>"};
        for (int i = 0; i < in.length; i++) {
            String mathml = Equations.print(Equations.webtex(in[i]), 0, 0);
            assertEquals(out[i], mathml);
            // Round trip: the printed MathML, read by the MathML parser and printed again, must
            // come out unchanged.
            assertEquals(mathml, Equations.print(Equations.mathml(mathml), 0, 0));
        }
    }

    @Test(expected = ParseException.class)
    public void unknownCommandIsAParseError() throws Exception {
        Equations.webtex("x + \\foo");
    }

    @Test
    public void lexerReadsNumbersControlWordsAndSkipsComments() throws Exception {
        Lexer lexer = new Lexer(new java.io.StringReader("12.5\\alpha x % note\n.5"));
        // The blank after \alpha gives a space token. The space before %, the comment and its
        // newline together give a single space token. A number such as .5, with no leading digit,
        // still reads as one token.
        String[] names = {"12.5", "\\alpha", " ", "x", " ", ".5"};
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], lexer.nextTextToken().name);
    }
}
