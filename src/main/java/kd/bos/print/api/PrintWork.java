/*
 * Batch-level print settings shared by all tasks in a print request: page callback id, language,
 * export type, economize-paper flags, page numbering, per-bill page separation, extra parameters
 * and the file storage type. Tasks are appended with add() or replaced wholesale with setTaskList.
 * setExpType and isPageSeparation derive their results from other fields, so setter order and flag
 * combinations matter; the list and map getters never return null.
 */
package kd.bos.print.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 打印引擎服务对外接口
 */
public class PrintWork implements Serializable {

	private String pageId; // 打印在哪个页面上（成功之后回调），也用于打印提示消息反馈

	private String printLang; // 当前客户端打印语言

	// 打印输出类型。默认输出是pdf，预览输出为1
	private String expType = "pdf";

	// 是否进行纵打
	private boolean isVerEconomizePaper;

	// 是否进行横打
	private boolean isHorEconomizePaper;

	// 页码类型
	private String pageNumType;

	// 是否为每张单据开启单独纸张打印
	private boolean isPageSeparation;

	/** 额外参数 **/
	private Map<String, Object> extParam;

	// 打印任务列表
	private List<PrintTask> taskList;

	private FileStorageType fileStorageType;

	/**
	 * Creates the list (initial capacity 10) on the first add, so tasks can be added without
	 * calling setTaskList first.
	 */
	public void add(PrintTask task) {
		if (taskList == null) {
			taskList = new ArrayList<>(10);
		}
		taskList.add(task);
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getExpType() {
		return expType;
	}

	/**
	 * Only a type other than pdf, xls or "1" (case-insensitive) with no storage chosen yet
	 * switches storage to TEMP_FILE; for example "docx" sets TEMP_FILE, while "PDF" leaves it
	 * null. A storage type set beforehand is kept, and setFileStorageType called afterwards
	 * overwrites the derived value.
	 */
	public void setExpType(String expType) {
		this.expType = expType;
		// 非pdf、xls、预览类型且未指定存储方式时，使用临时文件存储
		if (!"pdf".equalsIgnoreCase(expType) && !"xls".equalsIgnoreCase(expType) && !"1".equalsIgnoreCase(expType)
				&& fileStorageType == null) {
			this.fileStorageType = FileStorageType.TEMP_FILE;
		}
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

	public String getPrintLang() {
		return printLang;
	}

	public void setPrintLang(String printLang) {
		this.printLang = printLang;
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

	/**
	 * A stored true is reported as false whenever either horizontal or vertical economize printing
	 * is on, so the result depends on three fields.
	 */
	public boolean isPageSeparation() {
		// 横打纵打不支持单张打印设置
		if (this.isHorEconomizePaper() || this.isVerEconomizePaper()) {
			return false;
		}
		return isPageSeparation;
	}

	public void setPageSeparation(boolean isPageSeparation) {
		this.isPageSeparation = isPageSeparation;
	}

	/**
	 * Falls back to the immutable shared empty list when unset, so adding to the returned list
	 * fails; use add() instead.
	 */
	public List<PrintTask> getTaskList() {
		if (taskList == null) {
			return Collections.EMPTY_LIST;
		}
		return taskList;
	}

	public void setTaskList(List<PrintTask> taskList) {
		this.taskList = taskList;
	}

	/**
	 * Unset parameters yield the immutable shared empty map, which cannot be written to; assign a
	 * map with setExtParam first.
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

	public boolean isBizOp() {
		return isBizOp;
	}

	public void setBizOp(boolean bizOp) {
		isBizOp = bizOp;
	}

	private boolean isBizOp;

	public FileStorageType getFileStorageType() {
		return fileStorageType;
	}

	public void setFileStorageType(FileStorageType fileStorageType) {
		this.fileStorageType = fileStorageType;
	}
}
