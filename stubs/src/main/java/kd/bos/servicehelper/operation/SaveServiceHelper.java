/* Stand-in for the platform's kd.bos.servicehelper.operation.SaveServiceHelper: saves data entities to their tables. */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class SaveServiceHelper {

    /** Saves the entities, each through its own type; returns them. */
    public static Object[] save(DynamicObject[] dataEntities) {
        Map<DynamicObjectType, List<DynamicObject>> byType = new LinkedHashMap<>();
        for (DynamicObject entity : dataEntities) {
            byType.computeIfAbsent(entity.getDataEntityType(), t -> new ArrayList<>()).add(entity);
        }
        for (Map.Entry<DynamicObjectType, List<DynamicObject>> group : byType.entrySet()) {
            BusinessDataWriter.save(group.getKey(), group.getValue().toArray());
        }
        return dataEntities;
    }
}
