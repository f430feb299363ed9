package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandler;

/**
 * Internal: MathML's <em>msub</em> represents a base displayed with 
 * a subscript positioned such that its left edge is to the right 
 * of the right edge of the largest character in the base by a small, 
 * possibly negative, amount. 
 *
 * @see Equation
 * @see MScripts
 * @see MSubsup
 *
 */
public class MSub extends MSubsup {

    /** 
     * Constructor with one argument from an initialized Box. 
     */
    public MSub(Box v) {
	super(v);
        type = 8;
    }

    /** 
     * Empty constructor. 
     */
    public MSub() {
        type = 8;
    }

    public MSub(Equation e) {
       super(e);
       type = 8;
    }

    /** Pad the children with an empty superscript so the msubsup layout applies. */
    public void size() {
        Box dummy_sup;

	// A blank superscript is appended only while fewer than three children exist, so repeated
	// size() calls pad once.
	if (children.size() < 3) {
	    dummy_sup = new Box(this);
	    addChild(dummy_sup);
	}
	super.size();
    }

    public void printSelected(String indent, OutputHandler ps, boolean do_selection, boolean namespace, String prefix, boolean doContent, int unicode) {
       
        // When selecting and not highlighted, the children are printed without the msub wrapper.
        if (do_selection && !reverse_video) {
           for (int i=0; i<children.size(); i++) {
                getChild(i).printSelected(indent, ps, do_selection, namespace, prefix, doContent, unicode);
           }
        } else if (doContent && cpeer != null) {
            (cpeer).printSelected(indent, ps, do_selection, namespace, prefix, doContent, unicode);
        } else {
           // Only the base and subscript are written out, so the padding superscript never appears
           // in the output.
           ps.println(indent+makeHead(false, prefix));
           (getChild(0)).printSelected(indent+"  ", ps, do_selection, namespace, prefix, doContent, unicode);
           (getChild(1)).printSelected(indent+"  ", ps, do_selection, namespace, prefix, doContent, unicode);
           ps.println(indent+"</"+makeTag(prefix)+">");
        }
    }
}
