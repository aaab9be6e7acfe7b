/*
 * Drives the main window end to end against simulated devices, sharing one running program across
 * all tests. The class-level setup writes swdl.properties settings, extra site data files and a
 * combined dns.txt into the temporary folder. It also imports a fileset into the local depot, and
 * only then starts the devices and the program, which read those files at start. Each test opens a
 * tab, clicks buttons and menu items on the event thread and polls with waitFor until the GUI,
 * SiteStateDB or an SNMP get shows the outcome. The @After method disconnects the tab shown and
 * clears the collected dialog texts, so the tests share only program-wide state such as the depot
 * and the DNS mode.
 */
package swdl.Gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import pnm.util.PnmSnmp;
import swdl.Bridge.SwdlBridge;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SWRepository.SWComponent;
import swdl.SWRepository.SWRepos;
import swdl.SiteStateDB.SiteStateDB;
import swdl.TreeTableGUI.ValidateDataControllerFactory;
import swdl.Util.IPPlan;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 * The connect, version, error and Action menu jobs run from the main window as a user runs them:
 * the program (Swdl.main) on a copy of conf/ with its own ports, short SNMP time-outs and a site
 * controller fileset in its depot, the device stand-in serving the sample sites and single device
 * on loopback addresses, host names from a DNS file (zone 1 site 4: nothing answers; sites 5 and
 * 6: site 1 without one LSS of subsite 2, and without both; HPD site 8: site 3 without an active
 * site controller). Host names never reach a DNS server (jdk.net.hosts.file). Needs a display;
 * dialogs are answered Yes / OK.
 */
public class DeviceJobsTest extends GuiJobSteps
{
    /**
     * OID prefix; the transfer-mode test appends "16.0" to it and reads that value from the LSS at
     * 127.1.1.32.
     */
    private static final String S = ".1.3.6.1.4.1.161.3.5.6.";
    /**
     * Name under which a single device tab's GuiMode holds its address text field, looked up with
     * getObjectByName.
     */
    private static final String ADDRESS = "txtIpAddress";
    /** the state of entry 4 of a device's version table (1 invalid: purged, 2 present) */
    private static final String ENTRY_4 = ".1.3.6.1.4.1.161.3.5.1.5.1.13.4";

    /**
     * Every file must be written before startStandInAndProgram, because the devices read their
     * data files and the program loads dns.txt as they start.
     */
    @BeforeClass
    public static void startTheSitesAndTheProgram() throws Exception
    {
        // No SNMP retries, together with the short time-outs, keep connects to addresses that
        // never answer short enough for the 30 s waits below.
        copyConf("swdljobs", "\nTargetSnmpPort=1561\nTrapPort=1562\nFtpPort=2521\nSftpPort=2522\nSnmpTimeout=300\n"
                + "SnmpRetries=0\nDiscoverySnmpTimeout=300\nDiscoverySnmpRetries=0\nPingDelay=300\nExpertMode=1\n");
        // Site 4's names get 127.1.4.x addresses, but no data file for them is passed to
        // startStandInAndProgram, so nothing answers there.
        StringBuilder dns = new StringBuilder(read(new File("stubs/devices/dns.txt")))
                .append("\nz001s004dscnmagent01.site4.zone1=127.1.4.100\nsc1.site4.zone1=127.1.4.1\n"
                        + "sc2.site4.zone1=127.1.4.2\nsc3.site4.zone1=127.1.4.3\n");
        // Sites 5 and 6 are copies of site 1 that copySite1 moves to 127.1.15.x and 127.1.16.x.
        for (int site = 5; site <= 6; site++)
        {
            // "lss2-" also matches the "lss2-2." lines, so site 6 drops every LSS of subsite 2
            // while site 5 drops only the one.
            String drop = (5 == site) ? "lss2-2." : "lss2-";
            // copySite1 writes site<n>.properties and returns that site's DNS lines; the '\n'
            // keeps the next block on its own line.
            dns.append(copySite1(site, site1 -> site1.lines().filter(l -> !l.startsWith(drop))
                    .collect(Collectors.joining("\n")))).append('\n');
        }
        // site 8: the HPD site 3 with both site controllers on standby
        write("site8.properties", read(new File("stubs/devices/hpd-z1s3.properties")).replace("127.1.3.", "127.1.38.")
                .replace("5.5.2.0 = INTEGER 1", "5.5.2.0 = INTEGER 2"));
        // The DNS lines of site 3 are retargeted exactly as its data file was, so site8 host names
        // resolve to the 127.1.38.x devices.
        dns.append(read(new File("stubs/devices/dns.txt")).lines().filter(l -> l.contains(".site3."))
                .map(l -> l.replace("site3.", "site8.").replace("127.1.3.", "127.1.38."))
                .collect(Collectors.joining("\n")));
        write("dns.txt", dns.toString());
        // Gives the site tab a software component, which startTransfer checks as
        // checkSoftwareComponent1.
        importSiteControllerFileset();
        // "300" is the step delay in ms; the six data files cover site 1, the single device, HPD
        // site 3 and the written sites 5, 6 and 8.
        startStandInAndProgram("300", "stubs/devices/simulcast-z1s1.properties", "stubs/devices/single-sc.properties",
                "stubs/devices/hpd-z1s3.properties", cfg + "/site5.properties", cfg + "/site6.properties",
                cfg + "/site8.properties");
    }

    /** Disconnects the tab a test left connected, so the next test may connect its system. */
    @After
    public void disconnectAndForgetMessages() throws Exception
    {
        // Only the tab shown is checked; the adapter is null when no tab has been opened.
        MultisiteAdapter adapter = MultisiteAdapterFactory.getMultiSiteAdapter(opId());
        if (null != adapter && adapter.getGuiMode().isConnected())
            disconnect(adapter);
        // Without this, a later test's contains check could match a dialog from an earlier test.
        answerer.messages.clear();
    }

    /**
     * Covers connect, disconnect, a cancelled connect, a connect that times out, and the HPD build
     * failure followed by a good HPD connect.
     */
    @Test
    public void siteConnectShowsItsDevicesAndFailuresAndDisconnects() throws Exception
    {
        MultisiteAdapter adapter = connectSite(1);
        List<String> rows = rows(treeTable(adapter));
        // Rows are cell texts joined by " | ", as built by rows(JTable).
        assertEquals(rows.toString(), 12, rows.size());
        assertTrue(rows.toString(), rows.contains(
                "Comparator-2 (hc) | Contacted: 127.1.1.12 | 1 | R20.10.00 | R20.10.00 | R20.00.00 | Clear*"));
        assertTrue(rows.toString(), rows.contains(
                "LSS-2 (hc) | Contacted: 127.1.1.32 | 1 | R20.10.00 | R20.10.00 | R20.00.00 | Clear*"));

        // The same button disconnects while connected; its label going back to "Connect" shows the
        // tab is ready again.
        click(adapter, "btnConnect");
        waitFor(() -> !adapter.getGuiMode().isConnected(), 10);
        waitFor(() -> "Connect".equals(button(adapter, "btnConnect").getText()), 10);

        // a connect cancelled at once, then one that runs until the site's silence ends it
        select(adapter, 4);
        // The first click starts the connect and relabels the button; the second, on "Cancel
        // Connect", cancels it.
        click(adapter, "btnConnect");
        waitFor(() -> "Cancel Connect".equals(button(adapter, "btnConnect").getText()), 10);
        click(adapter, "btnConnect");
        waitFor(() -> "Connect".equals(button(adapter, "btnConnect").getText()), 10);
        // The cancelled connect must have fully ended before the next click starts the one that is
        // left to time out.
        waitFor(() -> !SiteStateDB.getInstance().isAnySiteConnectionInProgress(), 10);
        click(adapter, "btnConnect");
        // The time-out is shown first as a dialog, which the answerer records, and then as an
        // ERROR line in the tab's message box.
        waitFor(() -> answerer.messages.contains("Timeout occurred while connecting to zone 1 site 4!"), 30);
        waitFor(() -> messages(adapter).contains("ERROR: Timeout occurred while connecting to zone 1 site 4!"), 10);
        waitFor(() -> "Connect".equals(button(adapter, "btnConnect").getText()), 10);

        // an HPD site without an active site controller, then the sample HPD site
        EventQueue.invokeAndWait(() -> combo(adapter, "comboSiteType").setSelectedItem("HPD"));
        select(adapter, 8);
        click(adapter, "btnConnect");
        waitFor(() -> answerer.messages.contains("ERROR: Problem starting the subsystem build instance! Report - "
                + "Building the subsystem failed: Unable to determine the Active Site Controller!"), 30);
        waitFor(() -> "Connect".equals(button(adapter, "btnConnect").getText()), 10);
        select(adapter, 3);
        click(adapter, "btnConnect");
        // On failure the supplier shows the message box while no tree table exists, otherwise the
        // rows shown.
        waitFor(() -> null != treeTable(adapter) && rows(treeTable(adapter)).contains(
                "HPDSC-1 | Contacted: 127.1.3.1 | 1 | R20.10.00 | R20.10.00 | R20.00.00 | Clear*"), 30,
                () -> null == treeTable(adapter) ? messages(adapter) : rows(treeTable(adapter)));
        // The HPD sample site gives 6 rows, against 12 for the simulcast sites.
        assertEquals(6, treeTable(adapter).getRowCount());
    }

    @Test
    public void getVersionShowsTheVersionsAndPurgeRemovesAnEntry() throws Exception
    {
        MultisiteAdapter adapter = connectSite(1);
        // With no row selected, the item only answers with a message and opens no window.
        menu("Get Version", true);
        waitFor(() -> answerer.messages.contains("Select at least one device to get its versions."), 10);

        JTable tree = treeTable(adapter);
        EventQueue.invokeAndWait(() -> tree.setRowSelectionInterval(4, 4));
        menu("Get Version", true);
        ShowVersionGuiPacket window = versionWindow("127.1.1.11");
        List<String> shown = rows(window);
        String entry = " | 4 | R20.00.00 | 3 | Present (2) | 1";
        // When no row ends with the entry, indexOf("") gives -1 and the assertion below fails with
        // the rows shown.
        int row = shown.indexOf(shown.stream().filter(r -> r.endsWith(entry)).findFirst().orElse(""));
        assertTrue(shown.toString(), row >= 0);

        // refused while an operation runs on the site (a transfer of the site controller software)
        startTransfer(adapter);
        purge(window, row);
        waitFor(() -> answerer.messages.contains("A version cannot be purged while an operation is in progress."), 10);
        waitForTheEnd(adapter);
        // Read straight from the device: after the refused purge, entry 4 is still 2 (present).
        assertEquals(2, (int)get("127.1.1.11", ENTRY_4));

        // The same row index is still valid because the refused purge changed nothing.
        purge(window, row);
        // Waits for exactly one row fewer than before the purge.
        waitFor(() -> shown.size() - 1 == rows(window).size(), 10);
        assertFalse(rows(window).stream().anyMatch(r -> r.endsWith(entry)));
        assertEquals(1, (int)get("127.1.1.11", ENTRY_4));
        // Closes the version window so a later versionWindow lookup finds only a new one.
        window.kill();
    }

    @Test
    public void viewErrorsListsTheErrorsOfTheSitesDevices() throws Exception
    {
        MultisiteAdapter adapter = connectSite(1);
        menu("View Errors", false);
        // menu(…, false) posts the click without waiting, so the test thread is free to look for
        // the window it opens.
        ViewErrorsWindow errors = (ViewErrorsWindow)waitForWindow(ViewErrorsWindow.class);
        JTable table = (JTable)find(errors, JTable.class);
        // The table is filled in the background; 8 rows are expected for site 1.
        waitFor(() -> 8 == table.getRowCount(), 10);
        List<String> rows = rows(table);
        assertTrue(rows.toString(), rows.contains("127.1.1.1 | Site Controller | 0 | No error"));
        assertTrue(rows.toString(), rows.contains("127.1.1.32 | LSS | d | Version entry 2 cannot be activated"));
        EventQueue.invokeAndWait(() -> buttonIn(errors, "Refresh").doClick());
        // Refresh disables its button while it runs; the wait needs both the button enabled again
        // and the same 8 rows.
        waitFor(() -> 8 == table.getRowCount() && buttonIn(errors, "Refresh").isEnabled(), 10);
        EventQueue.invokeAndWait(() -> buttonIn(errors, "Close").doClick());
    }

    @Test
    public void treeItemsAndTransferModeItemsActOnTheSelectedSite() throws Exception
    {
        MultisiteAdapter adapter = connectSite(1);
        JTable tree = treeTable(adapter);
        menu("Collapse All", true);
        // Collapsing leaves 4 rows; expanding restores all 12.
        waitFor(() -> 4 == tree.getRowCount(), 10);
        menu("Expand All", true);
        waitFor(() -> 12 == tree.getRowCount(), 10);
        assertTrue(messages(adapter).contains("Connection completed."));
        menu("Clear Message Box", true);
        waitFor(() -> messages(adapter).isEmpty(), 10);

        menu("Set Secure Transfer", true);
        // Each transfer-mode item is checked by reading the LSS's value back over SNMP: 3 after
        // Secure, 1 after Clear.
        assertEquals(3, (int)get("127.1.1.32", S + "16.0"));
        menu("Set Clear Transfer", true);
        assertEquals(1, (int)get("127.1.1.32", S + "16.0"));
    }

    @Test
    public void restrictionOverrideAndReceiveOnlySubsiteRemoval() throws Exception
    {
        // site 5: one LSS of subsite 2 does not answer; the user may override the restriction
        MultisiteAdapter adapter = connectSite(5);
        // SiteStateDB keys its override flags by this identificator.
        String site = adapter.getSWDLMode().getSystemIdentificator();
        assertTrue(SiteStateDB.getInstance().isOverrideRestrictionAllowed(site));
        assertFalse(SiteStateDB.getInstance().isOverrideRestrictionSelected(site));
        menu("Override Restriction", true);
        assertTrue(SiteStateDB.getInstance().isOverrideRestrictionSelected(site));
        // The site 5 tab is disconnected so that the next connect, in a new tab, can run.
        disconnect(adapter);

        // site 6: no device of subsite 2 answers (a receive-only subsite); it is removed
        adapter = connectSite(6);
        // Subsite 2 has no answering device at site 6, so validation lists it as invalid.
        assertEquals("[2]", ValidateDataControllerFactory.getValidateDataController(opId())
                .getInvalidSubsites().toString());
        menu("Remove All ASTRO-TAC Subsites", true);
        waitFor(() -> !ValidateDataControllerFactory.getValidateDataController(opId()).hasInvalidSubsites(), 10);
        // The removed subsite is kept per site; getSite(1, 6, -1) is zone 1 site 6.
        assertEquals("[2]", SiteStateDB.getInstance().getSite(1, 6, -1).getRemovedSubsitesList().toString());
        // and after an operation (the tab's operation has a new id)
        startTransfer(adapter);
        waitForTheEnd(adapter);
        menu("Remove All ASTRO-TAC Subsites", true);
        assertEquals("[2]", SiteStateDB.getInstance().getSite(1, 6, -1).getRemovedSubsitesList().toString());
    }

    @Test
    public void ipResolutionItemsRefuseMalformedInput() throws Exception
    {
        write("bad-dns.txt", "sc1.site1.zone1=127.1.1.1\nnot a host name and address\n");
        loadDnsFile(new File(cfg, "bad-dns.txt"));
        // A failed load leaves the IP calculation mode undefined.
        waitFor(() -> IPPlan.IP_CALC_MODE_UNDEFINED == IPPlan.modeOfIPCalculation, 10);
        assertTrue(answerer.messages.toString(), answerer.messages.stream().anyMatch(m -> m.startsWith(
                "The selected DNS file failed validation at line 2.")));
        // The good file is loaded again, because the tests connect sites by their host names.
        loadDnsFile(new File(cfg, "dns.txt"));
        waitFor(() -> IPPlan.IP_CALC_MODE_FILE == IPPlan.modeOfIPCalculation, 10);

        menu("DNS Override", false);
        DNSOverride dialog = (DNSOverride)waitForWindow(DNSOverride.class);
        for (String server : new String[] { "127.0.0.300", "127.0.0.1" })
        {
            EventQueue.invokeAndWait(() -> {
                ((JTextField)find(dialog, JTextField.class)).setText(server);
                buttonIn(dialog, "OK").doClick();
            });
        }
        waitFor(() -> !dialog.isShowing(), 10);
        assertTrue(answerer.messages.toString(), answerer.messages.stream().anyMatch(m -> m.startsWith("Enter the")));
        assertEquals("127.0.0.1", SiteStateDB.getInstance().getOverrideDnsIp());
        // The checked state is set after the dialog closes, so it is polled rather than asserted.
        waitFor(() -> SiteStateDB.getInstance().isOverrideDnsIpChecked(), 10);
        // Choosing the item again clears the override check.
        menu("DNS Override", true);
        assertFalse(SiteStateDB.getInstance().isOverrideDnsIpChecked());
    }

    @Test
    public void singleDeviceConnectShowsTheDeviceAndRefusesABadAddress() throws Exception
    {
        MultisiteAdapter adapter = openTab("Single Device Mode");
        // Both the empty address and the three-part "127.1.9" must be refused with the same
        // message.
        for (String address : new String[] { "", "127.1.9" })
        {
            EventQueue.invokeAndWait(() -> ((JTextField)adapter.getGuiMode().getObjectByName(ADDRESS)).setText(address));
            click(adapter, "btnConnect");
            waitFor(() -> answerer.messages.stream().anyMatch(m -> m.startsWith(
                    "No valid device for Single Device Mode SWDL can be contacted at the specified IP Address.")), 10);
            waitFor(() -> "Connect".equals(button(adapter, "btnConnect").getText()), 10);
            // Cleared so the next pass waits for its own message, not the previous one.
            answerer.messages.clear();
        }

        // The item toggles; it is chosen again below so later tests use their usual SNMP version.
        menu("Use Only SNMPv1", true);
        EventQueue.invokeAndWait(() -> ((JTextField)adapter.getGuiMode().getObjectByName(ADDRESS)).setText("127.1.9.1"));
        click(adapter, "btnConnect");
        waitFor(() -> adapter.getGuiMode().isConnected() && messages(adapter).contains("Connection completed."), 20);
        String shown = labels((Container)adapter.getMainPanel());
        assertTrue(shown, shown.contains("Site Controller") && shown.contains("R20.10.00"));
        JComboBox<?> options = combo(adapter, "comboOption");
        assertEquals(3, options.getItemCount());
        // While the toggle is on, the address is handled with SNMP version 1.
        assertEquals(1, PnmSnmp.getSnmpVerToUse("127.1.9.1"));
        menu("Use Only SNMPv1", true);

        // the comparator software it holds for the comparators (none of that in the depot)
        EventQueue.invokeAndWait(() -> {
            // The option is chosen by its text, so its position among the 3 items does not matter.
            for (int i = 0; i < options.getItemCount(); i++)
                if ("Proxied Upgrade".equals(options.getItemAt(i).toString()))
                    options.setSelectedIndex(i);
        });
        assertEquals("Proxied Upgrade", options.getSelectedItem().toString());
        // the option's versions are listed in the background
        waitFor(() -> "No Software Component available".equals(combo(adapter, "comboSoftwareVersion").getSelectedItem()), 10);
        menu("Get Version", true);
        ShowVersionGuiPacket window = versionWindow("127.1.9.1");
        // Version entry 2 of the device is listed as present.
        assertTrue(rows(window).stream().anyMatch(r -> r.endsWith(" | 2 | R20.00.00 | 3 | Present (2) | 1")));
        window.kill();

        // In single device mode the same button disconnects.
        click(adapter, "btnConnect");
        waitFor(() -> !adapter.getGuiMode().isConnected(), 10);
    }

    // ------------------------------------------------------------------ the user's steps

    /** Opens a site tab, chooses zone 1 and the site and connects; returns when validated. */
    private static MultisiteAdapter connectSite(int site) throws Exception
    {
        // Every site connected here must show 12 tree rows, which holds for sites 1, 5 and 6.
        MultisiteAdapter adapter = openTab("Site Mode");
        select(adapter, site);
        click(adapter, "btnConnect");
        // All three must hold: the tab is connected, no connect runs anywhere, and the message box
        // reports completion.
        waitFor(() -> adapter.getGuiMode().isConnected() && !SiteStateDB.getInstance().isAnySiteConnectionInProgress()
                && messages(adapter).contains("Connection completed."), 30, () -> messages(adapter));
        waitFor(() -> null != treeTable(adapter) && 12 == treeTable(adapter).getRowCount(), 10,
                () -> null == treeTable(adapter) ? null : rows(treeTable(adapter)));
        return adapter;
    }

    /** Transfer Only of the site controller software; returns once the site shows it running. */
    private static void startTransfer(MultisiteAdapter adapter) throws Exception
    {
        // The check box enables Start Operation once a component is selected; the start is then
        // confirmed by SiteStateDB, not by the GUI.
        click(adapter, "checkSoftwareComponent1");
        waitFor(() -> button(adapter, "btnStartOperation").isEnabled(), 10);
        click(adapter, "btnStartOperation");
        int site = adapter.getSiteMode().getSiteId();
        waitFor(() -> SiteStateDB.getInstance().getSite(1, site, -1).getTotalTransferStatus().isWorking(), 10);
    }

    private static void waitForTheEnd(MultisiteAdapter adapter) throws Exception
    {
        int site = adapter.getSiteMode().getSiteId();
        // The transfer status may stop working before the message box is written, so both are
        // awaited.
        waitFor(() -> !SiteStateDB.getInstance().getSite(1, site, -1).getTotalTransferStatus().isWorking()
                && messages(adapter).contains("Operation completed."), 30, () -> messages(adapter));
    }

    private static void select(MultisiteAdapter adapter, int site) throws Exception
    {
        // The combo holds site numbers, so the int is boxed to match its items.
        EventQueue.invokeAndWait(() -> combo(adapter, "comboSite").setSelectedItem(site));
    }

    private static void disconnect(MultisiteAdapter adapter) throws Exception
    {
        // a click while an operation still winds down is answered with a warning: click again
        long end = System.currentTimeMillis() + 60000;
        while (adapter.getGuiMode().isConnected() && System.currentTimeMillis() < end)
        {
            if (button(adapter, "btnConnect").isEnabled())
                click(adapter, "btnConnect");
            Thread.sleep(3000);
        }
        assertFalse(adapter.getGuiMode().isConnected());
    }

    /** Selects the row and chooses Purge in its pop-up menu. */
    private static void purge(ShowVersionGuiPacket window, int row) throws Exception
    {
        // Runs on the event thread: the row is selected, then the purge command is sent to the
        // window's action handler without opening the pop-up menu.
        EventQueue.invokeAndWait(() -> {
            window.getSelectedTableStruct().m_uiTable.setRowSelectionInterval(row, row);
            window.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, "PURGE_MENU_ITEM"));
        });
    }

    // ------------------------------------------------------------------ what the user sees

    private static JTable treeTable(MultisiteAdapter adapter)
    {
        // Uses the tab shown (opId), not the adapter given; it is null until that tab's data
        // controller has a tree table, which callers check.
        return ValidateDataControllerFactory.getValidateDataController(opId()).getTreeTable();
    }

    private static ShowVersionGuiPacket versionWindow(String address) throws Exception
    {
        AtomicReference<ShowVersionGuiPacket> found = new AtomicReference<ShowVersionGuiPacket>();
        // Rescans the bridge's packets every 100 ms; a window counts only once its table has rows,
        // and when several headers match, the last one scanned wins.
        waitFor(() -> {
            for (Object packet : SwdlBridge.instance().getShowGuiPacket().values())
                if (packet instanceof ShowVersionGuiPacket
                        && ("Device at IP: " + address).equals(((ShowVersionGuiPacket)packet).getTableHeader()))
                    found.set((ShowVersionGuiPacket)packet);
            return null != found.get() && !rows(found.get()).isEmpty();
        }, 10);
        return found.get();
    }

    /** The rows of the version window's table (none while it is refreshed). */
    private static List<String> rows(ShowVersionGuiPacket window)
    {
        ShowGuiPacket.TableStruct shown = window.getSelectedTableStruct();
        // The struct or its table is null while the window refreshes; an empty list then lets
        // waiting callers keep polling.
        return (null == shown || null == shown.m_uiTable) ? new ArrayList<String>() : rows(shown.m_uiTable);
    }

    private static List<String> rows(JTable table)
    {
        List<String> rows = new ArrayList<String>();
        for (int r = 0; r < table.getRowCount(); r++)
        {
            List<String> cells = new ArrayList<String>();
            for (int c = 0; c < table.getColumnCount(); c++)
                cells.add(String.valueOf(table.getValueAt(r, c)));
            rows.add(String.join(" | ", cells));
        }
        return rows;
    }

    private static String labels(Container container)
    {
        StringBuilder text = new StringBuilder();
        for (Component c : container.getComponents())
        {
            // A JLabel is matched before the Container branch, so a label's own children are never
            // visited; the walk is depth-first in component order.
            if (c instanceof javax.swing.JLabel)
                text.append(((javax.swing.JLabel)c).getText()).append('\n');
            else if (c instanceof Container)
                text.append(labels((Container)c));
        }
        return text.toString();
    }

    private static Object get(String address, String oid)
    {
        Object[] value = new Object[1];
        // A result other than 0 from snmpGet fails the test; the value arrives in the one-slot
        // array.
        assertEquals(0, PnmSnmp.snmpGet(address, new String[] { oid }, value));
        return value[0];
    }

    // ------------------------------------------------------------------ helpers

    /** Puts a site controller fileset into the depot, as Software Depot Manager > Import does. */
    private static void importSiteControllerFileset() throws Exception
    {
        DeviceTypeConstantInformation type = DeviceTypeConstantInformation.SITECONTROLLER;
        // 12 payload bytes plus the 4-byte CRC make the 16 bytes allocated here and the size and
        // TotalUnits of 16 in the configuration.
        byte[] payload = "payload data".getBytes();
        CRC32 crc = new CRC32();
        crc.update(payload);
        // ISO-8859-1 maps each byte to one char, so write() stores exactly these 16 bytes, the CRC
        // included.
        write("fileset/payload.bin", new String(ByteBuffer.allocate(16).put(payload).putInt((int)crc.getValue()).array(),
                StandardCharsets.ISO_8859_1));
        String body = "oid = \"" + type.getOid() + "\"\nversion = \"R01.02.03\"\nFileSetType = \"1\"\nProxyAgent = \""
                + type.getOid() + "\"\nFileSetIndex = \"1\"\nHardwareID = \"1\"\nTotalUnits = \"16\"\n"
                + "{\nname = \"payload.bin\"\nsize = \"16\"\ntarget = \"payload.bin\"\nclass = \"1\"\n}\n";
        // The checksum covers only the body after the Checksum line; toHexString gives the hex
        // digits without leading zeros.
        crc.reset();
        crc.update(body.getBytes());
        write("fileset/swdl/swdl.cfg", "Checksum = \"0x" + Long.toHexString(crc.getValue()) + "\"\n" + body);
        // The chosen component names the version and its table OID, and the remote depot is read
        // from the written swdl.cfg.
        SWComponent choice = new SWComponent();
        choice.setNmaVersionString("R01.02.03");
        choice.setNmaVerComponentName("R01.02.03");
        choice.setNmaVerTableOID(type.getOid());
        SWRepos.instance().getLocalDepot().transferSWComponent(
                SWRepos.instance().getRemoteSWDepot(cfg + "/fileset/swdl/swdl.cfg"), choice, false);
    }

}
