/*
 * Mutable holder for an SNMP security level, authentication and privacy passphrases as byte
 * arrays, and two flags; toString reports the level and flags but leaves the passphrases out.
 */
package pnm.util;

/**
 * Class that contains various SNMP attribute fields and methods to access them
 */
public class SnmpAttributes {
	private byte securityLevel = 0;
	private byte[] authPass = null;
	private byte[] privPass = null;
	private boolean stopFlag = false;
	private boolean snmpCredentialsFlag = false;

	public byte getSecurityLevel() {
		return securityLevel;
	}

	public void setSecurityLevel(byte securityLevel) {
		this.securityLevel = securityLevel;
	}

	public byte[] getAuthPass() {
		return authPass;
	}

	/**
	 * The array is stored as given, so the caller and this object share it; the getter likewise
	 * hands back that same array.
	 */
	public void setAuthPass(byte[] authPass) {
		this.authPass = authPass;
	}

	public byte[] getPrivPass() {
		return privPass;
	}

	public void setPrivPass(byte[] privPass) {
		this.privPass = privPass;
	}

	public boolean getStopFlag() {
		return stopFlag;
	}

	public void setStopFlag(boolean stopFlag) {
		this.stopFlag = stopFlag;
	}

	public boolean getSnmpCredentialsFlag() {
		return snmpCredentialsFlag;
	}

	public void setSnmpCredentialsFlag(boolean snmpCredentialsFlag) {
		this.snmpCredentialsFlag = snmpCredentialsFlag;
	}
	
	public String toString(){
		return "security level: " + securityLevel
		+ ", snmp credentials flag: " + snmpCredentialsFlag
		+ ", stop flag: " + stopFlag;
	}
	

}
