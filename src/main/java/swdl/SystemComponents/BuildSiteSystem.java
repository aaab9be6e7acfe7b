/*
 * Starts building a site subsystem for one operation and reacts to the build result. initSystem
 * derives the subsystem identifier from the operation's multisite adapter, clears the pending
 * timers and creates an RSBuilderManager. It registers that manager in the bridge's pending build
 * requests under the operation id before calling createSubsystem. On success it completes the
 * connection and restarts the timers; on a known failure code it stops connecting, reports a
 * message through the adapter and drops the pending request. The result code is returned to the
 * caller unchanged.
 */
package swdl.SystemComponents;

import swdl.Bridge.SwdlBridge;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.Gui.Multisite.MultisiteManager;
import swdl.Gui.Multisite.SWDLMode;
import swdl.RSBuilder.RSBuilderManager;
import swdl.RSBuilder.SubsystemIdentifier;
import swdl.Util.SwdlLogger;
import swdl.Util.SwdlPendingTimer;

/**
 * Creates 'site' subsystem
 *
 */
public class BuildSiteSystem extends BuildSystem {

	private final String FILE = getClass().getSimpleName();

	/**
	 * The bridge singleton is passed to the RSBuilderManager and also holds the map of pending
	 * build requests.
	 */
	private SwdlBridge swdlBridge = SwdlBridge.instance();

	/**
	 * Constructor for BuildSiteSystem instances
	 * @param operationId id of the operation to be built
	 */
	public BuildSiteSystem(final Integer operationId) {
		super(operationId);
	}

	@Override
	public int initSystem() {
		final int operationId = getOperationId();
		final MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory
				.getMultiSiteAdapter(operationId);
		final SubsystemIdentifier subsystemIdentifier = multiSiteAdapter
				.createSubsystemIdentifier();
		final SubSystemType subSystemType = subsystemIdentifier.getSubsystemType();
		SwdlLogger.info(FILE, "Build " + subSystemType.toString()
				+ " for operation opId = " + operationId);
		final SWDLMode swdlMode = multiSiteAdapter.getSWDLMode();
		// reset the pending timers
		final SwdlPendingTimer swdlPendingTimer = SwdlPendingTimer.instance();
		// Timers are cleared before the build starts. They are started again only after a
		// successful build while the connection is still in progress, so failures leave them
		// stopped.
		swdlPendingTimer.clearTimers();
		final RSBuilderManager rsBuilder = new RSBuilderManager(subsystemIdentifier,
				operationId, swdlMode, swdlBridge);
		SwdlLogger.info(FILE, "init site system: returnedSSType returned as "
				+ subSystemType + " and stored RSBuilderManager id as "
				+ rsBuilder.getReqID());
		//register the pending build request for this operation
		swdlBridge.getPendingSSBuildRequests().put(operationId, rsBuilder);
		final int ret = rsBuilder.createSubsystem(operationId);
		switch (ret) {
			case 0 :
				SwdlLogger.info(FILE, "SwdlBridge: CONNECT_BUTTON: CreateSubsystem Succeed ");
				// If the connection is no longer in progress, a successful build neither completes
				// the connection nor restarts the timers.
				if (multiSiteAdapter.isConnectionInProgress()) {
					multiSiteAdapter.handleConnectionCompleted();
					swdlPendingTimer.startTimers();
				}
				break;
			// Codes 1, 100, 3 and 4 share one pattern: stop connecting for the operation, pass a
			// zone- and site-specific message to handleSSBuildFailure, then remove the pending
			// request. Code 1 reports an authorization failure and points to the help section on
			// authentication.
			case 1 :
				SwdlLogger.warn(FILE,
						"SwdlBridge: CONNECT_BUTTON: Authorization Failed in zone "
								+ multiSiteAdapter.getSiteMode().getZoneId()
								+ " site "
								+ multiSiteAdapter.getSiteMode().getSiteId() + "!");
				MultisiteManager.getMultisiteManager().stopConnecting(operationId);
				final String msg = "Authorization Failed in zone "
						+ multiSiteAdapter.getSiteMode().getZoneId() + " site "
						+ multiSiteAdapter.getSiteMode().getSiteId()
						+ "!"
						+"\nSee \"Resolution for Authentication Failures\" section in Online Help.";
				multiSiteAdapter.handleSSBuildFailure(msg);
				swdlBridge.getPendingSSBuildRequests().remove(
						new Integer(operationId));
				break;
			case 100 :
				SwdlLogger.warn(FILE,
						"SwdlBridge: CONNECT_BUTTON: Timeout while connecting to zone "
								+ multiSiteAdapter.getSiteMode().getZoneId()
								+ " site "
								+ multiSiteAdapter.getSiteMode().getSiteId() + "!");
				MultisiteManager.getMultisiteManager().stopConnecting(operationId);
				multiSiteAdapter.handleSSBuildFailure("Timeout occurred while connecting to zone "
						+ multiSiteAdapter.getSiteMode().getZoneId() + " site "
						+ multiSiteAdapter.getSiteMode().getSiteId() + "!");
				swdlBridge.getPendingSSBuildRequests().remove(
						new Integer(operationId));
				break;
			case 3 :
				SwdlLogger.warn(FILE,
						"SwdlBridge: CONNECT_BUTTON: Error in determineSubsystemType in zone "
								+ multiSiteAdapter.getSiteMode().getZoneId()
								+ " site "
								+ multiSiteAdapter.getSiteMode().getSiteId() + "!");
				MultisiteManager.getMultisiteManager().stopConnecting(operationId);
				multiSiteAdapter.handleSSBuildFailure("Error occurred while determining Subsystem Type in zone "
						+ multiSiteAdapter.getSiteMode().getZoneId() + " site "
						+ multiSiteAdapter.getSiteMode().getSiteId() + "!");
				swdlBridge.getPendingSSBuildRequests().remove(
						new Integer(operationId));
				break;
			case 4 :
				SwdlLogger.warn(FILE,
						"SwdlBridge: CONNECT_BUTTON: Cannot determine IP address in zone "
								+ multiSiteAdapter.getSiteMode().getZoneId()
								+ " site "
								+ multiSiteAdapter.getSiteMode().getSiteId()
								+ ". Check DNS settings.");
				MultisiteManager.getMultisiteManager().stopConnecting(operationId);
				final String dpcDnsMessage = "Cannot determine IP address in zone "
					+ multiSiteAdapter.getSiteMode().getZoneId() + " site "
					+ multiSiteAdapter.getSiteMode().getSiteId()
					+ ". Check DNS settings."
					+ "\nSee \"Obtain Device IP Information\" section in Online Help.";
				multiSiteAdapter.handleSSBuildFailure(dpcDnsMessage);
				swdlBridge.getPendingSSBuildRequests().remove(
						new Integer(operationId));
				break;
			// Any other code is returned without messages or cleanup, and the pending request
			// stays registered.
			default :
				break;
		}
		return ret;
	}
}
