/*
 * Sets up a SrvcShopSnmpRSBuilder for the LSS device type, with 1 as the second constructor
 * argument, and builds through the inherited LAN variant.
 */
package swdl.RSBuilder.singledevice;

import swdl.RSBuilder.RSBuilder;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.SrvcShopSnmpRSBuilder;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 *  SingleDeviceBuilder for LSS.
 */
public class LSSSingleDeviceBuilder extends SrvcShopSnmpRSBuilder {
   public LSSSingleDeviceBuilder(final String name, final RSBuilderCallbackIF rsbcif) {
        super(name, 1, DeviceTypeConstantInformation.LSS, rsbcif);
    }

    /**
     * Passes attr to buildSingleDeviceWithLan, a path shared here only with CRSingleDeviceBuilder.
     */
    @Override
    public int buildADevice(final RSBuilder.SubsystemAttr attr) {
        return super.buildSingleDeviceWithLan(attr);
    }
}
