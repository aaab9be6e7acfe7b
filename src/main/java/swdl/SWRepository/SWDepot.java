package swdl.SWRepository;

import Ftp.FTPUserListSecuritySource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Parser.ParserException;
import swdl.Parser.SWDepotParser;
import swdl.SystemComponents.device.DeviceType;
import swdl.Util.ApplParams;
import swdl.Util.OIDStorage;
import swdl.Util.SWDLLog;
import swdl.Util.SwdlLogger;
import swdl.Util.Util;

/**
 * Represents the Software Depot
 *
 */
public class SWDepot {
	
    protected static String FILE = "SWDepot.java";

    /**
     * Each MASK_ value is a single bit for printFmt. MASK_SHORT is 1|2|4 = 7 and MASK_ALL is
     * 1|2|16 = 19.
     */
    final static int MASK_NAME = 1;
    final static int MASK_DETAIL = 2;
    final static int MASK_COMP_ONELINE = 4;
    final static int MASK_COMP_MANDATORY = 8;
    final static int MASK_COMP_ALL = 16;
    final static public int MASK_SHORT = MASK_NAME | MASK_DETAIL | MASK_COMP_ONELINE;
    final static int MASK_ALL = MASK_NAME | MASK_DETAIL | MASK_COMP_ALL;

    /**
     * Read once when the class loads; later changes to the debug flag have no effect here.
     */
    private static boolean isDebugOn = (ApplParams.instance()).checkDebugFlag(1024);

    private boolean strRemoteDepotFlag =  false; 
    private String strDepotConfigFileAbsPath = null; /* set by depot and ftp classes */
    final static String REMOTE = "Remote.SWDL";

    private String strParserError = null;
    private String strFilesetErrors = null;

    // This is the leading identifier for an element.
    private String name;
    private String depotInfoFilePath = ApplParams.instance().getSWDepotPath();
    private InetAddress ip;
    private boolean localDepot = true; //Flag to indicate whether the file is in Local Computer or Remote FTP
    private boolean valid = false;

    // This vector is ordered, and items with the same name are always added together.
    private Vector<SWComponentGroup>   swComponentGroups = new Vector<SWComponentGroup>(); 
    private String strPath = null;  
    
    /**
     * Set by getSWDLFilesetVersions. replaceInSWDepotConfigurationFile throws while it is still
     * null.
     */
    private FTPServerLoginDir lastAccessedDeviceFTPServerDir = null; //used to find out if a RemoveFile with a version of a fileset already exists for the selected device
    /**
     * Set by getSLKFilesetVersions. While it is null, addInfoToSWDLComponent logs an error and
     * attaches an empty SLK fileset.
     */
    private FTPServerLoginDir lastAccessedSLKFTPServerDir = null; //used to find out if a RemoveFile with a version of SLK fileset already exists for the selected device
    
    private FTPUserListSecuritySource ftpsource;
    
    /**
     * Constructs the local SWDepot by getting the name from the context
     */
    public SWDepot()
    {
        // A failure in init is only logged, so this constructor can return a depot with no FTP
        // source and no IP.
        try {
            init(ApplParams.instance().getSwdlManagerIpAddress().getHostName()) ;
        }
        catch (Exception ex) {
            SWDLLog.logError("Error in SWDepot(). \n" + ex.getMessage());
        }
    }

    /**
     * Creates an SWDepot with the given name.
     *
     * @param name name to use
     */
    private void init(String name) throws Exception
    {
    	// name is assigned before the FTP source is built, so it stays set even when init throws.
    	this.name = name;
        clearParserError();
        
        try
        {
            ftpsource = new FTPUserListSecuritySource(
			    		(ApplParams.instance().getFtpDirInfoFile()));
        }
        catch (Exception ex)
        {
        	String strMsg = Util.addNewLine("Fatal Error: \nDetails: " + ex.getMessage());
        	SWDLLog.logError(strMsg);
            throw new Exception(strMsg);
        }

        ip = ApplParams.instance().getSwdlManagerIpAddress();
    }
    
    /**
     * Creates an SWDepot with the given name.
     *
     * @param name name to use
     */
    public SWDepot(String name) throws Exception
    {
    	if(isDebugOn)
    		SWDLLog.log("SWDepot, creating with name : "+name);
    	init(name);
        // readDepot catches its own exceptions and reports only through its return value and
        // isValid.
        this.readDepot();
        // readDepot assigns the config path before checking that the file exists. It stays null
        // only when the path itself could not be determined.
        if(this.strDepotConfigFileAbsPath == null)
        {
    		String strMsg = "Cannot find the Software Depot Configuration File.";
        	SWDLLog.logError(strMsg);        	
    		throw new Exception(strMsg);   
        }
    }

    
    /**
     * Creates an SWDepot with the given name.
     *
     * @param name name to use
     */
    public SWDepot(String name, File fileDepot) throws Exception
    {
    	String strMsg;
    	if (fileDepot == null) 
    	{
            strMsg = "Error: Please enter a valid filename to create a Software Depot.";
        	SWDLLog.logError(strMsg);
            throw new Exception(strMsg);
    	}
    	
    	if(isDebugOn)
    		SWDLLog.log("SWDepot, creating with name : "+name+" and file: "+fileDepot.getAbsolutePath());    	
    	
    	strDepotConfigFileAbsPath = fileDepot.getAbsolutePath(); 
    	
    	// The REMOTE name skips init, so a remote depot has no FTP user source and no IP. printFmt
    	// shows "Host invalid IP" for it.
    	if ( (name != null) && name.equals(REMOTE) )
    	{
    		if(isDebugOn)
    			SWDLLog.log("SWDepot, creating a REMOTE depot");    			
    		
            strRemoteDepotFlag = true;
            clearParserError();	
    	}
    	else
    	{
    		this.init(name);
    	}

    	// Check file exists
    	if (! fileDepot.exists())
    	{
    		strMsg = Util.addNewLine("The "+fileDepot.getName()+" file needed for" +
        			" the Software Depot information \ncould" +
        			" not be found on the local machine.", 
        			"Expected to be found at the following path : "+
        			fileDepot) ;
    		SWDLLog.logError(strMsg);  
    	
    		setInvalid(strMsg);    		
    		throw new Exception(strMsg);
    	}

    	// check the file type (just name for now)
    	String strFileName = fileDepot.getName();
    	
    	// The file name decides the format. The depot configuration file is parsed as a whole
    	// depot; the other accepted names are read as a single fileset.
    	if(strFileName.equalsIgnoreCase(ApplParams.instance().getSWConfigFileName()))
    	{
    		// For a depot file, the depot root is the file's own directory.
    		strPath = fileDepot.getParent();
    		SWDepotParser spr = new SWDepotParser(this, strDepotConfigFileAbsPath) ;
  		
    		try
    		{
    			spr.parse() ;
    		}
    		catch(Exception ex)
    		{
    			throw ex;
    		}
    		
    		// Remote components are refreshed from their filesets only after the whole file is
    		// parsed.
    		if(strRemoteDepotFlag)
    			updateSWComponents();
    	}
    	else if( strFileName.equalsIgnoreCase(ApplParams.instance().getSLKConfigFileName()) || 
    			 strFileName.equalsIgnoreCase(ApplParams.instance().getSWDLConfigFileName()) ||
    			 strFileName.equalsIgnoreCase(ApplParams.instance().getSWDLConfigFileNameV1()) ||
    			 strFileName.equalsIgnoreCase(ApplParams.instance().getSWDLConfigFileNameV3()))
    	{

    		try
    		{
    			FTPServerLoginDir.validateFileStructure(strDepotConfigFileAbsPath);
    		}
    		catch(Exception ex)
    		{
    			throw ex;
    		}    		    		

    		
    		// A fileset configuration file sits one directory below the depot root, so the root is
    		// its grandparent. For example, root/set1/file gives root.
    		strPath = fileDepot.getParentFile().getParent();
    		
    		SWComponent objSWComponent;

    		try
    		{
    			objSWComponent = new SWComponent(this, strDepotConfigFileAbsPath);
    		}
    		catch(Exception ex)
    		{
                strMsg = Util.addNewLine("Error during parsing " + 
                		                  strDepotConfigFileAbsPath, 
                                          "Details: " + ex.getMessage());
                SWDLLog.logError(strMsg);                
                throw new Exception(strMsg);
    		}    		    	
    		
    		// The component label is set to its version string.
    		objSWComponent.setNmaVerComponentName(objSWComponent.getNmaVersionString());
    		objSWComponent.setSWDLDepotPath(""); //By default this path is the SWDL Manager Depot
    		addToStorage(objSWComponent);
    		
    	}     	
    	else
    	{
    		strMsg = Util.addNewLine("Invalid file name: "+strFileName);    			
    		SWDLLog.logError(strMsg);
    		throw new Exception(strMsg);
    	}  	
    }    

    /**
     * Read the entire the SR Repository from the SWDL's context.
     *
     * @return true if it could be read and updated.
     */
    public boolean readDepot()
    {
        boolean bRet = false;
        String depotPathString;
        String strMsg;
		String strSWDepotFileName = ApplParams.instance().getSWConfigFileName();        

        // The groups are emptied and validity reset before the path is resolved, so a failed read
        // leaves an empty, invalid depot.
        this.clearContents();
        clearParserError();
        
        try
        {
            // Get the Depot
            if(!this.localDepot)
            {    
                //Load the context
                depotPathString = ApplParams.instance().getLogPath() + strSWDepotFileName;
                
                String ftpPath = ApplParams.instance().getSWDepotTFTPPath() + strSWDepotFileName;
                // Any non-local depot fails here. The exception is caught below and only logged.
                throw new Exception( "Remote depots are not yet supported" +
                                     SWDLLog.LINESEP + " please exclude this depot : " + name +
                                     SWDLLog.LINESEP + " from the SWDepots parameter in the applparams.cfg file." );
            }
            else    //local
            {
                String depotName = Util.cleanPath(ApplParams.instance().getSWDepotPath());
                
                // An empty configured depot path means the depot is searched for on read-only
                // drives instead.
                if(depotName.compareTo("") == 0)
                {
                	// When no read-only depot is found this is null, and the File constructor
                	// below throws. That ends in the generic catch with the depot invalid.
                	String swdlDepotPath = getROMDepotPath(strSWDepotFileName);
                	
            		depotPathString = swdlDepotPath;
            		                                              
                } 
                else
                {
                	strPath = new File(depotName).getPath();
            		depotPathString = depotName + File.separatorChar + strSWDepotFileName;
                } 
            } 
            
            // Assigned before the existence check, so it names the expected file even when that
            // file is missing.
            strDepotConfigFileAbsPath = depotPathString;

            File depotFile = new File( depotPathString );
            
            if (!depotFile.exists())
            {
            	strMsg = Util.addNewLine("The "+strSWDepotFileName+" file needed for the Software Depot information \ncould not be found on the local machine.",
            							 "Expected to be found at the following path : "+
            							 depotPathString) ;
            	setInvalid(strMsg);
            	SWDLLog.logError(strMsg);            	
                throw new Exception( strMsg );
            }            

            //read the file in
            if (isDebugOn)
                SWDLLog.log("SWDepot, creating depot with file " + this.strDepotConfigFileAbsPath);
            
            SWDepotParser spr = new SWDepotParser(this, depotPathString) ;
            // valid is set before parsing so the parser can clear it through setInvalid. bRet then
            // reports the parser's verdict, not merely that parse returned.
            valid = true;
            spr.parse();
            if (!this.localDepot)
            {
                depotFile = new File(depotPathString) ;
                depotFile.delete() ;
            } //end if
            bRet = valid;
        } //end try
        catch (ParserException pe)
        {
        	valid = false ;
        	// Parser errors are reported as discriminator events; other failures only go to the
        	// log. Both leave the depot invalid and return false.
        	DiscriminatorCtrl.instance().addEventErr(pe, 64);        
        } 
        catch (Exception e)
        {
        	valid = false ;
            SWDLLog.logError( "Got exception in readDepot: " + SWDLLog.LINESEP +
            					e.getMessage());
        }
        
        return bRet;
    }    

	/** 
     * Get the ROM Path by checking all the drives installed on the system.
     * @return the path found on a read-only drive, or null if none was found
     */
    public String getROMDepotPath(String strSWDepotFileName) 
    {
		String strDepotConfigFileNameTemplate = ApplParams.instance().getSWDepotROMPath();
		String depotPathString = null;
		
		//The drives to start from and end at in a mixed drive lettering system
		String strDriveLetterStart = ApplParams.instance().getDriveScanStart();
		String strDriveLetterEnd = ApplParams.instance().getDriveScanEnd();
		
		File fileDepotPath = new File(strDepotConfigFileNameTemplate);
		// A configured path that is an absolute, existing directory that cannot be written to is
		// the depot directory, and the configuration file name is joined to it.
		if(fileDepotPath.isAbsolute() && fileDepotPath.isDirectory() && !fileDepotPath.canWrite()) {
			strPath = fileDepotPath.getPath();
			depotPathString = new File(fileDepotPath, strSWDepotFileName).getPath(); //configure the path name from the applparams file
			
			return depotPathString;
		}
		
		// Otherwise every file-system root is scanned for the configuration file.
		File[] roots = File.listRoots();
		
		for(int i = 0; i < roots.length; i++) {
			
			// Roots are compared by their first character against the configured start and end,
			// both inclusive and case-sensitive. With start "C" and end "F", "D:\" is scanned and
			// "G:\" is not.
			if((roots[i].getPath().substring(0,1).compareTo(strDriveLetterStart)>=0) && 
			   (roots[i].getPath().substring(0,1).compareTo(strDriveLetterEnd)<=0)	)
			{
	        	// The template is joined to the file name without a separator, so it must end with
	        	// one itself.
	        	File fileSWDepotFilePath = new File(roots[i], 
	        										strDepotConfigFileNameTemplate +
	        										strSWDepotFileName);
	            // The first root holding the file read-only wins. It also sets strPath to the
	            // depot directory on that root.
	            if (fileSWDepotFilePath.exists() && !fileSWDepotFilePath.canWrite()) 
	            {
	            	//this is the ROM
	            	strPath = new File(roots[i], strDepotConfigFileNameTemplate).getPath();
	            	depotPathString = fileSWDepotFilePath.getPath(); 

	            	return depotPathString;
	            }
			}
        }//end for
            	
        return null; //could not locate the file from any available drives!
    }    
    

    /**
     * check if depot has a fileset that is associated to the passed brc version
     * @param strBrcVersion - the brc version whose fileset must be found
     * @return true if a fileset for this brc is found, false otherwise.
     */        
    public boolean hasBrcComponent(String strBrcVersion)
    {
    	Vector<SWComponent> vecComponents = getSWComponents(0, true);

    	for(SWComponent component : vecComponents) {
			// Matches this exact OID string, not through OIDStorage.compareOIDs as
			// getSWComponent(oid, version) does. Only valid components at mask 0 are considered.
			if ( ( component.getNmaVerTableOID().equals(".1.3.6.1.4.1.161.3.6.7.2.5") ) &&
					( component.getNmaVersionString().equals(strBrcVersion) ) ) { return true; }
    	}
    	return false;

    }
    
    /**
     * check if depot has a fileset that has the passed argument as a version
     * @param strVersion - the version that must be found
     * @return true if a fileset with this version is found, false otherwise.
     */        
    public boolean hasComponent(String strVersion)
    {
    	boolean bHasComponent = false;
    	Vector<SWComponent> vecComponents = getSWComponents(0, true);
    	
    	for(SWComponent component : vecComponents) {
        	if ( component.getNmaVersionString().equals(strVersion) ) {
        		bHasComponent = true;
        		break;
        	}
    	}
    	
    	return bHasComponent;    	
    }
    

    /**
     * Return the depot path pointing to the depot.cfg file. To be used to locate the
     * filesets. 
     */
    public String getSWDepotPath()
    {
        return strPath;
    } //end getSWDepotPath
    
    public void clearContents()
    {
		// Only the components and the validity are cleared. The paths and the parser error text
		// are kept.
		this.swComponentGroups.removeAllElements();
        this.valid = false;
    } //end clearContents

    public Vector<SWComponent> getSWComponents(String strNmaTableOID)
    {
    	// Uses mask 3, the same level as getSWComponents().
    	return getSWComponents(strNmaTableOID, 3);
    }
    
	public Vector<SWComponent> getSWComponents(String strNmaTableOID, 
											   int mask)
	{
		if (strNmaTableOID == null)
		{
			SWDLLog.logError("getSWComponents(oid) contains a null argument.");
			return new Vector<SWComponent>();
		}
		// Fileset errors are reset on every call, so getFilesetErrors reflects only the most
		// recent lookup.
		clearFilesetErrors();
		for (Enumeration<SWComponentGroup> enumeration = swComponentGroups.elements(); 
			 enumeration.hasMoreElements();)
		{
			SWComponentGroup swcg = enumeration.nextElement();
			// Because addToStorage keeps one group per OID, the first matching group is the only
			// one.
			if (swcg.matches(strNmaTableOID)) {
				Vector<SWComponent> comp = swcg.getSWComponents(mask);
				if (swcg.getErrorMessage() != null)
					setFilesetErrors(swcg.getErrorMessage());
				return comp;			
			}
		}
		
		// Returns null when no group has this OID, whereas a null OID gives an empty vector above.
		// Callers must check for null.
		return null;
	}
	
    /**
     * Get the SWComponents in the depot.
     *
     * @return result a list of the SWComponents inside the depot.
     */
    public Vector<SWComponent> getSWComponents()
    {
    	return getSWComponents(3, true);
    }

    
	/**
	 * Get the SWDLComponents in the depot.
	 * 
	 * @return result a list of the SWComponents inside the depot, only the
	 *         valid ones if bValidFilesetsOnly is set
	 */
    public Vector<SWComponent> getSWComponents(int mask, boolean bValidFilesetsOnly)
    {
    	if (isDebugOn)
    		SWDLLog.log("In method  - getSWComponents() with validatio Level " +mask);
		clearFilesetErrors();
		Vector<SWComponent> result = new Vector<SWComponent>();
		StringBuilder strBErrorMsg = new StringBuilder();
		
		for(SWComponentGroup swcg: swComponentGroups	)
   		{	
			if (isDebugOn)
				SWDLLog.log("SWDepot getSWComponents: Calling getSWComponents on the group") ;
			// With bValidFilesetsOnly, the "Invalid Oid" group and any "Invalid Version" component
			// are left out. Without it, every component is returned.
			if(bValidFilesetsOnly && swcg.matches("Invalid Oid")) //skip invalid components when asked for only
				continue;
			
			Vector<SWComponent> tmpVecSWComponents = swcg.getSWComponents(mask);
			for (Enumeration<SWComponent> enumeration2 = tmpVecSWComponents.elements(); enumeration2.hasMoreElements();)
			{
				SWComponent component = enumeration2.nextElement();
				String strVersion = component.getNmaVersionString();
				if(bValidFilesetsOnly && strVersion.equals("Invalid Version"))  //skip invalid components when asked for only
					continue;
				result.addElement(component);					
			}
			if (swcg.getErrorMessage() != null)
				strBErrorMsg.append (swcg.getErrorMessage());
		}
		
		if(strBErrorMsg.length() != 0)
			setFilesetErrors(strBErrorMsg.toString());

		if (isDebugOn)
			SWDLLog.log("SWDepot getSWComponents: Ending method getSWComponents") ;
		return result;
	}

    /**
     * Get the first SWComponent with the given oid and version is in the depot.
     * @param oid nmaVerTableOID
     * @param version Nma version string
     * @return result SWComponent.
     * */
	public SWComponent getSWComponent(String oid, String version)
	{
		if (oid == null || version == null) 
		{			
			SWDLLog.logError("Error: getSWComponent(oid, version) contains a null argument.");
			return null;
		}
		for(SWComponentGroup swcg: swComponentGroups	)
		{
			Vector<SWComponent> comps = swcg.getSWComponents() ;
			for(SWComponent component : comps)
	   		{	
				// OIDs are compared through OIDStorage.compareOIDs and versions through
				// versionMatches. Components come from each group's default lookup, not the
				// valid-only one.
				if(OIDStorage.compareOIDs(oid , component.getNmaVerTableOID()))
				{
					if(component.versionMatches(version))
						return component;
						
				} // end if
			}//end for each
		}//end iterator for groups
		
		return null;
	} //end getSWComponent()

	/**
	 * Get the first SWComponent with the given version and table oid or null otherwise 
	 */
    public SWComponent getSWComponent(String strVersion, DeviceType dt)
    {
		SWComponent sc = null ;
		if (dt != null && strVersion != null)
		{
			// Only the group for the device type's OID is searched. A missing group or a null
			// argument gives null.
			Vector<SWComponent> compList = getSWComponents(dt.getOid());
			if(compList!=null)
			{
				
				for (Enumeration<SWComponent> enumeration = compList.elements(); enumeration.hasMoreElements();)
				{
					SWComponent component = enumeration.nextElement();
					// Exact string equality here, unlike versionMatches in getSWComponent(oid,
					// version).
					if (component.getNmaVersionString().equals(strVersion))
					{
						sc = component ;
						break ; //get the first one
					} //end if
				} //end for
			} //end if
		} //end if
		return (sc);
    } //end getSWComponent()

    /**
     * Add an SWComponent to the depot, updating all necessary pointers.
     *
     * @param component SWComponent to add.
     */
    public void addElement(SWComponent component)
    {
    	if(isDebugOn)
    		SWDLLog.log("SWDepot addElement: Add element called. Adding element");
    	
    	if (component == null)
    	{
    		SWDLLog.logError("Error: SWDepot: Adding null component");
    		return;
    	}
    	// The component is bound to this depot and its path validated before it is stored.
    	component.setSWDepot(this);
        component.validatePath();
        addToStorage(component);
 		
        if(isDebugOn)
        	SWDLLog.log("SWDepot addElement: Element added");        
    }
    
    /**
     * Check if the flag localDepot is true.
     */
    public boolean isLocalDepot()
    {
    	return localDepot;
    }
    
    /**
     * Report validity of the depot.
     */
    public boolean isValid()
    {
    	return valid;
    }

    /** 
     * Sets the validity of the swdepot to false.
     */
    public void setInValid()
    {
    	valid = false ;
    }

	/**
	 * Marks the depot invalid, then appends the message on its own line unless the accumulated
	 * text already contains it. For example, "A\nB" plus "B" stays "A\nB". A message that occurs
	 * inside an earlier one is dropped as well.
	 */
	public void setInvalid(String strParserError) 
	{
		setInValid();
		if(strParserError == null)
			return;
		
		if(this.strParserError == null)
			this.strParserError = strParserError;
		else if(!this.strParserError.contains(strParserError))
			this.strParserError += "\n" + strParserError;		
	}

	/**
	 * Clear the parser Error
	 */
	private void clearParserError() {
		strParserError = null;		
	}
	
	/**
	 * Get the parser error
	 */
	public String getParserError() 
	{
		return (strParserError);
	}
	
	/**
	 * Return a String representation of the error messages.
	 */
	public String getFilesetErrors() {
		return strFilesetErrors;
	}

	/**
	 * Set a String representation of the error message.
	 */
	public void setFilesetErrors(String strFilesetErrors) {
		// Same merge rule as setInvalid; a null message is ignored.
		if(strFilesetErrors == null)
			return;
		
		if(this.strFilesetErrors == null)
			this.strFilesetErrors = strFilesetErrors;
		else if(!this.strFilesetErrors.contains(strFilesetErrors))
			this.strFilesetErrors += "\n" + strFilesetErrors;				

	}
	
	/**
	 * Clear the Fileset Errors
	 */
	public void clearFilesetErrors() {
		this.strFilesetErrors = null;		
	}
	
    /**
     * Returns a formatted string toString . Each line is prefixed with the given
     * argument.
     **/
    public String printFmt(String starter, int mask)
    {
        String term = SWDLLog.LINESEP;

        StringBuilder sb = new StringBuilder();

        if (isDebugOn)
        	SWDLLog.log("SWDepot PrintFmt: Starting to print") ;
        // Each mask bit adds its own section. For the component sections, MASK_COMP_ALL takes
        // precedence over MASK_COMP_MANDATORY, which takes precedence over MASK_COMP_ONELINE.
        if ((mask & MASK_NAME) != 0)
        {
            sb.append(starter);
            sb.append("Depot name: \t");
            sb.append(name);
            sb.append("\tIP:\t");
            try
            {
                // ip stays null when init was skipped or failed; the catch turns that into fixed
                // text.
                sb.append(ip.getHostAddress());
            }
            catch(Exception e)
            {
                sb.append("Host invalid IP");
            }            
            sb.append(term) ;
        }
        
		if ((mask & MASK_DETAIL) != 0)
		{
			sb.append(starter + "  ") ;
			sb.append("Valid:\t" + valid) ;
			sb.append("\tIsLocal:\t" + localDepot) ;
			sb.append(term);
		}
		
        if ((mask & (MASK_COMP_ONELINE | MASK_COMP_MANDATORY | MASK_COMP_ALL)) != 0)
        {
        	if(isDebugOn)
        		SWDLLog.log("SWDepot PrintFmt: Getting swcomponents") ;
            // All components are listed here, including invalid ones.
            Vector<SWComponent> comps = getSWComponents(0, false);
            if(comps.size()==0){
            	sb.append(starter + "    ");
            	sb.append("No Components in this depot");
            }
            else
            {
            	if(isDebugOn)
            		SWDLLog.log("SWDepot PrintFmt: This depot contains elements") ;
            	for (Enumeration<SWComponent> enumeration = comps.elements(); enumeration.hasMoreElements();) 
            	{
            		int printMask ;
            		// Each branch must call nextElement exactly once, or the loop skips or repeats
            		// components.
            		if((mask & MASK_COMP_ALL) != 0)
            		{
            			sb.append(starter + "   ------------------------------------------------------------" + SWDLLog.LINESEP);                
            			printMask = 4095 ;
            			sb.append(enumeration.nextElement().printFmt(starter + "   ",printMask)) ;
            		}            		
            		else if((mask & MASK_COMP_MANDATORY) != 0)
            		{
            			sb.append(starter + "   ------------------------------------------------------------" + SWDLLog.LINESEP);                
            			printMask = 31;
            			sb.append(enumeration.nextElement().printFmt(starter + "   ",printMask)) ;
            		}
            		else
            		{
            			printMask = 4096;
            			sb.append(enumeration.nextElement().printFmt(starter + "   ",printMask)) ;
            		}
            	} //end for
            }
        }
        return sb.toString();
    }

	public String getDepotInfoFilePath() {
		return depotInfoFilePath;
	}

	/**
	 * Searches the local FTP Server for all available FileSet Versions that
	 * exist at that point in time, for the given displayName, and gets the
	 * DeviceType to get the corresponding userName and
	 * 
	 * @param displayName
	 *            of the ME Device
	 * @return Vector<String> of a list of all available FileSet Versions,
	 *         empty if the display name is null or unknown
	 * @exception on
	 *            error
	 */
	public Vector<String> getSWDLFilesetVersions(String displayName) throws Exception {

		// A null display name or an unknown device type gives an empty vector, not null.
		Vector<String> vecVersions = new Vector<String>();
		
		if (displayName == null)
			return vecVersions;

        SwdlLogger.debug(getClass().getSimpleName(), "before getInstanceByDisplayName for " + displayName );

		DeviceType dtDeviceTypeLabel = DeviceType.getInstanceByDisplayName(displayName);

        SwdlLogger.debug(getClass().getSimpleName(), "after getInstanceByDisplayName for " + displayName );
		if(isDebugOn)
		{
			SWDLLog.log("SWDepot: getSWDLFilesetsVersions: Searching for versions for display name " + displayName);
		}
		
		try
		{
			if (dtDeviceTypeLabel != null)
			{
				// The directory is remembered so replaceInSWDepotConfigurationFile can later fetch
				// the selected version from it.
				FTPServerLoginDir ftpServerDir = new FTPServerLoginDir(this, dtDeviceTypeLabel.getFtpLogin());
				vecVersions = ftpServerDir.getUniqueFilesetVersions();
				lastAccessedDeviceFTPServerDir = ftpServerDir;
			}
		} //end try
		catch (Exception ex)
		{
			throw ex;
		} //end catch		
		
		return vecVersions;
	}

	/**
	 * Searches the local FTP Server for all available FileSet SLK Versions that
	 * exist at that point in time
	 * 
	 * @return Vector<String> of a list of all available SLK FileSet Versions or
	 *         null if non found
	 * @exception on
	 *            error
	 */
	public Vector<String> getSLKFilesetVersions() throws Exception {
		try
		{
			FTPServerLoginDir ftpServerDir = new FTPServerLoginDir(this, FTPServerLoginDir.SLK);
			Vector<String> vec = ftpServerDir.getUniqueFilesetVersions();
			// Set only after a successful listing; addInfoToSWDLComponent reads it.
			lastAccessedSLKFTPServerDir = ftpServerDir;
			return vec;
		} //end try
		catch (Exception ex)
		{
			throw ex;
		} //end catch		
	}

	public boolean doesLabelExist(String strLabel)
	{
		// Mask 0 with the valid-only lookup, so a label held only by an invalid component does not
		// count as existing.
		SWComponent objSWComponent = getSWComponent(strLabel, 0, true);
		return (objSWComponent != null);
	}
	
	/**
	 * Replace an already existing 'replacedSWComponent' or insert a new 'userSelectedComp'
	 * in the SWConfiguration file and create a corresponding backup file   
	 * @param userSelectedComp
	 * @param replacedComp
	 * @throws Exception
	 */
	public void replaceInSWDepotConfigurationFile(SWComponent replacedComp, 
    											  SWComponent userSelectedComp) 
															throws Exception
    {
		replaceInSWDepotConfigurationFile(replacedComp, userSelectedComp, true);
	}

	/**
	 * Replace an already existing 'replacedSWComponent' or insert a new 'userSelectedComp'
	 * in the SWConfiguration file and create a corresponding backup file   
	 * @param userSelectedComp
	 * @param replacedComp
	 * @param bOverWrite
	 * @throws Exception
	 */
	public void replaceInSWDepotConfigurationFile(SWComponent replacedComp, 
					    						  SWComponent userSelectedComp,
					    						  boolean bOverWrite) 
																throws Exception
	{
		String strMsg;
		SWComponent sCopySelectedComp = null;
		boolean bRemoved = false, bInserted = false;
		
		//check if this group exists
		if(replacedComp == null && userSelectedComp == null)
		{
	       	throw new Exception("Operation failed. Corrupted fileset.");
		}
		
		//remove the replaced component first, then add the user selected one
		if(replacedComp != null)
		{
			try
			{
				removeElement(replacedComp);                                      
				bRemoved = true ;				
			} //end try
			catch (Exception ex)
			{
				SWDLLog.logError(
					Util.addNewLine("SWDepot: replace in swdepot config file." +
							        "\nCannot find component that has to be removed. " +
							        "Label: " + replacedComp.getNmaVerComponentName(),
							        "Details: " + ex.getMessage())
								);
			}
		}
		
		
		if(userSelectedComp != null)
		{
			String strVersion = userSelectedComp.getNmaVersionString();
			
			// getSWDLFilesetVersions must have run for the device beforehand. Otherwise this field
			// is null and the operation throws.
			FTPServerLoginDir ftpServerDir = lastAccessedDeviceFTPServerDir;
			
			
			if(ftpServerDir == null)
			{
				strMsg = "Cannot proceed with operation.\n" +
						 "Please check " +  
						 ApplParams.instance().getFtpDirInfoFile() + 
						 " file.";
				SWDLLog.logError("SWDepot: transferSWComponent: lastAccessedDeviceFTPServerDir  is null.");
				throw new Exception(strMsg);
			}
					
			// The stored component is rebuilt from the FTP directory's copy of this version, not
			// taken from userSelectedComp. Only the label and the SLK data are copied over from
			// the selection.
			sCopySelectedComp = ftpServerDir.getSWComponent(strVersion);

			// A version missing from the FTP directory is logged, the replaced component is put
			// back and the operation fails.
			if(sCopySelectedComp == null)
			{
				SWDLLog.logError("SWDepot: error in replaceInSWDepotConfig. " +
						"\nuserSelectedComp == null. Trying to add non-existing component " + strVersion);
				if (bRemoved) { addToStorage(replacedComp); }
				throw new Exception("Selected fileset version " + strVersion + " does not exist.");
			}
			else
			{
				try
				{
					//1. update properties
					sCopySelectedComp = addInfoToSWDLComponent(sCopySelectedComp, userSelectedComp);
					sCopySelectedComp.validate();
				}
				catch (Exception ex)
				{
					strMsg = Util.addNewLine(
									"Cannot edit component.", 
									"Details: " + ex.getMessage());
					SWDLLog.logError(strMsg);
					// The replaced component is put back so the depot is unchanged when the edit
					// fails.
					if (bRemoved) { addToStorage(replacedComp); }
					throw new Exception(strMsg);
				}
			}
		}
		
		
		SWComponent objDuplicateComp = null;
		
		if(sCopySelectedComp != null)
		{

			String strLabel = sCopySelectedComp.getNmaVerComponentName();
			
			//handling duplication of comp name labels
			if(doesLabelExist(strLabel))
			{
				if (bOverWrite)
				{
					objDuplicateComp = getSWComponent(strLabel, 0, true);
										
					//now replace the duplicate comp with the fileset being imported with the same label
					removeFromStorage(objDuplicateComp);				
				}
				else
				{
					strMsg = Util.addNewLine( "The label " +
												strLabel +
												" has already been used for" + 
												"\n" +
												"another fileset component " +
												"in the Software Depot " +
												"configuration file.");
					SWDLLog.logError(strMsg);		  
					if (bRemoved) { addToStorage(replacedComp); }
					throw new SWRepositoryException(strMsg, 5);
				}
			} //end if(doesLabelExist(strLabel)

			
			addToStorage(sCopySelectedComp);
			bInserted = true;
		}
		
        //write the configuration file
		try
		{
			// The in-memory depot is changed before the file is written. On failure the catch
			// undoes the insert and brings back the displaced duplicate and the replaced
			// component.
			writeSWDepotConfigurationFile();
		}
		catch (Exception ex)
		{
			if (bInserted)
			{
				removeElement(sCopySelectedComp);
				if (objDuplicateComp != null)
				{
					addToStorage(objDuplicateComp);
				}
			}
			if (bRemoved)    //restore the 'replaced' component
			{
				addToStorage(replacedComp);
			}
			strMsg = Util.addNewLine(ex.getMessage());
			SWDLLog.logError(strMsg);

			throw new Exception(strMsg);
			
		} //end catch
	}//end replaceInSWDepotConfigurationFile()
	
   
	/**
	 * 
	 * @param sourceDepot  -- contains the filesets that have to be imported from
	 * @param userSelectedComp -- contains the filesets that user wants to import
	 * @throws Exception
	 */
	public void transferSWComponent(SWDepot sourceDepot,
									SWComponent userSelectedComp, 
									boolean bOverwrite) throws Exception
	{
		if(sourceDepot == null || userSelectedComp == null)
		{
			SWDLLog.logError("SWDepot: transferswcomponent: Both parameters are null");
			throw new Exception("Transfer failed.");
		}
		// isEmpty counts only valid components, so a depot holding only invalid ones is rejected
		// here.
		if (sourceDepot.isEmpty())
		{
			SWDLLog.logError("SWDepot: transferswcomponent: Remote depot is empty");
			throw new Exception("Transfer failed. " +
								"\n" + 
								"Please import a valid fileset configuration file.");
		}
		
		DeviceType dt = null;
		FTPServerLoginDir ftpServerDir;
		
		//1. gets the local and remote depots to erform the transfer
		try
		{
			// SLK filesets go to the SLK FTP directory. Other types need a device type to find
			// their FTP login.
			if(userSelectedComp.isSlkType()) //check type of object which is to be transferred
			{
				ftpServerDir = new FTPServerLoginDir(this, FTPServerLoginDir.SLK);
			} //end if
			else
			{
				dt = userSelectedComp.getDeviceType();
				
				if(dt != null) //valid device type for import
				{
					ftpServerDir = new FTPServerLoginDir(this, dt.getFtpLogin());
				}
				else //invalid device type non SLK object	
				{
					SWDLLog.logError("Error: SWDepot - transferSWComponent: The oid " + 
									  userSelectedComp.getNmaVerTableOID() +
							          "is not supported."); 
					throw new Exception("This Application type is not supported.");
				}
			} //end else
		} //end try
		catch (Exception ex)
		{
			String strMsg = Util.addNewLine("Transfer failed", "Details: " + ex.getMessage());
			SWDLLog.logError(strMsg);
			throw new Exception(strMsg);
		}//end catch
		
		
		//2. Gets the component to perform the transfer with
		SWComponent compToTransfer;
		String strVersion = userSelectedComp.getNmaVersionString() ;
		
		// SLK components are looked up in the source depot by label, using the version string as
		// the label. No label or SLK information is copied into them.
		if(userSelectedComp.isSlkType())
			compToTransfer = sourceDepot.getSWComponent(strVersion);
		else
		{
			compToTransfer = sourceDepot.getSWComponent(strVersion, dt);		
			if (compToTransfer == null)
			{
				String strMsg = Util.addNewLine( 
						            "Selected Application type and Version do not exist in the import source",
					                "Transfer failed.");
				SWDLLog.logError(strMsg);
				throw new Exception(strMsg);
			}
			
			// The label and the SLK association come from the user's selection.
			compToTransfer = addInfoToSWDLComponent(compToTransfer, 
					                                userSelectedComp);
			if(isDebugOn) {
			    SWDLLog.log("SWDepot: transferSWComponent: Info updated. Proceeding to transfer");
			}
		}

		try {
			compToTransfer.validate();
		}
		catch (Exception ex) {
			String strMsg = Util.addNewLine(
								"Fileset is invalid",
								"Details: " + ex.getMessage());
			SWDLLog.logError(strMsg);
			throw new Exception(strMsg);
		}
		
		//3. Performs the transfer
		boolean bVersionExist = false;
				
		//check if this group exists
		SWComponent compWithSameVersion;
		
		//verify if the comp exists
		compWithSameVersion = ftpServerDir.getSWComponent(strVersion);
		
        if (compWithSameVersion != null)
		{
			bVersionExist = true;
		}
		
		if (bVersionExist && !bOverwrite)
		{
			String strErrMessage = Util.addNewLine("Fileset Version " + 
					strVersion + " already exists " + 
					"\nin the local Software Depot at " + 
					compWithSameVersion.getLocalAbsolutePath()); 
			
			if (isDebugOn)
			{
				SWDLLog.log("SWDepot, Import - Software version " + 
						strErrMessage +
						" Overwrite is not permitted"); 
			}		
			
			throw new SWRepositoryException(strErrMessage, 3);
		}
		else
		{	    
		
			try
			{
				//verify checksums
				if (compToTransfer.verifyChecksums(compToTransfer.getAbsoluteConfigFilePath()) == false)
				{				
					throw new SWRepositoryException(null, 6);
				}

				if (bOverwrite && bVersionExist)
				{
					if(isDebugOn)
					{
						SWDLLog.log("SWDepot, Import - Software version " + 
								strVersion + " already exists in the local depot. Overwriting existing version.");
					}
					
					compToTransfer = ftpServerDir.overwrite(compWithSameVersion, compToTransfer);
				}
				else if (!bVersionExist)
				{
					if(isDebugOn)
					{
						SWDLLog.log("SWDepot, Import - Software version " + 
								strVersion + " is not present in the depot. Transferring files.");
					}
					
					compToTransfer = ftpServerDir.transfer(compToTransfer);
				}
			
			} 
			catch (Exception ex)
			{
				if (ex instanceof SWRepositoryException)
				{
					if (((SWRepositoryException) ex).getErrorCause() == 6)
					{
						throw ex;
					}
				}
				
				String strMessage = Util.addNewLine("Error: \nDetails: " + ex.getMessage());
				if(!compToTransfer.isSlkType())
					strMessage = Util.addNewLine(strMessage, 
											" The fileset component " +
											"will not be added to the Software Depot configuration file.");
					
				SWDLLog.logError(strMessage);
				throw new Exception(strMessage);
			} //end catch	
			
			// SLK filesets are only copied to the FTP server. Only the other types are recorded in
			// the depot configuration file.
			if(!compToTransfer.isSlkType())    //if not type SLK add this fileset also to the local depot config file.
			{
				addToStorage(compToTransfer);
				
				try { writeSWDepotConfigurationFile(); } catch (Exception ex)
				{ 
					// If the file cannot be written, the component is taken out of memory again,
					// but the copied files stay on the server.
					removeElement(compToTransfer);
					String strMsg = Util.addNewLine(
										"The filesets were successfully tranferred, " +
										"\nbut there was an error in autogenerating the " +
										"configuration file " +
										strDepotConfigFileAbsPath, 
										"Details: " + ex.getMessage() );
					SWDLLog.logError(strMsg);
					throw new Exception(strMsg);
				}				
				
			} //end if
   
		}
	}
    
	/** 
	 * Auxiliary method to facilitate conection of local SLK type with selected remote
	 * UserSelectedComp - local slk fileset
	 * CompToTransfer -  remote component to be imported
	 */
	private SWComponent addInfoToSWDLComponent(SWComponent compToTransfer, //source
											   SWComponent userSelectedComp)    //selected comp
	                                                                    throws Exception
	{
		compToTransfer.setNmaVerComponentName(userSelectedComp.getNmaVerComponentName());

		// Without an SLK association or an SLK version, an empty SLK fileset is attached.
		if(!userSelectedComp.isSLKAssociated())  //user selects an empty slk fileset
		{		
			compToTransfer.associateEmptySLKFileset();
		} //end if
		else
		{
			String strSLKVersion = userSelectedComp.getSLKVersionString();
			
			if (strSLKVersion == null) //user selects an empty slk fileset
			{
				compToTransfer.associateEmptySLKFileset();
			} //end if
			else						//user picks local SLK fileset
			{
				SWComponent compFromSLKDepot = null;
				// The SLK lookup uses the directory from the last getSLKFilesetVersions call. If
				// there was none, an empty SLK fileset is attached instead of failing.
				if(lastAccessedSLKFTPServerDir== null)
				{
					SWDLLog.logError("SWDepot: addInfoToSWComponent: Error: No search for SLK Versions was performed.\nOr there could be a problem in the users.dat file");
					compToTransfer.associateEmptySLKFileset();
				}
				else
				{
					compFromSLKDepot = 
						lastAccessedSLKFTPServerDir.getSWComponent(strSLKVersion);

					if(compFromSLKDepot == null) //error if the SLK fileset doesnt exist
					{
						SWDLLog.logError("Error: SWDepot - " +
								"transferSWComponents: " +
								"No matching slk filesets " +
								"found in local depot.");
						throw new Exception(Util.
								addNewLine(
								"Cannot associate invalid SLK fileset", 
								"Selected Version does not exist"
								));
					} //end if

					compToTransfer.setSLKVersionString(strSLKVersion);
					// The SLK depot path is taken from the matching local SLK component.
					compToTransfer.setSLKDepotPath(compFromSLKDepot.getSWDLDepotPath());
				}	
			} //end else
		} //end else
		return compToTransfer;
	}
    
    
	/**
	 * Autogeneration of the local SW Depot configuration file
	 * 
	 * @throws Exception
	 */
	private void writeSWDepotConfigurationFile() throws Exception
	{
		if(strDepotConfigFileAbsPath == null)
		{
			String strMsg = Util.addNewLine("Error in writing the Software Depot " +
		                                    "configuration file.", 
		                                    "Please contact the System Administrator");
			SWDLLog.logError("Error: WriteSWDepotConfigurationFile: " + 
                             "the absolute path to the configuration file was not initialized."); 
			throw new Exception(strMsg);
		}
		
		File currentFile  = new File(strDepotConfigFileAbsPath);
		File  backupFile  = new File(strDepotConfigFileAbsPath + 
	    							 ".backup");
		// The current file is moved to "<path>.backup" before writing, so a failed write can
		// restore it.
		if(currentFile.exists())
		{
			if(backupFile.exists())
			{
				// If an old backup cannot be deleted, the first free numbered name is used
				// instead, e.g. "<path>.backup1".
				if (!backupFile.delete())
				{
	    			String strMessage = "Delete file at " +
										 backupFile.getAbsolutePath() + 
			    					    " before proceeding.";
	    			backupFile = findTempFile(strDepotConfigFileAbsPath);
	    			SWDLLog.logError(strMessage);
				}
			} //end if(backupFile.exists())

			if (!currentFile.renameTo(backupFile))
			{
				String strMsg = Util.addNewLine(
									"Cannot change current Software Depot " +
									"configuration file at " + 
									currentFile.getAbsolutePath()
									);
				SWDLLog.logError(strMsg);
				throw new Exception(strMsg);
			}

			if (isDebugOn)
			{
				SWDLLog.log("SWDepot, Backup file stored at " + 
						      backupFile.getAbsolutePath());
			}
		} //end if
		else
		{
			// With no current file there is nothing to back up; only the parent directories are
			// created.
			currentFile.getParentFile().mkdirs();
		}
		
    	FileWriter fw = null;
    	BufferedWriter buffWriter = null;
    	
    	try
    	{
    		if (isDebugOn)
    		{
    			SWDLLog.log("SWDepot, Writing to File: " +
    					strDepotConfigFileAbsPath);
    		}
    		
    		fw = new FileWriter(strDepotConfigFileAbsPath);
    		buffWriter = new BufferedWriter(fw);
    	} //end try
    	catch (Exception ex)
    	{
    		// If the writer cannot be opened, the backup is moved back. In every case the method
    		// throws, and the message names the backup when one is left behind.
    		if (backupFile.renameTo(currentFile))
    		{
   	    			String strMsg = Util.addNewLine(
		    					"Cannot change current Software Depot " + 
		    					"configuration file at " + 
		    					strDepotConfigFileAbsPath);
    				SWDLLog.logError(strMsg);
    				throw new Exception(strMsg);
    		}
    		
    		String strMsg = "Cannot change current " +
    		                "Software Depot configuration file."; 
    		if(backupFile.exists())    			
    			strMsg =Util.addNewLine(strMsg,
    				                    "Replace with backup at " +
    				                     backupFile.getAbsolutePath() );
    				
			SWDLLog.logError(strMsg);
			throw new Exception(strMsg);
    	} //end catch
		
		try
		{
			//write the comp itself in the enclosed block
			for (Enumeration<SWComponentGroup> enumeration = swComponentGroups.elements(); 
		 			enumeration.hasMoreElements();)
			{
				SWComponentGroup swcg = enumeration.nextElement();
				// Components in the "Invalid Oid" group are never written, so they are gone from
				// the file after the next save.
				if (!swcg.matches("Invalid Oid"))   //skipping writing components with no oid
				{
					// Components are written in group order, each one as its own brace-enclosed
					// block.
					for (Enumeration<SWComponent> enumeration2 = swcg.getSWComponents(0).elements(); 
	 					enumeration2.hasMoreElements();)
					writeSWComponentContents( enumeration2.nextElement(),
					                          buffWriter) ;
	
				}
			}	// end for - swcg
		} 
		catch (Exception ex)
		{
    		// On a write error the backup is moved back over the partial file when possible. Every
    		// branch ends in an exception.
    		if (backupFile.renameTo(currentFile))
    		{
   	    		if (backupFile.delete())
   	    		{
   					String strMsg = Util.addNewLine(
			    					"Cannot change current Software Depot " + 
			    					"configuration file " +
			    					"\nat " + currentFile.getAbsolutePath()
			    					);
					SWDLLog.logError(strMsg + "\n" + ex.getMessage());
					throw new Exception(strMsg);
   	    		}
        		
   	    		String strMsg = "Software Depot configuration file could not be changed successfully. ";
   	    		if(backupFile.exists())
   	    		{
	    			strMsg = Util.addNewLine(strMsg,
	    									 "Please delete backup file at " +
			    							backupFile.getAbsolutePath());    	                       
   	    		}
   	    		
        		SWDLLog.logError(strMsg + "\n" + ex.getMessage());
                throw new Exception(strMsg); 		
    		}

			String strMsg = "Cannot change current Software Depot " + 
                    "configuration file " +
            		currentFile.getAbsolutePath();
    		if(backupFile.exists())
    			strMsg = Util.addNewLine(strMsg,
    									 "Replace with backup at " +
    									  backupFile.getAbsolutePath());
    		
    		SWDLLog.logError(strMsg + "\n" + ex.getMessage());
    		throw new Exception(strMsg);    		
		} //end catch
		finally
		{
			// The buffered writer is closed before the FileWriter so its buffered content is
			// flushed first.
			if(buffWriter != null)
				buffWriter.close();
			if(fw != null)
				fw.close();
		}
	} //end writeSWDepotConfigurationFile()

	
	/** Adds each SWDL Component in the corresponding Component 
	 * Group inside the "enclosed block" of the configuration file
	*/
	private void writeSWComponentContents( SWComponent component, 
										   BufferedWriter fw) throws Exception
	{
		// Each component starts on a new line and is wrapped in braces.
		String strLBrace = "{";
		String strRBrace = "}";

		try
		{
			fw.newLine() ;
			fw.write( strLBrace ) ;

			component.writeContents( fw ) ;
				
			fw.write(strRBrace) ;
		} //end try
		catch ( Exception ex )
		{
			throw ex;
		} //end catch			


	}

	
    /**
     * Get the first SWComponent in the depot with the same label as the
     * given component. If several match, they are narrowed down by the
     * NMA Table Oid, the version and the SLK version in turn.
     * If the label of the given component is null or no item is
     * found, it will return null. 
     * 
     * @param SWComponent
	 * @param iValidationLevel 
     * @return result SWComponent.
     * */
	private SWComponent getSWComponent(SWComponent comp, int iValidationLevel)
	{
		if (comp == null) { return null; }
		
		SWComponent sc = null ;
		
		String strNmaVerComponentName = comp.getNmaVerComponentName();
		String strNmaVerTableOID = comp.getNmaVerTableOID();
		String strNmaVersionString = comp.getNmaVersionString();
		String strSLKVersionString = comp.getSLKVersionString();
		
		if (strNmaVerComponentName == null)
			return null; 
		
		Vector<SWComponent> matchingCompVec = new Vector<SWComponent>();
		
		for(SWComponentGroup swcg: swComponentGroups	)
		{
			Vector<SWComponent> compsVec = swcg.getSWComponents(iValidationLevel);
			for(Enumeration<SWComponent> enumeration = compsVec.elements(); 
				enumeration.hasMoreElements(); ) 
			{
				SWComponent tmpComp = enumeration.nextElement();

				if (tmpComp.labelMatches(strNmaVerComponentName))
				{
					matchingCompVec.addElement(tmpComp);
				} //end if
			}//end while
		}//end iterator for groups ///						
	
		if (matchingCompVec.size() > 1)
		{
			// Each filter runs only while more than one candidate remains. A filter can also leave
			// none, and then null is returned even though the label matched.
			matchingCompVec = filterMatchingSWComponents(matchingCompVec, "oid", strNmaVerTableOID);
		}

		if(isDebugOn)
			SWDLLog.log("SWDepot: After oid filtering: "+ matchingCompVec.size());
		if (matchingCompVec.size() > 1)
		{
			matchingCompVec = filterMatchingSWComponents(matchingCompVec, 
										                 "version", //$NON-NLS-1$ 
									                     strNmaVersionString);
			
		}
		if(isDebugOn)
			SWDLLog.log("SWDepot: After version filtering: "+ matchingCompVec.size());
		
		if (matchingCompVec.size() > 1)
		{
			matchingCompVec = filterMatchingSWComponents(matchingCompVec, 
											 "slkVersion", //$NON-NLS-1$ 
											 strSLKVersionString);
		}
		if(isDebugOn)
			SWDLLog.log("SWDepot: After slk filtering: "+ matchingCompVec.size());
		
		if (matchingCompVec.size() > 1)
		{
            // When several still match, the first in group order is returned.
            return matchingCompVec.elementAt(0);
		} //end if
		else if (matchingCompVec.size() == 1)
		{
			return matchingCompVec.elementAt(0);
		} //end else
		else if (matchingCompVec.size() == 0)
		{
			return null;
		}
		
		return (sc) ;
	} //end getSWComponent()


	private Vector<SWComponent> filterMatchingSWComponents(
			Vector<SWComponent> compVec, String strMode, String strValue)
	{
		Vector<SWComponent> tmpVector = new Vector<SWComponent>();
		for (Enumeration<SWComponent> enumeration = compVec.elements(); enumeration.hasMoreElements();)
		{
			SWComponent component = enumeration.nextElement();
		
			// An unknown mode matches nothing and yields an empty vector.
			if ((strMode.equals("oid") && component.oidMatches(strValue)) 
					|| (strMode.equals("version") && component.versionMatches(strValue)) 
					|| (strMode.equals("slkVersion") && component.slkVersionMatches(strValue)))
			{
				tmpVector.addElement(component);
			}
		} //end for
		return tmpVector;
	}

	/**
     * Get the first SWComponent with the given label. If bValidOnly is set,
     * components with an invalid oid or version are skipped.
     * 
     * @param strLabel
     *            component label
     * @return result SWComponent.
     * */
    public SWComponent getSWComponent(String strLabel, int mask, boolean bValidOnly)
    {
    	if(strLabel == null) 
    		return null;
    	
    	for(SWComponentGroup swcg: swComponentGroups	)		
		{
			if (bValidOnly && swcg.matches("Invalid Oid"))
				continue;
			Vector<SWComponent> comps = swcg.getSWComponents(mask) ;
			for (SWComponent sc : comps)
			{
				// Returns the first match in group order. With bValidOnly, the "Invalid Oid" group
				// and "Invalid Version" components are skipped.
				if ((!bValidOnly || !sc.versionMatches("Invalid Version")) && sc.labelMatches(strLabel))
				{
					return sc ;
				} // end if
			}// end for each
		}// end for ///swComp
		return null;
    } //end getSWComponent()

    /**
     * Get the first valid SWComponent with the given label.
     */
    private SWComponent getSWComponent(String strLabel)
    {
    	return getSWComponent(strLabel, 3, true);
    }

    /**
     * Removes SWComponent from depot
     */
    private void removeFromStorage(SWComponent comp) throws Exception
    {
    	String strOID = comp.getNmaVerTableOID();
    	// A null OID maps to the same group that addToStorage uses for such components.
    	if (strOID == null)
    		strOID = "Invalid Oid";
    	
    	try 
    	{
    		// A missing OID group makes this call throw, which is reported as a missing component.
    		// A component absent from an existing group leaves the group unchanged without an
    		// error.
    		getSWComponents(strOID, 0).remove(comp);
    	}
    	catch(Exception ex)
    	{
    		String strMsg = "Could not remove. " +
    				"The requested fileset component " +
    				"\ndoes not exist in the Software Depot configuration file." ;
    		SWDLLog.logError(strMsg);
    		throw new Exception (strMsg);
    	}    	
    }    
    

    /**
     * Removes SWComponent from depot
     */
    private void removeElement(SWComponent comp)  throws Exception
    {
    	try {
    		
	    	//1. get the associated comp to be removed
	    	SWComponent compToBeRemoved = getSWComponent(comp, 0); 
	    	
	    	if(compToBeRemoved == null)
	    	{
	    		String strMsg = Util.addNewLine("Error, " +
	    				                        "cannot find fileset with " +
	    				                        "Label: " +
	    				                        comp.getNmaVerComponentName()) ;
	    		SWDLLog.logError(strMsg);
	    		throw new Exception(strMsg);
	    	} //end if
	    	//2. remove the comp
	    	removeFromStorage(compToBeRemoved);
    	} //end try
    	catch (Exception ex)
    	{
    		throw ex;
    	} //end catch
    }	

	public void setSWDepotPath(String str)
	{
		strPath=Util.cleanPath(str);
	}
	
    /**
     * Adds SWComponent in depot
     */
    private void addToStorage(SWComponent comp)
    {
    	if(comp == null) { return; }
    	
    	if(isDebugOn)
    	{
    		SWDLLog.log("SWDepot addToStorage: Adding element to storage");
    	}
    	comp.setSWDepot(this);

    	//add swcomponent group based on table oid
    	if(comp.getNmaVerTableOID() == null)
    	{
    		// A null table OID is replaced with "Invalid Oid", so all such components share one
    		// group. That group is skipped by the valid-only lookups and never written to the
    		// configuration file.
    		comp.setNmaVerTableOID("Invalid Oid");
    	}
    	
        if(isDebugOn)
            SWDLLog.log("SWDepot: addToStorage: Depot size: " + swComponentGroups.size()) ;

		boolean groupExists = false ;
		//Iterate through the groups to see if there is a match
        for (Iterator<SWComponentGroup> iterator = swComponentGroups.iterator(); iterator.hasNext();)
		{
			SWComponentGroup swcg = iterator.next();
            if(isDebugOn) {
                SWDLLog.log("SWDepot.addElement(), comparing with swgroup number: " + swcg.getNmaVerTableOID()) ;
            }
			// There is one group per OID. A component joins the first group whose OID matches, and
			// a new group is created only when none does.
			if(swcg.matches(comp.getNmaVerTableOID()))
			{
                if(isDebugOn) {
                    SWDLLog.log("SWDepot.addElement(), got a match adding comp to group");
                }
                swcg.addElement(comp) ;
				groupExists = true ;
                if(isDebugOn) {
                    try {
                        SWDLLog.log(this.printFmt("----",SWDepot.MASK_ALL));
                    }catch(Exception e){}
                }
				break ;
			} // end if
		}//end iterator for groups

		if(!groupExists)
		{
            if(isDebugOn) {
                SWDLLog.log(" SWDepot.addElement(), creating new SWComponentGroup");
            }
			//1. create a new group
            SWComponentGroup swcNew = new SWComponentGroup(comp);

			//2. insert this group in the sorted position
	        int pos = 0;

	        while(pos < swComponentGroups.size())
			{
				// Groups stay sorted by table OID. The new group goes behind every group that
				// compares equal or lower, and the scan stops at the first group that sorts after
				// it.
				if (swcNew.compareTo(swComponentGroups.elementAt(pos).getNmaVerTableOID()) >= 0	)
					pos++;
				else
					break;				
			} // end while

            if(isDebugOn) {
                SWDLLog.log(" SWDepot.addElement(), inserting SWComponentGroup at position : " + pos);
            }

            swComponentGroups.insertElementAt(swcNew, pos) ;

            if(isDebugOn) {
                SWDLLog.log(" contents of SWDepot after adding new SWComponentGroup :");
                try {
                    SWDLLog.log(this.printFmt("----",SWDepot.MASK_ALL));
                }catch(Exception e){}
            }
		} //end if
        if(isDebugOn)
        {
        	SWDLLog.log("SWDepot addToStorage: Printed contents of the depot from addtostorage()");
        }
    } //end addToStorage()

    
    public boolean isRemoteDepot()
    {
    	return strRemoteDepotFlag;
    }


    /**Calls updateFilesetInfo on each sWcomponent of the local remote depot
	 * 
	 */
    private void updateSWComponents()
    {
    	// Components found invalid after the refresh are collected and re-added only after the
    	// loop. This keeps addToStorage from changing a group list while it is being iterated.
    	Vector<SWComponent> invalidComponentVec = new Vector<SWComponent>();
    	
    	clearFilesetErrors();
    	
		for(SWComponentGroup swcg: swComponentGroups	)
   		{	
   			Vector<SWComponent> tmpVecSWComponents = swcg.getSWComponents(0);
   			for (Iterator<SWComponent> iterator2 = tmpVecSWComponents.iterator(); iterator2.hasNext();)
   			{
   				SWComponent component = iterator2.next();
    			SWComponent tmpComp = new SWComponent();    			
    			
    			String strSWDLDepotPath;    			
    			String strNmaTableOID;
    			String strNmaVersionString;
    			
    			strSWDLDepotPath = component.getSWDLDepotPath();
    			String strNmaVerComponentName = component.getNmaVerComponentName();
    			strNmaTableOID = component.getNmaVerTableOID();
    			strNmaVersionString = component.getNmaVersionString();
    			
    			try
    			{
    				// Only components with a depot path are refreshed. Their path and label are
    				// restored afterwards from the values read before the refresh.
    				if(strSWDLDepotPath != null)
    				{
    					component.updateFilesetInfo();
    					setFilesetErrors(component.getParserError());
    					//restore it back after it has been updated from the filesets
    					component.setSWDLDepotPath(strSWDLDepotPath);    				
    					component.setNmaVerComponentName(strNmaVerComponentName) ;

    					// This check uses the OID and version read before the refresh, not the
    					// refreshed ones.
    					if(strNmaTableOID.equals("Invalid Oid") || strNmaVersionString.equals("Invalid Version"))
    					{
    						invalidComponentVec.addElement(component);
    						iterator2.remove();
    					}
    				} //end if
    			}
    			catch(Exception ex)
    			{
    		        SWDLLog.logError("SWDepot: UpdateSWComponents: " + ex.getMessage() );
    			}    			
   			}			
		}    	
		
		
		Iterator<SWComponent> iterator2 = invalidComponentVec.iterator();
		while(iterator2.hasNext())
		{
			SWComponent component = iterator2.next();
			addToStorage(component);
		}
    }
    
	/**
	 * Used by the wizards to display a list of valid SWDLComponents with the given OID
	 * @param strNmaTableOID
	 * @return
	 */
	public Vector<SWComponent> getValidSWComponents(String strNmaTableOID)
	{
		Vector<SWComponent> validComponents = new Vector<SWComponent>();
		
		Vector<SWComponent> vecSWComponents = getSWComponents(strNmaTableOID);
		
		// Returns null both when no group has the OID and when the group has no valid component.
		// It never returns an empty vector.
		if(vecSWComponents == null)
			return null;
		
		for (Enumeration<SWComponent> enumeration = vecSWComponents.elements(); enumeration.hasMoreElements();)
		{
			SWComponent component = enumeration.nextElement();
			boolean isValid = component.isValid();

			if(isValid)
				validComponents.addElement(component);
		} 
		
		if(validComponents.size()==0)
			return null;
		else
			return validComponents;
	}

	/**
	 * Checks if the depot is an Astro one: returns true if any component
	 * group is Astro, and false only if the depot contains Dimetra groups
	 * and no others.
	 */
    public boolean isAstroSWDepot()
    {
    	boolean bHasDimetra = false, bHasOtherThanDimetra = false;
    	
    	// An empty depot counts as Astro. False is returned only when every group is Dimetra.
    	for(SWComponentGroup swcg: swComponentGroups) {
	    	if (swcg.isAstro())  		{ return true; }
      		if (swcg.isDimetra()) 		{ bHasDimetra = true; }
	    	else  						{ bHasOtherThanDimetra = true; }
    	}
    	
    	if(bHasDimetra && !bHasOtherThanDimetra)
    	{
    		String strMsg = "Depot Configuration File contains \nDimetra devices.";
    		SWDLLog.logError(strMsg);
            SwdlLogger.error(FILE, strMsg);

            return false;
    	}
    	
		return true;
	} //end isAstroSWDepot()


	/** Returns the FTP server login info source for the swdl manager
	 */
	public FTPUserListSecuritySource getFTPServerLoginInfoSource() 
	{
		return (ftpsource);
	} //end getFTPServerLoginInfoSource

	/**
	 * Checks if the swdepot contains zero filesets
	 * 
	 * @return boolean True/False
	 */
	public boolean isEmpty() 
	{		
		// Only valid components count, so a depot holding only invalid ones is empty.
		return (getSWComponents(0, true).size() == 0);
	}

	public void setConfigFileAbsolutePath(String strConfigFileAbsolutePath)
	{
		this.strDepotConfigFileAbsPath = strConfigFileAbsolutePath;
	}

	public String getConfigFileAbsolutePath()
	{
		return this.strDepotConfigFileAbsPath;
	}
	    
    private File findTempFile(String strFilePath)
    {
    	File backupFile;
		int i = 0;
		// Numbering starts at 1, and the first name that does not exist yet is returned.
		do
		{
			i++;
			backupFile  = new File(strFilePath + ".backup" + i);
		} while(backupFile.exists());
		
		return backupFile;
    }
    
} //end class SWDepot
