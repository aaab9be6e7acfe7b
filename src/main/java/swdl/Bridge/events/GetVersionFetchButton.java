/*
 * Handles the Fetch button of a get-version dialog. It finds the dialog packet by the operation id
 * in attribute 0 and derives a subsystem type from the packet's device type. It asks
 * GetVersionController for the versions of that one device, kills the dialog, and moves any browse
 * field association from the operation id to the new window's id. If no subsystem type can be
 * derived, it logs an error, sends a "Browse" selection event to the discriminator, and leaves the
 * dialog open.
 */
package swdl.Bridge.events;

import java.util.Collections;
import java.util.List;

import pnm.util.PnmEvent;

import swdl.Bridge.GetVersionController;
import swdl.Bridge.SwdlBridge;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLSelectionEvent;
import swdl.Gui.GetVersionGuiPacket;
import swdl.Gui.SwdlVersionField;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.ApplParams;
import swdl.Util.SwdlLogger;

public class GetVersionFetchButton extends PnmEvent
{
    private static final String FILE = "GetVersionFetchButton";
    private final SwdlBridge swdlBridge = SwdlBridge.instance();

    public GetVersionFetchButton()
    {
    }

    public GetVersionFetchButton(String aName, Object[] anArgs)
    {
        super(aName, anArgs);
    }

    public void handleEvent()
    {
        handleFetchButtonEvent();
    }

    private void handleFetchButtonEvent()
    {
        Integer operationId = (Integer) getAttributeValues()[0];

        // A missing packet, for example one already cancelled, makes the whole handler a no-op.
        GetVersionGuiPacket packet = swdlBridge.
                getVersionGuiPacketTable().get(operationId);

        if (packet != null)
        {
            boolean isSubSystemType = true;
            SubSystemType[] subSystemType =
                    new SubSystemType[1]; // This should always be of length 1
            // NO_DEVICE stays as the device type unless manager type 0 sets it from the packet.
            DeviceTypeConstantInformation deviceTypeConstantInformation = DeviceTypeConstantInformation.NO_DEVICE;

            // Select the subsystem type based on the manager type
            int managerType = ApplParams.instance().getManagerType();
            // Only manager type 0 maps device types to subsystems; any other manager type always
            // takes the failure path below.
            if (managerType == 0)
            {
                deviceTypeConstantInformation = packet.getDeviceType();
                // Groups device types by site kind: for example HPDBR maps to HPDSITE and
                // COMPARATOR maps to SIMULCAST. Any type not listed sets the failure flag.
                switch (deviceTypeConstantInformation)
                {
                // fall through
                case ISC:
                case ISR:
                    subSystemType[0] = SubSystemType.IRSITE;
                    break;
                case LSS:
                case SITECONTROLLER:
                case COMPARATOR:
                case RDM:
                    subSystemType[0] = SubSystemType.SIMULCAST;
                    break;
                case HPDSC:
                case HPDBR:
                    subSystemType[0] = SubSystemType.HPDSITE;
                    break;
                default:
                    isSubSystemType = false;
                    break;
                }
            }
            else
            {
                isSubSystemType = false;
            }

            if (isSubSystemType == false)
            {
                // The discriminator is told the browse step ended before the early return, which
                // leaves the dialog packet in place.
                DiscriminatorCtrl.instance().addEvent(new SWDLSelectionEvent(null, "Browse"));
                SwdlLogger.error(FILE, "Unable to obtain subsystem type based on manager type with value of " + managerType);
                return;
            }

            // The controller takes one-element arrays, one slot per device, because this request
            // is for a single device.
            int[] zoneId = new int[1];
            zoneId[0] = packet.getZoneId();
            int[] siteId = new int[1];
            siteId[0] = packet.getSiteId();
            int[] subSiteId = new int[1];
            subSiteId[0] = packet.getLanId(); // the subsite id is the lan id
            int[] deviceId = new int[1];
            deviceId[0] = packet.getDeviceId();

            SwdlLogger.info(FILE, "Creating ShowVersionGui");
            boolean returnSelectionFlag = packet.isReturnSelectionFlag;

            List deviceTypes = Collections.singletonList(deviceTypeConstantInformation);
            // Returns the id of the version window it opens; that id becomes the new key for the
            // browse field association below.
            long windowId = GetVersionController.getVersion(subSystemType, deviceTypes, zoneId, siteId,
                    subSiteId, deviceId, returnSelectionFlag);
            // The dialog is killed only after the lookup has been started with its values.
            packet.kill();
            SwdlLogger.info(FILE, "killed packet");

            // We need to enter another entry in the table using
            // the windowId as the key. This table is needed so
            // that when the cancel button is pressed in the
            // showVersionGuiPacket, we can remove the
            // swdlVersionField association.
            SwdlVersionField chnlVersionFld = swdlBridge.
                    getBrowseFieldAssoc().remove(operationId);
            if (chnlVersionFld != null)
            {
                swdlBridge.getBrowseFieldAssoc().put(windowId, chnlVersionFld);
            }
        } // end if packet is != nil
    }
}
