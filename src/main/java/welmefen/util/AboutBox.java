package welmefen.util;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Window;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import welmefen.symfonts.GIFData;

/**
* AboutBox is a base class for a borderless window showing a logo image
* decoded from GIF data; it closes on a mouse click, Escape or Enter
*/

public abstract class AboutBox extends Window 
{ 
  protected  Window                ownerFrame;
  protected  Canvas                graphicsCanvas;
  protected  int[]                 imgDataArray;
  protected  int                   numBytes;

  private    Image                 logoImage;


  /**
   * The abstract loadImage() is reached from this constructor through initUI(), so a subclass's
   * version runs before the subclass's own field initializers and constructor body.
   */
  public AboutBox(Frame parent) 
  {
    super(parent);
    ownerFrame = parent;
    initUI();
  }
  
  public AboutBox(Dialog parent) 
  {
    super(parent);
    ownerFrame = parent;
    initUI();
  }

  public void initUI() 
  {
    Button ok = new Button();

    add(ok, "Center");

    graphicsCanvas = new GraphicsCanvas(this);
    add(graphicsCanvas, "Center");

    addKeyListener  (new KeyAdapter()     { public void keyPressed  (KeyEvent e)    { if (e.getKeyCode() == KeyEvent.VK_ESCAPE ||  
                                                                                            e.getKeyCode() == KeyEvent.VK_ENTER) { hide(); }
                                                                                      else { Toolkit.getDefaultToolkit().beep(); } } });
    // Pulls focus back while visible so the key listener keeps receiving Escape and Enter.
    addFocusListener(new FocusAdapter()   { public void focusLost   (FocusEvent e)    { if (AboutBox.this.isShowing()) { AboutBox.this.requestFocus(); } } });
    pack();
  }

  /**
  * Hook for subclasses to paint text over the logo; does nothing by default
  */  
  protected void paintCustomText(Graphics g) { }        
  
  /**
   * The subclass must fill imgDataArray and numBytes before calling this.
   */
  protected void loadImageFromData() 
  {
    GIFData gd = new GIFData();
    gd.setInts(imgDataArray, numBytes);
    logoImage = gd.getImage();
  
    try                                               // wait until the image is fully loaded so
    {                                                 // the first paint already shows it
      MediaTracker tracker = new MediaTracker(this);
      tracker.addImage(logoImage, 0);
      // An interrupt ends the wait silently, and the image may then be incomplete.
      tracker.waitForID(0);
    }
    catch (InterruptedException e) { }
  }

  /**
  * Abstract function; should load data into imgDataArray before calling loadImageFromData()
  */
  protected abstract void loadImage();
  
    
  /**
  * Canvas that paints the logo image and any custom text
  */  
  static class GraphicsCanvas extends Canvas
  {
    final AboutBox owner;
  
    public GraphicsCanvas(AboutBox owner)
    {
      this.owner = owner;
      if (owner.logoImage == null)  owner.loadImage();
      // Needs loadImage() to have set logoImage, or this line throws; the width and height are
      // final only because loadImageFromData() waits for the image.
      setSize(owner.logoImage.getWidth(this), owner.logoImage.getHeight(this));
      registerListeners();
    }

    public void paint(Graphics g) 
    { 
      if (owner.logoImage == null)  owner.loadImage();
      g.drawImage(owner.logoImage, 0, 0, this);
      owner.paintCustomText(g);
    }

    /**
    * Register the mouse listener that closes the box
    */
    private void registerListeners()
    {
      // Consumed so the press that closes the box goes no further.
      addMouseListener (new MouseAdapter()  { public void mousePressed(MouseEvent e) { owner.hide(); e.consume(); } });
    }//registerListeners
  }//GraphicsCanvas  
}//AboutBox
