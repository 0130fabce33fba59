package kd.bos.print.core.data.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.data.datasource.prop.Condition;
import kd.bos.print.core.data.datasource.prop.SortField;

/**
 * A data source of a print template: its name, its type, the fields the template binds, and per
 * grid (by control key) the sort fields and filter conditions.
 */
public class PrtDataSource implements Serializable {

    private String dsName;

    private DsType dsType;

    private List<String> queryField = new ArrayList<>();

    /**
     * Keyed by grid control key; a grid with no settings gets null, not an empty list.
     */
    private Map<String, List<SortField>> sortFields = new HashMap<>();

    private Map<String, List<Condition>> conditions = new HashMap<>();

    public PrtDataSource(String dsName, DsType dsType) {
        this.dsName = dsName;
        this.dsType = dsType;
    }

    public String getDsName() {
        return dsName;
    }

    public DsType getDsType() {
        return dsType;
    }

    /**
     * Adds a bound field once; blank names are ignored.
     */
    public void addField(String field) {
        // The trim is only for the blank check, so " a" and "a" are kept as two different fields.
        if (field != null && !field.trim().isEmpty() && !queryField.contains(field)) {
            queryField.add(field);
        }
    }

    /**
     * The live list of fields to query, the grids' sort fields among them.
     */
    public List<String> getQueryField() {
        // Sort fields are merged in on every call, so fields that are sorted on but not bound are
        // still queried; the list only grows.
        sortFields.values().forEach(fields -> fields.forEach(field -> addField(field.getBindField())));
        return queryField;
    }

    public List<SortField> getSortFields(String controlKey) {
        return sortFields.get(controlKey);
    }

    public void setSortFields(String controlKey, List<SortField> fields) {
        // Replaces the grid's settings; fields from the old list that were already merged stay in
        // the query list.
        sortFields.put(controlKey, fields);
    }

    public void putConditionList(String controlKey, List<Condition> conditionList) {
        conditions.put(controlKey, conditionList);
    }

    /**
     * Null when no conditions were set for the control key.
     */
    public List<Condition> getConditionList(String controlKey) {
        return conditions.get(controlKey);
    }
}
