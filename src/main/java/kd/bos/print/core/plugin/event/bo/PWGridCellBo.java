/*
 * Gives plugins a handle on one grid cell: it reads the cell's data binding, output text and bound
 * value and rewrites them, each call going straight to the wrapped cell. The setCellValue
 * overloads choose the kind of value: fixed text, a field of a data source, or a statistic over
 * such a field.
 */
package kd.bos.print.core.plugin.event.bo;

import kd.bos.print.core.model.widget.StyleKey;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;
import kd.sdk.annotation.SdkInternal;

public class PWGridCellBo {
    private AbstractPWGridCell cell;

    @SdkInternal
    public PWGridCellBo(AbstractPWGridCell cell) {
        this.cell = cell;
    }

    /**
     * 获得数据源
     * <p>
     * 当前单元格绑定数据所在的表格的数据源
     *
     * @return
     */
    public String getDatasource() {
        return cell.getDatasource();
    }

    /**
     * 返回cell绑定的字段，所在的数据源通过getDatasource获取。
     *
     * @return
     */
    public String getBindField() {
        return cell.getBindField();
    }

    public String getOutputText() {
        return cell.getOutputText();
    }

    /**
     * 设置输出文本
     *
     * @param text
     */
    public void setOutputText(String text) {
        cell.setOutputText(text);
    }

    /**
     * 获得单元格绑定值
     *
     * @return
     */
    public ACellValue getCellValue() {
        return cell.getCellValue();
    }

    public void setCellValue(String value) {
        // Replaces the bound value with fixed text; the cell's data source is left as it was.
        cell.setCellValue(new CellValueText(value));
    }

    public void setCellValue(String dataSource, String field) {
        // The data source is set on the cell itself, while the field name goes into the new
        // CellValueField.
        cell.setDatasource(dataSource);
        CellValueField cellValue = new CellValueField();
        cellValue.setField(field);
        cell.setCellValue(cellValue);
    }

    public void setCellValue(String dataSource, String field, int statType) {
        cell.setDatasource(dataSource);
        CellValueStat cellValue = new CellValueStat();
        cellValue.setField(field);
        // 只接受统计类型1和6，其余一律按0处理
        if (statType == 1 || statType == 6) {
            cellValue.setStatType(statType);
        } else {
            cellValue.setStatType(0);
        }
        cell.setCellValue(cellValue);
    }

    /**
     * 设置单元格样式
     *
     * @param styleKey
     * @param value
     */
    public void setStyle(StyleKey styleKey, Object value) {
        // styleKey.getKey() supplies the property name, so styleKey must not be null; value is
        // passed on as given.
        cell.setProperty(styleKey.getKey(), value);
    }

}
