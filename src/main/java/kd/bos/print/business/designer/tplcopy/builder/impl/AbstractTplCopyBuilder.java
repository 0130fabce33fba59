/*
 * Provides in-place cleanup helpers for template-copy builders. subDataGridClean turns a map of
 * sub-grid ids into a set of ids to remove. It then walks every page, pruning those ids from each
 * DataGrid's sub-grid list and dropping any control whose own id or parent id is in the set.
 * cleanBaseDsControl blanks a control's binding and data-source properties, and cleanMerge resets
 * a DataGridRow's merge settings. All three mutate the objects they receive rather than returning
 * copies.
 */
package kd.bos.print.business.designer.tplcopy.builder.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridRow;
import kd.bos.print.business.designer.tplcopy.builder.ITplCopyBuilder;

/**
 * 抽象模板builder
 * 
 */
public abstract class AbstractTplCopyBuilder implements ITplCopyBuilder {

	private static final Log logger = LogFactory.getLog(AbstractTplCopyBuilder.class);

	/**
	 * 清除所有页面 所有子表格和底层字段组件的相关联信息
	 * 
	 * @param allPages
	 *            design页面数据集合----所有页面
	 * @param subGridCleanMap
	 *            <key：子表格el id，value：flag>
	 */
	protected void subDataGridClean(List<List<Control>> allPages, Map<String, Boolean> subGridCleanMap) {
		logger.info("AbstractTplCopyBuilder subDataGridClean, subGridCleanMap:{}",
				SerializationUtils.toJsonString(subGridCleanMap));
		// 影响了子表格组件的el id可能值
		Set<String> subGridAllNotMatchSet = new HashSet<>(16);
		// Only entries whose value is true are collected; false and null values are skipped, so
		// {a:true, b:false, c:null} yields {a}.
		subGridCleanMap.forEach((id, clean) -> {
			if (clean != null && clean.booleanValue()) {
				subGridAllNotMatchSet.add(id);
			}
		});

		// 标记的子表格组件及其字段 删除
		if (!subGridAllNotMatchSet.isEmpty()) {
			for (List<Control> fieldsPerPage : allPages) {
				if (CollectionUtils.isEmpty(fieldsPerPage)) {
					continue;
				}
				// An explicit iterator lets controls be removed from the caller's page list while
				// it is being walked, without a ConcurrentModificationException.
				Iterator<Control> itr = fieldsPerPage.iterator();
				while (itr.hasNext()) {
					Control fieldC = itr.next();
					String parentId = fieldC.getParentId();
					// A control is removed when its own id (the flagged sub-grid) or its parent id
					// (a field inside it) is in the set; null ids never match, and only direct
					// children are matched through parentId.
					String curId = fieldC.getId();

					// 子表格id局部更新
					if (fieldC instanceof DataGrid) {
						// Each surviving grid has flagged ids pruned from its sub-grid id list in
						// place, so it keeps no reference to removed sub-grids.
						DataGrid fieldDG = (DataGrid) fieldC;
						List<String> subGridId = fieldDG.getSubGridId();
						if (!CollectionUtils.isEmpty(subGridId)) {
							Iterator<String> subItr = subGridId.iterator();
							while (subItr.hasNext()) {
								if (subGridAllNotMatchSet.contains(subItr.next())) {
									subItr.remove();
								}
							}
						}
					}

					// el id | p id
					if ((null != curId && subGridAllNotMatchSet.contains(curId))
							|| (null != parentId && subGridAllNotMatchSet.contains(parentId))) {
						/*
						 * 子表格本身及其底层字段同时删除，p id可能为null
						 */
						itr.remove();
					}
				}
			}
		}

	}

	/**
	 * BaseDsControl or Text模板父组件前端重要属性清除
	 */
	protected void cleanBaseDsControl(BaseDsControl fieldBDC) {
		logger.info("AbstractTplCopyBuilder cleanBaseDsControl, BaseDsControl:{}",
				SerializationUtils.toJsonString(fieldBDC));
		// Bindings are reset to empty strings and an empty LocaleValue rather than to null.
		fieldBDC.setBindField("");
		fieldBDC.setBindText(new LocaleValue(""));
		fieldBDC.setDataSource("");
		fieldBDC.setDsType("");

		// Only Text controls carry view text, so only they have it cleared here.
		if (fieldBDC instanceof Text) {
			Text fieldT = (Text) fieldBDC;
			fieldT.setViewText("");
		}
	}

	/**
	 * 合并行设置清除
	 */
	protected void cleanMerge(DataGridRow fieldDGR) {
		logger.info("AbstractTplCopyBuilder cleanMerge, DataGridRow:{}", SerializationUtils.toJsonString(fieldDGR));
		fieldDGR.setMergeByField("");
		fieldDGR.setMergeByFieldText(new LocaleValue(""));
		// The merge summary fields are replaced with a new empty list, not cleared in place.
		fieldDGR.setMergeSummaryField(new ArrayList<>(1));
		fieldDGR.setMergeSummaryFieldText(new LocaleValue(""));
	}

}
