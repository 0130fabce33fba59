/* Stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty: a property kept in one column. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.sql.Types;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {

    private int dbType = Types.VARCHAR;
    private boolean primaryKey;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, String alias, int dbType, boolean primaryKey) {
        super(name, alias);
        this.dbType = dbType;
        this.primaryKey = primaryKey;
    }

    @Override
    public int getDbType() {
        return dbType;
    }

    @Override
    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }
}
