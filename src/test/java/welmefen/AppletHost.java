package welmefen;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Hosts an applet for the tests as the browser plug-in does: its parameters, a code base (the
 * working folder, a file: URL, unless given), a frame, and a context that records the documents
 * and status lines the applet shows.
 */
public class AppletHost implements AppletStub, AppletContext {
    public final Hashtable params = new Hashtable();
    public final Vector documents = new Vector();
    public String status;
    public URL codeBase;
    public final Frame frame = new Frame();
    private Applet applet;

    public AppletHost(String... nameValues) throws Exception {
        codeBase = new File(".").getAbsoluteFile().toURI().toURL();
        for (int i = 0; i < nameValues.length; i += 2)
            params.put(nameValues[i], nameValues[i + 1]);
    }

    /** Sizes the applet, puts it in the frame, and calls init and start. */
    public Applet start(Applet a, int width, int height) {
        applet = a;
        a.setStub(this);
        frame.setLayout(null);
        frame.add(a);
        frame.addNotify();
        a.setBounds(0, 0, width, height);
        a.init();
        a.start();
        return a;
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return codeBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return (String) params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return applet; }
    public Enumeration getApplets() { return new Vector().elements(); }
    public void showDocument(URL url) { documents.addElement(url); }
    public void showDocument(URL url, String target) { documents.addElement(url); }
    public void showStatus(String s) { status = s; }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator getStreamKeys() { return null; }
}
