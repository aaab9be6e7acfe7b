package swdl.SystemComponents;

/**
 * Thrown when a device cannot be asked for, or cannot carry out, a version table request.
 */
public class DeviceException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DeviceException(String message)
	{
		super(message);
	}
}
