/*
 * Starts the secure transfer server through ServerManager and logs in with an SSH client on
 * 127.0.0.1. The client reads a file placed under a user's home folder, and a second test checks
 * that a wrong password is refused. setUp copies conf/ when SWDLCFGPATH is unset and takes the
 * first login the users file yields, other than the one getSLKLogin names. It writes 100000 seeded
 * random bytes under that user's home and registers a new Sftpd. Each test starts the server and
 * stops it in finally, so a failure does not leave the port held for the next test.
 */
package swdl.Sftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.Random;

import org.apache.sshd.ClientSession;
import org.apache.sshd.SshClient;
import org.apache.sshd.client.SftpClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import Ftp.FTPUserListSecuritySource;
import devicesim.DssSignatureFactory;
import pnm.srvmgr.ServerManager;
import pnm.srvmgr.TransferService.TransferMode;
import swdl.Util.ApplParams;

/**
 * The secure-mode server, started through ServerManager, with sshd's own SFTP client on 127.0.0.1
 * (it checks the host key signature as the device stand-in does).
 */
public class SftpdTest {
    /**
     * Filled from a Random seeded with 6 in setUp, so the content is the same on every run.
     */
    private static final byte[] CONTENT = new byte[100000];
    private static String login;
    private static File dir;
    /**
     * Path of test.bin as the client sees it: relative to the depot, with a leading slash and
     * forward slashes.
     */
    private static String sftpPath;
    private static int port;

    @BeforeClass
    public static void setUp() throws Exception {
        if (System.getProperty("SWDLCFGPATH") == null) {
            Path cfg = Files.createTempDirectory("swdlcfg");
            try (var paths = Files.walk(Paths.get("conf"))) {
                for (Path p : (Iterable<Path>) paths::iterator) {
                    Files.copy(p, cfg.resolve(Paths.get("conf").relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            System.setProperty("SWDLCFGPATH", cfg.toString());
        }
        if (System.getProperty("CYGWINPATH") == null) {
            System.setProperty("CYGWINPATH", new File("stubs").getAbsolutePath());
        }
        String usersFile = ApplParams.instance().getFtpDirInfoFile();
        Properties users = new Properties();
        try (InputStream in = new FileInputStream(usersFile)) {
            users.load(in);
        }
        // Drops that login, so the test runs under another account from the file.
        users.remove(ApplParams.instance().getSLKLogin());
        login = users.stringPropertyNames().iterator().next();
        // The home folder comes from the same users file through FTPUserListSecuritySource; the
        // test file goes into a subfolder of it.
        dir = new File(new FTPUserListSecuritySource(usersFile).userWithUsername(login).getHomeDirectory(), "sftpd-test");
        dir.mkdirs();
        new Random(6).nextBytes(CONTENT);
        Files.write(new File(dir, "test.bin").toPath(), CONTENT);
        // the SFTP root is the depot
        sftpPath = "/" + Paths.get(ApplParams.instance().getSWDepotPath()).relativize(dir.toPath().resolve("test.bin")).toString().replace('\\', '/');
        port = ApplParams.instance().getSftpPort();
        // a server an earlier test left running would hold the port
        ServerManager.getInstance().stopServer(TransferMode.SECURE);
        // Registered once here; each test starts and stops the server itself.
        ServerManager.getInstance().registerService(new Sftpd());
    }

    @AfterClass
    public static void tearDown() {
        ServerManager.getInstance().stopServer(TransferMode.SECURE);
        // Removes only this test's file; dir.delete succeeds only if the folder is then empty.
        new File(dir, "test.bin").delete();
        dir.delete();
    }

    /** @return the session after password authentication, or null if it was refused */
    private static ClientSession logIn(SshClient client, String password) throws Exception {
        // Waits for the connection, then adds the password as an identity before auth so the
        // server checks it.
        ClientSession session = client.connect(login, "127.0.0.1", port).await().getSession();
        session.addPasswordIdentity(password);
        // Returns null instead of throwing on a refused login, so wrongPasswordIsRefused can
        // assert on the result.
        return session.auth().await().isSuccess() ? session : null;
    }

    @Test
    public void configuredLoginFetchesDepotFileAndStopClosesPort() throws Exception {
        assertTrue(ServerManager.getInstance().startServer(TransferMode.SECURE));
        SshClient client = SshClient.setUpDefaultClient();
        DssSignatureFactory.use(client);
        client.start();
        try {
            ClientSession session = logIn(client, ApplParams.instance().getSWDLPassword());
            SftpClient sftp = session.createSftpClient();
            try (InputStream in = sftp.read(sftpPath)) {
                // Compares the whole file, byte for byte, with what setUp wrote.
                assertArrayEquals(CONTENT, in.readAllBytes());
            }
            sftp.close();
            // false asks sshd for a graceful close rather than an immediate one.
            session.close(false);
        } finally {
            client.stop();
            // Stopped in finally so a failed read does not leave the server running.
            ServerManager.getInstance().stopServer(TransferMode.SECURE);
        }
        try {
            // A refused connection shows the server released the port; a successful connect fails
            // the test.
            new Socket("127.0.0.1", port).close();
            fail("SFTP port still open after stopServer");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        assertTrue(ServerManager.getInstance().startServer(TransferMode.SECURE));
        SshClient client = SshClient.setUpDefaultClient();
        DssSignatureFactory.use(client);
        client.start();
        try {
            // Prefixing the configured password guarantees a wrong one.
            assertNull(logIn(client, "wrong" + ApplParams.instance().getSWDLPassword()));
        } finally {
            client.stop();
            ServerManager.getInstance().stopServer(TransferMode.SECURE);
        }
    }
}
