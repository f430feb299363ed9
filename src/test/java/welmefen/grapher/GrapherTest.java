/*
 * Checks plotting of a function and of inequalities against a fake graph context. The context maps
 * user coordinates to a fixed 400 by 400 pixel area, and instead of drawing it records each line
 * drawn and each error reported. The plot helper gives a plotting object that context and an
 * evaluator before paint is called, and the tests then inspect the recorded lines, errors and
 * sampled values.
 */
package welmefen.grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GrapherTest {
    /** A graph of x from -2 to 2 and y from -4 to 4 on 400 by 400 pixels that records what is drawn. */
    static class Graph implements GraphContext {
        /**
         * Each entry is {x0, y0, x1, y1} in screen pixels.
         */
        List<int[]> lines = new ArrayList<int[]>();
        List<String> errors = new ArrayList<String>();

        public double[] getXpts() {
            // 41 samples from -2 to 2 in steps of 0.1, each subject to floating-point rounding.
            double[] xs = new double[41];
            for (int i = 0; i < xs.length; i++)
                xs[i] = -2 + i * 0.1;
            return xs;
        }

        public int[] getScreenCoords(double x, double y) {
            double[] s = getDoubleScreenCoords(x, y);
            return new int[] {(int) Math.round(s[0]), (int) Math.round(s[1])};
        }

        public double[] getDoubleScreenCoords(double x, double y) {
            // x from -2 to 2 maps to 0 to 400, and y from 4 to -4 maps to 0 to 400; so y = 1 lands
            // at 150 and y = 0 at 200.
            return new double[] {(x + 2) * 100, 200 - y * 50};
        }

        public double[] getUserCoords(double sx, double sy) {
            // The exact inverse of the mapping above.
            return new double[] {sx / 100 - 2, (200 - sy) / 50};
        }

        public Rectangle getDrawRectangle() {
            return new Rectangle(0, 0, 400, 400);
        }

        public void drawLine(int x0, int y0, int x1, int y1, Graphics g) {
            lines.add(new int[] {x0, y0, x1, y1});
        }

        public void setError(String message) {
            errors.add(message);
        }
    }

    private static Graphics graphics() {
        // paint needs a Graphics, and this one draws into an off-screen image.
        return new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB).getGraphics();
    }

    private static <T extends GrapherMathMLObject> T plot(T object, Graph graph, Evaluator eval) {
        object.setGraphContext(graph);
        object.setEvaluator(eval);
        return object;
    }

    @Test
    public void functionRunsThroughItsSamplesAndMarksUndefinedPoints() throws Exception {
        Graph graph = new Graph();
        GrapherFunction f = plot(new GrapherFunction(), graph, new Evaluator() {
            public double evalAtJ(double x) throws Exception {
                // The tolerance matters because sample 30 is only close to 1 after rounding (-2 +
                // 30 × 0.1).
                if (Math.abs(x - 1) < 1e-9)
                    throw new Exception("NaN: 1/0");
                return x * x;
            }
        });
        f.paint(graphics());
        // 40 lines are recorded from 41 samples. The first line starts at (0, 0), because x = -2
        // maps to 0 and y = 4 maps to 200 - 200 = 0.
        assertEquals(40, graph.lines.size());
        assertEquals(0, graph.lines.get(0)[0]);
        assertEquals(0, graph.lines.get(0)[1]);
        assertEquals("[NaN: 1/0]", graph.errors.toString());
        // The maximum 4 is at x = ±2 and the minimum 0 at x = 0. The failed sample 30 is stored as
        // NaN, and its message reaches setError once.
        assertEquals(4, f.maxval, 1e-9);
        assertEquals(0, f.minval, 1e-9);
        assertTrue(Double.isNaN(f.y[30]));
    }

    @Test(expected = ArithmeticException.class)
    public void otherEvaluationErrorsStopThePlot() throws Exception {
        plot(new GrapherFunction(), new Graph(), new Evaluator() {
            public double evalAtJ(double x) {
                // An exception of another kind is not caught by paint and escapes to the test, as
                // the expected clause requires.
                throw new ArithmeticException("overflow");
            }
        }).paint(graphics());
    }

    /** The hatch marks of an inequality y ? 1: the lines that are vertical. */
    private static List<int[]> hatching(String type, Graph graph) throws Exception {
        GrapherInequality in = plot(new GrapherInequality(), graph, new Evaluator() {
            public double evalAtJ(double x) {
                // A constant evaluator, so the boundary lies at screen y 150 across the whole
                // width.
                return 1;
            }
        });
        in.setType(type);
        in.paint(graphics());
        List<int[]> hatch = new ArrayList<int[]>();
        // Hatch marks are told apart as the lines whose two x ends are equal.
        for (int[] l : graph.lines)
            if (l[0] == l[2])
                hatch.add(l);
        return hatch;
    }

    @Test
    public void inequalitiesAreDashedWhenStrictAndHatchedOnTheirSide() throws Exception {
        Graph below = new Graph();
        List<int[]> hatch = hatching("lt", below);
        // Strict lt gives 20 marks, each running from the bottom edge at 400 up to the boundary at
        // 150, and fewer than 40 other lines.
        assertEquals(20, hatch.size());
        for (int[] l : hatch)
            assertTrue(l[1] == 400 && l[3] == 150);
        assertTrue(below.lines.size() - hatch.size() < 40);

        Graph above = new Graph();
        hatch = hatching("geq", above);
        // geq puts its marks between the top edge at 0 and 150, and its boundary takes exactly 40
        // lines.
        for (int[] l : hatch)
            assertTrue(l[1] == 0 && l[3] == 150);
        assertEquals(40, above.lines.size() - hatch.size());
    }
}
