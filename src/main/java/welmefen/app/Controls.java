/*
 * Provides one shared dialog with a point-size menu and an "apply to all" checkbox. Equations
 * register themselves with it. When a size is picked, the size is converted with
 * BoxUtilities.screenToInternalDPI and applied either to every registered equation or only to the
 * one recorded by openedFrom. The first registration seeds the selection through reset, which
 * picks the largest menu size not above the requested one.
 */
package welmefen.app;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import welmefen.util.BoxUtilities;

public class Controls extends Dialog {

  /**
   * Lazily created shared instance, guarded by the static synchronized accessors.
   */
  private static Controls controls;

  /**
   * Registered equations, each stored as both key and value.
   */
  private Hashtable equations = new Hashtable();

  private Panel sizePanel = new Panel();
  private Panel mainPanel = new Panel();
  private Panel textPanel = new Panel();
  private Panel controlPanel = new Panel();

  private Label copyright = new Label("WebEQ Viewer Control Panel");
  private Label copyright2 = new Label("Copyright (c) 2003 Sample Vendor Corp.");
  private Label pointsizeLabel = new Label("Point size: ");

  private Choice pointsize = new Choice();
  private Checkbox allApplets = new Checkbox("Apply to all applets in page");

  /**
   * Zero means no size has been chosen yet; otherwise it holds the internal-DPI value after
   * conversion.
   */
  private int currentSize = 0;
  /**
   * Parallel to the menu items, in the same descending order, so menu index i maps to
   * realSizes[i].
   */
  private int [] realSizes = new int[11];

  private int numFonts = 0;

  private PEquation currentEquation;

  public Controls() {

    super(new Frame());

    int testSizes [] = { 72, 48, 36, 30, 24, 18, 16, 14, 12, 10, 8 };

     // Populate the point size menu with the test sizes
    for(int i=0; i<11; i++) {

      Font fn1 = new Font("TimesRoman", Font.PLAIN, testSizes[i]);
      Font fn2 = new Font("TimesRoman", Font.ITALIC, testSizes[i]);

      if (fn1 != null && fn2 != null) {

        pointsize.addItem(String.valueOf(testSizes[i]));

        realSizes[numFonts] = testSizes[i];

        numFonts++;

      }
    }

    pointsize.select(0);

    pointsize.addItemListener(new ItemListener() {

      public void itemStateChanged(ItemEvent e) {

        // The menu text is parsed back to an integer. Equations are matched to currentEquation by
        // identity unless the checkbox is on.
        currentSize = BoxUtilities.screenToInternalDPI((Integer.valueOf(pointsize.getSelectedItem())).intValue());

        for(Enumeration en = equations.elements(); en.hasMoreElements();) {

          PEquation eq = (PEquation)en.nextElement();

          if(allApplets.getState() || currentEquation == eq) {

            eq.setPointSize(currentSize);
            eq.redraw();
            eq.getHandler().repaint();

          }
        }
      }
    });

    setLayout(new GridLayout(2,1,2,5));

    setBackground(SystemColor.menu);

    textPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    textPanel.add(copyright);
    textPanel.add(copyright2);

    add(textPanel);

    controlPanel.setLayout(new GridLayout(2,1,2,0));

    add(controlPanel);

    sizePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
    sizePanel.add(pointsizeLabel);
    sizePanel.add(pointsize);

    controlPanel.add(sizePanel);

    mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
    mainPanel.add(allApplets);

    controlPanel.add(mainPanel);

    addWindowListener(new WindowAdapter() {

      public void windowClosing(WindowEvent e) {

        setVisible(false);

      }
    });

    setTitle("WebEQ Viewer Control");

    pack();

    setResizable(false);

    repaint();

  }

  /**
   * Creates the dialog on first use; later calls return the same instance until setControls
   * replaces it.
   */
  public synchronized static Controls getControls() {

    if (controls == null) {

      controls = new Controls();

    }

    return controls;

  }

  public synchronized static void setControls(Controls c){

    controls = c;

  }

  public synchronized void registerEquation(PEquation eq, int cs) {

    registerEquation(eq,cs,false);

  }

  /**
   * On the first registration, currentSize is still 0, so the menu and size are seeded from cs.
   * Later equations with a different cs are resized to the panel's size unless firstTime is true.
   */
  public synchronized void registerEquation(PEquation eq, int cs, boolean firstTime) {

    if (currentSize == 0) {

      reset(cs);

    }

    equations.put(eq,eq);

    if (!firstTime && cs != currentSize) {

      eq.setPointSize(currentSize);
      eq.redraw();
      eq.getHandler().repaint();

    }
  }

  /**
   * Scans the descending sizes for the first one not above cs. For example, cs 20 skips 72 through
   * 24 and picks 18 at index 5. A cs below 8 matches nothing and leaves currentSize unchanged, and
   * errors from select are swallowed.
   */
  public void reset(int cs) {

    if (currentSize != cs) {

       for (int i=0; i<numFonts; i++) {

          if (cs >= realSizes[i]) {

             currentSize = BoxUtilities.screenToInternalDPI(realSizes[i]);

             try {

               pointsize.select(i);

             } catch (Exception e) { }

             break;

          }
        }
      }
    }

  /**
   * Resizes every registered equation regardless of the checkbox, and leaves currentSize and the
   * menu selection untouched.
   */
  public synchronized void setAllSizes(int size) {

    for (Enumeration e = equations.elements(); e.hasMoreElements();) {

      PEquation eq = (PEquation)e.nextElement();

      eq.setPointSize(size);
      eq.redraw();
      eq.getHandler().repaint();

    }
  }

  public synchronized void unregisterEquation(PEquation eq) {

    try {

      equations.remove(eq);

    } catch (Exception e) { }

  }

  /**
   * Sets the single equation that menu changes affect while "apply to all" is off.
   */
  public synchronized void openedFrom(PEquation eq) {

    currentEquation = eq;

  }
}
