/*
 * Sets up a SrvcShopSnmpRSBuilder for the CONVCM device type, with 1 as the second constructor
 * argument, and builds each device through the inherited single-device path.
 */
package swdl.RSBuilder.singledevice;

import swdl.RSBuilder.RSBuilder;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.SrvcShopSnmpRSBuilder;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 * This builder is used for building ConvCM devices.
 */
public class ConvCMSingleDeviceBuilder extends SrvcShopSnmpRSBuilder {

    public ConvCMSingleDeviceBuilder(final String name, final RSBuilderCallbackIF rsbcif) {
        super(name, 1, DeviceTypeConstantInformation.CONVCM, rsbcif);
    }

    /**
     * The attr value reaches buildSingleDevice unchanged, along with its result.
     */
    @Override
    public int buildADevice(final RSBuilder.SubsystemAttr attr) {
        return super.buildSingleDevice(attr);
    }
}
