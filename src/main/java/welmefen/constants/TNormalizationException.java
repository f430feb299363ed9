package welmefen.constants;

import welmefen.schema.Box;

/**
 * Thrown when the Normalizer cannot group a row by operator precedence; carries the message and
 * the box at fault.
 */
public class TNormalizationException extends Exception {
    private Box box;

    public TNormalizationException(String msg, Box b) {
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
