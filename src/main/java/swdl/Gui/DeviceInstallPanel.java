/*
 * Makes a device row selectable for install only after validate data arrives, and fills its
 * version list from that data. The constructor builds the shared components and registers statusCb
 * with the discriminator. When an event whose additional message is "VPL" carries a
 * ValidateDataIF, statusCb stores it, timestamps it and enables the checkbox. Checking the box
 * makes the base actionPerformed call setVersions, which turns each reported Version into an
 * SWComponent, and populateVersionList then fills the combo from those. Choosing a combo entry
 * colours it by its cause text, and resetDevice drops the stored data and empties the combo.
 */
package swdl.Gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;

import swdl.Discriminator.DiscrStatusCbIF;
import swdl.Discriminator.DiscrValidate;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLEvent;
import swdl.SWRepository.SWComponent;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.TreeTableGUI.ValidateDataIF;
import swdl.TreeTableGUI.Version;
import swdl.Util.ApplParams;
import swdl.Util.SWDLLog;

/**
 * Device panel for the install operation. The device becomes selectable once
 * validate data has been received, and the versions it reports are offered
 * for selection.
 */
public class DeviceInstallPanel extends DevicePanel implements DiscrStatusCbIF
{
	/**
	 * Set true only by statusCb; setSelectable copies it into isDeviceSelectable, so the checkbox
	 * stays disabled until a validate event has been accepted.
	 */
	private boolean                 gotValidateInfo    = false;
	/**
	 * Time the last validate event was accepted; setVersions measures the age of the version data
	 * from it.
	 */
	private java.util.Date          dateValidateComplete;
	private ValidateDataIF          validateDataIF     = null;

	public DeviceInstallPanel( String  deviceName, 
							   DeviceTypeConstantInformation devType )
	{
		super( deviceName, devType );
		// Replaces the base default of OP_TRANSFER.
		operationType = OP_INSTALL;
		 // use combobox element renderer for multi element data items
		addElements();
		//register to get validate events
		DiscriminatorCtrl.instance().registerStatusCb( new DiscrValidate(),
													   this, null );
		// The panel name includes the constructing thread, and name() returns this string.
		this.setName( "DeviceInstallPanel:" + Thread.currentThread() );
	}

	private void addElements()
	{
		  createComponents();
		  // Combo items are split on ';' by this renderer, so an item string can carry a warning
		  // after its version text.
		  ComboBoxRenderer renderer = new ComboBoxRenderer();
		  // This call updates the renderer in the combobox
		  comboVersion.setRenderer( renderer );
	}

	/**
	 *  Resets all of the devices by clearing selections
	 */
	public void resetDevice()
	{
		if( isDebug )
			SWDLLog.log( this, "resetDevice(): in: device type id: " + 
			  deviceType );
		gotValidateInfo = false;
		validateDataIF  = null;
		clearSelections();
	}

	/**
	 * Clears all operator selections (e.g. clears associated fileset form 
	 * combo boxes)
	 */
	protected void clearSelections()
	{
		comboVersion.removeAllItems();
		comboVersion.setEnabled( false );
		comboVersion.setToolTipText( null );
	}

	protected void setSelectable()
	{
		// Only the checkbox is enabled here; the combo stays disabled until a selection fills it.
		isDeviceSelectable = gotValidateInfo;
		deviceTypeCheckBox.setEnabled( isDeviceSelectable );
	}

	/**
	 * Acquire the software version if available
	 */
	protected boolean setVersions()
	{
		if( isDebug )
			SWDLLog.log( this, "setVersions(): in: device type id: " + 
			  deviceType );
		
		// check date of site connect
		long     lActualTime = new java.util.Date().getTime();
		int iFreshTime       = ApplParams.instance().getValidateFreshTime();
		// Age in whole minutes: a 150000 ms difference gives 150000 / 60000 = 2, so a fresh time
		// of 1 triggers the warning. The warning does not stop the method, and the versions are
		// still loaded.
		int iElapsed         = (int) (lActualTime - 
                                      dateValidateComplete.getTime()) / 60000;
		if( iElapsed > iFreshTime )
		{
			if( isDebug )
				SWDLLog.log( this, "setVersions(): " +
				   "The site connect was performed " + iElapsed + 
				   " minutes ago." );
			String sMsg = "The site connect was performed " +
						  iElapsed + " minutes ago." + "\n" +
						  "During this time, the subsystem may have changed." +
						  "\n" + "To obtain fresh site version information, " + 
						  "click Connect again.";
			JOptionPane.showMessageDialog( parentContainer, sMsg, 
										   "Stale Versions", 
										   JOptionPane.WARNING_MESSAGE );
		}
		
		// The data source may return several vectors, and all of them are flattened into one list.
		Vector<Version> [] vectVersions = null;
		if( validateDataIF != null )
		{
			vectVersions = validateDataIF.getVersions( deviceType );
		}

		// The old list is dropped first, so a lookup that yields nothing leaves vectSWComponents
		// null and the method reports failure.
		if( vectSWComponents != null )
		{
			vectSWComponents.removeAllElements();
			vectSWComponents = null;
	    }
		
		if( vectVersions != null )
		{
			Enumeration<Version> enumVers;
			vectSWComponents = new Vector<SWComponent>();
			for( Vector<Version> element : vectVersions )
			{
				enumVers = element.elements();
				while( enumVers.hasMoreElements() )
				{
					Object objVers = null;
					Version version = null;
					objVers = enumVers.nextElement();
					
					if( objVers instanceof Version )
					{
						version = (Version)objVers;
					}
					else
					{
						SWDLLog.log( this, "setVersions(): " +
						   "vectVers element is not a Version object. " +
						   "Value: " + objVers.toString() );
					}

					SWComponent swVersion = null;
					swVersion = new SWComponent();
					// Components are appended in enumeration order, which is also the combo order.
					// actionPerformed and getDownloadInfo map a combo index back to its component
					// by position.
					swVersion.setNmaVersionString( version.getVersion() );
					swVersion.setNmaVerIndex( version.getVerIndex() );
				
					// Extract fileset type
					int strFileSetType = version.getVerFilesetType();
					swVersion.setFileSetType( strFileSetType );

					// extract location ID
					int strLocationId = version.getVerLocationID();
					swVersion.setLocationID( strLocationId );

					
					swVersion.setInfo( version.getCause() );
					// The table OID comes from the device type, not from the version.
					swVersion.setNmaVerTableOID ( deviceType.getOid() );

					// add each element individually rather than one vector  
					// of vectors
					vectSWComponents.add( swVersion );
				}
			}
		}
		//if no versions were returned, show an error message
		if( ( vectSWComponents != null ) && 
			( vectSWComponents.size() != 0 ) )
		{
			// Returning true lets the base handler fill the combo from vectSWComponents.
			return true;
		}
		
		//inform user
		if( isDebug )
			SWDLLog.log( this, 
						 "setVersions(): No software available for install!" );
		String strErrMsg = "No software available for install!";
		JOptionPane.showMessageDialog( parentContainer, strErrMsg,
									   "No Software", 
									   JOptionPane.ERROR_MESSAGE );
		// Returning false makes the base handler uncheck the checkbox and show it again.
		return false;
	}

	public void actionPerformed( ActionEvent ae )
	{
		 // Events from any other source, such as the checkbox, go to the base handler.
		 if( ae.getSource() == comboVersion )
		 {
			 if( ae.getActionCommand().equals( "comboBoxChanged" ) )
			 {
				 if( deviceTypeCheckBox.isSelected() )
				 {
					 SWComponent    swVersion  = null;
					 // When nothing is selected the index is -1. Vector.get then throws
					 // ArrayIndexOutOfBoundsException, which is caught, so swVersion stays null
					 // and the colours are left unchanged.
					 int            iIndex      = comboVersion.getSelectedIndex();
					 try
					 {
						 //Get info from raw data
						 if( vectSWComponents != null )
							 swVersion = 
							  vectSWComponents.get( iIndex );
					 }
					 catch( ArrayIndexOutOfBoundsException aioobx )
					 {
						 if( isDebug )
							 SWDLLog.log( this, "actionPerformed(): " +
									  aioobx.getMessage() );
					 }
					
					 if( swVersion != null )
					 {
						 String sInfo = swVersion.getInfo();
						 // A non-empty cause turns the combo magenta and adds a "Warning: "
						 // tooltip. An empty cause restores black text and removes the tooltip.
						 if( sInfo.length() > 0 )
						 {
							 comboVersion.setForeground(Color.magenta);
							 comboVersion.setToolTipText("Warning: " + 
									 sInfo);
						 }
						 else
						 {
							 comboVersion.setForeground(Color.black);
							 comboVersion.setToolTipText(null);
						 }
					 }
				 }
			 }
		 }
		 else
		 {
			 super.actionPerformed( ae );
		 }
	}

	/*
	 * DiscrStatusCbIF methods
	 */
	public void statusCb( SWDLEvent etEvent , 
			              java.lang.Object objUserData )
	{
		if( isDebug )
			SWDLLog.log( this, "statusCb(): in: device type id: " +
				deviceType );

		// Get data from the discriminator subsystem
		if( etEvent.getAdditionalMsg().equals("VPL" ) )
		{
			if( isDebug )
				SWDLLog.log( this, 
						 "statusCb(): Validate complete event received." );

			java.lang.Object objStatus = etEvent.getStatus();
			// A null or wrongly typed status returns early and keeps the previously stored data
			// and flags.
			if( objStatus == null )
			{
				if( isDebug )
					SWDLLog.log( this, "statusCb(): null object." );
				return;
			}
			
			if( !( objStatus instanceof ValidateDataIF ) )
			{
				if( isDebug )
					SWDLLog.log( this, 
							"statusCb(): Not ValidateDataIF object." );
				return;
			}
			
			validateDataIF = (ValidateDataIF)objStatus;
			gotValidateInfo = true;
			// The timestamp is taken on receipt, not when the validate itself ran.
			dateValidateComplete = new java.util.Date();
			setSelectable();
		}
	}
	
	
	@Override
	public String name() 
	{
		return getName();
	}
	
	/**
	 * Renders the combo's string items as "text;warning". The text before the first ';' is shown,
	 * and a second token marks the row with a warning.
	 */
	class ComboBoxRenderer extends JLabel implements ListCellRenderer
	{
		 
		public ComboBoxRenderer() 
		{
			setOpaque(true);
			setHorizontalAlignment( CENTER );
			setVerticalAlignment( CENTER );
		}
		 
		public Component getListCellRendererComponent( JList   list, 
				                                       Object  value,
				                                       int     index, 
				                                       boolean isSelected,
				                                       boolean cellHasFocus ) 
		{
			// tokens[0] holds the display text and tokens[1] the optional warning; a null
			// tokens[1] means no warning.
			String tokens[] = {"", null};
			if( isSelected ) 
			{
	            setBackground(list.getSelectionBackground());
	            setForeground(list.getSelectionForeground());
	        } 
			else 
			{
	            setBackground(list.getBackground());
	            setForeground( Color.black );
	        }
			setHorizontalAlignment( JLabel.LEFT );
			if( value == null )
		    {
				return this;
			}
			// A non-String value leaves tokens[0] as "", so the row renders with empty text.
			if( value instanceof String )
			{
				tokens[0] = (String)value;
			}
			if ( tokens[0] == null )
			{
				return this;
			}
			
			StringTokenizer stk = new StringTokenizer( tokens[0], ";" );
			// At most two tokens are kept. For "1.2;old" the tokens are "1.2" and "old". For
			// "a;b;c" the loop stores a and b, then stops at i = 2 and ignores c. For "1.2" alone,
			// tokens[1] stays null.
			for( int i=0; i < tokens.length && stk.hasMoreTokens(); i++ )
			{
				tokens[i] = stk.nextToken();
				if( ! stk.hasMoreTokens() )
				{
					break;
				}
			}
			// Set the text to the first token, and the tool tip to the second
			setText( tokens[0].replace( ';', ' ' ).trim() );
			// The warning tooltip goes on the list only for the selected row, while an unselected
			// warned row only changes colour.
			if( tokens[1] != null )
			{
				setForeground( Color.magenta );
				if ( isSelected )
				{
					list.setToolTipText("Warning: " + tokens[1]);
				}
			}
			else
			{
			    // A row without a warning clears the list's tooltip.
			    list.setToolTipText(null);
			}
			return this;
		}
	}
	
}
