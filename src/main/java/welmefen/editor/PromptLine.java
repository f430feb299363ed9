/*
 * A one-line status bar: its label starts with the product name from VersionInfo, and setText
 * replaces that text.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

import welmefen.constants.UIConstants;
import welmefen.util.VersionInfo;

public class PromptLine extends Panel {

  private Label prompt;

  public PromptLine(Color bgcolor) {
    setBackground(bgcolor);
    prompt = new Label(VersionInfo.getProduct());
    prompt.setFont(UIConstants.FRAME_FONT);
    prompt.setForeground(Color.black);
    setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx=1.0;
    constraints.insets=new Insets(0,4,0,2);
    add(prompt, constraints);
    // Starts at 584 by 20. getPreferredSize keeps the height at 20 but takes the width from the
    // parent.
    setSize(584,20);
  }
// Width follows the parent; the height is fixed at 20.
  public Dimension getPreferredSize(){
    // Calls getParent(), so it only works once the panel has been added to a container.
    int w=getParent().getSize().width;
    int h=20;
    return new Dimension(w,h);
  }
  
  public void setText(String newtext) {
    prompt.setText(newtext);
  }
}
