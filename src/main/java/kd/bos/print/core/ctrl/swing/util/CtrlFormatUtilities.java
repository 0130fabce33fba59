package kd.bos.print.core.ctrl.swing.util;

import java.text.DateFormatSymbols;
import java.util.Locale;

/** Symbols shared by the control formats. */
public final class CtrlFormatUtilities {
	/**
	 * Holds only static members and is not meant to be instantiated.
	 */
	private CtrlFormatUtilities() {
	}

	/** English symbols, so an AM/PM pattern part writes "AM" or "PM". */
	public static DateFormatSymbols getDateFormatSymbols() {
		return DateFormatSymbols.getInstance(Locale.ENGLISH);
	}
}
