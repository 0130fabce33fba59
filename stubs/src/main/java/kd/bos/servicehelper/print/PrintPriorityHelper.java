/* Stand-in for the platform's kd.bos.servicehelper.print.PrintPriorityHelper: the template a bill prints with:
   the form's enabled default template (bos_manageprinttpl), else its first enabled one, else none (null). */
package kd.bos.servicehelper.print;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PrintPriorityHelper {

    public static Object getTemplateId(String formId, List<Object> pkIds, String billFormId) {
        DynamicObjectCollection templates = QueryServiceHelper.query("bos_manageprinttpl", "printtplid,isdefault",
                new QFilter[] {new QFilter("billformid", "=", billFormId), new QFilter("enable", "=", "1")}, "isdefault desc");
        for (DynamicObject template : templates) {
            return template.get("printtplid");
        }
        return null;
    }
}
