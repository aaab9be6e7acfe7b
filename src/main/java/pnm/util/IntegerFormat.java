package pnm.util;

/**
 * Number text helpers.
 */
public final class IntegerFormat
{
    private IntegerFormat()
    {
    }

    /**
     * @return value padded on the left with zeros to length characters; a longer value is
     *         returned as is
     */
    public static String addLeadingZeros(String value, int length)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = value.length(); i < length; i++)
            sb.append('0');
        return sb.append(value).toString();
    }
}
