/* Stand-in for the platform's kd.bos.dataentity.entity.DataEntityBase: base of data entities with a primary key. */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
