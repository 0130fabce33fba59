/*
 * Converts between map-shaped designer metadata and Control beans by reflection. convert matches
 * each source key to a field from the bean's class hierarchy. Based on the field's ControlField
 * type, it then skips the key, recurses through the converter that PrintMetadataProxy returns for
 * a nested "type", hands a child list to a subclass hook, or coerces the value and writes it
 * through the bean setter. toDesignerMetadata goes the other way. It flattens each LocaleValue to
 * one language and collects the full values under "id.fieldName" keys, which mergeMetedata later
 * folds back into the control's fields. Field maps and getter and setter methods are cached in
 * static synchronized weak maps shared by every converter.
 */
package kd.bos.print.business.metedata.convert;

import com.alibaba.fastjson.JSONObject;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.api.metedata.DesignerMetadata;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.BaseControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.ControlField;

/**
 * 元数据转换，把Map转成java对象
 * 
 */
public abstract class AbstractMetatataConvert<T extends Control> {

    /**
     * The logger is named after the concrete subclass, not this base class.
     */
    private final Log log = LogFactory.getLog(getClass());

    /**
     * convert fills whatever instance this returns, so returning a shared instance would let
     * conversions overwrite each other.
     */
    protected abstract T getControl();
	
    /**
     * Keyed by class name. Entries can be cleared once their key string is unreachable, and
     * getAllFields then rebuilds them.
     */
    private final static Map<String, Map<String, Field>> fieldCache = Collections.synchronizedMap(new WeakHashMap<>(16));
    
    /**
     * Keyed by the class's toString plus the field name, for example "class a.B" + "width" gives
     * "class a.Bwidth". writeMethodCache uses the same keys.
     */
    private final static Map<String, Method> readMethodCache = Collections.synchronizedMap(new WeakHashMap<>(32));
    
    private final static Map<String, Method> writeMethodCache = Collections.synchronizedMap(new WeakHashMap<>(32));
    
    
    /**
     * <p>转成本地对象</p>
     *
     * @param sourceObj 
     * @param lang 
     * @return
     */
    protected T convert(Map<String, Object> sourceObj, String lang) {
		T bean = getControl();
		Map<String, Field> fieldMap = getAllFields(bean);
		
		// Source keys with no matching field, such as an unknown "foo", are silently ignored.
		for (Map.Entry<String, Object> entry : sourceObj.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			Field field = fieldMap.get(key);
			if (field == null) {
				continue;
			}
			ControlField controlField = field.getAnnotation(ControlField.class);
			if (isFieldEqual(controlField, ControlField.Type.IGNORE)) {
				continue;
			}
			if (isFieldEqual(controlField, ControlField.Type.CONTROL)) {
				// The value must be a map whose "type" entry names a registered converter. The
				// nested bean it builds then goes through setValue like any other value.
				Map<String, Object> obj = (Map<String, Object>) value;
				String convertType = (String) obj.get("type");
				AbstractMetatataConvert<BaseControl> dataConvert = (AbstractMetatataConvert<BaseControl>) PrintMetadataProxy
						.getDataConvert(convertType);
				value = dataConvert.convert(obj, lang);
			} else if (isFieldEqual(controlField, ControlField.Type.CHILDS)) {
				// The hook writes the children itself and the entry is not set here. With the
				// default no-op hook, children are dropped.
				List<Map<String, Object>> itemList = (List<Map<String, Object>>) value;
				convertChilds(bean, itemList, lang);
				continue;
			}
			setValue(bean, field, value , lang);
		}
		return bean;	
    }
    
    protected void convertChilds(T bean, List childs, String curLang) {}
    

	/**
	 * 转本地多语言对象
	 * @param field
	 * @param value
	 * @param lang
	 * @return
	 * @throws Exception
	 */
	protected LocaleValue convertToLocalValue(Field field, Object value, String lang) throws Exception {
		
		// With a null lang, the value holds every language at once, and each entry is converted.
		// With a lang, the value belongs to that one language and is wrapped as LocaleValue(lang,
		// value).
		ControlField controlField = field.getAnnotation(ControlField.class);
		
		String genericType = field.getGenericType().getTypeName();
		if (lang == null) {
			if (isFieldEqual(controlField, ControlField.Type.OBJECT)) {
				Class<?> clazz = controlField.target();
				// Each language entry is turned into an instance of the annotation's target class
				// by a JSON round trip.
				value = toLocalObject((Map<String, Object>) value, clazz);
			} else if (isFieldEqual(controlField, ControlField.Type.SPECIAL)) {
				Class<?> clazz = controlField.target();
				// The target class must declare a public static toLocalObject(Object); it is
				// invoked with a null receiver.
				Method method = clazz.getMethod("toLocalObject", Object.class);
				value = method.invoke(null, value);
			} else if (value instanceof Map) {
				value = mapToLocalValue((Map<String, Object>) value);
			}else {
				value = new LocaleValue<>(value);
			}
		} else {
			if (isFieldEqual(controlField, ControlField.Type.OBJECT)) {
				Class<?> clazz = controlField.target();
				value = toObject(value, clazz);
			} else if (isFieldEqual(controlField, ControlField.Type.SPECIAL)) {
				Class<?> clazz = controlField.target();
				Method method = clazz.getMethod("toObject", Object.class);
				value = method.invoke(null, value);
			} else if ("kd.bos.print.api.metedata.LocaleValue<java.lang.Integer>".equals(genericType) && value instanceof String) {
				value = Integer.parseInt(value.toString());
			}
			
			value = new LocaleValue<>(lang , value);
		}
		
		return (LocaleValue) value;
	}
	
    protected void setValue(T bean, Field field, Object value, String lang) {
		try {
			Class<?> type = field.getType();
			ControlField annotation = field.getAnnotation(ControlField.class);
			// The check compares classes exactly, so a subclass of LocaleValue takes the
			// plain-value path.
			if (type == LocaleValue.class) {
				value = convertToLocalValue(field, value, lang);
			}else {
				if (isFieldEqual(annotation, ControlField.Type.OBJECT)) {
					Class<?> clazz = annotation.target();
					value = toObject(value, clazz);
				} else if (isFieldEqual(annotation, ControlField.Type.SPECIAL)) {
					Class<?> clazz = annotation.target();
					Method method = clazz.getMethod("toObject", Object.class);
					value = method.invoke(null, value);
				}
				// Only primitive int is parsed from a string. The boolean parse covers both
				// boolean and Boolean, and Boolean.parseBoolean is true only for a
				// case-insensitive "true".
				if (type == int.class && value instanceof String) {
					value = Integer.parseInt(value.toString());
				}
				if ((type == boolean.class || type == Boolean.class) && value instanceof String) {
					value = Boolean.parseBoolean(value.toString());
				}
			}
			
			setFieldValue(bean, field, value);
			
		} catch (Exception e) {
			// Every reflection or parse failure becomes a KDBizException prefixed with the field
			// name, for example width:For input string: "abc".
			log.error(e);
			throw new KDBizException(field.getName() + ":" + e.getMessage());
		}
    }
    

    /**
     * java对象转元数据
     *
     * @param bean
     * @return MetaData
     */
    protected final DesignerMetadata toDesignerMetadata(T bean, String lang) {

    	DesignerMetadata designerMetadata = new DesignerMetadata();
		Map<String, Object> metadata = new HashMap<>();
    	
		Map<String, LocaleValue<?>> localValueMap = new HashMap<>();
    	
		Map<String, Field> fieldMap = getAllFields(bean);
    	try {
	    	for (Map.Entry<String, Field> entry : fieldMap.entrySet()) {
	    		Field field = entry.getValue();
	    		ControlField annotation = field.getAnnotation(ControlField.class);
	    		if (isFieldEqual(annotation, ControlField.Type.IGNORE)) {
	    			continue;
	    		}
	    		String key = entry.getKey();
	    		Object value = getFieldValue(bean, field);
	    		// The nested control is converted by the converter for its own type, and its
	    		// locale entries are merged into this result.
	    		if (isFieldEqual(annotation, ControlField.Type.CONTROL)) {
	    			Control control = (Control) value;
	    			String convertType = control.getType();
	    			AbstractMetatataConvert<Control> dataConvert = (AbstractMetatataConvert<Control>) PrintMetadataProxy
	    					.getDataConvert(convertType);
	    			DesignerMetadata ret = dataConvert.toDesignerMetadata(control, lang);

	    			value = ret.getMetadata();
	    			localValueMap.putAll(ret.getLocaleValueMap());
	    		}
	    		
	    		// The hook receives the metadata map and the locale map to add the children. The
	    		// list itself is never put into metadata.
	    		if (isFieldEqual(annotation, ControlField.Type.CHILDS)) {
	    			List list = (List) value;
	    			childsToDesign(metadata, list, localValueMap, lang);
	    			continue;
	    		} 
	    		if (value instanceof LocaleValue) {
	    			LocaleValue localeValue = (LocaleValue) value;
	    			// The flattened value is the entry stored for lang, or the default when lang
	    			// has none.
	    			value = localeValue.get(lang);
	    			if (value == null) {
	    				value = localeValue.getDefaultValue();
	    			}
		        	// The full LocaleValue is recorded only when the bean has both an id and a
		        	// type field, keyed "id.fieldName": id "t1" and field "text" give "t1.text".
		        	// mergeMetedata looks up this same key.
		        	if(fieldMap.containsKey("id") && fieldMap.containsKey("type")) {
		    			Field idField = fieldMap.get("id");
			    		String id =  (String) getFieldValue(bean, idField);
		        		localValueMap.put(id+"."+field.getName(), localeValue);
		        	}
				} 
	    		metadata.put(key, value);
	    	}
    	} catch (Exception e) {
    		// Only the message is kept; the original exception is not attached.
    		throw new KDBizException(e.getMessage());
    	}
    	designerMetadata.setMetadata(metadata);
    	designerMetadata.setLocaleValueMap(localValueMap);
    	
		return designerMetadata;
    }
    
    protected void childsToDesign(Map<String, Object> metadata, List childs, Map<String, LocaleValue<?>> localValueMap, String curLang) {}
    

    
    /**
     * 对象转换
     * @param value
     * @param clazz
     * @return
     */
    private static Object toObject(Object value, Class clazz) {
		// A JSON round trip through fastjson, so the target class must be bindable by fastjson; a
		// map {"width":1} becomes a target instance.
		String str = JSONObject.toJSONString(value);
		return JSONObject.parseObject(str, clazz);
    }

	private static LocaleValue toLocalObject(Map<String, Object> map, Class clazz) {
		LocaleValue localeValue = new LocaleValue<>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			
			Object obj = entry.getValue();
			Object border = toObject(obj, clazz);
			localeValue.put(entry.getKey(), border);
		}
		return localeValue;
	}
    
	/**
	 * 转换成本地化对象
	 * @param values
	 * @return
	 */
	private static LocaleValue mapToLocalValue(Map<String, Object> values) {
		LocaleValue val = new LocaleValue<>();
		for (Iterator iterator = values.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
			val.put(entry.getKey(), entry.getValue());
		}
		return val;
	}
	
	
    /**
     * For each LocaleValue field, combines the stored translations for the key "id.fieldName" with
     * the control's current value for lang. The result is written back to the control and
     * returned. Child lists go to mergeChilds, which returns an empty map by default.
     */
    protected Map<String, LocaleValue> mergeMetedata(Control control, Map<String, Map<String, Object>> localeValueMap, String lang) {

    	Map<String, Field> fieldMap = getAllFields(control);
    	Map<String, LocaleValue> newLocalValueMap = new HashMap<String, LocaleValue>(16);
    	try {
	    	for (Map.Entry<String, Field> entry : fieldMap.entrySet()) {
	    		Field field = entry.getValue();
	    		ControlField annotation = field.getAnnotation(ControlField.class);
	    		if (isFieldEqual(annotation, ControlField.Type.CHILDS)) {
	    			Object fieldValue = getFieldValue(control, field);
	    			List childs = (List) fieldValue;
	    			newLocalValueMap.putAll(mergeChilds(control, childs, localeValueMap, lang));
	    			continue;
	    		} 
	    		if (isFieldEqual(annotation, ControlField.Type.CONTROL)) {
	    			Object fieldValue = getFieldValue(control, field);
	    			// The converter is looked up with this control's own getType(), not the nested
	    			// field's type.
	    			String convertType = control.getType();
	    			AbstractMetatataConvert<Control> dataConvert = (AbstractMetatataConvert<Control>) PrintMetadataProxy.getDataConvert(convertType);
	    			Map<String, LocaleValue> valueMap = dataConvert.mergeMetedata((Control) fieldValue, localeValueMap, lang);
	    			newLocalValueMap.putAll(valueMap);
	    			continue;
	    		}
	    		
	    		if (field.getType() == LocaleValue.class) {
	    			LocaleValue value = (LocaleValue) getFieldValue(control, field);
	    			String key = control.getId() + "." + field.getName();
	    			Map<String, Object> cacheValueMap = localeValueMap.get(key);
	    			// With no stored translations, the current value is kept. A value that has no
	    			// default and exactly one entry is logged and passed through trimSample first.
	    			if (cacheValueMap == null) {
	    				if (value == null) {
	    					continue;
	    				}
	    				if (value.getDefaultValue() == null && value.size() == 1) {
	    					log.info(String.format("无中文值，字段：%s,语言：%s", field.getName(), lang));
	    					value.trimSample();
	    				}
	    				newLocalValueMap.put(key, value);
	    				continue;
	    			}
	    			LocaleValue localeValue = null;
	    			if (isFieldEqual(annotation, ControlField.Type.OBJECT)) {
						Class<?> clazz = annotation.target();
						localeValue = toLocalObject(cacheValueMap, clazz);
					} else if (isFieldEqual(annotation, ControlField.Type.SPECIAL)) {
						Class<?> clazz = annotation.target();
						Method method = clazz.getMethod("toLocalObject", Object.class);
						localeValue = (LocaleValue) method.invoke(null, cacheValueMap);
					} else {
						localeValue = mapToLocalValue(cacheValueMap);
					}
					
					// Uses the current language's value, falls back to the default, and is null
					// when the field itself is null.
					Object curLangValue = value == null ? null : value.get(lang);
					if (curLangValue == null && value != null) {
		                curLangValue = value.getDefaultValue();
					}
					
			    	localeValue.putTrimSample(lang, curLangValue);
			    	localeValue.trimSample();
			    	// This writes into the control as well as returning the value, so the call
			    	// changes the control's fields.
			    	setFieldValue(control, field, localeValue);
			    	newLocalValueMap.put(key, localeValue);
				} 
	    	}
	    	return newLocalValueMap;
    	} catch (Exception e) {
    		throw new KDBizException(e.getMessage());
    	}
    } 
    
    protected Map<String, LocaleValue> mergeChilds(Control control, List childs, Map<String, Map<String, Object>> localeValueMap, String lang) {
    	return new HashMap<>();
    }
    
    
    /**
     * Collects declared fields from the concrete class up to Object. Because of the containsKey
     * check, a subclass field wins over a superclass field of the same name, and synthetic fields
     * are skipped. The lookup is checked once without a lock and once under the class lock. The
     * cached map is shared across callers.
     */
    protected Map<String, Field> getAllFields(Control bean) {
    	String key = bean.getClass().getName();
    	Map<String, Field> fieldMap = fieldCache.get(key);
    	
    	if (fieldMap != null) {
    		return fieldMap;
    	}
    	
    	synchronized (AbstractMetatataConvert.class) {
        	if (fieldMap == null) {
		    	fieldMap = fieldCache.get(key);
        	}
        	if (fieldMap != null) {
        		return fieldMap;
        	}
        	
        	fieldMap = new HashMap<String, Field>(16);
        	
			for (Class tempClass = bean.getClass(); tempClass != null; tempClass = tempClass.getSuperclass()) {
				Field[] fields = tempClass.getDeclaredFields();
				for (Field field : fields) {
					if (!field.isSynthetic() && !fieldMap.containsKey(field.getName())) {
						fieldMap.put(field.getName(), field);
					}
				}
			}
			fieldCache.put(key, fieldMap);
	    	return fieldMap;
		}
    }
   	
   	  /**
      * 判断字段注解的类型
      */
    private boolean isFieldEqual(ControlField controlField, ControlField.Type type) {
    	
		// A field with no annotation never matches any type, so it is handled as a plain value.
		if (controlField == null) {
			return false;
		}
		return controlField.type() == type;
    }
    
    
    private Object getFieldValue(Object bean, Field field) throws Exception {
    	
    	String methodKey = bean.getClass().toString() + field.getName();
    	Method readMethod = readMethodCache.get(methodKey);
    	if (readMethod != null) {
    		return readMethod.invoke(bean);
    	}
    	
    	synchronized (AbstractMetatataConvert.class) {
    		readMethod = readMethodCache.get(methodKey);
    		if (readMethod == null) {
    			// The PropertyDescriptor(String, Class) constructor throws IntrospectionException
    			// unless the field has both a bean getter and a bean setter, so reading a field
    			// needs both.
    			PropertyDescriptor propDesc = new PropertyDescriptor(field.getName(), bean.getClass());
        		readMethod = propDesc.getReadMethod();
        		readMethodCache.put(methodKey, readMethod);
    		}
		}
    	
		return readMethod.invoke(bean);
    }
    
    @SuppressWarnings("rawtypes")
	protected void setFieldValue(Object bean, Field field, Object value) throws Exception {
    	
    	String methodKey = bean.getClass().toString() + field.getName();
    	Method writeMethod = writeMethodCache.get(methodKey);
    	if (writeMethod != null) {
    		writeMethod.invoke(bean, value);
    		return;
    	}
    	
    	synchronized (AbstractMetatataConvert.class) {
    		writeMethod = writeMethodCache.get(methodKey);
			if (writeMethod == null) {
				PropertyDescriptor propDesc = new PropertyDescriptor(field.getName(), bean.getClass());
	    		writeMethod = propDesc.getWriteMethod();
	    		writeMethodCache.put(methodKey, writeMethod);
			}
    	}
    	
		// The value's runtime type must fit the setter parameter; a String passed to an int setter
		// throws IllegalArgumentException, which is why setValue parses strings first.
		writeMethod.invoke(bean, value);
    }
    
}
