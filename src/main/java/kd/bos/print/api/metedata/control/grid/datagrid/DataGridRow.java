/*
 * Adds row-level options for a standard grid: paging by group, a field to merge by, a list of
 * field keys whose summary cells merge, and localized display texts for the last two.
 * mergeSummaryField starts as an empty ArrayList, so a fresh row returns an empty list rather than
 * null until a setter replaces it.
 */
package kd.bos.print.api.metedata.control.grid.datagrid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;

/**
 * 标准分录行
 * 
 * 
 */
public class DataGridRow extends LayoutGridRow {
	
	/**
	 * 按字段分页打印
	 */
	private boolean pageByGroup;
	
	public boolean isPageByGroup() {
		return pageByGroup;
	}

	public void setPageByGroup(boolean pageByGroup) {
		this.pageByGroup = pageByGroup;
	}

	/**
	 * 按字段分页合并
	 */
	private String mergeByField;

	/**
	 * 合计合并单元格列表
	 */
	private List<String> mergeSummaryField = new ArrayList<>();
	
	/**
	 * 按字段分页字段显示文本
	 */
	private LocaleValue<String> mergeByFieldText;
	
	/**
	 * 合计合并单元格列表显示文本
	 */
	private LocaleValue<String> mergeSummaryFieldText;
	
	public String getMergeByField() {
		return mergeByField;
	}

	public void setMergeByField(String mergeByField) {
		this.mergeByField = mergeByField;
	}

	/**
	 * Returns the live list, so adding to it changes this row; setMergeSummaryField can still
	 * replace it with null.
	 */
	public List<String> getMergeSummaryField() {
		return mergeSummaryField;
	}

	public void setMergeSummaryField(List<String> mergeSummaryField) {
		this.mergeSummaryField = mergeSummaryField;
	}

	/**
	 * The display text is a separate LocaleValue and is not derived from mergeByField here, so
	 * updating the field leaves the text unchanged.
	 */
	public LocaleValue<String> getMergeByFieldText() {
		return mergeByFieldText;
	}

	public void setMergeByFieldText(LocaleValue<String> mergeByFieldText) {
		this.mergeByFieldText = mergeByFieldText;
	}

	public LocaleValue<String> getMergeSummaryFieldText() {
		return mergeSummaryFieldText;
	}

	public void setMergeSummaryFieldText(LocaleValue<String> mergeSummaryFieldText) {
		this.mergeSummaryFieldText = mergeSummaryFieldText;
	}
}
