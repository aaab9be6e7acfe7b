package swdl.RSBuilder;

/**
 * Thrown while building a device whose IP address is already connected in single device mode.
 * The site builders catch it before RSBuilderException and report RequestStatus.ALREADY_CONNECTED.
 */
public class RSBuilderAlreadyConnectedException extends RSBuilderException {

	private static final long serialVersionUID = 1L;

	public RSBuilderAlreadyConnectedException(String message) {
		super(message);
	}
}
