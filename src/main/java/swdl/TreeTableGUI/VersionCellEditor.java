package swdl.TreeTableGUI;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;

/**
 * Editor of the version cells that have a non-proxy version behind them (the only ones
 * ValidationModel lets edit): a click opens the list of all the versions of the cell, the proxy
 * one with its image and the one held for the proxied devices. Nothing is changed; closing the
 * list ends the edit.
 */
public class VersionCellEditor extends AbstractCellEditor implements TableCellEditor
{
    private static final long serialVersionUID = 1L;

    private final JComboBox<VersionItem> versions = new JComboBox<VersionItem>();
    private Object value;

    public VersionCellEditor()
    {
        versions.setRenderer(new DefaultListCellRenderer()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object item, int index,
                    boolean isSelected, boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, item, index, isSelected, cellHasFocus);
                if (item instanceof VersionItem)
                {
                    setIcon(((VersionItem) item).getIcon());
                }
                return this;
            }
        });
        versions.addPopupMenuListener(new PopupMenuListener()
        {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
                SwingUtilities.invokeLater(() -> stopCellEditing());
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e)
            {
            }
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object cellValue, boolean isSelected, int row,
            int column)
    {
        value = cellValue;
        versions.removeAllItems();
        if (cellValue instanceof Version)
        {
            Version version = (Version) cellValue;
            versions.addItem(new VersionItem(version.getProxy(), version.getProxyImage()));
            versions.addItem(new VersionItem(version.getNonProxy() + " (proxied devices)", null));
        }
        // The list can only open once the editor is on screen.
        SwingUtilities.invokeLater(() -> {
            if (versions.isShowing())
            {
                versions.showPopup();
            }
        });
        return versions;
    }

    @Override
    public Object getCellEditorValue()
    {
        return value;
    }
}
