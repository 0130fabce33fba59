/* Stand-in for the platform's kd.bos.metadata.dao.MetadataDao: ids and numbers of form and entity designs
   (T_META_FORMDESIGN, T_META_ENTITYDESIGN) and the form metadata stored there. */
package kd.bos.metadata.dao;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PrintMetadata;

public class MetadataDao {

    private static String table(MetaCategory category) {
        return category == MetaCategory.Entity ? "T_META_ENTITYDESIGN" : "T_META_FORMDESIGN";
    }

    private static String first(String sql, Object value) {
        return DB.query(DBRoute.meta, sql, new Object[] {value}, rs -> rs.next() ? rs.getString(1) : null);
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return first("select FID from " + table(category) + " where FNUMBER = ?", number);
    }

    public static String getNumberById(Object id) {
        String number = first("select FNUMBER from T_META_FORMDESIGN where FID = ?", id);
        return number != null ? number : first("select FNUMBER from T_META_ENTITYDESIGN where FID = ?", id);
    }

    /** The form metadata with this id (a PrintMetadata for a print model), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractMetadata> T readMeta(String id, MetaCategory category) {
        // The category argument is ignored here: only T_META_FORMDESIGN is read, so an entity
        // design's id gives null, and only id, entity id and localized name are filled in, where
        // the platform's readMeta loads the whole stored design.
        return DB.query(DBRoute.meta, "select FID, FENTITYID, FMODELTYPE from T_META_FORMDESIGN where FID = ?",
                new Object[] {id}, rs -> {
                    if (!rs.next()) {
                        return null;
                    }
                    FormMetadata meta = "PrintModel".equals(rs.getString("FMODELTYPE")) ? new PrintMetadata() : new FormMetadata();
                    meta.setId(rs.getString("FID"));
                    meta.setEntityId(rs.getString("FENTITYID"));
                    LocaleString name = new LocaleString();
                    DB.query(DBRoute.meta, "select FLOCALEID, FNAME from T_META_FORMDESIGN_L where FID = ?",
                            new Object[] {id}, names -> {
                                while (names.next()) {
                                    name.put(names.getString(1), names.getString(2));
                                }
                                return null;
                            });
                    meta.setName(name);
                    return (T) meta;
                });
    }
}
