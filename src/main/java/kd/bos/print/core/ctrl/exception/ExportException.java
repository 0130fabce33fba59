package kd.bos.print.core.ctrl.exception;

/** An exporter could not be set up or could not write its output. */
public class ExportException extends Exception {
	private static final long serialVersionUID = 1L;

	public ExportException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	public ExportException(String message, Throwable cause) {
		super(message, cause);
	}
}
