/* Stand-in for the platform's kd.bos.entity.plugin.support.util.CollectionUtils: emptiness of collections. */
package kd.bos.entity.plugin.support.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
