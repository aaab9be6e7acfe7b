/*
 * Copies the conf folder into a fresh temporary folder, points SWDLCFGPATH at it and runs the
 * logging setup once. It then reads the written log4j.properties back, checking that the base path
 * equals ApplParams' log path and that the threshold level is the one passed in.
 */
package swdl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.Level;
import org.junit.Test;

import swdl.Util.ApplParams;
import swdl.Util.Util;

/**
 * The first start fills the empty log folder of log4j.properties and stores the level asked for.
 */
public class SwdlApplicationTest
{
    @Test
    public void firstStartStoresLogFolderAndLevel() throws Exception
    {
        File cfg = Files.createTempDirectory("swdlcfg").toFile();
        Util.copyDir(new File("conf").getAbsolutePath(), cfg.getPath());
        // Set before the call below so that the copy, which the test reads afterwards, is the file
        // being written.
        System.setProperty("SWDLCFGPATH", cfg.getPath());

        SwdlApplication.getInstance().configureLoggingFileAndLevel(Level.DEBUG, null);

        Properties stored = new Properties();
        try (FileReader reader = new FileReader(new File(cfg, "log4j.properties")))
        {
            stored.load(reader);
        }
        assertEquals(ApplParams.instance().getLogPath(), stored.getProperty("property.basePath"));
        assertEquals("DEBUG", stored.getProperty("appender.rolling.filter.threshold.level"));
        // Runs only when both assertions pass, so a failing run leaves the copy behind.
        Util.deleteDirectory(cfg);
    }
}
