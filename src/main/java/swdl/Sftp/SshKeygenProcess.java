/*
 * Lazily created singleton that runs an external command through ProcessBuilder and keeps the last
 * started process so it can be destroyed later. Killing also deletes temporary moduli files
 * through ModuliFilesHandler. A static lock serializes creation of the instance and the launch of
 * processes.
 */
package swdl.Sftp;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import swdl.Util.SwdlLogger;

public class SshKeygenProcess {
	
	private final String FILE = getClass().getSimpleName();
	
	private static final ReentrantLock lock = new ReentrantLock();
	private Process sshKeygenProcess;
		
	private static SshKeygenProcess instance;
	
	private SshKeygenProcess() {		
	}
	
	public static SshKeygenProcess getInstance() {
        lock.lock();
        try {
            if (instance == null) {
                instance = new SshKeygenProcess();
            }
        } finally {
            lock.unlock();
        }

        return instance;
    }
	
	/**
	 * Blocks the caller until the process exits; the lock covers only the launch, not the wait.
	 */
	void startProcess(String... commands) throws IOException, InterruptedException{
        lock.lock();
        try {
        	sshKeygenProcess = new ProcessBuilder(commands).start();
        } finally {
            lock.unlock();
        }
        sshKeygenProcess.waitFor();
	}

	/**
	 * Moduli cleanup runs even if no process was ever started; an IOException there is only
	 * logged.
	 */
	public void killSshKeygenProcess() {
        if (null != sshKeygenProcess) {
            sshKeygenProcess.destroy();
        }
        
        try {
            new ModuliFilesHandler().deleteTemporaryModuliFiles();
        } catch (IOException e) {
        	SwdlLogger.error(FILE, "killSshKeygenProcess, exception: " + e);
        }
	}
	
}
