package swdl.Parser;

import java.util.Arrays;

import swdl.SWRepository.SWComponent;
import swdl.Util.SWDLLog;

/**
 * Reads one fileset configuration file (SWDL or SLK) into a SWComponent. The syntax is the one
 * described in ConfigFileReader; keys are matched without regard to case. Entries outside the
 * blocks describe the fileset:
 * <pre>
 * oid, version               OID of the application (NMA version table) and its version
 * FileSetType, FileSetIndex  integers sent to the device with the transfer
 * ProxyAgent                 OID of the agent that downloads the fileset
 * XferDirection              1 = the device pulls from the depot (the default), 2 = push
 * TotalUnits                 number of bytes to transfer
 * HardwareID                 comma separated list of hardware IDs
 * SNMPProtocolCode, ApplicationID, dbversion, dbconverterpath, info
 * RequiresDbConversion       "true" or "false"
 * Checksum                   "0x&lt;hex&gt;": CRC-32 of every byte of the file after the end of
 *                            this line; "0": not checked
 * </pre>
 * and each block lists one file of the fileset:
 * <pre>
 * {
 * name = "payload.bin"           name of the file
 * size = "1234"                  size in bytes
 * target = "bin/payload.bin"     path relative to the fileset root (required)
 * class = "1"                    FileSection class
 * }
 * </pre>
 * The parser only copies what the file holds; SWComponent checks that the required values are
 * there.
 */
public class SWComponentParser {

	private final SWComponent component;
	private final String strConfigFilePath;

	public SWComponentParser(SWComponent component, String strConfigFilePath) {
		this.component = component;
		this.strConfigFilePath = strConfigFilePath;
	}

	/**
	 * Sets the values of the file on the component and adds its file sections.
	 *
	 * @throws ParserException on a syntax error, an unknown entry or a malformed number; the
	 *                         component then gets the message as parser error and is invalid
	 * @throws java.io.IOException if the file cannot be read
	 */
	public void parse() throws Exception {
		try {
			ConfigFileReader reader = new ConfigFileReader(strConfigFilePath);
			String[] section = null; // name, size, target, class of the open file block
			for (String key = reader.next(); key != null; key = reader.next()) {
				if (key.equals(ConfigFileReader.BLOCK_START)) {
					if (section != null) {
						throw reader.error("'{' inside a file block");
					}
					section = new String[4];
				} else if (key.equals(ConfigFileReader.BLOCK_END)) {
					if (section == null) {
						throw reader.error("'}' without '{'");
					}
					addFileSection(reader, section);
					section = null;
				} else if (section != null) {
					setSectionEntry(reader, section, key, reader.value());
				} else {
					setEntry(reader, key, reader.value());
				}
			}
			if (section != null) {
				throw reader.error("the last file block has no '}'");
			}
		} catch (ParserException pe) {
			SWDLLog.logError(pe.getMessage());
			component.setParserError(pe.getMessage());
			component.setInvalid();
			throw pe;
		}
	}

	private void setEntry(ConfigFileReader reader, String key, String value) throws ParserException {
		try {
			switch (key.toLowerCase()) {
			case "oid":
				component.setNmaVerTableOID(value);
				break;
			case "version":
				component.setNmaVersionString(value);
				break;
			case "filesettype":
				component.setFileSetType(Integer.parseInt(value.trim()));
				break;
			case "filesetindex":
				component.setFilesetIndex(Integer.parseInt(value.trim()));
				break;
			case "proxyagent":
				component.setProxyAgentOID(value);
				break;
			case "xferdirection":
				component.setXferDirection(Integer.parseInt(value.trim()));
				break;
			case "totalunits":
				component.setXferTotalUnits(Long.parseLong(value.trim()));
				break;
			case "hardwareid":
				component.setHardwareID(value);
				break;
			case "snmpprotocolcode":
				component.setSNMPProtocolCode(value);
				break;
			case "applicationid":
				component.setApplicationID(value);
				break;
			case "dbversion":
				component.setNmaDBVersionString(value);
				break;
			case "dbconverterpath":
				component.setDbConvToolPath(value);
				break;
			case "requiresdbconversion":
				component.setRequiresDbConversion(Boolean.parseBoolean(value.trim()));
				break;
			case "info":
				component.setInfo(value);
				break;
			case "checksum":
				if (!value.equals("0") && !value.startsWith("0x")) {
					throw reader.error("Checksum must be \"0x<hex>\" or \"0\"");
				}
				component.setConfigFileChecksum(value);
				component.setswdlSectionStart(reader.offsetOfNextLine());
				break;
			default:
				throw reader.error("unknown entry " + key);
			}
		} catch (NumberFormatException e) {
			throw reader.error(key + " \"" + value + "\" is not a number");
		}
	}

	private void setSectionEntry(ConfigFileReader reader, String[] section, String key, String value)
			throws ParserException {
		int index = Arrays.asList("name", "size", "target", "class").indexOf(key.toLowerCase());
		if (index < 0) {
			throw reader.error("unknown file entry " + key);
		}
		section[index] = value.trim();
	}

	private void addFileSection(ConfigFileReader reader, String[] section) throws ParserException {
		if (section[2] == null) {
			throw reader.error("file block without target");
		}
		try {
			component.addFileSection(section[0],
					section[1] == null ? null : Long.valueOf(section[1]),
					section[2],
					section[3] == null ? null : Integer.valueOf(section[3]));
		} catch (NumberFormatException e) {
			throw reader.error("size or class of " + section[2] + " is not a number");
		}
	}
}
