/*
 * Sets up a SrvcShopSnmpRSBuilder for the COMPARATOR device type, with 3 as the second constructor
 * argument, and builds through the inherited single-device path.
 */
package swdl.RSBuilder.singledevice;

import swdl.RSBuilder.RSBuilder;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.SrvcShopSnmpRSBuilder;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 * This builder is used for building Comparator devices.
 */
public class ComparatorSingleDeviceBuilder extends SrvcShopSnmpRSBuilder {

    public ComparatorSingleDeviceBuilder(final String name, final RSBuilderCallbackIF rsbcif) {
        super(name, 3, DeviceTypeConstantInformation.COMPARATOR, rsbcif);
    }

    /**
     * Hands attr to buildSingleDevice and returns its status without checking it.
     */
    @Override
    public int buildADevice(final RSBuilder.SubsystemAttr attr) {
        return buildSingleDevice(attr);
    }
}
