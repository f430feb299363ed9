package welmefen.parser.mathml;

import welmefen.schema.Box;

/**
 * Thrown when presentation markup cannot be converted to content markup; carries the message and
 * the box at fault.
 */
public class P2CConverterException extends Exception {
    private Box box;

    public P2CConverterException(String msg, Box b) {
        super(msg);
        box = b;
    }

    public Box getBox() {
        return box;
    }

    public String getString() {
        return getMessage();
    }
}
