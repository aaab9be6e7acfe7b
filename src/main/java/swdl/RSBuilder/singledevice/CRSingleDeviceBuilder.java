/*
 * Sets up a SrvcShopSnmpRSBuilder for the DeviceTypeConstantInformation.CR type, with 1 as the
 * second constructor argument, and builds through the inherited LAN variant.
 */
package swdl.RSBuilder.singledevice;

import swdl.RSBuilder.RSBuilder;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.SrvcShopSnmpRSBuilder;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 * SingleDeviceBuilder for CR.
 */
public class CRSingleDeviceBuilder extends SrvcShopSnmpRSBuilder {

    public CRSingleDeviceBuilder(final String name, final RSBuilderCallbackIF rsbcif) {
        super(name, 1, DeviceTypeConstantInformation.CR, rsbcif);
    }

    /**
     * Passes attr to buildSingleDeviceWithLan, a path shared here only with
     * LSSSingleDeviceBuilder.
     */
    @Override
    public int buildADevice(final RSBuilder.SubsystemAttr attr) {
       return super.buildSingleDeviceWithLan(attr);
    }
}
