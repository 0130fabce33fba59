package kd.bos.print.core.exception;

/** A value that does not fit a field's type. */
public class FieldIllegalException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers need not declare it.
     */
    public FieldIllegalException(String message) {
        super(message);
    }
}
