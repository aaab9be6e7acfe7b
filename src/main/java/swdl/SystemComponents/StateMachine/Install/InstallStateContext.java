/*
 * Install-specific context for one LAN. It builds on the shared transfer/install context, starts
 * in ComputeVlanInstallState, and carries values that the install states exchange. These values
 * are the current and new VLAN, the version index and string for the proxy, for the general case
 * and for non-proxy devices, and a second proxy device.
 */
package swdl.SystemComponents.StateMachine.Install;

import swdl.SWRepository.SWComponent;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.Lan;
import swdl.SystemComponents.StateMachine.TransferInstallStateContext;
import swdl.SystemComponents.SubSystemType;
import swdl.Util.SwdlLogger;

public class InstallStateContext extends TransferInstallStateContext {
	private final String FILE = getClass().getSimpleName() + ".java";
	
	/**
	 * Stays null until setSecondProxy is called.
	 */
	private Device _secondProxy = null;
	private int _vlan = 0;
	private int _newVlan = 0;
    
	/**
	 * Version indexes start at -1 and version strings start empty until a state sets them;
	 * InstallProxyState copies the proxy pair or the general pair onto a dual-LAN proxy.
	 */
	private int _proxyVerIdx = -1;
	private int _verIdx = -1;
	private int _nonProxyVerIdx = -1;
	private String _proxyVerString = "";
	private String _verString = "";
	private String _nonProxyVerString = "";
	/**
	 * Held per instance, so each context keeps the prefix of its own LAN.
	 */
	private String auditString = "";
	private String auditStringPreffix = "";
	
	/**
	 * Builds the audit prefix from the lan field set by the superclass constructor, then places
	 * the context in ComputeVlanInstallState as its first state.
	 */
	public InstallStateContext(Lan lan, SWComponent[] switComponent, int mode, SubSystemType subSysType, int operationId)
	{
		super(2, lan, switComponent, mode, subSysType, operationId);
		
		auditStringPreffix = "[" + this.lan.getInstanceId() + "][" + this.lan.getLanAlias() + "] ";
		
		auditString = auditStringPreffix + "begin InstallStateContext";
		SwdlLogger.info(FILE, auditString);
		
		// Uses the operationId that the superclass constructor has already stored.
		this.setState(new ComputeVlanInstallState(this.operationId));
		
		auditString = auditStringPreffix + "end InstallStateContext";
		SwdlLogger.debug(FILE, auditString);
	}
	
	public int getVlan()
	{
		return _vlan;
	}
	
	public void setVlan(int vlan)
	{
		_vlan = vlan;
	}
	
	public int getNewVlan()
	{
		return _newVlan;
	}
	
	public void setNewVlan(int newVlan)
	{
		_newVlan = newVlan;
	}

	public void setProxyVerIdx(int proxyVerIdx)
	{
	    this._proxyVerIdx = proxyVerIdx;
	}

	public int getProxyVerIdx(){
	    return _proxyVerIdx;
	}
	
	public void setVerIdx(int verIdx)
	{
	    _verIdx = verIdx;
	}

	public int getVerIdx(){
	    return _verIdx;
	}
	public void setNonProxyVerIdx(int nonProxyVerIdx)
	{
	    _nonProxyVerIdx = nonProxyVerIdx;
	}
	
	public int getNonProxyVerIdx()
	{
	    return _nonProxyVerIdx;
	}

	public void setProxyVerString(String proxyVerString)
	{
	    this._proxyVerString = proxyVerString;
	}

	public String getProxyVerString(){
	    return _proxyVerString;
	}
	
	public void setVerString(String verString)
	{
	    this._verString = verString;
	}

	public String getVerString(){
	    return _verString;
	}    
	
	public void setNonProxyVerString(String nonProxyVerString)
	{
		_nonProxyVerString = nonProxyVerString;
	}

	public String getNonProxyVerString(){
	    return _nonProxyVerString;
	} 
	
	public void setSecondProxy(Device secondProxy) {
		this._secondProxy = secondProxy;
	}
	
	public Device getSecondProxy() {
		return _secondProxy;
	}
}
