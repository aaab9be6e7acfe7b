/*
 * Checks the chains of step names that DefaultAPI hands out. A getFirst... method starts a chain,
 * and each getNextAPIMethod call names the next step until it returns null. A status of 4 written
 * into apiReport between calls diverts the chain to its closing steps. The trap tests build
 * SnmpPDU objects by hand and pass them straight to the trap handlers. setUp gives each test a
 * fresh DefaultAPI and parameters for the loopback device.
 */
package swdl.SystemComponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import swdl.SiteStateDB.SiteStateDB;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlHeartBeatFactory;
import swdl.Util.SwdlHeartBeatTimer;

/**
 * The API steps DefaultAPI names for each task, the steps it names after a failure, and how the
 * traps of a device end its steps.
 */
public class DefaultAPITest
{
	/**
	 * Every test addresses the loopback device, so the site-state entries put below are keyed by
	 * this address.
	 */
	private static final String IP = "127.0.0.1";

	private DefaultAPI api;
	private ApiParameters params;

	@BeforeClass
	public static void copyConf() throws Exception
	{
		// Skipped when another test class in the same JVM already set the property, so they all
		// share one configuration copy.
		if (System.getProperty("SWDLCFGPATH") == null)
		{
			Path cfg = Files.createTempDirectory("swdlcfg");
			try (var paths = Files.walk(Paths.get("conf")))
			{
				// Files.walk yields each folder before its contents, so the conf root lands on the
				// empty temporary folder and subfolders exist before their files are copied into
				// them.
				for (Path p : (Iterable<Path>) paths::iterator)
					Files.copy(p, cfg.resolve(Paths.get("conf").relativize(p).toString()),
							StandardCopyOption.REPLACE_EXISTING);
			}
			System.setProperty("SWDLCFGPATH", cfg.toString());
		}
	}

	@Before
	public void setUp()
	{
		params = new ApiParameters();
		params.setDeviceIp(IP);
		api = new DefaultAPI();
		api.setApiParameters(params);
	}

	/** the first step and every next step while all of them succeed */
	private List<String> steps(String first)
	{
		List<String> steps = new ArrayList<String>();
		// Stops at the first null. Nothing here sets a failure status, so this records the chain
		// as if every step succeeded.
		for (String step = first; step != null; step = api.getNextAPIMethod())
		{
			steps.add(step);
		}
		return steps;
	}

	@Test
	public void transferSteps()
	{
		assertEquals(Arrays.asList("initAgentIndex", "registerAPI", "startDownloadAPI", "deleteVersionAPI",
				"transferAPI", "finishAPI", "deregisterAPI"), steps(api.getFirstTransferMethod()));
	}

	@Test
	public void installSteps()
	{
		assertEquals(Arrays.asList("initAgentIndex", "initVerIndex", "registerAPI", "startDownloadAPI",
				"prepToInstallAPI", "installAPI", "goAPI", "finishAPI", "deregisterAPI"),
				steps(api.getFirstInstallMethod()));
	}

	@Test
	public void installWithoutFinishStopsAfterGo()
	{
		// Without a finish, the install chain ends at goAPI and leaves out both finishAPI and
		// deregisterAPI.
		params.setPerformFinish(false);
		assertEquals(Arrays.asList("initAgentIndex", "initVerIndex", "registerAPI", "startDownloadAPI",
				"prepToInstallAPI", "installAPI", "goAPI"), steps(api.getFirstInstallMethod()));
	}

	@Test
	public void vlanSteps()
	{
		assertEquals(Arrays.asList("initAgentIndex", "registerAPI", "startDownloadAPI", "vlanItAPI", "finishAPI",
				"deregisterAPI"), steps(api.getFirstVlanItMethod(false)));
	}

	@Test
	public void changeVlanOnlyIsOneStep()
	{
		assertEquals(Arrays.asList("vlanItAPI"), steps(api.getFirstVlanItMethod(true)));
	}

	@Test
	public void finishOnlySteps()
	{
		// Records operation id 1 for the device's address before the finish-only chain is asked
		// for.
		SiteStateDB.getInstance().putOperationId(IP, 1);
		assertEquals(Arrays.asList("initAgentIndex", "registerAPI", "finishAPI", "deregisterAPI"),
				steps(api.getFirstFinishOnlyMethod()));
	}

	@Test
	public void failedTransferMovesToFinishThenDeregister()
	{
		// The values of the first calls are not checked; they only move the chain along to
		// transferAPI.
		api.getFirstTransferMethod();
		api.getNextAPIMethod(); // registerAPI
		api.getNextAPIMethod(); // startDownloadAPI
		api.getNextAPIMethod(); // deleteVersionAPI
		assertEquals("transferAPI", api.getNextAPIMethod());
		// Status 4 marks the transfer step as failed, so the chain jumps to finishAPI and then
		// deregisterAPI.
		api.apiReport.setTaskStatus(4);
		assertEquals("finishAPI", api.getNextAPIMethod());
		assertEquals("deregisterAPI", api.getNextAPIMethod());
		assertEquals(null, api.getNextAPIMethod());
	}

	@Test
	public void agentInAnotherSessionSkipsFinish()
	{
		api.getFirstTransferMethod();
		api.getNextAPIMethod(); // registerAPI
		api.getNextAPIMethod(); // startDownloadAPI
		api.apiReport.setTaskStatus(4);
		// With a failure whose reason is an agent already in another session, even finishAPI is
		// skipped and the chain goes straight to deregisterAPI.
		api.apiReport.setReasonCode(new PreviousSwdlSession(-1, "Agent Already in SWDL Session"));
		assertEquals("deregisterAPI", api.getNextAPIMethod());
	}

	private static SnmpPDU trap(int specificType, Object... oidsAndValues)
	{
		// Request id 0. The varargs must alternate an OID string and an SnmpVar, or the cast or
		// the i + 1 index fails.
		SnmpPDU pdu = new SnmpPDU(0, specificType);
		for (int i = 0; i < oidsAndValues.length; i += 2)
		{
			pdu.addVariableBinding(new SnmpVarBind(new SnmpOID((String) oidsAndValues[i]), (SnmpVar) oidsAndValues[i + 1]));
		}
		return pdu;
	}

	@Test
	public void installsFinishedLaterAllHaveTheirHeartBeatStoppedByTheFinish()
	{
		SiteStateDB.getInstance().putOperationId(IP, 1);
		// These shared parameters, with a one-hour registration, are the ones the three heart
		// beats below are built from.
		params.setRegistrationDuration(3600);
		List<SwdlHeartBeatTimer> timers = new ArrayList<SwdlHeartBeatTimer>();
		for (int i = 0; i < 3; i++)
		{
			DefaultAPI install = new DefaultAPI();
			ApiParameters installParams = new ApiParameters();
			installParams.setDeviceIp(IP);
			installParams.setIpDevice(new IPDevice(i, "sc" + i, DeviceTypeConstantInformation.SITECONTROLLER, IP, null));
			installParams.setPerformFinish(false);
			install.setApiParameters(installParams);
			// Each timer is also kept in the list so it can be checked after the single finish
			// call.
			install.heartBeatTimer = SwdlHeartBeatFactory.createHeartBeat(params, install, 1);
			timers.add(install.heartBeatTimer);
			// restartComplete ends the go step
			install.goAPITrapHandler(trap(15, ".1.3.6.1.4.1.161.3.5.6.9.1.12.1", new SnmpInt(12)));
		}
		// A single finish-only chain on a separate DefaultAPI must stop the heart beats of all
		// three earlier installs.
		api.getFirstFinishOnlyMethod();
		for (SwdlHeartBeatTimer timer : timers)
		{
			assertFalse(timer + " still runs", timer.isRunning());
		}
	}

	@Test
	public void firstGenerationVersionedTrapWithAnotherVersionStringFails()
	{
		Swdlv1API v1 = new Swdlv1API();
		params.setIpDevice(new IPDevice(1, "sc", DeviceTypeConstantInformation.SITECONTROLLER, IP, null));
		// The version index 3 matches the last sub-id of the trap's version OIDs, but R20.30.00
		// differs from the R20.00.00 the trap reports.
		params.setVerIndex(3);
		params.setVersion("R20.30.00");
		v1.setApiParameters(params);
		v1.agentIndex = 1;
		v1.vlanItAPITrapHandler(trap(12, ".1.3.6.1.4.1.161.3.5.6.7.1.1.1", new SnmpInt(1),
				".1.3.6.1.4.1.161.3.5.6.7.1.4.1", new SnmpInt(5),
				".1.3.6.1.4.1.161.3.5.1.5.1.1.3", new SnmpInt(3),
				".1.3.6.1.4.1.161.3.5.1.5.1.3.3", new SnmpString("R20.00.00".getBytes())));
		// 4 is the failure status, here caused only by the differing version string.
		assertEquals(4, v1.apiReport.getApiStatus());
	}
}
