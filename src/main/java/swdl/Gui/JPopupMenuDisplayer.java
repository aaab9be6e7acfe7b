package swdl.Gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Shows a popup menu where the user asks for one (right click) over the component it listens
 * to. Over a table, the row under the mouse is selected first, so the menu acts on that row.
 */
public class JPopupMenuDisplayer extends MouseAdapter
{
    private final JPopupMenu popupMenu;

    public JPopupMenuDisplayer(JPopupMenu popupMenu)
    {
        this.popupMenu = popupMenu;
    }

    // The popup trigger comes with the press on some systems and with the release on others.
    @Override
    public void mousePressed(MouseEvent e)
    {
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        showPopup(e);
    }

    private void showPopup(MouseEvent e)
    {
        if (!e.isPopupTrigger())
        {
            return;
        }
        if (e.getComponent() instanceof JTable)
        {
            JTable table = (JTable)e.getComponent();
            int row = table.rowAtPoint(e.getPoint());
            if (row >= 0)
            {
                table.setRowSelectionInterval(row, row);
            }
        }
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }
}
