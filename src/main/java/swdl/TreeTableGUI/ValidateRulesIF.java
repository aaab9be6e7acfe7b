package swdl.TreeTableGUI;

import java.util.Hashtable;
import java.util.Vector;

import swdl.Bridge.DownloadInfo;
import swdl.SubsystemValidation.column.Column;

/**
 * The controller delegates summaries, cell translation and redraws to these rules, and it stores
 * each returned node back into the tree, so an implementation may return a different node.
 */
public interface ValidateRulesIF
{
    public static final String REMOVE_SUBSITES = "Remove all Astro-TAC Receive Only subsites";
    public static final String OVERRIDE = "Override restriction - WARNING: Operation may FAIL";

    /**
     * Starts with the fail status text, so prefix checks against COMMUNICATE_FAIL also match it.
     */
    public static final String FAIL_PROXY = CommunicationStatus.FAIL.getStatus() +" - Highest Channel";
    /**
     * getVersions skips LANs and versions whose text starts with this.
     */
    public static final String N_A = "Not Available";
    public static final String SPLIT = "Split";
    /**
     * The controller counts a device as contacted only when its device-check cell starts with this
     * text; anything else is treated as failed.
     */
    public static final String COMMUNICATE_CONTACTED = "Contacted";
	
    public static final String COMMUNICATE_FAIL = CommunicationStatus.FAIL.getStatus();
    public static final String VERSION_CONTACTED = "Contacted";
    public static final String VERSION_FAIL = CommunicationStatus.FAIL.getStatus();
    public static final String TRANSFERMODE_FAIL =CommunicationStatus.FAIL.getStatus();
    /**
     * Versions starting with this text are left out of getVersions results.
     */
    public static final String VERSION_NONE = "None";
    public static final String VERSION_WRONG_FILESET = "Wrong type of fileset";
    public static final String VERSION_WRONG_OP_STATUS     = "Wrong operation status";
    public static final String VERSION_WRONG_LOCATION_ID   = "Wrong location ID";
    /**
     * Begins with " - " so it can be appended to another status.
     */
    public static final String COMMUNICATE_NOIP = " - No IP found";
    public static final String COMMUNICATE_WRONGDEVICE = " - Wrong Application Type";
    
    public static final Integer VLAN_FAIL = -1;
    
    /**
     * This string helps with formatting the bulleted list in the message.
     */
    public static final String MESSAGE_PREFIX = "* ";
    
    /**
     * controllerNodesSelected holds at most three entries, three only on geo-redundant sites; the
     * other prime-LAN devices go in physicalDeviceNodesSelected.
     */
    public ObjectNode primelanSummary(ObjectNode lan, Column curColumn,
            Vector<VersionPack> controllerNodesSelected, Vector<VersionPack> physicalDeviceNodesSelected);

    /**
     * rdmList holds the values of RDM devices, and remainingList holds those of every other device
     * in the subsite.
     */
    public ObjectNode lanSummary(ObjectNode lan, Column curColumn,
            Vector rdmList, Vector remainingList);

    /**
     * Used to get a summary of the site in relation to the columns
     * 
     * @param site
     *                      the node without any of the columns filled in
     * @param curColumn
     *                      the column that is being summarized
     * @param site_vec
     *                      the list of all columns from all of the nodes at the same site
     *                      level
     * @return the site node with only the current column filled in with the summary
     *         information
     */
    public ObjectNode siteSummary(ObjectNode site, Column curColumn, Vector site_vec);

    /**
     * Used to translate the data cell values from a hashtable of column name
     * (Column constants) to Object values, and sets the row accordingly.
     * 
     * @param node
     *                     The node whose cells are being updated
     * @param cells
     *                     The hashtable containing the keys (Column constants) for the
     *                     columns, and the corresponding values to be used for the cell
     * @return returns the modified node
     */
    public ObjectNode translateCell(ObjectNode node, Hashtable<Column, Object> cells);

    /**
     * This method is used to allow the rules to determine how the display should handle
     * aspects of the treetable based on the DownloadInfo data provided.
     * 
     * @param dInfo
     *                             the download info to base display/rule selection off
     */
    public void updateOpSelection(DownloadInfo dInfo);

    /**
     * This method is used to update how the cells are displayed according to the data
     * present.
     * 
     * @param node           the node to display
     * @param operationId    the id of the operation the display belongs to
     * @return the node that was placed in with all changes
     */
    public ObjectNode updateWindowDisplay(ObjectNode node,Integer operationId);
}
