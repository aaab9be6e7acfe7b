package swdl.Util;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Port on which the program receives SNMP traps (ApplParams TrapPort).
 */
public class PortManager
{
    private static final String FILE = "PortManager";

    /** The trap port once it was found usable; 0 before. */
    private static int trapPort = 0;

    /**
     * Returns the trap port. The first call checks that the port can be opened on this machine
     * (later calls return it at once, since by then the trap listener holds it).
     *
     * @return the trap port
     * @throws SocketException when the port cannot be opened
     */
    public int retTrapPort() throws SocketException
    {
        synchronized (PortManager.class)
        {
            if (trapPort == 0)
            {
                int port = ApplParams.instance().getTrapPort();
                new DatagramSocket(port).close();
                trapPort = port;
                SwdlLogger.info(FILE, "SNMP traps are received on port " + port);
            }
            return trapPort;
        }
    }
}
