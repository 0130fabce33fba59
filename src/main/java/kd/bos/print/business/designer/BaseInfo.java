/*
 * Holds the basic settings of a print template as bean properties, keeping three of them (refDs,
 * customDs and plugins) as JSON text. The list getters parse that text through SerializeUtils on
 * every call, so each call reflects the string currently set.
 */
package kd.bos.print.business.designer;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.utils.SerializeUtils;

public class BaseInfo {
    private String entityId;
    private String formId;
    private String tplId;
    private String stpld;
    private String tplKey;
    private LocaleValue<String> tplName;
    private String refDs;
    private String customDs;
    private String plugins;

    private Map wfParam;

    /**
     * Blank refDs (null, empty or whitespace) yields Collections.EMPTY_LIST, which is immutable,
     * so callers must not add to the result. Changes to a parsed list are not written back to the
     * string; use setRefDs to store them.
     */
    public List<Map> getRefList() {
        if(StringUtils.isNotBlank(refDs)){
            List<Map> list = SerializeUtils.fromJsonString(refDs, List.class);
            return list;
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Same parsing rule as getRefList, applied to customDs.
     */
    public List<Map> getCustomList() {
        if(StringUtils.isNotBlank(customDs)){
            List<Map> list = SerializeUtils.fromJsonString(customDs, List.class);
            return list;
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Same parsing rule applied to plugins; the text is read as a List, so it is expected to hold
     * a JSON array.
     */
    public List<Map> getPluginList() {
        if(StringUtils.isNotBlank(plugins)){
            List<Map> list = SerializeUtils.fromJsonString(plugins, List.class);
            return list;
        }
        return Collections.EMPTY_LIST;
    }


    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getTplId() {
        return tplId;
    }

    public void setTplId(String tplId) {
        this.tplId = tplId;
    }

    public String getStpld() {
        return stpld;
    }

    public void setStpld(String stpld) {
        this.stpld = stpld;
    }

    public String getTplKey() {
        return tplKey;
    }

    public void setTplKey(String tplKey) {
        this.tplKey = tplKey;
    }

    public LocaleValue<String> getTplName() {
        return tplName;
    }

    public void setTplName(LocaleValue<String> tplName) {
        this.tplName = tplName;
    }

    public String getRefDs() {
        return refDs;
    }

    public void setRefDs(String refDs) {
        this.refDs = refDs;
    }

    public String getCustomDs() {
        return customDs;
    }

    public void setCustomDs(String customDs) {
        this.customDs = customDs;
    }

    public String getPlugins() {
        return plugins;
    }

    public void setPlugins(String plugins) {
        this.plugins = plugins;
    }

    public Map getWfParam() {
        return wfParam;
    }

    public void setWfParam(Map wfParam) {
        this.wfParam = wfParam;
    }
}
