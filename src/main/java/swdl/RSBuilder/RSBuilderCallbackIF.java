package swdl.RSBuilder;

import swdl.Bridge.request.RequestStatus;

/**
 * RSBuilderCallbackIF.java, buildRequestComplete is the call back for
 * RSBuilderManager or others, reporting the RequestStatus of the request.
 */
public interface RSBuilderCallbackIF {
	/**
	 * this is callback for building site request
	 * @param requestID
	 * @param status
 	 */
	void buildRequestComplete(int requestID, RequestStatus status);
	
	/**
	 *  this is callback for building channel request
	 * @param requestID
	 * @param status
	 * @param info
	 */
	void buildRequestComplete(int requestID, RequestStatus status, Object info);
}
