package swdl.RSBuilder;

/**
 * Thrown when a subsystem, one of its devices or its MIB structure cannot be built from what the
 * site controllers answer. The message says why and is shown to the user.
 */
public class RSBuilderException extends Exception {

	private static final long serialVersionUID = 1L;

	public RSBuilderException(String message) {
		super(message);
	}
}
