/*
 * Holds the per-LAN state of a software transfer or install state machine and runs that machine as
 * a Runnable. The constructor validates the software components against the site-state database
 * and updates that database's proxy and non-proxy counters for each component. It then moves a
 * leading non-site-controller component to the end of the list. Any failure sets an error flag
 * instead of throwing. run starts the current state only when that flag is clear. States call back
 * into the context for the LAN, the proxy, the current component and SNMP contact checks.
 */
package swdl.SystemComponents.StateMachine;

import java.util.ArrayList;

import pnm.util.PnmSnmp;

import swdl.Gui.Multisite.ILogService;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SWRepository.SWComponent;
import swdl.SiteStateDB.Site;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.Lan;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceType;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaSwdlConstants;

public abstract class TransferInstallStateContext
implements IStateContext, Runnable, nmaSwdlConstants, SwdlConstants
{
   private final String FILE = this.getClass().getSimpleName() + ".java";
   /**
    * Key used to fetch the multisite adapter and the site state manager for this operation.
    */
   protected int operationId;
   private int lanId;
   private int zoneId = 0;
   private int siteId = 0;
   private int subsiteId = 0;
   private String systemKeyIdentificator;
   private IState state;
   protected Lan lan;
   /**
    * Null until a state calls setCurrentSWComponent.
    */
   private SWComponent _currentSWComponent = null;
   private SubSystemType subSystemType;
   private ArrayList<SWComponent> _swComponents = new ArrayList<SWComponent>();
   /**
    * Held per instance, so each context keeps the prefix of its own LAN.
    */
   private String auditString = "";
   /**
    * Built once as "[instanceId][lanAlias] " and put in front of every audit line this context
    * logs.
    */
   private String auditStringPreffix = "";
    /**
     * Set by each early return in the constructor, so a partly built context never starts its
     * state machine.
     */
    private boolean _errorFound = false;

   /**
    * Each validation failure logs, sets _errorFound and returns at once. Later steps, including
    * the active-subsite count on the site manager, are then skipped, and components validated
    * before the failure stay in the list.
    */
   public TransferInstallStateContext(int operationType, Lan lan, SWComponent swComponent[], int operationId,
                                      SubSystemType subSystemType, int numberOfActiveSubsites)
   {
       this.lan = lan;
       lanId = lan.getLanId();

      MultisiteAdapter multisiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(operationId);

      this.operationId = operationId;
      this.subSystemType = subSystemType;

      systemKeyIdentificator = multisiteAdapter.getSWDLMode().getSystemIdentificator();
      auditStringPreffix = "[" + lan.getInstanceId() + "]" + "[" + lan.getLanAlias() + "] ";

       swdl.SiteStateDB.Lan siteStateLan = null;
       Site site = null;
       // Multi-site modes look the LAN up by zone, site and subsite, keyed as zone.site.lanId; for
       // example, zone 1, site 5, LAN 2 gives "1.5.2". Single-site and console modes instead use
       // the virtual LAN of the single device at the adapter's IP address.
       if(multisiteAdapter.getSubSystemType() != SubSystemType.SS_SWDLSITE &&
               multisiteAdapter.getSubSystemType() != SubSystemType.CONSOLE)
       {
           zoneId = multisiteAdapter.getSiteMode().getZoneId();
           siteId = multisiteAdapter.getSiteMode().getSiteId();
           subsiteId = multisiteAdapter.getSiteMode().getSubsiteId();

           site = SiteStateDB.getInstance().getSite(zoneId, siteId, subsiteId);
           if (null == site)
           {
               auditString = auditStringPreffix + "TransferInstallStateContext, null site DB";
               SwdlLogger.warn(FILE, auditString);
               _errorFound = true;
               return;
           }
           siteStateLan = site.getLan(zoneId + "." + siteId + "." + lanId);
           if (null == siteStateLan)
           {
               auditString = auditStringPreffix + "TransferInstallStateContext, null DB Lan";
               SwdlLogger.warn(FILE, auditString);
               _errorFound = true;
               return;
           }
       }
       else
       {
           String ipAddress = null;
           if(multisiteAdapter.getSubSystemType() == SubSystemType.CONSOLE)
               ipAddress = multisiteAdapter.getConsoleMode().getIpAddress();
           else if(multisiteAdapter.getSubSystemType() == SubSystemType.SS_SWDLSITE)
               ipAddress = multisiteAdapter.getSingleMode().getIpAddress();

           // Considering that single devices are already in a virtual lan, try to get that lan.
           siteStateLan = SiteStateDB.getInstance().getSingleDevice(ipAddress).getVirtualLan();
       }
       // Runs before any counter update below, on whichever LAN was found.
       siteStateLan.clearAllOperations();

       for (SWComponent item : swComponent)
       {
           if (null == item || null == item.getDeviceType())
           {
               auditString = auditStringPreffix + "TransferInstallStateContext, Incorrect software component";
               SwdlLogger.warn(FILE, auditString);
               _errorFound = true;
               return;
           }
           else
           {
               // operationType: 2 = install, 1 = transfer
               DeviceType deviceType = item.getDeviceType();
               // In single-device and console modes every valid component counts as a proxy
               // operation, with no device-type check. An operationType other than 1 or 2 updates
               // no counter in any branch, but the component is still added.
               if(SubSystemType.SS_SWDLSITE == subSystemType ||
                  SubSystemType.CONSOLE == subSystemType)
               {
                   if(2 == operationType)
                       siteStateLan.updateNumberOfProxyInstall();
                   else if(1 == operationType)
                       siteStateLan.updateNumberOfProxyTransfer();
               } else
               {
                   // Only types present in the LAN are counted. site is non-null here because the
                   // null case already returned. Site controllers count as proxy, as does any
                   // component on a simulcast site's LAN that is neither prime nor dual; all
                   // others count as non-proxy.
                   if (siteStateLan.deviceTypeExistsInLan(deviceType.getDeviceTypeConstantInformation()))
                   {
                       if (deviceType.isThisDeviceASiteController() ||
                           (!siteStateLan.isPrimeLan() && !siteStateLan.isDualLan() &&
                               (SubSystemType.SIMULCAST == site.getSiteType())))
                       {
                           if(2 == operationType)
                               siteStateLan.updateNumberOfProxyInstall();
                           else if(1 == operationType)
                               siteStateLan.updateNumberOfProxyTransfer();
                       }
                       else
                       {
                           if(2 == operationType)
                               siteStateLan.updateNumberOfNonProxyInstall();
                           else if(1 == operationType)
                               siteStateLan.updateNumberOfNonProxyTransfer();
                       }
                   }
               }

               _swComponents.add(item);
           }
       }
       // Only the first entry is checked: [BR, CM, SC] becomes [CM, SC, BR], while [SC, BR] and a
       // one-element list are left as they are.
       if (_swComponents.size() > 1 && !_swComponents.get(0).getDeviceType().isThisDeviceASiteController())
       {
           // if first element is not site controller, move it at the end of list
           SWComponent swComponentToMove = _swComponents.remove(0);
           _swComponents.add(swComponentToMove);
       }
       SiteStateMgrFactory.getSiteStateMgr(operationId).setNumberOfActiveSubsites(numberOfActiveSubsites);
   }

   @Override
   public void run()
   {
       if(!_errorFound)
           execute();
       else
       {
           auditString = auditStringPreffix + "TransferInstallStateContext, state machine will not be started";
           SwdlLogger.warn(FILE, auditString);
       }
   }
   public IState getState()
   {
      return state;
   }
   @Override
   public void setState(IState stateTmp)
   {
      this.state = stateTmp;
   }
   @Override
   public void execute()
   {
      // setState must have been called before execute or run, because state is dereferenced here.
      state.execute(this);
   }
   public void setProxy(Device device)
   {
      // The proxy is stored on the Lan object, not in this context, so anything else holding the
      // same Lan sees it.
      this.lan.setProxy(device);
   }
   public Device getProxy()
   {
      return this.lan.getProxy();
   }
   @Override
   public int getOperationId()
   {
      return this.operationId;
   }

    public Lan getLan()
	{
	   return this.lan;
	}

    public int getLanId()
    {
        return lanId;
    }

    public int getZoneId()
    {
        return zoneId;
    }

    public int getSiteId()
    {
        return siteId;
    }

    public int getSubsiteId()
    {
        return  subsiteId;
    }
    public void setCurrentSWComponent(SWComponent swComponent)
    {
        _currentSWComponent = swComponent;
    }

    public SWComponent getCurrentSWComponent()
    {
        return _currentSWComponent;
    }

    /**
     * Logs each component at debug level and returns the internal list itself, so changes a caller
     * makes to it affect this context.
     */
    public ArrayList<SWComponent> getSWComponents()
    {
        if(null != _swComponents)
           for(SWComponent swComp : _swComponents)
               SwdlLogger.debug(FILE, "software nma version index " + swComp.getNmaVerIndex() + "-" + swComp + ":" + zoneId + ":" + siteId + ":" + subsiteId);
        return this._swComponents;
    }

    public String getSystemKeyIdentificator()
    {
        return systemKeyIdentificator;
    }

    /**
     * The device must be an IPDevice. Success needs SNMP status 0, a non-null reply and a reply
     * value of 1. Any other value, or a failed get, returns false after logging to both the
     * adapter and the audit log.
     */
    public boolean contactDevice(Device device)
    {
        boolean contacted = false;
        final String[] NOT_NULL_OIDS = { ".1.3.6.1.4.1.161.3.5.6.10.0" };
        final Object[] notNull = new Object[1];
        final int status = PnmSnmp.snmpGet(((IPDevice)device).getIpAddressNoDNS(), NOT_NULL_OIDS, notNull);
        String ipAddr = ((IPDevice)device).getIpAddressNoDNS();
        MultisiteAdapter multisiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(operationId);

        if (0 == status && null != notNull[0]) {
            multisiteAdapter.logMessage(ILogService.LogLevel.NORMAL, "Contact device successful. " + ipAddr + ".");
            if (1 == (int)notNull[0])
            {
                auditString = auditStringPreffix + "preferred proxy returned true for " + device.getDevAlias();
                SwdlLogger.info(FILE, auditString);
                multisiteAdapter.logMessage(ILogService.LogLevel.NORMAL, "Found preferred proxy. " + ipAddr + ".");
                contacted  = true;
            } else {
                multisiteAdapter.logMessage(ILogService.LogLevel.WARN, "Preferred proxy not found. " + ipAddr + ".");
                auditString = auditStringPreffix + "preferred proxy returned false for " + device.getDevAlias();
                SwdlLogger.info(FILE, auditString);
            }
        } else {
            multisiteAdapter.logMessage(ILogService.LogLevel.ERROR, "Failed to send get nmaSwdlPreferredProxy request for " + ipAddr + ".");
            auditString = auditStringPreffix + "snmpGet for " + ".1.3.6.1.4.1.161.3.5.6.10.0" + " failed.";
            SwdlLogger.error(FILE, auditString);
        }
        return contacted;
    }

    /**
     * Looser than contactDevice: returns true whenever the SNMP get reports status 0, whatever
     * value comes back.
     */
    public boolean verifyDeviceConnection(Device device)
    {
        final String[] NOT_NULL_OIDS = { ".1.3.6.1.4.1.161.3.5.6.10.0" };
        final Object[] notNull = new Object[1];
        final int status = PnmSnmp.snmpGet(((IPDevice)device).getIpAddressNoDNS(), NOT_NULL_OIDS, notNull);
        return 0 == status;
    }
}
