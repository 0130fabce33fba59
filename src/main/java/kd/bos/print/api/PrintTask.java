/*
 * Serializable description of one print job within a PrintWork batch. It carries the form the
 * print came from, the template id or its metadata, the primary keys of the records to print, the
 * page and print type, and preset template parameter values for workflow printing. It holds plain
 * fields only, with no defaults and no checks on what is set.
 */
package kd.bos.print.api;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.print.api.metedata.PrintMetadata;

/**
 * 打印任务
 */
public class PrintTask implements Serializable {

	private String formId; // 当前在哪个单据操作的打印

	// 作为工作流打印时，模板中的参数值预设
	private Map<String, Object> workFlowParams;
	/**
	 * 模板id
	 */
	private String tplId;

	private PrintMetadata metadata;

	/**
	 * Keys of the records this task prints; the list is stored as given and stays null until set.
	 */
	private List<Object> pkIds;

	private String pageId;

	private String printType;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public PrintMetadata getMetadata() {
		return metadata;
	}

	public void setMetadata(PrintMetadata metadata) {
		this.metadata = metadata;
	}

	public List<Object> getPkIds() {
		return pkIds;
	}

	public void setPkIds(List<Object> pkIds) {
		this.pkIds = pkIds;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getPrintType() {
		return printType;
	}

	public void setPrintType(String printType) {
		this.printType = printType;
	}

	public Map<String, Object> getWorkFlowParams() {
		return workFlowParams;
	}

	public void setWorkFlowParams(Map<String, Object> workFlowParams) {
		this.workFlowParams = workFlowParams;
	}

	public String getTplId() {
		return tplId;
	}

	public void setTplId(String tplId) {
		this.tplId = tplId;
	}

}
