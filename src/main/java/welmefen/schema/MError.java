/*
 * Lays out its contents as an MStyle while the attribute keyed 80 holds "red", then prints them
 * inside an element named by makeTag. When only the selection is wanted and this box is not
 * highlighted, the wrapper is dropped and the children print at the same indent.
 */
package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandler;

public class MError extends MStyle {
  public MError () {
    type = 68;
  }
  public MError (Box b) {
    super(b);
    type = 68;
  }
  public MError (Equation view) {
    super(view);
    type = 68;
  }
  //=================== MError:layout() ===========================
  // DESC: lays out the contents with a red colour attribute in effect
  // ARGS: none
  // RETNS: none
  //===================================================================#
  public void layout() {
    // The attribute is set just before super.layout() and removed right after, so it is in effect
    // only while this box's contents are laid out.
    attributeEnvironment.setAttribute((short)80, "red");
    super.layout();
    attributeEnvironment.removeAttribute((short)80);
  }
  //=================== Box:printSelected() ===========================
  // DESC: handles output for partial expressions
  // ARGS: ps ... outputStream
  //       do_selection ... whether only the selection is output
  // RETNS:  none
  //===================================================================#
  public void printSelected(String indent, OutputHandler ps,
        boolean do_selection,
        boolean namespace, String prefix, boolean doContent, int unicode) {
    if(do_selection && !reverse_video) {
      for(int i=0; i<children.size(); i++) {
        getChild(i).printSelected(indent, ps, do_selection,
           namespace, prefix, doContent, unicode);
      }
    }
    else if(doContent && cpeer != null) {
      // With content output requested, the peer's output replaces this element entirely.
      cpeer.printSelected(indent, ps, do_selection,
           namespace, prefix, doContent, unicode);
    }
    else if(children.size() == 0)
      ps.println(indent + "<" + makeTag(prefix) + "></" + makeTag(prefix) + ">");
    else  {
      ps.println(indent + "<" + makeTag(prefix) + ">");
      String child_indent = indent + "  ";
      // Every child is printed in order, each indented two spaces deeper than the tags.
      for(int i=0; i<children.size(); i++) {
        Box child = getChild(i);
        child.printSelected(child_indent, ps, do_selection,
          namespace, prefix, doContent, unicode);
      }
      ps.println(indent + "</" + makeTag(prefix) + ">");
    }
  }
}
