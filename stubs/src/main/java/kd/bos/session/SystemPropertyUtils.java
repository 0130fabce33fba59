/* Stand-in for the platform's kd.bos.session.SystemPropertyUtils: tenant settings, read from the system
   properties "<tenantId>_<key>" or else "<key>" (null when neither is set). */
package kd.bos.session;

public class SystemPropertyUtils {

    public static String getProptyByTenant(String key, String tenantId) {
        String value = System.getProperty(tenantId + "_" + key);
        return value != null ? value : System.getProperty(key);
    }
}
