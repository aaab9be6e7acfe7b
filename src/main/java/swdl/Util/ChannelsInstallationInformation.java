package swdl.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Installation record of a batch of channels whose devices are installed together.
 */
public class ChannelsInstallationInformation extends DevicesGroupInstallationInformation
{
	private final int operationId;
	private final List<Integer> channels;

	/**
	 * @param operationId the install operation
	 * @param channels    ids of the channels of the batch
	 */
	public ChannelsInstallationInformation(int operationId, List<Integer> channels)
	{
		this.operationId = operationId;
		this.channels = new ArrayList<Integer>(channels);
	}

	public int getOperationId()
	{
		return operationId;
	}

	public List<Integer> getChannels()
	{
		return new ArrayList<Integer>(channels);
	}

	@Override
	public String getDescription()
	{
		return (channels.size() == 1 ? "Channel " : "Channels ") + channels.toString().replaceAll("[\\[\\]]", "");
	}
}
