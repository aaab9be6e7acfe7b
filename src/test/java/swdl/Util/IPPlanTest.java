/*
 * Checks IPPlan's name-to-address resolution in two modes: file mode reads a dns.properties file,
 * and auto mode computes the address from the name. It also checks how SubSystemType builds a
 * site's address list on top of that. modeOfIPCalculation is static and shared, so each test sets
 * it and the @After hook resets it to undefined.
 */
package swdl.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

public class IPPlanTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void resetMode()
    {
        IPPlan.modeOfIPCalculation = IPPlan.IP_CALC_MODE_UNDEFINED;
    }

    @Test
    public void dnsFileEntryResolvesAndMissingEntryFails() throws Exception
    {
        File dns = folder.newFile("dns.properties");
        Files.write(dns.toPath(), "sc1.site3.zone1=127.0.0.5\n".getBytes("ISO-8859-1"));
        // The entries are loaded first and the mode is switched to file afterwards.
        IPPlan.loadDnsProperties(dns.getPath());
        IPPlan.modeOfIPCalculation = IPPlan.IP_CALC_MODE_FILE;

        assertEquals("127.0.0.5", IPPlan.resolveDNS("sc1.site3.zone1", SubSystemType.IRSITE));
        // In file mode a name missing from the file fails with UnknownHostException rather than
        // being computed.
        assertUnknown("sc2.site3.zone1", SubSystemType.IRSITE);
    }

    @Test
    public void standardPlanComputesAddressFromName() throws Exception
    {
        IPPlan.modeOfIPCalculation = IPPlan.IP_CALC_MODE_AUTO;

        // Repeater site: site controller 2 of site 3, zone 1.
        String name = IPPlan.getDnsName(SubSystemType.IRSITE, DeviceTypeConstantInformation.ISC, 1, 3, 0, 2);
        assertEquals("sc2.site3.zone1", name);
        // In this example zone 1 shows as 101 in the second octet, site 3 as the third octet, and
        // controller 2 on a repeater site as host 202.
        assertEquals("10.101.3.202", IPPlan.resolveDNS(name, SubSystemType.IRSITE));
        // Simulcast site: the third site controller uses host 200.
        assertEquals("10.102.5.200", IPPlan.resolveDNS("sc3.site5.zone2", SubSystemType.SIMULCAST));
        // Zones run from 1 to 7.
        assertUnknown("sc1.site3.zone8", SubSystemType.IRSITE);
    }

    @Test
    public void siteControllerWithoutAddressKeepsItsPlace() throws Exception
    {
        File dns = folder.newFile("dns.properties");
        // Site 1 has an agent and two site controllers; site 2 has an agent and only its first
        // controller.
        Files.write(dns.toPath(), ("z001s001dscnmagent01.site1.zone1=127.0.0.100\nsc1.site1.zone1=127.0.0.1\n"
                + "sc2.site1.zone1=127.0.0.2\nz001s002dscnmagent01.site2.zone1=127.0.0.200\n"
                + "sc1.site2.zone1=127.0.0.3\n").getBytes("ISO-8859-1"));
        IPPlan.loadDnsProperties(dns.getPath());
        IPPlan.modeOfIPCalculation = IPPlan.IP_CALC_MODE_FILE;

        // A simulcast site connects without its third site controller.
        assertEquals(Arrays.asList("127.0.0.100", "127.0.0.1", "127.0.0.2"), SubSystemType.SIMULCAST.getIpAddresses(1, 1, 0));
        // A repeater site whose second site controller does not resolve still gives both packages.
        List<String> repeater = SubSystemType.IRSITE.getIpAddresses(1, 2, 0);
        // For the repeater site the unresolved second controller keeps its place as null instead
        // of shifting the list.
        assertEquals(Arrays.asList("127.0.0.200", "127.0.0.3", null), repeater);
        // The queue holds two entries though the list has three slots, one of them null.
        assertEquals(2, SubSystemType.IRSITE.getIpQueue(repeater).size());
    }

    private static void assertUnknown(String name, SubSystemType type)
    {
        try
        {
            IPPlan.resolveDNS(name, type);
            // Reached only if resolveDNS returned. fail's AssertionError is not caught below,
            // since only UnknownHostException is expected.
            fail(name + " resolved");
        }
        catch (UnknownHostException expected)
        {
        }
    }
}
