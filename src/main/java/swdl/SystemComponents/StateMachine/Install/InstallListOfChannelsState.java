/*
 * Installs software on the devices of a list of channels on one LAN, as one step of the install
 * state machine. init resolves each channel index through siteStateMgr and counts the devices each
 * channel is expected to have. execute starts one Task per device on the context's LAN and
 * registers this object as the listener of each Task. progressUpdate counts every finished task
 * under the channel instance id the task carries, and calls stepFinished once the counted total
 * equals the expected total. doNextStep reports each channel's outcome to the GUI, records the end
 * time and hands control back to the parent state.
 */
package swdl.SystemComponents.StateMachine.Install;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.util.ConcurrentHashSet;

import swdl.Gui.Multisite.ILogService;
import swdl.Gui.Summary.SummaryAdapter;
import swdl.Gui.Summary.UpdateProgressInfoEvent;
import swdl.SWRepository.SWComponent;
import swdl.SiteStateDB.OperationStatus;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SiteStateMgr.SiteStateMgr;
import swdl.SystemComponents.Channel;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.StateMachine.SyncState;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.Task;
import swdl.SystemComponents.TaskListnerIF;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.DevicesGroupInstallationInformation;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaSwdlConstants;

public class InstallListOfChannelsState extends SyncState implements TaskListnerIF, SwdlConstants, nmaSwdlConstants{

	private final String FILE = getClass().getSimpleName() + ".java";
	/**
	 * Defaults to the shared SiteStateDB instance, and only the five-argument constructor replaces
	 * it; init reads the LAN's devices from whichever instance is set.
	 */
	private SiteStateDB siteStateDB = SiteStateDB.getInstance();
	private InstallStateContext installStateContext;
	private PrepareInstallChannelsState parentState;
	/**
	 * Channel indexes, not instance ids: both init and execute resolve each index through
	 * siteStateMgr.getChannel, so this list's order is the order in which channels are started.
	 */
	private ArrayList<Integer> listOfChannels;
	/**
	 * Overwritten for every device that execute starts, so it refers only to the last task
	 * created; progressUpdate works from the Task passed to it, not from this field.
	 */
	private Task installTask;
	/**
	 * Key under which progressUpdate stores a failed task's status with
	 * siteStateMgr.updateOperationStatus; it is the simple class name, so every instance of this
	 * class uses the same key.
	 */
	private String key = getClass().getSimpleName();
	private String auditString = "";
	private String auditStringPreffix = "";

	/**
	 * Channels resolved in init; doNextStep walks this set to report one result per channel, in
	 * the set's iteration order rather than the listOfChannels order.
	 */
	private ConcurrentHashSet<Channel> channels = new ConcurrentHashSet<Channel>();

	/**
	 * Expected device count per channel instance id, filled in init; progressUpdate sums the
	 * finished counts over this map's key set.
	 */
	private ConcurrentHashMap<String, Integer> numberOfChannelDevices = new ConcurrentHashMap<String, Integer>();
	/**
	 * Finished-task count per channel instance id, set to 0 in init and raised by one on each
	 * progressUpdate call; every task's instance id must already be a key here before that task
	 * reports.
	 */
	private ConcurrentHashMap<String, Integer> numberOfChannelDevicesInstalled = new ConcurrentHashMap<String, Integer>();
	/**
	 * Sum of the expected per-channel counts; progressUpdate finishes the step when the finished
	 * counts reach it, and execute finishes the step at once when it is 0.
	 */
	private int numberOfAllChannelDevices = 0;
	
	/**
	 * Timing and concurrency record for this channel group, obtained from siteStateMgr: execute
	 * registers the start and adds the started devices, and doNextStep registers the end.
	 */
	private DevicesGroupInstallationInformation devicesGroupInstallationInformation;
	
	/**
	 * Injects the state manager and the site database before init runs, because init already uses
	 * both.
	 */
	public InstallListOfChannelsState(PrepareInstallChannelsState parentState, ArrayList<Integer> listOfChannels, IStateContext siteStateContext, SiteStateMgr siteStateMgr, SiteStateDB siteStateDB) {
		super(siteStateContext.getOperationId());
		this.siteStateMgr = siteStateMgr;
		this.siteStateDB = siteStateDB;
		init(parentState, listOfChannels, siteStateContext);
	}
	
	/**
	 * Keeps the inherited siteStateMgr and the default SiteStateDB instance.
	 */
	public InstallListOfChannelsState(PrepareInstallChannelsState parentState, ArrayList<Integer> listOfChannels, IStateContext siteStateContext) {
		super(siteStateContext.getOperationId());
		init(parentState, listOfChannels, siteStateContext);
	}
	
	/**
	 * Every listed channel is first registered at 0 in both count maps. Its expected count is then
	 * set to the number of device keys in its database channel that also exist on the context's
	 * LAN. For example, a database channel with devices A, B and C, of which only A and C are on
	 * the LAN, gives 2. A channel missing from the database gives 0.
	 */
	private void init(PrepareInstallChannelsState parentState, ArrayList<Integer> listOfChannels, IStateContext siteStateContext) {
		this.installStateContext = (InstallStateContext)siteStateContext;
		this.parentState = parentState;
		this.listOfChannels = listOfChannels;
		
		int zoneId  	= this.installStateContext.getZoneId();
		int siteId 		= this.installStateContext.getSiteId();
		int subsiteId 	= this.installStateContext.getSubsiteId();
		
		// Builds progress text from the channel ids: each id is followed by a comma, and the last
		// comma is then replaced by "]". For example, ids 3 and 5 give "[3,5," and then "[3,5]".
		StringBuilder channelListLog = new StringBuilder("[");
		for (int channelIndex : this.listOfChannels)
		{
			Channel channel = siteStateMgr.getChannel(channelIndex);
			
			numberOfChannelDevices.put(channel.getInstanceId(), 0);
			numberOfChannelDevicesInstalled.put(channel.getInstanceId(), 0);
			channelListLog.append(channel.getChannelId()).append(",");
		}
		//delete last "," and put "]" at the end
		channelListLog.replace(channelListLog.lastIndexOf(","), channelListLog.lastIndexOf(",") + 1, "]");
		
		SummaryAdapter.getInstance().handleEvent(
				new UpdateProgressInfoEvent(this.installStateContext.getSystemKeyIdentificator(), "Install channels:" + channelListLog.toString()));
		
		for (int channelIndex : this.listOfChannels)
		{
			Channel channel = siteStateMgr.getChannel(channelIndex);
			swdl.SiteStateDB.Channel dbChannel = siteStateMgr.getChannelFromSiteStateDb(channelIndex);
			
			// Looks the LAN up under the key "zone.site.lanId"; for example, zone 1, site 2 and
			// LAN 3 give "1.2.3".
			ConcurrentHashMap devices = siteStateDB.getSite(zoneId, siteId, subsiteId)
					.getLan(zoneId + "." + siteId + "." + installStateContext.getLanId())
					.getAllDevices();
			
			int devNumber = 0;
			
			if (null != dbChannel) 
			{
				// Only keys that are also in the LAN's device map are counted. This matches
				// execute, which skips any device whose LAN differs from the context's LAN.
				for (String key : dbChannel.getAllDevices().keySet())
				{
					if (devices.containsKey(key))
					{
						devNumber++;
					}
				}
			}

			channels.add(channel);
			String channelInstanceId = channel.getInstanceId();
			numberOfChannelDevices.put(channelInstanceId, devNumber);
			// The total is accumulated here rather than summed from the map, so a channel index
			// that is listed twice adds its devices to the total twice while the map keeps one
			// entry.
			numberOfAllChannelDevices += devNumber;
			
		}
		
		devicesGroupInstallationInformation = siteStateMgr.getChannelsInstallationInformation(this.listOfChannels);
	}

	/**
	 * For each listed channel, picks the software component and starts one Task per device of that
	 * channel on the context's LAN. Results arrive later through progressUpdate. Each Task carries
	 * the channel instance id, and progressUpdate uses that id to credit the result to the right
	 * channel.
	 */
	@Override
	public void execute(IStateContext siteStateContext) 
	{
		//start counting time
		devicesGroupInstallationInformation.regiterStartDate();
		
		Channel channel;
		this.installStateContext = (InstallStateContext)siteStateContext;

		// Prefix of the form "[lanInstanceId][lanAlias] " that starts every audit line of this
		// state.
		auditStringPreffix = "[" + this.installStateContext.getLan().getInstanceId() + "][" + this.installStateContext.getLan().getLanAlias() + "] ";
		
		auditString = auditStringPreffix + "begin execute InstallListOfChannelsState ";
		SwdlLogger.info(FILE, auditString);

		for (int channelIndex : listOfChannels)
		{
		  channel = siteStateMgr.getChannel(channelIndex);

		  auditString = auditStringPreffix + "starting channel install, channel: " + channel.getChannelAlias();
		  SwdlLogger.info(FILE, auditString);
		  
		  // find the software component for channel member devices
		  SWComponent chanSW = null;
		  // Scans the context's components in order and takes the first one whose device type is a
		  // channel member. A component with no device type found before that match ends the whole
		  // step as failed, even if tasks for earlier channels have already been started.
		  for (SWComponent sw : this.installStateContext.getSWComponents())
		  {
			if (null == sw.getDeviceType())
			{
				auditString = auditStringPreffix + "InstallListOfChannelsState, Incorrect software component";
				SwdlLogger.error(FILE, auditString);

				//mark operation as completed
				stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));

				// Returning here leaves the remaining channels unstarted.
				return;
			}
			if (sw.getDeviceType().isChannelMember())
			{
				chanSW = sw;
				break;
			}
		  }
		  
		  // Counts only the devices that received a task on this LAN; the count is added to the
		  // group information after the channel's device loop.
		  int concurrentlyInstalledDevices = 0;
		  
		  Enumeration deviceSet = channel.getAllDevices();
		  Device dev;

		  while (deviceSet.hasMoreElements())
		  {
			dev = (Device) deviceSet.nextElement();

			//operate only on devices with the same lan id
			if (!dev.getLan().equals(this.installStateContext.getLan())){
				// Devices on another LAN are skipped here, and init also left them out of the
				// expected count.
				continue;
			}

			// The second argument, the channel instance id, becomes the key that progressUpdate
			// uses; the third argument is the device type as text.
			installTask = new Task(2, channel.getInstanceId(), String.valueOf(dev.getDevType()), this.installStateContext);
			installTask.addListner(this);
			concurrentlyInstalledDevices++;

			// Without a channel-member component, the device is still moved to the VLAN, with
			// version index -1 and no version string, and it still reports through this task.
			if (null == chanSW)
			{
				auditString = auditStringPreffix + "move " + dev.getDevAlias() + " to vlan";
				SwdlLogger.info(FILE, auditString);

				dev.moveDeviceToVlan(installTask, this.installStateContext.getOperationId(), -1, null, false);
				continue;
			}
			// The first channel in the installation order gets a direct install instead of a VLAN
			// move in two cases: on a simulcast site with a single LAN that is not LAN 0, or on a
			// repeater site with a D-series LAN.
			if (shouldForceInstallFirstForSimulcastSite(channelIndex) || shouldForceInstallFirstForRepeaterSite(channelIndex))
			{
				auditString = auditStringPreffix + "first batch channel install " + dev.getDevAlias();
				SwdlLogger.info(FILE, auditString);
				dev.doInstall(chanSW, installTask, this.installStateContext.getOperationId(), true);
			}
			else
			{
				auditString = auditStringPreffix + "move " + dev.getDevAlias() + " to vlan";
				SwdlLogger.info(FILE, auditString);
				// An LSS device keeps its own version index and string; every other device takes
				// the NMA version of the channel-member component.
				if (dev.getDeviceTypeInfo() == DeviceTypeConstantInformation.LSS) {
					dev.moveDeviceToVlan(installTask, this.installStateContext.getOperationId(), dev.getVerIndex(), dev.getVerString(), false);
				} else {
					dev.moveDeviceToVlan(installTask, this.installStateContext.getOperationId(), chanSW.getNmaVerIndex(), chanSW.getNmaVersionString(), false);
				}
			}
		  }
		  devicesGroupInstallationInformation.incrementConcurrentlyInstalledDevicesCount(concurrentlyInstalledDevices);
		}

		// With no counted devices no callback can reach the completion check, so finish here.
		if (0 == numberOfAllChannelDevices)
		{
			stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_SUCCESS));
		}
	}

	/**
	 * True only on a simulcast subsystem, on a LAN that is not dual and whose id is not 0, and
	 * only for the channel that siteStateMgr places at position 0 of the installation order.
	 */
	private boolean shouldForceInstallFirstForSimulcastSite(int channelIndex) {
		return  SubSystemType.SIMULCAST == siteStateMgr.getSubSystemType() && !installStateContext.getLan().isDualLan() && 0 != installStateContext.getLan().getLanId() && siteStateMgr.getChannelIndexForInstallationOrder(0) == channelIndex;
	}

	/**
	 * True only on an IRSITE subsystem with a D-series LAN, and only for the channel at position 0
	 * of the installation order.
	 */
	private boolean shouldForceInstallFirstForRepeaterSite(int channelIndex) {
		return  SubSystemType.IRSITE == siteStateMgr.getSubSystemType() && installStateContext.getLan().isDSeriesLan() && siteStateMgr.getChannelIndexForInstallationOrder(0) == channelIndex;
	}

	/**
	 * Each call counts one more finished device for the task's channel and records success or
	 * failure with siteStateMgr. The step is finished with COMPLETED_SUCCESS even when some tasks
	 * failed; failures are recorded only through updateOperationStatus and the per-channel failure
	 * counters.
	 */
	public void progressUpdate(Task task) {
		//synchronize section because only one channel install task can update those data at the same time
		synchronized(this)
		{
			String channelInstanceId = task.getInstanceId();
			int numberOfInstallLAN = numberOfChannelDevicesInstalled.get(channelInstanceId);
			numberOfInstallLAN++;
			numberOfChannelDevicesInstalled.put(channelInstanceId, numberOfInstallLAN);

			if (OperationStatus.State.COMPLETED_FAILURE == task.getState().getState())
			{
				siteStateMgr.updateNumberOfFailureChannelInstalls(channelInstanceId);
				siteStateMgr.updateOperationStatus(key, task.getState());

				// On a simulcast subsystem, a failed comparator counts as a failed CM for the
				// channel. Any other failure there, and every failure outside simulcast, counts as
				// a failed BR for the channel on this LAN.
				if (SubSystemType.SIMULCAST == siteStateMgr.getSubSystemType())
				{
					if (task.getDeviceType().isThisDeviceAComparator())
					{
						auditString = auditStringPreffix + "move device to vlan failed for CM on channel " + task.getInstanceId();
						SwdlLogger.error(FILE, auditString);

						siteStateMgr.updateNumberOfFailedCM(channelInstanceId);
					}
					else
					{
						auditString = auditStringPreffix + "move device to vlan failed for BR on channel " + task.getInstanceId();
						SwdlLogger.error(FILE, auditString);
						
						siteStateMgr.updateNumberOfFailedBR(channelInstanceId, installStateContext.getLanId());
					}
				}
				else
				{
					auditString = auditStringPreffix + "move device to vlan failed for BR on channel " + task.getInstanceId();
					SwdlLogger.error(FILE, auditString);
					
					siteStateMgr.updateNumberOfFailedBR(channelInstanceId, installStateContext.getLanId());
				}
			}
			else
			{
				auditString = auditStringPreffix + "move device to vlan success on channel " + task.getInstanceId();
				SwdlLogger.info(FILE, auditString);
				siteStateMgr.updateNumberOfSuccessChannelInstalls(channelInstanceId);
			}
			
			// Recomputed from the maps on every call. For example, expected counts of 2 and 3 give
			// a total of 5, so the fifth callback across both channels finishes the step.
			int numberOfAllChannelDevicesInstalled = 0;
			for (String instanceId : numberOfChannelDevices.keySet())
			{
				numberOfAllChannelDevicesInstalled += numberOfChannelDevicesInstalled.get(instanceId);
			}
			
			// The test is an equality, so only the callback that brings the sum to the total
			// finishes the step; a later extra callback does not finish it again.
			if (numberOfAllChannelDevices == numberOfAllChannelDevicesInstalled)
			{
				stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_SUCCESS));
			}
		} //end of synchronized section
	}

	@Override
	public void percentUpdate(Task task) {
	}

	/**
	 * Sends a final 100% result per channel to the GUI, marked failed when siteStateMgr reports
	 * the channel as failed on this LAN. It then records the end time and updates the summary.
	 * Control returns to the parent state last.
	 */
	@Override
	public void doNextStep() 
	{
		Task task;
		for (Channel channel : channels)
		{
			// A separate reporting Task named "chn" carries the per-channel result; it is not one
			// of the device tasks.
			task = new Task(2, channel.getInstanceId(), "chn", installStateContext);
			if (siteStateMgr.isChannelFailed(channel.getInstanceId(), this.installStateContext.getLan().getLanId()))
			{
				task.updateGUI(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE), "Install Channel Index " + channel.getChannelId() + ", " + this.installStateContext.getLan().getLanAlias() + " Failed", Float.valueOf("100.00") , ILogService.LogLevel.ERROR);
			}
			else
			{
				task.updateGUI(new OperationStatus(OperationStatus.State.COMPLETED_SUCCESS), "Install Channel Index " + channel.getChannelId() + ", " + this.installStateContext.getLan().getLanAlias() + " Successful", Float.valueOf("100.00") );
			}

		}
		
		//register end time
		devicesGroupInstallationInformation.registerEndDate();
		
		SummaryAdapter.getInstance().handleEvent(
				new UpdateProgressInfoEvent(this.installStateContext.getSystemKeyIdentificator(), "Install channels finished."));

		//back to parent
		parentState.doNextStep();
	}

	public SiteStateDB getSiteStateDB() {
		return siteStateDB;
	}

	/**
	 * Replaces the map that progressUpdate increments and sums; the new map needs an entry for
	 * every key of numberOfChannelDevices.
	 */
	public void setNumberOfChannelDevicesInstalled(ConcurrentHashMap<String, Integer> numberOfChannelDevicesInstalled) {
		this.numberOfChannelDevicesInstalled = numberOfChannelDevicesInstalled;
	}

	/**
	 * Overrides the total computed in init, which changes when progressUpdate finishes the step
	 * and whether execute finishes it at once on 0.
	 */
	public void setNumberOfAllChannelDevices(int numberOfAllChannelDevices) {
		this.numberOfAllChannelDevices = numberOfAllChannelDevices;
	}

}
