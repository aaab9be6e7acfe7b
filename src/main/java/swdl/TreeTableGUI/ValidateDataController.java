package swdl.TreeTableGUI;

import com.motorolasolutions.swdl.common.gui.JTreeTable;
import com.motorolasolutions.swdl.common.gui.TreeTableModel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import swdl.Bridge.DownloadInfo;
import swdl.Discriminator.DiscrSelectionUpdate;
import swdl.Discriminator.DiscrStatusCbIF;
import swdl.Discriminator.DiscrValidate;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLButtonDisplayEvent;
import swdl.Discriminator.SWDLEvent;
import swdl.Discriminator.SWDLValidateEvent;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.Gui.Multisite.MultisitePanel;
import swdl.SiteStateDB.Device;
import swdl.SiteStateDB.Lan;
import swdl.SiteStateDB.Site;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SubsystemValidation.DeviceCollection;
import swdl.SubsystemValidation.DeviceToContact;
import swdl.SubsystemValidation.SubsystemValidationInfo;
import swdl.SubsystemValidation.SubsystemValidationStatus;
import swdl.SubsystemValidation.column.Column;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.ApplParams;
import swdl.Util.SWDLLog;
import swdl.Util.SwdlLogger;

/**
 * Builds and maintains the validation tree table for one subsystem: a root node, one child per
 * device collection and one grandchild per device. It handles only discriminator events that carry
 * its own operation id, and it recomputes every summary row after each device update.
 */
public class ValidateDataController implements DiscrStatusCbIF, ValidateDataIF
{
    /**
     * Read once when the class loads; it only gates the trace logging in getVersions.
     */
    private static boolean isDebugOn = ApplParams.instance().checkDebugFlag(512);

    // ++++++++++++ Constants ++++++++++++++
    private static final int INITIAL = 0;
    private static final int PROCESSING = 1;
    private static final int COMPLETE = 2;

    public static final String FILE = "ValidateDataController";


    // ++++++++++++++++++++++++++++++++++++
    // ++++++ Class data ++++++++++++++++++
    // ++++++++++++++++++++++++++++++++++++

    /**
     * This property holds the data model
     */
    protected ValidationModel model;

    /**
     * This property holds the tree table of the data
     */
    private JTreeTable treeTable;

    /**
     * This property holds the root of the data model
     */
    protected ObjectNode systemRoot;

    /**
     * This property holds the object used for any rules calculations and formatting
     */
    protected ValidateRulesIF rules;

    /**
     * This property holds the state of the process (initial, processing, complete)
     */
    protected int state = INITIAL;

    /**
     * This property holds all the column names relevant to the interface
     */
    protected List<Column> columns;

    /**
     * This property holds the last received download info to be used when no download
     * info is provided with the "validate" event.
     */
    private DownloadInfo tempInfo;

    /**
     * This property holds the subsystem validation information for the subsystem that is
     * currently being processed in the controller.
     */
    private SubsystemValidationInfo subsystemValidationInfo;

    /**
     * Compared against the operation id of every incoming event; events for other operations are
     * logged and dropped.
     */
    private Integer operationId;


    /**
     * Constructor
     */
    public ValidateDataController(Integer operationId)
    {
        // tempInfo must exist before any event can arrive, because setSubsystem passes it to the
        // rules as the initial selection.
        this.operationId = operationId;
        tempInfo = new DownloadInfo();
        DiscriminatorCtrl.instance().registerStatusCb(new DiscrValidate(), this, null);
        DiscriminatorCtrl.instance().registerStatusCb(new DiscrSelectionUpdate(), this, null);
    }

    public ValidateDataController(SubsystemValidationInfo info)
    {
        DiscriminatorCtrl.instance().registerStatusCb(new DiscrValidate(), this, null);
        DiscriminatorCtrl.instance().registerStatusCb(new DiscrSelectionUpdate(), this, null);
        // Must come before setSubsystem, which hands tempInfo to the rules.
        tempInfo = new DownloadInfo();
        setSubsystem(info);
    }

    // ++++++++++++++++++++++++++++++++++++
    // ++++++ Instance Methods ++++++++++++
    // ++++++++++++++++++++++++++++++++++++

    /**
     * This method initializes all of the needed objects for the controller (model, treetable, etc).
     */
    public void setSubsystem(SubsystemValidationInfo subsystemValidationInfo)
    {
        this.subsystemValidationInfo  = subsystemValidationInfo;

        // Columns are gathered first because the rules, the nodes and the model are all built from
        // this list.
        columns = new ArrayList<Column>() ;
        Enumeration enumCol = subsystemValidationInfo.retrieveColNames();
        while (enumCol.hasMoreElements()){
                columns.add((Column) enumCol.nextElement() );
        }

        rules = new ValidateRules(columns,operationId);
        // Applies the selection received while still INITIAL, or the empty default set by the
        // constructor.
        rules.updateOpSelection(tempInfo);
        // Nodes must exist before the model, which wraps systemRoot, and the model must exist
        // before the tree table that displays it.
        createNodes(subsystemValidationInfo);
        model = createModel();
        treeTable = createTreeTable();
        // Update events may only be applied from here on; before this there is no tree to update.
        state = PROCESSING;
        DiscriminatorCtrl.instance().addEvent(new SWDLButtonDisplayEvent(null,null, operationId));
    }

    /**
     * Used to convert the data over and create the nodes
     * @param subsystemValidationInfo
     *          the validation info whose collections and devices need to be made into nodes
     */
    private void createNodes(SubsystemValidationInfo subsystemValidationInfo)
    {
        systemRoot = new ObjectNode(subsystemValidationInfo.retrieveDisplayName(), subsystemValidationInfo.retrieveID());
        // Sized from getSize(); if the enumeration yields fewer collections, the trailing slots
        // stay null.
        ObjectNode[] lans = new ObjectNode[subsystemValidationInfo.getSize()];


        Enumeration i = subsystemValidationInfo.retrieveElements();
        for (int j = 0; j < lans.length && i.hasMoreElements(); j++)
        {
            DeviceCollection lanInfo = (DeviceCollection) i.nextElement();
            ObjectNode lan = new ObjectNode(systemRoot, lanInfo.getdisplayName(), lanInfo.retrieveID(), lanInfo.getSiteStructureType());
            Enumeration m = lanInfo.retrieveDevices();
            lans[j] = lan;
            ObjectNode[] devices = new ObjectNode[lanInfo.getSize()];
            // Takes exactly getSize() devices, so retrieveDevices must yield at least that many or
            // nextElement throws NoSuchElementException.
            for (int n = 0; n < devices.length; n++)
            {
                DeviceToContact deviceInfo = (DeviceToContact) m.nextElement();
                ObjectNode device = new ObjectNode(lan, deviceInfo);
                devices[n] = device;
            }
            lan.setChildren(devices);
        }
        
        systemRoot.setChildren(lans);

        // now to add all of the columns
        systemRoot.setAllColumns(columns);
    }

    /**
     * This method creates the view (tree table) for the controller
     * @return shows a tree table view
     */
    private JTreeTable createTreeTable()
    {
        JTreeTable tt = new JTreeTable(model);
        tt.setDefaultRenderer(Object.class, new ValidateTableCellRenderer());
        // Version cells get their own renderer and editor; all other cells fall back to
        // ValidateTableCellRenderer.
        tt.setDefaultRenderer(Version.class, new VersionCellRenderer());
        tt.setDefaultEditor(Version.class, new VersionCellEditor());
        ((JTreeTable.TreeTableCellRenderer) tt.getDefaultRenderer(TreeTableModel.class)).setCellRenderer(new TreeNodeCellRenderer());
        return tt;
    }

    /**
     * This method creates the model (validation model -- subclassed from default tree table model)
     * @return returns a model that matches the interface requirements for a default tree table model
     */
    private ValidationModel createModel()
    {
        return new ValidationModel(columns, systemRoot);
    }

    /**
     * This method is used to return the treetable (view) to another process.
     * @return returns the treetable (view) for added to some other view (such as a panel)
     */
    public JTreeTable getTreeTable()
    {
        return treeTable;
    }

    /**
     * Used to update the cell values of a node.  It takes in the path
     * to a node and the hashtable of the values to translate into.
     * @param path     the path to the node (delimited with '.')
     * @param values   the values of the cells to change
     */
    private void updateEvent(String path, Hashtable values)
    {
        ObjectNode curNode = systemRoot;
        StringTokenizer st = new StringTokenizer(path, ".");
        SwdlLogger.info(FILE,
            FILE + ": updateEvent, Updating values for : " + path);

        // The first token must be the root id, and each later token names a child one level down.
        // For example, "S.L.D" walks from the root to child "L" and then to its child "D". An
        // empty path throws NoSuchElementException here.
        String id = (String) st.nextElement();
        if (id.equals(systemRoot.getId()))
        {
            while (st.hasMoreElements())
            {
                id = (String) st.nextElement();
                curNode = (ObjectNode) curNode.getChild(id);
                if (curNode == null)
                {
                    SwdlLogger.warn(FILE,
                        "Error: Couldn't find device for updating with id: " + id);
                    // An unknown id abandons the whole update: no cell changes and no summary is
                    // recomputed.
                    return;
                }
            }
        }
        else
        {
            SwdlLogger.warn(FILE,
                "Error: Couldn't find device for updating with id: " + id
                    + " Site is " + systemRoot.getId());
            return;
        }
        // A path made of the root id alone updates the root's own cells.
        rules.translateCell(curNode, values);

        // Every summary is rebuilt after each single-device change.
        updateSummary();
    }


    /**
     * Used to update all of the summary information for the nodes
     */
    private void updateSummary()
    {
        SwdlLogger.info(FILE, FILE + ": updateSummary started");
        MultisiteAdapter mSiteAdapter = MultisiteAdapterFactory
                .getMultiSiteAdapter(operationId);
        
        // The site comes from the multisite adapter's current site mode, not from
        // subsystemValidationInfo.
        Site site = SiteStateDB.getInstance().getSite(mSiteAdapter.getSiteMode().getZoneId(),
        		mSiteAdapter.getSiteMode().getSiteId(),
        		mSiteAdapter.getSiteMode().getSubsiteId());
        boolean isGeoRedundant = site.isGeoRedundant();
        
       
        // Null when the site has no LAN flagged prime.
        Lan currPrimeLan = findPrimeLan(site);
        
        // Device-level rows are summarised first and the site row last, because updateSiteLevel
        // reads the summary value of every child.
        updatePrimeLan(currPrimeLan, isGeoRedundant);
        updateSubsites();
        updateSiteLevel();

        // notify the view of changes in it's model.
        ((AbstractTableModel) treeTable.getModel()).fireTableDataChanged();
    }
    
    /**
     * Updates primeLan
     */
    private void updatePrimeLan(Lan currPrimeLan, boolean isGeoRedundant)
    {
        Iterator<Column> i = columns.iterator();
        while (i.hasNext())
        {
            Column curCol = i.next();
            // Child 0 of the root is taken to be the prime LAN. Its summary is rebuilt column by
            // column and stored back at index 0.
            ObjectNode currNode = (ObjectNode) systemRoot.getChildAt(0);
            Enumeration lanEnum = currNode.children();
            Vector<VersionPack> controllerList = new Vector<VersionPack>();
            Vector<VersionPack> devicesList = new Vector<VersionPack>();
            if ( lanEnum.hasMoreElements() )
            {
            	// Consumes the first two or three children as site controllers; the loop below
            	// sees only what is left.
            	buildSiteControllers(lanEnum, controllerList, curCol, isGeoRedundant);
            	
                // note:enum has gone past the current node (reference is still returned)
                while (lanEnum.hasMoreElements())
                {
                    ObjectNode value = (ObjectNode) lanEnum.nextElement();
                    
                    // Each remaining device is matched to its SiteStateDB record by IP address.
                    Device deviceInfo = currPrimeLan.getDevice(value.getIPAddress());
                    
                    VersionPack deviceVp = new  VersionPack(value.getValue(curCol), deviceInfo);
                    devicesList.addElement(deviceVp);
                }
            }
            systemRoot.setChildAt(0, rules.primelanSummary(currNode, curCol, controllerList, devicesList));
        }
    }
    
    /**
     * The first child is always consumed. If it is not D-series, it and the next child become
     * controllers, and a third is taken only on geo-redundant sites. For example, with five
     * children a geo-redundant site gives three controllers and two devices; otherwise it gives
     * two and three.
     */
    private void buildSiteControllers(Enumeration lanEnum, Vector<VersionPack> controllerList, Column curCol, boolean isGeoRedundant )
    {
    	// first element is controller 1
         ObjectNode currNode = (ObjectNode) lanEnum.nextElement();
         
        // A D-series first device has already been consumed here, so it lands in neither list and
        // the controller list stays empty.
        if (currNode.getdeviceType().isDSeriesDevice())
        	return;
        
        // first element is controller 1
        ObjectNode  value = currNode;
        controllerList.addElement(new  VersionPack(value.getValue(curCol)));
        
        // next element is controller 2
        if ( lanEnum.hasMoreElements() )
        {
        	 value = (ObjectNode) lanEnum.nextElement();
        	 controllerList.addElement(new VersionPack(value.getValue(curCol)));
        }
        
        // next element is controller 3
        if ( lanEnum.hasMoreElements() && isGeoRedundant)
        {
        	 value = (ObjectNode) lanEnum.nextElement();
        	 controllerList.addElement(new VersionPack(value.getValue(curCol)));
        }
    }

    /**
     * Used to update the summaries of all of the subsites (and their lans) in the
     * treetable, that is every child of the root after the first one.
     */
    private void updateSubsites()
    {
        // Children from index 1 onward are subsites; when only the prime LAN is present, nothing
        // happens.
        Iterator<Column> iCol;
        // add the subsites (if the list is empty, it won't enter the for loop)
        for (int i = 1; i < systemRoot.getChildCount(); i++)
        {
            ObjectNode currNode = (ObjectNode) systemRoot.getChildAt(i);
            SwdlLogger.debug(FILE, FILE
                + ": summary started for lan " + currNode.getId());
            
            iCol = columns.iterator();
            while (iCol.hasNext())
            {
                Column curCol = iCol.next();

                Vector<Object> rdmList = new Vector<Object>();
                Vector<Object> remainingList = new Vector<Object>();
                addDevicesInSubsite(currNode, rdmList,
                        remainingList, curCol);

                // The returned node replaces the child after each column, so the next column
                // summarises the returned node.
                systemRoot.setChildAt(i, rules.lanSummary(currNode, curCol, rdmList, remainingList));
            }
        }
    }
    
    /**
     * Used to add all of the devices in currNode to a list for the column curCol, into one of
     * two categories: RDM devices or regular devices.
     * @param currNode    node having the child being checked for
     * @param curCol      Column being checked for
     * @param rdmList     List to be filled in with RDM devices
     * @param remainingList List to be filled in with other devices
     */
    private void addDevicesInSubsite(ObjectNode currNode, Vector<Object> rdmList, Vector<Object> remainingList, Column curCol)
    {
    Enumeration subsiteEnum = currNode.children();
            while (subsiteEnum.hasMoreElements())
            {
                ObjectNode currChild = (ObjectNode) subsiteEnum.nextElement();
                // Device types are compared by identity with the RDM constant; each child's value
                // lands in exactly one of the two lists.
                if (currChild.getdeviceType()
                        ==
						DeviceTypeConstantInformation.RDM)
                {
                    rdmList.addElement(currChild
                            .getValue(curCol));
                }
                else
                {
                    remainingList.addElement(currChild
                            .getValue(curCol));
                }
            }
    }

    /**
     * Updates all of the values for the site level of the treetable
     */
    private void updateSiteLevel()
    {
        Iterator<Column> iCol = columns.iterator();
        while (iCol.hasNext())
        {
            Column curCol = iCol.next();
            Vector<Object> list = new Vector<Object>();
            for (Enumeration lanEnum = systemRoot.children(); lanEnum
                .hasMoreElements();)
            {
                // Includes every child: the prime LAN at index 0 as well as the subsites.
                list.addElement(((ObjectNode) lanEnum.nextElement())
                    .getValue(curCol));
            }
            // The root reference itself is replaced by the node the rules return, once per column.
            systemRoot = rules.siteSummary(systemRoot, curCol, list);
        }
    }

    /**
     * Used to build up the list of failed to contact information for this subsystem
     *
     * @return List of stringified IP addresses of devices that failed to contact for this
     *         subsystem
     */
    private List<String> getFailedToContact()
    {
        List<String> failList = new ArrayList<String>();
        
        ObjectNode[] subnets = systemRoot.getChildren();
        for (ObjectNode subnet : subnets)
        {
            ObjectNode[] devices = subnet.getChildren();
            for (ObjectNode device : devices)
            {
                // The cell must hold a String, or the cast fails.
                String devStatus = (String) device.getValue(Column.VALIDATION_DEVICE_CHECK);
                // A device counts as failed unless its device-check cell starts with "Contacted";
                // any other text, including a fail status, lands here.
                if (!devStatus.startsWith(ValidateRulesIF.COMMUNICATE_CONTACTED))
                {
                    failList.add(device.getIPAddress());
                }
            }
        }

        return failList;
    }

    /**
     * This method builds up the list of device types of the devices that were contacted
     * during validation for this subsystem.
     * 
     * @return List of device types for devices that were contacted
     */
    private List<DeviceTypeConstantInformation> getContactedDeviceTypes()
    {
        // One entry per contacted device, so a type repeats for each matching device. Together
        // with the failed list, it covers every device once.
        List<DeviceTypeConstantInformation> contactedDevicesList = new ArrayList<DeviceTypeConstantInformation>();

        ObjectNode[] subnets = systemRoot.getChildren();
        for (ObjectNode subnet : subnets)
        {
            ObjectNode[] devices = subnet.getChildren();
            for (ObjectNode device : devices)
            {
                String devStatus = (String) device.getValue(Column.VALIDATION_DEVICE_CHECK);
                if (devStatus.startsWith(ValidateRulesIF.COMMUNICATE_CONTACTED))
                {
                    contactedDevicesList.add(device.getdeviceType());
                }
            }
        }

        return contactedDevicesList;
    }

    /**
     * This method builds up the list of device types of the devices that didn't have a
     * successful connection for this subsystem.
     * 
     * @return List of device types for devices that didn't have a successful connection
     */
    private List<DeviceTypeConstantInformation> getConnectionFailDeviceTypes()
    {
        // Uses the same test and the same order as getFailedToContact, so each entry lines up with
        // the IP at the same index there.
        List<DeviceTypeConstantInformation> failedDevicesList = new ArrayList<DeviceTypeConstantInformation>();

        ObjectNode[] subnets = systemRoot.getChildren();
        for (ObjectNode subnet : subnets)
        {
            ObjectNode[] devices = subnet.getChildren();
            for (ObjectNode device : devices)
            {
                String devStatus = (String) device.getValue(Column.VALIDATION_DEVICE_CHECK);
                if (!devStatus.startsWith(ValidateRulesIF.COMMUNICATE_CONTACTED))
                {
                    failedDevicesList.add(device.getdeviceType());
                }
            }
        }

        return failedDevicesList;
    }

    /**
     * The tab's operation got a new id (Start): the tab's adapter and events are found under it.
     */
    public void setOperationId(Integer operationId)
    {
        this.operationId = operationId;
        if (rules instanceof ValidateRules)
        {
            ((ValidateRules) rules).setOperationId(operationId);
        }
    }

    /**
     * This method takes in the Vector list of subsite ID's that need to be removed from a
     * SplitSiteLAN structure and removes their nodes from the tree.
     * 
     * @param invalidSubsites
     *                   the ID's of the subsites to remove
     */
    public void updateRemovedSubsitesNodes(Vector<Integer> invalidSubsites)
    {
        // Node removal requires ValidateRules. With other rules the removal is only logged, but
        // the split-VLAN flag and the start button below are still updated.
        if (rules instanceof ValidateRules)
        {
            ((ValidateRules) rules).updateRemovedSubsitesNodes(systemRoot, invalidSubsites);
            treeTable.repaint();
         }
        else
        {
            SwdlLogger.error(FILE, "Invalid cast operation.");
        }
        MultisiteAdapter mSiteAdapter = MultisiteAdapterFactory
                .getMultiSiteAdapter(operationId);
        // The split flag is read from the root after any removal above.
        SiteStateDB.getInstance().setSplitVlan(mSiteAdapter.getSWDLMode().getSystemIdentificator(),systemRoot.isVlanSplit());
        ((MultisitePanel)mSiteAdapter.getMainPanel()).enableBtnStartOperation();
        
    }

    /**
     * This method grabs the list of invalid subsites and returns the ID#'s of any invalids
     * if they exist.
     * 
     * @return Vector of type Integer (java wrapper) of subsite ID's listed as invalid
     */
    public Vector<Integer> getInvalidSubsites()
    {
        Vector<Integer> invalidSubsites = null ;
    	
    	 if (rules instanceof ValidateRules)
        {
            // Returns the rules' own vector, not a copy; the result is null when the rules are not
            // ValidateRules.
            invalidSubsites = ((ValidateRules) rules).invalidSubsites;
        }
        else
        {
            SwdlLogger.error(FILE, "Invalid cast operation.");
        }
        return invalidSubsites;
    }

    /**
     * This method returns true if there are invalid subsites present.
     * 
     * @return true if there are invalid subsites, false if none
     */
    public boolean hasInvalidSubsites()
    {
        boolean hasInvalidSubsite = false;
        // A null list and an empty list both count as having no invalid subsites.
        if (getInvalidSubsites() != null)
        {
            if (getInvalidSubsites().size() != 0)
            {
                hasInvalidSubsite = true;
            }
        }
        return hasInvalidSubsite;
    }

    /**
     * Used to set the state accordingly, to ensure proper handling of any events that
     * come after the UPDATE_COMPLETE.
     */
    private void finishUpdating()
    {
        // The Update Complete arriving in PROCESSING ends per-device updates, refreshes the
        // summaries, redraws the window and tells the multisite adapter that validation finished.
        // A later one, arriving when already COMPLETE, only refreshes the summaries.
        if (state != INITIAL) // if we went through the
        // intial setup
        {
            systemRoot.finishUpdating();
            updateSummary();
            if (state == PROCESSING)
            {
                rules.updateWindowDisplay(systemRoot,operationId);
                MultisiteAdapterFactory.getMultiSiteAdapter(operationId)
                        .handleValidationCompleted();
            }
        }
        // From here on, Update events are ignored and selection changes redraw the window
        // directly.
        state = COMPLETE;

        SWDLValidateEvent swdlValidateEvent = new SWDLValidateEvent(this,
                "VPL", operationId);
        DiscriminatorCtrl.instance().addEvent(swdlValidateEvent);

        // The three lists are stored under this subsystem's own zone, site and subsite, taken from
        // subsystemValidationInfo.
        SiteStateDB.getInstance().setFailedToContact(
                subsystemValidationInfo.getSubSystemType(),
                subsystemValidationInfo.retrieveZone(),
                subsystemValidationInfo.retrieveSite(),
                subsystemValidationInfo.retrieveSubsite(), getFailedToContact());

        SiteStateDB.getInstance().setContactedDeviceTypes(
                subsystemValidationInfo.getSubSystemType(),
                subsystemValidationInfo.retrieveZone(),
                subsystemValidationInfo.retrieveSite(),
                subsystemValidationInfo.retrieveSubsite(),
                getContactedDeviceTypes());
                
        SiteStateDB.getInstance().setConnectionFailDeviceTypes(
               subsystemValidationInfo.getSubSystemType(),
               subsystemValidationInfo.retrieveZone(),
               subsystemValidationInfo.retrieveSite(),
               subsystemValidationInfo.retrieveSubsite(),
               getConnectionFailDeviceTypes());

        
        // Sent last, after SiteStateDB holds the contact results; it carries the root node as its
        // payload.
        SWDLValidateEvent swdlEvent = new SWDLValidateEvent(systemRoot,
            "Site Node Complete", operationId);
        DiscriminatorCtrl.instance().addEvent(swdlEvent);
    }

    // ++++++++++++ Methods inherited from DiscrStatusCbIF ++++++++++++++

    /**
     * Returns the name of this callback.
     */
    public String name()
    {
        return FILE;
    }

    /**
     * Interface defined for DiscrStatusCbIF. This method handles all of the events
     * received, and distributes them to the proper areas.
     * 
     * @param statusEvent
     *                   The event that has information about the incoming processEvent.
     * @param userData
     *                   This optional data that is registered with the control should
     *                   come along in this variable.
     */
    public void statusCb(SWDLEvent statusEvent, Object userData)
    {
        SwdlLogger.debug(FILE, "inside statusCb");
       // The null check comes first so that an event without an operation id is rejected instead
       // of throwing.
       if (null!=statusEvent.getOperationId() && statusEvent.getOperationId().equals(operationId)){
        SwdlLogger.debug(FILE, FILE + ": Event recieved");
        if (statusEvent.getId().equals("ValidateEvent"))
        {
            if (statusEvent.getAdditionalMsg().equals("Initialize"))
            {
                SwdlLogger.debug(FILE, FILE
                    + ": Recieved an INITIALIZE event");
                setSubsystem((SubsystemValidationInfo) statusEvent.getStatus());
            }
            else if (statusEvent.getAdditionalMsg().equals("Update"))
            {
                SwdlLogger.debug(FILE, FILE
                    + ": Recieved an UPDATE event");
                // Updates outside PROCESSING are dropped: before initialization there is no tree,
                // and after completion the results are final.
                if (state == PROCESSING)
                {
                    SubsystemValidationStatus subsystemValidationStatus = (SubsystemValidationStatus) statusEvent
                        .getStatus();
                    // The status object also serves as the cell map, since updateEvent takes a
                    // Hashtable.
                    updateEvent(subsystemValidationStatus.getDeviceId(), subsystemValidationStatus);
                }
                else
                {
                    SwdlLogger.debug(FILE, FILE
                        + ": Got an update event during a non-processing state.");
                }
            }
            else if (statusEvent.getAdditionalMsg().equals("Update Complete"))
            {
                SwdlLogger.debug(FILE, FILE
                    + ": Recieved an UPDATE_COMPLETE event");
                finishUpdating();
            }
            else
            {
                SwdlLogger.warn(FILE, "Got unknown additional message: "
                    + statusEvent.getAdditionalMsg());
            }
        }
        else if (statusEvent.getId().equals("SelectionUpdate"))
        {
            // Before initialization the selection is only stored; setSubsystem applies it to the
            // rules later.
            if (state == INITIAL)
            {
                SwdlLogger.debug(FILE, FILE
                    + ": Recieved an SELECTION_EVENT event in INITIAL state");
                tempInfo = (DownloadInfo) statusEvent.getStatus();
            }
            else
            {
                SwdlLogger
                    .debug(FILE, FILE
                        + ": Recieved an SELECTION_EVENT event while not in INITIAL state");
                rules.updateOpSelection((DownloadInfo) statusEvent.getStatus());
                if (state == COMPLETE)
                {
                    // Once complete, the node returned by the redraw replaces the root.
                    systemRoot = rules.updateWindowDisplay(systemRoot,operationId);
                }
            }
        }
        else
        {
            SwdlLogger.warn(FILE, "Got unsupported eventId: " + statusEvent.getId());
        }
       }
       else
       {
    	   String eventOpId = statusEvent.getOperationId()==null?"null":statusEvent.getOperationId().toString();
    	   SwdlLogger.warn(FILE, "Invalid operation id = (swdl event)"+eventOpId+", (Validate Data Controller) = "+operationId);
       }
    }

    // ++++++++++++ Getters and Setters ++++++++++++++

    /**
     * Retrieves the current model
     */
    public ValidationModel getModel()
    {
        return model;
    }

    // ++++++++++++ Miscellaneous Overrides ++++++++++++++

    /**
     * Returns the string of the ValidationModel
     */
    public String toString()
    {
        // Only valid after setSubsystem; model is null until then.
        return model.toLog();
    }

    /**
     * This method allows the class to handle a deregister call itself, removing this
     * controller from the discriminator.
     */
    public void deregister()
    {
        // Counterpart to the registrations made in the constructors.
        DiscriminatorCtrl.instance().deregisterStatusCb(this);
    }


    

    /**
     * Used to get a list of the versions used by the system.  It returns an array of
     * 2 lists, one for Bank 1 and one for Bank 2.
     */
    public Vector[] getVersions(DeviceTypeConstantInformation deviceType)
    {
    	if ( isDebugOn ) SWDLLog.log(this, "getVersions()");
        
        // For channel members, each version is converted from non-proxy to proxy form before
        // comparison.
        boolean isChannelMember = deviceType.isChannelMember();
        
        String deviceTypeLabel = deviceType.getDeviceTypeString();
        // LSS and RDM device types move past the first LAN and take the next one
        // that has an available version.
        boolean hasSpecialDeviceType = (deviceTypeLabel
                .equalsIgnoreCase("LSS") || deviceTypeLabel.equalsIgnoreCase("RDM"));

        // In both arrays, index 0 is bank 1 and index 1 is bank 2.
        Column curColumn[] = { Column.VALIDATION_BANK1_VERSION,
                Column.VALIDATION_BANK2_VERSION };
        // one list for bank1 and one for bank2
        Vector[] list = new Vector[2];

        list[0] = new Vector();
        list[1] = new Vector();

        for (int i = 0; i < list.length; i++)
        {
            systemRoot.getValue(curColumn[i]);

            // get first LAN
            Enumeration lanEnum = systemRoot.children();
            // Starts at the first LAN; throws NoSuchElementException if the root has no children.
            ObjectNode currLAN = (ObjectNode) lanEnum.nextElement();

            // skip to the next LAN, and past any empty/n/a LAN's
            if (hasSpecialDeviceType)
            {
                String compareString;
                do
                {
                    // When more LANs exist, the loop advances at least once, skipping LANs whose
                    // bank cell starts with "Not Available" or "---". If the LANs run out, the
                    // last one reached is used.
                    if (!lanEnum.hasMoreElements())
                    {
                        break;
                    }
                    currLAN = (ObjectNode) lanEnum.nextElement();
                    compareString = currLAN.getValue(curColumn[i]).toString();
                }
                while (compareString.startsWith(ValidateRulesIF.N_A)
                        || compareString.startsWith("---"));
            }

            currLAN.getValue(curColumn[i]);
            ObjectNode currDevice = currLAN;

            // only grab a logical LAN for the special device types

            int addedElementCount = 0;
            // For example, a LAN with five devices contributes only its first two. The cap is
            // lifted when the type is LSS and the LAN's first device is also LSS.
            int maxEleCount = 2;
            boolean applyMaxEleCount = true;
            if (deviceType == DeviceTypeConstantInformation.LSS)
            {
                DeviceTypeConstantInformation compareDeviceType = ((ObjectNode) currDevice.children().nextElement())
                        .getdeviceType();
                if (compareDeviceType == DeviceTypeConstantInformation.LSS)
                {
                    applyMaxEleCount = false;
                }
            }

            // creates a list of Verions to be used to find/match for the highest
            // version.--> list of current devices in current subnet
            List<Version> versionMatchList = new ArrayList<Version>();
            if (deviceType == DeviceTypeConstantInformation.RDM)
            {
                // For RDM, moves on to the first LAN whose first device is an RDM, sharing lanEnum
                // with the skip above.
                currDevice = getDualNodeLAN(lanEnum, currLAN);
            }

            Enumeration deviceEnum = currDevice.children();
            while ((deviceEnum.hasMoreElements() && ((addedElementCount < maxEleCount) || !applyMaxEleCount)))
            {
                currDevice = (ObjectNode) deviceEnum.nextElement();

                // grab a single reference based on device contents
                Object deviceCellData = currDevice.getValue(curColumn[i]);

                if (deviceCellData instanceof Version)
                {
                    versionMatchList.add((Version) deviceCellData);
                    if (isChannelMember)
                    {
                        // A failed conversion is logged, and the unconverted version is kept.
                        try
                        {

                            if (versionMatchList.get(addedElementCount) != null)
                            {
                                versionMatchList.set(addedElementCount, (versionMatchList.get(addedElementCount))
                                        .setNonProxyToProxy());
                            }
                        }
                        catch (Exception ex)
                        {
                            SWDLLog
                                    .logError(
                                            this,
                                            "getVersions(): Try to convert NonProxy to Proxy but Version object does not contain NonProxy. Value: "
                                                    + (versionMatchList.get(addedElementCount))
                                                            .toString());
                        }

                    }

                    // only keep available, non-D-series versions
                    if (versionMatchList.get(addedElementCount) != null
                            && !versionMatchList.get(addedElementCount).toString()
                                    .startsWith(ValidateRulesIF.N_A)
                            && !versionMatchList.get(addedElementCount).toString()
                                    .startsWith(ValidateRulesIF.VERSION_NONE)
                            && !currDevice.getdeviceType()
                                    .isDSeriesDevice())
                    {
                        // Only available versions from non-D-series devices are kept, and a
                        // version already present by equalsProxy is not added again.
                        boolean storeVersion = true;

                        for (Enumeration v = list[i].elements(); v
                                .hasMoreElements();)
                        {
                            if (versionMatchList.get(addedElementCount)
                                    .equalsProxy(v.nextElement()))
                            {

                                // if prexisting matching data is found, ignore new
                                // elements.
                                storeVersion = false;
                            }
                        }

                        if (storeVersion)
                        {
                            list[i].addElement(versionMatchList
                                    .get(addedElementCount));
                        }
                    }

                }
                else
                {
                    SWDLLog.logError(this, "getVersions(): " + curColumn[i]
                            + " column cell does not contain a Version object. Value: "
                            + String.valueOf(deviceCellData));
                    versionMatchList.add(null);
                }
                // Every device examined counts toward the cap, whether or not its cell holds a
                // Version.
                addedElementCount++;
            }// device loop

            // if more than one version found in vector list, set the proxy
            // association value to false
            if (list[i].size() > 1)
            {
                // When a bank has two or more distinct versions, proxy status is cleared on every
                // version stored for it.
                for (Enumeration v = list[i].elements(); v.hasMoreElements();)
                {
                    ((Version) v.nextElement()).setProxyStatus(false);
                }
            }
        }// bank1,bank2 loop

        // Either vector may be empty when no device passes the filters.
        return list;
    }

    /**
     * This method decides which LAN to use for the list of versions: starting at
     * currLAN, it moves through the remaining LANs until one whose first device is an RDM.
     * 
     * @param lanEnum    the enumeration containing all of the LAN nodes
     * @param currLAN    the current LAN being checked for
     * @return           the node to check for the version
     */
    private ObjectNode getDualNodeLAN(Enumeration lanEnum, ObjectNode currLAN)
    {
        // Each LAN checked must have at least one child, or nextElement throws. If no LAN has an
        // RDM first device, the last LAN reached is returned.
        if (((ObjectNode) currLAN.children().nextElement())
                .getdeviceType()
                != DeviceTypeConstantInformation.RDM)
        {
            while (lanEnum
                    .hasMoreElements()
                    && (((ObjectNode) currLAN.children().nextElement()).getdeviceType() != DeviceTypeConstantInformation.RDM))
            {
                currLAN = (ObjectNode) lanEnum.nextElement();
            }
        }
        return currLAN;
    }

    /**
     * Returns the first LAN flagged prime in sorted order, or null when the site is null or has no
     * prime LAN.
     */
    private Lan findPrimeLan(Site site)
    {
        if (site != null)
        {
            Iterator itLan = site.getAllLansSorted().iterator();

            Lan tempLan;
            while (itLan.hasNext())
            {
                tempLan = (Lan) itLan.next();
                if (tempLan.isPrimeLan())
                    return tempLan;
            }

        }
        return null;
    }

}
