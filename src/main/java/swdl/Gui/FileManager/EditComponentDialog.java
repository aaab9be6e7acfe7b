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
 * This is the "Edit Component" dialog window, an extension of
 * EditSWDepotComponentDialog, meant for editing an existing SW Component in the
 * SW Depot
 * 
 */
public class EditComponentDialog extends EditSWDepotComponentDialog {

	private static final long serialVersionUID = 2721160185811579725L;
	private static final ResourceBundle resourceBundle = SWDLResourceBundle
	.getResourceBundle();
	private final FileManagerPanel localFileManagerPanel;

	/**
	 * Creates the dialog and initializes it.
	 * 
	 * @param parent
	 *            The parent window.
	 * @param localFileManagerPanel
	 *            The FileManager local app panel
	 * @param componentToEdit
	 *            The component to edit
	 */
	public EditComponentDialog(JFrame parent,
			final FileManagerPanel localFileManagerPanel,
			SWComponent componentToEdit) {
		super(parent, resourceBundle.getString("EDIT.Title"),
				componentToEdit);
		// Assigned after super(), which has already built and filled the dialog. It is first read
		// only when OK triggers sendDataToSWDepot.
		this.localFileManagerPanel = localFileManagerPanel;
	}

	/**
	 * Sends the data in the Component to edit to the SW Depot.
	 * 
	 * @throws Exception
	 */
	@Override
	protected void sendDataToSWDepot() throws Exception {
		SWComponent newComponent;
		try {
			// Procedure to edit a component already in the depot
			// This uses swDepot.replaceInSWDepotConfigurationFile
			newComponent = compileUserChoices();
			// The old component is replaced by the one built from the user's choices.
			swDepot.replaceInSWDepotConfigurationFile(localComponent,
					newComponent);
			// generate an event to update GUI Tree
			if (localComponent != null)
				DiscriminatorCtrl.instance().addEvent(
						new SWDLFileManagerEvent(localComponent, "Changed"));
			// The old component (when present) and the new one each get a Changed event, since the
			// label or version may differ between them.
			DiscriminatorCtrl.instance().addEvent(
					new SWDLFileManagerEvent(newComponent, "Changed"));
			localFileManagerPanel
			.refresh(true);
		} catch (Exception err) {
			SWDLLog
			.log("EditComponentDialog: sendDataToSWDepot: Exception calling replaceInSWDepotConfigurationFile "
					+ err.getMessage());
			// Rethrown so the OK handler shows the message and leaves the dialog open.
			throw err;
		}
	} // end sendDataToSWDepot
}
