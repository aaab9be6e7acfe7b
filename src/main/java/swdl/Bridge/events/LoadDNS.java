package swdl.Bridge.events;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JFileChooser;

import pnm.ui.UIDialog;
import pnm.util.PnmEvent;

import swdl.Gui.ProgressSplashWindow;
import swdl.Util.ApplParams;
import swdl.Util.IPPlan;
import swdl.Util.SwdlLogger;

/**
 * A load DNS started event. This class notifies bridge of a Load DNS Button event
 */

public class LoadDNS extends PnmEvent
{
    private static final String FILE = "LoadDNS";

    public LoadDNS()
    {
    }

    public LoadDNS(String eventName, Object[] attributeValues)
    {
        super(eventName,attributeValues);
    }

    public void handleEvent()
    {
	// Mode 2 is set only after a validated DNS file was loaded. Any failure or a cancelled dialog
	// sets -1, so an earlier IP resolution mode is reset even on cancel.
	if (handleLoadDNS())
	{
	    IPPlan.modeOfIPCalculation = IPPlan.IP_CALC_MODE_FILE;
	}
	else
	{
	    SwdlLogger.warn(FILE, "Reseting IP resolution since loading a DNS file failed");
	    IPPlan.modeOfIPCalculation = IPPlan.IP_CALC_MODE_UNDEFINED;
	}
    }



    /**
     * <p>
     *      Returns if a DNS file was validated or not. If a file is chosen other than a DNS file, the user will be notified
     *      with an Error Dialog Box with appropriate messages. 
     * </p>
     * @return boolean
     *             <code> true </code> if a valid DNS file was chosen
     *             <code> false </code> if an invalid was chosen or no file was chosen
     */
    public boolean handleLoadDNS()
    {
	// The chooser opens in the current working directory.
	JFileChooser fileChooser = new JFileChooser(".");
	fileChooser.setDialogTitle ("Select DNS File");
	fileChooser.setApproveButtonToolTipText ("Select");
	fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
	fileChooser.setMultiSelectionEnabled(false);
	boolean validDNSFileChosen = false;

	// With a null parent the dialog has no owner frame.
	int returnValue = fileChooser.showDialog(null, "Select");

	if ( returnValue == JFileChooser.APPROVE_OPTION)
	{
	    File chosenFile = fileChooser.getSelectedFile ();

	    if (chosenFile != null)
	    {
		SwdlLogger.info(FILE, "File chosen is" + chosenFile.getParent() + File.separator + chosenFile.getName());

		// The progress window is created only once a file is picked. It is closed on both
		// validation outcomes.
		ProgressSplashWindow progressWindow = new ProgressSplashWindow("Loading the DNS file");
		validDNSFileChosen = validateDNSFile(chosenFile);
		if (validDNSFileChosen)
		{
		    // The absolute path is stored first, and the properties are then loaded from that
		    // stored name.
		    ApplParams.instance().setDnsFileName(chosenFile.getAbsolutePath());
		    IPPlan.loadDnsProperties(ApplParams.instance().getDnsFileName());

		    progressWindow.killWindow();
		    return true;
		}
		else
		{
		    SwdlLogger.warn(FILE, "Invalid DNS file chosen");
		    progressWindow.killWindow();
		    return false;
		}
	    }
	    else
	    {
		SwdlLogger.warn(FILE, "No File chosen");
		return false;
	    }
	}
	else
	{
	    SwdlLogger.info(FILE, "User pressed cancel on the file dialog box");
	    return false;
	}
    }



    /*
     * This method is to validate the
     * given DNS file. For this perpose,
     * we assume if the file contains lines
     * of key, value pair(key=value). By doing
     * this, if the user tries to select invalid
     * file by accident, we can validate that
     * easily.
     *
     * @param File - File object that has to
     * be validated.
     *
     * @return boolean - true if the file is
     * valid DNS file, otherwise false.
     *
     */
    private boolean validateDNSFile(File dnsFile)
    {
        BufferedReader breader = null;
        try
        {
            FileInputStream fStream = new FileInputStream(dnsFile);
            breader = new BufferedReader(new InputStreamReader(fStream));
            String fileLine = null;
            // lineCount starts at 1 and is bumped per accepted line. After n good lines it is n+1,
            // so error messages report the failing line 1-based.
            int lineCount =1;
            while((fileLine = breader.readLine()) != null)
            {
                fileLine = fileLine.trim();
                if(fileLine.length() == 0 || fileLine.startsWith("#") || fileLine.contains("="))
                {
                    ++lineCount;
                    continue;
                }
                else
                {
                    SwdlLogger.warn(FILE, "Error: DNS file stopped check at line " + lineCount);
                    UIDialog.showInfoDialog(null, "DNS file check Error", "The selected DNS file failed validation at line " + lineCount + ".\nThis file is not a valid DNS file. Please correct the error or select another file.", false);
                    return false;
                }
            }
            // A count still at 1 means the file had no lines at all, so an empty file is rejected.
            // A file of only comments or blank lines passes.
            if (lineCount == 1)
            {
                SwdlLogger.warn(FILE, "Error: DNS file stopped check at line " + lineCount);
                UIDialog.showInfoDialog(null, "DNS file check Error", "The selected DNS file failed a parse check at line " + lineCount +"\n\nCheck the file and try again.", false);
                return false;
            }
            SwdlLogger.info(FILE, "DNS file passed check with " + lineCount + " lines.");
                
        }
        catch(Exception e)
        {
            // Any exception while opening or reading is shown to the user and counted as an
            // invalid file.
            SwdlLogger.warn(FILE, "Exception: " + e );
            UIDialog.showInfoDialog(null, "Exception when loading DNS file", "Exception when loading DNS file\n\n" + e, false);
            return false;
        }
        finally
        {
            if (breader != null)
            {
                try
                {
                    breader.close();
                }
                catch (IOException e)
                {
                    SwdlLogger.warn(FILE, "Exception: " + e );
                }
            }
        }
        
        return true;
    }
}
