/*
 * Mutable bean for one print job, with a no-argument constructor and plain getters and setters so
 * it can be carried as JSON; the two-argument constructor presets only the page and the form.
 */
package kd.bos.print;

import java.util.List;
import java.util.Map;

import com.kingdee.bos.ctrl.reportone.r1.print.data.IPrintDataProvider;

/**
 * 打印任务：一张模板（及打印机）与要用它打印的单据。
 * The print operations build these per template, pass them to the print forms as JSON
 * (oldPrintJobs/newPrintJobs) and turn them into PrintTasks; the old print path also carries the
 * legacy data provider.
 */
public class PrintJob {

	private String pageId;

	private String formId;

	private String name;

	/**
	 * A single bill id kept apart from billIds; nothing in this class ties the two together.
	 */
	private Object billId;

	/**
	 * Stored by reference, so later changes to the caller's list show through the job.
	 */
	private List<Object> billIds;

	/**
	 * Typed Object, so both numeric and text ids can be held; the same applies to printerId.
	 */
	private Object templateId;

	private Object printerId;

	private String orderBy;

	private String type;

	/**
	 * False unless set.
	 */
	private boolean sample;

	/**
	 * Stored by reference, like billIds.
	 */
	private Map<String, Object> workFlowParams;

	/**
	 * Only set by callers; nothing in this class fills it.
	 */
	private IPrintDataProvider dataProvider;

	public PrintJob() {
	}

	/**
	 * Leaves every other field at its default: null, or false for sample.
	 */
	public PrintJob(String pageId, String formId) {
		this.pageId = pageId;
		this.formId = formId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getBillId() {
		return billId;
	}

	public void setBillId(Object billId) {
		this.billId = billId;
	}

	public List<Object> getBillIds() {
		return billIds;
	}

	public void setBillIds(List<Object> billIds) {
		this.billIds = billIds;
	}

	public Object getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Object templateId) {
		this.templateId = templateId;
	}

	public Object getPrinterId() {
		return printerId;
	}

	public void setPrinterId(Object printerId) {
		this.printerId = printerId;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isSample() {
		return sample;
	}

	public void setSample(boolean sample) {
		this.sample = sample;
	}

	public Map<String, Object> getWorkFlowParams() {
		return workFlowParams;
	}

	public void setWorkFlowParams(Map<String, Object> workFlowParams) {
		this.workFlowParams = workFlowParams;
	}

	public IPrintDataProvider getDataProvider() {
		return dataProvider;
	}

	public void setDataProvider(IPrintDataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}
}
