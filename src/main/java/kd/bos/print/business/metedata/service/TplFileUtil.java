/*
 * File helpers for template export: zipFiles packs a directory into an archive placed beside it,
 * and deleteFiles removes a file or a whole directory tree.
 */
package kd.bos.print.business.metedata.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 模板导出用的文件工具：打包目录、删除工作目录。
 */
public class TplFileUtil {

    /**
     * 把目录 localPath 下的文件打成 zipName，放在该目录的上一级目录。
     * Entries are stored under the directory's own name, e.g. "prt_metedata/a.xml".
     *
     * @return zip文件的完整路径
     */
    public static String zipFiles(String zipName, String localPath) throws IOException {
        File dir = new File(localPath);
        // The archive goes in the directory's parent. For a bare relative name with no parent,
        // File(null, name) resolves against the working directory.
        File zipFile = new File(dir.getParentFile(), zipName);
        try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFile))) {
            addToZip(zipOut, dir, dir.getName());
        }
        return zipFile.getPath();
    }

    private static void addToZip(ZipOutputStream zipOut, File file, String entryName) throws IOException {
        // Directories add no entries of their own, so empty subdirectories are absent from the
        // archive. A null listing, which File returns on an I/O error, is skipped.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                // Entry names always use "/" whatever the platform, as zip entries require.
                addToZip(zipOut, child, entryName + "/" + child.getName());
            }
            return;
        }
        zipOut.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                zipOut.write(buffer, 0, n);
            }
        }
        zipOut.closeEntry();
    }

    /**
     * 删除文件或整个目录（含其下所有文件）。
     */
    public static void deleteFiles(File file) {
        // Children are removed first, so each directory is empty when its own delete runs. For a
        // plain file, listFiles returns null.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }
}
