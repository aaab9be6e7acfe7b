package swdl.Gui;

import java.util.Hashtable;
import java.util.Map;

/**
 * Says how a ShowGuiPacket shows its tables: which columns are displayed, which rows, which
 * column holds a row's version index, and which columns a selection returns.
 * <p>
 * Rows are chosen by conditions, column index to expected text. A row is shown when, for every
 * condition, the cell of column k equals the text (k &gt;= 0) or the cell of column -k differs
 * from it (k &lt; 0). The text "*" matches any value.
 */
public class VersionWindowProperties
{
    /** Condition text that matches any cell value. */
    public static final String ANY_VALUE = "*";

    private final int rowIndex;
    private final int[] columnsToSelect;
    private final int[] columnsToDisplay;
    private final Map<Integer, String> conditions;

    /**
     * @param rowIndex         column holding the version index of a row
     * @param columnsToSelect  columns whose values a selection returns, in that order
     * @param columnsToDisplay columns shown, in that order
     * @param conditions       column index to expected text (see the class comment)
     */
    public VersionWindowProperties(int rowIndex, int[] columnsToSelect, int[] columnsToDisplay,
                                   Hashtable<Integer, String> conditions)
    {
        this.rowIndex = rowIndex;
        this.columnsToSelect = columnsToSelect;
        this.columnsToDisplay = columnsToDisplay;
        this.conditions = new Hashtable<Integer, String>(conditions);
    }

    /**
     * A single condition: the cell of testColumn equals testValue ("*" shows every row).
     */
    public VersionWindowProperties(int rowIndex, int[] columnsToSelect, int[] columnsToDisplay,
                                   int testColumn, String testValue)
    {
        this(rowIndex, columnsToSelect, columnsToDisplay, new Hashtable<Integer, String>());
        this.conditions.put(testColumn, testValue);
    }

    /** @return the column holding the version index of a row */
    public int getRowIndex()
    {
        return rowIndex;
    }

    public int[] getColumnsToSelect()
    {
        return columnsToSelect;
    }

    public int[] getColumnsToDisplay()
    {
        return columnsToDisplay;
    }

    /**
     * @param row the cells of one row of a table
     * @return true when the row meets every condition
     */
    public boolean isRowShown(Object[] row)
    {
        for (Map.Entry<Integer, String> condition : conditions.entrySet())
        {
            int column = Math.abs(condition.getKey());
            Object cell = (column < row.length) ? row[column] : null;
            boolean matches = ANY_VALUE.equals(condition.getValue())
                    || (cell != null && cell.toString().trim().equals(condition.getValue()));
            if (matches != (condition.getKey() >= 0))
            {
                return false;
            }
        }
        return true;
    }
}
