/*
 * Keeps one process-wide list of software components built from the local depot, each pairing a
 * device type and a version string with the depot entry it came from. getInstance creates the
 * holder on first use, and creating it loads the list from the depot. refreshSoftwareComponents
 * rebuilds the list, and the query methods read it under the same lock.
 */
package swdl.SiteStateDB;

import java.util.ArrayList;
import java.util.List;

import swdl.SWRepository.SWComponent;
import swdl.SWRepository.SWDepot;
import swdl.SWRepository.SWRepos;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

public class SoftwareComponentsInDepot {

	private static SoftwareComponentsInDepot instance = null;
	/**
	 * Each refresh replaces this list rather than clearing it, so components added through
	 * addSoftwareComponent are lost at the next refresh.
	 */
	private List<SoftwareComponent> softwareComponents = null;
	private SWDepot swDepot; 

	private SoftwareComponentsInDepot() {
		swDepot = SWRepos.instance().getLocalDepot();
		refreshSoftwareComponents();
	}

	public synchronized void addSoftwareComponent(SoftwareComponent sc) {
		softwareComponents.add(sc);
	}

	public synchronized List<SoftwareComponent> getSoftwareComponents() {
		// Returns a copy, so callers can iterate it while another thread refreshes or adds.
		return new ArrayList<SoftwareComponent>(softwareComponents);
	}
	
	public synchronized List<SoftwareComponent> getSoftwareComponents(DeviceTypeConstantInformation typeOfDevice) {
		List<SoftwareComponent> typeSoftwareComponents = new ArrayList<SoftwareComponent>();
		for(SoftwareComponent softwareComponent : softwareComponents) {
			// Compares by reference, so a match needs the very same constant object.
			if(softwareComponent.getTypeOfDevice() == typeOfDevice) {
				typeSoftwareComponents.add(softwareComponent);
			}
		}
		return typeSoftwareComponents;
	}

	public synchronized void refreshSoftwareComponents() {
		softwareComponents = new ArrayList<SoftwareComponent>();
		for (SWComponent swComponent : swDepot.getSWComponents()) {
			SoftwareComponent sc = new SoftwareComponent(swComponent.getDeviceType().getDeviceTypeConstantInformation(), swComponent.getNmaVersionString());
			sc.setSwComponent(swComponent);
			softwareComponents.add(sc);
		}
	}

	public static SoftwareComponentsInDepot getInstance() {
		synchronized (SoftwareComponentsInDepot.class) {
			if (null == instance) {
				instance = new SoftwareComponentsInDepot();
			}
			return instance;
		}
	}
	
	public static SWComponent findSoftwareComponentByVersion(String version) {
		// Only the first whitespace-separated token is compared, so "1.2.3 build" is looked up as
		// "1.2.3". The first component with that version wins, null means none matched, and a null
		// version cannot be split.
		String pureVersion = version.split("\\s+")[0];
		for(SoftwareComponent softwareComponent : SoftwareComponentsInDepot.getInstance().getSoftwareComponents()) {
			if(pureVersion.equals(softwareComponent.getSwComponent().getNmaVersionString())) {
				return softwareComponent.getSwComponent();
			}
		}
		return null;
	}

}
