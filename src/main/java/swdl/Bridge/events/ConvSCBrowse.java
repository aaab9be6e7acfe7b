/*
 * Starts a browse for the CONVSC device type. It looks up the download window for the operation ID
 * carried in the first attribute value, then passes that window, its SC version and the CONVSC
 * constant to EventManager.handleBrowseButton.
 */
package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Bridge.SwdlBridge;
import swdl.Gui.CentralizedDownloadWindow;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlLogger;

/**
 * Handle the SC Browse button in Convergent SCMTA mode
 * 
 */
public class ConvSCBrowse extends PnmEvent
{    private final static String FILE = ConvSCBrowse.class.getSimpleName(); 
	public ConvSCBrowse()
	{
	   
	}
	/** swdlBridge instance for method invoke*/
	private final SwdlBridge swdlBridge = SwdlBridge.instance();    
	public ConvSCBrowse(String eventName, Object[] params)
	{
	   super(eventName,params);
	}
	/*********************************************************************
	 * handleEvent
	 * 
	 * @param Empty
	 * @return Empty
	 *********************************************************************/
	public void handleEvent()
	{
		Object[] params = this.getAttributeValues();
		// The first attribute value must be an Integer, or this cast throws.
		Integer operationId = (Integer)params[0];
		
		// The map entry is cast to CentralizedDownloadWindow; an unknown ID gives null, which
		// fails at getSCVersion below.
		CentralizedDownloadWindow SwdlWindow = (CentralizedDownloadWindow) swdlBridge.getSwdlMainDownloadWindowPacketList().get(operationId);
		SwdlLogger.info(FILE, "Starting a Browse with opId = "+operationId);
		EventManager.handleBrowseButton(SwdlWindow, SwdlWindow.getSCVersion(), DeviceTypeConstantInformation.CONVSC);
	}
}
