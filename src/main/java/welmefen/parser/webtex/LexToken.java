package welmefen.parser.webtex;

/**
 * One character read by the Lexer with its category code (Lexer.ESC ... Lexer.EOF); -1 is the end
 * of input, whose name is "".
 */
class LexToken {
    String name;
    int catcode;

    LexToken(int c) {
        if (c < 0) {
            name = "";
            catcode = Lexer.EOF;
            return;
        }
        char ch = (char) c;
        name = String.valueOf(ch);
        if (ch == '\\')
            catcode = Lexer.ESC;
        else if (ch == ' ' || ch == '\t')
            catcode = Lexer.WHITE;
        else if (ch == '\n' || ch == '\r')
            catcode = Lexer.EOL;
        else if (ch == '%')
            catcode = Lexer.COMMENT;
        else if ((ch >= '0' && ch <= '9') || ch == '.')
            catcode = Lexer.DIGIT;
        else if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))
            catcode = Lexer.LETTER;
        else
            catcode = Lexer.OTHER;
    }
}
