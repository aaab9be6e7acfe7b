package swdl.Gui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Header renderer of the File Manager's table: the column name, and on the column the table is
 * sorted by, an arrow for the order. TableMouse keeps the sort column and order as client
 * properties of the header.
 */
public class HeaderCellRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = -3412263453530216557L;

    public HeaderCellRenderer()
    {
        setHorizontalAlignment(SwingConstants.CENTER);
        setHorizontalTextPosition(SwingConstants.LEADING);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column)
    {
        setText(value == null ? "" : value.toString());
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        Icon icon = null;
        JTableHeader header = (table == null) ? null : table.getTableHeader();
        if (header != null)
        {
            setFont(header.getFont());
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            Object sortedColumn = header.getClientProperty("HeaderMouseListener.column");
            if (sortedColumn instanceof Integer && ((Integer)sortedColumn).intValue() == column)
            {
                boolean ascending = Boolean.TRUE.equals(header.getClientProperty("HeaderMouseListener.state"));
                icon = UIManager.getIcon(ascending ? "Table.ascendingSortIcon" : "Table.descendingSortIcon");
            }
        }
        setIcon(icon);
        return this;
    }
}
