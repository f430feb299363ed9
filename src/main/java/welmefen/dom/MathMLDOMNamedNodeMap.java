/*
 * Serves a DOM NamedNodeMap view of one element's attributes by delegating each name- and
 * index-based call to the attributeList of the owning element, which must be a Box. A successful
 * setNamedItem or removeNamedItem marks the owner document, cast to Equation, as changed through
 * setTainted(true). The namespace variants return null and leave the list alone.
 */
package welmefen.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import welmefen.app.Equation;
import welmefen.schema.Box;

public class MathMLDOMNamedNodeMap implements NamedNodeMap 
{
  private Document ownerDocument;
  private Element ownerElement;

  public MathMLDOMNamedNodeMap( Element elem )
  {
    // Captured once at construction; setNamedItem later compares a node's owner document against
    // this reference.
    ownerDocument = elem.getOwnerDocument();
    ownerElement = elem;
  }

  public Node getNamedItem( String name ) 
  {
  	return ((Box) ownerElement).attributeList.getAttributeNode( name );
  }

  /**
   * Adopts an unowned MathMLDOMAttribute by filling in a missing owner document or element before
   * the checks. A node bound to another document fails with code 4 (WRONG_DOCUMENT_ERR), and one
   * bound to another element fails with code 10 (INUSE_ATTRIBUTE_ERR). Any node that is not a
   * MathMLDOMAttribute throws ClassCastException at the owner-element cast.
   */
  public Node setNamedItem( Node node ) throws DOMException 
  {
    node.getNodeName();
    String DOMExceptionMessage = null;

    if ( node.getOwnerDocument() == null )
      ((MathMLDOMAttribute) node).setOwnerDocument( ownerDocument );

    if ( ((MathMLDOMAttribute) node).getOwnerElement() == null )
      ((MathMLDOMAttribute) node).setOwnerElement( ownerElement );

    if ( node.getOwnerDocument() != ownerDocument )
    {
      DOMExceptionMessage = "The argument node was created from a different document";
      throw new DOMException( (short) 4, DOMExceptionMessage );
    }
    else if ( ((MathMLDOMAttribute) node).getOwnerElement() != ownerElement )
    {
      DOMExceptionMessage = "The argument is already an attribute of another element. To re-use it, you must explicitly clone it first.";
      throw new DOMException( (short) 10, DOMExceptionMessage );
    }

    ((Equation) ownerDocument).setTainted( true );

  	return ((Box) ownerElement).attributeList.setAttributeNode( node );
  }

  public Node removeNamedItem( String name ) throws DOMException 
  {
  	// Removal is attempted first; NOT_FOUND_ERR is thrown only when the list returns null, so the
  	// document is tainted only when something was really removed.
  	Node returnNode = ((Box) ownerElement).attributeList.removeAttributeNode( name );
    short errCode = DOMException.NOT_FOUND_ERR;
    String DOMExceptionMessage = "There is no item with the specified name.";

    if ( returnNode != null )
    {
      ((Equation) ownerDocument).setTainted( true );
      return returnNode;
    }
    else
      throw new DOMException( errCode, DOMExceptionMessage );
  }

  public Node item( int index ) 
  {
  	return ((Box) ownerElement).attributeList.getAttributeNode( index );
  }

  public int getLength() 
  { 
  	return ((Box) ownerElement).attributeList.size();
  }

  public Node getNamedItemNS( String namespaceURI, String localName ) 
  {
    // namespace methods are not used; just return null
    return (Node) null;
  }

  public Node setNamedItemNS( Node node ) throws DOMException 
  {
    // namespace methods are not used; just return null
    return (Node) null;
  }

  public Node removeNamedItemNS( String namespaceURI, String localName ) throws DOMException 
  {
    // namespace methods are not used; just return null
    return (Node) null;
  }
}
