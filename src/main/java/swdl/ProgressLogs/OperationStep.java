package swdl.ProgressLogs;

/**
 * The steps of an operation whose time goes into the report (payload of the "Current Time"
 * progress-log event).
 */
public enum OperationStep
{
    OPERATION_STARTED("Operation started"),
    TRANSFER_STARTED("Transfer started"),
    INSTALL_STARTED("Install started"),
    OPERATION_COMPLETED("Operation completed");

    private final String description;

    OperationStep(String description)
    {
        this.description = description;
    }

    /**
     * @return the text shown in the report
     */
    public String getDescription()
    {
        return description;
    }
}
