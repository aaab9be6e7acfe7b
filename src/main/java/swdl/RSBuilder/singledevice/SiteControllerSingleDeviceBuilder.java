/*
 * Sets up a SrvcShopSnmpRSBuilder for the SITECONTROLLER device type, with 1 as the second
 * constructor argument, and builds it through buildASiteController.
 */
package swdl.RSBuilder.singledevice;

import swdl.RSBuilder.RSBuilder;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.SrvcShopSnmpRSBuilder;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 * This SiteBuilder is used for building SiteController devices.
 */
public class SiteControllerSingleDeviceBuilder extends SrvcShopSnmpRSBuilder {

    public SiteControllerSingleDeviceBuilder(final String name, final RSBuilderCallbackIF rsbcif) {
        super(name, 1, DeviceTypeConstantInformation.SITECONTROLLER, rsbcif);
    }

    /**
     * Ignores attr; RDMSingleDeviceBuilder runs this same call first and builds its device only
     * when it returns 1.
     */
    @Override
    public int buildADevice(final RSBuilder.SubsystemAttr attr) {
        return buildASiteController();
    }
}
