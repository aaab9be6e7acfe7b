package swdl.Gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pnm.ui.UIButton;
import pnm.ui.UIConfigGroup;
import pnm.util.PnmEventDistributor;

import swdl.Bridge.SwdlBridge;
import swdl.Bridge.events.ConfigFileWindowApplyRqstEvent;
import swdl.Bridge.events.ConfigFileWindowCancelRqstEvent;
import swdl.Bridge.events.ConfigFileWindowOkRqstEvent;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

/**
 * Shows the filesets of a depot configuration file for the user to choose a version from: OK
 * and Apply hand the chosen row's version (the properties' first column to select) to the
 * browse field, Cancel and the close box end the window. The window id is the request id.
 */
public class ShowConfigFileGuiPacket extends ShowGuiPacket implements ActionListener
{
    private static final long serialVersionUID = -4315617012476404470L;
    private static final String FILE = "ShowConfigFileGuiPacket";

    /**
     * @param requestId        the read request's id, also the window id
     * @param filePath         the configuration file shown
     * @param windowProperties columns and rows to show
     */
    public ShowConfigFileGuiPacket(int requestId, String filePath, VersionWindowProperties windowProperties)
    {
        super(requestId, "Configuration File: " + filePath, windowProperties, true);
        setCloseEvent(SwdlConstants.CONFIGFILEWINDOW_CANCEL, new Object[] { Integer.valueOf(requestId) },
                SwdlBridge.instance());
    }

    @Override
    protected void addButtonsToGroup(UIConfigGroup uiGroup, boolean returnFlag)
    {
        UIButton okButton = new UIButton("Ok");
        okButton.setActionCommand(c_OkButtonActionCmd);
        UIButton applyButton = new UIButton("Apply");
        applyButton.setActionCommand(c_ApplyButtonActionCmd);
        UIButton cancelButton = new UIButton("Cancel");
        cancelButton.setActionCommand(c_CloseButtonActionCmd);
        for (UIButton button : new UIButton[] { okButton, applyButton, cancelButton })
        {
            button.addActionListener(this);
            uiGroup.addButton(button);
        }
        okButton.setEnabled(returnFlag);
        applyButton.setEnabled(returnFlag);
        getRootPane().setDefaultButton(cancelButton);
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        String command = event.getActionCommand();
        Integer windowId = Integer.valueOf(m_windowId);
        if (command.equals(c_CloseButtonActionCmd))
        {
            PnmEventDistributor.generateEvent(new ConfigFileWindowCancelRqstEvent(windowId), c_pnmActiveObject);
            return;
        }
        String[] selectedValues = getSelectedValues();
        if (selectedValues == null)
        {
            SwdlLogger.info(FILE, "No row selected in configuration file window " + windowId);
        }
        else if (command.equals(c_OkButtonActionCmd))
        {
            PnmEventDistributor.generateEvent(new ConfigFileWindowOkRqstEvent(windowId, selectedValues[0]), c_pnmActiveObject);
        }
        else if (command.equals(c_ApplyButtonActionCmd))
        {
            PnmEventDistributor.generateEvent(new ConfigFileWindowApplyRqstEvent(windowId, selectedValues[0]), c_pnmActiveObject);
        }
    }
}
