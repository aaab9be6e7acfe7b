/*
 * Exercises the local software depot: importing a fileset through a remote depot view, refusing
 * duplicates and checksum mismatches, removing and replacing entries in depot/swdepot.cfg, and
 * reporting parser errors. copyConf points SWDLCFGPATH at a copy of conf/ once and keeps the local
 * depot. Before each test the device's depot folder is deleted, the config file emptied and
 * re-read, and a fresh fileset built. The fileset's config starts with a CRC-32 of the lines after
 * it, and its payload ends with its own CRC-32, so a change to either must be refused.
 */
package swdl.SWRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.Util;

/**
 * Import into the local depot, on a copy of conf/ and a fileset made in a temporary folder:
 * fileset/swdl/swdl.cfg and fileset/payload.bin (a class 1 file: its last 4 bytes are its CRC-32).
 */
public class SWDepotImportTest {

	private static final DeviceTypeConstantInformation TYPE = DeviceTypeConstantInformation.SITECONTROLLER;
	private static final String VERSION = "R01.02.03";

	private static File cfg;
	private static SWDepot depot;
	/**
	 * Recreated by makeFileset before each test and deleted by deleteFileset after it.
	 */
	private File fileset;

	@BeforeClass
	public static void copyConf() throws IOException {
		cfg = Files.createTempDirectory("swdlcfg").toFile();
		try (Stream<Path> files = Files.walk(Paths.get("conf"))) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = cfg.toPath().resolve(Paths.get("conf").relativize(p).toString());
				// Only files are copied, with their parent folders created as needed, so empty
				// folders of conf/ are not reproduced.
				if (!Files.isDirectory(p)) {
					Files.createDirectories(to.getParent());
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		System.setProperty("SWDLCFGPATH", cfg.getPath());
		// Taken after the property is set; every test uses this same depot object.
		depot = SWRepos.instance().getLocalDepot();
	}

	/** An empty depot and a fresh fileset before each test. */
	@Before
	public void makeFileset() throws IOException {
		// Removes earlier imports, so each test starts with no v1 folder for the device type.
		Util.deleteDirectory(new File(cfg, "depot/" + TYPE.getFtpLogin()));
		Files.write(configFile().toPath(), new byte[0]);
		// readDepot must accept an empty configuration file.
		assertTrue(depot.readDepot());

		fileset = Files.createTempDirectory("fileset").toFile();
		byte[] payload = "payload data".getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(payload);
		// The payload is 12 bytes of text followed by its CRC-32 in ByteBuffer's default
		// big-endian order, 16 bytes in all, matching size = "16" below.
		Files.write(new File(fileset, "payload.bin").toPath(),
				ByteBuffer.allocate(payload.length + 4).put(payload).putInt((int) crc.getValue()).array());

		// Only this body is checksummed; the Checksum line placed before it is not part of what
		// its CRC covers.
		String body = "oid = \"" + TYPE.getOid() + "\"\nversion = \"" + VERSION + "\"\n"
				+ "FileSetType = \"1\"\nProxyAgent = \"" + TYPE.getOid() + "\"\nFileSetIndex = \"1\"\n"
				+ "HardwareID = \"1\"\nTotalUnits = \"16\"\n"
				+ "{\nname = \"payload.bin\"\nsize = \"16\"\ntarget = \"payload.bin\"\nclass = \"1\"\n}\n";
		crc.reset();
		crc.update(body.getBytes(StandardCharsets.US_ASCII));
		File config = new File(fileset, "swdl/swdl.cfg");
		config.getParentFile().mkdirs();
		// Long.toHexString writes the CRC in lowercase hex without leading zeros.
		Files.write(config.toPath(), ("Checksum = \"0x" + Long.toHexString(crc.getValue()) + "\"\n" + body)
				.getBytes(StandardCharsets.US_ASCII));
	}

	@After
	public void deleteFileset() {
		Util.deleteDirectory(fileset);
	}

	@AfterClass
	public static void deleteConf() {
		Util.deleteDirectory(cfg);
	}

	@Test
	public void importCopiesFilesetAndListsIt() throws Exception {
		importFileset("label1");

		// The first import for a device type goes into folder v1.
		File v1 = new File(cfg, "depot/" + TYPE.getFtpLogin() + "/v1");
		assertTrue(new File(v1, "payload.bin").isFile());
		assertTrue(new File(v1, "swdl/swdl.cfg").isFile());
		String written = read(configFile());
		assertTrue(written, written.contains("componentname = \"label1\""));
		assertTrue(written, written.contains("depotpath = \"v1\""));

		assertTrue(depot.readDepot());
		// Reading from disk again shows the entry comes from the written file.
		SWComponent listed = depot.getSWComponent(VERSION, new DeviceType(TYPE));
		assertNotNull(listed);
		assertEquals("label1", listed.getNmaVerComponentName());
		// Canonical paths make the comparison independent of separators and relative parts.
		assertEquals(new File(v1.getPath()).getCanonicalPath(), new File(listed.getLocalAbsolutePath()).getCanonicalPath());
	}

	@Test
	public void secondImportOfSameVersionIsRefused() throws Exception {
		importFileset("label1");
		try {
			importFileset("label2");
			fail("same version imported twice");
		} catch (SWRepositoryException e) {
			assertEquals(3, e.getErrorCause());
		}
	}

	@Test
	public void changedPayloadIsRefusedByChecksum() throws Exception {
		byte[] bytes = Files.readAllBytes(new File(fileset, "payload.bin").toPath());
		// Flipping the lowest bit of the first byte keeps the size at 16 but no longer matches the
		// trailing CRC.
		bytes[0] ^= 1;
		Files.write(new File(fileset, "payload.bin").toPath(), bytes);
		assertChecksumRefused();
	}

	@Test
	public void changedConfigIsRefusedByChecksum() throws Exception {
		Path config = new File(fileset, "swdl/swdl.cfg").toPath();
		// Changing TotalUnits alters the body, so it no longer matches the Checksum line written
		// before it.
		Files.write(config, read(config.toFile()).replace("TotalUnits = \"16\"", "TotalUnits = \"17\"")
				.getBytes(StandardCharsets.US_ASCII));
		assertChecksumRefused();
	}

	@Test
	public void deleteRemovesComponentFromConfigFile() throws Exception {
		importFileset("label1");
		// A null replacement removes the component's entry from the file.
		depot.replaceInSWDepotConfigurationFile(depot.getSWComponent(VERSION, new DeviceType(TYPE)), null);

		assertFalse(read(configFile()).contains(VERSION));
		assertTrue(depot.readDepot());
		assertNull(depot.getSWComponent(VERSION, new DeviceType(TYPE)));
	}

	@Test
	public void replacingWithAVersionMissingFromTheDeviceFolderKeepsTheComponent() throws Exception {
		importFileset("label1");
		depot.getSWDLFilesetVersions(TYPE.getDisplayName());
		SWComponent missing = new SWComponent();
		missing.setNmaVersionString("R09.09.09");
		missing.setNmaVerComponentName("label2");
		try {
			// The replacement must throw and leave the file as it was, with the old entry still
			// listed.
			depot.replaceInSWDepotConfigurationFile(depot.getSWComponent(VERSION, new DeviceType(TYPE)), missing);
			fail("replaced with a missing version");
		} catch (Exception expected) {
		}

		assertTrue(read(configFile()).contains("componentname = \"label1\""));
		assertNotNull(depot.getSWComponent(VERSION, new DeviceType(TYPE)));
	}

	@Test
	public void syntaxErrorMakesDepotInvalid() throws Exception {
		Files.write(configFile().toPath(), "{\noid = \".1.3\n}\n".getBytes(StandardCharsets.US_ASCII));
		assertFalse(depot.readDepot());
		assertTrue(depot.getParserError(), depot.getParserError().contains("line 2"));
	}

	private void assertChecksumRefused() throws Exception {
		try {
			importFileset("label1");
			fail("changed fileset imported");
		} catch (SWRepositoryException e) {
			assertEquals(6, e.getErrorCause());
		}
		// A refused import must leave no v1 folder behind.
		assertFalse(new File(cfg, "depot/" + TYPE.getFtpLogin() + "/v1").exists());
	}

	/** What ImportComponentDialog does for a device fileset. */
	private void importFileset(String label) throws Exception {
		// The fileset's own swdl.cfg is opened as a remote depot, which is the source of the
		// transfer.
		SWDepot remote = SWRepos.instance().getRemoteSWDepot(new File(fileset, "swdl/swdl.cfg").getPath());
		SWComponent choice = new SWComponent();
		choice.setNmaVersionString(VERSION);
		choice.setNmaVerComponentName(label);
		choice.setNmaVerTableOID(TYPE.getOid());
		// A refused import surfaces here as SWRepositoryException, which the tests above catch.
		depot.transferSWComponent(remote, choice, false);
	}

	private static File configFile() {
		return new File(cfg, "depot/swdepot.cfg");
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
	}
}
