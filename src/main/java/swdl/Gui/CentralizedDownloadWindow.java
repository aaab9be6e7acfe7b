package swdl.Gui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.OverlayLayout;
import javax.swing.border.TitledBorder;

import pnm.util.PnmActiveObject;

import swdl.Bridge.DownloadInfo;
import swdl.Discriminator.DiscrStatusCbIF;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLEvent;
import swdl.Discriminator.SWDLSelectionEvent;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.Gui.Multisite.MultisiteManager;
import swdl.SubsystemValidation.column.Column;
import swdl.SystemComponents.SubSystemType;
import swdl.TreeTableGUI.ButtonsState;
import swdl.TreeTableGUI.ObjectNode;
import swdl.TreeTableGUI.ValidateDataController;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

/**
 * This class is the Control Centre Download Window GUI class in the
 * presentation layer. It contains and displays all the infomation needed for
 * the user to operate the Centralized Software Download functionality. A
 * majority of the code in this class is used to setup and display the GUI.
 */
public class CentralizedDownloadWindow extends MainDownloadWindow implements SwdlConstants, ActionListener, DiscrStatusCbIF {

	/**
	 * Keep this value unchanged while serialized forms of this window must still be readable.
	 */
	private static final long serialVersionUID = -876284077540840678L;

	// SUPRESS CHECKSTYLE JavadocVariable
	private static final String FILE = "CentralizedDownloadWindow.java";

	/**
	 * The order of these entries fixes the indexes that actionPerformed switches on for
	 * m_cmboxSiteType.
	 */
	private static final String[] siteTypes = new String[] { SubSystemType.SIMULCAST.toString(),
			SubSystemType.IRSITE.toString(),
            SubSystemType.HPDSITE.toString() };

	private JLabel m_ipDisplay = new JLabel("DNS (if available)             ");

	private JComboBox<Integer> m_zoneCombo = null;

	private JComboBox<Integer> m_siteCombo = null;

	private DevicesPanel multiSiteDevices = null;

	private Vector m_removedSubsites = null;

	private JPanel m_treeTableArea = null;

	// The controller class for the data validation tree table
	private ValidateDataController m_treeTableController;

	private JComboBox<String> m_cmboxSiteType = new JComboBox<String>(siteTypes);

	private JComboBox<Integer> m_cmboxSubsite;

	private JLabel m_lblSubsite = new JLabel("Subsite");

	// The panel for the site selection (part of connection panel)
	private JPanel m_pnlSiteSel = new JPanel();

	/**
	 * Static, so every window shares this one text area: setMessageDisplay writes to it, and each
	 * createMessageArea call clears it.
	 */
	private static JTextArea m_messageDisplay = new JTextArea();

	private static final String s_strTTSiteCombo = "For Co-Located HPD site the Site ID is that of the root site";

	private static final String s_strTTSubsiteCombo = "Subsite ID 0 indicates prime site";

	private static final String s_strTTSubsiteCombo2 = "Subsite ID indicates the Subsite on which the HPD site is Co-Located";
	
	private static final String s_strTTSiteType = "Site Type";

	/**
	 * Contructor method.
	 * 
	 * @param p_listener
	 *            A PnmActiveObject containing the listener object
	 * @param p_objs
	 *            The attributes of the listener object
	 */
	public CentralizedDownloadWindow(PnmActiveObject p_listener, Object p_objs[]) {

		// The title matches the prefix that setWindowTitle adds to, so newOperation passing an
		// empty suffix restores this title.
		super("Software Download Manager", "sw_download_256.png");

		// Listener & Attributes Construction
		this.m_listener = p_listener;
		// m_listener and m_attr must be set before createGUIWindow, because the menu registers
		// them. Later code casts m_attr[0] to Integer to look up the multisite adapter, so the
		// first element must be an Integer.
		this.m_attr = p_objs;

		// GUI Construction
		createGUIWindow();
	}

	/**
	 * This method is called when the CentralizedDownloadWindow is killed.
	 */
	@Override
	public void killWindow() {

		// Deregister before super.killWindow so no status callbacks reach a disposed window.
		DiscriminatorCtrl.instance().deregisterStatusCb(this);
		if (null != m_treeTableController) {
			m_treeTableController.deregister();
		}

		// Call the super method to clean up GUI and dispose
		super.killWindow();
	}

	/**
	 * This method is used to create the generic components of the centralized
	 * download window
	 */
	private void createGUIWindow() {

		SwdlLogger.info(FILE, "createGUIWindow(): Setting up Centralzed Download Window");

		// Creating the main Centralized Download Window Panel
		m_mainPanel.setLayout(new BoxLayout(m_mainPanel, BoxLayout.Y_AXIS));

		// Reset the TreeTableController
		m_treeTableController = null;

		// Create the Menu Bar
		m_menu = new SwdlCentMenu(this);
		// Relies on the constructor having stored m_listener and m_attr first.
		m_menu.addListener(m_listener, m_attr);

		// Create all the main containers.
		// This will create the top combo selections of Multisite.
		m_mainPanel.add(MultisiteManager.getMultisiteManager());

		// The panel must exist before createTreeTableArea, which sets its layout and size.
		m_treeTableArea = new JPanel();
		createTreeTableArea();
		m_mainPanel.add(m_treeTableArea);
	}

	/**
	 * This method creates the connection panel and adds it to the top of the
	 * operation window.
	 */
	private void createConnectionArea(JPanel p_connectPanel) {

		// Create the connection panel
		m_ipDisplay = new JLabel("DNS (if available)             ");
		// This is a local panel despite its m_ prefix. Each call builds a new one.
		JPanel m_pnlConnect = new JPanel(new FlowLayout(FlowLayout.LEFT));
		m_pnlConnect.setBorder(new TitledBorder("Setup Connect"));

		JPanel pnSelSiteTyp = new JPanel();
		pnSelSiteTyp.setBorder(new TitledBorder("Select ASTRO 25 Site Type"));
		this.m_cmboxSiteType.setName("cmbSiteType");
		this.m_cmboxSiteType.addActionListener(this);
		this.m_cmboxSiteType.setToolTipText(s_strTTSiteType);
		this.m_cmboxSiteType.setPreferredSize(new Dimension(150, 25));
		pnSelSiteTyp.add(m_cmboxSiteType);
		m_pnlConnect.add(pnSelSiteTyp);

		// Create the three combo boxes
		Vector cmbItems = new Vector(7);
		Integer i;
		// Zone choices run from 1 to 7.
		for (i = new Integer(1); i.intValue() <= 7; i = new Integer(i.intValue() + 1)) {
			cmbItems.addElement(i);
		}

		Vector cmbSiteItems = new Vector(64);
		// Site choices start at 1 to 64. actionPerformed later widens this to 150 for some site
		// types.
		for (i = new Integer(1); i.intValue() <= 64; i = Integer.valueOf(i.intValue() + 1)) {
			cmbSiteItems.addElement(i);
		}

		Vector cmbSubsiteItems = new Vector(33);
		// Subsite choices run from 0 to 32, which is 33 entries. Per the tooltip, 0 is the prime
		// site.
		for (i = new Integer(0); i.intValue() <= 32; i = Integer.valueOf(i.intValue() + 1)) {
			cmbSubsiteItems.addElement(i);
		}

		m_zoneCombo = new JComboBox<Integer>(cmbItems);
		m_zoneCombo.setName("cmbZone");
		m_zoneCombo.setPreferredSize(new Dimension(35, 20));

		m_siteCombo = new JComboBox<Integer>(cmbSiteItems);
		m_siteCombo.setName("cmbSite");

		this.m_cmboxSubsite = new JComboBox<Integer>(cmbSubsiteItems);
		this.m_cmboxSubsite.setName("cmbSubsite");
		this.m_cmboxSubsite.setEnabled(true);
		// The subsite combo and its label stay hidden until the co-located site type case shows
		// them.
		this.m_cmboxSubsite.setVisible(false);
		this.m_lblSubsite.setEnabled(true);
		this.m_lblSubsite.setVisible(false);
		// A subsite change resizes the site list (see actionPerformed).
		this.m_cmboxSubsite.addActionListener(this);
		this.m_cmboxSubsite.setToolTipText(s_strTTSubsiteCombo);

		JLabel lblZone = new JLabel("Zone ");
		JLabel lblSite = new JLabel("Site ");

		this.m_pnlSiteSel.setBorder(new TitledBorder("Select Site ID"));

		this.m_pnlSiteSel.add(lblZone);
		this.m_pnlSiteSel.add(m_zoneCombo);
		this.m_pnlSiteSel.add(lblSite);
		this.m_pnlSiteSel.add(m_siteCombo);
		this.m_pnlSiteSel.add(m_lblSubsite);
		this.m_pnlSiteSel.add(m_cmboxSubsite);

		m_pnlConnect.add(m_pnlSiteSel);

		p_connectPanel.add(m_pnlConnect);

	}

	/**
	 * This method creates the device panel and adds it to the center of the
	 * operation window.
	 */
	private void createGUIWindowDeviceArea(JPanel p_devicePanel) {

		// OverlayLayout stacks the device panels on top of each other in the same space.
		m_opSetupArea.setLayout(new OverlayLayout(m_opSetupArea));

		/** calculate and set the size of the device area */
		Dimension devArSize1 = new Dimension(465, 180);
		m_opSetupArea.setMinimumSize(devArSize1);
		m_opSetupArea.setPreferredSize(devArSize1);
		m_opSetupArea.setSize(devArSize1);

		// Grows the content pane by the 180 pixel height set just above.
		getContentPane().setSize(getWidth(),
				getContentPane().getHeight() + m_opSetupArea.getHeight());

		p_devicePanel.add(m_opSetupArea);
	}

	private void createMessageArea(JPanel p_bottomPanel) {
		JPanel messagePanel = new JPanel();
		messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.Y_AXIS));
		messagePanel.setBorder(new TitledBorder("Status Messages"));

		// Clears the shared static area, including messages left by any earlier window.
		m_messageDisplay.setText("");
		m_messageDisplay.setLineWrap(true);
		m_messageDisplay.setEditable(false);
		m_messageDisplay.setAutoscrolls(true);
		m_messageDisplay.setWrapStyleWord(true);
		m_messageDisplay.setColumns(40);
		m_messageDisplay.setRows(8);
		messagePanel.add(new JScrollPane(m_messageDisplay));

		// Two empty panels act as spacers under the scroll pane in the vertical BoxLayout.
		messagePanel.add(new JPanel());
		messagePanel.add(new JPanel());

		// The height follows the content pane at call time, for example 400 gives 340. A content
		// pane under 60 pixels high gives a negative height.
		Dimension messagePanelSize = new Dimension(330, getContentPane().getHeight() - 60);
		messagePanel.setPreferredSize(messagePanelSize);
		messagePanel.setMinimumSize(new Dimension(320, getContentPane().getHeight() - 60));
		messagePanel.setSize(messagePanelSize);

		p_bottomPanel.add(messagePanel);
	}

	/**
	 * This method creates the tree table area and adds it to the bottom of the
	 * operation window, the major part of the tree table is not added at this
	 * point because it is not known.
	 */
	private void createTreeTableArea() {

		m_treeTableArea.setLayout(new BoxLayout(m_treeTableArea, BoxLayout.Y_AXIS));
		// Width is the content pane width less 5, for example 800 gives 795. Height is fixed at
		// 300.
		Dimension treeTableAreaSize = new Dimension(getContentPane().getWidth() - 5, 300);
		m_treeTableArea.setPreferredSize(treeTableAreaSize);

		m_treeTableArea.setSize(treeTableAreaSize);

		// Adds the 300 pixel table area height to the content pane height.
		getContentPane().setSize(getWidth(),
				getContentPane().getHeight() + m_treeTableArea.getHeight());
	}

	/**
	 * This method will create the Tree Table
	 */
	private void createTreeTable() {
		// Acts only when the adapter for zone attribute m_attr[0] already has a tree controller.
		// Otherwise the area stays empty.
		ValidateDataController treeController = MultisiteAdapterFactory.getMultiSiteAdapter(((Integer)(m_attr[0]))).getTreeController();
		if (null != treeController) {

			SwdlLogger.info(FILE, "createTreeTable(): Creating the TreeTable");
			JScrollPane tableScrollPane = new JScrollPane(treeController.getTreeTable());
			tableScrollPane.setPreferredSize(new Dimension(m_treeTableArea.getWidth(),
					m_treeTableArea.getHeight()));
			tableScrollPane.setSize(m_treeTableArea.getWidth(), m_treeTableArea.getHeight());
			m_treeTableArea.add(tableScrollPane);

			// A 5 pixel gap under the table. revalidate is needed because components are added
			// after layout.
			m_treeTableArea.add(Box.createRigidArea(new Dimension(0, 5)));
			m_treeTableArea.revalidate();
			repaint();
		}
	}

	/**
	 * This method removes the components from the tree table area
	 */
	private void resetTreeTable() {
		SwdlLogger.info(FILE, "resetTreeTable(): Reseting the Tree Table");
		// Deregister before dropping the reference so the old controller stops receiving events.
		if (null != m_treeTableController) {
			m_treeTableController.deregister();
			m_treeTableController = null;
		}
		// this is a way to update the view
		m_treeTableArea.removeAll();
		m_removedSubsites = null;
		repaint();
	}

	/**
	 * This method starts the given operation by delegating to the base
	 * download window.
	 */
	@Override
	public void startOperation(String p_operation) {

		super.startOperation(p_operation);
	}

	private void setWindowTitle(String p_dataValidation) {
		setTitle("Software Download Manager" + p_dataValidation);
	}

	/**
	 * This method is used to reset the window for a new operation without
	 * closing the window.
	 */
	@Override
	public void resetOperation() {
		// The tree table is cleared before the base reset, and the toolbar is reinitialized only
		// after it.
		resetTreeTable();
		super.resetOperation();
		m_toolBar.initialize();
	}

	@Override
	public void newOperation(PnmActiveObject p_listener, Object p_objs[]) {
		// The tree table and title are reset before the base class takes the new listener and
		// attributes.
		resetTreeTable();
		setWindowTitle("");
		super.newOperation(p_listener, p_objs);
		m_toolBar.initialize();
	}

	/**
	 * This method sets the IP Type Field on the GUI
	 */
	@Override
	public void setIPTypeLabel(String p_labelText) {

		// The label is always updated. A menu item is selected only for the six known texts.
		// Matching ignores case but not trailing spaces, so the padded texts must match exactly.
		m_ipDisplay.setText(p_labelText);

		// This will change the radio button settings without generating an
		// extra event
		if (p_labelText.equalsIgnoreCase("Load DNS File")
				|| p_labelText.equalsIgnoreCase("DNS File Loaded        ")) {
			// The cast holds because createGUIWindow always sets m_menu to a SwdlCentMenu.
			SwdlCentMenu swdlMenu = (SwdlCentMenu) m_menu;
			swdlMenu.actionLoad.setSelected(true);
		}

		else if (p_labelText.equalsIgnoreCase("Use Standard ASTRO IPs (non-Tsub)")
				|| p_labelText.equalsIgnoreCase("Using Standard ASTRO IP plan  ")) {
			SwdlCentMenu swdlMenu = (SwdlCentMenu) m_menu;
			swdlMenu.actionStandard.setSelected(true);
		}

		else if (p_labelText.equalsIgnoreCase("Use DNS Server")
				|| p_labelText.equalsIgnoreCase("DNS (if available)             ")) {// default is DNS
			SwdlCentMenu swdlMenu = (SwdlCentMenu) m_menu;
			swdlMenu.actionResetDNS.setSelected(true);
		}
	}

	/**
	 * This window provides no download information of its own.
	 * 
	 * @return always null
	 */
	@Override
	public DownloadInfo getDownloadInfo() {
		// sendSelectionUpdate therefore always sends a selection event with null download info.
		return null;
	}

	/**
	 * This method provides the Bridge Layer the maximum number of times the
	 * fileset download may try before failure
	 * 
	 * @return int
	 */
	@Override
	public int getDownloadCount() {
		return super.getDownloadCount();
	}

	/**
	 * This method gets the selected System Controller version
	 */
	public SwdlVersionField getSCVersion() {
		return null;
	}

	/**
	 * This method gets the selected Channel Bank version
	 */
	public SwdlVersionField getChnlVersion() {
		return null;
	}

	/**
	 * This method gets the selected Local Site Switch version
	 */
	public SwdlVersionField getLSSVersion() {
		return null;
	}

	// SUPRESS CHECKSTYLE Missing a Javadoc comment.
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		// Check if site type was selected
		if (source == m_cmboxSiteType) {

			// Cases are indexes into siteTypes. Any other index leaves the selection panel
			// unchanged.
			switch (m_cmboxSiteType.getSelectedIndex()) {

			// Hide the subsite selection and offer sites 1 to 64
			case 0:
				m_cmboxSubsite.setVisible(false);
				m_lblSubsite.setVisible(false);
				this.m_pnlSiteSel.setBorder(new TitledBorder("Select Site ID"));
				// A null tooltip removes any tooltip left from the co-located case.
				m_siteCombo.setToolTipText(null);
				setSiteRange(1, 64);
				break;

			// Hide the subsite selection and offer sites 1 to 150
			case 1:
				m_cmboxSubsite.setVisible(false);
				m_lblSubsite.setVisible(false);
				this.m_pnlSiteSel.setBorder(new TitledBorder("Select Site ID"));
				m_siteCombo.setToolTipText(null);
				setSiteRange(1, 150);
				break;

			// Show the subsite selection for a standalone or co-located site
			case 2:
				m_cmboxSubsite.setVisible(true);
				m_lblSubsite.setVisible(true);
				this.m_pnlSiteSel.setBorder(new TitledBorder("Select Standalone or Co-Located Site ID"));
				m_siteCombo.setToolTipText(s_strTTSiteCombo);
				setSiteRange(1, 150);
				// Subsite 0, the prime site, matches the 1 to 150 range set just above.
				m_cmboxSubsite.setSelectedIndex(0);
				break;

			default:
				break;
			}
		} else if (source == m_cmboxSubsite) {
			// A nonzero subsite means a co-located site, limited to sites 1 to 64. Subsite 0
			// allows 1 to 150.
			if (m_cmboxSubsite.getSelectedIndex() > 0) {
				setSiteRange(1, 64);
			} else {
				setSiteRange(1, 150);
			}
		}
	}

	/**
	 * This method is used to send a Selection Update to the Discriminator. The
	 * additional message for this event is empty, and therefore it is assumed
	 * that the ToolBar should be updated based on all current selection
	 * changes.
	 */
	private void sendSelectionUpdate() {
		// The empty message tells the receiver to update the toolbar from all current selections.
		DiscriminatorCtrl.instance().addEvent(new SWDLSelectionEvent(getDownloadInfo(), ""));
	}

	// SUPRESS CHECKSTYLE JavadocVariable
	@Override
	public void statusCb(SWDLEvent event, Object object) {

		/**
		 * This event is triggered internally when certain components have been
		 * updated on the GUI.
		 */
		if (event.getId().equals("SelectionUpdate")) {

			// If the additional message is not NULL it describes what type
			// of update.
			String additionalInfo = event.getAdditionalMsg();
			// A null message skips the Browse check but still sends the selection update.
			if (additionalInfo != null) {

				// If the Browse is selected, the operation type is enabled
				if (additionalInfo.compareTo("Browse") == 0) {
					enableOperationType(true);
				}
			}

			// Send the selection update to the Discriminator layer
			sendSelectionUpdate();
		}

		else if (event.getId().equals("buttonDisplayUpdate")) {
			// The status must be a ButtonsState or null. Null signals that the tree table is
			// ready.
			ButtonsState buttonStatus = (ButtonsState) event.getStatus();

			if (buttonStatus == null) {
				SwdlLogger.info(FILE, "statusCb(): Received Event: The Tree table is ready for display");
				createTreeTable();
			} else {
				this.repaint();

				// Any non-null button state re-enables all four IP plan and SNMP menu items.
				enableMenuItem("Load DNS File", true);
				enableMenuItem("Use Standard ASTRO IPs (non-Tsub)", true);
				enableMenuItem("Use DNS Server", true);
				enableMenuItem("Use Only SNMPv1", true);

				if (null != buttonStatus.getStartOperation()) {
					if (null != event.getAdditionalMsg()) {
						if (event.getAdditionalMsg().equals("Mismatch")) {
						}
					}
				}

				if (null != buttonStatus.getDisplayMessage()) {
					MultisiteAdapterFactory.getMultiSiteAdapter(((Integer)(m_attr[0])));
				}

				if (null != buttonStatus.getOptionButton()) {
					if (!buttonStatus.getOptionButton().equals("")) {
					}

				}

				if (null != buttonStatus.getOptionCheckbox()) {
					if (!buttonStatus.getOptionCheckbox().equals("")) {
					}
				}

				if (null != buttonStatus.getInvalidSubsites()) {
				}
			}
		} else if (event.getId().equals("ValidateEvent")) {
			// A ValidateEvent is expected to carry a non-null additional message.
			if (event.getAdditionalMsg().equals("Site Node Complete")) {

				// Check to see if any transfer mode was set
				String transferMode = null;
				ObjectNode node = (ObjectNode) event.getStatus();
				if (node != null) {
					transferMode = (String) node.getValue(Column.VALIDATION_TRANSFER_MODE);
				}
				// The default is 2 when the mode is null or has no known suffix. Clear gives 1,
				// Secure 3 and Mismatch 4, so "...Secure" gives 3.
				int mode = 2;
				// Determine transfer mode value
				if (transferMode != null) {
					if (transferMode.endsWith("Clear")) {
						mode = 1;
					} else if (transferMode.endsWith("Secure")) {
						mode = 3;
					} else if (transferMode.endsWith("Mismatch")) {
						mode = 4;
					}
				}

				else {
					SwdlLogger.warn(FILE, "statusCb(): Recieved Event: Transfer mode is null");
				}
			}
		}
	}

	private void setSiteRange(int minSite, int maxSite) {
		int i;
		// The old index is kept, not the site value. Site 100 is index 99, which is out of range
		// once the list shrinks to 1 to 64, so the catch below handles it. The list then stays on
		// the first item, which the model selects when it is refilled.
		int selNdx = m_siteCombo.getSelectedIndex();
		m_siteCombo.removeAllItems();
		for (i = minSite; i <= maxSite; i += 1) {
			m_siteCombo.addItem(Integer.valueOf(i));
		}
		try {
			m_siteCombo.setSelectedIndex(selNdx);
		}
		catch (IllegalArgumentException e) {
			// This can occur when switching screens and changing the site
			// If the number of sites is less Than the current site index
			// This will cause this to fail.
			SwdlLogger.warn(FILE, "setSiteRange to " + (selNdx + 1) + " for site type " + this.m_cmboxSiteType.getSelectedIndex() + " is illegal. " + e.toString());
		}
	}

	/**
	 * This method appends a message to the status message display if it is
	 * visible.
	 * 
	 * @param p_message
	 *            Message to be displayed
	 */
	public static final void setMessageDisplay(String p_message) {

		// Messages sent while the area is hidden are dropped. Each message is prefixed with a
		// newline, so the first line after a clear is blank.
		if (m_messageDisplay.isVisible()) {
			m_messageDisplay.setText(m_messageDisplay.getText() + "\n" + p_message);
		}
	}

	@Override
	public String name() {
		return FILE;
	}

	public DevicesPanel getMultiSiteDevices() {
		return multiSiteDevices;
	}


	public void updateTransferMode(int transferMode) {
    }

}
