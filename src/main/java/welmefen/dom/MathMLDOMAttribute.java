/*
 * Presents one attribute of a MathML element as a DOM Attr node with no parent, siblings or
 * children. The node keeps its own copy of the value. setValue, setNodeValue and setTextContent
 * all go through setValue, which also passes the new value to the owning element's setAttribute,
 * while setValueOnly leaves the element untouched. Namespace, prefix, user data and child
 * operations answer with null, false or an empty list.
 */
package welmefen.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

/**
 * An attribute of a MathML element as a DOM node. Its value lives in the owning Box's attribute
 * list: setValue writes it there, setValueOnly changes this node alone.
 */
public class MathMLDOMAttribute implements Attr
{
  private String name;
  private String value;
  private Element ownerElement;
  private Document ownerDocument;

  /**
   * The owner document is taken from the element, so with a null owner the node has neither
   * element nor document until the setters are called.
   */
  public MathMLDOMAttribute( Element owner, String name, String value )
  {
    this.name = name;
    this.value = value;
    ownerElement = owner;
    if ( owner != null )
      ownerDocument = owner.getOwnerDocument();
  }

  /**
   * Starts with an empty value and no owning element; setOwnerElement can attach one later.
   */
  public MathMLDOMAttribute( Document doc, String name )
  {
    this.name = name;
    this.value = "";
    ownerDocument = doc;
  }

  public void setOwnerDocument( Document doc )
  {
    ownerDocument = doc;
  }

  public void setOwnerElement( Element elem )
  {
    ownerElement = elem;
  }

  /**
   * Changes only this node's copy; unlike setValue it never calls the owning element's
   * setAttribute.
   */
  public void setValueOnly( String value )
  {
    this.value = value;
  }

  public String getName() { return name; }

  public boolean getSpecified() { return true; }

  public String getValue() { return value; }

  /**
   * The node's copy changes even when there is no owner element; with one, the element receives
   * the same name and value so the two stay in step.
   */
  public void setValue( String value ) throws DOMException
  {
    this.value = value;
    if ( ownerElement != null )
      ownerElement.setAttribute( name, value );
  }

  public Element getOwnerElement() { return ownerElement; }

  public TypeInfo getSchemaTypeInfo() { return null; }

  public boolean isId() { return false; }

  public String getNodeName() { return name; }

  public String getNodeValue() throws DOMException { return value; }

  public void setNodeValue( String nodeValue ) throws DOMException { setValue( nodeValue ); }

  public short getNodeType() { return Node.ATTRIBUTE_NODE; }

  public Node getParentNode() { return null; }

  /**
   * A fresh empty list on each call, so the child count is zero.
   */
  public NodeList getChildNodes() { return new MathMLDOMNodeList(); }

  public Node getFirstChild() { return null; }

  public Node getLastChild() { return null; }

  public Node getPreviousSibling() { return null; }

  public Node getNextSibling() { return null; }

  public NamedNodeMap getAttributes() { return null; }

  public Document getOwnerDocument() { return ownerDocument; }

  // attributes hold no child nodes; these are not supported
  public Node insertBefore( Node newChild, Node refChild ) throws DOMException { return null; }

  public Node replaceChild( Node newChild, Node oldChild ) throws DOMException { return null; }

  public Node removeChild( Node oldChild ) throws DOMException { return null; }

  public Node appendChild( Node newChild ) throws DOMException { return null; }

  public boolean hasChildNodes() { return false; }

  /** The copy belongs to the same document and to no element. */
  public Node cloneNode( boolean deep )
  {
    // The deep flag makes no difference, as the node has no children; only name, value and
    // document carry over to the copy.
    MathMLDOMAttribute att = new MathMLDOMAttribute( ownerDocument, name );
    att.value = value;
    return att;
  }

  public void normalize() { }

  public boolean isSupported( String feature, String version ) { return false; }

  public String getNamespaceURI() { return null; }

  public String getPrefix() { return null; }

  public void setPrefix( String prefix ) throws DOMException { }

  public String getLocalName() { return name; }

  public boolean hasAttributes() { return false; }

  public String getBaseURI() { return null; }

  public short compareDocumentPosition( Node other ) throws DOMException { return 0; }

  public String getTextContent() throws DOMException { return value; }

  public void setTextContent( String textContent ) throws DOMException { setValue( textContent ); }

  /**
   * Compares by identity, so two attribute nodes with the same name and value are not the same
   * node.
   */
  public boolean isSameNode( Node other ) { return this == other; }

  public String lookupPrefix( String namespaceURI ) { return null; }

  public boolean isDefaultNamespace( String namespaceURI ) { return false; }

  public String lookupNamespaceURI( String prefix ) { return null; }

  public boolean isEqualNode( Node arg ) { return false; }

  public Object getFeature( String feature, String version ) { return null; }

  public Object setUserData( String key, Object data, UserDataHandler handler ) { return null; }

  public Object getUserData( String key ) { return null; }
}
