/*
 * Stand-in for radio-site devices: how a device fetches a fileset from the program's depot, over
 * FTP (a plain socket client, passive mode) or SFTP (sshd-core's client). It reads the fileset's
 * configuration file first and then fetches the files its blocks name.
 */
package devicesim;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.sshd.ClientSession;
import org.apache.sshd.SshClient;
import org.apache.sshd.client.SftpClient;
import org.apache.sshd.client.future.AuthFuture;
import org.apache.sshd.client.future.ConnectFuture;

final class Depot
{
	private static final Pattern ENTRY = Pattern.compile("(\\w+)\\s*=\\s*\"(.*)\"");
	private static final int TIMEOUT = 30000;

	/** what the fileset configuration says */
	static final class Fileset
	{
		String oid;
		String version;
		int filesetType;
		long bytes;
		final List<String> targets = new ArrayList<String>();
	}

	interface Progress
	{
		void done(long bytes, boolean last);
	}

	private interface Getter extends Closeable
	{
		void get(String remote, File local) throws IOException;
	}

	private Depot()
	{
	}

	static Fileset fetch(InetAddress host, int port, String user, String password, boolean sftp, String path, File dir,
			Progress progress, BooleanSupplier cancelled) throws Exception
	{
		deleteAll(dir);
		String base = (path.isEmpty() || path.endsWith("/")) ? path : path + "/";
		try (Getter getter = sftp ? new Sftp(host, port, user, password) : new Ftp(host, port, user, password))
		{
			File config = new File(dir, DeviceSim.filesetConfig);
			getter.get(base + DeviceSim.filesetConfig, config);
			Fileset fileset = parse(config);
			fileset.bytes = config.length();
			for (int i = 0; i < fileset.targets.size(); i++)
			{
				String target = fileset.targets.get(i);
				if (cancelled.getAsBoolean())
					throw new IOException("cancelled");
				if (target.contains(".."))
					throw new IOException("file outside the fileset: " + target);
				File file = new File(dir, target);
				getter.get(base + target, file);
				fileset.bytes += file.length();
				progress.done(fileset.bytes, i == fileset.targets.size() - 1);
			}
			if (fileset.targets.isEmpty())
				progress.done(fileset.bytes, true);
			return fileset;
		}
	}

	/** key = "value" lines; outside the { } blocks oid, version, FileSetType; in them target */
	static Fileset parse(File config) throws IOException
	{
		Fileset fileset = new Fileset();
		boolean block = false;
		for (String line : Files.readAllLines(config.toPath(), StandardCharsets.ISO_8859_1))
		{
			line = line.trim();
			Matcher m = ENTRY.matcher(line);
			if (line.equals("{") || line.equals("}"))
				block = line.equals("{");
			else if (!m.matches())
				continue;
			else if (block && m.group(1).equalsIgnoreCase("target"))
				fileset.targets.add(m.group(2).trim());
			else if (!block && m.group(1).equalsIgnoreCase("oid"))
				fileset.oid = m.group(2).trim();
			else if (!block && m.group(1).equalsIgnoreCase("version"))
				fileset.version = m.group(2).trim();
			else if (!block && m.group(1).equalsIgnoreCase("FileSetType"))
				fileset.filesetType = Integer.parseInt(m.group(2).trim());
		}
		if (fileset.oid == null || fileset.version == null)
			throw new IOException(config.getName() + " gives no oid and version");
		return fileset;
	}

	private static void deleteAll(File file)
	{
		File[] files = file.listFiles();
		if (files != null)
		{
			for (File f : files)
				deleteAll(f);
		}
		file.delete();
	}

	private static void save(InputStream in, File local) throws IOException
	{
		local.getParentFile().mkdirs();
		Files.copy(in, local.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** FTP client: login, binary type, one passive data connection per file */
	private static final class Ftp implements Getter
	{
		private final InetAddress host;
		private final Socket control;
		private final BufferedReader in;
		private final OutputStream out;

		Ftp(InetAddress host, int port, String user, String password) throws IOException
		{
			this.host = host;
			control = new Socket(host, port);
			control.setSoTimeout(TIMEOUT);
			in = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.ISO_8859_1));
			out = control.getOutputStream();
			try
			{
				reply('2', "connect");
				if (command("USER " + user, "23").startsWith("3"))
					command("PASS " + password, "2");
				command("TYPE I", "2");
			}
			catch (IOException e)
			{
				control.close();
				throw e;
			}
		}

		private String command(String command, String expected) throws IOException
		{
			out.write((command + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			String reply = reply('?', command.startsWith("PASS") ? "PASS ****" : command);
			if (expected.indexOf(reply.charAt(0)) < 0)
				throw new IOException("FTP " + (command.startsWith("PASS") ? "PASS ****" : command) + ": " + reply);
			return reply;
		}

		/** the last line of a (multi-line) reply */
		private String reply(char expected, String what) throws IOException
		{
			String line = in.readLine();
			while (line != null && line.length() > 3 && line.charAt(3) == '-')
			{
				String code = line.substring(0, 3) + " ";
				do
				{
					line = in.readLine();
				}
				while (line != null && !line.startsWith(code));
			}
			if (line == null || line.length() < 3)
				throw new IOException("FTP " + what + ": connection closed");
			if (expected != '?' && line.charAt(0) != expected)
				throw new IOException("FTP " + what + ": " + line);
			return line;
		}

		@Override
		public void get(String remote, File local) throws IOException
		{
			Matcher m = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)").matcher(command("PASV", "2"));
			if (!m.find())
				throw new IOException("FTP PASV: no address");
			// the data connection goes to the control connection's host, whatever PASV names
			try (Socket data = new Socket(host, Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6))))
			{
				data.setSoTimeout(TIMEOUT);
				command("RETR " + remote, "1");
				save(data.getInputStream(), local);
			}
			reply('2', "RETR " + remote);
		}

		@Override
		public void close() throws IOException
		{
			try
			{
				command("QUIT", "2");
			}
			finally
			{
				control.close();
			}
		}
	}

	/** SFTP client with the user and password the manager gave for this transfer */
	private static final class Sftp implements Getter
	{
		private final SshClient client = SshClient.setUpDefaultClient();
		private ClientSession session;
		private SftpClient sftp;

		Sftp(InetAddress host, int port, String user, String password) throws Exception
		{
			DssSignatureFactory.use(client);
			client.start();
			try
			{
				ConnectFuture connect = client.connect(user, host.getHostAddress(), port);
				connect.await(TIMEOUT);
				session = connect.getSession();
				if (session == null)
					throw new IOException("SFTP connect to " + host.getHostAddress() + ":" + port + ": "
							+ connect.getException());
				session.addPasswordIdentity(password);
				AuthFuture auth = session.auth();
				auth.await(TIMEOUT);
				if (!auth.isSuccess())
					throw new IOException("SFTP login of " + user + " refused");
				sftp = session.createSftpClient();
			}
			catch (Exception e)
			{
				close();
				throw e;
			}
		}

		@Override
		public void get(String remote, File local) throws IOException
		{
			try (InputStream in = sftp.read(remote))
			{
				save(in, local);
			}
		}

		@Override
		public void close() throws IOException
		{
			if (sftp != null)
				sftp.close();
			if (session != null)
				session.close(false);
			client.stop();
		}
	}
}
