package swdl.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps, per device IP, since when the device is waited for while a site is connected and
 * validated. Once started, a watchdog looks every second for devices that have not answered
 * within the SNMP time-out (timeout times retries): they are logged as not answering and no
 * longer waited for.
 */
public class SwdlPendingTimer
{
	private static final String FILE = "SwdlPendingTimer.java";
	private static final long CHECK_PERIOD = 1000;
	private static SwdlPendingTimer instance;

	private final Map<String, Date> pending = new HashMap<String, Date>();
	private Timer watchdog;

	public static synchronized SwdlPendingTimer instance()
	{
		if (instance == null)
		{
			instance = new SwdlPendingTimer();
		}
		return instance;
	}

	/**
	 * @param ip    device IP
	 * @param since when the device was contacted, or null once it answered (or is no longer
	 *              waited for)
	 */
	public synchronized void updateTimers(String ip, Date since)
	{
		if (ip == null)
		{
			return;
		}
		if (since == null)
		{
			pending.remove(ip);
		}
		else
		{
			pending.put(ip, since);
		}
	}

	/** Starts the watchdog over the devices waited for. */
	public synchronized void startTimers()
	{
		if (watchdog != null)
		{
			return;
		}
		watchdog = new Timer("SwdlPendingTimer", true);
		watchdog.schedule(new TimerTask()
		{
			public void run()
			{
				expireTimers(new Date());
			}
		}, CHECK_PERIOD, CHECK_PERIOD);
	}

	/** Stops the watchdog; the devices stay recorded. */
	public synchronized void stopTimers()
	{
		if (watchdog != null)
		{
			watchdog.cancel();
			watchdog = null;
		}
	}

	/** Stops the watchdog and forgets every device. */
	public synchronized void clearTimers()
	{
		stopTimers();
		pending.clear();
	}

	synchronized void expireTimers(Date now)
	{
		long limit = (long) ApplParams.instance().getSnmpTimeout() * (ApplParams.instance().getSnmpRetries() + 1);
		for (Iterator<Map.Entry<String, Date>> it = pending.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<String, Date> entry = it.next();
			if (now.getTime() - entry.getValue().getTime() > limit)
			{
				SwdlLogger.warn(FILE, "No answer from " + entry.getKey() + " since " + entry.getValue());
				it.remove();
			}
		}
	}
}
