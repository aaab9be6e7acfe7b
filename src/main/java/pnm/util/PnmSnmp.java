package pnm.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.snmp4j.AbstractTarget;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.TimeoutModel;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import swdl.SiteStateDB.SiteStateDB;
import swdl.Util.ApplParams;
import swdl.Util.SwdlLogger;

/**
 * The SNMP manager of the program, on SNMP4J. Everything is static: one UDP session sends the
 * requests to all agents, and one listener on the trap port (ApplParams TrapPort, opened by the
 * first registerForTraps) hands the traps to the receivers registered for their agent.
 * <p>
 * Every agent is asked at the same port (setRemotePort) with the same community (setCommunity),
 * for reads and writes alike. checkSnmpVersion finds out which version an agent answers: v2c, else
 * v1, else v3; an agent not checked yet is asked with v2c. While setSNMPv1OnlyFlag(true) is in
 * force every agent is asked with v1. SNMPv3 uses the credentials set for the agent's operation
 * (setSnmpAttributes), with the community as the user name, SHA authentication and AES-128
 * privacy. A request that gets no answer is sent again up to getRetries() times, each wait twice
 * as long as the one before, the first getTimeOut() ms.
 * <p>
 * Result codes of the synchronous calls, and failCode of PnmSnmpIF.requestFail: 0 success; the
 * SNMP error-status of the answer (2 noSuchName also when a v2c or v3 agent answers noSuchObject,
 * noSuchInstance or endOfMibView, 16 also when a v3 agent refuses the credentials); 100 no
 * answer (or a host name that does not resolve); -1 nothing was sent (bad OID, value or type).
 * <p>
 * Values of the synchronous calls: INTEGER as Integer, Counter/Gauge/TimeTicks as Long, OBJECT
 * IDENTIFIER as text with a leading dot, OCTET STRING as its bytes in hex separated by blanks
 * ("52 30 31"), which Swdl.oct2Dis turns back into text. The asynchronous calls give every value
 * as text, OCTET STRING as its raw text (one char per byte).
 */
public class PnmSnmp {

	private static final String FILE = "PnmSnmp.java";

	private static final int SUCCESS = 0;
	private static final int NO_SUCH_NAME = 2;
	private static final int AUTHORIZATION_ERROR = 16;
	private static final int NO_RESPONSE = 100;
	private static final int NOT_SENT = -1;

	/** checkSnmpVersion: the agent answered but refused the community or the v3 credentials */
	private static final int AUTHORIZATION_FAILED = 1;

	/** set value types (ASN.1 tags), as the callers give them */
	private static final byte INTEGER = 2;
	private static final byte OCTET_STRING = 4;

	private static final String SYS_UP_TIME = ".1.3.6.1.2.1.1.3.0";
	private static final String SYS_OBJECT_ID = ".1.3.6.1.2.1.1.2.0";
	private static final OID SNMP_TRAP_OID = SnmpConstants.snmpTrapOID;
	private static final OID SYS_UP_TIME_OID = SnmpConstants.sysUpTime;

	/**
	 * The callers keep the id an asynchronous call returns (DefaultAPI.reqId,
	 * RSBuilder.addRequest) only after the call returned, and drop an answer whose id they don't
	 * know yet. An answer is therefore handed over only after the sending call has returned, and
	 * this many ms later.
	 */
	private static final long DELIVERY_DELAY_MS = 10;

	private static volatile int remotePort = 161;
	private static volatile String community = "public";
	private static volatile int retries = 1;
	private static volatile int timeOut = 5000;
	private static volatile int discoveryRetries = 0;
	private static volatile int discoveryTimeOut = 3000;
	private static volatile boolean snmpV1OnlyFlag = false;

	/** SNMP version (1, 2 or 3) checkSnmpVersion found, by agent */
	private static final Map<String, Integer> snmpVerMap = new ConcurrentHashMap<String, Integer>();

	/** SNMPv3 credentials and the stop flag, by operation id */
	private static final Map<Integer, SnmpAttributes> operationSnmpAttributes = new ConcurrentHashMap<Integer, SnmpAttributes>();

	/** engine ID of each SNMPv3 agent, by "ip/port"; its USM user is stored under it */
	private static final Map<String, OctetString> engineIds = new ConcurrentHashMap<String, OctetString>();

	private static final Map<InetAddress, Set<PnmSnmpIF>> trapReceivers = new ConcurrentHashMap<InetAddress, Set<PnmSnmpIF>>();

	private static final AtomicInteger lastRequestId = new AtomicInteger(0);

	/** answers are handed over here, so that a receiver may send synchronous requests */
	private static final ExecutorService answers = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "PnmSnmp-answer");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * the traps of an agent are handed over one after the other, in the order they arrived; each
	 * agent has its own thread, as a receiver may wait there for the steps of other agents
	 */
	private static final Map<InetAddress, ExecutorService> traps = new ConcurrentHashMap<InetAddress, ExecutorService>();

	/** each retry waits twice as long as the try before */
	private static final TimeoutModel DOUBLING_TIMEOUT = new TimeoutModel() {
		@Override
		public long getRetryTimeout(int retryCount, int totalNumberOfRetries, long targetTimeout) {
			return targetTimeout << retryCount;
		}

		@Override
		public long getRequestTimeout(int totalNumberOfRetries, long targetTimeout) {
			return targetTimeout * ((1L << (totalNumberOfRetries + 1)) - 1);
		}
	};

	private static Snmp snmp;
	private static USM usm;
	private static boolean trapListening = false;

	private PnmSnmp() {
	}

	// ------------------------------------------------------------------ settings

	public static void setRemotePort(int port) {
		remotePort = port;
	}

	public static int getRemotePort() {
		return remotePort;
	}

	public static void setCommunity(String newCommunity) {
		community = newCommunity;
	}

	public static void setRetries(int newRetries) {
		retries = newRetries;
	}

	public static int getRetries() {
		return retries;
	}

	/** @param ms wait for the first answer; each retry waits twice as long as the try before */
	public static void setTimeOut(int ms) {
		timeOut = ms;
	}

	public static int getTimeOut() {
		return timeOut;
	}

	/** retries of each probe of checkSnmpVersion */
	public static void setDiscoveryRetries(int newRetries) {
		discoveryRetries = newRetries;
	}

	/** ms to wait for each probe of checkSnmpVersion and for an engine ID */
	public static void setDiscoveryTimeOut(int ms) {
		discoveryTimeOut = ms;
	}

	/** true: every agent is asked with SNMPv1 only */
	public static void setSNMPv1OnlyFlag(boolean v1Only) {
		snmpV1OnlyFlag = v1Only;
		SwdlLogger.info(FILE, "SNMPv1 only: " + v1Only);
	}

	// ------------------------------------------------------------------ synchronous requests

	/**
	 * GET. values[i] receives the value of oids[i].
	 *
	 * @return 0 or the failure code (see the class comment)
	 */
	public static int snmpGet(String ip, Object[] oids, Object[] values) {
		return sendAndWait(ip, PDU.GET, oids, null, null, null, null, values);
	}

	/**
	 * GETNEXT. nextOids[i] receives the OID that follows oids[i] (leading dot), values[i] its
	 * value; to walk a table the caller asks again with nextOids.
	 */
	public static int snmpGetNext(String ip, Object[] oids, Object[] nextOids, Object[] values) {
		return sendAndWait(ip, PDU.GETNEXT, oids, null, null, null, nextOids, values);
	}

	/**
	 * SET in one request.
	 *
	 * @param types 2 INTEGER or 4 OCTET STRING for each OID
	 * @param values text (INTEGER as decimal text, OCTET STRING one byte per char), or byte[]
	 */
	public static int snmpSet(String ip, String[] oids, byte[] types, Object[] values) {
		return snmpSet(ip, oids, types, values, null);
	}

	/**
	 * SET as above; the values marked in secure (passwords) are not written to the log.
	 */
	public static int snmpSet(String ip, String[] oids, byte[] types, Object[] values, boolean[] secure) {
		return sendAndWait(ip, PDU.SET, oids, types, values, secure, null, null);
	}

	private static int sendAndWait(String ip, int type, Object[] oids, byte[] types, Object[] setValues, boolean[] secure,
			Object[] nextOids, Object[] values) {
		String request = describe(type, ip, oids, setValues, secure);
		int version = getSnmpVerToUse(ip);
		PDU answer;
		try {
			PDU pdu = createPdu(version, type, oids, types, setValues);
			answer = session().send(pdu, target(ip, version, timeOut, retries)).getResponse();
		} catch (UnknownHostException e) {
			SwdlLogger.warn(FILE, request + ": unknown host");
			return NO_RESPONSE;
		} catch (Exception e) {
			SwdlLogger.error(FILE, request + " not sent: " + e);
			return NOT_SENT;
		}
		int status = status(answer);
		if (SUCCESS == status) {
			for (int i = 0; i < answer.size(); i++) {
				VariableBinding varbind = answer.get(i);
				if (null != nextOids) {
					nextOids[i] = dotted(varbind.getOid());
				}
				if (null != values) {
					values[i] = syncValue(varbind.getVariable());
				}
			}
		}
		SwdlLogger.debug(FILE, request + " -> " + status + (null == values ? "" : " " + Arrays.toString(values)));
		return status;
	}

	// ------------------------------------------------------------------ asynchronous requests

	/**
	 * Sends a GET (pduType (byte) 0xA0) or GETNEXT (0xA1). The answer goes to cb.requestComplete
	 * or cb.requestFail with the id returned here.
	 *
	 * @return the request id, or -1 if nothing was sent (no callback follows)
	 */
	public static int snmpAsyncGet(String ip, String[] oids, byte pduType, PnmSnmpIF cb) {
		if (PDU.GET != pduType && PDU.GETNEXT != pduType) {
			SwdlLogger.error(FILE, "snmpAsyncGet: unsupported PDU type " + pduType);
			return NOT_SENT;
		}
		return sendAsync(ip, pduType, oids, null, null, cb);
	}

	/**
	 * Sends a SET (types and values as for snmpSet). The answer goes to cb as for snmpAsyncGet.
	 *
	 * @return the request id, or -1 if nothing was sent (no callback follows)
	 */
	public static int snmpAsyncSet(String ip, String[] oids, byte[] types, Object[] values, PnmSnmpIF cb) {
		return sendAsync(ip, PDU.SET, oids, types, values, cb);
	}

	private static int sendAsync(String ip, int type, Object[] oids, byte[] types, Object[] setValues, final PnmSnmpIF cb) {
		String request = describe(type, ip, oids, setValues, null);
		int version = getSnmpVerToUse(ip);
		final CountDownLatch returned = new CountDownLatch(1);
		final int reqId;
		try {
			PDU pdu = createPdu(version, type, oids, types, setValues);
			reqId = pdu.getRequestID().getValue();
			session().send(pdu, target(ip, version, timeOut, retries), null, new ResponseListener() {
				@Override
				public <A extends Address> void onResponse(ResponseEvent<A> event) {
					((Snmp) event.getSource()).cancel(event.getRequest(), this);
					final PDU answer = event.getResponse();
					answers.execute(() -> deliver(answer, reqId, cb, returned));
				}
			});
		} catch (Exception e) {
			SwdlLogger.error(FILE, request + " not sent: " + e);
			return NOT_SENT;
		}
		SwdlLogger.debug(FILE, request + " sent, request id " + reqId);
		returned.countDown();
		return reqId;
	}

	private static void deliver(PDU answer, int reqId, PnmSnmpIF cb, CountDownLatch returned) {
		try {
			returned.await();
			Thread.sleep(DELIVERY_DELAY_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		try {
			int status = status(answer);
			if (SUCCESS != status) {
				SwdlLogger.warn(FILE, "request " + reqId + " failed: " + status);
				cb.requestFail(status, reqId);
				return;
			}
			String[] oids = new String[answer.size()];
			String[] values = new String[answer.size()];
			for (int i = 0; i < answer.size(); i++) {
				oids[i] = dotted(answer.get(i).getOid());
				values[i] = asyncValue(answer.get(i).getVariable());
			}
			SwdlLogger.debug(FILE, "request " + reqId + " answered: " + Arrays.toString(values));
			cb.requestComplete(oids, values, reqId);
		} catch (RuntimeException e) {
			SwdlLogger.error(FILE, "answer to request " + reqId + ": the receiver failed: " + e);
		}
	}

	// ------------------------------------------------------------------ reachability and version

	/**
	 * Asks the agent for sysUpTime once.
	 *
	 * @return ms until the agent answered, or -1 if it did not answer within timeoutMs
	 */
	public static int ping(String ip, int timeoutMs) {
		int version = getSnmpVerToUse(ip);
		long start = System.currentTimeMillis();
		try {
			PDU pdu = createPdu(version, PDU.GET, new Object[] { SYS_UP_TIME }, null, null);
			if (null != session().send(pdu, target(ip, version, timeoutMs, 0)).getResponse()) {
				int ms = (int) (System.currentTimeMillis() - start);
				SwdlLogger.debug(FILE, "ping " + ip + ": " + ms + " ms");
				return ms;
			}
		} catch (Exception e) {
			SwdlLogger.warn(FILE, "ping " + ip + ": " + e);
		}
		SwdlLogger.info(FILE, "ping " + ip + ": no answer within " + timeoutMs + " ms");
		return -1;
	}

	/**
	 * Finds out which SNMP version the agent answers (v1 only when the SNMPv1-only flag is set;
	 * else v2c, then v1, then v3) and keeps it for all later requests to it.
	 *
	 * @return 0 found; 1 the agent refused the community or the v3 credentials, or it speaks only
	 *         v3 and its operation has no credentials; 100 no answer
	 */
	public static int checkSnmpVersion(String ip) {
		int version = snmpV1OnlyFlag ? 1 : 2;
		int rc = probe(ip, version);
		if (NO_RESPONSE == rc && !snmpV1OnlyFlag) {
			version = 1;
			rc = probe(ip, version);
			if (NO_RESPONSE == rc) {
				version = 3;
				rc = probeV3(ip);
			}
		}
		if (SUCCESS == rc) {
			snmpVerMap.put(ip, version);
		}
		SwdlLogger.info(FILE, "checkSnmpVersion " + ip + ": " + rc + (SUCCESS == rc ? ", SNMP version " + version : ""));
		return rc;
	}

	/**
	 * checkSnmpVersion for each agent in turn.
	 *
	 * @return 0 if all were found, else the code of the first that was not
	 */
	public static int checkSnmpVersion(List<String> ips) {
		for (String ip : ips) {
			int rc = checkSnmpVersion(ip);
			if (SUCCESS != rc) {
				return rc;
			}
		}
		return SUCCESS;
	}

	/**
	 * @return 1 while the SNMPv1-only flag is set; else 1, 2 (v2c) or 3 as checkSnmpVersion found
	 *         for the agent, 2 if it was not checked
	 */
	public static int getSnmpVerToUse(String ip) {
		Integer version = (null == ip) ? null : snmpVerMap.get(ip);
		if (snmpV1OnlyFlag) {
			return 1;
		}
		return (null == version) ? 2 : version;
	}

	/**
	 * Checks the SNMP version of an agent again, after it restarted with new software.
	 *
	 * @return true if the agent now answers another SNMP version than before
	 */
	public static boolean checkUpgradedVersion(String ip) {
		int before = getSnmpVerToUse(ip);
		return SUCCESS == checkSnmpVersion(ip) && getSnmpVerToUse(ip) != before;
	}

	/** Forgets the SNMP version found for the agent. */
	public static void removeSnmpVerMapping(String ip) {
		snmpVerMap.remove(ip);
	}

	/**
	 * Asks an SNMPv3 agent for its engine ID again (it changes when the agent restarts) and moves
	 * its USM user to it. Nothing is sent to agents of other versions.
	 *
	 * @return the engine ID, or null
	 */
	public static byte[] discoverSnmpEngineID(String ip) {
		if (3 != getSnmpVerToUse(ip)) {
			return null;
		}
		return discoverEngineId(ip);
	}

	/** Removes the USM user and the engine ID kept for the SNMPv3 agent at ip and port. */
	public static void removeUSMEntries(String ip, int port) {
		OctetString engineId = engineIds.remove(ip + "/" + port);
		if (null == engineId) {
			return;
		}
		try {
			Snmp session = session();
			usm.removeAllUsers(new OctetString(community), engineId);
			usm.removeEngineTime(engineId);
			((MPv3) session.getMessageProcessingModel(MPv3.ID)).removeEngineID(new UdpAddress(InetAddress.getByName(ip), port));
			SwdlLogger.debug(FILE, "USM entries of " + ip + "/" + port + " removed");
		} catch (IOException e) {
			SwdlLogger.warn(FILE, "removeUSMEntries " + ip + "/" + port + ": " + e);
		}
	}

	private static int probe(String ip, int version) {
		try {
			PDU pdu = createPdu(version, PDU.GET, new Object[] { SYS_OBJECT_ID }, null, null);
			PDU answer = session().send(pdu, target(ip, version, discoveryTimeOut, discoveryRetries)).getResponse();
			if (null == answer) {
				return NO_RESPONSE;
			}
			return (AUTHORIZATION_ERROR == status(answer)) ? AUTHORIZATION_FAILED : SUCCESS;
		} catch (Exception e) {
			SwdlLogger.warn(FILE, "SNMP version " + version + " probe of " + ip + ": " + e);
			return NO_RESPONSE;
		}
	}

	private static int probeV3(String ip) {
		if (null == discoverEngineId(ip)) {
			return NO_RESPONSE;
		}
		SnmpAttributes attributes = attributes(ip);
		if (null == attributes || !attributes.getSnmpCredentialsFlag()) {
			SwdlLogger.warn(FILE, ip + " answers SNMPv3 only, and its operation has no SNMPv3 credentials");
			return AUTHORIZATION_FAILED;
		}
		// the agent gave its engine ID, so silence now means it dropped the credentials
		int rc = probe(ip, 3);
		return (NO_RESPONSE == rc) ? AUTHORIZATION_FAILED : rc;
	}

	private static byte[] discoverEngineId(String ip) {
		try {
			UdpAddress address = new UdpAddress(inetAddress(ip), remotePort);
			Snmp session = session();
			MPv3 mpv3 = (MPv3) session.getMessageProcessingModel(MPv3.ID);
			mpv3.removeEngineID(address);
			byte[] found = session.discoverAuthoritativeEngineID(address, discoveryTimeOut);
			if (null == found) {
				SwdlLogger.info(FILE, "no SNMPv3 engine ID from " + ip);
				return null;
			}
			OctetString engineId = new OctetString(found);
			mpv3.addEngineID(address, engineId);
			OctetString old = engineIds.put(ip + "/" + remotePort, engineId);
			OctetString userName = new OctetString(community);
			if (null != old && !old.equals(engineId)) {
				usm.removeAllUsers(userName, old);
			}
			SnmpAttributes attributes = attributes(ip);
			if (null != attributes && attributes.getSnmpCredentialsFlag()) {
				usm.addUser(usmUser(userName, attributes), engineId);
			}
			SwdlLogger.info(FILE, "SNMPv3 engine ID of " + ip + ": " + engineId.toHexString());
			return found;
		} catch (IOException e) {
			SwdlLogger.warn(FILE, "SNMPv3 engine ID of " + ip + ": " + e);
			return null;
		}
	}

	private static UsmUser usmUser(OctetString userName, SnmpAttributes attributes) {
		OID authProtocol = null;
		OctetString authPass = null;
		OID privProtocol = null;
		OctetString privPass = null;
		if (attributes.getSecurityLevel() >= SecurityLevel.AUTH_NOPRIV) {
			authProtocol = AuthSHA.ID;
			authPass = new OctetString(attributes.getAuthPass());
		}
		if (attributes.getSecurityLevel() >= SecurityLevel.AUTH_PRIV) {
			privProtocol = PrivAES128.ID;
			privPass = new OctetString(attributes.getPrivPass());
		}
		return new UsmUser(userName, authProtocol, authPass, privProtocol, privPass);
	}

	// ------------------------------------------------------------------ per-operation attributes

	/**
	 * Sets the SNMPv3 credentials (security level 1 noAuthNoPriv, 2 authNoPriv, 3 authPriv, and
	 * the passphrases) of an operation, and its stop flag. checkSnmpVersion uses them for the
	 * agents SiteStateDB maps to that operation.
	 */
	public static void setSnmpAttributes(Integer operationId, SnmpAttributes attributes) {
		operationSnmpAttributes.put(operationId, attributes);
	}

	/**
	 * @return true if the user stopped the entry of the SNMP credentials of the agent's operation
	 */
	public static boolean getStopFlag(String ip) {
		SnmpAttributes attributes = attributes(ip);
		return null != attributes && attributes.getStopFlag();
	}

	/** Moves the attributes of an operation to its new id. */
	public static void updateSnmpAttributes(Integer oldOperationId, Integer newOperationId) {
		if (null == oldOperationId || null == newOperationId || oldOperationId.equals(newOperationId)) {
			return;
		}
		SnmpAttributes attributes = operationSnmpAttributes.remove(oldOperationId);
		if (null != attributes) {
			operationSnmpAttributes.put(newOperationId, attributes);
		}
	}

	/** Drops the attributes of an operation. */
	public static void removeAllSnmpAttributes(Integer operationId) {
		if (null != operationId) {
			operationSnmpAttributes.remove(operationId);
		}
	}

	private static SnmpAttributes attributes(String ip) {
		Integer operationId = SiteStateDB.getInstance().getOperationId(ip);
		return (null == operationId) ? null : operationSnmpAttributes.get(operationId);
	}

	// ------------------------------------------------------------------ traps

	/**
	 * From now on the traps that agent sends to the trap port go to receiver.receiveTrap. The
	 * first registration opens the trap port.
	 */
	public static void registerForTraps(PnmSnmpIF receiver, InetAddress agent) {
		listenForTraps();
		trapReceivers.computeIfAbsent(agent, key -> new CopyOnWriteArraySet<PnmSnmpIF>()).add(receiver);
		SwdlLogger.debug(FILE, "registered for the traps of " + agent.getHostAddress());
	}

	public static void deregisterForTraps(PnmSnmpIF receiver, InetAddress agent) {
		Set<PnmSnmpIF> receivers = trapReceivers.get(agent);
		if (null != receivers) {
			receivers.remove(receiver);
		}
		SwdlLogger.debug(FILE, "deregistered from the traps of " + agent.getHostAddress());
	}

	private static synchronized void listenForTraps() {
		if (trapListening) {
			return;
		}
		int port = ApplParams.instance().getTrapPort();
		try {
			trapListening = session().addNotificationListener(new UdpAddress(InetAddress.getByName("0.0.0.0"), port),
					new CommandResponder() {
						@Override
						public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
							trapReceived(event);
						}
					});
		} catch (IOException e) {
			SwdlLogger.warn(FILE, "trap port " + port + ": " + e);
		}
		if (trapListening) {
			SwdlLogger.info(FILE, "listening for traps on UDP port " + port);
		} else {
			SwdlLogger.warn(FILE, "cannot listen for traps on UDP port " + port);
		}
	}

	/**
	 * A v1 trap gives its specific-trap code; a v2c/v3 notification gives the last arc of an
	 * snmpTrapOID of the form enterprise.0.code, and its varbinds without sysUpTime.0 and
	 * snmpTrapOID.0.
	 */
	private static <A extends Address> void trapReceived(CommandResponderEvent<A> event) {
		PDU pdu = event.getPDU();
		if (null == pdu || !(event.getPeerAddress() instanceof IpAddress)) {
			return;
		}
		Set<InetAddress> agents = new HashSet<InetAddress>();
		agents.add(((IpAddress) event.getPeerAddress()).getInetAddress());
		SnmpPDU trap;
		if (PDU.V1TRAP == pdu.getType()) {
			PDUv1 v1Trap = (PDUv1) pdu;
			agents.add(v1Trap.getAgentAddress().getInetAddress());
			trap = new SnmpPDU(0, v1Trap.getSpecificTrap());
		} else if (PDU.TRAP == pdu.getType() || PDU.INFORM == pdu.getType()) {
			Variable trapOid = pdu.getVariable(SNMP_TRAP_OID);
			int specificType = 0;
			if (trapOid instanceof OID && ((OID) trapOid).size() > 2 && 0 == ((OID) trapOid).get(((OID) trapOid).size() - 2)) {
				specificType = ((OID) trapOid).last();
			}
			trap = new SnmpPDU(pdu.getRequestID().getValue(), specificType);
		} else {
			return;
		}
		for (VariableBinding varbind : pdu.getVariableBindings()) {
			if (!varbind.getOid().equals(SNMP_TRAP_OID) && !varbind.getOid().equals(SYS_UP_TIME_OID)) {
				trap.addVariableBinding(new SnmpVarBind(new SnmpOID(varbind.getOid().toDottedString()), trapValue(varbind.getVariable())));
			}
		}
		event.setProcessed(true);
		Set<PnmSnmpIF> receivers = new HashSet<PnmSnmpIF>();
		for (InetAddress agent : agents) {
			receivers.addAll(trapReceivers.getOrDefault(agent, new HashSet<PnmSnmpIF>()));
		}
		SwdlLogger.info(FILE, "trap " + trap.getSpecificType() + " from " + agents + " for " + receivers.size() + " receiver(s)");
		ExecutorService queue = traps.computeIfAbsent(((IpAddress) event.getPeerAddress()).getInetAddress(),
				agent -> Executors.newSingleThreadExecutor(runnable -> {
					Thread thread = new Thread(runnable, "PnmSnmp-trap-" + agent.getHostAddress());
					thread.setDaemon(true);
					return thread;
				}));
		for (PnmSnmpIF receiver : receivers) {
			queue.execute(() -> {
				try {
					receiver.receiveTrap(trap);
				} catch (RuntimeException e) {
					SwdlLogger.error(FILE, "trap " + trap.getSpecificType() + ": the receiver failed: " + e);
				}
			});
		}
	}

	private static SnmpVar trapValue(Variable variable) {
		switch (variable.getSyntax()) {
		case SMIConstants.SYNTAX_OCTET_STRING:
			return new SnmpString(((OctetString) variable).getValue());
		case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
			return new SnmpOID(((OID) variable).toDottedString());
		case SMIConstants.SYNTAX_IPADDRESS:
			return new SnmpString(((IpAddress) variable).getInetAddress().getAddress());
		default:
			if (variable instanceof Integer32 || variable instanceof UnsignedInteger32 || variable instanceof Counter64) {
				return new SnmpInt((int) variable.toLong());
			}
			return new SnmpString(variable.toString().getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	// ------------------------------------------------------------------ SNMP4J plumbing

	private static synchronized Snmp session() throws IOException {
		if (null == snmp) {
			SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
			// SHA-1 is no longer among SNMP4J's defaults
			protocols.addAuthenticationProtocol(new AuthSHA());
			usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
			MessageDispatcher dispatcher = new MessageDispatcherImpl();
			dispatcher.addMessageProcessingModel(new MPv1());
			dispatcher.addMessageProcessingModel(new MPv2c());
			dispatcher.addMessageProcessingModel(new MPv3(usm));
			Snmp session = new Snmp(dispatcher, new DefaultUdpTransportMapping());
			session.setTimeoutModel(DOUBLING_TIMEOUT);
			session.listen();
			snmp = session;
		}
		return snmp;
	}

	private static InetAddress inetAddress(String ip) throws UnknownHostException {
		// getByName would take null or "" for the local host
		if (null == ip || ip.trim().isEmpty()) {
			throw new UnknownHostException("no address");
		}
		return InetAddress.getByName(ip.trim());
	}

	private static AbstractTarget<UdpAddress> target(String ip, int version, int timeoutMs, int tries) throws UnknownHostException {
		AbstractTarget<UdpAddress> target;
		if (3 == version) {
			UserTarget<UdpAddress> userTarget = new UserTarget<UdpAddress>();
			SnmpAttributes attributes = attributes(ip);
			userTarget.setSecurityName(new OctetString(community));
			userTarget.setSecurityLevel(null == attributes || 0 == attributes.getSecurityLevel()
					? SecurityLevel.NOAUTH_NOPRIV : attributes.getSecurityLevel());
			target = userTarget;
		} else {
			CommunityTarget<UdpAddress> communityTarget = new CommunityTarget<UdpAddress>();
			communityTarget.setCommunity(new OctetString(community));
			target = communityTarget;
		}
		target.setVersion(1 == version ? SnmpConstants.version1 : (3 == version ? SnmpConstants.version3 : SnmpConstants.version2c));
		target.setAddress(new UdpAddress(inetAddress(ip), remotePort));
		target.setTimeout(timeoutMs);
		target.setRetries(tries);
		return target;
	}

	private static PDU createPdu(int version, int type, Object[] oids, byte[] types, Object[] setValues) {
		PDU pdu = (1 == version) ? new PDUv1() : (3 == version ? new ScopedPDU() : new PDU());
		pdu.setType(type);
		pdu.setRequestID(new Integer32(lastRequestId.updateAndGet(id -> (Integer.MAX_VALUE == id) ? 1 : id + 1)));
		for (int i = 0; i < oids.length; i++) {
			String text = oids[i].toString();
			OID oid = new OID(text.startsWith(".") ? text.substring(1) : text);
			pdu.add(PDU.SET == type ? new VariableBinding(oid, setValue(types[i], setValues[i])) : new VariableBinding(oid));
		}
		return pdu;
	}

	private static Variable setValue(byte type, Object value) {
		if (INTEGER == type) {
			return new Integer32(Integer.parseInt(value.toString().trim()));
		}
		if (OCTET_STRING != type) {
			throw new IllegalArgumentException("unsupported SET type " + type);
		}
		if (null == value) {
			return new OctetString();
		}
		if (value instanceof byte[]) {
			return new OctetString((byte[]) value);
		}
		String text = (value instanceof char[]) ? new String((char[]) value) : value.toString();
		return new OctetString(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** 0, the error-status, 2 for an exception value, 16 for a v3 report, 100 for no answer */
	private static int status(PDU answer) {
		if (null == answer) {
			return NO_RESPONSE;
		}
		if (PDU.REPORT == answer.getType()) {
			return AUTHORIZATION_ERROR;
		}
		if (0 != answer.getErrorStatus()) {
			return answer.getErrorStatus();
		}
		for (VariableBinding varbind : answer.getVariableBindings()) {
			if (varbind.getVariable().isException()) {
				return NO_SUCH_NAME;
			}
		}
		return SUCCESS;
	}

	private static Object syncValue(Variable variable) {
		switch (variable.getSyntax()) {
		case SMIConstants.SYNTAX_INTEGER:
			return variable.toInt();
		case SMIConstants.SYNTAX_OCTET_STRING:
			StringBuilder hex = new StringBuilder();
			for (byte b : ((OctetString) variable).getValue()) {
				hex.append(hex.length() > 0 ? " " : "").append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
			return dotted((OID) variable);
		case SMIConstants.SYNTAX_COUNTER32:
		case SMIConstants.SYNTAX_GAUGE32:
		case SMIConstants.SYNTAX_TIMETICKS:
		case SMIConstants.SYNTAX_COUNTER64:
			return variable.toLong();
		default:
			return variable.toString();
		}
	}

	private static String asyncValue(Variable variable) {
		if (variable instanceof OctetString) {
			return new String(((OctetString) variable).getValue(), StandardCharsets.ISO_8859_1);
		}
		if (variable instanceof OID) {
			return dotted((OID) variable);
		}
		if (variable instanceof Integer32 || variable instanceof UnsignedInteger32 || variable instanceof Counter64) {
			return String.valueOf(variable.toLong());
		}
		return variable.toString();
	}

	private static String dotted(OID oid) {
		return "." + oid.toDottedString();
	}

	private static String describe(int type, String ip, Object[] oids, Object[] setValues, boolean[] secure) {
		StringBuilder text = new StringBuilder(PDU.getTypeString(type)).append(" ").append(ip).append(" ").append(Arrays.toString(oids));
		if (null != setValues) {
			text.append(" = [");
			for (int i = 0; i < setValues.length; i++) {
				boolean hidden = null != secure && i < secure.length && secure[i];
				text.append(i > 0 ? ", " : "").append(hidden ? "****" : String.valueOf(setValues[i]));
			}
			text.append("]");
		}
		return text.toString();
	}
}
