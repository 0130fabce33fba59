/*
 * Supplies the print setting form's template choices for a form and app by handing the request
 * straight to the print template service.
 */
package kd.bos.form.plugin.print;

import java.util.Map;

import kd.bos.template.orgctrl.service.PrintTemplateServiceFactory;

/**
 * 打印设置（bos_printsetting）界面的模板候选。
 */
public class PrintSettingPlugin {

	/**
	 * 表单可选的打印模板（当前用户有权限、已启用的新旧模板）
	 *
	 * @return 模板id与名称
	 */
	public static Map<String, String> getTemplates(String formId, String appId) {
		return PrintTemplateServiceFactory.getService().getUserPermPrintTemplateMap(formId, appId);
	}
}
