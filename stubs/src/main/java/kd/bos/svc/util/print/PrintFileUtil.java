/* Stand-in for the platform's kd.bos.svc.util.print.PrintFileUtil: print files and file-name normalising.
   The print keeps its result files of either storage type ("1" attachment, "2" temporary file) in the
   file store (the attachment file service), where the print's own exportPdf reads them too. */
package kd.bos.svc.util.print;

import java.io.File;
import java.io.InputStream;

import kd.bos.fileservice.FileServiceFactory;

public class PrintFileUtil {

    public static InputStream getFileInputStream(String path, String diskType) {
        return FileServiceFactory.getAttachmentFileService().getInputStream(path);
    }

    public static String normalize(String name) {
        return new File(name).toPath().normalize().toString();
    }
}
