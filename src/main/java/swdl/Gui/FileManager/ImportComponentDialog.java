package swdl.Gui.FileManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.io.File;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import swdl.ConsoleSwdl;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLFileManagerEvent;
import swdl.Gui.FileManagerPanel;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SWDLResourceBundle;
import swdl.SWRepository.SWComponent;
import swdl.SWRepository.SWDepot;
import swdl.SWRepository.SWRepos;
import swdl.SWRepository.SWRepositoryException;
import swdl.SwdlApplication;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.ApplParams;
import swdl.Util.OIDStorage;
import swdl.Util.SWDLLog;
import swdl.Util.SwdlLogger;

/**
 * <P>
 * Description: This class implements the SWDL functionality that imports an NM
 * application fileset or SLK fileset from some remote location to the SWDepot
 * </P>
 */
public class ImportComponentDialog
extends JDialog {
	private static final long serialVersionUID = 5189108245517136248L;
	private static final int SWDLCOMPONENTTYPE = 1;
	private static final int SLKCOMPONENTTYPE = 2;

	/**
	 * The runtime simple class name is used as the log tag for SwdlLogger.
	 */
	private final String FILE = this.getClass().getSimpleName();

	// UI parameters - to be updated to the current look and feel.
	private static int LABEL_WIDTH = 140;
	private static int COMPONENT_HEIGHT = 24;
	private static int COMBO_BOX_WIDTH = 325;
	private static int BUTTON_WIDTH = 80;
	private static int MAINPANEL_WIDTH = 550;

	/**
	 * The field is static so the browse start directory carries over between dialogs.
	 * setPathSWDepot changes it for all later instances.
	 */
	private static String pathSWDepot = ApplParams.instance().getSWDepotPath();

	// variables declaration
	private static ResourceBundle resourceBundle = SWDLResourceBundle
			.getResourceBundle();

	// variables declaration
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JButton cancelButton;
	private javax.swing.JPanel componentPanel;
	private javax.swing.JLabel currentDeviceLabel;
	private javax.swing.JLabel deviceLabel;
	private javax.swing.JPanel devicePanel;
	private javax.swing.JButton fileBrowseButton;
	private javax.swing.JTextField filePathTextField;
	private javax.swing.JLabel fileLabel;
	private javax.swing.JButton genLabelButton;
	private javax.swing.JPanel labelPanel;
	private javax.swing.JTextField labelTextbox;
	private javax.swing.JLabel labelLabel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JButton okButton;
	private javax.swing.JPanel sourcePanel;
	private javax.swing.JPanel VersionPanel;
	private javax.swing.JComboBox versionComboBox;
	private javax.swing.JLabel versionLabel;
	// end of declaration

	// Constants stored by this class.
	private final String SUCCESSSTRING = "Success";

	// Variables to manage the state of the dialog.
	private String remoteDepotPath;
	/**
	 * Only loadInNewCFGFile assigns this, and it only ever sets SWDLCOMPONENTTYPE.
	 */
	private int componentType = SWDLCOMPONENTTYPE;

	// The relevant depots for the import.
	private SWDepot remoteDepot;
	private SWDepot localDepot;

	/** The SLK fileset versions available in the local depot. */
	private Vector slkList = new Vector();
	private FileManagerPanel fileMan;

	// Component descriptor storage for the remote depot.
	private Vector<SWComponent> components = new Vector<SWComponent>();
	/** Storage of device names and device OIDs */
	private ConcurrentHashMap devNames = new ConcurrentHashMap();

	public ImportComponentDialog() {
		// The dialog is owned by a throwaway frame for standalone use by main. Construction errors
		// are only logged, leaving a partly built dialog.
		super(new JFrame(),
				"Testing the Import component dialog", true);
		try {
			fileMan = new FileManagerPanel(false);
			initialize();
		} catch (Exception ex) {
			SwdlLogger.warn(FILE, "Exception caught starting the FileManagerPanel: " + ex);
		}
	}

	/**
	 * Creates the jPopDialog with its modality set to true meaning no other
	 * dialog can be opened at the same time.
	 *
	 * @param parent
	 *            the frame which spawned this dialog.
	 * @param filesetEditor
	 *            the file manager panel to refresh after an import.
	 */
	public ImportComponentDialog(javax.swing.JFrame parent,
			FileManagerPanel filesetEditor) {

		super(parent, resourceBundle.getString("IMPORT.Title"), true);

		fileMan = filesetEditor;
		initialize();
	}

	/**
	 * Compute some constants used to manage the character size of the various
	 * display elements.
	 */
	private void computeConstants(JComponent component) {

		// Find the longest character string and set the label width.
		Graphics graphics = component.getGraphics();
		// getGraphics returns null until the component is displayable, so this must run after
		// pack() has created the native peer. That is why initComponents packs once before calling
		// computeConstants.
		FontMetrics metrics = graphics.getFontMetrics();

		String[] textStrings = { resourceBundle.getString("IMPORT.Label.File"),
				resourceBundle.getString("IMPORT.Label.Ver"),
				resourceBundle.getString("IMPORT.Label.Dev") };
		int longestLabel = 0;
		int length;
		for (int i = 0; i < textStrings.length; i++) {
			length = metrics.stringWidth(textStrings[i]);
			if (length > longestLabel) {
				longestLabel = length;
			}
		}

		// Find the longest character string and set the button width.
		int longestButton = 0;
		textStrings = new String[] {
				resourceBundle.getString("IMPORT.Button.Browse"),
				resourceBundle.getString("IMPORT.Button.Label"),
				resourceBundle.getString("IMPORT.Button.OK"),
				resourceBundle.getString("IMPORT.Button.Cancel") };
		for (int i = 0; i < textStrings.length; i++) {
			length = metrics.stringWidth(textStrings[i]);
			if (length > longestButton) {
				longestButton = length;
			}
		}

		// A width of 0, as for empty label strings, leaves the previous static value in place.
		if (longestLabel > 0) {
			// The widths are static, so a second dialog starts from the values the first one
			// computed. For example, a longest label of 120 px gives LABEL_WIDTH 130, a longest
			// button of 60 px gives BUTTON_WIDTH 100, and MAINPANEL_WIDTH becomes 130 + 325 + 100
			// + 50 = 605.
			LABEL_WIDTH = longestLabel + 10;
		}

		if (longestButton > 0) {
			BUTTON_WIDTH = longestButton + 40;
		}

		// Set the main panel width.
		MAINPANEL_WIDTH = LABEL_WIDTH + COMBO_BOX_WIDTH + BUTTON_WIDTH + 50;
	}

	/*******************************************************************************************************************
	 * Private Methods
	 ******************************************************************************************************************/

	/**
	 * This method initializes the Import component dialog.
	 */
	private void initialize() {
		// The order matters. The dialog registers with MultisiteAdapter before anything else,
		// loadSLKFilesets reads the localDepot set by loadSWDepot, and setComponents runs last.
		initImportDataInMultisiteAdapter();
		initComponents();
		loadSWDepot();
		loadSLKFilesets();
		loadDeviceNames();

		setComponents();
	}

	private void initImportDataInMultisiteAdapter() {
		MultisiteAdapter.setImportComponentDialog(this);
	}
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		mainPanel = new javax.swing.JPanel();
		componentPanel = new javax.swing.JPanel();
		sourcePanel = new javax.swing.JPanel();
		fileLabel = new javax.swing.JLabel();
		filePathTextField = new javax.swing.JTextField();
		fileBrowseButton = new javax.swing.JButton();
		VersionPanel = new javax.swing.JPanel();
		versionLabel = new javax.swing.JLabel();
		versionComboBox = new javax.swing.JComboBox();
		devicePanel = new javax.swing.JPanel();
		deviceLabel = new javax.swing.JLabel();
		currentDeviceLabel = new javax.swing.JLabel();
		labelPanel = new javax.swing.JPanel();
		genLabelButton = new javax.swing.JButton();
		labelLabel = new javax.swing.JLabel();
		labelTextbox = new javax.swing.JTextField();
		buttonPanel = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();

		// Controls added to dialog
		setTitle("");
		setResizable(false);
		// Closing the window goes through exitWindow, the same path as Cancel and a successful
		// import.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				exitForm(evt);
			}
		});
		mainPanel.setLayout(new BorderLayout());

		// Controls added to buttonPanel
		buttonPanel.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 5, 5));

		// Controls added to componentPanel
		componentPanel.setLayout(new GridLayout(4, 1, 0, 0));
		componentPanel.setBorder(new EtchedBorder());

		// Controls added to sourcePanel
		fileLabel.setText(resourceBundle.getString("IMPORT.Label.File"));
		fileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		filePathTextField
				.addActionListener(this::FilePathTextFieldActionPerformed);
		fileBrowseButton.setText(resourceBundle.getString("IMPORT.Button.Browse"));
		fileBrowseButton.addActionListener(this::FileBrowseButtonActionPerformed);

		sourcePanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 5, 10));
		sourcePanel.add(fileLabel);
		sourcePanel.add(filePathTextField);
		sourcePanel.add(fileBrowseButton);

		// Controls added to versionPanel.
		VersionPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 5, 10));
		versionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		versionLabel.setText(resourceBundle.getString("IMPORT.Label.Ver"));
		VersionPanel.add(versionLabel);
		versionComboBox
				.addActionListener(this::VersionComboBoxActionPerformed);
		VersionPanel.add(versionComboBox);

		// Controls added to devicePanel
		devicePanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 5, 10));
		deviceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		deviceLabel.setText(resourceBundle.getString("IMPORT.Label.Dev"));
		devicePanel.add(deviceLabel);
		currentDeviceLabel.setText(resourceBundle.getString("IMPORT.Current.Init"));
		devicePanel.add(currentDeviceLabel);

		// Controls added to labelPanel
		labelPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,
				5, 10));
		genLabelButton.setText(resourceBundle.getString("IMPORT.Button.Label"));
		genLabelButton.addActionListener(this::GenLabelButtonActionPerformed);
		labelLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		labelLabel.setText(resourceBundle.getString("IMPORT.Label.Label"));
		labelPanel.add(labelLabel);
		labelPanel.add(labelTextbox);
		labelPanel.add(genLabelButton);
		// The add order fixes the four GridLayout rows: source, version, device, label.
		componentPanel.add(sourcePanel);
		componentPanel.add(VersionPanel);
		componentPanel.add(devicePanel);
		componentPanel.add(labelPanel);
		
		// Main panel
		mainPanel.add(componentPanel, BorderLayout.CENTER);

		// Controls added to buttonPanel
		okButton.setText(resourceBundle.getString("IMPORT.Button.OK"));
		okButton.addActionListener(this::OKButtonActionPerformed);
		buttonPanel.add(okButton);
		cancelButton.setText(resourceBundle.getString("IMPORT.Button.Cancel"));
		cancelButton
				.addActionListener(this::CancelButtonActionPerformed);
		buttonPanel.add(cancelButton);

		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		// Ensure all elements are correctly scaled and resized. *************
		pack();
		// The first pack() makes fileLabel displayable so computeConstants can get its Graphics.
		// The sizes set below depend on the widths it computes.
		computeConstants(fileLabel);

		mainPanel.setMinimumSize(new Dimension(MAINPANEL_WIDTH, 200));
		mainPanel.setPreferredSize(new Dimension(MAINPANEL_WIDTH, 200));
		fileLabel
				.setMinimumSize(new Dimension(LABEL_WIDTH, COMPONENT_HEIGHT));
		fileLabel.setPreferredSize(new Dimension(LABEL_WIDTH,
				COMPONENT_HEIGHT));
		filePathTextField.setMinimumSize(new Dimension(COMBO_BOX_WIDTH,
				COMPONENT_HEIGHT));
		filePathTextField.setPreferredSize(new Dimension(COMBO_BOX_WIDTH,
				COMPONENT_HEIGHT));
		fileBrowseButton.setMinimumSize(new Dimension(BUTTON_WIDTH,
				COMPONENT_HEIGHT));
		fileBrowseButton.setPreferredSize(new Dimension(BUTTON_WIDTH,
				COMPONENT_HEIGHT));
		versionLabel.setMinimumSize(new Dimension(LABEL_WIDTH,
				COMPONENT_HEIGHT));
		versionLabel.setPreferredSize(new Dimension(LABEL_WIDTH,
				COMPONENT_HEIGHT));
		versionComboBox.setMinimumSize(new Dimension(COMBO_BOX_WIDTH,
				COMPONENT_HEIGHT));
		versionComboBox.setPreferredSize(new Dimension(COMBO_BOX_WIDTH,
				COMPONENT_HEIGHT));
		deviceLabel.setMinimumSize(new Dimension(LABEL_WIDTH, COMPONENT_HEIGHT));
		deviceLabel.setPreferredSize(new Dimension(LABEL_WIDTH,
				COMPONENT_HEIGHT));
		// The device label is LABEL_WIDTH + 150 wide because it shows a full device display name,
		// not a short caption.
		currentDeviceLabel.setMinimumSize(new Dimension(LABEL_WIDTH + 150,
				COMPONENT_HEIGHT));
		currentDeviceLabel.setPreferredSize(new Dimension(LABEL_WIDTH + 150,
				COMPONENT_HEIGHT));
		genLabelButton.setMinimumSize(new Dimension(BUTTON_WIDTH,
				COMPONENT_HEIGHT));
		genLabelButton.setPreferredSize(new Dimension(BUTTON_WIDTH,
				COMPONENT_HEIGHT));
		labelLabel.setMinimumSize(new Dimension(LABEL_WIDTH, COMPONENT_HEIGHT));
		labelLabel
				.setPreferredSize(new Dimension(LABEL_WIDTH, COMPONENT_HEIGHT));
		labelTextbox.setName("txtComponentLabel");
		labelTextbox.setMinimumSize(new Dimension(COMBO_BOX_WIDTH,
				COMPONENT_HEIGHT));
		labelTextbox.setPreferredSize(new Dimension(COMBO_BOX_WIDTH,
				COMPONENT_HEIGHT));
		okButton.setMinimumSize(new Dimension(BUTTON_WIDTH, COMPONENT_HEIGHT));
		okButton.setPreferredSize(new Dimension(BUTTON_WIDTH, COMPONENT_HEIGHT));
		cancelButton.setMinimumSize(new Dimension(BUTTON_WIDTH,
				COMPONENT_HEIGHT));
		cancelButton.setPreferredSize(new Dimension(BUTTON_WIDTH,
				COMPONENT_HEIGHT));
		// Resizing is prohibited after these final computations.
		pack();
	}

	/**
	 * Load a local SWDepot and determine the NmaApplLabels available there.
	 */
	private void loadSWDepot() {
		try {
			localDepot = SWRepos.instance().getLocalDepot();
		} catch (Exception noSWDepot) {

			FileManagerWindow.warnUser(
					resourceBundle.getString("IMPORT.Error"),
					resourceBundle.getString("IMPORT.Depot.Error")
							+ noSWDepot.getMessage(),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Loads the SLK filesets from a local SWDepot and determine the various
	 * versions available there.
	 */
	private void loadSLKFilesets() {
		// The list is cleared first so that a failed load leaves it empty rather than stale.
		slkList.clear();

		// SLK filesets are always imported into the local depot.
		try {
			// If loadSWDepot failed, localDepot is still null here. The resulting exception is
			// reported as the missing-SLK warning, and slkList stays empty.
			slkList = localDepot.getSLKFilesetVersions();
		} catch (Exception error) {
			FileManagerWindow.warnUser(
					resourceBundle.getString("EDIT.Error"),
					resourceBundle.getString("EDIT.SLK.Missing") + error.getMessage(),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private void FilePathTextFieldActionPerformed(java.awt.event.ActionEvent evt) {

		// Controls the loading of the data for the text field.
		validateAndLoadConfigFIle(filePathTextField.getText());
	}

	private void OKButtonActionPerformed(java.awt.event.ActionEvent evt) {
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		importFileset();
		this.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Validates the user input and imports the selected fileset into the local
	 * depot.
	 */
	public void importFileset() {
		String result = validateData();
		// Any string other than "Success" (case-insensitive) is an error message meant for the
		// user.
		if (result.equalsIgnoreCase(SUCCESSSTRING)) {
			// Failures in sendDataToSWDepot are already reported inside it, so a non-success
			// result simply keeps the dialog open.
			if (sendDataToSWDepot().equalsIgnoreCase(SUCCESSSTRING)) {
				// Close the dialog after a successful import.
				exitWindow();
			}
		} else {
			displayImportErrorLabelExists(result);
		}
	}

	/**
	 * Set up the various elements for this component based on the type of
	 * object being displayed in the dialog.
	 */
	private void setComponents() {

		setTitle(resourceBundle.getString("IMPORT.Title"));

		clearData();
	}

	private void fillVersions() {
		versionComboBox.removeAllItems();
		Vector fileset = new Vector();

		// Obtain the list of filesets.
		try {
			remoteDepot = SWRepos.instance().getRemoteSWDepot(
					remoteDepotPath);
			// On failure fileset stays empty, so the combo gets the placeholder entry below.
			fileset = remoteDepot.getSWComponents();
		} catch (Exception error) {

			FileManagerWindow.warnUser(
					resourceBundle.getString("IMPORT.Error"),
					resourceBundle.getString("IMPORT.Filesets.Error")
							+ "\n" + error.getMessage(),
							JOptionPane.ERROR_MESSAGE);
		}

		// Update the version combo box.
		if (fileset.isEmpty()) {
			SWDLLog.log("ImportComponentDialog: fillVersions: remote depot for "
							+ "path: " + remoteDepotPath + " returned no entries");
			// This placeholder text is the sentinel that updateDeviceType, compileUserChoices and
			// checkInvalidFilesetVersion test for.
			versionComboBox.addItem(resourceBundle.getString("EDIT.No.Choice.Avail"));
		} else {
			for (int i = 0; i < fileset.size(); i++) {
				SWComponent component = (SWComponent) (fileset.get(i));
				// components must be cleared before this loop. Entry i then matches combo item i,
				// which updateDeviceType relies on when indexing by the selected index.
				components.add(component);
				versionComboBox.addItem(component.getNmaVersionString());
			}
		}

		updateDeviceType();
	}

	/**
	 * Determine the version of the fileset and of the compatible application /
	 * devices from the remote config file.
	 */
	private void updateDeviceType() {

		// Do nothing if there are no versions to display.
		String currentVersion = (String) versionComboBox.getItemAt(0);
		// Item 0 is checked, not the selection: an empty combo or one holding only the placeholder
		// means there is nothing to resolve.
		if ((currentVersion == null)
				|| (currentVersion.equals(resourceBundle
						.getString("EDIT.No.Choice.Avail")))) {

			currentDeviceLabel.setText(resourceBundle
					.getString("EDIT.No.Choice.Avail"));
			return;
		}

		// Special processing for NM component filesets.
		// Locate the NMA OID using the retrieved filesets.
		else if (componentType == SWDLCOMPONENTTYPE) {
			// A selected index of -1 or one past the end of components throws here, and the catch
			// below shows the N/A text.
			String nmaVerTableOID = components.get(
					versionComboBox.getSelectedIndex())
					.getNmaVerTableOID();
			try {
				Enumeration<?> keys = devNames.keys();
				String displayName=null;
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					// ConcurrentHashMap iteration order is unspecified, so if several entries
					// match, which display name wins is not fixed.
					if (OIDStorage.compareOIDs((String) devNames.get(key),
							nmaVerTableOID, 10)) {
						displayName=key;
						break;
					}
				}
				
				// This applies only when no map entry matched: a fixed OID is then shown as the
				// ISC long display name.
				if (displayName==null && OIDStorage.compareOIDs(nmaVerTableOID, ".1.3.6.1.4.1.161.3.4.20", 10)){
					displayName = DeviceTypeConstantInformation.ISC.getLongDisplayName();
				}

				// Display the device type, if found.
				if(displayName!=null){
					// This text is later used as the key into devNames by getNmaVerTableOID. A
					// name that is not a key makes compileUserChoices reject the import.
					currentDeviceLabel.setText(displayName);
				}else{
					currentDeviceLabel.setText(resourceBundle.getString("IMPORT.SLK.NA"));
				}
					
			} catch (Exception exception) {
				currentDeviceLabel.setText(resourceBundle.getString("IMPORT.SLK.NA"));
			}
		}

		// Special processing for SLK filesets.
		else {
			currentDeviceLabel.setText(resourceBundle.getString("IMPORT.SLK.NA"));
		}
	}

	/**
	 * If the user is importing an NM component fileset and the receiving SWDepot
	 * has a fileset with the same NmaVersionString as the current fileset to
	 * import, display a dialog offering the user an option to replace the
	 * previous fileset with the current fileset.
	 */
	protected String sendDataToSWDepot() {
		SWComponent component = null;

		try {
			// The first transfer never overwrites. A duplicate is handled in the
			// SWRepositoryException branch below.
			component = compileUserChoices();
		} catch (Exception e) {
			SWDLLog.log(
					"ImportComponentDialog: sendDataToSWDepot: Got an exception " +
					"calling the compileUserChoices method " + e.getMessage());

			FileManagerWindow.warnUser(
					resourceBundle.getString("IMPORT.Error"),
					resourceBundle.getString("IMPORT.Choices.Error") +
					" - " + e.getMessage(), 
					JOptionPane.ERROR_MESSAGE);

			return (resourceBundle.getString("IMPORT.Choices.Error"));
		}

		int choice;
		try {
			// Attempt to transfer the component and if this fails seek user
			// input before taking further action
			localDepot.transferSWComponent(remoteDepot, component, false);
			DiscriminatorCtrl.instance().addEvent(new SWDLFileManagerEvent(component, "Changed"));

		} catch(SWRepositoryException exception) {

			// If an exception occurs importing a fileset with a duplicate NMAVersion, display
			// a dialog giving the user an opportunity to replace the fileset.
			// A checksum failure is reported to the user instead.
			if(exception.getErrorCause()==6){
				MultisiteAdapter fMAdapter = MultisiteAdapterFactory.getFileManagerAdapter();
				fMAdapter.getSWDLMode().showError(resourceBundle.getString("CHECKSUM.Error")+". "+resourceBundle.getString("CHECKSUM.Import.Error"));
				if (ConsoleSwdl.getInstance().isConsoleSwdlMode()) {
					SwdlApplication.getInstance().getExitManager().exit(9);
				}

			}else if(exception.getErrorCause()==3){

				SWDLLog.log("ImportComponentDialog: sendDataToSWDepot: " +
						"Got exception: " + exception.getMessage());

				// Cause 3 overwrites without asking when the local depot has no component with
				// this version string. The user is asked only when it does.
				choice=JOptionPane.YES_OPTION;
				if (localDepot.hasComponent(component.getNmaVersionString())) {
					choice = displayImportErrorFilesetExists(component
							.getNmaVersionString());
				}

				// Overwrite the current version with the new version.
				if (choice == JOptionPane.YES_OPTION) {
					try {
						SWDLLog.log("ImportComponentDialog: sendDataToSWDepot:  " +
								"Trying to overwrite the current version\n\n");
						localDepot.transferSWComponent(remoteDepot, component, true);
						DiscriminatorCtrl.instance().addEvent(new SWDLFileManagerEvent(component, "Changed"));
						fileMan.refresh(true);
						return (SUCCESSSTRING);

					} catch (Exception depotError) {

						MultisiteAdapter fMAdapter = MultisiteAdapterFactory.getFileManagerAdapter();
						// A checksum failure on the overwrite shows its error and exits with 9 in
						// console mode. It then also falls through to the unhandled-cause return.
						if(depotError instanceof SWRepositoryException && ((SWRepositoryException)depotError).getErrorCause()==6){
							fMAdapter.getSWDLMode().showError(resourceBundle.getString("CHECKSUM.Error")+". "+resourceBundle.getString("CHECKSUM.Import.Error"));
							if (ConsoleSwdl.getInstance().isConsoleSwdlMode()) {
								SwdlApplication.getInstance().getExitManager().exit(9);
							}

						}else{
							SWDLLog.log("ImportComponentDialog: sendDataToSWDepot: " +
									" Got fatal exception from SWDepot: " + depotError.getMessage());

							fMAdapter.getSWDLMode().showError(resourceBundle.getString("IMPORT.Error")+". "+resourceBundle.getString("IMPORT.Fileset.Fail")+depotError.getMessage());
							if (ConsoleSwdl.getInstance().isConsoleSwdlMode()) {
								// In console mode any other overwrite failure ends the process
								// with exit code 5.
								SwdlApplication.getInstance().getExitManager().exit(5);
							}

							return (depotError.getMessage());
						}
					}
				}
			}
			SWDLLog.log("ImportComponentDialog: sendDataToSWDepot:\n " +
					"Got SWRepositoryException with unhandled cause -> "+exception.getErrorCause());
			// The returned text is never equal to SUCCESSSTRING, so the caller keeps the dialog
			// open.
			return resourceBundle.getString("IMPORT.Error.Unhandled") + exception.getErrorCause();
		}catch (Exception depotError) {

			SWDLLog.log("ImportComponentDialog: sendDataToSWDepot:  " +
					"Got fatal exception from SWDepot: " + depotError.getMessage());

			FileManagerWindow.warnUser(
					resourceBundle.getString("IMPORT.Error"),
					resourceBundle.getString("IMPORT.Fileset.Fail") +
					depotError.getMessage(),
					JOptionPane.ERROR_MESSAGE);

			return (depotError.getMessage());
		}

		// The file manager is refreshed only after the first transfer succeeds. The overwrite path
		// refreshes on its own before returning.
		fileMan.refresh(true);
		return (SUCCESSSTRING);
	}

	/**
	 * For a NM component fileset the version is set based on the NMA Version
	 * String displayed in version box. The version string and component label
	 * are used to import the fileset.
	 */
	public SWComponent compileUserChoices() throws Exception {
		SWComponent component = new SWComponent();
		
		try{
		    String logString="";
			// Compile the status based on the requested type.
			// If this is a SLK fileset, set an information message in the log
			// and the fileset version.
			if (componentType == SLKCOMPONENTTYPE) {
				logString=logString
						.concat("Importing a SLK fileset from path: "
								+ remoteDepotPath + "\n\n");
				component.setTypeSLK();
	
				// Reject the "no choice available" entry.
				if (versionComboBox.getSelectedItem().equals(
						resourceBundle.getString("EDIT.No.Choice.Avail"))) {
					System.out.println("invalid choice in import");
					throw new Exception("Invalid fileset version found. Can not import.");
				} else {
					// Retrieve the SLK version string stored during the display
					// of the fileset descriptions.
					component.setNmaVersionString(getNmaVersionString());
					logString=logString.concat("- SLK NmaVersionString = "
							+ component.getNmaVersionString() + "\n");
				}
			} else {
				logString=logString.concat("Importing a device fileset from path: "
						+ remoteDepotPath + "\n\n");
	
				// Outside console mode the placeholder version is rejected here. In console mode
				// it is allowed through.
				checkInvalidFilesetVersion();
				// Add the various parameters to the current SWComponent
				// descriptor.
				// The nma version string which defines the version of the fileset.
				//
				// For an NM application, set the version, component name, and table
				// OID.
				component.setNmaVersionString(getNmaVersionString());
				logString=logString.concat("- NmaVersionString = "
						+ component.getNmaVersionString() + "\n");
	
				// Set the NM application fileset label.
				component.setNmaVerComponentName(getNmaVerComponentName());
				logString=logString.concat("- NmaVerComponentName = "
						+ component.getNmaVerComponentName() + "\n");
	
				// Set the NmaVerTableOID.
				String nmaVerTableOID=getNmaVerTableOID();
				// This is null when the device label shows the N/A text, the placeholder, or any
				// name that is not a devNames key.
				if(nmaVerTableOID==null){
					throw new Exception("Invalid application identifier found. Can not import.");
				}
				component.setNmaVerTableOID(nmaVerTableOID);
				logString=logString.concat("- NmaVerTableOID = "
						+ component.getNmaVerTableOID() + "\n");
	
			}
			SWDLLog.log(logString);
		}catch(Exception e){
			SWDLLog.logError("Got exception in compileUserChoices: "+e.getMessage());
			// The exception is logged here and rethrown so sendDataToSWDepot can report it and
			// return the choices error.
			throw e;
		}
		return (component);
	}

	private void displayImportErrorConfigFileDoesNotExists(String configFile) {
		MultisiteAdapterFactory.getFileManagerAdapter().getSWDLMode().showError(
				resourceBundle.getString("IMPORT.Error")+". "+
				resourceBundle.getString("IMPORT.Remote.Error1") + configFile
						+ " " + resourceBundle.getString("IMPORT.Remote.Error3"));
		if (ConsoleSwdl.getInstance().isConsoleSwdlMode()) {
			SwdlApplication.getInstance().getExitManager().exit(3);
		}

	}

	private void displayImportErrorConfigFileInvalid(File configFile) {
		String additionalError="";
		// The SLK config name gets an extra line saying SLK importation is no longer required.
		if(configFile.getName().equalsIgnoreCase(ApplParams.instance().getSLKConfigFileName())){
			additionalError="\nSLK importation is no longer required.";
		}
		MultisiteAdapterFactory.getFileManagerAdapter().getSWDLMode().showError(
				resourceBundle.getString("IMPORT.Error")+". "+
				resourceBundle.getString("IMPORT.Remote.Error1") + configFile.getAbsolutePath()
						+ " " + resourceBundle.getString("IMPORT.Remote.Error2")
						+ additionalError);

		if (ConsoleSwdl.getInstance().isConsoleSwdlMode()) {
			SwdlApplication.getInstance().getExitManager().exit(4);
		}
	}

	private void displayImportErrorLabelExists(String component) {
		MultisiteAdapter fMAdapter = MultisiteAdapterFactory.getFileManagerAdapter();
		fMAdapter.getSWDLMode().showError(resourceBundle.getString("IMPORT.Error")+". "+resourceBundle.getString("IMPORT.Import.Error")+component);
	}

	private int displayImportErrorFilesetExists(String component) {
		// The confirmation result is mapped onto JOptionPane constants so sendDataToSWDepot can
		// compare against YES_OPTION.
		Boolean result=MultisiteAdapterFactory.getFileManagerAdapter().getGuiMode().showConfirmation(
				resourceBundle.getString("IMPORT.Fileset.Exists1")
				+ component + resourceBundle.getString("IMPORT.Fileset.Exists2"));
		if(result){
			return JOptionPane.YES_OPTION;
		}else{
			return JOptionPane.NO_OPTION;
		}
	}

	private String getNmaVerTableOID() {
		// The map key is the display name shown in currentDeviceLabel, not the selected version.
		return ((String) devNames.get(currentDeviceLabel.getText()));
	}

	private String getNmaVerComponentName(){
		return MultisiteAdapterFactory.getFileManagerAdapter().getImportVersionComponentName();
	}

	/**
	 * Access the label of the selected component.
	 *
	 * @return the label of the component.
	 */
	public String getImportVersionComponentName() {
		return labelTextbox.getText();
	}

	private String getNmaVersionString(){
		return MultisiteAdapterFactory.getFileManagerAdapter().getImportVersion();
	}

	/**
	 * Access the version string of the selected component.
	 *
	 * @return the version string of the component.
	 */
	public String getImportVersion() {
		return (String) (versionComboBox.getSelectedItem());
	}

	// Check for the "No choice available" string outside console mode.
	private void checkInvalidFilesetVersion() throws Exception {
		if (!ConsoleSwdl.getInstance().isConsoleSwdlMode()
				&& versionComboBox
				.getSelectedItem()
				.equals(
						resourceBundle.getString("EDIT.No.Choice.Avail")))
		{
			throw new Exception("Invalid fileset version found. Can not import.");
		}
	}

	// Private reference to this method
	private boolean checkFilesetMissing(){
		return MultisiteAdapterFactory.getFileManagerAdapter().checkImportFilesetMissing();
	}

	/**
	 * Check whether no fileset version is selected.
	 *
	 * @return boolean flag indicating if the fileset is missing.
	 */
	public boolean checkImportFilesetMissing() {
		// The index is -1 when nothing is selected, for example when the combo is empty.
		return (versionComboBox.getSelectedIndex() == -1);
	}

	/**
	 * Validate the values obtained for various SWComponent descriptor extension
	 * fields.
	 *
	 * @return String indicating the status of data.
	 */
	private String validateData() {
		if (componentType == SWDLCOMPONENTTYPE) {

			// Check to see if the label exists.
			String newLabel = getNmaVerComponentName();
			// An empty label is rejected before the depot is queried for a duplicate label.
			if (newLabel.length()== 0) {
				return (resourceBundle.getString("IMPORT.Label.Invalid"));
			}else{

				// Label uniqueness is checked before fileset presence, so a duplicate label is
				// reported even when no fileset is selected.
				if (localDepot.doesLabelExist(newLabel)) {
					SWDLLog.log("validateData: label exists in the depot\n");
					return (resourceBundle.getString("IMPORT.Label.Exists"));
				}
			}

			// Check to see if the fileset is missing.
			// If the fileset is missing, tell the user.
			if (checkFilesetMissing()) {
				return (resourceBundle.getString("IMPORT.Fileset.Missing"));
			}
		}
		return (SUCCESSSTRING);
	}

	/**
	 * Load the device names and OIDs if necessary. API users might not access
	 * this variable until its first use. As such, we load it at this point.
	 */
	private void loadDeviceNames() {

		// Nothing to do if the device names are already recorded.
		if (devNames.isEmpty()) {
			// The field is replaced by the returned map, not merged into it. A new dialog starts
			// with an empty map, so this loads once per instance.
			devNames=DeviceTypeConstantInformation.getSupportingDevicesDisplayNameToOIDMap();
		}
	}

	private void CancelButtonActionPerformed(java.awt.event.ActionEvent evt) {

		// The user has decided not to continue with the requested operation.
		exitWindow();
	}

	private void VersionComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
		updateDeviceType();
	}

	/**
	 * Create a component label based on the observed choices of the user.
	 */
	private void GenLabelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The source check ignores events not fired by genLabelButton.
		if (evt.getSource() == genLabelButton) {
			try {
				// With no selection the label text is left unchanged. Note that the placeholder
				// entry can still be copied in as a label.
				if (versionComboBox.getSelectedIndex() >= 0) {
					String textString = (versionComboBox
							.getItemAt(versionComboBox.getSelectedIndex()))
							.toString();
					labelTextbox.setText(textString);
				}
			} catch (Exception error) {
				FileManagerWindow.warnUser(
						resourceBundle.getString("IMPORT.Error"),
						resourceBundle.getString("IMPORT.Label.GenError"),
						JOptionPane.ERROR_MESSAGE);
				SWDLLog.log("ImportComponentDialog: "
						+ "GenLabelButtonActionPerformed:\n"
						+ "Label can not be generated with current "
						+ "selections - " + error.getMessage());
			}
		}
	}

	/**
	 * Browse button event handler.
	 *
	 * This method displays a file select dialog then loads in the values found
	 * as a part of the user input to the fields.
	 *
	 */
	private void FileBrowseButtonActionPerformed(java.awt.event.ActionEvent evt) {

		// Create and configure the file chooser to meet specific criteria.
		JFileChooser fileBrowser = new JFileChooser(getPathSWDepot());
		fileBrowser.setPreferredSize(new Dimension(570, 400));
		fileBrowser.setFileFilter(new FileManagerFileFilter());

		// Open the fileChooser (as an OpenDialog).
		int status = fileBrowser.showOpenDialog(this);
		if (status == JFileChooser.APPROVE_OPTION) {
			File currentFile = fileBrowser.getSelectedFile();
			String pathName = currentFile.getParent();

			// Allow for different locations in the filesystem.
			setPathSWDepot(pathName);

			// Prepare a line of text from the selected file and path for
			// display.
			pathName = new File(pathName, currentFile.getName()).getPath();

			// Load in the text value.
			validateAndLoadConfigFIle(pathName);
		}
	}

	/**
	 * @param path the configuration file to load.
	 */
	public void validateAndLoadConfigFIle(String path) {

		// Test for file existence.
		final File remoteFile = new File(path);
		// Existence is checked before the name. In console mode a missing file exits with code 3
		// and a rejected name with code 4.
		if (!remoteFile.exists()) {
			displayImportErrorConfigFileDoesNotExists(path);
		} else {
			// Validate and load as if the text was typed in.
			if (loadInNewCFGFile(path)) {
				// The text field is updated only after the file name is accepted.
				filePathTextField.setText(path);

				// Clear and reload depot data.
				clearData();
				fillVersions();
			} else {
				displayImportErrorConfigFileInvalid(remoteFile);
			}
		}
	}

	/**
	 * Clears the component descriptors read from the remote depot.
	 */
	private void clearData() {
		components.clear();
	}

	/**
	 * Read in a new configuration file. These values will be used by the
	 * process to import filesets.
	 *
	 * @param selectedPath the file path and name.
	 * @return boolean representing the status of the load operation.
	 */
	private boolean loadInNewCFGFile(String selectedPath) {

		// Load in the remote file path for use when copying the file into the
		// SWDepot.
		remoteDepotPath = selectedPath;

		// Determine the file type from the configuration file name.
		File remoteFile = new File(remoteDepotPath);
		// remoteDepotPath is already set even when this returns false. Only the four SWDL config
		// names are accepted, compared case-insensitively. Any other name, including the SLK
		// config name, is rejected.
		if (remoteFile.getName().equalsIgnoreCase(
				ApplParams.instance().getSWDLConfigFileName())
				|| remoteFile.getName().equalsIgnoreCase(
						ApplParams.instance().getSWDLConfigFileNameV1())
				|| remoteFile.getName().equalsIgnoreCase(
						ApplParams.instance().getSWDLConfigFileNameV3())
				|| remoteFile.getName().equalsIgnoreCase(
						ApplParams.instance().getSWConfigFileName())) {
			componentType = SWDLCOMPONENTTYPE;
			labelPanel.setVisible(true);
		}
		else {
			return (false);
		}

		return (true);
	}

	// Close the dialog.
	private void exitWindow() {
		dispose();
	}

	// Close the dialog when the window is closed.
	private void exitForm(java.awt.event.WindowEvent evt) {
		exitWindow();
	}

	/**
	 * This runs the dialog standalone through the no-argument constructor.
	 */
	public static void main(String args[]) {
		ImportComponentDialog dialog = new ImportComponentDialog();
		dialog.setVisible(true);

	}

	private String getPathSWDepot() {
		return pathSWDepot;
	}

	private void setPathSWDepot(String pathSWDepot) {
		ImportComponentDialog.pathSWDepot = pathSWDepot;
	}
}
