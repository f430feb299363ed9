package welmefen.constants;

/**
 * The semantic type and form that the Normalizer gives each box of a row.
 */
public interface SemanticConstants {
    public static final int SEMANTIC_UNKNOWN = 0;
    public static final int SEMANTIC_OPERATOR = 1;
    public static final int SEMANTIC_LEFT_FENCE = 2;
    public static final int SEMANTIC_RIGHT_FENCE = 3;
    public static final int SEMANTIC_SPACE = 4;
    public static final int SEMANTIC_OPERAND = 5;
    public static final int SEMANTIC_AMBIGUOUS_FENCE = 6;
    public static final int SEMANTIC_BVAR = 7;

    /** forms, as OperatorProperty.formToString names them */
    public static final int FORM_UNKNOWN = 0;
    public static final int FORM_INFIX = 1;
    public static final int FORM_PREFIX = 2;
    public static final int FORM_POSTFIX = 3;
}
