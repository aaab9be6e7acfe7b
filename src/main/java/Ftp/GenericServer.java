/*
 * Opens a listening socket on the given port when constructed and, once run on a thread, accepts
 * connections in a loop and hands each socket to the handler. stopServer clears up before closing
 * the socket, so the failed accept ends the loop without printing.
 */
package Ftp;

import java.net.ServerSocket;
import java.net.Socket;

public class GenericServer implements Runnable
{
	final boolean DEBUG = false;
	ConnectionHandler handler;
	int port;
	ServerSocket ss = null;
	volatile boolean up;

	public GenericServer(ConnectionHandler h, int port)
	{
		handler = h;
		this.port = port;
		up = false;

		try {
			ss = new ServerSocket(this.port);
			up = true;
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public void run()
	{
		if (ss == null) {
			System.out.println("GenericServer: not listening on port " + port);
			return;
		}
		try {
			while(true) {
				Socket sock = ss.accept();
				try {
					// A RuntimeException from one connection is printed and the loop keeps
					// accepting.
					handler.doConnection(sock);
				} catch (RuntimeException e) {
					System.out.println(e);
				}
			}
		} catch (Exception e) {
			// up is false here only after stopServer, so the expected failure from closing the
			// socket stays silent.
			if (up) System.out.println(e);
		}
	}

	public void stopServer()
	{
		up = false;
		try {
			ss.close();
		} catch(Exception e) {}

		ss = null;
	}

	public boolean isListening()
	{
		return ss != null ? true : false;
	}
}
