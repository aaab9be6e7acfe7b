/*
 * Sets up a SrvcShopSnmpRSBuilder for the CONVSC device type, with 1 as the second constructor
 * argument, but builds it as a site controller.
 */
package swdl.RSBuilder.singledevice;

import swdl.RSBuilder.RSBuilder;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.SrvcShopSnmpRSBuilder;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 * This builder is used for building ConvSC devices.
 */
public class ConvSCSingleDeviceBuilder extends SrvcShopSnmpRSBuilder {

    public ConvSCSingleDeviceBuilder(final String name, final RSBuilderCallbackIF rsbcif) {
        super(name, 1, DeviceTypeConstantInformation.CONVSC, rsbcif);
    }

    /**
     * Ignores attr; the result comes only from buildASiteController, as in
     * SiteControllerSingleDeviceBuilder.
     */
    @Override
    public int buildADevice(final RSBuilder.SubsystemAttr attr) {
        return buildASiteController();
    }
}
