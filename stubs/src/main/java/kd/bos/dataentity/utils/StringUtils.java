/* Stand-in for the platform's kd.bos.dataentity.utils.StringUtils: string tests and helpers; the tests take
   any value and look at its text. */
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static String defaultString(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static String join(Object[] values, String separator) {
        return org.apache.commons.lang3.StringUtils.join(values, separator);
    }

    public static String substringAfter(String value, String separator) {
        return org.apache.commons.lang3.StringUtils.substringAfter(value, separator);
    }
}
