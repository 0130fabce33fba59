/*
 * Base grid control that extends BaseControl and implements IBorderSupport. It holds the cell
 * merge configuration, localized font name and size, flags for auto row height and whole-row
 * paging, and a localized border with its separate type string. CardGrid and DataGrid inherit all
 * of these settings. The border field is annotated as a SPECIAL ControlField targeting Border,
 * whose static toObject and toLocalObject build Border values from map input. Primitive flags
 * default to false, and every object field stays null until set.
 */
package kd.bos.print.api.metedata.control.grid.layoutgrid;

import java.util.Map;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.BaseControl;
import kd.bos.print.api.metedata.control.ControlField;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.api.metedata.control.support.IBorderSupport;

public class LayoutGrid extends BaseControl implements IBorderSupport{

	/**格式合并控制
	 * key ：行下标+列下标，也就是定位单元格的唯一属性，后面值为rowspan和colspan组成成的json格式
	 * value ：{"rowspan": 3,"colspan": 5}
	 */
	private Map<String, Map<String, Integer>> mergeConfig;
	/**
	 * 文本框的文字名称
	 */
	private LocaleValue<String> fontName;
	/**
	 * 文本框的文字大小 单位px
	 */
	private LocaleValue<Integer> fontSize;
	/**
	 * “自适应行高”属性
	 */
	private boolean autoAdjustHeight;

	/**
	 * 边框样式
	 */
	@ControlField(type = ControlField.Type.SPECIAL, target = Border.class)
	private LocaleValue<Border> border;
	
	/**
	 * 边框类型
	 */
	private String borderType;
	
	/**
	 * 整行分页
	 */
	private boolean wholeRowPage;
	
	
	public LocaleValue<String> getFontName() {
		return fontName;
	}

	public void setFontName(LocaleValue<String> fontName) {
		this.fontName = fontName;
	}

	public LocaleValue<Integer> getFontSize() {
		return fontSize;
	}

	public void setFontSize(LocaleValue<Integer> fontSize) {
		this.fontSize = fontSize;
	}

	/**  格式合并控制
	 * @return 格式合并控制
	 */
	public Map<String, Map<String, Integer>> getMergeConfig() {
		// Returns the live map or null. Nothing here checks that the rowspan and colspan values in
		// the inner maps stay within the grid, or that keys are unique per cell beyond what Map
		// guarantees.
		return mergeConfig;
	}

	/** 格式合并控制
	 * @param mergeConfig  格式合并控制
	 */
	public void setMergeConfig(Map<String, Map<String, Integer>> mergeConfig) {
		this.mergeConfig = mergeConfig;
	}

	/**边框样式
	 * @return 边框样式
	 */
	@Override
	public LocaleValue<Border> getBorder() {
		// The returned LocaleValue holds one Border per key and may be null if no border has been
		// set.
		return border;
	}

	/**边框样式
	 * @param border 边框样式
	 */
	@Override
	public void setBorder(LocaleValue<Border> border) {
		this.border = border;
	}



	/**
	 * The border type is stored apart from the border itself, so changing one never updates the
	 * other.
	 */
	@Override
	public String getBorderType() {
		return borderType;
	}

	@Override
	public void setBorderType(String borderType) {
		this.borderType = borderType;
	}

	public boolean isAutoAdjustHeight() {
		return autoAdjustHeight;
	}

	public void setAutoAdjustHeight(boolean autoAdjustHeight) {
		this.autoAdjustHeight = autoAdjustHeight;
	}
	
	/**
	 * Defaults to false for a new grid until set.
	 */
	public boolean isWholeRowPage() {
		return wholeRowPage;
	}

	public void setWholeRowPage(boolean wholeRowPage) {
		this.wholeRowPage = wholeRowPage;
	}
}
