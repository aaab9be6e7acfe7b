/*
 * Handles View Errors for one tab: the operation id in attribute 0 looks up both the tab's
 * MultisiteAdapter and its SiteStateMgr. The manager's single-device flag decides whether the
 * errors window opens for the adapter's single device by IP address or for the zone, site and
 * subsite of its site view. The main multisite frame owns the window.
 */
package swdl.Bridge.events;

import javax.swing.JFrame;

import pnm.util.PnmEvent;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.Gui.Multisite.MultisiteManager;
import swdl.Gui.Multisite.SiteSWDL;
import swdl.Gui.Multisite.SingleSWDL;
import swdl.Gui.ViewErrorsWindow;
import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.SystemComponents.device.DeviceType;
import swdl.Util.SwdlLogger;

/**
 * Action > "View Errors", created by name; attribute 0 is the tab's operation id. Opens the
 * (modal) errors window of the tab's device, or of the devices of the tab's site.
 */
public class ViewErrorsButton extends PnmEvent
{
    private static final String FILE = "ViewErrorsButton";

    public ViewErrorsButton()
    {
    }

    public void handleEvent()
    {
        // The operation id must have both a registered adapter and a site state manager, because
        // neither lookup result is checked for null.
        Integer operationId = (Integer)getAttributeValues()[0];
        MultisiteAdapter adapter = MultisiteAdapterFactory.getMultiSiteAdapter(operationId);
        JFrame owner = MultisiteManager.getMultisiteManager();
        if (SiteStateMgrFactory.getSiteStateMgr(operationId).isSingleDeviceMode())
        {
            SingleSWDL single = adapter.getSingleMode();
            DeviceType deviceType = single.getDeviceType();
            SwdlLogger.info(FILE, "[GUI] View Errors requested for IP: " + single.getIpAddress());
            // A device whose type is not known passes a null device type constant to the window.
            new ViewErrorsWindow(owner, single.getIpAddress(),
                    (deviceType == null) ? null : deviceType.getDeviceTypeConstantInformation());
        }
        else
        {
            SiteSWDL site = adapter.getSiteMode();
            SwdlLogger.info(FILE, "[GUI] View Errors requested for zone: " + site.getZoneId() + " site: "
                    + site.getSiteId() + " subsite: " + site.getSubsiteId());
            new ViewErrorsWindow(owner, site.getZoneId(), site.getSiteId(), site.getSubsiteId());
        }
    }
}
