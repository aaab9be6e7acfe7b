/*
 * Base SNMP builder for DSeries agents that sets agent OID selection 3, packs subsystem
 * identifiers into a SubsystemAttr, and reads channel table rows as state, instance id and
 * optional alias. Subclasses create the attributes with getNewSubsystemAttrInstance, then call
 * buildSubsystemWithAttributes, which returns 1 for success and 0 for failure.
 */
package swdl.RSBuilder.site;

import swdl.RSBuilder.RSBuilder;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.RSBuilderException;
import swdl.RSBuilder.SubsystemIdentifier;
import swdl.Swdl;
import swdl.SystemComponents.SubSystemType;
import swdl.Util.SwdlLogger;

public abstract class DSeriesSnmpRSBuilder<T extends DSeriesSnmpRSBuilder > extends RSBuilder<T> {

	/**
	 * The file name to print to the WSDL API Log file.
	 */
	private final String FILENAME = this.getClass().getSimpleName();

	/**
	 * Constructor for the DSeries builder.
	 * @param callback	the callback interface
	 * @param timeout	the timeout length
	 */
	DSeriesSnmpRSBuilder(RSBuilderCallbackIF callback, int timeout)
	{
		super(callback, timeout);
	}

	@Override
	protected void initializeAgentOID() throws RSBuilderException {
		setAgentOID(3);

	}

	SubsystemAttr getNewSubsystemAttrInstance(int ssId, String ssAlias, SubSystemType ssType, SubsystemIdentifier siteInfo) {
		SubsystemAttr subsystemAttr = new SubsystemAttr();
		subsystemAttr.setSsId(ssId);
		subsystemAttr.setSsAlias(ssAlias);
		subsystemAttr.setSsType(ssType);
		subsystemAttr.setZoneId(siteInfo.getZoneId());
		subsystemAttr.setSiteId(siteInfo.getSiteId());
		subsystemAttr.setSubsiteId(siteInfo.getSubsiteId());
		return subsystemAttr;

	}

	@Override
	protected String[] getChannelOids(){
		String[] channelOids = new String[2];
		channelOids[0] = getAgentOID().retrieveOID("dscChlState");
		channelOids[1] = getAgentOID().retrieveOID("dscChlInstanceId");
		return channelOids;
	}

	@Override 
	protected String calculateAlias(Object[] entry, String[] channelOids)
	{
		// getChannelOids requests only state and instance id, so a two-OID row has no alias column
		// and yields ""; a third column is decoded with Swdl.oct2Dis.
		return (channelOids.length == 2 ? "": Swdl.oct2Dis(entry[2].toString()));
	}

	@Override 
	protected Integer calculateState(Object [] entry)
	{
		// Index 0 matches dscChlState, the first OID in getChannelOids.
		return (Integer) entry[0];
	}

	@Override 
	protected Integer calculateInstanceIds(Object [] entry)
	{
		return (Integer) entry[1];
	}

	int buildSubsystemWithAttributes(SubsystemAttr attributes) {

		if (attributes != null)
		{ 
			try {
				// super is called explicitly so that a subclass override of buildSubSystem, which
				// may start a new request and call back into this method, is not entered.
				super.buildSubSystem(attributes.getSsId(), attributes.getSsAlias(), attributes.getSsType(), attributes.getSiteInfo());
				return 1;
			} catch (RSBuilderException e) {
				SwdlLogger.error(FILENAME, "Failed to build subsystem");
			}
		}
		// Reached for null attributes or when the build throws.
		return 0;
	}
}
