/*
 * Checks that each IP resolution event handler sets IPPlan's static calculation mode. Standard IP
 * gives auto, a DNS file load gives file (or undefined when the load fails), and a DNS reset gives
 * undefined.
 */
package swdl.Bridge.events;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import swdl.Util.IPPlan;

/** The Action menu's IP resolution choices switch IPPlan's mode. */
public class IPResolutionEventsTest
{
    @After
    public void resetMode()
    {
        // The mode is a static field, so it is reset after each test to keep the tests
        // independent.
        IPPlan.modeOfIPCalculation = IPPlan.IP_CALC_MODE_UNDEFINED;
    }

    @Test
    public void eachChoiceSetsItsMode()
    {
        new ComputeStandardIP("ComputeStandardIP", null).handleEvent();
        assertEquals(IPPlan.IP_CALC_MODE_AUTO, IPPlan.modeOfIPCalculation);

        loadDns(true).handleEvent();
        assertEquals(IPPlan.IP_CALC_MODE_FILE, IPPlan.modeOfIPCalculation);

        new ResetDNSServer("ResetDNSServer", null).handleEvent();
        assertEquals(IPPlan.IP_CALC_MODE_UNDEFINED, IPPlan.modeOfIPCalculation);
    }

    @Test
    public void failedDnsFileLoadLeavesNoAlternateMethod()
    {
        IPPlan.modeOfIPCalculation = IPPlan.IP_CALC_MODE_AUTO;

        loadDns(false).handleEvent();

        assertEquals(IPPlan.IP_CALC_MODE_UNDEFINED, IPPlan.modeOfIPCalculation);
    }

    /** A LoadDNS whose file choice and check give the result given, without a file dialog. */
    private static LoadDNS loadDns(boolean fileLoaded)
    {
        return new LoadDNS("LoadDNS", null)
        {
            // Replaces the file choice, so the event runs without a dialog and with a fixed
            // outcome.
            @Override
            public boolean handleLoadDNS()
            {
                return fileLoaded;
            }
        };
    }
}
