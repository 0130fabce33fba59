/* Stand-in for the platform's kd.bos.entity.property.LinkEntryProp: the entry that links a bill to its source rows. */
package kd.bos.entity.property;

import kd.bos.entity.EntryType;

public class LinkEntryProp extends EntryProp {

    public LinkEntryProp(String name, EntryType itemType) {
        super(name, itemType);
    }
}
