package swdl.Gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Optional;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;

import pnm.ui.UIButton;
import pnm.ui.UIConfigGroup;
import pnm.ui.UIConfigTable;
import pnm.ui.UIConstants;
import pnm.ui.UIDialog;
import pnm.ui.UIMenuItem;
import pnm.util.PnmEventDistributor;

import swdl.Bridge.SwdlBridge;
import swdl.Bridge.events.VersionWindowApplyRqstEvent;
import swdl.Bridge.events.VersionWindowCancelRqstEvent;
import swdl.Bridge.events.VersionWindowDetailRqstEvent;
import swdl.Bridge.events.VersionWindowOkRqstEvent;
import swdl.Bridge.events.VersionWindowPurgeEvent;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SWDLResourceBundle;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

/**
 *
 * This class extends the ShowGuiPacket class and is the GUI that displays version
 * information about devices on a site
 *
 *
 */
public class ShowVersionGuiPacket extends ShowGuiPacket  implements ActionListener, SwdlConstants
{

  private VersionWindowProperties overviewWindowProperties;
  private VersionWindowProperties detailsWindowProperties;

  private boolean detailsSelected;


  private static String FILE = "ShowVersionGuiPacket.java";


  private static String detailsButtonActionCmd = "DETAILS_BUTTON_PRESSED";

  private UIMenuItem purgeMenuItem = new UIMenuItem("Purge");
  private static String purgeMenuItemActionCmd = "PURGE_MENU_ITEM";

  private JFrame defaultFrame = new JFrame();

  private DeviceType currentDeviceType;
  private boolean returnFlag;
  private int swdlMode;

  private boolean _firstShow = true;

  /**
   *
   * This constructor method builds the basic look of the version groups
   *
   * @param windowId maintains the ID of this window
   * @param overviewWindowProps is the container for information to populate the
   * properties of the overview version window
   * @param detailsWindowProps is the container for information to populate the
   * properties of the details version window
   * @param firstArg is the site name
   * @param secondArg is the zone
   * @param thirdArg is the site
   * @param fourthArg is the lan
   * @param fifthArg is the host id
   *
   */

  public ShowVersionGuiPacket(int windowId,
                              VersionWindowProperties overviewWindowProps,
                              VersionWindowProperties detailsWindowProps,
                              String firstArg,
                              int secondArg,
                              int thirdArg,
                              int fourthArg,
                              int fifthArg)
  {

    // The title joins the five arguments, so "Main", 2, 3, 1, 7 gives "Main: ZONE 2 SITE 3 LAN 1
    // DEVICE ID 7". The overview properties are passed up first, which matches detailsSelected
    // starting false.
    super(windowId, firstArg+": ZONE " + secondArg+" SITE "+ thirdArg+" LAN "+ fourthArg +" DEVICE ID " + fifthArg ,overviewWindowProps, true);
    // Set the icon for this window
    ImageIcon iconImg = new ImageIcon(UIConstants.IMAGES_DIR + "sw_download_256.png");
    defaultFrame.setIconImage(iconImg.getImage());

    // compareTo throws on a null firstArg, so a site name is required. The service-shop request
    // replaces the generated title with a fixed one.
    if(firstArg.compareTo("SrvcShopGetVersion") == 0)
    {
      this.setTitle("Version Information");
    }

    SwdlLogger.info(FILE, "Constructing ShowVersionGuiPacket with id of " + windowId);
    // Set close event for Version Window
    String closeEvtName = "GetVersionWindowCloseEvent";
    // The close event carries this window's id. It reads m_windowId, so it has to run after the
    // super call has stored it.
    Object[] closeEvtArgs = new Object[1];
    closeEvtArgs[0] = Integer.valueOf(m_windowId);
    setCloseEvent(closeEvtName, closeEvtArgs, SwdlBridge.instance());


    // Both property sets are kept so toggleDetails can swap between them later without rebuilding
    // them.
    this.overviewWindowProperties = overviewWindowProps;
    this.detailsWindowProperties = detailsWindowProps;

    detailsSelected = false;

    // Add popup menu
    addPopupMenu();
  }


  /**
   * This method is used to add a popup menu to the version subsystem GUI.
   * <p> Currently the following item will be added: </p>
   * <p> 1) Purge </p>
   * <p> Algorithm: </p>
   * <p> 1) Create popup menu </p>
   * <p> 2) Setup action listeners </p>
   * <p> 3) Setup action command associated with the above menu item </p>
   * <p> 4) Enable menu items </p>
   * <p> 5) Add menu item to the popup menu </p>
   * <p> 6) Create popup menu displayer </p>
   */

  protected void addPopupMenu()
  {

    // 1) Create popup menu
    popupMenu = new JPopupMenu();

    // 2) Setup action listeners
    purgeMenuItem.addActionListener(this);

    // 3) Setup action command
    purgeMenuItem.setActionCommand(purgeMenuItemActionCmd);


    // 4) Enable menu items
    purgeMenuItem.setEnabled(true);

    // 5) Add menu item to the popup menu
    popupMenu.add(purgeMenuItem);

    // 6) Create popup menu displayer
    popupMenuDisplayer = new JPopupMenuDisplayer(popupMenu);

  }// end of addPopupMenu


  /**
   *
   * This method displays the actual version subsystem GUI. It directs the items in version table structure
   * to be laid out.
   *
   */

  @Override
  public void showWindow()
  {
    /* Depending on the screen size, we chose the location of the window
     */
    if (_firstShow)
    {
      // This runs only on the first show and places the window at the top-right corner. A 600
      // pixel wide window on a 1920 pixel screen lands at x = 1320, y = 0. Later shows, including
      // those from toggleDetails, keep wherever the window is.
      setLocation(UIConstants.SCREEN_WIDTH - getWidth(), 0);
      _firstShow = false;
    }

    super.showWindow();

    Enumeration enum1 = m_tableStructVector.elements();

    while(enum1.hasMoreElements())
    {
      UIConfigTable m_uiTblRfrnce = ((TableStruct)enum1.nextElement()).m_uiTable;
    }
  }

  /**
   *
   * This method records the resulting modules and associated information to be
   * displayed in the actual version table structure.
   *
   * @param assocHostId contains the host id under which the modules reside
   * @param currentDeviceType is the image specified for the device
   * @param tableHeader contains the device and associated column headings
   * @param tableData shows the modules and associated version information for a device
   * @param returnFlag is used to determine if modules should be returned to framework
   * based on image selection criteria
   *
   */

  public void addNewTable(String assocHostId, DeviceType currentDeviceType,
                          Vector tableHeader, Object[][] tableData, boolean returnFlag,
                          int swdlMode, String windowName, String tableKey)
  {

    SwdlLogger.info(FILE, "In method addNewTable with table header of " +
                    currentDeviceType.getDisplayName() + " and host id of " + assocHostId);


    // These fields are overwritten on every call, so the mode, device type and return flag always
    // belong to the most recently added table.
    this.swdlMode = swdlMode;
    this.currentDeviceType = currentDeviceType;
    this.returnFlag = returnFlag;
    String panelName = null;
    if(windowName != null)
    {
      setTitle(windowName);
    }
    // Mode 2 is the Single Device Mode
    if(swdlMode == 2)
    {
      // Single Device Mode has no device type heading, so the panel is named by host id, e.g.
      // "Device at IP: " plus the host id.
      panelName = "Device at IP: "+ assocHostId;
    }
    else
    {
      // A non-null tableKey takes precedence over the device type's display name.
      panelName = (null == tableKey) ? currentDeviceType.getDisplayName() : tableKey;
    }
    // Tables accumulate in add order; nothing here removes or replaces an earlier one.
    m_tableStructVector.addElement(new VersionTableStruct(assocHostId, panelName,
                                   tableHeader, tableData, returnFlag));
  }


  /**
   * Adds the buttons to version subsystem GUI
   */

  @Override
  protected void addButtonsToGroup(UIConfigGroup uiGroup, boolean versionDetails)
  {
    UIButton okButton = new UIButton("Ok");
    okButton.setActionCommand(c_OkButtonActionCmd);
    okButton.addActionListener(this);

    UIButton applyButton = new UIButton("Apply");
    applyButton.setActionCommand(c_ApplyButtonActionCmd);
    applyButton.addActionListener(this);

    UIButton detailsButton;
    // The label names the pane the user would switch to. Both labels send the same action command.
    if(!detailsSelected)
    {
      detailsButton = new UIButton("Details");
    }
    else
    {
      detailsButton = new UIButton("Overview");
    }
    detailsButton.setActionCommand(detailsButtonActionCmd);
    detailsButton.addActionListener(this);


    UIButton closeButton = new UIButton("Close");
    closeButton.setActionCommand(c_CloseButtonActionCmd);
    closeButton.addActionListener(this);

    uiGroup.addButton(okButton);
    uiGroup.addButton(applyButton);

    // In the overview (versionDetails false) Ok and Apply are shown disabled and the Details
    // button is added. In the details view Ok and Apply stay enabled and no toggle button is
    // added.
    if(!versionDetails)
    {
      okButton.setEnabled(false);
      applyButton.setEnabled(false);
      uiGroup.addButton(detailsButton);
    }
    uiGroup.addButton(closeButton);
    // Close is the default button, so pressing Enter closes the window rather than applying a
    // selection.
    getRootPane().setDefaultButton(closeButton);
  }

  /**
   * Retrieves the host id associated with the version window currently on display
   * @return associatedHostId is the host id of the window currently on display
   */

  protected String getAssociatedHostId()
  {
    SwdlLogger.debug(FILE, "In getAssociatedHostId");

    String associatedHostId = null;
    // Returns null when no table is selected; the caller then treats the host id as missing.
    VersionTableStruct tableStruct = (VersionTableStruct)getSelectedTableStruct();
    if(tableStruct != null)
    {
      associatedHostId = tableStruct.assocHostId;
    }

    return associatedHostId;
  }


  /**
   * Returns the index of the version associated with the device.
   */
  protected Integer getVersionIndex()
  {
    SwdlLogger.debug(FILE, "In getVersionIndex");
    Integer selectedRow = null;
    TableStruct selectedTableStruct = getSelectedTableStruct();
    if(selectedTableStruct != null)
    {
      // The selected row is a displayed index. It is translated through m_displayedOriginalAssoc
      // before m_tableData is indexed.
      Integer selectedRowIndexObj = (Integer)selectedTableStruct.m_uiTable.getRowSelected();
      SwdlLogger.info(FILE, "selectedRowIndexObj is " + selectedRowIndexObj);
      if(selectedRowIndexObj != null)
      {
        int selectedRowInt = selectedTableStruct.m_displayedOriginalAssoc.get(selectedRowIndexObj ).intValue();
        // The column that holds the version index comes from the current window properties, so it
        // follows the overview/details toggle.
        int columnToSelect = m_windowProperties.getRowIndex();
        SwdlLogger.info(FILE, "columnToSelect is " + columnToSelect);
        String rowString = (String)selectedTableStruct.m_tableData[selectedRowInt][columnToSelect];
        // The cell must hold a decimal integer string; anything else throws NumberFormatException
        // here.
        selectedRow = new Integer(rowString);
      }
    }

    return selectedRow;
  }

  /**
   * This method performs the appropriate action based on the selected button
   *
   * @param event is the event captured by the ActionListener
   *
   */

  @Override
  public void actionPerformed(ActionEvent event)
  {
    if(event.getActionCommand().equals(c_OkButtonActionCmd))
    {
      SwdlLogger.info(FILE, "Received OK button action");
      // A null result means nothing is selected, and no event is sent. Otherwise entries 0, 2 and
      // 3 must parse as integers, and entry 1 is passed on as a string.
      String[] selectedValues = getSelectedValues();

      if(selectedValues != null)
      {
        SwdlLogger.info(FILE, "Selected values are " +
                        selectedValues[0] + " and " +
                        selectedValues[1] + " and " +
                        selectedValues[2]+
                        " and " + selectedValues[3]);
        PnmEventDistributor.generateEvent(new VersionWindowOkRqstEvent(Integer.valueOf(m_windowId),
                                          Integer.valueOf(selectedValues[0]),
                                          selectedValues[1],
                                          Integer.valueOf(selectedValues[2]),
                                          Integer.valueOf(selectedValues[3])),
                                          c_pnmActiveObject);
      }
    }
    else if(event.getActionCommand().equals(c_ApplyButtonActionCmd))
    {
      SwdlLogger.info(FILE, "Received Apply button action");
      String[] selectedValues = getSelectedValues();

      if(selectedValues != null)
      {
        SwdlLogger.info(FILE, "Selected values are " +
                        selectedValues[0] + " and " +
                        selectedValues[1] + " and " +
                        selectedValues[2]+
                        " and " + selectedValues[3]);
        PnmEventDistributor.generateEvent(new VersionWindowApplyRqstEvent(Integer.valueOf(m_windowId),
                                          Integer.valueOf(selectedValues[0]),
                                          selectedValues[1],
                                          Integer.valueOf(selectedValues[2]),
                                          Integer.valueOf(selectedValues[3])),
                                          c_pnmActiveObject);
      }
    }
    else if(event.getActionCommand().equals(detailsButtonActionCmd))
    {
      SwdlLogger.info(FILE, "Received Details button action");
      // This only raises the request event; the pane is not switched here.
      PnmEventDistributor.generateEvent(new VersionWindowDetailRqstEvent(Integer.valueOf(m_windowId)),
                                        c_pnmActiveObject);
    }
    else if(event.getActionCommand().equals(c_CloseButtonActionCmd))
    {
      SwdlLogger.info(FILE, "Received Cancel button action");
      // Close raises the same cancel request that the framework uses to end this window.
      PnmEventDistributor.generateEvent(new VersionWindowCancelRqstEvent(Integer.valueOf(m_windowId)),
                                        c_pnmActiveObject);
    }
    else if(event.getActionCommand().equals(purgeMenuItemActionCmd))
    {
      SwdlLogger.info(FILE, "Received PurgeMenuItem action");
      boolean proceedFlag;
      /**
       * The following line modifies the string that is used for comparison during
       * the purge request. This is necessary as we have included the term "(Proxy)"
       * to the end of the proxy device name.
       */
      String adjustedTableHarderName = DeviceTypeConstantInformation.getAdjustmentsForNameChange(getTableHeader());

      /* In the case of Single Device Mode, we do not need to check the table header value,
         since there is no table header */
      if(swdlMode == 2)
      {
        // Single Device Mode skips the device type lookup but can still be refused by the
        // operation check below.
        proceedFlag = true;
        SwdlLogger.info(FILE, "Handling purge request: purge allowed for a Single Device Mode device");
      }
      else
      {
        // The lookup uses the adjusted header name; if no entry matches, the purge is refused.
        Optional<DeviceTypeConstantInformation> deviceTypeConstObj = DeviceTypeConstantInformation.getInstanceByName(adjustedTableHarderName);

        if (!(deviceTypeConstObj.isPresent()))
        {
          SwdlLogger.warn(FILE, "Handling purge request: Invalid TableHeader of value - " + getTableHeader());
          proceedFlag = false;
        }
        else
        {
          SwdlLogger.info(FILE, "Handling purge request: ProxyDeviceType = " + deviceTypeConstObj.get().getProxyDeviceType(swdlMode == 2) +
                          " and DeviceTpye = "+ deviceTypeConstObj.get().getDeviceType());
          proceedFlag = true;
        }// end if(!deviceTypeConstObj.isPresent()) ... else ...
      }// end if(swdlMode == 2) ... else ...

      String tableHeader = getTableHeader();
      String assocHostId = getAssociatedHostId();
      boolean opInProgress = false;
      Integer versionIndex = getVersionIndex();
      Integer op_id = null;

        // Every mode goes through this check. A host with no operation id, or one whose operation
        // is still in progress, cannot be purged; the latter also sets opInProgress so the right
        // dialog is shown.
        op_id = SiteStateDB.getInstance().getOperationId(assocHostId);
        if (null != op_id)
        {
          if (MultisiteAdapterFactory.getMultiSiteAdapter(op_id).isOperationInProgress())
          {
            proceedFlag = false;
            opInProgress = true;
            SwdlLogger.warn(FILE, "Operation in progress. Purge will not be performed for IP: " + assocHostId);
          }
        }
        else
        {
          SwdlLogger.warn(FILE, "Purge, cannot get operation id for IP: " + assocHostId);
          proceedFlag = false;
        }

      /*The following condition purges the info of the specific device.
        The table header, row index and host id are required for it.
      */
      if(tableHeader != null && assocHostId != null && versionIndex != null && proceedFlag)
      {
        SwdlLogger.info(FILE, "Creating VersionWindowPurgeEvent, TableHeader is " + tableHeader +
                        ", Associated Host Id is " + assocHostId + ", row index is " + versionIndex);
        // The window is locked before the purge event is raised, so no further input reaches it
        // while the request is outstanding.
        lockWindow();
        PnmEventDistributor.generateEvent
        (new VersionWindowPurgeEvent(this, versionIndex, assocHostId, tableHeader), c_pnmActiveObject);
      }
      else
      {
        // Only two refusals show a dialog, and a missing row selection takes priority over an
        // operation in progress. The other refusals (unknown header, no operation id, null header
        // or host id) are only logged.
        if(null == versionIndex)
        {
          UIDialog.showWarningDialog(null, SWDLResourceBundle.getResourceBundle().getString("PURGE.Error"), true);
        }
        else if(true == opInProgress)
        {
          UIDialog.showWarningDialog(null, SWDLResourceBundle.getResourceBundle().getString("PURGE.OperationInProgress"), true);
        }
        SwdlLogger.warn(FILE, "Not creating VersionWindowPurgeEvent, tableHeader is " + tableHeader +
                        ", assocHostId is " + assocHostId + ", and versionIndex is " + versionIndex);
      }
    }
  }

  /**
   * Return the current device type which is associated to the version window
   *
   * @return currentDeviceType is the device type associated with a version window
   *
   */

  public DeviceType getCurrentDeviceType()
  {
    // The device type is exposed only when the last added table set returnFlag; otherwise null is
    // returned even though a type is stored.
    if(returnFlag)
      return currentDeviceType;

    return null;
  }

  /**
   * Return a flag to determine if module should be returned to the SWDL framework
   *
   * @return returnFlag is used to determine if a module should be returned to the SWDL framework
   *
   */

  public boolean getReturnType()
  {
    return returnFlag;
  }


  /**
   * Toggles between details and overview pane
   */
  public void toggleDetails()
  {
    // Swapping m_windowProperties changes both the layout and the column getVersionIndex reads.
    if(detailsSelected)
    {
      SwdlLogger.info(FILE, "In toggleDetail. Setting details selected to false");
      detailsSelected = false;
      m_windowProperties = overviewWindowProperties;
    }
    else
    {

      SwdlLogger.info(FILE, "In toggleDetail. Setting details selected to true");
      SwdlLogger.info(FILE, "No table entry selected");
      detailsSelected = true;
      m_windowProperties = detailsWindowProperties;
    }
    // Re-showing rebuilds the window with the new properties; its position is kept because
    // _firstShow is already false.
    showWindow();
  }


  /**
   * Table structure that also keeps the host id of the displayed device
   */

  protected class VersionTableStruct extends TableStruct
  {
    /* Host id associated with this table */
    String assocHostId;

    /**
     * This keeps the host id with each table so a purge targets the device of the selected table.
     */
    public VersionTableStruct(String assocHostId, String name, Vector tableHeader,
                              Object[][] tableData, boolean returnFlag)
    {
      super(name, tableHeader, tableData, returnFlag);
      this.assocHostId = assocHostId;
    }
  }

} // end of ShowVersionGuiPacket
