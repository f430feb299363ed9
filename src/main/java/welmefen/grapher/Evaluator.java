package welmefen.grapher;

/**
 * Evaluates the function of a GrapherMathMLObject, handed in by the program that shows it.
 */
public interface Evaluator {
    /**
     * Returns the function's value at x; a point where it is undefined throws an exception whose
     * message starts with "NaN".
     */
    public double evalAtJ(double x) throws Exception;
}
