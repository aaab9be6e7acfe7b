package swdl.Bridge.events;

import pnm.util.PnmEvent;
import pnm.util.PnmSnmp;

import swdl.Util.SwdlLogger;

/**
 * Action > "Use Only SNMPv1" selected: devices are spoken to with SNMPv1 only, without
 * discovering their SNMP version (clearing the item sends DiscoverSNMP).
 */
public class UseSNMPV1 extends PnmEvent
{
    private static final String FILE = "UseSNMPV1";

    public UseSNMPV1()
    {
    }

    public UseSNMPV1(String eventName, Object[] attributeValues)
    {
        super(eventName, attributeValues);
    }

    public void handleEvent()
    {
        SwdlLogger.info(FILE, "Using SNMPv1 only");
        PnmSnmp.setSNMPv1OnlyFlag(true);
    }
}
