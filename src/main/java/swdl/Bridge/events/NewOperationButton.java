/*
 * Starts a new operation from an existing download window. The window registered under the current
 * operation id is registered again under a fresh id from OperationsManager. The multisite adapter
 * for that new id is then told to begin a new operation, with the new id as its only attribute.
 * EventManager's tables are cleared afterwards whether or not this succeeded.
 */
package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Bridge.SwdlBridge;
import swdl.Gui.MainDownloadWindow;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.Operations.OperationsManager;
import swdl.Util.SwdlLogger;

/**
 * A New Operation  handler. this class gets started when the user selects
 *  for a new operation button
 */
public class NewOperationButton extends PnmEvent
{
    private static final String FILE = "NewOperationButton";
    private final SwdlBridge swdlBridge;
    
    public NewOperationButton()
    {
        swdlBridge = SwdlBridge.instance();
    }

    public NewOperationButton(String eventName, Object[] attributeValues)
    {
        super(eventName,attributeValues);
        swdlBridge = SwdlBridge.instance();
    }

    public void handleEvent()
    {        
        Integer iOperationId = (Integer)getAttributeValues()[0];

        MainDownloadWindow bridgeMainWindow = swdlBridge.getSwdlMainDownloadWindowPacketList().get(iOperationId);

        int newOperationId = 0;
        
        // obtain a new operation id and register the current window under it
        try {
        	// Any exception from the id request or the steps after it is reported through
        	// SwdlLogger.panic with code 10.
        	newOperationId = OperationsManager.instance().getNextOpId();
                SwdlLogger.info(FILE,"Setting new operation with opId " + newOperationId);
                MultisiteAdapter mA = MultisiteAdapterFactory.getMultiSiteAdapter(newOperationId);
                Object [] attributes = new Object[1];
                attributes[0] = Integer.valueOf(newOperationId);
                // This adds an entry under the new id and removes none, so the window remains
                // registered under the old id as well.
                swdlBridge.getSwdlMainDownloadWindowPacketList().put(newOperationId, bridgeMainWindow);
                mA.newOperation(swdlBridge, attributes);          
        } catch (Exception e) {
                // should not really happen
        	SwdlLogger.panic(10, FILE, "Error: Unable to obtain operation-id from Operation Manager" + e);
        }
        
        // Runs on both the success and the exception path.
        EventManager.removeAllEntriesFromHashTables();
    }
}
