package swdl.Gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTabbedPane;

import pnm.ui.GUIWindow;
import pnm.ui.UIConfigGroup;
import pnm.ui.UIConfigTable;
import pnm.util.PnmActiveObject;

import swdl.Bridge.SwdlBridge;
import swdl.Util.SwdlLogger;

/**
 * A window showing tables of values, one tab per table, for the user to pick a row from (the
 * version windows and the configuration file window). The window properties say which columns
 * and rows are shown; each tab ends with the buttons the subclass adds. The tabs are rebuilt on
 * every showWindow, so new properties or new table data show on the next call.
 */
public abstract class ShowGuiPacket extends GUIWindow
{
    private static final long serialVersionUID = 2236358125451071907L;
    private static final String FILE = "ShowGuiPacket";

    public static String c_OkButtonActionCmd = "OK_BUTTON_PRESSED";
    public static String c_ApplyButtonActionCmd = "APPLY_BUTTON_PRESSED";
    public static String c_CloseButtonActionCmd = "CLOSE_BUTTON_PRESSED";

    /** Receives the events of every such window. */
    protected static PnmActiveObject c_pnmActiveObject = SwdlBridge.instance();

    protected int m_windowId;
    protected VersionWindowProperties m_windowProperties;
    protected Vector<TableStruct> m_tableStructVector = new Vector<TableStruct>();
    /** Shows the window's popup menu over its tables; null when there is none. */
    protected JPopupMenuDisplayer popupMenuDisplayer;

    private final boolean showButtons;

    /**
     * @param windowId         the id the window is known by (its key in SwdlBridge's tables)
     * @param title            window title
     * @param windowProperties columns and rows to show
     * @param showButtons      true adds the subclass's buttons under each table
     */
    public ShowGuiPacket(int windowId, String title, VersionWindowProperties windowProperties, boolean showButtons)
    {
        super(title);
        m_windowId = windowId;
        m_windowProperties = windowProperties;
        this.showButtons = showButtons;
        setWindowIcon("sw_download_256.png");
        setWindowSize(new Dimension(620, 360));
    }

    /**
     * Adds the buttons of one tab.
     *
     * @param uiGroup    the group holding the tab's table
     * @param returnFlag the table's return flag: true when its rows may be returned as a selection
     */
    protected abstract void addButtonsToGroup(UIConfigGroup uiGroup, boolean returnFlag);

    /** @return the window id, an Integer */
    public Object getWindowId()
    {
        return Integer.valueOf(m_windowId);
    }

    /**
     * Adds a table, shown as a new tab on the next showWindow.
     */
    public void addNewTable(String name, Vector tableHeader, Object[][] tableData, boolean returnFlag)
    {
        m_tableStructVector.addElement(new TableStruct(name, tableHeader, tableData, returnFlag));
    }

    /**
     * Replaces the data of the table with that name and shows it.
     */
    public void updateTable(String tableName, Object[][] tableData)
    {
        for (TableStruct tableStruct : m_tableStructVector)
        {
            if (tableStruct.m_name.equals(tableName))
            {
                tableStruct.m_tableData = tableData;
                onEventThread(this::buildTabs);
                return;
            }
        }
        SwdlLogger.warn(FILE, "updateTable: no table named " + tableName + " in window " + m_windowId);
    }

    /**
     * Builds the tabs with the current properties and data, then shows the window.
     */
    @Override
    public void showWindow()
    {
        onEventThread(() -> {
            buildTabs();
            super.showWindow();
        });
    }

    /** @return the table of the selected tab, or null */
    public TableStruct getSelectedTableStruct()
    {
        Component center = getCenterComponent();
        if (center instanceof JTabbedPane)
        {
            int index = ((JTabbedPane)center).getSelectedIndex();
            if (index >= 0 && index < m_tableStructVector.size())
            {
                return m_tableStructVector.elementAt(index);
            }
        }
        return null;
    }

    /** @return the name of the selected tab's table, or null */
    public String getTableHeader()
    {
        TableStruct tableStruct = getSelectedTableStruct();
        return (tableStruct == null) ? null : tableStruct.m_name;
    }

    /**
     * @return the values of the properties' columns to select in the selected row, or null when
     *         no row is selected
     */
    public String[] getSelectedValues()
    {
        TableStruct tableStruct = getSelectedTableStruct();
        if (tableStruct == null || tableStruct.m_uiTable == null)
        {
            return null;
        }
        Object rowId = tableStruct.m_uiTable.getRowSelected();
        if (rowId == null)
        {
            return null;
        }
        Object[] row = tableStruct.m_tableData[tableStruct.m_displayedOriginalAssoc.get(rowId).intValue()];
        int[] columns = m_windowProperties.getColumnsToSelect();
        String[] values = new String[columns.length];
        for (int i = 0; i < columns.length; i++)
        {
            values[i] = String.valueOf(row[columns[i]]);
        }
        return values;
    }

    /**
     * One tab per table, each a group holding the table (the shown columns and rows) and the
     * buttons. The selected tab and the window size are kept.
     */
    private void buildTabs()
    {
        Dimension size = getSize();
        Component oldCenter = getCenterComponent();
        int selected = (oldCenter instanceof JTabbedPane) ? ((JTabbedPane)oldCenter).getSelectedIndex() : 0;

        removeCenterComponent();
        windowTabCache.clear();
        groupLayoutTable.clear();
        groupConstraintsTable.clear();
        groupsInWindow.clear();

        for (int i = 0; i < m_tableStructVector.size(); i++)
        {
            TableStruct tableStruct = m_tableStructVector.elementAt(i);
            String tabId = Integer.toString(i);
            addTab(tabId, tableStruct.m_name);
            UIConfigGroup group = new UIConfigGroup(null);
            fillTable(tableStruct, group);
            if (showButtons)
            {
                addButtonsToGroup(group, tableStruct.m_returnFlag);
            }
            addFieldGroup(group, tabId);
        }

        Component center = getCenterComponent();
        if (center instanceof JTabbedPane && selected >= 0 && selected < m_tableStructVector.size())
        {
            ((JTabbedPane)center).setSelectedIndex(selected);
        }
        setSize(size);
        validate();
        repaint();
    }

    /**
     * Adds to the group a new table of the shown columns and of the rows the properties accept,
     * and records which data row each shown row is.
     */
    private void fillTable(TableStruct tableStruct, UIConfigGroup group)
    {
        int[] columns = m_windowProperties.getColumnsToDisplay();
        String[] headers = new String[columns.length];
        for (int i = 0; i < columns.length; i++)
        {
            headers[i] = (columns[i] < tableStruct.m_tableHeader.size()) ? String.valueOf(tableStruct.m_tableHeader.elementAt(columns[i])) : "";
        }
        UIConfigTable table = new UIConfigTable(headers, false);
        // Added before its rows, so the table's scroll pane is sized to them.
        group.addTable(table);
        // The rows are for choosing, not for editing.
        table.setAllRowsEnabled(false);
        tableStruct.m_displayedOriginalAssoc.clear();
        for (int row = 0; row < tableStruct.m_tableData.length; row++)
        {
            Object[] data = tableStruct.m_tableData[row];
            if (m_windowProperties.isRowShown(data))
            {
                Object rowId = table.addRow(table.getRowCount());
                for (int i = 0; i < columns.length; i++)
                {
                    table.setValueAt((columns[i] < data.length) ? data[columns[i]] : null, rowId, i);
                }
                tableStruct.m_displayedOriginalAssoc.put(rowId, Integer.valueOf(row));
            }
        }
        if (popupMenuDisplayer != null)
        {
            table.addMouseListener(popupMenuDisplayer);
        }
        tableStruct.m_uiTable = table;
    }

    private static void onEventThread(Runnable task)
    {
        if (EventQueue.isDispatchThread())
        {
            task.run();
            return;
        }
        try
        {
            EventQueue.invokeAndWait(task);
        }
        catch (Exception e)
        {
            SwdlLogger.error(FILE, "Window update failed: " + e);
        }
    }

    /**
     * One table of the window: its data, the table showing it and which data row each shown row
     * is.
     */
    protected static class TableStruct
    {
        protected final String m_name;
        protected final Vector m_tableHeader;
        protected Object[][] m_tableData;
        protected final boolean m_returnFlag;
        /** The table last built for this data; its row ids key m_displayedOriginalAssoc. */
        protected UIConfigTable m_uiTable;
        /** Row id of a shown row to the index of its row in m_tableData. */
        protected final Hashtable<Object, Integer> m_displayedOriginalAssoc = new Hashtable<Object, Integer>();

        /**
         * @param name        the tab title
         * @param tableHeader the column names
         * @param tableData   the rows
         * @param returnFlag  true when a row may be returned as a selection
         */
        public TableStruct(String name, Vector tableHeader, Object[][] tableData, boolean returnFlag)
        {
            m_name = name;
            m_tableHeader = tableHeader;
            m_tableData = tableData;
            m_returnFlag = returnFlag;
        }
    }
}
