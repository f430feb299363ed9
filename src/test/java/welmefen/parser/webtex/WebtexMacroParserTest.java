package welmefen.parser.webtex;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;

public class WebtexMacroParserTest {
    @Test
    public void expandsMacrosWithArgumentsAndNesting() throws Exception {
        WebtexMacroParser p = new WebtexMacroParser(new StringReader(
            "\\define{\\half}{\\frac{1}{2}}\n\\define{\\pair}[2]{(#1, #2)}"));
        assertEquals("x+\\frac{1}{2}", p.expandString("x+\\half"));
        assertEquals("(a, b{c})\\alpha", p.expandString("\\pair{a}{b{c}}\\alpha"));
        assertEquals("(\\frac{1}{2}, y)", p.expandString("\\pair{\\half}{y}"));
    }

    @Test(expected = Exception.class)
    public void selfReferenceHitsTheRecursionLimit() throws Exception {
        new WebtexMacroParser(new StringReader("\\define{\\loop}{\\loop x}")).expandString("\\loop");
    }

    @Test(expected = Exception.class)
    public void missingArgumentBraceIsAnError() throws Exception {
        new WebtexMacroParser(new StringReader("\\define{\\f}[1]{#1}")).expandString("\\f x");
    }
}
