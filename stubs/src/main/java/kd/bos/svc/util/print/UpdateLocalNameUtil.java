/* Stand-in for the platform's kd.bos.svc.util.print.UpdateLocalNameUtil: rewrites the names of one row in a
   multi-language table (fpkid, fid, flocaleid, fname), one row per language of the given name map
   (a LocaleString or any language map, e.g. a template's LocaleValue). */
package kd.bos.svc.util.print;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class UpdateLocalNameUtil {

    public static void updateLocaleName(Object id, int idType, Map<String, ?> name, String tableL) {
        DB.execute(DBRoute.basedata, "delete from " + tableL + " where fid = ?", new Object[] {id});
        if (name == null || name.isEmpty()) {
            return;
        }
        List<Object[]> rows = new ArrayList<>();
        for (Map.Entry<String, ?> entry : name.entrySet()) {
            Object value = entry.getValue();
            rows.add(new Object[] {DB.genStringId(tableL), id, entry.getKey(), value == null ? null : value.toString()});
        }
        DB.executeBatch(DBRoute.basedata, "insert into " + tableL + " (fpkid,fid,flocaleid,fname) values (?,?,?,?)", rows);
    }
}
