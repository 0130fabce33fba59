/* Stand-in for the platform's kd.bos.dataentity.metadata.IMetadata: something with a name and a storage alias. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IMetadata {

    String getName();

    String getAlias();

    /** The caption shown to users, or null. */
    LocaleString getDisplayName();
}
