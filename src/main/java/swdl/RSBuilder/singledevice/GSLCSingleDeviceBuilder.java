/*
 * Sets up a SrvcShopSnmpRSBuilder for the GSLC device type, with 1 as the second constructor
 * argument, and builds through the inherited single-device path.
 */
package swdl.RSBuilder.singledevice;

import swdl.RSBuilder.RSBuilder;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.SrvcShopSnmpRSBuilder;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 * This builder is used for building GSLC devices.
 */
public class GSLCSingleDeviceBuilder extends SrvcShopSnmpRSBuilder {

    public GSLCSingleDeviceBuilder(String name, RSBuilderCallbackIF rsbcif) {
        super(name, 1, DeviceTypeConstantInformation.GSLC, rsbcif);
    }

    /**
     * Forwards attr to buildSingleDevice and returns its status as is.
     */
    @Override
    public int buildADevice(final RSBuilder.SubsystemAttr attr) {
        return super.buildSingleDevice(attr);
    }
}
