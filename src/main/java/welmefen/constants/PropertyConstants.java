package welmefen.constants;

/**
 * The flag bits of an OperatorProperty, and its fence types: a left fence and its right fence
 * share a positive type.
 */
public interface PropertyConstants {
    public static final int FLAG_LARGE = 1;
    public static final int FLAG_STRETCHY = 2;
    public static final int FLAG_MOVESCRIPTS = 4;
    public static final int FLAG_SYMMETRIC = 8;
    public static final int FLAG_ACCENT = 0x10;
    public static final int FLAG_L_FENCE = 0x20;
    public static final int FLAG_R_FENCE = 0x40;

    public static final int FENCE_NONE = 0;
    public static final int FENCE_PAREN = 1;
    public static final int FENCE_BRACKET = 2;
    public static final int FENCE_BRACE = 3;
    public static final int FENCE_ABS = 4;
    public static final int FENCE_NORM = 5;
    public static final int FENCE_ANGLE = 6;
    public static final int FENCE_FLOOR = 7;
    public static final int FENCE_CEILING = 8;
}
