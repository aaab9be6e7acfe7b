package swdl.SystemComponents;

import java.util.Enumeration;
import java.util.Vector;

import pnm.srvmgr.ServerManager;
import pnm.srvmgr.TransferService;
import pnm.util.PnmSnmp;

import swdl.Bridge.StatusInfo;
import swdl.Gui.Multisite.ILogService;
import swdl.SWRepository.SWComponent;
import swdl.SiteStateDB.OperationStatus;
import swdl.SubsystemValidation.SubsystemValidationStatus;
import swdl.SubsystemValidation.column.Column;
import swdl.Swdl;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.TreeTableGUI.ValidateRulesIF;
import swdl.TreeTableGUI.Version;
import swdl.Util.AgentOIDs;
import swdl.Util.ApplParams;
import swdl.Util.OIDStorage;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

/**
 * A device reached over SNMP at an IP address. It runs the download tasks (transfer, install,
 * VLAN change, finish only) through its API: the API is given the parameters of the task and
 * names the first step; each step reports to apiStateChange, which runs the next step the API
 * names, until there is none and the task is completed. The task tells its listeners.
 * <p>
 * The static methods ask an agent, given by its IP, for its version table and its capabilities.
 */
public class IPDevice extends Device implements SwdlConstants
{
	private static final String FILE = "IPDevice.java";

	/** standard sysObjectID */
	static final String SYS_OBJECT_ID_OID = ".1.3.6.1.2.1.1.2.0";
	/** nmaSwdlAgentNumOfEntries: an agent that has it supports software download */
	static final String AGENT_NUM_OF_ENTRIES_OID = ".1.3.6.1.4.1.161.3.5.6.6.0";
	/** transfer protocol of the agent: 1 clear, 2 disabled, 3 secure, 4 mismatch */
	static final String TRANSFER_PROTOCOL_OID = ".1.3.6.1.4.1.161.3.5.6.16.0";
	/**
	 * Download capabilities of the agent (chosen here, not given by any other file): INTEGER bit
	 * mask, see the CAPABILITY_ constants. An agent without it is a first generation agent, driven
	 * by Swdlv1API, with none of the capabilities.
	 */
	static final String CAPABILITIES_OID = ".1.3.6.1.4.1.161.3.5.6.17.0";
	static final int CAPABILITY_CANCEL = 1;
	static final int CAPABILITY_PROXY_LOCAL_AGENT = 2;
	static final int CAPABILITY_ERROR_CODES = 4;
	static final int CAPABILITY_OFFLINE_OPERATION = 8;
	static final int CAPABILITY_SECURE_TRANSMISSION = 16;
	/**
	 * In-session flag of the agent (chosen here, not given by any other file): INTEGER, NMA_TRUE
	 * (1) while a manager holds a download session, NMA_FALSE (2) otherwise.
	 */
	static final String IN_SESSION_OID = ".1.3.6.1.4.1.161.3.5.6.5.0";
	/** number of rows of the version table */
	static final String VER_NUM_OF_ENTRIES_OID = ".1.3.6.1.4.1.161.3.5.1.3.0";

	private static final int SNMP_NO_SUCH_NAME = 2;
	private static final int FILESET_TYPE = 6;
	private static final int OP_STATUS_INVALID = 1;
	private static final int OP_STATUS_IN_USE = 3;
	private static final int LOCATION_RUNNING = 1;
	private static final int LOCATION_BANK_1 = 2;
	private static final int LOCATION_BANK_2 = 3;
	private static final int ADMIN_STATUS_INVALID = 2;

	private final String ipAddress;
	private final SubSystem subSystem;

	private DefaultAPI api;
	private Task task;
	/** the software of the running transfer: it learns where the device keeps it */
	private SWComponent transferComponent;
	private boolean taskCompleted = true;
	private String failureCause = "";
	/** task status of the first failed step (4 failed, 5 cancelled), 0 while none failed */
	private int failedTaskStatus = 0;

	public IPDevice(int id, String alias, DeviceTypeConstantInformation type, String ipAddress, SubSystem subSystem)
	{
		super(id, alias, type);
		this.ipAddress = ipAddress;
		this.subSystem = subSystem;
	}

	public IPDevice(int id, String alias, int deviceTypeCode, String ipAddress, SubSystem subSystem)
	{
		this(id, alias, DeviceTypeConstantInformation.getDeviceByCode(deviceTypeCode), ipAddress, subSystem);
	}

	/** @return the address the device was built with, not resolved again */
	public String getIpAddressNoDNS()
	{
		return ipAddress;
	}

	public SubSystem getSubSystem()
	{
		return subSystem;
	}

	/** @return why the last task of the device failed, "" if it did not */
	public String getFailureCause()
	{
		return failureCause;
	}

	public String toString()
	{
		return super.toString() + " IP: " + ipAddress;
	}

	// ------------------------------------------------------------------ tasks

	public void doTransfer(SWComponent swComponent, Task task, int operationId, String sftpUserName,
			byte[] sftpPassword)
	{
		transferComponent = swComponent;
		ApiParameters params = createApiParameters(swComponent, operationId);
		params.setSftpUserName(sftpUserName);
		params.setSftpPassword(sftpPassword);
		startTask(task, params, TASK_TRANSFER);
	}

	/**
	 * @param performFinish false for a proxy whose session is finished later (doFinishOnly), true
	 *                      for a device that finishes right after the install
	 */
	public int doInstall(SWComponent swComponent, Task task, int operationId, boolean performFinish)
	{
		ApiParameters params = createApiParameters(swComponent, operationId);
		params.setVerIndex(getVerIndex() != -1 ? getVerIndex() : swComponent.getNmaVerIndex());
		params.setPerformFinish(performFinish);
		return startTask(task, params, TASK_INSTALL);
	}

	/**
	 * Moves the device to its new VLAN (getNewVlan). A task of type TASK_CHANGE_VLAN only changes
	 * the VLAN; otherwise the device also switches to the given version.
	 */
	public int moveDeviceToVlan(Task task, int operationId, int verIndex, String verString, boolean rolledBack)
	{
		ApiParameters params = createApiParameters(null, operationId);
		params.setVerIndex(verIndex);
		params.setVersion(verString);
		return startTask(task, params, task.getTaskType() == TASK_CHANGE_VLAN ? TASK_CHANGE_VLAN : TASK_MOVE_TO_VLAN);
	}

	public int doFinishOnly(Task task, int operationId, SWComponent swComponent)
	{
		return startTask(task, createApiParameters(swComponent, operationId), TASK_FINISH_ONLY);
	}

	/**
	 * Parameters of a task for the given software (null: the device's own type).
	 */
	ApiParameters createApiParameters(SWComponent swComponent, int operationId)
	{
		ApiParameters params = new ApiParameters();
		params.setDeviceIp(ipAddress);
		params.setIpDevice(this);
		params.setManagerName(MANAGER_NAME_STR);
		params.setRegistrationDuration(MGR_REG_REGISTRATION_DURATION);
		params.setDevicePort(ApplParams.instance().getTrapPort());
		params.setNewVlan(getNewVlan());
		params.setVerIndex(getVerIndex());
		params.setVersion(getVerString());

		TransferService.TransferMode mode = (subSystem == null) ? getTransferProtocol(ipAddress)
				: subSystem.getTransferMode();
		boolean secure = TransferService.TransferMode.SECURE == mode;
		params.setTransferProtocol(secure ? TRANSFER_PROTOCOL_SECURE : TRANSFER_PROTOCOL_CLEAR);
		ServerManager server = ServerManager.getInstance();
		Integer port = server.getServerPort(secure ? TransferService.TransferMode.SECURE
				: TransferService.TransferMode.CLEAR);
		params.setDepotIp(server.getServerIp());
		params.setDepotPort(port == null ? 0 : port.intValue());
		params.setSlkdepotIP(server.getServerIp());
		params.setSlkdepotPort(port == null ? 0 : port.intValue());

		if (swComponent == null)
		{
			params.setDeviceType(getDeviceType().getDeviceTypeString());
			params.setDeviceTypeOid(getDeviceType().getOid());
		}
		else
		{
			DeviceType type = swComponent.getDeviceType();
			params.setDeviceType(type == null ? getDeviceType().getDeviceTypeString() : type.getDeviceTypeString());
			params.setDeviceTypeOid(swComponent.getNmaVerTableOID());
			params.setVersion(swComponent.getNmaVersionString());
			params.setFileSetType(swComponent.getFileSetType());
			params.setFilesetIndex(swComponent.getFilesetIndex());
			params.setXferTotalUnit(swComponent.getXferTotalUnits());
			params.setDepotPath(secure ? swComponent.getSecureSWDLDepotPath() : swComponent.getSWDLDepotPath());
			params.set_OpType(swComponent.getOpType());
			params.setSupportSLK(swComponent.isSLKAssociated());
		}
		return params;
	}

	/** API of the agent: Swdlv1API for a first generation agent (no capabilities object) */
	DefaultAPI createApi()
	{
		int rc = PnmSnmp.snmpGet(ipAddress, new String[] { CAPABILITIES_OID }, new Object[1]);
		return (rc == SNMP_NO_SUCH_NAME) ? new Swdlv1API() : new DefaultAPI();
	}

	/**
	 * Starts a task: the API names its first step, which is run.
	 *
	 * @param taskType TASK_TRANSFER, TASK_INSTALL, TASK_MOVE_TO_VLAN, TASK_CHANGE_VLAN or
	 *                 TASK_FINISH_ONLY
	 * @return 1 when the first step was run, 0 when the task failed at once
	 */
	int startTask(Task task, ApiParameters params, int taskType)
	{
		String first;
		synchronized (this)
		{
			this.task = task;
			setDeviceTask(task);
			taskCompleted = false;
			failureCause = "";
			failedTaskStatus = 0;
			api = createApi();
			api.setApiParameters(params);
			getDeviceType().setInitPerformedFlag(true);
			switch (taskType)
			{
			case TASK_TRANSFER:
				first = api.getFirstTransferMethod();
				break;
			case TASK_INSTALL:
				first = api.getFirstInstallMethod();
				break;
			case TASK_CHANGE_VLAN:
				first = api.getFirstVlanItMethod(true);
				break;
			case TASK_MOVE_TO_VLAN:
				first = api.getFirstVlanItMethod(false);
				break;
			default:
				first = api.getFirstFinishOnlyMethod();
				break;
			}
		}
		SwdlLogger.info(FILE, "Starting task type " + taskType + " on " + getDevAlias() + " (" + ipAddress + ") with "
				+ api);
		return runApiMethod(first) ? 1 : 0;
	}

	private boolean runApiMethod(String methodName)
	{
		try
		{
			api.getClass().getMethod(methodName).invoke(api);
			return true;
		}
		catch (Exception e)
		{
			Throwable cause = (e.getCause() != null) ? e.getCause() : e;
			SwdlLogger.error(FILE, "API step " + methodName + " failed on " + ipAddress + ": " + cause);
			completeTask(OperationStatus.State.COMPLETED_FAILURE, methodName + " for " + ipAddress + " Failed. " + cause);
			return false;
		}
	}

	/**
	 * Result of an API step: reported as the task's sub state; after a failure the cause is kept.
	 * The next step the API names is run; when there is none the task is completed, failed if the
	 * task status says so.
	 */
	public void apiStateChange(ApiReport apiReport)
	{
		String next;
		OperationStatus.State finalState = null;
		String description = null;
		synchronized (this)
		{
			if (taskCompleted || task == null)
			{
				SwdlLogger.warn(FILE, "apiStateChange for " + ipAddress + " without a running task: " + apiReport);
				return;
			}
			String step = apiReport.getApiString() + ipAddress;
			SwdlLogger.info(FILE, "apiStateChange, " + step + apiReport.getMsg() + " task status "
					+ apiReport.getTaskStatus());
			task.updateSubState(step, apiReport.getMsg());
			if (isFailed(apiReport.getTaskStatus()) && failureCause.isEmpty())
			{
				failedTaskStatus = apiReport.getTaskStatus();
				failureCause = step + apiReport.getMsg()
						+ (apiReport.getReasonCode() == null ? "" : apiReport.getReasonCode().getReasonErrorText());
			}
			if (apiReport.getTaskType() == TASK_TRANSFER && apiReport.getApiStatus() == 2
					&& apiReport.getSWLocation() >= 0)
			{
				// where the transferred software is kept, for an install that follows (a proxy
				// receives the software of several device types, each at its own index)
				transferComponent.setNmaVerIndex(apiReport.getSWLocation());
			}
			next = api.getNextAPIMethod();
			if (next == null)
			{
				// the steps after a failure (finish, deregister) do not make the task succeed
				int status = (failedTaskStatus != 0) ? failedTaskStatus : apiReport.getTaskStatus();
				OperationStatus.State state = (status == 4) ? OperationStatus.State.COMPLETED_FAILURE
						: (status == 5) ? OperationStatus.State.CANCELED
								: OperationStatus.State.COMPLETED_SUCCESS;
				String result = (state == OperationStatus.State.COMPLETED_SUCCESS) ? " Successful." : " " + failureCause;
				finalState = state;
				description = getDevAlias() + " (" + ipAddress + ")" + result;
			}
		}
		if (next == null)
		{
			completeTask(finalState, description);
		}
		else
		{
			runApiMethod(next);
		}
	}

	private static boolean isFailed(int taskStatus)
	{
		return taskStatus == 4 || taskStatus == 5;
	}

	/**
	 * Completes the task once; the listeners are told outside the device's lock, as they may
	 * start the next task.
	 */
	private void completeTask(OperationStatus.State state, String description)
	{
		Task completed;
		synchronized (this)
		{
			if (taskCompleted)
			{
				return;
			}
			taskCompleted = true;
			if (state != OperationStatus.State.COMPLETED_SUCCESS && failureCause.isEmpty())
			{
				failureCause = description;
			}
			completed = task;
		}
		ILogService.LogLevel level = (state == OperationStatus.State.COMPLETED_SUCCESS) ? ILogService.LogLevel.SUCCESS
				: (state == OperationStatus.State.CANCELED) ? ILogService.LogLevel.WARN : ILogService.LogLevel.ERROR;
		SwdlLogger.info(FILE, "Task " + completed + " completed: " + state + " " + description);
		completed.updateStatePercent(new OperationStatus(state, 100), description, 100f, level);
	}

	/** Progress within a step (transfer percentage) */
	public void apiUpdateProgress(ApiReport apiReport)
	{
		Task current;
		synchronized (this)
		{
			if (taskCompleted || task == null)
			{
				return;
			}
			current = task;
		}
		Float percentage = apiReport.getPercentage();
		current.incrementalUpdate(new OperationStatus(OperationStatus.State.INPROGRESS_SUCCESS,
				percentage == null ? 0 : percentage.intValue()), apiReport.getApiString() + ipAddress + apiReport.getMsg(),
				percentage);
	}

	/** First progress of a step: the step is also shown as the task's sub state. */
	public void apiUpdateFirstProgress(ApiReport apiReport)
	{
		Task current;
		synchronized (this)
		{
			if (taskCompleted || task == null)
			{
				return;
			}
			current = task;
		}
		current.updateSubState(apiReport.getApiString() + ipAddress, " in progress.");
		apiUpdateProgress(apiReport);
	}

	// ------------------------------------------------------------------ control channel

	/**
	 * Asks this device (the site's controller) for the current control channel and records it in
	 * the subsystem.
	 *
	 * @return 1 if the control channel was found, 0 otherwise
	 */
	public int findControlChannel()
	{
		int channelId = searchControlChannel();
		if (channelId <= 0 || subSystem == null)
		{
			return 0;
		}
		Channel channel = subSystem.getChannel(subSystem.getInstanceId() + "." + channelId + "Channel");
		if (channel == null)
		{
			SwdlLogger.warn(FILE, "Control channel " + channelId + " is not a channel of " + subSystem);
			return 0;
		}
		subSystem.setControlChannel(channel);
		return 1;
	}

	/**
	 * @return the id of the current control channel the device reports, -1 if it cannot be read
	 */
	public int searchControlChannel()
	{
		AgentOIDs agentOIDs = (subSystem == null) ? null : subSystem.retrieveAgentOIDs();
		String oid = (agentOIDs == null) ? null : agentOIDs.retrieveOID("scSiteCurrCtrlChl");
		if (oid == null)
		{
			return -1;
		}
		// one row: index 1 of the site table, or instance 0 of the D-series scalar
		oid += agentOIDs.isDSeriesStructureType() ? ".0" : ".1";
		Object[] result = new Object[1];
		if (PnmSnmp.snmpGet(ipAddress, new String[] { oid }, result) != 0 || !(result[0] instanceof Integer))
		{
			SwdlLogger.warn(FILE, "Cannot read the control channel from " + ipAddress);
			return -1;
		}
		return ((Integer) result[0]).intValue();
	}

	// ------------------------------------------------------------------ in-session flag

	/**
	 * @return 0 when the agent is in no session, 4 when it is, 3 when it has no in-session flag,
	 *         -1 when it cannot be asked
	 */
	public StatusInfo inSessionCheck()
	{
		Object[] result = new Object[1];
		int rc = PnmSnmp.snmpGet(ipAddress, new String[] { IN_SESSION_OID }, result);
		if (rc == SNMP_NO_SUCH_NAME)
		{
			return new StatusInfo().setStatus(StatusInfo.AGENT_NOT_SUPPORT_INSESSION, getDevAlias());
		}
		if (rc != 0)
		{
			return new StatusInfo().setStatus(StatusInfo.SESSION_FAILURE, getDevAlias() + " error " + rc);
		}
		if (Integer.valueOf(NMA_TRUE).equals(result[0]))
		{
			return new StatusInfo().setStatus(StatusInfo.AGENT_IN_SESSION, getDevAlias());
		}
		return new StatusInfo().setStatus(StatusInfo.SESSION_SUCCESS, getDevAlias());
	}

	/** Sets the flag unless the agent is in another session (4) or has no flag (3). */
	public StatusInfo inSessionSet()
	{
		StatusInfo check = inSessionCheck();
		if (check.getStatus() != StatusInfo.SESSION_SUCCESS)
		{
			return check;
		}
		int rc = PnmSnmp.snmpSet(ipAddress, new String[] { IN_SESSION_OID }, new byte[] { 2 },
				new Object[] { String.valueOf(NMA_TRUE) });
		return new StatusInfo().setStatus(rc == 0 ? StatusInfo.SESSION_SUCCESS : StatusInfo.SESSION_FAILURE,
				getDevAlias());
	}

	/** @return 1 cleared, 3 no flag, -2 failure */
	public StatusInfo inSessionClear()
	{
		int rc = PnmSnmp.snmpSet(ipAddress, new String[] { IN_SESSION_OID }, new byte[] { 2 },
				new Object[] { String.valueOf(NMA_FALSE) });
		int status = (rc == 0) ? StatusInfo.SESSION_CLEAR_SUCCESS
				: (rc == SNMP_NO_SUCH_NAME) ? StatusInfo.AGENT_NOT_SUPPORT_INSESSION : StatusInfo.SESSION_CLEAR_FAILURE;
		return new StatusInfo().setStatus(status, getDevAlias());
	}

	/** @return 5 when the agent at ip supports software download, 2 when not, -3 SNMP error */
	public StatusInfo supportSwdlCheck(String ip)
	{
		int rc = PnmSnmp.snmpGet(ip, new String[] { AGENT_NUM_OF_ENTRIES_OID }, new Object[1]);
		if (rc == 0)
		{
			return new StatusInfo().setStatus(StatusInfo.AGENT_SUPPORT_SWDL);
		}
		return new StatusInfo().setStatus(rc == SNMP_NO_SUCH_NAME ? StatusInfo.AGENT_NOT_SUPPORT_SWDL
				: StatusInfo.SNMP_ERR, ip + " error " + rc);
	}

	// ------------------------------------------------------------------ comparator, description

	/** @return the comparator's redundancy configuration, null if it cannot be read */
	public Integer getCmRedundancy()
	{
		Object value = getFirstOfColumn("cmRedundancy");
		return value instanceof Integer ? (Integer) value : null;
	}

	/** @return SUMMIT (1) for the summit comparator hardware, NOT_SUMMIT (0), SUMMIT_ERROR (-1) */
	public int isSummitComparator()
	{
		Object value = getFirstOfColumn("cmHardwarePlatAct");
		if (!(value instanceof Integer))
		{
			return SUMMIT_ERROR;
		}
		return ((Integer) value).intValue() == DeviceType.SUMMIT_CM_HARDWARE_PLAT ? SUMMIT : NOT_SUMMIT;
	}

	private Object getFirstOfColumn(String oidName)
	{
		String column = OIDStorage.instance().retrieveOIDPrefix() + OIDStorage.instance().retrieveOIDSuffix(oidName);
		String[] next = new String[1];
		Object[] values = new Object[1];
		if (PnmSnmp.snmpGetNext(ipAddress, new String[] { column }, next, values) != 0 || next[0] == null
				|| !next[0].startsWith(column + "."))
		{
			SwdlLogger.warn(FILE, "Cannot read " + oidName + " from " + ipAddress);
			return null;
		}
		return values[0];
	}

	public swdl.SiteStateDB.Device.DeviceSysDescription recognizeSysDecription()
	{
		Object[] result = new Object[1];
		if (PnmSnmp.snmpGet(ipAddress, new String[] { SYS_OBJECT_ID_OID }, result) != 0 || result[0] == null)
		{
			return swdl.SiteStateDB.Device.DeviceSysDescription.NOT_RECOGNIZED;
		}
		return swdl.SiteStateDB.Device.DeviceSysDescription.fromOID(result[0].toString());
	}

	// ------------------------------------------------------------------ static requests

	public static TransferService.TransferMode getTransferProtocol(String ip)
	{
		Object[] result = new Object[1];
		int rc = PnmSnmp.snmpGet(ip, new String[] { TRANSFER_PROTOCOL_OID }, result);
		if (rc == SNMP_NO_SUCH_NAME)
		{
			// an agent without the object only knows clear transfers
			return TransferService.TransferMode.CLEAR;
		}
		if (rc != 0 || !(result[0] instanceof Integer))
		{
			return TransferService.TransferMode.NONE;
		}
		switch (((Integer) result[0]).intValue())
		{
		case TRANSFER_PROTOCOL_CLEAR:
			return TransferService.TransferMode.CLEAR;
		case TRANSFER_PROTOCOL_SECURE:
			return TransferService.TransferMode.SECURE;
		case TRANSFER_PROTOCOL_MISMATCH:
			return TransferService.TransferMode.MISMATCH;
		default:
			return TransferService.TransferMode.NONE;
		}
	}

	public static boolean supportCancel(String ip)
	{
		return hasCapability(ip, CAPABILITY_CANCEL);
	}

	public static boolean supportProxyLocalAgent(String ip)
	{
		return hasCapability(ip, CAPABILITY_PROXY_LOCAL_AGENT);
	}

	public static boolean supportErrorCodes(String ip)
	{
		return hasCapability(ip, CAPABILITY_ERROR_CODES);
	}

	public static boolean supportOfflineOperation(String ip)
	{
		return hasCapability(ip, CAPABILITY_OFFLINE_OPERATION);
	}

	public static boolean supportSecureTransmission(String ip)
	{
		return hasCapability(ip, CAPABILITY_SECURE_TRANSMISSION);
	}

	private static boolean hasCapability(String ip, int capability)
	{
		Object[] result = new Object[1];
		if (PnmSnmp.snmpGet(ip, new String[] { CAPABILITIES_OID }, result) != 0 || !(result[0] instanceof Integer))
		{
			return false;
		}
		return (((Integer) result[0]).intValue() & capability) != 0;
	}

	/**
	 * Checks that the agent at ip is of the given type (its sysObjectID matches the type's OID).
	 *
	 * @return 0 when it is, 11 when it is not, -3 when it cannot be asked
	 */
	public static StatusInfo verifySWType(String ip, DeviceType deviceType)
	{
		Object[] result = new Object[1];
		int rc = PnmSnmp.snmpGet(ip, new String[] { SYS_OBJECT_ID_OID }, result);
		if (rc != 0 || result[0] == null)
		{
			return new StatusInfo().setStatus(StatusInfo.SNMP_ERR, "No answer from " + ip + " (error " + rc + ")");
		}
		String sysOid = result[0].toString();
		if (OIDStorage.compareOIDs(deviceType.getOid(), sysOid, OIDStorage.MINIMUM_SYSOID_LENGTH))
		{
			return new StatusInfo().setStatus(StatusInfo.SUCCESS);
		}
		DeviceTypeConstantInformation found = DeviceTypeConstantInformation.getInstanceByOid(sysOid);
		return new StatusInfo().setStatus(StatusInfo.DEV_NOT_MATCHED, "The device at " + ip + " is "
				+ (found == DeviceTypeConstantInformation.NO_DEVICE ? "of unknown type " + sysOid : "a " + found.getDisplayName())
				+ ", not a " + deviceType.getDisplayName() + ".");
	}

	/**
	 * Reads the version table of the agent at ip.
	 *
	 * @param deviceType only the rows of this type's software, all rows if null
	 */
	public static Enumeration<NmaVerEntry> requestVersionInfo(String ip, DeviceType deviceType) throws DeviceException
	{
		Object[] count = new Object[1];
		int rc = PnmSnmp.snmpGet(ip, new String[] { VER_NUM_OF_ENTRIES_OID }, count);
		if (rc != 0 || !(count[0] instanceof Integer))
		{
			throw new DeviceException("Cannot read the number of versions of " + ip + " (error " + rc + ")");
		}
		String[] oids = new String[NmaVerEntry.NUMBER_OF_COLUMNS];
		for (int column = 1; column <= oids.length; column++)
		{
			oids[column - 1] = NmaVerEntry.NMA_VER_ENTRY_OID + "." + column;
		}
		Vector<NmaVerEntry> entries = new Vector<NmaVerEntry>();
		for (int row = 0; row < ((Integer) count[0]).intValue(); row++)
		{
			String[] next = new String[oids.length];
			Object[] values = new Object[oids.length];
			rc = PnmSnmp.snmpGetNext(ip, oids, next, values);
			if (rc != 0)
			{
				throw new DeviceException("Cannot read the versions of " + ip + " (error " + rc + ")");
			}
			if (next[0] == null || !next[0].startsWith(NmaVerEntry.NMA_VER_ENTRY_OID + ".1."))
			{
				break; // past the end of the table
			}
			for (int i = 0; i < values.length; i++)
			{
				values[i] = toText(values[i]);
			}
			NmaVerEntry entry = new NmaVerEntry(values);
			if (deviceType == null || OIDStorage.compareOIDs(deviceType.getOid(), entry.getNmaVerObjectId(),
					OIDStorage.MINIMUM_SYSOID_LENGTH))
			{
				entries.addElement(entry);
			}
			oids = next;
		}
		return entries.elements();
	}

	/** OCTET STRING values come as hex bytes; OIDs (leading dot) and numbers stay as they are */
	private static Object toText(Object value)
	{
		if (value instanceof String && !((String) value).startsWith("."))
		{
			try
			{
				return Swdl.oct2Dis((String) value);
			}
			catch (NumberFormatException e)
			{
				return value;
			}
		}
		return value;
	}

	/**
	 * Fills the running, bank 1 and bank 2 version columns of a device for the site validation.
	 * Each holds a Version: the version of the device type's own software and, for a proxy, the
	 * version it keeps for the devices it proxies.
	 */
	public static void requestSiteVersionInfo(String ip, DeviceType deviceType, SubsystemValidationStatus status)
			throws DeviceException
	{
		Vector<NmaVerEntry> entries = new Vector<NmaVerEntry>();
		for (Enumeration<NmaVerEntry> all = requestVersionInfo(ip, null); all.hasMoreElements();)
		{
			entries.addElement(all.nextElement());
		}
		DeviceTypeConstantInformation own = deviceType.getDeviceTypeConstantInformation();
		DeviceTypeConstantInformation proxied = DeviceTypeConstantInformation.getDeviceByCode(deviceType
				.getDeviceProxiedFor());
		status.put(Column.VALIDATION_RUNNING_VERSION, findVersion(entries, own, proxied, -1));
		status.put(Column.VALIDATION_BANK1_VERSION, findVersion(entries, own, proxied, LOCATION_BANK_1));
		status.put(Column.VALIDATION_BANK2_VERSION, findVersion(entries, own, proxied, LOCATION_BANK_2));
	}

	/** @param location bank location, or -1 for the software in use */
	private static Version findVersion(Vector<NmaVerEntry> entries, DeviceTypeConstantInformation own,
			DeviceTypeConstantInformation proxied, int location)
	{
		NmaVerEntry ownEntry = findEntry(entries, own, location);
		NmaVerEntry proxiedEntry = (proxied == DeviceTypeConstantInformation.NO_DEVICE) ? null
				: findEntry(entries, proxied, location);
		String nonProxy = (proxied == DeviceTypeConstantInformation.NO_DEVICE) ? null
				: (proxiedEntry == null) ? ValidateRulesIF.VERSION_NONE : proxiedEntry.getNmaVerVersionString();
		Version version = (ownEntry == null) ? new Version(ValidateRulesIF.VERSION_NONE, nonProxy)
				: new Version(ownEntry.getNmaVerVersionString(), nonProxy, ownEntry.getNmaVerIndex(),
						ownEntry.getNmaVerFileSetType(), ownEntry.getNmaVerLocationID().intValue(), ownEntry.getNmaVerCause());
		if (proxiedEntry != null)
		{
			version.setNonProxyEntry(proxiedEntry.getNmaVerIndex(), proxiedEntry.getNmaVerFileSetType(),
					proxiedEntry.getNmaVerLocationID().intValue(), proxiedEntry.getNmaVerCause());
		}
		return version;
	}

	private static NmaVerEntry findEntry(Vector<NmaVerEntry> entries, DeviceTypeConstantInformation type, int location)
	{
		for (NmaVerEntry entry : entries)
		{
			Integer entryType = entry.getNmaVerType();
			Integer opStatus = entry.getNmaVerOpStatus();
			Integer entryLocation = entry.getNmaVerLocationID();
			if (entryType == null || entryType.intValue() != FILESET_TYPE || opStatus == null || entryLocation == null
					|| opStatus.intValue() == OP_STATUS_INVALID
					|| !OIDStorage.compareOIDs(type.getOid(), entry.getNmaVerObjectId(), OIDStorage.MINIMUM_SYSOID_LENGTH))
			{
				continue;
			}
			boolean wanted = (location == -1)
					? (opStatus.intValue() == OP_STATUS_IN_USE && entryLocation.intValue() != LOCATION_RUNNING)
					: entryLocation.intValue() == location;
			if (wanted)
			{
				return entry;
			}
		}
		return null;
	}

	/**
	 * Invalidates (purges) a row of the agent's version table.
	 */
	public static void purgeVersionInfo(String hostId, int versionIndex) throws DeviceException
	{
		String oid = NmaVerEntry.NMA_VER_ENTRY_OID + "." + NmaVerEntry.ADMIN_STATUS + "." + versionIndex;
		int rc = PnmSnmp.snmpSet(hostId, new String[] { oid }, new byte[] { 2 },
				new Object[] { String.valueOf(ADMIN_STATUS_INVALID) });
		if (rc != 0)
		{
			throw new DeviceException("Cannot purge version " + versionIndex + " of " + hostId + " (error " + rc + ")");
		}
	}
}
