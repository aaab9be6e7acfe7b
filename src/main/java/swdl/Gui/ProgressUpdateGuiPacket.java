/*
 * Builds and drives a Swing progress window for one software download operation, with per-LAN
 * transfer meters, install meters per LAN or per device, channel check fields, or a VLAN change
 * device list, chosen by mode. The constructor picks panels by mode, and each create method builds
 * its meters, records them in lookup tables under keys from makeKey, a channel instance id or an
 * IP address, and creates that panel's message area. updateWindow then unpacks an incoming
 * PnmEvent, appends its text to the matching message area, finds the target component by the same
 * key, updates its value, colour or icon, and refreshes the status bar time. Message areas and
 * tables exist only for the panels the mode built, so an event's kind must match one of them.
 * statusCb separately turns a progress-log event into a write request posted to the discriminator.
 */
package swdl.Gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTextArea;

import pnm.srvmgr.TransferService;
import pnm.ui.GUIWindow;
import pnm.ui.UIButton;
import pnm.ui.UICheckField;
import pnm.ui.UIConfigField;
import pnm.ui.UIConfigGroup;
import pnm.ui.UIProgressBar;
import pnm.ui.UITextArea;
import pnm.util.PnmActiveObject;
import pnm.util.PnmEvent;

import swdl.Discriminator.DiscrLog;
import swdl.Discriminator.DiscrStatusCbIF;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLEvent;
import swdl.Discriminator.SWDLProgressLogEvent;
import swdl.SystemComponents.Channel;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.Lan;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

/**
 * 
 * This class constructs the GUI Panel for the Progress Update window.
 *
 */
public class ProgressUpdateGuiPacket extends GUIWindow implements SwdlConstants, DiscrStatusCbIF
{
	private static final long serialVersionUID = -4150702383384460000L;
	
	/**
	 * Simple class name used as the tag on every log call in this class.
	 */
	private final String FILE = this.getClass().getSimpleName();

	// Swing components
	private UIButton close ;
	/**
	 * Message areas and their parallel Vectors keep the same lines; each Vector entry is a shown
	 * line with its trailing newline.
	 */
	private UITextArea transferText ;
	private Vector<String> transTextMsgs ;
	private Vector<String> changeVlanTextMsgs ;
	private UITextArea installText ;
	private UITextArea changeVlanText ;
	private Vector<String> instTextMsgs ;

	// instanceId:DeviceType to progress component
	private Hashtable<String, UIProgressBar> transferComponents ;
	/**
	 * Holds both UIProgressBar entries under makeKey keys and UICheckField entries under a bare
	 * channel instance id, so callers cast by key shape.
	 */
	private Hashtable<String, UIConfigField> installComponents ;

	/**
	 * Keyed by a device's IP address without DNS lookup; kind 18 events carry the same address.
	 */
	private Hashtable<String, UIConfigField> changeVlanComponents ;

	/**
	 * Record of every transfer and install meter created, with its device name, label and lookup
	 * key.
	 */
	private Vector<ProgBarInfo> tranPgBar = new Vector<ProgBarInfo>() ;
	private Vector<ProgBarInfo> instPgBar = new Vector<ProgBarInfo>();

	// Channel's for which the record has to be shown
	private Vector<Channel> channelsInInstall = new Vector<Channel>() ;

	/**
	 * Constructor
	 *
	 * @param component a pnm wrapper component
	 * @param callBackArgs call-back parameters 
	 * @param operationId unique operation identifier
	 * @param mode operation mode
	 * @param subSystem the SWDL sub-system in context
	 * @param devicesToBeUpdated device types to be updated
	 * @param devices devices for a VLAN change
	 */
	public ProgressUpdateGuiPacket(PnmActiveObject component, Object[] callBackArgs, int operationId, 
			int mode, SubSystem subSystem, DeviceTypeConstantInformation[] devicesToBeUpdated, Device[] devices)
	{
		// The base window gets the operation id as its title and the same mode value that selects
		// panels below.
		super("Operation : " + operationId, mode);

		new DiscrLog();

		// Site subsystems add their alias to the title, for example "Operation : 7 (alias)".
		if(subSystem.getSsType() == SubSystemType.SS_SWDLSITE)
			setWindowTitle("Operation : " + operationId + " (" + subSystem.getSsAlias() + ")");
		
		setWindowIcon("sw_download_256.png");

		transferComponents = new Hashtable<String, UIProgressBar>() ;
		installComponents = new Hashtable<String, UIConfigField>() ;
		changeVlanComponents = new Hashtable<String, UIConfigField>() ;
		transTextMsgs = new Vector<String>();
		instTextMsgs = new Vector<String>();
		changeVlanTextMsgs = new Vector<String>();

		UIConfigGroup wnd = new UIConfigGroup(null);
		Vector<Object> fields = new Vector<Object>();
		close = new UIButton("Close");
		// The Close button and the window's close action both send "DetailsCloseButton" with the
		// same arguments to the owning component, so either way of closing follows one path.
		close.setButtonEvent(component, "DetailsCloseButton", callBackArgs);
		setCloseEvent("DetailsCloseButton",callBackArgs, component);

		// Mode values match the progress kinds that updateWindow handles: 1 transfer, 2 install, 3
		// both, 18 VLAN change; any other mode builds no panel but still gets the status bar and
		// Close handling.
		switch(mode)
		{
		case 1 : // transfer panel only
		{
			// For a site subsystem the log line reads the first entry, so devicesToBeUpdated must
			// not be empty here.
			if(subSystem.getSsType() == SubSystemType.SS_SWDLSITE)
			{
				SwdlLogger.info(FILE, "Building a Single Device Mode Progress Update Transfer " +
				"panel for devicetype " + devicesToBeUpdated[0]);
			}
			UIConfigGroup tPanel = createTransferPanel(subSystem, devicesToBeUpdated);
			fields.addElement(tPanel);
			wnd.addFields(fields);
			wnd.addButton(close);
		}
		break ;
		case 2 : // install panel only
		{
			// Site subsystems get the simpler per-LAN install layout; all others get the proxy-
			// and channel-aware layout.
			if(subSystem.getSsType() == SubSystemType.SS_SWDLSITE)
			{
				SwdlLogger.info(FILE, "Building a Single Device Mode Progress Update Install panel " +
				"for devicetype " + devicesToBeUpdated[0]);
				UIConfigGroup tPanel = createSrvcShopInstallPanel(subSystem, devicesToBeUpdated);
				fields.addElement(tPanel);
			}
			else
			{
				SwdlLogger.info(FILE, "Building a normal Subsystem Progress Update Install panel");

				UIConfigGroup tPanel = createInstallPanel(subSystem, devicesToBeUpdated);
				fields.addElement(tPanel);
			}

			wnd.addFields(fields);
			wnd.addButton(close);
		}
		break ;
		case 3 : // transfer and install panels
		{
			UIConfigGroup tPanel = createTransferPanel(subSystem, devicesToBeUpdated);
			fields.addElement(tPanel);

			if(subSystem.getSsType() == SubSystemType.SS_SWDLSITE)
			{
				SwdlLogger.info(FILE, "Building a Single Device Mode Progress Update Install panel " +
				"for devicetype " + devicesToBeUpdated[0]);
				UIConfigGroup iPanel = createSrvcShopInstallPanel(subSystem, devicesToBeUpdated);
				fields.addElement(iPanel);
			}
			else
			{
				SwdlLogger.info(FILE, "Building a normal Subsystem Progress Update Install panel");

				UIConfigGroup iPanel = createInstallPanel(subSystem, devicesToBeUpdated);
				fields.addElement(iPanel);
			}

			wnd.addFields(fields);
			wnd.addButton(close);
		}
		break ;
		case 18 : // VLAN change panel
		{
			// This is only logged; the VLAN panel is still built for site subsystems.
			if(subSystem.getSsType() == SubSystemType.SS_SWDLSITE)
			{
				SwdlLogger.error(FILE, "Change vlan for Single Device Mode");
			}

			UIConfigGroup changeVlanPanel = createChangeVlanPanel(subSystem, devices);
			fields.addElement(changeVlanPanel);
			wnd.addFields(fields);
			wnd.addButton(close);
		}
		break;
		}

		// The status bar must exist before updateStatusBar writes the first timestamp.
		addStatusBar();

		updateStatusBar("Last Update At : " + new Date(System.currentTimeMillis()));
		addFieldGroup(wnd);
		pack();
		// After pack computes the natural size, 30 pixels are added to each dimension before the
		// size is fixed and the window centred.
		Dimension wndSize = new Dimension(getSize());
		setSize(((int)wndSize.getWidth() + 30), ((int)wndSize.getHeight() + 30));
		setResizable(false);
		centerWindow();

		SwdlLogger.debug(FILE, "Returning from Progress Update window creation method");
	}

	/** 
	 * Updates the progress update window after a message has been received
	 *
	 * @param panelUpdatePnmEvent the progress update event
	 */
	public void updateWindow(PnmEvent panelUpdatePnmEvent)
	{
		// Expected layout: index 1 kind, 2 instance id, 3 state, 4 message, 5 percent, 6 device
		// type code, 7 timestamp, and an optional 8 IP address for VLAN changes; the casts throw
		// if a slot holds another type.
		Object[] vals = panelUpdatePnmEvent.getAttributeValues();
		Integer kind = (Integer)vals[1];
		String instanceId = (String)vals[2];
		Integer state = (Integer)vals[3];
		String msg = (String)vals[4];
		Float percent = (Float)vals[5];
		Integer devTypeCode = (Integer)vals[6];
		Date timeStamp = (Date)vals[7];
		String ipAddress = null;

		// Only used for change Vlan request
		if(vals.length > 8)
			ipAddress = (String)vals[8];

		// A null kind stays at -1 and lands in the default branch as an invalid update.
		int progressKind = -1;

		if(kind != null)
			progressKind = kind;

		// Non-blank messages get a prefix: any containing "fail" in any case becomes "*****
		// Transfer failed", others "- done"; blank or null messages keep their value.
		if(!(msg == null || msg.trim().equals("")))
		{
			if (msg.toLowerCase().contains("fail")) 
				msg = "***** " + msg;
			else
				msg = "- " + msg;
		}

		switch(progressKind)
		{
		// Kind 0 appends without a blank check or scrolling the caret, and needs the transfer
		// panel to exist.
		case 0 :
		{
			((JTextArea)transferText.getComponent()).append(msg + "\n");
			transTextMsgs.addElement(msg + "\n");
		}
		break ;
		case 1 : // transfer progress
		{
			if((msg != null) && (!msg.trim().equals("")))
			{
				JTextArea ta = (JTextArea)transferText.getComponent();

				ta.append(msg + "\n");
				// Moving the caret to the document end scrolls the area so the newest line stays
				// visible.
				ta.setCaretPosition(ta.getDocument().getLength());

				transTextMsgs.addElement(msg + "\n");

				SwdlLogger.info("", "Adding transfer message: " + msg);

			}

			// Transfer meters are keyed by LAN instance id and type code, so both must be present;
			// a missing meter is only logged.
			if ((instanceId != null) && (devTypeCode != null)) 
			{
				UIProgressBar meter = transferComponents.get(makeKey(instanceId, new DeviceType(devTypeCode)));

				if(meter != null)
				{
					updateProgressBar(meter, state, percent);
				} 
				else
				{
					SwdlLogger.warn(FILE, "Could not map transfer progress update message with instanceId = "
							+ instanceId + " and devTypeCode = " + devTypeCode + " to a meter") ;
				}
			} 
			else
			{
				SwdlLogger.warn(FILE, "Incomplete data for Transfer ProgressUpdate: instanceId = " + instanceId
						+ " and devTypeCode = " + devTypeCode);
			}
		}
		break ;
		case 2 : // install progress
		{
			if ((msg != null) && (!msg.trim().equals(""))) 
			{
				JTextArea ta = (JTextArea)installText.getComponent();
				ta.append(msg + "\n");
				ta.setCaretPosition(ta.getDocument().getLength());

				instTextMsgs.addElement(msg + "\n");

				SwdlLogger.info("", "Adding install message: : " + msg);

			}

			// Get the meter and update its value
			if (instanceId != null) 
			{
				// A type code selects a progress meter; without one the instance id is taken as a
				// channel id and a check field is looked up instead.
				if (devTypeCode != null)
				{
					UIProgressBar pb = (UIProgressBar)installComponents.get(makeKey(instanceId, new DeviceType(devTypeCode)));

					if (pb != null)
					{
						updateProgressBar(pb, state, percent);
					} 
					else
					{
						SwdlLogger.warn(FILE, "Could not map install progress update message with" +
								" devTypeCode = " + devTypeCode + " to a meter");
					}
				} 
				else 
				{
					// Channel check fields are stored under the raw channel instance id, with no
					// ":" type suffix.
					UICheckField chkFld = (UICheckField)installComponents.get(instanceId);

					if (chkFld != null) 
					{
						updateCheckField(chkFld, state, percent);
					}
					else
					{
						SwdlLogger.warn(FILE, "Could not map install update message to a Channel with" +
						" instanceId = " + instanceId);
					}
				}
			} 
			else 
			{
				SwdlLogger.error(FILE, "Progress update without instance Id");
			}	
		}
		break;
		case 18: // VLAN change progress
		{
			if((msg != null) && (!msg.trim().equals("")))
			{
				JTextArea ta = (JTextArea)changeVlanText.getComponent();

				ta.append(msg + "\n");
				ta.setCaretPosition(ta.getDocument().getLength());

				changeVlanTextMsgs.addElement(msg + "\n");

				SwdlLogger.info("", "Adding Change Vlan message: " + msg);
			}

			if((ipAddress != null))
			{
				// Only events that carry an IP address update a device check field; others just
				// add their message.
				UICheckField chkField = (UICheckField)changeVlanComponents.get(ipAddress);

				if(chkField != null)
					updateCheckField(chkField, state, percent);
				else
					SwdlLogger.warn(FILE, "Could not map change Vlan update message to a device with IP = " + ipAddress);
			}
		}
		break;
		default :
		{
			SwdlLogger.error(FILE, "Invalid progress update" + progressKind);
		}
		}

		// Update the timestamp for the last message
		if (timeStamp != null) 
		{
			// The status bar shows the event's own timestamp, not the local receive time, and is
			// left alone when the event has none.
			updateStatusBar("Last Update At : " + timeStamp);
		}
	}

	/** 
	 * Updates the resulting progress meter
	 *
	 * @param meter a UIProgressBar used for the result updating
	 * @param state the current state of the result
	 * @param percent percentage completed
	 */
	protected void updateProgressBar(UIProgressBar meter, Integer state, Float percent)
	{
		// Colour is set first, so a state change shows even when the event has no percentage.
		setComponentColor(meter.getComponent(), state);

		// Fractions are truncated, so 99.9 displays as 99.
		if (percent != null) 
			meter.setValue(percent.intValue());
	}

	/** 
	 * Updates the result on a UI check field
	 *
	 * @param checkField a UICheckField used for the result updating
	 * @param state the current state of the result
	 * @param percent percentage completed
	 */
	protected void updateCheckField(UICheckField checkField, Integer state, Float percent)
	{
		// Icons change only at exactly 100 percent: state 2 shows the success image, states 3 and
		// 4 the error image, and every other state or percentage leaves the field unchanged.
		if (percent != null) 
		{
			// state 2: success
			if (percent.intValue() == 100 && state.intValue() == 2) 
			{
				// Images load from the classpath under /swdl/Gui/images, and the description gives
				// each icon a text name.
				ImageIcon callImage = new ImageIcon(getClass().getResource("/swdl/Gui/images/success.png")) ;
				callImage.setDescription("success") ;
				checkField.setIcon(callImage);
			}


			// state 3 or 4: failure or abort
			if (percent.intValue() == 100 && (state.intValue() == 3 || state.intValue() == 4))
			{
				ImageIcon callImage = new ImageIcon(getClass().getResource("/swdl/Gui/images/error.png")) ;
				callImage.setDescription("error") ;
				checkField.setIcon(callImage);
			}
		}
	}

	/** 
	 * Set the specified components foreground color basing on its current status
	 *
	 * @param component the component
	 * @param state the current state
	 */
	protected void setComponentColor(Component component, Integer state)
	{
		// A null state, or any value outside 0 to 4, leaves the current foreground colour
		// unchanged.
		if (state != null) 
		{
			switch (state.intValue()) 
			{
			case 0: // UNKNOWN
				component.setForeground(Color.green);
				break;
			case 1: // INPROGRESS
				component.setForeground(Color.orange);
				break;
			case 2: // SUCCESS OVER
				component.setForeground(Color.green);
				break;
			case 3: // FAILURE OVER
				component.setForeground(Color.orange);
				break;
			case 4: // ABORTED OVER
				component.setForeground(Color.red);
				break;
			}	
		}
	}

	/**
	 * Creates a panel for the transfer mode
	 *
	 * @param subSystem the subsystem in context
	 * @param devicesToBeUpdated type of devices we want to transfer a switchware for
	 */
	protected UIConfigGroup createTransferPanel(SubSystem subSystem, DeviceTypeConstantInformation[] devicesToBeUpdated)
	{
		SwdlLogger.debug(FILE, "In createTransferPanel.");

		// get the transfer mode and turn this into meaningful text for the window title
		TransferService.TransferMode transferMode = subSystem.getTransferMode();
		// The subsystem's transfer mode is turned into a display name through the
		// transferTypeToGuiName lookup for the panel title.
		String name = transferTypeToGuiName.get(transferMode);
		String title = "Transfer: " + name + " Mode";
		UIConfigGroup wnd = new UIConfigGroup(title);
		Vector<Object> fields = new Vector<Object>();

		// One group per requested type; null entries are logged by index and skipped.
		for (int i=0; i<devicesToBeUpdated.length; i++) 
		{
			DeviceTypeConstantInformation deviceType = devicesToBeUpdated[i];

			if (deviceType == null) 
			{
				SwdlLogger.error(FILE, "No such device type : " + i);
			} 
			else
			{
				UIConfigGroup group = new UIConfigGroup(deviceType.getDisplayName());
				String tempName = deviceType.getDisplayName();
				// LANs are copied into a list and sorted by ascending LAN id, so meters appear in
				// id order whatever order getAllLans gives.
				List<Lan> lans = Collections.list(subSystem.getAllLans());
				Collections.sort(lans, (Lan lan1, Lan lan2) -> 
				new Integer(lan1.getLanId()).compareTo(lan2.getLanId()));
				Iterator<Lan> it = lans.iterator();
				Vector<UIConfigField> tempFields = new Vector<UIConfigField>();
				int fldCtr = 0;

				while (it.hasNext()) 
				{
					Lan lan = it.next() ;

					for (Enumeration<DeviceType> devs = lan.getAllDeviceTypes(); 
					devs.hasMoreElements(); ) 
					{
						DeviceType ds = devs.nextElement() ;

						// One meter per LAN that carries this type, labelled with the LAN alias.
						if (ds.equals(deviceType))
						{
							UIProgressBar meter = 
								new UIProgressBar(lan.getLanAlias()) ;
							meter.getComponent().setPreferredSize(new Dimension(80, 20)) ;
							meter.getComponent().setBackground(Color.white) ; 
							meter.getComponent().setForeground(Color.green) ;
							meter.getComponent().setName("pbTransfer" + deviceType.getDisplayName()) ;
							tempFields.add(meter) ;
							fldCtr++;
							// The meter is keyed by the lan's instance id and the device type
							transferComponents.put(makeKey(lan.getInstanceId(), ds), meter) ;
							// The meter is recorded under the same key updateWindow builds from a
							// kind 1 event, for example LAN instance "L1" with a type code of 7
							// gives "L1:7".
							ProgBarInfo pgBarInfo = new ProgBarInfo(tempName, lan.getLanAlias(), 
									makeKey(lan.getInstanceId(), ds));

							tranPgBar.add(pgBarInfo);
							SwdlLogger.info(FILE, "Added : instanceID = " + lan.getInstanceId() + " and " +
									"devTypeid = " + ds + " to Transfer hashtable");
						}
					}

					// Meters are flushed into the group at LAN boundaries when the running count
					// is a multiple of four or at the last LAN; with five matching LANs the rows
					// hold four and one.
					if((fldCtr % 4 == 0) || (!it.hasNext()))
					{
						group.addFields(tempFields);
						tempFields.removeAllElements();
					}
				}

				// The shared fields vector is cleared before each add so a group is never added
				// twice.
				fields.removeAllElements();
				fields.addElement(group);
				wnd.addFields(fields);
			}
		}

		// Add the transfer messages DeviceType group
		transferText = new UITextArea("", false, false, false, "", 10000);
		((JTextArea)transferText.getComponent()).setRows(10);
		((JTextArea)transferText.getComponent()).setColumns(40);
		// The message area is created after all meters, so transfer messages need this panel to
		// have been built.
		UIConfigGroup tFlds = new UIConfigGroup("Transfer Messages");
		tFlds.addField(transferText);
		fields.removeAllElements();
		fields.addElement(tFlds);
		wnd.addFields(fields);
		return wnd;
	}

	/**
	 * Creates a panel for the install mode
	 *
	 * @param subSystem the sub-system in context
	 * @param devicesToBeUpdated devices to be considered for the install
	 */
	protected UIConfigGroup createInstallPanel(SubSystem subSystem, DeviceTypeConstantInformation[] devicesToBeUpdated)
	{
		SwdlLogger.debug(FILE, "In createInstallPanel.");

		// Non-channel devices go into one group and channels into another, and each is added only
		// if something was found for it.
		UIConfigGroup wnd = new UIConfigGroup("Install");

		// PANEL layout
		UIConfigGroup nonChanMembersGroup = new UIConfigGroup("Non Channel Devices");
		UIConfigGroup channelDevicesGroup = new UIConfigGroup("Channels");

		boolean hasChanMembers = false;
		boolean hasNonChanMembers = false;

		Vector<Object> fields = new Vector<Object>();

		// RDM and LSS on a dual-LAN site are noted here, and their fixed meters are added after
		// the loop by createRdmsProgressBar.
		boolean hasRDM10Site = false;
		boolean hasLSSProxySite = false;

		for (DeviceTypeConstantInformation t : devicesToBeUpdated) 
		{
			DeviceType deviceType = new DeviceType(t);

			SwdlLogger.info(FILE, "In createInstallPanel(). Total devicetypes:" + devicesToBeUpdated.length + 
					" Currently inspecting device type:" + deviceType.getDeviceTypeString());

			if(t == DeviceTypeConstantInformation.RDM)
			{
				hasRDM10Site = true;
			}

			if(t == DeviceTypeConstantInformation.LSS && subSystem.isDualLanSite())
			{
				hasLSSProxySite = true;
			}

			// Decide whether this device type handles progress reporting for others or not
			DeviceType proxyForType  = 
				new DeviceType
				(
						deviceType.getProxyDeviceType
						(
								subSystem.getSsType() == SubSystemType.SS_SWDLSITE
								|| subSystem.getSsType() == SubSystemType.CONSOLE
						)
				);

			Device dev = null ;
			Vector<IPDevice> ipDevs = new Vector<IPDevice>();

			// getProxyDeviceType receives true for site and console subsystems; for a channel
			// member the result decides whether a non-channel device reports its progress.
			if (deviceType.isChannelMember()) 
			{
				hasChanMembers = true;

				SwdlLogger.info(FILE, "Device " + deviceType.getDeviceTypeString() + " is a channel member");

				// list all the channels and discriminate for each
				for (Enumeration<Channel> channels = subSystem.getAllChannels(); 
				channels.hasMoreElements();) 
				{
					Channel channel = channels.nextElement();
					SwdlLogger.debug(FILE, "Currently inspecting : " + channel.getChannelAlias());

					// Every channel holding this type is added once to channelsInInstall, which
					// later becomes the channel check fields.
					if (channel.containsDeviceType(deviceType)) 
					{
						SwdlLogger.info(FILE, "Channel " + channel.getChannelAlias() + " contains device type " + 
								deviceType.getDeviceTypeString());

						if (!channelsInInstall.contains(channel)) 
						{
							SwdlLogger.info(FILE, "Adding : " + channel.getChannelAlias() + " to channels-in-install list" +
									" while inspecting dev type " + deviceType.getDeviceTypeString());
							channelsInInstall.addElement(channel) ;
						}
					}
				}

				// Meters are only added here when the proxy is not a channel member
				if (!proxyForType .isChannelMember()) 
				{
					// A non-channel proxy reports for this type, so its meters go in the
					// non-channel group even though the type itself is a channel member.
					hasNonChanMembers = true;

					SwdlLogger.info(FILE, "Proxy for " + deviceType.getDeviceTypeString() + " is " + 
							proxyForType.getDeviceTypeString() + " and is  not a channel member");
					UIConfigGroup tGroup = 
						new UIConfigGroup(deviceType.getDisplayName() + " Proxied by " + proxyForType.getDisplayName());

					Vector<UIConfigField> tFields = new Vector<UIConfigField>();
					// Iterate through all the lans, finds this device type there, 
					// and returns its progress bar
					SwdlLogger.info(FILE, "Inspecting all lans for proxy devices of type " + 
							proxyForType.getDeviceTypeString());

					for (Enumeration<Lan> es = subSystem.getAllLans(); 
					es.hasMoreElements(); ) 
					{
						Lan l = es.nextElement() ;

						for (Enumeration<DeviceType> ds = l.getAllDeviceTypes(); 
						ds.hasMoreElements(); ) 
						{
							DeviceType d = ds.nextElement() ;

							if (d.equals(proxyForType )) 
							{
								// If every proxy instance reports, each matching device on the LAN
								// gets its own meter labelled with the device alias; otherwise one
								// meter per LAN is labelled with the LAN alias.
								if (d.allInstanceReports()) 
								{
									// this proxy device has many instances
									// this meter is only for one
									SwdlLogger.info(FILE, "All instances of proxy device type " + d.getDeviceTypeString() + 
											" report progress");
									Enumeration<Device> ie = l.getAllDevices() ;

									int cntr = 0;

									while (ie.hasMoreElements()) 
									{
										Device id = ie.nextElement() ;
										if (id.getDevType() == d.getDeviceType()) 
										{
											cntr++;
											UIProgressBar pb = new UIProgressBar(id.getDevAlias());
											pb.getComponent().setName("pbInstall" + deviceType.getDisplayName() + id.getDevAlias());
											pb.getComponent().setPreferredSize(new Dimension(80, 20));
											pb.getComponent().setBackground(Color.white) ; 
											pb.getComponent().setForeground(Color.green) ;
											tFields.add(pb);
											// The key uses the proxied type, not the proxy's own
											// type, so install events naming the channel member
											// type reach the proxy's meter.
											installComponents.put(makeKey(id.getInstanceId(), deviceType), pb) ;
											ProgBarInfo pgBarInfo = new ProgBarInfo(deviceType.getDisplayName(), 
													id.getDevAlias(), makeKey(id.getInstanceId(), deviceType));
											instPgBar.add(pgBarInfo);

											SwdlLogger.info(FILE, "Creating and adding install progress meter " + 
													makeKey(id.getInstanceId(), deviceType) + " for instance " + cntr + 
													" of device type " + d.getDeviceTypeString() + " proxying for " + 
													deviceType.getDeviceTypeString());
										}
									}
								} 
								else
								{
									// only one instance reports, one meter per lan
									UIProgressBar pb = new UIProgressBar(l.getLanAlias()) ;
									pb.getComponent().setName("pbInstall" + deviceType.getDisplayName());
									pb.getComponent().setPreferredSize(new Dimension(80, 20));
									pb.getComponent().setBackground(Color.white) ; 
									pb.getComponent().setForeground(Color.green) ;
									tFields.add(pb);
									// Here the key uses the LAN instance id with the proxied type.
									installComponents.put(makeKey(l.getInstanceId(), deviceType), pb) ;
									ProgBarInfo pgBarInfo = new ProgBarInfo(deviceType.getDisplayName(), 
											l.getLanAlias(), makeKey(l.getInstanceId(), deviceType));
									instPgBar.add(pgBarInfo);
									SwdlLogger.info(FILE, "Creating and adding install progress meter " + 
											makeKey(l.getInstanceId(), deviceType) + "for lan " + l.getLanAlias());
								}
							}
						}
					}

					// A group is added only when it holds at least one meter, so a proxy type
					// found on no LAN leaves no empty heading.
					if(tFields.size() > 0)
					{
						for(int i = 0 ; i < tFields.size(); i++)
						{
							tGroup.addField(tFields.get(i));
						}

						fields.removeAllElements();
						fields.addElement(tGroup);

						nonChanMembersGroup.addFields(fields);
					}
				}
			} 
			else 
			{
				// When this type proxies for a channel member type, channels holding that type are
				// also added to channelsInInstall without duplicates.
				hasNonChanMembers = true;
				SwdlLogger.info(FILE, "Device " + deviceType.getDeviceTypeString() + " is NOT a channel member");

				// first of, if this device proxies for other devices, get the info for the devices it handles
				if (deviceType.getDeviceTypeProxiedFor()
						!= DeviceTypeConstantInformation.NO_DEVICE.getDeviceType()) 
				{
					DeviceType replicated = 
						new DeviceType(deviceType.getDeviceTypeProxiedFor());
					SwdlLogger.info(FILE, "Device type " + deviceType.getDeviceTypeString() + " proxies for " + 
							replicated.getDeviceTypeString());

					if (replicated.isChannelMember()) 
					{
						SwdlLogger.info(FILE, "Device type being proxied for is a channel member");
						for (Enumeration<Channel> channels = subSystem.getAllChannels(); 
						channels.hasMoreElements();) 
						{
							Channel channel = channels.nextElement();
							SwdlLogger.debug(FILE, "Currently inspecting : " + channel .getChannelAlias());
							if (channel.containsDeviceType(replicated)) 
							{
								SwdlLogger.info(FILE, "Channel: " + channel.getChannelAlias() + 
										" contains: " + replicated.getDeviceTypeString());
								if (!channelsInInstall.contains(channel)) 
								{
									SwdlLogger.debug(FILE, "Added device proxied for in channel: " + channel .getChannelAlias() + 
											" while inspecting dev type " + deviceType.getDeviceTypeString());
									channelsInInstall.addElement(channel);
								}
							}
						}
					}
				}

				UIConfigGroup devGroup = new UIConfigGroup(deviceType.getDisplayName());
				Vector<UIConfigField> tFields = new Vector<UIConfigField>();

				// Iterate through the lans, find this device type on each lan and
				// return its progress bar
				SwdlLogger.info(FILE, "Inspecting all lans for devices of type " + 
						deviceType.getDeviceTypeString());

				for (Enumeration<Lan> es = subSystem.getAllLans(); 
				es.hasMoreElements();) 
				{
					Lan l = es.nextElement() ;

					for (Enumeration<DeviceType> ds = l.getAllDeviceTypes(); ds.hasMoreElements();) 
					{
						DeviceType d = ds.nextElement() ;

						// RDM is left out of the LAN scan because its two meters are always
						// created separately by createRdmsProgressBar.
						if (d.equals(deviceType) 
								&&
								!d.equals(new DeviceType(DeviceTypeConstantInformation.RDM))) 
						{
							if (d.allInstanceReports()) 
							{
								// this device has many instances
								// this meter is only for one
								SwdlLogger.debug(FILE, "All instances of device type " + d.getDeviceTypeString() +
										" report progress");
								Enumeration<Device> ie = l.getAllDevices();

								int cntr = 0;

								while (ie.hasMoreElements()) 
								{
									Device id = ie.nextElement() ;
									if (id.getDevType() == d.getDeviceType()) 
									{
										cntr++;
										UIProgressBar pb = new UIProgressBar(id.getDevAlias());
										pb.getComponent().setName("pbInstall" + deviceType.getDisplayName() + id.getDevAlias());
										pb.getComponent().setPreferredSize(new Dimension(80, 20));
										pb.getComponent().setBackground(Color.white) ; 
										pb.getComponent().setForeground(Color.green) ;
										tFields.add(pb);
										// In this branch d equals deviceType, so the key is the
										// device instance id with the type's own code.
										installComponents.put(makeKey(id.getInstanceId(), d), pb) ;
										ProgBarInfo pgBarInfo = new ProgBarInfo(d.getDisplayName(), 
												id.getDevAlias(), makeKey(id.getInstanceId(), d));

										instPgBar.add(pgBarInfo);

										SwdlLogger.info(FILE, "Creating and adding install progress meter " 
												+ makeKey(id.getInstanceId(), d) + " for instance " + cntr
												+ " of device type " + d.getDeviceTypeString());
									}
								}
							} 
							else 
							{
								if (!d.equals(new DeviceType(DeviceTypeConstantInformation.RDM))) 
								{
									// only one instance reports, one meter per lan
									UIProgressBar pb = new UIProgressBar(l.getLanAlias()) ;
									pb.getComponent().setName("pbInstall" + deviceType.getDisplayName());
									pb.getComponent().setPreferredSize(new Dimension(80, 20));
									pb.getComponent().setBackground(Color.white) ; 
									pb.getComponent().setForeground(Color.green) ;
									tFields.add(pb);
									installComponents.put(makeKey(l.getInstanceId(), d), pb) ;
									ProgBarInfo pgBarInfo = new ProgBarInfo(d.getDisplayName(), 
											l.getLanAlias(), makeKey(l.getInstanceId(), d));
									instPgBar.add(pgBarInfo);
									SwdlLogger.info(FILE, "Creating and adding install progress meter " + 
											makeKey(l.getInstanceId(), d) + "for lan " + l.getLanAlias());
								}
							}
						}
					}
				}

				if(tFields.size() > 0)
				{
					for(int i = 0 ; i < tFields.size(); i++)
					{
						devGroup.addField(tFields.get(i));
					}

					fields.removeAllElements();
					fields.addElement(devGroup);
					nonChanMembersGroup.addFields(fields);
				}
			}
		}

		// The LSS entry is titled as proxied by RDM but is keyed with the RDM type and the
		// "ProxyBR" suffix, so its keys stay apart from the plain RDM ones.
		DeviceType rdmType = new DeviceType(DeviceTypeConstantInformation.RDM);
		DeviceType lssType = new DeviceType(DeviceTypeConstantInformation.LSS);

		if(hasRDM10Site)
		{
			hasNonChanMembers = true;
			createRdmsProgressBar(rdmType.getDisplayName(), "", fields, nonChanMembersGroup);
		}

		if(hasLSSProxySite)
		{
			hasNonChanMembers = true;
			createRdmsProgressBar(lssType.getDisplayName() + " Proxied by RDM", "ProxyBR", fields, 
					nonChanMembersGroup);
		}

		// The non-channel group is added only when some type or the RDM or LSS case marked it as
		// needed.
		if(hasNonChanMembers)
		{
			fields.removeAllElements();
			fields.addElement(nonChanMembersGroup);
			wnd.addFields(fields);
		}

		// channelsInInstall is a field, so it holds the channels collected across every requested
		// type.
		if(hasChanMembers && !channelsInInstall.isEmpty())
		{
			fields.removeAllElements();
			// Bubble sort by ascending channel id with an early stop; for ids [3,1,2] the first
			// pass gives [1,2,3] and the second pass finds no swap and stops.
			int n = channelsInInstall.size();

			Channel ci ;
			Channel cii ;
			// bubble sort the channels by channel id
			while (--n > 0) // n > 0 is safe, making sure we dont index at -1
			{
				boolean isSorted = true;

				for (int i = 0; i < n; i++) 
				{
					ci = channelsInInstall.get(i);
					if (ci.getChannelId() > (cii = channelsInInstall.get(i + 1)).getChannelId()) 
					{
						channelsInInstall.set(i, cii) ;
						channelsInInstall.set(i+1, ci) ;
						isSorted = false;
					}
				}

				if (isSorted) 
					break;
			}

			// Each channel gets a check field named by its index after sorting.
			for (int i=0; i<channelsInInstall.size(); i++)
			{
				Channel c = channelsInInstall.elementAt(i);
				UICheckField chan = new UICheckField(c.getChannelAlias(), 
						false, false, false) ;
				chan.getComponent().setName("chkChannel" + i);
				// The bare channel instance id is the key that kind 2 events without a type code
				// look up.
				installComponents.put(c.getInstanceId(), chan) ;
				SwdlLogger.debug(FILE, "Added : " + c.getInstanceId());
				fields.addElement(chan);

				// Check fields are added in rows of four, and any leftover fields are flushed
				// after the loop.
				if(fields.size() == 4)
				{
					channelDevicesGroup.addFields(fields);
					fields.removeAllElements();
				}
			}

			if(fields.size() != 0)
				channelDevicesGroup.addFields(fields);
			fields.removeAllElements();
			fields.addElement(channelDevicesGroup);
			wnd.addFields(fields);
		}

		// Created last, so install messages appear below the meter and channel groups.
		installText = new UITextArea("", false, false, false, "", 10000);
		((JTextArea)installText.getComponent()).setRows(10);
		((JTextArea)installText.getComponent()).setColumns(40);
		UIConfigGroup iFlds = new UIConfigGroup("Install Messages");
		iFlds.addField(installText);
		fields.removeAllElements();
		fields.addElement(iFlds);
		wnd.addFields(fields);

		return wnd;
	}

	/**
	 * One check field per device, titled by alias, plus a larger message area; every element of
	 * devices must be an IPDevice or the cast throws.
	 */
	private UIConfigGroup createChangeVlanPanel(SubSystem subSystem, Device[] devices)
	{
		SwdlLogger.info(FILE, "In createChangeVlanPanel.");

		UIConfigGroup wnd  = new UIConfigGroup("VLAN Change");
		UIConfigGroup tmp  = new UIConfigGroup("Devices");
		Vector<Object> fields = new Vector<Object>();

		for(int i =0 ; i< devices.length; i++) 
		{
			IPDevice ipDev = (IPDevice)devices[i];
			UICheckField chan = new UICheckField(ipDev.getDevAlias(), 
					false, false, false) ;
			chan.getComponent().setName("chkChangeVlanDevice" + i);

			// A later device with the same address replaces the earlier one in the map, so only
			// the later field receives updates.
			changeVlanComponents.put(ipDev.getIpAddressNoDNS(), chan);
			tmp.addField(chan) ;	
		}

		fields.removeAllElements();
		fields.addElement(tmp);
		wnd.addFields(fields);

		changeVlanText = new UITextArea("", false, false, false, "", 10000);
		((JTextArea)changeVlanText.getComponent()).setRows(15);
		((JTextArea)changeVlanText.getComponent()).setColumns(40);
		UIConfigGroup iFlds = new UIConfigGroup("VLAN Change Messages");
		iFlds.addField(changeVlanText);
		fields.removeAllElements();
		fields.addElement(iFlds);
		wnd.addFields(fields);

		return wnd;
	}

	/**
	 * Adds two RDM meters labelled "1" and "2" to the given group, keyed by RDM type and instance
	 * ids formed from the number and instanceType, for example "1ProxyBR" and "2ProxyBR", or just
	 * "1" and "2" when instanceType is empty.
	 */
	private void createRdmsProgressBar(String groupName, String instanceType, Vector<Object> fields, UIConfigGroup group)
	{
		DeviceType deviceType = new DeviceType(DeviceTypeConstantInformation.RDM);
		UIConfigGroup rdmGroup = new UIConfigGroup(groupName);

		for(int i = 0; i < 2; i++)
		{
			UIProgressBar pb = new UIProgressBar(DeviceTypeConstantInformation.RDM.getDisplayName() + " " + (i+1));
			pb.getComponent().setPreferredSize(new Dimension(80, 20));
			pb.getComponent().setBackground(Color.white) ; 
			pb.getComponent().setForeground(Color.green) ;
			rdmGroup.addField(pb);
			// Events for these meters must use the matching instance id and the RDM type code.
			installComponents.put(makeKey((i+1) + instanceType, deviceType), pb);
			ProgBarInfo pgBarInfo = new ProgBarInfo(DeviceTypeConstantInformation.RDM.getDisplayName(), 
					DeviceTypeConstantInformation.RDM.getDisplayName() + " " + (i+1) + instanceType,
					makeKey((i+1) + instanceType, deviceType));
			instPgBar.add(pgBarInfo);

			SwdlLogger.info(FILE, "Creating and adding install progress meter " + makeKey((i+1) + instanceType, deviceType));
		}

		fields.removeAllElements();
		fields.addElement(rdmGroup);
		group.addFields(fields);
	}

	/**
	 * The site layout: each requested type gets a group with one meter per LAN carrying it, with
	 * no proxy, channel or RDM handling, and the message area in the same group.
	 */
	protected UIConfigGroup createSrvcShopInstallPanel(SubSystem subSystem, DeviceTypeConstantInformation[] devicesToBeUpdated)
	{
		SwdlLogger.info(FILE, "In createSrvcShopInstallPanel.");
		UIConfigGroup tmp = new UIConfigGroup("Install");
		Vector<Object> fields = new Vector<Object>();

		for (DeviceTypeConstantInformation t : devicesToBeUpdated) 
		{
			DeviceType deviceType = new DeviceType(t);

			SwdlLogger.info(FILE, "In createSrvcShopInstallPanel(). Total devicetypes:" + devicesToBeUpdated.length + 
					" Currently inspecting device type:" + deviceType.getDeviceTypeString());

			// The type group is added even when no LAN carries the type, leaving an empty heading.
			UIConfigGroup typeGroup = new UIConfigGroup(deviceType.getDisplayName());

			SwdlLogger.info(FILE, "Inspecting all lans for devices of type " + 
					deviceType.getDeviceTypeString());

			for (Enumeration<Lan> es = subSystem.getAllLans(); 
			es.hasMoreElements();) 
			{
				Lan l = es.nextElement();

				for (Enumeration<DeviceType> ds = l.getAllDeviceTypes(); 
				ds.hasMoreElements();) 
				{
					DeviceType d = ds.nextElement();

					if (d.equals(deviceType)) 
					{
						UIProgressBar pb = new UIProgressBar(l.getLanAlias());
						pb.getComponent().setName("pbInstall" + deviceType.getDisplayName());
						pb.getComponent().setPreferredSize(new Dimension(80, 20));
						pb.getComponent().setBackground(Color.white) ; 
						pb.getComponent().setForeground(Color.green) ;
						typeGroup.addField(pb);
						// Keys follow the LAN form of makeKey, so kind 2 events with the LAN
						// instance id and type code find the meter.
						installComponents.put(makeKey(l.getInstanceId(), d), pb) ;
						ProgBarInfo pgBarInfo = new ProgBarInfo(deviceType.getDisplayName(), 
								l.getLanAlias(), makeKey(l.getInstanceId(), d));
						instPgBar.add(pgBarInfo);
						SwdlLogger.info(FILE, "Creating and adding SrvcShopInstall progress meter " + 
								makeKey(l.getInstanceId(), d) + "for lan " + l.getLanAlias());
					}
				}
			}

			fields.removeAllElements();
			fields.addElement(typeGroup);
			tmp.addFields(fields);
		}

		installText = new UITextArea("", false, false, false, "", 10000);
		((JTextArea)installText.getComponent()).setRows(10);
		((JTextArea)installText.getComponent()).setColumns(40);
		UIConfigGroup iFlds = new UIConfigGroup("Install Messages");
		iFlds.addField(installText);
		fields.removeAllElements();
		fields.addElement(iFlds);
		tmp.addFields(fields);

		return tmp;
	}

	/**
	 * Makes a lookup key suitable for the internal maps using the instance id and 
	 * deviceType
	 *
	 * @param instanceId the device instance id
	 * @param deviceType the device type
	 */
	protected String makeKey(String instanceId, DeviceType deviceType) 
	{
		// Key format is instance id, a colon, then the type's getDeviceType value, for example
		// "L1:7"; it is used for both building and looking up meters.
		return instanceId + ":" + deviceType.getDeviceType();
	}

	/**
	 * Reacts only when the id is "ProgressLogEvent" and the message matches exactly, then posts a
	 * write-log event with the same operation id to the shared DiscriminatorCtrl.
	 */
	@Override
	public void statusCb(SWDLEvent e, Object obj)
	{
		// Check for the log file and update the same
		if(e.getId().equals("ProgressLogEvent") &&
				e.getAdditionalMsg().equals("Write Progress to Log File"))
		{
			SwdlLogger.info(FILE,"ProgressUpdateGuiPacket: Got a " + 
					"WRITEPROGRESSTOLOGFILE event");
			SWDLProgressLogEvent progLogFileEvent = new SWDLProgressLogEvent(null, 
					"Write Log File", e.getOperationId()) ;
			DiscriminatorCtrl.instance().addEvent(progLogFileEvent);
		}	
	}

	/**
	 * Fixed identifier this callback gives to the status callback interface.
	 */
	@Override
	public String name()
	{
		return "ProgressUpdateGuiPacket";
	}

	/**
	 * Reports whether an install entry exists under the makeKey key for this instance id and type
	 * code; channel check fields can never match, because their keys lack the ":" suffix.
	 */
	public boolean checkInstallBarKey(String instanceId, int devTypeCode)
	{
		UIProgressBar pb = (UIProgressBar)installComponents.get(makeKey(instanceId, new DeviceType(devTypeCode)));

		if (pb != null)
			return true;
		else
			return false;
	}

	/**
	 * Pairs a meter's device display name and label with its lookup key for the tranPgBar and
	 * instPgBar lists.
	 */
	protected class ProgBarInfo
	{
		String deviceName;
		String barName;
		String key;

		ProgBarInfo(String devName, String bar, String meterKey)
		{
			deviceName = devName;
			barName = bar;
			key = meterKey;
		}
	}
}
