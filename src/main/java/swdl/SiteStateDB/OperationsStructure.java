/*
 * Builds and keeps a tree of OperationNode objects under one shared root that shows transfer,
 * install and change-VLAN progress per LAN, proxy device, channel or device. The create methods
 * read the site and the selected device types through the MultisiteAdapter for a UI index. They
 * attach subtrees whose leaves carry keys of the form code:instanceId[:deviceType], with code 1
 * for transfer, 2 for install and 18 for change VLAN. updateProgressBar finds the first leaf whose
 * key prefixes a callback id and rolls state and average progress up to the root.
 * finishAllOperations settles leaves that never reported, and clear empties the root.
 */
package swdl.SiteStateDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;

import swdl.Bridge.DownloadInfo;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.RSBuilder.SubsystemIdentifier;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.TreeTableGUI.OperationNode;
import swdl.Util.OperationType;
import swdl.Util.SwdlLogger;

public class OperationsStructure {
/**
 * Class simple name, used as the tag for every log call here.
 */
private final String FILE = getClass().getSimpleName();
/**
 * Single root shared by all create, update, finish and cancel methods; clear empties it in place,
 * so the object handed out by getOperationRootNode stays the same across operations.
 */
private OperationNode rootOperationNode = new OperationNode("Operation Status", null);

/**
 * True only for the six listed types; in the transfer tree these get one leaf under the first LAN
 * node instead of one leaf per secondary LAN.
 */
private boolean isPrimeLanDevice(DeviceTypeConstantInformation deviceType) {
    boolean isPrimeLanDevice = false;
    if (DeviceTypeConstantInformation.SITECONTROLLER == deviceType || DeviceTypeConstantInformation.COMPARATOR == deviceType
            || DeviceTypeConstantInformation.HPDSC == deviceType || DeviceTypeConstantInformation.HPDBR == deviceType
            || DeviceTypeConstantInformation.ISC == deviceType || DeviceTypeConstantInformation.ISR == deviceType) {
        isPrimeLanDevice = true;
    }
    return isPrimeLanDevice;
}

/**
 * Attaches a multi-LAN transfer subtree to the shared root; each call adds another "Transfer"
 * child.
 */
public void createTransferOperation(Integer uiIndex) {
    createTransferOperationNode(rootOperationNode, uiIndex);
}

public void createInstallOperation(Integer uiIndex) {
    createInstallOperationNode(rootOperationNode, uiIndex);
}

/**
 * Single-device variant: one "Transfer" node holding one leaf for the device addressed by the
 * adapter's single mode.
 */
public void createTransferOperationSingleDevice(Integer uiIndex) {
    createTransferOperationNodeSingleDevice(rootOperationNode, uiIndex);
}

public void createInstallOperationSingleDevice(Integer uiIndex) {
    createInstallOperationNodeSingleDevice(rootOperationNode, uiIndex);
}

private void createTransferOperationNodeSingleDevice(OperationNode rootNode, Integer uiIndex) {
    OperationNode transferOperationNode = new OperationNode("Transfer", null);
    rootNode.add(transferOperationNode);
    
    MultisiteAdapter multiSiteAdapterController = MultisiteAdapterFactory.getMultiSiteAdapter(uiIndex);
    String ipAddress = multiSiteAdapterController.getSingleMode().getIpAddress();
    // The device type number is found from the application type's display name and appended to the
    // key, giving the leaf the same device-type suffix that updateProgressBar adds through
    // makeKey.
    int nodeType = DeviceTypeConstantInformation.getInstanceByDisplayName(multiSiteAdapterController.getSingleMode().getApplicationType()).getDeviceType();
    // The label is the IP address; the key starts with transfer code 1, so only callbacks built
    // with that prefix reach this leaf.
    OperationNode deviceNode = new OperationNode(ipAddress, "1:0." + ipAddress + ":" + nodeType);
    transferOperationNode.add(deviceNode);
}

private void createInstallOperationNodeSingleDevice(OperationNode rootNode, Integer uiIndex) {
    OperationNode installNode = new OperationNode("Install", null);
    rootNode.add(installNode);
    
    MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(uiIndex);
    String ipAddress = multiSiteAdapter.getSingleMode().getIpAddress();
    int nodeType = DeviceTypeConstantInformation.getInstanceByDisplayName(multiSiteAdapter.getSingleMode().getApplicationType()).getDeviceType();
    // Same key layout as the transfer leaf but with install code 2, so the transfer and install
    // leaves for one device never share a key.
    OperationNode deviceNode = new OperationNode(ipAddress, "2:0." + ipAddress + ":" + nodeType);
    
    installNode.add(deviceNode);
}

/**
 * Method to create the transfer operation structure of nodes in UI for each LAN impacted by operation.
 * Prime LAN devices are added below the first LAN node, RDM and LSS devices below the secondary LAN nodes
 * (RDM only for dual LANs).
 * @param rootNode - the root node in which the transfer nodes are inserted
 * @param uiIndex - UIIndex of current operation
 */
public void createTransferOperationNode(OperationNode rootNode, Integer uiIndex) {

    MultisiteAdapter multiSiteAdapterController = MultisiteAdapterFactory.getMultiSiteAdapter(uiIndex);
    SiteStateDB siteStateDb = SiteStateDB.getInstance();
    SubsystemIdentifier subsystemIdentifier = multiSiteAdapterController.createSubsystemIdentifier();
    DownloadInfo downloadInfo = new DownloadInfo();
    // Zone, site and subsite from the adapter select which Site in SiteStateDB supplies the LANs.
    int zoneId = subsystemIdentifier.getZoneId();
    int siteId = subsystemIdentifier.getSiteId();
    int subsiteId = subsystemIdentifier.getSubsiteId();
    downloadInfo.setZoneId(zoneId);
    downloadInfo.setSiteId(siteId);
    downloadInfo.setSubSiteId(subsiteId);

    Site currentSite = siteStateDb.getSite(zoneId, siteId, subsiteId);
    OperationNode transferOperationNode = new OperationNode("Transfer", null);
    rootNode.add(transferOperationNode);

    List<?> sortedLans = currentSite.getAllLansSorted();
    List<Lan> impactedLans = new ArrayList<>();
    // index of the first secondary LAN node, skips the prime LAN node if present
    int firstSecondaryLanIndex = 0;
    DownloadInfo selectedDeviceInfo = multiSiteAdapterController.getDownloadInfo();
    // Each impacted LAN adds exactly one child, in sorted order, so child i of the transfer node
    // always pairs with impactedLans.get(i); the RDM and LSS loop below relies on this pairing.
    for (Lan lan : (List<Lan>) sortedLans) {
        if (isLanImpactedByOperation(lan, selectedDeviceInfo)) {
            if (lan.isPrimeLan()) {
                firstSecondaryLanIndex = 1;
            }
            impactedLans.add(lan);
            transferOperationNode.add(new OperationNode(lan.getAlias(), "1:" + makeKey(lan.getInstanceId(), null)));
        }
    }

    int downloadTargetsCount = multiSiteAdapterController.getDownloadInfo().getCount();
    // Example: sorted LANs P (prime), L1 and L2, all impacted, give children P, L1, L2 and a start
    // index of 1; a selected LSS then gets a leaf under L1 and L2, an RDM only under those that
    // are dual LANs, and a site controller one leaf under P.
    for (int i = 0; i < downloadTargetsCount; i++) {
        DeviceTypeConstantInformation deviceType = multiSiteAdapterController.getDownloadInfo().getDeviceType(i);
        // Prime LAN device leaves go under the first child node but are keyed with the instance id
        // of the first LAN in the sorted list, not of the first impacted one.
        if (isPrimeLanDevice(deviceType)) {
            OperationNode deviceNode = new OperationNode(deviceType.getDisplayName(),
                    "1:" + makeKey(((Lan) sortedLans.get(0)).getInstanceId(), deviceType));
            ((OperationNode) transferOperationNode.getFirstChild()).add(deviceNode);
        } else if (DeviceTypeConstantInformation.RDM == deviceType || DeviceTypeConstantInformation.LSS == deviceType) {
            /*
             * Handling transfer for RDM, LSS for each secondary Lan in the operation.
             */
            for (int index = firstSecondaryLanIndex; index < transferOperationNode.getChildCount(); index++) {
                Lan secondaryLan = impactedLans.get(index);
                // RDM leaves are skipped on LANs that are not dual, while LSS leaves are added to
                // every secondary LAN.
                if (DeviceTypeConstantInformation.RDM != deviceType || secondaryLan.isDualLan()) {
                    OperationNode deviceNode = new OperationNode(deviceType.getDisplayName(),
                            "1:" + makeKey(secondaryLan.getInstanceId(), deviceType));
                    ((OperationNode) transferOperationNode.getChildAt(index)).add(deviceNode);
                }
            }
        }
    }
}

/**
 * Returns the "Install" node it attached, so callers can also work on it directly.
 */
public OperationNode createInstallOperationNode(OperationNode rootNode, Integer uiIndex) {

    MultisiteAdapter multiSiteAdapterController = MultisiteAdapterFactory.getMultiSiteAdapter(uiIndex);
    SubsystemIdentifier subsystemIdentifier = multiSiteAdapterController.createSubsystemIdentifier();
    int zoneId = subsystemIdentifier.getZoneId();
    int siteId = subsystemIdentifier.getSiteId();
    int subsiteId = subsystemIdentifier.getSubsiteId();
    Site currentSite = SiteStateDB.getInstance().getSite(zoneId, siteId, subsiteId);
    OperationNode installOperationNode = new OperationNode("Install", null);
    rootNode.add(installOperationNode);

    // This group is attached only when createInstallLanNodes reports at least one LAN node, so an
    // install of channel types alone gets no empty group.
    OperationNode nonChannelDevicerootNode = new OperationNode("Non Channel Devices", null);

    /*
     * Expected tree for the install operation:
     * Install -> (Non Channel Devices, if any Lan node was created) -> Lan alias -> proxy device nodes
     *         -> (Channels, if a channel device type is selected) -> channel aliases
     */
    if (createInstallLanNodes(currentSite, nonChannelDevicerootNode, uiIndex)) {
        installOperationNode.add(nonChannelDevicerootNode);
    }

    /*
     * Channels Install operation.
     */
    if (isChannelDeviceTypeSelectedByOperation(multiSiteAdapterController.getDownloadInfo())) {
        OperationNode channelDeviceRootNode = new OperationNode("Channels", null);
        installOperationNode.add(channelDeviceRootNode);
        addChannelNodesToParentNode(currentSite, channelDeviceRootNode);
    }

    return installOperationNode;
}

/**
 * True as soon as one selected device type exists in the LAN; a selection with count zero impacts
 * no LAN.
 */
private boolean isLanImpactedByOperation(Lan lan, DownloadInfo selectedDeviceInfo) {
    boolean isLanImpactedByOp = false;
    for (int index = 0; index < selectedDeviceInfo.getCount(); index++) {
        if (lan.deviceTypeExistsInLan(selectedDeviceInfo.getDeviceType(index))) {
            isLanImpactedByOp = true;
            break;
        }
    }
    return isLanImpactedByOp;
}

/**
 * True as soon as one selected type reports channel membership; false for an empty selection.
 */
private boolean isChannelDeviceTypeSelectedByOperation(DownloadInfo selectedDeviceInfo) {
    boolean isChannelDeviceSelected = false;
    for (int index = 0; index < selectedDeviceInfo.getCount(); index++) {
        if (selectedDeviceInfo.getDeviceType(index).isChannelMember()) {
            isChannelDeviceSelected = true;
            break;
        }
    }
    return isChannelDeviceSelected;
}

/**
 * Compares type constants by identity; false for an empty selection.
 */
private boolean isDeviceTypeSelectedByOperation(DeviceTypeConstantInformation compareDeviceType, DownloadInfo selectedDeviceInfo) {
    boolean isDeviceSelected = false;
    for (int index = 0; index < selectedDeviceInfo.getCount(); index++) {
        if (selectedDeviceInfo.getDeviceType(index) == compareDeviceType) {
            isDeviceSelected = true;
            break;
        }
    }
    return isDeviceSelected;
}

/**
 * Create the device nodes in install operation tree, device nodes are created for Proxied device type and device type proxied by them.
 * Node structure list(Lan levels)->list(Proxy device nodes)->numbered device nodes
 * @param currentSite
 * @param rootNodeOfLan
 * @param uiIndex
 * @return true if one or more Lan nodes where added to the tree,
 *         false otherwise.
 */

private boolean createInstallLanNodes(Site currentSite, OperationNode rootNodeOfLan, Integer uiIndex) {
    // Set once any LAN node is attached and never reset, so one attached LAN makes the result
    // true.
    boolean isLevelNodeCreated = false;

    MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(uiIndex);
    List<?> allLans = currentSite.getAllLansSorted();
    ListIterator<?> siteLanLists = allLans.listIterator();
    DownloadInfo selectedDeviceInfo = multiSiteAdapter.getDownloadInfo();

    Lan lan;
    while (siteLanLists.hasNext()) {

        lan = (Lan) siteLanLists.next();

        if (isLanImpactedByOperation(lan, selectedDeviceInfo)) {
            OperationNode LanNode = new OperationNode(lan.getAlias(), "2:" + makeKey(lan.getInstanceId(), null));
            // The LAN's proxy type; NO_DEVICE means no device groups are built, so the LAN node
            // stays childless and is not attached.
            DeviceTypeConstantInformation deviceTypeProxiedBy = lan.getProxyDeviceType();
            OperationNode deviceForProxied = null;
            OperationNode deviceProxiedBy = null;

            if (DeviceTypeConstantInformation.NO_DEVICE != deviceTypeProxiedBy) {

                // The proxied type is looked up from the code that the proxy type reports.
                DeviceTypeConstantInformation deviceTypeForProxied = DeviceTypeConstantInformation.getDeviceByCode(deviceTypeProxiedBy.getDeviceProxiedFor());
                String nodeName = deviceTypeProxiedBy.getDisplayName();
                String subDevicesForNodeName = deviceTypeForProxied.getDisplayName();

                if (isDeviceTypeSelectedByOperation(deviceTypeProxiedBy, selectedDeviceInfo)) {
                    deviceProxiedBy = new OperationNode(nodeName, null);
                    LanNode.add(deviceProxiedBy);
                    // Two numbered instances per proxy type, keyed with suffixes .1 and .2 plus
                    // the type; e.g. LAN instance "A" with type number 7 yields "2:A.1:7" and
                    // "2:A.2:7".
                    deviceProxiedBy.add(new OperationNode(nodeName + "1", "2:" + makeKey(lan.getInstanceId() + ".1", deviceTypeProxiedBy)));
                    deviceProxiedBy.add(new OperationNode(nodeName + "2", "2:" + makeKey(lan.getInstanceId() + ".2", deviceTypeProxiedBy)));
                    // A third instance is added only on the prime LAN of a geo-redundant site.
                    if (currentSite.isGeoRedundant() && lan.isPrimeLan()) {
                        deviceProxiedBy.add(new OperationNode(nodeName + "3", "2:" + makeKey(lan.getInstanceId() + ".3", deviceTypeProxiedBy)));
                    }
                }
                if (isDeviceTypeSelectedByOperation(deviceTypeForProxied, selectedDeviceInfo)) {
                    deviceForProxied = new OperationNode(subDevicesForNodeName + " Proxied by " + nodeName, null);
                    LanNode.add(deviceForProxied);
                    // Proxied-device leaves reuse the proxy's numbered labels and instance
                    // suffixes but carry the proxied type in the key, which keeps them distinct
                    // from the proxy leaves under the same LAN.
                    deviceForProxied.add(new OperationNode(nodeName + "1", "2:" + makeKey(lan.getInstanceId() + ".1", deviceTypeForProxied)));
                    deviceForProxied.add(new OperationNode(nodeName + "2", "2:" + makeKey(lan.getInstanceId() + ".2", deviceTypeForProxied)));
                    if (currentSite.isGeoRedundant() && lan.isPrimeLan()) {
                        deviceForProxied.add(new OperationNode(nodeName + "3", "2:" + makeKey(lan.getInstanceId() + ".3", deviceTypeForProxied)));
                    }
                }

            }

            // LAN nodes are attached only when at least one group was added, so impacted LANs with
            // neither the proxy nor the proxied type selected leave no empty node.
            if (LanNode.getChildCount() > 0) {
                rootNodeOfLan.add(LanNode);
                isLevelNodeCreated = true;
            }
        }
    }
    return isLevelNodeCreated;
}

private void addChannelNodesToParentNode(Site site, OperationNode ChannelDeviceRootNode) {

    Channel[] channelArray = site.getAllChannels().values().toArray(new Channel[0]);
    // Channels come from the site's map values and are listed by ascending channel id; e.g. ids 5,
    // 2, 9 appear as 2, 5, 9.
    Arrays.sort(channelArray, (o1, o2) -> o1.getChannelId() - o2.getChannelId());

    for (Channel currentChannel : channelArray) {
        // Channel keys have no device-type suffix; matchesKey still accepts a callback id that
        // extends such a key after a non-alphanumeric character.
        ChannelDeviceRootNode.add(new OperationNode(currentChannel.getAlias(), "2:" + makeKey(currentChannel.getInstanceId(), null)));
    }
}

/**
 * Joins the instance id and the numeric device type with a colon, or returns the id unchanged when
 * the type is null; e.g. "2:L1" and a type numbered 4 give "2:L1:4".
 */
private String makeKey(String instanceId, DeviceTypeConstantInformation deviceType) {
    String keystring = instanceId;
    if (null != deviceType) {
        String typeConverted = Integer.toString(deviceType.getDeviceType());
        keystring = keystring + ":" + typeConverted;
    }
    return keystring;
}

/**
 * Create the OperationNode structure for a change VLAN operation and return it.
 *
 * Structure: root node = Operation Status | Leaf nodes = devices
 *
 * @param devices
 * @param uiIndex
 */
public OperationNode createTransferOperationNodeForChangeVlan(swdl.SystemComponents.Device[] devices, Integer uiIndex) {
    
    MultisiteAdapter multiSiteAdapterController = MultisiteAdapterFactory.getMultiSiteAdapter(uiIndex);
    SiteStateDB siteStateDb = SiteStateDB.getInstance();
    SubsystemIdentifier subsystemIdentifier = multiSiteAdapterController.createSubsystemIdentifier();
    int zoneId = subsystemIdentifier.getZoneId();
    int siteId = subsystemIdentifier.getSiteId();
    int subsiteId = subsystemIdentifier.getSubsiteId();

    siteStateDb.getSite(zoneId, siteId, subsiteId);

    // Leaves go straight under the shared root with code 18, with no Transfer or Install level,
    // and the root itself is returned.
    for (swdl.SystemComponents.Device device : devices) {
        OperationNode leaf = new OperationNode(device.getDevAlias(), "18:" + makeKey(device.getInstanceId(), device.getDeviceTypeInfo()));
        rootOperationNode.add(leaf);
    }
    return rootOperationNode;
}

/**
 * Recomputes one node from its direct children only and stores the result on that node; returns
 * null for a null node.
 */
private OperationStatus updateCurrentLevelStatus(OperationNode node) {
    if (null == node) {
        return null;
    }

    OperationStatus childStatus;
    int averageDeviceProgress = 0;
    int childCount = 0;

    Enumeration<?> childNodes = node.children();
    OperationStatus operationStatus = new OperationStatus(OperationStatus.State.UNDEFINED, 0);

    while (childNodes.hasMoreElements()) {
        OperationNode operationNode = (OperationNode) childNodes.nextElement();
        childStatus = operationNode.getProgress();
        // Keeps the child that compares greatest, a tie going to the later child, so the parent
        // shows the highest state in OperationStatus order.
        operationStatus = operationStatus.compareTo(childStatus) <= 0 ? childStatus : operationStatus;
        averageDeviceProgress += childStatus.getValue();
        childCount++;
    }

    // Truncated integer mean of the child values: 100, 50 and 0 give 50, and 100 and 33 give 66;
    // with no children the node becomes UNDEFINED at 0.
    averageDeviceProgress = childCount > 0 ? averageDeviceProgress / childCount : averageDeviceProgress;
    OperationStatus status = new OperationStatus(operationStatus.getState(), averageDeviceProgress);
    node.setProgress(status);
    return status;
}

/**
 * Copies the state with the progress truncated to an int, e.g. 42.9 becomes 42, and turns
 * PARTIAL_SUCCESS into INPROGRESS_FAILURE.
 */
private OperationStatus flattenState(Float percent, OperationStatus opStatus) {
    OperationStatus futureState = new OperationStatus(opStatus.getState(), percent.intValue());
    if (OperationStatus.State.PARTIAL_SUCCESS == opStatus.getState()) {
        futureState = new OperationStatus(OperationStatus.State.INPROGRESS_FAILURE, percent.intValue());
    }
    return futureState;
}
/**
 * Depth-first search that updates only the first leaf, in child order, whose progress bar name is
 * a prefix of name ending at a key boundary. Only ancestors below topLevel are recomputed on the way back; topLevel itself
 * is left to the caller.
 */
private boolean updateChildren(OperationNode topLevel, String name, OperationStatus newStatus, Float progress) {

    boolean found = false;
    Enumeration<?> childNodes = topLevel.children();
    while (childNodes.hasMoreElements()) {
        OperationNode thisNode = (OperationNode) childNodes.nextElement();

        // Only a leaf with a non-null bar name accepted by matchesKey is a match; every other node
        // is searched recursively, and a non-matching leaf returns false at once as it has no
        // children.
        if (name != null && thisNode.getProgressBarName() != null && matchesKey(name, thisNode.getProgressBarName()) && 0 == thisNode.getChildCount()) {
            //leaf node whose progress bar name prefixes the given name
            found = true;

            switch (thisNode.getProgress().getState()) {
            // Once a leaf is in a failure state, only another failure or a cancel replaces it, so
            // a later success or in-progress update cannot hide the earlier failure.
            case INPROGRESS_FAILURE:
            case COMPLETED_FAILURE:
                if (newStatus.getState().equals(OperationStatus.State.INPROGRESS_FAILURE)
                        || newStatus.getState().equals(OperationStatus.State.COMPLETED_FAILURE)
                        || newStatus.getState().equals(OperationStatus.State.CANCELED)) {
                    OperationStatus status = flattenState(progress, newStatus);
                    thisNode.setProgress(status);
                }
                break;
            // A canceled leaf accepts any new status.
            case CANCELED:
                OperationStatus status = flattenState(progress, newStatus);
                thisNode.setProgress(status);
                break;
            default:
                OperationStatus cmpNewStatus = flattenState(progress, newStatus);
                thisNode.setProgress(cmpNewStatus);
                break;
            }

            // Stops at the first match in child order, so one callback id updates at most one leaf
            // even when several keys prefix it.
            break;
        } else {
            found = updateChildren(thisNode, name, newStatus, progress);
            if (found) {
                //node updated below this one, recalculate the status of this node
                updateCurrentLevelStatus(thisNode);
                break;
            }
        }
    }
    return found;
}

/**
 * True if key is a prefix of name and is not followed by a letter or digit, so "2:1" does not
 * match "2:10".
 */
private boolean matchesKey(String name, String key) {
    // E.g. name "2:A.1:7" matches key "2:A.1" because ':' follows; '.' also counts as a boundary,
    // so the shorter key "2:A" matches the same name too.
    return name.startsWith(key)
            && (name.length() == key.length() || !Character.isLetterOrDigit(name.charAt(key.length())));
}

/**
 * Searches only the root's direct children, comparing each node's toString with the label, and
 * returns null when none matches.
 */
private OperationNode findNode(String name) {
    Enumeration<?> childNodes = rootOperationNode.children();
    while (childNodes.hasMoreElements()) {
        OperationNode operationNode = (OperationNode) childNodes.nextElement();
        if (name.equals(operationNode.toString())) {
            return operationNode;
        }
    }
    return null;
}

/**
 * Counts direct children in exactly the given state; grandchildren are not looked at.
 */
private Integer getChildNodesCount(OperationNode boneNode, OperationStatus.State state) {
    Integer totalNonDefaultChildCount = 0;
    Enumeration<?> childNodes = boneNode.children();
    while (childNodes.hasMoreElements()) {
        OperationNode operationNode = (OperationNode) childNodes.nextElement();
        if (operationNode.getProgress().getState().equals(state)) {
            totalNonDefaultChildCount++;
        }
    }
    return totalNonDefaultChildCount;
}

/**
 * INSTALL and TRANSFER settle only the matching top-level subtree and then recompute its node;
 * TRANSFER_INSTALL settles from the root, which covers both subtrees. Every branch ends by
 * recomputing the root, whose status is returned.
 */
public OperationStatus finishAllOperations(OperationType opTypeName, Integer uiIndex) {

    OperationNode opNode = null;

    //Sync Subtree nodes.
    switch (opTypeName) {
    case INSTALL:
        // findNode gives null when no such child exists; the recursive finish and
        // updateCurrentLevelStatus both return at once on null.
        opNode = findNode("Install");
        finishAllOperations(opNode, uiIndex);
        updateCurrentLevelStatus(opNode);
        break;
    case TRANSFER:
        opNode = findNode("Transfer");
        finishAllOperations(opNode, uiIndex);
        updateCurrentLevelStatus(opNode);
        break;
    case TRANSFER_INSTALL:
        opNode = getOperationRootNode();
        finishAllOperations(opNode, uiIndex);
        break;
    default:
        SwdlLogger.error(FILE, "Unsupported operation type.");
        break;
    }
    return updateCurrentLevelStatus(getOperationRootNode());
}

/**
 * Post-order pass: each subtree is settled before its parent's state is chosen from the child
 * counts.
 */
public void finishAllOperations(OperationNode rootNode, Integer uiIndex) {
    if (null == rootNode) {
        return;
    }
    Enumeration<?> childNodes = rootNode.children();

    if (null == childNodes) {
        return;
    }

    while (childNodes.hasMoreElements()) {
        OperationNode childNode = (OperationNode) childNodes.nextElement();

        if (0 == childNode.getChildCount()) { // leaf node 
            OperationStatus opStatus = childNode.getProgress();
            // Leaves still UNDEFINED or INPROGRESS_SUCCESS never reported an end; they become
            // CANCELED when the adapter reports the operation cancelled, otherwise NOT_STARTED,
            // both at 100, while leaves in any other state keep it.
            switch (opStatus.getState()) {
            case UNDEFINED:
            case INPROGRESS_SUCCESS:
                if (MultisiteAdapterFactory.getMultiSiteAdapter(uiIndex).isOperationCancelled()) {
                    childNode.setProgress(new OperationStatus(OperationStatus.State.CANCELED, 100));
                } else {
                    // Leaf node that did not finish, set to NOT_STARTED
                    childNode.setProgress(new OperationStatus(OperationStatus.State.NOT_STARTED, 100));
                }
                break;
            default:
                break;
            }
        } else {
            finishAllOperations(childNode, uiIndex);

            // get a count of the child states
            Integer successCount = getChildNodesCount(childNode, OperationStatus.State.COMPLETED_SUCCESS);//Success
            Integer notSartedCount = getChildNodesCount(childNode, OperationStatus.State.NOT_STARTED);//Not Started
            Integer failureCounts = getChildNodesCount(childNode, OperationStatus.State.COMPLETED_FAILURE);//Failure
            Integer cancelledCount = getChildNodesCount(childNode, OperationStatus.State.CANCELED);
            // E.g. children COMPLETED_SUCCESS and CANCELED make the parent CANCELED, but adding
            // one COMPLETED_FAILURE child sends it on to the later rules.
            if (0 == failureCounts && cancelledCount > 0) {
                //no failures but some children canceled
                childNode.setProgress(new OperationStatus(OperationStatus.State.CANCELED, 100));
            } else if (successCount > 0 && notSartedCount > 0 && (successCount + notSartedCount == childNode.getChildCount())) {
                //children are only successful or not started
                childNode.setProgress(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE, 100));
            } else {
                // Any other mix is settled by the greatest-state and average rule of
                // updateCurrentLevelStatus.
                updateCurrentLevelStatus(childNode);
            }
        }
    }
}

/**
 * update Progress for operation for given bar, state and level count
 * @param callbackid -Key of the node to update, the device type is appended when given
 * @param newStatus -New Status. not null
 * @param progress -New progress.
 * @param deviceType -Device type appended to the key, may be null
 */
public OperationStatus updateProgressBar(String callbackid, OperationStatus newStatus, Float progress, DeviceTypeConstantInformation deviceType) {
    SwdlLogger.debug(FILE, "updating progress bar with state: " + newStatus.getState() + "[" + progress + "]");
    if (null == rootOperationNode) {
        return null;
    }
    OperationStatus status = null;
    // The resulting key is matched by prefix, at a key boundary, against leaf names, so callbackid must include the op
    // code prefix used when the tree was built.
    callbackid = makeKey(callbackid, deviceType);
    // updateChildren recomputes the matched leaf's ancestors below the root; the root is
    // recomputed here even when no leaf matched.
    updateChildren(rootOperationNode, callbackid, newStatus, progress);//update Child at different levels for progress bars.
    status = updateCurrentLevelStatus(rootOperationNode);
    return status;
}

/**
 * Returns the shared root itself, so later updates and clear change the tree the caller holds.
 */
public OperationNode getOperationRootNode() {
    return rootOperationNode;
}

public void cancelInstallOperation() {
    SwdlLogger.info(FILE, "Cancel Install Operation");
    Enumeration<?> childNodes = rootOperationNode.children();
    while (childNodes.hasMoreElements()) {
        OperationNode operationNode = (OperationNode) childNodes.nextElement();
        // Only the "Install" subtree, found by toString, is set to CANCELED; the Transfer subtree
        // and the root's own status are left as they are.
        if ("Install".equals(operationNode.toString())) {
            operationNode.setOperationStateRecursive(OperationStatus.State.CANCELED);
        }
    }
}

/**
 * Resets the root progress to a default OperationStatus and drops every subtree, keeping the same
 * root object and label.
 */
public void clear() {
    rootOperationNode.setProgress(new OperationStatus());
    rootOperationNode.removeAllChildren();
}
}
