package kd.bos.print.core.execute.render.export;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.util.FileUtil;

/**
 * Output of one result file: kept in memory while small, moved to the temporary file at its path
 * once it passes {@link #MEMORY_LIMIT}. When written, it is saved as a print attachment.
 */
public class MemFileOutputStream extends OutputStream {

    /**
     * 16 * 1024 * 1024 = 16,777,216 bytes. A write that would take the buffer past this moves
     * everything to the file first.
     */
    static final int MEMORY_LIMIT = 16 * 1024 * 1024;

    private final String path;

    private ByteArrayOutputStream memory = new ByteArrayOutputStream();

    private OutputStream file;

    public MemFileOutputStream(String path) {
        this.path = path;
    }

    @Override
    public void write(int b) throws IOException {
        target(1).write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        target(len).write(b, off, len);
    }

    private OutputStream target(int len) throws IOException {
        // This is checked before each write, so the write that crosses the limit already goes to
        // the file. After the switch, memory is null and is never used again.
        if (file == null && memory.size() + len > MEMORY_LIMIT) {
            FileUtil.createFile(path);
            file = new FileOutputStream(path);
            memory.writeTo(file);
            memory = null;
        }
        return file != null ? file : memory;
    }

    @Override
    public void flush() throws IOException {
        // Only the file can hold unflushed bytes; the memory buffer has nothing to flush.
        if (file != null) {
            file.flush();
        }
    }

    @Override
    public void close() throws IOException {
        if (file != null) {
            file.close();
        }
    }

    /**
     * Saves what was written as the print file of that name and returns the path the attachment
     * service keeps it under; a temporary file is deleted afterwards.
     */
    public String save2Attach(String fileName) throws IOException {
        // Closing first puts every byte on disk before the file is read back.
        close();
        byte[] bytes;
        if (file != null) {
            File tmp = new File(path);
            bytes = Files.readAllBytes(tmp.toPath());
            tmp.delete();
        } else {
            bytes = memory.toByteArray();
        }
        return ExecuteService.getAttachService().savePrtFile(fileName, bytes);
    }
}
