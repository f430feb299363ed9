/*
 * Lays out an over-script by reusing the MUnderover layout: size() inserts an empty box as the
 * middle child, and printSelected() skips it by printing children 0 and 2.
 */
package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandler;

public class MOver extends MUnderover {

	double itc=0;
	public MOver(Box b) {
		super(b);
		type = 8;
	}

	public MOver() {
		super();
		type = 8;
	}

	public MOver(Equation v) {
		super(v);
		type = 8;
	}

	public void size()
	{
		// insert an empty underscript so the layout matches munderover
		if (children.size() < 3) {
			// The last child, the overscript, is re-added after the empty box, so index 1 is empty
			// and index 2 holds the overscript; once there are three children this is skipped.
			Box overscript = removeChild();
			Box dummy_under = new Box(this);
			addChild(dummy_under);
			addChild(overscript);
		}
		super.size();
	}

	public void printSelected(String indent, OutputHandler ps,
		boolean do_selection, boolean namespace,
		String prefix, boolean doContent, int unicode) {
		// In selection mode the children print themselves, including the inserted empty box.
		if (do_selection && !reverse_video) {
			for (int i = 0; i < children.size(); i++) {
					Box dummy = getChild(i);
					dummy.printSelected(indent,ps,do_selection,namespace,prefix, doContent, unicode);
			}
		} else if (doContent && cpeer != null)
			cpeer.printSelected(indent,ps,do_selection,namespace, prefix, doContent, unicode);
		else {
			ps.println(indent+makeHead(false,prefix));
			getChild(0).printSelected(
				indent+"  ",ps,do_selection,namespace,prefix, doContent, unicode);
			getChild(2).printSelected(
				indent+"  ",ps,do_selection,namespace,prefix, doContent, unicode);
			ps.println(indent+"</"+makeTag(prefix)+">");
		}
	}

}
