/* Stand-in for the platform's kd.bos.metadata.entity.DesignEntityMeta: the stored row of an entity design
   (T_META_ENTITYDESIGN), read through OrmUtils / MetadataReader. */
package kd.bos.metadata.entity;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Only FID, FNUMBER and FMODELTYPE are mapped here; the platform's class carries more columns of
 * the design row.
 */
@DataEntityTypeAttribute(tableName = "T_META_ENTITYDESIGN")
public class DesignEntityMeta {

    private String id;
    private String number;
    private String modelType;

    @SimplePropertyAttribute(alias = "FID", dbType = Types.VARCHAR, isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute(alias = "FNUMBER", dbType = Types.VARCHAR)
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @SimplePropertyAttribute(alias = "FMODELTYPE", dbType = Types.VARCHAR)
    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }
}
