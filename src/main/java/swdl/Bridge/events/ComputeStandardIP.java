package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Util.IPPlan;
import swdl.Util.SwdlLogger;

/**
 * Action > "Use Standard ... IPs": device addresses are computed from the standard IP plan
 * instead of being looked up.
 */
public class ComputeStandardIP extends PnmEvent
{
    private static final String FILE = "ComputeStandardIP";

    public ComputeStandardIP()
    {
    }

    public ComputeStandardIP(String eventName, Object[] attributeValues)
    {
        super(eventName, attributeValues);
    }

    public void handleEvent()
    {
        SwdlLogger.info(FILE, "IP resolution: standard IP plan");
        IPPlan.modeOfIPCalculation = IPPlan.IP_CALC_MODE_AUTO;
    }
}
