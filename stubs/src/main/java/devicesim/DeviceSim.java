/*
 * Stand-in for radio-site devices (site controllers, comparators, base radios): not a rebuilt
 * device, only enough of one that the program's SNMP requests get the answers and traps its code
 * waits for. Started by stubs/devicesim.sh; talks to loopback addresses (127.x.y.z) only.
 */
package devicesim;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Runs the devices of one or more data files. Usage:
 * <pre>
 * DeviceSim [-settings swdl.properties] [-files DIR] [-delay MS] DATAFILE...
 * </pre>
 * From the program's settings (default run/swdl.properties, else conf/swdl.properties) it takes
 * the SNMP port (TargetSnmpPort) and community (SnmpReadCommunity) every device answers on, the
 * password the devices log in to the program's FTP server with (SWDLPassword), and where a fileset
 * keeps its configuration file (SWDLDirectory/SWDLConfigFileName). Files fetched by a device go to
 * DIR/&lt;its address&gt;/v&lt;version index&gt; (default target/devicesim). A device answers a
 * command at once and does what it was told MS milliseconds later (default 1000).
 * <p>
 * A data file (Java properties) describes the devices of one site, or one device; the devices of a
 * file are its peers (see lan). Keys, for a device named NAME (no dots):
 * <pre>
 * NAME.address        its own loopback address, 127.x.y.z (a device is declared by this key)
 * NAME.sysObjectID    device type OID; NAME.sysDescr: description
 * NAME.lan            LAN number; the software one device of a LAN receives reaches the devices
 *                     of the same LAN that are of that type or keep rows of it (a proxy hands it
 *                     on), at the same index, and so does a prepare of it
 * NAME.agent.A        agent table row A: TYPE LOCAL FTPLOGIN, e.g. "COMPARATOR 2 cm" (type string,
 *                     1 local / 2 proxy agent, FTP login the device fetches that type's files with)
 * NAME.version.I      version table row I: VERSION TYPEOID LOCATION OPSTATUS FILESETTYPE
 *                     (location 1 running, 2 bank 1, 3 bank 2; op status 1 invalid, 2 present,
 *                     3 in use, 4 transferred); a location 1 row is the running copy of the bank
 *                     row in use, and follows it when another version starts
 * NAME.object.OID     any other object, OID without leading dot: "INTEGER n", "STRING text" or
 *                     "OID .1.3..." (site tables, redundancy state, VLAN, capabilities ...)
 * NAME.delay          MS for this device (a slow device)
 * all.KEY             KEY for every device of the file that has an agent table
 * </pre>
 * A device without an agent table is a plain host: it answers the system group only.
 */
public class DeviceSim
{
	static int port = 1161;
	static String community = "public";
	static String ftpPassword = "swdlpass";
	static String filesetConfig = "swdl/swdl.cfg";
	static File filesDir = new File("target/devicesim");
	static long delay = 1000;

	public static void main(String[] args) throws Exception
	{
		String settings = new File("run/swdl.properties").isFile() ? "run/swdl.properties" : "conf/swdl.properties";
		List<String> dataFiles = new ArrayList<String>();
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-settings") && i + 1 < args.length)
				settings = args[++i];
			else if (args[i].equals("-files") && i + 1 < args.length)
				filesDir = new File(args[++i]);
			else if (args[i].equals("-delay") && i + 1 < args.length)
				delay = Long.parseLong(args[++i]);
			else
				dataFiles.add(args[i]);
		}
		if (dataFiles.isEmpty())
		{
			System.err.println("usage: DeviceSim [-settings swdl.properties] [-files DIR] [-delay MS] DATAFILE...");
			System.exit(2);
		}
		if (new File(settings).isFile())
		{
			Properties p = load(settings);
			port = Integer.parseInt(p.getProperty("TargetSnmpPort", "1161").trim());
			community = p.getProperty("SnmpReadCommunity", community).trim();
			ftpPassword = p.getProperty("SWDLPassword", ftpPassword).trim();
			filesetConfig = p.getProperty("SWDLDirectory", "swdl").trim() + "/"
					+ p.getProperty("SWDLConfigFileName", "swdl.cfg").trim();
		}
		List<Device> all = new ArrayList<Device>();
		for (String dataFile : dataFiles)
		{
			Properties p = load(dataFile);
			List<Device> peers = new ArrayList<Device>();
			TreeSet<String> names = new TreeSet<String>();
			for (String key : p.stringPropertyNames())
			{
				if (key.endsWith(".address") && key.indexOf('.') == key.length() - ".address".length())
					names.add(key.substring(0, key.indexOf('.')));
			}
			for (String name : names)
			{
				peers.add(new Device(name, deviceKeys(p, name), peers));
			}
			all.addAll(peers);
		}
		for (Device device : all)
		{
			device.start();
		}
		System.out.println("devicesim: " + all.size() + " devices on UDP port " + port + ", community " + community
				+ "; stop with Ctrl-C");
		Thread.currentThread().join();
	}

	/** The keys of one device without the "NAME." prefix, with the file's "all." keys under them. */
	private static Properties deviceKeys(Properties p, String name)
	{
		Properties own = new Properties();
		for (String key : p.stringPropertyNames())
		{
			if (key.startsWith(name + "."))
				own.setProperty(key.substring(name.length() + 1), p.getProperty(key).trim());
		}
		boolean agent = own.stringPropertyNames().stream().anyMatch(k -> k.startsWith("agent."));
		for (String key : p.stringPropertyNames())
		{
			if (agent && key.startsWith("all.") && !own.containsKey(key.substring(4)))
				own.setProperty(key.substring(4), p.getProperty(key).trim());
		}
		return own;
	}

	private static Properties load(String path) throws IOException
	{
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(path))
		{
			p.load(in);
		}
		return p;
	}
}
