/* Stand-in for the platform's kd.bos.service.attachment.FileItemExt: a file to upload (name, target path, content). */
package kd.bos.service.attachment;

import java.io.InputStream;

public class FileItemExt {

    private final String fileName;
    private final String path;
    private final InputStream inputStream;
    private FileSource source;
    private boolean createNewFileWhenExists;

    public FileItemExt(String fileName, String path, InputStream inputStream) {
        this.fileName = fileName;
        this.path = path;
        this.inputStream = inputStream;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public FileSource getSource() {
        return source;
    }

    public void setSource(FileSource source) {
        this.source = source;
    }

    public boolean isCreateNewFileWhenExists() {
        return createNewFileWhenExists;
    }

    public void setCreateNewFileWhenExists(boolean createNewFileWhenExists) {
        this.createNewFileWhenExists = createNewFileWhenExists;
    }
}
