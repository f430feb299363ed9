package welmefen.symfonts;

/**
 * One character of a symbol font, measured at the font's design size: ascent, descent, width,
 * advance width and left side bearing, the text its image is drawn from (null for line
 * graphics), the design size and how it is drawn (SymFontConstants).
 */
public class SymChar {
    public int ascent;
    public int descent;
    public int w;
    public int aw;
    public int lsb;
    public String text;
    public int designSize;
    public int kind;

    public SymChar(int ascent, int descent, int w, int aw, int lsb, String text, int designSize,
                   int kind) {
        this.ascent = ascent;
        this.descent = descent;
        this.w = w;
        this.aw = aw;
        this.lsb = lsb;
        this.text = text;
        this.designSize = designSize;
        this.kind = kind;
    }
}
