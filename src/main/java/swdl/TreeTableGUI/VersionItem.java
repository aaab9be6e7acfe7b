package swdl.TreeTableGUI;

import javax.swing.Icon;

/**
 * One version in the list VersionCellEditor opens on a version cell: its text and image. The
 * images of this package (images/*.png) are looked up next to this class.
 */
public class VersionItem
{
    private final String text;
    private final Icon icon;

    public VersionItem(String text, Icon icon)
    {
        this.text = text;
        this.icon = icon;
    }

    public Icon getIcon()
    {
        return icon;
    }

    @Override
    public String toString()
    {
        return text;
    }
}
