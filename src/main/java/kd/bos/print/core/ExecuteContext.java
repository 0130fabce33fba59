/*
 * Holds the per-thread settings of one print or export run: task, form and app identifiers,
 * language, page limit, preview and page-layout flags, export type, file storage type, an
 * extension parameter map, and the service and plugin proxies. A caller binds a populated instance
 * with set(), and code later in the same thread reads it back through get() without passing it
 * along as a parameter. get() does not return null for a thread that never called set(); it
 * creates and binds an instance whose fields keep their defaults (false, 0, null).
 */
package kd.bos.print.core;

import java.util.Collections;
import java.util.Map;

import kd.bos.print.core.execute.PFileStorageType;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.service.PrintServiceProxy;
import kd.bos.util.ThreadLocals;

public class ExecuteContext implements AutoCloseable {

    /**
     * One context per thread; set() replaces the thread's binding, and nothing in this class
     * removes it, close() included.
     */
    private static ThreadLocal<ExecuteContext> current = ThreadLocals.create();

    private boolean isRunFast;

    private String taskId;

    private String formId;

    private String appId;

    private String lang;

    /**
     * Stays 0 unless setPageLimit is called; this class puts no range on it.
     */
    private int pageLimit;

    private boolean showExp;

    private boolean preview;

    private boolean isVerEconomizePaper;

    private boolean isHorEconomizePaper;

    private String pageNumType;

    private boolean isPageSeparation;

    private boolean isSplicePrint;

    private Map<String, Object> extParam;

    private String expType; // 导出
    private PFileStorageType pFileStorageType;

    /**
     * Supplied only by the caller; it stays null until setServiceProxy runs, and the same holds
     * for pluginProxy.
     */
    private PrintServiceProxy serviceProxy;

    private PrintPluginProxy pluginProxy;

    public static void set(ExecuteContext rc) {
        current.set(rc);
    }

    /**
     * Lazily binds a new default context when the thread has none, then reads the ThreadLocal
     * again so the returned object is the one now bound; after set(null) the next call yields a
     * fresh default instance.
     */
    public static ExecuteContext get() {
        ExecuteContext context = current.get();
        if (context == null) {
            set(new ExecuteContext());
        }
        return current.get();
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    public boolean isShowExp() {
        return showExp;
    }

    public void setShowExp(boolean showExp) {
        this.showExp = showExp;
    }

    public PrintServiceProxy getServiceProxy() {
        return serviceProxy;
    }

    public void setServiceProxy(PrintServiceProxy serviceProxy) {
        this.serviceProxy = serviceProxy;
    }

    public PrintPluginProxy getPluginProxy() {
        return pluginProxy;
    }

    public void setPluginProxy(PrintPluginProxy pluginProxy) {
        this.pluginProxy = pluginProxy;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public boolean isVerEconomizePaper() {
        return isVerEconomizePaper;
    }

    public void setVerEconomizePaper(boolean verEconomizePaper) {
        isVerEconomizePaper = verEconomizePaper;
    }

    public boolean isHorEconomizePaper() {
        return isHorEconomizePaper;
    }

    public void setHorEconomizePaper(boolean horEconomizePaper) {
        isHorEconomizePaper = horEconomizePaper;
    }

    public String getPageNumType() {
        return pageNumType;
    }

    public void setPageNumType(String pageNumType) {
        this.pageNumType = pageNumType;
    }

    public boolean isPageSeparation() {
        return isPageSeparation;
    }

    public void setPageSeparation(boolean isPageSeparation) {
        this.isPageSeparation = isPageSeparation;
    }

    public boolean isSplicePrint() {
        return isSplicePrint;
    }

    public void setSplicePrint(boolean isSplicePrint) {
        this.isSplicePrint = isSplicePrint;
    }

    public String getExpType() {
        return expType;
    }

    public void setExpType(String expType) {
        this.expType = expType;
    }

    /**
     * Falls back to Collections.EMPTY_MAP, so readers need no null check; that map is immutable
     * and put() on it throws UnsupportedOperationException, while a map passed to setExtParam is
     * returned as that same reference.
     */
    public Map<String, Object> getExtParam() {
        if (extParam == null) {
            return Collections.EMPTY_MAP;
        }
        return extParam;
    }

    public void setExtParam(Map<String, Object> extParam) {
        this.extParam = extParam;
    }

    /**
     * Empty body: closing the context, for example in try-with-resources, leaves the thread-local
     * binding and every field unchanged.
     */
    @Override
    public void close() throws Exception {

    }

    public boolean isRunFast() {
        return isRunFast;
    }

    public void setRunFast(boolean runFast) {
        isRunFast = runFast;
    }

    public PFileStorageType getpFileStorageType() {
        return pFileStorageType;
    }

    public void setpFileStorageType(PFileStorageType pFileStorageType) {
        this.pFileStorageType = pFileStorageType;
    }
}
