/* Stand-in for the platform's kd.bos.dataentity.utils.ArrayUtils: array membership. */
package kd.bos.dataentity.utils;

public class ArrayUtils {

    public static boolean contains(char[] array, char value) {
        return org.apache.commons.lang3.ArrayUtils.contains(array, value);
    }
}
