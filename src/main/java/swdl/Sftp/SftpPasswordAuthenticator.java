package swdl.Sftp;

import java.io.IOException;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.util.Buffer;
import org.apache.sshd.server.UserAuth;
import org.apache.sshd.server.auth.AbstractUserAuth;

import Ftp.FTPUser;
import Ftp.FTPUserListSecuritySource;

import swdl.Util.ApplParams;
import swdl.Util.SwdlLogger;

/**
 * The "password" user authentication of the SFTP server. It accepts the logins of the users
 * file with the same passwords as the FTP server: ApplParams.getSLKPassword() for the SLK login,
 * ApplParams.getSWDLPassword() for the others.
 */
public class SftpPasswordAuthenticator extends AbstractUserAuth {

    private static final String FILE = SftpPasswordAuthenticator.class.getName();

    public static class Factory implements NamedFactory<UserAuth> {
        @Override
        public String getName() {
            return "password";
        }

        @Override
        public UserAuth create() {
            return new SftpPasswordAuthenticator();
        }
    }

    @Override
    protected Boolean doAuth(Buffer buffer, boolean init) throws Exception {
        // The password method answers in one step; a client asking to change the password is
        // refused like the stock authenticator does.
        if (!init) {
            throw new IllegalStateException();
        }
        if (buffer.getBoolean()) {
            throw new IllegalStateException("Password changes are not supported");
        }
        String password = buffer.getString();

        FTPUser user = null;
        try {
            user = new FTPUserListSecuritySource(ApplParams.instance().getFtpDirInfoFile()).userWithUsername(username);
        } catch (IOException e) {
            SwdlLogger.error(FILE, "Cannot read the users file: " + e.getMessage());
        }
        boolean accepted = user != null && user.checkPassword(password);
        if (accepted) {
            SwdlLogger.info(FILE, "SFTP user " + username + " authenticated");
        } else {
            SwdlLogger.warn(FILE, "SFTP authentication of " + username + " refused");
        }
        return accepted;
    }
}
