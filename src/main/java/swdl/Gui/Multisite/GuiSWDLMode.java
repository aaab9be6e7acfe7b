package swdl.Gui.Multisite;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import swdl.SiteStateDB.LogsContainer;
import swdl.SiteStateDB.OperationStatus;
import swdl.SystemComponents.SubSystemType;
import swdl.Util.ActionMenuMode;
import swdl.Util.OperationType;

/**
 * The side of a tab of the main window (a site or a single device) that its MultisiteAdapter
 * drives. The tab's panel registers its named components here (for example "btnStartOperation");
 * the choices of the operation and its course go through the panel's IOperationPanel.
 */
public abstract class GuiSWDLMode implements SWDLMode {

	private static final String TITLE = "Software Download Manager";

	/**
	 * The tab's named components by name.
	 */
	protected Map<String, Object> _containerMap = new HashMap<String, Object>();

	/**
	 * @return the tab's component with that name, null when there is none
	 */
	public Object getObjectByName(String name) {
		return _containerMap.get(name);
	}

	/**
	 * Registers the named components of the container and of everything in it.
	 */
	protected void registerNamedComponents(Container container) {
		if (null != container.getName()) {
			_containerMap.put(container.getName(), container);
		}
		for (Component component : container.getComponents()) {
			if (component instanceof Container) {
				registerNamedComponents((Container) component);
			}
		}
	}

	protected abstract IOperationPanel getOperationPanel();

	/**
	 * The tab's operation got a new id (Start, disconnect).
	 */
	public abstract void setOperationId(Integer operationId);

	public abstract void handleNewSoftwareComponent(Integer component, String version);

	/**
	 * A transfer and/or install starts (or is queued): show its progress.
	 */
	public abstract void handleTransferInstallOperationStarted(OperationType operationType);

	/**
	 * Expert mode: transfer to this system over SFTP (true) or FTP.
	 */
	public abstract void setSecureFtp(boolean secureFtp);

	/**
	 * The operation was given up before it ran: the setup can be changed again.
	 */
	protected abstract void resetOperation();

	/**
	 * Back to the state before the connect.
	 */
	protected abstract void handleDisconnect();

	/**
	 * The user confirmed the cancel of the running operation.
	 */
	protected abstract void handleCancelOperation();

	@Override
	public OperationType getOperationType() {
		return getOperationPanel().getOperationType();
	}

	@Override
	public boolean isSoftwareComponentSelected(Integer softwareComponent) {
		return getOperationPanel().isSoftwareComponentSelected(softwareComponent);
	}

	@Override
	public String getSelectedSoftwareComponentIndex(Integer softwareComponent) {
		return getOperationPanel().getSelectedSoftwareComponentIndex(softwareComponent);
	}

	@Override
	public void setSelectedSoftwareComponent(Integer softwareComponent, String swIndex) {
		getOperationPanel().setSelectedSoftwareComponent(softwareComponent, swIndex);
	}

	public void unselectSoftwareComponent(Integer softwareComponent) {
		getOperationPanel().unselectSoftwareComponent(softwareComponent);
	}

	public void deleteAllSoftwareComponents(Integer softwareComponent) {
		getOperationPanel().deleteAllSoftwareComponents(softwareComponent);
	}

	/**
	 * An operation starts: the setup is locked.
	 */
	public void handleStartOperation() {
		getOperationPanel().handleStartOperation();
	}

	public void handleOperationCreationError() {
		resetOperation();
	}

	@Override
	public void handleOperationCompleted(OperationType operation, OperationStatus.State completedOperationStatus) {
		getOperationPanel().handleOperationCompleted();
	}

	@Override
	public void setCancelOperationAvailable(boolean isEnabled) {
		getOperationPanel().setCancelButtonState(isEnabled);
	}

	/**
	 * The tab's message box shows the messages of the log container.
	 */
	public void registerLogsObservers(LogsContainer logsContainer) {
		getOperationPanel().registerLogsObservers(logsContainer);
	}

	public void clearMessageBox() {
		getOperationPanel().clearMessageBox();
	}

	public void expandTreeInSelectedTab() {
		getOperationPanel().expandTree(true);
	}

	public void collapseTreeInSelectedTab() {
		getOperationPanel().expandTree(false);
	}

	/**
	 * @return which Action menu items the tab's state allows
	 */
	public ActionMenuMode getActionMenuMode() {
		if (getOperationPanel().isOperationRunning()) {
			return ActionMenuMode.OPERATION_IN_PROGRESS;
		}
		if (!isConnected()) {
			return ActionMenuMode.NOT_CONNECTED;
		}
		return (SubSystemType.SS_SWDLSITE == getAstroSiteType()) ? ActionMenuMode.SINGLE_DEVICE_CONNECTED
				: ActionMenuMode.SITE_CONNECTED;
	}

	/**
	 * @return true when the user answers Yes
	 */
	public boolean showConfirmation(String message) {
		return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(MultisiteManager.getMultisiteManager(),
				message, TITLE, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
	}

	@Override
	public void showError(String message) {
		JOptionPane.showMessageDialog(MultisiteManager.getMultisiteManager(), message, "Error",
				JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void showWarning(String message) {
		JOptionPane.showMessageDialog(MultisiteManager.getMultisiteManager(), message, "Warning",
				JOptionPane.WARNING_MESSAGE);
	}

	@Override
	public void showInfo(String message) {
		JOptionPane.showMessageDialog(MultisiteManager.getMultisiteManager(), message, TITLE,
				JOptionPane.INFORMATION_MESSAGE);
	}
}
