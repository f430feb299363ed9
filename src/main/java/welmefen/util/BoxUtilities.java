package welmefen.util;

import java.awt.Toolkit;

import welmefen.editor.Template;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MPadded;
import welmefen.schema.MPhantom;
import welmefen.schema.MScripts;
import welmefen.schema.MSpace;
import welmefen.schema.MStyle;
import welmefen.schema.MText;

/**
 * Static helper routines for working with box trees.
 */
public class BoxUtilities 
  {
    /**
     * Attributes which are specified in MathML in typographic points (72 per inch)
     * get converted to this app's DPI units for internal use.
     */
    public static int screenToInternalDPI(int screensize)
      {
	// Rounds to nearest. At 96 dpi, 12 points gives 96*12/72 + 0.5 = 16.5, which becomes 16.
	int res = 0;
	Toolkit tk = Toolkit.getDefaultToolkit();
	res = tk.getScreenResolution();
	return (int)(res*screensize/72.0 + 0.5);
      }

    /**
     * Inverse of screenToInternalDPI
     */
    public static int internalToScreenDPI(int internalsize)
      {
	int res = 0;
	Toolkit tk = Toolkit.getDefaultToolkit();
	res = tk.getScreenResolution();
	// A reported resolution of 0 is treated as 72 so the division cannot fail. Example at 96 dpi:
	// 16 becomes 16*72/96 + 0.5 = 12.5, which becomes 12.
	if(res == 0) res = 72;
	return (int)((double)internalsize*72.0/(double)res + 0.5);
      } 
    
    /** isTopLevelEmbellishedOp combines several checks to see if this box
     * is an embellished operator in its top-level embellished character.
     * That is, if it's an embellished operator, and its parent is NOT an embellished operator.
     * For a box without a parent this returns true.
     * @param b Box The box whose parent is being checked for the embellished op property.
     */
    public static boolean isTopLevelEmbellishedOp(Box b)
      {
	Box parent = b.getParent();
	if(parent == null) return true;
	
	boolean toplevel = false;

	// When the parent is itself embellished, b is top level only if it is not the parent's first
	// child (for parents other than mstyle, mpadded, mphantom and maction), or if it is not the
	// active child of an maction parent. Under mstyle, mpadded or mphantom it is never top level.
	if(! parent.isEmbellishedOp()) toplevel = true;
	else
	  {
	    if(!(parent instanceof MStyle || parent instanceof MPadded || 
		 parent instanceof MPhantom || parent instanceof MAction) && b.box_id != 0) toplevel = true;
	    else if(parent instanceof MAction)
	      if(((MAction)parent).active_toggle != b.box_id) toplevel = true;
	  }
	return toplevel;
      }

    /** getCoreOperator returns the core operator of the embellished operator.
     * It descends while checkBase holds: into the active child of an maction,
     * into the first embellished child of an mstyle, mphantom or mpadded,
     * and into the first child (the base) of any other box.
     */
    public static Box getCoreOperator(Box embellishedOp)
      {
	Box core = embellishedOp;
	
	// Stops at the first box for which checkBase fails, so a box that fails it on entry is
	// returned unchanged.
	while(checkBase(core))
	  {
	    if(core instanceof MStyle || core instanceof MPadded || 
	       core instanceof MPhantom || core instanceof MAction)
	      {
		if(core instanceof MAction)
		  core = core.getChild(((MAction)core).active_toggle);
		else
		  {
		    // Picks the first embellished child. If none is found, i ends equal to the child
		    // count.
		    int i = 0;
		    while(i < core.getNumChildren())
		      {
			if(core.getChild(i).isEmbellishedOp()) 
			  break;
			i++;
		      }
		    core = core.getChild(i);
		  }
	      }
	    else
	      {
		core = core.getChild(0);
	      }
	  }
	return core;
      }

    /** checkBase tells whether a box is a scripted element, a fraction,
     * or an mstyle, mphantom, mpadded or maction wrapping an embellished operator.
     */
    public static boolean checkBase(Box b) { return checkBase(b, false); }
    /**
     * With preLayout true, an mstyle, mpadded or mphantom qualifies by having exactly one child
     * instead of by isEmbellishedOp. An maction defers to its active child. Null gives false.
     */
    public static boolean checkBase(Box b, boolean preLayout)
      {	
	if (b == null) return false;
	if(b instanceof MScripts ||	b instanceof MMultiscripts || b instanceof MFrac)
	  return true;
      
	if(b instanceof MAction)
	  {
	    Box action_child = b.getChild(((MAction)b).active_toggle);
	    return checkBase(action_child, preLayout);
	  }
        else if(b instanceof MStyle || b instanceof MPadded || b instanceof MPhantom)
	  {
	    if (preLayout)
	      return b.getNumChildren() == 1;
	    else
	      return b.isEmbellishedOp();
	  }
      
	return false;
      }

    /**
     * This is the child-side mirror of checkBase. b qualifies as the base (box ID 0) of a script
     * or fraction parent, as the active child of an maction, or as a child of a wrapper that
     * passes the same preLayout test.
     */
    public static boolean parentCheck(Box b, boolean preLayout)
      {
	if (b == null) return false;
	if(b.getParent() instanceof MScripts || b.getParent() instanceof MMultiscripts ||
	   b.getParent() instanceof MFrac) 
	  {
	    if(b.getBoxID() == 0) return true; else return false;
	  }
      
	if(b.getParent() instanceof MAction)
	  {
	    if(b.box_id == ((MAction)b.getParent()).active_toggle) return true;
	    return false;
	  }
	else if(b.getParent() instanceof MStyle || b.getParent() instanceof MPadded || 
		b.getParent() instanceof MPhantom)
	  {
	    if (preLayout)
	      return b.getParent().getNumChildren() == 1;
	    else
	      return b.getParent().isEmbellishedOp();
	  }      
	return false;
      }
    /**
     * returns a boolean[] with two elements:
     * <ul>
     * <LI>resolve[0] : true if the row is a sequence of space-like elements
     * <LI>resolve[1] : true if all children but one are space-like and exactly one is an embellished operator
     * </ul>
     */
    public static boolean [] resolveRowProperties(Box b)
      {
	// A child can count as both space-like and embellished. An empty row sets resolve[0], since 0
	// == 0. With 3 children, 2 space-like and 1 embellished, resolve[1] is set.
	int num_children = b.getNumChildren();
	int num_spacelike = 0;
	int num_embellished = 0;
	boolean [] ret = new boolean[2];
	ret[0] = false; ret[1] = false;
      
	for(int i = 0; i < num_children; i++)
	  {
	    Box child = b.getChild(i);
	    if(child.isSpaceLike()) num_spacelike++;
	    if(child.isEmbellishedOp()) num_embellished++;
	  }
      
	if(num_spacelike == num_children)
	  {
	    ret[0] = true;
	  }
	if(num_spacelike == (num_children-1) && num_embellished == 1)
	  {
	    ret[1] = true;
	  }
	return ret;
      }

    /**
     * Walks the source and target trees in step by child index and returns the target box at the
     * position bpointer holds in the source. Returns null if bpointer is not under stree.
     */
    public static Box findPeerInTree(Box stree, Box ttree, Box bpointer)
      { 
	Box stmp, ttmp, tmp = null;
	if(bpointer == stree) return ttree;
	for(int i = 0; i < stree.getNumChildren(); i++)
	  {
	    stmp = stree.getChild(i);
	    // A missing target branch turns into null, so the source subtree is still searched. A
	    // match found there yields null and the search goes on.
	    try
	      { ttmp = ttree.getChild(i); }
	    catch(NullPointerException npe)
	      { ttmp = null; }
	    tmp = findPeerInTree(stmp, ttmp, bpointer);
	    if(tmp != null) return tmp;
	  }
	return tmp;
      }
    
    /**
     * checks whether a branch contains a certain child box: returns true if so, false otherwise.
     */
    public static boolean hasChildInTree(Box rootnode, Box child)
      {
	if(rootnode == child)
	  {       
	    return true;
	  }
	boolean found = false; 
	if(rootnode.getNumChildren() > 0)
	  {
	    for(int i = 0; i < rootnode.getNumChildren(); i++)
	      {
		found = hasChildInTree(rootnode.getChild(i), child);
		if(found) return true;
	      }
	  }
	return false;
      }


    public static char getLinebreakChar(Box b)
      {
	char lbchar = (char)0;
	if(b instanceof MSpace)
	  {
	    // linebreak attribute
	    String tmp = b.getAttributeByKey((short)73);
	    if(tmp != null && tmp.length() > 0)
	      {
		if(tmp.equals("newline"))
		  {
		    lbchar = '\uf385';
		  }
		else if(tmp.equals("indentingnewline"))
		  {
		    lbchar = '\uf386';
		  }
		else if(tmp.equals("nobreak"))
		  {
		    lbchar = '\ufeff';
		  }
		else if(tmp.equals("goodbreak"))
		  {
		    lbchar = '\uf388';
		  }
		else if(tmp.equals("badbreak"))
		  {
		    lbchar = '\uf389';
		  }
	      }
	  }
	else if(b instanceof MI || b instanceof MText)
	  {
	    // For mi and mtext, the first character of the content is returned, or 0 when the content
	    // is empty.
	    lbchar = ((b.udata.length() > 0) ? b.udata.charAt(0) : (char)0);
	  }
	
	return lbchar;
      }

    public static boolean isForcedLinebreak(Box b)
      {
	// Only newline and indentingnewline force a break; the other linebreak values return false.
	char lbchar = getLinebreakChar(b);
	// newline or indentingnewline
	if(lbchar == '\uf385' || lbchar == '\uf386')
	  return true;
	else
	  return false;
      }

    /**
     * Clears cpeer on every box in the subtree, depth first.
     */
    public static void resetContentPeers(Box b)
      {
	b.cpeer = null;
	for(int i = 0; i < b.getNumChildren(); i++)
	  resetContentPeers(b.getChild(i));
      }

    public static boolean hasTemplate(Box b)
      {
	if(b instanceof Template) return true;
	boolean bb = false;
	for(int i = 0; i < b.getNumChildren(); i++)
	  {
	    bb = hasTemplate(b.getChild(i));
	    if(bb) break;
	  }
	return bb;
      }

    public static void highlightChildren(Box b)
      {
	Box tmp = null;
	// Walks display children rather than logical children, so only what is drawn is put in reverse
	// video.
	for(int i = 0; i < b.getNumDisplayChildren(); i++)
	  {
	    tmp = b.getDisplayChild(i);
	    tmp.setReverseVideo(true);
	    highlightChildren(tmp);
	  }
      }    
  }
