/*
 * Converts a print-designer grid control into a layout-grid print element. The single-argument
 * convert creates an empty target and hands it to the two-argument convert, which fills it in.
 * That method copies the font, sets the border from the source style, and sorts the child controls
 * into row and column lists. It then sets the height and width from those lists and rebuilds the
 * merged-cell blocks as a map keyed by start cell.
 */
package kd.bos.print.business.metedata.transformer.convert.support.container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.BaseGrid;
import kd.bos.metadata.print.control.DataRow;
import kd.bos.metadata.print.control.LayoutColumn;
import kd.bos.metadata.print.control.LayoutRow;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid;
import kd.bos.print.business.metedata.transformer.convert.ConversionUtils;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;
import kd.bos.print.business.metedata.transformer.convert.support.BaseControlConverter;

public class LayoutGridConverter<S extends BaseGrid, T extends LayoutGrid> extends BaseControlConverter<S, T> {

    @Override
    public Map<String, String> getConvertPairType() {
        Map<String, String> convertPair = new HashMap<>(2);
        convertPair.put("sourceType", kd.bos.metadata.print.control.LayoutGrid.class.getName());
        convertPair.put("targetType", LayoutGrid.class.getName());
        return convertPair;
    }

    @Override
    public ConvertResult<T> convert(S source) {
        ConvertResult<T> convertResult = new ConvertResult<>();
        T t = (T) new LayoutGrid();
        convertResult.setTarget(t);
        convert(source, convertResult);
        return convertResult;
    }

    @Override
    public ConvertResult<T> convert(S source, ConvertResult<T> convertResult) {
        // The target must already be set on the result, as the single-argument convert does before
        // delegating.
        LayoutGrid target = convertResult.getTarget();
        target.setFontName(ConversionUtils.getNameByLocaleString(source.getFontName()));
        target.setFontSize(new LocaleValue(source.getFontSize()));
        // The border type is fixed to "noneBorder" whatever the source holds; only the border
        // itself is parsed from the style string.
        target.setBorderType("noneBorder");
        target.setBorder(ConversionUtils.parseStyel(source.getStyle()));
        Map<String, List> map = getRowAndColumnMap(source);
        target.setHeight(getHeight(source, map.get("row")));
        target.setWidth(getWidth(source, map.get("column")));
        setMergeBlock(source, target);
        return convertResult;
    }

    /**
     * Adds up the parsed height of every row. For example, rows of heights 10 and 20.5 give 30.5.
     */
    private LocaleValue<Number> getHeight(S source, List<BaseControl> rowList) {
        Float height = new Float(0);
        for (BaseControl layoutRow : rowList) {
            height = height + ConversionUtils.getNumByLocaleString(layoutRow.getHeight());
        }
        return new LocaleValue(height);
    }

    /**
     * Adds up the parsed width of every column in the same way as getHeight. For example, widths
     * 40, 40 and 20 give 100.
     */
    private LocaleValue<Number> getWidth(S source, List<LayoutColumn> comList) {
        Float width = new Float(0);
        for (LayoutColumn layoutColumn : comList) {
            width = width + ConversionUtils.getNumByLocaleString(layoutColumn.getWidth());
        }
        return new LocaleValue(width);
    }

    private void setMergeBlock(S source, LayoutGrid target) {
        // A null block list leaves the target with an empty config map.
        List<Map<String, Integer>> mergeBlocks = source.getMergeBlocks();
        Map<String, Map<String, Integer>> mergeConfig = new LinkedHashMap<String, Map<String, Integer>>();
        target.setMergeConfig(mergeConfig);
        if (source.getMergeBlocks() != null) {
            for (Map<String, Integer> map : mergeBlocks) {
                Map<String, Integer> configs = new LinkedHashMap<>();
                Integer columnStart = map.get("left");
                // Bounds are inclusive. For example, left 1, right 3, top 0, bottom 1 gives
                // columnLength 3, rowLength 2 and key "0_1".
                Integer columnLength = map.get("right") - map.get("left") + 1;
                Integer rowStart = map.get("top");
                Integer rowLength = map.get("bottom") - map.get("top") + 1;
                String key = rowStart.toString() + "_" + columnStart.toString();
                configs.put("columnLength", columnLength);
                configs.put("rowLength", rowLength);
                configs.put("columnStart", columnStart);
                configs.put("rowStart", rowStart);
                // Two blocks with the same top-left cell share a key, so the later one replaces
                // the earlier.
                mergeConfig.put(key, configs);
            }
        }
    }

    /**
     * Builds the map with a "column" key for LayoutColumn children and a "row" key for LayoutRow
     * and DataRow children; other child types are left out.
     */
    private Map<String, List> getRowAndColumnMap(S source) {
        List<BaseControl<?>> controls = source.get();
        Map<String, List> map = new HashMap<>();
        for (BaseControl baseControl : controls) {
            if (baseControl instanceof LayoutColumn) {
                // The first match stores a new list through putIfAbsent; later matches get that
                // stored list back and append to it.
                List colList = map.getOrDefault("column", new ArrayList<>());
                colList.add(baseControl);
                map.putIfAbsent("column", colList);
            } else if (baseControl instanceof LayoutRow || baseControl instanceof DataRow) {
                List<BaseControl> rowList = map.getOrDefault("row", new ArrayList<>());
                rowList.add(baseControl);
                map.putIfAbsent("row", rowList);
            }
        }
        return map;
    }

    @Override
    public String getControlType() {
        return "LayoutGrid";
    }
}
