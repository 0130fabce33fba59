/* Stand-in for the platform's kd.bos.entity.property.FieldProp: a field stored in one column of its entity's table. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class FieldProp extends DynamicSimpleProperty {

    public FieldProp(String name, String alias) {
        this(name, alias, java.sql.Types.VARCHAR);
    }

    public FieldProp(String name, String alias, int dbType) {
        super(name, alias, dbType, false);
    }
}
