/* Stand-in for the platform's kd.bos.fileservice.extension.FileServiceExtFactory: the image file service extension. */
package kd.bos.fileservice.extension;

public class FileServiceExtFactory {

    public static FileServiceExt getImageFileServiceExt() {
        return new FileServiceExt();
    }
}
