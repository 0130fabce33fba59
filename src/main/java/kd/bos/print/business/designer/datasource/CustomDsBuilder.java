/*
 * Turns one user-defined datasource description into the tree node the designer shows, marked with
 * a "custom" tag. The description is a map with key, name and a fielditems list. build() calls
 * init() first so that dsType is Custom before its code and icon are read. It then turns each
 * field item into a field node.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;

public class CustomDsBuilder extends BaseDsBuilder{

    @Override
    public void init(){
        this.dsType = DsType.Custom;
    }

    @Override
    public List buildItems(){
        return null;
    }

    private List buildItems(List<Map> items){
        List<Object> nodes = new ArrayList<>(10);
        // A null list throws NullPointerException here. Each item needs a non-blank fieldtype that
        // exactly matches a FieldType constant name, because valueOf is case-sensitive: "Date"
        // works, but "date" throws IllegalArgumentException.
        for (Map map : items) {
            String key = (String)map.get("fieldkey");
            String name = (String)map.get("fieldname");
            String type = (String)map.get("fieldtype");
            if(StringUtils.isBlank(type)){
                throw new KDBizException(ResManager.loadKDString("请选择字段类型。", "CustomDsPlugin_6", "bos-print-business"));
            }
            Map<String,Object> node = createFieldNode(key, name, FieldType.valueOf(type));
            nodes.add(node);
        }
        return nodes;
    }

    public Map<String, Object> build(Map customItem){
        init();
        Map<String, Object> ds = new HashMap<>(16);
        ds.put("Key", customItem.get("key"));
        ds.put("DsType", dsType.getCode());
        ds.put("Icon", dsType.getIcon());
        ds.put("IsDs", isDs);
        ds.put("IsDataGridDs", Boolean.TRUE);
        ds.put("Name", customItem.get("name"));

        Map<String, Object> tag = new HashMap<>();
        tag.put("Name",ResManager.loadKDString("自定义","PrintDataSourceUtil_2", PrtDataSourceUtil.PROJECT_NAME));
        tag.put("Color","#3DCCC0");
        ds.put("Tag", tag);
        ds.put("Items", buildItems((List<Map>)customItem.get("fielditems")));
        return ds;
    }

    /**
     * 创建单值字段节点
     * @param key 字段标识
     * @param name 字段名称
     * @param  fieldType 字段类型
     * @return 属性结构
     */
    @Override
    protected Map<String, Object> createFieldNode(String key, String name, FieldType fieldType) {
        Map<String, Object> eleNode = new HashMap<>(7);
        eleNode.put("Key", key);
        eleNode.put("Type",fieldType.getType());
        eleNode.put("IsField", Boolean.TRUE);
        eleNode.put("Name",  name);
        eleNode.put("Icon",  fieldType.getIcon());
        eleNode.put("SortedAble",  Boolean.TRUE);

        Map<String, Object> intiAttr = new HashMap<>(1);
        // Attachments are shown with the Text format: Attach gives Type "Text", Icon "fujian" and
        // TextFormat "Text". Every other type uses its own code; for example, Number gives
        // TextFormat "Number".
        intiAttr.put("TextFormat", fieldType == FieldType.Attach ? FieldType.Text.getCode() : fieldType.getCode());
        eleNode.put("InitAttr", intiAttr);
        return eleNode;
    }
}
