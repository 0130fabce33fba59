/*
 * Runs a dialog that edits at most five sort fields for a print data grid. The opener passes
 * custom params: "sortFields", a list of Key/Name maps that feeds the bind-field combo and a
 * key-to-name lookup, and "sortSettings", a fastjson JSONArray of SortSetting that prefills the
 * rows. It also passes "datagridId" and "dataSource", which are only echoed back. Choosing a bind
 * field fills that row's bind name from the lookup, which is built once and kept in the page
 * cache. OK returns the grid id and the rows under "sortSettings" to the parent and closes; the
 * static getters expose the parameter keys so the opener uses the same names.
 */
package kd.bos.print.business.designer.plugin;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.print.api.metedata.control.prop.SortSetting;
import kd.bos.print.api.utils.SerializeUtils;

public class SortFieldSettingPlugin extends AbstractFormPlugin {

    /**
     * Page-cache key for the JSON key-to-name map, so the sortFields list is turned into a map
     * only once per page.
     */
    private static final String CACHE_KEY2NAME = "key2NameMap";
    private static final String BTN_OK = "btnok";
    private static final String ENTRY_ENTITY = "entryentity";
    private static final String ENTRY_BINDFIELD = "bindfield";

    private static final String ENTRY_BINDNAME = "bindname";
    private static final String ENTRY_DATA_SOURCE = "datasource";
    private static final String ENTRY_ORDERBY = "orderby";
    //打开传入参数 数据表格ID
    private static final String FORM_PARAM_DATAGRIDID = "datagridId";

    //打开传入参数 数据源ID
    private static final String FORM_PARAM_DATA_SOURCE = "dataSource";

    //打开传入参数 排序字段列表
    private static final String FORM_PARAM_SORT_FIELDS = "sortFields";

    //打开传入参数 排序配置参数
    private static final String FORM_PARAM_SORT_SETTINGS = "sortSettings";

    //最大entry个数
    private static final int MAX_ENTRY_COUNT = 5;

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(new String[]{BTN_OK});
    }

    @Override
    public void afterBindData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object sortFieldsObj = customParams.get(FORM_PARAM_SORT_FIELDS);
        if(sortFieldsObj!=null) {
            List<Map<String, Object>> sortFields = (List) sortFieldsObj;
            List<ComboItem> comboItemList = new ArrayList<>(sortFields.size());
            for (Map<String,Object> sortField: sortFields){
                // Each sort field becomes a combo item with Name as its label and Key as its
                // value; String.valueOf turns a missing entry into the text "null".
                comboItemList.add(new ComboItem(new LocaleString(String.valueOf(sortField.get("Name"))), String.valueOf(sortField.get("Key"))));
            }
            ComboEdit bindField = (ComboEdit) this.getView().getControl(ENTRY_BINDFIELD);
            bindField.setComboItems(comboItemList);
        }
    }

    /**
     * 条目创建,设置子排序字段
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The value must be a fastjson JSONArray, because of the cast below; rows are prefilled
        // only when it is present.
        Object sortSettings = customParams.get(FORM_PARAM_SORT_SETTINGS);
        if(sortSettings!=null){
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRY_ENTITY);
            JSONArray sortSettingList = (JSONArray) sortSettings;
            for (int i=0;i<sortSettingList.size();i++){
                // getObject converts each array element into a SortSetting, whose four properties
                // fill the new row.
                SortSetting sortSetting = sortSettingList.getObject(i, SortSetting.class);
                DynamicObject entryObj = new DynamicObject(entryEntity.getDynamicObjectType());
                entryObj.set(ENTRY_BINDFIELD,sortSetting.getBindField());
                entryObj.set(ENTRY_BINDNAME,sortSetting.getBindName());
                entryObj.set(ENTRY_DATA_SOURCE,sortSetting.getDataSource());
                entryObj.set(ENTRY_ORDERBY,sortSetting.getOrderBy());
                entryEntity.add(entryObj);//明细添加一行
            }
            Control control = this.getView().getControl(ENTRY_ENTITY);
            // The filled collection is written back through the model so the entry grid shows the
            // prefilled rows.
            control.getModel().setValue(ENTRY_ENTITY, entryEntity);
        }
    }

    public void click(EventObject evt) {
        if(BTN_OK.equals(((Button)evt.getSource()).getKey())){
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            Object dataGridId = customParams.get(FORM_PARAM_DATAGRIDID);
            Object dataSource = customParams.get(FORM_PARAM_DATA_SOURCE);
            // Holds the two results: the grid id and the list of row maps.
            Map<String, Object> resultMap = new HashMap<>(2);
            DynamicObjectCollection entryentity = this.getModel().getEntryEntity(ENTRY_ENTITY);

            List<Map<String, Object>> sortFields = new ArrayList<>(entryentity.getRowCount());
            resultMap.put("dataGridId",dataGridId); //数据表格ID
            for(DynamicObject dynamicObject :entryentity){
                Map<String,Object> sortField = new HashMap<>(4);
                sortField.put("bindField",dynamicObject.get(ENTRY_BINDFIELD));
                sortField.put("orderBy",dynamicObject.get(ENTRY_ORDERBY));
                // Every row gets the same dataSource from the open parameters rather than its own
                // row value; a missing parameter becomes the text "null".
                sortField.put("dataSource",String.valueOf(dataSource));
                sortField.put("bindName",dynamicObject.get(ENTRY_BINDNAME));
                sortFields.add(sortField);
            }
            // The rows go back under the same "sortSettings" key the dialog reads when it opens,
            // so the result can be passed in again to reopen it.
            resultMap.put(FORM_PARAM_SORT_SETTINGS, sortFields);
            this.getView().returnDataToParent(resultMap);
            this.getView().close();
        }
    }

    /**
     * 根据字段key,设置字段name .
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        // Only bind-field changes are handled; other properties are ignored.
        if(property!=null && ENTRY_BINDFIELD.equals(property.getName())){
            FormShowParameter parameter = this.getView().getFormShowParameter();
            Object sortFields = parameter.getCustomParams().get(FORM_PARAM_SORT_FIELDS);
            if(sortFields !=null){
                Map<Object, Object> key2Name;
                String cacheMap = this.getPageCache().get(CACHE_KEY2NAME);
                if(StringUtils.isBlank(cacheMap)){
                    // On duplicate keys the later Name wins: Key "a" listed with names "X" and
                    // then "Y" maps to "Y".
                    key2Name = ((List<Map<String, Object>>) sortFields).stream().collect(Collectors.toMap(m -> m.get("Key"), m -> m.get("Name"), (m1, m2) -> m2));
                    //放入缓存
                    this.getPageCache().put(CACHE_KEY2NAME,SerializeUtils.toJsonString(key2Name));
                }else{
                    // After the JSON round trip the cached map is read back instead of rebuilding
                    // it from the list.
                    key2Name = SerializeUtils.fromJsonString(cacheMap,Map.class);
                }
                ChangeData[] changeSet = e.getChangeSet();
                for (int i = 0; i < changeSet.length; i++) {
                    ChangeData changeData = changeSet[i];
                    // Rows are skipped when the new value is null or is the same object as the old
                    // value.
                    if(changeData.getNewValue()!=null && changeData.getNewValue()!=changeData.getOldValue()){
                        DynamicObject dynamicObject = (DynamicObject) this.getModel().getEntryEntity(ENTRY_ENTITY).get(changeData.getRowIndex());
                        // A key missing from the map sets the bind name to null.
                        dynamicObject.set(ENTRY_BINDNAME,key2Name.get(changeData.getNewValue()));
                    }
                }
            }

        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Adding a row is cancelled once the entry already holds MAX_ENTRY_COUNT (5) rows, so at
        // most five sort fields can exist.
        if (args.getSource() instanceof NewEntry) {
            // 新增排序字段
            if (this.getModel().getEntryEntity(ENTRY_ENTITY).getRowCount() >= MAX_ENTRY_COUNT) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("最大支持5个排序字段", "PrintDesignerPlugin_10", "bos-print-business", new Object[]{}));
            }
        }
    }

    /**
     * The getters return the custom-param key names the dialog reads, so the opener passes values
     * under those same keys.
     */
    public static String getCustomParamDataGridId(){
        return FORM_PARAM_DATAGRIDID;
    }
    public static String getCustomParamDataSource(){
        return FORM_PARAM_DATA_SOURCE;
    }
    public static String getCustomParamSortFields() {
        return FORM_PARAM_SORT_FIELDS;
    }

    public static String getFormParamSortSettings() {
        return FORM_PARAM_SORT_SETTINGS;
    }
}
