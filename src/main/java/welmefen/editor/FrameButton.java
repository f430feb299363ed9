package welmefen.editor;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.EntityNames;
import welmefen.constants.FontMapper;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;

/** Creates a button that shows a character entity and inserts it when clicked */
public class FrameButton extends Canvas 
                            implements CommandIDConstants,
                            MouseListener {

    private EditorPanel editorPanel;
    /* the following fields are used to represent this button */
    private String label="";
    private ExtendedChar c=null;
    private int commandID=-1;
    private Image image;
    /**
     * Static, so every FrameButton uses one 45x40 size whatever its glyph.
     */
    private static int width=45,height=40;
    private int rtWidth, rtHeight;
    private int xoffset=0,yoffset=0;
    private boolean isDown=false; 
    private boolean isHighlighted=false;
    
    /** Creates a new instance of FrameButton */
    public FrameButton(EditorPanel ep, String lbl, String type) {
        //Set the commandID field according to its type (MI, MN, MO).
        //Get the character image and lay out this FrameButton.
        //Add a mouse listener to update the prompt string etc.
        editorPanel = ep;
        label = lbl;
        if (type.equals("MI"))
            commandID=205;
        else if (type.equals("MN"))
            commandID=206;
        else//MO
            commandID=207;
        // label is used three ways: as the entity name looked up here, as the prompt text, and,
        // wrapped as "&label;", as the text sent on release.
        c=FontMapper.get(EntityNames.get(label));
        c.setFont(new Font("TimesRoman", Font.PLAIN, 36), editorPanel.getHostWindow());
        image = CharRender.getCharImage(c, Color.black,
                                ConfigButton.mycolor, editorPanel.getHostWindow());
        rtWidth = c.getCharInfo().w;
        rtHeight = c.getCharInfo().h;
        // Centers the glyph in the fixed 45x40 cell. For example, a glyph 25 wide gives (45-25)/2
        // = 10. A glyph wider than 45 gives a negative offset and is clipped on both sides.
        xoffset = (width - rtWidth)/2;
        yoffset = (height - rtHeight)/2;
        setSize(width,height);
        addMouseListener(this);
    }
    
    /** Draw the character image 
     *  @param g The graphics context in which to draw.
     */
    public void paint(Graphics g) {
        if (image==null)
            return;
        g.setColor(ConfigButton.mycolor);
        g.fillRect(0,0,width,height);
        g.drawImage(image,xoffset,yoffset,this);
        // The bevel is drawn after the image so the image cannot cover it.
        setHighlight();
    }
    
    /** Set the button's highlight depending on isDown & isHighlighted. */
    public void setHighlight() {
        Graphics g = this.getGraphics();
        // Pressed takes precedence over hover. With both flags false nothing is drawn, so an old
        // bevel stays until clearHighlight paints over it.
        if (isDown) {
            g.setColor(ConfigButton.mycolordark);
            g.drawLine(0,0,width,0);
            g.drawLine(1,1,width-1,1);
            g.drawLine(0,0,0,height);
            g.drawLine(1,1,1,height-1);
            g.setColor(ConfigButton.mycolorlight);
            g.drawLine(0,height,width,height);
            g.drawLine(1,height-1,width-1,height-1);
            g.drawLine(width,0,width,height);
            g.drawLine(width-1,1,width-1,height-1);
        }
        else if (isHighlighted) {
            g.setColor(ConfigButton.mycolorlight);
            g.drawLine(0,0,width,0);
            g.drawLine(0,0,0,height);
            g.setColor(ConfigButton.mycolordark);
            g.drawLine(0,height,width,height);
            g.drawLine(1,height-1,width-1,height-1);
            g.drawLine(width,0,width,height);
            g.drawLine(width-1,1,width-1,height-1);
        }
        g.dispose();
    }
    
    /** Clear the button's highlight */
    public void clearHighlight() {
        Graphics g;
        g = this.getGraphics();
        if (g==null)
            return;
        g.setColor(ConfigButton.mycolor);
        g.drawLine(0,0,width,0);
        g.drawLine(1,1,width-1,1);
        g.drawLine(0,0,0,height);
        g.drawLine(1,1,1,height-1);
        g.drawLine(0,height,width,height);
        g.drawLine(1,height-1,width-1,height-1);
        g.drawLine(width,0,width,height);
        g.drawLine(width-1,1,width-1,height-1);
        g.dispose();
    }
    
    /** Invoked when a mouse button has been pressed on a component. */
    public void mousePressed(MouseEvent evt) {
        isDown = true;
        clearHighlight();
        paint(this.getGraphics());
    }
    
    /** Invoked when a mouse button has been released on a component. */
    public void mouseReleased(MouseEvent evt) {
        isDown = false;
        paint(this.getGraphics());
        // AWT delivers the release to the pressed component even if the pointer has left it, so
        // the entity is still inserted.
        editorPanel.processCommandID(commandID, "&"+label+";");
        editorPanel.renewFocus();
    }
    
    /** Invoked when the mouse enters a component. */
    public void mouseEntered(MouseEvent evt) {
        isHighlighted = true;
        setHighlight();
        if (c!=null)
            editorPanel.setPromptString("&"+label+";");
    }
    
    /** Invoked when the mouse exits a component. */
    public void mouseExited(MouseEvent evt) {
        isHighlighted = false;
        setHighlight();
        // setHighlight draws nothing once both flags are false, so this call is what actually
        // erases the bevel.
        clearHighlight();
        editorPanel.setPromptString("");
    }
    
    /** Empty stub */
    public void mouseClicked(MouseEvent evt) {};

}
