/*
 * Imports four filesets through ImportComponentDialog into the local depot of a temporary copy of
 * conf/ and checks the depot and the dialog texts OptionPaneAnswerer collected. Each fileset is
 * built by fileset() in a folder of its own. importThroughDialog answers the Browse file chooser
 * with a Swing timer and then calls importFileset directly. The steps depend on order: the
 * refused, overwritten and changed imports all follow the first import of R01.00.00 under the
 * label "first".
 */
package swdl.Gui.FileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static swdl.Gui.GuiJobSteps.find;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.Test;

import swdl.Gui.FileManagerPanel;
import swdl.Gui.OptionPaneAnswerer;
import swdl.SWRepository.SWDepot;
import swdl.SWRepository.SWRepos;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.Util;

/**
 * Component > Import of the software depot manager, through the import dialog on a copy of
 * conf/ with the configuration file chosen by Browse: a fileset is imported and listed, a label in
 * use is refused, the same version again is imported only after the user confirms the overwrite,
 * and a fileset with a changed file is refused (needs a display).
 */
public class ImportComponentDialogTest
{
    private static final DeviceTypeConstantInformation TYPE = DeviceTypeConstantInformation.SITECONTROLLER;

    @Test
    public void importListsDuplicateAsksChangedFileIsRefused() throws Exception
    {
        // SWDLCFGPATH is set before the panel and the depot are first used, so the import writes
        // into this copy.
        File cfg = Files.createTempDirectory("swdlcfg").toFile();
        Util.copyDir(new File("conf").getAbsolutePath(), cfg.getPath());
        System.setProperty("SWDLCFGPATH", cfg.getPath());
        // Started before any dialog appears, so every message the dialogs show is recorded.
        OptionPaneAnswerer answerer = new OptionPaneAnswerer();
        FileManagerPanel panel = new FileManagerPanel(false);
        SWDepot depot = SWRepos.instance().getLocalDepot();

        importThroughDialog(panel, fileset("R01.00.00", false), "first");
        assertEquals("first", depot.getSWComponent("R01.00.00", new DeviceType(TYPE)).getNmaVerComponentName());
        // The payload is stored under the type's FTP login and a folder named v1.
        assertTrue(new File(cfg, "depot/" + TYPE.getFtpLogin() + "/v1/payload.bin").isFile());

        // Same fileset and same label: refused because the label is taken.
        importThroughDialog(panel, fileset("R01.00.00", false), "first");
        assertTrue(answerer.messages.toString(), answerer.messages
                .contains("Import error. The fileset cannot be imported: The label is already used in the software depot."));

        // Same version under a new label: the overwrite question is answered and the label
        // "second" ends up in the depot.
        importThroughDialog(panel, fileset("R01.00.00", false), "second");
        assertTrue(answerer.messages.toString(),
                answerer.messages.toString().contains("R01.00.00 is already in the software depot"));
        assertTrue(depot.doesLabelExist("second"));

        // The payload's first byte is flipped after its CRC was computed, so the import is refused
        // with a checksum message and R02.00.00 is never added.
        importThroughDialog(panel, fileset("R02.00.00", true), "changed");
        assertTrue(answerer.messages.toString(), answerer.messages.toString().contains("checksum"));
        assertNull(depot.getSWComponent("R02.00.00", new DeviceType(TYPE)));
        answerer.stop();
        Util.deleteDirectory(cfg);
    }

    /** What the user does in the dialog: Browse to the configuration file, type a label, Import. */
    private static void importThroughDialog(FileManagerPanel panel, File config, String label) throws Exception
    {
        ImportComponentDialog dialog = new ImportComponentDialog(new JFrame(), panel);
        // Browse opens a modal chooser, so the invokeAndWait below blocks until the chooser
        // closes; the timer fires on the event thread during that modal loop, every 100 ms, and
        // approves the file in any chooser showing.
        Timer chooser = new Timer(100, e -> {
            for (Window window : Window.getWindows())
            {
                JFileChooser files = (JFileChooser)find(window, c -> c instanceof JFileChooser);
                if (window.isShowing() && files != null)
                {
                    files.setSelectedFile(config);
                    files.approveSelection();
                }
            }
        });
        chooser.start();
        JButton browse = (JButton)find(dialog, c -> c instanceof JButton && "Browse...".equals(((JButton)c).getText()));
        EventQueue.invokeAndWait(() -> browse.doClick(0));
        // Stopped once Browse returns, so it cannot act on a later dialog.
        chooser.stop();
        ((JTextField)find(dialog, c -> "txtComponentLabel".equals(c.getName()))).setText(label);
        dialog.importFileset();
        dialog.dispose();
    }

    /** A fileset of one class 1 file (its last 4 bytes are its CRC-32); changed: a byte flipped after. */
    private static File fileset(String version, boolean changed) throws Exception
    {
        File dir = Files.createTempDirectory("fileset").toFile();
        byte[] payload = version.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(payload);
        // The last 4 bytes are the CRC-32 of the payload; for "R01.00.00" that gives 9 + 4 = 13
        // bytes.
        byte[] file = ByteBuffer.allocate(payload.length + 4).put(payload).putInt((int)crc.getValue()).array();
        // XOR with 0 leaves the byte as it is; XOR with 1 flips its lowest bit, so the stored CRC
        // no longer matches.
        file[0] ^= changed ? 1 : 0;
        Files.write(new File(dir, "payload.bin").toPath(), file);
        // size and TotalUnits are the file's full length, CRC included (13 for a nine-character
        // version).
        String body = "oid = \"" + TYPE.getOid() + "\"\nversion = \"" + version + "\"\nFileSetType = \"1\"\nProxyAgent = \""
                + TYPE.getOid() + "\"\nFileSetIndex = \"1\"\nHardwareID = \"1\"\nTotalUnits = \"" + file.length + "\"\n"
                + "{\nname = \"payload.bin\"\nsize = \"" + file.length + "\"\ntarget = \"payload.bin\"\nclass = \"1\"\n}\n";
        // The checksum covers only the body; it is written as hex on the first line, ahead of that
        // body.
        crc.reset();
        crc.update(body.getBytes(StandardCharsets.US_ASCII));
        File config = new File(dir, "swdl/swdl.cfg");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("Checksum = \"0x" + Long.toHexString(crc.getValue()) + "\"\n" + body)
                .getBytes(StandardCharsets.US_ASCII));
        return config;
    }
}
