/*
 * Draws a single character, either straight onto a Graphics or into an offscreen Image. There are
 * three ways to draw it: a system-font glyph via drawChars, a pre-rendered character image scaled
 * and recoloured through ScaleColorFilter, or a line drawing built from Graphics primitives and
 * chosen by char code. Both paint and getCharImage pick the way by testing is_system first and
 * then getBlock() > 0. Image-character results are memoized in a static Hashtable keyed by
 * colours, char and size; font and line-drawing images are rebuilt on every call. Line drawings
 * read their position from the x and y fields of the CharInfo, which graphics_paint overwrites
 * before each draw.
 */
package welmefen.fonts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.util.Hashtable;

// Renders characters from system fonts, pre-rendered images or line drawings.
// Colored and scaled image characters are kept in a static buffer of previously
// rendered characters.


public final class CharRender  {

  /**
   * Cache of scaled, recoloured image characters, filled by getImageCharImage under the class
   * lock. Keys look like "fg-bg-char-h-w"; nothing here ever removes an entry, so the cache grows
   * with each distinct colour, char and size combination drawn.
   */
  static final Hashtable imagePool = new Hashtable();

  public CharRender() {}

 
  /**
   * y is the baseline. The font and line-drawing paths draw relative to the baseline, and the
   * image path converts it to a top edge. The foreground colour is set first because font_paint
   * and the line drawings use the current colour; afterwards the colour is left at black, whatever
   * it was before the call.
   */
  public static void paint(Graphics my_graphics, ExtendedChar e, int x, int y, Color fg_color, Color bg_color, Component com) {

      my_graphics.setColor(fg_color);
      if (e.is_system) {
          font_paint(my_graphics, e, x, y);
      } else if (e.getBlock() > 0) {
          // drawImage places the top-left corner, so subtracting the ascent lifts the image from
          // the baseline to the character's top.
          image_paint(my_graphics, e, x, y - e.getAscent(), fg_color, bg_color, com);
      } else {
          graphics_paint(my_graphics, e, x, y);
      }
      my_graphics.setColor(Color.black);

  }


  
  // Return an image of the given character at its own width and height.
  public static Image getCharImage(ExtendedChar c, Color fg_color, Color bg_color, Component com) {
      return getCharImage(c, fg_color, bg_color, com, c.getCharInfo().w, c.getCharInfo().h);
  }

  // Return an image of the given character scaled to the given width and height.
  public static Image getCharImage(ExtendedChar c, Color fg_color, Color bg_color, Component com, int w, int h) {
      // Uses the same three-way test and order as paint, so an image and a direct paint of the
      // same character take the same path.
      if (c.is_system) {
          return getFontCharImage(c, fg_color, bg_color, com, w, h);
      }
      else {
          if (c.getBlock() > 0) {
              return getImageCharImage(c, fg_color, bg_color, com, w, h);
          }
          else {
              return getGraphicsCharImage(c, fg_color, bg_color, com, w, h);
          }
      }
  }

  // Return a colored image of the given extended character (named or block character
  // rendered to an image).
  public static synchronized Image getImageCharImage(ExtendedChar c, Color fg_color, Color bg_color, Component com) {
      return getImageCharImage(c, fg_color, bg_color, com, c.getCharInfo().w, c.getCharInfo().h);
  }

  // Return a colored image of the given extended character (named or block character
  // rendered to an image).
  public static synchronized Image getImageCharImage(ExtendedChar c, Color fg_color, Color bg_color, Component com, int w, int h) {
      c.getCharInfo();
      // cache key: colors, character and size
      String key = new StringBuffer().append(fg_color.getRGB()).append("-").append(bg_color.getRGB()).toString();
      key = new StringBuffer().append(key).append("-").append(c.getChar()).append("-").append(h).append("-").append(w).toString();
      // A hit returns the same Image object to every caller; because the method is synchronized,
      // the lookup and the later put cannot interleave with another thread's.
      Image CharImage = (Image) imagePool.get(key);
      if (CharImage != null) {
          return CharImage;
      }
      Image new_image = null;
      // Waiting on the tracker makes the filter run to completion, so the image put in the cache
      // is fully produced before anyone draws it.
      MediaTracker tracker = new MediaTracker(com);
      try {
          Image cropped_image = c.getCharImage();
          // keep the scaled size at least one pixel
          w = w > 0 ? w : 1;
          h = h > 0 ? h : 1;
          ImageFilter filter = new ScaleColorFilter(w, h, fg_color, bg_color);
          new_image = com.createImage(new FilteredImageSource(cropped_image.getSource(), filter));
          tracker.addImage(new_image, 0);
          tracker.waitForID(0);
      } catch (InterruptedException e) {
      }
      imagePool.put(key, new_image);
      return new_image;
  }


//Return an image of the given character scaled to the given width and height and colored.
  public static Image getFontCharImage(ExtendedChar c, Color fg_color, Color bg_color, Component com) {
      return getFontCharImage(c, fg_color, bg_color, com, c.getCharInfo().w, c.getCharInfo().h);
  }

  // Return an image of the given font character scaled to the given width and height and colored.
  public static Image getFontCharImage(ExtendedChar c, Color fg_color, Color bg_color, Component com, int w, int h) {
      // The glyph is first drawn at its natural size d.w by d.h; only the filter below scales it
      // to w by h.
      CharInfo d = c.getCharInfo();
      // if small enough, it might get down to zero
      if (w == 0) {
          w = 1;
      }
      if (h == 0) {
          h = 1;
      }
      // AWT's Component.createImage returns null when the component is not displayable, so com
      // must be displayable here.
      Image CharImage = com.createImage(d.w, d.h);
      Graphics CharGC = CharImage.getGraphics();
      CharGC.setColor(Color.white);
      CharGC.fillRect(0, 0, d.w, d.h);
      // draw the glyph in black on a white background before coloring
      CharGC.setColor(Color.black);
      // Using d.ascent as the baseline puts the glyph's top at the image's top row.
      font_paint(CharGC, c, 0, d.ascent);
      CharGC.dispose();
      MediaTracker tracker = new MediaTracker(com);
      Image new_image = null;
      try {
          ImageFilter filter = new ScaleColorFilter(w, h, fg_color, bg_color);
          new_image = com.createImage(new FilteredImageSource(CharImage.getSource(), filter));
          tracker.addImage(new_image, 0);
          tracker.waitForID(0);
      } catch (InterruptedException e) {
      }
      // Nothing is cached on this path, so each call builds and filters a new image.
      return new_image;
  }

 

  // Return a colored image of the given stretchy character at its own width and height.
  public static Image getGraphicsCharImage(ExtendedChar c, Color fg_color, Color bg_color, Component com) {

      return getGraphicsCharImage(c, fg_color, bg_color, com, c.getCharInfo().w, c.getCharInfo().h);

  }


  // Return a colored image of the given stretchy character with the given width and height.
  public static Image getGraphicsCharImage(ExtendedChar c, Color fg_color, Color bg_color, Component com, int w, int h) {
      // The canvas takes the requested w and h, but the drawing routines size themselves from d,
      // so a request that differs from d.w and d.h clips the shape or leaves empty margin rather
      // than stretching it.
      CharInfo d = c.getCharInfo();
      if (w == 0) {
          w = 1;
      }
      if (h == 0) {
          h = 1;
      }
      Image CharImage = com.createImage(w, h);
      Graphics CharGC = CharImage.getGraphics();
      CharGC.setColor(bg_color);
      CharGC.fillRect(0, 0, w, h);
      CharGC.setColor(fg_color);
      // Passing d.ascent as the baseline maps the character's top to row 0 of the canvas.
      graphics_paint(CharGC, c, 0, d.ascent);
      CharGC.dispose();
      return CharImage;
  }

  /**
   * Draws with whatever colour the Graphics already holds; posy is the baseline.
   */
  static void font_paint(Graphics myg, ExtendedChar c, int posx, int posy) {
      char[] thischar = new char[1];
      thischar[0] = c.getChar();
      myg.setFont(c.getFont());
      myg.drawChars(thischar, 0, 1, posx, posy);
  }

  /**
   *  This paints cropped and colored unicode characters that had been rendered to
   *  images.
   **/
  static void image_paint(Graphics myg, ExtendedChar c, int x, int y, Color fg_color, Color bg_color, Component com) {
      // Always fetches the image at the character's natural size, going through the shared cache.
      Image image = getImageCharImage(c, fg_color, bg_color, com);
      myg.drawImage(image, x, y, com);
  }

  /**
   * Draw a mathematical symbol using line drawings.
   **/
  static void graphics_paint(Graphics myg, ExtendedChar c, int posx, int posy) {
      // Each drawing routine reads its position from d.x and d.y, with d.y as the baseline. A char
      // code not listed in the switch draws nothing.
      CharInfo d = c.getCharInfo();
      d.x = posx;
      d.y = posy;
      switch(c.getChar()) {
        case 0x0028:    // Left parenthesis
           drawPAREN(d,0,myg);
           break;
        case 0x0029:    // Right parenthesis
           drawPAREN(d,1,myg);
           break;
        case 0x005b:    // Left bracket
           drawBRAK(d,0,3,myg);
           break;
        case 0x005d:    // Right bracket
           drawBRAK(d,1,3,myg);
           break;
        case 0x005e:    // Caret
           drawHAT(d,myg,false);
           break;
        case 0x007b:    // Left brace
           drawBRACE(d,0,myg);
           break;
        case 0x007c:    // Vertical bar
           drawVRUL(d,myg,false);
           break;
        case 0x007d:    // Right brace
           drawBRACE(d,1,myg);
           break;
        case 0x00a8:    // Double over dot
           drawDDOT(d,myg);
           break;
        case 0x00af:    // Over bar 
           drawBAR(d,myg);
           break;
        case 0x2713:    // Check mark 
           drawHAT(d,myg,true);
           break;
        case 0x02d9:    // Over dot
           drawDOT(d,myg);
           break;
        case 0x02dc:    // Over tilde
           drawTILDE(d,myg);
           break;
        case 0x2016:    // Double vertical bar 
           drawVRUL(d,myg,true);
           break;
        case 0x221a:    // Sqrt
           drawSQRT(d,myg);
           break;
        case 0x2308:    // Ceiling l
           drawBRAK(d,0,2,myg);
           break;
        case 0x2309:    // Ceiling r
           drawBRAK(d,1,2,myg);
           break;
        case 0x230a:    // Floor l
           drawBRAK(d,0,1,myg);
           break;
        case 0x230b:    // Floor r
           drawBRAK(d,1,1,myg);
           break;
        case 0x2329:    // Bracket (
           drawANGLE(d,0,myg);
           break;
        case 0x232a:    // Bracket )
           drawANGLE(d,1,myg);
           break;
        case 0xf000:    // Bottom square bracket
        case 0x23b5:    // Bottom square bracket
           drawHBRAK(d,myg,false);
           break;
        case 0xf001:    // Top square bracket
        case 0x23b4:    // Top square bracket
           drawHBRAK(d,myg,true);
           break;
        case 0xe192:    // Horiz Arrow
           drawHARROW(d,myg,1);
           break;
        case 0xe190:    // Horiz Arrow left
           drawHARROW(d,myg,0);
           break;
        case 0xe194:    // Horiz Arrow double
           drawHARROW(d,myg,2);
           break;
        case 0xfe37:    // Over brace
           drawCUB(d,myg,false);
           break;
        case 0xfe38:    // Under brace
           drawCUB(d,myg,true);
           break;
        case 0xe1c0:    // Vector 
           drawVEC(d,myg);
           break;
        case 0xe193:    // Vert Arrow down
           drawVARROW(d,myg,1);
           break;
        case 0xe191:    // Vert Arrow up
           drawVARROW(d,myg,0);
           break;
        case 0xe195:    // Vert Arrow double
           drawVARROW(d,myg,2);
           break;
        case 0xeffe:    // Unknown character
           drawUNKNOWN(d,myg);
           break;
        case 0xeffa:    // Template character
           drawTEMPLATE(d,myg);
           break;
        default:
           break;
      }
  }


  /* Graphics take for granted that myg has been initialized
   * to have the correct fg_color
   */
    
  static void  drawSQRT(CharInfo d, Graphics g ) {

        // x1 and x2 sit at 10% and 40% of the width. Example x=0, y=20, w=h=20: the long stroke
        // runs from (20,0) down to (8,20), a filled wedge goes from (8,20) up to row 10 at x 2 to
        // 2+inc, and a short tick drops from (2,10) to (0,12). inc is 2 above p 24, 1 above p 12,
        // else 0, which flattens the wedge to a line.
        int x = d.x;
        int y = d.y;
        int w = d.w;
        int h = d.h;
        int x1 = x+(int) (w*0.1);
        int x2 = x+(int) (w*0.4);
        int inc = d.p>24 ? 2 : d.p>12 ? 1 : 0;
        int[] xp= {x2,x1+inc,x1,x2-inc,x2};
        int[] yp=  {y,(int) (y-h/2.0),(int)  (y-h/2.0),y,y} ;
        g.drawLine(x+w,y-h,x2,y);
        g.drawPolygon(xp,yp,5);
        g.fillPolygon(xp,yp,5);
        g.drawLine(x1,(int) (y-h/2.0),x,(int) (y-h/2.0+2));
  }

  /**
   * Strokes run from y-a (top) to y+h-a (bottom). A double bar puts them at 1/5 and 4/5 of the
   * width; example w=3 gives 0 and 2, only 2 apart, so they move to 0 and 3. A single bar stores
   * w/2 twice, so the loop draws the same line twice. Above p 18, each stroke gains a second
   * column one pixel right, except for a double bar whose strokes are 2 pixels apart or less.
   */
  static void drawVRUL(CharInfo d, Graphics g ,boolean norm) {
        int x = d.x;
        int y = d.y;
        int w = d.w;
        int h = d.h;
        int a = d.ascent;
        int[] wa= new int[2];
        if (norm) {
          wa[0]=w/5;
          wa[1]=4*w/5;
          if ((wa[1] - wa[0]) < 3) {
              wa[0]=0;
              wa[1]=w;
          }
        }
        else {
          wa[0]=w/2;
          wa[1]=wa[0];
        }
        for (int i=0;i<2;i++) {
            g.drawLine(x+wa[i],y+h-a,x+wa[i],y-a);
            if ((d.p>18) && (
                    ((norm) && ((wa[1]-wa[0])>2) ) || (!norm)) )
                  g.drawLine(x+wa[i]+1,y+h-a,x+wa[i]+1,y-a);
        }
  }

  /**
   * y becomes the bottom pixel row, and after h-- the row y-h is d.y-ascent, the top row. Bit 1 of
   * topmask adds the bottom bar and bit 2 adds the top bar: 3 gives a square bracket, 1 a floor
   * and 2 a ceiling. inc doubles every stroke one pixel inward.
   */
  static void drawBRAK(CharInfo d,int side, int topmask, Graphics g) {
        int h = d.h;
        int x = d.x;
        int y = d.y+h-d.ascent-1;
        h--;
        int w = d.w-1;
        int inc = (d.p>18) ? 1 : 0;

        if (side == 0) {
          g.drawLine(x,y,x,y-h);
          g.drawLine(x+inc,y,x+inc,y-h);
        }
        else {
          g.drawLine(x+w,y,x+w,y-h);
          g.drawLine(x+w-inc,y,x+w-inc,y-h);
        }
        if (((topmask & 0x01) != 0)) {
          g.drawLine(x,y,x+w,y);
          g.drawLine(x,y-inc,x+w,y-inc);
        }
        if (((topmask & 0x02) != 0)) {
          g.drawLine(x,y-h,x+w,y-h);
          g.drawLine(x,y-h+inc,x+w,y-h+inc);
        }
  }

  /**
   * y is the bottom edge and y-h the top edge. Side 0 puts the point at the left middle and side 1
   * at the right middle; inc adds a copy shifted one pixel sideways.
   */
  static void drawANGLE(CharInfo d,int side, Graphics g ) {

        int h = d.h;
        int x = d.x;
        int y = d.y+h-d.ascent;
        int w = d.w-1;
        int inc = (d.p>18) ? 1 : 0;

        if (side == 0) {
          g.drawLine(x+w,y,x,y-h/2);
          g.drawLine(x,y-h/2,x+w,y-h);
          g.drawLine(x+w+inc,y,x+inc,y-h/2);
          g.drawLine(x+inc,y-h/2,x+w+inc,y-h);
        }
        else {
          g.drawLine(x,y,x+w,y-h/2);
          g.drawLine(x+w,y-h/2,x,y-h);
          g.drawLine(x-inc,y,x+w-inc,y-h/2);
          g.drawLine(x+w-inc,y-h/2,x-inc,y-h);
        }
  }

  /**
   * end first caps the hook height h1, then is reused as the stroke count. Example h=40, p=12:
   * end=7 and h/10=4, so h1=4 and h2=16. With w=8, w1=4; side 0 gives hooks at x+7 and the tip at
   * x+1, and side 1 swaps them. The six segments go top hook, upper stem, upper diagonal to the
   * tip, lower diagonal, lower stem, bottom hook.
   */
  static void drawBRACE(CharInfo d,int side, Graphics g ) {
        int h = d.h;
        int x = d.x;
        int y = d.y+h-d.ascent;
        int w = d.w;
        int end = (d.p+3)/2;
        int h1 = h/10 > end ? end : h/10;
        int h2 = h/2 - h1;
        int w1 = w/2;
        int w0 = 0;
        int w2 = 0;
        if (side == 0) {
          w0 = w*3/4+1;
          w2 = w*1/4-1;
        }
        else {
          w2 = w*3/4+1;
          w0 = w*1/4-1;
        }
      if (d.p > 18) {
          end=2;
    }
    else { 
          end=1;
    }  
        for (int hx = 0; hx < end; hx++) {
            g.drawLine(x+w1+hx,y-h+h1,x+w0+hx,y-h);
            g.drawLine(x+w1+hx,y-h+h2,x+w1+hx,y-h+h1);
            g.drawLine(x+w2+hx,y-h/2,x+w1+hx,y-h+h2);
            g.drawLine(x+w1+hx,y-h2,x+w2+hx,y-h/2);
            g.drawLine(x+w1+hx,y-h1,x+w1+hx,y-h2);
            g.drawLine(x+w0+hx,y,x+w1+hx,y-h1);
        }
  }

  /**
   * Each arc lies on an ellipse 2w wide and h tall, spanning plus or minus deg_ang around 180
   * degrees (side 0) or 0 degrees (side 1). Example w=10, h=40: atan(2) is about 63.4, so
   * deg_ang=63 and the left arc starts at 117 and sweeps 126 degrees. Each higher p threshold adds
   * an arc offset or widened by a pixel or two to thicken the stroke.
   */
  static void drawPAREN(CharInfo d,int side, Graphics g ) {
        int x = d.x;
        int y = d.y;
        int w = d.w;
        int h = d.h;
        int a = d.ascent;
        double ang = Math.atan(h/(2.0*w));
        int deg_ang = (int) (ang/Math.PI*180.0);
        if (side == 0) {
          g.drawArc((int) (x+0.2*w+1),y-a,2*w,h,180-deg_ang,2*deg_ang);
          if (d.p > 18) {
              g.drawArc((int) (x+0.2*w),y-a,2*w+2,h,180-deg_ang,2*deg_ang);
          }
          if (d.p > 24) {
              g.drawArc((int) (x+0.2*w)-1,y-a,2*w+4,h,180-deg_ang,2*deg_ang);
          }
          if (d.p > 30) {
              g.drawArc((int) (x+0.2*w),y-a,2*w,h,180-deg_ang,2*deg_ang);
          }
          if (d.p > 36) {
              g.drawArc((int) (x+0.2*w)-2,y-a,2*w+6,h,180-deg_ang,2*deg_ang);
              g.drawArc((int) (x+0.2*w)-3,y-a,2*w+8,h,180-deg_ang,2*deg_ang);
          }
          if (d.p > 48) {
              g.drawArc((int) (x+0.2*w)-4,y-a,2*w+10,h,180-deg_ang,2*deg_ang);
          }
        }
        else {
          g.drawArc((int) (x-1.2*w),y-a,2*w,h,deg_ang,-2*deg_ang);
          if (d.p > 18) {
              g.drawArc((int) (x-1.2*w)-1,y-a,2*w+2,h,deg_ang,-2*deg_ang);
          }
          if (d.p > 24) {
              g.drawArc((int) (x-1.2*w)-2,y-a,2*w+4,h,deg_ang,-2*deg_ang);
          }
          if (d.p > 30) {
              g.drawArc((int) (x-1.2*w)+1,y-a,2*w,h,deg_ang,-2*deg_ang);
          }
          if (d.p > 36) {
              g.drawArc((int) (x-1.2*w)-3,y-a,2*w+6,h,deg_ang,-2*deg_ang);
              g.drawArc((int) (x-1.2*w)-4,y-a,2*w+8,h,deg_ang,-2*deg_ang);
          }
          if (d.p > 48) {
              g.drawArc((int) (x-1.2*w)-5,y-a,2*w+10,h,deg_ang,-2*deg_ang);
          }
        }
  }

  /**
   * a is half of ascent plus descent, and mid is the row near the vertical centre of the box. Each
   * head is two lines from the tip, reaching back 1.4a and a up or down. Example ascent 6, descent
   * 4: a=5, mid=y, and the heads reach back 7 pixels. Type 1 draws the right head, 0 the left, and
   * 2 both.
   */
  static void drawHARROW(CharInfo d,Graphics g ,int type){
        int x = d.x;
        int y = d.y;
        int w = d.w;
        int a = (d.ascent+d.descent)/2;
        int mid = y-d.ascent+a+1;

        g.drawLine(x,mid,x+w,mid);
        if (d.p > 24) {
            g.drawLine(x,mid+1,x+w,mid+1);
        }
        if ((type ==1) || (type==2)) {
            g.drawLine(x+w-(int) (1.4*a),mid-a,x+w,mid);
            g.drawLine(x+w-(int) (1.4*a),mid+a,x+w,mid);
            if (d.p > 24) {
                g.drawLine(x+w-(int) (1.4*a)-1,mid-a,x+w-1,mid);
                g.drawLine(x+w-(int) (1.4*a),mid+a+1,x+w,mid+1);
            }
        }
        if ((type ==0) || (type==2)) {
            g.drawLine(x+(int) (1.4*a),mid-a,x,mid);
            g.drawLine(x+(int) (1.4*a),mid+a,x,mid);
            if (d.p > 24) {
               g.drawLine(x+(int) (1.4*a)+1,mid-a,x+1,mid);
               g.drawLine(x+(int) (1.4*a),mid+a+1,x,mid+1);
            }
        }
  }

  /**
   * The shaft runs down the centre column from y+descent to y-ascent. The heads spread to the full
   * width with a depth of 1.1 times half the width. Type 0 points up, 1 down, and 2 both ways.
   */
  static void drawVARROW(CharInfo d,Graphics g, int type){
        int x = d.x;
        int y = d.y;
        int w = d.w;
        int as = d.ascent;
        int ds = d.descent;
        int a = w/2;
        int mid = x+a;

        g.drawLine(mid,y+ds,mid,y-as);
        if (d.p > 24) {
          g.drawLine(mid+1,y+ds,mid+1,y-as);
        }
        if ((type == 0) || (type == 2)) {
            g.drawLine(x,y-as+(int) (1.1*a),mid,y-as);
            g.drawLine(x+w,y-as+(int) (1.1*a),mid,y-as);
            if (d.p > 24) {
              g.drawLine(x+1,y-as+(int) (1.1*a),mid+1,y-as);
              g.drawLine(x+w-1,y-as+(int) (1.1*a),mid,y-as);
            }
        }
        if ((type == 1) ||(type == 2))
        {
            g.drawLine(x,y+ds-(int) (1.1*a),mid,y+ds);
            g.drawLine(x+w,y+ds-(int) (1.1*a),mid,y+ds);
            if (d.p > 24) {
              g.drawLine(x+1,y+ds-(int) (1.1*a),mid+1,y+ds);
              g.drawLine(x+w-1,y+ds-(int) (1.1*a),mid,y+ds);
            }
        }
  }

 /**
  * Draws an outline box inset by gap (2 above p 18, else 1). Example x=0, w=10, h=20, gap 1: the
  * box starts at x+1 and y-ascent+2 and is 8 wide and 17 tall.
  */
 static void drawUNKNOWN(CharInfo d,Graphics g ) {
        int x = d.x;
        int y = d.y;
        int w = d.w;
        int h = d.h;
        int gap = (d.p>18) ? 2 : 1;
        g.drawRect(x+gap,y-d.ascent+2*gap, w-2*gap,h-2*gap-1);
}

 /**
  * Draws exactly the same inset box as drawUNKNOWN.
  */
 static void drawTEMPLATE(CharInfo d,Graphics g ) {
        int x = d.x;
        int y = d.y;
        int w = d.w;
        int h = d.h;
        int gap = (d.p>18) ? 2 : 1;
        g.drawRect(x+gap,y-d.ascent+2*gap, w-2*gap,h-2*gap-1);
}

 /**
  * The bar sits on row y itself and covers x through x+w inclusive; above p 24 a second row is
  * added below it.
  */
 static void drawBAR(CharInfo d,Graphics g ) {
        int x = d.x;
        int y = d.y;
        int w = d.w;
        int h = d.h;
        g.drawLine(x,y,x+w,y);
        if (d.p > 24) {
           g.drawLine(x,y+1,x+w,y+1);
        }
}

 /**
  * The dot size is the ascent, at least 1; under 3 it is a filled square, otherwise a filled
  * circle. Example w=10, rad=4: (10-4)/2=3 and 1.5+3 truncates to 4, so the dot spans x+4 to x+7
  * and starts at y-2.
  */
 static void drawDOT(CharInfo d,Graphics g ) {
        int x = d.x;
        int y = d.y;
        int w = d.w;
        int rad = (d.ascent<1) ? 1: d.ascent;
        if (rad < 3) 
            g.fillRect(x+(int) (1.5+(w-rad)/2),
                   y-(int) (rad/2+0.6),   
                   rad,rad);
        else
            g.fillOval(x+(int) (1.5+(w-rad)/2),
                   y-(int) (rad/2+0.6),   
                   rad,rad);
}

 /**
  * The left dot ends just before the centre and the right one starts just past it. Example w=10,
  * rad=2: the dots start at x+3 and x+6, leaving column x+5 empty.
  */
 static void drawDDOT(CharInfo d,Graphics g ) {
        int x = d.x;
        int y = d.y;
        int w = d.w;
        int rad = (d.ascent<1) ? 1: d.ascent;
        if (rad < 3) { 
            g.fillRect(x+w/2-rad,
                   y-(int) (rad/2+0.6),   
                   rad,rad);
            g.fillRect(x+(w+rad)/2,
                   y-(int) (rad/2+0.6),   
                   rad,rad);
        }
        else {
            g.fillOval(x+w/2-rad,
                   y-(int) (rad/2+0.6),   
                   rad,rad);
            g.fillOval(x+(w+rad)/2,
                   y-(int) (rad/2+0.6),   
                   rad,rad);
        }
}

 /**
  * A caret has its ends on row y and its apex at y-(a-1). With check set the offsets swap, so the
  * ends sit at the top and the vertex on the baseline, forming a V. Above p 24 a second copy is
  * drawn one row lower.
  */
 static void drawHAT(CharInfo d,Graphics g, boolean check ) {
        int x = d.x;
        int y = d.y;
        int w = d.w;
        int a = d.ascent;
        int v[] = {0,a-1};
        if (check) {
            v[0] = a-1;
            v[1] = 0;
        }
        g.drawLine(x,y-v[0],x+w/2,y-v[1]);
        g.drawLine(x+w-1,y-v[0],x+w/2,y-v[1]);
        if (d.p > 24) {
          g.drawLine(x,y+1-v[0],x+w/2,y+1-v[1]);
          g.drawLine(x+w/2,y+1-v[1],x+w-1,y+1-v[0]);
        }
}

 /**
  * The shaft lies on row y; the head is a single barb from 1.3a back and a up down to the tip, on
  * the upper side only.
  */
 static void drawVEC(CharInfo d,Graphics g ) {
        int x = d.x;
        int y = d.y;
        int w = d.w-1;
        int a = d.ascent;
        g.drawLine(x,y,x+w,y);
        g.drawLine(x+w-(int)(1.3*a),y-a,x+w,y);
        if (d.p > 24) {
            g.drawLine(x,y+1,x+w,y+1);
            g.drawLine(x+w-(int)(1.3*a)-1,y-a,x+w-1,y);
        }
}

 /**
  * iw is an integer division before widening to double, so w=12 gives 2.0. The path rises from
  * (x,y) by iy, runs flat to x+2iw, falls diagonally to iy below y at x+w-2iw, runs flat again,
  * then climbs back to (x+w,y). iy is p/15 with a minimum of 1, and above p 24 the path is
  * repeated one row lower.
  */
 static void drawTILDE(CharInfo d,Graphics g ) {
        int x = d.x;
        int y = d.y;
        int w = d.w;
        int end = 0;
        double iw = w/5;
        int iy = d.p/15;
        if (iw < 1.0) iw =1.0;
        if (iy <1) iy = 1;
        if (d.p > 24) end = y+2;  else end =  y+1;
        for (int ty = y; ty < end; ty++) {
          g.drawLine(x,ty,(int) (x+iw),ty-iy);
          g.drawLine((int) (x+iw),ty-iy,(int) (x+2*iw),ty-iy);
          g.drawLine((int) (x+2*iw),ty-iy,(int) (x+w-2*iw),ty+iy);
          g.drawLine((int) (x+w-2*iw),ty+iy,(int) (x+w-iw),ty+iy);
          g.drawLine((int) (x+w-iw),ty+iy,x+w,ty);
        }
}

 static void drawCUB(CharInfo d,Graphics g, boolean upper ) {

       // /               \
       // \               /
       //  \   * * * *   / 
       //   \ *       * /
       //     *       *
       // x x *       * x x
       // ^ ^ x       x ^ ^  
       // l1  h1
        int x = d.x;
        int y = d.y;
        int w = d.w-1;
        int a = d.ascent;
        int end = 0;

        // w1 is the end-arm width, growing by one pixel per 24 of p.
        int w1 = d.p/24+1;
        if (w1 < 1) w1=1;
        int wd = w/2 - w1;

        if (a < 3) a = 3;
        int l1=(int) (0.1*a);
        l1 = (l1 < 1) ? 1 : l1;
        int l2=(int) (0.15*a);
        // Example a=20: l1=2 and l2=3, giving h = {2, 10, 17}, so the ends sit 2 up, the arms 10
        // up and the centre point 17 up. Setting upper swaps the ends and the centre, which turns
        // the brace over.
        int h[] = { l1, (int) (a/2.0+0.5), a-l2};
        if (upper) {
           int tmp = h[0];
           h[0]=h[2];
           h[2]=tmp;
        }
        if (d.p > 24) end = 2; else end = 1;
        for (int hx = 0; hx < end; hx++) {
            g.drawLine(x+w,y-h[0]+hx,x+w-w1,y-h[1]+hx);
            g.drawLine(x+w-wd,y-h[1]+hx,x+w-w1,y-h[1]+hx);
            g.drawLine(x+w/2,y-h[2]+hx,x+w-wd,y-h[1]+hx);
            g.drawLine(x+wd,y-h[1]+hx,x+w/2,y-h[2]+hx);
            g.drawLine(x+w1,y-h[1]+hx,x+wd,y-h[1]+hx);
            g.drawLine(x,y-h[0]+hx,x+w1,y-h[1]+hx);
        }
}

 /**
  * The bar lies on row y, or on row y-a when isTopBracket is set; the legs at both ends run from
  * y-a to y. vinc thickens the bar one row toward the legs, and hinc adds one leg column inward. a
  * is at least 2, so the legs always have some height.
  */
 static void drawHBRAK(CharInfo d,Graphics g, boolean isTopBracket ) {
        int x = d.x;
        int y = d.y;
        int w = d.w-1;
        int a = (d.ascent<2) ? 2 : d.ascent;
        int hinc = (d.p>24) ? 1 : 0;  // horizontal extra for large
        int vinc = (d.p>18) ? 1 : 0;
        int voff = isTopBracket ? a : 0;

        g.drawLine(x,y-voff,x+w,y-voff);
        if (vinc!= 0) {
           if (isTopBracket) {
               g.drawLine(x,y-voff+1,x+w,y-voff+1);
           }
           else {
               g.drawLine(x,y-voff-1,x+w,y-voff-1);
           }
        }
        for (int i=0;i<=hinc;i++) {
           g.drawLine(x+i,y-a,x+i,y);
           g.drawLine(x+w-i,y-a,x+w-i,y);
        }
}


}
