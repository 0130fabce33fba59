/* Stand-in for the platform's kd.bos.dataentity.metadata.IComplexProperty: a property whose value is another data entity. */
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {

    IDataEntityType getComplexType();
}
