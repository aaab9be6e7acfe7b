/*
 * Probes a network agent over SNMP to learn which software operations it allows and what it is
 * running. setIP is the entry point: it clears earlier results and checks SWDL support through a
 * temporary IPDevice. It then identifies the device type from the agent's reported object id,
 * walks the agent's table and merges each row's option flags from UpgradeConvertModel, and reads
 * the running version and transfer protocol. The getters and isSWavailable only report what the
 * last setIP stored. isSWavailable needs the table built by setIP and the option chosen through
 * setOpType.
 */
package swdl.SystemComponents;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pnm.srvmgr.TransferService;
import pnm.util.PnmSnmp;

import swdl.Bridge.StatusInfo;
import swdl.Swdl;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.BankSelection;
import swdl.Util.OIDStorage;
import swdl.Util.OptionType;
import swdl.Util.SimulcastIPPlan;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.SysConstants;
import swdl.Util.nmaSwdlConstants;
import swdl.Util.nmaVerConstants;

public class SWApplicationInfo implements SwdlConstants, SysConstants, nmaSwdlConstants, nmaVerConstants 
{
	protected static String FILE = "SWApplicationInfo.java";
	
	private String ipAddress = null;

	private int sysoidSwType;
	private String sysOid = null;
	/**
	 * Option values are single bits so that they can be combined and tested with masks; for
	 * example 5 means upgrade and convert, since 5 & 1 = 1, 5 & 4 = 4 and 5 & 2 = 0.
	 */
	public static final int SW_OPTION_NONE = 0;
	public static final int SW_OPTION_UPGRADE = 1;
	public static final int SW_OPTION_PROXIED_UPGRADE = 2;
	public static final int SW_OPTION_CONVERT = 4;
		
	private boolean isAllowedUpgrade = false;
	private boolean isAllowedConvert = false;
	private boolean isAllowedUpgradeProxied = false;
	/**
	 * Holds one or more SW_OPTION bits chosen by the user; isSWavailable requires every bit set
	 * here to also be set in the model's flags.
	 */
	private int userOption = 0;
	
	private String swVerStr = "Unknown";
	
	private String[] agentTableList;
		
	private TransferService.TransferMode transferProtocol = 
		TransferService.TransferMode.CLEAR;
	
	public String getSysObjectId()
	{
		return sysOid;
	}
	
	/**
	 * Clears everything learned from a previous agent so that setIP starts from defaults;
	 * transferProtocol and bankSelection keep their values.
	 */
	private void reset_internal_var() {
		this.ipAddress = null;
		this.sysOid = null;
		this.isAllowedUpgrade = false;
		this.isAllowedConvert = false;
		this.isAllowedUpgradeProxied = false;
		this.userOption = SW_OPTION_NONE;
		this.agentTableList = null;
		this.sysoidSwType = 0;
		this.swVerStr = "Unknown";
	}
	
	/**
	 * Both values are fetched in one request, but only the first result is used, and it becomes
	 * sysOid. Each known device type is tested in turn, the first match sets sysoidSwType, and a
	 * failed SNMP get returns false without logging.
	 */
	private boolean recognizedAgent() {
		boolean ret = false;

		//create an Oid list to store OID for query
		String[] oidValueList = { ".1.3.6.1.2.1.1.2.0", ".1.3.6.1.4.1.161.3.5.6.6.0" };

		//create a list to store the results returned
		Object[] res = new Object[oidValueList.length];

		int snmpRet = PnmSnmp.snmpGet(ipAddress, oidValueList, res);

		if (0 == snmpRet) {
			sysOid = res[0].toString();
			SwdlLogger.info(FILE, "SysOID: " + sysOid);

			//match sysOid against the known device types
			for (DeviceTypeConstantInformation deviceInfo : 
				DeviceTypeConstantInformation.values()) {
					ret = OIDStorage.compareOIDs(sysOid, deviceInfo.getOid(), 10);
					if (ret) {
						sysoidSwType = deviceInfo.getDeviceType();
						SwdlLogger.info(FILE,"Current S/W type is " + deviceInfo.getDisplayName());
						break;
					}
			}
			// Fall back to the ISC's SysObjectID prefix
			if (!ret) {
				// Fallback when no known type matched; on a match the type becomes ISC and the
				// agent counts as recognized.
				if( OIDStorage.compareOIDs(".1.3.6.1.4.1.161.3.4.20", sysOid, 10)) {
						sysoidSwType = DeviceTypeConstantInformation.ISC.getDeviceType();
						SwdlLogger.info(FILE,"Current S/W type is " + DeviceTypeConstantInformation.ISC.getDisplayName());
						ret = true;
				} else {
					SwdlLogger.error(FILE, "Don't recognize S/W type. " +
						"Please check sysObjectID! Agent indicate:" + sysOid);
				}
			}
		}
		return ret;
	}
	
	public TransferService.TransferMode getTransferProtocol() {
		return transferProtocol;
	}
	
	public SWApplicationInfo() {
		super();
		reset_internal_var();
	}
	
	public boolean upgrade_sw() {
		return isAllowedUpgrade ;
	}
	public boolean convert_sw() {
		return isAllowedConvert;
	}
	public boolean proxied_sw_upgrade() {
		return isAllowedUpgradeProxied;
	}
	
	public DeviceType getSWAppType() {
		// Builds a new DeviceType on each call from sysoidSwType, which is 0 after a reset.
		return new DeviceType(sysoidSwType);
	}
	
	public void setOpType(int opType) {
		userOption = opType;
		SwdlLogger.info(FILE,"setOpType, User selects to:" + 
				userOption);
	}
	public int getOpType() {
		return userOption;
	}
	public void setBankSelectionMode(BankSelection m) {
		this.bankSelection  = m;
	}
	public BankSelection getBankSelectionMode() {
		return bankSelection;
	}

	private BankSelection bankSelection = BankSelection.AUTOMATIC;
	
	public Set<OptionType> getAvailableOptions(DeviceType devType)
	{
		UpgradeConvertModel model = new UpgradeConvertModel();
		Set<OptionType> opTypes = new HashSet<OptionType>();
		for (Integer option : model.getAvailableOptions(devType)) {
			opTypes.add(OptionType.getValue(option));
		}
		return opTypes;
	}
	/**
	 * Returns 1 only when every step succeeds and 0 on the first failure, so earlier fields may
	 * already be filled when 0 is returned.
	 */
	public int setIP(String IP) {
		reset_internal_var();
		ipAddress = IP;
		SwdlLogger.info(FILE,"setIP, IP set to:" +ipAddress);

		int ret = 0;
		// Temporary device with id 0, used only to run the support and comparator checks and to
		// carry the detected alias and type.
		IPDevice ipd = new IPDevice(0, "fake device", 0, ipAddress,null);
		StatusInfo inf = ipd.supportSwdlCheck(ipAddress);
		// status 5 means the agent supports SWDL
		if (5 != inf.getStatus()) {
			SwdlLogger.warn(FILE,"Agent (" + IP + ") does not " +
					"support SWDL - StatusInfo code: " + inf.getStatus());
			return ret;
		}	

		if (recognizedAgent()) {
			
			String alias = DeviceTypeConstantInformation.getDeviceByCode(sysoidSwType).getDisplayName();
			ipd.setDevAlias(alias);
			ipd.setDevType(sysoidSwType);
			/*
			 * A comparator agent must be a summit comparator supporting
			 * offline operation.
			 */
			if (DeviceTypeConstantInformation.COMPARATOR.getDeviceType() == sysoidSwType) {
				// A comparator is accepted only if isSummitComparator returns 1 and offline
				// operation is supported; it then sets the global simulcast flag, otherwise setIP
				// fails.
				if(ipd.isSummitComparator() == 1 && 
					IPDevice.supportOfflineOperation(ipAddress)) {
					SimulcastIPPlan.setIPSimulcastFlag( true);
				} else {
					SwdlLogger.error(FILE,"Offline mode is not supported by agent");
					return ret;
				}
			}
			String[] strTable = { ".1.3.6.1.4.1.161.3.5.6.7.1.2" };
			String[] oidValueList = { ".1.3.6.1.4.1.161.3.5.6.6.0" };
			Integer[] res = new Integer[oidValueList.length];

			int snmpRet = PnmSnmp.snmpGet(ipAddress, oidValueList, res);
			if (0 == snmpRet) {
				// The single result is the row count. A negative count fails, and zero skips the
				// walk but still reaches success with a table holding only the placeholder.
				int numberOfRows = res[0].intValue();

				SwdlLogger.info(FILE, "Number of entries in the " + 
						"SwdlAgentTable is " + numberOfRows);
				if (numberOfRows < 0) {
					SwdlLogger.error(FILE, "Invalid nmaSwdlAgentNumOfEntries: " + numberOfRows);
					return ret;
				}
				UpgradeConvertModel model = new UpgradeConvertModel();
				
				// index 0 is unused, entries start at 1
				List<String> agentRows = new ArrayList<String>();
				// Placeholder at index 0 so that row i is stored at index i; isSWavailable starts
				// scanning at 1 to match.
				agentRows.add(null);
				
				String[] nextOidValueList = new String[strTable.length];
				Object[] supportedSWTbl = new Object[strTable.length];
				String deviceCurrentType = getSWAppType().getDeviceTypeString();
				
				for(int i = 1; i <= numberOfRows; i++) {
					// Each get-next starts from the OID in strTable. The returned OID is copied
					// back into strTable after a good row, so the next call moves one row further.
					snmpRet = PnmSnmp.snmpGetNext(ipAddress, 
							         strTable, 
							         nextOidValueList, 
							         supportedSWTbl);
					if (0 == snmpRet) {
						String agentEntry = Swdl.oct2Dis(supportedSWTbl[0].toString());
						agentRows.add(agentEntry);
						SwdlLogger.info(FILE, "Support S/W: " + agentEntry);
						int upgrade_option = model.getVal(agentEntry,deviceCurrentType);
						
						// Flags only accumulate over the walk: rows giving 1 and then 4 leave
						// upgrade and convert true and proxied upgrade false.
						if ( SW_OPTION_UPGRADE == (upgrade_option & 	SW_OPTION_UPGRADE) )
							isAllowedUpgrade = true;
						if ( SW_OPTION_PROXIED_UPGRADE == (upgrade_option & SW_OPTION_PROXIED_UPGRADE))
							isAllowedUpgradeProxied = true;
						if ( SW_OPTION_CONVERT == (upgrade_option & 	SW_OPTION_CONVERT) )
							isAllowedConvert = true;
						
						//each time, saved to next step!
						System.arraycopy(nextOidValueList,0,strTable,0,strTable.length);
					} else {
						// Keeps the rows read before the failed step, so isSWavailable can still
						// search them, then reports failure.
						agentTableList = agentRows.toArray(new String[agentRows.size()]);
						return ret; //fail if the table cannot be walked any more
					}
				}
				agentTableList = agentRows.toArray(new String[agentRows.size()]);
				SwdlLogger.info(FILE,  "Option flags\n" +
							"Upgrade: " + isAllowedUpgrade + ", " +
							"Convert:" + isAllowedConvert + ", " +
							"Upgrade Proxy:" + isAllowedUpgradeProxied);
				/*
				 * Get the version information of the running software
				 */
				try
				{
					SwdlLogger.info(FILE,  "Requesting version information for " + 
							ipAddress);
					// A DeviceException here is only logged, so swVerStr stays "Unknown" and setIP
					// can still return 1.
					Enumeration versionEntries = 
						IPDevice.requestVersionInfo(ipAddress, new DeviceType(sysoidSwType));
					while ( versionEntries.hasMoreElements() )
					{
						// The first entry that meets all three conditions supplies the version,
						// and the loop stops there.
						NmaVerEntry verEntry = (NmaVerEntry) versionEntries.nextElement();
						// location other than 1, op status 3, type 6
						if ( verEntry.getNmaVerLocationID().intValue() != 1  && 
								verEntry.getNmaVerOpStatus().intValue() == 3 && 
								verEntry.getNmaVerType().intValue() == 6)
						{
							swVerStr = verEntry.getNmaVerVersionString();
							SwdlLogger.info(FILE,  "Got S/W version: " + swVerStr);
							break;
						}
					}
					SwdlLogger.info(FILE,  "Running " + 
							DeviceTypeConstantInformation.getDeviceByCode(sysoidSwType).getDisplayName() + 
							" S/W version: " + swVerStr);
				} catch (DeviceException e)
				{
					SwdlLogger.warn(FILE,  "Exception thrown in requestVersionInformation:" + e.getMessage());
				}
				
				transferProtocol = IPDevice.getTransferProtocol(ipAddress);
		
			} else {
				SwdlLogger.error(FILE, "Manager cannot get nmaSwdlAgentNumOfEntries");
				return ret;
			}
		} else {
			return ret;
		}
		ret = 1;
		return ret;
	}
	public String getIP() {
		return ipAddress;
	}
	public boolean isSWavailable(DeviceTypeConstantInformation targetDevice) {
		boolean ret = false;
		String deviceSearched  = targetDevice.getDeviceTypeString();
		
		String deviceCurrentType = getSWAppType().getDeviceTypeString();
		UpgradeConvertModel model = new UpgradeConvertModel();

		// Stops at the first row that matches and passes the mask test. Example: userOption 5 with
		// flags 7 gives 7 & 5 = 5, so true; flags 1 gives 1 & 5 = 1, so false. A userOption of 0
		// passes for any matching row.
		for(int i = 1; !ret && i < agentTableList.length; i++) {
			if (agentTableList[i].equalsIgnoreCase(deviceSearched)) {
				int flags = model.getVal(deviceSearched,deviceCurrentType);
				ret =  (flags & userOption) == userOption;
			}
		}
	
		SwdlLogger.info(FILE,"Device Type is:" + deviceCurrentType + "\n" +
						" isSWavailable(" + deviceSearched + ") return:" + ret + "\n" +
						"user option:" + userOption);
		return ret;
	}

	public String get_SW_version_string()
	{
		return swVerStr;
	}
}
