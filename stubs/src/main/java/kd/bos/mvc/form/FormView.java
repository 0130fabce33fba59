/* Stand-in for the platform's kd.bos.mvc.form.FormView: a form page without a screen. It RECORDS what it is asked to
   do (forms shown, URLs opened, downloads, notifications, messages, confirms, data returned to the parent) in public
   fields a run can read, and tells its plug-ins the page's events. */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperationRunner;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.SessionManager;
import kd.bos.service.ITimeService;
import kd.bos.service.TimeService;

public class FormView implements IFormView {

    /** A confirm box the view was asked to show. */
    public static class Confirm {
        public final String message;
        public final MessageBoxOptions options;
        public final ConfirmCallBackListener listener;

        Confirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
            this.message = message;
            this.options = options;
            this.listener = listener;
        }
    }

    // What the view was asked to do.
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public final List<String> openedUrls = new ArrayList<>();
    public final List<String> downloads = new ArrayList<>();
    public final List<Map<String, Object>> previewedAttachments = new ArrayList<>();
    /** Notifications as "tip: …", "error: …" or "success: …". */
    public final List<String> notifications = new ArrayList<>();
    /** Message boxes as "message: …" or "error: …". */
    public final List<String> messages = new ArrayList<>();
    public final List<Confirm> confirms = new ArrayList<>();
    public final List<String> invokedOperations = new ArrayList<>();
    /** Page ids of the views whose actions were sent to the client. */
    public final List<String> sentFormActions = new ArrayList<>();
    public final Map<String, Boolean> visible = new HashMap<>();
    public final Map<String, Boolean> enabled = new HashMap<>();
    public final List<String> updatedViews = new ArrayList<>();
    public Object returnedData;
    public boolean closed;
    public IFormView mainView;

    private final FormShowParameter showParameter;
    private final IDataModel model;
    private final String pageId;
    private final IPageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final Map<Class<?>, Object> services = new HashMap<>();

    public FormView(FormShowParameter showParameter, IDataModel model) {
        this.showParameter = showParameter;
        this.model = model;
        if (showParameter.getPageId() == null) {
            showParameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        this.pageId = showParameter.getPageId();
        services.put(FormViewPluginProxy.class, new FormViewPluginProxy(plugins));
        services.put(ITimeService.class, new TimeService());
        SessionManager.getCurrent().put(this);
    }

    // ---- setting the page up

    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
    }

    public <T> void putService(Class<T> type, T service) {
        services.put(type, service);
    }

    /** Registers a plug-in as the platform does when the page is created: initialize, then registerListener. */
    public void addPlugin(IFormPlugin plugin) {
        plugins.add(plugin);
        plugin.setView(this);
        plugin.initialize();
        plugin.registerListener(new EventObject(this));
    }

    // ---- events told to the plug-ins

    /** A new, empty page: tree list plug-ins build their tree, then afterCreateNewData and afterBindData. */
    public void createNewData() {
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            if (plugin instanceof StandardTreeListPlugin) {
                ((StandardTreeListPlugin) plugin).initializeTree(new EventObject(this));
            }
        }
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.afterCreateNewData(new EventObject(this));
        }
        bindData();
    }

    /** A page opened on a stored bill: the bill goes into the model, then afterLoadData and afterBindData. */
    public void loadData(DynamicObject dataEntity) {
        ((FormDataModel) model).setDataEntity(dataEntity);
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.afterLoadData(new EventObject(this));
        }
        bindData();
    }

    public void bindData() {
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.afterBindData(new EventObject(this));
        }
    }

    /** The user enters a value (row -1: a header field): the model takes it and the plug-ins hear propertyChanged. */
    public void updateValue(String key, Object value, int row) {
        Object old = row < 0 ? model.getValue(key) : model.getValue(key, row);
        DynamicObject owner = model.getDataEntity();
        if (row >= 0) {
            for (IDataEntityProperty p : model.getDataEntityType().getProperties()) {
                if (p instanceof ICollectionProperty
                        && ((ICollectionProperty) p).getComplexType().getProperties().containsKey(key)) {
                    owner = model.getEntryEntity(p.getName()).get(row);
                }
            }
            model.setValue(key, value, row);
        } else {
            model.setValue(key, value);
        }
        IDataEntityProperty property = owner.getDataEntityType().getProperties().get(key);
        PropertyChangedArgs args = new PropertyChangedArgs(property,
                new ChangeData[] {new ChangeData(Math.max(row, 0), owner, old, value)});
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.propertyChanged(args);
        }
    }

    /** The user clicks the control with the key. */
    public void click(String key) {
        getControl(key).click();
    }

    /** The user answers the last confirm box: its listener hears confirmCallBack. The affirmative button of any box
     *  (OK of an OK/Cancel box too) answers Yes, as the plug-ins expect. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirms.get(confirms.size() - 1).listener;
        MessageBoxResult answer = result == MessageBoxResult.OK ? MessageBoxResult.Yes : result;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(listener, listener.getCallBackId(), answer));
    }

    // ---- IFormView

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return showParameter.getFormConfig().getEntityTypeId();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IFormView getParentView() {
        return SessionManager.getCurrent().getView(showParameter.getParentPageId());
    }

    @Override
    public IFormView getMainView() {
        return mainView;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return SessionManager.getCurrent().getViewNoPlugin(pageId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> type) {
        return (T) services.get(type);
    }

    /** Records the form; it is shown as this page's child (it gets a page id and this page as parent). */
    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        parameter.setParentPageId(pageId);
        shownForms.add(parameter);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        confirms.add(new Confirm(message, options, listener));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.add(new Confirm(message, options, listener));
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    @Override
    public void showMessage(String message) {
        messages.add("message: " + message);
    }

    @Override
    public void showErrMessage(String message, String detail) {
        messages.add("error: " + message);
    }

    @Override
    public void openUrl(String url) {
        openedUrls.add(url);
    }

    @Override
    public void download(String url) {
        downloads.add(url);
    }

    @Override
    public void previewAttachment(Map<String, Object> attachment) {
        previewedAttachments.add(attachment);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnedData = data;
    }

    /** Closes the page; the plug-in of the parent that showed it with a CloseCallBack hears closedCallBack. */
    @Override
    public void close() {
        closed = true;
        SessionManager.getCurrent().remove(pageId);
        CloseCallBack callBack = showParameter.getCloseCallBack();
        IFormView parent = getParentView();
        if (callBack != null && parent != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(parent, callBack.getActionId(), returnedData));
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void updateView(String key) {
        updatedViews.add(key);
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentFormActions.add(view.getPageId());
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        invokedOperations.add(operateKey);
        return FormOperationRunner.run(this, operateKey, option, new HashMap<>());
    }
}
