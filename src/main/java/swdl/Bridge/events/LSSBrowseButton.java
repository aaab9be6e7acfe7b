/*
 * Handles the LSS browse action for one operation. It looks up the CentralizedDownloadWindow
 * registered under the operation id in the bridge and passes it to
 * EventManager.handleBrowseButton, along with the window's LSS version and the LSS device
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

public class LSSBrowseButton extends PnmEvent
{
    private static final String FILE = "LSSBrowseButton";
    private final SwdlBridge swdlBridge;
    
    public LSSBrowseButton()
    {
	swdlBridge = SwdlBridge.instance();
    }
    
    public LSSBrowseButton(String eventName, Object[] attributeValues)
    {	
        super(eventName,attributeValues);
        swdlBridge = SwdlBridge.instance();
    }

    public void handleEvent()
    {
        // Attribute 0 is the Integer operation id used as the key into the bridge's window map.
        Integer iOperationId = (Integer)getAttributeValues()[0];
	CentralizedDownloadWindow bridgeMainWindow = 
            (CentralizedDownloadWindow)(swdlBridge.getSwdlMainDownloadWindowPacketList().get(iOperationId));
        
        SwdlLogger.info(FILE, "Starting a Browse with opId = " + iOperationId);
        
        // The looked-up window is dereferenced here, so one must be registered for this id.
        EventManager.handleBrowseButton(bridgeMainWindow,
                bridgeMainWindow.getLSSVersion(),
                DeviceTypeConstantInformation.LSS);
    }
}
