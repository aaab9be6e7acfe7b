package swdl.SystemComponents;

import com.adventnet.snmp.snmp2.SnmpPDU;

/**
 * The API of a device as its IPDevice drives it: the API parameters are set, the first API step
 * of a task is asked for, and after each reported step the next one. The step names are the
 * names of the public methods that run them. Traps and failed requests of the agent are handed
 * to the API.
 */
public interface ApiDeviceIF
{
	void setApiParameters(ApiParameters apiParams);

	String getFirstTransferMethod();

	String getFirstInstallMethod();

	String getFirstVlanItMethod(boolean changeVlanOnly);

	String getFirstFinishOnlyMethod();

	/**
	 * @return the name of the next step, null when the task has no more steps
	 */
	String getNextAPIMethod();

	int getCurrentApiCode();

	void receiveTrap(SnmpPDU pdu);

	void requestFail(int failCode, int reqId);
}
