package welmefen.parser.mathml;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import welmefen.util.ErrorHandler;

/** Splits input into word, whitespace and single-character tokens.
 */
public class Tokenizer {

    /**
     * Every token, including the closing TT_EOF, is read into this vector by the constructor;
     * token_ptr is the read position.
     */
    Vector tokens = null;
    int token_ptr = 0;
    private StringReader input;
    private int peekc = ' ';
    private byte ctype[] = new byte[256];
    private static final byte CT_ALPHA = 4;
    private static final byte CT_WHITE = 8;
    public int ttype;
    public String sval;
    public static final int TT_EOF = -1;
    public static final int TT_WHITE = -2;

    /** A constant indicating that a word token has been read. */
    public static final int TT_WORD = -3;

    /** Creates a Tokenizer that parses the given input stream.
        @param in a StringReader.
    */
    public Tokenizer (StringReader in) {
        this.input = in;
        tokens = new Vector ();
        // Set up the character tables.
        this.setChars ('a', 'z', CT_ALPHA);
        this.setChars ('A', 'Z', CT_ALPHA);
        // '-' is a word character, so a hyphenated name stays one TT_WORD token.
        this.ctype['-'] |= CT_ALPHA;

        // The range is inclusive: codes 0 through 20, plus the space below, count as whitespace.
        this.setChars (0, 20, Tokenizer.CT_WHITE);
        this.setChars (' ', ' ', Tokenizer.CT_WHITE);
        // The whole input is tokenized here; later calls only walk the vector.
        this.lex ();
    }

    /**
     * Bits are ORed in, so a character can belong to several classes; a negative low is raised to
     * 0.
     */
    private void setChars (int low, int hi, int attribute) {
        if (low < 0) {
            low = 0;
        }
        if (hi > ctype.length) {
            hi = ctype.length;
        }
        while (low <= hi) {
            ctype[low++] |= attribute;
        }
    }

    private void lex () {

        // Read the first character into peekc.
        try {
            // Priming read for makeToken; a read failure is treated as end of input.
            peekc = input.read ();
        } catch (IOException ioe) {
            peekc = -1;
        }
        Token t;
        do {
            try {
                t = makeToken ();
                tokens.addElement (t);
            } catch (IOException e) {
                t = new Token (TT_EOF, null);
            }
        } while (t.ttype != TT_EOF);
    }

    // Get the next token or white space.
    public Token nextTokenOrSep () {
        // Returns null once the vector is exhausted.
        if (token_ptr < tokens.size ()) {
            return (Token)tokens.elementAt (token_ptr++);
        }
        return null;
    }

    // Get the next token
    public Token nextToken () {
        Token t = nextTokenOrSep ();
        // Skips at most one TT_WHITE, which is enough because makeToken merges a run of whitespace
        // into one token. Trailing whitespace is returned as is.
        if ((token_ptr < tokens.size ()) && t.ttype == Tokenizer.TT_WHITE) {
            t = nextTokenOrSep ();
        }
        return t;
    }

    public void pushBack () {
        token_ptr--;
    }

    /**
       Parses the next token from the input stream  and makes a token out
       of it.

       @return    the token read.
       @exception IOException if an I/O error occurs.
    */

    private Token makeToken () throws IOException {
        StringReader in = input;
        byte ct[] = ctype;
        int c = peekc;
        int ctype;
        char buf[] = new char [10];

        if (c < 0) {
            return new Token (TT_EOF, null);
        }

        // Characters above 255 are always word characters.
        ctype = c < 256 ? ct[c] : CT_ALPHA;
        if ((ctype & CT_ALPHA) != 0) {
            int i = 0;
            do {
                // The buffer starts at 10 chars and doubles: 10, 20, 40.
                if (i >= buf.length) {
                    char nb[] = new char[buf.length * 2];
                    System.arraycopy (buf, 0, nb, 0, buf.length);
                    buf = nb;
                }
                buf[i++] = (char)c;
                c = in.read ();
                // End of input maps to -1 so the loop stops; a word continues only on characters
                // whose class is exactly CT_ALPHA.
                ctype =  c < 0 ? -1 : c < 256 ? ct[c] : CT_ALPHA;
            } while ((ctype == CT_ALPHA));
            peekc = c;
            return new Token (TT_WORD, String.copyValueOf (buf, 0, i));
        }
        if ((ctype & CT_WHITE) != 0) { // It is whitespace.
            int i = 0;
            do {
                c = in.read ();
                ctype = c < 0 ? -1 : c < 256 ? ct[c] : CT_ALPHA;
            } while (ctype == CT_WHITE);
            // If you want to keep track of whitespace keep these statements
            // here, o.w. place them after the do..while loop which 
            // would ignore all of the whitespace.
            peekc = c;
            // Every whitespace run becomes a single " ", so printError shows it as one column.
            return new Token (Tokenizer.TT_WHITE, " ");
        }
        // No special interpretation of the character - just send it back

        int tmp = c;
        c = in.read ();
        peekc = c;
        // The type is the character code itself, which is non-negative and so never equals a TT_
        // constant.
        return new Token (tmp, ""+(char)tmp);
    }

    public void print () {
        while (token_ptr < tokens.size ()) {
            System.out.println (nextTokenOrSep ());  //This will also print out whitespace
        }
        // Rewinds so the tokens can be read again.
        token_ptr = 0;
    }

    public void printError (ErrorHandler err) {
        // Shows up to 30 tokens before the position and up to 20 after it. The second line is
        // indented by the length of the earlier text so the rest starts under the error. The
        // position is then reset to 0.
        token_ptr = (token_ptr < tokens.size ()) ? token_ptr : tokens.size ()-1;
        int begin = ((token_ptr - 30) > 0) ? token_ptr - 30 : 0; 
        int end = ((token_ptr + 20) < tokens.size ()-1) ? token_ptr + 20 : tokens.size ()-1; 
        int len = 0;

        err.print (">>  ");
        for (int i = begin; i<token_ptr; i++) {
            String tmp = ((Token)tokens.elementAt (i)).sval;
            err.print (tmp);
            len += tmp.length ();
        }
        err.println ();
        err.print (">>  ");
        for (int i=0; i<len; i++) {
            err.print (" ");
        }
        for (int i=token_ptr; i<end; i++) {
            err.print (((Token)tokens.elementAt (i)).sval);
        }

        err.println ();
        token_ptr = 0;
    }
}
