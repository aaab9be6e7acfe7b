/*
 * Posts a sequence of progress-log events for operation 41 to the discriminator's event queue and
 * checks the report file the log manager writes. copyConf points SWDLCFGPATH at a fresh copy of
 * conf/. The test starts the discriminator thread unless it is already running, creates the log
 * manager, posts the events in order and polls the file until the last text appears.
 */
package swdl.ProgressLogs;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLProgressLogEvent;
import swdl.Util.ApplParams;

public class SWDLLogManagerTest {

    @BeforeClass
    public static void copyConf() throws IOException {
        Path source = Paths.get("conf");
        Path target = Files.createTempDirectory("swdlcfg");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = target.resolve(source.relativize(from).toString());
                // Folders are created rather than copied because the walk starts at conf/ itself,
                // whose target is the temporary folder that already exists; Files.copy would throw
                // for it.
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to);
                }
            }
        }
        System.setProperty("SWDLCFGPATH", target.toString());
    }

    @Test
    public void writesReportFromProgressLogEvents() throws Exception {
        DiscriminatorCtrl ctrl = DiscriminatorCtrl.instance();
        // The controller is a shared instance; starting a thread that was already started throws
        // IllegalThreadStateException.
        if (Thread.State.NEW == ctrl.getState()) {
            ctrl.start();
        }
        // Creates the log manager before any event is posted; the instance itself is not needed.
        SWDLLogManager.getInstance();
        Hashtable<String, String> setup = new Hashtable<String, String>();
        setup.put("Operation ID: ", "41");
        setup.put("Operation Type", "Install");

        // Every event carries operation id 41, so all of them apply to the report named by this
        // first one.
        ctrl.addEvent(new SWDLProgressLogEvent("Operation_41-test.log", "Initialize", 41));
        ctrl.addEvent(new SWDLProgressLogEvent(setup, "Update Operation Setup table", 41));
        ctrl.addEvent(new SWDLProgressLogEvent(OperationStep.OPERATION_STARTED, "Current Time", 41));
        ctrl.addEvent(new SWDLProgressLogEvent(OperationStep.OPERATION_COMPLETED, "Current Time", 41));
        ctrl.addEvent(new SWDLProgressLogEvent(null, "Write Log File", 41));
        ctrl.addEvent(new SWDLProgressLogEvent("Channels 1, 2: done", GenerateDevicesGroupInstallationStatusLog.UPDATE_GROUP_STATUS, 41));

        File report = new File(ApplParams.instance().getLogPath(), "Operation_41-test.log");
        String text = "";
        // Polls up to 50 times, 100 ms apart, until the last posted text appears; the checks below
        // then see the finished file.
        for (int i = 0; i < 50 && !text.contains("Channels 1, 2: done"); i++) {
            Thread.sleep(100);
            text = report.exists() ? new String(Files.readAllBytes(report.toPath())) : "";
        }
        assertTrue(text, text.contains("Operation Type: Install"));
        assertTrue(text, text.contains("Operation ID: 41"));
        int started = text.indexOf("Operation started: ");
        int completed = text.indexOf("Operation completed: ");
        // started > 0 also rules out position 0, so other text must come before the start line,
        // and completion must follow it.
        assertTrue(text, started > 0 && completed > started);
        // the group status arrived after the first write and was added by a rewrite
        assertTrue(text, text.contains("Channels 1, 2: done"));
    }
}
