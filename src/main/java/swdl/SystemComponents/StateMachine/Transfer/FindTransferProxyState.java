/*
 * Chooses and checks the proxy device that the transfer step will send software through. execute
 * takes the expected proxy type from the first software component, asks ProxyDeviceHelper for a
 * matching device, stores it on the context and verifies that it responds. The step ends as
 * canceled, failed or successful, and doNextStep maps that status to TransferCancelState,
 * TransferFailState or DeviceTransferState and runs the context again.
 */
package swdl.SystemComponents.StateMachine.Transfer;

import java.util.Optional;

import swdl.Gui.Multisite.ILogService;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SWRepository.SWComponent;
import swdl.SiteStateDB.OperationStatus;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.StateMachine.NonSyncState;
import swdl.SystemComponents.StateMachine.ProxyDeviceHelper;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaSwdlConstants;

public class FindTransferProxyState extends NonSyncState implements nmaSwdlConstants, SwdlConstants {

    private final String FILE = this.getClass().getSimpleName() + ".java";
    private TransferStateContext transferStateContext;

    private String auditString = "";
    private String auditStringPreffix = "";

    /**
     * Constructor
     * 
     */
    public FindTransferProxyState(final int stateKey) {

        super(stateKey);
    }

    /**
     * Implementation of IState and State Methods
     * 
     */
    public void execute(final IStateContext context) {
        SwdlLogger.debug(FILE, "KPI:||FindTransferProxyState.|||");
        transferStateContext = (TransferStateContext) context;
        auditStringPreffix = "[" + transferStateContext.getLan().getInstanceId() + "][" +
                             transferStateContext.getLan().getLanAlias() + "] ";
        auditString = auditStringPreffix + "begin execute FindTransferProxyState";
        SwdlLogger.info(FILE, auditString);

        MultisiteAdapter multiSiteAdapter =
            MultisiteAdapterFactory.getMultiSiteAdapter(transferStateContext.getOperationId());
        // Cancellation is checked before any lookup; CANCELED at 100 percent leads doNextStep to
        // TransferCancelState.
        if (multiSiteAdapter.isOperationCancelled()) {
            stepFinished(new OperationStatus(OperationStatus.State.CANCELED, 100));
            return;
        }
        // determine device type
        SWComponent selectedSWComponent = transferStateContext.getSWComponents().get(0);
        // Only the first component decides the proxy type, and DeviceTransferState later sends
        // every component through this one proxy.
        if (null == selectedSWComponent || null == selectedSWComponent.getDeviceType()) {
            auditString = auditStringPreffix + "FindTransferProxyState, Incorrect selected software component";
            SwdlLogger.error(FILE, auditString);
            stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
            return;
        }
        ProxyDeviceHelper proxyDeviceHelper = new ProxyDeviceHelper();
        Optional<Device> proxyDevice = proxyDeviceHelper.findProxyDevice(transferStateContext,
                proxyDeviceHelper.getTypeOfExpectedProxy(transferStateContext, selectedSWComponent, siteStateMgr));
        if (proxyDevice.isPresent()) {
            Device selectedViaProxy = proxyDevice.get();
            // The proxy is stored before the connection check, so it stays on the context even
            // when the check fails.
            transferStateContext.setProxy(selectedViaProxy);
            if (!transferStateContext.verifyDeviceConnection(selectedViaProxy)) {
                auditString = auditStringPreffix + "proxy device not responding! Execute TransferFailState";
                SwdlLogger.error(FILE, auditString);
                // The proxy must be an IPDevice to supply the address in this message.
                multiSiteAdapter.logMessage(ILogService.LogLevel.ERROR, "Selected proxy not responding. " +
                                            ((IPDevice) selectedViaProxy).getIpAddressNoDNS()
                                            + ".");
                stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
                return;
            }
            auditString = auditStringPreffix + "end execute FindTransferProxyState. Execute DeviceTransferState";
            SwdlLogger.info(FILE, auditString);
            stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_SUCCESS));
        } else {
            auditString = auditStringPreffix + "no proxy devices to contact were found! Execute TransferFailState";
            SwdlLogger.error(FILE, auditString);
            stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
        }
    }

    /**
     * Evaluate results.
     * 
     */
    public void doNextStep() {

        // A failed proxy search skips the transfer entirely.
        if (OperationStatus.State.COMPLETED_FAILURE == siteStateMgr.getOperationStatus(getStateKey()).getState()) {
            transferStateContext.setState(new TransferFailState(transferStateContext.getOperationId()));
        } else if (OperationStatus.State.CANCELED == siteStateMgr.getOperationStatus(getStateKey()).getState()) {
            auditString = auditStringPreffix + "end execute FindTransferProxyState. CANCELED";
            SwdlLogger.info(FILE, auditString);
            transferStateContext.setState(new TransferCancelState(transferStateContext.getOperationId()));
        } else {
            // The operation id is passed as the next state's key, so DeviceTransferState stores
            // and reads its status under that key.
            transferStateContext.setState(new DeviceTransferState(transferStateContext.getOperationId()));
        }
        // The chosen state runs at once on the same context.
        transferStateContext.execute();
    }

    /**
     * Gets lan upgrade context.
     * 
     * @return transferStateContext
     */
    public TransferStateContext getContext() {

        return transferStateContext;
    }

    /**
     * Sets lan upgrade context.
     * 
     * @param transferStateContext
     */
    public void setContext(TransferStateContext transferStateContext) {

        this.transferStateContext = transferStateContext;
    }
}
