package swdl.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swdl.SystemComponents.ApiParameters;
import swdl.SystemComponents.WatchdogTmrIF;

/**
 * Starts and stops the heart beats of the devices' download sessions, kept per operation so that
 * all heart beats of an operation can be stopped when it completes.
 */
public class SwdlHeartBeatFactory
{
	private static final String FILE = "SwdlHeartBeatFactory.java";
	private static final Map<Integer, List<SwdlHeartBeatTimer>> heartBeats =
			new HashMap<Integer, List<SwdlHeartBeatTimer>>();

	/**
	 * Starts the heart beat of a device.
	 *
	 * @param apiParams   the device's API parameters (IP, registration duration)
	 * @param watchdog    told when the agent stops answering
	 * @param operationId the operation the download belongs to
	 * @return the running heart beat
	 */
	public static synchronized SwdlHeartBeatTimer createHeartBeat(ApiParameters apiParams, WatchdogTmrIF watchdog,
			Integer operationId)
	{
		SwdlHeartBeatTimer timer = new SwdlHeartBeatTimer(apiParams, watchdog);
		List<SwdlHeartBeatTimer> timers = heartBeats.get(operationId);
		if (timers == null)
		{
			timers = new ArrayList<SwdlHeartBeatTimer>();
			heartBeats.put(operationId, timers);
		}
		timers.add(timer);
		timer.start();
		SwdlLogger.info(FILE, "Started " + timer + " for operation " + operationId);
		return timer;
	}

	public static synchronized void stopHeartBeat(SwdlHeartBeatTimer timer, Integer operationId)
	{
		if (timer == null)
		{
			return;
		}
		timer.stopHeartBeat();
		List<SwdlHeartBeatTimer> timers = heartBeats.get(operationId);
		if (timers != null)
		{
			timers.remove(timer);
			if (timers.isEmpty())
			{
				heartBeats.remove(operationId);
			}
		}
		SwdlLogger.info(FILE, "Stopped " + timer + " of operation " + operationId);
	}

	public static synchronized void stopAllHeartBeats(int operationId)
	{
		List<SwdlHeartBeatTimer> timers = heartBeats.remove(operationId);
		if (timers != null)
		{
			for (SwdlHeartBeatTimer timer : timers)
			{
				timer.stopHeartBeat();
			}
			SwdlLogger.info(FILE, "Stopped " + timers.size() + " heart beats of operation " + operationId);
		}
	}
}
