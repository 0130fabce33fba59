/* Stand-in for the platform's kd.bos.entity.property.ItemClassProp: a reference whose target entity is chosen per row. */
package kd.bos.entity.property;

public class ItemClassProp extends BasedataProp {

    public ItemClassProp(String name, String alias, String baseEntityId) {
        super(name, alias, baseEntityId);
    }
}
