package kd.bos.print.core.data;

import java.util.HashMap;
import java.util.Map;

import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 一行数据所有字段的封装对象
 * 
 * <ul>
 * 使用方式
 * <li>根据字段名称 {@link DataRowSet#getField(String)}</li>
 * <li>根据字段名称获取分录字段 {@link DataRowSet#getCollectionField(String)} </li>
 * </ul>
 * 
 */
@SdkPublic
public class DataRowSet {

	/**
	 * key 使用全限定名 需要大小写
	 * Field 使用接口
	 */
	private Map<String, Field> row = new HashMap<>();
	/**
	 * Shared placeholder returned for absent keys, so getField never returns null.
	 */
	private static Field nullField = NullField.get();

	/**
	 * 根据字段名获取字段信息 如字段名为“entity.name”
	 * 
	 * @param fieldKey
	 *            字段key
	 * @return 字段对象
	 */
	public Field getField(String fieldKey) {
		// Keys are full, case-sensitive paths such as "entity.name".
		Field field = row.get(fieldKey);
		if (field == null) {
			return nullField;
		}
		return field;
	}
	/**
	 * 从row中移除key所对应的fields
	 * @param fieldKey 字段key
	 * @return 被移除的字段
	 */
	public Field remove(String fieldKey){
		return row.remove(fieldKey);
	}

	/**
	 * 根据字段名获取分录字段信息（注意：该字段对应数据为分录时返回）
	 * 
	 * @param fieldKey
	 *            字段key
	 * @return 分录字段对象
	 */
	public CollectionField getCollectionField(String fieldKey) {
		Field field = row.get(fieldKey);
		if (field instanceof CollectionField) {
			return (CollectionField) field;
		}
		// Returns the shared empty collection both when the key is absent and when the field is
		// not a collection.
		return CollectionField.EMPTY_LIST;
	}

	/**
	 * 判断行集中是否包括制定字段
	 * 
	 * @param fieldKey
	 *            字段key
	 * @return 是否存在
	 */
	public boolean containerKey(String fieldKey) { 
		return row.containsKey(fieldKey);
	}

	/**
	 * 内部使用 不对外暴露
	 * @param fieldKey
	 *            字段key
	 * @param field
	 *            字段
	 */
	@SdkInternal
	@Deprecated
	public void add(String fieldKey, Field field) {
		put(fieldKey,field);
	}

	public void put(String fieldKey,Field field){
		row.put(fieldKey,field);
	}

	/**
	 * 通过实现Field接口的copy方法深拷贝
	 * @return  DataRowSet
	 */
	public DataRowSet deepCopy(){
		// Each field is copied through Field.copy, so the copy shares no field objects with this
		// row.
		DataRowSet dataRowSet = new DataRowSet();
		for(Map.Entry<String,Field> entry : row.entrySet()){
			Field value = entry.getValue();
			dataRowSet.put(entry.getKey(),value.copy());
		}
		return dataRowSet;
	}

}
