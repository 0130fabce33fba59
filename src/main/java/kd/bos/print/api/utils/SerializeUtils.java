/*
 * Thin wrapper that passes JSON conversion to SerializationUtils. fromJsonString casts the result
 * to the requested type without a check.
 */
package kd.bos.print.api.utils;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * <p>解析JSON字符串</p>
 *
 */
public class SerializeUtils {

    /**
     * <p>对象转Json字符串</p>
     *
     * @param obj
     * @return
     */
    public static String toJsonString(Object obj) {

        return SerializationUtils.toJsonString(obj);
    }

    public static <T> T fromJsonString(String content, Class<T> valueType) {

        return (T) SerializationUtils.fromJsonString(content, valueType);
    }

}
