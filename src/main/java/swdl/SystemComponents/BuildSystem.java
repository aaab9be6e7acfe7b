/*
 * Base for the single device and site builders: it holds the operation id and receives RSBuilder
 * completion callbacks. Failed, unconfigured and aborted builds are reported as a
 * CreateOperationStatus event to the site state manager of that operation, while a successful
 * build is only logged.
 */
package swdl.SystemComponents;

import pnm.util.PnmEvent;
import pnm.util.PnmEventDistributor;

import swdl.Bridge.events.CreateOperationStatus;
import swdl.Bridge.request.RequestStatus;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.Util.SwdlLogger;

/**
 * Base class for BuildSingleSystem and BuildSiteSystem.
 */
public abstract class BuildSystem implements RSBuilderCallbackIF {

	private final String FILE = getClass().getSimpleName();
	private Integer _operationId;

	/**
	 * Constructor for BuildSystem instances
	 * @param operationId id of the operation to be built
	 */
	public BuildSystem(final Integer operationId) {
		this._operationId = operationId;
	}

	Integer getOperationId() {
		return this._operationId;
	}

	/**
	 * Initializes new system
	 * @return result
	 */
	public abstract int initSystem();

	@Override
	public void buildRequestComplete(final int reqId,
			final RequestStatus requestStatus) {
		SwdlLogger.info(FILE, "Inside buildRequestComplete");
		// UNCONFIGURED and FAILED both send error code 11, and ABORTED sends 15. Any other status,
		// such as a pending one, is only logged as a warning.
		switch (requestStatus) {
			case SUCCESSFUL : {
				SwdlLogger
						.info(FILE, "Successful subsystem build for requestId = "
								+ reqId + " and opId " + _operationId);
				break;
			}
			case UNCONFIGURED : {
				PnmEventDistributor.generateEvent(createErrorEvent(_operationId,
						11),
						SiteStateMgrFactory.getSiteStateMgr(_operationId));
				break;
			}
			case ABORTED : {
				PnmEventDistributor.generateEvent(createErrorEvent(_operationId,
						15),
						SiteStateMgrFactory.getSiteStateMgr(_operationId));
				break;
			}
			case FAILED : {
				PnmEventDistributor.generateEvent(createErrorEvent(_operationId,
						11),
						SiteStateMgrFactory.getSiteStateMgr(_operationId));
				break;
			}
			default : {
				SwdlLogger
						.warn(FILE,
								"Pending or unknown request message from RSBuilder");
			}
		}
	}

	@Override
	public void buildRequestComplete(final int reqId,
			final RequestStatus requestStatus, final Object errorObject) {
		// The error object is ignored; handling depends only on the status.
		buildRequestComplete(reqId, requestStatus);
	}

	private PnmEvent createErrorEvent(final int _operationId,
			final int errorCode) {
		SwdlLogger.error(FILE, "Error creating operation :" + _operationId
				+ " and Error Code :" + errorCode);
		// The parameter shadows the field. The event parameters are the operation id, 0 and the
		// error code, so an aborted build for operation 7 yields {7, 0, 15}.
		final Object[] params = {new Integer(_operationId), new Integer(0),
				new Integer(errorCode)
		};
		return new CreateOperationStatus("CreateOperationStatus", params);
	}

}
