/*
 * Carries a parse error message together with its Lexer, so printError can print the message and
 * then the tokens around the error.
 */
package welmefen.parser.webtex;

import welmefen.util.ErrorHandler;

public class ParseException extends Exception {
    
    Lexer lexer = null;

    public ParseException (String message, Lexer lex) {
        super (message);
        lexer = lex;
    }
    
    public void printError (ErrorHandler err) {
        err.println (getMessage ());
        if (lexer != null)
            lexer.printError (err);
    }

}
