package swdl.TreeTableGUI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import swdl.Bridge.DownloadInfo;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLButtonDisplayEvent;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SubsystemValidation.column.Column;
import swdl.Util.OperationType;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

/**
 * The rules of a site's validation tree.
 * <ul>
 * <li>A device row takes the values a validation worker collected for it, through each column's
 * handler (translateCell).</li>
 * <li>A LAN row summarises its devices and the site row summarises its LANs, column by column:
 * communication ("Success", or how many devices did not answer), VLAN (one VLAN, or split),
 * versions (same everywhere, or mismatch) and transfer mode (Clear, Secure or mismatch). A value
 * still pending keeps the summary pending.</li>
 * <li>Once the validation is complete, the site decides what its tab may do (updateWindowDisplay):
 * Start Operation is refused while the prime LAN (the site controllers' LAN, first child of the
 * site) could not be contacted or its site controllers are on different VLANs. A subsite none of
 * whose devices answered (an ASTRO-TAC receive-only subsite) is invalid: it has to be removed
 * first. Any other device that did not answer refuses the start unless the user overrides the
 * restriction. VLAN, version and transfer mode mismatches are only warned about.</li>
 * </ul>
 */
public class ValidateRules implements ValidateRulesIF
{
    private static final String FILE = "ValidateRules";

    private static final String PENDING = CommunicationStatus.PENDING.getStatus();
    private static final String SUCCESS = CommunicationStatus.SUCCESS.getStatus();
    private static final String WARNING = CommunicationStatus.WARNING.getStatus();
    private static final String DISABLED = CommunicationStatus.DISABLED.getStatus();
    private static final String CRITICAL = CommunicationStatus.CRITICAL.getStatus();
    private static final String MISMATCH = WARNING + ": " + SwdlConstants.TRANSFER_PROTOCOL_MISMATCH_STR;
    private static final String VLAN = "VLAN ";

    private final List<Column> columns;
    private Integer operationId;

    /**
     * LAN ids of the subsites none of whose devices answered, as found by the last
     * updateWindowDisplay.
     */
    public Vector<Integer> invalidSubsites = new Vector<Integer>();

    private DownloadInfo selection;

    /** Whether these rules raised the site's override counter in SiteStateDB. */
    private boolean overrideAllowed = false;

    public ValidateRules(List<Column> columns, Integer operationId)
    {
        this.columns = columns;
        this.operationId = operationId;
    }

    /** The tab's operation got a new id (Start). */
    void setOperationId(Integer operationId)
    {
        this.operationId = operationId;
    }

    /**
     * The columns are translated in their order, so the communication status comes first: a
     * device that did not answer marks its other columns "Not Available", and they keep it.
     */
    @Override
    public ObjectNode translateCell(ObjectNode node, Hashtable<Column, Object> cells)
    {
        for (Column column : columns)
        {
            if (cells.containsKey(column))
            {
                node = column.getColumnHandler().translateCellToNode(node, cells, column);
            }
        }
        return node;
    }

    @Override
    public ObjectNode primelanSummary(ObjectNode lan, Column curColumn, Vector<VersionPack> controllerNodesSelected,
            Vector<VersionPack> physicalDeviceNodesSelected)
    {
        Vector<VersionPack> all = new Vector<VersionPack>(controllerNodesSelected);
        all.addAll(physicalDeviceNodesSelected);
        if (isVersionColumn(curColumn) && !lan.getSiteStructureType().versionNotSupported())
        {
            VersionSummary summary = new VersionSummary();
            summary.addValues(all);
            summary.refineIncludingProxy(controllerNodesSelected, physicalDeviceNodesSelected, curColumn);
            setSummary(lan, curColumn, summary.calculatePrimeLanNodeValue());
        }
        else if (Column.VALIDATION_VLAN_CHECK == curColumn && vlans(texts(controllerNodesSelected)).size() > 1)
        {
            lan.setValue(curColumn, CRITICAL + ": site controllers on " + VLAN + vlans(texts(controllerNodesSelected)));
        }
        else
        {
            summarizeLan(lan, curColumn, texts(all));
        }
        return lan;
    }

    /**
     * The RDMs of a subsite run their own software, so their versions are compared among
     * themselves only.
     */
    @Override
    public ObjectNode lanSummary(ObjectNode lan, Column curColumn, Vector rdmList, Vector remainingList)
    {
        if (isVersionColumn(curColumn) && !lan.getSiteStructureType().versionNotSupported())
        {
            String value = lanVersionValue(remainingList);
            String rdmValue = lanVersionValue(rdmList);
            if (null == value || (null != rdmValue && (rdmValue.equals(PENDING) || rdmValue.startsWith(WARNING))))
            {
                value = rdmValue;
            }
            lan.setValue(curColumn, (null == value) ? N_A : value);
        }
        else
        {
            List<String> texts = texts(remainingList);
            texts.addAll(texts(rdmList));
            summarizeLan(lan, curColumn, texts);
        }
        return lan;
    }

    /**
     * @return the summary of the versions, PENDING while one is pending, null when there are none
     */
    private String lanVersionValue(Vector values)
    {
        if (values.isEmpty())
        {
            return null;
        }
        VersionSummary summary = new VersionSummary();
        summary.addValues(values);
        String value = summary.calculateLanNodeValue();
        return (value == null) ? PENDING : value;
    }

    @Override
    public ObjectNode siteSummary(ObjectNode site, Column curColumn, Vector site_vec)
    {
        List<String> texts = texts(site_vec);
        if (Column.VALIDATION_DEVICE_CHECK == curColumn)
        {
            site.setValue(curColumn, siteCommunication(texts));
        }
        else if (Column.VALIDATION_VLAN_CHECK == curColumn)
        {
            site.setValue(curColumn, siteVlan(texts));
        }
        else if (Column.VALIDATION_TRANSFER_MODE == curColumn)
        {
            site.setValue(curColumn, transferModeSummary(site, texts));
        }
        else if (isVersionColumn(curColumn))
        {
            site.setValue(curColumn, siteVersion(texts));
        }
        return site;
    }

    @Override
    public void updateOpSelection(DownloadInfo dInfo)
    {
        selection = dInfo;
    }

    /**
     * Decides what the site's tab may do and sends it (a ButtonsState, with "Mismatch" when the
     * devices use different transfer modes) to the tab.
     */
    @Override
    public ObjectNode updateWindowDisplay(ObjectNode node, Integer operationId)
    {
        ButtonsState state = evaluate(node);
        updateOverrideAllowed(operationId, null != state.getOptionCheckbox());
        String transferMode = String.valueOf(node.getValue(Column.VALIDATION_TRANSFER_MODE));
        String additionalMsg = transferMode.endsWith(SwdlConstants.TRANSFER_PROTOCOL_MISMATCH_STR)
                ? SwdlConstants.TRANSFER_PROTOCOL_MISMATCH_STR : null;
        DiscriminatorCtrl.instance().addEvent(new SWDLButtonDisplayEvent(state, additionalMsg, operationId));
        return node;
    }

    /**
     * Takes the removed subsites out of the tree (their rows show as disabled) and decides again
     * what the tab may do.
     */
    public void updateRemovedSubsitesNodes(ObjectNode root, Vector<Integer> removedSubsites)
    {
        // The list may be this object's own invalidSubsites, which evaluating again refills.
        List<Integer> removed = new ArrayList<Integer>(removedSubsites);
        for (int i = 1; i < root.getChildCount(); i++)
        {
            ObjectNode lan = (ObjectNode) root.getChildAt(i);
            if (removed.contains(lanId(lan)))
            {
                lan.setEnabled(false);
                SwdlLogger.info(FILE, "Subsite " + lan + " removed from the operation");
            }
        }
        updateWindowDisplay(root, operationId);
    }

    /**
     * The decision of updateWindowDisplay, from the summaries in the site's tree.
     */
    ButtonsState evaluate(ObjectNode site)
    {
        invalidSubsites.clear();
        StringBuilder messages = new StringBuilder();
        boolean startOperation = true;
        String overrideOption = null;

        if (String.valueOf(site.getValue(Column.VALIDATION_DEVICE_CHECK)).startsWith(PENDING))
        {
            startOperation = false;
            addMessage(messages, "The validation of the site is not complete.");
        }
        if (site.isCriticalVlanSplit())
        {
            startOperation = false;
            addMessage(messages, "The site controllers are on different VLANs. No operation is possible.");
        }
        for (int i = 0; i < site.getChildCount(); i++)
        {
            ObjectNode lan = (ObjectNode) site.getChildAt(i);
            String communication = String.valueOf(lan.getValue(Column.VALIDATION_DEVICE_CHECK));
            if (!lan.isEnabled() || isContacted(communication) || communication.startsWith(PENDING))
            {
                continue;
            }
            startOperation = false;
            if (0 == i && communication.startsWith(COMMUNICATE_FAIL))
            {
                addMessage(messages, lan + ": " + communication.substring(COMMUNICATE_FAIL.length()).replaceFirst("^: ", "")
                        + ".");
            }
            else if (0 < i && isInvalidSubsite(lan))
            {
                invalidSubsites.add(lanId(lan));
            }
            else
            {
                overrideOption = OVERRIDE;
                addMessage(messages, "WARNING: " + lan + ": " + communication);
            }
        }
        if (!invalidSubsites.isEmpty())
        {
            addMessage(messages, "Subsites " + invalidSubsites + " did not answer. " + REMOVE_SUBSITES
                    + " to continue.");
        }
        if (site.isVlanSplit())
        {
            addMessage(messages, "WARNING: the devices of the site are not all on the same VLAN.");
        }
        for (Column column : new Column[] { Column.VALIDATION_RUNNING_VERSION, Column.VALIDATION_BANK1_VERSION,
                Column.VALIDATION_BANK2_VERSION })
        {
            if (String.valueOf(site.getValue(column)).startsWith(WARNING))
            {
                addMessage(messages, "WARNING: " + column.getColumnName() + " differs between devices.");
            }
        }
        boolean installOnly = (null != selection) && (OperationType.INSTALL == selection.getDownloadType());
        if (!installOnly && String.valueOf(site.getValue(Column.VALIDATION_TRANSFER_MODE))
                .endsWith(SwdlConstants.TRANSFER_PROTOCOL_MISMATCH_STR))
        {
            addMessage(messages, "WARNING: the devices use different transfer modes. Transfer is not possible.");
        }
        return new ButtonsState(startOperation, messages.toString(),
                invalidSubsites.isEmpty() ? null : REMOVE_SUBSITES, overrideOption,
                invalidSubsites.isEmpty() ? null : new Vector<Integer>(invalidSubsites));
    }

    private void updateOverrideAllowed(Integer operationId, boolean allowed)
    {
        MultisiteAdapter adapter = MultisiteAdapterFactory.getMultiSiteAdapter(operationId);
        if (allowed == overrideAllowed || null == adapter)
        {
            return;
        }
        String siteKey = adapter.getSWDLMode().getSystemIdentificator();
        if (allowed)
        {
            SiteStateDB.getInstance().incrementAllowOverrideRestriction(siteKey);
        }
        else
        {
            SiteStateDB.getInstance().decrementAllowOverrideRestriction(siteKey);
        }
        overrideAllowed = allowed;
    }

    private static void addMessage(StringBuilder messages, String message)
    {
        if (messages.length() > 0)
        {
            messages.append("\n");
        }
        messages.append(MESSAGE_PREFIX).append(message);
    }

    private void summarizeLan(ObjectNode lan, Column column, List<String> texts)
    {
        if (Column.VALIDATION_DEVICE_CHECK == column)
        {
            String value = lanCommunication(lan);
            if (null == value)
            {
                lan.getSiteStructureType().setValueForNode(lan);
            }
            else
            {
                lan.setValue(column, value);
            }
        }
        else if (Column.VALIDATION_VLAN_CHECK == column)
        {
            lan.setValue(column, lanVlan(lan, texts));
        }
        else if (Column.VALIDATION_TRANSFER_MODE == column)
        {
            lan.setValue(column, transferModeSummary(lan, texts));
        }
        else if (isVersionColumn(column))
        {
            lan.setValue(column, ObjectNode.NOT_SUPPORTED);
        }
    }

    /**
     * @return null when every device answered, else how many did not: "Fail" when all of them or
     *         the highest channel (the LAN's proxy) did not, "Warning" otherwise
     */
    private String lanCommunication(ObjectNode lan)
    {
        int count = 0;
        int failed = 0;
        boolean proxyFailed = false;
        for (Enumeration<?> e = lan.children(); e.hasMoreElements();)
        {
            String text = String.valueOf(((ObjectNode) e.nextElement()).getValue(Column.VALIDATION_DEVICE_CHECK));
            if (text.startsWith(PENDING))
            {
                return PENDING;
            }
            if (!text.equals(DISABLED))
            {
                count++;
                if (!text.startsWith(COMMUNICATE_CONTACTED))
                {
                    failed++;
                    proxyFailed |= text.startsWith(FAIL_PROXY);
                }
            }
        }
        if (0 == failed)
        {
            return null;
        }
        return ((proxyFailed || failed == count) ? COMMUNICATE_FAIL : WARNING) + ": " + failed + " of " + count
                + " devices not contacted";
    }

    private String siteCommunication(List<String> texts)
    {
        boolean warning = false;
        for (int i = 0; i < texts.size(); i++)
        {
            String text = texts.get(i);
            if (text.startsWith(PENDING))
            {
                return PENDING;
            }
            if (0 == i && text.startsWith(COMMUNICATE_FAIL))
            {
                return COMMUNICATE_FAIL + ": prime LAN" + text.substring(COMMUNICATE_FAIL.length());
            }
            warning |= !text.equals(DISABLED) && !isContacted(text);
        }
        return warning ? WARNING + ": not all devices contacted" : SUCCESS;
    }

    private String lanVlan(ObjectNode lan, List<String> texts)
    {
        if (lan.getSiteStructureType().vlanAlwaysSuccess())
        {
            return SUCCESS;
        }
        if (texts.stream().anyMatch(text -> text.startsWith(PENDING)))
        {
            return PENDING;
        }
        Set<String> vlans = vlans(texts);
        if (vlans.isEmpty())
        {
            return N_A;
        }
        return ((vlans.size() == 1) ? SUCCESS : SPLIT) + ": " + VLAN + vlans;
    }

    private String siteVlan(List<String> texts)
    {
        TreeSet<String> vlans = new TreeSet<String>();
        boolean any = false;
        boolean split = false;
        for (String text : texts)
        {
            if (text.startsWith(PENDING) || text.startsWith(CRITICAL))
            {
                return text.startsWith(PENDING) ? PENDING : CRITICAL + ": site controllers on different VLANs";
            }
            split |= text.startsWith(SPLIT);
            any |= split || text.startsWith(SUCCESS);
            int vlan = text.indexOf(VLAN);
            if (text.startsWith(SUCCESS) && vlan >= 0)
            {
                vlans.add(text.substring(vlan + VLAN.length()));
            }
        }
        if (split || vlans.size() > 1)
        {
            return WARNING + ": Split VLAN";
        }
        return any ? SUCCESS + (vlans.isEmpty() ? "" : ": " + VLAN + vlans.first()) : N_A;
    }

    /**
     * @return the VLAN numbers among the texts, e.g. [1, 2]
     */
    private static Set<String> vlans(List<String> texts)
    {
        Set<String> vlans = new TreeSet<String>();
        for (String text : texts)
        {
            if (text.matches("\\d+"))
            {
                vlans.add(text);
            }
        }
        return vlans;
    }

    /**
     * Devices and LANs alike: "Clear" or "Secure" when all use the same mode ("Clear*", clear on
     * a device able to transfer securely, counts as Clear), the mismatch warning otherwise.
     */
    private String transferModeSummary(ObjectNode node, List<String> texts)
    {
        if (node.getSiteStructureType().transferModeNotSupported())
        {
            return ObjectNode.NOT_SUPPORTED;
        }
        Set<String> modes = new TreeSet<String>();
        for (String text : texts)
        {
            if (text.startsWith(PENDING))
            {
                return PENDING;
            }
            String mode = text.replace(SwdlConstants.TRANSFER_PROTOCOL_WARNING_STR, "");
            if (mode.endsWith(SwdlConstants.TRANSFER_PROTOCOL_MISMATCH_STR))
            {
                return MISMATCH;
            }
            if (mode.equals(SwdlConstants.TRANSFER_PROTOCOL_CLEAR_STR) || mode.equals(SwdlConstants.TRANSFER_PROTOCOL_SECURE_STR))
            {
                modes.add(mode);
            }
        }
        if (modes.isEmpty())
        {
            return N_A;
        }
        return (modes.size() == 1) ? modes.iterator().next() : MISMATCH;
    }

    private String siteVersion(List<String> texts)
    {
        boolean any = false;
        boolean mismatch = false;
        for (String text : texts)
        {
            if (text.startsWith(PENDING))
            {
                return PENDING;
            }
            mismatch |= text.startsWith(WARNING);
            any |= mismatch || text.startsWith(SUCCESS);
        }
        return mismatch ? MISMATCH : (any ? SUCCESS : N_A);
    }

    private static void setSummary(ObjectNode node, Column column, String value)
    {
        node.setValue(column, (null == value) ? PENDING : value);
    }

    private static boolean isVersionColumn(Column column)
    {
        return Column.VALIDATION_RUNNING_VERSION == column || Column.VALIDATION_BANK1_VERSION == column
                || Column.VALIDATION_BANK2_VERSION == column;
    }

    private static boolean isContacted(String communication)
    {
        return communication.startsWith(SUCCESS) || communication.startsWith(ObjectNode.DSERIES_PRIME_SITE);
    }

    /**
     * A subsite with devices none of which answered.
     */
    private static boolean isInvalidSubsite(ObjectNode lan)
    {
        if (0 == lan.getChildCount() || null == lanId(lan))
        {
            return false;
        }
        for (Enumeration<?> e = lan.children(); e.hasMoreElements();)
        {
            String text = String.valueOf(((ObjectNode) e.nextElement()).getValue(Column.VALIDATION_DEVICE_CHECK));
            if (text.startsWith(COMMUNICATE_CONTACTED))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the LAN id at the end of a subsite's id ("LAN-3" gives 3), null when there is none
     */
    private static Integer lanId(ObjectNode lan)
    {
        String id = String.valueOf(lan.getId());
        try
        {
            return Integer.valueOf(id.substring(id.lastIndexOf('-') + 1));
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * @return the texts of the values (a VersionPack gives its value's text), nulls left out
     */
    private static List<String> texts(Collection<?> values)
    {
        List<String> texts = new ArrayList<String>();
        for (Object value : values)
        {
            Object cell = (value instanceof VersionPack) ? ((VersionPack) value).getVersion() : value;
            if (null != cell)
            {
                texts.add(cell.toString());
            }
        }
        return texts;
    }
}
