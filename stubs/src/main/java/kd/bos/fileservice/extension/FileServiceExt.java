/* Stand-in for the platform's kd.bos.fileservice.extension.FileServiceExt: maps a file path seen in a URL to
   the path the file service keeps it under; this machine stores files under the path they are asked by. */
package kd.bos.fileservice.extension;

public class FileServiceExt {

    public String getRealPath(String path) {
        return path;
    }
}
