/*
 * Checked exception thrown by Hasher.getHash; the two-argument form keeps the underlying exception
 * as its cause.
 */
package pnm.usrmgr;

/**
 * A hash could not be computed.
 */
public class GeneralHashException extends Exception
{
    private static final long serialVersionUID = 1L;

    public GeneralHashException(String message)
    {
        super(message);
    }

    public GeneralHashException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
