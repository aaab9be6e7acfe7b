package swdl.Util;

import org.apache.sshd.common.IABaselineEventWindowsEventLog;

import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLProgressLogEvent;

public class IABaselineEvent extends IABaselineEventWindowsEventLog{
	
	    private final String FILE = this.getClass().getSimpleName() + ".java";   
	    
        //Set the event source name used for the Windows event log.
	    public IABaselineEvent(){
	    	// The source name must be set before the first report reaches the event log.
	    	this._eventSource = "Firmware Update Service";
	    }
	    
	    //Report the event to the Windows event log, the engineering log and the SWDL report.
	    public void reportIABaselineEvent(int iMsgId, LogLevel aLevel, String mMsgValue)
	    {
	        
	        // Each event goes to the Windows event log, then the engineering log, then the SWDL
	        // report.
	        super.reportIABaselineEvent(aLevel, mMsgValue);
	        reportIABaselineToSWDLEngLog(aLevel, mMsgValue);
	        reportIABaselineToSWDLReport(iMsgId, aLevel, mMsgValue);
	    }

	    private void reportIABaselineToSWDLEngLog(LogLevel logLevel, String mMsgValue) {
			String logText = "IA Baseline Management event: " + mMsgValue;
	        // Any level other than INFO or WARNING, including null, is logged as an error.
	        if (LogLevel.INFO == logLevel) {
	            SwdlLogger.info(FILE, logText);
	        } else if (LogLevel.WARNING == logLevel) {
	            SwdlLogger.warn(FILE, logText);
	        } else {
	            SwdlLogger.error(FILE, logText);
	        }
	    }

	    private void reportIABaselineToSWDLReport(int iMsgId, LogLevel logLevel, String mMsgValue) {
	        //Put general message to report            
	        SWDLProgressLogEvent logmMsgValue = new SWDLProgressLogEvent(mMsgValue, "Update IA Baseline Management Info", iMsgId);
	        // The message id is carried into the report event unchanged.
	        DiscriminatorCtrl.instance().addEvent(logmMsgValue);
	    }

	}
