/*
 * Root model of a print template: identifying strings such as entity, form, app and template ids,
 * data source settings and plugins, plus the paper, the pages of controls and a WFParam. The
 * ControlField annotations mark the paper as a control, the pages as children and wfParam as an
 * object of type WFParam. toString serializes the whole object to JSON through SerializeUtils.
 */
package kd.bos.print.api.metedata;

import java.util.List;

import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.ControlField;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.utils.SerializeUtils;

public class PrintMetadata extends Control {

	private String entityId;
	private String formId;
	private String version;
	private String bizappId;
	private String stplId;
	private String refDs;
	private String customDs;
	private String plugins;
	@ControlField(type = ControlField.Type.CONTROL)
	private Paper paper;
	@ControlField(type = ControlField.Type.CHILDS)
	private List<List<Control>> pages;
	@ControlField(type = ControlField.Type.OBJECT, target = WFParam.class)
	private WFParam wfParam;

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

	public String getBizappId() {
		return bizappId;
	}

	public void setBizappId(String bizappId) {
		this.bizappId = bizappId;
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

	public List<List<Control>> getPages() {
		return pages;
	}

	public void setPages(List<List<Control>> pages) {
		this.pages = pages;
	}

	public Paper getPaper() {
		return paper;
	}

	public void setPaper(Paper paper) {
		this.paper = paper;
	}

	public String getPlugins() {
		return plugins;
	}

	public void setPlugins(String plugins) {
		this.plugins = plugins;
	}

	@Override
	public String toString() {
		return SerializeUtils.toJsonString(this);
	}

	public String getStplId() {
		return stplId;
	}

	public void setStplId(String stplId) {
		this.stplId = stplId;
	}

	public WFParam getWfParam() {
		return wfParam;
	}

	public void setWfParam(WFParam wfParam) {
		this.wfParam = wfParam;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
