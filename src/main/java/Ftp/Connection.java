/*
 * Runs one FTP control session on its own thread. run sends the 220 greeting, then reads lines and
 * hands each to doCommand until the client closes or terminate sets closed. doCommand splits the
 * verb from its argument and answers the few commands allowed before login; while root is null it
 * refuses the rest with 530. Every client path is resolved against cwd and root through
 * virtualPath and realFile. PASV and PORT only record where the next data connection comes from;
 * LIST, NLST and RETR then get that connection from openDataConnection, write their bytes and
 * close it.
 */
package Ftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;

import swdl.Util.ApplParams;
import swdl.Util.SwdlLogger;

/**
 * One FTP session: reads the commands of a control connection and answers them. A login sees
 * its home directory (from the users file) as "/" and cannot leave it. Files are sent as they
 * are stored, whatever TYPE was asked for.
 */
public class Connection implements Runnable
{
	final static String FILE = "Connection.java";

	// How long a transfer waits for the client to open the data connection.
	static final int DATA_TIMEOUT = 30000;

	ConnectionHandler handler;
	Socket sock;
	OutputStream out;

	String userName = null;
	File root = null;		// home directory of the logged-in user; null until PASS succeeds
	String cwd = "/";		// current directory, relative to root
	/**
	 * After a PASV or PORT at most one of passive and activeAddress is set, because each of the
	 * two commands clears the other.
	 */
	PassiveConnection passive = null;
	InetSocketAddress activeAddress = null;

	/**
	 * These are volatile because isBusy and getLastCommandTime are read from threads other than
	 * the session's own; busy is true only while a command runs.
	 */
	volatile boolean busy = false;
	volatile Date lastCommandTime = new Date();
	volatile boolean closed = false;

	public Connection(ConnectionHandler handler, Socket sock)
	{
		this.handler = handler;
		this.sock = sock;
	}

	public boolean isBusy()
	{
		return busy;
	}

	public Date getLastCommandTime()
	{
		return lastCommandTime;
	}

	// Closes the session and removes it from the handler.
	public void terminate()
	{
		// This is set first so that run's loop stops and the IOException from the closed socket is
		// not logged as a lost connection.
		closed = true;
		try {
			sock.close();
		} catch(IOException e) {}
		if(passive != null)
			passive.terminate();
		handler.removeConnection(this);
	}

	public void run()
	{
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
			out = sock.getOutputStream();
			reply(220, "Service ready");
			String line;
			// readLine returns null when the client closes the connection, which ends the loop;
			// run's finally then calls terminate, even after QUIT has already done so.
			while(!closed && (line = in.readLine()) != null) {
				lastCommandTime = new Date();
				// busy is reset in a finally block so that a command that throws does not leave
				// the session marked busy.
				busy = true;
				try {
					doCommand(line);
				} finally {
					busy = false;
				}
			}
		} catch(IOException e) {
			if(!closed)
				SwdlLogger.debug(FILE, "Connection lost: " + e.getMessage());
		} finally {
			terminate();
		}
	}

	void doCommand(String line) throws IOException
	{
		int sp = line.indexOf(' ');
		// The verb is case-insensitive and everything after the first blank is the trimmed
		// argument, e.g. "retr  a b.txt" gives RETR and "a b.txt".
		String cmd = (sp < 0 ? line : line.substring(0, sp)).trim().toUpperCase(Locale.ROOT);
		String arg = sp < 0 ? "" : line.substring(sp + 1).trim();
		SwdlLogger.debug(FILE, "Command: " + (cmd.equals("PASS") ? "PASS ****" : line));

		switch(cmd) {
		case "USER":
			userName = arg;
			// A new USER drops any earlier login until a PASS succeeds.
			root = null;
			reply(331, "Password required for " + arg);
			return;
		case "PASS":
			login(arg);
			return;
		case "QUIT":
			reply(221, "Goodbye");
			terminate();
			return;
		case "SYST":
			reply(215, "UNIX Type: L8");
			return;
		case "NOOP":
			reply(200, "NOOP command successful");
			return;
		}

		// root is set only by a successful PASS, so it serves as the logged-in flag.
		if(root == null) {
			reply(530, "Please login with USER and PASS");
			return;
		}

		switch(cmd) {
		case "PWD":
		case "XPWD":
			reply(257, "\"" + cwd + "\" is current directory");
			break;
		case "CWD":
		case "XCWD":
			changeDirectory(arg);
			break;
		case "CDUP":
		case "XCUP":
			changeDirectory("..");
			break;
		case "TYPE":
			String type = arg.toUpperCase(Locale.ROOT);
			// Only the first letter is checked, so "A N" and "I" are accepted; the reply changes
			// no state.
			if(type.startsWith("A") || type.startsWith("I") || type.equals("L 8"))
				reply(200, "Type set to " + arg);
			else
				reply(504, "Type " + arg + " not supported");
			break;
		case "PASV":
			passive();
			break;
		case "PORT":
			port(arg);
			break;
		case "LIST":
		case "NLST":
			list(arg, cmd.equals("NLST"));
			break;
		case "RETR":
			retrieve(arg);
			break;
		case "SIZE":
			File f = realFile(arg);
			// Both directories and missing paths get 550.
			if(f.isFile())
				reply(213, Long.toString(f.length()));
			else
				reply(550, arg + ": No such file");
			break;
		default:
			reply(502, cmd + " not implemented");
		}
	}

	void login(String password) throws IOException
	{
		if(userName == null) {
			reply(503, "Login with USER first");
			return;
		}
		FTPUser user = null;
		try {
			// The users file is read again at each PASS, so changes to it apply to the next login.
			user = new FTPUserListSecuritySource(ApplParams.instance().getFtpDirInfoFile()).userWithUsername(userName);
		} catch(IOException e) {
			SwdlLogger.error(FILE, "Cannot read the users file: " + e.getMessage());
		}
		// A login also needs its home directory to exist as a directory.
		if(user != null && user.checkPassword(password) && new File(user.getHomeDirectory()).isDirectory()) {
			root = new File(user.getHomeDirectory());
			cwd = "/";
			SwdlLogger.info(FILE, "User " + userName + " logged in from " + sock.getInetAddress().getHostAddress());
			reply(230, "User " + userName + " logged in");
		} else {
			SwdlLogger.warn(FILE, "Login of " + userName + " from " + sock.getInetAddress().getHostAddress() + " refused");
			reply(530, "Login incorrect");
		}
	}

	void changeDirectory(String arg) throws IOException
	{
		// cwd changes only when realFile names an existing directory.
		String path = virtualPath(arg);
		if(realFile(arg).isDirectory()) {
			cwd = path;
			reply(250, "CWD command successful");
		} else {
			reply(550, arg + ": No such directory");
		}
	}

	void passive() throws IOException
	{
		// A new PASV closes the previous listener and drops any PORT address.
		if(passive != null)
			passive.terminate();
		activeAddress = null;
		passive = new PassiveConnection();
		// A negative port is taken as a failure to listen.
		if(passive.getPort() < 0) {
			passive = null;
			reply(425, "Cannot open passive connection");
			return;
		}
		byte[] ip = sock.getLocalAddress().getAddress();
		// The port is split into its high and low bytes: port 50000 gives 195,80, since
		// 195*256+80=50000. The address is the local side of the control socket.
		reply(227, String.format("Entering Passive Mode (%d,%d,%d,%d,%d,%d)", ip[0] & 0xff, ip[1] & 0xff, ip[2] & 0xff, ip[3] & 0xff,
				passive.getPort() >> 8, passive.getPort() & 0xff));
	}

	// PORT h1,h2,h3,h4,p1,p2: the next transfers connect to that address, which must be the
	// client's own.
	void port(String arg) throws IOException
	{
		try {
			// For "192,168,1,5,4,1" the port is 4*256+1=1025; a missing field or a non-number
			// throws a RuntimeException, which is caught below and answered with 501.
			String[] n = arg.split(",");
			byte[] ip = new byte[4];
			for(int i = 0; i < 4; i++)
				ip[i] = (byte) Integer.parseInt(n[i].trim());
			int p = Integer.parseInt(n[4].trim()) * 256 + Integer.parseInt(n[5].trim());
			InetAddress host = InetAddress.getByAddress(ip);
			if(!host.equals(sock.getInetAddress())) {
				reply(501, "PORT must name the client's own address");
				return;
			}
			activeAddress = new InetSocketAddress(host, p);
		} catch(RuntimeException e) {
			reply(501, "Syntax error in parameters");
			return;
		}
		if(passive != null)
			passive.terminate();
		passive = null;
		reply(200, "PORT command successful");
	}

	// The data connection set up by the last PASV (used once) or PORT; null after a 425 reply.
	Socket openDataConnection() throws IOException
	{
		Socket data = null;
		if(passive != null) {
			// The listener is taken out of the field first, so each PASV serves only one transfer.
			PassiveConnection pc = passive;
			passive = null;
			// The deadline is fixed once, so wakeups that bring no socket do not extend the
			// 30-second wait.
			long end = System.currentTimeMillis() + DATA_TIMEOUT;
			synchronized(pc) {
				long left;
				while(pc.getSocket() == null && !closed && (left = end - System.currentTimeMillis()) > 0) {
					try {
						pc.wait(left);
					} catch(InterruptedException e) {
						break;
					}
				}
			}
			data = pc.getSocket();
			// On timeout the unused listener is closed.
			if(data == null)
				pc.terminate();
		} else if(activeAddress != null) {
			try {
				data = new Socket();
				// The connect is bounded by the same DATA_TIMEOUT; a failure leaves data null and
				// leads to 425.
				data.connect(activeAddress, DATA_TIMEOUT);
			} catch(IOException e) {
				data = null;
			}
		}
		if(data == null)
			reply(425, "Cannot open data connection");
		return data;
	}

	void list(String arg, boolean namesOnly) throws IOException
	{
		// Options such as "-l" or "-a" are ignored.
		String path = arg.startsWith("-") ? "" : arg;
		File dir = realFile(path);
		// A plain file is listed as a single entry; listFiles returns null when the directory
		// cannot be read, which gives 550.
		File[] files = dir.isDirectory() ? dir.listFiles() : new File[] { dir };
		if(!dir.exists() || files == null) {
			reply(550, path + ": No such file or directory");
			return;
		}
		// File.compareTo orders the entries by path name.
		Arrays.sort(files);
		StringBuilder sb = new StringBuilder();
		SimpleDateFormat date = new SimpleDateFormat("MMM dd HH:mm", Locale.US);
		for(File f : files) {
			if(!namesOnly)
				sb.append(String.format("%s 1 ftp ftp %12d %s ", f.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--", f.length(),
						date.format(new Date(f.lastModified()))));
			sb.append(f.getName()).append("\r\n");
		}
		// The 150 reply goes out before the data connection opens; if opening fails, 425 follows
		// it.
		reply(150, "Opening ASCII mode data connection for file list");
		Socket data = openDataConnection();
		if(data == null)
			return;
		// Closing the data socket marks the end of the listing for the client.
		try(Socket d = data) {
			d.getOutputStream().write(sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch(IOException e) {
			reply(426, "Connection closed; transfer aborted");
			return;
		}
		reply(226, "Transfer complete");
	}

	void retrieve(String arg) throws IOException
	{
		File f = realFile(arg);
		if(!f.isFile()) {
			reply(550, arg + ": No such file");
			return;
		}
		// The file is opened before the 150 reply is sent.
		try(InputStream fileIn = new FileInputStream(f)) {
			reply(150, "Opening BINARY mode data connection for " + arg + " (" + f.length() + " bytes)");
			Socket data = openDataConnection();
			if(data == null)
				return;
			try(Socket d = data) {
				// transferTo copies until the end of the file; closing the socket afterwards ends
				// the transfer.
				fileIn.transferTo(d.getOutputStream());
			} catch(IOException e) {
				reply(426, "Connection closed; transfer aborted");
				return;
			}
		}
		SwdlLogger.debug(FILE, "Sent " + f + " to " + userName);
		reply(226, "Transfer complete");
	}

	// The path the client gives, made absolute against the current directory with "." and ".."
	// folded. ".." stops at "/", so a path never leads out of the home directory. Backslashes count
	// as separators.
	String virtualPath(String arg)
	{
		String path = arg.replace('\\', '/');
		Deque<String> parts = new ArrayDeque<String>();
		// A relative path is appended to cwd.
		if(!path.startsWith("/"))
			path = cwd + "/" + path;
		for(String s : path.split("/")) {
			if(s.isEmpty() || s.equals("."))
				continue;
			// pollLast on an empty deque does nothing, so ".." at "/" stays at "/": with cwd
			// "/a/b", "../../../c" gives "/c".
			if(s.equals(".."))
				parts.pollLast();
			else
				parts.addLast(s);
		}
		return "/" + String.join("/", parts);
	}

	File realFile(String arg)
	{
		// substring(1) drops the leading slash so that the path is taken below root.
		return new File(root, virtualPath(arg).substring(1));
	}

	void reply(int code, String text) throws IOException
	{
		// Each reply is flushed so that the client sees it before the next command is read.
		out.write((code + " " + text + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
