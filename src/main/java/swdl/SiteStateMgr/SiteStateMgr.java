/*
 * Tracks software transfer and install state for one operation, which targets a console, a single
 * device or one subsite of a multisite system. The constructor picks the mode from the adapter's
 * subsystem type. In site mode it also loads the subsite's channels and builds a priority-based
 * installation order over them. Callers record failed CM and BR/PB installs, per-key operation
 * statuses and per-lan progress. continueChannelInstall, isChannelFailed and checkFailsoftMode
 * read those records back. WAN-link transfers are chained: finishing one lan starts the next lan
 * of the same site that has not started, or else the next queued operation.
 */
package swdl.SiteStateMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import pnm.util.PnmActiveObject;
import pnm.util.PnmEvent;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.ProgressLogs.GenerateDevicesGroupInstallationStatusLog;
import swdl.ProgressLogs.SWDLLogManager;
import swdl.RSBuilder.SubsystemIdentifier;
import swdl.SWRepository.SWComponent;
import swdl.SiteStateDB.Device;
import swdl.SiteStateDB.Lan;
import swdl.SiteStateDB.OperationStatus;
import swdl.SiteStateDB.Site;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SystemComponents.Channel;
import swdl.SystemComponents.StateMachine.ILastState;
import swdl.SystemComponents.StateMachine.ISyncState;
import swdl.SystemComponents.StateMachine.TransferInstallStateContext;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.Task;
import swdl.Util.ChannelsInstallationInformation;
import swdl.Util.DevicesGroupInstallationInformation;
import swdl.Util.OperationType;
import swdl.Util.ProxyDevicesInstallationInformation;
import swdl.Util.Sorts;
import swdl.Util.SwdlLogger;

public class SiteStateMgr extends PnmActiveObject
{
    /**
     * Sentinel marking the subsite counters as unset. setNumberOfActiveSubsites writes a counter
     * only while it holds this value, and clearAfterStateMachine puts it back.
     */
    private static final int VALUE_NOT_INITIALIZED = -1;
    private static final String PROXY_DEVICES_GROUP_DESCRIPTION = "Site Controller/RDM Devices";
    /**
     * Simple class name, passed as the source tag on every SwdlLogger call in this class.
     */
    private final String FILE = this.getClass().getSimpleName();
    private final int operationId;
    private int zoneId;
    private int siteId;
    private int subsiteId;
    /**
     * Bound to this operation's id; both addStateToSync overloads forward to it along with a
     * subsite count.
     */
    private final StateObserver stateObserver;
    // contains sum of BR and PB failed install
    private final ConcurrentHashMap<String, Integer> mapOfFailedBRInstall = new ConcurrentHashMap<>();
    // contains sum of PB failed install per lan
    private final ConcurrentHashMap<String, Integer> mapOfFailedBRInstallPerLan = new ConcurrentHashMap<>();
    /**
     * Count of failed CM installs per channel instance id. continueChannelInstall compares it with
     * the channel's CM count, and isChannelFailed reads it for lan 0.
     */
    private final ConcurrentHashMap<String, Integer> mapOfFailedCMInstall = new ConcurrentHashMap<>();

    //state of the operation per site
    private final ConcurrentHashMap<String, OperationStatus> operationStatus = new ConcurrentHashMap<>();
    /**
     * Subsites still taking part, decremented as subsites drop out; passed as the sync count for
     * ISyncState registrations.
     */
    private final AtomicInteger numOfActiveSubsites = new AtomicInteger(VALUE_NOT_INITIALIZED);
    // total number of subsites in a site
    private final AtomicInteger numOfAllSubsites = new AtomicInteger(VALUE_NOT_INITIALIZED);
    private boolean isSingleDeviceMode = false;
    private boolean isConsoleMode = false;
    /**
     * Plain holder; checkFailsoftMode reads the adapter's multiple-channels value, not this field.
     */
    private int multipleChannelsInstall;
    /**
     * Sticky flag: continueChannelInstall sets it to true and nothing in this class resets it.
     */
    private boolean isFirstChannelInstallFailed = false;
    private boolean areChannelsProgressLogged = false;
    /**
     * Filled once in the constructor with the mode, operation id and identity hash; toString
     * returns it.
     */
    private final StringBuilder stringBuilder = new StringBuilder();
    /**
     * Assigned only in site mode, so every method that dereferences it needs site mode.
     */
    private Site site = null;
    private Vector<Channel> channelVector = null; // contains channels for site/consolemode/singledevicemode sorted in descending order
    /**
     * Indices into channelVector listed in installation order; position 0 is the channel installed
     * first.
     */
    List<Integer> channelInstallationOrder = null;
    /**
     * Maps each channel index to its group's installation information; several indices can share
     * one object.
     */
    private Map<Integer, ChannelsInstallationInformation> channelsInstallationInformationsMap = new HashMap<Integer, ChannelsInstallationInformation>();
    private ProxyDevicesInstallationInformation proxyDevicesInstallationInformation;

    protected SiteStateMgr(final int operationIdPar)
    {
        operationId = operationIdPar;
        stateObserver = new StateObserver(operationId);
        // The adapter is looked up through the factory by operationId on every call, not cached.
        SubSystemType type = this.getMultisiteAdapter().getSubSystemType();
        if (type.equals(SubSystemType.CONSOLE))
        {
            isConsoleMode = true;
            stringBuilder.append(String.format("consoleMode,operationId:%d,hash:%d", operationId,
                            System.identityHashCode(this)));
        }
        else if (type.equals(SubSystemType.SS_SWDLSITE))
        {
            isSingleDeviceMode = true;
            stringBuilder.append(String.format("singleDeviceMode,operationId:%d,hash:%d", operationId,
                            System.identityHashCode(this)));
        }
        else
        {
            SubsystemIdentifier subSystemIdentifier = this.getMultisiteAdapter().createSubsystemIdentifier();
            zoneId = subSystemIdentifier.getZoneId();
            siteId = subSystemIdentifier.getSiteId();
            subsiteId = subSystemIdentifier.getSubsiteId();
            site = SiteStateDB.getInstance().getSite(zoneId, siteId, subsiteId);
            // On construction channelVector still holds its null initializer, so this branch
            // always runs here.
            if (isChannelVectorNotInitialized())
            {
                // sortChannels must come first, because the installation order is built from
                // channelVector's indices and the site's per-channel priorities.
                sortChannels();
                createChannelInstallationOrder();
            }
            stringBuilder.append(String.format("siteMode,operationId:%d,[%s,%s,%s],hash:%d", operationId, zoneId,
                            siteId, subsiteId, System.identityHashCode(this)));
        }

    }

    /**
     * True when the vector is null or holds no channels.
     */
    private boolean isChannelVectorNotInitialized()
    {
        return null == channelVector ? true : 0 == channelVector.size();
    }

    /**
     * This method is used to create order of installation of channels in multisite.
     */
    public void createChannelInstallationOrder()
    {
        // Sums the four priority differences channel2 minus channel1, so the channel with the
        // larger total sorts first. Example: channel1 has control-capable priority 1 and all else
        // 0, and channel2 is all 0; the result is 0-1 = -1, so o1 goes first. Collections.sort is
        // stable, so equal totals keep channelVector order.
        class ComparatorChannelInstallationPriority implements Comparator<Integer>
        {
            @Override
            public int compare(Integer o1, Integer o2)
            {
                int compareValue = 0;
                // Resolves each vector index to its SiteStateDB channel by instance id; this needs
                // site set and the channel present in it.
                swdl.SiteStateDB.Channel channel1 = site.getChannel(channelVector.get(o1).getInstanceId());
                swdl.SiteStateDB.Channel channel2 = site.getChannel(channelVector.get(o2).getInstanceId());
                compareValue += channel2.getIsControlCapablePriority() - channel1.getIsControlCapablePriority();
                compareValue += channel2.getIsActiveChannelPriority() - channel1.getIsActiveChannelPriority();
                compareValue += channel2.getIsVoiceChannelPriority() - channel1.getIsVoiceChannelPriority();
                compareValue += channel2.getIsControlChannelPriority() - channel1.getIsControlChannelPriority();
                return compareValue;
            }
        }
        // Sorts indices 0..n-1 rather than the channels, so channelVector keeps its own order.
        // Example: with three channels where index 2 has the highest total and 0 and 1 tie, the
        // order becomes [2, 0, 1].
        channelInstallationOrder = new ArrayList<Integer>();
        for (int i = 0; i < channelVector.size(); i++)
        {
            channelInstallationOrder.add(i);
        }
        Collections.sort(channelInstallationOrder, new ComparatorChannelInstallationPriority());
    }

    /**
     * set number of active subsites, only if not yet initialized
     * 
     * @param numberOfSubsites
     */
    public void setNumberOfActiveSubsites(final int numberOfSubsites)
    {
        // Only the first call after construction or clearAfterStateMachine takes effect. Both
        // counters start equal, and afterwards only the active count is decremented.
        if (numOfActiveSubsites.get() == VALUE_NOT_INITIALIZED)
        {
            numOfActiveSubsites.set(numberOfSubsites);
        }
        if (numOfAllSubsites.get() == VALUE_NOT_INITIALIZED)
        {
            numOfAllSubsites.set(numberOfSubsites);
        }
    }

    /**
     * decrements the number of active subsites
     */
    public void decrementNumberOfActiveSubsites()
    {
        // No lower bound: decrementing while unset turns -1 into -2.
        numOfActiveSubsites.decrementAndGet();
    }

    /**
     * get subsystem type of subsite
     * 
     * @return
     */
    public SubSystemType getSubSystemType()
    {
        // Reads the type from the SiteStateDB site, so this needs site mode; the constructor uses
        // the adapter's type instead.
        return site.getSiteType();
    }

    /**
     * get isSingleDevice flag
     * 
     * @return
     */
    public boolean isSingleDeviceMode()
    {
        return this.isSingleDeviceMode;
    }

    /**
     * get isConsole mode flag
     * 
     * @return
     */
    public boolean isConsoleMode()
    {
        return this.isConsoleMode;
    }

    /**
     * Get number of channel to be installed in failsoft mode
     * 
     * @return
     */
    public int getMultipleChannelsInstall()
    {
        return multipleChannelsInstall;
    }

    /**
     * 
     * @param multipleChannelsInstall
     */
    public void setMultipleChannelsInstall(final int multipleChannelsInstall)
    {
        this.multipleChannelsInstall = multipleChannelsInstall;
    }

    /**
     * This method updates number of failed CM to the instanceId of the channel
     * 
     * @param instanceId
     */
    public synchronized void updateNumberOfFailedCM(final String instanceId)
    {
        // This check-then-put is done under the object lock, so concurrent synchronized updates
        // cannot lose an increment. Example: the first failure for an id stores 1 and the next
        // stores 2.
        if (null == mapOfFailedCMInstall.get(instanceId))
        {
            mapOfFailedCMInstall.put(instanceId, 1);
        }
        else
        {
            int numberOfFailedCM = mapOfFailedCMInstall.get(instanceId);
            mapOfFailedCMInstall.put(instanceId, ++numberOfFailedCM);
        }
    }

    /**
     * update number of failed BR/PB per lan per channel
     * 
     * @param instanceId
     */
    public synchronized void updateNumberOfFailedBR(final String instanceId, final int lanIndex)
    {
        // update mapOfFailedBRInstall
        if (null == mapOfFailedBRInstall.get(instanceId))
        {
            // First failure for this channel across all lans.
            mapOfFailedBRInstall.put(instanceId, 1);
        }
        else
        {
            int numberOfFailedBR = mapOfFailedBRInstall.get(instanceId);
            mapOfFailedBRInstall.put(instanceId, ++numberOfFailedBR);
        }

        // update mapOfFailedBRInstallPerLan
        String instanceIdLan = instanceId + "." + lanIndex;
        // The per-lan key joins instance id and lan index with a dot, so id X on lan 2 becomes
        // "X.2".
        if (null == mapOfFailedBRInstallPerLan.get(instanceIdLan))
        {
            mapOfFailedBRInstallPerLan.put(instanceIdLan, 1);
        }
        else
        {
            int numberOfFailedBR = mapOfFailedBRInstallPerLan.get(instanceIdLan);
            mapOfFailedBRInstallPerLan.put(instanceIdLan, ++numberOfFailedBR);
        }
    }

    /**
     * gets if first channel to be installed has failed
     * 
     * @return true is failed, false otherwise
     */
    public boolean isFirstChannelInstallFailed()
    {
        return isFirstChannelInstallFailed;
    }

    /**
     * get boolean that indicates whether channel progress is logged
     * 
     * @return
     */
    public boolean areChannelsProgressLogged()
    {
        return areChannelsProgressLogged;
    }

    /**
     * set the boolean that indicates whether channel progress is logged
     * 
     * @param areChannelsProgressLogged
     */
    public void setChannelsProgressLogged(final boolean areChannelsProgressLogged)
    {
        this.areChannelsProgressLogged = areChannelsProgressLogged;
    }

    /**
     * Determines if we can continue with channels installation or not. If a failure occurs in first installed channel
     * system enters completed fail state without installing other channels
     * 
     * @param channels
     * @return true if can continue with channels installation, false otherwise.
     */
    public boolean continueChannelInstall(final ArrayList<Integer> channels)
    {
        // channel installed first
        if (channels.contains(this.getChannelIndexForInstallationOrder(0)))
        {
            // Only the channel first in installation order can stop the run; if the given indices
            // do not include it, the method returns true.
            String instanceId = getChannel(this.getChannelIndexForInstallationOrder(0)).getInstanceId();
            // For simulcast sites, failing every CM stops the run; otherwise any BR/PB failure
            // stops it. Other site types only look at BR failures.
            if (SubSystemType.SIMULCAST == site.getSiteType())
            {
                Integer totalCM = mapOfFailedCMInstall.get(instanceId);
                // A channel missing from the site counts as having 0 CMs.
                int numOfCM = null == site.getChannel(instanceId) ? 0 : site.getChannel(instanceId).getNumberOfCM();

                // Example: a channel with 3 CMs and 3 recorded failures takes the else branch and
                // stops. With 2 failures the BR count decides. With no CM failures recorded (null)
                // the BR count also decides.
                if ((null == totalCM) || (numOfCM != totalCM))
                {
                    // not all cm have failed, then check pb
                    Integer totalBR = mapOfFailedBRInstall.get(instanceId);
                    if (null != totalBR && totalBR >= 1)
                    {
                        isFirstChannelInstallFailed = true;
                        return false;
                    }
                }
                else
                {
                    // all cm have failed
                    isFirstChannelInstallFailed = true;
                    return false;
                }
            }
            else
            {
                // check all BR
                Integer totalBR = mapOfFailedBRInstall.get(instanceId);
                if (null != totalBR && totalBR >= 1)
                {
                    isFirstChannelInstallFailed = true;
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * add state to sync based on number of active subsites this subsite has
     * 
     * @param state
     * @param syncState
     */
    public final void addStateToSync(final String state, final ISyncState syncState)
    {
        // Passes the current active count, so setNumberOfActiveSubsites must run first; otherwise
        // -1 is passed.
        stateObserver.addStateToSync(state, syncState, numOfActiveSubsites.get());
    }

    /**
     * add last state to sync based on number of all subsites this subsite has
     * 
     * @param state
     * @param lastState
     */
    public final void addStateToSync(final String state, final ILastState lastState)
    {
        // Uses the total subsite count, which decrements do not reduce, so last states wait for
        // every subsite.
        stateObserver.addStateToSync(state, lastState, numOfAllSubsites.get());
    }

    /**
     * clear after transfer or install
     */
    public final void clearAfterStateMachine()
    {
        // Resetting both counters to the sentinel lets the next run's setNumberOfActiveSubsites
        // store fresh values.
        stateObserver.clearObserver();
        numOfActiveSubsites.set(VALUE_NOT_INITIALIZED);
        numOfAllSubsites.set(VALUE_NOT_INITIALIZED);
    }

    /**
     * Sorts channels and adds them to the vector.
     */
    private synchronized void sortChannels()
    {
        String outputString = "";
        outputString += "begin sortChannels";
        SwdlLogger.info(FILE, outputString);
        Enumeration<Channel> channelEnum;
        Channel channel;
        Object[] channelArrayToSort;
        // Each call replaces the vector, so earlier contents are dropped even when the subsystem
        // reports no channels.
        channelVector = new Vector<Channel>();
        SubSystem subsys;

        // For single-device type, the channels come from the device found by the adapter's IP
        // address; otherwise from the subsite's subsystem.
        if (this.getMultisiteAdapter().getSubSystemType() != SubSystemType.SS_SWDLSITE)
        {
            subsys = SiteStateDB.getInstance().getSite(zoneId, siteId, subsiteId)
                            .getSubSystem();
        }
        else
        {
            subsys = SiteStateDB.getInstance().getSingleDevice(this.getMultisiteAdapter().getSingleMode().getIpAddress())
                            .getSubsystem();
        }
        channelEnum = subsys.getAllChannels();
        // With a null or empty enumeration the vector stays empty, and the installation order
        // built from it is empty as well.
        if (channelEnum != null && channelEnum.hasMoreElements())
        {
            int numberOfChannels = 0;
            List<Channel> channelList = new ArrayList<Channel>();
            while (channelEnum.hasMoreElements())
            {
                channel = channelEnum.nextElement();
                channelList.add(channel);
            }
            outputString = "";
            outputString += "sorting channels in descending order";
            SwdlLogger.info(FILE, outputString);

            channelArrayToSort = channelList.toArray();
            // Sorts the array in place with the project's merge sort; the vector then receives the
            // channels in the resulting order.
            Sorts.mergeSort(channelArrayToSort);
            for (int i = 0; i < channelArrayToSort.length; i++)
            {
                channelVector.addElement((Channel) channelArrayToSort[i]);
            }

            outputString = "";
            outputString += "sorted channel array is as follows: ";
            for (int i = 0; i < channelVector.size(); i++)
            {
                outputString += " " + channelVector.elementAt(i).toString();
            }
            SwdlLogger.info(FILE, outputString);
            outputString = "";
            outputString += "end sortChannels";
            SwdlLogger.info(FILE, outputString);
        }
    }

    /**
     * Gets the number of channels in the single device, console or subsystem
     * 
     * @return numberOfChannels
     */
    public int getNumberOfChannels()
    {
        // Needs channelVector to be built, which the constructor does only in site mode.
        return channelVector.size();
    }

    /**
     * Gets a channel at the index from the channelVector.
     * 
     * @param index
     * @return Channel
     */
    public Channel getChannel(final int index)
    {
        return channelVector.get(index);
    }

    /**
     * 
     * @return Channel
     */
    public swdl.SiteStateDB.Channel getChannelFromSiteStateDb(final int index)
    {
        // Maps a vector index to the SiteStateDB channel with the same instance id. It logs and
        // returns null when the vector is null or the slot holds null. An index out of range makes
        // Vector.get throw.
        Channel channel = null;
        swdl.SiteStateDB.Channel siteStateChannel = null;

        if (null == channelVector)
        {
            String outputString = "";
            outputString += "null channel vector";

            SwdlLogger.error(FILE, outputString);
        }
        else
        {
            channel = channelVector.get(index);
            if (null == channel)
            {
                String outputString = "";
                outputString += "cannot get channel from channel vector, channel index: " + index;

                SwdlLogger.error(FILE, outputString);
            }
            else
            {
                siteStateChannel = site.getChannel(channel.getInstanceId());
            }
        }

        return siteStateChannel;
    }

    /**
     * 
     * @return int
     */
    public int getChannelIndexForInstallationOrder(final int indexInInstallationOrder)
    {
        // Translates a position in installation order into a channelVector index; position 0
        // yields the highest-priority channel.
        return channelInstallationOrder.get(indexInInstallationOrder);
    }

    /**
     * update operation status for a given key with status
     * 
     * @param key
     * @param status
     */
    public void updateOperationStatus(final String key, final OperationStatus status)
    {
        String outputString;
        OperationStatus currOperationStatus;
        outputString = "update operation status" + " for key:" + key + ", operationId:" + operationId + ", status:"
                        + status.toString();
        SwdlLogger.debug(FILE, outputString);
        currOperationStatus = operationStatus.get(key);
        // A stored status is replaced only when absent or COMPLETED_SUCCESS, so a stored failure
        // or in-progress status stays. Example: with INPROGRESS stored, a new COMPLETED_SUCCESS is
        // ignored.
        if (null == currOperationStatus || currOperationStatus.getState() == OperationStatus.State.COMPLETED_SUCCESS)
        {
            operationStatus.put(key, status);
            outputString = "current operation status" + " for key:" + key + ", operationId:" + operationId + " is:"
                            + status.toString();
            SwdlLogger.debug(FILE, outputString);
        }
    }

    /**
     * get operation status for a given key
     * 
     * @param key
     */
    public OperationStatus getOperationStatus(final String key)
    {
        OperationStatus status = null;
        try
        {
            // For a missing key, status is null and the toString below throws. The catch logs it,
            // and the method returns null.
            status = operationStatus.get(key);
            SwdlLogger.debug(FILE, "found operation status [" + status.toString() + "] for key [" + key + "]");
        }
        catch (NullPointerException fileNotException)
        {
            SwdlLogger.error(FILE, key + " not found in operationStatus map!", fileNotException);
        }
        return status;
            }
    
    /**
     * Check if any devices install or transfer operation has failed.
     * 
     * @return true if any operation has failed, otherwise false
     */
    public boolean isAnyOperationStatusFailed()
    {
        // Returns on the first status in a completed or in-progress failure state; an empty map
        // gives false.
        for (OperationStatus status : operationStatus.values())
        {
            if (status.getState() == OperationStatus.State.COMPLETED_FAILURE
                            || status.getState() == OperationStatus.State.INPROGRESS_FAILURE)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * gets the total number of installs for a lan
     * 
     * @param lanIndex
     * @return
     */
    public int getNumberOfAllLanInstalls(final int lanIndex)
    {
        int numOfInstall;

        if (!isSingleDeviceMode && !isConsoleMode)
        {
            // Lan keys use zone, site and lan index without the subsite, so zone 1, site 4, lan 2
            // looks up "1.4.2".
            Lan lan = site.getLan(zoneId + "." + siteId + "." + lanIndex);
            numOfInstall = lan.getNumberOfAllInstalls();
        }
        else
        {
            // Console and single-device runs count as one install.
            numOfInstall = 1;
        }
        return numOfInstall;
    }

    /**
     * sums up all the numbers of cm / br / ip router on a lan and gets their percentage for update

     * 
     * @param lanIndex
     * @param task
     * @return the step that needs to be added to the progress bar
     */
    public synchronized Float updateNumberOfOperations(final int lanIndex, final Task task,
                    final SWComponent swComponent)
    {
        OperationStatus status = task.getState();

        Float progress = 0.0F;
        // In site mode, Site computes the progress step for the lan. The lan's install or transfer
        // status is then rewritten to keep its state while carrying the step truncated to an int.
        // Example: 37.8 becomes 37.
        if (!isSingleDeviceMode && !isConsoleMode)
        {
            Lan lan = site.getLan(zoneId + "." + siteId + "." + lanIndex);
                progress = site.updateNumberOfOperations(lan, task, swComponent);

            // branch for update install status for a subsite
            if (2 == task.getTaskType())
            {
                OperationStatus installState = site.getInstallStatus(lan);
                if (null != installState)
                {
                    // Only lans that already have a status get updated; a null status is left as
                    // it is.
                    site.setInstallStatus(lan,
                                    new OperationStatus(installState.getState(), progress.intValue()));
                }

            }
            // branch for update transfer status for a subsite
            else if (1 == task.getTaskType())
            {
                OperationStatus transferState = site.getTransferStatus(lan);
                if (null != transferState)
                {
                    site.setTransferStatus(lan, new OperationStatus(transferState.getState(), progress.intValue()));
                }
            }
        }
        else
        {
            String ipAddress = null;

            if (isConsoleMode)
            {
                ipAddress = this.getMultisiteAdapter().getConsoleMode().getIpAddress();
            }
            else if (isSingleDeviceMode)
            {
                ipAddress = this.getMultisiteAdapter().getSingleMode().getIpAddress();
            }

            // Outside site mode, the step is the task status value itself, and the device's status
            // is replaced by the task's status unchanged.
            progress = (float) status.getValue();
            Device device = SiteStateDB.getInstance().getSingleDevice(ipAddress);

            // branch for update install status for a console or single device task
            if (2 == task.getTaskType())
            {
                device.setOperationStatus(OperationType.INSTALL, status);
            }
            // branch for update transfer status for a console or single device task
            else if (1 == task.getTaskType())
            {
                device.setOperationStatus(OperationType.TRANSFER, status);
            }
        }

        return progress;
    }

    /**
     * Updates number of successfully installed channels.
     * 
     * @param instanceId
     */
    public synchronized void updateNumberOfSuccessChannelInstalls(final String instanceId)
    {
        // An instance id unknown to the site is ignored.
        swdl.SiteStateDB.Channel siteStateChannel = site.getChannel(instanceId);
        if (null != siteStateChannel)
        {
            siteStateChannel.updateNumberOfSuccessInstall();
        }
    }

    /**
     * Updates number of failed channels that are not installed.
     * 
     * @param instanceId
     */
    public synchronized void updateNumberOfFailureChannelInstalls(final String instanceId)
    {
        // Unlike the success counter, this dereferences the channel without a null check, so the
        // instance id must exist in the site.
        site.getChannel(instanceId).updateNumberOfFailureInstall();
    }

    /**
     * get number of all transfers for a lan
     * 
     * @param lanIndex
     * @return
     */
    public int getNumberOfAllLanTransfers(final int lanIndex)
    {
        Lan lan = null;

        if (!isSingleDeviceMode && !isConsoleMode)
        {
            lan = site.getLan(zoneId + "." + siteId + "." + lanIndex);
        }
        else
        {
            String ipAddress = null;
            if (isConsoleMode)
            {
                ipAddress = this.getMultisiteAdapter().getConsoleMode().getIpAddress();
            }
            else if (isSingleDeviceMode)
            {
                ipAddress = this.getMultisiteAdapter().getSingleMode().getIpAddress();
            }
            // Console and single-device runs count transfers on the device's virtual lan.
            lan = SiteStateDB.getInstance().getSingleDevice(ipAddress).getVirtualLan();
        }

        return lan.getNumberOfAllTransfers();
    }

    /**
     * determines if this channel has failed install
     * 
     * @param instanceId
     * @return
     */
    public boolean isChannelFailed(final String instanceId, final int lanIndex)
    {
        int failedChannelInstall = 0;
        // Lan 0 normally checks CM failures. For HPDSITE and IRSITE it checks the BR total across
        // all lans instead, overwriting the CM value. Every other lan checks only that lan's BR
        // failures. Example: for id X on lan 3, one failure stored under "X.3" gives true.
        if (0 == lanIndex)
        {
            failedChannelInstall = (mapOfFailedCMInstall.get(instanceId) == null) ? 0 : mapOfFailedCMInstall
                            .get(instanceId);
            if (this.getSubSystemType().equals(SubSystemType.HPDSITE)
                            || this.getSubSystemType().equals(SubSystemType.IRSITE))
            {
                // check failed br install
                failedChannelInstall = (mapOfFailedBRInstall.get(instanceId) == null) ? 0 : mapOfFailedBRInstall
                                .get(instanceId);
            }
        }
        else
        {
            String instanceIdLan = instanceId + "." + lanIndex;
            // check failed br install only for that lan
            failedChannelInstall = (mapOfFailedBRInstallPerLan.get(instanceIdLan) == null) ? 0
                            : mapOfFailedBRInstallPerLan.get(instanceIdLan);
        }

        return failedChannelInstall > 0;
    }

    @Override
    public void receiveEvent(final PnmEvent event)
    {
        // Each event carries its own handling; this only calls it.
        event.handleEvent();
    }

    @Override
    protected void setState(final String state, final Object[] args)
    {
    }

    public void clean()
    {
        // Clears the channel vector, failure counters and statuses. Subsite counters, flags,
        // channelInstallationOrder and the installation information objects are left unchanged.
        if (null != channelVector)
        {
            channelVector.clear();
        }

        if (null != mapOfFailedCMInstall)
        {
            mapOfFailedCMInstall.clear();
        }

        if (null != mapOfFailedBRInstallPerLan)
        {
            mapOfFailedBRInstallPerLan.clear();
        }
        if (null != mapOfFailedBRInstall)
        {
            mapOfFailedBRInstall.clear();
        }

        if (null != operationStatus)
        {
            operationStatus.clear();
        }
    }

    @Override
    public String toString()
    {
        return stringBuilder.toString();
    }


    public boolean checkFailsoftMode()
    {
        int numberOfChannels = this.getNumberOfChannels();
        boolean isFailsoftMode = false;
        boolean isChannelCountFailsoft = false;
        boolean isControlCapableFailsoft = false;

        // Failsoft holds if any of three tests holds. First: the adapter's multiple-install count
        // equals the channel count, for example 4 of 4.
        if (this.getMultisiteAdapter().getMultipleChannelsInstall() == numberOfChannels)
        {
            isChannelCountFailsoft = true;
        }

        int numberOfControlCapableChannels = 0;
        for (int iii = 0; iii < numberOfChannels; iii++)
        {
            swdl.SiteStateDB.Channel channel = this.getChannelFromSiteStateDb(iii);
            if (null != channel && channel.getIsControlCapable())
            {
                numberOfControlCapableChannels++;
            }
        }

        // Second: at most one channel in channelVector is control capable.
        if (numberOfControlCapableChannels <= 1)
        {
            isControlCapableFailsoft = true;
        }

        // Third: too few channels would stay up for trunking. Example: channel total 5, installing
        // 2 at once, minimum 4; 4 > 5-2 = 3, so failsoft.
        if (this.getMinimumToTrunk() > this.getChannelTotal()
                        - this.getMultisiteAdapter().getMultipleChannelsInstall())
            isFailsoftMode = true;

        isFailsoftMode = isChannelCountFailsoft || isControlCapableFailsoft || isFailsoftMode;

        return isFailsoftMode;
    }
    
    private int getChannelTotal()
    {
        // Counts active voice channels plus control channels that are not voice channels; indices
        // with no SiteStateDB channel are skipped.
        int numberOfChannels = this.getNumberOfChannels();
        // find out total number of active channels/voice channels/total number
        // of control channels
        int channelTotal = 0;
        for (int iii = 0; iii < numberOfChannels; iii++)
        {
            swdl.SiteStateDB.Channel siteStateChannel = this.getChannelFromSiteStateDb(iii);
            if (null != siteStateChannel)
            {
                // number of control channels + voice channels
                if ((siteStateChannel.getIsActiveChannel() && siteStateChannel.getIsVoiceChannel())
                                || (siteStateChannel.getIsControlChannel() && !siteStateChannel.getIsVoiceChannel()))
                    channelTotal++;
            }
        }
        return channelTotal;
    }
    

    private int getMinimumToTrunk()
    {
        // Reads the minimum from the SiteStateDB site, so this needs site mode.
        return site.getMinimumToTrunk();
    }

    /**
     * get the multisite adapter
     * 
     * @return MultisiteAdapter multisiteInterface
     */
    public MultisiteAdapter getMultisiteAdapter()
    {
        return MultisiteAdapterFactory.getMultiSiteAdapter(operationId);
    }

    public synchronized DevicesGroupInstallationInformation getChannelsInstallationInformation(
                    final List<Integer> channelAndLan)
    {
        ChannelsInstallationInformation channelsInstallationInformation = null;

        if (!channelAndLan.isEmpty())
        {
            // Lookup is by the first index only. A new group is stored under every index it lists,
            // so a later call whose first index is any of them returns the same object.
            if (channelsInstallationInformationsMap.containsKey(channelAndLan.get(0)))
            {
                channelsInstallationInformation = channelsInstallationInformationsMap.get(channelAndLan.get(0));
            }
            else
            {
                channelsInstallationInformation = new ChannelsInstallationInformation(operationId, channelAndLan);

                // A new group is registered with the proxy group only if the proxy group already
                // exists. Groups created before getProxyDeviceInstallationInformation is first
                // called are not registered with it.
                if (proxyDevicesInstallationInformation != null)
                {
                    proxyDevicesInstallationInformation.addPausingInstallation(channelsInstallationInformation);
                }
                for (Integer channel : channelAndLan)
                {
                    channelsInstallationInformationsMap.put(channel, channelsInstallationInformation);
                }
            }
        }
        // An empty index list returns null and stores nothing.
        return channelsInstallationInformation;
    }

    public synchronized DevicesGroupInstallationInformation getProxyDeviceInstallationInformation()
    {
        if (proxyDevicesInstallationInformation == null)
        {
            // Created lazily once and kept for the manager's lifetime.
            proxyDevicesInstallationInformation = new ProxyDevicesInstallationInformation(
                            PROXY_DEVICES_GROUP_DESCRIPTION);
        }
        return proxyDevicesInstallationInformation;
    }

    public void generateChannelInstallationLogs()
    {
        DevicesGroupInstallationInformation devicesGroupInstallationInformation;
        if (channelsInstallationInformationsMap != null && !channelsInstallationInformationsMap.isEmpty())
        {
            // The values are copied into a set because several channel indices share one group
            // object, so each group's log is generated once.
            for (ChannelsInstallationInformation channelsInstallationInformation : new HashSet<ChannelsInstallationInformation>(
                            channelsInstallationInformationsMap.values()))
            {
                devicesGroupInstallationInformation = channelsInstallationInformation;
                SWDLLogManager.getInstance().generateLogs(
                                new GenerateDevicesGroupInstallationStatusLog(devicesGroupInstallationInformation),
                                operationId);
            }

            // The proxy group's log is produced only when at least one channel group exists,
            // because this sits inside that check.
            if (proxyDevicesInstallationInformation != null)
            {
                SWDLLogManager.getInstance().generateLogs(
                                new GenerateDevicesGroupInstallationStatusLog(proxyDevicesInstallationInformation),
                                operationId);
            }
            }   
    }

    public void updateGUI(final Task taskPar, final Float progress)
    {
        OperationStatus status = taskPar.getState();
        // A COMPLETED_FAILURE state is passed as a new status whose value is the progress
        // truncated to an int. Any other state is passed unchanged, with the progress only as the
        // separate argument.
        if (OperationStatus.State.COMPLETED_FAILURE == status.getState())
        {
            status = new OperationStatus(OperationStatus.State.COMPLETED_FAILURE, progress.intValue());
            taskPar.updateGUI(status, null, progress);
        }
        else
        {
            taskPar.updateGUI(taskPar.getState(), null, progress);
        }
    }  

	public void startAnotherSequentialTransfer(final String lanInstanceId)
	{
		SwdlLogger.info(FILE, "startAnotherSequentialTransfer started, lanInstanceId: " + lanInstanceId);
		// Locks on the object returned by SiteStateDB's isSequentialTransfer. Callers that receive
		// the same object therefore finish one lan and pick the next transfer one at a time.
		synchronized (SiteStateDB.getInstance().isSequentialTransfer())
		{
			// update appropriate wan link transfer state to FINISHED
			Device device;

			if (isSingleDeviceMode)
			{
				device = SiteStateDB.getInstance().getSingleDevice(
						this.getMultisiteAdapter().getSingleMode().getIpAddress());
				SwdlLogger.info(FILE, "startAnotherSequentialTransfer, ip: "
						+ this.getMultisiteAdapter().getSingleMode().getIpAddress() + ", wanLinkTransfer: "
						+ device.getWanLinkTransfer());

				// Acts only while the device's transfer is IN_PROGRESS, so a repeated call for the
				// same device starts no second successor.
				if (device.getWanLinkTransfer() == SiteStateDB.WanLinkTransfer.IN_PROGRESS)
				{
					device.setWanLinkTransfer(SiteStateDB.WanLinkTransfer.FINISHED);
					startTransferForAnotherSiteOrDevice();
				}
			}
			else if (!isConsoleMode)
			{
				Lan lan = site.getLan(lanInstanceId);
				if (site.getWanLinkTransfer(lan) == SiteStateDB.WanLinkTransfer.IN_PROGRESS)
				{
					site.setWanLinkTransfer(lan, SiteStateDB.WanLinkTransfer.FINISHED);
					// Prefers the next lan of the same site; only when none is waiting does the
					// next queued operation start.
					if (!startTransferForAnotherLan(site))
					{
						startTransferForAnotherSiteOrDevice();
					}
				}
			}
		}
	}

	public boolean startTransferForAnotherLan(final Site site)
	{
		SwdlLogger.info(FILE, "startTransferForAnotherLan started, site: " + site.getAlias());
		TransferInstallStateContext transferInstallStateContext;
		boolean isWanLinkTransferInProgress = false;
		Lan lan;

		// Walks the site's state machine contexts in list order and starts the first one whose lan
		// is NOT_STARTED.
		for (int iii = 0; iii < site.getStateMachineContextList().size(); iii++)
		{
			transferInstallStateContext = (TransferInstallStateContext) site.getStateMachineContextList().get(iii);
			lan = site.getAllLans().get(transferInstallStateContext.getLan().getInstanceId());

			if (SiteStateDB.WanLinkTransfer.NOT_STARTED == site.getWanLinkTransfer(lan))
			{
				// The lan is marked IN_PROGRESS before its thread starts, so a concurrent scan
				// under the same lock will not pick it again.
				site.setWanLinkTransfer(lan, SiteStateDB.WanLinkTransfer.IN_PROGRESS);
				new Thread(transferInstallStateContext).start();
				isWanLinkTransferInProgress = true;
				break;
			}
		}
		// False means every lan of the site has already started or finished.
		return isWanLinkTransferInProgress;
	}

	public void startTransferForAnotherSiteOrDevice()
	{
		SwdlLogger.info(FILE, "startTransferForAnotherSiteOrDevice started");
		// Takes the next waiting operation id from the shared queue; null means nothing is
		// waiting, and nothing is started.
		Integer operationIdToTransfer = SiteStateDB.getInstance().getOperationIdFromQueue();
		if (null != operationIdToTransfer)
		{
			MultisiteAdapterFactory.getMultiSiteAdapter(operationIdToTransfer).silentOperationStart();
		}
	}
}
