/*
 * Each query builds the OID of one table cell from the AgentOIDs given to the constructor, reads
 * it with a single SNMP GET and turns the Integer into a boolean or an int. A failed read becomes
 * null, which every caller turns into false or, for the trunk minimum, a default.
 * getIsActiveChannel combines up to three such reads, and AgentOIDs decides which reads apply and
 * how the requested state is judged. Each check is its own SNMP round trip, so one answer may mix
 * values read at different moments.
 */
package swdl.Util;

import pnm.util.PnmSnmp;

import swdl.snmpUtil.ObjectIds;

/**
 * Reads channel and site settings over SNMP. The ipAddress string is passed to PnmSnmp as the target,
 * and tableIndex is used as the table row index.
 */
public class OIDMultichannel {

    /**
     * The simple class name plus ".java" is the source tag passed with every log entry.
     */
    private final String FILE = this.getClass().getSimpleName() + ".java";
    /**
     * Supplies the OID prefix, the suffix for each table and column name, the structure type and
     * the requested-state rule, so every query depends on it.
     */
    private final AgentOIDs agentOIDs;

    /**
     * Returned by getMinimumToTrunk when the SNMP read fails.
     */
    private static final int MINIMUM_TO_TRUNK_DEFAULT = 2;

    public OIDMultichannel(AgentOIDs agentOids) {
        agentOIDs = agentOids;
    }

    private Integer getConfigTableParam(String ipAddress, int tableIndex, String tableName, String paramName) {

        // The OID has the form prefix + table suffix + "." + column suffix + "." + tableIndex, so each
        // call reads one cell.
        String oids = agentOIDs.getOIDPrefix() + agentOIDs.getOIDSuffix(tableName) + "." +
                agentOIDs.getOIDSuffix(paramName) + "." + tableIndex;

        // Only one OID is sent, so only the first slot of the result array is read.
        return getValueFromSnmp(ipAddress, new String[]{oids}, tableIndex, tableName, paramName);
    }

    private Integer getValueFromSnmp(String ipAddress, String[] oids, int tableIndex, String tableName, String paramName) {
        Object[] valueIds = new Object[oids.length];
        // A zero return code is taken as success, with the value in valueIds[0]; the cast below
        // needs that cell to hold an integer.
        int retval = PnmSnmp.snmpGet(ipAddress, oids, valueIds);
        if (0 == retval) {
            SwdlLogger.info(FILE, "getConfigTableParam, table: " + tableName + ", param: " + paramName + ", returned: " +
                    valueIds[0] + " for IP: " + ipAddress + ", tableIndex: " + tableIndex);

            return (Integer) valueIds[0];
        } else {
            SwdlLogger.error(FILE, "getConfigTableParam, failed to get table: " + tableName + ", param: " +
                    paramName + " for IP: " + ipAddress + ", tableIndex: " + tableIndex);

            return null;
        }
    }

    public boolean getIsControlCapableChannel(String ipAddress, int tableIndex) {
        Integer configTableParam = getConfigTableParam(ipAddress, tableIndex, "scChlConfigTable", "scChlControl");
        // A failed read gives null and so false; otherwise the unboxed value must equal the enable
        // constant.
        return (null != configTableParam) && (ObjectIds.NmaEnableDisable.NMA_ENABLE.getValue() == configTableParam);
    }

    public boolean getIsVoiceCapableChannel(String ipAddress, int tableIndex) {
        Integer configTableParam = getConfigTableParam(ipAddress, tableIndex, "scChlConfigTable", "scChlVoice");
        return (null != configTableParam) && (ObjectIds.NmaEnableDisable.NMA_ENABLE.getValue() == configTableParam);
    }

    public boolean getIsActiveChannel(String ipAddress, int tableIndex) {
        boolean retVal;
        if (agentOIDs.isDSeriesStructureType()) {
            // D-series agents skip the common channel state check. Because && short-circuits, a
            // channel found in service mode makes no further SNMP reads.
            retVal = (!getIsChannelInServiceMode(ipAddress, tableIndex) && getIsCommonChannelRequestedStateEnabled(ipAddress, tableIndex));
        } else {
            // Example: service mode off, common state 2 and requested state enabled gives true;
            // any failed read gives false, because each helper treats null as not enabled.
            retVal = (!getIsChannelInServiceMode(ipAddress, tableIndex) && getIsCommonChannelStateEnabled(ipAddress, tableIndex) &&
                    getIsCommonChannelRequestedStateEnabled(ipAddress, tableIndex));
        }

        SwdlLogger.info(FILE, "Getting if channel is active: " + retVal + ", ipAddress: " + ipAddress + ", channelNo: " + tableIndex);
        return retVal;
    }

    private boolean getIsChannelInServiceMode(String ipAddress, int tableIndex) {
        Integer configTableParam = getConfigTableParam(ipAddress, tableIndex, "scChlConfigTable", "scChlServiceMode");
        // True only when the read succeeds and returns the enable value; a failed read counts as
        // not in service mode.
        boolean retVal = (null != configTableParam) &&
                (ObjectIds.NmaEnableDisable.NMA_ENABLE.getValue() == configTableParam);
        SwdlLogger.info(FILE, "Getting if channel is in service mode, configTableParam = " + configTableParam +
                ", retVal = " + retVal + ", ipAddress: " + ipAddress + ", channelNo: " + tableIndex);
        return retVal;
    }

    private boolean getIsCommonChannelStateEnabled(String ipAddress, int tableIndex) {
        Integer configTableParam = getConfigTableParam(ipAddress, tableIndex, "scCommonChlTable", "scCommonChlState");
        // a common channel state of 2 means enabled
        boolean retVal = (null != configTableParam) &&
                (2 == configTableParam);
        SwdlLogger.info(FILE, "Getting if channel has Common Channel State enabled, configTableParam = " +
                configTableParam + ", retVal = " + retVal + ", ipAddress: " + ipAddress + ", channelNo: " + tableIndex);
        return retVal;
    }

    private boolean getIsCommonChannelRequestedStateEnabled(String ipAddress, int tableIndex) {
        Integer configTableParam = getConfigTableParam(ipAddress, tableIndex, "scCommonChlTable", "scCommonChlRequestedState");
        // The raw value, which may be null after a failed read, goes to AgentOIDs, which decides
        // what counts as enabled for this agent.
        boolean retVal = agentOIDs.checkIsCommonChannelRequestedStateEnabled(configTableParam);
        SwdlLogger.info(FILE, "Getting if channel has Common Channel Requested State enabled, configTableParam = " +
                configTableParam + ", retVal = " + retVal + ", ipAddress: " + ipAddress + ", channelNo: " + tableIndex);
        return retVal;
    }

    public int getMinimumToTrunk(String ipAddress, int tableIndex) {
        Integer configTableParam = getConfigTableParam(ipAddress, tableIndex, "scSiteConfigTable", "scSiteMinimumToTrunk");
        // Example: a failed read returns 2; a read of 5 returns 5.
        return null == configTableParam ? MINIMUM_TO_TRUNK_DEFAULT : configTableParam;
    }
}
