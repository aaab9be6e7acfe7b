/*
 * Checks an AppLock on a file path both within one JVM and against a second JVM running main from
 * the same class path. The order matters: while the first holder keeps the lock, the second holder
 * and the child process are refused. After the release, a child takes the lock and exits, and then
 * the second holder gets it.
 */
package swdl.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppLockTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Second program instance: exits 0 when it got the lock, 1 when refused. */
    public static void main(String[] args)
    {
        AppLock lock = new AppLock("probe");
        lock.init(args[0], false);
        // The exit code is the only result the parent test can read from this process.
        System.exit(lock.tryLock() ? 0 : 1);
    }

    private int lockFromOtherProcess(String path) throws Exception
    {
        // The child runs on the same Java installation and class path as the test.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                AppLockTest.class.getName(), path).inheritIO().start();
        // Blocks until the child exits and returns its exit code.
        return p.waitFor();
    }

    @Test
    public void secondHolderIsRefusedUntilRelease() throws Exception
    {
        String path = new File(folder.getRoot(), "lock").getPath();
        AppLock first = new AppLock("first");
        first.init(path, false);
        assertTrue(first.tryLock());

        AppLock second = new AppLock("second");
        second.init(path, false);
        // The refusal's reason text must name the locked path.
        assertFalse(second.tryLock());
        assertTrue(second.getFailReason().contains(path));
        assertEquals(1, lockFromOtherProcess(path));

        first.releaseLock();
        // The child takes the lock and then exits; the next line expects the lock to be free again
        // once that process has ended.
        assertEquals(0, lockFromOtherProcess(path));
        assertTrue(second.tryLock());
        second.releaseLock();
    }
}
