/* Stand-in for the platform's kd.bos.fileservice.FileService: stores files under a folder of this machine.
   A file is kept at <folder>/<path>; an existing file is overwritten unless the item asks for a new file,
   which then gets a numbered name. upload answers the path the file was stored under. */
package kd.bos.fileservice;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import kd.bos.service.attachment.FileItemExt;

public class FileService {

    private final File folder;

    FileService(File folder) {
        this.folder = folder;
    }

    public String upload(FileItemExt item) {
        String path = item.getPath();
        if (item.isCreateNewFileWhenExists()) {
            int dot = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.lastIndexOf('.') : path.length();
            for (int i = 1; file(path).exists(); i++) {
                path = item.getPath().substring(0, dot) + "(" + i + ")" + item.getPath().substring(dot);
            }
        }
        File file = file(path);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.copy(item.getInputStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }

    public InputStream getInputStream(String path) {
        try {
            return Files.newInputStream(file(path).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File file(String path) {
        File file = new File(folder, path);
        if (!file.toPath().normalize().startsWith(folder.toPath().normalize())) {
            throw new IllegalArgumentException("path outside the file store: " + path);
        }
        return file;
    }
}
