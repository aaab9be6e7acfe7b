package swdl.SWRepository;

/**
 * A software depot operation that was refused. The cause tells the callers why:
 * 3 = the fileset version is already in the local depot and overwriting was not allowed,
 * 5 = the label is already used by another fileset component,
 * 6 = a checksum of the fileset does not match (the message is null then).
 */
public class SWRepositoryException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCause;

	public SWRepositoryException(String message, int errorCause) {
		super(message);
		this.errorCause = errorCause;
	}

	public int getErrorCause() {
		return errorCause;
	}
}
