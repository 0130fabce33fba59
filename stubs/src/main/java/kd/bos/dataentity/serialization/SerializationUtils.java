/* Stand-in for the platform's kd.bos.dataentity.serialization.SerializationUtils: JSON to and from
   beans, maps and lists (fastjson). */
package kd.bos.dataentity.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class SerializationUtils {

    /** A data entity is written as its fields (name -> value), entries as lists of such objects. */
    private static final SerializeConfig CONFIG = new SerializeConfig();

    static {
        CONFIG.put(DynamicObject.class, (serializer, object, fieldName, fieldType, features) -> {
            Map<String, Object> values = new LinkedHashMap<>();
            for (IDataEntityProperty p : ((DynamicObject) object).getDynamicObjectType().getProperties()) {
                values.put(p.getName(), p.getValue(object));
            }
            serializer.write(values);
        });
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj, CONFIG, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }
}
