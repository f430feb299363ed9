/*
 * Keeps an element's attributes as a singly linked list of links, each holding a numeric key, a
 * name, a value and a DOM attribute node that is built only when first asked for. New links always
 * go on the front, so every lookup and removal walks from the most recently added entry and
 * matches either by key or by name. The plain get/set methods work on strings; when a value
 * changes they drop the stored node. The node methods build MathMLDOMAttribute objects for the
 * stored element and keep them on the link. Methods that find or change a link are synchronized on
 * the list, except hasAttribute.
 */
package welmefen.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import welmefen.app.Equation;
import welmefen.constants.AttributeConstants;
import welmefen.dom.MathMLDOMAttribute;

/* simple linked list class for sparse attribute arrays
** with built in methods for MathML attributes
** [always add to the front]
*/
public class AttributeLinkList {
	private AttributeLink first;
	/**
	 * Owner element passed to each MathMLDOMAttribute the node methods build; it stays null with
	 * the no-argument constructor.
	 */
	private Element       element;

	public AttributeLinkList() {
	}

	public AttributeLinkList(Element el) {
		element = el;
	}

	/**
	 * Copies names and values but not stored nodes, and recomputes keys from the names. Each copy
	 * is pushed on the front while the source is walked, so the copy holds the links in reverse
	 * order: a source of a,b,c gives c,b,a.
	 */
	public AttributeLinkList(AttributeLinkList ll) {
		element = ll.getElement();
		AttributeLink tmp = ll.getFirst();
		if (tmp == null) {
			first = null;
		} else {
			while (tmp != null) {
				AttributeLink newlink = new AttributeLink(tmp.attName, tmp.attValue);
				newlink.next = first;
				first = newlink;
				tmp = tmp.next;
			}
		}
	}

	/**
	 * Walks the whole list on each call; getAttributeInfos calls it twice.
	 */
	public int size() {
		AttributeLink tmp = first;
		int size = 0;
		while (tmp != null) {
			size++;
			tmp = tmp.next;
		}
		return size;
	}

	public boolean isEmpty() {
		return (first == null);
	}

	public AttributeLink getFirst() {
		return first;
	}

	public Element getElement() {
		return element;
	}

	public void setElement(Element el) {
		element = el;
	}

	public boolean hasAttribute(String att) {
		AttributeLink tmpptr = first;

		while (tmpptr != null && !tmpptr.attName.equals(att))
			tmpptr = tmpptr.next;

		if (tmpptr == null) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the value of the first link from the head with this key, which is the most recently
	 * added one, or null when none matches.
	 */
	public synchronized String getAttribute(short key) {
		AttributeLink tmpptr = first;

		while (tmpptr != null && tmpptr.attKey != key) {
			tmpptr = tmpptr.next;
		}

		if (tmpptr == null) {
			return null;
		} else {
			return tmpptr.attValue;
		}
	}

	public synchronized String getAttribute(String att) {
		AttributeLink tmpptr = first;

		while (tmpptr != null && !tmpptr.attName.equals(att))
			tmpptr = tmpptr.next;

		if (tmpptr == null) {
			return null;
		} else {
			return tmpptr.attValue;
		}
	}

	/**
	 * If the key exists, the value is replaced and the stored node dropped, so the next
	 * getAttributeNode builds a node with the new value. Otherwise a link is added at the front,
	 * with its name taken from ATTRIBUTE_NAMES, so key must be a valid index into that array.
	 */
	public synchronized void setAttribute(short key, String value) {
		AttributeLink tmpptr = first;

		while (tmpptr != null && tmpptr.attKey != key) {
			tmpptr = tmpptr.next;
		}

		if (tmpptr == null) {
			AttributeLink newlink = new AttributeLink(key, value);
			newlink.next = first;
			first = newlink;
		} else {
			tmpptr.attValue = value;
			tmpptr.attNode = null;
		}
	}

	/**
	 * Works like the key form but matches by name; a new link gets its key from
	 * Equation.lookupAttributeKey.
	 */
	public synchronized void setAttribute(String att, String value) {
		AttributeLink tmpptr = first;

		while (tmpptr != null && !tmpptr.attName.equals(att)) {
			tmpptr = tmpptr.next;
		}

		if (tmpptr == null) {
			AttributeLink newlink = new AttributeLink(att, value);
			newlink.next = first;
			first = newlink;
		} else {
			tmpptr.attValue = value;
			tmpptr.attNode = null;
		}
	}

	/**
	 * tptr2 trails one link behind tmpptr so the match can be unlinked; a match at the head moves
	 * first instead. Only the first match is removed, and an absent key changes nothing.
	 */
	public synchronized void removeAttribute(short key) {
		AttributeLink tmpptr = first;
		AttributeLink tptr2 = first;
		while (tmpptr != null && tmpptr.attKey != key) {
			tptr2 = tmpptr;
			tmpptr = tmpptr.next;
		}

		if (tmpptr == null) {
			return;
		} else {
			if (tmpptr == first) {
				first = tmpptr.next;
			} else {
				tptr2.next = tmpptr.next;
			}
		}

		return;
	}

	public synchronized void removeAttribute(String att) {
		AttributeLink tmpptr = first;
		AttributeLink tptr2 = first;
		while (tmpptr != null && !tmpptr.attName.equals(att)) {
			tptr2 = tmpptr;
			tmpptr = tmpptr.next;
		}

		if (tmpptr == null) {
			return;
		} else {
			if (tmpptr == first) {
				first = tmpptr.next;
			} else {
				tptr2.next = tmpptr.next;
			}
		}

		return;
	}

	/**
	 * index counts from 0 at the head, so 0 is the newest attribute; it must be below size(),
	 * because the walk follows next without checks.
	 */
	public synchronized Node getAttributeNode(int index) {
		AttributeLink tmpptr = first;
		Node tmpnode;

		for (int i = 1; i <= index; i++)
			tmpptr = tmpptr.next;

		// check if tmpptr already contains a node, create, store, return
		if (tmpptr.attNode != null) {
			return tmpptr.attNode;
		} else {
			tmpnode = new MathMLDOMAttribute(element, tmpptr.attName, tmpptr.attValue);
			tmpptr.attNode = tmpnode;
			return tmpnode;
		}
	}

	/**
	 * Returns null for an unknown name. Otherwise it returns the stored node, building and storing
	 * it on the first request, so repeated calls give the same object until the value is set
	 * again.
	 */
	public synchronized Node getAttributeNode(String name) {
		AttributeLink tmpptr = first;
		Node tmpnode;

		while (tmpptr != null && !tmpptr.attName.equals(name))
			tmpptr = tmpptr.next;
		if (tmpptr == null)
			return null; // not found

		// check if tmpptr already contains a node, create, store, return
		if (tmpptr.attNode != null) {
			return tmpptr.attNode;
		} else {
			tmpnode = new MathMLDOMAttribute(element, tmpptr.attName, tmpptr.attValue);
			tmpptr.attNode = tmpnode;
			return tmpnode;
		}
	}

	/**
	 * A new name yields null. For an existing name it returns the previous node, built from the
	 * old value if none was stored, and then stores the new value and node.
	 */
	public synchronized Node setAttributeNode(Node newAttr) {
		AttributeLink tmpptr = first;
		Node returnedNode = null;
		String name = newAttr.getNodeName();
		String value = newAttr.getNodeValue();

		while (tmpptr != null && !tmpptr.attName.equals(name))
			tmpptr = tmpptr.next;

		if (tmpptr == null) {
			AttributeLink newlink = new AttributeLink(name, value);
			newlink.attNode = newAttr; // !! doesn't guarantee future index correspondence
			newlink.next = first;
			first = newlink;
		} else if (tmpptr.attNode == null) {
			returnedNode = new MathMLDOMAttribute(element, tmpptr.attName, tmpptr.attValue);
			tmpptr.attValue = value;
			tmpptr.attNode = newAttr;
		} else {
			returnedNode = tmpptr.attNode;
			tmpptr.attValue = value;
			tmpptr.attNode = newAttr;
		}

		return returnedNode;
	}

	/**
	 * Unlinks the first link with the name and returns its node, either the stored one or one
	 * newly built from the removed value; null if absent.
	 */
	public synchronized Node removeAttributeNode(String name) {
		AttributeLink tmpptr = first;
		AttributeLink previous = first;
		Node tmpnode;

		while (tmpptr != null && !tmpptr.attName.equals(name)) {
			previous = tmpptr;
			tmpptr = tmpptr.next;
		}

		if (tmpptr == null) {
			return null; // not found
		} else if (tmpptr == first) {
			first = tmpptr.next;
		} else {
			previous.next = tmpptr.next;
		}

		// return the stored node, or create one for the removed attribute
		if (tmpptr.attNode == null) {
			tmpnode = new MathMLDOMAttribute(element, tmpptr.attName, tmpptr.attValue);
		} else {
			tmpnode = tmpptr.attNode;
		}

		return tmpnode;
	}

	/**
	 * Result [0] holds the names and [1] the values, as parallel arrays in order from the head; an
	 * empty list gives two arrays of length 0.
	 */
	public String[][] getAttributeInfos() {
		String[] names = new String[size()];
		String[] values = new String[size()];
		int i = 0;
		AttributeLink tmpptr = first;

		while (tmpptr != null) {
			names[i] = tmpptr.attName;
			values[i] = tmpptr.attValue;
			tmpptr = tmpptr.next;
			i++;
		}

		String result[][] = new String[2][];
		result[0] = names;
		result[1] = values;
		return result;
	}

	/**
	 * Two links give {width=2,height=3}, in order from the head; an empty list gives {}.
	 */
	public String toString() {
		String result = "{";

		AttributeLink tmpptr = first;

		while (tmpptr != null) {
			result += tmpptr.attName;
			result += "=";
			result += tmpptr.attValue;
			if (tmpptr.next != null) {
				result += ",";
			}
			tmpptr = tmpptr.next;
		}

		result += "}";

		return result;
	}

	private class AttributeLink {
		short		attKey;
		String		attName;
		String		attValue;
		Node		attNode;
		AttributeLink	next;

		public AttributeLink() {
		}

		public AttributeLink(short key, String value) {
			attKey = key;
			attName = AttributeConstants.ATTRIBUTE_NAMES[key];
			attValue = value;
		}

		public AttributeLink(String name, String value) {
			attKey = Equation.lookupAttributeKey(name);
			attName = name;
			attValue = value;
		}
	}
}
