/*
 * A single lazily created instance reads one setting per call with SNMP GETNEXT on a column OID
 * built from OIDStorage. The value is accepted only when the call succeeds and the returned OID
 * still lies under that column. Otherwise the result is null. getGeoRedundancy turns the value
 * into a boolean, and getScHardwarePlatAct returns it unchanged.
 */
package swdl.Util;

import pnm.util.PnmSnmp;

import swdl.snmpUtil.ObjectIds;

public class OIDScConfig {

    /**
     * Volatile lets double-checked locking publish the instance fully built to other threads.
     */
    private static volatile OIDScConfig _instance = null;

    private final String FILE = this.getClass().getSimpleName() + ".java";

    public static OIDScConfig getInstance() {
        if (_instance == null){
            synchronized(OIDScConfig.class){
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (_instance == null) {
                    _instance = new OIDScConfig();
                }
            }
        }
        return _instance;
    }

    public Integer getConfigTableParam(String ipAddress, String tableName, String paramName) {
        OIDStorage storage = OIDStorage.instance();
        // The OID names the column with no row index, so GETNEXT returns the first row of that
        // column, whatever its index.
        String[] oids = {storage.retrieveOIDPrefix() + storage.retrievescCommonMIBID()
                + storage.retrieveOIDSuffix(tableName) + "." + storage.retrieveOIDSuffix(paramName)};

        Object[] nextOIDs = new Object[oids.length];
        Object[] valueIds = new Object[oids.length];
        int retval = PnmSnmp.snmpGetNext(ipAddress, oids, nextOIDs, valueIds);
        // the next OID must still lie under the requested column
        if ((0 == retval) && (null != nextOIDs[0]) && (nextOIDs[0].toString().startsWith(oids[0]))) {
            SwdlLogger.info(FILE, "getConfigTableParam, table: " + tableName + ", param: " + paramName +
                    ", returned: " + valueIds[0] + " for IP: " + ipAddress);
            return (Integer) valueIds[0];
        } else {
            SwdlLogger.warn(FILE, "getConfigTableParam, cannot get table: " + tableName + ", param: " +
                    paramName + " for IP: " + ipAddress + ", nextOIds[0]=" + nextOIDs[0]);
            return null;
        }
    }

    public boolean getGeoRedundancy(String ipAddress) {
        boolean retval = false;
        // A failed read or any value other than the yes constant gives false.
        Integer value = getConfigTableParam(ipAddress, "scBoxConfigTable", "scSiteGeoRedundancy");
        if (null != value) {
            if (value == ObjectIds.NmaYesNo.NMA_YES.getValue()) {
                retval = true;
            }
        }

        return retval;
    }

    public Integer getScHardwarePlatAct(String ipAddress) {
        // Null when the read fails or leaves the column.
        return getConfigTableParam(ipAddress, "scBoxConfigTable", "scHardwarePlatAct");
    }
}
