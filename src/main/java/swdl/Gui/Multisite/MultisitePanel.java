/*
 * Builds and runs the Site Mode tab: the site is picked by zone, site, subsite and site type, and
 * an operation is then set up in four component rows plus a channel spinner. Component numbers run
 * from 1 to 4 and index the check and version arrays at number minus 1. The site type in use is
 * kept in siteType and sets how many rows count, which site range is offered and which key
 * getSystemKey builds. Start Operation is enabled through isStartPossible, which needs the
 * validation (or its override) and at least one selected component. Disconnect clears the
 * validation view, offers every operation type again and empties the component lists.
 */
package swdl.Gui.Multisite;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import com.motorolasolutions.swdl.common.gui.JTreeTable;

import pnm.util.PnmEventDistributor;

import swdl.Bridge.events.EventManager;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.TreeTableGUI.TransferOperationModel;
import swdl.Util.OperationType;

/**
 * The tab of a site (Site Mode): zone, site, subsite and site type with Connect; the operation
 * type, the software components (1 to 4, by site type) with their versions, the number of
 * channels installed at once, Start Operation and Cancel; the validation tree of the site and the
 * progress of its operation; and the message box.
 */
public class MultisitePanel extends AbstractOperationPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Four rows are always built; site types with fewer components hide the rest in setSiteType.
	 */
	private static final int COMPONENTS = 4;
	/**
	 * Component number 4 is the fourth entry of the Simulcast list in getComponentTypes; its row
	 * counts and is enabled only while rdmAvailable is true.
	 */
	private static final int RDM_COMPONENT = 4;
	/**
	 * Parallel to SITE_TYPES: the combo's index picks the type in its listener, and setSiteType
	 * finds the index back with indexOf.
	 */
	private static final String[] SITE_TYPE_NAMES = { "Simulcast", "ASTRO 25 Repeater Site", "HPD" };
	private static final SubSystemType[] SITE_TYPES = { SubSystemType.SIMULCAST, SubSystemType.IRSITE,
			SubSystemType.HPDSITE };

	private final JComboBox<Integer> zones = new JComboBox<Integer>();
	private final JComboBox<Integer> sites = new JComboBox<Integer>();
	private final JComboBox<Integer> subsites = new JComboBox<Integer>();
	private final JLabel subsiteLabel = new JLabel(SUBSITE);
	private final JComboBox<String> siteTypes = new JComboBox<String>(SITE_TYPE_NAMES);
	private final JCheckBox[] componentChecks = new JCheckBox[COMPONENTS];
	@SuppressWarnings("unchecked")
	private final JComboBox<String>[] componentVersions = new JComboBox[COMPONENTS];
	/**
	 * Starts at 1, range 1 to 32, step 1.
	 */
	private final JSpinner channelsAtOnce = new JSpinner(new SpinnerNumberModel(1, 1, 32, 1));
	private final TreeTablePane validationPane = new TreeTablePane();
	private final JTabbedPane views = new JTabbedPane();
	private final JPopupMenu siteViewPopupMenu = new JPopupMenu();

	/**
	 * Stored at once by setSiteType, before the controls change on the event thread, so getters
	 * and the selection checks use the new type right away.
	 */
	private volatile SubSystemType siteType = SubSystemType.SIMULCAST;
	private volatile boolean rdmAvailable = true;

	public MultisitePanel(Integer operationId) {
		super(operationId);
		// Zones 1 to 7.
		for (int i = 1; i <= 7; i++) {
			zones.addItem(i);
		}
		// Subsites 0 to 32; each item's value equals its index, so getSubsiteIndex is also the
		// subsite id.
		for (int i = 0; i <= 32; i++) {
			subsites.addItem(i);
		}
		// Starts with 64 sites, the Simulcast range, matching the setSiteType call at the end of
		// the constructor.
		setSiteRange(64);
		zones.setName("comboZone");
		sites.setName("comboSite");
		subsites.setName("comboSubsite");
		subsites.setToolTipText("Subsite ID 0 indicates prime site");
		siteTypes.setName("comboSiteType");
		connectButton.setToolTipText(TT_4_CONNECT);
		// Only a real change of type goes to the adapter; because setSiteType stores siteType
		// before it selects the combo index, the listener then sees an equal type and does not
		// call the adapter again.
		siteTypes.addActionListener(e -> {
			SubSystemType type = SITE_TYPES[siteTypes.getSelectedIndex()];
			if (type != siteType) {
				adapter().changeOperationSetupPanel(type);
			}
		});
		// Subsite above 0 offers sites 1 to 64, subsite 0 offers 1 to 150; for example subsite 3
		// gives 64.
		subsites.addActionListener(e -> setSiteRange((getSubsiteIndex() > 0) ? 64 : 150));

		JPanel site = new JPanel(new FlowLayout(FlowLayout.LEFT));
		site.add(new JLabel(ZONE));
		site.add(zones);
		site.add(new JLabel(SITE));
		site.add(sites);
		site.add(subsiteLabel);
		site.add(subsites);
		site.add(new JLabel("Site Type"));
		site.add(siteTypes);
		site.add(connectButton);

		JPanel form = newFormPanel();
		addRow(form, 0, OPERATION_TYPE + ":", operationTypes);
		for (int i = 0; i < COMPONENTS; i++) {
			componentChecks[i] = new JCheckBox();
			componentChecks[i].setName("checkSoftwareComponent" + (i + 1));
			componentChecks[i].addActionListener(e -> updateStartButton());
			componentVersions[i] = new JComboBox<String>();
			componentVersions[i].setName("comboSoftwareComponent" + (i + 1));
			componentVersions[i].addItem(NO_COMPONENT);
			componentVersions[i].addActionListener(e -> updateStartButton());
			JPanel component = new JPanel(new BorderLayout());
			component.add(componentChecks[i], BorderLayout.WEST);
			component.add(componentVersions[i], BorderLayout.CENTER);
			addRow(form, i + 1, null, component);
		}
		addRow(form, COMPONENTS + 1, "Channels installed at once:", channelsAtOnce);
		addRow(form, COMPONENTS + 2, "Transfer Mode:", transferModeLabel);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(startButton);
		buttons.add(cancelButton);
		JPanel setup = new JPanel(new BorderLayout());
		setup.add(form, BorderLayout.NORTH);
		setup.add(buttons, BorderLayout.CENTER);

		views.addTab("Subsystem Validation", validationPane);
		views.addTab("Operation Progress", progressPane);

		// Each popup item carries this tab's operation id, read when the item is chosen.
		addPopupItem(CHANGEVLAN, () -> new StartChangeVlan(operationId()));
		addPopupItem(GETVERSION, () -> sendToSiteStateMgr(GETVERSION_BUTTON));
		addPopupItem(VIEWERRORS, () -> sendToSiteStateMgr(VIEWERRORS_BUTTON));
		siteViewPopupMenu.addSeparator();
		addPopupItem(EXPANDALL, () -> expandTree(true));
		addPopupItem(COLLAPSEALL, () -> expandTree(false));

		setLayout(new BorderLayout());
		add(site, BorderLayout.NORTH);
		add(setup, BorderLayout.WEST);
		JSplitPane center = new JSplitPane(JSplitPane.VERTICAL_SPLIT, views, messageBox);
		center.setResizeWeight(0.7);
		add(center, BorderLayout.CENTER);
		// The setup stays disabled until the tab is connected.
		setSiteType(SubSystemType.SIMULCAST);
		setSetupEnabled(false);
	}

	private Integer operationId() {
		return operationId;
	}

	private void addPopupItem(String label, Runnable action) {
		JMenuItem item = new JMenuItem(label);
		item.addActionListener(e -> action.run());
		siteViewPopupMenu.add(item);
	}

	/**
	 * The event carries the operation id as its only attribute and goes to the site state manager
	 * of the same id.
	 */
	private void sendToSiteStateMgr(String eventName) {
		PnmEventDistributor.generateEvent(EventManager.createEvent(eventName, new Object[] { operationId }),
				SiteStateMgrFactory.getSiteStateMgr(operationId));
	}

	private int getSubsiteIndex() {
		// No selection gives index -1, treated here as subsite 0.
		return Math.max(0, subsites.getSelectedIndex());
	}

	/**
	 * Offers sites 1 to maxSite, keeping the chosen one when it is still offered.
	 */
	private void setSiteRange(int maxSite) {
		// Read before the list is cleared, since removeAllItems drops the selection.
		Object selected = sites.getSelectedItem();
		// The list is always 1 to n, so an equal count means the same items and nothing is
		// rebuilt.
		if (sites.getItemCount() == maxSite) {
			return;
		}
		sites.removeAllItems();
		for (int i = 1; i <= maxSite; i++) {
			sites.addItem(i);
		}
		// A site beyond the new range is dropped: with site 100 chosen and a range of 64, the
		// combo falls back to the first item added, site 1.
		if (null != selected && (Integer) selected <= maxSite) {
			sites.setSelectedItem(selected);
		}
	}

	/**
	 * @return the software components of the site type, in component order
	 */
	private static DeviceTypeConstantInformation[] getComponentTypes(SubSystemType type) {
		switch (type) {
		case IRSITE:
			return new DeviceTypeConstantInformation[] { DeviceTypeConstantInformation.ISC,
					DeviceTypeConstantInformation.ISR };
		case HPDSITE:
			return new DeviceTypeConstantInformation[] { DeviceTypeConstantInformation.HPDSC,
					DeviceTypeConstantInformation.HPDBR };
		// Simulcast and any other type get the four-component list, with the RDM last.
		default:
			return new DeviceTypeConstantInformation[] { DeviceTypeConstantInformation.SITECONTROLLER,
					DeviceTypeConstantInformation.COMPARATOR, DeviceTypeConstantInformation.LSS,
					DeviceTypeConstantInformation.RDM };
		}
	}

	/**
	 * Shows the choices of the site type: its software components, the subsite for HPD, and the
	 * site range (1 to 64 for Simulcast, else 1 to 150; 1 to 64 for an HPD site co-located on a
	 * subsite).
	 */
	void setSiteType(SubSystemType type) {
		siteType = type;
		// Worked out before invokeLater so the event-thread code uses the type passed in, not a
		// later value of siteType.
		DeviceTypeConstantInformation[] componentTypes = getComponentTypes(type);
		SwingUtilities.invokeLater(() -> {
			siteTypes.setSelectedIndex(Arrays.asList(SITE_TYPES).indexOf(type));
			for (int i = 0; i < COMPONENTS; i++) {
				boolean used = i < componentTypes.length;
				componentChecks[i].setVisible(used);
				componentVersions[i].setVisible(used);
				componentChecks[i].setText(used ? componentTypes[i].getDisplayName() : "");
			}
			boolean hpd = SubSystemType.HPDSITE == type;
			subsites.setVisible(hpd);
			subsiteLabel.setVisible(hpd);
			// Simulcast gives 64, an ASTRO 25 repeater site 150, an HPD site on subsite 0 gives
			// 150 and on subsite 2 gives 64.
			setSiteRange((SubSystemType.SIMULCAST == type || (hpd && getSubsiteIndex() > 0)) ? 64 : 150);
		});
	}

	public SubSystemType getSiteType() {
		return siteType;
	}

	public int getZoneId() {
		return (Integer) zones.getSelectedItem();
	}

	public int getSiteId() {
		return (Integer) sites.getSelectedItem();
	}

	/**
	 * @return the subsite of an HPD site, -1 for the other site types (which have none)
	 */
	public int getSubsiteId() {
		// The subsite combo holds Integers, so its selected item is the id itself.
		return (SubSystemType.HPDSITE == siteType) ? (Integer) subsites.getSelectedItem() : -1;
	}

	public int getMultipleChannelsInstall() {
		return (Integer) channelsAtOnce.getValue();
	}

	public void setRDMAvailable(boolean available) {
		rdmAvailable = available;
	}

	public boolean isRDMAvailable() {
		return rdmAvailable;
	}

	public JPopupMenu getSiteViewPopupMenu() {
		return siteViewPopupMenu;
	}

	/**
	 * Start Operation follows the validation, the override of its restriction and the chosen
	 * components.
	 */
	public void enableBtnStartOperation() {
		SwingUtilities.invokeLater(this::updateStartButton);
	}

	@Override
	protected boolean isStartPossible() {
		// The override is looked up in SiteStateDB by this site's key.
		boolean allowed = isStartAllowed()
				|| SiteStateDB.getInstance().isOverrideRestrictionSelected(getSystemKey());
		// Even an allowed or overridden start needs at least one selected component.
		return allowed && getNumberOfSelectedSoftwareComponents() > 0;
	}

	public int getNumberOfSelectedSoftwareComponents() {
		int count = 0;
		for (int component = 1; component <= COMPONENTS; component++) {
			if (isSoftwareComponentSelected(component)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * A component counts when it belongs to the site type (the RDM only when the site has one), is
	 * checked and has a version.
	 */
	@Override
	public boolean isSoftwareComponentSelected(Integer component) {
		// The range check comes first so the array access at component minus 1 stays within 0 to
		// 3; component 3 on an HPD site fails here because its type has only 2 components.
		return component >= 1 && component <= getComponentTypes(siteType).length
				&& (RDM_COMPONENT != component || rdmAvailable)
				&& componentChecks[component - 1].isSelected() && hasVersion(component);
	}

	@Override
	public void unselectSoftwareComponent(Integer component) {
		// No range check: a number outside 1 to 4 throws.
		componentChecks[component - 1].setSelected(false);
	}

	@Override
	protected JComboBox<String> getSoftwareList(Integer component) {
		return componentVersions[component - 1];
	}

	@Override
	protected void setSetupEnabled(boolean enabled) {
		super.setSetupEnabled(enabled);
		channelsAtOnce.setEnabled(enabled);
		for (int i = 0; i < COMPONENTS; i++) {
			// i + 1 turns the row index into the component number compared with RDM_COMPONENT.
			boolean available = enabled && (RDM_COMPONENT != i + 1 || rdmAvailable);
			componentChecks[i].setEnabled(available);
			componentVersions[i].setEnabled(available);
		}
	}

	@Override
	protected void setSelectionEnabled(boolean enabled) {
		zones.setEnabled(enabled);
		sites.setEnabled(enabled);
		subsites.setEnabled(enabled);
		siteTypes.setEnabled(enabled);
	}

	@Override
	protected StartOperation createStartOperation(OperationType operationType) {
		return new StartSiteOperation(operationType);
	}

	@Override
	protected String getSystemKey() {
		// Non-HPD sites pass -1 from getSubsiteId as the subsite part of the key.
		return SiteStateDB.getInstance().createSiteKey(getZoneId(), getSiteId(), getSubsiteId());
	}

	/**
	 * Expands or collapses the tree on the view shown (validation or progress).
	 */
	@Override
	public void expandTree(boolean expand) {
		((TreeTablePane) views.getSelectedComponent()).expand(expand);
	}

	public void showValidationTree(JTreeTable treeTable) {
		validationPane.show(treeTable);
		validationPane.expand(true);
		// The view switch is done on the event thread.
		SwingUtilities.invokeLater(() -> views.setSelectedComponent(validationPane));
	}

	public void handleValidationCompleted() {
		markConnected();
	}

	/**
	 * The site's operation types and component lists, once the validation gave its transfer mode.
	 */
	public void enableCheckSoftwareComponents() {
		// Operation types are set first, then the adapter refreshes the lists, then Start
		// Operation is recomputed from the new choices.
		setOperationTypes(adapter().getAvailableOperationTypes());
		adapter().refreshSoftwareComponentLists();
		enableBtnStartOperation();
	}

	@Override
	public void handleDisconnect() {
		super.handleDisconnect();
		validationPane.clear();
		// With no site connected, every operation type is offered again.
		setOperationTypes(Arrays.asList(OperationType.operations()));
		// All four lists are emptied, hidden rows included, so a later site type does not see old
		// versions.
		for (int component = 1; component <= COMPONENTS; component++) {
			deleteAllSoftwareComponents(component);
		}
	}

	public void showProgressOf(TransferOperationModel model) {
		showProgress(model);
		SwingUtilities.invokeLater(() -> views.setSelectedComponent(progressPane));
	}
}
