/*
 * Carries the SFTP user name, a copy of the password and the transfer mode for one transfer
 * operation. It starts the operation's state machine in FindTransferProxyState and logs begin and
 * end lines prefixed with the LAN's instance id and alias.
 */
package swdl.SystemComponents.StateMachine.Transfer;

import pnm.srvmgr.TransferService;

import swdl.SWRepository.SWComponent;
import swdl.SystemComponents.Lan;
import swdl.SystemComponents.StateMachine.TransferInstallStateContext;
import swdl.SystemComponents.SubSystemType;
import swdl.Util.SwdlLogger;

public class TransferStateContext extends TransferInstallStateContext {
    private final String FILE = getClass().getSimpleName() + ".java";
    private byte[] _sftpPassword;
    private String _sftpUserName;
    private TransferService.TransferMode transferMode;
    private String auditString = "";
    private String auditStringPreffix = "";

    public TransferStateContext(Lan argLan, SWComponent[] argComponents, int argOperationId,
                                String argSftpUserName, byte[] argSFTPPassword, TransferService.TransferMode transferMode,
                                SubSystemType subSystem, int argLanId) {
        // The super call sets the inherited lan and operationId, so the log prefix and the first
        // state can only be built after it.
        super(1, argLan, argComponents, argOperationId, subSystem, argLanId);

        auditStringPreffix = "[" + lan.getInstanceId() + "][" + lan.getLanAlias() + "] ";
        auditString = auditStringPreffix + "begin TransferStateContext";
        SwdlLogger.debug(FILE, auditString);

        this.transferMode = transferMode;

        // Cloning keeps later changes to the caller's array out of the stored password; a null
        // argument leaves the field null, so getsftpPassword then returns null.
        if (argSFTPPassword != null) {
            _sftpPassword = argSFTPPassword.clone();
        }

        _sftpUserName = argSftpUserName;
        setState(new FindTransferProxyState(operationId));

        auditString = auditStringPreffix + "end TransferStateContext";
        SwdlLogger.info(FILE, auditString);
    }

    public String getSftpUserName() {
        return (_sftpUserName);
    }

    public void set_sftpUserName(String _sftpUserName) {
        this._sftpUserName = _sftpUserName;
    }

    /**
     * Returns the stored array itself rather than a copy.
     */
    public byte[] getsftpPassword() {
        return (_sftpPassword);
    }

    public TransferService.TransferMode getTransferMode() {
        return transferMode;
    }
}
