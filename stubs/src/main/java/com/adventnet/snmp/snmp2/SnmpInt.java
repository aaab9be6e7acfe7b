/*
 * Stand-in for com.adventnet.snmp.snmp2.SnmpInt of a commercial SNMP API that no registry serves.
 * Only the members the program calls, plus the constructor pnm.util.PnmSnmp uses.
 */
package com.adventnet.snmp.snmp2;

/**
 * An INTEGER value.
 */
public class SnmpInt extends SnmpVar {

	private final int value;

	public SnmpInt(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	@Override
	String getTagName() {
		return "INTEGER";
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
