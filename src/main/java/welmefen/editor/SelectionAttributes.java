package welmefen.editor;

import java.util.Enumeration;
import java.util.Vector;

import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MStyle;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;

/**
 * This class is used to maintain information about the current
 * selection, including both a boolean indicating the existence
 * of the selection, plus some fine-grained issues.
 */
public class SelectionAttributes implements Cloneable {
	private Vector textElements  = new Vector(); // mi & mn elements
	private Vector opElements    = new Vector();
	private Vector rowElements   = new Vector();
	private Vector fracElements  = new Vector();
	private Vector underElements = new Vector();
	private Vector overElements = new Vector();
	private Vector matrixElements = new Vector();
	private Vector mtrElements	  = new Vector();
	private Vector actionElements = new Vector();
	public boolean hasSelection = false;
	public boolean hasRow = false;
	public boolean hasOp = false;
	public boolean hasText = false;
	public boolean hasFrac = false;
	public boolean hasUnder = false;
	public boolean hasOver = false;
	public boolean hasMatrix = false;
	public boolean hasMTr = false;
	public boolean hasAction = false;
	private boolean isAlone; // true if all reverse-video is a single box
	private boolean singleTop;

	/** The first selected box found, or the box set with setBox. */
	public Box top;

	/** This points to the nearest enclosing action container for the box set with setBox. */
	public Box actionContainer = null;

	/**
	 * scan: Scans the tree for reverse-video boxes, and keeps track of whether anything
	 * was found, and if so, what types of things. <br>
	 * side-effects: modifies the attributes of this SelectionAttributes.
	 */
	public void scan(Box box) {
		// The flags are cleared before the walk because recursive_scan and determineTypes only
		// ever set them to true.
		hasSelection = false;
		hasRow = false;
		hasOp = false;
		hasText = false;
		hasFrac = false;
		hasUnder = false;
		hasOver = false;
		hasMatrix = false;
		hasMTr = false;
		hasAction = false;
		// The element lists must be emptied before the walk, since determineTypes only appends;
		// otherwise boxes from earlier scans would pile up.
		reset();
		// recursive_scan treats a null top as "nothing selected yet", so it has to start out null.
		top = null;
		isAlone = true; // see if all reverse-video is a single box
		recursive_scan(box);
		if (isAlone == false) top = null; // didn't find single top parent
		else if (top != null &&  // could be a boxified top-box
			top.getClass().getName().equals("welmefen.schema.Box"))
		{
			// The class-name test matches only a plain Box, not its subclasses. A plain wrapper
			// with exactly one child is replaced by that child; with zero or several children top
			// is cleared.
			if (top.getNumChildren() == 1)  // if box has single child, use that instead
				top = top.getChild(0);
			else top = null;
		}
		
	}
	
	/**
	 * Records the types of one given box only; its descendants are not examined. hasSelection and
	 * singleTop are left unchanged here.
	 */
	public void setBox(Box selBox) {
		hasSelection = false;
		hasRow = false;
		hasOp = false;
		hasText = false;
		hasFrac = false;
		hasUnder = false;
		hasOver = false;
		hasMatrix = false;
		hasMTr = false;
		hasAction = false;
		reset();
		top = selBox;
		determineTypes(selBox);
		// This runs after reset, which cleared actionContainer, so the box keeps null when it has
		// no MAction ancestor.
		findActionContainer(selBox);
	}


	/**
	 * Pre-order walk: the first reverse-video box reached becomes top. Children of a selected box
	 * are visited too, so nested selected boxes are typed as well.
	 */
	private void recursive_scan(Box box) {
		if (box.isReverseVideo()) {
			hasSelection = true;
			if (top == null)  {
				top = box;
				singleTop = true;
			}
			else if (box.getParent() == top.getParent()) {
				singleTop = false;
			} // Two or more boxes with the same parent.
			determineTypes(box);
		}
		// recursively scan all the children
		for (int i = 0; i < box.children.size(); i++) {
			recursive_scan(box.getChild(i));
		}
	}

	/**
	 * The tests are independent, so one box can land in several lists. An exact MUnderover goes
	 * into both the under and over lists.
	 */
	public void determineTypes(Box box) {
		if (box instanceof MStyle) {
			hasRow = true;
			rowElements.addElement(box);
		}
		if (box instanceof MI || box instanceof MN) {
			textElements.addElement(box);
			hasText = true;
		}
		if (box instanceof MUnder || box.getClass().getName().equals("welmefen.schema.MUnderover")) {
			hasUnder = true;
			underElements.addElement(box);
		}
		if (box instanceof MOver || box.getClass().getName().equals("welmefen.schema.MUnderover")) {
			hasOver = true;
			overElements.addElement(box);			
		}
		if (box instanceof MO){
			hasOp = true;
			opElements.addElement(box);			
		}
		if (box instanceof MFrac) {
			hasFrac = true;
			fracElements.addElement(box);
		}
		if (box instanceof MTable) {
			hasMatrix = true;
			matrixElements.addElement(box);
		}
		if (box instanceof MTr || box instanceof MTd) {
			hasMTr = true;
			mtrElements.addElement(box);
		}
		if (box instanceof MAction) {
			hasAction = true;
			actionElements.addElement(box);
		}
	}

	public String toString() {
		return " hasSelection =" + hasSelection + " hasRow=" + hasRow +
			" hasOp=" + hasOp + " hasText=" + hasText + " hasFrac=" + hasFrac + 
			" hasUnder=" + hasUnder + " hasOver=" + hasOver + " hasMatrix=" + hasMatrix +
			" hasAction=" + hasAction +
			" top=" + top + "\n"; 
	}

	public Enumeration getText() {
		return textElements.elements();
	}

	public Enumeration getOp(){
		return opElements.elements();
	}

	public Enumeration getRow() {
		return rowElements.elements();
	}
	
	public Enumeration getFrac() {
		return fracElements.elements();
	}
	
	public Enumeration getUnder()  {
		return underElements.elements();
	}
	
	public Enumeration getOver() {
		return overElements.elements();
	}

	public Enumeration getMatrix() {
		return matrixElements.elements();
	}
	
	public Enumeration getMTr() {
		return mtrElements.elements();
	}
	
	public Enumeration getAction() {
		return actionElements.elements();
	}
	/**
	 * This only appends; it does not set hasRow.
	 */
	public void addRow(Box elem) {
		rowElements.addElement(elem);
	}
	
	public void reset() {
		textElements.removeAllElements();
		opElements.removeAllElements();
		rowElements.removeAllElements();
		fracElements.removeAllElements();
		underElements.removeAllElements();
		overElements.removeAllElements();
		matrixElements.removeAllElements();
		mtrElements.removeAllElements();
		actionElements.removeAllElements();
		actionContainer = null;
	}

	/**
	 * hasTableAncestor:  Determines whether the nearest MTable ancestor (or self)
	 * of the given box is one of the selected MTable elements.
	 */

	public boolean hasTableAncestor(Box top) {

		Box b = top;
		// The box itself is tested first. A null argument returns false.
		while (!(b instanceof MTable) && b != null) {
			b = b.getParent();
		}
		if (b == null) return false; // didn't find a matrix ancestor
		else  {
			Enumeration e = getMatrix();
			while (e.hasMoreElements()) {
				// The match is by reference, not by equal content.
				if (b == (Box) e.nextElement()) return true;
			}
			return false; // didn't find the ancestor amongst the reverse-video elements
		}
	}

	/**
	 * The walk starts at the parent, so the box itself never counts. inActionBox keeps the first
	 * MAction met, which is the nearest one, even though the loop runs on to the root.
	 */
	public void findActionContainer(Box box) {
		// find the nearest enclosing action container for box
				Box b = box;
				boolean inActionBox = false;
				while (b.getParent() != null)  {
					b = b.getParent();
					if (b instanceof MAction) {
						if (!inActionBox) {
							actionContainer = b;
						}
						inActionBox = true;
					}
				}
	}

	/**
	 * getNumTokens: Gives the total number of tokens--operators and
	 * ordinary identifiers.
	 */
	public int getNumTokens() {
		return textElements.size() + opElements.size();
	}

	public boolean hasSingleTop()  {
		return singleTop;
	}
	
	/**
	 * Object.clone is shallow, so the element Vectors are cloned as well; a later scan or reset on
	 * either object leaves the other's lists intact. The class implements Cloneable, so the catch
	 * branch is not reached.
	 */
	public SelectionAttributes getCopy()  {
		SelectionAttributes copy = null;
		try {
			copy = (SelectionAttributes) this.clone();
			copy.textElements = (Vector) textElements.clone();
			copy.opElements = (Vector) opElements.clone();
			copy.rowElements = (Vector) rowElements.clone();
			copy.fracElements = (Vector) fracElements.clone();
			copy.underElements = (Vector) underElements.clone();
			copy.overElements = (Vector) overElements.clone();
			copy.matrixElements = (Vector) matrixElements.clone();
			copy.mtrElements = (Vector) mtrElements.clone();
			copy.actionElements = (Vector) actionElements.clone();
		}
		catch(CloneNotSupportedException e) {
			copy = this;
		}
		return copy;
	}

}
