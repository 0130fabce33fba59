package kd.bos.print.core.ctrl.kdf.util.render.layout;

/**
 * Breaks text into rows that fit a line length.
 */
public interface IRowBreaker {

    /** Index of the first character not yet returned in a row. */
    long getPos();

    /** Line length used by nextRow(). */
    void setLineLength(float length);

    /**
     * Callers call nextRow() while this holds, as NoteTextRender does.
     */
    boolean hasNext();

    SureRow nextRow();

    SureRow nextRow(float length);
}
