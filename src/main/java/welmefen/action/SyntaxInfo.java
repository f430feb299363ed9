package welmefen.action;

import java.awt.Color;

/**
 * Syntax-check marks on a box: its type as the Normalizer found it (1 operator, 2 operand or
 * subrow, 3 function name, 4 other, 5 fence) and, for a box with an error message, the blink
 * state that MessageHandler flips; a blinking box shows red while blink_on.
 */
public class SyntaxInfo {
    public int type;
    public boolean blink = false;
    public boolean blink_on = false;

    private Color foreground = null;

    public SyntaxInfo(int type) {
        this.type = type;
    }

    /** Sets the colours from the blink state. */
    public void refresh() {
        foreground = (blink && blink_on) ? Color.red : null;
    }

    public Color getForegroundColor() {
        return foreground;
    }

    public Color getBackgroundColor() {
        return null;
    }
}
