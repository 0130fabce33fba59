/* Stand-in for the platform's kd.bos.servicehelper.DBServiceHelper: id generation. */
package kd.bos.servicehelper;

import kd.bos.db.DB;

public class DBServiceHelper {

    public static String genStringId() {
        return DB.genStringId("");
    }
}
