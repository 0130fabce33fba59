/*
 * Decides whether the current request may save a print template when templates are isolated by
 * organization.
 */
package kd.bos.print.business.orgctrl;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.template.orgctrl.utils.ParamUtils;

/**
 * 套打模板的组织隔离控制。
 */
public class OrgCtrlUtil {

    /**
     * 模板按组织隔离时，只有模板的创建组织（t_svc_printmeta.forgid）才能保存它；
     * 没有记录创建组织（0 或空）的模板不受限。
     */
    public static boolean checkPrintTemplateCanSave(String tplId) {
        // With isolation off, the method returns without querying the database.
        if (!ParamUtils.isTemplateOrgIsolated()) {
            return true;
        }
        Long orgId = DB.query(DBRoute.basedata, "select forgid from t_svc_printmeta where fid = ?",
                new Object[] { tplId }, rs -> rs.next() ? rs.getLong(1) : 0L);
        // No row yields 0L, so unknown templates pass. The Long is unboxed for the comparison with
        // the request's organization.
        return orgId == null || orgId == 0L || orgId == RequestContext.get().getOrgId();
    }
}
