/*
 * Drives one device through a software download task over SNMP as an ordered list of steps: a
 * getFirst*Method picks the list and returns the first step name, and getNextAPIMethod returns
 * each following name, or null when the task stops. Each step method sends requests through
 * PnmSnmp. Answers arrive through requestComplete, requestFail and receiveTrap, and PnmTimer ticks
 * arrive through timeElapsed; all four dispatch on apiCode[apiIndex] to the per-step handlers.
 * Handlers record the outcome in the shared apiReport and hand it to the device's apiStateChange.
 * The agent, version and fileset row indexes, reqId and pnmTimer carry state from step to step,
 * and the static unfinishedHBTimers list is shared by every instance.
 */
package swdl.SystemComponents;
import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import pnm.srvmgr.ServerManager;
import pnm.srvmgr.ServiceIsNotRunningException;
import pnm.srvmgr.TransferService;
import pnm.usrmgr.GeneralHashException;
import pnm.util.PnmSnmp;
import pnm.util.PnmSnmpIF;
import pnm.util.PnmTimer;
import pnm.util.PnmTimerIF;
import swdl.Gui.Multisite.ILogService;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SiteStateDB.OperationStatus;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.Swdl;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.ApplParams;
import swdl.Util.BankSelection;
import swdl.Util.OIDStorage;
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
	/**
	 * The one timer of the step now waiting for an answer. Each step that waits for a trap
	 * replaces it with a new PnmTimer, and the trap, error and response handlers call stop_thread
	 * on it once the awaited answer is in. Since there is only one field, starting a new timer
	 * without stopping the old one leaves the old one unreachable from here.
	 */
	protected PnmTimer pnmTimer;
	/**
	 * Starts at -1 from the constructor and receives the first column of the matching agent table
	 * row in initAgentIndexResponseHandler. Start download, vlanIt, finish and postPrepareComplete
	 * append it to agent table OIDs, so those steps depend on the lookup step having run in the
	 * same task.
	 */
	protected int agentIndex; //index used for mib tables, directories
	/**
	 * Version table row the task aims at. deleteVersionAPIResponseHandler chooses it, or sets
	 * Integer.MAX_VALUE so the agent chooses; initVerIndexResponseHandler copies it from
	 * apiParams; a transfer-complete trap or a transfer poll can overwrite it with the agent's
	 * value; findVerIndex replaces it during a conversion.
	 */
	protected int verIndex; // index used for revision table
	/**
	 * Fallback index that installAPI sends next to verIndex. Only initVerIndexResponseHandler
	 * assigns it, from column 17 of the checked version entry, so an install task needs
	 * initVerIndex to have passed first.
	 */
	private int verCurIndex;
	/**
	 * Row index in the fileset table, built from the clock in transferAPIResponseHandler and again
	 * in prepToInstallAPI. Install, go and findVerIndex reuse the value set by prepToInstallAPI,
	 * and the failure handlers append it to the cause column OID.
	 */
	protected String swdlIndex; // index used for the API table
	/**
	 * Step names of the current task in execution order, parallel to apiCode. Every
	 * getFirst*Method replaces both arrays, and getNextAPIMethod can later rename one slot to the
	 * processing marker.
	 */
	private String[] apiName;
	/**
	 * Step codes parallel to apiName. apiCode[apiIndex] chooses the handler in requestComplete,
	 * requestFail, receiveTrap and timeElapsed, and getNextAPIMethod swaps the array for a single
	 * PROCESSING entry once no further step follows.
	 */
	private int[] apiCode;
	/**
	 * Position of the pending step. Every dispatcher compares it with apiCode.length before
	 * indexing, because getNextAPIMethod can move it past the end of the list.
	 */
	private int apiIndex;
	/**
	 * Slot of finishAPI in the current list, two from the end; getNextAPIMethod jumps here after
	 * most failed steps so the agent still receives the finish command.
	 */
	private int finishAPIIndex;
	/**
	 * Slot of deregisterAPI, the last one in the full lists; failed finish and failed
	 * start-download with an existing session jump straight here.
	 */
	private int deregisterAPIIndex;
	/**
	 * Device data for the task such as address, port, version and VLAN; set through
	 * setApiParameters and read by nearly every method.
	 */
	protected ApiParameters apiParams;
	/**
	 * One report object for the whole task, created in the constructor. Its task status carries
	 * across steps and steers getNextAPIMethod, while api status and message are rewritten by each
	 * handler before apiStateChange.
	 */
	protected ApiReport apiReport;
	/**
	 * Heartbeat started after a successful start download, by the trap handler or by a timer poll;
	 * deregisterAPI stops it, and go without finish parks it in unfinishedHBTimers.
	 */
	protected SwdlHeartBeatTimer heartBeatTimer; //timer for keeping the finish alive process
	/**
	 * Set by postPrepareComplete to mark that prepToInstall has moved to its VLAN stage.
	 * timeElapsed then treats a failing prepare poll as a VLAN check and, on success, reports
	 * rather than calling postPrepareComplete again.
	 */
	protected boolean fromPostPrepare = false;
	/**
	 * Chosen in getFirstVlanItMethod; vlanItAPI, vlanItAPIResponseHandler and getNextAPIMethod
	 * read it to run the one-step VLAN change.
	 */
	private boolean changeVlanOnly = false;
	/**
	 * Last step index a device without finish capability runs. Only getFirstInstallMethod assigns
	 * it, so other task types compare against whatever value it still holds, 0 for a new object.
	 */
	private int apiNoFinishIndex;
	/**
	 * Id returned by the latest PnmSnmp async call. requestFail, and requestComplete outside
	 * simulator mode, drop answers whose id differs, so when a step sends two async requests back
	 * to back only the second answer is handled.
	 */
	protected int reqId;
	/**
	 * Private and not assigned anywhere in this class, so it keeps 0; getNextAPIMethod moves
	 * apiIndex here when no step follows.
	 */
	private int processingIndex;
	/**
	 * Counts transfer-in-progress traps for the life of this object; zero selects
	 * apiUpdateFirstProgress for the report.
	 */
	private int trapCounter = 0;

// Constants
	static final int INIT_AGENT_INDEX = 0; //index used for mib tables, directories, revision table
	/**
	 * Each step has a code and a name. The names are what getFirst*Method and getNextAPIMethod
	 * return and they match the public step methods of this class, such as initAgentIndex and
	 * registerAPI.
	 */
	static final String INIT_AGENT_INDEX_STR = "initAgentIndex";
	static final int INIT_VER_INDEX = 1; //index used for revison table, revision only
	static final String INIT_VER_INDEX_STR = "initVerIndex";
	/**
	 * Code 2 is not used in this list. The codes double as the API codes of SwdlTimerMsg, and
	 * requestComplete, requestFail, receiveTrap and timeElapsed switch on them as literal numbers.
	 */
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
	/**
	 * Pseudo step put into apiCode after the last real step, so answers that arrive late reach a
	 * branch that only logs.
	 */
	private static final int PROCESSING = 13;
	private static final String PROCESSING_STR = "processing";

	/**
	 * Hex text that prepareValuesForRegister parses with HEX_BASE and sends as the integer 81920.
	 */
	private static final String SWDL_TRAP_FILTER = "00014000";
	/**
	 * Placed between a registration column OID and the manager address, so each registration row
	 * is indexed by 4, the four address numbers, and then the port.
	 */
	private static final String IP_ADDRESS_SIZE_STR = ".4.";

	//registation parameters
	private static final String REG_COMMAND_REGISTER_VAL_STR = "1";

	//manager registration for agent max set size
	private static final int MGR_REG_OID_SIZE = 6;
	//manager registration for agent 6 array positions for ip address, manager name, port, command, duration, trap filter
	private static final int MGR_REG_IP_ADDRESS_INDEX = 0;
	/**
	 * Array positions shared by prepareOIDForRegister and prepareValuesForRegister so that each
	 * OID lines up with its value and with the type byte from prepareSyntaxForRegister; the SNMPv3
	 * version entry does not use its position constant but goes into the extra last slot.
	 */
	private static final int MGR_REG_NAME_INDEX = 1;
	private static final int MGR_REG_PORT_NUMBER_INDEX = 2;
	private static final int MGR_REG_COMMAND_INDEX = 3;
	private static final int MGR_REG_DURATION_INDEX = 4;
	private static final int MGR_REG_TRAP_FILTER_INDEX = 5;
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
	/**
	 * Specific trap types as returned by SnmpPDU.getSpecificType. Only START_DOWNLOAD_TRAP,
	 * FINISH_COMPLETE_TRAP and DEREGISTRATION_TRAP are used by name; the other handlers compare
	 * the same numbers written as literals.
	 */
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
	/**
	 * Counted from the end of apiName: the full step lists end with finishAPI and then
	 * deregisterAPI, so length minus 2 and minus 1 locate them, 5 and 6 for the seven-step
	 * transfer list.
	 */
	private static final int DEREGISTER_API_REVERSE_OFFSET = 1;
	/**
	 * Index of the first step; every getFirst*Method resets apiIndex to it.
	 */
	private static final int PREPARATION_METHOD_OFFSET = 0;

	//time constants
	private static final int FIVE_MINUTES = 300000;
	/**
	 * Millisecond bounds used by calculateNumberOfIntervals: 300000, 1800000 and 10800000.
	 */
	private static final int THIRTY_MINUTES = FIVE_MINUTES*6;
	private static final int THREE_HOURS = THIRTY_MINUTES*6;
	/**
	 * Radix for parsing SWDL_TRAP_FILTER.
	 */
	private static final int HEX_BASE = 16;
	private static final int INVALID_INDEX = Integer.MAX_VALUE;

	/**
	 * Source tag passed as the first argument of every SwdlLogger call in this class.
	 */
	private static String FILE = "DefaultAPI.java";
	/**
	 * Static, so these timers outlive any single instance and are shared across devices: one for
	 * each install whose finish comes later.
	 */
	protected static final List<SwdlHeartBeatTimer> unfinishedHBTimers =
			Collections.synchronizedList(new ArrayList<SwdlHeartBeatTimer>());
	private static boolean isDebug = ApplParams.instance().checkDebugFlag(
			32);

	/**
	 *
	 * @return the code of the current API
	 */
	public int getCurrentApiCode() {
		// Before any getFirst*Method call apiCode is null; after the last step it is the single
		// PROCESSING entry that getNextAPIMethod installs, so the result is then 13.
		return apiCode[apiIndex];
	}

	/**
	 *
	 * @param apiParams      device API specific information, e.g. IP address
	 */
	public void setApiParameters(ApiParameters apiParams) {
		// Needs to run before everything else here: toString, every getFirst*Method and all
		// handlers read apiParams without a null check.
		SwdlLogger.debug(FILE, "setApiParameters, method invoked.");
		this.apiParams = apiParams;
	}

	/**
	 *
	 * @return returns information about the device and API
	 */
	public String toString()
	{
		return "DefaultAPI for Device IP Address:  " + apiParams.getDeviceIp();
	}

	/**
	 * Returns the number of timer intervals for the given duration.
	 */
	public int calculateNumberOfIntervals(int durationInMilliseconds){
		// Durations up to five minutes get 10 ticks, up to thirty minutes 15, up to three hours
		// 20, and longer ones one tick per five minutes by integer division: 18000000 ms (five
		// hours) gives 60 and 10900000 ms gives 36. Zero or negative input lands in the first
		// branch and gets 10.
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
		// The -1 and null values mean that no version row, agent row or fileset row is known yet.
		// apiReport is made once here and reused by every step, so its fields carry over until a
		// getFirst*Method resets them.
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
		// Transfer list: find the agent row, register, start the download session, choose and
		// clear a version slot, transfer, then finish and deregister.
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

		// Both arrays replace any earlier task's lists, and the finish and deregister positions
		// are recomputed from the new length, 5 and 6 here.
		this.apiName = apiNames;
		this.apiCode = apiCodes;
		this.finishAPIIndex = apiName.length - FINISH_API_REVERSE_OFFSET;
		this.deregisterAPIIndex = apiName.length - DEREGISTER_API_REVERSE_OFFSET;
		SwdlLogger.debug(FILE,
		"getFirstTransferMethod(): setting API index to PREPARATION_METHOD_OFFSET");
		this.apiIndex = PREPARATION_METHOD_OFFSET;
		// Task type 1 marks a transfer. Statuses go back to 0 and the reason code is cleared so a
		// previous task's failure cannot steer getNextAPIMethod; only this variant also resets the
		// software location, to -1.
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
		// Install list: after finding the agent row it checks the chosen version entry with
		// initVerIndex, then registers, starts the session, prepares, installs, restarts with go,
		// and ends with finish and deregister.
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
		// 9 - 3 = 6, the position of goAPI: a device that cannot finish stops after go, and
		// getNextAPIMethod then reports the task as done instead of running finish and deregister.
		this.apiNoFinishIndex = apiName.length - 3;
		// Task type 2 marks an install; unlike the transfer variant the software location keeps
		// its value.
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
		// The flag is stored before the lists are built because vlanItAPI,
		// vlanItAPIResponseHandler and getNextAPIMethod all read the field later.
		this.changeVlanOnly = changeVlanOnly;
		if ( this.changeVlanOnly )
		{
			// Change-VLAN-only runs vlanItAPI alone, without agent lookup, registration, finish or
			// deregistration; for this one-element list the computed finish position is -1 and the
			// deregister position 0.
			apiNames = new String[]
			{ VLAN_IT_API_STR };
			apiCodes = new int[]
			{ VLAN_IT_API };
		}
		else
		{
			// The full VLAN list wraps vlanItAPI in the usual lookup, registration, session start,
			// finish and deregistration.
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
		// Task type 7 marks a VLAN task.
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
		// Finish-only list: find the agent row, register, finish and deregister, with no download,
		// transfer or install step.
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
		// Shares task type 2 with the install task.
		apiReport.setTaskType(2);
		apiReport.setTaskStatus(0);
		apiReport.setApiStatus(0);
		apiReport.setReasonCode(null);
		// The operation id is looked up once and used for stopping every timer.
		int operationId = SiteStateDB.getInstance().getOperationId(apiParams.getDeviceIp());

		// Looping over a synchronizedList needs the list's own lock, otherwise another instance
		// adding a timer from goAPITrapHandler or timeElapsed could change it during the loop.
		// Every parked timer is stopped with this device's operation id, whichever device added
		// it, and the list is emptied; an empty list only logs a warning.
		synchronized (unfinishedHBTimers)
		{
			for (SwdlHeartBeatTimer unfinishedHBTimer : unfinishedHBTimers)
			{
				SwdlLogger.debug(FILE, "Stopping Unfinished HB Timer " + unfinishedHBTimer.toString());
				SwdlHeartBeatFactory.stopHeartBeat(unfinishedHBTimer, operationId);
			}
			if (unfinishedHBTimers.isEmpty())
			{
				SwdlLogger.warn(FILE, "Can't stop the Unfinished HB Timer!");
			}
			unfinishedHBTimers.clear();
		}
		
		return this.apiName[apiIndex];
	}

	/**
	 * Get the next api and return it
	 */
	public String getNextAPIMethod()
	{
		// Called after a step has reported. The task status decides whether to move on by one,
		// jump to finish or deregister, or stop, and a null result means no step follows.
		SwdlLogger.info(FILE,
				"getNextAPIMethod, method started for device IP address = "
						+ apiParams.getDeviceIp() + " taskStatus is "
						+ apiReport.getTaskStatus());
		SwdlLogger.info(FILE, "getNextAPIMethod(): api: "
				+ apiName[apiIndex] + " " + Thread.currentThread().toString());
		String nextMethod = null;
		// The last step's timer is stopped before moving on, so a late tick of it finds a
		// different current step in timeElapsed.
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
			pnmTimer.stop_thread();
		}
		// Status 0 or 2 moves on in order. Status 2 is set by the finish and deregister trap
		// handlers and by the no-finish branch below, so a task already marked done still runs its
		// remaining steps.
		if ((apiReport.getTaskStatus() == 0)
				|| (apiReport.getTaskStatus() == 2))
		{
			SwdlLogger
					.debug(FILE, "getNextAPIMethod(): incrementing API index");
			apiIndex++;
			// Past the last step nothing is returned, and the block at the end switches to the
			// processing marker.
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
					// Worked case, install list: after go at index 6 the index becomes 7, above
					// apiNoFinishIndex 6, so the task is marked 2 at 100 percent and finish and
					// deregister are skipped. For other task types the comparison uses whatever
					// value apiNoFinishIndex still holds.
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
				// A reason value of -1 comes from the PreviousSwdlSession built in
				// startDownloadAPIErrorHandler for fail code 5, where the agent is already in a
				// session; finish is then skipped and only deregister runs. Any other failure of
				// the session start still runs finish first.
				if (apiReport.getReasonCode() != null)
				{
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
				// With changeVlanOnly the list has one step and finishAPIIndex is -1, so a failed
				// VLAN change ends the task here instead of jumping to that position.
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
			// A failed finish still deregisters so the manager registration on the agent is
			// removed.
			case (FINISH_API):
			{
				SwdlLogger.info(FILE, "getNextAPIMethod(): setting API index to deregisterAPIIndex");
				this.apiIndex = this.deregisterAPIIndex;
				nextMethod = this.apiName[apiIndex];
				break;
			}
			// Failures in the lookup, registration and deregistration steps end the task with no
			// clean-up step; nextMethod stays null.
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
		// No step follows: apiIndex moves to processingIndex, which is 0, that name slot is
		// renamed processing and apiCode becomes the single PROCESSING code, so later answers
		// reach the branches for code 13 in requestComplete and requestFail instead of a step
		// handler.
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
	
	/**
	 * Builds the OIDs of one manager registration row, each column indexed by 4, the manager
	 * address and the port from apiParams; for address a.b.c.d and port 5000 the first column ends
	 * in .1.4.a.b.c.d.5000.
	 */
	private String[] prepareOIDForRegister(int snmpVersion, String address)
	{
		String[] oids;
		
		// SNMPv3 agents get a seventh varbind, column 8, at the end of the array; the value and
		// syntax helpers grow the same way so the three arrays keep one length.
		if (3 == snmpVersion) {
			oids = new String[MGR_REG_OID_SIZE + 1];
			// Add an extra element to keep the version
			oids[oids.length - 1] = ".1.3.6.1.4.1.161.3.5.2.4.1.8"
					+ IP_ADDRESS_SIZE_STR + address + "."
					+ apiParams.getDevicePort();
		}
		else
		{
			// Other SNMP versions get just the six columns.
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

	/**
	 * Values in the order of the MGR_REG_* positions; for SNMPv3 the extra last value is the
	 * version number as text, "3".
	 */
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
		// dis2IP converts the dotted manager address for the string column; name, the same port as
		// in the row index, command 1, the configured registration duration and the trap filter
		// follow.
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
			// One type byte per OID: strings for the address and name, integers for port, command,
			// duration and trap filter, and one more integer for the SNMPv3 version.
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
		// Writes one row of the agent's manager registration table with a single async set; the
		// answer arrives in registerAPIResponseHandler through requestComplete.
		SwdlLogger.debug(FILE, "Entering registerAPI method");
		String hostAddress;
		String message;

		// The row is keyed by the configured manager address; without one, the device's own
		// address goes into both the row index and the address value.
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
			hostAddress = apiParams.getDeviceIp();
		}

		// Determine the SNMP version to be used for a particular host
		int snmpVerToUse = PnmSnmp.getSnmpVerToUse(apiParams.getDeviceIp());

		// The SNMP version chosen for the device decides whether the three arrays carry the
		// seventh entry, so all three helpers get the same version.
		String[] oids = prepareOIDForRegister(snmpVerToUse, hostAddress);
		String[] values = prepareValuesForRegister(snmpVerToUse, hostAddress);
		byte[] syntax = prepareSyntaxForRegister(snmpVerToUse);

		message = "registerAPI started for device IP address = " + apiParams.getDeviceIp()
						+ " and manager registration name of " + apiParams.getManagerName();
		SwdlLogger.info(FILE, message);
		apiReport.setApiString("Register API for ");



		// send the Manager Registration
		reqId = PnmSnmp.snmpAsyncSet(apiParams.getDeviceIp(), oids, syntax, values, this);
		// A send failure is reported with status 2 and " Executed.", exactly like a successful
		// answer, so registration trouble does not fail the task and the next step is asked for as
		// usual.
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
			// KPI lines log reqId - 1; the response handlers log their own id with the same
			// offset, so send and answer lines carry the same number.
			SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" +
			 apiReport.getApiString() + "| AsyncSet |ReqID=" + (reqId - 1) + "|");
			SwdlLogger.info(FILE, "registerAPI, successfully sent a set request for"
					+ " swdl_regis_params. " + "Request Id = " + reqId);
		}
	}


    
    
   /**
    * This API is called to Reregister the agents and does not take the 
    * registration status or completion percentage into consideration.
    * The registration parameters are sent with an asynchronous set.
    */
    public void reRegistration()
    {
    	// Sends the same registration row as registerAPI but leaves apiReport and the device state
    	// untouched; timeElapsed calls it while polling the go and vlanIt steps once PnmSnmp
    	// reports an upgraded agent.
    	SwdlLogger.debug(FILE, "Entering reRegistration method");
    	
        // Check for identity of swdl manager ip and sign agents ip address.
        InetAddress localAddress = ApplParams.instance().getSwdlManagerIpAddress();

        String ipAddress;

        // Falls back to the device address when no manager address is configured, as registerAPI
        // does, but logs this as a warning only.
        if (localAddress != null)
        {
            ipAddress = localAddress.getHostAddress();

            SwdlLogger.info(FILE, "reRegistration, found Swdl Manager IP Address for reregister " + ipAddress);
        }
        else
        {
            SwdlLogger.warn(FILE, "reRegistration, failed to get LocalHost sign agents address of " + apiParams.getDeviceIp());

            ipAddress = apiParams.getDeviceIp();
        }
        
        
        // Version is looked up again here, because the agent may answer with a different SNMP
        // version after its software changed.
        int   snmpverused = PnmSnmp.getSnmpVerToUse(apiParams.getDeviceIp());

        String[]  oids = prepareOIDForRegister(snmpverused, ipAddress); 
        String[]  values = prepareValuesForRegister(snmpverused, ipAddress);
        byte[] syntax = prepareSyntaxForRegister(snmpverused);
        
        String message = "reRegistration started for device IP address = " + apiParams.getDeviceIp() + 
        				 " and manager registration name of " + apiParams.getManagerName();
        SwdlLogger.info(FILE, message);

        // The send also overwrites reqId, so the answer to this re-registration is the one
        // requestComplete accepts next and dispatches to the current step's response handler.
        if( (reqId = PnmSnmp.snmpAsyncSet( apiParams.getDeviceIp(), oids, syntax, values, this)) == -1)
        {
            SwdlLogger.warn(FILE, "reRegistration, fail to send a set request for swdl_regis_params. Request Id = " + reqId);
        }
        else
        {
            SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncSet |ReqID=" + (reqId-1) + "|");
            
            SwdlLogger.info(FILE, "reRegistration, successfully sent a set request for swdl_regis_params. Request Id = " + reqId);
        }    	 
    }
    
    /**
    * This is a common error handler, which logs the failure
    * and sets the API State Related to the SwDl Task.
     */
    protected void registerAPIErrorHandler(int failCode, int reqId)
    {
        // As in registerAPI, a failed registration is still reported with status 2 and "
        // Executed.", so it does not fail the task.
        String message = "registerAPIErrorHandler, registerAPI failed for device IP address = " + apiParams.getDeviceIp() + 
                         " RequestId = " + reqId + " failCode = " + failCode;
        SwdlLogger.error(FILE, message);
        
        // update the report.
        apiReport.setApiStatus(2);
        apiReport.setMsg(" Executed.");

        apiParams.getIpDevice().apiStateChange(apiReport);       
    }

    /**
    * Handles the response to the registration set request and reports
    * the API as executed.
    */
    protected void registerAPIResponseHandler(String[] oids, String[] values, int reqId)
    {	
        // The returned values of the set are not inspected; any answer carrying the expected id
        // completes the registration step.
        SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncResponseSet |ReqID=" + (reqId-1) + "|");

        String message = "registerAPIResponseHandler, method started for device IP address = " + apiParams.getDeviceIp() + 
                         " for req id = " + reqId;
        SwdlLogger.info(FILE, message);

        // update the report.
        apiReport.setApiStatus(2);
        apiReport.setMsg(" Executed.");

        // Notify the state change to api.
        apiParams.getIpDevice().apiStateChange(apiReport); 
    }
    
    /**
    * This API is called to deregister the agents and does not take the 
    * registration status or completion percentage into consideration.
    * A timer is started to wait for the deregistration trap.
    */
    public void deregisterAPI()
    {
        // Locks on the runtime class, so deregistrations of all objects of the same class run one
        // at a time, including the SNMP send. The timer is started before the set goes out; if no
        // deregistration trap arrives in time, timeElapsed treats API code 8 as done.
        synchronized(this.getClass())
        {
            // Set timer to send timeout for deregistration trap. 
                    
            SwdlTimerMsg sTmrMsg = new SwdlTimerMsg(8);

            // The timer message holds only the API code 8, since a deregistration timeout needs no
            // polling.
            pnmTimer = new PnmTimer(ApplParams.instance().getDeregisterApiDelay(), this, sTmrMsg, "deregisterAPI");
            sTmrMsg.updateTimerInfo(pnmTimer);

            pnmTimer.start();
            
            SwdlLogger.info(FILE, "deregisterAPI, timer set for deregister trap.");
            
            // Check for identity of swdl manager ip and sign agents ip address.
            InetAddress localAddress  = ApplParams.instance().getSwdlManagerIpAddress();

            String ipAddress;

            if(localAddress != null )
            {
                ipAddress = localAddress.getHostAddress();

                SwdlLogger.info(FILE, "Found Swdl Manager IP Address for de-register " + ipAddress);
            }
            else
            {
                SwdlLogger.error(FILE, "deregisterAPI, failed to get LocalHost sign agents address of " + apiParams.getDeviceIp());

                ipAddress = apiParams.getDeviceIp();
            }
            
            // Arrays built inline with the layout of the registration helpers: six columns, plus
            // the version in column 8 for SNMPv3; command 2 is the only value that differs from a
            // registration.
            String[]  oids;
            String[]  values;

            byte[] syntax;
            
            int snmpverused = PnmSnmp.getSnmpVerToUse(apiParams.getDeviceIp());

            // syntax 4 is a string, 2 an integer
            if(3 == snmpverused)
            {
                oids = new String[7];
                values = new String[7];
                syntax = new byte[7];

                syntax[0] = 4;
                syntax[1] = 4;
                syntax[2] = 2;
                syntax[3] = 2;
                syntax[4] = 2;
                syntax[5] = 2;
                syntax[6] = 2;

                oids[6] = ".1.3.6.1.4.1.161.3.5.2.4.1.8.4." + ipAddress + "." + apiParams.getDevicePort();
                values[6] = String.valueOf(snmpverused);
            }
            else
            {
                oids = new String[6];
                values = new String[6];

                syntax = new byte[6];

                syntax[0] = 4;
                syntax[1] = 4;
                syntax[2] = 2;
                syntax[3] = 2;
                syntax[4] = 2;
                syntax[5] = 2;
            }

            // OIDs for parameters of SNMP_REG_PARAM nmaSwdlTableEntry
            oids[0] = ".1.3.6.1.4.1.161.3.5.2.4.1.1.4." + ipAddress + "." + apiParams.getDevicePort(); // nmaSwdlMgrRegIPAddress
            // OIDs carry the same index as the registration row, 4, manager address, port, so the
            // set addresses the row that registerAPI created.
            oids[1] = ".1.3.6.1.4.1.161.3.5.2.4.1.6.4." + ipAddress + "." + apiParams.getDevicePort(); // nmaSwdlMgrName
            oids[2] = ".1.3.6.1.4.1.161.3.5.2.4.1.2.4." + ipAddress + "." + apiParams.getDevicePort(); // nmaSwdlMgrRegPortNumber
            oids[3] = ".1.3.6.1.4.1.161.3.5.2.4.1.3.4." + ipAddress + "." + apiParams.getDevicePort(); // nmaSwdlMgrRegServiceId
            oids[4] = ".1.3.6.1.4.1.161.3.5.2.4.1.4.4." + ipAddress + "." + apiParams.getDevicePort(); // nmaSwdlMgrRegServiceIdTimer
            oids[5] = ".1.3.6.1.4.1.161.3.5.2.4.1.5.4." + ipAddress + "." + apiParams.getDevicePort(); // nmaSwdlMgrRegStatus

            values[0] = Swdl.dis2IP(ipAddress); 
            values[1] = apiParams.getManagerName();
            values[2] = String.valueOf(apiParams.getDevicePort());
            values[3] = "2";
            values[4] = String.valueOf(apiParams.getRegistrationDuration());
            // Trap filter sent as the integer 81920, the same value as in the registration.
            values[5] = String.valueOf(Integer.parseInt("00014000", 16));
            
            String message = "deregisterAPI, method started for device IP address = " + apiParams.getDeviceIp();
            SwdlLogger.info(FILE, message);
            
            // Label used in KPI and report text for this step.
            apiReport.setApiString("Deregister API for ");

            // Stop the heart beat timer of this device.
            if(null != heartBeatTimer)
            {
                // The heartbeat started after a successful session start is stopped with this
                // device's operation id; a task that never got that far has no heartbeat and only
                // logs an error.
                SwdlLogger.info(FILE, "deregisterAPI, Stopping heartbeat " + heartBeatTimer.toString());
                int opId = SiteStateDB.getInstance().getOperationId(apiParams.getDeviceIp());
                SwdlHeartBeatFactory.stopHeartBeat(heartBeatTimer, opId);
            }
            else
            {
                String heartBeatMessage = "deregisterAPI, null heartbeat timer for IP address = " + apiParams.getDeviceIp();
                SwdlLogger.error(FILE, heartBeatMessage);
            }
            
            // On send failure the step is still reported with status 2 and " Executed.", and the
            // timer started above keeps running.
            if( (reqId = PnmSnmp.snmpAsyncSet( apiParams.getDeviceIp(), oids, syntax, values, this)) == -1)
            {
                SwdlLogger.error(FILE, "deregisterAPI, failed to send a set request on deregistration OIDs for " + apiParams.getDeviceIp() + " Request Id = " + reqId);
                
                apiReport.setApiStatus(2);
                apiReport.setMsg(" Executed.");
                //Set API State Related to the SWDL Task.
                apiParams.getIpDevice().apiStateChange(apiReport);
            }
            else
            {
                SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncSet |ReqID=" + (reqId-1) + "|");

                SwdlLogger.info(FILE, "deregisterAPI, Request Id = " + reqId);
            }
        }
    }
    
    /**
    * This is a common error handler, which logs the failure, deregisters
    * for traps and sets the API State Related to the SwDl Task.
    */
    protected void deregisterAPIErrorHandler(int failCode, int reqId)
    {
        // Trap delivery for the device is dropped before reporting, so no further trap reaches
        // this object; the step is then reported as executed at 100 percent, not as failed.
        String message = "deregisterAPIErrorHandler for device IP address = " + apiParams.getDeviceIp() + " failCode = " + failCode;
        SwdlLogger.error(FILE, message);
        
        try {
            PnmSnmp.deregisterForTraps(this,InetAddress.getByName(apiParams.getDeviceIp()) );
        } catch(UnknownHostException e){
        SwdlLogger.error(FILE, "deregisterAPIErrorHandler, exception caught, exception = " + e + " for IP " + apiParams.getDeviceIp());
        } // end catch
        
        apiReport.setApiStatus(2);
        apiReport.setPercentage(100.0f);
        apiReport.setMsg(" Executed.");

        apiParams.getIpDevice().apiStateChange(apiReport); 
    }
    

    protected void deregisterAPIResponseHandler(String[] oids, String[] values, int requestId)
    {
        // Only logs: deregistration completes on the trap or on the timer, not on the answer to
        // the set.
        SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncResponseSet |ReqID=" + (requestId-1) + "|");
        
    	String message = "deregisterAPIResponseHandler for device IP address = " + apiParams.getDeviceIp() + " for req id = " + requestId;
    	SwdlLogger.info(FILE, message);
    }
    
    /**
    * This common response method is called for deregistration trap.
    */
    protected void deregisterAPITrapHandler(SnmpPDU pdu)
    {
        // The trap counts only if it names both this manager's address (column 1) and port (column
        // 2); a mismatch in either stops the scan, and a trap lacking one of the two is dropped as
        // well.
        SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| ResponseTrap DEREGISTRATION TRAP |Type=" + pdu.getReqid() + "|");
        
    	String message = "deregisterAPITrapHandler for device IP address = " + apiParams.getDeviceIp() + 
    	                " trap type = " + pdu.getSpecificType();
    	SwdlLogger.info(FILE, message);

        // Check if the Trap is for this manager's address and port.
        boolean addressVerify = false;                 
        boolean portVerify = false;

        
        // Check for identity of swdl manager ip and sign agents ip address.
        InetAddress localAddress  = ApplParams.instance().getSwdlManagerIpAddress();

        String ipAddress;

        if(localAddress != null )
        {
            // The manager address to compare against is looked up again for each trap.
            ipAddress = localAddress.getHostAddress();

            SwdlLogger.info(FILE, "Found Swdl Manager IP Address for register: " + ipAddress + " Port: " + apiParams.getDevicePort());
        }
        else
        {
            SwdlLogger.error(FILE, "deregisterAPITrapHandler, failed to get LocalHost sign agents address of " + apiParams.getDeviceIp());

            ipAddress = "";
        }
        
        for(Enumeration enum2 = pdu.getVariableBindings().elements();enum2.hasMoreElements();)
        {
            SnmpVarBind varbind = (SnmpVarBind)enum2.nextElement();
            
            SwdlLogger.info(FILE, "deregisterAPITrapHandler, current oid string: " + varbind.getObjectID().toString() + " looking for " + ".1.3.6.1.4.1.161.3.5.2.4.1.1" + " and " + ".1.3.6.1.4.1.161.3.5.2.4.1.2");

            if(varbind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.2.4.1.1"))
            {
                // disOctIP turns the octet string of the varbind into a dotted address for the
                // case-insensitive comparison.
                String mgrRegIPAddress = Swdl.disOctIP(varbind.getVariable().toString());

                if(mgrRegIPAddress.equalsIgnoreCase(ipAddress))
                {
                    SwdlLogger.info(FILE, "Found matching MgrRegIPAddress: " + mgrRegIPAddress + " will continue process deregistration trap");

                    addressVerify = true;
                }
                else
                {
                    SwdlLogger.info(FILE, "This deregister trap is not for this swdl mgr:" + mgrRegIPAddress + " Ignore trap.");

                    // Ignore this trap, it is not for this manager.
                    break;
                }
            }
            else if(varbind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.2.4.1.2"))
            {
            	// The same manager may be registered on the device with a different port,
            	// so the port has to match as well.
            	if(((SnmpInt)varbind.getVariable()).intValue() == apiParams.getDevicePort())
            	{
                    // The port column arrives as SnmpInt and is compared as an int with the port
                    // from apiParams.
                    SwdlLogger.info(FILE, "Found matching MgrRegPortNumber: " + ((SnmpInt)varbind.getVariable()).intValue() + " will continue process deregistration trap");

                    portVerify = true;
            	}
            	else
            	{
                    SwdlLogger.info(FILE, "This deregister trap is not for this swdl mgr port:" + ((SnmpInt)varbind.getVariable()).intValue() + " Ignore trap.");

                    // Ignore this trap, it is not for this manager.
                    break;
            	}
            }
            else
            {
        	    // Other varbinds neither confirm nor reject the trap.
        	    continue;
            }
        }

        // If the Tap is for SwDl Manager Proceed
        if((addressVerify == false) || (portVerify == false))
        {
            // Discard this trap since, it is not for this manager.
            return;
        }

        // API code 8 is the deregister API
        if (apiCode[apiIndex] == 8)
        {
        	// Only in the deregister step does a matching trap end the step; the timer is stopped
        	// so it cannot report later.
        	SwdlLogger.info(FILE, "Handle trap as it is in Deregister API");
        	/*
        	* Here we are sure that we are in the current api.
        	*/
            if(pnmTimer != null)
            {
                pnmTimer.stop_thread();
            }
    
            // Trap delivery for the device is dropped, then the task is marked 2 unless it is 5,
            // so a cancelled task keeps its cancel status through deregistration.
            try {
                 PnmSnmp.deregisterForTraps(this,InetAddress.getByName(apiParams.getDeviceIp()) );
            } catch(UnknownHostException e){
            SwdlLogger.error(FILE, "deregisterAPIErrorHandler, exception caught, exception = " + e + " for IP " + apiParams.getDeviceIp());
            } // end catch

            apiReport.setApiStatus(2);
            
            if (apiReport.getTaskStatus() != 5)
            {
                apiReport.setTaskStatus(2);
            }
            
            //Set API State Related to the SWDL Task.
            apiReport.setPercentage(100.0f);
            apiReport.setMsg(" Executed.");

            apiParams.getIpDevice().apiStateChange(apiReport);
       }
       else
       {
            // A matching trap outside the deregister step changes nothing and is only logged.
            SwdlLogger.debug(FILE, "It is NOT in Deregister API so use polling");
            SwdlLogger.error(FILE, "deregisterAPITrapHandler, got de-register trap, but NOT in de-register API. Current API is " + apiName[apiIndex] + " for IP " + apiParams.getDeviceIp());
       }        
    }

    /**
     * This API is called to initiate the download process in target device
     * and starts a timer waiting for the start download trap.
     */
    public void startDownloadAPI()
    {
        // Two integers go out in one request: command 1 on this device's agent row and the maximum
        // timeout from ApplParams.
        String swdlMaxStartTimeOut = String.valueOf(ApplParams.instance().getSwdlMaximumTimeout());

        String[] oids   = {".1.3.6.1.4.1.161.3.5.6.7.1.3." + agentIndex, // nmaSwdlAgentCmd 
                           ".1.3.6.1.4.1.161.3.5.6.11.0"};               // nmaSwdlMaximumTimeout 

        String[] values = {"1", swdlMaxStartTimeOut}; 

        // syntax 2 is an integer
        byte[] syntax     = {2, 2};

        String message =  " Start download API issued on device IP address = " + apiParams.getDeviceIp() + " at " + new Date(System.currentTimeMillis());
        SwdlLogger.info(FILE, message + " nmaSwdlAgentCmd : " + ".1.3.6.1.4.1.161.3.5.6.7.1.3" + " index " + agentIndex);

        apiReport.setApiString("Start Download API for ");

        if( (reqId = PnmSnmp.snmpAsyncSet( apiParams.getDeviceIp(), oids, syntax, values, this)) == -1)
        {
            SwdlLogger.error(FILE, "startDownloadAPI, failed to send a set request on nmaSwdlAgentCmd. Request id = " + reqId);
            
            // A send failure fails the whole task with 4, which makes getNextAPIMethod jump to
            // finish.
            apiReport.setTaskStatus(4);
            apiReport.setApiStatus(4);
            apiReport.setMsg(" Failed");

            apiParams.getIpDevice().apiStateChange(apiReport);
        }
        else
        {
            SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncSet |ReqID=" + (reqId-1) + "|");
            
            // Fallback when no trap arrives: the timer polls the agent state of this row and
            // expects 2, the value the trap handler treats as download complete; with no variable
            // names nothing is read back into fields.
            String[]  oids1 = {".1.3.6.1.4.1.161.3.5.6.7.1.4." + agentIndex};
            Integer[]  values1 = {2};
            String[]     oid1 = null;
            byte[] syntax1 = {2};
            SwdlTimerMsg sTmrMsg = new SwdlTimerMsg(4, oids1, values1, oid1, syntax1);

            pnmTimer = new PnmTimer(ApplParams.instance().getStartDownloadApiDelay(), this, sTmrMsg, "startDownloadAPI");
            sTmrMsg.updateTimerInfo(pnmTimer);

            pnmTimer.start();
            
            SwdlLogger.info(FILE, "startDownloadAPI, timer set for startDownload trap. Request Id = " + reqId);
        }
    }

    // Response Handler for the start download set request
    protected void startDownloadAPIResponseHandler(String[] oids, String[] values, int reqId)
    {
    	// Only logs; the step ends on the start download trap or on the timer poll.
    	SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + " | AsyncResponseSet |ReqID=" + (reqId-1) + "|");
    	String message = "startDownloadAPIResponseHandler, method started for device IP address = " + 
    	                 apiParams.getDeviceIp() + " for req id = " + reqId;
    	SwdlLogger.info(FILE, message);
    }

    /**
     * This startDownloadAPITrapHandler is called for the start download trap.
     * The trap contains the SNMP OID/values in tuple and from this the download status is read.
     * On success the API success is reported to the Manager and the Heartbeat for that Device
     * is started; otherwise the failure cause is read from the agent table and reported.
     */
    protected void startDownloadAPITrapHandler(SnmpPDU pdu)
    {
        // Only the first agent state varbind decides, and both branches return after reporting; a
        // trap of the right type without that varbind changes nothing and leaves the timer
        // running.
        String message = "startDownloadAPITrapHandler for device IP address = " + apiParams.getDeviceIp() + 
                         " trap type = " + pdu.getSpecificType();
        SwdlLogger.info(FILE, message);

        // we got the start download trap.
        if(pdu.getSpecificType() == START_DOWNLOAD_TRAP)
        {
            SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| ResponseTrap START_DOWNLOAD_TRAP |Type=" + pdu.getReqid() + "|");
            
            clear_reqid();
            
            SnmpVarBind varbind;

            // Fetch the download completion status.
            for(Enumeration enum2 = pdu.getVariableBindings().elements();enum2.hasMoreElements();)
            {
                varbind = (SnmpVarBind)enum2.nextElement();

                SwdlLogger.info(FILE, "startDownloadAPITrapHandler, current oid string: " + varbind.getObjectID().toString() + " comparing it with " + ".1.3.6.1.4.1.161.3.5.6.7.1.4");

                if(varbind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.7.1.4"))
                {
                    // stop the timer.
                    if(pnmTimer != null)
                    {
                        SwdlLogger.debug(FILE, "startDownloadAPITrapHandler, cancelling the timer.");
                        pnmTimer.stop_thread();
                    }
                    
                    // since we have got the trap for the download complete, start the 
                    // heartbeat timer.
                    if (((SnmpInt)varbind.getVariable()).intValue() == 2)
                    {
                        SwdlLogger.info(FILE, "startDownloadAPITrapHandler, startDownloadComplete trap received.");

                        // update the report.
                        apiReport.setApiStatus(2);
                        apiReport.setMsg(" Successful.");

                        // Heartbeat for a device will start only from here. After download complete.
                        int opId = SiteStateDB.getInstance().getOperationId(apiParams.getDeviceIp());
                        // The heartbeat uses this device's operation id; deregisterAPI stops it
                        // later, and timeElapsed creates one the same way when the poll rather
                        // than the trap sees state 2.
                        heartBeatTimer = SwdlHeartBeatFactory.createHeartBeat(apiParams, this, opId);
                        SwdlLogger.debug(FILE, "Created HeartBeat Timer: " + heartBeatTimer.toString() + " for: " + apiParams.getDeviceIp());
                        
                        // Notify the state change to api.
                        apiParams.getIpDevice().apiStateChange(apiReport); 
                        
                        return;
                    }
                    else
                    {
                    	// fetch cause from agent table.
                    	Enumeration reasonTxt = pdu.getVariableBindings().elements();

                        // The cause text comes from column 5 of the agent table inside the same
                        // trap, read with a fresh enumeration.
                        String cause = getCause(reasonTxt, ".1.3.6.1.4.1.161.3.5.6.7.1.5");

				SwdlLogger.error(FILE, "startDownloadAPITrapHandler, startDownloadFailed trap received for " + apiParams.getDeviceIp());
				SwdlLogger.error(FILE, "Cause from agent table is: " + cause);

                        // update the report.
                        apiReport.setTaskStatus(4);
                        apiReport.setApiStatus(4);
                        apiReport.setMsg(" Failed.");

                        // A fresh GeneralApiFailure carries the cause so getNextAPIMethod routes
                        // to finish rather than deregister.
                        GeneralApiFailure reason = new GeneralApiFailure();
                        reason.setReasonErrorText(cause);

                        apiReport.setReasonCode(reason);

                        // Notify the state change to api.
                        apiParams.getIpDevice().apiStateChange(apiReport); 
                        
                        return;
                    }
                }
            }
        }
        else
        {
            SwdlLogger.warn(FILE, "startDownloadAPITrapHandler, unexpected trap received, trap type = " + pdu.getSpecificType());
        }
    }

    /**
    * This is a common error handler, which logs the failure, sets the reason
    * and sets the API Error to API State Related to the SwDl Task.
    */
    protected void startDownloadAPIErrorHandler(int failCode, int reqId)
    {
        // Fail code 5 gets a PreviousSwdlSession reason with value -1, which getNextAPIMethod
        // reads to skip finish and go straight to deregister. Other codes read the cause from
        // column 5 of this agent row through setReasonCode, or report an SNMP timeout for code
        // 100.
        String message = "startDownloadAPIErrorHandler for device IP address = " + apiParams.getDeviceIp() + 
        				 " Request Id = " + reqId + " FailCode = " + failCode;
        SwdlLogger.error(FILE, message);
        
        // stop the timer.
        if(pnmTimer != null)
        {
            SwdlLogger.debug(FILE, "startDownloadAPIErrorHandler, cancelling the timer.");
            pnmTimer.stop_thread();
        }
        
        // update the report.
        apiReport.setTaskStatus(4);
        apiReport.setApiStatus(4);     
        
        if (failCode == 5)
        {
        	apiReport.setMsg("Failed. Agent already in Software Download Session.");
        	// Send the error.
            PreviousSwdlSession reason = new PreviousSwdlSession(-1, "Agent Already in SWDL Session");
            apiReport.setReasonCode(reason);
        }
        else
        {
        	setReasonCode(failCode, ".1.3.6.1.4.1.161.3.5.6.7.1.5." + this.agentIndex, "agent", null);
        	apiReport.setMsg("Failed.");
        }

        // Notify the state change to api.
        apiParams.getIpDevice().apiStateChange(apiReport);
    }


  // ----------------------------------------------------------------------------

  /**
   * Asks the agent for the number of version entries; the response handler then sets the
   * admin status of the chosen version entry to invalid (2).
   */
  public void deleteVersionAPI() {
    // Only the entry count is fetched here; choosing the slot and deleting it happen in
    // deleteVersionAPIResponseHandler, which walks the version table with synchronous GetNext
    // calls.
    final String methodName = "deleteVersionAPI, ";
    // Get the number of version entries
    final String nmaVerNumOfEntries[] = { ".1.3.6.1.4.1.161.3.5.1.3.0" };
    String message = methodName + "method started for device IP address = " + apiParams.getDeviceIp();
    SwdlLogger.info(FILE, message);

    apiReport.setApiString("Delete Version API for ");

    if ((reqId = PnmSnmp.snmpAsyncGet(apiParams.getDeviceIp(), nmaVerNumOfEntries, (byte) -96, this)) == -1) {
      SwdlLogger.error(FILE, methodName + "failed to send a get request on " + "nmaVerNumOfEntries" + " for "
          + apiParams.getDeviceIp() + " Request Id = " + reqId);
      // A send failure fails the task, so getNextAPIMethod jumps to finish.
      apiReport.setTaskStatus(4);
      apiReport.setApiStatus(4);
      apiReport.setMsg(" Failed.");
      apiParams.getIpDevice().apiStateChange(apiReport);
    } else {
      SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString()
          + "| AsyncGet |ReqID=" + (reqId - 1) + "|");
      SwdlLogger.info(FILE, methodName + "Request Id = " + reqId + " Successfully sent a get request on "
          + "nmaVerNumOfEntries" + ".");
    }
  }

  protected void deleteVersionAPIResponseHandler(String oid[], String countRes[], int reqID) {
    final String METHOD = "deleteVersionAPIResponseHandler, ";
    SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString()
            + "| AsyncResponseGet |ReqID=" + (reqID - 1) + "|");
    // Chooses the version slot the transfer will write to, invalidates it on the agent, and puts
    // it in verIndex and in the report's software location.
    String message = " deleteVersionAPIResponseHandler for " + "IP address = " + apiParams.getDeviceIp()
        + " Looking for version entry with Object Oid of " + apiParams.getDeviceTypeOid() + " and FileSetType of "
        + apiParams.getFileSetType() + " for req id = " + reqID;

    SwdlLogger.info(FILE, message);

    BankSelection bankSelectionMode;
    // Bank mode comes from the site's software application info; other subsystems use AUTOMATIC.
    if (SubSystemType.SS_SWDLSITE == apiParams.getIpDevice().getSubSystem().getSsType()) {
      bankSelectionMode = getSwApplicationInfo().getBankSelectionMode();
    } else {
      // Automatic selection outside site subsystems
      bankSelectionMode = BankSelection.AUTOMATIC;
    }

    if ((SubSystemType.SS_SWDLSITE == apiParams.getIpDevice().getSubSystem().getSsType())
        && (4 == getSwApplicationInfo().getOpType())) {
      // Conversion: no version entry is deleted, the agent chooses where to put the new version.
      verIndex = Integer.MAX_VALUE;
      // verIndex is Integer.MAX_VALUE here, and the report below carries it to the transfer
      // unchanged.
      SwdlLogger.info(FILE, "Convertion: sending " + "INVALID_INDEX on transfer."
          + " Let agent figure out where to put new version.");
    } else {
      // Walk the version table to find which index to use in the transfer operation.
      // Preference: the same version as the one being transferred, then the first invalid entry,
      // the oldest present entry, the first transfered entry and, as a last resort, the in use entry.
      final String verTable[] = { ".1.3.6.1.4.1.161.3.5.1.5.1.1", ".1.3.6.1.4.1.161.3.5.1.5.1.2",
          ".1.3.6.1.4.1.161.3.5.1.5.1.3", ".1.3.6.1.4.1.161.3.5.1.5.1.4", ".1.3.6.1.4.1.161.3.5.1.5.1.5",
          ".1.3.6.1.4.1.161.3.5.1.5.1.6", ".1.3.6.1.4.1.161.3.5.1.5.1.7", ".1.3.6.1.4.1.161.3.5.1.5.1.8",
          ".1.3.6.1.4.1.161.3.5.1.5.1.9", ".1.3.6.1.4.1.161.3.5.1.5.1.10", ".1.3.6.1.4.1.161.3.5.1.5.1.11",
          ".1.3.6.1.4.1.161.3.5.1.5.1.12", ".1.3.6.1.4.1.161.3.5.1.5.1.13", ".1.3.6.1.4.1.161.3.5.1.5.1.14",
          ".1.3.6.1.4.1.161.3.5.1.5.1.15", ".1.3.6.1.4.1.161.3.5.1.5.1.16", ".1.3.6.1.4.1.161.3.5.1.5.1.17",
          ".1.3.6.1.4.1.161.3.5.1.5.1.18", ".1.3.6.1.4.1.161.3.5.1.5.1.19", ".1.3.6.1.4.1.161.3.5.1.5.1.20",
          ".1.3.6.1.4.1.161.3.5.1.5.1.21", ".1.3.6.1.4.1.161.3.5.1.5.1.22", ".1.3.6.1.4.1.161.3.5.1.5.1.23" };

      // Result arrays sized to the 23 columns. After each GetNext, verTableRetVal[k] holds column
      // k+1 of the next row: [0] the row index, [2] the version, [3] the object id, [5] the bank
      // value, [6] the type, [12] the operational status, [21] a time value and [22] the fileset
      // type.
      final String verTableRes[] = new String[23]; // new for snmpGetNext
      final Object[] verTableRetVal = new Object[23]; // new for snmpGetNext
      // Time stamp of the oldest present entry found so far.
      int presentTime = (int) (new Date().getTime() / 1000L);
      // -1 in each candidate means no row found yet for that rule; verIndex is reset too so a
      // value from an earlier task cannot survive.
      int indexForPresentVer = -1;
      int indexForInUseVer = -1;
      int indexForTransferedVer = -1;
      int indexForInValidVer = -1;
      int indexForSameVer = -1;
      int indexForBank1Ver = -1;
      int indexForBank2Ver = -1;
      verIndex = -1;
      // A null count ends the handler without any report, so the step is not completed from here.
      if (null == countRes) {
        SwdlLogger.warn(FILE, "Null results for IP address = " + apiParams.getDeviceIp() + " for req id = " + reqID);
        return;
      }
      // One GetNext per entry the agent counted; a failed GetNext ends the walk and the choice
      // uses the candidates gathered so far.
      for (int l = 0; l < new Integer(countRes[0]).intValue(); l++) {
        if (PnmSnmp.snmpGetNext(apiParams.getDeviceIp(), verTable, verTableRes, verTableRetVal) != 0) {
          SwdlLogger
              .error(FILE, METHOD + "unable to send snmpGetNext request for nmaVerTable for " + apiParams.getDeviceIp());
          break;
        }
        SwdlLogger.debug(FILE, METHOD + "looping to find same version or either first invalid, last present, "
                             + "transfered or in use entry in verTable. Index " + l
                             + " Number of entries: " + new Integer(countRes[0]));
        SwdlLogger.debug(FILE, "Oid " + verTableRetVal[3]  + " FileSetType " + verTableRetVal[22] );
        // Only entries of this device type and fileset type, not on the test bank (1) and with status 6
        if (OIDStorage.compareOIDs(apiParams.getDeviceTypeOid(), verTableRetVal[3].toString(), 10)
            && ((Integer) verTableRetVal[22]).intValue() == apiParams.getFileSetType()
            && ((Integer) verTableRetVal[5]).intValue() != 1
            && ((Integer) verTableRetVal[6]).intValue() == 6) {
          // Inside the filter one row can feed several candidates: a bank candidate (column 6
          // value 2 or 3), the same-version candidate and one operational-status bucket.
          SwdlLogger.info(FILE,METHOD + "version is " + Swdl.oct2Dis((String)verTableRetVal[2]) + "apiParams version is " + apiParams.getVersion());
          if (((Integer) verTableRetVal[5]).intValue() == 2) {
            SwdlLogger.debug(FILE, METHOD + "bank1 version entry found.");
            if (indexForBank1Ver == -1) {
              indexForBank1Ver = (Integer) verTableRetVal[0];
            }
          } else if (((Integer) verTableRetVal[5]).intValue() == 3) {
            SwdlLogger.debug(FILE, METHOD + "bank2 version entry found.");
            if (indexForBank2Ver == -1) {
              indexForBank2Ver = (Integer) verTableRetVal[0];
            }
          }

          // oct2Dis converts the agent's octet version string before it is compared with
          // apiParams.getVersion(); only the first same-version row is kept.
          if (Swdl.oct2Dis((String) verTableRetVal[2]).equals(apiParams.getVersion())) {
            SwdlLogger.warn(FILE, METHOD + "Same Version entry found.");
            if (indexForSameVer == -1) {
              // do this only for the first version
              indexForSameVer = (Integer) verTableRetVal[0];
            }
          }

          // Status 1 keeps the first invalid row, 2 the row with the smallest time value, 4 the
          // first transfered row and 3 the last in-use row seen.
          if (((Integer) verTableRetVal[12]).intValue() == 1) {
            SwdlLogger.debug(FILE, METHOD + "OP_STATUS_INVALID entry found.");
            if (indexForInValidVer == -1) {
              // do this only in first version found
              indexForInValidVer = (Integer) verTableRetVal[0];
            }
          } else if (((Integer) verTableRetVal[12]).intValue() == 2) {
            SwdlLogger.debug(FILE, METHOD + "OP_STATUS_PRESENT entry found.");
            // Find the OLDEST present entry
            if ((indexForPresentVer == -1) || (presentTime > ((Integer) verTableRetVal[21]).intValue())) {
              indexForPresentVer = (Integer) verTableRetVal[0];
              presentTime = (Integer) verTableRetVal[21];
            }
          } else if (((Integer) verTableRetVal[12]).intValue() == 4) {
            SwdlLogger.debug(FILE, METHOD + "VER_OP_STATUS_TRANSFERED entry found.");
            if (indexForTransferedVer == -1) {
              // Do this only for the first transferring version
              indexForTransferedVer = (Integer) verTableRetVal[0];
            }
          } else if (((Integer) verTableRetVal[12]).intValue() == 3) {
            SwdlLogger.debug(FILE, METHOD + "OP_STATUS_INUSE entry found.");
            // Do this every time when we see an inuse state so the last one is kept
            indexForInUseVer = (Integer) verTableRetVal[0];
          }
        }
        // Continue the walk from the OIDs just returned
        System.arraycopy(verTableRes, 0, verTable, 0, verTableRes.length);
      }
      SwdlLogger.info(FILE, "Calculating index for bank selection mode: " + bankSelectionMode);

      // BANK_1 or BANK_2 takes that bank's first row; if the bank had none, verIndex is still -1
      // and the automatic order below runs as well.
      if (BankSelection.BANK_1 == bankSelectionMode) {
        verIndex = indexForBank1Ver;
        SwdlLogger.info(FILE, "Trying to use the bank1 version entry (bank1 selection mode)");
      } else if (BankSelection.BANK_2 == bankSelectionMode) {
        verIndex = indexForBank2Ver;
        SwdlLogger.info(FILE, "Trying to use the bank2 version entry (bank2 selection mode)");
      }

      // Automatic order: same version, first invalid, oldest present, first transfered, last
      // in-use. Example: no same version but an invalid row 3 and a present row 5 gives verIndex
      // 3.
      if ((BankSelection.AUTOMATIC == bankSelectionMode) || (verIndex == -1)) {
        if (indexForSameVer != -1) {
          verIndex = indexForSameVer;
          SwdlLogger.info(FILE, "Trying to use the same name version entry");
        }

        if ((verIndex == -1) && (indexForInValidVer != -1)) {
          verIndex = indexForInValidVer;
          SwdlLogger.info(FILE, "Trying to use the invalid index version entry");
        }

        if (verIndex == -1) {
          verIndex = indexForPresentVer;
          SwdlLogger.info(FILE, "Trying to use the oldest present version entry");
        }

        if (verIndex == -1) {
          verIndex = indexForTransferedVer;
          SwdlLogger.info(FILE, "Trying to use the transfered version entry");
        }

        if (verIndex == -1) {
          verIndex = indexForInUseVer;
          SwdlLogger.info(FILE, "Trying to use the inUse version entry");
        }
      }

      if (verIndex == -1) {
        // No entry found, the agent chooses the index
        verIndex = Integer.MAX_VALUE;
        SwdlLogger.warn(FILE, "Did not find an " + "index to delete, sending INDEX_NOT_INITIALIZED on transfer."
            + " Let agent figure out where to put new version.");
      } else {
        // A version entry was found, set its admin status to invalid
        final String verTableSet[] = { ".1.3.6.1.4.1.161.3.5.1.5.1.14." + verIndex, };
        // Value 2 in column 14 is the admin status the Javadoc calls invalid.
        final byte[] verTypeSet = { 2, };
        final String[] verValSet = { "2", };
        int failCode;

        // The delete is a synchronous set, unlike the async get that began the step. Its failure
        // reads the cause from column 16 of the chosen row and fails the task, but the report
        // below still carries the chosen index.
        if ((failCode = PnmSnmp.snmpSet(apiParams.getDeviceIp(), verTableSet, verTypeSet, verValSet)) == 0) {
          SwdlLogger.info(FILE, METHOD + "DELETE VERSION API was " + "successful.");
          apiReport.setApiStatus(2);
          apiReport.setMsg(" Successful.");
        } else {
          SwdlLogger.error(FILE, METHOD + "unable to send a set request " + "on " + "nmaVerAdminStatus" + " for "
              + apiParams.getDeviceIp() + " SNMP failCode = " + failCode);
          setReasonCode( failCode, ".1.3.6.1.4.1.161.3.5.1.5.1.16." +  verIndex, "version", "SNMP Set operation failed.");
          apiReport.setTaskStatus(4);
          apiReport.setApiStatus(4);
          apiReport.setMsg(" Failed.");
        }
      }
    }
    // The operation type is only known for site subsystems
    int opType = 1;
    // Operation type is only read from site subsystems and is used here for the log line only.
    if (SubSystemType.SS_SWDLSITE == apiParams.getIpDevice().getSubSystem().getSsType()) {
      opType = getSwApplicationInfo().getOpType();
    }
    SwdlLogger.info(FILE, "Chosen version index: " + verIndex + " for bank selection: " + bankSelectionMode
                    + " and operation type: " + opType + "[IP:" + apiParams.getDeviceIp() + "]");

    // Every path past the null check reports, including the conversion and not-found cases with
    // Integer.MAX_VALUE, so the transfer step reads the chosen slot from verIndex.
    apiReport.setSWLocation(verIndex);
    apiParams.getIpDevice().apiStateChange(apiReport);

  }

  protected void deleteVersionAPIErrorHandler(int failCode, int reqID) {
    String message = "deleteVersionAPIErrorHandler for " + "device IP address = " + apiParams.getDeviceIp()
        + " failCode = " + failCode;
    SwdlLogger.error(FILE, message);
    // verIndex here still holds the value from before this step, since the handler that chooses it
    // has not run; the cause is read from column 16 of that row.
    setReasonCode(failCode, ".1.3.6.1.4.1.161.3.5.1.5.1.16." +  verIndex, "version", null);
    apiReport.setTaskStatus(4);
    apiReport.setApiStatus(4);
    apiReport.setMsg(" Failed.");
    apiParams.getIpDevice().apiStateChange(apiReport);
  }

  public void transferAPI() {
    final String METHOD = "transferAPI, ";
    // The answer to this get is not read; it only triggers transferAPIResponseHandler, which
    // writes the fileset row and sends the transfer command.
    final String oids[] = { ".1.3.6.1.4.1.161.3.5.6.8.0" };
    String message = "transferAPI started for device IP address = " + apiParams.getDeviceIp();
    SwdlLogger.info(FILE, message);

    apiReport.setApiString("Transfer API for ");

    if ((reqId = PnmSnmp.snmpAsyncGet(apiParams.getDeviceIp(), oids, (byte) -96, this)) == -1) {
      SwdlLogger.error(FILE, METHOD + "failed to send the get request on " + "nmaSwdlNumOfEntries" + " for "
          + apiParams.getDeviceIp() + " Request Id = " + reqId);
      // A send failure fails the task, so getNextAPIMethod jumps to finish.
      apiReport.setTaskStatus(4);
      apiReport.setApiStatus(4);
      apiReport.setMsg(" Failed.");
      apiParams.getIpDevice().apiStateChange(apiReport);
    } else {
      SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString()
          + "| AsyncGet |ReqID=" + (reqId - 1) + "|");
      SwdlLogger.info(FILE, METHOD + "Request Id = " + reqId + " Successfully sent a get request on "
          + "nmaSwdlNumOfEntries" + ".");
    }
  }

  private void triggerApiStateChange(int failCode, String apiString, String msg) {
    // Shared failure path for the transfer setup: reads the cause from column 13 of the current
    // fileset row, fails the task, and replaces the step label only when a new one is given.
    setReasonCode( failCode, ".1.3.6.1.4.1.161.3.5.6.9.1.13." +  swdlIndex, "swdl", "SNMP Set operation failed.");
    apiReport.setTaskStatus(4);
    apiReport.setApiStatus(4);
    if (apiString != null) {
      apiReport.setApiString(apiString);
    }
    apiReport.setMsg(msg);
    apiParams.getIpDevice().apiStateChange(apiReport);
  }

  private int setGeneralFtpParameters() {
    Date date = new Date();
    // Eight columns of the new fileset row in one synchronous set: depot address, port, path,
    // fileset index, total unit count, the value 1 logged as direction, the current time in
    // seconds, and verIndex. 0 means success, other values are SNMP fail codes.
    final String oids[] = { ".1.3.6.1.4.1.161.3.5.6.9.1.5." + swdlIndex, ".1.3.6.1.4.1.161.3.5.6.9.1.6." + swdlIndex,
        ".1.3.6.1.4.1.161.3.5.6.9.1.7." + swdlIndex, ".1.3.6.1.4.1.161.3.5.6.9.1.8." + swdlIndex,
        ".1.3.6.1.4.1.161.3.5.6.9.1.10." + swdlIndex, ".1.3.6.1.4.1.161.3.5.6.9.1.14." + swdlIndex,
        ".1.3.6.1.4.1.161.3.5.6.9.1.15." + swdlIndex, ".1.3.6.1.4.1.161.3.5.6.9.1.2." + swdlIndex };
    // dis2IP converts the depot address for the string column; verIndex in column 2 is the slot
    // chosen by the delete-version step, or Integer.MAX_VALUE when the agent picks it.
    final String values[] = { Swdl.dis2IP(apiParams.getDepotIp()), String.valueOf(apiParams.getDepotPort()),
        apiParams.getDepotPath(), String.valueOf(apiParams.getFilesetIndex()),
        String.valueOf(apiParams.getXferTotalUnit()), "1", String.valueOf((int) (date.getTime() / 1000L)),
        String.valueOf(verIndex)};
    final byte[] types = { 4, 2, 4, 2, 2, 2, 2, 2 };
    SwdlLogger.info(FILE, "Transferring started for ip: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.5" + "." + swdlIndex + " port: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.6" + "." + swdlIndex + " path: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.7" + "." + swdlIndex + " filesetIndex: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.8" + "." + swdlIndex + " direction: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.14" + "." + swdlIndex + " date: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.15" + "." + swdlIndex + " verIndex: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.2" + "." + swdlIndex + " swdlIndex: " + swdlIndex);
    SwdlLogger.info(FILE, "With values of ip: "
                    + apiParams.getDepotIp() + " port: "
                    + apiParams.getDepotPort() + " path: "
                    + apiParams.getDepotPath() + " filesetIndex: "
                    + apiParams.getFilesetIndex() + " direction: "
                    + "1" + " verIndex: "
                    + verIndex);
    return PnmSnmp.snmpSet(apiParams.getDeviceIp(), oids, types, values);
  }

  private int setFtpSlkRelatedParameters() {
    // SLK depot address, port, the shared depot path and the SLK operation type go into columns 18
    // to 21 of the same fileset row, again as one synchronous set.
    final String oids[] = { ".1.3.6.1.4.1.161.3.5.6.9.1.18." + swdlIndex,
                            ".1.3.6.1.4.1.161.3.5.6.9.1.19." + swdlIndex,
                            ".1.3.6.1.4.1.161.3.5.6.9.1.20." + swdlIndex,
                            ".1.3.6.1.4.1.161.3.5.6.9.1.21." + swdlIndex };
    final String values[] = { Swdl.dis2IP(apiParams.getSlkdepotIP()),
                              String.valueOf(apiParams.getSlkdepotPort()),
                              apiParams.getDepotPath(),
                              String.valueOf(apiParams.get_OpType()) };
    final byte[] types = { 4,
                           2,
                           4,
                           2};
    SwdlLogger.info(FILE, "Transferring SLK started for ip: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.18" + "." + swdlIndex + " port: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.19" + "." + swdlIndex + " path: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.20" + "." + swdlIndex + " slk_op_type: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.21" + "." + swdlIndex);
    SwdlLogger.info(FILE, "With values of ip: "
                    + apiParams.getSlkdepotIP() + " port: "
                    + apiParams.getSlkdepotPort() + " path: "
                    + apiParams.getDepotPath() + " slk_op_type: "
                    + apiParams.get_OpType());
    return PnmSnmp.snmpSet(apiParams.getDeviceIp(), oids, types, values);
  }

  public int setSftpParameters() {
    // Credential row keyed by the same swdlIndex: algorithm type 1, then fingerprint, user and
    // password twice, the second set logged as the SLK ones; secure flags the two password entries
    // for the set call.
    final String[] oids = { ".1.3.6.1.4.1.161.3.5.6.18.1.2." + swdlIndex,
                            ".1.3.6.1.4.1.161.3.5.6.18.1.3." + swdlIndex,
                            ".1.3.6.1.4.1.161.3.5.6.18.1.4." + swdlIndex,
                            ".1.3.6.1.4.1.161.3.5.6.18.1.5." + swdlIndex,
                            ".1.3.6.1.4.1.161.3.5.6.18.1.6." + swdlIndex,
                            ".1.3.6.1.4.1.161.3.5.6.18.1.7." + swdlIndex,
                            ".1.3.6.1.4.1.161.3.5.6.18.1.8." + swdlIndex };

    boolean[] secure = {false, false, false, true, false, false, true};
    final String algoType = "1";
    String fingerprint = null;

    // With no running server or a hashing error the fingerprint stays null and is sent as null;
    // only the error is logged.
    try {
      fingerprint = ServerManager.fingerprintToString(
              ServerManager.getInstance().getServerFingerprint(TransferService.TransferMode.SECURE));
    } catch (ServiceIsNotRunningException e) {
      // server is not running, so there is no fingerprint
      SwdlLogger.error(FILE, "Server is not running, thus fingerprint cannot be generated.");
    } catch (GeneralHashException e) {
      // there was an hashing error when generating fingerprint
      SwdlLogger.error(FILE, "General hash error occured, fingerprint cannot be generated.");
    }

    final Object[] values = { algoType,
                              fingerprint,
                              apiParams.getSftpUserName(),
                              apiParams.getSftpPassword(),
                              fingerprint,
                              apiParams.getSftpUserName(),
                              apiParams.getSftpPassword() };

    byte[] types = { 2,
                     4,
                     4,
                     4,
                     4,
                     4,
                     4 };
    SwdlLogger.info(FILE, "Setting nmaSwdlXferCredTable, " +
                          "nmaSwdlXferCredAlgoType: " + algoType +
                          ", user: " + apiParams.getSftpUserName() +
                          ", slkUser: " + apiParams.getSftpUserName());
    int snmpSet = PnmSnmp.snmpSet(apiParams.getDeviceIp(), oids, types, values, secure);
    // The password is removed from apiParams after the set whatever its result, so any later call
    // sends null for it.
    apiParams.setSftpPassword(null);
    return snmpSet;
  }



    protected void transferAPIResponseHandler(String[] oidArray, String[] valueArray, int requestId) {

        // The values of the get answer are not read; its arrival starts the transfer setup.
        SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|"
        + apiReport.getApiString() + "| AsyncResponseGet |ReqID="
        + (requestId-1) + "|");

        String msg = " transferAPIResponseHandler started on device IP"
            + " address = " + apiParams.getDeviceIp() + " for req id = "
            + requestId;

        SwdlLogger.info(FILE, msg);

        // A fresh fileset row index: the clock in milliseconds masked with 0x3fffffff keeps its
        // low 30 bits, a value from 0 to 1073741823; 1073741825 ms, for example, gives 1.
        swdlIndex = String.valueOf(
            (new Date().getTime() & 0x3fffffff));
        //setting all the general FTP parameters required for Transfer
        int failCode = setGeneralFtpParameters();

        // Order matters: the general row first, then SLK data when supported, then SFTP
        // credentials for protocol 3, and the command only after all of them; each failure reports
        // and returns before the command goes out.
        if (failCode != 0){

            SwdlLogger.error(FILE, "Fail to send a set request to start Transfer "+
                "API for " + apiParams.getDeviceIp() +
                " SNMP failCode = " + failCode);

                triggerApiStateChange(failCode, "Transfer API ", "Failed.");

        }else{

            // Any timer still held from before is stopped here, ahead of the transfer timer that
            // replaces pnmTimer below.
            if (pnmTimer != null) {
                SwdlLogger.debug(FILE, "transferAPIResponseHandler, " +
                    "cancelling the timer.");
                pnmTimer.stop_thread();
            }

            //Set the SLK related values
            if (apiParams.getSupportSLK()== true) {

                failCode = setFtpSlkRelatedParameters();

                 if (failCode != 0){

                 SwdlLogger.error(FILE, "transferAPIResponseHandler, " +
                     "fail to set SLK info. for " + apiParams.getSlkdepotIP() +
                     " SNMP failCode = " + failCode);
                     triggerApiStateChange(failCode, null, " Failed.");
                 return;

                }
            }//supportslk = true


            if (apiParams.getTransferProtocol() == 3){
               failCode = setSftpParameters();

                 if (failCode != 0){

                 SwdlLogger.error(FILE, "transferAPIResponseHandler, " +
                     "fail to set nmaSwdlXferCredTable for " + apiParams.getDeviceIp() +
                     " SNMP failCode = " + failCode);

                 triggerApiStateChange(failCode, null, " Failed.");
                 return;

                }


            }
            String cmd = "2";
            // Command 2 normally; an operation already cancelled on a device that supports cancel
            // sends 3 instead. The value is written with a synchronous set.
            MultisiteAdapter adapter = MultisiteAdapterFactory.getMultiSiteAdapter(SiteStateDB.getInstance().getOperationId(apiParams.getDeviceIp()));
            if (adapter.isOperationCancelled()  && IPDevice.supportCancel(apiParams.getDeviceIp())){
                // cancelled operation on a device that supports cancel
                cmd = "3";
            }
            SwdlLogger.info(FILE,"nmaSwdlFilesetCmd will be set to "+ cmd + ", ip: "+apiParams.getDeviceIp());
            String[] oids = new String[1];
            oids[0] = ".1.3.6.1.4.1.161.3.5.6.9.1.3." + swdlIndex;

            String[] values = new String[1];
            values[0] = cmd;

            byte[] types = new byte[1];
            types[0] = 2;

            SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|"
            + apiReport.getApiString() + "| SyncSet |OID:" + oids[0] + "|");

            failCode = PnmSnmp.snmpSet(apiParams.getDeviceIp(), oids, types, values);

            // A failed command set reads the cause from the fileset row and fails the task; no
            // timer is started.
            if (failCode != 0) {

                SwdlLogger.error(FILE, "transferAPIResponseHandler, " +
                    "fail to set nmaSwdlFilesetCmd for "
                    + apiParams.getDeviceIp()
                    + " SNMP failCode = " + failCode);

                triggerApiStateChange(failCode, null, " Failed.");
                // Means that the set operation of the nmaSwdlFilesetCmd
                // failed, notify the SwdlMgr of the API State Change.

            } else { // set successfull

               // wait for the transferComplete trap
                String[] oidsT = new String[2];
                // The poll expects state 3, the value transferAPITrapHandler treats as transfer
                // complete, and reads column 2 back into the field named verIndex, because its
                // expected value is null.
                oidsT[0] = ".1.3.6.1.4.1.161.3.5.6.9.1.12." + swdlIndex;
                oidsT[1] = ".1.3.6.1.4.1.161.3.5.6.9.1.2." + swdlIndex;

                Integer[] valuesT = new Integer[2];
                valuesT[0] = Integer.valueOf(3);
                valuesT[1] = null;

                String[] variableTT = {null,"verIndex" };

                byte[] typesT = new byte[2];
                typesT[0] = 2;
                typesT[1] = 2;

                int duration = 0;
                int numberOfIntervals=0;
                // SFTP, protocol 3, uses its own delay; either duration also sets the tick count
                // through calculateNumberOfIntervals.
                if ( apiParams.getTransferProtocol() == 3){
                   duration = ApplParams.instance().getSecureTransferApiDelay();
                   numberOfIntervals = calculateNumberOfIntervals(duration);
                }
                else
                {
                   duration = ApplParams.instance().getTransferApiDelay();
                   numberOfIntervals = calculateNumberOfIntervals(duration);
                }
                SwdlTimerMsg retryTimerMessage = new SwdlTimerMsg(
                    6, oidsT, valuesT, variableTT,
                    typesT);
                SwdlTimerMsg timeoutTimerMessage = new SwdlTimerMsg(
                    6, oidsT, valuesT, variableTT,
                    typesT, true);

                // Both messages get the timer through updateTimerInfo, which timeElapsed reads
                // back with getTimer to check whether the timer is still active.
                pnmTimer = new PnmTimer(duration, numberOfIntervals,
                    this, timeoutTimerMessage, retryTimerMessage, "transferAPI");
                retryTimerMessage.updateTimerInfo(pnmTimer);
                timeoutTimerMessage.updateTimerInfo(pnmTimer);
                pnmTimer.start();

                SwdlLogger.info(FILE, "transferAPI, timer set for transferComplete trap.");
            }


        }

    }


   /*
    *  Called by the SNMPListener method when asynchrounous
    *  get fails for this class.
    */

     protected void transferAPIErrorHandler(int failCode, int requestId) {

        // Called through requestFail when the get of nmaSwdlNumOfEntries fails; the cause is read
        // from the fileset row of swdlIndex, which at this point still holds an earlier value
        // since the new index is made only in the response handler.
        String msg = "transferAPI failed for device IP address = "
            + apiParams.getDeviceIp() + " failCode = " + failCode;

        SwdlLogger.error(FILE, msg);

        if (pnmTimer != null) {
            SwdlLogger.debug(FILE,
                "transferAPIErrorHandler, cancelling the timer.");
            pnmTimer.stop_thread();
        }

        // Use swdl - cause table
        setReasonCode(failCode, ".1.3.6.1.4.1.161.3.5.6.9.1.13." + swdlIndex, "swdl", null );

        apiReport.setTaskStatus(4);
        apiReport.setApiStatus(4);
        apiReport.setMsg(" Failed.");
        apiParams.getIpDevice().apiStateChange(apiReport);
    }

    /*
     *  Called by the SNMPListener class when a trap has
     *  been received for this class.
     */

    protected void transferAPITrapHandler(SnmpPDU pduRcvd) {

        // Handles only TRANSFER_TRAP; the first state varbind (column 12) decides and each of its
        // branches returns, so other varbinds are read only by the inner scans.
        String msg = "transferAPITrapHandler for device IP address = "
            + apiParams.getDeviceIp() + " trap type = " + pduRcvd.getSpecificType();
        SwdlLogger.info(FILE, msg);

        if (pduRcvd.getSpecificType() != 10) {
            SwdlLogger.warn(FILE, "transferAPITrapHandler, unexpected trap " +
                "received, trap type = " + pduRcvd.getSpecificType());
            return;
        }

        SnmpVarBind varBind;

         clear_reqid();

        Enumeration e = pduRcvd.getVariableBindings().elements();
        while (e.hasMoreElements()) {
            varBind = (SnmpVarBind) e.nextElement();
            SwdlLogger.info(FILE, "transferAPITrapHandler, looking up oid " +
                "string: " + varBind.getObjectID().toString());

            if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.12")) {

                // got swdlState variable

                SwdlLogger.info(FILE, "transferAPITrapHandler, got nmaSwdlState:"
                    + ((SnmpInt) varBind.getVariable()).intValue());

                // States 2, 3 and 4 are progress, complete and incomplete as the case comments
                // say; any other state returns without touching the timer.
                switch (((SnmpInt) varBind.getVariable()).intValue()) {
                    default:

                        SwdlLogger.warn(FILE, "transferAPITrapHandler, unknown "
                            + "trap received.");
                        return;

                    case 2: //transferInprogress

                        SwdlLogger.info(FILE, "transferAPITrapHandler, transferInProgress "
                            + "trap received.");
                        // report the percent complete
                        // first find total and completed units
                        int totalUnitsAv=0;
                        // Progress scan over a fresh enumeration: total units (column 10) and
                        // completed units (column 11), the first of each, a note from column 13
                        // and the transfer flag from column 24.
                        int completedUnitsAv=0;
                        int totalUnits= 0;
                        int completedUnits= 0;
                        String note = "";
                        int dlFlag=-1;
                        SwdlLogger.debug(FILE, "Get the transfer percentage.");
                        Enumeration en = pduRcvd.getVariableBindings().elements();
                        while (en.hasMoreElements()) {
                            varBind = (SnmpVarBind) en.nextElement();

                            if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.10")
                                && (totalUnitsAv==0))   {
                                totalUnitsAv=1;
                                totalUnits = ((SnmpInt) varBind.getVariable()).intValue();
                                 SwdlLogger.debug(FILE, "Transfer in progress Trap, Total Units " + totalUnits);


                            } else if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.11")  &&   (completedUnitsAv==0))  {
                                completedUnitsAv=1;
                                completedUnits = ((SnmpInt) varBind.getVariable()).intValue();
                                SwdlLogger.debug(FILE, "Transfer in progress Trap, Completed Units " + completedUnits);

                            } else if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.13")) {
                               note = varBind.getVariable().toTagString();
                               SwdlLogger.debug(FILE, "Progress note: " + note);
                            } else if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.24")) {
                               dlFlag =  ((SnmpInt) varBind.getVariable()).intValue();
                                SwdlLogger.info(FILE, "SwdlMgr Transfer Flag: " + dlFlag);
                                // With sequential transfers, flag 1 starts another sequential
                                // transfer: site subsystems through the site state manager with no
                                // LAN id, other non-console subsystems through the device's LAN,
                                // if that LAN's latest transfer is in progress.
                                if (SiteStateDB.getInstance().isSequentialTransfer() && 1 == dlFlag ){
                                     int operationId = SiteStateDB.getInstance().getOperationId(apiParams.getDeviceIp());
                                     MultisiteAdapter adapter = MultisiteAdapterFactory.getMultiSiteAdapter(operationId);
                                     if ( SubSystemType.SS_SWDLSITE == adapter.getSubSystemType()){
                                         //use site technology if it is SWDLSite technology. Otherwise, use lan.
                                         SiteStateMgrFactory.getSiteStateMgr(operationId)
                                             .startAnotherSequentialTransfer(null);
                                     }
                                     else if ( SubSystemType.CONSOLE != adapter.getSubSystemType()){
                                         swdl.SiteStateDB.Lan lan = SiteStateDB.getInstance().getLanConnectedByIp(apiParams.getDeviceIp());
                                         if ( lan.isLatestSwCompTransferInProgress()) {
                                             SiteStateMgrFactory.getSiteStateMgr(operationId)
                                                 .startAnotherSequentialTransfer(lan.getInstanceId());
                                         }
                                     }
                                }
                            }
                        }
                        // Needs both counts and a non-zero total. Example: 45 of 60 units gives
                        // round(75.0) = 75; 99 of 100 gives 99, reported as 98, so progress
                        // reports never pass 98 percent.
                        if (totalUnitsAv!=0 && completedUnitsAv!=0&&totalUnits!=0){  //report percentage
                             Float percentageCompletion = (float)(Math.round((((float)completedUnits)/totalUnits)*100));

                        // Show a percentage no higher than 98%
                            if (percentageCompletion >= 98) {
                                percentageCompletion = 98.0f;
                            }
                            // The flag text is left out when the trap had no column 24.
                            String swMgrFlag = dlFlag==-1?"":" SwdlMgr Transfer Flag: " + (dlFlag==1);

                        SwdlLogger.debug(FILE, "Report transferred percentage, "
                                        + completedUnits + "/" + totalUnits + "="+ percentageCompletion +"%" + swMgrFlag);
                        SwdlLogger.info(FILE, "transferAPITrapHandler, transfer " +
                            "inprogress trap received.");

                            apiReport.setPercentage(percentageCompletion);
                            apiReport.setApiStatus(0);
                                apiReport.setMsg( note +" Report transferred percentage, "
                                        + completedUnits + "/" + totalUnits + "="
                                        + percentageCompletion + "%." + swMgrFlag);

                        // the first progress trap is reported separately
                        if (trapCounter==0)
                            apiParams.getIpDevice().apiUpdateFirstProgress(apiReport);
                         else
                            apiParams.getIpDevice().apiUpdateProgress(apiReport);
                        }
                        else {
                             // Without usable counts nothing is reported for this trap, but
                             // trapCounter still counts it.
                             SwdlLogger.warn(FILE, "Unable to compute transfer percentage, completed units="
                              + completedUnits + " total units=" + totalUnits );
                        }
                      // Since every progress trap counts, apiUpdateFirstProgress runs only if the
                      // very first progress trap of this object carried both counts.
                      trapCounter++;
                        // Cant stop the timer here, the timer will be stopped after the receipt
                        // of transfer complete trap.
                        return;
                    case 3: //transferCompleted
                        SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp()
                        + "|" + apiReport.getApiString()
                        + "| ResponseTrap SWDL_STATE_TRANSFER_COMPLETE |Type="
                        + pduRcvd.getReqid() + "|");

                        SwdlLogger.info(FILE, "transferAPITrapHandler, transferComplete "
                            + "trap received.");

                        // no more reason to check timer
                        if (pnmTimer != null) {
                            SwdlLogger.debug(FILE,
                                "transferAPITrapHandler, cancelling the timer.");
                            pnmTimer.stop_thread();
                        }

                        // The complete trap may carry the agent's version index (column 1 of the
                        // version table), which replaces verIndex and the software location;
                        // otherwise the index chosen earlier stays.
                        boolean foundVerIdx = false;
                        SwdlLogger.debug(FILE, "Looking for new VerIndex (nmaVerIndex) value from agent");
                        String note1 = "";
                        Enumeration variables = pduRcvd.getVariableBindings().elements();
                        while (variables.hasMoreElements()){
                            varBind = (SnmpVarBind) variables.nextElement();
                            if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.1")) {
                                verIndex = ((SnmpInt) varBind.getVariable()).intValue();
                                SwdlLogger.info(FILE, "Value of verIndex from agent is " + verIndex);
                                apiReport.setSWLocation(verIndex);
                                foundVerIdx=true;
                            } else if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.10")){
                                SwdlLogger.debug(FILE, "Transfer Complete Trap, Total Units " + ((SnmpInt) varBind.getVariable()).intValue());
                                // The last of the units and note varbinds in the trap becomes the
                                // text added to the report.
                                note1 = " Total Units "+ ((SnmpInt) varBind.getVariable()).intValue();
                            } else if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.11")){
                                SwdlLogger.debug(FILE, "Transfer Complete Trap, Completed Units " + ((SnmpInt) varBind.getVariable()).intValue());
                                note1 = " Completed Units "+ ((SnmpInt) varBind.getVariable()).intValue();
                            } else if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.13")){
                                          note1 = varBind.getVariable().toString();
                                          SwdlLogger.debug(FILE, "Progress note: " + note1);
                            }

                        }
                        if (foundVerIdx==false)
                        {
                            SwdlLogger.info(FILE, "Trap didn't contain verIndex.");
                        }


                        // Two reports: a progress update at 98 percent, then the state change with
                        // " Successful.", both with status 2.
                        Float percentage = 98.0f;

                        apiReport.setPercentage(percentage);
                        apiReport.setApiStatus(2);
                        apiReport.setMsg(note1);
                        apiParams.getIpDevice().apiUpdateProgress(apiReport);

                        apiReport.setApiStatus(2);
                        apiReport.setMsg(" Successful."+note1);
                        apiParams.getIpDevice().apiStateChange(apiReport);
                        return;

                    case 4: //transferIncomplete
                        if (pnmTimer != null) {
                            pnmTimer.stop_thread();
                        }
                        // The cause text decides between cancel (5, " Canceled.") and failure (4,
                        // " Failed."); both carry the cause as reason.
                        String causeCap = "";
                        // Use swdl - cause/ progress note table
                        causeCap = getCause(pduRcvd.getVariableBindings().elements(),
                            ".1.3.6.1.4.1.161.3.5.6.9.1.13");

                        SwdlLogger.error(FILE, "transferAPITrapHandler, transfer " +
                            "incomplete trap received for " + apiParams.getDeviceIp());

                        SwdlLogger.error(FILE, "Cause from swdl table is: " +  causeCap);

                        GeneralApiFailure reason = new GeneralApiFailure();

                        reason.setReasonErrorText(causeCap);

                        if (causeCap.equals("User-initiated cancel")) {
                            SwdlLogger.info(FILE, "Transfer " +
                              "trap with 'Cancel Command Issued' received, "+
                               "IP: " + apiParams.getDeviceIp());
                            apiReport.setTaskStatus(5);
                            apiReport.setApiStatus(5);
                            apiReport.setMsg(" Canceled.");


                        } else {
                            apiReport.setTaskStatus(4);
                            apiReport.setApiStatus(4);
                            apiReport.setMsg(" Failed.");
                        }


                         apiReport.setReasonCode(reason);
                         apiParams.getIpDevice().apiStateChange(apiReport);

                        return;
                 }//switch

            }
        }
    }


/**
 * This method issues a prepare to install API to the device.
 */

    public void prepToInstallAPI() {

        // A new fileset row index, made as in the transfer step; install, go and findVerIndex
        // reuse this one.
        swdlIndex = String.valueOf(
            (new Date().getTime() & 0x3fffffff));
        String[] oids = new String[1];
        oids[0] = ".1.3.6.1.4.1.161.3.5.6.9.1.2." + swdlIndex;
        String[] values = new String[1];
        values[0] = String.valueOf(verIndex);

        byte[] types = new byte[1];
        types[0] = 2;


        String msg = " prepToInstall API issued on device IP address = " +
            apiParams.getDeviceIp();
        SwdlLogger.info(FILE, msg + " nmaSwdlAgentCmd : " + ".1.3.6.1.4.1.161.3.5.6.7.1.3"
            + " swdl index "+ swdlIndex + " version index " + verIndex);


        apiReport.setApiString("Prepare To Install API for ");

        // Two async sets go out back to back without waiting: the version index into column 2,
        // then command 4. reqId ends with the second request's id, so requestComplete and
        // requestFail handle only that answer.
        if ((reqId = PnmSnmp.snmpAsyncSet(apiParams.getDeviceIp(), oids, types, values, this))
            == -1) {
            SwdlLogger.error(FILE, "prepToInstall API fail, "
                + apiParams.getDeviceIp() + " " + oids + " " + types + " "
                + values + " " + this + ". Request Id = " + reqId);
            apiReport.setTaskStatus(4);
            apiReport.setApiStatus(4);
            apiReport.setMsg(" Failed");
            apiParams.getIpDevice().apiStateChange(apiReport);
        } else {
               SwdlLogger.debug(FILE, "prepToInstallAPI, Snmp async set " +
                "SwdlVerIndex Request Id = " + reqId);

            String[] oidsT = new String[1];
            oidsT[0] = ".1.3.6.1.4.1.161.3.5.6.9.1.3." + swdlIndex;

            String[] valuesT = new String[1];
            String val = "4";
            valuesT[0] = val;

            byte[] typesT = new byte[1];
            typesT[0] = 2;

            if ((reqId = PnmSnmp.snmpAsyncSet(apiParams.getDeviceIp(), oidsT,
               typesT, valuesT, this)) != -1 ) {

               SwdlLogger.info(FILE, "prepToInstallAPI, Async file set cmd " +
                 "Request Id = " + reqId);
            oidsT = new String[1];
            oidsT[0] = ".1.3.6.1.4.1.161.3.5.6.9.1.12." + swdlIndex;

            Integer[] stateValues = new Integer[1];
            // The poll waits for state 5, which prepToInstallAPITrapHandler treats as prepare
            // complete.
            stateValues[0] = Integer.valueOf(5);

             typesT = new byte[1];
            typesT[0] = 2;

            int numberOfIntervals = calculateNumberOfIntervals(ApplParams.instance().getPrepToInstallApiDelay());

            SwdlTimerMsg retryTimerMessage = new SwdlTimerMsg(10, oidsT, stateValues, null,
                typesT);
            SwdlTimerMsg timeoutTimerMessage = new SwdlTimerMsg(10, oidsT, stateValues, null,
                typesT ,true);

            pnmTimer = new PnmTimer(ApplParams.instance().getPrepToInstallApiDelay(), numberOfIntervals,
                    this, timeoutTimerMessage, retryTimerMessage, "prepToInstallstep1");
            retryTimerMessage.updateTimerInfo(pnmTimer);
            timeoutTimerMessage.updateTimerInfo(pnmTimer);
            pnmTimer.start();

            SwdlLogger.debug(FILE, "prepToInstallAPI, timer set for prepareComplete trap.");

            } else {
            // A failure of the command send fails the task even though the version index set may
            // already be on its way.
            SwdlLogger.error(FILE, "prepToInstallAPI, failed to send a set " +
                "request on nmaSwdlAgentCmd. Request Id = " + reqId);
               apiReport.setTaskStatus(4);
               apiReport.setApiStatus(4);
               apiReport.setMsg(" Failed");
               apiParams.getIpDevice().apiStateChange(apiReport);
            }


          }//else


    }


       protected void  prepToInstallAPIResponseHandler(String[] args2, String[] values, int reqId) {

       // Only logs; the step ends on the prepare and VLAN traps or on the timer poll.
       SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp()
        + "|" + apiReport.getApiString()
        + "| AsyncResponceGet |ReqID="
        + (reqId-1) + "|");

        String msg = "prepToInstallAPIResponseHandler, method started for device IP"
            + " address = " + apiParams.getDeviceIp() + " for req id = "
            + reqId;

        SwdlLogger.info(FILE, msg);


    }


   /*
    *  Called by the SNMPListener method when asynchrounous
    *  set fails for this class.
    */

     protected void prepToInstallAPIErrorHandler(int failCode, int requestId) {
        String msg = "prepToInstallAPIErrorHandler for device IP address = "
            + apiParams.getDeviceIp() + " Request Id = " + requestId + " FailCode = "
            + failCode;

        SwdlLogger.error(FILE, msg);

        // The cause is read from column 13 of the fileset row made in prepToInstallAPI.
        if (pnmTimer != null) {
            SwdlLogger.debug(FILE,
                "prepToInstallAPIErrorHandler, cancelling the timer.");
            pnmTimer.stop_thread();
        }
        // Use swdl table
        setReasonCode(failCode, ".1.3.6.1.4.1.161.3.5.6.9.1.13." + swdlIndex,
            "swdl", null);

     apiReport.setTaskStatus(4);
     apiReport.setApiStatus(4);
     apiReport.setMsg(" Failed.");
     apiParams.getIpDevice().apiStateChange(apiReport);

    }



    
   	protected void prepToInstallAPITrapHandler( SnmpPDU trapPdu )
	{
		// Two phases share this handler: PREPARE_TRAP (13) states before postPrepareComplete and
		// VLAN_TRAP (11) agent states after it. In each phase the first matching state varbind is
		// handled and the method returns.
		String msg = "prepToInstallAPITrapHandler for device IP address = " + apiParams.getDeviceIp() +
			" trap type = " + trapPdu.getSpecificType() + ", " + " swdlIndex = " + swdlIndex;
		SwdlLogger.info(FILE, msg);

		if (trapPdu.getSpecificType() == 13)
		{
			clear_reqid();
			

			for (Enumeration varBinds = trapPdu.getVariableBindings().elements(); varBinds.hasMoreElements(); ) {
				SnmpVarBind varBind = (SnmpVarBind) varBinds.nextElement();
				SwdlLogger.info(FILE, "Prepare Trap, Current oid string: " + varBind.getObjectID().toString() +
						" comparing it with " + ".1.3.6.1.4.1.161.3.5.6.9.1.12");
				if (!varBind.getObjectID().toString().startsWith( ".1.3.6.1.4.1.161.3.5.6.9.1.12" ))
				{
					continue;
				}
 			switch (((SnmpInt)varBind.getVariable()).intValue())
 			{
				case 5: // PrepareComplete
					if ( pnmTimer != null )
					{
						SwdlLogger.debug(FILE, "prepToInstallAPITrapHandler, cancelling the prepareComplete trap timer.");
						pnmTimer.stop_thread();
					}
					SwdlLogger.info(FILE, "prepToInstallAPITrapHandler, prepareComplete Trap received.");
					// postPrepareComplete sends the VLAN request and starts the second timer, so
					// the step stays open until a VLAN trap or poll confirms it.
					postPrepareComplete();
					break;
				case 6://prepareInProgress
					// Progress only; the timer keeps running.
					SwdlLogger.info(FILE, "prepToInstallTrapHandler, prepareInProgress trap received.");
					break;					
				case 7: // prepareFailed
				{
					if ( pnmTimer != null )
					{
						SwdlLogger.debug(FILE, "prepToInstallAPITrapHandler, cancelling the prepareComplete trap timer.");
						pnmTimer.stop_thread();
					}
					// The failure cause comes from column 13 of the fileset table in the same
					// trap.
					String value = getCause(trapPdu.getVariableBindings().elements(), ".1.3.6.1.4.1.161.3.5.6.9.1.13");
					SwdlLogger.error( FILE, "prepToInstallTrapHandler, fail to set nmaSwdlVLanRequest for " + apiParams.getDeviceIp() );
					SwdlLogger.error( FILE, "Cause from swdl table is: " + value );
	    			GeneralApiFailure apif = new GeneralApiFailure();
					apif.setReasonErrorText(value);
					apiReport.setReasonCode(apif);
					apiReport.setTaskStatus( 4 );
					apiReport.setApiStatus( 4 );
					apiReport.setMsg(" Failed." );
					apiParams.getIpDevice().apiStateChange( apiReport );
					break;
				}
				default:
					SwdlLogger.error(FILE, "prepToInstallTrapHandler, unknown state received." );
					break;
				}
				// Only the first matching state varbind is handled.
				return;
			}
		}
		else if ( trapPdu.getSpecificType() == 11)
		{
			clear_reqid();

			for (Enumeration varBinds = trapPdu.getVariableBindings().elements(); varBinds.hasMoreElements(); ) {
				SnmpVarBind varBind = (SnmpVarBind) varBinds.nextElement();
				SwdlLogger.info(FILE, "Vlan Trap, current oid string: " + varBind.getObjectID().toString() +
						" comparing it with " + ".1.3.6.1.4.1.161.3.5.6.7.1.4");

				if (!varBind.getObjectID().toString().startsWith( ".1.3.6.1.4.1.161.3.5.6.7.1.4" ))
				{
					continue;
				}

			switch (((SnmpInt)varBind.getVariable()).intValue())
			{
				case 3: // vLanCompleted: get the vlan value from other varbinds and take action
				{
					// The state alone does not finish the step; the actual VLAN varbind must be
					// present and equal to the requested one.
					SwdlLogger.info(FILE, "prepToInstallAPITrapHandler, vLanCompleted Trap received.");
					boolean vlanFound = false;
					for (Enumeration vbinds = trapPdu.getVariableBindings().elements(); vbinds.hasMoreElements(); ) {
						SnmpVarBind vBind = (SnmpVarBind) vbinds.nextElement();
						SwdlLogger.info(FILE, "Vlan Trap, checking vlan, current oid string: " + vBind.getObjectID().toString() +
								" comparing it with " + ".1.3.6.1.4.1.161.3.5.6.4.0");

						if (!vBind.getObjectID().toString().startsWith( ".1.3.6.1.4.1.161.3.5.6.4.0" ))
						{
							continue;
						}

						// The timer is stopped only once the actual VLAN varbind is found, and
						// that first varbind decides success or failure; a trap without it leaves
						// the timer running.
						if ( pnmTimer != null )
						{
							SwdlLogger.debug(FILE, "prepToInstallAPITrapHandler, cancelling the timer.");
							pnmTimer.stop_thread();
						}
						SwdlLogger.info( FILE,"Vlan value found in trap. Agent sends " +
							((SnmpInt)vBind.getVariable()).intValue() + " Manager expects " +
							apiParams.getNewVlan() );
						vlanFound = true;
						if (((SnmpInt)vBind.getVariable()).intValue() !=
							apiParams.getNewVlan())
						{
							SwdlLogger.error( FILE, "prepToInstallAPITrapHandler, " +
								"Agent on vlan " + ((SnmpInt)vBind.getVariable()).intValue() +
								" should have gone to " + apiParams.getNewVlan() +
								" for IP " + apiParams.getDeviceIp() );
							apiReport.setApiStatus( 4 );
							apiReport.setTaskStatus( 4 );
							apiReport.setMsg( " Failed." );
						}
						else
						{
							SwdlLogger.info( FILE, "prepToInstallAPITrapHandler, vlans match new vlan is " + apiParams.getNewVlan() );
							apiReport.setApiStatus( 2 );
							apiReport.setMsg( " Successful." );
						}
						apiParams.getIpDevice().apiStateChange( apiReport );
						break;
					}
					if ( ! vlanFound )
					{
						SwdlLogger.warn( FILE, "prepToInstallAPITrapHandler, nmaSwdlVlanActual not in vLan Trap for IP " + apiParams.getDeviceIp() + " Discard this trap!!" );
					}
					break;
				}
				case 4: // vLanItFailed
				{
					// The failure cause comes from column 5 of the agent table in the same trap.
					if ( pnmTimer != null )
					{
						SwdlLogger.debug(FILE, "prepToInstallAPITrapHandler, cancelling the timer.");
						pnmTimer.stop_thread();
					}
					String value = getCause(trapPdu.getVariableBindings().elements(), ".1.3.6.1.4.1.161.3.5.6.7.1.5");
					SwdlLogger.error( FILE, "prepToInstallTrapHandler, vlanIt failed for " + apiParams.getDeviceIp() );
					SwdlLogger.error( FILE, "Cause from swdl table is: " + value );
					GeneralApiFailure apif = new GeneralApiFailure();
					apif.setReasonErrorText(value);
					apiReport.setReasonCode(apif);
					apiReport.setTaskStatus( 4 );
					apiReport.setApiStatus( 4 );
					apiReport.setMsg( " Failed." );
					apiParams.getIpDevice().apiStateChange( apiReport );
					break;
				}
				default:
					SwdlLogger.error( FILE, "prepToInstallTrapHandler, unknown trap received." );
					break;
			}
			// Only the first matching vlan state varbind is handled.
			return;
		}
		}
		else
		{
			SwdlLogger.error(FILE, "prepToInstallTrapHandler, unexpected trap received, trap type = " + trapPdu.getSpecificType());
		}
	}
	

	/**
	 * Sets the VLAN request on the device. Unless only the VLAN is changed,
	 * it then issues the vlanIt agent command and starts a timer that waits
	 * for the vlanIt trap.
	 */
	public void vlanItAPI()
	{

		// Runs on its own thread because the full path sleeps 5 seconds between the VLAN request
		// and the agent command; the caller returns at once, and reqId and pnmTimer are written
		// from that thread.
		Thread vlanItThread = new Thread( ( ) -> {
				String[] setOids;
				// Change-VLAN-only writes a different VLAN OID than the full task; both take the
				// new VLAN from apiParams.
				if (changeVlanOnly) {
					setOids = new String [] {
							".1.3.6.1.4.1.161.3.5.10.2.0"
						};
				} else {
					setOids = new String [] {
							".1.3.6.1.4.1.161.3.5.6.3.0"
						};
				}
				String [] setValues = new String [] {
						String.valueOf ( apiParams.getNewVlan() )
					};
				byte [] setTypes = new byte [] {
						2
					};
	
				Integer[] vals = null;
				String msg = "vlanItAPI, method started on device IP address = " + apiParams.getDeviceIp();
				SwdlLogger.info(FILE, msg + " nmaSwdlVlanRequest : " + apiParams.getNewVlan() );
	
	
				apiReport.setApiString("VLAN It API for " );
	
				// A failed send fails the task in both variants; the change-only variant is
				// otherwise finished by vlanItAPIResponseHandler.
				if ((reqId = PnmSnmp.snmpAsyncSet( apiParams.getDeviceIp(),
					setOids, setTypes, setValues, this)) == -1)
				{
					SwdlLogger.error( FILE, "vlanItAPI, set request for nmaSwdlVLanRequest failed for " + apiParams.getDeviceIp() + " Request Id = " + reqId );
					apiReport.setTaskStatus( 4 );
					apiReport.setApiStatus( 4 );
					apiReport.setMsg(" Failed." );
					apiParams.getIpDevice().apiStateChange( apiReport );
				}
				else 
				{
					// ChangeVlan-only = yes, then skip next part.
					if (!changeVlanOnly) {
						SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncSet |ReqID="
							+ (reqId - 1) + "|");
						SwdlLogger.info(FILE, "vlanItAPI, Snmp set VlanRequest Request Id = " + reqId);
						try {
							SwdlLogger.debug(FILE, "vlanItApi: Sleep 5sek");
							// The pause separates the VLAN request from agent command 3 on this
							// agent row; an interrupt only ends the pause early.
							Thread.sleep(5000);
						} catch (InterruptedException ex) {
							// Interrupted Exception, do nothing
						}
						setOids = new String[]{
							".1.3.6.1.4.1.161.3.5.6.7.1.3." + agentIndex
						};
	
						setValues = new String[]{
							"3"
						};
						setTypes = new byte[]{
							2
						};
						// This second send overwrites reqId, so only its answer passes the id
						// check in requestComplete.
						if ((reqId = PnmSnmp.snmpAsyncSet(apiParams.getDeviceIp(),
							setOids, setTypes, setValues, this)) == -1) {
							SwdlLogger.error(FILE, "vlanItAPI, set request for nmaSwdlAgentCmd and nmaSwdlVLanRequest failed for " +
							apiParams.getDeviceIp() + " Request Id = " + reqId);
						apiReport.setTaskStatus(4);
						apiReport.setApiStatus(4);
						apiReport.setMsg(" Failed.");
						apiParams.getIpDevice().apiStateChange(apiReport);
						} else {
							SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() +
							"| AsyncSet |ReqID=" + (reqId - 1) + "|");
							SwdlLogger.info(FILE, "vlanItAPI, Snmp SwdlAgentCmd Request Id = " + reqId);
	
	
						String[] sVals = null;
						byte[] num = new byte[] {
								2,
								2,
								2,
							};
						byte[] types;
	
						// The poll expects agent state 5 and the new VLAN, plus the version index
						// at apiParams' row when one is set, -1 meaning none; vlanItAPITrapHandler
						// treats state 5 as versioned.
						if (apiParams.getVerIndex() == -1)
	
						{
							setOids = new String[] {
								".1.3.6.1.4.1.161.3.5.6.7.1.4." + agentIndex,
									".1.3.6.1.4.1.161.3.5.6.4.0",
								};
			
							vals = new Integer[] { 
								5,
								apiParams.getNewVlan(),
							};
							types = new byte[2];
						}
						else
						{
							setOids = new String[] {
								".1.3.6.1.4.1.161.3.5.6.7.1.4." + agentIndex,
									".1.3.6.1.4.1.161.3.5.6.4.0",
									".1.3.6.1.4.1.161.3.5.1.5.1.1." + apiParams.getVerIndex()
								};
							vals = new Integer[] {
								5,
								apiParams.getNewVlan(),
								apiParams.getVerIndex(),
							};
							types = new byte[3];
						}
						int numOfIntervals = calculateNumberOfIntervals( ApplParams.instance().getVlanItApiDelay() );
						SwdlTimerMsg pnmTimerMsg = new SwdlTimerMsg( 12, setOids, vals, sVals, types);
						SwdlTimerMsg pnmTimerGetMsg = new SwdlTimerMsg( 12, setOids, vals, sVals, types, true);
	
						// The tick count comes from the vlanIt delay, and both messages receive
						// the timer through updateTimerInfo before it starts.
						pnmTimer = new PnmTimer( ApplParams.instance().getVlanItApiDelay(), numOfIntervals, this, pnmTimerGetMsg,pnmTimerMsg, "vlanItAPI");
						pnmTimerMsg.updateTimerInfo(pnmTimer);
						pnmTimerGetMsg.updateTimerInfo(pnmTimer);
						pnmTimer.start();
	
						SwdlLogger.debug(FILE, "vlanItAPI, timer set for restartComplete.");
					}
				}
				}
		} );
		vlanItThread.setName( "vlanItAPI-" + vlanItThread.getName() );
		vlanItThread.start();
	}

	protected void vlanItAPIResponseHandler( String[] names, String[] values, int requestId )
	{
		// Only the change-VLAN-only task finishes on the set answer, at 100 percent with task
		// status 2; the full task waits for traps or the timer poll.
		String msg = "vlanItAPIResponseHandler, for device IP address = " + apiParams.getDeviceIp() + " Request Id = " + requestId;
		SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + 
				apiReport.getApiString() + 
				"| AsyncResponseSet |ReqID: " + (requestId - 1) + "|");
		SwdlLogger.info( FILE, msg );

		// GeoRedundantSiteController GUI shall reflect that reset will be initiated.
		Device device = apiParams.getIpDevice();
		if (device.isGeoRedundantSiteController()) {
			device.getDeviceTask().updateStatePercent(
				new OperationStatus(OperationStatus.State.INPROGRESS_SUCCESS, 0),
					"GeoRedundant Site Controller will just reset",
					(float)0, ILogService.LogLevel.NORMAL);
		}	
			
		if (changeVlanOnly) {
			SwdlLogger.info(FILE, "vlanItAPIResponseHandler, set request for nmaVLanRequest finished successfully");
			apiReport.setPercentage(100f);
			apiReport.setApiStatus(2);
			apiReport.setTaskStatus(2);
			apiReport.setMsg(" Executed.");
			apiParams.getIpDevice().apiStateChange(apiReport);
		}
	}

    protected void vlanItAPIErrorHandler( int pdudata, int errId )
	{
		// The cause comes from column 5 of this agent row, or is reported as an SNMP timeout for
		// code 100.
		String msg = "vlanItAPIErrorHandler for device IP address = " + apiParams.getDeviceIp() + " Fail Code = " + pdudata;
		SwdlLogger.error( FILE, msg );
		
		// GeoRedundantSiteController GUI shall reflect the failure.
		Device device = apiParams.getIpDevice();
		if (device.isGeoRedundantSiteController()) {
			device.getDeviceTask().updateStatePercent(
				new OperationStatus(OperationStatus.State.COMPLETED_FAILURE, 100),
					"GeoRedundant Site Controller will just reset",
					(float)100, ILogService.LogLevel.ERROR);		
		}

		// The timer is stopped so no poll reports a second outcome for this step.
		if ( pnmTimer != null )
		{
			SwdlLogger.debug( FILE, "vlanItAPIErrorHandler, cancelling the timer.");
			pnmTimer.stop_thread();
		}
		/* Update the apireport with reason code */
		setReasonCode(pdudata, ".1.3.6.1.4.1.161.3.5.6.7.1.5." + agentIndex, "swdl", null);

		apiReport.setTaskStatus( 4 );
		apiReport.setApiStatus( 4 );
		apiReport.setMsg( " Failed." );
		apiParams.getIpDevice().apiStateChange( apiReport );
	}
	

	/**
	 * Returns the first varbind whose OID starts with the prefix, or null; it consumes the
	 * enumeration it gets, so callers pass a fresh elements() each time.
	 */
	protected SnmpVarBind getVarBind(Enumeration varBinds, String oid)  {
		SnmpVarBind vbRet = null;
		for (Enumeration eVb = varBinds; eVb.hasMoreElements(); ) {
			SnmpVarBind vb = (SnmpVarBind)eVb.nextElement();
			SwdlLogger.debug(FILE, "Searching varbinds with oid string:" + vb.getObjectID().toString() +
					" comparing it with " + oid );
				if (vb.getObjectID().toString().startsWith( oid ))
				{
					SwdlLogger.debug(FILE, "varbind found with oid string");
					vbRet = vb;
					break;
				}
		}
		return vbRet;
	}




	protected void vlanItAPITrapHandler(SnmpPDU o) {
		// Handles the traps of the full VLAN task: VERSION_TRAP (12) confirms the version,
		// VLAN_TRAP (11) reports the VLAN move, and 13, 14 and 15 matter only when they carry a
		// failed state or restart complete.
		String tMsg = "vlanItAPITrapHandler for device IP address = " + this.apiParams.getDeviceIp()
				+ " trap type = " + o.getSpecificType();
		SwdlLogger.info(FILE, tMsg);

		SnmpVarBind v = null;
		boolean agentIndexMatches = false;
		switch (o.getSpecificType()) {
		case 12:
			clear_reqid();

			// The first pass only checks that the trap names this agent row; without a match the
			// state varbind in the second pass is ignored.
			for (Enumeration varBinds = o.getVariableBindings().elements(); varBinds
					.hasMoreElements() && !agentIndexMatches;) {
				// extract the varbinds that have the same value in their name as
				// agentIndex
				SnmpVarBind varb = ((SnmpVarBind) varBinds.nextElement());
				SwdlLogger.info(FILE, "vlanItAPITrapHandler, current oid string: " + varb.getObjectID().toString()
						+ " comparing it with " + ".1.3.6.1.4.1.161.3.5.6.7.1.1");
				if (varb.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.7.1.1")) {
					SwdlLogger.info(FILE, "Agent index looking for is " + agentIndex + " Agent index on trap is "
							+ ((SnmpInt) varb.getVariable()).intValue());
					if (this.agentIndex == ((SnmpInt) varb.getVariable()).intValue()) {
						agentIndexMatches = true;
						SwdlLogger.info(FILE, "Agent index on trap matches, index = " + this.agentIndex);
					}
				}
			}

			for (Enumeration varBinds = o.getVariableBindings().elements(); varBinds.hasMoreElements();) {
				// extract the varbinds that have the same value in their name as
				// agentState
				SnmpVarBind varb = ((SnmpVarBind) varBinds.nextElement());
				SwdlLogger.info(FILE, "vlanItAPITrapHandler, current oid string: " + varb.getObjectID().toString()
						+ " comparing it with " + ".1.3.6.1.4.1.161.3.5.6.7.1.4" + " Found agentIndex is "
						+ agentIndexMatches);
				if (varb.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.7.1.4") && agentIndexMatches) {
					// State 5 ends the step. With no version index in apiParams the report goes
					// out with its statuses unchanged; otherwise the first version varbind must
					// pass isVerIndexOK, and its absence fails the task.
					if (((SnmpInt) varb.getVariable()).intValue() == 5) {
						// When processing this trap here, checking
						// agent state is not enough.

						// log timestamp and IP
						SwdlLogger.debug(FILE, "KPI: |" + this.apiParams.getDeviceIp() + "|"
								+ this.apiReport.getApiString() + "| ResponseTrap VERSION_TRAP with AGENT_STATE_VERSIONED"
								+ "|Type=" + o.getReqid() + "|");

						if (this.pnmTimer != null) {
							SwdlLogger.debug(FILE, "vlanItAPITrapHandler, cancelling the timer.");
							this.pnmTimer.stop_thread();
						}

						SwdlLogger.info(FILE, "vlanItAPITrapHandler, versioned trap received.");
						boolean verFound = false;
						// check the nmaVerState for the new verIndex
						if (this.apiParams.getVerIndex() == -1) {
							SwdlLogger.warn(FILE, "VerIndex not initialized, skipped checking");
						} else {
							for (Enumeration varb2 = o.getVariableBindings().elements(); varb2
									.hasMoreElements();) {
								varb = ((SnmpVarBind) varb2.nextElement());
								SwdlLogger.info(FILE,
										"Version Trap, checking version, current oid string: "
												+ varb.getObjectID().toString() + " comparing it with "
												+ ".1.3.6.1.4.1.161.3.5.1.5.1.1");
								if (varb.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.1")) {
									int nmaVerSt = ((SnmpInt) varb.getVariable()).intValue();
									int verIndex = this.apiParams.getVerIndex();
									SwdlLogger.info(FILE,
											"Version Trap, showing " + nmaVerSt + " expecting " + verIndex);
									verFound = true;
									if (isVerIndexOK(nmaVerSt)) {
										SwdlLogger.info(FILE, "vlanItAPITrapHandler, versions match new version is "
												+ verIndex);
										this.apiReport.setApiStatus(2);
										this.apiReport.setMsg(" Successful.");
									} else {
										SwdlLogger.error(FILE, "vlanItAPITrapHandler, Agent running version "
												+ nmaVerSt + " should be running " + verIndex + " for IP "
												+ this.apiParams.getDeviceIp());
										this.apiReport.setApiStatus(4);
										this.apiReport.setTaskStatus(4);
										this.apiReport.setMsg(" Failed.");
									}
									break;
								}
							}
							if (!verFound) {
								SwdlLogger.error(FILE, "vlanItAPITrapHandler, verIndex not in version trap for "
										+ this.apiParams.getDeviceIp());
								this.apiReport.setApiStatus(4);
								this.apiReport.setTaskStatus(4);
								this.apiReport.setMsg(" Failed.");
							}
						}
						this.apiParams.getIpDevice().apiStateChange(this.apiReport);
					} else {
						SwdlLogger.error(FILE, "vlanItAPITrapHandler, unknown trap received.");
					}
					break;
				}
			}
			break;
		case 11:
			// The agent state defaults to 1 when the trap has no state varbind, which matches
			// neither branch below.
			int nmaSwdlAgentState = 1;
			clear_reqid();
			v = getVarBind(o.getVariableBindings().elements(), ".1.3.6.1.4.1.161.3.5.6.7.1.4");
			if (v != null) {
				nmaSwdlAgentState = ((SnmpInt) v.getVariable()).intValue();
			}
			// State 3 with the requested VLAN only logs and leaves the timer waiting for the
			// versioned trap; a different VLAN stops the timer and fails the task.
			if (nmaSwdlAgentState == 3) {
				boolean nmaSwdlVlanActualVarFound = false;
				for (Enumeration varb2 = o.getVariableBindings().elements(); varb2.hasMoreElements();) {
					SnmpVarBind varb = ((SnmpVarBind) varb2.nextElement());
					SwdlLogger.info(FILE,
							"Optional Vlan Trap, checking vlan, current oid string: " + varb.getObjectID().toString()
									+ " comparing it with " + ".1.3.6.1.4.1.161.3.5.6.4.0");
					if (varb.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.4.0")) {
						nmaSwdlVlanActualVarFound = true;
						SwdlLogger.info(FILE,
								"Vlan value found in trap. Agent sends " + ((SnmpInt) varb.getVariable()).intValue()
										+ " Manager expects " + this.apiParams.getNewVlan());
						if (((SnmpInt) varb.getVariable()).intValue() != this.apiParams.getNewVlan()) {
							if (this.pnmTimer != null) {
								SwdlLogger.debug(FILE, "vlanItAPITrapHandler, cancelling the timer.");
								this.pnmTimer.stop_thread();
							}
							SwdlLogger.error(FILE,
									"vlanItAPITrapHandler, Agent on vlan " + ((SnmpInt) varb.getVariable()).intValue()
											+ " should have gone to " + this.apiParams.getNewVlan() + " for IP "
											+ this.apiParams.getDeviceIp());
							this.apiReport.setApiStatus(4);
							this.apiReport.setTaskStatus(4);
							this.apiReport.setMsg(" Failed.");
							this.apiParams.getIpDevice().apiStateChange(this.apiReport);
						} else {
							SwdlLogger.info(FILE,
									"vlanItAPITrapHandler, vlans match new vlan is " + this.apiParams.getNewVlan());
						}
						break;
					}
				}

				if (nmaSwdlVlanActualVarFound == false) {
					SwdlLogger.warn(FILE,
							"vlanItAPITrapHandler, nmaSwdlVlanActual not in vLan Trap for IP "
									+ this.apiParams.getDeviceIp() + " Discard this trap!!");
				}
			}
			// State 4 fails the task with the cause from column 5 of the agent table in the trap.
			if (nmaSwdlAgentState == 4) {
				if (this.pnmTimer != null) {
					SwdlLogger.debug(FILE, "vlanItAPITrapHandler, cancelling the timer.");
					this.pnmTimer.stop_thread();
				}
				// failed to go on to the vlan for this agent
				String tStr = "vlanItAPITrapHandler, vlan failed trap received";
				// get the reason for the failure
				String cause = getCause(o.getVariableBindings().elements(), ".1.3.6.1.4.1.161.3.5.6.7.1.5");
				SwdlLogger.error(FILE, tStr);

				SwdlLogger.error(FILE, "Cause from trap is: " + cause);
				GeneralApiFailure genapifail = new GeneralApiFailure();
				genapifail.setReasonErrorText(cause);
				this.apiReport.setReasonCode(genapifail);
				this.apiReport.setTaskStatus(4);
				this.apiReport.setApiStatus(4);
				this.apiReport.setMsg(" Failed.");
				this.apiParams.getIpDevice().apiStateChange(this.apiReport);
			}
			break;
		// incomplete and optional restart traps share the agent state check below
		case 13:
		case 14:
		case 15:
			// States 7, 10 and 13 are the prepare, install and restart incomplete values named in
			// the log texts below; 12 is restart complete and only logs.
			nmaSwdlAgentState = 1;
			clear_reqid();
			v = getVarBind(o.getVariableBindings().elements(), ".1.3.6.1.4.1.161.3.5.6.9.1.12");
			if (v != null) {
				nmaSwdlAgentState = ((SnmpInt) v.getVariable()).intValue();
			}
			if (nmaSwdlAgentState == 7 || nmaSwdlAgentState == 10 || nmaSwdlAgentState == 13) {
				// failed to update the S/W for this agent
				if (this.pnmTimer != null) {
					SwdlLogger.debug(FILE, "vlanItAPITrapHandler, cancelling the timer.");
					this.pnmTimer.stop_thread();
				}
				String tStr = "";
				if (nmaSwdlAgentState == 7) {
					tStr = "vlanItAPITrapHandler, prepare incomplete trap received";
				} else if (nmaSwdlAgentState == 10) {
					tStr = "vlanItAPITrapHandler, install incomplete trap received";
				} else if (nmaSwdlAgentState == 13) {
					tStr = "vlanItAPITrapHandler, restart incomplete trap received";
				}
				// get the reason for the failure
				String cause = getCause(o.getVariableBindings().elements(), ".1.3.6.1.4.1.161.3.5.6.9.1.13");
				SwdlLogger.error(FILE, tStr);

				SwdlLogger.error(FILE, "Cause from trap is: " + cause);
				GeneralApiFailure genapifail = new GeneralApiFailure();
				genapifail.setReasonErrorText(cause);
				this.apiReport.setReasonCode(genapifail);
				this.apiReport.setTaskStatus(4);
				this.apiReport.setApiStatus(4);
				this.apiReport.setMsg(" Failed.");
				this.apiParams.getIpDevice().apiStateChange(this.apiReport);
			} else if (nmaSwdlAgentState == 12) {
				SwdlLogger.info(FILE, "vlanItAPITrapHandler, Optional restart complete trap received");
				if (this.apiParams.getVerIndex() != -1) {
					SwdlLogger.info(FILE, "vlanItAPITrapHandler, VerIndex is initialized. VerIndex="
							+ this.apiParams.getVerIndex() + " Do nothing.");
				} else {
					SwdlLogger.info(FILE,
							"vlanItAPITrapHandler, Optional restart trap. VerIndex may not be initialized. This device don't have its S/W being upgraded personally. No need to check trap content, VerIndex="
									+ this.apiParams.getVerIndex());
				}
			}
			break;
		default:
			SwdlLogger.error(FILE,
					"vlanItAPITrapHandler, unexpected trap received, trap type = " + o.getSpecificType());
		} // end switch(o.getSpecificType()) {...
	}

	public void installAPI() {
		// issuing async set of nmaSwdlEntryIndexNext and
		// nmaSwdlEntryIndexCur prior to setting fileset command to install
		int noOfObjs = 2;
		// Next index (verIndex) and fallback index (verCurIndex from initVerIndex) go into the
		// current fileset row; the install command follows in installAPIResponseHandler once this
		// set is answered.
		String oids[] = new String[noOfObjs];
		String values[] = new String[noOfObjs];
		byte objTypes[] = new byte[noOfObjs];
		int num = 0;
		oids[num] = ".1.3.6.1.4.1.161.3.5.6.9.1.16." + this.swdlIndex;
		values[num] = String.valueOf(this.verIndex);
		objTypes[num++] = 2;
		oids[num] = ".1.3.6.1.4.1.161.3.5.6.9.1.17." + this.swdlIndex;
		values[num] = String.valueOf(this.verCurIndex);
		objTypes[num++] = 2;
		String tMsg = "installAPI, method started on device IP address = " + this.apiParams.getDeviceIp()
				+ " Swdl Index: " + this.swdlIndex + " SwdlNextIndex: " + this.verIndex + " SwdlFallbackIndex: "
				+ this.verCurIndex;
		SwdlLogger.info(FILE, tMsg);
		this.apiReport.setApiString("Install API for ");
		if ((this.reqId = PnmSnmp.snmpAsyncSet(this.apiParams.getDeviceIp(), oids, objTypes, values, this)) == -1) {
			SwdlLogger.error(FILE,
					"installAPI, set request for "
							+ "nmaSwdlNextIndex and nmaSwdlFallbackIndex failed for " + this.apiParams.getDeviceIp()
							+ " Request Id = " + this.reqId);
			// A send failure fails the task, so getNextAPIMethod jumps to finish.
			this.apiReport.setTaskStatus(4);
			this.apiReport.setApiStatus(4);
			this.apiReport.setMsg(" Failed.");
			this.apiParams.getIpDevice().apiStateChange(this.apiReport);
		} else {
			// log timestamp and IP
			SwdlLogger.debug(FILE, "KPI: |" + this.apiParams.getDeviceIp() + "|" + this.apiReport.getApiString()
					+ "| AsyncSet |ReqID: " + (this.reqId - 1) + "|");

			SwdlLogger.info(FILE, "installAPI, Succesfully sent Snmp set. Request Id = " + this.reqId);
		}
	}

	protected void installAPIResponseHandler(String oids[], String values[], int reqId) {
		// log timestamp and IP
		SwdlLogger.debug(FILE, "KPI: |" + this.apiParams.getDeviceIp() + "|" + this.apiReport.getApiString()
				+ "| AsyncResponseSet |ReqID: " + (reqId - 1) + "|");

		String tMsg = "installAPIResponseHandler, for device IP address = " + this.apiParams.getDeviceIp()
				+ " Requst Id = " + reqId;
		SwdlLogger.info(FILE, tMsg);
		// Command 5 is written synchronously; only on success is the timer started that polls the
		// state column and expects 9.
		int noOfObjs = 1;
		String[] oids2 = new String[noOfObjs];
		String[] values2 = new String[noOfObjs];
		byte[] objTypes2 = new byte[noOfObjs];
		int num = 0;
		int returnedValue = 0;
		int delay = 0;
		oids2[num] = ".1.3.6.1.4.1.161.3.5.6.9.1.3." + this.swdlIndex;
		values2[num] = "5";
		objTypes2[num++] = 2;

		// log timestamp and IP
		SwdlLogger.debug(FILE, "KPI: |" + this.apiParams.getDeviceIp() + "|" + this.apiReport.getApiString()
				+ "| SynchSet |OID: " + oids2[0] + "|");

		if ((returnedValue = PnmSnmp.snmpSet(this.apiParams.getDeviceIp(), oids2, objTypes2, values2)) == 0) {
			noOfObjs = 1;
			oids2 = new String[noOfObjs];
			values2 = null;
			objTypes2 = new byte[noOfObjs];
			num = 0;
			oids2[num] = ".1.3.6.1.4.1.161.3.5.6.9.1.12." + this.swdlIndex;
			objTypes2[num++] = 2;
			// The delay depends on device type: a VPM, SXC or TMG device replaces the default
			// install delay, and the tick count follows from the chosen delay.
			delay = ApplParams.instance().getInstallApiDelay();
			DeviceTypeConstantInformation deviceTypeConstantInformation = DeviceType
					.getInstanceByOid(this.apiParams.getDeviceTypeOid()).getDeviceTypeConstantInformation();
			if (DeviceTypeConstantInformation.VPM.equals(deviceTypeConstantInformation)) {
				delay = ApplParams.instance().getInstallVpmApiDelay();
			}
			if (DeviceTypeConstantInformation.SXC.equals(deviceTypeConstantInformation)) {
				delay = ApplParams.instance().getInstallSxcApiDelay();
			}
			if (DeviceTypeConstantInformation.TMG.equals(deviceTypeConstantInformation)) {
				delay = ApplParams.instance().getInstallTmgApiDelay();
			}
			int timeOuts = calculateNumberOfIntervals(delay);
			// expected agent state: install complete
			Integer[] errOnTimerOut = { 9 };
			SwdlTimerMsg tMsg2 = new SwdlTimerMsg(11, oids2, errOnTimerOut, values2, objTypes2);
			SwdlTimerMsg sMsg = new SwdlTimerMsg(11, oids2, errOnTimerOut, values2, objTypes2, true);

			this.pnmTimer = new PnmTimer(delay, timeOuts, this, sMsg, tMsg2, "installAPI");
			tMsg2.updateTimerInfo(this.pnmTimer);
			sMsg.updateTimerInfo(this.pnmTimer);
			this.pnmTimer.start();

			SwdlLogger.debug(FILE, "installAPIResponseHandler, timer set for installComplete trap.");
		} else {
			SwdlLogger.error(FILE,
					"installAPIResponseHandler, fail to set " + "nmaSwdlFilesetCmd for " + this.apiParams.getDeviceIp()
							+ " SNMP failCode = " + returnedValue);
			// A failed command set reads the cause from column 13 of the fileset row and fails the
			// task.
			setReasonCode(returnedValue, ".1.3.6.1.4.1.161.3.5.6.9.1.13." + this.swdlIndex, "swdl",
					"SNMP Set operation failed.");
			this.apiReport.setTaskStatus(4);
			this.apiReport.setApiStatus(4);
			this.apiReport.setMsg(" Failed.");
			this.apiParams.getIpDevice().apiStateChange(this.apiReport);
		}
	}

	protected void installAPIErrorHandler(int failCode, int failType) {
		// The cause comes from the fileset row, or is an SNMP timeout for code 100.
		String tMsg = "installAPIErrorHandler for device IP address = " + this.apiParams.getDeviceIp() + " Fail Code = "
				+ failCode;
		SwdlLogger.error(FILE, tMsg);
		if (this.pnmTimer != null) {
			SwdlLogger.debug(FILE, "installAPITrapHandler, cancelling the timer.");
			this.pnmTimer.stop_thread();
		}
		setReasonCode(failCode, ".1.3.6.1.4.1.161.3.5.6.9.1.13." + this.swdlIndex, "swdl", null);
		this.apiReport.setTaskStatus(4);
		this.apiReport.setApiStatus(4);
		this.apiReport.setMsg(" Failed.");
		this.apiParams.getIpDevice().apiStateChange(this.apiReport);
	}

	protected void installAPITrapHandler(SnmpPDU o) {
		String tMsg = "installAPITrapHandler for device IP address = " + this.apiParams.getDeviceIp()
				+ " trap type = " + o.getSpecificType();
		SwdlLogger.info(FILE, tMsg);
		// Only INSTALL_TRAP (14) counts; the first state varbind decides, with 8 only logged, 9
		// success and 10 failure with the swdl cause.
		switch (o.getSpecificType()) {
		case 14:

			clear_reqid();

			for (Enumeration varBinds = o.getVariableBindings().elements(); varBinds.hasMoreElements();) {
				SnmpVarBind varb = ((SnmpVarBind) varBinds.nextElement());
				SwdlLogger.debug(FILE, "installAPITrapHandler, current oid string: " + varb.getObjectID().toString()
						+ " comparing it with " + ".1.3.6.1.4.1.161.3.5.6.9.1.12");
				if (varb.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.12")) {

					switch (((SnmpInt) varb.getVariable()).intValue()) {
					case 8:
						SwdlLogger.info(FILE, "installAPITrapHandler, installInProgress trap received.");
						break;
					case 9:

						// log timestamp and IP
						SwdlLogger.debug(FILE, "KPI: |" + this.apiParams.getDeviceIp() + "|"
								+ this.apiReport.getApiString() + "|"
								+ " ResponseTrap INSTALL_TRAP with SWDL_STATE_INSTALL_COMPLETE. " + "|Type="
								+ o.getReqid() + "|");

						if (this.pnmTimer != null) {
							SwdlLogger.debug(FILE, "installAPITrapHandler, cancelling the timer.");
							this.pnmTimer.stop_thread();
						}
						SwdlLogger.info(FILE, "installAPITrapHandler, installComplete trap received.");
						this.apiReport.setApiStatus(2);
						this.apiReport.setMsg(" Successful.");
						this.apiParams.getIpDevice().apiStateChange(this.apiReport);
						break;

					case 10:

						if (this.pnmTimer != null) {
							SwdlLogger.debug(FILE, "installAPITrapHandler, cancelling the timer.");
							this.pnmTimer.stop_thread();
						}
						String cause = getCause(o.getVariableBindings().elements(), ".1.3.6.1.4.1.161.3.5.6.9.1.13");
						SwdlLogger.error(FILE,
								"installTrapHandler, installIncomplete trap received for " + this.apiParams.getDeviceIp());

						SwdlLogger.error(FILE, "Cause from swdl table is: " + cause);
						GeneralApiFailure genapifail = new GeneralApiFailure();
						genapifail.setReasonErrorText(cause);
						this.apiReport.setReasonCode(genapifail);
						this.apiReport.setTaskStatus(4);
						this.apiReport.setApiStatus(4);
						this.apiReport.setMsg(" Failed.");
						this.apiParams.getIpDevice().apiStateChange(this.apiReport);
						break;

					default:
						SwdlLogger.error(FILE, "installTrapHandler, unknown trap received.");
					} // end switch
					break;
				}

			} // end for (
			break;
		default:
			SwdlLogger.error(FILE,
					"installAPITrapHandler, unexpected trap received, trap type = " + o.getSpecificType());
		}
	}



    /**
     * <p>
     * 	invokes goAPI.
     * </p>
     * <p>
     * 	calls the nmaSwdlFilesetCmd set request and a timer is set for restartComplete trap.
     * </p>
     */
    public void goAPI(){

        // Command 6 goes to the fileset row made in prepToInstallAPI, so go depends on that step's
        // swdlIndex.
        String[] OIDs = {".1.3.6.1.4.1.161.3.5.6.9.1.3." + swdlIndex};
        String[] values = {"6"};
        byte[] types = {2};


        SwdlLogger.info(FILE, "goAPI, method started" + " on device IP address = " + apiParams.getDeviceIp() + " using Swdl Index: " + swdlIndex);

        apiReport.setApiString("Go API for ");

        //asynchronous SNMP set
        if((reqId = PnmSnmp.snmpAsyncSet(apiParams.getDeviceIp(), OIDs, types, values, this))==-1){
            // A send failure fails the task, so getNextAPIMethod jumps to finish.
            SwdlLogger.error(FILE, "goAPI, set request for nmaSwdlFilesetCmd failed for " + apiParams.getDeviceIp() + " Request Id = " + reqId);
            apiReport.setTaskStatus(4);//operation failed completely

            apiReport.setApiStatus(4);
            apiReport.setMsg(" Failed.");
            apiParams.getIpDevice().apiStateChange(apiReport);

        }
        else{
            // start - to calculate kpi
            SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncSet |ReqID=" + (reqId-1) + "|");
            // end - to calculate kpi

            SwdlLogger.info(FILE, "goAPI, Snmp file set cmd Request Id = " + reqId);

            //-- timer for getting restartComplete trap
            String[] pollOIDs = {".1.3.6.1.4.1.161.3.5.6.9.1.12." + swdlIndex,
                    ".1.3.6.1.4.1.161.3.5.1.5.1.1." + apiParams.getVerIndex(),
                    ".1.3.6.1.4.1.161.3.5.6.4.0"};

            // restartComplete, expected version index and new vlan
            Integer[] startValues = {12, Integer.valueOf(apiParams.getVerIndex()), apiParams.getNewVlan()};

            String[] endOIDs = null;
            byte[] valueTypes = {2, 2, 2};
            // The poll needs all three values to match: restart complete (12), the expected
            // version index at apiParams' row and the new VLAN. During go polls timeElapsed may
            // also re-register and, for site conversions, rewrite the version OID through
            // findVerIndex.
            int numIntervals = calculateNumberOfIntervals(ApplParams.instance().getGoApiDelay());

            SwdlTimerMsg pollMsg = new SwdlTimerMsg(9, pollOIDs, startValues, endOIDs, valueTypes);
            SwdlTimerMsg pollerMsg = new SwdlTimerMsg(9, pollOIDs, startValues, endOIDs, valueTypes, true);
            pnmTimer = new PnmTimer(ApplParams.instance().getGoApiDelay(), numIntervals, this, pollerMsg, pollMsg, "goAPI");
            pollMsg.updateTimerInfo(pnmTimer);
            pollerMsg.updateTimerInfo(pnmTimer);
            pnmTimer.start();
            SwdlLogger.info(FILE, "goAPI, timer set for restartComplete trap. pollOid: " + pollOIDs + " startValue: " + startValues);
        }

    }

    /**
     * <p>
     * 	logs the response to the goAPI set request
     * </p>
     */
    protected void goAPIResponseHandler(String oids[],String values[] ,int requestId){

        // Only logs; the step ends on the restart trap or on the timer poll.
        SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncResponseSet |ReqID=" + (requestId-1) + "|");
        String tempStr = "goAPIResponseHandler, for device IP address = " + apiParams.getDeviceIp() + " Requst Id = " + requestId;
        SwdlLogger.info(FILE, tempStr);
    }

    /**
     * <p>
     * 	handles errors  that are caught through goAPI responses
     * </p>
     * <p>
     * 	stops timer, sets the reason code and reports to user with failure
     * </p>
     */
    protected void goAPIErrorHandler(int fCode,  int requestId){

        // The cause is read from column 13 of the fileset row, or reported as an SNMP timeout for
        // code 100.
        String tempStr = "goAPIErrorHandler for device IP address = " + apiParams.getDeviceIp() + " Fail Code = " + fCode;
        SwdlLogger.error(FILE, tempStr);

        if(pnmTimer!=null){
            SwdlLogger.debug(FILE, "goAPIErrorHandler, cancelling the timer.");

            pnmTimer.stop_thread();
        }

        setReasonCode(fCode, ".1.3.6.1.4.1.161.3.5.6.9.1.13." + swdlIndex, "swdl", null);
        apiReport.setTaskStatus(4);//operation failed completely
        apiReport.setApiStatus(4);// Go API set request is failed
        apiReport.setMsg(" Failed.");

        apiParams.getIpDevice().apiStateChange(apiReport);
    }

    /**
     * <p>
     * 	handles the operation status, vlan status and versioned traps for the goAPI operation
     * </p>
     * <p>
     * 	on restartComplete or restartIncomplete the timer is cancelled and the result is reported.
     * </p>
     */
    protected void goAPITrapHandler(SnmpPDU pdu){
        String tempStr;
        String reasonCode = null;
        // Handles RESTART_TRAP (15), VLAN_TRAP (11) and VERSION_TRAP (12). Only 15 with restart
        // complete reports success; the VLAN and version traps can only fail the task, and a match
        // there just logs.
        tempStr = "goAPITrapHandler for device IP address = " + apiParams.getDeviceIp() + " trap type = " + pdu.getSpecificType();
        SwdlLogger.info(FILE, tempStr);

        // process operation status trap
        if(pdu.getSpecificType()==15){
            clear_reqid();
            Enumeration e = pdu.getVariableBindings().elements();

            while(e.hasMoreElements()) {
                SnmpVarBind varBind = (SnmpVarBind)e.nextElement();
                SwdlLogger.debug(FILE, "goAPITrapHandler, current oid string: " + varBind.getObjectID().toString() + " comparing it with " + ".1.3.6.1.4.1.161.3.5.6.9.1.12");

                if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.12")) {

                    switch(((SnmpInt)varBind.getVariable()).intValue()) {
                        // Progress only; the timer keeps running.
                        case 11: // restartInProgress
                            SwdlLogger.info(FILE, "goAPITrapHandler, restartInProgress trap received.");
                            break;
                        case 12: // restartComplete
                            if(pnmTimer!=null){
                                SwdlLogger.debug(FILE, "goAPITrapHandler, cancelling the timer.");
                                pnmTimer.stop_thread();
                            }
                            SwdlLogger.info(FILE, "goAPITrapHandler, restartComplete trap received.");

                            // When finish is not to be performed, the heartbeat timer is parked in
                            // the static list and trap registration for the device is dropped. Both
                            // happen before success is reported, so no later trap for this device
                            // reaches this object.
                            if (!apiParams.getPerformFinish()) {
                                unfinishedHBTimers.add(heartBeatTimer);

                                SwdlLogger.info(FILE, "goAPITrapHandler, Setting up unfinished HeartBeat Timer." +
                                            " unfinished heartbeats are " + unfinishedHBTimers +
                                            " heartbeat timer is " + heartBeatTimer.toString());

                                try {
                                    SwdlLogger.info(FILE, "goAPITrapHandler, de-registering for traps.");
                                    PnmSnmp.deregisterForTraps(this, InetAddress.getByName(apiParams.getDeviceIp()));
                                }
                                catch (UnknownHostException e2) {
                                    SwdlLogger.error(FILE, "goAPITrapHandler, exception on deregisterForTraps caught," +
                                            " exception = " + e2.getMessage());
                                }

                            }

                            apiReport.setApiStatus(2);// operation successful
                            apiReport.setMsg(" Successful.");

                            apiParams.getIpDevice().apiStateChange(apiReport);
                            break;
                        case 13: // restartIncomplete
                            if(pnmTimer!=null){
                                SwdlLogger.debug(FILE, "goAPITrapHandler, cancelling the timer.");

                                pnmTimer.stop_thread();

                            }

                            // The failure cause comes from column 13 of the fileset table in the
                            // same trap.
                            reasonCode = getCause(pdu.getVariableBindings().elements(), ".1.3.6.1.4.1.161.3.5.6.9.1.13");

                            SwdlLogger.error(FILE, "goAPITrapHandler, restart incomplete trap received" +
                                    " for " + apiParams.getDeviceIp() );

                            SwdlLogger.error(FILE, "Cause from swdl table is: " + reasonCode);

                            GeneralApiFailure apiFailure = new GeneralApiFailure();
                            apiFailure.setReasonErrorText(reasonCode);
                            apiReport.setReasonCode(apiFailure);

                            apiReport.setTaskStatus(4);//operation failed completely
                            apiReport.setApiStatus(4);
                            apiReport.setMsg(" Failed.");

                            apiParams.getIpDevice().apiStateChange(apiReport);
                            break;
                        default:
                            SwdlLogger.error(FILE, "goAPITrapHandler, unknown trap received.");
                            break;
                    }//end of switch
                    break; //Break of the previous while
                } // End of If . .
            }//end of while
        }
        // process vlan status trap
        else if(pdu.getSpecificType()==11){

            clear_reqid();
            Enumeration e = pdu.getVariableBindings().elements();

            while(e.hasMoreElements()) {
                SnmpVarBind varBind = (SnmpVarBind)e.nextElement();
                SwdlLogger.debug(FILE, "goAPITrapHandler, current oid string: " + varBind.getObjectID().toString() + " comparing it with " + ".1.3.6.1.4.1.161.3.5.6.7.1.4");
                if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.7.1.4")) {
                    switch(((SnmpInt)varBind.getVariable()).intValue()) {
                        case 3: // vlan complete
                            SwdlLogger.info(FILE, "goAPITrapHandler, vLanCompleted trap received.");
                            SnmpVarBind varBind2;
                            boolean found = false;
                            Enumeration e2 = pdu.getVariableBindings().elements();
                            while(e2.hasMoreElements()) {
                                varBind2 = (SnmpVarBind)e2.nextElement();
                                SwdlLogger.debug(FILE, "Optional Vlan Trap, checking vlan, current oid string: " + varBind2.getObjectID().toString() + " comparing it with " + ".1.3.6.1.4.1.161.3.5.6.4.0");
                                if (varBind2.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.4.0")) {
                                    found = true;
                                    if (((SnmpInt)varBind2.getVariable()).intValue() != apiParams.getNewVlan()) {
                                        if(pnmTimer!=null){
                                            SwdlLogger.debug(FILE, "goAPITrapHandler, cancelling the timer.");
                                            pnmTimer.stop_thread();
                                        }
                                        SwdlLogger.error(FILE, "goAPITrapHandler, Agent on vlan " + ((SnmpInt)varBind2.getVariable()).intValue()
                                                + " should have gone to " + apiParams.getNewVlan() + " for IP " + apiParams.getDeviceIp());

                                        apiReport.setApiStatus(4);
                                        apiReport.setTaskStatus(4);//operation failed completely
                                        apiReport.setMsg(" Failed.");

                                        apiParams.getIpDevice().apiStateChange(apiReport);
                                    }
                                    else {
                                        SwdlLogger.info(FILE, "goAPITrapHandler, vlans match new vlan is " + apiParams.getNewVlan());
                                    }
                                    break;
                                }
                            }//--while(e2.hasMoreElements()){
                            if (!found) {
                                SwdlLogger.warn(FILE, "goAPITrapHandler, No nmaSwdlVLanActual on vlan trap" +
                                        " for " + apiParams.getDeviceIp() + " Discard this trap!!");
                            }
                            break;
                        case 4: // vlan incomplete

                            // This branch reports failure without stopping the timer or setting a
                            // reason code.
                            reasonCode = getCause(pdu.getVariableBindings().elements(), ".1.3.6.1.4.1.161.3.5.6.7.1.5");

                            SwdlLogger.error(FILE, "goAPITrapHandler, vlan incomplete trap received" + " for " + apiParams.getDeviceIp());
                            SwdlLogger.error(FILE, "Cause from swdl table is: " + reasonCode);

                            apiReport.setApiStatus(4);
                            apiReport.setTaskStatus(4);//operation failed completely
                            apiReport.setMsg(" Failed.");
                            apiParams.getIpDevice().apiStateChange(apiReport);
                            break;
                        default:
                            SwdlLogger.error(FILE, "goAPITrapHandler, unknown trap received.");
                            break;
                    } // --end of switch
                    break; //Break the previous while loop
                }
            }//--end of while
        }//--end of if vlanstatus
        // process versioned trap
        else if(pdu.getSpecificType()==12){

            SwdlLogger.info(FILE, "goAPITrapHandler, versioned trap received.");

            clear_reqid();
            boolean found = false;
            Enumeration e = pdu.getVariableBindings().elements();
            while(e.hasMoreElements()) {
                SnmpVarBind varBind = (SnmpVarBind)e.nextElement();
                SwdlLogger.debug(FILE, "Version Trap, checking version, current oid string: " + varBind.getObjectID().toString() + " comparing it with " + ".1.3.6.1.4.1.161.3.5.1.5.1.1");
                if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.1")) {
                    SwdlLogger.debug(FILE, "Version Trap, showing " + ((SnmpInt)varBind.getVariable()).intValue() + " expecting "  + apiParams.getVerIndex());
                    found = true;
                    int expected = apiParams.getVerIndex();
                    int act = ((SnmpInt)varBind.getVariable()).intValue();
                    // isVerIndexOK also accepts a converted index during site conversions, not
                    // only an exact match with apiParams.
                    if (isVerIndexOK(act)) {
                        SwdlLogger.info(FILE, "goAPITrapHandler, versions match" + " new version index is " + apiParams.getVerIndex());
                    }
                    else {
                        // --not correct software version
                        SwdlLogger.info(FILE, "goAPITrapHandler, Agent running version " + act
                                + " should be running " + expected + " for IP " + apiParams.getDeviceIp());
                        apiReport.setApiStatus(4);
                        apiReport.setTaskStatus(4);//operation failed completely
                        apiReport.setMsg(" Failed.");
                        apiParams.getIpDevice().apiStateChange(apiReport);
                    } //--else{
                    break;
                }//--if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.1")) {
            }//--while(e.hasMoreElements()){

            // A versioned trap without a version index fails the task.
            if (!found) {
                SwdlLogger.error(FILE, "goAPITrapHandler, version index not found" + " on version trap for " + apiParams.getDeviceIp());
                apiReport.setApiStatus(4);
                apiReport.setTaskStatus(4);//operation failed completely
                apiReport.setMsg(" Failed.");
                apiParams.getIpDevice().apiStateChange(apiReport);
            }//--if(!found){
        }
        else{
            SwdlLogger.error(FILE, "goAPITrapHandler, unexpected trap received," + " trap type = " + pdu.getSpecificType());
        }
    }

    /**
     * <p>
     * 	invokes finishAPI.
     * </p>
     * <p>
     * 	calls the nmaSwdlAgentCmd set request with value cleanUp. and sets timer for finishComplete trap.
     * </p>
     */
    public void finishAPI(){

        // start - new thread for finishAPI()
        Thread finishAPI = new Thread(() -> {

            // Runs on its own thread because finishAPISetNmaSwdlAgentCmd can sleep 5 seconds
            // before its retry; the caller returns at once.
            String tempStr;

            tempStr = "finishAPI, method started on device IP address = " + apiParams.getDeviceIp() + " at " + new Date(System.currentTimeMillis());
            SwdlLogger.info(FILE, tempStr);

            apiReport.setApiString("Finish API for ");

            int  status = finishAPISetNmaSwdlAgentCmd();

            // Only a failure of both tries reaches this branch and fails the task.
            if (status == -1) {
                SwdlLogger.error(FILE, "finishAPI, failed to send a set nmaSwdlAgentCmd"  +" request for " + apiParams.getDeviceIp() + " Request Id = " + reqId);
                apiReport.setTaskStatus(4);//operation failed
                apiReport.setApiStatus(4);//Finish API set request is failed
                apiReport.setMsg(" Failed.");
                apiParams.getIpDevice().apiStateChange(apiReport);
            }
            else{
                SwdlLogger.info(FILE, "finishAPI, Snmp agent cmd finished. Request Id = " + reqId);

                //-- setup a timer to check for finish complete trap
                String[] pollOIDs = {".1.3.6.1.4.1.161.3.5.6.7.1.4." + agentIndex};
                // The timer polls this agent row's state and expects 6; for code 7, timeElapsed
                // asks checkAgentState before treating a different value as a mismatch.
                Integer[] startValues = {6};
                String[] endOIDs = null;
                byte[] types = {2};

                SwdlTimerMsg pollMsg;

                pollMsg = new SwdlTimerMsg(7, pollOIDs, startValues, endOIDs, types);
                //Finish API delay for all devices
                pnmTimer = new PnmTimer(ApplParams.instance().getFinishApiDelay(),this,pollMsg,"finishAPI");
                pollMsg.updateTimerInfo(pnmTimer);
                pnmTimer.start();
                SwdlLogger.debug(FILE, "finishAPI, timer set for finishComplete trap.");
            }

        });

        // name the thread
        finishAPI.setName("finishAPI-" + finishAPI.getName());

        finishAPI.start();
    }

    /**
     * <p>
     * 	sets the value to clean up for nmaSwdlAgentCmd
     * </p>
     * @return 0 if the set request was sent, -1 if both tries failed
     */
    private int finishAPISetNmaSwdlAgentCmd(){
        // Command 2 goes to this agent row; after a first send failure it waits 5 seconds,
        // rediscovers the engine ID and tries once more. reqId holds the id of whichever send ran
        // last.
        SwdlLogger.info(FILE, "finishAPISetNmaSwdlAgentCmd for " + apiParams.getDeviceIp() +
                ". Request Id = " + reqId);
        int status = 0;
        //clean up device-tell device to finish api
        String OIDs[] = {".1.3.6.1.4.1.161.3.5.6.7.1.3." + agentIndex};
        String[] values = {"2"};
        byte[] types = {2};
        if((reqId = PnmSnmp.snmpAsyncSet(apiParams.getDeviceIp(),OIDs,types,values,this))==-1){
            SwdlLogger.warn(FILE, "finishAPISetNmaSwdlAgentCmd, first try to set nmaSwdlAgentCmd failed." +
                        " Trying again after 5 sec");

            // try again
            try {
                Thread.sleep(5000);
            }
            catch (InterruptedException e1) {
                SwdlLogger.error(FILE, "InterruptedException while waiting in finishAPISetNmaSwdlAgentCmd()" +
                            e1.getMessage());
            }

            // rediscover the engine ID before retrying
            PnmSnmp.discoverSnmpEngineID(apiParams.getIpDevice().getIpAddressNoDNS());

            if((reqId = PnmSnmp.snmpAsyncSet(apiParams.getDeviceIp(),OIDs,types,values,this))==-1){
                SwdlLogger.error(FILE, "finishAPISetNmaSwdlAgentCmd, second try to set nmaSwdlAgentCmd failed.");
                status = -1;
            }
            else {
                // start - to calculate kpi
                SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncSet |ReqID=" + (reqId-1) + "|");
                // end - to calculate kpi
                SwdlLogger.info(FILE, "finishAPISetNmaSwdlAgentCmd, second try to set nmaSwdlAgentCmd succeeded.");
            }

        }
        else {
            // start - to calculate kpi
            SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncSet |ReqID=" + (reqId-1) + "|");
            // end - to calculate kpi
        }

        return status;
    }

    /**
     * <p>
     * 	looks up the state of the given device type in the agent table and compares it with the expected value
     * </p>
     * @return 0 if the state was found and matches the expected value, otherwise non-zero
     */
    private int checkAgentState(String devType, String[] oids, Object[] values, Object[] expectedValues) {
        int i;
        // Only OIDs on the agent state column are handled; others leave status 1. values doubles
        // as output: it first receives the entry count, then the state of the first row whose type
        // equals devType, and that element is compared with expectedValues[0]. If no row matches,
        // the count is what gets compared.
        int status = 1;

        SwdlLogger.info(FILE, "checkAgentState, start for: " + devType);
        //deviceType must be specified
        if (oids[0] != null && values[0] != null && expectedValues[0] != null) {
            if (oids[0].startsWith(".1.3.6.1.4.1.161.3.5.6.7.1.4")) {
                //get the number of rows in the table
                String[] oids2 = {".1.3.6.1.4.1.161.3.5.6.6.0"};
                SwdlLogger.debug(FILE, "checkAgentState, get number of entries in AgentTable");
                status = PnmSnmp.snmpGet(apiParams.getDeviceIp(), oids2, values);

                if (status != 0) {
                    SwdlLogger.warn(FILE, "checkAgentState, Snmp get of number of entries failed. Fail Code = " + status);
                }
                else {
                    int numRows = ((Integer)values[0]).intValue();
                    SwdlLogger.debug(FILE, "checkAgentState, swdlAgentNumOfEntries: " + numRows);

                    //get each device type in the table
                    String[] gOids = {".1.3.6.1.4.1.161.3.5.6.7.1.1", ".1.3.6.1.4.1.161.3.5.6.7.1.2", ".1.3.6.1.4.1.161.3.5.6.7.1.3", ".1.3.6.1.4.1.161.3.5.6.7.1.4"};
                    String[] nextOids = new String[gOids.length];
                    Object[] nextValues = new Object[gOids.length];

                    //get the state of the device type during finish cmd
                    status = 1;
                    // Each GetNext moves the four column OIDs one row on; a failed GetNext leaves
                    // them, so the next pass repeats the same request.
                    for(i=1;(i<=numRows) && (status == 1);i++){
                        if(0 == PnmSnmp.snmpGetNext(apiParams.getDeviceIp(), gOids, nextOids, nextValues)){
                            String type = Swdl.oct2Dis(nextValues[1].toString());
                            SwdlLogger.debug(FILE, "checkAgentState, device type: " + type + ", looking for: " + devType + ", state: " + nextValues[3]);
                            if(type.equals(devType))
                            {
                                SwdlLogger.info(FILE, "checkAgentState, found device type: " + type + ", state: " + nextValues[3]);
                                //found the device type -> check its state
                                values[0] = nextValues[3];
                                status = 0;
                            }
                            //copy nextOids to the oids to continue the loop
                            System.arraycopy(nextOids,0,gOids,0,gOids.length);
                        }
                    }//end of for(i=1;i<=numRows;i++){

                    SwdlLogger.info(FILE, "checkAgentState, checking the value. expected value: " + expectedValues[0] + " fetched value: " + values[0]);

                    // equals compares the boxed values, so an Integer 6 matches only another
                    // Integer 6.
                    if (!values[0].equals(expectedValues[0])) {
                        status = 1;
                    }
                }
            }//--if(oids[0].startsWith(".1.3.6.1.4.1.161.3.5.6.7.1.4")) {
        }//--if(oids[0] != null && values[0] != null){

        return status;
    }

    /**
     * <p>
     * 	response handler for finishAPI. as of now it does nothing but logs info.
     * </p>
     */
    protected void finishAPIResponseHandler(String oids[],String values[] ,int requestId){
        SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncResponseSet |ReqID=" + (requestId-1) + "|");
        String tempStr = "finishAPIResponseHandler for device IP address = " + apiParams.getDeviceIp() + " Requst Id = " + requestId;
        SwdlLogger.info(FILE, tempStr);
    }


	/*
	 * API Specified Processors
	 */
	/**
	 * This method is used by apiResponseDistributor to handle error during
	 * finish API execution.
	 */
	protected void finishAPIErrorHandler (int failCode, int reqid) {
		// The cause comes from column 5 of this agent row, or is reported as an SNMP timeout for
		// code 100.
		SwdlLogger.error(FILE, "finishAPIErrorHandler for device IP address = " + apiParams.getDeviceIp() + " Fail Code = " + failCode ) ;

		if (null != pnmTimer) {
			SwdlLogger.debug(FILE, "finishAPIErrorHandler, cancelling the timer.");
			pnmTimer.stop_thread();
		}

		// get reason code. mib-id, type: String, len: 255,
	    setReasonCode(failCode, ".1.3.6.1.4.1.161.3.5.6.7.1.5."+agentIndex, "agent", null);
	    
	    apiReport.setTaskStatus(4);
		apiReport.setApiStatus(4);
		apiReport.setMsg( " Failed." ) ;
	    apiParams.getIpDevice().apiStateChange( apiReport ) ;
		
	} // finishAPIErrorHandler

	/**
	 * This method is used by apiResponseDistributor to handle trap during
	 * finish API execution.
	 */
	protected void finishAPITrapHandler (SnmpPDU pdu) {
		SwdlLogger.info(FILE, "finishAPITrapHandler for device IP address = " + apiParams.getDeviceIp()  + " trap type = " + pdu.getSpecificType() ) ;

		if (pdu.getSpecificType() == FINISH_COMPLETE_TRAP) {
			SwdlLogger.debug(FILE, "KPI: |"+apiParams.getDeviceIp()+"|"+apiReport.getApiString()+"| ResponseTrap FINISH_COMPLETE_TRAP |Type="+pdu.getReqid()+"|");
			SwdlLogger.info(FILE, "finishAPITrapHandler, finish complete trap received." ) ;
			clear_reqid();
			if (null != pnmTimer) {
				SwdlLogger.debug(FILE, "finishAPITrapHandler, cancelling the timer.");
				pnmTimer.stop_thread();
			}
			// Status 0 becomes 2; a failed (4) or cancelled (5) task keeps its status, and
			// getNextAPIMethod then routes it to deregister.
			if (apiReport.getTaskStatus() == 0) 
				apiReport.setTaskStatus(2) ;
			apiReport.setApiStatus(2);
			apiReport.setMsg(" Successful.");
			apiParams.getIpDevice().apiStateChange(apiReport);
		} else {
			// It should not be any other trap. Log this fact.
			SwdlLogger.error(FILE, "finishAPITrapHandler, unexpected trap received, trap type = " + pdu.getSpecificType() ) ;
		}
	} // finishAPITrapHandler

	/**
	 * Send the first Get request.  Get the correct device agent index.
	 */
	public void initAgentIndex () {
		// create put pdu strings, sending request to device
		String [] oids = new String[1] ;
		// Reads the agent table's entry count; initAgentIndexResponseHandler then walks that many
		// rows.
		oids[0] = ".1.3.6.1.4.1.161.3.5.6.6.0" ;

		SwdlLogger.info(FILE, "initAgentIndex, method started on device IP address = " + apiParams.getDeviceIp()) ;

		/* initialize API log */
		apiReport.setApiString("Initialize Agent Index for ") ;


		// The get answer comes back through requestComplete with this reqId.
		reqId = PnmSnmp.snmpAsyncGet(apiParams.getDeviceIp(), oids, (byte) -96, this) ;

		// log the accomplishment ;
		if (reqId == -1) {
			SwdlLogger.error(FILE, "initAgentIndex, failed to send get nmaSwdlAgentNumOfEntries" +  
					" request for " + apiParams.getDeviceIp() + " Request Id = " + reqId) ;
			apiReport.setTaskStatus(4);
		    apiReport.setApiStatus(4);
			apiReport.setMsg(" Failed." );
		    apiParams.getIpDevice().apiStateChange( apiReport) ;
		} else {
			SwdlLogger.debug(FILE, "KPI: |"+apiParams.getDeviceIp()+"|"+apiReport.getApiString()+"| AsyncGet |ReqID="+(reqId-1)+"|");
			SwdlLogger.info(FILE, "initAgentIndex, Request Id = " + reqId );
		}
	}

	/**
	 * This method is used by apiResponseDistributor to handle error during
	 * initAgentIndex API execution.
	 */
	protected void initAgentIndexErrorHandler (int failCode, int reqId) {
		// A lookup failure ends the task: getNextAPIMethod has no clean-up step for code 0.
		SwdlLogger.error(FILE, "initAgentIndexErrorHandler for device IP address = " + apiParams.getDeviceIp() + " Fail Code = " + failCode ) ;
	    apiReport.setTaskStatus(4);
		apiReport.setApiStatus(4);
		apiReport.setMsg( " Failed." ) ;
	    apiParams.getIpDevice().apiStateChange( apiReport) ;
	} // initAgentIndexErrorHandler

	protected int findingSwdlAgentType(String deviceType) 
	{
		// Agent Index table will have two entries for each device type in this case:
		// One entry is Local Agent, and the other entry is for Proxied Agent.
		// 
		String  dev = apiParams.getIpDevice().getDeviceType().getDeviceTypeString() ;
		// Decides which of the two agent rows of a device type to use, by the 1 or 2 in the agent
		// type column. Site subsystems decide by operation type, 2 selecting 2; elsewhere a device
		// type equal to the device's own type string selects 1 and any other selects 2.
		if (SubSystemType.SS_SWDLSITE == apiParams.getIpDevice().getSubSystem().getSsType())
		{
			// Proxy AGENT type is 2 and local agent type is 1.
			// 
			return (2 == getSwApplicationInfo().getOpType())?
				2: 1;
		}
		else return dev.equalsIgnoreCase(deviceType)? 1: 2;
	}

	// Sometimes the Ver Index is not exactly match what information the 
	// version table has. Especially when user select Convert operation in 
	// offline mode.
	protected boolean isVerIndexOK(int userSelectedIndex) 
	{
		// An exact match with apiParams' index passes. Otherwise, only for site conversions with
		// operation type 4, the agent value divided by 1000 must have no bits outside the
		// conversion mask: 5000 gives 5 (binary 101), accepted with mask 7 but rejected with mask
		// 4, since 5 & 4 = 4.
		int verIndex_DB = apiParams.getVerIndex();
		boolean ret = verIndex_DB == userSelectedIndex;
		SwdlLogger.info(FILE, " isVerIndexOK: origIndex=" + verIndex_DB + " newIndex=" + userSelectedIndex);


		if (!ret && SubSystemType.SS_SWDLSITE == apiParams.getIpDevice().getSubSystem().getSsType() && 
			4 == getSwApplicationInfo().getOpType())
		{
			
			DeviceType userSwAppType = getSwApplicationInfo().getSWAppType();
			int newIndex = userSelectedIndex/1000;
			DeviceType targetDeviceType = DeviceType.getInstanceByOid(apiParams.getDeviceTypeOid());
			SwdlLogger.info(FILE, " isVerIndexOK: User selected CONVERT operation in Offline mode " +
					"Convert from " + userSwAppType.getDeviceTypeString() + 
					" to " + targetDeviceType.getDeviceTypeString());
			
			
			int convertIndexMask = UpgradeConvertModel.getConvertIndexMask(
					userSwAppType, targetDeviceType);
			
			ret = (newIndex&convertIndexMask) == newIndex;
		}
		SwdlLogger.info(FILE, " isVerIndexOK: return " + ret);

		return ret ;
	}
	/**
	 * This method is used by apiResponseDistributor to handle response during
	 * initAgentIndex API execution.
	 */
	protected void initAgentIndexResponseHandler (String [] attrName, String [] result, int reqid) {

		// Devices that support proxy and local agents are asked for a seventh column, the agent
		// type, which must then match findingSwdlAgentType.
		final boolean supportProxyLocalAgent =
			IPDevice.supportProxyLocalAgent(apiParams.getDeviceIp());

		SwdlLogger.debug(FILE, "KPI: |"+apiParams.getDeviceIp()+"|"+apiReport.getApiString()+"| AsyncResponseGet |ReqID="+(reqId-1)+"|");
		String [] oids = null;
		if (!supportProxyLocalAgent)
		{
			oids= new String [] {".1.3.6.1.4.1.161.3.5.6.7.1.1",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.2",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.3",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.4",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.5",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.6"};

		}
		else
		{
			oids= new String [] {".1.3.6.1.4.1.161.3.5.6.7.1.1",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.2",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.3",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.4",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.5",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.6",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.7"};

		}
			
		
		int oids_length = oids.length;
		String [] returningOids = new String [oids_length] ;
		Object [] returningValue = new Object [oids_length] ;
		
		// A null or non-numeric count throws NumberFormatException and leaves 0, so no row is read
		// and the step fails below.
		int numberOfResults = 0 ;
		try {
			numberOfResults = Integer.valueOf(result[0]).intValue() ;
		} catch (NumberFormatException ex) {
			SwdlLogger.error(FILE, "numberOfResults:" + ex.getMessage());
		} finally {
			SwdlLogger.info(FILE, "Number of SwdlAgentTable is equal " + numberOfResults);
		}
		
		String  deviceType = apiParams.getDeviceType() ;
		String deviceIp = apiParams.getDeviceIp() ;
		boolean agentTypeMatch = false ;
		SwdlLogger.info(FILE, "initAgentIndexResponseHandler, "
				+ "continuing the preparation for device IP address = " + deviceIp + " for req id = " + reqid) ;

		// Walks the agent table row by row; on a match the break keeps oids at that row, and
		// agentIndex takes the row index from the first column. A failed GetNext leaves oids
		// unchanged, so the next pass asks for the same rows again.
		for( int i = 1 ; i <= numberOfResults; i++ ) {
			int communicationSetting = PnmSnmp.snmpGetNext (deviceIp, oids, returningOids, returningValue);
			if (communicationSetting == 0) {
				String deviceTypeValue = Swdl.oct2Dis(returningValue[1].toString());
				Integer proxyRemoteAgent = 
					supportProxyLocalAgent? (Integer) returningValue[oids_length-1]:
						null;
				SwdlLogger.info(FILE, "["+i+"]: DeviceType: "+deviceTypeValue  + " Looking for: " + deviceType + 
						" Swdl Agent Type: "+ (null!=proxyRemoteAgent?proxyRemoteAgent.toString():"null"));
				
				if (deviceTypeValue.equalsIgnoreCase(deviceType)) {

					if (null == proxyRemoteAgent)
					{
						agentTypeMatch = true;
					}
					else agentTypeMatch = 
						proxyRemoteAgent .intValue() == findingSwdlAgentType(deviceTypeValue);

					
					if (agentTypeMatch)
					{
						agentIndex = (Integer) returningValue[0] ;	
						SwdlLogger.info(FILE, "Found index:" + agentIndex);
						break;
					}
				}
				System.arraycopy(returningOids, 0, oids, 0, oids_length);
			}
		}
		if (!agentTypeMatch) {
			SwdlLogger.error(FILE, "initAgentIndexResponseHandler, "
					+ "unable to find the agent index corresponding to the device type."
					+ " Device Type Looking For: " 
					+ deviceType + " and IP " + deviceIp ) ;
			apiReport.setTaskStatus(4);
			apiReport.setApiStatus(4);
			apiReport.setMsg( " Failed." ) ;
			apiParams.getIpDevice().apiStateChange( apiReport ) ;
		} else {
			// Trap registration happens only once the agent row is known; an unresolvable address
			// is logged and the step still succeeds.
			try {
				// register for receiving traps at this device
				PnmSnmp.registerForTraps(this, InetAddress.getByName(deviceIp));
			} catch (UnknownHostException ex) {
				SwdlLogger.error(FILE, "initAgenIndexResponseHandler, exception caught, exception = " + ex.getMessage() ) ;
			}
			apiReport.setApiStatus(2) ;
			apiReport.setMsg( " Successful." ) ;
			apiParams.getIpDevice().apiStateChange( apiReport) ;
		}
	} // initAgentIndexResponseHandler

	/**
	 * Send the first Get request.  Gets the correct Version Table Index.
	 */
	public void initVerIndex () {
		// create put pdu strings, sending request to device
		String [] oids = new String[6] ;
		// Reads six columns of the version row that apiParams names; the line comments say what
		// each holds.
		oids[0] = ".1.3.6.1.4.1.161.3.5.1.5.1.3."  + apiParams.getVerIndex();  //version
		oids[1] = ".1.3.6.1.4.1.161.3.5.1.5.1.4."  + apiParams.getVerIndex();  //object id
		oids[2] = ".1.3.6.1.4.1.161.3.5.1.5.1.23." + apiParams.getVerIndex();  //fileset type
		oids[3] = ".1.3.6.1.4.1.161.3.5.1.5.1.17." + apiParams.getVerIndex();  //table index
		oids[4] = ".1.3.6.1.4.1.161.3.5.1.5.1.7."  + apiParams.getVerIndex();  //nmaVerType
		oids[5] = ".1.3.6.1.4.1.161.3.5.1.5.1.13." + apiParams.getVerIndex();  //nmaVerOpStatus

		SwdlLogger.info(FILE, "initVerIndex, method started on device IP address = " + 
				apiParams.getDeviceIp() + " using verIndex of " + apiParams.getVerIndex()) ;

		/* initialize API log */
		apiReport.setApiString("Initialize Version Table Index for ") ;

		// The get answer comes back through requestComplete with this reqId.
		reqId = PnmSnmp.snmpAsyncGet(apiParams.getDeviceIp(), oids, (byte) -96, this) ;

		// log the accomplishment ;
		if (reqId == -1) {
			SwdlLogger.error(FILE, "initVerIndex, failed to send get request for " + apiParams.getDeviceIp() + " Request Id = " + reqId) ;
			apiReport.setTaskStatus(4);
		    apiReport.setApiStatus(4);
			apiReport.setMsg(" Failed." );
		    apiParams.getIpDevice().apiStateChange( apiReport) ;
		} else {
			SwdlLogger.debug(FILE, "KPI: |"+apiParams.getDeviceIp()+"|"+apiReport.getApiString()+"| AsyncGet |ReqID="+(reqId-1)+"|");
			SwdlLogger.info(FILE, "initVerIndex, Request Id = " + reqId );
		}
	}

	/**
	 * This method is used by apiResponseDistributor to handle error during
	 * initVerIndex API execution.
	 */
	protected void initVerIndexErrorHandler (int failCode, int reqId) {
		// A failed get ends the task: getNextAPIMethod has no clean-up step for code 1.
		SwdlLogger.error(FILE, "initVerIndex for device IP address = " + apiParams.getDeviceIp() + " Fail Code = " + failCode ) ;
	    apiReport.setTaskStatus(4);
		apiReport.setApiStatus(4);
		apiReport.setMsg( " Failed." ) ;
	    apiParams.getIpDevice().apiStateChange( apiReport) ;
	} // initVerIndexErrorHandler

	/**
	 * This method is used by apiResponseDistributor to handle response during
	 * initVerIndex API execution.
	 */
	protected void initVerIndexResponseHandler (String [] attrName, String [] result, int reqid) {
		boolean verIndexOK = false ;
		SwdlLogger.debug(FILE, "KPI: |"+apiParams.getDeviceIp()+"|"+apiReport.getApiString()+"| AsyncResponseGet |ReqID="+(reqid-1)+"|");
		SwdlLogger.info(FILE, "initVerIndexResponseHandler, continuing install preparation for device IP address = " 
				+ apiParams.getDeviceIp() + " comparing verIndex attributes with what ought to be installed for req id = " + reqid) ;

		//Check all attributes
		SwdlLogger.info(FILE, "Version: " + result[0] + " Looking for: " + apiParams.getVersion() + " OBJECT ID: "
		   		+ result[1] + " Looking for: " + apiParams.getDeviceTypeOid() + " FileSetType: " + result[2] + " Looking for: "
		   		+ apiParams.getFileSetType() + " nmaVerType: " + result[4] + " nmaVerOpStatus: " + result[5]) ;

		if (null == result[4]) return ; // entry was deleted
		// An entry passes when version, object id and fileset type match, its type is 6 and its
		// status is not 1; in simulator mode the version may also arrive as stringToHex of the
		// expected text.
		Integer nmaVerType = new Integer(result[4]);
		Integer nmaVerOpStatus = new Integer(result[5]);

		//Convert Hex into String to compare
		if ( (result[0].equalsIgnoreCase(apiParams.getVersion())
			|| (ApplParams.instance().getSimulatorMode()>0
				&& result[0].equalsIgnoreCase(stringToHex(apiParams.getVersion() )) ) ) &&
		   OIDStorage.compareOIDs( apiParams.getDeviceTypeOid(), result[1], 10) && 
		   result[2].equalsIgnoreCase(String.valueOf(apiParams.getFileSetType())) && 
		   nmaVerType.intValue() == 6 &&
		   nmaVerOpStatus.intValue() != 1) {
			
			// verCurIndex comes from column 17 of the same row and becomes the fallback index in
			// installAPI.
			verIndexOK = true ;
			verIndex = apiParams.getVerIndex() ;
			verCurIndex = new Integer(result[3]);
			SwdlLogger.info(FILE, "Found match for VerIndex" + apiParams.getVerIndex() ) ;
		}

		// if verIndex is incorrect, report the error
		if (!verIndexOK) {
			// Each failing condition is logged separately before the task fails.
			SwdlLogger.error(FILE, "initVerIndexResponseHandler, entry pointed to by verIndex " 
					+ apiParams.getVerIndex()  + " does not match version and fileset information") ;
			if (!result[0].equalsIgnoreCase(apiParams.getVersion()))
				SwdlLogger.error(FILE, "initVerIndexResponseHandler, Versions don't match Version: " + result[0] + 
										" Looking for: " + apiParams.getVersion()) ;
			if (!OIDStorage.compareOIDs( apiParams.getDeviceTypeOid(), result[1], 10)) {
				SwdlLogger.error(FILE, "initVerIndexResponseHandler, Device types don't match  OBJECT ID: " + result[1]
				    		+ " Looking for: " + apiParams.getDeviceTypeOid()) ;
			}
			if (!result[2].equalsIgnoreCase(String.valueOf(apiParams.getFileSetType())))
				SwdlLogger.error(FILE, "initVerIndexResponseHandler, Device types don't match  FileSetType: " + result[2]
				        		+ " Looking for: " + apiParams.getFileSetType()) ;
			if (nmaVerType.intValue() != 6)
				SwdlLogger.error(FILE, "initVerIndexResponseHandler, Entry is not a fileset  nmaVerType: " + result[4]) ;
			if (nmaVerOpStatus.intValue() == 1)
				SwdlLogger.error(FILE, "initVerIndexResponseHandler, Entry is INVALID  nmaOpStatus: " + result[5]) ;
			apiReport.setTaskStatus(4);
			apiReport.setApiStatus(4);
			apiReport.setMsg( " Failed." ) ;
			apiParams.getIpDevice().apiStateChange( apiReport ) ;

		} else {
			// As in the agent lookup, trap registration follows only a successful check, and an
			// unresolvable address is only logged.
			try {
				// register for receiving traps at this device
				PnmSnmp.registerForTraps(this, InetAddress.getByName(apiParams.getDeviceIp()));
			} catch (UnknownHostException ex) {
				SwdlLogger.error(FILE, "initVerIndexResponseHandler, exception caught, exception = " + ex.getMessage() ) ;
			}
			apiReport.setApiStatus(2) ;
			apiReport.setMsg( " Successful." ) ;
			apiParams.getIpDevice().apiStateChange( apiReport) ;
		}
	} // initVerIndexResponseHandler

	private static String stringToHex(String pbase) {
		// Each character's code in lower-case hex, separated by spaces: "v1" gives "76 31"; a
		// character below 16 gives a single digit.
		StringBuffer buffer = new StringBuffer();
		int intValue = 0;
		int length = pbase.length();
	    for(int x = 0; x < length; ++x) {
	       intValue = pbase.charAt(x);
	       buffer.append(Integer.toHexString(intValue));
	       if (x < length-1)
	    	   buffer.append(" ");
	    }
	    return buffer.toString();
	}

	/**
	 * Delegate the device response to the corresponding response handler.
	 */
	@Override
	public void requestComplete (String [] attrName, String [] result, int reqid) {
		// Entry point for answers to the async gets and sets sent by the steps.
		SwdlLogger.info(FILE, "requestComplete, get response distributor for device IP address = " 
				+ apiParams.getDeviceIp() + " RequestID = " + reqid + " attrName=" + Arrays.toString(attrName) +
				" result=" + Arrays.toString(result));

		// Once the task has run past its list there is no step to give the answer to.
		if (apiIndex >= apiCode.length) {
			SwdlLogger.error(FILE, "requestComplete, unknown API state, apiIndex is " +
					apiIndex + " apiCode.length is " + apiCode.length);
			return ;
		}

		// Outside simulator mode an answer whose id is not the last one sent is dropped; in
		// simulator mode every answer is taken.
		if (ApplParams.instance().getSimulatorMode()<=0 && reqId != reqid) {
			SwdlLogger.warn(FILE, "requestComplete, id=" + reqid + 
					". This response is not meant for current API index=" +
					apiIndex + " Doesn't match the expected id("+reqId+"). Ignore it.");
			return ;
		}

		clear_reqid() ;

		// The cases use the literal API codes that the constants at the top define.
		switch (apiCode[apiIndex]) { 

		case 0:
			this.initAgentIndexResponseHandler(attrName, result, reqid);
			break ;
		case 1:
			this.initVerIndexResponseHandler(attrName, result, reqid);
			break ;
		case 3:
			this.registerAPIResponseHandler(attrName, result, reqid) ;
			break ;
		case 8:
			this.deregisterAPIResponseHandler(attrName, result, reqid) ;
			break ;
		case 4:
			this.startDownloadAPIResponseHandler(attrName, result, reqid) ;
			break ;
		case 5:
			this.deleteVersionAPIResponseHandler(attrName, result, reqid) ;
			break ;
		case 6:
			this.transferAPIResponseHandler(attrName, result, reqid) ;
			break ;
		case 7:
			this.finishAPIResponseHandler(attrName, result, reqid) ;
			break ;
		case 9:
			this.goAPIResponseHandler(attrName, result, reqid) ;
			break ;
		case 10:
			this.prepToInstallAPIResponseHandler(attrName, result, reqid) ;
			break ;
	    case 11:
	    	this.installAPIResponseHandler(attrName, result, reqid) ;
	    	break ;
		case 12:
			this.vlanItAPIResponseHandler(attrName, result, reqid) ;
			break ;
		case 13:
			SwdlLogger.warn(FILE, "Receive requestComplete during processing");
			break;
		default:
			SwdlLogger.error(FILE, "requestComplete, unknown response handler.  "
					+ "API code: " + apiCode[apiIndex]) ;
		} // switch
	}

	public void findVerIndex(String deviceIp, String[] finishOids) {
		// Acts only once the fileset row at swdlIndex reports state 12. It then walks the version
		// table's object id and column 17 pair and takes the column 17 value of the first row
		// whose value is not Integer.MAX_VALUE and whose object id matches the device type.
		SwdlLogger.info(FILE, "findVerIndex for ip: "+deviceIp);
		
		int nextRc = 0;
		int returnVerIndex = Integer.MAX_VALUE;
		
		String [] oidsTableLookup = new String [] {
				  ".1.3.6.1.4.1.161.3.5.1.5.1.4",
				  ".1.3.6.1.4.1.161.3.5.1.5.1.17"};
		String [] returningOidsTable = new String [oidsTableLookup.length] ;
		Object [] returningValueTable = new Object [oidsTableLookup.length] ;
		
		String [] oids = null;
		String versionDBOID = ".1.3.6.1.4.1.161.3.5.6.9.1.12."+swdlIndex;
		oids= new String [] {versionDBOID};		
		Object[] restartStatus = new Object[oids.length];
		
		if((0 == (PnmSnmp.snmpGet(deviceIp, oids, restartStatus))) && 
				(12 == Integer.parseInt(restartStatus[0].toString())))
		{
			SwdlLogger.info(FILE, "findVerIndex - restart complete");
			// Stops at the first match, when the walk leaves the table, or at the first GetNext
			// that does not return 0.
			while(returnVerIndex == Integer.MAX_VALUE && nextRc==0)
			{
				// Leaving either column ends the walk, as does a GetNext that does not return 0.
				nextRc = PnmSnmp.snmpGetNext(deviceIp, oidsTableLookup, returningOidsTable, returningValueTable);
				if(nextRc == 0)
				{
					if(!returningOidsTable[0].startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.4.")
							|| !returningOidsTable[1].startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.17."))
					{
						break;
					}
					String versionOID = returningValueTable[0].toString();
					int currentVersion = Integer.parseInt(returningValueTable[1].toString());
					SwdlLogger.info(FILE, "findVerIndex - CurrentVersion: "+currentVersion+" ,versionOID: "+versionOID+" ,DeviceTypeOID: "+apiParams.getDeviceTypeOid());
				
					if(currentVersion != Integer.MAX_VALUE
							&& OIDStorage.compareOIDs( apiParams.getDeviceTypeOid(), versionOID, 10) )
					{
						//matched version
						SwdlLogger.info(FILE, "findVerIndex - new VersionIndex found: "+currentVersion);
						returnVerIndex = currentVersion;
					}
					System.arraycopy(returningOidsTable, 0, oidsTableLookup, 0, oidsTableLookup.length);
				}
			}
			SwdlLogger.info(FILE, "findVerIndex return: "+returnVerIndex);
			
			// finishOids is changed in place, so the snmpGet that follows in timeElapsed polls the
			// new row, and verIndex follows it.
			if(returnVerIndex!=Integer.MAX_VALUE)
			{
				//Override all verIndex to the new one
				for(int i=0; i<finishOids.length; i++)
				{
					if(finishOids[i].startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.1"))
					{
						finishOids[i] = ".1.3.6.1.4.1.161.3.5.1.5.1.1."+returnVerIndex;
						verIndex = returnVerIndex;
						SwdlLogger.info(FILE, "findVerIndex - oid updated: "+finishOids[i]);
					}
				}
			}
		}
	}
   /////////////////////////////////////////////////////////////////////////////
   //                               Methods
   /////////////////////////////////////////////////////////////////////////////

   /**
    * time-out handler
    * @param msg SWDLTimerMsg
    */
   @Override
   public void timeElapsed(Object msg)
   {
      // Called on every timer tick and at final expiry. A deregister timeout counts as done while
      // a step is pending; for the current step it polls the message's OIDs, compares them with
      // the expected values and reports success, failure or timeout; messages of other steps are
      // only logged.
      Field varFld = null;

      // obtain a handle on the timer for this thread
      PnmTimer timer = ((SwdlTimerMsg) msg).getTimer();

      // check which timer expired
      if (((SwdlTimerMsg) msg).getIntervalTimer())
      {
         // The interval flag of the message decides below whether a failed comparison is retried
         // and whether silence counts as a timeout.
         SwdlLogger.warn(FILE, "timeElapsed, Interval timer has expired for apiCode " + ((SwdlTimerMsg) msg).getApi());
      }
      else
      {
         SwdlLogger.warn(FILE, "timeElapsed, Full timer has expired for apiCode " + ((SwdlTimerMsg) msg).getApi() + " API for IP " + apiParams.getDeviceIp());
      }

      // print a message
      String msgLine = "timeElapsed, Time-out handler for device IP address = " + apiParams.getDeviceIp() +
                       " trap API code: " + ((SwdlTimerMsg) msg).getApi();
      SwdlLogger.info(FILE, msgLine);

      // only handle the time-out while an API is still pending

      if (apiIndex < apiCode.length)
      {
         SwdlLogger.info(FILE, "Current API: " + apiName[apiIndex] + " Current IP: " +
                         apiParams.getDeviceIp());
         // API is Deregister
         if ((((SwdlTimerMsg) msg).getApi() == 8))
         {
            // deregister for traps and consider the API done
            try
            {
               // A deregister timeout is taken as success whatever step is current: trap delivery
               // is dropped and the step is reported at 100 percent.
               PnmSnmp.deregisterForTraps(this, InetAddress.getByName(apiParams.getDeviceIp()));
            }
            catch (UnknownHostException e)
            {
               SwdlLogger.error(FILE, "timeElapsed, exception on deregisterForTraps caught, exception = " +
                                e + " for IP " + apiParams.getDeviceIp());
            }

            SwdlLogger.info(FILE,
                            "In timeElapsed, DeRegister API assumed successful for IP " +
                                   apiParams.getDeviceIp());

            apiReport.setApiStatus(2);
            apiReport.setMsg(" Executed.");

            apiReport.setPercentage(100.0F);

            apiParams.getIpDevice().apiStateChange(apiReport);
         }

         // check that timeout belongs to the current API only.
         else if (apiCode[apiIndex] == ((SwdlTimerMsg) msg).getApi())
         {
            // fetched has one slot per polled OID; value holds the expected numbers, with null
            // where the answer is to be read back into the field named in vars.
            int snmpReturn;
            Object[] value = ((SwdlTimerMsg) msg).getValue();
            String[] oid = ((SwdlTimerMsg) msg).getOid();
            Object[] fetched = new Object[((SwdlTimerMsg) msg).getOid().length];
            String[] vars = ((SwdlTimerMsg) msg).getVars();

            boolean apiSuccessful = false;
            boolean apiFailed = false;
            GeneralApiFailure reason = new GeneralApiFailure();

            // check for errors (if all values are correct, the current API was successful

            // we need to see the current state when time-out occurs

            int pollCount = 0;
            // Up to getPollingCountMax polls. Only the full timer repeats after a mismatch,
            // sleeping getPollingInterval with the report unlocked; an interval tick polls once.
            pollLoop:
            while (pollCount < ApplParams.instance().getPollingCountMax())
            {
               // check whether the agent was upgraded
               if (((((SwdlTimerMsg) msg).getApi() == 9) ||
                         (((SwdlTimerMsg) msg).getApi() == 12)))
               {
                  // For go and vlanIt the agent may be running the new software, so the
                  // registration is sent again; site conversions also look up the new version row
                  // first.
                  if (PnmSnmp.checkUpgradedVersion(apiParams.getDeviceIp()))
                     reRegistration();
                  if ((SubSystemType.SS_SWDLSITE == apiParams.getIpDevice()
                        .getSubSystem().getSsType())
                        && (4 == getSwApplicationInfo()
                              .getOpType()))
                  {
                     findVerIndex(apiParams.getDeviceIp(), oid);

                  }
               }
               //get value for all oid
               snmpReturn = PnmSnmp.snmpGet(apiParams.getDeviceIp(), oid, fetched);

               // A failed get ends polling; code 16 also posts an authorization message to the
               // operation's GUI log. A full timer then reports a timeout failure below.
               if (snmpReturn != 0)
               {
                  //error with an explanation
                  if (snmpReturn == 16)
                  {
                     // Send Auth Failure message to GUI
                     MultisiteAdapter msa = MultisiteAdapterFactory.
                          getMultiSiteAdapter(SiteStateDB.getInstance().getOperationId(apiParams.getDeviceIp()));
                     if (msa != null)
                     {
                        msa.logMessage(ILogService.LogLevel.ERROR,
                                       "Authorization Failed for " + apiParams.getDeviceIp() +
                                       "\nSee \"Resolution for Authentication Failures\" section in Online Help.");
                     }
                  }

                  SwdlLogger.error(FILE, "timeElapsed, failed to poll, oid = " + oid[0] + " for IP " +
                                   apiParams.getDeviceIp());
                  break;
               }

               int apiCodeMsg = ((SwdlTimerMsg) msg).getApi();

               SwdlLogger.info(FILE,
                               "timeElapsed(): lock(expected api code): " + apiCodeMsg + "; Current API: name: " +
                               apiName[apiIndex] + ", code[index]: " +
                               apiCode[apiIndex] + "[" + apiIndex + "]; Current: " +
                               Thread.currentThread().toString());

               // The report lock keyed by this API code keeps a trap handler and this poll from
               // reporting together; when it is refused the method returns at once, skipping the
               // final unlock.
               boolean bLock = apiReport.lock(apiCodeMsg);
               SwdlLogger.info(FILE,
                               "timeElapsed(): bLock: " + bLock +
                               ", Current: " + Thread.currentThread().toString());
               if (!bLock)
               {
                  return;
               }

               // An inactive timer means a trap already ended the step while the get ran, so this
               // poll's result is dropped.
               if (timer.getThreadActive())
               {
                  SwdlLogger.info(FILE,
                                  "timeElapsed, snmpGet sent successfully value.length is " + value.length +
                                  " for api code: " + ((SwdlTimerMsg) msg).getApi() + " for IP " +
                                  apiParams.getDeviceIp()
                                  + ", apiIndex: " + apiIndex + ", thread: " +
                                  Thread.currentThread().toString());
                  //check if received values equal to the expected values
                  apiSuccessful = true;

                  //loop for ".length" of elements of msg.getValue() or .getOid()

                  for (int i = 0; i < value.length; i++)
                  {
                     if (value[i] == null) // indicates value is not known at start
                     {
                        // access the variable
                        Class c = this.getClass();
                        // The field named in vars is searched in this class and then up the
                        // superclasses; its declared type picks the setter, so the transfer poll
                        // writes column 2 into verIndex.
                        SwdlLogger.info(FILE,
                                        "Field to find =" + vars[i] + "Class is =" +
                                        c.getName());

                        // loop through until the field is found
                        varFld = null;
                        do
                        {
                           try
                           {
                              // get the field
                              varFld = c.getDeclaredField(vars[i]);
                           }
                           catch (NoSuchFieldException e)
                           {
                              // get super class of the class so we can look up that way
                              c = c.getSuperclass();
                              SwdlLogger.error(FILE,
                                               "Field to not found try super class =" +
                                               c.getName());
                           }
                        }
                        while ((c != null) && (varFld == null));

                        // type name of the field
                        String name = varFld.getType().toString();

                        // A conversion error is logged and that value skipped; the success of the
                        // step does not depend on it.
                        try
                        {
                           if (name.compareTo("int") == 0)
                                 varFld.setInt(this, (Integer) fetched[i]);

                           else if (name.compareTo("boolean") == 0)
                                 varFld.setBoolean(this, (Boolean) fetched[i]);

                           else if (name.compareTo("byte") == 0)
                                 varFld.setByte(this, Byte.parseByte((String) fetched[i]));

                           else if (name.compareTo("char") == 0)
                                 varFld.setChar(this, fetched[i].toString().charAt(0));

                           else if (name.compareTo("double") == 0)
                                 varFld.setDouble(this, (Double) fetched[i]);

                           else if (name.compareTo("float") == 0)
                           {
                              varFld.setFloat(this, (Float) fetched[i]);
                           }

                           else if (name.compareTo("long") == 0)
                                 varFld.setLong(this, Long.parseLong((String) fetched[i]));

                           else if (name.compareTo("short") == 0)
                                 varFld.setShort(this, Short.parseShort((String) fetched[i]));

                           else if (name.compareTo("class java.lang.String") == 0)
                           {
                              varFld.set(this, fetched[i]);
                           }

                           else
                           {
                              SwdlLogger.error(FILE,
                                               "Unable to detect data type of variable: " +
                                               vars[i] + " for IP " + apiParams.getDeviceIp());
                           }
                        }
                        catch (Exception e)
                        {
                           String errString = "Unable to update variable " + vars[i] +
                                              " with information received from the agent, for IP " +
                                              apiParams.getDeviceIp();
                           SwdlLogger.error(FILE, errString);
                        }
                     }
                     else // value is known, check for case where the fetched value does not match expected value
                     {
                        SwdlLogger.info(FILE,
                                        "timeElapsed, checking the value. message oid: " + oid[i] +
                                        " expected value: " + value[i] + " fetched value: " + fetched[i] +
                                        " for api code: " + ((SwdlTimerMsg) msg).getApi() + " for IP " +
                                        apiParams.getDeviceIp());
                        //check if value errored
                        if (null == fetched[i])
                        {
                           // A null fetched value is logged and does not count as a mismatch.
                           SwdlLogger.warn(FILE, "Null return value for IP " + apiParams.getDeviceIp());
                        }
                        else if (((Integer) fetched[i]).intValue() != ((Integer) value[i]).intValue())
                        {
                           // exempt the verIndex poll if the version index is acceptable
                           if (!(OIDStorage.compareOIDs(
                                    ".1.3.6.1.4.1.161.3.5.1.5.1.1", oid[i]) &&
                                 isVerIndexOK(((Integer) fetched[i]).intValue())))
                           {
                              // Get agent state and check if it is correct;
                              // a correct agent state accepts the mismatch
                              if ((((SwdlTimerMsg) msg).getApi() != 7) ||
                                    (checkAgentState(apiParams.getDeviceType(), oid, fetched, value) != 0))
                              {
                                 // A version-index OID accepted by isVerIndexOK and a finish state
                                 // confirmed by checkAgentState are not mismatches. In
                                 // prepToInstall's VLAN stage a full-timer mismatch on one entry
                                 // defers to the entries after it, the VLAN values, and
                                 // apiSuccessful ends as their outcome.
                                 if (apiCode[apiIndex] == 10 &&
                                       fromPostPrepare &&
                                       !((SwdlTimerMsg) msg).getIntervalTimer())
                                 {
                                    SwdlLogger.warn(FILE,
                                                    "timeElapsed, prepToInstall agent state not valid, " + "checking vlan, for IP " +
                                                    apiParams.getDeviceIp());

                                    // loop through oid values and see if the values
                                    // match expected values. if so, API is successful

                                    if (value.length > (i + 1))
                                    {
                                       i = (i + 1);
                                       while (i < value.length)
                                       {
                                          // make sure value has been specified.
                                          if (value[i] != null)
                                          {
                                             // compare value; any mismatch fails the API
                                             if (((Integer) fetched[i]).intValue() !=
                                                   ((Integer) value[i]).intValue())
                                             {
                                                SwdlLogger.info(FILE,
                                                                "timeElapsed, vlan fetched value does not match with expected value. message oid: " +
                                                                oid[i] + " expected value: " +
                                                                value[i] + " fetched value: " +
                                                                fetched[i] + " for IP " +
                                                                apiParams.getDeviceIp());

                                                // break out of loop, fetched value
                                                // do not match expected values, and
                                                // set apiSuccessful to "false"
                                                apiSuccessful = false;
                                                break;
                                             }
                                             else
                                             {
                                                SwdlLogger.info(FILE,
                                                                "timeElapsed, vlan fetched value does " +
                                                                "match with expected value. message oid: " +
                                                                oid[i] + " expected value: " + value[i] +
                                                                " fetched value: " + fetched[i] +
                                                                " api is considered successful for IP " +
                                                                apiParams.getDeviceIp());

                                                apiSuccessful = true;
                                             }
                                          }
                                          i++;
                                       }
                                    }
                                    break;
                                 }

                                 SwdlLogger.info(FILE,
                                                 "timeElapsed, fetched value does not match with " +
                                                 "expected value. message oid: " + oid[i] +
                                                 " expected value: " + value[i] + " fetched value: " +
                                                 fetched[i] + " for IP " + apiParams.getDeviceIp());

                                 // Any other mismatch marks the poll unsuccessful, and the
                                 // instance suffix of the polled OID locates the cause: polling
                                 // ...9.1.12.12345 gives .12345, so the cause is read from
                                 // ...9.1.13.12345.
                                 apiSuccessful = false;

                                 // get instance index so we can get the correct cause
                                 String instIndex = oid[i].substring(oid[i].lastIndexOf("."));
                                 SwdlLogger.info(FILE, "instance index " + instIndex);

                                 // check if transfer incomplete
                                 if (apiCode[apiIndex] == 6 &&
                                       ((Integer) fetched[i]).intValue() == 4)
                                 {
                                    // get cause from swdl table and put it into failure
                                    String cause = getCause(apiParams.getDeviceIp(), ".1.3.6.1.4.1.161.3.5.6.9.1.13" +
                                                            instIndex);

                                    // Transfer incomplete (state 4) ends polling as a failure with
                                    // the cause from the fileset row.
                                    SwdlLogger.error(FILE, "Cause from swdl table is: " + cause);

                                    reason.setReasonErrorText(cause);

                                    SwdlLogger.error(FILE,
                                                     "timeElapsed, fetched value got " +
                                                     "transfer incomplete.  Interval polling stopped " +
                                                     "and TRANSFER_API failed.");

                                    apiSuccessful = false;
                                    apiFailed = true;
                                    break pollLoop;
                                 }
                                 // check if prepare incomplete or vlan failed
                                 else if ((apiCode[apiIndex] == 10) &&
                                       (((Integer) fetched[i]).intValue() == 7 || ((Integer) fetched[i]).intValue() == 4))
                                 {
                                    // get cause from swdl table and put it into failure
                                    String cause = getCause(apiParams.getDeviceIp(), ".1.3.6.1.4.1.161.3.5.6.9.1.13" +
                                                            instIndex);

                                    // During prepToInstall, state 7 or 4 ends polling as a
                                    // failure.
                                    SwdlLogger.error(FILE, "Cause from swdl table is: " + cause);

                                    reason.setReasonErrorText(cause);

                                    String errString = new String();
                                    if (((Integer) fetched[i]).intValue() == 7)
                                       errString = "prepare incomplete";
                                    else
                                       errString = "vlan failed";

                                    SwdlLogger.error(FILE,
                                                     "timeElapsed, fetched value got " +
                                                     errString +
                                                     " Interval polling stopped " +
                                                     "and PREP_TO_INSTALL_API failed.");

                                    apiSuccessful = false;
                                    apiFailed = true;
                                    break pollLoop;
                                 }

                                 // check if install incomplete
                                 else if (apiCode[apiIndex] == 11 && ((Integer) fetched[i]).intValue() == 10)
                                 {
                                    // get cause from swdl table and put it into failure
                                    String cause = getCause(apiParams.getDeviceIp(), ".1.3.6.1.4.1.161.3.5.6.9.1.13" +
                                                            instIndex);
                                    // During install, state 10 ends polling as a failure.
                                    SwdlLogger.error(FILE, "Cause from swdl table is: " + cause);

                                    reason.setReasonErrorText(cause);
                                    String errString = "install incomplete";

                                    SwdlLogger.error(FILE,
                                                     "timeElapsed, fetched value got " +
                                                     errString +
                                                     ". Interval polling stopped " +
                                                     "and INSTALL_API failed.");

                                    apiSuccessful = false;
                                    apiFailed = true;
                                    break pollLoop;
                                 }

                                 // check if restart incomplete
                                 if (apiCode[apiIndex] == 9 &&
                                       ((Integer) fetched[i]).intValue() == 13)
                                 {
                                    // get cause from swdl table and put it into failure
                                    String cause = getCause(apiParams.getDeviceIp(), ".1.3.6.1.4.1.161.3.5.6.9.1.13" +
                                                            instIndex);
                                    // During go, state 13 ends polling as a failure.
                                    SwdlLogger.error(FILE, "Cause from swdl table is: " + cause);

                                    reason.setReasonErrorText(cause);
                                    String errString = "restart incomplete";

                                    SwdlLogger.error(FILE,
                                                     "timeElapsed, fetched value got " +
                                                     errString +
                                                     ". Interval polling stopped " +
                                                     "and GO_API failed.");

                                    apiSuccessful = false;
                                    apiFailed = true;
                                    break pollLoop;
                                 }
                                 else if (apiCode[apiIndex] == 12)
                                 {
                                    // For vlanIt the polled OID is on the agent table, so the
                                    // cause comes from agent column 5 with that row's suffix;
                                    // states 4 and 7 both end polling.
                                    if (((Integer) fetched[i]).intValue() == 4)
                                    {
                                       // get cause from swdl table and put it into failure
                                       String cause = getCause(apiParams.getDeviceIp(), ".1.3.6.1.4.1.161.3.5.6.7.1.5" +
                                                               instIndex);
                                       SwdlLogger.error(FILE, "Cause from swdl table is: " + cause);

                                       reason.setReasonErrorText(cause);

                                       SwdlLogger.error(FILE,
                                                        "timeElapsed, fetched value got vlan " +
                                                        "failed. Interval polling stopped and " +
                                                        "VLAN_IT_API failed.");

                                       apiSuccessful = false;
                                       apiFailed = true;
                                       break pollLoop;
                                    }
                                    else if (((Integer) fetched[i]).intValue() == 7)
                                    {
                                       // check if vlan incomplete
                                       // get cause from swdl table and put it into failure
                                       String cause = getCause(apiParams.getDeviceIp(), ".1.3.6.1.4.1.161.3.5.6.7.1.5" +
                                                               instIndex);
                                       SwdlLogger.error(FILE, "Cause from swdl table is: " + cause);

                                       reason.setReasonErrorText(cause);

                                       SwdlLogger.error(FILE,
                                                        "timeElapsed, fetched value got vLanItIncomplete. " +
                                                        "Interval polling stopped " +
                                                        "and VLAN_IT_API failed.");

                                       apiSuccessful = false;
                                       apiFailed = true;
                                       break pollLoop;
                                    }
                                 }
                                 // Any other mismatch ends the comparison for this poll without a
                                 // final failure, leaving a retry or a timeout.
                                 break;
                              }
                           }
                        }
                     }
                  } // End of loop to check received values

                  // not successful yet: wait and poll again
                  if (apiSuccessful == false && !((SwdlTimerMsg) msg).getIntervalTimer())
                  {
                     // The lock is released during the sleep so a trap can still be handled; the
                     // next poll takes it again.
                     apiReport.unlock();
                     try
                     {
                        Thread.sleep(ApplParams.instance().getPollingInterval());
                        SwdlLogger.warn(FILE,
                                        "timeElapsed, api still not successful, " + "sleep for Polling interval time and poll again in api code: " +
                                        ((SwdlTimerMsg) msg).getApi());
                     }
                     catch (Exception e)
                     {
                        SwdlLogger.error(FILE, "timeElapsed, exception caught, exception = " + e + " for IP " + apiParams.getDeviceIp());
                     }

                     pollCount++;

                  }
                  else
                  {
                     SwdlLogger.info(FILE, "Break out pollCounting");
                     break;
                  }
               }
               else
               {
                  SwdlLogger.warn(FILE,
                                  "timeElapsed, trap received while SNMPget was executing, " +
                                  "stopping thread for IP=" + apiParams.getDeviceIp() +
                                  " for API Code= " + ((SwdlTimerMsg) msg).getApi() +
                                  ", apiIndex: " + apiIndex);
                  apiSuccessful = false;
                  break;
               }
            } // end of pollingCountMax loop

            // After polling: success, a failure found in the values, or for the full timer only a
            // timeout.
            if (apiSuccessful)
            {
               // A finish success marks the task 2 when it was still 0.
               if ((apiReport.getTaskStatus() == 0)
                     && (apiCode[apiIndex] == 7))
               {
                  apiReport.setTaskStatus(2);
               }
               // create a heartbeat timer
               if (apiCode[apiIndex] == 4)
               {

                  // get operation id
                  int opId = SiteStateDB.getInstance().getOperationId(apiParams.getDeviceIp());

                  // The heartbeat is created here as in startDownloadAPITrapHandler when the poll,
                  // not the trap, sees the session started.
                  heartBeatTimer = SwdlHeartBeatFactory.createHeartBeat(apiParams, this, opId);
                  SwdlLogger.info(FILE,
                                  "Creating HeartBeat Timer for IP " +
                                  apiParams.getDeviceIp() +
                                  " heartbeat timer is " +
                                  heartBeatTimer.toString());

               }

               // build up the unfinished heartbeat timer
               if (apiCode[apiIndex] == 9 && !apiParams.getPerformFinish())
               {
                  // The static list is shared by all instances. Every API 9 success without
                  // performFinish adds its timer.
                  unfinishedHBTimers.add(heartBeatTimer);

                  // Same parking and trap deregistration as goAPITrapHandler does for restart
                  // complete.
                  SwdlLogger.info(FILE,
                                  "timeElapsed, Setting up unfinished HeartBeat Timer for IP " +
                                  apiParams.getDeviceIp() +
                                  " unfinished heartbeats are " +
                                  unfinishedHBTimers +
                                  " heartbeat timer is " +
                                  heartBeatTimer.toString());

                  // de-register for traps

                  try
                  {
                     SwdlLogger.info(FILE, "timeElapsed, de-registering for traps, for IP " +
                                     apiParams.getDeviceIp());
                     PnmSnmp.deregisterForTraps(this, InetAddress.getByName(apiParams.getDeviceIp()));
                  }
                  catch (UnknownHostException e)
                  {
                     SwdlLogger.error(FILE,
                                      "timeElapsed, exception on deregisterForTraps caught, exception = " +
                                      e + " for IP " + apiParams.getDeviceIp());
                  }
               }

               // A first-stage prepToInstall success does not report; it continues with
               // postPrepareComplete, which sets fromPostPrepare so the next success reports.
               if (apiCode[apiIndex] == 10 && !fromPostPrepare)
               {
                  // release the lock before postPrepareComplete()
                  apiReport.unlock();
                  postPrepareComplete();
               }
               else
               {
                  apiReport.setApiStatus(2);
                  apiReport.setMsg(" Successful.");
                  // The report carries verIndex, which a transfer poll may just have filled from
                  // the agent.
                  apiReport.setSWLocation(verIndex);

                  SwdlLogger.info(FILE,
                                  "timeElapsed, the api was completed successfully. api = " +
                                  apiName[apiIndex] + "[" + apiIndex + "] for IP " + apiParams.getDeviceIp() +
                                  ", thread: " +
                                  Thread.currentThread().toString());
                  apiParams.getIpDevice().apiStateChange(apiReport);
               }
            }
            else if (apiFailed)
            {
               // Reported only while the timer is still active, so a trap that ended the step
               // meanwhile is not overridden.
               if (timer.getThreadActive())
               {
                  // failed due to generic failure like transfer incomplete
                  // notify appropriate device adapter to update the status of the API and gui

                  SwdlLogger.error(FILE,
                                   "timeElapsed, the api failed. api = " + apiName[apiIndex] + " for IP " + apiParams.getDeviceIp());
                  apiReport.setReasonCode(reason);
                  // set task status to failed
                  apiReport.setTaskStatus(4);

                  apiReport.setApiStatus(4);
                  apiReport.setMsg(" Failed.");
                  apiParams.getIpDevice().apiStateChange(apiReport);
               }

            }
            else if (!apiFailed && !((SwdlTimerMsg) msg).getIntervalTimer())
            {
               // A full-timer expiry without success is a timeout failure; an interval tick
               // without success reports nothing.
               if (timer.getThreadActive())
               {
                  // failed due to timeout
                  SwdlLogger.error(FILE,
                                   "timeElapsed, the api failed. api = " + apiName[apiIndex] + " for IP " + apiParams.getDeviceIp());
                  // set task status to failed
                  apiReport.setTaskStatus(4);

                  apiReport.setApiStatus(4);
                  apiReport.setMsg(" Failed.");
                  apiParams.getIpDevice().apiStateChange(apiReport);
               }
            }

         }

         else // cancelled expired time-out or message, msg is of no interest any more
         {
            // This time-out belongs to an API other than the current one. The message's API code
            // is logged as a number, since it is not an index into apiName.
            if (ApplParams.instance().getSimulatorMode() <= 0)
            {
               SwdlLogger
               .warn(
                     FILE,
                     "timeElapsed, irrelevant time-out called. Current api = "
                     + apiName[apiIndex] + " apiCode = "
                     + apiCode[apiIndex] + " But timeout for"
                                               + " msg apiCode = "
                                               + ((SwdlTimerMsg) msg).getApi()
                                               + " for IP " + apiParams.getDeviceIp());
            }
            else
            {

               SwdlLogger.warn(FILE,
                               "timeElapsed, irrelevant time-out called. Current api = " +
                                      apiName[apiIndex] + " apiCode = " + apiCode[apiIndex] +
                                      " msg apiCode = " + ((SwdlTimerMsg) msg).getApi() + " for IP " + apiParams.getDeviceIp());
            }
         }
      }
      else
      // irrelevant time-out
      {
         // No API is pending once apiIndex has passed the end of apiCode. As above, only the
         // message's API code is logged.
         if (ApplParams.instance().getSimulatorMode() > 0)
         {
            SwdlLogger.warn(FILE, "timeElapsed, irrelevant time-out called. Msg API: " +
                            ((SwdlTimerMsg) msg).getApi() + " apiIndex: " +
                            apiIndex + " for IP " + apiParams.getDeviceIp());
         }
         else
         {

            SwdlLogger.warn(FILE, "timeElapsed, irrelevant time-out called. Msg API: " +
                            ((SwdlTimerMsg) msg).getApi()
                                   + " apiIndex: " + apiIndex + " for IP " + apiParams.getDeviceIp());
         }
      }

      // Final unlock for every path that did not return early, including paths that never took the
      // lock.
      apiReport.unlock();

      SwdlLogger.info(FILE, "timeElapsed, end of timeout function");
   }



  /**
   *  The implementation of the <code>receiveTrap</code>-method in the
   *  ApiDeviceIF interface.
   *
   *  @param  pdu <code>SnmpPDU</code> as defined in the <code>ApiDeviceIF</code>
   *           interface.
   */
  public void receiveTrap(SnmpPDU pdu)
  {

    // Trap entry point. The lock is taken with the trap type, and a refused lock drops the trap.
    SwdlLogger.info(FILE, "receiveTrap, method started on device IP address = "
                                 + apiParams.getDeviceIp()
                                 + " Trap Type = "
                                 + pdu.getSpecificType()
                                 + " taskStatus is "
                                 + apiReport.getTaskStatus());
    if (apiIndex < apiCode.length){
	  SwdlLogger.info(FILE, "receiveTrap(): lock(expected trap code): "
		  + pdu.getSpecificType()
		  + "; Current API: name: "
		  + apiName[apiIndex] 
		  + ", code[index]: "
		  + apiCode[apiIndex]
		  + "["+apiIndex+"]; Current: " 
		  + Thread.currentThread().toString());
	  boolean bLock = apiReport.lock(pdu.getSpecificType(), true);
	  SwdlLogger.info(FILE, "receiveTrap(): " + pdu.toString() + " bLock=" + bLock);
	  if (!bLock){
		  return;
	  }

		// Deregistration traps go to their handler whatever step is current; that handler checks
		// the step itself.
		if (pdu.getSpecificType() == DEREGISTRATION_TRAP)
		{
			deregisterAPITrapHandler(pdu);
		} else
		{
			switch (apiCode[apiIndex])
			{
				// The lookup, registration and delete-version steps expect no trap.
				case 0:
				case 1:
				case 3:
				case 5:
					SwdlLogger.warn(FILE, "receiveTrap, the current api does not have a trap handler, current api = " + apiName[apiIndex]);
					break;

				case 4:
					startDownloadAPITrapHandler(pdu);
					break;

				case 6:
					transferAPITrapHandler(pdu);
					break;

				case 7:
					finishAPITrapHandler(pdu);
					break;

				case 9:
					goAPITrapHandler(pdu);
					break;

				case 10:
					prepToInstallAPITrapHandler(pdu);
					break;

				case 11:
					installAPITrapHandler(pdu);
					break;

				case 12:
					vlanItAPITrapHandler(pdu);
					break;

				default:
					SwdlLogger.error(FILE, "receiveTrap, unknown trap handler. API code: " + apiCode[apiIndex] + " Trap Type = " + pdu.getSpecificType());
					break;
			} 
		} 
      // The lock is released after the handler has reported.
      apiReport.unlock();
    }
    else{
      SwdlLogger.error(FILE, "receiveTrap, the apiIndex is " + apiIndex + " but apiCode length is " + apiCode.length + " Trap Type = " + pdu.getSpecificType()+" Task Type is "+apiReport.getTaskType());
    }
  }

  /**
   *  The implementation of the <code>requestFail</code>-method in the
   *  ApiDeviceIF interface.
   *
   *  @param  failCode <code>int</code> as defined in the
   *          <code>ApiDeviceIF</code> interface.
   *
   *  @param  requestId <code>int</code> as defined in the
   *          <code>ApiDeviceIF</code> interface.
   */
  public void requestFail(int failCode, int requestId)
  {

    // Unlike requestComplete, the id check here applies in simulator mode too.
    SwdlLogger.error(FILE, "requestFail, request failure message distributor for device IP address = "
                                  + apiParams.getDeviceIp()
                                  + " Request Id = " + requestId
                                  + " Fail Code = " + failCode);
    if (apiIndex < apiCode.length){
	if(reqId !=requestId){
	    SwdlLogger.warn(FILE, "requestComplete, id=" + requestId + ". This response is not meant for current API index="+apiIndex+" Doesn't match the expected id(" + reqId +"). Ignore it.");
	    return;
	}
	clear_reqid();
	
      SwdlLogger.error(FILE, "requestFail, Current API is " + apiName[apiIndex] + ", API code " +apiCode[apiIndex]);
      switch (apiCode[apiIndex])
      {
        case 0:
          initAgentIndexErrorHandler(failCode, requestId);
          break;
        case 1:
          initVerIndexErrorHandler(failCode, requestId);
          break;
        case 3:
          registerAPIErrorHandler(failCode, requestId);
          break;
        case 4:
          startDownloadAPIErrorHandler(failCode, requestId);
          break;
        case 5:
          deleteVersionAPIErrorHandler(failCode, requestId);
          break;
        case 6:
          transferAPIErrorHandler(failCode, requestId);
          break;
        case 7:
          finishAPIErrorHandler(failCode, requestId);
          break;
        case 8:
          deregisterAPIErrorHandler(failCode, requestId);
          break;
        case 9:
          goAPIErrorHandler(failCode, requestId);
          break;
        case 10:
          prepToInstallAPIErrorHandler(failCode, requestId);
          break;
        case 11:
          installAPIErrorHandler(failCode, requestId);
          break;
        case 12:
          vlanItAPIErrorHandler(failCode, requestId);
          break;
	    case 13:
	      SwdlLogger.warn(FILE, "Receive requestFail during processing");
	      break;
        default:
          SwdlLogger.error(FILE, "requestFail, unknown request fail handler. API code: " + apiCode[apiIndex]);
          break;
      } //end switch

    }
    else{
      SwdlLogger.error(FILE, "requestFail, unknown API state, apiIndex is "+apiIndex+ " apiCode.length is "+apiCode.length);
    }
  }

  /**
   * Called when the prepare step is complete: cancels the prepareComplete
   * timer, sends the new VLAN request to the agent and starts the timer
   * that waits for the vLANComplete trap.
   */

  protected void postPrepareComplete()
  {
    // The prepare timer is stopped first so it cannot time out during the VLAN stage.
    if (pnmTimer != null)
    {
      SwdlLogger.debug(FILE, "postPrepareComplete, cancelling the prepareComplete trap timer for prepToInstall API");
      pnmTimer.stop_thread();
    } 
    String[] oids = {".1.3.6.1.4.1.161.3.5.6.3.0"};
    String[] values = {String.valueOf(apiParams.getNewVlan())};
    byte[] types = {2};

    int setResult;
    // The VLAN request is a synchronous set; its failure reads the cause from column 13 of the
    // fileset row and fails the task.
    if ((setResult = PnmSnmp.snmpSet(apiParams.getDeviceIp(), oids, types,
                                     values))
        != 0)
    {
      SwdlLogger.error(FILE, "postPrepareComplete, fail to set nmaSwdlVLanRequest for " +
                                    apiParams.getDeviceIp()+
                                    " SNMP failCode = " +
                                    setResult);

      setReasonCode(setResult, ".1.3.6.1.4.1.161.3.5.6.9.1.13." + swdlIndex,
                  "swdl",
                    "SNMP Set operation failed.");

      apiReport.setTaskStatus(4);
      apiReport.setApiStatus(4);
      apiReport.setMsg(" Failed.");
      apiParams.getIpDevice().apiStateChange(apiReport);
    } 
    else
    {
      SwdlLogger.info(FILE, "postPrepareComplete, SwdlVlanRequest succesfully sent");
      // The second timer expects agent state 3 on this agent row and the new VLAN as actual VLAN,
      // reusing the prepToInstall delay.
      String[] oids_2 = {".1.3.6.1.4.1.161.3.5.6.7.1.4." + agentIndex, ".1.3.6.1.4.1.161.3.5.6.4.0"};
      Integer[] ivalues = {3, apiParams.getNewVlan()};   //ivalues should be of wrapper object type 
      String[] svalues = null;
      byte[] types_2 = {2, 2};
      int trap_no = calculateNumberOfIntervals(ApplParams.instance().getPrepToInstallApiDelay());
      SwdlTimerMsg timer = new SwdlTimerMsg(10, oids_2,
                                            ivalues, svalues, types_2);
      SwdlTimerMsg timerMsg = new SwdlTimerMsg(10,
                                               oids_2, ivalues, svalues, types_2,
                                               true);
      pnmTimer = new PnmTimer(ApplParams.instance().getPrepToInstallApiDelay(),
                              trap_no, this, timerMsg, timer, "prepToInstallstep2");
      timer.updateTimerInfo(pnmTimer);
      timerMsg.updateTimerInfo(pnmTimer);
      pnmTimer.start();

      // Set only after the timer has started; timeElapsed reads it to treat the next prepToInstall
      // poll as the VLAN stage.
      fromPostPrepare = true;

      SwdlLogger.debug(FILE, "postPrepareComplete, timer set for vLANComplete trap.");
      SwdlLogger.info(FILE, "postPrepareComplete, prepareComplete received. Setting new vlan to " + apiParams.getNewVlan());
      // returns and wait for trap
    }
  }

  /**
   * Gets the cause of failure by doing an SNMP get of the given OID on the
   * host, converts it with oct2Dis and returns it.
   */

  protected String getCause(String hostId, String oid)
  {
    // Synchronous get of one string column; only a successful get with non-empty text replaces the
    // default.
    String cause = "";
    Object[] oid_array = {oid};
    Object[] result = new Object[oid_array.length];

    SwdlLogger.debug(FILE, "getCause to HostId " + hostId);

    //Only a non-empty string value is taken as the cause
    if ((PnmSnmp.snmpGet(hostId, oid_array, result)) == 0
        && ((String) result[0]).length() != 0)
    {
      cause = (String) result[0];
    } 

    try
    {
      // oct2Dis converts the octet form; text that is already plain throws NumberFormatException
      // and is returned as it came.
      cause = Swdl.oct2Dis(cause);
    }
    catch (NumberFormatException nfe)
    {
      SwdlLogger.warn(FILE, "Agent sent a text string already " + cause + " "+
                      nfe.getMessage());
    }
    catch (Exception e)
    {
      SwdlLogger.warn(FILE, "Agent sent some weird string that cannot be converted. String is "+
                      cause + " " +
                      e.getMessage());

    }

    return cause;
  } 

  /**
   * Gets the cause from the input Varbind depending upon the sub parts of the
   * string that it looks for. Then, the string is converted to match
   * the format used by the GUI.
   */

  protected String getCause(Enumeration e, String matchString)
  {
    // The last varbind whose OID starts with matchString wins, unlike getVarBind, which takes the
    // first.
    String cause = "";
    Enumeration varbindList = e;

    while (varbindList.hasMoreElements())
    {
      SnmpVarBind pdu_varbind = (SnmpVarBind) varbindList.nextElement();
      String varbind_string = pdu_varbind.getObjectID().toString();

      if (varbind_string.startsWith(matchString))
      {
        cause = pdu_varbind.getVariable().toString();
      } 
    } 

    //
    // At this point, cause field has a swdlReason obtained from a trap. Convert
    // to human readable and then show it.
    //

    try
    {
      // Conversion as in the other getCause; a string that fails it is returned unconverted.
      cause = Swdl.oct2Dis(cause);
    }
    catch (NumberFormatException nfe)
    {
      SwdlLogger.warn(FILE, "Agent sent a text string already " + cause + " "+
                      nfe.getMessage());
    }
    catch (Exception ee)
    {
      SwdlLogger.warn(FILE, "Agent sent some weird string that cannot be converted. String is " +
                      cause + " " +
                      ee.getMessage());

    }

    SwdlLogger.info(FILE, "getCause from varbind, Cause is " + cause);

    return cause;
  } 

  protected void clear_reqid()
  {
    // Only logs; reqId is not reset, so the id checks keep comparing with the last request sent.
    SwdlLogger.info(FILE, "Clear req id");

  }

  /**
   * Method invoked by the Timer class for Watchdog timer.
   * When the watchdog timer expires the agent did not answer,
   * so this API is failed.
   */
  public void WatchdogTmrExpired(int timeoutMillis)
  {
    // timeoutMillis/1000 gives whole seconds in the log, so 90500 shows as 90.
    SwdlLogger.error(FILE, "WatchdogExpired ("+ timeoutMillis/1000 +
                   " sec), the api failed. api = "
                   + apiName[apiIndex] + " for IP "
                   + apiParams.getDeviceIp());

    apiReport.setTaskStatus(4);
    apiReport.setApiStatus(4);
    apiReport.setMsg(" Failed. Lost connection to the SWDL agent.");
    apiParams.getIpDevice().apiStateChange(apiReport);
  }

  /**
   * Set the reason code and reason code text to the apiReport object.
   * @param snmpFailCode SNMP fail code of the failed operation
   * @param tableRowId OID to read the cause from
   * @param errorType name of the table, used for logging
   * @param cause optional text put before the cause
   */
  private void setReasonCode(int snmpFailCode, String tableRowId, String errorType, String cause)
  {
    // Builds " Cause: ", then the optional text, then the agent's cause, or " SNMP timeout." for
    // code 100, which skips the extra get on an agent that did not answer.
    String failCause = " Cause: ";
    if (null != cause)
    {
      failCause += cause + " ";
    }

    // 100 is the SNMP timeout fail code
    if (snmpFailCode != 100)
    {
      failCause += getCause(apiParams.getDeviceIp(), tableRowId);
    }
    else
    {
      failCause += " SNMP timeout.";
    }

    SwdlLogger.error(FILE, "Cause from " + errorType + " table is: " + failCause);
    GeneralApiFailure reasonCode = new GeneralApiFailure();
    reasonCode.setReasonErrorText(failCause);
    apiReport.setReasonCode(reasonCode);
  }

   /**
	* Returns the SwApplication info of the single/console mode.
	*/
   public SWApplicationInfo getSwApplicationInfo()
   {
	 // Returns null outside site and console subsystems; callers here check for a site subsystem
	 // before using getOpType or getBankSelectionMode on the result.
	 SWApplicationInfo swAppInfo = null;

	 if (SubSystemType.SS_SWDLSITE == apiParams.getIpDevice().getSubSystem().getSsType()
		 || SubSystemType.CONSOLE == apiParams.getIpDevice().getSubSystem().getSsType())
	 {
	   int ssidx = SiteStateDB.getInstance().getOperationId(apiParams.getDeviceIp()).intValue();
	   MultisiteAdapter MSA = MultisiteAdapterFactory.getMultiSiteAdapter(ssidx);

	   if (MSA.getSubSystemType() == SubSystemType.CONSOLE)
	   {
		 swAppInfo = MSA.getConsoleMode().getSwApplicationInfo();
	   }
	   else if (MSA.getSubSystemType() == SubSystemType.SS_SWDLSITE)
	   {
		 swAppInfo = MSA.getSingleMode().getSwApplicationInfo();
	   }
	 }

	 return swAppInfo;
   }
}
