package kd.bos.print.service.dataprovider.convert;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.BasedataEntityType;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.field.DateField;
import kd.bos.print.core.data.field.DateTimeField;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.service.ISensitiveService;
import kd.bos.print.core.service.PrintServiceProxy;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * Turns a field value into a print field by its Java type; the base of the converters of special
 * property kinds. Decimals give decimal fields, integers integer fields, other numbers (ids) and
 * texts text fields, timestamps date-time fields, dates date fields, multi-language texts their
 * text in the current language, and a referenced object its name (else its id).
 */
public class BaseConvert {

    private static final String MASK = "******";

    public Field convertToField(PropertyObject propObject) {
        Object value = propObject.getValue();
        if (value == null) {
            return NullField.get();
        }
        if (value instanceof BigDecimal) {
            return new DecimalField((BigDecimal) value);
        }
        // Only Integer gives an integer field. Long values such as ids fall through to text.
        if (value instanceof Integer) {
            return new IntegerField((Integer) value);
        }
        // Must come before the Date check: Timestamp is a subclass of java.util.Date, so the other
        // order would print date-times as dates.
        if (value instanceof Timestamp) {
            return new DateTimeField((Timestamp) value);
        }
        if (value instanceof Date) {
            return new DateField(new Date(((Date) value).getTime()));
        }
        if (value instanceof ILocaleString) {
            return new TextField(String.valueOf(((ILocaleString) value).getLocaleValue()));
        }
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            if (ref.getDynamicObjectType() instanceof BasedataEntityType) {
                String nameKey = ((BasedataEntityType) ref.getDynamicObjectType()).getNameProperty();
                // The name property is checked first because a loaded object may carry only some
                // of its fields. Without a name, the pk prints.
                Object name = ref.getDynamicObjectType().getProperty(nameKey) == null ? null : ref.get(nameKey);
                if (name != null) {
                    return new TextField(name instanceof ILocaleString ? ((ILocaleString) name).getLocaleValue() : name.toString());
                }
            }
            return new TextField(String.valueOf(ref.getPkValue()));
        }
        return new TextField(value.toString());
    }

    /**
     * Converts the value, then masks it when the field is private and privacy protection is on.
     */
    public Field convertToField(ConvertParam param) {
        // Calls the one-argument method, so a subclass's conversion is applied before masking.
        return deDesensitive(param, convertToField(param.getPropObject()));
    }

    /**
     * The field as printed: for a private field under privacy protection, its text is shown masked
     * (also when it has no value); otherwise the field as given.
     */
    public Field deDesensitive(ConvertParam param, Field field) {
        if (!param.isPrivacy() || !isEnablePrivacy()) {
            return field;
        }
        Field masked = field instanceof NullField ? new TextField("") : field;
        // Only the display value is masked. The field keeps its value and is flagged as
        // desensitised.
        masked.setDisplayVal(MASK);
        masked.setDesensitive(true);
        return masked;
    }

    private static boolean isEnablePrivacy() {
        PrintServiceProxy proxy = ExecuteContext.get().getServiceProxy();
        // No service proxy or no sensitive service means privacy protection is off.
        ISensitiveService service = proxy == null ? null : proxy.getSensitiveService();
        return service != null && service.isEnablePrivacy();
    }
}
