/*
 * Starts the software download application. main first sets GUI defaults and the exit manager,
 * then configures logging, and then runs the Java version and start-permission checks. Each check
 * calls the exit manager on failure, so the exit manager must be set before them. Next it may
 * redirect stderr to a file, registers a Windows app user model ID through JNA, sets the look and
 * feel and takes the single-instance lock. It then initializes SNMP and the translators, shows a
 * splash while the FTP and SFTP services are registered, and finally opens the create-operation
 * window. The static helpers convert addresses between dotted decimals, hex text and character
 * strings.
 */
package swdl;

import com.motorolasolutions.css.auth.AuthService;
import com.motorolasolutions.css.verifier.JavaVersionVerifier;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.WString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.apache.log4j.Level;

import pnm.srvmgr.ServerManager;
import pnm.ui.UIConstants;
import pnm.ui.UIDialog;

import swdl.Bridge.SwdlBridge;
import swdl.Gui.Defaults.GuiDefaults;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.Gui.SwdlSplash;
import swdl.Operations.OperationsManager;
import swdl.ProgressLogs.SWDLLogManager;
import swdl.Sftp.Sftpd;
import swdl.SystemComponents.SubSystemType;
import swdl.Util.AppExit;
import swdl.Util.ApplParams;
import swdl.Util.Ftpd;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

/**
 * 
 * The entry point class of Swdl.
 */
@SuppressWarnings("squid:S3396")

public class Swdl extends SwdlApplication
{
    /**
     * Passed to the shell32 call in main. The log messages tie it to taskbar pin and unpin.
     */
    private static final String PIN_UNPIN_APPLICATION_ID = "Motorola.Rs.SoftwareDownload"; 
    private static final String  WIN7      = "6.1";
    /**
     * Source tag passed with every log call from this class.
     */
    private static final String FILE= "Swdl.java";
    
    /**
     * Minimum time in milliseconds that the splash stays visible, counted from its creation. Time
     * already spent on initialization is subtracted from it.
     */
    private static final int MIN_SPLASH_DURATION = 2000;
    
    /**
     * Shared parent for the icon and for the error and warning dialogs. It is also handed to
     * logging setup, so a broken log configuration can show a dialog before exiting.
     */
    protected static JFrame defaultFrame = new JFrame();
    
    private static final String LOCKFILEDIR = "Motorola" + File.separator + "swdl";
    private static final String LOCKFILENAME = "lock";
    private static final String MINIMUM_ALLOWED_JAVA_VERSION = "1.8.0_162";
    /**
     * ID used only for the temporary multisite adapter that reports lock failures. The adapter is
     * marked for removal right after the lock check.
     */
    private static final int OPERATION_ID = 0;
 

    @SuppressWarnings("restriction")
    public static void main(String[] args)
    {
        java.lang.String mgrInvokedSymbol = "MGR_INVOKED";
        
        // set default GUI parameters
        (new GuiDefaults()).setGuiDefaults();

       // Setup Exit Manager implementation
        getInstance().setExitManager(new AppExit());
        // When debug flag 32 is set, level 15 is used; otherwise the configured audit level is
        // used. The returned Level becomes the log4j threshold in configureLoggingFileAndLevel.
        Level level = SwdlLogger.setLoggerLevel(ApplParams.instance().checkDebugFlag(32) ? 15 : ApplParams.instance().getAuditLevel());
        getInstance().configureLoggingFileAndLevel(level,defaultFrame);
        // Both checks run after logging is set up, so their failures are logged. They also run
        // before the lock is taken, so a refused start holds no lock.
        checkJavaVersion();
        rbacCheck();
      
        
        // The comparison ignores case, so any capitalisation of true enables the redirect.
        if (ApplParams.instance().getWriteOutStdErrLogFile().equalsIgnoreCase("true"))
        {
            // Route error output to special log file
            routeErrorToFile();
        }
        else
        {             
            SwdlLogger.info(FILE, "Text from StdErr not routed to log file.");
        }
               
        final String osVersion = System.getProperties().getProperty("os.version");
        SwdlLogger.info(FILE, "OS version: " + osVersion);
        
        //Now check if the OS is Windows 7 or above
        if (osVersion != null && osVersion.compareTo(WIN7) >= 0)
        {
            try
            {
                // Binds this class's native method to shell32 through JNA direct mapping, which
                // must happen before the call below. A load failure surfaces as a LinkageError,
                // which the catch logs so that startup continues.
                Native.register("shell32");  
                SwdlLogger.info(FILE, "Shell32 registered"); 
                
                // Now call SetCurrentProcessExplicitAppUserModelID function
                final NativeLong result = SetCurrentProcessExplicitAppUserModelID(new WString(PIN_UNPIN_APPLICATION_ID));
                // The result is a Windows HRESULT, where zero means the ID was applied.
                if (result.longValue() != 0L)
                {
                    SwdlLogger.warn(FILE, 
                      "Cannot set AppUserModelID to " + PIN_UNPIN_APPLICATION_ID + ". Pin/Unpin won't work");
                }
                else
                {
                    SwdlLogger.info(FILE, 
                                    "Application ID has been set to " + PIN_UNPIN_APPLICATION_ID + ". Pin/Unpin works");
                }
            }
            catch(Exception | LinkageError e)
            {
                SwdlLogger.warn(FILE, 
                                "Cannot add Application ID. Pin/Unpin won't work");
                SwdlLogger.warn(FILE, e.getMessage());
            }
        }
        final ImageIcon icon = new ImageIcon(UIConstants.IMAGES_DIR + "sw_download_256.png");    
        defaultFrame.setIconImage(icon.getImage());
       
       
        // Make look&feel same as running OS
        try 
        {
            // On failure this only logs, and Swing's default look and feel stays in effect.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e) 
        {
            SwdlLogger.error(FILE, "Setting of L&F failed: " + e.getMessage());
        }
        
        // Acquire the application lock using a temporary multisite adapter
        MultisiteAdapter multisiteAdapter = MultisiteAdapterFactory.createMultiSiteAdapter(OPERATION_ID, SubSystemType.UNKNOWN_SUBSYSTEMTYPE);
        // If another session holds the lock, the adapter shows the reason and the exit manager is
        // called with code 6.
        getInstance().checkLockFile(multisiteAdapter);
        // The adapter is needed only to report a lock failure, so it is released right after the
        // check.
        MultisiteAdapterFactory.markAdapterToRemove(OPERATION_ID);
        
        // Set up PnmSnmp parameters
        getInstance().initPnmSnmp();
        
        // Initialize message translators
        getInstance().initTranslators();
        
        // Is there a variable set to invoke MGR via command line?
        if (System.getProperty(mgrInvokedSymbol) != null)
        {
             SwdlLogger.info(FILE, "MGR_INVOKED symbol defined");
        }
        else
        {
             SwdlLogger.info(FILE, "MGR_INVOKED symbol not defined");
        }
        String versionNumber;      
        
        // The version shown is not fetched from PNM; it comes from the internal constant below.
        SwdlLogger.info(FILE, "SWDL PNM version is not retrieved");
  
        //  Get the copyright year
        final String year = SwdlConstants.SWDL_COPYRIGHT_YEAR;
        SwdlLogger.info(FILE,"The copyright year is "+ year);
        
       //Get the version name
        versionNumber = new String(SwdlConstants.SWDL_INTERNAL_VERSION);

        SwdlLogger.info(FILE,"SWDL Version is "+versionNumber);
        final SwdlSplash splashScreen = new SwdlSplash("VERSION: " + versionNumber,
                                                       year, UIConstants.IMAGES_DIR + "splash_screen.png");
        // The start time is taken after the splash is built, so the minimum duration counts from
        // its appearance.
        final long splashStartTimeMillis = System.currentTimeMillis();
        
        final SwdlBridge bridge = SwdlBridge.instance();
        
        // Configure ftp and sftp connection
        final ServerManager serverManager = ServerManager.getInstance();
        // The FTP and SFTP services registered below are given the manager's configured address in
        // text form.
        serverManager.setServerIp(ApplParams.instance().getSwdlManagerIpAddress().getHostAddress());
        SwdlLogger.info(FILE, "Registering ftp service...");
        serverManager.registerService(new Ftpd());
        SwdlLogger.info(FILE, "Registering sftp service...");
        serverManager.registerService(new Sftpd());
        
        // Check how long actually took app initialization, then
        // show splash screen over app for some time, at least MIN_SPLASH_DURATION.
        long splashDuration = MIN_SPLASH_DURATION - (System.currentTimeMillis() - splashStartTimeMillis); 
        // Example: if registration took 500 ms, 1500 ms remain; if it took 2500 ms, the result is
        // -500 and is clamped to 0. The upper clamp only applies when the measured elapsed time is
        // negative.
        if (splashDuration < 0)
        {
            splashDuration = 0;
        }
        else if (splashDuration > MIN_SPLASH_DURATION)
        {
            splashDuration = MIN_SPLASH_DURATION; 
        }
        if (splashDuration > 0)
        {
            try
            {
                // An interrupt is swallowed, and the splash is then dismissed early.
                Thread.sleep(splashDuration);
            }
            catch (Exception e)
            {
            }
        }
        splashScreen.disposeFrame();
        
        // Initialize SWDL log manager
        SWDLLogManager.getInstance();

        try 
        {
            // Opens the first operation window with the next ID from the operations manager. Any
            // failure goes to a panic log with code 10.
            bridge.ShowCreateOpWindow(OperationsManager.instance().getNextOpId());
        } 
        catch (Exception e) 
        {
            SwdlLogger.panic(10, FILE, "Error: Unable to obtain operation-id from Operation Manager" + e);
        }  
    }//end main


/**
 * The start is refused when the auth service rejects SWDL, or when it has an error to display even
 * though the start was accepted. In either case the service's message is shown as a warning and
 * the exit manager is called with code 8.
 */
private static void rbacCheck() 
{
	  AuthService service = new AuthService();
	  if (!service.validateAppStart("SWDL") || service.shouldDisplayError())
	  {
		  UIDialog.showWarningDialog(defaultFrame, service.getPopupMessage(), true);
		  getInstance().getExitManager().exit(8);
		  
		}
}
/**
 * Compares the running java.version with the fixed minimum through the verifier. When the version
 * is not allowed, it logs, shows an error dialog and exits with code 1.
 */
private static void checkJavaVersion()
  {
    String currentJavaVersion = System.getProperties().getProperty("java.version");

    Boolean versionAllowed = JavaVersionVerifier.isJavaVersionAllowed(MINIMUM_ALLOWED_JAVA_VERSION, currentJavaVersion);

    if(versionAllowed == false)
    {
      String versionFailMessage = "Minimum allowed Java version is " + MINIMUM_ALLOWED_JAVA_VERSION + ". Application is closed.";
      SwdlLogger.error(FILE, versionFailMessage);
      exitWithError(versionFailMessage, 1);
    }
  }
  /**
   * Logs a fixed network-configuration line, then shows the caller's own message and exits with
   * code 1.
   */
  public static void exitWithErrorPopup(String message)
  {
    final String networkError = "Network Configuration problem occured. ";
    SwdlLogger.error(FILE, networkError);
    exitWithError(message, 1);
  }
  
  /**
   * Shared by the version check and the network error path. The dialog is shown first and only
   * then does the exit manager receive the code.
   */
  private static void exitWithError(String message, Integer exitValue)
  {
    UIDialog.showErrorDialog(defaultFrame, message, true);
    getInstance().getExitManager().exit(exitValue);
  }
  
  /**
   * Splits on whitespace, parses each token as hex and appends the char with that code. Example:
   * "41 42" gives "AB". A token that is not hex throws NumberFormatException to the caller.
   */
  public static String oct2Dis(String hexIP)
  {
      String result = "";
            
      StringTokenizer ipValues = new StringTokenizer(hexIP);
      
      while (ipValues.hasMoreTokens()) 
      {
          result = result.concat(String.valueOf((char) Integer.parseInt(ipValues.nextToken(), 16 )));             
      }
      
      return result;
  }
  
  public static String dis2Oct(String ip, String delimiter)
  {
      String result = "";
             
      StringTokenizer thisLine   = new StringTokenizer(ip,delimiter);
      while (thisLine.hasMoreTokens())
      {   
          String dd = Integer.toHexString(Integer.parseInt(thisLine.nextToken()));
          if(dd.length()<=1)
              result = result.concat("0");
          
          result = result.concat(dd);
      }   
      
      return result;
  }
  /**
   * Turns each dot-separated decimal into the char with that code, one char per field. Example:
   * "65.66" gives "AB", which disOctIP turns back into "65.66".
   */
  public static String dis2IP(String dis)
  {
      String result = "";
            
      StringTokenizer ipValues = new StringTokenizer(dis, ".");
      
      while (ipValues.hasMoreTokens()) 
      {
          result = result.concat(String.valueOf((char) Integer.parseInt(ipValues.nextToken() )));             
      }
      
      return result;
  }
  
  /**
   * Appends each char's code followed by a dot, then drops the final dot. Example: "AB" gives
   * "65.66". An empty input makes substring(0,-1) throw, and a null input throws on length(). Both
   * are caught and return an empty string with a warning.
   */
  public static String disOctIP(String result1)
  {
     

      String result = "";
      
      try
      {
        for (int i = 0 ; i<result1.length() ; i++)
          {
            result = result.concat(String.valueOf((int)(result1.charAt(i)))).concat(".");
          } 

              result1 = result.substring(0,result.length()-1);
      }
      catch (Exception e)
      {
          result1 = "";
          SwdlLogger.warn(FILE, "Error in converting OCTET-String to decimal IP address. Exception: " + e);
      }
      return result1;
  }

  /**
   * Has no implementation until Native.register("shell32") in main binds it.
   */
  private static native NativeLong SetCurrentProcessExplicitAppUserModelID(WString appID);

  // ************************************************************************
  //
  // ************************************************************************
  protected static void routeErrorToFile()
  {
    // The file name is the prefix, a medium Canadian-locale date and _HH_MM.log, with hour and
    // minute padded to two digits. For example, 9:05 gives _09_05. The log path is concatenated
    // without a separator, so it must end with one.
    final String errorFileStart = "Swdl_stdErr_output__";

    final DateFormat dateFormat = DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, Locale.CANADA);
    final Calendar cal = Calendar.getInstance();

    // log File name is appendix with the current date
    String dt = dateFormat.format(cal.getTime());
    String m = "";
    String h = "";

    // check if hour and minute value has to be padded with leading zero
    if (Integer.toString(cal.get(Calendar.HOUR_OF_DAY)).length() < 2)
    {
      h = "0";
    }
    if (Integer.toString(cal.get(Calendar.MINUTE)).length() < 2)
    {
      m = "0";
    }

    // Get the minute and hour to append them to the log File name
    m = m + Integer.toString(cal.get(Calendar.MINUTE));
    h = h + Integer.toString(cal.get(Calendar.HOUR_OF_DAY));

    dt = errorFileStart + dt + "_" + h + "_" + m + ".log";

    // create full path to the File
    String logFilePath = "" + ApplParams.instance().getLogPath() + dt;
    FileOutputStream logStream;

    // Create an output stream for the log file
    try
    {
      // If the file cannot be opened, stderr stays unchanged and only a warning is logged.
      logStream = new FileOutputStream(logFilePath);
    }
    catch (Exception e)
    {
      SwdlLogger.warn(FILE, "Swdl.java: routeErrorToFile, File " + logFilePath + " not found.");
      return;
    }

    // Set error output to the stream
    try
    {
      // Assign err to logger
      System.setErr(new PrintStream(logStream));
      SwdlLogger.info(FILE, "Text from StdErr has been routed to log file - " + logFilePath);
    }
    catch (SecurityException se)
    {

      // When replacing System.err is not permitted, the message is written into the already opened
      // file and also to the default logger.
      final String securityMessage = "Swdl.java: routeErrorToFile, SecurityException found, no permission to redirect StdErr - "
        + se.getMessage();
      // no redirect permission so write the message directly to the log file
      PrintStream securityLogPrint = new PrintStream(logStream);

      SwdlLogger.warn(FILE, securityMessage); // ensure that the message also
                                              // appear in default logger
      securityLogPrint.println(securityMessage);
    }
  }
  
  /**
   * Returns the same bundle that the log4j error dialog reads its text from.
   */
  public static ResourceBundle getResourceBundle()
  {
      return SWDLResourceBundle.getResourceBundle();
  }


}
