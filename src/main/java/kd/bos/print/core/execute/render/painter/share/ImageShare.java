/*
 * Keeps an in-memory image cache, keyed by string, that subclasses fill by loading images and
 * measuring their size. getOrGenImage checks the cache, then locks on that one key, checks again
 * and loads only if the image is still missing. Entries larger than the per-item limit are never
 * stored. The oldest entries are dropped only when both the entry count and the total size are
 * over their limits. After release the cache field is null, so release must be the last call.
 */
package kd.bos.print.core.execute.render.painter.share;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class ImageShare<T> {
    private Log log = LogFactory.getLog(this.getClass());

    private ImageCache imageCache = new ImageCache();

    /**
     * A weak interner returns one shared String instance for equal keys, so locking on it blocks
     * only threads asking for the same key, while different keys load in parallel.
     */
    private Interner<String> interner = Interners.newWeakInterner();

    /**
     * Access order is insertion order, so the eldest entry is the first key put in; memSize is the
     * running sum of getSize for stored values.
     */
    private class ImageCache extends LinkedHashMap<String , T > {
        private static final long maxMemSize = 100*1024*1024;
        private static final long maxItemSize = 20*1024*1024;
        private static final int maxItems = 50;

        private long memSize = 0;

        @Override
        public T put(String key, T value) {
            synchronized (this) {
                long size = getSize(value);
                // Example: a 25 MB image is over the 20 MB limit, so it is logged and not stored,
                // and this put returns null.
                if (size > maxItemSize) {
                    log.info("打印图片文件太大，不进行缓存");
                    return null;
                }else {
                    memSize += size;
                }

                return super.put(key , value);
            }
        }

        @Override
        public void clear() {
            synchronized (this) {
                super.clear();

                memSize = 0;
            }
        }

        @Override
        public boolean removeEldestEntry(Map.Entry eldest) {
            // Both conditions must hold: 60 entries totalling 80 MB evict nothing, and neither do
            // 10 entries totalling 150 MB.
            if(size() > maxItems && memSize > maxMemSize) {
                T image = (T)(eldest.getValue());
                memSize -= getSize(image);
                return true;
            }

            return false;
        }
    }

    public T getOrGenImage(String imageKey) {
        T image = imageCache.get(imageKey);
        if (image != null) {
            return image;
        }
        synchronized (interner.intern(imageKey)) {
            // The second lookup, under the key lock, skips a reload when another thread stored the
            // image while this one waited.
            image = imageCache.get(imageKey);
            if (image != null) {
                return image;
            }

            try {
                image = loadImage(imageKey);
                imageCache.put(imageKey , image);
                return image;
            } catch (Exception e) {
                log.error("获取图片失败：" , e);
                return null;
            }
        }
    }

    public void cacheImage(String imageKey, T image) {
        imageCache.put(imageKey , image);
    }

    public T getImageFromCache(String imageKey) {
        return imageCache.get(imageKey);
    }

    public void release() {
        imageCache.clear();
        imageCache = null;
    }

    protected abstract T loadImage(String imageKey) throws Exception;

    protected abstract long getSize(T image);

}
