package swdl.TreeTableGUI;

import java.util.Vector;

import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 * ValidateDataController implements this; index 0 of the result holds bank 1 and index 1 holds
 * bank 2.
 */
public interface ValidateDataIF
{
    /**
     * Used to return a list of the versions in the tree for the given device type.
     * Returns an array of vectors (one for bank 1, one for bank 2).
     * 
     * @return returns an array of vectors, one for each bank and the vectors contain
     *         the versions found for that bank.
     */
    Vector[] getVersions(DeviceTypeConstantInformation cell);
}
