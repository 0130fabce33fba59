/* Stand-in for the platform's kd.bos.param.ParameterReader: a bill's parameters (e.g. printcondition,
   printconditionvalue) and the public parameters, kept in memory; a bill without stored parameters has none (null). */
package kd.bos.param;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;

public class ParameterReader {

    private static final Map<String, DynamicObject> BILL_PARAMETERS = new ConcurrentHashMap<>();

    private static final Map<String, Object> PUBLIC_PARAMETERS = new ConcurrentHashMap<>();

    public static void saveBillParameter(String formId, DynamicObject parameter) {
        BILL_PARAMETERS.put(formId, parameter);
    }

    public static DynamicObject getBillParameter(String formId) {
        return BILL_PARAMETERS.get(formId);
    }

    public static Map<String, Object> loadPublicParameterFromCache() {
        return PUBLIC_PARAMETERS;
    }
}
