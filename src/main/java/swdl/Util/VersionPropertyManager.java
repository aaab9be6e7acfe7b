package swdl.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads which columns of the devices' version table (nmaVerTable) the version windows show. The
 * file lies in the program's folder and has one line per column, "column.&lt;index&gt;=&lt;mask&gt;",
 * where the mask says which windows show the column (OVERVIEW_MASK, DETAILS_MASK or both), and
 * "TestColumn=&lt;index&gt;", the column whose value picks the rows of the overview.
 */
public class VersionPropertyManager
{
    private static final String FILE = "VersionPropertyManager";
    private static final String COLUMN_PREFIX = "column.";
    private static final String TEST_COLUMN = "TestColumn";

    /** Column shown in the overview window. */
    public static final int OVERVIEW_MASK = 1;
    /** Column shown in the details window. */
    public static final int DETAILS_MASK = 2;

    private final Properties props = new Properties();

    /**
     * @param fileName name of the file in the program's folder; a file that cannot be read gives
     *                 no columns and no test column
     */
    public VersionPropertyManager(String fileName)
    {
        String path = ApplParams.instance().getParamsDir() + fileName;
        try (InputStream in = new FileInputStream(path))
        {
            props.load(in);
        }
        catch (IOException e)
        {
            SwdlLogger.error(FILE, "Cannot read " + path + ": " + e.getMessage());
        }
    }

    /** @return the number of columns whose mask shares a bit with mask */
    public int getColumnCount(int mask)
    {
        return getColumns(mask).size();
    }

    /** @return the indices of the columns whose mask shares a bit with mask, ascending */
    public Enumeration<Integer> getColumnIndices(int mask)
    {
        return getColumns(mask).elements();
    }

    /** @return the test column, or -1 when it is missing or not a number */
    public int getTestColumnIndex()
    {
        try
        {
            return Integer.parseInt(props.getProperty(TEST_COLUMN, "-1").trim());
        }
        catch (NumberFormatException e)
        {
            SwdlLogger.warn(FILE, "Invalid " + TEST_COLUMN + ": " + props.getProperty(TEST_COLUMN));
            return -1;
        }
    }

    private Vector<Integer> getColumns(int mask)
    {
        Vector<Integer> columns = new Vector<Integer>();
        for (String key : props.stringPropertyNames())
        {
            if (!key.startsWith(COLUMN_PREFIX))
                continue;
            try
            {
                int index = Integer.parseInt(key.substring(COLUMN_PREFIX.length()).trim());
                int columnMask = Integer.parseInt(props.getProperty(key).trim());
                if ((columnMask & mask) != 0)
                    columns.add(index);
            }
            catch (NumberFormatException e)
            {
                SwdlLogger.warn(FILE, "Invalid column entry " + key + "=" + props.getProperty(key));
            }
        }
        java.util.Collections.sort(columns);
        return columns;
    }
}
