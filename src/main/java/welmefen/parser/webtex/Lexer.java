/*
 * Reads the whole input once, at construction, into a Vector of Tokens in the style of TeX:
 * control words and symbols after a backslash, numbers, a single blank for each run of whitespace
 * or line ends, and every other character as its own token, with comments dropped. Each
 * character's category comes from the catcode of a LexToken. Every helper returns the character it
 * has already read past, so the main loop never reads twice. A parser then walks the tokens with
 * token_ptr through nextToken, nextTextToken and pushBack, and printError shows the tokens around
 * the cursor.
 */
package welmefen.parser.webtex;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import welmefen.util.ErrorHandler;

/** Lexes input for the TexParser
 *  @see TexParser
 */
public class Lexer implements TokenTypes {

    Vector tokens = null;
    int token_ptr = 0;

    /**
     * Categories compared against LexToken.catcode in lex and its helpers.
     */
    static final int ESC = 0;
    static final int WHITE = 1;
    static final int LETTER = 2;
    static final int DIGIT = 3;
    static final int OTHER = 4;
    static final int COMMENT = 5;
    static final int EOL = 6;
    static final int EOF = 7;
    // Internal Tokenizer methods and data
    Reader in = null;

    public Lexer (Reader is) {
        tokens = new Vector ();
        in = is;
        lex (tokens);
    }

    // get the next token or white space
    public Token nextTextToken () {
        //only call if you know there is a text/whitespace token available
        if (token_ptr < tokens.size ())
            return (Token)tokens.elementAt (token_ptr++);
        return null;
    }
    // get the next token
    public Token nextToken () {
        Token t = nextTextToken ();
        int i=0;
        // Skips at most one token of type 4096 before returning; returns null once all tokens are
        // used.
        if (hasMoreTokens () && t.type == 4096) {
            t = nextTextToken ();
        }
        return t;
    }

    // more tokens?
    public boolean hasMoreTokens () {
        return token_ptr < tokens.size ();
    }

    // push a token back
    public void pushBack () {
        // Moves the cursor back by one; only valid after a read has moved it forward.
        token_ptr--;
    }


    //----------------------------------------------------------------------
    // lexer that returns an array of Tokens
    //----------------------------------------------------------------------

    private LexToken readChar () {
        try {
            return new LexToken (in.read ()); 
        } catch (IOException ioe) {
        } // catch
        return new LexToken (-1);
    } // readChar


    private void lex (Vector tokens) {
        // Set after a blank is emitted, so following whitespace and line ends add nothing until
        // another token appears. Example: "a  \n b" yields 'a', ' ', 'b'. A comment leaves the
        // flag unchanged.
        boolean skipblanks = false;

        LexToken c = readChar ();
        while (c.catcode != EOF) {
            if (c.catcode == ESC) {
                // read control sequence
                c = lexEscape (tokens);
                skipblanks = false;

            } else if (c.catcode == DIGIT) {
                // read numbers
                c = lexNumber (c, tokens);
                skipblanks = false;

            } else if (c.catcode == COMMENT) {
                // comment
                c = getComment ();

            } else if (c.catcode == WHITE || c.catcode == EOL) {
                // whitespace or newline
                if (! skipblanks) {
                    // A line end is stored as a plain space, so newlines and spaces give identical
                    // tokens.
                    if (c.catcode == EOL) c = new LexToken (' ');
                    tokens.addElement (new Token (c));
                    skipblanks = true;
                } // if
                c = readChar ();
            } else {
                tokens.addElement (new Token (c));
                skipblanks = false;
                c = readChar ();
            } // else
        } // while
    } // lex

    private LexToken getComment () {
        LexToken c = readChar ();
        while (c.catcode != EOF && c.catcode != EOL)
            c = readChar ();
        // Reads past the line end itself, so the newline closing a comment produces no blank
        // token.
        return readChar ();
    } // getComment


    private LexToken lexEscape (Vector tokens) {
        // read control sequence
        LexToken c = readChar ();
        if (c.catcode == LETTER) {
            // control word
            String name = "\\" + c.name;
            // Example: "\alpha2" stores "\alpha" and returns the '2', which lex then reads as a
            // number.
            for (c = readChar (); c.catcode == LETTER; c = readChar ())
                name += c.name;
            tokens.addElement (new Token (name, 1));
        } else {
            // control symbol
            if (c.catcode != WHITE)
                tokens.addElement (new Token ("\\" + c.name, 1));
            // A backslash followed by whitespace stores nothing and also consumes that whitespace
            // character.
            c = readChar ();
        } // else
        return c;
    } // lexEscape

    // read numbers
    private LexToken lexNumber (LexToken t, Vector tokens) {
        LexToken c = null;
        // when set, digits and periods are read together as one number
        boolean isEuropean = false;
        // A period reaches here with the digit catcode. ".5" stores ".5"; a period followed by a
        // non-digit stores the period alone and hands back that next character.
        if (t.name.equals (".")) {
            c = readChar ();
            if (c.catcode != DIGIT) {               // single period
                tokens.addElement (new Token (t));
                return c;
            }
            String name = "."+ c.name;
            for (c = readChar (); c.catcode == DIGIT; c = readChar ())
                name += c.name;
            tokens.addElement (new Token (name, 2));
        } else {                                    // ^[ \t]*[0-9]+?\.?[0-9]*
            String name = t.name;
            c = readChar ();

            // isEuropean is false in every call shown, so control always goes to the digit-only
            // loop.
            if (isEuropean) {
                while (c.catcode == DIGIT || c.name.equals (".")) {
                    name += c.name;
                    c = readChar ();
                }
                tokens.addElement (new Token (name, 2));
                return c;
            } else {
                while (c.catcode == DIGIT) {
                    name += c.name;
                    c = readChar ();
                }
            }

            // Example: "12.5" stores "12.5". decimal starts as ".", so "12.x" stores "12." and
            // returns the 'x'.
            if (c.name.equals (".")) {
                String decimal = ".";
                LexToken tmp = c;
                for (c = readChar (); c.catcode == DIGIT; c = readChar ())
                    decimal += c.name;
                if (decimal.length () >= 1) {
                    tokens.addElement (new Token (name + decimal, 2));
                } else {
                    tokens.addElement (new Token (tmp));
                } // else
            } else
                tokens.addElement (new Token (name, 2));
        } // else
        return c;
    } // lexNumber


 
    /**
     * Uses nextToken, so single blank tokens are skipped in the output; the cursor is reset to 0
     * afterwards.
     */
    public void print () {
        while (hasMoreTokens ()) {
            System.out.println (nextToken ());
        }
        token_ptr = 0;
    }

    /**
     * Prints up to 20 tokens before the cursor on one line, then indents a second line by their
     * total length and prints up to 20 tokens from the cursor, so that line starts under the error
     * point. Example: token_ptr 5 gives begin 0 and end min(25, size). Resets token_ptr to 0.
     */
    public void printError (ErrorHandler err) {
        int begin = ((token_ptr - 20) > 0) ? token_ptr - 20 : 0; 
        int end = ((token_ptr + 20) < tokens.size ()) ? token_ptr + 20 : tokens.size (); 
        int len = 0;

        err.print (">>  ");
        for (int i = begin; i<token_ptr; i++) {
            String tmp = ((Token)tokens.elementAt (i)).name;
            err.print (tmp);
            len += tmp.length ();
        }
        err.println ();
        err.print (">>  ");
        for (int i=0; i<len; i++) {
            err.print (" ");
        }
        for (int i=token_ptr; i<end; i++) {
            err.print (((Token)tokens.elementAt (i)).name);
        }

        err.println ();
        err.println ();
        token_ptr = 0;
    }

    public void printError () {
        printError (new ErrorHandler ());
    }
}
