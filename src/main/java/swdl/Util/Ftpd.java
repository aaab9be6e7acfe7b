package swdl.Util;

import java.security.PublicKey;

import Ftp.ConnectionHandler;
import Ftp.GenericServer;
import Ftp.IdleKiller;

import pnm.srvmgr.TransferService;

/**
 * The FTP server devices fetch their filesets from in clear transfer mode. Listens on the
 * control port from the settings (ApplParams.getFtpPort()); each login sees its home directory
 * from the users file.
 */
public class Ftpd implements TransferService {

    private static final String FILE = "Ftpd.java";

    /** Sessions idle this long, with no transfer running, are closed (milliseconds). */
    private static final long IDLE_TIMEOUT = 300000;

    private final ConnectionHandler handler = new ConnectionHandler();
    private GenericServer server = null;
    private Thread serverThread = null;
    private Thread idleKiller = null;

    @Override
    public synchronized boolean startService() {
        if (isStarted()) {
            SwdlLogger.warn(FILE, "FTP Service is already started");
            return true;
        }
        server = new GenericServer(handler, getServicePort());
        if (!server.isListening()) {
            SwdlLogger.error(FILE, "Starting of FTP server on port " + getServicePort() + " failed");
            server = null;
            return false;
        }
        serverThread = new Thread(server, "FTP server");
        serverThread.setDaemon(true);
        serverThread.start();
        // IdleKiller never ends, so one thread serves every start.
        if (idleKiller == null) {
            idleKiller = new Thread(new IdleKiller(handler, IDLE_TIMEOUT), "FTP idle killer");
            idleKiller.setDaemon(true);
            idleKiller.start();
        }
        SwdlLogger.info(FILE, "FTP server started on port " + getServicePort());
        return true;
    }

    /** Closes the control port and every open session. */
    @Override
    public synchronized void stopService() {
        if (server == null) {
            SwdlLogger.warn(FILE, "FTP Service is already stopped");
            return;
        }
        server.stopServer();
        // A thread blocked in accept keeps the port listening until it returns from the closed socket.
        try {
            serverThread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = null;
        handler.terminateAll();
    }

    /** Clear transfers have no host key. */
    @Override
    public PublicKey getPublicKey() {
        return null;
    }

    @Override
    public Integer getServicePort() {
        return ApplParams.instance().getFtpPort();
    }

    @Override
    public TransferMode getTransferMode() {
        return TransferMode.CLEAR;
    }

    @Override
    public synchronized boolean isStarted() {
        return server != null;
    }
}
