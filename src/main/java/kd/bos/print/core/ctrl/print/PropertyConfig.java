package kd.bos.print.core.ctrl.print;

/**
 * Switches of the printer read from system properties.
 */
public class PropertyConfig {

	private PropertyConfig() {
	}

	/**
	 * Whether paper sizes are read from the printer driver's own size table (system property
	 * "print.useMediaSizeDll" = true) instead of the print service; off by default.
	 */
	public static boolean isUseMediaSizeDll() {
		// The property is read on every call, so a value set at run time applies from the next
		// call on. Only "true", in any case, turns it on.
		return Boolean.getBoolean("print.useMediaSizeDll");
	}
}
