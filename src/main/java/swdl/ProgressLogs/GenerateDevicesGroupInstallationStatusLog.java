package swdl.ProgressLogs;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLProgressLogEvent;
import swdl.Util.DevicesGroupInstallationInformation;

/**
 * Adds the installation status of one group of devices (a batch of channels installed together,
 * or the site controller/RDM proxies) to the operation's report: when its install started and
 * finished, and how many devices it installed concurrently.
 */
public class GenerateDevicesGroupInstallationStatusLog implements GenerateOperationLogIF
{
    /**
     * Progress-log step that carries the status text of one group.
     */
    public static final String UPDATE_GROUP_STATUS = "Update Devices Group Installation Status";

    private final DevicesGroupInstallationInformation groupInformation;

    public GenerateDevicesGroupInstallationStatusLog(DevicesGroupInstallationInformation groupInformation)
    {
        this.groupInformation = groupInformation;
    }

    @Override
    public void generateLog(Integer operationId)
    {
        String text = groupInformation.getDescription()
                + ": install started " + format(groupInformation.getStartDate(), "never")
                + ", finished " + format(groupInformation.getEndDate(), "not yet")
                + ", devices installed concurrently: " + groupInformation.getConcurrentlyInstalledDevicesCount();
        DiscriminatorCtrl.instance().addEvent(new SWDLProgressLogEvent(text, UPDATE_GROUP_STATUS, operationId));
    }

    private static String format(Date date, String whenNull)
    {
        return (null == date) ? whenNull
                : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.CANADA).format(date);
    }
}
