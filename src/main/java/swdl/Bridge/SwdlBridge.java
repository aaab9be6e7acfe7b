package swdl.Bridge;

import java.util.Hashtable;
import java.util.Objects;

import pnm.util.PnmActiveObject;
import pnm.util.PnmEvent;

import swdl.Bridge.request.RequestDefaultHandler;
import swdl.Bridge.request.RequestStatus;
import swdl.Bridge.request.RequestStatusHandler;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Gui.GetVersionGuiPacket;
import swdl.Gui.MainDownloadWindow;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.Gui.Multisite.MultisiteManager;
import swdl.Gui.ProgressUpdateGuiPacket;
import swdl.Gui.ShowGuiPacket;
import swdl.Gui.ShowHTMLBrowser;
import swdl.Gui.SubsystemTypeSelectionWindow;
import swdl.Gui.SwdlVersionField;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.RSBuilderManager;
import swdl.SystemComponents.SubSystemType;
import swdl.Util.AppLock;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

/**
 * SwdlBridge class is a singleton. It is a connector between the GUI and the
 * internal processing of the SWDL application
 **/
@Deprecated
public class SwdlBridge extends PnmActiveObject implements RSBuilderCallbackIF, SwdlConstants
{
    /********************* fields ****************************************************************/
    public static final int FIRST_ARRAY_POSITION = 0;
    /**
     * Tag passed to SwdlLogger so every log line from this class carries the same source name.
     */
    private static final String FILE = "SwdlBridge";
    protected static SwdlBridge instance = null; // singleton
    private RequestStatusHandler<Void> handler;
    /**
     * Last window id handed out; it stays 0 until getNextWindowId is first called.
     */
    protected static int nextWindowId = 0;
    private int lastOpId;    
    private Hashtable<Object, SubsystemTypeSelectionWindow> subsystemSelectionWindowPacketList;
    private Hashtable<Integer, MainDownloadWindow> swdlMainDownloadWindowPacketList;
    private Hashtable<Object, GetVersionGuiPacket> versionGuiPacketTable;
    private Hashtable<Integer, ProgressUpdateGuiPacket> progressUpdateGuiPacketList;
    private Hashtable<Integer, ShowGuiPacket> showGuiPacket;
    private Hashtable<Number, SwdlVersionField> browseFieldAssoc;
    private Hashtable<Integer, RSBuilderManager> pendingSSBuildRequests;
    private ShowHTMLBrowser showHTMLBrowser;

    /********************** ctors ****************************************************************/
    /** Private Default Ctor. **/
	private SwdlBridge ()
	{
		//set the name of the Discriminator controller
		DiscriminatorCtrl.instance().setName( "DiscriminatorCtrl-" + DiscriminatorCtrl.instance().getName() );
		//Start the DiscriminatorCtrl Thread.
		DiscriminatorCtrl.instance().start();
		// Every table starts empty here, so each getter returns a non-null table until a setter
		// replaces it.
		setSubsystemSelectionWindowPacketList(new Hashtable<Object, SubsystemTypeSelectionWindow>());
		setSwdlMainDownloadWindowPacketList(new Hashtable<Integer, MainDownloadWindow>());
		setVersionGuiPacketTable(new Hashtable<Object, GetVersionGuiPacket>());
		setProgressUpdateGuiPacketList(new Hashtable<Integer, ProgressUpdateGuiPacket>());
		setShowGuiPacket(new Hashtable<Integer, ShowGuiPacket>());
		setBrowseFieldAssoc( new Hashtable<Number, SwdlVersionField>() );
		setPendingSSBuildRequests(new Hashtable<Integer, RSBuilderManager>());
		
	}
	

	
	/**
	 * ********************** methods **************************************************************
	* Retrieve an instance of the class. 
	* This is part of the Singleton implementation of the Class.
	*
	*@return SwdlBridge Instance
	* 
 	**/
	public static SwdlBridge instance()
	{
		// only create an instance if there has not been one created already:
		if ( Objects.isNull( instance ) )
		{
			// The first call builds the bridge, and building it also renames and starts the
			// DiscriminatorCtrl thread. Later calls return the same object without starting
			// anything.
			instance = new SwdlBridge();
		}
		return instance;
	}
	
	/**
	 * Generate a unique ID for a new window.
	 * 
	 * @return int Unique Id for the new window
	 */
	public static synchronized int getNextWindowId()
	{
		// Incremented before it is returned, so ids start at 1: the first call gives 1 and the
		// second gives 2. The method is synchronized on the class, so two callers of it never get
		// the same value. Past Integer.MAX_VALUE the counter wraps to a negative value.
		nextWindowId++;
		return nextWindowId;
	}

	/**
	 * Call back when this Active Object is destroyed.
	 */
	@Override
	protected void finalize()
	{
		//Release the AppLock that has been acquired
		AppLock.getInstance().releaseLock();
		// This runs only when the collector finalizes the bridge. The AppLock is released before
		// the message is logged.
		SwdlLogger.info( FILE, "In Destructor for the "+ FILE );
	}

	/**
	 * method to be called that launches the create operation window. An initialization routine
	 * @param opId
	 */
    public void ShowCreateOpWindow(int opId) 
    {
        // The opId goes in element 0 of the attribute array, which is the index the event handlers
        // read it back from.
        Object[] attributes = {opId};    
        MultisiteManager m = MultisiteManager.getMultisiteManager();        
        m.createMenuBar( MultisiteManager.getEventReceiver(), attributes );   
        // The menu bar is built before the window is shown, so it is in place when the window
        // first appears.
        m.showWindow();
    }
    
 

	public MainDownloadWindow getWindow( int opId )
	{
		// Returns null when no window is registered for this opId. The int is boxed to an Integer
		// key for the lookup.
		return( getSwdlMainDownloadWindowPacketList().get( opId ) );
	}

	/**
	 * Left empty: this active object keeps no state of its own to set.
	 */
	@Override
    protected void setState( String s, Object[] obs )
	{
	}

	@Override
    public void receiveEvent( PnmEvent e )
	{
	    // The bridge adds no dispatch logic of its own. Each event runs its own handleEvent on the
	    // thread that delivers it here.
	    e.handleEvent();
	}	


	/**
	 * method to be called that launches the Subsystem copy operation window. An initialization routine
	 * @param opId
	 */
	public void startSubSystemModeWindow( Integer opId ) 
	{
	    Object[] attributes = {opId};
	    SwdlLogger.info(FILE, "Starting a Centralized operation creation window with opId " + opId);
	    MultisiteManager m = MultisiteManager.getMultisiteManager();   
	    m.createMenuBar( MultisiteManager.getEventReceiver(), attributes );
	    // attributes[0] is the opId passed in. The new tab is always of type SIMULCAST and is
	    // added before the window is shown.
	    m.addNewTab( (Integer)attributes[0], SubSystemType.SIMULCAST );
	    m.showWindow();  
	}

    /**
     * @param opId the operation Id
     * @return the progress update packet registered for the operation, or null
     */
    public ProgressUpdateGuiPacket getProgressUpdateGuiPacketByKey(int opId)
    {
        ProgressUpdateGuiPacket basePacket = null;
        // Null when no progress packet is registered for opId.
        basePacket = getProgressUpdateGuiPacketList().get(opId);
        return basePacket;
    }


    /**
     * This implementation of the RSBuilderCallbackIF interface passes the
     * request status information and opeartion Id to and invokes 
     * buildRequestComplete( int, RequestStatus, Object ), with null as the data.
     * 
     * @see swdl.RSBuilder.RSBuilderCallbackIF#buildRequestComplete( int, RequestStatus ) 
     */	@Override
    public void buildRequestComplete( int opIdArg, RequestStatus requestStatus )
	{
	    // Same path as the three-argument form, with null data for the handler.
	    this.buildRequestComplete( opIdArg, requestStatus, null );
	}


    /**
     * This implementation of the RSBuilderCallbackIF interface passes the
     * request status information, opeartion Id and the returned data object 
     * to the callback handler.
	 * 
	 * @param opIdArg
	 * @param requestStatus
	 * @param data this argument provides the data object from the RSBuilder
	 */
	@Override
    public void buildRequestComplete( int opIdArg, RequestStatus requestStatus, Object data )
	{
        // Skipped only when a setter has replaced the table with null.
        if (Objects.nonNull(pendingSSBuildRequests))
        {
            // The entry is removed first, so every callback consumes it. It comes back only
            // through the put below. A second callback for an id that was not put back ends in the
            // warning branch.
            RSBuilderManager rsBuilder = pendingSSBuildRequests.remove(opIdArg);
            // The adapter is looked up before the pending check and passed to the handler along
            // with the builder.
            MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(opIdArg);
            if (Objects.nonNull(rsBuilder))
            {
                // use the status' own handler, falling back to the default handler
                handler = requestStatus.getHandler().orElse(new RequestDefaultHandler());
                SwdlLogger.info(FILE, "buildRequestComplete(), requestStatus=" + requestStatus + ", operation Id: "
                        + opIdArg);
                // The chosen handler is also kept in the field, so getHandler returns the one used
                // by the most recent callback that found a pending entry.
                handler.handle(data, rsBuilder, multiSiteAdapter);
                // Any RequestDefaultHandler counts here, including one returned by the status
                // itself. The entry is put back under the same opId, so a later callback for this
                // operation still finds it.
                if (handler instanceof RequestDefaultHandler)
                {
                    // no specific handler was given, so the request stays pending
                    pendingSSBuildRequests.put(opIdArg, rsBuilder);
                }
            }
            else
            {
                // Reached for an unknown opId, or for one whose entry was already consumed by an
                // earlier callback.
                SwdlLogger.warn(FILE, "Invalid request Id " + opIdArg + " received from RSBuilder\n");
            }
        }
	}

    /**
     * @return handler
     */
    public RequestStatusHandler<Void> getHandler()
    {
        // Null until the first callback that finds a pending request.
        return handler;
    }

    /**
     * @return lastOpId
     */
    public int getLastOpId()
    {
        // 0 until setLastOpId is called.
        return lastOpId;
    }

    /**
     * @param lastOpId the lastOpId to set
     */
    public void setLastOpId( int lastOpId )
    {
        this.lastOpId = lastOpId;
    }



    /**
     * @param subsystemSelectionWindowPacketList the subsystemSelectionWindowPacketList to set
     */
    public void setSubsystemSelectionWindowPacketList( Hashtable<Object, SubsystemTypeSelectionWindow> subsystemSelectionWindowPacketList )
    {
        // The given table is stored as is, not copied, so later changes the caller makes to it are
        // seen here.
        this.subsystemSelectionWindowPacketList = subsystemSelectionWindowPacketList;
    }



    /**
     * @return subsystemSelectionWindowPacketList
     */
    public Hashtable<Object, SubsystemTypeSelectionWindow> getSubsystemSelectionWindowPacketList()
    {
        return subsystemSelectionWindowPacketList;
    }



    /**
     * @return the swdlMainDownloadWindowPacketList
     */
    public Hashtable<Integer, MainDownloadWindow> getSwdlMainDownloadWindowPacketList()
    {
        return swdlMainDownloadWindowPacketList;
    }



    /**
     * @param swdlMainDownloadWindowPacketList the swdlMainDownloadWindowPacketList to set
     */
    public void setSwdlMainDownloadWindowPacketList( Hashtable<Integer, MainDownloadWindow> swdlMainDownloadWindowPacketList )
    {
        this.swdlMainDownloadWindowPacketList = swdlMainDownloadWindowPacketList;
    }



    /**
     * @param versionGuiPacketTable the versionGuiPacketTable to set
     */
    public void setVersionGuiPacketTable( Hashtable<Object, GetVersionGuiPacket> versionGuiPacketTable )
    {
        this.versionGuiPacketTable = versionGuiPacketTable;
    }



    /**
     * @return versionGuiPacketTable
     */
    public Hashtable<Object, GetVersionGuiPacket> getVersionGuiPacketTable()
    {
        return versionGuiPacketTable;
    }



    /**
     * @return the progressUpdateGuiPacketList
     */
    public Hashtable<Integer, ProgressUpdateGuiPacket> getProgressUpdateGuiPacketList()
    {
        return progressUpdateGuiPacketList;
    }



    /**
     * @param progressUpdateGuiPacketList the progressUpdateGuiPacketList to set
     */
    public void setProgressUpdateGuiPacketList( Hashtable<Integer, ProgressUpdateGuiPacket> progressUpdateGuiPacketList )
    {
        this.progressUpdateGuiPacketList = progressUpdateGuiPacketList;
    }



    /**
     * @return showGuiPacket
     */
    public Hashtable<Integer, ShowGuiPacket> getShowGuiPacket()
    {
        return showGuiPacket;
    }



    /**
     * @param showGuiPacket the showGuiPacket to set
     */
    public void setShowGuiPacket( Hashtable<Integer, ShowGuiPacket> showGuiPacket )
    {
        this.showGuiPacket = showGuiPacket;
    }

    /**
     * Keys are Numbers, and an Integer and a Long with the same value are not equal in a
     * Hashtable, so lookups must use the key type used when storing.
     */
    public Hashtable<Number, SwdlVersionField> getBrowseFieldAssoc()
    {
        return browseFieldAssoc;
    }

    public void setBrowseFieldAssoc( Hashtable<Number, SwdlVersionField> browseFieldAssoc )
    {
        this.browseFieldAssoc = browseFieldAssoc;
    }

    /**
     * @return pendingSSBuildRequests
     */
    public Hashtable<Integer, RSBuilderManager> getPendingSSBuildRequests()
    {
        return pendingSSBuildRequests;
    }



    /**
     * @param pendingSSBuildRequests the pendingSSBuildRequests to set
     */
    public void setPendingSSBuildRequests( Hashtable<Integer, RSBuilderManager> pendingSSBuildRequests )
    {
        this.pendingSSBuildRequests = pendingSSBuildRequests;
    }



    public ShowHTMLBrowser getShowHTMLBrowser()
    {
        // Null until setShowHTMLBrowser is called.
        return showHTMLBrowser;
    }



    public void setShowHTMLBrowser( ShowHTMLBrowser showHTMLBrowser )
    {
        this.showHTMLBrowser = showHTMLBrowser;
    }

}
