/* Stand-in for the platform's kd.bos.login.service.DispatchServiceHelper: calls a service of an app by the
   service's name. Every app runs in this process, so the call goes to the service that ServiceFactory hands
   out for kd.bos.mservice.print.<serviceName> (the project's own implementation), method found by name
   and arguments. As the platform's remote call does, the service gets copies of the arguments and the
   caller a copy of the result (a Java serialization round trip; a value that holds something Java
   serialization can't write, such as a template's PrintMetadata, goes as it is). */
package kd.bos.login.service;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.reflect.MethodUtils;

import kd.bos.dataentity.TypesContainer;
import kd.bos.service.ServiceFactory;

public class DispatchServiceHelper {

    @SuppressWarnings("unchecked")
    public static <T> T invokeBOSServiceByAppId(String appId, String serviceName, String methodName, Object[] args) {
        Object service = ServiceFactory.getService(TypesContainer.getOrRegister("kd.bos.mservice.print." + serviceName));
        try {
            Object[] copies = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                copies[i] = copy(args[i]);
            }
            return (T) copy(MethodUtils.invokeMethod(service, methodName, copies));
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException(serviceName + "." + methodName, e);
        }
    }

    private static Object copy(Object value) {
        if (!(value instanceof Serializable)) {
            return value;
        }
        try {
            return SerializationUtils.clone((Serializable) value);
        } catch (SerializationException e) {
            return value;
        }
    }
}
