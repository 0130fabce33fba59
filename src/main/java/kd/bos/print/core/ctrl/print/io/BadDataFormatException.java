package kd.bos.print.core.ctrl.print.io;

/**
 * A print file whose content does not have the expected format.
 */
public class BadDataFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public BadDataFormatException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying parse or I/O failure as the cause.
	 */
	public BadDataFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
