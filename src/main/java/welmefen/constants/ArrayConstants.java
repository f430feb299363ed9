package welmefen.constants;

/**
 * Alignments, line styles and label sides of tables (ArrayDims, MTable, MTr, MTd); 0 is unset.
 */
public interface ArrayConstants {
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_RIGHT = 3;
    public static final int LINE_SOLID = 5;
    public static final int LINE_DASHED = 6;
    public static final int LINE_NONE = 7;
    public static final int ALIGN_TOP = 10;
    public static final int ALIGN_BOTTOM = 11;
    public static final int ALIGN_BASELINE = 12;
    public static final int ALIGN_AXIS = 13;
    public static final int SIDE_LEFTOVERLAP = 15;
    public static final int SIDE_RIGHTOVERLAP = 16;
}
