package swdl.Util;

/**
 * List of Sys Object ID's used by the GUI
 *
 */

public interface SysConstants {

  /**
   * The trailing .0 selects the scalar instance of the standard SNMP sysObjectID.
   */
  static final String sysObjectID = ".1.3.6.1.2.1.1.2.0";
  static final String PSC_SYS_OID = ".1.3.6.1.4.1.161.3.4.20";
  static final String GSLC2_SYS_OID = ".1.3.6.1.4.1.161.3.4.77.1.2";
  // D-Series sysOIDs
  static final String DSERIES_MULTICAST_PRIMESITE_SYS_OID = ".1.3.6.1.4.1.161.3.4.92.1";
  /**
   * The prime-site OID is a prefix of this and the ASR OID, so a startsWith test against it
   * matches both. Compare exactly or check these first.
   */
  static final String DSERIES_SUBSITE_SYS_OID = ".1.3.6.1.4.1.161.3.4.92.1.2";
  static final String DSERIES_ASR_SYS_OID = ".1.3.6.1.4.1.161.3.4.92.1.3";

}
