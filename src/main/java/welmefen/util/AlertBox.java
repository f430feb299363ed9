/*
 * Shows a message with a single OK button in a modal dialog that is sized to its contents and
 * centred over its owner. Every constructor ends in init, which lays out the label above the
 * button and wires the OK button, the Enter key and the window's close control to dispose. init
 * does not make the dialog visible; the caller must show it.
 */
package welmefen.util;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*
* Presents the user with an alert; user need only select "OK" to continue
*/
public class AlertBox extends Dialog
{
  /**
   * Passes a null title to the three-argument constructor.
   */
  public AlertBox(Frame parent, String message)
  { this(parent, null, message); }

  public AlertBox(Frame parent, String title, String message)
  { 
    // The true flag makes the dialog modal; the parent must be non-null, because its bounds are
    // read for centring.
    super(parent, title, true); 
    init(message, parent.getBounds());
  }

  public AlertBox(Dialog parent, String message)
  { this(parent, null, message); }

  public AlertBox(Dialog parent, String title, String message)
  {
    super(parent, title, true);
    init(message, parent.getBounds());
  }

  /**
   * For an owner that may be a Frame or a Dialog; modal as the constructors above.
   */
  public AlertBox(Window parent, String title, String message)
  {
    // Application modality blocks input to the application's other windows while the alert is
    // open.
    super(parent, title, Dialog.ModalityType.APPLICATION_MODAL);
    init(message, parent.getBounds());
  }

  private void init(String message, Rectangle parentBounds)
  {
    setFont(new Font("Dialog", Font.PLAIN, 12));
    setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(3,5,3,5);
    c.anchor = GridBagConstraints.NORTH;
    // REMAINDER ends the row after the label, so the button is placed on the row beneath it.
    c.gridwidth = GridBagConstraints.REMAINDER;
    Label label = new Label(message);
    add(label, c);
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.SOUTH;
    Button ok = new Button("OK");
    ok.addActionListener(new ActionListener()
    {
      public void actionPerformed (ActionEvent ae) { dispose(); }
    });
    // Enter pressed while the button has focus closes the dialog, just as clicking OK does.
    ok.addKeyListener (new KeyAdapter()   { public void keyPressed(KeyEvent e) { if (e.getKeyCode() == KeyEvent.VK_ENTER) { dispose(); } } });

    add(ok, c);

    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent we) { dispose(); }
    });

    // Packing first fixes the dialog's size, so getBounds below returns the real width and height
    // for centring.
    pack();

    Rectangle bounds = getBounds();
    // Worked example: parent x 100, width 400, dialog width 200 gives x = 100 + (400 - 200)/2 =
    // 200; a dialog wider than its parent gets a negative offset and extends past both sides.
    setLocation(parentBounds.x + (parentBounds.width - bounds.width)/2,
                parentBounds.y + (parentBounds.height - bounds.height)/2);
    setResizable(false);
  }//init
}//AlertBox
