/*
 * Closes a get-version dialog when its Cancel button is pressed: it looks up the dialog packet by
 * the operation id in attribute 0, drops any browse field association for that id, and kills the
 * packet if one is registered.
 */
package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Bridge.SwdlBridge;
import swdl.Gui.GetVersionGuiPacket;

public class GetVersionCancelButton extends PnmEvent
{
    private final SwdlBridge swdlBridge = SwdlBridge.instance();

    public GetVersionCancelButton()
    {
    }

    public GetVersionCancelButton(String aName, Object[] anArgs)
    {
        super(aName, anArgs);
    }

    public void handleEvent()
    {
        Integer operationId = (Integer) getAttributeValues()[0];

        GetVersionGuiPacket rqstdVersionPacket = swdlBridge.
                getVersionGuiPacketTable().get(operationId);

        // The association is removed even when no packet is found, so a version field is never
        // left linked to a cancelled id.
        swdlBridge.getBrowseFieldAssoc().remove(operationId);
        if (rqstdVersionPacket != null)
            rqstdVersionPacket.kill();

    }
}
