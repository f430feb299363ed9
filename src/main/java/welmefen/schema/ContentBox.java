package welmefen.schema;

import welmefen.app.Equation;
import welmefen.parser.mathml.MathMLDictionary;
import welmefen.util.OutputHandler;

/** This class implements box containers for content markup elements. */

public class ContentBox extends Box {

   public String name=null;
   public int type=0;
   public int content_type=0;  // kind of content expression held by this ContentBox
   public boolean empty=true;
   
   /** Initializes ContentBox with a new view */
   public ContentBox(Equation view) {
	// Roots a ContentBox directly in a view, with no parent box.
	super(view);
   }

   /** Initializes ContentBox with element type and parent box. */
   public ContentBox(Box b, short tp, int cn_tp) {
	super(b);
	type = (int)tp;
	// The element name is looked up from the type code, so makeTag writes this name instead of
	// math.
	name = MathMLDictionary.getElementName(tp);
	content_type = cn_tp;
   }
   
   /** Initializes ContentBox with element keyword and parent box. */
   public ContentBox(Box b, String name, int cn_tp) {
	super(b);
	// The element name is kept, so makeTag writes this name instead of math.
	this.name = name;
	type = MathMLDictionary.getKeyword(name);
	content_type = cn_tp;
   }

   public ContentBox () {
	super();
   }

   /** Returns a copy of this Box; copies pointers to parent and view, and copies the children */
   public Box getCopy() {

	Box tt=null;
	ContentBox tmp=null;
	try {
	    tmp = (ContentBox)getClass().newInstance();
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	tmp.parent = parent;
	tmp.my_view = my_view;
	tmp.ppeer = ppeer;
	tmp.cpeer = cpeer;
	tmp.setAttributeList(attributeList);
	tmp.udata = udata;
	tmp.adata = adata;

	for (int i=0;i<getNumChildren();i++) {
	    tt = getChild(i).getCopy();
	    tt.setParent(tmp);
	    tmp.addChild(tt);
	}
	
	tmp.type = type;
	tmp.content_type = content_type;
	tmp.name = name;
	tmp.empty = empty;

	return tmp;
   }
   
   
   
    /**
      * returns start-tag of selected boxes as a string
      * @param namespace boolean whether to add namespace attribute
      * @param prefix String to prepend to all element names
      *
      */
    public String makeHead(boolean namespace, String prefix){
      String tag =  "<" + makeTag(prefix);
      // The namespace is declared only on a box with a null name, the math root. Prefix "m" gives
      // xmlns:m, and an empty prefix gives the default namespace.
      if ((name == null) && (namespace == true)){
          if (!("".equals(prefix) ) ){
	      tag += " xmlns:" + prefix + "='http://www.w3.org/1998/Math/MathML'";
	  } else {
	      tag += " xmlns='http://www.w3.org/1998/Math/MathML'";
	  }
      }
      String [][] infos = attributeList.getAttributeInfos();
      for(int i=0; i< attributeList.size(); i++){
         // Attributes with a null or empty value are left out.
         if( (infos[1][i] != null) &&  !(infos[1][i].equals("")) ){
            tag  += " " + infos[0][i]+"='"+infos[1][i]+"'";
         }

      }

      tag += ">";
      return tag;
    }

   /**  prepends prefix to name of element */
   public String makeTag(String prefix){
	// A null prefix counts as empty. A "m" prefix becomes "m:", and "m:" is kept as it is.
	if (prefix == null) prefix="";
	
	if (!("".equals(prefix)) ) {
	    if (prefix.charAt(prefix.length()-1) != ':'){
		prefix += ":";
	    }
	}
	if (name == null) {
	    return prefix + "math";
	} else {
	    return prefix + name;
	}
    }
    
  /**  prints out string representation of ContentBox
	@param indent 	String containing spaces for indenting xml code
	@param ps 	OutputHandler stream
	@param do_selection 	boolean whether to print out entire expression
	@param namespace 	boolean whether to print namespace for top-level math element
	@param prefix 	String to prepend to all element names
	@param doContent 	boolean whether to print out presentation or content markup
	@param unicode	int number representing unicode char to print out
   */
   public void printSelected(String indent, OutputHandler ps, boolean do_selection, boolean namespace, String prefix,
				boolean doContent, int unicode) {

	if (children.size() == 0) {
	    if (empty) {
		String tmp = makeHead(namespace,prefix);
		// Drops the final ">" of the start tag to make it self-closing; this relies on makeHead
		// always ending with ">".
		tmp = tmp.substring(0,tmp.length()-1);
		tmp += "/>";
		ps.println( indent + tmp );
	    } else {
		ps.println(
			indent + makeHead(namespace, prefix) + unicodeData(unicode) + "</" + makeTag(prefix) + ">" );
	    }
	} else {
	    ps.println(indent + makeHead(namespace, prefix));
	    String child_indent = indent + "  ";
	    for (int i=0; i < children.size(); i++) {
		getChild(i).printSelected(child_indent, ps, false, namespace, prefix, doContent, unicode);
	    }
	    ps.println(indent + "</" + makeTag(prefix) + ">");
	}
   }
}
