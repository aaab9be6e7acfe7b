package swdl.Gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

import pnm.util.PnmActiveObject;
import pnm.util.PnmEventDistributor;

import swdl.Bridge.DownloadInfo;
import swdl.Bridge.events.EventManager;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLSelectionEvent;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SWDLLog;

/**
 * A device panel that replaces the version combo with a read-only version field, filled through a
 * browse request.
 */
public class DeviceInstallBrowsePanel extends DevicePanel {

	private static final long serialVersionUID = -7052306969666965167L;

	/**
	 * The browse button of the device panel.
	 */
	private JButton browseButton = new JButton("Browse...");

	/**
	 * The read only version text field.
	 */
	private SwdlVersionField version = new SwdlVersionField("Version");

	/**
	 * The active object of listener. Needed by the software installation
	 * mechanisms.
	 */
	private PnmActiveObject pnmActiveObject;
	/**
	 * The attributes of the listener object. Needed by the software installation
	 * mechanisms.
	 */
	private Object[] objsAttr;

	/**
	 * Device installation browse panel constructor.
	 * 
	 * @param p_deviceName
	 *            The name of the device.
	 * @param p_deviceType
	 *            The type of the device.
	 */
	public DeviceInstallBrowsePanel(String p_deviceName, DeviceTypeConstantInformation p_deviceType) {

		// device constructor
		super(p_deviceName, p_deviceType);

		// operation type is unique
		operationType = OP_INSTALL;

		// add the GUI elements
		addElements();
	}

	/**
	 * Add the GUI elements.
	 */
	private void addElements() {
		createComponents();
	}

	/**
	 * Creates the elements of the panel.
	 */
	@Override
	protected void createComponents() {
		// remove the version box
		super.createComponents();
		// Must follow super.createComponents, which adds comboVersion. The combo is only removed
		// from view and still exists for clearSelections.
		remove(comboVersion);

		// the element
		browseButton.addActionListener(this);
		// Minimum, preferred and maximum sizes are all 90 by 21, so the layout never stretches the
		// button.
		browseButton.setMinimumSize(new Dimension(90, 21));
		browseButton.setPreferredSize(new Dimension(90, 21));
		browseButton.setMaximumSize(new Dimension(90, 21));
		add(version);
		add(browseButton);

	}

	public boolean isOperationReady() throws Exception {

		try {
			return isDeviceVersionSelected();
		}
		catch (Exception e) {
			// Rethrown unchanged, so the caller gets the device name as the message.
			throw e;
		}
	}

	/**
	 * Returns false when the device is unchecked. Returns true when it is checked with a non-empty
	 * version. Throws with deviceName as the message when it is checked without a version.
	 */
	protected boolean isDeviceVersionSelected() throws Exception {

		// debug
		if (isDebug) {
			SWDLLog.log(this, "isOperationReady(): " + deviceName);
		}

		// check that the device is selected
		if (deviceTypeCheckBox.isSelected()) {

			// check the current device version
			if (version.getVersionString() != null && !version.getVersionString().equals("")) {

				return true;
			}
			// no valid version
			else {
				throw new Exception(deviceName);
			}
		}
		// the device is not activates
		else {
			return false;
		}
	}

	@Override
	public void resetDevice() {
		// Only the version is cleared. The checkbox state is kept.
		version.reset();
	}

	protected void clearSelections() {

		comboVersion.removeAllItems();
		comboVersion.setEnabled(false);
	}

	@Override
	public void setEvents(Object p_listener, Object[] p_objs) {

		// get the event capable object and the attributes
		pnmActiveObject = null;
		// A listener that is not a PnmActiveObject leaves this null, and browse clicks are then
		// ignored.
		if (p_listener instanceof PnmActiveObject) {
			pnmActiveObject = (PnmActiveObject) p_listener;
		}
		objsAttr = p_objs;
	}

	@Override
	public Object getVersion() {
		return version;
	}

	@Override
	protected DownloadInfo getDownloadInfo(int p_index, DownloadInfo p_downloadInfo) {

		// device type
		p_downloadInfo.setDeviceType(p_index, deviceType);

		// set the info gathered
		p_downloadInfo.setVersionOfFileset(p_index, version.getVersionString());
		// Every field is written to the same p_index slot. The passed object is filled in and
		// returned.
		p_downloadInfo.setVersionIndex(p_index, version.getVerIndex());
		p_downloadInfo.setFilesetType(p_index, version.getFileSetType());

		p_downloadInfo.setLocationId(p_index, version.getLocationID());

		return p_downloadInfo;
	}

	// SUPRESS CHECKSTYLE JavadocMethod - the doc tag is in the generic code
	@Override
	public void actionPerformed(ActionEvent p_event) {

		Object source = p_event.getSource();

		// Unchecking clears the version first. A selection event with null info and message is
		// sent on both check and uncheck.
		if (source == deviceTypeCheckBox) { // device checkbox

			// clear the selections
			if (!deviceTypeCheckBox.isSelected()) {
				version.reset();
			}

			// generate a selection event
			DiscriminatorCtrl.instance().addEvent(new SWDLSelectionEvent(null, null));
		}
		else if (source == browseButton && pnmActiveObject != null) {

			// request browsing for the device's filesets
			PnmEventDistributor.generateEvent(EventManager.createEvent(
					DeviceTypeConstantInformation.getDevTypeBrowseID(deviceType.getDeviceType()), objsAttr), pnmActiveObject);

		}
	}
}
