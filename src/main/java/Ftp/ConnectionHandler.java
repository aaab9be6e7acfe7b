package Ftp;

import java.net.Socket;
import java.util.Vector;

import swdl.Util.SwdlLogger;

/**
 * Hands each control connection that GenericServer accepts to a Connection running on its own
 * thread, and keeps the open ones for IdleKiller.
 */
public class ConnectionHandler
{
	final static String FILE = "ConnectionHandler.java";

	Vector<Connection> connections = new Vector<Connection>();

	// Returns at once: GenericServer accepts the next client only after this call.
	public void doConnection(Socket sock)
	{
		SwdlLogger.debug(FILE, "New connection from " + sock.getRemoteSocketAddress());
		Connection c = new Connection(this, sock);
		connections.addElement(c);
		Thread t = new Thread(c, "FTP connection " + sock.getRemoteSocketAddress());
		t.setDaemon(true);
		t.start();
	}

	public Connection[] getConnections()
	{
		return connections.toArray(new Connection[0]);
	}

	void removeConnection(Connection c)
	{
		connections.removeElement(c);
	}

	// Closes every open session.
	public void terminateAll()
	{
		for(Connection c : getConnections())
			c.terminate();
	}
}
