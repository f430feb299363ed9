/*
 * Checks WebtexMacroParser, which reads \define macro definitions from a reader and then expands
 * macro uses in the strings passed to expandString. One test traces plain, argument-taking and
 * nested expansions. The other feeds failing inputs through assertParserError, which requires the
 * thrown exception's class to be exactly Exception and its message to start with a given prefix.
 */
package welmefen.parser.webtex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.junit.Test;

public class WebtexMacroParserTest {
    @Test
    public void expandsMacrosWithArgumentsAndNesting() throws Exception {
        WebtexMacroParser p = new WebtexMacroParser(new StringReader(
            "\\define{\\half}{\\frac{1}{2}}\n\\define{\\pair}[2]{(#1, #2)}"));
        assertEquals("x+\\frac{1}{2}", p.expandString("x+\\half"));
        // The brace group inside an argument is kept as written, so b{c} fills #2 whole, and
        // \alpha, which has no definition here, passes through unchanged.
        assertEquals("(a, b{c})\\alpha", p.expandString("\\pair{a}{b{c}}\\alpha"));
        // A macro used inside an argument is expanded too, so \half in the pair becomes
        // \frac{1}{2}.
        assertEquals("(\\frac{1}{2}, y)", p.expandString("\\pair{\\half}{y}"));
    }

    /** Expanding gives the parser's own error, a plain Exception with the message, not a fault. */
    private static void assertParserError(String defs, String input, String message) {
        try {
            new WebtexMacroParser(new StringReader(defs)).expandString(input);
            fail("no error for " + input);
        } catch (Exception e) {
            // The class is compared exactly rather than with instanceof, so a subclass such as a
            // runtime fault fails the test.
            assertEquals(Exception.class, e.getClass());
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }

    @Test
    public void selfReferenceAndMissingArgumentBraceAreErrors() {
        // A macro whose body calls itself must stop with an error instead of expanding forever.
        assertParserError("\\define{\\loop}{\\loop x}", "\\loop", "recursion limit reached");
        // \f declares one argument, so an x that follows without braces is rejected.
        assertParserError("\\define{\\f}[1]{#1}", "\\f x", "no beginning '{'");
    }
}
