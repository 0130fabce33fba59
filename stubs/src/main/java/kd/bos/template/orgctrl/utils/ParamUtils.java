/* Stand-in for the platform's kd.bos.template.orgctrl.utils.ParamUtils: whether print templates are kept apart per
   organisation, from the tenant setting "PRINT_TPL_ORG_ISOLATED" (true/false, default false). */
package kd.bos.template.orgctrl.utils;

import kd.bos.context.RequestContext;
import kd.bos.session.SystemPropertyUtils;

public class ParamUtils {

    public static boolean isTemplateOrgIsolated() {
        return Boolean.parseBoolean(SystemPropertyUtils.getProptyByTenant("PRINT_TPL_ORG_ISOLATED", RequestContext.get().getTenantId()));
    }
}
