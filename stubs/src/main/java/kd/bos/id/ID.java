/* Stand-in for the platform's kd.bos.id.ID: global id generator (the database stand-in's id sequence). */
package kd.bos.id;

import kd.bos.db.DB;

public class ID {

    public static String genStringId() {
        return DB.genStringId("id");
    }
}
