package swdl.RSBuilder.singledevice;

import swdl.RSBuilder.RSBuilder;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.SrvcShopSnmpRSBuilder;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 * This builder is used for building RDM devices.
 */
public class RDMSingleDeviceBuilder extends SrvcShopSnmpRSBuilder {

    public RDMSingleDeviceBuilder(final String name, final RSBuilderCallbackIF rsbcif) {
        super(name, 3, DeviceTypeConstantInformation.RDM, rsbcif);
    }

    @Override
    public int buildADevice(final RSBuilder.SubsystemAttr attr) {
        final int result = buildASiteController();
        
        // the device itself is only built once the site controller was built
        if (result == 1) {
            return super.buildSingleDevice(attr);
        }
        // Any result other than 1 is returned unchanged, and the device build is skipped. attr is
        // only used after a result of 1.
        return result;
    }
}
