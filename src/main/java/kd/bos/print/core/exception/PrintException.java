package kd.bos.print.core.exception;

/**
 * An error of the print engine, with one of the codes of PrintExCode. Unchecked, so it passes
 * through the engine's callbacks.
 */
public class PrintException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    /**
     * Fixed at construction. getCode is the only way to read it.
     */
    private final String code;

    public PrintException(String code, String message) {
        super(message);
        this.code = code;
    }

    /** The level a caller may give (e.g. 1 for a template fault) is not kept. */
    public PrintException(String code, String message, int level) {
        this(code, message);
    }

    /** The message is the cause's. */
    public PrintException(String code, Throwable cause) {
        // A null cause gives a null message rather than failing.
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
