package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Bridge.SwdlBridge;
import swdl.Gui.CentralizedDownloadWindow;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlLogger;

/**
 * Class to handle the Browse button
 */
public class CMBrowseButton extends PnmEvent
{
    private static final String FILE = "CMBrowseButton";
    /**
     * Obtained when the event is constructed, which creates the bridge if it does not exist yet.
     */
    private final SwdlBridge swdlBridge = SwdlBridge.instance();

/**
 * default constructor
 */
public CMBrowseButton()
{
    
}

/**
 * Constructor for basic event
 * @param name
 * @param ob
 */

    public CMBrowseButton( String name, Object[] ob )
    {
        super( name, ob );
    }

/**
 * handleEvent to handle the Browse Button
 */

    @Override
    public void handleEvent()
    {
        // The 0 index value is the opId
        Integer opId = (Integer)(getAttributeValues())[0];
        // The window registered for opId must be a CentralizedDownloadWindow, or the cast throws
        // ClassCastException. If none is registered, the window is null.
        CentralizedDownloadWindow centralizedDownloadWindow = (CentralizedDownloadWindow)swdlBridge.getSwdlMainDownloadWindowPacketList().get( opId );
        SwdlLogger.info(FILE, "Starting a Browse with opId = " + opId);
        EventManager.handleBrowseButton(centralizedDownloadWindow,centralizedDownloadWindow.getChnlVersion(),DeviceTypeConstantInformation.COMPARATOR);
    }
}
