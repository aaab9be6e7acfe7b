/*
 * Reads the operation ID from the first attribute value and looks up that operation's main
 * download window in the bridge. It then clears the SNMPv1-only flag and resets the window's
 * operation.
 */
package swdl.Bridge.events;

import pnm.util.PnmEvent;
import pnm.util.PnmSnmp;

import swdl.Bridge.SwdlBridge;
import swdl.Gui.MainDownloadWindow;

/** 
 * Clears the SNMPv1-only flag and resets the operation of the download window.
 */
public class DiscoverSNMP extends PnmEvent
{
/** swdlBridge instance for method invoke */
private final SwdlBridge swdlBridge = SwdlBridge.instance();
  
  
   public DiscoverSNMP()
   {
   
   }
   
   public DiscoverSNMP (String eventName,
                            Object[] params)
   {
      super (eventName, params);
      
   }
   /********************************************************************* 
    * 
    * @param Empty
    * @return Empty
    *********************************************************************/
   public void handleEvent()
   {
      Object[] params= this.getAttributeValues();
      Integer operationId = (Integer)params[0];
      
      // An ID with no entry gives null here, which fails at resetOperation below.
      MainDownloadWindow SwdlWindow =
                                      swdlBridge.getSwdlMainDownloadWindowPacketList().get(
                                                                                       operationId);
      
      // The setter is static and takes no operation ID, so the flag is not tied to this window.
      PnmSnmp.setSNMPv1OnlyFlag(false);
      // Runs after the flag has been cleared.
      SwdlWindow.resetOperation();
      
   }
}
