package swdl.Gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import pnm.ui.UIConstants;

/**
 * Status column of the File Manager's table: the cell holds "V" for a valid component and "X"
 * for one that failed validation, shown as the error icon.
 */
public class ConfigTwoTableCellRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 4521988735015630224L;

    public ConfigTwoTableCellRenderer()
    {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        boolean valid = !"X".equals(value);
        setIcon(valid ? null : UIConstants.ERROR_ICON);
        setToolTipText(valid ? "Valid component" : "Invalid component, see its details");
        return this;
    }
}
