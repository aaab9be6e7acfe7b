package swdl.RSBuilder;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import pnm.util.PnmSnmp;

import swdl.SiteStateDB.SiteStateDB;
import swdl.SubsystemValidation.DeviceCollection;
import swdl.SubsystemValidation.SubsystemValidationInfo;
import swdl.SubsystemValidation.SubsystemValidationManager;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.DeviceType;
import swdl.SystemComponents.Lan;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.SubSystemType;
import swdl.Util.IPPlan;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.Util;
import swdl.Util.nmaRedAgntConstants;

/**
 * Builds an HPD site subsystem over SNMP. It finds the active site controller and sends one
 * asynchronous request for the channel count. On the reply it builds the LAN, controllers,
 * channels and base radios, then runs validation.
 */
public class HPDSiteSnmpRSBuilder extends RSBuilder<HPDSiteSnmpRSBuilder> implements SwdlConstants, nmaRedAgntConstants
{
		/*
		 * An alternative IP Address for the Site Controller (Site Controller is in a multi-redundant
		 * configuration and we may need this alternate address if the default IPAddress fails)
		 */
		private String backupIpAddr;
		/**
		 * Set once when the backup address is swapped in and never reset in this class, so each
		 * builder retries at most once across buildSubSystem and requestFail. It also decides
		 * which controller is recorded as the main controller in buildHPDSiteControllers.
		 */
		private boolean backupTried = false;

		private final String FILENAME = this.getClass().getSimpleName();

		public HPDSiteSnmpRSBuilder(SubsystemIdentifier subsysId,
				RSBuilderCallbackIF callback, int probeTimeout)
		{
			super(callback, probeTimeout);
			// Both controller addresses are set once per builder. Nothing in this class recomputes
			// them, so a retry only swaps them.
			initializeIpAddresses(subsysId);
		}

		@Override
		/**
		 * initializeIpAddresses
		 * This method initializes the default IP address and the backup IP Address of the Site Controller for HPD Subsystem.
		*/
		void initializeIpAddresses(SubsystemIdentifier subsysId)
		{
				setIpAddr(IPPlan.getDnsName(
						SubSystemType.HPDSITE,
						5, subsysId.getZoneId(),
						subsysId.getSiteId(), subsysId.getSubsiteId(), 1));
	
			// The second instance is the backup.
			backupIpAddr = IPPlan.getDnsName(SubSystemType.HPDSITE,
					5, subsysId.getZoneId(),
					subsysId.getSiteId(), subsysId.getSubsiteId(), 2);
		}

		@Override
		/**
		 * initializeAgentOID
		 * Sets the agent OID used to look up OIDs by name.
		*/
		void initializeAgentOID() throws RSBuilderException
		{
				setAgentOID(1);
		}
		
		@Override
		/**
		 * buildSubSystem - Implementation of abstract method defined in RSBuilder class to build the HPD Subsystem. This 
		 * method calls the base class buildSubSystem method once this RSBuilder finds the active Site Controller. 
		 * @param subsystemId
		 *            - Unique identifier for this subsystem (across the radio
		 *            network)
		 * @param subsystemAlias
		 *            - Name of subsystem
		 * @param subsystemType
		 *            - HPD, other ...
		 * @return the result of storing the subsystem attributes for the pending request
		 */
		public int buildSubSystem(int subsystemId, String subsystemAlias, SubSystemType subsystemType, SubsystemIdentifier subsysId)
				throws RSBuilderException
		{
				//Log the parameters
				SwdlLogger.info(FILENAME, "In method buildSubSystem with subsystem id of " +
							subsystemId + ", subsystem alias of " + subsystemAlias +
							", subsystem type of " + subsystemType +  ", and zone id of " + subsysId.getZoneId());

				int rc = 0;
				int reqId;
				if (null == subsystemType)
				{
						SwdlLogger.error(FILENAME, "Attempted to create invalid subsystem type. Subsystem type is invalid");
						throw new RSBuilderException("Building the subsystem failed: Incompatible subsystem type!");
				}
				
				/**
				 * The active site controller is determined by issuing an SNMP command against nmaRedAgntState with the IP addresses
				 * of the site controller. The active site controller will respond with an SNMP response of 1. If the response is 2, then 
				 * we are issuing the SNMP request to the stand-by site controller, which is an error condition. The backup 
				 * IP address is tried if the primary IP address fails for some reason.
				 */
				String[] stringOIDs =
				{
						".1.3.6.1.4.1.161.3.5.5.2.0" // nmaRedAgntState
				};
				// Resolve the site controller address
				resolveIpAddress(getIpAddr(), SubSystemType.HPDSITE);
				// snmpGet fills values in step with stringOIDs. values[0] is read only when rc is
				// 0.
				Object[] values = new Object[stringOIDs.length];
				rc = PnmSnmp.snmpGet(getIpAddr(), stringOIDs, values);

				if (0 == rc) 
				{
						//Log the request has responded
						SwdlLogger.info(FILENAME, "The SC (" + getIpAddr() + ") has responded to the redAgentState request");
						
						//Create the string array needed for the asynchronous SNMP request
						String[] strOIDs = new String[1];
						
						//Check to see if Active Site Controller
						Integer channelState = (Integer) values[0];
						// Only a state of 1 (active) leads to the asynchronous request. A state of
						// 2 is the stand-by controller, and any other value is logged; both are
						// handled like a failed get and trigger the backup attempt below.
						if (channelState == 1) 
						{
								//Set up agent OID so that retrieveOid method can be used
								initializeAgentOID(); 
								
								//Send request to peek site information from serving HPD site controller
								strOIDs[0] = getAgentOID().retrieveOID(
										"scChlFaultNumOfEntries");

								//Log the SC is the Active One
								SwdlLogger.info(FILENAME, "The SC (" + getIpAddr() + ") contacted is the Active SC");
								
								// The returned reqId is stored with the subsystem attributes, so
								// requestComplete and requestFail can find them when the
								// asynchronous reply or failure arrives.
								reqId = PnmSnmp.snmpAsyncGet(getIpAddr(), strOIDs,
								(byte) -96, this);
								
								//We are building a subsystem based on all of the information
								rc = setSubsystemAttributes(subsystemId, subsystemAlias, subsystemType, subsysId, reqId);
						} 
						else if (channelState == 2) 
						{
								SwdlLogger.warn(FILENAME, "The SC (" + getIpAddr() + ") contacted is the stand-by SC");

								//We have contacted the standby site controller, so no request was sent
								reqId = -1;
						} 
						else 
						{
								SwdlLogger.warn(FILENAME, "nmaRedAgntState = " + values[0]);
								reqId = -1;
						}
				} 
				else 
				{
						//Log we have encountered an error
						SwdlLogger.error(FILENAME, "Request for nmaredAgentState returned an error for SC " +
										getIpAddr() + ": Report failure SNMP code - " + rc);
						reqId = -1;
				}
				// A reqId of -1 means no asynchronous request was sent, either because the SNMP
				// get failed or because the controller did not report itself active. The builder
				// then switches to the backup address once and recurses; backupTried limits this
				// to a single retry.
				if (reqId == -1) 
				{
						if(backupTried || (backupIpAddr == null)) 
						{
								throw new RSBuilderException("Building the subsystem failed: Unable to determine the Active Site Controller!");
						}
	
						// The result of swapIpAddresses replaces backupIpAddr. The recursive call
						// below then probes whatever getIpAddr returns after the swap.
						backupIpAddr = swapIpAddresses(backupIpAddr);
						backupTried = true;
						rc = buildSubSystem(subsystemId, subsystemAlias, subsystemType, subsysId);
				}
	
				// This is either the result of setSubsystemAttributes or the result of the retry.
				// A failure with no retry left throws instead of returning.
				return rc;
		}

		@Override
		public void requestComplete(String[] oids, String[] results,int reqId) 
		{
			//Instantiate values to be used by the request complete method of the builder
			int status;
			// sa stays null unless removeRequest finds attributes. Every later step that
			// dereferences sa runs only while status is 1, which cannot happen with a null sa.
			SubsystemAttr sa = null;
			int numEntry = -1;
			
			//Log the incoming request id
			SwdlLogger.info(FILENAME, "In method requestComplete with request id of " + reqId);
			
			// If parsing fails, numEntry stays -1, so the channel loop below does not run. Whether
			// the build goes on then depends only on the status from createChannelInformation.
			try
			{
				//Convert the incoming result string to an integer - this will give us the number of entries of interest on the subsystem
				numEntry = Util.parseStringArrayEntry(results, 0);
			}
			catch(Exception e)
			{
				//The parse failed
				SwdlLogger.error(FILENAME, "Parsing value from integer array failed ! - either no of ChannelEntries /  subsiteEntries ");
			}

			//We now have the number of entries, let's create the structure to hold the information
			ChannelInformation ci = new ChannelInformation();
			
			//Create the channel information for this set of entries on the subsystem
			status = createChannelInformation (ci, numEntry); 
			
			/**
			 * If the channel information was created, remove the subsystem request and build the subsystem.
			 * If no subsystem attributes were found for the request, then set the status to 0, which is a failure.
			 */
			if (status == 1) 
			{
				//The channel information is ready, so let's clean up the request
				sa = removeRequest(reqId);
				
				if (sa != null) 
				{
					//Let's build the subsystem
					try
					{
						super.buildSubSystem(sa.ssId, sa.ssAlias, sa.ssType, sa.getSiteInfo());
					}
					catch(RSBuilderException rsbe)
					{
						//Log the subsystem build has failed
						SwdlLogger.error(FILENAME, "Failed to build subsystem");
						
						status = 0;
					}
				} 
				else 
				{
					status = 0;
				}
			}

			//STATUS=1, so let's store the agent OID's for all of the devices in the subsystem we are about to create
			if (status == 1) 
			{
				status = storeAgentOIDForSubsystem(sa);
			}

			/**
			 * Build the lan for the prime site as we are currently building a HPD
			 */
			if (status == 1) 
			{
				buildLan(0, "Prime Site", sa.ssId, sa.zoneId, sa.subsiteId);
			}

			/**
			 * Prepare the devices for the HPD site.
			 * The devices include the Main and Secondary Site controller.
			 */
			if (status == 1) 
			{
				// Build HPD site controllers
				status = buildHPDSiteControllers(sa.getSiteInfo());
			}
			
			/**
			 * Prepare devices for HPD BR and build device entries in the DB for these devices. This is done by looping
			 * through the channel information by using the number of entries of interest.
			 */
			if (status == 1) 
			{
				//Let's cycle through all of the channel entries and build the channel
				for (int index = 0; index < numEntry; ++index) 
				{
					/**
					 * Channels with a channel state of 3 are skipped.
					 */
					if(ci.channelStates.get(index).intValue() != 3)
					{
						//Count the configured channel
						incrementConfiguredChannels();
						
						// The channel lists are read by index up to numEntry, so
						// createChannelInformation must have filled at least that many entries in
						// each list. Each channel is built before its base radio.
						status = buildAChannel(ci.channelInstances.get(index), ci.channelAliases.get(index), sa);
						
						/**
						 * If the build was successful, then we build the Base Radio for that channel.
						 */
						if (status == 1) 
						{
							//Build the Base Radio for this channel instance information
							status = buildAnHPDBR(ci.channelInstances.get(index), sa);
						}
					}
					
					// Any status other than 1 stops the loop. This includes 2 from an
					// already-connected base radio, which completes the request with -7.
					if(status != 1)
					{
						//Stop on the first failure
						break;
					}
				}
				
				//Log how many channels we found and how many are actually configured
				SwdlLogger.info(FILENAME, "Number of Channel entries= " + numEntry +
						". Number of Configured Channels= " + getNumOfConfiguredChannels());
			}
			
			/**
			 * If the status was set indicating that the subsystem was completely built, then setup the subsystem validation as this
			 * subsystem has been completely built. If we have no channels built for this subsystem, then we have an error and we failed
			 * to build the subsystem.
			 */
			if (status == 1) 
			{
				//Check to see if we have no channels configured
				if (getNumOfConfiguredChannels() == 0) 
				{
					//We failed to build the subsystem, so let provide the necessary information
					buildRequestComplete(-3);
				}
				else
				{
					//The subsystem was built completely - let's build the subsystem validation layer
					buildGUI(ci,sa);
				}
			} 
			else if (2 == status) 
			{
				// Status 2 comes only from an already-connected device. Every other failure
				// completes with -1. Success completes with 0 in buildGUI, and zero configured
				// channels completes with -3.
				buildRequestComplete(-7);
			} 
			else 
			{
				buildRequestComplete(-1);
			}
		}
		
		/**
		 * Build the GUI
		 * Using the subsystem attributes and the channel information, create the SubsystemValidationInfo 
		 * data structure and call the SubsystemValidationManager to validate the subsystem
		 * @param ci The channel information
		 * @param sa The subsystem attributes
		 */
		private void buildGUI(ChannelInformation ci, SubsystemAttr sa)
		{
				// Get a list of successfully configured channels
				List<Integer> configuredChannelIds = prepareConfiguredChannels(ci, 3);
	
			//Site controller instance ids
			List<Integer> siteControllerIds = Arrays.asList(1, 2);

			/**
			* Highest of the configured channels
			**/
			int highesetChannel = getHighesetChannel(configuredChannelIds);

			/**
			* Query the database to get the control channel. Use Zone Id, Site Id and Subsite Id from the
			* retrieved subsystem to query DB.
			**/
			int controlChannel = getControlChannel(sa.zoneId, sa.siteId, sa.subsiteId);

			/**
			 * Validation info for the HPD subsystem
			 */
			SubsystemValidationInfo ssi = createSubsystemValidationInfo(sa, SubSystemType.HPDSITE);

			String displayName = "Zone: " + sa.zoneId + " - Site: " + sa.siteId;
			/**
			* Validates the collected subsystem information
			**/
			SubsystemValidationManager svm = new SubsystemValidationManager();

			// Fill in missing elements into SubsystemValidationInfo
			ssi.updateSubsite(sa.subsiteId);

			// Build displayName if needed
			if(sa.subsiteId != -1)
			{
					// A subsiteId of -1 means the name gets no subsite suffix. Zone 1, site 4,
					// subsite 2 gives "Zone: 1 - Site: 4 - Subsite: 2".
					displayName = displayName.concat(" - Subsite: "+ sa.subsiteId);
			}

			ssi.updateDisplayName(displayName);

			// These values are stored on the attributes before the devices are created, and the
			// same values are passed to the channel devices below.
			setHighestAndControlChannels(sa, highesetChannel, controlChannel);

			SwdlLogger.info(FILENAME, "Building the SubsystemValidationInfo class with highest channel: " +
					highesetChannel + " and control channel: " + controlChannel);

			// Site controllers and channels all go into this one collection. The controllers pass
			// 0 as their highest and control channel.
			DeviceCollection primeSite = new DeviceCollection(
				SubsystemValidationInfo.HPDLANNAME, SubsystemValidationInfo.HPDLANNAME);

			// Site controllers
			createAndStoreDevice(ssi, DeviceType.instance(5),
								 siteControllerIds, primeSite,
								 ssi.retrieveSubsite(), 0, 0);

			// Now add all channel to the prime site
			createAndStoreDevice(ssi, DeviceType.instance(6),
								 configuredChannelIds, primeSite,
								 ssi.retrieveSubsite(), highesetChannel, controlChannel);

			// Call to store all devices just collected
			storeDevicesInSite(ssi);

			// Call for final validation
			svm.SubsystemCheck(ssi);

			// All went well, let's record it.
			buildRequestComplete(0);
		}
		
		@Override
		/**
		 * requestFail - method defined in RSBuilder to clean up the subsystem attributes and close out the request
		 * @param errCode  - This is the error code passed in by the agent
		 */
		public void requestFail(int errCode, int reqId) 
		{
			//Log our request fail information
			SwdlLogger.error(FILENAME, "In method requestFail with failId of " +
								errCode + " and requestId of " + reqId);

			/**
			 * Clean up request information from hash tables for the request. In this implementation, we get the back up IP address
			 * and redo this entire operation. If the back-up device does not exist, then this is an error condition and we
			 * cleanup all of the information and move on.
			 */
			if(backupTried || (backupIpAddr == null)) 
			{
				//Clean up
				removeRequest(reqId);
				buildRequestComplete(-1);
			} 
			else 
			{
				SwdlLogger.warn(FILENAME, "Primary agent failed, trying the backup agent");

				// The stored attributes are needed to rebuild the same subsystem against the
				// backup address.
				SubsystemAttr sa = removeRequest(reqId);
				
				// This follows the same single-retry rule as buildSubSystem. The swap and
				// backupTried are set before the call, so a second failure lands in the first
				// branch.
				backupIpAddr = swapIpAddresses(backupIpAddr);
				backupTried = true;

				//We will retry build subsystem using the backup IP address of the Site Controller
				try
				{
					errCode = buildSubSystem(sa.ssId, sa.ssAlias, sa.ssType, sa.getSiteInfo());
					
					// A result of -1 is treated as failure. Any other result is registered with
					// addRequest together with the same attributes.
					if(errCode != -1)
					{
						addRequest(errCode, sa);
					}
					else
					{
						buildRequestComplete(-1);
					}
				}
				catch(RSBuilderException rsbe)
				{
					buildRequestComplete(-1);
				}
				catch(Exception e)
				{
					//We have failed
					SwdlLogger.warn(FILENAME, "Catch an exception - " + e);
					buildRequestComplete(-1);
				}
			}
		}
		
		
		/**
		 * buildHPDSiteControllers
		 * Builds the main and secondary site controllers and updates the site object with this info
		*/
		private int buildHPDSiteControllers(SubsystemIdentifier subsysId)
		{
			int returnCode = 1;

			SwdlLogger.info(FILENAME, "Building HPD site controllers for zone " + subsysId.getZoneId() +
					" site " + subsysId.getSiteId());

			// Site controllers are built with no channel resources, unlike a base radio, which
			// passes its own channel id.
			int[] noSites = {};

			// Main Site Controller
			SubSystemType serviceType = SiteStateDB.getInstance().getSite(
					subsysId.getZoneId(), subsysId.getSiteId(), subsysId.getSubsiteId()).getSubSystemType();

			String	deviceIpAddr = IPPlan.getDnsName(serviceType, 5,
					subsysId.getZoneId(), subsysId.getSiteId(), subsysId.getSubsiteId(), 1);

			try 
			{
				// The new device is then looked up in the prime LAN by the key "<lan instance
				// id>.<instance>". For example, a LAN instance id of 0 gives "0.1" here and "0.2"
				// for the secondary.
				buildIPDevice(1, "Primary Site Controller", 5, deviceIpAddr,
						0, subsysId.getSiteId(), subsysId.getZoneId(), noSites, subsysId.getSubsiteId());

				// Retrieve the subsystem of the site
				SubSystem siteGUI = SiteStateDB.getInstance().getSite(subsysId.getZoneId(),subsysId.getSiteId(),subsysId.getSubsiteId()).getSubSystem();

				// Retrieve primary lan information
				Lan lan = siteGUI.getPrimeLan();

				// Retrieve main controller
				Device mainSiteController = lan.getDevice(String.valueOf(lan.getInstanceId()) + "." + 1);

				// When the backup address was needed, the active controller is instance 2, so
				// instance 1 is recorded as the second controller. The secondary branch below
				// mirrors this.
				if (!backupTried) 
				{
					SwdlLogger.info(FILENAME, "Primary Site Controller is the main controller");
					// Set the main controller in lan.
					siteGUI.setMainController(mainSiteController);
				} 
				else 
				{
					SwdlLogger.info(FILENAME, "Primary Site Controller is the second controller");
					// The backup address is in use, so the primary is the second controller
					siteGUI.setSecondController(mainSiteController);
				}
			} 
			catch (RSBuilderAlreadyConnectedException connected) 
			{
				SwdlLogger.error(FILENAME, "Already connected: " + deviceIpAddr);
				returnCode = 2;
			} 
			catch (RSBuilderException exception) 
			{
				SwdlLogger.error(FILENAME, "Failed to build primary site controller");
				returnCode = 0;
			}

			if (returnCode == 1) 
			{
				// Secondary Site Controller
				deviceIpAddr = IPPlan.getDnsName(serviceType, 5,
						subsysId.getZoneId(), subsysId.getSiteId(), subsysId.getSubsiteId(), 2);

				String translateIpAddr = null;

				try 
				{
					// Resolve the secondary site controller address
					translateIpAddr = IPPlan.resolveDNS(deviceIpAddr,
							SubSystemType.HPDSITE);
				} 
				catch (UnknownHostException exception) 
				{
					SwdlLogger.error(FILENAME, "Failed to resolve address of secondary site controller "
									+ deviceIpAddr);

					returnCode = 0;
				}

				SwdlLogger.info(FILENAME, "Resolved deviceIpAddr "
						+ deviceIpAddr + " as " + translateIpAddr);

				if (returnCode == 1) 
				{

					// Build Secondary Site Controller if
					// exists
					String[] stringOIDs =
					{
							".1.3.6.1.4.1.161.3.5.6.10.0"
					};

					// The secondary controller is optional. It is built only if its name resolves
					// and it answers this SNMP get. A secondary that does not answer leaves
					// returnCode at 1, so the site build continues without it.
					Object[] values = new Object[stringOIDs.length];
					// The probe goes to the resolved address, while buildIPDevice below is given
					// the DNS name.
					int rc = PnmSnmp.snmpGet(translateIpAddr, stringOIDs, values);

					// Success, the secondary controller responded
					if (0 == rc) 
					{
						try 
						{
							buildIPDevice(2, "Secondary Site Controller",
									5, deviceIpAddr, 0,
									subsysId.getSiteId(), subsysId.getZoneId(), noSites, subsysId.getSubsiteId());

							// Retrieve the subsystem of the site
							SubSystem siteGUI = SiteStateDB.getInstance().getSite(subsysId.getZoneId(),subsysId.getSiteId(),subsysId.getSubsiteId()).getSubSystem();

							// Retrieve primary lan information
							Lan lan = siteGUI.getPrimeLan();

							// Retrieve secondary controller
							Device secondarySiteController = lan.getDevice(String.valueOf(lan.getInstanceId()) + "." + 2);

							if (backupTried) 
							{
								SwdlLogger.info(FILENAME, "Secondary Site Controller is the main controller");
								// Set the main controller in lan.
								siteGUI.setMainController(secondarySiteController);
							} 
							else 
							{
								SwdlLogger.info(FILENAME, "Secondary Site Controller is the second controller");
								// Set the second controller in lan.
								siteGUI.setSecondController(secondarySiteController);
							}
						}
						catch (RSBuilderException exception) 
						{
							// Failure, not created
							returnCode = 0;
							SwdlLogger.error(FILENAME, "Failed to build secondary site controller");
						}
					} 
					else 
					{
						// By pass adding secondary site and return complete
						// status to GUI.
						SwdlLogger.warn(FILENAME, "Secondary site controller does not exist and object instance will not be created");
					}
				}
			}

			return returnCode;
		}

		/**
		 * buildAnHPDBR
		 * Builds the HPD base radio device for a channel
		*/
		private int buildAnHPDBR(Integer channelId, SubsystemAttr sa)
		{
			int returnCode = 1;

			String deviceType = DeviceType.instance(6).getDisplayName();
			SwdlLogger.info(FILENAME, "Building a HPD " + deviceType + " for zone " + sa.zoneId + " site " + sa.ssId + " site " + sa.ssId + 
					" channel " + channelId);
			
			// For HPD, the InstanceId is 2 + channel number
			int instanceId = channelId + 2;
			
			// Offsetting by 2 keeps instance ids 1 and 2 free for the site controllers on the same
			// LAN when channels number from 1. Channel 1 becomes instance 3, with the alias
			// "<display name> 1".
			String devAlias = deviceType + " " + channelId;
			
			// control/talk/global resources
			int[] dummyTGC = {channelId};
			
			// The DNS name is keyed by the channel id, while the device is registered under the
			// offset instance id.
			String bDnsName = IPPlan.getDnsName(sa.ssType, 6, sa.zoneId, sa.ssId, sa.subsiteId, channelId);

			try
			{
				buildIPDevice(instanceId, devAlias, 6, 
						bDnsName, 0, sa.ssId, sa.zoneId, dummyTGC, sa.subsiteId);
			} 
			catch (RSBuilderAlreadyConnectedException e) 
			{
				SwdlLogger.error(FILENAME, "Already connected: " + bDnsName);
				// 2 means the device is already connected, and it makes requestComplete finish
				// with -7.
				returnCode = 2;
			} 
			catch (RSBuilderException e) 
			{
				SwdlLogger.error(FILENAME, "buildAnHPDBR: Failed to build " + deviceType + " with id " + instanceId);
				returnCode = 0;
			}
			
			return returnCode;
		}
		
	@Override
	/**
	 * recognizeSysDecription
	 * Not used by this builder; always returns false.
	*/
	public boolean recognizeSysDecription(int result)
	{
		return false;
	}
	
}
