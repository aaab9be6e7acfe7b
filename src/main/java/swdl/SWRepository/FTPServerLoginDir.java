package swdl.SWRepository;

import Ftp.FTPUser;
import Ftp.FTPUserListSecuritySource;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import swdl.SystemComponents.device.DeviceType;
import swdl.Util.ApplParams;
import swdl.Util.SWDLLog;
import swdl.Util.Util;

/**
 * 
 * This class represents the directory where a particular login is presently.
 * For the purposes of SWDL, we focus on only fileset type SWComponents.
 */
public class FTPServerLoginDir
{
    /**
     * The debug flag is read once when the class loads, so changing it later does not affect this
     * class's logging.
     */
    private static boolean isDebugOn = ApplParams.instance()
            .checkDebugFlag(1024);

    /*
     * Vector of filesets inside the home directory of the particular login.
     */
    private Vector<SWComponent> filesetSWComponents = new Vector<SWComponent>();

    private String strFtpServerLoginDirectory = null;

    private boolean isLoginSLK = false;

    private String m_strFilesetName = ApplParams.instance()
            .getSWDLConfigFileName();

    /** Login name of the SLK user. */
    public static final String SLK = ApplParams.instance().getSLKLogin();

    /** An instance of the SWDepot class. */
    private SWDepot swDepot = null;

    private FTPUserListSecuritySource ftpsource = null;

    // Login id used to login
    private String strLogin = null;

    /**
     * The password of the SWDL tool.
     */
    public final String SWDL_PASSWORD = ApplParams.instance()
            .getSWDLPassword();

    /**
     * The password of the SLK tool.
     */
    private final String SLK_PASSWORD = ApplParams.instance()
            .getSLKPassword();

    /**
     * default constructor
     */
    protected FTPServerLoginDir()
    {

    }

    /**
     * Constructor for Server login directory.
     * 
     * @param swDepots :
     *            the depot providing the FTP user information.
     * @param strLogin :
     *            Loggedin userName
     * @throws Exception :
     *             if the Login Directory cannot be found in users.dat
     */
    public FTPServerLoginDir(SWDepot swDepots, final String strLogin)
            throws Exception
    {
        try
        {
            this.strLogin = strLogin;
            String strFilesetName = ApplParams.instance().getSWDLConfigFileName();
            // The login comparison is case-sensitive, and a null login throws here. The SLK login
            // scans for the SLK config file instead of the SWDL one. Through isLoginSLK it also
            // accepts every fileset, not only those of its device types.
            if(strLogin.equals(SLK))
            {
                isLoginSLK = true;
                strFilesetName = ApplParams.instance()
                        .getSLKConfigFileName();
            }
                
            swDepot = swDepots;
            if(isDebugOn)
            {
                SWDLLog.log("FTP: Constructor: Logged in as " + strLogin);
            }
            ftpsource = swDepot.getFTPServerLoginInfoSource();
            // This lookup also sets strLogin. It returns null only when the user is not in the
            // list. If the lookup throws, the depot path comes back instead, so the null check
            // below does not fire.
            strFtpServerLoginDirectory = getFTPServerLoginDirectory(strLogin);
            if(strFtpServerLoginDirectory==null)
            {
                String strSLKMsg = "Cannot find FTP Server Login Directory.\n"
                + "Please check " + ApplParams.instance().getFtpDirInfoFile() + " file.";
                SWDLLog.logError("FTPServerLoginDir constructor: Cannot find"+
                        " info for "+strLogin+" in the users.dat file.");
                throw new Exception(strSLKMsg);

            }
            // The cleaned directory is the base for every relative depot path and every new v<n>
            // path built later.
            strFtpServerLoginDirectory = Util.cleanPath(getFTPServerLoginDirectory(strLogin));
            if(isDebugOn)
            {
                SWDLLog
                    .log("FTPServerLoginDir : Working in directory: "
                            + strFtpServerLoginDirectory);
            }
            Vector vPaths;

            vPaths = Util.scanDirectory(strFtpServerLoginDirectory,
                    strFilesetName);
            if(isDebugOn)
            {
                SWDLLog.log("FTP: Constructor: Number of paths found: "
                        + vPaths.size());
            }

            // Filesets that fail validation are logged and left out. The constructor still
            // succeeds with what remains, which may be an empty vector.
            filesetSWComponents = createSWFilesets(vPaths);
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * Creates an instance backed by the given user list source.
     * 
     * @param source
     */
    public FTPServerLoginDir(FTPUserListSecuritySource source)
    {
        // With this constructor the login, depot and directory stay null until
        // getFTPServerLoginDirectory(String) and setFTPServerLoginDirectory are called.
        // createSWFilesets, transfer and overwrite rely on those values.
        this.ftpsource = source;
    }

    /**
     * getFtpServerDirectory :
     * 
     * @return : Path Name of the home Ftp directory for the current login
     */
    public String getFTPServerLoginDirectory()
    {
        return strFtpServerLoginDirectory;
    }

    /**
     * Only the base path changes; the fileset list is not rescanned.
     */
    public void setFTPServerLoginDirectory(String dir)
    {
        strFtpServerLoginDirectory = dir;
    }

    /**
     * getFtpServerDirectory :
     * 
     * @param userName
     *            : Loggedin userName
     * 
     * @return : Path Name of the home Ftp directory for the loggedIn user
     */
    public String getFTPServerLoginDirectory(String userName)
    {
        String strDir = null;
        if(isDebugOn)
        {
            SWDLLog
                .log("FTPServerLoginDir : creating instance with login name"
                        + userName);
        }
        // Side effect: the last name looked up becomes the login that isHomeDirectoryFor compares
        // against.
        this.strLogin = userName;
        // All users by default assign the swdepot as the
        // home directory.
        strDir = ApplParams.instance().getSWDepotPath();
        try
        {
            FTPUser loggedInUser = ftpsource.userWithUsername(userName);
            if(loggedInUser == null)
            {
                SWDLLog.logError("FTP: Cannot recognize the login");
                return null;
            }
            strDir = loggedInUser.getHomeDirectory();
            if(isDebugOn)
            {
                SWDLLog.log("FTP: Home Directory is " + strDir);
            }
        }
        catch(Exception e)
        {
            SWDLLog.logError("FTP: reading users.dat" + e.getMessage());
        }

        return strDir;
    }

    /**
     * Creating the fileset types swcomponents.
     * 
     * @param vPaths paths of the config files found
     * @return the filesets belonging to this login
     */
    private Vector<SWComponent> createSWFilesets(Vector<String> vPaths)
    {
        Vector<SWComponent> vFilesets = new Vector<SWComponent>();

        // If the vector is of size 0 or there are no filesets vPaths will have
        // size 0. no exception shall be thrown in this case.
        if(vPaths.size() == 0)
        {
            return vFilesets;
        }

        Enumeration eEnum = null;
        String strPath = null;
        String sInfo = "";
        // Each path is handled on its own, so one bad config file does not stop the rest from
        // loading.
        eEnum = vPaths.elements();
        while(eEnum.hasMoreElements())
        {
            try
            {
                strPath = (String) eEnum.nextElement();
                validateFileStructure(strPath);

                // For a config file at <login>/v3/<SWDL dir>/<config>, swc is <login>/v3/<SWDL
                // dir> and swcpath is <login>/v3. That component directory is the one stored
                // relative to the login directory.
                File swc = new File(strPath).getParentFile();
                String swcpath = swc.getParent();
                // The empty SLK fileset is skipped only for the SLK login. Other logins still
                // build a component from it and filter it by device type.
                if(!isEmptySLKFilesetPath(strPath))
                {

                    SWComponent newS = new SWComponent(swDepot,strPath);

                    // The SLK login takes every fileset, other logins only
                    // those whose device type belongs to the login
                    if(isLoginSLK || isHomeDirectoryFor(newS))
                    {
                        // Determining the SWDL path for the component for the particular 
                        // login.
                        newS.setSWDLDepotPath(getRelativePath(swcpath));
                        vFilesets.addElement(newS);
                    }
                }
            }
            catch(Exception e)
            {
                sInfo = Util.addNewLine(sInfo, e.getMessage());
                SWDLLog.logError(e.getMessage());
            }
        }

        return vFilesets;
    }

    /**
     * @return the first unused "v&lt;n&gt;" path inside the login directory
     */
    private String getNextAvailablePath()
    {
        // Worked example: entries v1, V2, v04 and vx give the numbers {1, 2, 4}. "vx" fails to
        // parse and is ignored, so the result is v3. A missing or empty directory gives v1. Plain
        // files with such names count as taken too.
        File loginDir = new File(strFtpServerLoginDirectory);
        // The first fileset import / transfer should copy fileset to directory
        // named v1
        String foldername = "v1";
        if(loginDir.exists())
        {
            String[] vsubdirs = loginDir.list();
            Vector<Integer> vInts = new Vector<Integer>();
            int size = vsubdirs.length;
            // If directory is empty add the first
            if(size == 0)
            {
                // do nothing here.
            }

            else
            {
                for(int i = 0; i < size; i++)
                {
                    if(vsubdirs[i].startsWith("v")
                            || vsubdirs[i].startsWith("V"))
                    {
                        try
                        {
                            vInts.addElement(new Integer(vsubdirs[i]
                                    .substring(1)));
                        }
                        catch(Exception e)
                        {
                            // ignore the exception here
                        }
                    }
                }
                int i = 0;
                // Counting starts at 1 and stops at the first number not in use, so gaps are
                // filled before higher numbers are used.
                while(versionNumberFound(++i, vInts))
                {
                }
                Integer I = new Integer(i);
                foldername = "v" + I.toString();
            }
        }
        String newPath = strFtpServerLoginDirectory + File.separatorChar
                + foldername;
        if(isDebugOn)
        {
            SWDLLog.log("FTPServerLoginDir : importing swcomponent at "
                    + newPath);
        }
        return newPath;
    }

    /**
     * @param i version number to look for
     * @param vInts version numbers in use
     * @return whether i is in vInts
     */
    private boolean versionNumberFound(int i, Vector<Integer> vInts)
    {
        Enumeration eEnum = vInts.elements();
        int I;
        while(eEnum.hasMoreElements())
        {
            I = ((Integer) eEnum.nextElement()).intValue();
            if(i == I)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @param path
     * @return the path relative to the login directory
     */
    public String getRelativePath(String path)
    {
        return Util.getRelativePath(strFtpServerLoginDirectory, path);
    }

    /**
     * @param realization
     * @return the first fileset whose version matches, or null
     */
    public SWComponent getSWComponent(String realization)
    {

        if(realization == null)
        {
            return null;
        }

        // When several filesets match, the earliest in list order wins.
        for(int i = 0; i < filesetSWComponents.size(); i++)
        {
            if((filesetSWComponents.elementAt(i)).versionMatches(realization))
            {
                return (filesetSWComponents.elementAt(i));
            }
        }
        return null;
    }

    /**
     * Removes filesets without a version or with a duplicate version.
     * 
     * @return the distinct version strings
     */
    public Vector<String> getUniqueFilesetVersions()
    {
        String strTmp = null;
        Vector<String> attrs = new Vector<String>();

        // This method removes entries from filesetSWComponents itself.
        if(filesetSWComponents.size() == 0)
        {
            return attrs;
        }
        int i = 0;
        // i advances only when an element is kept, because remove shifts the next element into
        // slot i. Worked example: versions [A, null, A, B] leave components [A, B] and return [A,
        // B]. The first fileset with a given version is the one kept.
        do
        {
            strTmp = (filesetSWComponents.elementAt(i))
                    .getNmaVersionString();
            if(strTmp == null || attrs.contains(strTmp))
            {
                filesetSWComponents.remove(i);
            }
            else
            {
                attrs.addElement(strTmp);
                i++;
            }
        }
        while(i < filesetSWComponents.size());

        return attrs;
    }

    /**
     * copyDirForFilesets : Copies the source directory except its SWDL
     * directory, then copies the config file to its destination path.
     * 
     * @param sourceDir
     * @param targetDir
     * @param sourcePath
     * @param destPath
     * @throws IOException
     */
    private static void copyDirForFilesets(String sourceDir, String targetDir,
            String sourcePath, String destPath) throws IOException
    {

        String sourceSub = null, destinationSub;
        // A source that is not a directory is copied as a single file to targetDir.
        if(new File(sourceDir).isDirectory())
        {
            String[] fileNames;
            fileNames = (new File(sourceDir)).list();
            int numberOfFiles = fileNames.length;

            // An empty source directory still produces an empty target directory.
            if(numberOfFiles != 0)
            {
                // The source's SWDL subdirectory is skipped. The only SWDL content reaching the
                // destination is the config file copied at the end.
                for(int i = 0; i < numberOfFiles; i++)
                {
                    sourceSub = sourceDir + File.separatorChar + fileNames[i];
                    destinationSub = targetDir + File.separatorChar + fileNames[i];
                    //Copy the subdirectory with its entire content 
                    //only if it is not the SWDL directory. SWDL
                    //is already being taken care of ! Filesets.txt
                    if(new File(sourceSub).isDirectory())
                    {
                        // For not copying the SWDL again.
                        if(!fileNames[i].equals(ApplParams.instance()
                                .getSWDLDirectory()))
                            Util.copyDir(sourceSub, destinationSub);
                    }
                    else
                    {
                        Util.copyFile(sourceSub, destinationSub);
                    }
                }
            }
            else
            {
                (new File((new File(targetDir)).getAbsolutePath())).mkdirs();
            }
        }
        else
        {
            // Copy File Directly
            Util.copyFile(sourceDir, targetDir);
        }
        // Also copy the config file to its destination
        Util.copyFile(sourcePath, destPath);
    }

    /**
     * transfer :
     * @param swComp
     * @throws Exception
     */
    public SWComponent transfer(SWComponent swComp)
            throws Exception
    {
        String strSource = swComp.getLocalAbsolutePath();
        // The target is a new v<n> directory under the login directory, chosen before any copy
        // starts.
        String strDest = getNextAvailablePath();
        if(strSource == null)
        {
            String strMess = Util
                    .addNewLine("Path of the fileset being transferred is invalid.");
            SWDLLog.logError(strMess);
            throw new Exception(strMess);
        }
        strSource = Util.cleanPath(strSource);
        
        // For SWDL-type filesets the config is always written to <dest>/<SWDL dir>/<SWDL config
        // name>. A source config under one of the other accepted names is therefore stored under
        // the current name.
        try
        {
            // path in the clean format
            if(swComp.isSwdlType())
                copyDirForFilesets(strSource, strDest,swComp.localAbsolutePath, strDest
                        + File.separatorChar
                        + ApplParams.instance().getSWDLDirectory()
                        + File.separatorChar
                        + ApplParams.instance().getSWDLConfigFileName());
            else
                Util.copyDir(strSource, strDest);
        }
        catch(Exception e)
        {
            // A partly created destination is removed so its v<n> number is free again. If removal
            // fails, the message asks for manual deletion. Either way the caller gets an
            // exception.
            File dFile = new File(strDest);
            if(dFile.exists())
            {
                String strMessage = null;
                if(Util.deleteDirectory(dFile))
                {
                    strMessage = Util.addNewLine("Error in transferring "
                            + strSource + " to " + strDest, e.getMessage());
                }
                else
                {
                    strMessage = Util.addNewLine("Error in transferring "
                            + strSource + " to " + strDest, e.getMessage());
                    strMessage = Util.addNewLine(strMessage,
                            "Transfer could not be completed. Please delete "
                                    + strDest);
                }
                SWDLLog.logError(strMessage);
                throw new Exception(strMessage);
            }
            else
            {
                SWDLLog
                    .logError("FTPServerLoginDir: Exception in transfer."
                            + " Destination file was not even created. Reason: "
                            + e.getMessage());
                // No destination exists, so there is nothing to undo and the original exception is
                // passed on.
                throw e;
            }
        }

        // This is reached only after a successful copy. The same component object is repointed at
        // its new location and this depot, then returned.
        swComp.setSWDLDepotPath(getRelativePath(strDest));
        swComp.setSWDepot(swDepot);
        return swComp;
    }

    /**
     * overwrite : 
     * @param destSWComponent
     * @param sourceSWComponent
     * @throws Exception 
     */
    public SWComponent overwrite(SWComponent destSWComponent,
            SWComponent sourceSWComponent)
            throws Exception
    {
        String strSource = sourceSWComponent.getLocalAbsolutePath();
        if(isDebugOn)
        {
            SWDLLog
                    .log("FTPServerLoginDir : overwriting from sourcepath:"
                            + strSource);
        }

        if(strSource == null)
        {
            String strMess = Util
                    .addNewLine("Path of the fileset being transferred is invalid.");
            SWDLLog.logError(strMess);
            throw new Exception(strMess);
        }
        strSource = Util.cleanPath(strSource);

        if(isDebugOn)
        {
            SWDLLog.log("FTP: Overwrite: Source: " + strSource);
        }
        
        String strDest = destSWComponent.getLocalAbsolutePath();
        if(strDest == null)
        {
            String strMess = Util
                    .addNewLine("Path of the fileset being overwritten is invalid.");
            SWDLLog.logError(strMess);
            throw new Exception(strMess);
        }

        strDest = Util.cleanPath(strDest);

        if(isDebugOn)
        {
            SWDLLog.log("FTPServerLoginDir : Overwriting to " + strDest);
        }
        // These are set before the same-path check. Overwriting a fileset with itself therefore
        // returns the repointed source without copying anything. The path comparison ignores case.
        sourceSWComponent.setSWDLDepotPath(getRelativePath(strDest));
        sourceSWComponent.setSWDepot(swDepot);
        if(strSource.equalsIgnoreCase(strDest))
        {
            return sourceSWComponent;
        }
        
        // Construct the temp dir used as a 'backup' in the event
        //of copy operation failure.
        File temp = new File(strFtpServerLoginDirectory + File.separatorChar
                + "OverwriteTemp.SWDL");

        // A backup left by an earlier run is removed first. If that fails, an unused
        // OverwriteTemp<n>.SWDL name is chosen and the old backup is left alone.
        if(temp.exists())
        {
            if(!Util.deleteDirectory(temp))
            {
                temp = findTempDirectory();
            }
        }
        // The destination is moved aside rather than deleted, so a failed copy can be undone by
        // renaming it back. If the rename fails, nothing has changed and the else branch reports
        // it.
        File dFile = new File(strDest);
        // Rename the overwritable directory to the backupDir : 
        if(dFile.renameTo(temp))
        {
            try
            {
                if(isDebugOn)
                {
                    SWDLLog.log("FTP: Directories renamed. Overwriting.");
                }
                // Copy the source to destination.
                if(sourceSWComponent.isSwdlType())
                // path in the clean format
                copyDirForFilesets(strSource, strDest,sourceSWComponent.localAbsolutePath,
                                            strDest+ File.separatorChar
                                            +ApplParams.instance().getSWDLDirectory()
                                            + File.separatorChar
                                            +ApplParams.instance().getSWDLConfigFileName());
                else
                    Util.copyDir(strSource, strDest);
            }
            catch(Exception e)
            {
                // If destination directory has been created
                if(dFile.exists())
                {
                    // If the partial copy cannot be removed, the backup stays where it is and the
                    // message lists the manual steps.
                    if(!Util.deleteDirectory(dFile))
                    {
                        // Delete directory for destination as a whole failed.
                        String strMessage = Util
                                .addNewLine(
                                        "Fatal Error: Could not complete transfer of files",
                                        "Please delete " + strDest
                                                + "\n and rename "
                                                + temp.getAbsolutePath()
                                                + " to "
                                                + strDest);
                        SWDLLog.logError(strMessage);
                        throw new Exception(strMessage);                        
                    }

                }

                // Even when the backup is restored, the caller still gets an exception because the
                // overwrite itself failed.
                if(temp.renameTo(dFile))
                {
                    String strMessage = null;
                    strMessage = Util.addNewLine("Error in overwriting "
                            + strSource + " to " + strDest, e.getMessage());

                    SWDLLog.logError(strMessage);
                    throw new Exception(strMessage);
                }
                else
                {
                    String strMessage = null;
                    strMessage = Util.addNewLine("Error in Overwriting "
                            + strSource + " to " + strDest, "Please replace "
                            + strDest + " with " + temp.getAbsolutePath());
                    SWDLLog.logError(strMessage);
                    throw new Exception(strMessage);                    
                }
            } // end of catch
            // A backup that cannot be deleted is only logged; the overwrite still counts as done.
            if(!Util.deleteDirectory(temp))
            {
                SWDLLog
                        .logError("Fileset was overwritten successfully,"
                                + " however the temporary\n"
                                + "backup directory could not be deleted.\n"
                                + "Please delete " + temp.getAbsoluteFile()
                                + ".");
            }
        }// end if(dFile.rename(temp))
        else
        {
            String strMessage = Util.addNewLine("Operation Failed: "
                    + strDest + " could not be overwritten.",
                    "Please check file permissions and try again.");
            SWDLLog.logError(strMessage);
            throw new Exception(strMessage);            
        }

        return sourceSWComponent;
    }// end of method overwrite

    /**
     * validateFileStructure :
     * @param strPath
     * @throws Exception 
     */
    public static void validateFileStructure(String strPath) throws Exception
    {
        if(strPath == null)
        {
            String strMess="Invalid filepath.";
            SWDLLog.logError("FTPServerLoginDir: validateFileSTructure: null filepath");
            throw new Exception(strMess);            
        }
        File f = new File(strPath);
        String strSWDLdir = ApplParams.instance().getSWDLDirectory();
        String strSLKdir  = ApplParams.instance().getSLKDirectory();
        String strName    = f.getName();
        String strDirReq  = null;
        String strParent  = null;

        try
        {
            // A path with no parent throws here. strParent then stays null, and the check below
            // rejects the file.
            strParent = f.getParentFile().getName();
        }
        catch(Exception e)
        {
            SWDLLog
            .logError(Util
                    .addNewLine("Invalid File Structure: The "
                            + strName
                            + " file does not have a parent file."));
        }

        // If the filename is as expected it should be either at
        // v1/SWDL or V1/SWDL dir.
        if(strName.equalsIgnoreCase(ApplParams.instance()
                .getSWDLConfigFileName())
                || strName.equalsIgnoreCase(ApplParams.instance()
                        .getSWDLConfigFileNameV1())
                || strName.equalsIgnoreCase(ApplParams.instance()
                        .getSWDLConfigFileNameV3()))
        {
            strDirReq = strSWDLdir;
        }
        // The SLK config file belongs in the SLK directory
        else if(strName.equalsIgnoreCase(ApplParams.instance()
                                               .getSLKConfigFileName()))
        {
          strDirReq = strSLKdir;                                      
        }
        else
        {
            String strSLKMsg = Util.addNewLine("Invalid filename: File should be either "
                    + ApplParams.instance().getSWDLConfigFileName()
                    + " or "
                    + ApplParams.instance().getSWDLConfigFileNameV1()
                    + " or "
                    + ApplParams.instance().getSWDLConfigFileNameV3()
                    + " or "
                    + ApplParams.instance().getSLKConfigFileName());
            SWDLLog.logError(strSLKMsg);
            throw new Exception(strSLKMsg);
        }

        // Only the immediate parent's name is checked, ignoring case. Any of the three SWDL config
        // names must sit in the SWDL directory, and the SLK config name in the SLK directory.
        if(strParent == null || !(strParent.equalsIgnoreCase(strDirReq)))
        {
            String strSLKMsg = Util.addNewLine("Invalid File Structure: The "
                    + strName
                    + " file should be placed in the \""
                    + strDirReq + "\" directory for the operation to proceed.");
            SWDLLog.logError(strSLKMsg);
            throw new Exception(strSLKMsg);            
        }

    }// end of validateFileStructure

    /**
     * setFilesetSWComponents :
     * @param filesets
     */
    public void setFilesetSWComponents(Vector<SWComponent> filesets)
    {
        // The given vector is stored, not copied. getUniqueFilesetVersions will later remove
        // entries from the caller's vector too.
        this.filesetSWComponents = filesets;
    }

    /**
     * A helper method that finds non-existing directory to be used as a directory 
     * to temporarily store fileset during an overwrite operation.
     * @return A directory that does not exist and can be used as a 'backupDir'
     * in case of any failure during the copy phase of an overwrite operation.
     */
    private File findTempDirectory()
    {
        File temp;
        int count = 0;
        do
        {
            count++;
            // Counting starts at 1 and returns the first name that does not exist, e.g.
            // OverwriteTemp2.SWDL when OverwriteTemp1.SWDL is already there.
            temp = new File(strFtpServerLoginDirectory+File.separatorChar+"OverwriteTemp"+count+".SWDL");
        }
        while(temp.exists());            
        return temp;
    }  
    
    /**
     * Returns whether the path is an SLK config file of the empty SLK
     * fileset while logged in as the SLK user.
     * 
     * @param path
     *            Component fileset path.
     * @return True if the fileset is empty/no data,
     *         False otherwise.
     */
    private boolean isEmptySLKFilesetPath(String path)
    {
        File lfile = new File(path);
        if(lfile.getName().equalsIgnoreCase(
                ApplParams.instance().getSLKConfigFileName()))
        {
            // The grandparent is the component directory. For <dir>/<SLK dir>/<SLK config> it is
            // <dir>, which is compared with EMPTY_SLK_DEPOTPATH, ignoring case.
            File parDir = lfile.getParentFile().getParentFile();
            if(isLoginSLK
                    && parDir.getName().equalsIgnoreCase(
                            SWComponent.EMPTY_SLK_DEPOTPATH))
                return true;
        }

        return false;
    } 
    
    /**
     * Determines whether the device type of the passed SWComponent has the
     * current login as its FTP login.
     * 
     * @return True if the device type matches the home directory otherwise
     *         false.
     */
    private boolean isHomeDirectoryFor(SWComponent fSWComp)
    {
        // Components without a device type never belong to a non-SLK login.
        DeviceType deviceFileset = fSWComp.getDeviceType();
        if(deviceFileset==null){
            
            return false;
        }
            // This is an exact, case-sensitive comparison with the login from the last directory
            // lookup.
            return strLogin.equals(deviceFileset.getFtpLogin());     
    }     
}
