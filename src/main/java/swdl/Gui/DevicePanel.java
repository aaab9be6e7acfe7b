package swdl.Gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import swdl.Bridge.DownloadInfo;
import swdl.Discriminator.DiscrStatusCbIF;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLSelectionEvent;
import swdl.SWDLResourceBundle;
import swdl.SWRepository.SWComponent;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.ApplParams;
import swdl.Util.SWDLLog;

/**
 * The purpose of this class is to encapsulate a number of the common elements 
 * of the device panels: a selection check box, the device name and a combo 
 * box listing the available software versions.
 * 
 * For some devices, some methods described here may not be used.
 */
public class DevicePanel extends JPanel implements ActionListener
{
	
	private static final long serialVersionUID = 1L;
	//Resource bundles
	private static ResourceBundle resourceBundle = 
				SWDLResourceBundle.getResourceBundle();

	static boolean isDebug = ApplParams.instance().checkDebugFlag
	  (512);

	public static String strVersion;

	static {
		strVersion = resourceBundle.getString( "SETUP.Transfer.Version" );
	}

	static final int      OP_NONE       = 0;
	static final int      OP_TRANSFER   = 1;
	static final int      OP_INSTALL    = 2;
	
	
	protected String     deviceName;
	protected DeviceTypeConstantInformation deviceType;
	protected JCheckBox  deviceTypeCheckBox;   
	//Display name of device
	protected JLabel     deviceTypeLabel;       
	protected JComboBox  comboVersion; 
	private   String     softwareComponentVersion;
	
	protected int operationType                    = OP_TRANSFER;
	protected boolean isDeviceSelectable           = true;
	protected boolean isAlwaysSelected             = false;
	protected String  strOID;
	
	protected Vector <SWComponent> vectSWComponents; 

	/**
	 * Panels built with the public constructors only wrap a transfer and an install sub-panel and
	 * forward calls to devicePanel, which starts as the transfer one. Subclasses built with the
	 * two-argument constructor leave all three null.
	 */
	protected DevicePanel devicePanel = null;
	private DevicePanel devpnlTransfer = null;
	private DevicePanel devpnlInstall = null;

	/**
	 * This starts as the panel itself and is replaced by the top-level ancestor when the box is
	 * ticked, so dialogs are attached to the window.
	 */
	Container parentContainer = this;

	protected DevicePanel()
	{
		super();
	}

	protected DevicePanel( String deviceName, DeviceTypeConstantInformation devType )
	{
		this.deviceName        = deviceName;
		deviceType             = devType;
		softwareComponentVersion = "";
		strOID                 = devType.getOid();
		// An empty name marks the device as always selected and puts the type's display name in
		// its place.
		if( this.deviceName.equalsIgnoreCase("") )
		{
			isAlwaysSelected = true;
			//Get device type string from device type
			this.deviceName = devType.getDisplayName();
		}
	}

	public DevicePanel( String deviceName, DeviceTypeConstantInformation devType, 
					    String fileSetName, String fileSetFormat )
	{
		this( deviceName, devType );
		devpnlTransfer = new DeviceTransferPanel( deviceName, devType );
		devpnlInstall = new DeviceInstallPanel( deviceName, devType);
		devicePanel = devpnlTransfer;
	}


	public DevicePanel( DeviceTypeConstantInformation devType )
	{
		this( devType, true );
	}

	public DevicePanel( DeviceTypeConstantInformation devType, boolean isTransfer )
	{
		this( "", devType );
		devpnlTransfer = new DeviceTransferPanel( "", devType, isTransfer );
		devpnlInstall = new DeviceInstallBrowsePanel( "", devType );
		devicePanel = devpnlTransfer;
	}

	protected void createComponents()
	{
		deviceTypeLabel = new JLabel( deviceName );
		deviceTypeCheckBox = new JCheckBox();
		deviceTypeCheckBox.addActionListener( this );
		deviceTypeCheckBox.setName( "chk" + deviceName );
		comboVersion = new JComboBox<String>();
		comboVersion.addActionListener( this );
		comboVersion.setMinimumSize( new java.awt.Dimension( 250, 21 ) );
		comboVersion.setPreferredSize( new java.awt.Dimension( 250, 21 ) );
		comboVersion.setMaximumSize( new java.awt.Dimension( 250, 21 ) );
		comboVersion.setName( "cmb" + deviceName );

		deviceTypeLabel.setPreferredSize( new java.awt.Dimension(145, 21) );
		deviceTypeLabel.setSize( 145, 21 );

		add( deviceTypeCheckBox );
		if( !isAlwaysSelected )
		{
			add( deviceTypeLabel );
			deviceTypeCheckBox.setEnabled( isDeviceSelectable );
			comboVersion.setEnabled( false );
		}
		else
		{
			// doClick fires actionPerformed immediately, so setVersions runs while the panel is
			// still being constructed. The label is omitted and, once selected, the checkbox is
			// hidden because the device is always selected.
			deviceTypeCheckBox.doClick();
			if( deviceTypeCheckBox.isSelected() )
				deviceTypeCheckBox.setVisible( false );
		}
		add( comboVersion );
	}
	/**
	 *  Resets all of the devices by clearing selections
	 */
	public void resetDevice()
	{
	    if( devpnlTransfer != null )
	    {
	    	devpnlTransfer.resetDevice();
	    }
	    if( devpnlInstall != null )
	    {
	    	devpnlInstall.resetDevice();
	    }
	    // The active panel is reset directly only when neither sub-panel exists.
	    if( (devpnlTransfer == null) && (devpnlInstall == null) && 
	    	(devicePanel != null) )
	    {
	    	devicePanel.resetDevice();
	    }
	}

	/**
	 * The cast succeeds only for subclasses that implement DiscrStatusCbIF.
	 */
	protected void deregister()
	{
		if( isDebug )
			SWDLLog.log( this, "deregister(): in: device type id: " +
									deviceType );
		//deregister the device object
		DiscriminatorCtrl.instance().deregisterStatusCb( (DiscrStatusCbIF)this );
	}

	/**
	 * Obtain the software version if available
	 */
	protected boolean setVersions()
	{
		// With no active panel this reports failure.
		boolean bSetVersionsSuccess = false;
		
		if( devicePanel != null )
			bSetVersionsSuccess = devicePanel.setVersions();

		return bSetVersionsSuccess;

	}
	
	/*
	 * Command event handler - forwards the events to the active device panel
	 */
	public void setEvents( Object source, Object [] actions )
	{
		if( devicePanel != null )
			devicePanel.setEvents( source, actions );
	}

	/*
	 * Return the version selected through the active device panel
	 */
	public Object getVersion()
	{
		// This requires devicePanel to be set, which is true only for panels built with the public
		// constructors.
		return devicePanel.getVersion();
	}
	
	public String getDeviceName()
	{
		return this.deviceName;
	}

	public DeviceTypeConstantInformation getDeviceType()
	{
		return this.deviceType;
	}
	
	/**
	 * Get the download information entered by the operator for this fileset 
	 * from the active device panel
	 * @param   di - download info object
	 * @return - updated download info object
	 */
	public DownloadInfo getDeviceDownloadInfo( int iIndex, DownloadInfo di )
	{
		return devicePanel.getDownloadInfo( iIndex, di );
	}
	
	/**
	 * Get the download information entered by the operator for this fileset
	 * @param   di - download info object
	 * @return - updated download info object
	 */
	protected DownloadInfo getDownloadInfo( int iIndex, DownloadInfo di )
	{
		if( isDebug )
			SWDLLog.log( this, "getDownloadInfo(): iIndex: " + iIndex );
		SWComponent    swVersion  = null;
		// With nothing selected the index is -1, get throws and the exception is caught. Only the
		// device type is then written into di.
		int            iNow       = comboVersion.getSelectedIndex();
		try
		{
			if( vectSWComponents != null )
				swVersion = vectSWComponents.get( iNow );
		}
		catch( ArrayIndexOutOfBoundsException aioobx )
		{
			SWDLLog.log( this, "getDownloadInfo(): " + aioobx.getMessage() );
		}

		
	    //load download information object with info
		di.setDeviceType( iIndex, deviceType );
		
		//set version of fileset
		if( swVersion != null )
		{
			//retrieve download info as entered by operator
			di.setVersionOfFileset( iIndex, swVersion.getNmaVersionString() );
			di.setVersionIndex( iIndex, swVersion.getNmaVerIndex() );
			di.setFilesetType( iIndex, swVersion.getFileSetType() );
			di.setLocationId( iIndex, swVersion.getLocationID() );
			di.setSWComponent( iIndex, swVersion );
		
			if(isDebug) 
		    {
			  SWDLLog.log( this, "getDownloadInfo(): " );
			  SWDLLog.log( "- DeviceType: " + deviceType );
			  SWDLLog.log( "- DeviceType: " + swVersion.getDeviceType().getDisplayName() );
			  SWDLLog.log( "- ProxyAgentOID: " + swVersion.getProxyAgentOID() );
			  SWDLLog.log( "- NmaVersionString: " + swVersion.getNmaVersionString() );
			  SWDLLog.log( "- NmaVerIndex: " + swVersion.getNmaVerIndex() );
			  SWDLLog.log( "- FileSetType: " + swVersion.getFileSetType() );
			  SWDLLog.log( "- LocationID: " + swVersion.getLocationID() );
		    }
		}
				
		return di;
	}
	
	
	/*
	 * Shared method to populate the version list
	 */	
	protected void populateVersionList()
	{
		SWComponent swVersion = null;
		String      strVer    = null;
		
		//start fresh
		comboVersion.removeAllItems();
		// A null list leaves the combo empty and its enabled state unchanged.
		if( vectSWComponents == null )
			return;
		Enumeration <SWComponent> enumSWComps = vectSWComponents.elements();
		while( enumSWComps.hasMoreElements() )
		{
			swVersion = enumSWComps.nextElement();
			strVer = swVersion.getNmaVersionString();
			//repopulate the combo box
			comboVersion.addItem( strVer );
		}
		comboVersion.setEnabled( true );
	}
	
	public void actionPerformed( ActionEvent ae )
	{
		 if( ae.getSource() == deviceTypeCheckBox )
		 {
			 if( !deviceTypeCheckBox.isSelected() )
			 {
				 comboVersion.removeAllItems();
				 comboVersion.setEnabled( false );
				 comboVersion.setToolTipText(null);
			 }
			 else
			 {
				 // find the top level container for message dialogs
				 while( parentContainer.getParent() != null )
					 parentContainer = parentContainer.getParent();

				 //Initialize Combo box to selected version
				 if( setVersions() == false )
				 {
					 //remove selection
					 deviceTypeCheckBox.setSelected( false );
					 // The hidden always-selected checkbox is shown again after a failure so the
					 // operator can retry. The early return also skips the selection event.
					 deviceTypeCheckBox.setVisible( true );
					 return;
				 }
				 populateVersionList(); 
			 } 
			 //notify of the selection change
			 DiscriminatorCtrl.instance().addEvent( 
				 new SWDLSelectionEvent( null, null ) );
		 }
	}
	
}
