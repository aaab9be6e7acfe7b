package swdl.Util;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 *  This class is a pseudo resource manager.
 *
 *  A hash table is created that maps OID identifier key names to the
 *  OID suffix value.
 *  A few of the OID are not used for some HW product. (not attributed, for example)
 *
 *  In order to provide a single entry point OIDStorage.instance() is used to
 *  retrieve a single reference to the OIDStorage instance.  The specific
 *  OID terminator values can be retreved from this object as required.
 */
public class OIDStorage
{
    /** OIDStorage instance. */
    private static OIDStorage INSTANCE = null;
    /* minimum number of digit for a known SysOid  */
    public static final int MINIMUM_SYSOID_LENGTH = 10;
    /**
     * These two bare numbers have no leading or trailing dot. The legacy prefix ends in a dot and
     * the "sc" suffixes start with one, so joining the three gives a full OID such as
     * ".1.3.6.1.4.1.161.3.6." + "23" + ".2.1.2.1.1".
     */
    private static final String SC_COMMON_MIBOID = "23";
    private static final String SC_PLMIBOID = "9";

    /* OID prefixes for Legacy product */
    private static final String STR_PREFIX_MIBOID = ".1.3.6.1.4.1.161.3.6.";
    /**
     * Built from the legacy prefix, so it reads ".1.3.6.1.4.1.161.3.6.92.2." and also ends in a
     * dot. The "dsc" suffixes have no leading dot and append directly, e.g. "1.2.5.1.35".
     */
    private static final String STR_PREFIX_DSERIESOID = STR_PREFIX_MIBOID + "92.2.";

    /**
     * An empty value is stored as a real entry. For such keys retrieveOIDSuffix returns "", while
     * a key never put in the map gives null, so the two cases stay distinguishable.
     */
    private static final String STRSC_SUBSITE_NAME_MIBOID               = "";
    private static final String STRSC_SITE_FAULT_NUM_OF_ENTRIES_MIBOID  = ".2.1.1.0";
    private static final String STRSC_SITE_ALIAS_MIBOID                 = ".2.1.2.1.1";
    private static final String STRSC_SITE_STATE_MIBOID                 = ".2.1.2.1.2";
    private static final String STRSC_SITE_REQUESTED_STATE_MIBOID       = ".2.1.2.1.3";
    private static final String STRSC_SITE_CAUSE_MIBOID                 = ".2.1.2.1.4";
    private static final String STRSC_SITE_TEXT_MIBOID                  = ".2.1.2.1.6";
    private static final String STRSC_SITE_ALARM_CODE_MIBOID            = ".2.1.2.1.5";
    private static final String STRSC_SITE_INSTANCE_IDMIBOID            = ".2.1.2.1.7";

    private static final String STRSC_SITE_CONFIG_NUM_OF_ENTRIES_MIBOID = ".2.1.3.0";
    private static final String STRSC_SITE_CONFIG_INDEX_IDMIBOID        = ".2.1.4.1.1";
    private static final String STRSC_SITE_CURR_CTRL_CHL_MIBOID         = ".2.1.4.1.16";

    private static final String STRSC_CHL_FAULT_NUM_OF_ENTRIES_MIBOID   = ".2.2.1.0";
    private static final String STRSC_CHL_ALIAS_MIBOID                  = ".2.2.2.1.1";
    private static final String STRSC_CHL_STATE_MIBOID                  = ".2.2.2.1.2";
    private static final String STRSC_CHL_REQUESTED_STATE_MIBOID        = "";
    private static final String STRSC_CHL_CAUSE_MIBOID                  = "";
    private static final String STRSC_CHL_ALARM_CODE_MIBOID             = "";
    private static final String STRSC_CHL_TEXT_MIBOID                   = "";
    private static final String STRSC_CHL_INSTANCE_ID_MIBOID            = ".2.2.2.1.1000";

    private static final String STRSC_CHL_CONFIG_NUM_OF_ENTRIES_MIBOID  = ".2.2.3.0";
    private static final String STRSC_CHL_CONFIG_TABLE_MIBOID           = ".2.2.4.1";
    private static final String STRSC_COMMON_CHL_TABLE_MIBOID           = ".2.2.2.1";
    private static final String STRSC_SITE_CONFIG_TABLE_MIBOID          = ".2.1.4.1";
    private static final String STRSC_BOX_CONFIG_TABLE_MIBOID           = ".2.4.4.1";
    private static final String STRSC_CHL_CONFIG_INDEX_MIBOID           = "";
    private static final String STRSC_CHL_CONTROL_MIBOID                = "5";
    private static final String STRSC_CHL_VOICE_MIBOID                  = "10";
    private static final String STRSC_CHL_SERVICE_MODE_MIBOID           = "36";
    private static final String STRSC_SITE_MINIMUM_TO_TRUNK_MIBOID      = "50";
    private static final String STRSC_SITE_GEO_REDUNDANCY_MIBOID        = "7";
    private static final String STRSC_HARDWARE_PLAT_ACT_MIBOID          = "5";
    private static final String STRSC_COMMON_CHL_STATE_MIBOID           = "2";
    private static final String STRSC_COMMON_CHL_REQUESTED_STATE_MIBOID = "3";
    // OSIP Subsite Mibs
    private static final String STRSC_SUBSITE_FAULT_NUM_OF_ENTRIES_MIBOID = ".2.3.1.0";
    private static final String STRSC_SUBSITE_ALIAS_MIBOID                = ".2.3.2.1.1";
    //This mib will be used to get the Subsite Status
    private static final String STRSC_SUBSITE_STATE_MIBOID                = ".2.3.2.1.2";
    private static final String STRSC_SUBSITE_REQUEST_STATE_MIBOID        = "";
    private static final String STRSC_SUBSITE_CAUSE_MIBOID                = "";
    private static final String STRSC_SUBSITE_ALARM_CODE_MIBOID           = "";
    private static final String STRSC_SUBSITE_TEXT_MIBOID                 = "";
    private static final String STRSC_SUBSITE_INSTANCE_IDMIBOID           = ".2.3.2.1.1000";

    private static final String STRSC_SUBSITE_CONFIG_NUM_OF_ENTRIES_MIBOID= "";
    private static final String STRSC_SUBSITE_AVAILABILITY_NUM_MIBOID     = "";

    /* CONFIGMGMT OIDs for OSSI */
    private static final String CM_CONFIG_NUM_OF_ENTRIES = "8.2.1.3.0";
    private static final String CM_CHANNEL_NUMBER = "8.2.1.4.1.1";
    private static final String CM_HARDWARE_PLAT_ACT= "8.2.1.4.1.29";
    private static final String CM_REDUNDANCY = "8.2.1.4.1.34";

    /* CONFIGMGMT OIDs for DSERIES */
    // Channel Config Table
    private static final String DSC_CHL_CONFIG_TABLE = "1.2.5.1";
    private static final String DSC_CHL_STATE = DSC_CHL_CONFIG_TABLE + ".35";
    private static final String DSC_CHL_INSTANCE_ID = DSC_CHL_CONFIG_TABLE + ".1";
    // SubSite Table
    private static final String DSC_SUBSITE_ALIAS = "1.2.8.1.2";
    private static final String DSC_SUBSITE_STATE = "1.2.8.1.8";
    private static final String DSC_SUBSITE_INSTANCE_ID = "1.2.8.1.1";
    private static final String DSC_CHL_CONTROL = "3";
    private static final String DSC_CHL_VOICE = "6";
    private static final String DSC_CHL_SERVICE_MODE = "19";
    private static final String DSC_COMMON_CHL_REQUESTED_STATE = "3";
    private static final String DSC_COMMON_CHL_TABLE = "4.2.1";

    // Site Config Table
    // =================
    private static final String DSC_SITE_CONFIG_TABLE = "1.2.13.1";
    private static final String DSC_SITE_MINIMUM_TO_TRUNK = "15";
    private static final String DSC_SITE_CURR_CTRL_CHL = "1.2.1022.1.5";


    /** a HashTable that contains the ObjectIdenfier types and their values for the supported hwPlatform */
    private static final HashMap<String, String> oidDefinitions = new HashMap<>();

    /* OID OSSIE Key Name Definition */
    static {
        // Lookups are exact and case-sensitive. The key strings written here are the only
        // spellings retrieveOIDSuffix will match, including odd casings such as "scSitestate" and
        // "scSubsiteRequeststate".
        oidDefinitions.put("cmConfigNumOfEntries", OIDStorage.CM_CONFIG_NUM_OF_ENTRIES);
        oidDefinitions.put("cmChannelNumber", OIDStorage.CM_CHANNEL_NUMBER);
        oidDefinitions.put("cmHardwarePlatAct", OIDStorage.CM_HARDWARE_PLAT_ACT);
        oidDefinitions.put("cmRedundancy", OIDStorage.CM_REDUNDANCY);

        // Both static blocks fill the same map in textual order, and a key put twice keeps the
        // later value. The "sc" and "dsc" key sets do not overlap. The map must stay declared
        // above these blocks, or the unqualified forward reference to it will not compile.
        oidDefinitions.put("scSubsiteName", OIDStorage.STRSC_SUBSITE_NAME_MIBOID);
        oidDefinitions.put("scSiteFaultNumOfEntries", OIDStorage.STRSC_SITE_FAULT_NUM_OF_ENTRIES_MIBOID);
        oidDefinitions.put("scSiteAlias", OIDStorage.STRSC_SITE_ALIAS_MIBOID);
        oidDefinitions.put("scSitestate", OIDStorage.STRSC_SITE_STATE_MIBOID);
        oidDefinitions.put("scSiteRequestedstate", OIDStorage.STRSC_SITE_REQUESTED_STATE_MIBOID);
        oidDefinitions.put("scSiteCause", OIDStorage.STRSC_SITE_CAUSE_MIBOID);
        oidDefinitions.put("scSiteText", OIDStorage.STRSC_SITE_TEXT_MIBOID);
        oidDefinitions.put("scSiteAlarmCode", OIDStorage.STRSC_SITE_ALARM_CODE_MIBOID);
        oidDefinitions.put("scSiteInstanceID", OIDStorage.STRSC_SITE_INSTANCE_IDMIBOID);
        oidDefinitions.put("scSiteConfigNumOfEntries", OIDStorage.STRSC_SITE_CONFIG_NUM_OF_ENTRIES_MIBOID);
        oidDefinitions.put("scSiteConfigIndex", OIDStorage.STRSC_SITE_CONFIG_INDEX_IDMIBOID);
        oidDefinitions.put("scSiteCurrCtrlChl", OIDStorage.STRSC_SITE_CURR_CTRL_CHL_MIBOID);
        oidDefinitions.put("scChlFaultNumOfEntries", OIDStorage.STRSC_CHL_FAULT_NUM_OF_ENTRIES_MIBOID);
        oidDefinitions.put("scChlAlias", OIDStorage.STRSC_CHL_ALIAS_MIBOID);
        oidDefinitions.put("scChlState", OIDStorage.STRSC_CHL_STATE_MIBOID);
        oidDefinitions.put("scChlRequestedstate", OIDStorage.STRSC_CHL_REQUESTED_STATE_MIBOID);
        oidDefinitions.put("scChlCause", OIDStorage.STRSC_CHL_CAUSE_MIBOID);
        oidDefinitions.put("scChlAlarmCode", OIDStorage.STRSC_CHL_ALARM_CODE_MIBOID);
        oidDefinitions.put("scChlText", OIDStorage.STRSC_CHL_TEXT_MIBOID);
        oidDefinitions.put("scChlInstanceId", OIDStorage.STRSC_CHL_INSTANCE_ID_MIBOID);
        oidDefinitions.put("scChlConfigNumOfEntries", OIDStorage.STRSC_CHL_CONFIG_NUM_OF_ENTRIES_MIBOID);
        oidDefinitions.put("scChlConfigTable", OIDStorage.STRSC_CHL_CONFIG_TABLE_MIBOID);
        oidDefinitions.put("scCommonChlTable", OIDStorage.STRSC_COMMON_CHL_TABLE_MIBOID);
        oidDefinitions.put("scSiteConfigTable", OIDStorage.STRSC_SITE_CONFIG_TABLE_MIBOID);
        oidDefinitions.put("scBoxConfigTable", OIDStorage.STRSC_BOX_CONFIG_TABLE_MIBOID);
        oidDefinitions.put("scChlConfigIndex", OIDStorage.STRSC_CHL_CONFIG_INDEX_MIBOID);
        oidDefinitions.put("scChlControl", OIDStorage.STRSC_CHL_CONTROL_MIBOID);
        oidDefinitions.put("scChlVoice", OIDStorage.STRSC_CHL_VOICE_MIBOID);
        oidDefinitions.put("scChlServiceMode", OIDStorage.STRSC_CHL_SERVICE_MODE_MIBOID);
        oidDefinitions.put("scSiteMinimumToTrunk", OIDStorage.STRSC_SITE_MINIMUM_TO_TRUNK_MIBOID);
        oidDefinitions.put("scSiteGeoRedundancy", OIDStorage.STRSC_SITE_GEO_REDUNDANCY_MIBOID);
        oidDefinitions.put("scCommonChlState", OIDStorage.STRSC_COMMON_CHL_STATE_MIBOID);
        oidDefinitions.put("scCommonChlRequestedState", OIDStorage.STRSC_COMMON_CHL_REQUESTED_STATE_MIBOID);
        // Osip Subsite Mibs
        oidDefinitions.put("scSubsiteFaultNumOfEntries", OIDStorage.STRSC_SUBSITE_FAULT_NUM_OF_ENTRIES_MIBOID);
        oidDefinitions.put("scSubsiteAlias", OIDStorage.STRSC_SUBSITE_ALIAS_MIBOID);
        oidDefinitions.put("scSubsiteState", OIDStorage.STRSC_SUBSITE_STATE_MIBOID);
        oidDefinitions.put("scSubsiteRequeststate", OIDStorage.STRSC_SUBSITE_REQUEST_STATE_MIBOID);
        oidDefinitions.put("scSubsiteCause", OIDStorage.STRSC_SUBSITE_CAUSE_MIBOID);
        oidDefinitions.put("scSubsiteAlarmCode", OIDStorage.STRSC_SUBSITE_ALARM_CODE_MIBOID);
        oidDefinitions.put("scSubsiteText", OIDStorage.STRSC_SUBSITE_TEXT_MIBOID);
        oidDefinitions.put("scSubsiteInstanceId", OIDStorage.STRSC_SUBSITE_INSTANCE_IDMIBOID);
        oidDefinitions.put("scSubsiteConfigNumOfEntries", OIDStorage.STRSC_SUBSITE_CONFIG_NUM_OF_ENTRIES_MIBOID);
        oidDefinitions.put("scSubsiteAvailabilityNum", OIDStorage.STRSC_SUBSITE_AVAILABILITY_NUM_MIBOID);
        oidDefinitions.put("scHardwarePlatAct", OIDStorage.STRSC_HARDWARE_PLAT_ACT_MIBOID);
    }

    /* MIB OID DSERIES Key Name Definition */
    static {
        // Every D-series key starts with "dsc", which keeps it apart from the "sc" keys above. The
        // values carry no leading dot because the D-series prefix already ends in one.
        oidDefinitions.put("dscChlState", OIDStorage.DSC_CHL_STATE);
        oidDefinitions.put("dscChlInstanceId", OIDStorage.DSC_CHL_INSTANCE_ID);
        oidDefinitions.put("dscSubsiteAlias", OIDStorage.DSC_SUBSITE_ALIAS);
        oidDefinitions.put("dscSubsiteState", OIDStorage.DSC_SUBSITE_STATE);
        oidDefinitions.put("dscSubsiteInstanceId", OIDStorage.DSC_SUBSITE_INSTANCE_ID);
        oidDefinitions.put("dscChlControl", OIDStorage.DSC_CHL_CONTROL);
        oidDefinitions.put("dscChlVoice", OIDStorage.DSC_CHL_VOICE);
        oidDefinitions.put("dscChlServiceMode", OIDStorage.DSC_CHL_SERVICE_MODE);
        oidDefinitions.put("dscChlConfigTable", OIDStorage.DSC_CHL_CONFIG_TABLE);
        oidDefinitions.put("dscCommonChlRequestedState", OIDStorage.DSC_COMMON_CHL_REQUESTED_STATE);
        oidDefinitions.put("dscCommonChlTable", OIDStorage.DSC_COMMON_CHL_TABLE);
        // Site Config Table
        oidDefinitions.put("dscSiteConfigTable", OIDStorage.DSC_SITE_CONFIG_TABLE);
        oidDefinitions.put("dscSiteMinimumToTrunk", OIDStorage.DSC_SITE_MINIMUM_TO_TRUNK);
        oidDefinitions.put("dscSiteCurrCtrlChl", OIDStorage.DSC_SITE_CURR_CTRL_CHL);
    }

    /** Constructor.
     *
     */
    protected OIDStorage()
    {
        // nothing
    }

    /**
    * Retrieve a reference to a singleton OIDStorage instance.
    *
    * If the OIDStorage instance is not defined, it will create one.
    *
    * @return OIDStorage - Instance
    */
    public static OIDStorage instance()
    {
        // The table is static and filled when the class loads. Every instance handed out here
        // therefore sees the same mappings; the instance only gives callers a single access point.
        if (OIDStorage.INSTANCE == null)
        {
            OIDStorage.INSTANCE = new OIDStorage();
        }

        return OIDStorage.INSTANCE;
    }

    /**
    * Retrieve the value of the any OID suffix (terminator) values from the mapTable.
    *
    * @param     OIDName The OID value name the user needs a value for.
    *
    * @return    String ->The OID relevant value for the provided OID identifier key.
    */
    public String retrieveOIDSuffix(final String OIDName)
    {
        // An unknown key gives null, since HashMap also accepts a null key lookup. A key mapped to
        // an empty suffix gives "".
        return OIDStorage.oidDefinitions.get(OIDName);
    }

    /**
    * Retrieve the value of the OID prefix (Enterprise part) from the manager.
    *
    * @return    String ->The OID Enterprise prefix
    */
    public String retrieveOIDPrefix()
    {
        // Ends in a dot, so suffix parts are appended with no separator.
        return OIDStorage.STR_PREFIX_MIBOID;
    }

    /**
    * Retrieve the value of the D series OID Enterprise prefix part from the manager.
    *
    * @return    String ->The OID Enterprise prefix
    */
    public String retrieveOIDDSeriesPrefix()
    {
        return OIDStorage.STR_PREFIX_DSERIESOID;
    }

    /**
    * Retrieve the value of the unit agent subagent MIBOID txx (Enterprise part) from the manager.
    *
    * @return    String ->The OID Enterprise prefix
    */
    public String retrievescCommonMIBID()
    {
        return OIDStorage.SC_COMMON_MIBOID;
    }

    /**
    * Retrieve the value of the unit agent subagent MIBOID p9 (Enterprise part) from the manager.
    *
    * @return    String ->The OID Enterprise prefix
    */
    public String retrievescPLMIBID()
    {
        return OIDStorage.SC_PLMIBOID;
    }


    /**
    * Compare two string OD entirely.  Utility methods.
    *
    * @param  OID1 A string containing the first of two OIDs whose values are to be compared
    * @param  OID2 A string containing the second OID to compare.
    *
    * @return the result of the comparison of the two OIDs.  The possible
    *         return values are:<br>
    *         true - the OID values are the same<br>
    *         false - the OID values are not the same
    */
    public static boolean compareOIDs(final String OID1, final String OID2)
    {
        // A digit count of 0 compares as many components as OID1 has. This makes it a prefix test
        // driven by OID1: "1.3" against "1.3.6" is true, but "1.3.6" against "1.3" is false.
        return OIDStorage.compareOIDs(OID1, OID2, 0);
    }

    /**
    * Compare two string OD partially (# of digits to be compared).
    *
    * @param  OID1   A string containing the first of two OIDs whose values are to be compared
    * @param  OID2   A string containing the second OID to compare.
    * @param  pDigit The number of digits of the OIDs to compare, 0 to compare all digits of OID1
    *
    * @return true if the compared digits are the same, false otherwise
    *         or if an OID is null or pDigit is negative
    */
    public static boolean compareOIDs(final String OID1, final String OID2, final int pDigit)
    {
        boolean bret = false;

        // Null OIDs and negative counts are rejected before tokenizing and give false.
        if (OID1 == null || OID2 == null || pDigit < 0) {
            return bret;
        }

        // StringTokenizer skips empty tokens, so a leading dot or doubled dots are ignored:
        // ".1.3.6" and "1.3.6" compare equal.
        final StringTokenizer oid1Tokenizer = new StringTokenizer(OID1, ".");
        final StringTokenizer oid2Tokenizer = new StringTokenizer(OID2, ".");

        // Only compare a few or all the digits
        final int digits = pDigit != 0 ? pDigit : oid1Tokenizer.countTokens();

        // Starts true, so when zero components are compared (OID1 empty or only dots, count 0) the
        // result is true.
        bret = true;
        for (int loop = 1; loop <= digits; loop++)
        {
            // If either OID runs out before the requested count, the result is false. Comparing
            // "1.3" with "1.3" using a count of 3 gives false.
            if (oid1Tokenizer.hasMoreTokens() && oid2Tokenizer.hasMoreTokens())
            {
                // Components are compared as strings, not numbers, so "01" and "1" differ.
                if  (!oid1Tokenizer.nextToken().equals(oid2Tokenizer.nextToken()))
                {
                    bret = false;
                    break;
                }
                else
                {
                    bret = true;
                }
            }
            else
            {
                bret = false;
                break;
            }
        }
        return bret;
    }
}
