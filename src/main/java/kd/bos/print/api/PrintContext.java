/*
 * Holds per-thread print settings, currently just the template language, which defaults to
 * "zh_CN". get() lazily creates a default context the first time a thread asks, so callers never
 * receive null from it. Because the holder is static, replacing it through setCurrent affects
 * every thread that calls get() afterwards.
 */
package kd.bos.print.api;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.api.utils.PrtFont;
import kd.bos.util.ThreadLocals;

public class PrintContext {
	private String lang = "zh_CN";// 打印模板默认中文

	// 系统环境
	private static ThreadLocal<PrintContext> current = ThreadLocals.create();

	public static void set(PrintContext rc) {
		current.set(rc);
	}

	/**
	 * Stores a fresh default context when this thread has none, then reads the holder again so the
	 * stored instance is the one returned.
	 */
	public static PrintContext get() {
		PrintContext context = current.get();
		if (context == null) {
			set(new PrintContext());
		}

		return current.get();
	}

	public static ThreadLocal<PrintContext> getCurrent() {
		return current;
	}

	public static void setCurrent(ThreadLocal<PrintContext> current) {
		PrintContext.current = current;
	}

	public String getLang() {
		return lang;
	}

	/**
	 * A blank value is ignored and the previous language is kept, so setLang("  ") on a new
	 * context leaves "zh_CN".
	 */
	public void setLang(String lang) {
		if (StringUtils.isBlank(lang))
			return;
		this.lang = lang;
	}

	@Deprecated
	public List<PrtFont> getFonts() {
		return new ArrayList<>();
	}

	@Deprecated
	public void setFonts(List<PrtFont> fonts) {
	}
}
