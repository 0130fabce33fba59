/*
 * Holds two size limits for data visiting: a query size of 100 and an entry size of 10000 by
 * default.
 */
package kd.bos.print.core.plugin.event;

import java.io.Serializable;

public class DataVisitorEvent implements Serializable {

    private int maxQuerySize = 100;
    private int maxEntrySize = 10000;

    public int getMaxQuerySize() {
        return maxQuerySize;
    }

    /**
     * 不能超过 2000
     *
     * @param maxQuerySize
     */
    public void setMaxQuerySize(int maxQuerySize) {
        // Values above 2000 are clamped to 2000, so 5000 becomes 2000. There is no lower bound, so
        // zero or a negative value is stored as given.
        if (maxQuerySize > 2000) {
            maxQuerySize = 2000;
        }
        this.maxQuerySize = maxQuerySize;
    }

    public int getMaxEntrySize() {
        return maxEntrySize;
    }

    /**
     * Unlike the query size, this limit has no cap.
     */
    public void setMaxEntrySize(int maxEntrySize) {
        this.maxEntrySize = maxEntrySize;
    }
}
