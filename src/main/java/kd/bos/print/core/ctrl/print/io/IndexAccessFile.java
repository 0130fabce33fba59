/*
 * Writes UTF-8 text into a random-access file, records each keyed chunk's byte offset and length,
 * and reads those chunks back as XML elements. A write session runs initWrite, then any number of
 * write calls, then closeWrite. initWrite writes a header and a fixed-width indexOfIndex
 * placeholder line. closeWrite appends the key table built by IndexsElement and patches that line
 * with the table's offset and length. For reading, getIndexs loads the key table from the file on
 * first use, so the indexOfIndex line must lie within the first ten lines.
 */
package kd.bos.print.core.ctrl.print.io;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.util.xml.XmlUtil;

import org.jdom.Element;
import org.jdom.JDOMException;

public class IndexAccessFile {

    RandomAccessFile randomFile;

    IndexsElement indexTree;

    public static final String STANDARD_LINE_SEPARATOR = "\r\n";

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    /**
     * Width in digits of each zero-padded number in the indexOfIndex line; the fixed width lets
     * patched values overwrite the placeholders byte for byte without shifting later content.
     */
    public static final int POSITIONLENGTH = 8 * 4;

    public IndexAccessFile(String path) throws IOException, BadDataFormatException {

        randomFile = new RandomAccessFile(path, "rw");

    }

    /**
     * Builds the key table on first call: empty for an empty file, otherwise parsed from the file,
     * with any read or format failure turned into an AssertionError.
     */
    private IndexsElement getIndexs() {
        if (indexTree == null) {
            try {
                indexTree = new IndexsElement(this);
            } catch (IOException e) {
                throw new AssertionError("Failed loading file:" + e.getMessage() + ".");
            } catch (BadDataFormatException e) {
                throw new AssertionError("Failed loading file:" + e.getMessage() + ".");
            }
        }
        return indexTree;
    }

    public void initWrite(String str) throws IOException {
        // remove all content
        randomFile.setLength(0);
        // Because the file is truncated first, a first call to getIndexs here sees an empty file
        // and does not parse stale content.
        getIndexs().clear();
        write(str);
        initIndexOfIndex();
    }

    private long indexOfIndexStart;

    private long indexOfIndexLength;

    private void initIndexOfIndex() throws IOException {
        String placeholder = toLongIntStr(0);
        String attriLength = IndexsElement.ATTRI_LENGTH;

        String indexPre = "<" + IndexsElement.INDEX_INDEX + " " + IndexsElement.ATTRI_START + "=\"";
        long position = randomFile.getFilePointer();
        // offsets of the start and length placeholders, patched in updateIndexOfIndex
        indexOfIndexStart = position + indexPre.length();
        // Skips the 32 placeholder digits, the closing quote, the space, the attribute name and
        // the =" pair, which is start plus 42; byte and char counts agree because the text is
        // ASCII.
        indexOfIndexLength = indexOfIndexStart + POSITIONLENGTH + 1 + 1 + attriLength.length() + 2;
        write(indexPre + placeholder + "\" " + attriLength + "=\"" + placeholder + "\" />");
        writeNewLine();

    }

    public void write(String str) throws IOException {
        write(null, str);
    }

    public void writeNewLine() throws IOException {

        write(STANDARD_LINE_SEPARATOR);

    }

    /**
     * Appends the UTF-8 bytes at the current file pointer and, when a key is given, records the
     * start offset (narrowed to int) and byte length; returns the byte count, or 0 with nothing
     * written for null or empty text.
     */
    public long write(String index_key, String str) throws IOException {

        if (str == null || "".equals(str)) {
            return 0;
        }
        byte[] bytes = StringToBytes(str);
        long pos = randomFile.getFilePointer();
        randomFile.write(bytes);
        int length = bytes.length;
        if (index_key != null) {
            getIndexs().add(index_key, (int) pos, length);

        }
        return length;
    }

    public Element read(String key) {
        int[] positions = getIndexs().get(key);
        // An unknown key yields an empty array, and entries added without a length carry -1; both
        // return null, as do read and parse errors, which are only logged.
        if (positions.length > 0) {
            int pos = positions[0];
            int length = positions[1];
            if (length >= 0) {
                try {
                    return read(pos, length);
                } catch (IOException e) {
                    log.error(e);
                } catch (JDOMException e) {
                    log.error(e);
                }
            }
        }

        return null;
    }

    protected byte[] readBytes(int pos, int length) throws IOException {
        randomFile.seek(pos);
        byte[] bytes = new byte[length];
        randomFile.read(bytes);
        return bytes;
    }

    protected Element read(int pos, int length) throws IOException, JDOMException {
        byte[] bytes = readBytes(pos, length);
        Element xml = XmlUtil.loadXmlBytes(bytes);
        return xml;
    }

    public void close() throws IOException {
        randomFile.close();
    }

    /**
     * The key table is appended before the closing text, and the file is closed at the end, so no
     * writes can follow.
     */
    public void closeWrite(String closeElement) throws IOException {
        writeIndexs();
        if (closeElement != null) {
            write(closeElement);
        }
        randomFile.close();

    }

    /**
     * An empty index is written too, so the placeholders always point to a parsable index. After
     * patching, the pointer returns to the end so that later writes append.
     */
    private void writeIndexs() throws IOException {
        String indexs = getIndexs().toString();
        long start = randomFile.getFilePointer();
        long length = write(null, indexs);
        long position = randomFile.getFilePointer();
        updateIndexOfIndex(start, length);
        randomFile.seek(position);
    }

    public String getIndexContent() {
        return getIndexs().toString();
    }

    /**
     * Both writes pass no key, so the patched digits are not added to the index.
     */
    private void updateIndexOfIndex(long pos, long length) throws IOException {
        randomFile.seek(indexOfIndexStart);
        write(toLongIntStr(pos));
        randomFile.seek(indexOfIndexLength);
        write(toLongIntStr(length));

    }

    /**
     * Reuses the one shared buffer, reset on each call; the flush pushes the writer's buffered
     * chars into it before the bytes are copied out.
     */
    public byte[] StringToBytes(String str) {

        try {
            baos.reset();
            Writer writer = makeWriter(baos, "UTF8");
            writer.write(str);
            writer.flush();
        } catch (UnsupportedEncodingException e) {
            log.error(e);
        } catch (IOException e) {
            log.error(e);
        }
        return baos.toByteArray();
    }

    protected Writer makeWriter(OutputStream out, String enc) throws UnsupportedEncodingException {
        Writer writer = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(out), enc));
        return writer;
    }

    /**
     * Left-pads the decimal value with zeros to 32 characters, e.g. 1234 becomes 28 zeros followed
     * by 1234.
     */
    private String toLongIntStr(long value) {
        String str = String.valueOf(value);

        StringBuilder sb = new StringBuilder();
        int length = str.length();
        int addLength = POSITIONLENGTH - length;
        for (int i = 0; i < addLength; i++) {
            sb.append("0");
        }
        sb.append(str);

        return sb.toString();
    }

    public long length() throws IOException {
        return this.randomFile.length();
    }

    public String readLine() throws IOException {
        return this.randomFile.readLine();
    }

    private static final Log log = LogFactory.getLog(IndexAccessFile.class);

}
