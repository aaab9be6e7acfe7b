package swdl.Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashSet;
import java.util.Set;

/**
 * A lock on a file, held through a file-system lock on the file itself, so a second holder (in
 * this or another process) is refused until the first releases it or ends. Two instances exist:
 * the application lock, which keeps a second session from starting, and the operation lock, held
 * while operations run.
 */
public class AppLock
{
    private static final String FILE = "AppLock";

    private static final AppLock appInstance = new AppLock("application");
    private static final AppLock operationInstance = new AppLock("operation");

    /**
     * Lock files held in this process. A second holder here is refused without opening the file,
     * since closing any handle on a file can drop this process's lock on it.
     */
    private static final Set<String> heldPaths = new HashSet<String>();

    private final String name;
    private String lockPath;
    private boolean debug;
    private RandomAccessFile lockFile;
    private FileLock lock;
    private String failReason = "";

    AppLock(String name)
    {
        this.name = name;
    }

    /** @return the application (single session) lock */
    public static AppLock getInstance()
    {
        return appInstance;
    }

    /** @return the lock held while operations run */
    public static AppLock getOperationInstance()
    {
        return operationInstance;
    }

    /**
     * Sets the lock file. A lock still held on an earlier file is released first.
     *
     * @param path  path of the lock file; it is created when needed
     * @param debug true logs every lock step
     */
    public synchronized void init(String path, boolean debug)
    {
        releaseLock();
        this.lockPath = path;
        this.debug = debug;
        if (debug)
            SwdlLogger.debug(FILE, name + " lock file set to " + path);
    }

    /**
     * Takes the lock. Taking a lock this instance already holds succeeds.
     *
     * @return false when another holder has the lock or the file cannot be locked; see
     *         getFailReason
     */
    public synchronized boolean tryLock()
    {
        if (lock != null && lock.isValid())
            return true;
        if (lockPath == null)
        {
            failReason = "The " + name + " lock file is not set. ";
            return false;
        }
        String key = new File(lockPath).getAbsolutePath();
        synchronized (heldPaths)
        {
            if (heldPaths.contains(key))
            {
                return refuse();
            }
        }
        try
        {
            lockFile = new RandomAccessFile(new File(lockPath), "rw");
            FileChannel channel = lockFile.getChannel();
            try
            {
                lock = channel.tryLock();
            }
            catch (OverlappingFileLockException e)
            {
                lock = null;
            }
            if (lock == null)
            {
                closeFile();
                return refuse();
            }
        }
        catch (IOException e)
        {
            closeFile();
            failReason = "The lock file " + lockPath + " cannot be locked (" + e.getMessage() + "). ";
            SwdlLogger.error(FILE, failReason);
            return false;
        }
        synchronized (heldPaths)
        {
            heldPaths.add(key);
        }
        failReason = "";
        if (debug)
            SwdlLogger.debug(FILE, name + " lock taken: " + lockPath);
        return true;
    }

    private boolean refuse()
    {
        failReason = "Another Software Download session holds the lock " + lockPath + ". ";
        SwdlLogger.warn(FILE, name + " lock refused: " + lockPath);
        return false;
    }

    /** @return why the last tryLock failed, ending with a space; empty after a success */
    public synchronized String getFailReason()
    {
        return failReason;
    }

    /** Releases the lock if this instance holds it. */
    public synchronized void releaseLock()
    {
        if (lock != null)
        {
            try
            {
                lock.release();
            }
            catch (IOException e)
            {
                SwdlLogger.warn(FILE, name + " lock release failed: " + e.getMessage());
            }
            lock = null;
            synchronized (heldPaths)
            {
                heldPaths.remove(new File(lockPath).getAbsolutePath());
            }
            if (debug)
                SwdlLogger.debug(FILE, name + " lock released: " + lockPath);
        }
        closeFile();
    }

    private void closeFile()
    {
        if (lockFile != null)
        {
            try
            {
                lockFile.close();
            }
            catch (IOException e)
            {
                SwdlLogger.warn(FILE, "Closing " + lockPath + " failed: " + e.getMessage());
            }
            lockFile = null;
        }
    }
}
