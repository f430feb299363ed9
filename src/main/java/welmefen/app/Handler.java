/*
 * Sends host queries (colors, size, parameters, status line, code and document base, repaint)
 * either to an Applet or to a plain Component. Which one is used depends on whether the Applet
 * overload of setParameters was called. One setParameters overload must run before the accessors,
 * because they dereference myApplet or main. An optional EditorPanel supplies the background color
 * and, outside an applet, shows status messages.
 */
package welmefen.app;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import welmefen.util.BrowserLauncher;

/**
 * This class is here to simplify the case where the "same" code
 * runs in either an applet or an application.
 */
public class Handler {

  /**
   * Set only by the Applet overload and never cleared, this flag picks myApplet or main in every
   * branching accessor.
   */
  private boolean isApplet = false;

  private Applet myApplet;
  private Component main;
  private EditorPanel editorPanel;

  private String argv[];

  /**
   * Text shown by showDefaultStatus, empty until setDefaultStatus is called.
   */
  private String defaultStatus = "";

  private boolean scrollbarEnabled = true;

  public Handler() {
  }

  public void setParameters(Applet applet) {
    myApplet = applet;
    isApplet = true;
  }

  public void setParameters( Component c, String[] arg) {
    main = c;
    argv = arg;
  }

  public void setDefaultStatus(String s) {
    defaultStatus = s;
  }

  /**
   * An attached editor panel takes precedence for the background only, while getForeground ignores
   * it.
   */
  public Color getBackground() {
    if (editorPanel != null) return editorPanel.getBackground();
    if (isApplet) {
      return myApplet.getBackground();
    } else {
      return main.getBackground();
    }
  }

  public Color getForeground() {
    if (isApplet) {
      return myApplet.getForeground();
    } else {
      return main.getForeground();
    }
  }

  /**
   * Both casts hold because java.awt.Component implements ImageObserver.
   */
  public ImageObserver getImageObserver() {
    if (isApplet) {
      return (ImageObserver)myApplet;
    } else {
      return (ImageObserver)main;
    }
  }

  public Component getComponent() {
    if (isApplet) {
      return (Component)myApplet;
    } else {
      return main;
    }
  }

  /**
   * Outside an applet, argv is not consulted and null is returned.
   */
  public String getParameter( String param) {
    if (isApplet) {
      return myApplet.getParameter(param);
    } else {
	//probably should do something clever with argv here
	return null;
    }
  }

  public Dimension getSize() {
    if (isApplet) {
      return myApplet.getSize();
    } else {
      return main.getSize();
    }
  }

  /**
   * Outside an applet, status text is discarded when no editor panel is attached.
   */
  public void showStatus( String s) {
    if (isApplet) {
      myApplet.getAppletContext().showStatus(s);
    } else {
      if (editorPanel != null) editorPanel.showStatusline(s);
    }
  }

  public void showDefaultStatus() {
    if (isApplet) {
      myApplet.getAppletContext().showStatus(defaultStatus);
    } else {
      if (editorPanel != null) editorPanel.showStatusline(defaultStatus);
    }
  }

  /**
   * Outside an applet, this and getDocumentBase both resolve to the working directory. For
   * example, user.dir /work gives file:/work/. On a MalformedURLException the error is printed and
   * null is returned.
   */
  public URL getCodeBase() {
    if (isApplet) {
      return myApplet.getCodeBase();
    } else {
      try {
        return new URL("file:"+System.getProperty("user.dir")+"/");
      } catch (MalformedURLException mue) {
        System.out.println("Handler error: couldn't determine user.dir");
        return null;
      }
    }
  }

  public URL getDocumentBase() {
    if (isApplet) {
      return myApplet.getDocumentBase();
    } else {
      try {
        return new URL("file:"+System.getProperty("user.dir")+"/");
      } catch (MalformedURLException mue) {
        System.out.println("Handler error: couldn't determine user.dir");
        return null;
      }
    }
  }

  /**
   * Outside an applet, the URL is opened through BrowserLauncher, and a launch failure is only
   * printed.
   */
  public void showDocument(URL u) {
    if (isApplet) {
      myApplet.getAppletContext().showDocument(u);
    } else {
      try {
        BrowserLauncher.openURL(u.toString());
      } catch (IOException ioe) {
        System.out.println("Can't launch the browser to show the document");
      }
    }
  }

  public void repaint() {
    if (isApplet) {
      myApplet.repaint();
    } else {
      main.repaint();
    }
  }

  public EditorPanel getEditorPanel() {
    return editorPanel;
  }

  public void setEditorPanel(EditorPanel ep) {
    editorPanel = ep;
  }

  /**
   * Stored for callers to read. Handler itself never reads the flag.
   */
  public void setScrollbarEnabled(boolean b) {
    scrollbarEnabled = b;
  }

  public boolean isScrollbarEnabled() {
    return scrollbarEnabled;
  }
}
