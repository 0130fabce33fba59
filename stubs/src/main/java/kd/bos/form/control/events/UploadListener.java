/* Stand-in for the platform's kd.bos.form.control.events.UploadListener: told of files uploaded to or removed from a panel. */
package kd.bos.form.control.events;

public interface UploadListener {
    default void upload(UploadEvent evt) {
    }

    default void remove(UploadEvent evt) {
    }
}
