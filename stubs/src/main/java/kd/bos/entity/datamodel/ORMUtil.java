/* Stand-in for the platform's kd.bos.entity.datamodel.ORMUtil: the full name of an administrative division. */
package kd.bos.entity.datamodel;

import java.util.LinkedList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ORMUtil {

    /** The names of the division and its parents, the top one first, joined by "_"; null for an unknown id. */
    public static String getAdminDivisionFullName(String id) {
        LinkedList<String> names = new LinkedList<>();
        Object current = id;
        while (current != null && !"0".equals(current.toString()) && !current.toString().isEmpty()) {
            DynamicObject division = QueryServiceHelper.queryOne("bd_admindivision", "id,name,parent",
                    new QFilter[] {new QFilter("id", "=", Long.valueOf(current.toString()))});
            if (division == null) {
                break;
            }
            names.addFirst(division.getString("name"));
            current = division.get("parent");
        }
        return names.isEmpty() ? null : String.join("_", names);
    }
}
