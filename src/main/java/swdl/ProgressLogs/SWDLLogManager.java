package swdl.ProgressLogs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import swdl.Discriminator.DiscrLog;
import swdl.Discriminator.DiscrStatusCbIF;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLEvent;
import swdl.Gui.Multisite.ILogService;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.TreeTableGUI.ValidationModel;
import swdl.Util.ApplParams;
import swdl.Util.SwdlLogger;

/**
 * Writes the operation reports. The Generate*Log classes describe an operation through
 * progress-log events ("Initialize" with the report's file name, the setup tables, the
 * validation table, the step times); this manager, registered with the DiscriminatorCtrl for
 * those events, collects them per operation and writes the report as a text file in the log
 * directory on "Write Progress to Log File" (which first adds the operation's log messages) and
 * on "Write Log File". Events that arrive after the first write rewrite the file.
 */
public class SWDLLogManager implements DiscrStatusCbIF
{
    private static final String FILE = "SWDLLogManager.java";

    /**
     * Key of the ValidationModel (the validation table before the operation) in the
     * "Update TreeTable" event.
     */
    public static final String PREOPTABLEDATA = "PreOperationTableData";

    private static final String OPERATION_SETUP = "Operation Setup";
    private static final String DEVICE_SETUP = "Device Setup";
    private static final String PRE_OPERATION_TABLE = "Subsystem Status Before the Operation";
    private static final String OPERATION_STEPS = "Operation Steps";
    private static final String IA_BASELINE = "IA Baseline Management Info";
    private static final String DEVICES_GROUPS = "Devices Group Installation Status";
    private static final String PROGRESS = "Operation Progress";
    /**
     * The sections in report order; empty sections are left out.
     */
    private static final String[] SECTIONS = { OPERATION_SETUP, DEVICE_SETUP, PRE_OPERATION_TABLE, OPERATION_STEPS,
            IA_BASELINE, DEVICES_GROUPS, PROGRESS };

    private static SWDLLogManager instance = null;

    private final Map<Integer, Report> reports = new HashMap<Integer, Report>();

    private static final class Report
    {
        private final String fileName;
        private final Map<String, List<String>> sections = new LinkedHashMap<String, List<String>>();
        private boolean written = false;

        private Report(String fileName)
        {
            this.fileName = fileName;
            for (String section : SECTIONS)
                sections.put(section, new ArrayList<String>());
        }
    }

    private SWDLLogManager()
    {
        DiscriminatorCtrl.instance().registerStatusCb(new DiscrLog(), this, null);
    }

    /**
     * The first call registers the manager with the DiscriminatorCtrl; reports can only be
     * written from then on.
     */
    public static synchronized SWDLLogManager getInstance()
    {
        if (null == instance)
            instance = new SWDLLogManager();
        return instance;
    }

    public void generateLogs(GenerateOperationLogIF generator, Integer operationId)
    {
        generator.generateLog(operationId);
    }

    /**
     * Writes the text to a new file "<prefix>_<date>_<HH>_<mm>.log" in the log directory.
     *
     * @return the path of the file
     */
    public static String writeSWDepotInfoToFile(String prefix, String text)
    {
        Date now = new Date();
        String name = prefix + "_" + DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.CANADA).format(now) + "_"
                + new SimpleDateFormat("HH_mm").format(now) + ".log";
        File file = new File(ApplParams.instance().getLogPath(), name);
        write(file, Arrays.asList(text));
        return file.getPath();
    }

    @Override
    public synchronized void statusCb(SWDLEvent event, Object userData)
    {
        String step = event.getAdditionalMsg();
        Integer operationId = event.getOperationId();
        Object data = event.getStatus();

        if ("Initialize".equals(step))
        {
            reports.put(operationId, new Report((String) data));
            return;
        }
        Report report = reports.get(operationId);
        if (null == report)
        {
            SwdlLogger.warn(FILE, "No report was initialized for operation " + operationId + ", dropped: " + step);
            return;
        }

        boolean write = report.written;
        if ("Update Operation Setup table".equals(step))
            setTable(report, OPERATION_SETUP, (Map<?, ?>) data);
        else if ("Update Device Setup table".equals(step))
            setTable(report, DEVICE_SETUP, (Map<?, ?>) data);
        else if ("Update TreeTable".equals(step))
            setLines(report, PRE_OPERATION_TABLE, ((ValidationModel) ((Map<?, ?>) data).get(PREOPTABLEDATA)).toLog());
        else if ("Current Time".equals(step))
            report.sections.get(OPERATION_STEPS).add(((OperationStep) data).getDescription() + ": "
                    + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.CANADA).format(new Date()));
        else if ("Update IA Baseline Management Info".equals(step))
            report.sections.get(IA_BASELINE).add((String) data);
        else if (GenerateDevicesGroupInstallationStatusLog.UPDATE_GROUP_STATUS.equals(step))
            report.sections.get(DEVICES_GROUPS).add((String) data);
        else if ("Write Progress to Log File".equals(step))
        {
            addProgress(report, operationId);
            write = true;
        }
        else if ("Write Log File".equals(step))
            write = true;
        else
            SwdlLogger.debug(FILE, "Progress log step not handled: " + step);

        if (write)
        {
            report.written = write(new File(ApplParams.instance().getLogPath(), report.fileName), render(report));
        }
    }

    @Override
    public String name()
    {
        return "SWDLLogManager";
    }

    /**
     * Copies the operation's log messages (from the adapter of the operation) into the report.
     */
    private void addProgress(Report report, Integer operationId)
    {
        List<String> lines = report.sections.get(PROGRESS);
        lines.clear();
        try
        {
            Map<String, ILogService.LogLevel> logs = MultisiteAdapterFactory.getMultiSiteAdapter(operationId).getLogs();
            for (Map.Entry<String, ILogService.LogLevel> entry : logs.entrySet())
                lines.add("[" + entry.getValue() + "] " + entry.getKey());
        }
        catch (RuntimeException e)
        {
            SwdlLogger.warn(FILE, "No log messages for the report of operation " + operationId + ": " + e);
        }
    }

    /**
     * One "name: value" line per entry, sorted by name; trailing colons of the names are dropped.
     */
    private static void setTable(Report report, String section, Map<?, ?> table)
    {
        Map<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<?, ?> entry : table.entrySet())
            sorted.put(String.valueOf(entry.getKey()).replaceAll("[:\\s]+$", ""), String.valueOf(entry.getValue()));
        List<String> lines = report.sections.get(section);
        lines.clear();
        for (Map.Entry<String, String> entry : sorted.entrySet())
            lines.add(entry.getKey() + ": " + entry.getValue());
    }

    private static void setLines(Report report, String section, String text)
    {
        List<String> lines = report.sections.get(section);
        lines.clear();
        lines.addAll(Arrays.asList(text.split("\n")));
    }

    private static List<String> render(Report report)
    {
        List<String> out = new ArrayList<String>();
        out.add("Operation Report " + report.fileName);
        for (Map.Entry<String, List<String>> section : report.sections.entrySet())
        {
            if (section.getValue().isEmpty())
                continue;
            out.add("");
            out.add(section.getKey());
            out.add(section.getKey().replaceAll(".", "-"));
            out.addAll(section.getValue());
        }
        return out;
    }

    /**
     * @return true if the file was written
     */
    private static boolean write(File file, List<String> lines)
    {
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file)))
        {
            for (String line : lines)
            {
                writer.write(line);
                writer.newLine();
            }
            SwdlLogger.info(FILE, "Written: " + file);
            return true;
        }
        catch (IOException e)
        {
            SwdlLogger.error(FILE, "Could not write " + file, e);
            return false;
        }
    }
}
