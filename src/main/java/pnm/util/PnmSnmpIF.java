package pnm.util;

import com.adventnet.snmp.snmp2.SnmpPDU;

/**
 * Receiver of the answers to the asynchronous requests of PnmSnmp, and of the traps of the agents
 * it registered for with PnmSnmp.registerForTraps.
 */
public interface PnmSnmpIF {

	/**
	 * The agent answered request reqId without error.
	 *
	 * @param oids the OIDs of the answer, with a leading dot
	 * @param values one per OID: INTEGER as decimal text, OCTET STRING as its raw text (one char
	 *        per byte), OBJECT IDENTIFIER with a leading dot
	 * @param reqId the id the sending call returned
	 */
	void requestComplete(String[] oids, String[] values, int reqId);

	/**
	 * Request reqId failed.
	 *
	 * @param failCode the SNMP error-status of the answer (2 no such name, 5 general error, 16
	 *        authorization error, ...), or 100 when the agent did not answer
	 * @param reqId the id the sending call returned
	 */
	void requestFail(int failCode, int reqId);

	/**
	 * A trap arrived from an agent this receiver registered for.
	 */
	void receiveTrap(SnmpPDU pdu);
}
