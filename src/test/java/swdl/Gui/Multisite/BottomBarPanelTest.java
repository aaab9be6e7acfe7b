package swdl.Gui.Multisite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JButton;

import org.apache.log4j.Level;
import org.junit.Test;

import swdl.SwdlApplication;
import swdl.Util.ApplParams;
import swdl.Util.SwdlLogger;
import swdl.Util.Util;

/**
 * The debug logging button of the main window's bottom bar switches the log level and stores it
 * where the next start reads it (debug mask bit 32 in swdl.properties, log4j.properties threshold).
 */
public class BottomBarPanelTest
{
    @Test
    public void debugButtonSwitchesTheLevelAndStoresIt() throws Exception
    {
        File cfg = Files.createTempDirectory("swdlcfg").toFile();
        Util.copyDir(new File("conf").getAbsolutePath(), cfg.getPath());
        System.setProperty("SWDLCFGPATH", cfg.getPath());
        // As the program starts: the log4j file of the settings gets its log folder and level.
        SwdlApplication.getInstance().configureLoggingFileAndLevel(
                SwdlLogger.setLoggerLevel(ApplParams.instance().getAuditLevel()), null);
        JButton toggle = (JButton)new BottomBarPanel().getComponent(0);

        toggle.doClick(0);
        assertEquals(Level.DEBUG, SwdlLogger.getLoggerLevel());
        assertEquals("DEBUG", stored(cfg, "log4j.properties", "appender.rolling.filter.threshold.level"));
        assertEquals("32", stored(cfg, "swdl.properties", "DebugMask"));
        assertTrue(toggle.getToolTipText().contains("off"));

        toggle.doClick(0);
        assertEquals(Level.INFO, SwdlLogger.getLoggerLevel());
        assertEquals("INFO", stored(cfg, "log4j.properties", "appender.rolling.filter.threshold.level"));
        assertEquals("0", stored(cfg, "swdl.properties", "DebugMask"));
        Util.deleteDirectory(cfg);
    }

    private static String stored(File cfg, String file, String key) throws Exception
    {
        Properties properties = new Properties();
        try (FileReader reader = new FileReader(new File(cfg, file)))
        {
            properties.load(reader);
        }
        return properties.getProperty(key);
    }
}
