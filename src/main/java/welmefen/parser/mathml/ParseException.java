package welmefen.parser.mathml;

import welmefen.util.ErrorHandler;

/**
 * This is an exception handler for parsing. It will throw 
 * exceptions with certain tokens.
 */

public class ParseException extends Exception
{
	Tokenizer tk;

	
	/**
	 * @param message the message for the exception
	 * @param tok	the tokenizer to do the parsing
	 */
	public ParseException (String message, Tokenizer tok)
	{
		super(message);
		tk = tok;
	}

	
	/**
	 * Prints error message with usage errors..
	 */
	public void printError (ErrorHandler err)
	{
		err.println(getMessage());
		// With no tokenizer, only the message is printed.
		if (tk != null)
		{
			tk.printError(err);
		}
	}
}
