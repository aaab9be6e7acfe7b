package swdl.Util;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import pnm.util.PnmSnmp;

import swdl.RSBuilder.RSBuilderException;
import swdl.snmpUtil.ObjectIds;

/**
 * This is a class that handles retrieving OIDs.
 * It first determines what MIB structure exists in the site controller;
 *    if the structure does not exist, then null is returned.
 * When a call comes in to get the OID:
 *    1) the suffix is determined based on the parameter passed in into first retrieveOID call
 *    2) the prefix is determined based on the MIB structure type of the Site Controller
 */
public class AgentOIDs {

    /**
     * These codes are the keys of StructureType.oidsMap, so each must equal the code of exactly
     * one enum constant.
     */
    public static final int SCCOMMONMIB = 1;
    public static final int SCPLMIB = 2;
    public static final int DSERIESMIB = 3;

    private StructureType currentType;

    /**
     * The enum constants read this while they are built, so it has to be set before StructureType
     * is first used.
     */
    private static OIDStorage oidStorage = OIDStorage.instance();
    protected String FILE = this.getClass().getSimpleName();

    /**
     * Create an Instance and lock in the structure type;
     * 
     * @param code
     */
    public AgentOIDs(int code) throws RSBuilderException {
      // An unknown code throws here, so this constructor never leaves currentType null.
      this.currentType = StructureType.getByCode(code)
          .orElseThrow( () -> new RSBuilderException( "Unknown structure type" ) );
    }

    /**
     * Create an Instance and lock in the structure type
     * determined from the site controller.
     * 
     * @param host
     */
    public AgentOIDs(String host) throws Exception {
      // This stays null when no structure answers the probe. Every accessor below reads
      // currentType.
      this.currentType = this.setStructureType(host);
    }

    /**
     * Try an SNMP get to determine what the MIB structure is.
     * 
     * @param host
     * @return StructureType
     */
           
    private StructureType setStructureType(String host) throws Exception {  
      // Types are probed in declaration order: SCCOMMONMIB, then SCPLMIB, then DSERIESMIB. The
      // first one that does not answer 2 wins.
      for (StructureType type : StructureType.values()) {
        
          String oid = (type.prefix + this.oidStorage.retrieveOIDSuffix("scChlConfigNumOfEntries"));
          SwdlLogger.info(FILE, "Checking for the " + type.name() + " structure with the OID " + oid);
          // Get the response from the MIB structure...
          int snmpResponse = this.getSnmpResponse(host, oid);
          // A status of 100 stops the whole probe instead of moving on to the next type.
          if (snmpResponse == 100) {
              // Can't contact SiteController
              SwdlLogger.warn(FILE, "Unable to contact the Site Controller to determine the MIB structure");
              throw new Exception("Can not contact site controller to determine MIB structure type");
          }

          // Check if this is a match.
          if (snmpResponse != 2) {
            // This means it worked; use this structure.
            return type;
          }
      }

      // This is reached only when every type answered 2.
      return null;
  }
     
    /**
     * Do a SNMP Get based on the host and OID.
     * 
     * @param host
     * @param oid
     * @return int
     */
    private int getSnmpResponse(String host, String oid) {

    	String[] oids = { oid };  
        // The fetched values are discarded; only the returned status is used.
        return PnmSnmp.snmpGet(host, oids, new Object[oids.length]);

    }

    /**
     * Retrieve the OID of the parameter passed in.
     * 
     * @param parameter
     * @return String r
     */
    public String retrieveOID(String parameter) {
    	
        SwdlLogger.info(FILE, "Retrieving OID for " + parameter);
        
        // The suffix lookup depends on the type. DSERIESMIB tries the "d"-prefixed key first.
        return this.buildOID(currentType != null ? currentType.getSuffix(parameter) : oidStorage.retrieveOIDSuffix(parameter));

    }

    /**
     * Build the full OID based on the MIB structure type.
     * If no structure type, a warning is displayed.
     * 
     * @param suffix
     * @return String r
     */
    private String buildOID(String suffix) {
        // return the OID - but hope the suffix itself is not null!
        if (suffix == null) {
            // oops..no OID
            SwdlLogger.warn(FILE, "buildOID: Unknown OID suffix for parameter passed in.");
            // An unknown suffix gives a null OID rather than a bare prefix.
            return null;
        }

        // return OID based on structure type
        if (currentType != null) {
            // hope structure prefix is not null also...
            String oid = (currentType.prefix + suffix);
            SwdlLogger.info(FILE, "AgentOIDs: Returning OID " + oid);
            return oid;
        } else {
            SwdlLogger.warn(FILE, "buildOID: AgentOIDs build call returned null. The MIB structure type is unknown");
        }

        return null;
    } // buildOID

    /**
     * Display what the current OID structure is.
     * 
     * @return int 
     */
    public int getOIDStructure() {
        return (null == this.currentType) ? 0 : this.currentType.code;
    }

    /**
     * Return the structure prefix.
     * 
     * @return String prefix 
     */
    public String getOIDPrefix() {
        return this.currentType.prefix;
    }

    /**
     * Return the suffix.
     * 
     * @param key
     * @return String
     */
    public String getOIDSuffix(String key) {
        return this.currentType.getSuffix(key);
    }
    
    /**
     * Return if DSeriesStructureType or not.
     * 
     * @return boolean
     */
    public boolean isDSeriesStructureType() {
        return this.currentType.code == AgentOIDs.DSERIESMIB;
    }

    /**
     * Return the site structure type of the current MIB structure.
     *
     * @return SiteStructureType
     */
    public SiteStructureType getSiteStructureType() {
        return this.currentType.getSiteStructureType();
    }

    /**
     * Check if requested state is enabled.
     *
     * @param value
     * @return boolean
     */
    public boolean checkIsCommonChannelRequestedStateEnabled(Integer value) {
        return this.currentType.checkIsCommonChannelRequestedStateEnabled(value);
    }

    /**
     * An enum that represents a list of MIB structures.
     * It contains the MIB code and the OID prefix.
     */

    enum StructureType {
      
        /**
         * Prefixes are computed once, when the enum is initialised, and are fixed for the life of
         * the class.
         */
        SCCOMMONMIB(AgentOIDs.SCCOMMONMIB, oidStorage.retrieveOIDPrefix() + oidStorage.retrievescCommonMIBID()),
        SCPLMIB(AgentOIDs.SCPLMIB, oidStorage.retrieveOIDPrefix() + oidStorage.retrievescPLMIBID()),
        DSERIESMIB(AgentOIDs.DSERIESMIB, oidStorage.retrieveOIDDSeriesPrefix()){

            @Override
            String getSuffix(String key) {
                // Try the Dseries lookup first, second by original key.
            	
                String suffix = oidStorage.retrieveOIDSuffix("d" + key);
               
                // For example, "scChlConfigNumOfEntries" is looked up as
                // "dscChlConfigNumOfEntries" first, then under the plain key.
                if (suffix == null) {
                    suffix = oidStorage.retrieveOIDSuffix(key);
                }
                return suffix;
            	
            }

            @Override
            SiteStructureType getSiteStructureType() {
                return SiteStructureType.DSERIES;
            }

            @Override
            boolean checkIsCommonChannelRequestedStateEnabled(Integer value) {
                // D-series compares against NMA_DSERIES_ENABLE instead of the literal 2. A null
                // value is never enabled.
                return value != null && value .equals( ObjectIds.NmaEnableDisable.NMA_DSERIES_ENABLE.getValue());
            }
        };

        private int code;
        private String prefix;

        /**
         * Collectors.toMap throws on a duplicate key, so two constants sharing a code would fail
         * enum initialisation.
         */
        private static Map<Integer, StructureType> oidsMap = Arrays.stream(StructureType.values())
                                                             .collect(Collectors.toMap(StructureType::getCode, type -> type));

        private StructureType(int code, String prefix) {

            this.code = code;
            this.prefix = prefix;
        }

        int getCode() {
            return code;
        }

        static Optional<StructureType> getByCode(int code){
            // An unmapped code gives an empty Optional, which the int constructor turns into an
            // exception.
            return Optional.ofNullable(oidsMap.get(code));
        }

        // Return the suffix.
        String getSuffix(String key) {
            return oidStorage.retrieveOIDSuffix(key);
        }

        SiteStructureType getSiteStructureType() {
            return SiteStructureType.GSERIES;
        }

        boolean checkIsCommonChannelRequestedStateEnabled(Integer value) {
            // Other types treat only the value 2 as enabled; null is never enabled.
            return value != null && value.equals(2);
        }
    }

}
