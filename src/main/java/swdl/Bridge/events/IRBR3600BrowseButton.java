/*
 * Handles the IRBR3600 browse action for one operation. It finds the CentralizedDownloadWindow
 * registered under the operation id in the bridge and passes it to
 * EventManager.handleBrowseButton, along with the window's SC version and the IRBR3600 device
 * constant.
 */
package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Bridge.SwdlBridge;
import swdl.Gui.CentralizedDownloadWindow;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlLogger;

/**
 * A browse started event. This class notifies bridge of a Browse event
 */

public class IRBR3600BrowseButton extends PnmEvent
{
    private static final String FILE = "IRBR3600BrowseButton";
    /**
     * Bridge singleton, captured at construction; its window map is keyed by operation id.
     */
    private final SwdlBridge swdlBridge;
    
    public IRBR3600BrowseButton()
    {
        swdlBridge = SwdlBridge.instance();
    }
    
    public IRBR3600BrowseButton(String eventName, Object[] attributeValues)
    {
        super(eventName,attributeValues);
        swdlBridge = SwdlBridge.instance();
    }

    public void handleEvent()
    {        
        Integer iOperationId = (Integer)getAttributeValues()[0];

        CentralizedDownloadWindow bridgeMainWindow = 
        (CentralizedDownloadWindow)(swdlBridge.getSwdlMainDownloadWindowPacketList().get(iOperationId));
        
        SwdlLogger.info(FILE, "Starting a Browse with opId = " + iOperationId);
        
        // When no window is registered for the id, nothing happens beyond the log line.
        if (bridgeMainWindow != null) {
            EventManager.handleBrowseButton(bridgeMainWindow,
                    bridgeMainWindow.getSCVersion(),
                    DeviceTypeConstantInformation.IRBR3600);
        }
    }
}
