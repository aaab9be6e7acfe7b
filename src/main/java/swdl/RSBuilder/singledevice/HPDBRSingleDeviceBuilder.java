/*
 * Sets up a SrvcShopSnmpRSBuilder for the HPDBR device type, with 3 as the second constructor
 * argument, and builds through the inherited single-device path.
 */
package swdl.RSBuilder.singledevice;

import swdl.RSBuilder.RSBuilder;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.SrvcShopSnmpRSBuilder;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 * This builder is used for building HP-DBR devices.
 */
public class HPDBRSingleDeviceBuilder extends SrvcShopSnmpRSBuilder {

    public HPDBRSingleDeviceBuilder(final String name, final RSBuilderCallbackIF rsbcif) {
        super(name, 3, DeviceTypeConstantInformation.HPDBR, rsbcif);
    }

    /**
     * The status from buildSingleDevice is returned unchanged, with attr passed straight through.
     */
    @Override
    public int buildADevice(final RSBuilder.SubsystemAttr attr) {
        return super.buildSingleDevice(attr);
    }
}
