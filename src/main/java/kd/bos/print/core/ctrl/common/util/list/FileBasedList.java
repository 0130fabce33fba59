package kd.bos.print.core.ctrl.common.util.list;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.common.util.list.exception.OutOfCapacityException;

/**
 * A list whose elements are stored in a random access file. Subclasses turn an element into
 * bytes (pureWriteObject) and back (pureReadObject); each element is appended at the end of the
 * file and the list keeps its position and size.
 */
public abstract class FileBasedList {
    protected RandomAccessFile randomFile;
    protected String filePath;
    private final int capacity;
    /**
     * Each entry is {position, size}. Inserting by index reorders entries only, while the bytes
     * always go to the end of the file.
     */
    private final List<int[]> entries = new ArrayList<int[]>();
    /**
     * This is the next free byte. Positions are int, which limits the file to Integer.MAX_VALUE
     * bytes.
     */
    private int end;

    /**
     * @param capacity   most elements the list takes, negative for no limit
     * @param createFile open a temporary backing file now; otherwise the subclass sets randomFile
     *                   and filePath before the first add
     */
    public FileBasedList(int capacity, boolean createFile) throws IOException {
        this.capacity = capacity;
        if (createFile) {
            File f = File.createTempFile("filelist", ".tmp");
            // The temporary file is deleted when the JVM exits; the RandomAccessFile is not closed
            // here.
            f.deleteOnExit();
            this.filePath = f.getAbsolutePath();
            this.randomFile = new RandomAccessFile(f, "rw");
        }
    }

    public Object get(int index) {
        int[] entry = this.entries.get(index);
        return pureReadObject(entry[0], entry[1]);
    }

    public void add(int index, Object obj) throws OutOfCapacityException {
        // A capacity of 0 rejects every add.
        if (this.capacity >= 0 && this.entries.size() >= this.capacity) {
            throw new OutOfCapacityException();
        }
        // The bytes are written before the entry is recorded, so a write that throws records
        // nothing.
        int size = pureWriteObject(this.end, obj);
        this.entries.add(index, new int[] { this.end, size });
        // Space is never reused; the file only grows until clear.
        this.end += size;
    }

    public void add(Object obj) throws OutOfCapacityException {
        add(size(), obj);
    }

    public int size() {
        return this.entries.size();
    }

    /** Forgets every element and empties the backing file. */
    public void clear() {
        this.entries.clear();
        // After clearing, writes start again at position 0.
        this.end = 0;
        if (this.randomFile != null) {
            try {
                this.randomFile.setLength(0L);
            } catch (IOException e) {
                // the file is rewritten from position 0 anyway
            }
        }
    }

    /** Reads the element stored at position with the given byte size. */
    protected abstract Object pureReadObject(int position, int size);

    /** Writes the element at position and returns the number of bytes written. */
    protected abstract int pureWriteObject(int position, Object obj);

    protected byte[] readBytes(int position, int size) throws IOException {
        byte[] data = new byte[size];
        this.randomFile.seek(position);
        // readFully throws EOFException when the file holds fewer than size bytes from position.
        this.randomFile.readFully(data);
        return data;
    }

    protected void writeBytes(int position, byte[] data) throws IOException {
        this.randomFile.seek(position);
        this.randomFile.write(data);
    }
}
