package swdl.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Vector;

/**
 * File, path and text helpers used by the depot and the site builders.
 */
public final class Util
{
    private static final String NEWLINE = "\n";

    private Util()
    {
    }

    /** @return text followed by a line break */
    public static String addNewLine(String text)
    {
        return text + NEWLINE;
    }

    /**
     * @return first, a line break and second; just second when first is null or empty
     */
    public static String addNewLine(String first, String second)
    {
        if (first == null || first.length() == 0)
            return second;
        return first + NEWLINE + second;
    }

    /**
     * Turns both kinds of separator into this system's one, merges repeated separators and drops
     * a trailing one (a root stays as it is). For example "a\\b//c/" gives "a/b/c" on Linux.
     *
     * @return the cleaned path; null for null
     */
    public static String cleanPath(String path)
    {
        if (path == null)
            return null;
        char sep = File.separatorChar;
        String p = path.trim().replace('\\', sep).replace('/', sep);
        String doubled = String.valueOf(sep) + sep;
        while (p.contains(doubled))
            p = p.replace(doubled, String.valueOf(sep));
        if (p.length() > 1 && p.charAt(p.length() - 1) == sep)
            p = p.substring(0, p.length() - 1);
        return p;
    }

    /**
     * @return path relative to base, without a leading separator ("" for base itself), or the
     *         cleaned path when it does not lie under base. Case is ignored, as on the depot's
     *         original file system.
     */
    public static String getRelativePath(String base, String path)
    {
        String b = cleanPath(base);
        String p = cleanPath(path);
        if (b == null || p == null)
            return p;
        if (p.equalsIgnoreCase(b))
            return "";
        String prefix = b.endsWith(File.separator) ? b : b + File.separator;
        if (p.regionMatches(true, 0, prefix, 0, prefix.length()))
            return p.substring(prefix.length());
        return p;
    }

    /**
     * Copies a file, creating the target's folder when needed and replacing an existing target.
     */
    public static void copyFile(String source, String target) throws IOException
    {
        File to = new File(target);
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs())
            throw new IOException("Cannot create directory " + parent);
        Files.copy(new File(source).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Copies a folder with everything in it; the target is created when needed.
     */
    public static void copyDir(String source, String target) throws IOException
    {
        File from = new File(source);
        if (!from.isDirectory())
            throw new IOException("Directory not found: " + source);
        File to = new File(target);
        if (!to.isDirectory() && !to.mkdirs())
            throw new IOException("Cannot create directory " + target);
        String[] names = from.list();
        if (names == null)
            throw new IOException("Cannot read directory " + source);
        for (String name : names)
        {
            File child = new File(from, name);
            String childTarget = new File(to, name).getPath();
            if (child.isDirectory())
                copyDir(child.getPath(), childTarget);
            else
                copyFile(child.getPath(), childTarget);
        }
    }

    /**
     * Deletes a folder (or file) with everything in it.
     *
     * @return true when it is gone afterwards
     */
    public static boolean deleteDirectory(File dir)
    {
        File[] children = dir.listFiles();
        if (children != null)
        {
            for (File child : children)
                deleteDirectory(child);
        }
        return dir.delete() || !dir.exists();
    }

    /**
     * Finds every file named fileName (case ignored) under dir and its subfolders.
     *
     * @return the paths found, sorted; empty when none or dir is not a folder
     */
    public static Vector<String> scanDirectory(String dir, String fileName)
    {
        Vector<String> found = new Vector<String>();
        scan(new File(dir), fileName, found);
        return found;
    }

    private static void scan(File dir, String fileName, Vector<String> found)
    {
        File[] children = dir.listFiles();
        if (children == null)
            return;
        Arrays.sort(children);
        for (File child : children)
        {
            if (child.isDirectory())
                scan(child, fileName, found);
            else if (child.getName().equalsIgnoreCase(fileName))
                found.addElement(child.getPath());
        }
    }

    /**
     * Name for a new thread that shows the thread which created it, e.g.
     * "main>PnmTimer-Thread-3".
     */
    public static String getThreadNameWithParentThreadName(String parentThreadName, String threadType,
            String threadName)
    {
        return parentThreadName + ">" + threadType + "-" + threadName;
    }

    /**
     * @return the number held in values[index]
     * @throws NumberFormatException when it is not a number (and the array exceptions for a
     *         missing entry)
     */
    public static int parseStringArrayEntry(String[] values, int index)
    {
        return Integer.parseInt(values[index].trim());
    }
}
