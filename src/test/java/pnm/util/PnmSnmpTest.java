/*
 * Runs PnmSnmp's SET, GET and GETNEXT calls, both synchronous and with callbacks, against an
 * SNMP4J agent on the loopback address that keeps its objects in a sorted map. Before each test,
 * startAgent fills the map and points PnmSnmp's static port, timeout and retry settings at the
 * agent, so a test that changes them does not affect the next one. Results are checked through
 * return codes and through the strings a Receiver queues.
 */
package pnm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.adventnet.snmp.snmp2.SnmpPDU;

/**
 * PnmSnmp against a small SNMP4J agent on 127.0.0.1 that answers GET, GETNEXT and SET from a map.
 */
public class PnmSnmpTest {

	private static final String AGENT = "127.0.0.1";
	private static final String VLAN = ".1.3.6.1.4.1.161.3.5.6.4.0";
	private static final String VERSION_COLUMN = ".1.3.6.1.4.1.161.3.5.1.5.1.3";

	/**
	 * TreeMap keeps the OIDs in SNMP4J's OID order, which the GETNEXT answer needs in order to
	 * find the following object.
	 */
	private final Map<OID, Variable> mib = new TreeMap<OID, Variable>();
	private Snmp agent;

	/** Collects what PnmSnmp hands over, as "complete id values" or "fail id code". */
	private static class Receiver implements PnmSnmpIF {
		/**
		 * Callbacks may arrive on another thread, so the tests poll this queue with a timeout.
		 */
		final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(10);

		public void requestComplete(String[] oids, String[] values, int reqId) {
			answers.add("complete " + reqId + " " + String.join(",", values));
		}

		public void requestFail(int failCode, int reqId) {
			answers.add("fail " + reqId + " " + failCode);
		}

		public void receiveTrap(SnmpPDU pdu) {
		}
	}

	@Before
	public void startAgent() throws Exception {
		// The keys drop the leading dot that PnmSnmp's OID strings carry. The last object holds an
		// OID value, which GET returns in dotted form with a leading dot.
		mib.put(new OID(VLAN.substring(1)), new Integer32(1));
		mib.put(new OID(VERSION_COLUMN.substring(1) + ".1"), new OctetString("R01"));
		mib.put(new OID(VERSION_COLUMN.substring(1) + ".2"), new OctetString("R02"));
		mib.put(new OID(VERSION_COLUMN.substring(1) + ".3"), new OctetString("R03"));
		mib.put(new OID("1.3.6.1.4.1.161.3.5.1.5.1.4.1"), new OID("1.3.6.1.4.1.161.3.4.20"));

		// Port 0 lets the system choose a free port; after listen() the chosen port is read back
		// and handed to PnmSnmp.
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress(AGENT + "/0"));
		agent = new Snmp(transport);
		agent.addCommandResponder(new CommandResponder() {
			@Override
			public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
				answer(event);
			}
		});
		agent.listen();
		PnmSnmp.setRemotePort(transport.getListenAddress().getPort());
		PnmSnmp.setTimeOut(2000);
		PnmSnmp.setRetries(1);
	}

	@After
	public void stopAgent() throws Exception {
		agent.close();
	}

	/** v1 style for a missing object would be noSuchName; PnmSnmp asks with v2c, so exceptions. */
	private synchronized <A extends Address> void answer(CommandResponderEvent<A> event) {
		// The clone keeps the request's bindings and id, so only the PDU type and the values need
		// to change.
		PDU response = (PDU) event.getPDU().clone();
		response.setType(PDU.RESPONSE);
		for (VariableBinding varbind : response.getVariableBindings()) {
			OID oid = varbind.getOid();
			if (PDU.SET == event.getPDU().getType()) {
				mib.put(oid, varbind.getVariable());
			} else if (PDU.GETNEXT == event.getPDU().getType()) {
				// higherEntry gives the first stored OID strictly after the requested one; when
				// there is none, the walk is past the end and the answer is endOfMibView.
				Map.Entry<OID, Variable> next = ((TreeMap<OID, Variable>) mib).higherEntry(oid);
				varbind.setOid(null == next ? oid : next.getKey());
				varbind.setVariable(null == next ? Null.endOfMibView : next.getValue());
			} else {
				// A GET for an unknown OID is answered with noSuchObject, which the test below
				// expects PnmSnmp to report as code 2.
				varbind.setVariable(mib.containsKey(oid) ? mib.get(oid) : Null.noSuchObject);
			}
		}
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		event.setProcessed(true);
	}

	@Test
	public void setAndGetAnswersGoToTheCaller() throws Exception {
		Receiver receiver = new Receiver();

		int setId = PnmSnmp.snmpAsyncSet(AGENT, new String[] { VLAN, VERSION_COLUMN + ".2" }, new byte[] { 2, 4 },
				new String[] { "2", "R09" }, receiver);
		// The callback carries the id that snmpAsyncSet returned, and the values that were set, in
		// order.
		assertEquals("complete " + setId + " 2,R09", receiver.answers.poll(5, TimeUnit.SECONDS));

		// Reading back after the SET shows that the agent's map was changed; the object holding an
		// OID comes back in dotted form.
		int getId = PnmSnmp.snmpAsyncGet(AGENT, new String[] { VLAN, VERSION_COLUMN + ".2", ".1.3.6.1.4.1.161.3.5.1.5.1.4.1" },
				(byte) 0xA0, receiver);
		assertEquals("complete " + getId + " 2,R09,.1.3.6.1.4.1.161.3.4.20", receiver.answers.poll(5, TimeUnit.SECONDS));

		Object[] values = new Object[1];
		// Row 9 is not in the map, so the agent answers noSuchObject and snmpGet returns 2.
		assertEquals(2, PnmSnmp.snmpGet(AGENT, new String[] { VERSION_COLUMN + ".9" }, values));
	}

	@Test
	public void noAnswerIsReportedAsFailure100() throws Exception {
		// This socket is bound but never answers, so every request sent to it times out; the agent
		// from startAgent keeps running on its own port.
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName(AGENT))) {
			PnmSnmp.setRemotePort(silent.getLocalPort());
			PnmSnmp.setTimeOut(200);
			// With a 200 ms timeout and no retry, the failure arrives well inside the five-second
			// poll.
			PnmSnmp.setRetries(0);
			Receiver receiver = new Receiver();

			int reqId = PnmSnmp.snmpAsyncGet(AGENT, new String[] { VLAN }, (byte) 0xA0, receiver);

			assertEquals("fail " + reqId + " 100", receiver.answers.poll(5, TimeUnit.SECONDS));
			// The synchronous get returns the same code 100 that the callback reports.
			assertEquals(100, PnmSnmp.snmpGet(AGENT, new String[] { VLAN }, new Object[1]));
		}
	}

	@Test
	public void getNextWalksATableColumnRowByRow() {
		String[] oids = { VERSION_COLUMN };
		Object[] nextOids = new Object[1];
		Object[] values = new Object[1];
		List<String> rows = new ArrayList<String>();

		// Each pass asks for the object after the previous answer and stops once the answer leaves
		// the column, which here happens at the ...4.1 object stored after row 3.
		while (0 == PnmSnmp.snmpGetNext(AGENT, oids, nextOids, values) && nextOids[0].toString().startsWith(VERSION_COLUMN)) {
			rows.add(nextOids[0] + "=" + values[0]);
			oids[0] = nextOids[0].toString();
		}

		// The OctetString values are expected in the byte form listed here, not as the text that
		// was stored.
		assertArrayEquals(new String[] { VERSION_COLUMN + ".1=52 30 31", VERSION_COLUMN + ".2=52 30 32", VERSION_COLUMN + ".3=52 30 33" },
				rows.toArray());
		// past the last object
		oids[0] = VLAN;
		// VLAN is the last key in OID order, so GETNEXT gets endOfMibView and PnmSnmp returns 2.
		assertEquals(2, PnmSnmp.snmpGetNext(AGENT, oids, nextOids, values));
	}
}
