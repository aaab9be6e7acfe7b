/*
 * Drives the main window through the same clicks and combo choices a user makes, then checks the
 * outcome in four places: the tab's progress messages, MultisiteManager's operation status, the
 * Summary tab and the report file under logs, and by querying the devices again. Setup runs once:
 * the configuration copy, the extra site and secure device files, and the depot import all happen
 * before startStandInAndProgram. The tests share one running program and its static state, so each
 * connects its own site or device, and each except cancelEndsTheSitesTransferCancelled disconnects
 * at the end.
 */
package swdl.Gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Random;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import pnm.util.PnmSnmp;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.Gui.Multisite.MultisiteManager;
import swdl.Gui.Summary.SummaryAdapter;
import swdl.SWRepository.SWComponent;
import swdl.SWRepository.SWRepos;
import swdl.SiteStateDB.OperationStatus.State;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.NmaVerEntry;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.TreeTableGUI.ValidateDataControllerFactory;

/**
 * The transfer, install, cancel, change VLAN and report jobs run from the main window as a user
 * runs them: the program (Swdl.main) on a copy of conf/ with its own ports, the device stand-in
 * on loopback addresses (sample site 1 and its copies 7 to 9, site 9 slow; the IR site 2 and the
 * slow device 127.1.9.2 in secure mode; the single device 127.1.9.1), one fileset per device
 * type, all of the same version, imported into the depot. Needs a display; dialogs are answered
 * Yes / OK.
 */
public class OperationJobsTest extends GuiJobSteps
{
    /**
     * Every fileset is imported with this version, and choose selects it, so transfers and
     * installs always carry it.
     */
    private static final String VERSION = "R20.20.00";
    /**
     * One fileset is built and imported for each of these five types in the class setup.
     */
    private static final DeviceTypeConstantInformation[] TYPES = { DeviceTypeConstantInformation.SITECONTROLLER,
            DeviceTypeConstantInformation.COMPARATOR, DeviceTypeConstantInformation.LSS, DeviceTypeConstantInformation.ISC,
            DeviceTypeConstantInformation.ISR };
    /**
     * Marks the end of an operation in the messages; waitForEnd counts it, and report waits for it
     * in the file.
     */
    private static final String END = "Operation completed.";
    /**
     * Per tab, how many END lines existed when start was last called; it is static and kept across
     * tests, so an end left from an earlier operation in the same tab never satisfies waitForEnd.
     */
    private static final java.util.Map<MultisiteAdapter, Integer> ended = new java.util.HashMap<MultisiteAdapter, Integer>();

    @BeforeClass
    public static void startTheSitesAndTheProgram() throws Exception
    {
        // The appended settings give this program its own ports, no SNMP retries and short
        // timeouts.
        copyConf("swdlops", "\nTargetSnmpPort=1581\nTrapPort=1582\nFtpPort=2541\nSftpPort=2542\nSnmpTimeout=300\n"
                + "SnmpRetries=0\nDiscoverySnmpTimeout=300\nDiscoverySnmpRetries=0\nPingDelay=300\n");

        // site 1 copied as sites 7 to 9 (127.1.17.x ...); site 2 and 127.1.9.2 secure
        StringBuilder dns = new StringBuilder(read(new File("stubs/devices/dns.txt")));
        // Sites 7, 8 and 9 each get their own copy of site 1, so the tests that use them do not
        // share devices.
        for (int site = 7; site <= 9; site++)
        {
            // Only site 9 gets the extra delay setting; the cancel test uses that site.
            String delay = (9 == site) ? "\nall.delay = 1500\n" : "";
            dns.append('\n').append(copySite1(site, site1 -> site1 + delay));
        }
        write("dns.txt", dns.toString());
        // In both copied files the entry is changed from INTEGER 1 to this value.
        String secure = "5.6.16.0 = INTEGER 3";
        write("site2.properties", read(new File("stubs/devices/ir-z1s2.properties")).replace("5.6.16.0 = INTEGER 1", secure));
        write("secure.properties", read(new File("stubs/devices/single-sc.properties")).replace("5.6.16.0 = INTEGER 1", secure)
                .replace("127.1.9.1", "127.1.9.2") + "\nsc.delay = 1000\n");

        // The filesets must be in the depot before the program starts.
        for (DeviceTypeConstantInformation type : TYPES)
        {
            importFileset(type);
        }
        // Sites 1 and 2 and the single device come from stubs/devices; the other five files were
        // just written to cfg.
        startStandInAndProgram("100", "stubs/devices/simulcast-z1s1.properties", "stubs/devices/single-sc.properties",
                cfg + "/site2.properties", cfg + "/site7.properties", cfg + "/site8.properties", cfg + "/site9.properties",
                cfg + "/secure.properties");
    }

    @Test
    public void siteTransfersClearAndSecureRunOneAfterTheOtherAndWriteTheirReports() throws Exception
    {
        // Type index 0 is the first site type; site 2 below is connected with index 1.
        MultisiteAdapter site1 = connectSite(1, 0);
        // while a site is connected, the IP resolution items stay off, on any tab (they go off
        // once the site's validation ends, a moment after "Connection completed.")
        waitFor(() -> !menuItem("Load DNS File").isEnabled(), 10);
        // A second Site Mode tab, so that two operations can run side by side.
        MultisiteAdapter site2 = openTab("Site Mode");
        assertFalse(menuItem("Load DNS File").isEnabled());
        connect(site2, 2, 1);
        choose(site1, "Transfer Only", 3);
        choose(site2, "Transfer Only", 2);
        start(site1);
        start(site2);
        // sequential transfer (the default): the second site waits for the first
        waitFor(() -> messages(site2).contains("Transfer suspended..."), 10);
        // At that moment site 1 has not yet ended, because site 2 is still waiting for it.
        assertEquals(0, count(messages(site1), END));
        waitForEnd(site1, "Transfer - COMPLETED_SUCCESS");
        waitForEnd(site2, "Transfer - COMPLETED_SUCCESS");

        // Each type whose component was chosen must find its whole payload at the device that
        // received it.
        assertReceived("127.1.1.1", DeviceTypeConstantInformation.SITECONTROLLER, DeviceTypeConstantInformation.COMPARATOR);
        assertReceived("127.1.1.21", DeviceTypeConstantInformation.LSS);
        assertReceived("127.1.1.31", DeviceTypeConstantInformation.LSS);
        assertReceived("127.1.2.1", DeviceTypeConstantInformation.ISC, DeviceTypeConstantInformation.ISR);
        assertTrue(messages(site2).contains("Transfer API for 127.1.2.1 Successful."));
        for (MultisiteAdapter site : new MultisiteAdapter[] { site1, site2 })
        {
            // After the operation ends, its status holds the final state and a value of 100.
            assertEquals(State.COMPLETED_SUCCESS, MultisiteManager.getMultisiteManager().getOperationStatus(opId(site)).getState());
            assertEquals(100, MultisiteManager.getMultisiteManager().getOperationStatus(opId(site)).getValue());
            waitFor(() -> summary(site).contains("COMPLETED_SUCCESS"), 10);
            // report waits until exactly one file for the operation exists and ends, so this also
            // checks that a single report was written.
            String report = report(opId(site));
            assertTrue(report, report.contains("Operation Type: TRANSFER") && report.contains("Transfer started: ")
                    && report.contains("Subsystem Status Before the Operation"));
        }
        // the comparators' software goes through the site controller: its steps repeat there
        assertEquals(2, count(report(opId(site1)), "Register API for 127.1.1.1 Executed."));
        disconnect(site1);
        disconnect(site2);
    }

    @Test
    public void siteTransferAndInstallRunsTheNewVersionAndInstallOnlyGoesBack() throws Exception
    {
        // Site 7's devices are at 127.1.17.x, so the version checks below read that copy only.
        MultisiteAdapter site = connectSite(7, 0);
        choose(site, "Transfer and Install", 3);
        start(site);
        waitForEnd(site, "Transfer - COMPLETED_SUCCESS, Install - COMPLETED_SUCCESS");
        for (String address : new String[] { "127.1.17.1", "127.1.17.2" })
            assertEquals(VERSION, running(address, DeviceTypeConstantInformation.SITECONTROLLER));
        for (String address : new String[] { "127.1.17.11", "127.1.17.12" })
            assertEquals(VERSION, running(address, DeviceTypeConstantInformation.COMPARATOR));
        for (String address : new String[] { "127.1.17.21", "127.1.17.22", "127.1.17.31", "127.1.17.32" })
            assertEquals(VERSION, running(address, DeviceTypeConstantInformation.LSS));

        // the versions are read again at the next connect
        disconnect(site);
        // Reconnecting on the same tab adds a second "Connection completed." line, so the wait
        // below needs two of them.
        click(site, "btnConnect");
        waitFor(() -> 2 == count(messages(site), "Connection completed."), 30);
        // the comparators' software is proxied: the site controller keeps it in rows of its own
        choose(site, "Install Only", 3);
        // This runs after choose, so it replaces the version choose picked for components 1 to 3
        // with the older one.
        EventQueue.invokeAndWait(() -> {
            for (int i = 1; i <= 3; i++)
                combo(site, "comboSoftwareComponent" + i).setSelectedItem("R20.10.00");
        });
        start(site);
        waitForEnd(site, "Install - COMPLETED_SUCCESS");
        // One device of each type is enough to show that the older version runs again.
        assertEquals("R20.10.00", running("127.1.17.1", DeviceTypeConstantInformation.SITECONTROLLER));
        assertEquals("R20.10.00", running("127.1.17.12", DeviceTypeConstantInformation.COMPARATOR));
        assertEquals("R20.10.00", running("127.1.17.32", DeviceTypeConstantInformation.LSS));
        disconnect(site);
    }

    @Test
    public void cancelEndsTheSitesTransferCancelled() throws Exception
    {
        // Site 9 is the copy with the delay, so the operation runs long enough for Cancel to be
        // clicked.
        MultisiteAdapter site = connectSite(9, 0);
        choose(site, "Transfer Only", 3);
        start(site);
        // Cancel is clicked only once it is enabled; clicking a disabled button does nothing.
        waitFor(() -> button(site, "btnCancelOperation").isEnabled(), 10);
        click(site, "btnCancelOperation");
        waitForEnd(site, "Transfer - CANCELED");
        assertEquals(State.CANCELED, MultisiteManager.getMultisiteManager().getOperationStatus(opId(site)).getState());
        disconnect(site);
    }

    @Test
    public void changeVlanMovesTheSelectedDevicesOnly() throws Exception
    {
        MultisiteAdapter site = connectSite(8, 0);
        waitFor(() -> menuItem("Change VLAN").isEnabled(), 10);
        // With no rows selected, the program shows a message dialog; the answerer confirms it and
        // keeps its text.
        menu("Change VLAN", false);
        waitFor(() -> answerer.messages.contains("Select at least one device to change its VLAN."), 10);

        JTable tree = ValidateDataControllerFactory.getValidateDataController(opId(site)).getTreeTable();
        // Rows 4 and 5 are both selected, because setRowSelectionInterval includes both ends.
        EventQueue.invokeAndWait(() -> tree.setRowSelectionInterval(4, 5)); // the comparators
        menu("Change VLAN", false);
        waitFor(() -> messages(site).contains("Comparator 2 (127.1.18.12) Successful."), 20);
        // Only the two selected comparators change to 2; the site controller keeps 1.
        assertEquals(2, vlan("127.1.18.11"));
        assertEquals(2, vlan("127.1.18.12"));
        assertEquals(1, vlan("127.1.18.1"));
        disconnect(site);
    }

    @Test
    public void singleDeviceTransferThenInstallOnlyRunsTheVersion() throws Exception
    {
        // Single Device Mode has one version combo, so choose is told there is one component.
        MultisiteAdapter device = connectDevice("127.1.9.1");
        choose(device, "Transfer Only", 1);
        start(device);
        waitForEnd(device, "Transfer - COMPLETED_SUCCESS");
        assertReceived("127.1.9.1", DeviceTypeConstantInformation.SITECONTROLLER);

        disconnect(device);
        // Reconnecting on the same tab makes the program read the device's versions again before
        // Install Only.
        click(device, "btnConnect");
        waitFor(() -> messages(device).contains("Connection completed."), 20);
        choose(device, "Install Only", 1);
        start(device);
        waitForEnd(device, "Install - COMPLETED_SUCCESS");
        assertEquals(VERSION, running("127.1.9.1", DeviceTypeConstantInformation.SITECONTROLLER));
        disconnect(device);
    }

    @Test
    public void singleDeviceSecureTransferArrivesAndCancelledTransferAndInstallEnds() throws Exception
    {
        // This device has the delay setting, so the second operation runs long enough to be
        // cancelled.
        MultisiteAdapter device = connectDevice("127.1.9.2");
        choose(device, "Transfer Only", 1);
        start(device);
        waitForEnd(device, "Transfer - COMPLETED_SUCCESS");
        assertReceived("127.1.9.2", DeviceTypeConstantInformation.SITECONTROLLER);
        // The id is kept because the next operation on this tab gets a different one, and both
        // reports are read afterwards.
        Integer first = opId(device);

        choose(device, "Transfer and Install", 1);
        start(device);
        waitFor(() -> button(device, "btnCancelOperation").isEnabled(), 10);
        click(device, "btnCancelOperation");
        waitForEnd(device, "Install - CANCELED");
        // The cancelled Transfer and Install leaves the device on the version it ran before.
        assertEquals("R20.10.00", running("127.1.9.2", DeviceTypeConstantInformation.SITECONTROLLER));
        // each operation's report holds the progress lines of its own operation
        String transfer = report(first), cancelled = report(opId(device));
        assertTrue(transfer, transfer.contains("Transfer - COMPLETED_SUCCESS") && !transfer.contains("Connection completed."));
        assertTrue(cancelled, cancelled.contains("Transfer API for 127.1.9.2 Canceled.")
                && !cancelled.contains("Transfer API for 127.1.9.2 Successful.") && 1 == count(cancelled, "Register API for 127.1.9.2"));
        disconnect(device);
    }

    // ------------------------------------------------------------------ the user's steps

    /** Opens a site tab, chooses zone 1, the site and its type (index) and connects. */
    private static MultisiteAdapter connectSite(int site, int type) throws Exception
    {
        // Opens a new Site Mode tab on each call, so the tests never share a tab.
        return connect(openTab("Site Mode"), site, type);
    }

    private static MultisiteAdapter connect(MultisiteAdapter adapter, int site, int type) throws Exception
    {
        // Both combos are set in one task on the event thread, so the type is chosen before the
        // site.
        EventQueue.invokeAndWait(() -> {
            combo(adapter, "comboSiteType").setSelectedIndex(type);
            combo(adapter, "comboSite").setSelectedItem(site);
        });
        click(adapter, "btnConnect");
        // The program also waits for the connect button to be enabled again, so the next click is
        // not lost.
        waitFor(() -> messages(adapter).contains("Connection completed.") && button(adapter, "btnConnect").isEnabled(), 30);
        return adapter;
    }

    private static MultisiteAdapter connectDevice(String address) throws Exception
    {
        MultisiteAdapter adapter = openTab("Single Device Mode");
        // Single Device Mode has an address field in place of the site combos.
        EventQueue.invokeAndWait(() -> ((JTextField)adapter.getGuiMode().getObjectByName("txtIpAddress")).setText(address));
        click(adapter, "btnConnect");
        waitFor(() -> messages(adapter).contains("Connection completed."), 20);
        return adapter;
    }

    /** Chooses the operation type, then the version of the first components (all checked). */
    private static void choose(MultisiteAdapter adapter, String operationType, int components) throws Exception
    {
        // the types are offered anew when the validation ends
        waitFor(() -> {
            try
            {
                // Selecting the type is tried again until it stays, because the list is reset when
                // the validation ends.
                EventQueue.invokeAndWait(() -> combo(adapter, "comboOperationType").setSelectedItem(operationType));
                // Gives a reset time to happen before the selection is read back.
                Thread.sleep(300);
            }
            catch (Exception e)
            {
                // The exceptions of invokeAndWait and sleep are checked exceptions; they are
                // rethrown unchecked so the lambda stays a plain condition.
                throw new AssertionError(e);
            }
            return operationType.equals(combo(adapter, "comboOperationType").getSelectedItem());
        }, 10);
        // Only Single Device Mode has the comboSoftwareVersion combo; its absence means a site
        // tab.
        boolean device = null != adapter.getGuiMode().getObjectByName("comboSoftwareVersion");
        for (int i = 1; i <= components; i++)
        {
            String name = device ? "comboSoftwareVersion" : "comboSoftwareComponent" + i;
            // the lists are filled in the background when the type changes
            waitFor(() -> ((javax.swing.DefaultComboBoxModel<?>)combo(adapter, name).getModel()).getIndexOf(VERSION) >= 0, 10);
            // The check box is looked up before the event thread task; it may be null in device
            // mode, which is tested inside the task.
            AbstractButton check = button(adapter, "checkSoftwareComponent" + i);
            EventQueue.invokeAndWait(() -> {
                combo(adapter, name).setSelectedItem(VERSION);
                if (null != check && !check.isSelected())
                    check.doClick();
            });
        }
        // In site mode, the boxes after the chosen ones are cleared, up to four; for example, with
        // 2 components, boxes 3 and 4 are unchecked.
        for (int i = components + 1; !device && i <= 4; i++)
        {
            AbstractButton check = button(adapter, "checkSoftwareComponent" + i);
            EventQueue.invokeAndWait(() -> {
                if (check.isSelected())
                    check.doClick();
            });
        }
        // Returns only when Start Operation can be clicked, so start's click is not lost.
        waitFor(() -> button(adapter, "btnStartOperation").isEnabled(), 10);
    }

    /** Start Operation; waitForEnd waits for the message that ends this operation. */
    private static void start(MultisiteAdapter adapter) throws Exception
    {
        // The count is taken before the click, so the new operation's end line is the first one
        // above it.
        ended.put(adapter, count(messages(adapter), END));
        click(adapter, "btnStartOperation");
    }

    private static void waitForEnd(MultisiteAdapter adapter, String result) throws Exception
    {
        // Start must have been called first for this adapter, since the stored count is read here;
        // for example, a baseline of 1 waits for a second END.
        waitFor(() -> count(messages(adapter), END) > ended.get(adapter), 90);
        // Only the text after the last END is checked, so an earlier result cannot match.
        String end = messages(adapter).substring(messages(adapter).lastIndexOf(END));
        // The result must be on the same line as END; the check stops at the first line break, or
        // at the text's end if none follows.
        assertTrue(end, end.substring(0, end.indexOf('\n') < 0 ? end.length() : end.indexOf('\n')).contains(result));
    }

    private static void disconnect(MultisiteAdapter adapter) throws Exception
    {
        // a click while the operation still winds down is answered with a warning: click again
        long end = System.currentTimeMillis() + 60000;
        // The loop runs until the button reads Connect again or 60 seconds pass, waiting 3 seconds
        // between tries.
        while (!"Connect".equals(button(adapter, "btnConnect").getText()) && System.currentTimeMillis() < end)
        {
            // The button is clicked only while enabled, because a disabled click does nothing.
            if (button(adapter, "btnConnect").isEnabled())
                click(adapter, "btnConnect");
            Thread.sleep(3000);
        }
        // Reports a failure if the 60 seconds ran out before the button read Connect again.
        assertEquals("Connect", button(adapter, "btnConnect").getText());
    }

    // ------------------------------------------------------------------ what the user sees

    private static Integer opId(MultisiteAdapter adapter)
    {
        // The tab's system is mapped to the id of its current operation, so the result changes
        // with each new operation on the tab.
        return MultisiteAdapterFactory.SystemKeyToOperationId.get(adapter.getSWDLMode().getSystemIdentificator());
    }

    /** The system's row of the Summary tab. */
    private static String summary(MultisiteAdapter adapter)
    {
        SummaryAdapter table = SummaryAdapter.getInstance();
        // Column 0 holds the system; the row of this tab's system gives column 4.
        for (int r = 0; r < table.getRowCount(); r++)
            if (adapter.getSWDLMode().getSystemIdentificator().equals(table.getValueAt(r, 0)))
                return String.valueOf(table.getValueAt(r, 4));
        // An empty result keeps callers' contains checks false until the row appears.
        return "";
    }

    /** The operation's one report, once it is written and its progress holds the end. */
    private static String report(Integer operationId) throws Exception
    {
        // The array lets the lambda hand the found file out of waitFor.
        File[] report = new File[1];
        waitFor(() -> {
            // The trailing hyphen keeps, for example, operation 4 from matching the report of
            // operation 42.
            File[] found = new File(cfg, "logs").listFiles((dir, name) -> name.startsWith("Operation_" + operationId + "-"));
            // Zero or more than one match leaves the slot null, so the wait goes on.
            report[0] = (null != found && 1 == found.length) ? found[0] : null;
            return null != report[0] && read(report[0]).contains(END);
        }, 10);
        return read(report[0]);
    }

    /** The version the device runs (its bank entry in use), read as Get Version reads it. */
    private static String running(String address, DeviceTypeConstantInformation type) throws Exception
    {
        // Returns the version of the first entry whose operational status is 3 and whose location
        // ID is not 1.
        for (NmaVerEntry entry : Collections.list(IPDevice.requestVersionInfo(address, new DeviceType(type))))
            if (3 == entry.getNmaVerOpStatus() && 1 != entry.getNmaVerLocationID())
                return entry.getNmaVerVersionString();
        // Null when no entry matches, so the caller's assertEquals fails and shows null.
        return null;
    }

    private static int vlan(String address)
    {
        Object[] value = new Object[1];
        // A status of 0 is required before the value is read as an Integer.
        assertEquals(0, PnmSnmp.snmpGet(address, new String[] { ".1.3.6.1.4.1.161.3.5.6.4.0" }, value));
        return (Integer)value[0];
    }

    /** The stand-in keeps what a device fetched under devices/ADDRESS: each type's payload arrived whole. */
    private static void assertReceived(String address, DeviceTypeConstantInformation... types) throws Exception
    {
        for (DeviceTypeConstantInformation type : types)
        {
            // The payload that importFileset wrote for this type, the one sent to the device.
            byte[] sent = Files.readAllBytes(new File(cfg, "fs-" + type.getFtpLogin() + "/payload.bin").toPath());
            // The Files.walk stream is closed by try-with-resources; if the device's folder is
            // missing, walk throws and the test fails.
            try (Stream<Path> files = Files.walk(new File(cfg, "devices/" + address).toPath()))
            {
                // Path.endsWith matches whole name elements, so only files named payload.bin are
                // compared.
                assertTrue(type + " at " + address, files.filter(p -> p.endsWith("payload.bin")).anyMatch(p -> {
                    try
                    {
                        assertArrayEquals(sent, Files.readAllBytes(p));
                        return true;
                    }
                    catch (Throwable e)
                    {
                        // A mismatch throws AssertionError, which is caught here, so the search
                        // goes on to the next payload.bin.
                        return false;
                    }
                }));
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    /** A fileset of the type (its payload is a class 1 file: its last 4 bytes are its CRC-32), imported. */
    private static void importFileset(DeviceTypeConstantInformation type) throws Exception
    {
        // The fileset's folder is named after the type's FTP login, the same name assertReceived
        // uses to find the payload.
        File fileset = new File(cfg, "fs-" + type.getFtpLogin());
        // Random content, so only a full, correct copy can match the payload that assertReceived
        // reads.
        byte[] payload = new byte[3000];
        new Random().nextBytes(payload);
        CRC32 crc = new CRC32();
        crc.update(payload);
        new File(fileset, "swdl").mkdirs();
        // ByteBuffer writes the CRC big-endian after the 3000 bytes, giving 3004 bytes, the size
        // and TotalUnits that swdl.cfg declares.
        Files.write(new File(fileset, "payload.bin").toPath(),
                ByteBuffer.allocate(payload.length + 4).put(payload).putInt((int)crc.getValue()).array());
        Files.write(new File(fileset, "swdl/swdl.cfg").toPath(), ("oid = \"" + type.getOid() + "\"\nversion = \"" + VERSION
                + "\"\nFileSetType = \"1\"\nProxyAgent = \"" + type.getOid() + "\"\nFileSetIndex = \"1\"\n"
                + "HardwareID = \"1\"\nTotalUnits = \"3004\"\n{\nname = \"payload.bin\"\nsize = \"3004\"\n"
                + "target = \"payload.bin\"\nclass = \"1\"\n}\n").getBytes());
        // Names the component by FTP login plus version and asks for this version of the type's
        // OID.
        SWComponent choice = new SWComponent();
        choice.setNmaVersionString(VERSION);
        choice.setNmaVerComponentName(type.getFtpLogin() + VERSION);
        choice.setNmaVerTableOID(type.getOid());
        // The remote depot is read from the written swdl.cfg, and the component is copied into the
        // local depot.
        SWRepos.instance().getLocalDepot().transferSWComponent(
                SWRepos.instance().getRemoteSWDepot(new File(fileset, "swdl/swdl.cfg").getPath()), choice, false);
    }

    private static int count(String text, String part)
    {
        // The limit of -1 keeps trailing empty parts, so an occurrence at the very end counts: "a
        // END b END" splits into 3 parts, giving 2. Empty text gives 0, and overlapping
        // occurrences count once.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

}
