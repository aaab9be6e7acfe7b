package Ftp;

import java.util.Date;

import swdl.Util.SwdlLogger;

public class IdleKiller implements Runnable
{
	final static String FILE = "IdleKiller.java";

	ConnectionHandler handler;
	long timeout;
	long sleepTime;

	public IdleKiller(ConnectionHandler handler, long timeout)
	{
		this.handler = handler;
		this.timeout = timeout;	// milliseconds; timeout==0 -> no timeout
		this.sleepTime = 15000;
	}

	public long getTimeout()
	{
		return timeout;
	}

	public void setTimeout(long timeout)
	{
		this.timeout = timeout;
	}

	// This thread gets every so often and enumerates through the connections on the connection handler.
	// if it finds a connection that has been idle for too long, it closes
	// the connection -- which should terminate it completely.
	public void run()
	{
		while(true) {

			// only do this if timeouts are enabled
			if(timeout > 0) {
				// get a list of connections -- can't use the Enumeration itself, because closing
				// a connection will call removeElement on connections vector.
				Connection connections[] = handler.getConnections();
				SwdlLogger.debug(FILE, "IdleKiller: scanning " + connections.length );
				
				
				// One timestamp serves the whole scan. With timeout 60000 and a last command at
				// 10000, a connection is closed only once now exceeds 70000.
				long now = new Date().getTime();

				for(Connection c : connections) {

					// if the connection isn't busy, and has been idle too long, then we close it.
					if( ! c.isBusy() && now - c.getLastCommandTime().getTime() > timeout ) {
						SwdlLogger.debug(FILE, "Timeout, closing connection");
						c.terminate();
					}
				}
			}

			// A scan runs about every 15 s, so a connection may stay idle up to timeout plus one
			// sleep. An interrupt only cuts this sleep short, because the loop never exits.
			try {Thread.sleep(sleepTime);} catch(InterruptedException e){}
		}
	}
}
