package kd.bos.print.core.ctrl.kdf.util.render.exception;

/**
 * Text could not be laid out, e.g. the line width is too small.
 */
public class LayoutException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so layout code can throw it without declaring it.
     */
    public LayoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
