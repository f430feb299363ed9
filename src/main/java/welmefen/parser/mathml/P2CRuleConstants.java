/*
 * Integer codes for presentation-to-content conversion, in three separate numberings. A value
 * means something only together with its group: RULE_IDENTIFIER and FRULE_INVERSE are both 2.
 */
package welmefen.parser.mathml;

/**
 * The rules that convert presentation to content markup: the PrimaryRuleSet and FunctionRuleSet
 * codes that getRuleMatch returns and applyRule carries out, and the contexts of
 * P2CConverter.processExpression.
 */
public interface P2CRuleConstants {
    /**
     * -1 lies below every rule code, so it can stand for no match.
     */
    public static final int RULE_NONE = -1;

    // PrimaryRuleSet
    public static final int RULE_ABSLIKE = 1;
    public static final int RULE_IDENTIFIER = 2;
    public static final int RULE_NUMBER = 3;
    public static final int RULE_FRACTION = 4;
    public static final int RULE_ROOT = 5;
    public static final int RULE_COMPLEX_POLAR = 6;
    public static final int RULE_POWER = 7;
    public static final int RULE_FUNCTION = 8;
    public static final int RULE_BINARY_OR_MIXED_INFIX = 9;
    public static final int RULE_REPEATING_INFIX = 10;
    public static final int RULE_UNARY_POSTFIX = 11;
    public static final int RULE_SUM_PRODUCT = 12;
    public static final int RULE_LIMIT = 13;
    public static final int RULE_INTEGRAL = 14;
    /**
     * No PrimaryRuleSet code is 15, so code that must cover every rule has to name each one rather
     * than count from 1 to 32.
     */
    public static final int RULE_VECTOR = 16;
    public static final int RULE_MATRIX = 17;
    public static final int RULE_TRANSPOSE = 18;
    public static final int RULE_DERIVATIVE = 19;
    public static final int RULE_HATTED = 20;
    public static final int RULE_LOGIC_CONSTRUCT = 21;
    public static final int RULE_LIST = 22;
    public static final int RULE_SET = 23;
    public static final int RULE_MEAN_STRUCT = 24;
    public static final int RULE_OPERATOR = 25;
    public static final int RULE_TRIG_POWER = 26;
    public static final int RULE_PIECEWISE = 27;
    public static final int RULE_INTERVAL = 28;
    public static final int RULE_LAMBDA = 29;
    public static final int RULE_MOMENT_ABOUT = 30;
    public static final int RULE_FACTOR_OF = 31;
    public static final int RULE_SELECTOR = 32;

    // FunctionRuleSet
    public static final int FRULE_FUNCTION_POWER = 1;
    public static final int FRULE_INVERSE = 2;
    public static final int FRULE_INVERSE_POWER = 3;
    public static final int FRULE_SYMBOLIC_POWER = 4;

    // contexts
    public static final int CONTEXT_UNKNOWN = 0;
    /**
     * The value 1 is also RULE_ABSLIKE and FRULE_FUNCTION_POWER, so a context cannot be told from
     * a rule by its value.
     */
    public static final int CONTEXT_FUNCTION = 1;
}
