package swdl.Gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import pnm.ui.UIConstants;
import pnm.util.PnmActiveObject;
import pnm.util.PnmEventDistributor;

import swdl.Bridge.DownloadInfo;
import swdl.Bridge.events.EventManager;
import swdl.Discriminator.DiscrStatusCbIF;

/**
 * Base of the older download windows (one window per operation, CentralizedDownloadWindow): a
 * frame with a tool bar, a main panel holding the operation setup area, and a menu whose
 * events, like the window's, go to the listener with the window's attributes (attribute 0 is
 * the operation id).
 */
public abstract class MainDownloadWindow extends JFrame implements DiscrStatusCbIF
{
    private static final long serialVersionUID = -1730766155367101744L;

    protected PnmActiveObject m_listener;
    protected Object[] m_attr;
    protected SwdlMenu m_menu;
    protected JPanel m_mainPanel = new JPanel();
    /** Where the devices and versions of the operation are chosen. */
    protected JPanel m_opSetupArea = new JPanel();
    protected DownloadToolBar m_toolBar = new DownloadToolBar();

    /**
     * @param title    the window title
     * @param iconFile name of the window icon in the images folder
     */
    protected MainDownloadWindow(String title, String iconFile)
    {
        super(title);
        setIconImage(new ImageIcon(UIConstants.IMAGES_DIR + iconFile).getImage());
        getContentPane().add(m_toolBar, BorderLayout.NORTH);
        getContentPane().add(m_mainPanel, BorderLayout.CENTER);
    }

    /** Shows which IP resolution method is used. */
    public abstract void setIPTypeLabel(String labelText);

    /** @return the settings of the operation chosen in the window */
    public abstract DownloadInfo getDownloadInfo();

    public void killWindow()
    {
        dispose();
    }

    /**
     * Starts an operation: the event of that name goes to the listener.
     */
    public void startOperation(String operation)
    {
        PnmEventDistributor.generateEvent(EventManager.createEvent(operation, m_attr), m_listener);
    }

    /** Makes the window ready for the next operation. */
    public void resetOperation()
    {
        enableOperationType(true);
    }

    /**
     * Reuses the window for a new operation, whose events go to listener with attributes.
     */
    public void newOperation(PnmActiveObject listener, Object[] attributes)
    {
        m_listener = listener;
        m_attr = attributes;
        m_menu.resetListener(listener, attributes);
        resetOperation();
    }

    /** @return the number of filesets the operation downloads */
    public int getDownloadCount()
    {
        DownloadInfo downloadInfo = getDownloadInfo();
        return (downloadInfo == null) ? 0 : downloadInfo.getCount();
    }

    /** Enables or disables the operation setup area. */
    public void enableOperationType(boolean enable)
    {
        for (Component component : m_opSetupArea.getComponents())
        {
            component.setEnabled(enable);
        }
    }

    public void enableMenuItem(String label, boolean enable)
    {
        m_menu.enableMenuItem(label, enable);
    }

    /**
     * The window's tool bar; initialize puts its buttons back in their first state (enabled).
     */
    protected static class DownloadToolBar extends JToolBar
    {
        private static final long serialVersionUID = 2571493349651524386L;

        public void initialize()
        {
            for (Component component : getComponents())
            {
                component.setEnabled(true);
            }
        }
    }
}
