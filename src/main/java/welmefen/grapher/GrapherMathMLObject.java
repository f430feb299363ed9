package welmefen.grapher;

import java.awt.Color;
import java.awt.Graphics;

/**
 * An object drawn in a graph from a function: it is evaluated at the graph's sample points when
 * its data is out of date and repainted when anything about it changed.
 */
public abstract class GrapherMathMLObject {
    /** the graph this object is drawn in */
    GraphContext parentgc;

    /** the function this object shows */
    Evaluator eval;

    Color color = Color.black;

    /** the range of the function's values at the sample points */
    double minval, maxval;

    /** whether the drawing, or the function's values, must be worked out again */
    boolean needsUpdate = true, needsDataUpdate = true;

    public abstract void paint(Graphics g) throws Exception;

    abstract void recompute() throws Exception;

    public void setGraphContext(GraphContext gc) {
        parentgc = gc;
        needsDataUpdate = true;
    }

    public void setEvaluator(Evaluator e) {
        eval = e;
        needsDataUpdate = true;
    }

    public void setColor(Color c) {
        color = c;
    }

    boolean needsUpdate() {
        return needsUpdate || needsDataUpdate;
    }

    /**
     * Makes the value range usable for scaling: without any defined value it becomes -1 to 1,
     * and a single value is widened by 1 on each side.
     */
    void fixValueInterval() {
        if (minval > maxval) {
            minval = -1;
            maxval = 1;
        } else if (minval == maxval) {
            minval -= 1;
            maxval += 1;
        }
    }
}
