package swdl.SystemComponents;

import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import java.util.Enumeration;
import pnm.util.PnmSnmp;
import pnm.util.PnmSnmpIF;
import pnm.util.PnmTimer;
import pnm.util.PnmTimerIF;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.ApplParams;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaMgrConstants;
import swdl.Util.nmaSwdlConstants;
import swdl.Util.nmaVerConstants;

/**
 * Drives SNMP operations against one device agent and turns the agent's traps into ApiReport
 * updates that are passed to the device through apiStateChange. Status 2 goes with " Successful."
 * and 4 with " Failed.".
 */
public class DefaultAPI implements SwdlConstants, nmaMgrConstants, nmaVerConstants, nmaSwdlConstants, PnmTimerIF,
		ApiDeviceIF, PnmSnmpIF, WatchdogTmrIF {

	protected PnmTimer pnmTimer;
	protected int agentIndex;
	protected int verIndex;
	private int verCurIndex;
	protected String swdlIndex;
	protected ApiParameters apiParams;
	protected ApiReport apiReport;
	protected int reqId;
	private static String FILE = DefaultAPI.class.getSimpleName() + ".java";

	/**
	 * Handles traps by specific type. Types 11 and 13 to 15 read a single agent state, and type 12
	 * runs the version check. Any other type is only logged.
	 */
	protected void vlanItAPITrapHandler(SnmpPDU o) {
		String tMsg = "vlanItAPITrapHandler for device IP address = " + this.apiParams.getDeviceIp()
				+ " trap type = " + o.getSpecificType();
		SwdlLogger.info(FILE, tMsg);

		SnmpVarBind v = null;
		boolean agentIndexMatches = false;
		switch (o.getSpecificType()) {
		case 12:
			// The request id is cleared as soon as the type is recognised, even if the trap is
			// later ignored.
			clear_reqid();

			// Two passes are used so the agent index match is known before any state varbind is
			// examined, whatever order the varbinds arrive in.
			for (Enumeration varBinds = o.getVariableBindings().elements(); varBinds
					.hasMoreElements() && !agentIndexMatches;) {
				// extract the varbinds that have the same value in their name as
				// agentIndex
				SnmpVarBind varb = ((SnmpVarBind) varBinds.nextElement());
				SwdlLogger.info(FILE, "vlanItAPITrapHandler, current oid string: " + varb.getObjectID().toString()
						+ " comparing it with " + ".1.3.6.1.4.1.161.3.5.6.7.1.1");
				// This is a prefix match, so any instance suffix after this OID is accepted.
				if (varb.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.7.1.1")) {
					SwdlLogger.info(FILE, "Agent index looking for is " + agentIndex + " Agent index on trap is "
							+ ((SnmpInt) varb.getVariable()).intValue());
					// The varbind value must be an SnmpInt. Any other type throws
					// ClassCastException.
					if (this.agentIndex == ((SnmpInt) varb.getVariable()).intValue()) {
						agentIndexMatches = true;
						SwdlLogger.info(FILE, "Agent index on trap matches, index = " + this.agentIndex);
					}
				}
			}

			for (Enumeration varBinds = o.getVariableBindings().elements(); varBinds.hasMoreElements();) {
				// extract the varbinds that have the same value in their name as
				// agentState
				SnmpVarBind varb = ((SnmpVarBind) varBinds.nextElement());
				SwdlLogger.info(FILE, "vlanItAPITrapHandler, current oid string: " + varb.getObjectID().toString()
						+ " comparing it with " + ".1.3.6.1.4.1.161.3.5.6.7.1.4" + " Found agentIndex is "
						+ agentIndexMatches);
				// Traps for other agents fall through here without touching the report or the
				// timer. The break below means only the first matching state varbind is used.
				if (varb.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.7.1.4") && agentIndexMatches) {
					// Any state other than 5 is logged as unknown, and the timer keeps running.
					if (((SnmpInt) varb.getVariable()).intValue() == 5) {
						// When processing this trap here, checking
						// agent state is not enough.

						// log timestamp and IP
						SwdlLogger.debug(FILE, "KPI: |" + this.apiParams.getDeviceIp() + "|"
								+ this.apiReport.getApiString() + "| ResponseTrap VERSION_TRAP with AGENT_STATE_VERSIONED"
								+ "|Type=" + o.getReqid() + "|");

						// The timer is stopped before the report changes so that a timeout cannot
						// report the same operation a second time.
						if (this.pnmTimer != null) {
							SwdlLogger.debug(FILE, "vlanItAPITrapHandler, cancelling the timer.");
							this.pnmTimer.stop_thread();
						}

						SwdlLogger.info(FILE, "vlanItAPITrapHandler, versioned trap received.");
						boolean verFound = false;
						// check the nmaVerState for the new verIndex
						if (this.apiParams.getVerIndex() == -1) {
							SwdlLogger.warn(FILE, "VerIndex not initialized, skipped checking");
						} else {
							for (Enumeration varb2 = o.getVariableBindings().elements(); varb2
									.hasMoreElements();) {
								varb = ((SnmpVarBind) varb2.nextElement());
								SwdlLogger.info(FILE,
										"Version Trap, checking version, current oid string: "
												+ varb.getObjectID().toString() + " comparing it with "
												+ ".1.3.6.1.4.1.161.3.5.1.5.1.1");
								if (varb.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.1")) {
									int nmaVerSt = ((SnmpInt) varb.getVariable()).intValue();
									int verIndex = this.apiParams.getVerIndex();
									SwdlLogger.info(FILE,
											"Version Trap, showing " + nmaVerSt + " expecting " + verIndex);
									verFound = true;
									// Only the first version varbind is judged, because of the
									// break below.
									if (isVerIndexOK(nmaVerSt)) {
										SwdlLogger.info(FILE, "vlanItAPITrapHandler, versions match new version is "
												+ verIndex);
										this.apiReport.setApiStatus(2);
										this.apiReport.setMsg(" Successful.");
									} else {
										SwdlLogger.error(FILE, "vlanItAPITrapHandler, Agent running version "
												+ nmaVerSt + " should be running " + verIndex + " for IP "
												+ this.apiParams.getDeviceIp());
										this.apiReport.setApiStatus(4);
										this.apiReport.setTaskStatus(4);
										this.apiReport.setMsg(" Failed.");
									}
									break;
								}
							}
							// A versioned trap with no version varbind counts as a failure.
							if (!verFound) {
								SwdlLogger.error(FILE, "vlanItAPITrapHandler, verIndex not in version trap for "
										+ this.apiParams.getDeviceIp());
								this.apiReport.setApiStatus(4);
								this.apiReport.setTaskStatus(4);
								this.apiReport.setMsg(" Failed.");
							}
						}
						this.apiParams.getIpDevice().apiStateChange(this.apiReport);
					} else {
						SwdlLogger.error(FILE, "vlanItAPITrapHandler, unknown trap received.");
					}
					break;
				}
			}
			break;
		case 11:
			// If the state varbind is missing, the state stays 1. That matches neither 3 nor 4, so
			// the trap has no effect.
			int nmaSwdlAgentState = 1;
			clear_reqid();
			v = getVarBind(o.getVariableBindings().elements(), ".1.3.6.1.4.1.161.3.5.6.7.1.4");
			if (v != null) {
				nmaSwdlAgentState = ((SnmpInt) v.getVariable()).intValue();
			}
			// When the VLANs match, nothing is reported and the timer is left running. Only a
			// mismatch ends the operation here.
			if (nmaSwdlAgentState == 3) {
				boolean nmaSwdlVlanActualVarFound = false;
				for (Enumeration varb2 = o.getVariableBindings().elements(); varb2.hasMoreElements();) {
					SnmpVarBind varb = ((SnmpVarBind) varb2.nextElement());
					SwdlLogger.info(FILE,
							"Optional Vlan Trap, checking vlan, current oid string: " + varb.getObjectID().toString()
									+ " comparing it with " + ".1.3.6.1.4.1.161.3.5.6.4.0");
					if (varb.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.4.0")) {
						nmaSwdlVlanActualVarFound = true;
						SwdlLogger.info(FILE,
								"Vlan value found in trap. Agent sends " + ((SnmpInt) varb.getVariable()).intValue()
										+ " Manager expects " + this.apiParams.getNewVlan());
						if (((SnmpInt) varb.getVariable()).intValue() != this.apiParams.getNewVlan()) {
							if (this.pnmTimer != null) {
								SwdlLogger.debug(FILE, "vlanItAPITrapHandler, cancelling the timer.");
								this.pnmTimer.stop_thread();
							}
							SwdlLogger.error(FILE,
									"vlanItAPITrapHandler, Agent on vlan " + ((SnmpInt) varb.getVariable()).intValue()
											+ " should have gone to " + this.apiParams.getNewVlan() + " for IP "
											+ this.apiParams.getDeviceIp());
							this.apiReport.setApiStatus(4);
							this.apiReport.setTaskStatus(4);
							this.apiReport.setMsg(" Failed.");
							this.apiParams.getIpDevice().apiStateChange(this.apiReport);
						} else {
							SwdlLogger.info(FILE,
									"vlanItAPITrapHandler, vlans match new vlan is " + this.apiParams.getNewVlan());
						}
						break;
					}
				}

				// A trap without the VLAN varbind is dropped, and the timer keeps running.
				if (nmaSwdlVlanActualVarFound == false) {
					SwdlLogger.warn(FILE,
							"vlanItAPITrapHandler, nmaSwdlVlanActual not in vLan Trap for IP "
									+ this.apiParams.getDeviceIp() + " Discard this trap!!");
				}
			}
			// The failure cause is read from the trap itself and attached to the report as a
			// GeneralApiFailure.
			if (nmaSwdlAgentState == 4) {
				if (this.pnmTimer != null) {
					SwdlLogger.debug(FILE, "vlanItAPITrapHandler, cancelling the timer.");
					this.pnmTimer.stop_thread();
				}
				// failed to go on to the vlan for this agent
				String tStr = "vlanItAPITrapHandler, vlan failed trap received";
				// get the reason for the failure
				String cause = getCause(o.getVariableBindings().elements(), ".1.3.6.1.4.1.161.3.5.6.7.1.5");
				SwdlLogger.error(FILE, tStr);

				SwdlLogger.error(FILE, "Cause from trap is: " + cause);
				GeneralApiFailure genapifail = new GeneralApiFailure();
				genapifail.setReasonErrorText(cause);
				this.apiReport.setReasonCode(genapifail);
				this.apiReport.setTaskStatus(4);
				this.apiReport.setApiStatus(4);
				this.apiReport.setMsg(" Failed.");
				this.apiParams.getIpDevice().apiStateChange(this.apiReport);
			}
			break;
		// incomplete and optional restart traps share the agent state check below
		case 13:
		case 14:
		case 15:
			nmaSwdlAgentState = 1;
			clear_reqid();
			v = getVarBind(o.getVariableBindings().elements(), ".1.3.6.1.4.1.161.3.5.6.9.1.12");
			if (v != null) {
				nmaSwdlAgentState = ((SnmpInt) v.getVariable()).intValue();
			}
			// States 7, 10 and 13 all end the operation as failed. They differ only in the log
			// text.
			if (nmaSwdlAgentState == 7 || nmaSwdlAgentState == 10 || nmaSwdlAgentState == 13) {
				// failed to update the S/W for this agent
				if (this.pnmTimer != null) {
					SwdlLogger.debug(FILE, "vlanItAPITrapHandler, cancelling the timer.");
					this.pnmTimer.stop_thread();
				}
				String tStr = "";
				if (nmaSwdlAgentState == 7) {
					tStr = "vlanItAPITrapHandler, prepare incomplete trap received";
				} else if (nmaSwdlAgentState == 10) {
					tStr = "vlanItAPITrapHandler, install incomplete trap received";
				} else if (nmaSwdlAgentState == 13) {
					tStr = "vlanItAPITrapHandler, restart incomplete trap received";
				}
				// get the reason for the failure
				String cause = getCause(o.getVariableBindings().elements(), ".1.3.6.1.4.1.161.3.5.6.9.1.13");
				SwdlLogger.error(FILE, tStr);

				SwdlLogger.error(FILE, "Cause from trap is: " + cause);
				GeneralApiFailure genapifail = new GeneralApiFailure();
				genapifail.setReasonErrorText(cause);
				this.apiReport.setReasonCode(genapifail);
				this.apiReport.setTaskStatus(4);
				this.apiReport.setApiStatus(4);
				this.apiReport.setMsg(" Failed.");
				this.apiParams.getIpDevice().apiStateChange(this.apiReport);
			} else if (nmaSwdlAgentState == 12) {
				SwdlLogger.info(FILE, "vlanItAPITrapHandler, Optional restart complete trap received");
				if (this.apiParams.getVerIndex() != -1) {
					SwdlLogger.info(FILE, "vlanItAPITrapHandler, VerIndex is initialized. VerIndex="
							+ this.apiParams.getVerIndex() + " Do nothing.");
				} else {
					SwdlLogger.info(FILE,
							"vlanItAPITrapHandler, Optional restart trap. VerIndex may not be initialized. This device don't have its S/W being upgraded personally. No need to check trap content, VerIndex="
									+ this.apiParams.getVerIndex());
				}
			}
			break;
		default:
			SwdlLogger.error(FILE,
					"vlanItAPITrapHandler, unexpected trap received, trap type = " + o.getSpecificType());
		} // end switch(o.getSpecificType()) {...
	}

	/**
	 * Sends both indices in one async set. A return of -1 fails the operation at once. Otherwise
	 * reqId is kept and completion is left to the response and trap handlers.
	 */
	public void installAPI() {
		// issuing async set of nmaSwdlEntryIndexNext and
		// nmaSwdlEntryIndexCur prior to setting fileset command to install
		int noOfObjs = 2;
		String oids[] = new String[noOfObjs];
		String values[] = new String[noOfObjs];
		byte objTypes[] = new byte[noOfObjs];
		int num = 0;
		// swdlIndex is appended as the instance suffix, e.g. swdlIndex "3" gives
		// ".1.3.6.1.4.1.161.3.5.6.9.1.16.3".
		oids[num] = ".1.3.6.1.4.1.161.3.5.6.9.1.16." + this.swdlIndex;
		values[num] = String.valueOf(this.verIndex);
		objTypes[num++] = 2;
		oids[num] = ".1.3.6.1.4.1.161.3.5.6.9.1.17." + this.swdlIndex;
		values[num] = String.valueOf(this.verCurIndex);
		objTypes[num++] = 2;
		String tMsg = "installAPI, method started on device IP address = " + this.apiParams.getDeviceIp()
				+ " Swdl Index: " + this.swdlIndex + " SwdlNextIndex: " + this.verIndex + " SwdlFallbackIndex: "
				+ this.verCurIndex;
		SwdlLogger.info(FILE, tMsg);
		this.apiReport.setApiString("Install API for ");
		// The assignment sits inside the condition, so reqId holds -1 after a failed send.
		if ((this.reqId = PnmSnmp.snmpAsyncSet(this.apiParams.getDeviceIp(), oids, objTypes, values, this)) == -1) {
			SwdlLogger.error(FILE,
					"installAPI, set request for "
							+ "nmaSwdlNextIndex and nmaSwdlFallbackIndex failed for " + this.apiParams.getDeviceIp()
							+ " Request Id = " + this.reqId);
			this.apiReport.setTaskStatus(4);
			this.apiReport.setApiStatus(4);
			this.apiReport.setMsg(" Failed.");
			this.apiParams.getIpDevice().apiStateChange(this.apiReport);
		} else {
			// log timestamp and IP
			SwdlLogger.debug(FILE, "KPI: |" + this.apiParams.getDeviceIp() + "|" + this.apiReport.getApiString()
					+ "| AsyncSet |ReqID: " + (this.reqId - 1) + "|");

			SwdlLogger.info(FILE, "installAPI, Succesfully sent Snmp set. Request Id = " + this.reqId);
		}
	}

	/**
	 * Runs after the index set succeeds. It issues a synchronous set of "5" on the fileset command
	 * for this swdlIndex and, only if that returns 0, starts a timer that waits for the
	 * install-complete trap. A nonzero return is treated as the SNMP fail code.
	 */
	protected void installAPIResponseHandler(String oids[], String values[], int reqId) {
		// log timestamp and IP
		SwdlLogger.debug(FILE, "KPI: |" + this.apiParams.getDeviceIp() + "|" + this.apiReport.getApiString()
				+ "| AsyncResponseSet |ReqID: " + (reqId - 1) + "|");

		String tMsg = "installAPIResponseHandler, for device IP address = " + this.apiParams.getDeviceIp()
				+ " Requst Id = " + reqId;
		SwdlLogger.info(FILE, tMsg);
		int noOfObjs = 1;
		String[] oids2 = new String[noOfObjs];
		String[] values2 = new String[noOfObjs];
		byte[] objTypes2 = new byte[noOfObjs];
		int num = 0;
		int returnedValue = 0;
		int delay = 0;
		oids2[num] = ".1.3.6.1.4.1.161.3.5.6.9.1.3." + this.swdlIndex;
		values2[num] = "5";
		objTypes2[num++] = 2;

		// log timestamp and IP
		SwdlLogger.debug(FILE, "KPI: |" + this.apiParams.getDeviceIp() + "|" + this.apiReport.getApiString()
				+ "| SynchSet |OID: " + oids2[0] + "|");

		if ((returnedValue = PnmSnmp.snmpSet(this.apiParams.getDeviceIp(), oids2, objTypes2, values2)) == 0) {
			noOfObjs = 1;
			oids2 = new String[noOfObjs];
			values2 = null;
			objTypes2 = new byte[noOfObjs];
			num = 0;
			oids2[num] = ".1.3.6.1.4.1.161.3.5.6.9.1.12." + this.swdlIndex;
			objTypes2[num++] = 2;
			// Starts from the general install delay, replaced by the device-specific delay for
			// VPM, SXC or TMG devices.
			delay = ApplParams.instance().getInstallApiDelay();
			DeviceTypeConstantInformation deviceTypeConstantInformation = DeviceType
					.getInstanceByOid(this.apiParams.getDeviceTypeOid()).getDeviceTypeConstantInformation();
			if (DeviceTypeConstantInformation.VPM.equals(deviceTypeConstantInformation)) {
				delay = ApplParams.instance().getInstallVpmApiDelay();
			}
			if (DeviceTypeConstantInformation.SXC.equals(deviceTypeConstantInformation)) {
				delay = ApplParams.instance().getInstallSxcApiDelay();
			}
			if (DeviceTypeConstantInformation.TMG.equals(deviceTypeConstantInformation)) {
				delay = ApplParams.instance().getInstallTmgApiDelay();
			}
			int timeOuts = calculateNumberOfIntervals(delay);
			// expected agent state: install complete
			Integer[] errOnTimerOut = { 9 };
			SwdlTimerMsg tMsg2 = new SwdlTimerMsg(11, oids2, errOnTimerOut, values2, objTypes2);
			SwdlTimerMsg sMsg = new SwdlTimerMsg(11, oids2, errOnTimerOut, values2, objTypes2, true);

			// Both messages need the timer reference, which exists only once PnmTimer is built.
			// start() comes last so the timer never runs with unwired messages.
			this.pnmTimer = new PnmTimer(delay, timeOuts, this, sMsg, tMsg2, "installAPI");
			tMsg2.updateTimerInfo(this.pnmTimer);
			sMsg.updateTimerInfo(this.pnmTimer);
			this.pnmTimer.start();

			SwdlLogger.debug(FILE, "installAPIResponseHandler, timer set for installComplete trap.");
		} else {
			SwdlLogger.error(FILE,
					"installAPIResponseHandler, fail to set " + "nmaSwdlFilesetCmd for " + this.apiParams.getDeviceIp()
							+ " SNMP failCode = " + returnedValue);
			// The reason code points at the cause column for this swdlIndex.
			setReasonCode(returnedValue, ".1.3.6.1.4.1.161.3.5.6.9.1.13." + this.swdlIndex, "swdl",
					"SNMP Set operation failed.");
			this.apiReport.setTaskStatus(4);
			this.apiReport.setApiStatus(4);
			this.apiReport.setMsg(" Failed.");
			this.apiParams.getIpDevice().apiStateChange(this.apiReport);
		}
	}

	/**
	 * The timer is stopped before the failure is reported so that a later timeout cannot report
	 * again.
	 */
	protected void installAPIErrorHandler(int failCode, int failType) {
		String tMsg = "installAPIErrorHandler for device IP address = " + this.apiParams.getDeviceIp() + " Fail Code = "
				+ failCode;
		SwdlLogger.error(FILE, tMsg);
		if (this.pnmTimer != null) {
			SwdlLogger.debug(FILE, "installAPITrapHandler, cancelling the timer.");
			this.pnmTimer.stop_thread();
		}
		setReasonCode(failCode, ".1.3.6.1.4.1.161.3.5.6.9.1.13." + this.swdlIndex, "swdl", null);
		this.apiReport.setTaskStatus(4);
		this.apiReport.setApiStatus(4);
		this.apiReport.setMsg(" Failed.");
		this.apiParams.getIpDevice().apiStateChange(this.apiReport);
	}

	/**
	 * Only trap type 14 is handled. Unlike vlanItAPITrapHandler, no agent index is matched here.
	 */
	protected void installAPITrapHandler(SnmpPDU o) {
		String tMsg = "installAPITrapHandler for device IP address = " + this.apiParams.getDeviceIp()
				+ " trap type = " + o.getSpecificType();
		SwdlLogger.info(FILE, tMsg);
		switch (o.getSpecificType()) {
		case 14:

			clear_reqid();

			for (Enumeration varBinds = o.getVariableBindings().elements(); varBinds.hasMoreElements();) {
				SnmpVarBind varb = ((SnmpVarBind) varBinds.nextElement());
				SwdlLogger.debug(FILE, "installAPITrapHandler, current oid string: " + varb.getObjectID().toString()
						+ " comparing it with " + ".1.3.6.1.4.1.161.3.5.6.9.1.12");
				if (varb.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.12")) {

					// State 8 only logs and leaves the timer running. State 9 completes and state
					// 10 fails, both after the timer is stopped. The break after this switch means
					// only the first state varbind is used.
					switch (((SnmpInt) varb.getVariable()).intValue()) {
					case 8:
						SwdlLogger.info(FILE, "installAPITrapHandler, installInProgress trap received.");
						break;
					case 9:

						// log timestamp and IP
						SwdlLogger.debug(FILE, "KPI: |" + this.apiParams.getDeviceIp() + "|"
								+ this.apiReport.getApiString() + "|"
								+ " ResponseTrap INSTALL_TRAP with SWDL_STATE_INSTALL_COMPLETE. " + "|Type="
								+ o.getReqid() + "|");

						if (this.pnmTimer != null) {
							SwdlLogger.debug(FILE, "installAPITrapHandler, cancelling the timer.");
							this.pnmTimer.stop_thread();
						}
						SwdlLogger.info(FILE, "installAPITrapHandler, installComplete trap received.");
						this.apiReport.setApiStatus(2);
						this.apiReport.setMsg(" Successful.");
						this.apiParams.getIpDevice().apiStateChange(this.apiReport);
						break;

					case 10:

						if (this.pnmTimer != null) {
							SwdlLogger.debug(FILE, "installAPITrapHandler, cancelling the timer.");
							this.pnmTimer.stop_thread();
						}
						String cause = getCause(o.getVariableBindings().elements(), ".1.3.6.1.4.1.161.3.5.6.9.1.13");
						SwdlLogger.error(FILE,
								"installTrapHandler, installIncomplete trap received for " + this.apiParams.getDeviceIp());

						SwdlLogger.error(FILE, "Cause from swdl table is: " + cause);
						GeneralApiFailure genapifail = new GeneralApiFailure();
						genapifail.setReasonErrorText(cause);
						this.apiReport.setReasonCode(genapifail);
						this.apiReport.setTaskStatus(4);
						this.apiReport.setApiStatus(4);
						this.apiReport.setMsg(" Failed.");
						this.apiParams.getIpDevice().apiStateChange(this.apiReport);
						break;

					default:
						SwdlLogger.error(FILE, "installTrapHandler, unknown trap received.");
					} // end switch
					break;
				}

			} // end for (
			break;
		default:
			SwdlLogger.error(FILE,
					"installAPITrapHandler, unexpected trap received, trap type = " + o.getSpecificType());
		}
	}

}
