package swdl.Bridge.events;

import java.io.File;

import pnm.ui.UIDialog;
import pnm.util.PnmEvent;

import swdl.Util.ApplParams;

public class CleanLogFiles extends PnmEvent
{

    /**
     * Default Constructor
     */
    public CleanLogFiles ()
    {

    }

    /**
     * Constructor for basic event
     * @param name the string
     * @param attributes the Object[]
     */
    public CleanLogFiles ( String name, Object[] attributes )
    {
        super( name, attributes );
    }

    /**
     *  This function deletes the Log files when clicked on the Tools menubar
     *  tab on Clean Log Files
     */
    @Override
    public void handleEvent()
    {
        // A file with exactly this name is never deleted.
        String lockFile = "lock";
        String logPath = ApplParams.instance().getLogPath();
        File path = new File(logPath);
        // The names are read once, so files created after this point are left in place.
        String[] files = path.list();
        assert files != null;
        // A directory that holds only the lock file still counts as non-empty, so the confirmation
        // is still asked.
        if(files.length != 0)
        { // There is some thing in the log directory
            if (UIDialog.showConfirmDialog (null, "All Operation and Operation Log Files will be deleted. Are you sure you want to proceed?"))
            {
                for( String file : files) {
                    File fileDelete = new File(path,file);
                    // Only plain files are removed. Subdirectories and the lock file are kept.
                    if (fileDelete.isFile() && !file.equals (lockFile))
                        fileDelete.delete();
                }
                UIDialog.showInfoDialog (null, "Deleting Log Files", "Log Files Deleted", false);
            }
        }
        else
        {
            // its aleady empty
            UIDialog.showInfoDialog (null, "Deleting Log Files", "No Log Files present", false);
        }
    }
}
