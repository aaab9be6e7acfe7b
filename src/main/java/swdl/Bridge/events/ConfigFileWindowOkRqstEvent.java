package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Bridge.SwdlBridge;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLSelectionEvent;
import swdl.Gui.ShowConfigFileGuiPacket;
import swdl.Gui.SwdlVersionField;

/**
 * Handles OK in a config file window: writes the chosen version to the browse field, then removes
 * and kills the window.
 */
public class ConfigFileWindowOkRqstEvent extends PnmEvent
{
  
   /**
    * contains the ID of the window
    */
   private Integer windowId;

   /**
    * contains the verion string that was selected
    */
   private String versionString;
   /** swdlBridge instance for method invoke*/
   private final SwdlBridge swdlBridge = SwdlBridge.instance();

   
   public 
   ConfigFileWindowOkRqstEvent
      (Integer windowId_,
       String versionString_
       )
   {
      super ("ConfigFileWindowOkRqstEvent", 
             new Object[] {});
      windowId = windowId_;
      versionString = versionString_;
   }
   /**
    * Leaves windowId and versionString null.
    */
   public 
   ConfigFileWindowOkRqstEvent
      ()
   {
   
   }
   /**
    * Handle the ConfigFileWindowOkRqstEvent event
    */

   public void handleEvent()
   {
      // Remove the GUI packet of this window
      ShowConfigFileGuiPacket packet =
         ((ShowConfigFileGuiPacket ) 
               swdlBridge.getShowGuiPacket ().remove (getWindowId()));
      
      // The field is updated and both entries removed only when a packet is registered for this
      // ID. A second OK for the same window therefore leaves the field alone.
      if (packet != null)
      {
         String versionString =
            getVersionString ();
         // remove rather than get: after OK the field association for this window is gone, unlike
         // after Apply.
         SwdlVersionField browseField =
               swdlBridge.getBrowseFieldAssoc ().remove (getWindowId ());
         if(browseField!=null)
         {
         browseField.setValue(versionString);
         }
         // lastly destroy this gui
         packet.kill ();
      }
      // A Browse selection event is posted even when no packet was found.
      DiscriminatorCtrl.instance().addEvent(
			new SWDLSelectionEvent(null, "Browse"));
   }

   
   /**
    * @return Returns the windowId.
    */
   public Integer getWindowId()
   {
      return windowId;
   }
   /**
    * @return Returns the versionString.
    */
   public String getVersionString()
   {
      return versionString;
   }


   
   /**
    * @return Returns the swdlBridge.
    */
   public SwdlBridge getSwdlBridge()
   {
      return swdlBridge;
   }

}
