/*
 * Checks that ApplParams reads swdl.properties from the folder it is given. It falls back to
 * defaults for bad or absent keys, resolves a relative log folder against that folder, and writes
 * debug mask changes back so that a later instance sees them.
 */
package swdl.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplParamsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApplParams paramsWith(String settings) throws Exception
    {
        // Written as ISO-8859-1, the encoding java.util.Properties assumes when it loads a byte
        // stream.
        Files.write(new File(folder.getRoot(), "swdl.properties").toPath(), settings.getBytes("ISO-8859-1"));
        return new ApplParams(folder.getRoot().getPath());
    }

    @Test
    public void readsValuesAndFallsBackToDefaults() throws Exception
    {
        // SftpPort cannot be parsed and TargetSnmpPort is absent, so both must take their
        // defaults.
        ApplParams params = paramsWith("SnmpRetries=7\nSftpPort=not-a-number\nLogPath=mylogs\n");

        assertEquals(7, params.getSnmpRetries());
        // Invalid and missing keys give their defaults.
        assertEquals(2222, params.getSftpPort());
        assertEquals(1161, params.getTargetSnmpPort());
        // A relative folder lies in the program's folder and ends with a separator.
        assertEquals(new File(folder.getRoot(), "mylogs").getPath() + File.separator, params.getLogPath());
        assertEquals(folder.getRoot().getPath() + File.separator, params.getParamsDir());
    }

    @Test
    public void debugMaskHoldsAcrossStarts() throws Exception
    {
        ApplParams params = paramsWith("DebugMask=128\n");
        // Both flags hold afterwards, so setting 32 adds to the stored 128 rather than replacing
        // it: 128 | 32 = 160.
        params.setDebugMask(32);

        // A new instance reads the file again, which shows that setDebugMask wrote the change to
        // it.
        ApplParams nextStart = new ApplParams(folder.getRoot().getPath());
        assertTrue(nextStart.checkDebugFlag(32));
        assertTrue(nextStart.checkDebugFlag(128));

        nextStart.unsetDebugMask(32);
        // Clearing bit 32 is stored too, as a third instance shows.
        assertFalse(new ApplParams(folder.getRoot().getPath()).checkDebugFlag(32));
    }
}
