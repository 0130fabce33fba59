package kd.bos.print.core.ctrl.common;

/**
 * Access to the native print library of the client machine. None is loaded on a server, so the
 * printer's paper sizes come from the print service.
 */
public class PrintProxy {

	/**
	 * Created at class load and holds no state, so all callers share this one instance.
	 */
	private static final PrintProxy INSTANCE = new PrintProxy();

	private PrintProxy() {
	}

	public static PrintProxy getInstance() {
		return INSTANCE;
	}
}
