package swdl.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Application parameters. A singleton that reads the settings file swdl.properties from the
 * program's folder, named by the system property SWDLCFGPATH. Each key is the getter name
 * without "get" (AuditLevel, SWDepotPath, ...). A missing or unreadable key gives the default
 * written beside its getter. Relative paths resolve against the program's folder, and directory
 * getters end with a separator, since callers join file names to them without one.
 */
public class ApplParams
{
    private static final String FILE = "ApplParams";

    /** Name of the settings file inside the program's folder. */
    private static final String PARAMS_FILE_NAME = "swdl.properties";

    private static ApplParams instance = null;

    private final String paramsDir;
    private final File paramsFile;
    private final Properties props = new Properties();

    /** The DNS file chosen in this session; it is not stored. */
    private String dnsFileName;

    /**
     * Loads the settings on the first call.
     *
     * @return the application parameters
     */
    public static synchronized ApplParams instance()
    {
        if (instance == null)
        {
            String cfgPath = System.getProperty("SWDLCFGPATH");
            if (cfgPath == null || cfgPath.trim().length() == 0)
            {
                SwdlLogger.warn(FILE, "SWDLCFGPATH is not set, the working directory is used.");
                cfgPath = System.getProperty("user.dir");
            }
            instance = new ApplParams(cfgPath);
        }
        return instance;
    }

    /**
     * Reads the settings of the given program folder.
     */
    ApplParams(String cfgPath)
    {
        paramsDir = withSeparator(new File(cfgPath.trim()).getAbsolutePath());
        paramsFile = new File(paramsDir + PARAMS_FILE_NAME);
        try (InputStream in = new FileInputStream(paramsFile))
        {
            props.load(in);
            SwdlLogger.info(FILE, "Parameters read from " + paramsFile);
        }
        catch (IOException e)
        {
            SwdlLogger.warn(FILE, "Cannot read " + paramsFile + ", defaults are used: " + e.getMessage());
        }
        dnsFileName = path("DnsFileName", "");
    }

    // ------------------------------------------------------------------ helpers

    private static String withSeparator(String dir)
    {
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    private String string(String key, String def)
    {
        String value = props.getProperty(key);
        return (value == null) ? def : value.trim();
    }

    private int integer(String key, int def)
    {
        String value = props.getProperty(key);
        if (value != null)
        {
            try
            {
                return Integer.parseInt(value.trim());
            }
            catch (NumberFormatException e)
            {
                SwdlLogger.warn(FILE, "Invalid number for " + key + ": " + value + ", default " + def + " used");
            }
        }
        return def;
    }

    /** A file path; a relative one resolves against the program's folder. */
    private String path(String key, String def)
    {
        String value = string(key, def);
        if (value.length() == 0)
        {
            return value;
        }
        File f = new File(value);
        return f.isAbsolute() ? f.getPath() : new File(paramsDir, value).getPath();
    }

    /** A directory path, resolved like {@link #path} and ending with a separator. */
    private String dir(String key, String def)
    {
        String value = path(key, def);
        return (value.length() == 0) ? value : withSeparator(value);
    }

    /** Writes one key back into the settings file, so the value holds on the next start. */
    private synchronized void store(String key, String value)
    {
        props.setProperty(key, value);
        Properties onDisk = new Properties();
        try
        {
            if (paramsFile.exists())
            {
                try (InputStream in = new FileInputStream(paramsFile))
                {
                    onDisk.load(in);
                }
            }
            onDisk.setProperty(key, value);
            try (OutputStream out = new FileOutputStream(paramsFile))
            {
                onDisk.store(out, "Software Download settings");
            }
        }
        catch (IOException e)
        {
            SwdlLogger.error(FILE, "Cannot save " + key + " to " + paramsFile + ": " + e.getMessage());
        }
    }

    // ------------------------------------------------------------------ folders and logging

    /** The program's folder (SWDLCFGPATH), with a trailing separator. */
    public String getParamsDir()
    {
        return paramsDir;
    }

    /** Folder of the log files. */
    public String getLogPath()
    {
        return dir("LogPath", "logs");
    }

    /** Audit level of the log: 15 = debug (see SwdlLogger.setLoggerLevel). */
    public int getAuditLevel()
    {
        return integer("AuditLevel", 10);
    }

    /** "true" routes standard error into a file in the log folder. */
    public String getWriteOutStdErrLogFile()
    {
        return string("WriteOutStdErrLogFile", "false");
    }

    /** Debug bit mask; kept in the settings file. */
    private int getDebugMask()
    {
        return integer("DebugMask", 0);
    }

    /**
     * @return true when every bit of flag is set in the debug mask
     */
    public boolean checkDebugFlag(int flag)
    {
        return (getDebugMask() & flag) == flag;
    }

    /** Sets the bits of flag in the debug mask and stores the mask. */
    public void setDebugMask(int flag)
    {
        store("DebugMask", Integer.toString(getDebugMask() | flag));
    }

    /** Clears the bits of flag in the debug mask and stores the mask. */
    public void unsetDebugMask(int flag)
    {
        store("DebugMask", Integer.toString(getDebugMask() & ~flag));
    }

    // ------------------------------------------------------------------ software depot

    /** Folder of the local software depot. */
    public String getSWDepotPath()
    {
        return dir("SWDepotPath", "depot");
    }

    /** Depot folder searched for on read-only drives. */
    public String getSWDepotROMPath()
    {
        return string("SWDepotROMPath", "swdepot" + File.separator);
    }

    /** Folder used for remote depot files. */
    public String getSWDepotTFTPPath()
    {
        return dir("SWDepotTFTPPath", "tftp");
    }

    /** First drive letter scanned for a read-only depot. */
    public String getDriveScanStart()
    {
        return string("DriveScanStart", "D");
    }

    /** Last drive letter scanned for a read-only depot. */
    public String getDriveScanEnd()
    {
        return string("DriveScanEnd", "Z");
    }

    public String getSWConfigFileName()
    {
        return string("SWConfigFileName", "swdepot.cfg");
    }

    public String getSWDLConfigFileName()
    {
        return string("SWDLConfigFileName", "swdl.cfg");
    }

    public String getSWDLConfigFileNameV1()
    {
        return string("SWDLConfigFileNameV1", "swdl_v1.cfg");
    }

    public String getSWDLConfigFileNameV3()
    {
        return string("SWDLConfigFileNameV3", "swdl_v3.cfg");
    }

    public String getSWDLDirectory()
    {
        return string("SWDLDirectory", "swdl");
    }

    public String getSLKConfigFileName()
    {
        return string("SLKConfigFileName", "slk.cfg");
    }

    public String getSLKDirectory()
    {
        return string("SLKDirectory", "slk");
    }

    /** Depot path (relative to the SLK login folder) of the empty SLK fileset. */
    public String getEmptySLKDepotPath()
    {
        return string("EmptySLKDepotPath", "empty");
    }

    /** Template file copied to create the empty SLK fileset. */
    public String getEmptySLKFilesetName()
    {
        return path("EmptySLKFilesetName", "empty_slk.cfg");
    }

    /** Longest depot path accepted without a logged warning. */
    public int getMaximumDepotPathLength()
    {
        return integer("MaximumDepotPathLength", 200);
    }

    // ------------------------------------------------------------------ file transfer servers

    /** users.dat: one line per FTP login, login=home folder. */
    public String getFtpDirInfoFile()
    {
        return path("FtpDirInfoFile", "users.dat");
    }

    public String getSLKLogin()
    {
        return string("SLKLogin", "slk");
    }

    public String getSLKPassword()
    {
        return string("SLKPassword", "slkpass");
    }

    public String getSWDLPassword()
    {
        return string("SWDLPassword", "swdlpass");
    }

    /** Control port of the program's FTP server. */
    public int getFtpPort()
    {
        return integer("FtpPort", 2121);
    }

    public int getSftpPort()
    {
        return integer("SftpPort", 2222);
    }

    /** Time allowed for an SFTP login, in milliseconds. */
    public long getSftpAuthenticationTimeout()
    {
        return integer("SftpAuthenticationTimeout", 120000);
    }

    public int getSftpMaxAuthenticationAttemptNumber()
    {
        return integer("SftpMaxAuthenticationAttemptNumber", 3);
    }

    /**
     * Address the program gives devices for FTP/SFTP and traps. An unknown name falls back to
     * the loopback address.
     */
    /** The address given to devices for FTP/SFTP (File > Network Manager); holds across starts. */
    public void setSwdlManagerIpAddress(String address)
    {
        store("SwdlManagerIpAddress", address);
    }

    public InetAddress getSwdlManagerIpAddress()
    {
        String value = string("SwdlManagerIpAddress", "127.0.0.1");
        try
        {
            return InetAddress.getByName(value);
        }
        catch (UnknownHostException e)
        {
            SwdlLogger.error(FILE, "Invalid SwdlManagerIpAddress " + value + ", loopback used");
            return InetAddress.getLoopbackAddress();
        }
    }

    // ------------------------------------------------------------------ SNMP

    /** SNMP port of the devices. */
    public int getTargetSnmpPort()
    {
        return integer("TargetSnmpPort", 1161);
    }

    /** Port on which the program receives SNMP traps. */
    public int getTrapPort()
    {
        return integer("TrapPort", 1162);
    }

    public String getSnmpReadCommunity()
    {
        return string("SnmpReadCommunity", "public");
    }

    public int getSnmpRetries()
    {
        return integer("SnmpRetries", 2);
    }

    /** SNMP timeout in milliseconds. */
    public int getSnmpTimeout()
    {
        return integer("SnmpTimeout", 3000);
    }

    public int getDiscoverySnmpRetries()
    {
        return integer("DiscoverySnmpRetries", 1);
    }

    /** SNMP timeout in milliseconds while a site is discovered. */
    public int getDiscoverySnmpTimeout()
    {
        return integer("DiscoverySnmpTimeout", 2000);
    }

    /** Ping timeout in milliseconds. */
    public int getPingDelay()
    {
        return integer("PingDelay", 2000);
    }

    // ------------------------------------------------------------------ user interface

    /** The DNS file (host name = address) last chosen in this session. */
    public String getDnsFileName()
    {
        return dnsFileName;
    }

    public void setDnsFileName(String name)
    {
        dnsFileName = name;
    }

    /** 0 = normal mode, anything else = expert mode. */
    public int getExpertMode()
    {
        return integer("ExpertMode", 0);
    }

    /** true lets the install browse fetch start without showing the version window. */
    public boolean getEnableInstallBrowseFetchBypass()
    {
        return Boolean.parseBoolean(string("EnableInstallBrowseFetchBypass", "false"));
    }

    /** 0 = the manager picks the subsystem type from the device type. */
    public int getManagerType()
    {
        return integer("ManagerType", 0);
    }

    /** Number of subsystem validation workers running at once. */
    public int getNumOfWorkers()
    {
        return integer("NumOfWorkers", 4);
    }

    /** Minutes a validation stays fresh. */
    public int getValidateFreshTime()
    {
        return integer("ValidateFreshTime", 30);
    }

    // ------------------------------------------------------------------ download API timers

    /** Greater than 0 when the devices are simulated. */
    public int getSimulatorMode()
    {
        return integer("SimulatorMode", 0);
    }

    /** Maximum time-out (seconds) sent to the agent with the start command. */
    public int getSwdlMaximumTimeout()
    {
        return integer("SwdlMaximumTimeout", 3600);
    }

    /** How often the agent is polled while an API is pending. */
    public int getPollingCountMax()
    {
        return integer("PollingCountMax", 10);
    }

    /** Milliseconds between two polls. */
    public long getPollingInterval()
    {
        return integer("PollingInterval", 5000);
    }

    /* Time-outs of the download API steps, in milliseconds. */

    public int getDeregisterApiDelay()
    {
        return integer("DeregisterApiDelay", 30000);
    }

    public int getStartDownloadApiDelay()
    {
        return integer("StartDownloadApiDelay", 60000);
    }

    public int getTransferApiDelay()
    {
        return integer("TransferApiDelay", 1800000);
    }

    public int getSecureTransferApiDelay()
    {
        return integer("SecureTransferApiDelay", 1800000);
    }

    public int getPrepToInstallApiDelay()
    {
        return integer("PrepToInstallApiDelay", 300000);
    }

    public int getVlanItApiDelay()
    {
        return integer("VlanItApiDelay", 60000);
    }

    public int getInstallApiDelay()
    {
        return integer("InstallApiDelay", 900000);
    }

    public int getInstallVpmApiDelay()
    {
        return integer("InstallVpmApiDelay", 900000);
    }

    public int getInstallSxcApiDelay()
    {
        return integer("InstallSxcApiDelay", 900000);
    }

    public int getInstallTmgApiDelay()
    {
        return integer("InstallTmgApiDelay", 900000);
    }

    public int getGoApiDelay()
    {
        return integer("GoApiDelay", 600000);
    }

    public int getFinishApiDelay()
    {
        return integer("FinishApiDelay", 120000);
    }
}
