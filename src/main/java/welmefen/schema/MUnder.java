/*
 * Treats a base with a script below as an under-and-over layout. size pads the child list with an
 * empty Box so that the inherited code, which reads a third child, finds one. printSelected writes
 * out only the first two children, so the padding box never appears in the output.
 */
package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandler;

public class MUnder extends MUnderover
{    
    public MUnder(Box myParent)
    {
        super(myParent);
        type = 8;
    }
    public MUnder()
    {
        type = 8;
    }

    public MUnder(Equation view)
    {
        super(view);
        type = 8;
    }

    public void size() {
        // The pad is added only while there are fewer than three children, so repeated size calls
        // add it just once.
        if (children.size() < 3) {
            Box dummy_overscript = new Box(this);
            addChild(dummy_overscript);
        }

        super.size();
    }
    
    public void printSelected(String indent,
                              OutputHandler ps, boolean do_selection,
                              boolean namespace, String prefix, boolean doContent,int unicode)
    {
        // For a selection walk outside a selected region, each child prints itself, including the
        // padding box if it is present.
        if (do_selection && !reverse_video) {
            //WARNING: users beware one should NOT alter this algorithm since it
            //may eliminate parts of the MathML that are correct!!
            for (int i = 0; i < children.size(); i++) {
                getChild(i).printSelected(indent, ps, do_selection, namespace,
                                          prefix, doContent,unicode);
            }
        } else if( doContent && cpeer != null) {
            cpeer.printSelected(indent, ps,do_selection, namespace, prefix, doContent,unicode);
        } else {
            // Only the base and the underscript are written between the open and close tags.
            ps.println(indent + makeHead(false,prefix));
            getChild(0).printSelected(indent+"  ", ps, do_selection, namespace,
                                      prefix,doContent,unicode);
            getChild(1).printSelected(indent+"  ", ps, do_selection, namespace,
                                      prefix,doContent,unicode);
            ps.println(indent + "</" + makeTag(prefix) + ">");
        }
    }
    
}
