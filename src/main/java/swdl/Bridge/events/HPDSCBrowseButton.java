/*
 * Handles the HPDSC Browse button: it looks up the main download window for the operation id in
 * attribute 0 and starts a browse for HPDSC whose result goes into that window's SC version field.
 */
package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Bridge.SwdlBridge;
import swdl.Gui.CentralizedDownloadWindow;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlLogger;

public class HPDSCBrowseButton extends PnmEvent 
{
    private static final String FILE = "HPDSCBrowseButton";
    private final SwdlBridge swdlBridge = SwdlBridge.instance();

    /**
     * The no-argument constructor allows EventManager.createEvent to build this event by
     * reflection.
     */
    public HPDSCBrowseButton() {
    }

    public HPDSCBrowseButton(String aName, Object[] anArgs) {
        super(aName, anArgs);
    }

    public void handleEvent() {
        Integer operationId = (Integer)getAttributeValues()[0];
        // The entry for this operation id must be a non-null CentralizedDownloadWindow; otherwise
        // the cast or the call on the next lines throws.
        CentralizedDownloadWindow mainDownloadWindow = (CentralizedDownloadWindow)swdlBridge.getSwdlMainDownloadWindowPacketList().get(operationId);
        SwdlLogger.info(FILE, "Starting a Browse with opId = " + operationId);
        EventManager.handleBrowseButton(mainDownloadWindow, mainDownloadWindow.getSCVersion(), DeviceTypeConstantInformation.HPDSC);
    }


}
