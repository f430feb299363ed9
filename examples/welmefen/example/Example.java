// An example of a program that uses the library parts: it renders a MathML equation to PNG, GIF
// and JPEG files with ImageWriter, shows it in a ViewerPanel, and plots a function and an
// inequality with the grapher in a graph of its own.
//
// Start: xvfb-run -a java -cp welmefen.jar welmefen.example.Example [folder for the images]
package welmefen.example;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import welmefen.app.ImageWriter;
import welmefen.app.ViewerPanel;
import welmefen.grapher.Evaluator;
import welmefen.grapher.GraphContext;
import welmefen.grapher.GrapherFunction;
import welmefen.grapher.GrapherInequality;

/**
 * A canvas that both draws the graph and serves as its GraphContext, mapping the fixed user window
 * x -3..3, y -2..5 to pixels inside a 10-pixel margin.
 */
public class Example extends Canvas implements GraphContext {
    /**
     * Two relations in one math element, y = x² − 1 and y < sin x + 2, parted by a comma and a 1em
     * space; the less-than sign is escaped as &lt; inside the markup.
     */
    static final String MATHML = "<math><mi>y</mi><mo>=</mo><msup><mi>x</mi><mn>2</mn></msup>"
        + "<mo>-</mo><mn>1</mn><mo>,</mo><mspace width='1em'/><mi>y</mi><mo>&lt;</mo>"
        + "<mi>sin</mi><mo>&ApplyFunction;</mo><mi>x</mi><mo>+</mo><mn>2</mn></math>";

    /** the part of the plane that is shown */
    private final double xmin = -3, xmax = 3, ymin = -2, ymax = 5;

    private final GrapherFunction function = new GrapherFunction();
    private final GrapherInequality inequality = new GrapherInequality();

    public static void main(String[] args) {
        String folder = args.length > 0 ? args[0] : ".";
        ImageWriter writer = new ImageWriter();
        writer.setPointsize(24);
        writer.setPadding(4);
        String[] types = {"png", "gif", "jpeg"};
        // One writer renders each format in turn, and the printed size is read back from it after
        // each call.
        for (int i = 0; i < types.length; i++) {
            String file = new File(folder, "equation." + types[i]).getPath();
            // The boolean result only changes the printed word; a failed format does not stop the
            // loop.
            boolean written = writer.makeImage(MATHML, file, types[i]);
            System.out.println(file + ": " + (written ? "written, " : "failed, ")
                + writer.getEquationWidth() + "x" + writer.getEquationHeight()
                + ", ascent " + writer.getEquationAscent());
        }

        ViewerPanel viewer = new ViewerPanel();
        viewer.setMathML(MATHML);
        viewer.setPointsize(24);
        viewer.setBackgroundColor("#ffffe0");
        viewer.setPadding(6);

        final Frame frame = new Frame("welmefen example");
        // the viewer lays its equation out when first painted, so it takes the room that is left
        frame.add(viewer, BorderLayout.CENTER);
        Example graph = new Example();
        // The graph asks for 320 of the frame's 420 pixels of height, and the viewer in the centre
        // gets what is left after the frame's insets.
        graph.setPreferredSize(new Dimension(480, 320));
        frame.add(graph, BorderLayout.SOUTH);
        frame.setSize(480, 420);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.setVisible(true);
    }

    public Example() {
        setBackground(Color.white);
        // Each graph object gets this canvas as its context before it is painted, so it can ask
        // for sample points and the pixel mapping.
        function.setGraphContext(this);
        function.setColor(Color.blue);
        function.setEvaluator(new Evaluator() {
            public double evalAtJ(double x) {
                return x * x - 1;
            }
        });
        inequality.setGraphContext(this);
        inequality.setColor(new Color(0, 128, 0));
        // Type "lt" with sin x + 2 matches the y < sin x + 2 half of the equation.
        inequality.setType("lt");
        inequality.setEvaluator(new Evaluator() {
            public double evalAtJ(double x) {
                return Math.sin(x) + 2;
            }
        });
    }

    public void paint(Graphics g) {
        // With the preferred 480x320 size the draw rectangle is (10,10,460,300), so the origin
        // lands at x = 10 + 3/6·460 = 240 and y = 10 + 5/7·300 ≈ 224.3, rounded to 224.
        int[] origin = getScreenCoords(0, 0);
        Rectangle r = getDrawRectangle();
        g.setColor(Color.gray);
        g.drawLine(r.x, origin[1], r.x + r.width, origin[1]);
        g.drawLine(origin[0], r.y, origin[0], r.y + r.height);
        try {
            // The inequality paints first, so the function's curve is drawn over its region; an
            // exception from either goes to setError, and the axes stay drawn.
            inequality.paint(g);
            function.paint(g);
        } catch (Exception e) {
            setError(e.toString());
        }
    }

    // ---- the graph context ----

    public double[] getXpts() {
        // 121 samples give 120 steps of 0.05 across x -3..3, ending exactly at xmax.
        double[] xs = new double[121];
        for (int i = 0; i < xs.length; i++)
            xs[i] = xmin + (xmax - xmin) * i / (xs.length - 1);
        return xs;
    }

    public int[] getScreenCoords(double x, double y) {
        double[] s = getDoubleScreenCoords(x, y);
        return new int[] {(int) Math.round(s[0]), (int) Math.round(s[1])};
    }

    public double[] getDoubleScreenCoords(double x, double y) {
        Rectangle r = getDrawRectangle();
        // Screen y grows downward, so y is measured from ymax: y = 5 maps to the top edge r.y and
        // y = -2 to the bottom.
        return new double[] {r.x + (x - xmin) / (xmax - xmin) * r.width,
                             r.y + (ymax - y) / (ymax - ymin) * r.height};
    }

    public double[] getUserCoords(double sx, double sy) {
        Rectangle r = getDrawRectangle();
        // The inverse of getDoubleScreenCoords, with y flipped back the same way.
        return new double[] {xmin + (sx - r.x) / r.width * (xmax - xmin),
                             ymax - (sy - r.y) / r.height * (ymax - ymin)};
    }

    public Rectangle getDrawRectangle() {
        // The margin is 10 pixels on every side, and it is recomputed from the current size on
        // each call, so the mapping follows resizes.
        return new Rectangle(10, 10, getWidth() - 20, getHeight() - 20);
    }

    public void drawLine(int x0, int y0, int x1, int y1, Graphics g) {
        g.drawLine(x0, y0, x1, y1);
    }

    public void setError(String message) {
        System.out.println("graph: " + message);
    }
}
