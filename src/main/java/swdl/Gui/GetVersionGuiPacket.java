/*
 * Builds a Swing window that collects zone, site, LAN, application type and device ID for a
 * get-version request. The Fetch and Cancel buttons, and closing the window, send named events
 * with the originators to the parent handler. Changing the application type runs actionPerformed,
 * which rebuilds the LAN choices. Callers read the chosen values through the int getters, which
 * parse the current field contents. When the install fetch bypass parameter is on and isDisplay is
 * false, the window is never shown and Fetch is clicked programmatically instead.
 */
package swdl.Gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;

import pnm.ui.GUIWindow;
import pnm.ui.UIButton;
import pnm.ui.UIComboField;
import pnm.ui.UIConfigGroup;
import pnm.ui.UIIntField;
import pnm.util.PnmActiveObject;

import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.ApplParams;
import swdl.Util.SwdlConstants;

/**
 * GUI to obtain object attributes for a 
 * LSS, SC, BR device.
 * 
 * Includes GUI display of some fields and 
 * separate instantiation of other private
 *   machine readable fields.
 */
public class GetVersionGuiPacket extends  GUIWindow implements SwdlConstants,ActionListener{

	private static final long serialVersionUID = 6294722443787386752L;
	/**
	 * Added to a device ID typed with a trailing "b", so "5b" becomes 105.
	 */
	private final static int STANDBY_COMPARATOR_DEVICEID_OFFSET=100;
    private UIButton getVersionButton, cancelButton;
    public boolean isReturnSelectionFlag = false;

    private UIIntField    zone,site,deviceId;
    private UIComboField  deviceType;
    private UIComboField   lan;
    /**
     * Only the constructor taking isDisplay changes this, so the other constructors always show
     * the window.
     */
    private boolean isDisplay = true;
    /**
     * Kept so that actionPerformed can rebuild the fixed LAN entry after the application type
     * changes.
     */
    private int subSiteId;
    /**
     * Class constructor.  Add new window for
     * collection of data for a 
     * GET_VERSION object packet.
     * 
     * @param parent thread handler
     * @param originators object attributes
     */
    public GetVersionGuiPacket(PnmActiveObject parent, Object[] originators){
    	// Defaults are zone 1, site 1, sub-site 0 and a site controller.
    	this(parent,originators,1,1,0,DeviceTypeConstantInformation.SITECONTROLLER);
    }
    
    public GetVersionGuiPacket(PnmActiveObject parent, Object[] originators, boolean isDisplay){
    	this(parent,originators,1,1,0,DeviceTypeConstantInformation.SITECONTROLLER,isDisplay);
    }
    
    public GetVersionGuiPacket( PnmActiveObject parent, Object[] originators, int zoneId, int siteId, int subSiteId, 
    		DeviceTypeConstantInformation deviceType, boolean isDisplay) {
    	super("Get Version");
    	// Must be set before createWindow, because createWindow reads it at the end to decide
    	// whether to show the window or auto-click Fetch.
    	this.isDisplay = isDisplay;
    	createWindow( parent, originators, zoneId, siteId, subSiteId, deviceType);
    }
    
	public GetVersionGuiPacket( PnmActiveObject parent, Object[] originators, int zoneId, int siteId, int subSiteId, DeviceTypeConstantInformation deviceType ) {
    	super("Get Version");
    	createWindow( parent, originators, zoneId, siteId, subSiteId, deviceType);
    }

    
    protected void createWindow( PnmActiveObject parent,Object[] originators, int zoneId, int siteId, int subSiteId, DeviceTypeConstantInformation deviceTypeInfo) {
    	this.subSiteId = subSiteId;
    	setWindowIcon( "sw_download_256.png" );
    	getVersionButton = new UIButton("Fetch");
    	getVersionButton.setButtonEvent(parent, "GetVersionFetchButton", originators);

    	cancelButton = new UIButton("Cancel");
    	cancelButton.setButtonEvent( parent, "GetVersionCancelButton", originators);
    	// Closing the window sends the same event as Cancel, so the handler treats both alike.
    	setCloseEvent("GetVersionCancelButton", originators , parent);

    	// Passes 7 and 1 in the same positions that the site field uses for its max and min.
    	zone = new UIIntField("Zone",false,false,false,10,String.valueOf(zoneId),"0123456789",7,1);
    	zone.getComponent().setName("versionZone");
    	int min = Math.min(Math.min(1,1),1);
    	// Both expressions reduce to constants: min is 1 and max is 150, so the site field is
    	// bounded from 1 to 150.
    	int max = Math.max(Math.max(150,64),Math.max(64,150));
    	site = new UIIntField("Site",false,false,false,10,String.valueOf(siteId),"0123456789",max,min);
    	site.getComponent().setName("versionSite");


    	lan = new UIComboField ( "Lan" , true, false, false ) ;
    	lan.getComponent().setName("versionLAN");

    	deviceType = new UIComboField ( "Application Type" , true, false, false ) ;
    	deviceType.getComponent ().setName("cmbDeviceType");

    	// An LSS gets LANs 1 to 32 with 1 selected and the combo enabled. HPDSC or HPDBR with a
    	// nonzero sub-site gets one locked entry equal to that sub-site. Every other case gets a
    	// locked "Prime Lan" entry with value 0.
    	if ( deviceTypeInfo == DeviceTypeConstantInformation.LSS )
    	{
    		Vector<String>	comboBoxLabels= null ;
    		Vector<Integer> 	comboBoxValues= null ;
    		Integer 	comboBoxSetValue = 1 ;
    		comboBoxLabels = new Vector<String>();
    		comboBoxValues = new Vector<Integer>();
    		for ( int idx = 1; idx <= 32; idx++ )
    		{
    			comboBoxLabels.addElement( String.valueOf( idx ) );
    			comboBoxValues.addElement( idx );
    		}
    		lan.setItems( comboBoxLabels,  comboBoxValues, comboBoxSetValue ) ;
    		lan.setEnabled( true ) ;
    	}
    	else
    	{
    		if  ( ( deviceTypeInfo == DeviceTypeConstantInformation.HPDSC || deviceTypeInfo == DeviceTypeConstantInformation.HPDBR ) && subSiteId != 0)
    		{
    			Vector<String>	comboBoxLabels= null ;
    			Vector<Integer> 	comboBoxValues= null ;
    			Integer 	comboBoxSetValue = subSiteId ;
    			comboBoxLabels = new Vector<String>();
    			comboBoxValues = new Vector<Integer>();
    			comboBoxLabels.addElement( String.valueOf( subSiteId ) );
    			comboBoxValues.addElement( subSiteId );
    			lan.setItems( comboBoxLabels,  comboBoxValues, comboBoxSetValue ) ;
    			lan.setEnabled( false ) ;
    		}
    		else
    		{
    			Vector<String>	comboBoxLabels= null ;
    			Vector<Integer> 	comboBoxValues= null ;
    			Integer 	comboBoxSetValue = 0 ;
    			comboBoxLabels = new Vector<String>();
    			comboBoxValues = new Vector<Integer>();
    			comboBoxLabels.addElement( "Prime Lan" );
    			comboBoxValues.addElement( 0 );
    			lan.setItems( comboBoxLabels,  comboBoxValues, comboBoxSetValue ) ;
    			lan.setEnabled( false ) ;
    		}
    	}

    	UIConfigGroup filenameGroup = new UIConfigGroup(null);
    	filenameGroup.setPreferredGridSize(60,50);

    	// The combo is filled from the given type's labels and values with its own code
    	// preselected. The listener is registered only afterwards, so filling the combo does not
    	// run actionPerformed.
    	Integer      comboBoxSetValue = deviceTypeInfo.getDeviceType ();
    	Vector<String> comboBoxLabels    = deviceTypeInfo.getDeviceTypeLabels ();
    	Vector<Integer> comboBoxValues   = deviceTypeInfo.getDeviceTypeValues ();
    	this.deviceType.setItems(comboBoxLabels,comboBoxValues,comboBoxSetValue);
    	( (JComboBox) this.deviceType.getComponent () ).addActionListener(this);


    	// Starts at "1"; the device ID accepts digits and, only for comparators, a trailing "b".
    	deviceId = new UIIntField("Device ID",true,true,false,10,"1","",15,0){
    		public Object getValue(){
    			String devIdText;
    			String temp = textField.getText();
    			// An empty field yields null; otherwise "12b" is trimmed, stripped to 12 and
    			// returned as "112".
    			if (temp.length() == 0) devIdText = null;
				else devIdText = temp.trim();
				// a trailing "b" denotes a standby comparator device ID
				if (devIdText != null && devIdText.endsWith("b")) devIdText = String.valueOf(Integer.parseInt(devIdText.replace("b", ""))+STANDBY_COMPARATOR_DEVICEID_OFFSET);
				return devIdText;
    		}

    		public boolean isValidChar(char ch){
    			// Maps the selected label back to its numeric code, so that the code can be
    			// compared with the comparator's.
    			String devType = String.valueOf(deviceType.getValueFor((String) ((JComboBox)deviceType.getComponent()).getSelectedItem()));
    			// Digits are always allowed; 'b' is allowed only while the selected application
    			// type is the comparator.
    			return Character.isDigit(ch) || (((Character.valueOf(ch)).toString().equals("b")) && devType.equals(String.valueOf(DeviceTypeConstantInformation.COMPARATOR.getDeviceType())));    		
    		}
    		
    		public boolean isValidString(String txt){
    			// "12b" passes. "b" fails because 'b' is first, "1b2" fails because 'b' is not
    			// last, and "123b" fails because it is longer than three characters.
    			return (!txt.contains("b") || txt.indexOf("b") == txt.length()-1) && txt.indexOf("b") != 0 && txt.length() <= 3;
    		}
    	} ;
    	deviceId.getComponent().setName("versionDeviceId");
    	// The first row holds zone and site; the second holds application type, LAN and device ID.
    	Vector fields = new Vector();
    	fields.addElement( zone );
    	fields.addElement( site );
    	filenameGroup.addFields(fields);
    	fields = new Vector();
    	fields.addElement( deviceType );
    	fields.addElement( lan );
    	fields.addElement( deviceId );
    	filenameGroup.addFields(fields);

    	filenameGroup.addButton(getVersionButton);
    	filenameGroup.addButton(cancelButton);
    	addFieldGroup(filenameGroup);
    	centerWindow();
    	setResizable(false);
		// With the bypass on, a hidden window just triggers Fetch, which sends
		// GetVersionFetchButton to the parent as if the user had clicked it.
		if (ApplParams.instance().getEnableInstallBrowseFetchBypass()) {
			if (isDisplay)
				showWindow();
			else
				getVersionButton.doClick();
		} else {
			// Without the bypass, the window is always shown, but the application type can be
			// changed only when isDisplay is true.
			deviceType.setEnabled(isDisplay);
			showWindow();
		}
    }

    /**
     * Update the LAN choices when the selected application type changes.
     * 
     * @param e the combo box event
     */ 
	public void actionPerformed(ActionEvent e) {
		// Resolves the selected label to its code, then to the device constant, which picks the
		// LAN list below.
		DeviceTypeConstantInformation device = DeviceTypeConstantInformation.getDeviceByCode(deviceType.getValueFor((String) ((JComboBox)deviceType.getComponent()).getSelectedItem()));
		
		// Unlike the initial setup, RDM here also gets the selectable LANs 1 to 32.
		if (device == DeviceTypeConstantInformation.LSS || device == DeviceTypeConstantInformation.RDM)  {
			Vector<String> comboBoxLabels = new Vector<String>();
			Vector<Integer> comboBoxValues = new Vector<Integer>();
			Integer comboBoxSetValue = 1;
			
			for ( int idx = 1; idx <= 32; idx++ ) {
				comboBoxLabels.addElement(String.valueOf(idx));
				comboBoxValues.addElement(idx);
			}
			lan.setItems( comboBoxLabels,  comboBoxValues, comboBoxSetValue);
			lan.setEnabled(true);
		}
		else if (device == DeviceTypeConstantInformation.HPDSC || device == DeviceTypeConstantInformation.HPDBR) {
			// Uses the sub-site saved by createWindow; a nonzero value becomes the only locked LAN
			// choice.
			if (subSiteId != 0) {
				Vector<String> comboBoxLabels = new Vector<String>();
				Vector<Integer> comboBoxValues = new Vector<Integer>();
				Integer comboBoxSetValue = subSiteId;
				
				comboBoxLabels.addElement(String.valueOf(subSiteId));
				comboBoxValues.addElement(subSiteId);
				lan.setItems( comboBoxLabels,  comboBoxValues, comboBoxSetValue);
				lan.setEnabled(false);
			}
			else {
				Vector<String> comboBoxLabels = new Vector<String>();
				Vector<Integer> comboBoxValues = new Vector<Integer>();
				Integer comboBoxSetValue = 0;
				
				comboBoxLabels.addElement("Prime Lan");
				comboBoxValues.addElement(0);
				lan.setItems( comboBoxLabels, comboBoxValues, comboBoxSetValue);
				lan.setEnabled(false);
			}
		}
		else {
			// Every type not handled above is fixed to "Prime Lan" with value 0.
			Vector<String> comboBoxLabels = new Vector<String>();
			Vector<Integer> comboBoxValues = new Vector<Integer>();
			Integer comboBoxSetValue = 0;
			
			comboBoxLabels.addElement("Prime Lan");
			comboBoxValues.addElement(0);
			lan.setItems( comboBoxLabels, comboBoxValues, comboBoxSetValue);
			lan.setEnabled(false);
		}
	}
    
    /**
     * Casts the combo's selected value to Integer, then maps that code back to its device
     * constant.
     */
    public DeviceTypeConstantInformation  getDeviceType(){ return DeviceTypeConstantInformation.getDeviceByCode((Integer) deviceType.getValue());}
    /**
     * Parses the text of the field's current value, so a non-numeric value raises
     * NumberFormatException.
     */
    public int  getSiteId(){ return new Integer(site.getValue().toString()).intValue();}
    public int  getZoneId(){ return new Integer(zone.getValue().toString()).intValue();}
    /**
     * Returns 0 for "Prime Lan", otherwise the chosen LAN or the sub-site.
     */
    public int  getLanId(){ return new Integer(lan.getValue().toString()).intValue();}
    /**
     * Goes through the overridden getValue, so "7b" on a comparator yields 107.
     */
    public int  getDeviceId(){ return new Integer(deviceId.getValue().toString()).intValue();}

    
    
    
}
