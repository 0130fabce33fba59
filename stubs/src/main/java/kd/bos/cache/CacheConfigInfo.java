/* Stand-in for the platform's kd.bos.cache.CacheConfigInfo: size and timeout of a local memory cache. */
package kd.bos.cache;

public class CacheConfigInfo {

    private int maxMemSize;
    private int timeout;

    public int getMaxMemSize() {
        return maxMemSize;
    }

    public void setMaxMemSize(int maxMemSize) {
        this.maxMemSize = maxMemSize;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
