package swdl.Sftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import swdl.Util.Util;

/**
 * The steps of Advanced Options > Generate SSH Moduli after the candidates exist (generating them
 * takes minutes): ssh-keygen screens them through the stand-in stubs/ssh-keygen.exe, the screened
 * primes are merged into SWDLCFGPATH/moduli/moduli, and the temporary folder is removed.
 */
public class ModuliGenerationTest
{
    @Test
    public void screenedCandidatesAreMergedIntoTheModuliFile() throws Exception
    {
        File cfg = Files.createTempDirectory("swdlcfg").toFile();
        Util.copyDir(new File("conf").getAbsolutePath(), cfg.getPath());
        System.setProperty("SWDLCFGPATH", cfg.getPath());
        File keygen = new File("stubs", "ssh-keygen.exe").getAbsoluteFile();
        ModuliFilesHandler handler = new ModuliFilesHandler();
        File tmp = new File(cfg, "moduli/tmp");
        // Three 1024-bit safe primes of the shipped file stand for ssh-keygen's candidates.
        List<String> candidates = Files.readAllLines(new File(cfg, "moduli/moduli").toPath()).stream()
                .filter(line -> line.matches("\\d+ \\d+ \\d+ \\d+ 1023 .*")).limit(3).collect(Collectors.toList());

        handler.prepareModuliFiles();
        Files.write(new File(tmp, "moduli.candidates.1024.0").toPath(), candidates);
        for (int substep = 0; substep < 3; substep++)
        {
            SshKeygenProcess.getInstance().startProcess(keygen.getPath(), "-M", "screen", "-O", "lines=1", "-O",
                    "start-line=" + substep, "-f", tmp + "/moduli.candidates.1024.0", tmp + "/moduli.1024.0");
        }
        handler.mergeFilesWithSafePrimes();
        handler.cleanAfterModuliGenerating();

        List<String> moduli = Files.readAllLines(new File(cfg, "moduli/moduli").toPath());
        assertEquals("# Time Type Tests Tries Size Generator Modulus", moduli.get(0));
        assertEquals(4, moduli.size());
        assertEquals(candidates.get(2).split(" ")[6], moduli.get(3).split(" ")[6]);
        assertFalse(tmp.exists());
        Util.deleteDirectory(cfg);
    }
}
