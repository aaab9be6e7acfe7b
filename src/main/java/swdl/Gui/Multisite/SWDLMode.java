package swdl.Gui.Multisite;

import swdl.SiteStateDB.OperationStatus;
import swdl.SystemComponents.SubSystemType;
import swdl.Util.OperationType;

/**
 * The user side of one connected system, as its MultisiteAdapter sees it: a site tab
 * (SiteSWDL), a single device tab (SingleSWDL) or the command line (ConsoleSWDLMode). It holds
 * what the user selected and shows what happens.
 */
public interface SWDLMode {

	SubSystemType getAstroSiteType();

	/**
	 * @return the key of the system in SiteStateDB, the logs and the summary: the site key for a
	 *         site, the IP address for a device
	 */
	String getSystemIdentificator();

	boolean canConnect();

	/**
	 * The connect was asked for (before canConnect, which runs on the connect thread).
	 */
	void handleConnect();

	/**
	 * Builds the system; 0 on success, else the failure code of the builder.
	 */
	int initSystem(Integer operationId);

	void handleConnectionCompleted();

	boolean isConnected();

	OperationType getOperationType();

	/**
	 * @param softwareComponent the software component number, 1 to 4
	 */
	boolean isSoftwareComponentSelected(Integer softwareComponent);

	/**
	 * @return the version chosen for the software component
	 */
	String getSelectedSoftwareComponentIndex(Integer softwareComponent);

	void setSelectedSoftwareComponent(Integer softwareComponent, String swIndex);

	void handleOperationCompleted(OperationType operation, OperationStatus.State completedOperationStatus);

	void setCancelOperationAvailable(boolean isEnabled);

	void showError(String message);

	void showWarning(String message);

	void showInfo(String message);
}
