package kd.bos.template.orgctrl.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 套打模版隔离
 *
 */
public interface IPrintTemplateService {

    /**
     * 获取用户权限内套打模板
     *
     * @param billFormId 套打单据Id
     * @return 用户权限内套打模板Id和名称
     */
    List<Map<String, String>> getUserPermPrintTemplates(String billFormId);


    /**
     * 获取用户权限内套打模板列表
     *
     * @param billFormId 套打单据Id
     * @return 用户权限内套打模板列表
     */
    List<Map<String, Object>> getUserPermPrintTemplateList(String billFormId);

    /**
     * 获取用户权限内套打模板 <Id,Name> map key：套打模板Id value：套打模板Name
     *
     * @param billFormId 套打单据Id
     * @return 套打模板 <Id,Name> map key：套打模板Id value：套打模板Name
     */
    @Deprecated
    Map<String, String> getUserPermPrintTemplateMap(String billFormId);

    /**
     * 获取用户权限内套打模板 <Id,Name> map key：套打模板Id value：套打模板Name
     *
     * @param billFormId 套打单据Id
     * @return 套打模板 <Id,Name> map key：套打模板Id value：套打模板Name
     */
    default Map<String, String> getUserPermPrintTemplateMap(String billFormId, String appId) {
        // Implementations that do not override this method return an empty, mutable map, so
        // callers cannot tell "no permitted templates" from "not supported".
        return new HashMap<>(0);
    }

    /**
     * 获取用户权限内旧套打模板 <Id,Name> map key：套打模板Id value：套打模板Name
     *
     * @param billFormId 套打单据Id
     * @return 套打模板 <Id,Name> map key：套打模板Id value：套打模板Name
     */
    @Deprecated
    Map<String, String> getUserPermOldPrintTemplateMap(String billFormId);

    /**
     * 获取用户权限内旧套打模板 <Id,Name> map key：套打模板Id value：套打模板Name
     *
     * @param billFormId 套打单据Id
     * @return 套打模板 <Id,Name> map key：套打模板Id value：套打模板Name
     */
    default Map<String, String> getUserPermOldPrintTemplateMap(String billFormId, String appId) {
        // As with the map above, the default here is an empty mutable map rather than null, so
        // callers may iterate without a null check.
        return new HashMap<>(0);
    }


    /**
     * 获取用户权限内新套打模板
     *
     * @param billFormId 套打单据Id
     * @return 用户权限内新套打模板列表
     */
    @Deprecated
    List<Map<String, Object>> getUserPermNewPrintTemplates(String billFormId);


    /**
     * 获取用户权限内新套打模板 <Id,Name> map key：套打模板Id value：套打模板Name
     *
     * @param billFormId 套打单据Id
     * @return 新套打模板 <Id,Name> map key：套打模板Id value：套打模板Name
     */
    @Deprecated
    Map<String, String> getUserPermNewPrintTemplateMap(String billFormId);


    /**
     * 检查用户权限内是否有该套打模板
     *
     * @param billFormId 套打单据Id
     * @param templateId 套打模板Id
     * @return boolean
     */
    @Deprecated
    boolean checkUserHaveTemplate(String billFormId, String templateId);
}
