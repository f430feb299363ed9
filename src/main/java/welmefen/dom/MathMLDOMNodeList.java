package welmefen.dom;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MathMLDOMNodeList implements NodeList
{
	private Vector nodelist = new Vector();
	/**
	 * Kept equal to the size only through addNode. getLength reads the vector itself.
	 */
	public int length;

	public MathMLDOMNodeList()
	{
	}

	public int getLength()
	{
	  return nodelist.size();
	}

	public Node item( int index )
	{
	  // An index at or beyond the size gives null; a negative index throws from Vector.
	  if ( index >= nodelist.size() )
	    return null;
	  return (Node) nodelist.elementAt( index );
	}

	public void addNode( Node node )
	{
	  this.nodelist.addElement( node );
	  this.length = nodelist.size();
	}
}
