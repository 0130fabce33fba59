/*
 * Stamps the value with the time of construction; both fields are final, so only a new entry
 * resets the age.
 */
package kd.bos.print.api.utils.localcache;

/**
 * 缓存项：值及放入的时间（毫秒），LocalCache 据此判断超时。
 */
public class LocalCacheData<V> {

    private final V value;

    private final long startTime;

    public LocalCacheData(V value) {
        this.value = value;
        this.startTime = System.currentTimeMillis();
    }

    public V getValue() {
        return value;
    }

    public long getStartTime() {
        return startTime;
    }
}
