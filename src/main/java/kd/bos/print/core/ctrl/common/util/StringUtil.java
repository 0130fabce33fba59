package kd.bos.print.core.ctrl.common.util;

import java.lang.reflect.Array;

/** String helpers; every method accepts null. */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmptyString(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean equals(String s1, String s2) {
        // Null equals only null.
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    public static boolean equalsIgnoreCase(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
    }

    /** The elements of an array (of any element type) joined by the separator; null gives "". */
    public static String array2String(Object array, String separator) {
        if (array == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Array.getLength throws for an argument that is not an array.
        int len = Array.getLength(array);
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // Null elements appear as "null".
            sb.append(Array.get(array, i));
        }
        return sb.toString();
    }

    /** The numbers of a separated list, e.g. "10,20.5" gives {10, 20.5}; null or "" gives none. */
    public static float[] str2FloatArray(String s, String separator) {
        if (isEmptyString(s)) {
            return new float[0];
        }
        // The separator is quoted, so "." or "|" split literally. Trailing empty parts are dropped
        // ("1,2," gives {1, 2}), but "1,,2" fails in parseFloat.
        String[] parts = s.split(java.util.regex.Pattern.quote(separator));
        float[] ret = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Trimming allows spaces such as "10, 20".
            ret[i] = Float.parseFloat(parts[i].trim());
        }
        return ret;
    }
}
