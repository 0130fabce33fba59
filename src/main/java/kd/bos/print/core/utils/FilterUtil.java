package kd.bos.print.core.utils;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.print.core.data.datasource.prop.Condition;

/**
 * Reads the filter setting of a grid (a stored filter condition in JSON).
 */
public class FilterUtil {

    private FilterUtil() {
    }

    /**
     * Conditions of the setting's "filterRow" list, in order. Field names are made relative to the
     * grid's data source: for data source "bill.entry", "entry.qty" becomes "qty". Rows without a
     * field are skipped.
     */
    public static List<Condition> getConditionList(String filterSetting, String dataSource) {
        List<Condition> conditions = new ArrayList<>();
        // A null setting, or one without a "filterRow" list, yields an empty list.
        JSONObject setting = JSON.parseObject(filterSetting);
        JSONArray rows = setting == null ? null : setting.getJSONArray("filterRow");
        if (rows == null) {
            return conditions;
        }
        // Only the last segment of the data source counts. "bill.entry" gives the prefix "entry.",
        // and a source without a dot, such as "entry", also gives "entry.".
        String prefix = dataSource == null ? null : dataSource.substring(dataSource.lastIndexOf('.') + 1) + ".";
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String fieldName = row.getString("fieldName");
            if (fieldName == null || fieldName.isEmpty()) {
                continue;
            }
            // Only a leading prefix is stripped, and only once. With a null data source, names are
            // kept as they are.
            if (prefix != null && fieldName.startsWith(prefix)) {
                fieldName = fieldName.substring(prefix.length());
            }
            Condition condition = new Condition();
            condition.setFieldName(fieldName);
            condition.setCompareType(row.getString("compareType"));
            condition.setLogic(row.getString("logic"));
            condition.setLeftBracket(row.getString("leftBracket"));
            condition.setRightBracket(row.getString("rightBracket"));
            List<Object> values = new ArrayList<>();
            JSONArray valueArr = row.getJSONArray("value");
            // A row without a value list gets an empty list, never null.
            if (valueArr != null) {
                for (int j = 0; j < valueArr.size(); j++) {
                    Object value = valueArr.get(j);
                    // An object value contributes its "value" member. Plain values are kept as
                    // they are.
                    values.add(value instanceof JSONObject ? ((JSONObject) value).get("value") : value);
                }
            }
            condition.setValues(values);
            conditions.add(condition);
        }
        return conditions;
    }
}
