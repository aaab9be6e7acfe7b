package swdl.Gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

import pnm.ui.UIDialog;
import pnm.util.PnmActiveObject;
import pnm.util.PnmEventDistributor;

import swdl.Bridge.events.AboutBox;
import swdl.Bridge.events.ExitButton;
import swdl.Bridge.events.OnlineHelp;
import swdl.Gui.FileManager.FileManagerWindow;
import swdl.Gui.Multisite.MultisiteManager;
import swdl.SWDLResourceBundle;
import swdl.Sftp.DHGEX;
import swdl.SiteStateDB.SiteStateDB;
import swdl.Util.ApplParams;
import swdl.Util.SWDLLog;
import swdl.Util.SwdlConstants;

/**
 * The <code>SwdlMenu</code> class defines the menu for this application.
 *
 */

public class SwdlMenu extends JMenuBar implements SwdlConstants, ActionListener {
	
	private static final long serialVersionUID = -5085117039896854949L;
	/** An object to access strings for this class from a locale-sensitive resource bundle */
    private static ResourceBundle c_resourceBundle = SWDLResourceBundle.getResourceBundle();
	
	/** Switch to enable debug traces */
	protected static boolean s_bDebug = ApplParams.instance().checkDebugFlag (512);
    public static final String FILE = "SwdlMenu"; 	// name of this file, for traces
    // static String for file manager 
    public static String c_strFileManagerTitle = c_resourceBundle.getString( "FILE.panel_title" );
    // static string for ellipsis
    public static String c_strEllipsis = "...";
    
    private JFrame parFrame;
    
	// Menu bar and menus
	protected JMenu fileMenu;
	protected JMenu advancedMenu;
	protected JMenu helpMenu;
	
	// Menu items
    public JMenuItem    m_mnitmFileManager;
    public JMenuItem	m_mnitmNetManager;
    public JMenuItem	m_fileExit;
    private JMenuItem m_openLogsDirectory;
    private JMenuItem m_clearLogs;
    public JRadioButtonMenuItem m_sequentialTransfer;
    public JRadioButtonMenuItem m_simultaneousTransfer;
    public JMenuItem m_generateModuli;
    public JMenuItem    m_helpHelp;
    public JMenuItem    m_helpAbout;
    
    protected PnmActiveObject listener = null;
    protected Object[] attr = null;
    
    /**
     * Create a <code>SwdlMenu</code> instance.
     *
     */
    public SwdlMenu(JFrame parentFrame) {
    	parFrame = parentFrame;
        //initialize the menu
        createMenus();
        addMenus();
        // Must run after createMenus, since it dereferences the log menu items that createMenus
        // builds.
        setFileMenuComponents();
    }
    
    /** **********************************************************************************************
     * create the menus for this application. 
     * <br>USAGE: SwdlMenu ( )
     * <br>     createMenus ();
     *************************************************************************************************/
	protected void createMenus() {
		// File menu
	    fileMenu = new JMenu ("File");
	    // Only this label comes from the resource bundle; the other item labels are fixed English
	    // text.
	    m_mnitmFileManager = new JMenuItem(c_strFileManagerTitle + c_strEllipsis);
	    m_mnitmNetManager = new JMenuItem("Network Manager...");
	    m_openLogsDirectory = new JMenuItem("Open Logs Directory");
	    m_clearLogs = new JMenuItem("Clear Logs");
	    m_fileExit     = new JMenuItem ("Exit");
	    
	    fileMenu.add(m_mnitmFileManager);
	    fileMenu.add(m_mnitmNetManager);
	    fileMenu.addSeparator();
	    fileMenu.add(m_openLogsDirectory);
	    fileMenu.add(m_clearLogs);
	    fileMenu.addSeparator();
	    fileMenu.add(m_fileExit);
	    
	    // Advanced Options menu
	    m_sequentialTransfer = new JRadioButtonMenuItem("Sequential Transfer");
	    m_simultaneousTransfer = new JRadioButtonMenuItem("Simultaneous Transfer");
	    ButtonGroup transferTypeGroup = new ButtonGroup();
	    transferTypeGroup.add(m_sequentialTransfer);
	    transferTypeGroup.add(m_simultaneousTransfer);
	    m_sequentialTransfer.setSelected(true);
	    m_generateModuli = new JMenuItem("Generate SSH Moduli");
	    advancedMenu = new JMenu ("Advanced Options");
	    advancedMenu.add(m_sequentialTransfer);
	    advancedMenu.add(m_simultaneousTransfer);
	    advancedMenu.addSeparator();
	    advancedMenu.add(m_generateModuli);
	    // Keeps the shared state in step with the default selection made just above, because the
	    // radio item's listener only fires when the user clicks it.
	    SiteStateDB.getInstance().setSequentialTransfer(true);
	    
		// Help menu
		helpMenu = new JMenu ("Help");
	    m_helpHelp     = new JMenuItem ("Help");
	    m_helpAbout    = new JMenuItem ("About");
	    helpMenu.add (m_helpHelp);
	    helpMenu.add (m_helpAbout);
    }
	
    /** **********************************************************************************************
     * Enable the log related components of the file menu.
     * <br>USAGE: setFileMenuComponents ()
     *************************************************************************************************/
    protected void setFileMenuComponents( ) {
    	m_openLogsDirectory.setEnabled(true);
    	m_clearLogs.setEnabled(true);
    }
	
	/** **********************************************************************************************
	 * Add the various menus to the menu bar  
	 * <br>USAGE: addMenus ();
	 *************************************************************************************************/
	protected void addMenus() {
		// Add the menus to the menu bar
		add(fileMenu);
		add(advancedMenu);
		add(helpMenu);
	}
	
	/** **********************************************************************************************
	 * Add the listener.
	 * <br> PRE: event distributer's method addListener must be called already
	 * <br> POST: gets events for this menu
	 * <br> EXAMPLE:
     *  <br> listener = event distributer  addListener (this, null);
     *************************************************************************************************/
    public void addListener (PnmActiveObject listener, Object[] attr) {

        // The menu items get no action listeners until this is called, so clicks do nothing before
        // then. Calling it a second time registers this object again, and each click would then be
        // handled twice.
        this.listener = listener;
        this.attr     = attr;

        //attach listeners with the components in the menubar
        m_fileExit.addActionListener (this);
        m_mnitmFileManager.addActionListener( this );
        m_mnitmNetManager.addActionListener( this );
        m_sequentialTransfer.addActionListener( this );
        m_simultaneousTransfer.addActionListener( this );
        m_generateModuli.addActionListener( this );
        m_helpHelp.addActionListener (this);
        m_helpAbout.addActionListener (this);
        m_openLogsDirectory.addActionListener(this);
        m_clearLogs.addActionListener(this);
    }
    /** *****************************************************************************************
     * Reset the references for the listener so they are correct.
     * @param listen    the listener
     * @param attribs   the attributes to associate with events
     *******************************************************************************************/
    public void resetListener(PnmActiveObject listen, Object[] attribs) {
        // Only swaps the event target and attributes; the action listeners registered by
        // addListener stay as they are.
        listener = listen;
        attr     = attribs;
    }
    
    /** **********************************************************************************************
     * Enable/disable a menu item.
     * <br>USAGE: enableMenuItem ("Exit", false);
     * @param  lbl   text string associated with menu item
     * @param  state ( true or false)
     **************************************************************************************************/
    public void enableMenuItem (String lbl, boolean state) {
    	// Labels are matched exactly as created in createMenus, so a renamed item here must be
    	// renamed there too. Labels with no branch, such as the file manager, log, transfer or
    	// moduli items, are ignored.
    	if (lbl.equals ("Exit"))            { m_fileExit.setEnabled (state); }
    	else if (lbl.equals("Network Manager...")) {m_mnitmNetManager.setEnabled( state );}
        else if (lbl.equals ("Help"))       { m_helpHelp.setEnabled (state); }
        else if (lbl.equals ("About"))      { m_helpAbout.setEnabled (state); }
    }
    
    /** **********************************************************************************************
     * Open Windows Explorer with the specified file path
     * <br>USAGE: openDirectoryUsingExplorer("C:\\mydir")
     * @param  logPath full path of log directory to open
     **************************************************************************************************/
    public void openDirectoryUsingExplorer(String logPath) {
    	try {
			Runtime runtime = Runtime.getRuntime(); 
			// Any failure to start the process is logged and not rethrown, so the menu action
			// never fails visibly.
			runtime.exec(new String[] {"explorer.exe", logPath}); 
		} catch (Exception e) {
			SWDLLog.logError("Exception while opening SWDL logs directory.\n"+e);
		}
    }
    /** **********************************************************************************************
     * <code> actionPerformed </code> processes all the ActionEvents from the menubar.
     * @param  e an event object
     **************************************************************************************************/
    public void actionPerformed (ActionEvent e) {
        Object src = e.getSource();        
        /**
         * exit
         */
        if (src == m_fileExit) {
            // Exit, help and about are not handled here; they become events sent to the listener
            // stored by addListener, together with attr.
            PnmEventDistributor.generateEvent( new ExitButton ("ExitButton", attr), listener );
        }
        /**
         * File Manager
         */
        else if (src == m_mnitmFileManager) {
        	// Any failure while building or showing the window is logged and printed, not
        	// propagated to the menu.
        	try {
				/**
				 * add the FileManager window for the Swdl Application
				 */
				new swdl.Gui.FileManager.FileManagerWindow().setVisible( true );
			} catch (Exception e1) {
				SWDLLog.log("SwdlMenu: Got a exception when starting the FileManager window "+e1);
				System.out.println("SwdlMenu: Got a exception when starting the FileManager window "+e1);
			} 
        }       
        /**
         * Network Manager
         */
        else if (src == m_mnitmNetManager) {
        	// The dialog is built in a later event-queue task, and the user-started flag is set
        	// only after its constructor returns.
        	SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					NetworkManager nm = new NetworkManager(parFrame, "Network Manager");
					SiteStateDB.getInstance().setNetworkManagerUserStarted(true);
				}
			});
        }
        /**
         * Help Help
         */
        else if (src == m_helpHelp) {
            // Generate the OnlineHelp event
            PnmEventDistributor.generateEvent( new OnlineHelp ("OnlineHelp", attr), listener );
        }
        /**
         * About Box
         */
        else if (src == m_helpAbout) {
            PnmEventDistributor.generateEvent( new AboutBox ("AboutBox", attr), listener );
        }
        /**
         * Open Log Directory
         */
        else if (src == m_openLogsDirectory) {
        	String logPath = ApplParams.instance().getLogPath();
        	// The Java literals here mean two backslashes become one, so C:\\logs\\swdl becomes
        	// C:\logs\swdl. String.replace is literal, not a regular expression.
        	logPath = logPath.replace("\\\\", "\\");
        	openDirectoryUsingExplorer(logPath);
        }
        /**
         * Clear All Logs
         */
        else if (src == m_clearLogs) {
        	// Nothing is deleted unless the user confirms. A path that is not a directory is left
        	// alone.
        	if (UIDialog.showConfirmDialog(MultisiteManager.getMultisiteManager(), "Are you sure you want to remove log files?")) {
        		String logPath = ApplParams.instance().getLogPath();
            	File f = new File(logPath);
            	if (f.isDirectory()) {
            		// Each entry's delete result is ignored, and a subdirectory that still holds
            		// files is not deleted.
            		String[] children = f.list();
            		for (int j = 0; j < children.length; j++) {
            			// Delete each entry of the log directory
            			new File(f, children[j]).delete();
            		}
            	}
        	}
        }
        else if (src == m_sequentialTransfer) {
        	// The ButtonGroup allows only one of the two transfer modes to be selected, and every
        	// click writes that mode to SiteStateDB.
        	SiteStateDB.getInstance().setSequentialTransfer(true);
        }
        else if (src == m_simultaneousTransfer) {
        	SiteStateDB.getInstance().setSequentialTransfer(false);
        	// The warning appears on every switch to simultaneous mode, after the mode has already
        	// been stored.
        	JOptionPane.showMessageDialog(MultisiteManager.getMultisiteManager(), 
        			"Warning: System link bandwidths are typically sized to accommodate maximum voice traffic\n" +
            		"with unused capacity available to support low priority device transfer operation\n" +
            		"on a best effort basis.  Performing multiple transfer options on a live system\n" +
            		"may result in some device transfer failures due to transfer timeouts or packet loss\n" +
            		"caused by higher priority voice traffic or excessive low priority transfer traffic on any shared links.",
            		"Warning", JOptionPane.WARNING_MESSAGE);
        }
        else if (src == m_generateModuli) {
        	// Generation is refused while any operation is in progress; otherwise the user must
        	// confirm before it starts.
        	if (SiteStateDB.getInstance().isAnyOperationInProgress()) {
        		String msg = "Generating SSH Moduli cannot be started when any operation is in progress.";
            	UIDialog.showWarningDialog(MultisiteManager.getMultisiteManager(), msg, true);
        	} else {
        		if (UIDialog.showConfirmDialog(MultisiteManager.getMultisiteManager(), "Generating SSH Moduli takes about 20-30 min. Do you want to continue?")) {
        			DHGEX.getInstance().generateModuli();
        		}
        	}
        }
    }
}
