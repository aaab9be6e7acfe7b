/*
 * Handles the X close button of the config file window. It reads the window ID from the first
 * attribute value and removes that window's GUI packet from the bridge. If a packet was found, it
 * also drops the window's browse field entry and kills the packet. A "Browse" selection event is
 * then posted to the discriminator in every case.
 */
package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Bridge.SwdlBridge;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLSelectionEvent;
import swdl.Gui.ShowConfigFileGuiPacket;
import swdl.Util.SwdlLogger;

/**
 * This is used to handle the X close button when using Browse.
 */
public class ConfigFileWindowCloseEvent extends PnmEvent 
{//NO_UCD
   private final static String FILE = ConfigFileWindowCloseEvent.class.getSimpleName();
   /** swdlBridge instance for method invoke*/
   private final SwdlBridge swdlBridge = SwdlBridge.instance();

   public ConfigFileWindowCloseEvent ()
   {
   
   }
   
   public
      ConfigFileWindowCloseEvent 
            (String s, 
             Object[] values)
   {
      super (s, values);
   }

   /**
    * Handle the ConfigFileWindowCloseEvent event
    */
   public void handleEvent()
   {//NO_UCD
       SwdlLogger.info(FILE, "Received Close button X in Config File Window");
       Object attrValues[] = this.getAttributeValues();

       // The first attribute value must be an Integer, or this cast throws.
       Integer windowId = (Integer)attrValues[0];  
	   // Built only to carry the window ID; its own handleEvent is never called, so its steps are
	   // repeated inline below.
	   ConfigFileWindowCancelRqstEvent fOld = new ConfigFileWindowCancelRqstEvent(windowId);
	   // Destroy the GUI packet
	   ShowConfigFileGuiPacket toBeDestroyedPacket =
	      (ShowConfigFileGuiPacket) 
	      swdlBridge.getShowGuiPacket().remove (fOld.getWindowId());
	      SwdlLogger.info(FILE, "ConfigFileWindowCloseEvent event with windowid of "+ fOld.getWindowId());
	   
	   // The browse field entry is removed only when a packet existed for this ID.
	   if (toBeDestroyedPacket != null)
	   {
	      swdlBridge.getBrowseFieldAssoc().remove(fOld.getWindowId());
	      toBeDestroyedPacket.kill ();
	   }
       // Posted even when no packet matched the ID.
       DiscriminatorCtrl.instance().addEvent(
 				new SWDLSelectionEvent(null, "Browse"));
   }

}
