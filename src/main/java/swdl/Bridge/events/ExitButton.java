/*
 * Handles the Exit command: the user is asked to confirm, with a stronger warning when SiteStateDB
 * reports a running operation, and on yes the request is logged, the application lock is released
 * and the application ends through the exit manager with the success code.
 */
package swdl.Bridge.events;

import pnm.ui.UIDialog;
import pnm.util.PnmEvent;

import swdl.Gui.Multisite.MultisiteManager;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SwdlApplication;
import swdl.Util.AppLock;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

/**
 * File > "Exit": after the user confirms (warned when an operation is still running), the
 * application lock is released and the application ends.
 */
public class ExitButton extends PnmEvent
{
    private static final String FILE = "ExitButton";

    public ExitButton()
    {
    }

    public ExitButton(String eventName, Object[] attributeValues)
    {
        super(eventName, attributeValues);
    }

    public void handleEvent()
    {
        String question = SiteStateDB.getInstance().isAnyOperationInProgress()
                ? "An operation is in progress and will not complete.\nDo you want to exit anyway?"
                : "Do you want to exit?";
        // A declined dialog returns before anything else runs, so the application keeps running
        // and still holds its lock.
        if (!UIDialog.showConfirmDialog(MultisiteManager.getMultisiteManager(), question))
        {
            return;
        }
        SwdlLogger.info(FILE, "Exit requested by the user");
        AppLock.getInstance().releaseLock();
        SwdlApplication.getInstance().getExitManager().exit(SwdlConstants.SWDL_SUCCESS);
    }
}
