/* Stand-in for the platform's kd.bos.service.attachment.FileSource: where an uploaded file comes from. */
package kd.bos.service.attachment;

public enum FileSource {
    PRINT_TPL_RESOURCE
}
