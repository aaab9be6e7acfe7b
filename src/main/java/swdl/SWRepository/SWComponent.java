package swdl.SWRepository;

import java.io.BufferedWriter;
import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import swdl.Parser.SWComponentParser;
import swdl.SystemComponents.device.DeviceType;
import swdl.Util.ApplParams;
import swdl.Util.FileIntegrityChecker;
import swdl.Util.OIDStorage;
import swdl.Util.SWDLLog;
import swdl.Util.SwdlLogger;
import swdl.Util.Util;

/**
 * A SWComponent object exposes mixed functionalities related to the software fileset.
 * This class provides low-level access to the contents of the software depot and client
 * applications, such as the command handler, display device, models and SWDL server.
 *
 * SWComponent objects provides a functional view of the software depot, through the use 
 * of the underlying SWDepot object, and allows the validation of software depot parameters 
 * and fileset configuration parameters.
 *
 * Fileset configuration parameters are held by this class as members and
 * file paths are kept as well. A SWDepot objects is also used to allow access
 * to information on where the fileset resides in an FTP.
 *
 * Other clients use the fileset configuration parameters in order to gain access to
 * the software depot and its filesets.
 *
 * Resources:
 * ----------
 *      swdl.SWRepository.SWDepot
 *      swdl.Parser.SWComponentParser
 *
 */
public class SWComponent implements Cloneable {
    /**
     * Stored by setConfigFileChecksum for a declared checksum of "0"; verifyChecksums skips the
     * configuration checksum check for it.
     */
    private static final long NO_CHECKSUM = 0; 
    
    /* File name with this class */
    private static final String FILE = "SWComponent.java";
    /* Bitmasks to specifify fields in printFmt() */
    private static final int MASK_COMPNAME       = 0x01;
    private static final int MASK_OID            = 0x02;
    private static final int MASK_VERSION        = 0x04;
    private static final int MASK_INFO           = 0x08;
    private static final int MASK_DEPOTPATH      = 0x10;
    private static final int MASK_ABSDEPOTPATH   = 0x20;
    private static final int MASK_TFTPDEPOTPATH  = 0x40;
    private static final int MASK_FILESETID      = 0x80;
    private static final int MASK_XFERTOTALUNITS = 0x100;
    private static final int MASK_REQDBCONV      = 0x200;
    private static final int MASK_DBCONVPATH     = 0x400;
    private static final int MASK_DBVERSION      = 0x800;
    /**
     * When set, printFmt returns the one-line form and ignores every other bit.
     */
    static final int MASK_ONELINE         = 0x1000;
    /**
     * Neither this bit nor MASK_ONELINE is part of MASK_ALL, so the SLK depot path is printed only
     * when this bit is asked for explicitly.
     */
    private static final int MASK_SLKDEPOTPATH   = 0x2000;
    /* Bitmask combination to indicate mandatory fields in config file and catalog file */
    static final int MASK_MANDATORY = MASK_COMPNAME | MASK_OID | MASK_VERSION | MASK_INFO | MASK_DEPOTPATH;
    /* Bitmask combination of all fields from MASK_COMPNAME to MASK_DBVERSION */
    public static final int MASK_ALL        = MASK_COMPNAME | MASK_OID | MASK_VERSION | MASK_INFO | MASK_DEPOTPATH | MASK_ABSDEPOTPATH | MASK_FILESETID | MASK_TFTPDEPOTPATH 
                                                             | MASK_XFERTOTALUNITS | MASK_REQDBCONV | MASK_DBCONVPATH| MASK_DBVERSION;
    // hardware ID bit to select specific hardware. 
    private static final int SUMMIT_HARDWARE_ID = 8;

    /**
     * Read from ApplParams once when the class loads. It marks "no SLK associated": it is the
     * initial SLK depot path, the replacement for a null one, and the value isSLKAssociated
     * compares against.
     */
    static final String  EMPTY_SLK_DEPOTPATH
	                           = ApplParams.instance().getEmptySLKDepotPath();
    private static final String NO_SLK_ASSOCIATION_STRING = "None associated";    
    public static final String ERROR = "Error. See details";
    private static final String VALIDATED = "Validated - No Errors.";
    private static final String NO_INFO = "No information available.";
    private static final String NO_LABEL = "None";
    /**
     * Marks int fields that were never set; validateFilesetParameters treats this value as
     * missing.
     */
    private static final int DEFAULT_INT_VALUE        = Integer.MIN_VALUE;  // for variables of type int
    private static final int S_I_TRANSFER_SINGLE =  1;
    private static final int S_I_TRANSFER        =  2;
    private String strOutOfBoundsPathError = null;


    /**
     * Read once when the class loads; later changes to the debug flags do not affect this class.
     */
    private static boolean isDebugOn  = ApplParams.instance().checkDebugFlag(1024);
    private boolean  localPathValid   = false; // true if the fileset folder path is valid
    private boolean  localToolPathValid = false; // true if the fileset DB converter path is valid


    /* Member elements of an individual software component */
    private String oid               = null; // unique component identifier, OID
    private String version           = null; // NMA version string, for version comparisons
    private String componentName     = NO_LABEL; // component label
    /* local path in SW Repository fileset configuration file relative to parent directory under FTPServerLogin path */
    private String depotPath         = null;
    private Integer checksum      = null;
    private Long configFileChecksum = null;
    private Vector<FileSection> fileSections = new Vector<FileSection>();
    private long swdlSectionStart = 0L;
    private SWDepot swDepot          = null; // The depot the SWComponent resides in
    private String info              = (NO_INFO);
    /* Validation messages collected for this component */
    private String validationInfo    = (VALIDATED);
    private String parserError       = null;
    /* device display name used to look up the device type */
    private String deviceDisplayName = null;
    /**
     * Every component starts as the swdl type; only setTypeSLK or the String constructor switches
     * it to SLK.
     */
    private String componentType = SWDLCFG;
    private String slkDepotPath      = EMPTY_SLK_DEPOTPATH;
    private String slkVersion        = NO_SLK_ASSOCIATION_STRING;
    
    private boolean  componentIsValid = true; // true if no errors have been detected

    /**
     * Holds the path of the configuration file itself, not the directory that getLocalAbsolutePath
     * returns. It is set by validatePath and getFilesetSWComponent, and read by verifyChecksums().
     */
    String localAbsolutePath         = null; // absolute path in SW Repository fileset config file
    private int      operationType     = S_I_TRANSFER; // performed operation

    /**
     * Built per instance from ApplParams; the String constructor may replace swdlSuffix with the
     * V1 or V3 configuration file name.
     */
    private String slkSuffix  = ApplParams.instance().getSLKDirectory() + File.separatorChar + ApplParams.instance().getSLKConfigFileName();
    private String swdlSuffix = ApplParams.instance().getSWDLDirectory() + File.separatorChar + ApplParams.instance().getSWDLConfigFileName();

    private String filesetId         = null; // validation data members obtained from fileset
    private long xferTotalUnits   = 0;
    private boolean requiresDbConversion = false;
    private String dbConvToolPath    = null;
    private String dbversion = null;
    private int    fileSetType       = DEFAULT_INT_VALUE;
    private String proxyAgentOID     = null;
    private int    verIndex          = DEFAULT_INT_VALUE;
    private int    locationID        = DEFAULT_INT_VALUE;
    private static int    PULL_FROM_DEPOT   = Integer.valueOf("1").intValue();
    private static final int    PUSH_TO_DEPOT     = Integer.valueOf("2").intValue();

    private int xferDirection = PULL_FROM_DEPOT;
    private int filesetIndex  = DEFAULT_INT_VALUE;

    /* Type of file as exposed in the software depot configuration file (.slkcfg or .swdlcfg) */
    private static final String SWDLCFG = "swdlcfg";
    private static final String SLKCFG  = "slkcfg"; 

    /* Column labels for the software components summary table. */
    private static String[] basicColumnNames   = {
                                                    "Label", 
                                                    "Version", 
                                                    "DeviceType"
                                                };
    private static String[] detailedColumnNames = 
                                                {
                                                    "Label", 
                                                    "Version", 
                                                    "DeviceType", 
                                                    "SLK version"
                                                };
    /* Platform type for firmware; null means non-astro platform */
    private DeviceType _deviceType     = null;

    /* What hardware the firmware package is for. */
    protected String          _hardwareID     = null;
    /* A application ID code */
    protected String          _applicationID  = null;
    /* A protocol code like SNMP */
    protected String          _snmpProtocolCode       = null;
    // validation levels

 
    /** Indicates no validation will be performed. */
    public static final int NO_VALIDATION   = 0; 
    /** Indicates low level of validation: no checks on fileset version or path. */
    public static final int LOW_VALIDATION  = 1;
    /** Indicates high level of validation for all fileset parameters. */
    public static final int HIGH_VALIDATION = 3;


    /**
     * Constructs an empty SWComponent.
     * This constructor sets the SWComponent reference the SWDepot containing the SWComponent
     *
     * @param swDepotRef Specifies the SWDepot associated to this SWComponent
     */
    public SWComponent(SWDepot swDepotRef) {
        swDepot = swDepotRef;
        // A null depot is only logged and the object is still built. getParentDirectory then gives
        // "" and getSLKAbsolutePath gives null.
        if (swDepot == null) {
            // componentName and version still hold their defaults here.
            SWDLLog.logError(this, "SWComponent(): "+componentName+" "+version+" SWDepot passed to constructor is null.");
        }
        if (isDebugOn) {
            SWDLLog.log(this, "Created an empty SWComponent instance() ");
        }
    }

    /**
     * Constructs an empty SWComponent.
     */
    public SWComponent() {
        // A fresh SWDepot means depot lookups never meet a null reference; verifyChecksums builds
        // its throwaway components this way.
        this.swDepot = new SWDepot();
        if (isDebugOn) {
            SWDLLog.log(" created an empty SWComponent instance() ");
        }
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares the fileSections vector and the
     * SWDepot with the original. A section added through one is seen by the other.
     */
    @Override
    public SWComponent clone() throws CloneNotSupportedException {
        return (SWComponent) super.clone();
    }


    /**
     * Returns the absolute pathname of the configuration file (.swdlcfg or .slkcfg)
     * for this SWComponent.
     *
     * @return a String containing the absolute file path of this SWComponent
     */
    public String getAbsoluteConfigFilePath() {
        // SLK components add slkSuffix, and swdl components with a device type add swdlSuffix. An
        // swdl component without a device type gets the component directory as it is. Null when no
        // local path can be built.
        if (isDebugOn) SWDLLog.log("SWComponent: getAbsoluteConfigFilePath: Getting absolute config filepath");
        String filePath = getLocalAbsolutePath();
        if (filePath == null) {
            return null;
        }
        if (isSlkType()) {
            return filePath +  File.separatorChar + slkSuffix;
        } else {
            if(isDebugOn) SWDLLog.log("SWComponent: getAbsoluteConfigFilePath: component is of swdl type");
            if (isAstro()) {
                return filePath + File.separatorChar + swdlSuffix;
            } else {
                return filePath; // no device type: the local path is used as is
            }
        }
    }

    /**
    *  Returns the absolute file path of the SLK configuration file associated to this
	*  SWComponent. If no SLK association has been made for this object,
	*  a link to an empty SLK configuration file is returned instead.
    */
    public String getAbsoluteSLKConfigFilePath() {
        String filePath = getSLKAbsolutePath();
        if (filePath == null) {
            return null;
        }
        return filePath +  File.separatorChar + slkSuffix;
    }


    /**
     * Validates the local path of this fileset configuration file.
     * This method sets flag localPathValid which depends on whether the path is valid
     */
    public void validatePath() {
        // localAbsolutePath is assigned first, so it holds the computed configuration file path
        // even when the length check fails. The length check uses the relative depot path, and a
        // null depot path fails it too.
        localAbsolutePath = getAbsoluteConfigFilePath();
        if( isPathLengthOutOfBounds(getSWDLDepotPath()) ) {
        	String err = Util.addNewLine("Depotpath invalid: " + getPathLengthError());
            SWDLLog.logError(err);
            setSWComponentInvalid(err);
            return;
        }
        if (localAbsolutePath == null) {
            String err = Util.addNewLine("Error: Please specify a path for this software fileset configuration file.");
            SWDLLog.logError("SWDepot: validatePath: "+err);
            setSWComponentInvalid(err);
            return;
        } else {
            File file = new File(localAbsolutePath);
            // The path counts as valid only when the file exists and is readable. Either failure
            // marks the component invalid but, unlike the branches above, does not return early.
            if (file.exists()) {
                if (file.canRead()) {
                    localPathValid = true;
                    if(isDebugOn)
                    	SWDLLog.log("SWComponent: validatePath(): The absolute path of this software fileset configuration file is "+localAbsolutePath+".");
                } else {
                    setSWComponentInvalid(Util.addNewLine("Cannot software fileset configuration file at "+localAbsolutePath));
                    SWDLLog.logError(this, "validatePath(): "+componentName+" "+version+" Cannot read file: "+localAbsolutePath);
                }
            } else {
                setSWComponentInvalid(Util.addNewLine("Software fileset configuration file does not exist at "+localAbsolutePath));
                SWDLLog.logError(this, "validatePath(): "+componentName+" "+version+" File does not exist: "+localAbsolutePath);
            }
        }
        if (isDebugOn) {
            SWDLLog.log(this, "validatePath(): "+componentName+" "+version+" absPath: "+localAbsolutePath+SWDLLog.LINESEP
                                   +"localPathValid: "+localPathValid);
        }
    }


    /**
     * Returns whether this SWComponent has a valid path in the SWDL repository
     *
     * @return true if this SWComponent can be accessed
     */
    public boolean isPathValid() {
        return localPathValid;
    }

    /**
     * Returns whether this SWComponent has a valid DB conversion tool path associated
     */
    public boolean isToolPathValid() {
        return localToolPathValid;
    }


    /**
     * Returns a String representing the SWComponent using the bitmask specified
     *
     * @param indentString indent lines with this string
     * @param maskFormat bitmask indicating what fields to print
     * @return a formatted String with the desired fields
     */
    public String printFmt(String indentString, int maskFormat) {
        // MASK_ONELINE overrides every other bit and returns the compact form at once. Otherwise
        // each set bit adds its lines in the fixed order below, whatever order the bits were
        // combined in.
        StringBuilder sb = new StringBuilder();
        if ( (maskFormat & MASK_ONELINE) != 0) {
            // compressed list using one single line
            sb.append(indentString);
            sb.append(componentName);
            sb.append("\t");
            sb.append(oid);
            sb.append("\t");
            sb.append(version);
            sb.append("\tDB ver:\t");
            sb.append(dbversion);
            sb.append("\t");
            if (localPathValid) {
                sb.append("localPath valid\t");
            } else {
                sb.append("localPath NOT valid\t");
            }
            
            if (dbConvToolPath != null) {
                if (localToolPathValid) {
                    sb.append("ConvToolPath valid");
                } else {
                    sb.append("ConvToolPath NOT valid");
                }
            }
            sb.append(SWDLLog.LINESEP);
            
            return sb.toString();
        }
        if ( (maskFormat & MASK_COMPNAME) != 0) {
            sb.append(indentString);
            sb.append("ComponentName:\t");
            sb.append(componentName);
            sb.append(SWDLLog.LINESEP);
        }
        if ( (maskFormat & MASK_OID) != 0) {
            sb.append(indentString);
            sb.append("OID:\t");
            sb.append(oid);
            sb.append(SWDLLog.LINESEP);
        }
        if ( (maskFormat & MASK_VERSION) != 0) {
            sb.append(indentString);
            sb.append("Version:\t");
            sb.append(version);
            sb.append(SWDLLog.LINESEP);
        }
        if ( (maskFormat & MASK_INFO) != 0) {
            // The info text is split after each SWDLLog.LINESEP, and the separator stays at the
            // end of its piece. The first piece gets the "Info:" label and later ones a blank
            // label of the same width. For example, "a" + LINESEP + "b" prints as "Info:\ta", a
            // line break, then "     \tb". An empty info prints no label, only the closing line
            // break.
            int beginIndex = 0;
            int endIndex   = 0;
            while (endIndex < info.length()) {
                int nextLinefeedIndex = info.indexOf(SWDLLog.LINESEP, beginIndex); // detect linefeed separators in the info text
                if (nextLinefeedIndex == -1) {
                    endIndex = info.length();
                } else {
                    endIndex = nextLinefeedIndex+SWDLLog.LINESEP.length(); // position ourselves after the line break
                }
                if (beginIndex == 0) {
                    sb.append(indentString+"Info:\t");
                } else {
                    sb.append(indentString+"     \t");
                }
                sb.append(info.substring(beginIndex, endIndex));
                beginIndex = endIndex;
            }
            sb.append(SWDLLog.LINESEP);
        }
        if ( (maskFormat & MASK_DEPOTPATH) != 0) {
            sb.append(indentString);
            sb.append("DepotPath:\t");
            sb.append(depotPath);
            sb.append(SWDLLog.LINESEP);
        }
        if ( (maskFormat & MASK_SLKDEPOTPATH) != 0) {
            sb.append(indentString);
            sb.append("DepotPath:\t");
            sb.append(slkDepotPath);
            sb.append(SWDLLog.LINESEP);
        }
        if ( (maskFormat & MASK_ABSDEPOTPATH) != 0) {
            sb.append(indentString);
            sb.append("Absolute DepotPath:\t");
            sb.append(getLocalAbsolutePath());
            sb.append("\t");
            if (localPathValid) {
                sb.append("localPath valid");
            } else {
                sb.append("localPath NOT valid");
            }
            sb.append(SWDLLog.LINESEP);
        }
        if ( (maskFormat & MASK_TFTPDEPOTPATH) != 0) {
            sb.append(indentString);
            sb.append("TFTPDepotPath:\t");
            sb.append(getTFTPPath());
            sb.append(SWDLLog.LINESEP);
        }
        if ( (maskFormat & MASK_FILESETID) != 0) {
            sb.append(indentString);
            sb.append("FilesetID:\t");
            sb.append(filesetId);
            sb.append(SWDLLog.LINESEP);
        }
        if ( (maskFormat & MASK_XFERTOTALUNITS) != 0) {
            sb.append(indentString);
            sb.append("XferTotalUnits:\t");
            sb.append(xferTotalUnits);
            sb.append(SWDLLog.LINESEP);
        }
        if ( (maskFormat & MASK_REQDBCONV) != 0) {
            sb.append(indentString);
            sb.append("Requires DB Converter:\t");
            sb.append(requiresDbConversion);
            sb.append(SWDLLog.LINESEP);
        }
        if ( (maskFormat & MASK_DBVERSION) != 0) {
            sb.append(indentString);
            sb.append("DB Version:\t");
            sb.append(dbversion);
            sb.append(SWDLLog.LINESEP);
        }
        if ( (maskFormat & MASK_DBCONVPATH) != 0) {
            sb.append(indentString);
            sb.append("DB Converter path:\t");
            sb.append(dbConvToolPath);
            sb.append("\tConvToolValid:\t");
            sb.append(localToolPathValid);
            sb.append(SWDLLog.LINESEP);
        }
        return sb.toString();
    }


    /**
     * Sets the local path of this version relative to the root directory of the software
     * depot to String path.
     *
     * @param  path a String containing the local path of this SWComponent
     */
    public void setSWDLDepotPath(String path) {
    	// a path longer than the configured maximum depot path length is
        // only logged, it is still accepted.
    	int max = ApplParams.instance().getMaximumDepotPathLength();
    	// path must not be null, since its length is read first. A length above the configured
    	// maximum is logged, but the path is still stored.
    	if (path.length() > max) {
    		SWDLLog.logError("Error: depotpath length: " + path.length()
    				+ " is greater than maximum required length: " + max
    				+ ".");
    	}
        // Both kinds of separator become the platform separator, e.g. "a\b/c" becomes "a/b/c"
        // where the separator is '/'.
        depotPath = path.replace('\\', File.separatorChar).replace('/', File.separatorChar);
    }


    /**
     * Returns the local path of this version relative to the root directory of the software depot.
     *
     * @return a String containing the local path of this SWComponent
     */
    public String getSWDLDepotPath() {
        return depotPath;
    }

    /**
     * Returns the secure local path of this component relative to the root directory of the software depot.
     *
     * @return a String containing the secure local path of this SWComponent, or "" if the device type is unknown
     */
    public String getSecureSWDLDepotPath() {
        // "" when no device type can be found; otherwise the device type's component directory
        // joined with depotPath.
        String AbsPath = "";
        DeviceType dt = getDeviceType();
        if (dt != null) {
            AbsPath = dt.getComponentDirPath() + File.separatorChar + depotPath;
        } else {
            SwdlLogger.warn(FILE, "getSecureSWDLDepotPath - file path is empty");
        }
        return AbsPath;
    }

    public void setChecksum(Integer value) {
    	checksum = value;
    }
    
    public Integer getChecksum() {
    	return checksum;
    }    

    /**
     * Creates an absolute path of this version relative to the root directory on the local
     * hard drive, suitable to be used by other client applications
     *
     * @return a String containing the local path of this SWComponent
     */
    public String getLocalAbsolutePath() {
    	// Joins the parent directory and depotPath. Parent "r" with depotPath "a" gives "r" +
    	// separator + "a", depotPath "" gives just "r", and a null parent gives "a" alone. A null
    	// depotPath always gives null. The "" parent of a component without a depot is not null
    	// and still goes through the join.
    	boolean canParentDirectory = true;
    	boolean canDepotPath = true;
        String rootdirectory = getParentDirectory();
        if (isDebugOn) SWDLLog.log("SWComponent: getLocalAbsolutePath: Parent directory is "+rootdirectory);

        if (rootdirectory == null)
        	canParentDirectory = false;
        if (depotPath == null)
        	canDepotPath = false;
        if (canParentDirectory && canDepotPath) {
            if(depotPath.equals("")) //If depotPath=="" then the abs path is the root
            	return Util.cleanPath(rootdirectory);
            else
            	return Util.cleanPath(rootdirectory) + File.separatorChar + Util.cleanPath(depotPath);
        } else if (!canParentDirectory && canDepotPath) {
            return Util.cleanPath(depotPath);
        } else {
            return null;
        }
    }

    /**
     * Creates an absolute path at which the SLK configuration file associated
     * to this SWComponent is located.
     * If no SLK has been associated, a pointer to an empty SLK is obtained.
     * A .slkcfg file is always expected at the absolute path obtained and is
     * accessed by other client applications.
     *
     * @return a String containing the local path of the SLK fileset associated
     *         to this SWComponent.
     */
    public String getSLKAbsolutePath() {
        // A null SLK depot path is replaced by EMPTY_SLK_DEPOTPATH, and the change is kept on the
        // object. Local depots resolve under the SLK FTP login directory and remote depots under
        // the depot path; no depot gives null.
        if ( slkDepotPath == null ) {
        	slkDepotPath = EMPTY_SLK_DEPOTPATH;
        }

        if (swDepot != null && !swDepot.isRemoteDepot() ) {
            FTPServerLoginDir loginDirRef = new FTPServerLoginDir(swDepot.getFTPServerLoginInfoSource());
            String rootdirectory = loginDirRef.getFTPServerLoginDirectory(FTPServerLoginDir.SLK);
            if (rootdirectory == null) {
                return null;
            }
            return Util.cleanPath(rootdirectory) + File.separatorChar + Util.cleanPath(slkDepotPath);
        } else if (swDepot != null && swDepot.isRemoteDepot() ) {
            // remote depot
            String rootdirectory = swDepot.getSWDepotPath();
            if (rootdirectory == null) {
                return null;
            }
            return Util.cleanPath(rootdirectory) + File.separatorChar + Util.cleanPath(slkDepotPath);
        } else {
            return null;
        }
    }

    /**
     * Returns the local path of this version for use with the TFTP server.
     * This is the same as the local absolute path.
     *
     * @return a String containing the local path of this SWComponent for use with the TFTP server
     */
    public String getTFTPPath() {
        return getLocalAbsolutePath();
    }

    /**
     * Sets the NMA version table OID for this version.
     *
     * @param  astroOID a String containing the OID
     */
    public void setNmaVerTableOID(String astroOID) {
        oid = astroOID;
    }

    /**
    * Returns the oid for this fileset in the NMA.
    * If no oid is set, it is taken from the device type found by display name.
    */
    public String getNmaVerTableOID() {
        // The oid found through the display name is stored in the field, so from then on
        // getDeviceType looks up by that oid instead of by display name.
        if (oid == null && deviceDisplayName!= null) {
            DeviceType nmaDevice = getDeviceType();
            if (nmaDevice!= null)
                oid = nmaDevice.getOid();
        }
        return oid;
    }

    /**
     * Sets the Device displayName  for this fileset
     *
     * @param name a String containing the Device Displayname
     */
    public void setDeviceDisplayName (String name) {
        deviceDisplayName = name;
    }

    /**
     * Returns the Device DispLayName
     *
     * @return a String containing the Device DisplayName
     */
    public String getDeviceDisplayName () {
        return deviceDisplayName;
    }

    /**
    * Sets the version string of this version, as defined in the NMA.
    * It is used for version comparison purpose.
    *
    * @param  vString a String containing the version number
    */
   public void setNmaVersionString(String vString) {
       version = vString;
   }

  /**
   * Returns the version string of this version, as defined in the NMA
   * @return a String containing the version number
   */
  public String getNmaVersionString() {
      return version;
  }


  /**
   * Sets the NMA Componentname for this version. A null name is ignored.
   *
   * @param  name a String containing the component name
   */
  public void setNmaVerComponentName(String name) {
      if (name != null) {
          componentName = name;
      }
  }

  /**
   * Returns the NMA Componentname for this version
   *
   * @return a String containing the component name
   */
  public String getNmaVerComponentName() {
      return componentName;
  }


  /**
   * Sets n information String related to the component
   *
   * @param  newInfo a String holding component information
   */
  public void setInfo(String newInfo) {
	  // Null is ignored. The first text replaces the NO_INFO placeholder, and later texts are put
	  // in front with "\n", newest first. A text already contained anywhere in the info is
	  // dropped: with info "disk full", setInfo("disk") changes nothing.
	  if (newInfo == null)
		  return;
      if (this.info.equals(NO_INFO)) {
          this.info = newInfo;
      } else if (!info.contains(newInfo)) { // avoid duplicate entries in the info String
          this.info = newInfo+"\n"+this.info;
      }
  }

  /**
   * Returns n information String related to the component
   *
   * @return a String containing information on the component
   */
  public String getInfo() {
      return info;
  }

    /**
     * Sets the filesetId of this version.
     *
     * @param  id a unique String identifying this fileset
     */
    public void setFilesetId(String id) {
        filesetId = id;
    }

    /**
     * Returns the filesetId of this version.
     *
     * @return a unique identifier for this fileset
     */
    public String getFilesetId() {
        return filesetId;
    }

    /**
     * Sets the total number of bytes to be transferred.
     *
     * @param  bytes a long value for the nb of bytes to transfer
     */
    public void setXferTotalUnits(long bytes) {
        xferTotalUnits = bytes;
    }

    /**
     * Returns the total number of bytes to be transferred.
     *
     * @return a long value for the nb of bytes to transfer
     */
    public long getXferTotalUnits() {
        return xferTotalUnits;
    }

    /**
     * Sets whether database conversion is required. This is true when a new version
     * of the software fileset requires the server database to be upgraded.
     *
     * @param flag true if fileset requires a database conversion
     */
    public void setRequiresDbConversion(boolean flag) {
        requiresDbConversion = flag;
    }

    /**
     * Returns whether database conversion is required. This is true when a new version
     * of the software fileset requires the server database to be upgraded.
     *
     * @return a boolean flag set to true if fileset requires a database conversion tool
     */
    public boolean getRequiresDbConversion() {
        return requiresDbConversion;
    }

    /**
     * Sets the path to the tool which performs conversions on the server database for
     * this fileset.
     *
     * @param toolPath path to the server DB conversion tool on the depot
     */
    public void setDbConvToolPath(String toolPath) {
        // toolPath must not be null; separators are normalized as for the depot paths.
        dbConvToolPath = toolPath.replace('\\', File.separatorChar).replace('/', File.separatorChar);
    }

    /**
     * Returns the path to the tool which performs conversions on the server database for
     * this fileset.
     *
     * @return String path to the server DB conversion tool on the depot
     */
    public String getDbConvToolPath() {
        return dbConvToolPath;
    }

    /**
     * Sets the supporting database version for the component.
     *
     * @param  dbval a String containing the database version number
     */
    public void setNmaDBVersionString(String dbval) {
        dbversion = dbval;
    }

    /**
     * Returns the supporting database version String of this component version.
     *
     * @return a String containing the database version number
     */
    public String getNmaDBVersionString() {
        return dbversion;
    }

    /**
     * Returns the file size of this version.
     *
     * @return a long value for the number of bytes in the fileset
     */
    public Long getFileSize() {
        // -1 means the file at the TFTP path, which is the local absolute path, does not exist.
        File file = new File(getTFTPPath());
        if (file.exists()) {
            return file.length();
        } else {
            SWDLLog.logError(this, "getFileSize(): "+componentName+" "+version+" File does not exist: "+getLocalAbsolutePath());
            return -1L;
        }
    }

    /**
     * Returns the Proxy agent on the managed device to upgrade
     *
     * @return a String containing the OID of the proxy agent
     */
    public String getProxyAgentOID() {
        return proxyAgentOID;
    }

    /**
     * Sets the Proxy agent on the managed device to upgrade
     *
     * @param proxyAgentOID a String containing the OID of the proxy agent
     */
    public void setProxyAgentOID(String proxyAgentOID) {
        this.proxyAgentOID = proxyAgentOID ;
    }

    /**
     * Returns a flag for the transfer direction, either push to device or download to
     * server repository.
     *
     * @return the transfer direction for this version.
     */
    public int getXferDirection() {
        return xferDirection;
    }

    /**
     * Sets the xfer direction for this file.
     *
     * @param xferDirection an integer value for the transfer direction
     */
    public void setXferDirection(int xferDirection) {
        this.xferDirection = xferDirection;
    }

    /**
     * Returns the index of this fileset.
     *
     * @return the index of this SWComponent
     */
    public int getFilesetIndex() {
        return filesetIndex;
    }

    /**
     * Sets the index of this fileset.
     *
     * @param index an integer value for the index of this SWComponent
     */
    public void setFilesetIndex(int index) { // SW component index
        filesetIndex = index;
    }

    /**
     * Returns the file set type for this version,as specified in the NMA
     *
     * @return an integer value for the file set type
     */
    public int getFileSetType() {
        return fileSetType;
    }

    /**
     * Sets the file set type for this version,as specified in the NMA
     *
     * @param fileSetType an integer value for the file set type
     */
    public void setFileSetType(int fileSetType) {
        this.fileSetType = fileSetType;
    }

    /**
     * Returns the NMA version index of this version.
     *
     * @return the NMA version index of this SWComponent
     */
    public int getNmaVerIndex() {
        return verIndex;
    }

    /**
     * Sets the NMA version index of this version.
     *
     * @param index an integer value for the index of this SWComponent
     */
    public void setNmaVerIndex(int index) { // NMA version index
        verIndex = index;
    }

    /**
     * Returns the location type of this version,as specified in the NMA
     *
     * @return an integer value for the location ID
     */
    public int getLocationID() {
        return locationID;
    }

    /**
     * Sets the configuration location of this version, as specified in the NMA
     *
     * @param locationID an integer value for the set type
     */
    public void setLocationID(int locationID) {
        this.locationID = locationID;
    }

    /**
     * Returns the device type for which this SWComponent is valid, looked up by oid
     * or, if no oid is set, by device display name.
     *
     * @return the device type, or null if none is found
     */
    public DeviceType getDeviceType() {
    	// A set oid always takes precedence over the display name. Nothing is cached: every call
    	// does a new lookup.
    	if(oid!= null){
    		return DeviceType.getInstanceByOid(oid);
    	}else if(deviceDisplayName!= null){
    		SwdlLogger.debug(getClass().getSimpleName(), "before getInstanceByDisplayName for " + deviceDisplayName);
    		DeviceType toReturn = DeviceType.getInstanceByDisplayName(deviceDisplayName);    		
    		SwdlLogger.debug(getClass().getSimpleName(), "after getInstanceByDisplayName for " + deviceDisplayName);
    		
    		return toReturn;
    	}
    	
		return null;
    }
    
    /**
     * Returns the hardwareID of this component. 
     * @return hardwareID
     */
    public String getHardwareID() {
        return _hardwareID;
    }
    
    /**
     * Sets the hardwareID of this component. 
     * @param id hardwareID
     */
    public void setHardwareID(String id) {
       _hardwareID = id;
    }
    
    /**
     * Returns the AppID of this component. 
     * @return AppID
     */
    public String getApplicationID() {
        return _applicationID;
    }
    
    /**
     * Sets the AppID of this component. 
     * @param id AppID
     */
    public void setApplicationID(String id) {
        _applicationID = id;
     }
    
    /**
     * Returns the ProtocolCode of this component. 
     * @return ProtocolCode
     */
    public String getSNMPProtocolCode() {
        return _snmpProtocolCode;
    }
    
    /**
     * Sets the ProtocolCode of this component. 
     * @param code ProtocolCode
     */
    public void setSNMPProtocolCode(String code) {
    	_snmpProtocolCode = code;
     }
    

    /**
     * Sets the component type to .slkcfg
     */
    public void setTypeSLK() {
	   componentType = SLKCFG;
    }

    /**
     * Sets the component type to .swdlcfg
     */
    public void setTypeSWDL() {
	   componentType = SWDLCFG;
    }
 
    /**
     * Returns whether this SWCOmponent is of type .swdlcfg
     */
    public boolean isSwdlType() {
	   return	(componentType != null && componentType.equals(SWDLCFG));
    }
 
    /**
     * Returns whether this SWCOmponent is of type .slk
     */
    public boolean isSlkType() { 
	   return	(componentType != null && componentType.equals(SLKCFG));
    }
  
    /**
     * Returns the relative local path of the .slk file, based on the root of the depot
     *return the SLK depot relative path
     */
    public String getSLKDepotPath() {
        return slkDepotPath;
    }

    /**
     * Returns the secure relative local path of the .slk file, based on the root of the depot
     *return the SLK depot relative path
     */
    public String getSecureSLKDepotPath() {
        // Same as getSecureSWDLDepotPath, using the SLK depot path.
        String AbsPath = "";
        DeviceType dt = getDeviceType();
        if (dt != null) {
            AbsPath = dt.getComponentDirPath() + File.separatorChar + slkDepotPath;
        } else {
            SwdlLogger.warn(FILE, "getSecureSLKDepotPath - file path is empty");
        }
        return AbsPath;
    }

    /**
     * Sets the local path of the .slk file, relative to the root of the depot
     *
     * @param  path a String containing the local path of the SLK config file
     */
    public void setSLKDepotPath(String path) {   
    	// a path longer than the configured maximum depot path length is
        // only logged, it is still accepted.
    	int max = ApplParams.instance().getMaximumDepotPathLength();
    	// Same rule as setSWDLDepotPath: path must not be null, and an overlong path is only
    	// logged.
    	if (path.length() > max) {
    		SWDLLog.logError("Error: SLK depotpath length: " + path.length()
    				+ " is greater than maximum required length: " + max
    				+ ".");
    	}  	
    	
        slkDepotPath = path.replace('\\', File.separatorChar).replace('/', File.separatorChar);
    }

    /**
     * Returns an SWDepot object containing this SWComponent
     *
     * @return a reference to the SWDepot in which this SWComponent was created
     */
    public SWDepot getSWDepot() {
        return swDepot;
    }

    /**
     * Sets the SWDepot object containing this SWComponent. This is used when
     * validating the SWDepot file.
     *
     * @param swDepot a reference to the SWDepot in which this SWComponent was created
     */
    public void setSWDepot(SWDepot swDepot) {
        this.swDepot = swDepot;
    }
    

    /**
     * Returns the version of the associated SLK file as a String. This always
     * returns the "no association" string.
     *
     * @return  the version of the SLK file associated to this SWComponent
     */
    public String getSLKVersionString() {
    	return	NO_SLK_ASSOCIATION_STRING;
    }


    /**
     * Used by SWDepot to set the version of the associated SLK file. Version information
     * about the SLK file is stored within its corresponding SWComponent representation.
     *
     * @param version a String containing the version information of the SLK file
     */
    public void setSLKVersionString(String version) {
        slkVersion = version;
    }


    /**
     * Returns the parent directory under which the depot path of this SWComponent
     * is resolved: the depot path for a remote depot, otherwise the FTP login
     * directory for the component type.
     *
     * @return a String pathname of the parent directory, "" if no depot is set,
     *         or null if the directory cannot be obtained
     */
    private String getParentDirectory() {
        // Resolution order: no depot gives "" (not null), and a remote depot gives the depot path.
        // An SLK component gives the SLK FTP login directory, and an swdl component without a
        // device type gives the depot path. Otherwise the device type's FTP login key is used, and
        // an unrecognised key falls back to the depot root.
        if (swDepot == null) {
            if (isDebugOn) SWDLLog.log("SWComponent: Getting parent directory for absolute path, depot reference is null.");
            return "";
        }
        String pathBase = swDepot.getSWDepotPath();

        try {
            if (swDepot.isRemoteDepot()) {
                return pathBase;
            }
            // local depot: the root path is the FTP login directory for the component type
            FTPServerLoginDir loginDirRef = new FTPServerLoginDir(swDepot.getFTPServerLoginInfoSource());
            String loginKey;
            if (isSlkType()) {
                loginKey = FTPServerLoginDir.SLK;
            } else {
                if (getDeviceType() == null) {
                    return pathBase;
                }
                loginKey = getDeviceType().getFtpLogin();
            }
            pathBase = loginDirRef.getFTPServerLoginDirectory(loginKey);
            if (pathBase != null) {
                return pathBase;
            }
            SWDLLog.logError("FTPDir Login "+loginKey+"is not recognized. Returning swdepot root path "+swDepot.getSWDepotPath());
            return swDepot.getSWDepotPath(); // returns the depot root directory
        } catch (Exception e) {
            // A null here makes getLocalAbsolutePath fall back to the depot path on its own.
            return null;
        }
    }

    /**
     * Parses the fileset configuration file and updates the member elements of the SWComponent, such as
     * componentName, oid, version and component pathname.
     *
     * @throws  <code>Exception</code> if a path to file configuration file does not point
     *                                 to a file, cannot be accessed, is empty or is invalid
     */
    public void updateFilesetInfo() throws Exception {
        // The parser error is cleared first so errors from an earlier parse are not carried over.
        // A missing file marks the component invalid before the exception is thrown.
        clearParserError();
        String filePath = getAbsoluteConfigFilePath();
        File file = new File(filePath);
        if (!file.exists()) {
            setInvalid();
            String err = "Filepath "+filePath+" is not valid.";
            err = Util.addNewLine(err);
            throw new Exception(err);
        }
        SWComponentParser parser = new SWComponentParser(this, filePath);
        parser.parse(); // will throw exception if failure to parse with details regarding the reason
    }

    /**
     * Validates the software component based on the following criteria: path length,
     * validity of the depot path or the absolute path depending on whether the configuration 
     * file is relative to the root of the depot or not, matching version of the fileset with
     * the SWComponent object which is currently deemed valid. Note that all criteria depend
     * on the configuration file contents only.
     *
     *@throws <code>Exception</code> if configuration file is invalid.
     */
    public void validate() throws Exception {
    	if(isDebugOn) SWDLLog.log("SWComponent: Validate");
        try {
        	validate(HIGH_VALIDATION);
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Updates configuration file information and retrieves the configuration file pathname.
     * Note that this method does not validate the path length.
     * This method relies on SWComponentParser only, caller is responsible for setting item status
     * and exception handling.
     *
     * @return an updated SWComponent object
     * @throws <code>Exception</code> if there was an error parsing the configuration file
     */
    private SWComponent getFilesetSWComponent() throws Exception {
        // Parses the configuration file at localAbsolutePath into a separate SWComponent, which
        // has no depot; that parse does not change this object's own fields.
        clearParserError();
        try {
            localAbsolutePath = getAbsoluteConfigFilePath();
            if (localAbsolutePath == null) {
                String err = Util.addNewLine("Please specify a path for this fileset.");
                SWDLLog.logError("SWDepot: getFilesetSWComponent: "+err);
                setParserError(err);
                setSWComponentInvalid(err);
                throw new Exception(err);
            }
            SWComponent tmpSWComponent = new SWComponent(localAbsolutePath);
            return tmpSWComponent;
        } catch (Exception e) {
        	// The error from the null-path branch is recorded again here. setParserError and
        	// setValidationInfo both skip text they already hold, so it appears once.
        	setParserError(e.getMessage());
        	setSWComponentInvalid(e.getMessage());
            throw e;
        }
    }

    /**
     * Validates this component's nominal validation parameters (i.e., catalog information related
     * to the fileset, such as fileset type, proxyagent, etc.) and validation
     * parameters specific to the fileset.
     *
     * @throws <code>Exception</code> if any validation parameter is not valid, with details
     *                                as to what value is invalid.
     */
    private void validateParameters() throws Exception {
        // Version and device type must match before anything is copied. The copied values are then
        // checked for gaps on this object, not on the parsed copy.
        SWComponent filesetSWComponent;
        try {
            filesetSWComponent = getFilesetSWComponent();
            validateVersionAndDevice(filesetSWComponent);
         } catch (Exception e) {
            throw e;
        }
         try {
            addFilesetParameters(filesetSWComponent);
            validateFilesetParameters();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Adds parameters from filesetSWComponent to this SWComponent "catalog" object.
     *
     * @param filesetSWComponent an updated copy of SWComponent with new parameters
     */
    private void addFilesetParameters(SWComponent filesetSWComponent) {
        // add all the parameters abstracted from the filesetSWComponent instance
        setFileSetType(filesetSWComponent.getFileSetType());
        // Together with the file set type above, only these seven values are taken from the parsed
        // copy; oid, version, names, paths and application ID keep this object's values.
        setProxyAgentOID(filesetSWComponent.getProxyAgentOID());
        setXferDirection(filesetSWComponent.getXferDirection());
        setXferTotalUnits(filesetSWComponent.getXferTotalUnits());
        setFilesetIndex(filesetSWComponent.getFilesetIndex());
        setHardwareID(filesetSWComponent.getHardwareID());
        setSNMPProtocolCode(filesetSWComponent.getSNMPProtocolCode());
    }

    /**
     * Validates the SWComponent object based on parameters parsed from the fileset config file
     * Detects empty values for the previously parsed parameters
     *
     *@throws <code>Exception</code> if validation based on fileset does not succeed.
     */
    private void validateFilesetParameters() throws Exception {
        // All missing parameters are collected before throwing, so one message lists them all. Int
        // fields count as missing while they still hold DEFAULT_INT_VALUE, and string fields while
        // null.
        boolean hasMissingParams = false;
        StringBuffer err = new StringBuffer();
        err.append("The following parameters are missing from the software fileset");
        err.append("\n configuration file at "+localAbsolutePath+":");
        if (getFileSetType() == DEFAULT_INT_VALUE) {
            err.append("\nFileSetType");
            hasMissingParams = true;
        }
        if (getProxyAgentOID() == null) {
            err.append("\nProxyAgent");
            hasMissingParams = true;
        }
        if (getXferDirection() == DEFAULT_INT_VALUE) {
            err.append("\nXferDirection");
            hasMissingParams = true;
        }
        if (getXferTotalUnits() == DEFAULT_INT_VALUE) {
            err.append("\nTotalUnits");
            hasMissingParams = true;
        }
        if (getFilesetIndex() == DEFAULT_INT_VALUE) {
            err.append("\nFileSetIndex");
            hasMissingParams = true;
        }
        if (getHardwareID() == null) {
        	err.append("\nHardwareID");
        	hasMissingParams = true;
        }
        
        err.append("\n\nPlease add these values to the fileset configuration file\nin order to proceed.");
        if (hasMissingParams) {
            setSWComponentInvalid(err.toString());
            SWDLLog.logError(err.toString());
            throw new Exception(err.toString());
        }
    }

    /** Validates that version and device type match between this SWComponent and fileSetSWComponent.
     * @param filesetSWComponent
     * @throws Exception
     */
    private void validateVersionAndDevice(SWComponent filesetSWComponent) throws Exception {
        // A catalog component whose device type cannot be found always counts as a device
        // mismatch. Each mismatch combination gets its own message, marks this component invalid
        // and throws. When both values match, the method returns quietly.
        boolean deviceTypeMismatch = false;
        boolean versionMismatch = false;
        DeviceType AppDevType  = getDeviceType();
        if (AppDevType == null || !filesetSWComponent.deviceTypeMatches(AppDevType)){
            deviceTypeMismatch = true;
        }
        if (!filesetSWComponent.versionMatches(version)) {
            versionMismatch = true;
        }
        // report appropriate mismatches back to the Depot validation box
        if (deviceTypeMismatch && versionMismatch) {
            String err = Util.addNewLine("Mismatch: Version "+ version + " and Application type "+oid+"\n"
                                            +"declared in the Software Depot configuration file do not match the corresponding\n"
                                            +"parameters in the fileset configuration file:\n"+localAbsolutePath);
            setSWComponentInvalid(err);
            SWDLLog.logError(err);
            throw new Exception(err);
        }
        if (deviceTypeMismatch && !versionMismatch) {
            String err = Util.addNewLine("Mismatch: Application type "+oid+" declared in \nthe Software Depot Configuration file does not match the corresponding parameter \nin the fileset configuration file:\n"+localAbsolutePath);
            setSWComponentInvalid(err);
            SWDLLog.logError(err);
            throw new Exception(err);
        }
        if (!deviceTypeMismatch && versionMismatch) {
            String err = Util.addNewLine("Mismatch: Version "+ version + " declared\nin the Software Depot configuration file does not match the corresponding \nparameter in the fileset configuration file:\n"+localAbsolutePath);
            setSWComponentInvalid(err);
            SWDLLog.logError(err);
            throw new Exception(err);
        }
    }

    /**
     * Sets this SWComponent as invalid.
     *
     * @param  validationInfo optional information as to why the SWComponent has been
     *                                declared invalid.
     */
    public void setSWComponentInvalid(String validationInfo) {
        // The component becomes invalid even for a null or empty message; only the text is then
        // left unchanged.
        SWDLLog.logError("SWComponent: Set invalid");
        setValidationInfo(validationInfo);
        setInvalid();
    }

    /**
     * Sets a parser error description for this component
     * @param error a String describing the parse error encountered
     */
    public void setParserError(String error) {
        // The first error is stored as is. Later ones are appended with "\n" unless already
        // contained, so repeating an error adds nothing.
        if (parserError == null) {
            parserError = error;
        } else if (!parserError.contains(error)) { // avoid duplicate entries in the parserError String
            parserError = parserError+"\n"+error;
        }
    }

    /**
     * Returns the parser error description for this component
     * @return parserError
     */
    public String getParserError() {
        return parserError;
    }

    /**
     * Clears the parser error description for this component.
     */
    public void clearParserError() {
        parserError = null;
    }

    /**
     * Marks the SWComponent as invalid.
     */
    public void setInvalid() {
        componentIsValid = false;
    }
    
    
    /**
     * Apart from validate(int), this is the only way back to the valid state after setInvalid.
     */
    public void setvalid() {
    	componentIsValid = true;
    }
    
    

    /**
     * Returns whether this Component is valid. The interpretation
     * of this is highly device-dependent.
     */
    public boolean isValid() {
        return componentIsValid;
    }

    /**
    *  Allows GUI displays to set a validationInfo string
    */
    public void setValidationInfo(String msg) {
        // Null or empty messages are ignored. The first message replaces VALIDATED, and later ones
        // are appended with "\n", oldest first, the opposite order to setInfo. A message already
        // contained in the text is skipped.
        if (msg == null || msg.equals("")) {
            return;
        }
        if (this.validationInfo.equals(VALIDATED)) {
            this.validationInfo = msg;
        } else if (!this.validationInfo.contains(msg)) { // avoid duplicate entries in the validationInfo String
            this.validationInfo = this.validationInfo+"\n"+msg;
        }
    }

    /**
     *  Provides GUI interface's clients with validation information.
     */
    public String getValidationInfo() {
        return validationInfo;
    }

    /**
     * Gets operation type integer for software component
     */
    public int getOpType() {
        return operationType;
    }

    /**
     *Sets operation type integer  for software component
     */
    public void setOpType(int opType) {
        // Only 1 (S_I_TRANSFER_SINGLE) and 2 (S_I_TRANSFER) are accepted; other values are logged
        // and the current type is kept.
        if (opType <= S_I_TRANSFER && opType >= S_I_TRANSFER_SINGLE) {
            operationType = opType;
        } else {
            SWDLLog.logError("Error: Value of operation type integer  is out of range {"
                                  +S_I_TRANSFER_SINGLE+", "+S_I_TRANSFER+"}");
        }
    }

    /**
     * Checks whether the label of this SWComponent matches s.
     *
     * @param s a String describing the label to compare
     *
     * @return true if labels match, false otherwise
     */
    public boolean labelMatches(String s) {
        if (componentName == null || s == null) {
            if( isDebugOn) SWDLLog.log("Component name is null");
            return false;
        } else {
            if (isDebugOn) SWDLLog.log("SWComponent: Calling labelMatches(): Component name "+componentName);
            return componentName.equals(s);
        }
    }


    /**
     * Validates that versions match between this SWComponent and version.
     *
     * @param version a String describing the version to compare
     *
     * @return true if versions match, false otherwise
     */
    public boolean versionMatches(String version) {
        if (this.version == null || version == null) {
            return false;
        } else {
            return this.version.equals(version);
        }
    }

    /**
     * Validates that SLK versions match between this SWComponent and slkVersion.
     *
     * @param slkVersion a String describing the SLK version to compare
     *
     * @return true if versions match, false otherwise
     */
    public boolean slkVersionMatches(String slkVersion) {
        // Compares against the stored slkVersion, not against what getSLKVersionString returns.
        if (this.slkVersion == null || slkVersion == null) {
            return false;
        } else {
            return this.slkVersion.equals(slkVersion);
        }
    }

    /**
     * Instanciates a SWDL config file to construct a SWComponent object. The method
     * <code>validate()</code> is not invoked and the instance created is partially valid.
     * The client application may try to validate the component object at any time by
     * explicitly calling the <code>validate()</code> method for this SWComponent object,
     * as this constructor verifies that the .swdlcfg or .sldkcfg file exists and parses
     * it for components' information, such as the catalog parameters 
     * and the path to the actual software fileset on the file system.
     *
     * @param swDepot   the software depot for this software component
     * @param  absPath  a file path to a .swdlcfg or .slkcfg file of the component.
     *
     * @throws <code>Exception</code> if the file path is not valid or cannot be accessed.
     */
    public SWComponent(SWDepot swDepot, String absPath) throws Exception {
        // The delegated constructor parses the file while swDepot is still null, so anything read
        // during parsing sees no depot. The given depot is attached only after parse() returns.
        this(absPath);
        this.swDepot = swDepot; // correct the swdepot reference, if need be
    }

    /**
     * The steps run in this order: the file must exist, the SWDL suffix is chosen from the path,
     * the type becomes SLK if the file name matches, and only then is the file parsed. This
     * constructor sets no depot.
     */
    public SWComponent(String absPath) throws Exception {
        if (isDebugOn) SWDLLog.log(" created a SWComponent instance() using fileset at path"+absPath);
        File file;
        file = new File(absPath);
        clearParserError();
        if (!file.exists()) { // sanity check
            throw new Exception(Util.addNewLine("Cannot read fileset configuration file.",
                                                      "File not found at "+absPath));
        }
        /* use the swdl config file suffix matching the version named in the path */
        if(absPath.contains(ApplParams.instance().getSWDLConfigFileNameV1())) {
        	// The name test is a substring match on the whole path, directory names included. When
        	// both the V1 and V3 names occur, V1 wins because it is tested first. If neither
        	// matches, the suffix built at field initialization stays.
        	swdlSuffix = ApplParams.instance().getSWDLDirectory() + File.separatorChar
                    			  + ApplParams.instance().getSWDLConfigFileNameV1();
        } else if(absPath.contains(ApplParams.instance().getSWDLConfigFileNameV3())) {
        	swdlSuffix = ApplParams.instance().getSWDLDirectory() + File.separatorChar
        					+ ApplParams.instance().getSWDLConfigFileNameV3(); 
        }
        
        // Only an exact, case-insensitive match of the SLK configuration file name makes this an
        // SLK component; every other file keeps the swdlcfg default.
        if (file.getName().equalsIgnoreCase(ApplParams.instance().getSLKConfigFileName())) {
            componentType= SLKCFG;
        }
        SWComponentParser parser = new SWComponentParser(this, absPath);
        parser.parse(); 
    }
    

    /**
    *  Checks whether this SWComponent is the desired NMA table
    * type by comparing oids.
    */
    public boolean oidMatches(String oid) {
        if (this.oid == null || oid == null) {
            return false;
        } else {
            return this.oid.equals(oid);
        }
    }

    /**
    * *  Checks whether this SWComponent is the desired device type.
    * */
   public boolean deviceTypeMatches(DeviceType otherNmaDevice) {
	   // Also stores the looked-up device type in _deviceType.
	   _deviceType = getDeviceType();
      if (_deviceType == null  )
          return false;
      if(otherNmaDevice == null)
    	  return false;
      else
          return  _deviceType.equals(otherNmaDevice);
   }


    /**
     * Returns the names of fields for summary SWComponent information. This information is
     * basic SWComponent information such as the label, version and device type.
     *
     * @return a Vector<String> of field names for the SWComponent
     */
    public static Vector<String> getBasicSWComponentNames() {
        List<String> list = Arrays.asList(basicColumnNames);
        return new Vector<String>(list);
    }

    /**
     * Returns the names of fields for detailed SWComponent information. This information is
     * similar to the SWComponent.getBasicSWComponentNames() with additional fields.
     *
     * @return a Vector<String> of field names for the SWComponent
     */
    public static Vector<String> getDetailSWComponentNames() {
        List<String> list = Arrays.asList(detailedColumnNames);
        return new Vector<String>(list);
    }

    /**
     * Returns the summary field info fields for this SWComponent. This information is basic 
     * SWComponent information such as validity of the component, label, version
     * and device type.
     *
     * @return Vector<String> of String fields for the SWComponent
     */
    public Vector<String>   getBasicSWComponentInfo() {
        Vector<String> vec = new Vector<String>();
        // Four entries in this order: "V" or "X" for validity, label, device type display name,
        // version.
        String column = (isValid())?"V":"X";
        vec.addElement(column);
        column = (componentName==null)?NO_LABEL:componentName;
        vec.addElement(column);
        // getDeviceType does a new lookup on each call, so this line may look the device type up
        // three times.
        column = (getDeviceType() == null || (getDeviceType()!=null && getDeviceType().getDisplayName() == null))?NO_LABEL:getDeviceType().getDisplayName();
        vec.addElement(column);
        column = (version==null)?NO_LABEL:version;
        vec.addElement(column);
        return vec;
    }

    /**
     * Returns the detailed information fields for this SWComponent. This information is
     * similar to the SWComponent.getBasicSWComponentInfo() with additional fields.
     *
     * @return Vector<String> of String fields for the SWComponent
     */
    public Vector<String>   getDetailSWComponentInfo() {
        Vector<String> vec = getBasicSWComponentInfo();
        // getSLKVersionString always returns NO_SLK_ASSOCIATION_STRING, so this column never shows
        // a stored SLK version.
        String column = (getSLKVersionString()==null)?NO_SLK_ASSOCIATION_STRING:getSLKVersionString();
        vec.addElement(column);
        return vec;
    }


    /**
     * Associates this SWComponent to an empty SLK fileset.
     */
    public void  associateEmptySLKFileset() {
        slkDepotPath = EMPTY_SLK_DEPOTPATH;
        slkVersion = NO_SLK_ASSOCIATION_STRING;
    }


    /**
     * Returns true if this SWComponent is associated to an SLK file.
     *
     * @return true if this SWComponent is associated to an SLK file
     */
    public boolean isSLKAssociated() {  
        // Associated when the SLK depot path differs from the empty-SLK path (case ignored) or a
        // version other than the no-association text was stored. associateEmptySLKFileset resets
        // both.
        return !slkDepotPath.equalsIgnoreCase(EMPTY_SLK_DEPOTPATH) || !slkVersion.equals(NO_SLK_ASSOCIATION_STRING);
    }

    /**
     * Validates this SWComponent at the given validation level
     * (NO_VALIDATION, LOW_VALIDATION or HIGH_VALIDATION).
     **/
    public void validate(int validationLevel) throws Exception {

        // NO_VALIDATION returns at once. LOW_VALIDATION refuses a component already marked
        // invalid, before any state is reset, whereas HIGH_VALIDATION clears the earlier result
        // and starts over. Any other level, such as 2, skips both the low check and the parameter
        // checks and runs path validation only.
        if(validationLevel==NO_VALIDATION)   return;

        if(validationLevel==LOW_VALIDATION && !isValid())
            throw(new Exception("(Validation Level: Low) Software Component Invalid"));

        // now do the Real Validation
        validationInfo       = VALIDATED;
        // These flags are reset before validatePath so the outcome reflects this run only;
        // validatePath itself only ever sets localPathValid to true.
        componentIsValid     = true;
        localPathValid       = false;
        validatePath();

        if(isDebugOn)SWDLLog.log("The absolute path of the component is "+localAbsolutePath);

        if(!localPathValid ){ // validation used by SWDepot
            SWDLLog.logError("The path "+localAbsolutePath+" is not valid");
            throw(new Exception(Util.addNewLine("Invalid fileset configuration file path: "+localAbsolutePath,
                                 getValidationInfo())));
        }

        // SLK components stop after the path check; version, device type and fileset parameters
        // are checked only for the swdl type.
        if(!isSwdlType()){ // leave after path validation for SLK
            return;
        }
        // Logging only; no further check is made here for local depots.
        if (swDepot != null && !swDepot.isRemoteDepot()) {
            if(isDebugOn)SWDLLog.log("SWComponent: Validate: SLK Path is valid");
        }
        // Only HIGH_VALIDATION compares against the fileset configuration file and copies its
        // parameters onto this object.
        if (validationLevel==HIGH_VALIDATION) {
            validateParameters();    // this also sets validation parameters
            if(isDebugOn)SWDLLog.log("SWComponent: Validate: Version is valid");
        } else {
            return;
        }
    }


    /**
     * Writes the fields of this SWComponent as key = "value" lines.
     */
    public void writeContents(BufferedWriter out) throws Exception {
        // After one blank line, each non-null field is written on its own line as key = "value",
        // with the value as it is. info is written unless empty, so the NO_INFO placeholder is
        // written too. The Integer checksum is written in decimal, and the configuration file
        // checksum is not written. Any exception is rethrown as a new Exception carrying only its
        // message.
        String space  = " ";
        String equals = "=";
        String quote  = "\"";
        try {
            // write the oid information
            out.newLine();
            if (oid != null) {
                out.write("oid"+space+equals+space+quote+oid+quote);
                out.newLine();
            }
            // write the version
            if (version!= null) {
                out.write("version"+space+equals+space+quote+version+quote);
                out.newLine();
            }
            // write component name
            if (componentName!= null) {
                out.write("componentname"+space+equals+space+quote+componentName+quote);
                out.newLine();
            }
            // write depot path info
            if (depotPath!= null) {
                out.write("depotpath"+space+equals+space+quote+depotPath+quote);
                out.newLine();
            }

            // write info
            if (!info.equals("")) {
                out.write("info"+space+equals+space+quote+info+quote);
                out.newLine();
            }

            // write slkdepot path
            if (slkDepotPath != null) {
                out.write("slkdepotpath"+space+equals+space+quote+slkDepotPath+quote);
                out.newLine();
            }
            // write checksum
            if (checksum != null) {
            	out.write("checksum"+space+equals+space+quote+checksum.toString()+quote);
                out.newLine();
            }

            // write  the path to the database converter tool
            if (dbConvToolPath!= null) {
                out.write("dbconverterpath"+space+equals+space+quote+dbConvToolPath+quote);
                out.newLine();
            }

            // write the supported database version
            if (dbversion!= null) {
                out.write("dbversion"+space+equals+space+quote+dbversion+quote);
                out.newLine();

            }

        } catch (Exception e) {
            String err = Util.addNewLine("Error while writing Software Depot configuration file.",e.getMessage());
            throw(new Exception(err));
        }
    }

    
    /**
     * True exactly when a device type can be found by oid or display name.
     */
    public boolean isAstro() {
    	if (getDeviceType() != null)
    		return true;
    	else 
    		return false;
    }
    
    
    /**
     * getNmaVerTableOID runs first so the oid can be filled in from the display name before the
     * comparisons read the field.
     */
    public boolean isDimetra() {
    	if (getNmaVerTableOID() == null)
            return false;
    	if (OIDStorage.compareOIDs(".1.3.6.1.4.1.161.3.6.7.2.1", oid, 10) ||
    		OIDStorage.compareOIDs(".1.3.6.1.4.1.161.3.6.7.2.2", oid, 10) ||
    		OIDStorage.compareOIDs(".1.3.6.1.4.1.161.3.6.7.2.4", oid, 10) ||
    		OIDStorage.compareOIDs(".1.3.6.1.4.1.161.3.6.7.2.5", oid, 10)||
    		OIDStorage.compareOIDs(".1.3.6.1.4.1.161.3.6.7.2.13", oid, 10))	
        	return true;
    	else 
    		return false;
    }    
    
    /**
     * True when any comma-separated entry of the hardware ID decodes to SUMMIT_HARDWARE_ID.
     * Integer.decode accepts decimal, "0x" or "#" hex and leading-zero octal, so "3,0x8" and "010"
     * both match, while "08" is not valid octal. Entries are not trimmed, so " 8" fails to decode.
     * Bad entries are logged and skipped, and the loop stops at the first match.
     */
    public boolean isSummitComponent() {
        boolean result = false;
        if(null != _hardwareID) {
            String []hardWareIDs = _hardwareID.split(",");
            for (int i = 0; false == result && i < hardWareIDs.length; i++) {
                try {
                    result = SUMMIT_HARDWARE_ID == 
                        Integer.decode(hardWareIDs[i]).intValue();
                }
                catch (NumberFormatException e) {
                    SwdlLogger.warn("SWComponent", "Bad format (HardwareID) - omit this ID:" + e.getMessage());
                }
            }
        }
        return result;
    }
    
    
   
    /**
     * Records an error for a null path (reported as length 0) or one longer than the configured
     * maximum; an empty string passes. The previous error is cleared first, so only the latest
     * check counts.
     */
    private void validatePathLength(String devicePath) {
    	int max = ApplParams.instance().getMaximumDepotPathLength();
        String err = null;
        clearPathError();
        
        if (devicePath == null) {
            err = Util.addNewLine("Invalid path: Length is 0.");
        }else if (devicePath.length() > max)
            err = Util.addNewLine(
                                    "Length " + devicePath.length() + " is greater than maximum allowed length " + max);
    
        if (err != null) {
            setPathLengthError(err);
            SWDLLog.logError(err);
        }
    }    

    private void clearPathError() {
        strOutOfBoundsPathError = null;

    }

    private void setPathLengthError(String err) {
        strOutOfBoundsPathError = err;

    }
    
    private String getPathLengthError() {
        return strOutOfBoundsPathError;
    }    
    
    /**
     * As a side effect, stores the error text that validatePath then reads through
     * getPathLengthError.
     */
    private boolean isPathLengthOutOfBounds(String path) {
        validatePathLength(path);
        if (getPathLengthError() != null)
            return true;
        else
            return false;
    }
    /**
     * Creates an empty SLK configuration file in the depot if it does not exists.
     *
     * @throws <code>Exception</code> if either the default slkcfg file if not found or the
     *                        location directory does not exist or cannot be accessed
     *                        for write, or the file cannot be copied for any other reason.
     */
    protected void createEmptySLKFileset() throws Exception {
        // Nothing happens when the empty SLK configuration file already exists under the SLK login
        // directory; it is never overwritten. Otherwise the template named by ApplParams must
        // exist and is copied there.
        if (swDepot == null) {
            String err = ("Fatal Error: Invalid Software Depot.");
            SWDLLog.logError("SWComponent: createEmptySLKFileset: "+err);
            throw new Exception(err);
        }
        String emptySLK;
        File f; // for the destination SLK configuration file
        try {
            FTPServerLoginDir loginDirRef = new FTPServerLoginDir(swDepot.getFTPServerLoginInfoSource());
            String root = loginDirRef.getFTPServerLoginDirectory(FTPServerLoginDir.SLK);
            emptySLK = root+File.separatorChar+EMPTY_SLK_DEPOTPATH+File.separatorChar+slkSuffix;
            f = new File(emptySLK);
        } catch (Exception e) {
            String err = ("SLK Directory Error.");
            SWDLLog.logError("SWComponent: createEmptySLKFileset: error in instantiating FTPServerLoginDirectory.\nDetails: "+e.getMessage());
            throw new Exception(err);
        }

        try {
            if (f.exists()) { // no need to create it
                return;
            }
            f = new File(ApplParams.instance().getEmptySLKFilesetName());
            if (!f.exists()) {
                String err = Util.addNewLine("The following file is missing: "+f.getAbsolutePath());
                SWDLLog.logError(err);
                throw new Exception(err);
            }
            Util.copyFile(ApplParams.instance().getEmptySLKFilesetName(), emptySLK);
        } catch (Exception e) {
            // The missing-template error thrown above is also caught here and wrapped once more,
            // so its text ends up inside this message.
            String err = Util.addNewLine("Error in creating empty SLK Fileset configuration file.","Details: "+e.getMessage());
            SWDLLog.logError(err);
            throw new Exception(err);
        }
    }

    /**
     * Only two forms are understood. Exactly "0" is stored as NO_CHECKSUM, and a lower-case "0x"
     * prefix followed by hex digits is parsed, e.g. "0x1F" gives 31. Anything else, including
     * null, a plain decimal number or "0X", leaves the previous value in place. Hex values above
     * 0x7FFFFFFFFFFFFFFF do not fit a signed long, so Long.parseLong throws NumberFormatException
     * for them.
     */
    public void setConfigFileChecksum(String value) {
    	if(value != null && value.equals("0"))
    		this.configFileChecksum = NO_CHECKSUM;
    	else if(value != null && value.startsWith("0x"))
    		this.configFileChecksum = Long.parseLong(value.substring(2), 16);
    }

    public Long getConfigFileChecksum() {
    	return this.configFileChecksum;
    }

    /**
     * Sections are appended in call order and duplicates are kept; verifyChecksums checks them in
     * this order.
     */
    public void addFileSection(String name, Long size, String targetPath, Integer classType) {
    	fileSections.addElement(new FileSection(name, size, targetPath, classType));
    }

    public Vector<FileSection> getFileSections() {
    	// The live vector is returned, so changes made by the caller affect this component.
    	return this.fileSections;
    }

	public long getswdlSectionStart() {
		return swdlSectionStart;
	}

	public void setswdlSectionStart(long swdlSectionStart) {
		this.swdlSectionStart = swdlSectionStart;
	}

	/**
	 * Uses the configuration file path stored by validatePath or getFilesetSWComponent; it stays
	 * null until one of them has run.
	 */
	public boolean verifyChecksums() throws Exception{
		return verifyChecksums(localAbsolutePath);
	}
	
	/**
	 * Checks a SWDL fileset against the checksums in its configuration file at filePath. The file
	 * is parsed into a throwaway component, and an SLK configuration file is looked for two levels
	 * up, at the grandparent directory plus slkSuffix. For filePath "d/c/s/f" the parent is
	 * "d/c/s", the grandparent "d/c", and the SLK file is "d/c/" + slkSuffix. Returns false at the
	 * first checksum that does not match; parse errors are logged and rethrown.
	 */
	public boolean verifyChecksums(String filePath) throws Exception{
		SWComponent SWCmp= new SWComponent();   
		SWComponentParser partParser = new SWComponentParser(SWCmp, filePath);
		
		File component = new File(filePath);
		File parent = component.getParentFile();
		// The file sections are resolved against the grandparent directory, so both a path without
		// a parent and a parent without a parent throw the same exception.
		if(parent == null){
			throw new Exception("Incorrect path name");
		}
		String sparentDir = parent.getParent();
		
		if(sparentDir != null){
			// The trailing separator stays on sparentDir; it is the base handed to every
			// FileSection check below.
			sparentDir += File.separatorChar;
			String slkFilePath = sparentDir + slkSuffix;
			SWComponent SWCmpSLK= new SWComponent();   
			SWComponentParser partParserSLK = new SWComponentParser(SWCmpSLK, slkFilePath);
			
			boolean result = true;
			try {
				partParser.parse();
				// The SLK configuration file is optional. It is parsed, and its checksums checked,
				// only when it exists on disk.
				if((new File(slkFilePath)).exists()) {
					partParserSLK.parse();
				}
			} catch (Exception e) {
				SWDLLog.logError("Parse error, " + e.getMessage());
				throw(e);
			}			
			
			// A configuration checksum is verified only when the file declared one other than "0".
			// Both null and NO_CHECKSUM skip the check. equals works here because the long
			// constant is boxed to a Long of the same value.
			if(SWCmp.getConfigFileChecksum() != null && 
					!SWCmp.getConfigFileChecksum().equals(NO_CHECKSUM)) {
				FileIntegrityChecker integrityChecker = new FileIntegrityChecker();
				result = integrityChecker.verifyChecksum(filePath, 
						SWCmp.getConfigFileChecksum(), 
						Long.valueOf(SWCmp.getswdlSectionStart()));
			}

			if(result && (new File(slkFilePath)).exists() && 
					SWCmpSLK.getConfigFileChecksum() != null && !SWCmpSLK.getConfigFileChecksum().equals(NO_CHECKSUM)) {
				FileIntegrityChecker integrityChecker = new FileIntegrityChecker();
				result = integrityChecker.verifyChecksum(slkFilePath, 
						SWCmpSLK.getConfigFileChecksum(), 
						Long.valueOf(SWCmpSLK.getswdlSectionStart()));
			}
			
			FileSection fs = null;
			Iterator<FileSection> it = SWCmp.getFileSections().iterator();
			// File sections are checked in the order they were added, and the loop stops at the
			// first mismatch. A failed configuration checksum above leaves result false, so no
			// section is checked at all.
			while(it.hasNext() && result) {
				fs = it.next();
				result = fs.verifyChecksum(sparentDir);
			}
			if(result && (new File(slkFilePath)).exists()) {
				Iterator<FileSection> itSLK = SWCmpSLK.getFileSections().iterator();
				while(itSLK.hasNext() && result) {
					fs = itSLK.next();
					result = fs.verifyChecksum(sparentDir);
				}
			}
			
			// fs is still null when the failure came from a configuration checksum, so the message
			// then names the SLK file path instead of a section target.
			if(result == false) {
				SWDLLog.logError( "CRC error occured in the fileset " + slkFilePath
						+ " in file "
						+ ((fs == null) ? slkFilePath : fs.getTargetPath()));
			}
			return result;
		} else {
			throw new Exception("Incorrect path name");
		}
	}
}
