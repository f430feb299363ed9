/*
 * Types combine with | and are tested with &: TT_OP | TT_SPACE is 24, and 24 & TT_SPACE is
 * nonzero.
 */
package welmefen.parser.webtex;

/**
 * The type codes of webtex tokens, each a distinct bit; 0 is no type.
 */
public interface TokenTypes {
    /**
     * Any mask & 0 is 0, so a missing type is tested with == TT_NONE, not &.
     */
    public static final int TT_NONE = 0;
    public static final int TT_FONT = 1;
    public static final int TT_SYMBOL = 2;
    public static final int TT_NUMBER = 4;
    public static final int TT_OP = 8;
    public static final int TT_SPACE = 16;
    public static final int TT_ACCENT = 32;
    public static final int TT_ACTION = 64;
    public static final int TT_LOGLIKE = 128;
    public static final int TT_DELIM = 256;
    public static final int TT_SPECIAL = 512;
    public static final int TT_SCHEMA = 1024;
    public static final int TT_ARRAY = 2048;
    public static final int TT_WHITESPACE = 4096;
    public static final int TT_OPEN_BRACE = 8192;
    public static final int TT_END_GROUP = 16384;
}
