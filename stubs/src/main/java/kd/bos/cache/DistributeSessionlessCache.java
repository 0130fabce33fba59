/* Stand-in for the platform's kd.bos.cache.DistributeSessionlessCache: a shared cache of strings with expiry. */
package kd.bos.cache;

public interface DistributeSessionlessCache {

    String get(String key);

    void put(String key, String value, int timeoutSeconds);
}
