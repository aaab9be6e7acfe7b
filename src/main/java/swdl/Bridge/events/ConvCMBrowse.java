/*
 * Starts a browse for the CONVCM device type. It looks up the download window for the operation ID
 * in the first attribute value, then passes that window, its SC version and the CONVCM constant to
 * EventManager.handleBrowseButton.
 */
package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Bridge.SwdlBridge;
import swdl.Gui.CentralizedDownloadWindow;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlLogger;

public class ConvCMBrowse extends PnmEvent
{    private final static String FILE = ConvCMBrowse.class.getSimpleName(); 
	public ConvCMBrowse()
	{
	   
	}
	/** swdlBridge instance for method invoke*/
	private final SwdlBridge swdlBridge =SwdlBridge.instance();  
	public ConvCMBrowse(String eventName, Object[] params)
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
		Integer operationId = (Integer)params[0];
		
		// The map entry is cast to CentralizedDownloadWindow; an unknown ID gives null, which
		// fails at getSCVersion below.
		CentralizedDownloadWindow SwdlWindow = (CentralizedDownloadWindow) swdlBridge.getSwdlMainDownloadWindowPacketList().get(operationId);
		SwdlLogger.info(FILE, "Starting a Browse with opId = "+operationId);
		// The window's SC version is passed together with the CONVCM constant.
		EventManager.handleBrowseButton(SwdlWindow, SwdlWindow.getSCVersion(), DeviceTypeConstantInformation.CONVCM);
	}
}
