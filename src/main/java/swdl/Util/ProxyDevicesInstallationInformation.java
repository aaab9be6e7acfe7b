package swdl.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Installation record of the proxy devices (site controllers, RDMs) of an install operation. Their
 * install starts before the channels and ends after them: it pauses while the channel batches
 * install, which are recorded here.
 */
public class ProxyDevicesInstallationInformation extends DevicesGroupInstallationInformation
{
	private final String description;
	private final List<ChannelsInstallationInformation> pausingInstallations =
			new ArrayList<ChannelsInstallationInformation>();

	public ProxyDevicesInstallationInformation(String description)
	{
		this.description = description;
	}

	/** Records a channel batch installed while the proxy install waits. */
	public synchronized void addPausingInstallation(ChannelsInstallationInformation channelsInstallation)
	{
		pausingInstallations.add(channelsInstallation);
	}

	public synchronized List<ChannelsInstallationInformation> getPausingInstallations()
	{
		return new ArrayList<ChannelsInstallationInformation>(pausingInstallations);
	}

	@Override
	public synchronized String getDescription()
	{
		return description + " (paused for " + pausingInstallations.size() + " channel batch"
				+ (pausingInstallations.size() == 1 ? "" : "es") + ")";
	}
}
