package kd.bos.print.service.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.inte.api.IInteService;
import kd.bos.service.ServiceFactory;

/**
 * Display settings of a form's fields.
 */
public class FormApUtil {

    /**
     * The date mask each date field of the form (head and entries) is shown with, by field key: the
     * user's date format, followed by the time format for date-time fields.
     */
    public static Map<String, String> dateFieldMaskMap(String formId) {
        return dateFieldMaskMap(EntityMetadataCache.getDataEntityType(formId));
    }

    /**
     * The date masks of the date fields of the entity (head and entries), by field key.
     */
    public static Map<String, String> dateFieldMaskMap(MainEntityType entityType) {
        // Keys are bare field names. A field name found in more than one entity keeps the mask of
        // whichever entity is read last.
        Map<String, String> masks = new HashMap<>(16);
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        // Masks follow the current request's user, so the result differs between users and is not
        // cached here.
        Long userId = RequestContext.get().getCurrUserId();
        String dateFormat = inteService.getDateFormat(userId);
        String timeFormat = inteService.getTimeFormat(userId).get("timeFormat");
        for (EntityType entity : entityType.getAllEntities().values()) {
            for (IDataEntityProperty property : entity.getProperties()) {
                if (property instanceof DateProp) {
                    masks.put(property.getName(), dateFormat);
                } else if (property instanceof DateTimeProp) {
                    // The date and time formats are joined by one space, e.g. "yyyy-MM-dd" and
                    // "HH:mm" give "yyyy-MM-dd HH:mm".
                    masks.put(property.getName(), dateFormat + " " + timeFormat);
                }
            }
        }
        return masks;
    }
}
