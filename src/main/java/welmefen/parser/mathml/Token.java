package welmefen.parser.mathml;

/**
 * Represents a single token in a particular stream, i.e., how to
 * represent last ucon representation found.
 */
class Token
{
	/** Type of the token (number, string, etc.). */
	int ttype;
	/** Which string is there. */
	String sval;

	/**
	 * Constructor.
	 * @param type Type of token.
	 * @param val Actual string found for token.
	 */
	Token(int type, String val)
	{
		ttype = type;
		sval = val;
	}

	/**
	 * Returns a short dump of this ucon.
	 * @return The name of this object, with the {@link #ttype type}
	 * and {@link #sval}
	 */
	public String toString()
	{
		// Example: type 3 with value ab prints as ttype: 3 sval: "ab".
		return (new StringBuffer("ttype: ").append(ttype).append(
			" sval: \"").append(sval).append("\"").toString());
	}
}
