/* Stand-in for the platform's kd.bos.fileservice.FileServiceFactory: the attachment and image file services,
   kept in one local folder, the file store: the setting (system property) "kd.filestore.root", by default
   <java.io.tmpdir>/kd-filestore; attachments go to its "attachment" folder, images to "image". */
package kd.bos.fileservice;

import java.io.File;

public class FileServiceFactory {

    public static File getRootFolder() {
        return new File(System.getProperty("kd.filestore.root", new File(System.getProperty("java.io.tmpdir"), "kd-filestore").getPath()));
    }

    public static FileService getAttachmentFileService() {
        return new FileService(new File(getRootFolder(), "attachment"));
    }

    public static FileService getImageFileService() {
        return new FileService(new File(getRootFolder(), "image"));
    }
}
