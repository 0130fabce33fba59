/* Stand-in for the platform's kd.bos.util.StringUtils: the commons-lang string helpers. */
package kd.bos.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
