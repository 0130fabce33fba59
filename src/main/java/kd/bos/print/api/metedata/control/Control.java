package kd.bos.print.api.metedata.control;

import kd.bos.print.api.metedata.LocaleValue;

/**
 * 控件基类：模板元数据里每个控件（含纸张、模板根）都有的标识。
 * Field names are the keys of the template JSON; the converters read and write them by reflection
 * through the getters and setters, so every field needs both.
 */
public abstract class Control {

    /**
     * 控件id，同一模板内唯一
     */
    private String id;

    /**
     * 控件标识
     */
    private String key;

    /**
     * 控件名称（多语言）
     */
    private LocaleValue<String> name;

    /**
     * 控件类型，选择转换器，如 Text、DataGrid、DataRow
     */
    private String type;

    /**
     * 父控件id（纸张、表格、行）
     */
    private String parentId;

    /**
     * These accessors are the reflection path to the JSON keys. Renaming a getter or setter pair
     * changes or drops the key it maps.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleValue<String> getName() {
        return name;
    }

    public void setName(LocaleValue<String> name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
