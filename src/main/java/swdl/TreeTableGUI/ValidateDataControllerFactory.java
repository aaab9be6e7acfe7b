package swdl.TreeTableGUI;

import java.util.HashMap;
import java.util.Map;

import swdl.Util.SwdlLogger;

/**
 * Hands out one ValidateDataController (validation tree) per operation id; the first request for
 * an id makes it.
 */
public final class ValidateDataControllerFactory
{
    private static final String FILE = "ValidateDataControllerFactory";

    private static final Map<Integer, ValidateDataController> controllers = new HashMap<Integer, ValidateDataController>();

    private ValidateDataControllerFactory()
    {
    }

    public static synchronized ValidateDataController getValidateDataController(Integer operationId)
    {
        ValidateDataController controller = controllers.get(operationId);
        if (null == controller)
        {
            controller = new ValidateDataController(operationId);
            controllers.put(operationId, controller);
            SwdlLogger.debug(FILE, "created the validation controller of operation " + operationId);
        }
        return controller;
    }

    /**
     * The tab's operation got a new id (Start): its validation tree is found under the new id.
     */
    public static synchronized void changeValidateDataControllerOperationId(Integer oldOperationId,
            Integer newOperationId)
    {
        ValidateDataController controller = controllers.remove(oldOperationId);
        if (null != controller)
        {
            controller.setOperationId(newOperationId);
            controllers.put(newOperationId, controller);
        }
    }
}
