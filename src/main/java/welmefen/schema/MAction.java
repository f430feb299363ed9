package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.app.PEquation;
import welmefen.constants.ActionConstants;
import welmefen.constants.AttributeConstants;
import welmefen.util.AttributeLinkList;

/** This class is for the maction element */

public class MAction extends MRow implements ActionConstants, AttributeConstants {

  public String active_text="";
  public int type=ACTION_UNINITIALISED;
  public int active_toggle=0;
  private int num_toggle=0;
  private boolean toggleError=false;
  private boolean editMode=false;
  AttributeLinkList localList;

  public MAction(Box b) {
    super(b);
    localList = new AttributeLinkList();
  }

  public MAction () {
    super();
    localList = new AttributeLinkList();
  }

   public MAction(Equation view) {
	super(view);
    localList = new AttributeLinkList();
  }
   
  public void init() {
	// Maps actiontype to internal codes: link 0, statusline 1, toggle 2, fghilight 4, bghilight 5,
	// highlight or mouseover 6. Any other value leaves type at -1, so size() calls init again on
	// every layout.
	String t = getAttributeByKey((short) 46); // actiontype
	if (t.equals("link"))
		type = ACTION_LINK;
	else if (t.equals("statusline"))
		type = ACTION_STATUSLINE;
	else if (t.equals("highlight") || t.equals("mouseover"))
		type = ACTION_HIGHLIGHT;
	else if (t.equals("toggle"))
		type = ACTION_TOGGLE;
	else if (t.equals("fghilight"))
		type = ACTION_FGHILIGHT;
	else if (t.equals("bghilight"))
		type = ACTION_BGHILIGHT;
	// active_text is taken from key 70 only if nothing has set it yet.
	if (active_text.equals(""))
		active_text = getAttributeByKey((short) 70);
	if (type == ACTION_TOGGLE)
		try {
			// selection is 1-based and active_toggle is 0-based, so "3" gives 2. If parsing fails,
			// active_toggle keeps its earlier value.
			active_toggle = Integer.parseInt(getAttributeByKey((short) 63))-1; // selection
		} catch (NumberFormatException e) {
			System.out.println("You can only specify positive integer for the selection attribute on <maction>");
		}
  }

  public void setEditMode(boolean m)  {
    editMode = m;
    // Leaving edit mode removes key 80 from the first two children, undoing the gray that size()
    // sets there.
    if(editMode == false){
      Box c = getChild(0);
      if(c!=null){
	c.attributeEnvironment.removeAttribute((short) 80);
      }
      c = getChild(1);
      if(c!=null){
	c.attributeEnvironment.removeAttribute((short) 80);
      }
    }
    
  }

  public boolean getEditMode()  {
    return editMode;
  }

  /** Sets attribute in attributeEnvironment;
	repaints equation
  */
  public void pushAttribute(short key, String value)  {
    attributeEnvironment.setAttribute(key, value);
    ((PEquation)my_view).redraw();
    my_view.getHandler().getComponent().repaint();
    
  }

  /** Restores attribute to original value by removing it from attributeEnvironment */
  public void popAttribute(short key)  {
	attributeEnvironment.removeAttribute(key);
	((PEquation)my_view).redraw();
	my_view.getHandler().getComponent().repaint();
       
  }

  public void toggle() {
	if (toggleError) return;
	num_toggle = getNumChildren();
        // Wraps around: with 3 children, index 2 goes to 0. The selection attribute is written
        // back 1-based. The toggleError flag, set by size() when there are no children, returns
        // before this modulo.
        active_toggle = (active_toggle+1) % num_toggle;
	setAttributeByKey((short) 63, ""+(active_toggle+1));
	
	// The first child shows key 70 as its text and every other child shows key 71.
	if (active_toggle==0)
		active_text = getAttributeByKey((short) 70);
	else
		active_text = getAttributeByKey((short) 71);
	// Marks the view so the layout is redone with the new active child.
	my_view.setTainted(true);
  }

  public void size() {
	fgcolor = resolveColor((short) 4);
	bgcolor = resolveColor((short) 17);
        int xh;
	if (type == ACTION_UNINITIALISED) init();
	if (type == ACTION_STATUSLINE) {
		if (getNumChildren()==2) {
			Box child = getChild(1);
			if (child instanceof MText)
				attributeEnvironment.setAttribute((short) 70, child.adata);
		}
	}
	else if (type == ACTION_TOGGLE) {
		num_toggle = getNumChildren();
		if (num_toggle == 0) {
			System.out.println("The toggle <maction> must have at least one child");
			toggleError = true;
		}
		else if (active_toggle+1 > num_toggle) active_toggle = num_toggle-1;
	}
    //=====================================================================
    // Three main cases: 1. default: one-child case, once child should be selected 
    //                   2. my_view is running wizard: all children are laid out so
    //                                                 to get maximum ascent, descent...
    //                   3. editMode is on and this maction is a toggle: instead of 
    //                                                one child; both are laid out according
    //                                                                to the finger metaphor
    //=====================================================================
    if( editMode && (type == ACTION_TOGGLE) ){
      //--------------------------------------------------------------------
      // active_toggle is index to currently selected child
      // if it is 0 then paint the toggle marker on the first item else
      // on the second item
      //--------------------------------------------------------------------
      if(active_toggle == 0){
	Box child = getChild(0); // get first child
	//---------------------------------------------------------------------
	// remove color info from previous paint
	//---------------------------------------------------------------------
	child.attributeEnvironment.removeAttribute((short) 80);

	child = getChild(1); // get second child
	//---------------------------------------------------------------------
	// put gray so that we can see toggle marker against it
	//---------------------------------------------------------------------
	child.attributeEnvironment.setAttribute((short) 80,"gray");
      }else{
	Box child  = getChild(1); // get second child
	// get rid of color
	child.attributeEnvironment.removeAttribute((short) 80);
	child  = getChild(0); // get first child
	// put gray color
	child.attributeEnvironment.setAttribute((short) 80, "gray");
      }
      //---------------------------------------------------------------------
      // in edit mode we present two children under each other
      // this will put a toggle marker by one of them
      //---------------------------------------------------------------------
      xh = my_view.standardPointsize(depth) / 2;
      Box child;

      
      child = getChild(0); // get first child
      child.depth = depth;
      child.layout();         // size
      height = child.getHeight();
      int w1 = child.getWidth();

      child = getChild(1);
      child.depth = depth; 
      child.layout();  // size
      height += child.getHeight() + xh;
      int w2 = child.getWidth();
      width = (w1 > w2)? w1: w2;
      width += xh; // give some cushion for drawing toggle marker
      ascent = height/2 + xh/2;
      descent= height - ascent;
    }else if(my_view.wizardIsRunning && (type == ACTION_TOGGLE)){
      // in wizard mode layout all elements so we can get the
      // maximum ascent etc.
      //-------------------------------------------------------------------
      int max_Ascent=0;
      int max_Descent=0;
      int max_Width=0;
      //--------------------
      Box child;
      for (int i=0;i < num_toggle; i++) {
	child = getChild(i);
	child.depth = depth; 
	child.layout();
	if (child.getAscent()>max_Ascent) {
	  max_Ascent = child.getAscent();
	}
	if (child.getDescent()>max_Descent) {
	  max_Descent = child.getDescent();
	}
	if (child.getWidth()>max_Width) {
	  max_Width = child.getWidth();
	}
      }
      width = max_Width;
      ascent = max_Ascent;
      descent = max_Descent;
      // Height is the largest ascent plus the largest descent, which may come from different
      // children, so every toggle state fits the same space.
      height = max_Ascent + max_Descent;
    }else{ // do it normally
      // it is not toggle or not editmode or not wizardIsIRunning
      //-------------------------------------------------------------------
      Box child = getChild(active_toggle);
      child.depth = depth; 
      child.layout();         // size
      ascent = child.getAscent();
      descent= child.getDescent();
      width = child.getWidth();
      height = ascent + descent;
      is_spacelike = child.is_spacelike;
    }
  }

  public void position() {
	if (toggleError) return;

	int xh = my_view.standardPointsize(depth) / 2;

	if(editMode && (type == ACTION_TOGGLE) ){
	  Box tmp;
	  tmp = getChild(0); // get first child
	  // Both children are indented by xh to clear the marker, and the second child is aligned to
	  // the bottom.
	  tmp.setLeft(xh);
	  tmp.setTop(0);

	  tmp = getChild(1); // get second child
	  tmp.setLeft(xh);
	  tmp.setTop(height - tmp.getHeight());
	}else{
	  Box tmp = getChild(active_toggle);
	  tmp.setLeft(0);
	  // Aligns the child's baseline with this box's baseline.
	  tmp.setTop(ascent - tmp.getAscent());
	}
  }

  public void paint(Graphics g, int baseleft, int basetop) {
    if (toggleError) return;
    paintBackground(g, baseleft, basetop);
    if( editMode && (type == ACTION_TOGGLE) ){
      getChild(0).paint(g, baseleft + left, basetop + top);
      getChild(1).paint(g, baseleft + left, basetop + top);
      // xh3 is one sixth of the point size (12 gives 2). The marker is a brace-like polyline
      // spanning the full height, with its point at mid-height on the left.
      int xh3 = my_view.standardPointsize(depth) / 6;
      int bl = baseleft + left;
      int bt = basetop + top;
      int newCoords[] = convertCoords(bl,bt);
      bl = newCoords[0];
      bt = newCoords[1];
      //---------------------------------------------------------------------
      // draw a toggle marker on left side
      //---------------------------------------------------------------------
      if(isReverseVideo())
	g.setColor(bgcolor);
      else
	g.setColor(fgcolor);
      g.drawLine(bl + xh3, bt + xh3, bl + 2*xh3, bt);
      g.drawLine(bl + xh3, bt + xh3, bl+xh3, bt + height/2-xh3);
      g.drawLine(bl, bt + height/2, bl+xh3, bt + height/2-xh3);
      g.drawLine(bl, bt + height/2, bl+xh3,bt + height/2+xh3);
      g.drawLine(bl+xh3,bt + height/2+xh3, bl+xh3,bt + height-xh3);
      g.drawLine(bl+xh3,bt + height-xh3, bl+2*xh3, bt + height);
      //---------------------------------------------------------------------

    }else{
      getChild(active_toggle).paint(g, baseleft + left, basetop + top);

    }
    absleft = baseleft + left;
    abstop = basetop + top;
  }
  
  /**
   * Scans the breaks from last to first and stops at the first break whose absolute value is at
   * most x. x is shifted left by that break and y moves down (i+1) root heights plus 5 each. With
   * breaks 200 and 400 and x=450, the result is x=50 and y plus 2*(H+5).
   */
  private int[] convertCoords(int x, int y){
    
    int rightEdge;
    for(int i=my_view.breaks.size()-1;i>=0;--i){
      rightEdge = Math.abs( ((Integer)my_view.breaks.elementAt(i)).intValue());
      if(x>=rightEdge){
	x = x - rightEdge;
	y = y + ((i+1)* ( my_view.root.getHeight() + 5));
	break;
      }
    }

    int returnValue[] = {x,y};
    
    return returnValue;
    
  }
  
  
  protected String getOtherInfo() {
     String info= super.getOtherInfo();
     info += " editmode=" + editMode;
     return info;
  }


  public Box getActiveChild(){
    return getChild(active_toggle);
  }

  public void setStatuslineCue( String cue ){
      if( type != ACTION_STATUSLINE ) return;

      // Writes the cue where size() reads statusline text: into the MText child if there is one,
      // otherwise into key 70.
      if( (getNumChildren() == 2) && (getChild(1) instanceof MText) ){
          getChild(1).setAData( "" );
          getChild(1).setUData( "" );
          getChild(1).addData( cue );
      }
      else {
          setAttributeByKey((short) 70, cue );
      }
      my_view.setTainted(true);
  }

    public boolean isEmbellishedOp(){
        // A toggle in edit or wizard mode lays out more than one child, so the stored
        // embellished_op is returned unchanged. A null active child also leaves it unchanged.
        if((type != ACTION_TOGGLE) || (!editMode && !my_view.wizardIsRunning )){
            Box b=getChild(active_toggle);
            if( b != null ){
                embellished_op = b.isEmbellishedOp();
            }
        }
        return embellished_op;
    }

}
