package swdl.RSBuilder;

/**
 * 
 *  Contract to allow building in Single Device Mode 
 */
public interface SingleDeviceBuilderIF  {

	/**
	 * Starts an asynchronous build and returns its request id; failures throw.
	 */
	public int buildSingleSystem() throws RSBuilderException;

	public int buildADevice(RSBuilder.SubsystemAttr subSystemAttr);

}
