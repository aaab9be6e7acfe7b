/*
 * Connects to one device at a given IP address, in console mode or single device mode, and
 * registers it as a one-device site. initSystem takes the address from the active mode, pings it,
 * records the operation id for that address, checks SNMP access and asks the mode's application
 * info whether the device is supported. A supported device is stored in SiteStateDB with a
 * SubSystem of instance id 0, and the adapter is told the connection completed. A failure shows a
 * message and disconnects, and in console mode it also exits the application with a status code.
 */
package swdl.SystemComponents;

import pnm.util.PnmSnmp;

import swdl.ConsoleSwdl;
import swdl.Gui.Multisite.ConsoleSWDLMode;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.Gui.Multisite.SingleSWDL;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SwdlApplication;
import swdl.SystemComponents.device.DeviceType;
import swdl.Util.ApplParams;
import swdl.Util.SwdlLogger;

/**
 * Creates 'site' for Single Device mode
 *
 */
public class BuildSingleSystem extends BuildSystem {

	private final String FILE = getClass().getSimpleName();

	/**
	 * Constructor
	 * @param operationId id of the operation to be built
	 */
	public BuildSingleSystem(final Integer operationId) {
		super(operationId);
	}

	@Override
	public synchronized int initSystem() {
		int result = 1;
		final Integer operationId = getOperationId();
		final MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory
				.getMultiSiteAdapter(getOperationId());
		SubSystemType subSystemType = multiSiteAdapter.getSubSystemType();
		// Stays null when the subsystem type is neither CONSOLE nor SS_SWDLSITE.
		String ipAddress = null;
		//get the IP address for the current mode
		if (SubSystemType.CONSOLE == subSystemType) {
			ipAddress = multiSiteAdapter.getConsoleMode().getIpAddress();
			SwdlLogger.debug(FILE, "ip " + ipAddress + " for console mode");
		} else if (SubSystemType.SS_SWDLSITE == subSystemType) {
			ipAddress = multiSiteAdapter.getSingleMode().getIpAddress();
			SwdlLogger.debug(FILE, "ip " + ipAddress + " for single device mode");
		}
		// A ping result of -1 marks the device as unreachable. That sets result to 0, which leads
		// to the not-supported message further down.
		if (PnmSnmp.ping(ipAddress, ApplParams.instance().getPingDelay()) != -1) {
			SwdlLogger.info(FILE, "create single device system for ip " + ipAddress + " and operation id " + operationId);
			SiteStateDB.getInstance().putOperationId(ipAddress, operationId);

			if (SubSystemType.CONSOLE == subSystemType) {
				//set snmp credentials for Console SWDL
				ConsoleSwdl.getInstance().setSnmpCredentials();
			}
			//check snmp version
			if (PnmSnmp.checkSnmpVersion(ipAddress) != 0) {
				// The error is shown only when the stop flag for this address is clear. Either way
				// the connection is dropped and -1 is returned, the only non-zero return of
				// initSystem. Console mode also exits with status 8.
				if (!PnmSnmp.getStopFlag(ipAddress)) {
					SwdlLogger.warn(FILE, "CheckSnmpVersion Failed!");
					String msg = "Authorization Failed!"
						+"\nSee \"Resolution for Authentication Failures\" section in Online Help.";
					multiSiteAdapter.getSWDLMode().showError(msg);
					if (SubSystemType.CONSOLE == subSystemType) {
						SwdlApplication.getInstance().getExitManager().exit(8);
					}
				}
				//disconnect connection
				multiSiteAdapter.handleDisconnect();
				return -1;
			}
			// setIP's return becomes result. A value of 0 is treated as an unsupported device; any
			// other value goes on to the device record branch.
			if (SubSystemType.CONSOLE == subSystemType) {
				//check, whether the device is supported
				result = multiSiteAdapter.getConsoleMode().getSwApplicationInfo()
				.setIP(ipAddress);
			} else if (SubSystemType.SS_SWDLSITE == subSystemType) {
				//check, whether the device is supported
				result = multiSiteAdapter.getSingleMode().getSwApplicationInfo()
				.setIP(ipAddress);
			}
		}
		else {
			result = 0;
		}
		// Reached with 0 from either a failed ping or setIP. getSysObjectId may return null, which
		// the literal-first equals treats as no match, so the generic error is shown. Console mode
		// then exits with status 7, while initSystem still returns 0 on this path.
		if (result == 0) {
				//check sysObjectId value to detect GSLC2 which is not allowed to connect in Single Device mode.
				if (".1.3.6.1.4.1.161.3.4.77.1.2".equals(getSysObjectId(ipAddress))) {
					SwdlLogger.info(FILE, "Connection to GLSC2 is not allowed.");
					multiSiteAdapter.getSWDLMode().showWarning("Connection to GSLC2 is not allowed. Connect to GSLC1 to perform Software Download.");
				} else {
					SwdlLogger
							.warn(FILE,"No valid device for Single Device Mode SWDL can be contacted at the specified IP Address");
					multiSiteAdapter.getSWDLMode().showError("No valid device for Single Device Mode SWDL can be contacted at the specified IP Address. \nPlease confirm the IP Address and that the device is supported by Single Device Mode SWDL and try again.");
				}
				if (SubSystemType.CONSOLE == subSystemType) {
					SwdlApplication.getInstance().getExitManager().exit(7);
				}
				//disconnect connection
				multiSiteAdapter.handleDisconnect();
		} else {
			//create single device record
			//sw app info
			DeviceType deviceType = null;
			if (SubSystemType.CONSOLE == subSystemType) {
				final ConsoleSWDLMode consoleMode = multiSiteAdapter.getConsoleMode();
				deviceType = consoleMode.getSwApplicationInfo().getSWAppType();
				consoleMode.setDeviceType(deviceType);
				multiSiteAdapter.setTransferMode(consoleMode.getSwApplicationInfo().getTransferProtocol());
			} else if (SubSystemType.SS_SWDLSITE == subSystemType) {
				final SingleSWDL singleMode = multiSiteAdapter.getSingleMode();
				deviceType = singleMode.getSwApplicationInfo().getSWAppType();
				singleMode.setDeviceType(deviceType);
				multiSiteAdapter.setTransferMode(singleMode.getSwApplicationInfo().getTransferProtocol());
			}
			// The device record must exist before getSingleDevice, further down, looks it up by
			// the same IP address. It is stored with id 0 and version string "0.0.0".
			SiteStateDB.getInstance().addSingleDevice(0, ipAddress, "0.0.0",
					deviceType.getDeviceTypeConstantInformation(), ipAddress);
			final int instanceId = 0; //single device mode uses instance id 0
			// Console mode and single device mode both build the subsystem with type SS_SWDLSITE;
			// its instance id is then also set as the string "0".
			final SubSystem subSystem = new SubSystem(instanceId, ipAddress, SubSystemType.SS_SWDLSITE);
			subSystem.setInstanceId(String.valueOf(instanceId));
			SwdlLogger.info(FILE,
					"Adding SubSystem with instance id of " + subSystem.getInstanceId());
			SiteStateDB.getInstance().getSingleDevice(ipAddress).setSubSystem(subSystem);
			// Called last, after the subsystem has been attached to the device record.
			multiSiteAdapter.handleConnectionCompleted();
		}
		return 0;
	}

	/**
	 * get value of sysObjectId
	 *
	 * @param deviceIP Ip address of the device
	 * @return sysObjectId string value, null if any error
	 */
	private String getSysObjectId(String deviceIP) {
		final String[] oids = new String[] {".1.3.6.1.2.1.1.2.0"};
		final String[] oidValues = new String[1];
		// Requests one OID into a one-element array. A non-zero return code or an empty slot is
		// logged and yields null.
		int code = PnmSnmp.snmpGet(deviceIP, oids, oidValues);
		if (0 != code || null == oidValues[0]) {
			SwdlLogger.error(FILE, "Device:" + deviceIP +" Cannot get sysObjectId {" + oids[0] + "} " + " snmpGet return code:" + code);
			return null;
		}
		return oidValues[0];
	}
}
