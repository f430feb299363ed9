package welmefen.parser;

import welmefen.app.Handler;
import welmefen.schema.Box;
import welmefen.util.ErrorHandler;

/**
 * A markup parser, loaded by name as welmefen.parser.NAME.NAME (mathml, webtex). It builds the
 * tree of boxes for its input under a markup root.
 */
public abstract class Parser {
    /** the handler of the component that shows the parsed equation */
    protected Handler handler;

    public void init(Handler handler) {
        this.handler = handler;
    }

    /**
     * Parses in, with macro definitions when the markup has them, into root; errors are reported
     * to err and thrown as the parser's ParseException.
     */
    public abstract void parse(String in, String macros, Box root, ErrorHandler err)
        throws Exception;
}
