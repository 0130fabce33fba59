package kd.bos.print.core.data;

import java.io.Serializable;

import kd.bos.print.core.data.field.Field;

/**
 * Cursor over the rows of a data source. It starts on the first row: {@link #hasNext()} tells
 * whether there is a current row, {@link #current()} and {@link #getField(String)} read it, and
 * {@link #next()} moves on to the following row, e.g.
 * {@code while (it.hasNext()) { it.getField("qty"); it.next(); }}.
 */
public abstract class PdIterator<T> implements Serializable {

    /**
     * Field of the current row by its bound key.
     */
    public abstract Field getField(String key);

    /**
     * The current row, or null when the rows are used up.
     */
    public abstract T current();

    /**
     * Whether there is a current row.
     */
    public abstract boolean hasNext();

    /**
     * With flag true, whether another row follows the current one; with false, as
     * {@link #hasNext()}.
     */
    public abstract boolean hasNext(boolean flag);

    /**
     * Index of the current row.
     */
    public abstract int cursor();

    /**
     * Moves to the following row and returns it, or null past the last row.
     */
    public abstract T next();

    /**
     * Number of rows iterated over.
     */
    public int rowSize() {
        // Default for iterators that do not count their rows; callers cannot tell this 0 apart
        // from an empty source.
        return 0;
    }
}
