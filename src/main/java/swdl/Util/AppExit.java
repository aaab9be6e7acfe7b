package swdl.Util;

import swdl.Sftp.SshKeygenProcess;

/**
 * This class is intended to implement {@link ExitManager} to provide functionality to exit the application and perform common tasks.
 */
public class AppExit implements ExitManager {

    @Override
    public void exit(final int status) {
        // The keygen process is killed while holding the instance lock, before System.exit stops
        // the JVM.
        synchronized(SshKeygenProcess.getInstance())
        {
        	SshKeygenProcess.getInstance().killSshKeygenProcess();
        	System.exit( status );
        }
    }

}
