package welmefen.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MRow;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;
import welmefen.util.VersionInfo;

/**
 * It is responsible for controlling the interaction between the user and the equation.
 */
public class PEquation extends Equation implements KeyListener, MouseListener, MouseMotionListener {

  public boolean useControls = false;
  public Controls controls = null;

  public PEquation() {
  }

  public PEquation(Handler handler) {

    this.handler = handler;

    setRoot(new Box(this), new ContentBox(this));

    tainted = false;

    addKeyListener(this);
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  public void keyPressed( KeyEvent e) {
    // Select and copy shortcuts work only when allow_cut is set and Ctrl is held.
    if (allow_cut && e.isControlDown()) {
      // 65 is ctrl-a
      // 67 is ctrl-c
      // 155 is ctrl-insert, another copy key
      if (e.getKeyCode()==65) {
        // Ctrl-A selects everything, redraws, and repaints and refocuses the applet when one is
        // attached.
        highlightAll();
        redraw();
        if (applet!=null) {
          applet.repaint();
          applet.requestFocus();
        }
      } else if (e.getKeyCode()==67 || e.getKeyCode()==155) {
        // without clipboard access, pop up another window
        // w/ the cut text in it
        if (haveClipboard()) {
          // Without clipboard access, the selection is shown in a separate window instead.
          String cp_str = getFormattedMathML(0,0,false,"",0, true);
          StringSelection sSelection = new StringSelection(cp_str);
          system_clipboard.setContents(sSelection, this);
        } else {
          OutputHandler oh = new OutputHandler(Color.lightGray,
            VersionInfo.getProduct()+" MathML Output");
          root.printSelected("", oh);
          oh.setSize(400,300);
          oh.setLocation(200,150);
          oh.setVisible(true);
        }
      }
    }
  }

  public void keyReleased( KeyEvent e) {
  }

  public void keyTyped( KeyEvent e) {
  }

  public void mousePressed( MouseEvent e) {
    if (allow_cut && e.isControlDown()) {
      // ctrl-click copies the selection, like ctrl-c
      if (haveClipboard()) {
        String cp_str = getFormattedMathML(0,0,false,"",0,true);
        StringSelection sSelection = new StringSelection(cp_str);
        system_clipboard.setContents(sSelection, this);
      } else {
        OutputHandler oh = new OutputHandler(Color.lightGray,
          "WebEQ MathML Output");
        root.printSelected("", oh);
        oh.setSize(400,300);
        oh.setLocation(200,150);
        oh.setVisible(true);
      }
    } else if (allow_cut) {

      // A press without Ctrl records the start corner of a drag selection for mouseDragged.
      cutstartx = e.getX();
      cutstarty = e.getY();

    } else if (useControls && (e.getModifiers() & InputEvent.META_MASK) != 0) {
      // META_MASK is also the right mouse button's legacy modifier, which isMetaDown no longer
      // reports on current JVMs.

      // A meta-press opens the controls only when cutting is off, since the allow_cut branches
      // take the press first.
      controls.reset(BoxUtilities.internalToScreenDPI(pts[0]));
      controls.openedFrom(this);
      controls.setVisible(true);
    }

  }

  public void mouseClicked( MouseEvent e) {
    // A meta-click opens the controls even with allow_cut on, and skips the action handler.
    if ((e.getModifiers() & InputEvent.META_MASK) != 0 && useControls) {
      controls.reset(BoxUtilities.internalToScreenDPI(pts[0]));
      controls.openedFrom(this);
      controls.setVisible(true);

      return;
    }

    if (ah!=null) ah.handleAction(e);
  }

  public void mouseReleased( MouseEvent e) {
  }

  public void mouseEntered( MouseEvent e) {
  }

  public void mouseExited( MouseEvent e) {
  }

  public void mouseDragged( MouseEvent e) {
    if (allow_cut && (e.getModifiers() & InputEvent.META_MASK) == 0) {

      cutendx = e.getX();
      cutendy = e.getY();

      // Reset before highlight so it records only changes from this drag step. Repainting happens
      // only when the selection changed.
      hilight_change = false;
      // Both corners map to virtual coordinates and are then swapped so that left is at most right
      // and top at most bottom, whatever the drag direction. For example, a drag from (50,40) to
      // (10,20) gives left 10, right 50, top 20, bottom 40.
      int [] coords = normalVirtualCoords(cutstartx, cutstarty);
      rectleft = coords[0]; recttop = coords[1];
      coords = normalVirtualCoords(cutendx, cutendy);
      rectright = coords[0]; rectbottom = coords[1];
      if (rectright<rectleft) {
        int tmp = rectleft; rectleft = rectright; rectright = tmp;
      }
      if (rectbottom<recttop) {
        int tmp = rectbottom; rectbottom = recttop; recttop = tmp;
      }

      highlight(root);

      if (hilight_change) {
        redraw();
        repaint();
        // must force a repaint of the parent
        handler.getComponent().repaint();
      }
    }
  }

  public void mouseMoved( MouseEvent e) {
    if (ah!=null) ah.handleAction(e);
  }

  public void registerControls() {
    if (useControls) {
      controls.registerEquation(this, BoxUtilities.internalToScreenDPI(pts[0]));
    }
  }

  public void registerControls(boolean firstTime) {
    if (useControls) {
      controls.registerEquation(this, BoxUtilities.internalToScreenDPI(pts[0]), firstTime);
    }
  }

  public void setControls( boolean b) {
    useControls = b;

    if (useControls) {
      // set up this equation's controls
      controls = Controls.getControls();
      // The controls object is shared through getControls and is resized only if not already 300
      // by 180.
      if (!new Dimension(300,180).equals(controls.getSize())) {
        controls.setSize(300,180);
      }
    }
  }

  public void unregisterControls() {
    if (useControls) {
      controls.unregisterEquation(this);
    }
  }

  public void destroy() {
    if ( controls != null) {
      controls.dispose();
      controls = null;
      // Disposing also clears the shared Controls instance.
      Controls.setControls(null);
    }

    super.destroy();
  }

  public void redraw() {
    // if linebreak is set, then wrap root with an mrow as needed
    // to ensure correct line separation/formatting
    if (linebreak && root.getNumChildren()>0 &&
        ((root.getNumChildren()!=1) ||
          (root.getNumChildren()==1 && !root.getChild(0).getClass().getName().equals("welmefen.schema.MRow"))
        )
       ) {
      // With linebreak on, the root's children move in order into one new MRow. This happens when
      // the root has several children or exactly one that is not an MRow. A single MRow child is
      // left alone. The class name is compared exactly, so subclasses of MRow do not
      // count.
      MRow row = new MRow(root);
      while (root.getNumChildren()>0) {
        Box temp = root.removeChildAt(0);
        row.addChild(temp);
      }
      root.addChild(row);
    }

    super.redraw();
  }
}
