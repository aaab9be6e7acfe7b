package pnm.ui;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import pnm.config.misc.Constants;
import pnm.util.PnmActiveObject;
import pnm.util.PnmEventDistributor;

import swdl.Bridge.events.EventManager;
import swdl.Util.SwdlLogger;

/**
 * It maps the data model of the underlying data-source to a form required by the UI (JTable) object.
 * It has a vector of object arrays corresponding to each row.
 **/
public class ConfigTableModel extends AbstractTableModel implements TableModelListener, Constants {

    private static final long serialVersionUID = -3538002679701908240L;

    private static final String FILE = "ConfigTableModel";

    private int rowCount;
    private final int columnCount;
    private final String[] columnNames;
    /**
     * objectVector, callbackObjVector, cellEditability and rowEditability are parallel, so index i
     * in each refers to the same row; every insert and removal must touch all four.
     */
    private final Vector<Object> objectVector;
    private final Vector<Object> callbackObjVector;
    private final Vector<Object> cellEditability;
    private final Vector<Boolean> rowEditability;
    private final Object[] defaultValues;  // default values for each column
    private final boolean isDynamic;
    private final int dataColStartIndex;  // first column holding data values
    private static int rowId = 1;

    private boolean isTableEditable = true;

    /**
     * If it is true, the next value update of a cell sends the value-change event even when
     * the value has not changed; otherwise the event is only sent for changed values.
     **/
    private boolean forceValueChange = false;
    public boolean updateDisplay = false;
    private int[] indexes;// Required to handle sorting and filtering jtable rows

    public ConfigTableModel(String[] columnNames, boolean isDynamic) {
        this.isDynamic = isDynamic;
        // The first two columns are reserved for the row ID (column 0) and the clear icon (column
        // 1), so caller column k becomes model column k + 2.
        this.columnNames = new String[columnNames.length + 2];
        this.defaultValues = new Object[columnNames.length + 2];
        this.columnNames[0] = new String("H_ID");
        this.columnNames[1] = new String("  ");

        this.defaultValues[0] = null;
        this.defaultValues[1] = UIConstants.CLEAR_ICON;

        this.dataColStartIndex = 2;
        for (int i = 0; i < columnNames.length; i++) {
            this.columnNames[i + dataColStartIndex] = columnNames[i];
        }
        this.columnCount = this.columnNames.length;
        this.rowCount = 0;

        this.objectVector = new Vector<>(25, 10);
        this.callbackObjVector = new Vector<>(25, 10);
        this.cellEditability = new Vector<>(25, 10);
        this.rowEditability = new Vector<>(25, 10);
    }

    /**
     * Shared by every instance and synchronized, so IDs stay unique across all tables; the first
     * call returns 1.
     */
    public static synchronized int getId() {
        return rowId++;
    }

    public boolean getForceValueChange() {
        return forceValueChange;
    }

    public void setForceValueChange(boolean val) {
        forceValueChange = val;
    }

    public Vector getDataVector() {
        return objectVector;
    }

    public void setDefaultValue(Object value, int col) {
        // 'col' counts data columns only, e.g. col 0 sets model column 2.
        defaultValues[col + dataColStartIndex] = value;
    }

    /**
     * Removes a row at location 'row' from the table and fires the tableRowsDeleted event.
     * Out-of-range rows are ignored.
     **/
    public void removeRow(int row) {
        if ((row >= 0) && (row < rowCount)) {
            rowCount--;

            objectVector.removeElementAt(row);
            callbackObjVector.removeElementAt(row);
            cellEditability.removeElementAt(row);
            rowEditability.removeElementAt(row);
            fireTableRowsDeleted(row, row);
        }
    }

    /** Clears tables data, removes all rows, and fires tableRowsDeleted event **/
    public void clearTableData() {
        objectVector.removeAllElements();
        callbackObjVector.removeAllElements();
        cellEditability.removeAllElements();
        rowEditability.removeAllElements();

        // The old count is kept so the deleted range covers every former row; an already empty
        // table fires no event.
        int oldRows = rowCount;
        rowCount = 0;
        if (oldRows > 0) {
            fireTableRowsDeleted(0, oldRows - 1);
        }
    }

    /** Inserts a row at location 'row' in the model and fires tableRowsInserted event **/
    public void insertRow(int row, Object id, Object[] values, Object[] callback) {
        // If 'values' is longer than the data columns, the exception is raised while the row
        // arrays are being filled, before rowCount or any vector changes, so it is only logged and
        // no row is added.
        try {
            Object dataObjArr[] = new Object[columnCount];
            Object callbackObjArr[] = new Object[columnCount];
            Object cellEditableObjArr[] = new Object[columnCount];

            // Set ID object
            dataObjArr[0] = id;
            // no callback, and the cell is not editable
            callbackObjArr[0] = null;
            cellEditableObjArr[0] = Boolean.FALSE;

            // Clear data
            dataObjArr[1] = this.defaultValues[1]; //clearImage;
            callbackObjArr[1] = null;
            cellEditableObjArr[1] = Boolean.FALSE;

            if (values == null) {
                Object objVal;

                // Populate it with default values
                int colCount = columnCount - 2;  // do not dump values in first two columns
                for (int i = 0; i < colCount; i++) {
                    objVal = defaultValues[i + dataColStartIndex];
                    if (objVal != null) {
                        dataObjArr[i + dataColStartIndex] = objVal;
                    } else {
                        // A null default is stored as "" so new cells show empty text rather than
                        // null.
                        dataObjArr[i + dataColStartIndex] = "";
                    }
                    callbackObjArr[i + dataColStartIndex] = null;

                    cellEditableObjArr[i + dataColStartIndex] = Boolean.TRUE;  // making the cell editable
                }
            } else {
                // Populate it with the given values and callbacks
                for (int i = 0; i < values.length; i++) {
                    // 'callback' is read at the same indexes, so it must be at least as long as
                    // 'values'; data columns past values.length stay null.
                    dataObjArr[i + dataColStartIndex] = values[i];
                    callbackObjArr[i + dataColStartIndex] = callback[i];

                    cellEditableObjArr[i + dataColStartIndex] = Boolean.TRUE;  // making the cell editable
                }
            }

            if (row >= objectVector.capacity()) {
                objectVector.ensureCapacity(row);
                callbackObjVector.ensureCapacity(row);
                cellEditability.ensureCapacity(row);
                rowEditability.ensureCapacity(row);
            }

            // Insert it in the vector at the given row
            objectVector.insertElementAt(dataObjArr, row);
            callbackObjVector.insertElementAt(callbackObjArr, row);
            cellEditability.insertElementAt(cellEditableObjArr, row);
            rowEditability.insertElementAt(Boolean.TRUE, row);  // make this row editable by default
            rowCount++;

            fireTableRowsInserted(row, row);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            SwdlLogger.error(FILE, "ArrayIndexOutOfBoundsException caught inside insertRow");
        }
    }

    /** Returns the object found at the specified row. If row is out of bounds, returns null **/
    public Object[] getRowData(int rowNumber) {
        if ((rowNumber >= 0) && (rowNumber < rowCount)) {
            return (Object[]) (objectVector.elementAt(rowNumber));
        }
        else {
            return null; //row index out of bounds
        }
    }

    /** Returns the value at the specified cell. **/
    @Override
    public Object getValueAt(int rowNumber, int column) {
        Object[] rowData = (Object[]) (objectVector.elementAt(rowNumber));
        return rowData[column];
    }

    /** Sets the value at the specified cell. **/
    @Override
    public void setValueAt(Object aValue, int rowNumber, int column) {
        // Erased text is stored as null, so clearing a cell and an untouched empty cell compare as
        // equal.
        if ((aValue != null) && (aValue.toString().equals(""))) {   // if user deletes text in the cell
            aValue = null;
        }

        Object[] rowData = (Object[]) (objectVector.elementAt(rowNumber));
        Object oldValue = rowData[column];
        rowData[column] = aValue;

        Object callbackObj = ((Object[]) (callbackObjVector.elementAt(rowNumber)))[column];
        if (callbackObj != null) {
            // The event is sent only for cells with a callback, and only when the value changed or
            // forceValueChange is set. The flag is cleared once an event is sent, so it covers a
            // single update. No table event is fired here.
            if (forceValueChange ||
                    ((oldValue != null) && (aValue == null)) ||  // old - some string, new - no string
                            ((oldValue == null) && (aValue != null)) || // old - no string, new - some string
                            ((oldValue != null) && (!oldValue.equals(aValue))) // old, new: some string, but they are not equal
            ) {
                forceValueChange = false;

                Object args[] = new Object[1];
                args[0] = aValue;
                PnmEventDistributor.generateEvent(EventManager.createEvent("fld2__value_change", args), (PnmActiveObject) callbackObj);
            }
        }
    }

    public void setCellValue(Object aValue, int rowNumber, int column) {
        Object[] rowData = (Object[]) (objectVector.elementAt(rowNumber));
        rowData[column] = aValue;
        // 'indexes' maps view row to model row. The loop turns the model row into its view row for
        // the update event, and leaves it unchanged if it is not found. The mapping is used once
        // and then cleared.
        if (indexes != null) {
            for (int i = 0; i < indexes.length; i++) {
                if (indexes[i] == rowNumber) {
                    rowNumber = i;
                    break;
                }
            }
            indexes = null;
        }
        fireTableCellUpdated(rowNumber, column);
    }

    public void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    public void setCallback(Object obj, int rowNumber, int column) {
        Object[] rowData = (Object[]) (callbackObjVector.elementAt(rowNumber));
        rowData[column] = obj;
    }

    public Object getCallback(int rowNumber, int column) {
        Object[] rowData = (Object[]) (callbackObjVector.elementAt(rowNumber));
        return rowData[column];
    }

    public void setCellEditable(boolean bEditable, int rowNumber, int column) {
        Object[] rowData = (Object[]) (cellEditability.elementAt(rowNumber));
        rowData[column] = bEditable ? Boolean.TRUE : Boolean.FALSE;
        fireTableCellUpdated(rowNumber, column);
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // Events from a model this one listens to are passed on to this model's own listeners.
        fireTableChanged(e);
    }

    @Override
    public Class<?> getColumnClass(int c) {
        // The column class is taken from the first row's cell, and a null cell or an empty table
        // reports String.
        Object o = (rowCount > 0) ? getValueAt(0, c) : null;
        if (o == null) {
            return new String().getClass();
        }
        return o.getClass();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        Object[] rowData = (Object[]) (cellEditability.elementAt(row));
        // A cell is editable only if the table flag, the cell flag and the row flag all allow it.
        return isTableEditable && ((Boolean) (rowData[column])).booleanValue() && rowEditability.elementAt(row).booleanValue();
    }

    public void setRowEditable(int row, boolean bEditable) {
        Boolean flag = bEditable ? Boolean.TRUE : Boolean.FALSE;
        rowEditability.setElementAt(flag, row);
        fireTableRowsUpdated(row, row);
    }

    public void setAllRowsEditable(boolean bEditable) {
        // Only the table-wide flag changes, so the per-row and per-cell flags come back into
        // effect when it is set to true again.
        this.isTableEditable = bEditable;
        if (getRowCount() != 0) {
            fireTableRowsUpdated(0, getRowCount() - 1);
        }
    }
}
