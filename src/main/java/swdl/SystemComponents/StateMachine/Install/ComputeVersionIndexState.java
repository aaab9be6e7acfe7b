/*
 * Finds, for one LAN of an install operation, which row of a device's version table matches the
 * software being installed, and stores that row number on the install context and on the LAN's
 * devices. execute picks one RDM device as the proxy and one other device. computeIndex walks each
 * chosen device's table over SNMP, using the components that getSWComponent finds. setIndex then
 * copies the results to the devices. The fields isErrorFound and failedDevType carry a failure
 * from computeIndex to execute and later to doNextStep, which picks InstallFailState or
 * FindInstallProxyState.
 */
package swdl.SystemComponents.StateMachine.Install;

import java.util.Enumeration;

import pnm.util.PnmSnmp;

import swdl.Gui.Multisite.ILogService;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SWRepository.SWComponent;
import swdl.SiteStateDB.OperationStatus;
import swdl.Swdl;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.StateMachine.SyncState;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaVerConstants;

public class ComputeVersionIndexState extends SyncState implements SwdlConstants, nmaVerConstants
{
    private final String    FILE = getClass().getSimpleName()+".java";

    /**
     * Set by execute or setContext, and read by every other method, so one of these must run
     * before doNextStep.
     */
    private InstallStateContext installStateContext;
    
    /**
     * Hold the RDM device and the non-RDM device picked by execute; either stays null when the LAN
     * has no device of that kind, and computeIndex then skips that branch.
     */
    private Device proxyDevice              = null;
    private Device nonProxyDevice           = null;
    private String auditString              = "";
    private String auditStringPreffix       = "";
    /**
     * Set to true by either computeIndex overload on any SNMP or lookup failure, and never
     * cleared, so one failure fails the whole state.
     */
    private boolean    isErrorFound            = false;
    /**
     * The device type reported to InstallFailState; it stays NO_DEVICE unless computeIndex records
     * the type of the component that failed.
     */
    private DeviceTypeConstantInformation failedDevType = DeviceTypeConstantInformation.NO_DEVICE;
    

    public ComputeVersionIndexState(int operationId)
    {
        super(operationId);
    }

    /**
     * This method is the implementation of SWDL State Machine model for ComputeVersionIndexState
     */
    public void execute(IStateContext context) 
    {
        this.installStateContext = (InstallStateContext)(context);
        
        auditStringPreffix = "[" + installStateContext.getLan().getInstanceId() + "]" +
        "[" + installStateContext.getLan().getLanAlias() + "] ";
        auditString = auditStringPreffix + "begin execute ComputeVersionIndexState";
        SwdlLogger.info(FILE, auditString);
        
        // The index is computed only for a LAN with a non-zero id, or in single-device or console
        // mode; otherwise the context index is left as it was and the state still finishes with
        // success.
        if(( installStateContext.getLan().getLanId() != 0 )||
          siteStateMgr.isSingleDeviceMode() || siteStateMgr.isConsoleMode())
        {
            Enumeration<Device> deviceList = installStateContext.getLan().getAllDevicesSorted();
            while(deviceList.hasMoreElements()) 
            {
                Device tmpDev =  deviceList.nextElement();
                // Each assignment overwrites the earlier one, so before both kinds are seen the
                // latest device of each kind in sorted order is kept; the loop stops as soon as
                // one RDM and one other device are held.
                if (tmpDev.getDeviceTypeInfo() == DeviceTypeConstantInformation.RDM)
                {
                    proxyDevice = tmpDev;
                    auditString = auditStringPreffix + "found proxy device " + proxyDevice.getDevAlias();
                    SwdlLogger.info(FILE, auditString);
                }
                else
                {
                    nonProxyDevice = tmpDev;
                    auditString = auditStringPreffix + "found non proxy device " + nonProxyDevice.getDevAlias();
                    SwdlLogger.info(FILE, auditString);
                }
                
                if((null != proxyDevice)&&(null != nonProxyDevice))
                {
                    break;
                }
            }
            
            // Runs even when no device was found, in which case both branches are skipped,
            // isErrorFound stays false and setIndex runs with whatever indexes the context already
            // had.
            computeIndex();
            MultisiteAdapter multisiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(installStateContext.getOperationId());
            if(isErrorFound)
            {
                multisiteAdapter.logMessage(ILogService.LogLevel.ERROR, "Compute verIndex failed on " + installStateContext.getLan().getLanAlias() +".");
                stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
                // Returns early so that COMPLETED_SUCCESS is not also reported and setIndex does
                // not write partial results to the devices.
                return;
            }
            else
            {
                multisiteAdapter.logMessage(ILogService.LogLevel.NORMAL, "Compute verIndex successful on " + installStateContext.getLan().getLanAlias() +".");
                setIndex();
            }
        }
        else
        {
            auditString = auditStringPreffix + "for prime lan leave index as not initialized";
            SwdlLogger.info(FILE, auditString);
        }
        auditString = auditStringPreffix + "end execute ComputeVersionIndexState. Execute FindInstallProxyState";
        SwdlLogger.info(FILE, auditString);
        stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_SUCCESS));
    }
    
    /**
     * Fills the context for the non-proxy device first, then the proxy device's own index, then
     * the proxy's index for the LSS component. Any -1 result stops here, so later lookups are not
     * run. A missing component is only logged, and that context value is left unset.
     */
    private void computeIndex()
    {
        int    verIdx           = -1; 
        SWComponent component   = null;
        if(null != nonProxyDevice)
        {
            auditString = auditStringPreffix + "compute version index for non proxy device " +
            nonProxyDevice.getDevAlias();
            SwdlLogger.info(FILE, auditString);
            component  = getSWComponent(nonProxyDevice.getDevType());
            if(null != component) 
            {
                // A -1 here covers both "no matching row" and an SNMP failure inside the overload;
                // the overload already set isErrorFound in the SNMP case, and it is set again
                // below either way.
                verIdx = computeIndex(nonProxyDevice, component);
                if(-1 == verIdx) 
                {
                    auditString = auditStringPreffix + "version index not found for non proxy device " +
                    nonProxyDevice.getDevAlias() + ". Execute InstallFailState";
                    SwdlLogger.error(FILE, auditString);
                    isErrorFound = true;
                    failedDevType = component.getDeviceType().getDeviceTypeConstantInformation();
                    return;
                }
                auditString = auditStringPreffix + "found version index [" + verIdx +
                "][" + component.getNmaVersionString() + "] for non proxy device"; 
                SwdlLogger.info(FILE, auditString);
                installStateContext.setNonProxyVerIdx(verIdx);
                installStateContext.setNonProxyVerString(component.getNmaVersionString());
            }
            else
            {
                auditString = auditStringPreffix + "software not found for non proxy device";
                SwdlLogger.info(FILE, auditString);
            }
        }
        
        if(null != proxyDevice)
        {
            auditString =auditStringPreffix + "compute version index for proxy device " + 
                        proxyDevice.getDevAlias();
            SwdlLogger.info(FILE, auditString);
            component  = getSWComponent(proxyDevice.getDevType());
            if(null != component) 
            {
                verIdx = computeIndex(proxyDevice, component);
                if(-1 == verIdx)
                {
                    auditString =auditStringPreffix + "version index not found for proxy device " + 
                                proxyDevice.getDevAlias() + ". Execute InstallFailState";
                    SwdlLogger.error(FILE, auditString);
                    isErrorFound = true;
                    failedDevType = component.getDeviceType().getDeviceTypeConstantInformation();
                    return;
                }
                auditString =auditStringPreffix + "found version index [" + verIdx +
                "][" + component.getNmaVersionString() + "] for proxy device";
                SwdlLogger.info(FILE, auditString);
                installStateContext.setVerIdx(verIdx);
                installStateContext.setVerString(component.getNmaVersionString());
            }
            else
            {
                auditString = auditStringPreffix + "software not found for proxy device";
                SwdlLogger.info(FILE, auditString);
            }

            // The same proxy device is queried a second time, this time matched against the
            // component of the LSS device type, and the result goes to the separate proxy index
            // and string on the context.
            component  = getSWComponent(DeviceTypeConstantInformation.LSS.getDeviceType());
            if(null != component)
            {
                verIdx = computeIndex(proxyDevice, component);
                if(-1 == verIdx)
                {
                    auditString =auditStringPreffix + "proxy version index not found for proxy device " +
                                proxyDevice.getDevAlias() + ". Execute InstallFailState";
                    SwdlLogger.error(FILE, auditString);
                    isErrorFound = true;
                    failedDevType = component.getDeviceType().getDeviceTypeConstantInformation();
                    return;
                }
                auditString =auditStringPreffix + "found proxy version index [" + verIdx +
                "][" + component.getNmaVersionString() + "] for proxy device";
                SwdlLogger.info(FILE, auditString);
                installStateContext.setProxyVerIdx(verIdx);
                installStateContext.setProxyVerString(component.getNmaVersionString());
            }
            else
            {
                auditString = auditStringPreffix + "proxy software not found for proxy device";
                SwdlLogger.info(FILE, auditString);
            }
        }
    }
    
    /**
     * RDM devices get three values from the context: the proxy index, the proxy's own index and
     * the strings that go with them. Every other device gets the non-proxy values. Because the
     * values come from the context, a component that computeIndex did not find leaves those device
     * values as whatever the context held before.
     */
    private void setIndex()
    {
        Enumeration<Device> deviceList = installStateContext.getLan().getAllDevicesSorted();
        while(deviceList.hasMoreElements()) 
        {
            Device tmpDev =  deviceList.nextElement();
            if (tmpDev.getDeviceTypeInfo() == DeviceTypeConstantInformation.RDM)
            {
                tmpDev.setProxyVerIndex(installStateContext.getProxyVerIdx());
                tmpDev.setProxyVerString(installStateContext.getProxyVerString());
                tmpDev.setVerIndex(installStateContext.getVerIdx());
                tmpDev.setVerString(installStateContext.getVerString());
                auditString = auditStringPreffix + "set proxy version index [" + 
                installStateContext.getProxyVerIdx() + "] and version index [" +
                installStateContext.getVerIdx() + "] for proxy " + tmpDev.getDevAlias();
                SwdlLogger.info(FILE, auditString);
            }
            else
            {
                tmpDev.setVerIndex(installStateContext.getNonProxyVerIdx());
                tmpDev.setVerString(installStateContext.getNonProxyVerString());
                auditString = auditStringPreffix + "set version index [" + 
                installStateContext.getNonProxyVerIdx() + "] for non proxy " + tmpDev.getDevAlias();
                SwdlLogger.info(FILE, auditString);
                
            }
        }
    }
    
    /**
     * Reads a row count from one SNMP scalar, then walks that many rows of a table with GETNEXT on
     * six columns. A row is returned at once when it also matches the component's location;
     * otherwise the index of the first row that matches elsewhere is kept. Returns -1 when nothing
     * matches, when component is null, or when any SNMP call fails; the last two also set
     * isErrorFound and failedDevType.
     */
    private int computeIndex(Device tmpDev, SWComponent component)
    {
        int verIdx = -1 ;
        boolean diffLocationFound = false;
        final String MaxNmaVerOID         = ".1.3.6.1.4.1.161.3.5.1.3.0";
        
        String[] query = { MaxNmaVerOID };
        Object[] result = new Object[1];
        // The cast assumes every device passed in is an IPDevice; the plain address is used so no
        // DNS name is involved in the SNMP calls.
        String verIpName = ((IPDevice)tmpDev).getIpAddressNoDNS();
        int ret;

        if (component != null)
        {
            ret =  PnmSnmp.snmpGet(verIpName, query, result);
        }
        else
        {
            return verIdx;
        }


        if (ret != 0)
        {
            auditString = auditStringPreffix + "snmpGet for " + MaxNmaVerOID + " failed. Execute InstallFailState";
            SwdlLogger.error(FILE, auditString);
            isErrorFound = true;
            failedDevType = component.getDeviceType().getDeviceTypeConstantInformation();
            return verIdx;
        }
        // The scalar's value bounds the number of GETNEXT steps, so a count of zero or less skips
        // the walk and returns -1.
        int n = ((Integer)result[0]).intValue();

        String[] q0 = { ".1.3.6.1.4.1.161.3.5.1.5.1.1", ".1.3.6.1.4.1.161.3.5.1.5.1.3",
                        ".1.3.6.1.4.1.161.3.5.1.5.1.4", ".1.3.6.1.4.1.161.3.5.1.5.1.6",
                        ".1.3.6.1.4.1.161.3.5.1.5.1.23", ".1.3.6.1.4.1.161.3.5.1.5.1.13" };

        String[] query0 = new String[6];
        Object[] result0 = new Object[6];

        // Column positions in result0 follow q0: 0 is the row index, 1 the version octets, 2 the
        // table OID string, 3 the location, 4 the file set type and 5 a flag that must not equal
        // 1.
        for (int i = 0; i < n; i++)
        {
            ret = PnmSnmp.snmpGetNext(verIpName, q0, query0, result0);

            if (ret == 0)
            {
                String devTable = (String)result0[2];
                // The compared prefix ends at the first dot after the fixed 21-character prefix,
                // so ".1.3.6.1.4.1.161.3.4.7.2" gives len 22 and t1 ".1.3.6.1.4.1.161.3.4.7"; with
                // no further dot the whole string is used, and the component's table OID is cut to
                // the same length.
                int len = devTable.indexOf(".", ".1.3.6.1.4.1.161.3.4.".length()) == -1? 
                          devTable.length(): devTable.indexOf(".", ".1.3.6.1.4.1.161.3.4.".length());
                String t1 = devTable.substring(0, len);
                String t2 = component.getNmaVerTableOID().substring(0, len);
                // A row counts as a match only when its location is not 1, its file set type
                // equals the component's, its decoded version equals the component's version
                // string, its table prefix matches, and the last column is not 1.
                if(((Integer)result0[3]).intValue() != 1 &&
                   ((Integer)result0[4]).intValue()      == component.getFileSetType() &&
                   (Swdl.oct2Dis((String)result0[1]).equals(component.getNmaVersionString())) &&
                   ( t1.equals(t2))&&
                   (((Integer)result0[5]).intValue()  != 1))
                {
                    if(((Integer)result0[3]).intValue() == component.getLocationID())
                    {
                        //Perfect match was found.
                        verIdx = ((Integer)result0[0]).intValue(); 
                        auditString =auditStringPreffix + "found perfect matching index [" + verIdx +"]";
                        SwdlLogger.info(FILE, auditString);
                        return verIdx;
                    }
                    else if(!diffLocationFound)
                    {
                        //this is the first diff location match that was found.
                        //It will be used only if perfect match is not found.
                        diffLocationFound = true;
                        verIdx = ((Integer)result0[0]).intValue();
                        auditString =auditStringPreffix + "found diff location matching index [" + verIdx +
                        "]. Continue searching for perfect match";
                        SwdlLogger.info(FILE, auditString);
                    }
                }
                // copy last query string as new query keys
                System.arraycopy(query0, 0, q0, 0, q0.length);    
            }
            else
            {
                auditString = auditStringPreffix + "snmpGetNext for " + ".1.3.6.1.4.1.161.3.5.1.5.1.1" + ", " + ".1.3.6.1.4.1.161.3.5.1.5.1.3" + ", " + 
                ".1.3.6.1.4.1.161.3.5.1.5.1.4" + ", " + ".1.3.6.1.4.1.161.3.5.1.5.1.6" + ", " + ".1.3.6.1.4.1.161.3.5.1.5.1.23" +
                ", " + ".1.3.6.1.4.1.161.3.5.1.5.1.13" + " failed. Execute InstallFailState";
                SwdlLogger.error(FILE, auditString);
                isErrorFound = true;
                failedDevType = component.getDeviceType().getDeviceTypeConstantInformation();
                return verIdx;
            }
        }
        // Reached after n rows with no location match: verIdx is then the first row that matched
        // elsewhere, or -1.
        return verIdx;
    }
        
        
    /**
     * Returns the first non-null component in the context list whose device type number equals
     * deviceType; components with a null device type are skipped, and null comes back when none
     * match.
     */
    private SWComponent getSWComponent(int deviceType)
    {
        SWComponent component = null;
        for(int i=0; i<installStateContext.getSWComponents().size(); i++)
        {
            component = installStateContext.getSWComponents().get(i);
            if(null != component)
            {
                if(null != component.getDeviceType())
                {
                    if(component.getDeviceType().getDeviceType() == deviceType)
                    {
                        return component;
                    }
                }
            }
        }
        return null;
    }

	/**
	 * Looks up the operation status stored under this state's key. A failure moves to
	 * InstallFailState with failedDevType; any other state moves to FindInstallProxyState. The
	 * context's execute is then called, so the next state runs at once.
	 */
	public void doNextStep()
	{
		OperationStatus status = siteStateMgr.getOperationStatus(getStateKey());
		if(OperationStatus.State.COMPLETED_FAILURE == status.getState())
		{
			installStateContext.setState(new InstallFailState(installStateContext.getOperationId(), failedDevType));
		}
		else
		{
			installStateContext.setState(new FindInstallProxyState(installStateContext.getOperationId()));
		}
		installStateContext.execute();
	}


	/**
	 * Lets the context be supplied without execute, so that doNextStep can use it.
	 */
	public void setContext(InstallStateContext stateContext)
	{
		installStateContext = stateContext;
	}
}
