/* Stand-in for the platform's kd.bos.orm.ORM: entity-level id generation. */
package kd.bos.orm;

import kd.bos.db.DB;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return DB.genLongId(entityName);
    }
}
