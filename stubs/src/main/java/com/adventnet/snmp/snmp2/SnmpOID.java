/*
 * Stand-in for com.adventnet.snmp.snmp2.SnmpOID of a commercial SNMP API that no registry serves.
 * Only the members the program calls, plus the constructor pnm.util.PnmSnmp uses.
 */
package com.adventnet.snmp.snmp2;

/**
 * An OBJECT IDENTIFIER, the name of a variable binding or an OID value.
 */
public class SnmpOID extends SnmpVar {

	private final String dotted;

	/** @param dotted the numeric form, with or without the leading dot */
	public SnmpOID(String dotted) {
		this.dotted = dotted.startsWith(".") ? dotted : "." + dotted;
	}

	@Override
	String getTagName() {
		return "OID";
	}

	/** The numeric form with a leading dot, e.g. ".1.3.6.1.4.1.161.3.5.6.9.1.12.7". */
	@Override
	public String toString() {
		return dotted;
	}
}
