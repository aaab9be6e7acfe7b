package swdl.Util;

/**
 * Software option of a single-device operation. The values are the option bits of
 * SWApplicationInfo and UpgradeConvertModel (1 upgrade, 2 proxied upgrade, 4 convert).
 */
public enum OptionType
{
    UPGRADE(1, "Upgrade"),
    PROXIED_UPGRADE(2, "Proxied Upgrade"),
    CONVERT(4, "Convert");

    private final int value;
    private final String displayName;

    OptionType(int value, String displayName)
    {
        this.value = value;
        this.displayName = displayName;
    }

    /** @return the option bit */
    public int getValue()
    {
        return value;
    }

    /**
     * @param value an option bit
     * @return its option, or null for any other value
     */
    public static OptionType getValue(int value)
    {
        for (OptionType type : values())
        {
            if (type.value == value)
                return type;
        }
        return null;
    }

    @Override
    public String toString()
    {
        return displayName;
    }
}
