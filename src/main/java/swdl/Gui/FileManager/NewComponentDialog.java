package swdl.Gui.FileManager;

import java.util.ResourceBundle;

import javax.swing.JFrame;

import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLFileManagerEvent;
import swdl.Gui.FileManagerPanel;
import swdl.SWDLResourceBundle;
import swdl.SWRepository.SWComponent;
import swdl.Util.SWDLLog;

/**
 * Extends  EditSWDepotComponentDialog with the purpose of performing the
 * actions require to save a new component configuration in the software
 * repository.
 */
public class NewComponentDialog extends EditSWDepotComponentDialog  
{
    private static final long serialVersionUID = 1663396390632935230L;
    private static ResourceBundle res = SWDLResourceBundle.getResourceBundle();
    private FileManagerPanel localFileManagerPanel;

    public NewComponentDialog(JFrame parent, FileManagerPanel fileManagerPanel)
    {
        super(parent, res.getString("NEW.Title"), null);
        this.localFileManagerPanel = fileManagerPanel;
    }
    
    /*
     * Saves the new component in the depot, notifies listeners and refreshes
     * the file manager panel.
     */
    protected void sendDataToSWDepot() throws Exception {
        // The depot is written first, so the event and the panel refresh only happen after a
        // successful save. Any failure is logged and rethrown, so no event is sent and the panel
        // is not refreshed.
        try {
            SWComponent newComponent = compileUserChoices();
            swDepot.replaceInSWDepotConfigurationFile(localComponent,  newComponent);
            DiscriminatorCtrl.instance().addEvent(new SWDLFileManagerEvent(newComponent, "Changed"));      
            localFileManagerPanel.refresh(true);
        } catch (Exception e) {
         SWDLLog.log("NewComponentDialog: sendDataToSWDepot: Exception calling replaceInSWDepotConfigurationFile "+e.getMessage()); 
           throw e;
        } 
    }    
}
