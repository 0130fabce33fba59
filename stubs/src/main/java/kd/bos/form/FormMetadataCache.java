/* Stand-in for the platform's kd.bos.form.FormMetadataCache: form configurations by form id, kept in memory. */
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;

public class FormMetadataCache {
    private static final Map<String, FormConfig> CONFIGS = new ConcurrentHashMap<>();

    /** A registered form's configuration; a form never registered edits the entity of its own id, captioned with
        the entity's name when the entity registry holds it. */
    public static FormConfig getFormConfig(String formId) {
        FormConfig config = CONFIGS.get(formId);
        if (config == null) {
            config = new FormConfig();
            config.setEntityTypeId(formId);
            try {
                config.setCaption(EntityMetadataCache.getDataEntityType(formId).getDisplayName());
            } catch (KDBizException e) {
                // not an entity of the registry: no caption
            }
        }
        return config;
    }

    public static void putFormConfig(String formId, FormConfig config) {
        CONFIGS.put(formId, config);
    }
}
