package swdl.Gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

import pnm.ui.UIConstants;

import swdl.ConsoleSwdl;
import swdl.Gui.FileManager.EditComponentDialog;
import swdl.Gui.FileManager.FileManagerWindow;
import swdl.Gui.FileManager.NewComponentDialog;
import swdl.Gui.FileManager.componentDetailsDialog;
import swdl.ProgressLogs.SWDLLogManager;
import swdl.SWDLResourceBundle;
import swdl.SWRepository.SWComponent;
import swdl.SWRepository.SWDepot;
import swdl.SWRepository.SWRepos;
import swdl.Util.ApplParams;
import swdl.Util.SWDLLog;
import swdl.Util.SwdlLogger;
import swdl.Util.Util;

/**
 * Class to create JTable with a list of software components.
 * This class displays the list of the software components in a JTable.
 * This class also has entities to refresh, add and update the JTable. 
 *
 */
public class FileManagerPanel extends JPanel implements ActionListener 
{
	
    
    private static final long serialVersionUID = 5690776555731416361L;
    private static ResourceBundle resourceBundle = SWDLResourceBundle.getResourceBundle();
	private static final String REFRESH = resourceBundle.getString("FILE.panel_button.refresh");
	/**
	 * Read once when the class loads; later changes to the debug flags are not seen.
	 */
	private static final boolean DEBUG_ON = ApplParams.instance().checkDebugFlag(512);
	private static final int NOROWSELECTED = -1;
	
	/**
	 * Tag passed to SwdlLogger.
	 */
	private final String FILE = this.getClass().getSimpleName();
	
	private JButton refresh = new JButton(REFRESH);
	
	private SWDepotTableModel fileDataModel;
	
	private SWDepot swDepot;
	private TableMouse tableMouse;
	private JTable fileTable;
	private JScrollPane fileList;
	private JPanel tablePanel;
	
    /* This is our class constructor */
	public FileManagerPanel(boolean batchMode) throws Exception
    {
        // Read from the software depot only if not in batch mode
	    if ( !batchMode )
	    {
	        swDepot = SWRepos.instance().getLocalDepot();
	        // Having no local depot is fatal for the panel.
	        if ( swDepot == null )  throw new NullPointerException();
	        
	        // Get the local depot configuration
	        swDepot.getSWComponents(); 
	        // Parser and fileset errors are written to the log before the empty check, so they are
	        // recorded even for an empty depot.
	        testDepotStatusAndLog( swDepot );

	        // Check if the swdepot is empty
	        if ( swDepot.isEmpty () )
	        {	
	            SwdlLogger.info(FILE, "FileManagerPanel: repository returned an empty depot with path " + swDepot.getSWDepotPath() );
	            
	            // Optionally offer migration of old SWDepot components to the new repository location
	            if( !ConsoleSwdl.getInstance().isConsoleSwdlMode()) {
	                String oldDepotPath = "c:\\swdepot\\";
	                String swConfigFileName = ApplParams.instance().getSWConfigFileName();
	                String swDepotPath = ApplParams.instance().getSWDepotPath();
	                try {
	                    // The import is offered only if the old location has the configuration
	                    // file. Otherwise the user just gets the "no components" warning.
	                    if(( new File(oldDepotPath + swConfigFileName)).exists() ) {
	                        // Only answer 0 starts the copy.
	                        if( 0 == FileManagerWindow.askUser("File Manager question.", "There are no components in the SWDepot. Do you want to import them from old location? (c:\\swdepot)", 0) ) {
	                            Util.copyDir(oldDepotPath, swDepotPath);
	                        }
	                    }
	                    else {
	                        FileManagerWindow.warnUser(resourceBundle.getString("FILEMAN.Error.title"), resourceBundle.getString("FILEMAN.Msg.Nocomp"), 1);
	                    }
	                } catch( Exception e ) {
	                    SwdlLogger.error(FILE, "Exception while migrating old SWDepot: " + e);
	                }
	            }
	        }
	        
	        if( DEBUG_ON ) SWDLLog.log( "FileManagerPanel constructor, LocalDepot isValid : " + (swDepot.isValid() ? " Valid" : " NOT valid") );
	        refresh.addActionListener(this);
	        
	        ComponentListener cl = new ComponentAdapter() 
	        {    
	            /*
	             * Update the display of the contents of the software depot
	             * whenever the panel is shown.
	             */
	            @Override
	            public void componentShown(ComponentEvent e)
	            {
	                // Re-reads the depot each time the panel is shown, so edits made elsewhere
	                // appear.
	                refresh( true );
	            }
	        };
	        addComponentListener(cl);
	        
	        // The initial build also re-reads the depot, so anything copied in during migration is
	        // listed.
	        refresh( false );
	    }
    }

    
    /**
     * Sets up the general look and feel  
     */
    private void defaultSetup()
    {
        // refresh() rebuilds the panel every time, so old children are removed to avoid stacking
        // duplicates.
        this.removeAll();                
        JPanel pane = new JPanel() ;
                
        this.setLayout(new BorderLayout());
        this.setPreferredSize(new Dimension( 1024, 480));
        
		refresh.setToolTipText(resourceBundle.getString("FILEMAN.Tooltip.Refresh"));
		pane.add(refresh);  
		
        this.add(pane, BorderLayout.SOUTH);
    }
    

    /**
     * sets up the look of the tables and attach the header to the tables 
     */
    private void createFileManagerPanel() 
    {
        defaultSetup(); // removes all previously added components before rebuilding the panel
        
        tablePanel = new JPanel();
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
        
        fileTable = new JTable( fileDataModel );
        fileTable.setName("tblComponentsInTheSoftwareDepot");
        // With auto-creation off, fireTableStructureChanged() in sortFileTable() keeps the
        // existing columns. Their renderers and the column-0 width limit are therefore not
        // rebuilt.
        fileTable.setAutoCreateColumnsFromModel(false);
        
        JLabel swdepot = new JLabel (resourceBundle.getString("FILE.config2_panel_labe1_1"));
        JLabel infoLabel = new JLabel (resourceBundle.getString("FILE.config2_panel_labe1_2"));
        
        fileTable.setColumnSelectionAllowed( false );
        fileTable.setRowSelectionAllowed( true );
        
        fileTable.setShowGrid( true );
        fileTable.setAutoResizeMode( JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS );
        
        // A single selection is required because getTableRowSelected() maps exactly one row to one
        // component.
        fileTable.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        
        fileList = new JScrollPane( fileTable );
        fileList.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        fileList.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
        fileList.setAlignmentX( JComponent.LEFT_ALIGNMENT );
        
        tablePanel.add(swdepot );
        tablePanel.add(fileList);
        tablePanel. add(infoLabel);
        tablePanel.setBorder(BorderFactory.createEmptyBorder(25, 25, 15, 25));
        this.add(tablePanel, BorderLayout.CENTER);
        
        setTableCellRender();
        
        JTableHeader header = fileTable.getTableHeader();
        tableMouse = new TableMouse(this, header);
        header.addMouseListener( tableMouse );
        header.setReorderingAllowed(false);
    }
    
    /**
     * Sets the custom rendering for the Jtable 
     */
    private void setTableCellRender()
    {                  
        HeaderCellRenderer headerRenderer = new HeaderCellRenderer(); 
        fileTable.getTableHeader().setDefaultRenderer(headerRenderer);
        
        ConfigTwoTableCellRenderer cellRenderer = new ConfigTwoTableCellRenderer();
        fileTable.getColumnModel().getColumn(0).setCellRenderer(cellRenderer); 
        
        // limit the width of the first column
        fileTable.getColumnModel().getColumn(0).setMaxWidth(20);
    }
    
    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
       if (e.getSource() == refresh)
       {
           refresh( true );
       }
    }
    
    /**
     * Re-reads the software depot and rebuilds the component table.<BR>
     * @param b - not used; the depot contents are always re-read
     */
    public void refresh( boolean b )
    {
        if( DEBUG_ON ) SWDLLog.log( this, " Refresh button method called." );
               
        // The button is disabled only around the depot read.
        refresh.setEnabled(false);
    	readSoftwareCd();
        refresh.setEnabled(true);
    	   
    	// The model must be current before createFileManagerPanel(), because the new JTable is
    	// built on it.
    	setupTableModel();      
        createFileManagerPanel();
        if( fileTable == null )
        {
            SWDLLog.log( "FileManagerPanel: refresh: createFileManagerPanel failed to create table" );
        }
        else
        {
            // initialize popup menu on the table
            initPopupMenu();
        }
               
        // re-sort the filedatamodel
        fileDataModel.sortAllRowsBy(3, false);        
        
        updateUI();
    }
       
    /**
     * create a new table model and populate it if file table data 
     * model is null.  populate it if it is not null.
     */
    private void setupTableModel()
    {
        // One model instance is kept across refreshes; later calls only reload its data.
        if (fileDataModel == null)
        {
            fileDataModel = new SWDepotTableModel(swDepot);
        }         
        else
        {
            fileDataModel.updatedata();
        }
    }
    
    
    /**
     * Re-reads the contents of the local software depot.
     */   
    private void readSoftwareCd()
    {        
        swDepot.readDepot();
    }
    

    /**
     * This method creates the message pop up with details about the component in the selected row.
     */    
    public void configTwoCompDetails()
    {
    	if ( isRowSelected() )
    	{
	        String details = "";
	        
	        // Get the selected software component
	        SWComponent component = ( SWComponent )( fileDataModel.getComponent( getTableRowSelected() ) );
	        
	        details = details.concat( resourceBundle.getString("FILEMAN.Msg.Config2DetailsA" ) + component.getNmaVerComponentName() + "\n\n" );
	        String deviceTypeName = component.getDeviceType().getLongDisplayName();
	        details = details.concat( resourceBundle.getString( "FILEMAN.Msg.Config2DetailsB" ) + deviceTypeName + "\n" );
	        
	        details = details.concat( resourceBundle.getString( "FILEMAN.Msg.Config2DetailsC" ) + component.getNmaVersionString() + "\n" );
	        details = details.concat( resourceBundle.getString( "FILEMAN.Msg.Config2DetailsE" ) + component.getInfo() + "\n" );
	        details = details.concat( resourceBundle.getString( "FILEMAN.Msg.Config2DetailsF" ) +
	                    component.getValidationInfo() + "\n" );
	
	        //------------------------------------------------------------
	        // new frame in AWT to add icon on top left corner.... hack
	        //------------------------------------------------------------
	        JFrame f = new JFrame();      
	        Image image = new ImageIcon(UIConstants.IMAGES_DIR + "sw_download_256.png").getImage();
			f.setIconImage(image);
	        componentDetailsDialog componentDetails = new componentDetailsDialog( f , details); 
			componentDetails.setVisible(true);
    	}
    }
    
    /**
     * To initializePopupMenu on table row.
     */
    private void initPopupMenu() 
    {
        JPopupMenu popup = new JPopupMenu();
        
        JMenuItem mi= new JMenuItem(resourceBundle.getString( "FILEMAN.Title.Popup1") );
        mi.addActionListener(this::tablePopupEditButtonActionPerformed);
        popup.add(mi);      
               
        mi = new JMenuItem(resourceBundle.getString( "FILEMAN.Title.Popup2"));
        mi.addActionListener(this::tablePopupDeleteButtonActionPerformed);
        popup.add(mi);  
        
        mi = new JMenuItem(resourceBundle.getString( "FILEMAN.Title.Popup3"));
        mi.addActionListener(this::tablePopupDetailsButtonActionPerformed);
        popup.add(mi);
                        
        FileManagerPopupListener listener = new FileManagerPopupListener(popup);
        fileTable.addMouseListener(listener);
    }
    
    
    /**
     * To update the component in the software depot configuration file
     * @param e 
     */
    private void tablePopupEditButtonActionPerformed(ActionEvent e)
    {
        handleCompoonentEdit();
    }
        
    /**
     * To update the component in the software depot configuration file
      */
    public void handleCompoonentEdit()
    {
    	if ( isRowSelected() )
    	{
    		// Get the selected software component
	        SWComponent component = ( SWComponent )( fileDataModel.getComponent( getTableRowSelected() ) );
	        
    		//------------------------------------------------------------
	        // new frame in AWT to add icon on top left corner.... hack
	        JFrame f = new JFrame();      
	        Image image = new ImageIcon(UIConstants.IMAGES_DIR + "sw_download_256.png").getImage();
			f.setIconImage(image);
	        EditComponentDialog dialog = new EditComponentDialog(f, this, component);
	        dialog.setVisible(true);    
    	}
    }
    	
    /**
     * To delete the selected component from the software depot configuration file
     * @param e 
     */
    private void tablePopupDeleteButtonActionPerformed(ActionEvent e) {
        handleDeleteCommand();
    }
            
    /**
     * To delete the selected component from the software depot configuration file
     */
    public void handleDeleteCommand()
    {        
    	if ( isRowSelected() )
	    {
    		// Get the selected software component
	        SWComponent component = ( SWComponent )( fileDataModel.getComponent( getTableRowSelected() ) );
	        
	        int answer = FileManagerWindow.askUser(   resourceBundle.getString("FILEMAN.Del.ask"),
                    "Remove component with label " + component.getNmaVerComponentName() + " from the Software depot?",
                    0);
	            
	        if (answer == 0) 
	        {
	            SWDLLog.log( "FileManagerPanel: handleDeleteCommand: Deleting component " + component.getNmaVerComponentName() + " from the SWDepot" );
	            try
	            {
	                // Runs only after answer 0 to the question above.
	                swDepot.replaceInSWDepotConfigurationFile( component, null );  // null replacement: the specified component will be deleted
	            }
	            catch( Exception ex )
	            {
	                FileManagerWindow.warnUser( resourceBundle.getString("FILEMAN.Error.title"), resourceBundle.getString("FILEMAN.Del.error") + ex.getMessage(), 0 );
	            }
	            // Refreshes even after a failed delete, so the table shows the depot as it now is.
	            refresh( false );
	        }
	    }
    }
    

    /**
     * Shows the details of the selected component.<BR>
     * @param e - ActionEvent 
     */
    private void tablePopupDetailsButtonActionPerformed(ActionEvent e) 
    {
        configTwoCompDetails();
    }
    
    
    /**
     * To create a new component in the software depot configuration file
     */
    public void handleNewCompoonent()
    {        
            //------------------------------------------------------------
            // new frame in AWT to add icon on top left corner.... hack
            JFrame f = new JFrame();      
            Image image = new ImageIcon(UIConstants.IMAGES_DIR + "sw_download_256.png").getImage();
            f.setIconImage(image);
            NewComponentDialog dialog = new NewComponentDialog(f , this);
            dialog.setVisible(true);
    }
    /**
     * Method to check if a row is selected.
     * 
     * @return <code> boolean </code> indicating if any row is selected 
     */    
    private boolean isRowSelected()
    {
    	// Warns the user as well as returning false, so callers just skip their action.
    	if ( getTableRowSelected() == NOROWSELECTED )
    	{
    		FileManagerWindow.warnUser( resourceBundle.getString( "FILEMAN.Error.title" ), resourceBundle.getString( "FILEMAN.Row.error" ), 0 );
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Method to get the selected table row. Note that this method
     * returns the row corresponding to the component element in the
     * component list (and NOT the row corresponding to the Jtable.
     */    
    private int getTableRowSelected()
    {
    	    
    	int retValue = NOROWSELECTED;
    	
	    // Get the row selected from the table
	    int selectedRow = fileTable.getSelectedRow();
	   
	    // The view row is used directly as the model row. This holds because sorting is done in
	    // the model and the table has no row sorter.
	    if ( selectedRow != NOROWSELECTED)
	    {
		    // Get the associated corresponding component
	        Vector<String> v = fileDataModel.data.elementAt( selectedRow );
		    
		    // The first item in the vector points to the
		    // corresponding software component index in the Software
		    // Component vector. Get this and return for use.
		    Integer indexInComponentList = new Integer( v.elementAt(0) );
		    // Element 0 of each row stores the component index as a string. Example: a row whose
		    // first cell is "5" returns 5.
		    retValue = indexInComponentList.intValue();
    	    
    	}    	
    	return retValue;
    }
    
    /**
     * Sorts the table on the column specified
     *  
     * @param sortTable - column index to use sort as primary key
     * @param ascending true = sort ascending    
     */ 
    public void sortFileTable (int sortTable, boolean ascending)
    {
    	// Sort the data model on the column specified
        this.fileDataModel.sortAllRowsBy ( sortTable, ascending );
           
        this.fileTable.getTableHeader().resizeAndRepaint();
        // Repaints the reordered rows. Columns survive because auto-creation is off.
        this.fileDataModel.fireTableStructureChanged();
    }
    
    /**
     * Checks the status of the local depot and writes the error to the log if invalid
     * @param depot
     */
    public static void testDepotStatusAndLog( SWDepot depot ) {
    	
    	// Check if there is a problem with parsing the file manager configuration file.
        String theErrorsLog = depot.getParserError();
        String FileSetErrorsLog = depot.getFilesetErrors();
        // Logs only if either error text exists. A missing one is shown as "None" so both sections
        // always appear.
        if ( theErrorsLog != null || FileSetErrorsLog != null)
        {
        	// Add the fact that parser found errors to the log
        	if ( theErrorsLog == null )  theErrorsLog = "None";
        	if ( FileSetErrorsLog == null )  FileSetErrorsLog = "None"; 
        	String errorMessage =
        		"Errors found when parsing the " + ApplParams.instance().getSWConfigFileName() + " file:\n" +
        		   "----------------------------------------------\n\n" +
        		   theErrorsLog + 
        		   "\n\n\nErrors found when parsing the existing fileset versions in the software depot:\n" +
        		   "-----------------------------------------------------------------------------\n\n" +
        		   FileSetErrorsLog;
        	
			// The full error text goes to a separate file; the main log only names that file.
			String logFileName = SWDLLogManager.writeSWDepotInfoToFile( "FileManager", errorMessage );
			SWDLLog.log( "Errors found when parsing the SWDepot. Refer to the file " + "\"" + logFileName + "\"" + " for details." ); 
        }
    }

}
