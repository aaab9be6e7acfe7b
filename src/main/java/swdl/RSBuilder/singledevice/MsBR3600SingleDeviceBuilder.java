/*
 * Sets up a SrvcShopSnmpRSBuilder for the MSBR3600 device type, with 3 as the second constructor
 * argument, and builds through the inherited single-device path.
 */
package swdl.RSBuilder.singledevice;

import swdl.RSBuilder.RSBuilder;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.SrvcShopSnmpRSBuilder;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 * SingleDeviceBuilder for MSBR3600.
 */
public class MsBR3600SingleDeviceBuilder extends SrvcShopSnmpRSBuilder {
    public MsBR3600SingleDeviceBuilder(final String name, final RSBuilderCallbackIF rsbcif) {
        super(name, 3, DeviceTypeConstantInformation.MSBR3600, rsbcif);
    }

    /**
     * Forwards attr to buildSingleDevice and returns its status as is.
     */
    @Override
    public int buildADevice(final RSBuilder.SubsystemAttr attr) {
        return super.buildSingleDevice(attr);
    }
}
