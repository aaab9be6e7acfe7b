package swdl.Gui;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;

import org.junit.AfterClass;

import devicesim.DeviceSim;
import swdl.Swdl;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.Gui.Multisite.MultisiteManager;
import swdl.Util.IPPlan;
import swdl.Util.Util;

/**
 * What the GUI job tests share: the program (Swdl.main) on a copy of conf/ and the device
 * stand-in in the same JVM, and the user's steps in the main window.
 */
public abstract class GuiJobSteps
{
    protected static File cfg;
    protected static OptionPaneAnswerer answerer;

    /**
     * Copies conf/ to a new folder and makes it the program's, with a hosts file of its own and the
     * settings added to swdl.properties.
     */
    protected static void copyConf(String prefix, String settings) throws Exception
    {
        cfg = Files.createTempDirectory(prefix).toFile();
        Util.copyDir(new File("conf").getAbsolutePath(), cfg.getPath());
        write("hosts", "127.0.0.1 localhost\n");
        System.setProperty("jdk.net.hosts.file", new File(cfg, "hosts").getPath());
        write("swdl.properties", read(new File(cfg, "swdl.properties")) + settings);
        System.setProperty("SWDLCFGPATH", cfg.getPath());
        System.setProperty("CYGWINPATH", new File("stubs").getAbsolutePath());
    }

    /**
     * Starts the device stand-in on the data files (its step delay in ms), then the program, and
     * loads the DNS file dns.txt of the folder as the user does.
     */
    protected static void startStandInAndProgram(String delay, String... dataFiles) throws Exception
    {
        List<String> args = new ArrayList<String>(List.of("-settings", cfg + "/swdl.properties", "-files",
                cfg + "/devices", "-delay", delay));
        args.addAll(List.of(dataFiles));
        Thread standIn = new Thread(() -> {
            try
            {
                DeviceSim.main(args.toArray(new String[0]));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }, "devicesim");
        standIn.setDaemon(true);
        standIn.start();

        Swdl.main(new String[0]);
        waitFor(() -> MultisiteManager.getMultisiteManager().isShowing(), 60);
        answerer = new OptionPaneAnswerer();
        loadDnsFile(new File(cfg, "dns.txt"));
        waitFor(() -> IPPlan.IP_CALC_MODE_FILE == IPPlan.modeOfIPCalculation, 10);
    }

    @AfterClass
    public static void deleteConf()
    {
        answerer.stop();
        Util.deleteDirectory(cfg);
    }

    // ------------------------------------------------------------------ the user's steps

    /** Opens a new tab with the button (Site Mode, Single Device Mode); returns its adapter. */
    protected static MultisiteAdapter openTab(String button) throws Exception
    {
        List<MultisiteAdapter> before = new ArrayList<MultisiteAdapter>(MultisiteAdapterFactory.getMultisiteAdapters());
        EventQueue.invokeAndWait(() -> buttonIn(MultisiteManager.getMultisiteManager(), button).doClick());
        waitFor(() -> null != opId() && !before.contains(MultisiteAdapterFactory.getMultiSiteAdapter(opId())), 10);
        return MultisiteAdapterFactory.getMultiSiteAdapter(opId());
    }

    protected static void click(MultisiteAdapter adapter, String name) throws Exception
    {
        EventQueue.invokeAndWait(() -> button(adapter, name).doClick());
    }

    /** The menu item, after its menu was opened (which tells the menu the tab shown). */
    protected static JMenuItem menuItem(String text)
    {
        AtomicReference<JMenuItem> found = new AtomicReference<JMenuItem>();
        Runnable open = () -> {
            JMenuBar bar = MultisiteManager.getMultisiteManager().getJMenuBar();
            for (int m = 0; m < bar.getMenuCount(); m++)
            {
                JMenu jmenu = bar.getMenu(m);
                for (int i = 0; i < jmenu.getItemCount(); i++)
                {
                    if (jmenu.getItem(i) != null && text.equals(jmenu.getItem(i).getText()))
                    {
                        jmenu.setSelected(true);
                        jmenu.setSelected(false);
                        found.set(jmenu.getItem(i));
                    }
                }
            }
        };
        try
        {
            EventQueue.invokeAndWait(open);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
        if (null == found.get())
            throw new AssertionError("no menu item " + text);
        return found.get();
    }

    /** Opens the menu holding the item and clicks the item (waits for what it does, or not). */
    protected static void menu(String text, boolean wait) throws Exception
    {
        JMenuItem item = menuItem(text);
        Runnable click = () -> item.doClick(0);
        if (wait)
            EventQueue.invokeAndWait(click);
        else
            EventQueue.invokeLater(click);
    }

    /** Action > Load DNS File, and the file chosen in its file dialog. */
    protected static void loadDnsFile(File file) throws Exception
    {
        menu("Load DNS File", false);
        JFileChooser chooser = (JFileChooser)find(waitForWindow(JFileChooser.class), JFileChooser.class);
        EventQueue.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    // ------------------------------------------------------------------ what the user sees

    /** The operation id of the tab shown. */
    protected static Integer opId()
    {
        return MultisiteManager.getMultisiteManager().getSelectedTabOperationId();
    }

    protected static AbstractButton button(MultisiteAdapter adapter, String name)
    {
        return (AbstractButton)adapter.getGuiMode().getObjectByName(name);
    }

    protected static JComboBox<?> combo(MultisiteAdapter adapter, String name)
    {
        return (JComboBox<?>)adapter.getGuiMode().getObjectByName(name);
    }

    /** The tab's message box. */
    protected static String messages(MultisiteAdapter adapter)
    {
        Container box = (Container)adapter.getGuiMode().getObjectByName("messageBox");
        return ((JTextArea)find(box, JTextArea.class)).getText();
    }

    // ------------------------------------------------------------------ helpers

    protected static Window waitForWindow(Class<?> type) throws Exception
    {
        AtomicReference<Window> found = new AtomicReference<Window>();
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && (type.isInstance(w) || find(w, type) != null))
                    found.set(w);
            return null != found.get();
        }, 10);
        return found.get();
    }

    protected static AbstractButton buttonIn(Container container, String text)
    {
        for (Component c : container.getComponents())
        {
            if (c instanceof AbstractButton && text.equals(((AbstractButton)c).getText()))
                return (AbstractButton)c;
            AbstractButton found = c instanceof Container ? buttonIn((Container)c, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** The first component of the type in the container. */
    static Component find(Container container, Class<?> type)
    {
        return find(container, type::isInstance);
    }

    /** The first component in the container, at any depth, that is wanted. */
    public static Component find(Container container, Predicate<Component> wanted)
    {
        for (Component c : container.getComponents())
        {
            Component found = wanted.test(c) ? c : (c instanceof Container ? find((Container)c, wanted) : null);
            if (found != null)
                return found;
        }
        return null;
    }

    protected static void waitFor(BooleanSupplier condition, int seconds) throws Exception
    {
        waitFor(condition, seconds, () -> "");
    }

    /** Waits up to the seconds for the condition; fails showing what the supplier gives. */
    protected static void waitFor(BooleanSupplier condition, int seconds, Supplier<Object> shown) throws Exception
    {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertTrue(String.valueOf(shown.get()), condition.getAsBoolean());
    }

    static String read(File file)
    {
        try
        {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        }
        catch (java.io.IOException e)
        {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes the sample site 1, changed by the function, again as site n of zone 1 (addresses
     * 127.1.1n.x) to site<n>.properties; gives the DNS lines of site n.
     */
    protected static String copySite1(int site, UnaryOperator<String> change) throws Exception
    {
        write("site" + site + ".properties", change.apply(read(new File("stubs/devices/simulcast-z1s1.properties")))
                .replace("127.1.1.", "127.1.1" + site + "."));
        return read(new File("stubs/devices/dns.txt")).lines().filter(l -> l.contains(".site1."))
                .map(l -> l.replace("site1.", "site" + site + ".").replace("s001", "s00" + site)
                        .replace("127.1.1.", "127.1.1" + site + "."))
                .collect(Collectors.joining("\n"));
    }

    /** Writes the file, by its path in the program's folder. */
    protected static void write(String name, String text) throws Exception
    {
        File file = new File(cfg, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
