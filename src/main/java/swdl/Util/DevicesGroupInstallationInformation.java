package swdl.Util;

import java.util.Date;

/**
 * Installation record of one group of devices installed together in an install operation: when
 * the first of them started installing, when the last one finished, and how many devices were
 * installed (the LANs of a site install the same group side by side, so each adds its devices).
 */
public abstract class DevicesGroupInstallationInformation
{
	private Date startDate;
	private Date endDate;
	private int concurrentlyInstalledDevicesCount = 0;

	/** @return what the group is, for the operation report */
	public abstract String getDescription();

	/** Records the start of the group's install; only the first call of the operation counts. */
	public synchronized void regiterStartDate()
	{
		if (startDate == null)
		{
			startDate = new Date();
		}
	}

	/** Records the end of the group's install; the last call counts. */
	public synchronized void registerEndDate()
	{
		endDate = new Date();
	}

	public synchronized void incrementConcurrentlyInstalledDevicesCount(int numberOfDevices)
	{
		concurrentlyInstalledDevicesCount += numberOfDevices;
	}

	public synchronized Date getStartDate()
	{
		return startDate;
	}

	public synchronized Date getEndDate()
	{
		return endDate;
	}

	public synchronized int getConcurrentlyInstalledDevicesCount()
	{
		return concurrentlyInstalledDevicesCount;
	}
}
