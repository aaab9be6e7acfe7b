package swdl;

import com.motorolasolutions.css.auth.AuthService;
import com.motorolasolutions.css.verifier.JavaVersionVerifier;

import java.awt.HeadlessException;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

import org.apache.log4j.Level;

import pnm.srvmgr.ServerManager;
import pnm.util.PnmSnmp;
import pnm.util.SnmpAttributes;

import swdl.Bridge.SwdlBridge;
import swdl.Discriminator.DiscrLog;
import swdl.Discriminator.DiscrStatusCbIF;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLEvent;
import swdl.Gui.FileManager.ImportComponentDialog;
import swdl.Gui.FileManagerPanel;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.ProgressLogs.SWDLLogManager;
import swdl.SWRepository.SWComponent;
import swdl.SWRepository.SWDepot;
import swdl.SWRepository.SWRepos;
import swdl.Sftp.Sftpd;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.AppExit;
import swdl.Util.ApplParams;
import swdl.Util.Ftpd;
import swdl.Util.OperationType;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

/**
 * The entry point of the command line Swdl: one operation on one device, without windows. It
 * imports the fileset into the depot, connects to the device through the console adapter (id 0,
 * ConsoleSWDLMode) and runs the operation; the console classes print the progress and end the
 * process with the SwdlConstants.SWDL_* codes. In a GUI run the instance stays out of console mode.
 */
public final class ConsoleSwdl implements DiscrStatusCbIF
{
    private static final String FILE = "ConsoleSwdl.java";

    /** The console adapter's id; progress and the operation go through it. */
    private static final int OPERATION_ID = 0;

    private static final String MINIMUM_ALLOWED_JAVA_VERSION = "1.8.0_162";

    /** SnmpAttributes security levels: authNoPriv, authPriv. */
    private static final byte AUTH_NO_PRIV = 2;
    private static final byte AUTH_PRIV = 3;

    private static final String[] OPERATIONS = { "t", "transfer", "i", "install", "ti", "transferinstall", "c", "connect" };

    private static final String USAGE =
        "Usage: ./swdl.sh console -ip <device IP address> -cfg <fileset configuration file> -op <operation>\n"
      + "                         [-force] [-auth <SNMPv3 passphrase> [-priv <SNMPv3 passphrase>]]\n"
      + "  -ip     the device to download to\n"
      + "  -cfg    configuration file of the fileset to import into the depot and download\n"
      + "  -op     t|transfer, i|install, ti|transferinstall or c|connect (show the versions only)\n"
      + "  -force  do the operation even if the software is already transferred or running\n"
      + "  -auth   SNMPv3 authentication passphrase (the user is the SNMP community)\n"
      + "  -priv   SNMPv3 privacy passphrase (needs -auth)\n"
      + "Exit codes:";

    private static ConsoleSwdl instance = null;

    private volatile boolean consoleSwdlMode = false;
    private volatile boolean reportReady = false;
    private volatile OperationType operationType = null;

    private String ip;
    private String configFile;
    private String requestedOperationType;
    private boolean force = false;
    private String authPass;
    private String privPass;

    private String versionOfFileset;
    private DeviceTypeConstantInformation deviceTypeOfFileset = DeviceTypeConstantInformation.NO_DEVICE;

    private ConsoleSwdl()
    {
    }

    public static synchronized ConsoleSwdl getInstance()
    {
        if (instance == null)
        {
            instance = new ConsoleSwdl();
        }
        return instance;
    }

    public static void main(String[] args)
    {
        final ConsoleSwdl console = getInstance();
        final SwdlApplication application = SwdlApplication.getInstance();
        application.setExitManager(new AppExit());
        if (!console.parseArguments(args))
        {
            console.printUsage();
            application.getExitManager().exit(SwdlConstants.SWDL_ERROR_INCORRECT_COMMAND_LINE_PARAMETERS);
        }
        console.consoleSwdlMode = true;

        // Logging first, so the failures of the checks below reach the log (no frame: no dialog).
        Level level = SwdlLogger.setLoggerLevel(ApplParams.instance().getAuditLevel());
        application.configureLoggingFileAndLevel(level, null);
        console.checkJavaVersion();
        console.rbacCheck();

        // The console adapter shows a lock failure (second instance) and carries the operation.
        MultisiteAdapter adapter = MultisiteAdapterFactory.createMultiSiteAdapter(OPERATION_ID, SubSystemType.CONSOLE);
        application.checkLockFile(adapter);
        application.initPnmSnmp();
        application.initTranslators();
        SwdlLogger.info(FILE, "Console SWDL Version is " + SwdlConstants.SWDL_INTERNAL_VERSION);

        // Starts the DiscriminatorCtrl, which carries the report and depot events.
        SwdlBridge.instance();
        final ServerManager serverManager = ServerManager.getInstance();
        serverManager.setServerIp(ApplParams.instance().getSwdlManagerIpAddress().getHostAddress());
        serverManager.registerService(new Ftpd());
        serverManager.registerService(new Sftpd());

        // Registered after the log manager, so the report is written when this hears of it.
        SWDLLogManager.getInstance();
        DiscriminatorCtrl.instance().registerStatusCb(new DiscrLog(), console, null);

        console.importFileset();
        adapter.handleConnect();
        // The console classes end the process with its exit code when the operation is over;
        // the threads doing the operation are daemons, so this one keeps the process until then.
        try
        {
            Thread.currentThread().join();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * @return false for a wrong command line
     */
    private boolean parseArguments(String[] args)
    {
        for (int i = 0; i < args.length; i++)
        {
            String option = args[i];
            if ("-force".equals(option))
            {
                force = true;
                continue;
            }
            if (i + 1 == args.length || args[i + 1].isEmpty())
            {
                return false;
            }
            String value = args[++i];
            if ("-ip".equals(option))
                ip = value;
            else if ("-cfg".equals(option))
                configFile = value;
            else if ("-op".equals(option))
                requestedOperationType = value;
            else if ("-auth".equals(option))
                authPass = value;
            else if ("-priv".equals(option))
                privPass = value;
            else
                return false;
        }
        return ip != null && configFile != null && Arrays.asList(OPERATIONS).contains(requestedOperationType)
            && (privPass == null || authPass != null);
    }

    private void printUsage()
    {
        StringBuilder usage = new StringBuilder(USAGE);
        for (int code = 0; code < SwdlConstants.SwdlErrorCodes.length; code++)
        {
            usage.append(String.format("%n  %2d  %s", code, SwdlConstants.SwdlErrorCodes[code]));
        }
        printlnError(usage.toString());
    }

    /**
     * Ends the process with exit code 1 when the running Java is too old.
     */
    private void checkJavaVersion()
    {
        if (!JavaVersionVerifier.isJavaVersionAllowed(MINIMUM_ALLOWED_JAVA_VERSION, System.getProperty("java.version")))
        {
            String message = "Minimum allowed Java version is " + MINIMUM_ALLOWED_JAVA_VERSION + ". Application is closed.";
            SwdlLogger.error(FILE, message);
            printlnError("Error: " + message);
            SwdlApplication.getInstance().getExitManager().exit(SwdlConstants.SWDL_ERROR_CONFIG_ERROR);
        }
    }

    /**
     * Ends the process with exit code 8 when the start is refused.
     */
    private void rbacCheck()
    {
        AuthService service = new AuthService();
        if (!service.validateAppStart("SWDL") || service.shouldDisplayError())
        {
            printlnError("Error: " + service.getPopupMessage());
            SwdlApplication.getInstance().getExitManager().exit(SwdlConstants.SWDL_ERROR_AUTHORIZATION_FAILED);
        }
    }

    /**
     * Reads the fileset's version and device type from its configuration file and imports it into
     * the local depot through the File Manager's import (which reports through the console adapter
     * and exits 3 for a missing file, 4 for a name it does not take, 9 for a bad checksum). A
     * fileset the depot already has is not imported again.
     */
    private void importFileset()
    {
        File file = new File(configFile);
        SWComponent fileset = null;
        if (file.exists())
        {
            try
            {
                Vector<SWComponent> components = SWRepos.instance().getRemoteSWDepot(configFile).getSWComponents();
                if (components.isEmpty())
                {
                    printlnError("Error: No fileset found in " + file.getAbsolutePath());
                    SwdlApplication.getInstance().getExitManager().exit(SwdlConstants.SWDL_ERROR_FILESETS_CANNOT_BE_RETRIEVED_FROM_DEPOT);
                }
                fileset = components.firstElement();
            }
            catch (Exception e)
            {
                SwdlLogger.error(FILE, "Cannot read " + file.getAbsolutePath() + ": " + e.getMessage());
                printlnError("Error: Invalid fileset configuration file " + file.getAbsolutePath() + ". " + e.getMessage());
                SwdlApplication.getInstance().getExitManager().exit(SwdlConstants.SWDL_ERROR_IMPORT_CONFIG_FILE_INVALID);
            }
        }
        ImportComponentDialog dialog = null;
        try
        {
            dialog = new ImportComponentDialog(null, new FileManagerPanel(false));
        }
        catch (HeadlessException e)
        {
            printlnError("Error: The fileset import needs a display (set DISPLAY, or start under xvfb-run). " + e.getMessage());
            SwdlApplication.getInstance().getExitManager().exit(SwdlConstants.SWDL_ERROR_CONFIG_ERROR);
        }
        catch (Exception e)
        {
            SwdlLogger.error(FILE, "Cannot open the software depot: " + e);
            printlnError("Error: Cannot open the software depot. " + e);
            SwdlApplication.getInstance().getExitManager().exit(SwdlConstants.SWDL_ERROR_FILESETS_CANNOT_BE_RETRIEVED_FROM_DEPOT);
        }
        // a missing file or a name the import does not take ends the process here
        dialog.validateAndLoadConfigFIle(configFile);

        versionOfFileset = fileset.getNmaVersionString();
        deviceTypeOfFileset = DeviceTypeConstantInformation.getInstanceByOid(fileset.getNmaVerTableOID());
        // The import takes filesets only of the devices the depot keeps software for; for any
        // other it would wait on a message window.
        if (null == deviceTypeOfFileset.getFtpLogin())
        {
            printlnError("Error: Fileset " + versionOfFileset + " is for no device type the depot keeps software for ("
                + fileset.getNmaVerTableOID() + ").");
            SwdlApplication.getInstance().getExitManager().exit(SwdlConstants.SWDL_ERROR_FILESETS_CANNOT_BE_RETRIEVED_FROM_DEPOT);
        }
        printlnInfo("Fileset: " + versionOfFileset + " (" + deviceTypeOfFileset.getLongDisplayName() + ")");

        SWDepot localDepot = SWRepos.instance().getLocalDepot();
        if (localDepot.hasComponent(versionOfFileset))
        {
            SwdlLogger.info(FILE, "Fileset " + versionOfFileset + " is already in the depot, not imported.");
            dialog.dispose();
            return;
        }
        dialog.importFileset();
        dialog.dispose();
        if (!localDepot.hasComponent(versionOfFileset))
        {
            printlnError("Error: Fileset " + versionOfFileset + " could not be imported into the depot.");
            SwdlApplication.getInstance().getExitManager().exit(SwdlConstants.SWDL_ERROR_FILESETS_CANNOT_BE_RETRIEVED_FROM_DEPOT);
        }
        printlnInfo("Fileset " + versionOfFileset + " imported into the depot.");
    }

    /**
     * Gives the console operation (id 0) the SNMPv3 credentials of the command line; without
     * -auth it has none, so a device that answers SNMPv3 only fails authorization.
     */
    public void setSnmpCredentials()
    {
        SnmpAttributes attributes = new SnmpAttributes();
        if (authPass != null)
        {
            attributes.setSecurityLevel(privPass != null ? AUTH_PRIV : AUTH_NO_PRIV);
            attributes.setAuthPass(authPass.getBytes(StandardCharsets.UTF_8));
            if (privPass != null)
            {
                attributes.setPrivPass(privPass.getBytes(StandardCharsets.UTF_8));
            }
            attributes.setSnmpCredentialsFlag(true);
        }
        PnmSnmp.setSnmpAttributes(OPERATION_ID, attributes);
    }

    /**
     * The report is written when the progress is written to the log file.
     */
    @Override
    public void statusCb(SWDLEvent event, Object userData)
    {
        if ("Write Progress to Log File".equals(event.getAdditionalMsg()))
        {
            reportReady = true;
        }
    }

    @Override
    public String name()
    {
        return "ConsoleSwdl";
    }

    public boolean isConsoleSwdlMode()
    {
        return consoleSwdlMode;
    }

    public boolean isReportReady()
    {
        return reportReady;
    }

    public boolean isForce()
    {
        return force;
    }

    public String getIp()
    {
        return ip;
    }

    public String getRequestedOperationType()
    {
        return requestedOperationType;
    }

    public OperationType getOperationType()
    {
        return operationType;
    }

    public void setOperationType(OperationType operationType)
    {
        this.operationType = operationType;
    }

    public String getVersionOfFileset()
    {
        return versionOfFileset;
    }

    public DeviceTypeConstantInformation getDeviceTypeOfFileset()
    {
        return deviceTypeOfFileset;
    }

    public void printlnInfo(String message)
    {
        System.out.println(message);
        System.out.flush();
    }

    public void printlnError(String message)
    {
        System.err.println(message);
        System.err.flush();
    }
}
