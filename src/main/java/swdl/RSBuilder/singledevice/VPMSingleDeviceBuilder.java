/*
 * Sets up a SrvcShopSnmpRSBuilder for the VPM device type, with 1 as the second constructor
 * argument, and builds through the inherited single-device path.
 */
package swdl.RSBuilder.singledevice;

import swdl.RSBuilder.RSBuilder;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.SrvcShopSnmpRSBuilder;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 * SingleDeviceBuilder for VPM.
 */
public class VPMSingleDeviceBuilder extends SrvcShopSnmpRSBuilder {

    public VPMSingleDeviceBuilder(final String name, final RSBuilderCallbackIF rsbcif) {
        super(name, 1, DeviceTypeConstantInformation.VPM, rsbcif);
    }

    /**
     * Forwards attr to buildSingleDevice and returns its status as is.
     */
    @Override
    public int buildADevice(final RSBuilder.SubsystemAttr attr) {
        return  super.buildSingleDevice(attr);
    }
}
