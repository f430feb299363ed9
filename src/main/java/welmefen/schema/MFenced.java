package welmefen.schema;

import java.util.Vector;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;

//=================== class MFenced ===========================================
/**
 * Used to represent anything surrounded by some (HTML) character data
 * like parens, curly braces, hard brackets and '|' '|'.
 * <P>
 *
 * See also: @see welmefen.schema.MO
 */
//
//Attributes:
//	open [string]:  opening 'fence'
//	close [string]:  closing 'fence'
//	separators [string of single chars]:  list of separators, each to 'separate'
//              	each of the children; the last one is repeated if too few
//======================#

public class MFenced extends MRow {
  // ==================== instance data =======================================
  public Vector origChildren = null;	// fenced kids
  // ==========================================================================
  /*
   * MFenced
   */
  public MFenced(Box b) {
    super(b);
    type = 68;
  }
  public MFenced() {
    type = 68;
  }
  public MFenced(Equation view) {
    super(view);
    type = 68;
  }

  //======  size() =======================================================
  /**
   * Code to layout each of the child Boxes of this fence.  Adds fences 
   * and separator MO boxes to child array.
   * <P>
   * Each of those is a line box, so this should call MRow.size at the end.
   */
  public void size() {
    fgcolor = resolveColor((short)4);				// do this here
    bgcolor = resolveColor((short)17);
    atomic = false;
    // The children list is expanded only on the first call. Later calls reuse it, so fences and
    // separators are never added twice.
    if(origChildren == null) {			// first time only
      origChildren = children;		// save original kids
      children = new Vector();		// fresh store
      String s = getAttributeAsString((short)42);
      // An empty open attribute adds no opening fence.
      if(s.length() > 0) {
      // add opening fence mo
        MO open = new MO(this);
        open.addData(s);
        addChild(open);
      }
      s = getAttributeAsString((short)52);
      int s_len = s.length();
      Box b = null;
      MO sep = null;
      // Separators go only between children, so the last child is handled after the loop. With
      // separators ",;" and four children, the output is a , b ; c ; d, because the last character
      // is repeated.
      for(int i=0; i<origChildren.size()-1; i++) {
        b = (Box)origChildren.elementAt(i);		// previous
        b.setParent(this);
        addChild(b);			// add it now
        if(s_len>0) {
          sep = new MO(this);		// add a separator MO box
          if(i<s_len) sep.addData(s.substring(i, i+1));
          else sep.addData(s.substring(s_len-1));
          addChild(sep);
        }
      }
      // Guards the case of no children, which gives just the fences.
      if(origChildren.size()>0) {
        b = (Box)origChildren.elementAt(origChildren.size()-1);
        b.setParent(this);
        addChild(b);			// add it now
      }
      s = getAttributeAsString((short)43);
      if(s.length() > 0) {
      // add closing fence mo
        MO close = new MO(this);
        close.addData(s);
        addChild(close);
      }
    }
    super.size();			// lays out as an MRow
  }
  //====== MFenced:position() ===========================================
  // DESC: adjusts position of children inside THIS coord system
  // RETN: none
  //=====================================================================
  public void position() {
    super.position();
  }
  //=================== MFenced:getCopy() ===========================
  // DESC: required getCopy() override
  // ARGS: none
  // RETNS: the copy, with its original children mapped to the copied peers
  //===================================================================#
  public Box getCopy() {
    MFenced tmp = (MFenced)super.getCopy();
    if(origChildren == null) return tmp;	// not yet sized, children not expanded
    tmp.origChildren = new Vector();
    for(int i=0; i<origChildren.size(); i++) {
      // The copied tree holds the expanded children. Each original child is therefore mapped to
      // its counterpart in the copy rather than shared.
      Box b = BoxUtilities.findPeerInTree(this, tmp, (Box)origChildren.elementAt(i));
      tmp.origChildren.addElement(b);
    }
    return tmp;
  }
  //=================== MFenced:printSelected() ===========================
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
      cpeer.printSelected(indent, ps, do_selection,
           namespace, prefix, doContent, unicode);
    }
    else {
      // The generated fence and separator boxes are swapped out so only the original children are
      // written. The expanded list is restored afterwards.
      Vector tmp = children;
      children = origChildren;
      super.printSelected(indent, ps, do_selection,
        namespace, prefix, doContent, unicode);
      children = tmp;
    }
  }
}
