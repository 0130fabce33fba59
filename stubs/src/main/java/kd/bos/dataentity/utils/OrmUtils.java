/* Stand-in for the platform's kd.bos.dataentity.utils.OrmUtils: the entity type of an annotated bean class. */
package kd.bos.dataentity.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.BeanEntityType;

public class OrmUtils {

    private static final Map<Class<?>, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

    public static DynamicObjectType getDataEntityType(Class<?> beanClass) {
        return TYPES.computeIfAbsent(beanClass, BeanEntityType::new);
    }
}
