/*
 * Chooses the device that acts as proxy for a LAN transfer or install. getTypeOfExpectedProxy
 * decides which device type to look for. getListOfProxyDevices gathers the LAN's devices of that
 * type in comparator order. findProxyDevice walks that list, asking the context to contact each
 * device in turn. The context supplies both the LAN and the contact check, so the result depends
 * on live device replies.
 */
package swdl.SystemComponents.StateMachine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;

import swdl.SWRepository.SWComponent;
import swdl.SiteStateMgr.SiteStateMgr;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.DeviceComparator;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlLogger;

public class ProxyDeviceHelper
{
    private final String FILE = getClass().getSimpleName();

    /**
     * Based on LAN, find a proper proxy device
     *
     * @param context context whose LAN is searched for a proxy device
     * @param deviceTypeProxy proxy for which type of device will be found
     * @return empty if no proxy found or device object if found.
     */
    public Optional<Device> findProxyDevice(TransferInstallStateContext context,
                                          int deviceTypeProxy)
   {
      String auditStringPreffix = "[" + context.getLan().getInstanceId() + "]" + "[" + context.getLan().getLanAlias() + "] ";
      List<Device> listOfProxyDevices = getListOfProxyDevices(context, deviceTypeProxy);
      Device proxyDevice = null;
      if (!listOfProxyDevices.isEmpty())
      {
          boolean deviceFound = false;
          for (Device device : listOfProxyDevices)
          {
            // Geo-redundant site controllers are skipped. The first remaining device that
            // contactDevice accepts is chosen, so the comparator order decides which device is
            // tried first.
            if (!device.isGeoRedundantSiteController())
            {
                proxyDevice = device;
                deviceFound = context.contactDevice(proxyDevice);
                if (deviceFound)
                {
                    String auditString = auditStringPreffix + "found proxy device " + proxyDevice.getDevAlias();
                    SwdlLogger.info(FILE, auditString);
                    break;
                }
            }
          }
          // When no device answered as expected, the last non-geo-redundant device tried is still
          // returned as a fallback. proxyDevice stays null, giving an empty Optional, only when
          // every candidate was geo-redundant.
          if (!deviceFound && null != proxyDevice)
          {
              String auditString = auditStringPreffix + "proxy device not found. Set proxy to last contacted device " + proxyDevice.getDevAlias();
              SwdlLogger.info(FILE, auditString);
          }
          return Optional.ofNullable(proxyDevice);
      } else
          return Optional.empty();
   }

    /**
     * Returns a new list, which is empty when the LAN has no device of the given type. Its sorted
     * order is the order in which findProxyDevice tries candidates.
     */
    public List<Device> getListOfProxyDevices(TransferInstallStateContext context,
                                              int deviceTypeProxy)
   {
      ArrayList<Device> deviceList = new ArrayList<>();
      Device device;

      // list of all devices in the lan.
      Enumeration enumeration = context.getLan().getAllDevices();

      // loop through all devices to get only proxy devices
      while(enumeration.hasMoreElements())
      {
         device = (Device)enumeration.nextElement();
         if(device.getDevType() == deviceTypeProxy)
            deviceList.add(device);
      }

      // sort proxy devices list
      DeviceComparator dc = new DeviceComparator();
      Collections.sort(deviceList, dc);

      // return proxy devices
      return deviceList;
   }

    public int getTypeOfExpectedProxy(TransferInstallStateContext context,
                                      SWComponent component,
                                      SiteStateMgr siteStateMgr)
   {
       int proxyDeviceType;
       // A dual LAN always expects an RDM proxy, whatever the component. A D-series LAN uses the
       // component's dedicated mapping. Otherwise the component's type picks the proxy, with the
       // flag set to true when the site manager is in single-device or console mode.
       if (context.getLan().isDualLan())
           proxyDeviceType = DeviceTypeConstantInformation.RDM.getDeviceType();
       else if (context.getLan().isDSeriesLan())
           proxyDeviceType = component.getDeviceType().getProxyDeviceTypeForHomerLan();
       else
           proxyDeviceType = component.getDeviceType().getProxyDeviceType(siteStateMgr.isSingleDeviceMode() || siteStateMgr.isConsoleMode());
       return proxyDeviceType;
   }

}
