/*
 * Builds the SSH Diffie-Hellman group-exchange moduli file on a background thread by running
 * ssh-keygen as an external process, then stores a salted fingerprint of the file that
 * checkModuliFingerprint can verify later. A run has four stages: initialisation, then
 * generate-then-screen passes for each key length until at least 30 screened primes exist, then
 * the merge, then the finish. The finish also runs after an IOException or InterruptedException,
 * so the in-progress flag and the menu item are restored in those cases. Start, progress and
 * completion go out as summary events named by operationId, and all file work goes through
 * ModuliFilesHandler in a tmp directory that is cleared before and after the run.
 */
package swdl.Sftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

import org.apache.sshd.common.IABaselineEventWindowsEventLog;
import org.apache.sshd.server.kex.ModuliFingerprint;
import org.apache.sshd.server.kex.ModuliFingerprintSalt;

import pnm.ui.UIDialog;

import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLProgressLogEvent;
import swdl.Gui.Multisite.MultisiteManager;
import swdl.Gui.Summary.ModuliGenerationCompletedEvent;
import swdl.Gui.Summary.ModuliGenerationStartedEvent;
import swdl.Gui.Summary.ModuliGenerationUpdateProgressEvent;
import swdl.Gui.Summary.SummaryAdapter;
import swdl.Gui.SwdlDownloadMenu;
import swdl.Operations.OperationsManager;
import swdl.ProgressLogs.OperationStep;
import swdl.SiteStateDB.OperationStatus;
import swdl.Util.IABaselineEvent;
import swdl.Util.OperationType;
import swdl.Util.SwdlLogger;

public class DHGEX {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile DHGEX instance = null;
    private final String FILE = this.getClass().getSimpleName();
    /**
     * Computed when the class loads, and trim() is called on the value, so the CYGWINPATH system
     * property (and SWDLCFGPATH below) must be set before first use.
     */
    private static final String SSH_KEY_GEN_PATH = System.getProperty("CYGWINPATH").trim() + File.separator + "ssh-keygen.exe";
    private static final String OPERATION_NAME = "SSH Moduli generation ";
    /**
     * Number of screened primes per key length that ends the generate/screen loop; it is also the
     * count at which that key length's progress share is full.
     */
    private static final int MIN_NUM_OF_PRIMES_FOR_GIVEN_KEY_LENGTH = 30;
    private static final String MODULI_DIR = System.getProperty("SWDLCFGPATH").trim() + File.separator + "moduli" + File.separator;
    /**
     * Package-visible merged output, which is passed to ModuliFingerprint both when the
     * fingerprint is made and when it is checked.
     */
    static final String MODULI_FILE = MODULI_DIR + "moduli";
    static final String MODULI_FINGERPRINT = System.getProperty("SWDLCFGPATH").trim() + File.separator + "moduliFingerprint";
    /**
     * Work area for moduli.candidates.<bits>.<step> files from generation and moduli.<bits>.<step>
     * files from screening.
     */
    private static final String MODULI_TEMP_DIR = MODULI_DIR + "tmp" + File.separator;
    private static final int[] KEY_LENGTHS = {1024, 2048};
    private static final int[] TOTAL_TIME_PERCENTAGE = {10, 90}; //First entry represent what percentage (in total 100) will represent key with 1024. Second what will represent key with 2048
    private static final int[] CANDIDATES_GENERATING_TIME_PERCENTAGE = {75, 15}; //Candidates for one specific key
    /**
     * Each candidates file is screened in this many slices, so progress can be reported and
     * screening can stop early once enough primes exist.
     */
    private static final int SCREENING_SUBSTEPS_NUMBER = 20;
    /**
     * Null until the first run; each run replaces it with a new id, and that id names every
     * summary event of the run.
     */
    private Integer operationId = null;
    private boolean isModuliGenerationInProgress = false;
    private ModuliFilesHandler moduliFilesHandler = new ModuliFilesHandler();

    public Integer getOperationId() {
        return operationId;
    }

    public boolean isModuliGenerationInProgress() {
        return isModuliGenerationInProgress;
    }

    /**
     * The first test avoids locking once the instance exists; the second test, inside the lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static DHGEX getInstance() {
        if (null == instance) {
            synchronized (DHGEX.class) {
                if (null == instance) {
                    instance = new DHGEX();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once while the work runs on a new thread named after the operation; without
     * ssh-keygen.exe at the Cygwin path, only a warning dialog is shown.
     */
    public void generateModuli() {
        if (isCygwinFileExisted()) {
            new Thread(this::runThreadMethod, OPERATION_NAME).start();
        } else {
            UIDialog.showWarningDialog(MultisiteManager.getMultisiteManager(),
                    "Generating SSH Moduli cannot be started.\n" + "Please install Motorola Common Cygwin", true);
        }
    }

    private boolean isCygwinFileExisted() {
        return new File(SSH_KEY_GEN_PATH).exists();
    }

    private void runThreadMethod() {
        // The start time lets finishModuliGeneration report total seconds; the stages must run in
        // this order because init clears tmp, generation fills it, merge reads it and finish
        // deletes it.
        long startTime = new Date().getTime();
        try {
            initGenerateModuli();
            generateModuliUsingSshKeygen();
            mergeFilesWithSafePrimes(); //creating the merged moduli file
            finishModuliGeneration(startTime, true);
        } catch (IOException | InterruptedException e) {
            SwdlLogger.error(FILE, "Moduli generation, exception: " + e);
            finishModuliGeneration(startTime, false);
        }
    }

    private void initGenerateModuli() throws IOException {
        isModuliGenerationInProgress = true; //Moduli generation started
        // Disabled first so a second run cannot be started from the menu while this one prepares
        // its files.
        enableGenerateModuliMenuItem(false);
        Integer prevOperationId = operationId; //operation id of the previous run, null on the first run

        try {
            operationId = OperationsManager.instance().getNextOpId();
        } catch (Exception e) {
            SwdlLogger.panic(10, getClass().getCanonicalName(), "Error: Unable to get new operation id " + e);
        }
        // The started event carries this run's name and id plus the previous run's name.
        SummaryAdapter.getInstance().handleEvent(new ModuliGenerationStartedEvent(OPERATION_NAME + operationId, "" + operationId, OPERATION_NAME + prevOperationId));
        // Clears leftovers in tmp so the prime counts for this run start at zero.
        moduliFilesHandler.prepareModuliFiles();
        OperationType.SSH_MODULI_GENERATION.generateLogs(operationId);
    }

    private void generateModuliUsingSshKeygen() throws IOException, InterruptedException {
        // Key lengths are processed in order, 1024 then 2048; the index also selects the matching
        // entries of the percentage tables.
        for (int i = 0; i < KEY_LENGTHS.length; i++) {
            int keyLength = KEY_LENGTHS[i];
            // step == 0 forces one pass before the count is checked. Later passes write new
            // step-numbered files and run only while fewer than 30 primes exist, counted over all
            // steps: for example, 18 primes after step 0 starts step 1, and 31 in total ends the
            // loop.
            for (int step = 0; step == 0 || !enoughSafePrimesAreGenerated(keyLength); step++) {
                long startTime = new Date().getTime();
                generateCandidates(i, step, startTime);
                reportProgress(operationId, i);
                screenCandidatePrimesForSuitability(operationId, MODULI_TEMP_DIR, i, step);
                long endTime = new Date().getTime();
                SwdlLogger.debug(FILE, "Generating moduli for key length: " + keyLength + ", " + "step: " + step + ", total time: " + (endTime - startTime) / 1000);
            }
        }
    }

    private void generateCandidates(int index, int step, long startTime) throws IOException, InterruptedException {
        int keyLength = KEY_LENGTHS[index]; //key-length will be 1024 first times and 2048 second time
        reportProgress(operationId, index);
        // startTime is the start of the pass, so the logged time covers the progress report as
        // well as ssh-keygen.
        generateCandidatePrimes(MODULI_TEMP_DIR, keyLength, step);
        long endTime = new Date().getTime();
        SwdlLogger.debug(FILE, "Generating moduli for key length: " + keyLength + ", " + "step: " + step + ", generate candidate time: " + (endTime - startTime) / 1000);
    }

    /**
     * Runs after success and after failure; cleanup errors are only logged so that the
     * fingerprint, the events, the report and re-enabling the menu item still happen.
     */
    private void finishModuliGeneration(long startTime, boolean success) {
        try {
            moduliFilesHandler.cleanAfterModuliGenerating();
        } catch (IOException e) {
            SwdlLogger.error(FILE, "Exception in finishModuliGeneration(), " + e);
        }
        // The fingerprint is made even after a failed run, over whatever the merged moduli file
        // then holds.
        createModuliFingerprint();

        // Whole seconds; integer division drops the remainder.
        Long totalTime = (new Date().getTime() - startTime) / 1000;
        SummaryAdapter.getInstance().handleEvent(new ModuliGenerationCompletedEvent(OPERATION_NAME + operationId, "" + operationId, totalTime, success));
        if (success) {
            new IABaselineEvent().reportIABaselineEvent(operationId.intValue(), IABaselineEventWindowsEventLog.LogLevel.INFO, "SSH service Diffie-Hellman Moduli creation successful.");
        } else {
            new IABaselineEvent().reportIABaselineEvent(operationId.intValue(), IABaselineEventWindowsEventLog.LogLevel.WARNING, "SSH service Diffie-Hellman Moduli creation failed.");
        }
        generateReport();
        isModuliGenerationInProgress = false;
        enableGenerateModuliMenuItem(true);
    }

    private void createModuliFingerprint() {
        try {
            ModuliFingerprint moduliFingerprint = new ModuliFingerprint();
            moduliFingerprint.setSalt(new ModuliFingerprintSalt().getSalt());
            moduliFingerprint.createModuliFingerprint(new File(MODULI_FILE).toURI().toURL(), MODULI_FINGERPRINT);
        } catch (Exception e) {
            SwdlLogger.error(FILE, "Exception in createModuliFingerprint(), " + e);
        }
    }

    /**
     * Uses the same salt source as createModuliFingerprint. It returns true only if the check
     * returns normally; any exception, a missing file included, raises a warning baseline event
     * and returns false.
     */
    public boolean checkModuliFingerprint() {
        ModuliFingerprint moduliFingerprint = new ModuliFingerprint();
        moduliFingerprint.setSalt(new ModuliFingerprintSalt().getSalt());
        try {
            moduliFingerprint.checkModuliFingerprint(new File(MODULI_FILE).toURI().toURL(), new File(MODULI_FINGERPRINT).toURI().toURL());
            SwdlLogger.info(getClass().getSimpleName(), "Checking moduli fingerprint finished successfully.");
            return true;
        } catch (Exception e) {
            new IABaselineEvent().reportIABaselineEvent(IABaselineEventWindowsEventLog.LogLevel.WARNING, "Diffie-Hellman Group Exchange Moduli file validation failed.");
            SwdlLogger.warn(getClass().getSimpleName(), "Diffie-Hellman Group Exchange Moduli file validation failed. Exception: " + e);
        }
        return false;
    }

    private void generateReport() {
        //These 2 lines fill discriminator tab in summary screen
        SWDLProgressLogEvent sWDLProgressEvent = new SWDLProgressLogEvent(OperationStep.OPERATION_COMPLETED, "Current Time", operationId);
        DiscriminatorCtrl.instance().addEvent(sWDLProgressEvent);
        SWDLProgressLogEvent sWDLProgressEvent1 = new SWDLProgressLogEvent(null, "Write Log File", operationId);
        DiscriminatorCtrl.instance().addEvent(sWDLProgressEvent1);
    }

    /**
     * The operationId parameter hides the field; callers pass the field.
     */
    private void reportProgress(int operationId, int index) {
        int progress = calculatePercentage(index);
        OperationStatus status = new OperationStatus(OperationStatus.State.INPROGRESS_SUCCESS, progress);
        SummaryAdapter.getInstance().handleEvent(new ModuliGenerationUpdateProgressEvent(OPERATION_NAME + operationId, "" + operationId, status));
    }

    /**
     * Adds the full shares of earlier key lengths, then this length's share scaled by progress:
     * candidate generation counts for CANDIDATES_GENERATING_TIME_PERCENTAGE of it, and screened
     * primes (capped at 30) fill the rest. For example, index 1 with 10 primes gives 10 + 90*(15 +
     * 85*10/30)/100 = 10 + 90*43/100 = 48.
     */
    private int calculatePercentage(int indexForKeyLength) {
        // For key-length 1024 first element, for key-length 2048 second element will be calculated
        int numberForPercentage = 0;
        for (int index = 0; index < indexForKeyLength; index++) {
            numberForPercentage += TOTAL_TIME_PERCENTAGE[index];
        }
        int primesPercentagePerKeyLength = getNumberOfGeneratedPrimesForGivenKeyLength(KEY_LENGTHS[indexForKeyLength]);
        // With no prime yet, even the candidate share is left out, so progress stays at the
        // earlier lengths' total; index 0 then gives 0, which is raised to 1.
        if (primesPercentagePerKeyLength > 0) {
            if (primesPercentagePerKeyLength > MIN_NUM_OF_PRIMES_FOR_GIVEN_KEY_LENGTH) {
                primesPercentagePerKeyLength = MIN_NUM_OF_PRIMES_FOR_GIVEN_KEY_LENGTH;
            }
            int mergedPercentagePerKeyLength = CANDIDATES_GENERATING_TIME_PERCENTAGE[indexForKeyLength]
                    + (100 - CANDIDATES_GENERATING_TIME_PERCENTAGE[indexForKeyLength]) * primesPercentagePerKeyLength / MIN_NUM_OF_PRIMES_FOR_GIVEN_KEY_LENGTH;
            numberForPercentage += TOTAL_TIME_PERCENTAGE[indexForKeyLength] * mergedPercentagePerKeyLength / 100;
        }
        if (0 == numberForPercentage) {
            numberForPercentage = 1;
        }
        SwdlLogger.debug(FILE, "Returning SSH Moduli calculation percentage: " + numberForPercentage);
        return numberForPercentage;
    }

    private void mergeFilesWithSafePrimes() throws IOException {
        moduliFilesHandler.mergeFilesWithSafePrimes(); //skipping 'candidates' files
    }

    private boolean enoughSafePrimesAreGenerated(int keyLength) {  // if at least 30 safe primes were screened - breaks 'for' in generateModuliUsingSshKeygen()
        return getNumberOfGeneratedPrimesForGivenKeyLength(keyLength) >= MIN_NUM_OF_PRIMES_FOR_GIVEN_KEY_LENGTH;
    }

    /**
     * Sums the lines of every moduli.<bits>.* file in tmp across all steps, one prime per line; if
     * tmp is missing, listFiles returns null, and the resulting exception is logged and the count
     * so far returned.
     */
    private int getNumberOfGeneratedPrimesForGivenKeyLength(int keyLength) {
        int allPrimes = 0;
        try {
            for (File file : new File(MODULI_TEMP_DIR).listFiles()) {
                if (file.getName().startsWith("moduli." + keyLength + ".") && !file.getName().startsWith("moduli.candidates." + keyLength + ".")) {
                    allPrimes += getLineNumber(file); //counts lines of all screened moduli files, skipping candidate files
                }
            }
        } catch (Exception e) {
            SwdlLogger.error(FILE, "exception in getNumberOfGeneratedPrimesForGivenKeyLength(), " + e);
        }
        return allPrimes;
    }

    /**
     * Counts every line, blank ones included; a file that cannot be read counts as 0.
     */
    private int getLineNumber(File file) {
        // 3 16580 2 6 100 3 1312442301064652673374463337887224028693114995454652
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            int lines = 0;
            while (reader.readLine() != null) {
                lines++;
            }
            return lines;
        } catch (IOException e) {
            SwdlLogger.error(FILE, "exception in getLineNumber(), " + e);
        }
        return 0;
    }

    private void enableGenerateModuliMenuItem(boolean enabled) {
        // The cast assumes the frame's menu bar is a SwdlDownloadMenu; if there is no menu bar
        // yet, the item is left as it is.
        SwdlDownloadMenu menuBar = (SwdlDownloadMenu) MultisiteManager.getMultisiteManager().getJMenuBar();
        if (null != menuBar)
            menuBar.m_generateModuli.setEnabled(enabled);
    }

    private void generateCandidatePrimes(String dir, int keyLength, int step) throws IOException, InterruptedException {
        String pathToCandidateFile = dir + "moduli.candidates." + keyLength + "." + step;
        // ssh-keygen -M generate writes candidate primes of keyLength bits; the owner is then
        // given write rights on the new file where ACLs exist.
        SshKeygenProcess.getInstance().startProcess(SSH_KEY_GEN_PATH, "-M", "generate", "-O", "bits=" + keyLength, pathToCandidateFile);
        moduliFilesHandler.setWritePermissionsForOwner(pathToCandidateFile, true);
    }

    private void screenCandidatePrimesForSuitability(Integer operationId, String dir, int index, int step) throws IOException, InterruptedException {
        int keyLength = KEY_LENGTHS[index];
        String pathToCandidateFile = dir + "moduli.candidates." + keyLength + "." + step;
        String pathToModuliFile = dir + "moduli." + keyLength + "." + step;
        int lines = getLineNumber(new File(pathToCandidateFile)) / SCREENING_SUBSTEPS_NUMBER;
        for (int substep = 0; substep < SCREENING_SUBSTEPS_NUMBER; substep++) {
            // Each slice screens its own range of the candidates file, and every slice writes to
            // the same moduli.<bits>.<step> file.
            SshKeygenProcess.getInstance().startProcess(SSH_KEY_GEN_PATH, "-M", "screen", "-O", "lines=" + lines, "-O", "start-line=" + lines * substep, "-f",
                    pathToCandidateFile, pathToModuliFile);
            moduliFilesHandler.setWritePermissionsForOwner(pathToModuliFile, true);
            reportProgress(operationId, index);
            // Checked after each slice, so screening stops as soon as the running total over all
            // steps reaches 30; the outer loop then ends as well.
            if (enoughSafePrimesAreGenerated(keyLength)) {
                SwdlLogger.debug(FILE, "enoughSafePrimesAreGenerated() returned true for keyLength = " + keyLength);
                break;
            }
        }
    }
}
