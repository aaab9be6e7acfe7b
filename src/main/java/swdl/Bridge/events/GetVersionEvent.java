/*
 * Carries the result of a version request back to the GUI. On success the version window packet is
 * registered under its window id, the browse field association is moved from the request id to
 * that window id, and the window is shown. On failure an info dialog shows reason text 9, and a
 * "Browse" selection event is sent to the discriminator.
 */
package swdl.Bridge.events;

import pnm.ui.UIDialog;
import pnm.util.PnmEvent;

import swdl.Bridge.SwdlBridge;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLSelectionEvent;
import swdl.Gui.ShowVersionGuiPacket;
import swdl.Gui.SwdlVersionField;

public class GetVersionEvent extends PnmEvent 
{
    /**
     * Id under which the browse field was stored when the request was made; used to find and move
     * that association.
     */
    private Long requestId;
    private Boolean successFlag;
    private ShowVersionGuiPacket showVersionGuiPacket;
    private final SwdlBridge swdlBridge = SwdlBridge.instance();

    public GetVersionEvent() { }

    public GetVersionEvent(Long requestId, Boolean successFlag, ShowVersionGuiPacket showVersionGuiPacket) {
        // Constructed with an empty argument array; the result travels in the fields instead of
        // the attributes.
        super("GetVersionEvent", new Object[0]);
        this.requestId = requestId;
        this.successFlag = successFlag;
        this.showVersionGuiPacket = showVersionGuiPacket;
    }

    public void handleEvent() {
        handleGetVersionRspEvent();
    }

    protected void handleGetVersionRspEvent() {
        if (getSuccessFlag())
        {
            ShowVersionGuiPacket packet = getShowVersionGuiPacket();
            Integer windowId = (Integer) packet.getWindowId();
            // PUT the ShowVersionGuiPacket into the hash table. It
            // is removed when the user clicks cancel from
            // the popup window.
            swdlBridge.getShowGuiPacket().put(windowId, packet);
            SwdlVersionField chnlVersionFld = swdlBridge.
                    getBrowseFieldAssoc().remove(getRequestId());
            if (null != chnlVersionFld)
            {
                swdlBridge.getBrowseFieldAssoc().put(windowId, chnlVersionFld);
            }
            // Present the detailed version info dialog
            packet.showWindow();
        }
        else
        {
            UIDialog.showInfoDialog(null, "Get Version failed",
                    EventManager.getReasonText(9), false);

            // notify the discriminator of the browse selection
            DiscriminatorCtrl.instance().addEvent(new SWDLSelectionEvent(null, "Browse"));

        }
    }
    
    public Long getRequestId(){
    	return requestId;
    }
    
    public Boolean getSuccessFlag(){
    	return successFlag;
    }
    
    public ShowVersionGuiPacket getShowVersionGuiPacket(){
    	return showVersionGuiPacket;
    }
    
    public SwdlBridge getSwdlBridge(){
    	return swdlBridge;
    }
}
