/* Stand-in for the platform's kd.bos.entity.EntryType: an entry (row list) of a header entity, in its own table. */
package kd.bos.entity;

public class EntryType extends EntityType {

    public EntryType(String name) {
        super(name);
    }
}
