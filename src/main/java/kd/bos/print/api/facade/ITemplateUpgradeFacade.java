/*
 * Template-upgrade hooks; by default the plugin-upgrade notice returns null rather than true or
 * false, and the post-conversion callback does nothing.
 */
package kd.bos.print.api.facade;

import java.util.Map;

/**
 * 模板升级定制facade接口
 *
 */
public interface ITemplateUpgradeFacade {

    /**
     * 通知执行插件升级控件
     */
    default Boolean notifyByPluginUpgrade(String templateId) {
        return null;
    }

    /**
     * 控件转换之后的回调
     */
    default void afterCtrlConvert(Map<String, Object> params) {
    }

}
