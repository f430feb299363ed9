/*
 * Routes printed text to a file, to standard output, to its own window with a text area, or only
 * to an in-memory buffer, and the constructor chooses which through three flags. Every print and
 * println overload ends in print(String). That method converts line endings, writes to the chosen
 * target and also appends the same text to sb. Output to the file or standard output uses the
 * platform separator, while the window, or any target once useUnixNewline is set, uses "\n". A
 * lone CR or LF passed on its own is held until the next print, so a CRLF split over two calls
 * still becomes one newline; close releases a held character before closing the file or flushing
 * standard output.
 */
package welmefen.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class OutputHandler extends Frame {
    /**
     * The platform line separator, used by println and as the target ending for file and console
     * output.
     */
    public static final String NEWLINE = 
        System.getProperty("line.separator");
    public static final String UNIXNEWLINE = "\n";
    public static final String MACNEWLINE = "\r";
    public static final String WINDOWSNEWLINE = "\r\n";
    private Panel p; private Button b;
    /**
     * 0 means nothing is held; otherwise it holds 10 (LF) or 13 (CR) from a one-character print.
     */
    private int pendingChar = 0;
    /**
     * outstrm is set only in file or console mode, and outtext only in window mode.
     */
    TextArea outtext; PrintWriter outstrm;
    boolean fileOut = false;
    boolean commandLineOut = false;
    boolean textareaOut = false;
    boolean useUnixNewline = false;
    
    /**
     * Holds a copy of everything printed since construction or the last reset.
     */
    StringBuffer sb = new StringBuffer();
    
    public OutputHandler(String outfile, Frame baseframe) {
        if (outfile != null) {
            fileOut = true;
            try {
                // UTF-8 is tried first; the fallbacks use the platform default encoding.
                try {
                    outstrm = new PrintWriter(
                        new OutputStreamWriter(new FileOutputStream(
                        outfile), "UTF-8"));
                } catch (UnsupportedEncodingException uee) {
                    outstrm = new PrintWriter(
                        new OutputStreamWriter(new FileOutputStream(
                        outfile)));
                } catch (IllegalArgumentException iae) {
                    outstrm = new PrintWriter(
                        new OutputStreamWriter(new FileOutputStream(
                        outfile)));
                }
            } catch (Exception e) {
                // All three flags are false here, so these messages reach only sb.
                fileOut = false;
                println("Couldn't open file " + outfile + 
                    " for output.");
                println("Using the screen instead."); println("");
                // Only a non-null baseframe is replaced, so the choice below between window and
                // console is unchanged, but the window's background then comes from this frame.
                if (baseframe != null)
                    baseframe = this;
            }
        }

        if (!fileOut) {
            if (baseframe != null) {
                commandLineOut = false;
                textareaOut = true;
                setResizable(true);
                setFont(new Font("Courier", Font.PLAIN, 12));
                setBackground(baseframe.getBackground());
                outtext = new TextArea(20, 80);
                outtext.setEditable(false);
                p = new Panel();
                b = new Button("Close");
                b.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        dispose();
                    }
                });



                // Pressing Enter while the Close button has focus also closes the window.
                b.addKeyListener(new KeyAdapter(){
                public void keyPressed(KeyEvent e) {
                        if (e.getKeyCode()==KeyEvent.VK_ENTER )
                          dispose();
                    }

                });
                p.add(b);
                add(p, BorderLayout.SOUTH);
                add(outtext, BorderLayout.CENTER);
                // Packing first gives getSize the real frame size for centering. For example, a
                // 1280x1024 screen and a 600x400 frame give (340, 312).
                pack();
                Toolkit tk = Toolkit.getDefaultToolkit();
                Dimension sd = tk.getScreenSize();
                Dimension md = getSize();
                setLocation((sd.width-md.width)/2, 
                    (sd.height-md.height)/2);
                addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        dispose();
                    }
                });
            } else {
                commandLineOut = true;
                textareaOut = false;
                try {
                    outstrm = new PrintWriter(
                        new OutputStreamWriter(System.out, "UTF-8"));
                } catch (UnsupportedEncodingException uee) {
                    outstrm = new PrintWriter(
                        new OutputStreamWriter(System.out));
                } catch (IllegalArgumentException iae) {
                    outstrm = new PrintWriter(
                        new OutputStreamWriter(System.out));
                }
            }
        }
    }

    /**
     * Always opens in window mode with the given background and title. Unlike the other window
     * path, it is not centred on screen.
     */
    public OutputHandler(Color bg, String title) {
        fileOut = false;
        commandLineOut = false;
        textareaOut = true;
        setResizable(true);
        setFont(new Font("Courier", Font.PLAIN, 12));
        setBackground(bg);                
        setTitle(title);
        outtext = new TextArea(20, 80);
        outtext.setEditable(false);
        p = new Panel();
        b = new Button("Close");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        b.addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode()==KeyEvent.VK_ENTER )
                      dispose();
                }
        });
        p.add(b);
        add(p, BorderLayout.SOUTH);
        add(outtext, BorderLayout.CENTER);
        pack();
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
    }
    
    public OutputHandler(String outfile) {
        this(outfile, (Frame)null);
    }
    
    public OutputHandler(Frame baseframe) {
        this((String)null, baseframe);
    }
    
    public OutputHandler() {
        this((String)null, (Frame)null);
    }
    
    /**
     * Buffer mode: text is appended straight into the caller's StringBuffer, and outstrm and
     * outtext stay null.
     */
    public OutputHandler(StringBuffer s) {
        sb = s;
        fileOut = false;
        commandLineOut = false;
        textareaOut = false;
    }
    
    public String getString() {
        return sb.toString();
    }
    
    public void reset() {
        // In buffer mode this detaches sb from the caller's buffer, so later text no longer
        // reaches it.
        sb = new StringBuffer();
        if (textareaOut)
            outtext.setText("");
    }
    
    public void print(String text) {
        String myNL = NEWLINE;
        if (textareaOut || useUnixNewline)
            myNL = UNIXNEWLINE;
            
        // Text longer than one character with nothing held is converted at once; for example,
        // "a\r\nb" in the window becomes "a\nb".
        if (text.length() > 1 && pendingChar == 0)
            text = convertNewline(text, myNL);
        else if (pendingChar != 0) {
            // The held character is joined first. For example, a held CR followed by "\nabc" gives
            // "\r\nabc", which becomes one newline plus "abc".
            text = ((char)pendingChar)+text;
            
            text = convertNewline(text, myNL);
            pendingChar = 0;
        } else {
            // hold back a lone CR or LF so a following half of CRLF can join it
            int c = (text.length()>0) ? 
                (int)text.charAt(0) : 0;
            // Any other single character, or empty text, passes through unchanged.
            if (c==10 || c==13) {
                pendingChar = c;
                text = null;
            } else
                pendingChar = 0;
        }

        if (text!=null) {
            // In buffer mode neither branch applies, so the text goes only to sb.
            if (fileOut || commandLineOut)
                outstrm.print(text);
            else if (textareaOut)
                outtext.append(text);

            sb.append(text);
        }
    }
    
    public void print() { print(""); }
    
    public void print(Object o) {
        print(o.toString());
    }

    public void print(char[] c) {
        print(String.valueOf(c));
    }

    public void print(char c) {
        print(String.valueOf(c));
    }

    public void print(int i) {
        print(String.valueOf(i));
    }

    public void print(long l) {
        print(String.valueOf(l));
    }

    public void print(float f) {
        print(String.valueOf(f));
    }

    public void print(double d) {
        print(String.valueOf(d));
    }

    public void print(boolean b) {
        print(String.valueOf(b));
    }
    
    public void println(String text) {
        // On a platform whose separator is a single "\n", println("") gives print a one-character
        // string, which is held until the next print or close.
        print(text+NEWLINE);
    }

    public void println() { println(""); }

    public void println(Object o) {
        println(o.toString());
    }

    public void println(char[] c) {
        println(String.valueOf(c));
    }

    public void println(char c) {
        println(String.valueOf(c));
    }

    public void println(int i) {
        println(String.valueOf(i));
    }

    public void println(long l) {
        println(String.valueOf(l));
    }

    public void println(float f) {
        println(String.valueOf(f));
    }

    public void println(double d) {
        println(String.valueOf(d));
    }

    public void println(boolean b) {
        println(String.valueOf(b));
    }
    
    public void close() {
        // A character still held back is written as a newline before the stream is finished; print
        // with no text releases it.
        if (pendingChar != 0) {
            // print with no text releases the held character once
            print("");
        }
        // Standard output is only flushed, not closed, so System.out stays usable afterwards.
        if (fileOut)
            outstrm.close();
        else if (commandLineOut) {
            outstrm.flush();
        }
    }
    
    public void setColor(Color bg) {
        // outtext exists only in window mode.
        outtext.setBackground(bg);
    }

    public boolean isFileOutput() {
        return fileOut;
    }
    
    public void useUnixNewline(boolean use) {
        useUnixNewline = use;
    }
    
    public static String convertNewline(String source) {
        return convertNewline(source, NEWLINE);
    }

    /**
     * Treats CRLF, a lone CR and a lone LF each as one myNL. For "a\r\nb\rc\n", the CR before LF
     * appends nothing, the LF appends myNL, and the lone CR appends myNL, which gives a, NL, b,
     * NL, c, NL.
     */
    public static String convertNewline(String source, String myNL) {
        StringBuffer tmp = new StringBuffer();
            
        for(int i = 0; i < source.length(); i++) {
            int c1 = (int)source.charAt(i);
            int c2 = (i+1<source.length()) ?
                (int)source.charAt(i+1) : 0;
                
            if (c1==13 && c2!=10)
                tmp.append(myNL);
            else if (c1==10)
                tmp.append(myNL);
            else if (c1!=13)
                tmp.append(source.charAt(i));
        }
        
        return tmp.toString();
    }
}
