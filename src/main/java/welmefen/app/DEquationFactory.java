package welmefen.app;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;

import welmefen.constants.ColorDictionary;
import welmefen.fonts.FontBroker;
import welmefen.parser.Parser;
import welmefen.parser.mathml.mathml;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.util.ErrorHandler;

/**
 * A factory that produces an EquationProvider suitable for a dumb renderer.
 * Converts MathML, together with either explicit properties, string-valued properties
 * or EquationOptions, to an EquationProvider.
 */
public class DEquationFactory {

  private static ErrorHandler err = new ErrorHandler();

  /**
   * One parser instance is shared by every call, and init rebinds it to each new handler. That is
   * why all three factory methods are synchronized.
   */
  private static Parser parser = new mathml();

  /** Returns an array defining the supported font sizes. */
  public static int[] getSupportedFontSizes() {
    return EditorPanel.SIZES;
  }

/**
 * instantiate an EquationProvider suitable for the given component
 * @param mathml holds the MathML source to be rendered
 * @param fontPointSize holds the point size to render the equation at
 * @param fgColor the color of the equation
 * @param bgColor the background color of the equation
 * @param com the component that will do the rendering
 */
  public synchronized static EquationProvider instantiateEquationProvider(String mathml, int fontPointSize, Color fgColor, Color bgColor, Component com) throws EquationException {
    Handler handler = new Handler();
    // An Applet is registered as one so Handler can use its context. Any other component gets no
    // argument array.
    if (com instanceof Applet) {
      handler.setParameters((Applet)com);
    } else {
      handler.setParameters(com, null);
    }

    FontBroker.initialize(true);

    parser.init(handler);

    DEquation eq = new DEquation(handler, mathml);

    // The roots must exist before parsing, because parse writes into eq.markupRoot.
    eq.setRoot(new Box(eq), new ContentBox(eq));
    try {
      parser.parse(mathml, null, eq.markupRoot, err);
    } catch (Exception e) {
      // Any parse failure, checked or unchecked, reaches the caller only as an EquationException.
      throw new EquationException(e);
    }

    // Size and colors are applied after parsing, so they act on the filled tree.
    eq.updateProperties(fontPointSize, fgColor, bgColor);

    return eq;
  }

/**
 * instantiate an EquationProvider suitable for the given component
 * @param mathml holds the MathML source to be rendered; null renders an empty equation
 * @param sizeString holds the point size to render the equation at (24 if null or not a number)
 * @param fgColorString the color of the equation
 * @param bgColorString the background color of the equation
 * @param com the component that will do the rendering
 */
  public synchronized static EquationProvider instantiateEquationProvider(String mathml, String sizeString, String fgColorString, String bgColorString, Component com) throws EquationException {
    Handler handler = new Handler();
    if (com instanceof Applet) {
      handler.setParameters((Applet)com);
    } else {
      handler.setParameters(com, null);
    }

    FontBroker.initialize(true);

    parser.init(handler);

    // Falls back to 24 when sizeString is null or not a plain integer. For example, "12pt" leaves
    // the size at 24.
    int size = 24;
    if (sizeString != null) {
      try {
        size = Integer.parseInt(sizeString);
      } catch (NumberFormatException nfe) {
      }
    }

    Color fgColor = EditorPanel.DEFAULT_FOREGROUND;
    if (fgColorString != null) {
      // Colors are resolved only when given; null keeps the EditorPanel defaults.
      fgColor = ColorDictionary.resolveColor(fgColorString);
    }

    Color bgColor = EditorPanel.DEFAULT_BACKGROUND;
    if (bgColorString != null) {
      bgColor = ColorDictionary.resolveColor(bgColorString);
    }

    if (mathml == null) {
      // Null MathML renders as an empty row instead of failing in the parser.
      mathml = "<math><mrow></mrow></math>";
    }
    DEquation eq = new DEquation(handler, mathml);

    eq.setRoot(new Box(eq), new ContentBox(eq));
    try {
      parser.parse(mathml, null, eq.markupRoot, err);
    } catch (Exception e) {
      throw new EquationException(e);
    }

    eq.updateProperties(size, fgColor, bgColor);

    return eq;
  }

/**
 * instantiate an EquationProvider suitable for the given component
 * @param mathml holds the MathML source to be rendered
 * @param opts the EquationOptions this equation should use
 * @param com the component that will do the rendering
 */
  public synchronized static EquationProvider instantiateEquationProvider(String mathml, EquationOptions opts, Component com) throws EquationException {
    Handler handler = new Handler();
    if (com instanceof Applet) {
      handler.setParameters((Applet)com);
    } else {
      handler.setParameters(com, null);
    }

    FontBroker.initialize(true);

    parser.init(handler);

    DEquation eq = new DEquation(handler, mathml);

    eq.setRoot(new Box(eq), new ContentBox(eq));
    try {
      parser.parse(mathml, null, eq.markupRoot, err);
    } catch (Exception e) {
      throw new EquationException(e);
    }

    eq.updateProperties(opts);

    return eq;
  }

}
