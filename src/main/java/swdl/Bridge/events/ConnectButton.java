/*
 * Handles the connect button by reading the operation ID from the first attribute value and
 * calling initSystem on a new BuildSiteSystem for that operation.
 */
package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.SystemComponents.BuildSiteSystem;

public class ConnectButton extends PnmEvent
{  
	private final static String FILE = ConnectButton.class.getSimpleName();
	public ConnectButton()
	{
	   
	}

	public ConnectButton(String eventName, Object[] params)
	{
	   super(eventName,params);
	}
	/*********************************************************************
	 * eventManager calls this command in order to handle Connect Button
	 * 
	 * @param Empty
	 * @return Empty
	 *********************************************************************/
	public void handleEvent()
	{
		Object[] params = this.getAttributeValues();
		// The first attribute value must be an Integer, or this cast throws.
		Integer operationId = (Integer)params[0];
		
		// A fresh instance is made for each event and no reference is kept.
		new BuildSiteSystem(operationId).initSystem();
	}
}
