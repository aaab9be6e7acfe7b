/*
 * Transfers the selected software components to the LAN's proxy device one at a time and finishes
 * the step once every expected transfer has reported. execute starts the transfer of the component
 * at idxOfCurrentTransfer; progressUpdate records the result, updates site state and GUI, advances
 * the index and hands control back to the context until the counters reach the expected total.
 * Cancellation is checked both before a transfer starts and after each result. doNextStep reads
 * this step's stored status and switches to the transfer fail, cancel or success state.
 */
package swdl.SystemComponents.StateMachine.Transfer;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SWRepository.SWComponent;
import swdl.SiteStateDB.OperationStatus;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.StateMachine.NonSyncState;
import swdl.SystemComponents.Task;
import swdl.SystemComponents.TaskListnerIF;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

public class DeviceTransferState
extends     NonSyncState
implements  TaskListnerIF, SwdlConstants {
    
    private final String FILE = this.getClass().getSimpleName() + ".java";
    private TransferStateContext transferStateContext;
    private SWComponent selectedSWComponent = null;
    private String auditString = "";
    private String auditStringPreffix = "";
    /**
     * These counters and the index live in the instance across components and are never reset
     * here, so they carry over between runs of execute on the same object.
     */
    private int numberOfFailedTransfers = 0;
    private int numberOfSuccessTransfers = 0;
    private int idxOfCurrentTransfer = 0;
    private int numberOfAllTransfers = 0;
    
    /**
     * Constructor
     *  
     */    
    public DeviceTransferState(final int stateKey) {
        
        super(stateKey);
    }
    
    /**
     * Implementation of IState and State Methods
     *  
     */   
    public void execute(final IStateContext context) {
        SwdlLogger.debug(FILE, "KPI:||DeviceTransferState.|||");
        transferStateContext = (TransferStateContext) context;
        // Re-read on every component; the expected total comes from the site state for this LAN,
        // not from the size of the component list.
        numberOfAllTransfers = siteStateMgr.getNumberOfAllLanTransfers(transferStateContext.getLanId());
        auditStringPreffix    =     "[" + transferStateContext.getLan().getInstanceId() + "][" + transferStateContext.getLan().getLanAlias() + "] ";
        auditString           =     auditStringPreffix + "begin execute DeviceTransferState";
        SwdlLogger.info(FILE, auditString);

        Device selectedProxy = transferStateContext.getProxy();
        MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(transferStateContext.getOperationId());
        // A missing proxy is reported as a cancellation, not as a failure.
        if (null == selectedProxy || multiSiteAdapter.isOperationCancelled()) {
            stepFinished(new OperationStatus(OperationStatus.State.CANCELED, 100));
            return;
        }
        // Index 0 on the first call; progressUpdate advances it before the next component starts.
        selectedSWComponent = transferStateContext.getSWComponents().get(idxOfCurrentTransfer);
        if (null == selectedSWComponent || null == selectedSWComponent.getDeviceType()) {
            auditString = auditStringPreffix + "DeviceTransferState, Incorrect selected software component";
            SwdlLogger.error(FILE, auditString);
            stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
            return;
        }
        transferStateContext.setCurrentSWComponent(selectedSWComponent);
        auditString = auditStringPreffix + "transferring to proxy device " + selectedProxy.getDevAlias() + ", software " + 
            selectedSWComponent.getNmaVersionString() + ", instance id " + selectedProxy.getInstanceId() + ", version index " + selectedProxy.getVerIndex();
        SwdlLogger.info(FILE, auditString);
        // The task is keyed by the LAN instance id, not by the proxy's own id.
        Task transferTask = new Task(1, transferStateContext.getLan().getInstanceId(), selectedProxy.getDevAlias(), transferStateContext);
        transferTask.setDeviceType(selectedSWComponent.getDeviceType().getDeviceTypeConstantInformation());
        // The listener is attached before doTransfer so that the result of this transfer reaches
        // progressUpdate.
        transferTask.addListner(this);
        selectedProxy.doTransfer(selectedSWComponent, transferTask, transferStateContext.getOperationId(), transferStateContext.getSftpUserName(), transferStateContext.getsftpPassword());
    }

    /**
     * Updates SiteStateDB with the current progress.
     * 
     * @param deviceTransferTask
     */
    public void progressUpdate(final Task deviceTransferTask) {
        
        int lanId = transferStateContext.getLanId();
        // The index is advanced first, whatever the outcome, so the next run picks the following
        // component.
        ++idxOfCurrentTransfer;
        if(OperationStatus.State.COMPLETED_FAILURE == deviceTransferTask.getState().getState()) {
            auditString = auditStringPreffix + "failed to transfer " + selectedSWComponent.getNmaVersionString();
            SwdlLogger.error(FILE, auditString);
            ++numberOfFailedTransfers;
        } 
        else {
            ++numberOfSuccessTransfers;
        }
                
        // selectedSWComponent still refers to the component just transferred, because execute has
        // not run again yet.
        deviceTransferTask.setDeviceType(selectedSWComponent.getDeviceType().getDeviceTypeConstantInformation());
        Float operationProgress = siteStateMgr.updateNumberOfOperations(lanId, deviceTransferTask, selectedSWComponent);
        siteStateMgr.updateGUI(deviceTransferTask, operationProgress);
        
        MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(transferStateContext.getOperationId());
        // Cancellation is checked after the result is recorded, so the finished transfer still
        // counts in site state.
        if (multiSiteAdapter.isOperationCancelled()) {
            stepFinished(new OperationStatus(OperationStatus.State.CANCELED, 100));
            return;
        }

        // Example with 3 expected transfers: after the first success, 1 < 3, so the next component
        // starts; if the third report leaves 2 successes and 1 failure, the total matches and the
        // step fails.
        if (numberOfAllTransfers == numberOfSuccessTransfers + numberOfFailedTransfers) {
            if (0 == numberOfFailedTransfers) {
                auditString = auditStringPreffix + "all software components transferred successfuly";
                SwdlLogger.info(FILE, auditString);
                auditString = auditStringPreffix + "end execute DeviceTransferState. Execute TransferSuccessState";
                SwdlLogger.info(FILE, auditString);
                stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_SUCCESS));
            }
            else {
                auditString = auditStringPreffix + numberOfFailedTransfers + " of " + numberOfAllTransfers + " software components failed! Execute TransferFailState";
                SwdlLogger.error(FILE, auditString);
                stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
            }                                           
        }
        else if(numberOfSuccessTransfers + numberOfFailedTransfers < numberOfAllTransfers) {
            auditString = auditStringPreffix + "transfer next software component";
            SwdlLogger.info(FILE, auditString);
            // Hands control back to the context to start the next component.
            transferStateContext.execute();
        }
        else {
            // More reports than expected fail the step.
            stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
        }
    }
    
    public void percentUpdate(final Task deviceTransferTask) {
    }
    
    /**
     * Evaluate results.
     * 
     */
    public void doNextStep() { 
    	
        // The status is looked up by this state's key, the value given to the constructor.
        if(OperationStatus.State.COMPLETED_FAILURE == siteStateMgr.getOperationStatus(getStateKey()).getState()) {
            auditString = auditStringPreffix + "end execute DeviceTransferState. Transfer Proxy failed. Execute TransferFailState";
            SwdlLogger.error(FILE, auditString);
            transferStateContext.setState(new TransferFailState(transferStateContext.getOperationId()));
        }
        else if(OperationStatus.State.CANCELED == siteStateMgr.getOperationStatus(getStateKey()).getState()) {
            auditString = auditStringPreffix + "end execute DeviceTransferState. CANCELED";
            SwdlLogger.info(FILE, auditString);
            transferStateContext.setState(new TransferCancelState(transferStateContext.getOperationId()));        }
        else {
            auditString = auditStringPreffix + "end execute DeviceTransferState. Execute TransferSuccessState";
            SwdlLogger.info(FILE, auditString);
            transferStateContext.setState(new TransferSuccessState(transferStateContext.getOperationId()));
        }
        transferStateContext.execute();
    }
    
    /**
     * Gets lan upgrade context.
     * @return transferStateContext
     */      
    public TransferStateContext getContext() {
        
        return transferStateContext;
    }

    /**
     * Sets lan upgrade context.
     * @param transferStateContext
     */
    public void setContext(TransferStateContext transferStateContext) {
        
        this.transferStateContext = transferStateContext;
    }
}
