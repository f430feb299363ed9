/*
 * A Box whose displayed content switches between its ordinary children and one rewritten box. When
 * useLinearForm is true, lb_rewrite stands in as the only display child and decides atomicity.
 */
package welmefen.schema;

import welmefen.app.Equation;

/** Rewrite subtree to include mo linebreaks */ 

public class LineBreakRewriter extends Box {

   Box lb_rewrite;
   boolean useLinearForm = false;
   
   public LineBreakRewriter(Box b) {
	super(b);
   }

   public LineBreakRewriter(){
   }

   public LineBreakRewriter(Equation view) {
	super(view);
   }

   public Box getDisplayChild(int n) {
	if (useLinearForm)
		return lb_rewrite;
	else
		return getChild(n);
   }

   public int getNumDisplayChildren() {
	if (useLinearForm)
		return 1;
	else
		return children.size();
   }

   /**
    * Without the linear form this box always reports itself atomic.
    */
   public boolean isAtomic() {
	if (useLinearForm)
		return lb_rewrite.isAtomic();
	else
		return true;
   }
}
