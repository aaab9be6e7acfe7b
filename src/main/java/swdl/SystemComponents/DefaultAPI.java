package swdl.SystemComponents;
import java.net.InetAddress;
import pnm.util.PnmSnmp;
import pnm.util.PnmSnmpIF;
import pnm.util.PnmTimer;
import pnm.util.PnmTimerIF;
import swdl.SiteStateDB.SiteStateDB;
import swdl.Swdl;
import swdl.Util.ApplParams;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlHeartBeatFactory;
import swdl.Util.SwdlHeartBeatTimer;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaMgrConstants;
import swdl.Util.nmaSwdlConstants;
import swdl.Util.nmaVerConstants;

// Default API that drives the software download tasks of a device over SNMP
public class DefaultAPI implements SwdlConstants, nmaMgrConstants,
		nmaVerConstants, nmaSwdlConstants, PnmTimerIF, ApiDeviceIF, PnmSnmpIF, WatchdogTmrIF
{
	protected PnmTimer pnmTimer;
	protected int agentIndex; //index used for mib tables, directories
	protected int verIndex; // index used for revision table
	private int verCurIndex;
	protected String swdlIndex; // index used for the API table
	private String[] apiName;
	private int[] apiCode;
	private int apiIndex;
	private int finishAPIIndex;
	private int deregisterAPIIndex;
	protected ApiParameters apiParams;
	protected ApiReport apiReport;
	protected SwdlHeartBeatTimer heartBeatTimer; //timer for keeping the finish alive process
	protected boolean fromPostPrepare = false;
	private boolean changeVlanOnly = false;
	private int apiNoFinishIndex;
	protected int reqId;
	private int processingIndex;
	private int trapCounter = 0;

// Constants
	static final int INIT_AGENT_INDEX = 0; //index used for mib tables, directories, revision table
	static final String INIT_AGENT_INDEX_STR = "initAgentIndex";
	static final int INIT_VER_INDEX = 1; //index used for revison table, revision only
	static final String INIT_VER_INDEX_STR = "initVerIndex";
	static final int REGISTER_API = 3;
	static final String REGISTER_API_STR = "registerAPI";
	static final int START_DOWNLOAD_API = 4;
	static final String START_DOWNLOAD_API_STR = "startDownloadAPI";
	static final int DELETE_VERSION_API = 5;
	static final String DELETE_VERSION_API_STR = "deleteVersionAPI";
	static final int TRANSFER_API = 6;
	static final String TRANSFER_API_STR = "transferAPI";
	static final int FINISH_API = 7;
	static final String FINISH_API_STR = "finishAPI";
	static final int DEREGISTER_API = 8;
	static final String DEREGISTER_API_STR = "deregisterAPI";
	static final int GO_API = 9;
	static final String GO_API_STR = "goAPI";
	static final int PREP_TO_INSTALL_API = 10;
	static final String PREP_TO_INSTALL_API_STR = "prepToInstallAPI";
	static final int INSTALL_API = 11;
	static final String INSTALL_API_STR = "installAPI";
	static final int VLAN_IT_API = 12;
	static final String VLAN_IT_API_STR = "vlanItAPI";
	private static final int PROCESSING = 13;
	private static final String PROCESSING_STR = "processing";

	private static final String SWDL_TRAP_FILTER = "00014000";
	private static final String IP_ADDRESS_SIZE_STR = ".4.";

	//registation parameters
	private static final String REG_COMMAND_REGISTER_VAL_STR = "1";

	//manager registration for agent max set size
	private static final int MGR_REG_OID_SIZE = 6;
	//manager registration for agent 6 array positions for ip address, manager name, port, command, duration, trap filter
	private static final int MGR_REG_IP_ADDRESS_INDEX = 0;
	private static final int MGR_REG_NAME_INDEX = 1;
	private static final int MGR_REG_PORT_NUMBER_INDEX = 2;
	private static final int MGR_REG_COMMAND_INDEX = 3;
	private static final int MGR_REG_DURATION_INDEX = 4;
	private static final int MGR_REG_TRAP_FILTER_INDEX = 5;
	/**
	 * Equal to MGR_REG_OID_SIZE, so this is the slot added only for SNMPv3.
	 */
	private static final int MGR_REG_VERSION_INDEX = 6;

	private static final String REG_COMMAND_DEREGISTER_VAL_STR = "2";

	//manager deregistration for agent max set size
	private static final int MGR_DEREG_OID_SIZE = 6;
	//manager deregistration for agent 6 array positions for ip address, manager name, port, command, duration, trap filter
	private static final int MGR_DEREG_IP_ADDRESS_INDEX = 0;
	private static final int MGR_DEREG_NAME_INDEX = 1;
	private static final int MGR_DEREG_PORT_NUMBER_INDEX = 2;
	private static final int MGR_DEREG_COMMAND_INDEX = 3;
	private static final int MGR_DEREG_DURATION_INDEX = 4;
	private static final int MGR_DEREG_TRAP_FILTER_INDEX = 5;
	private static final int MGR_DEREG_VERSION_INDEX = 6;

	//trap status
	private static final int DEREGISTRATION_TRAP = 7;
	static final int START_DOWNLOAD_TRAP = 9;
	static final int TRANSFER_TRAP = 10;
	static final int VLAN_TRAP = 11;
	static final int VERSION_TRAP = 12;
	static final int PREPARE_TRAP = 13;
	static final int INSTALL_TRAP = 14;
	static final int RESTART_TRAP = 15;
	static final int FINISH_COMPLETE_TRAP = 16;



	//the reverse offsets in the apiName array for finish and deregister
	private static final int FINISH_API_REVERSE_OFFSET = 2;
	private static final int DEREGISTER_API_REVERSE_OFFSET = 1;
	private static final int PREPARATION_METHOD_OFFSET = 0;

	//time constants
	private static final int FIVE_MINUTES = 300000;
	private static final int THIRTY_MINUTES = FIVE_MINUTES*6;
	private static final int THREE_HOURS = THIRTY_MINUTES*6;
	private static final int HEX_BASE = 16;
	/**
	 * An integer that holds a valid array position cannot reach this value.
	 */
	private static final int INVALID_INDEX = Integer.MAX_VALUE;

	private static String FILE = "DefaultAPI.java";
	/**
	 * Static, so these timers outlive any single instance and are shared across devices.
	 */
	protected static SwdlHeartBeatTimer unfinishedHBTimer;
	protected static SwdlHeartBeatTimer unfinishedHBTimer2;
	private static boolean isDebug = ApplParams.instance().checkDebugFlag(
			32);

	/**
	 *
	 * @return the code of the current API
	 */
	public int getCurrentApiCode() {
		return apiCode[apiIndex];
	}

	/**
	 *
	 * @param apiParams      device API specific information, e.g. IP address
	 */
	public void setApiParameters(ApiParameters apiParams) {
		SwdlLogger.debug(FILE, "setApiParameters, method invoked.");
		this.apiParams = apiParams;
	}

	/**
	 *
	 * @return returns information about the device and API
	 */
	public String toString()
	{
		// apiParams is null until setApiParameters is called, so this and the getFirst* methods
		// need it called first.
		return "DefaultAPI for Device IP Address:  " + apiParams.getDeviceIp();
	}

	/**
	 * Returns the number of timer intervals for the given duration.
	 */
	public int calculateNumberOfIntervals(int durationInMilliseconds){
		// Worked values: 300000 ms or less gives 10 intervals, including zero or negative input.
		// Up to 1800000 gives 15, and up to 10800000 gives 20. Above that, ticks are five minutes
		// each, e.g. 14400000 / 300000 = 48.
		if (durationInMilliseconds <= FIVE_MINUTES){
			return 10;
		}
		else if ((durationInMilliseconds > FIVE_MINUTES)
				&& (durationInMilliseconds <= THIRTY_MINUTES )){
			return 15;
		}
		else if ((durationInMilliseconds > THIRTY_MINUTES)
				&& (durationInMilliseconds <= THREE_HOURS)){
			return 20;
		}
		else{
			//trying to make timer ticks = 5 minute intervals
			return (durationInMilliseconds/FIVE_MINUTES);
		}
	}


	/**
	 *  Creates the API with no agent, version or swdl index set yet
	 */
	public DefaultAPI() {
		SwdlLogger.info(FILE, "DefaultAPI, constructor invoked");
		// -1 and null mark indexes not yet assigned.
		verIndex = -1;
		agentIndex = -1;
		swdlIndex = null;
		apiReport = new ApiReport();
	}

	/**
	 * Retrieves the first API that will be issued for getting transfer
	 */
	public String getFirstTransferMethod()
	{
		String[] apiNames =
		{ INIT_AGENT_INDEX_STR, REGISTER_API_STR, START_DOWNLOAD_API_STR,
				DELETE_VERSION_API_STR, TRANSFER_API_STR, FINISH_API_STR,
				DEREGISTER_API_STR };
		int[] apiCodes =
		{ INIT_AGENT_INDEX, REGISTER_API, START_DOWNLOAD_API,
				DELETE_VERSION_API, TRANSFER_API, FINISH_API, DEREGISTER_API };
		String message = "getFirstTransferMethod, method started for device IP address = "
				+ apiParams.getDeviceIp();
		SwdlLogger.info(FILE, message);

		this.apiName = apiNames;
		this.apiCode = apiCodes;
		// Finish and deregister must stay the last two entries of every list. For this 7-entry
		// list, finish is at 7 - 2 = 5 and deregister is at 7 - 1 = 6.
		this.finishAPIIndex = apiName.length - FINISH_API_REVERSE_OFFSET;
		this.deregisterAPIIndex = apiName.length - DEREGISTER_API_REVERSE_OFFSET;
		SwdlLogger.debug(FILE,
		"getFirstTransferMethod(): setting API index to PREPARATION_METHOD_OFFSET");
		this.apiIndex = PREPARATION_METHOD_OFFSET;
		// Task type 1 is transfer. Install and finish-only use 2, and VLAN uses 7. Only the
		// transfer task resets the software location to -1.
		apiReport.setTaskType(1);
		apiReport.setTaskStatus(0);
		apiReport.setApiStatus(0);
		apiReport.setReasonCode(null);
		apiReport.setSWLocation(-1);
		return this.apiName[apiIndex];
	}

	/**
	 * Retrieves the first API that will be issued for getting install
	 */
	public String getFirstInstallMethod()
	{
		String[] apiNames =
		{ INIT_AGENT_INDEX_STR, INIT_VER_INDEX_STR, REGISTER_API_STR,
				START_DOWNLOAD_API_STR, PREP_TO_INSTALL_API_STR, INSTALL_API_STR,
				GO_API_STR, FINISH_API_STR, DEREGISTER_API_STR };
		int[] apiCodes =
		{ INIT_AGENT_INDEX, INIT_VER_INDEX, REGISTER_API,
				START_DOWNLOAD_API, PREP_TO_INSTALL_API, INSTALL_API,
				GO_API, FINISH_API, DEREGISTER_API };
		String message = "getFirstInstallMethod, method started for device IP address = "
				+ apiParams.getDeviceIp() + " device will perform finish = "
				+ apiParams.getPerformFinish();
		SwdlLogger.info(FILE, message);
		this.apiName = apiNames;
		this.apiCode = apiCodes;
		this.finishAPIIndex = apiName.length - FINISH_API_REVERSE_OFFSET;
		this.deregisterAPIIndex = apiName.length - DEREGISTER_API_REVERSE_OFFSET;
		SwdlLogger.debug(FILE,
		"getFirstInstallMethod(): setting API index to PREPARATION_METHOD_OFFSET");
		this.apiIndex = PREPARATION_METHOD_OFFSET;
		// Points at GO_API: 9 - 3 = 6. For devices without finish, any index above 6 (finish at 7,
		// deregister at 8) ends the task instead of being issued. Only this method sets this
		// index.
		this.apiNoFinishIndex = apiName.length - 3;
		apiReport.setTaskType(2);
		apiReport.setTaskStatus(0);
		apiReport.setApiStatus(0);
		apiReport.setReasonCode(null);
		return this.apiName[apiIndex];
	}

	/**
	 * Retrieves the first API that will be issued for getting vlan it
	 */
	public String getFirstVlanItMethod(boolean changeVlanOnly)
	{
		String[] apiNames;
		int[] apiCodes;
		this.changeVlanOnly = changeVlanOnly;
		// A VLAN-only change sends just the VLAN API, with no register, finish or deregister.
		if ( this.changeVlanOnly )
		{
			apiNames = new String[]
			{ VLAN_IT_API_STR };
			apiCodes = new int[]
			{ VLAN_IT_API };
		}
		else
		{
			apiNames = new String[]
			{ INIT_AGENT_INDEX_STR, REGISTER_API_STR, START_DOWNLOAD_API_STR,
					VLAN_IT_API_STR, FINISH_API_STR, DEREGISTER_API_STR };
			apiCodes = new int[]
			{ INIT_AGENT_INDEX, REGISTER_API, START_DOWNLOAD_API,
					VLAN_IT_API, FINISH_API, DEREGISTER_API };
		}

		String message = "getFirstVlanItMethod, method started for device IP address = "
				+ apiParams.getDeviceIp();
		SwdlLogger.info(FILE, message);
		this.apiName = apiNames;
		this.apiCode = apiCodes;
		this.finishAPIIndex = apiName.length - FINISH_API_REVERSE_OFFSET;
		this.deregisterAPIIndex = apiName.length - DEREGISTER_API_REVERSE_OFFSET;
		SwdlLogger.debug(FILE,
		"getFirstVlanItMethod(): setting API index to PREPARATION_METHOD_OFFSET");
		this.apiIndex = PREPARATION_METHOD_OFFSET;
		apiReport.setTaskType(7);
		apiReport.setTaskStatus(0);
		apiReport.setApiStatus(0);
		apiReport.setReasonCode(null);
		return this.apiName[apiIndex];
	}

	/**
	 * Retrieves the first API of a finish only task and stops
	 * the unfinished heartbeat timers.
	 */
	public String getFirstFinishOnlyMethod()
	{
		String[] apiNames =
		{ INIT_AGENT_INDEX_STR, REGISTER_API_STR, FINISH_API_STR, DEREGISTER_API_STR };
		int[] apiCodes =
		{ INIT_AGENT_INDEX, REGISTER_API, FINISH_API, DEREGISTER_API };
		String message = "getFirstFinishOnlyMethod, method started for device IP address = "
				+ apiParams.getDeviceIp() + " device will perform finish = "
				+ apiParams.getPerformFinish();
		SwdlLogger.info(FILE, message);
		this.apiName = apiNames;
		this.apiCode = apiCodes;
		this.finishAPIIndex = apiName.length - FINISH_API_REVERSE_OFFSET;
		this.deregisterAPIIndex = apiName.length - DEREGISTER_API_REVERSE_OFFSET;
		SwdlLogger.debug(FILE,
		"getFirstFinishOnlyMethod(): setting API index to PREPARATION_METHOD_OFFSET");
		this.apiIndex = PREPARATION_METHOD_OFFSET;
		apiReport.setTaskType(2);
		apiReport.setTaskStatus(0);
		apiReport.setApiStatus(0);
		apiReport.setReasonCode(null);
		// The operation id is looked up once and used for stopping both timers.
		int operationId = SiteStateDB.getInstance().getOperationId(apiParams.getDeviceIp());

		// These timers are static and shared by all instances. They are cleared after stopping, so
		// a second finish-only task only logs a warning.
		if(unfinishedHBTimer != null)
		{
			SwdlLogger.debug(FILE, "Stopping Unfinished HB Timer " + unfinishedHBTimer.toString());
			SwdlHeartBeatFactory.stopHeartBeat(unfinishedHBTimer, operationId);
			unfinishedHBTimer = null;
		}
		else
		{
			SwdlLogger.warn(FILE, "Can't stop the Unfinished HB Timer!");
		}
		
		if(unfinishedHBTimer2 != null)
		{
			SwdlLogger.debug(FILE, "Stopping Unfinished HB Timer2 " + unfinishedHBTimer2.toString());
			SwdlHeartBeatFactory.stopHeartBeat(unfinishedHBTimer2, operationId);
			unfinishedHBTimer2 = null;
		}
		else
		{
			SwdlLogger.warn(FILE, "Can't stop the Unfinished HB Timer2!");
		}
		
		return this.apiName[apiIndex];
	}

	/**
	 * Get the next api and return it
	 */
	public String getNextAPIMethod()
	{
		SwdlLogger.info(FILE,
				"getNextAPIMethod, method started for device IP address = "
						+ apiParams.getDeviceIp() + " taskStatus is "
						+ apiReport.getTaskStatus());
		SwdlLogger.info(FILE, "getNextAPIMethod(): api: "
				+ apiName[apiIndex] + " " + Thread.currentThread().toString());
		String nextMethod = null;
		if (pnmTimer != null)
		{
			SwdlLogger.debug(FILE,
					"getNextAPIMethod, cancelling the timer for " + apiName[apiIndex]
							+ " API");
			SwdlLogger
					.debug(FILE, "getNextAPIMethod(): "
							+ Thread.currentThread().toString() + " kill "
							+ pnmTimer.toString() + " alive: "
							+ pnmTimer.isAlive());
			// The timer of the API just handled is stopped before the index moves.
			pnmTimer.stop_thread();
		}
		// Statuses 0 and 2 advance to the next API in the list. Once the index passes the end,
		// nothing is returned.
		if ((apiReport.getTaskStatus() == 0)
				|| (apiReport.getTaskStatus() == 2))
		{
			SwdlLogger
					.debug(FILE, "getNextAPIMethod(): incrementing API index");
			apiIndex++;
			if (apiIndex >= this.apiName.length)
			{
				SwdlLogger.info(FILE,
						"getNextAPIMethod, completed all APIs.");
			}
			else
			{
				// handle the case when one or more devices do not have finish capability
				if (apiParams.getPerformFinish())
				{
					SwdlLogger.info(FILE,
							"getNextAPIMethod, next API is " + this.apiName[apiIndex]);
					nextMethod = this.apiName[apiIndex];
				}
				else
				{
					SwdlLogger.info(FILE,"getPerformFinish()  = " + "'" +apiParams.getPerformFinish() + "'" + " apiNoFinishIndex " + apiNoFinishIndex);
					// The task is marked complete with status 2 at 100 percent, and null is
					// returned so no finish or deregister is sent.
					if ( apiIndex > apiNoFinishIndex )
					{
						SwdlLogger.info(FILE,
							"getNextAPIMethod for no finish device, skipping finish");
						apiReport.setTaskStatus( 2);
						apiReport.setPercentage( 100.0F );
					}
					else
					{
						SwdlLogger.info(FILE,
							"getNextAPIMethod for no finish device, next API is " + this.apiName[apiIndex]);
						nextMethod = this.apiName[apiIndex];
					}
				}
			}

		}
		else if ((apiReport.getTaskStatus() == 4)
				|| (apiReport.getTaskStatus() == 5))
		{
			switch (apiCode[apiIndex])
			{
			case (START_DOWNLOAD_API):
			{
				if (apiReport.getReasonCode() != null)
				{
					// A reason code of -1 on start download skips finish and goes straight to
					// deregister. Any other code, or none, still runs finish.
					if (apiReport.getReasonCode().getReasonCodeValue() == -1)
					{
						SwdlLogger.info(FILE, "getNextAPIMethod(): setting API index to deregisterAPIIndex");
						this.apiIndex = this.deregisterAPIIndex;
						nextMethod = this.apiName[apiIndex];
					}
					else
					{
						SwdlLogger.info(FILE, "getNextAPIMethod(): setting API index to finishAPIIndex");
						this.apiIndex = this.finishAPIIndex;
						nextMethod = this.apiName[apiIndex];
					}
				}
				else
				{
					SwdlLogger.info(FILE, "getNextAPIMethod(): setting API index to finishAPIIndex");
					this.apiIndex = this.finishAPIIndex;
					nextMethod = this.apiName[apiIndex];
				}
				break;
			}
			case (INSTALL_API):
			case (GO_API):
			case (PREP_TO_INSTALL_API):
			case (TRANSFER_API):
			case (DELETE_VERSION_API):
			case (VLAN_IT_API):
			{
				// In a VLAN-only task the list holds just VLAN_IT, so finishAPIIndex is 1 - 2 =
				// -1. A failure there must stop instead of jumping to finish, or the array lookup
				// would go out of bounds.
				if ((VLAN_IT_API == apiCode[apiIndex]) && this.changeVlanOnly == true)
				{
					break;
				}
				else
				{
					SwdlLogger.info(FILE, "getNextAPIMethod(): setting API index to finishAPIIndex");
					this.apiIndex = this.finishAPIIndex;
					nextMethod = this.apiName[apiIndex];
				}
				break;
			}
			case (FINISH_API):
			{
				SwdlLogger.info(FILE, "getNextAPIMethod(): setting API index to deregisterAPIIndex");
				this.apiIndex = this.deregisterAPIIndex;
				nextMethod = this.apiName[apiIndex];
				break;
			}
			// A failure in these steps has no follow-up API, so nextMethod stays null.
			case (REGISTER_API):
			case (INIT_AGENT_INDEX):
			case (INIT_VER_INDEX):
			case (DEREGISTER_API):
			{
				break;
			}
			default:
			{
				SwdlLogger
						.error(FILE, "getNextAPIMethod, unknown current API. API code: "
										+ apiCode[apiIndex] + " for IP "
										+ apiParams.getDeviceIp());
			}
			}
		}
		// Reached when all APIs are done, when a device without finish reaches finish, after a
		// failure with no follow-up step, or on any task status other than 0, 2, 4 or 5. apiCode
		// becomes a one-element array holding PROCESSING, so getCurrentApiCode reports PROCESSING
		// until a getFirst* method installs a new list.
		if (nextMethod == null)
		{
			SwdlLogger
					.warn(FILE, "getNextAPIMethod, null apiString - setting API index to processingIndex");
			apiIndex = processingIndex;
			apiName[apiIndex] = PROCESSING_STR;
			apiCode = new int[]{PROCESSING};
		}
		return nextMethod;
	}
	
	private String[] prepareOIDForRegister(int snmpVersion, String address)
	{
		String[] oids;
		
		// SNMPv3 adds a seventh column (.8) in the last slot, which is MGR_REG_VERSION_INDEX = 6.
		// The value and syntax arrays must grow the same way so all three stay aligned.
		if (3 == snmpVersion) {
			oids = new String[MGR_REG_OID_SIZE + 1];
			// Add an extra element to keep the version
			oids[oids.length - 1] = ".1.3.6.1.4.1.161.3.5.2.4.1.8"
					+ IP_ADDRESS_SIZE_STR + address + "."
					+ apiParams.getDevicePort();
		}
		else
		{
			oids = new String[MGR_REG_OID_SIZE];
		}
		
		// one registration table column per value, indexed by manager address and port
		oids[MGR_REG_IP_ADDRESS_INDEX] = ".1.3.6.1.4.1.161.3.5.2.4.1.1"
				+ IP_ADDRESS_SIZE_STR + address + "."
				+ apiParams.getDevicePort();
		oids[MGR_REG_NAME_INDEX] = ".1.3.6.1.4.1.161.3.5.2.4.1.6"
				+ IP_ADDRESS_SIZE_STR + address + "."
				+ apiParams.getDevicePort();
		oids[MGR_REG_PORT_NUMBER_INDEX] = ".1.3.6.1.4.1.161.3.5.2.4.1.2"
				+ IP_ADDRESS_SIZE_STR + address + "."
				+ apiParams.getDevicePort();
		oids[MGR_REG_COMMAND_INDEX] = ".1.3.6.1.4.1.161.3.5.2.4.1.3"
				+ IP_ADDRESS_SIZE_STR + address + "."
				+ apiParams.getDevicePort();
		oids[MGR_REG_DURATION_INDEX] = ".1.3.6.1.4.1.161.3.5.2.4.1.4"
				+ IP_ADDRESS_SIZE_STR + address + "."
				+ apiParams.getDevicePort();
		oids[MGR_REG_TRAP_FILTER_INDEX] = ".1.3.6.1.4.1.161.3.5.2.4.1.5"
				+ IP_ADDRESS_SIZE_STR + address + "."
				+ apiParams.getDevicePort();
		
		return oids;
	}

	private String[] prepareValuesForRegister(int snmpVersion, String address)
	{
		String[] values;

		if (3 == snmpVersion) {
			values = new String[MGR_REG_OID_SIZE + 1];
			// Add an extra element to keep the version
			values[values.length - 1] = String.valueOf(snmpVersion);
		} else {
			values = new String[MGR_REG_OID_SIZE];
		}

		// manager IP address, name, port number, command, duration, trap filter
		values[MGR_REG_IP_ADDRESS_INDEX] = Swdl.dis2IP(address);
		values[MGR_REG_NAME_INDEX] = apiParams.getManagerName();
		values[MGR_REG_PORT_NUMBER_INDEX] = String.valueOf(apiParams.getDevicePort());
		values[MGR_REG_COMMAND_INDEX] = REG_COMMAND_REGISTER_VAL_STR;
		values[MGR_REG_DURATION_INDEX] = String.valueOf(apiParams.getRegistrationDuration());
		//value to be sent as int
		values[MGR_REG_TRAP_FILTER_INDEX] = String.valueOf(Integer.parseInt(SWDL_TRAP_FILTER, HEX_BASE));

		return values;
	}

	private byte[] prepareSyntaxForRegister(int snmpVersion)
	{
		byte[] syntax;
		// 4 = string, 2 = integer
		if (3 == snmpVersion) {
			syntax = new byte[]{4, 4,
					2, 2, 2,
					2, 2};
		} else {
			syntax = new byte[]{4, 4,
					2, 2, 2,
					2};
		}

		return syntax;
	}


	/**
	 * This is the register command
	 */
	public void registerAPI()
	{
		SwdlLogger.debug(FILE, "Entering registerAPI method");
		String hostAddress;
		String message;

		InetAddress swdlManagerIpAddress = ApplParams.instance().getSwdlManagerIpAddress();
		if (swdlManagerIpAddress != null)
		{
			hostAddress = swdlManagerIpAddress.getHostAddress();
			SwdlLogger
					.info(FILE, "registerAPI, found Swdl Manager IP Address for register "
									+ hostAddress);
		}
		else
		{
			SwdlLogger
					.error(FILE, "registerAPI, failed to get LocalHost sign agents address of "
									+ apiParams.getDeviceIp());
			// Without a manager address, the device's own address is used in the registration
			// index and values.
			hostAddress = apiParams.getDeviceIp();
		}

		// Determine the SNMP version to be used for a particular host
		int snmpVerToUse = PnmSnmp.getSnmpVerToUse(apiParams.getDeviceIp());

		String[] oids = prepareOIDForRegister(snmpVerToUse, hostAddress);
		String[] values = prepareValuesForRegister(snmpVerToUse, hostAddress);
		byte[] syntax = prepareSyntaxForRegister(snmpVerToUse);

		message = "registerAPI started for device IP address = " + apiParams.getDeviceIp()
						+ " and manager registration name of " + apiParams.getManagerName();
		SwdlLogger.info(FILE, message);
		apiReport.setApiString("Register API for ");



		// send the Manager Registration
		reqId = PnmSnmp.snmpAsyncSet(apiParams.getDeviceIp(), oids, syntax, values, this);
		// -1 means the set was not sent. The failure (API status 2) is reported to the device
		// right away. Otherwise the result arrives later through this object as the SNMP callback.
		if (reqId == -1)
		{
			SwdlLogger
					.error(FILE, "registerAPI, fail to send a set request for swdl_regis_params. "
									+ "Request Id = "
									+ reqId
									+ ", IP = "
									+ apiParams.getDeviceIp());
			apiReport.setApiStatus(2);
			apiReport.setMsg(" Executed.");
			apiParams.getIpDevice().apiStateChange(apiReport);
		}
		else
		{
			SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" +
			 apiReport.getApiString() + "| AsyncSet |ReqID=" + (reqId - 1) + "|");
			SwdlLogger.info(FILE, "registerAPI, successfully sent a set request for"
					+ " swdl_regis_params. " + "Request Id = " + reqId);
		}
	}


}
