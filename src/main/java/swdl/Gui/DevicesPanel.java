package swdl.Gui;

import javax.swing.JPanel;

/**
 * The panel of an older download window that holds the DevicePanel rows of a site's device
 * types (see CentralizedDownloadWindow).
 */
public class DevicesPanel extends JPanel
{
    private static final long serialVersionUID = 5140839462720946217L;
}
