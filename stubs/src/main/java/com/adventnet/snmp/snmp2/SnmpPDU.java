/*
 * Stand-in for com.adventnet.snmp.snmp2.SnmpPDU of a commercial SNMP API that no registry serves.
 * Only the members the program calls, plus what pnm.util.PnmSnmp needs to build one. The SNMP
 * work itself is done by PnmSnmp with SNMP4J; this class only carries a received trap.
 */
package com.adventnet.snmp.snmp2;

import java.util.Vector;

/**
 * A received trap: its request id, its specific trap code and its variable bindings in the order
 * they arrived.
 */
public class SnmpPDU {

	private final int reqid;
	private final int specificType;
	private final Vector<SnmpVarBind> variableBindings = new Vector<SnmpVarBind>();

	public SnmpPDU(int reqid, int specificType) {
		this.reqid = reqid;
		this.specificType = specificType;
	}

	public void addVariableBinding(SnmpVarBind varbind) {
		variableBindings.addElement(varbind);
	}

	public int getReqid() {
		return reqid;
	}

	/** The enterprise specific trap code (v1 specific-trap). */
	public int getSpecificType() {
		return specificType;
	}

	/** The live list, not a copy. */
	public Vector<SnmpVarBind> getVariableBindings() {
		return variableBindings;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("Specific Type: " + specificType + ", Request ID: " + reqid);
		for (SnmpVarBind varbind : variableBindings) {
			text.append("\n").append(varbind);
		}
		return text.toString();
	}
}
