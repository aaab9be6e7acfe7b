package swdl.Gui;

import javax.swing.JPopupMenu;

/**
 * Shows the File Manager's Edit / Delete / Details menu on a right click over the component
 * table, on the row under the mouse.
 */
public class FileManagerPopupListener extends JPopupMenuDisplayer
{
    public FileManagerPopupListener(JPopupMenu popupMenu)
    {
        super(popupMenu);
    }
}
