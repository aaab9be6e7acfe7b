package swdl.Gui.FileManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import swdl.SWDLResourceBundle;
import swdl.SWRepository.SWComponent;
import swdl.SWRepository.SWDepot;
import swdl.SWRepository.SWRepos;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SWDLLog;

/**
 * This class is the parent of all classes in the form of SW Depot SK Component
 * editor(s), such as the edit component dialog window.
 *
 */
@SuppressWarnings({"serial"})
public abstract class EditSWDepotComponentDialog extends JDialog {

	private static final ResourceBundle resourceBundle = SWDLResourceBundle
	    .getResourceBundle();

	private JPanel buttonPanel;

	private JButton cancelButton;
	private JPanel componentPanel;
	private JComboBox<String> deviceComboBox;

	private JLabel deviceLabel;
	private JPanel devicePanel;
	private JButton genLabelButton;

	private JPanel labelPanel;

	private JTextField labelTextbox;

	private JLabel labelLabel;

	private JPanel mainPanel;

	private JButton okButton;

	private JComboBox<String> versionComboBox;

	private JLabel versionLabel;

	private JPanel versionPanel;

	// validateData returns one of these two constants. Any other return value is a message
	// describing the missing choice.
	static public final String SUCCESSSTRING = "Success";

	static public final String DONOTOVERWRITE = "Do not overwrite";

	protected SWComponent localComponent = null;

	protected SWDepot swDepot;

	// Set up the GUI display constants
	private int LABEL_WIDTH = 140;
	private int COMPONENT_HEIGHT = 24;
	private int MAINPANEL_WIDTH = 524;
	private int COMBO_BOX_WIDTH = 250;
	private int BUTTON_WIDTH = 80;

	/**
	 * Constructor of the Dialog
	 *
	 * @param parent =
	 *            The main frame
	 * @param title =
	 *            Dialog title
	 * @param componentToEdit =
	 *            The SW component to be edited
	 */
	public EditSWDepotComponentDialog(JFrame parent, String title,
	    SWComponent componentToEdit) {

		// Modal. initialize runs inside this constructor, so fields a subclass assigns after
		// super() are still unset while the dialog is built.
		super(parent, title, true);

		localComponent = componentToEdit;

		initialize(title);
	}

	/**
	 * Computes the dialog parameter after the dialog initialization:
	 *
	 * @param labelControl
	 *            The control with font to use and relative to which the
	 *            dimensions are computed
	 */
	private void computeConstants(JComponent labelControl) {
		// The widest of these label texts sets LABEL_WIDTH, and the widest button text sets
		// BUTTON_WIDTH. COMBO_BOX_WIDTH and COMPONENT_HEIGHT stay fixed.
		String[] labelStrings = { resourceBundle.getString("EDIT.Label.Dev"),
		    resourceBundle.getString("EDIT.Label.Ver"),
		    resourceBundle.getString("EDIT.Label.Label") };

		int labelLen = 0;
		int buttonLen = 0;

		String[] buttonStrings = { resourceBundle.getString("EDIT.Button.Label"),
		    resourceBundle.getString("EDIT.Button.OK"),
		    resourceBundle.getString("EDIT.Button.Cancel") };

		try {
			// getGraphics returns a context only once the component is displayable, which is why
			// initComponents packs before calling this.
			Graphics graphics = labelControl.getGraphics();
			FontMetrics fms = graphics.getFontMetrics();
			graphics.dispose();
			int len = 0;

			for (int i = 0; i < labelStrings.length; i++) {
				len = fms.stringWidth(labelStrings[i]);
				if (len > labelLen) {
					labelLen = len;
				}
			}

			for (int i = 0; i < buttonStrings.length; i++) {
				len = fms.stringWidth(buttonStrings[i]);
				if (len > buttonLen) {
					buttonLen = len;
				}
			}

			// Example: widest label 90 px gives 100, widest button 50 px gives 90, and the main
			// panel becomes 100+250+90+50 = 490. Any failure while measuring keeps the defaults
			// 140, 80 and 524.
			if (labelLen > 0) {
				LABEL_WIDTH = labelLen + 10;
			}
			if (buttonLen > 0) {
				BUTTON_WIDTH = buttonLen + 40;
			}
			MAINPANEL_WIDTH = LABEL_WIDTH + COMBO_BOX_WIDTH + BUTTON_WIDTH + 50;
		} catch (Exception e) {

		}
	}

	/**
	 * Initializes the dialog
	 *
	 * @param title
	 *            The dialog title
	 */
	private void initialize(String title) {
		// Order matters. The depot must be loaded before the device list triggers a version
		// lookup, and both lists must be filled before the edited component's values can be
		// selected.
		initComponents();
		this.setTitle(title);

		loadSWDepot();
		fillDeviceTypes();

		applyComponentToEdit();
	}

	/**
	 * Initializes the dialog components
	 */
	private void initComponents() {
		mainPanel = new JPanel();
		componentPanel = new JPanel();
		versionPanel = new JPanel();
		versionLabel = new JLabel();
		versionComboBox = new JComboBox<String>();
		devicePanel = new JPanel();
		deviceLabel = new JLabel();
		deviceComboBox = new JComboBox<String>();
		labelPanel = new JPanel();
		genLabelButton = new JButton();
		labelLabel = new JLabel();
		labelTextbox = new JTextField();
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();

		setTitle("");
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});

		mainPanel.setLayout(new BorderLayout());

		componentPanel.setBorder(new EtchedBorder());
		// Three equal rows, filled below in the order device, version, label.
		componentPanel.setLayout(new GridLayout(3, 1, 0, 0));

		versionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 15));

		devicePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 15));

		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 15));

		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		deviceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		deviceLabel.setText(resourceBundle.getString("EDIT.Label.Dev"));
		devicePanel.add(deviceLabel);

		// Every device change reloads the version list.
		deviceComboBox.addActionListener(this::DeviceComboBoxActionPerformed);

		devicePanel.add(deviceComboBox);
		componentPanel.add(devicePanel);

		versionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		versionLabel.setText(resourceBundle.getString("EDIT.Label.Ver"));
		versionPanel.add(versionLabel);

		versionPanel.add(versionComboBox);

		componentPanel.add(versionPanel);

		genLabelButton.setText(resourceBundle.getString("EDIT.Button.Label"));
		genLabelButton.addActionListener(this::GenLabel_ButtonActionPerformed);

		labelLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		labelLabel.setText(resourceBundle.getString("EDIT.Label.Label"));
		labelPanel.add(labelLabel);

		labelPanel.add(labelTextbox);
		labelPanel.add(genLabelButton);

		componentPanel.add(labelPanel);

		mainPanel.add(componentPanel, BorderLayout.CENTER);

		okButton.setText(resourceBundle.getString("EDIT.Button.OK"));
		okButton.addActionListener(this::OK_ButtonActionPerformed);

		buttonPanel.add(okButton);

		cancelButton.setText(resourceBundle.getString("EDIT.Button.Cancel"));
		cancelButton.addActionListener(this::Cancel_ButtonActionPerformed);

		buttonPanel.add(cancelButton);

		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		// This first pack makes the dialog displayable so computeConstants can measure text. The
		// second pack below applies the computed sizes.
		pack();

		computeConstants(deviceLabel);

		mainPanel.setMinimumSize(new Dimension(MAINPANEL_WIDTH, 180));
		mainPanel.setPreferredSize(new Dimension(MAINPANEL_WIDTH, 180));

		// Device
		deviceLabel.setMinimumSize(new Dimension(LABEL_WIDTH, COMPONENT_HEIGHT));
		deviceLabel.setPreferredSize(new Dimension(LABEL_WIDTH, COMPONENT_HEIGHT));

		deviceComboBox.setName("cbDevice"); // NOI18N
		deviceComboBox.setMinimumSize(new Dimension(COMBO_BOX_WIDTH,
		    COMPONENT_HEIGHT));
		deviceComboBox.setPreferredSize(new Dimension(COMBO_BOX_WIDTH,
		    COMPONENT_HEIGHT));

		// GenLabel
		genLabelButton
		.setMinimumSize(new Dimension(BUTTON_WIDTH, COMPONENT_HEIGHT));
		genLabelButton.setPreferredSize(new Dimension(BUTTON_WIDTH,
		    COMPONENT_HEIGHT));

		// Label Textfield
		labelTextbox.setName("txtComponentLabel"); // NOI18N NMALABEL
		labelTextbox.setMinimumSize(new Dimension(COMBO_BOX_WIDTH,
		    COMPONENT_HEIGHT));
		labelTextbox.setPreferredSize(new Dimension(COMBO_BOX_WIDTH,
		    COMPONENT_HEIGHT));

		// Label
		labelLabel.setMinimumSize(new Dimension(LABEL_WIDTH, COMPONENT_HEIGHT));
		labelLabel.setPreferredSize(new Dimension(LABEL_WIDTH, COMPONENT_HEIGHT));

		versionLabel.setMinimumSize(new Dimension(LABEL_WIDTH, COMPONENT_HEIGHT));
		versionLabel
		.setPreferredSize(new Dimension(LABEL_WIDTH, COMPONENT_HEIGHT));

		versionComboBox.setName("cbVersion"); // NOI18N
		versionComboBox.setMinimumSize(new Dimension(COMBO_BOX_WIDTH,
		    COMPONENT_HEIGHT));
		versionComboBox.setPreferredSize(new Dimension(COMBO_BOX_WIDTH,
		    COMPONENT_HEIGHT));

		okButton.setMinimumSize(new Dimension(BUTTON_WIDTH, COMPONENT_HEIGHT));
		okButton.setPreferredSize(new Dimension(BUTTON_WIDTH, COMPONENT_HEIGHT));

		cancelButton
		.setMinimumSize(new Dimension(BUTTON_WIDTH, COMPONENT_HEIGHT));
		cancelButton.setPreferredSize(new Dimension(BUTTON_WIDTH, COMPONENT_HEIGHT));

		pack();
	}

	/**
	 * Action handler for the OK Button
	 *
	 * @param evt
	 *            : Event passed to by the button handler
	 */
	private void OK_ButtonActionPerformed(ActionEvent evt) {
		// first make sure user made choices that make sense (non empty)
		String validationResult = validateData();

		// Only SUCCESSSTRING leads to sending. validateData returns the DONOTOVERWRITE constant
		// itself, so a refusal to overwrite ends here with no message and the dialog left open.
		if (validationResult.equals(SUCCESSSTRING)) {
			// the user made some okay selections and it is now okay to
			// send the data to the SWDepot
			try {
				sendDataToSWDepot();
				// Closes only after a successful send. On failure the dialog stays open and the
				// version list is reloaded.
				exitWindow();
			}

			catch (Exception err) {
				SWDLLog
				.log("EditSWDepotComponentDialog: OK_ButtonActionPerformed: SW Depot Component error "
						+ err.getMessage());
				FileManagerWindow.warnUser(resourceBundle.getString("EDIT.Error"), err
				    .getMessage(), JOptionPane.ERROR_MESSAGE);
				updateVersions();// reset the number of choices
			}
		} else if (validationResult != DONOTOVERWRITE) {
			// the choices are not valid: report the problem to the user
			FileManagerWindow.warnUser(resourceBundle.getString("EDIT.Error"),
			    resourceBundle.getString("EDIT.Choices.Error") + validationResult,
			    JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Checks that a combo box has a valid selection made
	 *
	 * @param value
	 *            The value in the combo box
	 * @return whether this is an actual valid choice
	 */
	private boolean isValidChoice(String value) {
		// Both placeholder texts count as no choice.
		if (value.equals(resourceBundle.getString("EDIT.No.Choice.Made")))
			return false;
		else
			return !value.equals(resourceBundle.getString("EDIT.No.Choice.Avail"));
	}

	/**
	 * Checks that device, version and label are set and that the label does not
	 * already exist in the depot (if it does, ask to overwrite or not)
	 *
	 * @return SUCCESSSTRING, DONOTOVERWRITE or a message describing the
	 *         missing choice
	 */
	public String validateData() {
		String rToReturn;

		// Checks run in order device, version, label, and the first failure is returned.
		if (!isValidChoice((String) deviceComboBox.getSelectedItem())) {
			return resourceBundle.getString("EDIT.Missing.Dev");
		} else if (!isValidChoice((String) versionComboBox.getSelectedItem())) {
			return resourceBundle.getString("EDIT.Missing.Ver");
		} else {
			String label = labelTextbox.getText();
			// Only an empty label is rejected. A label of spaces passes.
			if (label.length() == 0) {
				return resourceBundle.getString("IMPORT.Label.Invalid");
			} else if (swDepot.doesLabelExist(label)
			    && (localComponent == null || !label
			    .equals(localComponent.getNmaVerComponentName()))) {
				// If this label already exists in the depot and we're not
				// editing an already existing component having that label
				int userReply = FileManagerWindow.askUser(resourceBundle
				    .getString("EDIT.Overwrite.Title"), resourceBundle
				    .getString("EDIT.Overwrite")
				    + label
				    + " " + resourceBundle.getString("EDIT.Overwrite2"),
				    JOptionPane.YES_NO_OPTION);
				// The user is asked only when the label belongs to a different component. Keeping
				// the edited component's own label needs no confirmation.
				if (userReply == JOptionPane.YES_OPTION) {
					SWDLLog.log("EditSWDepotComponentDialog: validateData: label "
					    + label + " exists in the depot and user chose to overwrite");
					return SUCCESSSTRING;
				} else {
					SWDLLog.log("EditSWDepotComponentDialog: validateData: label "
					    + label
					    + " exists in the depot and user chose not to overwrite");
					return DONOTOVERWRITE;
				}
			} else {
				return SUCCESSSTRING;
			}
		}
	}

	/**
	 * Sends the data in the form of a SW Component to the SW Depot. This is an
	 * abstract method that will be made in this class's sub-classes
	 *
	 * @throws Exception
	 */
	protected abstract void sendDataToSWDepot() throws Exception;

	/**
	 * Action handler for the Cancel Button. Exits the window.
	 *
	 * @param evt =
	 *            Event passed by the button handler
	 */
	private void Cancel_ButtonActionPerformed(ActionEvent evt) {
		exitWindow();
	}

	/**
	 * Action handler for the Auto-generate button. Generates the default label
	 * (the selected version)
	 *
	 * @param evt =
	 *            Event passed by the button handler
	 */
	private void GenLabel_ButtonActionPerformed(ActionEvent evt) {
		String newLabel = "";
		// Reacts only to events from the generate button.
		if (evt.getSource() == genLabelButton) {
			if (!isValidChoice((String) versionComboBox.getSelectedItem())) {
				FileManagerWindow.warnUser(resourceBundle.getString("EDIT.Error"),
				    resourceBundle.getString("EDIT.Missing.Ver"),
				    JOptionPane.ERROR_MESSAGE);
			} else {
				// auto label is the version number chosen
				newLabel = newLabel.concat(versionComboBox
				    .getItemAt(versionComboBox.getSelectedIndex()));
				// The label becomes the selected version string and replaces any typed text.
				labelTextbox.setText(newLabel);
			}
		}
	}

	/**
	 * Gets the singleton object to the SWDepot
	 */
	private void loadSWDepot() {
		try {
			// On failure swDepot stays null and only a warning is shown. The dialog is still
			// built.
			swDepot = SWRepos.instance().getLocalDepot();
		} catch (Exception e) {
			FileManagerWindow.warnUser(resourceBundle.getString("EDIT.Error"),
			    resourceBundle.getString("EDIT.SWRepos") + e.getMessage(),
			    JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Checks if the SLK fileset list is not empty
	 *
	 */
	private boolean areSLKFilesetsAvailable() {
		return !slkList.isEmpty();
	}

	/**
	 * Device Change
	 *
	 * @param evt =
	 *            Event passed by the combo box handler
	 */
	private void DeviceComboBoxActionPerformed(ActionEvent evt) {
		updateVersions();
	}

	private Vector<String> slkList = new Vector<String>();

	/**
	 * Gets the available components from the SW Depot for the selected device
	 */
	private void updateVersions() {
		String nmaDev = (String) deviceComboBox.getSelectedItem();
		// A null selection, as when the device list is empty, leaves the version list untouched.
		if (nmaDev != null) {
			versionComboBox.removeAllItems();
			Vector<String> elements = new Vector<String>();
			try {
				// For RDM, the long display name shown in the list is replaced by the short one
				// before the depot lookup.
				if (nmaDev.equals(DeviceTypeConstantInformation.RDM.getLongDisplayName())) {
					nmaDev = DeviceTypeConstantInformation.RDM.getDisplayName();
				}
				elements = swDepot.getSWDLFilesetVersions(nmaDev);
			} catch (Exception err) { // Get available components from the SW
				// Depot
				FileManagerWindow.warnUser(resourceBundle.getString("EDIT.Error"),
				    resourceBundle.getString("EDIT.Dev.Missing") + nmaDev + ":\n"
				        + err.getMessage(), JOptionPane.ERROR_MESSAGE);
			}
			// After a lookup failure or when no versions exist, the box holds only a disabled
			// placeholder, which isValidChoice rejects.
			if (elements.size() == 0) {
				versionComboBox.setEnabled(false);
				versionComboBox.addItem(resourceBundle
				    .getString("EDIT.No.Choice.Avail"));
			} else {
				// Display the Version combo box
				versionComboBox.setEnabled(true);
				Enumeration<String> e = elements.elements();
				while (e.hasMoreElements()) {
					String i = e.nextElement();
					versionComboBox.addItem(i);
				}
			}
		}
	}

	/**
	 * Fills up the dialog's fields with the data from the SW Component to edit
	 * so that a user can modify this data. Once the user is happy with the
	 * possibly modified data, a write to the SW Depot configuration file can
	 * be issued. Note that since the user may have pressed Cancel, the old
	 * component remains unchanged.
	 * 
	 */
	private void applyComponentToEdit() {
		if (localComponent != null) {
			// Labels
			String label = localComponent.getNmaVerComponentName();
			if (label != null)
				labelTextbox.setText(label);

			// Device
			String dev = localComponent.getDeviceType().getLongDisplayName();

			deviceComboBox.setSelectedIndex(-1);
			// Selecting the device fires its listener, which reloads the versions, so the version
			// selection below works against that device's list.
			deviceComboBox.setSelectedItem(dev);
			// Check if combo box selection to set was OK or not
			// (this should never happend in theory)
			if (!dev.equals(deviceComboBox.getSelectedItem())) {
				// A non-editable combo box ignores a value not in its list. An unknown device
				// therefore leaves no selection, and a placeholder is put first and selected.
				deviceComboBox.insertItemAt(resourceBundle
				    .getString("EDIT.No.Choice.Made"), 0);
				deviceComboBox.setSelectedIndex(0);

				// A placeholder is added to the versions only when the first entry is a real
				// version.
				if (isValidChoice(versionComboBox.getItemAt(0))) {
					// previous versions are not valid, must reset combo box
					versionComboBox.insertItemAt(resourceBundle
					    .getString("EDIT.No.Choice.Made"), 0);
					versionComboBox.setSelectedIndex(0);
				}
			} else {
				// Versions
				String ver = localComponent.getNmaVersionString();
				versionComboBox.setSelectedIndex(-1);
				// The same applies here: a stored version missing from the list gets a placeholder
				// selected instead, when the list holds real versions.
				versionComboBox.setSelectedItem(ver);
				// Check if combo box selection to set was OK or not
				// (this should never happend in theory)
				if (!ver.equals(versionComboBox.getSelectedItem())
				    && versionComboBox.getItemCount() > 0
				    && isValidChoice(versionComboBox.getItemAt(0).toString())) {
					// previous versions are not valid, must reset combo box
					versionComboBox.insertItemAt(resourceBundle
					    .getString("EDIT.No.Choice.Made"), 0);
					versionComboBox.setSelectedIndex(0);
				}
			}
		}
	}

	/**
	 * Compiles the user choices and puts them into a new SW Component, which will
	 * then be saved into the SW depot. This component can be further tested by
	 * itself if trouble shooting needed.
	 */
	public SWComponent compileUserChoices() throws Exception {
		// The result carries only the selected version and the label text.
		SWComponent result = new SWComponent();

		try {
			// Version
			result.setNmaVersionString((String) versionComboBox.getSelectedItem());

			// Label
			result.setNmaVerComponentName(labelTextbox.getText());

			SWDLLog
			.log("EditSWDepotComponentDialog: compileUserChoices: \nBuilt component to send to the SWDepot with the values:\n"
					+ "setNmaVersionString -> "
					+ result.getNmaVersionString()
					+ "\n"
					+ "setNmaVerComponentName -> "
					+ result.getNmaVerComponentName()
					+ "\n"
					+ "setSLKVersionString -> "
					+ result.getSLKVersionString()
					+ "\n");
			return result;
		} catch (Exception err) {
			throw err;
		}
	} // end

	/**
	 * Closes the dialog.
	 */
	private void exitWindow() {
		dispose();
	}

	/**
	 * Closes the dialog (WindowEvent handler method)
	 *
	 * @param evt =
	 *            Event passed by the window handler
	 */
	private void exitForm(WindowEvent evt) {
		exitWindow();
	}

	/**
	 * Wrapper for the DeviceType Enum: builds the combo box for the device type
	 * selection
	 *
	 */
	private void fillDeviceTypes() {

		// Clearing leaves no selection, so the listener's updateVersions call returns without
		// change.
		deviceComboBox.removeAllItems();

		for (String item : DeviceTypeConstantInformation.getSupportingDevices())
			deviceComboBox.addItem(item);

		// Loads the versions for whichever device ends up selected.
		updateVersions();
	}
}
