/*
 * Evaluates a formula by splitting it on '+', turning each trimmed piece into text and joining the
 * results in order. Quoted pieces become literal text, getPageNumber() and getPageTotal() are
 * called by reflection on the caller's target, other pieces ending in "()" are called on a shared
 * ScriptSystemFun, and anything else is kept as written. A call that cannot be found or fails
 * leaves its piece as written.
 */
package kd.bos.print.core.script;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ScriptExecutor {

	private static Log log = LogFactory.getLog(ScriptExecutor.class);

	private ScriptSystemFun scriptSystemFun = new ScriptSystemFun();

	public String execute(String script, Object target) {
		// Example: "Page" + getPageNumber() with a target whose getPageNumber returns 3 gives
		// "Page3"; a '+' inside quotes is still treated as a separator.
		String[] arr = script.split("\\+");
		StringBuilder builder = new StringBuilder();
		for (String str : arr) {
			str = str.trim();
			FORMULA_TYPE formulaType = FORMULA_TYPE.from(str);
			if (formulaType == FORMULA_TYPE.STATIC_STRING) {
				// Quotes are removed and the result trimmed, so "Page " yields Page.
				builder.append(handString(str));
			} else if (formulaType == FORMULA_TYPE.SYS_FUN) {
				builder.append(runMethod(str, scriptSystemFun));
			} else if (formulaType == FORMULA_TYPE.PAGE_NUMBER || formulaType == FORMULA_TYPE.PAGE_TOTAL) {
				builder.append(runMethod(str, target));
			} else if (formulaType == FORMULA_TYPE.UNKNOW_FORMULA) {
				builder.append(str);
			}
		}

		return builder.toString();
	}

	/**
	 * 执行公式
	 *
	 * @param script
	 * @param target
	 * @return
	 */
	private String runMethod(String script, Object target) {
		try {
			// An empty list, not null, is passed, so findMethod takes its list branch and returns
			// the first public method with that name and no parameters.
			Method method = findMethod(target.getClass(), script, Collections.emptyList());
			if (method == null) {
				return script;
			}
			Object invoke = method.invoke(target);
			return String.valueOf(invoke);
		} catch (Exception e) {
			log.error("打印获取系统字段失败：", e);
			return script;
		}
	}

	/**
	 * 获取目标对象的方法
	 * 
	 * @param clazz
	 * @param methodName
	 * @param params
	 * @return
	 */
	private Method findMethod(Class<?> clazz, String methodName, List<?> params) {
		Method candidate = null;
		Method[] methods = clazz.getMethods();
		// Text from the first "(" on is dropped, e.g. "getPageTotal()" searches for getPageTotal;
		// only pieces ending in "()" reach here, so "(" is always present.
		methodName = methodName.substring(0, methodName.indexOf("("));
		for (int i = 0; i < methods.length; ++i) {
			candidate = methods[i];
			if (candidate.getName().equals(methodName)) {
				if (params == null && candidate.getParameterTypes().length == 0) {
					return candidate;
				}
				if (null != params) {
					Class<?>[] parameterTypes = candidate.getParameterTypes();
					if (parameterTypes.length == params.size()) {
						for (int j = 0; j < params.size(); ++j) {
							if (params.get(j).getClass() != parameterTypes[j]) {
							}
						}

						return candidate;
					}
				}
			}
		}

		return null;
	}

	private enum FORMULA_TYPE {
		PAGE_NUMBER, PAGE_TOTAL, SYS_FUN, STATIC_STRING, UNKNOW_FORMULA;
		public static FORMULA_TYPE from(String script) {
			// The page calls are tested before the generic "()" suffix so they are sent to the
			// target instead of ScriptSystemFun.
			if ("getPageNumber()".equals(script)) {
				return PAGE_NUMBER;
			}
			if ("getPageTotal()".equals(script)) {
				return PAGE_TOTAL;
			}
			if (script.endsWith("()")) {
				return SYS_FUN;
			}
			if (script.startsWith("\"") && script.endsWith("\"")) {
				return STATIC_STRING;
			}
			return UNKNOW_FORMULA;
		}
	}

	private String handString(String str) {
		str = str.replace("\"", "");
		str = str.trim();
		return str;
	}
}
