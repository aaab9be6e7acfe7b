package swdl.Parser;

import swdl.SWRepository.SWComponent;
import swdl.SWRepository.SWDepot;
import swdl.Util.SWDLLog;

/**
 * Reads the software depot configuration file into a SWDepot. The file is the one
 * SWDepot.writeSWDepotConfigurationFile writes: one block per fileset component,
 * <pre>
 * {
 * oid = ".1.3.6.1.4.1.161.3.4.20"
 * version = "R01.02.03"
 * componentname = "R01.02.03"
 * depotpath = "v1"
 * info = "No information available."
 * slkdepotpath = "empty"
 * }
 * </pre>
 * with the entries written only when set: oid, version, componentname (the label), depotpath
 * (relative to the FTP login directory of the device type), info (may span lines),
 * slkdepotpath, checksum (a decimal integer), dbconverterpath and dbversion. Keys are matched
 * without regard to case. An empty file is a valid empty depot. The syntax is described in
 * ConfigFileReader.
 */
public class SWDepotParser {

	private final SWDepot depot;
	private final String strConfigFilePath;

	public SWDepotParser(SWDepot depot, String strConfigFilePath) {
		this.depot = depot;
		this.strConfigFilePath = strConfigFilePath;
	}

	/**
	 * Adds one SWComponent to the depot for every block of the file, in file order.
	 *
	 * @throws ParserException on a syntax error or an unknown entry; the depot is then marked
	 *                         invalid with the same message, and the blocks before the error
	 *                         stay in the depot
	 * @throws java.io.IOException if the file cannot be read
	 */
	public void parse() throws Exception {
		try {
			ConfigFileReader reader = new ConfigFileReader(strConfigFilePath);
			SWComponent component = null;
			for (String key = reader.next(); key != null; key = reader.next()) {
				if (key.equals(ConfigFileReader.BLOCK_START)) {
					if (component != null) {
						throw reader.error("'{' inside a component block");
					}
					component = new SWComponent(depot);
				} else if (key.equals(ConfigFileReader.BLOCK_END)) {
					if (component == null) {
						throw reader.error("'}' without '{'");
					}
					depot.addElement(component);
					component = null;
				} else if (component == null) {
					throw reader.error(key + " outside a component block");
				} else {
					setEntry(reader, component, key, reader.value());
				}
			}
			if (component != null) {
				throw reader.error("the last component block has no '}'");
			}
		} catch (ParserException pe) {
			SWDLLog.logError(pe.getMessage());
			depot.setInvalid(pe.getMessage());
			throw pe;
		}
	}

	private void setEntry(ConfigFileReader reader, SWComponent component, String key, String value)
			throws ParserException {
		switch (key.toLowerCase()) {
		case "oid":
			component.setNmaVerTableOID(value);
			break;
		case "version":
			component.setNmaVersionString(value);
			break;
		case "componentname":
			component.setNmaVerComponentName(value);
			break;
		case "depotpath":
			component.setSWDLDepotPath(value);
			break;
		case "info":
			component.setInfo(value);
			break;
		case "slkdepotpath":
			component.setSLKDepotPath(value);
			break;
		case "checksum":
			try {
				component.setChecksum(Integer.valueOf(value.trim()));
			} catch (NumberFormatException e) {
				throw reader.error("checksum \"" + value + "\" is not a decimal integer");
			}
			break;
		case "dbconverterpath":
			component.setDbConvToolPath(value);
			break;
		case "dbversion":
			component.setNmaDBVersionString(value);
			break;
		default:
			throw reader.error("unknown entry " + key);
		}
	}
}
