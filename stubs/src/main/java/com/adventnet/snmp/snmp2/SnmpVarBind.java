/*
 * Stand-in for com.adventnet.snmp.snmp2.SnmpVarBind of a commercial SNMP API that no registry
 * serves. Only the members the program calls, plus the constructor pnm.util.PnmSnmp uses.
 */
package com.adventnet.snmp.snmp2;

/**
 * One variable binding of a received trap: an object identifier and its value.
 */
public class SnmpVarBind {

	private final SnmpOID objectID;
	private final SnmpVar variable;

	public SnmpVarBind(SnmpOID objectID, SnmpVar variable) {
		this.objectID = objectID;
		this.variable = variable;
	}

	public SnmpOID getObjectID() {
		return objectID;
	}

	/** An SnmpInt for numbers, an SnmpString for octet strings, an SnmpOID for identifiers. */
	public SnmpVar getVariable() {
		return variable;
	}

	@Override
	public String toString() {
		return objectID + ": " + variable.toTagString();
	}
}
