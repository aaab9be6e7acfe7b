package swdl.SystemComponents;

import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import java.util.Enumeration;
import pnm.util.PnmSnmp;
import pnm.util.PnmSnmpIF;
import pnm.util.PnmTimer;
import pnm.util.PnmTimerIF;

import swdl.Gui.Multisite.ILogService;
import swdl.SiteStateDB.OperationStatus;
import swdl.Util.ApplParams;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaMgrConstants;
import swdl.Util.nmaSwdlConstants;
import swdl.Util.nmaVerConstants;

/**
 * Runs the prepare and vlanIt steps for one device and reports each outcome through apiReport to
 * the device's apiStateChange.
 */
public class DefaultAPI implements SwdlConstants, nmaMgrConstants, nmaVerConstants, nmaSwdlConstants,
	PnmTimerIF, ApiDeviceIF, PnmSnmpIF, WatchdogTmrIF
{
	protected PnmTimer pnmTimer;
	protected int agentIndex;
	protected String swdlIndex;
    protected ApiParameters apiParams;
    protected ApiReport apiReport;

    
   	private static  String FILE = "DefaultAPI.java";
   	protected void prepToInstallAPITrapHandler( SnmpPDU trapPdu )
	{
		String msg = "prepToInstallAPITrapHandler for device IP address = " + apiParams.getDeviceIp() +
			" trap type = " + trapPdu.getSpecificType() + ", " + " swdlIndex = " + swdlIndex;
		SwdlLogger.info(FILE, msg);

		// Only specific trap types 13 and 11 are handled; any other type is just logged.
		if (trapPdu.getSpecificType() == 13)
		{
			clear_reqid();
			

			// Varbinds are matched by OID prefix so any row suffix is accepted; the first match is
			// handled and the method returns.
			for (Enumeration varBinds = trapPdu.getVariableBindings().elements(); varBinds.hasMoreElements(); ) {
				SnmpVarBind varBind = (SnmpVarBind) varBinds.nextElement();
				SwdlLogger.info(FILE, "Prepare Trap, Current oid string: " + varBind.getObjectID().toString() +
						" comparing it with " + ".1.3.6.1.4.1.161.3.5.6.9.1.12");
				if (!varBind.getObjectID().toString().startsWith( ".1.3.6.1.4.1.161.3.5.6.9.1.12" ))
				{
					continue;
				}
 			// The value must be an SnmpInt, or the cast throws ClassCastException.
 			switch (((SnmpInt)varBind.getVariable()).intValue())
 			{
				case 5: // PrepareComplete
					// The timer is stopped for PrepareComplete and prepareFailed only;
					// prepareInProgress leaves it running.
					if ( pnmTimer != null )
					{
						SwdlLogger.debug(FILE, "prepToInstallAPITrapHandler, cancelling the prepareComplete trap timer.");
						pnmTimer.stop_thread();
					}
					SwdlLogger.info(FILE, "prepToInstallAPITrapHandler, prepareComplete Trap received.");
					postPrepareComplete();
					break;
				case 6://prepareInProgress
					SwdlLogger.info(FILE, "prepToInstallTrapHandler, prepareInProgress trap received.");
					break;					
				case 7: // prepareFailed
				{
					if ( pnmTimer != null )
					{
						SwdlLogger.debug(FILE, "prepToInstallAPITrapHandler, cancelling the prepareComplete trap timer.");
						pnmTimer.stop_thread();
					}
					// getCause gets a new enumeration because the outer one has already been
					// advanced past the state varbind.
					String value = getCause(trapPdu.getVariableBindings().elements(), ".1.3.6.1.4.1.161.3.5.6.9.1.13");
					SwdlLogger.error( FILE, "prepToInstallTrapHandler, fail to set nmaSwdlVLanRequest for " + apiParams.getDeviceIp() );
					SwdlLogger.error( FILE, "Cause from swdl table is: " + value );
	    			GeneralApiFailure apif = new GeneralApiFailure();
					apif.setReasonErrorText(value);
					apiReport.setReasonCode(apif);
					apiReport.setTaskStatus( 4 );
					apiReport.setApiStatus( 4 );
					apiReport.setMsg(" Failed." );
					apiParams.getIpDevice().apiStateChange( apiReport );
					break;
				}
				default:
					SwdlLogger.error(FILE, "prepToInstallTrapHandler, unknown state received." );
					break;
				}
				// Only the first matching state varbind is handled.
				return;
			}
		}
		else if ( trapPdu.getSpecificType() == 11)
		{
			clear_reqid();

			for (Enumeration varBinds = trapPdu.getVariableBindings().elements(); varBinds.hasMoreElements(); ) {
				SnmpVarBind varBind = (SnmpVarBind) varBinds.nextElement();
				SwdlLogger.info(FILE, "Vlan Trap, current oid string: " + varBind.getObjectID().toString() +
						" comparing it with " + ".1.3.6.1.4.1.161.3.5.6.7.1.4");

				if (!varBind.getObjectID().toString().startsWith( ".1.3.6.1.4.1.161.3.5.6.7.1.4" ))
				{
					continue;
				}

			switch (((SnmpInt)varBind.getVariable()).intValue())
			{
				case 3: // vLanCompleted: get the vlan value from other varbinds and take action
				{
					SwdlLogger.info(FILE, "prepToInstallAPITrapHandler, vLanCompleted Trap received.");
					boolean vlanFound = false;
					// A fresh enumeration is taken, so the vlan varbind is found wherever it sits
					// in the trap, before or after the state varbind.
					for (Enumeration vbinds = trapPdu.getVariableBindings().elements(); vbinds.hasMoreElements(); ) {
						SnmpVarBind vBind = (SnmpVarBind) vbinds.nextElement();
						SwdlLogger.info(FILE, "Vlan Trap, checking vlan, current oid string: " + vBind.getObjectID().toString() +
								" comparing it with " + ".1.3.6.1.4.1.161.3.5.6.4.0");

						if (!vBind.getObjectID().toString().startsWith( ".1.3.6.1.4.1.161.3.5.6.4.0" ))
						{
							continue;
						}

						// The timer is stopped only once the vlan value is present; a
						// vLanCompleted trap without it is discarded and the timer keeps running.
						if ( pnmTimer != null )
						{
							SwdlLogger.debug(FILE, "prepToInstallAPITrapHandler, cancelling the timer.");
							pnmTimer.stop_thread();
						}
						SwdlLogger.info( FILE,"Vlan value found in trap. Agent sends " +
							((SnmpInt)vBind.getVariable()).intValue() + " Manager expects " +
							apiParams.getNewVlan() );
						vlanFound = true;
						// A mismatch reports status 4 with " Failed."; a match sets only the API
						// status to 2 and leaves the task status as it was.
						if (((SnmpInt)vBind.getVariable()).intValue() !=
							apiParams.getNewVlan())
						{
							SwdlLogger.error( FILE, "prepToInstallAPITrapHandler, " +
								"Agent on vlan " + ((SnmpInt)vBind.getVariable()).intValue() +
								" should have gone to " + apiParams.getNewVlan() +
								" for IP " + apiParams.getDeviceIp() );
							apiReport.setApiStatus( 4 );
							apiReport.setTaskStatus( 4 );
							apiReport.setMsg( " Failed." );
						}
						else
						{
							SwdlLogger.info( FILE, "prepToInstallAPITrapHandler, vlans match new vlan is " + apiParams.getNewVlan() );
							apiReport.setApiStatus( 2 );
							apiReport.setMsg( " Successful." );
						}
						apiParams.getIpDevice().apiStateChange( apiReport );
						// This leaves only the inner varbind loop; the outer loop still returns
						// after the switch.
						break;
					}
					if ( ! vlanFound )
					{
						SwdlLogger.warn( FILE, "prepToInstallAPITrapHandler, nmaSwdlVlanActual not in vLan Trap for IP " + apiParams.getDeviceIp() + " Discard this trap!!" );
					}
					break;
				}
				case 4: // vLanItFailed
				{
					if ( pnmTimer != null )
					{
						SwdlLogger.debug(FILE, "prepToInstallAPITrapHandler, cancelling the timer.");
						pnmTimer.stop_thread();
					}
					String value = getCause(trapPdu.getVariableBindings().elements(), ".1.3.6.1.4.1.161.3.5.6.7.1.5");
					SwdlLogger.error( FILE, "prepToInstallTrapHandler, vlanIt failed for " + apiParams.getDeviceIp() );
					SwdlLogger.error( FILE, "Cause from swdl table is: " + value );
					GeneralApiFailure apif = new GeneralApiFailure();
					apif.setReasonErrorText(value);
					apiReport.setReasonCode(apif);
					apiReport.setTaskStatus( 4 );
					apiReport.setApiStatus( 4 );
					apiReport.setMsg( " Failed." );
					apiParams.getIpDevice().apiStateChange( apiReport );
					break;
				}
				default:
					SwdlLogger.error( FILE, "prepToInstallTrapHandler, unknown trap received." );
					break;
			}
			// Only the first matching vlan state varbind is handled.
			return;
		}
		}
		else
		{
			SwdlLogger.error(FILE, "prepToInstallTrapHandler, unexpected trap received, trap type = " + trapPdu.getSpecificType());
		}
	}
	
	/**
	 * Read both when the sets are sent and in the response handler, so it must not change between
	 * a set and its response.
	 */
	private boolean changeVlanOnly = false;

	
	/**
	 * Sets the VLAN request on the device. Unless only the VLAN is changed,
	 * it then issues the vlanIt agent command and starts a timer that waits
	 * for the vlanIt trap.
	 */
	public void vlanItAPI()
	{

		// Runs on its own thread so the caller is not held by the 5 second pause; reqId and
		// pnmTimer are written from this thread.
		Thread vlanItThread = new Thread( ( ) -> {
				String[] setOids;
				// The new vlan goes to a different OID when only the vlan is changed; only the
				// other path goes on to the agent command and timer.
				if (changeVlanOnly) {
					setOids = new String [] {
							".1.3.6.1.4.1.161.3.5.10.2.0"
						};
				} else {
					setOids = new String [] {
							".1.3.6.1.4.1.161.3.5.6.3.0"
						};
				}
				String [] setValues = new String [] {
						String.valueOf ( apiParams.getNewVlan() )
					};
				byte [] setTypes = new byte [] {
						2
					};
	
				Integer[] vals = null;
				String msg = "vlanItAPI, method started on device IP address = " + apiParams.getDeviceIp();
				SwdlLogger.info(FILE, msg + " nmaSwdlVlanRequest : " + apiParams.getNewVlan() );
	
	
				apiReport.setApiString("VLAN It API for " );
	
				// A return of -1 means the set was not sent, and the API is reported as failed at
				// once.
				if ((reqId = PnmSnmp.snmpAsyncSet( apiParams.getDeviceIp(),
					setOids, setTypes, setValues, this)) == -1)
				{
					SwdlLogger.error( FILE, "vlanItAPI, set request for nmaSwdlVLanRequest failed for " + apiParams.getDeviceIp() + " Request Id = " + reqId );
					apiReport.setTaskStatus( 4 );
					apiReport.setApiStatus( 4 );
					apiReport.setMsg(" Failed." );
					apiParams.getIpDevice().apiStateChange( apiReport );
				}
				else 
				{
					// ChangeVlan-only = yes, then skip next part.
					if (!changeVlanOnly) {
						SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncSet |ReqID="
							+ (reqId - 1) + "|");
						SwdlLogger.info(FILE, "vlanItAPI, Snmp set VlanRequest Request Id = " + reqId);
						try {
							SwdlLogger.debug(FILE, "vlanItApi: Sleep 5sek");
							// Gives a 5 second gap between the vlan request set and the agent
							// command set; an interrupt only shortens the wait, and the command is
							// still sent.
							Thread.sleep(5000);
						} catch (InterruptedException ex) {
							// Interrupted Exception, do nothing
						}
						setOids = new String[]{
							".1.3.6.1.4.1.161.3.5.6.7.1.3." + agentIndex
						};
	
						setValues = new String[]{
							"3"
						};
						setTypes = new byte[]{
							2
						};
						if ((reqId = PnmSnmp.snmpAsyncSet(apiParams.getDeviceIp(),
							setOids, setTypes, setValues, this)) == -1) {
							SwdlLogger.error(FILE, "vlanItAPI, set request for nmaSwdlAgentCmd and nmaSwdlVLanRequest failed for " +
							apiParams.getDeviceIp() + " Request Id = " + reqId);
						apiReport.setTaskStatus(4);
						apiReport.setApiStatus(4);
						apiReport.setMsg(" Failed.");
						apiParams.getIpDevice().apiStateChange(apiReport);
						} else {
							SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() +
							"| AsyncSet |ReqID=" + (reqId - 1) + "|");
							SwdlLogger.info(FILE, "vlanItAPI, Snmp SwdlAgentCmd Request Id = " + reqId);
	
	
						String[] sVals = null;
						byte[] num = new byte[] {
								2,
								2,
								2,
							};
						byte[] types;
	
						// A verIndex of -1 leaves out the version OID, so two OIDs and values are
						// sent instead of three; types is sized to match.
						if (apiParams.getVerIndex() == -1)
	
						{
							setOids = new String[] {
								".1.3.6.1.4.1.161.3.5.6.7.1.4." + agentIndex,
									".1.3.6.1.4.1.161.3.5.6.4.0",
								};
			
							vals = new Integer[] { 
								5,
								apiParams.getNewVlan(),
							};
							types = new byte[2];
						}
						else
						{
							setOids = new String[] {
								".1.3.6.1.4.1.161.3.5.6.7.1.4." + agentIndex,
									".1.3.6.1.4.1.161.3.5.6.4.0",
									".1.3.6.1.4.1.161.3.5.1.5.1.1." + apiParams.getVerIndex()
								};
							vals = new Integer[] {
								5,
								apiParams.getNewVlan(),
								apiParams.getVerIndex(),
							};
							types = new byte[3];
						}
						// The interval count is derived from the same delay that is passed to the
						// timer.
						int numOfIntervals = calculateNumberOfIntervals( ApplParams.instance().getVlanItApiDelay() );
						SwdlTimerMsg pnmTimerMsg = new SwdlTimerMsg( 12, setOids, vals, sVals, types);
						SwdlTimerMsg pnmTimerGetMsg = new SwdlTimerMsg( 12, setOids, vals, sVals, types, true);
	
						pnmTimer = new PnmTimer( ApplParams.instance().getVlanItApiDelay(), numOfIntervals, this, pnmTimerGetMsg,pnmTimerMsg, "vlanItAPI");
						// The timer needs both messages to be built, so each message learns its
						// timer only afterwards.
						pnmTimerMsg.updateTimerInfo(pnmTimer);
						pnmTimerGetMsg.updateTimerInfo(pnmTimer);
						pnmTimer.start();
	
						SwdlLogger.debug(FILE, "vlanItAPI, timer set for restartComplete.");
					}
				}
				}
		} );
		vlanItThread.setName( "vlanItAPI-" + vlanItThread.getName() );
		vlanItThread.start();
	}

	protected void vlanItAPIResponseHandler( String[] names, String[] values, int requestId )
	{
		String msg = "vlanItAPIResponseHandler, for device IP address = " + apiParams.getDeviceIp() + " Request Id = " + requestId;
		SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + 
				apiReport.getApiString() + 
				"| AsyncResponseSet |ReqID: " + (requestId - 1) + "|");
		SwdlLogger.info( FILE, msg );

		// GeoRedundantSiteController GUI shall reflect that reset will be initiated.
		Device device = apiParams.getIpDevice();
		// A geo-redundant site controller shows the step as in progress at 0 percent.
		if (device.isGeoRedundantSiteController()) {
			device.getDeviceTask().updateStatePercent(
				new OperationStatus(OperationStatus.State.INPROGRESS_SUCCESS, 0),
					"GeoRedundant Site Controller will just reset",
					(float)0, ILogService.LogLevel.NORMAL);
		}	
			
		// Only the vlan-only path completes at 100 percent here; otherwise completion waits for
		// the vlanIt trap or the timer.
		if (changeVlanOnly) {
			SwdlLogger.info(FILE, "vlanItAPIResponseHandler, set request for nmaVLanRequest finished successfully");
			apiReport.setPercentage(100f);
			apiReport.setApiStatus(2);
			apiReport.setTaskStatus(2);
			apiReport.setMsg(" Executed.");
			apiParams.getIpDevice().apiStateChange(apiReport);
		}
	}

    protected void vlanItAPIErrorHandler( int pdudata, int errId )
	{
		String msg = "vlanItAPIErrorHandler for device IP address = " + apiParams.getDeviceIp() + " Fail Code = " + pdudata;
		SwdlLogger.error( FILE, msg );
		
		// GeoRedundantSiteController GUI shall reflect the failure.
		Device device = apiParams.getIpDevice();
		if (device.isGeoRedundantSiteController()) {
			device.getDeviceTask().updateStatePercent(
				new OperationStatus(OperationStatus.State.COMPLETED_FAILURE, 100),
					"GeoRedundant Site Controller will just reset",
					(float)100, ILogService.LogLevel.ERROR);		
		}

		// The timer is stopped before failure is reported, so no later timeout reports the same
		// API again.
		if ( pnmTimer != null )
		{
			SwdlLogger.debug( FILE, "vlanItAPIErrorHandler, cancelling the timer.");
			pnmTimer.stop_thread();
		}
		/* Update the apireport with reason code */
		setReasonCode(pdudata, ".1.3.6.1.4.1.161.3.5.6.7.1.5." + agentIndex, "swdl", null);

		apiReport.setTaskStatus( 4 );
		apiReport.setApiStatus( 4 );
		apiReport.setMsg( " Failed." );
		apiParams.getIpDevice().apiStateChange( apiReport );
	}
	
	/**
	 * Holds the id of the last async set; vlanItAPI overwrites it when the agent command is sent.
	 */
	protected int reqId;

	/**
	 * Returns the first varbind whose OID starts with oid, or null if none does; the given
	 * enumeration is consumed up to that point.
	 */
	protected SnmpVarBind getVarBind(Enumeration varBinds, String oid)  {
		SnmpVarBind vbRet = null;
		for (Enumeration eVb = varBinds; eVb.hasMoreElements(); ) {
			SnmpVarBind vb = (SnmpVarBind)eVb.nextElement();
			SwdlLogger.debug(FILE, "Searching varbinds with oid string:" + vb.getObjectID().toString() +
					" comparing it with " + oid );
				if (vb.getObjectID().toString().startsWith( oid ))
				{
					SwdlLogger.debug(FILE, "varbind found with oid string");
					vbRet = vb;
					break;
				}
		}
		return vbRet;
	}


}
