package kd.bos.print.core.ctrl.reportone.r1.print.engine.exception;

/** An error while a print widget is executed. */
public class R1PrintException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked exception, so every caller of a widget run must catch or declare it.
	 */
	public R1PrintException(String message) {
		super(message);
	}

	public R1PrintException(String message, Throwable cause) {
		super(message, cause);
	}
}
