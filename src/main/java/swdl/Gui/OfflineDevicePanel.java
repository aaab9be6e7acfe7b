package swdl.Gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pnm.util.PnmActiveObject;

import swdl.Bridge.DownloadInfo;
import swdl.SWRepository.SWDepot;
import swdl.SWRepository.SWRepos;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SWDLLog;

/**
 * Sub-class of DevicePanel.java - Extension to let the user choose among
 * the device types offered in an offline SW management panel.
 */
public class OfflineDevicePanel extends DevicePanel implements ActionListener {

  /**
   * Kept so that a DevicePanel built later, after a type change, receives the same handler and
   * originators.
   */
  private Object objHandler;
  private Object[] objsAttr;
  
  private JComboBox comboDeviceTypes;

  // ------------------------
  // CONSTRUCTORS
  // ------------------------
  
  /**
   * Construct a new swdl.Gui.OfflineDevicePanel object.
   */
  public OfflineDevicePanel() {
    // With every flag false the list stays empty, so the panel shows only the warning label.
    this(false, false, false, false, false, false, false, false, false, false,
         false, false, false, false, false, false, false);
  }

  /**
   * Class constructor - setup a screen to choose the type of device from whom
   * versions are being collected. Each flag, when true, adds the
   * corresponding device type to the selection list.
   */
  public OfflineDevicePanel(boolean showIsc, boolean showIsr, boolean showSiteController,
              boolean showLss, boolean showCr, boolean showHpdsc,
              boolean showHpdbr, boolean showConvsc, boolean showComparator,
              boolean showCvbr, boolean showConvcm, boolean showRdm,
              boolean showVpm, boolean showSxc, boolean showTmg,
              boolean showMsbr3600, boolean showIrbr3600) {
    comboDeviceTypes = new JComboBox();

    setDevices(showIsc, showIsr, showSiteController, showLss, showCr, showHpdsc, showHpdbr, showConvsc, showComparator,
               showCvbr, showConvcm, showRdm, showVpm, showSxc, showTmg, showMsbr3600, showIrbr3600);  
    comboDeviceTypes.setName("cmbDeviceTypes");
  }
  
  /**
   * Types always appear in the fixed order below, whatever subset is enabled.
   */
  public void setDevices(boolean showIsc, boolean showIsr, boolean showSiteController,
          boolean showLss, boolean showCr, boolean showHpdsc,
          boolean showHpdbr, boolean showConvsc, boolean showComparator,
          boolean showCvbr, boolean showConvcm, boolean showRdm,
          boolean showVpm, boolean showSxc, boolean showTmg,
          boolean showMsbr3600, boolean showIrbr3600) {

    comboDeviceTypes.removeAllItems();
    String selectedDeviceName=null;
    
    if(showIsc) comboDeviceTypes.addItem(DeviceTypeConstantInformation.ISC.getDisplayName());
    if(showIsr) comboDeviceTypes.addItem(DeviceTypeConstantInformation.ISR.getDisplayName());
    if ( showSiteController ) comboDeviceTypes.addItem( DeviceTypeConstantInformation.SITECONTROLLER.getDisplayName() );
    if ( showLss ) comboDeviceTypes.addItem( DeviceTypeConstantInformation.LSS.getDisplayName() );
    if ( showCr ) comboDeviceTypes.addItem( DeviceTypeConstantInformation.CR.getDisplayName() );
    if ( showHpdsc ) comboDeviceTypes.addItem( DeviceTypeConstantInformation.HPDSC.getDisplayName() );
    if ( showHpdbr ) comboDeviceTypes.addItem( DeviceTypeConstantInformation.HPDBR.getDisplayName() );
    if ( showConvsc ) comboDeviceTypes.addItem( DeviceTypeConstantInformation.CONVSC.getDisplayName() );
    if ( showComparator ) comboDeviceTypes.addItem( DeviceTypeConstantInformation.COMPARATOR.getDisplayName() );
    if ( showCvbr ) comboDeviceTypes.addItem( DeviceTypeConstantInformation.CVBR.getDisplayName() );
    if ( showConvcm ) comboDeviceTypes.addItem( DeviceTypeConstantInformation.CONVCM.getDisplayName() );
    if ( showRdm ) comboDeviceTypes.addItem( DeviceTypeConstantInformation.RDM.getDisplayName() );
    if ( showVpm ) comboDeviceTypes.addItem( DeviceTypeConstantInformation.VPM.getDisplayName() );
    if ( showSxc ) comboDeviceTypes.addItem( DeviceTypeConstantInformation.SXC.getDisplayName() );
    if ( showTmg ) comboDeviceTypes.addItem( DeviceTypeConstantInformation.TMG.getDisplayName() );
    if ( showMsbr3600 ) comboDeviceTypes.addItem( DeviceTypeConstantInformation.MSBR3600.getDisplayName() );
    if ( showIrbr3600 ) comboDeviceTypes.addItem( DeviceTypeConstantInformation.IRBR3600.getDisplayName() );
    
    if (comboDeviceTypes.getItemCount() > 0) {
      int index = 0;
      // The first listed type whose OID has valid components in the local depot is preselected.
      // With no local depot, or no match, the first item is selected.
      SWDepot depot = SWRepos.instance().getLocalDepot();
    
      //Pre-select list to find the first relevant repository. If no such
      //relevant repository can be found, select the first item in the list.
      if(null != depot) {
        for (int x = 0; x < comboDeviceTypes.getItemCount(); x++) {
          DeviceType device = DeviceType.getInstanceByDisplayName(comboDeviceTypes.getItemAt(x).toString());
          if(null != device) {
            String oid = device.getOid();
              
            if(null != oid) {
              if(null != depot.getValidSWComponents(oid)) {
                index = x;
                break;
              }
            }
          }
        }
      }
    
      // On the first call the listener is not yet attached, because createComponents adds it.
      // Selecting here therefore does not reach actionPerformed while devicePanel is still unset.
      comboDeviceTypes.setSelectedIndex(index);
      comboDeviceTypes.setEnabled(true);
      addElements();
    } else {
      JLabel warningLabel = new JLabel("Warning: No device types available!");
      warningLabel.setForeground(Color.red);
      add(warningLabel);
    }
  }

  // ------------------------
  // INSTANCE METHODS
  // ------------------------

  /**
   * Set the layout for the device panel to be created and ensure
   * proper size constraints are in place.
   * 
   * @param panel the device panel to be added.
   */
  protected void setPanel( JPanel panel ) {
    // Both this panel and the given panel must use FlowLayout, or the casts below throw
    // ClassCastException. Vertical gaps of 0 keep the 23-pixel rows tight.
    int margin    = 0;

    // establish a standard size for the panel
    panel.setMinimumSize( new Dimension( 275, 23));
    panel.setPreferredSize(new Dimension(275, 23));
    panel.setMaximumSize( new Dimension( 275, 23));

    ((FlowLayout) panel.getLayout()).setVgap(margin);

    ((FlowLayout) this.getLayout()).setVgap(margin);

    add(panel);
  }


  /**
   * Replace the contents of an allready prepared device panel.
   * 
   * @param panel the device panel object to add the components to.
   */
  protected void replacePanel( JPanel panel ) {

    // The row is rebuilt from scratch: a 28-pixel spacer, the 218-pixel combo and a 5-pixel spacer
    // (251 pixels in all), then the 275-pixel device panel.
    this.removeAll();

    JPanel spacerPanelLEFT  = new JPanel();
    JPanel spacerPanelRIGHT = new JPanel();
    spacerPanelLEFT.setMinimumSize( new Dimension( 28, 23));
    spacerPanelLEFT.setPreferredSize( new Dimension( 28, 23) );
    spacerPanelLEFT.setMaximumSize( new Dimension( 28, 23 ));
    spacerPanelRIGHT.setMinimumSize( new Dimension( 5, 23 ));
    spacerPanelRIGHT.setPreferredSize( new Dimension( 5, 23) );
    spacerPanelRIGHT.setMaximumSize( new Dimension( 5, 23 ));

    comboDeviceTypes.setPreferredSize( new Dimension( 218, 21 ));
    comboDeviceTypes.setSize( 218, 21 );
    this.add( spacerPanelLEFT );
    this.add( comboDeviceTypes );
    this.add( spacerPanelRIGHT );

    this.setPanel( panel );
  }


  /**
   * Create the components and panels necessary for displaying the panel.
   */
  protected void createComponents() {

    comboDeviceTypes.removeActionListener( this );
    comboDeviceTypes.addActionListener( this );

    int curr_index = comboDeviceTypes.getSelectedIndex();

    // An empty list leaves devicePanel unset.
    if (curr_index == -1)
    	return;



    DeviceType d = DeviceType.getInstanceByDisplayName(comboDeviceTypes.getItemAt(curr_index).toString());
    devicePanel = new DevicePanel( d.getDeviceTypeConstantInformation() );
    replacePanel( devicePanel );
  }


  /**
   * Create the device panels based on the new ordering scheme,
   * as established in the previous method.
   */
  protected void addElements() {
    this.removeAll();
    // create devices based on the order established
    createComponents();
  }


  /**
   * Uses the DevicePanel's base class method for this functionality.
   * 
   * @param int operationType  The operational type that the device
   *                           should be tailored for.
   */
  public void resetDevice( int operationType) {
    // The order matters. The operation type is stored first, then the stored handler and
    // originators go to the current devicePanel, and then the row is rebuilt around it.
    this.operationType = operationType;
    this.setEvents();
    if (devicePanel != null)
      this.replacePanel(devicePanel);
  }

  /**
   * Establish the handler and parameters to be used when certain
   * event occur in the DevicePanel.
   * 
   * @param handler the object to send the event to.
   * @param originators a list of objects used by the handler.
   */
  public void setEvents( Object handler, Object[] originators) {
    // A handler that is not a PnmActiveObject is stored as null.
    objHandler = null;
    if (handler instanceof PnmActiveObject) objHandler = handler;
    objsAttr = originators;

    setEvents();
  }

  /*
   * Do the work for setting the handler to set the event on.
   */
  protected void setEvents() {
    // Until a devicePanel exists, the values are only stored, and they are applied when one is
    // created.
    if (devicePanel != null)
      devicePanel.setEvents(objHandler, objsAttr);
  }

  /**
   * Retrieve the device type, site and lan selected by the user
   * and add them to the specified DownloadInfo.
   * 
   * @param deviceIndex index in the list of devices.
   * @param d the DownloadInfo to add the device info to.
   */
  public DownloadInfo getDeviceDownloadInfo( int deviceIndex, DownloadInfo d ) {
	  // Delegates entirely to the current device panel.
	  return devicePanel.getDeviceDownloadInfo( deviceIndex, d );
  }
  


  // ----------------------------
  // CALLBACKS
  // ----------------------------
  /**
   * Notifies this object that the user has chosen a combo box in this panel.
   *
   * @param ae the action command.
   */
  public void actionPerformed( ActionEvent ae ) {
	  if ( ae.getSource() == comboDeviceTypes ) {
		  int curr_index=comboDeviceTypes.getSelectedIndex();
		  if(curr_index>-1 && curr_index<comboDeviceTypes.getItemCount()){
			  DeviceType newDeviceType = DeviceType.getInstanceByDisplayName(comboDeviceTypes.getItemAt(curr_index).toString());
			  
			  // The device panel is rebuilt only when the type actually changes. Reselecting the
			  // same type keeps the current panel and its state.
			  if (newDeviceType.getDeviceTypeConstantInformation() != devicePanel.getDeviceType()) {
				  if (isDebug) SWDLLog.log(this, "actionPerformed(): new device type selected: getDeviceType(new:cur): ("+newDeviceType.getDeviceType()+":"+devicePanel.getDeviceType()+")");
				  devicePanel.setVisible(false);
				  // The old panel is hidden before it is dropped. resetDevice then applies the
				  // stored operation type and events to the new panel.
				  devicePanel = new DevicePanel(newDeviceType.getDeviceTypeConstantInformation(),false);
				  replacePanel( devicePanel );
				  resetDevice(operationType);
			  }
		  }
	  }
  }
  
}
