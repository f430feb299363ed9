/*
 * Keeps an insertion point inside a tree of Box nodes and moves it for clicks, arrow keys,
 * Home/End and selection growth. The insertion point is the current box, a character index into
 * its data and an at-begin flag. Most moves first reposition with setBox, then call enter or leave
 * in a loop until isValidInsertionPoint holds, which means the box's parent is an MRow or MTd.
 * Radicals, bevelled fractions, table cells and multiscripts get their own branches. Line-broken
 * layouts turn the signed offsets in eq.breaks into screen x positions and pass the resulting
 * point to move. backSpace, delete and deleteBox cut content and re-anchor the caret, while paint
 * draws it and notifies CursorLocationListeners; setEEquation has to be called first, since most
 * methods read eq without a null check.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import welmefen.app.EEquation;
import welmefen.constants.AttributeConstants;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MRow;
import welmefen.schema.MSpace;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.util.BoxUtilities;

public class Cursor extends Box implements AttributeConstants {
  /**
   * Assigned only through setEEquation; nearly every method reads eq.root, the selection bounds or
   * eq.breaks from it.
   */
  private EEquation eq=null;
  /**
   * The box holding the caret; setBox ignores null, so after a successful setBox this stays
   * non-null.
   */
  private Box box=null;
  /**
   * Tracing switch; when true, movement, editing and painting print their decisions to standard
   * output.
   */
  private boolean dbg=false;
  /**
   * True when the caret sits before the box's content; setAtBegin and setPositionInBox keep it in
   * step with in_box, but many branches below assign it directly.
   */
  private boolean at_begin=true;
  /**
   * Set by deleteBox when the table's saved cursor column had to be clamped to the last existing
   * column.
   */
  private boolean cutLastCol=false;
  /**
   * Set by deleteBox when the table's saved cursor row had to be clamped to the last existing row.
   */
  private boolean cutLastRow=false;
  /**
   * Chooses between the dark gray unfocused caret and a contrasting color in pickGoodColor, and
   * gates repaint(boolean).
   */
  private boolean focus=false;
  /**
   * Caret index inside the box's data, from 0 to getDataLength(); paint turns it into pixels with
   * getDataWidth(in_box) for MI and MN boxes.
   */
  private int in_box=0;
  /**
   * Last caret rectangle reported; paint notifies listeners only when the newly computed rectangle
   * differs from it.
   */
  private Rectangle cursorLoc;
  /**
   * Listeners told about caret rectangle changes; destroy sets this to null, and paint checks for
   * null before notifying.
   */
  private Vector clListeners=new Vector();
  /**
   * Blink phase set by repaint(boolean); when true during a blinker paint, the caret is drawn
   * light gray.
   */
  private boolean blink=false;

  /**
   * Stores the box without calling setBox, so in_box stays 0, at_begin stays true and no text mode
   * update runs.
   */
  public Cursor(Box b){
    this.box=b;
  }

  public boolean isAtBegin()
  {
    return at_begin;
  }

  /**
   * Moves in_box to the edge that matches the flag: true gives 0, false gives the full data
   * length, so a box with 3 characters gets in_box 3.
   */
  public void setAtBegin(boolean b)
  {
    // Reads box without a null check, so the box has to be set beforehand.
    at_begin=b;
    if (at_begin)
      in_box=0;
    else
      in_box=box.getDataLength();
  }

  public void setEEquation(EEquation e){
    this.eq=e;
  }

  public Box getBox(){
    return box;
  }

  /**
   * The order matters: setBox places the caret at the end, then setPositionInBox overrides it; an
   * out-of-range index is ignored and leaves the caret at the end.
   */
  public void setBox(Box b, int idx){
    setBox(b);
    setPositionInBox(idx);
  }

  /**
   * Places the caret after the last character; at_begin becomes false only when there is data, so
   * an empty box keeps the previous at_begin value.
   */
  public void setBox(Box b){
    if (b == null) return;
    this.box=b;
    in_box=b.getDataLength();
    if (in_box>0) at_begin=false;
    checkTextMode();
    if (dbg) System.out.println("setBox: "+box);
  }

  public Box getParent(){
    return box.getParent();
  }

  public int getPositionInBox(){
    return in_box;
  }

  /**
   * Out-of-range positions are ignored; otherwise at_begin is derived from the new index, true
   * only at 0.
   */
  public void setPositionInBox(int pos){
    if (pos>box.getDataLength() || pos<0) return;
    in_box=pos;
    if (in_box==0) at_begin=true;
    else at_begin=false;
  }

  public void addCursorLocationListener(CursorLocationListener l){
    clListeners.addElement(l);
  }

  public void removeCursorLocationListener(CursorLocationListener l){
    clListeners.removeElement(l);
  }

  public void removeCursorLocationListener(){
    clListeners.removeAllElements();
  }

  /**
   * Hit-tests the point against the tree through moveRecursive, then picks the nearest character
   * boundary for a leaf or descends into a container; returns false when no box contains the
   * point.
   */
  public boolean move(int x, int y, Box b){
    if (dbg) System.out.println("\nentering move with x="+x+" y="+y+
      " b="+b+" and current_template="+eq.getCurrentTemplateIndex());

    // A point right of the root's right edge jumps to the end of the current line or equation
    // without hit testing.
    if (x>eq.root.absleft+eq.root.getWidth()){
      if (dbg) System.out.println("move to the end of the current line");
      moveEnd();
      return true;
    }

    Box closest=moveRecursive(x, y, b);
    if (closest!=null){
      setBox(closest);
      if (dbg) System.out.println("found closest: box="+box+
        " w="+box.getWidth()+" x="+x+" l="+box.absleft+" id="+box.getBoxID()+
        " pc="+(box.getParent().getNumChildren()-1)+
        " and current_template="+eq.getCurrentTemplateIndex());

      // For a leaf, every boundary from 0 to the data length is scanned and the nearest by
      // absolute pixel distance wins; strict < keeps the earlier index on ties. Example:
      // boundaries at absleft+0, +8, +16 and x=absleft+5 give distances 5, 3, 11, so in_box=1.
      if (box.getNumChildren()==0){
        int min_dist=100000;
        int dist=0;
        for (int i=0; i<=box.getDataLength(); i++){
          dist=Math.abs(x-(box.absleft+box.getDataWidth(i)));
          if (dist<min_dist){
            if (dbg) System.out.println("setting min idx to "+i+" (dist="+dist+")");
            min_dist=dist;
            in_box=i;
          }
        }
        if (dbg) System.out.println("closest in_box pos = "+in_box);

        // Index 0 of a leaf that is neither a Template nor a first child is expressed as the end
        // of the previous sibling: moveLeft with at_begin false and in_box 0 falls through to
        // moveLeftBetweenBox.
        if (in_box==0){
          if (box instanceof Template){
            at_begin=true;
            return true;
          }
          if (box.getBoxID()==0){
            at_begin=true;
            return true;
          }else{
            at_begin=false;
            return moveLeft();
          }
        }else{
          if (box instanceof MText) ((MText)box).setTextMode(true);
          at_begin=false;
          return true;
        }
      }else{
        // A container hit descends toward the nearer side: dir is true when x is at least as far
        // from the left edge as from the right edge, and enter(true) then picks the rightmost
        // child.
        if (!isValidInsertionPoint(box)){
          boolean dir=(x-box.absleft>=((box.absleft+box.getWidth())-x));
          boolean bb=enter(dir);
          while (bb && !isValidInsertionPoint(box)){
            bb&=enter(dir);
          }
          return bb;
        }else{
          return true;
        }
      }
    }else{
      if (dbg) System.out.println("found no box");
      return false;
    }
  }

  /**
   * Depth-first hit test that returns the deepest box whose bounds contain the point; children are
   * tried last to first, so later siblings win overlaps, and a non-editing MAction is tested only
   * through its active child.
   */
  private Box moveRecursive(int x, int y, Box b){
    if (b instanceof MAction && ((MAction)b).getEditMode()==false){
      Box activeChild=((MAction)b).getActiveChild();
      return moveRecursive(x, y, activeChild);
    }

    int top=b.abstop;
    int bottom=b.abstop+b.getHeight();
	// MI, MO and MN tokens directly inside a plain MRow (exact class name) or the root use the
	// parent's vertical extent, so clicks above or below a short token still hit it.
	if ((b instanceof MI || b instanceof MO || b instanceof MN) && (b.getParent().getClass().getName().equals("welmefen.schema.MRow") || b.getParent()==eq.root)){
      top=b.getParent().abstop;
      bottom=top+b.getParent().height;
	}
    if (x>=b.absleft && y>=top &&
          x<=b.absleft+b.getWidth() && y<=bottom){
      // Table rows look up their cells through the table by row id and column index instead of
      // walking the row's own children.
      if (b instanceof MTr){
        MTable table=(MTable)b.getParent();
        for (int j=0; j<table.getNumColumns(); j++){
          Box closest=moveRecursive(x, y, table.getCellAt(b.getBoxID(), j));
          if (closest!=null)
            return closest;
        }
      }else{
        for (int i=b.children.size()-1; i>=0; i--){
          Box closest=moveRecursive(x, y, b.getChild(i));
          if (closest!=null)
            return closest;
        }
      }
      // No child contains the point, so the enclosing box itself is the answer.
      return b;
    }

    return null;
  }

  /**
   * Returns false on an empty equation. With a selection it collapses to the selection's left
   * side; otherwise it handles the MText text-mode toggle, leaving at the start of a box,
   * descending into containers, and stepping inside or between tokens.
   */
  public boolean moveLeft(){
    if (eq.root.getNumChildren()==0 || eq.root.getChild(0).getNumChildren()==0)
      return false;
    if (dbg) System.out.println("\nmoveLeft cursor starts on box "+box+
      " at_begin="+at_begin+" in_box="+in_box);
    boolean b=true;

    // The caret lands at the end of the box before the leftmost selected one, using the table cell
    // one column to the left for an MTd that is not first; with no such box it goes to the start
    // of the leftmost box, and it recurses if that spot is not a valid insertion point.
    if (eq.haveSelection){
      if (dbg) System.out.println("moveLeft exiting selection");
      Box left=eq.leftmostSelection;
      if (left==eq.root || left==eq.root.getChild(0)) left=(Box)eq.root.getChild(0).getFirstChild();

      Box prev=null;
      if (left instanceof MTd && left.getBoxID()>0){
        MTable table=(MTable)left.getParent().getParent();
        int row=((MTd)left).getRowIndex();
        int col=((MTd)left).getColumnIndex();
        prev=table.getCellAt(row, col-1);
      }
      if (prev==null) prev=(Box)left.getPreviousSibling();
      if (prev==null){
        setBox(left, 0);
      }else{
        setBox(prev);
      }
      eq.root.clearSelection();
      if (!isValidInsertionPoint(box)) return moveLeft();
      return true;
    }else{
      // At the end of an MText that is not a spacing character and has text mode off, the first
      // left press only turns text mode on and does not move the caret.
      if (box instanceof MText &&
            ((MText)box).isSpacingChar()==false &&
            in_box==box.getDataLength() &&
            ((MText)box).isTextMode()==false){
        if (dbg) System.out.println("moveLeft turn on the text mode for MText");
        ((MText)box).setTextMode(true);
        return true;
      }

      // At the start of a box the caret has to leave it; the checks below pick structure-specific
      // targets before the generic leave loop.
      if (at_begin){
        if (dbg) System.out.println("moveLeft at_begin case");
        Box parent=box.getParent();
        Box gp=parent.getParent();
        if (gp.getClass().getName().equals("welmefen.schema.MRoot") &&
          parent.getBoxID()==0){
          //check for special case: hitting left from base of mroot goes to radix
          if (dbg) System.out.println("move left from base to radix in MRoot");
          // enter(true) lands at the right end of the radix, and the loop keeps descending until
          // the caret's parent is an MRow or MTd.
          setBox(gp.getChild(1));
          b=enter(true);
          while (b && !isValidInsertionPoint(box)){
            b&=enter(true);
          }
          return b;
        }else if (gp instanceof MFrac && ((MFrac)gp).isBevelled() &&
                    parent.getBoxID()==1){
          //special case: going left from bevelled denom must hit numerator
          if (dbg) System.out.println("move left in bevelled MFrac");
          setBox(gp.getChild(0));
          b=enter(true);
          while (b && !isValidInsertionPoint(box)){
            b&=enter(true);
          }
          return b;
        }else if (parent instanceof MTd &&
                    ((MTd)parent).getColumnIndex()>0){
          //special case: go left to previous cell in table
          if (dbg) System.out.println("move left between table cells");
          MTable table=(MTable)gp.getParent();
          // For a cell spanning rows the target row is the middle of the span: a cell at row 2
          // with rspan 3 looks left in row 3.
          int row=((MTd)parent).getRowIndex()+((MTd)parent).getCellRspan()/2;
          int col=((MTd)parent).getColumnIndex();
          Box cell=table.getCellAt(row, col-1);
          if (cell!=null){
            setBox(cell);
            b=enter(true);
            while (b && !isValidInsertionPoint(box)){
              b&=enter(true);
            }
            return b;
          }
        }else if (gp instanceof MMultiscripts){	//special handling for MMultiscripts
          // Children are addressed by index relative to getNumPostscripts(); the steps below move
          // by two, skip children whose class is exactly Box, and fall back to the base child 0 or
          // to leaving the whole MMultiscripts.
          MMultiscripts mscripts=(MMultiscripts)gp;
          int numPost=mscripts.getNumPostscripts();
          int pid=box.getParent().getBoxID();
          // The pair at indices numPost and numPost+1 exits to the left of the MMultiscripts.
          if (pid==numPost || pid==numPost+1){
            setBox(mscripts, 0);
            leave(true);
          }else if (pid<numPost && (pid==1 || pid==2)){
            setBox(mscripts.getChild(0));
          }else if (pid>=numPost){
            // Example with numPost=5 and pid=7: newID becomes 5, and child 5 is used unless its
            // class is plain Box, in which case the MMultiscripts is left.
            int newID=pid-2;
            while (newID>=numPost &&
                    mscripts.getChild(newID).getClass().getName().equals("welmefen.schema.Box"))
              newID-=2;
            if (newID>=numPost)
              setBox(mscripts.getChild(newID));
            else{
              setBox(mscripts, 0);
              leave(true);
            }
          }else if (pid>0){
            int newID=pid-2;
            while (newID>=0 &&
                    mscripts.getChild(newID).getClass().getName().equals("welmefen.schema.Box"))
              newID-=2;
            if (newID>=0)
              setBox(mscripts.getChild(newID));
            else{
              setBox(mscripts.getChild(0));
            }
          }else if (pid==0){
            // From the base, the highest index at or above numPost is tried first, then the
            // next-highest column one below it; with none usable the caret leaves.
            int newID=mscripts.getNumChildren()-1;
            while (newID>=numPost &&
                    mscripts.getChild(newID).getClass().getName().equals("welmefen.schema.Box"))
              newID-=2;
            if (newID>=numPost)
              setBox(mscripts.getChild(newID));
            else{
              newID=mscripts.getNumChildren()-2;
              while (newID>=numPost &&
                      mscripts.getChild(newID).getClass().getName().equals("welmefen.schema.Box"))
                newID-=2;
              if (newID>=numPost)
                setBox(mscripts.getChild(newID));
              else{
                setBox(mscripts, 0);
                leave(true);
              }
            }
          }

          // After the target is chosen, the caret keeps descending from the right until it reaches
          // a valid insertion point.
          while (b && !isValidInsertionPoint(box)){
            b&=enter(true);
          }
          checkTextMode();
          return b;
        }
        // Generic exit: leave repeatedly while still at the start of an invalid spot, then descend
        // from the right until the caret is valid.
        b=leave(true);
        while (at_begin && b && !isValidInsertionPoint(box)){
          b&=leave(true);
        }
        while (b && !isValidInsertionPoint(box)){
          b&=enter(true);
        }
        return b;
      }else{
        // Caret at the end of a container: moving left enters it from its right side.
        if (box.getNumChildren()>0){
          if (dbg) System.out.println("moveLeft into container");
          b=enter(true);
          while (b && !isValidInsertionPoint(box)){
            b&=enter(true);
          }
          return b;
        }
        // An MO that is not the first child skips its characters and jumps to the previous
        // sibling; an MO at index 0 gets at_begin set before stepping back one character.
        if (in_box>1){
          if (box instanceof MO){
            if (box.getBoxID()!=0)
              return moveLeftBetweenBox();
            else
              at_begin=true;
          }
          if (dbg) System.out.println("moveLeft doing in_box > 1 case");
          return moveLeftInBox();
        }
        // In the first child, going from index 1 to 0 puts the caret at the start of the row
        // instead of crossing to another box.
        if (in_box<=1 && box.getBoxID()==0 && box.getNumChildren()==0){
          if (dbg) System.out.println("moveLeft doing in_box=1 to in_box=0 case");
          at_begin=true;
          return moveLeftInBox();
        }
        if (dbg) System.out.println("moveLeft doing in_box=1 case");
        // Otherwise the caret is at index 0 or 1 of a later child and moves to the end of the
        // previous sibling.
        return moveLeftBetweenBox();
      }
    }
  }

  /**
   * Steps one character left without touching at_begin; returns false at index 0.
   */
  public boolean moveLeftInBox(){
    if (in_box<1) return false;
    in_box--;
    if (box instanceof MText) checkTextMode();
    return true;
  }

  /**
   * Assumes the box is not a first child, since it fetches the child at getBoxID()-1. A Template
   * lands at its start; if checkPlaceHolder already left the structure (returns true), no descent
   * follows.
   */
  public boolean moveLeftBetweenBox(){
    if (dbg) System.out.println("doing moveLeftBetweenBox");
    eq.root.clearSelection();
    setBox(box.getParent().getChild(box.getBoxID()-1));
    if (box instanceof Template) setAtBegin(true);

    boolean noEntry=checkPlaceHolder(true);
    boolean b=true;
    while (b && !noEntry && !isValidInsertionPoint(box)){
      b&=enter(true);
    }
    checkTextMode();
    return b;
  }

  /**
   * Mirror of moveLeft: returns false on an empty equation, collapses a selection to its right
   * side, then handles the start of a box, the MText toggle, leaving at the end of a last child,
   * stepping inside a token, or crossing to the next box.
   */
  public boolean moveRight(){
    if (eq.root.getNumChildren()==0 || eq.root.getChild(0).getNumChildren()==0)
      return false;
    if (dbg) System.out.println("\nentering moveRight cursor on "+box+
      " at_begin="+at_begin+" in_box="+in_box+
      " children="+box.getNumChildren()+
      " box.dl="+box.getDataLength());

    // The caret goes to the end of the rightmost selected box, or of the top row's last child when
    // the whole root is selected, and recurses if that is not a valid insertion point.
    if (eq.haveSelection){
      if (dbg) System.out.println("moveRight exiting selection");
      Box right=eq.rightmostSelection;
      if (right==eq.root || right==eq.root.getChild(0))
        right=(Box)eq.root.getChild(0).getLastChild();
      setBox(right);
      eq.root.clearSelection();
      if (!isValidInsertionPoint(box)){
        return moveRight();
      }
      return true;
    }

    boolean b=true;
    // At the start of a box, a container is entered from its left; for a leaf the caret steps past
    // the first character, or past the whole operator for MO.
    if (at_begin){
      if (box.getNumChildren()>0){
        if (dbg) System.out.println("moveRight from at_begin case");
        b=enter(false);
        while (b && !isValidInsertionPoint(box)){
          b&=enter(false);
        }
        return b;
      }else{
        at_begin=false;
        // for MO, put the cursor after the last character
        if (box instanceof MO) in_box=box.getDataLength();
        else in_box=1;
        checkTextMode();
        return true;
      }
    }else{
      // At the end of an MText with text mode on, the first right press only turns text mode off,
      // which mirrors the toggle in moveLeft.
      if (box instanceof MText &&
            in_box==box.getDataLength() &&
            ((MText)box).isTextMode()==true){
        if (dbg) System.out.println("moveRight turn off the text mode");
        ((MText)box).setTextMode(false);
        return true;
      }

      // Caret at the end of the last child of its parent: structural special cases are checked
      // before the generic exit.
      if (at_begin==false &&
            in_box>=box.getDataLength() &&
            box.getBoxID()==box.getParent().getNumChildren()-1){
        Box gp=box.getParent().getParent();
        if (gp.getClass().getName().equals("welmefen.schema.MRoot") &&
          box.getParent().getBoxID()==1){
          //check for special case: hitting right from radix of mroot goes to base
          if (dbg) System.out.println("move right from radix to base in MRoot");
          // Child 1 of an MRoot is the radix here, so the caret jumps into child 0, the base,
          // entering from its left.
          setBox(gp.getChild(0));
          b=enter(false);
          while (b && !isValidInsertionPoint(box)){
            b&=enter(false);
          }
          return b;
        }else if (gp instanceof MFrac && ((MFrac)gp).isBevelled() &&
                    box.getParent().getBoxID()==0){
          //special case: going right from bevelled numerator must hit denom
          if (dbg) System.out.println("move right in bevelled MFrac");
          setBox(gp.getChild(1));
          b=enter(false);
          while (b && !isValidInsertionPoint(box)){
            b&=enter(false);
          }
          return b;
        }else if (gp instanceof MTr){
          MTd cell=(MTd)box.getParent();
          MTable table=(MTable)gp.getParent();
          // The row is the middle of the current cell's row span, and the column skips its column
          // span: a cell at column 1 with cspan 2 in a 4-column table moves to column 3.
          int rowID=cell.getRowIndex()+cell.getCellRspan()/2;
          int colID=cell.getColumnIndex();
          if (colID+cell.getCellCspan()<table.getNumColumns()){
            cell=table.getCellAt(rowID, colID+cell.getCellCspan());
            if (cell!=null){
              if (dbg) System.out.println("move right to spanning cell from previous mtr");
              setBox(cell);
              b=enter(false);
              while (b && !isValidInsertionPoint(box)){
                b&=enter(false);
              }
              return b;
            }
          }
        }else if (gp instanceof MMultiscripts &&
          box.getParent().getBoxID()==gp.getNumChildren()-1 &&
          box.getParent().getBoxID()>=((MMultiscripts)gp).getNumPostscripts()){
          // Leaving the last script pair at or above numPost wraps to the base child 0; b starts
          // true so the loop only enters when the base itself is not a valid insertion point.
          setBox(gp.getChild(0));
          b=true;
          while (b && !isValidInsertionPoint(box)){
            b&=enter(false);
          }
          checkTextMode();
          return b;
        }

        if (dbg) System.out.println("moveRight at end of parent case");
        // Leave to the right repeatedly while the caret is at the end of a last child that is
        // still invalid, then restart moveRight if the final spot is still not valid.
        b=leave(false);
        while (!at_begin &&
                box.getBoxID()==box.getParent().getNumChildren()-1 &&
                !isValidInsertionPoint(box)){
          if (dbg) System.out.println("looping: at_begin="+at_begin+
            " box.getBoxID()="+box.getBoxID()+" nc="+(box.getParent().getNumChildren()-1)+
            " vip="+isValidInsertionPoint(box));
          b&=leave(false);
        }
        if (!isValidInsertionPoint(box)) return moveRight();
        return b;
      }else if (in_box<box.getDataLength()){
        if (dbg) System.out.println("moveRight within token case");
        return moveRightInBox();
      }else{
        if (dbg) System.out.println("moveRight between boxes case");
        return moveRightBetweenBox();
      }
    }
  }

  /**
   * Steps one character right and clears at_begin; returns false when already at the end of the
   * data.
   */
  public boolean moveRightInBox(){
    if (in_box>=box.getDataLength()) return false;
    in_box++;
    at_begin=false;
    return true;
  }

  /**
   * Picks the next box: the table cell to the right for an MTd, index-based stepping for
   * MMultiscripts children, otherwise the next sibling. It then applies checkPlaceHolder and
   * descends from the left.
   */
  public boolean moveRightBetweenBox(){
    if (dbg) System.out.println("moveRightBetweenBox not rightmost child case");
    boolean b=true;
    Box nextSibling=null;

    //special handling for MTd
    if (box instanceof MTd){
      MTable table=(MTable)box.getParent().getParent();
      int row=((MTd)box).getRowIndex();
      int col=((MTd)box).getColumnIndex();
      nextSibling=table.getCellAt(row, col+1);
    }else if (box.getParent() instanceof MMultiscripts){ //special handling for MMultiscripts
      MMultiscripts mscripts=(MMultiscripts)box.getParent();
      int numPost=mscripts.getNumPostscripts();
      // The last index pair below numPost exits to the right of the MMultiscripts: with numPost=5
      // that is indices 3 and 4.
      if (box.getBoxID()==numPost-1 || box.getBoxID()==numPost-2){
        b=leave(false);
        boolean temp=true;
        while (temp && !isValidInsertionPoint(box)){
          temp&=enter(false);
        }
        checkTextMode();
        return temp;
      }else if (box.getBoxID()>=numPost &&
                (box.getBoxID()==mscripts.getNumChildren()-1 ||
                  box.getBoxID()==mscripts.getNumChildren()-2) ){
        nextSibling=mscripts.getChild(0);
      }else if (box.getBoxID()>=numPost){
        // Steps by two and skips children whose class is exactly Box; running past the last child
        // falls back to the base.
        int newID=box.getBoxID()+2;
        while (newID<mscripts.getNumChildren() &&
                mscripts.getChild(newID).getClass().getName().equals("welmefen.schema.Box"))
          newID+=2;
        if (newID<mscripts.getNumChildren())
          nextSibling=mscripts.getChild(newID);
        else
          nextSibling=mscripts.getChild(0);
      }else if (box.getBoxID()>0){
        // Below numPost, stepping past the last postscript index leaves the MMultiscripts to the
        // right.
        int newID=box.getBoxID()+2;
        while (newID<numPost &&
                mscripts.getChild(newID).getClass().getName().equals("welmefen.schema.Box"))
          newID+=2;
        if (newID>=numPost){
          b=leave(false);
          boolean temp=true;
          while (temp && !isValidInsertionPoint(box)){
            temp&=enter(false);
          }
          checkTextMode();
          return temp;
        }else
          nextSibling=mscripts.getChild(newID);
      }else if (box.getBoxID()==0){
        // From the base, even indices 2, 4, … are tried first, then odd indices 1, 3, …, all below
        // numPost; with numPost=5 the order is 2, 4, 1, 3, and if none is usable the structure is
        // left.
        int newID=2;
        while (newID<numPost &&
                mscripts.getChild(newID).getClass().getName().equals("welmefen.schema.Box"))
          newID+=2;
        if (newID<numPost)
          nextSibling=mscripts.getChild(newID);
        else{
          newID=1;
          while (newID<numPost &&
                  mscripts.getChild(newID).getClass().getName().equals("welmefen.schema.Box"))
            newID+=2;
          if (newID<numPost)
            nextSibling=mscripts.getChild(newID);
          else{
            b=leave(false);
            boolean temp=true;
            while (temp && !isValidInsertionPoint(box)){
              temp&=enter(false);
            }
            checkTextMode();
            return temp;
          }
        }
      }
    }

    // Generic case: the sibling at getBoxID()+1.
    if (nextSibling==null){
      nextSibling=box.getParent().getChild(box.getBoxID()+1);
    }

    setBox(nextSibling);
    // Unlike moveLeftBetweenBox, enter(false) is called at least once here unless checkPlaceHolder
    // already left the structure.
    boolean noEntry=checkPlaceHolder(false);
    if (noEntry==false){
      b&=enter(false);
    }

    while (b && !isValidInsertionPoint(box)){
      b&=enter(false);
    }
    checkTextMode();
    return b;
  }

  /**
   * Grows or shrinks the highlighted range by one box in the given direction. It covers four
   * cases, depending on whether a selection exists and whether the caret is at its left edge
   * (at_begin) or right edge. It then moves the caret to the matching edge.
   */
  public synchronized void select(boolean goingLeft){
    if (eq.root.getNumChildren()==0 || eq.root.getChild(0).getNumChildren()==0)
      return;
    if (goingLeft){
      if (eq.haveSelection){ //moving left with selection created
        if (at_begin){ //cursor at the left edge of selection
          //moving left extends the current selection
          if (dbg) System.out.println("cursor at the left edge of selection, moving left extends the current selection");
          // Once the root or its first child is the leftmost selection, the selection cannot grow
          // further left.
          if (eq.leftmostSelection==eq.root || eq.leftmostSelection==eq.root.getChild(0))
            return;	//left selection limit reached
          int id=eq.leftmostSelection.getBoxID();
          Box parent=eq.leftmostSelection.getParent();
          // Zero-width siblings are skipped so each press adds visible content: if id is 3 and
          // child 2 has width 0, id becomes 2 and child 1 is added.
          while (id>0 && parent.getChild(id-1).width==0)
            id--;
          if (id>0){
            if (dbg){
              System.out.println("at begin case, box_id > 0:");
              System.out.println("moving left adds the previous sibling to current selection");
            }
            // The new range is the bounding rectangle of the newly added previous sibling and the
            // current rightmost selected box.
            Rectangle r=findRect(parent.getChild(id-1), eq.rightmostSelection);
            eq.highlightRect(r.x, r.x+r.width, r.y, r.y+r.height);
          }else{
            if (dbg){
              System.out.println("at begin case, box_id = 0:");
              System.out.println("moving left highlight the parent");
            }
            // With no visible previous sibling, the whole parent is highlighted.
            eq.highlightRect(parent.absleft, parent.absleft+parent.width, parent.abstop, parent.abstop+parent.height);
          }
          if (eq.leftmostSelection==eq.root || eq.leftmostSelection==eq.root.getChild(0))
            setBox((Box)eq.root.getChild(0).getFirstChild(), 0);
          else{
            if (eq.leftmostSelection!=null)
              setBox(eq.leftmostSelection, 0);
          }
        }else{ //cursor at the right edge of selection
          //moving left shrinks the current selection
          if (dbg) System.out.println("cursor at the right edge of selection, moving left shrinks the current selection");
          if (eq.rightmostSelection==eq.root){	//special case: hit cancel after select all
            // Both ends are reset to the root's first child so the single-box shrink logic below
            // applies.
            eq.leftmostSelection=eq.root.getChild(0);
            eq.rightmostSelection=eq.root.getChild(0);
          }
          // With one box selected, a non-empty MRow shrinks to everything before its last child;
          // any other box gets a zero-width rectangle, which clears the range.
          if (eq.leftmostSelection==eq.rightmostSelection){
            if (dbg) System.out.println("leftmost selection = rightmost selection case");
            Box b=eq.rightmostSelection;
            if (b.getClass().getName().equals("welmefen.schema.MRow") && b.getNumChildren()>0){
              if (dbg) System.out.println("tunnel into the wrapper MRow");
              Box last=(Box)b.getLastChild();
              eq.highlightRect(b.absleft, last.absleft, b.abstop, b.abstop+b.height);
            }else{
              if (dbg) System.out.println("clear the current selection");
              eq.highlightRect(b.absleft, b.absleft, b.abstop, b.abstop+b.height);
            }
          }else
            eq.highlightRect(eq.leftmostSelection.absleft, eq.rightmostSelection.absleft, eq.leftmostSelection.abstop, eq.leftmostSelection.abstop+eq.leftmostSelection.height);
          // The caret then follows whatever rightmostSelection holds after the highlight call.
          if (eq.rightmostSelection==eq.root || eq.rightmostSelection==eq.root.getChild(0))
            setBox((Box)eq.root.getChild(0).getLastChild());
          else{
            if (eq.rightmostSelection!=null)
              setBox(eq.rightmostSelection);
            else{
              // Without a rightmost selection, the caret goes to the end of the previous sibling,
              // or to the start of the current box when there is none.
              Box prev=(Box)box.getPreviousSibling();
              if (prev==null)
                setBox(box, 0);
              else
                setBox(prev);
            }
          }
        }
      }else{
        if (at_begin){
          //no selection, at begin case:
          //moving left highlights the previous sibling
          if (dbg) System.out.println("no selection, at begin case:");
          // Zero-width previous siblings are skipped; the first visible one is highlighted and the
          // caret moves to its start.
          Box prev=(Box)box.getPreviousSibling();
          while (prev!=null && prev.width==0)
            prev=(Box)prev.getPreviousSibling();
          if (prev==null){
            if (dbg) System.out.println("moving left highlight the parent");
            highlight(box.getParent());
            setBox(box.getParent(), 0);
          }else{
            if (dbg) System.out.println("moving left highlight the previous sibling");
            highlight(prev);
            setBox(prev, 0);
          }
        }else{
          //moving left highlights the current cursor box
          if (dbg){
            System.out.println("no selection, at end case:");
            System.out.println("moving left highlight the current cursor box");
          }
          // A zero-width box cannot be shown, so the caret moves to its start and select runs
          // again, this time through the at_begin branch.
          if (box.width==0){
            setBox(box, 0);
            select(goingLeft);
          }else{
            highlight(box);
            setBox(box, 0);
          }
        }
      }
    }else{
      if (eq.haveSelection){ //moving right with selection created
        if (at_begin){ //cursor at the left edge of selection
          //moving right shrinks the current selection
          if (dbg) System.out.println("cursor at the left edge of selection, moving right shrinks the current selection");
          // Same reset as the left-moving case, so a full-root selection can shrink from the left
          // edge.
          if (eq.leftmostSelection==eq.root){	//special case: hit cancel after select all
            eq.leftmostSelection=eq.root.getChild(0);
            eq.rightmostSelection=eq.root.getChild(0);
          }
          if (eq.leftmostSelection==eq.rightmostSelection){
            if (dbg) System.out.println("leftmost selection = rightmost selection case");
            Box b=eq.leftmostSelection;
            // A single non-empty MRow shrinks to everything after its first child, from that
            // child's right edge to the row's right edge.
            if (b.getClass().getName().equals("welmefen.schema.MRow") && b.getNumChildren()>0){
              if (dbg) System.out.println("tunnel into the wrapper MRow");
              Box child=b.getChild(0);
              eq.highlightRect(child.absleft+child.width, b.absleft+b.width, b.abstop, b.abstop+b.height);
            }else{
              if (dbg) System.out.println("clear the current selection");
              eq.highlightRect(b.absleft, b.absleft, b.abstop, b.abstop+b.height);
            }
          }else{
            // The range now starts at the sibling after the leftmost box; when there is none, it
            // starts at the leftmost box's right edge.
            Box parent=eq.leftmostSelection.getParent();
            Box next=parent.getChild(eq.leftmostSelection.getBoxID()+1);
            if (next!=null){
              Rectangle r=findRect(next, eq.rightmostSelection);
              eq.highlightRect(r.x, r.x+r.width,
                r.y, r.y+r.height);
            }else
              eq.highlightRect(eq.leftmostSelection.absleft+eq.leftmostSelection.width,
                eq.rightmostSelection.absleft+eq.rightmostSelection.width,
                eq.leftmostSelection.abstop,
                eq.leftmostSelection.abstop+eq.leftmostSelection.height);
          }
          if (eq.leftmostSelection==eq.root || eq.leftmostSelection==eq.root.getChild(0))
            setBox((Box)eq.root.getChild(0).getFirstChild(), 0);
          else{
            if (eq.leftmostSelection!=null)
              setBox(eq.leftmostSelection, 0);
            else
              setBox(box);
          }
        }else{
          //moving right extends the current selection
          if (dbg) System.out.println("cursor at the right edge of selection, moving right extends the current selection");
          // Once the root is the rightmost selection, the selection cannot grow further right.
          if (eq.rightmostSelection==eq.root)
            return;	//right selection limit reached
          int id=eq.rightmostSelection.getBoxID();
          Box parent=eq.rightmostSelection.getParent();
          // Zero-width next siblings are skipped so each press adds visible content.
          while (id<parent.getNumChildren()-1 && parent.getChild(id+1).width==0)
            id++;
          if (id<parent.getNumChildren()-1){
            if (dbg) System.out.println("rightmost selection not the last child case");
            Rectangle r=findRect(eq.leftmostSelection, parent.getChild(id+1));
            eq.highlightRect(r.x, r.x+r.width,
              r.y, r.y+r.height);
          }else{
            // When the rightmost box is the last visible child, the whole parent is highlighted.
            eq.highlightRect(parent.absleft, parent.absleft+parent.width, parent.abstop, parent.abstop+parent.height	);
          }
          if (eq.rightmostSelection==eq.root || eq.rightmostSelection==eq.root.getChild(0))
            setBox((Box)eq.root.getChild(0).getLastChild());
          else{
            if (eq.rightmostSelection!=null)
              setBox(eq.rightmostSelection);
          }
        }
      }else{
        if (at_begin){
          //no selection, at begin case:
          //moving right highlights the current cursor box
          if (dbg){
            System.out.println("no selection, at begin case:");
            System.out.println("moving right highlight the current cursor box");
          }
          // A zero-width box is passed over by marking the caret at its end and re-running select,
          // which then highlights the next sibling.
          if (box.width==0){
            setBox(box);
            setAtBegin(false);
            select(goingLeft);
          }else{
            highlight(box);
            setBox(box);
          }
        }else{
          //moving right highlights the next sibling
          if (dbg) System.out.println("no selection, at end case:");
          // The next visible sibling is highlighted; with none, the parent is highlighted and the
          // caret goes to its last child.
          Box next=(Box)box.getNextSibling();
          while (next!=null && next.width==0)
            next=(Box)next.getNextSibling();
          if (next==null){
            if (dbg) System.out.println("moving right highlight the parent");
            highlight(box.getParent());
            setBox((Box)box.getParent().getLastChild());
          }else{
            if (dbg) System.out.println("moving right highlight the next sibling");
            highlight(next);
            setBox(next);
          }
        }
      }
    }
  }

  /**
   * Defaults to entering from the left side.
   */
  public boolean enter(){
    return enter(false);
  }

  /**
   * Descends one level, more for MAction, and returns false for a leaf. When moving right into a
   * leaf, index 0 is used for a first child and position 1 (or the end of an MO) for later
   * children. Every successful path ends with checkTextMode.
   */
  public boolean enter(boolean goingLeft){
    if (dbg) System.out.println("enter (goingLeft="+goingLeft+") box="+box);
    eq.root.clearSelection();
    if (box.getNumChildren()==0){
      if (dbg) System.out.println("enter found no children to go into");
      if (!goingLeft){
        if (box.getBoxID()==0){
          at_begin=true;
          in_box=0;
        }else{
          at_begin=false;
          // for MO, put the cursor after the last character
          if (box instanceof MO) in_box=box.getDataLength();
          else in_box=1;
        }
      }
      eq.redraw(); eq.repaint();
      return false;
    }

    // Tables are entered at the middle row: 4 rows give index 1 and 5 rows give index 2.
    if (box instanceof MTable){
      if (dbg) System.out.println("enter moving cursor to middle matrix row");
      int numc=box.getNumChildren();
      int middle=(numc%2==0)?(numc/2-1):(((numc-1)/2));
      setBox(box.getChild(middle));
    }else if (box instanceof MAction){
      // The attribute stored under this key is compared with "toggle"; a toggle enters its active
      // child, any other action enters child 0, and the recursion continues the descent.
      String atype = box.getAttributeByKey((short)46);
      if (dbg) System.out.println("looking at MAction in enter()");
      if ("toggle".equals(atype)){
        if (dbg) System.out.println("enter moving cursor into active child for toggle");
        int ac=((MAction)box).active_toggle;
        setBox(box.getChild(ac));
        return enter(goingLeft);
      }else{
        if (dbg) System.out.println("enter moving cursor into only child");
        setBox(box.getChild(0));
        return enter(goingLeft);
      }
    }else if (goingLeft){
      if (dbg) System.out.println("enter moving cursor to rightmost child");
      Box rightmostChild=null;
      if (box instanceof MTr){
        MTable table=(MTable)box.getParent();
        rightmostChild=table.getCellAt(box.getBoxID(), table.getNumColumns()-1);
      }else if (box instanceof MMultiscripts){
        int newID=((MMultiscripts)box).getNumPostscripts()-1;
        // With numPost=5 the indices 4 and 2 are tried, then 3 and 1, and the base child 0 is the
        // fallback; children whose class is exactly Box are skipped.
        while (newID>0 &&
                box.getChild(newID).getClass().getName().equals("welmefen.schema.Box"))
          newID-=2;
        if (newID>0)
          rightmostChild=box.getChild(newID);
        else if (((MMultiscripts)box).getNumPostscripts()==1)
          rightmostChild=box.getChild(0);
        else{
          newID=((MMultiscripts)box).getNumPostscripts()-2;
          while (newID>0 &&
                  box.getChild(newID).getClass().getName().equals("welmefen.schema.Box"))
            newID-=2;
          if (newID>0)
            rightmostChild=box.getChild(newID);
          else
            rightmostChild=box.getChild(0);
        }
      }
      if (rightmostChild==null)
        rightmostChild=box.getChild(box.getNumChildren()-1);
      setBox(rightmostChild);

      // checkPlaceHolder may redirect to a neighboring child first; the caret then sits at the
      // end, or at position 1 for a Template.
      checkPlaceHolder(goingLeft);
      at_begin=false;
      if (box instanceof Template)
        in_box=1;
      else
        in_box=box.getDataLength();
    }else{
      // Entering from the left picks column 0 of a table row, the lowest usable index from
      // numPost+1 (then numPost) upward by two for MMultiscripts, or child 1 of an MRoot.
      if (dbg) System.out.println("enter moving cursor to leftmost child");
      Box leftmostChild=null;
      if (box instanceof MTr){
        MTable table=(MTable)box.getParent();
        leftmostChild=table.getCellAt(box.getBoxID(), 0);
      }else if (box instanceof MMultiscripts){
        int newID=((MMultiscripts)box).getNumPostscripts()+1;
        while (newID<box.getNumChildren() &&
                box.getChild(newID).getClass().getName().equals("welmefen.schema.Box"))
          newID+=2;
        if (newID<box.getNumChildren())
          leftmostChild=box.getChild(newID);
        else if (((MMultiscripts)box).getNumPostscripts()==box.getNumChildren())
          leftmostChild=box.getChild(0);
        else{
          newID=((MMultiscripts)box).getNumPostscripts();
          while (newID<box.getNumChildren() &&
                  box.getChild(newID).getClass().getName().equals("welmefen.schema.Box"))
            newID+=2;
          if (newID<box.getNumChildren())
            leftmostChild=box.getChild(newID);
          else
            leftmostChild=box.getChild(0);
        }
      }else if (box.getClass().getName().equals("welmefen.schema.MRoot")){
        leftmostChild=box.getChild(1);
      }
      if (leftmostChild==null)
        leftmostChild=box.getChild(0);
      setBox(leftmostChild);

      at_begin=true;
      in_box=0;
    }
    checkTextMode();
    return true;
  }

  /**
   * Defaults to leaving toward the right.
   */
  public boolean leave(){
    return leave(false);
  }

  /**
   * Moves the caret up to its parent box and places it beside or inside that parent. It refuses
   * and returns false at the top of the tree, where the grandparent is null or a plain Box, or
   * below a top-level MStyle wrapper.
   */
  public boolean leave(boolean goingLeft){
    eq.root.clearSelection();
    Box gp=box.getParent().getParent();
    if (dbg){
      System.out.println("leave: box="+box.getClass().getName()+
        " par="+box.getParent().getClass().getName()+
        " gpar="+gp.getClass().getName()+
        " gp="+gp);
    }
    if (gp==null || gp.getClass().getName().equals("welmefen.schema.Box")){
      if (dbg) System.out.println("refusing to leave");
      eq.redraw(); eq.repaint();
      return false;
    }

    if (gp.getClass().getName().equals("welmefen.schema.MStyle")){
      Box ggp=gp.getParent();
      if (ggp==null || ggp.getClass().getName().equals("welmefen.schema.Box")){
        if (dbg) System.out.println("refusing to leave top-level style wrapper");
        eq.redraw(); eq.repaint();
        return false;
      }
    }
    // After this line box is the former parent, so getBoxID() below gives its index inside gp.
    setBox(box.getParent());
    if (dbg) System.out.println("leave setting box to "+box+" box_id="+box.getBoxID());
    // A parent inside an MAction leaves one more level, so the caret never rests directly under
    // the action.
    if (gp instanceof MAction){
      if (dbg) System.out.println("leave() is intervening with MAction");
      return leave(goingLeft);
    }

    if (gp.getClass().getName().equals("welmefen.schema.MStyle")){
      // FIXME: Handle leave out of MStyle better
    }

    if (goingLeft){
      // Leaving left from a lower or later part of stacked structures (MUnder child 1, MUnderover
      // child 1 or above, any MRoot child, MFrac denominator, table row) goes up another level
      // instead of landing on a sibling part.
      if (box.getBoxID()>0){
        if (gp instanceof MUnder && box.getBoxID()==1) return leave(goingLeft);
        else if (gp.getClass().getName().equals("welmefen.schema.MUnderover") && box.getBoxID()>=1) return leave(goingLeft);
        else if (gp.getClass().getName().equals("welmefen.schema.MRoot")) return leave(goingLeft);
        else if (gp instanceof MFrac && box.getBoxID()==1) return leave(goingLeft);
        else if (box instanceof MTr) return leave(goingLeft);

        if (dbg) System.out.println("leave moving cursor over to left sibling of parent");
        // Otherwise the caret moves to the end of the parent's previous sibling.
        setBox(gp.getChild(box.getBoxID()-1));
        checkPlaceHolder(goingLeft);
        at_begin=false;
        in_box=box.getDataLength();
      }else{
        if (dbg) System.out.println("leave moving cursor over to left edge of parent");

        // For a first child the caret goes to the start of the parent itself.
        checkPlaceHolder(goingLeft);
        at_begin=true;
        in_box=0;
      }
    }else{
      // Leaving right out of a table row goes up another level; otherwise the caret sits at the
      // end of the parent.
      if (box instanceof MTr) return leave(goingLeft);
      if (dbg) System.out.println("leave moving cursor to right edge of parent");
      at_begin=false;
      in_box=box.getDataLength();
    }
    checkTextMode();
    return true;
  }

  /**
   * Returns false on an empty equation. A selection collapses to its left side; otherwise moveUp
   * tries a structural upper neighbor first and then, in a line-broken layout, the same x position
   * on the previous line.
   */
  public boolean moveUp(){
    if (eq.root.getNumChildren()==0 || eq.root.getChild(0).getNumChildren()==0)
      return false;
    if (eq.haveSelection){
      if (dbg) System.out.println("moveUp exiting selection");
      Box left=eq.leftmostSelection;
      if (left==eq.root || left==eq.root.getChild(0))
        left=(Box)eq.root.getChild(0).getFirstChild();
      Box prev=(Box)left.getPreviousSibling();
      if (prev==null){
        setBox(left, 0);
      }else{
        setBox(prev);
      }
      eq.root.clearSelection();
      return true;
    }
    // The structural neighbor is entered from the left until the caret reaches a valid insertion
    // point.
    Box upn=getUpperNeighbor(box);
    if (upn!=null){
      setBox(upn);
      if (dbg) System.out.println("moveUp found upperNeighbor="+upn);
      boolean b=enter(false);
      while (b && !isValidInsertionPoint(box)){
        b&=enter(false);
      }
      checkTextMode();
      return b;
    }else if (eq.breaks.size()>0){
      // For a box whose getLinebreakChar equals the constant tested here, the caret jumps to the
      // previous box in findNewline order, or to the equation start from the first one.
      if (BoxUtilities.getLinebreakChar(box)==(char)0xf385){
        Vector newlines=findNewline();
        int index=0;
        for (int i=0; i<newlines.size(); i++){
          Box b=(Box)newlines.elementAt(i);
          if (b==box){
            index=i;
          }
        }
        if (index==0){
          moveEquationHome();
          return true;
        }
        setNewlineIndex(index-1);
        return true;
      }
      // x is the box's right edge minus one, or its left edge at the start of the box or for zero
      // width; tweak accounts for the lspace of an MO that follows a newline.
      int x=box.absleft+box.width-1;
      if (at_begin || box.width==0) x=box.absleft;
      int tweak=0;
      if (isNewline(box)){
        Box next=(Box)box.getNextSibling();
        if (next!=null && next instanceof MO){
          tweak=((MO)next).getLSpace();
          x+=tweak;
        }
      }else if (box instanceof MO){
        Box prev=(Box)box.getPreviousSibling();
        if (isNewline(prev)){
          tweak=((MO)box).getLSpace();
          x-=tweak;
        }
      }
      // All lines share one unbroken layout, so y is fixed at mid-height and only x selects the
      // line.
      int y=eq.root.getHeight()/2;
      // Each break's absolute value is the unbroken x where a line starts, and a positive sign
      // means that line is indented; the loop finds the last break at or before the box.
      for (int i=eq.breaks.size()-1; i>=0; i--){
        int rightEdge=Math.abs(((Integer)eq.breaks.elementAt(i)).intValue());
        int prevLineLeft=0;
        int prevLineRight=0;
        if (box.absleft+tweak<rightEdge){
          // A box before the first break is on the first line, which has no line above.
          if (i==0) return false;
          continue;
        }
        if (i==0){
          // Converts x into the line above's unbroken coordinate. Example: breaks [200], indent
          // 20, box at 260 with width 10 gives x=269, then 69, then 89 with the indent.
          x-=Math.abs(((Integer)eq.breaks.elementAt(0)).intValue());
          if (((Integer)eq.breaks.elementAt(0)).intValue()>0) x+=eq.indent;
        }else{
          x-=(Math.abs(((Integer)eq.breaks.elementAt(i)).intValue())-
            Math.abs(((Integer)eq.breaks.elementAt(i-1)).intValue()));
          // The indent is added or removed only when the indent sign differs between the two
          // lines.
          if (((Integer)eq.breaks.elementAt(i)).intValue()>0 && ((Integer)eq.breaks.elementAt(i-1)).intValue()<0){
            x+=eq.indent;
          }else if (((Integer)eq.breaks.elementAt(i)).intValue()<0 && ((Integer)eq.breaks.elementAt(i-1)).intValue()>0){
            x-=eq.indent;
          }
        }
        prevLineRight=Math.abs(((Integer)eq.breaks.elementAt(i)).intValue())-getLinebreakTweak(i);
        if (i==0)
          prevLineLeft=0;
        else
          prevLineLeft=Math.abs(((Integer)eq.breaks.elementAt(i-1)).intValue())-getLinebreakTweak(i-1);
        // A line with no width holds only a newline, so the caret goes to that newline box instead
        // of hit testing.
        if (prevLineRight==prevLineLeft){
          setNewlineIndex(i-1);
          return true;
        }
        // x is clamped strictly inside the line above so move does not hit a neighboring line.
        if (x>=prevLineRight) x=prevLineRight-1;
        if (x<=prevLineLeft) x=prevLineLeft+1;
        break;
      }
      if (dbg) System.out.println("In linebreaking case, moveUp goes to the previous line");
      return move(x, y, eq.root);
    }
    return false;
  }

  /**
   * Walks up parents until one has a slot above the current child and returns that slot.
   * Numerator-like child 0 comes from MFrac, MUnder, an editing MAction and MUnderover child 1;
   * MRoot gives child 1; MOver, MSubsup and MUnderover give child 2.
   */
  private Box getUpperNeighbor(Box box){
    Box parent=box.getParent();
    String classname=parent.getClass().getName();
    int boxID=box.getBoxID();
    // Returns null when the parent is within two levels of the top.
    if (parent.getParent()==null || parent.getParent().getParent()==null) return null;
    else if (parent instanceof MFrac && boxID==1||
            parent instanceof MUnder && boxID==1 ||
            (parent instanceof MAction && boxID==1 && ((MAction)parent).type==2 && ((MAction)parent).getEditMode()) ||
            (classname.equals("welmefen.schema.MUnderover") && boxID==1)){
      return parent.getChild(0);
    }else if (classname.equals("welmefen.schema.MRoot") && boxID==0){
      return parent.getChild(1);
    }else if ((parent instanceof MOver && boxID==0)||
                (classname.equals("welmefen.schema.MSubsup") && boxID<=1) ||
                (classname.equals("welmefen.schema.MUnderover") && boxID==0)){
      return parent.getChild(2);
    }else if (parent instanceof MTd){
      // moveMtdUp reads the caret's own box rather than the parameter of this call.
      return moveMtdUp();
    }else if (parent instanceof MMultiscripts){
      // In MMultiscripts only odd indices have a partner above, at the next index, and a plain Box
      // there counts as no neighbor.
      if (boxID==0) return null;
      else if (boxID%2==0) return null;
      else{
        Box upNbr=parent.getChild(boxID+1);
        if (upNbr.getClass().getName().equals("welmefen.schema.Box")) return null;
        return upNbr;
      }
    }
    return getUpperNeighbor(parent);
  }

  /**
   * Mirror of moveUp: a selection collapses to its right side; otherwise moveDown tries a
   * structural lower neighbor and then the next line of a line-broken layout.
   */
  public boolean moveDown(){
    if (eq.root.getNumChildren()==0 || eq.root.getChild(0).getNumChildren()==0)
      return false;
    if (eq.haveSelection){
      if (dbg) System.out.println("moveDown exiting selection");
      Box right=eq.rightmostSelection;
      if (right==eq.root || right==eq.root.getChild(0))
        right=(Box)eq.root.getChild(0).getLastChild();
      setBox(right);
      eq.root.clearSelection();
      return true;
    }
    Box lwrn=getLowerNeighbor(box);
    if (dbg) System.out.println("moveDown found lowerNeighbor="+lwrn);
    if (lwrn!=null){
      setBox(lwrn); if (dbg) System.out.println("moveDown should tunnel now");
      boolean b=enter(false);
      while (b && !isValidInsertionPoint(box)){
        b&=enter(false);
      }
      checkTextMode();
      return b;
    }else if (eq.breaks.size()>0){
      // For a newline-marker box the caret jumps to the next newline box; from the last one there
      // is no line below.
      if (BoxUtilities.getLinebreakChar(box)==(char)0xf385){
        Vector newlines=findNewline();
        int index=0;
        for (int i=0; i<newlines.size(); i++){
          Box b=(Box)newlines.elementAt(i);
          if (b==box){
            index=i;
          }
        }
        if (index==newlines.size()-1) return false;
        setNewlineIndex(index+1);
        return true;
      }
      int x=box.absleft+box.width-1;
      if (at_begin || box.width==0) x=box.absleft;
      int tweak=0;
      if (isNewline(box)){
        Box next=(Box)box.getNextSibling();
        if (next!=null && next instanceof MO){
          tweak=((MO)next).getLSpace();
          x+=tweak;
        }
      }else if (box instanceof MO){
        Box prev=(Box)box.getPreviousSibling();
        if (isNewline(prev)){
          tweak=((MO)box).getLSpace();
          x-=tweak;
        }
      }
      int y=eq.root.getHeight()/2;
      for (int i=eq.breaks.size()-1; i>=0; i--){
        int rightEdge=Math.abs(((Integer)eq.breaks.elementAt(i)).intValue());
        int nextLineLeft=0;
        int nextLineRight=0;
        // A box before break 0 is on the first line; x is moved into the second line and clamped
        // between break 0 and break 1 or the root width, and the loop then ends since i is 0.
        if (box.absleft+tweak<rightEdge){
          if (i==0){
            x+=Math.abs(((Integer)eq.breaks.elementAt(0)).intValue());
            if (((Integer)eq.breaks.elementAt(0)).intValue()>0) x-=eq.indent;
            nextLineLeft=Math.abs(((Integer)eq.breaks.elementAt(0)).intValue())-getLinebreakTweak(0);
            if (eq.breaks.size()>1)
              nextLineRight=Math.abs(((Integer)eq.breaks.elementAt(1)).intValue())-getLinebreakTweak(1);
            else
              nextLineRight=eq.root.getWidth();
            if (nextLineRight==nextLineLeft){
              setNewlineIndex(i);
              return true;
            }
            if (x>=nextLineRight)
              x=nextLineRight-1;
            else if (x<=nextLineLeft)
              x=nextLineLeft+1;
          }
          continue;
        }
        // A box past the last break is on the last line, which has no line below.
        if (i==eq.breaks.size()-1) return false;
        // Shifts x by the width of the current line. Example: breaks [200, 450] with a box at 260
        // gives i=0 and x+=250, so x=269 becomes 519 on the third line.
        x+=(Math.abs(((Integer)eq.breaks.elementAt(i+1)).intValue())-
          Math.abs(((Integer)eq.breaks.elementAt(i)).intValue()));
        if (((Integer)eq.breaks.elementAt(i+1)).intValue()>0 && ((Integer)eq.breaks.elementAt(i)).intValue()<0){
          x-=eq.indent;
        }else if (((Integer)eq.breaks.elementAt(i+1)).intValue()<0 && ((Integer)eq.breaks.elementAt(i)).intValue()>0){
          x+=eq.indent;
        }
        nextLineLeft=Math.abs(((Integer)eq.breaks.elementAt(i+1)).intValue())-getLinebreakTweak(i+1);
        if (i<eq.breaks.size()-2)
          nextLineRight=Math.abs(((Integer)eq.breaks.elementAt(i+2)).intValue())-getLinebreakTweak(i+2);
        else
          nextLineRight=eq.root.getWidth();
        // A next line with no width holds only a newline, which becomes the caret box.
        if (nextLineRight==nextLineLeft){
          setNewlineIndex(i+1);
          return true;
        }
        if (x>=nextLineRight)
          x=nextLineRight-1;
        else if (x<=nextLineLeft)
          x=nextLineLeft+1;
        break;
      }
      if (dbg) System.out.println("In linebreaking case, moveDown goes to the next line");
      return move(x, y, eq.root);
    }
    return false;
  }

  /**
   * Walks up parents until one has a slot below the current child: MFrac, MUnder, editing MAction,
   * MSubsup and MUnderover map child 0 to child 1; MRoot child 1 and MOver or MUnderover child 2
   * map to child 0; MSubsup child 2 maps to child 1.
   */
  private Box getLowerNeighbor(Box box){
    Box parent=box.getParent();
    String classname=parent.getClass().getName();
    int boxID=box.getBoxID();
    if (parent.getParent()==null || parent.getParent().getParent()==null){ // parent is at the top of the tree
      if (dbg) System.out.println("gln thinks its at the top -- returning null");
      return null;
    }else if ((parent instanceof MFrac && boxID==0)||
              (parent instanceof MUnder && boxID==0) ||
              (parent instanceof MAction && boxID==0 && ((MAction)parent).type==2 && ((MAction)parent).getEditMode()) ||
              (classname.equals("welmefen.schema.MSubsup") && boxID==0) ||
              (classname.equals("welmefen.schema.MUnderover") && boxID==0)){
      return parent.getChild(1);
    }else if (classname.equals("welmefen.schema.MRoot") && boxID==1){
      return parent.getChild(0);
    }else if ((parent instanceof MOver && boxID==2) ||
                (classname.equals("welmefen.schema.MUnderover") && boxID==2)){
      return parent.getChild(0);
    }else if (classname.equals("welmefen.schema.MSubsup") && boxID==2){
      return parent.getChild(1);
    }else if (parent instanceof MTd){
      return moveMtdDown();
    }else if (parent instanceof MMultiscripts){
      // In MMultiscripts only even, nonzero indices have a partner below, at the previous index; a
      // plain Box there counts as no neighbor.
      if (boxID==0) return null;
      else if (boxID%2==1) return null;
      else{
        Box lowNbr=parent.getChild(boxID-1);
        if (lowNbr.getClass().getName().equals("welmefen.schema.Box")) return null;
        return lowNbr;
      }
    }else
      return getLowerNeighbor(parent);
  }

  /**
   * Without line breaks this goes to the equation start. With breaks it clicks at the x where the
   * caret's line begins, and does nothing on a newline-marker box.
   */
  public void moveHome(){
    if (eq.haveSelection)
      eq.root.clearSelection();
    if (eq.breaks.size()==0){
      if (dbg) System.out.println("In non-linebreaking case, moveHome goes to the start of equation");
      moveEquationHome();
      return;
    }
    if (BoxUtilities.getLinebreakChar(box)==(char)0xf385)
      return;
    int tweak=0;
    if (isNewline(box)){
      Box next=(Box)box.getNextSibling();
      if (next!=null && next instanceof MO)
        tweak=((MO)next).getLSpace();
    }else if (box instanceof MO){
      Box prev=(Box)box.getPreviousSibling();
      if (isNewline(prev))
        tweak=((MO)box).getLSpace();
    }
    int x=0;
    int y=eq.root.getHeight()/2;
    // The last break at or before the box marks the line start; a box on the first line keeps x=0.
    for (int i=eq.breaks.size()-1; i>=0; i--){
      int leftEdge=Math.abs(((Integer)eq.breaks.elementAt(i)).intValue());
      if (box.absleft+tweak>=leftEdge){
        x=leftEdge;
        break;
      }
    }
    if (dbg) System.out.println("In linebreaking case, moveHome goes to the start of current line");
    move(x, y, eq.root);
  }

  /**
   * Without line breaks this goes to the equation end. With breaks it clicks one pixel before the
   * next break, minus that break's tweak, or at the root's last pixel on the last line.
   */
  public void moveEnd(){
    if (eq.haveSelection)
      eq.root.clearSelection();
    if (eq.breaks.size()==0){
      if (dbg) System.out.println("In non-linebreaking case, moveEnd goes to the end of equation");
      moveEquationEnd();
      return;
    }
    // On a newline-marker box, End goes to the end of the content before the next newline, or to
    // the equation end from the last one.
    if (BoxUtilities.getLinebreakChar(box)==(char)0xf385){
      Vector newlines=findNewline();
      int index=0;
      for (int i=0; i<newlines.size(); i++){
        Box b=(Box)newlines.elementAt(i);
        if (b==box){
          index=i;
        }
      }
      if (index==newlines.size()-1){
        moveEquationEnd();
        return;
      }else{
        Box nextNewline=(Box)newlines.elementAt(index+1);
        // Two newlines at the same x have nothing between them, so the caret stays.
        if (box.absleft==nextNewline.absleft) return;
        setBox(nextNewline);
        moveLeftBetweenBox();
        return;
      }
    }
    int tweak=0;
    if (isNewline(box)){
      Box next=(Box)box.getNextSibling();
      if (next!=null && next instanceof MO)
        tweak=((MO)next).getLSpace();
    }else if (box instanceof MO){
      Box prev=(Box)box.getPreviousSibling();
      if (isNewline(prev))
        tweak=((MO)box).getLSpace();
    }
    int x=0;
    int y=eq.root.getHeight()/2;
    for (int i=eq.breaks.size()-1; i>=0; i--){
      int leftEdge=Math.abs(((Integer)eq.breaks.elementAt(i)).intValue());
      // For a box on the first line the target is one pixel before break 0; continue ends the loop
      // because i is 0.
      if (box.absleft+tweak<leftEdge){
        if (i==0)
          x=Math.abs(((Integer)eq.breaks.elementAt(0)).intValue())-getLinebreakTweak(0)-1;
        continue;
      }
      if (i==eq.breaks.size()-1)
        x=eq.root.getWidth()-1;
      else
        x=Math.abs(((Integer)eq.breaks.elementAt(i+1)).intValue())-getLinebreakTweak(i+1)-1;
      break;
    }
    if (dbg) System.out.println("In linebreaking case, moveEnd goes to the end of current line");
    move(x, y, eq.root);
  }

  /**
   * Follows first children until a box whose class is exactly MRow, then puts the caret at the
   * start of that row's first child; the loop expects such a row on the first-child chain.
   */
  public void moveEquationHome(){
    Box temp=eq.root.getChild(0);
    while (!temp.getClass().getName().equals("welmefen.schema.MRow"))
      temp=temp.getChild(0);
    if (temp.getNumChildren()>0)
      temp=temp.getChild(0);
    setBox(temp, 0);
  }

  /**
   * Same descent as moveEquationHome, but the caret goes to the end of the row's last child.
   */
  public void moveEquationEnd(){
    Box temp=eq.root.getChild(0);
    while (!temp.getClass().getName().equals("welmefen.schema.MRow"))
      temp=temp.getChild(0);
    if (temp.getNumChildren()>0)
      temp=temp.getChild(temp.getNumChildren()-1);
    setBox(temp);
  }

  public void tunnel(){
    tunnel(false);
  }

  /**
   * Descends to the first or last child while the box has children and neither of the two low bits
   * of box.type is set, then updates text mode.
   */
  public void tunnel(boolean fromRight){
    if (dbg) System.out.println("tunnel() into "+box);
    if ( ((box.type&2)==0) &&
         ((box.type&1)==0) &&
         box.children.size()>0){
      if (fromRight) setBox(box.getChild(box.children.size()-1));
      else setBox(box.getChild(0));
      tunnel(fromRight);
    }else
      checkTextMode();
  }

  /**
   * Returns the cell in the same column one row above the caret's MTd, or null on row 0.
   */
  public Box moveMtdUp(){
    if (dbg) System.out.println("entering moveMtdUp");
    MTd mtd=(MTd)box.getParent();
    int row=mtd.getRowIndex();
    int col=mtd.getColumnIndex();
    if (row>0){
      MTable table=(MTable)mtd.getParent().getParent();
      return table.getCellAt(row-1, col);
    }
    return null;
  }

  /**
   * Returns the cell just below the current cell's row span: a cell at row 1 with rspan 2 gives
   * row 3 if the table has more than 3 rows; otherwise null.
   */
  public Box moveMtdDown(){
    if (dbg) System.out.println("entering moveMtdDown");
    MTd cell=(MTd)box.getParent();
    MTable table=(MTable)cell.getParent().getParent();
    if (cell.getRowIndex()+cell.getCellRspan()<table.getNumChildren())
      return table.getCellAt(cell.getRowIndex()+cell.getCellRspan(), cell.getColumnIndex());
    return null;
  }

  /**
   * A cut selection is removed through deleteBox; without one, the character before the caret is
   * deleted, or for a one-character token the token is removed, while a container is highlighted
   * instead so a second press deletes it as a selection.
   */
  public boolean backSpace(){
    if (dbg) System.out.println("\nbackSpace cursor starts on box "+box+
      " at_begin="+at_begin+" in_box="+in_box);
    Box tmp=eq.root.cutSelected();
    if (dbg) System.out.println("backspace got "+tmp+" from cutSelected()");

    if (tmp==null){
      // At the start of a box there is nothing before the caret within it.
      if (at_begin) return false;
      if (box.getDataLength()>1){ // If there are more than one character in Token
        if (dbg) System.out.println("pre del In position "+in_box+" of "+box.getDataLength()+
          ", in a box: "+box.getClass().getName());
        if (in_box<1) return false;
        // Backspacing from the end of an MText switches text mode on first.
        if (box instanceof MText &&
              in_box==box.getDataLength()){
          ((MText)box).setTextMode(true);
        }
        box.removeData(in_box-1);
        in_box--;
        if (dbg) System.out.println("post del In position "+in_box+" of "+box.getDataLength()+
          ", in a box: "+box.getClass().getName());
        // Reaching index 0 moves the caret to the end of the previous box, as moveLeft's
        // first-child or between-box case decides.
        if (in_box==0) moveLeft(); // If we are now at the beginning of the token
        return true;
      }else{ // If there is only one char in Token
        if (box.getNumChildren()>0){
          highlight(box);
          eq.redraw();
          eq.repaint();
          return true;
        }else{
          return deleteBox();
        }
      }
    }else{
      return deleteBox(tmp);
    }
  }

  /**
   * Deletes the character after the caret; a token emptied at index 0 is removed. At the end of a
   * box the next sibling is handled instead: a container is highlighted, and a leaf is entered
   * with moveRight and trimmed with backSpace.
   */
  public boolean delete(){
    if (dbg) System.out.println("\ndelete cursor starts on box "+box+
      " at_begin="+at_begin+" in_box="+in_box);
    Box tmp=eq.root.cutSelected();
    if (tmp==null){
      if (box!=null && box.removeData(in_box)){
        if (dbg) System.out.println("deleted datum b.dl="+box.getDataLength()+
          " in_box="+in_box+" box="+box+" b.nc="+box.getNumChildren());
        if (box.getDataLength()==0 && in_box==0 &&
              box.getNumChildren()==0){
          if (dbg) System.out.println("and then removing box");
          boolean b=deleteBox();
          if (b==false) return b;
          in_box=0;
        }
        if (dbg) System.out.println("returning after datum delete");
        return true;
      }else{
        // Only a box with a following sibling can delete forward; the last child returns false.
        if (box.getBoxID()<box.getParent().getNumChildren()-1){
          Box next=box.getParent().getChild(box.getBoxID()+1);
          if (dbg) System.out.println("next box delete:"+next);
          if (next.getNumChildren()>0){
            highlight(next);
            eq.redraw();
            eq.repaint();
            return true;
          }else{
            if (dbg) System.out.println("moveRight and backSpace");
            moveRight();
            return backSpace();
          }
        }else{
          return false;
        }
      }
    }else{
      return deleteBox(tmp);
    }
  }

  public boolean deleteBox(){
    return deleteBox(null);
  }

  /**
   * With tmp null, the caret box is cut from its parent. Templates are then rebuilt around the cut
   * box, a newline left at position 0 is dropped, and a new caret box is chosen: a returned
   * Template, a saved table cell, the previous sibling, the same index, then the parent.
   */
  public boolean deleteBox(Box tmp){
    Box newbox=null;
    if (tmp==null){
      if (box==null)
        return false;
      if (box.getParent()==null)
        return false;
      tmp=box.getParent().removeChildAt(box.getBoxID());
    }
    eq.removeAllTemplates(tmp);
    newbox=eq.insertNecessaryTemplates(tmp);
    if (tmp.getParent()!=null && tmp.getBoxID()==0 && isNewline(tmp.getParent().getChild(0)))
      tmp.getParent().removeChildAt(0);

    if (newbox==null){
      if (tmp.getParent() instanceof MTable){
        int ctop=((MTable)tmp.getParent()).savedCursorTop;
        int cleft=((MTable)tmp.getParent()).savedCursorLeft;
        cutLastRow=false; cutLastCol=false;
        // Saved table coordinates are clamped to what remains: a saved row 3 in a table with 3
        // rows becomes row 2 and sets cutLastRow.
        if (ctop>tmp.getParent().getNumChildren()-1){
          ctop=tmp.getParent().getNumChildren()-1;
          cutLastRow=true;
        }
        if (cleft>tmp.getParent().getChild(ctop).getNumChildren()-1){
          cleft=tmp.getParent().getChild(ctop).getNumChildren()-1;
          cutLastCol=true;
        }
        newbox=tmp.getParent().getChild(ctop).getChild(cleft).getChild(0);
      }else{
        newbox=tmp.getParent().getChild(tmp.box_id-1);
        at_begin=false;
      }
    }
    if (newbox==null)
      newbox=tmp.getParent().getChild(tmp.box_id);
    if (newbox==null)
      newbox=tmp.getParent();

    // mergeBoxes runs after the caret is placed; a cut first child leaves the caret at the start
    // of the new box.
    setBox(newbox);
    eq.mergeBoxes();
    if (tmp.box_id==0){
      in_box=0;
      at_begin=true;
    }
    eq.root.clearSelection();
    return true;
  }

  /**
   * Marks b and its display children in reverse video and widens the shared selection ends by x
   * extent. Strict comparisons keep a child at the parent's left edge from replacing it, so a
   * parent at 10 with a child at 10 stays leftmost.
   */
  public void highlight(Box b){
    int lx=b.absleft;
    int rx=lx+b.getWidth();
    eq.haveSelection=true;
    b.setReverseVideo(true);
    if (eq.leftmostSelection==null || lx<eq.leftmostSelection.absleft)
      eq.leftmostSelection=b;
    if (eq.rightmostSelection==null || rx>eq.rightmostSelection.absleft+eq.rightmostSelection.getWidth())
      eq.rightmostSelection=b;

    if (b instanceof MAction && ((MAction)b).type==2 && !((MAction)b).getEditMode())
      highlight(((MAction)b).getActiveChild());
    else{
      for (int i=0; i<b.getNumDisplayChildren(); i++)
        highlight(b.getChild(i));
    }
  }

  /**
   * Bounding rectangle of both boxes in absolute coordinates.
   */
  private Rectangle findRect(Box b1, Box b2){
    int left=(b1.absleft<b2.absleft)?b1.absleft:b2.absleft;
    int right=(b1.absleft+b1.width>b2.absleft+b2.width)?b1.absleft+b1.width:b2.absleft+b2.width;
    int top=(b1.abstop<b2.abstop)?b1.abstop:b2.abstop;
    int bottom=(b1.abstop+b1.height>b2.abstop+b2.height)?b1.abstop+b1.height:b2.abstop+b2.height;
    return new Rectangle(left, top, right-left, bottom-top);
  }

  /**
   * Shrinks the selection by one end box: the root clears everything, a lone selected box clears
   * it all, and an end box hands its role to its inner neighbor.
   */
  private void unHighlight(Box b){
    if (b==eq.root) //special case for selecting all
      b.clearSelection();
    else if (eq.leftmostSelection==eq.rightmostSelection && b==eq.leftmostSelection){	//only 1 box selected
      clearSelection(b);
      eq.haveSelection=false;
      eq.leftmostSelection=null;
      eq.rightmostSelection=null;
    }else if (b==eq.leftmostSelection){
      clearSelection(b);
      eq.leftmostSelection=b.getParent().getChild(b.getBoxID()+1);
    }else if (b==eq.rightmostSelection){
      clearSelection(b);
      eq.rightmostSelection=b.getParent().getChild(b.getBoxID()-1);
    }
  }

  /**
   * Recursively turns reverse video off for b and its display children.
   */
  private void clearSelection(Box b){
    b.setReverseVideo(false);
    for (int i=0; i<b.getNumDisplayChildren(); i++)
      clearSelection(b.getChild(i));
  }

  public boolean cutLastRow() {return cutLastRow;}


  public boolean cutLastCol() {return cutLastCol;}

  public synchronized void paint(Graphics g){
    paint(g, false);
  }

  /**
   * Nothing is drawn while a selection exists. Otherwise paint finds the caret's screen line in a
   * line-broken layout, then its x offset and height, notifies listeners of a changed rectangle,
   * and draws the caret and an outline of the parent.
   */
  public synchronized void paint(Graphics g, boolean fromBlinker) {
    if (eq.haveSelection) return;
    if (dbg) System.out.println("\n--------");
    if (dbg) System.out.println("painting cursor box="+box+"  fromBlinker="+fromBlinker);
    if (dbg) System.out.println("at_begin="+at_begin);
    if (dbg) System.out.println("eq="+eq);

    if (dbg){
      System.out.println("box="+box+" previous="+box.getPreviousSibling()+" next="+box.getNextSibling());
      System.out.println("number of breaks: "+eq.breaks.size());
      for (int i=0; i<eq.breaks.size(); i++){
        System.out.println("break "+(i+1)+" :"+eq.breaks.elementAt(i));
      }
    }
    int w=box.getWidth();

    Box parent=box.getParent();

    int absleft = box.absleft;
    int ofx=eq.canvas_xoff+eq.padding;
    int ofy=eq.canvas_yoff+eq.padding;
    // Each broken line is drawn one root height plus 5 pixels below the previous one.
    int ht=5+eq.root.getHeight();
    int in_offset=0;
    int trailing_break=-1;
    boolean firstLine = true;

    // A newline box belongs to the line it starts: ofx maps its break to the left margin (plus
    // indent when positive), ofy drops index+1 lines, and trailing_break is the next break or
    // 100000 for the last line.
    if (eq.breaks.size()>0 && isNewline(box)){
      Vector newlines=findNewline();
      int index=0;
      for (int i=0; i<newlines.size(); i++){
        Box b=(Box)newlines.elementAt(i);
        if (b==box){
          index=i;
          break;
        }
      }
      Integer ll=(Integer)eq.breaks.elementAt(index);
      int wi=Math.abs(ll.intValue());
      int indent=0;
      if (ll.intValue()>0)
        indent=eq.indent;
      ofx=eq.canvas_xoff+eq.padding+indent-wi;
      ofy+=(index+1)*ht;
      if (index==newlines.size()-1)
        trailing_break=100000;
      else
        trailing_break=Math.abs(((Integer)eq.breaks.elementAt(index+1)).intValue());
      firstLine=false;
    }else{
      boolean recordTrailing=true;
      int cc;
      // Each break the box has passed shifts it down one line; the first break not passed becomes
      // trailing_break. Example: breaks [200, 450] with the box at 300 shifts once and stops with
      // trailing_break 450 and cc 2.
      for (cc=0; cc<eq.breaks.size() &&recordTrailing; cc++) {
        Integer ww=(Integer) eq.breaks.elementAt(cc);
        int wi = 0;
        int indent=0;
        if (ww.intValue()<0){
          wi = -ww.intValue();
          indent=0;
        }else{
          wi = ww;
          indent=eq.indent;
        }
        if (recordTrailing){
          trailing_break=wi;
          recordTrailing=false;
        }
        if (dbg) System.out.println("looking at break["+cc+"]="+wi+" absleft="+absleft);
        // peek at next sibling to see if we are going to have to leave space
        int tweak = 0;
        // The lspace of a following MO, or of the box itself when it is an MO, is counted so a
        // break just before spacing still moves the caret to the new line.
        if (parent!=null && box.getBoxID()<parent.getNumChildren()-1){
          Box nghbr=parent.getChild(box.getBoxID()+1);

          if (nghbr instanceof MO){
            tweak = ((MO)nghbr).getLSpace();
          }
        }
        if (box instanceof MO && tweak==0){
          tweak = ((MO)box).getLSpace();
        }

        if (wi<=absleft+tweak || wi<absleft+w) {
          ofx=eq.canvas_xoff+eq.padding+indent-wi;
          ofy+=ht;
          recordTrailing=true;
        }
      }
      // When every break was passed, the caret is on the last line and the sentinel 100000
      // disables clipping.
      if (recordTrailing==true)
        trailing_break=100000;
      // cc>1 means at least one break was passed; a single passed break also sets recordTrailing,
      // so both mean the caret is off the first line.
      if ((eq.breaks.size()==1 && recordTrailing==true) || cc>1){
        firstLine=false;
      }
    }

    // Only MI and MN place the caret between characters; other boxes show it at their left or
    // right edge.
    if ((box instanceof MI) || (box instanceof MN)){
      in_offset = box.getDataWidth(in_box);
    }else{
      if (!at_begin)
        in_offset=w;
    }

    int h;
    int abstop;
    // These boxes use their own height; a syntax-bearing child of an MFrac does too; anything else
    // spans its parent so the caret covers the whole row.
    if (box.kind == 4 || box instanceof MFrac || box instanceof MTr) {
      h = box.getHeight();
      abstop = box.abstop;
    } else if (parent instanceof MFrac && box.getSyntaxInfo()!=null) {
      h = box.getHeight();
      abstop = box.abstop;
    } else {
      h = parent.getHeight();
      abstop = parent.abstop;
    }
    // An empty box gets a height of x-height plus 2, raised above its top.
    if (h<1) {	// for empty box
      h=box.getXHeight()+2;
      abstop=abstop-h;
    }

    // The reported rectangle is 2 pixels wide, matching the two vertical lines drawn below.
    Rectangle r=new Rectangle(absleft+in_offset+ofx-1, abstop+ofy, 2, h);
    if (clListeners!=null && clListeners.size()>0 && !r.equals(cursorLoc)){
      synchronized(clListeners){
        for (int i=0; i<clListeners.size(); i++){
          CursorLocationListener cl=(CursorLocationListener)clListeners.elementAt(i);
          cl.cursorLocationChanged(new CursorLocationEvent(this, r));
        }
      }
    }
    cursorLoc=r;

    if (dbg){
      System.out.println("absleft="+absleft+" in_offset="+in_offset+" ofx="+ofx);
      System.out.println("drawing cursor at"+(absleft+in_offset+ofx)+", "+(abstop + ofy)+", "+(absleft + in_offset + ofx)+", "+(abstop + h + ofy));
    }

    // The blinker's off phase draws light gray; otherwise the color comes from pickGoodColor.
    if (fromBlinker && blink){
      g.setColor(Color.lightGray);
    }else
      g.setColor(pickGoodColor());

    g.drawLine(absleft + in_offset + ofx-1, abstop + ofy, absleft + in_offset + ofx-1, abstop + h + ofy);
    g.drawLine(absleft + in_offset + ofx, abstop + ofy, absleft + in_offset + ofx, abstop + h + ofy);

    // In text mode, short horizontal bars at the top and bottom mark the caret.
    if (box instanceof MText && ((MText)box).isTextMode()){
      g.drawLine(absleft + in_offset + ofx -3, abstop + ofy, absleft + in_offset + ofx +2, abstop + ofy);
      g.drawLine(absleft + in_offset + ofx -3, abstop + ofy - 1, absleft + in_offset + ofx +2, abstop + ofy - 1);
      g.drawLine(absleft + in_offset + ofx -3, abstop + h + ofy, absleft + in_offset + ofx +2, abstop + h + ofy);
      g.drawLine(absleft + in_offset + ofx -3, abstop + h + ofy + 1, absleft + in_offset + ofx +2, abstop + h + ofy + 1);
    }else if ((box.kind == 1 && in_box<box.getDataLength() && in_box>0) ||
      (box.kind == 2 && in_box<box.getDataLength() && in_box>0)){
      g.drawLine(absleft + ofx, abstop + h + ofy, absleft + w + ofx, abstop + h + ofy);
      g.drawLine(absleft + ofx, abstop + h + ofy + 1, absleft + w + ofx, abstop + h + ofy + 1);
    }

    // The parent outline is drawn in XOR mode against light gray, and only in non-blinker paints.
    if (parent != null && parent.getSyntaxInfo() == null && fromBlinker==false) {
      g.setXORMode(Color.lightGray);
      g.setColor(Color.white);
      if (dbg){
        System.out.println("\n***********************");
        System.out.println("drawing outline for "+box);
        System.out.println("Its parent is "+parent);
        System.out.println("Its EEquation is "+eq);
      }

      int left=parent.absleft+ofx;
      int top=parent.abstop+ofy;

      int shift=0;
      //shift it over to account for the increased linespace on the first line
      //only shift if we have more than one line (multiline)
      boolean multiLine=false;
      // The parent counts as multiline when some break falls inside its horizontal extent.
      for (int i=0; i<eq.breaks.size(); i++){
        int wi=Math.abs(((Integer)eq.breaks.elementAt(i)).intValue());
        if (parent.absleft<wi && (parent.absleft+parent.getWidth()>=wi)){
          multiLine=true;
          break;
        }
      }
      // On a later line of a multiline parent, the shift widens the rectangle left to x = -1, the
      // canvas edge.
      if (firstLine==false && multiLine==true && left>0) shift=left+1;

      // A parent running past the current line's break is cut at that break, and a vertical line
      // closes the cut side.
      if ((parent.absleft+parent.getWidth()) > trailing_break){
        int ww=trailing_break-parent.absleft;
        g.drawRect(left - shift, top, ww + shift, parent.getHeight());
        g.drawLine(left + ww, top, left + ww, top + parent.getHeight());
      }else{
        g.drawRect(left - shift, top, parent.getWidth() + shift, parent.getHeight());
      }
    }
  }

  /**
   * Unfocused gives dark gray and unknown colors give red. Against a reddish color (red above 200,
   * others below 100) the caret is blue, or green if the other color is bluish; otherwise it is
   * red. Example: background (255,0,0) with foreground (0,0,255) gives green.
   */
  private Color pickGoodColor(){
    Color bg=box.getBG();
    Color fg=box.getFG();
    if (focus==false)
      return Color.darkGray;
    else if (bg==null || fg==null)
      return Color.red;
    else{
      int bgr=bg.getRed();
	    int fgr=fg.getRed();
	    int bgg=bg.getGreen();
    	int fgg=fg.getGreen();
	    int bgb=bg.getBlue();
  	  int fgb=fg.getBlue();
    	boolean bgCloseToRed=false;
    	boolean bgCloseToBlue=false;
    	boolean fgCloseToRed=false;
    	boolean fgCloseToBlue=false;
    	if (bgr>200 && bgg<100 && bgb<100)
      	bgCloseToRed=true;
	    if (fgr>200 && fgg<100 && fgb<100)
  	  	fgCloseToRed=true;
    	if (bgb>200 && bgr<100 && bgg<100)
      	bgCloseToBlue=true;
    	if (fgb>200 && fgr<100 && fgg<100)
      	fgCloseToBlue=true;
    	if (bgCloseToRed){
      	if (fgCloseToBlue)
        	return Color.green;
	    	return Color.blue;
  	  }else if (fgCloseToRed){
    	  if (bgCloseToBlue)
	        return Color.green;
  	    return Color.blue;
    	}else
      	return Color.red;
    }
  }

  public void lostFocus(){
    focus=false;
  }

  public void gotFocus(){
    focus=true;
  }

  public String toString(){
    // Builds an empty element: the opening from makeHead followed by a closing tag from makeTag.
    return box.makeHead()+"</"+box.makeTag() + ">";
  }

  //-------------------------------------

  private boolean isValidInsertionPoint(Box b){
    // Uses instanceof, so subclasses of MRow or MTd also count, unlike the exact class-name checks
    // used elsewhere.
    if (b.getParent() instanceof MRow || b.getParent() instanceof MTd)
      return true;
    else
      return false;
  }

  private void checkTextMode(){
    // Without eq nothing happens. A Template switches eq to mode 2 and becomes the current
    // template; any other box sets mode 1.
    if (eq!=null){
      if (box instanceof Template){
        eq.setTextMode(2);
        eq.setCurrentTemplate((Template)box);
      }else
        eq.setTextMode(1);
      // MText text mode turns off at index 0 of nonempty text and on strictly inside it or after a
      // single character; at the end of longer text it is left unchanged.
      if (box instanceof MText){
        if (in_box==0 && box.getDataLength()>0)
          ((MText)box).setTextMode(false);
        else if (in_box<box.getDataLength() ||
                  (box.getDataLength()==1 && in_box==1))
          ((MText)box).setTextMode(true);
      }
    }
  }

  //-------------------------------------

  private boolean checkPlaceHolder(boolean goingLeft){
    // Adjusts the caret box when it lands on a child of a script, over/under, radical or fraction
    // structure, either by swapping to the neighbor child in the travel direction or by leaving
    // the structure. Returns true only when it called leave, which tells callers not to enter
    // further.
    boolean noEntry=false;
    boolean goingRight= false;
    String parent_name=box.getParent().getClass().getName();
    int newid=box.getBoxID();
    if (parent_name.equals("welmefen.schema.MSup")){
      if (newid==1){
        if (dbg) System.out.println("doing msup correction ");
        if (goingLeft) newid--;
        else newid++;
      }
    }else if (parent_name.equals("welmefen.schema.MOver")){
      if (dbg) System.out.println("doing mover correction ");
      // For MOver, moving right from child 1 or 2 leaves; moving left leaves from child 1 and maps
      // child 2 to child 0.
      if (newid>=1 && goingLeft==false){
        leave(goingRight);
        return true;
      }else if (goingLeft){
        if (newid==1){
          leave(goingLeft);
          return true;
        }else if (newid==2)
          newid=0;
      }
    }else if (parent_name.equals("welmefen.schema.MSub")){
      if (newid==2){
        if (dbg) System.out.println("doing msub correction");
        if (goingLeft==false){
          leave(goingLeft);
          return true;
        }else
          newid--;
      }
    }else if (parent_name.equals("welmefen.schema.MUnder") ){
      if (dbg) System.out.println("doing munder correction new"+
        "id="+newid);
      if (newid>=1 && goingLeft==false){
        if (dbg) System.out.println("leaving...");
        leave(goingRight);
        return true;
      }else if (goingLeft==true && newid==2)
        newid=0;
    }else if (parent_name.equals("welmefen.schema.MSubsup") ){
      if (dbg) System.out.println("doing MSubsup superscript correction");
      // For MSubsup, child 1 is replaced by child 0 when going left or child 2 when going right,
      // and moving right from child 2 leaves.
      if (box.getBoxID()==1){
        if (goingLeft) newid-=1;
        else newid++;
      }else if (box.getBoxID()==2 && goingLeft==false){
        leave(goingLeft);
        return true;
      }
    }else if (parent_name.equals("welmefen.schema.MUnderover")) {
      if (dbg) System.out.println("doing Underover correction ");
      if (box.getBoxID() >= 1 && goingLeft) {
        newid = 0;
      } else if (box.getBoxID() >= 1 && goingLeft == false) {
        leave(goingLeft);
        return true;
      }
    }else if (parent_name.equals("welmefen.schema.MSqrt")){
      if (dbg) System.out.println("doing msqrt correction ");
      if (box.getBoxID()==1){
        if (goingLeft==false){
          leave(goingLeft);
          return true;
        }else
          newid--;
      }
    }else if (parent_name.equals("welmefen.schema.MRoot")){
      if (dbg) System.out.println("doing mroot correction ");
      if (goingLeft){
        if (box.getBoxID()==1){
          newid=0;
        }
      }else{
        if (box.getBoxID()==1 && goingLeft==false){
          leave(false);
          return true;
        }
      }
    }else if (box.getParent() instanceof MFrac){
      // now correct for problems with MFrac
      // if we are on the Denominator and left, and transition to Numerator
      // If we are on the Numerator and right, transition to Denominator
      if (dbg) System.out.println("doing mfrac correction ");
      MFrac parent=(MFrac)box.getParent();
      // Going left onto the denominator of a non-bevelled fraction switches to the numerator;
      // going right onto it leaves the fraction.
      if (box.getBoxID()==1 && goingLeft && !parent.isBevelled()){
        newid--;
      }else if (box.getBoxID()==1 && goingLeft==false){
        leave(false);
        return true;
      }
    }

    // Only a changed index triggers setBox, which also moves the caret to the end of the new box.
    if (newid!=box.getBoxID())
      setBox(box.getParent().getChild(newid));

    return noEntry;
  }

  //-------------------------------------

  public synchronized void destroy(){
    // Listeners are cleared and the list dropped; paint checks for a null list, so it skips
    // notification afterwards.
    if (clListeners!=null && !clListeners.isEmpty()) clListeners.removeAllElements();
    clListeners=null;
    attributeList=null;
    attributeMap=null;
    children=null;
  }

  public boolean isAtEnd(){
    // find the last Box in the equation
    Box temp=eq.root.getChild(0);
    // Uses the same descent as moveEquationEnd; the caret is at the end only when it sits past the
    // start of that last box.
    while (!temp.getClass().getName().equals("welmefen.schema.MRow"))
      temp=temp.getChild(0);
    if (temp.getNumChildren()>0)
      temp=temp.getChild(temp.getNumChildren()-1);
    if (box==temp && at_begin==false)
      return true;
    return false;
  }

  public boolean isAtHome(){
    // Unlike moveEquationHome, this checks only the first child of the root's first child, and any
    // box directly under the root also counts as home.
    Box temp=eq.root.getChild(0);
    if (temp.getNumChildren()>0)
      temp=temp.getChild(0);
    if ((box==temp && at_begin==true) || box.getParent()==eq.root)
      return true;
    return false;
  }

  public Vector findNewline(){
    // Returns null when there are no breaks; otherwise lists newline boxes in depth-first
    // pre-order, which matches the order of eq.breaks used elsewhere.
    if (eq.breaks.size()==0) return null;
    Vector newlines=new Vector();
    addNewlineRecursive(eq.root, newlines);
    return newlines;
  }

  public void setNewlineIndex(int i){
    // Expects a valid index into that list, since elementAt is called directly.
    Vector newlines=findNewline();
    setBox((Box)newlines.elementAt(i));
  }

  public int getLinebreakTweak(int i){
    // Gives the lspace of the MO following the i-th newline, or 0 for an out-of-range index or a
    // non-MO successor.
    Vector newline=new Vector();
    addNewlineRecursive(eq.root, newline);
    if (i<0 || i>newline.size()-1) return 0;
    Box next=(Box)((Box)newline.elementAt(i)).getNextSibling();
    if (next!=null && next instanceof MO)
      return ((MO)next).getLSpace();
    else
      return 0;
  }

  private void addNewlineRecursive(Box b, Vector v){
    // Visits b before its children, so newlines come out in document order.
    if (isNewline(b))
      v.addElement(b);
    for (int i=0; i<b.getNumChildren(); i++){
      addNewlineRecursive(b.getChild(i), v);
    }
  }

  private boolean isNewline(Box b){
    // A newline is an MText whose data is "&NewLine;" or an MSpace whose attribute under this key
    // equals "newline" or "indentingnewline".
    if (b==null) return false;
    if (b instanceof MText && ((MText)b).adata.equals("&NewLine;") )
      return true;
    else if (b instanceof MSpace && b.getAttributeByKey((short)73)!=null && (b.getAttributeByKey((short)73).equals("newline") || b.getAttributeByKey((short)73).equals("indentingnewline")) )
      return true;
    else
      return false;
  }

  public synchronized void repaint(boolean isBlinking){
    // Only a focused caret blinks; painting with fromBlinker true skips the XOR outline, so only
    // the caret changes each tick.
    if (focus){
      this.blink=isBlinking;
      paint(eq.getGraphics(), true);
    }
  }

  public boolean isCursorFocused(){
    return focus;
  }

}
