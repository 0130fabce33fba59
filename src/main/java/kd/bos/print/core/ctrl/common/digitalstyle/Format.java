/*
 * Base class for display formats: subclasses implement text, print and style formatting of a
 * Variant, and the overloads without a parse argument forward with parse set to true. parseData
 * turns raw text into a typed Variant by trying decimal, then boolean, then optionally a calendar,
 * and falls back to the original string.
 */
package kd.bos.print.core.ctrl.common.digitalstyle;

import java.util.Calendar;

import kd.bos.print.core.ctrl.common.variant.SyntaxErrorException;
import kd.bos.print.core.ctrl.common.variant.Util;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;

public abstract class Format {
	static final int TYPE_CONSTANT = -1;
	static final int TYPE_NUMBER = 1;
	static final int TYPE_DATETIME = 2;
	static final int TYPE_TEXT = 3;
	static final int TYPE_GENERAL = 4;
	static final int TYPE_FRACTION = 5;
	static final int TYPE_SCIENCE = 6;

	/**
	 * data must be non-null because it is trimmed; an empty or blank string skips every attempt
	 * and comes back as the untrimmed string variant.
	 */
	public static Variant parseData(String data,boolean parseDate) {
		Variant var = new Variant(data, Variant.VT_STRING);
		String trimedData = data.trim();

		try{
			// 先尝试decimal
			if(trimedData.length()!=0){
				var = Variant.getBufferedDecimal(trimedData);
			}
			return var;
		}catch (SyntaxErrorException see){
			try {
				// 看看它是否是boolean
				var.setObject(Boolean.valueOf(Util.stringToBoolean(trimedData)), Variant.VT_BOOLEAN);
				return var;
			} catch (SyntaxErrorException see1) {
				// 看看它是否是日期
				if(parseDate){
					try {
						Calendar cal = Variant.getBufferedCalendar(trimedData);
						// A date that fails to parse leaves var as the original string variant.
						var= new Variant(cal, Variant.VT_CALENDAR);
					} catch (SyntaxErrorException see2) {
					}
				}
				return var;
			}
		}
	}

	public boolean formatStyle(Variant obj, StyleAttributes retSa) {
		return formatStyle(obj, retSa, true);
	}

	public FormatResult format(final Variant obj) {
		return format(obj, true);
	}
	public FormatResult format4Print(final Variant obj) {
		return format4Print(obj, true);
	}

	public abstract boolean formatStyle(final Variant obj, final StyleAttributes retSa, final boolean parse);

	public abstract FormatResult format(final Variant obj, final boolean parse);
	public abstract FormatResult format4Print(final Variant obj, final boolean parse);

	public abstract String toStringFormat();
}
