package swdl.SystemComponents;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import pnm.srvmgr.TransferService;

import swdl.Bridge.StatusInfo;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SWRepository.SWComponent;
import swdl.SiteStateDB.OperationStatus;
import swdl.SiteStateDB.Site;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.StateMachine.TransferInstallStateContext;
import swdl.SystemComponents.StateMachine.Install.InstallStateContext;
import swdl.SystemComponents.StateMachine.Transfer.TransferStateContext;
import swdl.SystemComponents.device.DeviceType;
import swdl.Gui.Multisite.ILogService;
import swdl.Util.AgentOIDs;
import swdl.Util.ApplParams;
import swdl.Util.SwdlLogger;

/**
 * A subsystem (a site, or the single device of single device mode): its LANs with their devices,
 * its channels and its controllers. Transfers and installs run per LAN: one state machine context
 * for each LAN that holds devices of the software's types; the subsystem task is finished once for
 * all of them (finish).
 */
public class SubSystem
{
	private static final String FILE = "SubSystem.java";

	private final int ssId;
	private String instanceId;
	private final String ssAlias;
	private final SubSystemType ssType;

	private final Hashtable<String, Lan> lans = new Hashtable<String, Lan>();
	private final Hashtable<String, Channel> channels = new Hashtable<String, Channel>();
	private Channel controlChannel;
	private Device mainController;
	private Device secondController;
	private AgentOIDs agentOIDs;
	private TransferService.TransferMode transferMode = TransferService.TransferMode.CLEAR;
	private Task ssTask;

	public SubSystem(int instanceId, String alias, SubSystemType type)
	{
		this.ssId = instanceId;
		this.instanceId = String.valueOf(instanceId);
		this.ssAlias = alias;
		this.ssType = type;
		SwdlLogger.info(FILE, "Creating SubSystem " + instanceId + " alias " + alias + " type " + type);
	}

	public int getSsId()
	{
		return ssId;
	}

	/** @return "zone.site" for a site, "0" for a single device */
	public String getInstanceId()
	{
		return instanceId;
	}

	public void setInstanceId(String instanceId)
	{
		this.instanceId = instanceId;
	}

	public String getSsAlias()
	{
		return ssAlias;
	}

	public SubSystemType getSsType()
	{
		return ssType;
	}

	// ------------------------------------------------------------------ LANs and channels

	public void addLan(Lan lan)
	{
		lans.put(lan.getInstanceId(), lan);
	}

	/** @param instanceId "zone.site.lan" */
	public Lan getLan(String instanceId)
	{
		return lans.get(instanceId);
	}

	public Enumeration<Lan> getAllLans()
	{
		return lans.elements();
	}

	/** @return the LAN with id 0 (the prime site, or the single device's LAN), null if none */
	public Lan getPrimeLan()
	{
		for (Lan lan : lans.values())
		{
			if (lan.getLanId() == 0)
			{
				return lan;
			}
		}
		return null;
	}

	/** Removes the LAN and takes its devices out of the channels. */
	public void removeLanWithChannelDevices(Lan lan)
	{
		for (Enumeration<Device> devices = lan.getAllDevices(); devices.hasMoreElements();)
		{
			Device device = devices.nextElement();
			for (Channel channel : channels.values())
			{
				if (channel.getDevice(device.getInstanceId()) == device)
				{
					channel.removeDevice(device);
				}
			}
		}
		lans.remove(lan.getInstanceId());
		SwdlLogger.info(FILE, "Removed " + lan + " from subsystem " + instanceId);
	}

	/** @return true when a LAN of the subsystem is a dual LAN (has two RDMs) */
	public boolean isDualLanSite()
	{
		for (Lan lan : lans.values())
		{
			if (lan.isDualLan())
			{
				return true;
			}
		}
		return false;
	}

	public void addChannel(Channel channel)
	{
		channels.put(channel.getInstanceId(), channel);
	}

	/** @param instanceId "zone.site.idChannel" */
	public Channel getChannel(String instanceId)
	{
		return channels.get(instanceId);
	}

	public Enumeration<Channel> getAllChannels()
	{
		return channels.elements();
	}

	public Channel getControlChannel()
	{
		return controlChannel;
	}

	void setControlChannel(Channel controlChannel)
	{
		this.controlChannel = controlChannel;
	}

	/**
	 * Finds the current control channel, asking the main controller the first time.
	 *
	 * @return 1 when the control channel is known, 0 otherwise
	 */
	public int findControlChannel()
	{
		if (controlChannel != null)
		{
			return 1;
		}
		if (mainController == null)
		{
			SwdlLogger.warn(FILE, "findControlChannel, no main controller in subsystem " + instanceId);
			return 0;
		}
		return mainController.findControlChannel();
	}

	// ------------------------------------------------------------------ controllers, agent

	public Device getMainController()
	{
		return mainController;
	}

	public void setMainController(Device mainController)
	{
		this.mainController = mainController;
	}

	public Device getSecondController()
	{
		return secondController;
	}

	public void setSecondController(Device secondController)
	{
		this.secondController = secondController;
	}

	public void storeAgentOIDs(AgentOIDs agentOIDs)
	{
		this.agentOIDs = agentOIDs;
	}

	/** @return the MIB structure of the site's controller, null in single device mode */
	public AgentOIDs retrieveAgentOIDs()
	{
		return agentOIDs;
	}

	public TransferService.TransferMode getTransferMode()
	{
		return transferMode;
	}

	public void setTransferMode(TransferService.TransferMode transferMode)
	{
		this.transferMode = transferMode;
	}

	/**
	 * Forgets what the last operation learnt of the devices: their "init performed" flags and the
	 * control channel, which are found again by the next operation.
	 */
	public void resetinitflag()
	{
		for (Device device : getAllIpDevices())
		{
			device.getDeviceType().setInitPerformedFlag(false);
		}
		controlChannel = null;
	}

	// ------------------------------------------------------------------ operations

	/** The task that reports the subsystem's operation (finish completes it). */
	public void setSSTask(Task task)
	{
		this.ssTask = task;
	}

	/**
	 * Starts the transfer of the components on every LAN that has devices of their types. With
	 * sequential transfer only one LAN (or the single device) uses the WAN link at a time: the
	 * first one starts now, the others when the link is handed on.
	 *
	 * @param components  the software to transfer
	 * @param task        the subsystem task, completed by finish
	 * @param taskGroupId the operation id
	 */
	public void doTransfer(SWComponent[] components, Task task, int taskGroupId)
	{
		ssTask = task;
		List<Lan> targetLans = getTargetLans(components);
		String user = null;
		byte[] password = null;
		if (TransferService.TransferMode.SECURE == transferMode && components.length > 0
				&& components[0].getDeviceType() != null)
		{
			user = components[0].getDeviceType().getFtpLogin();
			password = ApplParams.instance().getSWDLPassword().getBytes();
		}
		ArrayList<IStateContext> contexts = new ArrayList<IStateContext>();
		for (Lan lan : targetLans)
		{
			contexts.add(new TransferStateContext(lan, getComponentsOfLan(lan, components), taskGroupId, user,
					password, transferMode, ssType, targetLans.size()));
		}
		startContexts(contexts, taskGroupId, SiteStateDB.getInstance().isSequentialTransfer());
	}

	/**
	 * Starts the install of the components on every LAN that has devices of their types.
	 *
	 * @param components  the software to install
	 * @param task        the subsystem task, completed by finish
	 * @param taskGroupId the operation id
	 */
	public void doInstall(SWComponent[] components, Task task, int taskGroupId)
	{
		ssTask = task;
		List<Lan> targetLans = getTargetLans(components);
		ArrayList<IStateContext> contexts = new ArrayList<IStateContext>();
		for (Lan lan : targetLans)
		{
			// the context takes the operation id third and the number of LANs last
			contexts.add(new InstallStateContext(lan, getComponentsOfLan(lan, components), taskGroupId, ssType,
					targetLans.size()));
		}
		startContexts(contexts, taskGroupId, false);
	}

	private void startContexts(ArrayList<IStateContext> contexts, int taskGroupId, boolean sequential)
	{
		if (contexts.isEmpty())
		{
			SwdlLogger.error(FILE, "No LAN of subsystem " + instanceId + " has devices for the selected software");
			finish(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE, 100));
			return;
		}
		MultisiteAdapter adapter = MultisiteAdapterFactory.getMultiSiteAdapter(taskGroupId);
		boolean single = SubSystemType.SS_SWDLSITE == ssType || SubSystemType.CONSOLE == ssType;
		Site site = null;
		if (!single)
		{
			site = SiteStateDB.getInstance().getSite(adapter.getSiteMode().getZoneId(),
					adapter.getSiteMode().getSiteId(), adapter.getSiteMode().getSubsiteId());
			site.setStateMachineContextList(contexts);
		}
		else if (sequential)
		{
			SiteStateDB.getInstance().getSingleDevice(ssAlias).setWanLinkTransfer(SiteStateDB.WanLinkTransfer.IN_PROGRESS);
		}
		for (int i = 0; i < contexts.size(); i++)
		{
			IStateContext context = contexts.get(i);
			if (site != null)
			{
				// the LAN's transfer or install is running until its end state sets the result
				swdl.SiteStateDB.Lan siteLan = site.getLan(((TransferInstallStateContext) context).getLan().getInstanceId());
				OperationStatus running = new OperationStatus(OperationStatus.State.INPROGRESS_SUCCESS);
				if (context instanceof TransferStateContext)
					site.setTransferStatus(siteLan, running);
				else
					site.setInstallStatus(siteLan, running);
			}
			if (sequential && site != null)
			{
				swdl.SiteStateDB.Lan lan = site.getLan(((TransferStateContext) context).getLan().getInstanceId());
				// the first LAN takes the WAN link; the others wait until it is handed on
				// (SiteStateMgr.startTransferForAnotherLan)
				if (i > 0)
				{
					site.setWanLinkTransfer(lan, SiteStateDB.WanLinkTransfer.NOT_STARTED);
					continue;
				}
				site.setWanLinkTransfer(lan, SiteStateDB.WanLinkTransfer.IN_PROGRESS);
			}
			new Thread((Runnable) context, "StateMachine-" + taskGroupId).start();
		}
	}

	/** LANs holding a device of one of the components' types, by ascending LAN id */
	private List<Lan> getTargetLans(SWComponent[] components)
	{
		List<Lan> targets = new ArrayList<Lan>();
		for (Lan lan : lans.values())
		{
			if (getComponentsOfLan(lan, components).length > 0)
			{
				targets.add(lan);
			}
		}
		targets.sort((first, second) -> Integer.compare(first.getLanId(), second.getLanId()));
		return targets;
	}

	private SWComponent[] getComponentsOfLan(Lan lan, SWComponent[] components)
	{
		List<SWComponent> ofLan = new ArrayList<SWComponent>();
		for (SWComponent component : components)
		{
			DeviceType componentType = component.getDeviceType();
			for (Enumeration<DeviceType> types = lan.getAllDeviceTypes(); componentType != null
					&& types.hasMoreElements();)
			{
				if (types.nextElement().getDeviceType() == componentType.getDeviceType())
				{
					ofLan.add(component);
					break;
				}
			}
		}
		return ofLan.toArray(new SWComponent[0]);
	}

	/**
	 * Ends the subsystem's operation: the subsystem task takes the given state.
	 */
	public void finish(OperationStatus status)
	{
		SwdlLogger.info(FILE, "finish, subsystem " + instanceId + " status " + status);
		if (ssTask == null)
		{
			SwdlLogger.warn(FILE, "finish, no subsystem task for " + instanceId);
			return;
		}
		ILogService.LogLevel level = OperationStatus.State.COMPLETED_SUCCESS == status.getState()
				? ILogService.LogLevel.SUCCESS : ILogService.LogLevel.ERROR;
		ssTask.updateStatePercent(status, ssAlias + " " + status.getState(), 100f, level);
	}

	/** @return "LAN alias:cause" for each device that failed */
	public Enumeration<String> getFailureCauses()
	{
		Vector<String> causes = new Vector<String>();
		for (Lan lan : lans.values())
		{
			for (Enumeration<String> lanCauses = lan.getFailureCauses(); lanCauses.hasMoreElements();)
			{
				String cause = lanCauses.nextElement();
				if (!cause.endsWith(":"))
				{
					causes.addElement(cause);
				}
			}
		}
		return causes.elements();
	}

	// ------------------------------------------------------------------ in-session flags

	/** Sets the in-session flags of the devices (through the site's structure type). */
	public StatusInfo setSession()
	{
		return agentOIDs == null ? setSessionGSeries() : agentOIDs.getSiteStructureType().setSession(this);
	}

	/** Overrides the in-session flags: clears and sets them again. */
	public StatusInfo resetSession()
	{
		return agentOIDs == null ? resetSessionGSeries() : agentOIDs.getSiteStructureType().resetSession(this);
	}

	public StatusInfo clearSession()
	{
		return agentOIDs == null ? clearSessionGSeries() : agentOIDs.getSiteStructureType().clearSession(this);
	}

	public StatusInfo setSessionGSeries()
	{
		return setSession(false);
	}

	public StatusInfo resetSessionGSeries()
	{
		return resetSession(false);
	}

	public StatusInfo clearSessionGSeries()
	{
		return clearSession(false);
	}

	/** D-series site: the D-series controllers have no in-session flag and are left out. */
	public StatusInfo setSessionDSeries()
	{
		return setSession(true);
	}

	public StatusInfo resetSessionDSeries()
	{
		return resetSession(true);
	}

	public StatusInfo clearSessionDSeries()
	{
		return clearSession(true);
	}

	/**
	 * @return 4 (in another session) or -1 (failure) of the first device that gives it, 3 if no
	 *         device supports the flag, else 0
	 */
	private StatusInfo setSession(boolean skipDSeries)
	{
		boolean anySupports = false;
		for (IPDevice device : getSessionDevices(skipDSeries))
		{
			StatusInfo status = device.inSessionSet();
			if (status.getStatus() == StatusInfo.AGENT_IN_SESSION || status.getStatus() == StatusInfo.SESSION_FAILURE)
			{
				return new StatusInfo().setStatus(status.getStatus(), device.getDevAlias());
			}
			anySupports |= status.getStatus() != StatusInfo.AGENT_NOT_SUPPORT_INSESSION;
		}
		return new StatusInfo().setStatus(anySupports ? StatusInfo.SESSION_SUCCESS
				: StatusInfo.AGENT_NOT_SUPPORT_INSESSION, ssAlias);
	}

	private StatusInfo resetSession(boolean skipDSeries)
	{
		for (IPDevice device : getSessionDevices(skipDSeries))
		{
			StatusInfo status = device.inSessionClear();
			if (status.getStatus() == StatusInfo.SESSION_CLEAR_FAILURE)
			{
				return new StatusInfo().setStatus(status.getStatus(), device.getDevAlias());
			}
			status = device.inSessionSet();
			if (status.getStatus() == StatusInfo.SESSION_FAILURE || status.getStatus() == StatusInfo.AGENT_IN_SESSION)
			{
				return new StatusInfo().setStatus(StatusInfo.SESSION_FAILURE, device.getDevAlias());
			}
		}
		return new StatusInfo().setStatus(StatusInfo.SESSION_SUCCESS, ssAlias);
	}

	private StatusInfo clearSession(boolean skipDSeries)
	{
		String failed = "";
		for (IPDevice device : getSessionDevices(skipDSeries))
		{
			if (device.inSessionClear().getStatus() == StatusInfo.SESSION_CLEAR_FAILURE)
			{
				failed += device.getDevAlias() + " ";
			}
		}
		return failed.isEmpty() ? new StatusInfo().setStatus(StatusInfo.SESSION_CLEAR_SUCCESS, ssAlias)
				: new StatusInfo().setStatus(StatusInfo.SESSION_CLEAR_FAILURE, failed.trim());
	}

	private List<IPDevice> getSessionDevices(boolean skipDSeries)
	{
		List<IPDevice> devices = new ArrayList<IPDevice>();
		for (IPDevice device : getAllIpDevices())
		{
			if (!(skipDSeries && device.isDSeriesDevice()))
			{
				devices.add(device);
			}
		}
		return devices;
	}

	private List<IPDevice> getAllIpDevices()
	{
		List<IPDevice> devices = new ArrayList<IPDevice>();
		for (Lan lan : lans.values())
		{
			for (Enumeration<Device> lanDevices = lan.getAllDevices(); lanDevices.hasMoreElements();)
			{
				Device device = lanDevices.nextElement();
				if (device instanceof IPDevice)
				{
					devices.add((IPDevice) device);
				}
			}
		}
		return devices;
	}

	public String toString()
	{
		return "SubSystem " + instanceId + " (" + ssAlias + ", " + ssType + ")";
	}
}
