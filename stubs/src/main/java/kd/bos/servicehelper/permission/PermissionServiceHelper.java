/* Stand-in for the platform's kd.bos.servicehelper.permission.PermissionServiceHelper: function permissions.
   This machine keeps no permission settings: every user holds every function and sees every menu. */
package kd.bos.servicehelper.permission;

import java.util.Collections;
import java.util.List;

public class PermissionServiceHelper {

    public static int checkFunctionPermission(long userId, long orgId, String entityNumber, String permItemId) {
        return 1;
    }

    public static List<String> getAllNoPermMenuIdsByAppId(Long userId, String appId) {
        return Collections.emptyList();
    }
}
