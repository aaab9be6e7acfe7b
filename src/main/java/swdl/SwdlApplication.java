/*
 * Holds startup configuration steps behind a lazily created singleton: log4j setup,
 * single-instance and operation locks, SNMP parameters, translators and the exit manager.
 * configureLoggingFileAndLevel reads log4j.properties from the params directory, fills an empty
 * base path and aligns the rolling threshold with the given level. It saves the file only when
 * something changed, then points the log4j context at it. setSavedLevel later rewrites only the
 * threshold. A configuration that cannot be read or saved at startup ends in reportErrors, which
 * calls the exit manager, so setExitManager must run first.
 */
package swdl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Properties;

import javax.swing.JFrame;

import org.apache.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;

import pnm.ui.UIDialog;
import pnm.util.PnmSnmp;
import pnm.util.Translator;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Util.AppLock;
import swdl.Util.ApplParams;
import swdl.Util.ExitManager;
import swdl.Util.SwdlLogger;

/**
 * This class is responsible for initial configuration of the 
 * Software Download application.
 */
public class SwdlApplication 
{
    private static final String FILE = "SwdlApplication";
    
    /**
     * Declared volatile so that the double-checked creation in getInstance publishes a fully built
     * object.
     */
    private static volatile SwdlApplication _instance = null;
    
    /**
     * Null until setExitManager is called, and every exit path in this class dereferences it.
     */
    private ExitManager _exitManager = null;
    
    private static final String LOCKFILENAME = "lock";
    
    private static final String OPERATIONLOCKFILENAME = "operationlock";
    
    /**
     * The two keys in log4j.properties that startup may rewrite.
     */
    private final static String LOG4J_BASE_PATH = "property.basePath";
    
    private final static String LOG4J_FILTER_THRESHOLD_LEVEL = "appender.rolling.filter.threshold.level";
    
    /**
     * This block makes sure that only one application session is allowed to be
     * executed. A second session is closed when the lock cannot be acquired.
     * It also initializes the operation lock.
     */
    protected void checkLockFile(MultisiteAdapter multisiteAdapter)
    {
        // A lock found in this system-wide location is first tried, which refuses the start if
        // another session holds it, and then released. The lock that is kept is the one beside the
        // depot.
        final String homePath = System.getenv("ALLUSERSPROFILE") + File.separator + "Motorola" + File.separator + "swdl";
        String lockPath = homePath + File.separator + LOCKFILENAME;
        // If a lock file exists in the ALLUSERSPROFILE location, check it and release it again
        if(new File(lockPath).exists())
        {
            checkLockFile(multisiteAdapter,lockPath);
            AppLock.getInstance().releaseLock();
        }
        String swDepotPath = ApplParams.instance().getSWDepotPath();
        File depotPath = new File(swDepotPath);
        // The kept lock lives in the parent directory of the software depot, which is created if
        // it is missing.
        String lockFilePathDirectory = depotPath.getParentFile().getAbsolutePath();
        createLockDir(lockFilePathDirectory);
        String customLockPath = lockFilePathDirectory + File.separator + LOCKFILENAME; 
        checkLockFile(multisiteAdapter,customLockPath);
        // "tmp" is appended to the params directory string without a separator.
        String operationLockPath = ApplParams.instance().getParamsDir()+"tmp";
        createLockDir(operationLockPath);
        // Debug flag 128 is passed to the init of the operation lock, just as it is for the
        // application lock.
        boolean debug = ApplParams.instance().checkDebugFlag(128);
        AppLock.getOperationInstance().init(operationLockPath+File.separator+OPERATIONLOCKFILENAME,debug);
      
        
    }

    /**
     * Creates the lock directory if it does not exist yet.
     * 
     * @param path directory to create
     */
    private void createLockDir(String path) 
    {
        // A failed mkdirs is only logged, and startup continues.
        File aPath = new File(path);
        if(!aPath.exists())
        {
            SwdlLogger.info(FILE, "Creating SWDL lock directory: " + path);
            if (new File(path).mkdirs()) 
            {
                SwdlLogger.info(FILE, "SWDL lock directory created");
            }
            else
            {
                SwdlLogger.error(FILE, "SWDL lock directory creation failed");
            }
        }
        else
        {
            SwdlLogger.info(FILE, "SWDL lock directory already exist");
        }
        
    }
    /**
     * Tries to acquire the application lock and exits when it is already held.
     * 
     * @param multisiteAdapter adapter used to show the error
     * @param lockPath path of the lock file
     */
    private void checkLockFile(MultisiteAdapter multisiteAdapter,String lockPath)
    {
        boolean debug = ApplParams.instance().checkDebugFlag(128);
        // init rebinds the single shared AppLock instance to this path, so the system-wide check
        // and the depot lock reuse the same object.
        AppLock.getInstance().init(lockPath,debug);
        if (!AppLock.getInstance().tryLock())
        {
            SwdlLogger.error(FILE, "WARNING: Attempt to launch a second session of SWDL. ");
            String message = AppLock.getInstance().getFailReason() + "The second instance is not allowed.";
            // AppLock's failure reason is put in front of the message, which is shown through the
            // adapter's mode before exit code 6 is requested.
            multisiteAdapter.getSWDLMode().showError(message);
            SwdlApplication.getInstance().getExitManager().exit(6);
        }
    }

    /**
     * Due to the single instance pattern this method is used to get the owner
     * class instance. Though the constructor of the SwdlApplication class can
     * be invoked directly
     * 
     * @return an SwdlApplication instance
     */
    public static SwdlApplication getInstance()
    {
        // Double-checked locking: the outer read avoids locking once the instance exists, and the
        // inner check stops two threads from both creating one.
        if (_instance == null)
        {
            synchronized (SwdlApplication.class)
            {
                if (_instance == null)
                {
                    _instance = new SwdlApplication();
                }
            }
        }
        return (_instance);
    }
    
 /**
     * Initialize the translators
     * 
     * Associates PNM translator error codes with the
     * Software Download resource bundle.
     */
    protected void initTranslators() 
    {
        // Registers the same bundle name for IDs 0 to 4 and 6 to 9; ID 5 is not registered here.
        Translator.createTranslator(0, "swdl.Util.SwdlResourceBundle");
        Translator.createTranslator(1, "swdl.Util.SwdlResourceBundle");
        Translator.createTranslator(8, "swdl.Util.SwdlResourceBundle");
        Translator.createTranslator(3, "swdl.Util.SwdlResourceBundle");
        Translator.createTranslator(2, "swdl.Util.SwdlResourceBundle");
        Translator.createTranslator(7, "swdl.Util.SwdlResourceBundle");
        Translator.createTranslator(6, "swdl.Util.SwdlResourceBundle");
        Translator.createTranslator(4, "swdl.Util.SwdlResourceBundle");
        Translator.createTranslator(9, "swdl.Util.SwdlResourceBundle"); 

    }
    
    
    //---------------------------------------------------------------------------
    /**
     * Sets up general SNMP parameters and also 
     * discovery SNMP parameters
     */
    protected void initPnmSnmp()
    {
        // Every value comes from ApplParams, and discovery requests get their own retry and
        // timeout settings.
        PnmSnmp.setRemotePort(ApplParams.instance().getTargetSnmpPort());
        PnmSnmp.setCommunity(ApplParams.instance().getSnmpReadCommunity());
        PnmSnmp.setRetries(ApplParams.instance().getSnmpRetries());
        PnmSnmp.setTimeOut(ApplParams.instance().getSnmpTimeout());
        PnmSnmp.setDiscoveryRetries(ApplParams.instance().getDiscoverySnmpRetries());
        PnmSnmp.setDiscoveryTimeOut(ApplParams.instance().getDiscoverySnmpTimeout());
    }
    
    public ExitManager getExitManager()
    {
        return _exitManager;
    }
    
    public void setExitManager(ExitManager exitManager)
    {
        _exitManager = exitManager;
    }
    
    
    
    public void configureLoggingFileAndLevel(Level level,JFrame defaultFrame)
    {
        File propertiesFile = getPropertiesFile();
        String propertiesPath = null;
        try
        {
            // Decodes URL escapes such as %20 in the path. If decoding fails, reportErrors is
            // called and the path stays null.
            propertiesPath = URLDecoder.decode(propertiesFile.getAbsolutePath(), "UTF-8");
        }
        catch (UnsupportedEncodingException unsupportedEncoding)
        {
            reportErrors(defaultFrame);
        }
        
        // A null result means the file could not be read, which counts as a broken configuration.
        Properties logProperties = getPropertiesFromFile(propertiesPath);
        if(logProperties==null)
        {
            reportErrors(defaultFrame);
        }
        else
        {
        // Both the base path and the threshold are checked on every run.
        // The file is written only when something changed.
        boolean changesMade = setLogPath(logProperties) | setLevelThreshold(logProperties, level, defaultFrame);
        // A save is attempted only after a change, and a failed save reports an error. Otherwise
        // log4j reloads from the file.
        if(changesMade==true && !saveConfigurationToFile(logProperties, propertiesPath))
        {
            reportErrors(defaultFrame);
        }
        else
        {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        // Setting the config location makes log4j reconfigure from the file, so the new path and
        // threshold take effect.
        context.setConfigLocation(propertiesFile.toURI());
        }
        }
    }

    /**
     * Logs and returns null on any read error, and both callers treat null as unusable.
     */
    private Properties getPropertiesFromFile(String propertiesPath)
    {
        Properties logProperties = new Properties();
        try 
           (FileReader configReader = new FileReader(propertiesPath))
        {
            logProperties.load(configReader);
        } 
        catch (IOException ioException) 
        {
            SwdlLogger.error(FILE, "ERROR: Problems with log4j.properties file");
            return null;
        }
        return logProperties;
    }

    /**
     * Rewrites the whole file with Properties.store, which emits keys in its own order and
     * replaces the file's comments with this header plus a date line.
     */
    private boolean saveConfigurationToFile(Properties logProperties, String propertiesPath) 
    {
        try (FileOutputStream fileOutputStream = new FileOutputStream(propertiesPath))
        {
          logProperties.store(fileOutputStream, "Software Download log4j configuration file\n"
                  + "property.basePath and appender.rolling.filter.threshold.level are updated during SWDL initalization.");
          return true;
        } 
        catch (IOException ioException) 
        {
          SwdlLogger.error(FILE, "ERROR: Problems with log4j.properties file. Cannot save to file.");
          return false;
        }
    }

    private File getPropertiesFile()
    {
        // The file is resolved inside the params directory given by ApplParams.
        return new File(ApplParams.instance().getParamsDir(), "log4j.properties");
    }

    private boolean setLogPath(Properties logProperties)
    {
        // Only an empty base path is filled in with the log path, and a configured path is kept as
        // it is.
        if (logProperties.getProperty(LOG4J_BASE_PATH).equals(""))
        {
            logProperties.setProperty(LOG4J_BASE_PATH, ApplParams.instance().getLogPath());
            return true;
        }
        return false;
    }

    private boolean setLevelThreshold(Properties logProperties, Level level, JFrame defaultFrame) 
    {
        String levelInFile = logProperties.getProperty(LOG4J_FILTER_THRESHOLD_LEVEL);
        // An empty value reports an error, which exits. A differing value is replaced: for
        // example, WARN in the file with a DEBUG level becomes DEBUG and returns true.
        if(levelInFile.length()==0)
        {
            SwdlLogger.error(FILE, "Incorrect appender.rolling.filter.threshold.level in log4j properties file");
            reportErrors(defaultFrame);
        }
        else if(!levelInFile.equals(level.toString()))
        {
            logProperties.setProperty(LOG4J_FILTER_THRESHOLD_LEVEL, level.toString());
            return true;
        }
        return false;
    }
    
    private void reportErrors(JFrame defaultFrame)
    {
        SwdlLogger.error(FILE, "ERROR: Problems with log4j.properties file");
        // With a frame, a localized warning is shown first. Both branches request exit code 1.
        if (null != defaultFrame)
        {
        	UIDialog.showWarningDialog(defaultFrame, SWDLResourceBundle.getResourceBundle().getString("LOG4J.Error"), true);
            getInstance().getExitManager().exit(1);
        }
        else
        {
            getInstance().getExitManager().exit(1);
        }
    }
  
    /**
     * Applies a new level at run time. The logger level is set even when the file cannot be read.
     * The threshold is then stored from the logger's resulting Level and log4j reloads. Unlike at
     * startup, a failed save is ignored and the reload still happens.
     */
    public void setSavedLevel(int swdlLevel)
    {
        File propertiesFile = getPropertiesFile();
        Properties logProperties = null;
        try 
        {
            logProperties = getPropertiesFromFile(URLDecoder.decode(propertiesFile.getAbsolutePath(), "UTF-8"));
        }
        catch (UnsupportedEncodingException unsupportedEncoding)
        {
            SwdlLogger.error(FILE, "ERROR: Problems with log4j.properties file");
        }
        SwdlLogger.setLoggerLevel(swdlLevel);
        if (logProperties == null)
        {
            return;
        }
        logProperties.setProperty(LOG4J_FILTER_THRESHOLD_LEVEL, SwdlLogger.getLoggerLevel().toString());
        saveConfigurationToFile(logProperties, propertiesFile.getAbsolutePath());
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        context.setConfigLocation(propertiesFile.toURI());
    }
}
