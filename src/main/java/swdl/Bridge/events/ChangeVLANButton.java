package swdl.Bridge.events;

import java.util.List;

import pnm.util.PnmEvent;

import swdl.Bridge.CreateOpController;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SiteStateDB.DevicesToChangeVlanOrGetVersion;
import swdl.SystemComponents.Device;
import swdl.Util.SwdlLogger;

public class ChangeVLANButton  extends PnmEvent
{
    /**
     * Taken from the runtime class, for example "ChangeVLANButton.java".
     */
    private final String FILE = this.getClass().getSimpleName() + ".java";

    /**
     * Default constructor
     */
    public ChangeVLANButton( )
    {
    }

    /**
     * Constructor for basic event
     * @param name the string
     * @param ob the Object[]
     */
    public ChangeVLANButton( String name, Object[] ob )
    {
        super( name, ob );
    }

    /**
     * This handles the event for the change VLAN button on the multisite window.
     */
    @Override
    public void handleEvent()
    {
        // Get the Operation Id from the client GUI window object ( packet )
        Integer opId = (Integer)(getAttributeValues())[0];
        SwdlLogger.info(FILE, "In Change Vlan event");
        changeVlan(opId);	
    }

    /**
     * method to handle the operation steps in the case of a change vlan
     */
    private void changeVlan( Integer opId )
    {
        DevicesToChangeVlanOrGetVersion devV = new DevicesToChangeVlanOrGetVersion(opId);
        List<Device> targetList = devV.getDevicesToChangeVlan();

        // create the transfer operation model for this operation
        MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(opId);
        
        // The transfer model is built from the same device list before the operation is created.
        multiSiteAdapter.createTransferOperationModelForChangeVlan(targetList.toArray(new Device[0]));

        // Only a return value of 1 counts as success. Any other value runs the adapter's failure
        // handling.
        if (1!= CreateOpController.instance().createChangeVlanOperation(opId,
                        "MultisiteSiteWindow",
                        multiSiteAdapter.getSiteMode().getZoneId(),
                        multiSiteAdapter.getSiteMode().getSiteId(),
                        multiSiteAdapter.getSiteMode().getSubsiteId(),
                        targetList.toArray(new Device[0])))
        {
            SwdlLogger.warn(FILE, "CreateOpController returned a FAILURE status for change Vlan. Operation is terminated.");
            multiSiteAdapter.handleOperationCreationFailure();
        }
    }
}
