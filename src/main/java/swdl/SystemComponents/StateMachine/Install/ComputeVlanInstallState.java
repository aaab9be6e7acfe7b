/*
 * Chooses the VLAN for an install on one LAN and applies it. execute asks VlanComputationHelper
 * for the VLAN of the first device that is not D-series, then writes the resulting vlan and new
 * vlan to the install context and to every non-D-series device. On failure it records the type of
 * the last device looked at, and doNextStep uses that to choose between ComputeVersionIndexState
 * and InstallFailState.
 */
package swdl.SystemComponents.StateMachine.Install;

import java.util.Enumeration;
import java.util.Optional;

import swdl.SiteStateDB.OperationStatus;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.StateMachine.Install.computeVlan.DeviceVlanStore;
import swdl.SystemComponents.StateMachine.Install.computeVlan.VlanComputationHelper;
import swdl.SystemComponents.StateMachine.SyncState;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaSwdlConstants;

public class ComputeVlanInstallState extends SyncState implements SwdlConstants, nmaSwdlConstants {
    private final String                FILE                = getClass().getSimpleName() + ".java";

    private InstallStateContext         installStateContext;

    private String                      auditString         = "";
    private String                      auditStringPreffix  = "";

    /**
     * Stays NO_DEVICE unless logOperationFailure is called with a device, which only happens on a
     * failure.
     */
    private DeviceTypeConstantInformation failedDevType = DeviceTypeConstantInformation.NO_DEVICE;

    public ComputeVlanInstallState(int operationId) {
        super(operationId);
    }

    @Override
    public void execute(IStateContext context) {
        installStateContext = (InstallStateContext) (context);

        // Marks the start date for proxy installation information before any VLAN work, so the
        // date is registered even when this state fails.
        siteStateMgr.getProxyDeviceInstallationInformation().regiterStartDate();
        
        auditStringPreffix = "[" + installStateContext.getLan().getInstanceId() + "]" + "["
                + installStateContext.getLan().getLanAlias() + "] ";
        auditString = auditStringPreffix + "begin execute ComputeVlanInstallState";
        SwdlLogger.info(FILE, auditString);

        DeviceVlanStore devVlanStore = null;
        Enumeration<Device> deviceList = installStateContext.getLan().getAllDevices();
        Device lastDeviceChecked = null;
        // Only one device is asked: the loop leaves after the first non-D-series device whether or
        // not a VLAN came back, and D-series devices are never passed to the helper.
        while (deviceList.hasMoreElements()) {
            Device tmpDev = deviceList.nextElement();
            lastDeviceChecked = tmpDev;

            // D-series devices are skipped
            if (tmpDev.isDSeriesDevice()) {
                continue;
            }

            Optional<DeviceVlanStore> computeVlan = 
            VlanComputationHelper.computeNewVlan(tmpDev, installStateContext);
            
            if (!computeVlan.isPresent()) {
                logOperationFailure(lastDeviceChecked, "error found, end execute ComputeVlanInstallState");
                return;
            } 
            else {
                devVlanStore = computeVlan.get();
                break;
            }
        }
        // Null here means the LAN had no devices or only D-series ones; lastDeviceChecked is then
        // null or the last D-series device, and that decides the failed device type.
        if (devVlanStore == null) {
            logOperationFailure(lastDeviceChecked, "new vlan not found. Execute InstallFailState");
            return;

        } 
        else {
            setNewFoundVlan(devVlanStore);
            setComputedVlanForAllDevices(devVlanStore);         
        }
        stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_SUCCESS));
        auditString =
                auditStringPreffix + "end execute ComputeVlanInstallState. Execute ComputeVersionIndexState";
        SwdlLogger.info(FILE, auditString);
    }
    
    /**
     * Logs the failure and reports COMPLETED_FAILURE. It keeps the type of the given device for
     * InstallFailState; with a null device the type stays NO_DEVICE.
     */
    private void logOperationFailure(Device lastDeviceChecked, String string) {
        SwdlLogger.error(FILE, auditStringPreffix + string);
        if (lastDeviceChecked != null) {
            failedDevType = lastDeviceChecked.getDeviceTypeInfo();
        }
        stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
    }

    private void setNewFoundVlan(DeviceVlanStore devVlanStore) {
        auditString = auditStringPreffix + "new vlan found";
        SwdlLogger.info(FILE, auditString);
        installStateContext.setVlan(devVlanStore.getVlan());
        installStateContext.setNewVlan(devVlanStore.getNewVlan());
    }

    /**
     * Gives every non-D-series device of the LAN the same vlan and new vlan, not only the device
     * the helper examined; D-series devices keep their values.
     */
    private void setComputedVlanForAllDevices(DeviceVlanStore devVlanStore) {
        Enumeration<Device> deviceList = installStateContext.getLan().getAllDevices();
        while (deviceList.hasMoreElements()) {
            Device tmpDev = deviceList.nextElement();
            // D-series devices are skipped
            if (tmpDev.isDSeriesDevice()) {
                continue;
            }
            tmpDev.setVlan(devVlanStore.getVlan());
            tmpDev.setNewVlan(devVlanStore.getNewVlan());

            auditString = auditStringPreffix + "set vlan [" + devVlanStore.getVlan()
                    + "] and new vlan [" + devVlanStore.getNewVlan() + "] for " + tmpDev.getDevAlias();
            SwdlLogger.info(FILE, auditString);
        }
    }

	/**
	 * A missing status is treated like a failure and leads to InstallFailState; only a status that
	 * is present and is not COMPLETED_FAILURE moves on to ComputeVersionIndexState, which then
	 * runs at once through the context.
	 */
	public void doNextStep()
	{
        OperationStatus operationStatus = siteStateMgr.getOperationStatus(getStateKey());
        if (null != operationStatus &&
                OperationStatus.State.COMPLETED_FAILURE != operationStatus.getState()) {
            installStateContext.setState(new ComputeVersionIndexState(installStateContext.getOperationId()));
        }
        else {
            installStateContext.setState(new InstallFailState(installStateContext.getOperationId(), failedDevType));
        }
		installStateContext.execute();
	}


	public void setContext(InstallStateContext stateContext)
	{
		installStateContext = stateContext;
	}
}
