/* Stand-in for the platform's kd.bos.svc.util.print.PrintFileUtil: print files by storage type
   ("1" attachment file service, "2" temp file cache) and file-name normalising. */
package kd.bos.svc.util.print;

import java.io.File;
import java.io.InputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.fileservice.FileServiceFactory;

public class PrintFileUtil {

    public static InputStream getFileInputStream(String path, String diskType) {
        if ("2".equals(diskType)) {
            return CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(path);
        }
        return FileServiceFactory.getAttachmentFileService().getInputStream(path);
    }

    public static String normalize(String name) {
        return new File(name).toPath().normalize().toString();
    }
}
