/*
 * Describes one sort entry: a data source, the field to sort by, that field's name, and an order
 * string. toObject turns raw JSON-like input, such as the list of maps behind DataGrid's sort
 * settings, into a List of SortSetting by serialising it with fastjson and parsing the result as
 * an array.
 */
package kd.bos.print.api.metedata.control.prop;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 *  排序设置
 *
 */
public class SortSetting implements Serializable {

	/**
	 *  数据源
	 */
	private String dataSource;

	/**
	 *  排序字段
	 */
	private String bindField;
	
	/**
	 * Stored apart from bindField; nothing here links the name to the field.
	 */
	private String bindName;

	/**
	 *  排序方式
	 */
	private String orderBy;
	/**
	 * @param object json 对象
	 * @return SortSetting 列表
	 */
	public static Object toObject(Object object) {
	    // Null input yields null rather than an empty list, so callers must check for it.
	    if (object == null){
	        return null;
        }
        String json = JSONObject.toJSONString(object);
        return JSONObject.parseArray(json, SortSetting.class);
    }

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getBindField() {
		return bindField;
	}

	public void setBindField(String bindField) {
		this.bindField = bindField;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getBindName() {
		return bindName;
	}

	public void setBindName(String bindName) {
		this.bindName = bindName;
	}
	
}
