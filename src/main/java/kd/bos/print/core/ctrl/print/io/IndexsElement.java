/*
 * Holds the in-memory key table that maps each key to a byte offset and length, and converts it to
 * and from the indexs XML block stored in the file. On construction it scans lines from the file's
 * current pointer for the indexOfIndex line and reads the 32-digit start and length values after
 * their attribute names. It then parses the XML block at that range and adds each index child.
 * IndexAccessFile adds entries while writing and calls toString at close to produce the block it
 * appends.
 */
package kd.bos.print.core.ctrl.print.io;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class IndexsElement {

    private Map<String, Object> indexMap = new HashMap<String, Object>();

    public static final String INDEX_INDEX = "indexOfIndex";

    public static final String NAME = "indexs";

    public static final String INDEX_NAME = "index";

    public static final String ATTRI_KEY = "key";

    public static final String ATTRI_START = "start";

    public static final String ATTRI_LENGTH = "length";

    public IndexsElement(IndexAccessFile fileWriter) throws IOException, BadDataFormatException {
        loadIndexs(fileWriter);
    }

    public void clear() {
        indexMap.clear();
    }

    private void loadIndexs(IndexAccessFile fileWriter) throws IOException, BadDataFormatException {
        if (fileWriter.length() <= 0) {
            return;
        }
        String indexOfIndex = fileWriter.readLine();
        int maxRow = 0;
        boolean isFind = false;
        // At most ten lines are checked: the first is read before the loop, and each pass reads
        // another until maxRow reaches 10.
        while ((indexOfIndex != null) && (maxRow < 10)) {
            if (indexOfIndex.indexOf(INDEX_INDEX) >= 0) {
                isFind = true;
                break;
            }
            indexOfIndex = fileWriter.readLine();
            ++maxRow;
        }
        if (isFind) {
            try {
                int startIndex = indexOfIndex.indexOf(IndexsElement.ATTRI_START);
                // Skips the attribute name and the =" characters to land on the first digit; only
                // the first occurrence of "start" in the line is used.
                startIndex += IndexsElement.ATTRI_START.length() + 2;

                String startPositon = indexOfIndex.substring(startIndex, startIndex + IndexAccessFile.POSITIONLENGTH);

                int lendthIndex = indexOfIndex.indexOf(IndexsElement.ATTRI_LENGTH);
                lendthIndex += IndexsElement.ATTRI_LENGTH.length() + 2;

                String lengthStr = indexOfIndex.substring(lendthIndex, lendthIndex + IndexAccessFile.POSITIONLENGTH);

                // Leading zeros are ignored by parseInt; any failure in this block, including an
                // unparsable range, is rethrown as BadDataFormatException.
                int sp = Integer.parseInt(startPositon);
                int sl = Integer.parseInt(lengthStr);
                Element indexElement = fileWriter.read(sp, sl);
                List children = indexElement.getChildren();
                int length = children.size();
                for (int i = 0; i < length; i++) {

                    Element child = (Element) children.get(i);
                    add(child);
                }
                return;
            } catch (Exception e) {
                throw new BadDataFormatException(e.getMessage(), e);
            }
        }
        throw new BadDataFormatException("Bad file format,not find indexOfindex.");

    }

    /**
     * Only elements named index are used; parseInt throws on a missing start or length attribute,
     * and loadIndexs reports that as a format error.
     */
    private void add(Element child) {
        if (child == null) {
            return;
        }
        String name = child.getName();
        if (!name.equals(INDEX_NAME)) {
            return;
        }
        String key = child.getAttributeValue(IndexsElement.ATTRI_KEY);
        String start = child.getAttributeValue(IndexsElement.ATTRI_START);
        String length = child.getAttributeValue(IndexsElement.ATTRI_LENGTH);
        add(key, Integer.parseInt(start), Integer.parseInt(length));
    }

    /**
     * Returns {pos, length} for a known key, or an empty array so callers test the length instead
     * of null.
     */
    public int[] get(String key) {
        Object obj = indexMap.get(key);
        if (obj != null) {
            Pair pair = (Pair) obj;
            int[] pairs = new int[2];
            pairs[0] = pair.getPos();
            pairs[1] = pair.getLength();
            return pairs;
        } else {

            return new int[0];
        }
    }

    /**
     * A repeated key replaces the earlier entry, so the last write under a key wins.
     */
    public void add(String key, int pos, int length) {
        indexMap.put(key, new Pair(pos, length));
    }

    public void add(String id, int pos) {
        add(id, pos, -1);
    }

    public boolean isEmpty() {
        return indexMap.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" <" + NAME + ">");
        sb.append(newLine());
        // Entries are written in HashMap order, not insertion order; loading puts them back into a
        // map by key. Start and length values below zero are left out.
        for (Map.Entry<String, Object> entry : indexMap.entrySet()) {
            String key = entry.getKey();
            Pair pair = (Pair) entry.getValue();
            sb.append("  <" + INDEX_NAME);
            sb.append("  " + ATTRI_KEY + "=\"" + key + "\"");
            if (pair.getPos() >= 0) {
                sb.append(" " + ATTRI_START + "=\"" + pair.getPos() + "\"");
            }
            if (pair.getLength() >= 0) {
                sb.append(" " + ATTRI_LENGTH + "=\"" + pair.getLength() + "\"");
            }
            sb.append("/>");
            sb.append(newLine());

        }
        sb.append(" </" + NAME + ">");
        sb.append(newLine());
        return sb.toString();
    }

    private String newLine() {
        return IndexAccessFile.STANDARD_LINE_SEPARATOR;
    }

    /**
     * Offset and length pair with no setters; -1 marks a value that is not known.
     */
    protected static class Pair {
        public Pair(int pos, int length) {
            super();
            this.pos = pos;
            this.length = length;
        }

        public int getPos() {
            return pos;
        }

        public int getLength() {
            return length;
        }

        private int pos = -1;

        private int length = -1;
    }

}
