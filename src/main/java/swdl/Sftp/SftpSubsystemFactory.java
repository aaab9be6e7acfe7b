package swdl.Sftp;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.file.FileSystemView;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.Command;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.sftp.SftpSubsystem;

import swdl.Util.ApplParams;

/**
 * The "sftp" subsystem: the stock SFTP subsystem of the SSH server, rooted in the software depot.
 * Every login sees the depot root as "/", so the paths sent to devices
 * (SWComponent.getSecureSWDLDepotPath) are relative to it.
 */
public class SftpSubsystemFactory implements NamedFactory<Command> {

    @Override
    public String getName() {
        return "sftp";
    }

    @Override
    public Command create() {
        return new DepotSftpSubsystem();
    }

    private static class DepotSftpSubsystem extends SftpSubsystem {
        private ServerSession session;

        // The channel sets the session before the file system view.
        @Override
        public void setSession(ServerSession session) {
            this.session = session;
            super.setSession(session);
        }

        // The server's own view (the process's file system) is replaced by the depot.
        @Override
        public void setFileSystemView(FileSystemView view) {
            super.setFileSystemView(new VirtualFileSystemFactory(ApplParams.instance().getSWDepotPath()).createFileSystemView(session));
        }
    }
}
