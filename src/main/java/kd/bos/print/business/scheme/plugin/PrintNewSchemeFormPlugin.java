/*
 * Manages a per-form set of print conditions: each row pairs an enable flag, a filter type, a
 * filter name and condition, and a print template. When a tree node whose id starts with "menu_"
 * gets focus, its saved rows are loaded into the entry grid and the template combo is filled with
 * the templates the user may use. The "focus_menu" page-cache key marks that a menu node is
 * selected, and row editing and saving check it. A successful "donothing_save" validates the rows,
 * then writes them back as JSON keyed by the "form_number" and "form_id" values in the page cache.
 */
package kd.bos.print.business.scheme.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.business.scheme.dao.PrintConditionDao;
import kd.bos.print.business.scheme.entity.ComplexSettingItem;
import kd.bos.print.business.scheme.util.PageCacheUtils;
import kd.bos.print.business.scheme.util.PrintConditionHelpUtils;
import kd.bos.print.business.utils.PrintOpLogMsgEnum;
import kd.bos.print.business.utils.PrintOpLogUtils;

import org.apache.commons.beanutils.MethodUtils;

/**
 * @description 打印方案表单插件
 */
public class PrintNewSchemeFormPlugin extends AbstractTreeListPlugin {
    /**
     * Used only when the reflective template lookup fails.
     */
    private static final Log log = LogFactory.getLog(PrintNewSchemeFormPlugin.class);

    /**
     * Property keys of the entry grid rows, shared by the loading, editing, validation and saving
     * code below.
     */
    private final String FILTER_WIDGET_NAME_KEY = "filtername";
    private final String ENTRY_WIDGET_KEY = "entryentity";
    private final String FILTER_WIDGET_CON_KEY = "filtercondition";
    private final String FILTER_WIDGET_TYPE_KEY = "filtertype";
    private final String WIDGET_ENABLE_KEY = "enable";
    private final String FILTER_WIDGET_TEMP_KEY = "filtertemplateid";
    private final String SAVE_KEY = "save";
    private final String QUIT_KEY = "quit";
    private final String WIDGET_ADD_ROW = "addrow";
    private final String WIDGET_DELETE_ROW = "deleterow";

    @Override
    public void registerListener(EventObject e) {
        // The base listeners are registered first, then the filter-name click and both toolbars
        // are added.
        super.registerListener(e);
        // 点击
        this.addClickListeners(FILTER_WIDGET_NAME_KEY);
        // 表单工具条点击
        this.addItemClickListeners("toolbarap", "advcontoolbarap");
    }

    public void afterCreateNewData(EventObject e) {

    }

    /**
     * 树形列表获取焦点
     */
    @Override
    public void afterTreeNodeFocus(String nodeId) {

        // The template map is fetched once and passed to both init methods, so each focus change
        // makes a single reflective call.
        Map<String, String> templates = getUserPermNewPrintTemplateMap(PageCacheUtils.getValueFromPageCache(getPageCache(), "form_number"));
        initSettingEntry(nodeId, templates);
        initSelectTemplate(nodeId, templates);

        // Only menu nodes set "focus_menu". Any other node clears it, which makes beforeItemClick
        // block add and delete row and afterDoOperation refuse to save.
        if (nodeId.startsWith("menu_")) {
            PageCacheUtils.cacheValueToPageCache(getPageCache(), "focus_menu", nodeId);
        } else {
            PageCacheUtils.removeValueFromPageCache(getPageCache(), "focus_menu");
        }
    }

    /**
     * 初始化下拉选择的打印模板
     *
     * @param nodeId
     * @param templates
     */
    private void initSelectTemplate(String nodeId, Map<String, String> templates) {
        // For non-menu nodes the combo keeps whatever items it had before.
        if (!nodeId.startsWith("menu_")) {
            return;
        }
        ComboEdit defaultCombo = (ComboEdit) this.getView().getControl(FILTER_WIDGET_TEMP_KEY);

        List<ComboItem> comboItems = new ArrayList<>(10);
        // Each map key becomes a combo value (the template id stored in a row) and each map value
        // becomes its caption. Items appear in the map's iteration order.
        for (Map.Entry<String, String> entry : templates.entrySet()) {
            ComboItem item = new ComboItem();
            item.setValue(entry.getKey());
            item.setCaption(new LocaleString(entry.getValue()));
            comboItems.add(item);
        }
        defaultCombo.setComboItems(comboItems);
    }


    /**
     * 反射调用打印服务方法获取用户权限内的打印模板信息
     *
     * @param billFromId
     * @return
     */

    private Map<String, String> getUserPermNewPrintTemplateMap(String billFromId) {
        // The service class is resolved by name through TypesContainer and its method is called
        // through MethodUtils, so this plugin has no compile-time reference to it.
        String className = "kd.bos.template.orgctrl.service.PrintTemplateServiceImpl";
        Object[] params = null;
        try {
            Class<?> factory = TypesContainer.getOrRegister(className);
            params = new Object[]{billFromId};
            // A new service instance is created on every call. Any exception (class, instantiation
            // or invocation failure) is logged and turns into an empty map, so the combo ends up
            // with no items instead of the form failing.
            return (Map<String, String>) MethodUtils.invokeMethod(factory.newInstance(), "getUserPermPrintTemplateMap", params);
        } catch (Exception e) {
            log.error("反射调用服务方法获取打印模版异常", e);
            return Collections.<String, String>emptyMap();
        }
    }


    /**
     * 初始化复杂设置分录信息
     *
     * @param nodeId
     */
    private void initSettingEntry(String nodeId, Map<String, String> templates) {
        // The grid is cleared for every node, so focusing a non-menu node or a form with no saved
        // conditions shows an empty grid.
        this.getModel().deleteEntryData(ENTRY_WIDGET_KEY);

        if (nodeId.startsWith("menu_")) {
            // 根据菜单标识获取配置信息并赋值复杂设置分录信息
            String billNumber = PageCacheUtils.getValueFromPageCache(this.getPageCache(),
                    "form_number");
            Map<String, Object> conditionMap = PrintConditionDao.getPrintConditionByBillNumber(billNumber);
            // A missing record, a null condition or a blank condition string all return here,
            // leaving the grid empty.
            if (conditionMap.isEmpty() || conditionMap.get("condition") == null) {
                return;
            }
            Object conditionObj = conditionMap.get("condition");
            if (StringUtils.isBlank(conditionObj)) {
                return;
            }
            // Saved rows are built in one batch, and row i is then filled from item i, so grid
            // order follows the stored JSON order.
            List<ComplexSettingItem> objs = SerializationUtils.fromJsonStringToList(conditionObj.toString(), ComplexSettingItem.class);
            if (!CollectionUtils.isEmpty(objs)) {
                this.getModel().batchCreateNewEntryRow(ENTRY_WIDGET_KEY, objs.size());
                for (int i = 0; i < objs.size(); i++) {
                    ComplexSettingItem filterItem = objs.get(i);
                    this.getModel().setValue(WIDGET_ENABLE_KEY, filterItem.isEnable(), i);
                    this.getModel().setValue(FILTER_WIDGET_TYPE_KEY, filterItem.getFiltertype(), i);
                    this.getModel().setValue(FILTER_WIDGET_NAME_KEY, filterItem.getFiltername(), i);
                    this.getModel().setValue(FILTER_WIDGET_CON_KEY, filterItem.getFiltercondition(), i);
                    this.getModel().setValue(FILTER_WIDGET_TEMP_KEY, filterItem.getFiltertemplateid(), i);
                }
                // 校验模板是否无权限或者被删除
                Tuple<StringBuilder, List<String>> checkResult = PrintConditionHelpUtils.checkCondition(objs);
                // checkCondition returns a message in item1 and the ids of templates that still
                // exist in item2.
                List<String> existTplIds = checkResult.item2;
                StringBuilder message = checkResult.item1;

                List<String> permTplIds = PrintConditionHelpUtils.checkTemplatePerm(
                        PageCacheUtils.getValueFromPageCache(this.getPageCache(), "form_number"), existTplIds);

                // After removeAll, the list holds ids that exist but are not permitted. For
                // example, existing [a,b,c] with permitted [a,c] leaves [b], which triggers the
                // warning. This changes the list that checkCondition returned.
                existTplIds.removeAll(permTplIds);
                if (StringUtils.isNotBlank(message.toString()) || !CollectionUtils.isEmpty(existTplIds)) {
                    // This is only a tip: the rows stay loaded and can still be edited and saved.
                    this.getView().showTipNotification(ResManager.loadKDString(
                            "存在被删除、被禁用或无权限的模板。", "PrintNewSchemeFormPlugin_5",
                            "bos-print-business"));
                }
            }
        }
    }

    /**
     * 表单点击事件（点击名称弹出条件控制表单)
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String controlKey = control.getKey();

        // Only the filter-name field opens the condition editor; other clicks are handled by the
        // base class alone.
        if (FILTER_WIDGET_NAME_KEY.equals(controlKey)) {
            showFilterEditForm();
        }
    }

    /**
     * 工具条添加行或删除行，需要先选中左侧树形列表节点
     *
     * @param evt
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();

        // Add and delete row are cancelled when no menu node is focused, so rows are never edited
        // without a target form.
        if (WIDGET_ADD_ROW.equals(key) || WIDGET_DELETE_ROW.equals(key)) {
            String focusMenu = PageCacheUtils.getValueFromPageCache(this.getPageCache(), "focus_menu");
            if (StringUtils.isBlank(focusMenu)) {
                this.getView().showTipNotification(ResManager.loadKDString(
                        "请选择具体表单进行配置。", "PrintNewSchemeFormPlugin_4",
                        "bos-print-business"));
                evt.setCancel(true);
            }
        }
    }

    /**
     * 当保存操作执行成功，保存打印方案
     *
     * @param e
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);

        String operateKey = e.getOperateKey();

        // A null operation result or a failed operation does nothing here.
        if (e.getOperationResult() != null && e.getOperationResult().isSuccess()) {
            if ("donothing_save".equals(operateKey)) {
                String focusMenu = PageCacheUtils.getValueFromPageCache(this.getPageCache(), "focus_menu");
                // A save without a focused menu node has no form to attach the rows to, so it
                // stops after the tip.
                if (StringUtils.isBlank(focusMenu)) {
                    this.getView().showTipNotification(ResManager.loadKDString(
                            "请选择具体菜单进行配置。", "PrintNewSchemeFormPlugin_6",
                            "bos-print-business"));
                    return;
                }
                // 校验分录
                Tuple<Boolean, String> result = validateCondition();
                // Nothing is persisted when validation fails; the grid keeps the user's edits.
                if (result.item1) {
                    saveConditionData();
                } else {
                    this.getView().showErrorNotification(result.item2);
                }
            }
        }
    }

    /**
     * 工具条点击事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();

        // Refresh reloads both the grid and the combo for the cached menu node, which drops
        // unsaved edits. Without a focused menu node it does nothing.
        if ("refresh".equals(key)) {
            String focusMenu = PageCacheUtils.getValueFromPageCache(this.getPageCache(), "focus_menu");
            if (StringUtils.isNotEmpty(focusMenu)) {
                Map<String, String> templates = getUserPermNewPrintTemplateMap(PageCacheUtils.getValueFromPageCache(getPageCache(), "form_number"));
                initSettingEntry(focusMenu, templates);
                initSelectTemplate(focusMenu, templates);
            }
        }
    }

    /**
     * 窗口关闭回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        // The action id matches the CloseCallBack created in showFilterEditForm, so only that
        // editor's result is handled here.
        if (FILTER_WIDGET_NAME_KEY.equals(closedCallBackEvent.getActionId())) {
            // 将返回参数的Map参数添加到对应的界面属性中
            Map<String, Object> retData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            // A null return (editor closed without confirming) leaves the row unchanged; otherwise
            // name and condition are written to the row that is current now.
            if (retData != null) {
                int currentRowIndex = this.getModel().getEntryCurrentRowIndex(ENTRY_WIDGET_KEY);
                this.getModel().setValue(FILTER_WIDGET_NAME_KEY, retData.get("name"), currentRowIndex);
                this.getModel().setValue(FILTER_WIDGET_CON_KEY, retData.get("condition"), currentRowIndex);
            }
        }
    }

    /**
     * 点击筛选名称属性，显示编辑控制条件表单
     */
    private void showFilterEditForm() {
        // 获取当前行
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex(ENTRY_WIDGET_KEY);
        // The editor is opened with the current row's name and condition so existing values can be
        // edited.
        Object name = this.getModel().getValue(FILTER_WIDGET_NAME_KEY, currentRowIndex);
        Object condition = this.getModel().getValue(FILTER_WIDGET_CON_KEY, currentRowIndex);
        Object type = this.getModel().getValue(FILTER_WIDGET_TYPE_KEY, currentRowIndex);
        // Rows with a blank type or type 2 do not open the editor. Type 2 is also the type that
        // validateCondition limits to one row.
        if (StringUtils.isBlank(type) || Integer.parseInt(type.toString()) == 2) {
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bos_printfilterediter");
        // The target form number is passed along with the row values, so the editor works against
        // that form.
        showParameter.setCustomParam("formid", PageCacheUtils.getValueFromPageCache(getPageCache(), "form_number"));
        showParameter.setCustomParam("name", name);
        showParameter.setCustomParam("condition", condition);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        // 弹框关闭回调
        CloseCallBack closeCallBack = new CloseCallBack(this, FILTER_WIDGET_NAME_KEY);

        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    /**
     * 保存编辑的条件数据
     */
    private void saveConditionData() {
        // 获取当前分录数，没有则清空当前表单下的条件
        int count = this.getModel().getEntryRowCount(ENTRY_WIDGET_KEY);
        // The same page-cache form number is used as the key in both branches.
        String billNumber = PageCacheUtils.getValueFromPageCache(this.getPageCache(), "form_number");
        // With rows, the whole entry collection is serialized to JSON and saved under the form id
        // and number. With none, the stored condition becomes an empty string, which
        // initSettingEntry treats as blank and loads no rows.
        if (count > 0) {
            String conditionStr = SerializationUtils.toJsonString(this.getModel().getEntryEntity(ENTRY_WIDGET_KEY));
            String billId = PageCacheUtils.getValueFromPageCache(this.getPageCache(), "form_id");
            PrintConditionDao.savePrintCondition(billId, billNumber, conditionStr);

        } else {
            PrintConditionDao.updatePrintConditionByBillNumber(billNumber, "");
        }
        // The operation log entry and the success tip follow either branch.
        PrintOpLogUtils.addLog(this.getView(), "", PrintOpLogMsgEnum.TPL_SAVE);
        this.getView().showSuccessNotification(ResManager.loadKDString(
                "保存成功。", "PrintNewSchemeFormPlugin_3",
                "bos-print-business"));
    }

    /**
     * 校验复杂配置的值是否合理
     * 校验说明:
     * 1.类型为【其它】的记录只允许有一条;提示：仅允许添加一条类型为【其它】的条件。
     * 2.已启用的记录打印模板不能为空。提示：启用条件时，打印模板不能为空。
     */
    private Tuple<Boolean, String> validateCondition() {
        // Stays empty when the rows pass both checks.
        String message = "";
        Boolean isValid = true;
        DynamicObjectCollection objs = this.getModel().getEntryEntity(ENTRY_WIDGET_KEY);
        int filterTypeCount = 0;
        boolean existTemplateId = true;
        // All rows are scanned before any message is picked, counting type-2 rows and noting any
        // enabled row without a template.
        for (DynamicObject obj : objs) {

            // Each row's non-blank filter type is parsed as an integer. Type 2 rows are counted for rule 1.
            if (StringUtils.isNotBlank(obj.getString(FILTER_WIDGET_TYPE_KEY))
                    && Integer.parseInt(obj.getString(FILTER_WIDGET_TYPE_KEY)) == 2) {
                filterTypeCount++;
            }

            if (obj.getBoolean(WIDGET_ENABLE_KEY)) {
                // 已启用
                if (StringUtils.isEmpty(obj.getString(FILTER_WIDGET_TEMP_KEY))) {
                    existTemplateId = false;
                }
            }
        }

        // The type-2 count rule is checked first, so only one message is returned. For example,
        // two type-2 rows plus an enabled row without a template report only the type-2 message.
        if (filterTypeCount > 1) {
            message = ResManager.loadKDString(
                    "仅允许添加一条类型为【其它】的条件。", "PrintNewSchemeFormPlugin_1",
                    "bos-print-business");
            isValid = false;
        } else if (!existTemplateId) {
            message = ResManager.loadKDString(
                    "启用条件时，打印模板不能为空。", "PrintNewSchemeFormPlugin_2",
                    "bos-print-business");
            isValid = false;
        }
        return new Tuple<>(isValid, message);
    }
}
