/*
 * Sets up a SrvcShopSnmpRSBuilder for the ISC device type, with 1 as the second constructor
 * argument, but builds it as a site controller.
 */
package swdl.RSBuilder.singledevice;

import swdl.RSBuilder.RSBuilder;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.SrvcShopSnmpRSBuilder;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 * This builder is used for building ISC devices.
 */
public class ISCSingleDeviceBuilder extends SrvcShopSnmpRSBuilder {

    public ISCSingleDeviceBuilder(final String name, final RSBuilderCallbackIF rsbcif) {
        super(name, 1, DeviceTypeConstantInformation.ISC, rsbcif);
    }

    /**
     * Ignores attr; the result comes only from buildASiteController.
     */
    @Override
    public int buildADevice(final RSBuilder.SubsystemAttr attr) {
        return buildASiteController();
    }
}
