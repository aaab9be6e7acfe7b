package swdl.Gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import swdl.Discriminator.DiscrFileManager;
import swdl.Discriminator.DiscrStatusCbIF;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLEvent;
import swdl.SWRepository.SWComponent;
import swdl.SWRepository.SWDepot;
import swdl.SWRepository.SWRepos;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SWDLLog;
import swdl.Util.SimulcastIPPlan;

/**
 * Device panel for the transfer of software: a device type check box with a
 * drop down list (javax.swing.JComboBox) of the software components available
 * in the local software depot. This class implements
 * swdl.Discriminator.DiscrStatusCbIF to get the notifications from the
 * File Manager.
 */
public class DeviceTransferPanel extends DevicePanel implements DiscrStatusCbIF {

	// Make the "no software" message box appear only once.
	private boolean showMessage = true;
    // Class constructor.
    public DeviceTransferPanel(String label, DeviceTypeConstantInformation deviceType) {
        // Shows the "no software" dialog on every failed setVersions() call, even for an
        // always-selected panel.
        this(label, deviceType, true);
    }

    /**
     * showMessage only matters for always-selected panels. Other panels show the "no software"
     * dialog every time, whatever its value.
     */
    public DeviceTransferPanel(String label, DeviceTypeConstantInformation deviceType, boolean showMessage) {

        super(label, deviceType);
    	this.showMessage = showMessage;
        operationType = OP_TRANSFER;
        addElements();
        // Register as 'status' callback for 'File Manager'.
        DiscriminatorCtrl.instance().registerStatusCb(new DiscrFileManager(), this, null);

        // name() returns this string, so the name includes the thread that built the panel.
        setName( "DeviceTransferPanel:" + Thread.currentThread() );
    }

    @Override
    protected void finalize() throws Throwable {

        if( isDebug ) SWDLLog.log( this, "finalize(): in: device type id: " + deviceType );
        deregister();
        super.finalize();
    }

    /**
     * Method to add all UI components and to set the renderer of the
     * version drop down list.
     */
    private void addElements() {

        createComponents();
        ComboBoxRenderer renderer = new ComboBoxRenderer();
        comboVersion.setRenderer(renderer);
    }

    /*
     * (non-Javadoc)
     *
     * @see swdl.Gui.DevicePanel#isOperationReady()
     */
    public boolean isOperationReady() throws Exception {
    	if( isDebug ) SWDLLog.log( this, "isOperationReady(): in: device type id: " + deviceType );

        return false;
    }

    public boolean isSelected(){
    	return deviceTypeCheckBox.isSelected();
    }
    @Override
    public void resetDevice() {

        if (isDebug ) SWDLLog.log(this, "resetDevice(): in: device type id: " + deviceType);

        clearSelections();
    }

    protected void clearSelections() {

        comboVersion.removeAllItems();
        comboVersion.setEnabled(false);
        comboVersion.setToolTipText(null);
    }

    protected void setSelectable()
    {
        isDeviceSelectable = true;
        deviceTypeCheckBox.setEnabled(isDeviceSelectable);
        // An always-selected panel hides its check box because the user cannot change it.
        // actionPerformed and statusCb make it visible again.
        if( isAlwaysSelected )  deviceTypeCheckBox.setVisible(false);
    }

    /*
     * (non-Javadoc)
     *
     * @see swdl.Gui.DevicePanel#setVersions()
     */
    @Override
    protected boolean setVersions() {

    	if( isDebug ) SWDLLog.log( this, "setVersions(): in: device type id: " + deviceType );

        // The previous vector is dropped first. If the depot lookup fails, vectSWComponents stays
        // null and populateVersionList() adds nothing.
        if( vectSWComponents != null ) {
        	vectSWComponents.removeAllElements();
        	vectSWComponents = null;
        }

        SWDepot localDepot = SWRepos.instance().getLocalDepot();
        // With no local depot, vectSWComponents stays null and the panel takes the "no software"
        // path.
        if( localDepot != null ) vectSWComponents = localDepot.getValidSWComponents( strOID );

        if( vectSWComponents == null )
        {
            /* No software available for device, specified by the strOID */
        	if( isDebug ) SWDLLog.log( this, "setVersions(): No software available for transfer!" );

            /* Report error and exit */

            if( parentContainer != null && (showMessage || !isAlwaysSelected)) {

            	// Shown only with a parent container, and only the first time for an
            	// always-selected panel created with showMessage true.
            	JOptionPane.showMessageDialog(   parentContainer,
                        "No component available for this application type in the \nSoftware Depot configuration file!\n"
                      + "Please use File Manager to create a new component, \n"
                      + "or import a fileset if the Software Depot does not contain \n"
                      + "any filesets corresponding to this application type.",
                        "No Software Available",
                        JOptionPane.WARNING_MESSAGE ) ;

            	showMessage = false;
            }

            comboVersion.setEnabled(false);
        	comboVersion.setToolTipText("No Software Available");

            return false;
        }

        return true;
    } // setVersions()


    /**
     * Method to set the version text on the GUI.
     */
    @Override
    protected void populateVersionList() {

        // The listener is detached while the combo is rebuilt. Otherwise removeAllItems() and the
        // first addItem() would fire "comboBoxChanged" and run validation part-way through the
        // fill.
        comboVersion.removeActionListener(this);
        comboVersion.removeAllItems();

        String nmaVersionString, comboItemString;

        // If no software components have been found, return
        if( null == vectSWComponents ) return;

        int index = 0;

        // The index advances only when an item is kept, because remove() shifts later elements
        // down. This keeps combo index i matched to vectSWComponents.get(i), which actionPerformed
        // relies on. Example: [A, B] with A filtered out leaves B at index 0 and as combo item 0.
        while( index < vectSWComponents.size() )
        {
            SWComponent swComponent = vectSWComponents.get(index);

            // Retrieve the Software Component's NMA version string
            nmaVersionString = swComponent.getNmaVersionString();

            // Compose the component name for the items in the combo
            comboItemString = swComponent.getNmaVerComponentName() + " (" + nmaVersionString + ")";

            if( swComponent.getDeviceType().isDeviceOfGivenType(DeviceTypeConstantInformation.COMPARATOR) &&
                SimulcastIPPlan.isIPSimulcast() && !swComponent.isSummitComponent()){
                // Filtered components are removed from vectSWComponents itself, not just left out
                // of the combo.
                vectSWComponents.remove(index);
            }else{
                comboVersion.addItem( comboItemString );
                index++;
            }

        }

        // Enable the combo and add default tooltip
        if( 0 < vectSWComponents.size() )
        {
            nmaVersionString = vectSWComponents.get(0).getNmaVersionString();
            comboVersion.setToolTipText("Version: " + nmaVersionString);
            comboVersion.setEnabled(true);
        }

        comboVersion.addActionListener(this);

    } // populateVersionList()

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        SWComponent selectedSWComponent = null;

    	if( e.getSource() == comboVersion )
        {
            // Selection changes arrive with the "comboBoxChanged" command. They are ignored while
            // the device type is unchecked.
            if( e.getActionCommand().equals("comboBoxChanged") &&
                deviceTypeCheckBox.isSelected() )
            {
                // With no selection the index is -1. Vector.get(-1) then throws
                // ArrayIndexOutOfBoundsException, which is caught and leaves nothing selected.
                int iSelectedVersion = comboVersion.getSelectedIndex();
                try {
                    if( vectSWComponents != null ) selectedSWComponent = vectSWComponents.get( iSelectedVersion );
                } catch( ArrayIndexOutOfBoundsException obe ) {
                    if( isDebug ) SWDLLog.log( this, "actionPerformed(): " + obe.getMessage() );
                }

                // Validate the just-now selected Software Component

                if( null != selectedSWComponent ) {

                    boolean isValid = true;
                    String strMessage = "";

                    try {
                        selectedSWComponent.validate();
                    }
                    catch( Exception exc ) {
                        isValid = false;
                        strMessage = exc.getMessage();
                        if( isDebug ) SWDLLog.log(this, "actionPerformed(): Invalid software component" + strMessage);
                    }

                    if( isValid ) {
                        String nmaVersionString = selectedSWComponent.getNmaVersionString();
                        comboVersion.setToolTipText("Version: " + nmaVersionString);
                    }
                    else {
                        if( isDebug ) SWDLLog.log( this, "actionPerformed(): Invalid selected SWComponent: " + strMessage );

                        JOptionPane.showMessageDialog(
                            parentContainer,
                             "The selected software component is not valid!\n   " + strMessage
                            + "\n\nThe application type will be unselected.\n"
                            + "Please verify the software depot integrity using the File Manager.\n"
                            + "You may select the application type again, at which time the list\n"
                            + "of software components available for transfer will be valid.",
                            "Invalid Software Component",
                            JOptionPane.WARNING_MESSAGE ) ;

                        // An invalid component leaves no version tooltip behind.
                        comboVersion.setToolTipText(null);

                        // Unselect the application type

                        deviceTypeCheckBox.doClick();
                        // Shown again even for an always-selected panel, so the user can reselect
                        // it.
                        deviceTypeCheckBox.setVisible(true);
                    }
                } // if( null != selectedSWComponent )
            }
        }
        else {
        	super.actionPerformed(e);
        }
    }

    /**
     * The implementation of this method gets the "Changed" events of the
     * software components from the file manager.
     *
     * @param event
     *            Object of the event report from the 'file manager' action
     * @param o
     *            event related object
     */

    @Override
    public void statusCb(SWDLEvent event, Object o) {

        // Ignore all events but "Changed"
        if( !event.getAdditionalMsg().startsWith("Changed") ) return;

        // Unchecked panels ignore changes. They pick up depot contents when populated again.
        if( isDebug ) SWDLLog.log(this, "statusCb(): File Manager changed event received." );

        if(! isSelected() ) return;

        SWComponent component = null;

        Object status = event.getStatus();

        // A null status resets the panel. A status that is not an SWComponent is ignored.
        if( status != null ) {
        	if( !(status instanceof SWComponent) ) {
        		if( isDebug ) SWDLLog.log( this, "statusCb(): Not SWComponent object. Ignore." );
        		return;
        	} else
        		component = (SWComponent)status;

        } else if( isDebug ) SWDLLog.log(this, "statusCb(): null object. Deselect the DevicePanel." );

        if( isDebug && component != null ) SWDLLog.log(this, "statusCb(): getDeviceType(event:this): (" + component.getDeviceType().getDeviceType() + ":" + getDeviceType() + ")");

        // The combo is cleared only when the changed component is of this panel's device type, or
        // is unknown. The user must then select the device type again.
        if( component == null || component.getDeviceType().isDeviceOfGivenType( getDeviceType() )) {
            resetDevice();
            deviceTypeCheckBox.setVisible(true);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see swdl.Gui.DevicePanel#name()
     */
    @Override
    public  String name(){

    	return getName();
    }

	// Class to render the combo box items: the component name as text, the version as tooltip
	class ComboBoxRenderer extends JLabel implements ListCellRenderer{

        private static final long serialVersionUID = -4028632980370720912L;

		/**
         * Constructor for rendering the combo box text.
         */
        public ComboBoxRenderer() {

            super();
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
         *      java.lang.Object, int, boolean, boolean)
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {

            // Slot 0 holds the displayed name and slot 1 the version. Both start as "" so a value
            // with no version gets an empty version.
            String[] comboStr = new String[2];
            comboStr[0] = new String("");
            comboStr[1] = new String("");

            if(isSelected){
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }else{
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            // Left alignment here overrides the centering set in the constructor.
            setHorizontalAlignment(SwingConstants.LEFT);

            // Set the text to the new value
            if( value == null ) return this;

            if( value instanceof String )  comboStr[0] = (String)value;
            if( comboStr[0] == null ) return this;

            // Parentheses are delimiters. "Comp (1.2)" gives "Comp " as text and "1.2" as version.
            // Without parentheses there is one token and slot 1 stays "".
            StringTokenizer st = new StringTokenizer(comboStr[0], "()");
            for(int i =0; i< comboStr.length; i++){
                comboStr[i] = st.nextToken();
                if(!st.hasMoreTokens()) break;
            }
            setText(comboStr[0]);
            // The tooltip goes on the list and only reflects the highlighted item.
            if(isSelected) list.setToolTipText("Version: " + comboStr[1]);
            return this;
        }
    } // ComboBoxRenderer
}
