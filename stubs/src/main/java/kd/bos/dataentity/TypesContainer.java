/* Stand-in for the platform's kd.bos.dataentity.TypesContainer: finds classes by name and creates them.
   A class that is not on the class path fails with a KDException naming it. */
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class TypesContainer {

    private static final Map<String, Class<?>> TYPES = new ConcurrentHashMap<>();

    public static Class<?> getOrRegister(String className) {
        return TYPES.computeIfAbsent(className, name -> {
            try {
                return Class.forName(name, true, Thread.currentThread().getContextClassLoader() != null
                        ? Thread.currentThread().getContextClassLoader() : TypesContainer.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new KDException(e, new ErrorCode("class-not-found", "class not found: %s"), name);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T createInstance(String className) {
        try {
            return (T) getOrRegister(className).newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new KDException(e, new ErrorCode("create-instance", "cannot create %s"), className);
        }
    }
}
