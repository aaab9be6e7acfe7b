package swdl.Util;

import java.util.Comparator;

/**
 * The order of {@link FilesetComparator}, reversed: the newest version first.
 */
public class FilesetComparatorDesc implements Comparator<String>
{
    private final FilesetComparator ascending = new FilesetComparator();

    @Override
    public int compare(String a, String b)
    {
        return ascending.compare(b, a);
    }
}
