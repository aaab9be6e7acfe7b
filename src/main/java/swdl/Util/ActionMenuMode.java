package swdl.Util;

/**
 * State of the selected tab, as far as the Action menu is concerned. Each mode lists the labels
 * of the Action menu items it enables; when the mode changes, the items of the old mode are
 * disabled and those of the new mode enabled.
 */
public enum ActionMenuMode
{
    /**
     * Nothing connected yet: the settings of how devices are reached. The IP resolution items
     * (Load DNS File, Use Standard IPs, Use DNS Server) are in no mode: they follow the connected
     * sites, whatever tab is selected (MultisiteManager.setIPResolutionMenuItemsEnabled).
     */
    NOT_CONNECTED("DNS Override", "Use Only SNMPv1", "Clear Message Box"),

    /** A site is connected. */
    SITE_CONNECTED("Change VLAN", "Get Version", "View Errors", "Expand All", "Collapse All",
            "Clear Message Box", "Override Restriction", "Remove All ASTRO-TAC Subsites"),

    /** A single device is connected. */
    SINGLE_DEVICE_CONNECTED("Get Version", "View Errors", "Clear Message Box"),

    /** An operation runs: only the view can change. */
    OPERATION_IN_PROGRESS("Expand All", "Collapse All", "Clear Message Box");

    private final String[] enabledMenuItems;

    ActionMenuMode(String... enabledMenuItems)
    {
        this.enabledMenuItems = enabledMenuItems;
    }

    /** @return the labels of the Action menu items this mode enables (a copy) */
    public String[] getEnabledMenuItems()
    {
        return enabledMenuItems.clone();
    }
}
