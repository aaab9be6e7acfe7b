package swdl.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLProgressLogEvent;
import swdl.ProgressLogs.OperationStep;

/**
 * The kinds of operation the program runs.
 */
public enum OperationType
{
    TRANSFER("Transfer"),
    INSTALL("Install"),
    TRANSFER_INSTALL("Transfer and Install"),
    CHANGE_VLAN("Change VLAN"),
    CONNECT("Connect"),
    SSH_MODULI_GENERATION("SSH Moduli Generation");

    private static final OperationType[] OPERATIONS = { TRANSFER, INSTALL, TRANSFER_INSTALL };

    private final String shortName;

    OperationType(String shortName)
    {
        this.shortName = shortName;
    }

    /** @return the operations a user can pick for a connected system (a new array) */
    public static OperationType[] operations()
    {
        return OPERATIONS.clone();
    }

    /** @return the name used in summaries, e.g. "Transfer" */
    public String getShortName()
    {
        return shortName;
    }

    /**
     * Starts the report of an operation of this type: queues the report file name
     * ("Operation_&lt;id&gt;-&lt;date&gt;_HH_mm.log"), the operation setup table and the start
     * time, as the per-operation log generators do. The rest of the report follows from the
     * operation's own progress events.
     *
     * @param operationId the operation's id
     */
    public void generateLogs(Integer operationId)
    {
        Date now = new Date();
        String logName = "Operation_" + operationId + "-"
                + DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.CANADA).format(now)
                + new SimpleDateFormat("_HH_mm").format(now) + ".log";
        DiscriminatorCtrl.instance().addEvent(new SWDLProgressLogEvent(logName, "Initialize", operationId));

        Hashtable<String, String> operationSetup = new Hashtable<String, String>();
        operationSetup.put("SWDL NM Version ID: ", System.getProperty("PNMVERS", "N/A"));
        operationSetup.put("SWDL Internal Version ID: ", SwdlConstants.SWDL_INTERNAL_VERSION);
        operationSetup.put("Operation ID: ", String.valueOf(operationId));
        operationSetup.put(SwdlConstants.OPERATION_TYPE, shortName);
        DiscriminatorCtrl.instance().addEvent(
                new SWDLProgressLogEvent(operationSetup, "Update Operation Setup table", operationId));

        DiscriminatorCtrl.instance().addEvent(
                new SWDLProgressLogEvent(OperationStep.OPERATION_STARTED, "Current Time", operationId));
    }
}
