/*
 * Runs the clear-mode transfer server through ServerManager and talks FTP to it over plain
 * sockets, checking only the three-digit reply codes. setUp picks a login from the users file
 * other than the SLK login. It writes 100000 seeded random bytes as test.bin in a folder under
 * that user's home, registers an Ftpd and notes the port. Each test starts the server and stops it
 * in finally, so the next start can bind the same port.
 */
package swdl.Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import Ftp.FTPUserListSecuritySource;
import pnm.srvmgr.ServerManager;
import pnm.srvmgr.TransferService.TransferMode;

/** The clear-mode server, started through ServerManager, with a socket client on 127.0.0.1. */
public class FtpdTest
{
	/**
	 * Filled once in setUp and compared byte for byte with what RETR delivers.
	 */
	private static final byte[] CONTENT = new byte[100000];
	private static String login;
	private static File dir;
	private static int port;

	@BeforeClass
	public static void setUp() throws Exception
	{
		// Same conf copy as in the other test classes, made only when no class set the property
		// earlier in the JVM.
		if(System.getProperty("SWDLCFGPATH") == null) {
			Path cfg = Files.createTempDirectory("swdlcfg");
			try(var paths = Files.walk(Paths.get("conf"))) {
				for(Path p : (Iterable<Path>) paths::iterator)
					Files.copy(p, cfg.resolve(Paths.get("conf").relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
			System.setProperty("SWDLCFGPATH", cfg.toString());
		}
		String usersFile = ApplParams.instance().getFtpDirInfoFile();
		Properties users = new Properties();
		try(InputStream in = new FileInputStream(usersFile)) {
			users.load(in);
		}
		// The SLK login is removed before picking, so the chosen login is never that one.
		users.remove(ApplParams.instance().getSLKLogin());
		// Takes whichever name the set yields first. The users file must hold at least one other
		// login, or next() throws NoSuchElementException.
		login = users.stringPropertyNames().iterator().next();
		// The file is written into a subfolder of the chosen user's home, which the tests reach
		// with CWD ftpd-test.
		dir = new File(new FTPUserListSecuritySource(usersFile).userWithUsername(login).getHomeDirectory(), "ftpd-test");
		dir.mkdirs();
		// A fixed seed of 6 gives the same bytes on every run.
		new Random(6).nextBytes(CONTENT);
		Files.write(new File(dir, "test.bin").toPath(), CONTENT);
		port = ApplParams.instance().getFtpPort();
		// a server an earlier test left running would hold the port
		ServerManager.getInstance().stopServer(TransferMode.CLEAR);
		// Registered after the stop, so the clear mode has this service when the tests call
		// startServer.
		ServerManager.getInstance().registerService(new Ftpd());
	}

	@AfterClass
	public static void tearDown()
	{
		// Stops again in case a test ended before its own finally, then removes the test file and
		// its folder; dir.delete succeeds only once the folder is empty.
		ServerManager.getInstance().stopServer(TransferMode.CLEAR);
		new File(dir, "test.bin").delete();
		dir.delete();
	}

	/**
	 * Sends one command ending in CRLF and reads a single reply line. A multi-line reply would
	 * leave lines unread for the next call.
	 */
	private static String send(BufferedReader in, Writer out, String command) throws IOException
	{
		out.write(command + "\r\n");
		out.flush();
		return in.readLine();
	}

	@Test
	public void configuredLoginFetchesDepotFileAndStopClosesPort() throws Exception
	{
		assertTrue(ServerManager.getInstance().startServer(TransferMode.CLEAR));
		try(Socket control = new Socket("127.0.0.1", port)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(control.getOutputStream(), StandardCharsets.UTF_8);
			// The server sends its 220 greeting before any command.
			assertTrue(in.readLine().startsWith("220"));
			assertTrue(send(in, out, "USER " + login).startsWith("331"));
			assertTrue(send(in, out, "PASS " + ApplParams.instance().getSWDLPassword()).startsWith("230"));
			assertTrue(send(in, out, "CWD ftpd-test").startsWith("250"));
			assertTrue(send(in, out, "TYPE I").startsWith("200"));
			String pasv = send(in, out, "PASV");
			String[] n = pasv.substring(pasv.indexOf('(') + 1, pasv.indexOf(')')).split(",");
			// Port = p1 * 256 + p2, for example 195,80 gives 195 * 256 + 80 = 50000. The data
			// socket is opened before RETR is sent.
			try(Socket data = new Socket("127.0.0.1", Integer.parseInt(n[4]) * 256 + Integer.parseInt(n[5]))) {
				assertTrue(send(in, out, "RETR test.bin").startsWith("150"));
				// readAllBytes returns only when the server closes the data connection, so the
				// whole file must arrive in that one transfer.
				assertArrayEquals(CONTENT, data.getInputStream().readAllBytes());
			}
			// The 226 completion reply arrives on the control connection after the data socket has
			// closed.
			assertTrue(in.readLine().startsWith("226"));
		} finally {
			ServerManager.getInstance().stopServer(TransferMode.CLEAR);
		}
		try {
			// Once the server has stopped, a connect must be refused; a ConnectException is the
			// pass case.
			new Socket("127.0.0.1", port).close();
			fail("control port still open after stopServer");
		} catch(ConnectException expected) {
		}
	}

	@Test
	public void wrongPasswordIsRefusedAndLoginCannotLeaveItsHome() throws Exception
	{
		assertTrue(ServerManager.getInstance().startServer(TransferMode.CLEAR));
		try(Socket control = new Socket("127.0.0.1", port)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(control.getOutputStream(), StandardCharsets.UTF_8);
			in.readLine();
			send(in, out, "USER " + login);
			// Prefixing the real password makes it certainly wrong, and the login is refused with
			// 530.
			assertTrue(send(in, out, "PASS wrong" + ApplParams.instance().getSWDLPassword()).startsWith("530"));
			// After the refused login, file commands are refused too.
			assertTrue(send(in, out, "SIZE ftpd-test/test.bin").startsWith("530"));

			// The same connection can log in again with USER and PASS.
			send(in, out, "USER " + login);
			send(in, out, "PASS " + ApplParams.instance().getSWDLPassword());
			// The absolute path "/ftpd-test/test.bin" works because the home is the root, and SIZE
			// replies with "213 " and the byte count.
			assertEquals("213 " + CONTENT.length, send(in, out, "SIZE /ftpd-test/test.bin"));
			// the home directory is "/": ".." cannot climb to the users file beside the depot
			Path users = dir.getParentFile().toPath().relativize(Paths.get(ApplParams.instance().getFtpDirInfoFile()));
			// The path leads from the login's home to the users file, so a 550 shows it is not
			// served through this login.
			assertTrue(send(in, out, "SIZE " + users).startsWith("550"));
		} finally {
			ServerManager.getInstance().stopServer(TransferMode.CLEAR);
		}
	}
}
