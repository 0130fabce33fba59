/* Stand-in for the platform's kd.bos.entity.SubEntryType: an entry of an entry. */
package kd.bos.entity;

public class SubEntryType extends EntryType {

    public SubEntryType(String name) {
        super(name);
    }
}
