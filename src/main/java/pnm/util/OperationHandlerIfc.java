package pnm.util;

/**
 * Told when a field is selected or its value changes.
 */
public interface OperationHandlerIfc
{
    /**
     * @param event       what happened ("valuechange", ...)
     * @param application the application of the field
     */
    void operationSelected(String event, PnmApplicationIfc application);
}
