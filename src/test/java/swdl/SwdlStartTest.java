/*
 * Starts the GUI program through Swdl.main on a temporary copy of conf, with CYGWINPATH aimed at
 * the stubs folder. It then waits for the multisite window to show with a non-empty menu bar, and
 * finds the start in the log file written under the copy.
 */
package swdl;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import swdl.Gui.Multisite.MultisiteManager;
import swdl.Util.Util;

/** The GUI program's start path, as swdl.sh runs it, reaches its main window (needs a display). */
public class SwdlStartTest
{
    @Test
    public void startShowsTheMainWindowAndLogsTheStart() throws Exception
    {
        Path cfg = Files.createTempDirectory("swdlstart");
        Util.copyDir(new File("conf").getAbsolutePath(), cfg.toString());
        System.setProperty("SWDLCFGPATH", cfg.toString());
        // Points the program at the stubs folder, resolved against the working directory.
        System.setProperty("CYGWINPATH", new File("stubs").getAbsolutePath());

        Swdl.main(new String[0]);

        // The window may show after main has returned, so its state is polled every 200 ms for up
        // to 60 s before the assertions decide.
        long end = System.currentTimeMillis() + 60000;
        while (!MultisiteManager.getMultisiteManager().isShowing() && System.currentTimeMillis() < end)
        {
            Thread.sleep(200);
        }
        assertTrue(MultisiteManager.getMultisiteManager().isShowing());
        assertTrue(MultisiteManager.getMultisiteManager().getJMenuBar().getMenuCount() > 0);
        // The log is read from logs/swdl.log inside the configuration copy, so the run must have
        // written its log there.
        String log = new String(Files.readAllBytes(cfg.resolve("logs").resolve("swdl.log")));
        assertTrue(log.contains("transfer service"));
    }
}
