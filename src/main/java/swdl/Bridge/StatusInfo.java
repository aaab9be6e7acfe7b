/*
 * Holds one status code and an optional text that together describe the result of a software
 * download operation. Both setters reset the status and the text first and return the same object,
 * so calls can be chained. getStatusString turns a code into a message that includes the current
 * text.
 */
package swdl.Bridge;

import swdl.Util.SwdlLogger;

/**
 * A utility class to keep and get the status information
 */
public class StatusInfo {
    // indiviual status
    // general
    public static final int SUCCESS = 0;
    public static final int FAILURE = -4;

    // snmp related
    public static final int SNMP_ERR = -3;

    // last swdl session status
    public static final int SESSION_CLEAR_FAILURE = -2;
    public static final int SESSION_FAILURE = -1;
    /**
     * Shares the value 0 with SUCCESS, so getStatusString for SUCCESS yields the inSession success
     * message.
     */
    public static final int SESSION_SUCCESS = 0;
    public static final int SESSION_CLEAR_SUCCESS = 1;

    // agent related
    public static final int AGENT_NOT_SUPPORT_SWDL = 2;
    public static final int AGENT_NOT_SUPPORT_INSESSION = 3;
    public static final int AGENT_IN_SESSION = 4;
    public static final int AGENT_SUPPORT_SWDL = 5;
    
    // device does not match
    public static final int DEV_NOT_MATCHED = 11;

    // file name
    protected static final String FILE = "StatusInfo.java";

    // hold the status please see the constants above
    private int status = SESSION_FAILURE;
    private String extraText = "";

    public int getStatus() {
        return status;
    }

    /*
     * Same as setStatus(status,"");
     */
    public StatusInfo setStatus(int status) {
        // Resetting first clears text left by an earlier setStatus(int, String), so the
        // one-argument form always leaves the text empty.
        clearStatus();
        this.status = status;
        return this;
    }

    public StatusInfo setStatus(int status, String extraText) {
        clearStatus();
        this.status = status;
        this.extraText = extraText;
        return this;
    }

    private void clearStatus() {
        extraText = "";
        status = SESSION_FAILURE;
    }

    public String getStatusString() {
        return getStatusString(status);
    }

    /**
     * The text used is always the object's current text, whichever code is passed; for example
     * with status FAILURE and text "x", getStatusString(AGENT_IN_SESSION) returns "Agent in
     * another session: x".
     */
    public String getStatusString(int STATUS) {
        switch (STATUS) {
        case SESSION_CLEAR_FAILURE:
            return "Cannot clear the inSession information: " + extraText;
        case SESSION_FAILURE:
            return "Snmp get/set failed: " + extraText;
        case SESSION_SUCCESS:
            return "Successfully set the inSession information: " + extraText;
        case SESSION_CLEAR_SUCCESS:
            return "Successfully clear the inSession information: " + extraText;

        case AGENT_NOT_SUPPORT_SWDL:
            return "Agent does not support Software Download: " + extraText;
        case AGENT_NOT_SUPPORT_INSESSION:
            return "Agent does not support inSession flag: " + extraText;
        case AGENT_IN_SESSION:
            return "Agent in another session: " + extraText;
        case AGENT_SUPPORT_SWDL:
            // This message and the DEV_NOT_MATCHED case differ from the rest: the first leaves out
            // the text, the second returns only the text.
            return "Agent support SWDL";

        case DEV_NOT_MATCHED:
            return extraText;
        case FAILURE:
            return "General error. " + extraText;
        case SNMP_ERR:
            return "SNMP Error. " + extraText;

        default:
            // Codes without a case, such as 6 to 10, log a warning and give an empty string.
            SwdlLogger.warn(FILE, "StatusInfo, undefined statusNum " + STATUS);
            return "";
        }

    }

}
