package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Bridge.SwdlBridge;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLSelectionEvent;
import swdl.Gui.ShowConfigFileGuiPacket;
import swdl.Util.SwdlLogger;

/**
 * It's used to close the config file window.
 */ 
public class ConfigFileWindowCancelRqstEvent extends PnmEvent
{
	private final static String FILE = ConfigFileWindowCancelRqstEvent.class.getSimpleName();   /**
    * contains the ID of the cancel button
    */
   private final Integer windowId;

   /** swdlBridge instance for method invoke*/
   private final SwdlBridge swdlBridge = SwdlBridge.instance();
   /**
    * windowId is the key for both the show-GUI packet map and the browse-field map.
    */
   public 
   ConfigFileWindowCancelRqstEvent 
      (Integer windowId_)
   {
      super (ConfigFileWindowCancelRqstEvent.class.getSimpleName (), new Object[] {});
      
      windowId = windowId_;
   }

   /**
    * Handle the ConfigFileWindowCancelRqstEvent event
    */
   public void handleEvent()
   {
      // Destroy the GUI packet
      ShowConfigFileGuiPacket toBeDestroyedPacket =
         (ShowConfigFileGuiPacket ) 
         swdlBridge.getShowGuiPacket().remove (getWindowId());
        SwdlLogger.info(FILE, "ConfigFileWindowCancelRqstEvent event with windowid of "+ getWindowId());
           
      // The packet is removed first. The browse field is dropped and the packet killed only if a
      // packet was registered, so a repeated cancel for the same ID changes nothing here.
      if (toBeDestroyedPacket != null)
      {
    	 swdlBridge.getBrowseFieldAssoc().remove(getWindowId());
         toBeDestroyedPacket.kill ();
      }
      // A Browse selection event is always posted, even when no window was found for the ID.
      DiscriminatorCtrl.instance().addEvent(
			new SWDLSelectionEvent(null, "Browse"));
   }

   /**
    * @return Returns the windowId.
    */public Integer getWindowId()
   {
      return windowId;
   }
   /**
    * @return Returns the swdlBridge.
    */
   public SwdlBridge getSwdlBridge()
   {
      return swdlBridge;
   }

}
