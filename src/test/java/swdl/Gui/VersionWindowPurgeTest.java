/*
 * Builds a version window from a packet with three data rows and selects one shown row. It then
 * fires the purge event and reads, by reflection, the version index held by the purge thread that
 * the event starts. setUp skips the class when there is no display. It copies conf/ to a temporary
 * folder only when SWDLCFGPATH is unset, so it reuses a folder set earlier in the same JVM. When
 * the check is done, every showing dialog is closed until the purge thread ends.
 */
package swdl.Gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import swdl.Bridge.PurgeVersionController;
import swdl.Bridge.SwdlBridge;
import swdl.Bridge.events.VersionWindowPurgeEvent;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/** Purge on a version window row reaches PurgeVersionController with that row's version index. */
public class VersionWindowPurgeTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        if (System.getProperty("SWDLCFGPATH") == null)
        {
            Path cfg = Files.createTempDirectory("swdlcfg");
            // Files.walk yields each folder before its contents, and Files.copy of a folder
            // creates it empty, so every file lands in an existing folder.
            try (var paths = Files.walk(Paths.get("conf")))
            {
                for (Path p : (Iterable<Path>)paths::iterator)
                    Files.copy(p, cfg.resolve(Paths.get("conf").relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
            System.setProperty("SWDLCFGPATH", cfg.toString());
        }
    }

    @Test
    public void purgeGetsTheVersionIndexOfTheSelectedRow() throws Exception
    {
        // Only fileset rows (column 1 is "6") are shown; column 0 holds the version index.
        Hashtable<Integer, String> filesetsOnly = new Hashtable<Integer, String>();
        filesetsOnly.put(1, "6");
        VersionWindowProperties overview = new VersionWindowProperties(0, new int[] { 0, 2, 1, 1 }, new int[] { 0, 2 }, filesetsOnly);
        ShowVersionGuiPacket packet = new ShowVersionGuiPacket(SwdlBridge.getNextWindowId(), overview, overview,
                "SrvcShopGetVersion", 0, 0, 0, 0);
        // Column 0 holds indexes 3, 7 and 9; only the last two rows have type 6, so the shown rows
        // are A.1 (index 7) and A.2 (index 9).
        Object[][] rows = { { "3", "1", "boot" }, { "7", "6", "A.1" }, { "9", "6", "A.2" } };
        packet.addNewTable("127.0.0.1", new DeviceType(DeviceTypeConstantInformation.ISC),
                new Vector<String>(Arrays.asList("Index", "Type", "Version")), rows, false, 2, null, null);
        packet.showWindow();
        // The second shown row is the third data row.
        EventQueue.invokeAndWait(() -> packet.getSelectedTableStruct().m_uiTable.setRowSelectionInterval(1, 1));

        // handleEvent returns before the purge has finished, so the controller thread is found by
        // polling below.
        new VersionWindowPurgeEvent(packet, packet.getVersionIndex(), "127.0.0.1", packet.getTableHeader()).handleEvent();

        PurgeVersionController purge = waitForPurgeThread();
        // versionIndex is private; it shows that the selection reached the controller: shown row 1
        // maps to data row 2, index 9, not 7.
        Field versionIndex = PurgeVersionController.class.getDeclaredField("versionIndex");
        versionIndex.setAccessible(true);
        assertEquals(Integer.valueOf(9), versionIndex.get(purge));

        // Answer the purge confirmation by closing it; nothing is sent to the device.
        while (purge.isAlive())
        {
            // Dialogs are closed on the event thread; the loop repeats because a dialog can appear
            // after a pass.
            EventQueue.invokeAndWait(() -> {
                for (Window window : Window.getWindows())
                    if (window instanceof JDialog && window.isShowing())
                        window.dispose();
            });
            // Gives the thread up to 200 ms per pass to react to the closed dialog before the next
            // check.
            purge.join(200);
        }
        packet.kill();
    }

    private static PurgeVersionController waitForPurgeThread() throws InterruptedException
    {
        // Scans all live threads up to 50 times, 100 ms apart (about 5 seconds), for the
        // controller, which is itself a Thread.
        for (int i = 0; i < 50; i++)
        {
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (thread instanceof PurgeVersionController)
                    return (PurgeVersionController)thread;
            Thread.sleep(100);
        }
        // Fails the test with this message when no controller appeared in time.
        assertNotNull("no purge started", null);
        return null;
    }
}
