/* Stand-in for the platform's kd.bos.form.FormMetadataCache: form configurations by form id, kept in memory. */
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FormMetadataCache {
    private static final Map<String, FormConfig> CONFIGS = new ConcurrentHashMap<>();

    /** A registered form's configuration; a form never registered edits the entity of its own id. */
    public static FormConfig getFormConfig(String formId) {
        FormConfig config = CONFIGS.get(formId);
        if (config == null) {
            config = new FormConfig();
            config.setEntityTypeId(formId);
        }
        return config;
    }

    public static void putFormConfig(String formId, FormConfig config) {
        CONFIGS.put(formId, config);
    }
}
