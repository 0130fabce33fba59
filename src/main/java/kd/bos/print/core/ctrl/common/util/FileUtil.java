package kd.bos.print.core.ctrl.common.util;

import java.io.File;
import java.io.IOException;

/** File helpers that answer null or false instead of throwing. */
public final class FileUtil {
    public static final String FILE_SEPARATOR = File.separator;

    private FileUtil() {
    }

    /** The path with '/' and '\' both turned into the platform separator; null stays null. */
    public static String normalize(String path) {
        if (path == null) {
            return null;
        }
        // Both kinds of slash first become '/', then the platform separator: on Windows "a/b\c"
        // gives "a\b\c".
        return path.replace('\\', '/').replace('/', File.separatorChar);
    }

    /** Creates the file and its missing folders; an existing file is kept. Null on failure. */
    public static File createFile(String path) {
        File f = new File(path);
        try {
            // The absolute form gives a bare name such as "x.txt" the working folder as its parent
            // instead of null.
            File parent = f.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return null;
            }
            if (!f.exists() && !f.createNewFile()) {
                return null;
            }
            // A folder already at the path gives null.
            return f.isFile() ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Creates the folder and its missing parents. Null when it is not a folder afterwards. */
    public static File createFolder(String path) {
        File f = new File(path);
        if (!f.exists()) {
            // The mkdirs result is ignored; the isDirectory check alone decides the answer.
            f.mkdirs();
        }
        return f.isDirectory() ? f : null;
    }

    /** Deletes a file, or a folder with everything in it; false when something stays. */
    public static boolean deleteFile(String path) {
        // A null path gives false.
        return path != null && delete(new File(path));
    }

    private static boolean delete(File f) {
        if (!f.exists()) {
            return true;
        }
        // listFiles gives null for a plain file, so a file skips the loop.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; a child that stays leaves the folder non-empty, so
                // f.delete() fails and false is returned.
                delete(child);
            }
        }
        return f.delete();
    }
}
