package kd.bos.print.business.designer.datasource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据源树的构建器。build() 先 init() 定出根节点（Key、Name、DsType），再由 buildItems() 生成子节点。
 * Nodes are maps: a data source has Key, Name, DsType, Icon, IsDs and Items; a field has Key, Name,
 * Type, Icon, IsField and InitAttr, and a field with sub-fields (base data) also has Items.
 */
public abstract class BaseDsBuilder {

    protected String key;

    protected String name;

    protected DsType dsType;

    /**
     * Defaults to true; grouping builders such as AttachDsBuilder set it to false in init().
     */
    protected boolean isDs = true;

    protected String entityId;

    protected String entityNum;

    public abstract void init();

    public abstract List buildItems();

    public BaseDsBuilder setEntityId(String entityId) {
        this.entityId = entityId;
        return this;
    }

    public BaseDsBuilder setEntityNum(String entityNum) {
        this.entityNum = entityNum;
        return this;
    }

    /**
     * init() runs first, so buildItems() can rely on its values. A null dsType fails at the Icon
     * lookup with a NullPointerException.
     */
    public Map<String, Object> build() {
        init();
        Map<String, Object> ds = new HashMap<>(8);
        ds.put("Key", key);
        ds.put("Name", name);
        ds.put("DsType", dsType);
        ds.put("Icon", dsType.getIcon());
        ds.put("IsDs", isDs);
        ds.put("Items", buildItems());
        return ds;
    }

    /**
     * 创建单值字段节点
     * @param key 字段标识
     * @param name 字段名称
     * @param fieldType 字段类型
     * @return 属性结构
     */
    protected Map<String, Object> createFieldNode(String key, String name, FieldType fieldType) {
        Map<String, Object> node = new HashMap<>(8);
        node.put("Key", key);
        node.put("Name", name);
        node.put("Type", fieldType.getType());
        node.put("Icon", fieldType.getIcon());
        node.put("IsField", Boolean.TRUE);
        Map<String, Object> initAttr = new HashMap<>(1);
        // Only Attach is mapped to another type's format; every other field type keeps its own
        // code.
        initAttr.put("TextFormat", fieldType == FieldType.Attach ? FieldType.Text.getCode() : fieldType.getCode());
        node.put("InitAttr", initAttr);
        return node;
    }
}
