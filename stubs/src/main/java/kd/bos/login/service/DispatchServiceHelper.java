/* Stand-in for the platform's kd.bos.login.service.DispatchServiceHelper: calls a service of an app by the
   service's name. Every app runs in this process, so the call goes to the service that ServiceFactory hands
   out for kd.bos.mservice.print.<serviceName> (the project's own implementation), method found by name
   and arguments. */
package kd.bos.login.service;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.reflect.MethodUtils;

import kd.bos.dataentity.TypesContainer;
import kd.bos.service.ServiceFactory;

public class DispatchServiceHelper {

    @SuppressWarnings("unchecked")
    public static <T> T invokeBOSServiceByAppId(String appId, String serviceName, String methodName, Object[] args) {
        Object service = ServiceFactory.getService(TypesContainer.getOrRegister("kd.bos.mservice.print." + serviceName));
        try {
            return (T) MethodUtils.invokeMethod(service, methodName, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException(serviceName + "." + methodName, e);
        }
    }
}
