package pnm.srvmgr;

import java.security.PublicKey;

/**
 * A file transfer server from which devices fetch software (FTP or SFTP), registered with the
 * ServerManager under its transfer mode.
 */
public interface TransferService
{
    /**
     * How files are transferred to a device: NONE (not known), CLEAR (FTP), SECURE (SFTP), or
     * MISMATCH (the devices of a system disagree).
     */
    enum TransferMode
    {
        NONE, CLEAR, SECURE, MISMATCH
    }

    /** @return true when the server runs afterwards */
    boolean startService();

    void stopService();

    /** @return true while the server runs */
    boolean isStarted();

    /** @return the server's public host key, or null when it has none (FTP) */
    PublicKey getPublicKey();

    /** @return the port the server listens on */
    Integer getServicePort();

    /** @return the mode this server provides */
    TransferMode getTransferMode();
}
