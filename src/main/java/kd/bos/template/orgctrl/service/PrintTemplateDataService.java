/*
 * Reads a form's enabled print templates with one query and keeps the new ones, the old ones or
 * both, as the caller asks. It then filters the new templates by organization and application.
 * query builds each row with a temporary isNew flag, and its second loop removes that flag again.
 * isPermitted runs one extra query for each new template that has to be checked.
 */
package kd.bos.template.orgctrl.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.template.orgctrl.utils.ParamUtils;

/**
 * 读取表单可用的套打模板：模板管理表 t_bas_printtplinfo（名称在 _l 表）中该表单已启用的模板，
 * ftype 为 "B" 的是新模板（其元数据在 t_svc_printmeta），其余为旧模板。
 * Each row is a map of metaId (the template id), number and name in the current language. When
 * templates are isolated by organization, a new template whose metadata records a creating
 * organization (forgid) other than the current one is left out; so is one of another
 * application when appId is given.
 */
public class PrintTemplateDataService {

    /**
     * The language is the first placeholder and the form id the second, so the parameter array in
     * query must keep that order. Because of the left join, a template without a name row in that
     * language is still returned, with a null name.
     */
    private static final String SQL = "select a.fprinttplid, a.fnumber, a.ftype, l.fname from t_bas_printtplinfo a"
            + " left join t_bas_printtplinfo_l l on l.fid = a.fid and l.flocaleid = ?"
            + " where a.fbillformid = ? and a.fenable = '1' order by a.fnumber";

    /**
     * Old templates only, with no application filter.
     */
    public static List<Map<String, Object>> getUserPermOldPrintTemplate(String billFormId) {
        return getUserPermOldPrintTemplate(billFormId, null);
    }

    public static List<Map<String, Object>> getUserPermOldPrintTemplate(String billFormId, String appId) {
        return query(billFormId, appId, Boolean.FALSE);
    }

    public static List<Map<String, Object>> getUserPermAllPrintTemplate(String billFormId) {
        return getUserPermAllPrintTemplate(billFormId, null);
    }

    /**
     * Old and new templates together.
     */
    public static List<Map<String, Object>> getUserPermAllPrintTemplate(String billFormId, String appId) {
        return query(billFormId, appId, null);
    }

    /**
     * New templates only, with no application filter; organization isolation still applies.
     */
    public static List<Map<String, Object>> getNewPrintTemplateByBillId(String billFormId) {
        return query(billFormId, null, Boolean.TRUE);
    }

    /**
     * @param newTpl true 只取新模板，false 只取旧模板，null 都取
     */
    private static List<Map<String, Object>> query(String billFormId, String appId, Boolean newTpl) {
        String lang = RequestContext.get().getLang().toString();
        List<Map<String, Object>> rows = DB.query(DBRoute.basedata, SQL, new Object[] { lang, billFormId }, rs -> {
            List<Map<String, Object>> list = new ArrayList<>();
            while (rs.next()) {
                // Only ftype "B" counts as new, so a null or any other type is treated as an old
                // template.
                boolean isNew = "B".equals(rs.getString("ftype"));
                // A null newTpl keeps every row. TRUE skips old rows and FALSE skips new ones,
                // because the unboxed values are compared.
                if (newTpl != null && newTpl != isNew) {
                    continue;
                }
                Map<String, Object> row = new HashMap<>(4);
                row.put("metaId", rs.getString("fprinttplid"));
                row.put("number", rs.getString("fnumber"));
                row.put("name", rs.getString("fname"));
                row.put("isNew", isNew);
                list.add(row);
            }
            return list;
        });
        boolean isolated = ParamUtils.isTemplateOrgIsolated();
        long orgId = RequestContext.get().getOrgId();
        List<Map<String, Object>> result = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            // The flag is removed so that each returned map holds only metaId, number and name.
            boolean isNew = (Boolean) row.remove("isNew");
            // Old templates are always kept. New ones skip the metadata lookup only when isolation
            // is off and no appId is given. For example, with isolation on, current org 100 and a
            // template whose forgid is 200, isPermitted returns false and the row is dropped.
            if (!isNew || (!isolated && StringUtils.isBlank(appId)) || isPermitted(row.get("metaId"), isolated, orgId, appId)) {
                result.add(row);
            }
        }
        return result;
    }

    private static boolean isPermitted(Object metaId, boolean isolated, long orgId, String appId) {
        return DB.query(DBRoute.basedata, "select forgid, fbizappid from t_svc_printmeta where fid = ?",
                new Object[] { metaId }, rs -> {
                    // A template without a metadata row is kept.
                    if (!rs.next()) {
                        return Boolean.TRUE;
                    }
                    long tplOrgId = rs.getLong("forgid");
                    String bizAppId = rs.getString("fbizappid");
                    // A forgid of 0 passes as well as the current organization.
                    boolean orgOk = !isolated || tplOrgId == 0L || tplOrgId == orgId;
                    // A blank value on either side passes, so only two different non-blank
                    // application ids exclude a template.
                    boolean appOk = StringUtils.isBlank(appId) || StringUtils.isBlank(bizAppId) || appId.equals(bizAppId);
                    return orgOk && appOk;
                });
    }
}
