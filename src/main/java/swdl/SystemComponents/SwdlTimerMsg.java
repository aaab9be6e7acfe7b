package swdl.SystemComponents;

import pnm.util.PnmTimer;

/**
 * Message a PnmTimer hands back to the API when it fires: the API step it was started for and
 * what to poll. For each OID either the value the agent must have for the step to be successful,
 * or (value null) the name of the API field the polled value is copied into. A message marked as
 * interval timer is the one sent at each interval, the other one at the end of the timer.
 */
public class SwdlTimerMsg
{
	private final int api;
	private final String[] oid;
	private final Object[] value;
	private final String[] vars;
	private final byte[] types;
	private final boolean intervalTimer;
	private PnmTimer timer;

	/**
	 * A message that only reports the end of the timer of the given step.
	 */
	public SwdlTimerMsg(int api)
	{
		this(api, new String[0], new Object[0], null, new byte[0], false);
	}

	public SwdlTimerMsg(int api, String[] oid, Object[] value, String[] vars, byte[] types)
	{
		this(api, oid, value, vars, types, false);
	}

	public SwdlTimerMsg(int api, String[] oid, Object[] value, String[] vars, byte[] types, boolean intervalTimer)
	{
		this.api = api;
		this.oid = oid;
		this.value = value;
		this.vars = vars;
		this.types = types;
		this.intervalTimer = intervalTimer;
	}

	/** @return the code of the API step the timer was started for */
	public int getApi()
	{
		return api;
	}

	public String[] getOid()
	{
		return oid;
	}

	public Object[] getValue()
	{
		return value;
	}

	/** @return for each OID the field name that takes the polled value, or null */
	public String[] getVars()
	{
		return vars;
	}

	public byte[] getTypes()
	{
		return types;
	}

	/** @return true for the message of each interval, false for the one of the end of the timer */
	public boolean getIntervalTimer()
	{
		return intervalTimer;
	}

	public PnmTimer getTimer()
	{
		return timer;
	}

	/** Records the timer that carries this message. */
	public void updateTimerInfo(PnmTimer timer)
	{
		this.timer = timer;
	}
}
