/*
 * Reads the current and maximum VLAN ids from a proxy over SNMP and computes the next VLAN id,
 * wrapping to 1 past the maximum. computeNewVlan issues the SNMP get and hands the result to
 * getNewVlanValue on success or to logFailure otherwise; both write to the system log and to the
 * operation's multisite log. The outcome is returned as an Optional, empty on failure, and no
 * state change happens here.
 */
package swdl.SystemComponents.StateMachine.Install.computeVlan;

import java.util.Optional;

import pnm.util.PnmSnmp;

import swdl.Gui.Multisite.ILogService;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.StateMachine.Install.InstallStateContext;
import swdl.Util.SwdlLogger;

public class VlanComputationHelper {

    private static final String FILE = VlanComputationHelper.class.getSimpleName() + ".java";

    /**
     * Computes New Vlan By Given selected proxy device
     * @param selectedProxy
     * @param installStateContext
     * @return if success Optional contains vlan values and new vlan value, empty otherwise.
     */
    public static Optional<DeviceVlanStore> computeNewVlan(Device selectedProxy,
                                                            InstallStateContext installStateContext) {
        // maximum vlan id and current vlan id
        String[] vlanPath = {".1.3.6.1.4.1.161.3.5.6.2.0", ".1.3.6.1.4.1.161.3.5.6.4.0"};
        // Filled by snmpGet in the same order as vlanPath; getNewVlanValue reads index 0 as the
        // upper bound and index 1 as the current id.
        Object[] snmpResult = new Object[vlanPath.length];
        String auditStringPreffix = "[" + installStateContext.getLan().getInstanceId() + "][" +
                                    installStateContext.getLan().getLanAlias() + "] ";
        SwdlLogger.info(FILE, auditStringPreffix +
                                                  "compute new vlan for " +
                                                  selectedProxy.getDevAlias());
        // The proxy must be an IPDevice, and its address is used without DNS. A return value of 0
        // means the get succeeded; any other value goes to logFailure.
        int ret = PnmSnmp.snmpGet(((IPDevice) selectedProxy).getIpAddressNoDNS(), vlanPath,
                                  snmpResult);
        if (ret == 0) {
            return getNewVlanValue(installStateContext, snmpResult, auditStringPreffix);
        }
        return logFailure(installStateContext, vlanPath, auditStringPreffix);
    }

    private static Optional<DeviceVlanStore> logFailure(InstallStateContext installStateContext,
                                                        String[] vlanPath,
                                                        String auditStringPreffix) {
        MultisiteAdapter multiSiteAdapter =
            MultisiteAdapterFactory.getMultiSiteAdapter(installStateContext.getOperationId());
        String auditString =
            auditStringPreffix + "snmpGet for " + vlanPath[0] + " and " + vlanPath[1] +
            " failed. Execute InstallFailState";
        SwdlLogger.error(FILE, auditString);
        multiSiteAdapter.logMessage(ILogService.LogLevel.ERROR, "Compute new VLAN failed on " +
                                                                installStateContext.getLan().getLanAlias() +
                                                                ".");
        // The log text names InstallFailState, but the switch is left to the caller, which has to
        // act on the empty result.
        return Optional.empty();
    }

    private static Optional<DeviceVlanStore> getNewVlanValue(InstallStateContext installStateContext,
                                                             Object[] snmpResult,
                                                             String auditStringPreffix) {
        MultisiteAdapter multiSiteAdapter =
            MultisiteAdapterFactory.getMultiSiteAdapter(installStateContext.getOperationId());
        // Both SNMP results are expected to be Integer values.
        Integer oldVlan = (Integer)snmpResult[1];
        int newVlan = oldVlan + 1;
        // Wrap example: current 4 and maximum 4 give 5, which exceeds the maximum, so the new id
        // is 1; current 3 and maximum 10 give 4.
        if (newVlan > (Integer)snmpResult[0]) {
            newVlan = 1;
        }

        multiSiteAdapter.logMessage(ILogService.LogLevel.NORMAL, "Compute new VLAN successful on " +
                                                                 installStateContext.getLan().getLanAlias() +
                                                                 ".");
        SwdlLogger.info(FILE,
                        auditStringPreffix + "new vlan found [" + newVlan + "]");
        // The old id is returned alongside the new one so the caller has both.
        return Optional.of(new DeviceVlanStore(oldVlan,newVlan));
    }

}
