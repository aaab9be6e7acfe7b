package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Util.IPPlan;
import swdl.Util.SwdlLogger;

/**
 * Action > "Use DNS Server": device names are resolved by the DNS server again, with no
 * alternate IP method selected.
 */
public class ResetDNSServer extends PnmEvent
{
    private static final String FILE = "ResetDNSServer";

    public ResetDNSServer()
    {
    }

    public ResetDNSServer(String eventName, Object[] attributeValues)
    {
        super(eventName, attributeValues);
    }

    public void handleEvent()
    {
        SwdlLogger.info(FILE, "IP resolution: DNS server");
        IPPlan.modeOfIPCalculation = IPPlan.IP_CALC_MODE_UNDEFINED;
    }
}
