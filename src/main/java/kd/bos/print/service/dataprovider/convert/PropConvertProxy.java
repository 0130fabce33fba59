/*
 * Chooses a converter for each property type and uses it to turn a property value into a print
 * field. A static table maps property classes to converter instances that are shared by every
 * caller. The PropertyObject overload matches only the exact property class. The ConvertParam
 * overload also walks up the superclass chain. Both return early on a null value and fall back to
 * a plain BaseConvert when no converter matches.
 */
package kd.bos.print.service.dataprovider.convert;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 字段转换代理。
 *
 */
public class PropConvertProxy {

    /**
     * Filled once in the static block and only read afterwards.
     */
    private static Map<Class, BaseConvert> convertMap = new HashMap<>();
    private static BaseConvert defaultConvert = new BaseConvert();

    static {
        convertMap.put(AttachmentProp.class, new AttachmentPropConvert());
        convertMap.put(BooleanProp.class, new BooleanPropConvert());
        convertMap.put(ComboProp.class, new ComboPropConvert());
        convertMap.put(MulComboProp.class, new MulComboPropConvert());
        convertMap.put(DateTimeProp.class, new DateTimePropConvert());
        convertMap.put(TimeProp.class, new TimePropConvert());
        convertMap.put(DecimalProp.class, new DecimalPropConvert());
        convertMap.put(AdminDivisionProp.class, new AdminDivisionPropConvert());
        convertMap.put(FlexProp.class, new FlexPropConvert());
        convertMap.put(IntegerProp.class, new IntegerPropConvert());
        // LongProp and BigIntProp share one converter instance.
        LongPropConvert longPropConvert = new LongPropConvert();
        convertMap.put(LongProp.class, longPropConvert);
        convertMap.put(BigIntProp.class, longPropConvert);
        convertMap.put(MulBasedataProp.class, new MulBasedataPropConvert());
        convertMap.put(MuliLangTextProp.class, new MuliLangTextPropConvert());
        convertMap.put(PictureProp.class, new PicturePropConvert());
    }

    public static Field convertToField(PropertyObject propObject) {
        final DynamicProperty property = propObject.getProperty();
        Object value = propObject.getValue();

        if (value == null) {
            return NullField.get();
        }

        // 只按当前类直接匹配，不检查父类
        BaseConvert convert = convertMap.get(property.getClass());
        // For example, a subclass of DateTimeProp with no entry of its own gets the default
        // converter here, but gets DateTimePropConvert through the ConvertParam overload.
        if (convert == null) {
            // 若无当前类对应的处理对象，使用默认处理对象
            convert = defaultConvert;
        }
        return convert.convertToField(propObject);
    }

    public static Field convertToField(ConvertParam context) {
        PropertyObject propObject = context.getPropObject();
        Object value = propObject.getValue();

        if (value == null) {
            // A null value still goes through desensitization, so a masked placeholder can be
            // printed. The result is returned only when it is marked desensitive; otherwise a
            // plain NullField is returned.
            Field field = defaultConvert.deDesensitive(context, NullField.get());
            if (field.isDesensitive()) {
                return field;
            }
            return NullField.get();
        }

        final DynamicProperty property = propObject.getProperty();
        BaseConvert convert = getConvert(property.getClass());

        // 当前类及父类均无处理对象，使用默认处理对象
        if (convert == null) {
            convert = defaultConvert;
        }

        return convert.convertToField(context);
    }

    /**
     * Tries the class itself, then each superclass in turn, and returns null once the class is no
     * longer a DynamicProperty type. Object and unrelated classes are therefore never looked up.
     */
    private static BaseConvert getConvert(Class clazz) {
        if ((clazz != null) && DynamicProperty.class.isAssignableFrom(clazz)) {
            BaseConvert convert = convertMap.get(clazz);
            if (convert == null) {
                Class superclass = clazz.getSuperclass();
                if (superclass != null) {
                    convert = getConvert(superclass);
                }
            }
            return convert;
        }
        return null;
    }
}
