package swdl.ProgressLogs;

/**
 * Sends the progress-log events that describe an operation (or a part of it) to the
 * operation's report. Called through SWDLLogManager.generateLogs.
 */
public interface GenerateOperationLogIF
{
    /**
     * @param operationId the operation whose report gets the events
     */
    void generateLog(Integer operationId);
}
