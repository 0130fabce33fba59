/* Stand-in for the platform's kd.bos.dataentity.metadata.ICollectionProperty: a property whose value is a collection of rows. */
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IComplexProperty {
}
