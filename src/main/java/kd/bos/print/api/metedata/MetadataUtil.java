/*
 * Loads print template metadata from the database and converts it between JSON maps, PrintMetadata
 * and DesignerMetadata through PrintMetadataProxy, also merging per-language values. Each public
 * entry point first sets the language on the current PrintContext, which
 * LocaleValue.getLocaleValue later reads to pick per-language numbers. Before designer conversion,
 * handMetadata computes each data grid's height from its layout rows and places sub-grids beside
 * or below their parent grid, storing results under the requested language.
 */
package kd.bos.print.api.metedata;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.print.api.PrintContext;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.api.metedata.control.grid.datagrid.SubDataGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;
import kd.bos.print.business.metedata.convert.PrintMetadataProxy;

public class MetadataUtil {

	/**
	 * 根据模板服务id读取元数据信息
	 * 
	 * @param tplid
	 * @return 元数据为空时返回null
	 */
	public static PrintMetadata getMetadata(String tplid) {
		// begin 获取元数据信息
		String sql = "select fdata from t_svc_printmeta where fid = ?";
		// Reads fdata from the first matching row; no row gives an empty string, which the blank
		// check below turns into a null result.
		String metaData = DB.query(DBRoute.basedata, sql, new Object[] { tplid }, rSet -> {
			String data = "";
			if (rSet.next()) {
				data = rSet.getString(1);
			}

			return data;
		});

		if (StringUtils.isBlank(metaData)) {
			return null;
		}

		// end 获取元数据信息
		PrintMetadata printMetadata = MetadataUtil.parseMetadata(metaData);
		return printMetadata;
	}

	/**
	 * 反序列化str 转 PrintMetadata数据，按语言
	 * 
	 * @param str
	 * @param lang
	 * @return PrintMetadata
	 */
	public static PrintMetadata parseMetadata(String str, String lang) {
		PrintContext.get().setLang(lang);
		Map metadataMap = JSONObject.parseObject(str, Map.class);
		return parseMetadata(metadataMap, lang);
	}

	/**
	 * 解析元数据json字符串
	 * 
	 * @param str
	 * @return PrintMetadata
	 */
	public static PrintMetadata parseMetadata(String str) {
		// The null language is stored on the context, so later getLocaleValue calls fall back to
		// zh_CN.
		return parseMetadata(str, null);
	}

	/**
	 * 反序列化metadataMap 转 PrintMetadata数据，按语言
	 * 
	 * @param metadataMap
	 * @param lang
	 * @return PrintMetadata
	 */
	public static PrintMetadata parseMetadata(Map metadataMap, String lang) {
		PrintContext.get().setLang(lang);
		PrintMetadataProxy<PrintMetadata> proxy = new PrintMetadataProxy<>(PrintMetadata.class.getSimpleName());
		PrintMetadata metadata = proxy.convert(metadataMap, lang);
		return metadata;
	}

	/**
	 * 合并多语言数据
	 * 
	 * @param printMetadata
	 * @param localeValueMap
	 * @param lang
	 * @return Map<String,LocaleValue> 为id与多语言字段值的映射
	 */
	public static Map<String, LocaleValue> mergeMetedata(PrintMetadata printMetadata, Map<String, Map<String, Object>> localeValueMap, String lang) {
		PrintContext.get().setLang(lang);
		PrintMetadataProxy<PrintMetadata> proxy = new PrintMetadataProxy<>(PrintMetadata.class.getSimpleName());
		Map<String, LocaleValue> valueMap = proxy.mergeMetedata(printMetadata, localeValueMap, lang);
		return valueMap;
	}

	/**
	 * metadata转DesignerMetadata
	 * 
	 * @param printMetadata
	 * @param lang
	 * @return DesignerMetadata
	 */
	public static DesignerMetadata toDesignerMetadata(PrintMetadata printMetadata, String lang) {
		PrintContext.get().setLang(lang);
		// Runs before proxy conversion so the converted result is built from the updated heights
		// and sub-grid positions.
		handMetadata(printMetadata, lang);
		
		PrintMetadataProxy<PrintMetadata> proxy = new PrintMetadataProxy<>(PrintMetadata.class.getSimpleName());
		DesignerMetadata meta = proxy.toDesignerMetadata(printMetadata, lang);
		
		// Records the requested language on the paper map of the converted result.
		Map paper = (Map) meta.getMetadata().get("paper");
		paper.put("language", lang);

		return meta;
	}

	/**
	 * metadata GridHeight 转换
	 * 
	 * @param metadata
	 * @param lang
	 */
	private static void handMetadata(PrintMetadata metadata, String lang) {
		PrintContext.get().setLang(lang);
		List<List<Control>> pages = metadata.getPages();
		Map<String, DataGrid> gridMap = new HashMap<>();
		Map<String, List<Control>> gridRowMap = new HashMap<>();

		// First pass indexes data grids by id and collects layout rows under their parent id, so
		// each grid's rows can be looked up directly.
		for (List<Control> controls : pages) {
			for (Control control : controls) {
				if (control instanceof DataGrid) {
					gridMap.put(control.getId(), (DataGrid) control);
				} else if (control instanceof LayoutGridRow) {
					List<Control> gridRowList = gridRowMap.get(control.getParentId());
					if (gridRowList == null) {
						gridRowList = new ArrayList<>();
						gridRowMap.put(control.getParentId(), gridRowList);
					}
					gridRowList.add(control);
				}
			}
		}

		Collection<DataGrid> gridList = gridMap.values();
		// Grid height 按语言转换
		for (Control grid : gridList) {
			DataGrid dataGrid = (DataGrid) grid;
			boolean fixedRowAtPage = dataGrid.isFixedRowAtPage();
			float fixedRowCount = dataGrid.getFixedRowCount();
			List<Control> gridRowList = gridRowMap.get(grid.getId());
			float gridHeight = 0;

			for (Control control : gridRowList) {
				LayoutGridRow gridRow = (LayoutGridRow) control;
				LocaleValue<Number> rowHeight = gridRow.getRowHeight();
				float rowH = rowHeight.getLocaleValue().floatValue();
				// 每页固定行数时，明细行高度按固定行数计算
				if (fixedRowAtPage && "Detail".equals(gridRow.getRowType())) {
					gridHeight += fixedRowCount * rowH;
				} else {
					gridHeight += rowH;
				}
			}

			// Stored under lang only, so other languages keep their own heights.
			dataGrid.getHeight().put(lang, gridHeight);
		}

		// subGrid y x 处理
		for (Control grid : gridList) {
			if (grid instanceof SubDataGrid) {
				SubDataGrid subDataGrid = (SubDataGrid) grid;
				DataGrid dataGrid = gridMap.get(subDataGrid.getParentGridId());
				String direction = subDataGrid.getSubGridDirection();
				if (dataGrid != null && subDataGrid.getY() != null && subDataGrid.getX() != null) {
					// To the right it copies the parent's y for every language and starts at
					// parent x plus width; any other direction copies x and starts at parent y
					// plus height, e.g. y 100 and height 70 give 170.
					if ("right".equals(direction)) {
						subDataGrid.getY().putAll(dataGrid.getY());
						subDataGrid.getX().put(lang, ((Number)dataGrid.getX().getLocaleValue()).floatValue() + ((Number)dataGrid.getWidth().getLocaleValue()).floatValue());
					} else {
						subDataGrid.getX().putAll(dataGrid.getX());
						subDataGrid.getY().put(lang, ((Number)dataGrid.getY().getLocaleValue()).floatValue() + ((Number)dataGrid.getHeight().getLocaleValue()).floatValue());
					}
				}
			}
		}
	}

}
