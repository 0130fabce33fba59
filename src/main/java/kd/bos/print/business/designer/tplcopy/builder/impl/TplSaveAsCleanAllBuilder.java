/*
 * Turns a source print template into a save-as copy for another entity by mutating the
 * PrintMetadata given to the constructor. build walks every control on every page. It strips
 * data-source bindings, merge settings, Text view text and formula data from BaseDsControls, and
 * clears sort settings on DataGrids that have a data source. It also flags each SubDataGrid id,
 * and those grids and their child fields are deleted through subDataGridClean. It then stamps the
 * new key, entity id and form number, renames the paper, clears refDs and returns the metadata as
 * a Map through a JSON round trip.
 */
package kd.bos.print.business.designer.tplcopy.builder.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridRow;
import kd.bos.print.api.metedata.control.grid.datagrid.SubDataGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid;
import kd.bos.print.business.metedata.service.AbstractTplService;

/**
 * 清理控件类型，默认进行数据源、公式清理
 * 
 */
public class TplSaveAsCleanAllBuilder extends AbstractTplCopyBuilder {

	private static final Log logger = LogFactory.getLog(TplSaveAsCleanAllBuilder.class);
	
	/**
	 * SUB_DATA_GRID is matched against a SubDataGrid's getType(), and FORMULA against a control's
	 * dsType.
	 */
	private static final String SUB_DATA_GRID = "SubDataGrid";
	private static final String FORMULA = "Formula";

	private AbstractTplService designService;

	// 源实体id
	private String oriEntityId;
	// 所选模板实体id
	private String seleEntityId;
	// 源模板表单id
	private String oriFormId;
	// 所选模板表单number
	private String seleFormNumber;
	// 所选模板表单name
	private String seleFormName;

	// 源模板metadata
	private PrintMetadata oriPrintMetadata;
	private String keyNumber;
	private OrmLocaleValue tplNameOLV;

	public TplSaveAsCleanAllBuilder(AbstractTplService designService, String oriEntityId, String seleEntityId,
			String oriFormId, String seleFormNumber, String seleFormName, PrintMetadata oriPrintMetadata, String keyNumber,
			OrmLocaleValue tplNameOLV) {
		this.designService = designService;
		this.oriEntityId = oriEntityId;
		this.seleEntityId = seleEntityId;
		this.oriFormId = oriFormId;
		this.seleFormNumber = seleFormNumber;
		this.seleFormName = seleFormName;
		this.oriPrintMetadata = oriPrintMetadata;
		this.keyNumber = keyNumber;
		this.tplNameOLV = tplNameOLV;
	}

	/**
	 * The returned Map comes from serialising oriPrintMetadata to JSON and parsing it back.
	 * Because the metadata itself is changed, a second call works on data that has already been
	 * cleaned.
	 */
	@Override
	public Map build() {
		logger.info(
				"save as template, prepare create tplMetadata by TplSaveAsCleanAllFactory, oriDataSource EntityId:{}, selDataSource EntityId:{}, oriFormId:{}, seleFormNumber:{}, seleFormName:{}, oriPrintMetadata:{}, keyNumber:{}",
				oriEntityId, seleEntityId, oriFormId, seleFormNumber, seleFormName,
				SerializationUtils.toJsonString(oriPrintMetadata), keyNumber);

		List<List<Control>> allPages = oriPrintMetadata.getPages();
		if (CollectionUtils.isEmpty(allPages)) {
			// With no pages nothing is cleaned; key, entity and form are re-stamped, the paper is
			// left as is.
			oriPrintMetadata.setKey(keyNumber);
			oriPrintMetadata.setEntityId(seleEntityId);
			oriPrintMetadata.setFormId(seleFormNumber);
			return SerializationUtils.fromJsonString(SerializationUtils.toJsonString(oriPrintMetadata), Map.class);
		} else {
			// 子表格flag=true，之后删除
			Map<String, Boolean> subGridCellAllNotMatchMap = new HashMap<>(16);

			// Empty or null pages are skipped; the page lists are edited in place, so removals
			// show up in oriPrintMetadata.
			for (List<Control> fieldsPerPage : allPages) {
				if (CollectionUtils.isEmpty(fieldsPerPage)) {
					continue;
				}

				Iterator<Control> itr = fieldsPerPage.iterator();
				while (itr.hasNext()) {
					Control fieldC = itr.next();
					String type = fieldC.getType();

					if (fieldC instanceof BaseDsControl) {
						BaseDsControl fieldBDC = (BaseDsControl) fieldC;
						// ControlDataSourceJudger
						logger.info("DataSourceJudger begin judge chain, current judge fieldC:{}",
								SerializationUtils.toJsonString(fieldC));
						String dataSource = fieldBDC.getDataSource();
						if (StringUtils.isEmpty(dataSource)) {
							logger.info("DataSourceJudger handle, current dataSource is empty");
						}
						// BaseDsControlDsTypeJudger
						String dsType = fieldBDC.getDsType();
						
						// dsType was read before this call because cleanBaseDsControl sets it to
						// ""; reading it afterwards would never match FORMULA.
						cleanBaseDsControl(fieldBDC);

						logger.info("DsTypeJudger before handle, fieldC:{}", SerializationUtils.toJsonString(fieldC));
						if (fieldBDC instanceof DataGridRow) {
							DataGridRow fieldDGR = (DataGridRow) fieldBDC;
							cleanMerge(fieldDGR);
						}
						
						if (fieldBDC instanceof Text) {
							Text fieldT = (Text) fieldBDC;
							fieldT.setViewText("");
						}

						// BaseDsControlFormulaJudger
						List<Object> fData = fieldBDC.getFormulaData();
						logger.info("FormulaJudger before handle, fieldC:{}", SerializationUtils.toJsonString(fieldC));
						// Formula data is replaced only for Formula-typed controls with non-null
						// data, becoming the one-element list [""] with an empty bind text. A
						// control with dsType "Formula" and null data is left without formula
						// changes. Each continue just moves on to the next control, as nothing
						// follows this block.
						if (null != dsType && FORMULA.equals(dsType)) {
							if (null == fData) {
								continue;
							} else {
								logger.info("FormulaJudger begin handle, dsType:{}, formulaObj:{}", dsType,
										SerializationUtils.toJsonString(fData));
								
								
								List<Object> emptyList = new ArrayList<>(1);
								emptyList.add("");
								fieldBDC.setFormulaData(emptyList);
								fieldBDC.setBindText(new LocaleValue());
							}
						} else {
							continue;
						}

					} else if (fieldC instanceof LayoutGrid) {
						// Among LayoutGrids only DataGrids are handled; other layout grids pass
						// through unchanged.
						if (fieldC instanceof DataGrid) {
							DataGrid fieldDG = (DataGrid) fieldC;
							String dataSource = fieldDG.getDataSource();

							// TypeJudger
							logger.info("TypeJudger before handle, type:{}, fieldC:{}", type,
									SerializationUtils.toJsonString(fieldC));
							// Sort settings and their texts are cleared only when both dataSource
							// and type are non-empty; a grid with no data source keeps its sort
							// settings.
							if (StringUtils.isNotEmpty(dataSource) && StringUtils.isNotEmpty(type)) {
								fieldDG.setDataSourceText("");
								fieldDG.setSortSettingsText("");
								fieldDG.setSortSettings(new ArrayList<>(1));
							}

							// 清理子表格字段映射对象
							if (fieldDG instanceof SubDataGrid) {
								SubDataGrid fieldSDG = (SubDataGrid) fieldDG;
								// A grid is flagged only when its type string equals
								// "SubDataGrid". A repeated id keeps its first entry, which is
								// always TRUE here, so every id collected is later removed.
								if (null != fieldSDG && SUB_DATA_GRID.equals(fieldSDG.getType())) {
									// key
									String id = fieldSDG.getId();
									// value--是否集中注销
									if (!subGridCellAllNotMatchMap.containsKey(id)) {
										subGridCellAllNotMatchMap.put(id, Boolean.TRUE);
									}
								}
							}
						}
					}
				}
			}

			// 删除标记的子表格及其字段
			subDataGridClean(allPages, subGridCellAllNotMatchMap);

			// key/number编码与entity/form打标
			oriPrintMetadata.setKey(keyNumber);
			oriPrintMetadata.setEntityId(seleEntityId);
			oriPrintMetadata.setFormId(seleFormNumber);

			// 名称处理
			Paper paper = oriPrintMetadata.getPaper();
			// The paper takes the same key as the metadata, and its name is built from
			// tplNameOLV's locale value.
			paper.setKey(keyNumber);
			paper.setName(new LocaleValue(tplNameOLV.getLocaleValue()));
			oriPrintMetadata.setPaper(paper);
			// refDs is cleared only in this branch; when there are no pages it keeps its source
			// value.
			oriPrintMetadata.setRefDs("");

		}
		// This is the same JSON round trip as the no-pages branch, so the caller gets a plain Map,
		// not the metadata object.
		return SerializationUtils.fromJsonString(SerializationUtils.toJsonString(oriPrintMetadata), Map.class);
	}

}
