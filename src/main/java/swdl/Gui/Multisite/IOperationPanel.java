package swdl.Gui.Multisite;

import pnm.srvmgr.TransferService.TransferMode;

import swdl.SiteStateDB.LogsContainer;
import swdl.Util.OperationType;

/**
 * The panel of a tab (site or single device) where an operation is set up, started and followed:
 * operation type, software components, Start Operation and Cancel, message box and progress.
 * GuiSWDLMode passes the user's choices and the operation's course through it.
 */
public interface IOperationPanel {

	/**
	 * Whether the checks of the connected system allow Start Operation.
	 */
	void setStartOperationState(boolean enabled);

	void handleRefreshTransferMode(TransferMode mode);

	OperationType getOperationType();

	boolean isSoftwareComponentSelected(Integer component);

	/**
	 * @return the version chosen for the component, "" when none
	 */
	String getSelectedSoftwareComponentIndex(Integer component);

	void setSelectedSoftwareComponent(Integer component, String version);

	void unselectSoftwareComponent(Integer component);

	/**
	 * Empties the component's version list (it then shows that no component is available).
	 */
	void deleteAllSoftwareComponents(Integer component);

	void handleNewSoftwareComponent(Integer component, String version);

	/**
	 * An operation starts (or is queued): the setup can no longer be changed.
	 */
	void handleStartOperation();

	/**
	 * The operation ended (or could not be created): the setup can be changed again.
	 */
	void handleOperationCompleted();

	boolean isOperationRunning();

	void setCancelButtonState(boolean enabled);

	void registerLogsObservers(LogsContainer logsContainer);

	void clearMessageBox();

	/**
	 * Expands (or collapses) every node of the tree table shown in the panel.
	 */
	void expandTree(boolean expand);
}
