package welmefen.app;

/**
 * Reports that an equation could not be built from its markup; the parser's exception is the
 * cause.
 */
public class EquationException extends Exception {
    public EquationException(Exception cause) {
        super(cause.toString(), cause);
    }
}
