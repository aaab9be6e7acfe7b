package pnm.ui;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Label of a configuration field or group, optionally with an indicator icon.
 */
public class UILabel extends JLabel
{
    private static final long serialVersionUID = 1L;

    public UILabel(String text)
    {
        super(text);
    }

    /**
     * @param horizontalAlignment a SwingConstants alignment
     */
    public UILabel(String text, int horizontalAlignment)
    {
        super(text, horizontalAlignment);
    }

    /**
     * @param icon                the indicator icon
     * @param horizontalAlignment a SwingConstants alignment
     */
    public UILabel(String text, ImageIcon icon, int horizontalAlignment)
    {
        super(text, icon, horizontalAlignment);
    }
}
