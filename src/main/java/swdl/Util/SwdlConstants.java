/*
 * Holds the numeric codes, GUI labels, command keys and protocol values shared across the Swdl
 * classes, all as interface fields and so implicitly public, static and final. Most are
 * compile-time constants that Java copies into every class using them, so changing a value means
 * recompiling those users too. The two resource-bundle fields and the transfer-mode map are not
 * compile-time constants and are built when the interface is first initialized. Several groups are
 * positional: offsets index into progress and create-operation results, and the error code values
 * index into SwdlErrorCodes, so values and array order must change together.
 */
package swdl.Util;

import java.util.HashMap;

import pnm.srvmgr.TransferService;

import swdl.SWDLResourceBundle;

/**
 * SwdlConstants interface contains all static constants used to maintain Swdl related GUI
 * components
 *
 */

public interface SwdlConstants {

  // SWDL Internal Version Information
  static final String SWDL_INTERNAL_VERSION =
      SWDLResourceBundle.getResourceBundle().getString("SWDL.INTERNAL_VERSION");
  /**
   * Unlike the literal constants, these values are read through SWDLResourceBundle when the
   * interface is initialized, so editing the bundle changes them without recompiling callers.
   */
  static final String SWDL_COPYRIGHT_YEAR =
      SWDLResourceBundle.getResourceBundle().getString("SWDL.COPYRIGHT_YEAR");


  static final int CENTRALIZED_SWDL = 1;
  static final int OFF_LINE_SWDL = 2;

  // SubSite Table States

  static final int INDEX_NOT_INITIALIZED = -1;

  // Thread constants

  static final int MIN_TO_SEC_MULTIPLIER = 60;
  /**
   * Chained with MIN_TO_SEC_MULTIPLIER to turn minutes into milliseconds, e.g. 5 * 60 * 1000 =
   * 300000; in int arithmetic that product overflows above 35791 minutes.
   */
  static final int SEC_TO_MILLISEC_MULTIPLIER = 1000;

  // controlchanneldid constants

  static final int INVALID_CNTRL_CHAN_ID = 0;
  /**
   * PRIME_LAN_ID further down is also 0, so a control channel id of 0 on its own does not say
   * which meaning applies; the caller's context decides.
   */
  static final int UNKNOWN_CNTRL_CHAN_ID = 127;

  // Boolean constants

  static final int NMA_TRUE = 1;
  /**
   * False is 2, not 0, so these flags cannot be read with a zero-is-false test; compare against
   * NMA_TRUE or NMA_FALSE explicitly.
   */
  static final int NMA_FALSE = 2;

  // Manager constants

  // Name of Manager Registered with NMA
  static final String MANAGER_NAME_STR = "SWDL_MGR";

  // Registration time for the manager
  static final int MGR_REG_REGISTRATION_DURATION = 600;

  // StartOperation Management significant constants

  static final int BUTN__PARAM_CNT = 1;

  // SingleDeviceSite Configuration
  static final int SINGLEDEVICESITE = 0;
  static final int SINGLEDEVICEZONE = 0;
  static final int SINGLEDEVICESUBSITE = 0;
  static final String SINGLEDEVICE_INSTANCEID = "0.0.0";
  // GUI Button Name

  // This is just a string which is used to store the name of the SUB_CONTINUE Button in the
  // hashtable so that the correct renderer type will be used.
  static final String SUBSYS_CONT_BUTTON = "SUB_CONTINUE";

  static final String CHANGEVLAN_BUTTON = "ChangeVLANButton";

  /**
   * These are single-token key strings, unlike the spaced display labels further down; every value
   * in this group is distinct, which keeps lookups by key unambiguous.
   */
  static final String ONLINE_HELP = "OnlineHelp";
  static final String ABOUT_BOX = "AboutBox";
  static final String COMPUTE_STANDARD_IP = "ComputeStandardIP";
  static final String SC_BROWSE_BUTTON = "SCBrowseButton";
  static final String CM_BROWSE_BUTTON = "CMBrowseButton";
  static final String LSS_BROWSE_BUTTON = "LSSBrowseButton";
  static final String IR_ISC_BROWSE_BUTTON = "IRISCBrowseButton";
  static final String IR_ISR_BROWSE_BUTTON = "IRISRBrowseButton";
  static final String HPDSC_BROWSE_BUTTON = "HPDSCBrowseButton";
  static final String HPDBR_BROWSE_BUTTON = "HPDBRBrowseButton";
  static final String CONVSC_BROWSE_BUTTON = "ConvSCBrowse";
  static final String CVBR_BROWSE_BUTTON = "ConvBRBrowse";
  static final String CONVCM_BROWSE_BUTTON = "ConvCMBrowse";

  static final String RDM_BROWSE_BUTTON = "RDMBrowseButton";

  static final String MSBR3600_BROWSE_BUTTON = "MSBR3600BrowseButton";
  static final String IRBR3600_BROWSE_BUTTON = "IRBR3600BrowseButton";
  static final String SXC_BROWSE_BUTTON = "SXCBrowseButton";
  static final String TMG_BROWSE_BUTTON = "TMGBrowseButton";

  static final String GSLC_BROWSE_BUTTON = "GSLCBrowseButton";
  static final String GETVERSION_BUTTON = "GetVersionButton";
  static final String DOWNLOAD_BUTTON = "DownloadButton";
  static final String VIEWERRORS_BUTTON = "ViewErrorsButton";
  static final String EXIT_BUTTON = "ExitButton";
  static final String SUBSYSTEM_EXIT_BUTTON = "SUBSYSTEMEXIT";

  static final String GV_FETCH_BUTTON = "GetVersionFetchButton";
  static final String GV_CANCEL_BUTTON = "GetVersionCancelButton";
  static final String DETAILS_CLOSE_BUTTON = "DetailsCloseButton";

  // GUI Menu String Constants

  static final String RESET_DNS_SERVER = "ResetDNSServer";
  static final String LOAD_DNS = "LoadDNS";

  static final String CLEAN_LOG_FILES = "CleanLogFiles";
  static final String USE_SNMP_V1 = "UseSNMPV1";

  // GUI String to enable/disable SNMP discovery
  static final String DISCOVER_SNMP = "DiscoverSNMP";

  static final String CREATE_OP_STATUS = "CreateOperationStatus";
  static final String PROGRESS_UPDATE = "ProgressUpdate";
  // window events
  static final String CONFIGFILEWINDOW_CANCEL = "ConfigFileWindowCloseEvent";
  static final String GETVERSIONWINDOW_CANCEL = "GetVersionWindowCloseEvent";
  static final String SFTP_AUTH_STATUS = "SftpAuthenticationStatus";
  static final String NEW = "New";
  static final String GETVERSION = "Get Version";
  static final String STARTOPERATION = "Start Operation";
  static final String VIEWDETAIL = "View Details";
  static final String VIEWERRORS = "View Errors";
  static final String EXPANDALL = "Expand All";
  static final String COLLAPSEALL = "Collapse All";
  static final String CANCEL = "Cancel";
  static final String EXIT = "Exit";
  static final String NETWORKMGR = "Network Manager...";
  static final String RETURNTOMAIN = "Return To Start";
  static final String CHANGEVLAN = "Change VLAN";
  static final String GOTOSUBSYSMODE = "Site Mode";
  static final String GOTOSINGLEDEVMODE = "Single Device Mode";
  static final String BROWSE = "Browse";
  static final String CONTINUE = "Continue >";
  static final String BACK = "< Back";
  /**
   * Joining literals with + still yields a compile-time constant, and the two embedded newlines
   * split the message into three lines.
   */
  static final String NETWORK_ERR_MSG =
      ("Local host ip address is not reachable!" + "\nPlease check network connections or "
          + "\nchoose a different network interface from Network Manager.");

  static final String FILE = "File";
  static final String ACTION = "Action";
  static final String ADVANCED = "Advanced Options";
  static final String HELP = "Help";
  static final String ABOUT = "About";

  // start of Advanced menu items

  static final String RESETDNS = "Use DNS Server";
  static final String LOADDNS = "Load DNS File";
  static final String DNSOVERRIDE = "DNS Override";
  static final String IP_STANDARD = "Use Standard ASTRO IPs (non-Tsub)";


  static final String EXIT_DESCRIBE = "        ";
  static final String HELP_DESCRIBE = "        ";
  static final String ABOUT_DESCRIBE = "        ";

  static final String CLEAN_LOG = "Clean Log Files";
  static final String CLEAR_MESSAGE_BOX = "Clear Message Box";
  static final String SNMP_V1 = "Use Only SNMPv1";
  static final String OVERRIDE_RESTRICTION = "Override Restriction";

  // Context Menu strings
  static final String OPEN_LOGS_DIRECTORY = "Open Logs Directory";
  static final String CLEAR_LOGS = "Clear Logs";

  // Debug Menu
  static final String REMOVE_ASTROTAC_SUBSITES = "Remove All ASTRO-TAC Subsites";

  static final String SEQUENTIAL_TRANSFER = "Sequential Transfer";
  static final String SIMULTANEOUS_TRANSFER = "Simultaneous Transfer";
  static final String GENERATE_MODULI = "Generate SSH Moduli";
  static final String SET_SECURE_TRANSFER = "Set Secure Transfer";
  static final String SET_CLEAR_TRANSFER = "Set Clear Transfer";

  // End of Advanced menu items

  static final String SUBSYS_WINDOW_NAME = "Software Download - Subsystem Type Selection";
  static final String CHECKBOX_GROUP_NAME = "Subsystem Type Selection";
  static final String SITES_CHBOX_NAME = "Software Download to Sites";
  static final String SINGLE_CHBOX_NAME = "Software Download to Single Device";
  /**
   * Zero means no subsystem type has been chosen yet; 1 and 2 match the sites and single-device
   * choices.
   */
  static final int SUBSYS_NO_SELECTION = 0;
  static final int SUBSYS_SITES_SELECTION = 1;
  static final int SUBSYS_SINGLE_SELECTION = 2;

  static final int MAX_CONNECTED_TABS = 10;
  static final String MAIN_WINDOW_NAME = "Software Download Manager";
  static final String APPLICATION_ICON_FILE = "sw_download_256.png";

  static final String ZONE = "Zone ";
  static final String SITE = "Site ";
  static final String SUBSITE = "Subsite";
  static final String OPERATION_TYPE = "Operation Type";

  static final String OP_TRANSFER_ONLY = "Transfer Only";
  static final String OP_TRANSFER_INSTALL = "Transfer and Install";
  static final String OP_INSTALL_ONLY = "Install Only";

  static final String TT_4_CONNECT = "Connect to the selected Site";
  static final String CONNECT = "Connect";
  static final String CANCEL_CONNECT = "Cancel Connect";
  static final String TT_4_NEW = "Create a new Operation";
  static final String TT_4_VERSION = "Display the Get Version Window";
  static final String TT_4_START_OP = "Initiate the Operation";
  static final String TT_4_V_DETAIL = "View the detailed status of the current Operation";
  static final String TT_4_CANCEL = "Cancel the current running Operation";
  static final String TT_4_R2MAIN = "Return to Main - SWDL mode selection window";
  static final String TT_4_ERRORS = "View errors";
  static final String TT_CHANGEVLAN = "Change VLAN";

  // IP Resolution Display Methods
  static final String DNS_OK = " DNS Server                ";

  /**
   * The trailing spaces are part of each display value, so trimming or retyping them changes the
   * width of the text shown.
   */
  static final String IP_STANDARD_DISPLAY = "Using Standard ASTRO IP plan  ";
  static final String LOAD_DNS_DISPLAY = "DNS File Loaded        ";

  static final String DEFAULT_IP_RES_METHOD = "DNS (if available)             ";

  // GUI Window Names
  static final String SRVCSHP_WINDOW_NAME = "Single Device Mode Software Download";

  // DialogMessages
  static final String IP_ADDRESS = "IP Address";

  // Progress Bar Update Constants
  static final String IRWindow = "ASTRO 25 Repeater Site Window";
  static final String SCSWindow = "MultisiteSiteWindow";
  static final String SRVCSHPWindow = "ServiceShopWindow";
  static final String HPDWindow = "HPD Site Window";

  // Create Op Return values
  static final int CREATE_OP_SUCCESS_PARAM_COUNT = 3;
  /**
   * Both result shapes have three slots and share slot 2: DETAILS_WINDOW_LOCATION and
   * FAIL_CODE_LOCATION are both 2, so what that slot holds depends on whether the status marks
   * success or error.
   */
  static final int CREATE_OP_ERROR_PARAM_COUNT = 3;
  static final int OP_ID_LOCATION = 0;
  static final int STATUS_CODE_LOCATION = 1;
  static final int DETAILS_WINDOW_LOCATION = 2;
  static final int FAIL_CODE_LOCATION = 2;

  static final int SUCCESS = 1;
  static final int FAILURE = 0;
  /**
   * FAILURE_ALREADY_CONNECTED and SUCCESS_DNS are both 2, so a returned 2 can only be read with
   * knowledge of which call produced it.
   */
  static final int FAILURE_ALREADY_CONNECTED = 2;
  static final int SUCCESS_DNS = 2;

  // Fault Type

  static final int MALFORMED_PACKET = 1;
  /**
   * Fault codes run 1 through 12 and then 15 and 16; 13 and 14 are not defined here.
   */
  static final int NO_SUCH_FILESET = 2;
  static final int NO_SUCH_FILENAME = 3;
  static final int SNMP_ERROR = 4;
  static final int SS_BUILD_FAILED = 5;
  static final int UNSUPPORTED_TRANSACTION = 6;
  static final int OPMGR_GENERAL_ERROR = 7;
  static final int NO_SUCH_SS = 8;
  static final int NO_VERSION_INFO = 9;
  static final int NO_CONFIG_INFO = 10;
  static final int SS_UNCONFIGURED = 11;
  static final int INSESSION_FAILURE = 12;
  static final int SS_BUILD_ABORTED = 15;
  static final int SC3_NOT_AVAILABLE = 16;

  // Tasks Status Codes

  static final int TASK_INPROGRESS_SUCCESS = 0;
  /**
   * Values 0 and 1 are in-progress states and 2 through 5 are completed or canceled ones.
   */
  static final int TASK_INPROGRESS_FAILURE = 1;
  static final int TASK_COMPLETED_SUCCESS = 2;
  static final int TASK_COMPLETED_PARTIAL_SUCCESS = 3;
  static final int TASK_COMPLETED_FAILURE = 4;
  static final int TASK_CANCELED = 5;

  /*
   * ********************************* Progress Report Field offsets
   */
  static final int PR_OP_ID_OFFSET = 0;
  static final int PR_OP_TYPE_OFFSET = 1;
  static final int PR_INSTANCE_ID_OFFSET = 2;
  static final int PR_STATE_OFFSET = 3;
  static final int PR_PROGRESS_DESC_OFFSET = 4;
  static final int PR_PERCENT_OFFSET = 5;
  static final int PR_DEVTYPE_OFFSET = 6;
  static final int PR_TIME_OFFSET = 7;
  static final int PR_IP_ADDRESS = 8;
  static final int PR_SUBSTATE_OFFSET = 9;
  static final int PR_LOG_LEVEL = 10;
  /**
   * Offsets 0 through 10 are contiguous and this counter is one past the last, so adding a
   * progress report field means adding an offset and raising this count with it.
   */
  static final int PROGRESS_REPORT_FIELD_CNTR = 11;

  // Task Enumerations
  static final int TASK_UNDEFINED = 0;
  static final int TASK_TRANSFER = 1;
  static final int TASK_INSTALL = 2;
  static final int TASK_CONTACT_DEVICE = 6;
  static final int TASK_MOVE_TO_VLAN = 7;
  static final int TASK_FINISH_ONLY = 11;
  static final int TASK_COMPUTE_VERINDEX = 16;
  static final int TASK_CHANGE_VLAN = 18;
  /**
   * Task values are sparse, and TASK_END equals TASK_CHANGE_VLAN, the largest task value here, so
   * 18 marks both that task and the end of the range.
   */
  static final int TASK_END = 18;

  // Task Descriptions

  static final String TASK_UNDEFINED_DESC = "Undefined Task Type ";
  static final String TASK_TRANSFER_DESC = "Starting Transfer ";
  static final String TASK_INSTALL_DESC = "Starting Install ";
  static final String TASK_INSTALL_PROXY_DESC = "Installing prime lan proxy ";
  static final String TASK_INSTALL_HIGH_CHANNEL_DESC = "Installing highest channel ";
  static final String TASK_INSTALL_NEXT_CHANNEL_DESC = "Installing next channel ";
  static final String TASK_CONTACT_DEVICE_DESC = "Contacting Device ";
  static final String TASK_MOVE_RDM_TO_VLAN_DESC = "Moving RDM Device to New VLAN ";
  static final String TASK_MOVE_BR_TO_VLAN_DESC = "Moving BR Device to New VLAN ";
  static final String TASK_COMPUTE_VLAN_DESC = "Compute VLAN ";
  static final String TASK_FIND_CONTROL_CHANNEL_DESC = "Find Control Channel ";
  static final String TASK_GET_VERSION_DESC = "Get Version ";
  static final String TASK_FINISH_ONLY_DESC = "Finish the Prime Lan Proxy ";
  static final String TASK_COMPUTE_VERINDEX_DESC = "Compute VerIndex ";
  static final String TASK_INSTALL_RDM_DESC = "Starting Install RDM ";
  static final String TASK_CONTACT_RDM_DEVICE_DESC = "Contacting RDM Device ";
  static final String TASK_MOVE_TO_VLAN_DESC = "Moving Device to New VLAN ";
  static final String TASK_MOVE_CM_RED_TO_VLAN_DESC = "Moving Redundant Comparator to New VLAN ";
  /**
   * This is the only task description without a trailing space, so text appended to it runs on
   * directly.
   */
  static final String TASK_CHANGE_VLAN_DESC = "Changing VLAN";

  // Operation Type Constants
  static final int TRANSFER_ONLY = 1;
  static final int INSTALL_ONLY = 2;
  static final int TRANSFER_AND_INSTALL = 3;
  /**
   * TRANSFER_ONLY and INSTALL_ONLY equal TASK_TRANSFER and TASK_INSTALL, and CHANGE_VLAN equals
   * TASK_CHANGE_VLAN, while TRANSFER_AND_INSTALL (3) matches no task value defined here.
   */
  static final int CHANGE_VLAN = 18;

  // Management Control Mode
  static final int AUTOMATIC_SELECTION_MODE = 0;

  // ControlChannelDID
  static final int PRIME_LAN_ID = 0;

  /**
   * Both unconfigured states use 3, so a channel state and a subsite state can be compared to the
   * same number.
   */
  static final int chlStateUnconfigured = 3;
  static final int subsiteStateUnconfigured = 3;


  /**
   * Same value as MIN_TO_SEC_MULTIPLIER; both convert minutes to seconds.
   */
  static final int SECONDS_IN_MINUTE = 60;

  // Validation System
  static final String VALIDATION_DEVICECHECK = "Communication Status";

  static final String VALIDATION_VLANCHECK = "VLAN";

  static final String VALIDATION_RUNNINGVERSION = "Running Version";

  static final String VALIDATION_BANK1VERSION = "Bank 1 Software";

  static final String VALIDATION_BANK2VERSION = "Bank 2 Software";

  static final String VALIDATION_TRANSFERMODE = "Transfer Mode";

  // Special case codes for the DetermineSubsystem call
  static final int DETERMINE_SUBSYSTEM_FAIL = 3;
  static final int CANNOT_DETERMINE_IP_ADDRESS = 4;

  static final String NOT_ACCESSIBLE = "Not accessible";

  // Transfer protocol values and their display strings
  static final int TRANSFER_PROTOCOL_CLEAR = 1;
  /**
   * Each int code pairs with a display string: CLEAR 1 shows "Clear", UNSUPPORTED 2 "Disabled",
   * SECURE 3 "Secure", MISMATCH 4 "Mismatch".
   */
  static final int TRANSFER_PROTOCOL_UNSUPPORTED = 2;
  static final int TRANSFER_PROTOCOL_SECURE = 3;
  static final int TRANSFER_PROTOCOL_MISMATCH = 4;
  static final String TRANSFER_PROTOCOL_SECURE_STR = "Secure";
  static final String TRANSFER_PROTOCOL_CLEAR_STR = "Clear";
  static final String TRANSFER_PROTOCOL_UNSUPPORTED_STR = "Disabled";
  static final String TRANSFER_PROTOCOL_MISMATCH_STR = "Mismatch";
  static final String TRANSFER_PROTOCOL_WARNING_STR = "*";

  // Unknown transfer modes map to "Disabled"
  static HashMap<TransferService.TransferMode, String> transferTypeToGuiName =
      new HashMap<TransferService.TransferMode, String>() {
        // The anonymous HashMap subclass is serializable, so it declares its own serialVersionUID.
        private static final long serialVersionUID = 7556623872632866684L;
        // Same text as TRANSFER_PROTOCOL_UNSUPPORTED_STR, so the map's fallback matches the
        // display string for an unsupported protocol.
        static final String UNSUPPORTED_TRANSFER_MODE = "Disabled";

        {
          // This instance initializer runs while the anonymous map is constructed, so the map
          // holds exactly the CLEAR and SECURE entries by the time the field is assigned.
          put(TransferService.TransferMode.CLEAR,TRANSFER_PROTOCOL_CLEAR_STR);
          put(TransferService.TransferMode.SECURE, TRANSFER_PROTOCOL_SECURE_STR);
        }

        // Only get is overridden: get(CLEAR) returns "Clear", while any key without an entry,
        // including null or a key of another type, returns "Disabled"; containsKey and the map's
        // other views still see just the two stored entries.
        @Override
        public String get(Object key) {
          String value = super.get(key);
          return value == null ? UNSUPPORTED_TRANSFER_MODE : value;
        }


      };

  static final int SUMMIT = 1;
  static final int NOT_SUMMIT = 0;
  /**
   * SUMMIT_ERROR is -1, outside the 0 and 1 range, so it cannot be mistaken for either answer.
   */
  static final int SUMMIT_ERROR = -1;

  static final int SWDL_SUCCESS = 0;
  static final int SWDL_ERROR_CONFIG_ERROR = 1;
  static final int SWDL_ERROR_INCORRECT_COMMAND_LINE_PARAMETERS = 2;
  static final int SWDL_ERROR_IMPORT_CONFIG_FILE_DOES_NOT_EXIST = 3;
  static final int SWDL_ERROR_IMPORT_CONFIG_FILE_INVALID = 4;
  static final int SWDL_ERROR_FILESETS_CANNOT_BE_RETRIEVED_FROM_DEPOT = 5;
  static final int SWDL_ERROR_SECOND_INSTANCE = 6;
  static final int SWDL_ERROR_INCORRECT_IP_ADDRESS = 7;
  static final int SWDL_ERROR_AUTHORIZATION_FAILED = 8;
  static final int SWDL_ERROR_INCORRECT_FILESET_CHECKSUM = 9;
  static final int SWDL_ERROR_OPERATION_INITIALIZATION_ERROR = 10;
  static final int SWDL_ERROR_TRANSFER_ERROR = 11;
  static final int SWDL_ERROR_INSTALL_ERROR = 12;
  static final int SWDL_ERROR_SSH_MODULI_TAMPERED = 13;
  static final int SWDL_ERROR_INCOMPATIBLE_FILESOFT = 14;

  /**
   * Indexed by the SWDL_* result codes above, which run 0 through 14 to match the 15 entries, e.g.
   * SwdlErrorCodes[SWDL_ERROR_TRANSFER_ERROR] is index 11, "Transfer error"; a new code needs its
   * message at the same position.
   */
  static final String[] SwdlErrorCodes =
      {"Success", "Configuration error", "Incorrect command line parameters",
          "Imported fileset configuration file does not exist",
          "Imported fileset configuration file invalid",
          "Filesets cannot be retrieved from depot", "Second SWDL instance is running",
          "No valid device can be contacted at the specified IP Address", "Authorization failed",
          "Incorrect fileset checksum", "Operation initialization error", "Transfer error",
          "Install error", "SSH Moduli has been tampered",
          "Fileset is not compatible with the connected device"};

  // GeoRedundant value for SC ID
  static final int GEOREDUNDANT_SC_ID = 3;
  // Message shown before the GeoRedundant Site Controller (id 3) resets
  static final String GEOREDUNDANT_SC_BEFORE_RESET = "GeoRedundant Site Controller will just reset";

}
