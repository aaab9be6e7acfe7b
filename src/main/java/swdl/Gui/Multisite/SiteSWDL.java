package swdl.Gui.Multisite;

import com.motorolasolutions.swdl.common.gui.JTreeTable;

import swdl.SiteStateDB.OperationStatus;
import swdl.SiteStateDB.Site;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SystemComponents.BuildSiteSystem;
import swdl.SystemComponents.SubSystemType;
import swdl.TreeTableGUI.TransferOperationModel;
import swdl.Util.OperationType;
import swdl.Util.SwdlConstants;

/**
 * Site Mode: one site (zone, site, subsite and site type) on a tab of the main window, shown by
 * its MultisitePanel. The site is built with BuildSiteSystem, then validated; the validation tree
 * decides whether an operation may start.
 */
public class SiteSWDL extends GuiSWDLMode {

	private final MultisitePanel multisitePanel;

	/**
	 * Set when a Change VLAN includes a site controller: the controllers restart on their new
	 * VLAN, so the site must be connected again before the next operation.
	 */
	private volatile boolean waitForReset = false;

	public SiteSWDL(Integer operationId) {
		multisitePanel = new MultisitePanel(operationId);
		multisitePanel.setName("panel_mainsite");
		registerNamedComponents(multisitePanel);
	}

	@Override
	protected IOperationPanel getOperationPanel() {
		return multisitePanel;
	}

	@Override
	public SubSystemType getAstroSiteType() {
		return multisitePanel.getSiteType();
	}

	public int getZoneId() {
		return multisitePanel.getZoneId();
	}

	public int getSiteId() {
		return multisitePanel.getSiteId();
	}

	/**
	 * @return the subsite of an HPD site, -1 for the other site types
	 */
	public int getSubsiteId() {
		return multisitePanel.getSubsiteId();
	}

	@Override
	public String getSystemIdentificator() {
		return SiteStateDB.getInstance().createSiteKey(getZoneId(), getSiteId(), getSubsiteId());
	}

	private String getSiteName() {
		return SwdlConstants.ZONE + getZoneId() + " " + SwdlConstants.SITE + getSiteId()
				+ ((SubSystemType.HPDSITE == getAstroSiteType()) ? " " + SwdlConstants.SUBSITE + " " + getSubsiteId() : "");
	}

	@Override
	public void setOperationId(Integer operationId) {
		multisitePanel.setOperationId(operationId);
	}

	@Override
	public void handleConnect() {
		multisitePanel.handleConnect();
	}

	/**
	 * Refuses a site already connected (on another tab) and a connect while another one is in
	 * progress; otherwise the tab takes the site's name.
	 */
	@Override
	public boolean canConnect() {
		SiteStateDB db = SiteStateDB.getInstance();
		Integer operationId = multisitePanel.getOperationId();
		if (db.isSiteConnected(getZoneId(), getSiteId(), getSubsiteId())) {
			MultisiteManager.getMultisiteManager().stopConnecting(operationId);
			showError("Already connected to " + getSiteName() + ".");
			return false;
		}
		if (db.isAnySiteConnectionInProgress() || db.isAnySingleDeviceConnectionInProgress()) {
			MultisiteManager.getMultisiteManager().stopConnecting(operationId);
			showError("SWDL is already connecting, please wait until connecting process completes.");
			return false;
		}
		MultisiteManager.getMultisiteManager().setTabName(operationId, getSiteName());
		return true;
	}

	@Override
	public int initSystem(Integer operationId) {
		return new BuildSiteSystem(operationId).initSystem();
	}

	/**
	 * Nothing to show yet: the site is built, and the tab is connected once its validation is
	 * complete (handleValidationCompleted).
	 */
	@Override
	public void handleConnectionCompleted() {
	}

	public void handleValidationCompleted() {
		multisitePanel.handleValidationCompleted();
	}

	public void setIsConnected(boolean connected) {
		if (connected) {
			multisitePanel.handleValidationCompleted();
		}
	}

	@Override
	public boolean isConnected() {
		return multisitePanel.isConnected();
	}

	/**
	 * @param tree the site's validation tree table
	 */
	public void setTree(Object tree) {
		multisitePanel.showValidationTree((JTreeTable) tree);
	}

	public void enableCheckSoftwareComponents() {
		multisitePanel.enableCheckSoftwareComponents();
	}

	public void enableBtnStartOperation() {
		multisitePanel.enableBtnStartOperation();
	}

	public void handleChangeOperationSetupPanel(SubSystemType type) {
		multisitePanel.setSiteType(type);
	}

	public int getNumberOfSelectedSoftwareComponents() {
		return multisitePanel.getNumberOfSelectedSoftwareComponents();
	}

	public int getMultipleChannelsInstall() {
		return multisitePanel.getMultipleChannelsInstall();
	}

	public void setIsRDMAvailable(boolean available) {
		multisitePanel.setRDMAvailable(available);
	}

	public boolean isRDMAvailable() {
		return multisitePanel.isRDMAvailable();
	}

	public void setWaitForResetFlag(boolean waitForReset) {
		this.waitForReset = waitForReset;
	}

	@Override
	public void handleNewSoftwareComponent(Integer component, String version) {
		multisitePanel.handleNewSoftwareComponent(component, version);
	}

	/**
	 * A queued operation has no type yet; it shows the type chosen on the tab.
	 */
	@Override
	public void handleTransferInstallOperationStarted(OperationType operationType) {
		OperationType type = (null != operationType) ? operationType : getOperationType();
		multisitePanel.showProgressOf(MultisiteAdapterFactory.getMultiSiteAdapter(multisitePanel.getOperationId())
				.createTransferInstallOperationModel(type));
	}

	public void handleChangeVlanOperationStarted(TransferOperationModel model) {
		multisitePanel.showProgressOf(model);
	}

	@Override
	public void handleOperationCompleted(OperationType operation, OperationStatus.State completedOperationStatus) {
		super.handleOperationCompleted(operation, completedOperationStatus);
		if (waitForReset) {
			waitForReset = false;
			multisitePanel.setStartOperationState(false);
			showInfo("The site controllers restart on their new VLAN.\nDisconnect and connect to "
					+ getSiteName() + " again before the next operation.");
		}
	}

	@Override
	public void setSecureFtp(boolean secureFtp) {
		Site site = SiteStateDB.getInstance().getSite(getZoneId(), getSiteId(), getSubsiteId());
		if (null != site) {
			site.setSecureFtp(secureFtp);
		}
	}

	@Override
	protected void resetOperation() {
		multisitePanel.resetOperation();
	}

	@Override
	protected void handleDisconnect() {
		SiteStateDB.getInstance().clearOverrideRestrictionSiteMaps(getSystemIdentificator());
		MultisiteManager.getMultisiteManager().setTabName(multisitePanel.getOperationId(), SwdlConstants.GOTOSUBSYSMODE);
		multisitePanel.handleDisconnect();
	}

	@Override
	protected void handleCancelOperation() {
		multisitePanel.setCancelButtonState(false);
	}
}
