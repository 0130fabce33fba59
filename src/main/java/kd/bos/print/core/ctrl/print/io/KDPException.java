package kd.bos.print.core.ctrl.print.io;

/**
 * A print file (KDP) that cannot be opened, read or written.
 */
public class KDPException extends Exception {

	private static final long serialVersionUID = 1L;

	public KDPException(String message) {
		super(message);
	}

	/**
	 * Keeps the failure as the cause and takes the cause's toString as the message.
	 */
	public KDPException(Throwable cause) {
		super(cause);
	}
}
