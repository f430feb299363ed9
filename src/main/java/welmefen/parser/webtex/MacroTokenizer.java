package welmefen.parser.webtex;

import java.io.IOException;
import java.io.Reader;

/**
   A MacroTokenizer reads words made of letters and single characters
   from an input stream.
*/
public class MacroTokenizer {
    private Reader input;
    private char buf[];
    private int peekc = ' ';
    /**
     * Only one level of push-back: a second pushBack still replays just once.
     */
    private boolean pushedBack;
    private byte ctype[] = new byte[256];
    private static final byte CT_ALPHA = 4;

    /**
       The value of ttype is set by nextToken() to indicate the
       type of token read.
    */
    public int ttype;
    public String sval;

    /**
       A constant indicating that the end of the stream has been read.
    */
    public static final int TT_EOF = -1;

    /**
       A constant indicating that a word token has been read.
    */
    public static final int TT_WORD = -3;

    /**
       Creates a MacroTokenizer that parses the given input stream.

       @param in a Reader.

    */

    public MacroTokenizer(Reader in) {
        this.input = in;
        // Word buffer, doubled whenever a longer word is read.
        buf = new char[20];
        byte ct[] = ctype;
        // Set up the character tables.
        this.wordChars('a', 'z');
        this.wordChars('A', 'Z');
        try {
            // The constructor already consumes the first character into peekc; a read failure
            // means end of input.
            peekc = input.read();
        } catch (IOException ioe) {
            peekc = -1;
        }
    }


    /**
       Specifies that a range of characters can be part of a word token. 

       @param low a low range value. 
       @param hi a high range value.
    */
    public void wordChars(int low, int hi) {
        if (low < 0) {
            low = 0;
        }
        // hi is clamped to 255 and the range is inclusive.
        if (hi >= ctype.length) {
            hi = ctype.length - 1;
        }
        while (low <= hi) {
            ctype[low++] |= CT_ALPHA;
        }
    }


    /**
       Parses the next token from the input stream  and makes a token out
       of it.

       @return    the type of the token read.
       @exception IOException if an I/O error occurs.
    */

    public int nextToken() throws IOException {
        if (pushedBack) {
            pushedBack = false;
            // Only ttype is replayed; sval keeps whatever the last read left.
            return ttype;
        }
        Reader in = input;
        byte ct[] = ctype;
        int c = peekc;
        int ctype;

        sval = null;
        // peekc stays negative, so every later call also returns TT_EOF.
        if (c < 0) {
            ttype = TT_EOF;
            return ttype;
        }

        // Characters above 255 count as word characters.
        ctype = c < 256 ? ct[c] : CT_ALPHA;
        if ((ctype & CT_ALPHA) != 0) {
            int i = 0;
            do {
                if (i >= buf.length) {
                    char nb[] = new char[buf.length * 2];
                    System.arraycopy(buf, 0, nb, 0, buf.length);
                    buf = nb;
                }
                buf[i++] = (char)c;
                c = in.read();
                ctype =  c < 0 ? -1 : c < 256 ? ct[c] : CT_ALPHA;
            } while ((ctype == CT_ALPHA));
            peekc = c;

            String s = String.copyValueOf(buf, 0, i);
            sval = s;
            ttype = TT_WORD;
            return TT_WORD;
        }
        // A non-letter becomes its own token, with ttype equal to its code and sval null. Digits
        // are not grouped: "12" gives '1' then '2'.
        ttype = c;
        c = in.read();
        peekc = c;
        return ttype;
    }

    /**
       Causes the next call to the nextToken method to return the current 
       value again, instead of reading a new token.
    */

    public void pushBack() {
        pushedBack = true;
    }
}
