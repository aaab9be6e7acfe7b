package swdl.Bridge.events;

import pnm.ui.UIDialog;
import pnm.util.PnmEvent;

import swdl.Bridge.SwdlBridge;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLSelectionEvent;
import swdl.Gui.ShowConfigFileGuiPacket;

/**
 * Answer of ReadConfigFileController: on success the configuration file window is registered
 * under the request id and shown; otherwise the user is told and the browse waiting for it ends.
 */
public class ReadConfigFileRspEvent extends PnmEvent
{
    private final int requestId;
    private final Boolean successFlag;
    private final ShowConfigFileGuiPacket packet;

    public ReadConfigFileRspEvent(int requestId, Boolean successFlag, ShowConfigFileGuiPacket packet)
    {
        super("ReadConfigFileRspEvent", new Object[0]);
        this.requestId = requestId;
        this.successFlag = successFlag;
        this.packet = packet;
    }

    public void handleEvent()
    {
        SwdlBridge swdlBridge = SwdlBridge.instance();
        if (successFlag.booleanValue() && packet != null)
        {
            swdlBridge.getShowGuiPacket().put(requestId, packet);
            packet.showWindow();
        }
        else
        {
            swdlBridge.getBrowseFieldAssoc().remove(requestId);
            UIDialog.showInfoDialog(null, "Read configuration file failed", EventManager.getReasonText(10), false);
            DiscriminatorCtrl.instance().addEvent(new SWDLSelectionEvent(null, "Browse"));
        }
    }
}
