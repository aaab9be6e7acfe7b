/*
 * Checks the lookups of device types: by numeric code, by OID with prefix matching, by short or
 * long display name, and by the table header of a proxy column. Unknown input gives NO_DEVICE
 * rather than null or an exception.
 */
package swdl.SystemComponents.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Looking device types up by code, OID and display name.
 */
public class DeviceTypeConstantInformationTest
{
	@Test
	public void byCode()
	{
		assertEquals(DeviceTypeConstantInformation.COMPARATOR, DeviceTypeConstantInformation.getDeviceByCode(2));
		// A code that no type has gives NO_DEVICE.
		assertEquals(DeviceTypeConstantInformation.NO_DEVICE, DeviceTypeConstantInformation.getDeviceByCode(999));
	}

	@Test
	public void codesAreUnique()
	{
		for (DeviceTypeConstantInformation type : DeviceTypeConstantInformation.values())
		{
			// If two constants shared a code, the lookup could return only one of them, so this
			// loop would fail for the other.
			assertEquals(type, DeviceTypeConstantInformation.getDeviceByCode(type.getDeviceType()));
		}
	}

	@Test
	public void byOidMatchesTheFirstTenSubIds()
	{
		String isrOid = DeviceTypeConstantInformation.ISR.getOid();
		// Extra sub-ids appended to ISR's own OID still match ISR.
		assertEquals(DeviceTypeConstantInformation.ISR, DeviceTypeConstantInformation.getInstanceByOid(isrOid + ".3.1"));
		assertEquals(DeviceTypeConstantInformation.NO_DEVICE,
				DeviceTypeConstantInformation.getInstanceByOid(".1.3.6.1.4.1.161.3.4.999"));
		// An OID that matches no type also makes the boolean check false.
		assertFalse(DeviceTypeConstantInformation.isOidMatchOfAnyDeviceType(".1.3.6.1.4.1.161.3.4.999"));
	}

	@Test
	public void byOidPrefersTheExactOid()
	{
		// The exact OID must give this constant, even where other types may share its leading
		// sub-ids.
		assertEquals(DeviceTypeConstantInformation.HOMER_ASR_DSC,
				DeviceTypeConstantInformation.getInstanceByOid(DeviceTypeConstantInformation.HOMER_ASR_DSC.getOid()));
	}

	@Test
	public void byDisplayNameAcceptsTheLongName()
	{
		assertEquals(DeviceTypeConstantInformation.RDM,
				DeviceTypeConstantInformation.getInstanceByDisplayName(DeviceTypeConstantInformation.RDM.getDisplayName()));
		assertEquals(DeviceTypeConstantInformation.RDM,
				DeviceTypeConstantInformation.getInstanceByDisplayName(DeviceTypeConstantInformation.RDM.getLongDisplayName()));
		assertEquals(DeviceTypeConstantInformation.NO_DEVICE,
				DeviceTypeConstantInformation.getInstanceByDisplayName("no such device"));
	}

	@Test
	public void proxyTableHeaderNamesItsType()
	{
		// getAdjustmentsForNameChange must turn a "(Proxy)" header back into a name that
		// getInstanceByName finds. get() throws if the Optional is empty.
		String header = DeviceTypeConstantInformation.HPDSC.getDisplayName() + " (Proxy)";
		assertEquals(DeviceTypeConstantInformation.HPDSC, DeviceTypeConstantInformation
				.getInstanceByName(DeviceTypeConstantInformation.getAdjustmentsForNameChange(header)).get());
	}
}
