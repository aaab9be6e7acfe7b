/*
 * Stand-in for radio-site devices: one device, an SNMP agent (v1 and v2c, one community) on its
 * own loopback address. Not a rebuilt device: it keeps the objects of its data file and changes its
 * download tables the way the program's download steps expect (see DeviceSim for the data file).
 */
package devicesim;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

class Device implements CommandResponder
{
	static final String SYS = "1.3.6.1.2.1.1.";
	/** version MIB: V + "3.0" number of rows, VER + column + "." + row */
	static final String V = "1.3.6.1.4.1.161.3.5.1.";
	static final String VER = V + "5.1.";
	/** manager registration table, row index 4.a.b.c.d.port (manager address and trap port) */
	static final String REG = "1.3.6.1.4.1.161.3.5.2.4.1.";
	/** download MIB: scalars, agent table, fileset table (rows made by the manager), credentials */
	static final String S = "1.3.6.1.4.1.161.3.5.6.";
	static final String AGENT = S + "7.1.";
	static final String FILESET = S + "9.1.";
	static final String CRED = S + "18.1.";
	static final String CHANGE_VLAN = "1.3.6.1.4.1.161.3.5.10.2.0";
	static final String CANCEL_CAUSE = "User-initiated cancel";
	/** scalars a manager may set; the first three also when the data file lacks them */
	static final List<String> CREATABLE = Arrays.asList(S + "3.0", S + "11.0", CHANGE_VLAN);
	static final List<String> WRITABLE = Arrays.asList(S + "5.0", S + "16.0", "1.3.6.1.4.1.161.3.5.13.3.2.0",
			"1.3.6.1.4.1.161.3.5.13.3.8.0", "1.3.6.1.4.1.161.3.5.13.3.12.0");
	static final List<String> FILESET_COLUMNS = Arrays.asList("2", "3", "5", "6", "7", "8", "10", "14", "15", "16",
			"17", "18", "19", "20", "21");
	static final ScheduledExecutorService LATER = Executors.newScheduledThreadPool(4);

	final String name;
	final String address;
	final String sysObjectID;
	final int lan;
	/** how long the device takes to do what it was told (milliseconds) */
	private final long delay;
	private final List<Device> peers;
	private final long started = System.currentTimeMillis();
	private final TreeMap<OID, Variable> mib = new TreeMap<OID, Variable>();
	/** agent row -> FTP login for that type's files */
	private final Map<Integer, String> ftpLogins = new TreeMap<Integer, String>();
	/** agent row -> start of its open download session */
	private final Map<Integer, Long> sessions = new HashMap<Integer, Long>();
	/** registration row index -> where the manager wants its traps */
	private final Map<String, UdpAddress> managers = new HashMap<String, UdpAddress>();
	private final Set<String> transfers = ConcurrentHashMap.newKeySet();
	private final Set<String> cancelled = ConcurrentHashMap.newKeySet();
	/** agent row of the last start download: its FTP login fetches the files */
	private int sessionAgent = -1;
	/**
	 * device type (first 10 sub-identifiers) -> its version row transferred, received or prepared
	 * last (here or by a peer): the one the next vlanIt switches that type to
	 */
	private final Map<String, Integer> pending = new HashMap<String, Integer>();
	private Snmp snmp;

	Device(String name, Properties p, List<Device> peers)
	{
		this.name = name;
		this.peers = peers;
		address = p.getProperty("address");
		if (!address.startsWith("127."))
			throw new IllegalArgumentException(name + ": " + address + " is not a loopback address");
		sysObjectID = p.getProperty("sysObjectID", ".1.3.6.1.4.1.8072.3.2.10");
		lan = Integer.parseInt(p.getProperty("lan", "0"));
		delay = Long.parseLong(p.getProperty("delay", String.valueOf(DeviceSim.delay)));
		put(SYS + "1.0", new OctetString(p.getProperty("sysDescr", name)));
		put(SYS + "2.0", new OID(strip(sysObjectID)));
		put(SYS + "3.0", new TimeTicks(0));
		put(SYS + "5.0", new OctetString(name));
		for (String key : p.stringPropertyNames())
		{
			String[] f = p.getProperty(key).split("\\s+");
			if (key.startsWith("object."))
			{
				put(key.substring(7), parse(p.getProperty(key)));
			}
			else if (key.startsWith("agent."))
			{
				int a = Integer.parseInt(key.substring(6));
				putInt(AGENT + "1." + a, a);
				put(AGENT + "2." + a, new OctetString(f[0]));
				putInt(AGENT + "3." + a, 0);
				putInt(AGENT + "4." + a, 1);
				put(AGENT + "5." + a, new OctetString());
				putInt(AGENT + "6." + a, 0);
				putInt(AGENT + "7." + a, Integer.parseInt(f[1]));
				ftpLogins.put(a, f[2]);
			}
			else if (key.startsWith("version."))
			{
				putVersion(Integer.parseInt(key.substring(8)), f[0], f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]),
						Integer.parseInt(f[4]));
			}
		}
		if (!ftpLogins.isEmpty())
		{
			putInt(S + "6.0", ftpLogins.size());
			putInt(S + "8.0", 0);
			if (!has(S + "14.0"))
			{
				putInt(S + "14.0", 0);
				put(S + "15.0", new OctetString());
			}
			countVersions();
		}
	}

	void start() throws IOException
	{
		MessageDispatcher dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv2c());
		snmp = new Snmp(dispatcher,
				new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(address), DeviceSim.port)));
		snmp.addCommandResponder(this);
		snmp.listen();
		log("answers as " + sysObjectID);
	}

	// ------------------------------------------------------------------ SNMP requests

	@Override
	public synchronized <A extends Address> void processPdu(CommandResponderEvent<A> event)
	{
		PDU request = event.getPDU();
		if (request == null
				|| !DeviceSim.community.equals(new String(event.getSecurityName(), StandardCharsets.ISO_8859_1)))
			return;
		boolean v1 = event.getMessageProcessingModel() == MessageProcessingModel.MPv1;
		PDU response = v1 ? new PDUv1() : new PDU();
		response.setType(PDU.RESPONSE);
		response.setRequestID(request.getRequestID());
		List<VariableBinding> in = new ArrayList<VariableBinding>(request.getVariableBindings());
		if (request.getType() == PDU.GET || request.getType() == PDU.GETNEXT)
			read(request.getType() == PDU.GETNEXT, v1, in, response);
		else if (request.getType() == PDU.SET)
			set(v1, in, response);
		else
			return;
		event.setProcessed(true);
		try
		{
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
		}
		catch (MessageException e)
		{
			log("cannot answer: " + e.getMessage());
		}
	}

	private void read(boolean next, boolean v1, List<VariableBinding> in, PDU response)
	{
		for (int i = 0; i < in.size(); i++)
		{
			OID oid = in.get(i).getOid();
			OID found = next ? mib.higherKey(oid) : (mib.containsKey(oid) ? oid : null);
			if (found == null && v1)
			{
				refuse(response, in, PDU.noSuchName, i);
				return;
			}
			if (found == null)
				response.add(new VariableBinding(oid, next ? Null.endOfMibView : Null.noSuchObject));
			else
				response.add(new VariableBinding(found, found.equals(new OID(SYS + "3.0"))
						? new TimeTicks((System.currentTimeMillis() - started) / 10) : mib.get(found)));
		}
	}

	private static void refuse(PDU response, List<VariableBinding> in, int status, int index)
	{
		Integer32 id = response.getRequestID();
		response.clear(); // also zeroes the request id
		response.setRequestID(id);
		response.addAll(in);
		response.setErrorStatus(status);
		response.setErrorIndex(index + 1);
	}

	/** All or nothing: every varbind is checked before any is stored and acted on. */
	private void set(boolean v1, List<VariableBinding> in, PDU response)
	{
		for (int i = 0; i < in.size(); i++)
		{
			int status = check(in.get(i).getOid().toDottedString(), in.get(i).getVariable());
			if (status != 0)
			{
				if (v1 && status != PDU.genErr)
					status = (status == PDU.wrongType) ? PDU.badValue : PDU.noSuchName;
				log("refuses SET " + describe(in) + ", error " + status);
				refuse(response, in, status, i);
				return;
			}
		}
		log("SET " + describe(in));
		response.addAll(in);
		for (VariableBinding vb : in)
		{
			mib.put(vb.getOid(), vb.getVariable());
		}
		for (VariableBinding vb : in)
		{
			act(vb.getOid().toDottedString(), vb.getVariable() instanceof Integer32 ? vb.getVariable().toInt() : 0);
		}
	}

	private int check(String oid, Variable value)
	{
		if (ftpLogins.isEmpty()) // a plain host
			return PDU.notWritable;
		if (oid.startsWith(REG) || oid.startsWith(CRED))
			return 0;
		if (oid.startsWith(FILESET))
			return FILESET_COLUMNS.contains(column(oid, FILESET)) ? 0 : PDU.notWritable;
		boolean integer = value instanceof Integer32;
		if (oid.startsWith(AGENT + "3."))
		{
			int a = Integer.parseInt(row(oid, AGENT));
			if (!has(AGENT + "1." + a))
				return PDU.noCreation;
			// a second start download while the session is open: "already in a session"
			return !integer ? PDU.wrongType : (value.toInt() == 1 && inSession(a)) ? PDU.genErr : 0;
		}
		if (oid.startsWith(VER + "14."))
		{
			if (!has(oid))
				return PDU.noCreation;
			// the version in use cannot be purged
			return !integer ? PDU.wrongType : (value.toInt() == 2 && getInt(VER + "13." + row(oid, VER), 0) == 3)
					? PDU.genErr : 0;
		}
		if (CREATABLE.contains(oid) || (WRITABLE.contains(oid) && has(oid)))
			return integer ? 0 : PDU.wrongType;
		return PDU.notWritable;
	}

	private boolean inSession(int a)
	{
		Long start = sessions.get(a);
		return start != null && System.currentTimeMillis() - start < getInt(S + "11.0", 3600) * 1000L;
	}

	/** What a SET makes the device do. */
	private void act(String oid, int value)
	{
		if (oid.startsWith(REG + "3."))
		{
			register(oid.substring((REG + "3.").length()), value);
		}
		else if (oid.startsWith(AGENT + "3."))
		{
			agentCommand(Integer.parseInt(row(oid, AGENT)), value);
		}
		else if (oid.startsWith(FILESET))
		{
			String s = row(oid, FILESET);
			if (!has(FILESET + "12." + s))
			{
				putInt(FILESET + "12." + s, 1);
				putInt(FILESET + "11." + s, 0);
				put(FILESET + "13." + s, new OctetString());
				putInt(S + "8.0", getInt(S + "8.0", 0) + 1);
			}
			if (column(oid, FILESET).equals("3"))
				filesetCommand(s, value);
		}
		else if (oid.startsWith(VER + "14.") && value == 2)
		{
			putInt(VER + "13." + row(oid, VER), 1);
		}
		else if (oid.equals(S + "3.0"))
		{
			later(() -> moveToVlan(value));
		}
		else if (oid.equals(CHANGE_VLAN))
		{
			putInt(S + "4.0", value);
		}
	}

	/** Registration row index 4.a.b.c.d.port: command 1 registers, 2 deregisters (trap 7). */
	private void register(String index, int command)
	{
		String[] f = index.split("\\.");
		UdpAddress manager;
		try
		{
			manager = new UdpAddress(InetAddress.getByName(f[1] + "." + f[2] + "." + f[3] + "." + f[4]),
					Integer.parseInt(f[5]));
		}
		catch (IOException | RuntimeException e)
		{
			log("bad registration index " + index);
			return;
		}
		if (command == 1)
		{
			managers.put(index, manager);
		}
		else if (command == 2)
		{
			managers.remove(index);
			for (int c = 1; c <= 8; c++)
				mib.remove(new OID(REG + c + "." + index));
			later(() -> trapTo(7, Arrays.asList(manager),
					vb(REG + "1." + index, new OctetString(manager.getInetAddress().getAddress())),
					vb(REG + "2." + index, new Integer32(manager.getPort()))));
		}
	}

	/** Agent command: 1 start download, 2 finish, 3 vlanIt (switch to the new version). */
	private void agentCommand(int a, int command)
	{
		String state = AGENT + "4." + a;
		if (command == 1)
		{
			sessions.put(a, System.currentTimeMillis());
			sessionAgent = a;
			later(() -> {
				putInt(state, 2);
				trap(9, vb(AGENT + "1." + a, new Integer32(a)), vb(state, new Integer32(2)));
			});
		}
		else if (command == 2)
		{
			later(() -> {
				sessions.remove(a);
				putInt(state, 6);
				trap(16, vb(state, new Integer32(6)));
			});
		}
		else if (command == 3)
		{
			later(() -> {
				for (int p : new ArrayList<Integer>(pending.values()))
				{
					if (has(VER + "1." + p))
						setInUse(p);
				}
				int i = inUse(sysObjectID);
				putInt(state, 5);
				List<VariableBinding> vbs = new ArrayList<VariableBinding>(
						Arrays.asList(vb(AGENT + "1." + a, new Integer32(a)), vb(state, new Integer32(5))));
				if (i > 0)
					vbs.add(vb(VER + "1." + i, new Integer32(i)));
				trap(12, vbs.toArray(new VariableBinding[0]));
			});
		}
	}

	/** Moves the device to the VLAN the manager asked for; agents in a session report trap 11. */
	private void moveToVlan(int vlan)
	{
		putInt(S + "4.0", vlan);
		for (int a : sessions.keySet())
		{
			putInt(AGENT + "4." + a, 3);
			trap(11, vb(AGENT + "4." + a, new Integer32(3)), vb(S + "4.0", new Integer32(vlan)));
		}
	}

	/** Fileset command on row s: 2 transfer, 3 cancel, 4 prepare, 5 install, 6 go (activate). */
	private void filesetCommand(String s, int command)
	{
		switch (command)
		{
		case 2:
			transfers.add(s);
			new Thread(() -> transfer(s), name + "-transfer-" + s).start();
			break;
		case 3:
			if (transfers.isEmpty())
				later(() -> report(10, s, 4, CANCEL_CAUSE));
			cancelled.addAll(transfers);
			break;
		case 4:
			later(() -> {
				int i = getInt(FILESET + "2." + s, -1);
				if (valid(i))
				{
					pend(i);
					String version = text(VER + "3." + i), oid = mib.get(new OID(VER + "4." + i)).toString();
					for (Device peer : peers)
					{
						if (peer != this && peer.lan == lan)
							LATER.execute(() -> peer.prepared(version, oid));
					}
				}
				report(13, s, valid(i) ? 5 : 7, valid(i) ? null : "Version entry " + i + " cannot be prepared");
			});
			break;
		case 5:
			later(() -> {
				int i = getInt(FILESET + "16." + s, getInt(FILESET + "2." + s, -1));
				report(14, s, valid(i) ? 9 : 10, valid(i) ? null : "Version entry " + i + " cannot be installed");
			});
			break;
		case 6:
			later(() -> {
				int i = getInt(FILESET + "16." + s, getInt(FILESET + "2." + s, -1));
				if (valid(i))
					setInUse(i);
				report(15, s, valid(i) ? 12 : 13, valid(i) ? null : "Version entry " + i + " cannot be activated");
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the state of fileset row s (a failure also goes to the error objects S.14.0, S.15.0) and
	 * reports it with the given trap.
	 */
	private void report(int trap, String s, int state, String cause, VariableBinding... more)
	{
		putInt(FILESET + "12." + s, state);
		List<VariableBinding> vbs = new ArrayList<VariableBinding>();
		vbs.add(vb(FILESET + "12." + s, new Integer32(state)));
		if (cause != null)
		{
			put(FILESET + "13." + s, new OctetString(cause));
			putInt(S + "14.0", state);
			put(S + "15.0", new OctetString(cause));
			vbs.add(vb(FILESET + "13." + s, new OctetString(cause)));
		}
		vbs.addAll(Arrays.asList(more));
		trap(trap, vbs.toArray(new VariableBinding[0]));
	}

	// ------------------------------------------------------------------ transfer

	/**
	 * Fetches the fileset the row names from the program's depot (SFTP when the row has
	 * credentials, else FTP with the agent's login), keeps it as version row S.9.1.2 (the agent
	 * picks one when the manager left that to it) and hands the row on to the peers.
	 */
	private void transfer(String s)
	{
		Depot.Fileset fileset = null;
		int index = -1;
		long total = 0;
		String cause = null;
		try
		{
			Thread.sleep(delay);
			InetAddress depot;
			int port;
			String path, user, password;
			synchronized (this)
			{
				putInt(FILESET + "12." + s, 2);
				depot = InetAddress.getByAddress(bytes(FILESET + "5." + s));
				port = getInt(FILESET + "6." + s, 0);
				path = text(FILESET + "7." + s);
				user = text(CRED + "4." + s);
				password = (user == null) ? DeviceSim.ftpPassword : text(CRED + "5." + s);
				if (user == null)
					user = ftpLogins.containsKey(sessionAgent) ? ftpLogins.get(sessionAgent)
							: ftpLogins.values().iterator().next();
				index = getInt(FILESET + "2." + s, Integer.MAX_VALUE);
				if (index <= 0 || index == Integer.MAX_VALUE)
					index = freeRow();
				total = getInt(FILESET + "10." + s, 0);
			}
			if (!depot.isLoopbackAddress())
				throw new IOException("depot address " + depot.getHostAddress() + " is not a loopback address");
			File dir = new File(DeviceSim.filesDir, address + "/v" + index);
			log((text(CRED + "4." + s) != null ? "SFTP" : "FTP") + " " + user + "@" + depot.getHostAddress() + ":"
					+ port + " " + path + " -> " + dir);
			long known = total;
			fileset = Depot.fetch(depot, port, user, password, text(CRED + "4." + s) != null, path == null ? "" : path,
					dir, (done, last) -> progress(s, known, done, last), () -> cancelled.contains(s));
		}
		catch (Exception e)
		{
			cause = cancelled.contains(s) ? CANCEL_CAUSE : String.valueOf(e.getMessage());
		}
		finally
		{
			transfers.remove(s);
			cancelled.remove(s);
		}
		int location;
		synchronized (this)
		{
			if (fileset == null)
			{
				log("transfer on row " + s + " failed: " + cause);
				report(10, s, 4, cause);
				return;
			}
			location = has(VER + "6." + index) ? getInt(VER + "6." + index, 2)
					: (getInt(VER + "6." + inUse(fileset.oid), 0) == 2 ? 3 : 2);
			putVersion(index, fileset.version, fileset.oid, location, 4, fileset.filesetType);
			putInt(FILESET + "2." + s, index);
			pend(index);
			countVersions();
			long units = (total > 0) ? total : fileset.bytes;
			report(10, s, 3, null, vb(VER + "1." + index, new Integer32(index)),
					vb(FILESET + "10." + s, new Integer32((int) units)),
					vb(FILESET + "11." + s, new Integer32((int) units)));
		}
		for (Device peer : peers)
		{
			if (peer != this && peer.lan == lan)
				peer.receive(index, fileset, location);
		}
	}

	private synchronized void progress(String s, long total, long done, boolean last)
	{
		putInt(FILESET + "11." + s, (int) done);
		List<VariableBinding> vbs = new ArrayList<VariableBinding>(Arrays.asList(
				vb(FILESET + "12." + s, new Integer32(2)), vb(FILESET + "10." + s, new Integer32((int) total)),
				vb(FILESET + "11." + s, new Integer32((int) Math.min(done, total > 0 ? total : done)))));
		if (last)
			vbs.add(vb(FILESET + "24." + s, new Integer32(1))); // done with the WAN link
		trap(10, vbs.toArray(new VariableBinding[0]));
	}

	/**
	 * A peer of the same LAN received this fileset: the device gets it too when it is of that type or
	 * keeps rows of it (as a site controller keeps its proxied devices' software).
	 */
	private synchronized void receive(int index, Depot.Fileset fileset, int location)
	{
		if (!sameType(sysObjectID, fileset.oid) && rows().stream()
				.noneMatch(i -> sameType(fileset.oid, mib.get(new OID(VER + "4." + i)).toString())))
			return;
		putVersion(index, fileset.version, fileset.oid, location, 2, fileset.filesetType);
		countVersions();
		pend(index);
		log("received " + fileset.version + " from a peer as version entry " + index);
	}

	/** A peer of the same LAN prepared this version: the next vlanIt switches its row of that type to it. */
	private synchronized void prepared(String version, String oid)
	{
		for (int i : rows())
		{
			if (valid(i) && getInt(VER + "6." + i, 0) != 1 && version.equals(text(VER + "3." + i))
					&& sameType(oid, mib.get(new OID(VER + "4." + i)).toString()))
			{
				pend(i);
				return;
			}
		}
	}

	// ------------------------------------------------------------------ version table

	private void putVersion(int i, String version, String oid, int location, int opStatus, int filesetType)
	{
		for (int c = 1; c <= 23; c++)
			putInt(VER + c + "." + i, 0);
		putInt(VER + "1." + i, i);
		put(VER + "3." + i, new OctetString(version));
		put(VER + "4." + i, new OID(strip(oid)));
		putInt(VER + "6." + i, location);
		putInt(VER + "7." + i, 6);
		putInt(VER + "13." + i, opStatus);
		putInt(VER + "14." + i, 1);
		put(VER + "16." + i, new OctetString());
		putInt(VER + "17." + i, i);
		putInt(VER + "22." + i, (int) (System.currentTimeMillis() / 1000));
		putInt(VER + "23." + i, filesetType);
	}

	private List<Integer> rows()
	{
		List<Integer> rows = new ArrayList<Integer>();
		OID first = new OID(VER + "1");
		for (OID oid : mib.tailMap(first, false).keySet())
		{
			if (!oid.startsWith(first))
				break;
			rows.add(oid.last());
		}
		return rows;
	}

	private void countVersions()
	{
		putInt(V + "3.0", rows().size());
	}

	private boolean valid(int i)
	{
		return has(VER + "1." + i) && getInt(VER + "13." + i, 1) != 1;
	}

	/** the version row in use of that type (in a bank, not the running copy), -1 if none */
	private int inUse(String typeOid)
	{
		for (int i : rows())
		{
			if (getInt(VER + "13." + i, 0) == 3 && getInt(VER + "6." + i, 0) != 1
					&& sameType(typeOid, mib.get(new OID(VER + "4." + i)).toString()))
				return i;
		}
		return -1;
	}

	/**
	 * Row i becomes the version in use; the one of its type in use before is only present now. A
	 * row of that type at location 1 (the running copy) gets its version.
	 */
	private void setInUse(int i)
	{
		Variable type = mib.get(new OID(VER + "4." + i));
		for (int j : rows())
		{
			if (getInt(VER + "6." + j, 0) == 1 && type.equals(mib.get(new OID(VER + "4." + j))))
				put(VER + "3." + j, mib.get(new OID(VER + "3." + i)));
			else if (getInt(VER + "13." + j, 0) == 3 && type.equals(mib.get(new OID(VER + "4." + j))))
				putInt(VER + "13." + j, 2);
		}
		putInt(VER + "13." + i, 3);
		pending.values().remove(i);
		log("runs version entry " + i + " (" + text(VER + "3." + i) + ")");
	}

	/** Row i is the one the next vlanIt switches its type to. */
	private void pend(int i)
	{
		pending.put(type(mib.get(new OID(VER + "4." + i)).toString()), i);
	}

	/** where the agent keeps a new version when the manager leaves the choice to it */
	private int freeRow()
	{
		int max = 0;
		for (int i : rows())
		{
			if (getInt(VER + "13." + i, 0) == 1)
				return i;
			max = Math.max(max, i);
		}
		return max + 1;
	}

	/** same device type: the first 10 sub-identifiers are equal */
	static boolean sameType(String a, String b)
	{
		String type = type(a);
		return type.split("\\.").length == 10 && type.equals(type(b));
	}

	/** the device type of an OID: its first 10 sub-identifiers (all of them when it has fewer) */
	private static String type(String oid)
	{
		String[] x = strip(oid).split("\\.");
		return String.join(".", Arrays.copyOf(x, Math.min(10, x.length)));
	}

	// ------------------------------------------------------------------ traps

	private void trap(int code, VariableBinding... vbs)
	{
		if (managers.isEmpty())
			log("trap " + code + " not sent: no manager registered");
		trapTo(code, new ArrayList<UdpAddress>(managers.values()), vbs);
	}

	/** SNMPv1 trap, generic 6, specific = code, agent-addr and source = this device's address */
	private void trapTo(int code, Collection<UdpAddress> to, VariableBinding... vbs)
	{
		for (UdpAddress manager : to)
		{
			if (!manager.getInetAddress().isLoopbackAddress())
			{
				log("trap " + code + " not sent to " + manager + ": not a loopback address");
				continue;
			}
			PDUv1 pdu = new PDUv1();
			pdu.setType(PDU.V1TRAP);
			pdu.setEnterprise(new OID(strip(sysObjectID)));
			pdu.setAgentAddress(new IpAddress(address));
			pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
			pdu.setSpecificTrap(code);
			pdu.setTimestamp((System.currentTimeMillis() - started) / 10);
			pdu.addAll(vbs);
			CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(manager,
					new OctetString(DeviceSim.community));
			target.setVersion(SnmpConstants.version1);
			try
			{
				snmp.send(pdu, target);
				log("trap " + code + " to " + manager + " " + describe(Arrays.asList(vbs)));
			}
			catch (IOException e)
			{
				log("trap " + code + " to " + manager + " failed: " + e.getMessage());
			}
		}
	}

	// ------------------------------------------------------------------ helpers

	private void later(Runnable action)
	{
		LATER.schedule(() -> {
			synchronized (this)
			{
				try
				{
					action.run();
				}
				catch (RuntimeException e)
				{
					log("failed: " + e);
				}
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	private void put(String oid, Variable value)
	{
		mib.put(new OID(oid), value);
	}

	private void putInt(String oid, int value)
	{
		put(oid, new Integer32(value));
	}

	private boolean has(String oid)
	{
		return mib.containsKey(new OID(oid));
	}

	private int getInt(String oid, int fallback)
	{
		Variable v = mib.get(new OID(oid));
		return (v instanceof Integer32) ? v.toInt() : fallback;
	}

	private synchronized String text(String oid)
	{
		Variable v = mib.get(new OID(oid));
		return (v instanceof OctetString) ? new String(((OctetString) v).getValue(), StandardCharsets.ISO_8859_1) : null;
	}

	private byte[] bytes(String oid)
	{
		Variable v = mib.get(new OID(oid));
		return (v instanceof OctetString) ? ((OctetString) v).getValue() : new byte[0];
	}

	private static String column(String oid, String table)
	{
		String rest = oid.substring(table.length());
		return rest.substring(0, Math.max(rest.indexOf('.'), 0));
	}

	private static String row(String oid, String table)
	{
		String rest = oid.substring(table.length());
		return rest.substring(rest.indexOf('.') + 1);
	}

	private static VariableBinding vb(String oid, Variable value)
	{
		return new VariableBinding(new OID(oid), value);
	}

	private static String strip(String oid)
	{
		return oid.startsWith(".") ? oid.substring(1) : oid;
	}

	private static Variable parse(String value)
	{
		String[] f = value.trim().split("\\s+", 2);
		String arg = (f.length > 1) ? f[1] : "";
		switch (f[0])
		{
		case "INTEGER":
			return new Integer32(Integer.parseInt(arg));
		case "STRING":
			return new OctetString(arg);
		case "OID":
			return new OID(strip(arg));
		default:
			throw new IllegalArgumentException("not INTEGER, STRING or OID: " + value);
		}
	}

	/** the varbinds for the log, passwords hidden */
	private static String describe(List<VariableBinding> vbs)
	{
		StringBuilder text = new StringBuilder();
		for (VariableBinding vb : vbs)
		{
			String oid = vb.getOid().toDottedString();
			boolean secret = oid.startsWith(CRED + "5.") || oid.startsWith(CRED + "8.");
			text.append(text.length() > 0 ? ", " : "").append(oid).append('=')
					.append(secret ? "****" : vb.getVariable().toString());
		}
		return "[" + text + "]";
	}

	private void log(String message)
	{
		System.out.printf("%tT %s %s: %s%n", new Date(), name, address, message);
	}
}
