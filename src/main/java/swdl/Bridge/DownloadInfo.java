/*
 * Holds the parameters of one software download request. These are the target location (zone,
 * site, subsite, IP address), the operation type, the subsystem type, the bank selection, the
 * transfer mode and the override flag, plus up to four per-device slots. Per-device values live in
 * parallel arrays and a list that share one slot index. Every indexed setter ignores an index
 * outside 0 to maxNumOfDevices - 1. Every indexed getter returns a default for such an index:
 * NO_DEVICE, null or 0.
 */
package swdl.Bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pnm.srvmgr.TransferService;

import swdl.SWRepository.SWComponent;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.BankSelection;
import swdl.Util.OperationType;
import swdl.Util.SwdlConstants;

public class DownloadInfo implements SwdlConstants
{
    public final static String FILE = "DownloadInfo";

    /**
     * Sets the length of every per-device array, so valid slot indices are 0 to 3.
     */
    public final static int MAX_NUM_OF_DEVICES = 4;

    /**
     * Bound checked by each indexed accessor; it always equals MAX_NUM_OF_DEVICES.
     */
    private final int maxNumOfDevices;

    /**
     * devices count.
     */
    private int count;

    /**
     * Subsystem type.
     */
    private String ssType;

    private OperationType downloadType;

    private int zoneId;

    private int siteId;

    private int subSiteId;

    private String ipAddr;

    private boolean acceptOverride;

    /**
     * Stays null until setRemovedSubsites is called. The getter hands back the same Vector
     * reference that was stored, so changes made through it show here.
     */
    private Vector removedSubsites;

    private BankSelection bankSelectionMode;

    /**
     * Unlike the arrays, this list starts empty and grows only when setDeviceType is called.
     */
    private final List<DeviceTypeConstantInformation> deviceTypeList;
    /**
     * Slots never written hold null, and the int arrays hold 0. These match the getters'
     * out-of-range defaults, so a caller cannot tell an unset slot from a bad index.
     */
    private final String[] versionOfFileset;
    private final int[] versionIndex;
    private final int[] filesetType;
    private final int[] locationId;

    private final SWComponent[] swcomps;

    /**
     * Starts as NONE; ssType, downloadType and bankSelectionMode start as null, and the zone, site
     * and subsite ids start as 0.
     */
    private TransferService.TransferMode transferMode;

    public DownloadInfo()
    {
        // Fixed at MAX_NUM_OF_DEVICES. Every per-device array and the device
        // type list are sized from it, so one index means the same device in all of them.
        maxNumOfDevices = MAX_NUM_OF_DEVICES;
        deviceTypeList = new ArrayList<>(maxNumOfDevices);
        versionOfFileset = new String[maxNumOfDevices];

        versionIndex = new int[maxNumOfDevices];
        filesetType = new int[maxNumOfDevices];
        locationId = new int[maxNumOfDevices];
        swcomps = new SWComponent[maxNumOfDevices];
        ipAddr = null;
        acceptOverride = false;   // Default, do not allow override for installation of an older or the same version
        removedSubsites = null;
        transferMode = TransferService.TransferMode.NONE;
    }

    public int getMaxNumOfDevices()
    {
        return maxNumOfDevices;
    }

    public int getCount()
    {
        return count;
    }

    /**
     * Stored as given and not checked against maxNumOfDevices or against how many slots were
     * filled.
     */
    public void setCount(int count)
    {
        this.count = count;
    }

    public String getSSType()
    {
        return ssType;
    }

    public void setSSType(String ssType)
    {
        this.ssType = ssType;
    }

    public OperationType getDownloadType()
    {
        return downloadType;
    }

    public void setDownloadType(OperationType downloadType)
    {
        this.downloadType = downloadType;
    }

    public int getZoneId()
    {
        return zoneId;
    }

    public void setZoneId(int zoneId)
    {
        this.zoneId = zoneId;
    }

    public int getSiteId()
    {
        return siteId;
    }

    public void setSiteId(int siteId)
    {
        this.siteId = siteId;
    }

    public int getSubSiteId()
    {
        return subSiteId;
    }

    public void setSubSiteId(int subSiteId)
    {
        this.subSiteId = subSiteId;
    }

    public String getIPAddr()
    {
        return ipAddr;
    }

    public void setIPAddr(String ipAddr)
    {
        this.ipAddr = ipAddr;
    }

    public boolean getAcceptOverride()
    {
        return acceptOverride;
    }

    public void setAcceptOverride(boolean accept)
    {
        this.acceptOverride = accept;
    }

    public Vector getRemovedSubsites()
    {
        return removedSubsites;
    }

    public void setRemovedSubsites(Vector removedsubsites)
    {
        this.removedSubsites = removedsubsites;
    }

    public void setDeviceType(int index, DeviceTypeConstantInformation devicetype)
    {
        // Lower slots not yet set are filled with NO_DEVICE, and a slot already set is replaced,
        // so each index matches the same device in the per-device arrays.
        if (index >= 0 && index < maxNumOfDevices)
        {
            // For example, on an empty list setDeviceType(2, x) appends NO_DEVICE three times,
            // giving size 3, then replaces slot 2 with x.
            while (deviceTypeList.size() <= index)
            {
                deviceTypeList.add(DeviceTypeConstantInformation.NO_DEVICE);
            }
            deviceTypeList.set(index, devicetype);
        }
    }

    public DeviceTypeConstantInformation getDeviceType(int index)
    {
        if (index >= 0 && index < maxNumOfDevices)
        {
            // An index inside the range but past the list's current size makes get throw
            // IndexOutOfBoundsException. For example, after only setDeviceType(1, x) the size is
            // 2, so index 3 throws.
            return deviceTypeList.get(index);
        }
        else
        {
            return DeviceTypeConstantInformation.NO_DEVICE;
        }
    }

    public void setVersionOfFileset(int index, String versionoffileset)
    {
        if (index >= 0 && index < maxNumOfDevices)
        {
            // An out-of-range index is dropped without any error or log.
            versionOfFileset[index] = versionoffileset;
        }
    }

    public String getVersionOfFileset(int index)
    {
        if (index >= 0 && index < maxNumOfDevices)
        {
            return versionOfFileset[index];
        }
        else
        {
            return null;
        }
    }

    public void setVersionIndex(int index, int versionindex)
    {
        if (index >= 0 && index < maxNumOfDevices)
        {
            versionIndex[index] = versionindex;
        }
    }

    public int getVersionIndex(int index)
    {
        if (index >= 0 && index < maxNumOfDevices)
        {
            return versionIndex[index];
        }
        else
        {
            // Returns 0 for a bad index, the same value an unset slot holds.
            return 0;
        }
    }

    public void setFilesetType(int index, int filesettype)
    {
        if (index >= 0 && index < maxNumOfDevices)
        {
            filesetType[index] = filesettype;
        }
    }

    public int getFilesetType(int index)
    {
        if (index >= 0 && index < maxNumOfDevices)
        {
            return filesetType[index];
        }
        else
        {
            return 0;
        }
    }

    public void setLocationId(int index, int locationid)
    {
        if (index >= 0 && index < maxNumOfDevices)
        {
            locationId[index] = locationid;
        }
    }

    public int getLocationId(int index)
    {
        if (index >= 0 && index < maxNumOfDevices)
        {
            return locationId[index];
        }
        else
        {
            return 0;
        }
    }

    public SWComponent getSWComponent(int index)
    {
        if (index >= 0 && index < maxNumOfDevices)
        {
            // Holds null until setSWComponent fills this slot.
            return swcomps[index];
        }
        else
        {
            return null;
        }
    }

    public void setSWComponent(int index, SWComponent swc)
    {
        if (index >= 0 && index < maxNumOfDevices)
        {
            swcomps[index] = swc;
        }
    }

    public BankSelection getBankSelectionMode()
    {
        return bankSelectionMode;
    }

    public void setBankSelectionMode(BankSelection bankmode)
    {
        bankSelectionMode = bankmode;
    }

    public TransferService.TransferMode getTransferMode()
    {
        return transferMode;
    }

    public void setTransferMode(TransferService.TransferMode transfermode)
    {
        transferMode = transfermode;
    }
}
