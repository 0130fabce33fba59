package kd.bos.print.validation;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.metadata.form.PrintMetadata;

/**
 * 扫描旧模板声明的数据字段：模板的动态实体类型（数据源）各自的字段。
 * The legacy data provider asks the template's plug-ins for these fields, so a template with
 * plug-ins gets them as its custom fields (data-source key -> field names).
 */
public class FieldScanner {

    private final PrintMetadata printMeta;

    public FieldScanner(PrintMetadata printMeta) {
        this.printMeta = printMeta;
    }

    /**
     * Rebuilt on every call. The result is an empty map, not null, when the template has no types.
     */
    public Map<String, Set<String>> scanCustomFields() {
        Map<String, Set<String>> customFields = new HashMap<>();
        Map<String, DynamicObjectType> types = printMeta.getDynamicObjectTypes();
        if (types == null) {
            return customFields;
        }
        for (Map.Entry<String, DynamicObjectType> entry : types.entrySet()) {
            // A LinkedHashSet keeps the properties' order and drops repeated names.
            Set<String> fields = new LinkedHashSet<>();
            for (IDataEntityProperty property : entry.getValue().getProperties()) {
                fields.add(property.getName());
            }
            customFields.put(entry.getKey(), fields);
        }
        return customFields;
    }
}
