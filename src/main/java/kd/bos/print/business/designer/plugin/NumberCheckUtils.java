package kd.bos.print.business.designer.plugin;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.session.SystemPropertyUtils;

/**
 * 模板标识的开发商前缀校验。
 * The developer (ISV) of the environment comes from the tenant property "isv"; none set means the
 * platform's own development environment, whose numbers are not checked.
 */
public class NumberCheckUtils {

    private static final String ISV_KEY = "isv";

    /**
     * 当前环境是否为平台自身的开发商（未配置开发商标识）
     */
    public static boolean isKingdeeISV() {
        return StringUtils.isBlank(getIsv());
    }

    /**
     * 检查模板标识是否以当前开发商标识加下划线开头。
     *
     * @return item1 是否通过，item2 不通过时的提示
     */
    public static Tuple<Boolean, String> validateIsv(String number) {
        String isv = getIsv();
        // A blank isv always passes; otherwise a null number fails. For example, isv "abc" accepts
        // "abc_tpl" but rejects "abc" and "abctpl".
        if (StringUtils.isBlank(isv) || (number != null && number.startsWith(isv + "_"))) {
            return new Tuple<>(Boolean.TRUE, null);
        }
        String msg = ResManager.loadKDString("模板标识必须以开发商标识“%s_”开头。", "NumberCheckUtils_0", "bos-print-business");
        return new Tuple<>(Boolean.FALSE, String.format(msg, isv));
    }

    private static String getIsv() {
        // Read on every call for the current request's tenant, so the result can differ between
        // tenants.
        return SystemPropertyUtils.getProptyByTenant(ISV_KEY, RequestContext.get().getTenantId());
    }
}
