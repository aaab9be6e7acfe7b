package Ftp;

import java.net.ServerSocket;
import java.net.Socket;

public class GenericServer implements Runnable
{
	final boolean DEBUG = false;
	ConnectionHandler handler;
	int port;
	ServerSocket ss = null;
	boolean up;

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
		try {
			while(true) {
				// Blocks until a client connects. Closing ss in stopServer makes it throw, which
				// ends this loop without any message.
				Socket sock = ss.accept();
				// The next accept waits until doConnection returns.
				handler.doConnection(sock);
			}
		} catch (Exception e) {}
	}

	public void stopServer()
	{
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
