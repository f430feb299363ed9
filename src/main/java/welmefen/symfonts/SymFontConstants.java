package welmefen.symfonts;

/**
 * How a symbol font character is drawn: with line graphics (symm1), or from a glyph image.
 */
public interface SymFontConstants {
    public static final int fontGRAPHICS = 1;
    public static final int fontIMAGE = 2;
}
