package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Bridge.SwdlBridge;
import swdl.Gui.SwdlVersionField;

/**
 * Copies a chosen version string into the browse field of an open config file window. Unlike the
 * OK event, it keeps the window and its map entries.
 */
public class ConfigFileWindowApplyRqstEvent extends PnmEvent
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

   
   /**
    * Leaves windowId and versionString null.
    */
   public ConfigFileWindowApplyRqstEvent()
   {
   
   }
   
   
   public 
   ConfigFileWindowApplyRqstEvent
      (Integer windowId_,
       String versionString_
       )
   {
      super ("ConfigFileWindowApplyRqstEvent", 
             new Object[] {});
      windowId = windowId_;
      versionString = versionString_;
   }

   /**
    * Handle the ConfigFileWindowApplyRqstEvent event
    */

   public void handleEvent()
   {
      handleConfigFileWindowApplyRqstEvent();
   }
   /**
    * Apply the selected version string to the browse field of the window
    */
   private void handleConfigFileWindowApplyRqstEvent()
   {
        
      String versionString =
         getVersionString ();
      
      // The field is looked up by window ID and is not removed. If no field is registered for that
      // ID, the event does nothing.
      SwdlVersionField  browseField =
            swdlBridge.getBrowseFieldAssoc().get(getWindowId());
      if (browseField != null)
      {
         browseField.setValue(versionString);
      } 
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
