package swdl.Util;

import pnm.util.PnmSnmp;

import swdl.snmpUtil.ObjectIds;

/**
 * Reads channel and site settings over SNMP. The zoneId string is passed to PnmSnmp as the target,
 * and siteId is used as the table row index.
 */
public class OIDMultichannel {

    private final String FILE = this.getClass().getSimpleName() + ".java";
    private final AgentOIDs agentOIDs;

    private static final int MINIMUM_TO_TRUNK_DEFAULT = 2;

    public OIDMultichannel(AgentOIDs agentOids) {
        agentOIDs = agentOids;
    }

    private Integer getConfigTableParam(String zoneId, int siteId, String tableName, String paramName) {

        // The OID has the form prefix + table suffix + "." + column suffix + "." + siteId, so each
        // call reads one cell.
        String oids = agentOIDs.getOIDPrefix() + agentOIDs.getOIDSuffix(tableName) + "." +
                agentOIDs.getOIDSuffix(paramName) + "." + siteId;

        return getValueFromSnmp(zoneId, new String[]{oids}, siteId, tableName, paramName);
    }

    private Integer getValueFromSnmp(String zoneId, String[] oids, int siteId, String tableName, String paramName) {
        Object[] valueIds = new Object[oids.length];
        // A return of 0 is treated as success, and only the first value is used. A non-Integer
        // value makes the cast throw ClassCastException.
        int retval = PnmSnmp.snmpGet(zoneId, oids, valueIds);
        if (0 == retval) {
            SwdlLogger.info(FILE, "getConfigTableParam, table: " + tableName + ", param: " + paramName + ", returned: " +
                    valueIds[0] + " for IP: " + zoneId + ", tableIndex: " + siteId);

            return (Integer) valueIds[0];
        } else {
            SwdlLogger.error(FILE, "getConfigTableParam, failed to get table: " + tableName + ", param: " +
                    paramName + " for IP: " + zoneId + ", tableIndex: " + siteId);

            return null;
        }
    }

    /**
     * An SNMP failure (null) counts as not capable.
     */
    public boolean getIsControlCapableChannel(String zoneId, int siteId) {
        Integer configTableParam = getConfigTableParam(zoneId, siteId, "scChlConfigTable", "scChlControl");
        return (null != configTableParam) && (ObjectIds.NmaEnableDisable.NMA_ENABLE.getValue() == configTableParam);
    }

    public boolean getIsVoiceCapableChannel(String zoneId, int siteId) {
        Integer configTableParam = getConfigTableParam(zoneId, siteId, "scChlConfigTable", "scChlVoice");
        return (null != configTableParam) && (ObjectIds.NmaEnableDisable.NMA_ENABLE.getValue() == configTableParam);
    }

    public boolean getIsActiveChannel(String zoneId, int siteId) {
        boolean retVal;
        // Service mode is read first, and && stops further SNMP reads once it is set. D-series
        // agents skip the common channel state check and test only the requested state.
        if (agentOIDs.isDSeriesStructureType()) {
            retVal = (!getIsChannelInServiceMode(zoneId, siteId) && getIsCommonChannelRequestedStateEnabled(zoneId, siteId));
        } else {
            retVal = (!getIsChannelInServiceMode(zoneId, siteId) && getIsCommonChannelStateEnabled(zoneId, siteId) &&
                    getIsCommonChannelRequestedStateEnabled(zoneId, siteId));
        }

        SwdlLogger.info(FILE, "Getting if channel is active: " + retVal + ", ipAddress: " + zoneId + ", channelNo: " + siteId);
        return retVal;
    }

    private boolean getIsChannelInServiceMode(String zoneId, int siteId) {
        Integer configTableParam = getConfigTableParam(zoneId, siteId, "scChlConfigTable", "scChlServiceMode");
        boolean retVal = (null != configTableParam) &&
                (ObjectIds.NmaEnableDisable.NMA_ENABLE.getValue() == configTableParam);
        SwdlLogger.info(FILE, "Getting if channel is in service mode, configTableParam = " + configTableParam +
                ", retVal = " + retVal + ", ipAddress: " + zoneId + ", channelNo: " + siteId);
        return retVal;
    }

    private boolean getIsCommonChannelStateEnabled(String zoneId, int siteId) {
        Integer configTableParam = getConfigTableParam(zoneId, siteId, "scCommonChlTable", "scCommonChlState");
        // a common channel state of 2 means enabled
        boolean retVal = (null != configTableParam) &&
                (2 == configTableParam);
        SwdlLogger.info(FILE, "Getting if channel has Common Channel State enabled, configTableParam = " +
                configTableParam + ", retVal = " + retVal + ", ipAddress: " + zoneId + ", channelNo: " + siteId);
        return retVal;
    }

    private boolean getIsCommonChannelRequestedStateEnabled(String zoneId, int siteId) {
        Integer configTableParam = getConfigTableParam(zoneId, siteId, "scCommonChlTable", "scCommonChlRequestedState");
        // agentOIDs decides what the requested state means, including how it treats null from a
        // failed read.
        boolean retVal = agentOIDs.checkIsCommonChannelRequestedStateEnabled(configTableParam);
        SwdlLogger.info(FILE, "Getting if channel has Common Channel Requested State enabled, configTableParam = " +
                configTableParam + ", retVal = " + retVal + ", ipAddress: " + zoneId + ", channelNo: " + siteId);
        return retVal;
    }

    public int getMinimumToTrunk(String zoneId, int siteId) {
        Integer configTableParam = getConfigTableParam(zoneId, siteId, "scSiteConfigTable", "scSiteMinimumToTrunk");
        // Falls back to 2 when the read fails.
        return null == configTableParam ? MINIMUM_TO_TRUNK_DEFAULT : configTableParam;
    }
}
