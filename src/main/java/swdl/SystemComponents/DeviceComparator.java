package swdl.SystemComponents;

import java.util.Comparator;

/**
 * Orders devices by ascending device id, the order in which proxy candidates are tried.
 */
public class DeviceComparator implements Comparator<Device>
{
	public int compare(Device first, Device second)
	{
		return Integer.compare(first.getDevId(), second.getDevId());
	}
}
