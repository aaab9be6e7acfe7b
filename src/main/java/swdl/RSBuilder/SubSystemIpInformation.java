/*
 * Tracks the boot steps of one subsystem as a queue of IP packages, obtained from
 * SubsystemIdentifier.getIpQueue, with exactly one package treated as current at a time. The
 * constructor polls the first package at once, so the getters and getRSBuilder all answer for that
 * step until setNextElement moves on. Once the queue is used up, current becomes null and the
 * getters fall back to an empty list, -1 and an empty Optional.
 */
package swdl.RSBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Queue;

import swdl.SystemComponents.SubSystemType;

/**
 * This class contains information for booting a subsystem
 */
public class SubSystemIpInformation {

    /**
     * Holds only the packages after the current one; each is removed by poll as it becomes
     * current.
     */
    private Queue<IpPackageInformation> ipQueue;
    private String informationText;
    private IpPackageInformation currentPackage;

    SubSystemIpInformation(SubsystemIdentifier identifier, String informationText) {
        this.informationText = informationText;
        this.ipQueue = identifier.getIpQueue();
        // Queue.poll returns null on an empty queue, so a subsystem without packages starts with
        // no current step.
        this.currentPackage = ipQueue.poll();
    }

    String getInformationText() {
        return informationText;
    }

    List<String> getNextIpAddresses() {
        if (currentPackage != null) {
            return currentPackage.ipAddresses;
        }
        return Collections.emptyList();
    }

    int getNumberNeededConnections() {
        if (currentPackage != null) {
            return currentPackage.numberNeededConnections;
        }
        // -1 marks that there is no current package, as opposed to a real count.
        return -1;
    }

    /**
     * Checks only the waiting packages, not the current one: with two packages, after one
     * setNextElement the second is current and isEmpty is already true.
     */
    boolean isEmpty() {
        return ipQueue.isEmpty();
    }

    void setNextElement() {
        if (!isEmpty()) {
            currentPackage = ipQueue.poll();
        }
        else {
            currentPackage = null;
        }
    }

    /**
     * Contains the IP addresses, the number of needed connections and the SiteBuilder for one boot step of a subsystem
     */
    public static class IpPackageInformation {

        private List<String> ipAddresses;
        private int numberNeededConnections;
        private SubSystemType.SiteBuilder siteBuilder;

        /**
         * Stores the list reference as given, and getNextIpAddresses hands out that same list.
         */
        public IpPackageInformation(List<String> ipAddresses, int numberNeededConnections, SubSystemType.SiteBuilder siteBuilder) {
            this.ipAddresses = ipAddresses;
            this.numberNeededConnections = numberNeededConnections;
            this.siteBuilder = siteBuilder;
        }

    }

    /**
     * Builds an RSBuilder from the SiteBuilder of the current package, if there is one
     */
    Optional<RSBuilder> getRSBuilder(SubsystemIdentifier identifier, RSBuilderCallbackIF rsbcif, Integer opId) {
        if (currentPackage != null) {
            // An empty Optional comes back both when there is no current package and when build
            // returns null.
            return Optional.ofNullable(currentPackage.siteBuilder.setSubsystemIdentifier(identifier).setCaller(rsbcif).setOpId(opId).build());
        }
        return Optional.empty();
    }

}
