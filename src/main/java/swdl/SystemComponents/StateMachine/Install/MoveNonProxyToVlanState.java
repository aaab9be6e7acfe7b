/*
 * Moves the non-proxy devices of a dual LAN into the VLAN during install and reports one combined
 * result for the step. execute picks the target: LSS or ISR proxies finish at once with success;
 * otherwise the geo-redundant site controller is moved if the LAN has one, else the second proxy.
 * Task reports arrive in progressUpdate, which counts them against nonProxyDevicesNo and mirrors
 * each one to the progress bars of all software components. With a geo-redundant controller, its
 * first report carrying the reset marker starts the second proxy's move, so two devices are
 * counted. doNextStep then switches the context to the install success or fail state and runs it.
 */
package swdl.SystemComponents.StateMachine.Install;

import swdl.SWRepository.SWComponent;
import swdl.SiteStateDB.OperationStatus;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.StateMachine.NonSyncState;
import swdl.SystemComponents.Task;
import swdl.SystemComponents.TaskListnerIF;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaSwdlConstants;

public class MoveNonProxyToVlanState
extends     NonSyncState
implements  TaskListnerIF, SwdlConstants, nmaSwdlConstants {    
    
    private final String FILE = getClass().getSimpleName();
    private InstallStateContext installStateContext;

    private String                 auditString = "";
    private String                 auditStringPreffix ="";
    /**
     * nonProxyDevicesNo is the number of counted reports needed before the step finishes; execute
     * sets it to 2 when a geo-redundant site controller exists, else 1. nonProxyDevicesUpgradedNo
     * grows once per report that is not a reset marker.
     */
    private int                    nonProxyDevicesNo = 1, nonProxyDevicesUpgradedNo = 0;
    /**
     * Status of the first counted report, kept so that a failure of the earlier device still fails
     * the step when the last device succeeds; null until that report arrives.
     */
    private OperationStatus.State  firstNonProxyDeviceOperationStatus = null;
    /**
     * Set on the first reset-marker report so the second proxy is moved at most once, even if the
     * controller sends the marker again.
     */
    private boolean thirdSiteControllerSentVlanItAPIResponse = false;
    
    /**
     * Constructor
     *  
     */    
    public MoveNonProxyToVlanState(final int stateKey) {
        
        super(stateKey);
    }
    
    /**
     * Implementation of IState and State Methods
     *  
     */   
    public void execute(final IStateContext context) {
                        
        installStateContext = (InstallStateContext) context;
        // The geo-redundant controller decides both how many devices are counted and which device
        // is moved first.
        boolean vlanItOnGeoRedundantSiteController = null != installStateContext.getLan().getGeoRedundantSC(); 
        nonProxyDevicesNo = vlanItOnGeoRedundantSiteController ? 2 : 1;
        
        auditStringPreffix    = "[" + installStateContext.getLan().getInstanceId() + "][" + installStateContext.getLan().getLanAlias() + "] ";
        auditString=auditStringPreffix+"begin execute MoveNonProxyToVlanState";
        SwdlLogger.info(FILE, auditString);
        
        Device selectedProxy = installStateContext.getProxy();
        // An LSS or ISR proxy means there is nothing to move, so the step completes without
        // starting any task.
        boolean singleSchemeLAN = selectedProxy.isDeviceOfGivenType(DeviceTypeConstantInformation.LSS) ||
        selectedProxy.isDeviceOfGivenType(DeviceTypeConstantInformation.ISR);
        if (singleSchemeLAN) {
            auditString=auditStringPreffix+"MoveNonProxyToVlanState - non Dual Lan/ D-Series Homer Lan, skip";
            SwdlLogger.info(FILE, auditString);
            stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_SUCCESS));
        }
        else {
            // With a geo-redundant controller only the controller is moved here; the second proxy
            // waits for the controller's reset report in progressUpdate.
            if (vlanItOnGeoRedundantSiteController) {
                moveToVlan(installStateContext.getLan().getGeoRedundantSC());
            }
            else {
                moveToVlan(installStateContext.getSecondProxy());
            }
        }
    }
    
    /**
     * Moves devices to vlan.
     * @param device
     */
    private void moveToVlan(Device device) {
        String deviceInstanceId = device.getInstanceId();
        // RDM devices are addressed by the LAN instance id plus the last character of their own
        // id, e.g. LAN 40 and device id 7.2 give 40.2.
        if (DeviceTypeConstantInformation.RDM == device.getDeviceTypeInfo()) {
            deviceInstanceId = installStateContext.getLan().getInstanceId() + "." + deviceInstanceId.substring(deviceInstanceId.length() - 1);
        }
        
        auditString = auditStringPreffix + "move non proxy device " + device.getDevAlias() + " to vlan, instance id " + deviceInstanceId;
        SwdlLogger.info(FILE, auditString);
        
        Task moveNonProxyToVlanTask = new Task(7, deviceInstanceId, device.getDevAlias(), installStateContext);
        // The listener is attached before the move starts so that reports from this task reach
        // progressUpdate.
        moveNonProxyToVlanTask.addListner(this);
        device.moveDeviceToVlan(moveNonProxyToVlanTask, installStateContext.getOperationId(), -1, null,false);
        moveNonProxyToVlanTask.setDeviceType(device.getDeviceTypeInfo());
    }
    
    /**
     * Receives VlanIt progress of the non proxy devices and finishes the step
     * once all of them have reported.
     * @param moveNonProxyToVlanTask
     */
    public void progressUpdate(final Task moveNonProxyToVlanTask) {
        
        // A report saying the controller is about to reset is not a completion and is not counted;
        // it only releases the second proxy.
        if (is3rdSiteControllerJustBeforeReset(moveNonProxyToVlanTask)){
            moveToVlanFirstNonProxySiteController(moveNonProxyToVlanTask);
        }
        else {
            ++nonProxyDevicesUpgradedNo;
            updateNonProxyDeviceProgressBar(moveNonProxyToVlanTask);
            if(OperationStatus.State.COMPLETED_FAILURE == moveNonProxyToVlanTask.getState().getState()) {
                
                auditString = auditStringPreffix + "Moving Non Proxy to Vlan Failed, " + moveNonProxyToVlanTask.getInstanceId();
                SwdlLogger.error(FILE, auditString);            
            }
            else {
                auditString = auditStringPreffix + "Moving Non Proxy to Vlan finished successfully, " + moveNonProxyToVlanTask.getInstanceId();
                SwdlLogger.info(FILE, auditString);            
            }
        
    
            // Example with a geo-redundant controller: the first counted report stores its status
            // in firstNonProxyDeviceOperationStatus and returns; the second makes the counter
            // equal 2, and the step fails if either report failed. With a single device the first
            // counted report finishes the step directly.
            if (nonProxyDevicesUpgradedNo == nonProxyDevicesNo) {
                if(OperationStatus.State.COMPLETED_FAILURE == moveNonProxyToVlanTask.getState().getState()) {
                    stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
                }
                else if (OperationStatus.State.COMPLETED_FAILURE == firstNonProxyDeviceOperationStatus) {
                    stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
                }
                else {
                    stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_SUCCESS));
                }
            }
            else {
                firstNonProxyDeviceOperationStatus = moveNonProxyToVlanTask.getState().getState();
            }
        }
    }

    /**
     * Handles the first response of the geo-redundant site controller and,
     * on success, moves the second proxy to vlan.
     * @param moveNonProxyToVlanTask
     */
    synchronized private void moveToVlanFirstNonProxySiteController(Task moveNonProxyToVlanTask) {
        SwdlLogger.info(FILE, "In moveToVlanFirstNonProxySiteController");
        // synchronized together with the flag lets only the first marker report act; any later
        // marker report is ignored.
        if (!thirdSiteControllerSentVlanItAPIResponse){
            SwdlLogger.info(FILE, "In moveToVlanFirstNonProxySiteController, 3rd Site Controller sent first VlanItAPI Response");
            thirdSiteControllerSentVlanItAPIResponse = true;
            // If the controller failed, the step ends here and the second proxy is never moved.
            if(OperationStatus.State.COMPLETED_FAILURE == moveNonProxyToVlanTask.getState().getState()) {
                SwdlLogger.error(FILE, "3rd Site Controller failed, second proxy will not reset");
                stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
            }
            else {
                SwdlLogger.info(FILE, "3rd Site Controller sent VlanItAPI Response (success), second proxy will reset");
                moveToVlan(installStateContext.getSecondProxy());
            }
        }
    }
    
    private boolean is3rdSiteControllerJustBeforeReset(Task moveNonProxyToVlanTask) {
        // Detection relies on this exact substring of the task's progress text; a report with
        // different wording is counted as a normal completion.
        return moveNonProxyToVlanTask.getProgressDescription().contains("GeoRedundant Site Controller will just reset");
    }

    /**
     * Update progress for all non proxy devices.
     * @param moveToVlanSiteTask
     */
    private void updateNonProxyDeviceProgressBar(Task moveToVlanSiteTask) {
        String deviceInstanceId = moveToVlanSiteTask.getInstanceId();
        // One progress task is built per software component, each carrying the reporting task's
        // state and percent to the GUI.
        for (SWComponent selectedSWComponent : installStateContext.getSWComponents()) {
            // A null component or device type fails the whole step and stops updating the
            // remaining components.
            if (null == selectedSWComponent || null == selectedSWComponent.getDeviceType()) {
                auditString = auditStringPreffix + "MoveNonProxyToVlanState, Incorrect software component";
                SwdlLogger.error(FILE, auditString);
                stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
                return;                
            }
            
            if (selectedSWComponent.getDeviceType().isDeviceOfGivenType(DeviceTypeConstantInformation.RDM)) {
                // The rewrite keeps the last character, so repeating it for a later RDM component
                // yields the same id, e.g. 40.2 stays 40.2.
                deviceInstanceId = installStateContext.getLan().getInstanceId() + "." + deviceInstanceId.substring(deviceInstanceId.length() - 1);
            }
            
            Task moveNonProxyProgressBarTask = new Task(7, deviceInstanceId, "Task to update progress bar for non proxy device", installStateContext);
            moveNonProxyProgressBarTask.setDeviceType(selectedSWComponent.getDeviceType().getDeviceTypeConstantInformation());
            moveNonProxyProgressBarTask.updateGUI(moveToVlanSiteTask.getState(), null, moveToVlanSiteTask.getPercentComplete());
        }
    }
    
    /**
     * Percent callbacks are ignored; the percent reaches the GUI through
     * updateNonProxyDeviceProgressBar on each progress report.
     */
    public void percentUpdate(final Task moveNonProxyToVlanTask) {
    }
    
    /**
     * Evaluate results.
     * 
     */
    public void doNextStep() { 
    	
        // Unlike the transfer states, which read their own status by state key, this asks
        // siteStateMgr whether any operation status failed.
        if (siteStateMgr.isAnyOperationStatusFailed()) {
            auditString = auditStringPreffix + "end execute MoveNonProxyToVlanState. Step failed. Execute InstallFailState";
            SwdlLogger.error(FILE, auditString);
            installStateContext.setState(new InstallFailState(installStateContext.getOperationId()));
        }
        else {
            auditString =   auditStringPreffix + "end execute MoveNonProxyToVlanState. Execute InstallSuccessState";
            SwdlLogger.info(FILE, auditString);
            installStateContext.setState(new InstallSuccessState(installStateContext.getOperationId()));
        }
        // The newly set state runs immediately on the same context.
        installStateContext.execute();
    }
    
    /**
     * Sets lan upgrade context.
     * @param installStateContext
     */
    public void setContext(InstallStateContext installStateContext) {
        
        // execute overwrites this field with the context it receives.
        this.installStateContext = installStateContext;
    }
}
