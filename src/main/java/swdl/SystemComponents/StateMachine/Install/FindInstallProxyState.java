/*
 * Chooses the proxy device, and where allowed a second proxy, for installing on one LAN. execute
 * takes the first selected software component, asks ProxyDeviceHelper for the expected proxy type
 * and a matching device, and checks that this device answers. It then records a second proxy
 * unless the site mode or LAN rules in shouldSetSecondProxy rule that out. doNextStep goes to
 * InstallProxyState on success and to InstallFailState on failure.
 */
package swdl.SystemComponents.StateMachine.Install;

import java.util.List;
import java.util.Optional;

import swdl.Gui.Multisite.ILogService;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SWRepository.SWComponent;
import swdl.SiteStateDB.OperationStatus;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.StateMachine.ProxyDeviceHelper;
import swdl.SystemComponents.StateMachine.SyncState;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaSwdlConstants;

public class FindInstallProxyState extends SyncState implements nmaSwdlConstants, SwdlConstants
{
    private final String        FILE                    = getClass().getSimpleName();
    private InstallStateContext installStateContext;
    /**
     * Set only when the chosen proxy does not respond; the other failures leave it as NO_DEVICE.
     */
    private DeviceTypeConstantInformation    failedDevType =    DeviceTypeConstantInformation.NO_DEVICE;

    public FindInstallProxyState(int operationId)
    {
        super(operationId);
    }

    public void execute(IStateContext context)
    {
    	SwdlLogger.debug(FILE, "KPI:||FindInstallProxyState.|||"); 
        this.installStateContext = (InstallStateContext)context;
        String auditTracePreffix = "[" + installStateContext.getLan().getInstanceId() + "]"+
        "["+installStateContext.getLan().getLanAlias()+ "] ";
        
        String auditString = auditTracePreffix + "begin execute FindInstallProxyState";
        SwdlLogger.info(FILE, auditString);
        
        // Only the first component in the context list is used to work out which kind of proxy is
        // expected; a null component or one without a device type fails the state before any
        // device is looked up.
        SWComponent component = installStateContext.getSWComponents().get(0);
        if( component == null || component.getDeviceType() == null)
        {
            auditString = auditTracePreffix + "FindInstallProxyState, Incorrect selected software component"; 
            SwdlLogger.error(FILE, auditString);
            stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
            return;
        } 
        ProxyDeviceHelper proxyHelper = new ProxyDeviceHelper();
        int typeOfExpectedProxy = proxyHelper.getTypeOfExpectedProxy(installStateContext, component, siteStateMgr);
        Optional<Device> proxyDevice  = proxyHelper.findProxyDevice(installStateContext, typeOfExpectedProxy);     
        
        if(proxyDevice.isPresent()) 
        {
        	Device tmpDev = proxyDevice.get();
            // The proxy is stored on the context before the connection check, so it stays set even
            // when this state fails.
            installStateContext.setProxy(tmpDev);
            if(!installStateContext.verifyDeviceConnection(tmpDev))
            {
                auditString = auditTracePreffix + "proxy device not responding! Execute TransferFailState";
                SwdlLogger.error(FILE, auditString);
                MultisiteAdapterFactory.getMultiSiteAdapter(installStateContext.getOperationId()).logMessage(ILogService.LogLevel.ERROR, 
                        "Selected proxy not responding. " + ((IPDevice)tmpDev).getIpAddressNoDNS() + ".");
                failedDevType = tmpDev.getDeviceTypeInfo();
                stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE)); 
                return;
            }
            
            //set second proxy as well
            SwdlLogger.debug(FILE, auditTracePreffix + "looking for second proxy device...");       
            // A true result means no second proxy is chosen; it is true in single-device or
            // console mode, and for the simulcast and repeater LAN cases below.
            if (shouldSetSecondProxy()) {
                    auditString = auditTracePreffix + "do not set second proxy device!";
                    SwdlLogger.info(FILE, auditString);           
            }
            else {  
                List<Device> allProxyDevices = proxyHelper.getListOfProxyDevices(installStateContext, typeOfExpectedProxy);                           
                // The chosen proxy is removed from the candidate list, and a geo-redundant site
                // controller at the head of the remaining list is dropped. For example, [A chosen,
                // B geo-redundant, C] becomes [C], and C is the second proxy; [A, B geo-redundant]
                // leaves none, so no second proxy is set.
                if(allProxyDevices.size() > 1 )
                {
                    allProxyDevices.remove(tmpDev);
                    // a geo-redundant site controller is not used as second proxy
                    if(allProxyDevices.get(0).isGeoRedundantSiteController())
                    {
                        allProxyDevices.remove(0);                      
                    }               
                    if(!allProxyDevices.isEmpty())
                    {
                    Device secondProxtDevice = allProxyDevices.get(0); 
                    installStateContext.setSecondProxy(secondProxtDevice);
                    
                    auditString = auditTracePreffix + "set second proxy device " + secondProxtDevice.getDevAlias();
                    SwdlLogger.info(FILE, auditString);           
                    }
                }
            }           
            
            auditString = auditTracePreffix + "end execute FindInstallProxyState. Execute InstallProxyState";
            SwdlLogger.info(FILE, auditString);
            stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_SUCCESS));
        } 
        else 
        {
            auditString = auditTracePreffix + "no proxy devices to contact were found! Execute InstallFailState";
            SwdlLogger.error(FILE, auditString);
            stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE)); 
            return;
        }
    }
    
    private boolean shouldSetSecondProxy() {   
            return  siteStateMgr.isSingleDeviceMode() 
                    || siteStateMgr.isConsoleMode() 
                    || shouldSetSecondProxyForSimulcast() 
                    || shouldSetSecondProxyForRepeater();
    }
    
    /**
     * True for a simulcast subsystem on a LAN that is not dual and has a non-zero LAN id.
     */
    private boolean shouldSetSecondProxyForSimulcast() {
            return SubSystemType.SIMULCAST == siteStateMgr.getSubSystemType() 
            && !installStateContext.getLan().isDualLan() 
            && 0!=installStateContext.getLan().getLanId() ;
    }
    
    /**
     * True for an IRSITE subsystem whose LAN is a D-series LAN.
     */
    private boolean shouldSetSecondProxyForRepeater() {
            return SubSystemType.IRSITE == siteStateMgr.getSubSystemType() 
            && installStateContext.getLan().isDSeriesLan();
    }

	/**
	 * Looks up the status stored under this state's key. COMPLETED_FAILURE leads to
	 * InstallFailState with failedDevType; anything else leads to InstallProxyState. The context
	 * then executes the new state at once.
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
			installStateContext.setState(new InstallProxyState(installStateContext.getOperationId()));
		}
		installStateContext.execute();
	}
	
	
    public InstallStateContext getContext()
    {
        return installStateContext;
    }

	/**
	 * Lets the context be supplied without execute, so that doNextStep and getContext can use it.
	 */
	public void setContext(InstallStateContext stateContext)
	{
		installStateContext = stateContext;
	}

}
