/*
 * Status line shown under the editor, holding a single AncestorLabel built on the editor panel.
 * The label takes all the spare width, and the panel reports a fixed 30-pixel height.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;

import welmefen.app.EditorPanel;

public class StatuslinePanel extends Panel {
    private AncestorLabel ltree;
    private EditorPanel editorPanel;

    public StatuslinePanel(EditorPanel ep, Color bgcolor) {
        editorPanel = ep;

        // set background of panel
        setBackground(bgcolor);

        // setup layout
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gbl);

        // create ancestor label
        ltree = new AncestorLabel(editorPanel);
        ltree.setForeground(Color.black);
        ltree.setBackground(bgcolor);
        // Six pixels of right inset, a west anchor, horizontal fill and weight 1.0 make the label
        // grow across the whole row.
        c.insets = new Insets(0, 0, 0, 6);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = GridBagConstraints.RELATIVE;
        c.weightx = 1.0d;
        gbl.setConstraints(ltree, c);
        add(ltree);
    }

    // preferred size: width of parent, fixed height
    public Dimension getPreferredSize() {
        // The width is read from the parent, so the panel must already be added to a container
        // before layout asks for its size.
        int w = getParent().getSize().width;
        int h = 30;
        return new Dimension(w, h);
    }

    public AncestorLabel getAncestry() {
        return ltree;
    }
}
