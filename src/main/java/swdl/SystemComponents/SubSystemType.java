/*
 * Names the kinds of site and, for three of them, works out the DNS names of a site's hosts,
 * resolves them to addresses and splits those addresses into packages, each paired with a builder
 * for the matching SNMP RSBuilder. getIpAddresses calls the constant's getHostNames, resolves each
 * name and trims the result. getListForSite and getIpQueue then slice that list by position, so
 * all three rely on the same host order. Constants that override nothing get an empty host list,
 * an empty queue and the address list unchanged. Each label also keys a static lookup used by
 * fromString.
 */
package swdl.SystemComponents;

import java.net.UnknownHostException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import swdl.RSBuilder.RSBuilder;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.SubSystemIpInformation;
import swdl.RSBuilder.SubsystemIdentifier;
import swdl.RSBuilder.site.DSeriesIRSiteSnmpRSBuilder;
import swdl.RSBuilder.site.DSeriesSCSiteSnmpRSBuilder;
import swdl.RSBuilder.site.HPDSiteSnmpRSBuilder;
import swdl.RSBuilder.site.IRSiteSnmpRSBuilder;
import swdl.RSBuilder.site.SCSiteSnmpRSBuilder;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.HPDIPPlan;
import swdl.Util.IPPlan;
import swdl.Util.IRIPPlan;
import swdl.Util.SimulcastIPPlan;
import swdl.Util.SwdlLogger;

public enum SubSystemType {
  UNKNOWN_SUBSYSTEMTYPE("UNKNOWN"),
  /**
   * Host order is the common agent at index 0, then site controllers 1, 2 and 3 at indexes 1 to 3.
   */
  SIMULCAST("Simulcast/STRV Site") {
    @Override
    List<String> getHostNames(int zoneNum, int siteNum, int subsiteNum) {
      List<String> hosts = new ArrayList<String>();
      hosts.add(SimulcastIPPlan.getDnsName(DeviceTypeConstantInformation.COMMON_AGENT, zoneNum, siteNum, subsiteNum, 1));
      hosts.add(SimulcastIPPlan.getDnsName(DeviceTypeConstantInformation.SITECONTROLLER, zoneNum, siteNum, subsiteNum, 1));
      hosts.add(SimulcastIPPlan.getDnsName(DeviceTypeConstantInformation.SITECONTROLLER, zoneNum, siteNum, subsiteNum, 2));
      hosts.add(SimulcastIPPlan.getDnsName(DeviceTypeConstantInformation.SITECONTROLLER, zoneNum, siteNum, subsiteNum, 3));
      return hosts;
    }

    @Override
    public Queue<SubSystemIpInformation.IpPackageInformation> getIpQueue(List<String> hostNames) {
      Queue<SubSystemIpInformation.IpPackageInformation> queue = new ArrayDeque<SubSystemIpInformation.IpPackageInformation>();
      queue.add(new SubSystemIpInformation.IpPackageInformation(hostNames.subList(0, 1), 1, new SCDSeriesSiteBuilder()));
      // subList(1, 3) needs at least three entries, or it throws IndexOutOfBoundsException. Index
      // 3 is never queued, so a four-host site still queues only two controllers.
      queue.add(new SubSystemIpInformation.IpPackageInformation(hostNames.subList(1, 3), 2, new SCSiteBuilder()));
      return queue;
    }

    @Override
    public List<String> getListForSite(boolean commonAgent, List<String> addrs) {
      // With four addresses, true gives [agent] and false gives the three controllers, or two if
      // the last one was trimmed. An empty list throws on subList(0, 1).
      if (commonAgent) {
        return addrs.subList(0, 1);
      } else {
        return addrs.subList(1, addrs.size());
      }
    }
  },
  IRSITE("Repeater Site") {
    @Override
    List<String> getHostNames(int zoneNum, int siteNum, int subsiteNum) {
      List<String> hosts = new ArrayList<String>();
      // IRIPPlan takes no subsite, so subsiteNum is ignored here. The order is the common agent,
      // then ISC 1 and ISC 2.
      hosts.add(IRIPPlan.getDnsName(DeviceTypeConstantInformation.COMMON_AGENT, zoneNum, siteNum, 1));
      hosts.add(IRIPPlan.getDnsName(DeviceTypeConstantInformation.ISC, zoneNum, siteNum, 1));
      hosts.add(IRIPPlan.getDnsName(DeviceTypeConstantInformation.ISC, zoneNum, siteNum, 2));
      return hosts;
    }

    @Override
    public Queue<SubSystemIpInformation.IpPackageInformation> getIpQueue(List<String> hostNames) {
      Queue<SubSystemIpInformation.IpPackageInformation> queue = new ArrayDeque<SubSystemIpInformation.IpPackageInformation>();
      queue.add(new SubSystemIpInformation.IpPackageInformation(hostNames.subList(0, 1), 1, new IRDSeriesSiteBuilder()));
      queue.add(new SubSystemIpInformation.IpPackageInformation(hostNames.subList(1, 3), 2, new IRSiteBuilder()));
      return queue;
    }

    @Override
    public List<String> getListForSite(boolean commonAgent, List<String> addrs) {
      if (commonAgent) {
        return addrs.subList(0, 1);
      } else {
        return addrs.subList(1, addrs.size());
      }
    }
  },
  HPDSITE("HPD Site") {
    @Override
    List<String> getHostNames(int zoneNum, int siteNum, int subsiteNum) {
      List<String> hosts = new ArrayList<String>();
      hosts.add(HPDIPPlan.getDnsName(DeviceTypeConstantInformation.HPDSC, zoneNum, siteNum, subsiteNum, 1));
      hosts.add(HPDIPPlan.getDnsName(DeviceTypeConstantInformation.HPDSC, zoneNum, siteNum, subsiteNum, 2));
      return hosts;
    }

    @Override
    public Queue<SubSystemIpInformation.IpPackageInformation> getIpQueue(List<String> hostNames) {
      Queue<SubSystemIpInformation.IpPackageInformation> queue = new ArrayDeque<SubSystemIpInformation.IpPackageInformation>();
      // Both HPD controllers form a single package. This constant keeps the default
      // getListForSite, so it returns the whole list.
      queue.add(new SubSystemIpInformation.IpPackageInformation(hostNames, 2, new HPDSiteBuilder()));
      return queue;
    }
  },
  /**
   * These constants use only the defaults, so getIpAddresses returns an empty list for them.
   */
  CONVSITE("Conventional Site"),
  SS_SWDLSITE("Single Device"),
  CONSOLE("Console");

  private final String value;

  SubSystemType(String value) {
    this.value = value;
  }

  /**
   * Keyed by label, not by constant name, so lookup is case-sensitive on the label text.
   */
  private static final Map<String, SubSystemType> mapValues;

  static {
    mapValues = new HashMap<String, SubSystemType>();
    for (SubSystemType val : values()) {
      mapValues.put(val.value, val);
    }
  }

  /**
   * Returns null for a label that no constant has, or for null. For example, "Repeater Site" gives
   * IRSITE but "IRSITE" gives null.
   */
  public static SubSystemType fromString(String val) {
    return mapValues.get(val);
  }

  List<String> getHostNames(int zoneNum, int siteNum, int subsiteNum) { return Collections.emptyList(); }

  public List<String> getIpAddresses(int zoneNum, int siteNum, int subsiteNum) {
    List<String> hostNames = getHostNames(zoneNum, siteNum, subsiteNum);
    List<String> ret = new ArrayList<String>();
    for (String hostName : hostNames) {
      // A null name is dropped, which shortens the list. A failed lookup instead adds null,
      // keeping later entries at their positions so the index-3 check and the subList slicing stay
      // aligned.
      if (hostName != null) {
        try {
          // Passes this constant along with the name, so resolution can depend on the site kind.
          ret.add(IPPlan.resolveDNS(hostName, this));
        } catch (UnknownHostException e) {
          SwdlLogger.warn(this.getClass().getName(), "FindIPs returned exception for hostname" + hostName + " - " + e);
          ret.add(null);
        }
      }
    }
    // A list of exactly four entries, as the four SIMULCAST names give, whose last address did not
    // resolve is cut to three. Any other list is returned whole.
    return skip3rdSiteControllerIfNotFound(ret);
  }

  private static List<String> skip3rdSiteControllerIfNotFound(List<String> ret) {
    // The shortened result is a subList view backed by ret, not a separate list.
    if (ret.size() == 4 && null == ret.get(3)) {
      return ret.subList(0, 3);
    } else {
      return ret;
    }
  }

  /**
   * The flag is ignored here and the caller's list is returned as given.
   */
  public List<String> getListForSite(boolean commonAgent, List<String> addrs) {
    return addrs;
  }

  /**
   * Each call returns a new, empty, modifiable deque.
   */
  public Queue<SubSystemIpInformation.IpPackageInformation> getIpQueue(List<String> hostNames) {
    return new ArrayDeque<SubSystemIpInformation.IpPackageInformation>();
  }

  /**
   * Returns the label, so fromString(x.toString()) yields x for every constant.
   */
  @Override
  public String toString() { return value; }

  /**
   * The setters return this so calls can be chained before build(). A field that is never set is
   * passed to the RSBuilder constructor as null.
   */
  public abstract static class SiteBuilder {

    SubsystemIdentifier subsystemIdentifier;
    RSBuilderCallbackIF caller;
    Integer opId;

    public SiteBuilder setSubsystemIdentifier(SubsystemIdentifier subsystemIdentifier) {
      this.subsystemIdentifier = subsystemIdentifier;
      return this;
    }

    public SiteBuilder setCaller(RSBuilderCallbackIF caller) {
      this.caller = caller;
      return this;
    }

    public SiteBuilder setOpId(Integer opId) {
      this.opId = opId;
      return this;
    }

    /**
     * Subclasses make a new RSBuilder on each call from the three stored fields.
     */
    public abstract RSBuilder build();
  }

  public static class IRDSeriesSiteBuilder extends SiteBuilder {

    @Override public DSeriesIRSiteSnmpRSBuilder build() {
      // This is the builder queued for the IRSITE common-agent package.
      return new DSeriesIRSiteSnmpRSBuilder(subsystemIdentifier, caller, opId);
    }
  }

  public static class IRSiteBuilder extends SiteBuilder {

    @Override public IRSiteSnmpRSBuilder build() {
      return new IRSiteSnmpRSBuilder(subsystemIdentifier, caller, opId);
    }
  }

  public static class SCDSeriesSiteBuilder extends SiteBuilder {

    @Override public DSeriesSCSiteSnmpRSBuilder build() {
      // This is the builder queued for the SIMULCAST common-agent package.
      return new DSeriesSCSiteSnmpRSBuilder(subsystemIdentifier, caller, opId);
    }
  }

  public static class SCSiteBuilder extends SiteBuilder {

    @Override public SCSiteSnmpRSBuilder build() {
      return new SCSiteSnmpRSBuilder(subsystemIdentifier, caller, opId);
    }
  }

  public static class HPDSiteBuilder extends SiteBuilder {

    @Override public HPDSiteSnmpRSBuilder build() {
      return new HPDSiteSnmpRSBuilder(subsystemIdentifier, caller, opId);
    }
  }
}
