/* Stand-in for the platform's kd.bos.form.control.AttachmentPanel: the files uploaded into it, told to its listeners. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> attachmentData = new ArrayList<>();
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public AttachmentPanel(String key) {
        super(key);
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public List<Map<String, Object>> getAttachmentData() {
        return attachmentData;
    }

    /** The user uploads files (their URLs): the panel keeps them and tells its listeners. */
    public void upload(Object[] urls) {
        for (Object url : urls) {
            Map<String, Object> attachment = new HashMap<>();
            attachment.put("url", url);
            attachmentData.add(attachment);
        }
        UploadEvent evt = new UploadEvent(this, urls);
        for (UploadListener listener : new ArrayList<>(uploadListeners)) {
            listener.upload(evt);
        }
    }

    /** The user removes the files (their URLs) from the panel. */
    public void remove(Object[] urls) {
        for (Object url : urls) {
            attachmentData.removeIf(a -> url.equals(a.get("url")));
        }
        UploadEvent evt = new UploadEvent(this, urls);
        for (UploadListener listener : new ArrayList<>(uploadListeners)) {
            listener.remove(evt);
        }
    }
}
