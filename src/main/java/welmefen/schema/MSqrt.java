package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandler;

/**
 * Reuses MRoot by reshaping the children into a base at 0 and an empty plain Box radix at 1.
 */
public class MSqrt extends MRoot{
  public MSqrt(Box b) {super(b); type=4;}
  public MSqrt()      {type=4;}
  public MSqrt(Equation view){super(view); type=4;}


  /**
   *  Sizes this Box. Calculates the height, width, ascent, descent and baseline for this box
   *  based on child boxes if any. Updates the box's layout after the enclosing equation has been resized.
   */
  public void size(){
    int numberChildren = children.size();

    // Only a second child whose class is exactly Box counts as the radix; a subclass does not. The
    // size check runs first, so getChild(1) is never reached with fewer than two children.
    if ( numberChildren != 2
        || !"welmefen.schema.Box".equals( getChild( 1 ).getClass().getName() ) )
    {
      if ( numberChildren == 1 )            // add an empty radix
      {
        Box dummy_radix = new Box( this );
        addChild( dummy_radix );
      }
      else if ( numberChildren == 0 )       // two arguments required
      {
        Box dummy_radix = new Box( this );
        addChild( dummy_radix );
        Box dummy_radix2 = new Box( this );
        addChild( dummy_radix2 );
      }
      else                                  // wrap all children in one row
      {
        MRow base = new MRow(this);
        // Removing index 0 each time keeps the children in order inside the row.
        while (children.size()>0){
          base.addChild( removeChildAt(0) );
        }
        addChild(base);
        Box dummy_radix = new Box( this );
        addChild( dummy_radix );
      }
    }

    super.size();
  }

  /**
   *  Traverses the Box tree in pre-order, printing the contents of each Box sequentially after a "fresh" line.
   *  Each child item is preceded by the indent characters.
   * @param indent String of leading blanks to set the indentation level by adding them in before the tag.
   * @param ps An OutputHandler class for packaging the standard print methods.
   * @param do_selection A boolean flag to print only the selection area of the equation.
   * @param namespace A boolean flag to print the tags with the current name space.
   * @param prefix A String of the name space prefix.
   * @param doContent A boolean flag for MathML data printing
   * @param unicode An int flag for unicode ordinal format.
   */
  public void printSelected(String indent, OutputHandler ps, boolean do_selection,
                            boolean namespace, String prefix, boolean doContent, int unicode){
    // An unselected root still passes the call on, so selected parts inside it print.
    if (do_selection && !reverse_video){  // print only the selection children (and spaces);
      int i;
      for (i = 0; i < children.size(); i++) {
        getChild(i).printSelected(indent, ps, do_selection, namespace, prefix, doContent, unicode);
      }
      return;
    }
    // check to see if the content-based printing was requested
    if (doContent && this.cpeer != null) {
      this.cpeer.printSelected(indent, ps, do_selection, namespace, prefix, doContent, unicode);
    } else {
      // Only child 0 is written, so the added radix never appears in output.
      if (children.size()==0)
        ps.println(indent+makeHead(false,prefix)+"</"+ makeTag(prefix) + ">");
      else{
        ps.println(indent+makeHead(false,prefix));
        String child_indent = indent + "  ";
        getChild(0).printSelected(child_indent, ps, do_selection, namespace, prefix, doContent, unicode);
        ps.println(indent+"</"+ makeTag(prefix) + ">");
      }
    }
  }
}
