/*
 * Binds a single-use listening socket on a port taken from a range shared by every instance, and
 * accepts exactly one connection on a thread the constructor starts. A caller sends getPort to the
 * peer and waits on this object, which run notifies once accept returns; then it takes getSocket,
 * which is null if accept failed. If no port could be bound, port stays -1 and no thread starts.
 */
package Ftp;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

import swdl.Util.SwdlLogger;

public class PassiveConnection implements Runnable
{
	final static String FILE = "PassiveConnection.java";
	Socket sock;
	int port;
	ServerSocket ss;
	boolean listening;

	static int lowPort = 15000;
	static int highPort = 15999;
	static int nextPort = lowPort;
	static final int maxTries = 10;

	public PassiveConnection()
	{
		listening = false;
		port = -1;
		ss = null;
		sock = null;
		setupListener();

		if(ss != null) {
			Thread t = new Thread(this);
			t.start();
		}
	}

	public static void setPortRange(int low, int high)
	{
		lowPort = low;
		highPort = high;
		nextPort = lowPort;
	}

	protected synchronized void setupListener()
	{
		Random random = new Random();
		int i = 0, p = 0;

		// The class lock guards the shared nextPort cursor. At most maxTries ports are tried, and
		// the cursor wraps, so after 15999 the next try is 15000.
		synchronized(PassiveConnection.class) {
		while(i < maxTries && ss == null) {
			p = nextPort;
			try {
				ss = new ServerSocket(p);
			} catch(Exception e) {
				ss = null;
			}
			i++;
			nextPort++;
			if( nextPort > highPort || nextPort < lowPort )
				nextPort = lowPort;
		}
		}

		if(ss != null)
			port = p;
	}

	public void run()
	{
		listening = true;

		SwdlLogger.debug(FILE, "Listening on port " + port);

		try {
			sock = ss.accept();
		} catch (Exception e) {
			sock = null;
		}

		if(sock == null)
			SwdlLogger.warn(FILE, "Didn't get connection" );

		if(sock != null)
			SwdlLogger.debug(FILE, "Got connection" );

		listening = false;
		// Waiters are notified after listening is cleared, so they see the final socket state.
		synchronized(this) {
			notifyAll();
		}
		if(ss != null) {
			try {
				ss.close();
			} catch (Exception e) {}
		}
		ss = null;
	}

	public Socket getSocket()
	{
		return sock;
	}

	public int getPort()
	{
		return port;
	}

	public boolean isListening()
	{
		return listening;
	}

	public void terminate()
	{
		if(ss != null) {
			try {
				ss.close();
			} catch (Exception e) {}
		}

		if(sock != null) {
			try {
				sock.close();
			} catch (Exception e) {}
		}
	}

}
