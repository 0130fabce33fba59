/*
 * String-keyed cache over a WeakHashMap that stores each value with its insertion time. get
 * expires an entry lazily once it is older than timeOut, and put trims the map when it grows past
 * cacheNum. Because the map is weak, an entry may also disappear once its key is no longer
 * strongly referenced elsewhere.
 */
package kd.bos.print.api.utils.localcache;

import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * 基于WeakHashMap的本地LocalCache
 *
 */
public class LocalCache<V> extends WeakHashMap<String, LocalCacheData<V>> {

    private long timeOut;//单位 毫秒
    private int cacheNum;//最大缓存数量，0为不限制
    
    public LocalCache(long timeOut) {
        // The timeout is passed in seconds and stored in milliseconds: 30 becomes 30000.
        this.timeOut = timeOut * 1000;
    }
    
    public LocalCache(long timeOut, int cacheNum) {
        this.timeOut = timeOut * 1000;
        this.cacheNum=cacheNum;
    }

    /**
     * 放入缓存，超过缓存数量时清除超时数据
     */
    public void put(String key, V value) {
        // Trimming starts only when the size already exceeds cacheNum before the insert. With
        // cacheNum 10, a put at size 10 grows the map to 11, and the next put trims. The trim
        // drops every expired entry, then also drops the last key visited, even if that key has
        // not expired.
        if(cacheNum>0 &&this.size()>cacheNum) {
            long t2 = System.currentTimeMillis();
            Iterator<String> it = this.keySet().iterator();
            String firstkey=null;
            while (it.hasNext()) {
                String next = it.next();
                firstkey=next;
                if (t2 - ((LocalCacheData<V>) super.get(next)).getStartTime() > this.timeOut) {
                    it.remove();
                }
            }
            //超过缓存的数量，再移除遍历到的最后一个键
            if (firstkey != null) {
                remove(firstkey);
            }
        }

        LocalCacheData<V> data = new LocalCacheData<V>(value);
        super.put(key, data);
    }

    public V get(String key) {
        long t2 = System.currentTimeMillis();
        LocalCacheData<V> cacheData = super.get(key);
        if (cacheData == null) {
            return null;
        }
        // 超过时间，删除对应缓存,并返回null
        if (t2 - cacheData.getStartTime() > this.timeOut) {
            super.remove(key);
            return null;
        }
        return cacheData.getValue();
    }
    
    
}
