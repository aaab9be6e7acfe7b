package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.Util.SwdlLogger;

/** 
 *After creating an operation this event is generated. It reports whether the operation was created.
 */
public class CreateOperationStatus extends PnmEvent
{
    /**
     * Instance field built from the runtime class, giving "CreateOperationStatus.java" for this
     * class.
     */
    private final String FILE = this.getClass().getSimpleName() + ".java";

    /**
     * Default Constructor
     */
    public CreateOperationStatus()
    {
    }

    /**
     * @param eventName
     * @param params
     */
    public CreateOperationStatus(String eventName, Object[] params)
    {
        super(eventName, params);
    }

    /*********************************************************************************
     * Handles the event
     ********************************************************************************/
    @SuppressWarnings("synthetic-access")
    public void handleEvent()
    {
        Object[] params = getAttributeValues();
        Integer operationId = (Integer) params[0];

        // params[1] is the status code: 0 is failure and 1 is success. Any other value is ignored.
        switch ((Integer) params[1])
        {
            case 0:
                // Only on failure, params[2] carries the reason code that EventManager turns into
                // text.
                Integer reasonCode = (Integer) params[2];
                // Means the operation creation was failed.
                MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory
                        .getMultiSiteAdapter(operationId);

                String errMsg = "Operation Creation Failed. Operation " + operationId + ": "
                        + EventManager.getReasonText(reasonCode.intValue());
                SwdlLogger.error(FILE, errMsg);
                // The multisite adapter for this operation receives the same message that was
                // logged.
                multiSiteAdapter.handleSSBuildFailure(errMsg);

                break;
            case 1:
                // Means the operation creation was successful.
                SwdlLogger.info(FILE, "Operation is successfully created, operation id: "
                        + operationId);
                break;
        }
    }
}
