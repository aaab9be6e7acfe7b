/*
 * Handles the files of moduli generation: it grants and withdraws write access through Windows ACL
 * entries, creates and empties the tmp work directory, and joins the screened moduli files into
 * the final moduli file. The expected order is prepareModuliFiles, setWritePermissionsForOwner on
 * each new file, mergeFilesWithSafePrimes, then cleanAfterModuliGenerating, which removes tmp and
 * withdraws the Users group's write entries. Where a path has no ACL view, the permission changes
 * are skipped.
 */
package swdl.Sftp;

import com.sun.jna.platform.win32.Advapi32Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.FileOwnerAttributeView;
import java.nio.file.attribute.UserPrincipal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import swdl.Util.SwdlLogger;

public class ModuliFilesHandler {
    private final String FILE = this.getClass().getSimpleName();
    private static final String MODULI_DIR = System.getProperty("SWDLCFGPATH").trim() + File.separator + "moduli" + File.separator;
    private static final String MODULI_TEMP = MODULI_DIR + "tmp" + File.separator;
    private static final String MODULI_FILE = MODULI_DIR + "moduli";
    /**
     * Well-known SID of the built-in Users group; it is resolved to an account name at each call
     * rather than using a fixed name.
     */
    private static final String USERS_GROUP_SID = "S-1-5-32-545";

    /**
     * mkdir creates only tmp itself, so the moduli directory must already exist; its boolean
     * result is ignored.
     */
    private void createTemporaryDir() {
        new File(MODULI_TEMP).mkdir();
    }

    /**
     * Users write access on the moduli directory comes first, then old tmp contents are removed, a
     * fresh tmp is created and its owner is given write access.
     */
    void prepareModuliFiles() throws IOException {
        setWritePermissionsForUsersGroup(MODULI_DIR, true);
        deleteTemporaryModuliFiles();
        createTemporaryDir();
        setWritePermissionsForOwner(MODULI_TEMP, true);
    }

    /**
     * The Users write entry on the merged file was added by mergeFilesWithSafePrimes; both it and
     * the directory's entry are withdrawn here.
     */
    void cleanAfterModuliGenerating() throws IOException {
        deleteTemporaryModuliFiles();
        setWritePermissionsForUsersGroup(MODULI_FILE, false);
        setWritePermissionsForUsersGroup(MODULI_DIR, false);
    }

    /**
     * Write access is granted on tmp and on each entry before deletion; only direct children are
     * deleted, and File.delete results are not checked. Exceptions are logged and rethrown to the
     * caller.
     */
    void deleteTemporaryModuliFiles() throws IOException {
        try {
            File file = new File(MODULI_TEMP);
            if (file.exists()) {
                setWritePermissionsForOwner(MODULI_TEMP, true);
                for (File tempFile : file.listFiles()) {
                    setWritePermissionsForOwner(MODULI_TEMP + tempFile.getName(), true);
                    tempFile.delete();
                }
                SwdlLogger.debug(FILE, "deleteTemporaryModuliFiles(), deleting tmp directory");
                file.delete();
            }
        } catch (Exception e) {
            SwdlLogger.error(FILE, "exception in deleteTemporaryModuliFiles(), " + e);
            throw e;
        }
    }

    /**
     * The owner is read from the path's owner view, so the path must exist.
     */
    void setWritePermissionsForOwner(String pathToFile, boolean set) throws IOException {
        Path path = Paths.get(pathToFile);
        FileOwnerAttributeView ownerView = Files.getFileAttributeView(path, FileOwnerAttributeView.class);
        UserPrincipal owner = ownerView.getOwner();
        setWritePermissions(path, set, owner);
    }

    private void setWritePermissionsForUsersGroup(String pathToFile, boolean set) throws IOException {
        Path path = Paths.get(pathToFile);
        // A file system without ACLs (not NTFS) has no Users group entry to change.
        if (null == Files.getFileAttributeView(path, AclFileAttributeView.class)) return;
        String usersGroupName = Advapi32Util.getAccountBySid(USERS_GROUP_SID).name;
        UserPrincipal usersGroup = FileSystems.getDefault().getUserPrincipalLookupService().lookupPrincipalByGroupName(usersGroupName);
        setWritePermissions(path, set, usersGroup);
    }

    /**
     * Writes back the whole ACL list taken from getAcl with one entry added or removed.
     */
    private void setWritePermissions(Path path, boolean set, UserPrincipal user) throws IOException {
        AclFileAttributeView view = Files.getFileAttributeView(path, AclFileAttributeView.class);
        if (null == view) return; // no ACLs: the owner's POSIX rights already allow writing
        if (set) {
            view.setAcl(addWritePermissions(view, user));
        } else {
            view.setAcl(removeWritePermissions(view, user));
        }
    }

    /**
     * The ALLOW entry goes at index 0 because Windows checks ACL entries in order, so it is seen
     * before any existing deny entry for the same principal; each call adds one more entry, even
     * if an equal one exists.
     */
    private List<AclEntry> addWritePermissions(AclFileAttributeView view, UserPrincipal user) throws IOException {
        AclEntry newEntry = AclEntry.newBuilder().setType(AclEntryType.ALLOW).setPrincipal(user).setPermissions(AclEntryPermission.WRITE_DATA,
                AclEntryPermission.WRITE_ATTRIBUTES,
                AclEntryPermission.APPEND_DATA,
                AclEntryPermission.WRITE_NAMED_ATTRS,
                AclEntryPermission.DELETE,
                AclEntryPermission.DELETE_CHILD).build();
        List<AclEntry> aclEntries = view.getAcl();
        aclEntries.add(0, newEntry);
        return aclEntries;
    }

    /**
     * Walks from the end so that removals do not shift indexes not yet visited; every entry for
     * the principal that includes WRITE_DATA is removed, whatever its type or origin.
     */
    private List<AclEntry> removeWritePermissions(AclFileAttributeView view, UserPrincipal user) throws IOException {
        List<AclEntry> aclEntries = view.getAcl();
        for (int i = aclEntries.size() - 1; i >= 0; i--) {
            if (aclEntries.get(i).principal().equals(user) && aclEntries.get(i).permissions().contains(AclEntryPermission.WRITE_DATA)) {
                aclEntries.remove(i);
            }
        }
        return aclEntries;
    }

    /**
     * Takes the moduli.* files but not the candidates files, and grants the Users group write
     * access before the merged file is overwritten.
     */
    void mergeFilesWithSafePrimes() throws IOException {
        List<File> fileNames = Arrays.stream(new File(MODULI_TEMP).listFiles()).filter(x -> x.getName().startsWith("moduli.") && !x.getName().startsWith("moduli" +
                ".candidates.")).collect(Collectors.toList());
        File mergedFile = new File(MODULI_FILE);
        setWritePermissionsForUsersGroup(mergedFile.getCanonicalPath(), true);
        mergeFiles(fileNames, mergedFile, "# Time Type Tests Tries Size Generator Modulus");
    }

    /**
     * Files are joined in the order listFiles returns, which is not sorted. A read failure is
     * logged and rethrown, and the writer is still closed, leaving the header plus the lines
     * copied so far.
     */
    private void mergeFiles(List<File> filesToMerge, File mergedFile, String headline) throws IOException {
        try (BufferedWriter writer = getBufferedWriterFromMergedFile(mergedFile, headline)) {
            for (File file : filesToMerge) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {  // throwing FileNotFoundException
                    String line;
                    while ((line = reader.readLine()) != null) {
                        writer.write(line);
                        writer.newLine();
                    }
                } catch (IOException e) {
                    SwdlLogger.error(FILE, "Write operation failed for file: " + file);
                    throw e;
                }
            }
        }
    }

    /**
     * Opens the file with append false, so earlier contents are replaced, and writes the header
     * before returning; the caller owns the writer and closes it.
     */
    private BufferedWriter getBufferedWriterFromMergedFile(File mergedFile, String hedline) throws IOException {
        try {
            FileWriter fileWriter = new FileWriter(mergedFile, false);
            BufferedWriter writer = new BufferedWriter(fileWriter);
            writer.write(hedline);
            writer.newLine();
            return writer;
        } catch (IOException e) {
            SwdlLogger.error(FILE, "Write operation failed.");
            throw e;
        }
    }
}
