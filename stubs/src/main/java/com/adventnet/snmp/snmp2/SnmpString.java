/*
 * Stand-in for com.adventnet.snmp.snmp2.SnmpString of a commercial SNMP API that no registry
 * serves. Only the members the program calls, plus the constructor pnm.util.PnmSnmp uses.
 */
package com.adventnet.snmp.snmp2;

/**
 * An OCTET STRING value.
 */
public class SnmpString extends SnmpVar {

	private final String value;

	/** Each byte becomes one char with the same code (0..255). */
	public SnmpString(byte[] bytes) {
		StringBuilder text = new StringBuilder(bytes.length);
		for (byte b : bytes) {
			text.append((char) (b & 0xff));
		}
		this.value = text.toString();
	}

	@Override
	String getTagName() {
		return "STRING";
	}

	/**
	 * The raw text: one char per byte, so a 4-byte IP address gives four chars with the codes of
	 * its octets.
	 */
	@Override
	public String toString() {
		return value;
	}
}
