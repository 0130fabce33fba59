package kd.bos.print.core.ctrl.print.xls.exception;

/**
 * A page needs more lines (columns) than a sheet can take.
 */
public class OutOfSizeException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * LinesList passes the refused line number, which is one more than its size.
     */
    public OutOfSizeException(String message) {
        super(message);
    }
}
