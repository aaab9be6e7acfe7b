/*
 * Stand-in for com.adventnet.snmp.snmp2.SnmpVar of a commercial SNMP API that no registry serves.
 * Only the members the program calls.
 */
package com.adventnet.snmp.snmp2;

/**
 * Base of the value classes of a variable binding.
 */
public abstract class SnmpVar {

	/** The name of the SNMP type, as toTagString prints it. */
	abstract String getTagName();

	/** The type name and the value, e.g. "INTEGER: 3" or "STRING: Transfer complete". */
	public String toTagString() {
		return getTagName() + ": " + toString();
	}
}
