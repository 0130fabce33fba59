/*
 * Resolves one home directory when the class loads and maps slash-prefixed paths beneath it; the
 * single eagerly built instance is shared by every caller. The home directory comes from the
 * ctrlhome system property, else from a ctrlhome entry on the class path, else from user.home plus
 * ctrlhome, and the result is written back to that property. When a requested file is absent on
 * disk, it is created by copying the class-path resource found under the fixed resource root at
 * the same relative path. Temporary files go into a temp folder under the home directory.
 */
package kd.bos.print.core.ctrl.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.util.FileUtil;
import kd.bos.print.core.ctrl.common.util.StreamUtil;

public class GlobalLocator {
    public static final Log logger = LogFactory.getLog(GlobalLocator.class);
    public static final char SPLIT_CHAR = '/';
    private static final GlobalLocator instance = new GlobalLocator();

    private final String CTRL_HOME = "ctrlhome";                    // 默认资源位置
    private final String USER_HOME = "user.home";                   // 默认工作目录
    private final String RESOURCE_HOME = "com/kingdee/bos/ctrl/ctrlhome"; // 默认资源路径

    public final static String TEMP_DIR = SPLIT_CHAR + "temp";

    private String homeDir;

    public static GlobalLocator getInstance() {
        return instance;
    }

    private GlobalLocator() {
        makeHomeDir();
    }

    /**
     * Runs once from the private constructor, so every later path helper sees a fixed homeDir.
     */
    private void makeHomeDir() {
        homeDir = getSystemProperty(CTRL_HOME);
        if (homeDir == null) {

            ClassLoader clsLdr = this.getClass().getClassLoader();
            if (clsLdr == null)
                clsLdr = ClassLoader.getSystemClassLoader();
            // A URL path may be percent-encoded, so a file URL is turned back into a plain file
            // path; other URLs keep their raw path.
            URL url = clsLdr.getResource(CTRL_HOME);
            if (url != null) {
                try {
                    // Converting through a URI decodes escapes such as %20 in a file URL. A
                    // non-file URL makes the File constructor throw, and its raw path is used
                    // instead.
                    homeDir = new File(url.toURI()).getPath();
                } catch (URISyntaxException | IllegalArgumentException e) {
                    homeDir = url.getPath();
                }
                logger.info("ctrlhome = {Class Path} : " + homeDir);
            }
            if (homeDir == null)
                homeDir = getSystemProperty(USER_HOME) + FileUtil.FILE_SEPARATOR
                        + CTRL_HOME;

        } else {
            logger.info("ctrlhome = {CTRL_HOME} : " + homeDir);
        }
        // Drops one trailing separator so that makeFilePath can append "/x" without doubling it;
        // for example, "/opt/ctrlhome/" becomes "/opt/ctrlhome".
        int z = homeDir.length() - 1;
        char c = homeDir.charAt(z);
        if (c == File.separatorChar || c == SPLIT_CHAR) {
            homeDir = homeDir.substring(0, z);
        }
        System.setProperty(CTRL_HOME, homeDir);
    }

    private String getSystemProperty(String key) {
        String value;
        value = System.getProperty(key);
        value = FileUtil.normalize(value);
        return value;
    }

    public String getHomeDir() {
        return homeDir;
    }

    /**
     * Only a path starting with '/' is rooted at homeDir, with slashes turned into the platform
     * separator; on Windows, "/temp" becomes homeDir + "\temp". Any other path is returned
     * unchanged, and an empty path gives homeDir itself.
     */
    public String makeFilePath(String pathText) {
        if (pathText != null && homeDir != null) {
            if (pathText.length() == 0) {
                return homeDir;
            }
            char c = pathText.charAt(0);
            if (c == SPLIT_CHAR) {
                if (File.separatorChar != SPLIT_CHAR)
                    pathText = pathText.replace(SPLIT_CHAR, File.separatorChar);
                return homeDir + pathText;
            }
            return pathText;
        }
        return null;
    }

    /**
     * Plain concatenation, so pathText needs its own leading '/'; "/temp" becomes the resource
     * root followed by "/temp".
     */
    public String makeResourcePath(String pathText) {
        return RESOURCE_HOME + pathText;
    }

    /**
     * Returns null when the class-path resource is missing or the target file cannot be created.
     * An IOException during the copy propagates, and both streams are closed by
     * try-with-resources.
     */
    public File createResourceFile(String pathText) throws IOException {
        String resPath = makeResourcePath(pathText);
        URL resUrl = this.getClass().getClassLoader().getResource(resPath);
        if (resUrl == null) {
            logger.error("Cannot locate resource: " + resPath);
            return null;
        }
        String filePath = makeFilePath(pathText);
        File f = FileUtil.createFile(filePath);
        if (f == null) {
            return null;
        }
        try (InputStream res = resUrl.openStream();
             FileOutputStream fos = new FileOutputStream(f);) {
            StreamUtil.copy(res, fos, 4096);
        }
        logger.info("File created successful : " + f.getAbsolutePath());
        return f;
    }

    public File createTempFile(String prefix, String suffix) {
        try {
            File temp = File.createTempFile(prefix, suffix, locateResourceFolder(TEMP_DIR));
            return temp;
        } catch (IOException e) {
            logger.error(e);
            return null;
        }
    }

    /**
     * Creates the folder when it is missing. It returns null when creation fails or when the path
     * exists but is not a directory.
     */
    public File locateResourceFolder(String pathText) {
        String filePath = makeFilePath(pathText);
        File f = new File(filePath);
        if (!f.exists()) {
            f = FileUtil.createFolder(filePath);
            if (f == null) {
                return null;
            }
        }
        return f.isDirectory() ? f : null;
    }

    /**
     * A missing file is extracted from the class path, and any failure during that step yields
     * null. A path that names a directory also yields null.
     */
    public File locateResourceFile(String pathText) {
        File f = new File(makeFilePath(pathText));
        if (!f.exists()) {
            try {
                f = createResourceFile(pathText);
            } catch (Exception e) {
                return null;
            }
            if (f == null) {
                return null;
            }
        }
        return f.isFile() ? f : null;
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    public InputStream locateResourceFileStream(String pathText) {
        File f = locateResourceFile(pathText);
        if (f == null)
            return null;
        try {
            FileInputStream fis = new FileInputStream(f);
            return fis;
        } catch (FileNotFoundException e) {
            logger.error(e);
        }
        return null;
    }
}
