/* Stand-in for the platform's kd.bos.svc.acl.AclAdapter: the service look-up and the shared cache.
   Every app runs in this one process; the apps deployed are named by the setting (system property)
   "deployed.appIds" (comma separated), by default "bos,svc-print". The shared cache is held in memory. */
package kd.bos.svc.acl;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.DistributeSessionlessCache;

public class AclAdapter {

    private static final Map<String, DistributeSessionlessCache> CACHES = new ConcurrentHashMap<>();

    public static ServiceLookup getAclServiceLookup() {
        return new ServiceLookup();
    }

    public static CacheService getCacheService() {
        return new CacheService();
    }

    public static class ServiceLookup {

        public boolean hasDeployedAppId(String appId) {
            return Arrays.asList(System.getProperty("deployed.appIds", "bos,svc-print").split(",")).contains(appId);
        }
    }

    public static class CacheService {

        public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
            return CACHES.computeIfAbsent(region, r -> new MemoryCache());
        }
    }

    private static class MemoryCache implements DistributeSessionlessCache {

        private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

        @Override
        public String get(String key) {
            Object[] entry = entries.get(key);
            if (entry == null || System.currentTimeMillis() > (Long) entry[1]) {
                return null;
            }
            return (String) entry[0];
        }

        @Override
        public void put(String key, String value, int timeoutSeconds) {
            entries.put(key, new Object[] {value, System.currentTimeMillis() + timeoutSeconds * 1000L});
        }
    }
}
