/* Stand-in for the platform's kd.bos.cache.TempFileCache: keeps a file for a while and hands out its URL. */
package kd.bos.cache;

import java.io.InputStream;

public interface TempFileCache {

    String saveAsUrl(String name, InputStream in, int timeout);

    InputStream getInputStream(String url);
}
