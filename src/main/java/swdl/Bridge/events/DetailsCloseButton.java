/*
 * Handles the details close button. It reads the operation ID from the first attribute value,
 * looks up that operation's progress window in the bridge and hides it.
 */
package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Bridge.SwdlBridge;
import swdl.Gui.ProgressUpdateGuiPacket;

public class DetailsCloseButton extends PnmEvent
{
    /** swdlBridge instance for method invoke*/
    private final SwdlBridge swdlBridge = SwdlBridge.instance();

    public DetailsCloseButton()
    {

    }

    public 
    DetailsCloseButton (String eventName, 
                        Object[] params)
    {
        super (eventName, params);
    }

    /*********************************************************************
     * eventManager calls this command in order to handle Detail's Close
     * Button
     * 
     * @param Empty
     * @return Empty
     *********************************************************************/
    @SuppressWarnings("synthetic-access")
    public void handleEvent()
    {
        Object[] params = this.getAttributeValues();
        Integer operationId = (Integer) params[0];

        // There is no null check, so an ID with no entry fails at hideWindow below.
        ProgressUpdateGuiPacket progressWindow = swdlBridge
                .getProgressUpdateGuiPacketList().get(operationId);
        // The window is only hidden; its entry stays in the bridge's progress packet map.
        progressWindow.hideWindow();
    }
}
