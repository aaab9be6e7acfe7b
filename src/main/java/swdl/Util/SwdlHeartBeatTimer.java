package swdl.Util;

import pnm.util.PnmSnmp;

import swdl.SystemComponents.ApiParameters;
import swdl.SystemComponents.WatchdogTmrIF;

/**
 * Heart beat of a device's download session: from the start of the download until the API
 * deregisters, the agent is polled every half registration duration. When it has not answered
 * for a whole registration duration, the API is told (WatchdogTmrExpired) and the heart beat
 * ends.
 */
public class SwdlHeartBeatTimer extends Thread
{
	private static final String FILE = "SwdlHeartBeatTimer.java";
	/** polled to see that the agent is alive: nmaSwdlAgentNumOfEntries */
	static final String[] ALIVE_OID = { ".1.3.6.1.4.1.161.3.5.6.6.0" };

	private final String ip;
	private final WatchdogTmrIF watchdog;
	private final long period;
	private final long limit;
	private volatile boolean running = true;

	SwdlHeartBeatTimer(ApiParameters apiParams, WatchdogTmrIF watchdog)
	{
		this.ip = apiParams.getDeviceIp();
		this.watchdog = watchdog;
		this.limit = Math.max(1, apiParams.getRegistrationDuration()) * 1000L;
		this.period = Math.max(1000L, limit / 2);
		setName("SwdlHeartBeatTimer-" + ip);
		setDaemon(true);
	}

	/** Ends the heart beat; the watchdog is not told. */
	public void stopHeartBeat()
	{
		running = false;
		interrupt();
	}

	public boolean isRunning()
	{
		return running;
	}

	public void run()
	{
		long lastAnswer = System.currentTimeMillis();
		while (running)
		{
			try
			{
				sleep(period);
			}
			catch (InterruptedException e)
			{
				// stopped
			}
			if (!running)
			{
				break;
			}
			if (PnmSnmp.snmpGet(ip, ALIVE_OID, new Object[ALIVE_OID.length]) == 0)
			{
				lastAnswer = System.currentTimeMillis();
			}
			else
			{
				long silence = System.currentTimeMillis() - lastAnswer;
				SwdlLogger.warn(FILE, "No heart beat from " + ip + " for " + silence / 1000 + " sec");
				if (silence >= limit)
				{
					running = false;
					watchdog.WatchdogTmrExpired((int) silence);
				}
			}
		}
		SwdlLogger.info(FILE, toString() + " ended");
	}

	public String toString()
	{
		return getName();
	}
}
