package kd.bos.form.operate.printop;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 按单据类型确定单据的打印模板。
 * The bill's type comes from billidToBillTypeId and the loaded type from billTypeObjCache (both
 * filled by AbstractPrint.isBillPrintenable). The user's setting per bill type is the print
 * setting's "basesetting": a map of bill type id to template id, or a list of rows with
 * "billtypeid" and "templateid" (either may be stored as JSON text).
 */
public class PrintTemplateMatcher {

	private static final String BASESETTING = "basesetting";

	private final Map<String, Object> printSetting;

	private final Map<Long, DynamicObject> billTypeObjCache;

	private final Map<Object, Long> billidToBillTypeId;

	/**
	 * 只取已启用单据类型上的默认模板
	 */
	private final boolean onlyEnable;

	public PrintTemplateMatcher(Map<String, Object> printSetting, Map<Long, DynamicObject> billTypeObjCache,
			Map<Object, Long> billidToBillTypeId, boolean onlyEnable) {
		this.printSetting = printSetting;
		this.billTypeObjCache = billTypeObjCache;
		this.billidToBillTypeId = billidToBillTypeId;
		this.onlyEnable = onlyEnable;
	}

	/**
	 * 用户打印设置中为该单据的单据类型指定的模板，没有时为 null
	 */
	public String getTemplateBySetting(Object billId) {
		Long billTypeId = billidToBillTypeId.get(billId);
		if (billTypeId == null || printSetting == null || printSetting.get(BASESETTING) == null) {
			return null;
		}
		Object baseSetting = printSetting.get(BASESETTING);
		if (baseSetting instanceof String) {
			if (StringUtils.isBlank(baseSetting)) {
				return null;
			}
			// JSON text is parsed first, so the map and list shapes below both apply; any other
			// shape gives null.
			baseSetting = SerializationUtils.fromJsonString((String) baseSetting, Object.class);
		}
		// Ids are compared as text: bill type 123L matches map key "123", or a row whose
		// billtypeid is 123 or "123".
		String typeKey = String.valueOf(billTypeId);
		Object templateId = null;
		if (baseSetting instanceof Map) {
			templateId = ((Map<?, ?>) baseSetting).get(typeKey);
		} else if (baseSetting instanceof List) {
			for (Object row : (List<?>) baseSetting) {
				if (row instanceof Map && typeKey.equals(String.valueOf(((Map<?, ?>) row).get("billtypeid")))) {
					templateId = ((Map<?, ?>) row).get("templateid");
					// Only the first matching row counts; later rows for the same bill type are
					// ignored.
					break;
				}
			}
		}
		return StringUtils.isBlank(templateId) ? null : templateId.toString();
	}

	/**
	 * 单据类型上设置的默认打印模板（bos_billtype 的 printtpl），没有时为 null
	 */
	public String getTemplateByDefault(Object billId) {
		Long billTypeId = billidToBillTypeId.get(billId);
		DynamicObject billType = billTypeId == null ? null : billTypeObjCache.get(billTypeId);
		// With onlyEnable, only an enable value of "0" blocks the default; any other value,
		// including null, passes.
		if (billType == null || (onlyEnable && "0".equals(String.valueOf(billType.get("enable"))))) {
			return null;
		}
		Object printTpl = billType.get("printtpl");
		if (printTpl instanceof DynamicObject) {
			// The template may be loaded as a referenced object, and its primary key is the
			// template id.
			printTpl = ((DynamicObject) printTpl).getPkValue();
		}
		return StringUtils.isBlank(printTpl) ? null : printTpl.toString();
	}
}
