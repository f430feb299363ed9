package welmefen.parser.mathml;

/**
 * A checked exception that carries only a message.
 */
public class PeerException extends Exception
    { // class PeerException

    /**
     * Constructor.
     * @param message The message to be passed.
     */
    public PeerException(String message)
	{ // PeerException
	super(message);
	} // PeerException


    } // class PeerException

/* end file PeerException.java */
