package welmefen;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;

import welmefen.app.DEquation;
import welmefen.app.DEquationFactory;
import welmefen.app.Handler;
import welmefen.fonts.FontBroker;
import welmefen.parser.webtex.webtex;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.util.ErrorHandler;

/** Builds equations for the tests the way the program's own components do. */
public class Equations {
    private static Canvas component;

    /** A component inside a window, as the equations are drawn with. */
    public static synchronized Canvas component() {
        if (component == null) {
            Frame frame = new Frame();
            component = new Canvas();
            frame.add(component);
            frame.addNotify();
        }
        return component;
    }

    /** An equation from MathML, through DEquationFactory. */
    public static DEquation mathml(String markup) throws Exception {
        return (DEquation) DEquationFactory.instantiateEquationProvider(markup, 24, Color.black,
                                                                        Color.white, component());
    }

    /** An equation from webtex, parsed as ViewerControl parses it. */
    public static DEquation webtex(String markup) throws Exception {
        Handler handler = new Handler();
        handler.setParameters(component(), null);
        FontBroker.initialize(true);
        DEquation eq = new DEquation(handler, markup);
        eq.setRoot(new Box(eq), new ContentBox(eq));
        webtex p = new webtex();
        p.init(handler);
        p.parse(markup, null, eq.markupRoot, new ErrorHandler());
        eq.updateProperties(24, Color.black, Color.white);
        return eq;
    }

    /** The equation's MathML, compacted to one line. */
    public static String print(DEquation eq, int markupType, int characterType) {
        return compact(eq.getFormattedMathML(markupType, 0, false, "", characterType));
    }

    /** MathML without the line breaks and indents between tags. */
    public static String compact(String mathml) {
        return mathml.replaceAll(">\\s+", ">").replaceAll("\\s+<", "<");
    }
}
