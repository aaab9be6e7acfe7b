package swdl.SystemComponents;

/**
 * Transfer direction of a fileset (nmaSwdlFilesetXferDirection): 1 the device pulls the fileset
 * from the depot, 2 the fileset is pushed to the device.
 */
public class NmaSwdlDirection
{
	public static final int PULL = 1;
	public static final int PUSH = 2;

	private final int direction;

	public NmaSwdlDirection(int direction)
	{
		this.direction = direction;
	}

	public String toString()
	{
		switch (direction)
		{
		case PULL:
			return "Pull";
		case PUSH:
			return "Push";
		default:
			return "Unknown (" + direction + ")";
		}
	}
}
