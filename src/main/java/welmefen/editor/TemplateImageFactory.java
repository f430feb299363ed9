/*
 * Maps toolbar command ids to image ids and builds the bitmap faces of toolbar buttons. A static
 * table of id, cue and face triples is read once into three hashtables: ids below FIRST_ICON keep
 * their own number as image id, and the later entries are numbered on from FIRST_ICON in table
 * order. imgID resolves a command and, on first use, measures a template face into the public w, a
 * and h arrays. doButtonImage picks a character face, a plain text face, a label icon or a
 * rendered MathML face. Every face is painted on a background in the button colour.
 */
package welmefen.editor;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import welmefen.app.DEquation;
import welmefen.app.DEquationFactory;
import welmefen.constants.FontMapper;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;

/**
 * Draws the faces of toolbar and palette buttons; there are no image files. A command's face
 * is the structure its template inserts, empty slots drawn as boxes, rendered from MathML by
 * the equation renderer; an entity button shows its character and a quoted button its text, in
 * the toolbar font. Toolbar commands with image ids of 91 and up are full-size icons: a short
 * label filling the button. The faces are scaled by the button's factor.
 */
public class TemplateImageFactory {
    /** image ids from this one on are full-size icons */
    public static final int FIRST_ICON = 91;

    /** width, ascent and height of each template face at the toolbar font size, by image id */
    public static int[] w, a, h;

    /** the size of the toolbar font, which the face metrics are measured at */
    private static final int FONT_SIZE = 36;

    /**
     * Concatenated into the faces below, so each T is one slot and a face shows as many slots as
     * it has T strings.
     */
    private static final String T = "<template/>";

    /** command id, cue, face: MathML for templates, a label for icons */
    private static final String[] FACES = {
        "0", "layout", "<msubsup>" + T + T + T + "</msubsup>",
        "1", "subscript", "<msub>" + T + T + "</msub>",
        "2", "superscript", "<msup>" + T + T + "</msup>",
        "3", "sub- and superscript", "<msubsup>" + T + T + T + "</msubsup>",
        "4", "underscript", "<munder>" + T + T + "</munder>",
        "5", "overscript", "<mover>" + T + T + "</mover>",
        "6", "under- and overscript", "<munderover>" + T + T + T + "</munderover>",
        "7", "fraction", "<mfrac>" + T + T + "</mfrac>",
        "8", "square root", "<msqrt>" + T + "</msqrt>",
        "9", "radical", "<mroot>" + T + T + "</mroot>",
        "10", "expression group", "<mrow><mo>{</mo>" + T + "<mo>}</mo></mrow>",
        "11", "style change", "<mstyle mathvariant='bold'><mi>A</mi></mstyle>",
        "12", "text", "<mtext>abc</mtext>",
        "13", "fences", "<mrow><mo>(</mo>" + T + "<mo>)</mo></mrow>",
        "14", "parentheses", "<mrow><mo>(</mo>" + T + "<mo>)</mo></mrow>",
        "15", "brackets", "<mrow><mo>[</mo>" + T + "<mo>]</mo></mrow>",
        "16", "braces", "<mrow><mo>{</mo>" + T + "<mo>}</mo></mrow>",
        "17", "angle brackets", "<mrow><mo>&langle;</mo>" + T + "<mo>&rangle;</mo></mrow>",
        "18", "absolute value", "<mrow><mo>|</mo>" + T + "<mo>|</mo></mrow>",
        "19", "ceiling", "<mrow><mo>&lceil;</mo>" + T + "<mo>&rceil;</mo></mrow>",
        "20", "floor", "<mrow><mo>&lfloor;</mo>" + T + "<mo>&rfloor;</mo></mrow>",
        "21", "norm", "<mrow><mo>&Verbar;</mo>" + T + "<mo>&Verbar;</mo></mrow>",
        "22", "accents", "<mover>" + T + "<mo>&macr;</mo></mover>",
        "23", "bar", "<mover>" + T + "<mo>&macr;</mo></mover>",
        "24", "ray", "<mover>" + T + "<mo>&rarr;</mo></mover>",
        "25", "vector", "<mover>" + T + "<mo>&rharu;</mo></mover>",
        "26", "prime", "<msup>" + T + "<mo>&prime;</mo></msup>",
        "27", "dot", "<mover>" + T + "<mo>&dot;</mo></mover>",
        "28", "double dot", "<mover>" + T + "<mo>&ddot;</mo></mover>",
        "29", "tilde", "<mover>" + T + "<mo>&tilde;</mo></mover>",
        "30", "hat", "<mover>" + T + "<mo>&hat;</mo></mover>",
        "31", "line", "<mover>" + T + "<mo>&harr;</mo></mover>",
        "72", "over brace", "<mover>" + T + "<mo>&cub;</mo></mover>",
        "32", "trigonometry", "<mi>sin</mi>",
        "33", "sine", "<mrow><mi>sin</mi><mo>(</mo>" + T + "<mo>)</mo></mrow>",
        "34", "cosine", "<mrow><mi>cos</mi><mo>(</mo>" + T + "<mo>)</mo></mrow>",
        "35", "tangent", "<mrow><mi>tan</mi><mo>(</mo>" + T + "<mo>)</mo></mrow>",
        "36", "secant", "<mrow><mi>sec</mi><mo>(</mo>" + T + "<mo>)</mo></mrow>",
        "37", "cosecant", "<mrow><mi>csc</mi><mo>(</mo>" + T + "<mo>)</mo></mrow>",
        "38", "cotangent", "<mrow><mi>cot</mi><mo>(</mo>" + T + "<mo>)</mo></mrow>",
        "39", "inverse cosine", "<mrow><msup><mi>cos</mi><mn>-1</mn></msup><mo>(</mo>" + T + "<mo>)</mo></mrow>",
        "40", "inverse sine", "<mrow><msup><mi>sin</mi><mn>-1</mn></msup><mo>(</mo>" + T + "<mo>)</mo></mrow>",
        "41", "inverse tangent", "<mrow><msup><mi>tan</mi><mn>-1</mn></msup><mo>(</mo>" + T + "<mo>)</mo></mrow>",
        "42", "matrices", "<mrow><mo>(</mo><mtable><mtr><mtd>" + T + "</mtd><mtd>" + T
            + "</mtd></mtr><mtr><mtd>" + T + "</mtd><mtd>" + T + "</mtd></mtr></mtable><mo>)</mo></mrow>",
        "43", "1 by 2 matrix", "<mtable><mtr><mtd>" + T + "</mtd><mtd>" + T + "</mtd></mtr></mtable>",
        "44", "2 by 1 matrix", "<mtable><mtr><mtd>" + T + "</mtd></mtr><mtr><mtd>" + T + "</mtd></mtr></mtable>",
        "45", "2 by 2 matrix", "<mtable><mtr><mtd>" + T + "</mtd><mtd>" + T + "</mtd></mtr><mtr><mtd>" + T
            + "</mtd><mtd>" + T + "</mtd></mtr></mtable>",
        "46", "3 by 3 matrix", "<mtable><mtr><mtd>" + T + "</mtd><mtd>" + T + "</mtd><mtd>" + T
            + "</mtd></mtr><mtr><mtd>" + T + "</mtd><mtd>" + T + "</mtd><mtd>" + T + "</mtd></mtr><mtr><mtd>"
            + T + "</mtd><mtd>" + T + "</mtd><mtd>" + T + "</mtd></mtr></mtable>",
        "47", "matrix", "<mtable><mtr><mtd>" + T + "</mtd><mtd><mo>&ctdot;</mo></mtd></mtr><mtr><mtd><mo>&vellip;</mo></mtd><mtd>"
            + T + "</mtd></mtr></mtable>",
        "48", "calculus", "<mo>&int;</mo>",
        "49", "derivative", "<mfrac><mi>d</mi><mrow><mi>d</mi>" + T + "</mrow></mfrac>",
        "50", "partial derivative", "<mfrac><mo>&part;</mo><mrow><mo>&part;</mo>" + T + "</mrow></mfrac>",
        "51", "indefinite integral", "<mrow><mo>&int;</mo>" + T + "<mi>d</mi>" + T + "</mrow>",
        "52", "definite integral", "<mrow><msubsup><mo>&int;</mo>" + T + T + "</msubsup>" + T + "</mrow>",
        "53", "sum", "<mrow><munderover><mo>&sum;</mo>" + T + T + "</munderover>" + T + "</mrow>",
        "54", "sum", "<mrow><munder><mo>&sum;</mo>" + T + "</munder>" + T + "</mrow>",
        "55", "product", "<mrow><munderover><mo>&prod;</mo>" + T + T + "</munderover>" + T + "</mrow>",
        "56", "product", "<mrow><munder><mo>&prod;</mo>" + T + "</munder>" + T + "</mrow>",
        "57", "limit", "<mrow><munder><mo>lim</mo>" + T + "</munder>" + T + "</mrow>",
        "58", "divergence", "<mrow><mo>&nabla;&sdot;</mo>" + T + "</mrow>",
        "59", "gradient", "<mrow><mo>&nabla;</mo>" + T + "</mrow>",
        "60", "curl", "<mrow><mo>&nabla;&times;</mo>" + T + "</mrow>",
        "61", "logic", "<mo>&forall;</mo>",
        "62", "relations", "<mo>&le;</mo>",
        "63", "operators", "<mo>&plusmn;</mo>",
        "64", "symbols", "<mi>&infin;</mi>",
        "65", "Greek letters", "<mi>&alpha;</mi>",
        "66", "capital Greek letters", "<mi>&Omega;</mi>",
        "67", "arrows", "<mo>&rarr;</mo>",
        "68", "sets", "<mo>&isin;</mo>",
        "69", "integrals", "<mo>&int;</mo>",
        "70", "derivatives", "<mfrac><mi>d</mi><mrow><mi>d</mi><mi>x</mi></mrow></mfrac>",
        "71", "vector calculus", "<mo>&nabla;</mo>",
        "73", "dots", "<mo>&ctdot;</mo>",
        "74", "variants", "<mi>&epsiv;</mi>",
        "75", "more arrows", "<mo>&harrw;</mo>",
        "76", "equivalence", "<mo>&simeq;</mo>",
        "77", "more relations", "<mo>&pr;</mo>",
        "78", "more operators", "<mo>&prop;</mo>",
        "79", "triangles", "<mo>&utri;</mo>",
        "80", "boxes", "<mo>&plusb;</mo>",
        "81", "dashes", "<mo>&vdash;</mo>",
        "82", "invisible characters", "<mtext>a&#x2423;b</mtext>",
        "83", "thin space", "<mtext>a&#x2423;b</mtext>",
        "84", "negative thin space", "<mtext>a&#x2190;b</mtext>",
        "85", "invisible times", "<mtext>a&#x00D7;b</mtext>",
        "86", "apply function", "<mtext>f&#x2061;(x)</mtext>",
        "87", "presuperscript", "<mmultiscripts>" + T + "<mprescripts/><none/>" + T + "</mmultiscripts>",
        "88", "presubscript", "<mmultiscripts>" + T + "<mprescripts/>" + T + "<none/></mmultiscripts>",
        "89", "pre-sub- and superscript", "<mmultiscripts>" + T + "<mprescripts/>" + T + T + "</mmultiscripts>",
        "90", "logarithm", "<mrow><msub><mi>log</mi>" + T + "</msub>" + T + "</mrow>",
        "91", "editing", "Edit",
        "92", "cut", "Cut",
        "93", "copy", "Copy",
        "94", "paste", "Paste",
        "95", "undo", "Undo",
        "96", "bigger", "A+",
        "97", "smaller", "A\u2212",
        "98", "check syntax", "\u2713?",
        "99", "help", "?",
        "666", "symbol palette", "\u03A9",
    };

    /**
     * Command id to image id, both as Integer.
     */
    private static final Hashtable imageIds = new Hashtable();
    /**
     * Image id to cue text.
     */
    private static final Hashtable cues = new Hashtable();
    /**
     * Image id to face string: MathML content for templates, a label for icons.
     */
    private static final Hashtable faces = new Hashtable();
    /**
     * The next image id to give an icon entry. After the static block it is one more than the
     * highest image id: entries 91 to 99 and 666 get image ids 91 to 100, leaving 101, which sizes
     * the metric arrays.
     */
    private static int nextIcon = FIRST_ICON;
    /**
     * Whether an image id's metrics are already in w, a and h; each id is set once, by imgID.
     */
    private static boolean[] measured;

    /** a hidden component that the equation renderer draws faces with */
    private static Component renderer;

    static {
        // Steps through the table three strings at a time; a command id listed twice keeps its
        // later entry in imageIds.
        for (int i = 0; i < FACES.length; i += 3) {
            Integer id = Integer.valueOf(FACES[i]);
            // Templates keep their command id as image id, so they index the arrays directly;
            // every other entry takes the next free icon id.
            int image = id.intValue() < FIRST_ICON ? id.intValue() : nextIcon++;
            imageIds.put(id, new Integer(image));
            cues.put(new Integer(image), FACES[i + 1]);
            faces.put(new Integer(image), FACES[i + 2]);
        }
        // Sized after the loop because nextIcon is settled only once every icon entry is numbered.
        w = new int[nextIcon];
        a = new int[nextIcon];
        h = new int[nextIcon];
        measured = new boolean[nextIcon];
    }

    /**
     * Returns the image id of a command, its face measured into w, a and h. A command without a
     * face of its own shares the text template's face (12).
     */
    public static synchronized int imgID(int commandID) {
        Integer image = (Integer) imageIds.get(new Integer(commandID));
        int id = (image == null) ? 12 : image.intValue();
        // Icons are not measured here, because iconImage takes their size from the button. A
        // template is laid out once, at FONT_SIZE whatever the button's factor, and later calls
        // return the cached id at once.
        if (id < FIRST_ICON && !measured[id]) {
            DEquation eq = face(id, FONT_SIZE);
            Dimension d = eq.getEquationSize();
            w[id] = d.width;
            a[id] = eq.getEquationAscent();
            h[id] = d.height;
            measured[id] = true;
        }
        return id;
    }

    /** Draws the face of a button at the button's scale. */
    public static synchronized TemplateImage doButtonImage(ConfigButton b) {
        // Scales the font size by the button's factor and keeps it at least 1: a factor of 0.5
        // gives 18, and 0.01 gives 1 instead of 0.
        int size = Math.max(1, (int) (FONT_SIZE * b.factor));
        int command = b.getCommandID();
        // A button that shows a single extended character is drawn as that character before its
        // command id is looked at.
        if (b.getExtendedChar() != null)
            return textImage(String.valueOf(b.getExtendedChar().getChar()), size, b);
        // an unknown label, or a quoted text that the button inserts as it is
        if (command == -1 || (command >= 205 && command <= 207))
            return textImage(b.getCue() == null ? "" : b.getCue(), size, b);
        // Also fills w, a and h for a template at FONT_SIZE, although the face below is laid out
        // again at the scaled size.
        int id = imgID(command);
        String cue = (String) cues.get(new Integer(id));
        // Icons skip the renderer and use their face string as a label.
        if (id >= FIRST_ICON)
            return iconImage((String) faces.get(new Integer(id)), cue, b);

        // Laid out at the scaled size, so this bitmap's metrics can differ from those cached in w,
        // a and h.
        DEquation eq = face(id, size);
        Dimension d = eq.getEquationSize();
        int ascent = eq.getEquationAscent();
        BufferedImage img = blank(d.width, d.height);
        Graphics g = img.getGraphics();
        eq.paintEquation(g, 0, ascent - 1, false);
        g.dispose();
        // The TemplateImage carries the cue and the layout's width, ascent and height along with
        // the bitmap.
        return new TemplateImage(cue, d.width, ascent, d.height, img);
    }

    /** Lays out the face of an image id at a point size. */
    private static DEquation face(int id, int size) {
        // The renderer is made once and kept. addNotify gives the Frame and its Canvas native
        // peers without showing them, so the component is displayable but never appears on screen.
        if (renderer == null) {
            Frame frame = new Frame();
            renderer = new Canvas();
            frame.add(renderer);
            frame.addNotify();
        }
        try {
            // Wraps the face in a math element and lays it out in black on the button colour. Any
            // failure, such as bad markup in the table, becomes an unchecked exception naming the
            // image id.
            return (DEquation) DEquationFactory.instantiateEquationProvider(
                "<math>" + faces.get(new Integer(id)) + "</math>", size, Color.black,
                ConfigButton.mycolor, renderer);
        } catch (Exception e) {
            throw new RuntimeException("toolbar face " + id + ": " + e);
        }
    }

    /** Draws characters in the toolbar font, as the button measured them. */
    private static TemplateImage textImage(String text, int size, ConfigButton b) {
        // The toolbar's own font, at the scaled size.
        Font font = b.getToolbar().toolbarFont.deriveFont((float) size);
        ExtendedChar[] chars = new ExtendedChar[text.length()];
        int width = 0, ascent = 0, descent = 0;
        for (int i = 0; i < chars.length; i++) {
            // Each character is looked up through FontMapper, then bound to the font and measured
            // through the button.
            chars[i] = FontMapper.get(text.charAt(i));
            chars[i].setFont(font, b);
            // Widths add up, while ascent and descent keep the largest value of any character. An
            // empty text gives 0 by 0, which blank turns into a 1 by 1 image.
            width += chars[i].getWidth();
            ascent = Math.max(ascent, chars[i].getAscent());
            descent = Math.max(descent, chars[i].getDescent());
        }
        // The characters' descent is 0 for most letters, which would cut off what lies below the
        // baseline (the tails of gamma and chi): the face reaches the font's own descent.
        descent = Math.max(descent, b.getFontMetrics(font).getDescent());
        BufferedImage img = blank(width, ascent + descent);
        Graphics g = img.getGraphics();
        int x = 0;
        for (int i = 0; i < chars.length; i++) {
            // Each character is drawn at its left side bearing from the pen position, on the
            // shared baseline at ascent; the pen then moves on by the character's full width.
            CharRender.paint(g, chars[i], x + chars[i].getLSB(), ascent, Color.black, ConfigButton.mycolor, b);
            x += chars[i].getWidth();
        }
        g.dispose();
        // Text faces carry no cue, unlike template and icon faces.
        return new TemplateImage(null, width, ascent, ascent + descent, img);
    }

    /** Draws an icon's label filling the inside of the button. */
    private static TemplateImage iconImage(String label, String cue, ConfigButton b) {
        // The face fills the button minus an inset on each side: a 40 by 30 button with inset 3
        // gives a 34 by 24 area.
        int width = b.rtWidth - 2 * b.inset;
        int height = b.rtHeight - 2 * b.inset;
        BufferedImage img = blank(width, height);
        Graphics g = img.getGraphics();
        // A bold sans-serif font at the full height, measured only to find the scale.
        Font font = new Font("SansSerif", Font.BOLD, height);
        FontMetrics fm = g.getFontMetrics(font);
        // The size shrinks by whichever ratio is tighter and never grows. For a 24 pixel height, a
        // label 48 wide against 34 and a line height of 28 give min(1, 0.708, 0.857), so about 17.
        // Math.max(1, ...) avoids dividing by zero for an empty label.
        float size = height * Math.min(1f, Math.min((float) width / Math.max(1, fm.stringWidth(label)),
                                                    (float) height / fm.getHeight()));
        g.setFont(font.deriveFont(size));
        fm = g.getFontMetrics();
        g.setColor(Color.black);
        // Centres the label horizontally. Putting the baseline at (height + ascent - descent) / 2
        // places the middle of the glyph span at height / 2.
        g.drawString(label, (width - fm.stringWidth(label)) / 2,
                     (height + fm.getAscent() - fm.getDescent()) / 2);
        g.dispose();
        // The ascent puts the icon's top at the button's inset, whatever the siblings' ascent.
        int maxAscent = (b.getParentButton() == null) ? b.getToolbar().getMaxAscent()
                                                      : b.getParentButton().getMaxAscent();
        return new TemplateImage(cue, width, (int) (maxAscent * b.factor), height, img);
    }

    private static BufferedImage blank(int width, int height) {
        // Both sides are at least 1 because BufferedImage rejects a zero size. The fill in the
        // button colour makes unpainted pixels match the button.
        BufferedImage img = new BufferedImage(Math.max(1, width), Math.max(1, height),
                                              BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(ConfigButton.mycolor);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        return img;
    }
}
