/*
 * Runs ConsoleSwdl in a child JVM and checks its exit code and printed text. makeConfAndFileset
 * copies conf/ into a temporary folder, appends short timeouts and ports to its swdl.properties,
 * and writes a one-file fileset with checksums. run passes the folder held in cfg to each child as
 * SWDLCFGPATH and captures the child's output there. The device test swaps cfg for a copy and
 * starts DeviceSim, so the operations have devices to talk to.
 */
package swdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlConstants;
import swdl.Util.Util;

/**
 * Runs the console program in a child JVM on a copy of conf/ (short SNMP timeouts) and a fileset
 * made in a temporary folder. Needs a display (the import goes through the File Manager's dialog).
 */
public class ConsoleSwdlTest {

	private static final DeviceTypeConstantInformation TYPE = DeviceTypeConstantInformation.SITECONTROLLER;
	private static final String VERSION = "R01.02.03";

	private static File cfg;
	private static File fileset;

	@BeforeClass
	public static void makeConfAndFileset() throws IOException {
		cfg = Files.createTempDirectory("swdlcfg").toFile();
		try (Stream<Path> files = Files.walk(Paths.get("conf"))) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// Each file keeps its path under conf/, and folders are created as the files need
				// them.
				Path to = cfg.toPath().resolve(Paths.get("conf").relativize(p).toString());
				if (!Files.isDirectory(p)) {
					Files.createDirectories(to.getParent());
					Files.copy(p, to);
				}
			}
		}
		// The leading line break keeps the first added key off the file's last line when that line
		// has no line break of its own.
		Files.write(new File(cfg, "swdl.properties").toPath(), ("\nPingDelay=300\nSnmpTimeout=300\nSnmpRetries=0\n"
				+ "TargetSnmpPort=1591\nTrapPort=1592\nFtpPort=2551\nSftpPort=2552\n").getBytes(StandardCharsets.US_ASCII),
				StandardOpenOption.APPEND);

		fileset = Files.createTempDirectory("fileset").toFile();
		byte[] payload = "payload data".getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(payload);
		// The file holds the payload followed by its CRC32 as four big-endian bytes, so 12 + 4 =
		// 16 bytes, which is the size the config gives.
		Files.write(new File(fileset, "payload.bin").toPath(),
				ByteBuffer.allocate(payload.length + 4).put(payload).putInt((int) crc.getValue()).array());
		String body = "oid = \"" + TYPE.getOid() + "\"\nversion = \"" + VERSION + "\"\n"
				+ "FileSetType = \"1\"\nProxyAgent = \"" + TYPE.getOid() + "\"\nFileSetIndex = \"1\"\n"
				+ "HardwareID = \"1\"\nTotalUnits = \"16\"\n"
				+ "{\nname = \"payload.bin\"\nsize = \"16\"\ntarget = \"payload.bin\"\nclass = \"1\"\n}\n";
		// The config's checksum covers only the body; the Checksum line is written in front of the
		// body afterwards.
		crc.reset();
		crc.update(body.getBytes(StandardCharsets.US_ASCII));
		File config = new File(fileset, "swdl/swdl.cfg");
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), ("Checksum = \"0x" + Long.toHexString(crc.getValue()) + "\"\n" + body)
				.getBytes(StandardCharsets.US_ASCII));
	}

	@AfterClass
	public static void deleteAll() {
		Util.deleteDirectory(cfg);
		Util.deleteDirectory(fileset);
	}

	@Test
	public void wrongCommandLinePrintsUsage() throws Exception {
		String[] result = run("-ip", "127.0.0.254", "-cfg", "swdl.cfg", "-op", "download");
		// result[0] is the exit code as text, and result[2] is the error output.
		assertEquals(String.valueOf(SwdlConstants.SWDL_ERROR_INCORRECT_COMMAND_LINE_PARAMETERS), result[0]);
		assertTrue(result[2], result[2].startsWith("Usage:"));
	}

	@Test
	public void unreachableDeviceEndsWithItsCodeAfterTheImport() throws Exception {
		String[] result = run("-ip", "127.0.0.254", "-cfg", new File(fileset, "swdl/swdl.cfg").getPath(), "-op", "t");
		assertEquals(result[2], String.valueOf(SwdlConstants.SWDL_ERROR_INCORRECT_IP_ADDRESS), result[0]);
		assertTrue(result[1], result[1].contains("Fileset " + VERSION + " imported into the depot."));
		assertTrue(result[2], result[2].contains("Error: No valid device for Single Device Mode SWDL can be contacted"));
		// The import puts the payload in the depot's v1 folder under the type's FTP login.
		assertTrue(new File(cfg, "depot/" + TYPE.getFtpLogin() + "/v1/payload.bin").isFile());
	}

	/**
	 * On the stand-in's single device (127.1.9.1, and a copy at 127.1.9.3): each operation prints
	 * its progress and ends with 0; what the device already has is skipped unless forced.
	 */
	@Test
	public void operationsOnTheDeviceEndWithZeroAndSkipWhatItHas() throws Exception {
		// on a copy of the folder: the fileset it imports must stay new to the other tests
		File shared = cfg;
		// run reads cfg, so the child JVMs in this test use the copy, and the finally block
		// restores the shared folder for the other tests.
		cfg = Files.createTempDirectory("swdlcfg").toFile();
		Util.copyDir(shared.getPath(), cfg.getPath());
		try {
			runOperations();
		} finally {
			Util.deleteDirectory(cfg);
			cfg = shared;
		}
	}

	private static void runOperations() throws Exception {
		// A second device file, identical to single-sc.properties except that the device is at
		// 127.1.9.3.
		Files.write(new File(cfg, "second.properties").toPath(), new String(Files.readAllBytes(
				Paths.get("stubs/devices/single-sc.properties")), StandardCharsets.US_ASCII).replace("127.1.9.1", "127.1.9.3")
				.getBytes(StandardCharsets.US_ASCII));
		Thread standIn = new Thread(() -> {
			try {
				devicesim.DeviceSim.main(new String[] { "-settings", cfg + "/swdl.properties", "-files", cfg + "/devices",
						"-delay", "100", "stubs/devices/single-sc.properties", cfg + "/second.properties" });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "devicesim");
		// As a daemon thread it does not keep the test JVM alive; the one-second sleep gives it
		// time to start, because nothing signals that it is ready.
		standIn.setDaemon(true);
		standIn.start();
		Thread.sleep(1000);

		// The steps rely on the device state left by earlier steps, so their order matters: a
		// transfer is skipped once it is done, and an install once the version is running, unless
		// -force is given.
		assertRun("127.1.9.1", "c", "Running version: R20.10.00");
		assertRun("127.1.9.1", "t", "Start Transfer operation.", "Operation progress: 100.0");
		try (Stream<Path> files = Files.walk(new File(cfg, "devices/127.1.9.1").toPath())) {
			byte[] sent = Files.readAllBytes(new File(fileset, "payload.bin").toPath());
			// At least one file named payload.bin in the device's folder must hold exactly the
			// fileset's bytes, CRC trailer included.
			assertTrue(files.filter(p -> p.endsWith("payload.bin")).anyMatch(p -> Arrays.equals(sent, read(p))));
		}
		assertRun("127.1.9.1", "t", "Skipping transfer. Requested software is already transferred.");
		assertRun("127.1.9.1", "i", "Start Install operation.", "Operation progress: 100.0");
		assertRun("127.1.9.1", "ti", "Skipping transfer.", "Skipping install. Requested software is already running.");
		assertRun("127.1.9.1", "i", "-force", "Start Install operation.", "Operation progress: 100.0");
		// Nothing has been sent to the second device yet, so both steps run, and afterwards it
		// reports the imported version.
		assertRun("127.1.9.3", "ti", "Start Transfer and Install operation.", "Operation progress: 100.0");
		assertRun("127.1.9.3", "c", "Running version: " + VERSION);
	}

	/** Runs the operation (and -force) on the device: exit code 0 and the given lines printed. */
	private static void assertRun(String ip, String operation, String... printed) throws Exception {
		// A leading "-force" is an option for the run, not a line to look for, so the check loop
		// skips it.
		boolean force = "-force".equals(printed[0]);
		String[] result = force ? run("-ip", ip, "-cfg", new File(fileset, "swdl/swdl.cfg").getPath(), "-op", operation, "-force")
				: run("-ip", ip, "-cfg", new File(fileset, "swdl/swdl.cfg").getPath(), "-op", operation);
		assertEquals(result[1] + result[2], "0", result[0]);
		for (int i = force ? 1 : 0; i < printed.length; i++) {
			assertTrue(result[1], result[1].contains(printed[i]));
		}
	}

	private static byte[] read(Path path) {
		try {
			return Files.readAllBytes(path);
		} catch (IOException e) {
			// A lambda cannot throw the checked IOException, so it is rethrown as an
			// AssertionError.
			throw new AssertionError(e);
		}
	}

	/**
	 * @return exit code, standard output, error output
	 */
	private static String[] run(String... args) throws Exception {
		// The child uses the same java binary and class path as the test JVM; the hosts file
		// option makes the JDK resolve names from conf/hosts.
		List<String> command = new ArrayList<String>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-DSWDLCFGPATH=" + cfg.getPath(),
				"-DCYGWINPATH=" + new File("stubs").getAbsolutePath(),
				"-Djdk.net.hosts.file=" + new File("conf/hosts").getAbsolutePath(),
				"-cp", System.getProperty("java.class.path"), ConsoleSwdl.class.getName()));
		command.addAll(Arrays.asList(args));
		// Both files lie in cfg and are overwritten on each run.
		File out = new File(cfg, "out.txt");
		File err = new File(cfg, "err.txt");
		Process process = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start();
		// A run that does not end within 120 seconds is killed, and "timed out" then fails every
		// exit-code check.
		String code = "timed out";
		if (process.waitFor(120, TimeUnit.SECONDS)) {
			code = String.valueOf(process.exitValue());
		} else {
			process.destroyForcibly().waitFor();
		}
		return new String[] { code, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8),
				new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8) };
	}
}
