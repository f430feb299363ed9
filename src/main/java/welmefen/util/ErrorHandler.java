package welmefen.util;

import java.awt.Color;
import java.awt.Frame;
import java.awt.TextArea;

/**
 * ErrorHandler
 *
 * OutputHandler extension for handling any error-related output.  Mainly, the class allows for a seperate object
 * to be used for handling error output (apart from a standard output messaging).  Errors that
 * occur in the ErrorHandler object may be tested using the errorOccurred() method.
 *
 */
public class ErrorHandler extends OutputHandler
{
    private boolean errorOccurred = false;

    /** Constructor which allows handler defaults to be specified.
     *
     * @param errfile File to direct error output as a String.
     * @param baseframe Frame to attach the error output window to.
     * @param h Number of rows to display in the TextArea (if pop-up window created).
     * @param w Number of columns to display in the TextArea (if pop-up window created).
     */
    public ErrorHandler(String errfile, Frame baseframe, int h, int w)
    {
	super(errfile, baseframe);
	setTitle("Error");
	// Replaces the text area created by the superclass with one of the requested h rows by w
	// columns, then repacks the window.
	if(textareaOut)
	{
	    remove(outtext);
	    outtext = new TextArea(h,w);
	    outtext.setEditable(false);
	    add("Center", outtext);
	    pack();
	}
    }

    /** Constructor which specifies which frame to attach the error output window to, and the TextArea
     * size of the pop-up window.
     *
     * @param baseframe Frame to attach the error output window to.
     * @param h Number of rows to display in the TextArea (if pop-up window created).
     * @param w Number of columns to display in the TextArea (if pop-up window created).
     */
    public ErrorHandler(Frame baseframe, int h, int w)
    {
	this((String)null, baseframe, h, w);
    }

    /** Constructor that sets where to direct error output, and which frame to hang the
     * error window off of (with default size).
     *
     * @param errfile File to direct error output as a String.
     * @param baseframe Frame to attach the error output window to.
     */
    public ErrorHandler(String errfile, Frame baseframe)
    {
	this(errfile, baseframe, 10, 45);
    }

    /** Constructor which simply hangs a new error window off of a given Frame.
     *
     * @param baseframe Frame to attach the error output window to.
     */
    public ErrorHandler(Frame baseframe)
    {
	this((String)null, baseframe, 10, 45);
    }

    /** Constructor which sets where to output the error information.
     *
     * @param errfile File to direct output as a String.
     */
    public ErrorHandler(String errfile)
    {
	this(errfile, (Frame)null);
    }

    /** Constructor which simply attaches this ErrorHandler object to a StringBuffer object.
     *
     * @param sb StringBuffer to direct error output to.
     */
    public ErrorHandler(StringBuffer sb)
    {
	super(sb);
    }

    /** No argument constructor, without an error file or base frame.
     */
    public ErrorHandler()
    {
	this((String)null, (Frame)null);
    }
    
    /** Constructor which sets the background color of the pop-up window, if necessary.
     *
     * @param bg Color of the pop-up window (if any).
     */
    public ErrorHandler(Color bg)
    {
	// Uses only the background color and title; no output file or base frame is set.
	super(bg, "Error");
    }

    /** This method simply prints the message, and if an error window is active, displays it
     * to the end-user.
     *
     * @param text Error message to be printed.
     */
    public void print(String text)
    {
	super.print(text);
	// File and command-line output are flushed on each message. A text-area window is shown only
	// if it is not already visible.
	if(fileOut || commandLineOut)
	    outstrm.flush();
	else if(textareaOut && !isShowing())
	    setVisible(true);
        // Any printed text counts as an error, even an empty message.
        errorOccurred = true;
    }

    /** This method is overridden so that the errorOccurred() method will no longer return true,
     * unless there is another error.
     */
    public void reset()
    {
	// Clears the superclass state as well as the flag.
	super.reset();
	errorOccurred = false;
    }

    /** This method simply returns true if there are any error messages printed (via print(String) method)
     * and false otherwise.
     *
     * @return true if there are any error messages printed (via print(String) method)
     * and false otherwise.
     */
    public boolean errorOccurred()
    {
	return errorOccurred;
    }

    /** This method clears the error buffer.
     */
    public void clearError()
    {
	// Discards buffered text and the flag without calling super.reset.
	sb = new StringBuffer();
	errorOccurred = false;
    }
}
