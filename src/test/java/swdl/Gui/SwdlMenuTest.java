/*
 * Drives the main window's menu bar through the Swing event thread and checks what each item
 * visibly does: stored settings, an emptied folder, opened windows and the exit path. A
 * class-level setup copies conf/ into a temporary folder, points SWDLCFGPATH at it and builds the
 * menu bar once. Each test then finds items by their text with click and, where a window must
 * appear, polls for it with waitForWindow. The static fields serve all tests. Nothing here resets
 * singletons such as ApplParams or SiteStateDB between tests, so a value one test sets is still
 * there for the next.
 */
package swdl.Gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static swdl.Gui.GuiJobSteps.find;
import static swdl.Gui.GuiJobSteps.read;
import static swdl.Gui.GuiJobSteps.waitFor;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import swdl.SwdlApplication;
import swdl.Bridge.events.AboutBox;
import swdl.Gui.Multisite.MultisiteManager;
import swdl.SiteStateDB.SiteStateDB;
import swdl.Util.AppLock;
import swdl.Util.ApplParams;
import swdl.Util.Util;

/**
 * The main window's menus as the program joins them (menu item, event to the bridge, its
 * result), on a copy of conf/ (needs a display). Dialogs are answered Yes / OK.
 */
public class SwdlMenuTest
{
    /**
     * Temporary copy of conf/; deleteConf removes it after all tests.
     */
    private static File cfg;
    private static JMenuBar menu;
    /**
     * Answers dialogs while the tests run and collects their text, which
     * transferModeFollowsTheRadioItems reads; deleteConf stops it.
     */
    private static OptionPaneAnswerer answerer;

    @BeforeClass
    public static void createMenu() throws Exception
    {
        cfg = Files.createTempDirectory("swdlcfg").toFile();
        Util.copyDir(new File("conf").getAbsolutePath(), cfg.getPath());
        // Set before anything below reads configuration, so the tests change the copy and not
        // conf/ itself.
        System.setProperty("SWDLCFGPATH", cfg.getPath());
        answerer = new OptionPaneAnswerer();
        // The menu bar is a Swing component, so it is built on the event thread; invokeAndWait
        // makes sure it exists before the next line reads it.
        EventQueue.invokeAndWait(() -> MultisiteManager.getMultisiteManager()
                .createMenuBar(MultisiteManager.getEventReceiver(), new Object[] { 1 }));
        menu = MultisiteManager.getMultisiteManager().getJMenuBar();
    }

    @AfterClass
    public static void deleteConf()
    {
        answerer.stop();
        Util.deleteDirectory(cfg);
    }

    @Test
    public void networkManagerStoresTheChosenAddress() throws Exception
    {
        // Starts from a different address, so the checks below can only pass if the dialog's
        // choice was stored.
        ApplParams.instance().setSwdlManagerIpAddress("127.0.0.2");
        click("Network Manager...");
        NetworkManager dialog = (NetworkManager)waitForWindow(w -> w instanceof NetworkManager);
        EventQueue.invokeAndWait(() -> {
            ((JComboBox<?>)find(dialog, JComboBox.class)).setSelectedItem("127.0.0.1");
            dialog.getRootPane().getDefaultButton().doClick();
        });
        // The flag is set after OK is handled, not during the click, so the test polls with
        // waitFor's limit of 30 before checking the address.
        waitFor(() -> SiteStateDB.getInstance().isNetworkManagerUserStarted(), 30);
        assertEquals("127.0.0.1", ApplParams.instance().getSwdlManagerIpAddress().getHostAddress());
        // Checks that the choice reached the properties file in the copied folder, not only
        // memory.
        assertTrue(read(new File(cfg, "swdl.properties")).contains("SwdlManagerIpAddress=127.0.0.1"));
    }

    @Test
    public void clearLogsEmptiesTheLogFolder() throws Exception
    {
        File logs = new File(ApplParams.instance().getLogPath());
        // mkdirs makes the test work whether or not the log folder already exists.
        logs.mkdirs();
        Files.write(new File(logs, "operation_1.log").toPath(), "x".getBytes());
        click("Clear Logs");
        assertEquals(0, logs.list().length);
    }

    @Test
    public void transferModeFollowsTheRadioItems() throws Exception
    {
        click("Simultaneous Transfer");
        assertFalse(SiteStateDB.getInstance().isSequentialTransfer());
        // Choosing simultaneous transfer shows a dialog; the answerer has recorded its text.
        assertTrue(answerer.messages.toString().contains("System link bandwidths"));
        click("Sequential Transfer");
        assertTrue(SiteStateDB.getInstance().isSequentialTransfer());
    }

    @Test
    public void helpShowsTheShippedHelp() throws Exception
    {
        click("Help");
        Frame help = (Frame)waitForWindow(
                w -> w instanceof Frame && "Software Download Help".equals(((Frame)w).getTitle()));
        JEditorPane page = (JEditorPane)find(help, JEditorPane.class);
        // Comparing URL paths requires the page to come from the copied help folder rather than
        // conf/.
        assertEquals(new File(cfg, "help/index.html").toURI().toURL().getPath(), page.getPage().getPath());
        help.dispose();
    }

    @Test
    public void aboutBoxLinkNamesTheShippedLegalNotices() throws Exception
    {
        click("About");
        Window about = waitForWindow(w -> w instanceof JFrame && ((JFrame)w).isUndecorated());
        // getConfiguration is private and is invoked with a null target, so it is static and must
        // be opened by reflection.
        Method configuration = AboutBox.class.getDeclaredMethod("getConfiguration");
        configuration.setAccessible(true);
        String url = (String)configuration.invoke(null);
        assertEquals("legal_notices.html", url);
        // The page the link names must exist in the copied help folder.
        assertTrue(new File(cfg, "help/" + url).isFile());
        about.dispose();
    }

    @Test
    public void exitAndClosingTheMainWindowReleaseTheLockAndEnd() throws Exception
    {
        File lock = new File(cfg, "lock");
        // Points the application lock at a file inside the temporary folder, so assertLockFree can
        // probe it.
        AppLock.getInstance().init(lock.getPath(), false);
        assertTrue(AppLock.getInstance().tryLock());
        List<Integer> exits = new CopyOnWriteArrayList<Integer>();
        // Exit codes are recorded instead of ending the JVM; the list is a CopyOnWriteArrayList
        // because waitFor reads it from the test thread while the exit path adds to it.
        SwdlApplication.getInstance().setExitManager(exits::add);

        click("Exit");
        waitFor(() -> exits.size() == 1, 30);
        assertLockFree(lock);

        // Locked again so the window-closing path starts from the same state as Exit did.
        assertTrue(AppLock.getInstance().tryLock());
        // Sends the close event the title-bar button would send, on the event thread.
        EventQueue.invokeAndWait(() -> MultisiteManager.getMultisiteManager().dispatchEvent(
                new WindowEvent(MultisiteManager.getMultisiteManager(), WindowEvent.WINDOW_CLOSING)));
        waitFor(() -> exits.size() == 2, 30);
        assertLockFree(lock);
        // Both paths must report exit code 0, one entry each.
        assertEquals("[0, 0]", exits.toString());
    }

    /**
     * Takes an OS file lock on the lock file; a non-null lock shows the application has released
     * its own. try-with-resources then frees the probe lock and channel.
     */
    private static void assertLockFree(File lock) throws Exception
    {
        try (FileChannel channel = FileChannel.open(lock.toPath(), StandardOpenOption.WRITE);
                FileLock taken = channel.tryLock())
        {
            assertNotNull(taken);
        }
    }

    /** Clicks the menu item with this text, as the user does. */
    private static void click(String text) throws Exception
    {
        // Searches every menu of the bar in order and clicks the first item whose text matches;
        // the whole search runs on the event thread.
        EventQueue.invokeAndWait(() -> {
            for (int m = 0; m < menu.getMenuCount(); m++)
            {
                JMenu jmenu = menu.getMenu(m);
                for (int i = 0; i < jmenu.getItemCount(); i++)
                {
                    JMenuItem item = jmenu.getItem(i);
                    // JMenu.getItem returns null for entries that are not menu items, such as
                    // separators.
                    if (item != null && text.equals(item.getText()))
                    {
                        // doClick(0) fires the item's listeners with no press delay, inside this
                        // event-thread task.
                        item.doClick(0);
                        return;
                    }
                }
            }
            // Thrown inside the task, so invokeAndWait rethrows it wrapped and the calling test
            // fails.
            throw new AssertionError("no menu item " + text);
        });
    }

    /**
     * Polls all windows of the JVM up to 100 times, 100 ms apart (about 10 seconds), and returns
     * the first showing window that matches.
     */
    private static Window waitForWindow(Predicate<Window> wanted) throws Exception
    {
        for (int i = 0; i < 100; i++)
        {
            for (Window w : Window.getWindows())
                if (w.isShowing() && wanted.test(w))
                    return w;
            Thread.sleep(100);
        }
        throw new AssertionError("window not shown");
    }

}
