/*
 * Carries an operation id and a status code and, when handled, drives the end-of-phase work for
 * that operation. That work covers progress-log events to DiscriminatorCtrl, stopping the transfer
 * server once SiteStateDB reports no active transfers of the same mode, stopping heartbeats, and
 * clearing site session flags. Only the started, install-started and completed statuses trigger
 * work. Partial success and both cancel statuses fall through to the default case and do nothing
 * here.
 */
package swdl.Bridge.events;

import pnm.srvmgr.ServerManager;
import pnm.util.PnmEvent;

import swdl.Bridge.DownloadInfo;
import swdl.Bridge.StatusInfo;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLProgressLogEvent;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.ProgressLogs.OperationStep;
import swdl.SiteStateDB.Site;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.SubSystemType;
import swdl.Util.SwdlHeartBeatFactory;
import swdl.Util.SwdlLogger;

/**
 * An Operation Status Change event. This class notifies bridge of status changes in operation
 * 
 */
public class OperationStatusEvent extends PnmEvent {
	/**
	 * Status value indicating that the transfer has started.
	 */
	public static final int OPERATION_STARTED = 1;
	
	/**
	 * Status value indicating that the install is started
	 */
	public static final int OPERATION_INSTALL_STARTED = 2;

    /**
     * Status value indicating that the status of an operation has changed
     * to indicate that at least one component in an eight pack completed 
     * successfully.
     */
    public static final int OPERATION_TRANSFER_PARTIAL_SUCCESS= 3;
    
   	/**
	 * Status value indicating that the transfer has been completed
	 */
	public static final int OPERATION_COMPLETED = 4;
	
	/**
	 * Status value indicating that the transfer is cancelled successfully
	 */
	public static final int OPERATION_CANCEL_COMPLETED = 5;
    
	/**
	 * Status value indicating that the transfer has been cancelled.
	 */
	public static final int OPERATION_CANCEL_FAILED = 6;
	
    /**
     * Tag passed to each SwdlLogger call in this class.
     */
    private static final String FILE="OperationStatusEvent";
    
    /**
     * Set only by the two-argument constructor. The no-argument constructor leaves both fields at
     * 0, which matches no status, so handling such an event does nothing.
     */
    private int operationId;
    
    private int operationStatus;
    
    public OperationStatusEvent() {
    	super();
    }
    
    public OperationStatusEvent(int opId, int opStatus) {
    	// The event is named OperationStatusEvent with no attribute values; the id and status are
    	// kept in fields instead.
    	super("OperationStatusEvent",new Object[0]);
    	operationId = opId;
		operationStatus = opStatus;
    }
	
	public void handleEvent() {    	
		// we will get the Operation Id and firmware information from the event.  
		
		int operationId = getOperationId();
		int opStatus = getOperationStatus();             
		
		SwdlLogger.info(FILE,"Handling Operation Status Change for Operation " + operationId + " with status of " + opStatus);
		
		
		// The fresh DownloadInfo is replaced by the adapter's own, whose transfer mode selects
		// which server may be stopped.
		DownloadInfo info = new DownloadInfo();
		int oId = getOperationId();
		MultisiteAdapter mA = MultisiteAdapterFactory.getMultiSiteAdapter(oId);
		
		info = mA.getDownloadInfo();
        
		switch (opStatus) {
		
			case OPERATION_STARTED: 
			{
				// Log an SWDL Progress message. 
				SWDLProgressLogEvent e = new SWDLProgressLogEvent(OperationStep.TRANSFER_STARTED, "Current Time",operationId);
				// Only a progress-log entry is queued; no server or site state changes.
				DiscriminatorCtrl.instance().addEvent(e);
			}
			break;
		
			case OPERATION_INSTALL_STARTED:
				{
					SWDLProgressLogEvent e = new SWDLProgressLogEvent(OperationStep.INSTALL_STARTED, "Current Time",operationId);
					DiscriminatorCtrl.instance().addEvent(e);
    		
					boolean hasActiveTransfers = false;
					SiteStateDB siteStateDB = SiteStateDB.getInstance();
					boolean lockAcq = false;
					// The SiteStateDB lock is released in finally, so an exception from
					// areActiveTransfers cannot leave it held.
					siteStateDB.lock.lock();
					try {
					hasActiveTransfers = siteStateDB.areActiveTransfers(info.getTransferMode());
					}
					finally {
						siteStateDB.lock.unlock();
					}
					// The server is stopped both at install start and at completion, each time
					// only when areActiveTransfers is false for this transfer mode.
					if(!hasActiveTransfers){
						SwdlLogger.info(FILE, "handleOperationStatus(): Stopping transfer service, transfer mode: " + info.getTransferMode());
						ServerManager.getInstance().stopServer(info.getTransferMode());
					}
				}
					break;
			
			case OPERATION_COMPLETED:
				{
					// Operations are finished and heartbeats for this id are stopped before the
					// transfer server check runs.
					mA.finishOperations();
					SwdlHeartBeatFactory.stopAllHeartBeats(operationId);
					boolean hasActiveTransfers = false;
					SiteStateDB siteStateDB = SiteStateDB.getInstance();
					boolean lockAcq = false;
					siteStateDB.lock.lock();
					try {
					hasActiveTransfers = siteStateDB.areActiveTransfers(info.getTransferMode());
					}
					finally {
						siteStateDB.lock.unlock();
					}
                    
					if (!hasActiveTransfers)
					{
						SwdlLogger.info(FILE, "handleOperationStatus(): Stopping transfer service, transfer mode: " + info.getTransferMode());
						ServerManager.getInstance().stopServer(info.getTransferMode());
					}
                                        // session flags are only cleared in site mode, not in single/console mode
                                        if(mA.getSubSystemType().equals(SubSystemType.SS_SWDLSITE) || mA.getSubSystemType().equals(SubSystemType.CONSOLE))
                                        {
                                            SwdlLogger.debug(FILE,"Skipping the clear session flags in single/console mode");
                                        }
                                        else
                                        {
                                            // The zone, site and subsite ids from the site mode
                                            // locate the Site; a missing site or subsystem skips
                                            // the reset without a log line.
                                            int zoneId = mA.getSiteMode().getZoneId();
                                            int siteId = mA.getSiteMode().getSiteId();
                                            int subSiteId = mA.getSiteMode().getSubsiteId();

                                            Site site = SiteStateDB.getInstance().getSite(zoneId, siteId, subSiteId);

                                            if(null != site)
                                            {
                                                SubSystem subSystem = site.getSubSystem();

                                                if(null != subSystem)
                                                {
                                                    SwdlLogger.info(FILE, "Resetting the init flags");
							
                                                    
                                                    // Init flags are reset before the session is
                                                    // cleared; clearSession returns the status that is
                                                    // logged.
                                                    subSystem.resetinitflag();
							
                                                    SwdlLogger.info(FILE, "Clearing the in session flags");
							
                                                    StatusInfo statusInfo = subSystem.clearSession();
							
                                                    SwdlLogger.info(FILE, "In session clear completed: Status - " + statusInfo.getStatusString(statusInfo.getStatus()));
                                                }
                                            }
                                        }
					// The completion step is queued first, and the log-write request, which
					// carries no step, is queued last.
					SWDLProgressLogEvent e = new SWDLProgressLogEvent(OperationStep.OPERATION_COMPLETED, "Current Time",operationId);
					DiscriminatorCtrl.instance().addEvent(e);
					SWDLProgressLogEvent e2 = new SWDLProgressLogEvent(null,"Write Progress to Log File",operationId);
					DiscriminatorCtrl.instance().addEvent(e2);            
				}
		    	break;
			
			// Covers OPERATION_TRANSFER_PARTIAL_SUCCESS, both cancel statuses and any unknown
			// value.
			default:
				// nothing to do
				break;
		}
	}

	public int getOperationId() {
		return operationId;
	}

	/**
	 * @return Returns the operationStatus.
	 */
	public int getOperationStatus() {
		return operationStatus;
	}
}
