package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandler;

/**
 * Internal: MathML's <em>msup</em> represents a base displayed with 
 * a superscript positioned such that its bottom edge is above the top 
 * edge of the largest character in the base by a small, possibly negative, 
 * amount. 
 *
 * @see Equation
 * @see MScripts
 * @see MSubsup
 *
 */
public class MSup extends MSubsup {

    /** 
     * Constructor with one argument from an initialized Box. 
     */
    public MSup(Box v) {
	super(v);
        type = 8;
    }

    /**
     * Empty constructor.
     */
    public MSup() {
        type = 8;
    }

    public MSup(Equation e) {
        super(e);
        type = 8;
    }

    /** Insert an empty subscript before the superscript so the msubsup layout applies. */
    public void size() {
        Box sup, dummy_sub;

	// The child taken off is re-added after a blank subscript, giving the base, subscript,
	// superscript order that msubsup expects. This happens only once, while fewer than three
	// children exist.
	if (children.size() < 3) {
	    sup = removeChild();
	    dummy_sub = new Box(this);
	    addChild(dummy_sub);
	    addChild(sup);
	}
	super.size();
    }

    public void printSelected(String indent, OutputHandler ps, boolean do_selection, boolean namespace, String prefix, boolean doContent, int unicode) {
    
        if (do_selection && !reverse_video) {
           for (int i=0; i<children.size(); i++) {
               getChild(i).printSelected(indent, ps, do_selection, namespace, prefix, doContent, unicode);
           }

        } else if (doContent && cpeer != null) {
            (cpeer).printSelected(indent, ps, do_selection, namespace, prefix, doContent, unicode);

        } else {

           // Index 1, the blank subscript, is skipped so only the base and superscript are written
           // out.
           ps.println(indent+makeHead(false, prefix));
           (getChild(0)).printSelected(indent+"  ", ps, do_selection, namespace, prefix, doContent, unicode);
           (getChild(2)).printSelected(indent+"  ", ps, do_selection, namespace, prefix, doContent, unicode);
           ps.println(indent+"</"+makeTag(prefix)+">");
        }
    }
}
