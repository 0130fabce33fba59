/* Stand-in for the platform's kd.bos.cache.CacheFactory: hands out the caches, all held in this process.
   Local memory caches are kept per region and type; entries expire after the configured timeout (seconds)
   and the oldest go first past maxMemSize entries. The temp file cache keeps its files in the folder
   <file store>/tempfile (see kd.bos.fileservice.FileServiceFactory) and hands out URLs on this machine. */
package kd.bos.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.fileservice.FileServiceFactory;
import kd.bos.url.UrlService;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, LocalMemoryCache> localCaches = new ConcurrentHashMap<>();

    private final TempFileCache tempFileCache = new TempFileCache() {

        private static final String URL_PART = "/tempfile/download.do?id=";

        @Override
        public String saveAsUrl(String name, InputStream in, int timeout) {
            String id = UUID.randomUUID().toString().replace("-", "");
            File file = new File(new File(FileServiceFactory.getRootFolder(), "tempfile/" + id), new File(name).getName());
            try {
                Files.createDirectories(file.getParentFile().toPath());
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return UrlService.getDomainContextUrl() + URL_PART + id;
        }

        @Override
        public InputStream getInputStream(String url) {
            String id = url.substring(url.indexOf(URL_PART) + URL_PART.length());
            File[] files = new File(FileServiceFactory.getRootFolder(), "tempfile/" + id).listFiles();
            try {
                return Files.newInputStream(files[0].toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    };

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo info) {
        return localCaches.computeIfAbsent(region + "/" + type, k -> new MemoryCache(info.getMaxMemSize(), info.getTimeout()));
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }

    private static class MemoryCache implements LocalMemoryCache {

        private final int maxSize;
        private final long timeoutMillis;
        private final LinkedHashMap<String, Object[]> entries = new LinkedHashMap<>();

        MemoryCache(int maxSize, int timeoutSeconds) {
            this.maxSize = maxSize;
            this.timeoutMillis = timeoutSeconds * 1000L;
        }

        @Override
        public synchronized Object get(String key) {
            Object[] entry = entries.get(key);
            if (entry == null) {
                return null;
            }
            if (timeoutMillis > 0 && System.currentTimeMillis() > (Long) entry[1]) {
                entries.remove(key);
                return null;
            }
            return entry[0];
        }

        @Override
        public synchronized void put(String key, Object value) {
            entries.remove(key);
            entries.put(key, new Object[] {value, System.currentTimeMillis() + timeoutMillis});
            Iterator<String> oldest = entries.keySet().iterator();
            while (maxSize > 0 && entries.size() > maxSize) {
                oldest.next();
                oldest.remove();
            }
        }

        @Override
        public synchronized void remove(String key) {
            entries.remove(key);
        }
    }
}
