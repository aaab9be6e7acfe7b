/*
 * Sets up a SrvcShopSnmpRSBuilder for the ISR device type, with 3 as the second constructor
 * argument, and builds through the inherited single-device path.
 */
package swdl.RSBuilder.singledevice;

import swdl.RSBuilder.RSBuilder;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.SrvcShopSnmpRSBuilder;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 * This builder is used for building ISR devices.
 */
public class ISRSingleDeviceBuilder extends SrvcShopSnmpRSBuilder {

    public ISRSingleDeviceBuilder(final String name, final RSBuilderCallbackIF rsbcif) {
        super(name, 3, DeviceTypeConstantInformation.ISR, rsbcif);
    }

    /**
     * Forwards attr to buildSingleDevice and returns its status as is.
     */
    @Override
    public int buildADevice(final RSBuilder.SubsystemAttr attr) {
        return super.buildSingleDevice(attr);
    }
}
