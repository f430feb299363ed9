package welmefen.util;

import java.util.Vector;

/** A set of distinct ints: adding a value already held changes nothing. */
public class IntSet {
    private Vector elements = new Vector();

    public void clear() {
        elements.removeAllElements();
    }

    public void addElement(int value) {
        Integer i = new Integer(value);
        if (!elements.contains(i))
            elements.addElement(i);
    }

    public int size() {
        return elements.size();
    }
}
