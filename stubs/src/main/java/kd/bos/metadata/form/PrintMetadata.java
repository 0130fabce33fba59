/* Stand-in for the platform's kd.bos.metadata.form.PrintMetadata: a legacy print template stored as form metadata. */
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class PrintMetadata extends FormMetadata {

    private FormRoot rootAp = new FormRoot();
    private Map<String, DynamicObjectType> dynamicObjectTypes = new LinkedHashMap<>();

    public FormRoot getRootAp() {
        return rootAp;
    }

    public Map<String, DynamicObjectType> getDynamicObjectTypes() {
        return dynamicObjectTypes;
    }
}
